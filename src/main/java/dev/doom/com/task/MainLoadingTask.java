/*
 * Prepares one lesson on a background thread. It publishes the lesson title, downloads the
 * archives listed by Tools.getLinksForNeededFiles, then decrypts the lesson file and parses its
 * JSON. The result is two lists of paired native and English statement lines, plus lists of normal
 * and slow timestamps. The parameter is a 0-based lesson index: the title number and file links
 * use index + 1, while the lesson and IV files use index. The statement lists are delivered
 * through REFRESH_DATA on the main thread; the timestamps are handed to the callback directly from
 * the background thread.
 */
package dev.doom.com.task;

import android.content.Context;
import android.os.AsyncTask;

import dev.doom.com.callback.DownloadCallback;
import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.MainApplication;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainLoadingTask extends AsyncTask<Integer, String, Void> {
    private WeakReference<Context> mReference;
    private TaskCallback mCallback;

    /**
     * Filled by extractData before REFRESH_DATA is published, and read by onProgressUpdate when
     * that tag arrives.
     */
    private ArrayList<String> mStatements, mEngStatements;

    public MainLoadingTask(Context context) {
        mCallback = (TaskCallback) context;
        mReference = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        mCallback.showLoadingLayout("Loading lesson data");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCallback.hideLoadingLayout();
    }

    /**
     * values[0] is the tag; SET_LESSON_TITLE and UPDATE_CONTENT carry their text in values[1].
     */
    @Override
    protected void onProgressUpdate(String... values) {
        switch (values[0]) {
            case Constants.SET_LESSON_TITLE:
                mCallback.setLessonTitle(values[1]);
                break;

            case Constants.REFRESH_DATA:
                mCallback.refreshData(mStatements, mEngStatements);
                break;

            case Constants.NO_CONNECTION:
                mCallback.showNoConnectionDialog();
                break;

            case Constants.UPDATE_CONTENT:
                mCallback.updateContent(values[1]);
                break;
        }
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // The first parameter is required and is the 0-based lesson index.
        int index = params[0];
        MainApplication application = MainApplication.getInstance();
        ArrayList<String> titleList = application.getEnglishTitleList();
        // The title is published only when the list is loaded and long enough; for example, index
        // 2 with title T shows "3. T".
        if (titleList != null && titleList.size() > index) {
            publishProgress(Constants.SET_LESSON_TITLE, (index + 1) + ". " + titleList.get(index));
        }

        // Unlike the other loading tasks, the download here runs without a cancellation check.
        ArrayList<String> fileLinks = Tools.getLinksForNeededFiles(index + 1);
        if (fileLinks.size() > 0) {
            String[] downloadFiles = new String[fileLinks.size()];
            for (int i = 0; i < fileLinks.size(); i += 1) {
                downloadFiles[i] = fileLinks.get(i);
            }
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
            Tools.downloadAndUnzipFiles(mReference.get(), dCallback, downloadFiles);
        }

        // Extraction runs even if the download failed or there was no connection; unreadable data
        // leaves the lists empty.
        publishProgress(Constants.UPDATE_CONTENT, "Extracting lesson data");
        extractData(index);

        return null;
    }

    /**
     * Decrypts the lesson using its IV file; when the result is null the lists stay empty.
     * Statements are read from the dialogs entry at languageIdx for the native language and from
     * entry 0 for English.
     */
    private void extractData(int index) {
        int languageIdx = Tools.getNativeLanguageIdx(mReference.get());

        mStatements = new ArrayList<>();
        mEngStatements = new ArrayList<>();
        try {
            File ivLessonFile = Tools.getIvLessonFile(index);
            File lessonFile = Tools.getLessonFile(index);

            String decryptedData = Tools.decryptData(ivLessonFile, lessonFile);
            if (decryptedData != null) {
                JSONObject jObject = new JSONObject(decryptedData);

                JSONArray jsonArray = jObject.getJSONArray(Tools.JSON_DIALOGS);
                JSONObject nativeLanguageObject = (JSONObject) jsonArray.get(languageIdx);
                JSONArray nativeLanguageArray = nativeLanguageObject.getJSONArray(Tools.JSON_STATEMENTS);

                JSONObject englishLanguageObject = (JSONObject) jsonArray.get(0);
                JSONArray englishLanguageArray = englishLanguageObject.getJSONArray(Tools.JSON_STATEMENTS);

                // The native length drives the loop, so the English array needs at least as many
                // entries. A shorter one throws JSONException, which leaves the lists partly
                // filled.
                for (int i = 0; i < nativeLanguageArray.length(); i += 1) {
                    JSONObject nativeStatement = (JSONObject) nativeLanguageArray.get(i);
                    String name = nativeStatement.getString(Tools.JSON_NAME);
                    String text = nativeStatement.getString(Tools.JSON_TEXT);
                    // Joins speaker and text with one space; name A and text B give "A B".
                    String prevText = String.format("%s %s", name, text);
                    mStatements.add(prevText);

                    JSONObject englishStatement = (JSONObject) englishLanguageArray.get(i);
                    String enName = englishStatement.getString(Tools.JSON_NAME);
                    String enText = englishStatement.getString(Tools.JSON_TEXT);
                    String enPrevText = String.format("%s %s", enName, enText);
                    mEngStatements.add(enPrevText);
                }

                JSONObject jTimeStamp = jObject.getJSONObject(Tools.JSON_TIMESTAMP);
                JSONArray jNormalArray = jTimeStamp.getJSONArray(Tools.JSON_NORMAL_SPLIT);
                JSONArray jSlowArray = jTimeStamp.getJSONArray(Tools.JSON_SLOW_SPLIT);

                ArrayList<Integer> tempNormalTimestamp = new ArrayList<>();
                ArrayList<Integer> tempSlowTimestamp = new ArrayList<>();
                // The slow array is read at the same indexes as the normal one. The timestamp
                // setters are reached only when decryption and the whole parse succeed.
                for (int i = 0; i < jNormalArray.length(); i += 1) {
                    tempNormalTimestamp.add(jNormalArray.getInt(i));
                    tempSlowTimestamp.add(jSlowArray.getInt(i));
                }
                mCallback.setNormalTimestamp(tempNormalTimestamp);
                mCallback.setSlowTimestamp(tempSlowTimestamp);
            }
        } catch (JSONException e) {
            Debug.elog("" + e);
        }

        // Published even after a failure, so the UI always receives the lists, possibly empty or
        // partial.
        publishProgress(Constants.REFRESH_DATA);
    }
}
