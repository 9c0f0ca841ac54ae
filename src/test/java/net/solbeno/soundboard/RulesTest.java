/*
 * Checks the app's model, grid, dialogs, analytics and library views under Robolectric. Each test
 * seeds board data with the fixture's database or board helpers, which feed the JSON-file database
 * stub, then calls pass before asserting. The database stub hands over each snapshot through a
 * main-looper post, so no observer sees data until pass has run. Analytics are checked through
 * logged, for the Logcat tags that the Appsee and Firebase Analytics stubs write under.
 */
package net.solbeno.soundboard;

import static net.solbeno.soundboard.AppHost.find;
import static net.solbeno.soundboard.AppHost.pass;
import static net.solbeno.soundboard.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import net.solbeno.bamboomodellib.BoardViewModel;
import net.solbeno.bamboomodellib.Content;
import net.solbeno.bamboomodellib.ContentLiveData;
import net.solbeno.bamboomodellib.Horoscope;
import net.solbeno.bamboomodellib.PayloadLiveData;
import net.solbeno.bamboomodellib.Prediction;
import net.solbeno.bamboouilib.dialog.InfoDialog;
import net.solbeno.bamboouilib.dialog.TosDialog;
import net.solbeno.bamboouilib.view.MaxWidthTextView;
import net.solbeno.sinatra.AudioPlayer;
import net.solbeno.soundboard.analytics.EventBus;
import net.solbeno.soundboard.analytics.HasSolbenoEvent;
import net.solbeno.soundboard.analytics.InstallReferrerEvent;
import net.solbeno.soundboard.analytics.TosStatusUpdatedEvent;
import net.solbeno.soundboard.analytics.Tracker;
import net.solbeno.soundboard.love2.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules that the app rests on: the model's mapping, the grid's layout, the dialogs and the
 * analytics, and the library parts that the app does not use.
 */
public class RulesTest extends BoardFixture {

