/*
 * Binds each language row to its bold name and a visibility toggle. Flipping the toggle rewrites
 * that language's flags in Db. Hiding a language may also reassign the LanguageTo preference. The
 * adapter then asks the activity to refresh. The context must be both an ActivityBase and an
 * ActivityLanguages, because it is cast to each.
 */
package org.lantevio.b35a2730.newwords;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

class CursorAdapterLanguage extends CursorAdapter {
    private final Db mDb;
    private final LayoutInflater mInflater;

    public CursorAdapterLanguage(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A Db of the adapter's own, used only by the toggle listener.
        mDb = new Db(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.one_language, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Cursor columns: 0 id, 1 name, 2 flags.
        final long langId = cursor.getLong(0);
        final String langName = cursor.getString(1);
        final long langFlags = cursor.getLong(2);
        final boolean isVisible = ((langFlags & C.FLAG_LANG_HIDDEN) == 0);

        TextView tvLangName = ((TextView) view.findViewById(R.id.t_lang_name));
        tvLangName.setText(langName);
        tvLangName.setTypeface(null, Typeface.BOLD);
        tvLangName.setEnabled(isVisible);

        final ToggleButton tbVisibility = (ToggleButton) view.findViewById(R.id.tb_vis_invis);
        tbVisibility.setTextOn("\u2713");
        tbVisibility.setTextOff("\u2715");
        // The old listener is removed before setChecked, so a recycled view doesn't fire the
        // previous row's listener and write that language's flags.
        tbVisibility.setOnCheckedChangeListener(null);
        tbVisibility.setChecked(isVisible);

        // The current "from" language can't be hidden: its toggle is disabled and its row gets a
        // tinted background.
        long langFromId = ((ActivityBase) context).mPrefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
        final boolean isFromLang = (langId == langFromId);
        tbVisibility.setEnabled(!isFromLang);

        if (isFromLang)
            view.setBackgroundColor(0xFFF9F9FD);
        else
            view.setBackgroundColor(0x00000000);

        tbVisibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isVisible) {
                // Starts from the flags captured at bind time and only sets or clears bit 0,
                // keeping other bits, e.g. 0b100 hidden becomes 0b101 and shown again becomes
                // 0b100.
                long newFlags = isVisible ? langFlags & ~C.FLAG_LANG_HIDDEN : langFlags | C.FLAG_LANG_HIDDEN;
                mDb.setLanguageFlags(langId, newFlags);
                // If this language becomes invisible we also have to update LanguageTo preference
                if(!isVisible) {
                    UtilsLanguages.selectNewLangToIfNeeded(context, mDb, langId);
                }
                ((ActivityLanguages)context).updateViews();
            }
        });
    }
}
