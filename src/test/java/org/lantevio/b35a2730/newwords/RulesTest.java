/*
 * Checks the app's rules with fixed inputs: answer matching per language, separator splitting,
 * hint masking, score-to-level mapping, recap numbers and bar weights, how recent changes shrink
 * score gains, and weighted random picks. It also checks that a database upgrade keeps stored
 * rows, using the Android classes Robolectric supplies.
 */
package org.lantevio.b35a2730.newwords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * These are language ids passed to the rules; 42 below matches none of them, so it exercises
     * the default rules.
     */
    private static final long ENGLISH = 1, SPANISH = 2, RUSSIAN = 3, HEBREW = 4;

    @Test
    public void answersAreComparedByTheLanguagesRules() {
        // Spanish ignores outer spaces and letter case, and accepts the accented and plain forms
        // in either argument order.
        assertTrue(UtilsTest.compareWordAndAnswer(" Gato ", "gato", SPANISH));
        assertTrue(UtilsTest.compareWordAndAnswer("canción", "cancion", SPANISH));
        assertTrue(UtilsTest.compareWordAndAnswer("cancion", "canción", SPANISH));
        assertTrue(UtilsTest.compareWordAndAnswer("añadió", "añadio", SPANISH));
        // English folds no accents, so the same pair fails.
        assertFalse(UtilsTest.compareWordAndAnswer("canción", "cancion", ENGLISH));
        // Russian passes in only one direction: ё in the first argument accepts е in the second,
        // but not the reverse. Under Hebrew the ё rule does not apply.
        assertTrue(UtilsTest.compareWordAndAnswer("ёлка", "елка", RUSSIAN));
        assertFalse(UtilsTest.compareWordAndAnswer("елка", "ёлка", RUSSIAN));
        assertFalse(UtilsTest.compareWordAndAnswer("ёлка", "елка", HEBREW));
        assertTrue(UtilsTest.compareWordAndAnswer("Cat", "cat", 42));
    }

    @Test
    public void separatorsSplitComplexTranslations() {
        // A comma separates only when text follows it; spaces never separate.
        assertFalse(UtilsLanguages.strContainsSeparators("a,"));
        assertTrue(UtilsLanguages.strContainsSeparators("a,b"));
        assertTrue(UtilsLanguages.strContainsSeparators("a;b"));
        assertFalse(UtilsLanguages.strContainsSeparators("a b c"));
        // Parts come back trimmed, whichever separator sits between them.
        assertArrayEquals(new String[]{"cat", "dog", "fox"}, UtilsLanguages.splitStrWithSeparators("cat , dog;fox"));
        assertTrue(UtilsLanguages.checkNewWord("a@b"));
    }

    @Test
    public void hintsSkipCommonBeginnings() {
        // English skips the article "the", so its letters stay masked and the single opened letter
        // goes to "cat"; spaces are kept as they are.
        assertEquals("*** c**", UtilsLanguages.combineHintNLettersOpened("the cat", 1, ENGLISH));
        // Spanish has no such rule for "the", but it does skip "el".
        assertEquals("t** ***", UtilsLanguages.combineHintNLettersOpened("the cat", 1, SPANISH));
        assertEquals("** ga**", UtilsLanguages.combineHintNLettersOpened("el gato", 2, SPANISH));
        // The first three letters stay masked and the fourth, в, opens.
        assertEquals("***в**", UtilsLanguages.combineHintNLettersOpened("привет", 1, RUSSIAN));
        // The count prefix is added on both sides, so this only checks that zero opened letters
        // leave one star per letter.
        assertEquals("(3) ***", "(3) " + UtilsLanguages.combineHintNLettersOpened("sol", 0, SPANISH));
    }

    @Test
    public void scoresMapToLevelsAtTheirLowerBounds() {
        // Each boundary is checked from both sides. Negative scores fall to LEVEL0, and scores
        // past 10000 stay at LEVEL_MAX.
        int[] scores = {-5, 999, 1000, 2999, 3000, 6999, 7000, 8999, 9000, 9999, 10000, 12000};
        Knowledge.Level[] levels = {Knowledge.Level.LEVEL0, Knowledge.Level.LEVEL0, Knowledge.Level.LEVEL1, Knowledge.Level.LEVEL1,
                Knowledge.Level.LEVEL2, Knowledge.Level.LEVEL2, Knowledge.Level.LEVEL3, Knowledge.Level.LEVEL3,
                Knowledge.Level.LEVEL4, Knowledge.Level.LEVEL4, Knowledge.Level.LEVEL_MAX, Knowledge.Level.LEVEL_MAX};
        for (int i = 0; i < scores.length; i++) {
            assertEquals("score " + scores[i], levels[i], Knowledge.levelFromScore(scores[i]));
        }
        assertEquals(Knowledge.colorFromLevel(Knowledge.Level.LEVEL2), Knowledge.colorFromScore(3000));
    }

    @Test
    public void recapNumbersAndBarWeights() {
        assertEquals("-", UtilsUi.toStrWithLimit0IsHyphen(0));
        assertEquals("9999", UtilsUi.toStrWithLimit0IsHyphen(9999));
        assertEquals("10K+", UtilsUi.toStrWithLimit0IsHyphen(10000));
        // Bar weights are raised to 20 at 0 and capped at 100 for 500; 60 passes through
        // unchanged.
        assertEquals(20, UtilsUi.toProgressWeight(0));
        assertEquals(60, UtilsUi.toProgressWeight(60));
        assertEquals(100, UtilsUi.toProgressWeight(500));
    }

    @Test
    public void recentChangesEarnLess() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals(20, UtilsTest.reduceWriteTestScoreIncrease(20, null));
        // Times are in seconds, so 500 * 60 is 500 minutes ago. A change 500 minutes ago cuts 20
        // to 11, one 1000 minutes ago keeps all 20, and a change made now cuts 5 to 1, or 10 to 5
        // for the combine test.
        assertEquals(11, UtilsTest.reduceWriteTestScoreIncrease(20, now - 500 * 60));
        assertEquals(20, UtilsTest.reduceWriteTestScoreIncrease(20, now - 1000 * 60));
        assertEquals(1, UtilsTest.reduceWriteTestScoreIncrease(5, now));
        assertEquals(5, UtilsTest.reduceCombineTestScoreIncrease(10, now));
        // Weight is 1 at the maximum score, and 1 plus the maximum score squared at zero.
        assertEquals(1, UtilsTest.calcWeight(C.ScoreMaximum));
        assertEquals(1 + C.MaximumScoreSquare, UtilsTest.calcWeight(0));
    }

    @Test
    public void weightedPicksAreDistinctAndCapped() {
        UtilsRandom.IdAndWeight[] zero = {new UtilsRandom.IdAndWeight(1, 0), new UtilsRandom.IdAndWeight(2, 0), new UtilsRandom.IdAndWeight(3, 0)};
        // Zero weights are still picked, and asking for five of three ids returns each id once, in
        // input order.
        assertArrayEquals(new long[]{1, 2, 3}, UtilsRandom.pickNRandomIdsBasedOnTheirWeight(zero, 5));
        UtilsRandom.IdAndWeight[] weighted = {new UtilsRandom.IdAndWeight(1, 5), new UtilsRandom.IdAndWeight(2, 1), new UtilsRandom.IdAndWeight(3, 9)};
        long[] picked = UtilsRandom.pickNRandomIdsBasedOnTheirWeight(weighted, 3);
        // Picks arrive in random order, so they are sorted before comparing.
        Arrays.sort(picked);
        assertArrayEquals(new long[]{1, 2, 3}, picked);
    }

    @Test
    public void upgradeKeepsTheData() {
        Db db = new Db(org.robolectric.RuntimeEnvironment.getApplication());
        SQLiteDatabase sql = db.getWritableDatabase();
        // The apostrophe goes in through DbEscapedString and must read back unchanged after the
        // upgrade from version 1 to 2.
        db.addWordWithTranslationsUseAnyExistingWords(sql, ENGLISH, SPANISH, new Db.DbEscapedString("it's"), new Db.DbEscapedString("gato"), 0);
        db.onUpgrade(sql, 1, 2);

        assertEquals(9, db.getAllLanguagesWithData(sql).getCount());
        assertEquals(2, db.getNumOfTranslations(ENGLISH, SPANISH, 0, 10000, new Db.DbEscapedString(""), true));
        assertArrayEquals(new String[]{"it's"}, ControllerDb.getAllWordsByLangId(db, ENGLISH));
    }
}
