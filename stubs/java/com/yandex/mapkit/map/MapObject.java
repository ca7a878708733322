// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.mapkit.map;

import java.util.ArrayList;
import java.util.List;

public abstract class MapObject {
    public Object userData;
    public float zIndex;
    public boolean draggable;
    public final List<MapObjectTapListener> tapListeners = new ArrayList<>();

    public void setUserData(Object data) {
        userData = data;
    }

    public Object getUserData() {
        return userData;
    }

    public void setZIndex(float z) {
        zIndex = z;
    }

    public void setDraggable(boolean value) {
        draggable = value;
    }

    public void addTapListener(MapObjectTapListener listener) {
        tapListeners.add(listener);
    }
}
