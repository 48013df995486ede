/*
 * Binds each translation row to its score, with a background colour chosen by knowledge level, the
 * "from - to" pair and the time it was added.
 */
package org.lantevio.b35a2730.newwords;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

class  CursorAdapterTranslation extends CursorAdapter {
    private final LayoutInflater mInflater;
    /**
     * One formatter per adapter instance, reused for every row.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy  HH:mm");

    public CursorAdapterTranslation(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.one_translation, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Cursor columns: 1 source word, 2 translation, 3 score, 4 time added in seconds.
        String wordFrom = cursor.getString(1);
        String wordTo = cursor.getString(2);
        final int score = cursor.getInt(3);
        // Date expects milliseconds, so seconds are multiplied by 1000L in long arithmetic, e.g.
        // 1,000 s becomes 1,000,000 ms.
        long whenAdded = cursor.getInt(4);

        TextView tvScore = ((TextView) view.findViewById(R.id.t_score));
        tvScore.setText(Integer.toString(score));
        tvScore.setBackgroundColor(Knowledge.colorFromScore(score));
        ((TextView) view.findViewById(R.id.t_translation)).setText(wordFrom + " - " + wordTo);

        ((TextView) view.findViewById(R.id.t_when_added)).setText("Added:  " + sdf.format(new Date(whenAdded*1000L)));
    }
}
