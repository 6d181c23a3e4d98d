package dev.doom.com.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdView;
import com.oblevia.englishspeak.R;

import dev.doom.com.adapter.ScriptRowAdapter;
import dev.doom.com.callback.AudioCallback;
import dev.doom.com.englishspeak.AdsUtil;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.media.RecordPlayer;
import dev.doom.com.task.MainLoadingTask;
import dev.doom.com.view.AdvancedProgressBar;

import java.io.File;
import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * main activity, where the audio track and content is presented
 *
 */

public class MainActivity extends BaseActivity implements View.OnClickListener{
    private SwitchCompat mSwitchMode;
    private TextView mTextLessonTitle, mTextTrackTime, mTvContent;
    private ImageButton mBtnRewind, mBtnPlay, mBtnRecord, mBtnForward;
    private ListView mListScript;
    private AdvancedProgressBar mProgressAudio;

    private LinearLayout mLoadingLayout, mLayoutScript;

    private ScriptRowAdapter mScriptRowAdapter;

    private MainLoadingTask mLoadingTask;
    private RecordPlayer mRecordPlayer;

    //list of timestamp of normal and slow audio track
    private ArrayList<Integer> mListTimestampNormal;
    private ArrayList<Integer> mListTimestampSlow;
    private int mLesson;

    private AdView adview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mLesson = getIntent().getIntExtra(Constants.LESSON_START_ZERO, 0);

