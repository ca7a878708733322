/*
 * Declares the state of an activity that acts as its own callback for Google Maps, the Google API
 * client, location updates, Yandex MapKit user location, camera and input events. It keeps several
 * alternative orderings of InformationCard lists that feed one RecyclerView adapter. Google and
 * Yandex each get a parallel set of detail-panel views and buttons, so any change to one panel
 * usually needs the matching field on the other map's side.
 */
package io.valvarix.arzonapteka;

import android.app.ProgressDialog;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.button.MaterialButton;
import com.google.maps.android.clustering.ClusterManager;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import java.util.ArrayList;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import com.amplitude.api.Amplitude;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectTapListener;
import java.util.Calendar;
import java.util.Locale;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yandex.mapkit.MapKitFactory;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.Map;
import android.os.Build;
import android.text.format.DateFormat;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import java.util.Date;
import android.view.Display;
import android.location.Location;
import android.view.MenuItem;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import android.widget.Toast;
import com.google.android.gms.maps.model.Marker;
import java.util.List;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.maps.android.ui.IconGenerator;
import com.yandex.mapkit.layers.ObjectEvent;
import com.yandex.mapkit.map.CameraUpdateReason;
import com.yandex.mapkit.user_location.UserLocationView;
import com.yandex.runtime.ui_view.ViewProvider;

/**
 * Activity that shows drugstores in a list and on Google or Yandex maps,
 * with sorting options and details of the selected drugstore.
 */
