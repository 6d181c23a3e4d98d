package dev.doom.com.englishspeak;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.oblevia.englishspeak.R;

import dev.doom.com.activity.WelcomeActivity;

import java.util.TimeZone;

/**
 * A receiver to handle to broadcast message
 * Manage notification format & content
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The id of the notification channel that MainApplication.onCreate creates; without it the
     * notification won't show on newer Android versions.
     */
    public static final String CHANNEL_ID = "epChannelId";

    /**
     * Builds the reminder notification, which opens WelcomeActivity when tapped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.dlog("Reminder " + intent);

        // Without the notification permission, nothing is posted; before Android 13 there is no
        // such permission to hold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent contentIntent = new Intent(context, WelcomeActivity.class);
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent for each reminder, and FLAG_IMMUTABLE
        // is required on recent Android versions.
        PendingIntent pendingContent = PendingIntent.getActivity(context, Constants.OPEN_APPLICATION_REQUEST,
                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.app_icon)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_content))
                .setContentIntent(pendingContent)
                .setAutoCancel(true);
        // The sound is on unless the user turned it off in preferences.
        boolean sound = Tools.getBooleanPref(context, context.getString(R.string.pref_key_reminder_sound), true);
        if (sound) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(soundUri);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Local hour of day from the offset now, daylight saving included; for example, 02:30 UTC
        // at +7 gives hour 9.
        long now = System.currentTimeMillis();
        long hour = (now + TimeZone.getDefault().getOffset(now)) / 1000 / 60 / 60 % 24;
        Debug.dlog("Alarm hour: " + hour);
        // Reminders that fire before 06:00 local time are dropped, so night alarms make no sound.
        if (notificationManager != null && hour >= 6) {
            // A fixed id replaces any earlier reminder that is still showing.
            notificationManager.notify(Constants.NOTIFICATION_ID, builder.build());
        }
    }
}
