/*
 * Settings screen where each of five rows reacts to a tap by picking or toggling a stored
 * preference. onCreate loads the two entry arrays before initView, because initItemStatus uses
 * stored preference values as indexes into them. Switches mirror boolean preferences, and two text
 * views show the chosen array entries. Every change is written at once; a changed native language
 * calls MainApplication.initTitleList, and reminder changes call setupReminder. Turning the
 * reminder off disables and dims the cycle and sound rows.
 */
package dev.doom.com.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.MainApplication;
import dev.doom.com.englishspeak.Tools;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The rows, not the switches, receive the click listener; each handled row flips its switch or
     * opens a selection dialog in onClick.
     */
    private View mLayoutNativeLanguage;
    private View mLayoutShowEnglish;
    private View mLayoutEnableReminder;
    private View mLayoutReminderCycle;
    private View mLayoutEnableSound;

    private TextView mTextNativeLanguage;
    private TextView mTextReminderCycle;

    private SwitchCompat mSwitchShowEnglish;
    private SwitchCompat mSwitchEnableReminder;
    private SwitchCompat mSwitchEnableSound;

    /**
     * Stored preferences hold indexes into these arrays, and the selection dialogs use the same
     * array resources, so a dialog's chosen index maps straight to the text shown.
     */
    private String[] mNativeLanguageList;
    private String[] mReminderCycleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Order matters: initView calls initItemStatus, which indexes these arrays and would throw
        // if they were still null.
        initListResource();
        initView();
    }

    private void initListResource() {
        mNativeLanguageList = getResources().getStringArray(R.array.pref_entry_general_native_language);
        mReminderCycleList = getResources().getStringArray(R.array.pref_entry_reminder_cycle);
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_app_default));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mLayoutNativeLanguage = findViewById(R.id.layout_native_language);
        mLayoutShowEnglish = findViewById(R.id.layout_show_english);
        mLayoutEnableReminder = findViewById(R.id.layout_enable_reminder);
        mLayoutReminderCycle = findViewById(R.id.layout_reminder_cycle);
        mLayoutEnableSound = findViewById(R.id.layout_enable_sound);

        mTextNativeLanguage = findViewById(R.id.text_native_language);
        mTextReminderCycle = findViewById(R.id.text_reminder_cycle);

        mSwitchShowEnglish = findViewById(R.id.switch_show_english);
        mSwitchEnableReminder = findViewById(R.id.switch_enable_reminder);
        mSwitchEnableSound = findViewById(R.id.switch_enable_sound);

        // The initial state comes from preferences before click listeners are attached.
        initItemStatus();

        mLayoutNativeLanguage.setOnClickListener(this);
        mLayoutShowEnglish.setOnClickListener(this);
        mLayoutEnableReminder.setOnClickListener(this);
        mLayoutReminderCycle.setOnClickListener(this);
        mLayoutEnableSound.setOnClickListener(this);
    }

    private void initItemStatus() {
        int nativeLanguageIdx = Tools.getNativeLanguageIdx(this);
        // The stored index must lie within the array, or this lookup throws
        // ArrayIndexOutOfBoundsException.
        mTextNativeLanguage.setText(mNativeLanguageList[nativeLanguageIdx]);

        // Defaults to true when nothing has been stored under this key.
        boolean bStatusShowEnglish = Tools.getBooleanPref(this,
                getString(R.string.pref_key_general_show_native),
                true);
        mSwitchShowEnglish.setChecked(bStatusShowEnglish);

        boolean bStatusEnableReminder = Tools.getBooleanPref(this,
                getString(R.string.pref_key_reminder_status),
                true);
        mSwitchEnableReminder.setChecked(bStatusEnableReminder);

        // A disabled view does not deliver clicks, so while the reminder is off the cycle and
        // sound rows cannot be changed; onClick repeats this same switching.
        if (mSwitchEnableReminder.isChecked()) {
            mLayoutReminderCycle.setEnabled(true);
            mLayoutEnableSound.setEnabled(true);
            mLayoutReminderCycle.setAlpha(Constants.ALPHA_NORMAL);
            mLayoutEnableSound.setAlpha(Constants.ALPHA_NORMAL);

        } else {
            mLayoutReminderCycle.setEnabled(false);
            mLayoutEnableSound.setEnabled(false);
            mLayoutReminderCycle.setAlpha(Constants.ALPHA_DIM);
            mLayoutEnableSound.setAlpha(Constants.ALPHA_DIM);
        }

        // With no stored value, Constants.REMINDER_CYCLE_6_HOURS is used directly as the index
        // into mReminderCycleList.
        int reminderCycleIdx = Tools.getIntegerPref(this,
                getString(R.string.pref_key_reminder_cycle),
                Constants.REMINDER_CYCLE_6_HOURS);
        mTextReminderCycle.setText(mReminderCycleList[reminderCycleIdx]);

        boolean bStatusEnableSound = Tools.getBooleanPref(this,
                getString(R.string.pref_key_reminder_sound),
                true);
        mSwitchEnableSound.setChecked(bStatusEnableSound);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                bHandled = true;
                break;
        }
        return bHandled;
    }

    @Override
    public void onClick(View v) {
        // Each row is identified by its view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.layout_native_language:
                // Captured before the dialog opens so the listener can tell a real change; for
                // example, stored 2 and picked 2 saves and dismisses without calling
                // initTitleList.
                final int languageIdx = Tools.getNativeLanguageIdx(this);
                DialogInterface.OnClickListener languageClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pick is stored even when it equals the current value.
                        Tools.putIntegerPref(mContext,
                                getString(R.string.pref_key_general_native_language),
                                which);
                        mTextNativeLanguage.setText(mNativeLanguageList[which]);
                        if (which != languageIdx) {
                            MainApplication.getInstance().initTitleList();
                        }
                        dialog.dismiss();
                    }
                };

                // The dialog is kept in mInfoDialog and highlights the current index.
                mInfoDialog = Tools.showSelectionDialog(this,
                        R.array.pref_entry_general_native_language,
                        getString(R.string.setting_dialog_native),
                        languageIdx,
                        languageClickListener);
                break;

            case R.id.layout_reminder_cycle:
                // Same pattern as the language row: the choice is always stored, and setupReminder
                // runs only when the index differs from this captured value.
                final int reminderCycleIdx = Tools.getIntegerPref(this,
                        getString(R.string.pref_key_reminder_cycle),
                        Constants.REMINDER_CYCLE_6_HOURS);
                DialogInterface.OnClickListener reminderCycleClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tools.putIntegerPref(mContext,
                                getString(R.string.pref_key_reminder_cycle),
                                which);
                        mTextReminderCycle.setText(mReminderCycleList[which]);
                        if (which != reminderCycleIdx) {
                            MainApplication.getInstance().setupReminder();
                        }
                        dialog.dismiss();
                    }
                };

                mInfoDialog = Tools.showSelectionDialog(this,
                        R.array.pref_entry_reminder_cycle,
                        getString(R.string.setting_dialog_reminder_cycle),
                        reminderCycleIdx,
                        reminderCycleClickListener);
                break;

            case R.id.layout_show_english:
                // Tapping the row flips the switch and stores the new checked state.
                boolean bStatusShowEnglish = mSwitchShowEnglish.isChecked();
                mSwitchShowEnglish.setChecked(!bStatusShowEnglish);
                Tools.putBooleanPref(this,
                        getString(R.string.pref_key_general_show_native),
                        mSwitchShowEnglish.isChecked());
                break;

            case R.id.layout_enable_reminder:
                // The dependent rows are enabled or dimmed to match the new state before it is
                // saved.
                boolean bStatusEnableReminder = mSwitchEnableReminder.isChecked();
                mSwitchEnableReminder.setChecked(!bStatusEnableReminder);

                if (mSwitchEnableReminder.isChecked()) {
                    mLayoutReminderCycle.setEnabled(true);
                    mLayoutEnableSound.setEnabled(true);
                    mLayoutReminderCycle.setAlpha(Constants.ALPHA_NORMAL);
                    mLayoutEnableSound.setAlpha(Constants.ALPHA_NORMAL);

                } else {
                    mLayoutReminderCycle.setEnabled(false);
                    mLayoutEnableSound.setEnabled(false);
                    mLayoutReminderCycle.setAlpha(Constants.ALPHA_DIM);
                    mLayoutEnableSound.setAlpha(Constants.ALPHA_DIM);
                }

                // Written before setupReminder, which is called whether the reminder was just
                // turned on or off.
                Tools.putBooleanPref(this,
                        getString(R.string.pref_key_reminder_status),
                        mSwitchEnableReminder.isChecked());

                MainApplication.getInstance().setupReminder();
                break;

            case R.id.layout_enable_sound:
                // Only the preference changes here; unlike the reminder toggle, this does not call
                // setupReminder.
                boolean bStatusEnableSound = mSwitchEnableSound.isChecked();
                mSwitchEnableSound.setChecked(!bStatusEnableSound);
                Tools.putBooleanPref(this,
                        getString(R.string.pref_key_reminder_sound),
                        mSwitchEnableSound.isChecked());
                break;

            default:
                break;
        }
    }
}
