package dev.doom.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dev.doom.com.activity.InstructionActivity;
import dev.doom.com.activity.WelcomeActivity;
import dev.doom.com.run.Host;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void splashAnimationEndsInTheTutorialOnFirstRun() {
        WelcomeActivity activity = Host.launch(WelcomeActivity.class, new Intent()).get();
        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = Host.nextStarted(activity)) != null, 5000));
        assertEquals(InstructionActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
