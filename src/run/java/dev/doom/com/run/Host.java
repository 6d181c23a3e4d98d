package dev.doom.com.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * The part of a device that Robolectric leaves out, played for the start and the tests: the
 * permissions the app asks for, a visible window drawn as time passes, the media services (the
 * length of each file MediaPlayer opens, microphone samples at their real pace), time passing on
 * the main looper, and for the start the alarm service, the notification shade and the network.
 */
public final class Host {
    private static final long STEP_MS = 50;
    /**
     * Kept by identity, because the activity keeps returning the same request object until it asks
     * again; a new request is answered even when it lists the same permissions.
     */
    private static final Set<ShadowActivity.PermissionsRequest> sAnswered =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private static NetworkInfo sNetwork;
    private static Bitmap sScreen;

    private Host() {
    }

    /** Grants every permission the manifest asks for, as a user accepting them would. */
    public static void grantAll() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
    }

    /** Creates, starts, resumes and shows the activity of the intent, then lets it settle. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        // Set again on every launch, so files and microphone reads are served the same way for
        // every activity.
        installMediaServices();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        show(controller.get());
        return controller;
    }

    /**
     * Sets the device's clock, which instrumented code reads as the time, to the wall clock's time;
     * Robolectric starts it near 0.
     */
    public static void setClockToNow() {
        // Only instrumented classes read this clock; all other code keeps the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Gives a permission (NAME or android.permission.NAME) or takes it away, as the system settings do. */
    public static void setPermission(String name, boolean granted) {
        // A name without a dot gets the platform prefix: CAMERA becomes android.permission.CAMERA.
        String permission = name.contains(".") ? name : "android.permission." + name;
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        }
    }

    /**
     * Answers the activity's latest permission request, if not yet answered, with each permission's
     * current state, as the system's prompt does with the user's answer.
     */
    public static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request already answered is skipped, so onRequestPermissionsResult runs once for
        // each request.
        if (request == null || !sAnswered.add(request)) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Takes the device's network away (the connectivity service reports none) or gives it back. */
    public static void setNetwork(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (sNetwork == null) {
            // Remembers the first network the service reports, so turning the network back on
            // restores that network.
            sNetwork = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? sNetwork : null);
    }

    /**
     * Lets the clock run on to the next alarm the app has set and delivers it
     * as the alarm service does; its time, or -1 when no alarm is set.
     */
    public static long fireNextAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null) {
            return -1;
        }
        // Measured against the instrumented clock that the alarm's time was set on, not against
        // the wall clock.
        long ahead = alarm.triggerAtTime - ShadowSystem.currentTimeMillis();
        // An alarm already due fires at once and the clock is not moved back.
        if (ahead > 0) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(ahead));
        }
        alarms.fireAlarm(alarm);
        return alarm.triggerAtTime;
    }

    /** The notifications the app has posted, as the notification shade shows them. */
    public static StatusBarNotification[] notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /** Taps a notification: the intent its content opens, and the shade drops it if it auto-cancels. */
    public static Intent open(StatusBarNotification posted) {
        Notification notification = posted.getNotification();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            // The notification is cancelled with its tag and id, as the shade cancels it.
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                    .cancel(posted.getTag(), posted.getId());
        }
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Moves a finger across the list's row by dx, from the row's middle, in 110 ms. */
    public static void swipe(ViewGroup list, View row, float dx) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each a tenth of dx further: dx 300 moves to +30, +60 … +300.
        // Every event shares the down time t.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Draws the activity's window, as the display does, so that views that move while drawn move. */
    public static void draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // A window not yet laid out has no size, and a bitmap cannot be created with a zero side.
        if (window.getWidth() == 0 || window.getHeight() == 0) {
            return;
        }
        // The bitmap is reused and is made again only when the window's size changes.
        if (sScreen == null || sScreen.getWidth() != window.getWidth() || sScreen.getHeight() != window.getHeight()) {
            sScreen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        }
        window.draw(new Canvas(sScreen));
    }

    /** Makes the activity's window visible, which the window manager does on a device. */
    public static void show(Activity activity) {
        // Robolectric does not report the app as visible, so the view root is told directly. The
        // idle lets the first frame run.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle(STEP_MS);
    }

    /** Lets the given time pass on the main looper, giving background work the time to run. */
    public static void idle(long millis) {
        // Sleeps 5 ms of real time per 50 ms step, so 1000 ms on the looper takes about 100 ms of
        // real time.
        pass(millis, 5);
    }

    /** Lets the given time pass on the main looper as it passes on the wall clock, as on a device. */
    public static void live(long millis) {
        // Sleeps the full step, so looper time keeps pace with the wall clock.
        pass(millis, STEP_MS);
    }

    /**
     * Each step sleeps sleepPerStep of real time, so background threads run, then moves the looper
     * 50 ms.
     */
    private static void pass(long millis, long sleepPerStep) {
        // Time passes in whole 50 ms steps and rounds up: 120 ms runs three steps, so the looper
        // moves 150 ms. Zero or negative time runs none.
        for (long passed = 0; passed < millis; passed += STEP_MS) {
            sleep(sleepPerStep);
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Idles until the condition holds; false if it still doesn't after the given real time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any time passes, so a condition that already holds
        // returns at once. Each round lets 10 ms pass in real time and on the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    /** The next intent the activity started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void installMediaServices() {
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(durationMillis(new File(sourcePath(source))), 0));
        // 22050 Hz stereo: 44100 samples a second, handed out no faster than a microphone would
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Hands out samples at the recording rate: 4410 shorts sleep 100 ms.
                sleep(sizeInShorts * 1000L / 44100);
                for (int i = 0; i < sizeInShorts; i++) {
                    // A sawtooth from 0 to 9900 that repeats every 100 shorts and restarts at each
                    // read; it always fits in a short.
                    audioData[offsetInShorts + i] = (short) (i % 100 * 100);
                }
                return sizeInShorts;
            }
        });
    }

    private static String sourcePath(DataSource source) {
        // The path is read from the DataSource's private field, so only file paths given as
        // strings are measured.
        return ReflectionHelpers.<String>getField(source, "dataSource");
    }

    /** Length of a WAV (from its header) or an MP3 (sum of its frames) in milliseconds. */
    static int durationMillis(File file) {
        try {
            if (file.getName().endsWith(".wav")) {
                try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
                    // Offset 28 is the byte rate in the 44-byte RIFF header, stored little-endian,
                    // hence the reverse. The data is taken to start at byte 44.
                    wav.seek(28);
                    int byteRate = Integer.reverseBytes(wav.readInt());
                    // Example: a byte rate of 176400 and a file of 176444 bytes gives 1000 ms.
                    return (int) ((file.length() - 44) * 1000 / byteRate);
                }
            }
            Bitstream bitstream = new Bitstream(new FileInputStream(file));
            float millis = 0;
            // Sums the length of every frame, so files with a varying bitrate are measured too.
            // The float total is cut to whole milliseconds.
            for (Header header = bitstream.readFrame(); header != null; header = bitstream.readFrame()) {
                millis += header.ms_per_frame();
                bitstream.closeFrame();
            }
            bitstream.close();
            return (int) millis;
        } catch (IOException | javazoom.jl.decoder.BitstreamException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the sleep then ends early and time passing carries on.
            Thread.currentThread().interrupt();
        }
    }
}
