/*
 * Fills a bottom info panel for a pharmacy when its pin on the Yandex map is tapped, and wires
 * every action button in that panel to the chosen pharmacy. The tap listener reads a phone string
 * from the pin's user data and finds the first entry in listOfDrugstores with an equal phone. It
 * then writes that entry's name, address, stock-annotated drug list, total price, hours, rating
 * and contacts into the view fields. Click handlers are attached for the basket, route apps,
 * sharing, calling, rating help and complaints, and each one reads the list again by index at
 * click time. Shared state lives in the activity's view fields and in the static Data and
 * Constants holders, so the views must be bound before any pin can be tapped.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.button.MaterialButton;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the Google map, Google location and Yandex map callback interfaces. The pharmacy
 * panel is driven entirely by yandexPinTapListener, which reads and writes the view fields
 * declared below.
 */
public class InfoShower extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, UserLocationObjectListener, CameraListener, InputListener {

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
     * Pharmacies the pins were built from; the tap listener scans it in order, and click handlers
     * read it again at click time by the captured index, so replacing or reordering it after a tap
     * changes what those handlers act on.
     */
    private ArrayList<InformationCard> listOfDrugstores;
    /**
     * Pharmacy name in the panel, set from InformationCard.drugstore on each matching tap.
     */
    private TextView drugstoreTextViewYandex;
    /**
     * Used here only as the anchor view when the complaint popup is shown, rather than yandexView.
     */
    private TextView drugstoreTextViewGoogle;
    /**
     * Pharmacy address in the panel, set from InformationCard.address.
     */
    private TextView drugstoreTextViewAddressYandex;

    /**
     * Receives the multi-line drug list built in the drugs builder, with name, vendor, country and
     * stock label for each drug.
     */
    private TextView goodnameTextViewYandex;
    /**
     * Shows sumPrice followed by a space and Data.currencyText, not a per-drug price.
     */
    private TextView priceTextViewYandex;
    /**
     * Holds the raw phone string; its visibility is tied to the contact buttons, so it is hidden
     * when no messenger or website contact exists.
     */
    private TextView phoneTextViewYandex;
    /**
     * Shows workTime, which is replaced by "24/7" when isFullTime is the string "true".
     */
    private TextView workTimeTextViewYandex;
    /**
     * Shows lastUpdate plus a suffix string, or " --- " plus the same suffix when lastUpdate is
     * null.
     */
    private TextView lastUpdateYandex;
    /**
     * Shows the reference point text; tapping its container opens the navigation app chooser.
     */
    private TextView refpointYandexTextView;

    /**
     * Sends a plain-text summary of the pharmacy and drug list through ACTION_SEND.
     */
    private MaterialButton shareButtonYandex;
    /**
     * Starts the hour check, call logging and dialer flow for the pharmacy's first listed phone
     * number.
     */
    private MaterialButton callButtonYandex;

    /**
     * Opens the same navigation app chooser as the route button and the reference point row.
     */
    private ImageButton arrowRefpointButtonYandex;

    /**
     * Shown only when whatsappContact is non-null and non-empty; otherwise hidden on every tap so
     * a previous pharmacy's button never lingers.
     */
    private ImageButton whatsappButtonYandex;
    /**
     * Shown only for a non-empty telegramContact, following the same show or hide rule as the
     * messenger button.
     */
    private ImageButton telegramButtonYandex;
    /**
     * Shown only for a non-empty websiteContact; the value is opened as a URI exactly as stored.
     */
    private ImageButton websiteButtonYandex;

    /**
     * Adds the pharmacy's drugs to the shared basket and opens BasketActivity; visible only when
     * delivery or booking is enabled and the first drug has stock.
     */
    private ImageButton deliveryButtonYandex;
    /**
     * Container for the messenger and website buttons; hidden first on each tap, then shown if at
     * least one contact is non-empty.
     */
    private LinearLayout contactButtonsViewYandex;

    /**
     * Visible when InformationCard.hasDelivery equals "true", otherwise gone.
     */
    private ImageView hasDeliveryViewYandex;
    /**
     * Shows the rating formatted to one decimal, or "0.0" when the rating string is "null".
     */
    private TextView ratingYandexTextView;
    /**
     * Opens a dialog explaining the rating; the dialog can only be closed with its button.
     */
    private ImageView ratingInfoYandex;

    /**
     * Opens the full-screen chooser of taxi and navigation apps for the pharmacy's coordinates.
     */
    private ImageButton buildRouteButtonYandex;

    /**
     * The whole reference point row is clickable and opens the same route chooser as the route
     * button.
     */
    private LinearLayout refpointViewYandex;

    /**
     * Opens the complaint popup, whose send action posts the form together with the drug, price
     * and vendor text for this pharmacy.
     */
    private ImageButton complaintYandex;

