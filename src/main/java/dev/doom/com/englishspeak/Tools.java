package dev.doom.com.englishspeak;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.oblevia.englishspeak.R;

import dev.doom.com.callback.DownloadCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static dev.doom.com.englishspeak.Debug.dlog;
import static dev.doom.com.englishspeak.Debug.elog;
import static dev.doom.com.englishspeak.Debug.vlog;

public class Tools {

    private static final int BUFFER_SIZE = 2048;

    public static final String APP_FOLDER = "SpeakPractice";

    public static final String JSON_STATEMENTS = "statements";
    public static final String JSON_NORMAL_SPLIT = "normal_split";
    public static final String JSON_SLOW_SPLIT = "slow_split";
    public static final String JSON_TIMESTAMP = "timestamp";
    public static final String JSON_TEXT = "text";
    public static final String JSON_DIALOGS = "dialogs";
    public static final String JSON_NAME = "name";
    public static final String JSON_TITLE = "title";

    /*
     * Get the root folder of the app
     */
    public static File getAppFolder() {
        // Returns null when the folder is missing and cannot be created. Callers pass the result
        // straight to new File(parent, child), and a null parent there makes a path relative to
        // the process working directory.
        File documentFolder = MainApplication.getInstance()
                .getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File appFolder = new File(documentFolder, APP_FOLDER);
        if (!appFolder.exists()) {
            dlog("App folder does not exist");
            // Another thread may create it at the same moment, which makes mkdirs() fail.
            if (appFolder.mkdirs() || appFolder.isDirectory()) {
                dlog("Create app folder successfully!");
            } else {
                dlog("Cannot create app folder");
                appFolder = null;
            }
        }
        return appFolder;
    }

    /*
     * Create .nomedia files to avoid scanning the media files by the system (or other apps)
     */
    public static void createNoMediaFiles() {
        // Create .nomedia file in the image folder
        createEmptyFile(new File(Tools.getAppFolder(), "img/.nomedia"));
        // Create .nomedia files in every media folder
        for (int i = 1; i <= Constants.NUMBER_OF_LESSONS; ++i) {
            File lessonFolder = new File(Tools.getAppFolder(), "media/" + i + "/");
            // normal folder
            createEmptyFile(new File(lessonFolder, "normal/.nomedia"));
            // slow folder
            createEmptyFile(new File(lessonFolder, "slow/.nomedia"));
            // split folder
            createEmptyFile(new File(lessonFolder, "split/normal/.nomedia"));
        }
        // Create .nomedia file in the record folder
        createEmptyFile(new File(Tools.getAppFolder(), "record/.nomedia"));
    }

