/*
 * Joins several audio pieces into one WAV file in the app's record folder, on a background thread.
 * MP3 inputs are decoded to PCM and other inputs are read as raw bytes. All bytes are buffered in
 * memory and then written with a WAV header by Tools.savePcmToWave. The output name comes from the
 * inputs and the 1-based lesson number. On success the .pcm inputs are deleted, the lesson is
 * marked finished, and the merged file goes to playMergedAudio; on failure null goes there
 * instead.
 */
package dev.doom.com.task;

import android.os.AsyncTask;

import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.MainApplication;
import dev.doom.com.englishspeak.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class MergeAudioTask extends AsyncTask<File, Void, Void> {
    private TaskCallback mCallback;
    private File mMergedFile = null;
    /**
     * Set only after the WAV is written and the deletions are tried; a failed delete does not
     * clear it.
     */
    private boolean mIsSuccess = false;
    /**
     * 0-based lesson index; file names use mLesson + 1.
     */
    private int mLesson;

    public MergeAudioTask(TaskCallback callback, int lesson) {
        mCallback = callback;
        mLesson = lesson;
    }

    @Override
    protected void onPreExecute() {
        mCallback.showLoadingLayout("Merging audio files");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // On failure the lesson is not marked finished and the caller gets no file to play.
        boolean merged = mIsSuccess && mMergedFile != null;
        if (merged) {
            MainApplication application = MainApplication.getInstance();
            application.setFinishedLesson(mLesson);
        }
        mCallback.hideLoadingLayout();
        mCallback.playMergedAudio(merged ? mMergedFile : null);
    }

    @Override
    protected Void doInBackground(File... params) {
        try {
            // With one input, the name is cut at its first dot; for example, take.pcm with mLesson
            // 4 gives record/take-5.wav.
            if (params.length == 1) {
                String fileName = params[0].getName();
                String nameWithoutExtension = fileName.substring(0, fileName.indexOf("."));
                mMergedFile = new File(Tools.getAppFolder() + "/record/"
                        + nameWithoutExtension + "-" + (mLesson + 1) + ".wav");
                // Creates the record folder when it is absent, so the WAV can be written.
                if (!mMergedFile.getParentFile().exists()) {
                    mMergedFile.getParentFile().mkdirs();
                }
            } else {
                // With several inputs, the name is the parent folder of the first file, unless
                // that folder is named "normal" in any case; then the second file's folder is
                // used. For example, files in normal/ and abc/ give record/abc-<lesson+1>.wav.
                String defaultName = params[0].getParentFile().getName();
                if (defaultName.equalsIgnoreCase("normal")) {
                    defaultName = params[1].getParentFile().getName();
                }
                mMergedFile = new File(Tools.getAppFolder() + "/record/" + defaultName + "-" + (mLesson + 1) + ".wav");
                if (!mMergedFile.getParentFile().exists()) {
                    mMergedFile.getParentFile().mkdirs();
                }
            }
            // The argument is only an initial capacity; the buffer grows to hold every input.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Tools.getBufferElements2Record());
            for (File file : params) {
                // MP3 files are decoded to PCM first; other files are appended as raw bytes.
                // A file that cannot be read or decoded fails the merge.
                if (file.getName().endsWith("mp3")) {
                    byte[] data = Tools.decodeMp3File(file, Tools.getBufferElements2Record());
                    if (data != null) {
                        byteArrayOutputStream.write(data);
                    } else {
                        throw new IOException("Cannot decode " + file);
                    }
                } else {
                    byte[] data = Tools.readFileToBytes(file);
                    if (data != null) {
                        byteArrayOutputStream.write(data);
                    } else {
                        throw new IOException("Cannot read " + file);
                    }
                }
            }
            // Header values are 2 channels, 22050 Hz and 16 bits, as the recorder captures and the
            // lesson MP3s decode.
            Tools.savePcmToWave(byteArrayOutputStream.toByteArray(), mMergedFile,
                    Constants.AUDIO_RECORD_CHANNEL_COUNT, Constants.AUDIO_RECORD_SAMPLE_RATE,
                    Constants.BITS_PER_SAMPLE);

            byteArrayOutputStream.close();

            // Only .pcm inputs are deleted, and only after the WAV has been written; MP3 sources
            // are kept.
            for (File file : params) {
                if (file.getName().endsWith(".pcm")) {
                    if (file.delete()) {
                        Debug.dlog("Delete file successfully: " + file.getAbsolutePath());
                    } else {
                        Debug.elog("Cannot delete file: " + file.getAbsolutePath());
                    }
                }
            }
            mIsSuccess = true;
        } catch (IOException e) {
            Debug.elog("" + e);
        }
        return null;
    }
}
