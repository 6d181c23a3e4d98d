/*
 * Loads a lesson's statements for display on a background thread. It decrypts the lesson file,
 * parses the dialogs into paired native and English lines of the form "name text", and delivers
 * both lists in onPostExecute. Unlike MainLoadingTask, it neither downloads files nor reads
 * timestamps. The lesson index is 0-based, as passed to Tools.getLessonFile.
 */
package dev.doom.com.task;

import android.content.Context;
import android.os.AsyncTask;

import dev.doom.com.callback.TaskCallback;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.Tools;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordLoadingTask extends AsyncTask<Void, Void, Void> {
    private WeakReference<Context> mReference;
    private TaskCallback mCallback;
    private int mLesson;

    private ArrayList<String> mStatements, mEngStatements;

    public RecordLoadingTask(Context context, int lesson) {
        mReference = new WeakReference<>(context);
        // The context must implement TaskCallback, otherwise this cast throws ClassCastException.
        mCallback = (TaskCallback) context;
        mLesson = lesson;
    }

    @Override
    protected void onPreExecute() {
        mCallback.showLoadingLayout("Loading necessary files");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        mCallback.hideLoadingLayout();
        // Runs on the main thread after the loading layout is hidden. The lists are never null,
        // but may be empty or partly filled.
        mCallback.refreshData(mStatements, mEngStatements);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Picks the native-language entry of the dialogs array; English is always read from entry
        // 0.
        int languageIdx = Tools.getNativeLanguageIdx(mReference.get());

        mStatements = new ArrayList<>();
        mEngStatements = new ArrayList<>();
        try {
            File ivLessonFile = Tools.getIvLessonFile(mLesson);
            File lessonFile = Tools.getLessonFile(mLesson);

            String decryptedData = Tools.decryptData(ivLessonFile, lessonFile);
            // A null decryption result skips parsing and leaves both lists empty.
            if (decryptedData != null) {
                JSONObject jObject = new JSONObject(decryptedData);

                JSONArray jsonArray = jObject.getJSONArray(Tools.JSON_DIALOGS);
                JSONObject nativeLanguageObject = (JSONObject) jsonArray.get(languageIdx);
                JSONArray nativeLanguageArray = nativeLanguageObject.getJSONArray(Tools.JSON_STATEMENTS);

                JSONObject englishLanguageObject = (JSONObject) jsonArray.get(0);
                JSONArray englishLanguageArray = englishLanguageObject.getJSONArray(Tools.JSON_STATEMENTS);

                // The English array is read at the native indexes, so a shorter one throws
                // JSONException and the lists stay partly filled.
                for (int i = 0; i < nativeLanguageArray.length(); i += 1) {
                    JSONObject nativeStatement = (JSONObject) nativeLanguageArray.get(i);
                    String name = nativeStatement.getString(Tools.JSON_NAME);
                    String text = nativeStatement.getString(Tools.JSON_TEXT);
                    String prevText = String.format("%s %s", name, text);
                    mStatements.add(prevText);

                    JSONObject englishStatement = (JSONObject) englishLanguageArray.get(i);
                    String enName = englishStatement.getString(Tools.JSON_NAME);
                    String enText = englishStatement.getString(Tools.JSON_TEXT);
                    String enPrevText = String.format("%s %s", enName, enText);
                    mEngStatements.add(enPrevText);
                }
            }
        } catch (JSONException e) {
            Debug.elog("" + e);
        }

        return null;
    }
}
