/*
 * Builds the soundboard screen from the Content that BoardViewModel delivers and answers the
 * adapter's callbacks. onCreate creates the Tracker, posts the app-open event and observes the
 * view model. Each delivery goes through showContent, which either shows a failure text or builds
 * the grid once and then refreshes it. The latest valid Content is kept in mContent, which the
 * terms dialog and the info dialog read later. The stored acceptance flag and rate_dialog_type
 * decide whether the terms dialog or the RateDialog shows, and every click is reported by posting
 * an event on the shared bus.
 */
package net.solbeno.soundboard;

import android.arch.lifecycle.ViewModelProviders;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;

import net.solbeno.bamboomodellib.BoardViewModel;
import net.solbeno.bamboomodellib.BoardViewModelFactory;
import net.solbeno.bamboomodellib.Content;
import net.solbeno.bamboouilib.dialog.InfoDialog;
import net.solbeno.bamboouilib.dialog.RateDialog;
import net.solbeno.bamboouilib.dialog.TosDialog;
import net.solbeno.bamboouilib.util.PlayStoreVisit;
import net.solbeno.soundboard.analytics.AppOpenEvent;
import net.solbeno.soundboard.analytics.EventBus;
import net.solbeno.soundboard.analytics.LeaveReviewClickedEvent;
import net.solbeno.soundboard.analytics.RateClickedEvent;
import net.solbeno.soundboard.analytics.RateDialogCancelClicked;
import net.solbeno.soundboard.analytics.RateDialogRateClicked;
import net.solbeno.soundboard.analytics.ReviewExitClickedEvent;
import net.solbeno.soundboard.analytics.ReviewNoEvent;
import net.solbeno.soundboard.analytics.ReviewYesEvent;
import net.solbeno.soundboard.analytics.TosStatusUpdatedEvent;
import net.solbeno.soundboard.analytics.Tracker;
import net.solbeno.soundboard.love2.R;

/**
 * The app's start: reads the board, shows it in a grid and answers the adapter's callbacks.
 */
public class MainActivity extends AppCompatActivity implements SoundboardAdapter.ActionListener {

    /** The board's node under v3, and the keywords its info message is filled with. */
    private static final String BOARD_LABEL = "love";
    /** The rate_dialog_type that asks for the RateDialog; any other value shows the review card. */
    private static final String RATE_DIALOG = "dialog";

    /**
     * Kept in a field across deliveries, unlike RateDialog, which is created anew each time it
     * shows.
     */
    private final TosDialog mTosDialog = new TosDialog();
    /**
     * onDestroy unregisters it from the shared bus, which outlives this activity as a static
     * singleton.
     */
    private Tracker mTracker;
    private RecyclerView mGrid;
    /**
     * Null until the first valid Content arrives; the span lookup and the review callbacks read
     * it.
     */
    private SoundboardAdapter mAdapter;
    /**
     * The last valid Content. showTos and onInfoClicked read its messages, so they depend on a
     * valid delivery having come first.
     */
    private Content mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = new Tracker(getApplicationContext());
        EventBus.getInstance().bus.post(new AppOpenEvent());

        // The factory is given the board label. ViewModelProviders returns the same view model to
        // this activity across configuration changes, so a recreated activity reuses the loaded
        // board.
        BoardViewModel viewModel = ViewModelProviders.of(this, new BoardViewModelFactory(BOARD_LABEL))
                .get(BoardViewModel.class);
        // Observed with this activity as owner, so deliveries stop once it is destroyed; a newly
        // attached observer also receives the latest value, which redraws the board after
        // recreation.
        viewModel.contentLiveData.observe(this, this::showContent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().bus.unregister(mTracker);
        // mGrid stays null when no valid Content ever arrived, and then there is no adapter to
        // detach.
        if (mGrid != null) {
            // Detaching the adapter releases its player.
            mGrid.setAdapter(null);
        }
        super.onDestroy();
    }

