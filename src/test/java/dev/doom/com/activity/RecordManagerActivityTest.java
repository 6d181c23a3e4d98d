/*
 * Robolectric tests drive the record manager screen over WAV files written into the app folder's
 * "record" directory. They cover the lesson and age filters, the playback dialog, swipe to delete,
 * swipe to share, and an empty list when the folder cannot be listed. Each test grants permissions
 * through Host, writes recordings with record(), then calls launch(). launch() stores the activity
 * and its RecyclerView in fields that every other helper reads, so it must run before select,
 * assertRows, row, text or swipe. Row positions are found through view holders, so only rows that
 * are laid out can be addressed.
 */
package dev.doom.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oblevia.englishspeak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.run.Host;
import dev.doom.com.view.AudioDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerActivityTest {
    /**
     * Both fields are null until launch() sets them; the helpers below assume a launched activity.
     */
    private RecordManagerActivity mActivity;
    private RecyclerView mList;

    @Test
    public void listsFiltersPlaysDeletesAndSharesRecordings() throws Exception {
        Host.grantAll();
        File lesson1 = record(Constants.HOUR, 1);
        File lesson2 = record(2 * Constants.DAY, 2);
        launch();
        // The first launch shows the instruction hint, and its negative button must turn it off
        // for good, as the preference check below expects.
        AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
        hint.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(50);
        // The default is true, so a key that was never written also fails the assertion.
        assertFalse(Tools.getBooleanPref(mActivity, mActivity.getString(R.string.pref_key_rec_mgr_show_instruction), true));

        assertRows(2);
        // A set is compared because the test does not assume any row order.
        assertEquals(Set.of("Lesson 1", "Lesson 2"), Set.of(text(0, R.id.text_lesson), text(1, R.id.text_lesson)));
        // The test expects spinner position 2 to keep only Lesson 2 and position 0 to clear the
        // lesson filter again.
        select(R.id.spinner_lesson, 2);
        assertRows(1);
        assertEquals("Lesson 2", text(0, R.id.text_lesson));
        // The first 15 characters of the name are taken as the timestamp record() wrote; they are
        // parsed back and shown in the display format the row must use.
        Date time = new SimpleDateFormat(Constants.SESSION_DATE_FORMAT, Locale.getDefault()).parse(lesson2.getName().substring(0, 15));
        assertEquals(new SimpleDateFormat(Constants.DISPLAY_DATE_FORMAT, Locale.getDefault()).format(time), text(0, R.id.text_time));
        select(R.id.spinner_lesson, 0);
        // Option 5 is the one-day filter, so the one-hour-old Lesson 1 stays and the two-day-old
        // Lesson 2 drops out.
        select(R.id.spinner_time, 5);
        assertRows(1);
        assertEquals("Lesson 1", text(0, R.id.text_lesson));

        // A tap on the row's foreground layout opens an AudioDialog titled with the playing-file
        // prefix plus the file name.
        row(0).findViewById(R.id.foreground_layout).performClick();
        AudioDialog player = (AudioDialog) ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        assertEquals(mActivity.getString(R.string.dialog_playing_file) + lesson1.getName(),
                ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
        // the one-second recording plays to its end
        Host.idle(1500);
        // Once playback ends, the start button's content description must read "play" again.
        assertEquals(mActivity.getString(R.string.main_btn_play_des), player.findViewById(R.id.button_start).getContentDescription());
        player.dismiss();

        select(R.id.spinner_time, 0);
        assertRows(2);
        // Rows have no fixed order, so Lesson 1's position is looked up before it is swiped.
        int first = text(0, R.id.text_lesson).equals("Lesson 1") ? 0 : 1;
        // A positive horizontal swipe deletes the recording, both the row and the file on disk.
        swipe(first, 300);
        assertRows(1);
        assertFalse(lesson1.exists());

        // A negative swipe shares instead: it starts a chooser that wraps a send intent with a
        // content URI built from the provider authority, "/record/" and the file name, plus a read
        // grant, and the file is kept.
        swipe(0, -300);
        Intent chooser = Host.nextStarted(mActivity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://" + mActivity.getString(R.string.file_provider_authorities) + "/record/" + lesson2.getName()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(lesson2.exists());
    }

    @Test
    public void eachAgeOptionKeepsTheRecordingsThatYoung() throws Exception {
        Host.grantAll();
        // The ages are in hours: 12 hours, then 2, 5, 10, 20 and 40 days. Each stricter option
        // drops exactly one file; option 1 (30 days) drops the 40-day file, and option 5 (1 day)
        // keeps only the 12-hour one.
        long[] ages = {12, 2 * 24, 5 * 24, 10 * 24, 20 * 24, 40 * 24};
        for (int i = 0; i < ages.length; i++) {
            record(ages[i] * Constants.HOUR, i + 1);
        }
        launch();
        // All, 30, 14, 7, 3 and 1 days
        for (int option = 0; option < 6; option++) {
            select(R.id.spinner_time, option);
            assertRows(6 - option);
        }
    }

    @Test
    public void aQuickSecondTapPlaysTheSecondRecordAndAnUnreadableOneOpensSilently() throws Exception {
        Host.grantAll();
        File unreadable = record(Constants.HOUR, 1);
        record(2 * Constants.HOUR, 2);
        // The shadow player throws an IOException as soon as its data source is set to this file's
        // path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getAbsolutePath()), new IOException("unreadable"));
        launch();
        assertRows(2);
        // The position of Lesson 2, the readable recording.
        int second = text(0, R.id.text_lesson).equals("Lesson 2") ? 0 : 1;

        // the second tap comes while the first record's dialog is still showing
        row(1 - second).findViewById(R.id.foreground_layout).performClick();
        row(second).findViewById(R.id.foreground_layout).performClick();
        // The latest dialog belongs to the second tap. After 1.5 seconds it still shows a play
        // button, which means the readable one-second file played through to its end.
        AudioDialog player = (AudioDialog) ShadowDialog.getLatestDialog();
        Host.idle(1500);
        assertTrue(player.isShowing());
        assertEquals(mActivity.getString(R.string.main_btn_play_des), player.findViewById(R.id.button_start).getContentDescription());
        player.dismiss();
        Host.idle(50);

        // A tap on the unreadable recording must still open a dialog.
        row(1 - second).findViewById(R.id.foreground_layout).performClick();
        player = (AudioDialog) ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // pause, then resume: with nothing to play, neither does anything
        player.findViewById(R.id.button_start).performClick();
        player.findViewById(R.id.button_start).performClick();
        // Lets posted work run; the test passes as long as nothing throws.
        Host.idle(100);
    }

    @Test
    public void aRecordFolderThatCannotBeListedShowsNoRows() throws Exception {
        Host.grantAll();
        // a file where the folder should be cannot be listed
        assertTrue(new File(Tools.getAppFolder(), "record").createNewFile());
        launch();
        assertRows(0);
    }

    /**
     * Writes a WAV dated age milliseconds before now and named with the session timestamp, a dash,
     * the lesson number and ".wav". 88200 zero bytes at 22050 samples a second, two channels and
     * 16 bits give the one second of audio the playback checks wait out.
     */
    private static File record(long age, int lesson) throws Exception {
        File dir = new File(Tools.getAppFolder(), "record");
        dir.mkdirs();
        String time = new SimpleDateFormat(Constants.SESSION_DATE_FORMAT, Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - age));
        File file = new File(dir, time + "-" + lesson + ".wav");
        Tools.savePcmToWave(new byte[88200], file, 2, 22050, 16);
        return file;
    }

    /**
     * Host.launch creates the activity with an empty intent; its list is fetched once and reused
     * by the helpers.
     */
    private void launch() {
        mActivity = Host.launch(RecordManagerActivity.class, new Intent()).get();
        mList = mActivity.findViewById(R.id.recycler_view_record);
    }

    private void select(int spinner, int position) {
        ((Spinner) mActivity.findViewById(spinner)).setSelection(position);
        // Gives the spinner's listener time to start filtering before the caller asserts.
        Host.idle(100);
    }

    private void assertRows(int count) {
        // the scan a selection starts hides the list until its result is shown
        View list = mActivity.findViewById(R.id.layout_recycler);
        // Both the adapter count and the child count must match within 5000 ms, so rows are bound
        // before row() looks them up.
        assertTrue("rows: " + count, Host.waitFor(() -> list.getVisibility() == View.VISIBLE
                && mList.getAdapter().getItemCount() == count && mList.getChildCount() == count, 5000));
        Host.idle(100);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this fails on rows that are off screen.
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void swipe(int position, float dx) {
        Host.swipe(mList, row(position), dx);
        // Leaves a second for the swipe animation and the delete or share that follows it.
        Host.idle(1000);
    }
}
