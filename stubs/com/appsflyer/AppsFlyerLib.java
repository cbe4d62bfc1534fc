// Stand-in for the AppsFlyer SDK's AppsFlyerLib. Nothing is sent: it keeps the dev key and
// conversion listener given to init, whether tracking was started, and every tracked event in
// events. A listener given with an event is told it succeeded.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    public static String devKey;
    public static AppsFlyerConversionListener conversionListener;
    public static boolean started;
    public static final List<TrackedEvent> events = new ArrayList<>();
    /** What getAppsFlyerUID answers: made once per process. */
    public static final String uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
    }

    public void startTracking(Context context) {
        started = true;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new TrackedEvent(eventName, eventValues));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerTrackingRequestListener listener) {
        trackEvent(context, eventName, eventValues);
        if (listener != null) {
            listener.onTrackingRequestSuccess();
        }
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
