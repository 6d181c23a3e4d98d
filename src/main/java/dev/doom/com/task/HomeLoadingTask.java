/*
 * Prepares the app on a background thread at start-up. It calls Tools.createNoMediaFiles, then
 * deletes recordings that Tools.isOldRecordFile judges older than an age limit, then downloads
 * whatever Tools.getLinksForMissingEssentialFiles lists. Download reports are relayed with
 * publishProgress to the TaskCallback implemented by the context, so they run on the main thread
 * while the loading layout is shown.
 */
package dev.doom.com.task;

import android.content.Context;
import android.os.AsyncTask;

import dev.doom.com.callback.DownloadCallback;
import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeLoadingTask extends AsyncTask<Void, String, Void> {
    private WeakReference<Context> mReference;
    private TaskCallback mCallback;

    public HomeLoadingTask(Context context) {
        mReference = new WeakReference<>(context);
        // The context must implement TaskCallback, otherwise this cast throws ClassCastException.
        mCallback = (TaskCallback) context;
    }

    @Override
    protected void onPreExecute() {
        mCallback.showLoadingLayout("Loading necessary files");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCallback.hideLoadingLayout();
    }

    @Override
    protected void onProgressUpdate(String... values) {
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
        Tools.createNoMediaFiles();

        File recordFolder = new File(Tools.getAppFolder(), "/record");
        if (recordFolder.exists()) {
            File[] files = recordFolder.listFiles();
            for (File file : files) {
                String fileName = file.getName();
                // The age is judged from the file name, against a limit of 40 × Constants.DAY; a
                // file whose delete fails is left in place silently.
                if (Tools.isOldRecordFile(fileName, 40 * Constants.DAY)) {
                    if (file.delete()) {
                        Debug.dlog("Successfully delete old file: " + fileName);
                    }
                }
            }
        }

        ArrayList<String> fileLinks = Tools.getLinksForMissingEssentialFiles();
        // The download is skipped when nothing is missing or when the task has been cancelled;
        // each case only logs.
        if (fileLinks.size() > 0) {
            String[] downloadFiles = new String[fileLinks.size()];
            for (int i = 0; i < fileLinks.size(); i += 1) {
                downloadFiles[i] = fileLinks.get(i);
            }
            if (!isCancelled()) {
                DownloadCallback dCallback = new DownloadCallback() {
                    @Override
                    public void hasNoConnection() {
                        publishProgress(Constants.NO_CONNECTION);
                    }

                    @Override
                    public void updateContent(String content) {
                        publishProgress(Constants.UPDATE_CONTENT, content);
                    }
                };
                // The context is passed as null if it has already been garbage-collected.
                Tools.downloadAndUnzipFiles(mReference.get(), dCallback, downloadFiles);
            } else {
                Debug.dlog("Task has already been cancelled!");
            }
        } else {
            Debug.dlog("All essential files are full");
        }

        return null;
    }
}
