/*
 * Exercises the home screen against a content server started before each test, with all
 * permissions granted and lesson 2 marked finished in preferences. The tests cover the first-run
 * load, the lesson list of a group, the full data download from the advice dialog or the drawer,
 * the no-connection dialog, the drawer destinations, and the rating dialogs shown on back. Helpers
 * read texts, find the latest dialog and wait for the loading overlay to disappear. The mActivity
 * field must be set by a test before navigate, tap or ratingFlag are used.
 */
package dev.doom.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.oblevia.englishspeak.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.englishspeak.ToolsTest;
import dev.doom.com.run.Host;
import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The market link that the rate item and the positive rating answer are both expected to open.
     */
    private static final String MARKET = "market://details?id=com.oblevia.englishspeak";
    /**
     * Captured when the test instance is built, so tearDown can restore the default locale after
     * the first-run test changes it.
     */
    private final Locale mLocale = Locale.getDefault();
    private Application mApp;
    private HomeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        Host.grantAll();
        mApp = RuntimeEnvironment.getApplication();
        // lesson 2 is finished
        JSONArray finished = new JSONArray();
        // Writes one boolean per lesson, true only at index 1, and stores the array as JSON text.
        // With one finished lesson out of ten, the first group later shows 10%.
        for (int i = 0; i < Constants.NUMBER_OF_LESSONS; i++) {
            finished.put(i == 1);
        }
        // Uses commit, which writes synchronously, so the value is stored before any activity
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.pref_key_finished_lessons), finished.toString()).commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void firstRunSetsLanguageCleansRecordsDownloadsAndListsGroups() throws Exception {
        // The pt-BR default locale is expected to make the first run pick native language index 1.
        Locale.setDefault(new Locale("pt", "BR"));
        File records = new File(Tools.getAppFolder(), "record");
        // Two record files, named as 41 and 39 days old. After the launch only the 41-day-old one
        // is gone.
        File old = record(records, 41);
        File recent = record(records, 39);
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is held in a list instead of being executed. This keeps the loading
        // overlay and its first text observable; the held tasks are run later, one by one.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        HomeActivity activity = Host.launch(HomeActivity.class, new Intent()).get();
        View loading = activity.findViewById(R.id.layoutLoading);
        TextView content = activity.findViewById(R.id.tv_content);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("Loading necessary files", content.getText().toString());
        assertEquals(1, Tools.getNativeLanguageIdx(activity));
        // The first run schedules a repeating alarm with a six-hour interval.
        assertEquals(6 * Constants.HOUR, shadowOf(mApp.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().getIntervalMs());

        held.forEach(Runnable::run);
        List<String> shown = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one main-looper task at a time and records the text after each one. This catches
        // the short-lived download and unzip messages that a full idle would pass over.
        while (loading.getVisibility() == View.VISIBLE) {
            looper.runOneTask();
            shown.add(content.getText().toString());
        }
        // Two files are downloaded, title.zip first. The collected texts become the failure
        // message.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("Downloading file #1/2: title.zip")));
        assertTrue(shown.toString(), shown.contains("Unzipping file: img.zip"));

        File app = Tools.getAppFolder();
        // Each of these folders gets a .nomedia marker file.
        for (String made : new String[]{"img/.nomedia", "media/100/split/normal/.nomedia", "record/.nomedia"}) {
            assertTrue(made, new File(app, made).exists());
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
        // The zips are unpacked into title, translated-title and image files, and img.zip is not
        // left behind.
        assertTrue(Tools.getTitleFile(1).exists() && Tools.getIvTitleFile(0).exists() && Tools.getImageFile(2).exists());
        assertFalse(new File(app, "img.zip").exists());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayout).getVisibility());
        ListView groups = activity.findViewById(R.id.list_item);
        // Ten groups of ten lessons each. Row i is titled from i*10+1 to i*10+10, so row 2 reads
        // Lesson 21-30.
        assertEquals(10, groups.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            assertEquals("Lesson " + (i * 10 + 1) + "-" + (i * 10 + 10), text(row, R.id.tv_group_name));
            assertEquals(i == 0 ? "10%" : "0%", text(row, R.id.tv_percent));
        }
    }

    @Test
    public void groupTapListsLessonsWithNativeTitlesAndAdvisesDownloadOnce() {
        // Native language index 1, with the set-native-language flag false, so each lesson row is
        // expected to show a native title.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean(mApp.getString(R.string.pref_key_set_native_language), false)
                .putInt(mApp.getString(R.string.pref_key_general_native_language), 1).commit();
        HomeActivity activity = launchLoaded();
        tapFirstGroup(activity);

        ListView lessons = activity.getFragmentManager().findFragmentById(R.id.fragment_holder)
                .getView().findViewById(R.id.list_item);
        assertEquals(10, lessons.getAdapter().getCount());
        String[][] titles = {{"1. Greetings", "Saudações"}, {"2. At the Café", "No café"}};
        for (int i = 0; i < 2; i++) {
            View row = lessons.getAdapter().getView(i, null, lessons);
            assertEquals(titles[i][0], text(row, R.id.text_eng_title));
            assertEquals(titles[i][1], text(row, R.id.text_native_title));
            assertEquals(View.VISIBLE, row.findViewById(R.id.text_native_title).getVisibility());
            assertNotNull(row.findViewById(R.id.image_lesson).getBackground());
            // Only the second lesson shows the finished icon, which matches the array written in
            // setUp.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.icon_finished).getVisibility());
        }

        // Opening a group before all data is present shows the download advice.
        AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(advice.isShowing());
        assertEquals(activity.getString(R.string.home_download_all_data), messageOf(advice));
        // OK downloads all the data the server has
        advice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        waitUntilLoaded(activity);
        // After the full download, the normal audio of lesson 2 exists, along with its split file
        // numbered by STATEMENTS_COUNT[1].
        assertTrue(Tools.getNormalFile(2).exists() && Tools.getSplitFile(2, Constants.STATEMENTS_COUNT[1]).exists());
        // Back from the lesson list returns to the groups and does not finish the screen.
        activity.onBackPressed();
        Host.idle(500);
        assertFalse(activity.isFinishing());
        tapFirstGroup(activity);
        // Tapping the group a second time shows no new advice. The latest dialog is still the
        // earlier one, and it is now dismissed.
        assertEquals(advice, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(advice.isShowing());
    }

    @Test
    public void drawerDownloadFetchesLessonsImagesAndMediaTheServerHas() {
        HomeActivity activity = launchLoaded();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // performIdentifierAction triggers the drawer item the way a tap would.
        drawer.getMenu().performIdentifierAction(R.id.nav_download, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.home_download_all_data), messageOf(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        waitUntilLoaded(activity);

        // Lessons 1 and 2 are checked. The lesson-file getters take lesson - 1, while the image
        // and audio getters take the lesson number itself.
        for (int lesson = 1; lesson <= 2; lesson++) {
            assertTrue(Tools.getLessonFile(lesson - 1).exists() && Tools.getIvLessonFile(lesson - 1).exists());
            assertTrue(Tools.getImageFile(lesson).exists());
            assertTrue(Tools.getNormalFile(lesson).exists() && Tools.getSlowFile(lesson).exists());
            assertTrue(Tools.getSplitFile(lesson, Constants.STATEMENTS_COUNT[lesson - 1]).exists());
        }
        // Lesson 3 has no audio, and no media zip for lesson 2 is left in the app folder.
        assertFalse(Tools.getNormalFile(3).exists());
        assertFalse(new File(Tools.getAppFolder(), "media/2.zip").exists());
    }

    @Test
    public void withoutConnectionTheDialogClosesTheScreen() {
        // A null active network is how Robolectric reports no connection.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity activity = Host.launch(HomeActivity.class, new Intent()).get();
        // Polls for up to 10 s, because the dialog only appears once the launch has tried to reach
        // the network.
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.base_no_connection), messageOf(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(50);
        assertTrue(activity.isFinishing());
        // Nothing is downloaded, so not even the first title file exists.
        assertFalse(Tools.getTitleFile(0).exists());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        mActivity = launchLoaded();
        assertEquals(RecordManagerActivity.class.getName(), navigate(R.id.nav_record_manager).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), navigate(R.id.nav_settings).getComponent().getClassName());
        assertEquals(InstructionActivity.class.getName(), navigate(R.id.nav_tutorial).getComponent().getClassName());
        Intent rate = navigate(R.id.nav_rate_app);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MARKET, rate.getDataString());
        Intent share = navigate(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.oblevia.englishspeak", text.getStringExtra(Intent.EXTRA_TEXT));

        // The contact item starts nothing at first and shows a dialog instead. That dialog's
        // negative button starts a chooser wrapping a SENDTO mail intent.
        assertNull(navigate(R.id.nav_contact));
        assertEquals(mActivity.getString(R.string.home_contact_us), messageOf(dialog()));
        tap(DialogInterface.BUTTON_NEGATIVE);
        Intent mail = Host.nextStarted(mActivity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));

        Intent policy = navigate(R.id.nav_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("https://"));
    }

    @Test
    public void backOnTheGroupListLeadsToTheRating() {
        mActivity = launchLoaded();
        // Back on the group list asks whether the user likes the app, instead of closing the
        // screen.
        mActivity.onBackPressed();
        assertEquals(mActivity.getString(R.string.home_ask_user_like_app), messageOf(dialog()));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mActivity.getString(R.string.home_request_rating), messageOf(dialog()));
        // The rating dialog includes star views.
        assertNotNull(dialog().findViewById(R.id.star1));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MARKET, Host.nextStarted(mActivity).getDataString());
        // Agreeing to rate turns the ask-again flag off and keeps the screen open.
        assertFalse(ratingFlag());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void noAndNotNowCloseTheAppOnlyNoStopsAsking() {
        // like the app? no
        mActivity = launchLoaded();
        mActivity.onBackPressed();
        // Answering no to the first question closes the screen and also turns the flag off.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mActivity.isFinishing());
        assertFalse(ratingFlag());

        // like it, but no rating / not now
        int[] answers = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        for (int answer : answers) {
            // The flag is set back to true so that each round sees both dialogs again.
            Tools.putBooleanPref(mActivity, mActivity.getString(R.string.pref_key_show_request_rating_popup), true);
            mActivity = launchLoaded();
            mActivity.onBackPressed();
            tap(DialogInterface.BUTTON_POSITIVE);
            // The neutral button is labelled No and the negative button Not now. Both close the
            // screen, but only Not now leaves the flag true.
            assertEquals(mActivity.getString(answer == DialogInterface.BUTTON_NEUTRAL ? R.string.button_no : R.string.button_not_now),
                    dialog().getButton(answer).getText().toString());
            tap(answer);
            assertTrue(mActivity.isFinishing());
            assertEquals(answer == DialogInterface.BUTTON_NEGATIVE, ratingFlag());
        }
    }

    /**
     * Launches the home screen and waits for its initial load to finish.
     */
    private static HomeActivity launchLoaded() {
        HomeActivity activity = Host.launch(HomeActivity.class, new Intent()).get();
        waitUntilLoaded(activity);
        return activity;
    }

    /** Waits until the loading overlay of a task (loading, download) is gone. */
    private static void waitUntilLoaded(HomeActivity activity) {
        View loading = activity.findViewById(R.id.layoutLoading);
        // Allows up to 30 s, since the overlay stays up for the whole download and unzip.
        assertTrue(Host.waitFor(() -> loading.getVisibility() == View.GONE, 30000));
    }

    private static void tapFirstGroup(HomeActivity activity) {
        ListView groups = activity.findViewById(R.id.list_item);
        // Clicks the first row at position 0. The 500 ms idle lets the lesson list and any advice
        // dialog appear.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Host.idle(500);
    }

    /**
     * Creates an empty file whose name ToolsTest.name builds from the age in days. The test fails
     * if the file already exists.
     */
    private static File record(File folder, int daysOld) throws Exception {
        File file = new File(folder, ToolsTest.name(daysOld, String.valueOf(daysOld)));
        folder.mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Triggers a drawer item, lets 50 ms pass, and returns the next started intent. The result is
     * null when the item started nothing.
     */
    private Intent navigate(int item) {
        ((NavigationView) mActivity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Host.idle(50);
        return Host.nextStarted(mActivity);
    }

    /**
     * The most recent alert dialog Robolectric has seen, which may already be dismissed.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Clicks a button of the latest dialog, so a dialog must already have been shown.
     */
    private void tap(int button) {
        dialog().getButton(button).performClick();
        Host.idle(50);
    }

    /**
     * Reads the show-rating-popup preference with true as the default, so an unset flag means the
     * app is still asking.
     */
    private boolean ratingFlag() {
        return Tools.getBooleanPref(mActivity, mActivity.getString(R.string.pref_key_show_request_rating_popup), true);
    }
}
