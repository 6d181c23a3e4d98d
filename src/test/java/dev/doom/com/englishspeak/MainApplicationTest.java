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

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * setLocalTime changes the default zone, so it is put back after each test.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mZone);
    }

    /** Makes the local time of day hour:minute now, on the same date as UTC; returns now. */
    static long setLocalTime(int hour, int minute) {
        return setLocalTime(hour, minute, 0, false);
    }

    /**
     * Makes the local time hour:minute now, daysBehind days before UTC's date and, if daylight,
     * in an hour of daylight saving time that runs from two days ago to two days on; returns now.
     */
    static long setLocalTime(int hour, int minute, int daysBehind, boolean daylight) {
        long now = System.currentTimeMillis();
        // now % DAY is UTC's time of day. For example, UTC 14:00 with target 10:30 gives an offset
        // of -3.5 hours. One day behind at 20:00 gives 20 - 14 - 24 = -18 hours.
        int offset = (int) ((hour * 60 + minute) * Constants.MINUTE - now % Constants.DAY - daysBehind * Constants.DAY);
        if (!daylight) {
            TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
            return now;
        }
        Calendar from = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        from.setTimeInMillis(now - 2 * Constants.DAY);
        Calendar to = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        to.setTimeInMillis(now + 2 * Constants.DAY);
        // The raw offset is one hour less, and the saving adds that hour back. So the wall clock
        // still reads hour:minute, and now lies inside the saving period.
        TimeZone.setDefault(new SimpleTimeZone(offset - (int) Constants.HOUR, "summer",
                from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0,
                to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), 0, 0, (int) Constants.HOUR));
        return now;
    }

    @Test
    public void setupReminderStartsFromNineStepsByTheCycleAndCancels() {
        MainApplication app = MainApplication.getInstance();
        long now = setLocalTime(8, 0);
        app.setupReminder();
        // At 08:00 the first alarm is 09:00, one hour on, with the default 6-hour cycle.
        assertAlarm(now + Constants.HOUR, 6 * Constants.HOUR);

        // at 10:30 the first alarm is the first 09:00 + n * interval still to come
        now = setLocalTime(10, 30);
        // Cycle indexes 0 to 3 map to these intervals. Each is longer than the 1.5 hours since
        // 09:00.
        long[] intervals = {6 * Constants.HOUR, 12 * Constants.HOUR, Constants.DAY, 2 * Constants.DAY};
        for (int cycle = 0; cycle < intervals.length; cycle++) {
            Tools.putIntegerPref(app, app.getString(R.string.pref_key_reminder_cycle), cycle);
            app.setupReminder();
            assertAlarm(now - 90 * Constants.MINUTE + intervals[cycle], intervals[cycle]);
        }

        // 09:00 of the local date, which in the evening west of UTC is the day before UTC's
        Tools.putIntegerPref(app, app.getString(R.string.pref_key_reminder_cycle), 0);
        now = setLocalTime(20, 0, 1, false);
        app.setupReminder();
        assertAlarm(now + Constants.HOUR, 6 * Constants.HOUR);
        // 09:00 of daylight saving time
        now = setLocalTime(10, 30, 0, true);
        app.setupReminder();
        assertAlarm(now - 90 * Constants.MINUTE + 6 * Constants.HOUR, 6 * Constants.HOUR);

        Tools.putBooleanPref(app, app.getString(R.string.pref_key_reminder_status), false);
        app.setupReminder();
        assertNull(alarms().getNextScheduledAlarm());
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) MainApplication.getInstance().getSystemService(Context.ALARM_SERVICE));
    }

    private static void assertAlarm(long triggerAt, long interval) {
        // Exactly one alarm, so each setup replaces the alarm rather than adding one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The 5 seconds cover the time between setLocalTime and setupReminder.
        assertEquals(triggerAt, alarm.getTriggerAtMs(), 5000);
        assertEquals(interval, alarm.getIntervalMs());
    }
}
