// Stand-in for the analytics kit (com.fenvevo.analyticskit): records each event it is given.
package com.fenvevo.analyticskit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Analytics {

    /** One tracked event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> params;

        Event(String name, Map<String, Object> params) {
            this.name = name;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }
    }

    private final List<Event> mEvents = new ArrayList<>();

    public synchronized void track(String name, Map<String, Object> params) {
        mEvents.add(new Event(name, params));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(mEvents);
    }
}
