/*
 * Runs the app by hand from a console. main runs Session.run as a single JUnit test so that
 * Robolectric sets up the app. run starts the content server, sets the clock, grants permissions
 * and opens the launcher activity. Session keeps its own stack of activity controllers. settle
 * passes time in small steps, starts the activities the top one asks for and tears down the ones
 * that finish. After each settle the visible views and the posted notifications are printed, and
 * one input line is read; act turns it into a command or into a tap on whatever matches the text,
 * id or content description.
 */
package dev.doom.com.run;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import dev.doom.com.activity.WelcomeActivity;
import stubs.server.ContentServer;

/**
 * The start: the launcher activity under Robolectric, with the content server stand-in running
 * and {@link Host} doing the device's part. Each activity the app starts is started, and after
 * every step the screen is printed. Then a line of standard input says what the user does:
 * <pre>
 *   TEXT           tap the button, row, drawer item, dialog button or notification that shows TEXT
 *                  (or has id TEXT)
 *   choose TEXT    pick TEXT in the spinner that lists it
 *   back           press Back
 *   scroll down    scroll the screen's list by about a screen (scroll up: back)
 *   swipe right TEXT   swipe the list row that shows TEXT to the right (swipe left TEXT: to the left)
 *   wait SECONDS   let time pass
 *   alarm          let the clock run on to the next alarm the app has set and deliver it
 *   network off    take the device's network away (network on: give it back)
 *   deny NAME      take a permission away, as in the system settings (allow NAME: give it back)
 *   launch         open the app again from its icon
 *   quit
 * </pre>
 * It ends when the input ends; when the last activity finishes, it waits for launch or quit.
 */
