/*
 * Shows pharmacy search results both as a scrollable card list and as pins on a Yandex map, plus a
 * Google map when Google services are available. sendSearchRequest posts a price-ordered query.
 * Its callback fills the shared Data lists and then chains a location-ordered query and a
 * delivery-ordered query through sendAdditionalRequestForLocationOrDeliverySort, reusing one
 * mutated request object. The progress dialog stays up until that chain ends or fails. Only the
 * final delivery response recolours the sort buttons, refills the card list, redraws the pins and
 * notifies the adapter. settingYandexMapView must run before pins are drawn, because it creates
 * the map object collection they go into.
 */
package io.valvarix.arzonapteka;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.button.MaterialButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.ClusterManager;
import com.yandex.mapkit.Animation;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as the camera, input and user-location object listener on the
 * Yandex map in settingYandexMapView, so map callbacks arrive on these same methods.
 */
public class InfoShower extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, UserLocationObjectListener, CameraListener, InputListener {


    /**
     * Child collection created in settingYandexMapView; it is cleared before every redraw, so only
     * pins added to it are removed.
     */
    private MapObjectCollection mapObjects;
    /**
     * Backs the RVAdapter; it is always refilled in place with clear and addAll, so the adapter
     * keeps the same reference and notifyDataSetChanged is enough.
     */
    private ArrayList<InformationCard> cards;
    private RecyclerView recyclerView;
    /**
     * Sent together with latitude as a "latitude, longitude" string in the request's location
     * property.
     */
    private double longtitude;
    private double latitude;
    private ProgressDialog progressDialog;
    /**
     * These four lists are pointed at the matching shared Data lists once the delivery response
     * has been handled, and after that they alias them.
     */
    private ArrayList<InformationCard> listOfDrugstores;
    private ArrayList<InformationCard> listOfDrugstoresSortedByLocation;
    private ArrayList<InformationCard> listOfDrugstoresWithDeliveryAtTop;
    private ArrayList<InformationCard> listOfDrugstoresWith24on7;
    private MaterialButton buttonSortLocation;
    private MaterialButton buttonSortPrice;
    private MaterialButton buttonSortDelivery;
    private MaterialButton buttonSort24on7;
    private MaterialButton changeLocationButton;
    private RVAdapter adapter;
    private PopupWindow popupWindowChangeLocation;
    /**
     * Handed to RVAdapter at construction; it stays 0 unless something assigns it before settingRV
     * runs.
     */
    private int widthDisplay=0;

    private LinearLayout bottomInfoPanelYandex;

    private MapView yandexMapview;

    private UserLocationLayer userLocationLayer;

    private ClusterManager<MapMarker> clusterManager;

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

                cards.add(1,new InformationCard("ADS","",new ArrayList<String>(),"", "","","", 1,"", "", "","","", "","","","","",1,"5.0","",""));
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
     * isFullTime text equals "true" in any letter case. It appends, so it relies on the list
     * having been cleared in the price callback.
     */
    private void fill24on7Array(){
        for(int i=0;i<Data.listOfDrugstores.size();i++){
            InformationCard inform = Data.listOfDrugstores.get(i);
            if(inform.isFullTime.equalsIgnoreCase("true")){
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

                        // Cluster items are removed and reclustered so no old markers remain;
                        // Google pins are drawn only when services are available, while Yandex
                        // pins are always drawn.
                        clusterManager.clearItems();
                        clusterManager.cluster();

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

}
