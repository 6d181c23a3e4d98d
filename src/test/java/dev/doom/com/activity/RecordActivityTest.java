/*
 * Tests the practice screen opened from lesson 1. It covers recording one character's lines while
 * the other character's lines are played, stopping a session, free-agent recording, and how
 * speakers are gathered from the script. It reuses the lesson-screen helpers, so frames follow
 * test time and launched screens are destroyed after each test. The merged WAV is checked with
 * MergeAudioTaskTest helpers, and the playback dialog that follows is driven through pause, resume
 * and a seek.
 */
package dev.doom.com.activity;

import static dev.doom.com.activity.MainActivityTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import dev.doom.com.englishspeak.MainApplication;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.run.Host;
import dev.doom.com.task.MergeAudioTaskTest;
import dev.doom.com.view.AudioDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @After
    public void tearDown() {
        MainActivityTest.closeLaunched();
    }

    /** Lesson 1 opened, then its practice button tapped. */
    private static RecordActivity openPractice() throws Exception {
        MainActivity main = MainActivityTest.openLesson(0);
        main.findViewById(R.id.btnRecord).performClick();
        // The intent started by the practice button is relaunched through the paused-frame
        // launcher, so tearDown destroys it too.
        RecordActivity activity = MainActivityTest.launch(RecordActivity.class, Host.nextStarted(main));
        TextView count = activity.findViewById(R.id.textCount);
        // The count shows the current line over the total, which is 11 for lesson 1.
        assertTrue(Host.waitFor(() -> count.getText().toString().equals("1/11"), 10000));
        return activity;
    }

    private static AudioDialog awaitDialog() {
        // Waits up to 20 s, because merging runs before the dialog is shown.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AudioDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        Host.idle(100);
        return (AudioDialog) ShadowDialog.getLatestDialog();
    }

    private static File[] recordFiles() {
        // Lists the recordings but leaves out dot files such as .nomedia. A null from listFiles
        // becomes an empty array.
        File[] files = new File(Tools.getAppFolder(), "record").listFiles(f -> !f.getName().startsWith("."));
        return files == null ? new File[0] : files;
    }

    /**
     * Parses mm:ss into seconds, so 01:05 gives 65.
     */
    private static int seconds(TextView time) {
        String[] parts = time.getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @Test
    public void practisesOneCharacterAndPlaysTheMergedRecording() throws Exception {
        RecordActivity activity = openPractice();
        Spinner spinner = activity.findViewById(R.id.spinnerCharacterSelector);
        TextView count = activity.findViewById(R.id.textCount);
        TextView time = activity.findViewById(R.id.textTime);
        View image = activity.findViewById(R.id.imageDescription);
        assertEquals("1. Greetings", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(Arrays.asList("Tom", "Anna", "Free agent"),
                Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1), spinner.getItemAtPosition(2)));

        // as Tom: his first line is recorded, Anna's reply is played from its split file
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals("Recording", image.getContentDescription().toString());
        // Real time passes so the recorder captures some audio before Next.
        Thread.sleep(300);
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals("2/11", count.getText().toString());
        assertEquals("Listening", image.getContentDescription().toString());
        Host.idle(1000);
        settle(() -> time.getText().toString().equals("00:01"));
        Host.idle(100);
        settle(() -> count.getText().toString().equals("3/11"));
        activity.findViewById(R.id.btnPrev).performClick();
        assertEquals("2/11", count.getText().toString());
        Host.idle(1100);
        settle(() -> count.getText().toString().equals("3/11"));

        // the rest: Tom's lines recorded, then Next; Anna's lines move on when they end
        long end = System.currentTimeMillis() + 30000;
        // Loops for up to 30 s: each recording line gets 300 ms and then Next, while 100 ms idles
        // let the played lines finish.
        while (!(ShadowDialog.getLatestDialog() instanceof AudioDialog) && System.currentTimeMillis() < end) {
            if (image.isShown() && image.getContentDescription().toString().equals("Recording")) {
                Thread.sleep(300);
                activity.findViewById(R.id.btnNext).performClick();
            }
            Host.idle(100);
        }
        AudioDialog dialog = awaitDialog();

        // one WAV: Anna's five split MP3s decoded and Tom's six recordings, whole buffers each
        File[] files = recordFiles();
        // Only the merged WAV remains. Its name is a date-time stamp followed by -1.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{8}_\\d{6}-1\\.wav"));
        int annaBytes = 0;
        for (int line = 2; line <= 10; line += 2) {
            annaBytes += MergeAudioTaskTest.decodedBytes(Tools.getSplitFile(1, line));
        }
        // The int at offset 40 is the WAV data size. Subtracting the played bytes leaves the
        // recorded bytes, which must be a whole number of buffers of getBufferElements2Record
        // two-byte samples.
        int recorded = MergeAudioTaskTest.checkWave(files[0]).getInt(40) - annaBytes;
        assertTrue(recorded > 0 && recorded % (Tools.getBufferElements2Record() * 2) == 0);
        // Finishing the session marks the first lesson as finished.
        assertTrue(MainApplication.getInstance().initFinishedLesson()[0]);

        // the dialog plays it: pause, resume, and seek to the middle on its bar
        assertEquals(activity.getString(R.string.dialog_playing_file) + files[0].getName(), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TextView dialogTime = dialog.findViewById(R.id.text_time);
        View button = dialog.findViewById(R.id.button_start);
        Host.idle(1000);
        settle(() -> dialogTime.getText().toString().equals("00:01"));
        button.performClick();
        assertEquals("Play", button.getContentDescription().toString());
        Host.idle(1000);
        assertEquals("00:01", dialogTime.getText().toString());
        button.performClick();
        assertEquals("Pause", button.getContentDescription().toString());
        View bar = dialog.findViewById(R.id.progress_audio);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        Host.idle(100);
        // The middle second of the WAV: remove the 44-byte header, turn the rest into milliseconds
        // at 88200 bytes per second, then halve it. For example, 441044 bytes gives 5000 ms, a
        // middle at 2500 ms, and 2 s.
        int middle = (int) ((files[0].length() - 44) * 1000 / 88200 / 2 / 1000);
        settle(() -> seconds(dialogTime) == middle);
    }

    @Test
    public void stopDiscardsACharacterSessionAndMergesAFreeAgentOne() throws Exception {
        RecordActivity activity = openPractice();
        Spinner spinner = activity.findViewById(R.id.spinnerCharacterSelector);
        Button start = activity.findViewById(R.id.btnStart);

        start.performClick();
        Thread.sleep(200);
        // Start creates a recording file at once.
        assertEquals(1, recordFiles().length);
        // Stopping a character session deletes its file and hides Next.
        start.performClick();
        assertEquals("Start", start.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnNext).getVisibility());
        assertEquals(0, recordFiles().length);

        // Position 2 is Free agent, which shows the whole script as speaker-prefixed lines.
        spinner.setSelection(2);
        Host.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutFreeAgent).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.textScriptFreeAgent)).getText().toString()
                .startsWith("Tom: Hi, Anna.\nAnna: Hello, Tom.\n"));
        start.performClick();
        Thread.sleep(500);
        File[] pcm = recordFiles();
        assertEquals(1, pcm.length);
        // A free-agent session records to a .pcm file named by date and time.
        assertTrue(pcm[0].getName().matches("\\d{8}_\\d{6}\\.pcm"));
        start.performClick();
        AudioDialog dialog = awaitDialog();

        // The WAV takes the PCM file's name with -1.wav in place of .pcm, and it is the only file
        // left.
        File wav = new File(pcm[0].getPath().replace(".pcm", "-1.wav"));
        assertArrayEquals(new File[]{wav}, recordFiles());
        int recorded = MergeAudioTaskTest.checkWave(wav).getInt(40);
        // With no played lines merged, the whole data size is recording, again a whole number of
        // buffers.
        assertTrue(recorded > 0 && recorded % (Tools.getBufferElements2Record() * 2) == 0);
        assertEquals(activity.getString(R.string.dialog_playing_file) + wav.getName(), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(MainApplication.getInstance().initFinishedLesson()[0]);
        assertEquals("Start", start.getText().toString());
    }

    @Test
    public void speakersAreTheDistinctNamesInOrderThenFreeAgent() {
        // setStatements is called on an instance that was never launched.
        RecordActivity activity = new RecordActivity();
        activity.setStatements(new ArrayList<>(Arrays.asList(
                "Tom: Hi", "Anna: Hello", "No speaker here", "Tom: Bye", "Bob: Hey", "Anna: See you")));
        // A line without a speaker prefix adds no one, and a repeated name is kept once, in
        // first-seen order. Free agent always comes last.
        assertEquals(Arrays.asList("Tom", "Anna", "Bob", "Free agent"), ReflectionHelpers.getField(activity, "mCharacterList"));
    }
}
