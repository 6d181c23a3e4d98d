package dev.doom.com.run;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as a device does it: Robolectric's own Activity shadow only finishes the activity, while
 * Android first pops the activity's fragment back stack and finishes only when it is empty.
 * Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class DeviceBackShadow extends ShadowActivity {
    @Implementation
    @Override
    protected void onBackPressed() {
        // Uses the platform fragment manager, so only fragments added through it are popped.
        FragmentManager fragments = realActivity.getFragmentManager();
        // Once state is saved, popping would throw IllegalStateException, so Back then finishes
        // the activity; a false pop means the back stack was empty.
        if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
