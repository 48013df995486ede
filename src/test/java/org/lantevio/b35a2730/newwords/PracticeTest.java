/*
 * Robolectric tests of the four practice modes started from home: pick from options, combine
 * letter tiles, write the answer, and flip cards. Each test seeds pairs through pairs, which also
 * fills the answers map so the right reply is known for whatever word the activity shows. Answers
 * are given right, wrong, with hints or as no idea, and the stored scores in both directions are
 * compared with fixed expected values. Each run checks that the activity finishes after its last
 * question, or at once when nothing qualifies.
 */
package org.lantevio.b35a2730.newwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    private ActivityMain main;
    /**
     * Maps every seeded word to its partner in both directions; a word seeded twice keeps only its
     * last partner.
     */
    private final Map<String, String> answers = new HashMap<>();

    /** Adds English to Spanish pairs at the level; the Spanish to English side is raised by raise. */
    private void pairs(int level, int raise, String... fromTo) throws Exception {
        // Each call builds a fresh home activity and stores it in main, so start and playCards act
        // on the latest one.
        ActivityController<ActivityMain> home = Ui.home();
        main = home.get();
        Ui.addPairs(main, level, fromTo);
        for (int i = 0; i < fromTo.length; i += 2) {
            answers.put(fromTo[i], fromTo[i + 1]);
            answers.put(fromTo[i + 1], fromTo[i]);
            // A raise of zero leaves the reverse side at the level score.
            if (raise != 0) {
                new Db(main).updateTranslationScore(Ui.id(main, fromTo[i + 1], fromTo[i]), raise, 0);
            }
        }
        // The pause and resume come after the writes, so home shows them before a practice button
        // is clicked.
        home.pause().resume();
    }

    /**
     * The cast to T is unchecked; naming the wrong activity type fails with ClassCastException at
     * the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(int button) throws Exception {
        Ui.click(main, R.id.b_tests);
        Ui.click(ShadowDialog.getLatestDialog().findViewById(button));
        return Ui.started(main);
    }

    /**
     * Up to six option buttons exist; only the visible ones count as offered.
     */
    private static final int[] OPTIONS = {R.id.b_answer_option_1, R.id.b_answer_option_2, R.id.b_answer_option_3,
            R.id.b_answer_option_4, R.id.b_answer_option_5, R.id.b_answer_option_6};

    @Test
    public void pickScoresRightWrongAndNoIdea() throws Exception {
        pairs(1, 0, "cat", "gato", "dog", "perro", "sun", "sol");
        ActivityTestTranslationsPick pick = start(R.id.b_pick);
        // Three level-1 pairs give three questions.
        assertEquals(3, ((ProgressBar) pick.findViewById(R.id.progress)).getMax());

        for (int question = 0; question < 3; question++) {
            String word = Ui.text(pick, R.id.t_word_from);
            String right = answers.get(word);
            List<Button> options = new ArrayList<>();
            for (int id : OPTIONS) {
                if (pick.findViewById(id).getVisibility() == View.VISIBLE) {
                    options.add(pick.findViewById(id));
                }
            }
            // Each question offers three options, one of them right.
            assertEquals(3, options.size());
            Button rightOption = null;
            Button wrongOption = null;
            for (Button option : options) {
                if (option.getText().toString().equals(right)) {
                    rightOption = option;
                } else {
                    wrongOption = option;
                }
            }
            assertNotNull(rightOption);
            // Next stays disabled until an answer is given.
            assertFalse(pick.findViewById(R.id.b_next).isEnabled());
            if (question == 0) {
                Ui.click(rightOption);
                // A right pick raises the asked direction from 1000 to 1125 and the reverse to
                // 1062.
                assertEquals(1125, Ui.score(pick, word, right));
                assertEquals(1062, Ui.score(pick, right, word));
            } else {
                Ui.click(question == 1 ? wrongOption : pick.findViewById(R.id.b_dont_know));
                // A wrong pick and No Idea cost the same: 1000 falls to 750 for the asked
                // direction and 875 for the reverse.
                assertEquals(750, Ui.score(pick, word, right));
                assertEquals(875, Ui.score(pick, right, word));
            }
            assertEquals(Integer.toString(Ui.score(pick, word, right)), Ui.text(pick, R.id.t_current_score));
            assertFalse(rightOption.isEnabled());
            // The last question relabels Next as FINISH, and clicking it closes the activity.
            assertEquals(question == 2 ? "FINISH" : "NEXT", Ui.text(pick, R.id.b_next));
            Ui.click(pick, R.id.b_next);
        }
        assertTrue(pick.isFinishing());
    }

    @Test
    public void pickWithNothingInRangeCloses() throws Exception {
        // Level-3 pairs fall outside what pick asks, so it toasts and finishes at once.
        pairs(3, 0, "cat", "gato");
        Activity pick = start(R.id.b_pick);
        assertEquals("Nothing to test", Ui.toast());
        assertTrue(pick.isFinishing());
    }

    /**
     * Finds a visible tile by its upper-case label. Used tiles are hidden, so a repeated letter
     * picks the next unused copy.
     */
    private static Button tile(GridLayout tiles, char letter) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            Button tile = (Button) tiles.getChildAt(i);
            if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals(Character.toString(letter).toUpperCase())) {
                return tile;
            }
        }
        // If no visible tile has the letter, the test fails.
        throw new AssertionError("no tile " + letter);
    }

    private static void tap(GridLayout tiles, String letters) {
        for (char letter : letters.toCharArray()) {
            Ui.click(tile(tiles, letter));
        }
    }

    private static int visible(GridLayout tiles) {
        int visible = 0;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            visible += tiles.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void combineBuildsAnswersFromTiles() throws Exception {
        // Level 2 with 500 added to the reverse side. Hello has two translations, hola and ola, so
        // it is asked twice and four questions follow.
        pairs(2, 500, "dog", "perro", "hello", "hola", "hello", "ola", "sun", "sol");
        ActivityTestTranslationsCombine combine = start(R.id.b_combine);
        GridLayout tiles = combine.findViewById(R.id.layout_answer_letters);

        for (int question = 0; question < 4; question++) {
            String word = Ui.text(combine, R.id.t_word_from);
            assertEquals("Translation to Spanish is:", Ui.text(combine, R.id.t_answer_comment));
            // The expected word comes from the activity, since the prompt hello alone cannot tell
            // hola from ola.
            String expected = combine.getCurWordTo();
            // Tiles may include extra letters beyond those of the answer.
            assertTrue(tiles.getChildCount() >= expected.length());
            if (expected.equals("perro")) {
                Ui.click(combine, R.id.b_hint);
                // With the hint the stake reads 3250, which then becomes the asked-side score
                // after a correct answer; the reverse becomes 3750.
                assertEquals("(5) p****", Ui.text(combine, R.id.t_hint));
                assertEquals("3250", Ui.text(combine, R.id.t_score_stake));
                tap(tiles, "per");
                assertEquals("per", Ui.text(combine, R.id.t_answer));
                int shown = visible(tiles);
                Ui.click(combine, R.id.b_backspace);
                assertEquals("pe", Ui.text(combine, R.id.t_answer));
                // Backspace removes the last letter and shows its tile again.
                assertEquals(shown + 1, visible(tiles));
                tap(tiles, "rr");
                Ui.click(combine, R.id.b_apply);
                // perr is a near miss and leaves the question open; adding o completes perro.
                assertEquals("Please check the spelling", Ui.text(combine, R.id.t_answer_comment));
                tap(tiles, "o");
                Ui.click(combine, R.id.b_apply);
                assertEquals("Correct!", Ui.text(combine, R.id.t_answer_comment));
                assertEquals(3250, Ui.score(combine, word, expected));
                assertEquals(3750, Ui.score(combine, expected, word));
            } else if (expected.equals("hola")) {
                assertEquals("The longest of 2 translations", Ui.text(combine, R.id.t_mt_hint));
                tap(tiles, "ola");
                Ui.click(combine, R.id.b_apply);
                // ola is right for hello but not the expected one here, so the question stays
                // open.
                assertEquals("Expected a different translation. Please try again", Ui.text(combine, R.id.t_answer_comment));
                Ui.click(combine, R.id.b_clear_answer);
                assertEquals("", Ui.text(combine, R.id.t_answer).trim());
                // Clearing brings every tile back.
                assertEquals(tiles.getChildCount(), visible(tiles));
                tap(tiles, "hola");
                Ui.click(combine, R.id.b_apply);
                assertEquals("Correct!", Ui.text(combine, R.id.t_answer_comment));
            } else {
                if (expected.equals("ola")) {
                    tap(tiles, "al");
                    Ui.click(combine, R.id.b_apply);
                    // A wrong spelling far from ola and No Idea both close the question with the
                    // answer shown.
                    assertEquals("Nope, translation is ola", Ui.text(combine, R.id.t_answer_comment));
                } else {
                    Ui.click(combine, R.id.b_dont_know);
                    assertEquals("Translation is sol", Ui.text(combine, R.id.t_answer_comment));
                }
                // Both cost the same: 2700 for the asked direction and 3350 for the reverse.
                assertEquals(2700, Ui.score(combine, word, expected));
                assertEquals(3350, Ui.score(combine, expected, word));
            }
            // A closed question hides all tiles.
            assertEquals(0, visible(tiles));
            assertEquals(question == 3 ? "FINISH" : "NEXT", Ui.text(combine, R.id.b_next));
            Ui.click(combine, R.id.b_next);
        }
        assertTrue(combine.isFinishing());
    }

    @Test
    public void writeScoresTypedAnswers() throws Exception {
        // Same seeding as the combine test, but with three single-translation pairs.
        pairs(2, 500, "dog", "perro", "house", "casa", "sun", "sol");
        ActivityTestTranslationsWrite write = start(R.id.b_write);
        EditText answer = write.findViewById(R.id.edit_answer);

        for (int question = 0; question < 3; question++) {
            String word = Ui.text(write, R.id.t_word_from);
            String expected = answers.get(word);
            if (expected.equals("perro")) {
                Ui.click(write, R.id.b_hint);
                assertEquals("(5) p****", Ui.text(write, R.id.t_hint));
                // Typed answers earn more than tiles: the hinted stake is 3745, and a correct
                // answer stores 3745 and 4202.
                assertEquals("3745", Ui.text(write, R.id.t_score_stake));
                answer.setText("perro");
                Ui.click(write, R.id.b_apply);
                assertEquals("Correct!", Ui.text(write, R.id.t_answer_comment));
                assertEquals(3745, Ui.score(write, word, expected));
                assertEquals(4202, Ui.score(write, expected, word));
            } else {
                if (expected.equals("casa")) {
                    Ui.click(write, R.id.b_apply);
                    // Applying an empty answer only shows a toast and keeps the question open.
                    assertEquals("Please put your answer or press \"No Idea\"", Ui.toast());
                    answer.setText("cass");
                    // The keyboard's Done action applies the answer like the button does.
                    answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    // cass is close enough to casa to get a retry; xyzw is not, and it closes the
                    // question.
                    assertEquals("Please check the spelling", Ui.text(write, R.id.t_answer_comment));
                    answer.setText("xyzw");
                    answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
                    assertEquals("Nope, translation is casa", Ui.text(write, R.id.t_answer_comment));
                } else {
                    Ui.click(write, R.id.b_dont_know);
                    assertEquals("Translation is sol", Ui.text(write, R.id.t_answer_comment));
                }
                // A wrong answer and a No Idea answer store the same 2900 and 3375.
                assertEquals(2900, Ui.score(write, word, expected));
                assertEquals(3375, Ui.score(write, expected, word));
            }
            // The answer field locks once the question is closed.
            assertFalse(answer.isEnabled());
            next(write);
        }
        assertTrue(write.isFinishing());
    }

    /** Next, with the window's focus handed to Robolectric, whose getCurrentFocus answers only what it is told. */
    private static void next(ActivityTestTranslationsWrite write) {
        View focus = write.getWindow().getCurrentFocus();
        // After answering, focus sits on edit_focus_replacer.
        assertEquals(R.id.edit_focus_replacer, focus.getId());
        shadowOf(write).setCurrentFocus(focus);
        Ui.click(write, R.id.b_next);
    }

    @Test
    public void writeAcceptsSpanishAnswersWithoutAccents() throws Exception {
        pairs(2, 500, "song", "canción");
        ActivityTestTranslationsWrite write = start(R.id.b_write);
        ((EditText) write.findViewById(R.id.edit_answer)).setText("cancion");
        Ui.click(write, R.id.b_apply);
        // cancion is accepted for canción.
        assertEquals("Correct!", Ui.text(write, R.id.t_answer_comment));
    }

    @Test
    public void writeKnownOnlyAsksLearnedPairs() throws Exception {
        pairs(4, 0, "cat", "gato", "dog", "perro");
        // Only cat-gato is raised, so the known-only test asks just that one pair.
        new Db(main).updateTranslationScore(Ui.id(main, "cat", "gato"), 1000, 0);
        ActivityTestTranslationsWrite write = start(R.id.b_write_only_known);

        assertEquals(1, ((ProgressBar) write.findViewById(R.id.progress)).getMax());
        assertEquals("cat", Ui.text(write, R.id.t_word_from));
        ((EditText) write.findViewById(R.id.edit_answer)).setText("gato");
        Ui.click(write, R.id.b_apply);
        assertEquals("Correct!", Ui.text(write, R.id.t_answer_comment));
        // With a single question, the first Next already reads FINISH.
        assertEquals("FINISH", Ui.text(write, R.id.b_next));
        next(write);
        assertTrue(write.isFinishing());
    }

    /**
     * Opens cards in the chosen direction and reads words until the activity finishes, returning
     * them in the order seen.
     */
    private List<String> playCards(boolean sameDirection) throws Exception {
        Ui.click(main, R.id.b_cards);
        Ui.click(ShadowDialog.getLatestDialog().findViewById(sameDirection ? R.id.b_same_direction : R.id.b_opposite_direction));
        ActivityTestWordsCards cards = Ui.started(main);
        List<String> seen = new ArrayList<>();
        while (!cards.isFinishing()) {
            String word = Ui.text(cards, R.id.t_word_from);
            seen.add(word);
            String hidden = Ui.text(cards, R.id.t_translations);
            Ui.click(cards, R.id.layout_card);
            String shown = Ui.text(cards, R.id.t_translations);
            if (word.equals("cat")) {
                // cat has two translations, masked as two lines of ??? and revealed numbered in
                // either order.
                assertEquals("???\n???", hidden);
                assertTrue(shown, Arrays.asList("1)  gato\n2)  minino", "1)  minino\n2)  gato").contains(shown));
            } else {
                assertEquals("???", hidden);
                assertEquals(answers.get(word), shown);
            }
            // Opening translations stays disabled during the card run.
            assertFalse(cards.findViewById(R.id.b_open_translations).isEnabled());
            Ui.click(cards, R.id.b_next);
        }
        return seen;
    }

    @Test
    public void cardsShowTranslationsOnTap() throws Exception {
        pairs(0, 0, "cat", "gato", "cat", "minino", "dog", "perro");
        answers.put("minino", "cat");
        // Sets are compared because card order is not fixed. cat shows once though it has two
        // pairs, while the reverse run shows all three Spanish words.
        assertEquals(new HashSet<>(Arrays.asList("cat", "dog")), new HashSet<>(playCards(true)));
        assertEquals(new HashSet<>(Arrays.asList("gato", "minino", "perro")), new HashSet<>(playCards(false)));
    }

    @Test
    public void cardsWithoutPairsClose() {
        // Started with no seeded pairs, straight from an intent carrying the direction flag.
        ActivityTestWordsCards cards = Robolectric.buildActivity(ActivityTestWordsCards.class,
                new Intent().putExtra("mSameDirection", true)).setup().get();
        assertEquals("No words, nothing to test", Ui.toast());
        assertTrue(cards.isFinishing());
    }
}
