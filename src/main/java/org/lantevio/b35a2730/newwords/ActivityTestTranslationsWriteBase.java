/*
 * Adds two kinds of hints and a near-miss check to the typed-answer tests.
 * giveFreeHintIfMultipleTranslations tells, at no cost, how the expected translation differs from
 * the word's other translations. showNextHint reveals letters on request and shrinks the stake
 * mCurScorePositiveDelta. almostSame decides whether a wrong answer is close enough for a spelling
 * retry.
 */
package org.lantevio.b35a2730.newwords;

import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

abstract class ActivityTestTranslationsWriteBase extends ActivityTestTranslationsBase {
    protected TextView mTextMultipleTranslationsHint;
    protected TextView mTextHint;
    protected Button mBtnHint;

    protected void giveFreeHintIfMultipleTranslations() {
        final int totalTranslations = mCurAllTranslations.size();
        // With a single translation there is nothing to tell apart, so no free hint is given.
        if (totalTranslations == 1) {
            return;
        }
        final long curTranslationId = getCurTranslationId();
        int maxOthersLen = 0;
        // Starts far above any real length, so the first other translation sets the minimum.
        int minOthersLen = 100 * 1000 * 1000;
        final ArrayList<UtilsTest.OneTranslation> translationsList = mCurAllTranslations.getTranslationsList();
        for(final UtilsTest.OneTranslation t: translationsList) {
            if (t.translationId != curTranslationId) {
                if (minOthersLen > t.wordTo.length()) {
                    minOthersLen = t.wordTo.length();
                }
                if (maxOthersLen < t.wordTo.length()) {
                    maxOthersLen = t.wordTo.length();
                }
            }
        }
        final String wordTo = getCurWordTo();
        final int wordToLen = wordTo.length();
        // If the expected word is strictly shorter or longer than every other translation, its
        // length alone picks it out. Example: expecting ox, with others bull and steer, gives "The
        // shortest of 3 translations".
        if (wordToLen < minOthersLen) {
            mTextMultipleTranslationsHint.setText("The shortest of " + totalTranslations + " translations");
            return;
        }
        if (wordToLen > maxOthersLen) {
            mTextMultipleTranslationsHint.setText("The longest of " + totalTranslations + " translations");
            return;
        }
        // Equal lengths can still reach here with an empty word, which has no character to reveal.
        if (wordToLen == 0) {
            return;
        }
        // Positions are tried in the order 2, 3, 1, 0 and then 4 onward, as far as the word
        // reaches; words of up to 3 letters are tried from the last letter back.
        final int[] indices;
        if (wordToLen == 1) {
            indices = new int[] {0};
        } else if (wordToLen == 2) {
            indices = new int[] {1, 0};
        } else if (wordToLen == 3) {
            indices = new int[] {2, 1, 0};
        } else if (wordToLen == 4) {
            indices = new int[] {2, 3, 1, 0};
        } else {
            indices = new int[wordToLen];
            for(int i=0; i<indices.length; i++) {
                indices[i] = i;
            }
            indices[0] = 2;
            indices[1] = 3;
            indices[2] = 1;
            indices[3] = 0;
        }
        // The first position whose character no other translation has at the same index is
        // revealed. Example: cat against car and cab: t at index 2 matches neither, so the hint
        // shows Character #3 is t.
        for (int i: indices) {
            final char c = wordTo.charAt(i);
            boolean foundSameChar = false;
            for(final UtilsTest.OneTranslation t: translationsList) {
                if (t.translationId != curTranslationId) {
                    if (i < t.wordTo.length()) {
                        if (c == t.wordTo.charAt(i)) {
                            foundSameChar = true;
                            break;
                        }
                    }
                }
            }
            if (!foundSameChar) {
                final StringBuilder sb = new StringBuilder();
                sb.append("One of " + totalTranslations + " translations.");
                // A one-letter word is not spelled out, since its only character is the whole
                // answer.
                if (wordToLen > 1) {
                    sb.append(" Character #" + (i+1) + " is " + c);
                }
                mTextMultipleTranslationsHint.setText(sb.toString());
                return;
            }
        }
        // No position sets the word apart, so only the count is given.
        mTextMultipleTranslationsHint.setText("One of " + totalTranslations + " translations.");
    }

    protected void showNextHint() {
        // The same counter lets oneScoreChangeOnRightAnswer decide whether a high score can still
        // gain.
        mHintNumber++;
        final String wordTo = getCurWordTo();
        final long langId = getCurLangToId();
        if (mHintNumber == 1) {
            // At C.ScoreIKnowIt or above, the first hint opens no letters and shows only the
            // length, and no second hint is allowed; short words also get no second hint.
            final boolean hide =
                    mCurScore >= C.ScoreIKnowIt;
            mTextHint.setText("(" + wordTo.length() + ") " + UtilsLanguages.combineHintNLettersOpened(wordTo, hide ? 0 : 1, langId));
            if (hide || wordTo.length() < C.MinWordToLenToEnableHint2) {
                mBtnHint.setEnabled(false);
            }
            // Example: a stake of 90 becomes 45 after the first hint and 30 after the second (45 *
            // 2 / 3).
            mCurScorePositiveDelta = mCurScorePositiveDelta / 2; //decrease score stake on hint
            updateScoreStake();
        } else if (mHintNumber == 2) {
            mTextHint.setText("(" + wordTo.length() + ") " + UtilsLanguages.combineHintNLettersOpened(wordTo, 2, langId));
            mCurScorePositiveDelta = mCurScorePositiveDelta * 2 / 3; //decrease score stake on hint
            mBtnHint.setEnabled(false);
            updateScoreStake();
        } else {
            // Later presses only disable the button and refresh the stake.
            mBtnHint.setEnabled(false);
            updateScoreStake();
        }
    }

    protected boolean almostSame(String answer, String wordTo) {
        // An exact match also counts as close.
        if (UtilsTest.compareWordAndAnswer(wordTo, answer, mLangIdTo)) {
            return true;
        }
        // The tolerance grows with the trimmed answer length: none up to 3 letters, edit distance
        // 1 up to 6, 2 up to 12, and 3 beyond.
        final int wordLen = answer.trim().length();
        if (wordLen <= 3) {
            return false;
        } else if (wordLen <= 6) {
            return UtilsAlgo.levenshteinDistance(answer, wordTo) <= 1;
        } else if (wordLen <= 12) {
            return UtilsAlgo.levenshteinDistance(answer, wordTo) <= 2;
        } else {
            return UtilsAlgo.levenshteinDistance(answer, wordTo) <= 3;
        }
    }
}
