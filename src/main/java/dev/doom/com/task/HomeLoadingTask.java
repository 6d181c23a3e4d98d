package dev.doom.com.task;

import android.content.Context;
import android.os.AsyncTask;

import dev.doom.com.callback.DownloadCallback;
import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Prepares the home screen: creates no-media markers, removes old recordings and fetches missing
 * essential files.
 */
public class HomeLoadingTask extends AsyncTask<Void, String, Void> {
    private WeakReference<Context> mReference;
    private TaskCallback mCallback;

    public HomeLoadingTask(Context mCtx) {
        mReference = new WeakReference<>(mCtx);
        mCallback = (TaskCallback) mCtx;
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
            case "no_connection":
                mCallback.showNoConnectionDialog();
                break;

            case "update_content":
                mCallback.updateContent(values[1]);
                break;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Tools.createNoMediaFiles();

        File recordFolder = new File(Tools.getAppFolder(), "/record");
        if (recordFolder.exists()) {
            // listFiles returns null when the path is not a readable directory, and the loop then
            // throws.
            File[] files = recordFolder.listFiles();
            for (File file : files) {
                String fileName = file.getName();
                // The age limit is 3,456,000,000 ms, which is 40 days.
                if (Tools.isOldRecordFile(fileName, 3456000000L)) {
                    if (file.delete()) {
                        Debug.dlog("Successfully delete old file: " + fileName);
                    }
                }
            }
        }

        ArrayList<String> fileLinks = Tools.getLinksForMissingEssentialFiles();
        if (fileLinks.size() > 0) {
            String[] downloadFiles = new String[fileLinks.size()];
            for (int i = 0; i < fileLinks.size(); i += 1) {
                downloadFiles[i] = fileLinks.get(i);
            }
            if (!isCancelled()) {
                DownloadCallback dCallback = new DownloadCallback() {
                    @Override
                    public void hasNoConnection() {
                        publishProgress("no_connection");
                    }

                    @Override
                    public void updateContent(String content) {
                        publishProgress("update_content", content);
                    }
                };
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