    /*
     * Create a marker file; its content does not matter
     */
    public static void createEmptyFile(File emptyFile) {
        // An existing file is never rewritten, so calling this repeatedly is harmless.
        if (emptyFile.exists()) {
            return;
        }
        try {
            // create parent folders if they do not exist
            if (!emptyFile.getParentFile().exists()) {
                emptyFile.getParentFile().mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(emptyFile);
            // The marker only has to exist for the media scanner, so its content does not matter.
            outputStream.write(100);
            outputStream.close();
            dlog("Create EMPTY file successfully: " + emptyFile.getAbsolutePath());
        } catch (IOException e) {
            elog("" + e);
        }
    }

    /*
     * Check if the device is tablet or handset
     * @param context the context of the current activity
     * @return true if the devices is tablet type, otherwise false
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    // functions below are used to get specific file in the app folder
    public static File getTitleFile(int languageIdx) {
        return new File(getAppFolder(), "data/title" + languageIdx);
    }

    public static File getIvTitleFile(int languageIdx) {
        return new File(getAppFolder(), "data/ivtitle" + languageIdx);
    }

    public static File getLessonFile(int lesson) {
        return new File(getAppFolder(), "data/lesson" + lesson);
    }

    public static File getIvLessonFile(int lesson) {
        return new File(getAppFolder(), "data/ivlesson" + lesson);
    }

    public static File getImageFile(int lesson) {
        return new File(getAppFolder(), "img/" + lesson + ".jpg");
    }

    public static File getNormalFile(int lesson) {
        return new File(getAppFolder(), "media/" + lesson + "/normal/" + lesson + ".mp3");
    }

    public static File getSlowFile(int lesson) {
        return new File(getAppFolder(), "media/" + lesson + "/slow/" + lesson + ".mp3");
    }

    public static File getSplitFile(int lesson, int statement) {
        // Both numbers are zero-padded to two digits in the file name, while the folder uses the
        // plain lesson number. For example, lesson 3 and statement 7 give
        // "media/3/split/normal/03_07.mp3". The digits are ASCII in every locale, as on the server.
        String fileName = String.format(Locale.US, "%02d_%02d.mp3", lesson, statement);
        return new File(getAppFolder(), "media/" + lesson + "/split/normal/" + fileName);
    }

    /*
     * Check if there are essential files (title, ivtitle, image) on the device
     * @return a list of download links including links to missing essential files
     */
    public static ArrayList<String> getLinksForMissingEssentialFiles() {
        ArrayList<String> downloadFileList = new ArrayList<>();
        ArrayList<File> missingFileList = new ArrayList<>();
        // step 1: check title files
        boolean shouldDownloadZip = true;
        for (int languageIdx = 0; languageIdx < Constants.SUPPORTED_LANGUAGES.length; ++languageIdx) {
            File titleFile = Tools.getTitleFile(languageIdx);
            if (!titleFile.exists()) {
                missingFileList.add(titleFile);
            } else {
                shouldDownloadZip = false;
            }
            File ivTitleFile = Tools.getIvTitleFile(languageIdx);
            if (!ivTitleFile.exists()) {
                missingFileList.add(ivTitleFile);
            } else {
                shouldDownloadZip = false;
            }
        }
        // The zip link and the per-file links never appear together for the same group, so a
        // partly present set is never overwritten by a full zip.
        if (shouldDownloadZip) {
            dlog("Download title zip file");
            downloadFileList.add(getServerAddress() + "title.zip");
        } else {
            for (File f : missingFileList) {
                String downloadLink = getDownloadLink(f);
                if (downloadLink != null) {
                    downloadFileList.add(downloadLink);
                }
            }
        }
        // step 2: get image files
        missingFileList = new ArrayList<>();
        shouldDownloadZip = true;
        // Image files use 1-based lesson numbers, 1 to 100.
        for (int lessonIdx = 1; lessonIdx <= Constants.NUMBER_OF_LESSONS; ++lessonIdx) {
            File imgFile = getImageFile(lessonIdx);
            if (!imgFile.exists()) {
                missingFileList.add(imgFile);
            } else {
                shouldDownloadZip = false;
            }
        }
        // Decide if we have to download zip file or not
        if (shouldDownloadZip) {
            dlog("Download image zip file");
            downloadFileList.add(getServerAddress() + "img.zip");
        } else {
            for (File f : missingFileList) {
                String dlLink = Tools.getDownloadLink(f);
                if (dlLink != null) {
                    downloadFileList.add(dlLink);
                }
            }
        }
        dlog("Download total: " + downloadFileList.size() + " files");
        return downloadFileList;
    }

    /*
     * Check if the lesson is available on the device and return download links to needed files
     * @param lesson the 1-based lesson number
     * @return a list containing download links to missing files
     */
    public static ArrayList<String> getLinksForNeededFiles(int lesson) {
        ArrayList<String> downloadFileList = new ArrayList<>();
        // The lesson zip is requested only when the normal, slow and all split files are all
        // absent.
        boolean shouldDownloadZip = true;
        ArrayList<File> missingFileList = new ArrayList<>();
        // step 1: check normal file
        File normalFile = getNormalFile(lesson);
        if (!normalFile.exists()) {
            missingFileList.add(normalFile);
        } else {
            shouldDownloadZip = false;
        }
        // step 2: check slow file
        File slowFile = getSlowFile(lesson);
        if (!slowFile.exists()) {
            missingFileList.add(slowFile);
        } else {
            shouldDownloadZip = false;
        }
        // step 3: check split file
        int statementCount = getStatementCount(lesson - 1);
        // Split statements are numbered from 1 up to and including the count.
        for (int statementIdx = 1; statementIdx <= statementCount; ++statementIdx) {
            File splitFile = getSplitFile(lesson, statementIdx);
            if (!splitFile.exists()) {
                missingFileList.add(splitFile);
            } else {
                shouldDownloadZip = false;
            }
        }
        if (shouldDownloadZip) {
            dlog("Download lesson zip file #" + lesson);
            downloadFileList.add(getServerAddress() + "media/" + lesson + ".zip");
        } else {
            for (File f : missingFileList) {
                downloadFileList.add(Tools.getDownloadLink(f));
            }
        }
        // check lesson file
        File lessonFile = getLessonFile(lesson - 1);
        if (!lessonFile.exists()) {
            downloadFileList.add(getDownloadLink(lessonFile));
        }
        // check ivlesson file
        File ivLessonFile = Tools.getIvLessonFile(lesson - 1);
        if (!ivLessonFile.exists()) {
            downloadFileList.add(Tools.getDownloadLink(ivLessonFile));
        }
        return downloadFileList;
    }

    /*
     * Get the server address of a corresponding file in the app folder on device
     * @param f the file on the device
     * @param a url to download the file from server
     */
    public static String getDownloadLink(File f){
        String dlLink = "";
        String filePath = f.getAbsolutePath();
        // For example, an app folder "/x/SpeakPractice" has length 16, so startIdx is 17. The file
        // "/x/SpeakPractice/img/3.jpg" then yields "img/3.jpg".
        int startIdx = Tools.getAppFolder().getAbsolutePath().length() + 1;    // + 1 is for the file separator (/)
        try {
            dlLink = Tools.getServerAddress()
                    + filePath.substring(startIdx);
        } catch (IndexOutOfBoundsException ex) {
            elog("" + f.getAbsolutePath());
            return null;
        }
        return dlLink;
    }

    // get save file on device with a download link from server
    // this function also creates parent folders
    public static File getSavedFile(String dlLink) {
        File saved = null;
        try {
            // Strips the server address prefix so the remainder maps onto the same relative path
            // under the app folder.
            String savedFileName = dlLink.substring(getServerAddress().length());
            saved = new File(Tools.getAppFolder(), savedFileName);
            if (!saved.getParentFile().exists()) {
                saved.getParentFile().mkdirs();
            }
        } catch (IndexOutOfBoundsException | NullPointerException ex) {
            elog("" + ex);
        }
        return saved;
    }

    /*
     * Get the number of statements in the lesson
     * @param lessonIdx the index of the lesson started from 0
     * @return number of statements
     */
    public static int getStatementCount(int lessonIdx) {
        // lessonIdx is 0-based. A value outside the array length throws
        // ArrayIndexOutOfBoundsException.
        return Constants.STATEMENTS_COUNT[lessonIdx];
    }

    /*
     * Get the titles of all lessons
     * @param languageIdx the index of the language
     */
    public static ArrayList<String> getLessonTitleList(int languageIdx) {
        ArrayList<String> lessonTitles = new ArrayList<>();
        File ivTitleFile = getIvTitleFile(languageIdx);
        File titleFile = getTitleFile(languageIdx);
        try {
            // The title data is stored encrypted, with its IV in a separate file. See
            // decryptData(File, File).
            String decrypted = Tools.decryptData(ivTitleFile, titleFile);
            if (decrypted != null) {
                JSONArray titleTopicArray = new JSONArray(decrypted);
                for (int i = 0; i < titleTopicArray.length(); ++i) {
                    JSONObject topicObj = (JSONObject) titleTopicArray.get(i);
                    if (languageIdx == 0) {
                        String title = topicObj.getString(JSON_TITLE);
                        // Remove the prefix up to "- " at the beginning of the title
                        int startIdx = title.indexOf("-") + 2;
                        title = title.substring(startIdx);
                        lessonTitles.add(title);
                    } else {
                        lessonTitles.add(topicObj.getString(JSON_TITLE));
                    }
                }
            }
        } catch (JSONException e) {
            elog("" + e);
        }
        return lessonTitles;
    }

    /*
     * Show an alert dialog containing a set of list choices
     * @param context the context of the calling activity
     * @param itemsId the id of items that will be displayed in the selection list
     * @param title the title of the alert dialog
     * @param checked the index of the default selected item
     * @param onClickListener the cliclk listener of an item in the list
     * @return the created dialog instance
     */
    public static AlertDialog showSelectionDialog(Context context, int itemsId, String title, int checked,
                                                  DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setTitle(title);
        // checked is the index preselected in the list. Android uses -1 for no selection.
        dlgAlert.setSingleChoiceItems(itemsId, checked, onClickListener);
        return dlgAlert.show();
    }

    public static AlertDialog showAlertDialogOneButton(Context context, String msg, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setCancelable(false);
        // A no-op listener is still attached so the OK button appears and dismisses the dialog.
        // Without any button the non-cancelable dialog could not be closed.
        if (clickListener == null) {
            clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            };
            dlgAlert.setPositiveButton(context.getString(R.string.button_ok), clickListener);
        } else {
            dlgAlert.setPositiveButton(context.getString(R.string.button_ok), clickListener);
        }
        dlgAlert.setMessage(msg);
        return dlgAlert.show();
    }

