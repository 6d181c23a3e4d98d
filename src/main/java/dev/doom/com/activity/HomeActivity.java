/*
 * Runs the home screen: a navigation drawer, a fragment container that starts with the group list
 * and swaps in a lesson list, a loading overlay, and banner and interstitial ads. onCreate stores
 * a first-launch native language, builds the views, adds the group fragment and starts
 * HomeLoadingTask once both storage permissions are held. The overridden callbacks
 * showLoadingLayout, updateContent and hideLoadingLayout swap a loading overlay with the main
 * layout, and hideLoadingLayout also refreshes the lesson list. Choosing a lesson stores its
 * index, shows a loaded interstitial if there is one, and launches MainActivity after the ad
 * closes or fails to show, or at once when no ad is ready or ads are switched off. onResume
 * compares the stored language index so the title list and lesson list are rebuilt after a
 * language change.
 */
package dev.doom.com.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.AdsUtil;
import dev.doom.com.englishspeak.Constants;
import dev.doom.com.englishspeak.Debug;
import dev.doom.com.englishspeak.MainApplication;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.task.DownloadFilesTask;
import dev.doom.com.task.HomeLoadingTask;

import java.util.Locale;

public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.GroupFragmentCallback {

    /**
     * Group list fragment, created only in onCreate when there is no saved state, so after
     * recreation this field stays null and the fragment manager restores the fragment itself.
     */
    private HomeFragment mFragmentGroup;
    /**
     * Current lesson list; replaced on each showLessonFragment call and refreshed after loading
     * finishes or the native language changes.
     */
    private HomeFragment mFragmentLesson;
    /**
     * Kept so a new download can cancel the previous one and onDestroy can cancel work still
     * running.
     */
    private DownloadFilesTask mDownloadFilesTask;
    private HomeLoadingTask mHomeLoadingTask;
    private LinearLayout mMainLayout;
    private LinearLayout mLoadingLayout;
    private TextView mTvContent;
    /**
     * Set through setGroupFragmentVisible; onBackPressed reads it to decide whether back on the
     * group list opens the rating prompt.
     */
    private boolean mIsGroupFragmentVisible;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AdView adview;
    /**
     * Set by loadAds on success and cleared to null on failure; showInterstitial shows it only
     * when it is non-null.
     */
    private InterstitialAd interstitialAd;
    /**
     * -1 means no lesson has been chosen, and showSelectedLesson then does nothing.
     */
    private int mSelectedLessonIdx = -1;
    /**
     * Language index read in onCreate; onResume compares it with the current preference to detect
     * a change made in settings.
     */
    private int mNativeLanguageIdx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The default is true, so only the first launch enters here; the flag is cleared before
        // detection, so detection runs once even if no supported language matches.
        if (Tools.getBooleanPref(this, getString(R.string.pref_key_set_native_language), true)) {
            Tools.putBooleanPref(this, getString(R.string.pref_key_set_native_language), false);
            setNativeLanguage();
        }

        MobileAds.initialize(getApplicationContext());

        // Snapshot used by onResume to notice a later language change.
        mNativeLanguageIdx = Tools.getNativeLanguageIdx(this);

        // Set reminder
        MainApplication.getInstance().setupReminder();

        initViews();

        // On recreation the fragment manager restores the fragments, so adding another group
        // fragment here would stack a second list.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (mFragmentGroup != null) {
                fragmentTransaction.remove(mFragmentGroup);
            }

            mFragmentGroup = new HomeFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Constants.HOME_FRAGMENT_TYPE, HomeFragment.LIST_TYPE.Group.toString());
            mFragmentGroup.setArguments(bundle);
            fragmentTransaction.add(R.id.fragment_holder, mFragmentGroup);
            fragmentTransaction.commit();
        }

        // Runs on every creation, including recreation after a configuration change.
        startLoadingTask();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so the request is made
            // only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume resumes the banner and requests a fresh interstitial unless the app is
        // upgraded; a new ad replaces the previous one when its load completes.
        if (adview != null && !isUpgrade()) {
            adview.resume();
        }

        if (!isUpgrade()) {
            loadAds();
        }

        // If user changes the native language
        int nativeLanguageIdx = Tools.getNativeLanguageIdx(this);
        // Example: the stored index was 2 and the user picks 5 in settings; on return 5 != 2, so
        // the cached titles are reset and the lesson list reloads, while the group list is left as
        // is.
        if (mNativeLanguageIdx != nativeLanguageIdx) {
            mNativeLanguageIdx = nativeLanguageIdx;
            MainApplication.getInstance().resetTitleList();
            if (mFragmentLesson != null) {
                mFragmentLesson.refreshData();
            }
        }
    }

    @Override
    protected void onPause() {
        if (adview != null) {
            adview.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed and both tasks are cancelled; cancel(true) also interrupts a
        // background thread that is already running.
        if (adview != null) {
            adview.destroy();
        }

        super.onDestroy();

        if (mDownloadFilesTask != null) {
            mDownloadFilesTask.cancel(true);
            Debug.dlog("Cancelling DownloadFilesTask");
        }
        if (mHomeLoadingTask != null) {
            mHomeLoadingTask.cancel(true);
            Debug.dlog("Cancelling HomeLoadingTask");
        }
    }

    /**
     * The loading callbacks null-check the layout fields set here, so a call before this runs is
     * skipped instead of failing.
     */
    private void initViews() {
        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_app_default));
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to drawer movement to animate the toolbar icon; syncState sets the
        // icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header is optional; the app icon is cropped into it only when a header
        // exists.
        if (navigationView.getHeaderCount() > 0) {
            View header = navigationView.getHeaderView(0);
            ImageView imgIconApp = header.findViewById(R.id.image_app_icon);
            imgIconApp.setImageBitmap(Tools.getCroppedBitmap(this, R.drawable.app_icon));
        }

        mMainLayout = findViewById(R.id.mainLayout);
        mLoadingLayout = findViewById(R.id.layoutLoading);
        mTvContent = findViewById(R.id.tv_content);

        adview = findViewById(R.id.adview);
        
        AdsUtil.loadBannerAds(adview);

        // loadAds also runs in onResume, so the first launch sends two interstitial requests, and
        // whichever completes last sets interstitialAd.
        loadAds();
    }

    /**
     * Example: tapping group 3 builds a lesson fragment whose arguments carry HOME_FRAGMENT_IDX 3,
     * replaces the group list with it, and pressing back pops it to show the group list again.
     */
    public void showLessonFragment(int groupIdx) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Any previous lesson fragment is removed in the same transaction before the new one
        // replaces the container.
        if (mFragmentLesson != null) {
            fragmentTransaction.remove(mFragmentLesson);
        }

        mFragmentLesson = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.HOME_FRAGMENT_TYPE, HomeFragment.LIST_TYPE.Lesson.toString());
        bundle.putInt(Constants.HOME_FRAGMENT_IDX, groupIdx);
        mFragmentLesson.setArguments(bundle);

        // Add to back stack so that user can back to previous fragment
        fragmentTransaction.addToBackStack(HomeFragment.LIST_TYPE.Lesson.toString());
        // Custom animations apply only to operations added after them, so this call must stay
        // before replace.
        fragmentTransaction.setCustomAnimations(R.animator.anim_show_left, R.animator.anim_hide_left,
                R.animator.anim_show_right, R.animator.anim_hide_right);
        fragmentTransaction.replace(R.id.fragment_holder, mFragmentLesson);
        fragmentTransaction.commit();

        // Show a popup dialog asking user to download before practicing
        if (Tools.getBooleanPref(this, getString(R.string.pref_key_show_download_all_dialog), true)) {
            final DialogInterface.OnClickListener doNotShowAgainListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tools.putBooleanPref(mContext, getString(R.string.pref_key_show_download_all_dialog), false);
                }
            };

            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tools.putBooleanPref(mContext, getString(R.string.pref_key_show_download_all_dialog), false);
                    checkAndDownloadAllData();
                }
            };

            mInfoDialog = Tools.showAlertDialogTwoButton(this, getString(R.string.home_download_all_data),
                    getString(R.string.button_ok), getString(R.string.button_do_not_show_again), okListener, doNotShowAgainListener);
        }
    }

    /**
     * Compares the device locale's language code with SUPPORTED_LANGUAGES, ignoring case, and
     * stores the first matching position; if the code is at position 4, 4 is stored. With no match
     * nothing is written and getNativeLanguageIdx returns whatever it falls back to.
     */
    private void setNativeLanguage() {
        String nativeLanguage = Locale.getDefault().getLanguage();
        for (int i=0; i<Constants.SUPPORTED_LANGUAGES.length; i++) {
            if (nativeLanguage.equalsIgnoreCase(Constants.SUPPORTED_LANGUAGES[i])) {
                Tools.putIntegerPref(this, getString(R.string.pref_key_general_native_language), i);
                Debug.dlog("Automatically set native language to: " + i);
                break;
            }
        }
    }

    /**
     * Without both storage permissions this only requests them, and the load starts from
     * onRequestPermissionsResult; with them, any running load is cancelled so only one
     * HomeLoadingTask started here runs.
     */
    private void startLoadingTask() {
        Debug.dlog("Start loading task");
        if (!bHasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !bHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            bRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            if (mHomeLoadingTask != null) {
                mHomeLoadingTask.cancel(true);
                mHomeLoadingTask = null;
            }
            mHomeLoadingTask = new HomeLoadingTask(this);
            mHomeLoadingTask.execute();
        }
    }

    /**
     * Cancels a running download first, so at most one DownloadFilesTask started from this
     * activity is active.
     */
    private void checkAndDownloadAllData() {
        if (mDownloadFilesTask != null) {
            mDownloadFilesTask.cancel(true);
            mDownloadFilesTask = null;
        }
        mDownloadFilesTask = new DownloadFilesTask(this);
        mDownloadFilesTask.execute();
    }

    /**
     * "No" stops future prompts and closes the activity; "Yes" opens the rating dialog; closing
     * the dialog another way keeps the activity and the prompt flag as they are.
     */
    private void askUserOpinion() {
        final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.putBooleanPref(mContext, getString(R.string.pref_key_show_request_rating_popup), false);
                finish();
            }
        };

        final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRequestRatingDialog();
            }
        };

        mInfoDialog = Tools.showAlertDialogTwoButton(this, getString(R.string.home_ask_user_like_app),
                getString(R.string.button_yes), getString(R.string.button_no), yesListener, noListener);
    }

    /**
     * Three outcomes: "Yes" stops future prompts and opens the store page through the market:
     * scheme while the activity stays open; "No" stops prompts and closes; "Not now" closes but
     * keeps the flag true, so the next back press on the group list asks again.
     */
    private void showRequestRatingDialog() {
        final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.putBooleanPref(mContext, getString(R.string.pref_key_show_request_rating_popup), false);
                finish();
            }
        };

        final DialogInterface.OnClickListener notNowListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };

        final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tools.putBooleanPref(mContext, getString(R.string.pref_key_show_request_rating_popup), false);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(goToMarket);
            }
        };

        mInfoDialog = Tools.showAlertDialogThreeButton(this, getString(R.string.home_request_rating),
                getString(R.string.button_yes), getString(R.string.button_no), getString(R.string.button_not_now),
                yesListener, noListener, notNowListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any permission result, whatever its request code, restarts HomeLoadingTask when both
        // storage permissions are now held; otherwise nothing starts and the loading layout stays
        // as it was.
        if (bHasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                bHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (mHomeLoadingTask != null) {
                mHomeLoadingTask.cancel(true);
                mHomeLoadingTask = null;
            }
            mHomeLoadingTask = new HomeLoadingTask(this);
            mHomeLoadingTask.execute();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The open drawer is handled first; next, back on the group list with the rating flag
        // still true opens the opinion dialog instead of leaving, so the activity then closes only
        // through a dialog button.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (mIsGroupFragmentVisible &&
                Tools.getBooleanPref(this, getString(R.string.pref_key_show_request_rating_popup), true)) {
            askUserOpinion();
        } else {
            try {
                super.onBackPressed();
            } catch (NullPointerException e) {
                // A NullPointerException while popping the back stack is logged and that back
                // press is dropped.
                Debug.elog("Cannot pop fragment from back stack: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each branch starts an activity, a chooser or a dialog; afterwards the drawer is closed
        // and true is returned for any id, including unmatched ones.
        if (id == R.id.nav_record_manager) {
            Intent intent = new Intent(this, RecordManagerActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_download) {
            final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkAndDownloadAllData();
                }
            };

            // The cancel button has no listener, so it only dismisses the dialog.
            mInfoDialog = Tools.showAlertDialogTwoButton(this, getString(R.string.home_download_all_data),
                    getString(R.string.button_ok), getString(R.string.button_cancel), okListener, null);
        } else if (id == R.id.nav_rate_app) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(goToMarket);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_tutorial) {
            Intent intent = new Intent(this, InstructionActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_share) {
            // Shares a plain-text store link for this package through a chooser.
            final String appLink = "http://play.google.com/store/apps/details?id=" + getPackageName();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, appLink);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.home_share)));
        } else if (id == R.id.nav_contact) {
            final DialogInterface.OnClickListener sendListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String email = "support@app.example";
                    String subject = "English Speak Practice Suggestion";
                    String body = "Hi developers,";
                    // Each part is passed through Uri.encode, so spaces in the subject and body
                    // become %20 inside the mailto URI.
                    String uriText = "mailto:" + Uri.encode(email) +
                            "?subject=" + Uri.encode(subject) +
                            "&body=" + Uri.encode(body);
                    Uri uri = Uri.parse(uriText);

                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(uri);
                    startActivity(Intent.createChooser(sendIntent, "Send email to us"));
                }
            };

            // The OK button has no listener and only dismisses; the second button starts the mail
            // chooser.
            mInfoDialog = Tools.showAlertDialogTwoButton(this, getString(R.string.home_contact_us),
                    getString(R.string.button_ok), getString(R.string.button_mail_us), null, sendListener);
        } else if (id == R.id.nav_policy) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://policy.example/privacy"));
            startActivity(browserIntent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void showLoadingLayout(String content) {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        if (mMainLayout != null) {
            mMainLayout.setVisibility(View.GONE);
        }
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
    }

    @Override
    public void hideLoadingLayout() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mMainLayout != null) {
            mMainLayout.setVisibility(View.VISIBLE);
        }
        MainApplication.getInstance().resetTitleList();
        if (mFragmentLesson != null) {
            mFragmentLesson.refreshData();
        }
    }

    @Override
    public void updateContent(String content) {
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
    }

    @Override
    public void showNoConnectionDialog() {
        final DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        mInfoDialog = Tools.showAlertDialogOneButton(mContext, getString(R.string.base_no_connection), closeListener);
    }

    @Override
    public void setGroupFragmentVisible(boolean isVisible) {
        mIsGroupFragmentVisible = isVisible;
    }

    // Start showing ads if it is available and then start practice lesson
    public void showLesson(int lessonIdx) {
        // The index must be stored before showInterstitial, because the ad callbacks read it later
        // when they launch the lesson.
        mSelectedLessonIdx = lessonIdx;
        showInterstitial();
    }

    /**
     * MainActivity receives the stored index under LESSON_START_ZERO; the field is not reset after
     * launch.
     */
    private void showSelectedLesson() {
        if (mSelectedLessonIdx != -1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(Constants.LESSON_START_ZERO, mSelectedLessonIdx);
            startActivity(intent);
        }
    }

    private boolean isUpgrade() {
        return AdsUtil.isUpgrade();
    }

    /**
     * The callback is attached right before show, so both dismissal and a failure to show continue
     * to the lesson; clicks, impressions and the shown event only call super. With no loaded ad,
     * or when upgraded, the lesson starts at once.
     */
    private void showInterstitial() {
        if (interstitialAd != null && !isUpgrade()) {

            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    showSelectedLesson();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError e) {
                    super.onAdFailedToShowFullScreenContent(e);
                    showSelectedLesson();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }
            });

            interstitialAd.show(this);
        } else {
            showSelectedLesson();
        }
    }

    /**
     * Requests an interstitial with the ad unit id from resources; a failed load sets
     * interstitialAd to null, so showInterstitial goes straight to the lesson until a later load
     * succeeds.
     */
    private void loadAds() {
        AdsUtil.loadInterstitialAds(this, getString(R.string.interstitial_ad_unit_id), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
            }
        });
    }
}
