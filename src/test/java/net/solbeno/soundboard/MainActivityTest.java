package net.solbeno.soundboard;

import static net.solbeno.soundboard.AppHost.find;
import static net.solbeno.soundboard.AppHost.pass;
import static net.solbeno.soundboard.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.solbeno.soundboard.love2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, through MainActivity on a database file written by each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MainActivityTest {

    private ActivityController<MainActivity> mApp;

    @After
    public void closeApp() {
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
        for (int i = 0; i < 8; i++) {
            content.append(i == 0 ? "" : ",").append(String.format(
                    "{\"id\":\"s%d\",\"title\":\"S%d\",\"author\":\"A%d\",\"downloadurl\":\"%s\"%s}",
                    i, i, i, i == 1 ? "missing.wav" : sound,
                    i == 0 ? ",\"deeplink\":\"https://soundboard.example/s0\"" : ""));
        }
        database(String.format("{\"v3\":{\"love\":{\"content\":[%s],"
                + "\"info_message\":\"Sounds of %%1$s, sound %%2$s\",\"tos_message\":\"%s\","
                + "\"rate_dialog_type\":\"%s\"}}}", content, tosMessage, rateDialogType));
    }

    static void database(String json) throws IOException {
        File file = File.createTempFile("board", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
    }

    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private MainActivity launch(boolean tosAccepted) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("Love Soundboard", 0).edit()
                .putBoolean("tos_accept_status", tosAccepted).commit();
        mApp = Robolectric.buildActivity(MainActivity.class).setup();
        pass(20);
        return mApp.get();
    }

    private String opened() {
        Intent intent = shadowOf(mApp.get()).getNextStartedActivity();
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return (target != null ? target : intent).getDataString();
    }

    private static String background(MainActivity app, int position) {
        ViewGroup content = app.findViewById(android.R.id.content);
        View button = ((RecyclerView) content.getChildAt(0)).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.button);
        int id = shadowOf(button.getBackground()).getCreatedFromResId();
        return app.getResources().getResourceEntryName(id);
    }

    @Test
    public void opensTheBoardWithItsFooter() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        for (String text : new String[] {"S0", "S7", "Go to store", "Terms of service", "1.4-82.1482",
                app.getString(R.string.promo_copy)}) {
            assertNotNull(text, find(app, text));
        }
    }

    @Test
    public void aFailedLoadIsShown() throws Exception {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "no/such/board.json");
        MainActivity app = launch(true);
        assertNotNull(find(app, app.getString(R.string.load_failed)));
        assertNull(find(app, "Go to store"));
    }

    @Test
    public void aTappedSoundPlaysUntilItEnds() throws Exception {
        // A local server holds the sound back until the test has seen the cell light up.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CountDownLatch seen = new CountDownLatch(1);
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    seen.await();
                    byte[] wav = Files.readAllBytes(new File("stubs/sounds/tone_low.wav").toPath());
                    client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + wav.length
                            + "\r\n\r\n").getBytes("UTF-8"));
                    client.getOutputStream().write(wav);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            board("card", "", "http://localhost:" + server.getLocalPort() + "/tone.wav");
            MainActivity app = launch(true);
            tap(app, "S2");
            pass(100);
            assertEquals("button_active", background(app, 2));
            assertNotNull(find(app, "Author: A2"));
            assertTrue(logged("FirebaseAnalytics").contains("play_sound Bundle[{id=s2}]"));
            seen.countDown();
            for (int i = 0; i < 100 && background(app, 2).equals("button_active"); i++) {
                pass(50);
            }
            assertEquals("button_inactive", background(app, 2));
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void aSoundThatCannotPlayReportsTheError() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        tap(app, "S1");
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            pass(50);
        }
        assertEquals(app.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertEquals("button_inactive", background(app, 1));
    }

    @Test
    public void infoShowsTheBoardMessage() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        tap(app, "S3");
        pass(20);
        tap(app, "Info");
        assertNotNull(find(app, "Sounds of love, sound s3"));
        assertTrue(logged("FirebaseAnalytics").contains("info_clicked Bundle[{}]"));
    }

    @Test
    public void shareSendsTheDeeplinkOrTheRingtoneUrl() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        tap(app, "S0");
        pass(20);
        tap(app, "Share");
        assertEquals("https://soundboard.example/s0", opened());
        tap(app, "S4");
        pass(1000);
        tap(app, "Share");
        assertEquals("https://www.soundboard.example/ringtone/s4", opened());
        assertTrue(logged("FirebaseAnalytics").contains("share_sound Bundle[{}]"));
    }

    @Test
    public void footerOpensTheStoreAndTheTerms() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        tap(app, "Go to store");
        assertEquals("market://search?q=pub:Solbeno&referrer=soundboard_love", opened());
        tap(app, "Terms of service");
        assertEquals("https://soundboard.example/terms/", opened());
        assertEquals("[app_open Bundle[{}], go_to_play_market Bundle[{}], tos_clicked Bundle[{}]]",
                logged("FirebaseAnalytics").toString());
    }

    @Test
    public void reviewCardLeadsToRatingAndCloses() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        tap(app, "Yes");
        tap(app, "Rate");
        assertEquals("market://details?id=net.solbeno.soundboard.love2", opened());
        assertNotNull(find(app, "Thank you!"));
        tap(app, "Cancel");
        pass(20);
        assertNull(find(app, "Thank you!"));
        assertEquals("[app_open Bundle[{}], yes_review_clicked Bundle[{}], rate_clicked Bundle[{}], exit_review_clicked Bundle[{}]]",
                logged("FirebaseAnalytics").toString());
    }

    @Test
    public void reviewCardLeadsToFeedbackByEmail() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        tap(app, "No");
        tap(app, "Send feedback");
        assertEquals("mailto:feedback%40soundboard.example", opened());
        assertNotNull(find(app, "Thank you!"));
        assertEquals("[app_open Bundle[{}], no_review_clicked Bundle[{}], leave_review_clicked Bundle[{}]]",
                logged("FirebaseAnalytics").toString());
    }

    @Test
    public void termsAreShownUntilAccepted() throws Exception {
        board("card", "Read our terms.");
        MainActivity app = launch(false);
        assertNotNull(find(app, "Read our terms."));
        tap(app, "Accept");
        assertNull(find(app, "Read our terms."));
        assertTrue(app.getSharedPreferences("Love Soundboard", 0).getBoolean("tos_accept_status", false));
        assertEquals("[optOut true, optOut false]", logged("Appsee").toString());
    }

    @Test
    public void rateDialogOpensTheStore() throws Exception {
        board("dialog", "");
        MainActivity app = launch(true);
        assertNull(find(app, "Do you like this app?"));
        tap(app, "Rate");
        assertEquals("market://details?id=net.solbeno.soundboard.love2", opened());
        assertNull(find(app, "Rate this app"));
        assertTrue(logged("FirebaseAnalytics").contains("rate_dialog_rate_clicked Bundle[{}]"));
    }

    @Test
    public void analyticsWaitForTheTerms() throws Exception {
        board("card", "");
        MainActivity app = launch(false);
        tap(app, "Accept");
        tap(app, "S2");
        assertEquals("[play_sound Bundle[{id=s2}]]", logged("FirebaseAnalytics").toString());
    }
}
