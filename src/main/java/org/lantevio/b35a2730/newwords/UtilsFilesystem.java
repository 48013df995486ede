/*
 * Copies the app's "Translations" database file to or from a fixed "wordsapp/database.db" file
 * under external storage. Both directions derive the same two paths and share one stream-copy
 * routine. Each reports success or the exception message in a long toast instead of throwing.
 */
package org.lantevio.b35a2730.newwords;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class UtilsFilesystem {
    /**
     * Copies in 1 KB chunks until read returns 0 or less; FileOutputStream truncates an existing
     * destination, and both streams are closed in finally.
     */
    public static void copyFileUsingStream(String sourcePath, String destPath) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourcePath);
            os = new FileOutputStream(destPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null)
                is.close();
            if (os != null)
                os.close();
        }
    }

    public static void saveDbToExternalStorage(Context context) {
        // Derives the database path by replacing "files" in the files-dir path, e.g.
        // /data/data/pkg/files becomes /data/data/pkg/databases/Translations; replace changes
        // every occurrence.
        String dbFilePath = new ContextWrapper(context).getFilesDir().toString().replace("files", "databases/Translations");
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File (sdCard.getAbsolutePath() + "/wordsapp");
        // The mkdirs result isn't checked; if the folder can't be made, opening the output stream
        // throws and the error toast reports it.
        dir.mkdirs();
        File file = new File(dir, "database.db");

        try {
            copyFileUsingStream(dbFilePath, file.getAbsolutePath());
            Toast.makeText(context, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error during saving: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public static void loadDbFromExternalStorage(Context context) {
        String dbFilePath = new ContextWrapper(context).getFilesDir().toString().replace("files", "databases/Translations");
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File (sdCard.getAbsolutePath() + "/wordsapp");
        dir.mkdirs();
        File file = new File(dir, "database.db");

        try {
            // Reverse direction: the external copy overwrites the database file in place.
            copyFileUsingStream(file.getAbsolutePath(), dbFilePath);
            Toast.makeText(context, "Loaded from " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error during loading: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
