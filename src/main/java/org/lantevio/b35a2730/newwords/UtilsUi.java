/*
 * Small UI helpers that format counts for display, map a count to a layout weight, and show a
 * single-line text dialog whose buttons pass the typed text to listeners supplied by the caller.
 */
package org.lantevio.b35a2730.newwords;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

class UtilsUi {
    /**
     * Zero or negative shows a hyphen, 1 to 9999 show their digits, and 10000 or more shows 10K+.
     */
    public static String toStrWithLimit0IsHyphen(int number) {
        return number <= 0 ? "-" : number < 10000 ? number + "" : "10K+";
    }

    /**
     * Caps at 120 and maps 0..120 onto 20..100: 0 gives 20, 60 gives 60, and 300 gives 100.
     */
    public static int toProgressWeight(int number) {
        return Math.min(number, 120) * 80 / 120 + 20;
    }

    interface OnDialogBtnListener{
        void onBtnClick(DialogInterface dialog, String inputText);
    }

    /**
     * Both listeners are called directly, so neither may be null, and each receives the field's
     * current text.
     */
    public static void showTextDialog(Context context, String initialText, String title, final OnDialogBtnListener onOk, final OnDialogBtnListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(title);
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(initialText);
        // Selecting all lets the first keystroke replace the initial text.
        input.selectAll();
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOk.onBtnClick(dialog, input.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancel.onBtnClick(dialog, input.getText().toString());
            }
        });

        // The layout is set on the window returned by show(), stretching the dialog to full width
        // while its height wraps the content.
        builder.show().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
