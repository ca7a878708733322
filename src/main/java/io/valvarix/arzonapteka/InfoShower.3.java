/*
 * Builds the screen that lists drugstores, with optional Yandex and Google map containers, and
 * restores shared app state if the activity is recreated. On creation it first reloads saved state
 * from a JSON file into the static Data fields and reapplies the saved locale. It then starts the
 * map libraries, inflates the layout and runs the setup helpers in a fixed order. The restore path
 * fills Data's lists of countries and drugstores, each drugstore card holding its own list of
 * drugs, so the helpers called later in onCreate can read them.
 */
package io.valvarix.arzonapteka;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.user_location.UserLocationObjectListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity that also serves as the listener for Google location and connection callbacks and for
 * Yandex camera, input and user-location events.
 */
public class InfoShower extends AppCompatActivity implements
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, UserLocationObjectListener, CameraListener, InputListener {

    //Views
    private FrameLayout yandexView, googleView;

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
                    Constants.infoAboutUser = getSharedPreferences("usersettings", 0);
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

                // Every key is required: a missing key makes get return null, so the getAs call
                // throws and the remaining fields and lists are not restored, while fields already
                // set keep their new values.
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

                // Each country entry needs all six fields; they are appended to
                // Data.listOfCountries in file order.
                for(int i = 0; i < jsonArray.size(); i++){
                    object = jsonArray.get(i).getAsJsonObject();
                    country = new InfoAboutAppDataStorage.Country(object.get("name_en").getAsString(),
                            object.get("name_ru").getAsString(), object.get("name_uz").getAsString(),
                            object.get("code").getAsString(), object.get("phone_placeholder").getAsString(),
                            object.get("support_phone").getAsString());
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
                                object.get("good_name").getAsString(),
                                object.get("good_id").getAsString(),
                                object.get("vendor_name").getAsString(),
                                object.get("country").getAsString(),
                                object.get("count").getAsString(),
                                object.get("price").getAsString(),
                                object.get("minimal_price").getAsString()));
                    }
                    // Fetches the drugstore object again, because the drug loop overwrote object
                    // with the last drug.
                    object = jsonArray.get(i).getAsJsonObject();
                    // Example: two stores, the first with three drugs and the second with none,
                    // give a first card holding a three-item list and a second card holding an
                    // empty list.
                    Data.listOfDrugstores.add(new InformationCard(object.get("org_name").getAsString(),
                            object.get("org_id").getAsString(), listForAdapter, object.get("address").getAsString(),
                            object.get("work_time").getAsString(), object.get("phone").getAsString(),
                            object.get("refpoint").getAsString(), object.get("photo_id").getAsInt(),
                            object.get("lat_c").getAsString(), object.get("long_c").getAsString(),
                            object.get("error").getAsString(), object.get("last_update").getAsString(),
                            object.get("is_fulltime").getAsString(), object.get("delivery").getAsString(), object.get("total_price").getAsString(),
                            object.get("whatsapp_contact").getAsString(), object.get("telegram_contact").getAsString(),
                            object.get("website_contact").getAsString(), object.get("color_update").getAsInt(),
                            object.get("org_raiting").getAsString(), object.get("image_url").getAsString(),
                            object.get("is_vet").getAsString()));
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
                        listForAdapter.add(new InformationCard.Drugs(object.get("good_name").getAsString(),
                                object.get("good_id").getAsString(), object.get("vendor_name").getAsString(),
                                object.get("country").getAsString(), object.get("count").getAsString(),
                                object.get("price").getAsString(), object.get("minimal_price").getAsString()));
                    }
                    // Fetches the store object again after the drug loop overwrote it.
                    object = jsonArray.get(i).getAsJsonObject();
                    Data.listOfDrugstoresSortedByLocation.add(new InformationCard(object.get("org_name").getAsString(),
                            object.get("org_id").getAsString(), listForAdapter, object.get("address").getAsString(),
                            object.get("work_time").getAsString(), object.get("phone").getAsString(),
                            object.get("refpoint").getAsString(), object.get("photo_id").getAsInt(), object.get("lat_c").getAsString(),
                            object.get("long_c").getAsString(), object.get("error").getAsString(), object.get("last_update").getAsString(),
                            object.get("is_fulltime").getAsString(), object.get("delivery").getAsString(),
                            object.get("total_price").getAsString(), object.get("whatsapp_contact").getAsString(),
                            object.get("telegram_contact").getAsString(), object.get("website_contact").getAsString(),
                            object.get("color_update").getAsInt(), object.get("org_raiting").getAsString(),
                            object.get("image_url").getAsString(), object.get("is_vet").getAsString()));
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
                        listForAdapter.add(new InformationCard.Drugs(object.get("good_name").getAsString(),
                                object.get("good_id").getAsString(), object.get("vendor_name").getAsString(),
                                object.get("country").getAsString(), object.get("count").getAsString(),
                                object.get("price").getAsString(), object.get("minimal_price").getAsString()));
                    }
                    // Fetches the store object again after the drug loop overwrote it.
                    object = jsonArray.get(i).getAsJsonObject();
                    Data.listOfDrugstoresWithDeliveryAtTop.add(new InformationCard(object.get("org_name").getAsString(),
                            object.get("org_id").getAsString(), listForAdapter, object.get("address").getAsString(),
                            object.get("work_time").getAsString(), object.get("phone").getAsString(), object.get("refpoint").getAsString(),
                            object.get("photo_id").getAsInt(), object.get("lat_c").getAsString(), object.get("long_c").getAsString(),
                            object.get("error").getAsString(), object.get("last_update").getAsString(), object.get("is_fulltime").getAsString(),
                            object.get("delivery").getAsString(), object.get("total_price").getAsString(), object.get("whatsapp_contact").getAsString(),
                            object.get("telegram_contact").getAsString(), object.get("website_contact").getAsString(), object.get("color_update").getAsInt(),
                            object.get("org_raiting").getAsString(), object.get("image_url").getAsString(), object.get("is_vet").getAsString()));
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
                        listForAdapter.add(new InformationCard.Drugs(object.get("good_name").getAsString(),
                                object.get("good_id").getAsString(), object.get("vendor_name").getAsString(),
                                object.get("country").getAsString(), object.get("count").getAsString(),
                                object.get("price").getAsString(), object.get("minimal_price").getAsString()));
                    }
                    // Fetches the store object again after the drug loop overwrote it.
                    object = jsonArray.get(i).getAsJsonObject();
                    Data.listOfDrugstoresWith24on7.add(new InformationCard(object.get("org_name").getAsString(),
                            object.get("org_id").getAsString(), listForAdapter, object.get("address").getAsString(),
                            object.get("work_time").getAsString(), object.get("phone").getAsString(), object.get("refpoint").getAsString(),
                            object.get("photo_id").getAsInt(), object.get("lat_c").getAsString(), object.get("long_c").getAsString(),
                            object.get("error").getAsString(), object.get("last_update").getAsString(), object.get("is_fulltime").getAsString(),
                            object.get("delivery").getAsString(), object.get("total_price").getAsString(), object.get("whatsapp_contact").getAsString(),
                            object.get("telegram_contact").getAsString(), object.get("website_contact").getAsString(), object.get("color_update").getAsInt(),
                            object.get("org_raiting").getAsString(), object.get("image_url").getAsString(), object.get("is_vet").getAsString()));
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
    }
