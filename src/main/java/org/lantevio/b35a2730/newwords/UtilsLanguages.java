/*
 * Language-aware helpers for the quizzes. They keep the LanguageTo preference valid when a
 * language is hidden and compare typed answers with per-language leniency. They also split strings
 * holding several translations and build hints that open the first n letters after skipping common
 * articles or prefixes.
 */
package org.lantevio.b35a2730.newwords;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

class UtilsLanguages {
    // If language_id was `LanguageTo` then we have to update LanguageTo to make sure
    // LanguageTo != LanguageFrom and language_id which is not visible
    public static void selectNewLangToIfNeeded(Context context, Db db, long langId) {
        // The context must be an ActivityBase, since its preferences are read through a cast.
        SharedPreferences prefs = ((ActivityBase) context).mPrefs;
        long langToId = prefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);
        // Only acts when the language being hidden is the current target; otherwise preferences
        // stay unchanged.
        if (langId == langToId) {
            long langFromId = prefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
            // Takes the first visible language that is neither the source nor the old target; when
            // none exists (0), the target falls back to the source language itself.
            long newLangToId = ControllerDb.getVisibleLang(db, langFromId, langToId);
            if (newLangToId == 0) {
                newLangToId = langFromId;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(GlobalSharedPrefNames.LanguageToName, newLangToId);
            // commit writes the change before returning; its boolean result is not checked.
            editor.commit();
        }
    }


    /**
     * Unrecognised ids map to Unknown via fromLong, so only Spanish and Russian differ from the
     * default comparison.
     */
    public static boolean compareWordsByLangId(String word, String userAnswer, long langId) {
        switch (C.KnownLangId.fromLong(langId)) {
            case Unknown:   return compareWordsDefault(word, userAnswer);
            case English:   return compareWordsDefault(word, userAnswer);
            case Spanish:   return compareWordsSpanish(word, userAnswer);
            case Russian:   return compareWordsRussian(word, userAnswer);
            case Hebrew:    return compareWordsDefault(word, userAnswer);
            case French:    return compareWordsDefault(word, userAnswer);
            case Italian:   return compareWordsDefault(word, userAnswer);
            case Portuguese:return compareWordsDefault(word, userAnswer);
            case Chinese:   return compareWordsDefault(word, userAnswer);
            case German:    return compareWordsDefault(word, userAnswer);
            default:        return compareWordsDefault(word, userAnswer);
        }
    }

    /**
     * Tries the default match first, then retries with ё/Ё in the stored word turned into е/Е. The
     * user's answer is left as typed.
     */
    private static boolean compareWordsRussian(String word, String userAnswer) {
        if (compareWordsDefault(word, userAnswer))
            return true;

        String wordUpdated = word.replace("ё", "е").replace("Ё", "Е");
        return compareWordsDefault(wordUpdated, userAnswer);
    }

    private static boolean compareWordsSpanish(String word, String userAnswer) {
        if (compareWordsDefault(word, userAnswer))
            return true;

        // Accents are stripped from the word and the answer. In both, ñ is swapped for the Splitter so
        // it survives stripping, then restored, while other accents are dropped.
        String wordUpdated = Normalizer.normalize(word.replace("ñ", C.Splitter), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replace(C.Splitter, "ñ");
        String uaUpdatedWithReplace = userAnswer.replace("ñ", C.Splitter);
        String uaUpdated = Normalizer.normalize(uaUpdatedWithReplace, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        uaUpdated = uaUpdated.replace(C.Splitter, "ñ");
        // For example, "canción" and "cancion" both reduce to "cancion" and match, while "año" and
        // "ano" still differ because lowercase ñ is kept. Uppercase Ñ isn't swapped, so it reduces
        // to N.
        return compareWordsDefault(wordUpdated, uaUpdated);
    }

    /**
     * Trims both sides and ignores case, e.g. " Casa " equals "casa".
     */
    public static boolean compareWordsDefault(String word, String userAnswer) {
        return word.trim().equalsIgnoreCase(userAnswer.trim());
    }

    /**
     * True when the word contains the "@" splitter.
     */
    public static boolean checkNewWord(String newWord) {
        return newWord.contains(C.Splitter);
    }

    /**
     * Needs at least 3 characters plus a comma or semicolon, e.g. "a,b" is true but "a," is false.
     */
    public static boolean strContainsSeparators(String str) {
        return str.length() >= 3 && (str.indexOf(',') > -1 || str.indexOf(';') > -1);
    }

    /**
     * Separators absorb surrounding whitespace, e.g. "dog , hound;cur" gives
     * ["dog","hound","cur"]; trailing empty pieces are dropped by split.
     */
    public static String[] splitStrWithSeparators(String str) {
        return str.split("\\s*(,|;)\\s*");
    }

    /**
     * Leading spaces are skipped first, but prefixes are matched with startsWith on the whole
     * word, so they are recognised only at index 0. For example, "the cat" with n=2 starts at 4
     * and opens indices 4 and 5, giving "*** ca*".
     */
    public static String combineHintNLettersOpened(String word, int n, long langId) {
        int i = 0;
        while (i < word.length() && word.charAt(i) == ' ')
            i++;

        if (langId == C.KnownLangId.English.getValue()) {
            i = passCommonBeginningsEnglish(word, i);
        } else if (langId == C.KnownLangId.Spanish.getValue()) {
            i = passCommonBeginningsSpanish(word, i);
        } else if (langId == C.KnownLangId.Russian.getValue()) {
            i = passCommonBeginningsRussian(word, i);
        }
        List<Integer> lettersToOpen = new ArrayList<>();
        // Opens up to n non-space positions; if the word ends first, fewer are opened, and n=0
        // masks every letter.
        while (i < word.length() && lettersToOpen.size() < n) {
            if (word.charAt(i) != ' ') {
                lettersToOpen.add(i);
            }
            i++;
        }
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < word.length(); j++) {
            if (lettersToOpen.contains(j))
                sb.append(word.charAt(j));
            else if (word.charAt(j) == ' ')
                sb.append(' ');
            else
                sb.append('*');
        }
        return sb.toString();
    }

    /**
     * Adds the length of the article including its space, so the article stays masked in the hint.
     */
    private static int passCommonBeginningsEnglish(String word, int i) {
        if (word.startsWith("the ")) {
            i += 4;
        } else if (word.startsWith("an ")) {
            i += 3;
        } else if (word.startsWith("to ")) {
            i += 3;
        } else if (word.startsWith("a ")) {
            i += 2;
        }
        return i;
    }

    private static int passCommonBeginningsSpanish(String word, int i) {
        if (word.startsWith("una ")) {
            i += 4;
        } else if (word.startsWith("un ")) {
            i += 3;
        } else if (word.startsWith("la ")) {
            i += 3;
        } else if (word.startsWith("el ")) {
            i += 3;
        }
        return i;
    }

    /**
     * "по-" is tested before "по", so "по-русски" skips 3 and the hyphen stays masked instead of
     * being opened as the first hint letter.
     */
    private static int passCommonBeginningsRussian(String word, int i) {
        if (word.startsWith("по-")) {
            i += 3;
        } else if (word.startsWith("при")) {
            i += 3;
        } else if (word.startsWith("про")) {
            i += 3;
        } else if (word.startsWith("за")) {
            i += 2;
        } else if (word.startsWith("не")) {
            i += 2;
        } else if (word.startsWith("вы")) {
            i += 2;
        } else if (word.startsWith("по")) {
            i += 2;
        }
        return i;
    }
}
