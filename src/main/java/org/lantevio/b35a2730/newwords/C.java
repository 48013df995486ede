/*
 * Constants shared across the app: ids of the supported languages, the bit flag that hides a
 * language, display characters, and the score scale. The scale runs from 0 to 10000, with level
 * thresholds, score windows for each test type and score deltas defined on it. It also holds the
 * numeric codes for why a score changed. Every derived value is computed once, when the class is
 * initialised, from ScoreMaximum.
 */
package org.lantevio.b35a2730.newwords;

// Constants
class C {
    public enum KnownLangId {
        Unknown(0),
        English(1),
        Spanish(2),
        Russian(3),
        Hebrew(4),
        French(5),
        Italian(6),
        Portuguese(7),
        Chinese(8),
        German(9);

        private final int id;
        KnownLangId(int id) { this.id = id; }
        public int getValue() { return id; }

        /**
         * Scans all ten constants for a matching id; any unmatched value (e.g. 42 or -1) yields
         * Unknown rather than null.
         */
        public static KnownLangId fromLong(long langId) {
            for (KnownLangId id: KnownLangId.values())
                if (id.getValue() == langId)
                    return id;
            return KnownLangId.Unknown;
        }
    }

    /**
     * Bit 0 of a language's flags; when set the language is hidden, when clear it is visible.
     */
    public static final long FLAG_LANG_HIDDEN = 0x0000000000000001;

    /**
     * Used by checkNewWord, and as a temporary placeholder for ñ during the Spanish answer
     * comparison.
     */
    public static String Splitter = "@";
    public static char CharVisibleSpace = 0x2423;
    public static char CharVisibleBackspace = 0x2190;
    public static char CharSwap = 0x21c6;
    /**
     * Built with Character.toChars because the code point lies above the 16-bit range and needs a
     * surrogate pair, so it cannot be a char.
     */
    public static String Utf32CharLock = new String(Character.toChars(0x1f512));
    public static String Utf32CharLockOpened = new String(Character.toChars(0x1f513));
    public static int MinWordToLenToEnableHint1 = 3;
    public static int MinWordToLenToEnableHint2 = 5;

    public static int ScoreMaximum = 10000;
    /**
     * Thresholds are percentages of the maximum, multiplied before dividing so integer division is
     * exact: 10000*30/100 = 3000, 70% = 7000, 90% = 9000.
     */
    public static int ScoreNoClue = ScoreMaximum *  0 / 100;
    public static int ScoreHeardSomewhere = ScoreMaximum *  10 / 100;
    public static int ScoreLetMeThink = ScoreMaximum *  30 / 100;
    public static int ScoreIThinkIKnowIt = ScoreMaximum *  70 / 100;
    public static int ScoreIKnowIt = ScoreMaximum *  90 / 100;
    /**
     * Computed in long arithmetic; the value is 100,000,000.
     */
    public static long MaximumScoreSquare = ((long)(ScoreMaximum) * (long)(ScoreMaximum));

    /**
     * Upper bounds end one below a threshold: pick covers 0..2999, combine 1000..5999 and write
     * 3000..10000, so the windows overlap.
     */
    public static int MinScoreForTestPick = ScoreNoClue;
    public static int MaxScoreForTestPick = ScoreLetMeThink - 1;
    public static int MinScoreForTestCombine = ScoreHeardSomewhere; // It's not typo
    public static int MaxScoreForTestCombine = ScoreMaximum * 60 / 100 - 1;
    public static int MinScoreForTestWrite = ScoreLetMeThink;
    public static int MaxScoreForTestWrite = ScoreMaximum;

    // Maximums for words number in tests
    public static final int PickTestMaxNumberOfWordsInTest  = 20;
    public static final int CombineTestMaxNumberOfWordsInTest = 20;
    public static final int WriteTestMaxNumberOfWordsInTest = 20;
    public static final int CardsTestMaxNumberOfWordsInTest = 20;

    // Score changes during tests
    public static final int WriteTestScoreIncreaseSlow = 2000;
    public static final int WriteTestScoreIncreaseSlowMinimum = 300;
    public static final int WriteTestScoreDecrease = -500;
    public static final int WriteTestDontKnowScoreDecrease = -500;

    public static final int PickTestScoreIncrease = 250;
    public static final int PickTestScoreDecrease = -500;
    public static final int PickTestDontKnowScoreDecrease = -500;

    public static final int CombineTestScoreIncrease = 500;
    public static final int CombineTestScoreDecrease = -300;
    public static final int CombineTestDontKnowScoreDecrease = -300;

    /**
     * Codes group by hundreds (1xx write, 2xx pick, 3xx combine). The last digit gives the
     * outcome: 1–3 for passed, fail and don't-know, 4–6 for the same in the opposite direction.
     */
    public enum ScoreChangeReason  {
        PassedWriteTranslationTest(101),
        FailWriteTranslationTest(102),
        DontKnowWriteTranslationTest(103),
        PassedWriteOppositeTranslationTest(104),
        FailWriteOppositeTranslationTest(105),
        DontKnowWriteOppositeTranslationTest(106),

        PassedPickTranslationTest(201),
        FailPickTranslationTest(202),
        DontKnowPickTranslationTest(203),
        PassedPickOppositeTranslationTest(204),
        FailPickOppositeTranslationTest(205),
        DontKnowPickOppositeTranslationTest(206),

        PassedCombineTranslationTest(301),
        FailCombineTranslationTest(302),
        DontKnowCombineTranslationTest(303),
        PassedCombineOppositeTranslationTest(304),
        FailCombineOppositeTranslationTest(305),
        DontKnowCombineOppositeTranslationTest(306);

        private final int id;

        ScoreChangeReason(int id) { this.id = id; }
        public int getValue() { return id; }
    }
}
