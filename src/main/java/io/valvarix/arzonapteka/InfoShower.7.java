/*
 * Builds the results screen of an activity that shows drugstore cards either as a scrolling list
 * or on a Google or Yandex map, and wires up every header button. setVariables measures the
 * display, builds a change-location popup holding both map kinds, binds all views, then picks the
 * starting list from the shared Data lists and the intent extras. All the sort buttons work the
 * same way: they copy one of four shared Data lists into cards, let addAdsInfoIfNeeded adjust it,
 * and notify the adapter. Button state is held only in colors and in the "map_type" preference.
 * The popup and the header map buttons both read and write that preference, so the two map
 * choosers stay in step.
 */
package io.valvarix.arzonapteka;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.button.MaterialButton;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import java.util.ArrayList;

/**
 * Implements the Google and Yandex map, location, camera and input callback interfaces so the
 * activity itself can be passed as a listener. The change-location popup does this when it
 * registers the activity as the Yandex camera listener.
 */
public class InfoShower extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, UserLocationObjectListener, CameraListener,
        InputListener {

    /**
     * Created empty at the end of setVariables; nothing in setVariables writes to it afterwards.
     */
    private StringBuilder priceWithDots;
    /**
     * Google map inside the change-location popup. The save button reads its camera target when
     * the stored map type is "google".
     */
    private GoogleMap mMapChangeLocation;
    /**
     * Adapter for recyclerView. Every sort button calls notifyDataSetChanged on it right after
     * refilling cards, so it has to be assigned before any sort button can be clicked.
     */
    private RVAdapter adapter;
    /**
     * After setVariables, this field and the next three refer to the shared Data lists themselves,
     * not to copies. The sort handlers only read them and copy their items into cards.
     */
    private ArrayList<InformationCard> listOfDrugstores;
    private ArrayList<InformationCard> listOfDrugstoresWithDeliveryAtTop;
    private ArrayList<InformationCard> listOfDrugstoresWith24on7;
    private ArrayList<InformationCard> listOfDrugstoresSortedByLocation;
    /**
     * List the sort buttons fill. On every sort click it is cleared, refilled from one of the four
     * lists and passed through addAdsInfoIfNeeded before the adapter is notified.
     */
    private ArrayList<InformationCard> cards;

    private double latitude;

    /**
     * View references bound in setVariables. Most info panels, buttons and texts exist twice, once
     * for the Google map container and once for the Yandex one.
     */
    private LinearLayout addressViewGoogle, contactButtonsViewGoogle, addressViewYandex, contactButtonsViewYandex, bottomInfoPanelGoogle, bottomInfoPanelYandex, refpointViewGoogle, refpointViewYandex, layoutWithListSettings, layoutWithMapTypes;
    private ImageView hasDeliveryViewGoogle, hasDeliveryViewYandex, ratingInfoGoogle, ratingInfoYandex, ratingYandex;
    private MaterialButton callButtonGoogle, callButtonYandex, listButton, mapButton, buttonSortPrice, buttonSort24on7, buttonSortLocation, buttonSortDelivery, googleButton, yandexButton, shareButtonGoogle, shareButtonYandex;
    private ImageButton buildRouteButtonGoogle, buildRouteButtonYandex, deliveryButtonGoogle, deliveryButtonYandex, complaintGoogle, complaintYandex, whatsappButtonGoogle, telegramButtonGoogle, websiteButtonGoogle, whatsappButtonYandex, telegramButtonYandex, websiteButtonYandex, arrowRefpointButtonGoogle, arrowRefpointButtonYandex;

    /**
     * Created in setVariables with this activity as its argument.
     */
    private ShakePhone shakePhone;
    private FrameLayout googleView, yandexView;
    /**
     * Change-location popup built in setVariables. Every header and sort handler calls dismiss on
     * it, so it never stays open across a switch of view or order.
     */
    private PopupWindow popupWindowChangeLocation;
    private RecyclerView recyclerView;
    private MaterialButton changeLocationButton;

    private TextView goodnameTextViewGoogle, priceTextViewGoogle, phoneTextViewGoogle, drugstoreTextViewGoogle, workTimeTextViewGoogle, drugstoreTextViewAddressGoogle, lastUpdateGoogle;
    private TextView goodnameTextViewYandex, priceTextViewYandex, phoneTextViewYandex, drugstoreTextViewYandex, workTimeTextViewYandex, drugstoreTextViewAddressYandex, lastUpdateYandex, ratingGoogleTextView, ratingYandexTextView;
    private TextView refpointGoogleTextView, refpointYandexTextView;

    /**
     * Display size in pixels, read at the start of setVariables and used only to size the popup.
     */
    private int widthDisplay = 0, heightDisplay = 0;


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
            // and closes the popup. A stored value other than the two names leaves both
            // coordinates at 0.0.
            MaterialButton saveLocationButton = popupViewChangeLocation.findViewById(R.id.save_change_location_button);
            saveLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mapType = Constants.infoAboutUser.getString("map_type", "google");
                    double latitude = 0.0, longitude = 0.0;
                    if (mapType.equals("google")) {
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

}
