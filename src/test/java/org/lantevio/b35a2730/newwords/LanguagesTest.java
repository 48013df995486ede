/*
 * Robolectric tests of the languages screen opened from home: listing, adding and renaming
 * languages, deleting an added one along with its words, choosing the known language, and hiding
 * languages from the home spinner. Each test calls open first, which fills the shared fields. The
 * tests then read the home activity's mPrefs and spinner to see how those choices carry back to
 * home.
 */
package org.lantevio.b35a2730.newwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The tall screen qualifier lets every row of the list be laid out at once, which row relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class LanguagesTest {
    private ActivityController<ActivityMain> home;
    private ActivityMain main;
    private ActivityLanguages languages;
    private ListView list;

    private void open() throws Exception {
        home = Ui.home();
        main = home.get();
        Ui.click(main, R.id.b_edit_langs);
        languages = Ui.started(main);
        list = languages.findViewById(R.id.lv_languages);
    }

    /**
     * getChildAt indexes attached child views, so it matches the adapter position only while the
     * list shows every row from the top. The idle call lets pending layout finish first.
     */
    private View row(String name) {
        Ui.idle();
        return list.getChildAt(Ui.position(list, R.id.t_lang_name, name));
    }

    private void addLanguage(String name) {
        Ui.click(languages, R.id.b_add_language);
        Ui.answerTextDialog(name);
    }

    @Test
    public void listsAllLanguagesWithTheKnownOneFixed() throws Exception {
        open();
        // Nine preset languages, sorted by name.
        assertEquals(Arrays.asList("Chinese", "English", "French", "German", "Hebrew", "Italian", "Portuguese", "Russian", "Spanish"),
                Ui.rows(list, R.id.t_lang_name));
        View english = row("English");
        // The known language's row cannot be hidden and has its own background colour.
        assertFalse(english.findViewById(R.id.tb_vis_invis).isEnabled());
        assertEquals(0xFFF9F9FD, ((ColorDrawable) english.getBackground()).getColor());
        ToggleButton french = row("French").findViewById(R.id.tb_vis_invis);
        assertTrue(french.isEnabled() && french.isChecked());
    }

    @Test
    public void addsANewLanguageAndRefusesBadNames() throws Exception {
        open();
        addLanguage("Esperanto");
        assertTrue(Ui.rows(list, R.id.t_lang_name).contains("Esperanto"));

        addLanguage("  ");
        assertEquals("Please provide language name", Ui.toast());
        addLanguage("Klingon@");
        assertEquals("Sorry, the text cannot contain symbol @", Ui.toast());
        addLanguage("Esperanto");
        assertEquals("Language with name Esperanto already exists", Ui.toast());
        // Nine presets plus Esperanto; the blank, @-containing and duplicate names added nothing.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void renamesAddedLanguagesOnly() throws Exception {
        open();
        addLanguage("Esperanto");
        AlertDialog menu = Ui.contextMenu(list, Ui.position(list, R.id.t_lang_name, "Esperanto"));
        Ui.pickMenuItem(menu, "Rename language");
        // The rename prompt starts filled with the current name.
        assertEquals("Esperanto", ((android.widget.EditText) org.robolectric.Shadows.shadowOf(Ui.alert()).getView()).getText().toString());
        Ui.answerTextDialog("Esperanto Nova");
        assertTrue(Ui.rows(list, R.id.t_lang_name).contains("Esperanto Nova"));
        assertFalse(Ui.rows(list, R.id.t_lang_name).contains("Esperanto"));

        menu = Ui.contextMenu(list, Ui.position(list, R.id.t_lang_name, "German"));
        // Preset languages get disabled rename and delete items but can still be set as the known
        // one.
        assertEquals(Arrays.asList("Cannot rename preset language", "Cannot delete preset language", "Set as The Known"), Ui.menuItems(menu));
        assertFalse(((MenuItem) menu.getListView().getAdapter().getItem(0)).isEnabled());
        assertFalse(((MenuItem) menu.getListView().getAdapter().getItem(1)).isEnabled());
    }

    @Test
    public void deletesAddedLanguageWithItsWordsAndMovesTheTarget() throws Exception {
        open();
        addLanguage("Esperanto");
        home.pause().resume();
        Spinner spinner = main.findViewById(R.id.s_lang_to);
        // Esperanto sorts third among the visible targets, and as the newest language it gets id
        // 10.
        spinner.setSelection(2); // Chinese, English, Esperanto
        Ui.idle();
        assertEquals(10, main.mPrefs.getLong("LanguageTo", 0));
        Ui.addPairs(main, 0, "cat", "kato", "dog", "hundo");
        Ui.addPairs(main, 0, "house", "domo");
        // Three pairs give six rows, one per direction.
        assertEquals(6, Ui.count(main, "select count(*) from translations"));

        AlertDialog menu = Ui.contextMenu(list, Ui.position(list, R.id.t_lang_name, "Esperanto"));
        Ui.pickMenuItem(menu, "Delete language");
        AlertDialog confirm = Ui.alert();
        // The warning counts pairs, so it says 3 rather than the 6 stored rows.
        assertEquals("Do you want to delete this language?\nCurrently this language contains 3 translation(s).",
                org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        Ui.press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertFalse(Ui.rows(list, R.id.t_lang_name).contains("Esperanto"));
        assertEquals(0, Ui.count(main, "select count(*) from translations"));
        // Deletion leaves no translation rows and no word rows, English side included.
        assertEquals(0, Ui.count(main, "select count(*) from words"));
        // The target moves off the deleted language.
        assertEquals(8, main.mPrefs.getLong("LanguageTo", 0)); // Chinese, the first other visible one
    }

    @Test
    public void setsTheKnownLanguage() throws Exception {
        open();
        Ui.pickMenuItem(Ui.contextMenu(list, Ui.position(list, R.id.t_lang_name, "French")), "Set as The Known");
        assertEquals(5, main.mPrefs.getLong("LanguageFrom", 0));
        // Once French is the known language, its visibility toggle is disabled.
        assertFalse(row("French").findViewById(R.id.tb_vis_invis).isEnabled());

        home.pause().resume();
        assertEquals("French", Ui.text(main, R.id.t_lang_from));
    }

    @Test
    public void hidingALanguageRemovesItFromHomeAndMovesTheTarget() throws Exception {
        open();
        Ui.click(row("Spanish").findViewById(R.id.tb_vis_invis));
        // Hiding the current target moves it to Chinese, id 8.
        assertEquals(8, main.mPrefs.getLong("LanguageTo", 0));
        assertFalse(((ToggleButton) row("Spanish").findViewById(R.id.tb_vis_invis)).isChecked());
        Ui.click(row("German").findViewById(R.id.tb_vis_invis));
        // Hiding a language that is not the target leaves the stored target alone.
        assertEquals(8, main.mPrefs.getLong("LanguageTo", 0));
        AlertDialog menu = Ui.contextMenu(list, Ui.position(list, R.id.t_lang_name, "German"));
        // A hidden language cannot become the known one.
        assertEquals("Cannot set as The Known", Ui.menuItems(menu).get(2));

        home.pause().resume();
        Spinner spinner = main.findViewById(R.id.s_lang_to);
        // Nine minus the hidden Spanish and German leaves seven; showing Spanish again brings the
        // count to eight.
        assertEquals(7, spinner.getCount());
        assertEquals("Chinese", ((android.database.Cursor) spinner.getSelectedItem()).getString(1));

        Ui.click(row("Spanish").findViewById(R.id.tb_vis_invis));
        home.pause().resume();
        assertEquals(8, spinner.getCount());
    }
}
