/*
 * Base for tests that step through words one by one. onCreate loads every word with its
 * translations for the chosen direction and picks a weighted random set of word ids.
 * loadNextWordOrExit advances mCurWordNumber, fills mCurWord and mCurAllTranslations through
 * getCurrentWordAndTranslations, and then lets the subclass redraw through
 * updateAndEnableAnswerControls. Subclasses set the test size with getMaxNumberOfWordsInTest.
 */
package org.lantevio.b35a2730.newwords;

import android.os.Bundle;
import android.widget.Toast;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

abstract class ActivityTestWordsBase extends ActivityBase {
    // ids of the words picked for this test
    protected long[] mWordsToTest;
    protected int mCurWordNumber;
    protected HashMap<Long, UtilsTest.OneWordWithTranslations> mAllWordsWithTranslations;
    protected String mCurWord;
    protected UtilsTest.TranslationsCollection mCurAllTranslations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean sameDirection = false;
        final Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // Read before super.onCreate; without extras the test runs in the swapped direction.
            sameDirection = extras.getBoolean("mSameDirection", false);
        }
        super.onCreate(savedInstanceState);
        loadWordsForTesting(sameDirection);
    }

    /**
     * mCurWordNumber starts at -1, so the first call shows word 0, and the call after the last
     * word finishes the activity.
     */
    protected final void loadNextWordOrExit() {
        mCurWordNumber++;
        if (mCurWordNumber >= mWordsToTest.length) {
            finish();
            return;
        }
        getCurrentWordAndTranslations();
        updateAndEnableAnswerControls();
    }

    protected long getCurWordId() {
        return mWordsToTest[mCurWordNumber];
    }

    protected boolean isLastWord() {
        return mCurWordNumber == mWordsToTest.length - 1;
    }

    protected abstract int getMaxNumberOfWordsInTest();
    protected abstract void updateAndEnableAnswerControls();

    private void loadWordsForTesting(boolean sameDirection) {
        // Both languages come from shared preferences and default to 0 when unset.
        long langFromId = mPrefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
        long langToId = mPrefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);
        // Unless the same direction was requested, the from and to languages are swapped.
        if (! sameDirection) {
            final long temp = langFromId;
            langFromId = langToId;
            langToId = temp;
        }
        mAllWordsWithTranslations = UtilsTest.loadAllWordsWithTranslations(mDb, langFromId, langToId);
        // finish() does not return from this method, so picking still runs on the empty map;
        // subclasses check isFinishing before using the result.
        if (mAllWordsWithTranslations.isEmpty()) {
            Toast.makeText(ActivityTestWordsBase.this, "No words, nothing to test", Toast.LENGTH_LONG).show();
            finish();
        }
        mWordsToTest = pickNRandomWordIdsBasedOnTheirWeight(getMaxNumberOfWordsInTest());
        // -1 so the first loadNextWordOrExit lands on index 0.
        mCurWordNumber = -1;
    }

    public void getCurrentWordAndTranslations() {
        long curWordId = getCurWordId();
        // Scans the map for the current id. The Long key is unboxed, so ids compare by value; if
        // none matches, a toast shows and mCurWord keeps its previous value.
        for(Map.Entry<Long, UtilsTest.OneWordWithTranslations> entryWordFrom : mAllWordsWithTranslations.entrySet()) {
            if (entryWordFrom.getKey() == curWordId) {
                mCurWord = entryWordFrom.getValue().wordFrom;
                mCurAllTranslations = new UtilsTest.TranslationsCollection(entryWordFrom.getValue().translations);
                return;
            }
        }
        Toast.makeText(ActivityTestWordsBase.this, "getCurrentWordFrom didn't find a translationId", Toast.LENGTH_LONG).show();
    }

    private long[] pickNRandomWordIdsBasedOnTheirWeight(int n) {
        // The test cannot hold more words than are available.
        if (n > mAllWordsWithTranslations.size()) {
            n = mAllWordsWithTranslations.size();
        }
        final UtilsRandom.IdAndWeight[] idsWithWeights = new UtilsRandom.IdAndWeight[mAllWordsWithTranslations.size()];

        int tCounter = 0;
        for(Map.Entry<Long, UtilsTest.OneWordWithTranslations> w : mAllWordsWithTranslations.entrySet()) {
            final Collection<UtilsTest.OneTranslation> ots = w.getValue().translations.values();
            // Each word's weight comes from the average score of its translations, and UtilsRandom
            // picks n ids by these weights.
            final long weight = UtilsTest.calcWeightFromAverageScore(ots);
            idsWithWeights[tCounter] = new UtilsRandom.IdAndWeight(w.getKey(), weight);
            tCounter++;
        }
        return UtilsRandom.pickNRandomIdsBasedOnTheirWeight(idsWithWeights, n);
    }
}
