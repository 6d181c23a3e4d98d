/*
 * Runs a role-play recording screen for one lesson. Once storage and audio permissions are held, a
 * background task loads the lesson's lines, and refreshData fills a character spinner from the
 * speaker prefixes. Start then does one of two things. In free-agent mode it records one
 * continuous PCM file. Otherwise it walks the lines one at a time, recording the chosen
 * character's lines and playing prerecorded split audio for the rest. A finished session goes to a
 * merge task, and the merged file plays in a dialog through playMergedAudio. The steps share the
 * statement index, the session file table, the session timestamp and the single player and
 * recorder fields.
 */
package dev.doom.com.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.oblevia.englishspeak.R;

import dev.doom.com.adapter.CharacterArrayAdapter;
import dev.doom.com.callback.AudioCallback;
import dev.doom.com.callback.RecordCallback;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.MainApplication;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.media.AudioRecorder;
import dev.doom.com.media.RecordPlayer;
import dev.doom.com.task.MergeAudioTask;
import dev.doom.com.task.RecordLoadingTask;
import dev.doom.com.view.AudioDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * One onClick serves the Start, Next and Prev buttons, told apart by view id.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mButtonNext;
    private ImageButton mButtonPrev;
    private Button mButtonStart;

    /**
     * Lines expected as "Speaker: text". The same index in mEngStatements holds the matching
     * English line. Speaker names and the native translation are both taken from these lines.
     */
    private ArrayList<String> mStatements;
    private ArrayList<String> mEngStatements;
    /**
     * Distinct speaker prefixes in first-seen order, with FREE_AGENT always last; built by
     * setStatements.
     */
    private ArrayList<String> mCharacterList;
    private ArrayAdapter<String> mCharacterAdapter;
    /**
     * Current spinner selection; stays null until the spinner first reports a selection.
     */
    private String mCharacter;

    /**
     * Zero-based lesson index from the intent; 1 is added for the title and for split-file lookup.
     */
    private int mLesson;
    /**
     * Position in a character session. Next, Prev and playback completion change it;
     * setupStatement raises negatives to 0 and treats any value at or past the size as the end.
     */
    private int mStatementIdx;

    private View mLayoutLoading;
    private View mLayoutCharacter;
    private View mLayoutFreeAgent;
    private TextView mTvContent;
    private Spinner mCharacterSelectorSpinner;
    private TextView mTextTitle, mTextChoose, mTextFreeAgentTime, mTextScriptFreeAgent;
    private ImageView mImageDescription;
    private TextView mTextTime, mTextDescription, mTextCount, mTextNative, mTextEnglish;
    private AudioRecorder mAudioRecorder;
    private RecordPlayer mRecordPlayer;

    /**
     * Audio for each statement of the current session, indexed by statement; holds 100 slots.
     */
    private File[] mSessionFiles;
    /**
     * The single PCM file of a free-agent session, cleared once it is handed to the merge task.
     */
    private File mSavedFile;
    /**
     * Start time of the session, used to name its files and folder; null when there is nothing to
     * clean up.
     */
    private String mSessionTimestamp;

    private MergeAudioTask mMergeAudioTask;
    private RecordLoadingTask mRecordLoadingTask;

    private AudioDialog mAudioDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Falls back to lesson 0 when the extra is absent.
        mLesson = getIntent().getIntExtra(Constants.LESSON_START_ZERO, 0);
        initView();

        // Loading starts only when all three permissions are already held; otherwise they are
        // requested and onRequestPermissionsResult starts the load.
        if(!bHasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !bHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !bHasPermission(Manifest.permission.RECORD_AUDIO)) {
            bRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }

        else {
            // Any earlier load is cancelled so only one task reports back.
            if (mRecordLoadingTask != null) {
                mRecordLoadingTask.cancel(true);
            }

            mRecordLoadingTask = new RecordLoadingTask(this, mLesson);
            mRecordLoadingTask.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads once both storage permissions are held, whatever the request code.
        if(bHasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                && bHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (mRecordLoadingTask != null) {
                mRecordLoadingTask.cancel(true);
            }

            mRecordLoadingTask = new RecordLoadingTask(this, mLesson);
            mRecordLoadingTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Merged playback is paused only while its dialog is showing, and the dialog is switched
        // to pause mode so its controls match the player.
        if (mAudioDialog != null && mAudioDialog.isShowing()) {
            if (mRecordPlayer != null) {
                mRecordPlayer.pause();
            }
            mAudioDialog.setPauseMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and recorder are released before the session's temporary files are deleted;
        // then both tasks are cancelled and the dialog is closed.
        freeMediaResource();
        deleteTemporaryFiles();

        if (mMergeAudioTask != null) {
            mMergeAudioTask.cancel(true);
        }

        if(mRecordLoadingTask != null) {
            mRecordLoadingTask.cancel(true);
        }

        if(mAudioDialog != null) {
            mAudioDialog.dismiss();
            mAudioDialog = null;
        }
    }

    private void initView() {
        mLayoutLoading = findViewById(R.id.layoutLoading);
        mLayoutCharacter = findViewById(R.id.layoutCharacter);
        mLayoutFreeAgent = findViewById(R.id.layoutFreeAgent);
        mTvContent = findViewById(R.id.tv_content);
        mCharacterSelectorSpinner = findViewById(R.id.spinnerCharacterSelector);
        mTextTitle = findViewById(R.id.textTitle);
        mTextChoose = findViewById(R.id.textChoose);
        mTextFreeAgentTime = findViewById(R.id.textFreeAgentTime);
        mTextScriptFreeAgent = findViewById(R.id.textScriptFreeAgent);
        mButtonPrev = findViewById(R.id.btnPrev);
        mButtonNext = findViewById(R.id.btnNext);
        mImageDescription = findViewById(R.id.imageDescription);
        mTextTime = findViewById(R.id.textTime);
        mTextDescription = findViewById(R.id.textDescription);
        mTextCount = findViewById(R.id.textCount);
        mTextNative = findViewById(R.id.textNative);
        mTextEnglish = findViewById(R.id.textEng);
        mButtonStart = findViewById(R.id.btnStart);

        // Each selection stops any playback or recording and swaps the visible layout. For a
        // character, it also previews the first line: icon, counter, native text and English text.
        mCharacterSelectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Concatenating with an empty string turns the selected item into a String.
                mCharacter = adapterView.getSelectedItem() + "";
                Debug.dlog("Character selected: " + mCharacter);
                freeMediaResource();

                if(mCharacter.equalsIgnoreCase(Constants.FREE_AGENT)) {
                    if(mLayoutFreeAgent != null)
                        mLayoutFreeAgent.setVisibility(View.VISIBLE);

                    if(mLayoutCharacter != null)
                        mLayoutCharacter.setVisibility(View.GONE);

                    if(mLayoutLoading != null)
                        mLayoutLoading.setVisibility(View.GONE);
                }
                else {
                    if(mLayoutFreeAgent != null)
                        mLayoutFreeAgent.setVisibility(View.GONE);

                    if(mLayoutCharacter != null)
                        mLayoutCharacter.setVisibility(View.VISIBLE);

                    if(mLayoutLoading != null)
                        mLayoutLoading.setVisibility(View.GONE);

                    if(mStatements != null && mStatements.size() > 0) {
                        String statement = mStatements.get(0);
                        // For example, "Anna: Hello" gives colonIdx 4 and character "Anna". The
                        // mic icon shows if that is the chosen speaker, the headphone icon
                        // otherwise.
                        int colonIdx = statement.indexOf(":");
                        if(colonIdx > -1) {
                            String character = statement.substring(0, colonIdx);
                            if(character.equalsIgnoreCase(mCharacter)) {
                                mImageDescription.setBackground(ContextCompat.getDrawable(mContext, R.drawable.mic_icon));
                                mImageDescription.setContentDescription(getString(R.string.record_image_mic_des));
                                mTextDescription.setText(getString(R.string.record_recording_des));
                            }
                            else {
                                mImageDescription.setBackground(ContextCompat.getDrawable(mContext, R.drawable.headphone_icon));
                                mImageDescription.setContentDescription(getString(R.string.record_image_headphone_des));
                                mTextDescription.setText(getString(R.string.record_listening_des));
                            }
                        }

                        // The counter always starts at the first line, for example "1/12".
                        mTextCount.setText("1/" + mStatements.size());

                        // The translation shows only when the native language index is not 0 and
                        // the preference is on (default true). substring(colonIdx + 2) skips the
                        // colon and the next character, so "Anna: Hello" shows "(Hello)". Without
                        // a colon the view is shown but its text is not changed.
                        if(Tools.getNativeLanguageIdx(mContext) != 0
                                && Tools.getBooleanPref(mContext, getString(R.string.pref_key_general_show_native), true)) {
                            mTextNative.setVisibility(View.VISIBLE);
                            if(colonIdx > -1)
                                mTextNative.setText(String.format(Locale.getDefault(), "(%s)",
                                        statement.substring(colonIdx + 2)));
                        }
                        else {
                            mTextNative.setVisibility(View.GONE);
                        }
                    }

                    if(mEngStatements != null && mEngStatements.size() > 0) {
                        String statement = mEngStatements.get(0);

                        int colonIdx = statement.indexOf(":");
                        // A prefix is coloured only when it is non-empty; a line that starts with
                        // ":" is shown plain.
                        if(colonIdx > 0) {
                            SpannableStringBuilder str = new SpannableStringBuilder(statement);
                            str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_delete)), 0, colonIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mTextEnglish.setText(str);
                        }
                        else
                            mTextEnglish.setText(statement);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mButtonStart.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
        mButtonPrev.setOnClickListener(this);
        // Next and Prev stay hidden until a character session begins.
        mButtonNext.setVisibility(View.GONE);
        mButtonPrev.setVisibility(View.GONE);

        // The tag holds the Start/Stop state that onClick reads to choose a branch.
        mButtonStart.setTag(Constants.TAG_START);
        mButtonStart.setText(getString(R.string.button_start));
        mButtonStart.setTextColor(ContextCompat.getColor(this, R.color.color_252525));
        mCharacterSelectorSpinner.setEnabled(true);
        mCharacterSelectorSpinner.setAlpha(Constants.ALPHA_NORMAL);
    }

    /**
     * Builds the speaker list from the prefixes. Lines without a colon are skipped. Duplicates are
     * compared case-sensitively, while selection matching elsewhere ignores case. Example: ["A:
     * x", "B: y", "A: z"] gives [A, B, FREE_AGENT].
     */
    public void setStatements(ArrayList<String> statements) {
        mStatements = statements;

        mCharacterList = new ArrayList<>();
        for(String statement: mStatements) {
            int colonIdx = statement.indexOf(":");
            if(colonIdx < 0) continue;
            String character = statement.substring(0, colonIdx);
            if(!mCharacterList.contains(character))
                mCharacterList.add(character);
        }
        mCharacterList.add(Constants.FREE_AGENT);
    }

    /**
     * Builds the whole script for the free-agent view. Each English line is bold with its speaker
     * prefix coloured, optionally followed by an italic native translation, then a newline. It
     * reads mStatements at the same index, so setStatements must run first, with at least as many
     * lines when translations are shown.
     */
    public void setEngStatements(ArrayList<String> engStatements) {
        mEngStatements = engStatements;
        SpannableStringBuilder spannableFreeAgent = new SpannableStringBuilder("");
        int spanStart;
        for(int i = 0; i < mEngStatements.size(); i++) {
            String statement = mEngStatements.get(i);
            // Records where this line starts so the spans cover only it. For example, after "A:
            // Hi\n" (6 characters) the next line's spans start at 6.
            spanStart = spannableFreeAgent.length();
            spannableFreeAgent.append(statement);
            spannableFreeAgent.setSpan(new StyleSpan(Typeface.BOLD),
                    spanStart, spanStart + statement.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if(statement.indexOf(":") > 0)
                spannableFreeAgent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_delete)),
                        spanStart, spanStart + statement.indexOf(":"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if(Tools.getNativeLanguageIdx(this) != 0
                    && Tools.getBooleanPref(this, getString(R.string.pref_key_general_show_native), true)) {
                String nativeStatement = mStatements.get(i);
                int nativeColonIdx = nativeStatement.indexOf(":");
                // A native line without a colon is left out, and the English line still ends its
                // own line.
                if(nativeColonIdx < 0) { spannableFreeAgent.append("\n"); continue; }
                // The leading space separates the translation from the English text, giving for
                // example "A: Hi (Hola)".
                nativeStatement = String.format(Locale.getDefault(), " (%s)",
                        nativeStatement.substring(nativeColonIdx + 2));
                spanStart = spannableFreeAgent.length();
                spannableFreeAgent.append(nativeStatement);
                spannableFreeAgent.setSpan(new StyleSpan(Typeface.ITALIC), spanStart, spanStart + nativeStatement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableFreeAgent.append("\n");
        }
        mTextScriptFreeAgent.setText(spannableFreeAgent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // Next and Prev only move the index; setupStatement handles going below 0 and
                // running past the end.
                mStatementIdx++;
                setupStatement();
                break;

            case R.id.btnPrev:
                mStatementIdx--;
                setupStatement();
                break;

            case R.id.btnStart:
                // The tag flips between TAG_START and TAG_STOP. Each branch also sets the button
                // text and colour and locks or unlocks the spinner before starting or ending the
                // session.
                if((int) view.getTag() == Constants.TAG_START) {
                    Button button = (Button) view;
                    button.setText(getString(R.string.button_stop));
                    view.setTag(Constants.TAG_STOP);
                    button.setTextColor(ContextCompat.getColor(this, R.color.color_delete));
                    mCharacterSelectorSpinner.setEnabled(false);
                    mCharacterSelectorSpinner.setAlpha(Constants.ALPHA_DIM);
                    beginNewSession();
                }
                else {
                    Button button = (Button) view;
                    button.setText(getString(R.string.button_start));
                    view.setTag(Constants.TAG_START);
                    button.setTextColor(ContextCompat.getColor(this, R.color.color_252525));
                    mCharacterSelectorSpinner.setEnabled(true);
                    mCharacterSelectorSpinner.setAlpha(Constants.ALPHA_NORMAL);
                    endSession();
                }
                break;
        }
    }

    /**
     * Releases media, stamps the session and resets the index to 0. Free-agent mode records
     * straight into record/<timestamp>.pcm under the app folder. Character mode shows the
     * navigation buttons and runs the first statement.
     */
    private void beginNewSession() {
        freeMediaResource();
        if(mCharacterSelectorSpinner != null)
            mCharacterSelectorSpinner.setEnabled(false);

        SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.SESSION_DATE_FORMAT, Locale.getDefault());
        mSessionTimestamp = dateFormat.format(new Date());
        mSessionFiles = new File[100];
        mStatementIdx = 0;
        if (mCharacter != null && mCharacter.equalsIgnoreCase(Constants.FREE_AGENT)) {
            mSavedFile = new File(Tools.getAppFolder(), "/record/" + mSessionTimestamp + ".pcm");
            // Creates the record folder if it is missing, before the recorder opens the file.
            if (!mSavedFile.getParentFile().exists()) {
                mSavedFile.getParentFile().mkdirs();
            }
            startRecording(mSavedFile);
        } else {
            mButtonNext.setVisibility(View.VISIBLE);
            mButtonPrev.setVisibility(View.VISIBLE);
            setupStatement();
        }
    }

    /**
     * Stop handler; also resets both time labels. Free-agent mode hands the recorded file to the
     * merge task. Character mode restores the idle UI and deletes the session's files without
     * merging; merging in that mode happens only when setupStatement passes the last line.
     */
    public void endSession() {
        if(mCharacterSelectorSpinner != null)
            mCharacterSelectorSpinner.setEnabled(true);

        freeMediaResource();
        mTextFreeAgentTime.setText(getString(R.string.text_track_time_zero));
        mTextTime.setText(getString(R.string.text_track_time_zero));

        if(mCharacter.equalsIgnoreCase(Constants.FREE_AGENT)) {
            if(mSavedFile != null) {
                if(mMergeAudioTask != null)
                    mMergeAudioTask.cancel(true);

                mMergeAudioTask = new MergeAudioTask(this, mLesson);
                mMergeAudioTask.execute(mSavedFile);
                // Clearing the file means a repeated endSession starts no second merge.
                mSavedFile = null;
            }
        }
        else {
            mButtonNext.setVisibility(View.GONE);
            mButtonPrev.setVisibility(View.GONE);

            mButtonStart.setTag(Constants.TAG_START);
            mButtonStart.setText(R.string.button_start);
            mButtonStart.setTextColor(ContextCompat.getColor(this, R.color.color_252525));
            mCharacterSelectorSpinner.setEnabled(true);
            mCharacterSelectorSpinner.setAlpha(Constants.ALPHA_NORMAL);
            deleteTemporaryFiles();
        }
    }

    /**
     * Plays one session step. It releases media and returns if either list is empty. Past the last
     * line it merges the session files. Otherwise it shows the line, then records it if it belongs
     * to the chosen character, or plays its split audio. Completed playback calls back here with
     * the next index.
     */
    private void setupStatement() {
        freeMediaResource();

        if(mStatements == null || mStatements.size() == 0
            || mEngStatements == null || mEngStatements.size() == 0) return;

        if(mStatementIdx < 0) mStatementIdx = 0;
        if(mStatementIdx >= mStatements.size()) {
            // Copies only the first size slots. Slots for lines never reached stay null. Example:
            // with 3 lines, reaching index 3 sends slots 0 to 2 to the merge task.
            File[] finalFiles = new File[mStatements.size()];
            for(int i = 0; i < mStatements.size(); i++)
                finalFiles[i] = mSessionFiles[i];

            if(mMergeAudioTask != null)
                mMergeAudioTask.cancel(true);
            mMergeAudioTask = new MergeAudioTask(this, mLesson);
            mMergeAudioTask.execute(finalFiles);
            return;
        }

        final String statement = mStatements.get(mStatementIdx);
        final String engStatement = mEngStatements.get(mStatementIdx);
        final int colonIdx = statement.indexOf(":");

        // A line without a colon ends the walk here. Nothing records or plays, so nothing moves to
        // the next line automatically.
        if(colonIdx < 0) {
            Debug.elog("Statement: " + statement);
            return;
        }

        // runOnUiThread runs at once when already on the UI thread, as it is when called from
        // onClick or a playback completion.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String txtCount = (mStatementIdx + 1) + "/" + mStatements.size();
                mTextCount.setText(txtCount);

                if(Tools.getNativeLanguageIdx(mContext) != 0
                        && Tools.getBooleanPref(mContext, getString(R.string.pref_key_general_show_native), true)) {
                    mTextNative.setVisibility(View.VISIBLE);
                    mTextNative.setText(String.format(Locale.getDefault(), "(%s)",
                            statement.substring(colonIdx+2)));
                }
                else {
                    mTextNative.setVisibility(View.GONE);
                }

                if(engStatement.indexOf(":") > 0) {
                    SpannableStringBuilder str = new SpannableStringBuilder(engStatement);
                    str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_delete)), 0, engStatement.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTextEnglish.setText(str);
                }
                else
                    mTextEnglish.setText(engStatement);
            }
        });

        String character = statement.substring(0, colonIdx);
        // The speaker match ignores case, like the spinner selection.
        if (character.equalsIgnoreCase(mCharacter)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImageDescription.setBackground(ContextCompat.getDrawable(mContext, R.drawable.mic_icon));
                    mImageDescription.setContentDescription(getString(R.string.record_image_mic_des));
                    mTextDescription.setText(getString(R.string.record_recording_des));
                }
            });

            // Each recorded line goes to record/<timestamp>/rec<index>.pcm, for example rec0.pcm.
            // A file left from an earlier pass, such as after Prev, is deleted before recording
            // again.
            File pcmFile = new File(Tools.getAppFolder(),
                    "record/" + mSessionTimestamp + "/rec" + mStatementIdx + ".pcm");
            if (pcmFile.exists()) {
                Debug.dlog("Pcm file existed: " + pcmFile.getAbsolutePath());
                if (pcmFile.delete())
                    Debug.dlog("Successfully delete exist file: " + pcmFile.getAbsolutePath());
                else
                    Debug.elog("Cannot delete exist file: " + pcmFile.getAbsolutePath());
            }

            if (!pcmFile.getParentFile().exists())
                pcmFile.getParentFile().mkdirs();

            // Stored so the final merge picks up this slot.
            mSessionFiles[mStatementIdx] = pcmFile;
            startRecording(pcmFile);
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImageDescription.setBackground(ContextCompat.getDrawable(mContext, R.drawable.headphone_icon));
                    mImageDescription.setContentDescription(getString(R.string.record_image_headphone_des));
                    mTextDescription.setText(getString(R.string.record_listening_des));
                }
            });

            File splitFile = Tools.getSplitFile(mLesson + 1, mStatementIdx + 1);

            // Stored even if the file is missing. playSplitAudio then returns without playing, and
            // the walk does not advance by itself.
            mSessionFiles[mStatementIdx] = splitFile;
            playSplitAudio(splitFile);
        }
    }

    private void startRecording(File file) {
        // Any earlier recorder is released before a new one takes its place.
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
            mAudioRecorder = null;
        }

        mAudioRecorder = new AudioRecorder(this, file);
        // Elapsed-time text from the recorder is posted to the UI thread and shown in both the
        // free-agent and the character time labels.
        mAudioRecorder.setCallback(new RecordCallback() {
            @Override
            public void setTextTime(String text) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTextFreeAgentTime != null) mTextFreeAgentTime.setText(text);
                        if (mTextTime != null) mTextTime.setText(text);
                    }
                });
            }
        });
        mAudioRecorder.start();
    }

    /**
     * Plays a split file for another speaker. Its completion moves to the next line, so other
     * speakers' lines play one after another until the chosen character's turn.
     */
    private void playSplitAudio(File file) {
        if (file == null || !file.exists()) {
            Debug.elog("Invalide audio file!!!");
            return;
        }

        if (mRecordPlayer != null) {
            mRecordPlayer.release();
            mRecordPlayer = null;
        }

        mRecordPlayer = new RecordPlayer(file.getAbsolutePath());
        mRecordPlayer.setCallback(new RecordPlayer.PlayerCallback() {
            @Override
            public void onPositionUpdate(final int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // position is in milliseconds: 75,000 gives minute 1, second 15.
                        int minute = position / 1000 / 60;
                        int second = (position / 1000) % 60;
                        // Minute and second fill the time format string resource.
                        String time = String.format(getString(R.string.text_track_time_format), minute, second);
                        if (mTextTime != null) mTextTime.setText(time);
                    }
                });
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the next step once this line finishes, which starts recording or
                        // the next playback.
                        mStatementIdx++;
                        setupStatement();
                    }
                });
            }
        });

        // resume starts playback from the beginning of the new player.
        mRecordPlayer.resume();
    }

    /**
     * Releases and clears both the player and the recorder; when both are already null it does
     * nothing.
     */
    private void freeMediaResource() {
        if (mRecordPlayer != null) {
            mRecordPlayer.release();
            mRecordPlayer = null;
        }

        if (mAudioRecorder != null) {
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
    }

    /**
     * Removes the free-agent PCM file and the per-line folder of the current session. Clearing the
     * timestamp makes a second call return early.
     */
    private void deleteTemporaryFiles() {
        if (mSessionTimestamp == null) return;

        File pcmFile = new File(Tools.getAppFolder(), "/record/" + mSessionTimestamp + ".pcm");
        if (pcmFile.exists()) {
            if (pcmFile.delete()) {
                Debug.dlog("Successfully delete undone file: " + pcmFile.getAbsolutePath());
            }
        }

        File dir = new File(Tools.getAppFolder(), "record/" + mSessionTimestamp);
        if (dir.exists()) {
            // The folder is emptied first, because File.delete removes a directory only when it is
            // empty.
            for (File file : dir.listFiles()) {
                if (file.delete())
                    Debug.dlog("Successfully delete undone file: " + file.getAbsolutePath());
            }

            if (dir.delete())
                Debug.dlog("Successfully delete undone file: " + dir.getAbsolutePath());
            else
                Debug.elog("Cannot delete session foler: " + dir.getAbsolutePath());
        }

        mSessionTimestamp = null;
    }

    /**
     * Hides both content layouts while loading and shows the given message.
     */
    @Override
    public void showLoadingLayout(String message) {
        if(mLayoutLoading != null)
            mLayoutLoading.setVisibility(View.VISIBLE);

        if(mLayoutFreeAgent != null)
            mLayoutFreeAgent.setVisibility(View.GONE);

        if(mLayoutCharacter != null)
            mLayoutCharacter.setVisibility(View.GONE);

        if(mTvContent != null)
            mTvContent.setText(message);
    }

    /**
     * Brings back the layout that matches mCharacter; before any selection (null) the character
     * layout is shown.
     */
    @Override
    public void hideLoadingLayout() {
        if(mLayoutLoading != null)
            mLayoutLoading.setVisibility(View.GONE);

        if(mCharacter != null && mCharacter.equalsIgnoreCase(Constants.FREE_AGENT)) {
            if(mLayoutFreeAgent != null)
                mLayoutFreeAgent.setVisibility(View.VISIBLE);

            if (mLayoutCharacter != null)
                mLayoutCharacter.setVisibility(View.GONE);
        }

        else {
            if(mLayoutFreeAgent != null)
                mLayoutFreeAgent.setVisibility(View.GONE);

            if (mLayoutCharacter != null)
                mLayoutCharacter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the merge result. It first returns the screen to its idle Start state, even if no file
     * came back, then plays the file in a dialog with seek and pause controls.
     */
    @Override
    public void playMergedAudio(File file) {
        mButtonNext.setVisibility(View.GONE);
        mButtonPrev.setVisibility(View.GONE);

        mButtonStart.setTag(Constants.TAG_START);
        mButtonStart.setText(getString(R.string.button_start));
        mButtonStart.setTextColor(ContextCompat.getColor(this, R.color.color_252525));
        mCharacterSelectorSpinner.setEnabled(true);
        mCharacterSelectorSpinner.setAlpha(Constants.ALPHA_NORMAL);

        if(mSessionTimestamp != null) {
            // File.delete removes the folder only if it is empty, so a folder that still holds
            // line files stays.
            File dir = new File(Tools.getAppFolder(), "record/" + mSessionTimestamp);
            if (dir.exists()) {
                if (dir.delete()) Debug.dlog("Successfully delete file: " + dir);
            }
        }

        if (file == null) {
            Debug.elog("Merged file is null!!!");
            return;
        }

        if(mRecordPlayer != null) {
            mRecordPlayer.release();
            mRecordPlayer = null;
        }

        mRecordPlayer = new RecordPlayer(file.getAbsolutePath());
        // The duration is read before playback so the dialog knows its range first.
        int fileDuration = mRecordPlayer.getAudioDuration();

        mRecordPlayer.setCallback(new RecordPlayer.PlayerCallback() {
            @Override
            public void onPositionUpdate(final int position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mAudioDialog != null && mAudioDialog.isShowing())
                            mAudioDialog.setPosition(position);
                    }
                });
            }

            @Override
            public void onComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mAudioDialog != null && mAudioDialog.isShowing())
                            mAudioDialog.setCompleteMode();
                    }
                });
            }
        });

        // Any earlier dialog is closed first; its dismiss listener runs after this method and
        // releases only the player it was made with, so the new player keeps playing.
        final RecordPlayer recordPlayer = mRecordPlayer;
        if(mAudioDialog != null) {
            mAudioDialog.dismiss();
            mAudioDialog = null;
        }

        String title = getString(R.string.dialog_playing_file) + file.getName();
        mAudioDialog = new AudioDialog(this, title);
        mAudioDialog.setAudioDuration(fileDuration);
        // Releases the player this dialog was made with. The field is cleared only if it still
        // points to that player.
        mAudioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                recordPlayer.release();
                if(mRecordPlayer == recordPlayer) {
                    mRecordPlayer = null;
                }
            }
        });

        // Dialog controls act on whatever player the field holds now and do nothing once it is
        // null.
        mAudioDialog.setCallback(new AudioCallback() {
            @Override
            public void resume() {
                if(mRecordPlayer != null)
                    mRecordPlayer.resume();
            }

            @Override
            public void pause() {
                if(mRecordPlayer != null)
                    mRecordPlayer.pause();
            }

            @Override
            public void select(int position) {
                if(mRecordPlayer != null)
                    mRecordPlayer.seekTo(position);
            }
        });

        // Playback starts just before the dialog appears.
        mRecordPlayer.resume();

        mAudioDialog.show();
    }

    @Override
    public void refreshData(ArrayList<String> statements, ArrayList<String> engStatements) {
        setStatements(statements);
        setEngStatements(engStatements);

        String title = MainApplication.getInstance().getEnglishTitleList().get(mLesson);
        mTextTitle.setText((mLesson + 1) + ". " + title);

        // Set character spinner
        mCharacterAdapter = new CharacterArrayAdapter(mContext, R.layout.spinner_character, mCharacterList);
        mCharacterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Installing the adapter leads the spinner to select its first entry, which runs the
        // selection listener and sets mCharacter.
        mCharacterSelectorSpinner.setAdapter(mCharacterAdapter);

        // Step-by-step walkthrough of the speaker chooser, the Next button and the Prev button.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, getString(R.string.record_show_case));
        ShowcaseConfig config = new ShowcaseConfig();
        // Delay and fade times are in milliseconds.
        config.setDelay(200);
        config.setFadeDuration(300);
        sequence.setConfig(config);

        // Next and Prev are hidden outside a session, so they are shown while a walkthrough item
        // is on screen and hidden again when it is dismissed.
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                mButtonNext.setVisibility(View.VISIBLE);
                mButtonPrev.setVisibility(View.VISIBLE);
            }
        });

        sequence.addSequenceItem(mTextChoose,
                getString(R.string.record_character_list),
                getString(R.string.record_character_list_ins),
                getString(R.string.button_got_it));

        sequence.addSequenceItem(mButtonNext,
                getString(R.string.record_move_forward),
                getString(R.string.record_move_forward_ins),
                getString(R.string.button_got_it));

        sequence.addSequenceItem(mButtonPrev,
                getString(R.string.record_move_backward),
                getString(R.string.record_move_backward_ins),
                getString(R.string.button_got_it));

        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                mButtonNext.setVisibility(View.GONE);
                mButtonPrev.setVisibility(View.GONE);
            }
        });

        sequence.start();
    }
}