    public static AlertDialog showAlertDialogTwoButton(Context context, String msg,
                                                             String okButtonText,
                                                             String cancelButtonText,
                                                             DialogInterface.OnClickListener okClickListener,
                                                             DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setCancelable(false);
        // The shared no-op listener ensures each button is shown even when the caller passes null.
        DialogInterface.OnClickListener dummyListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        };
        if (okClickListener == null) {
            dlgAlert.setPositiveButton(okButtonText, dummyListener);
        } else {
            dlgAlert.setPositiveButton(okButtonText, okClickListener);
        }
        if (cancelClickListener == null) {
            dlgAlert.setNegativeButton(cancelButtonText, dummyListener);
        } else {
            dlgAlert.setNegativeButton(cancelButtonText, cancelClickListener);
        }
        dlgAlert.setMessage(msg);
        return dlgAlert.show();
    }

    public static AlertDialog showAlertDialogThreeButton(Context context, String msg,
                                                                 String okButtonText,
                                                                 String starButtonText,
                                                                 String cancelButtonText,
                                                                 DialogInterface.OnClickListener okClickListener,
                                                                 DialogInterface.OnClickListener starClickListener,
                                                                 DialogInterface.OnClickListener cancelClickListener) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because AlertDialog attaches the view itself.
        View starView = inflater.inflate(R.layout.star_layout, null, false);
        dlgAlert.setView(starView);
        DialogInterface.OnClickListener dummyListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        };
        if (okClickListener == null) {
            dlgAlert.setPositiveButton(okButtonText, dummyListener);
        } else {
            dlgAlert.setPositiveButton(okButtonText, okClickListener);
        }
        if (starClickListener == null) {
            dlgAlert.setNeutralButton(starButtonText, dummyListener);
        } else {
            dlgAlert.setNeutralButton(starButtonText, starClickListener);
        }
        if (cancelClickListener == null) {
            dlgAlert.setNegativeButton(cancelButtonText, dummyListener);
        } else {
            dlgAlert.setNegativeButton(cancelButtonText, cancelClickListener);
        }
        dlgAlert.setMessage(msg);
        return dlgAlert.show();
    }

    /*
     * Get the currently selected language index
     * @param context the context of the activity
     * @return the language index
     */
    public static int getNativeLanguageIdx(Context context) {
        // Language index 0 is the default and is also the index that getLessonTitleList() treats
        // specially.
        String selectedLanguageKey = context.getString(R.string.pref_key_general_native_language);
        return Tools.getIntegerPref(context, selectedLanguageKey, 0);
    }

    /*
     * Get value from a preference key with default value
     * If the preference is non existent, initiate it with default value
     * @param context the context of the activity
     * @param key the preference key
     * @param defaultValue the default value set for the preference
     * @return a string value
     */
    public static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The missing key is written with the default once, so later reads and preference screens
        // see a stored value. apply() is asynchronous, but getString falls back to the same
        // default meanwhile.
        if (!pref.contains(key)) {
            dlog("Initialize preference: " + key + " - " + defaultValue);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, defaultValue);
            editor.apply();
        }
        return pref.getString(key, defaultValue);
    }

    /*
     * Get value from a preference key with default value
     * If the preference is non existent, initiate it with default value
     * @param context the context of the activity
     * @param key the preference key
     * @param defaultValue the default value set for the preference
     * @return a boolean value
     */
    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Same initialize-on-first-read rule as getStringPref().
        if (!pref.contains(key)) {
            dlog("Initialize preference: " + key + " - " + defaultValue);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, defaultValue);
            editor.apply();
        }
        return pref.getBoolean(key, defaultValue);
    }


    /*
     * Get value from a preference key with default value
     * If the preference is non existent, initiate it with default value
     * @param context the context of the activity
     * @param key the preference key
     * @param defaultValue the default value set for the preference
     * @return an integer value
     */
    public static int getIntegerPref(Context context, String key, int defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Same initialize-on-first-read rule as getStringPref().
        if (!pref.contains(key)) {
            dlog("Initialize preference: " + key + " - " + defaultValue);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, defaultValue);
            editor.apply();
        }
        return pref.getInt(key, defaultValue);
    }

    /*
     * Store value for a preference key
     * @param context the context of the activity
     * @param key the preference key
     * @param value the value of the preference
     */
    public static void putStringPref(Context context, String key, String value) {
        dlog("Put string preference: " + key + " - " + value);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /*
     * Store value for a preference key
     * @param context the context of the activity
     * @param key the preference key
     * @param value the value of the preference
     */
    public static void putBooleanPref(Context context, String key, boolean value) {
        dlog("Put boolean preference: " + key + " - " + value);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /*
     * Store value for a preference key
     * @param context the context of the activity
     * @param key the preference key
     * @param value the value of the preference
     */
    public static void putIntegerPref(Context context, String key, int value) {
        dlog("Put integer prefence: " + key + " - " + value);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /*
     * Get recommended buffer size (in 16-bit elements) for recording, at least 1024 elements
     */
    public static int getBufferElements2Record() {
        // The format is fixed at 22050 Hz, stereo, 16-bit, and the recorder must be created with
        // the same values for this size to apply.
        int bufferSize = AudioRecord.getMinBufferSize(Constants.AUDIO_RECORD_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize() returns bytes, so dividing by the sample size gives elements. For
        // example, 4096 bytes give 2048 elements.
        int bufferElements2Rec = bufferSize / Constants.BYTES_PER_ELEMENT;
        // Error codes from getMinBufferSize() are negative, so they also end up at the
        // 1024-element floor.
        if (bufferElements2Rec <= Constants.BUFFER_ELEMENTS_2_REC) {
            bufferElements2Rec = Constants.BUFFER_ELEMENTS_2_REC;
        }
        return bufferElements2Rec;
    }

    /*
     * Decode an mp3 file into byte array
     */
    public static byte[] decodeMp3File(File mp3File, int bufferSize) {
        dlog(mp3File.getAbsolutePath());
        byte[] decodedData = null;
        // bufferSize only sizes the read buffer and does not affect the output.
        try (BufferedInputStream iStream = new BufferedInputStream(new FileInputStream(mp3File),
                bufferSize)) {
            Bitstream bitstream = new Bitstream(iStream);
            Decoder decoder = new Decoder();
            boolean done = false;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (!done) {
                Header frameHeader = bitstream.readFrame();
                // readFrame() returns null at the end of the stream, which ends the loop.
                if (frameHeader == null) {
                    done = true;
                } else {
                    SampleBuffer sampleBuffer = (SampleBuffer) decoder.decodeFrame(frameHeader, bitstream);
                    short[] pcm = sampleBuffer.getBuffer();
                    // write 16 bit decoded values into byte buffer in little endian order (lsb first);
                    // the buffer holds the frame's samples of all channels in its first getBufferLength()
                    for (int i = 0; i < sampleBuffer.getBufferLength(); ++i) {
                        // The low byte is written first to give little-endian samples, the layout
                        // WAV data expects.
                        outputStream.write(pcm[i] & 0xFF);
                        outputStream.write(pcm[i] >> 8 & 0xFF);
                    }
                }
                // The current frame must be closed before readFrame() can move on to the next one.
                bitstream.closeFrame();
            }
            decodedData = outputStream.toByteArray();
            dlog("Decoded data length: " + decodedData.length);
        } catch (IOException | BitstreamException | DecoderException e) {
            elog("" + e);
        }
        return decodedData;
    }

    /*
     * Save byte array into wave file; a write error reaches the caller
     */
    public static void savePcmToWave(byte[] rawData, File outputFile, int channelCount,
                                     int sampleRate, int bitsPerSample) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new FileOutputStream(outputFile))) {
            // WAVE header
            writeString(output, "RIFF"); // ChunkID
            // 36 is the size of everything after this field up to the sample data: 4 ("WAVE") + 8
            // + 16 (fmt chunk) + 8 (data chunk header).
            writeInt(output, 36 + rawData.length); // ChunkSize
            writeString(output, "WAVE"); // Format
            writeString(output, "fmt "); // Subchunk1ID
            writeInt(output, 16); // Subchunk1Size
            writeShort(output, (short) 1); // AudioFormat --> 1 means PCM (raw data)
            writeShort(output, (short) channelCount); // NumChannels --> 1 mono, 2 stereo
            writeInt(output, sampleRate); // SampleRate
            // For example, 22050 Hz stereo 16-bit gives 22050 * 2 * 16 / 8 = 88200 bytes per
            // second.
            writeInt(output, sampleRate * channelCount * bitsPerSample / 8); // ByteRate
            writeShort(output, (short) (channelCount * bitsPerSample / 8)); // BlockAlign
            writeShort(output, (short) bitsPerSample); // Bits per sample
            writeString(output, "data"); // Subchunk2ID
            writeInt(output, rawData.length); // Subchunk2Size
            output.write(rawData);
            dlog("Save file: " + outputFile.getAbsolutePath());
        } catch (IOException e) {
            elog("" + e);
            throw e;
        }
    }

    /*
     * Write a integer value into the output stream in little endian
     * @param out the output stream
     * @param value the integer value to be written
     */
    public static void writeInt(final DataOutputStream out, final int value) throws IOException {
        // DataOutputStream.write(int) keeps only the low 8 bits, so shifting by 0, 8, 16 and 24
        // writes the value little-endian. DataOutputStream.writeInt() would write big-endian,
        // which WAV does not accept.
        out.write(value >> 0);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    /*
     * Write a short value into the output stream in little endian
     * @param out the output stream
     * @param value the short value to be written
     */
    public static void writeShort(final DataOutputStream out, final short value) throws IOException {
        // Same low-byte-first rule as writeInt(), for two bytes.
        out.write(value >> 0);
        out.write(value >> 8);
    }

    /*
     * Write a string into the output stream character by character
     * @param out the output stream
     * @param value the string value to be written
     */
    public static void writeString(final DataOutputStream out, final String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            // Only the low byte of each char is written, so this suits only the ASCII chunk ids
            // used above.
            out.write(value.charAt(i));
        }
    }

    /*
     * Convert a short value to 2 byte in little-endian, clearing the input array along the way
     * @param input the input 16-bit array
     * @return the output 8-bit array with each of element's size equals to 2 times the input
     */
    public static byte[] short2byte(short[] input) {
        final int size = input.length * 2;
        byte[] output = new byte[size];
        short value;
        for (int i = 0; i < input.length; ++i) {
            value = input[i];
            output[i * 2] = (byte) (value & 0xFF);    // LSB
            // The arithmetic shift keeps the sign, but the cast to byte keeps only the high byte,
            // so negative samples convert correctly.
            output[i * 2 + 1] = (byte) (value >> 8);        // MSB
            input[i] = 0;   // clear value to save memory
        }
        return output;
    }

    /*
     * Convert the time of a record from yyyyMMdd_HHmmss -> dd-MM-yyyy HH:mm:ss
     * @param time the time string
     */
    public static String convertToDisplayTime(String time) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(Constants.SESSION_DATE_FORMAT, Locale.getDefault());
        SimpleDateFormat displayFormat = new SimpleDateFormat(Constants.DISPLAY_DATE_FORMAT, Locale.getDefault());
        String res = null;
        try {
            Date date = inputFormat.parse(time);
            res = displayFormat.format(date);
        } catch (ParseException e) {
            elog("" + e);
        }
        return res;
    }

    /*
     * Check if fileName is a record file which is created before expiry (ageLimitMillis)
     * @param fileName the file to be checked
     * @param ageLimitMillis the age limit in milliseconds
     * @return true if fileName is valid and older than the age limit, otherwise false
     */
    public static boolean isOldRecordFile(String fileName, long ageLimitMillis) {
        if (fileName == null || !fileName.endsWith(".wav")) {
            return false;
        }
        long recordTime = -1;
        try {
            String noExtension = fileName.substring(0, fileName.length() - ".wav".length());
            // Anything without at least one "-" is not a record file.
            String[] s = noExtension.split("-");
            if (s.length >= 2) {
                SimpleDateFormat format = new SimpleDateFormat(Constants.SESSION_DATE_FORMAT, Locale.getDefault());
                Date date = format.parse(s[0]);
                recordTime = date.getTime();
            } else {
                return false;
            }
        } catch (IndexOutOfBoundsException | ParseException | NumberFormatException e) {
            elog("" + e);
            return false;
        }
        // There is file path and time is valid
        if (ageLimitMillis > 0) {
            // check for time comparison
            return (System.currentTimeMillis() - recordTime) > ageLimitMillis;
        }
        return true;
    }

    /*
     * Check if fileName is a record file which:
     * - matches specific lesson and statement
     * - is created before expiry (ageLimitMillis) (optional)
     * @param fileName the name of the file
     * @param fullCode the code stored in the file name. Set to -1 to disable this check
     * @param ageLimitMillis the age limit in milliseconds. Set to -1 to disable this check
     * @return true if it matches the conditions
     */
    public static boolean isFilteredFile(String fileName, long fullCode, long ageLimitMillis) {
        if (fileName == null || !fileName.endsWith(".wav")) {
            return false;
        }
        long recordTime = -1;
        long code = -1;
        try {
            String noExtension = fileName.substring(0, fileName.length() - ".wav".length());
            String[] s = noExtension.split("-");
            if (s.length >= 2) {
                SimpleDateFormat format = new SimpleDateFormat(Constants.SESSION_DATE_FORMAT, Locale.getDefault());
                Date date = format.parse(s[0]);
                recordTime = date.getTime();
                code = Long.parseLong(s[1]);
            } else {
                return false;
            }
        } catch (IndexOutOfBoundsException | ParseException | NumberFormatException e) {
            elog("" + e);
            return false;
        }
        // There is file path and time, code is valid
        boolean isValidFile = true;
        // fullCode <= 0 turns off the code match, not only -1 as the header says.
        if (fullCode > 0) {
            // check for lesson and statement
            isValidFile = code == fullCode;
        }
        if (ageLimitMillis > 0) {
            // check for time comparison
            long timePassed = System.currentTimeMillis() - recordTime;
            // A negative timePassed means a time stamp in the future, and such files are rejected.
            isValidFile = isValidFile && timePassed <= ageLimitMillis && timePassed >= 0;
        }
        return isValidFile;
    }

    /*
     * Unzip an file to a destination folder
     * @param sourceZipFile the source file to be unzipped
     * @param dstFolder the destination folder of the files
     */
    public static void unzip(File sourceZipFile, File dstFolder) throws Exception {
        vlog(String.format("unzip file [%s] dest [%s]", sourceZipFile, dstFolder));
        // A missing file falls through to the size check, where length() is 0, so it ends in the
        // same exception.
        if (!sourceZipFile.exists()) {
            elog(String.format("zipFile [%s] does not exist", sourceZipFile));
        }
        // An empty or missing zip reaches the caller as an exception, and so does a later error,
        // after it is logged in the catch below.
        if (sourceZipFile.length() <= 0) {
            elog(String.format("zipFile [%s] size is 0", sourceZipFile));
            throw new Exception("zipFile size is 0");
        }

        ZipInputStream zipInputStream = null;
        FileInputStream fiStream = null;
        try {
            fiStream = new FileInputStream(sourceZipFile);
            zipInputStream = new ZipInputStream(fiStream);
            ZipEntry zipEntry = null;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                // Entries with no name would resolve to dstFolder itself and are skipped.
                if (TextUtils.isEmpty(entryName)) {
                    continue;
                }
                File entryFile = new File(dstFolder, entryName);
                if (zipEntry.isDirectory()) {
                    entryFile.getAbsoluteFile().mkdirs();
                } else {
                    // skip entries that would be written outside the destination folder
                    if (!entryFile.getCanonicalPath().startsWith(dstFolder.getCanonicalPath() + File.separator)) {
                        vlog(String.format(Locale.ENGLISH, "unzip skip abnormal file : %s", entryFile.getAbsolutePath()));
                        continue;
                    }
                    File parent = entryFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // Zips may list files without their folder entries, so parents are created
                        // here.
                        parent.mkdirs();
                    }
                    // Reads only the current entry, because ZipInputStream.read() returns -1 at
                    // each entry's end.
                    unzipEntry(zipInputStream, entryFile);
                }
                // Set once the entry exists, so the time is kept.
                entryFile.setLastModified(zipEntry.getTime());
            }
            dlog("Unzip file successfully: " + sourceZipFile.getAbsolutePath());
        } catch (Exception ex) {
            elog(String.format("unzip Ex [%s]", Log.getStackTraceString(ex)));
            throw ex;
        } finally {
            if (zipInputStream != null) {
                zipInputStream.close();
            }
            if (fiStream != null) {
                fiStream.close();
            }
        }
    }

    /**
     * Does not close zipInputStream, which the caller keeps reading for the next entry. On an error
     * the partial file is deleted, so it is not taken for a complete one, and the error is thrown.
     */
    private static File unzipEntry(ZipInputStream zipInputStream, File targetFile) throws Exception {
        FileOutputStream fOutStream = null;
        try {
            fOutStream = new FileOutputStream(targetFile);
            byte[] buf = new byte[BUFFER_SIZE];
            int nbytes = 0;
            while ((nbytes = zipInputStream.read(buf)) != -1) {
                fOutStream.write(buf, 0, nbytes);
            }
        } catch (Exception ex) {
            elog("UNZIP_ENTRY_EXCEPTION : " + ex.toString());
            targetFile.delete();
            throw ex;
        } finally {
            if (fOutStream != null) {
                fOutStream.close();
            }
        }
        return targetFile;
    }

    /*
     * Read a file into byte array
     * @param file the file that needs to be read
     * @return the byte array, null if file is invalid or any error occurs
     */
    public static byte[] readFileToBytes(File file) {
        byte[] content = null;
        // Returns null for a missing file, and also on a read error.
        if (file == null || !file.exists()) {
            return content;
        }
        byte[] buffer = new byte[1024];
        // read data from files
        try (FileInputStream fStream = new FileInputStream(file)) {
            // init output stream
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int readLen = 0;
            // read() returns -1 at end of file. The "> 0" test also stops on 0.
            while ((readLen = fStream.read(buffer, 0, 1024)) > 0) {
                output.write(buffer, 0, readLen);
            }
            content = output.toByteArray();
            output.close();
        } catch (IOException e) {
            elog("" + e);
        }
        return content;
    }

    /*
     * Decrypt data with a specific password
     * @param password the password to help decrypting
     * @param iv initialized vector
     * @param cipherText the encrypted data
     * @param salt salt
     * @return a string of decrypted data
     */
    public static String decryptData(byte[] iv, byte[] cipherText, char[] password, byte[] salt) {
        String decrypted = null;
        try {
            SecretKeyFactory f = SecretKeyFactory.getInstance(getAlgorithm());
            // The key is derived from password and salt with a PBE key factory. The same iteration
            // count and key length must be used as when the data was encrypted.
            SecretKey key = f.generateSecret(new PBEKeySpec(password, salt, getIterationCount(), getKeyLength()));
            // The derived bytes are re-wrapped as an AES key so the cipher accepts them regardless
            // of the factory's algorithm name.
            key = new SecretKeySpec(key.getEncoded(), "AES");
            // decrypt ciphertext bytes
            Cipher c = Cipher.getInstance(getTransformation());
            c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            // The plaintext is expected to be UTF-8 text, which callers parse as JSON.
            decrypted = new String(c.doFinal(cipherText), "UTF-8");
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | UnsupportedEncodingException | IllegalBlockSizeException |
                BadPaddingException e) {
            e.printStackTrace();
        }

        return decrypted;
    }

    /*
     * Convert 2 files (iv and data) into string
     * @param ivFile the file containing the initial vector
     * @param dataFile the file containing the encrypted data
     * @return a string containing the decrypted data, null if any error occurs
     */
    public static String decryptData(File ivFile, File dataFile) {
        if (ivFile == null || !ivFile.exists() ||
                dataFile == null || !dataFile.exists()) {
            elog("Input files are invalid!");
            return null;
        }
        byte[] iv = readFileToBytes(ivFile);
        byte[] encrypted = readFileToBytes(dataFile);
        if (iv == null || encrypted == null) {
            return null;
        }
        // getBytes() uses the platform default charset, which must match the one used when the
        // salt was applied at encryption time.
        return Tools.decryptData(iv, encrypted, getPassword().toCharArray(), getSalt().getBytes());
    }

    /*
     * Check if the device is connected to Internet
     * @param context the context of an activity to get the service
     * @return true if the device is connected to Internet, false otherwise
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline. "Connecting" counts as
        // online.
        boolean isConnected = connectivityManager != null &&
                connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        dlog("" + isConnected);
        return isConnected;
    }

    /*
     * Set cached drawable image to image view
     * @param imgView the image view
     * @param indexBitmap the index of a bitmap
     */
    public static void setCachedDrawable(ImageView imgView, int indexBitmap) {
        // Drawables are cached application-wide, so each image is decoded from disk once per
        // process.
        SparseArray<Drawable> drawableArray = MainApplication.getInstance().getDrawableCachedArray();
        // The cache key is 0-based, while image files are 1-based, hence the "+ 1" below. If the
        // file cannot be decoded, createFromPath gives null and that null is cached.
        if (drawableArray.indexOfKey(indexBitmap) < 0) {
            drawableArray.put(indexBitmap,
                    Drawable.createFromPath(Tools.getImageFile(indexBitmap + 1).getAbsolutePath()));
        }
        imgView.setBackground(drawableArray.get(indexBitmap));
    }

    /*
     * Crop an image to circle
     * @param context the context of an activity to get the resource
     * @param resId the resource id of the image
     * @return a circle bitmap of the original resId image
     */
    public static Bitmap getCroppedBitmap(Context context, int resId) {
        // The resource must be decodable, because a null bitmap throws on the next line.
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

        paint.setAntiAlias(true);
        // The output starts fully transparent, so pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The radius comes from the width, so on a non-square bitmap the circle fits the width,
        // not the height.
        canvas.drawCircle(sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2, sourceBitmap.getWidth() / 2, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn, which produces the crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, rect, rect, paint);
        return output;
    }

    /*
     * Download the given files and unzip the downloaded zip files
     * @param context the context used to check the connection
     * @param downloadCallback the callback receiving the progress messages
     * @param downloadLinks the links of the files to download
     */
    public static void downloadAndUnzipFiles(Context context, DownloadCallback downloadCallback, String[] downloadLinks) {
        if (!Tools.hasInternetConnection(context)) {
            downloadCallback.hasNoConnection();
            return;
        }
        final int downloadCount = downloadLinks.length;
        byte[] buffer = new byte[1024];

        InputStream iStream = null;
        FileOutputStream fOutputStream = null;
        ByteArrayOutputStream outStream = null;
        try {
            long totalBytes = 0;
            // step 1: download data
            int len;
            int downloadIdx = 0;
            // Links are handled strictly in order, and each file is fully written and unzipped
            // before the next download starts.
            for (String link : downloadLinks) {
                ++downloadIdx;
                URL url = new URL(link);
                // Each stream is closed once read; finally closes one that an error left open.
                iStream = url.openStream();
                File downloadFile = Tools.getSavedFile(link);
                // Tools.getSavedFile() can be null if file name is invalid
                if (downloadFile == null) {
                    // An unmappable link stops the whole batch, not just this file, and no
                    // callback is sent.
                    return;
                }
                outStream = new ByteArrayOutputStream();
                while ((len = iStream.read(buffer, 0, 1024)) > 0) {
                    outStream.write(buffer, 0, len);
                    // totalBytes is never reset, so the size shown is the running total across all
                    // files, not the current file.
                    totalBytes += len;
                    String message = String.format(Locale.getDefault(), "Downloading file #%d/%d: %s (%.2f Mb)",
                            downloadIdx, downloadCount, downloadFile.getName(), totalBytes / 1024f / 1024f);
                    downloadCallback.updateContent(message);
                }
                iStream.close();

                // step 2: write data to file
                fOutputStream = new FileOutputStream(downloadFile);
                // The whole download is held in memory and written in one call.
                fOutputStream.write(outStream.toByteArray());
                fOutputStream.close();

                // step 3: unzip the files in case of zip
                if (downloadFile.getName().endsWith(".zip")) {
                    try {
                        downloadCallback.updateContent(String.format(Locale.getDefault(),
                                "Unzipping file: %s", downloadFile.getName()));
                        // The zip is extracted into its own folder. For example, "media/5.zip" is
                        // extracted into "media/", so entries must carry their own "5/..." paths.
                        Tools.unzip(downloadFile, downloadFile.getParentFile());
                        // delete zip files after unzip
                        if (downloadFile.delete()) {
                            dlog("Successfully delete zip file: " + downloadFile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        elog("Unzip file: " + e);
                    }
                }
            }
        } catch (IOException e) {
            elog("" + e);
        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
                if (fOutputStream != null) {
                    fOutputStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e1) {
                elog("Close: " + e1);
            }
        }
    }

    // Used to load the 'native-lib' library when the class is loaded.
    static {
        // Every native getter below, including getServerAddress() used by path mapping, needs this
        // library loaded first. Loading happens once, when the class is first used.
        System.loadLibrary("native-lib");
    }

    /**
     * Must end in "/" for links like getServerAddress() + "title.zip" to form valid URLs.
     * getDownloadLink() and getSavedFile() also rely on its exact length.
     */
    public static native String getServerAddress();

    public static native String getPassword();

    public static native int getIterationCount();

    public static native int getKeyLength();

    public static native String getSalt();

    public static native String getAlgorithm();

    public static native String getTransformation();
}
