/*
 * Weighted sampling without replacement and in-place shuffles, each using a java.util.Random
 * seeded from the current millisecond clock. The two pickers run the same algorithm over different
 * element types. Each round draws a point on the remaining total weight and walks the unpicked
 * tail to find the entry that covers it. That entry is then swapped into the picked prefix. The
 * shuffles pass index pairs to UtilsAlgo.swap.
 */
package org.lantevio.b35a2730.newwords;

import java.util.Random;

class UtilsRandom {

    public static class IdAndWeight {
        public final long id;
        public final long weight;

        public IdAndWeight(long id, long weight) {
            this.id = id;
            this.weight = weight;
        }
    }

    public static class WordAndWeight {
        public final String word;
        public long weight;

        public WordAndWeight(String word, long weight) {
            this.word = word;
            this.weight = weight;
        }
    }

    /**
     * Returns min(n, length) ids and reorders the caller's array, moving the picked entries to its
     * front in pick order. Weights are expected to be non-negative. When the total weight is 0,
     * each round takes the first unpicked entry.
     */
    public static long[] pickNRandomIdsBasedOnTheirWeight(IdAndWeight[] idAndWeights, int n) {
        if (n > idAndWeights.length) {
            n = idAndWeights.length;
        }
        long totalWeight = 0;
        for (IdAndWeight it : idAndWeights) {
            totalWeight += it.weight;
        }
        long[] result = new long[n];
        Random r = new Random(System.currentTimeMillis());
        for (int i = 0; i < n; i++) {
            long rNl = r.nextLong();
            long randomNumber = 0;
            if (totalWeight != 0) {
                // The draw is 1..totalWeight, so each entry covers exactly its weight and a zero
                // weight is never taken.
                randomNumber = Math.abs(rNl) % totalWeight + 1;
            }
            // Scanning starts at i because slots 0..i-1 already hold picks. Example: with
            // remaining weights [2, 3] and a draw of 4, 4-2=2 stays positive and 2-3=-1 does not,
            // so the second entry is picked.
            for (int j = i; j < idAndWeights.length; j++) {
                randomNumber -= idAndWeights[j].weight;
                if (randomNumber > 0) {
                    continue;
                }
                IdAndWeight temp = idAndWeights[j];
                idAndWeights[j] = idAndWeights[i];
                idAndWeights[i] = temp;
                result[i] = idAndWeights[i].id;
                // Removing the picked weight keeps the next draw within the weights still left in
                // the tail.
                totalWeight -= idAndWeights[i].weight;
                break;
            }
        }
        return result;
    }

    /**
     * Same sampling as pickNRandomIdsBasedOnTheirWeight but returns words; it also reorders the
     * caller's array so the picks come first.
     */
    public static String[] pickNRandomWordsBasedOnTheirWeights(WordAndWeight[] wordsAndWeights, int n) {
        if (n > wordsAndWeights.length) {
            n = wordsAndWeights.length;
        }
        String[] result = new String[n];

        long totalWeight = 0;
        for (WordAndWeight ww : wordsAndWeights) {
            totalWeight += ww.weight;
        }

        Random r = new Random(System.currentTimeMillis());
        for (int i = 0; i < n; i++) {
            long rNl = r.nextLong();
            long randomNumber = 0;
            if (totalWeight != 0) {
                // The draw is 1..totalWeight, so each entry covers exactly its weight and a zero
                // weight is never taken.
                randomNumber = Math.abs(rNl) % totalWeight + 1;
            }
            for (int j = i; j < wordsAndWeights.length; j++) {
                randomNumber -= wordsAndWeights[j].weight;
                if (randomNumber > 0) {
                    continue;
                }
                WordAndWeight temp = wordsAndWeights[j];
                wordsAndWeights[j] = wordsAndWeights[i];
                wordsAndWeights[i] = temp;
                totalWeight -= wordsAndWeights[i].weight;

                result[i] = wordsAndWeights[i].word;
                break;
            }
        }
        return result;
    }

    public static void shuffle(UtilsTest.TranslationData[] array) {
        Random random = new Random(System.currentTimeMillis());
        // Walks back from the last slot, pairing each position i-1 with a random index in 0..i-1;
        // arrays of length 0 or 1 are left untouched.
        for (int i = array.length; i > 1; i--) {
            UtilsAlgo.swap(array, i - 1, random.nextInt(i));
        }
    }

    public static void shuffle(long[] array) {
        Random random = new Random(System.currentTimeMillis());
        for (int i = array.length; i > 1; i--) {
            UtilsAlgo.swap(array, i - 1, random.nextInt(i));
        }
    }

    public static void shuffle(char[] array) {
        Random random = new Random(System.currentTimeMillis());
        for (int i = array.length; i > 1; i--) {
            UtilsAlgo.swap(array, i - 1, random.nextInt(i));
        }
    }

}
