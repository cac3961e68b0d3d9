/*
 * Stand-in for the analytics SDK's single event (vendor SDK, not served).
 */
package com.vivo.analytics.single;

import com.vivo.analytics.core.event.Event;

import java.util.Map;

public class SingleEvent extends Event {
    public SingleEvent(String eventId, String startTime, String duration, Map<String, String> params) {
        super(eventId, startTime, duration, params);
    }
}
