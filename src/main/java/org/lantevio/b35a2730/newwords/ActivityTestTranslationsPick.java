/*
 * A multiple-choice translation quiz screen. It shows one word and up to six option buttons: the
 * correct translation plus distractors drawn at random, by weight, from a word pool of the other
 * language. The user either picks an option or presses "don't know", and scores are changed
 * through mDb and UtilsTest. onCreate binds the views, saves each option button's original
 * background, builds one weighted pool per translation direction, loads the first word and then
 * wires the listeners. For each word, updateAndEnableAnswerControls resets the option buttons and
 * disables Next. Answering locks the options, colours the right and chosen buttons, and enables
 * Next, which loads the following word.
 */
package org.lantevio.b35a2730.newwords;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ActivityTestTranslationsPick extends ActivityTestTranslationsBase {

    private TextView mTextWordFrom; // word to translate

    private Button mBtnAnswerOption1;
    private Button mBtnAnswerOption2;
    private Button mBtnAnswerOption3;
    private Button mBtnAnswerOption4;
    private Button mBtnAnswerOption5;
    private Button mBtnAnswerOption6;

    private Button mBtnDontKnow; // Translation unknown
    private Button mBtnNext; // button to go to the next word

    private ProgressBar mProgressBar;

    /**
     * These are saved so that uncolorizeAnswerButtons can restore each button's own background
     * after colorizeOneAnswerButton has replaced it with a right or wrong drawable.
     */
    private Drawable defaultBtnBackground1;
    private Drawable defaultBtnBackground2;
    private Drawable defaultBtnBackground3;
    private Drawable defaultBtnBackground4;
    private Drawable defaultBtnBackground5;
    private Drawable defaultBtnBackground6;


    /**
     * These are weighted pools of distractor words, one per direction: TrFrom holds words of
     * mLangIdFrom and TrTo holds words of mLangIdTo. getAnswerOptions draws from the pool of the
     * language opposite to the current translation's source.
     */
    private UtilsRandom.WordAndWeight[] mWordsWithWeightsTrFrom;
    private UtilsRandom.WordAndWeight[] mWordsWithWeightsTrTo;

    // **************************************************************************
    // **************************** Activity Events *****************************
    // **************************************************************************


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return; // the activity is already finishing, nothing to set up
        }

        setContentView(R.layout.activity_test_pick_translation);

        mTextCurrentScorePrefix = (TextView) findViewById(R.id.t_current_score_prefix);
        mTextCurrentScore = (TextView) findViewById(R.id.t_current_score);

        mTextNextScorePrefix = (TextView) findViewById(R.id.t_score_stake_prefix);
        mTextNextScore = (TextView) findViewById(R.id.t_score_stake);

        mTextWordFrom = (TextView) findViewById(R.id.t_word_from);

        mBtnAnswerOption1 = (Button) findViewById(R.id.b_answer_option_1);
        mBtnAnswerOption2 = (Button) findViewById(R.id.b_answer_option_2);
        mBtnAnswerOption3 = (Button) findViewById(R.id.b_answer_option_3);
        mBtnAnswerOption4 = (Button) findViewById(R.id.b_answer_option_4);

        mBtnAnswerOption5 = (Button) findViewById(R.id.b_answer_option_5);
        mBtnAnswerOption6 = (Button) findViewById(R.id.b_answer_option_6);


        mBtnDontKnow = (Button) findViewById(R.id.b_dont_know);
        mBtnNext = (Button) findViewById(R.id.b_next);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        // The maximum is the number of translations under test, and updateControlsAfterAnswer sets
        // the progress to mCurTranslationNumber + 1 after each answer.
        mProgressBar.setMax(mTranslationsToTest.length);

        // This must run before any colouring, because the drawables stored here are the only way
        // the default look is restored.
        defaultBtnBackground1 = mBtnAnswerOption1.getBackground();
        defaultBtnBackground2 = mBtnAnswerOption2.getBackground();
        defaultBtnBackground3 = mBtnAnswerOption3.getBackground();
        defaultBtnBackground4 = mBtnAnswerOption4.getBackground();
        defaultBtnBackground5 = mBtnAnswerOption5.getBackground();
        defaultBtnBackground6 = mBtnAnswerOption6.getBackground();


        // The pools are built before the first word is loaded, because getAnswerOptions reads them
        // whenever options are drawn for a word.
        loadAllWordsWithWeights();



        loadNextWordOrExit();

        setActionsOnUiElements();
    }


    @Override
    protected void updateAndEnableAnswerControls() {
        mTextWordFrom.setText(mCurWord);

        updateScoreStake();

        // The list holds the distractors kept by filterOutRightAnswers plus the right answer
        // inserted at a random position.
        ArrayList<String> pickedWords = getAnswerOptions();
        int pickedWordsNum = pickedWords.size();


        // The index is 1-based, and buttons past the list size are hidden. For example, with three
        // options, buttons 1 to 3 show words and buttons 4 to 6 are set to GONE.
        updateBtnAnswerOption(pickedWords, 1, mBtnAnswerOption1);
        updateBtnAnswerOption(pickedWords, 2, mBtnAnswerOption2);
        updateBtnAnswerOption(pickedWords, 3, mBtnAnswerOption3);
        updateBtnAnswerOption(pickedWords, 4, mBtnAnswerOption4);
        updateBtnAnswerOption(pickedWords, 5, mBtnAnswerOption5);
        updateBtnAnswerOption(pickedWords, 6, mBtnAnswerOption6);

        if (pickedWordsNum >= 7) {
            Toast.makeText(this, "pickedWords >=7", Toast.LENGTH_LONG).show();
        }

        // Colours are cleared and the options re-enabled for the new word, while Next stays
        // disabled until an answer or "don't know" is given.
        uncolorizeAnswerButtons();
        setEnabledAnswerOptions(true);

        mBtnDontKnow.setEnabled(true);
        if (isLastTranslation()) {
            mBtnNext.setText("FINISH");
        } else {
            mBtnNext.setText("NEXT");
        }
        mBtnNext.setEnabled(false);
    }


    protected int getMaxNumberOfWordsInTest() {return C.PickTestMaxNumberOfWordsInTest; }
    protected int getMinScoreForTesting() {return C.MinScoreForTestPick; }
    protected int getMaxScoreForTesting() {return C.MaxScoreForTestPick; }
    /**
     * The increase shrinks as the current score rises through the thresholds, and integer division
     * truncates it. For example, with a base of 10, a score below ScoreHeardSomewhere gets 10,
     * below ScoreLetMeThink gets 5, below ScoreIThinkIKnowIt gets 2, and above that gets 1. With a
     * base under 10, the top band gives 0.
     */
    protected int oneScoreChangeOnRightAnswer(int curScore, Long lastChange) {
        int base = C.PickTestScoreIncrease;
        if (curScore >= C.ScoreHeardSomewhere) {
            if (curScore < C.ScoreLetMeThink) {
                base = base / 2;
            } else if (curScore < C.ScoreIThinkIKnowIt) {
                base = base / 5;
            } else {
                base = base / 10;
            }
        }
        return base;
    }

    /**
     * The penalty is halved when the score is at or below ScoreIThinkIKnowIt; note the inclusive
     * bound. For example, a base of 7 becomes 3 after integer division.
     */
    protected int oneScoreChangeOnWrongAnswer(int curScore, Long lastChange) {
        int base = C.PickTestScoreDecrease;
        if (curScore <= C.ScoreIThinkIKnowIt) {
            base = base / 2;
        }
        return base;
    }
    /**
     * This follows the same halving rule as a wrong answer, but starts from the "don't know" base
     * penalty.
     */
    protected int oneScoreChangeOnDontKnow(int curScore, Long lastChange) {
        int base = C.PickTestDontKnowScoreDecrease;
        if (curScore <= C.ScoreIThinkIKnowIt) {
            base = base / 2;
        }
        return base;
    }

    private ArrayList<String> getAnswerOptions() {

        // It requests five more words than there are valid translations, so that if the picks
        // include valid translations, filtering them out can still leave up to five distractors.
        int numberOfWordsToPick = mCurAllTranslations.size() + 5;
        // The pool is chosen by the source language of this translation, not by the activity's
        // fixed direction, so translations tested in reverse get distractors from the other pool.
        long langId = mDb.getLangFrom(getCurTranslationId());
        String[] pickedWordsBeforeProcessing = UtilsRandom.pickNRandomWordsBasedOnTheirWeights((langId == mLangIdFrom) ? mWordsWithWeightsTrTo : mWordsWithWeightsTrFrom, numberOfWordsToPick);

        // Six option buttons exist, so at most five distractors are kept, leaving one slot for the
        // right answer.
        ArrayList<String> pickedWords = filterOutRightAnswers(pickedWordsBeforeProcessing, 6);


        // put the right answer into pickedWords

        Random r = new Random(System.currentTimeMillis());

        // The index ranges from 0 to size inclusive, so the right answer can also land after the
        // last distractor. For example, with 5 distractors the index is 0 to 5.
        int rightAnswerIndex = Math.abs(r.nextInt()) % (pickedWords.size() + 1);
        pickedWords.add(rightAnswerIndex, getCurWordTo());

        return pickedWords;
    }

    private void updateBtnAnswerOption(ArrayList<String> pickedWords, int i, Button btn) {

        if (pickedWords.size() >= i ) {
            btn.setText(pickedWords.get(i-1));
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }

    }


    /**
     * Words matching any valid translation, ignoring case, are dropped, so no distractor is
     * secretly correct. The loop returns as soon as maxNumOfAnswerOptions - 1 words are kept; for
     * example, 6 gives 5. If the input runs out first, fewer are returned.
     */
    private ArrayList<String> filterOutRightAnswers(String[] words, int maxNumOfAnswerOptions) {
        ArrayList<String> filtered = new ArrayList<>();

        for (String word: words) {
            if (!mCurAllTranslations.containsWordIgnoreCase(word)) {
                filtered.add(word);
                if (filtered.size() == maxNumOfAnswerOptions - 1) {
                    return filtered;
                }
            }
        }

        return filtered;
    }

    private void loadAllWordsWithWeights() {
        mWordsWithWeightsTrFrom = loadAllWordsWithWeights(mLangIdFrom, mLangIdTo);
        mWordsWithWeightsTrTo = loadAllWordsWithWeights(mLangIdTo, mLangIdFrom);
    }


    /**
     * This builds the pool of lang1 words that have translations into lang2. Each word is weighted
     * from the average score of its translations. Entries with the same text are merged by
     * averaging pairwise, so later duplicates count more. For example, weights 10, 20 and 40 give
     * (10+20)/2 = 15, then (15+40)/2 = 27. Each lookup scans the list linearly.
     */
    private UtilsRandom.WordAndWeight[] loadAllWordsWithWeights(long lang1,  long lang2) {
        ArrayList<UtilsRandom.WordAndWeight> curWordAndWeightList = new ArrayList<>();

        HashMap<Long, UtilsTest.OneWordWithTranslations> allReverseTranslations = UtilsTest.loadAllWordsWithTranslations(mDb, lang1, lang2);
        for (Map.Entry<Long, UtilsTest.OneWordWithTranslations> t: allReverseTranslations.entrySet()) {
            String word = t.getValue().wordFrom;


            long weight = UtilsTest.calcWeightFromAverageScore(t.getValue().translations.values());

            boolean found = false;
            for (int i = 0; i < curWordAndWeightList.size(); i++) {
                if (curWordAndWeightList.get(i).word.equals(word)) {
                    // the word is already in the list, average its weight with the new one

                    long curWeight = curWordAndWeightList.get(i).weight;
                    long newWeight = (curWeight + weight)/2;

                    curWordAndWeightList.get(i).weight = newWeight;
                    found = true;
                }
            }


            if (!found) {
                curWordAndWeightList.add(new UtilsRandom.WordAndWeight(word, weight));
            }
        }


        return curWordAndWeightList.toArray(new UtilsRandom.WordAndWeight[curWordAndWeightList.size()]);
    }

    private void setActionsOnUiElements() {
        // set actions on buttons

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNextWordOrExit();
            }
        });

        // The score change is computed from the stored score of this translation and of its
        // opposite. An empty answer is then passed, so no option button is marked wrong and the
        // correct one is still highlighted.
        mBtnDontKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long translationId = getCurTranslationId();

                Scores scores = calcScoreChangeOnDontKnow(mDb.getScore(translationId), mDb.getOppositeTranslationScore(translationId), mDb.getLastChangeTime(translationId));
                UtilsTest.changeScore(ActivityTestTranslationsPick.this, translationId, scores.score, C.ScoreChangeReason.DontKnowPickTranslationTest, scores.oppositeScore, C.ScoreChangeReason.DontKnowPickOppositeTranslationTest);

                updateControlsAfterAnswer("");
            }
        });

        View.OnClickListener onAnswerOptionClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer is the button's visible text, so correctness is decided by text
                // comparison rather than by which button was pressed.
                String answer = ((Button)(view)).getText().toString();
                processAnswer(answer);
            }
        };

        mBtnAnswerOption1.setOnClickListener(onAnswerOptionClick);
        mBtnAnswerOption2.setOnClickListener(onAnswerOptionClick);
        mBtnAnswerOption3.setOnClickListener(onAnswerOptionClick);
        mBtnAnswerOption4.setOnClickListener(onAnswerOptionClick);
        mBtnAnswerOption5.setOnClickListener(onAnswerOptionClick);
        mBtnAnswerOption6.setOnClickListener(onAnswerOptionClick);

    }

    private void processAnswer(String answer) {
        // was the answer correct?

        long translationId = getCurTranslationId();
        // This comparison is exact and case-sensitive, unlike the case-insensitive filtering of
        // distractors.
        boolean answerIsCorrect = getCurWordTo().equals(answer);

        if (answerIsCorrect) {
            // The main delta is mCurScorePositiveDelta, which is already stored for this word,
            // while only the opposite-direction change is computed here from the stored opposite
            // score.
            int oppositeDelta = calcScoreOppositeChangeOnRightAnswer(mDb.getOppositeTranslationScore(translationId), mDb.getLastChangeTime(translationId));
            UtilsTest.changeScore(this, translationId, mCurScorePositiveDelta, C.ScoreChangeReason.PassedPickTranslationTest, oppositeDelta, C.ScoreChangeReason.PassedPickOppositeTranslationTest);
        } else {
            // The wrong-answer change starts from mCurScore together with the stored opposite
            // score and last change time.
            Scores scores = calcScoreChangeOnWrongAnswer(mCurScore, mDb.getOppositeTranslationScore(translationId), mDb.getLastChangeTime(translationId));
            UtilsTest.changeScore(this, translationId, scores.score, C.ScoreChangeReason.FailPickTranslationTest, scores.oppositeScore, C.ScoreChangeReason.FailPickOppositeTranslationTest);
        }

        updateControlsAfterAnswer(answer);
    }

    /**
     * Runs after any answer or "don't know". It shows the new score, freezes the options, colours
     * them, and leaves Next as the only active control.
     */
    private void updateControlsAfterAnswer(String answer) {
        setNewScoreOnTextView();
        setEnabledAnswerOptions(false);
        colorizeAnswerButtons(answer);
        mBtnDontKnow.setEnabled(false);
        mBtnNext.setEnabled(true);
        mProgressBar.setProgress(mCurTranslationNumber + 1);
    }

    private void uncolorizeAnswerButtons() {
        mBtnAnswerOption1.setBackgroundDrawable(defaultBtnBackground1);
        mBtnAnswerOption2.setBackgroundDrawable(defaultBtnBackground2);
        mBtnAnswerOption3.setBackgroundDrawable(defaultBtnBackground3);
        mBtnAnswerOption4.setBackgroundDrawable(defaultBtnBackground4);
        mBtnAnswerOption5.setBackgroundDrawable(defaultBtnBackground5);
        mBtnAnswerOption6.setBackgroundDrawable(defaultBtnBackground6);
    }

    private void colorizeAnswerButtons(String answer) {
        String wordTo = getCurWordTo();

        colorizeOneAnswerButton(mBtnAnswerOption1, wordTo, answer);
        colorizeOneAnswerButton(mBtnAnswerOption2, wordTo, answer);
        colorizeOneAnswerButton(mBtnAnswerOption3, wordTo, answer);
        colorizeOneAnswerButton(mBtnAnswerOption4, wordTo, answer);
        colorizeOneAnswerButton(mBtnAnswerOption5, wordTo, answer);
        colorizeOneAnswerButton(mBtnAnswerOption6, wordTo, answer);

    }

    /**
     * The wrong drawable is applied first and the right one second. A correct pick therefore ends
     * up coloured as right, and so does any button whose text equals the right word.
     */
    private void colorizeOneAnswerButton(Button btn, String wordTo, String answer) {


        if (btn.getText().toString().equals(answer)) {
            btn.setBackgroundResource(R.drawable.button_pick_wrong);
        }

        if (btn.getText().toString().equals(wordTo)) {
            btn.setBackgroundResource(R.drawable.button_pick_right);
        }
    }

    void setEnabledAnswerOptions(boolean enable) {
        mBtnAnswerOption1.setEnabled(enable);
        mBtnAnswerOption2.setEnabled(enable);
        mBtnAnswerOption3.setEnabled(enable);
        mBtnAnswerOption4.setEnabled(enable);
        mBtnAnswerOption5.setEnabled(enable);
        mBtnAnswerOption6.setEnabled(enable);
    }
}
