// Stand-in for com.google.android.gms.measurement.api.AppMeasurementSdk (play-services-measurement-api,
// not served). Analytics has no backend here: events and user properties are kept in memory while
// measurement is enabled, and dropped while it is disabled; tests read them back.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurementSdk {
    /** Oldest events are dropped beyond this many. */
    private static final int MAX_EVENTS = 500;

    private final List<Bundle> events = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private volatile boolean measurementEnabled;

    public AppMeasurementSdk(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    public void logEvent(String origin, String name, Bundle params) {
        if (!measurementEnabled) {
            return;
        }
        Bundle event = new Bundle();
        event.putString("origin", origin);
        event.putString("name", name);
        event.putBundle("params", params == null ? new Bundle() : new Bundle(params));
        synchronized (events) {
            if (events.size() == MAX_EVENTS) {
                events.remove(0);
            }
            events.add(event);
        }
    }

    public void setUserProperty(String origin, String name, Object value) {
        if (!measurementEnabled) {
            return;
        }
        synchronized (userProperties) {
            if (value == null) {
                userProperties.remove(name);
            } else {
                userProperties.put(name, value);
            }
        }
    }

    public void setMeasurementEnabled(boolean enabled) {
        this.measurementEnabled = enabled;
    }

    /** The events kept, oldest first, each with its "origin", "name" and "params". */
    public List<Bundle> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public Map<String, Object> getUserProperties(String origin, String propertyNamePrefix, boolean includeInternal) {
        Map<String, Object> found = new HashMap<>();
        synchronized (userProperties) {
            for (Map.Entry<String, Object> each : userProperties.entrySet()) {
                if ((propertyNamePrefix == null || each.getKey().startsWith(propertyNamePrefix))
                        && (includeInternal || !each.getKey().startsWith("_"))) {
                    found.put(each.getKey(), each.getValue());
                }
            }
        }
        return found;
    }
}
