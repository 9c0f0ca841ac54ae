/*
 * Exercises the app end to end through MainActivity. Each test writes its own board, launches with
 * or without accepted terms, then taps by visible text and checks the screen, opened intents,
 * toasts and analytics log lines. Opened links are read from the activity's started intents,
 * taking the wrapped intent when there is one, and a cell's state is read from the resource name
 * of its button background. Timing comes from pass, which advances app time in small steps so that
 * the player's thread keeps up.
 */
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
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import net.solbeno.soundboard.love2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app does, through MainActivity.
 */
public class MainActivityTest extends BoardFixture {

    private String opened() {
        // Takes the next started activity; when a chooser wraps an intent, the wrapped one's data
        // is returned.
        Intent intent = shadowOf(mApp.get()).getNextStartedActivity();
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return (target != null ? target : intent).getDataString();
    }

    private static String background(MainActivity app, int position) {
        // The cell at this position must be bound; the tall screen set in BoardFixture keeps the
        // whole grid bound.
        View button = grid(app).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.button);
        int id = shadowOf(button.getBackground()).getCreatedFromResId();
        return app.getResources().getResourceEntryName(id);
    }

    @Test
    public void opensTheBoardWithItsFooter() throws Exception {
        // "card" selects the review card, and the terms message is empty.
        board("card", "");
        // Terms are accepted, so no dialog covers the board.
        MainActivity app = launch(true);
        for (String text : new String[] {"S0", "S7", "Go to store", "Terms of service", "1.4-82.1482",
                app.getString(R.string.promo_copy)}) {
            assertNotNull(text, find(app, text));
        }
        // After recreation, the board must show again from the retained content.
        mApp.recreate();
        pass(20);
        assertNotNull(find(mApp.get(), "S0"));
    }

    @Test
    public void aFailedLoadIsShown() throws Exception {
        // A file that does not exist makes the load fail.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "no/such/board.json");
        MainActivity app = launch(true);
        assertNotNull(find(app, app.getString(R.string.load_failed)));
        // No footer shows, since the grid was never built.
        assertNull(find(app, "Go to store"));
    }

    @Test
    public void aTappedSoundPlaysUntilItEnds() throws Exception {
        // A local server holds the sound back until the test has seen the cell light up.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CountDownLatch seen = new CountDownLatch(1);
            new Thread(() -> {
                // accept blocks until the player connects, and the reply then waits on the latch.
                try (Socket client = server.accept()) {
                    seen.await();
                    byte[] wav = Files.readAllBytes(new File("stubs/sounds/tone_low.wav").toPath());
                    // A minimal HTTP/1.0 header with Content-Length, followed by the wav bytes.
                    client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + wav.length
                            + "\r\n\r\n").getBytes("UTF-8"));
                    client.getOutputStream().write(wav);
                } catch (Exception e) {
                    // A failure here ends only the server thread; the test then sees the cell stay
                    // active.
                    throw new IllegalStateException(e);
                }
            }).start();
            board("card", "", "http://localhost:" + server.getLocalPort() + "/tone.wav");
            MainActivity app = launch(true);
            tap(app, "S2");
            pass(100);
            // While the server holds the sound back, the cell must show as playing.
            assertEquals("button_active", background(app, 2));
            assertNotNull(find(app, "Author: A2"));
            assertTrue(logged("FirebaseAnalytics").contains("play_sound Bundle[{id=s2}]"));
            seen.countDown();
            // Polls up to 100 times at 50 ms each, at most 5000 ms of app time, until playback
            // ends.
            for (int i = 0; i < 100 && background(app, 2).equals("button_active"); i++) {
                pass(50);
            }
            assertEquals("button_inactive", background(app, 2));
            // No toast means no play error was reported.
            assertEquals(0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void aSoundThatCannotPlayReportsTheError() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        // S1 points at missing.wav, so playing it fails.
        tap(app, "S1");
        // Waits for the error toast, polling as in the test above.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            pass(50);
        }
        assertEquals(app.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        // The cell goes back to idle after the failure.
        assertEquals("button_inactive", background(app, 1));
    }

    @Test
    public void infoShowsTheBoardMessage() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        // Info acts on the sound tapped last, s3 here.
        tap(app, "S3");
        pass(20);
        tap(app, "Info");
        // The info template filled with the board label and s3.
        assertNotNull(find(app, "Sounds of love, sound s3"));
        assertTrue(logged("FirebaseAnalytics").contains("info_clicked Bundle[{}]"));
    }

    @Test
    public void shareSendsTheDeeplinkOrTheRingtoneUrl() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        tap(app, "S0");
        pass(20);
        // S0 has a deeplink, so that link is what gets shared.
        tap(app, "Share");
        assertEquals("https://soundboard.example/s0", opened());
        tap(app, "S4");
        pass(1000);
        // S4 has no deeplink, so the shared link is built from its id s4.
        tap(app, "Share");
        assertEquals("https://www.soundboard.example/ringtone/s4", opened());
        assertTrue(logged("FirebaseAnalytics").contains("share_sound Bundle[{}]"));
    }

    @Test
    public void footerOpensTheStoreAndTheTerms() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        tap(app, "Go to store");
        // The store search carries the app's referrer id.
        assertEquals("market://search?q=pub:Solbeno&referrer=soundboard_love", opened());
        tap(app, "Terms of service");
        assertEquals("https://soundboard.example/terms/", opened());
        // The exact order of analytics events, starting with app_open; nothing else is logged
        // under that tag.
        assertEquals("[app_open Bundle[{}], go_to_play_market Bundle[{}], tos_clicked Bundle[{}]]",
                logged("FirebaseAnalytics").toString());
    }

    @Test
    public void reviewCardLeadsToRatingAndCloses() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        // Yes then Rate on the review card opens the app's store page and leaves the thank-you
        // text showing.
        tap(app, "Yes");
        tap(app, "Rate");
        assertEquals("market://details?id=net.solbeno.soundboard.love2", opened());
        assertNotNull(find(app, "Thank you!"));
        // Cancel closes the card, which is reported as the exit event.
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
        // No then Send feedback opens a mailto link, with the at sign percent-encoded in its data
        // string.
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
        // With the terms unaccepted, the terms dialog shows the board's message.
        MainActivity app = launch(false);
        assertNotNull(find(app, "Read our terms."));
        tap(app, "Accept");
        assertNull(find(app, "Read our terms."));
        // Acceptance is stored under the key that MainActivity reads.
        assertTrue(preferences().getBoolean("tos_accept_status", false));
        // The second analytics tag logs an opt-out at launch and an opt-in after acceptance.
        assertEquals("[optOut true, optOut false]", logged("Appsee").toString());
    }

    @Test
    public void rateDialogOpensTheStore() throws Exception {
        // "dialog" selects the RateDialog instead of the review card.
        board("dialog", "");
        MainActivity app = launch(true);
        // The review card's question is absent when the RateDialog is chosen.
        assertNull(find(app, "Do you like this app?"));
        tap(app, "Rate");
        assertEquals("market://details?id=net.solbeno.soundboard.love2", opened());
        // The dialog closes after rating.
        assertNull(find(app, "Rate this app"));
        assertTrue(logged("FirebaseAnalytics").contains("rate_dialog_rate_clicked Bundle[{}]"));
    }

    @Test
    public void analyticsWaitForTheTerms() throws Exception {
        board("card", "");
        // With the terms unaccepted at launch, app_open is never logged; after acceptance only the
        // later play_sound appears.
        MainActivity app = launch(false);
        tap(app, "Accept");
        tap(app, "S2");
        assertEquals("[play_sound Bundle[{id=s2}]]", logged("FirebaseAnalytics").toString());
    }
}
