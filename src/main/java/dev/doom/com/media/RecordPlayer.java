/*
 * Plays one audio file with MediaPlayer and, while it plays, polls the playback position on a
 * scheduled executor and reports it through PlayerCallback. When playback completes, polling is
 * cancelled and onComplete is called. All setup happens at once in the constructor. A null path, a
 * missing file or a failed prepare leaves the player null; after that resume only logs, pause and
 * seekTo do nothing, and getAudioDuration returns its fallback. release ends polling, shuts down
 * the executor and frees the player.
 */
package dev.doom.com.media;

import android.media.MediaPlayer;

import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RecordPlayer {
    private MediaPlayer mMediaPlayer;

    private ScheduledExecutorService mExecutorService;
    private ScheduledFuture<?> mPositionFuture;

    private PlayerCallback mCallback;

    /**
     * The executor is created only after a successful prepare, so it is non-null exactly when the
     * player is non-null, which resume relies on.
     */
    public RecordPlayer(String audioPath) {
        if (audioPath != null) {
            File audioFile = new File(audioPath);
            if (audioFile.exists()) {
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(audioFile.getAbsolutePath());
                    // prepare runs synchronously, so the duration is known and playback can start
                    // as soon as the constructor returns.
                    mMediaPlayer.prepare();
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (mPositionFuture != null) {
                                mPositionFuture.cancel(true);
                            }
                            if (mCallback != null) {
                                mCallback.onComplete();
                            }
                        }
                    });
                    mExecutorService = Executors.newScheduledThreadPool(0);
                } catch (IOException e) {
                    // The partly set-up player is released and nulled, leaving the object in the
                    // same state as a missing file.
                    Debug.elog("Cannot create media player: " + e);
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            } else {
                Debug.elog("File not exist: " + audioPath);
            }
        } else {
            Debug.elog("File path is null!!!");
        }
    }

    public void setCallback(PlayerCallback callback) {
        mCallback = callback;
    }

    /**
     * Cancels any earlier poller so that only one ever runs. It then polls every
     * SCHEDULED_SERVICE_CYCLE microseconds, starting at once.
     */
    public void resume() {
        if (mMediaPlayer != null) {
            if (mPositionFuture != null) {
                mPositionFuture.cancel(true);
            }
            mPositionFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Updates are skipped while the player is paused or not yet playing, so a tick
                    // that runs before start reports nothing.
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying() && mCallback != null) {
                        mCallback.onPositionUpdate(mMediaPlayer.getCurrentPosition());
                    }
                }
            }, 0, Constants.SCHEDULED_SERVICE_CYCLE, TimeUnit.MICROSECONDS);
            mMediaPlayer.start();
        } else {
            Debug.elog("Cannot resume: MediaPlayer is null");
        }
    }

    /**
     * Polling is cancelled first, so no position is reported after the pause.
     */
    public void pause() {
        if (mPositionFuture != null) {
            mPositionFuture.cancel(true);
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * Cancels polling and shuts down the executor before stopping the player, so no tick reads a
     * released player. Repeated calls find everything null and do nothing.
     */
    public void release() {
        if (mPositionFuture != null) {
            mPositionFuture.cancel(true);
            mPositionFuture = null;
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns the MediaPlayer duration in milliseconds, or 60000 when no player could be created.
     */
    public int getAudioDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 60000;
    }

    public interface PlayerCallback {
        void onComplete();

        /**
         * Receives the position in milliseconds, and is called on the executor thread rather than
         * the main thread.
         */
        void onPositionUpdate(int currentTime);
    }
}
