/*
 * Helpers for in-place swaps of two array slots, an edit distance between two strings, and a
 * shuffled copy of a word's letters.
 */
package org.lantevio.b35a2730.newwords;

class UtilsAlgo {
    public static void swap(UtilsTest.TranslationData[] array, int i, int j) {
        UtilsTest.TranslationData temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    public static void swap(long[] array, int i, int j) {
        long temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    public static void swap(char[] array, int i, int j) {
        char temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }

    /**
     * Number of single-character insertions, deletions and substitutions that turn a into b.
     * Example: "gato" and "gatos" give 1.
     */
    public static int levenshteinDistance(String a, String b) {
        // Only two rows of the distance table are kept, each b.length()+1 cells wide; an empty a
        // yields b.length() and an empty b yields a.length().
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            previous[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            // The rows are swapped rather than reallocated, because every cell of the reused row
            // is written before it is read. Trace for "ab" to "b": the rows go [0,1], then [1,1],
            // then [2,1], so the result is 1.
            int[] temp = previous;
            previous = current;
            current = temp;
        }
        return previous[b.length()];
    }

    /**
     * Returns the word's characters in random order.
     */
    public static char[] shuffleWord(String word) {
        char[] letters = word.toCharArray();
        UtilsRandom.shuffle(letters);
        return letters;
    }
}
