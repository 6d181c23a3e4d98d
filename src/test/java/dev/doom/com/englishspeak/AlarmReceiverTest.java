/*
 * Robolectric tests post the reminder notification, either by firing the alarm that
 * MainApplication.setupReminder schedules or by calling AlarmReceiver.onReceive directly, and then
 * count what the shadow NotificationManager holds. They cover the notification's channel, title
 * and content intent; that nothing is posted without POST_NOTIFICATIONS or before 06:00 local
 * time; that 06:30 in daylight saving time still counts; and that Android 12 posts without the
 * permission. MainApplicationTest.setLocalTime sets local time by changing the default TimeZone,
 * and restoreTimeZone puts back the zone captured when the test object was built.
 */
package dev.doom.com.englishspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.oblevia.englishspeak.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import dev.doom.com.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * Captured at construction, before any test changes the default zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private final MainApplication mApp = MainApplication.getInstance();
    private final NotificationManager mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void theAlarmPostsTheReminderOnItsChannelOpeningTheApp() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainApplicationTest.setLocalTime(10, 30);
        mApp.setupReminder();
        // Sends the scheduled PendingIntent the way the system would; idling the main looper then
        // delivers the broadcast to the receiver.
        MainApplicationTest.alarms().getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();

        assertNotNull(mManager.getNotificationChannel(AlarmReceiver.CHANNEL_ID));
        Notification notification = shadowOf(mManager).getNotification(Constants.NOTIFICATION_ID);
        assertEquals(AlarmReceiver.CHANNEL_ID, notification.getChannelId());
        assertEquals(mApp.getString(R.string.reminder_title), notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent exposes the intent inside the notification's content PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void nothingBeforeSixOrWithoutThePermission() {
        MainApplicationTest.setLocalTime(10, 30);
        shadowOf(mApp).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // It is 10:30, but the permission is denied, so nothing is posted.
        new AlarmReceiver().onReceive(mApp, new Intent());
        assertEquals(0, shadowOf(mManager).size());

        shadowOf(mApp).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission granted, one minute before six still posts nothing; 06:00 itself
        // posts.
        MainApplicationTest.setLocalTime(5, 59);
        new AlarmReceiver().onReceive(mApp, new Intent());
        assertEquals(0, shadowOf(mManager).size());

        MainApplicationTest.setLocalTime(6, 0);
        new AlarmReceiver().onReceive(mApp, new Intent());
        assertEquals(1, shadowOf(mManager).size());
    }

    @Test
    public void sixCountsDaylightSavingAndOldAndroidNeedsNoPermission() {
        shadowOf(mApp).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The zone's standard time here is 05:30 with one hour of saving on top. A notification is
        // still expected, so the hour check must count daylight saving.
        MainApplicationTest.setLocalTime(6, 30, 0, true);
        new AlarmReceiver().onReceive(mApp, new Intent());
        assertEquals(1, shadowOf(mManager).size());

        // Android 12 has no notification permission to grant
        mManager.cancelAll();
        shadowOf(mApp).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainApplicationTest.setLocalTime(10, 30);
        // Forces SDK_INT to Android 12; the finally block restores Robolectric's level so later
        // tests see the normal value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            new AlarmReceiver().onReceive(mApp, new Intent());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
        assertEquals(1, shadowOf(mManager).size());
    }
}
