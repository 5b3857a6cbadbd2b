/*
 * Routes every register, unregister and post through one shared wrapper around
 * EventBus.getDefault(), so all callers use the same bus; postEvent is a static shortcut for
 * INSTANCE.post.
 */
package com.selnevik.utils;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus (EventBus 2: subscribers use onEvent / onEventMainThread ...), with a
 * delayed post.
 */
public class EventBusFactory {
    private static final EventBusFactory INSTANCE = new EventBusFactory();
    private final EventBus bus = EventBus.getDefault();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventBusFactory getInstance() {
        return INSTANCE;
    }

    public static void postEvent(Object event) {
        INSTANCE.post(event);
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    /**
     * The event is posted from the main looper's Handler after delayMillis, so it is delivered
     * from the main thread whatever thread called this; no method here removes it once queued.
     */
    public void postDelayed(final Object event, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bus.post(event);
            }
        }, delayMillis);
    }
}
