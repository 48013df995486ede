/*
 * Runs a flashcard test. Each card shows a word with one ??? line per translation, and tapping the
 * card reveals the translations. ActivityTestWordsBase supplies the word list and
 * loadNextWordOrExit, which calls updateAndEnableAnswerControls here to hide the translations for
 * each new word. Next moves on whether or not the card was opened, and finishes the activity after
 * the last word.
 */
package org.lantevio.b35a2730.newwords;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityTestWordsCards extends ActivityTestWordsBase {
    private Button mBtnNext;
    private Button mBtnOpenTranslations;
    private TextView mTextWordFrom;
    private TextView mTextTranslations;
    private ProgressBar mProgressBar;
    private LinearLayout mLlCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base finishes the activity when there are no words, so the layout is skipped then.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_test_cards);

        mBtnNext = (Button) findViewById(R.id.b_next);
        mBtnOpenTranslations = (Button) findViewById(R.id.b_open_translations);
        mTextWordFrom = (TextView) findViewById(R.id.t_word_from);
        mTextTranslations = (TextView) findViewById(R.id.t_translations);
        mLlCard = (LinearLayout) findViewById(R.id.layout_card);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // mWordsToTest is set during super.onCreate.
        mProgressBar.setMax(mWordsToTest.length);

        setActionsOnUiElements();

        loadNextWordOrExit();
    }

    private void setActionsOnUiElements() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadNextWordOrExit();
            }
        });

        // The whole card is the reveal target; mBtnOpenTranslations is only disabled here and gets
        // no listener in this class.
        mLlCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vv) {
                mBtnOpenTranslations.setEnabled(false);
                // Progress counts opened cards: this sets mCurWordNumber + 1, while loading a card
                // sets mCurWordNumber.
                mProgressBar.setProgress(mCurWordNumber + 1);

                final StringBuilder sb = new StringBuilder();

                int n = 1;
                final ArrayList<UtilsTest.OneTranslation> translations = mCurAllTranslations.getTranslationsList();
                // A single translation is shown bare; several are numbered one per line, as 1)  x
                // then 2)  y.
                if (translations.size() == 1) {
                    mTextTranslations.setText(translations.get(0).wordTo);
                } else {
                    for(final UtilsTest.OneTranslation t: translations) {
                        if (n != 1) {
                            sb.append("\n");
                        }
                        sb.append(n).append(")  ").append(t.wordTo);
                        n++;
                    }
                    mTextTranslations.setText(sb.toString());
                }
            }
        });
    }

    @Override
    protected void updateAndEnableAnswerControls() {
        mProgressBar.setProgress(mCurWordNumber);
        mTextWordFrom.setText(mCurWord);

        final int translationsSize = mCurAllTranslations.size();
        // One ??? line per translation shows how many there are before the card is opened.
        if (translationsSize == 1) {
            mTextTranslations.setText("???");
        } else {
            final StringBuilder sb = new StringBuilder();
            for(int i=0; i<mCurAllTranslations.size(); i++) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append("???");
            }
            mTextTranslations.setText(sb.toString());
        }
        // Re-enabled for each new card, since the previous reveal disabled it.
        mBtnOpenTranslations.setEnabled(true);

        // isLastWord makes the button read FINISH on the final card, where the next press ends the
        // test.
        if (isLastWord()) {
            mBtnNext.setText("FINISH");
        } else {
            mBtnNext.setText("NEXT");
        }
    }

    @Override
    protected int getMaxNumberOfWordsInTest() {
        return C.CardsTestMaxNumberOfWordsInTest;
    }
}
