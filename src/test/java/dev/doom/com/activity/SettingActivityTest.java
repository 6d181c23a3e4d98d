/*
 * Launches the settings screen and checks that each row shows its current value and that one tap
 * saves a change at once. List settings are chosen through an AlertDialog; toggles are clicked on
 * their row and checked against a Checkable switch and a boolean preference. Reminder changes are
 * read from the shadow alarm manager through MainApplicationTest.alarms(): turning the reminder
 * off cancels the alarm and disables and dims the cycle and sound rows. Steps run in one test
 * because later ones rely on earlier ones; for example, the re-enabled alarm keeps the daily
 * interval chosen before.
 */
package dev.doom.com.activity;

import static dev.doom.com.englishspeak.MainApplicationTest.alarms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.run.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set at the start of the test and read by choose() and assertToggles().
     */
    private SettingActivity mActivity;

    @Test
    public void eachSettingIsShownAndSavedAtOnce() {
        mActivity = Host.launch(SettingActivity.class, new Intent()).get();
        TextView language = mActivity.findViewById(R.id.text_native_language);
        TextView cycle = mActivity.findViewById(R.id.text_reminder_cycle);
        // These are the values a fresh app shows before any preference is saved.
        assertEquals("English", language.getText().toString());
        assertEquals("Every 6 hours", cycle.getText().toString());

        // Entry 1 of the language list is Portuguese and is stored as index 1.
        choose(R.id.layout_native_language, 1);
        assertEquals("Portuguese", language.getText().toString());
        assertEquals(1, Tools.getNativeLanguageIdx(mActivity));

        // Entry 2 of the cycle list is daily, and picking it reschedules the alarm with an
        // interval of one day.
        choose(R.id.layout_reminder_cycle, 2);
        assertEquals("Every day", cycle.getText().toString());
        assertEquals(Constants.DAY, alarms().getNextScheduledAlarm().getIntervalMs());

        assertToggles(R.id.layout_show_english, R.id.switch_show_english, R.string.pref_key_general_show_native, false);

        assertToggles(R.id.layout_enable_reminder, R.id.switch_enable_reminder, R.string.pref_key_reminder_status, false);
        assertNull(alarms().getNextScheduledAlarm());
        for (int row : new int[]{R.id.layout_reminder_cycle, R.id.layout_enable_sound}) {
            assertFalse(mActivity.findViewById(row).isEnabled());
            // Rows that depend on the reminder are disabled and drawn at 0.4 alpha while it is
            // off.
            assertEquals(0.4f, mActivity.findViewById(row).getAlpha(), 0.001);
        }
        assertToggles(R.id.layout_enable_reminder, R.id.switch_enable_reminder, R.string.pref_key_reminder_status, true);
        assertEquals(Constants.DAY, alarms().getNextScheduledAlarm().getIntervalMs());
        assertTrue(mActivity.findViewById(R.id.layout_enable_sound).isEnabled());
        assertEquals(1f, mActivity.findViewById(R.id.layout_reminder_cycle).getAlpha(), 0.001);

        assertToggles(R.id.layout_enable_sound, R.id.switch_enable_sound, R.string.pref_key_reminder_sound, false);
    }

    /**
     * Picks an entry from the dialog the row opens; position and id are both passed as the entry
     * index, and the dialog must close by itself.
     */
    private void choose(int row, int entry) {
        mActivity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        Host.idle(50);
        assertFalse(dialog.isShowing());
    }

    /**
     * Clicks the row, not the switch. Both the switch and the stored preference must equal now;
     * the default is !now, so a preference that was never written fails.
     */
    private void assertToggles(int row, int toggle, int key, boolean now) {
        View switchView = mActivity.findViewById(toggle);
        mActivity.findViewById(row).performClick();
        assertEquals(now, ((Checkable) switchView).isChecked());
        assertEquals(now, Tools.getBooleanPref(mActivity, mActivity.getString(key), !now));
    }
}
