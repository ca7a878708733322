/*
 * Holds one map point for clustering. It carries the position, title and snippet that the
 * clustering library reads, plus an icon generator, label text, z-index and type number that
 * MapMarkerRenderer uses to draw it. All fields are set once in a constructor.
 */
package io.valvarix.arzonapteka;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.ui.IconGenerator;

public class MapMarker implements ClusterItem {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final IconGenerator iconGenerator;
    private final CharSequence markerText;
    private final float zIndex;
    private final int type;

    /**
     * Full form. type picks the renderer's colour (1 and 2 each get their own colour, any other
     * value gets white), and zIndex orders overlapping markers.
     */
    public MapMarker(LatLng position, String title, String snippet, IconGenerator iconGenerator, CharSequence markerText, float zIndex, int type) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.iconGenerator = iconGenerator;
        this.markerText = markerText;
        this.zIndex = zIndex;
        this.type = type;
    }

    /**
     * Short form with no icon generator; MapMarkerRenderer draws markers made this way as default
     * pins.
     */
    public MapMarker(double lat, double lng, String title, String snippet) {
        this.position = new LatLng(lat, lng);
        this.title = title;
        this.snippet = snippet;
        iconGenerator = null;
        markerText = null;
        zIndex = 0f;
        type = 0;
    }

    public int getType() {
        return type;
    }

    public IconGenerator getIconGenerator() {
        return iconGenerator;
    }

    public CharSequence getMarkerText() {
        return markerText;
    }

    /**
     * The renderer copies this into the marker options' z-index.
     */
    public float getzIndex() {
        return zIndex;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
