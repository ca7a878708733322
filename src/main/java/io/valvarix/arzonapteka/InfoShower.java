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

}
