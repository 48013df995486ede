package org.lantevio.b35a2730.newwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void firstRunShowsEnglishAndSpanish() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertEquals("English", ((TextView) main.findViewById(R.id.t_lang_from)).getText().toString());
        Spinner spinner = main.findViewById(R.id.s_lang_to);
        assertEquals(9, spinner.getCount());
        assertEquals("Spanish", ((Cursor) spinner.getSelectedItem()).getString(1));
        assertEquals("PROGRESS (-/-)", ((TextView) main.findViewById(R.id.t_progress)).getText().toString());
        assertFalse(main.findViewById(R.id.b_cards).isEnabled());
        assertFalse(main.findViewById(R.id.b_tests).isEnabled());
    }
}
