/*
 * Tests the lesson screen and supplies helpers that the practice-screen tests reuse. openLesson
 * fetches titles from the content server and opens a lesson. launch keeps the Choreographer paused
 * so frames follow test time. closeLaunched destroys what launch recorded. settle drains due
 * main-looper work without advancing time, and find walks the view tree. One test plays, seeks and
 * switches audio and moves between lessons; the other checks the highlight index against given
 * timestamps.
 */
package dev.doom.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import dev.doom.com.callback.DownloadCallback;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.run.Host;
import dev.doom.com.view.AdvancedProgressBar;
import stubs.server.ContentServer;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens a lesson as the lesson list does, after the titles the home screen downloads first. */
    static MainActivity openLesson(int lesson) throws Exception {
        ContentServer.start();
        Host.grantAll();
        // The callback ignores both progress text and the no-connection case. Only the downloaded
        // title files matter here.
        Tools.downloadAndUnzipFiles(RuntimeEnvironment.getApplication(), new DownloadCallback() {
            public void hasNoConnection() {
            }

            public void updateContent(String value) {
            }
        }, new String[]{Tools.getServerAddress() + "title.zip"});
        // lesson_zero takes a zero-based index, so 0 opens the lesson titled 1.
        MainActivity activity = launch(MainActivity.class, new Intent().putExtra("lesson_zero", lesson));
        ListView list = activity.findViewById(R.id.listScript);
        // Waits up to 20 s for script rows, since the lesson's own files download first.
        assertTrue(Host.waitFor(() -> list.getCount() > 0, 20000));
        return activity;
    }

    /**
     * Controllers started through launch, newest first. closeLaunched therefore destroys them in
     * reverse launch order.
     */
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    /** Host.launch, then frames are drawn only as the test lets time pass, not ahead of it. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Unpausing frames and idling 50 ms lets pending frames run before the launch. Pausing
        // again afterwards keeps later frames from running ahead of the test's own time steps.
        ShadowChoreographer.setPaused(false);
        Host.idle(50);
        ActivityController<T> controller = Host.launch(type, intent);
        LAUNCHED.add(0, controller);
        ShadowChoreographer.setPaused(true);
        return controller.get();
    }

    @After
    public void tearDown() {
        closeLaunched();
    }

    /** Destroys what the test launched, so no player or recorder of it runs on into the next test. */
    static void closeLaunched() {
        for (ActivityController<?> controller : LAUNCHED) {
            // Each controller goes through pause, stop and destroy in lifecycle order.
            controller.pause().stop().destroy();
        }
        LAUNCHED.clear();
    }

    /** Runs what is due on the main looper without letting time pass, until the condition holds. */
    static void settle(BooleanSupplier condition) {
        // Uses a real-time limit of 5 s. The 10 ms sleeps give player and recorder threads time to
        // post their results, and idle() then runs only the tasks already due, without moving the
        // clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first search that adds every shown view of the given type to found and returns the
     * same list.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Returns the first row whose name view has full alpha, or -1 when no row does. Rows are built
     * fresh from the adapter rather than taken from the list's children.
     */
    private static int highlighted(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.script_row_text_name).getAlpha() == 1f) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void lessonDownloadsPlaysSeeksAndMovesToOtherLessons() throws Exception {
        MainActivity activity = openLesson(0);
        TextView title = activity.findViewById(R.id.textLessonTitle);
        TextView time = activity.findViewById(R.id.textTrackTime);
        ListView list = activity.findViewById(R.id.listScript);
        AdvancedProgressBar ring = activity.findViewById(R.id.progressAudio);
        View play = activity.findViewById(R.id.btnPlay);
        assertEquals("1. Greetings", title.getText().toString());
        assertEquals(11, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Tom", ((TextView) row.findViewById(R.id.script_row_text_name)).getText().toString());
        assertEquals("Hi, Anna.", ((TextView) row.findViewById(R.id.script_row_text_english)).getText().toString());
        // Opening lesson 1 also downloads its normal, slow and split audio and its lesson file.
        // The split file is numbered 11, matching the 11 rows.
        assertTrue(Tools.getNormalFile(1).exists() && Tools.getSlowFile(1).exists()
                && Tools.getSplitFile(1, 11).exists() && Tools.getLessonFile(0).exists());

        // the guided tour: two steps, each dismissed with its button
        for (int step = 0; step < 2; step++) {
            // Each tour step appears after a delay, and exactly one step is shown at a time.
            Host.idle(300);
            List<MaterialShowcaseView> tour = find(activity.getWindow().getDecorView(), MaterialShowcaseView.class, new ArrayList<>());
            assertEquals(1, tour.size());
            find(tour.get(0), Button.class, new ArrayList<>()).get(0).performClick();
        }

        // normal audio: the time and the highlighted line follow the lesson's timestamps
        play.performClick();
        Host.idle(1000);
        settle(() -> time.getText().toString().equals("00:01"));
        // At one second, the second line (index 1) is highlighted.
        assertEquals(1, highlighted(list));
        // mAngle is read by reflection to show that the ring has advanced.
        assertTrue((float) ReflectionHelpers.getField(ring, "mAngle") > 0);

        // touching the ring on its right side seeks to a quarter of the 8.8 s track
        float x = ring.getWidth() / 2f + ring.getWidth() * 0.4f;
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, ring.getHeight() / 2f, 0));
        Host.idle(100);
        settle(() -> time.getText().toString().equals("00:02"));
        assertEquals(2, highlighted(list));

        // played to its end, the button is ready to play again
        Host.idle(7000);
        // The time drops back to 00:00 and the button's tag returns to 1.
        settle(() -> time.getText().toString().equals("00:00") && (int) play.getTag() == 1);
        assertEquals("Play", play.getContentDescription().toString());

        // slow audio: 3 s is inside line 3 by the slow timestamps (line 4 by the normal ones)
        activity.findViewById(R.id.switchMode).performClick();
        play.performClick();
        Host.idle(3000);
        settle(() -> time.getText().toString().equals("00:03"));
        assertEquals(2, highlighted(list));
        // A second tap pauses playback: the time stays at 00:03 over the next second.
        play.performClick();
        Host.idle(1000);
        assertEquals("00:03", time.getText().toString());
        assertEquals("Play", play.getContentDescription().toString());

        // forward and rewind load the next and previous lessons; the tour is not shown again
        activity.findViewById(R.id.btnForward).performClick();
        // Lesson 2 has 9 lines; forward loads it in the same activity.
        assertTrue(Host.waitFor(() -> title.getText().toString().equals("2. At the Café") && list.getCount() == 9, 20000));
        Host.idle(500);
        assertEquals(0, find(activity.getWindow().getDecorView(), MaterialShowcaseView.class, new ArrayList<>()).size());
        activity.findViewById(R.id.btnRewind).performClick();
        assertTrue(Host.waitFor(() -> title.getText().toString().equals("1. Greetings") && list.getCount() == 11, 20000));
    }

    @Test
    public void highlightedRowIsTheLastTimestampReached() {
        // Built directly without a launch, since getHighlightIdx only needs its arguments.
        MainActivity activity = new MainActivity();
        ArrayList<Integer> stamps = new ArrayList<>(Arrays.asList(0, 836, 1829));
        // Null or empty timestamps both give 0.
        assertEquals(0, activity.getHighlightIdx(null, 500));
        assertEquals(0, activity.getHighlightIdx(new ArrayList<>(), 500));
        assertEquals(0, activity.getHighlightIdx(stamps, 0));
        assertEquals(0, activity.getHighlightIdx(stamps, 835));
        // A line is highlighted from its own timestamp on: 836 selects index 1, while 835 still
        // gives 0.
        assertEquals(1, activity.getHighlightIdx(stamps, 836));
        assertEquals(1, activity.getHighlightIdx(stamps, 1828));
        assertEquals(2, activity.getHighlightIdx(stamps, 1829));
        // Any time past the last timestamp stays on the last line.
        assertEquals(2, activity.getHighlightIdx(stamps, 9000));
        // before the first line begins
        assertEquals(0, activity.getHighlightIdx(new ArrayList<>(Arrays.asList(400, 836, 1829)), 100));
    }
}
