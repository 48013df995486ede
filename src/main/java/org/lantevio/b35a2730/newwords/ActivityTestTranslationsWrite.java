/*
 * Runs a typed-translation quiz: for each translation chosen by the base class, it shows the
 * source word, takes a typed answer and scores it. onCreate binds the views, wires the listeners
 * and loads the first word. Each answer goes through onApply to checkTheAnswerAndGoToNextWord; No
 * Idea goes to processDontKnowAndGoToNextWord. Both end in updateControlsAfterAnswer, which locks
 * input and enables Next. Next asks loadNextWordOrExit for another word, and
 * updateAndEnableAnswerControls resets the screen and the per-word mFixingMistakesAttempt flag for
 * it. The oneScoreChange methods override the base's score rules for this test.
 */
package org.lantevio.b35a2730.newwords;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityTestTranslationsWrite extends ActivityTestTranslationsWriteBase {
    private TextView mTextWordFrom;
    private EditText mEditAnswer;
    /**
     * Takes focus while mEditAnswer is disabled after an answer; see updateControlsAfterAnswer.
     */
    private EditText mEditFocusReplacer;

    private TextView mTextAnswerComment;
    private Button mBtnApply;
    private Button mBtnDontKnow;
    private Button mBtnNext;
    private ProgressBar mProgressBar;

    /**
     * True once the current word has used its one spelling retry, so a second near miss is scored
     * as wrong.
     */
    private boolean mFixingMistakesAttempt;
    /**
     * Comes from the launching intent and narrows the tested score range to C.ScoreMaximum.
     */
    private boolean mKnownWordsOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        // Read before super.onCreate so the score-range getters already return the known-words
        // range if the base asks for it during setup; missing extras mean false.
        mKnownWordsOnly = extras != null && extras.getBoolean("mKnownWordsOnly", false);

        super.onCreate(savedInstanceState);
        // The base may already have finished the activity during super.onCreate, and then there is
        // no point building the layout.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_test_write_translation);

        mTextCurrentScorePrefix = (TextView) findViewById(R.id.t_current_score_prefix);
        mTextCurrentScore = (TextView) findViewById(R.id.t_current_score);
        mTextNextScorePrefix = (TextView) findViewById(R.id.t_score_stake_prefix);
        mTextNextScore = (TextView) findViewById(R.id.t_score_stake);

        mTextWordFrom = (TextView) findViewById(R.id.t_word_from);
        mEditAnswer = (EditText) findViewById(R.id.edit_answer);
        mEditFocusReplacer = (EditText) findViewById(R.id.edit_focus_replacer);
        mTextAnswerComment = (TextView) findViewById(R.id.t_answer_comment);
        mTextHint = (TextView) findViewById(R.id.t_hint);
        mTextMultipleTranslationsHint = (TextView) findViewById(R.id.t_mt_hint);

        mBtnApply = (Button) findViewById(R.id.b_apply);
        mBtnApply.setText("\u2713");
        mBtnDontKnow = (Button) findViewById(R.id.b_dont_know);
        mBtnNext = (Button) findViewById(R.id.b_next);
        mBtnHint = (Button) findViewById(R.id.b_hint);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // mTranslationsToTest must already be set by super.onCreate, so the bar spans the whole
        // test.
        mProgressBar.setMax(mTranslationsToTest.length);

        setActionsOnUiElements();

        // Fills the views bound above, so it must come after them.
        loadNextWordOrExit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the keyboard back whenever the screen returns, so typing can start without
        // tapping the field.
        showKeyboard();
    }

    @Override
    protected void updateAndEnableAnswerControls() {
        // Each new word gets a fresh spelling retry.
        mFixingMistakesAttempt = false;

        mTextWordFrom.setText(mCurWord);
        updateScoreStake();

        // Clears the previous word's result colour, comment, hints and typed text.
        setBtnApplyDefaultBackground();
        mTextAnswerComment.setTextColor(Color.BLACK);
        mTextAnswerComment.setText(String.format("Translation to %s is:", mDb.getLanguageName(getCurLangToId()).str));
        mTextHint.setText("");
        mTextMultipleTranslationsHint.setText("");
        mEditAnswer.setText("");
        mEditAnswer.setEnabled(true);
        mEditAnswer.requestFocus();
        mEditFocusReplacer.setText("");

        mBtnApply.setEnabled(true);
        mBtnDontKnow.setEnabled(true);
        mBtnHint.setEnabled(true);

        if (isLastTranslation()) {
            mBtnNext.setText("FINISH");
        } else {
            mBtnNext.setText("NEXT");
        }
        // Next stays off until the answer is scored or given up; updateControlsAfterAnswer turns
        // it on.
        mBtnNext.setEnabled(false);

        // Runs after the hint view is cleared above, so the free hint for several translations is
        // not wiped.
        giveFreeHintIfMultipleTranslations();
    }

    @Override
    protected int getMaxNumberOfWordsInTest() {
        return C.WriteTestMaxNumberOfWordsInTest;
    }

    @Override
    protected int getMinScoreForTesting() {
        // In known-words mode min and max are both C.ScoreMaximum, so the range holds only that
        // one score.
        return this.mKnownWordsOnly ? C.ScoreMaximum : C.MinScoreForTestWrite;
    }

    @Override
    protected int getMaxScoreForTesting() {
        return this.mKnownWordsOnly ? C.ScoreMaximum : C.MaxScoreForTestWrite;
    }

    @Override
    protected int oneScoreChangeOnRightAnswer(int currentScore, Long lastChange) {
        int increase = 0;
        // A score at or above C.ScoreIKnowIt earns nothing once two or more hints were taken.
        // Below it, or with at most one hint, the scaled gain applies.
        if (currentScore < C.ScoreIKnowIt || mHintNumber <= 1) {
            int max = C.WriteTestScoreIncreaseSlow;
            // The gain falls linearly with the score: at 0 it is WriteTestScoreIncreaseSlow, at
            // C.ScoreMaximum it is WriteTestScoreIncreaseSlowMinimum, and halfway it is about
            // their midpoint, since integer division rounds the subtracted part down.
            increase = max - ((max - C.WriteTestScoreIncreaseSlowMinimum) * currentScore / C.ScoreMaximum);
            // lastChange is used only in this adjustment of the gain.
            increase = UtilsTest.reduceWriteTestScoreIncrease(increase, lastChange);
        }
        return increase;
    }

    @Override
    protected int oneScoreChangeOnWrongAnswer(int currentScore, Long lastChange) {
        // Higher scores lose more: -500 above ScoreIThinkIKnowIt, -250 above ScoreLetMeThink, else
        // -100. The empty statement keeps -500. lastChange is not used.
        int decrease = C.WriteTestScoreDecrease;
        if (currentScore > C.ScoreIThinkIKnowIt) {
            ;
        } else if (currentScore > C.ScoreLetMeThink) {
            decrease = -250;
        } else {
            decrease = -100;
        }
        return decrease;
    }

    @Override
    protected int oneScoreChangeOnDontKnow(int currentScore, Long lastChange) {
        // Same tiers as for a wrong answer. The C.WriteTestDontKnowScoreDecrease value is kept
        // only above C.ScoreIThinkIKnowIt; lower scores get -250, and -100 at or below
        // C.ScoreLetMeThink.
        int decrease = C.WriteTestDontKnowScoreDecrease;
        if (currentScore > C.ScoreIThinkIKnowIt) {
            ;
        } else if (currentScore > C.ScoreLetMeThink) {
            decrease = -250;
        } else {
            decrease = -100;
        }
        return decrease;
    }

    private void setActionsOnUiElements() {
        mEditAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_DONE = 6 (Android built-in code)
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onApply();
                }
                // Returning true consumes every editor action, but only the done action submits.
                return true;
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // loadNextWordOrExit reports whether another word was loaded; the keyboard stays
                // up for it, or is hidden when the test is over.
                if (loadNextWordOrExit()) {
                    showKeyboard();
                } else {
                    hideKeyboard();
                }
            }
        });
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onApply();
            }
        });
        mBtnDontKnow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processDontKnowAndGoToNextWord();
            }
        });
        mBtnHint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNextHint();
            }
        });
    }

    private void onApply() {
        // Once an answer is scored mEditAnswer is disabled, so a late done action or tap does
        // nothing.
        if (mEditAnswer.isEnabled()) {
            final String answer = mEditAnswer.getText().toString().trim();
            // A blank or whitespace-only answer only shows a reminder; no score changes and input
            // stays open.
            if (answer.length() == 0) {
                Toast.makeText(ActivityTestTranslationsWrite.this, "Please put your answer or press \"No Idea\"", Toast.LENGTH_LONG).show();
            } else {
                checkTheAnswerAndGoToNextWord(answer);
            }
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setBtnApplyDefaultBackground() {
        // Undoes the right or wrong background that checkTheAnswerAndGoToNextWord sets.
        mBtnApply.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_purple));
    }

    private void processDontKnowAndGoToNextWord() {
        long translationId = getCurTranslationId();
        // Reads the current score, the opposite translation's score and the last change time, then
        // applies both resulting changes, each with its own reason.
        Scores scores = calcScoreChangeOnDontKnow(mDb.getScore(translationId), mDb.getOppositeTranslationScore(translationId), mDb.getLastChangeTime(translationId));
        UtilsTest.changeScore(ActivityTestTranslationsWrite.this, translationId,
                scores.score, C.ScoreChangeReason.DontKnowWriteTranslationTest,
                scores.oppositeScore, C.ScoreChangeReason.DontKnowWriteOppositeTranslationTest);
        final String text = String.format("Translation is %s", getCurWordTo());
        setBtnApplyDefaultBackground();
        mTextAnswerComment.setTextColor(Color.BLACK);
        mTextAnswerComment.setText(text);
        // Nothing is loaded here; updateControlsAfterAnswer enables Next, which moves on.
        updateControlsAfterAnswer();
    }

    private void checkTheAnswerAndGoToNextWord(String answer) {
        final String wordTo = getCurWordTo();
        final long translationId = getCurTranslationId();

        if (UtilsTest.compareWordAndAnswer(wordTo, answer, mLangIdTo)) {
            mBtnApply.setBackgroundResource(R.drawable.button_pick_right);
            mTextAnswerComment.setTextColor(Color.GREEN);
            mTextAnswerComment.setText("Correct!");
            // The direct change is the stake mCurScorePositiveDelta, already cut by any hints in
            // showNextHint; only the opposite change is computed here.
            int oppositeDelta = calcScoreOppositeChangeOnRightAnswer(mDb.getOppositeTranslationScore(translationId), mDb.getLastChangeTime(translationId));
            UtilsTest.changeScore(ActivityTestTranslationsWrite.this, translationId,
                    mCurScorePositiveDelta, C.ScoreChangeReason.PassedWriteTranslationTest,
                    oppositeDelta, C.ScoreChangeReason.PassedWriteOppositeTranslationTest);
        } else { // wrong answer
            // An answer that is another valid translation of the same word is not scored as wrong:
            // the prompt asks for a different one.
            final UtilsTest.OneTranslation foundTranslation = mCurAllTranslations.containsWord(answer);
            if (foundTranslation != null) {
                setBtnApplyDefaultBackground();
                mTextAnswerComment.setTextColor(Color.BLACK);
                final String text = String.format("Expected a different translation. Please try again", answer);
                mTextAnswerComment.setText(text);
                // Returning skips updateControlsAfterAnswer, so the controls stay open for another
                // try.
                return;
            }
            // A near miss gets one retry per word: the first sets mFixingMistakesAttempt and
            // returns, and a second falls through as wrong. Example: expecting house, the answer
            // hous (4 letters, distance 1) triggers the retry.
            if (!mFixingMistakesAttempt && almostSame(answer, wordTo)) {
                this.mFixingMistakesAttempt = true;
                setBtnApplyDefaultBackground();
                mTextAnswerComment.setTextColor(Color.RED);
                mTextAnswerComment.setText("Please check the spelling");
                return;
            }
            mBtnApply.setBackgroundResource(R.drawable.button_pick_wrong);
            mTextAnswerComment.setTextColor(Color.RED);
            final String text = String.format("Nope, translation is %s", wordTo);
            mTextAnswerComment.setText(text);
            // Reached only for a clear miss or a second near miss; both the translation and its
            // opposite lose score.
            Scores scores = calcScoreChangeOnWrongAnswer(mDb.getScore(translationId), mDb.getOppositeTranslationScore(translationId), mDb.getLastChangeTime(translationId));
            UtilsTest.changeScore(ActivityTestTranslationsWrite.this, translationId,
                    scores.score, C.ScoreChangeReason.FailWriteTranslationTest,
                    scores.oppositeScore, C.ScoreChangeReason.FailWriteOppositeTranslationTest);
        }

        // Reached by the correct and the scored-wrong paths, never by the retry paths that
        // returned above.
        updateControlsAfterAnswer();
    }

    private void updateControlsAfterAnswer() {
        setNewScoreOnTextView();
        // Focus moves to mEditFocusReplacer before mEditAnswer is disabled, so it does not stay on
        // the field being turned off.
        mEditFocusReplacer.requestFocus();
        mEditAnswer.setEnabled(false);
        mBtnApply.setEnabled(false);
        mBtnDontKnow.setEnabled(false);
        mBtnHint.setEnabled(false);
        mBtnNext.setEnabled(true);
        // Adding 1 counts the translation just answered, so the bar fills as answers are given.
        mProgressBar.setProgress(mCurTranslationNumber + 1);
        showKeyboard();
    }
}
