/*
 * Draws each single MapMarker either as a text bubble coloured by its type or, when it has no icon
 * generator, as the base renderer's default pin. Clusters keep the library's default look, because
 * only the single-item hook is overridden.
 */
package io.valvarix.arzonapteka;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

class MapMarkerRenderer extends DefaultClusterRenderer<MapMarker> {
    /**
     * Kept so colour resources can be looked up while rendering.
     */
    private final Context context;

    public MapMarkerRenderer(Context context, GoogleMap map, ClusterManager<MapMarker> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(MapMarker item, MarkerOptions markerOptions) {
        // A marker made without an icon generator keeps the base renderer's default pin.
        if (item.getIconGenerator() == null) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            return;
        }
        // Type 1 gets the primary colour, type 2 the telegramColor resource, and any other value a
        // white bubble. The style and colour are set on the marker's own generator right before
        // makeIcon reads them.
        if(item.getType() == 1) {
            item.getIconGenerator().setStyle(IconGenerator.STYLE_GREEN);
            item.getIconGenerator().setColor(context.getResources().getColor(R.color.colorPrimary));
        } else if(item.getType() == 2) {
            item.getIconGenerator().setStyle(IconGenerator.STYLE_GREEN);
            item.getIconGenerator().setColor(context.getResources().getColor(R.color.telegramColor));
        } else {
            item.getIconGenerator().setStyle(IconGenerator.STYLE_WHITE);
            item.getIconGenerator().setColor(context.getResources().getColor(R.color.white));
        }
        // The bubble shows the marker's text.
        Bitmap icon = item.getIconGenerator().makeIcon(item.getMarkerText());
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        markerOptions.position(item.getPosition());
        // Uses the anchor point the generator reports for its bubble, so the bubble lines up with
        // the marker position.
        markerOptions.anchor(item.getIconGenerator().getAnchorU(), item.getIconGenerator().getAnchorV());
        markerOptions.title(item.getTitle());
        markerOptions.snippet(item.getSnippet());
        markerOptions.zIndex(item.getzIndex());

        // The base method runs last, after the options are filled in.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }
}
