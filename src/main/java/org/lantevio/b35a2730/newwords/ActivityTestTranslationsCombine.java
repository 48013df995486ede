/*
 * Runs a translation quiz in which the user builds the answer by tapping shuffled letter tiles,
 * made from the expected word plus a random piece of a vocabulary word. A tapped tile is hidden
 * and its id pushed onto a stack, so backspace restores tiles in reverse tap order and clear
 * restores them all. Apply compares the answer. A right answer raises the scores. An answer equal
 * to another translation of the same word, or a first near miss, gets a retry with no score
 * change. Any other answer, and "don't know", lower the scores. After a scored outcome the input
 * is locked and Next advances through the base class, which finishes after the last word.
 */
package org.lantevio.b35a2730.newwords;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;
import java.util.Stack;

public class ActivityTestTranslationsCombine extends ActivityTestTranslationsWriteBase
{
    /**
     * Tile ids in tap order; each id equals the tile's child index in the grid.
     */
    private final Stack<Integer> mCurTappedLetterButtons;

    /**
     * Set after one spelling warning for the current word, so a second near miss is scored as
     * wrong; reset for each word.
     */
    private boolean mFixingMistakesAttempt;

    // placeholder text of an empty answer
    private final String mManySpaces = "               ";

    // UI fields
    private Button mBtnClearAnswer;

    private Button mBtnBackspace;

    private Button mBtnApply;

    private Button mBtnDontKnow;

    private Button mBtnNext;

    private TextView mTextWordFrom;

    private TextView mTextAnswer;

    private TextView mTextAnswerComment;

    private GridLayout mLayoutAnswerLetters;

    private ProgressBar mProgressBar;

    /**
     * Pools of words in the source and target languages, used to pick extra tile letters.
     */
    private String[] mAllWordsLang1;

    private String[] mAllWordsLang2;

