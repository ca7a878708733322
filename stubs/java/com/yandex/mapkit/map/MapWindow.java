// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.mapkit.map;

import android.view.View;

public class MapWindow {
    private final View view;
    private final Map map = new Map();

    public MapWindow(View view) {
        this.view = view;
    }

    public Map getMap() {
        return map;
    }

    // the size of the view the map sits in
    public int width() {
        return view.getWidth();
    }

    public int height() {
        return view.getHeight();
    }
}
