/*
 * Stand-in for the maker's analytics tracker SDK (not served by any registry). It does not upload
 * anything: it logs the config and keeps and logs the events it is given, so a host can show them.
 */
package com.vivo.analytics;

import android.content.Context;
import android.util.Log;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.event.Event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VivoTracker {
    private static final String TAG = "VivoTracker";
    /** Every event handed in, delayed and immediate, in order. */
    public static final List<Event> EVENTS = new CopyOnWriteArrayList<Event>();

    private VivoTracker() {
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + (context == null ? null : context.getPackageName()));
    }

    public static void setConfig(Config newConfig) {
        Log.i(TAG, "setConfig " + newConfig);
    }

    public static void onDelayEvent(Event event) {
        EVENTS.add(event);
        Log.i(TAG, "onDelayEvent " + event);
    }

    public static void onImmediateEvent(Event event) {
        EVENTS.add(event);
        Log.i(TAG, "onImmediateEvent " + event);
    }
}
