/*
 * Shows drugstores that carry the searched drugs as clustered pins on a Google map, and fills a
 * bottom panel when a pin is tapped. settingDrugstoresInfoOnMap builds a ClusterManager on mMap,
 * draws the pins and registers the map and marker click handlers. A marker tap finds the
 * InformationCard in listOfDrugstores whose phone equals the marker snippet and writes its drugs,
 * price, hours, rating and contacts into the panel views. The same tap rebinds every panel button
 * to that drugstore: basket, route popups for external navigation apps, share, call, rating info
 * and a complaint form. mMap, listOfDrugstores and the panel views must be set before the method
 * runs, and the basket is shared through Data.elemensInTheBasket.
 */
package io.valvarix.arzonapteka;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.button.MaterialButton;
import com.google.maps.android.clustering.ClusterManager;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that holds the map and the drugstore panel. It declares Google map, API client,
 * location, user-location, camera and input listener interfaces, but all of the shown behaviour
 * runs from settingDrugstoresInfoOnMap and the listeners that it installs.
 */
public class InfoShower extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, UserLocationObjectListener, CameraListener, InputListener{

    /**
     * Container of the map. The three route popups are shown centred over it, so it must be
     * attached to the window before any route button is tapped.
     */
    private FrameLayout googleView;

    /**
     * Start point for the camera. A latitude of exactly 0 means no known position, and then fixed
     * fallback coordinates are used. longtitude is read only when latitude is nonzero.
     */
    private double latitude;
    private double longtitude;

    /**
     * Panel buttons. Their click listeners are replaced on every marker tap, so each button always
     * acts on the drugstore tapped last, not on the first one shown.
     */
    private ImageButton buildRouteButtonGoogle, deliveryButtonGoogle, websiteButtonGoogle,telegramButtonGoogle, whatsappButtonGoogle, complaintGoogle, arrowRefpointButtonGoogle;
    private MaterialButton shareButtonGoogle, callButtonGoogle;
    /**
     * Panel text fields, overwritten from the matched InformationCard on each tap.
     * phoneTextViewGoogle also has its visibility tied to whether any messenger or website contact
     * exists.
     */
    private TextView phoneTextViewGoogle, goodnameTextViewGoogle, priceTextViewGoogle, drugstoreTextViewGoogle, drugstoreTextViewAddressGoogle, workTimeTextViewGoogle, ratingGoogleTextView, lastUpdateGoogle, refpointGoogleTextView;
    /**
     * contactButtonsViewGoogle holds the messenger and website buttons and is visible only when at
     * least one of those contacts is non-empty. refpointViewGoogle opens the same navigation popup
     * as the route button.
     */
    private LinearLayout contactButtonsViewGoogle, refpointViewGoogle;
    /**
     * ratingInfoGoogle opens an explanation dialog. hasDeliveryViewGoogle is a badge whose
     * visibility follows the card's hasDelivery text.
     */
    private ImageView ratingInfoGoogle, hasDeliveryViewGoogle;

    /**
     * Created anew each time settingDrugstoresInfoOnMap runs. It is set as the map's camera-idle
     * listener so that clustering follows camera moves.
     */
    private ClusterManager<MapMarker> clusterManager;

    /**
     * Shown and hidden only by animating alpha between 1 and 0. translationY is set to 0 in both
     * directions, so the panel never slides. It only fades.
     */
    private LinearLayout bottomInfoPanelGoogle;

    /**
     * Drugstores shown on the map. A marker is tied to an entry by comparing its snippet with the
     * entry's phone, so two drugstores with the same phone text always open the first one in the
     * list.
     */
    private ArrayList<InformationCard> listOfDrugstores;

    /**
     * Map that receives the pins, the click handlers and the camera position.
     * settingDrugstoresInfoOnMap does nothing while this is null.
     */
    private GoogleMap mMap;

