/*
 * A screen for entering one translation pair between two languages. The word and languages come
 * from the caller's extras; if there are no extras, the languages come from the saved preferences
 * and the word is left empty. The user types both words and picks a knowledge level, whose score
 * is kept in mCurrentScore, then commits. onCommit validates the input and, by whether each side
 * contains separators, stores the pair at once, asks for confirmation, or offers a dialog that
 * splits the multi-part side into several pairs. Each store shows a summary in mTextResult and
 * then calls clear to reset the form for the next entry.
 */
package org.lantevio.b35a2730.newwords;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;

@SuppressWarnings("ForLoopReplaceableByForEach")
public class ActivityAddTranslation extends ActivityBase {
    /**
     * Source word fixed by the caller; empty when the screen was opened without extras. A
     * non-empty value makes the source field read-only and keeps its keep toggle checked after
     * every commit.
     */
    private String mWordFrom;

    /**
     * Database ids of the source and target languages; 0 when neither the extras nor the
     * preferences supply a value.
     */
    private long mLangFromId;
    private long mLangToId;

    private TextView mTextLangFrom;
    /**
     * When a keep toggle is checked, clear leaves the text of its word field in place after a
     * commit.
     */
    private ToggleButton mToggleLeaveWordFrom;
    private EditText mEditWordFrom;
    private TextView mTextLangTo;
    private ToggleButton mToggleLeaveWordTo;
    private EditText mEditWordTo;
    private RadioGroup mRadioGroup;
    private TextView mTextKnowledgeLevel;
    private Button mBtnCommit;
    private TextView mTextResult;

