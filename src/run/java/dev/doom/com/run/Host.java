package dev.doom.com.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * The part of a device that Robolectric leaves out, played for the start and the tests: the
 * permissions the app asks for, a visible window, the media services (the length of each file
 * MediaPlayer opens, microphone samples at their real pace) and time passing on the main looper.
 */
public final class Host {
    private static final long STEP_MS = 50;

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
        installMediaServices();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        show(controller.get());
        return controller;
    }

    /** Makes the activity's window visible, which the window manager does on a device. */
    public static void show(Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle(STEP_MS);
    }

    /** Lets the given time pass on the main looper, giving background work the time to run. */
    public static void idle(long millis) {
        pass(millis, 5);
    }

    /** Lets the given time pass on the main looper as it passes on the wall clock, as on a device. */
    public static void live(long millis) {
        pass(millis, STEP_MS);
    }

    private static void pass(long millis, long sleepPerStep) {
        for (long passed = 0; passed < millis; passed += STEP_MS) {
            sleep(sleepPerStep);
            ShadowLooper.idleMainLooper(STEP_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Idles until the condition holds; false if it still doesn't after the given real time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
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
                sleep(sizeInShorts * 1000L / 44100);
                for (int i = 0; i < sizeInShorts; i++) {
                    audioData[offsetInShorts + i] = (short) (i % 100 * 100);
                }
                return sizeInShorts;
            }
        });
    }

    private static String sourcePath(DataSource source) {
        return ReflectionHelpers.<String>getField(source, "dataSource");
    }

    /** Length of a WAV (from its header) or an MP3 (sum of its frames) in milliseconds. */
    static int durationMillis(File file) {
        try {
            if (file.getName().endsWith(".wav")) {
                try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
                    wav.seek(28);
                    int byteRate = Integer.reverseBytes(wav.readInt());
                    return (int) ((file.length() - 44) * 1000 / byteRate);
                }
            }
            Bitstream bitstream = new Bitstream(new FileInputStream(file));
            float millis = 0;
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
            Thread.currentThread().interrupt();
        }
    }
}
