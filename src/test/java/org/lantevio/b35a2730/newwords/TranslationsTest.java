/*
 * Drives the translations list screen through the app's own UI. Each test starts at the home
 * screen, adds English-to-Spanish pairs through the add screen, opens the list, and checks its
 * rows, score column, added date and the count on the add button. Sorting and filtering go through
 * the sort dialog's spinners, toggle and filter text. Editing and deleting go through a row's
 * context menu and the dialogs it opens. Pairs added on other screens are checked after the list
 * activity is paused and resumed, and storage is checked by querying the SQLite tables through Ui.
 */
package org.lantevio.b35a2730.newwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The tall screen gives the list room to lay out every row of these small lists as a child view,
 * which Ui.contextMenu needs for getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class TranslationsTest {
    private ActivityMain main;
    /**
     * Kept so tests can pause and resume the list screen, reloading it after data changes
     * elsewhere.
     */
    private ActivityController<ActivityTranslations> controller;
    private ActivityTranslations translations;
    private ListView list;

    /**
     * Any pairs are added first through a separate list and add screen, and Ui.addPairs already
     * consumes that click's intent. The next click on open therefore yields the intent for the
     * list under test.
     */
    private void open(int level, String... fromTo) throws Exception {
        main = Ui.home().get();
        if (fromTo.length > 0) {
            Ui.addPairs(main, level, fromTo);
        }
        Ui.click(main, R.id.b_open_t);
        controller = org.robolectric.Robolectric.buildActivity(ActivityTranslations.class, shadowOf(main).getNextStartedActivity()).setup();
        translations = controller.get();
        list = translations.findViewById(R.id.lv_translations);
    }

    private List<String> shown() {
        return Ui.rows(list, R.id.t_translation);
    }

    @Test
    public void listsThePairsTranslationsWithScoreAndDate() throws Exception {
        open(2, "cat", "gato");
        // Rows read "from - to". A level-2 pair starts at 3000, the LEVEL2 lower bound, and the
        // add button shows how many translations are listed.
        assertEquals(Arrays.asList("cat - gato"), shown());
        assertEquals(Arrays.asList("3000"), Ui.rows(list, R.id.t_score));
        assertTrue(Ui.rows(list, R.id.t_when_added).get(0).startsWith("Added:  "));
        assertEquals("(1) ADD TRANSLATION", Ui.text(translations, R.id.b_add_translation));
    }

    /**
     * Every control is set on each call, so no earlier choice carries over. The spinner arguments
     * are positions, not scores.
     */
    private void sortFilter(int orderBy, boolean ascending, int scoreFrom, int scoreTo, String filter) {
        Ui.click(translations, R.id.b_sort_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.s_order_by)).setSelection(orderBy);
        ((ToggleButton) dialog.findViewById(R.id.tb_asc_desc)).setChecked(ascending);
        ((Spinner) dialog.findViewById(R.id.s_score_from)).setSelection(scoreFrom);
        ((Spinner) dialog.findViewById(R.id.s_score_to)).setSelection(scoreTo);
        ((EditText) dialog.findViewById(R.id.edit_filter)).setText(filter);
        // The click idles the main looper, so the work OK triggers finishes before rows are read.
        Ui.click(dialog.findViewById(R.id.b_ok));
    }

    @Test
    public void sortsByEachKeyBothWays() throws Exception {
        main = Ui.home().get();
        ActivityAddTranslation add = Ui.openAdd(main);
        Ui.add(add, "bee", "abeja", 1);
        // The sleeps give each pair a different added second, so ordering by date has no ties.
        Thread.sleep(1100); // whenAdded is kept in seconds
        Ui.add(add, "ant", "hormiga", 3);
        Thread.sleep(1100); // whenAdded is kept in seconds
        Ui.add(add, "cat", "gato", 0);
        new Db(main).updateTranslationScore(Ui.id(main, "bee", "abeja"), 1, 0);
        // With no pairs given, open only shows the three pairs added above.
        open(0);

        // Entry k holds the expected source words for sort key k, the spinner position. Descending
        // orders are listed separately because for key 4 the descending order is not the ascending
        // one reversed.
        String[][] ascending = {{"ant", "bee", "cat"}, {"bee", "cat", "ant"}, {"cat", "bee", "ant"}, {"bee", "ant", "cat"}, {"ant", "cat", "bee"}};
        String[][] descending = {{"cat", "bee", "ant"}, {"ant", "cat", "bee"}, {"ant", "bee", "cat"}, {"cat", "ant", "bee"}, {"bee", "ant", "cat"}};
        for (int key = 0; key < 5; key++) {
            // Score positions 0 to 5 with an empty filter keep all three rows, so only the order
            // changes.
            sortFilter(key, true, 0, 5, "");
            assertEquals("key " + key, Arrays.asList(ascending[key]), wordsFrom());
            sortFilter(key, false, 0, 5, "");
            assertEquals("key " + key, Arrays.asList(descending[key]), wordsFrom());
        }
    }

    private List<String> wordsFrom() {
        List<String> words = shown();
        // Keeps the text before the first " - ". rows returns a new ArrayList, so it can be edited
        // in place.
        words.replaceAll(row -> row.substring(0, row.indexOf(" - ")));
        return words;
    }

    @Test
    public void keepsTheScoreRangeAndFiltersWithWildcards() throws Exception {
        open(1, "cat", "gato", "coat", "abrigo");
        // The third pair goes in through another list and add screen, so pausing and resuming
        // reloads this one.
        Ui.addPairs(main, 3, "cut", "corte");
        controller.pause().resume();

        // Range 1 to 1 keeps only the level-1 pairs, and the add button then counts the filtered
        // rows, not all three.
        sortFilter(0, true, 1, 1, "");
        assertEquals(Arrays.asList("cat - gato", "coat - abrigo"), shown());
        assertEquals("(2) ADD TRANSLATION", Ui.text(translations, R.id.b_add_translation));
        // ? stands for exactly one letter, so "coat" is left out.
        sortFilter(0, true, 0, 5, "c?t");
        assertEquals(Arrays.asList("cat - gato", "cut - corte"), shown());
        // * matches any run of letters, including none, and matching ignores case.
        sortFilter(0, true, 0, 5, "C*T");
        assertEquals(Arrays.asList("cat - gato", "coat - abrigo", "cut - corte"), shown());
        // "cut" has no r, so the match comes from "corte", which means the filter checks the
        // target word too. "abrigo" also has an r, but level 1 lies outside 3 to 5.
        sortFilter(0, true, 3, 5, "*r*");
        assertEquals(Arrays.asList("cut - corte"), shown());
    }

    @Test
    public void swapShowsTheOppositeDirection() throws Exception {
        open(0, "cat", "gato");
        Ui.click(translations, R.id.b_switch_langs);
        assertEquals("Spanish", Ui.text(translations, R.id.t_lang_from));
        assertEquals(Arrays.asList("gato - cat"), shown());
    }

    private void edit(String row, String item, String newWord) {
        // Finds the row by its visible text, long-presses it, picks the menu item by exact title,
        // and answers the text dialog with OK.
        AlertDialog menu = Ui.contextMenu(list, Ui.position(list, R.id.t_translation, row));
        Ui.pickMenuItem(menu, item);
        Ui.answerTextDialog(newWord);
    }

    @Test
    public void editsOneTranslationOrAllAndMerges() throws Exception {
        // "cat" has two translations, so its menu offers one translation or all of them; words
        // with a single translation offer plain "Edit Word From". Rows are expected in source-word
        // order.
        open(0, "cat", "gato", "cat", "minino", "dog", "perro", "don't", "no");

        // Only the "gato" pair moves to the new word "kitty"; "cat" keeps "minino".
        edit("cat - gato", "Edit Word From - one translation", "kitty");
        assertEquals(Arrays.asList("cat - minino", "dog - perro", "don't - no", "kitty - gato"), shown());
        // The moved pair keeps its level-0 score of 0; the lookup runs from "gato" to "kitty".
        assertEquals(0, Ui.score(translations, "gato", "kitty"));

        edit("dog - perro", "Edit Word To", "perrito");
        assertEquals(Arrays.asList("cat - minino", "dog - perrito", "don't - no", "kitty - gato"), shown());

        // Renaming "kitty" to the existing word "cat" merges the two, and "kitty" leaves the words
        // table.
        edit("kitty - gato", "Edit Word From", "cat");
        assertEquals(Arrays.asList("cat - gato", "cat - minino", "dog - perrito", "don't - no"), shown());
        assertEquals(0, Ui.count(translations, "select count(*) from words where word='kitty'"));

        // Both of cat's translations move to the existing "don't", and only one "don%" word
        // remains. Using like avoids quoting the apostrophe inside SQL.
        edit("cat - minino", "Edit Word From - all 2 translations", "don't");
        assertEquals(Arrays.asList("dog - perrito", "don't - gato", "don't - minino", "don't - no"), shown());
        assertEquals(1, Ui.count(translations, "select count(*) from words where word like 'don%'"));

        // A single-translation rename into "don't" also merges rather than adding a second
        // "don't".
        edit("dog - perrito", "Edit Word From", "don't");
        assertEquals(Arrays.asList("don't - gato", "don't - minino", "don't - perrito", "don't - no"), shown());
        assertEquals(1, Ui.count(translations, "select count(*) from words where word like 'don%'"));

        // Renaming all four moves every pair, and the old words "cat", "dog" and "kitty" are gone.
        edit("don't - gato", "Edit Word From - all 4 translations", "feline");
        assertEquals(Arrays.asList("feline - gato", "feline - minino", "feline - perrito", "feline - no"), shown());
        assertEquals(0, Ui.count(translations, "select count(*) from words where word in ('cat', 'dog', 'kitty')"));
    }

    @Test
    public void deletesATranslationAfterYes() throws Exception {
        open(0, "cat", "gato", "cat", "minino");

        Ui.pickMenuItem(Ui.contextMenu(list, 0), "Delete translation");
        // Answering No keeps both rows.
        Ui.press(Ui.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, shown().size());

        Ui.pickMenuItem(Ui.contextMenu(list, 0), "Delete translation");
        // Answering Yes removes "cat - gato". The translations table still holds two rows, and
        // "gato", now in no pair, is removed from words.
        Ui.press(Ui.alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("cat - minino"), shown());
        assertEquals(2, Ui.count(translations, "select count(*) from translations"));
        assertEquals(0, Ui.count(translations, "select count(*) from words where word='gato'"));
    }

    @Test
    public void addOpensTheAddScreenForTheShownPair() throws Exception {
        open(0);
        // After the swap, the add screen opens in the swapped direction, Spanish to English.
        Ui.click(translations, R.id.b_switch_langs);
        Ui.click(translations, R.id.b_add_translation);
        ActivityAddTranslation add = Ui.started(translations);
        assertEquals("Spanish", Ui.text(add, R.id.t_lang_from));
        assertEquals("English", Ui.text(add, R.id.t_lang_to));
        Ui.add(add, "gato", "cat", 0);

        // Pausing and resuming reloads the list with the new pair and the updated count.
        controller.pause().resume();
        assertEquals(Arrays.asList("gato - cat"), shown());
        assertEquals("(1) ADD TRANSLATION", Ui.text(translations, R.id.b_add_translation));
    }
}
