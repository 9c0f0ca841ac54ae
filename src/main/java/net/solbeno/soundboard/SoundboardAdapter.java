/*
 * Shows a grid of sound buttons that play clips through one shared AudioPlayer, with an optional
 * review card and a footer always in the last slot. View positions differ from list indices once
 * the review card is shown, so getItemPosition and getViewPosition translate between the two, and
 * mActivePosition always holds a list index. The player is created in onAttachedToRecyclerView and
 * released in onDetachedFromRecyclerView. Clicks, player callbacks and the review card all change
 * mActivePosition, refresh rows with notifyItemChanged, post analytics events or report to the
 * ActionListener.
 */
package net.solbeno.soundboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.fabric.sdk.android.services.network.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import net.solbeno.bamboomodellib.Item;
import net.solbeno.bamboouilib.util.PlayStoreVisit;
import net.solbeno.bamboouilib.view.FeedbackView;
import net.solbeno.sinatra.AudioPlayer;
import net.solbeno.soundboard.analytics.EventBus;
import net.solbeno.soundboard.analytics.GoToPlayMarketEvent;
import net.solbeno.soundboard.analytics.InfoClicked;
import net.solbeno.soundboard.analytics.PlaySoundEvent;
import net.solbeno.soundboard.analytics.ShareSoundEvent;
import net.solbeno.soundboard.analytics.TosClickedEvent;
import net.solbeno.soundboard.love2.R;

