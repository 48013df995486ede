/*
 * A screen that lists languages from the database and lets the user add, rename or delete them, or
 * mark one as the known language. The list adapter starts without a cursor and gets a fresh cursor
 * on every resume and after each change, with the previous cursor closed first. A long press opens
 * a context menu whose entries are enabled by whether the language is a preset one and whether it
 * is hidden. The chosen entry opens a dialog that validates the input before calling Db, and the
 * list is then refreshed.
 */
package org.lantevio.b35a2730.newwords;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class ActivityLanguages extends ActivityBase {

    /**
     * Context menu item ids, shared by onCreateContextMenu and onContextItemSelected.
     */
    private static final int MenuEditLanguageName = 0;
    private static final int MenuDeleteLanguage = 1;
    private static final int MenuMarkLanguageFrom = 2;
    private Button mBtnAddLang;
    private ListView mListLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        mBtnAddLang = (Button)findViewById(R.id.b_add_language);

        // languages
        mListLanguages = (ListView)findViewById(R.id.lv_languages);
        // Long presses on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(mListLanguages);

        setActionsOnUiElements();

        // Set adapters for list views with no cursor initially
        mListLanguages.setAdapter(new CursorAdapterLanguage(this, null, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.lv_languages)
        {
            // acmi.id is the row id of the pressed item and is used as the language id.
            final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
            long langId = acmi.id;
            // Only ids that C.KnownLangId maps to Unknown can be renamed or deleted; others get
            // the same two items shown but disabled.
            if (C.KnownLangId.fromLong(langId) == C.KnownLangId.Unknown) {
                menu.add(0, MenuEditLanguageName, 0, "Rename language");
                menu.add(0, MenuDeleteLanguage, 1, "Delete language");
            } else {
                menu.add(0, MenuEditLanguageName, 0, "Cannot rename preset language").setEnabled(false);
                menu.add(0, MenuDeleteLanguage, 1, "Cannot delete preset language").setEnabled(false);
            }
            long langFlags = mDb.getLanguageFlags(langId);
            // A language counts as hidden when C.FLAG_LANG_HIDDEN is set in its flags; only
            // visible languages can become the known one.
            boolean isVisible = (langFlags & C.FLAG_LANG_HIDDEN) == 0;
            if (isVisible) {
                menu.add(0, MenuMarkLanguageFrom, 2, "Set as The Known");
            } else {
                menu.add(0, MenuMarkLanguageFrom, 2, "Cannot set as The Known").setEnabled(false);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // acmi.id is the id of the long-pressed row and is passed on as the language id.
        switch (item.getItemId()) {
            case MenuEditLanguageName:
                editLanguageNameDialog(acmi.id);
                return true;
            case MenuDeleteLanguage:
                deleteLanguageDialog(acmi.id);
                return true;
            case MenuMarkLanguageFrom:
                markLangFrom(acmi.id);
                return true;
            default:
                return false;
        }
    }

    /**
     * Queries all languages again and swaps the new cursor into the adapter. The old cursor is
     * first released from activity management and closed, and the new one is managed by the
     * activity.
     */
    public void updateViews() {
        final SQLiteDatabase dbR = mDb.getReadableDatabase();

        CursorAdapterLanguage adapter = ((CursorAdapterLanguage)mListLanguages.getAdapter());
        closeOldCursor(adapter);
        Cursor newLanguagesCursor = mDb.getAllLanguagesWithData(dbR);
        startManagingCursor(newLanguagesCursor);
        adapter.changeCursor(newLanguagesCursor);
    }

    private void closeOldCursor(CursorAdapter adapter) {
        Cursor oldCursor = adapter.getCursor();
        // Null on the first refresh, because the adapter was created without a cursor.
        if (oldCursor != null) {
            stopManagingCursor(oldCursor);
            oldCursor.close();
        }
    }

    private void setActionsOnUiElements() {
        mBtnAddLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { addNewLanguageDialog(); }
        });
    }

    private void addNewLanguageDialog() {
        UtilsUi.OnDialogBtnListener onOk = new UtilsUi.OnDialogBtnListener() {
            @Override
            public void onBtnClick(DialogInterface dialog, String newLangName) {
                // Empty or rejected names only show a toast; the list is refreshed after every OK,
                // whatever the outcome.
                final String newLangNameTrimmed = newLangName.trim();
                if (newLangNameTrimmed.length() == 0) {
                    Toast.makeText(ActivityLanguages.this, "Please provide language name", Toast.LENGTH_LONG).show();
                } else if (UtilsLanguages.checkNewWord(newLangNameTrimmed)) {
                    Toast.makeText(ActivityLanguages.this, "Sorry, the text cannot contain symbol " + C.Splitter, Toast.LENGTH_LONG).show();
                } else {
                    addNewLanguage(newLangNameTrimmed);
                }
                updateViews();
            }
        };

        UtilsUi.OnDialogBtnListener onCancel = new UtilsUi.OnDialogBtnListener() {
            @Override
            public void onBtnClick(DialogInterface dialog, String newLangName) {
                dialog.cancel();
            }
        };

        UtilsUi.showTextDialog(this, "",
                "New language",
                onOk, onCancel);
    }

    private void addNewLanguage(String newLanguageName) {
        // A false return is reported to the user as a duplicate name.
        if (!mDb.addLanguageIfNotExisting(new Db.DbEscapedString(newLanguageName))) {
            Toast.makeText(this, "Language with name " + newLanguageName + " already exists", Toast.LENGTH_LONG).show();
        }
    }

    private void editLanguageNameDialog(final long langId) {
        final SQLiteDatabase dbR = mDb.getReadableDatabase();

        UtilsUi.OnDialogBtnListener onOk = new UtilsUi.OnDialogBtnListener() {
            @Override
            public void onBtnClick(DialogInterface dialog, String newLangName) {
                final String newLangNameTrimmed = newLangName.trim();
                if (newLangNameTrimmed.length() == 0) {
                    Toast.makeText(ActivityLanguages.this, "Word should not be empty", Toast.LENGTH_LONG).show();
                } else if (UtilsLanguages.checkNewWord(newLangNameTrimmed)) {
                    Toast.makeText(ActivityLanguages.this, "Sorry, the text cannot contain symbol " + C.Splitter, Toast.LENGTH_LONG).show();
                } else {
                    editLanguageName(langId, newLangNameTrimmed);
                }
                updateViews();
            }
        };

        UtilsUi.OnDialogBtnListener onCancel = new UtilsUi.OnDialogBtnListener() {
            @Override
            public void onBtnClick(DialogInterface dialog, String newLangName) {
                dialog.cancel();
            }
        };

        // The dialog opens prefilled with the language's current name.
        UtilsUi.showTextDialog(this, mDb.getLanguageName(dbR, langId).str,
                "Edit language name",
                onOk, onCancel);
    }

    private void editLanguageName(long langId, String newLangName) {
        // A false return is reported as a clash with an existing name.
        if (!mDb.editLanguageName(langId, new Db.DbEscapedString(newLangName))) {
            Toast.makeText(this, "Language with name " + newLangName + " already exists", Toast.LENGTH_LONG).show();
        }
    }

    private void deleteLanguageDialog(final long langId) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteLanguage(langId);
                        break;
                }
            }
        };

        // The count from Db is halved with integer division before display; for example, 7 becomes
        // 3.
        final int numberOfTranslations = mDb.getNumberOfTranslationsByLangId(langId) / 2;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage("Do you want to delete this language?\n" + "Currently this language contains "
                + numberOfTranslations + " translation(s).")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    private void deleteLanguage(final long langId) {
        mDb.removeLanguage(langId);
        // The deleted id is passed to selectNewLangToIfNeeded before the list is refreshed.
        UtilsLanguages.selectNewLangToIfNeeded(this, mDb, langId);
        updateViews();
    }

    private void markLangFrom(long langId) {
        final SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(GlobalSharedPrefNames.LanguageFromName, langId);
        // commit writes the preference synchronously, so the new known language is saved before
        // the list is redrawn.
        editor.commit();
        updateViews();
    }
}
