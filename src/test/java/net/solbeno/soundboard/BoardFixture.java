/*
 * Shared base for the app tests. Each test writes a board as JSON into a temporary file and points
 * the database property at it. It then launches MainActivity with the terms flag preset. board
 * builds eight sounds under v3/love with the chosen rate dialog type and terms message, while grid
 * and preferences give tests access to the screen and to the stored flag. closeApp tears down
 * whatever launch started.
 */
package net.solbeno.soundboard;

import static net.solbeno.soundboard.AppHost.pass;

import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The app on a database file written by each test, on a screen tall enough for the whole grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public abstract class BoardFixture {

    ActivityController<MainActivity> mApp;

    @After
    public void closeApp() {
        // mApp stays null when a test fails before launching, and then there is nothing to tear
        // down.
        if (mApp != null) {
            mApp.pause().stop().destroy();
        }
    }

    /** A board of sounds S0..S7 by A0..A7; S0 has a deeplink, S1's file is missing. */
    static void board(String rateDialogType, String tosMessage) throws IOException {
        board(rateDialogType, tosMessage, "stubs/sounds/tone_low.wav");
    }

    static void board(String rateDialogType, String tosMessage, String sound) throws IOException {
        StringBuilder content = new StringBuilder();
        // For i = 2 the entry reads id s2, title S2, author A2 and the given sound URL; entries
        // are joined by commas with none before the first.
        for (int i = 0; i < 8; i++) {
            content.append(i == 0 ? "" : ",").append(String.format(
                    "{\"id\":\"s%d\",\"title\":\"S%d\",\"author\":\"A%d\",\"downloadurl\":\"%s\"%s}",
                    i, i, i, i == 1 ? "missing.wav" : sound,
                    i == 0 ? ",\"deeplink\":\"https://soundboard.example/s0\"" : ""));
        }
        // The doubled percent signs come out of format as %1$s and %2$s, which the info dialog
        // fills with the board label and the sound id, for example "Sounds of love, sound s3".
        database(String.format("{\"v3\":{\"love\":{\"content\":[%s],"
                + "\"info_message\":\"Sounds of %%1$s, sound %%2$s\",\"tos_message\":\"%s\","
                + "\"rate_dialog_type\":\"%s\"}}}", content, tosMessage, rateDialogType));
    }

    static void database(String json) throws IOException {
        File file = File.createTempFile("board", ".json");
        // Each test writes a fresh file, and every file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        // Only the property changes here, so this must run before launch builds the activity.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
    }

    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    MainActivity launch(boolean tosAccepted) throws InterruptedException {
        // commit writes synchronously, so the flag is stored before showContent checks it.
        preferences().edit().putBoolean("tos_accept_status", tosAccepted).commit();
        mApp = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets 20 ms of app time pass so that the board's first delivery reaches showContent.
        pass(20);
        return mApp.get();
    }

    /** The preferences where the app keeps the terms' acceptance. */
    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Love Soundboard", 0);
    }

    static RecyclerView grid(MainActivity app) {
        // MainActivity sets the grid as the whole content view, so it is the content frame's first
        // child.
        return (RecyclerView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
    }
}
