/*
 * Stand-in for the analytics SDK's event base (vendor SDK, not served): an event id, start time,
 * duration and parameters, as the app builds them.
 */
package com.vivo.analytics.core.event;

import java.util.Map;

public class Event {
    private final String eventId;
    private final String startTime;
    private final String duration;
    private final Map<String, String> params;

    protected Event(String eventId, String startTime, String duration, Map<String, String> params) {
        this.eventId = eventId;
        this.startTime = startTime;
        this.duration = duration;
        this.params = params;
    }

    public String getEventId() {
        return eventId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDuration() {
        return duration;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{eventId=" + eventId + ", startTime=" + startTime
                + ", duration=" + duration + ", params=" + params + '}';
    }
}
