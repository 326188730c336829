package com.analytics.sdk.event;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor analytics SDK's event reporter (analytics host; vendor repository only,
 * not in the repo). Keeps each event it is sent, as "name=json", in order.
 */
public final class EventReporter {
    private static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    private EventReporter() {
    }

    public static void onEvent(Context context, String name, String json) {
        EVENTS.add(name + "=" + json);
    }

    public static List<String> events() {
        return EVENTS;
    }
}
