/*
 * Shows pharmacy search results as a card list and connects them to Google location services and a
 * Yandex map view. onStart builds the Google API client on first use and connects it, and onStop
 * disconnects it and stops the map views. Once the client connects, onConnected stores the last
 * known position in latitude and longtitude. sendGetPharmaciesListRequest posts the chosen
 * medicines, region and a coordinate pair to the search service and replaces the cards with
 * drugstores ordered by location. The options menu is kept so the basket item's visibility can
 * follow the delivery and booking flags.
 */
package io.valvarix.arzonapteka;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoShower extends AppCompatActivity
        implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        UserLocationObjectListener,
        CameraListener,
        InputListener
{

    /**
     * Backs recyclerView and must be notified after cards changes, or the list keeps showing stale
     * rows.
     */
    private RVAdapter adapter;
    /**
     * Rows the adapter shows; rebuilt from listOfDrugstoresSortedByLocation and then passed
     * through addAdsInfoIfNeeded, so it can hold more entries than the drugstore list.
     */
    private ArrayList<InformationCard> cards;
    /**
     * Last successful location-ordered result; it is only cleared and refilled when the server
     * reports success.
     */
    private ArrayList<InformationCard> listOfDrugstoresSortedByLocation;
    /**
     * Filled from the last known location in onConnected; they stay 0.0 until a non-null location
     * arrives.
     */
    private double latitude, longtitude;
    protected GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;

    /**
     * Set in onCreateOptionsMenu; showDeliveryElementsIfNeeded reads it, so it must not run before
     * the menu exists.
     */
    private Menu menu;

    /**
     * A new non-cancelable dialog is made for each request, and both callbacks dismiss it, so the
     * user waits for a reply or a failure.
     */
    private ProgressDialog progressDialog;

    private RecyclerView recyclerView;
    private MapView yandexMapview;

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
            case 99 : {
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


}
