// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;
import com.yandex.runtime.ui_view.ViewProvider;
import java.util.ArrayList;

public class PlacemarkMapObject extends MapObject {
    public final Point point;
    public float opacity = 1f;
    public ImageProvider icon;
    public ViewProvider view;

    PlacemarkMapObject(Point point) {
        this.point = point;
    }

    public Point getGeometry() {
        return point;
    }

    public void setOpacity(float value) {
        opacity = value;
    }

    public void setIcon(ImageProvider image) {
        icon = image;
    }

    public void setView(ViewProvider provider) {
        view = provider;
    }

    // a tap on this pin: the listeners the app added, until one handles it
    public boolean tap() {
        for (MapObjectTapListener listener : new ArrayList<>(tapListeners))
            if (listener.onMapObjectTap(this, point)) return true;
        return false;
    }
}
