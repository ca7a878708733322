/*
 * Fills Google Maps marker info windows with the marker's title and snippet. getInfoWindow returns
 * null, so the map keeps its default window frame and uses getInfoContents for what goes inside
 * it.
 */
package io.valvarix.arzonapteka;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

class InfoViewAdapterMapsMarker implements GoogleMap.InfoWindowAdapter {

    private final View myContentsView;

    InfoViewAdapterMapsMarker(LayoutInflater inflater){
        // Inflated once and reused for every marker; each getInfoContents call overwrites its two
        // texts.
        myContentsView = inflater.inflate(R.layout.info_view_for_marker, null);
    }

    @Override
    public View getInfoContents(Marker marker) {

        TextView tvTitle = ((TextView)myContentsView.findViewById(R.id.title));
        tvTitle.setText(marker.getTitle());
        TextView tvSnippet = ((TextView)myContentsView.findViewById(R.id.snippet));
        tvSnippet.setText(marker.getSnippet());
        return myContentsView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