    /**
     * Configures mMap in one pass: cluster manager and renderer, pins, map and marker click
     * handlers, info window adapter, start camera and camera-idle clustering. Calling it again
     * creates a new ClusterManager and replaces every handler it set before. When mMap is null it
     * returns without touching any state.
     */
    private void settingDrugstoresInfoOnMap() {
        if(mMap != null) {

            // The manager and its MapMarkerRenderer are set up first, so clusterManager is
            // non-null and already has its renderer when drawingPinsOnTheGoogleMaps is called.
            clusterManager = new ClusterManager<>(this, mMap);
            clusterManager.setRenderer(new MapMarkerRenderer(this, mMap, clusterManager));

            drawingPinsOnTheGoogleMaps();

            // Tapping empty map space fades the panel to fully transparent over 500 ms. The panel
            // stays where it is. A marker tap fades it back in.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    bottomInfoPanelGoogle.animate()
                            .setDuration(500)
                            .translationY(0)
                            .alpha(0.0f);
                }
            });

            // Marker taps drive the panel. The snippet selects a drugstore, its data fills the
            // views, and every panel button gets a new listener that captures that drugstore's
            // index and the texts built here.
            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {

                    // Only markers with a snippet update the panel. Markers without one still
                    // reach the return true at the end, which consumes the tap, so the map's
                    // default behaviour (info window, camera centring) does not run for them
                    // either.
                    if (marker.getSnippet() != null) {
                        // Per-drug text for the selected drugstore. goodName feeds the panel, the
                        // share text, the call log and the complaint. priceText and vendorName
                        // feed only the complaint request. All three are fresh on every tap and
                        // are captured by the listeners below.
                        StringBuilder goodName = new StringBuilder();
                        StringBuilder priceText = new StringBuilder();
                        StringBuilder vendorName = new StringBuilder();
                        // Linear scan over all drugstores. The break at the end of the matched
                        // body means that only the first card whose phone equals the snippet is
                        // used.
                        for (int k = 0; k < listOfDrugstores.size(); k++) {
                            if (!marker.getSnippet().equals(listOfDrugstores.get(k).phone)) continue;

                            // Drugs in goodName are separated by a blank line. The separator
                            // becomes empty for the last drug so the text has no trailing
                            // newlines. With two drugs, the first block ends in two newlines and
                            // the second ends in nothing.
                            String separator = "\n\n";
                            for (int i = 0; i < listOfDrugstores.get(k).getDrugs().size(); i++) {

                                if (i == listOfDrugstores.get(k).getDrugs().size() - 1) separator = "";

                                // The stock text comes from maxCount. Null, the text null, 0, 0.0
                                // or empty give ?. Below 1 gives < 1. From 1 up to (but not
                                // including) 10.01 gives the whole-number part. Anything higher
                                // gives 10+. For example, 0.5 gives < 1, 7.9 gives 7, 10.005 gives
                                // 10 and 25 gives 10+.
                                if (listOfDrugstores.get(k).getDrugs().get(i).getMaxCount() != null) {
                                    if (!listOfDrugstores.get(k).getDrugs().get(i).getMaxCount().equals("null") &&
                                            !listOfDrugstores.get(k).getDrugs().get(i).getMaxCount().equals("0") &&
                                            !listOfDrugstores.get(k).getDrugs().get(i).getMaxCount().equals("0.0") &&
                                            !listOfDrugstores.get(k).getDrugs().get(i).getMaxCount().equals("")) {
                                        if (Double.parseDouble(listOfDrugstores.get(k).getDrugs().get(i).getMaxCount()) < 1) {
                                            // Each drug block is name on one line, then vendor and
                                            // country joined by a comma, then the stock line. Only
                                            // the stock argument differs between the branches.
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getGoodname());
                                            goodName.append("\n");
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getVendor());
                                            goodName.append(", ");
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getCountry());
                                            goodName.append("\n");
                                            // The same in_stock string resource is used in every
                                            // branch, with the count text passed as its format
                                            // argument.
                                            goodName.append(getResources().getString(R.string.in_stock,"< 1"));
                                            goodName.append(separator);
                                        } else if (Double.parseDouble(listOfDrugstores.get(k).getDrugs().get(i).getMaxCount()) >= 1 && Double.parseDouble(listOfDrugstores.get(k).getDrugs().get(i).getMaxCount()) < 10.01) {
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getGoodname());
                                            goodName.append("\n");
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getVendor());
                                            goodName.append(", ");
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getCountry());
                                            goodName.append("\n");
                                            // The cast to int truncates, so counts such as 3.99
                                            // are shown as 3.
                                            goodName.append(getResources().getString(R.string.in_stock, String.valueOf((int)Double.parseDouble(listOfDrugstores.get(k).getDrugs().get(i).getMaxCount()))));
                                            goodName.append(separator);
                                        } else {
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getGoodname());
                                            goodName.append("\n");
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getVendor());
                                            goodName.append(", ");
                                            goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getCountry());
                                            goodName.append("\n");
                                            goodName.append(getResources().getString(R.string.in_stock,"10+"));
                                            goodName.append(separator);
                                        }
                                    } else {
                                        // Count text that is present but unusable (the text null,
                                        // zero in either form, or empty) is shown as ?.
                                        goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getGoodname());
                                        goodName.append("\n");
                                        goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getVendor());
                                        goodName.append(", ");
                                        goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getCountry());
                                        goodName.append("\n");
                                        goodName.append(getResources().getString(R.string.in_stock,"?"));
                                        goodName.append(separator);
                                    }
                                } else {
                                    // A missing maxCount also gives ?, so every drug gets a stock
                                    // line.
                                    goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getGoodname());
                                    goodName.append("\n");
                                    goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getVendor());
                                    goodName.append(", ");
                                    goodName.append(listOfDrugstores.get(k).getDrugs().get(i).getCountry());
                                    goodName.append("\n");
                                    goodName.append(getResources().getString(R.string.in_stock,"?"));
                                    goodName.append(separator);
                                }
                                // priceText and vendorName collect one line per drug, each ending
                                // in a newline, in the same order as the blocks in goodName.
                                priceText.append(listOfDrugstores.get(k).getDrugs().get(i).getPrice());
                                priceText.append("\n");

                                vendorName.append(listOfDrugstores.get(k).getDrugs().get(i).getVendor());
                                vendorName.append("\n");
                            }
                            // The panel fields are overwritten from the matched card. The price
                            // shown is the card's sumPrice followed by Data.currencyText, not a
                            // total of priceText.
                            drugstoreTextViewGoogle.setText(listOfDrugstores.get(k).drugstore);
                            drugstoreTextViewAddressGoogle.setText(listOfDrugstores.get(k).address);
                            goodnameTextViewGoogle.setText(goodName.toString());
                            refpointGoogleTextView.setText(listOfDrugstores.get(k).refpoint);
                            priceTextViewGoogle.setText(listOfDrugstores.get(k).sumPrice + " " + Data.currencyText);
                            phoneTextViewGoogle.setText(listOfDrugstores.get(k).phone);
                            workTimeTextViewGoogle.setText(listOfDrugstores.get(k).workTime);
                            // When lastUpdate is null, a dash placeholder appears before the same
                            // suffix string, so the field never shows the previous drugstore's
                            // date.
                            if (listOfDrugstores.get(k).lastUpdate != null) {
                                lastUpdateGoogle.setText(listOfDrugstores.get(k).lastUpdate + " " + getResources().getString(R.string.update_date_text2));
                            } else lastUpdateGoogle.setText(" --- " + getResources().getString(R.string.update_date_text2));

                            // isFullTime set to the exact text true replaces the work-time text
                            // written above with 24/7.
                            if (listOfDrugstores.get(k).isFullTime != null && listOfDrugstores.get(k).isFullTime.equals("true")) {
                                workTimeTextViewGoogle.setText("24/7");
                            }

                            // The basket button shows only when delivery or booking is enabled in
                            // Data and the first drug's maxCount parses to more than zero.
                            // Otherwise it is gone, so its listener set below cannot be reached.
                            if((Data.isDeliveryOn || Data.isBookingOn) && Double.parseDouble(listOfDrugstores.get(k).getDrugs().get(0).maxCount) > 0.0){
                                deliveryButtonGoogle.setVisibility(View.VISIBLE);
                            } else {
                                deliveryButtonGoogle.setVisibility(View.GONE);
                            }

                            // The delivery badge needs hasDelivery to be exactly the text true.
                            if(listOfDrugstores.get(k).hasDelivery.equals("true")){
                                hasDeliveryViewGoogle.setVisibility(View.VISIBLE);
                            } else {
                                hasDeliveryViewGoogle.setVisibility(View.GONE);
                            }

                            // k keeps changing while the loop runs, so a final copy is captured by
                            // every listener below. They look up
                            // listOfDrugstores.get(indexOfDrugstore) when clicked, which reads the
                            // list as it is at click time.
                            final int indexOfDrugstore = k;
                            // Puts this drugstore's drugs into the shared basket and opens
                            // BasketActivity. The basket holds items from one drugstore only. If
                            // it already holds items from a drugstore with a different name, the
                            // user must confirm clearing it first.
                            deliveryButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Amplitude.getInstance().logEvent("click_on_delivery_button");

                                    // The first basket item stands for the whole basket's
                                    // drugstore, and the comparison is by drugstore name only.
                                    // Items from another drugstore that has the same name count as
                                    // the same drugstore.
                                    if(Data.elemensInTheBasket.size() != 0 && !Data.elemensInTheBasket.get(0).getDrugstoreName().equals(listOfDrugstores.get(indexOfDrugstore).drugstore)){

                                        new androidx.appcompat.app.AlertDialog.Builder(InfoShower.this)
                                                .setTitle(getResources().getString(R.string.warning_text))
                                                .setMessage(getResources().getString(R.string.basket_not_empty_text))
                                                .setPositiveButton(getResources().getString(R.string.clear_text), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // On confirm, the basket is emptied and refilled
                                                        // with every drug of this drugstore at count 1, and
                                                        // then the basket screen opens. Cancel leaves the
                                                        // basket untouched and stays on the map.
                                                        Data.elemensInTheBasket.clear();

                                                        for(int i = 0; i<listOfDrugstores.get(indexOfDrugstore).getDrugs().size(); i++){
                                                            // Every dot is removed from the price text before
                                                            // Integer.parseInt, so a price written as 12.500 is
                                                            // stored as the whole number 12500.
                                                            Data.elemensInTheBasket.add(new ElementInBasket(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(i).getGoodname(),
                                                                    1,
                                                                    listOfDrugstores.get(indexOfDrugstore).getDrugs().get(i).getMaxCount(),
                                                                    Integer.parseInt(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(i).getPrice().replace(".", "")),
                                                                    listOfDrugstores.get(indexOfDrugstore).drugstore,
                                                                    listOfDrugstores.get(indexOfDrugstore).latc,
                                                                    listOfDrugstores.get(indexOfDrugstore).longc,
                                                                    listOfDrugstores.get(indexOfDrugstore).drugstoreID,
                                                                    listOfDrugstores.get(indexOfDrugstore).getDrugs().get(i).getGoodID()));
                                                        }
                                                        Intent intent = new Intent(InfoShower.this, BasketActivity.class);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setNegativeButton(getResources().getString(R.string.cancel_text), null)
                                                .show();
                                    } else {
                                        Boolean isExists = false;
                                        for(int i=0; i<Data.elemensInTheBasket.size(); i++){
                                            for(int j=0; j<listOfDrugstores.get(indexOfDrugstore).getDrugs().size(); j++){
                                                if(Data.elemensInTheBasket.get(i).getNameOfDrug().equals(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodname())){
                                                    isExists = true;
                                                    // The count rises by one only while it is below the
                                                    // item's maxCount parsed as an int, so repeated taps
                                                    // stop at the stock limit instead of growing the
                                                    // count further.
                                                    if(Data.elemensInTheBasket.get(i).getCount() < Integer.parseInt(Data.elemensInTheBasket.get(i).getMaxCount())) Data.elemensInTheBasket.get(i).setCount(Data.elemensInTheBasket.get(i).getCount() + 1);
                                                    break;
                                                }
                                                // Drugs not matched yet are added until a match has been found
                                                if(!isExists){
                                                    Data.elemensInTheBasket.add(new ElementInBasket(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodname(),
                                                            1,
                                                            listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getMaxCount(),
                                                            Integer.parseInt(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getPrice().replace(".", "")),
                                                            listOfDrugstores.get(indexOfDrugstore).drugstore,
                                                            listOfDrugstores.get(indexOfDrugstore).latc,
                                                            listOfDrugstores.get(indexOfDrugstore).longc,
                                                            listOfDrugstores.get(indexOfDrugstore).drugstoreID,
                                                            listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodID()));
                                                }
                                            }
                                        }

                                        // In this branch the basket screen opens whatever the
                                        // merge above changed.
                                        Intent intent = new Intent(InfoShower.this, BasketActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });

                            // Opens a full-screen popup that lists navigation apps. Each app
                            // button starts a route to this drugstore's latc and longc. When the
                            // app is missing, it falls back to the app's store page or to a dialog
                            // that names the app.
                            buildRouteButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_build_route_button");
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View root = inflater.inflate(R.layout.popup_window_for_navigator, null);

                                    int width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    int height = LinearLayout.LayoutParams.MATCH_PARENT;

                                    // focusable lets the popup take key and touch focus, so the
                                    // back key can dismiss it as well as the close button.
                                    boolean focusable = true;
                                    final PopupWindow popUpWindow = new PopupWindow(root, width, height, focusable);
                                    // googleView only supplies the window to attach to. With
                                    // MATCH_PARENT width and height, Gravity.CENTER and zero
                                    // offsets, the popup covers the screen.
                                    popUpWindow.showAtLocation(googleView, Gravity.CENTER, 0,0);

                                    ImageButton closeButton = root.findViewById(R.id.cross_route_button);
                                    Button yandexTaxi = root.findViewById(R.id.yandex_taxi_button);
                                    Button yandexNavi = root.findViewById(R.id.yandex_navigator_button);
                                    Button yandexMaps = root.findViewById(R.id.yandex_maps_button);
                                    Button googleMaps = root.findViewById(R.id.google_navigator_button);
                                    Button waze = root.findViewById(R.id.waze_navigator_button);
                                    Button uber = root.findViewById(R.id.uber_navigator_button);
                                    Button twogis = root.findViewById(R.id.twogis_navigator_button);

                                    getPackageManager();
                                    closeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Dismissing is the only shown way to remove the
                                            // popup. Its app buttons start other activities but
                                            // leave it open.
                                            popUpWindow.dismiss();
                                        }
                                    });

                                    yandexTaxi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The taxi route goes through a web redirect URI with
                                            // end-lat and end-lon. No package is set, so the
                                            // system picks whichever browser or app handles the
                                            // link.
                                            String uri = "https://3.redirect.appmetrica.yandex.com/route?" +
                                                    "end-lat=" + listOfDrugstores.get(indexOfDrugstore).latc + "&end-lon=" + listOfDrugstores.get(indexOfDrugstore).longc +
                                                    "&level=50&ref=example_app&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID";
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ytaxi_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    yandexNavi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The navigator deep link carries lat_to and lon_to.
                                            // setPackage limits the intent to that one app, so
                                            // when it is not installed startActivity throws and
                                            // the fallback below runs.
                                            String uri = "yandexnavi://build_route_on_map?lat_to=" + listOfDrugstores.get(indexOfDrugstore).latc + "&lon_to=" + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            intent.setPackage("ru.yandex.yandexnavi");
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {

                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ynav_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    yandexMaps.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The maps app is reached through a custom action with
                                            // the coordinates as intent extras, not in a URI.
                                            // Extras keep whatever type latc and longc have in the
                                            // card.
                                            Intent intent = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                                            intent.setPackage("ru.yandex.yandexmaps");
                                            intent.putExtra("lat_to", listOfDrugstores.get(indexOfDrugstore).latc);
                                            intent.putExtra("lon_to",  listOfDrugstores.get(indexOfDrugstore).longc);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ymaps_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    googleMaps.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // The navigation URI puts latitude first and longitude
                                            // second, separated by a comma and a space. For
                                            // example, latc 10.5 and longc 20.25 give q=10.5,
                                            // 20.25.
                                            String uri = "google.navigation:q=" + listOfDrugstores.get(indexOfDrugstore).latc + ", " + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            intent.setPackage("com.google.android.apps.maps");

                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Google Maps"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    waze.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // ll is latitude then longitude, and navigate=yes asks
                                            // for a route. No package is set, so any app that
                                            // registers the waze scheme can answer.
                                            String uri = "waze://?ll=" + listOfDrugstores.get(indexOfDrugstore).latc + ", " + listOfDrugstores.get(indexOfDrugstore).longc + "&navigate=yes";
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    uber.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Pickup is fixed to the user's location. The
                                            // drugstore coordinates go into dropoff latitude and
                                            // longitude, under the fixed dropoff label Pharmacy
                                            // address.
                                            String uri = "uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID&pickup=my_location&" +
                                                    "dropoff[formatted_address]=Pharmacy%20address&dropoff[latitude]=" + listOfDrugstores.get(indexOfDrugstore).latc + "&dropoff[longitude]=" + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    twogis.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // This route URI takes longitude first, unlike the
                                            // other apps. latc 10.5 and longc 20.25 give
                                            // .../to/20.25,10.5.
                                            String uri = "dgis://2gis.ru/routeSearch/rsType/car/to/" + listOfDrugstores.get(indexOfDrugstore).longc + "," + listOfDrugstores.get(indexOfDrugstore).latc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                            // Tapping the reference-point row opens the same navigation popup as
                            // the route button, with identical app handlers and fallbacks, for the
                            // drugstore of the latest marker tap. It logs the same analytics event
                            // as the route button.
                            refpointViewGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_build_route_button");
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View root = inflater.inflate(R.layout.popup_window_for_navigator, null);

                                    int width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    int height = LinearLayout.LayoutParams.MATCH_PARENT;

                                    boolean focusable = true;
                                    // Like the route popup, it is full screen and focusable, and
                                    // anchored on googleView.
                                    final PopupWindow popUpWindow = new PopupWindow(root, width, height, focusable);
                                    popUpWindow.showAtLocation(googleView, Gravity.CENTER, 0,0);

                                    ImageButton closeButton = root.findViewById(R.id.cross_route_button);
                                    Button yandexTaxi = root.findViewById(R.id.yandex_taxi_button);
                                    Button yandexNavi = root.findViewById(R.id.yandex_navigator_button);
                                    Button yandexMaps = root.findViewById(R.id.yandex_maps_button);
                                    Button googleMaps = root.findViewById(R.id.google_navigator_button);
                                    Button waze = root.findViewById(R.id.waze_navigator_button);
                                    Button uber = root.findViewById(R.id.uber_navigator_button);
                                    Button twogis = root.findViewById(R.id.twogis_navigator_button);

                                    getPackageManager();
                                    closeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popUpWindow.dismiss();
                                        }
                                    });

                                    // Same web redirect route as the route button. No package is
                                    // pinned, so it opens in whatever handles the link.
                                    yandexTaxi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String uri = "https://3.redirect.appmetrica.yandex.com/route?" +
                                                    "end-lat=" + listOfDrugstores.get(indexOfDrugstore).latc + "&end-lon=" + listOfDrugstores.get(indexOfDrugstore).longc +
                                                    "&level=50&ref=example_app&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID";
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ytaxi_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    // Pinned to the navigator package. A missing app leads to the
                                    // store page or the info dialog.
                                    yandexNavi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String uri = "yandexnavi://build_route_on_map?lat_to=" + listOfDrugstores.get(indexOfDrugstore).latc + "&lon_to=" + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            intent.setPackage("ru.yandex.yandexnavi");
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {

                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ynav_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    // Custom action plus coordinate extras, pinned to the maps
                                    // package.
                                    yandexMaps.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                                            intent.setPackage("ru.yandex.yandexmaps");
                                            intent.putExtra("lat_to", listOfDrugstores.get(indexOfDrugstore).latc);
                                            intent.putExtra("lon_to",  listOfDrugstores.get(indexOfDrugstore).longc);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ymaps_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    googleMaps.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Latitude, comma and space, then longitude, pinned to
                                            // the Google Maps package.
                                            String uri = "google.navigation:q=" + listOfDrugstores.get(indexOfDrugstore).latc + ", " + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            intent.setPackage("com.google.android.apps.maps");

                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Google Maps"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    waze.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Same ll and navigate parameters as in the route
                                            // popup.
                                            String uri = "waze://?ll=" + listOfDrugstores.get(indexOfDrugstore).latc + ", " + listOfDrugstores.get(indexOfDrugstore).longc + "&navigate=yes";
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    uber.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Ride link with pickup at the user's location and the
                                            // drugstore as dropoff.
                                            String uri = "uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID&pickup=my_location&" +
                                                    "dropoff[formatted_address]=Pharmacy%20address&dropoff[latitude]=" + listOfDrugstores.get(indexOfDrugstore).latc + "&dropoff[longitude]=" + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    twogis.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Longitude before latitude in this route path.
                                            String uri = "dgis://2gis.ru/routeSearch/rsType/car/to/" + listOfDrugstores.get(indexOfDrugstore).longc + "," + listOfDrugstores.get(indexOfDrugstore).latc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                            // The arrow next to the reference point is a third way into the same
                            // navigation popup. All three log click_on_build_route_button, so
                            // analytics cannot tell which one was tapped.
                            arrowRefpointButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_build_route_button");
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View root = inflater.inflate(R.layout.popup_window_for_navigator, null);

                                    int width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    int height = LinearLayout.LayoutParams.MATCH_PARENT;

                                    boolean focusable = true;
                                    final PopupWindow popUpWindow = new PopupWindow(root, width, height, focusable);
                                    // Same full-screen focusable popup, centred over googleView.
                                    popUpWindow.showAtLocation(googleView, Gravity.CENTER, 0,0);

                                    ImageButton closeButton = root.findViewById(R.id.cross_route_button);
                                    Button yandexTaxi = root.findViewById(R.id.yandex_taxi_button);
                                    Button yandexNavi = root.findViewById(R.id.yandex_navigator_button);
                                    Button yandexMaps = root.findViewById(R.id.yandex_maps_button);
                                    Button googleMaps = root.findViewById(R.id.google_navigator_button);
                                    Button waze = root.findViewById(R.id.waze_navigator_button);
                                    Button uber = root.findViewById(R.id.uber_navigator_button);
                                    Button twogis = root.findViewById(R.id.twogis_navigator_button);

                                    getPackageManager();
                                    closeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popUpWindow.dismiss();
                                        }
                                    });

                                    // Web redirect route with end-lat and end-lon taken from the
                                    // captured drugstore.
                                    yandexTaxi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String uri = "https://3.redirect.appmetrica.yandex.com/route?" +
                                                    "end-lat=" + listOfDrugstores.get(indexOfDrugstore).latc + "&end-lon=" + listOfDrugstores.get(indexOfDrugstore).longc +
                                                    "&level=50&ref=example_app&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID";
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ytaxi_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    // Deep link restricted by setPackage. Absence of the app
                                    // throws and reaches the fallback.
                                    yandexNavi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String uri = "yandexnavi://build_route_on_map?lat_to=" + listOfDrugstores.get(indexOfDrugstore).latc + "&lon_to=" + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            intent.setPackage("ru.yandex.yandexnavi");
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {

                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ynav_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    // Coordinates travel as lat_to and lon_to extras on the custom
                                    // action.
                                    yandexMaps.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                                            intent.setPackage("ru.yandex.yandexmaps");
                                            intent.putExtra("lat_to", listOfDrugstores.get(indexOfDrugstore).latc);
                                            intent.putExtra("lon_to",  listOfDrugstores.get(indexOfDrugstore).longc);
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ymaps_button)))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    googleMaps.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Navigation query of latitude, comma and space,
                                            // longitude.
                                            String uri = "google.navigation:q=" + listOfDrugstores.get(indexOfDrugstore).latc + ", " + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            intent.setPackage("com.google.android.apps.maps");

                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Google Maps"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    waze.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Route request with navigate=yes to the coordinates
                                            // in ll.
                                            String uri = "waze://?ll=" + listOfDrugstores.get(indexOfDrugstore).latc + ", " + listOfDrugstores.get(indexOfDrugstore).longc + "&navigate=yes";
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    uber.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The dropoff coordinates come from the captured
                                            // drugstore index.
                                            String uri = "uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID&pickup=my_location&" +
                                                    "dropoff[formatted_address]=Pharmacy%20address&dropoff[latitude]=" + listOfDrugstores.get(indexOfDrugstore).latc + "&dropoff[longitude]=" + listOfDrugstores.get(indexOfDrugstore).longc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });

                                    twogis.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Path ends with longitude,latitude for this app.
                                            String uri = "dgis://2gis.ru/routeSearch/rsType/car/to/" + listOfDrugstores.get(indexOfDrugstore).longc + "," + listOfDrugstores.get(indexOfDrugstore).latc;
                                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
                                            try{
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e){
                                                if(Instruments.isGoogleServicesAvailable(InfoShower.this)){
                                                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                                    startActivity (intent2);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                            .setNegativeButton(getResources().getString(R.string.understand), null)
                                                            .show();
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                            // Builds one plain-text message about the selected drugstore and hands
                            // it to the system share chooser through ACTION_SEND.
                            shareButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_share_button");
                                    // goodName holds every drug block with its stock line, exactly
                                    // as shown in the panel.
                                    String drugName = goodName.toString();
                                    String price = listOfDrugstores.get(indexOfDrugstore).sumPrice;
                                    String nameOfDrugstore = listOfDrugstores.get(indexOfDrugstore).drugstore;
                                    String addressOfDrugstore = listOfDrugstores.get(indexOfDrugstore).address;
                                    String phoneOfDrugstore = listOfDrugstores.get(indexOfDrugstore).phone;
                                    // The Google link takes lat,lon and the Yandex link takes
                                    // lon,lat. latc 10.5 and longc 20.25 give 10.5,20.25 and
                                    // 20.25,10.5.
                                    String addressOfDrugstoreGoogle = listOfDrugstores.get(indexOfDrugstore).latc + "," + listOfDrugstores.get(indexOfDrugstore).longc;
                                    String addressOfDrugstoreYandex = listOfDrugstores.get(indexOfDrugstore).longc + "," + listOfDrugstores.get(indexOfDrugstore).latc;
                                    // A total of exactly the text 0 is shared as ... instead of a
                                    // zero price.
                                    if(price.equals("0")) price = "...";

                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");
                                    // Message order is drugs, price followed by the fixed word сум
                                    // (not Data.currencyText), name and address, the two map links
                                    // at zoom 15, phone, then fixed links to the bot and the
                                    // mobile apps.
                                    sendIntent.putExtra(Intent.EXTRA_TEXT,drugName + "\n\n" + price + " сум" + "\n\n" + nameOfDrugstore + " (" + addressOfDrugstore + ")" + "\n\n" + "Google Maps:" + "\n" + "https://www.google.ru/maps?q=" + addressOfDrugstoreGoogle + "&ll=" + addressOfDrugstoreGoogle + "&z=15" + "\n\n" + "Yandex Maps:" + "\n" + "https://yandex.ru/maps/?pt=" + addressOfDrugstoreYandex + "&z=15&l=map" + "\n\n" + phoneOfDrugstore + "\n\n\n" + "Telegram Bot: https://bot.example/pharmacy" + "\nAndroid: https://android.example/app" + "\niOS: http://ios.example/app");
                                    startActivity(sendIntent);
                                }
                            });

                            // Allows a call only during the drugstore's working hours, which are
                            // derived from workTime. It logs the call to the server, then opens
                            // the dialer when telephony and permission allow.
                            callButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_call_button");
                                    // Spaces are removed and the text is split on a dash, so 9:00
                                    // - 18:00 becomes the two parts 9:00 and 18:00.
                                    String[] timeOfWork = listOfDrugstores.get(indexOfDrugstore).workTime.replace(" ","").split("-");
                                    List<Integer> hoursOfWork = new ArrayList<>();
                                    // Hours are parsed only when there are at least two parts and
                                    // the card is not marked full time. Otherwise the branch below
                                    // allows every hour.
                                    if(timeOfWork.length>1 && !"true".equals(listOfDrugstores.get(indexOfDrugstore).isFullTime)) {
                                        // The defaults 0 and 25 stay when a part has neither a
                                        // colon nor a dot, so a part like 9 alone leaves from at
                                        // 0.
                                        int from = 0;
                                        int to = 25;
                                        // Only the hour before the colon or dot is used and the
                                        // minutes are dropped, so 8:30 and 8.30 both read as 8.
                                        if (timeOfWork[0].contains(":")) {
                                            from = Integer.parseInt(timeOfWork[0].split(":")[0]);
                                        }else if(timeOfWork[0].contains(".")){
                                            from = Integer.parseInt(timeOfWork[0].split("\\.")[0]);
                                        }
                                        if (timeOfWork[1].contains(":")) {
                                            to = Integer.parseInt(timeOfWork[1].split(":")[0]);
                                        } else if (timeOfWork[1].contains(".")) {
                                            to = Integer.parseInt(timeOfWork[1].split("\\.")[0]);
                                        }
                                        // A normal range includes both ends: 9 to 18 gives 9
                                        // through 18. A range with to not above from wraps past
                                        // midnight: 20 to 8 gives 20 through 23, then 0 through 7.
                                        // Equal values such as 9 to 9 give all 24 hours.
                                        if (to > from) {
                                            for (int i = from; i < to + 1; i++) {
                                                hoursOfWork.add(i);
                                            }
                                        } else {
                                            for (int i = from; i < 24; i++) {
                                                hoursOfWork.add(i);
                                            }
                                            for (int i = 0; i < to; i++) {
                                                hoursOfWork.add(i);
                                            }
                                        }
                                    } else {
                                        // Full-time cards and work times without a dash allow 0
                                        // through 24, which covers every HOUR_OF_DAY value.
                                        for(int i=0; i<25; i++){
                                            hoursOfWork.add(i);
                                        }
                                    }
                                    Calendar calendar = Calendar.getInstance();
                                    // The device's current hour decides. Outside the list only the
                                    // closed toast appears, and nothing is sent or dialled.
                                    if(hoursOfWork.contains(calendar.get(Calendar.HOUR_OF_DAY))){

                                        // Sends the first comma-separated phone, the drugstore
                                        // name, the drug text and Data.countryCode. The request is
                                        // enqueued asynchronously with empty callbacks, so
                                        // dialling never waits for it and its result is ignored.
                                        Data.retrofit.sendQuery(Data.sha).querySavePhoneOfCalledDrugstore(listOfDrugstores.get(indexOfDrugstore).phone.split(",")[0], listOfDrugstores.get(indexOfDrugstore).drugstore, goodName.toString(), Data.countryCode).enqueue(new Callback<Boolean>() {
                                                @Override
                                                public void onResponse(Call<Boolean> call, Response<Boolean> response) {

                                                }

                                                @Override
                                                public void onFailure(Call<Boolean> call, Throwable t) {

                                                }
                                            });
                                        // Devices with no phone radio get a short toast saying
                                        // calls are not supported, instead of the dialer.
                                        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                                        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                            Instruments.showToastMessage(InfoShower.this,"Звонки не поддерживаются.", Toast.LENGTH_SHORT);
                                        } else {
                                            // Without CALL_PHONE the permission is requested with
                                            // code 1 and this click ends. The dialer opens only on
                                            // a later click, once the permission is already
                                            // granted.
                                            if (ActivityCompat.checkSelfPermission(InfoShower.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(InfoShower.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                            } else {
                                                // ACTION_DIAL opens the dialer with the number
                                                // filled in. Only the text before the first comma is
                                                // used, so a phone field a,b dials a.
                                                Uri number = Uri.parse("tel:" + listOfDrugstores.get(indexOfDrugstore).phone.split(",")[0]);
                                                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                                startActivity(callIntent);
                                            }
                                        }
                                    } else {
                                        Instruments.showToastMessage(InfoShower.this,getResources().getString(R.string.pharmacy_closed), Toast.LENGTH_SHORT);
                                    }
                                }
                            });

                            // A missing rating arrives as the text null and is shown as 0.0.
                            // Otherwise it is parsed and formatted to one decimal with
                            // Locale.ROOT, so the separator is always a dot: 4.66 becomes 4.7.
                            if(!listOfDrugstores.get(k).rating.equals("null")) {
                                double roundRaiting = Double.parseDouble(listOfDrugstores.get(k).rating);
                                ratingGoogleTextView.setText(String.format(Locale.ROOT, "%.1f", roundRaiting));
                            } else ratingGoogleTextView.setText(String.format(Locale.ROOT, "%.1f", 0.0));

                            // Opens a dialog that explains the rating. It is not cancelable, so
                            // only its Close button dismisses it.
                            ratingInfoGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(InfoShower.this);
                                    builder.setMessage(getResources().getString(R.string.raiting_desc_text))
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.close),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(final DialogInterface dialog, final int id) {
                                                            dialog.cancel();
                                                        }
                                                    })
                                            .setTitle(getResources().getString(R.string.raiting_text))
                                            .setIcon(R.drawable.info_icon);

                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            });
                            // Opens a full-screen complaint form. It collects a contact phone,
                            // problem checkboxes and free text, and sends them with this
                            // drugstore's details.
                            complaintGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_complaint_button");
                                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                    View root = inflater.inflate(R.layout.popup_window_for_complain, null);

                                    int width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    int height = LinearLayout.LayoutParams.MATCH_PARENT;

                                    boolean focusable = true;
                                    final PopupWindow popUpWindow = new PopupWindow(root, width, height, focusable);
                                    // Anchored to a panel text view rather than googleView. Any
                                    // view attached to the window can provide the window for
                                    // showAtLocation.
                                    popUpWindow.showAtLocation(drugstoreTextViewGoogle, Gravity.CENTER, 0,0);

                                    MaterialButton complainButton = root.findViewById(R.id.send_complaint_button);
                                    ImageButton closeButton = root.findViewById(R.id.cross_complaint_button);
                                    final EditText phoneEditText = root.findViewById(R.id.phone_edit_text);
                                    final EditText complaintEditText = root.findViewById(R.id.complaint_edit_text);
                                    final CheckBox wrongPriceCheckBox = root.findViewById(R.id.wrong_price_checkbox);
                                    final CheckBox wrongPhoneCheckBox = root.findViewById(R.id.wrong_phone_checkbox);
                                    final CheckBox wrongAddressCheckBox = root.findViewById(R.id.wrong_address_checkbox);
                                    final CheckBox wrongDrugCheckBox = root.findViewById(R.id.wrong_drug_checkbox);

                                    // The hint follows Data.countryCode through
                                    // Instruments.getPlaceholderByCountry. A phone stored under
                                    // the key phone in Constants.infoAboutUser is filled in, so a
                                    // returning user need not retype it.
                                    phoneEditText.setHint(Instruments.getPlaceholderByCountry(Data.countryCode));

                                    if(Constants.infoAboutUser.contains("phone")) phoneEditText.setText(Constants.infoAboutUser.getString("phone",""));

                                    getPackageManager();
                                    complainButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Here, Instruments.checkRegexForPhone returning true
                                            // marks the phone as unacceptable. The field shows an
                                            // error, and nothing is sent or dismissed.
                                            if(Instruments.checkRegexForPhone(phoneEditText.getText().toString())){
                                                phoneEditText.setError(getResources().getString(R.string.write_correct_phone_text));
                                            } else {
                                                // The complaint text lists each checked box's label
                                                // and then any free text, each on its own line. With
                                                // price and address checked and text slow, it is the
                                                // price label, the address label and slow, each
                                                // followed by a newline.
                                                if(phoneEditText.getText()!= null && complaintEditText.getText()!=null && listOfDrugstores.get(indexOfDrugstore).drugstore != null) {
                                                    StringBuilder checkboxText = new StringBuilder();
                                                    if(wrongPriceCheckBox.isChecked()) {
                                                        checkboxText.append(wrongPriceCheckBox.getText().toString());
                                                        checkboxText.append("\n");
                                                    }
                                                    if(wrongPhoneCheckBox.isChecked()) {
                                                        checkboxText.append(wrongPhoneCheckBox.getText().toString());
                                                        checkboxText.append("\n");
                                                    }
                                                    if(wrongAddressCheckBox.isChecked()) {
                                                        checkboxText.append(wrongAddressCheckBox.getText().toString());
                                                        checkboxText.append("\n");
                                                    }
                                                    if(wrongDrugCheckBox.isChecked()) {
                                                        checkboxText.append(wrongDrugCheckBox.getText().toString());
                                                        checkboxText.append("\n");
                                                    }
                                                    if(!complaintEditText.getText().toString().equals("")) {
                                                        checkboxText.append(complaintEditText.getText().toString());
                                                        checkboxText.append("\n");
                                                    }
                                                    // Sends the phone and complaint text together with
                                                    // the texts built for this marker tap (goodName,
                                                    // priceText, vendorName), plus drugstore name,
                                                    // phone, address, the platform name android and
                                                    // Data.countryCode. Both callbacks are empty.
                                                    Data.retrofit.sendQueryWithoutLang(Data.sha).querySendComplaint(phoneEditText.getText().toString(), checkboxText.toString(), listOfDrugstores.get(indexOfDrugstore).drugstore, goodName.toString(), priceText.toString(), listOfDrugstores.get(indexOfDrugstore).phone, listOfDrugstores.get(indexOfDrugstore).address, vendorName.toString(), "android", Data.countryCode).enqueue(new Callback<ComplainStorage>() {
                                                        @Override
                                                        public void onResponse(Call<ComplainStorage> call, Response<ComplainStorage> response) {
                                                        }

                                                        @Override
                                                        public void onFailure(Call<ComplainStorage> call, Throwable t) {
                                                        }
                                                    });
                                                }
                                                // After any accepted phone, the popup closes and the
                                                // thanks dialog appears, even when the null check
                                                // above skipped sending.
                                                popUpWindow.dismiss();

                                                final AlertDialog.Builder builder = new AlertDialog.Builder(InfoShower.this);
                                                builder.setMessage(getResources().getString(R.string.thanks_desc_text))
                                                        .setCancelable(false)
                                                        .setPositiveButton(getResources().getString(R.string.close),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                                        dialog.cancel();
                                                                    }
                                                                })
                                                        .setTitle(getResources().getString(R.string.thanks_text))
                                                        .setIcon(R.drawable.thanks_icon);

                                                final AlertDialog alert = builder.create();
                                                alert.show();
                                            }
                                        }
                                    });

                                    // Closing discards everything typed without sending it.
                                    closeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popUpWindow.dismiss();
                                        }
                                    });
                                }
                            });

                            // The contact row and phone text start hidden on every tap. Each of
                            // the three contacts below that is non-empty shows them again. A null
                            // or empty contact hides only its own button.
                            contactButtonsViewGoogle.setVisibility(View.GONE);
                            phoneTextViewGoogle.setVisibility(View.GONE);
                            if (listOfDrugstores.get(k).whatsappContact == null) {
                                whatsappButtonGoogle.setVisibility(View.GONE);
                            } else if (!listOfDrugstores.get(k).whatsappContact.equals("")) {
                                contactButtonsViewGoogle.setVisibility(View.VISIBLE);
                                phoneTextViewGoogle.setVisibility(View.VISIBLE);
                                whatsappButtonGoogle.setVisibility(View.VISIBLE);
                                // Opens a WhatsApp send link with the stored contact appended
                                // exactly as stored.
                                whatsappButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Amplitude.getInstance().logEvent("click_on_whatsapp_button");
                                        String text = "https://api.whatsapp.com/send?phone=" + listOfDrugstores.get(indexOfDrugstore).whatsappContact;
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(text));
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                whatsappButtonGoogle.setVisibility(View.GONE);
                            }

                            if (listOfDrugstores.get(k).telegramContact == null) {
                                telegramButtonGoogle.setVisibility(View.GONE);
                            } else if (!listOfDrugstores.get(k).telegramContact.equals("")) {
                                contactButtonsViewGoogle.setVisibility(View.VISIBLE);
                                phoneTextViewGoogle.setVisibility(View.VISIBLE);
                                telegramButtonGoogle.setVisibility(View.VISIBLE);
                                telegramButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Amplitude.getInstance().logEvent("click_on_telegram_button");
                                        // The stored contact becomes the link path, so name opens
                                        // telegram.me/name.
                                        String text = "https://telegram.me/" + listOfDrugstores.get(indexOfDrugstore).telegramContact;
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(text));
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                telegramButtonGoogle.setVisibility(View.GONE);
                            }

                            if (listOfDrugstores.get(k).websiteContact == null) {
                                websiteButtonGoogle.setVisibility(View.GONE);
                            } else if (!listOfDrugstores.get(k).websiteContact.equals("")) {
                                contactButtonsViewGoogle.setVisibility(View.VISIBLE);
                                phoneTextViewGoogle.setVisibility(View.VISIBLE);
                                websiteButtonGoogle.setVisibility(View.VISIBLE);
                                websiteButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Amplitude.getInstance().logEvent("click_on_website_button");
                                        // websiteContact is used as the whole URI with nothing
                                        // added, and is opened with ACTION_VIEW.
                                        String url = listOfDrugstores.get(indexOfDrugstore).websiteContact;
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                    }
                                });
                            } else {
                                websiteButtonGoogle.setVisibility(View.GONE);
                            }
                            // Ends the search at the first match, so later cards with the same
                            // phone are never shown.
                            break;
                        }
                        // The panel fades in even when no card matched the snippet. In that case
                        // its views still hold the previous drugstore.
                        bottomInfoPanelGoogle.animate()
                                .setDuration(500)
                                .translationY(0)
                                .alpha(1.0f);
                        // Returning true consumes the tap, so the map does not also open an info
                        // window or move the camera.
                        return true;

                    }
                    return true;
                }
            });

            // Marker info windows are built by InfoViewAdapterMapsMarker from this activity's
            // layout inflater.
            mMap.setInfoWindowAdapter(new InfoViewAdapterMapsMarker(getLayoutInflater()));

            LatLng defLoc;
            // A latitude of exactly 0 counts as no position. Then the camera starts at fixed
            // fallback coordinates.
            if(latitude!=0){
                defLoc = new LatLng(latitude,longtitude);
            } else {
                defLoc = new LatLng(41.317641,69.250460);
            }
            // moveCamera jumps to the point at zoom 12 without animation.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defLoc,12));
            // Camera-idle events go to clusterManager, so it can re-cluster the pins after each
            // pan or zoom ends.
            mMap.setOnCameraIdleListener(clusterManager);
        }
    }

}
