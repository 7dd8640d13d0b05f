package app.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the PubSub event upload (the maker's service): nothing is sent; each event is
 * written to the log under the tag "PubSub" as its name and its parameters sorted by key.
 */
public final class PubSubUtils {
    private PubSubUtils() {
    }

    public static void publishEvent(String event, Map<String, ?> params) {
        Log.i("PubSub", event + " " + (params == null ? "{}" : new TreeMap<>(params)));
    }
}
