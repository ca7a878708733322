/*
 * Shows pharmacies that stock the searched drugs as labelled pins on either Google Maps, through a
 * cluster manager, or Yandex MapKit, through a placemark collection. Both drawing paths drop
 * duplicate pharmacy names from listOfDrugstores. They take the count of distinct drug names in
 * the first remaining card as the target. Each valid pin is then styled as complete, complete with
 * delivery or booking, or partial. Google location services fill latitude and longtitude, and the
 * activity also acts as the Yandex camera, input and user-location listener. listOfDrugstores,
 * listOfDrugstoresWithDeliveryAtTop, clusterManager, mapObjects, userLocationLayer and shakePhone
 * must be assigned before the methods that use them run.
 */
package io.valvarix.arzonapteka;
import android.Manifest;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.layers.ObjectEvent;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateReason;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import com.yandex.mapkit.user_location.UserLocationView;
import com.yandex.runtime.ui_view.ViewProvider;
import java.util.ArrayList;

/**
 * One activity implements the callbacks of both map SDKs and of Google location services, so each
 * listener registration can pass this.
 */
public class InfoShower extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, UserLocationObjectListener, CameraListener,
        InputListener {
    private MapView yandexMapview;
    protected GoogleApiClient mGoogleApiClient;
    // константы для запроса на включения GPS и на обновления координат
    private LocationRequest mLocationRequest;
    /**
     * Both location request builders use these millisecond values, the desired update period and
     * the cap on how often updates may arrive.
     */
    private long UPDATE_INTERVAL = 10000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    /**
     * Written by onLocationChanged and by the settings callback; a value of 0 is treated as no fix
     * yet in showGpsDialogAndGetLocation.
     */
    private double latitude, longtitude;
    private ShakePhone shakePhone;
    /**
     * The first list is the source for both drawing methods; the second is only checked with
     * contains, so it decides which complete pins get the delivery style through InformationCard
     * equality.
     */
    private ArrayList<InformationCard> listOfDrugstores, listOfDrugstoresWithDeliveryAtTop;
    // объект группы меток Гугл
    private ClusterManager<MapMarker> clusterManager;

    // объекты группы меток Янех
    private PlacemarkMapObject ymark; //метка Янех
    /**
     * Every Yandex pin is added to this collection, while ymark keeps only the most recently added
     * placemark.
     */
    private MapObjectCollection mapObjects; //группа меток Янех

    /**
     * Given a custom anchor in onObjectAdded, which is dropped again on every camera move.
     */
    private UserLocationLayer userLocationLayer;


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
                            // first drug's maxCount parses to a positive integer, and the card is
                            // in the delivery list; for example, maxCount "3" with booking on
                            // qualifies, and "0" stays style 1.
                            if ((Data.isDeliveryOn || Data.isBookingOn)
                                    && Integer.parseInt(listOfDrugstoresTemp.get(i).getDrugs().get(0).getMaxCount()) > 0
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
     * Attached as placemark user data so the tap listener can tell which pharmacy's phone belongs
     * to the tapped pin.
     */
    private class YandexPinIndex {
        final String phone;

        YandexPinIndex(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Builds a text label, styles it by the same complete, delivery or partial rule as the Google
     * pins, and turns it into the placemark's image.
     */
    private void addYandexMark(InformationCard ilk, int namesCount) {

        // Yandex Point takes latitude first, then longitude; the parse throws on non-numeric
        // strings.
        ymark=mapObjects.addPlacemark(new Point(Double.parseDouble(ilk.latc),Double.parseDouble(ilk.longc)));
        ymark.setOpacity(1.0f);
        TextView textForView=new TextView(this);
        textForView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        textForView.setTextColor(Color.WHITE);
        textForView.setTextSize(11.0f);

        float zInd = 1.0f;

        // Same price label as the Google pins, including the 24/7 suffix when isFullTime is
        // "true".
        String sumPrice=ilk.sumPrice+" "+Data.currencyText;
        if (ilk.isFullTime != null && ilk.isFullTime.equals("true"))
            sumPrice += " (24/7 \ud83d\udd05)";
        textForView.setText(sumPrice);
        ArrayList<String> positions = new ArrayList<>();
        // проверка у текущей точки, кол-во уникальных препаратов
        for (int i = 0; i < ilk.getDrugs().size(); i++) {
            if (!positions.contains(ilk.getDrugs().get(i).getGoodname())) {
                positions.add(ilk.getDrugs().get(i).getGoodname()); // добавляем название препарата в позицию у точки

            }
        }

        // Three looks: blue border for delivery or booking, default border for a complete set,
        // white background with black text for a partial set.
        if (positions.size() >= namesCount) {
            // maxCount is parsed as a double here, so a value such as "2.0" counts as positive.
            if ((Data.isDeliveryOn || Data.isBookingOn) && Double.parseDouble(ilk.getDrugs().get(0).maxCount) > 0
                    && listOfDrugstoresWithDeliveryAtTop.contains(ilk))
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
        ymark.setUserData(new YandexPinIndex(ilk.phone));// данные - номер телефона аптеки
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
                        99);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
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
        // Records this activity as Data.currentActivity each time it returns to the foreground.
        Data.currentActivity = this;
    }


    //endregion

}