    public ActivityTestTranslationsCombine()
    {
        mCurTappedLetterButtons = new Stack<>();
    }
    //===========================================================================================
    //
    //
    //  LIFECYCLE
    //
    //
    //===========================================================================================

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The base finishes when there is nothing to test and mTranslationsToTest is null then, so
        // the whole UI setup is skipped.
        if(!isFinishing()) {
            setContentView(R.layout.activity_test_combine_translation);

            mTextCurrentScorePrefix = (TextView) findViewById(R.id.t_current_score_prefix);
            mTextCurrentScore       = (TextView) findViewById(R.id.t_current_score);

            mTextNextScorePrefix    = (TextView)  findViewById(R.id.t_score_stake_prefix);
            mTextNextScore          = (TextView)  findViewById(R.id.t_score_stake);

            mTextWordFrom           = (TextView) findViewById(R.id.t_word_from);
            mTextAnswer             = (TextView) findViewById(R.id.t_answer);
            mLayoutAnswerLetters    = (GridLayout) findViewById(R.id.layout_answer_letters);
            mTextAnswerComment      = (TextView) findViewById(R.id.t_answer_comment);
            mTextHint               = (TextView) findViewById(R.id.t_hint);
            mTextMultipleTranslationsHint = (TextView) findViewById(R.id.t_mt_hint);

            mBtnClearAnswer         = (Button)   findViewById(R.id.b_clear_answer);
            mBtnBackspace           = (Button)   findViewById(R.id.b_backspace);
            mBtnApply               = (Button)   findViewById(R.id.b_apply);
            mBtnDontKnow            = (Button)   findViewById(R.id.b_dont_know);
            mBtnNext                = (Button)   findViewById(R.id.b_next);
            mBtnHint                = (Button)   findViewById(R.id.b_hint);

            mProgressBar            = (ProgressBar) findViewById(R.id.progress);
            // Progress runs up to the number of words left after the cut.
            mProgressBar.setMax(mTranslationsToTest.length);

            // Loaded once per activity and reused for every word's extra letters.
            mAllWordsLang1 = ControllerDb.getAllWordsByLangId(mDb, mLangIdFrom);
            mAllWordsLang2 = ControllerDb.getAllWordsByLangId(mDb, mLangIdTo);

            setActionsOnUiElements();
            // All views are assigned before this call because the base writes to the score views
            // when it shows the first word.
            loadNextWordOrExit();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void updateAndEnableAnswerControls()
    {
        // New word, so the single spelling warning becomes available again.
        mFixingMistakesAttempt = false;

        mTextWordFrom.setText(mCurWord);
        updateScoreStake();
        setBtnApplyDefaultBackground();
        mTextAnswerComment.setTextColor(Color.BLACK);
        mTextAnswerComment.setText("Translation to " + mDb.getLanguageName(getCurLangToId()).str + " is:");
        mTextHint.setText("");
        mTextMultipleTranslationsHint.setText("");
        // Empty text trims to empty, so Apply without a tap asks the user for an answer.
        mTextAnswer.setText("");

        // Rebuilds the tiles for the new expected word and empties the tap stack.
        updateLayoutAnswerLetters();

        mBtnClearAnswer.setEnabled(true);
        mBtnBackspace.setEnabled(true);
        mBtnApply.setEnabled(true);
        mBtnDontKnow.setEnabled(true);
        // Hints are offered only when the expected word is at least C.MinWordToLenToEnableHint1
        // characters long.
        mBtnHint.setEnabled(getCurWordTo().length() >= C.MinWordToLenToEnableHint1);
        if(isLastTranslation()) {
            mBtnNext.setText("FINISH");
        }
        else {
            mBtnNext.setText("NEXT");
        }
        // Next stays disabled until the answer is scored.
        mBtnNext.setEnabled(false);

        giveFreeHintIfMultipleTranslations();
    }


    @Override
    protected int getMaxNumberOfWordsInTest()
    {
        return C.CombineTestMaxNumberOfWordsInTest;
    }


    @Override
    protected int getMinScoreForTesting()
    {
        return C.MinScoreForTestCombine;
    }


    @Override
    protected int getMaxScoreForTesting()
    {
        return C.MaxScoreForTestCombine;
    }


    @Override
    protected int oneScoreChangeOnRightAnswer(final int currentScore, final Long lastChange)
    {
        // The gain ignores the current score and depends only on the base increase and the last
        // change time.
        return UtilsTest.reduceCombineTestScoreIncrease(C.CombineTestScoreIncrease,lastChange);
    }


    @Override
    protected int oneScoreChangeOnWrongAnswer(int currentScore, Long lastChange)
    {
        // Fixed decrease whatever the score or time.
        return C.CombineTestScoreDecrease;
    }


    @Override
    protected int oneScoreChangeOnDontKnow(int currentScore, Long lastChange)
    {
        return C.CombineTestDontKnowScoreDecrease;
    }


    private void setActionsOnUiElements()
    {
        mBtnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                loadNextWordOrExit();
            }
        });

        mBtnClearAnswer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                clearAnswer();
            }
        });

        mBtnBackspace.setText(Character.toString(C.CharVisibleBackspace));
        mBtnBackspace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                clearLastLetter();
            }
        });

        mBtnApply.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // trim turns the all-space placeholder into an empty string, so a cleared answer
                // is treated as no answer.
                final String answer = mTextAnswer.getText().toString().trim();

                if(answer.length() == 0) {
                    Toast.makeText(ActivityTestTranslationsCombine.this,
                                   "Please put your answer or press \"No Idea\"",
                                   Toast.LENGTH_LONG).show();
                }
                else {
                    checkTheAnswerAndGoToNextWord(answer);
                }
            }
        });

        mBtnDontKnow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                processDontKnowAndGoToNextWord();
            }
        });

        mBtnHint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showNextHint();
            }
        });
    }


    private void processDontKnowAndGoToNextWord()
    {
        // Reads the current score, the opposite score and the last change time from the database,
        // stores both deltas with don't-know reasons, shows the expected word and then locks the
        // input.
        final long translationId = getCurTranslationId();
        final Scores scores =
                calcScoreChangeOnDontKnow(mDb.getScore(translationId),
                                          mDb.getOppositeTranslationScore(translationId),
                                          mDb.getLastChangeTime(translationId));

        UtilsTest.changeScore(this, translationId,scores.score,C.ScoreChangeReason.DontKnowCombineTranslationTest,
                              scores.oppositeScore,C.ScoreChangeReason.DontKnowCombineOppositeTranslationTest);

        final String text = String.format("Translation is %s", getCurWordTo());
        setBtnApplyDefaultBackground();
        mTextAnswerComment.setTextColor(Color.BLACK);
        mTextAnswerComment.setText(text);
        updateControlsAfterAnswer();
    }


    private void checkTheAnswerAndGoToNextWord(final String answer)
    {
        final String       wordTo        = getCurWordTo();
        final long         translationId = getCurTranslationId();

        // Matching is left to UtilsTest with the target language id.
        if(UtilsTest.compareWordAndAnswer(wordTo, answer, mLangIdTo)) {
            mBtnApply.setBackgroundResource(R.drawable.button_pick_right);
            mTextAnswerComment.setTextColor(Color.GREEN);
            mTextAnswerComment.setText("Correct!");

            final int oppositeDelta = calcScoreOppositeChangeOnRightAnswer(mDb.getOppositeTranslationScore(translationId),
                                                                           mDb.getLastChangeTime(translationId));
            // Uses the gain computed at load time, the same value shown as the stake.
            UtilsTest.changeScore(this, translationId,mCurScorePositiveDelta,
                                  C.ScoreChangeReason.PassedCombineTranslationTest,
                                  oppositeDelta,
                                  C.ScoreChangeReason.PassedCombineOppositeTranslationTest);
        }
        else {
            // The answer is another valid translation of this word: the user is asked for a
            // different one, no score changes and input stays enabled.
            final UtilsTest.OneTranslation found = mCurAllTranslations.containsWord(answer);
            if(found != null) {
                setBtnApplyDefaultBackground();
                mTextAnswerComment.setTextColor(Color.BLACK);
                final String text = String.format("Expected a different translation. Please try again",answer);
                mTextAnswerComment.setText(text);
                return;
            }
            else if(!mFixingMistakesAttempt  &&  almostSame(answer,wordTo)) {
                mFixingMistakesAttempt = true;
                setBtnApplyDefaultBackground();
                mTextAnswerComment.setTextColor(Color.RED);
                mTextAnswerComment.setText("Please check the spelling");
                return;
            }

            mBtnApply.setBackgroundResource(R.drawable.button_pick_wrong);

            mTextAnswerComment.setTextColor(Color.RED);
            final String text = String.format("Nope, translation is %s", wordTo);
            mTextAnswerComment.setText(text);

            // Scores are read fresh from the database rather than from mCurScore.
            final Scores scores = calcScoreChangeOnWrongAnswer(mDb.getScore(translationId),
                                                               mDb.getOppositeTranslationScore(translationId),
                                                               mDb.getLastChangeTime(translationId));
            UtilsTest.changeScore(this, translationId, scores.score,
                                  C.ScoreChangeReason.FailCombineTranslationTest,
                                  scores.oppositeScore,
                                  C.ScoreChangeReason.FailCombineOppositeTranslationTest);
        }

        // Reached only after a correct or a scored wrong answer.
        updateControlsAfterAnswer();
    }


    private void setBtnApplyDefaultBackground()
    {
        mBtnApply.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_purple));
    }


    private void updateControlsAfterAnswer()
    {
        // Shows the newly stored score and hides the stake; all input is then disabled and tiles
        // hidden until Next.
        setNewScoreOnTextView();

        mBtnClearAnswer.setEnabled(false);
        mBtnBackspace.setEnabled(false);
        mBtnApply.setEnabled(false);

        mBtnDontKnow.setEnabled(false);
        mBtnHint.setEnabled(false);
        for(int i = 0; i < mLayoutAnswerLetters.getChildCount(); i++) {
            mLayoutAnswerLetters.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        mBtnNext.setEnabled(true);

        // Counts answered words; after the first word (index 0) progress becomes 1.
        mProgressBar.setProgress(mCurTranslationNumber + 1);
    }


    private void updateLayoutAnswerLetters()
    {
        mLayoutAnswerLetters.removeAllViews();
        mCurTappedLetterButtons.clear();

        final View.OnClickListener ocl = new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // The placeholder counts as empty, so the first tap replaces it and does not
                // append to it.
                String curText = mTextAnswer.getText().toString();

                if(curText.equals(mManySpaces)) {
                    curText = "";
                }

                // Tiles show upper case while the answer is built in lower case, and the
                // visible-space symbol turns back into a real space.
                String letterAsStr = ((Button) view).getText().toString().toLowerCase();
                if(letterAsStr.equals(Character.toString(C.CharVisibleSpace))) {
                    letterAsStr = " ";
                }

                String newText = curText + letterAsStr;
                mTextAnswer.setText(newText);

                // Hiding the tile lets each letter be used once.
                view.setVisibility(View.INVISIBLE);
                mLayoutAnswerLetters.postInvalidate();
                // Pushed so backspace can bring this tile back.
                mCurTappedLetterButtons.push(view.getId());
            }
        };

        final Display                 display       = getWindowManager().getDefaultDisplay();
        final Point                   size          = new Point();
        display.getSize(size);
        int                           width         = size.x;
        // Tile side is an eighth of the screen width and the margin an eighth of that; a 1080 px
        // wide screen gives 135 px tiles with 16 px margins.
        final int                     sizeLetterBtn = width / 8;
        final int                     marginSize    = sizeLetterBtn / 8;
        final LinearLayout.LayoutParams lp          = new LinearLayout.LayoutParams(sizeLetterBtn,sizeLetterBtn);
        lp.setMargins(marginSize,marginSize,marginSize,marginSize);

        // generate the cloud of letters
        final String wordTo             = getCurWordTo();
        final String additionalLetters  = pickAdditionalLetters(wordTo);
        final String combinedWord       = (wordTo + additionalLetters).toUpperCase();
        // Expected word and extra letters are upper-cased together and shuffled into one tile
        // sequence.
        final char[] wordCharArray      = UtilsAlgo.shuffleWord(combinedWord);

        final int numOfLetterButtons    = wordCharArray.length;
        final int numOfColumns          = 6;
        // Always one row more than full rows need; 12 tiles give 3 rows, 13 give 3.
        final int numOfRows             = (numOfLetterButtons / numOfColumns) + 1;

        mLayoutAnswerLetters.setColumnCount(numOfColumns);
        mLayoutAnswerLetters.setRowCount(numOfRows);
        int i = 0;
        for(char c : wordCharArray) {
            final Button letterButton = new Button(this);
            // Spaces get a visible symbol so the tile is not blank.
            if(c == ' ') {
                c = C.CharVisibleSpace;
            }

            letterButton.setText(Character.toString(c));
            letterButton.setOnClickListener(ocl);

            letterButton.setBackgroundResource(R.drawable.button_grey);
            // the id is the button's index in the layout, used to restore it on backspace
            letterButton.setId(i);
            mLayoutAnswerLetters.addView(letterButton,i,lp);
            i++;
        }
    }


    //
    // Picks a random piece of a vocabulary word to mix into the letters; the higher the score, the longer the piece
    //
    private String pickAdditionalLetters(final String wordTo)
    {
        // The number of extra letters grows with the score's position in the test range: (score -
        // min) * length / (max - min). With min 0, max 10, score 5 and a 6-letter word that gives
        // 3, and the random delta makes it 3 or 2.
        final int minScore = getMinScoreForTesting();
        final int maxScore = getMaxScoreForTesting();
        final String result;

        if(mCurScore >= minScore  &&  maxScore > minScore) {
            int num = ((mCurScore - minScore) * wordTo.length()) / (maxScore - minScore);
            // Low score on a word of 3 or more letters: no extra letters.
            if(num <= 0) {
                if(wordTo.length() >= 3) {
                    return "";
                }

                num = 1;
            }

            final Random random = new Random(System.currentTimeMillis());
            final int delta = Math.abs(random.nextInt()) % 2;

            num = num - delta;
            // Words shorter than 3 always get exactly one extra letter, whatever the score.
            if(wordTo.length() < 3) {
                num = 1;
            }

            if(num <= 0) {
                result = "";
            }
            else {
                // pick some word from available vocabulary of the answer's language
                final UtilsTest.OneTranslation tr = mCurAllTranslations.getTranslationData(getCurTranslationId());
                final String[] words;
                // The pool follows the language of the expected word: the source-language pool if
                // the word belongs to mLangIdFrom, the target pool otherwise.
                final long   lang = mDb.getWordLang(tr.wordToId);
                if(lang == mLangIdFrom) {
                    words = mAllWordsLang1;
                }
                else {
                    words = mAllWordsLang2;
                }

                final int  index      = Math.abs(random.nextInt()) % words.length;
                final String wordChosen = words[index];
                final int  wordLen    = wordChosen.length();

                // The start is random but clamped to wordLen - num so the piece fits; with a
                // 7-letter word, num 3 and a start of 6, it becomes 4 and takes the last three
                // letters. A word no longer than num is used whole.
                if(wordLen > num) {
                    final int posInitial = Math.abs(random.nextInt()) % wordLen;
                    final int posMax     = wordLen - num;
                    final int pos        = posMax >= posInitial ? posInitial : posMax;

                    result = wordChosen.substring(pos,pos + num);
                }
                else {
                    result = wordChosen;
                }
            }

        }
        else {
            result = "";
        }

        return result;
    }


    /**
     * Resets the answer to the placeholder and shows every tile again; the stack is emptied so
     * backspace has nothing to restore.
     */
    private void clearAnswer()
    {
        mTextAnswer.setText(mManySpaces);
        for(int i = 0; i < mLayoutAnswerLetters.getChildCount(); i++) {
            mLayoutAnswerLetters.getChildAt(i).setVisibility(View.VISIBLE);
        }

        mCurTappedLetterButtons.clear();
    }


    /**
     * Removes the last character and shows again the tile tapped last; each tap appends one
     * character and pushes one id, so the two stay in step.
     */
    private void clearLastLetter()
    {
        String answer = mTextAnswer.getText().toString();

        // Nothing typed, nothing to pop.
        if(mManySpaces.equals(answer)  ||  answer.length() == 0) {
            return;
        }

        answer = answer.substring(0, answer.length() - 1);
        if(answer.length() == 0) {
            // An emptied answer goes back to the placeholder, which Apply's trim treats as empty.
            mTextAnswer.setText(mManySpaces);
        }
        else {
            mTextAnswer.setText(answer);
        }

        final int buttonIndex = mCurTappedLetterButtons.pop();

        mLayoutAnswerLetters.getChildAt(buttonIndex).setVisibility(View.VISIBLE);
    }
}
