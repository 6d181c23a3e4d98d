/*
 * Checks on a background thread which downloaded content is missing, builds a list of archive
 * URLs, and passes them to Tools.downloadAndUnzipFiles. The title, lesson and image sets each have
 * one archive, added once as soon as any file of that set is missing. Each lesson's media archive
 * is added when that lesson's normal file, slow file or any split file is missing. The download
 * helper's reports come back through publishProgress, so the TaskCallback methods run on the main
 * thread between the loading layout being shown and hidden.
 */
package dev.doom.com.task;

import android.content.Context;
import android.os.AsyncTask;

import dev.doom.com.callback.DownloadCallback;
import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadFilesTask extends AsyncTask<Void, String, Void> {
    private WeakReference<Context> mReference;
    private TaskCallback mCallback;

    /**
     * The context must implement TaskCallback, otherwise this cast throws ClassCastException.
     */
    public DownloadFilesTask(Context context) {
        mCallback = (TaskCallback) context;
        mReference = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        mCallback.showLoadingLayout("Checking all downloaded files");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCallback.hideLoadingLayout();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values[0] is the tag; UPDATE_CONTENT carries its text in values[1], and any other tag is
        // ignored.
        switch (values[0]) {
            case Constants.NO_CONNECTION:
                mCallback.showNoConnectionDialog();
                break;

            case Constants.UPDATE_CONTENT:
                mCallback.updateContent(values[1]);
                break;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ArrayList<String> fileLinks = new ArrayList<>();

        // One title archive covers every language, so the loop stops at the first missing file.
        for (int index = 0; index < Constants.SUPPORTED_LANGUAGES.length; index += 1) {
            File titleFile = Tools.getTitleFile(index);
            if (!titleFile.exists()) {
                fileLinks.add(Tools.getServerAddress() + "title.zip");
                break;
            }
        }

        for (int index = 0; index < Constants.NUMBER_OF_LESSONS; index += 1) {
            // Lesson files are indexed from 0 here, while image, normal, slow and split files use
            // index + 1.
            File lessonFile = Tools.getLessonFile(index);
            if (!lessonFile.exists()) {
                fileLinks.add(Tools.getServerAddress() + "lesson.zip");
                break;
            }
        }

        for (int index = 0; index < Constants.NUMBER_OF_LESSONS; index += 1) {
            File imgFile = Tools.getImageFile(index + 1);
            if (!imgFile.exists()) {
                fileLinks.add(Tools.getServerAddress() + "img.zip");
                break;
            }
        }

        for (int index = 0; index < Constants.NUMBER_OF_LESSONS; index += 1) {
            File normalFile = Tools.getNormalFile(index + 1);
            if (!normalFile.exists()) {
                fileLinks.add(Tools.getServerAddress() + "media/" + (index + 1) + ".zip");
                // continue skips the later checks for this lesson, so its archive is added at most
                // once; for example, a lesson 3 with no slow file adds "media/3.zip" once.
                continue;
            }

            File slowFile = Tools.getSlowFile(index + 1);
            if (!slowFile.exists()) {
                fileLinks.add(Tools.getServerAddress() + "media/" + (index + 1) + ".zip");
                continue;
            }

            // Split files are numbered from 1
            for (int i = 0; i < Constants.STATEMENTS_COUNT[index]; i += 1) {
                File splitFile = Tools.getSplitFile(index + 1, i + 1);
                if (!splitFile.exists()) {
                    fileLinks.add(Tools.getServerAddress() + "media/" + (index + 1) + ".zip");
                    break;
                }
            }
        }

        // The download is skipped if the task was cancelled during the checks; an empty list is
        // still passed to the helper otherwise.
        if (!isCancelled()) {
            DownloadCallback callback = new DownloadCallback() {
                @Override
                public void hasNoConnection() {
                    publishProgress(Constants.NO_CONNECTION);
                }

                @Override
                public void updateContent(String content) {
                    publishProgress(Constants.UPDATE_CONTENT, content);
                }
            };

            String[] downloadFiles = new String[fileLinks.size()];
            for (int index = 0; index < fileLinks.size(); index += 1) {
                downloadFiles[index] = fileLinks.get(index);
            }
            // The context is passed as null if it has already been garbage-collected.
            Tools.downloadAndUnzipFiles(mReference.get(), callback, downloadFiles);
        }

        return null;
    }
}