    /**
     * Panel animated into view at the end of every tap, whether or not a matching pharmacy was
     * found.
     */
    private LinearLayout bottomInfoPanelYandex;
    /**
     * Anchor for the route chooser popups, which are centred over it.
     */
    private FrameLayout yandexView;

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
                    // shows the button, while "0" hides it even if later drugs have stock.
                    if((Data.isDeliveryOn || Data.isBookingOn) && (Double.parseDouble(listOfDrugstores.get(i).getDrugs().get(0).maxCount) > 0.0)) {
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

                                // Tracks whether a basket element matching one of this pharmacy's
                                // drug names has been found during the scan.
                                Boolean wasFound = false;

                                // Reached when the basket is empty or already belongs to this
                                // pharmacy; it walks every basket element against every drug of
                                // the pharmacy.
                                for (int i = 0; i < Data.elemensInTheBasket.size(); i++) {
                                    for(int j = 0; j < listOfDrugstores.get(indexOfDrugstore).getDrugs().size(); j++) {
                                        // Matching is by drug name only, compared with
                                        // String.equals.
                                        if(Data.elemensInTheBasket.get(i).getNameOfDrug().equals(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodname())) {
                                            wasFound = true;

                                            // The count never exceeds maxCount parsed as an
                                            // integer; with count 3 and maxCount "3" the click
                                            // leaves it at 3.
                                            if(Data.elemensInTheBasket.get(i).getCount() < Integer.parseInt(Data.elemensInTheBasket.get(i).getMaxCount())) {
                                                Data.elemensInTheBasket.get(i).setCount(Data.elemensInTheBasket.get(i).getCount() + 1);
                                            }
                                            // Leaves only the inner drug loop; the outer loop
                                            // moves on to the next basket element.
                                            break;
                                        }

                                        if(!wasFound) {
                                            Data.elemensInTheBasket.add(new ElementInBasket(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodname(), 1, listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getMaxCount(), Integer.parseInt(listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getPrice().replace(".", "")), listOfDrugstores.get(indexOfDrugstore).drugstore, listOfDrugstores.get(indexOfDrugstore).latc, listOfDrugstores.get(indexOfDrugstore).longc, listOfDrugstores.get(indexOfDrugstore).drugstoreID, listOfDrugstores.get(indexOfDrugstore).getDrugs().get(j).getGoodID()));
                                        }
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

                            getPackageManager();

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
                                    Intent connect2GISIntentUri = new Intent(Intent.ACTION_VIEW, dGISIntentUri);

                                    try {
                                        startActivity(connect2GISIntentUri);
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

                            getPackageManager();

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
                                    Intent connect2GISIntentUri = new Intent(Intent.ACTION_VIEW, dGISIntentUri);

                                    try {
                                        startActivity(connect2GISIntentUri);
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

                            getPackageManager();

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
                                    Intent connect2GISIntentUri = new Intent(Intent.ACTION_VIEW, dGISIntentUri);

                                    try {
                                        startActivity(connect2GISIntentUri);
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
                            String linkToGMaps1 = listOfDrugstores.get(indexOfDrugstore).latc + "," + listOfDrugstores.get(indexOfDrugstore).longc;
                            // The Yandex link takes "lon,lat", for example "69.2,41.3", the
                            // reverse of the Google one.
                            String linkToYMaps1 = listOfDrugstores.get(indexOfDrugstore).longc + "," + listOfDrugstores.get(indexOfDrugstore).latc;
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
                                            linkToGMaps1 +
                                            "&ll=" +
                                            linkToGMaps1 +
                                            "&z=15" +
                                            "\n\nYandex Maps:" +
                                            "\nhttps://yandex.ru/maps/?pt=" +
                                            linkToYMaps1 +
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
                            // becomes ["08:00", "22:00"].
                            String[] times = listOfDrugstores.get(indexOfDrugstore).workTime.replace(" ", "").split("-");
                            // hours of the day during which the pharmacy is open
                            ArrayList<Integer> availableHours = new ArrayList<>();
                            int lastHour;
                            int firstHour;

                            // Full-time pharmacies and strings without a dash skip parsing and
                            // allow every hour.
                            if(times.length > 1 && !listOfDrugstores.get(indexOfDrugstore).isFullTime.equals("true")) {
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
                                    // Without CALL_PHONE the permission is requested with request
                                    // code 1 and this tap ends; the dialer opens only on a later
                                    // tap once the permission is granted.
                                    if (ActivityCompat.checkSelfPermission(InfoShower.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(InfoShower.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                    } else {
                                        // Takes the first number when several are separated by
                                        // commas, for example "+998 71 123,+998 90 456" dials
                                        // "+998 71 123".
                                        Uri uri3 = Uri.parse("tel:" + listOfDrugstores.get(indexOfDrugstore).phone.split(",")[0]);
                                        // ACTION_DIAL opens the dialer with the number filled in;
                                        // the user still has to place the call.
                                        Intent intent3 = new Intent(Intent.ACTION_DIAL, uri3);

                                        startActivity(intent3);
                                    }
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

                            getPackageManager();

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

    
}
