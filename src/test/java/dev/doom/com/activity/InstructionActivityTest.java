/*
 * Walks the tutorial through its six slides, checking each slide's text and image height. It then
 * checks that both finishing with Done and leaving early with Skip start the home screen, finish
 * the tutorial and store false in the show-instruction preference. Buttons are found by their
 * visible text.
 */
package dev.doom.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevia.englishspeak.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import dev.doom.com.englishspeak.Tools;
import dev.doom.com.run.Host;

@RunWith(RobolectricTestRunner.class)
public class InstructionActivityTest {

    @Test
    public void sixSlidesThenDoneOrSkipOpenHomeAndStopTheTutorial() {
        InstructionActivity activity = Host.launch(InstructionActivity.class, new Intent()).get();
        int[] texts = {R.string.ins_act_welcome, R.string.ins_act_home, R.string.ins_act_main,
                R.string.ins_act_record, R.string.ins_act_rec_mgr, R.string.ins_act_setting};
        // Next is tapped on every slide except the last, where the button reads Done.
        for (int i = 0; i < texts.length; i++) {
            assertEquals(activity.getString(texts[i]), ((TextView) activity.findViewById(R.id.text_ins)).getText().toString());
            ImageView image = activity.findViewById(R.id.image_ins);
            // the app icon on the welcome slide, the 120 x 200 screenshot from the assets on the others
            assertEquals(i == 0 ? 96 : 200, image.getDrawable().getIntrinsicHeight());
            tap(activity, i < texts.length - 1 ? "Next" : "Done");
        }
        assertOpensHome(activity);

        // The preference is set back to true before the second launch, so a false afterwards can
        // only come from Skip.
        Tools.putBooleanPref(activity, activity.getString(R.string.pref_key_show_instruction), true);
        activity = Host.launch(InstructionActivity.class, new Intent()).get();
        tap(activity, "Skip");
        assertOpensHome(activity);
    }

    private static void tap(InstructionActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // the stand-in's buttons come after the slide
        assertTrue(text, found.get(found.size() - 1).performClick());
        Host.idle(50);
    }

    private static void assertOpensHome(InstructionActivity activity) {
        // Host.nextStarted gives the intent the tutorial started when it closed.
        assertEquals(HomeActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(Tools.getBooleanPref(activity, activity.getString(R.string.pref_key_show_instruction), true));
    }
}
