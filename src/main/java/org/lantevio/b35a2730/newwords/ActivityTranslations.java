/*
 * Shows the saved translations between two languages and lets the user swap the direction, sort
 * and filter the list, add a translation, edit either word, or delete a translation. The language
 * ids come from the inherited mPrefs, and all data access goes through the inherited mDb. The sort
 * and filter choices live in fields that only the sort dialog's OK button changes. updateViews
 * turns the current fields into a fresh query, swaps the adapter's cursor and refreshes the
 * labels. It runs on every resume and after each edit, delete, swap or sort change, so onCreate
 * must fill the lookup maps before the first resume.
 */
package org.lantevio.b35a2730.newwords;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityTranslations extends ActivityBase {
	private Button mBtnAddTranslation;
	private Button mBtnSortFilter;
	private Button mBtnSwitchLangs;
	private ListView mListTranslations;
	private TextView mTextLangFrom;
	private TextView mTextLangTo;
	private long mLangFromId;
	private long mLangToId;
	/**
	 * Maps a sort-spinner position to its ORDER BY expression; the keys must match the order of
	 * the labels added in the sort dialog (Word From, Word To, Score, Added, Last Updated).
	 */
	private HashMap<Integer,String> mTrlnsOrderByPositionToStr = new HashMap<Integer,String>();
	/**
	 * Maps the ascending toggle state to the SQL direction keyword used by the query.
	 */
	private HashMap<Boolean,String> mTrlnsAscDescPositionToStr = new HashMap<Boolean,String>();
	/**
	 * The current sort and filter state; onCreate sets the defaults and only the OK button of the
	 * sort dialog changes them.
	 */
	private int mTrlnsOrderByPos;
	private boolean mTrlnsAscNotDesc;
	private int mTrlnsScoreFrom;
	private int mTrlnsScoreTo;
	private String mTrlnsFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translations);
		mListTranslations = (ListView) findViewById(R.id.lv_translations);
		mTextLangFrom = (TextView) findViewById(R.id.t_lang_from);
		mTextLangTo = (TextView) findViewById(R.id.t_lang_to);
		mBtnSwitchLangs = (Button) findViewById(R.id.b_switch_langs);
		mBtnSortFilter = (Button) findViewById(R.id.b_sort_filter);
		mBtnAddTranslation = (Button) findViewById(R.id.b_add_translation);
		
		// An id of 0 means no language is set; updateViews then only disables the add button.
		mLangFromId = mPrefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
		mLangToId = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);
		
		mTrlnsOrderByPositionToStr.put(0, "lower(wordFrom)");
		mTrlnsOrderByPositionToStr.put(1, "lower(wordTo)");
		mTrlnsOrderByPositionToStr.put(2, "score");
		mTrlnsOrderByPositionToStr.put(3, "whenAdded");
		// ifnull makes rows with a null whenChanged sort as 0, so never-changed translations come
		// first in ascending order.
		mTrlnsOrderByPositionToStr.put(4, "ifnull(t.whenChanged,0)");
		mTrlnsAscDescPositionToStr.put(true, "ASC");
		mTrlnsAscDescPositionToStr.put(false, "DESC");
		mTrlnsOrderByPos = 0;
		mTrlnsAscNotDesc = true;
		// The default range runs from the first entry of the score-from spinner to the last entry
		// of the score-to spinner.
		mTrlnsScoreFrom = C.ScoreNoClue;
		mTrlnsScoreTo = C.ScoreMaximum;
		mTrlnsFilter = new String();
		
		registerForContextMenu(mListTranslations);
		setActionsOnUiElements();
		// The adapter starts with no cursor; the first one comes from updateViews in onResume, and
		// closeOldCursor allows for the null.
		mListTranslations.setAdapter(new CursorAdapterTranslation(this, null, 0));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Requerying on every resume picks up rows changed while another activity, such as
		// ActivityAddTranslation, was in front.
		updateViews();
	}
	
	/**
	 * Each id also serves as the item's order in the menu.
	 */
	private static final int MenuEditWFromOneTranslations = 0;
	private static final int MenuEditWFromAllTranslations = 1;
	private static final int MenuEditWToOneTranslations = 2;
	private static final int MenuEditWToAllTranslations = 3;
	private static final int MenuDeleteTranslation = 4;
	private static final int MenuCreateIndex = 5;
	private static final int MenuDropIndex = 6;
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    if (v.getId() == R.id.lv_translations) {
	        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
	        // The adapter's row id is used as the translation id.
	        final long translationId = acmi.id;
	        
	        // These counts decide whether to offer separate one-translation and all-translations
	        // edits; for example, a word used by 3 translations gets two items, the second
	        // labelled "all 3 translations".
	        final int numTranslationsWordFrom = mDb.getNumberOfTranslationsWordFrom(mDb.getReadableDatabase(), translationId);
	        final int numTranslationsWordTo = mDb.getNumberOfTranslationsWordTo(mDb.getReadableDatabase(), translationId);
	        
	        if (numTranslationsWordFrom > 1)  {
	        	menu.add(Menu.NONE, MenuEditWFromOneTranslations, MenuEditWFromOneTranslations, "Edit Word From - one translation");
	        	menu.add(Menu.NONE, MenuEditWFromAllTranslations, MenuEditWFromAllTranslations, "Edit Word From - all " + numTranslationsWordFrom + " translations");
	        } else {
	            menu.add(Menu.NONE, MenuEditWFromOneTranslations, MenuEditWFromOneTranslations, "Edit Word From");
	        }
	        
	        if (numTranslationsWordTo > 1)  {
	            menu.add(Menu.NONE, MenuEditWToOneTranslations, MenuEditWToOneTranslations, "Edit Word To - one translation");
	            menu.add(Menu.NONE, MenuEditWToAllTranslations, MenuEditWToAllTranslations, "Edit Word To - all " + numTranslationsWordTo + " translations");
	        } else {
	            menu.add(Menu.NONE, MenuEditWToOneTranslations, MenuEditWToOneTranslations, "Edit Word To");
	        }
	        menu.add(Menu.NONE, MenuDeleteTranslation, MenuDeleteTranslation, "Delete translation");
	    }
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();	        
        int menuItemId = item.getItemId();
        final long translationId = acmi.id;
		
        boolean handled = true;
        // editWordDialog's second argument picks the word side (true for Word From) and its third
        // limits the edit to this one translation.
        switch(menuItemId) {
        case MenuEditWFromOneTranslations:
            editWordDialog(translationId, true, true);
            break;
        case MenuEditWFromAllTranslations:
            editWordDialog(translationId, true, false);
            break;
        case MenuEditWToOneTranslations:
            editWordDialog(translationId, false, true);
            break;
        case MenuEditWToAllTranslations:
            editWordDialog(translationId, false, false);
            break;
        case MenuDeleteTranslation:
            deleteTranslationDialog(translationId);
            break;
        case MenuCreateIndex:
            mDb.createIndex();
            break;
        case MenuDropIndex:
            mDb.dropIndex();
            break;
		default:
			// Returning false lets other handlers process ids this switch does not know.
			handled = false;
			break;
		}	        
        return handled;
    }
	
	private void deleteTranslationDialog(final long translationId) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Both buttons share this listener, so only the positive button deletes.
		        if(which == AlertDialog.BUTTON_POSITIVE) {
			        deleteTranslation(translationId);
		        }
		    }
		};
		
		new AlertDialog.Builder(this, R.style.MyDialogTheme)
		.setMessage("Do you want to delete this translation?")
		.setPositiveButton("Yes", dialogClickListener)
	    .setNegativeButton("No", dialogClickListener)
	    .show();
	}
	
	private void deleteTranslation(long id) {
		mDb.removeTrln(mDb.getWritableDatabase(), id);
		// The list and the count on the add button are requeried after the delete.
		updateViews();
	}

	private void editWordDialog(final long translationId, final boolean wordFromNotTo, final boolean onlyOneTranslation) {
		// The word id is resolved once, before the dialog opens, and the listener captures it.
		final long wordId = wordFromNotTo ? mDb.getWordFromId(translationId) : mDb.getWordToId(translationId);
		
		UtilsUi.OnDialogBtnListener onOk = new UtilsUi.OnDialogBtnListener() {
			@Override
			public void onBtnClick(DialogInterface dialog, String newWord) {
				// Input is trimmed before it is checked, so whitespace-only text counts as empty
				// and nothing is saved.
				String newWordTrimmed = newWord.trim();
				if(newWordTrimmed.length() == 0) {
					Toast.makeText(ActivityTranslations.this, "Word should not be empty", Toast.LENGTH_LONG).show();
				} else if(UtilsLanguages.checkNewWord(newWordTrimmed)) {
					Toast.makeText(ActivityTranslations.this, "Sorry, the text cannot contain symbol " + C.Splitter, Toast.LENGTH_LONG).show();
				} else {
	                if(onlyOneTranslation) {
	                    editWordOneTranslation(wordId, translationId, newWordTrimmed);
	                } else {
	                    editWordAllTranslations(wordId, newWordTrimmed);
	                }
	                
	                // The list is refreshed only on a path that saved something.
	                updateViews();
				}
			}
        };
                
		UtilsUi.OnDialogBtnListener onCancel = new UtilsUi.OnDialogBtnListener() {
			@Override
			public void onBtnClick(DialogInterface dialog, String newLangName) {
				// Cancel closes the dialog and changes nothing.
				dialog.cancel();
			}
        };
		
		// The dialog is prefilled with the word's current text.
		UtilsUi.showTextDialog(this, mDb.getWord(wordId).str, "Edit word", onOk, onCancel);
	}
	
	private void editWordAllTranslations(long wordId, String newWord) {
		long langId = mDb.getLangIdByWordId(wordId);
		// Checks whether the new text already exists as a word in the same language as the edited
		// word.
		long newWordExistingId = mDb.getWordIdIfExists(mDb.getReadableDatabase(), langId, new Db.DbEscapedString(newWord));
		if(newWordExistingId != wordId) { // Do nothing if new word is the same as the old one
			if(newWordExistingId == 0) { // Word doesn't exist
				// The timer only measures how long updateWord takes and does not affect the data.
				UtilsTest.Timer.inst.reset();
				
				mDb.updateWord(wordId, new Db.DbEscapedString(newWord));
				
				UtilsTest.Timer.inst.addNext("updateWord");
			} else { // Word exists
				// Rather than create a duplicate, the edited word's data moves to the existing
				// word; renaming "colour" to an existing "color" merges the two.
				mDb.moveWordDataToAnotherWord(wordId, newWordExistingId);
			}
		}
	}
	
	private void editWordOneTranslation(long wordId, long translationId, String newWord) {
		// This single-translation path gives all the work to Db, which creates the new word when
		// needed and moves only this translation to it.
		mDb.createWordIfNeededMoveTranslationToIt(translationId, wordId, new Db.DbEscapedString(newWord));
	}
	
	private void setActionsOnUiElements() {
		mBtnSwitchLangs.setText(Character.toString(C.CharSwap));
		mBtnSwitchLangs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The swap changes only the fields; the preferences are not written, so the next
				// onCreate reads the stored direction again.
				long temp = mLangFromId;
				mLangFromId = mLangToId;
				mLangToId = temp;
				updateViews();
			}
		});
		
		mBtnAddTranslation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActivityTranslations.this, ActivityAddTranslation.class);
				// The add screen receives the direction currently shown, including a swap.
				intent.putExtra("mLangFromId", mLangFromId);
				intent.putExtra("mLangToId", mLangToId);
				startActivity(intent);
			}
		});
		
		mBtnSortFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    // A new dialog is built on each click and seeded from the current fields; nothing
			    // is stored until OK is pressed.
			    final Dialog dialog = new Dialog(ActivityTranslations.this);
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialog.setContentView(R.layout.dialog_sort_filter_translations);
		        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		        
		        final Spinner spinnerOrderBy = (Spinner) dialog.findViewById(R.id.s_order_by);
				List<String> orderByOptions = new ArrayList<String>();
				orderByOptions.add("Word From");
				orderByOptions.add("Word To");
				orderByOptions.add("Score");
				orderByOptions.add("Added");
                orderByOptions.add("Last Updated");
				ArrayAdapter<String> orderByDataAdapter = new ArrayAdapter<String>(ActivityTranslations.this, android.R.layout.simple_spinner_item, orderByOptions);
				orderByDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerOrderBy.setAdapter(orderByDataAdapter);
                // The spinner position is the key into mTrlnsOrderByPositionToStr.
                spinnerOrderBy.setSelection(mTrlnsOrderByPos);
                
                final ToggleButton tbtnAscDesc = (ToggleButton) dialog.findViewById(R.id.tb_asc_desc);
                tbtnAscDesc.setChecked(mTrlnsAscNotDesc);
                
                final Spinner spinnerScoreFrom = (Spinner) dialog.findViewById(R.id.s_score_from);
		        List<String> filterOptions1 = new ArrayList<String>();
		        filterOptions1.add(Integer.toString(C.ScoreNoClue));
		        filterOptions1.add(Integer.toString(C.ScoreHeardSomewhere));
		        filterOptions1.add(Integer.toString(C.ScoreLetMeThink));
		        filterOptions1.add(Integer.toString(C.ScoreIThinkIKnowIt));
		        filterOptions1.add(Integer.toString(C.ScoreIKnowIt));
		        filterOptions1.add(Integer.toString(C.ScoreMaximum));
		        ArrayAdapter<String> filterDataAdapter1 = new ArrayAdapter<String>(ActivityTranslations.this, android.R.layout.simple_spinner_item, filterOptions1);
		        filterDataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spinnerScoreFrom.setAdapter(filterDataAdapter1);
                // If the stored score is not among the options, index 0 (the first score) is
                // selected.
                spinnerScoreFrom.setSelection(findSelection(filterOptions1, mTrlnsScoreFrom, 0));
		        
		        final Spinner spinnerScoreTo = (Spinner) dialog.findViewById(R.id.s_score_to);
		        List<String> filterOptions2 = new ArrayList<String>();
		        // Each upper bound is one less than a later score constant, and the list ends with
		        // ScoreMaximum, which is the default index 5.
		        filterOptions2.add(Integer.toString(C.ScoreHeardSomewhere - 1));
		        filterOptions2.add(Integer.toString(C.ScoreLetMeThink - 1));
		        filterOptions2.add(Integer.toString(C.ScoreIThinkIKnowIt - 1));
		        filterOptions2.add(Integer.toString(C.ScoreIKnowIt - 1));
		        filterOptions2.add(Integer.toString(C.ScoreMaximum - 1));
		        filterOptions2.add(Integer.toString(C.ScoreMaximum));
		        ArrayAdapter<String> filterDataAdapter2 = new ArrayAdapter<String>(ActivityTranslations.this, android.R.layout.simple_spinner_item, filterOptions2);
		        filterDataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spinnerScoreTo.setAdapter(filterDataAdapter2);
		        spinnerScoreTo.setSelection(findSelection(filterOptions2, mTrlnsScoreTo, 5));
		        
                final EditText editFilter = (EditText) dialog.findViewById(R.id.edit_filter);
                editFilter.setText(mTrlnsFilter);

                // Cancel leaves every field as it was.
                dialog.findViewById(R.id.b_cancel).setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
			            dialog.dismiss();
			        }
		        });
		        
		        dialog.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
                        mTrlnsOrderByPos = spinnerOrderBy.getSelectedItemPosition();
                        mTrlnsAscNotDesc = tbtnAscDesc.isChecked();
		        		// The spinner items were built with Integer.toString, so parseInt turns
		        		// them back into the exact score values.
		        		mTrlnsScoreFrom = Integer.parseInt(spinnerScoreFrom.getSelectedItem().toString());
		        		mTrlnsScoreTo = Integer.parseInt(spinnerScoreTo.getSelectedItem().toString());
                        mTrlnsFilter = editFilter.getText().toString();
		                updateViews();
			            dialog.dismiss();
			        }
		        });
		        
		        dialog.show();
			}
		});
	}
	
	/**
	 * Compares the string form of the score with each option in turn and returns the first
	 * matching index, or defaultResult when none matches.
	 */
	private int findSelection(List<String> filterOptions, int score, int defaultResult) {
        for(int i = 0; i < filterOptions.size(); i++) {
            if(filterOptions.get(i).equals(Integer.toString(score))) {
                return i;
            }
        }
        
        return defaultResult;
	}
	
	private void updateViews() {
		// Both ids must be nonzero; otherwise only the add button changes, and the labels and list
		// keep their earlier content.
		if(mLangFromId != 0 && mLangToId != 0) {
			SQLiteDatabase dbR = mDb.getReadableDatabase();
			mTextLangFrom.setText(mDb.getLanguageName(dbR, mLangFromId).str);
			mTextLangTo.setText(mDb.getLanguageName(dbR, mLangToId).str);
            
            Db.DbEscapedString sqlFilter = toSqlFilter(mTrlnsFilter.trim());
			
			mBtnAddTranslation.setEnabled(true);
            // The count shown on the button uses the same score range and filter as the list.
            mBtnAddTranslation.setText("(" + mDb.getNumOfTranslations(mLangFromId, mLangToId, mTrlnsScoreFrom, mTrlnsScoreTo, sqlFilter, false) + ") ADD TRANSLATION");
			
			CursorAdapterTranslation adapterTranslation = (CursorAdapterTranslation) mListTranslations.getAdapter();
            
			// The old cursor is released from activity management before it is closed, so the
			// activity does not later act on a closed cursor.
			closeOldCursor(adapterTranslation);
				
			// The ORDER BY text and direction come only from the two fixed maps, never from typed
			// input.
			Cursor newTranslationsCursor = mDb.getAllTranslationsWithWordsSortFilter(dbR, mLangFromId, mLangToId, mTrlnsOrderByPositionToStr.get(mTrlnsOrderByPos), mTrlnsAscDescPositionToStr.get(mTrlnsAscNotDesc), mTrlnsScoreFrom, mTrlnsScoreTo, sqlFilter);
			// Managing the new cursor ties it to the activity lifecycle until the next refresh
			// releases it.
			startManagingCursor(newTranslationsCursor);
			adapterTranslation.changeCursor(newTranslationsCursor);
		} else {
			mBtnAddTranslation.setEnabled(false);
		}
	}
    
    // Turns a user filter with * and ? wildcards into a LIKE pattern
    private Db.DbEscapedString toSqlFilter(String userFilter) {
        Db.DbEscapedString sqlFilter;
        
        // Null or empty input produces an empty DbEscapedString with no wildcards.
        if(userFilter == null || userFilter.length() == 0) {
            sqlFilter = new Db.DbEscapedString("");
        } else {
            // Literal % and _ get a backslash before * and ? become % and _, so the converted
            // wildcards are not escaped; for example, "a*b?" becomes "a%b_" before wrapping.
            String pattern = userFilter
                    .replace("%", "\\%")
                    .replace("_", "\\_")
                    .replace('*', '%')
                    .replace('?', '_');
            // Wrapping in % lets the pattern match anywhere in the text, so "a%b_" becomes
            // "%a%b_%".
            pattern = "%" + pattern + "%";
            sqlFilter = new Db.DbEscapedString(pattern);
        }
        return sqlFilter;
    }
	
	private void closeOldCursor(CursorAdapter adapter) {
		Cursor oldCursor = adapter.getCursor();
		// The first call finds no cursor, because onCreate sets the adapter with null.
		if(oldCursor != null) {
			stopManagingCursor(oldCursor);	
			oldCursor.close();
		}
	}
    
}
