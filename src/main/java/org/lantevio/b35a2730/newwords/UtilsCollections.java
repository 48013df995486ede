/*
 * Joins two long arrays into a new one, left elements first, e.g. {1,2} and {3} give {1,2,3}.
 */
package org.lantevio.b35a2730.newwords;

class UtilsCollections {
    public static long[] concat(long[] lhs, long[] rhs) {
        long[] result = new long[lhs.length + rhs.length];
        for (int i=0; i<lhs.length; i++)
            result[i] = lhs[i];
        for (int i=0; i<rhs.length; i++)
            result[lhs.length + i] = rhs[i];
        return result;
    }
}
