/*
 * Turns Db cursors into plain values, closing the cursor on every return path.
 */
package org.lantevio.b35a2730.newwords;

import android.database.Cursor;

class ControllerDb {
    /**
     * Copies column 0 of every row into an array sized by getCount; no rows gives a zero-length
     * array.
     */
    public static String[] getAllWordsByLangId(Db db, long langId) {
        Cursor c = db.getAllWordsByLangId(langId);
        String[] result;
        if (c.getCount() == 0) {
            c.close();
            result = new String[0];
        } else {
            result = new String[c.getCount()];
            c.moveToFirst();
            int i=0;
            do {
                result[i] = c.getString(0);
                i++;
            } while (c.moveToNext());
            c.close();
        }
        return result;
    }

    /**
     * Returns column 0 of the first visible language that differs from both excluded ids, e.g.
     * rows 1,2,3 excluding 1 and 2 give 3. It returns 0 when no row qualifies, so callers treat 0
     * as "nothing found".
     */
    public static long getVisibleLang(Db db, long langIdNotReturn1, long langIdNotReturn2) {
        Cursor c = db.getAllVisibleLanguages();
        if (c.getCount() != 0) {
            c.moveToFirst();
            do {
                long curLangId = c.getLong(0);
                if (curLangId != langIdNotReturn1 && curLangId != langIdNotReturn2) {
                    c.close();
                    return curLangId;
                }
            } while (c.moveToNext());
            c.close();
            return 0;
        } else {
            c.close();
            return 0;
        }
    }
}
