/*
 * Robolectric tests of the add-translation screen, each starting from a freshly opened screen
 * reached from home. They check that a committed pair is stored in both directions with a score
 * taken from the chosen knowledge level, and that bad input is refused with a toast and stores
 * nothing. They also check that comma-separated entries lead to a split dialog or a confirmation
 * alert, and that the lock toggle keeps the source word for exactly one more commit.
 */
package org.lantevio.b35a2730.newwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddTranslationTest {
    private ActivityAddTranslation add;

    @Before
    public void open() throws Exception {
        add = Ui.openAdd(Ui.home().get());
    }

    /**
     * Counts stored translation rows; each committed pair adds two, one per direction.
     */
    private int translations() {
        return Ui.count(add, "select count(*) from translations");
    }

    @Test
    public void addsBothDirectionsWithTheLevelScore() {
        assertEquals("English", Ui.text(add, R.id.t_lang_from));
        assertEquals("Spanish", Ui.text(add, R.id.t_lang_to));
        Ui.add(add, "cat", "gato", 0);

        assertEquals("Added if not existed: cat - gato, score: 0", Ui.text(add, R.id.t_result));
        assertEquals(0, Ui.score(add, "cat", "gato"));
        assertEquals(0, Ui.score(add, "gato", "cat"));
        assertEquals("", Ui.text(add, R.id.et_word_from));
        assertEquals("", Ui.text(add, R.id.et_word_to));
        // After a commit both word fields and the level label reset, so each add must choose a
        // level again.
        assertEquals("please select", Ui.text(add, R.id.t_knowledge_level));

        Ui.add(add, "dog", "perro", 3);
        // Level 3 stores 7000 in each direction, where level 0 stores 0.
        assertEquals(7000, Ui.score(add, "dog", "perro"));
        assertEquals(7000, Ui.score(add, "perro", "dog"));
    }

    @Test
    public void refusesIncompleteOrBadInput() {
        Ui.type(add, R.id.et_word_from, "cat");
        Ui.type(add, R.id.et_word_to, "gato");
        Ui.click(add, R.id.b_commit_adding_transaction);
        assertEquals("No knowledge level selected", Ui.toast());
        Ui.add(add, " ", "gato", 0);
        assertEquals("No word from", Ui.toast());
        Ui.add(add, "cat", "", 0);
        assertEquals("No word to", Ui.toast());
        Ui.add(add, "c@t", "gato", 0);
        assertEquals("Sorry, Word From cannot contain symbol @", Ui.toast());
        Ui.add(add, "cat", "g@to", 0);
        assertEquals("Sorry, Word To cannot contain symbol @", Ui.toast());
        // None of the five refused attempts wrote a row.
        assertEquals(0, translations());
    }

    /**
     * Commits one word against two comma-separated ones at level 1, then checks that the dialog
     * lists one row per split part, with cat paired with each.
     */
    private Dialog splitDialog() {
        Ui.add(add, "cat", "gato, minino", 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_translations);
        assertEquals(Arrays.asList("gato", "minino"), Ui.rows(list, R.id.t_word_to));
        assertEquals(Arrays.asList("cat", "cat"), Ui.rows(list, R.id.t_word_from));
        return dialog;
    }

    @Test
    public void oneSideWithSeparatorsOffersToSplit() {
        Ui.click(splitDialog().findViewById(R.id.b_split));
        assertEquals(1000, Ui.score(add, "cat", "gato"));
        assertEquals(1000, Ui.score(add, "minino", "cat"));
        assertEquals("Added 2 translations if not existed, score: 1000", Ui.text(add, R.id.t_result));

        // Force add keeps the whole text as a single translation.
        Ui.click(splitDialog().findViewById(R.id.b_force_add));
        assertEquals(1000, Ui.score(add, "cat", "gato, minino"));

        Dialog dialog = splitDialog();
        Ui.click(dialog.findViewById(R.id.b_do_not_add));
        assertFalse(dialog.isShowing());
        // Six rows: four from the split pairs in both directions, two from the forced pair, and
        // none from the declined one.
        assertEquals(6, translations());
    }

    @Test
    public void bothSidesWithSeparatorsAskFirst() {
        Ui.add(add, "cat, kitty", "gato, minino", 0);
        // With separators on both sides an alert comes first; the negative button stores nothing
        // and the positive one stores the text unsplit.
        Ui.press(Ui.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, translations());

        Ui.add(add, "cat, kitty", "gato, minino", 0);
        Ui.press(Ui.alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Ui.score(add, "cat, kitty", "gato, minino"));
    }

    @Test
    public void lockedWordStaysForOneMoreCommit() {
        ToggleButton lock = add.findViewById(R.id.tb_leave_word_from);
        Ui.click(lock);
        Ui.add(add, "cat", "gato", 0);
        assertEquals("cat", Ui.text(add, R.id.et_word_from));
        assertEquals("", Ui.text(add, R.id.et_word_to));
        // The lock switches itself off after one commit, so the next commit clears the source
        // field.
        assertFalse(lock.isChecked());

        Ui.type(add, R.id.et_word_to, "minino");
        Ui.click(add, Ui.LEVELS[0]);
        Ui.click(add, R.id.b_commit_adding_transaction);
        assertEquals(0, Ui.score(add, "cat", "minino"));
        assertEquals("", Ui.text(add, R.id.et_word_from));
        // Only the end of the result text is checked.
        assertTrue(Ui.text(add, R.id.t_result).endsWith("cat - minino, score: 0"));
    }
}
