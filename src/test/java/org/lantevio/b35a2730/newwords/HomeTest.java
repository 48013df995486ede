/*
 * Robolectric tests of the home screen: the language labels and target spinner, the progress and
 * per-level recap counts, the guard before the translations list, and the dialogs that start tests
 * and cards. Several tests add pairs and then pause and resume the activity so the screen reloads
 * counts written while it was showing. Language choices are read back from the activity's mPrefs
 * under the LanguageFrom and LanguageTo keys.
 */
package org.lantevio.b35a2730.newwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void firstRunShowsEnglishAndSpanish() {
        ActivityMain main = Ui.home().get();

        assertEquals("English", Ui.text(main, R.id.t_lang_from));
        Spinner spinner = main.findViewById(R.id.s_lang_to);
        // On a first run the spinner holds nine languages with Spanish selected as the target, and
        // English is shown as the known side.
        assertEquals(9, spinner.getCount());
        assertEquals("Spanish", ((Cursor) spinner.getSelectedItem()).getString(1));
        assertEquals("PROGRESS (-/-)", Ui.text(main, R.id.t_progress));
        // With no pairs stored, progress shows dashes and both practice buttons are disabled.
        assertFalse(main.findViewById(R.id.b_cards).isEnabled());
        assertFalse(main.findViewById(R.id.b_tests).isEnabled());
    }

    @Test
    public void choosingTargetStoresItAndRecounts() throws Exception {
        ActivityMain main = Ui.home().get();
        Ui.addPairs(main, 0, "cat", "gato");
        Spinner spinner = main.findViewById(R.id.s_lang_to);

        spinner.setSelection(2); // English, French, ... by name; French is the third
        Ui.idle();

        // The preference stores the language id 5, not the spinner position 2.
        assertEquals(5, main.mPrefs.getLong("LanguageTo", 0));
        // The stored pair is English-Spanish, so after switching to French the counts fall back to
        // dashes and tests are disabled again.
        assertEquals("PROGRESS (-/-)", Ui.text(main, R.id.t_progress));
        assertFalse(main.findViewById(R.id.b_tests).isEnabled());
    }

    @Test
    public void recapsCountEachLevelPerDirectionInItsColour() throws Exception {
        ActivityController<ActivityMain> controller = Ui.home();
        ActivityMain main = controller.get();
        Ui.addPairs(main, 0, "cat", "gato", "dog", "perro");
        Ui.addPairs(main, 3, "sun", "sol");
        // Moves perro-dog from level 0 up to level 1 and sol-sun from level 3 up to the top recap,
        // as the assertions below show.
        new Db(main).updateTranslationScore(Ui.id(main, "perro", "dog"), 1000, 0);
        new Db(main).updateTranslationScore(Ui.id(main, "sol", "sun"), 3000, 0);
        controller.pause().resume();

        assertEquals("PROGRESS (3/3)", Ui.text(main, R.id.t_progress));
        // Each recap reads forward count / reverse count, with a dash for zero. Level 0 holds
        // cat-gato and dog-perro forward but only gato-cat in reverse.
        assertEquals("2 / 1", Ui.text(main, R.id.t_recap_0));
        assertEquals("- / 1", Ui.text(main, R.id.t_recap_1));
        assertEquals("1 / -", Ui.text(main, R.id.t_recap_3));
        assertEquals("- / -", Ui.text(main, R.id.t_recap_4));
        assertEquals("- / 1", Ui.text(main, R.id.t_recap_max));
        // Level 0 holds 3 rows in all, so its weight comes from toProgressWeight(3).
        assertEquals(UtilsUi.toProgressWeight(3), ((LinearLayout.LayoutParams) main.findViewById(R.id.t_recap_0).getLayoutParams()).weight, 0);
        int[] recaps = {R.id.t_recap_0, R.id.t_recap_1, R.id.t_recap_2, R.id.t_recap_3, R.id.t_recap_4, R.id.t_recap_max};
        for (int level = 0; level < recaps.length; level++) {
            // Recap backgrounds use the level colours. They are checked again after the tests
            // dialog paints its swatches, so colouring the swatches must leave the recaps as they
            // were.
            assertEquals(Knowledge.colorFromLevel(Knowledge.Level.values()[level]), colour(main.findViewById(recaps[level])));
        }

        Ui.click(main, R.id.b_tests);
        Dialog tests = ShadowDialog.getLatestDialog();
        int[] swatches = {R.id.tv_pick_color_1, R.id.tv_pick_color_2, R.id.tv_combine_color_1, R.id.tv_combine_color_2,
                R.id.tv_write_color_1, R.id.tv_write_color_2, R.id.tv_write_color_3, R.id.tv_write_color_4, R.id.tv_write_known_color_1};
        // Level index for each swatch, in the same order as swatches.
        int[] levels = {0, 1, 1, 2, 2, 3, 4, 5, 5};
        for (int i = 0; i < swatches.length; i++) {
            assertEquals(Knowledge.colorFromLevel(Knowledge.Level.values()[levels[i]]), colour(tests.findViewById(swatches[i])));
        }
        for (int level = 0; level < recaps.length; level++) {
            assertEquals(Knowledge.colorFromLevel(Knowledge.Level.values()[level]), colour(main.findViewById(recaps[level])));
        }
    }

    /**
     * Reads the solid fill of a GradientDrawable background; any other background type fails the
     * cast.
     */
    private static int colour(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void translationsNeedTwoDifferentLanguages() throws Exception {
        ActivityController<ActivityMain> controller = Ui.home();
        ActivityMain main = controller.get();

        // commit() writes synchronously, so the click below sees the new target at once.
        main.mPrefs.edit().putLong("LanguageTo", 0).commit();
        Ui.click(main, R.id.b_open_t);
        assertEquals("Please select/add current languages first", Ui.toast());
        main.mPrefs.edit().putLong("LanguageTo", 1).commit();
        Ui.click(main, R.id.b_open_t);
        // Target id 1 is refused as equal to the known language.
        assertEquals("The languages should be different", Ui.toast());
        // Neither refused click started an activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        main.mPrefs.edit().putLong("LanguageTo", 2).commit();
        ActivityTranslations translations = Ui.openTranslations(main);
        assertEquals("Spanish", Ui.text(translations, R.id.t_lang_to));
    }

    @Test
    public void editLanguagesOpensLanguages() throws Exception {
        ActivityMain main = Ui.home().get();
        Ui.click(main, R.id.b_edit_langs);
        assertTrue(Ui.started(main) instanceof ActivityLanguages);
    }

    /**
     * One stored pair is enough for the tests and cards dialogs to open after the resume.
     */
    private static ActivityMain homeWithOnePair() throws Exception {
        ActivityController<ActivityMain> controller = Ui.home();
        Ui.addPairs(controller.get(), 0, "cat", "gato");
        controller.pause().resume();
        return controller.get();
    }

    @Test
    public void testsDialogStartsEachTest() throws Exception {
        ActivityMain main = homeWithOnePair();
        int[] buttons = {R.id.b_pick, R.id.b_combine, R.id.b_write, R.id.b_write_only_known};
        Class<?>[] tests = {ActivityTestTranslationsPick.class, ActivityTestTranslationsCombine.class,
                ActivityTestTranslationsWrite.class, ActivityTestTranslationsWrite.class};
        for (int i = 0; i < buttons.length; i++) {
            Ui.click(main, R.id.b_tests);
            Dialog dialog = ShadowDialog.getLatestDialog();
            Ui.click(dialog.findViewById(buttons[i]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(tests[i].getName(), intent.getComponent().getClassName());
            assertFalse(dialog.isShowing());
            if (i >= 2) {
                // The default passed is the opposite of the expected value, so a missing extra
                // fails the check: plain write expects false and known-only write expects true.
                assertEquals(i == 3, intent.getBooleanExtra("mKnownWordsOnly", i != 3));
            }
        }
    }

    @Test
    public void cardsDialogNamesBothDirections() throws Exception {
        ActivityMain main = homeWithOnePair();

        Ui.click(main, R.id.b_cards);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button same = dialog.findViewById(R.id.b_same_direction);
        Button opposite = dialog.findViewById(R.id.b_opposite_direction);
        assertEquals("English -> Spanish", same.getText().toString());
        assertEquals("Spanish -> English", opposite.getText().toString());
        Ui.click(same);
        // Here too the defaults are the opposite of the expected direction flags.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("mSameDirection", false));
        Ui.click(main, R.id.b_cards);
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.b_opposite_direction));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTestWordsCards.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("mSameDirection", true));
    }

    @Test
    public void saveCopiesTheDatabaseWhileTheRowStaysHidden() throws Exception {
        ActivityMain main = Ui.home().get();
        Ui.addPairs(main, 0, "cat", "gato");

        // The save and load row is hidden and load is disabled, yet the save button still copies
        // the database.
        assertEquals(View.GONE, main.findViewById(R.id.ll_save_load_db).getVisibility());
        assertFalse(main.findViewById(R.id.b_load_db).isEnabled());
        Ui.click(main, R.id.b_save_db);

        File copy = new File(Environment.getExternalStorageDirectory(), "wordsapp/database.db");
        assertEquals("Saved to " + copy.getAbsolutePath(), Ui.toast());
        // The copy is compared with the live Translations database by file length only.
        assertEquals(main.getDatabasePath("Translations").length(), copy.length());
    }
}
