/*
 * Forwards app events received on a shared Otto bus to Firebase Analytics and Appsee, but only
 * while a stored preference records terms acceptance and isDebug returns false. The constructor
 * registers the instance on EventBus, reads the preference key from resources, and immediately
 * runs onTosEvent so Appsee's opt-out state matches the stored flag before any event arrives.
 * Every handler reads the preference again, so a change to the flag applies from the next event,
 * while TosStatusUpdatedEvent re-syncs Appsee's opt-out. bundleToMap converts the Firebase
 * parameters into the map form Appsee takes.
 */
package net.solbeno.soundboard.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.appsee.Appsee;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import net.solbeno.soundboard.love2.R;

public class Tracker {

	private final FirebaseAnalytics mFirebaseAnalytics;
	private final SharedPreferences mPreferences;
	private final String mTosAcceptStatusKey;

	public Tracker(Context context) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		EventBus.getInstance().bus.register(this);
		mPreferences = context.getSharedPreferences(
				context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		mTosAcceptStatusKey = context.getResources().getString(R.string.tos_accept_status);
		// Passing null is fine here because the handler never reads its argument; it only syncs
		// Appsee with the current flag.
		onTosEvent(null);
	}

	private boolean isTosAccepted() {
		// A missing key counts as not accepted, so nothing is sent until acceptance is stored
		// under this key.
		return mPreferences.getBoolean(mTosAcceptStatusKey, false);
	}

	@Subscribe
	public void onTosEvent(@Nullable TosStatusUpdatedEvent tos) {
		// Opt-out is true unless terms are accepted and not in debug, the same condition each
		// analytics handler checks before sending.
		Appsee.setOptOutStatus(!isTosAccepted() || isDebug());
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable AppOpenEvent event) {
		// Otto dispatches by parameter type, so each onAnalyticsEvent overload is a separate
		// subscription; a new event type needs its own @Subscribe method with this same guard.
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("app_open", new Bundle());
			Appsee.addScreenAction("app_open");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@NonNull PlaySoundEvent event) {
		if (isTosAccepted() && !isDebug()) {
			Bundle bundle = new Bundle();
			// PlaySoundEvent is the only fixed-name event that sends a parameter: the sound's id
			// under the key "id", which Appsee does not receive.
			bundle.putString("id", event.id);
			mFirebaseAnalytics.logEvent("play_sound", bundle);
			Appsee.addScreenAction("play_sound");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable GoToPlayMarketEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("go_to_play_market", new Bundle());
			Appsee.addScreenAction("go_to_play_market");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable TosClickedEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("tos_clicked", new Bundle());
			Appsee.addScreenAction("tos_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable InfoClicked event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("info_clicked", new Bundle());
			Appsee.addScreenAction("info_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable RateClickedEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("rate_clicked", new Bundle());
			Appsee.addScreenAction("rate_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable LeaveReviewClickedEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("leave_review_clicked", new Bundle());
			Appsee.addScreenAction("leave_review_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable ReviewYesEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("yes_review_clicked", new Bundle());
			Appsee.addScreenAction("yes_review_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable ReviewNoEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("no_review_clicked", new Bundle());
			Appsee.addScreenAction("no_review_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable ReviewExitClickedEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("exit_review_clicked", new Bundle());
			Appsee.addScreenAction("exit_review_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable AppShareClickedEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("app_share_clicked", new Bundle());
			Appsee.addScreenAction("app_share_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable RateDialogRateClicked event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("rate_dialog_rate_clicked", new Bundle());
			Appsee.addScreenAction("rate_dialog_rate_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable RateDialogCancelClicked event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("rate_dialog_cancel_clicked", new Bundle());
			Appsee.addScreenAction("rate_dialog_cancel_clicked");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable ShareSoundEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent("share_sound", new Bundle());
			Appsee.addScreenAction("share_sound");
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable InstallReferrerEvent event) {
		if (isTosAccepted() && !isDebug()) {
			Bundle bundle = new Bundle();
			// Both the event name and the referrer come from the event, and Appsee receives the
			// same referrer as a properties map built from this bundle.
			bundle.putString("referrer", event.getReferrer());
			mFirebaseAnalytics.logEvent(event.getName(), bundle);
			Appsee.addEvent(event.getName(), bundleToMap(bundle));
		}
	}

	@Subscribe
	public void onAnalyticsEvent(@Nullable HasSolbenoEvent event) {
		if (isTosAccepted() && !isDebug()) {
			mFirebaseAnalytics.logEvent(event.getName(), new Bundle());
			// Only the event name is forwarded, so Appsee gets the event without properties.
			Appsee.addEvent(event.getName());
		}
	}

	/**
	 * Copies each bundle entry whose value is a String, Integer, Float, Double or Boolean;
	 * anything else throws IllegalArgumentException, including a null value, since null fails
	 * every instanceof. For example, a bundle holding referrer "abc" becomes {referrer="abc"},
	 * while a referrer of null makes this method throw.
	 */
	private Map<String,Object> bundleToMap(Bundle bundle) {
		Map<String,Object> map = new HashMap<>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String
					|| value instanceof Integer
					|| value instanceof Float
					|| value instanceof Double
					|| value instanceof Boolean) {
				map.put(key, value);
			} else {
				throw new IllegalArgumentException("Unsupported type");
			}
		}
		return map;
	}

	private boolean isDebug() {
		// Always false, so the acceptance flag is the only thing that gates sending.
		return false;
	}

}
