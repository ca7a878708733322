// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection extends MapObject {
    // placemarks and child collections, in the order they were added
    public final List<MapObject> objects = new ArrayList<>();

    public MapObjectCollection addCollection() {
        MapObjectCollection collection = new MapObjectCollection();
        objects.add(collection);
        return collection;
    }

    public PlacemarkMapObject addPlacemark(Point point) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point);
        objects.add(placemark);
        return placemark;
    }

    public void clear() {
        objects.clear();
    }

    // every placemark here and in the child collections
    public List<PlacemarkMapObject> placemarks() {
        List<PlacemarkMapObject> list = new ArrayList<>();
        for (MapObject object : objects) {
            if (object instanceof PlacemarkMapObject) list.add((PlacemarkMapObject) object);
            else list.addAll(((MapObjectCollection) object).placemarks());
        }
        return list;
    }
}
