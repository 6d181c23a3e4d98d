/*
 * Application singleton that creates the reminder notification channel and schedules or cancels
 * the repeating reminder alarm from preferences. It also caches lesson titles, per-lesson finished
 * flags and drawables for other code. Title lists load lazily and reload whenever either is short
 * of NUMBER_OF_LESSONS. Finished flags are read once from a JSON array in the default shared
 * preferences, and each update writes both the cache and the preference.
 */
package dev.doom.com.englishspeak;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.oblevia.englishspeak.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class MainApplication extends Application {

    /**
     * Set by the constructor, so once the system has created the application, getInstance returns
     * that instance.
     */
    private static MainApplication mApp;
    private ArrayList<String> mEngTitleList;
    private ArrayList<String> mNativeTitleList;
    private SparseArray<Drawable> mDrawableCachedArray;
    private boolean[] mFinishedList;

    public MainApplication() {
        mApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The reminder notifications of AlarmReceiver are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel that already exists with the same id does not add a second one,
            // so this can run on every launch.
            NotificationChannel channel = new NotificationChannel(AlarmReceiver.CHANNEL_ID,
                    getString(R.string.setting_reminder), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static MainApplication getInstance() {
        if (mApp == null) {
            Debug.dlog("Initialize main application");
            mApp = new MainApplication();
        }
        return mApp;
    }

    /**
     * Schedules AlarmReceiver to fire repeatedly at the chosen cycle, starting from today's local
     * 09:00 and moved forward past now, or cancels it when reminders are off. The status
     * preference defaults to on.
     */
    public void setupReminder() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }

        Intent intent = new Intent(this, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT replaces any earlier reminder intent, and cancel below matches this
        // same intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Constants.REQUEST_REMINDER_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        boolean reminder = Tools.getBooleanPref(this, getString(R.string.pref_key_reminder_status), true);

        if (reminder) {
            long now = System.currentTimeMillis();
            // 09:00 of today's local date in the local timezone, daylight saving included
            long offset = TimeZone.getDefault().getOffset(now);
            // Example at offset +7 h with now at 02:30 UTC: local time is 09:30, flooring gives
            // local midnight, adding 9 h gives 09:00, and subtracting the offset gives 02:00 UTC.
            long firstMoment = (now + offset) / Constants.DAY * Constants.DAY + 9 * Constants.HOUR - offset;
            int cycle = Tools.getIntegerPref(this, getString(R.string.pref_key_reminder_cycle), Constants.REMINDER_CYCLE_6_HOURS);
            long interval = 6 * Constants.HOUR;
            switch (cycle) {
                case Constants.REMINDER_CYCLE_2_DAYS:
                    interval = 2 * Constants.DAY;
                    break;
                case Constants.REMINDER_CYCLE_24_HOURS:
                    interval = Constants.DAY;
                    break;
                case Constants.REMINDER_CYCLE_12_HOURS:
                    interval = 12 * Constants.HOUR;
                    break;
            }
            // Steps forward whole intervals until the start is in the future; with 6 hours and
            // local 09:30, the first alarm lands at 15:00 local.
            while (firstMoment < System.currentTimeMillis()) {
                firstMoment += interval;
            }
            // RTC does not wake the device; a due alarm fires when the device is next awake.
            manager.setRepeating(AlarmManager.RTC, firstMoment, interval, pendingIntent);
            Debug.dlog("Set repeating alarm: " + new Date(firstMoment) + ", interval: " + interval);
        } else {
            Debug.dlog("Cancel alarm manager");
            manager.cancel(pendingIntent);
        }
    }

    /**
     * Index 0 gives the English titles; the native list uses the index from the language
     * preference.
     */
    public void initTitleList() {
        mEngTitleList = Tools.getLessonTitleList(0);
        mNativeTitleList = Tools.getLessonTitleList(Tools.getNativeLanguageIdx(this));
    }

    /**
     * Clearing both lists makes the next getter call reload them.
     */
    public void resetTitleList() {
        mEngTitleList = null;
        mNativeTitleList = null;
    }

    public ArrayList<String> getEnglishTitleList() {
        // A list that is missing or has fewer than 100 titles triggers a reload of both lists on
        // every call until it is complete.
        if (mEngTitleList == null || mEngTitleList.size() < Constants.NUMBER_OF_LESSONS) {
            initTitleList();
        }
        return mEngTitleList;
    }

    public ArrayList<String> getNativeTitleList() {
        if (mNativeTitleList == null || mNativeTitleList.size() < Constants.NUMBER_OF_LESSONS) {
            initTitleList();
        }
        return mNativeTitleList;
    }

    /**
     * Loads the flags only on the first call; later calls return the same cached array, indexed
     * from 0 to 99 by lesson.
     */
    public boolean[] initFinishedLesson() {
        if (mFinishedList == null) {
            mFinishedList = new boolean[Constants.NUMBER_OF_LESSONS];
            SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
            // On first use, the preference is seeded with 100 false values so that the parse below
            // has data.
            if (!sharedPreference.contains(getString(R.string.pref_key_finished_lessons))) {
                JSONArray finishedArray = new JSONArray();
                for (int i = 0; i < Constants.NUMBER_OF_LESSONS; i++) {
                    finishedArray.put(false);
                }
                SharedPreferences.Editor editor = sharedPreference.edit();
                editor.putString(getString(R.string.pref_key_finished_lessons), finishedArray.toString());
                editor.apply();
            }
            try {
                JSONArray finishedArray = new JSONArray(sharedPreference.getString(getString(R.string.pref_key_finished_lessons), ""));
                for (int i = 0; i < Constants.NUMBER_OF_LESSONS; i++) {
                    mFinishedList[i] = finishedArray.getBoolean(i);
                }
            } catch (JSONException e) {
                Debug.elog("" + e);
            }
        }
        return mFinishedList;
    }

    /**
     * lesson is a 0-based index (the log prints lesson + 1); an index outside 0 to 99 throws at
     * the array write before the preference changes.
     */
    public void setFinishedLesson(int lesson) {
        mFinishedList = initFinishedLesson();
        mFinishedList[lesson] = true;
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            JSONArray finishedArray = new JSONArray(sharedPreference.getString(getString(R.string.pref_key_finished_lessons), ""));
            finishedArray.put(lesson, true);
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putString(getString(R.string.pref_key_finished_lessons), finishedArray.toString());
            // apply saves asynchronously, while the cached array already holds the new flag.
            editor.apply();
            Debug.dlog("Successfully set lesson #" + (lesson + 1) + " to finished!");
        } catch (JSONException e) {
            Debug.elog("" + e);
        }
    }

    /**
     * Created on the first call; every caller shares the same sparse array, keyed by int.
     */
    public SparseArray<Drawable> getDrawableCachedArray() {
        if (mDrawableCachedArray == null)
            mDrawableCachedArray = new SparseArray<Drawable>();
        return mDrawableCachedArray;
    }

}