    /**
     * Reads the title of the item bound at an adapter position; it throws NullPointerException
     * when no view holder is laid out there, so it only suits positions the launched grid shows.
     */
    private static String title(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void horoscopeComesInKeyOrderOrFails() throws Exception {
        // The keys are written as 10, 1, 0, so the expected order Aries, Taurus, Leo can only come
        // from the database stub sorting integer keys by value. Only the first entry carries a
        // date and prediction, and that prediction is checked below.
        database("{\"v3\":{\"horoscope\":{\"10\":{\"sign\":\"Leo\"},\"1\":{\"sign\":\"Taurus\"},"
                + "\"0\":{\"sign\":\"Aries\",\"date\":\"Mar 21\",\"prediction\":\"A song finds you.\"}}}}");
        List<Horoscope> seen = new ArrayList<>();
        new BoardViewModel("love").horoscopeLiveData.observeForever(seen::add);
        pass(20);
        List<String> signs = new ArrayList<>();
        for (Prediction prediction : seen.get(0).predictions) {
            signs.add(prediction.sign);
        }
        assertEquals("[Aries, Taurus, Leo]", signs.toString());
        assertEquals("A song finds you.", seen.get(0).predictions.get(0).prediction);

        // An unparseable file makes the stub's read throw, which cancels the listener; the model
        // is expected to emit an invalid Horoscope then, not nothing.
        database("{");
        new BoardViewModel("love").horoscopeLiveData.observeForever(seen::add);
        pass(20);
        // The stub delivers once per added listener, which is why the second model's result is
        // expected at index 1.
        assertFalse(seen.get(1).isValid());
    }

    /**
     * Both the payload and the horoscope LiveData lose their only observer and gain it back before
     * the stub's post has run. The count of one checks that this leaves a single delivery, not one
     * per observeForever call.
     */
    @Test
    public void boardAndHoroscopeStopListeningWhileInactive() throws Exception {
        board("card", "");
        for (LiveData data : new LiveData[] {new PayloadLiveData("love"),
                new BoardViewModel("love").horoscopeLiveData}) {
            List<Object> seen = new ArrayList<>();
            Observer observer = seen::add;
            data.observeForever(observer);
            data.removeObserver(observer);
            data.observeForever(observer);
            pass(20);
            assertEquals(1, seen.size());
        }
    }

    @Test
    public void payloadWithoutContentGivesNoSounds() throws Exception {
        // The payload has an info message but no content array.
        database("{\"v3\":{\"love\":{\"info_message\":\"Info %s %s\"}}}");
        List<Content> seen = new ArrayList<>();
        new ContentLiveData("love").observeForever(seen::add);
        pass(20);
        // A missing content list still counts as valid and gives no items. The message is kept
        // verbatim, with its %s placeholders. An absent rate dialog type becomes an empty string.
        assertTrue(seen.get(0).isValid());
        assertTrue(seen.get(0).items.isEmpty());
        assertEquals("Info %s %s", seen.get(0).infoMessage);
        assertEquals("", seen.get(0).rateDialogType);
    }

    @Test
    public void connectionCheckFirstFailsUntilThePayloadComes() throws Exception {
        board("card", "");
        ContentLiveData content = new ContentLiveData("love");
        // The model waits 3100 ms unobserved before the observer comes. It must then report an
        // invalid Content first, and the loaded one with board's eight sounds second.
        pass(3100);
        List<Content> seen = new ArrayList<>();
        content.observeForever(seen::add);
        pass(20);
        assertFalse(seen.get(0).isValid());
        assertTrue(seen.get(1).isValid());
        assertEquals(8, seen.get(1).items.size());
    }

    @Test
    public void reviewCardShiftsTheSoundsAfterIt() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        RecyclerView grid = grid(app);
        // With the card, view type 3, at position 6, sounds S0 to S5 fill 0 to 5, so S6 moves to
        // 7. The closing view-type-2 item sits at 9: eight sounds, the card and that item make
        // ten.
        assertEquals(3, grid.getAdapter().getItemViewType(6));
        assertEquals("S6", title(grid, 7));
        assertEquals(2, grid.getAdapter().getItemViewType(9));

        // Cancel removes the card, so every later position shifts back by one: S6 to 6, the
        // closing item to 8, and nine items in all.
        tap(app, "Cancel");
        pass(20);
        assertEquals("S6", title(grid, 6));
        assertEquals(2, grid.getAdapter().getItemViewType(8));
        assertEquals(9, grid.getAdapter().getItemCount());

        // With fewer than six sounds the card follows the last one.
        closeApp();
        // A single sound puts S0 at 0, the card at 1 and the closing item at 2. The find also
        // checks that the card's question is on screen.
        database("{\"v3\":{\"love\":{\"content\":[{\"id\":\"s0\",\"title\":\"S0\",\"downloadurl\":\"s0.wav\"}]}}}");
        app = launch(true);
        assertNotNull(find(app, "Do you like this app?"));
        assertEquals(3, grid(app).getAdapter().getItemViewType(1));
        assertEquals(2, grid(app).getAdapter().getItemViewType(2));
    }

    @Test
    public void itemOffsetsKeepEveryGapEqual() throws Exception {
        board("dialog", "");
        RecyclerView grid = grid(launch(true));
        // In the first row each item's left plus right is 10, so the three columns stay equally
        // wide. Facing sides add to 7 (2+5, then 5+2), and the outer edges get 8.
        int[][] expected = {{8, 2}, {5, 5}, {2, 8}, {8, 2}};
        for (int position : new int[] {0, 1, 2, 8}) {
            Rect offsets = new Rect();
            View child = grid.findViewHolderForAdapterPosition(position).itemView;
            grid.getItemDecorationAt(0).getItemOffsets(offsets, child, grid, new RecyclerView.State());
            // Position 8 expects 8 on both sides, the outer margin alone, unlike the first row's
            // column pattern.
            int[] sides = position == 8 ? new int[] {8, 8} : expected[position];
            assertEquals("left " + position, sides[0], offsets.left);
            assertEquals("right " + position, sides[1], offsets.right);
            assertEquals(4, offsets.top);
        }
    }

