/*
 * Lists recorded WAV files filtered by a lesson spinner and an age spinner, plays a chosen file in
 * a dialog, and hands swiped rows to removeItem or share. onCreate builds the views and then calls
 * scanData, which turns both spinner choices into mLessonStartOne and mTimeInterval and starts a
 * ScanRecordTask. The task reports back through showLoadingLayout, hideLoadingLayout and
 * refreshFilteredFiles. If storage permission is missing, scanData requests it, and
 * onRequestPermissionsResult starts the scan from the stored fields. playSelectedRecord pairs a
 * new RecordPlayer with a new AudioDialog: the dialog's controls drive the player, and the
 * player's progress is posted back to the dialog on the UI thread.
 */
package dev.doom.com.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oblevia.englishspeak.R;

import dev.doom.com.adapter.RecordAdapter;
import dev.doom.com.adapter.RecordItemTouchCallback;
import dev.doom.com.callback.AudioCallback;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.media.RecordPlayer;
import dev.doom.com.task.ScanRecordTask;
import dev.doom.com.view.AudioDialog;

import java.io.File;
import java.util.ArrayList;

public class RecordManagerActivity extends BaseActivity
        implements RecordItemTouchCallback.RecordItemSwipedListener,
        AdapterView.OnItemSelectedListener, RecordAdapter.RecordSelectedCallback {

    /**
     * Lesson number passed to the scan, 0 when the spinner shows "all" or text that does not
     * parse; kept as a field so onRequestPermissionsResult can rerun the same scan.
     */
    long mLessonStartOne = 0;
    /**
     * Age window passed to the scan, in multiples of Constants.DAY; -1 when the selected time id
     * matches no case in scanData.
     */
    long mTimeInterval = -1;

    private View mRecyclerLayout;
    private View mLoadingLayout;
    private TextView mTvContent;
    private Spinner mSpinnerLesson;
    private Spinner mSpinnerTime;
    private RecyclerView mRecyclerViewRecord;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecordAdapter mRecordAdapter;

    private ItemTouchHelper mHelper;
    private RecordItemTouchCallback mItemTouchCallback;
    private ScanRecordTask mScanTask;

    private RecordPlayer mRecordPlayer;
    private AudioDialog mAudioDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_manager);

        // The preference defaults to true, so the instruction dialog appears on every launch until
        // dismissListener stores false under the same key.
        boolean bShow = Tools.getBooleanPref(this,
                getString(R.string.pref_key_rec_mgr_show_instruction),
                true);

        if (bShow) {
            DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tools.putBooleanPref(mContext,
                            getString(R.string.pref_key_rec_mgr_show_instruction),
                            false);
                }
            };
            // Only dismissListener writes the preference; the other button has a null listener and
            // just closes the dialog.
            mInfoDialog = Tools.showAlertDialogTwoButton(this,
                    getString(R.string.rec_mgr_instruction),
                    getString(R.string.button_ok),
                    getString(R.string.button_do_not_show_again),
                    null,
                    dismissListener);
        }
        initView();
        // Must run after initView because scanData reads the selected spinner items; each call
        // cancels any running scan, so repeated triggers leave only the newest task.
        scanData(); // scan media file then filter it
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause playback while the audio dialog is showing
        if (mAudioDialog != null && mAudioDialog.isShowing()) {
            // The player may be null, for example after onDestroy; the dialog is still switched to
            // pause mode so its controls match a stopped player.
            if (mRecordPlayer != null) {
                mRecordPlayer.pause();
            }
            mAudioDialog.setPauseMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) asks the AsyncTask to stop and allows its thread to be interrupted, so a
        // scan started earlier does not keep delivering results.
        if (mScanTask != null) {
            mScanTask.cancel(true);
        }
        if (mAudioDialog != null) {
            // Dismissing runs the dialog's dismiss listener, which releases the player captured
            // when that dialog was built.
            mAudioDialog.dismiss();
            mAudioDialog = null;
        }
        // Releases the player and nulls it; the dialog's dismiss listener releasing it again does
        // nothing.
        if (mRecordPlayer != null) {
            mRecordPlayer.release();
            mRecordPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The super result is kept for other items; the home arrow enabled in initView closes the
        // screen.
        boolean bHandled = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                bHandled = true;
                break;
        }
        return bHandled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for any request code and restarts the scan only when both permissions are now
        // granted; when either is denied, no scan is started.
        if (bHasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && bHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (mScanTask != null) {
                mScanTask.cancel(true);
            }
            mScanTask = new ScanRecordTask(this);
            mScanTask.execute(mLessonStartOne, mTimeInterval);
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_app_default));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mLoadingLayout = findViewById(R.id.layoutLoading);
        mRecyclerLayout = findViewById(R.id.layout_recycler);
        mTvContent = findViewById(R.id.tv_content);

        mSpinnerLesson = findViewById(R.id.spinner_lesson);
        mSpinnerTime = findViewById(R.id.spinner_time);
        mRecyclerViewRecord = findViewById(R.id.recycler_view_record);

        mSpinnerLesson.setOnItemSelectedListener(this);
        mSpinnerTime.setOnItemSelectedListener(this);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewRecord.setLayoutManager(mLayoutManager);

        mRecordAdapter = new RecordAdapter(this);
        mRecyclerViewRecord.setAdapter(mRecordAdapter);

        // A drag flag of 0 disables reordering; swipes to the left or right reach this activity
        // through removeItem or share.
        mItemTouchCallback = new RecordItemTouchCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        mHelper = new ItemTouchHelper(mItemTouchCallback);
        mHelper.attachToRecyclerView(mRecyclerViewRecord);
    }

    /**
     * Rebuilds the filter from both spinners and starts a fresh scan, or asks for storage
     * permission first.
     */
    private void scanData() {
        String strLesson = (String) mSpinnerLesson.getSelectedItem();
        mLessonStartOne = 0;
        // "all" in any letter case keeps lesson 0; other text is parsed, so "12" gives 12, and a
        // non-number is logged and also leaves 0.
        if (!strLesson.equalsIgnoreCase("all")) {
            try {
                mLessonStartOne = Long.parseLong(strLesson);
            } catch (NumberFormatException exception) {
                Debug.elog(strLesson);
            }
        }

        String strTime = (String) mSpinnerTime.getSelectedItem();
        if (!strTime.equalsIgnoreCase("all")) {
            // The case is chosen by the selected item id rather than the text; for example, id 3
            // gives 7 * Constants.DAY.
            int idx = (int) mSpinnerTime.getSelectedItemId();
            Debug.dlog("Select time option: " + strTime + ", id = " + idx);
            // Reset first so that an id with no matching case gives -1 instead of keeping the
            // previous window.
            mTimeInterval = -1;
            switch (idx) {
                case 5:
                    mTimeInterval = Constants.DAY; // 1 day
                    break;
                case 4:
                    mTimeInterval = 3 * Constants.DAY; // 3 days
                    break;
                case 3:
                    mTimeInterval = 7 * Constants.DAY; // 7 days
                    break;
                case 2:
                    mTimeInterval = 14 * Constants.DAY; // 14 days
                    break;
                case 1:
                    mTimeInterval = 30 * Constants.DAY; // 30 days
                    break;
            }
        } else {
            // "all" is treated as a fixed window, not as no limit.
            mTimeInterval = 5 * 365 * Constants.DAY; // 5 * 365 days
        }

        // Both read and write access are required; when either is missing the request is made and
        // the scan waits for onRequestPermissionsResult.
        if (bHasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && bHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Cancelling the previous task keeps two scans from both calling refreshFilteredFiles
            // in an unpredictable order.
            if (mScanTask != null) {
                mScanTask.cancel(true);
            }
            mScanTask = new ScanRecordTask(this);
            mScanTask.execute(mLessonStartOne, mTimeInterval);
        } else {
            bRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void removeItem(int position) {
        // Removal goes through the adapter alone; this method touches neither the list data nor
        // the file.
        Debug.dlog("Remove item: " + position);
        if (mRecordAdapter != null) {
            mRecordAdapter.removeItem(position);
        }
    }

    @Override
    public void share(int position) {
        if (mRecordAdapter == null) {
            return;
        }
        // Adapter items are bare file names, so "abc" becomes <app folder>/record/abc.wav, the
        // same layout playSelectedRecord uses.
        String filePath = Tools.getAppFolder().getPath() + "/record/" + mRecordAdapter.getItem(position) + ".wav";
        // The authority string must match a FileProvider declared for the app; getUriForFile
        // throws IllegalArgumentException for a file outside the provider's configured paths.
        Uri audioUri = FileProvider.getUriForFile(this,
                getString(R.string.file_provider_authorities),
                new File(filePath));
        Intent audioShare = new Intent(Intent.ACTION_SEND);
        audioShare.setType("audio/*");
        audioShare.putExtra(Intent.EXTRA_STREAM, audioUri);
        // The receiving app can open the content URI only through this temporary read grant.
        audioShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // With no app able to receive the share, the exception is only logged and the row is
            // still redrawn below.
            startActivity(Intent.createChooser(audioShare, "Share Sound File"));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        // redraw the swiped item
        mRecordAdapter.notifyItemChanged(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A change on either spinner reruns the whole scan using the current values of both.
        scanData();
    }

    /**
     * Nothing to do: the last scan result stays on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void showLoadingLayout(String message) {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        if (mRecyclerLayout != null) {
            mRecyclerLayout.setVisibility(View.GONE);
        }
        if (mTvContent != null) {
            mTvContent.setText(message);
        }
    }

    @Override
    public void hideLoadingLayout() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mRecyclerLayout != null) {
            mRecyclerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshFilteredFiles(ArrayList<String> filteredFileList) {
        // The scan's result replaces the adapter's data set as a whole.
        if (mRecordAdapter != null) {
            mRecordAdapter.refreshDataSet(filteredFileList);
        }
    }

    /**
     * A new player is created for every selection. Any previous player is released only through
     * the old dialog's dismiss listener, once the old dialog is dismissed below.
     */
    @Override
    public void playSelectedRecord(String fileName) {
        // parse file name to full path
        File file = new File(Tools.getAppFolder(), "record/" + fileName + ".wav");
        // The field switches to the new player at once, before the old dialog is dismissed below.
        mRecordPlayer = new RecordPlayer(file.getAbsolutePath());

        RecordPlayer.PlayerCallback playerCallback = new RecordPlayer.PlayerCallback() {
            @Override
            public void onPositionUpdate(final int position) {
                // Player callbacks may arrive off the main thread, so updates are posted; the
                // isShowing check drops updates that arrive once the dialog has closed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAudioDialog != null && mAudioDialog.isShowing()) {
                            mAudioDialog.setPosition(position);
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAudioDialog != null && mAudioDialog.isShowing()) {
                            mAudioDialog.setCompleteMode();
                        }
                    }
                });
            }
        };
        mRecordPlayer.setCallback(playerCallback);
        // The old dialog's dismiss listener runs after this method, and releases the player it was
        // made with, not the new one.
        final RecordPlayer recordPlayer = mRecordPlayer;
        // The old dialog's dismiss listener releases the old player, which stays referenced
        // through its own captured local.
        if (mAudioDialog != null) {
            mAudioDialog.dismiss();
            mAudioDialog = null;
        }
        String titleMsg = getString(R.string.dialog_playing_file) + file.getName();
        mAudioDialog = new AudioDialog(this, titleMsg);
        // The seek range comes from the new player's duration before any playback starts.
        mAudioDialog.setAudioDuration(mRecordPlayer.getAudioDuration());
        mAudioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // releasing a player already released in onDestroy does nothing
                recordPlayer.release();
            }
        });

        // These controls read the field mRecordPlayer at call time, not the captured recordPlayer,
        // so they act on whichever player is current.
        AudioCallback dialogCallback = new AudioCallback() {
            @Override
            public void resume() {
                mRecordPlayer.resume();
            }

            @Override
            public void pause() {
                mRecordPlayer.pause();
            }

            @Override
            public void select(int position) {
                mRecordPlayer.seekTo(position);
            }
        };
        mAudioDialog.setCallback(dialogCallback);
        // Playback starts through resume before the dialog is shown, so the first position updates
        // may arrive while isShowing is still false and are dropped.
        mRecordPlayer.resume();
        mAudioDialog.show();
    }
}
