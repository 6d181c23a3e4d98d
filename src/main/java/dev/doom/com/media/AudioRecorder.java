/*
 * Records microphone audio into a file as bare 16-bit PCM samples, with no header. The samples are
 * written on a separate writer thread. While recording, a scheduled task counts elapsed time and
 * reports it through the callback as a minutes-and-seconds string. start builds the AudioRecord
 * and sets the recording flag, then schedules the timer, starts capture and starts the writer.
 * release clears the flag, which ends the writer's loop, and then stops and frees the recorder,
 * the timer and its executor.
 */
package dev.doom.com.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.oblevia.englishspeak.R;

import dev.doom.com.callback.RecordCallback;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AudioRecorder {
    private Context mContext;
    /**
     * Destination of the raw samples; when it is null, start logs and returns without creating
     * anything.
     */
    private File mSavedFile;

    private AudioRecord mAudioRecord;
    private Thread mRecordingThread;
    // Cleared by release on the caller's thread and read by the writer thread.
    private volatile boolean mIsRecording = false;

    private ScheduledExecutorService mScheduledService;
    private ScheduledFuture<?> mTimerFuture;
    /**
     * Microseconds counted by the timer task; start resets it to zero, and only the timer task
     * adds to it.
     */
    private long mElapsedTime = 0;

    private RecordCallback mCallback;

    public AudioRecorder(Context context, File savedFile) {
        mContext = context;
        mSavedFile = savedFile;
    }

    public void setCallback(RecordCallback callback) {
        mCallback = callback;
    }

    /**
     * Each call creates a fresh AudioRecord, thread and executor without freeing earlier ones, so
     * release is what stops and frees a session.
     */
    public void start() {
        if (mSavedFile == null) {
            Debug.elog("Saved file is null!!!");
            return;
        }

        // Mic source, 22050 Hz, stereo, 16-bit PCM, as MergeAudioTask's WAV header says
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                Constants.AUDIO_RECORD_SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                Tools.getBufferElements2Record() * Constants.BYTES_PER_ELEMENT);
        // The writer keeps its own reference, since release nulls the field while it may be reading.
        final AudioRecord audioRecord = mAudioRecord;

        // Set before the writer thread starts so that its loop does not see false and exit at
        // once.
        mIsRecording = true;
        mRecordingThread = new Thread(new Runnable() {
            public void run() {
                writeAudioDataToFile(audioRecord, mSavedFile);
            }
        }, "AudioRecorder Thread");

        // Shows the zero time before the first timer tick arrives.
        if (mCallback != null) {
            mCallback.setTextTime(mContext.getString(R.string.text_track_time_zero));
        }

        mScheduledService = Executors.newScheduledThreadPool(0);
        mElapsedTime = 0;
        // Cancels a timer left from an earlier start so that two tasks never add to the same
        // counter.
        if (mTimerFuture != null) {
            mTimerFuture.cancel(true);
        }

        // The initial delay is 0, so the first tick runs at once and already counts one cycle; the
        // period is measured in microseconds.
        mTimerFuture = mScheduledService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                mElapsedTime += Constants.SCHEDULED_SERVICE_CYCLE;//(microseconds)
                // Converts microseconds to whole minutes and the remaining seconds; for example,
                // 75,000,000 µs is 75 s, which gives minute 1 and second 15.
                int minute = (int) (mElapsedTime / 1000 / 1000 / 60);
                int second = (int) (mElapsedTime / 1000 / 1000) % 60;
                String timeStr = String.format(mContext.getString(R.string.text_track_time_format),
                        minute, second);
                if (mCallback != null) {
                    mCallback.setTextTime(timeStr);
                }
            }
        }, 0, Constants.SCHEDULED_SERVICE_CYCLE, TimeUnit.MICROSECONDS);

        // Capture starts before the writer thread, so the writer's first read is made on a
        // recorder that is already started.
        mAudioRecord.startRecording();
        mRecordingThread.start();
    }

    /**
     * Loops on blocking reads of one buffer of shorts and turns each buffer into bytes with
     * Tools.short2byte. It appends them until release clears the flag, and the try-with-resources
     * closes the stream. Opening the stream truncates any earlier content of the file.
     */
    private void writeAudioDataToFile(AudioRecord audioRecord, File audioFile) {
        // The buffer holds the same number of 16-bit elements whose byte size was given to the
        // AudioRecord constructor.
        short[] sData = new short[Tools.getBufferElements2Record()];

        try (FileOutputStream os = new FileOutputStream(audioFile)) {
            while (mIsRecording) {
                int read = audioRecord.read(sData, 0, Tools.getBufferElements2Record());
                byte[] bData = Tools.short2byte(sData);
                // Only the samples read are written; an error code writes nothing.
                if (read > 0)
                    os.write(bData, 0, read * Constants.BYTES_PER_ELEMENT);
            }
            Debug.dlog("Save file successfully: " + audioFile);
        } catch (IOException e) {
            // An I/O failure ends the loop early and only logs; the recorder keeps running until
            // release.
            Debug.elog("" + e);
        }
    }

    /**
     * Clears the flag before stopping the recorder so the writer leaves its loop. Every member is
     * null-checked and nulled, so a second call does nothing more. cancel(true) interrupts a timer
     * tick that is running.
     */
    public void release() {
        mRecordingThread = null;
        mIsRecording = false;
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mTimerFuture != null) {
            mTimerFuture.cancel(true);
            mTimerFuture = null;
        }
        if (mScheduledService != null) {
            mScheduledService.shutdown();
            mScheduledService = null;
        }
    }
}