    private void showContent(Content content) {
        // On an invalid Content the whole view is replaced by a failure text, while mContent and
        // mAdapter keep their earlier values.
        if (!content.isValid()) {
            TextView failure = new TextView(this);
            failure.setText(R.string.load_failed);
            setContentView(failure);
            return;
        }
        mContent = content;
        // Only the exact value "dialog" picks the RateDialog; null, empty or any other value shows
        // the review card instead.
        boolean rateDialog = RATE_DIALOG.equals(content.rateDialogType);
        // The grid is built only on the first valid delivery; later deliveries only refresh the
        // adapter's data.
        if (mAdapter == null) {
            mAdapter = new SoundboardAdapter(getResources().getDisplayMetrics(),
                    getResources().getDimensionPixelSize(R.dimen.item_spacing), this);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            // The footer and the review card take a whole row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // View type 1 takes one of the three columns; every other type returns 3 and
                    // fills the row.
                    return mAdapter.getItemViewType(position) == 1 ? 1 : 3;
                }
            });
            mGrid = new RecyclerView(this);
            mGrid.setLayoutManager(layoutManager);
            // The same item_spacing dimension sizes the adapter's cells and the decoration's
            // offsets.
            mGrid.addItemDecoration(new ItemOffsetDecoration(this, R.dimen.item_spacing));
            mGrid.setAdapter(mAdapter);
            // The grid becomes the whole content view, so it is the first child of
            // android.R.id.content.
            setContentView(mGrid);
        }
        mAdapter.setSounds(content.items);
        // Passes 0 when the RateDialog is chosen and 1 otherwise; onReviewExitClicked sets 0
        // later.
        mAdapter.setShowReviewState(rateDialog ? 0 : 1);
        // A full refresh follows both setters, because the grid may already be showing older
        // content.
        mAdapter.notifyDataSetChanged();

        // The terms come first: while they are unaccepted, this delivery shows no RateDialog even
        // when rate_dialog_type asks for one.
        if (!isTosAccepted()) {
            showTos();
        } else if (rateDialog) {
            showRateDialog();
        }
    }

    private SharedPreferences preferences() {
        // The preferences are named after the app_name string, and the tests preset the acceptance
        // flag there.
        return getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
    }

    private boolean isTosAccepted() {
        return preferences().getBoolean(getString(R.string.tos_accept_status), false);
    }

    private void showTos() {
        // Accepting stores the flag with apply and then posts the update event. The second
        // callback shows the message of any error the dialog reports in a long toast.
        mTosDialog.show(this, mContent.tosMessage, R.color.accent, () -> {
            preferences().edit().putBoolean(getString(R.string.tos_accept_status), true).apply();
            EventBus.getInstance().bus.post(new TosStatusUpdatedEvent());
            return Unit.INSTANCE;
        }, e -> {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return Unit.INSTANCE;
        });
    }

    private void showRateDialog() {
        new RateDialog().show(this, R.color.accent, () -> {
            // The completion callback of rateApp does nothing here; the click is reported after
            // the store page is opened.
            new PlayStoreVisit().rateApp(this, () -> Unit.INSTANCE);
            EventBus.getInstance().bus.post(new RateDialogRateClicked());
            return Unit.INSTANCE;
        }, () -> {
            EventBus.getInstance().bus.post(new RateDialogCancelClicked());
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onInfoClicked(String id) {
        // Fills the dialog from the board's info message, the board label and the tapped sound's
        // id; the tests expect "Sounds of love, sound s3" for sound s3.
        new InfoDialog().show(this, mContent.infoMessage, BOARD_LABEL, id, R.color.accent);
    }

    @Override
    public void onPlayError() {
        Toast.makeText(this, R.string.play_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReviewExitClicked() {
        // Switches to state 0 and refreshes, just as showContent does when the RateDialog is
        // chosen.
        mAdapter.setShowReviewState(0);
        mAdapter.notifyDataSetChanged();
        EventBus.getInstance().bus.post(new ReviewExitClickedEvent());
    }

    @Override
    public void onReviewYesClicked() {
        EventBus.getInstance().bus.post(new ReviewYesEvent());
    }

    @Override
    public void onReviewNoClicked() {
        EventBus.getInstance().bus.post(new ReviewNoEvent());
    }

    @Override
    public void onReviewLeaveFeedbackClicked() {
        EventBus.getInstance().bus.post(new LeaveReviewClickedEvent());
    }

    @Override
    public void onReviewRateClicked() {
        EventBus.getInstance().bus.post(new RateClickedEvent());
    }
}
