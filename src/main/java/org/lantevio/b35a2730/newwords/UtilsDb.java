/*
 * Runs an SQL script from the app assets. It reads the whole file, decodes it as UTF-8 and splits
 * it into statements. It strips "--" text, executes the statements in a single transaction and
 * returns how many ran.
 */
package org.lantevio.b35a2730.newwords;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class UtilsDb {
    public static int executeSqlScript(Context context, SQLiteDatabase db, String assetFileName) throws IOException {
        String content = new String(readAssetFile(context, assetFileName), "UTF-8");
        // Splits only where a semicolon is followed by optional whitespace and a line break, so
        // semicolons mid-line stay inside a statement; a final semicolon without a newline remains
        // in the last piece.
        String[] statements = content.split(";(\\s)*[\n\r]");

        // If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back all of them.
        db.beginTransaction();
        int num;
        try {
            num = execSqlStatements(db, statements);
            db.setTransactionSuccessful();
            Log.d("UtilsDb", "File \"" + assetFileName + "\" " + num + " statements");
        } finally {
            db.endTransaction();
        }
        return num;
    }

    private static int execSqlStatements(SQLiteDatabase db, String[] statements) {
        int numOfStatements = 0;
        for (String oneStatement : statements) {
            // Everything from the first "--" to the end of the piece is cut, even across later
            // lines of that piece.
            int commentIndex = oneStatement.indexOf("--");
            if (commentIndex != -1) {
                oneStatement = oneStatement.substring(0, commentIndex);
            }

            oneStatement = oneStatement.trim();
            // Pieces left empty (blank or comment-only) are neither executed nor counted.
            if (oneStatement.length() > 0) {
                db.execSQL(oneStatement);
                numOfStatements++;
            }
        }
        return numOfStatements;
    }

    /**
     * Reads the whole asset into memory in 4096-byte chunks; the stream is closed in finally even
     * when reading fails.
     */
    private static byte[] readAssetFile(Context context, String filename) throws IOException {
        InputStream inputStream = context.getResources().getAssets().open(filename);
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int bytesRead;
            byte[] buffer = new byte[4096];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}
