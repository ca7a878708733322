// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    public static String apiKey;
    private static final MapKit instance = new MapKit();

    public static void setApiKey(String key) {
        apiKey = key;
    }

    // nothing to start: no tiles are loaded
    public static void initialize(Context context) {
    }

    public static MapKit getInstance() {
        return instance;
    }
}
