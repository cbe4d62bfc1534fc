// Stand-in for Firebase Analytics: keeps every logged event, the user id and user properties in
// public static fields instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /**
     * Every logged event, oldest first.
     */
    public static final List<LoggedEvent> events = Collections.synchronizedList(new ArrayList<LoggedEvent>());

    /**
     * User properties by name, holding the latest value set.
     */
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /**
     * The latest user id set, or null.
     */
    public static volatile String userId;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Records the event with a copy of params, so later changes to the caller's Bundle do not
     * show.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /**
     * One logEvent call: event name and its parameters (null when none were given).
     */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        public LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return "FirebaseAnalytics event " + name + " " + params;
        }
    }
}
