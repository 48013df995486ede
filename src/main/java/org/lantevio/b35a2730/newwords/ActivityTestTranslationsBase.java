/*
 * Runs the shared part of a translation quiz. At creation it reads the language pair from
 * preferences, fetches a larger candidate set of translations in the subclass's score range, keeps
 * one entry per word pair, shuffles the result and cuts it to the subclass's maximum.
 * loadNextWordOrExit then walks that array by index: it loads the current word, all its
 * translations, its score and the gain a right answer would bring, and hands over to the
 * subclass's updateAndEnableAnswerControls. Subclasses give the sizes, score ranges and per-answer
 * deltas through the abstract hooks, and the base halves the deltas for the opposite direction.
 * Subclasses must assign the four score TextViews before the first loadNextWordOrExit call.
 */
package org.lantevio.b35a2730.newwords;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

abstract class ActivityTestTranslationsBase extends ActivityBase
{
    /**
     * Translation ids in test order; stays null when nothing was found, because the activity
     * finishes at once in that case.
     */
    protected long[]                     mTranslationsToTest;

    long                                 mLangIdFrom;

    long                                 mLangIdTo;

    protected TextView                   mTextCurrentScorePrefix;

    protected TextView                   mTextCurrentScore;

    protected TextView                   mTextNextScorePrefix;

    protected TextView                   mTextNextScore;

    /**
     * Index into mTranslationsToTest; set to -1 after loading, so the first loadNextWordOrExit
     * moves it to 0.
     */
    protected int                        mCurTranslationNumber;

    /**
     * Hint counter for the current word, reset to 0 on every advance.
     */
    protected int                        mHintNumber;

    // current values
    protected String                     mCurWord;

    /**
     * All translations of the current source word into the current translation's target language.
     */
    protected UtilsTest.TranslationsCollection mCurAllTranslations;

    /**
     * Score of the current translation as loaded, before the user answers.
     */
    protected int                        mCurScore;

    /**
     * Gain a right answer would add, computed once when the word is loaded so the shown stake and
     * the applied change match.
     */
    protected int                        mCurScorePositiveDelta;

