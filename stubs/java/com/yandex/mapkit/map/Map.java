// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;
import java.util.ArrayList;
import java.util.List;

public class Map {
    public interface CameraCallback {
        void onMoveFinished(boolean finished);
    }

    public CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 0, 0, 0);
    public MapType mapType = MapType.MAP;
    public final MapObjectCollection mapObjects = new MapObjectCollection();
    public final List<CameraListener> cameraListeners = new ArrayList<>();
    public final List<InputListener> inputListeners = new ArrayList<>();

    // the camera jumps at once, whatever the animation; listeners hear of it as a finished move
    public void move(CameraPosition position, Animation animation, CameraCallback callback) {
        cameraPosition = position;
        for (CameraListener listener : new ArrayList<>(cameraListeners))
            listener.onCameraPositionChanged(this, position, CameraUpdateReason.APPLICATION, true);
        if (callback != null)
            callback.onMoveFinished(true);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    public void addInputListener(InputListener listener) {
        inputListeners.add(listener);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public void setMapType(MapType type) {
        mapType = type;
    }

    // a tap on the map (no pin under it), as a user's finger would give it
    public void tap(Point point) {
        for (InputListener listener : new ArrayList<>(inputListeners))
            listener.onMapTap(this, point);
    }
}
