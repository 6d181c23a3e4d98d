/*
 * Runs a six-slide tutorial on top of the AppIntro library, in fixed portrait and with the status
 * bar hidden. Each slide is an InstructionFragment whose "type" argument selects its text and
 * image. Skip and Done both store pref_key_show_instruction as false, start HomeActivity and
 * finish this screen.
 */
package dev.doom.com.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.oblevia.englishspeak.R;

import dev.doom.com.englishspeak.Tools;

// show tutorial slides
public class InstructionActivity extends AppIntro {

    /**
     * These values are passed as the "type" argument and matched by InstructionFragment's switch;
     * slide order comes from the addSlide calls, not from the numbers.
     */
    public static final int FRAGMENT_WELCOME = 1;
    public static final int FRAGMENT_HOME = 2;
    public static final int FRAGMENT_MAIN = 3;
    public static final int FRAGMENT_RECORD = 4;
    public static final int FRAGMENT_REC_MGR = 5;
    public static final int FRAGMENT_SETTING = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View view = getWindow().getDecorView();
        if (view != null) {
            // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar while the tutorial is shown.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Slides appear in the order they are added: welcome, home, main, record, record manager,
        // settings.
        addSlide(getFragment(FRAGMENT_WELCOME));
        addSlide(getFragment(FRAGMENT_HOME));
        addSlide(getFragment(FRAGMENT_MAIN));
        addSlide(getFragment(FRAGMENT_RECORD));
        addSlide(getFragment(FRAGMENT_REC_MGR));
        addSlide(getFragment(FRAGMENT_SETTING));

        setColorSkipButton(ContextCompat.getColor(this, R.color.color_6d6d6d));
        setColorDoneText(ContextCompat.getColor(this, R.color.color_6d6d6d));
        setNextArrowColor(ContextCompat.getColor(this, R.color.color_6d6d6d));
        setIndicatorColor(ContextCompat.getColor(this, R.color.color_6d6d6d), ContextCompat.getColor(this, R.color.color_bg_stroke));
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        goToHomeActivity();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        goToHomeActivity();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    /**
     * Wraps the slide type in a Bundle under "type", the key InstructionFragment reads.
     */
    public Fragment getFragment(int type) {
        Fragment fragment = new InstructionFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public void goToHomeActivity() {
        // Clearing this preference records that the tutorial has been seen, before moving on.
        Tools.putBooleanPref(this, getString(R.string.pref_key_show_instruction), false);

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the tutorial from the back stack, so Back from HomeActivity does not
        // return here.
        finish();
    }
}
