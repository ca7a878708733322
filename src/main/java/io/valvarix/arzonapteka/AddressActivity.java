/*
 * Lets the user pick a delivery point on a map and sends its address and coordinates back to the
 * order screen. onCreate starts MapKit, centres the camera and registers the activity as the map's
 * input listener. Each tap in onMapTap stores the coordinates, moves the single pin and calls
 * getAddress, whose asynchronous reply fills the text and enables the button. The button's handler
 * reads the shared address, latitude and longitude fields, so it only works after a successful
 * lookup for the latest tap. The map view and MapKit are started and stopped with the activity.
 */
package io.valvarix.arzonapteka;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Delivery address on a map: a tap picks the point, the geocoder names its address, and the button
 * opens OrderInfoActivity again with my_address, latitude and longitude (as strings).
 */
public class AddressActivity extends AppCompatActivity implements InputListener {

    private MapView yandexMapview;
    /**
     * A separate collection for the pin, so clearing it removes only what this screen added to the
     * map.
     */
    private MapObjectCollection mapObjects;
    private PlacemarkMapObject ymark;
    private TextView addressTextView;
    private MaterialButton chooseAddressButton;

    /**
     * Holds the last geocoded address, which can still belong to an earlier tap until the next
     * reply arrives; the disabled button keeps that value from being sent with newer coordinates.
     */
    private String address;
    /**
     * Coordinates of the latest tap, written in onMapTap before the geocoder request is built from
     * them.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same MapKit start as MapsActivity: the key once per process, initialize before the view inflates
        if (!Data.isMapYandexKeySet) {
            MapKitFactory.setApiKey("YOUR_YANDEX_MAPKIT_API_KEY");
            Data.isMapYandexKeySet = true;
        }
        MapKitFactory.initialize(this);
        setContentView(R.layout.activity_address);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The camera start below reads the preferences through this shared reference, so it is
        // loaded here if nothing has set it yet.
        if (Constants.infoAboutUser == null)
            Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);

        addressTextView = findViewById(R.id.address_text_view);
        chooseAddressButton = findViewById(R.id.choose_address_button);
        // Enabled once the geocoder has named the picked point
        chooseAddressButton.setEnabled(false);
        chooseAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressActivity.this, OrderInfoActivity.class);
                intent.putExtra("my_address", address);
                // The coordinates travel as strings from String.valueOf, e.g. 10.5 becomes "10.5",
                // so the receiving screen has to parse them back.
                intent.putExtra("latitude", String.valueOf(latitude));
                intent.putExtra("longitude", String.valueOf(longitude));
                // CLEAR_TOP replaces the OrderInfoActivity below, so only one copy stays
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The camera starts on the saved home point, else on the city centre
        Point startPoint = new Point(41.311, 69.279);
        // Only when both home coordinates are saved does the camera start there; a missing one
        // keeps the default point, and parseDouble throws on a stored value that is not a number.
        if (!Constants.infoAboutUser.getString("homelatitude", "").equals("")
                && !Constants.infoAboutUser.getString("homelongitude", "").equals(""))
            startPoint = new Point(Double.parseDouble(Constants.infoAboutUser.getString("homelatitude", "")),
                    Double.parseDouble(Constants.infoAboutUser.getString("homelongitude", "")));

        yandexMapview = findViewById(R.id.map_y);
        // Zoom 15 with no rotation or tilt; the animation of length 0 jumps to the point at once.
        yandexMapview.getMap().move(
                new CameraPosition(startPoint, 15.0f, 0.0f, 0.0f),
                new Animation(Animation.Type.SMOOTH, 0),
                null);
        // Registering the activity routes every tap on the map to onMapTap.
        yandexMapview.getMap().addInputListener(this);
        mapObjects = yandexMapview.getMap().getMapObjects().addCollection();
    }

    // A TAP PUTS THE PIN ON THE POINT AND ASKS ITS ADDRESS
    @Override
    public void onMapTap(@NonNull Map map, @NonNull Point point) {
        latitude = point.getLatitude();
        longitude = point.getLongitude();

        // Clearing first keeps exactly one pin on the map at a time.
        mapObjects.clear();
        ymark = mapObjects.addPlacemark(point);
        ymark.setIcon(ImageProvider.fromResource(this, R.drawable.yandexpin_png));

        // Disabled until this point's address arrives, so the button can't send the new
        // coordinates with the previous address.
        chooseAddressButton.setEnabled(false);
        addressTextView.setText(getResources().getString(R.string.getting_info));
        getAddress();
    }

    @Override
    public void onMapLongTap(@NonNull Map map, @NonNull Point point) {

    }

    // GETTING THE ADDRESS OF THE PICKED POINT FROM THE GEOCODER
    private void getAddress() {
        // Language codes: "uz" gives "uz_UZ", "en" gives "en_US", anything else "ru_RU"; the point
        // then goes longitude first, e.g. latitude 10.0 and longitude 20.0 give "20.0,10.0".
        String lang = Data.choosedLanguage.equals("uz") ? "uz_UZ" : Data.choosedLanguage.equals("en") ? "en_US" : "ru_RU";
        // The geocoder takes "longitude,latitude"
        Data.retrofit.sendQueryToYandex().getQueryToYandexToGetStreetName("YOUR_YANDEX_GEOCODER_API_KEY", "json", lang, "house",
                longitude + "," + latitude).enqueue(new Callback<YandexAddressStorage>() {
            @Override
            public void onResponse(Call<YandexAddressStorage> call, Response<YandexAddressStorage> response) {
                // The first (nearest) match is taken; none means the point has no address
                if (response.body() != null && response.body().response != null
                        && response.body().response.geoObjectCollection.featureMember.size() > 0) {
                    // The address line comes from the first match's address details, and only this
                    // branch enables the button.
                    address = response.body().response.geoObjectCollection.featureMember.get(0).geoObject
                            .metaDataProperty.geocoderMetaData.addressDetails.country.addressLine;
                    addressTextView.setText(address);
                    chooseAddressButton.setEnabled(true);
                } else {
                    // With no match the button stays disabled from onMapTap, so the user has to
                    // tap another point.
                    addressTextView.setText(getResources().getString(R.string.address_not_found_text));
                }
            }

            @Override
            public void onFailure(Call<YandexAddressStorage> call, Throwable t) {
                // A failed request leaves the button disabled as well.
                addressTextView.setText(getResources().getString(R.string.address_not_found_text));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MapView and MapKit both get the start and stop calls, so the map runs only while the
        // screen is visible.
        yandexMapview.onStart();
        MapKitFactory.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        yandexMapview.onStop();
        MapKitFactory.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the current one in the shared Data state.
        Data.currentActivity = this;
    }
}