    //===========================================================================================
    //
    //
    //  PUBLIC & PROTECTED METHODS
    //
    //
    //===========================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both ids fall back to 0 when no preference is stored.
        mLangIdFrom = mPrefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
        mLangIdTo   = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);

        // This can call finish(), so a subclass's onCreate must check isFinishing() before
        // touching mTranslationsToTest.
        loadTranslationsForTesting();
    }


    protected int calcScoreOppositeChangeOnRightAnswer(final int currentOppositeScore,
                                                       final Long lastChange)
    {
        // The opposite direction gets half of the direct gain, with integer division truncating; a
        // gain of 5 gives 2.
        return oneScoreChangeOnRightAnswer(currentOppositeScore,lastChange) / 2;
    }


    protected Scores calcScoreChangeOnWrongAnswer(final int currentScore,
                                                  final int currentOppositeScore,
                                                  final Long lastChange)
    {
        final int delta = oneScoreChangeOnWrongAnswer(currentScore,lastChange);
        // The same hook is applied to the opposite score and halved, so a hook result of 7 for it
        // gives 3.
        final int deltaOpposite = oneScoreChangeOnWrongAnswer(currentOppositeScore,lastChange) / 2;

        return new Scores(delta,deltaOpposite);
    }


    protected Scores calcScoreChangeOnDontKnow(final int currentScore,
                                               final int currentOppositeScore,
                                               final Long lastChange)
    {
        final int delta = oneScoreChangeOnDontKnow(currentScore,lastChange);
        // Same halving as for a wrong answer, using the don't-know hook.
        final int deltaOpposite = oneScoreChangeOnDontKnow(currentOppositeScore, lastChange) / 2;

        return new Scores(delta,deltaOpposite);
    }


    protected abstract int getMaxNumberOfWordsInTest();


    protected abstract int getMinScoreForTesting();


    protected abstract int getMaxScoreForTesting();


    protected abstract int oneScoreChangeOnRightAnswer(final int currentScore,final Long lastChange);


    protected abstract int oneScoreChangeOnWrongAnswer(final int currentScore,final Long lastChange);


    protected abstract int oneScoreChangeOnDontKnow(final int currentScore, final Long lastChange);


    protected abstract void updateAndEnableAnswerControls();


    /**
     * Returns false after finishing the activity when the list is exhausted; with 3 translations
     * the index goes 0, 1, 2, and the fourth call reaches 3 and finishes.
     */
    protected final boolean loadNextWordOrExit()
    {
        boolean success = true;

        mCurTranslationNumber++;
        mHintNumber = 0;
        if(mCurTranslationNumber >= mTranslationsToTest.length) {
            finish();
            success = false;
        }
        else {
            // Must run before the subclass hook, which reads mCurWord, mCurAllTranslations and the
            // score fields set here.
            getCurrentWordAndTranslations();
            updateAndEnableAnswerControls();

            mTextCurrentScore.setBackgroundColor(Knowledge.colorFromScore(mCurScore));
            mTextCurrentScore.setText(Integer.toString(mCurScore));
        }

        return success;
    }


    /**
     * Valid only after loadNextWordOrExit has moved the index into range.
     */
    protected final long getCurTranslationId()
    {
        return mTranslationsToTest[mCurTranslationNumber];
    }


    protected final String getCurWordTo()
    {
        return mCurAllTranslations.getWordTo(getCurTranslationId());
    }


    protected final long getCurLangToId()
    {
        return mCurAllTranslations.getLangToId(getCurTranslationId());
    }


    protected final boolean isLastTranslation()
    {
        // With 3 translations this is true at index 2.
        return mCurTranslationNumber == mTranslationsToTest.length - 1;
    }


    /**
     * Shows the score a right answer would give, clamped to C.ScoreMaximum, and hides the stake
     * when the score is already at the maximum; if adding the delta overshoots, the maximum itself
     * is shown.
     */
    protected final void updateScoreStake()
    {
        if(mCurScore < C.ScoreMaximum) {
            int nextScore = mCurScore + mCurScorePositiveDelta;
            if(nextScore > C.ScoreMaximum) {
                nextScore = C.ScoreMaximum;
            }

            mTextNextScorePrefix.setVisibility(View.VISIBLE);
            mTextNextScore.setVisibility(View.VISIBLE);
            mTextNextScore.setText("" + nextScore);
            mTextNextScore.setBackgroundColor(Knowledge.colorFromScore(nextScore));
        }
        else {
            mTextNextScorePrefix.setVisibility(View.GONE);
            mTextNextScore.setVisibility(View.GONE);
        }
    }


    protected final void setNewScoreOnTextView()
    {
        // Reads the score back from the database after the change is stored, since mCurScore still
        // holds the value from before the answer.
        final int newScore = mDb.getScore(getCurTranslationId());

        mTextCurrentScore.setBackgroundColor(Knowledge.colorFromScore(newScore));
        mTextCurrentScore.setText(Integer.toString(newScore));
        mTextNextScorePrefix.setVisibility(View.GONE);
        mTextNextScore.setVisibility(View.GONE);
    }


    //===========================================================================================
    //
    //
    //  PRIVATE METHODS
    //
    //
    //===========================================================================================


    private int getNumberOfWordsToGetFromDb()
    {
        // Chooses how many candidates to fetch, more than the test size, so the de-duplication and
        // shuffle still have enough left. With max 10 and only fully known words: 40 known gives
        // 20, 70 gives 30 and 200 gives 100.
        final int maxWords = getMaxNumberOfWordsInTest();
        final int minScore = getMinScoreForTesting();
        final int maxScore = getMaxScoreForTesting();
        final boolean isOnlyKnownWords = minScore == C.ScoreMaximum && maxScore == C.ScoreMaximum;
        final int numToGet;

        if(isOnlyKnownWords) {
            final int numOfKnownTrlns = mDb.getNumOfTranslations(mLangIdFrom, mLangIdTo,
                                                                  C.ScoreMaximum,C.ScoreMaximum,
                                                                  new Db.DbEscapedString(""), true);
            // Known-only range: under 5 times the test size fetch twice the size, under 10 times
            // fetch three times, otherwise half of all known.
            if(numOfKnownTrlns < 5 * maxWords) {
                numToGet = 2 * maxWords;
            }
            else if(numOfKnownTrlns < 10 * maxWords){
                numToGet = 3 * maxWords;
            }
            else {
                numToGet = numOfKnownTrlns / 2;
            }
        }
        else {
            // When the range reaches the maximum score the count stops one below it, so fully
            // known translations are left out of this count.
            final int maxInc = maxScore == C.ScoreMaximum
                    ? maxScore - 1
                    : maxScore;
                    
            // get more translations in order to widen a set to from-where duplicates are removed
            final int numOfNotKnownTrlns = mDb.getNumOfTranslations(mLangIdFrom, mLangIdTo,
                                                                  minScore,maxInc,
                                                                  new Db.DbEscapedString(""), true);
            // Under 5 times the test size fetch twice the size, otherwise three times.
            if(numOfNotKnownTrlns < 5 * maxWords) {
                numToGet = 2 * maxWords;
            }
            else {
                numToGet = 3 * maxWords;
            }
        }

        return numToGet;
    }
    
    
    private void loadTranslationsForTesting()
    {
        final int maxWords = getMaxNumberOfWordsInTest();
        final int nFromDb  = getNumberOfWordsToGetFromDb();
        final int minScore = getMinScoreForTesting();
        final int maxScore = getMaxScoreForTesting();

        UtilsTest.TranslationData[] translations  = UtilsTest.loadNTranslationsOrderByIsMaxScoreAndChanged(mDb, mLangIdFrom, mLangIdTo,
                                                                                nFromDb,minScore,maxScore);
        // Nothing in range: the user is told, and mTranslationsToTest stays null.
        if(translations.length == 0) {
            Toast.makeText(this, "Nothing to test", Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            // Pairs are collapsed first so the later cut counts distinct word pairs.
            mTranslationsToTest = filterOutOppositeTranslations(translations);

            // The shuffle comes before the cut, so the kept part is a random subset; HashMap order
            // from the filter is not random by itself.
            UtilsRandom.shuffle(mTranslationsToTest);
            if( maxWords < mTranslationsToTest.length) {
                mTranslationsToTest = Arrays.copyOfRange(mTranslationsToTest, 0, maxWords);
            }

            // -1 so the first advance lands on index 0.
            mCurTranslationNumber = -1;
        }
    }


    /**
     * Entry kept per bidirectional key; only score and translationId are read after selection.
     */
    private static class TrDuplData
    {
        public final long    wordFromId;
        public final long    wordToId;
        public final int     score;
        public final long    translationId;

        public TrDuplData(long wordFromId, long wordToId, int score, long translationId)
        {
            this.wordFromId    = wordFromId;
            this.wordToId      = wordToId;
            this.score         = score;
            this.translationId = translationId;
        }
    }


    /**
     * Keeps one translation per getBidirectHash value. When both are at the maximum score, a later
     * entry replaces the kept one only if its source language is mLangIdFrom; otherwise the lower
     * score wins, so 3 beats 7, and equal scores are decided by a coin flip. Returns the kept ids
     * in map iteration order.
     */
    private long[] filterOutOppositeTranslations(UtilsTest.TranslationData[] translations)
    {
        // Seeded from the clock, so tie-breaks differ between runs.
        final Random random = new Random(System.currentTimeMillis());
        final HashMap<Long,TrDuplData> existingWordPairs = new HashMap<>();
        TrDuplData               foundTrDuplData;

        for(UtilsTest.TranslationData td : translations) {
            final long hash = td.getBidirectHash();
            foundTrDuplData = existingWordPairs.get(hash);

            if(foundTrDuplData == null) {
                existingWordPairs.put(hash,new TrDuplData(td.wordFromId,td.wordToId,td.score,td.translationId));
            }
            else if(td.score == C.ScoreMaximum  &&  foundTrDuplData.score == C.ScoreMaximum) {
                if(td.langFrom == mLangIdFrom) {
                    existingWordPairs.put(hash, new TrDuplData(td.wordFromId, td.wordToId, td.score, td.translationId));
                }
            }
            else if(td.score < foundTrDuplData.score) {
                existingWordPairs.put(hash,new TrDuplData(td.wordFromId,td.wordToId,td.score,td.translationId));
            }
            else if(foundTrDuplData.score == td.score  &&  random.nextBoolean()) {
                existingWordPairs.put(hash,new TrDuplData(td.wordFromId,td.wordToId,td.score,td.translationId));
            }
        }

        final long[] unidirectTrs = new long[existingWordPairs.size()];
        int          i = 0;
        for(Map.Entry<Long,TrDuplData> entry : existingWordPairs.entrySet() ) {
            unidirectTrs[i++] = entry.getValue().translationId;
        }

        return unidirectTrs;
    }


    private void getCurrentWordAndTranslations()
    {
        // The target language is read per translation, since the kept entry of a pair may run in
        // either direction.
        long translationId       = getCurTranslationId();
        long curLangToId         = mDb.getLangTo(translationId);
        mCurWord                 = mDb.getWordFrom(translationId).str;
        mCurAllTranslations      = UtilsTest.getAllTranslationsForWordFrom(mDb, translationId, curLangToId);
        mCurScore                = mCurAllTranslations.getTranslationData(translationId).score;
        // The gain depends on the stored last change time of this translation.
        mCurScorePositiveDelta   = oneScoreChangeOnRightAnswer(mCurScore, mDb.getLastChangeTime(translationId));
    }


    //===========================================================================================
    //
    //
    //  PROTECTED CLASSES
    //
    //
    //===========================================================================================


    protected static class Scores
    {
        /**
         * Deltas for the tested translation and for its opposite direction.
         */
        final int score;
        final int oppositeScore;

        public Scores(final int score, final int oppositeScore)
        {
            this.score         = score;
            this.oppositeScore = oppositeScore;
        }
    }
}
