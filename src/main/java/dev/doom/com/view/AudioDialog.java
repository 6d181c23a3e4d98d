/*
 * Shows a playback dialog with a title, a horizontal MusicProgressBar, elapsed time text and a
 * play/pause button. The caller sends positions in milliseconds through setPosition, which
 * converts them to bar progress and minutes:seconds text. Dragging the bar converts progress back
 * to milliseconds for AudioCallback.select. The button calls the callback's pause and resume. The
 * views exist only after onCreate has inflated the layout, so the setters check for null first.
 */
package dev.doom.com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import dev.doom.com.callback.AudioCallback;
import dev.doom.com.englishspeak.Constants;

public class AudioDialog extends Dialog {
    private MusicProgressBar mProgressBar;
    private TextView mTextTime;
    private TextView mTextTitle;
    private ImageButton mStartButton;
    private String mTitle;

    private AudioCallback mCallback;

    /**
     * Length in milliseconds used for both conversions. It must not be zero, because setPosition
     * divides by it.
     */
    private int mAudioDuration = 60 * 1000;

    public AudioDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only this constructor sets the title. With the other constructors, mTitle stays null when
     * onCreate puts it into the TextView.
     */
    public AudioDialog(Context context,String title){
        super(context);
        mTitle = title;
    }

    protected AudioDialog(Context context, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View dialog_layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_audio_player, null);
        mProgressBar = dialog_layout.findViewById(R.id.progress_audio);
        mTextTime = dialog_layout.findViewById(R.id.text_time);
        mTextTitle = dialog_layout.findViewById(R.id.tv_title);
        mStartButton = dialog_layout.findViewById(R.id.button_start);

        mTextTitle.setText(mTitle);

        MusicProgressBar.AudioProgressCallback progressCallback = new MusicProgressBar.AudioProgressCallback() {
            @Override
            public void updateProgress(int value) {
                if(mCallback != null){
                    // Multiplies before dividing, so integer division drops nothing needed. With
                    // the default 60000 ms, a value of half MAX_PROGRESS_HORIZONTAL gives 30000.
                    mCallback.select(value * mAudioDuration / Constants.MAX_PROGRESS_HORIZONTAL);
                }
            }
        };

        mProgressBar.setCallback(progressCallback);
        // The tag holds the button state: TAG_STOP means playing (showing pause), TAG_START means
        // paused or complete (showing start). onClick switches between the two.
        mStartButton.setTag(Constants.TAG_STOP);
        // The dialog opens in the playing state, with the pause icon shown.
        mStartButton.setImageResource(R.drawable.audio_pause);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((int)view.getTag() == Constants.TAG_START){
                    view.setTag(Constants.TAG_STOP);
                    ((ImageButton)view).setImageResource(R.drawable.audio_pause);
                    view.setContentDescription(getContext().getString(R.string.main_btn_pause_des));
                    mCallback.resume();
                } else{
                    view.setTag(Constants.TAG_START);
                    ((ImageButton)view).setImageResource(R.drawable.audio_start);
                    view.setContentDescription(getContext().getString(R.string.main_btn_play_des));
                    mCallback.pause();
                }
            }
        });
        // The views are looked up in the inflated layout before it is set as the content, so every
        // field is ready once onCreate returns.
        setContentView(dialog_layout);
    }

    public void setCallback(AudioCallback callback){
        mCallback = callback;
    }
    public void setAudioDuration(int duration){
        mAudioDuration = duration;
    }

    public void setPosition(int position) {
        if (mProgressBar != null)
            mProgressBar.setProgress(position * Constants.MAX_PROGRESS_HORIZONTAL / mAudioDuration);

        if(mTextTime != null){
            // Whole seconds, then split into minutes and seconds. For example, 90500 ms becomes 90
            // s, shown as 1 minute and 30 seconds.
            int sec = position / 1000;
            int min = sec / 60;
            sec = sec % 60;
            mTextTime.setText(String.format(getContext().getString(R.string.text_track_time_format), min,sec));
        }
    }

    /**
     * Shows a full bar and switches the button back to the start state (TAG_START).
     */
    public void setCompleteMode(){
        if(mProgressBar != null)
            mProgressBar.setProgress(Constants.MAX_PROGRESS_HORIZONTAL);

        if(mStartButton != null){
            mStartButton.setTag(Constants.TAG_START);
            mStartButton.setImageResource(R.drawable.audio_start);
            mStartButton.setContentDescription(getContext().getString(R.string.main_btn_play_des));
        }
    }

    /**
     * Sets the same button state as setCompleteMode but leaves the bar where it is.
     */
    public void setPauseMode(){
        if (mStartButton != null) {
            mStartButton.setTag(Constants.TAG_START);
            mStartButton.setImageResource(R.drawable.audio_start);
            mStartButton.setContentDescription(getContext().getString(R.string.main_btn_play_des));
        }
    }
}