    /**
     * Score of the selected knowledge level, stored with every added translation; 0 while no level
     * is selected.
     */
    private int mCurrentScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_translation);

        // Languages from which to translate
        final Bundle intentData = getIntent().getExtras();
        // Extras mean the caller chose the word and languages; a missing key falls back to an
        // empty word or to id 0.
        if (intentData != null) {
            // Word and languages are passed by the caller
            mWordFrom = intentData.getString("wordFrom", "");
            mLangFromId = intentData.getLong("mLangFromId", 0);
            mLangToId = intentData.getLong("mLangToId", 0);
        } else {
            // Default languages from preferences are used
            mWordFrom = "";
            // mPrefs was already set by ActivityBase.onCreate, so the default language ids can be
            // read here.
            mLangFromId = mPrefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
            mLangToId = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);
        }

        final ApplicationWithPrefs app = (ApplicationWithPrefs)getApplicationContext();
        mPrefs = app.getGlobalSharedPreferences();

        //
        // Bind views with fields:
        //
        mTextLangFrom = (TextView)findViewById(R.id.t_lang_from);
        mToggleLeaveWordFrom = (ToggleButton)findViewById(R.id.tb_leave_word_from);
        mEditWordFrom = (EditText)findViewById(R.id.et_word_from);

        mTextLangTo = (TextView)findViewById(R.id.t_lang_to);
        mToggleLeaveWordTo = (ToggleButton)findViewById(R.id.tb_leave_word_to);
        mEditWordTo = (EditText)findViewById(R.id.et_word_to);

        mRadioGroup = (RadioGroup)findViewById(R.id.radio_group_levels);
        mTextKnowledgeLevel = (TextView)findViewById(R.id.t_knowledge_level);

        mBtnCommit = (Button)findViewById(R.id.b_commit_adding_transaction);
        mTextResult = (TextView)findViewById(R.id.t_result);

        // C.Utf32CharLock becomes the checked label of both keep toggles.
        mToggleLeaveWordFrom.setTextOn(C.Utf32CharLock);
        mToggleLeaveWordTo.setTextOn(C.Utf32CharLock);

        //
        // Update views
        //
        if (mWordFrom.length() > 0) {
            // A caller's word cannot be edited and must survive commits, so its field and toggle
            // are locked and focus goes straight to the target word.
            mEditWordFrom.setText(mWordFrom);
            mEditWordFrom.setEnabled(false);
            mEditWordTo.requestFocus();

            mToggleLeaveWordFrom.setChecked(true);
            mToggleLeaveWordFrom.setEnabled(false);
        } else {
            mEditWordFrom.requestFocus();
        }

        setActionsOnUiElements();
    }

    /**
     * Recolors the background of the button with buttonId inside g, using the setter that matches
     * the drawable's type: the paint for a shape, setColor for a gradient or plain color.
     */
    private void setRadioButtonColor(RadioGroup g, int buttonId, int color)
    {
        final Drawable background = g.findViewById(buttonId).getBackground();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable)background).getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable)background).setColor(color);
        } else if (background instanceof StateListDrawable) {
            StateListDrawable stateListDrawable = (StateListDrawable) background;
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)stateListDrawable.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            ShapeDrawable drawable = (ShapeDrawable)children[0];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Language names and the level text are refreshed each time the screen returns to the
        // foreground.
        updateViews();
    }

    private void updateViews() {
        final SQLiteDatabase dbR = mDb.getReadableDatabase();

        // getLanguageName returns a wrapper whose str field holds the displayable name.
        final String langFrom = mDb.getLanguageName(dbR, mLangFromId).str;
        mTextLangFrom.setText(langFrom);
        final String langTo = mDb.getLanguageName(dbR, mLangToId).str;
        mTextLangTo.setText(langTo);

        updateKnowledgeLevel();
    }

    private void setActionsOnUiElements() {
        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommit();
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateKnowledgeLevel();
            }
        });
    }

    /**
     * Turns the checked radio index into a level. -1 shows a prompt and sets the score to 0. An
     * index at or past LEVEL_MAX's ordinal is logged and toasted, and the text and score keep
     * their previous values. Otherwise index i picks Knowledge.Level.values()[i], whose name and
     * score come from Knowledge.Levels; for example, index 2 selects the third level.
     */
    private void updateKnowledgeLevel() {
        final int checkedLevelIndex = getCheckedLevelIndex();
        if (checkedLevelIndex == -1) {
            mTextKnowledgeLevel.setText("please select");
            mCurrentScore = 0;
        } else if (checkedLevelIndex >= Knowledge.Level.LEVEL_MAX.ordinal()) {
            final String log = String.format("Not supported knowledge level %d, max is %d",
                    checkedLevelIndex, Knowledge.Level.LEVEL_MAX.ordinal());
            Log.e("uklt", log);
            Toast.makeText(this, log, Toast.LENGTH_LONG).show();
        } else {
            Knowledge.Level currentLevel = Knowledge.Level.values()[checkedLevelIndex];
            mTextKnowledgeLevel.setText(Knowledge.Levels.get(currentLevel).name);
            mCurrentScore = Knowledge.Levels.get(currentLevel).score;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops the commit: empty
     * source, source rejected by checkNewWord, the same two checks for the target, then no level.
     * Words are trimmed first, so whitespace-only input counts as empty.
     */
    private void onCommit() {
        final String wordFrom = mEditWordFrom.getText().toString().trim();
        if (wordFrom.length() == 0) {
            Toast.makeText(this, "No word from", Toast.LENGTH_SHORT).show();
            return;
        }
        // checkNewWord returning true means the word is rejected; the message names C.Splitter as
        // the offending symbol.
        if (UtilsLanguages.checkNewWord(wordFrom)) {
            Toast.makeText(this, "Sorry, Word From cannot contain symbol " + C.Splitter, Toast.LENGTH_LONG).show();
            return;
        }
        final String wordTo = mEditWordTo.getText().toString().trim();
        if (wordTo.length() == 0) {
            Toast.makeText(this, "No word to", Toast.LENGTH_SHORT).show();
            return;
        }
        if (UtilsLanguages.checkNewWord(wordTo)) {
            Toast.makeText(this, "Sorry, Word To cannot contain symbol " + C.Splitter, Toast.LENGTH_LONG).show();
            return;
        }

        if (getCheckedLevelIndex() == -1) {
            Toast.makeText(this, "No knowledge level selected", Toast.LENGTH_SHORT).show();
            return;
        }

        final boolean wordFromContainsSeparators = UtilsLanguages.strContainsSeparators(wordFrom);
        final boolean wordToContainsSeparators = UtilsLanguages.strContainsSeparators(wordTo);

        // With separators on both sides, the user can only confirm or decline adding the pair
        // unchanged. With separators on one side, the split dialog is offered. With none, the pair
        // is stored at once.
        if (wordFromContainsSeparators && wordToContainsSeparators) {
            showTranslationComplexBothSidesWarningBeforeAdding(wordFrom, wordTo);
        } else if (!wordFromContainsSeparators && !wordToContainsSeparators) {
            addOneTranslation(wordFrom, wordTo);
        } else {
            showTranslationComplexOneSideDialog(wordFrom, wordTo, wordFromContainsSeparators);
        }
    }

    /**
     * Splits only the side that has separators and pairs each piece with the whole other side;
     * separatedWordFromNotTo chooses the side. Pieces that are empty are skipped. For example,
     * three pieces of which one is empty give two pairs, each with the unchanged word from the
     * other side.
     */
    private void showTranslationComplexOneSideDialog(final String wordFrom, final String wordTo, final boolean separatedWordFromNotTo) {
        final String[] splitWord = UtilsLanguages.splitStrWithSeparators(separatedWordFromNotTo ? wordFrom : wordTo);
        final ArrayList<AdapterForDialogSplitTranslationsItemData> splitTranslations = new ArrayList<>();
        for (int i = 0; i < splitWord.length; ++i) {
            final String oneSubWord = splitWord[i];
            final String wF = separatedWordFromNotTo ? oneSubWord : wordFrom;
            final String wT = separatedWordFromNotTo ? wordTo : oneSubWord;
            if (wF.length() == 0 || wT.length() == 0) {
                continue;
            }
            splitTranslations.add(new AdapterForDialogSplitTranslationsItemData(wF, wT));
        }

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_split_translation);
        // The transparent window background lets the layout draw its own background instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView warning = (TextView)dialog.findViewById(R.id.t_warning);
        warning.setText("The translation you want to add seems pretty complex.\n" +
                "Usually it's more convenient to add a couple of single translation then one translation with many options.");

        final TextView warningQuestion = (TextView)dialog.findViewById(R.id.t_warning_question);
        warningQuestion.setText("Do you want to split it to several tranlations?");

        final TextView optionSplit = (TextView)dialog.findViewById(R.id.t_option_split);
        optionSplit.setText("Automatic translations splitting result:");

        // Split stores every listed pair, force add stores the original unsplit pair, and
        // do-not-add stores nothing; each of the three buttons closes the dialog.
        final View b = dialog.findViewById(R.id.b_split);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addSeveralTranslations(splitTranslations);
                dialog.dismiss();
            }
        });

        final View bForceAdd = dialog.findViewById(R.id.b_force_add);
        bForceAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addOneTranslation(wordFrom, wordTo);
                dialog.dismiss();
            }
        });

        final View bDoNotAdd = dialog.findViewById(R.id.b_do_not_add);
        bDoNotAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { dialog.dismiss(); }
        });

        final ListView translationsList = (ListView)dialog.findViewById(R.id.lv_translations);
        translationsList.setAdapter(new AdapterForDialogSplitTranslations(this, splitTranslations));

        dialog.show();
    }

    /**
     * Only the positive button stores the pair; choosing No stores nothing and lets the dialog
     * close.
     */
    private void showTranslationComplexBothSidesWarningBeforeAdding(final String wordFrom, final String wordTo) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        addOneTranslation(wordFrom, wordTo);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage("You are trying to add a very complex translation.\nUsually it's more convenient to add a couple of single translation " +
                "then one translation with many options.\n\nAre you sure you want to add a complex translation?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();
    }

    /**
     * Both words are wrapped in Db.DbEscapedString before the insert and are stored with the
     * current score. The result line shows the raw words, and clear then prepares the form for the
     * next entry.
     */
    private void addOneTranslation(String wordFrom, String wordTo) {
        final SQLiteDatabase dbW = mDb.getWritableDatabase();
        mDb.addWordWithTranslationsUseAnyExistingWords(dbW, mLangFromId, mLangToId,
                new Db.DbEscapedString(wordFrom), new Db.DbEscapedString(wordTo), mCurrentScore);
        String result = String.format("Added if not existed: %s - %s, score: %d", wordFrom, wordTo, mCurrentScore);
        mTextResult.setText(result);
        clear();
    }

    /**
     * Every pair uses the same writable handle and the same score, taken from the level selected
     * before the dialog opened. The reported count is the size of the list.
     */
    private void addSeveralTranslations(ArrayList<AdapterForDialogSplitTranslationsItemData> translations) {
        final SQLiteDatabase dbW = mDb.getWritableDatabase();
        for (AdapterForDialogSplitTranslationsItemData trData: translations) {
            mDb.addWordWithTranslationsUseAnyExistingWords(dbW, mLangFromId, mLangToId,
                    new Db.DbEscapedString(trData.wordFrom), new Db.DbEscapedString(trData.wordTo), mCurrentScore);
        }
        String result = String.format("Added %d translations if not existed, score: %d", translations.size(), mCurrentScore);
        mTextResult.setText(result);
        clear();
    }

    /**
     * Empties each word field whose keep toggle is off, then unchecks the target toggle. The
     * source toggle is unchecked only when no caller word is fixed; otherwise focus returns to the
     * target field.
     */
    private void clear() {
        // Input words
        if (!mToggleLeaveWordFrom.isChecked())
            mEditWordFrom.setText("");
        if (!mToggleLeaveWordTo.isChecked())
            mEditWordTo.setText("");

        // switches
        mToggleLeaveWordTo.setChecked(false);
        if (mWordFrom.length() == 0) {
            mToggleLeaveWordFrom.setChecked(false);
        } else {
            mEditWordTo.requestFocus();
        }

        // Level
        mRadioGroup.check(-1);
        // With the group cleared, this shows the prompt again and sets mCurrentScore back to 0.
        updateKnowledgeLevel();
    }

    // get selected radio button from radioGroup
    public int getCheckedLevelIndex() {
        // The five level buttons map to indices 0 to 4; no selection or any other id gives -1.
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.radio_level_0:
                return 0;
            case R.id.radio_level_1:
                return 1;
            case R.id.radio_level_2:
                return 2;
            case R.id.radio_level_3:
                return 3;
            case R.id.radio_level_4:
                return 4;
        }
        return -1;
    }
}