public class InfoShower extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, UserLocationObjectListener,
        CameraListener, InputListener {

    private RecyclerView recyclerView;
    private RVAdapter adapter;

    /**
     * Each of these lists holds InformationCard items; keeping separate lists per ordering (all,
     * round-the-clock, delivery first, by location) lets the adapter switch views without
     * re-sorting one shared list.
     */
    private ArrayList<InformationCard> cards;
    private ArrayList<InformationCard> listOfDrugstores;
    private ArrayList<InformationCard> listOfDrugstoresWith24on7;
    private ArrayList<InformationCard> listOfDrugstoresWithDeliveryAtTop;
    private ArrayList<InformationCard> listOfDrugstoresSortedByLocation;


    /**
     * One button per sort option, matching the list variants declared above.
     */
    private MaterialButton buttonSort24on7, buttonSortPrice, buttonSortDelivery, buttonSortLocation;

    private MaterialButton googleButton;
    private MaterialButton yandexButton;
    private MaterialButton changeLocationButton;
    private MaterialButton listButton;
    private MaterialButton mapButton;

    private ProgressDialog progressDialog;

    /**
     * Price is held both as a raw char array and as a StringBuilder for a dotted form; both are
     * mutable and reused across cards.
     */
    private char price[];
    private StringBuilder priceWithDots;
    private double latitude;
    /**
     * Spelled longtitude; keep the name as it stands when referring to it.
     */
    private double longtitude;

    /**
     * Holds a drawable resource id, an int rather than an image, defaulting to R.drawable.apteka.
     */
    private int photoOfApteki = R.drawable.apteka;
    /**
     * Display width and height start at 0 until they are assigned, so any sizing done before that
     * sees zero.
     */
    private int widthDisplay = 0;
    private int heightDisplay = 0;

    // map
    protected GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;
    private LocationRequest mLocationRequest;
    /**
     * Values are in milliseconds and are not final despite the capitalised names: 10 * 1000 gives
     * 10000, and the fastest interval of 2000 is one fifth of it.
     */
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    /**
     * Groups MapMarker items on the Google map.
     */
    private ClusterManager<MapMarker> clusterManager;
    private FrameLayout googleView;
    private LinearLayout refpointViewGoogle, addressViewGoogle, contactButtonsViewGoogle, bottomInfoPanelGoogle;
    private TextView refpointGoogleTextView;

    /**
     * A public static final int, so other classes can refer to the same request code.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private TextView priceTextViewGoogle;
    private TextView drugstoreTextViewGoogle;
    private TextView workTimeTextViewGoogle;
    private ImageView ratingInfoGoogle;

    private TextView ratingGoogleTextView;
    private ImageButton deliveryButtonGoogle;
    private ImageButton buildRouteButtonGoogle;
    private ImageButton complaintGoogle;
    private ImageButton arrowRefpointButtonGoogle;

    private ImageButton websiteButtonGoogle;
    private ImageButton whatsappButtonGoogle;
    private ImageButton telegramButtonGoogle;

    private ImageView hasDeliveryViewGoogle;

    private TextView drugstoreTextViewAddressGoogle;
    private TextView goodnameTextViewGoogle;

    private TextView phoneTextViewGoogle;
    private MaterialButton callButtonGoogle;

    /**
     * Yandex counterparts of the Google panel views above; the two sets mirror each other field
     * for field.
     */
    private FrameLayout yandexView;
    private LinearLayout refpointViewYandex;
    private LinearLayout bottomInfoPanelYandex;
    private LinearLayout addressViewYandex, contactButtonsViewYandex;
    private ImageView hasDeliveryViewYandex;

    private ImageButton arrowRefpointButtonYandex;

    private TextView priceTextViewYandex;
    private TextView drugstoreTextViewYandex;
    private TextView workTimeTextViewYandex;

    private ImageView ratingYandex;

    private TextView ratingYandexTextView;

    private ImageButton deliveryButtonYandex;
    private ImageButton buildRouteButtonYandex;

    private ImageButton complaintYandex;

    private ImageButton websiteButtonYandex;
    private ImageButton whatsappButtonYandex;
    private ImageButton telegramButtonYandex;

    private TextView drugstoreTextViewAddressYandex;

    private TextView goodnameTextViewYandex;
    private TextView refpointYandexTextView;
    private TextView phoneTextViewYandex;
    private MaterialButton callButtonYandex;

    private ImageView ratingInfoYandex;

    private TextView lastUpdateYandex;

    private TextView lastUpdateGoogle;

    private ShakePhone shakePhone;


    /**
     * Yandex MapKit state: the user location layer, a collection for map objects and a single
     * placemark reference, ymark, alongside the Yandex MapView.
     */
    private UserLocationLayer userLocationLayer;
    private MapObjectCollection mapObjects;
    private PlacemarkMapObject ymark;
    private MapView yandexMapview;

    private MaterialButton shareButtonGoogle;
    private MaterialButton shareButtonYandex;
    private LinearLayout layoutWithListSettings;
    /**
     * A second GoogleMap kept apart from mMap, together with a PopupWindow field, so this map's
     * state does not touch the main map.
     */
    private GoogleMap mMapChangeLocation;
    private PopupWindow popupWindowChangeLocation;

    private LinearLayout layoutWithMapTypes;
    /**
     * Keeps a Menu reference as a field.
     */
    private Menu menu;


    /**
     * User data stored on each Yandex placemark; the tap listener casts getUserData() to this
     * type, so every tappable pin must carry one.
     */
    private class YandexPinIndex {
        /**
         * Key used to find the pharmacy in listOfDrugstores by String.equals, so it must match
         * InformationCard.phone exactly, including spacing and separators.
         */
        final String phone;

        /**
         * Stores the phone as given; a null phone would make the lookup in the tap listener throw
         * when equals is called on it.
         */
        YandexPinIndex(String phone) {
            this.phone = phone;
        }
    }


    /**
     * Builds the panel for a tapped placemark: finds the pharmacy by phone, formats its drugs,
     * sets every text view and replaces every click handler so later clicks act on this pharmacy.
     * Returns true so the map treats the tap as handled.
     */
    private MapObjectTapListener yandexPinTapListener = new MapObjectTapListener() {
        @Override
        public boolean onMapObjectTap(MapObject mapObject, Point point) {
            // Assumes every tappable object is a placemark carrying a YandexPinIndex; anything
            // else throws ClassCastException here or on the next line.
            PlacemarkMapObject mark = (PlacemarkMapObject) mapObject;
            YandexPinIndex index = (YandexPinIndex) mark.getUserData();

            // drugs collects the text for the panel and is also captured by the share,
            // call-logging and complaint handlers, which read its contents when they run.
            StringBuilder drugs = new StringBuilder();
            // One price per line, in the same order as the drugs; it is sent only with complaints.
            StringBuilder prices = new StringBuilder();
            // One vendor per line, parallel to prices, and also sent only with complaints.
            StringBuilder vendors = new StringBuilder();

            // Separator appended after each drug block; reset on every drug so that only the last
            // block has no trailing blank line.
            String text = "";

            // Linear scan by phone; the loop breaks after the first match, so if two pharmacies
            // share a phone string the earlier one is always shown.
            for(int i = 0; i < listOfDrugstores.size(); i++) {
                if(index.phone.equals(listOfDrugstores.get(i).phone)) {
                    drugstoreTextViewYandex.setText(listOfDrugstores.get(i).drugstore);
                    drugstoreTextViewAddressYandex.setText(listOfDrugstores.get(i).address);

                    // For three drugs, j = 0 and 1 get "\n\n" and j = 2 gets "", giving three
                    // blocks with one blank line between each and none at the end.
                    for(int j = 0; j < listOfDrugstores.get(i).getDrugs().size(); j++) {
                        if(j == listOfDrugstores.get(i).getDrugs().size() - 1) {
                            text = "";
                        } else {
                            text = "\n\n";
                        }

                        // Stock label rules: a null, "null", "0", "0.0" or empty maxCount shows
                        // "?", below 1 shows "< 1", 1 up to 10.01 shows the truncated integer, and
                        // anything larger shows "10+".
                        if(listOfDrugstores.get(i).getDrugs().get(j).getMaxCount() != null) {
                            // These exact strings are treated as unknown stock before any parsing
                            // is attempted, so "0" shows "?" rather than "< 1".
                            if(listOfDrugstores.get(i).getDrugs().get(j).getMaxCount().equals("null") || listOfDrugstores.get(i).getDrugs().get(j).getMaxCount().equals("0") || listOfDrugstores.get(i).getDrugs().get(j).getMaxCount().equals("0.0") || listOfDrugstores.get(i).getDrugs().get(j).getMaxCount().equals("")) {
                                // Each drug block is name, newline, "vendor, country", newline,
                                // then the in_stock string filled with the stock label.
                                drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getGoodname());
                                drugs.append("\n");
                                drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getVendor());
                                drugs.append(", ");
                                drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getCountry());
                                drugs.append("\n");
                                drugs.append(getResources().getString(R.string.in_stock, "?"));
                                drugs.append(text);
                            } else {
                                // A positive fraction such as "0.5" lands here and is shown as "<
                                // 1"; a negative value such as "-2" would land here too.
                                if(Double.parseDouble(listOfDrugstores.get(i).getDrugs().get(j).getMaxCount()) < 1) {
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getGoodname());
                                    drugs.append("\n");
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getVendor());
                                    drugs.append(", ");
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getCountry());
                                    drugs.append("\n");
                                    drugs.append(getResources().getString(R.string.in_stock, "< 1"));
                                    drugs.append(text);
                                } else if (Double.parseDouble(listOfDrugstores.get(i).getDrugs().get(j).getMaxCount()) >= 1 && (Double.parseDouble(listOfDrugstores.get(i).getDrugs().get(j).getMaxCount()) < 10.01)) {
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getGoodname());
                                    drugs.append("\n");
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getVendor());
                                    drugs.append(", ");
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getCountry());
                                    drugs.append("\n");
                                    // (int) truncates toward zero, so "9.99" is shown as 9, never
                                    // rounded up to 10.
                                    drugs.append(getResources().getString(R.string.in_stock, String.valueOf((int) Double.parseDouble(listOfDrugstores.get(i).getDrugs().get(j).getMaxCount()))));
                                    drugs.append(text);
                                } else {
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getGoodname());
                                    drugs.append("\n");
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getVendor());
                                    drugs.append(", ");
                                    drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getCountry());
                                    drugs.append("\n");
                                    drugs.append(getResources().getString(R.string.in_stock, "10+"));
                                    drugs.append(text);
                                }
                            }
                        } else {
                            // A null maxCount is shown as "?", matching the "null" string case
                            // above.
                            drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getGoodname());
                            drugs.append("\n");
                            drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getVendor());
                            drugs.append(", ");
                            drugs.append(listOfDrugstores.get(i).getDrugs().get(j).getCountry());
                            drugs.append("\n");
                            drugs.append(getResources().getString(R.string.in_stock, "?"));
                            drugs.append(text);
                        }

                        // Prices are appended with a newline after every entry, including the
                        // last, unlike the drug blocks.
                        prices.append(listOfDrugstores.get(i).getDrugs().get(j).getPrice());
                        prices.append("\n");
                        // Vendor is appended once per drug, so duplicate vendors repeat and stay
                        // aligned line by line with prices.
                        vendors.append(listOfDrugstores.get(i).getDrugs().get(j).getVendor());
                        vendors.append("\n");

                    }

                    // Set only after the loop, so the view receives the complete text for all of
                    // the pharmacy's drugs at once.
                    goodnameTextViewYandex.setText(drugs.toString());
                    refpointYandexTextView.setText(listOfDrugstores.get(i).refpoint);
                    // sumPrice is shown as stored, so "0" is shown as "0" here even though the
                    // share text replaces it with "...".
                    priceTextViewYandex.setText(listOfDrugstores.get(i).sumPrice + " " + Data.currencyText);
                    phoneTextViewYandex.setText(listOfDrugstores.get(i).phone);
                    workTimeTextViewYandex.setText(listOfDrugstores.get(i).workTime);

                    // Without a lastUpdate the panel still shows the suffix text, prefixed with "
                    // --- " as the date.
                    if(((listOfDrugstores.get(i).lastUpdate != null))) {
                        lastUpdateYandex.setText(listOfDrugstores.get(i).lastUpdate + " " + getResources().getString(R.string.update_date_text2));
                    } else {
                        lastUpdateYandex.setText(" --- " + getResources().getString(R.string.update_date_text2));
                    }

                    // Runs after workTime has been set, so a full-time pharmacy overrides whatever
                    // hours string it carries.
                    if(listOfDrugstores.get(i).isFullTime != null) {
                        if (listOfDrugstores.get(i).isFullTime.equals("true")) {
                            workTimeTextViewYandex.setText("24/7");
                        }
                    }

                    // Checks only the first drug's maxCount; for example "3" with delivery enabled
                    // shows the button, while "0" hides it even if later drugs have stock. No drugs,
                    // or a missing, "null" or empty maxCount, hide it too.
                    if((Data.isDeliveryOn || Data.isBookingOn) && !listOfDrugstores.get(i).getDrugs().isEmpty() && (NumberUtils.toDouble(listOfDrugstores.get(i).getDrugs().get(0).maxCount) > 0.0)) {
                        deliveryButtonYandex.setVisibility(View.VISIBLE);
                    } else {
                        deliveryButtonYandex.setVisibility(View.GONE);
                    }

                    // Compared as the string "true", so any other value, including "True", hides
                    // the delivery badge.
                    if(listOfDrugstores.get(i).hasDelivery.equals("true")) {
                        hasDeliveryViewYandex.setVisibility(View.VISIBLE);
                    } else {
                        hasDeliveryViewYandex.setVisibility(View.GONE);
                    }

                    // Effectively final copy of i so the anonymous click handlers below can
                    // capture it; they read listOfDrugstores.get(indexOfDrugstore) when clicked,
                    // not when created.
                    int indexOfDrugstore = i;

                    // Replaces any handler left from a previous tap, so the button always acts on
                    // the pharmacy shown now.
                    deliveryButtonYandex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Logged before any basket change, so it counts every click, including
                            // ones the user later cancels.
                            Amplitude.getInstance().logEvent("click_on_delivery_button");

                            // The basket holds goods from one pharmacy, judged by the name on its
                            // first element; a non-empty basket from a different pharmacy triggers
                            // a confirm dialog instead of adding.
                            if(Data.elemensInTheBasket.size() != 0 && !Data.elemensInTheBasket.get(0).getDrugstoreName().equals(listOfDrugstores.get(indexOfDrugstore).drugstore)) {
                                // Cancel leaves the basket unchanged and does not open the basket
                                // screen; only the clear button continues.
                                new AlertDialog.Builder(InfoShower.this)
                                        .setTitle(getResources().getString(R.string.warning_text))
                                        .setMessage(getResources().getString(R.string.basket_not_empty_text))
                                        .setPositiveButton(getResources().getString(R.string.clear_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface di, int i) {
                                                // Clears items from the other pharmacy before
                                                // refilling, so the basket again holds a single
                                                // pharmacy's goods.
                                                Data.elemensInTheBasket.clear();

                                                for(int j = 0; j < listOfDrugstores.get(indexOfDrugstore).getDrugs().size(); j++) {
                                                    // Each drug enters with count 1; its price string
                                                    // has every dot removed before parsing, so "12.500"
                                                    // becomes 12500 and "1.250.000" becomes 1250000.
                                                    Data.elemensInTheBasket.add(new ElementInBasket(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodname(), 1, listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getMaxCount(), Integer.parseInt(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getPrice().replace(".", "")), listOfDrugstores.get(indexOfDrugstore).drugstore, listOfDrugstores.get(indexOfDrugstore).latc, listOfDrugstores.get(indexOfDrugstore).longc, listOfDrugstores.get(indexOfDrugstore).drugstoreID, listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodID()));
                                                }

                                                // Opened only after the basket has been refilled, so
                                                // BasketActivity sees the new contents.
                                                Intent toDeliveryIntent = new Intent(InfoShower.this, BasketActivity.class);
                                                startActivity(toDeliveryIntent);
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.cancel_text), null).show();
                            } else {

                                // Reached when the basket is empty or already belongs to this
                                // pharmacy; it walks every drug of the pharmacy against every
                                // basket element.
                                for(int j = 0; j < listOfDrugstores.get(indexOfDrugstore).getDrugs().size(); j++) {
                                    // Tracks whether a basket element matching this drug's name
                                    // has been found during the scan.
                                    Boolean wasFound = false;
                                    for (int i = 0; i < Data.elemensInTheBasket.size(); i++) {
                                        // Matching is by drug name only, compared with
                                        // String.equals.
                                        if(Data.elemensInTheBasket.get(i).getNameOfDrug().equals(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodname())) {
                                            wasFound = true;

                                            // The count never exceeds maxCount's whole part;
                                            // with count 3 and maxCount "3" or "3.5" the click
                                            // leaves it at 3.
                                            if(Data.elemensInTheBasket.get(i).getCount() < (int) Double.parseDouble(Data.elemensInTheBasket.get(i).getMaxCount())) {
                                                Data.elemensInTheBasket.get(i).setCount(Data.elemensInTheBasket.get(i).getCount() + 1);
                                            }
                                            // Leaves only the inner basket loop; the outer loop
                                            // moves on to the next drug.
                                            break;
                                        }
                                    }

                                    if(!wasFound) {
                                            Data.elemensInTheBasket.add(new ElementInBasket(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodname(), 1, listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getMaxCount(), Integer.parseInt(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getPrice().replace(".", "")), listOfDrugstores.get(indexOfDrugstore).drugstore, listOfDrugstores.get(indexOfDrugstore).latc, listOfDrugstores.get(indexOfDrugstore).longc, listOfDrugstores.get(indexOfDrugstore).drugstoreID, listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodID()));
                                    }
                                }

                                // The basket screen opens after the loops on this path, whether or
                                // not anything was added.
                                Intent toDeliveryIntent = new Intent(InfoShower.this, BasketActivity.class);
                                startActivity(toDeliveryIntent);
                            }
                        }
                    });

                    // Opens a full-screen chooser listing taxi and navigation apps; each choice
                    // builds an intent to the pharmacy's latc and longc.
                    buildRouteButtonYandex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same event name is also logged by the reference point row and the
                            // arrow button, so analytics cannot tell the three entry points apart.
                            Amplitude.getInstance().logEvent("click_on_build_route_button");

                            // A new popup view is inflated on every click, so each tap wires fresh
                            // handlers to fresh buttons.
                            LayoutInflater buildRouteWindow = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupViewBuildRoute = buildRouteWindow.inflate(R.layout.popup_window_for_navigator, null);

                            // Match-parent size with focusable true, so the popup covers the
                            // screen and takes focus and key events from the activity.
                            final PopupWindow popupWindowBuildRoute = new PopupWindow(popupViewBuildRoute, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                            // Needs yandexView to be attached to a window; the popup is centred
                            // with no offset.
                            popupWindowBuildRoute.showAtLocation(yandexView, Gravity.CENTER, 0, 0);

                            // All buttons are looked up in the popup's own content view, not the
                            // activity layout.
                            ImageButton exitRouteButton = popupWindowBuildRoute.getContentView().findViewById(R.id.cross_route_button);
                            Button yandexTaxiButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_taxi_button);
                            Button yandexNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_navigator_button);
                            Button yandexMapsButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_maps_button);
                            Button googleNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.google_navigator_button);
                            Button wazeNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.waze_navigator_button);
                            Button uberNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.uber_navigator_button);
                            Button dGIS2NavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.twogis_navigator_button);

                            // Only this cross button dismisses the popup; choosing an app leaves
                            // it showing behind the launched app.
                            exitRouteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindowBuildRoute.dismiss();
                                }
                            });

                            // Opens a web link through ACTION_VIEW with no package set, so any app
                            // that handles the link can receive it.
                            yandexTaxiButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Coordinates are concatenated in their string form, so latc
                                    // goes to end-lat and longc to end-lon.
                                    Uri connectTaxiIntentData = Uri.parse("https://3.redirect.appmetrica.yandex.com/route?end-lat=" + listOfDrugstores.get(indexOfDrugstore).latc + "&end-lon=" + listOfDrugstores.get(indexOfDrugstore).longc + "&level=50&ref=YOUR_REF&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID");
                                    Intent connectTaxiIntent = new Intent(Intent.ACTION_VIEW, connectTaxiIntentData);

                                    // If no app can handle the intent, startActivity throws
                                    // ActivityNotFoundException and the fallback runs.
                                    try {
                                        startActivity(connectTaxiIntent);
                                    } catch (ActivityNotFoundException e) {
                                        // With Google services available the user is sent to the
                                        // store page; otherwise a dialog names the missing app.
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            // The dialog has only a negative button, which closes
                                            // it without doing anything else.
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ytaxi_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            // Builds a route in Yandex Navigator through its own URI scheme, with
                            // latitude in lat_to and longitude in lon_to.
                            yandexNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Uri connectNavIntentData = Uri.parse("yandexnavi://build_route_on_map?lat_to="+ listOfDrugstores.get(indexOfDrugstore).latc +"&lon_to="+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectNavIntent = new Intent(Intent.ACTION_VIEW, connectNavIntentData);
                                    // setPackage limits the intent to that one app, so when it is
                                    // missing the call throws instead of offering other handlers.
                                    connectNavIntent.setPackage("ru.yandex.yandexnavi");

                                    try {
                                        startActivity(connectNavIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ynav_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            yandexMapsButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Uses an explicit action string plus package instead of a
                                    // URI; the coordinates travel as extras.
                                    String yandexPackageName = "ru.yandex.yandexmaps";
                                    String BUILD_A_ROUTE_INTENT = "ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP";

                                    Intent yandexMapsIntent = new Intent(BUILD_A_ROUTE_INTENT);
                                    yandexMapsIntent.setPackage(yandexPackageName);
                                    // putExtra stores latc and longc with whatever type those
                                    // fields have, so the receiving app reads them with that type.
                                    yandexMapsIntent.putExtra("lat_to", listOfDrugstores.get(indexOfDrugstore).latc);
                                    yandexMapsIntent.putExtra("lon_to", listOfDrugstores.get(indexOfDrugstore).longc);

                                    try {
                                        startActivity
                                            (yandexMapsIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {

                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ymaps_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            // Starts turn-by-turn navigation in Google Maps with a "lat, lon"
                            // query, restricted to that package.
                            googleNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A space follows the comma inside the query, for example
                                    // "q=41.3, 69.2".
                                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+ listOfDrugstores.get(indexOfDrugstore).latc +", "+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectGoogleMapsIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    connectGoogleMapsIntent.setPackage("com.google.android.apps.maps");

                                    try {
                                        startActivity(connectGoogleMapsIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Google Maps"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            // The Waze intent sets no package, so any app that handles the waze
                            // scheme can take it.
                            wazeNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ll is given as "lat, lon" with navigate=yes so navigation
                                    // starts at once instead of only showing the point.
                                    Uri wazeIntentUri = Uri.parse("waze://?ll="+ listOfDrugstores.get(indexOfDrugstore).latc +", "+ listOfDrugstores.get(indexOfDrugstore).longc +"&navigate=yes");
                                    Intent connectWazeIntent = new Intent(Intent.ACTION_VIEW, wazeIntentUri);

                                    try {
                                        startActivity(connectWazeIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            // Opens a ride request with pickup at the user's location and dropoff
                            // at the pharmacy coordinates.
                            uberNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dropoff address label is a fixed text; only the latitude
                                    // and longitude come from the pharmacy.
                                    Uri uberIntentUri = Uri.parse("uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID&pickup=my_location&dropoff[formatted_address]=Pharmacy%20address&dropoff[latitude]=" + listOfDrugstores.get(indexOfDrugstore).latc+"&dropoff[longitude]="+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectUberIntent = new Intent(Intent.ACTION_VIEW, uberIntentUri);

                                    try {
                                        startActivity(connectUberIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Uber"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            // Opens a car route in 2GIS through its own URI scheme.
                            dGIS2NavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Order here is longitude first: latc 41.3 and longc 69.2 give
                                    // ".../to/69.2,41.3", reversed relative to the Google and Waze
                                    // intents.
                                    Uri dGISIntentUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/"+listOfDrugstores.get(indexOfDrugstore).longc+","+listOfDrugstores.get(indexOfDrugstore).latc);
                                    Intent connect2GISIntent = new Intent(Intent.ACTION_VIEW, dGISIntentUri);

                                    try {
                                        startActivity(connect2GISIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            // Falls back to the store page for 2GIS when the app
                                            // cannot be started and Google services are present.
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "2GIS"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                        }
                    });

                    // Tapping the reference point row opens the same route chooser popup, with
                    // identical handlers reading the same captured index.
                    refpointViewYandex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Amplitude.getInstance().logEvent("click_on_build_route_button");

                            // Inflated again from the same layout, so this chooser is independent
                            // of any popup opened by the route button.
                            LayoutInflater buildRouteWindow = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupViewBuildRoute = buildRouteWindow.inflate(R.layout.popup_window_for_navigator, null);

                            // Also focusable and full screen, so it blocks interaction with the
                            // panel until it is closed.
                            final PopupWindow popupWindowBuildRoute = new PopupWindow(popupViewBuildRoute, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                            // Shown over yandexView like the route button's popup.
                            popupWindowBuildRoute.showAtLocation(yandexView, Gravity.CENTER, 0, 0);

                            ImageButton exitRouteButton = popupWindowBuildRoute.getContentView().findViewById(R.id.cross_route_button);
                            Button yandexTaxiButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_taxi_button);
                            Button yandexNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_navigator_button);
                            Button yandexMapsButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_maps_button);
                            Button googleNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.google_navigator_button);
                            Button wazeNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.waze_navigator_button);
                            Button uberNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.uber_navigator_button);
                            Button dGIS2NavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.twogis_navigator_button);

                            // The cross button is the only dismissal path wired here.
                            exitRouteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindowBuildRoute.dismiss();
                                }
                            });

                            yandexTaxiButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same taxi link format, with end-lat from latc and end-lon
                                    // from longc.
                                    Uri connectTaxiIntentData = Uri.parse("https://3.redirect.appmetrica.yandex.com/route?end-lat=" + listOfDrugstores.get(indexOfDrugstore).latc + "&end-lon=" + listOfDrugstores.get(indexOfDrugstore).longc + "&level=50&ref=YOUR_REF&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID");
                                    Intent connectTaxiIntent = new Intent(Intent.ACTION_VIEW, connectTaxiIntentData);

                                    try {
                                        // Any handler for the web link may open it, including a
                                        // browser, before the fallback is considered.
                                        startActivity(connectTaxiIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ytaxi_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            yandexNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same Yandex Navigator URI, restricted to that package by the
                                    // next lines.
                                    Uri connectNavIntentData = Uri.parse("yandexnavi://build_route_on_map?lat_to="+ listOfDrugstores.get(indexOfDrugstore).latc +"&lon_to="+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectNavIntent = new Intent(Intent.ACTION_VIEW, connectNavIntentData);
                                    connectNavIntent.setPackage("ru.yandex.yandexnavi");

                                    try {
                                        // Throws when the package is not installed, which leads to
                                        // the store page or the dialog.
                                        startActivity(connectNavIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ynav_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            yandexMapsButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Explicit action and package for Yandex Maps, with
                                    // coordinates as extras rather than in a URI.
                                    String yandexPackageName = "ru.yandex.yandexmaps";
                                    String BUILD_A_ROUTE_INTENT = "ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP";

                                    Intent yandexMapsIntent = new Intent(BUILD_A_ROUTE_INTENT);
                                    yandexMapsIntent.setPackage(yandexPackageName);
                                    yandexMapsIntent.putExtra("lat_to", listOfDrugstores.get(indexOfDrugstore).latc);
                                    yandexMapsIntent.putExtra("lon_to", listOfDrugstores.get(indexOfDrugstore).longc);

                                    try {
                                        startActivity
                                                (yandexMapsIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {

                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ymaps_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            googleNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Query formatted as "lat, lon" and bound to the Google Maps
                                    // package.
                                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+ listOfDrugstores.get(indexOfDrugstore).latc +", "+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectGoogleMapsIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    connectGoogleMapsIntent.setPackage("com.google.android.apps.maps");

                                    try {
                                        startActivity(connectGoogleMapsIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Google Maps"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            wazeNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Waze intent with no package, resolved by whichever app
                                    // claims the waze scheme.
                                    Uri wazeIntentUri = Uri.parse("waze://?ll="+ listOfDrugstores.get(indexOfDrugstore).latc +", "+ listOfDrugstores.get(indexOfDrugstore).longc +"&navigate=yes");
                                    Intent connectWazeIntent = new Intent(Intent.ACTION_VIEW, wazeIntentUri);

                                    try {
                                        startActivity(connectWazeIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            uberNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The ride link carries the pharmacy's latitude and longitude
                                    // as the dropoff.
                                    Uri uberIntentUri = Uri.parse("uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID&pickup=my_location&dropoff[formatted_address]=Pharmacy%20address&dropoff[latitude]=" + listOfDrugstores.get(indexOfDrugstore).latc+"&dropoff[longitude]="+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectUberIntent = new Intent(Intent.ACTION_VIEW, uberIntentUri);

                                    try {
                                        startActivity(connectUberIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Uber"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            dGIS2NavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Longitude comes before latitude in this path, as in the
                                    // route button's 2GIS handler.
                                    Uri dGISIntentUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/"+listOfDrugstores.get(indexOfDrugstore).longc+","+listOfDrugstores.get(indexOfDrugstore).latc);
                                    Intent connect2GISIntent = new Intent(Intent.ACTION_VIEW, dGISIntentUri);

                                    try {
                                        startActivity(connect2GISIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "2GIS"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            
                        }
                    });

                    // The arrow next to the reference point opens the same chooser again, logging
                    // the same event.
                    arrowRefpointButtonYandex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Amplitude.getInstance().logEvent("click_on_build_route_button");

                            // Fresh inflation per click, so the buttons found below belong to this
                            // popup only.
                            LayoutInflater buildRouteWindow = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupViewBuildRoute = buildRouteWindow.inflate(R.layout.popup_window_for_navigator, null);

                            // Full-screen focusable popup; it stays open until its cross button is
                            // pressed or it loses its window.
                            final PopupWindow popupWindowBuildRoute = new PopupWindow(popupViewBuildRoute, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                            // Centred over yandexView, which must be attached for the popup to
                            // show.
                            popupWindowBuildRoute.showAtLocation(yandexView, Gravity.CENTER, 0, 0);

                            // Lookups in the popup's content view; a missing id in the layout
                            // would make the later setOnClickListener calls throw.
                            ImageButton exitRouteButton = popupWindowBuildRoute.getContentView().findViewById(R.id.cross_route_button);
                            Button yandexTaxiButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_taxi_button);
                            Button yandexNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_navigator_button);
                            Button yandexMapsButton = popupWindowBuildRoute.getContentView().findViewById(R.id.yandex_maps_button);
                            Button googleNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.google_navigator_button);
                            Button wazeNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.waze_navigator_button);
                            Button uberNavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.uber_navigator_button);
                            Button dGIS2NavigatorButton = popupWindowBuildRoute.getContentView().findViewById(R.id.twogis_navigator_button);

                            // Dismisses only this popup instance, the one captured as final above.
                            exitRouteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindowBuildRoute.dismiss();
                                }
                            });

                            yandexTaxiButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taxi link with end-lat from latc and end-lon from longc,
                                    // opened by any handler.
                                    Uri connectTaxiIntentData = Uri.parse("https://3.redirect.appmetrica.yandex.com/route?end-lat=" + listOfDrugstores.get(indexOfDrugstore).latc + "&end-lon=" + listOfDrugstores.get(indexOfDrugstore).longc + "&level=50&ref=YOUR_REF&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID");
                                    Intent connectTaxiIntent = new Intent(Intent.ACTION_VIEW, connectTaxiIntentData);

                                    try {
                                        startActivity(connectTaxiIntent);
                                    } catch (ActivityNotFoundException e) {
                                        // Store page when Google services are available, otherwise
                                        // an explanatory dialog.
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ytaxi_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            yandexNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Navigator URI with lat_to and lon_to, bound to that app's
                                    // package.
                                    Uri connectNavIntentData = Uri.parse("yandexnavi://build_route_on_map?lat_to="+ listOfDrugstores.get(indexOfDrugstore).latc +"&lon_to="+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectNavIntent = new Intent(Intent.ACTION_VIEW, connectNavIntentData);
                                    connectNavIntent.setPackage("ru.yandex.yandexnavi");

                                    try {
                                        startActivity(connectNavIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ynav_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            yandexMapsButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Action and package names for the Yandex Maps route intent.
                                    String yandexPackageName = "ru.yandex.yandexmaps";
                                    String BUILD_A_ROUTE_INTENT = "ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP";

                                    Intent yandexMapsIntent = new Intent(BUILD_A_ROUTE_INTENT);
                                    yandexMapsIntent.setPackage(yandexPackageName);
                                    yandexMapsIntent.putExtra("lat_to", listOfDrugstores.get(indexOfDrugstore).latc);
                                    yandexMapsIntent.putExtra("lon_to", listOfDrugstores.get(indexOfDrugstore).longc);

                                    try {
                                        startActivity
                                                (yandexMapsIntent);
                                    } catch (ActivityNotFoundException e) {
                                        // Falls back to the Yandex Maps store page when the action
                                        // has no receiver.
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {

                                            Intent toGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                            startActivity(toGoogleIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, getResources().getString(R.string.ymaps_button)))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            googleNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Google navigation query in "lat, lon" form.
                                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+ listOfDrugstores.get(indexOfDrugstore).latc +", "+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectGoogleMapsIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    connectGoogleMapsIntent.setPackage("com.google.android.apps.maps");

                                    try {
                                        startActivity(connectGoogleMapsIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Google Maps"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            wazeNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Waze link with navigate=yes, resolved by any app registered
                                    // for the scheme.
                                    Uri wazeIntentUri = Uri.parse("waze://?ll="+ listOfDrugstores.get(indexOfDrugstore).latc +", "+ listOfDrugstores.get(indexOfDrugstore).longc +"&navigate=yes");
                                    Intent connectWazeIntent = new Intent(Intent.ACTION_VIEW, wazeIntentUri);

                                    try {
                                        startActivity(connectWazeIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Waze"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            uberNavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Ride request with the pharmacy coordinates as dropoff.
                                    Uri uberIntentUri = Uri.parse("uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID&pickup=my_location&dropoff[formatted_address]=Pharmacy%20address&dropoff[latitude]=" + listOfDrugstores.get(indexOfDrugstore).latc+"&dropoff[longitude]="+ listOfDrugstores.get(indexOfDrugstore).longc);
                                    Intent connectUberIntent = new Intent(Intent.ACTION_VIEW, uberIntentUri);

                                    try {
                                        startActivity(connectUberIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "Uber"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });

                            dGIS2NavigatorButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 2GIS path takes longitude, then latitude.
                                    Uri dGISIntentUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/"+listOfDrugstores.get(indexOfDrugstore).longc+","+listOfDrugstores.get(indexOfDrugstore).latc);
                                    Intent connect2GISIntent = new Intent(Intent.ACTION_VIEW, dGISIntentUri);

                                    try {
                                        startActivity(connect2GISIntent);
                                    } catch (ActivityNotFoundException e) {
                                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                                            Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                            startActivity(toPlayMarketIntent);
                                        } else {
                                            new AlertDialog.Builder(InfoShower.this)
                                                    .setTitle(getResources().getString(R.string.ups_text))
                                                    .setMessage(getResources().getString(R.string.app_not_found, "2GIS"))
                                                    .setNegativeButton(getResources().getString(R.string.understand), null).show();
                                        }
                                    }
                                }
                            });
                        }
                    });

                    // Shares a plain-text summary: drug list, price, name and address, map links
                    // built from the coordinates, the phone and fixed promotional links.
                    shareButtonYandex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Amplitude.getInstance().logEvent("click_on_share_button");

                            // Reads the drugs builder, which holds the complete formatted list by
                            // the time any click can happen.
                            String textToSend = drugs.toString();
                            String priceText = listOfDrugstores.get(indexOfDrugstore).sumPrice;
                            String drugstoreName = listOfDrugstores.get(indexOfDrugstore).drugstore;
                            String drugstoreAddress = listOfDrugstores.get(indexOfDrugstore).address;
                            String phoneText = listOfDrugstores.get(indexOfDrugstore).phone;
                            // The Google link takes "lat,lon", for example "41.3,69.2", and uses
                            // it both as the query and as the map centre.
                            String linkToGMaps = listOfDrugstores.get(indexOfDrugstore).latc + "," + listOfDrugstores.get(indexOfDrugstore).longc;
                            // The Yandex link takes "lon,lat", for example "69.2,41.3", the
                            // reverse of the Google one.
                            String linkToYMaps = listOfDrugstores.get(indexOfDrugstore).longc + "," + listOfDrugstores.get(indexOfDrugstore).latc;
                            String price;

                            // A total of exactly "0" is shared as "..." so a zero sum is not shown
                            // as a price; any other string is used as is.
                            if(priceText.equals("0")) {
                                price = "...";
                            } else {
                                price = priceText;
                            }

                            // ACTION_SEND with text/plain, started directly, so the system picks
                            // or asks for the receiving app.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");
                            // The currency word is fixed in the text here, unlike the panel, which
                            // appends Data.currencyText.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend +
                                            "\n\n" +
                                            price +
                                            " сум" +
                                            "\n\n" +
                                            drugstoreName +
                                            " (" +
                                            drugstoreAddress +
                                            ")" +
                                            "\n\nGoogle Maps:" +
                                            "\nhttps://www.google.ru/maps?q=" +
                                            linkToGMaps +
                                            "&ll=" +
                                            linkToGMaps +
                                            "&z=15" +
                                            "\n\nYandex Maps:" +
                                            "\nhttps://yandex.ru/maps/?pt=" +
                                            linkToYMaps +
                                            "&z=15&l=map" +
                                            "\n\n" +
                                            phoneText +
                                            "\n\n\n" +
                                            "Telegram Bot: https://t.me/ExampleBot" +
                                            "\nAndroid: https://links.example/android" +
                                            "\niOS: http://links.example/ios");

                            // Not wrapped in a try block, so a device with no handler for
                            // text/plain sends throws ActivityNotFoundException here.
                            startActivity(sendIntent);
                        }
                    });

                    // Allows a call only during opening hours worked out from workTime; outside
                    // them a "pharmacy closed" toast is shown instead.
                    callButtonYandex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Spaces are removed before splitting on "-", so "08:00 - 22:00"
                            // becomes ["08:00", "22:00"]; a missing workTime reads as "".
                            String[] times = StringUtils.defaultString(listOfDrugstores.get(indexOfDrugstore).workTime).replace(" ", "").split("-");
                            // hours of the day during which the pharmacy is open
                            ArrayList<Integer> availableHours = new ArrayList<>();
                            int lastHour;
                            int firstHour;

                            // Full-time pharmacies and strings without a dash skip parsing and
                            // allow every hour; a missing isFullTime is not full time.
                            if(times.length > 1 && !"true".equals(listOfDrugstores.get(indexOfDrugstore).isFullTime)) {
                                // The hour is the part before ":" or "."; "8.30" gives 8, and a
                                // value with neither separator gives 0.
                                if(times[0].contains(":")) {
                                    firstHour = Integer.parseInt(times[0].split(":")[0]);
                                } else if (times[0].contains(".")) {
                                    firstHour = Integer.parseInt(times[0].split("\\.")[0]);
                                } else {
                                    firstHour = 0;
                                }

                                // Same parsing for the closing time, for example "22:00" gives 22.
                                if(times[1].contains(":")) {
                                    lastHour = Integer.parseInt(times[1].split(":")[0]);
                                } else if (times[1].contains(".")) {
                                    lastHour = Integer.parseInt(times[1].split("\\.")[0]);
                                } else {
                                    // A closing time with no separator becomes 25, so the same-day
                                    // loop fills hours from the opening hour through 25, covering
                                    // the rest of the day.
                                    lastHour = 25;
                                }

                                // Same-day range, inclusive of the closing hour: 08:00-22:00
                                // allows 8 through 22, so a tap at 22:40 still counts as open.
                                if(lastHour > firstHour) {
                                    for(int i = firstHour; i < lastHour + 1; i++) {
                                        availableHours.add(i);
                                    }
                                } else {
                                    for(int i = firstHour; i < 24; i++) {
                                        availableHours.add(i);
                                    }

                                    for(int i = 0; i < lastHour; i++) {
                                        availableHours.add(i);
                                    }
                                }
                            } else {
                                // Adds 0 through 24; 24 never matches HOUR_OF_DAY, so this simply
                                // allows every hour.
                                for(int i = 0; i < 25; i++) {
                                    availableHours.add(i);
                                }
                            }

                            // Uses the device's default time zone, so the check depends on the
                            // phone's clock rather than the pharmacy's location.
                            if(availableHours.contains(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {
                                Amplitude.getInstance().logEvent("click_on_call_button");

                                // Logs the call server-side with the first number of a
                                // comma-separated phone list, the pharmacy name, the drug text and
                                // the country code; both callbacks are empty, so the result never
                                // affects the dialing.
                                Data.retrofit.sendQuery(Data.sha).querySavePhoneOfCalledDrugstore(listOfDrugstores.get(indexOfDrugstore).phone.split(",")[0], listOfDrugstores.get(indexOfDrugstore).drugstore, drugs.toString(), Data.countryCode).enqueue(new Callback<Boolean>() {
                                    @Override
                                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                    }

                                    @Override
                                    public void onFailure(Call<Boolean> call, Throwable t) {
                                    }
                                });

                                // Devices without a phone radio report PHONE_TYPE_NONE and get a
                                // toast instead of the dialer.
                                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                    Instruments.showToastMessage(InfoShower.this, "Звонки не поддерживаются.", 0);
                                } else {
                                    // Takes the first number when several are separated by
                                    // commas, for example "+998 71 123,+998 90 456" dials
                                    // "+998 71 123".
                                    Uri number = Uri.parse("tel:" + listOfDrugstores.get(indexOfDrugstore).phone.split(",")[0]);
                                    // ACTION_DIAL opens the dialer with the number filled in;
                                    // the user still has to place the call, so it needs no
                                    // CALL_PHONE permission.
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);

                                    startActivity(callIntent);
                                }
                            } else {
                                Instruments.showToastMessage(InfoShower.this, getResources().getString(R.string.pharmacy_closed), 0);
                            }
                        }
                    });

                    // The rating arrives as a string; the literal "null" means no rating and is
                    // shown as "0.0".
                    if(!listOfDrugstores.get(i).rating.equals("null")) {
                        double ratingNumber = Double.parseDouble(listOfDrugstores.get(i).rating);

                        // Locale.ROOT forces a dot as the decimal separator whatever the device
                        // locale; for example 4.27 becomes "4.3".
                        String formattedRating = String.format(Locale.ROOT, "%.1f", ratingNumber);

                        ratingYandexTextView.setText(formattedRating);
                    } else {
                        String formattedRating = String.format(Locale.ROOT, "%.1f", 0.0);

                        ratingYandexTextView.setText(formattedRating);
                    }

                    // Shows a help dialog for the rating; setCancelable(false) means back presses
                    // and outside taps do not close it.
                    ratingInfoYandex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(InfoShower.this);
                            builder.setMessage(getResources().getString(R.string.raiting_desc_text))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                        // The close button simply cancels the dialog; nothing else
                                        // is done.
                                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .setTitle(getResources().getString(R.string.raiting_text))
                                    .setIcon(R.drawable.info_icon);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });

                    // Opens a full-screen complaint form; the send button checks the phone, builds
                    // a message from the ticked boxes and free text, and posts it with the
                    // pharmacy details.
                    complaintYandex.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Amplitude.getInstance().logEvent("click_on_complaint_button");

                            LayoutInflater complaintWindow = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View popupViewComplaint = complaintWindow.inflate(R.layout.popup_window_for_complain, null);

                            final PopupWindow popupWindowComplaint = new PopupWindow(popupViewComplaint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                            // Anchored to drugstoreTextViewGoogle rather than yandexView, so that
                            // view must be attached for the popup to show.
                            popupWindowComplaint.showAtLocation(drugstoreTextViewGoogle, Gravity.CENTER, 0, 0);

                            MaterialButton sendComplaintButton = popupWindowComplaint.getContentView().findViewById(R.id.send_complaint_button);
                            ImageButton exitComplaintButton = popupWindowComplaint.getContentView().findViewById(R.id.cross_complaint_button);

                            // The user's contact phone for the complaint, checked before anything
                            // is sent.
                            EditText phoneEditText = popupWindowComplaint.getContentView().findViewById(R.id.phone_edit_text);
                            EditText complaintEditText = popupWindowComplaint.getContentView().findViewById(R.id.complaint_edit_text);

                            CheckBox wrongPriceCheckBox = popupWindowComplaint.getContentView().findViewById(R.id.wrong_price_checkbox);
                            CheckBox wrongPhoneCheckBox = popupWindowComplaint.getContentView().findViewById(R.id.wrong_phone_checkbox);
                            CheckBox wrongAddressCheckBox = popupWindowComplaint.getContentView().findViewById(R.id.wrong_address_checkbox);
                            CheckBox wrongDrugNameCheckBox = popupWindowComplaint.getContentView().findViewById(R.id.wrong_drug_checkbox);

                            // Placeholder chosen by Instruments.getPlaceholderByCountry for the
                            // current Data.countryCode.
                            phoneEditText.setHint(Instruments.getPlaceholderByCountry(Data.countryCode));

                            // Prefills a phone previously saved under the "phone" key, so repeat
                            // complaints need no retyping.
                            if (Constants.infoAboutUser.contains("phone"))
                                phoneEditText.setText(Constants.infoAboutUser.getString("phone", ""));

                            // The phone check decides whether anything is sent; when it fails the
                            // popup stays open with the error shown.
                            sendComplaintButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When checkRegexForPhone returns true for the entered text,
                                    // an error is set on the field and nothing is sent.
                                    if(Instruments.checkRegexForPhone(phoneEditText.getText().toString())) {
                                        phoneEditText.setError(getResources().getString(R.string.write_correct_phone_text));
                                    } else {

                                        // The request is sent only when both fields have text
                                        // objects and the pharmacy has a name; the thanks dialog
                                        // below is shown either way.
                                        if (phoneEditText.getText() != null && complaintEditText.getText() != null && listOfDrugstores.get(indexOfDrugstore).drugstore != null) {

                                            // Message is the labels of the ticked boxes followed
                                            // by the free text, each ending in a newline; ticking
                                            // price and address and typing "closed" gives three
                                            // lines.
                                            StringBuilder message = new StringBuilder();

                                            if(wrongPriceCheckBox.isChecked()) {
                                                message.append(wrongPriceCheckBox.getText().toString());
                                                message.append("\n");
                                            }

                                            if(wrongPhoneCheckBox.isChecked()) {
                                                message.append(wrongPhoneCheckBox.getText().toString());
                                                message.append("\n");
                                            }

                                            if(wrongAddressCheckBox.isChecked()) {
                                                message.append(wrongAddressCheckBox.getText().toString());
                                                message.append("\n");
                                            }

                                            if(wrongDrugNameCheckBox.isChecked()) {
                                                message.append(wrongDrugNameCheckBox.getText().toString());
                                                message.append("\n");
                                            }

                                            // Empty free text is left out, so a complaint with
                                            // only ticked boxes has just their labels.
                                            if(!complaintEditText.getText().toString().equals("")) {
                                                message.append(complaintEditText.getText().toString());
                                                message.append("\n");
                                            }

                                            // Posts phone, message, pharmacy name, drug text,
                                            // prices, pharmacy phone, address, vendors, a platform
                                            // tag and country code; both callbacks are empty, so
                                            // failures are not reported to the user.
                                            Data.retrofit.sendQueryWithoutLang(Data.sha).querySendComplaint(phoneEditText.getText().toString(),
                                                    message.toString(),
                                                    listOfDrugstores.get(indexOfDrugstore).drugstore,
                                                    drugs.toString(),
                                                    prices.toString(),
                                                    listOfDrugstores.get(indexOfDrugstore).phone,
                                                    listOfDrugstores.get(indexOfDrugstore).address,
                                                    vendors.toString(),
                                                    "android",
                                                    Data.countryCode).enqueue(new Callback<ComplainStorage>() {
                                                @Override
                                                public void onResponse(Call<ComplainStorage> call, Response<ComplainStorage> response) {
                                                }

                                                @Override
                                                public void onFailure(Call<ComplainStorage> call, Throwable t) {
                                                }
                                            });
                                        }

                                        // Dismisses the form and thanks the user right after
                                        // enqueueing, without waiting for the server response.
                                        popupWindowComplaint.dismiss();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(InfoShower.this);
                                        builder.setMessage(getResources().getString(R.string.thanks_desc_text))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                                        dialog.cancel();
                                                    }
                                                })
                                                .setTitle(getResources().getString(R.string.thanks_text))
                                                .setIcon(R.drawable.thanks_icon);
                                        // Non-cancelable dialog closed only by its button.
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                }
                            });

                            // Closing discards whatever was typed; a new popup is inflated on the
                            // next complaint click.
                            exitComplaintButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindowComplaint.dismiss();
                                }
                            });

                        }
                    });

                    // Contacts start hidden on every tap, so a previous pharmacy's contacts never
                    // carry over; any non-empty contact below reveals the row and the phone text.
                    contactButtonsViewYandex.setVisibility(View.GONE);
                    phoneTextViewYandex.setVisibility(View.GONE);

                    // Null and empty strings are both treated as no contact.
                    if (listOfDrugstores.get(i).whatsappContact != null) {
                        if (!listOfDrugstores.get(i).whatsappContact.equals("")) {
                            contactButtonsViewYandex.setVisibility(View.VISIBLE);
                            phoneTextViewYandex.setVisibility(View.VISIBLE);

                            whatsappButtonYandex.setVisibility(View.VISIBLE);
                            whatsappButtonYandex.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_whatsapp_button");

                                    // The contact value is appended to the messenger link exactly
                                    // as stored, without stripping spaces or a leading plus.
                                    String url = "https://api.whatsapp.com/send?phone=" + listOfDrugstores.get(indexOfDrugstore).whatsappContact;
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    // Started without a try block, so a device with nothing to
                                    // open the link throws ActivityNotFoundException.
                                    startActivity(i);
                                }
                            });
                        } else {
                            whatsappButtonYandex.setVisibility(View.GONE);
                        }
                    } else {
                        whatsappButtonYandex.setVisibility(View.GONE);
                    }

                    // Same null or empty rule as the messenger contact; either contact alone is
                    // enough to show the contact row.
                    if (listOfDrugstores.get(i).telegramContact != null) {
                        if (!listOfDrugstores.get(i).telegramContact.equals("")) {
                            contactButtonsViewYandex.setVisibility(View.VISIBLE);
                            phoneTextViewYandex.setVisibility(View.VISIBLE);

                            telegramButtonYandex.setVisibility(View.VISIBLE);
                            telegramButtonYandex.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_telegram_button");

                                    // The handle is appended as is to the Telegram link.
                                    String url = "https://telegram.me/" + listOfDrugstores.get(indexOfDrugstore).telegramContact;
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            });
                        } else {
                            telegramButtonYandex.setVisibility(View.GONE);
                        }
                    } else {
                        telegramButtonYandex.setVisibility(View.GONE);
                    }

                    // The website button follows the same show or hide rule.
                    if (listOfDrugstores.get(i).websiteContact != null) {
                        if (!listOfDrugstores.get(i).websiteContact.equals("")) {
                            contactButtonsViewYandex.setVisibility(View.VISIBLE);
                            phoneTextViewYandex.setVisibility(View.VISIBLE);

                            websiteButtonYandex.setVisibility(View.VISIBLE);
                            websiteButtonYandex.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_website_button");

                                    // The stored value must be a full URI with a scheme for
                                    // ACTION_VIEW to find a browser.
                                    String myWebLink = listOfDrugstores.get(indexOfDrugstore).websiteContact;
                                    Intent myWebIntent = new Intent(Intent.ACTION_VIEW);
                                    myWebIntent.setData(Uri.parse(myWebLink));
                                    startActivity(myWebIntent);
                                }
                            });
                        } else {
                            websiteButtonYandex.setVisibility(View.GONE);
                        }
                    } else {
                        websiteButtonYandex.setVisibility(View.GONE);
                    }

                    // Stops at the first pharmacy whose phone matches, so later entries with the
                    // same phone are never used.
                    break;
                }
            }

            // Slides the panel to its resting position and fades it to full opacity over 500 ms;
            // this runs even when no pharmacy matched, leaving earlier text in place.
            bottomInfoPanelYandex.animate().setDuration(500).translationY(0).alpha(1f);

            // Returning true marks the tap as handled, so the map does not pass it on to other
            // listeners.
            return true;
        }
    };


    /**
     * Runs the restore before super.onCreate, so Data and the locale are already in place when the
     * layout and its strings are loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Does nothing on a fresh launch with no saved bundle, so the Data fields keep whatever
        // values they already hold.
        restoreDataIfAppWasInForeground(savedInstanceState);

        //Setting key for yandex map
        if(!Data.isMapYandexKeySet){
            // MapKit needs its key before initialize is called, so this step comes before the
            // initialize call below.
            MapKitFactory.setApiKey("YOUR_YANDEX_MAPKIT_API_KEY");
            // The flag is static, so the key is set once per process even if the activity is
            // created many times.
            Data.isMapYandexKeySet = true;
        }

        // Must run before the layout is inflated, because the layout may contain a Yandex map view
        // that needs MapKit started.
        MapKitFactory.initialize(this);
        super.onCreate(savedInstanceState);
        // Lets other code reach the live activity through the shared Data holder.
        Data.currentActivity = this;

        Amplitude.getInstance().logEvent("open_list_of_drugstores");

        // If the Google maps initialization throws, the stack trace is printed and setup goes on
        // without it.
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The helpers below fill views from this layout, so they must run after it is inflated.
        setContentView(R.layout.activity_info_shower);

        settingToolbar();

        // A new search's lists get the same update ages, images and favourites first as this
        // screen's own searches give them; restored lists have them already.
        if (savedInstanceState == null) {
            settingDrugstoresLastUpdateTime();
            addImageResourseToDrugstores();
            addFavoriteDrugstoresToTop();
        }

        setVariables();

        // Both containers are hidden right after setup, so neither map shows until later code
        // makes one visible.
        settingYandexMapView();
        // yandexView and googleView are used directly here, so the calls above must have assigned
        // them, or these lines throw NullPointerException.
        yandexView.setVisibility(View.GONE);
        googleView.setVisibility(View.GONE);

        // The Google map is set up only when Play services are available; otherwise googleView
        // stays hidden and unconfigured.
        if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
           settingGoogleMapView();
        }

        // The list setup runs last, after the maps and after any restored drugstore lists are in
        // Data.
        settingRV();

    }


    // A key org.json left out (its value was null) reads as null.
    private static String getAsStringOrNull(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }


    /**
     * Rebuilds the static Data state from the "state_jsonfile" file in internal storage, only when
     * the saved bundle has the "is_foreground" key.
     */
    private void restoreDataIfAppWasInForeground(Bundle savedInstanceState) {
        // A bundle without "is_foreground" is treated like a fresh start and nothing is read.
        if(savedInstanceState != null  && savedInstanceState.containsKey("is_foreground")){
            try {

                // The preferences handle may be null after the process is recreated, so it is
                // reopened under "usersettings" in private mode (0).
                if (Constants.infoAboutUser == null) {
                    Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);
                }

                String fileContent = null;

                // An IOException here is only logged, and fileContent stays null when the parse
                // step below runs.
                try {

                    FileInputStream fileInputStream = openFileInput("state_jsonfile");
                    // Sizes the buffer from available() and calls read once, so the whole file is
                    // expected to arrive in that single read.
                    byte[] input = new byte[fileInputStream.available()];
                    fileInputStream.read(input);
                    fileInputStream.close();
                    fileContent = new String(input, "UTF-8");

                } catch(IOException e){
                    e.printStackTrace();
                }

                // The file must hold a single JSON object; any parse or type error is caught by
                // the outer catch, which ends the restore at that point.
                JsonObject mainObject = new JsonParser().parse(fileContent).getAsJsonObject();

                // These top-level keys are required: a missing one makes get return null, so the
                // getAs call throws and the rest is not restored. org.json leaves out a key whose
                // value is null, so the lists' string keys are read with getAsStringOrNull.
                Data.quantityOfMedicinesNeeded = mainObject.get("quantityOfMedicinesNeeded").getAsInt();
                Data.choosedLanguage = mainObject.get("language").getAsString();
                Data.countryCode = mainObject.get("country_code").getAsString();
                Data.currencyText = mainObject.get("currency").getAsString();
                Data.isDeliveryOn = mainObject.get("delivery").getAsBoolean();
                Data.isBookingOn = mainObject.get("booking").getAsBoolean();
                Data.serverAppVersion = mainObject.get("mobile_version").getAsInt();
                Data.deliveryDistance = mainObject.get("distance").getAsInt();
                Data.arzonika = mainObject.get("arzonika").getAsBoolean();
                Data.isSkiniveON = mainObject.get("skinive").getAsBoolean();
                Data.isReminderOn = mainObject.get("is_reminder").getAsBoolean();
                Data.isMNNOn = mainObject.get("is_mnn").getAsBoolean();

                // Sets both the JVM default locale and the resources configuration, so formatting
                // and string lookup both use the saved language code.
                Locale newLocale = new Locale(Data.choosedLanguage);
                Locale.setDefault(newLocale);
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.locale = newLocale;
                // Applied before setContentView in onCreate, so the inflated layout picks up
                // strings in the restored language.
                res.updateConfiguration(conf, dm);

                //Restoring list of countries
                JsonArray jsonArray = mainObject.getAsJsonArray("listOfCountries");
                JsonObject object;
                // This starting value is replaced in each drugstore loop before it is used.
                JsonArray array = new JsonArray();
                InfoAboutAppDataStorage.Country country;
                // Gathers the drugs for one drugstore at a time and is passed to that drugstore's
                // card.
                ArrayList <InformationCard.Drugs> listForAdapter = new ArrayList <> ();

                // The lists are refilled, not appended to, when they still hold the saved state.
                Data.listOfCountries.clear();
                Data.listOfDrugstores.clear();
                Data.listOfDrugstoresSortedByLocation.clear();
                Data.listOfDrugstoresWithDeliveryAtTop.clear();
                Data.listOfDrugstoresWith24on7.clear();

                // Each country entry has six fields; they are appended to Data.listOfCountries in
                // file order.
                for(int i = 0; i < jsonArray.size(); i++){
                    object = jsonArray.get(i).getAsJsonObject();
                    country = new InfoAboutAppDataStorage.Country(getAsStringOrNull(object, "name_en"),
                            getAsStringOrNull(object, "name_ru"), getAsStringOrNull(object, "name_uz"),
                            getAsStringOrNull(object, "code"), getAsStringOrNull(object, "phone_placeholder"),
                            getAsStringOrNull(object, "support_phone"));
                    Data.listOfCountries.add(country);
                }

                //Restoring list of drugstores
                jsonArray = mainObject.getAsJsonArray("listOfDrugstores");
                // The four drugstore arrays share one record layout: a "drugs" array of seven
                // string fields, then the store fields, including the int fields "photo_id" and
                // "color_update".
                for(int i = 0; i < jsonArray.size(); i++){
                    object = jsonArray.get(i).getAsJsonObject();
                    // The "drugs" array is required on every store; if it is missing, array is
                    // null and size() throws.
                    array = object.getAsJsonArray("drugs");

                    for(int j = 0; j < array.size(); j++) {
                        // Reuses the object variable for each drug, so after this loop it no
                        // longer points at the drugstore.
                        object = array.get(j).getAsJsonObject();
                        listForAdapter.add(new InformationCard.Drugs(
                                getAsStringOrNull(object, "good_name"),
                                getAsStringOrNull(object, "good_id"),
                                getAsStringOrNull(object, "vendor_name"),
                                getAsStringOrNull(object, "country"),
                                getAsStringOrNull(object, "count"),
                                getAsStringOrNull(object, "price"),
                                getAsStringOrNull(object, "minimal_price")));
                    }
                    // Fetches the drugstore object again, because the drug loop overwrote object
                    // with the last drug.
                    object = jsonArray.get(i).getAsJsonObject();
                    // Example: two stores, the first with three drugs and the second with none,
                    // give a first card holding a three-item list and a second card holding an
                    // empty list.
                    Data.listOfDrugstores.add(new InformationCard(getAsStringOrNull(object, "org_name"),
                            getAsStringOrNull(object, "org_id"), listForAdapter, getAsStringOrNull(object, "address"),
                            getAsStringOrNull(object, "work_time"), getAsStringOrNull(object, "phone"),
                            getAsStringOrNull(object, "refpoint"), object.get("photo_id").getAsInt(),
                            getAsStringOrNull(object, "lat_c"), getAsStringOrNull(object, "long_c"),
                            getAsStringOrNull(object, "error"), getAsStringOrNull(object, "last_update"),
                            getAsStringOrNull(object, "is_fulltime"), getAsStringOrNull(object, "delivery"), getAsStringOrNull(object, "total_price"),
                            getAsStringOrNull(object, "whatsapp_contact"), getAsStringOrNull(object, "telegram_contact"),
                            getAsStringOrNull(object, "website_contact"), object.get("color_update").getAsInt(),
                            getAsStringOrNull(object, "org_raiting"), getAsStringOrNull(object, "image_url"),
                            getAsStringOrNull(object, "is_vet")));
                    // A new list is made after each card, so each card keeps its own drugs;
                    // reusing one list would merge every store's drugs into every card.
                    listForAdapter = new ArrayList <> ();
                }

                //Restoring list of drugstores sorted by location
                jsonArray = mainObject.getAsJsonArray("listOfDrugstoresSortedByLocation");
                // Same record layout as above, appended to the location-sorted list in the file's
                // order.
                for(int i = 0; i < jsonArray.size(); i++){
                    object = jsonArray.get(i).getAsJsonObject();
                    array = object.getAsJsonArray("drugs");

                    for(int j = 0; j < array.size(); j++) {
                        object = array.get(j).getAsJsonObject();
                        listForAdapter.add(new InformationCard.Drugs(getAsStringOrNull(object, "good_name"),
                                getAsStringOrNull(object, "good_id"), getAsStringOrNull(object, "vendor_name"),
                                getAsStringOrNull(object, "country"), getAsStringOrNull(object, "count"),
                                getAsStringOrNull(object, "price"), getAsStringOrNull(object, "minimal_price")));
                    }
                    // Fetches the store object again after the drug loop overwrote it.
                    object = jsonArray.get(i).getAsJsonObject();
                    Data.listOfDrugstoresSortedByLocation.add(new InformationCard(getAsStringOrNull(object, "org_name"),
                            getAsStringOrNull(object, "org_id"), listForAdapter, getAsStringOrNull(object, "address"),
                            getAsStringOrNull(object, "work_time"), getAsStringOrNull(object, "phone"),
                            getAsStringOrNull(object, "refpoint"), object.get("photo_id").getAsInt(), getAsStringOrNull(object, "lat_c"),
                            getAsStringOrNull(object, "long_c"), getAsStringOrNull(object, "error"), getAsStringOrNull(object, "last_update"),
                            getAsStringOrNull(object, "is_fulltime"), getAsStringOrNull(object, "delivery"),
                            getAsStringOrNull(object, "total_price"), getAsStringOrNull(object, "whatsapp_contact"),
                            getAsStringOrNull(object, "telegram_contact"), getAsStringOrNull(object, "website_contact"),
                            object.get("color_update").getAsInt(), getAsStringOrNull(object, "org_raiting"),
                            getAsStringOrNull(object, "image_url"), getAsStringOrNull(object, "is_vet")));
                    // A fresh list keeps the next store's drugs apart from this card's.
                    listForAdapter = new ArrayList <> ();
                }

                //Restoring list of drugstores with delivery at top
                jsonArray = mainObject.getAsJsonArray("listOfDrugstoresWithDeliveryAtTop");
                // Same layout again, for the list with delivery stores at the top, appended in
                // file order.
                for(int i = 0; i < jsonArray.size(); i++){
                    object = jsonArray.get(i).getAsJsonObject();
                    array = object.getAsJsonArray("drugs");

                    for(int j = 0; j < array.size(); j++) {
                        object = array.get(j).getAsJsonObject();
                        listForAdapter.add(new InformationCard.Drugs(getAsStringOrNull(object, "good_name"),
                                getAsStringOrNull(object, "good_id"), getAsStringOrNull(object, "vendor_name"),
                                getAsStringOrNull(object, "country"), getAsStringOrNull(object, "count"),
                                getAsStringOrNull(object, "price"), getAsStringOrNull(object, "minimal_price")));
                    }
                    // Fetches the store object again after the drug loop overwrote it.
                    object = jsonArray.get(i).getAsJsonObject();
                    Data.listOfDrugstoresWithDeliveryAtTop.add(new InformationCard(getAsStringOrNull(object, "org_name"),
                            getAsStringOrNull(object, "org_id"), listForAdapter, getAsStringOrNull(object, "address"),
                            getAsStringOrNull(object, "work_time"), getAsStringOrNull(object, "phone"), getAsStringOrNull(object, "refpoint"),
                            object.get("photo_id").getAsInt(), getAsStringOrNull(object, "lat_c"), getAsStringOrNull(object, "long_c"),
                            getAsStringOrNull(object, "error"), getAsStringOrNull(object, "last_update"), getAsStringOrNull(object, "is_fulltime"),
                            getAsStringOrNull(object, "delivery"), getAsStringOrNull(object, "total_price"), getAsStringOrNull(object, "whatsapp_contact"),
                            getAsStringOrNull(object, "telegram_contact"), getAsStringOrNull(object, "website_contact"), object.get("color_update").getAsInt(),
                            getAsStringOrNull(object, "org_raiting"), getAsStringOrNull(object, "image_url"), getAsStringOrNull(object, "is_vet")));
                    // A fresh list keeps the next store's drugs apart from this card's.
                    listForAdapter = new ArrayList <> ();
                }

                //Restoring list of drugstores open 24/7
                jsonArray = mainObject.getAsJsonArray("listOfDrugstoresWith24on7");
                // Same layout again, for the stores open around the clock, appended in file order.
                for(int i = 0; i < jsonArray.size(); i++){
                    object = jsonArray.get(i).getAsJsonObject();
                    array = object.getAsJsonArray("drugs");

                    for(int j = 0; j < array.size(); j++) {
                        object = array.get(j).getAsJsonObject();
                        listForAdapter.add(new InformationCard.Drugs(getAsStringOrNull(object, "good_name"),
                                getAsStringOrNull(object, "good_id"), getAsStringOrNull(object, "vendor_name"),
                                getAsStringOrNull(object, "country"), getAsStringOrNull(object, "count"),
                                getAsStringOrNull(object, "price"), getAsStringOrNull(object, "minimal_price")));
                    }
                    // Fetches the store object again after the drug loop overwrote it.
                    object = jsonArray.get(i).getAsJsonObject();
                    Data.listOfDrugstoresWith24on7.add(new InformationCard(getAsStringOrNull(object, "org_name"),
                            getAsStringOrNull(object, "org_id"), listForAdapter, getAsStringOrNull(object, "address"),
                            getAsStringOrNull(object, "work_time"), getAsStringOrNull(object, "phone"), getAsStringOrNull(object, "refpoint"),
                            object.get("photo_id").getAsInt(), getAsStringOrNull(object, "lat_c"), getAsStringOrNull(object, "long_c"),
                            getAsStringOrNull(object, "error"), getAsStringOrNull(object, "last_update"), getAsStringOrNull(object, "is_fulltime"),
                            getAsStringOrNull(object, "delivery"), getAsStringOrNull(object, "total_price"), getAsStringOrNull(object, "whatsapp_contact"),
                            getAsStringOrNull(object, "telegram_contact"), getAsStringOrNull(object, "website_contact"), object.get("color_update").getAsInt(),
                            getAsStringOrNull(object, "org_raiting"), getAsStringOrNull(object, "image_url"), getAsStringOrNull(object, "is_vet")));
                    // A fresh list keeps the next store's drugs apart from this card's.
                    listForAdapter = new ArrayList <> ();
                }
            } catch (Exception e){
                // Any failure during the restore is only logged, so onCreate goes on with whatever
                // state was rebuilt before the error.
                e.printStackTrace();
            }

        }
    }


    // Saves the country and drugstore lists plus app settings to "state_jsonfile" so the state can be restored later
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only this flag goes into the Bundle. The lists and settings are written to a file
        // instead, which keeps the Bundle's size independent of how many drugstores are loaded.
        outState.putBoolean("is_foreground", true);
        // Filled first but attached to the root object only at the end. If an exception interrupts
        // the loop, this array keeps the countries converted so far, and the root still stores it
        // under listOfCountries.
        JSONArray countiesJsonArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();

            // Example: with three countries the array ends up with three objects, each holding the
            // six keys name_en, name_ru, name_uz, code, phone_placeholder and support_phone. With
            // an empty list the loop does not run, and an empty array is still saved.
            for (int i = 0; i < Data.listOfCountries.size(); i++) {
                object.put("name_en", Data.listOfCountries.get(i).getNameEn());
                object.put("name_ru", Data.listOfCountries.get(i).getNameRu());
                object.put("name_uz", Data.listOfCountries.get(i).getNameUz());
                object.put("code", Data.listOfCountries.get(i).getCode());
                object.put("phone_placeholder", Data.listOfCountries.get(i).getPhonePlacehodler());
                object.put("support_phone", Data.listOfCountries.get(i).getSupportPhone());
                countiesJsonArray.put(object);
                // JSONArray.put stores a reference, not a copy, so a fresh object is needed before
                // the next pass. Reusing one object would make every array slot point at the same
                // object, holding only the last country's values.
                object= new JSONObject();

            }


        }catch (Exception e){e.printStackTrace();}

        // The four drugstore blocks that follow share one record layout: a nested drugs array plus
        // the same store keys. A field added to or removed from one block must be matched in the
        // other three, or entries from different lists in the same file will differ in shape.
        JSONArray listOfDrugstoresJsonArray = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            JSONArray jsonArray;
            for (int i = 0; i < Data.listOfDrugstores.size(); i++) {
                // A new drug array for every store, so each store's drugs key holds only that
                // store's own entries.
                jsonArray = new JSONArray();


                JSONObject jsonObjectDrugs = new JSONObject();
                // The inner try confines a failure to the drug list of a single store. If a getter
                // or the cast throws, the drugs already converted stay in jsonArray, and the store
                // is still written with all its other fields. Example: a store whose second drug
                // fails is saved with a drugs array of length one. If getDrugs returns null, the
                // size call throws here, and the store is saved with an empty drugs array.
                try{
                    for (int k = 0; k < Data.listOfDrugstores.get(i).getDrugs().size(); k++) {

                        // Each element from getDrugs is implicitly cast to InformationCard.Drugs.
                        // An element of any other type throws ClassCastException, which the catch
                        // below reduces to a printed stack trace.
                        jsonObjectDrugs.put("good_name",Data.listOfDrugstores.get(i).getDrugs().get(k).getGoodname());

                        jsonObjectDrugs.put("good_id",Data.listOfDrugstores.get(i).getDrugs().get(k).getGoodID());

                        jsonObjectDrugs.put("vendor_name",Data.listOfDrugstores.get(i).getDrugs().get(k).getVendor());
                        jsonObjectDrugs.put("country",Data.listOfDrugstores.get(i).getDrugs().get(k).getCountry());
                        // The count key is filled from getMaxCount, not from a field named count,
                        // so a reader of the file sees the maximum count under this key.
                        jsonObjectDrugs.put("count",Data.listOfDrugstores.get(i).getDrugs().get(k).getMaxCount());
                        jsonObjectDrugs.put("price",Data.listOfDrugstores.get(i).getDrugs().get(k).getPrice());
                        jsonObjectDrugs.put("minimal_price",Data.listOfDrugstores.get(i).getDrugs().get(k).getMinimalPrice());
                        jsonArray.put(jsonObjectDrugs);
                        jsonObjectDrugs = new JSONObject();
                    }
                }catch (Exception e){
                    e.printStackTrace();}






                // Attached before any store field is read, so the drugs key is present even when
                // the inner loop stopped early.
                object.put("drugs",jsonArray);
                // An exception from any of these getters escapes to the outer catch, which ends
                // the loop for the whole list. The half-built object for that store is dropped,
                // later stores are skipped, and stores already added remain. Example: a failure at
                // index 3 of ten stores leaves entries 0 to 2. Each list has its own outer try, so
                // the next list is still built.
                object.put("org_name", Data.listOfDrugstores.get(i).getDrugstore());
                object.put("org_id", Data.listOfDrugstores.get(i).getDrugstoreID());
                // In Android's org.json, putting a null value removes the key. A getter that
                // returns null therefore leaves that key out of the entry instead of writing JSON
                // null.
                object.put("address", Data.listOfDrugstores.get(i).getAddress());
                object.put("work_time", Data.listOfDrugstores.get(i).getWorkTime());
                object.put("phone", Data.listOfDrugstores.get(i).getPhone());
                object.put("photo_id", Data.listOfDrugstores.get(i).getPhotoId());
                object.put("refpoint", Data.listOfDrugstores.get(i).getRefpoint());
                object.put("lat_c", Data.listOfDrugstores.get(i).getLatc());
                object.put("long_c", Data.listOfDrugstores.get(i).getLongc());
                object.put("error", Data.listOfDrugstores.get(i).getError());
                object.put("last_update", Data.listOfDrugstores.get(i).getLastUpdate());
                object.put("is_fulltime", Data.listOfDrugstores.get(i).getIsFullTime());
                object.put("delivery", Data.listOfDrugstores.get(i).getHasDelivery());
                object.put("total_price", Data.listOfDrugstores.get(i).getSumPrice());
                object.put("whatsapp_contact", Data.listOfDrugstores.get(i).getWhatsappContact());
                object.put("telegram_contact", Data.listOfDrugstores.get(i).getTelegramContact());
                object.put("website_contact", Data.listOfDrugstores.get(i).getWebsiteContact());
                object.put("color_update", Data.listOfDrugstores.get(i).getColorOfUpdateTimeText());
                // The key is spelled org_raiting and carries getRating(). It is written this way
                // in all four blocks, so anything reading the file has to match this spelling.
                object.put("org_raiting", Data.listOfDrugstores.get(i).getRating());
                object.put("image_url", Data.listOfDrugstores.get(i).getImageUrl());
                object.put("is_vet", Data.listOfDrugstores.get(i).getIsVet());
                // Stores are appended in list order, so the saved array keeps the ordering that
                // Data.listOfDrugstores had at save time.
                listOfDrugstoresJsonArray.put(object);
                object= new JSONObject();

            }


        }catch (Exception e){e.printStackTrace();}

        // The same conversion is applied to listOfDrugstoresSortedByLocation. A store that also
        // appears in another list is written again here as a separate copy, so the file does not
        // share entries between lists.
        JSONArray listOfDrugstoresSortedByLocationJsonArray = new JSONArray();
        try {

            JSONObject object = new JSONObject();
            JSONArray jsonArray;
            for (int i = 0; i < Data.listOfDrugstoresSortedByLocation.size(); i++) {
                jsonArray = new JSONArray();


                JSONObject jsonObjectDrugs = new JSONObject();
                try{
                    for (int k = 0; k < Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().size(); k++) {

                        jsonObjectDrugs.put("good_name",Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k).getGoodname());

                        jsonObjectDrugs.put("good_id",Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k).getGoodID());

                        jsonObjectDrugs.put("vendor_name",Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k).getVendor());
                        jsonObjectDrugs.put("country",Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k).getCountry());
                        jsonObjectDrugs.put("count",Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k).getMaxCount());
                        jsonObjectDrugs.put("price",Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k).getPrice());
                        jsonObjectDrugs.put("minimal_price",Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k).getMinimalPrice());

                        jsonArray.put(jsonObjectDrugs);
                        jsonObjectDrugs = new JSONObject();
                    }
                }catch (Exception e){
                    e.printStackTrace();}




                object.put("drugs",jsonArray);
                object.put("org_name", Data.listOfDrugstoresSortedByLocation.get(i).getDrugstore());
                object.put("org_id", Data.listOfDrugstoresSortedByLocation.get(i).getDrugstoreID());
                object.put("address", Data.listOfDrugstoresSortedByLocation.get(i).getAddress());
                object.put("work_time", Data.listOfDrugstoresSortedByLocation.get(i).getWorkTime());
                object.put("phone", Data.listOfDrugstoresSortedByLocation.get(i).getPhone());
                object.put("photo_id", Data.listOfDrugstoresSortedByLocation.get(i).getPhotoId());
                object.put("refpoint", Data.listOfDrugstoresSortedByLocation.get(i).getRefpoint());
                object.put("lat_c", Data.listOfDrugstoresSortedByLocation.get(i).getLatc());
                object.put("long_c", Data.listOfDrugstoresSortedByLocation.get(i).getLongc());
                object.put("error", Data.listOfDrugstoresSortedByLocation.get(i).getError());
                object.put("last_update", Data.listOfDrugstoresSortedByLocation.get(i).getLastUpdate());
                object.put("is_fulltime", Data.listOfDrugstoresSortedByLocation.get(i).getIsFullTime());
                object.put("delivery", Data.listOfDrugstoresSortedByLocation.get(i).getHasDelivery());
                object.put("total_price", Data.listOfDrugstoresSortedByLocation.get(i).getSumPrice());
                object.put("whatsapp_contact", Data.listOfDrugstoresSortedByLocation.get(i).getWhatsappContact());
                object.put("telegram_contact", Data.listOfDrugstoresSortedByLocation.get(i).getTelegramContact());
                object.put("website_contact", Data.listOfDrugstoresSortedByLocation.get(i).getWebsiteContact());
                object.put("color_update", Data.listOfDrugstoresSortedByLocation.get(i).getColorOfUpdateTimeText());
                object.put("org_raiting", Data.listOfDrugstoresSortedByLocation.get(i).getRating());
                object.put("image_url", Data.listOfDrugstoresSortedByLocation.get(i).getImageUrl());
                object.put("is_vet", Data.listOfDrugstoresSortedByLocation.get(i).getIsVet());
                listOfDrugstoresSortedByLocationJsonArray.put(object);
                object= new JSONObject();

            }


        }catch (Exception e){e.printStackTrace();}

        // The same conversion is applied to listOfDrugstoresWithDeliveryAtTop. Because entries are
        // appended by index, whatever ordering that list holds, such as delivery stores first, is
        // preserved in the array.
        JSONArray listOfDrugstoresWithDeliveryAtTopJsonArray = new JSONArray();
        try {

            JSONObject object = new JSONObject();
            JSONArray jsonArray;
            for (int i = 0; i < Data.listOfDrugstoresWithDeliveryAtTop.size(); i++) {
                jsonArray = new JSONArray();


                JSONObject jsonObjectDrugs = new JSONObject();
                try{
                    for (int k = 0; k < Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().size(); k++) {

                        jsonObjectDrugs.put("good_name",Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k).getGoodname());

                        jsonObjectDrugs.put("good_id",Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k).getGoodID());

                        jsonObjectDrugs.put("vendor_name",Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k).getVendor());
                        jsonObjectDrugs.put("country",Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k).getCountry());
                        jsonObjectDrugs.put("count",Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k).getMaxCount());
                        jsonObjectDrugs.put("price",Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k).getPrice());
                        jsonObjectDrugs.put("minimal_price",Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k).getMinimalPrice());

                        jsonArray.put(jsonObjectDrugs);
                        jsonObjectDrugs = new JSONObject();
                    }
                }catch (Exception e){
                    e.printStackTrace();}




                object.put("drugs",jsonArray);
                object.put("org_name", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugstore());
                object.put("org_id", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugstoreID());
                object.put("address", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getAddress());
                object.put("work_time", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getWorkTime());
                object.put("phone", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getPhone());
                object.put("photo_id", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getPhotoId());
                object.put("refpoint", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getRefpoint());
                object.put("lat_c", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getLatc());
                object.put("long_c", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getLongc());
                object.put("error", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getError());
                object.put("last_update", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getLastUpdate());
                object.put("is_fulltime", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getIsFullTime());
                object.put("delivery", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getHasDelivery());
                object.put("total_price", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getSumPrice());
                object.put("whatsapp_contact", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getWhatsappContact());
                object.put("telegram_contact", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getTelegramContact());
                object.put("website_contact", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getWebsiteContact());
                object.put("color_update", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getColorOfUpdateTimeText());
                object.put("org_raiting", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getRating());
                object.put("image_url", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getImageUrl());
                object.put("is_vet", Data.listOfDrugstoresWithDeliveryAtTop.get(i).getIsVet());
                listOfDrugstoresWithDeliveryAtTopJsonArray.put(object);
                object= new JSONObject();

            }


        }catch (Exception e){e.printStackTrace();}

        // The same conversion is applied to listOfDrugstoresWith24on7, the last list. As with the
        // others, its failures are caught locally, so the root object below is still assembled.
        JSONArray listOfDrugstoresWith24on7JsonArray = new JSONArray();
        try {

            JSONObject object = new JSONObject();
            JSONArray jsonArray;
            for (int i = 0; i < Data.listOfDrugstoresWith24on7.size(); i++) {
                jsonArray = new JSONArray();


                JSONObject jsonObjectDrugs = new JSONObject();
                try{
                    for (int k = 0; k < Data.listOfDrugstoresWith24on7.get(i).getDrugs().size(); k++) {

                        jsonObjectDrugs.put("good_name",Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k).getGoodname());

                        jsonObjectDrugs.put("good_id",Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k).getGoodID());

                        jsonObjectDrugs.put("vendor_name",Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k).getVendor());
                        jsonObjectDrugs.put("country",Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k).getCountry());
                        jsonObjectDrugs.put("count",Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k).getMaxCount());
                        jsonObjectDrugs.put("price",Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k).getPrice());
                        jsonObjectDrugs.put("minimal_price",Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k).getMinimalPrice());

                        jsonArray.put(jsonObjectDrugs);
                        jsonObjectDrugs = new JSONObject();
                    }
                }catch (Exception e){
                    e.printStackTrace();}




                object.put("drugs",jsonArray);
                object.put("org_name", Data.listOfDrugstoresWith24on7.get(i).getDrugstore());
                object.put("org_id", Data.listOfDrugstoresWith24on7.get(i).getDrugstoreID());
                object.put("address", Data.listOfDrugstoresWith24on7.get(i).getAddress());
                object.put("work_time", Data.listOfDrugstoresWith24on7.get(i).getWorkTime());
                object.put("phone", Data.listOfDrugstoresWith24on7.get(i).getPhone());
                object.put("photo_id", Data.listOfDrugstoresWith24on7.get(i).getPhotoId());
                object.put("refpoint", Data.listOfDrugstoresWith24on7.get(i).getRefpoint());
                object.put("lat_c", Data.listOfDrugstoresWith24on7.get(i).getLatc());
                object.put("long_c", Data.listOfDrugstoresWith24on7.get(i).getLongc());
                object.put("error", Data.listOfDrugstoresWith24on7.get(i).getError());
                object.put("last_update", Data.listOfDrugstoresWith24on7.get(i).getLastUpdate());
                object.put("is_fulltime", Data.listOfDrugstoresWith24on7.get(i).getIsFullTime());
                object.put("delivery", Data.listOfDrugstoresWith24on7.get(i).getHasDelivery());
                object.put("total_price", Data.listOfDrugstoresWith24on7.get(i).getSumPrice());
                object.put("whatsapp_contact", Data.listOfDrugstoresWith24on7.get(i).getWhatsappContact());
                object.put("telegram_contact", Data.listOfDrugstoresWith24on7.get(i).getTelegramContact());
                object.put("website_contact", Data.listOfDrugstoresWith24on7.get(i).getWebsiteContact());
                object.put("color_update", Data.listOfDrugstoresWith24on7.get(i).getColorOfUpdateTimeText());
                object.put("org_raiting", Data.listOfDrugstoresWith24on7.get(i).getRating());
                object.put("image_url", Data.listOfDrugstoresWith24on7.get(i).getImageUrl());
                object.put("is_vet", Data.listOfDrugstoresWith24on7.get(i).getIsVet());
                listOfDrugstoresWith24on7JsonArray.put(object);
                object= new JSONObject();

            }


        }catch (Exception e){e.printStackTrace();}

        // The root object gathers the five arrays and the settings from Data under fixed top-level
        // keys, and these keys define the file's layout. An exception here or while writing is
        // caught by the empty catch below, and the method still continues to the super call.
        try {
            JSONObject object = new JSONObject();
            object.put("quantityOfMedicinesNeeded", Data.quantityOfMedicinesNeeded);
            object.put("listOfCountries", countiesJsonArray);
            object.put("listOfDrugstores", listOfDrugstoresJsonArray);
            object.put("listOfDrugstoresSortedByLocation",listOfDrugstoresSortedByLocationJsonArray);
            object.put("listOfDrugstoresWithDeliveryAtTop",listOfDrugstoresWithDeliveryAtTopJsonArray);
            object.put("listOfDrugstoresWith24on7", listOfDrugstoresWith24on7JsonArray);
            object.put("language", Data.choosedLanguage);
            object.put("country_code", Data.countryCode);
            object.put("currency", Data.currencyText);
            // Several settings are stored under keys that differ from their field names:
            // isDeliveryOn as delivery, serverAppVersion as mobile_version, deliveryDistance as
            // distance, and isSkiniveON as skinive. The top-level delivery key sits at a different
            // level from the per-store delivery key, so the two do not clash.
            object.put("delivery", Data.isDeliveryOn);
            object.put("booking", Data.isBookingOn);
            object.put("mobile_version", Data.serverAppVersion);
            object.put("distance", Data.deliveryDistance);
            object.put("arzonika", Data.arzonika);
            object.put("skinive", Data.isSkiniveON);
            object.put("is_reminder", Data.isReminderOn);
            object.put("is_mnn", Data.isMNNOn);
            // The whole state is serialized to one string in memory before the file is touched, so
            // nothing is written unless every put above succeeded.
            String jsonString = object.toString();
            // getFileStreamPath resolves to the same private files directory that openFileOutput
            // uses. This removes the previous state file before the new one is created.
            if (getBaseContext().getFileStreamPath("state_jsonfile").exists()) {
                getBaseContext().getFileStreamPath("state_jsonfile").delete();

            }


            // MODE_PRIVATE makes the file readable only by this app and replaces existing content
            // rather than appending. getBytes below uses the platform default charset, which on
            // Android is UTF-8, so non-ASCII names are stored as UTF-8.
            FileOutputStream fileOutputStream = openFileOutput("state_jsonfile", Context.MODE_PRIVATE);


//write the file
            fileOutputStream.write(jsonString.getBytes());

//close the file after writing
            fileOutputStream.close();}
        catch (Exception e){

        }


        // The superclass call runs last, after the file has been written. It stores the
        // framework's own view state into the same Bundle that already holds is_foreground.
        super.onSaveInstanceState(outState);

    }


    private void settingYandexMapView() {
        yandexMapview = (MapView) findViewById(R.id.map_y);

        // Move camera to the default city center
        yandexMapview.getMap().move(
                new CameraPosition(new Point(41.310886, 69.279873), 12.0f, 0.0f, 0.0f),
                new Animation(Animation.Type.SMOOTH, 0),
                null);

        // Set a listener for camera changes
        yandexMapview.getMap().addCameraListener(this);

        yandexMapview.getMap().addInputListener(this);


        // Pins are drawn into a separate child collection so they can be cleared as a group
        // without touching other map objects.
        mapObjects = yandexMapview.getMap().getMapObjects().addCollection();

        // The user location layer is bound to this map window; with the object listener set to
        // this activity, the layer's callbacks come here.
        userLocationLayer = MapKitFactory.getInstance().createUserLocationLayer(yandexMapview.getMapWindow());
        userLocationLayer.setVisible(true);
        userLocationLayer.setHeadingEnabled(false);
        userLocationLayer.setObjectListener(this);
        // Runs last because drawing needs mapObjects to exist.
        drawingPinsOnTheYandexMaps();

    }


    @Override
    public void onMapTap(Map map, Point point) {
        // Over 500 ms the panel slides back to its resting offset while fading to alpha 0, so a
        // tap anywhere on the map hides it without moving it.
        bottomInfoPanelYandex.animate().setDuration(500).translationY(0).alpha(0);
    }


    /**
     * Needs recyclerView and cards to be set beforehand; the ad card is inserted before the
     * adapter is built, so the first layout already includes it.
     */
    private void settingRV(){
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);


        // Stored in static Data so other code reads the same value; it defaults to 1 when the
        // intent has no such extra.
        Data.quantityOfMedicinesNeeded=getIntent().getIntExtra("quantity_of_medicines_needed", 1);

        addAdsInfoIfNeeded();

        adapter = new RVAdapter(cards, Data.quantityOfMedicinesNeeded, widthDisplay);
        recyclerView.setAdapter(adapter);
    }



    /**
     * Inserts a placeholder card tagged "ADS" at index 1, so the first result stays on top: cards
     * [A, B] becomes [A, ADS, B], and [A] becomes [A, ADS]. An empty list is skipped because
     * add(1, …) on it would throw IndexOutOfBoundsException.
     */
    private void addAdsInfoIfNeeded() {
        if(Data.adsAdditionalMedicines!=null && Data.adsAdditionalMedicines.size()>0){
            if(cards.size()!=0){

                cards.add(1,new InformationCard("ADS","",new ArrayList<InformationCard.Drugs>(),"", "","","", 1,"", "", "","","", "","","","","",1,"5.0","",""));
            }
        }
    }




    /**
     * Shows a blocking progress dialog, builds one JSON request and starts the price, location,
     * delivery chain; when offline it only shows a toast.
     */
    void sendSearchRequest(){
        if(isOnline()){
            // Neither touches outside nor back can cancel the dialog, so it closes only when one
            // of the callbacks below dismisses it.
            progressDialog = new ProgressDialog(InfoShower.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.loading_drug_stores));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The region name from the intent is mapped to a code through Data.REGIONSFORSEARCH;
            // an unknown or missing name falls back to a fixed default code.
            String region= Data.REGIONSFORSEARCH.get(getIntent().getStringExtra("region_for_search"));
            if(region==null)
            {
                region="22397";
            }

            JsonArray searches = new JsonArray();
            // Data.adsAdditionalMedicines must be non-null here; each entry's fullname becomes one
            // search term.
            for(int i=0;i<Data.adsAdditionalMedicines.size();i++){

                searches.add(Data.adsAdditionalMedicines.get(i).fullname);
            }

            JsonObject jsonObject = new JsonObject();
            // The stored android token is sent as the user id, or an empty string when none is
            // stored.
            jsonObject.addProperty("user", Constants.infoAboutUser.getString("androidtoken",""));
            jsonObject.addProperty("region", region);
            jsonObject.addProperty("order_by", "price");
            // With latitude 41.31 and longitude 69.28 this sends "41.31, 69.28".
            jsonObject.addProperty("location",latitude+", "+longtitude);
            jsonObject.add("search", searches);
            jsonObject.addProperty("platform", "android");
            jsonObject.addProperty("country_code", Data.countryCode);

            // Price-sorted results first, then location- and delivery-sorted ones are requested in a chain
            Data.retrofit.sendQuery(Data.sha).queryGetSearchResults(jsonObject).enqueue(new Callback<SearchResultStorage>() {

                @Override
                public void onResponse(Call<SearchResultStorage> call, Response<SearchResultStorage> response) {
                    if(response.body()!=null) {
                        // All shared lists are cleared only once a body has arrived, so a null
                        // body or a network failure keeps the previous results. The ads list is
                        // cleared too, after it has already been copied into the request.
                        Data.listOfDrugstores.clear();
                        Data.listOfDrugstoresSortedByLocation.clear();
                        Data.listOfDrugstoresWithDeliveryAtTop.clear();
                        Data.listOfDrugstoresWith24on7.clear();
                        Data.adsAdditionalMedicines.clear();
                        // When result is false the dialog is closed and the lists stay empty, with
                        // no message to the user.
                        if (response.body().result == true) {
                            Data.listOfDrugstores.addAll(response.body().drugstores.data);
                            fill24on7Array();

                            // The same request object is reused for the next call, so the old
                            // order_by is removed before the new one is added.
                            jsonObject.remove("order_by");
                            jsonObject.addProperty("order_by", "location");
                            sendAdditionalRequestForLocationOrDeliverySort(jsonObject,"location");
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A dialog is only built for an activity that is not finishing, because
                        // showing one on a closing window fails.
                        if(!InfoShower.this.isFinishing())
                        {
                            new AlertDialog.Builder(InfoShower.this)
                                    .setTitle(getResources().getString(R.string.server_error_title))
                                    .setMessage(getResources().getString(R.string.server_error_body))
                                    .setPositiveButton(getResources().getString(R.string.understand), null)
                                    .show();
                        }
                    }

                }

                @Override
                public void onFailure(Call<SearchResultStorage> call, Throwable t) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(!InfoShower.this.isFinishing())
                    {
                        new AlertDialog.Builder(InfoShower.this)
                                .setTitle(getResources().getString(R.string.server_error_title))
                                .setMessage(getResources().getString(R.string.server_error_body))
                                .setPositiveButton(getResources().getString(R.string.understand), null)
                                .show();
                    }
                }
            });

        } else {
            if (isOnline() == false) {
                Instruments.showToastMessage(InfoShower.this, getResources().getString(R.string.internet_on), 1);
            } else {
                Instruments.showToastMessage(InfoShower.this, getResources().getString(R.string.name_of_medicine_needed), 1);
            }
        }
    }


    /**
     * Counts both connected and connecting networks as online; having no active network gives
     * false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Copies references rather than new cards from the price-ordered list, keeping entries whose
     * isFullTime text equals "true" in any letter case (a missing one does not). It appends, so it
     * relies on the list having been cleared in the price callback.
     */
    private void fill24on7Array(){
        for(int i=0;i<Data.listOfDrugstores.size();i++){
            InformationCard inform = Data.listOfDrugstores.get(i);
            if("true".equalsIgnoreCase(inform.isFullTime)){
                Data.listOfDrugstoresWith24on7.add(inform);
            }
        }
    }


    /**
     * "location" stores the location-ordered results and then calls this method again with
     * "delivery"; "delivery" is the last step and refreshes the UI. Any other value sends nothing.
     */
    private void sendAdditionalRequestForLocationOrDeliverySort(JsonObject jsonObject, String locationOrDeliverySort){
        if(locationOrDeliverySort.equals("location")){
            Data.retrofit.sendQuery(Data.sha).queryGetSearchResults(jsonObject).enqueue(new Callback<SearchResultStorage>() {

                @Override
                public void onResponse(Call<SearchResultStorage> call, Response<SearchResultStorage> response) {
                    if(response.body()!=null){
                        if(response.body().result==true){
                            // Appends to the list cleared in the price callback; the progress
                            // dialog stays open for the delivery step.
                            Data.listOfDrugstoresSortedByLocation.addAll(response.body().drugstores.data);
                            jsonObject.remove("order_by");
                            jsonObject.addProperty("order_by", "delivery");

                            sendAdditionalRequestForLocationOrDeliverySort(jsonObject,"delivery");

                        } else {
                            // At this step any failure only closes the dialog; cards, buttons and
                            // pins stay as they were.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SearchResultStorage> call, Throwable t) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else if(locationOrDeliverySort.equals("delivery")){
            Data.retrofit.sendQuery(Data.sha).queryGetSearchResults(jsonObject).enqueue(new Callback<SearchResultStorage>() {

                @Override
                public void onResponse(Call<SearchResultStorage> call, Response<SearchResultStorage> response) {
                    if (response.body() != null) {
                        // The dialog closes as soon as any body arrives. If result is false the
                        // delivery list stays empty, but the UI is still refreshed from the other
                        // lists.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if(response.body().result==true){
                            Data.listOfDrugstoresWithDeliveryAtTop.addAll(response.body().drugstores.data);
                        }
                        // Resets both flags so that neither the delivery view nor the 24/7 view
                        // counts as open after a new search.
                        Data.isDeliveryListOpened = false;
                        Data.is24on7ListOpened=false;
                        popupWindowChangeLocation.dismiss();
                        // The intent flag picks the starting view: location order with the
                        // change-location button shown, or price order with it hidden. The active
                        // sort button gets the primary colour and white text, and the others get
                        // light grey.
                        if(getIntent().getBooleanExtra("enable_sort_by_location_button",false)){
                            changeLocationButton.setVisibility(View.VISIBLE);
                            buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                            buttonSortPrice.setTextColor(getResources().getColor(R.color.black));
                            buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            buttonSortLocation.setTextColor(getResources().getColor(R.color.white));
                            buttonSortDelivery.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                            buttonSortDelivery.setTextColor(getResources().getColor(R.color.grey));
                            buttonSort24on7.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                            buttonSort24on7.setTextColor(getResources().getColor(R.color.grey));
                            cards.clear();
                            cards.addAll(listOfDrugstoresSortedByLocation);
                        } else {
                            changeLocationButton.setVisibility(View.GONE);
                            buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            buttonSortPrice.setTextColor(getResources().getColor(R.color.white));
                            buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                            buttonSortLocation.setTextColor(getResources().getColor(R.color.grey));
                            buttonSortDelivery.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                            buttonSortDelivery.setTextColor(getResources().getColor(R.color.grey));
                            buttonSort24on7.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                            buttonSort24on7.setTextColor(getResources().getColor(R.color.grey));
                            cards.clear();
                            cards.addAll(listOfDrugstores);
                        }
                        // The delivery and 24/7 buttons get dark text only when their lists have
                        // entries, so an empty option stays greyed.
                        if(listOfDrugstoresWithDeliveryAtTop.size()>0){
                            buttonSortDelivery.setTextColor(getResources().getColor(R.color.black));
                        }
                        if(listOfDrugstoresWith24on7.size()>0){
                            buttonSort24on7.setTextColor(getResources().getColor(R.color.black));
                        }

                        // Puts the list back at the top, because its contents were just replaced.
                        recyclerView.scrollToPosition(0);

                        // From here on the instance lists and the Data lists are the same objects,
                        // so later changes to Data show through these fields.
                        listOfDrugstores=Data.listOfDrugstores;
                        listOfDrugstoresSortedByLocation=Data.listOfDrugstoresSortedByLocation;
                        listOfDrugstoresWithDeliveryAtTop=Data.listOfDrugstoresWithDeliveryAtTop;
                        listOfDrugstoresWith24on7=Data.listOfDrugstoresWith24on7;

                        // Update times, images and favourite ordering are applied before the pins
                        // are drawn and the adapter is notified, so both show the final data.
                        settingDrugstoresLastUpdateTime();
                        addImageResourseToDrugstores();

                        addFavoriteDrugstoresToTop();

                        // mapObjects is emptied so the redraw below does not stack new pins on old
                        // ones.
                        yandexMapview.getMap().getMapObjects().addCollection().clear();
                        mapObjects.clear();

                        // With services available the cluster items are removed and reclustered
                        // so no old markers remain and Google pins are drawn (clusterManager
                        // exists only then); Yandex pins are always drawn.
                        if (Instruments.isGoogleServicesAvailable(InfoShower.this)){
                            clusterManager.clearItems();
                            clusterManager.cluster();
                            drawingPinsOnTheGoogleMaps();
                        }
                        drawingPinsOnTheYandexMaps();

                        // Works because cards was changed in place rather than replaced.
                        adapter.notifyDataSetChanged();

                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SearchResultStorage> call, Throwable t) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                }
            });
        }

    }


    /**
     * Gives every card in the three ordered lists the same pharmacy drawable. The 24/7 list is not
     * looped over, but its entries are the same objects as in Data.listOfDrugstores, so they get
     * the image as well.
     */
    private void addImageResourseToDrugstores(){
        for(int i=0;i< Data.listOfDrugstores.size();i++){
            Data.listOfDrugstores.get(i).photoId =R.drawable.pharmacy;
        }
        for(int i=0;i< Data.listOfDrugstoresSortedByLocation.size();i++){
            Data.listOfDrugstoresSortedByLocation.get(i).photoId =R.drawable.pharmacy;
        }
        for(int i=0;i< Data.listOfDrugstoresWithDeliveryAtTop.size();i++){
            Data.listOfDrugstoresWithDeliveryAtTop.get(i).photoId =R.drawable.pharmacy;
        }
    }



    /**
     * Moves every card whose address matches an entry of Data.FAVORITEDRUGSTORES to index 0 of
     * listOfDrugstores, and to index 0 of the other two lists when they hold it too. Each later
     * match is inserted above the earlier ones, so favorites end up in reverse order of discovery;
     * e.g. favorites at positions 2 and 5 finish as [card5, card2, ...].
     */
    private void addFavoriteDrugstoresToTop() {
        for (int i = 0; i < Data.listOfDrugstores.size(); i++) {
            for (int f = 0; f < Data.FAVORITEDRUGSTORES.size(); f++) {
                if (Data.listOfDrugstores.get(i).address.equals(Data.FAVORITEDRUGSTORES.get(f))) {
                    final InformationCard card = Data.listOfDrugstores.get(i);
                    // After remove(i) and add(0, card), the items before i shift down by one.
                    // Index i then holds the already-checked former item i-1, so the outer loop
                    // goes on to unvisited items without skipping any.
                    Data.listOfDrugstores.remove(i);
                    Data.listOfDrugstores.add(0, card);
                    // The other lists are searched with contains/indexOf, so a card is moved there
                    // only when that list holds an equal card; a list without it is left
                    // unchanged.
                    if (Data.listOfDrugstoresSortedByLocation.contains(card)) {
                        int location = Data.listOfDrugstoresSortedByLocation.indexOf(card);
                        Data.listOfDrugstoresSortedByLocation.remove(location);
                        Data.listOfDrugstoresSortedByLocation.add(0, card);
                    }
                    if (Data.listOfDrugstoresWithDeliveryAtTop.contains(card)) {
                        int location = Data.listOfDrugstoresWithDeliveryAtTop.indexOf(card);
                        Data.listOfDrugstoresWithDeliveryAtTop.remove(location);
                        Data.listOfDrugstoresWithDeliveryAtTop.add(0, card);
                    }

                    // Stops at the first matching favorite, so an address listed twice in
                    // FAVORITEDRUGSTORES moves the card only once per outer step.
                    break;
                }
            }
        }
    }


    /**
     * Replaces the raw "yyyy-MM-dd HH:mm:ss" lastUpdate of each card in all three lists with a
     * short age label and a color. Updates one to three hours old on the same day, and same-hour
     * updates, get colorPrimary; older or unreadable ones get colorAccent. The three loops are
     * identical apart from the list they walk, so a label change must be made in all three.
     */
    private void settingDrugstoresLastUpdateTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        int monthNow = calendar.get(Calendar.MONTH) + 1;
        String monthNowString = String.valueOf(monthNow);
        String todayNowString = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        int minutesNow = calendar.get(Calendar.MINUTE);
        int hoursNow = calendar.get(Calendar.HOUR_OF_DAY);

        // Encodes today as the month followed by a two-digit day, so 5 March becomes "3"+"0"+"5" =
        // 305 and 21 March becomes 321; the year is not part of the number.
        int todayNow = Integer.parseInt(todayNowString.length() < 2 ? monthNowString + '0' + todayNowString : monthNowString + todayNowString);
        for (int i = 0; i < Data.listOfDrugstores.size(); i++) {
            // Entries with no timestamp, or the literal text "null", keep their value and color
            // untouched.
            if(Data.listOfDrugstores.get(i).lastUpdate==null || Data.listOfDrugstores.get(i).lastUpdate.equals("null")) continue;

            // Below API 18 (Android 4.3) no parsing is attempted and a fixed notice is stored
            // instead.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                Date dateOfLastUpdate = Instruments.stringToDate(Data.listOfDrugstores.get(i).lastUpdate,"yyyy-MM-dd HH:mm:ss");
                // When stringToDate returns null the card gets "---" in colorAccent.
                if (dateOfLastUpdate != null) {
                    String month = DateFormat.format("MM", dateOfLastUpdate).toString();
                    String today = DateFormat.format("dd", dateOfLastUpdate).toString();
                    int hour = Integer.parseInt(DateFormat.format("HH", dateOfLastUpdate).toString());
                    int minute = Integer.parseInt(DateFormat.format("mm", dateOfLastUpdate).toString());

                    today = today.length() < 2 ? "0" + today : today;

                    // Builds the update day in the same month-plus-day form as todayNow. "MM"
                    // gives "03", so 5 March yields "0305" = 305, which matches todayNow on the
                    // same day.
                    int updateTime = Integer.parseInt(month + today);

                    int dif = todayNow - updateTime; // difference between now and update time in days

                    if (dif >= 1) {
                        int hours = hoursNow - hour + 24; // difference in hours, if diff in days == 1

                        // Updated yesterday at 22:00 with now at 09:00 gives 9 - 22 + 24 = 11,
                        // labeled "11" plus update_h. When dif is more than 1, or the sum falls
                        // outside 1..23, the update_24_h_more text is used instead.
                        if (hours > 0 && hours < 24 && dif == 1) {
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstores.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);

                        } else {
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstores.get(i).lastUpdate = getResources().getString(R.string.update_24_h_more);
                        }

                    } else {
                        // On the same day only the hour fields are compared. Updated at 10:40 with
                        // now at 15:05 gives 5, a colorAccent hours label; updated at 13:xx gives
                        // 2, a colorPrimary one.
                        int hours = hoursNow - hour;

                        if (hours > 3) {
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstores.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else if (hours <= 3 && hours > 0) {
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstores.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else {
                            // A zero-hour difference falls back to minutes: 14:10 to 14:40 gives
                            // 30 with the update_m suffix.
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstores.get(i).lastUpdate = (minutesNow - minute) + " " + getResources().getString(R.string.update_m);
                        }
                    }

                } else {
                    Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                    Data.listOfDrugstores.get(i).lastUpdate = "---";
                }
            } else {
                Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                Data.listOfDrugstores.get(i).lastUpdate = "works on Android 4.3+";
            }
        }

        // Same conversion, applied to the location-sorted list.
        for (int i = 0; i < Data.listOfDrugstoresSortedByLocation.size(); i++) {
            if(Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate==null || Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate.equals("null")) continue;

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Date dateOfLastUpdate = Instruments.stringToDate(Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate,"yyyy-MM-dd HH:mm:ss");
                if (dateOfLastUpdate != null) {
                    String month = DateFormat.format("MM", dateOfLastUpdate).toString();
                    String today = DateFormat.format("dd", dateOfLastUpdate).toString();
                    int hour = Integer.parseInt(DateFormat.format("HH", dateOfLastUpdate).toString());
                    int minute = Integer.parseInt(DateFormat.format("mm", dateOfLastUpdate).toString());

                    today = today.length() < 2 ? "0" + today : today;

                    int updateTime = Integer.parseInt(month + today);

                    int dif = todayNow - updateTime; // difference between now and update time in days

                    if (dif >= 1) {
                        int hours = hoursNow - hour + 24; // difference in hours, if diff in days == 1

                        if (hours > 0 && hours < 24 && dif == 1) {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);

                        } else {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = getResources().getString(R.string.update_24_h_more);
                        }

                    } else {
                        int hours = hoursNow - hour;

                        if (hours > 3) {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else if (hours <= 3 && hours > 0) {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = (minutesNow - minute) + " " + getResources().getString(R.string.update_m);
                        }
                    }

                } else {
                    Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                    Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = "---";
                }
            } else {
                Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = "works on Android 4.3+";
            }
        }

        // Same conversion, applied to the delivery-first list.
        for (int i = 0; i < Data.listOfDrugstoresWithDeliveryAtTop.size(); i++) {
            if(Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate==null || Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate.equals("null")) continue;

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Date dateOfLastUpdate = Instruments.stringToDate(Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate,"yyyy-MM-dd HH:mm:ss");
                if (dateOfLastUpdate != null) {
                    String month = DateFormat.format("MM", dateOfLastUpdate).toString();
                    String today = DateFormat.format("dd", dateOfLastUpdate).toString();
                    int hour = Integer.parseInt(DateFormat.format("HH", dateOfLastUpdate).toString());
                    int minute = Integer.parseInt(DateFormat.format("mm", dateOfLastUpdate).toString());

                    today = today.length() < 2 ? "0" + today : today;

                    int updateTime = Integer.parseInt(month + today);

                    int dif = todayNow - updateTime; // difference between now and update time in days

                    if (dif >= 1) {
                        int hours = hoursNow - hour + 24; // difference in hours, if diff in days == 1

                        if (hours > 0 && hours < 24 && dif == 1) {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);

                        } else {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = getResources().getString(R.string.update_24_h_more);
                        }

                    } else {
                        int hours = hoursNow - hour;

                        if (hours > 3) {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else if (hours <= 3 && hours > 0) {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = (minutesNow - minute) + " " + getResources().getString(R.string.update_m);
                        }
                    }

                } else {
                    Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                    Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = "---";
                }
            } else {
                Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = "works on Android 4.3+";
            }
        }
    }


    /**
     * Installs R.id.toolbar as the action bar and shows only the up arrow, with no title.
     * getSupportActionBar returns the toolbar only after setSupportActionBar has run, which is why
     * the three calls follow it.
     */
    private void settingToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


    /**
     * Looks up the map fragment in the current layout and registers this activity as its
     * OnMapReadyCallback. The layout containing R.id.map must already be set, or the lookup yields
     * null.
     */
    private void settingGoogleMapView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    /**
     * Reads map_type from the private "usersettings" preferences, creating the shared
     * Constants.infoAboutUser handle on first use. All four view fields must be assigned before
     * this runs.
     */
    private void setPreferredMapType() {
        if(Constants.infoAboutUser==null){
            Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);
        }

        if(Constants.infoAboutUser.contains("map_type")){
            String type = Constants.infoAboutUser.getString("map_type", "google");

            // For "yandex" the Yandex button is highlighted and googleView is raised. For
            // "google", and when no key is stored, the Google button is highlighted and yandexView
            // is raised. Any other stored value leaves the buttons and views as they were.
            if(type.equals("yandex")){
                yandexButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                yandexButton.setTextColor(getResources().getColor(R.color.white));
                googleButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                googleButton.setTextColor(getResources().getColor(R.color.black));

                // invalidate after bringToFront requests a redraw so the new stacking order shows.
                googleView.bringToFront();
                googleView.invalidate();
            } else if(type.equals("google")){
                googleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                googleButton.setTextColor(getResources().getColor(R.color.white));
                yandexButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                yandexButton.setTextColor(getResources().getColor(R.color.black));

                yandexView.bringToFront();
                yandexView.invalidate();
            }
        } else {
            googleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            googleButton.setTextColor(getResources().getColor(R.color.white));
            yandexButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            yandexButton.setTextColor(getResources().getColor(R.color.black));

            yandexView.bringToFront();
            yandexView.invalidate();
        }
    }


    /**
     * Each call builds a new callback instance, and whichever map reports ready last is the one
     * kept in mMapChangeLocation.
     */
    public OnMapReadyCallback onMapReadyChangeLocation() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMapChangeLocation = googleMap;

                // country code "2" starts at the second city, any other code at the first one
                LatLng coordinate = new LatLng(41.310886, 69.279873);
                // Data.countryCode must be non-null here, since equals is called on it.
                if (Data.countryCode.equals("2")) coordinate = new LatLng(25.09935, 55.159986);

                // Jumps straight to zoom level 15 without animation, because moveCamera is used
                // rather than animateCamera.
                mMapChangeLocation.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15.0f));
            }
        };
    }



    /**
     * Must run after the layout is set, because it looks up views by id. It also calls methods on
     * Data.countryCode, the four Data lists and Constants.infoAboutUser without null checks, so
     * those must be ready. The steps run in a fixed order: display size, popup, currency, view
     * binding, starting list, dialogs, then click listeners.
     */
    private void setVariables() {
        Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        // getSize fills size with the usable window width and height in pixels.
        display.getSize(size);
        widthDisplay = size.x;
        heightDisplay = size.y;

        changeLocationButton = findViewById(R.id.change_location_button);
        // Any exception while building the popup is printed and setup continues, so the rest of
        // the screen still gets bound.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupViewChangeLocation = layoutInflater.inflate(R.layout.alert_dialog_action_change_location, null);
            // The final true makes the popup focusable, so it takes key and back input while it is
            // shown.
            popupWindowChangeLocation = new PopupWindow(
                    popupViewChangeLocation,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
            );
            // The popup is inset from the display. On a 1080 x 2340 pixel display it becomes 1000
            // x 2240, because the width loses 80 and the height loses 100.
            popupWindowChangeLocation.setWidth(widthDisplay - 80);
            popupWindowChangeLocation.setHeight(heightDisplay - 100);



            MapView yandexMapviewChangeLocation = popupViewChangeLocation.findViewById(R.id.map_change_location_y);
            MaterialButton googleButtonChangeLocation = popupViewChangeLocation.findViewById(R.id.google_change_location_button);
            MaterialButton yandexButtonChangeLocation = popupViewChangeLocation.findViewById(R.id.yandex_change_location_button);
            FrameLayout yandexViewChangeLocation = popupViewChangeLocation.findViewById(R.id.map_change_location_view_yandex);
            FrameLayout googleViewChangeLocation = popupViewChangeLocation.findViewById(R.id.map_change_location_view_google);
            LinearLayout layoutWithSaveButton = popupViewChangeLocation.findViewById(R.id.mapLayout_change_location);

            // Starting camera point for the popup's Yandex map. The declared pair is used for
            // every country code except "2", and code "1" assigns the same pair again. This local
            // latitude hides the field of the same name.
            double latitude = 41.310886, longitude = 69.279873;
            if (Data.countryCode.equals("1")) {
                latitude = 41.310886;
                longitude = 69.279873;
            } else if (Data.countryCode.equals("2")) {
                latitude = 25.099350;
                longitude = 55.159986;
            }

            // Zoom 15 with azimuth and tilt 0. The zero-length SMOOTH animation applies the move
            // at once, and the null callback means no completion is reported.
            yandexMapviewChangeLocation.getMap().move(
                    new CameraPosition(new Point(latitude, longitude), 15, 0, 0),
                    new Animation(Animation.Type.SMOOTH, 0),
                    null);
            // Camera events from this popup map arrive through the activity's own CameraListener
            // methods.
            yandexMapviewChangeLocation.getMap().addCameraListener(this);

            // With Google services, both map containers are shown stacked and the stored
            // preference decides which one is in front. Without them, only the Yandex map and its
            // button stay visible.
            if (Instruments.isGoogleServicesAvailable(this)) {
                // The Google map arrives asynchronously through the callback returned by
                // onMapReadyChangeLocation, so it can arrive after this method has finished.
                SupportMapFragment mapFragmentChangeLocation = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_change_location);
                mapFragmentChangeLocation.getMapAsync(onMapReadyChangeLocation());

                yandexViewChangeLocation.setVisibility(View.VISIBLE);
                googleViewChangeLocation.setVisibility(View.VISIBLE);
                googleButtonChangeLocation.setVisibility(View.VISIBLE);

                // The stored choice only restyles the two buttons and changes z-order. A stored
                // value other than "yandex" or "google" leaves both buttons with their layout
                // colors and the containers in layout order.
                if (Constants.infoAboutUser.contains("map_type")) {
                    String mapType = Constants.infoAboutUser.getString("map_type", "google");
                    if (mapType.equals("yandex")) {
                        yandexButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        yandexButtonChangeLocation.setTextColor(getResources().getColor(R.color.white));
                        googleButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                        googleButtonChangeLocation.setTextColor(getResources().getColor(R.color.black));
                        // Choosing Yandex raises the Google container, and choosing Google raises
                        // the Yandex one. The popup buttons and the header buttons below use this
                        // same pairing, so a layout change has to keep all of these places
                        // consistent.
                        googleViewChangeLocation.bringToFront();
                        googleViewChangeLocation.invalidate();
                    } else if (mapType.equals("google")) {
                        googleButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        googleButtonChangeLocation.setTextColor(getResources().getColor(R.color.white));
                        yandexButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                        yandexButtonChangeLocation.setTextColor(getResources().getColor(R.color.black));
                        yandexViewChangeLocation.bringToFront();
                        yandexViewChangeLocation.invalidate();
                    }
                } else {
                    // With no stored choice the popup behaves as for "google", matching the
                    // "google" default that the save button passes to getString.
                    googleButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    googleButtonChangeLocation.setTextColor(getResources().getColor(R.color.white));
                    yandexButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                    yandexButtonChangeLocation.setTextColor(getResources().getColor(R.color.black));
                    yandexViewChangeLocation.bringToFront();
                    yandexViewChangeLocation.invalidate();
                }
            } else {
                // Without Google services, the Yandex button is styled as selected and the Google
                // container and button are removed from layout with GONE.
                yandexButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                yandexButtonChangeLocation.setTextColor(getResources().getColor(R.color.white));
                googleButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                googleButtonChangeLocation.setTextColor(getResources().getColor(R.color.black));
                yandexViewChangeLocation.setVisibility(View.VISIBLE);
                googleViewChangeLocation.setVisibility(View.GONE);
                googleButtonChangeLocation.setVisibility(View.GONE);
            }
            // Both popup map buttons restyle themselves, raise layoutWithSaveButton, then raise a
            // map container using the same pairing as above. Each then stores its choice under
            // "map_type", the key the header map buttons also write.
            googleButtonChangeLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yandexButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                    yandexButtonChangeLocation.setTextColor(getResources().getColor(R.color.black));
                    googleButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    googleButtonChangeLocation.setTextColor(getResources().getColor(R.color.white));
                    layoutWithSaveButton.bringToFront();
                    layoutWithSaveButton.invalidate();
                    yandexViewChangeLocation.bringToFront();
                    yandexViewChangeLocation.invalidate();

                    // apply writes to disk asynchronously, but the in-memory value is updated at
                    // once. The save button's getString therefore sees the new choice right away.
                    Constants.editor = Constants.infoAboutUser.edit();
                    Constants.editor.putString("map_type", "google");
                    Constants.editor.apply();
                }
            });
            yandexButtonChangeLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yandexButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    yandexButtonChangeLocation.setTextColor(getResources().getColor(R.color.white));
                    googleButtonChangeLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                    googleButtonChangeLocation.setTextColor(getResources().getColor(R.color.black));
                    layoutWithSaveButton.bringToFront();
                    layoutWithSaveButton.invalidate();
                    googleViewChangeLocation.bringToFront();
                    googleViewChangeLocation.invalidate();

                    Constants.editor = Constants.infoAboutUser.edit();
                    Constants.editor.putString("map_type", "yandex");
                    Constants.editor.apply();
                }
            });

            // Closing only dismisses the popup; no location request is sent.
            ImageButton closeButton = popupViewChangeLocation.findViewById(R.id.cross_change_location_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowChangeLocation.dismiss();
                }
            });

            // The save button reads "map_type" at click time to choose which map's camera target
            // becomes the new location. It then passes that point to sendGetPharmaciesListRequest
            // and closes the popup. With nothing stored it is "google", or "yandex" without Google
            // services (no Google map is made then). A stored value other than the two names
            // leaves both coordinates at 0.0.
            MaterialButton saveLocationButton = popupViewChangeLocation.findViewById(R.id.save_change_location_button);
            saveLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mapType = Constants.infoAboutUser.getString("map_type", Instruments.isGoogleServicesAvailable(InfoShower.this) ? "google" : "yandex");
                    double latitude = 0.0, longitude = 0.0;
                    if (mapType.equals("google")) {
                        // the Google map arrives asynchronously: until it has, the tap does nothing
                        if (mMapChangeLocation == null) return;
                        latitude = mMapChangeLocation.getCameraPosition().target.latitude;
                        longitude = mMapChangeLocation.getCameraPosition().target.longitude;
                    } else if (mapType.equals("yandex")) {
                        latitude = yandexMapviewChangeLocation.getMap().getCameraPosition().getTarget().getLatitude();
                        longitude = yandexMapviewChangeLocation.getMap().getCameraPosition().getTarget().getLongitude();
                    }
                    sendGetPharmaciesListRequest(latitude, longitude);
                    popupWindowChangeLocation.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The popup is centered in the window. drugstoreTextViewGoogle only supplies the window
        // token; it is assigned later in this method, which works because it is read only when the
        // button is clicked.
        changeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowChangeLocation.showAtLocation(drugstoreTextViewGoogle, Gravity.CENTER, 0, 0);
            }
        });

        // The currency label defaults to sum_text and switches to aed_text only for country code
        // "2". It is stored in the shared Data field rather than on this activity.
        Data.currencyText = getResources().getString(R.string.sum_text);
        if (Data.countryCode.equals("2")) {
            Data.currencyText = getResources().getString(R.string.aed_text);
        }


        /**views-->*/
        googleView = findViewById(R.id.map_view_google);
        // Both map containers and the list occupy the same area; the list and map buttons decide
        // which of them is visible.
        yandexView = findViewById(R.id.map_view_yandex);
        recyclerView = findViewById(R.id.rv);

        addressViewGoogle = findViewById(R.id.address_google_ll);
        addressViewYandex = findViewById(R.id.address_yandex_ll);
        refpointViewGoogle = findViewById(R.id.refpoint_google_ll);
        refpointViewYandex = findViewById(R.id.refpoint_yandex_ll);

        arrowRefpointButtonGoogle = findViewById(R.id.arrowBuildRoute_google);
        arrowRefpointButtonYandex = findViewById(R.id.arrowBuildRoute_yandex);

        // Created here, before any of the listeners below are set.
        shakePhone = new ShakePhone(this);

        //Google Info View
        bottomInfoPanelGoogle = findViewById(R.id.bottom_info_panel);
        drugstoreTextViewGoogle = findViewById(R.id.drugstore);
        drugstoreTextViewAddressGoogle = findViewById(R.id.drugstore_address);
        goodnameTextViewGoogle = findViewById(R.id.goodname);
        workTimeTextViewGoogle = findViewById(R.id.work_time_google);
        priceTextViewGoogle = findViewById(R.id.price_google);
        phoneTextViewGoogle = findViewById(R.id.phone_google);
        callButtonGoogle = findViewById(R.id.callToAmbulance);
        deliveryButtonGoogle = findViewById(R.id.delivery);
        shareButtonGoogle = findViewById(R.id.share);
        buildRouteButtonGoogle = findViewById(R.id.buildRoute);
        contactButtonsViewGoogle = findViewById(R.id.layout_with_contact_buttons_google);

        //Yandex Info View
        contactButtonsViewYandex = findViewById(R.id.layout_with_contact_buttons_yandex);
        bottomInfoPanelYandex = findViewById(R.id.bottom_info_panel_yandex);
        drugstoreTextViewYandex = findViewById(R.id.drugstore_yandex);
        drugstoreTextViewAddressYandex = findViewById(R.id.drugstore_address_yandex);
        goodnameTextViewYandex = findViewById(R.id.goodname_yandex);
        workTimeTextViewYandex = findViewById(R.id.work_time_yandex);
        priceTextViewYandex = findViewById(R.id.price_yandex);
        phoneTextViewYandex = findViewById(R.id.phone_yandex);
        callButtonYandex = findViewById(R.id.callToAmbulance_yandex);
        deliveryButtonYandex = findViewById(R.id.delivery_yandex);
        shareButtonYandex = findViewById(R.id.share_yandex);
        buildRouteButtonYandex = findViewById(R.id.buildRoute_yandex);

        refpointGoogleTextView = findViewById(R.id.refpoint_google_textview);
        refpointYandexTextView = findViewById(R.id.refpoint_yandex_textview);

        googleButton = findViewById(R.id.google_button);
        yandexButton = findViewById(R.id.yandex_button);
        listButton = findViewById(R.id.button_list);
        // The screen starts in list mode, so the list button begins selected and the map button
        // unselected.
        listButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        listButton.setTextColor(getResources().getColor(R.color.white));
        mapButton = findViewById(R.id.button_map);
        mapButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        mapButton.setTextColor(getResources().getColor(R.color.black));

        lastUpdateYandex = findViewById(R.id.last_update_yandex);
        lastUpdateGoogle = findViewById(R.id.last_update_google);

        layoutWithListSettings = findViewById(R.id.layout_with_list_settings);
        layoutWithMapTypes = findViewById(R.id.layout_with_map_types);
        buttonSortDelivery = findViewById(R.id.button_sort_delivery);
        buttonSort24on7 = findViewById(R.id.button_sort_24on7);
        buttonSortPrice = findViewById(R.id.button_sort_price);
        buttonSortLocation = findViewById(R.id.button_sort_location);
        // Colors carry button state throughout this class: a colorPrimary background with white
        // text means selected, black text means available, and grey text means unavailable. These
        // first settings are overwritten further down once the starting list is known.
        buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        buttonSortPrice.setTextColor(getResources().getColor(R.color.white));
        buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        buttonSortLocation.setTextColor(getResources().getColor(R.color.black));
        buttonSortDelivery.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        buttonSortDelivery.setTextColor(getResources().getColor(R.color.grey));
        buttonSort24on7.setBackgroundColor(getResources().getColor(R.color.lightgrey));
        buttonSort24on7.setTextColor(getResources().getColor(R.color.grey));

        hasDeliveryViewYandex = findViewById(R.id.delivery_icon_yandex);
        hasDeliveryViewGoogle = findViewById(R.id.delivery_icon_google);

        whatsappButtonGoogle = findViewById(R.id.whatsapp_button);
        telegramButtonGoogle = findViewById(R.id.telegram_button);
        websiteButtonGoogle = findViewById(R.id.website_button);
        websiteButtonYandex = findViewById(R.id.website_button_yandex);
        whatsappButtonYandex = findViewById(R.id.whatsapp_button_yandex);
        telegramButtonYandex = findViewById(R.id.telegram_button_yandex);

        ratingInfoGoogle = findViewById(R.id.raiting_info_google);
        ratingGoogleTextView = findViewById(R.id.raiting_text_view_google);
        ratingYandexTextView = findViewById(R.id.raiting_text_view_yandex);
        complaintGoogle = findViewById(R.id.complaint_google);

        ratingInfoYandex = findViewById(R.id.raiting_info_yandex);
        ratingYandex = findViewById(R.id.raiting_yandex);
        complaintYandex = findViewById(R.id.complaint_yandex);
        /**<--views*/


        cards = new ArrayList<>();
        listOfDrugstores = new ArrayList<>();
        listOfDrugstoresWithDeliveryAtTop = new ArrayList<>();
        listOfDrugstoresWith24on7 = new ArrayList<>();
        listOfDrugstoresSortedByLocation = new ArrayList<>();

        // These assignments replace the empty lists created just above, so the fields now alias
        // the shared Data lists.
        listOfDrugstores = Data.listOfDrugstores;
        listOfDrugstoresSortedByLocation = Data.listOfDrugstoresSortedByLocation;
        listOfDrugstoresWithDeliveryAtTop = Data.listOfDrugstoresWithDeliveryAtTop;
        listOfDrugstoresWith24on7 = Data.listOfDrugstoresWith24on7;

        // When this intent extra is true, the screen opens on the location-sorted list with the
        // location button selected and the change-location button shown. Otherwise it opens in
        // price order, hides that button and shows a location dialog.
        if (getIntent().getBooleanExtra("enable_sort_by_location_button", false)) {
            buttonSortLocation.setEnabled(true);

            buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            buttonSortPrice.setTextColor(getResources().getColor(R.color.black));
            buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            buttonSortLocation.setTextColor(getResources().getColor(R.color.white));

            cards.addAll(listOfDrugstoresSortedByLocation);
            changeLocationButton.setVisibility(View.VISIBLE);
        } else {
            buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            buttonSortPrice.setTextColor(getResources().getColor(R.color.white));
            buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            buttonSortLocation.setTextColor(getResources().getColor(R.color.grey));

            cards.addAll(listOfDrugstores);
            changeLocationButton.setVisibility(View.GONE);
            // The dialog offers to open this app's system details page. It ignores touches outside
            // and closes only through its buttons or back.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.location_error_title_label));
            alertDialogBuilder.setMessage(getResources().getString(R.string.location_error_text_label));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.open_settings_label),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI carrying this app's package name makes
                            // ACTION_APPLICATION_DETAILS_SETTINGS open the details page for this
                            // app.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

        // This runs after the branch above, so without Google services the location sort button is
        // hidden even when the screen started on the location list.
        if (!Instruments.isGoogleServicesAvailable(this)) {
            buttonSortLocation.setVisibility(View.GONE);
        }

        // At most one of these notices is shown, and "found_in_tashkent" wins if both extras are
        // true. Each formats the "region_for_search" extra into its message.
        if (getIntent().getBooleanExtra("found_in_tashkent", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.not_found))
                    .setMessage(getResources().getString(R.string.found_in_tashkent, getIntent().getStringExtra("region_for_search")))
                    .setPositiveButton(getResources().getString(R.string.understand), null)
                    .show();
        } else if (getIntent().getBooleanExtra("found_in_uzbekistan", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.not_found))
                    .setMessage(getResources().getString(R.string.found_in_uzbekistan, getIntent().getStringExtra("region_for_search")))
                    .setPositiveButton(getResources().getString(R.string.understand), null)
                    .show();
        }

        // Delivery and 24/7 sorting are enabled only when their shared list has items. Their black
        // text marks them as available under the color scheme above.
        if (listOfDrugstoresWithDeliveryAtTop.size() > 0) {
            buttonSortDelivery.setEnabled(true);
            buttonSortDelivery.setTextColor(getResources().getColor(R.color.black));
        }
        if (listOfDrugstoresWith24on7.size() > 0) {
            buttonSort24on7.setEnabled(true);
            buttonSort24on7.setTextColor(getResources().getColor(R.color.black));
        }

        //recycler view
        recyclerView.setHasFixedSize(true);
        // Keeps up to 100 off-screen item views cached and turns on the drawing cache at high
        // quality.
        recyclerView.setItemViewCacheSize(100);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        priceWithDots = new StringBuilder();

        // Switches to map mode. It clears the delivery flag, hides the change-location button and
        // dismisses its popup, hides the list and its sort row, and shows the map type row. With
        // Google services, setPreferredMapType arranges the two stacked containers; without them,
        // only Yandex is shown and the Google button is removed.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each header button logs its own named Amplitude event before changing anything.
                Amplitude.getInstance().logEvent("click_on_maps_category_in_header");

                Data.isDeliveryListOpened = false;
                changeLocationButton.setVisibility(View.GONE);
                popupWindowChangeLocation.dismiss();
                listButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                listButton.setTextColor(getResources().getColor(R.color.black));
                mapButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mapButton.setTextColor(getResources().getColor(R.color.white));

                if (Instruments.isGoogleServicesAvailable(InfoShower.this)) {
                    yandexView.setVisibility(View.VISIBLE);
                    googleView.setVisibility(View.VISIBLE);
                    setPreferredMapType();
                } else {
                    yandexButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    yandexButton.setTextColor(getResources().getColor(R.color.white));
                    googleButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                    googleButton.setTextColor(getResources().getColor(R.color.black));
                    yandexView.setVisibility(View.VISIBLE);
                    googleView.setVisibility(View.GONE);
                    googleButton.setVisibility(View.GONE);
                }

                recyclerView.setVisibility(View.GONE);
                layoutWithListSettings.setVisibility(View.GONE);
                layoutWithMapTypes.setVisibility(View.VISIBLE);
            }
        });
        // Header counterpart of the popup's Google button. It applies the same styling, raises the
        // same container and stores the same "map_type" value, so the popup's save button will
        // then read the Google map's camera.
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_google_map_in_header");

                googleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                googleButton.setTextColor(getResources().getColor(R.color.white));
                yandexButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                yandexButton.setTextColor(getResources().getColor(R.color.black));
                yandexView.bringToFront();
                yandexView.invalidate();

                Constants.editor = Constants.infoAboutUser.edit();
                Constants.editor.putString("map_type", "google");
                Constants.editor.apply();
            }
        });
        // Header counterpart of the popup's Yandex button; it stores "yandex", so a later save in
        // the popup reads the Yandex map's camera.
        yandexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_yandex_map_in_header");

                yandexButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                yandexButton.setTextColor(getResources().getColor(R.color.white));
                googleButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                googleButton.setTextColor(getResources().getColor(R.color.black));
                googleView.bringToFront();
                googleView.invalidate();

                Constants.editor = Constants.infoAboutUser.edit();
                Constants.editor.putString("map_type", "yandex");
                Constants.editor.apply();
            }
        });

        // Returns to list mode and clears both list flags. It leaves the current sort order and
        // cards unchanged.
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_list_category_in_header");

                Data.isDeliveryListOpened = false;
                Data.is24on7ListOpened = false;
                // Whether location sort is selected is read back from that button's text color,
                // with white meaning selected, so the change-location button reappears only for
                // the location list. Any change to the selected text color has to be matched here,
                // because the comparison is an exact color match.
                if (buttonSortLocation.getCurrentTextColor() == getResources().getColor(R.color.white)) {
                    changeLocationButton.setVisibility(View.VISIBLE);
                    popupWindowChangeLocation.dismiss();
                } else {
                    changeLocationButton.setVisibility(View.GONE);
                    popupWindowChangeLocation.dismiss();
                }
                listButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                listButton.setTextColor(getResources().getColor(R.color.white));
                mapButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                mapButton.setTextColor(getResources().getColor(R.color.black));

                // Hides both map containers and shows the list with its sort row instead of the
                // map type row.
                googleView.setVisibility(View.GONE);
                yandexView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                layoutWithListSettings.setVisibility(View.VISIBLE);
                layoutWithMapTypes.setVisibility(View.GONE);
            }
        });


        // Every sort handler follows one pattern: set the shared list flags, hide the location
        // controls unless location is chosen, restyle all four buttons, scroll to the top, then
        // replace cards from one shared list, run addAdsInfoIfNeeded and notify the adapter.
        buttonSortDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_delivery_sort_in_header");

                // The Data flags record which list is open. This handler sets the delivery flag
                // and leaves is24on7ListOpened as it was.
                Data.isDeliveryListOpened = true;
                changeLocationButton.setVisibility(View.GONE);
                popupWindowChangeLocation.dismiss();
                buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortPrice.setTextColor(getResources().getColor(R.color.black));
                buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortLocation.setTextColor(getResources().getColor(R.color.black));
                buttonSortDelivery.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                buttonSortDelivery.setTextColor(getResources().getColor(R.color.white));
                buttonSort24on7.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSort24on7.setTextColor(getResources().getColor(R.color.grey));
                // The location text stays black only while that button is enabled. It is already
                // black from the line above, so this only repeats the value.
                if (buttonSortLocation.isEnabled()) {
                    buttonSortLocation.setTextColor(getResources().getColor(R.color.black));
                }
                // The 24/7 text goes back to black only when its list has items. For example, with
                // an empty 24/7 list it stays grey after the reset just above.
                if (listOfDrugstoresWith24on7.size() > 0) {
                    buttonSort24on7.setTextColor(getResources().getColor(R.color.black));

                }
                // Scrolling to the top before refilling means the new order is shown from its
                // first card.
                recyclerView.scrollToPosition(0);

                // cards is cleared and refilled in place. The shared source list is only read, so
                // clearing cards never empties the Data lists.
                cards.clear();
                cards.addAll(listOfDrugstoresWithDeliveryAtTop);
                addAdsInfoIfNeeded();
                adapter.notifyDataSetChanged();
            }
        });
        // Mirror of the delivery handler for the 24/7 list. Here both flags are set, with delivery
        // set back to false.
        buttonSort24on7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_24on7_sort_in_header");

                Data.is24on7ListOpened = true;
                Data.isDeliveryListOpened = false;
                changeLocationButton.setVisibility(View.GONE);
                popupWindowChangeLocation.dismiss();
                buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortPrice.setTextColor(getResources().getColor(R.color.black));
                buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortLocation.setTextColor(getResources().getColor(R.color.black));
                buttonSortDelivery.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortDelivery.setTextColor(getResources().getColor(R.color.black));
                buttonSort24on7.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                buttonSort24on7.setTextColor(getResources().getColor(R.color.white));
                if (buttonSortLocation.isEnabled()) {
                    buttonSortLocation.setTextColor(getResources().getColor(R.color.black));
                }
                // The delivery text returns to black only when the delivery list has items;
                // otherwise it stays the black set just above regardless.
                if (listOfDrugstoresWithDeliveryAtTop.size() > 0) {
                    buttonSortDelivery.setTextColor(getResources().getColor(R.color.black));
                }
                recyclerView.scrollToPosition(0);

                cards.clear();
                cards.addAll(listOfDrugstoresWith24on7);
                addAdsInfoIfNeeded();
                adapter.notifyDataSetChanged();
            }
        });

        // Returns to the base Data.listOfDrugstores order. The other buttons' texts are first set
        // grey and then raised to black for each one that is available.
        buttonSortPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_price_sort_in_header");

                Data.isDeliveryListOpened = false;
                Data.is24on7ListOpened = false;
                changeLocationButton.setVisibility(View.GONE);
                popupWindowChangeLocation.dismiss();
                buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                buttonSortPrice.setTextColor(getResources().getColor(R.color.white));
                buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortLocation.setTextColor(getResources().getColor(R.color.grey));
                buttonSortDelivery.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortDelivery.setTextColor(getResources().getColor(R.color.grey));
                buttonSort24on7.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSort24on7.setTextColor(getResources().getColor(R.color.grey));
                // For example, if location sorting is disabled, the delivery list has items and
                // the 24/7 list is empty, then location and 24/7 end grey and delivery ends black.
                if (buttonSortLocation.isEnabled()) {
                    buttonSortLocation.setTextColor(getResources().getColor(R.color.black));
                }
                if (listOfDrugstoresWithDeliveryAtTop.size() > 0) {
                    buttonSortDelivery.setTextColor(getResources().getColor(R.color.black));
                }
                if (listOfDrugstoresWith24on7.size() > 0) {
                    buttonSort24on7.setTextColor(getResources().getColor(R.color.black));
                }
                recyclerView.scrollToPosition(0);

                cards.clear();
                cards.addAll(listOfDrugstores);
                addAdsInfoIfNeeded();
                adapter.notifyDataSetChanged();
            }
        });

        // Selects the location-sorted list. It is the only sort handler that shows the
        // change-location button; the list button later restores that button by checking this
        // button's white text.
        buttonSortLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_location_sort_in_header");

                Data.isDeliveryListOpened = false;
                Data.is24on7ListOpened = false;
                changeLocationButton.setVisibility(View.VISIBLE);
                popupWindowChangeLocation.dismiss();
                buttonSortPrice.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortPrice.setTextColor(getResources().getColor(R.color.black));
                buttonSortLocation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                buttonSortLocation.setTextColor(getResources().getColor(R.color.white));
                buttonSortDelivery.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSortDelivery.setTextColor(getResources().getColor(R.color.grey));
                buttonSort24on7.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                buttonSort24on7.setTextColor(getResources().getColor(R.color.grey));
                // Location becomes the selected button, so only delivery and 24/7 need their
                // availability rechecked here.
                if (listOfDrugstoresWithDeliveryAtTop.size() > 0) {
                    buttonSortDelivery.setTextColor(getResources().getColor(R.color.black));
                }
                if (listOfDrugstoresWith24on7.size() > 0) {
                    buttonSort24on7.setTextColor(getResources().getColor(R.color.black));
                }
                recyclerView.scrollToPosition(0);

                cards.clear();
                cards.addAll(listOfDrugstoresSortedByLocation);
                addAdsInfoIfNeeded();
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void sendGetPharmaciesListRequest(double incoming_latitude, double incoming_longtitude) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_drug_stores));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String incoming_region = getIntent().getStringExtra("region_for_search");

        // A missing or unknown region name gives null here, which then falls back to a fixed
        // region value.
        String required_region = Data.REGIONSFORSEARCH.get(incoming_region);

        if (required_region == null)
            required_region = "22397";

        JsonArray medicine_arr = new JsonArray();

        // Only each medicine's fullname is sent, in list order.
        for (int x = 0; x < Data.medicinesArrayForSearch.size(); x++)
            medicine_arr.add(Data.medicinesArrayForSearch.get(x).fullname);

        JsonObject jsonObject = new JsonObject();

        // Sends an empty string when no token is stored.
        jsonObject.addProperty("user", Constants.infoAboutUser.getString("androidtoken", ""));

        jsonObject.addProperty("region", required_region);
        jsonObject.addProperty("order_by", "location");
        // Formats the pair as "lat, lng", so 41.3 and 69.2 become "41.3, 69.2".
        jsonObject.addProperty("location", incoming_latitude + ", " + incoming_longtitude);
        jsonObject.add("search", medicine_arr);
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("country_code", Data.countryCode);

        Data.retrofit.sendQuery(Data.sha).queryGetSearchResults(jsonObject).enqueue(new Callback<SearchResultStorage>() {
            @Override
            public void onResponse(Call<SearchResultStorage> call, Response<SearchResultStorage> response) {
                // Dismissed first, so the dialog also closes when the body is empty or the result
                // is false.
                if (progressDialog != null)
                    progressDialog.dismiss();

                // Retrofit gives a null body for unsuccessful responses, and in that case nothing
                // changes.
                if (response.body() == null)
                    return;

                // A false result leaves the current list as it is, with no message.
                if (response.body().result) {
                    listOfDrugstoresSortedByLocation.clear();
                    listOfDrugstoresSortedByLocation.addAll(response.body().drugstores.data);
                    new AlertDialog.Builder(InfoShower.this)
                            .setTitle(getResources().getString(R.string.done))
                            .setMessage(getResources().getString(R.string.nearest_pharmacies_list_updated))
                            .setPositiveButton(getResources().getString(R.string.understand), null)
                            .show();
                    // Scrolls back to the top so the nearest pharmacy is visible after the
                    // refresh.
                    recyclerView.scrollToPosition(0);
                    // Cleared rather than appended to, so repeated requests never duplicate rows.
                    cards.clear();
                    cards.addAll(listOfDrugstoresSortedByLocation);
                    addAdsInfoIfNeeded();
                    // A full refresh is used because both the size and the order of the rows
                    // change.
                    adapter.notifyDataSetChanged();
                }
            }

            // A network failure only closes the dialog and keeps the previous list.
            @Override
            public void onFailure(Call<SearchResultStorage> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        this.menu = menu;

        showDeliveryElementsIfNeeded();

        return true;
    }


    private void showDeliveryElementsIfNeeded() {
        MenuItem basketMenuItem = menu.findItem(R.id.open_basket);

        // The basket item is touched only when delivery or booking is on, and then it is visible
        // only for delivery. With delivery off and booking on it is hidden; with both off it keeps
        // the menu resource's setting.
        if (Data.isDeliveryOn || Data.isBookingOn)
            basketMenuItem.setVisible(Data.isDeliveryOn);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                finish();
                return true;
            case R.id.open_basket :
                startActivity(new Intent(InfoShower.this, BasketActivity.class));
                return true;
            default :
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION : {
                if (ActivityCompat.checkSelfPermission(InfoShower.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        enableMyLocation();
    }


    /**
     * When my-location is already on, the check is skipped. Otherwise it returns unless either
     * fine or coarse permission is granted.
     */
    private void enableMyLocation() {
        if (!mMap.isMyLocationEnabled())
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
        mMap.setMyLocationEnabled(true);
    }


    /**
     * Registers this activity for connection success and failure and adds the LocationServices
     * API; connecting is a separate step in onStart.
     */
    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Reuses the existing client across restarts and builds it only the first time, so onStop
        // can always disconnect it.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
        else {
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }

        // The Yandex map view and MapKit need these lifecycle calls, and onStop mirrors them
        // before calling super.
        yandexMapview.onStart();
        MapKitFactory.getInstance().onStart();
    }


    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();

        yandexMapview.onStop();
        MapKitFactory.getInstance().onStop();
        super.onStop();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs first, before the coarse-permission check and the last-location lookup.
        showGpsDialogAndGetLocation();

        // Permission check to ensure that the user has allowed the app to find the user's current location
        if (ContextCompat.checkSelfPermission(InfoShower.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The lookup is asynchronous and tied to this activity, so the coordinates are updated
            // later, not before the steps below run.
            LocationServices.getFusedLocationProviderClient(this)
                    .getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        latitude = location.getLatitude();
                        longtitude = location.getLongitude();
                    } else {
                        // A null location keeps the previous coordinates and only shows a toast.
                        Instruments.showToastMessage(InfoShower.this, getResources().getString(R.string.cant_find_your_location), 2);
                    }
                }
            });
        }

        // Runs immediately and does not wait for the last-location callback above.
        settingDrugstoresInfoOnMap();

        startLocationUpdates();
    }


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
                            // Data and the first drug's maxCount parses to more than zero (no drugs,
                            // or a missing, "null" or empty maxCount, count as none).
                            // Otherwise it is gone, so its listener set below cannot be reached.
                            if((Data.isDeliveryOn || Data.isBookingOn) && !listOfDrugstores.get(k).getDrugs().isEmpty() && NumberUtils.toDouble(listOfDrugstores.get(k).getDrugs().get(0).maxCount) > 0.0){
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
                                        for(int j=0; j<listOfDrugstores.get(indexOfDrugstore).getDrugs().size(); j++){
                                            Boolean isExists = false;
                                            for(int i=0; i<Data.elemensInTheBasket.size(); i++){
                                                if(Data.elemensInTheBasket.get(i).getNameOfDrug().equals(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodname())){
                                                    isExists = true;
                                                    // The count rises by one only while it is below the
                                                    // whole part of the item's maxCount, so repeated taps
                                                    // stop at the stock limit instead of growing the
                                                    // count further.
                                                    if(Data.elemensInTheBasket.get(i).getCount() < (int) Double.parseDouble(Data.elemensInTheBasket.get(i).getMaxCount())) Data.elemensInTheBasket.get(i).setCount(Data.elemensInTheBasket.get(i).getCount() + 1);
                                                    break;
                                                }
                                            }
                                            // A drug no basket row matches is added once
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                                    startActivity (toPlayMarketIntent);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Uber"))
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                                    startActivity (toPlayMarketIntent);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "2GIS"))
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                                    startActivity (toPlayMarketIntent);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Uber"))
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                                    startActivity (toPlayMarketIntent);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "2GIS"))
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                                    startActivity (toPlayMarketIntent);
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                                    startActivity (toPlayMarketIntent);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "Uber"))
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
                                                    Intent toPlayMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                                    startActivity (toPlayMarketIntent);
                                                } else {
                                                    new AlertDialog.Builder(InfoShower.this)
                                                            .setTitle(getResources().getString(R.string.ups_text))
                                                            .setMessage(getResources().getString(R.string.app_not_found, "2GIS"))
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
                            // the dialer when telephony allows.
                            callButtonGoogle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Amplitude.getInstance().logEvent("click_on_call_button");
                                    // Spaces are removed and the text is split on a dash, so 9:00
                                    // - 18:00 becomes the two parts 9:00 and 18:00.
                                    String[] timeOfWork = StringUtils.defaultString(listOfDrugstores.get(indexOfDrugstore).workTime).replace(" ","").split("-");
                                    List<Integer> hoursOfWork = new ArrayList<>();
                                    // Hours are parsed only when there are at least two parts and
                                    // the card is not marked full time. Otherwise the branch below
                                    // allows every hour (a missing workTime reads as "").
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
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in (no CALL_PHONE permission needed). Only the text
                                            // before the first comma is used, so a phone field a,b
                                            // dials a.
                                            Uri number = Uri.parse("tel:" + listOfDrugstores.get(indexOfDrugstore).phone.split(",")[0]);
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                            startActivity(callIntent);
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



    //region прорисовка точек в Google

    private void drawingPinsOnTheGoogleMaps() {


        // An empty list draws nothing; the guard also keeps the get(0) calls below in range.
        if (listOfDrugstores.size() > 0) {

            // Keeps the first card for each drugstore name in its original order, e.g. names A, B,
            // A, C become A, B, C, so one pharmacy yields one pin; the nested scan is quadratic in
            // list size.
            ArrayList<InformationCard> listOfDrugstoresTemp = new ArrayList<>();
            listOfDrugstoresTemp.add(listOfDrugstores.get(0));
            boolean isUnique; // проверяем чтоб точка была уникальной (для предотвращения повторений точек на картах)
            for (int i = 1; i < listOfDrugstores.size(); i++) {
                isUnique = true;
                for (int u = 0; u < listOfDrugstoresTemp.size(); u++) {
                    if (listOfDrugstores.get(i).drugstore.equals(listOfDrugstoresTemp.get(u).drugstore)) {
                        isUnique = false;
                        break;
                    }
                }
                if (isUnique)
                    listOfDrugstoresTemp.add(listOfDrugstores.get(i));
            }

            // проверка количества различных препаратов, которые возглавляют список, для их идентификации
            // первая точка обычно является первой в сортировке
            ArrayList<String> goodsNamePositions = new ArrayList<>();
            // namesCount is the number of distinct good names in the first card, e.g. drugs X, X,
            // Y give 2, and every later pin is compared with it.
            for (int i = 0; i < listOfDrugstoresTemp.get(0).getDrugs().size(); i++) {
                if (!goodsNamePositions.contains(listOfDrugstoresTemp.get(0).getDrugs().get(i).getGoodname()))
                    goodsNamePositions.add(listOfDrugstoresTemp.get(0).getDrugs().get(i).getGoodname());
            }
            int namesCount = goodsNamePositions.size(); // кол-во различных препаратов, которые в точке должны быть


            IconGenerator generator = new IconGenerator(this);

            int pinIndex;
            // Always true here, because the temporary list starts with one card.
            if (listOfDrugstoresTemp.size() > 0) {
                for (int i = 0; i < listOfDrugstoresTemp.size(); i++) {
                    // Skips cards with a null coordinate, with both coordinates equal to the
                    // string "0.0", or with a sumPrice of "0"; a card with only one zero
                    // coordinate still passes.
                    if (listOfDrugstoresTemp.get(i).latc != null
                            && listOfDrugstoresTemp.get(i).longc != null
                            && (!listOfDrugstoresTemp.get(i).latc.equals("0.0") || !listOfDrugstoresTemp.get(i).longc.equals("0.0"))
                            && !listOfDrugstoresTemp.get(i).sumPrice.equals("0")) {

                        // Double.parseDouble throws NumberFormatException if a coordinate string
                        // is not numeric.
                        LatLng latLng = new LatLng(Double.parseDouble(listOfDrugstoresTemp.get(i).latc), Double.parseDouble(listOfDrugstoresTemp.get(i).longc));


                        // Defaults are style 1 and z-index 1 and are reset for every card; the
                        // branch below can only raise them.
                        pinIndex = 1;
                        float zInd = 1.0f;

                        generator.setTextAppearance(R.style.MapLabel);
                        // The list is reused to hold this card's own distinct good names.
                        goodsNamePositions.clear();
                        for (int u = 0; u < listOfDrugstoresTemp.get(i).getDrugs().size(); u++) {
                            if (!goodsNamePositions.contains(listOfDrugstoresTemp.get(i).getDrugs().get(u).getGoodname()))
                                goodsNamePositions.add(listOfDrugstoresTemp.get(i).getDrugs().get(u).getGoodname());
                        }

                        // 2 - аптека с доставкой или бронированием, 3 - в точке есть не все препараты
                        if (goodsNamePositions.size() >= namesCount) {
                            // A complete pin gets style 2 only if delivery or booking is on, the
                            // first drug's maxCount parses to a positive number, and the card is
                            // in the delivery list; for example, maxCount "3" or "2.5" with booking
                            // on qualifies, and "0", "null" or a missing one stays style 1.
                            if ((Data.isDeliveryOn || Data.isBookingOn)
                                    && NumberUtils.toDouble(listOfDrugstoresTemp.get(i).getDrugs().get(0).getMaxCount()) > 0
                                    && listOfDrugstoresWithDeliveryAtTop.contains(listOfDrugstoresTemp.get(i)))
                                pinIndex = 2;
                            // Complete pins, with or without delivery, are drawn at z-index 10 so
                            // they sit above partial pins at 1.
                            zInd = 10.0f;
                        } else
                            pinIndex = 3;


                        // The label is the total price and the currency text, e.g. "12500" becomes
                        // "12500 " followed by Data.currencyText.
                        String sumPrice = listOfDrugstoresTemp.get(i).sumPrice + " " + Data.currencyText;

                        // isFullTime is a string compared with "true"; the null check comes first
                        // so a missing value just means no 24/7 suffix.
                        if (listOfDrugstoresTemp.get(i).isFullTime != null && listOfDrugstoresTemp.get(i).isFullTime.equals("true"))
                            sumPrice += " (24/7 \ud83d\udd05)";

                        // Double quotes in the name become apostrophes in the marker title; the
                        // z-index and pin style travel with the MapMarker.
                        addIcon(generator, sumPrice, latLng, listOfDrugstoresTemp.get(i).drugstore.replace('"','\''), listOfDrugstoresTemp.get(i).phone, zInd, pinIndex);
                    }
                }
            }
        }


    }


    //endregion

    //region прорисовка точек в Yandex

    private void drawingPinsOnTheYandexMaps() {

        // Same empty guard, deduplication and namesCount rule as the Google path, so both maps
        // show the same set of pins.
        if (listOfDrugstores.size() > 0) {

            ArrayList<InformationCard> listOfDrugstoresTemp = new ArrayList<>();
            listOfDrugstoresTemp.add(listOfDrugstores.get(0));
            boolean isUnique; // проверяем чтоб точка была уникальной (для предотвращения повторений точек на картах)
            for (int i = 1; i < listOfDrugstores.size(); i++) {
                isUnique = true;
                for (int u = 0; u < listOfDrugstoresTemp.size(); u++) {
                    if (listOfDrugstores.get(i).drugstore.equals(listOfDrugstoresTemp.get(u).drugstore)) {
                        isUnique = false;
                        break;
                    }
                }
                if (isUnique)
                    listOfDrugstoresTemp.add(listOfDrugstores.get(i));
            }

            // проверка количества различных препаратов, которые возглавляют список, для их идентификации
            // первая точка обычно является первой в сортировке
            ArrayList<String> goodsNamePositions = new ArrayList<>();
            for (int i = 0; i < listOfDrugstoresTemp.get(0).getDrugs().size(); i++) {
                if (!goodsNamePositions.contains(listOfDrugstoresTemp.get(0).getDrugs().get(i).getGoodname()))
                    goodsNamePositions.add(listOfDrugstoresTemp.get(0).getDrugs().get(i).getGoodname());
            }
            int namesCount = goodsNamePositions.size(); // кол-во различных препаратов, которые в точке должны быть


            if (listOfDrugstoresTemp.size() > 0) {
                for (int i = 0; i < listOfDrugstoresTemp.size(); i++) {
                    // Same coordinate and price filter as the Google path.
                    if (listOfDrugstoresTemp.get(i).latc != null
                            && listOfDrugstoresTemp.get(i).longc != null
                            && (!listOfDrugstoresTemp.get(i).latc.equals("0.0") || !listOfDrugstoresTemp.get(i).longc.equals("0.0"))
                            && !listOfDrugstoresTemp.get(i).sumPrice.equals("0")) {

                        // namesCount is passed down so addYandexMark can classify each pin against
                        // the first card.
                        addYandexMark(listOfDrugstoresTemp.get(i), namesCount);

                    }
                }
            }
        }


    }


    /**
     * Builds a text label, styles it by the same complete, delivery or partial rule as the Google
     * pins, and turns it into the placemark's image.
     */
    private void addYandexMark(InformationCard drugstore, int namesCount) {

        // Yandex Point takes latitude first, then longitude; the parse throws on non-numeric
        // strings.
        ymark=mapObjects.addPlacemark(new Point(Double.parseDouble(drugstore.latc),Double.parseDouble(drugstore.longc)));
        ymark.setOpacity(1.0f);
        TextView textForView=new TextView(this);
        textForView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        textForView.setTextColor(Color.WHITE);
        textForView.setTextSize(11.0f);

        float zInd = 1.0f;

        // Same price label as the Google pins, including the 24/7 suffix when isFullTime is
        // "true".
        String sumPrice=drugstore.sumPrice+" "+Data.currencyText;
        if (drugstore.isFullTime != null && drugstore.isFullTime.equals("true"))
            sumPrice += " (24/7 \ud83d\udd05)";
        textForView.setText(sumPrice);
        ArrayList<String> positions = new ArrayList<>();
        // проверка у текущей точки, кол-во уникальных препаратов
        for (int i = 0; i < drugstore.getDrugs().size(); i++) {
            if (!positions.contains(drugstore.getDrugs().get(i).getGoodname())) {
                positions.add(drugstore.getDrugs().get(i).getGoodname()); // добавляем название препарата в позицию у точки

            }
        }

        // Three looks: blue border for delivery or booking, default border for a complete set,
        // white background with black text for a partial set.
        if (positions.size() >= namesCount) {
            // maxCount is parsed as a double here, so a value such as "2.0" counts as positive;
            // "null" or a missing one counts as none.
            if ((Data.isDeliveryOn || Data.isBookingOn) && NumberUtils.toDouble(drugstore.getDrugs().get(0).maxCount) > 0
                    && listOfDrugstoresWithDeliveryAtTop.contains(drugstore))
                textForView.setBackgroundResource(R.drawable.mark_border_radius_blue);
            else textForView.setBackgroundResource(R.drawable.mark_border_radius);

            // Complete pins are raised above partial ones, matching the Google z-index rule.
            zInd = 10.0f;
        }
        else {
            textForView.setBackgroundResource(R.drawable.mark_border_radius_white);
            // The text turns black so it stays readable on the white partial-pin background.
            textForView.setTextColor(Color.BLACK);
        }


        ViewProvider viewProvider=new ViewProvider(textForView);
        // The view is rendered into the placemark image, so text, colour and background must all
        // be set before this call.
        viewProvider.snapshot();
        ymark.setView(viewProvider);
        ymark.setZIndex(zInd);
        ymark.setDraggable(true);
        // Stores the phone through YandexPinIndex so yandexPinTapListener can read it from the
        // tapped placemark.
        ymark.setUserData(new YandexPinIndex(drugstore.phone));// данные - номер телефона аптеки
        ymark.addTapListener(yandexPinTapListener);//календбэки на нажатие

    }



    //endregion


    //region методы Гугла, для прорисовки карты


    protected void startLocationUpdates() {

        // The request is stored in the field even if the permission check below returns early.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);


        // With neither fine nor coarse location granted, the method returns without error and no
        // updates start.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Updates go to onLocationChanged; mGoogleApiClient must already be connected.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

    }




    /**
     * Overwrites the stored coordinates on every update, so they always hold the latest fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longtitude = location.getLongitude();
    }


    /**
     * Checks the device location settings for a high-accuracy request, reads the last known fix
     * once they are on, and asks for fine location permission. The permission request runs right
     * after the asynchronous check starts, not after its result.
     */
    private void showGpsDialogAndGetLocation() {

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);


        // Asks for the enable-location dialog to be offered whenever settings do not meet the
        // request.
        builder.setAlwaysShow(true);


        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());


        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {


            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();


                // Only SUCCESS and RESOLUTION_REQUIRED are handled; any other status code does
                // nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        if (ContextCompat.checkSelfPermission(InfoShower.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                            // A null last location leaves the earlier coordinates in place, which
                            // may still be 0.
                            if (mCurrentLocation != null) {
                                latitude = mCurrentLocation.getLatitude();
                                longtitude = mCurrentLocation.getLongitude();
                            }
                            // If either coordinate is still 0, the user is asked by toast to tap
                            // the my-coordinates control again.
                            if (latitude == 0 || longtitude == 0)
                                Instruments.showToastMessage(InfoShower.this, getResources().getString(R.string.click_my_coords_again), Toast.LENGTH_LONG);
                        }

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {

                            // Shows the system dialog to turn location on; the outcome returns to
                            // the activity's result callback with request code 20001.
                            status.startResolutionForResult(InfoShower.this, 20001);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });

        // Fine location is requested with code 99, which identifies this request in the permission
        // result callback; both branches send the same request.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }


    }



    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    @Override
    public void onConnectionSuspended(int i) {

    }




    /**
     * Wraps one pin's data in a MapMarker and adds it to the cluster manager; the map shows new
     * items once the manager clusters again.
     */
    private void addIcon(IconGenerator iconFactory, CharSequence text, LatLng position, String title, String phone, float zindex, int pinIndex) {

        MapMarker offsetItem = new MapMarker(position, title, phone, iconFactory, text,zindex,pinIndex);
        clusterManager.addItem(offsetItem);
    }


    /**
     * Returns "Mixing different fonts" with an italic prefix over characters 0 to 7 and a bold
     * suffix over 7 to 22, since the prefix is 7 characters and the suffix 15.
     */
    private CharSequence makeCharSequence() {
        String prefix = "Mixing ";
        String suffix = "different fonts";
        SpannableStringBuilder ssb = new SpannableStringBuilder(prefix + suffix);

        ssb.setSpan(new StyleSpan(Typeface.ITALIC), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), prefix.length() + suffix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    //endregion



    // region обработчики событий Янех

    @Override
    public void onCameraPositionChanged(@NonNull Map map, @NonNull CameraPosition cameraPosition, @NonNull CameraUpdateReason cameraUpdateReason, boolean b) {
        // Drops the custom anchor set in onObjectAdded as soon as the camera moves, so the user
        // icon is no longer held at a fixed screen point.
        userLocationLayer.resetAnchor();
    }


    @Override
    public void onMapLongTap(@NonNull Map map, @NonNull Point point) {

    }


    @Override
    public void onObjectAdded(@NonNull UserLocationView userLocationView) {

        // Sets the icon anchor at the window centre and the course anchor at 83 percent of the
        // height; on a 1080 by 1920 window these are (540, 960) and (540, 1593.6).
        userLocationLayer.setAnchor(
                new PointF((float)(yandexMapview.getMapWindow().width() * 0.5), (float)(yandexMapview.getMapWindow().height() * 0.5)),
                new PointF((float)(yandexMapview.getMapWindow().width() * 0.5), (float)(yandexMapview.getMapWindow().height() * 0.83)));
    }


    @Override
    public void onObjectRemoved(@NonNull UserLocationView userLocationView) {

    }


    @Override
    public void onObjectUpdated(@NonNull UserLocationView userLocationView, @NonNull ObjectEvent objectEvent) {

    }




    //endregion


    //region жизненный цикл

    @Override
    protected void onPause() {
        // Releases the shake listener and the broadcast receiver whenever the activity leaves the
        // foreground.
        super.onPause();
        shakePhone.unregListener();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }


    @Override
    protected void onResume() {
        super.onResume();
        shakePhone.regListener(this);
        // Records this activity as Data.currentActivity each time it returns to the foreground.
        Data.currentActivity = this;
    }

    //endregion
}