public class RunApp {
    /**
     * Only the run method of Session is executed, and through JUnitCore, so RobolectricTestRunner
     * builds the Android environment around it. Failure traces go to standard error. The exit
     * status is 0 only when run returns normally, which includes the input simply ending.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The reminder's classes read the device's clock (Robolectric instruments them), so that the
     * clock can run on to an alarm; the rest of the app, with its native getters, stays as it is.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(instrumentedPackages = {"dev.doom.com.englishspeak.AlarmReceiver", "dev.doom.com.englishspeak.MainApplication"})
    public static class Session {
        // Controllers of the activities opened here, with peek giving the one on screen. start is
        // the only place that pushes and settle the only place that removes, so top() is valid
        // exactly while this is non-empty.
        private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();

        @Test
        public void run() throws Exception {
            // The clock is set to the wall clock's time before anything launches, so times the app
            // stores and alarms it sets lie near the present. Permissions are granted before the
            // first activity exists.
            ContentServer.start();
            Host.setClockToNow();
            Host.grantAll();
            launch();
            BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
            // Each round settles, prints, then reads one line. A null line (end of input) or
            // "quit" breaks out, and the test then passes.
            while (true) {
                if (settle()) {
                    print();
                } else {
                    // The stack is empty here, but act still accepts launch, alarm, wait, network,
                    // permission and notification commands.
                    System.out.println("== No screen is open: type launch or quit");
                }
                printNotifications();
                System.out.print("> ");
                System.out.flush();
                String line = input.readLine();
                if (line == null || line.trim().equals("quit")) {
                    break;
                }
                act(line.trim());
            }
        }

        private void launch() throws Exception {
            // The component is set explicitly so that start can load the activity class from it;
            // an intent without one would only be printed.
            start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.oblevia.englishspeak", WelcomeActivity.class.getName()));
        }

        /**
         * Lets a second pass, drawing the screen, answering permission requests and starting the
         * activities the app starts; false once none is left.
         */
        private boolean settle() throws Exception {
            // Up to 20 steps of one 50 ms Host.live slice each, so at most about a second of
            // device time per settle, passed at wall-clock pace; the loop ends early once the
            // stack is empty.
            for (int step = 0; step < 20 && !mStack.isEmpty(); step++) {
                Host.live(50);
                // Drawing before reading started intents lets views that move while drawn advance
                // each step.
                Host.draw(top());
                Host.answerPermissions(top());
                // nextStarted hands out one intent per call, so at most one new activity is
                // started per step; a burst of several takes several steps.
                Intent next = Host.nextStarted(top());
                // a permission prompt is the host's to answer, above
                if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    start(next);
                }
                // The loop walks a copy because mStack.remove runs inside it. Any finishing
                // activity is torn down, not only the top one.
                for (ActivityController<? extends Activity> controller : new ArrayList<>(mStack)) {
                    if (controller.get().isFinishing()) {
                        // Checked before removal: only when the shown activity finishes does the
                        // one below come back, through restart and resume, which undo the pause
                        // and stop that start gave it.
                        boolean wasTop = controller == mStack.peek();
                        mStack.remove(controller);
                        controller.pause().stop().destroy();
                        System.out.println("== " + controller.get().getClass().getSimpleName() + " finished");
                        if (wasTop && !mStack.isEmpty()) {
                            mStack.peek().restart().resume();
                        }
                    }
                }
            }
            // True while any activity is left, which print needs because top() peeks the stack.
            return !mStack.isEmpty();
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) throws Exception {
            // Implicit intents, such as one for another app, are not resolved: they are only
            // printed and nothing is started.
            if (intent.getComponent() == null) {
                System.out.println("== The app hands this to the system: " + intent
                        + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
                return;
            }
            // Class.forName throws for a class that cannot be loaded, and that exception leaves
            // act and run and fails the session.
            Class<? extends Activity> activityClass =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!mStack.isEmpty()) {
                // The previous top is paused and stopped before the new activity is created, as on
                // a device.
                mStack.peek().pause().stop();
            }
            // Host.launch creates, starts, resumes and shows the activity, then idles a short
            // while.
            mStack.push(Host.launch(activityClass, intent));
            System.out.println("== " + activityClass.getSimpleName() + " started");
        }

        private Activity top() {
            return mStack.peek().get();
        }

        private void print() {
            System.out.println("---- " + top().getClass().getSimpleName() + " ----");
            dump(top().getWindow().getDecorView(), "  ");
            // Robolectric records the latest dialog even after it is dismissed, so it is printed
            // only while it is still showing, below the page.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  ---- dialog ----");
                dump(dialog.getWindow().getDecorView(), "  ");
            }
        }

        private static void printNotifications() {
            for (StatusBarNotification posted : Host.notifications()) {
                Bundle extras = posted.getNotification().extras;
                // A missing title or text extra prints as "null", because a null CharSequence is
                // joined into the string that way.
                System.out.println("  (notification) [" + extras.getCharSequence(Notification.EXTRA_TITLE) + "] "
                        + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }

        // Hidden views skip their whole subtree. The indent is passed on unchanged, so the output
        // is a flat list rather than a tree.
        private void dump(View view, String indent) {
            if (!view.isShown()) {
                return;
            }
            // A drawer prints its menu titles, which are what tap matches, instead of its views.
            if (view instanceof NavigationView) {
                Menu menu = ((NavigationView) view).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    System.out.println(indent + "(drawer) [" + menu.getItem(i).getTitle() + "]");
                }
                return;
            }
            // A list row prints as one line of its described parts, for example "- Hello |
            // [Play]". find also checks the row itself, so a row that is a single TextView prints
            // its own text.
            if (view.getParent() instanceof AdapterView || view.getParent() instanceof RecyclerView) {
                List<View> parts = new ArrayList<>();
                find(view, v -> v.isShown() && !describe(v).isEmpty(), parts);
                System.out.println(indent + "- " + parts.stream().map(Session::describe).collect(Collectors.joining(" | ")));
                return;
            }
            String text = describe(view);
            if (!text.isEmpty()) {
                System.out.println(indent + text);
            }
            // Spinner children are skipped because shows already printed the selection in braces.
            if (view instanceof ViewGroup && !(view instanceof Spinner)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    dump(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }

        /** What the view shows, with " (dim)" where it or a parent is drawn faded. */
        private static String describe(View view) {
            String text = shows(view);
            float alpha = 1;
            // Alpha is multiplied up the parents to the root. For example, a view at 1 inside a
            // parent at 0.5 comes to 0.5, so its text gets " (dim)".
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                alpha *= v.getAlpha();
            }
            return text.isEmpty() || alpha >= 1 ? text : text + " (dim)";
        }

        // The checks run from subclass to superclass, since CompoundButton extends Button, which
        // extends TextView. For example, a checked box labelled Repeat prints "[Repeat on]".
        // Clickable images are bracketed like buttons, others parenthesised, and anything else
        // prints nothing.
        private static String shows(View view) {
            if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
                return "{" + ((Spinner) view).getSelectedItem() + " v}";
            }
            if (view instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) view;
                return "[" + (button.getText().length() > 0 ? button.getText() + " " : "") + (button.isChecked() ? "on" : "off") + "]";
            }
            if (view instanceof Button) {
                return "[" + ((Button) view).getText() + "]";
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                return ((TextView) view).getText().toString();
            }
            if (view instanceof ImageView && view.getContentDescription() != null) {
                return view.isClickable() ? "[" + view.getContentDescription() + "]" : "(" + view.getContentDescription() + ")";
            }
            return "";
        }

        private void act(String line) throws Exception {
            // The dialog is looked up once, before any command runs, and decides where "back"
            // goes.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Commands that need no open screen come first, so that they also work when the stack
            // is empty. Anything unrecognised at the end is treated as a tap.
            if (line.equals("launch")) {
                launch();
            } else if (line.equals("alarm")) {
                long time = Host.fireNextAlarm();
                System.out.println(time < 0 ? "No alarm is set" : "== The alarm of " + new Date(time) + " goes off");
            } else if (line.equals("network off") || line.equals("network on")) {
                Host.setNetwork(line.endsWith("on"));
            } else if (line.startsWith("deny ") || line.startsWith("allow ")) {
                // For example, "deny CAMERA" passes "CAMERA", which Host completes to
                // android.permission.CAMERA.
                Host.setPermission(line.substring(line.indexOf(' ') + 1).trim(), line.startsWith("allow "));
            } else if (line.startsWith("wait ")) {
                // For example, "wait 1.5" passes 1500 ms at wall-clock pace. A non-numeric value
                // makes parseDouble throw, which ends the run.
                Host.live((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
            } else if (tapNotification(line)) {
                return;
            } else if (mStack.isEmpty()) {
                System.out.println("No screen is open");
            } else if (line.equals("back") && dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else if (line.equals("back")) {
                top().onBackPressed();
            } else if (line.equals("scroll down") || line.equals("scroll up")) {
                scroll(top().getWindow().getDecorView(), line.endsWith("down") ? 1 : -1);
            } else if (line.startsWith("swipe right ") || line.startsWith("swipe left ")) {
                // The search for a space starts at 6, past "swipe ", so it finds the space after
                // "right" or "left". In "swipe left Hello" that space is at 10, which leaves
                // "Hello".
                swipe(top().getWindow().getDecorView(), line.substring(line.indexOf(' ', 6) + 1).trim(),
                        line.startsWith("swipe right ") ? 1 : -1);
            } else if (line.startsWith("choose ")) {
                choose(top().getWindow().getDecorView(), line.substring(7).trim());
            } else if (!tap(line)) {
                System.out.println("Nothing shows \"" + line + "\"");
            }
        }

        // Titles are compared without case, and the first match is opened. Its content intent goes
        // through start, so a notification can bring an activity up even with no screen open.
        private boolean tapNotification(String title) throws Exception {
            for (StatusBarNotification posted : Host.notifications()) {
                CharSequence shown = posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                if (shown != null && shown.toString().equalsIgnoreCase(title)) {
                    start(Host.open(posted));
                    return true;
                }
            }
            return false;
        }

        /** Scrolls the first list that can go that way by about a screen, as a finger's fling would. */
        private static void scroll(View root, int direction) {
            // find lists outer views before inner ones, so an outer scrollable wins over one
            // nested inside it.
            List<View> lists = new ArrayList<>();
            find(root, v -> v.isShown() && v instanceof ViewGroup && v.canScrollVertically(direction), lists);
            if (lists.isEmpty()) {
                System.out.println("Nothing scrolls " + (direction > 0 ? "down" : "up"));
                return;
            }
            View list = lists.get(0);
            // For example, a list 1000 px high moves 900 px down, or -900 px for up.
            int by = direction * list.getHeight() * 9 / 10;
            if (list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(by);
            } else {
                list.scrollBy(0, by);
            }
        }

        /** Moves a finger across the list row that shows TEXT by almost half its width. */
        private static void swipe(View root, String text, int direction) {
            List<View> found = new ArrayList<>();
            // Only the first match that sits inside a list row is swiped. The row is the ancestor
            // whose parent is the list, and a row 1080 px wide swiped right moves by 486 px.
            find(root, v -> v.isShown() && matches(v, text), found);
            for (View view : found) {
                for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() instanceof RecyclerView || row.getParent() instanceof AbsListView) {
                        Host.swipe((ViewGroup) row.getParent(), row, direction * row.getWidth() * 0.45f);
                        return;
                    }
                }
            }
            System.out.println("No list row shows \"" + text + "\"");
        }

        private static void choose(View root, String text) {
            List<View> spinners = new ArrayList<>();
            // Spinners are searched whether or not they are shown. Items are compared through
            // String.valueOf without case, and the first match wins.
            find(root, v -> v instanceof Spinner, spinners);
            for (View view : spinners) {
                Spinner spinner = (Spinner) view;
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (String.valueOf(spinner.getItemAtPosition(i)).equalsIgnoreCase(text)) {
                        spinner.setSelection(i);
                        return;
                    }
                }
            }
            System.out.println("No spinner lists \"" + text + "\"");
        }

        private boolean tap(String text) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A showing dialog takes every tap, so nothing behind it can be reached.
            if (dialog != null && dialog.isShowing()) {
                return tapIn(dialog.getWindow().getDecorView(), text);
            }
            List<View> drawers = new ArrayList<>();
            // Visible drawers are tried next, by menu title, and performIdentifierAction reports
            // whether the menu handled the item. Only after that is the page itself searched.
            find(top().getWindow().getDecorView(), v -> v instanceof NavigationView, drawers);
            for (View drawer : drawers) {
                if (!drawer.isShown()) {
                    continue;
                }
                Menu menu = ((NavigationView) drawer).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.getTitle().toString().equalsIgnoreCase(text)) {
                        return menu.performIdentifierAction(item.getItemId(), 0);
                    }
                }
            }
            return tapIn(top().getWindow().getDecorView(), text);
        }

        // A match inside a list that is not a Spinner becomes an item click on its row, with the
        // row's position and id. Otherwise the nearest clickable view, the match itself or an
        // ancestor, is clicked. A match with neither is passed over for the next one.
        private static boolean tapIn(View root, String text) {
            List<View> found = new ArrayList<>();
            find(root, v -> v.isShown() && matches(v, text), found);
            for (View view : found) {
                for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
                    if (child.getParent() instanceof AdapterView && !(child.getParent() instanceof Spinner)) {
                        AdapterView<?> list = (AdapterView<?>) child.getParent();
                        int position = list.getPositionForView(child);
                        return list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    }
                }
                for (View target = view; target != null;
                     target = target.getParent() instanceof View ? (View) target.getParent() : null) {
                    if (target.isClickable()) {
                        return target.performClick();
                    }
                }
            }
            return false;
        }

        private static boolean matches(View view, String text) {
            // The top byte of an app resource id is 0x7f, as in 0x7f0a0012 >>> 24; other ids, such
            // as generated ones, are never looked up by name.
            String id = view.getId() >>> 24 == 0x7f ? safeIdName(view) : "";
            return text.equalsIgnoreCase(id)
                    || view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)
                    || view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(text);
        }

        private static String safeIdName(View view) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // an id it does not know, and that case yields no name.
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }

        // A pre-order, depth-first walk: each view is added before its children, in child order.
        // It applies no visibility test of its own.
        private static void find(View view, java.util.function.Predicate<View> test, List<View> found) {
            if (test.test(view)) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    find(((ViewGroup) view).getChildAt(i), test, found);
                }
            }
        }
    }
}
