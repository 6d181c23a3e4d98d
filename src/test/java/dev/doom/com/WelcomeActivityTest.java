/*
 * Checks where the splash screen leads once its animation ends: the tutorial when nothing has been
 * written to the show-instruction preference, and the home screen once that preference is false.
 * Both tests share one helper that launches the splash screen, polls for the next started activity
 * and requires the splash screen to be finishing.
 */
package dev.doom.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.oblevia.englishspeak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dev.doom.com.activity.HomeActivity;
import dev.doom.com.activity.InstructionActivity;
import dev.doom.com.activity.WelcomeActivity;
import dev.doom.com.englishspeak.Tools;
import dev.doom.com.run.Host;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashAnimationEndsInTheTutorialOnFirstRun() {
        // Nothing is written to preferences first, so this is the fresh-install path.
        assertEquals(InstructionActivity.class.getName(), afterSplash());
    }

    @Test
    public void laterRunsGoHomeThroughTheAdThatNeverLoads() {
        // Writing false before the launch is the only difference from the first test, and it sends
        // the splash screen home instead.
        Tools.putBooleanPref(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.pref_key_show_instruction), false);
        assertEquals(HomeActivity.class.getName(), afterSplash());
    }

    /** The activity the splash screen starts when its animation ends; the splash finishes. */
    private static String afterSplash() {
        Activity activity = Host.launch(WelcomeActivity.class, new Intent()).get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. Polling for up to 5000
        // ms gives the animation time to end before the next activity is started.
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted(activity)) != null, 5000));
        assertTrue(activity.isFinishing());
        return next[0].getComponent().getClassName();
    }
}
