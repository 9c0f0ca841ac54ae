/*
 * Drives the app interactively. main sets the database property and runs the single test through
 * JUnit, then exits with 0 or 1 depending on the result. run sets up MainActivity and runs an
 * initial wait of 100 ms as the first command. After every command it lets 20 ms pass and prints
 * each window's visible texts, together with any new toast, started activities and analytics log
 * lines. The static helpers pass, find and tap are shared with the tests, which import them, while
 * mToasts and mLogs remember what was already printed so that each print reports only what is new.
 */
package net.solbeno.soundboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host, on the database file given as the first argument
 * (see README), and prints what the screen shows. Then it takes one command a line on standard
 * input: "tap TEXT" taps the view that shows TEXT (for a sound, its title), "wait MS" lets MS
 * milliseconds of app time pass, "quit" ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Toast count already reported; print reports a toast only when the shown count grows past it,
     * and then only the latest one's text.
     */
    private int mToasts;
    /**
     * Index of the next log entry to inspect; print moves it past every entry, whether that entry
     * was printed or skipped.
     */
    private int mLogs;

    public static void main(String[] args) {
        // Set before JUnit builds the activity, so the app loads the board from this file.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, args[0]);
        // JUnitCore honours the @RunWith annotation, so the test runs under Robolectric.
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The first pass runs "wait 100" before any input is read, so the board has time to load
        // before the first print.
        String line = "wait 100";
        do {
            // Splits on the first space only, so "tap Go to store" keeps "Go to store" as one
            // argument.
            String[] command = line.trim().split(" ", 2);
            if (command[0].equals("tap") && command.length == 2) {
                tap(app.get(), command[1]);
            } else if (command[0].equals("wait") && command.length == 2) {
                pass(Long.parseLong(command[1]));
            } else {
                // An unknown or argument-less command prints the usage but still falls through to
                // the pass and print below.
                System.out.println("commands: tap TEXT, wait MS, quit");
            }
            // Every command is followed by 20 ms more, so "wait 100" advances 120 ms of app time
            // in all.
            pass(20);
            print(app.get());
        } while ((line = in.readLine()) != null && !line.trim().equals("quit"));
        // Walks the lifecycle down in order, so MainActivity's onDestroy detaches its adapter and
        // unregisters the tracker.
        app.pause().stop().destroy();
    }

    /** Lets ms of app time pass in steps, so that the player's own thread keeps pace. */
    static void pass(long ms) throws InterruptedException {
        // Advances in 10 ms steps and rounds up: "wait 25" runs three steps, so 30 ms pass.
        for (long t = 0; t < ms; t += 10) {
            // The 2 ms of real sleep per step gives the player's thread wall-clock time; 100 ms of
            // app time costs about 20 ms of real time.
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The windows on screen, the topmost last. */
    static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        // The activity's window comes first, so the dialogs added after it end up on top.
        windows.add(activity.getWindow().getDecorView());
        // ShadowDialog keeps every dialog that was ever shown, so dismissed ones are dropped by
        // the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        return windows;
    }

    /** The first shown view whose text or description is text, in the topmost window that has one. */
    static View find(Activity activity, String text) {
        List<View> windows = windows(activity);
        // Searches from the topmost window down, so a dialog's text wins over the same text on the
        // screen behind it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree, so the search does not descend into it.
        if (!view.isShown()) {
            return null;
        }
        // Matches either the content description or, for a TextView, its displayed text.
        if (text.equals(String.valueOf(view.getContentDescription()))
                || (view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // Depth-first over the children in order, so the first match in layout order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view that shows text; a sound's title lies over its button, which takes the tap. */
    static void tap(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) {
            System.out.println("nothing shows " + text);
            return;
        }
        // The search for a clickable view stays within the matched view's siblings.
        ViewGroup parent = (ViewGroup) view.getParent();
        // A view that is already clickable is tapped as it is. Otherwise sibling ImageButtons are
        // taken in order until one is clickable; if none is, the last one found is tapped.
        for (int i = 0; !view.isClickable() && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ImageButton) {
                view = parent.getChildAt(i);
            }
        }
        view.performClick();
        // Runs the main looper's queued work so that the tap's effects are visible to the next
        // find or print.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(Activity activity) {
        for (View window : windows(activity)) {
            // The activity's window is labelled as the screen and every other window as a dialog.
            System.out.println(window == activity.getWindow().getDecorView() ? "== screen" : "== dialog");
            texts(window);
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent;
        // Drains every activity started since the last print; for a chooser, the intent it wraps
        // is printed instead.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("== opens: " + (target != null ? target : intent).toUri(0));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogs < logs.size(); mLogs++) {
            ShadowLog.LogItem log = logs.get(mLogs);
            // Only the two analytics tags are echoed; other log lines are skipped but still
            // counted.
            if (log.tag.equals("FirebaseAnalytics") || log.tag.equals("Appsee")) {
                System.out.println("== " + log.tag + ": " + log.msg);
            }
        }
    }

    private static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are printed; views without text are shown by a bracketed name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            // An ImageButton is named by its background's resource, which separates a playing cell
            // from an idle one, such as button_active and button_inactive in the tests.
            int id = shadowOf(view.getBackground()).getCreatedFromResId();
            System.out.println("  [" + view.getResources().getResourceEntryName(id) + "]");
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i));
        }
    }
}
