/*
 * Data loading and scoring helpers for translation tests. The loaders turn Db cursors into
 * TranslationData arrays, a TranslationsCollection keyed by translation id, or source words
 * grouped with their translations. Each loader reads fixed column positions, closes its cursor,
 * and returns an empty result when the cursor has no rows. calcWeight turns a larger score
 * magnitude into a smaller weight. Score increases are scaled down when the last change was
 * recent, and changeScore writes a delta to a translation and, optionally, to its opposite. Timer
 * collects elapsed-time marks into one string.
 */
package org.lantevio.b35a2730.newwords;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UtilsTest {

    /**
     * langId chooses the language's comparison rules, see UtilsLanguages.compareWordsByLangId.
     */
    public static boolean compareWordAndAnswer(String word, String userAnswer, long langId) {
        return UtilsLanguages.compareWordsByLangId(word, userAnswer, langId);
    }

    /**
     * Exact, case-sensitive match; word1 must not be null, while a null word2 just gives false.
     */
    public static boolean compare2Words(String word1, String word2) {
        return word1.equals(word2);
    }

    public static boolean compare2WordsIgnoreCase(String word1, String word2) {
        return word1.equalsIgnoreCase(word2);
    }

    public static class TranslationData {
        public long translationId;
        public long wordFromId;
        public long wordToId;
        public long langFrom;
        public long langTo;
        public int score;
        public int whenChanged;

        /**
         * Orders the two word ids so a translation and its reverse share one key: from 5 to 12 and
         * from 12 to 5 both give 50000012.
         */
        long getBidirectHash() {
            return 10000000L * Math.min(wordFromId, wordToId) + Math.max(wordFromId, wordToId);
        }
    }

    /**
     * Columns are read by position in this order: id, word from, word to, score, whenChanged,
     * language from, language to. The array is sized from the cursor's row count.
     */
    public static TranslationData[] loadAllTranslations(Db db, long lang1, long lang2) {
        Cursor c = db.getJustTranslationsFromLangToLang(lang1, lang2);

        TranslationData[] result;
        if (c.getCount() == 0) {
            c.close();
            result = new TranslationData[0];
        } else {
            int i = 0;
            result = new TranslationData[c.getCount()];
            c.moveToFirst();
            do {
                result[i] = new TranslationData();
                result[i].translationId = c.getLong(0);
                result[i].wordFromId = c.getLong(1);
                result[i].wordToId = c.getLong(2);
                result[i].score = c.getInt(3);
                result[i].whenChanged = c.getInt(4);
                result[i].langFrom = c.getLong(5);
                result[i].langTo = c.getLong(6);
                i++;
            } while (c.moveToNext());
            c.close();
        }
        return result;
    }

    /**
     * Uses the same column layout and empty handling as loadAllTranslations; which rows come back,
     * how many, and in what order is decided by the Db query from n and the score bounds.
     */
    public static TranslationData[] loadNTranslationsOrderByIsMaxScoreAndChanged(Db db, long lang1, long lang2, int n, int minScore, int maxScore) {
        Cursor c = db.getNTranslationsOrderByIsMaxScoreAndChanged(lang1, lang2, n, minScore, maxScore);

        TranslationData[] result;
        if (c.getCount() == 0) {
            c.close();
            result = new TranslationData[0];
        } else {
            int i = 0;
            result = new TranslationData[c.getCount()];

            c.moveToFirst();
            do {
                result[i] = new TranslationData();
                result[i].translationId = c.getLong(0);
                result[i].wordFromId = c.getLong(1);
                result[i].wordToId = c.getLong(2);
                result[i].score = c.getInt(3);
                result[i].whenChanged = c.getInt(4);
                result[i].langFrom = c.getLong(5);
                result[i].langTo = c.getLong(6);
                i++;
            } while (c.moveToNext());
            c.close();
        }
        return result;
    }

    public static class OneTranslation {
        public final long translationId;
        public final long wordToId;
        public final long langToId;
        public final String wordTo;
        public final int score;

        public OneTranslation(long translationId, long wordToId, long langToId, String wordTo, int score) {
            this.translationId = translationId;
            this.wordToId = wordToId;
            this.langToId = langToId;
            this.wordTo = wordTo;
            this.score = score;
        }
    }

    /**
     * Holds the map passed in by reference, keyed by translation id.
     */
    public static class TranslationsCollection {

        private final Map<Long, OneTranslation> collection;

        TranslationsCollection(Map<Long, OneTranslation> collection) {
            this.collection = collection;
        }

        /**
         * Linear scan with exact comparison; returns the first match in map iteration order, or
         * null when nothing matches.
         */
        OneTranslation containsWord(String word) {
            for (Map.Entry<Long, OneTranslation> entry : collection.entrySet()) {
                if (compare2Words(entry.getValue().wordTo, word)) {
                    return entry.getValue();
                }
            }
            return null;
        }

        /**
         * Same scan as containsWord, but case-insensitive and reporting only whether any match
         * exists.
         */
        boolean containsWordIgnoreCase(String word) {
            for (Map.Entry<Long, OneTranslation> entry : collection.entrySet()) {
                if (compare2WordsIgnoreCase(entry.getValue().wordTo, word)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The id must be present: get returns null for an unknown id, and reading wordTo from it
         * throws NullPointerException; getLangToId has the same requirement.
         */
        String getWordTo(long translationId) {
            return collection.get(translationId).wordTo;
        }

        long getLangToId(long translationId) {
            return collection.get(translationId).langToId;
        }

        OneTranslation getTranslationData(long translationId) {
            return collection.get(translationId);
        }

        /**
         * Returns a fresh list, so changing it does not touch the collection; the order follows
         * the HashMap and is not defined.
         */
        ArrayList<OneTranslation> getTranslationsList() {
            return new ArrayList<>(collection.values());
        }

        int size() {
            return collection.size();
        }
    }

    /**
     * A row whose translation id was already seen replaces the earlier one, because put
     * overwrites; an empty cursor yields an empty collection.
     */
    public static TranslationsCollection getAllTranslationsForWordFrom(Db db, long translationId, long langToId) {
        Cursor c = db.getAllTranslationsForWordFrom(translationId, langToId);
        Map<Long, OneTranslation> translationsById = new HashMap<>();

        if (c.getCount() == 0) {
            c.close();
        } else {
            c.moveToFirst();
            do {
                long innerTranslationId = c.getLong(0);
                long wordToId = c.getLong(1);
                String wordTo = c.getString(2);
                long langToIdC = c.getLong(3);
                int score = c.getInt(4);
                translationsById.put(innerTranslationId, new OneTranslation(innerTranslationId, wordToId, langToIdC, wordTo, score));
            } while (c.moveToNext());
            c.close();
        }
        return new TranslationsCollection(translationsById);
    }

    public static class OneWordWithTranslations {
        public final long wordFromId;
        public final String wordFrom;
        /**
         * Keyed by translation id and filled by loadAllWordsWithTranslations.
         */
        Map<Long, OneTranslation> translations;

        public OneWordWithTranslations(long wordFromId, String wordFrom) {
            translations = new HashMap<>();
            this.wordFromId = wordFromId;
            this.wordFrom = wordFrom;
        }
    }

    /**
     * Groups rows by source word id and keeps the word text from the first row seen for each id;
     * column 3 is not read.
     */
    public static HashMap<Long, OneWordWithTranslations> loadAllWordsWithTranslations(Db db, long lang1, long lang2) {
        HashMap<Long, OneWordWithTranslations> wordsLoaded = new HashMap<>();
        Cursor c = db.getTranslationsWithNamesFromLangToLang(lang1, lang2, true);
        if (c.getCount() == 0) {
            c.close();
            return wordsLoaded;
        }

        c.moveToFirst();
        do {
            long translationId = c.getLong(0);
            long wordFromId = c.getLong(1);
            String wordFrom = c.getString(2);
            long wordToId = c.getLong(4);
            String wordTo = c.getString(5);
            long langToId = c.getLong(6);
            int score = c.getInt(7);

            if (!wordsLoaded.containsKey(wordFromId)) {
                wordsLoaded.put(wordFromId, new OneWordWithTranslations(wordFromId, wordFrom));
            }
            OneWordWithTranslations currentWordFrom = wordsLoaded.get(wordFromId);
            // A translation id repeated under the same source word is logged, and the first row's
            // data is kept.
            if (!currentWordFrom.translations.containsKey(translationId)) {
                currentWordFrom.translations.put(translationId, new OneTranslation(translationId, wordToId, langToId, wordTo, score));
            } else {
                String error = String.format("tid %d found twice", translationId);
                Log.e("wtrtest", error);
            }

        } while (c.moveToNext());

        c.close();
        return wordsLoaded;
    }


    /**
     * The mean is an integer and truncates, so scores 3 and 4 average to 3. The collection must be
     * non-empty, because a size of 0 makes the long division throw ArithmeticException.
     */
    public static long calcWeightFromAverageScore(Collection<OneTranslation> translations) {
        long scoreSum = 0;
        for (OneTranslation ot : translations) {
            scoreSum += ot.score;
        }
        long scoreAverage = scoreSum / translations.size();
        return calcWeight(scoreAverage);
    }

    /**
     * The weight is C.MaximumScoreSquare minus the squared score, floored at 0, plus 1, so it is
     * at least 1. A score of 0 gives the largest weight, MaximumScoreSquare + 1.
     */
    public static long calcWeight(long score) {
        long weightInner = (C.MaximumScoreSquare - score*score);
        if(weightInner < 0) {
            String error = String.format("weight is negative! %d", weightInner);
            Log.e("tisawcw", error);
            weightInner = 0;
        }
        return 1 + weightInner;
    }

    /**
     * lastChange is in seconds since the epoch, matching nowInSeconds, and null leaves the
     * increase unchanged. Below 1000 minutes the increase is scaled by (9t + 1000) / 10000 for t
     * minutes, rising from 10% at t = 0 toward 100%. For example, an increase of 50 after 100
     * minutes becomes 1900 * 50 / 10000 = 9. A result that truncates to 0 becomes 1.
     */
    public static int reduceWriteTestScoreIncrease(int scoreIncrease, Long lastChange) {
        if (lastChange != null) {
            long nowInSeconds = System.currentTimeMillis() / 1000;
            int timeDiffMinutes = (int) ((nowInSeconds - lastChange) / 60L);
            int result = scoreIncrease;
            if (timeDiffMinutes < 1000) {
                result = ((timeDiffMinutes * 9 + 1000) * scoreIncrease) / 10000;
            }
            if (result == 0) {
                result = 1;
            }
            scoreIncrease = result;
        }
        return scoreIncrease;
    }

    /**
     * Same shape as reduceWriteTestScoreIncrease with a milder curve, (5t + 5000) / 10000, which
     * starts at 50%: an increase of 20 right after a change becomes 10.
     */
    public static int reduceCombineTestScoreIncrease(int scoreIncrease, Long lastChange) {
        if (lastChange != null) {
            long nowInSeconds = System.currentTimeMillis() / 1000;
            int timeDiffMinutes = (int) ((nowInSeconds - lastChange) / 60L);
            int result = scoreIncrease;
            if (timeDiffMinutes < 1000) {
                result = ((timeDiffMinutes * 5 + 5000) * scoreIncrease) / 10000;
            }
            if (result == 0) {
                result = 1;
            }
            scoreIncrease = result;
        }
        return scoreIncrease;
    }

    /**
     * The current translation is always updated. The opposite one is looked up and updated only
     * when its delta is nonzero, so reasonOpposite is ignored otherwise.
     */
    public static void changeScore(ActivityBase activity, long curTranslationId, int delta, C.ScoreChangeReason reason,
                            int deltaOppositeTranslation, C.ScoreChangeReason reasonOpposite) {

        activity.mDb.updateTranslationScore(curTranslationId, delta, reason.getValue());

        if (deltaOppositeTranslation != 0) {
            long oppositeTranslationId = activity.mDb.getOppositeTranslationId(curTranslationId);
            activity.mDb.updateTranslationScore(oppositeTranslationId, deltaOppositeTranslation, reasonOpposite.getValue());
        }
    }

    /**
     * The shared instance inst records durations between successive marks. Call reset first: until
     * then lastMs is 0, and the first addNext records the milliseconds since the epoch.
     */
    public static class Timer {
        public static final Timer inst = new Timer();

        public void reset() {
            lastMs = System.currentTimeMillis();
            entries.clear();
        }

        /**
         * Stores the gap since the previous mark or reset, then moves the baseline to now.
         */
        public void addNext(String log) {
            long curMs = System.currentTimeMillis();
            entries.add(new Entry(curMs - lastMs, log));
            lastMs = curMs;
        }

        @Override
        public String toString() {
            // Entries appear in insertion order, each rendered as diffMs, a dash, then the log
            // text.
            StringBuilder sb = new StringBuilder();
            for (Entry e : entries) {
                sb.append(e.diffMs).append(" - ").append(e.log).append(";  ");
            }
            return sb.toString();
        }

        class Entry {
            public long diffMs;
            public String log;

            public Entry(long m, String l) {
                diffMs = m;
                log = l;
            }
        }

        long lastMs;
        final List<Entry> entries = new ArrayList<>();
    }
}
