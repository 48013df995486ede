/*
 * Runs the app's main screen. It shows the source language, lets the user pick the target language
 * from a spinner filled from the database, summarizes translation scores in both directions, and
 * opens dialogs that launch tests or cards. The selected language ids live in mPrefs, and names,
 * cursors and translations come from mDb, both inherited from ActivityBase. onCreate binds views,
 * listeners and an empty spinner adapter. Each onResume calls updateViews, which swaps the spinner
 * cursor, restores the selection, recounts the recaps and enables buttons. Picking a different
 * target language stores its id and runs updateViews again.
 */
package org.lantevio.b35a2730.newwords;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityMain extends ActivityBase {

  /**
   * Shows the source language name, and also serves as the font, size and color template for the
   * spinner items.
   */
  private TextView mTextLangFrom;
  private Spinner mSpinnerLangTo;
  private Button mBtnEditLangs;
  private Button mBtnOpenTranslations;
  private Button mBtnOpenCards;
  private Button mBtnOpenTestsDialog;
  /**
   * Shows the total translation counts for the same and opposite directions.
   */
  private TextView mTextProgress;
  /**
   * The recap views below are bar segments whose text and layout weight come from the per-level
   * counts in updateRecaps.
   */
  private TextView mTextRecap0;
  private TextView mTextRecap1;
  private TextView mTextRecap2;
  private TextView mTextRecap3;
  private TextView mTextRecap4;
  /**
   * Only its text is updated, so it keeps the layout weight set in the layout file.
   */
  private TextView mTextRecapMax;
  /**
   * The save and load buttons sit in a layout that onCreate hides, but they still get click
   * listeners.
   */
  private Button mBtnSaveDb;
  private Button mBtnLoadDb;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main);

    // Init field link to - UI elements and set color background of recaps
    mTextLangFrom = (TextView)findViewById(R.id.t_lang_from);
    mSpinnerLangTo = (Spinner)findViewById(R.id.s_lang_to);
    mBtnEditLangs = (Button)findViewById(R.id.b_edit_langs);
    mBtnOpenTranslations = (Button)findViewById(R.id.b_open_t);
    mBtnOpenCards = (Button)findViewById(R.id.b_cards);
    mBtnOpenTestsDialog = (Button)findViewById(R.id.b_tests);
    mTextProgress = (TextView)findViewById(R.id.t_progress);

    mTextRecap0 = (TextView) findViewById(R.id.t_recap_0);
    // The cast requires the background to be a GradientDrawable, otherwise onCreate throws
    // ClassCastException; each recap segment is tinted with its level color.
    GradientDrawable gradient = (GradientDrawable) mTextRecap0.getBackground();
    gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL0));
    mTextRecap1 = (TextView) findViewById(R.id.t_recap_1);
    gradient = (GradientDrawable) mTextRecap1.getBackground();
    gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL1));
    mTextRecap2 = (TextView) findViewById(R.id.t_recap_2);
    gradient = (GradientDrawable) mTextRecap2.getBackground();
    gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL2));
    mTextRecap3 = (TextView) findViewById(R.id.t_recap_3);
    gradient = (GradientDrawable) mTextRecap3.getBackground();
    gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL3));
    mTextRecap4 = (TextView) findViewById(R.id.t_recap_4);
    gradient = (GradientDrawable) mTextRecap4.getBackground();
    gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL4));
    mTextRecapMax = (TextView) findViewById(R.id.t_recap_max);
    gradient = (GradientDrawable) mTextRecapMax.getBackground();
    gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL_MAX));

    LinearLayout llSaveLoadDb = (LinearLayout) findViewById(R.id.ll_save_load_db);
    mBtnSaveDb = (Button) findViewById(R.id.b_save_db);
    mBtnLoadDb = (Button) findViewById(R.id.b_load_db);
    // Hide Save/Load DB functionality
    llSaveLoadDb.setVisibility(View.GONE);
    // Loading a database is disabled
    mBtnLoadDb.setEnabled(false);

    // The spinner listener calls updateViews, which needs the adapter installed below; the spinner
    // only gets items once onResume supplies a cursor.
    setActionsOnUiElements();

    // To set proper font/size for langTo spinner items read properties of the lang from text
    final Typeface langTextFont = mTextLangFrom.getTypeface();
    // getTextSize returns pixels, so getView below applies it with COMPLEX_UNIT_PX to avoid
    // scaling it a second time as sp.
    final float langTextSize = mTextLangFrom.getTextSize();
    final int langTextColor = mTextLangFrom.getCurrentTextColor();
    // The adapter starts with no cursor and no column mapping; updateViews supplies both through
    // changeCursorAndColumns.
    mSpinnerLangTo.setAdapter(new SimpleCursorAdapter(this, R.layout.spinner_lang_item, null, null, null) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes spinner_lang_item's root view is a TextView.
        TextView view = (TextView)super.getView(position, convertView, parent);
        view.setTypeface(langTextFont);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, langTextSize);
        view.setTextColor(langTextColor);
        return view;
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    updateViews();
  }

  /**
   * Reads the stored language ids, where 0 is what getLong returns when none is stored. It then
   * refreshes the source name, the target list and selection, the recaps and the enabled state of
   * the cards and tests buttons.
   */
  private void updateViews() {
    long langFromId = mPrefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
    long langToId = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);

    // Update lang from
    mTextLangFrom.setText(mDb.getLanguageName(langFromId).str);

    // Update lang to list
    String[] uiBindFrom = {"name"};
    int[] uiBindTo = {R.id.lang_name};
    SimpleCursorAdapter adapterSpinnerLangTo = (SimpleCursorAdapter)mSpinnerLangTo.getAdapter();
    // The previous cursor is unmanaged and closed before a new one is queried, so the activity
    // does not keep requerying or holding the old one.
    closeOldCursor(adapterSpinnerLangTo);
    Cursor newCursorSpinnerLangTo = mDb.getAllVisibleLanguages();
    // Managed cursors follow the activity lifecycle, so they are deactivated and requeried with
    // it.
    startManagingCursor(newCursorSpinnerLangTo);
    adapterSpinnerLangTo.changeCursorAndColumns(newCursorSpinnerLangTo, uiBindFrom, uiBindTo);

    // Select item by id (not position!)
    setPositionById(mSpinnerLangTo, langToId);

    // Update recaps
    UtilsTest.TranslationData[] loadedT = UtilsTest.loadAllTranslations(mDb, langFromId, langToId);
    updateRecaps(loadedT, langFromId, langToId);

    // Enable/disable buttons
    if (loadedT.length > 0){
      mBtnOpenCards.setEnabled(true);
      mBtnOpenTestsDialog.setEnabled(true);
    } else {
      mBtnOpenCards.setEnabled(false);
      mBtnOpenTestsDialog.setEnabled(false);
    }
  }

  private void setActionsOnUiElements() {
    mBtnOpenTestsDialog.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new dialog is built on every click. Each option starts its activity and then dismisses
        // the dialog.
        final Dialog dialog = new Dialog(ActivityMain.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_test);
        // A transparent window background lets the layout's own background show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View btnPick = dialog.findViewById(R.id.b_pick);
        btnPick.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(ActivityMain.this, ActivityTestTranslationsPick.class);
            startActivity(intent);
            dialog.dismiss();
          }
        });

        View btnCombine = dialog.findViewById(R.id.b_combine);
        btnCombine.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(ActivityMain.this, ActivityTestTranslationsCombine.class);
            startActivity(intent);
            dialog.dismiss();
          }
        });

        View btnWrite = dialog.findViewById(R.id.b_write);
        btnWrite.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(ActivityMain.this, ActivityTestTranslationsWrite.class);
            // ActivityTestTranslationsWrite reads this flag; the next button opens the same
            // activity with it set to true.
            intent.putExtra("mKnownWordsOnly", false);
            startActivity(intent);
            dialog.dismiss();
          }
        });

        View btnWriteOnlyKnown = dialog.findViewById(R.id.b_write_only_known);
        btnWriteOnlyKnown.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(ActivityMain.this, ActivityTestTranslationsWrite.class);
            intent.putExtra("mKnownWordsOnly", true);
            startActivity(intent);
            dialog.dismiss();
          }
        });

        // The swatches beside each option are tinted: pick with LEVEL0 and LEVEL1, combine with
        // LEVEL1 and LEVEL2, write with LEVEL2 through LEVEL_MAX, and write-known with LEVEL_MAX
        // only.
        View v1 = dialog.findViewById(R.id.tv_pick_color_1);
        GradientDrawable gradient = (GradientDrawable) v1.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL0));
        View v2 = dialog.findViewById(R.id.tv_pick_color_2);
        gradient = (GradientDrawable) v2.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL1));

        v1 = dialog.findViewById(R.id.tv_combine_color_1);
        gradient = (GradientDrawable) v1.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL1));
        v2 = dialog.findViewById(R.id.tv_combine_color_2);
        gradient = (GradientDrawable) v2.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL2));

        v1 = dialog.findViewById(R.id.tv_write_color_1);
        gradient = (GradientDrawable) v1.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL2));
        v2 = dialog.findViewById(R.id.tv_write_color_2);
        gradient = (GradientDrawable) v2.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL3));
        View v3 = dialog.findViewById(R.id.tv_write_color_3);
        gradient = (GradientDrawable) v3.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL4));
        View v4 = dialog.findViewById(R.id.tv_write_color_4);
        gradient = (GradientDrawable) v4.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL_MAX));

        v1 = dialog.findViewById(R.id.tv_write_known_color_1);
        gradient = (GradientDrawable) v1.getBackground();
        gradient.setColor(Knowledge.colorFromLevel(Knowledge.Level.LEVEL_MAX));

        dialog.show();
      }
    });

    mBtnOpenCards.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Ids and names are read at click time, so the button labels follow the current
        // preferences. For example, from "German" to "English" gives "German -> English" on the
        // first button and "English -> German" on the second.
        final long langFromId = mPrefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
        final long langToId = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);
        final String langFromName = mDb.getLanguageName(langFromId).str;
        final String langToName = mDb.getLanguageName(langToId).str;

        final Dialog dialog = new Dialog(ActivityMain.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_cards_direction);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Button btnSameDirection = (Button) dialog.findViewById(R.id.b_same_direction);
        btnSameDirection.setText(langFromName + " -> " + langToName);
        btnSameDirection.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(ActivityMain.this, ActivityTestWordsCards.class);
            // true corresponds to the from -> to label, false to the reversed one.
            intent.putExtra("mSameDirection", true);
            startActivity(intent);
            dialog.dismiss();
          }
        });

        Button btnOppositeDirection = (Button) dialog.findViewById(R.id.b_opposite_direction);
        btnOppositeDirection.setText(langToName + " -> " + langFromName);
        btnOppositeDirection.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(ActivityMain.this, ActivityTestWordsCards.class);
            intent.putExtra("mSameDirection", false);
            startActivity(intent);
            dialog.dismiss();
          }
        });

        dialog.show();
      }
    });

    mBtnOpenTranslations.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        final long langFromId = mPrefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
        final long langToId = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);

        // 0 is the getLong default, meaning no language has been stored yet.
        if ((0 == langFromId) || (0 == langToId)) {
          Toast.makeText(ActivityMain.this, "Please select/add current languages first", Toast.LENGTH_LONG).show();
        } else if (langFromId == langToId){
          Toast.makeText(ActivityMain.this, "The languages should be different", Toast.LENGTH_LONG).show();
        } else {
          Intent intent = new Intent(ActivityMain.this, ActivityTranslations.class);
          startActivity(intent);
        }
      }
    });

    mBtnEditLangs.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ActivityMain.this, ActivityLanguages.class);
        startActivity(intent);
      }
    });

    mSpinnerLangTo.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Comparing with the stored id keeps updateViews from recursing. Its own setSelection
        // reselects the stored id, so the check fails and nothing is written.
        long oldLangToId = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);
        long selectedId = mSpinnerLangTo.getSelectedItemId();

        if (oldLangToId != selectedId) {
          SharedPreferences.Editor ed = mPrefs.edit();
          ed.putLong(GlobalSharedPrefNames.LanguageToName, selectedId);
          // commit writes synchronously, so the updateViews call that follows reads the new id.
          ed.commit();

          updateViews();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        long oldLangToId = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);

        // The reset and refresh happen only once; later calls while the id is already 0 do
        // nothing.
        if (0 != oldLangToId) {
          SharedPreferences.Editor ed = mPrefs.edit();
          ed.putLong(GlobalSharedPrefNames.LanguageToName, 0);
          ed.commit();

          updateViews();
        }
      }
    });

    mBtnSaveDb.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        UtilsFilesystem.saveDbToExternalStorage(ActivityMain.this);
      }
    });
    mBtnLoadDb.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        UtilsFilesystem.loadDbFromExternalStorage(ActivityMain.this);
      }
    });
  }

  /**
   * Sorts each translation into one of six score levels, split by direction. The chain tests
   * ScoreMaximum first and then lower thresholds, so each score lands in the first bucket whose
   * threshold it reaches. For example, a score at least ScoreIKnowIt but below ScoreMaximum counts
   * as level 4. Scores below ScoreHeardSomewhere fall to level 0.
   */
  private void updateRecaps(UtilsTest.TranslationData[] loadedT, long langFromId, long langToId) {
    int countLevel0Same = 0;
    int countLevel1Same = 0;
    int countLevel2Same = 0;
    int countLevel3Same = 0;
    int countLevel4Same = 0;
    int countMaxSame = 0;
    int countLevel0Opposite = 0;
    int countLevel1Opposite = 0;
    int countLevel2Opposite = 0;
    int countLevel3Opposite = 0;
    int countLevel4Opposite = 0;
    int countMaxOpposite = 0;
    // Update recaps
    for(UtilsTest.TranslationData t : loadedT) {
      // Entries whose langFrom equals the current source language count as same direction; any
      // other langFrom counts as opposite.
      boolean sameDirection = (t.langFrom == langFromId);
      if (t.score >= C.ScoreMaximum) {
        if (sameDirection) {
          countMaxSame++;
        } else {
          countMaxOpposite++;
        }
      } else if (t.score >= C.ScoreIKnowIt) {
        if (sameDirection) {
          countLevel4Same++;
        } else {
          countLevel4Opposite++;
        }
      } else if (t.score >= C.ScoreIThinkIKnowIt) {
        if (sameDirection) {
          countLevel3Same++;
        } else {
          countLevel3Opposite++;
        }
      } else if (t.score >= C.ScoreLetMeThink) {
        if (sameDirection) {
          countLevel2Same++;
        } else {
          countLevel2Opposite++;
        }
      } else if (t.score >= C.ScoreHeardSomewhere) {
        if (sameDirection) {
          countLevel1Same++;
        } else {
          countLevel1Opposite++;
        }
      } else {
        if (sameDirection) {
          countLevel0Same++;
        } else {
          countLevel0Opposite++;
        }
      }
    }
    // Every translation lands in exactly one bucket, so these totals equal the same-direction and
    // opposite-direction shares of loadedT.length.
    int totalSame = countLevel0Same + countLevel1Same + countLevel2Same + countLevel3Same + countLevel4Same + countMaxSame;
    int totalOpposite = countLevel0Opposite + countLevel1Opposite + countLevel2Opposite + countLevel3Opposite + countLevel4Opposite + countMaxOpposite;
    // Shows both totals, for example "PROGRESS (12/7)", with each number formatted by
    // toStrWithLimit0IsHyphen.
    mTextProgress.setText("PROGRESS ("+UtilsUi.toStrWithLimit0IsHyphen(totalSame)+"/"+UtilsUi.toStrWithLimit0IsHyphen(totalOpposite)+")");

    updateWeightAndText(mTextRecap0, countLevel0Same, countLevel0Opposite);
    updateWeightAndText(mTextRecap1, countLevel1Same, countLevel1Opposite);
    updateWeightAndText(mTextRecap2, countLevel2Same, countLevel2Opposite);
    updateWeightAndText(mTextRecap3, countLevel3Same, countLevel3Opposite);
    updateWeightAndText(mTextRecap4, countLevel4Same, countLevel4Opposite);
    mTextRecapMax.setText(getBalancedNumbersString(countMaxSame, countMaxOpposite, true));
  }

  /**
   * Sets the balanced text, then sizes the segment by the combined count of both directions. The
   * params are set back so the layout is requested again with the new weight.
   */
  private static void updateWeightAndText(TextView txtView, int num1, int num2) {
    txtView.setText(getBalancedNumbersString(num1, num2, true));
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)txtView.getLayoutParams();
    params.weight = UtilsUi.toProgressWeight(num1+num2);
    txtView.setLayoutParams(params);
  }

  /**
   * Pads the shorter formatted number with spaces so both sides of the separator have equal width.
   * For example, "5" and "123" give "  5 / 123", while "123" and "5" give "123 / 5  ". Padding is
   * counted in characters of whatever toStrWithLimit0IsHyphen returns.
   */
  private static String getBalancedNumbersString(int num1, int num2, boolean addSpaces) {
    String textNum1 = UtilsUi.toStrWithLimit0IsHyphen(num1);
    String textNum2 = UtilsUi.toStrWithLimit0IsHyphen(num2);

    // Pad the shorter number so both sides of the slash have the same width
    StringBuilder sb = new StringBuilder();
    // When textNum2 is not longer, the bound is zero or negative and no leading spaces are added;
    // the trailing loop mirrors this.
    for (int i = 0; i < textNum2.length() - textNum1.length(); i++) {
      sb.append(' ');
    }
    sb.append(textNum1);
    // Every caller in this class passes true, so the separator is always " / " here.
    sb.append(addSpaces ? " / " : "/");
    sb.append(textNum2);
    for (int i = 0; i < textNum1.length() - textNum2.length(); i++) {
      sb.append(' ');
    }
    return sb.toString();
  }

  /**
   * Scans positions in order and selects the first whose item id matches. With no match the
   * selection is left as it was.
   */
  private void setPositionById(Spinner spinner, long id) {
    for (int i = 0; i < spinner.getCount(); i++) {
      if (spinner.getItemIdAtPosition(i) == id) {
        spinner.setSelection(i);
        break;
      }
    }
  }

  private void closeOldCursor(CursorAdapter adapter) {
    Cursor oldCursor = adapter.getCursor();
    // On the first updateViews the adapter still has the null cursor from onCreate, so there is
    // nothing to close.
    if (oldCursor != null) {
      stopManagingCursor(oldCursor);
      oldCursor.close();
    }
  }
}
