package dev.doom.com.englishspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.oblevia.englishspeak.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mZone);
    }

    /** Makes the local time of day hour:minute now, on the same date as UTC; returns now. */
    static long setLocalTime(int hour, int minute) {
        long now = System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * Constants.MINUTE - now % Constants.DAY), "test"));
        return now;
    }

    @Test
    public void setupReminderStartsFromNineStepsByTheCycleAndCancels() {
        MainApplication app = MainApplication.getInstance();
        long now = setLocalTime(8, 0);
        app.setupReminder();
        assertAlarm(now + Constants.HOUR, 6 * Constants.HOUR);

        // at 10:30 the first alarm is the first 09:00 + n * interval still to come
        now = setLocalTime(10, 30);
        long[] intervals = {6 * Constants.HOUR, 12 * Constants.HOUR, Constants.DAY, 2 * Constants.DAY};
        for (int cycle = 0; cycle < intervals.length; cycle++) {
            Tools.putIntegerPref(app, app.getString(R.string.pref_key_reminder_cycle), cycle);
            app.setupReminder();
            assertAlarm(now - 90 * Constants.MINUTE + intervals[cycle], intervals[cycle]);
        }

        Tools.putBooleanPref(app, app.getString(R.string.pref_key_reminder_status), false);
        app.setupReminder();
        assertNull(alarms().getNextScheduledAlarm());
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) MainApplication.getInstance().getSystemService(Context.ALARM_SERVICE));
    }

    private static void assertAlarm(long triggerAt, long interval) {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(triggerAt, alarm.getTriggerAtMs(), 5000);
        assertEquals(interval, alarm.getIntervalMs());
    }
}