        initView();
        startLoadingTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are resumed only for users who have not upgraded.
        if(adview != null && !isUpgrade()){
            adview.resume();
        }
    }

    @Override
    protected void onPause(){
        if(adview != null){
            adview.pause();
        }
        super.onPause();

        if(mRecordPlayer != null){
            Debug.dlog("Pause media player");
            mRecordPlayer.pause();
        }

        // Playback is paused when leaving the screen, so the button goes back to its play state to
        // match.
        if (mBtnPlay != null) {
            mBtnPlay.setTag(Constants.TAG_START);
            mBtnPlay.setImageResource(R.drawable.play_icon);
            mBtnPlay.setContentDescription(getString(R.string.main_btn_play_des));
        }
    }

    @Override
    protected void onDestroy() {
        if(adview != null){
            adview.destroy();
        }
        super.onDestroy();
        // Releasing the player after the view teardown is fine here because freeMediaResource
        // checks each field for null.
        freeMediaResource();
        if(mLoadingTask != null){
            // Cancels loading still in flight so it does not keep writing into this destroyed
            // activity.
            mLoadingTask.cancel(true);
        }
    }

    /**
     * Initialize the view, set listener
     */
    private void initView(){
        mLoadingLayout = findViewById(R.id.layoutLoading);
        mLayoutScript = findViewById(R.id.layoutScript);
        mTvContent = findViewById(R.id.tv_content);
        mTextLessonTitle = findViewById(R.id.textLessonTitle);
        mTextTrackTime = findViewById(R.id.textTrackTime);
        mListScript = findViewById(R.id.listScript);
        mProgressAudio = findViewById(R.id.progressAudio);
        mSwitchMode = findViewById(R.id.switchMode);
        mBtnForward = findViewById(R.id.btnForward);
        mBtnPlay = findViewById(R.id.btnPlay);
        mBtnRewind = findViewById(R.id.btnRewind);
        mBtnRecord = findViewById(R.id.btnRecord);

        //if mode is changed, stop the current audio
        mSwitchMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The player holds the file of the old mode, so it is released and the play button
                // reset; the next play opens the file for the newly selected mode.
                freeMediaResource();
            }
        });

        mBtnPlay.setTag(Constants.TAG_START);
        mBtnPlay.setContentDescription(getString(R.string.main_btn_play_des));

        mBtnForward.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBtnRewind.setOnClickListener(this);
        mBtnRecord.setOnClickListener(this);

        mScriptRowAdapter = new ScriptRowAdapter(this);
        mListScript.setAdapter(mScriptRowAdapter);

        //Banner ads
        adview = findViewById(R.id.adview);
        AdsUtil.loadBannerAds(adview);
    }

    /**
     * Check if the permission is granted or not
     * Start loading data if the permission is granted
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both storage permissions must be granted, whatever request this result belongs to; if
        // either is denied nothing loads and the loading layout stays.
        if(bHasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && bHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // Only one loading task runs at a time; an earlier one is cancelled before a new one
            // starts.
            if(mLoadingTask != null){
                mLoadingTask.cancel(true);
            }
            mLoadingTask = new MainLoadingTask(this);
            mLoadingTask.execute(mLesson);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnRewind :
                //Back to previous lesson and start loading data
                if(mLesson > 0){
                    // The old player is released before the index changes, so playAudioTrack
                    // cannot resume audio from the previous lesson.
                    freeMediaResource();
                    mLesson --;
                    Debug.dlog("Move to lesson #" + (mLesson + 1));
                    startLoadingTask();
                }
                break;

            case R.id.btnForward :
                //Move to next lesson and start loading data
                if(mLesson < Constants.NUMBER_OF_LESSONS - 1){
                    freeMediaResource();
                    mLesson ++;
                    Debug.dlog("Move to lesson #" + (mLesson + 1));
                    startLoadingTask();
                }
                break;

            case R.id.btnPlay :
                // Tag 1 means the button shows play (player idle or paused); tag 2 means it shows
                // pause (playing). Every place that resets the button writes tag 1 alongside the
                // play icon.
                if((int)view.getTag() == Constants.TAG_START){
                    ((ImageButton)view).setImageResource(R.drawable.pause_icon);
                    view.setContentDescription(getString(R.string.main_btn_pause_des));
                    view.setTag(Constants.TAG_STOP);
                    playAudioTrack();
                }else{
                    ((ImageButton)view).setImageResource(R.drawable.play_icon);
                    view.setContentDescription(getString(R.string.main_btn_play_des));
                    view.setTag(Constants.TAG_START);
                    if(mRecordPlayer != null){
                        mRecordPlayer.pause();
                    }
                }
                break;

            case R.id.btnRecord :
                Intent intent = new Intent(this, RecordActivity.class);
                intent.putExtra(Constants.LESSON_START_ZERO, mLesson);
                startActivity(intent);
                break;
        }
    }

    /**
     * If storage permissions are granted, a loading task is created to load the lesson
     * If not, ask for the permissions
     */
    public void startLoadingTask(){
        //Start loading data
        if(bHasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && bHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // Cancel any running load so a slower earlier lesson cannot overwrite the newer one's
            // data.
            if(mLoadingTask != null){
                mLoadingTask.cancel(true);
            }
            mLoadingTask = new MainLoadingTask(this);
            mLoadingTask.execute(mLesson);
        }else{
            //request permission
            bRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Free media player resource
     * reset button's state
     */
    public void freeMediaResource(){
        // Every view is checked for null since this also runs from onDestroy and the mode
        // listener.
        if (mTextTrackTime != null)
            mTextTrackTime.setText(getString(R.string.text_track_time_zero));

        if(mBtnPlay != null){
            mBtnPlay.setTag(Constants.TAG_START);
            mBtnPlay.setImageResource(R.drawable.play_icon);
            mBtnPlay.setContentDescription(getString(R.string.main_btn_play_des));
        }

        if(mRecordPlayer != null){
            mRecordPlayer.release();
            // Setting null makes the next playAudioTrack build a fresh player instead of resuming.
            mRecordPlayer = null;
        }

        if(mProgressAudio != null){
            mProgressAudio.setAngle(0);
        }
    }

    /**
     * Start playing the current selected mode(normal/slow) audio track
     */
    public void playAudioTrack(){
        //get correct path of the file
        File file = mSwitchMode.isChecked()?
                Tools.getSlowFile(mLesson + 1) : Tools.getNormalFile(mLesson + 1);

        //if the recordplayer already exists, resume it; else create a new RecordPlayer
        if(mRecordPlayer != null){
            mRecordPlayer.resume();
        }else{
            mRecordPlayer = new RecordPlayer(file.getAbsolutePath());
            // Read once and captured by the callbacks below; the progress angle divides by it, so
            // a zero duration would throw on the first position update.
            final int audioDuration = mRecordPlayer.getAudioDuration();

            //Listen to update position of audio track
            RecordPlayer.PlayerCallback playerCallback = new RecordPlayer.PlayerCallback() {
                @Override
                public void onPositionUpdate(final int position) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //update the view
                            if(mProgressAudio != null){
                                // Progress is mapped onto a 0–360 degree sweep; multiplying before
                                // dividing keeps integer precision. Example: position 30000 of a
                                // 120000 ms track gives 30000 * 360 / 120000 = 90 degrees. The
                                // product overflows int only past about 5.9 million ms, so tracks
                                // stay well under that.
                                mProgressAudio.setAngle(position * Constants.MAX_PROGRESS_CIRCLE / audioDuration);
                            }

                            // Position is in milliseconds; 125000 ms shows as minute 2, seconds 5.
                            int minute = position / 1000 / 60;
                            int seconds = (position / 1000) % 60;
                            if (mTextTrackTime != null)
                                mTextTrackTime.setText(String.format(getString(R.string.text_track_time_format), minute, seconds));

                            int highlightIdx;
                            if (mSwitchMode != null && mSwitchMode.isChecked())
                                highlightIdx = getHighlightIdx(mListTimestampSlow, position);
                            else
                                highlightIdx = getHighlightIdx(mListTimestampNormal, position);

                            if (mScriptRowAdapter != null)
                                mScriptRowAdapter.setHighlightIdx(highlightIdx);

                            if(mListScript != null){
                                // Scrolls the highlighted row to 7/20 (35%) of the list's measured
                                // height from the top, so the current line sits a little above the
                                // middle with the next lines visible below it.
                                mListScript.smoothScrollToPositionFromTop(highlightIdx, mListScript.getMeasuredHeight() * 7 / 20);
                            }
                        }
                    });
                }

                @Override
                public void onComplete() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike onPositionUpdate, these views are used without null checks.
                            mProgressAudio.setAngle(0);
                            mBtnPlay.setTag(Constants.TAG_START);
                            mBtnPlay.setImageResource(R.drawable.play_icon);
                            mBtnPlay.setContentDescription(getString(R.string.main_btn_play_des));
                            if (mTextTrackTime != null)
                                mTextTrackTime.setText(getString(R.string.text_track_time_zero));
                        }
                    });
                }
            };
            mRecordPlayer.setCallback(playerCallback);

            //Set listener with the application-layered progress bar
            mProgressAudio.setDuration(audioDuration);
            mProgressAudio.setCallback(new AudioCallback() {
                @Override
                public void pause() {
                }

                @Override
                public void resume() {
                }

                @Override
                public void select(int position) {
                    if(mRecordPlayer != null){
                        mRecordPlayer.seekTo(position);
                    }
                }
            });

            // Playback starts only after both callbacks are set, so no position update or
            // completion is missed.
            mRecordPlayer.resume();
        }
    }

    /**
     * Find the row whose time range contains the position, like a subtitle track
     * @param listTimestamp - list of timestamp of current mode
     * @param position - current position in milliseconds
     * @return index of highlight row
     */
    public int getHighlightIdx(ArrayList<Integer> listTimestamp, int position){
        // With no timestamps loaded yet (loading not finished), the first row stays highlighted.
        if(listTimestamp == null) return 0;
        for (int i = 0; i < listTimestamp.size(); i++){
            // Rows are tried in order, so the first row whose next timestamp is still ahead is the
            // one playing; a position before the first timestamp stays on row 0. The last row
            // matches any position that reached the loop, so a position past the final timestamp
            // highlights the last row. The i + 1 lookup is only evaluated when i is not the last
            // index, so it never reads past the end.
            if(i == listTimestamp.size() - 1 || position < listTimestamp.get(i + 1)){
                return i;
            }
        }
        // Reached for an empty list, which highlights row 0.
        return 0;
    }

    /**
     * Show a loading text and a loading circle on top of the content view
     * @param strMsg
     */
    @Override
    public void showLoadingLayout(String strMsg) {
        if(mLoadingLayout != null){
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        if(mLayoutScript != null){
            mLayoutScript.setVisibility(View.GONE);
        }
        if(mTvContent != null){
            mTvContent.setText(strMsg);
        }
    }

    /**
     * Hide loading layout
     */
    @Override
    public void hideLoadingLayout() {
        if(mLoadingLayout != null){
            mLoadingLayout.setVisibility(View.GONE);
        }
        if(mLayoutScript != null){
            mLayoutScript.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display an alert dialog to notify that the network is not available
     */
    @Override
    public void showNoConnectionDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Without a connection the lesson cannot load, so the screen closes when the
                // dialog is dismissed.
                finish();
            }
        };

        mInfoDialog = Tools.showAlertDialogOneButton(this,
                getString(R.string.base_no_connection), onClickListener);
    }

    /**
     * Set content of loading layout
     * @param strMsg
     */
    @Override
    public void updateContent(String strMsg) {
        if(mTvContent != null){
            mTvContent.setText(strMsg);
        }
    }

    /**
     * Set lesson title of lesson
     * @param strTitle
     */
    @Override
    public void setLessonTitle(String strTitle){
        if(mTextLessonTitle != null){
            mTextLessonTitle.setText(strTitle);
        }
    }

    /**
     * Temporarily store the timestamp list of normal audio
     * @param listTimestamp - list of timestamps in milliseconds
     */
    @Override
    public void setNormalTimestamp(ArrayList<Integer> listTimestamp) {
        mListTimestampNormal = listTimestamp;
    }

    /**
     * Temporarily store the timestamp list of slow audio
     * @param listTimestamp - list of timestamps in milliseconds
     */
    @Override
    public void setSlowTimestamp(ArrayList<Integer> listTimestamp) {
        mListTimestampSlow = listTimestamp;
    }

    /**
     * Refresh data of listview
     * @param statements - list of lines of script
     * @param engStatements - list of English lines shown with the script lines
     */
    @Override
    public void refreshData(ArrayList<String> statements, ArrayList<String> engStatements) {
        Debug.dlog("Refresh data: " + statements.size());
        mScriptRowAdapter.refreshData(statements, engStatements);
        // New script content starts with the first row highlighted, matching position 0.
        mScriptRowAdapter.setHighlightIdx(0);

        //Create tourguide to introduce the functions
        MaterialShowcaseSequence tourGuide = new MaterialShowcaseSequence(this, getString(R.string.main_show_case));
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200);
        config.setFadeDuration(300);
        tourGuide.setConfig(config);

        tourGuide.addSequenceItem(mSwitchMode, getString(R.string.main_slow_mode),
                getString(R.string.main_slow_ins), getString(R.string.button_got_it));

        tourGuide.addSequenceItem(mBtnRecord, getString(R.string.main_practice_mode),
                getString(R.string.main_practice_ins), getString(R.string.button_got_it));

        tourGuide.start();
    }

    /**
     * Is upgraded or not
     */
    private boolean isUpgrade() {
        return AdsUtil.isUpgrade();
    }
}
