/*
 * Shared constants for the app: time units in milliseconds, request and notification ids, alpha
 * levels, lesson data, reminder cycle codes, audio recording settings and language codes.
 */
package dev.doom.com.englishspeak;

public class Constants {

    // Time units in milliseconds
    public static final long MINUTE = 60 * 1000;
    /**
     * HOUR is 3,600,000 ms and DAY is 86,400,000 ms; setupReminder uses them to align alarms and
     * set intervals.
     */
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;

    /**
     * Request code of the PendingIntent that AlarmReceiver's notification uses to open
     * WelcomeActivity.
     */
    public static final int OPEN_APPLICATION_REQUEST = 102;
    public static final int MAX_PROGRESS_HORIZONTAL = 100;
    public static final int MAX_PROGRESS_CIRCLE = 360;

    public static final float ALPHA_NORMAL = 1F;
    public static final float ALPHA_DIM = 0.4F;
    public static final float ALPHA_SCRIPT_DIM = 0.5F;

    public static final String LESSON_START_ZERO = "lesson_zero";

    // Date time format for text display
    public static final String DISPLAY_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

    // Date time format for session identifier
    public static final String SESSION_DATE_FORMAT = "yyyyMMdd_HHmmss";

    public static final String FREE_AGENT = "Free agent";
    public static final String UPDATE_CONTENT = "update_content";
    public static final String NO_CONNECTION = "no_connection";
    public static final String REFRESH_DATA = "refresh_data";
    public static final String SET_LESSON_TITLE = "set_lesson_title";
    public static final String HOME_FRAGMENT_TYPE = "home_fragment_type";
    public static final String HOME_FRAGMENT_IDX = "home_fragment_idx";

    public static final int TAG_START = 1;
    public static final int TAG_STOP = 2;
    /**
     * Sizes the finished-lesson flags and is the minimum title count before MainApplication
     * reloads its title lists.
     */
    public static final int NUMBER_OF_LESSONS = 100;

    // Number of statements in each lesson
    public static final int[] STATEMENTS_COUNT = {11, 9, 11, 15, 10, 11, 12, 14, 16, 11, 12, 15, 18, 14, 19, 11, 9, 11, 19, 14, 14, 14, 17, 15, 18, 12, 13, 12, 14, 14, 20, 14, 17, 18, 17, 12, 14, 16, 10, 14, 15, 13, 16, 16, 18, 15, 12, 11, 20, 16, 17, 15, 19, 14, 16, 15, 14, 11, 12, 14, 17, 17, 14, 11, 13, 17, 16, 14, 15, 16, 14, 14, 17, 12, 12, 14, 15, 13, 12, 17, 13, 15, 14, 14, 11, 15, 11, 12, 17, 19, 14, 17, 12, 15, 13, 10, 12, 11, 11, 13};

    public static final int REQUEST_PERMISSION_CODE = 100;
    /**
     * Fixed request code of the reminder broadcast, so scheduling and cancelling in setupReminder
     * refer to the same PendingIntent.
     */
    public static final int REQUEST_REMINDER_CODE = 101;

    /**
     * These codes are stored in the reminder cycle preference. setupReminder maps 0 to 6 hours, 1
     * to 12 hours, 2 to 24 hours and 3 to 2 days; any other value falls back to 6 hours.
     */
    public static final int REMINDER_CYCLE_6_HOURS = 0;
    public static final int REMINDER_CYCLE_12_HOURS = 1;
    public static final int REMINDER_CYCLE_24_HOURS = 2;
    public static final int REMINDER_CYCLE_2_DAYS = 3;

    /**
     * 16-bit samples take 2 bytes per element, so a 1024-element buffer is 2048 bytes.
     */
    public static final int AUDIO_RECORD_SAMPLE_RATE = 22050;
    public static final int AUDIO_RECORD_CHANNEL_COUNT = 2;
    public static final int BYTES_PER_ELEMENT = 2;
    public static final int BUFFER_ELEMENTS_2_REC = 1024;
    public static final int BITS_PER_SAMPLE = 16;

    public static final int NOTIFICATION_ID = 103;

    /**
     * "en" sits at index 0, the index that initTitleList passes for the English titles.
     */
    public static final String[] SUPPORTED_LANGUAGES = {"en", "pt", "hi", "de", "fr", "ar", "bn", "ru", "vi", "my", "id", "ko", "es", "th", "ja", "mc", "zh-cn", "zh-tw"};

    /**
     * Period of the recorder's and player's timers, in microseconds (50 ms).
     */
    public static final int SCHEDULED_SERVICE_CYCLE = 50000;
}
