/*
 * Shows pharmacy locations on two maps at once: a Google map and a Yandex MapKit map, stacked in
 * sibling FrameLayouts, with buttons that reorder them and remember the choice in shared
 * preferences. Pharmacies come either from a single "coords" intent extra or from the shared
 * Data.DRUGSTORES list. Google markers are grouped by a ClusterManager, while Yandex placemarks
 * are added one by one. Setup runs in a fixed order: onCreate builds the Yandex map and asks for
 * the Google map asynchronously. onStart connects the GoogleApiClient, and onConnected then checks
 * location settings, places Google markers and starts location updates.
 */
package io.valvarix.arzonapteka;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.ClusterManager;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.layers.ObjectEvent;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.MapType;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import com.yandex.mapkit.user_location.UserLocationView;
import com.yandex.runtime.image.ImageProvider;

/**
 * Acts as its own callback target for the Google map, the GoogleApiClient connection, fused
 * location updates and the Yandex user-location layer, so these callbacks share the fields below.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, UserLocationObjectListener {

    /**
     * Request code passed with the fine-location permission request in showGpsDialogAndGetLocation
     * and matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    @Override
    public void onConnectionSuspended(int i) {

    }

    //GOOGLE MAP VARIABLES
    private GoogleMap mMap;
    /**
     * Both views stay in the layout. The button handlers decide which one sits on top by calling
     * bringToFront on one of them and recoloring the two buttons.
     */
    private FrameLayout googleView, yandexView;
    private MaterialButton googleButton, yandexButton;
    private FloatingActionButton fabBack, fabMapType;
    private MapView yandexMapview;
    protected GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Tracks the current map type for both maps together. It starts false, meaning the normal map,
     * and fabMapType flips both maps and this flag in one step.
     */
    private boolean isSatellite = false;
    /**
     * Stays 0 until a last-known location or an update arrives. showGpsDialogAndGetLocation treats
     * 0 as "no position yet".
     */
    private double longtitude;
    private double latitude;
    /**
     * Fused-location intervals in milliseconds: a normal update roughly every 10 s, never faster
     * than every 2 s.
     */
    private long UPDATE_INTERVAL = 10000;
    private long FASTEST_INTERVAL = 2000;
    /**
     * True until addGoogleMarksOnTheMap obtains a last-known location. After that the drugstore
     * loop also turns on the my-location layer.
     */
    private boolean justDrugStore = true;

    /**
     * Created anew on each addGoogleMarksOnTheMap call. In the multi-drugstore case it also serves
     * as the camera-idle and marker-click listener.
     */
    private ClusterManager<MapMarker> clusterManager;

    //YANDEX MAP VALUES
    private MapObjectCollection mapObjects;
    /**
     * Holds only the most recently added placemark; the multi-drugstore loop overwrites it on
     * every item.
     */
    private PlacemarkMapObject ymark;
    /**
     * Draws the user's own position on the Yandex map; this activity receives its object
     * callbacks.
     */
    private UserLocationLayer userLocationLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MapKitFactory.setApiKey is guarded by a process-wide Data flag so it runs once.
        // initialize runs on every creation and must come before setContentView inflates the
        // MapKit MapView.
        super.onCreate(savedInstanceState);
        //регистрация пользователя на сервере яндекс карт
        if (!Data.isMapYandexKeySet) {
            MapKitFactory.setApiKey("YOUR_YANDEX_MAPKIT_API_KEY");
            Data.isMapYandexKeySet = true;
        }
        MapKitFactory.initialize(this);
        //запускаем основной функционал
        setContentView(R.layout.activity_maps);
        //настройка тулбара
        settingToolbar();
        // setVariables must run first because the branch below and setPreferredMapType use the
        // buttons and views it binds.
        setVariables();
        settingFabButtons();
        settingYandexMapView();
        // With Google Play services both maps are shown, the Google map loads asynchronously, and
        // the saved preference picks the button styling and the front view. Without them only the
        // Yandex map is shown and the Google button is hidden.
        if(Instruments.isGoogleServicesAvailable(this)){
            yandexView.setVisibility(View.VISIBLE);
            googleView.setVisibility(View.VISIBLE);
            settingGoogleMapView();
            setPreferredMapType();
        }else {
            yandexButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            yandexButton.setTextColor(getResources().getColor(R.color.white));
            googleButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            googleButton.setTextColor(getResources().getColor(R.color.black));
            yandexView.setVisibility(View.VISIBLE);
            googleView.setVisibility(View.GONE);
            googleButton.setVisibility(View.GONE);
        }
    }


    /**
     * Creates Constants.infoAboutUser lazily from the private "usersettings" file. The "map_type"
     * value "yandex" or "google" picks the styling. A missing key falls back to the "google"
     * styling, and any other stored value leaves the buttons unchanged.
     */
    private void setPreferredMapType(){
        if (Constants.infoAboutUser == null){
            Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);
        }
        if (Constants.infoAboutUser.contains("map_type")){
            String mapType = Constants.infoAboutUser.getString("map_type", "google");
            if (mapType.equals("yandex")){
                yandexButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                yandexButton.setTextColor(getResources().getColor(R.color.white));
                googleButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                googleButton.setTextColor(getResources().getColor(R.color.black));
                googleView.bringToFront();
                googleView.invalidate();
            } else if (mapType.equals("google")){
                yandexButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                yandexButton.setTextColor(getResources().getColor(R.color.black));
                googleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                googleButton.setTextColor(getResources().getColor(R.color.white));
                yandexView.bringToFront();
                yandexView.invalidate();
            }
        } else {
            yandexButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            yandexButton.setTextColor(getResources().getColor(R.color.black));
            googleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            googleButton.setTextColor(getResources().getColor(R.color.white));
            yandexView.bringToFront();
            yandexView.invalidate();
        }
    }

    /**
     * The up arrow enabled here is handled by onOptionsItemSelected under android.R.id.home.
     */
    private void settingToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    private void setVariables(){
        googleButton = findViewById(R.id.google_button);
        yandexButton = findViewById(R.id.yandex_button);
        yandexView = findViewById(R.id.map_view_yandex);
        googleView = findViewById(R.id.map_view_google);
        // Restyles the buttons, reorders the views and stores "google" under "map_type". apply
        // writes asynchronously, and the handler relies on Constants.infoAboutUser already being
        // set.
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yandexButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                yandexButton.setTextColor(getResources().getColor(R.color.black));
                googleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                googleButton.setTextColor(getResources().getColor(R.color.white));
                yandexView.bringToFront();
                yandexView.invalidate();
                Constants.editor = Constants.infoAboutUser.edit();
                Constants.editor.putString("map_type", "google");
                Constants.editor.apply();
            }
        });
        // Mirror of the Google handler: it ends with Yandex highlighted in primary color with
        // white text, brings googleView to front and stores "yandex".
        yandexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yandexButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                googleButton.setTextColor(getResources().getColor(R.color.black));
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
    }


    /**
     * Starts the Yandex camera at a fixed point at zoom 8 with a zero-duration animation. It then
     * creates a placemark collection, turns on the user-location layer without heading, and adds
     * the drugstore placemarks.
     */
    private void settingYandexMapView(){
        //yandex map
        yandexMapview = findViewById(R.id.map_y);
        yandexMapview.getMap().move(
                new CameraPosition(new Point(41.310886, 69.279873), 8.0f, 0.0f, 0.0f),
                new Animation(Animation.Type.SMOOTH, 0),
                null);
        mapObjects = yandexMapview.getMap().getMapObjects().addCollection();
        userLocationLayer = MapKitFactory.getInstance().createUserLocationLayer(yandexMapview.getMapWindow());
        userLocationLayer.setVisible(true);
        userLocationLayer.setHeadingEnabled(false);
        userLocationLayer.setObjectListener(this);
        addYandexMarksOnTheMap();
    }

    /**
     * Returns at once; the GoogleMap arrives later in onMapReady, which is the only place mMap is
     * set.
     */
    private void settingGoogleMapView(){
        //Google map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_g);
        mapFragment.getMapAsync(this);
    }

    /**
     * fabBack goes back and finishes. fabMapType switches both maps between normal and hybrid
     * together; the Google map only where Google Play services created it, and then it assumes
     * onMapReady has already run.
     */
    private void settingFabButtons(){
        fabBack = findViewById(R.id.fab_back);
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        fabBack.setBackgroundTintList(getResources().getColorStateList(R.color.white));
        fabMapType = findViewById(R.id.fab_map_type);
        fabMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Instruments.isGoogleServicesAvailable(MapsActivity.this)) {
                    mMap.setMapType(isSatellite ? GoogleMap.MAP_TYPE_NORMAL : GoogleMap.MAP_TYPE_HYBRID);
                }
                if (isSatellite){
                    yandexMapview.getMap().setMapType(MapType.MAP);
                    isSatellite = false;
                }else {
                    yandexMapview.getMap().setMapType(MapType.HYBRID);
                    isSatellite = true;
                }
            }
        });
        fabMapType.setBackgroundTintList(getResources().getColorStateList(R.color.white));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 99 is handled here. Other codes, such as 1 used for CALL_PHONE, fall
        // through with no action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                return;
            }
        }
    }


    //GMAP METHODS
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for the other callbacks, since onConnected, fabMapType and the marker
        // code all use mMap.
        mMap = googleMap;
        enableMyLocation();
    }

    /**
     * If the layer is already on, it just re-enables it. Otherwise it returns when neither fine
     * nor coarse location is granted. Either permission is enough to turn on the blue-dot layer.
     */
    private void enableMyLocation() {
        if (!mMap.isMyLocationEnabled()){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                return;
            }
        }
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Builds a client for the fused location and settings APIs with this activity as connection
     * and failure listener. onStart connects it.
     */
    private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /* FOR SHOWING TOAST WITH CUSTOM DESIGN */
    void showToastMessage(String title, int duration){
        // Inflates the custom toast layout and sets its text. A duration of 1 gives LENGTH_SHORT
        // and any other value gives LENGTH_LONG; for example, 2 from addGoogleMarksOnTheMap shows
        // a long toast.
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout));
        TextView textToShow = (TextView) layout.findViewById(R.id.textToShow);
        textToShow.setText(title);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        if (duration == 1){
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.setView(layout);
        toast.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client is built once and reused, so a stop/start cycle only reconnects it.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
        //Yandex
        yandexMapview.onStart();
        MapKitFactory.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        // Paired with connect in onStart. The Yandex view and MapKitFactory get their onStop
        // before super.onStop, mirroring onStart.
        mGoogleApiClient.disconnect();
        //Yandex
        yandexMapview.onStop();
        MapKitFactory.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs only after a successful connect, and in this order: the settings check and
        // permission request, then markers, then the info-window listener, then location updates.
        // It dereferences mMap, so onMapReady must already have run.
        showGpsDialogAndGetLocation();
        addGoogleMarksOnTheMap();
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker markerTapped) {
                // The marker snippet holds the phone number. On a device with no telephony it
                // shows a toast. Without CALL_PHONE it only requests the permission with code 1,
                // so that tap dials nothing. Otherwise it opens the dialer with the number
                // prefilled.
                TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    } else {
                        Uri number = Uri.parse("tel:" + markerTapped.getSnippet());
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                        startActivity(callIntent);
                    }
                } else {
                    Instruments.showToastMessage(MapsActivity.this, "Звонки не поддерживаются.", 0);
                }
            }
        });
        startLocationUpdates();
    }

    /**
     * When coarse location is granted, a last-known fix fills latitude and longtitude and clears
     * justDrugStore. No fix yields a long toast instead.
     */
    private void addGoogleMarksOnTheMap(){
        LatLng currentPlace;
        //Location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                latitude = mLastLocation.getLatitude();
                longtitude = mLastLocation.getLongitude();
                justDrugStore = false;
            }else {
                showToastMessage(getResources().getString(R.string.cant_find_your_location), 2);
            }
            mMap.setMyLocationEnabled(true);
        }
        clusterManager = new ClusterManager<>(this, mMap);

        // The "coords" extra selects the single-pharmacy view. Otherwise every usable entry of
        // Data.DRUGSTORES is clustered.
        if (getIntent().getStringExtra("coords") != null){
            //AMPLITUDE EVENT
            Amplitude.getInstance().logEvent("open_maps_with_one_drugstore");
            // The extra holds four fields separated by "†": name, latitude, longitude, phone. For
            // example, "Apteka \"A\"†41.3†69.2†123" gives the title "Apteka 'A'", the position
            // (41.3, 69.2) and the snippet "123". Double quotes become apostrophes.
            String[] pharmacyData = getIntent().getStringExtra("coords").split("†");

            currentPlace = new LatLng(Double.parseDouble(pharmacyData[1]), Double.parseDouble(pharmacyData[2]));
            mMap.addMarker(new MarkerOptions()
                    .position(currentPlace)
                    .title(pharmacyData[0].replace('"', '\''))
                    .snippet(pharmacyData[3])).showInfoWindow();
            // The single pharmacy is shown at zoom 12 with its info window already open.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPlace, 12.0f));
        } else {
            //AMPLITUDE EVENT
            Amplitude.getInstance().logEvent("open_maps_with_multiple_drugstores");
            currentPlace = null;
            // An entry is skipped when either coordinate is null, or when both print as "0.0". So
            // latC 0.0 with longC 69.2 is still added, but 0.0/0.0 is not.
            if (Data.DRUGSTORES.size() > 0 && Data.DRUGSTORES != null){
                for (int i = 0; i < Data.DRUGSTORES.size(); i++){
                    if (Data.DRUGSTORES.get(i).latC != null && Data.DRUGSTORES.get(i).longC != null){
                        if (!Data.DRUGSTORES.get(i).latC.toString().equals("0.0") || !Data.DRUGSTORES.get(i).longC.toString().equals("0.0")) {
                            currentPlace = new LatLng(Data.DRUGSTORES.get(i).latC, Data.DRUGSTORES.get(i).longC);
                            if (!justDrugStore){
                                mMap.setMyLocationEnabled(true);
                            }
                            clusterManager.addItem(new MapMarker(Data.DRUGSTORES.get(i).latC, Data.DRUGSTORES.get(i).longC, Data.DRUGSTORES.get(i).orgName.replace('"', '\''), Data.DRUGSTORES.get(i).phoneNumber));
                        }
                    }
                }
            }else {
                // When the list is empty the camera falls back to a fixed point. Otherwise it
                // centers on the last drugstore kept by the loop, at zoom 7.
                currentPlace = new LatLng(41.310886, 69.279873);
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPlace, 7.0f));
            //CLUSTER MANAGER LISTENERS
            mMap.setOnCameraIdleListener(clusterManager);
            mMap.setOnMarkerClickListener(clusterManager);
        }
    }

    /**
     * Shared by every Yandex placemark. It reads the YandexPinInfo set as user data, so any
     * placemark given this listener must carry that type.
     */
    private MapObjectTapListener yandexPinTapListener = new MapObjectTapListener() {
        @Override
        public boolean onMapObjectTap(@NonNull MapObject mapObject, @NonNull Point point) {
            PlacemarkMapObject placemark = (PlacemarkMapObject) mapObject;
            YandexPinInfo userData = (YandexPinInfo) placemark.getUserData();
            // The dialog title is the pharmacy name and its message is the phone number. The call
            // button follows the same telephony and CALL_PHONE checks as the Google info-window
            // handler.
            new AlertDialog.Builder(MapsActivity.this).setTitle(userData.title)
                    .setMessage(userData.description)
                    .setPositiveButton(getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                                if (ActivityCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                                    ActivityCompat.requestPermissions(MapsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                } else {
                                    // description carries the phone number, so it forms the tel:
                                    // URI; ACTION_DIAL only opens the dialer.
                                    Uri number = Uri.parse("tel:" + userData.description);
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                                    startActivity(callIntent);
                                }
                            } else {
                                Instruments.showToastMessage(MapsActivity.this, "Звонки не поддерживаются.", 0);
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.close), null)
                    .show();
            // Returning true marks the tap as handled by this placemark.
            return true;
        }
    };

    /**
     * Mirrors addGoogleMarksOnTheMap, using the same "coords" format and the same drugstore
     * filter, but builds plain placemarks with no clustering.
     */
    private void addYandexMarksOnTheMap(){
        //If only one drugstore
        if (getIntent().getStringExtra("coords") != null){
            //AMPLITUDE EVENT
            Amplitude.getInstance().logEvent("open_maps_with_one_drugstore");
            String[] pharmacyData = getIntent().getStringExtra("coords").split("†");
            // Latitude is field 1 and longitude field 2 of the split extra. The camera then moves
            // there at zoom 12.
            ymark = mapObjects.addPlacemark(new Point(Double.parseDouble(pharmacyData[1]), Double.parseDouble(pharmacyData[2])));
            ymark.setOpacity(1f);
            ymark.setIcon(ImageProvider.fromResource(this, R.drawable.yandexpin_png));
            ymark.setDraggable(true);
            //ADD Info to display on Maps
            ymark.setUserData(new YandexPinInfo(pharmacyData[0].replace('"', '\''), pharmacyData[3]));
            ymark.addTapListener(yandexPinTapListener);
            yandexMapview.getMap().move(
                    new CameraPosition(new Point(Double.parseDouble(pharmacyData[1]), Double.parseDouble(pharmacyData[2])), 12.0f, 0.0f, 0.0f),
                    new Animation(Animation.Type.SMOOTH, 0),
                    null);
        } else {//if several drugstores
            //AMPLITUDE EVENT
            Amplitude.getInstance().logEvent("open_maps_with_multiple_drugstores");
            // In the multi-drugstore case the camera stays at the default position set in
            // settingYandexMapView.
            if (Data.DRUGSTORES.size() > 0 && Data.DRUGSTORES != null){
                for (int i = 0; i < Data.DRUGSTORES.size(); i++){
                    if (Data.DRUGSTORES.get(i).latC != null && Data.DRUGSTORES.get(i).longC != null){
                        if (!Data.DRUGSTORES.get(i).latC.toString().equals("0.0") || !Data.DRUGSTORES.get(i).longC.toString().equals("0.0")){
                            ymark = mapObjects.addPlacemark(new Point(Data.DRUGSTORES.get(i).latC, Data.DRUGSTORES.get(i).longC));
                            ymark.setOpacity(1f);
                            ymark.setIcon(ImageProvider.fromResource(this, R.drawable.yandexpin_png));
                            ymark.setDraggable(true);
                            //ADD Info to display on Maps
                            ymark.setUserData(new YandexPinInfo(Data.DRUGSTORES.get(i).orgName.replace('"', '\''), Data.DRUGSTORES.get(i).phoneNumber));
                            ymark.addTapListener(yandexPinTapListener);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests high-accuracy updates at the intervals above. Without fine or coarse permission it
     * returns silently and no updates arrive. Results are delivered to onLocationChanged.
     */
    protected void startLocationUpdates() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Only refreshes the stored coordinates; neither map's camera moves.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longtitude = location.getLongitude();
    }

    private static final int PERMISSION_ACCESS_COARSE_LOCATION=1993;
    /**
     * Asks the settings API whether the device settings satisfy a high-accuracy request.
     * setAlwaysShow makes the resolution dialog appear when needed. The result arrives
     * asynchronously, after the permission request at the end of this method has already been
     * issued.
     */
    private void showGpsDialogAndGetLocation(){
        //Showing dialog if Gps is disabled
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override

            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // Settings are satisfied. With coarse permission, a last-known fix updates the
                    // coordinates. If either one is still 0, for example with no fix and nothing
                    // stored before, a short toast asks the user to try again.
                    case LocationSettingsStatusCodes.SUCCESS:
                        if (ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if (mLastLocation != null) {
                                latitude = mLastLocation.getLatitude();
                                longtitude = mLastLocation.getLongitude();
                            }
                            if (latitude == 0 || longtitude == 0){
                                Instruments.showToastMessage(MapsActivity.this, getResources().getString(R.string.click_my_coords_again), 1);
                            }
                        }
                        break;
                    // Shows the system dialog for turning on location, using request code 20001.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MapsActivity.this, 20001);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });

        // Requests fine location with code 99 whenever it is not granted, and the prompt appears
        // whatever shouldShowRequestPermissionRationale returns.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    /**
     * The toolbar up arrow behaves like fabBack: back navigation followed by finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver held by Instruments and then discards it through
        // Instruments.deleteReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity as the current one in the shared Data holder while it is
        // resumed.
        Data.currentActivity = this;
    }


    //YANDEX MAPS
    private class YandexPinInfo {
        final String title;
        final String description;

        YandexPinInfo(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    /**
     * The UserLocationObjectListener callbacks are implemented empty, so the user-location view
     * gets no customization.
     */
    @Override
    public void onObjectAdded(@NonNull UserLocationView userLocationView) {

    }

    @Override
    public void onObjectRemoved(@NonNull UserLocationView userLocationView) {

    }

    @Override
    public void onObjectUpdated(@NonNull UserLocationView userLocationView, @NonNull ObjectEvent objectEvent) {

    }
}
