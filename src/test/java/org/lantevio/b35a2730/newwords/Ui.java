/*
 * Test helpers that act on Robolectric activities the way a user does and read back what they
 * show. Every click runs the main looper until idle, so work posted by listeners finishes before
 * the next read. started turns the most recent started intent into a live activity, and
 * openTranslations, openAdd and addPairs chain it from home to the add screen. Dialog helpers take
 * the latest alert dialog, so they belong right after the action that opened it. Row helpers read
 * list data through the adapter, while score, count and id query the app's SQLite tables directly.
 */
package org.lantevio.b35a2730.newwords;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens the way a user does, starting from the launcher activity. */
final class Ui {
    /**
     * setup takes the activity through create, start and resume, so its views exist and respond.
     */
    static ActivityController<ActivityMain> home() {
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    static void idle() {
        // Runs the tasks queued on the main looper; without this, posted UI work would not happen
        // before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        // The listener runs inside performClick, and idle then runs whatever it posted.
        view.performClick();
        idle();
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static String text(Activity activity, int id) {
        // Buttons are TextViews too, so this also reads button labels such as the add button's
        // count.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only sets the text; unlike click, it does not idle the looper.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Builds the activity that {@code from} started last, with the intent it started it with. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Activity from) throws Exception {
        // The intent is consumed, so a second call after a single start finds none and fails the
        // assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The class comes from the intent's component, so the intent must name one. T is only
        // cast, and a wrong T fails where the caller uses the result.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Building with the same intent passes its extras to the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static ActivityTranslations openTranslations(Activity home) throws Exception {
        click(home, R.id.b_open_t);
        return started(home);
    }

    static ActivityAddTranslation openAdd(Activity home) throws Exception {
        ActivityTranslations translations = openTranslations(home);
        // The add screen is opened from the list screen, so it receives whatever that screen puts
        // in its intent.
        click(translations, R.id.b_add_translation);
        return started(translations);
    }

    /**
     * The index is the level, 0 to 4.
     */
    static final int[] LEVELS = {R.id.radio_level_0, R.id.radio_level_1, R.id.radio_level_2, R.id.radio_level_3, R.id.radio_level_4};

    static void add(ActivityAddTranslation add, String from, String to, int level) {
        type(add, R.id.et_word_from, from);
        type(add, R.id.et_word_to, to);
        // Both fields are filled before the level is chosen and commit is pressed; a level outside
        // 0 to 4 fails on the array.
        click(add, LEVELS[level]);
        click(add, R.id.b_commit_adding_transaction);
    }

    /** Adds English to Spanish pairs {from, to} through Home, Translations and Add translation. */
    static void addPairs(Activity home, int level, String... fromTo) throws Exception {
        ActivityAddTranslation add = openAdd(home);
        // Steps through {from, to} pairs; an odd count fails on the missing last element.
        for (int i = 0; i < fromTo.length; i += 2) {
            add(add, fromTo[i], fromTo[i + 1], level);
        }
    }

    static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    static void press(AlertDialog dialog, int which) {
        // which is one of DialogInterface's button constants, such as BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        click(dialog.getButton(which));
    }

    /** Answers the text dialog of UtilsUi.showTextDialog with OK. */
    static void answerTextDialog(String text) {
        AlertDialog dialog = alert();
        // The dialog's custom view must be the EditText itself, not a layout that contains one.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Long-presses the list's row and returns the context menu's dialog. */
    static AlertDialog contextMenu(ListView list, int position) {
        idle();
        // getChildAt takes an index among visible children, so the row must be on screen; the idle
        // before this lets the rows be laid out.
        list.getChildAt(position - list.getFirstVisiblePosition()).showContextMenu();
        idle();
        return alert();
    }

    static List<String> menuItems(AlertDialog menu) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            items.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return items;
    }

    static void pickMenuItem(AlertDialog menu, String title) {
        // Titles must match exactly, and the failure message lists the titles that were found.
        int index = menuItems(menu).indexOf(title);
        assertTrue(title + " in " + menuItems(menu), index >= 0);
        shadowOf(menu).clickOnItem(index);
        idle();
    }

    /** Texts of one view in each row of the list, bound by the list's own adapter. */
    static List<String> rows(ListView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a new row for each position, so rows off screen
            // are read too.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return rows;
    }

    static int position(ListView list, int id, String text) {
        // With duplicate texts, the first matching row is returned.
        int position = rows(list, id).indexOf(text);
        assertTrue(text + " in " + rows(list, id), position >= 0);
        return position;
    }

    /** Score of the translation from word to word, or -1 when there is none. */
    static int score(Activity activity, String from, String to) {
        // words is joined twice, once for the source word and once for the target word. Bound
        // parameters let words like "don't" go in without quoting.
        Cursor c = new Db(activity).getReadableDatabase().rawQuery(
                "select t.score from translations t join words w on t.wordId=w.wordId join words wTo on t.wordToId=wTo.wordId"
                        + " where w.word=? and wTo.word=?", new String[]{from, to});
        // Only the first matching row is read.
        int score = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return score;
    }

    static int count(Activity activity, String sql) {
        // The query must return a row whose first column is an integer, since the result of
        // moveToFirst is not checked.
        Cursor c = new Db(activity).getReadableDatabase().rawQuery(sql, new String[0]);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    static long id(Activity activity, String from, String to) {
        Cursor c = new Db(activity).getReadableDatabase().rawQuery(
                "select t.translationId from translations t join words w on t.wordId=w.wordId join words wTo on t.wordToId=wTo.wordId"
                        + " where w.word=? and wTo.word=?", new String[]{from, to});
        // Nothing checks for a row, so a missing pair fails when the id is read.
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }
}
