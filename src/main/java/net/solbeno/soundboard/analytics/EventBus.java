package net.solbeno.soundboard.analytics;

import com.squareup.otto.Bus;

/**
 * The app's single analytics bus: the adapter and the activity post, Tracker subscribes.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    public final Bus bus = new Bus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

}