public class SoundboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SoundboardAdapter";

    private final DisplayMetrics mDisplaymetrics;
    private final int mItemSpacing;
    private final ActionListener mActionListener;
    /**
     * Null until setSounds is called; getItemCount returns 0 while it is null, so no other method
     * touches it before then.
     */
    private List<Item> mSounds;
    private AudioPlayer mPlayer;
    /**
     * List index of the sound that is playing or being prepared, or -1 when none is; its row is
     * drawn with the active background.
     */
    private int mActivePosition = -1;
    /**
     * 0 hides the review card and any other value shows it, which adds one view and shifts later
     * sounds down by one.
     */
    private int showReviewState = 0;

    public SoundboardAdapter(final DisplayMetrics displayMetrics, final int itemSpacing,
                             final ActionListener actionListener) {
        mDisplaymetrics = displayMetrics;
        mItemSpacing = itemSpacing;
        mActionListener = actionListener;
    }

    /**
     * The footer is always the last view. For example, 10 sounds with the card shown give a count
     * of 12 and a footer index of 11.
     */
    private int getFooterIndex() {
        return showReviewState == 0 ? mSounds.size() : mSounds.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final Context context = recyclerView.getContext();
        // The player is built with the application context rather than the view's context, and
        // lives only while the adapter is attached.
        mPlayer = new AudioPlayer(context.getApplicationContext());
        mPlayer.setListener(new AudioPlayer.Listener() {
            @Override
            public void onPlayerStateChanged(final int playbackState) {
                // The index is read before it may be reset below, so the row that was active is
                // still the one redrawn.
                final int position = mActivePosition;
                // state 7: playback is over, no button stays active
                if (7 == playbackState) {
                    mActivePosition = -1;
                }
                // Every state change redraws the active row, so its background follows the player
                // as it starts or stops.
                notifyItemChanged(getViewPosition(position));
            }

            @Override
            public void onPlayerProgressInfo(final long elapsedTime,
                                             final long totalTime) {
            }

            @Override
            public void onPlayerError(final Exception e) {
                // The error path clears the active sound and redraws its row before telling the
                // listener.
                final int position = mActivePosition;
                mActivePosition = -1;
                notifyItemChanged(getViewPosition(position));
                mActionListener.onPlayError();
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Must be paired with onAttachedToRecyclerView, because a new player is created on each
        // attach.
        mPlayer.release();
        mPlayer.setListener(null);
    }

    @Override
    public int getItemViewType(final int position) {
        // The footer is checked first, so it wins over the review test.
        if (position == getFooterIndex()) {
            return 2; // footer
        } else if (isReviewPosition(position)) {
            return 3; // review
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                      final int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case 2:
                View footerView = inflater.inflate(R.layout.grid_footer, parent, false);
                return new FooterViewHolder(footerView);
            case 3:
                // this is the review card, so just return review view holder
                View reviewView = inflater.inflate(R.layout.grid_review, parent, false);
                return new ReviewViewHolder(reviewView);
        }
        // else return item viewholder
        View itemView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        return new SoundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 final int position) {
        // The review card (type 3) binds nothing here, because its views and listeners are all set
        // up in ReviewViewHolder's constructor.
        switch (getItemViewType(position)) {
            case 1:
                bindItem((SoundViewHolder) holder, getItemPosition(position));
                break;
            case 2:
                bindFooter(holder);
                break;
        }

    }

    /**
     * Views at 6 or later sit one past their sound when the card is shown. For example, view 7
     * maps to item 6, and with the card hidden view 7 maps to item 7.
     */
    private int getItemPosition(final int viewPosition) {
        if (viewPosition >= 6 && showReviewState != 0) {
            return viewPosition - 1;
        }
        return viewPosition;
    }

    /**
     * This inverts getItemPosition so that an item index from the player or a click can be turned
     * into the row to redraw. Item 6 becomes view 7 when the card is shown. An index of -1 stays
     * -1.
     */
    private int getViewPosition(final int itemPosition) {
        if (itemPosition >= 6 && showReviewState != 0) {
            return itemPosition + 1;
        }
        return itemPosition;
    }

    /** The card sits at view 6, or right after the last sound when there are fewer than six. */
    private boolean isReviewPosition(final int position) {
        // With 4 sounds and the card shown, the card is view 4, the footer is view 5, and the
        // count is 6. Items 0 to 3 need no shift because they are all below 6.
        return (position == Math.min(6, mSounds.size()) && showReviewState != 0);
    }

    private void bindItem(final SoundViewHolder holder, final int position) {
        // The cells are sized as a square for three columns with four spacing gaps. For example, a
        // width of 1080 px with a spacing of 12 gives (1080 - 48) / 3 = 344 px.
        final int size = (mDisplaymetrics.widthPixels - mItemSpacing * 4) / 3;
        holder.root.getLayoutParams().width = size;
        holder.root.getLayoutParams().height = size;

        final Item item = mSounds.get(position);
        holder.title.setText(item.getTitle());
        final Uri uri = Uri.parse(item.getDownloadurl());
        // A new listener is bound on every bind and captures the item index, not the view
        // position, so it matches mActivePosition directly.
        holder.sound.setOnClickListener(new SoundClickListener(uri, mPlayer, position,
                item.getAuthor(), item.getId(), item.getDeeplink()));

        // Recycled holders must be reset here, since a holder may last have shown the active
        // sound.
        if (position == mActivePosition) {
            holder.sound.setBackgroundResource(R.drawable.button_active);
        } else {
            holder.sound.setBackgroundResource(R.drawable.button_inactive);
        }
    }

    private void bindFooter(RecyclerView.ViewHolder holder) {
        final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        final Spanned promoCopySpanned = Html
                .fromHtml(holder.itemView.getContext().getString(R.string.promo_copy));
        footerViewHolder.promoCopy.setText(promoCopySpanned);

        // Opens the store page and posts the analytics event. The completion callback passed to
        // openSolbenoPage does nothing.
        footerViewHolder.goToPlay.setOnClickListener((v) -> {
            final PlayStoreVisit playStoreVisit = new PlayStoreVisit();
            // The id is URL-encoded before it is handed to openSolbenoPage.
            final String appId = UrlUtils.urlEncode("soundboard_love");
            playStoreVisit.openSolbenoPage(footerViewHolder.itemView.getContext(), appId, () -> {
                return null;
            });

            EventBus.getInstance().bus.post(new GoToPlayMarketEvent());
        });

        final Spanned tosSpanned = Html
                .fromHtml(holder.itemView.getContext().getString(R.string.tos));
        footerViewHolder.tos.setText(tosSpanned);
        // Opens the terms page with a VIEW intent from the footer's context and records the click.
        footerViewHolder.tos.setOnClickListener((v) -> {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://soundboard.example/terms/"));
            footerViewHolder.itemView.getContext().startActivity(intent);
            EventBus.getInstance().bus.post(new TosClickedEvent());
        });
        footerViewHolder.version.setText("1.4-82.1482");
    }

    /**
     * The items are copied into a new list, so later changes to the caller's list have no effect.
     * It does not notify the adapter, so the caller must refresh the grid.
     */
    public void setSounds(final List<Item> sounds) {
        mSounds = new ArrayList<Item>();
        mSounds.addAll(sounds);
    }

    /**
     * Changes the item count and the positions but does not notify the adapter, so the caller must
     * refresh the grid afterwards.
     */
    public void setShowReviewState(final int showReviewState) {
        this.showReviewState = showReviewState;
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the footer, and a second one when the review card is shown.
        int addItems = showReviewState == 0 ? 1 : 2;
        return mSounds != null ? mSounds.size() + addItems : 0;
    }

    /**
     * An inner class, so that clicks can read and update the adapter's mActivePosition and refresh
     * its rows.
     */
    private class SoundClickListener implements View.OnClickListener {
        private final Uri uri;
        private final AudioPlayer player;
        private final int position;
        private final String id;
        private final String deeplink;
        private final String author;

        public SoundClickListener(final Uri uri, final AudioPlayer player, final
        int position, final String author, final String id, final String deeplink) {
            this.uri = uri;
            this.player = player;
            this.position = position;
            this.author = author;
            this.id = id;
            this.deeplink = deeplink;
        }

        @Override
        public void onClick(final View view) {
            // Tapping the sound that is already playing stops it and clears the highlight. Any
            // other tap switches playback to this sound.
            if (player.isPlaying() && mActivePosition == position) {
                player.stop();
                mActivePosition = -1;
                notifyItemChanged(getViewPosition(position));
            } else {
                // The old row is redrawn before mActivePosition changes, so its highlight is
                // removed. The new row is redrawn after the change, so it gains the highlight.
                player.stop();
                notifyItemChanged(getViewPosition(mActivePosition));
                mActivePosition = position;
                player.prepare(uri);
                player.play();
                notifyItemChanged(getViewPosition(mActivePosition));
                showSnackbar(view);
                EventBus.getInstance().bus.post(new PlaySoundEvent(id));
            }
        }

        /**
         * Replaces the Snackbar's own text with a custom layout that shows the author and two
         * actions. The padding is zeroed so the custom view fills the bar.
         */
        public void showSnackbar(final View view) {
            final Snackbar snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
            final Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar
                    .getView();
            snackbarLayout.setPadding(0, 0, 0, 0);
            final TextView text = snackbarLayout
                    .findViewById(R.id.snackbar_text);
            // The built-in message is made invisible rather than removed, so the empty text passed
            // to make does not show.
            text.setVisibility(View.INVISIBLE);

            // Inflate our custom view
            final LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // It is inflated with a null parent because it is attached below through addView with
            // explicit layout params.
            View snackbarView = inflater.inflate(R.layout.snackbar_two_actions, null);
            // Configure the view
            String authorString = String.format("%s %s", view.getContext().getString(R
                            .string.author),
                    author);
            TextView authorText = snackbarView.findViewById(R.id.text);
            authorText.setText(authorString);

            TextView infoButton = snackbarView.findViewById(R.id.info);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The id captured when the row was bound is passed on, so the listener knows
                    // which sound the info belongs to.
                    mActionListener.onInfoClicked(id);
                    EventBus.getInstance().bus.post(new InfoClicked());
                }
            });

            TextView shareButton = snackbarView.findViewById(R.id.open);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String uri = "https://www.soundboard.example/ringtone/";
                    // A non-empty deeplink is used as is. Otherwise the item id is appended to the
                    // base address. The intent is then wrapped in a chooser.
                    if (null != deeplink && !"".equals(deeplink)) {

                        intent.setData(Uri.parse(deeplink));
                    } else {
                        uri = uri + id;
                        intent.setData(Uri.parse(uri));
                    }
                    view.getContext().startActivity(Intent.createChooser(intent, view.getContext()
                            .getString(R.string.share)));
                    EventBus.getInstance().bus.post(new ShareSoundEvent());

                }
            });

            // Add the newly created custom view
            snackbarLayout.addView(snackbarView, new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            snackbar.show();
        }
    }

    /**
     * Looks up the footer's four views once, and bindFooter fills them and sets their listeners.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView promoCopy;
        Button goToPlay;
        TextView tos;
        TextView version;

        public FooterViewHolder(View itemView) {
            super(itemView);
            promoCopy = itemView.findViewById(R.id.promo_copy);
            goToPlay = itemView.findViewById(R.id.go_to_play_market);
            tos = itemView.findViewById(R.id.tos);
            version = itemView.findViewById(R.id.version);
        }

    }

    /**
     * A non-static class because its listeners call the adapter's mActionListener.
     */
    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        ImageView close;


        public ReviewViewHolder(View itemView) {
            super(itemView);
            close = itemView.findViewById(R.id.close);
            // The close icon, the "no" answer to feedback and the "no" answer to rating all end in
            // onReviewExitClicked.
            close.setOnClickListener((v) -> mActionListener.onReviewExitClicked());
            FeedbackView feedbackView = itemView.findViewById(R.id.feedback);
            feedbackView.setFeedbackEmail(itemView.getResources().getString(R.string
                    .feedbackEmail));
            feedbackView.setAppName("love");

            // Each FeedbackView callback is a Kotlin Function0 that forwards one answer to the
            // ActionListener. Returning null is accepted where Kotlin's Unit is expected.
            feedbackView.setLikeYesListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    mActionListener.onReviewYesClicked();
                    return null;
                }
            });
            feedbackView.setLikeNoListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    mActionListener.onReviewNoClicked();
                    return null;
                }
            });
            feedbackView.setFeedbackYesListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    mActionListener.onReviewLeaveFeedbackClicked();
                    return null;
                }
            });
            feedbackView.setFeedbackNoListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    mActionListener.onReviewExitClicked();
                    return null;
                }
            });
            feedbackView.setRateYesListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    mActionListener.onReviewRateClicked();
                    return null;
                }
            });
            feedbackView.setRateNoListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    mActionListener.onReviewExitClicked();
                    return null;
                }
            });
        }


    }

    /**
     * Implemented by the host to receive the info action, playback errors and each review-card
     * answer. None of these methods is given a position.
     */
    public interface ActionListener {
        void onInfoClicked(String id);

        void onPlayError();

        void onReviewExitClicked();

        void onReviewYesClicked();

        void onReviewNoClicked();

        void onReviewLeaveFeedbackClicked();

        void onReviewRateClicked();

    }

    /**
     * Holds the button, the title and the root view. bindItem resizes the root into a square and
     * sets the button's background from mActivePosition.
     */
    public static class SoundViewHolder extends RecyclerView.ViewHolder {
        ImageButton sound;
        TextView title;
        View root;

        public SoundViewHolder(final View itemView) {
            super(itemView);
            sound = itemView.findViewById(R.id.button);
            title = itemView.findViewById(R.id.title);
            root = itemView.findViewById(R.id.root);
        }
    }
}
