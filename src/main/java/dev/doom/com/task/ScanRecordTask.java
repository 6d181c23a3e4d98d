package dev.doom.com.task;

import android.os.AsyncTask;

import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.util.ArrayList;

/**
 * Scans the app's "record" folder off the UI thread and reports the names that pass the lesson
 * and age filter. Params are the lesson code then the age limit in milliseconds, and both must be
 * supplied.
 */
public class ScanRecordTask extends AsyncTask<Long, Void, Void> {
    private TaskCallback mCallback;
    private ArrayList<String> mFilteredFiles;

    public ScanRecordTask(TaskCallback callback){
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.showLoadingLayout("Loading record files");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after the scan. The list may be empty, but it is never null here.
        mCallback.refreshFilteredFiles(mFilteredFiles);
        mCallback.hideLoadingLayout();
    }

    @Override
    protected Void doInBackground(Long... params) {
        long fullCode = params[0];
        long ageLimitMillis = params[1];

        File recordDir = new File(Tools.getAppFolder(), "record");
        mFilteredFiles = new ArrayList<String>();

        //Filtering..
        if(recordDir.exists()){
            File[] recentFiles = recordDir.listFiles();
            // Checks for cancellation before each file, so a cancelled scan stops early and keeps
            // a partial list. A folder that cannot be listed gives no files.
            for(int i=0;recentFiles != null && i<recentFiles.length && !isCancelled();i++){
                String name = recentFiles[i].getName();
                if(!Tools.isFilteredFile(name,fullCode,ageLimitMillis)) continue;
                // Drops the last four characters of the file name, which assumes a four-character
                // extension. A name shorter than four characters would throw here.
                mFilteredFiles.add(name.substring(0,name.length()-4));
            }
        }

        return null;
    }
}