    @Test
    public void dialogsFallBackToTheirDefaultsAndShowOnce() throws Exception {
        board("card", "");
        MainActivity app = launch(true);
        TosDialog tos = new TosDialog();
        // A blank terms text, here a single space, makes TosDialog fall back to its default
        // message resource, which the find below looks for.
        tos.show(app, " ", R.color.accent, () -> Unit.INSTANCE, e -> Unit.INSTANCE);
        pass(20);
        // A second show, even with real terms, must not open another dialog. The shown count stays
        // at 1 and the first call's default text is what is found.
        tos.show(app, "Other terms", R.color.accent, () -> Unit.INSTANCE, e -> Unit.INSTANCE);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(find(app, app.getString(R.string.bambooUiTosDialogMessage)));

        // An empty message makes InfoDialog build its text from the board name and sound id.
        new InfoDialog().show(app, "", "love", "s5", R.color.accent);
        assertNotNull(find(app, "A sound from our love board, sound id s5."));
        // A given message is shown as it stands; the % sign checks that it is not used as a format
        // string.
        new InfoDialog().show(app, "100% love", "love", "s5", R.color.accent);
        assertNotNull(find(app, "100% love"));
    }

    @Test
    public void trackerLogsOnlyWhileTheTermsAreAccepted() {
        Tracker tracker = new Tracker(RuntimeEnvironment.getApplication());
        try {
            // Posted before tos_accept_status is written true, so the first Appsee line, optOut
            // true, is expected here.
            EventBus.getInstance().bus.post(new HasSolbenoEvent("has_solbeno"));
            // commit writes synchronously, unlike apply. The tracker therefore reads true when it
            // handles the next event, giving optOut false.
            preferences().edit().putBoolean("tos_accept_status", true).commit();
            EventBus.getInstance().bus.post(new TosStatusUpdatedEvent());
            // Once the terms are accepted, the referrer reaches both back ends: as a Map in
            // Appsee's event line and as a Bundle in Firebase's.
            EventBus.getInstance().bus.post(new InstallReferrerEvent("install", "utm_source=ad"));
            assertEquals("[optOut true, optOut false, event install {referrer=utm_source=ad}]",
                    logged("Appsee").toString());
            assertEquals("[install Bundle[{referrer=utm_source=ad}]]",
                    logged("FirebaseAnalytics").toString());
        } finally {
            // The Tracker listens on the process-wide EventBus singleton. Unregistering it in
            // finally keeps posts from later tests from reaching it.
            EventBus.getInstance().bus.unregister(tracker);
        }
    }

    @Test
    public void playerPollsOnceEvery100msUntilReleased() throws Exception {
        // A local server that never answers keeps the player buffering.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
            // A one-element array lets the anonymous listener count the polls, since a captured
            // local must be effectively final.
            int[] polls = {0};
            player.setListener(new AudioPlayer.Listener() {
                @Override
                public void onPlayerError(Exception e) {
                }

                @Override
                public void onPlayerStateChanged(int state) {
                }

                @Override
                public void onPlayerProgressInfo(long position, long duration) {
                    polls[0]++;
                }
            });
            player.prepare(Uri.parse("http://localhost:" + server.getLocalPort() + "/tone.wav"));
            player.play();
            // 1000 ms at one poll per 100 ms gives 10 progress callbacks, though the player never
            // receives audio.
            pass(1000);
            assertEquals(10, polls[0]);
            player.release();
            // After release the count must hold at 10, where another 500 ms of polling would add
            // five more.
            pass(500);
            assertEquals(10, polls[0]);
        }
    }

    @Test
    public void maxWidthTextViewBreaksAtSpaces() {
        MaxWidthTextView view = new MaxWidthTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 12 px is narrower than the whole text, so measuring must turn some spaces into line
        // breaks. Swapping them back to spaces restores the text, which shows that only spaces
        // were replaced and nothing was added or dropped.
        view.setMaxWidth(12);
        view.setText("Sounds for every mood");
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        String text = view.getText().toString();
        assertTrue(text, text.contains("\n"));
        assertEquals("Sounds for every mood", text.replace('\n', ' '));
        for (String line : text.split("\n")) {
            assertTrue(line, view.getPaint().measureText(line) <= 12);
        }

        // A word too long for a line is broken inside, and a later space still becomes the break.
        view.setMaxWidth(10);
        // Breaking inside the long word adds a newline without removing a space. So the check
        // compares the text with all whitespace stripped.
        view.setText("Lovesoundboards of you");
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals("Lovesoundboardsofyou", view.getText().toString().replaceAll("\\s", ""));
    }
}
