/*
 * One test feeds ScriptRowAdapter two parallel lists of script lines, native and English, then
 * reads back the three text views of each row. It checks that "Name: text" lines split at the
 * colon, that rows other than the highlighted one are half transparent, and that the native line
 * shows only once a native language index is stored and the show-native preference is not false.
 * The preferences are read when a row is built, so each change shows on the next getView call.
 */
package dev.doom.com.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import dev.doom.com.englishspeak.Tools;

@RunWith(RobolectricTestRunner.class)
public class ScriptRowAdapterTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowSplitsNameFromTextAndShowsTheNativeLineOnlyWhenChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The adapter only needs a context, so a bare Activity is enough.
        ScriptRowAdapter adapter = new ScriptRowAdapter(activity);
        adapter.refreshData(new ArrayList<>(Arrays.asList("Tom: Oi, Anna.", "Bom dia")),
                new ArrayList<>(Arrays.asList("Tom: Hi, Anna.", "Good morning")));
        // With index 1 highlighted, row 0 is drawn at alpha 0.5 and row 1 fully opaque.
        adapter.setHighlightIdx(1);

        View row = adapter.getView(0, null, null);
        assertEquals("Tom", text(row, R.id.script_row_text_name));
        assertEquals("Oi, Anna.", text(row, R.id.script_row_text_statement));
        assertEquals("Hi, Anna.", text(row, R.id.script_row_text_english));
        assertEquals(0.5f, row.findViewById(R.id.script_row_text_name).getAlpha(), 0f);
        // Before any native language index is stored, the native statement is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.script_row_text_statement).getVisibility());

        // a line without "Name:" is Peter's and kept whole; the highlighted row is opaque
        Tools.putIntegerPref(activity, activity.getString(R.string.pref_key_general_native_language), 1);
        // Passing the old row as convertView checks that binding resets everything that row 0 set.
        row = adapter.getView(1, row, null);
        assertEquals("Peter", text(row, R.id.script_row_text_name));
        assertEquals("Bom dia", text(row, R.id.script_row_text_statement));
        assertEquals("Good morning", text(row, R.id.script_row_text_english));
        assertEquals(1f, row.findViewById(R.id.script_row_text_name).getAlpha(), 0f);
        assertEquals(View.VISIBLE, row.findViewById(R.id.script_row_text_statement).getVisibility());

        Tools.putBooleanPref(activity, activity.getString(R.string.pref_key_general_show_native), false);
        // Hiding native text wins over the stored language index, even on a freshly built row.
        assertEquals(View.GONE, adapter.getView(0, null, null).findViewById(R.id.script_row_text_statement).getVisibility());
    }
}
