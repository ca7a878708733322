/*
 * Snapshots the app's shared in-memory state, held in static fields of Data, into one JSON file in
 * the app's private storage whenever the activity saves its instance state. onSaveInstanceState
 * converts the country list and then four drugstore lists in turn, turning each store and its
 * nested drug entries into JSON objects. It then wraps these arrays, together with the language,
 * country and feature settings, in a single root object and writes that object to state_jsonfile.
 * The Bundle itself receives only a foreground flag. Each list is built in its own try block, so a
 * failure in one list leaves the other lists and the file write unaffected.
 */
package io.valvarix.arzonapteka;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Everything the save step writes is read from static fields of Data, not from fields of the
 * activity. The file therefore captures whatever those shared lists and flags hold at the moment
 * the system calls onSaveInstanceState, including changes made elsewhere in the app.
 */
public class InfoShower extends AppCompatActivity implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, UserLocationObjectListener, CameraListener, InputListener {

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

                        // Each element from getDrugs is cast to InformationCard.Drugs. An element
                        // of any other type throws ClassCastException, which the catch below
                        // reduces to a printed stack trace.
                        jsonObjectDrugs.put("good_name",((InformationCard.Drugs) Data.listOfDrugstores.get(i).getDrugs().get(k)).getGoodname());

                        jsonObjectDrugs.put("good_id",((InformationCard.Drugs) Data.listOfDrugstores.get(i).getDrugs().get(k)).getGoodID());

                        jsonObjectDrugs.put("vendor_name",((InformationCard.Drugs) Data.listOfDrugstores.get(i).getDrugs().get(k)).getVendor());
                        jsonObjectDrugs.put("country",((InformationCard.Drugs) Data.listOfDrugstores.get(i).getDrugs().get(k)).getCountry());
                        // The count key is filled from getMaxCount, not from a field named count,
                        // so a reader of the file sees the maximum count under this key.
                        jsonObjectDrugs.put("count",((InformationCard.Drugs) Data.listOfDrugstores.get(i).getDrugs().get(k)).getMaxCount());
                        jsonObjectDrugs.put("price",((InformationCard.Drugs) Data.listOfDrugstores.get(i).getDrugs().get(k)).getPrice());
                        jsonObjectDrugs.put("minimal_price",((InformationCard.Drugs) Data.listOfDrugstores.get(i).getDrugs().get(k)).getMinimalPrice());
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
        JSONArray listOfDrugstoresJSonArraySortedByLocationJsonArray = new JSONArray();
        try {

            JSONObject object = new JSONObject();
            JSONArray jsonArray;
            for (int i = 0; i < Data.listOfDrugstoresSortedByLocation.size(); i++) {
                jsonArray = new JSONArray();


                JSONObject jsonObjectDrugs = new JSONObject();
                try{
                    for (int k = 0; k < Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().size(); k++) {

                        jsonObjectDrugs.put("good_name",((InformationCard.Drugs) Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k)).getGoodname());

                        jsonObjectDrugs.put("good_id",((InformationCard.Drugs) Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k)).getGoodID());

                        jsonObjectDrugs.put("vendor_name",((InformationCard.Drugs) Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k)).getVendor());
                        jsonObjectDrugs.put("country",((InformationCard.Drugs) Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k)).getCountry());
                        jsonObjectDrugs.put("count",((InformationCard.Drugs) Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k)).getMaxCount());
                        jsonObjectDrugs.put("price",((InformationCard.Drugs) Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k)).getPrice());
                        jsonObjectDrugs.put("minimal_price",((InformationCard.Drugs) Data.listOfDrugstoresSortedByLocation.get(i).getDrugs().get(k)).getMinimalPrice());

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
                listOfDrugstoresJSonArraySortedByLocationJsonArray.put(object);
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

                        jsonObjectDrugs.put("good_name",((InformationCard.Drugs) Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k)).getGoodname());

                        jsonObjectDrugs.put("good_id",((InformationCard.Drugs) Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k)).getGoodID());

                        jsonObjectDrugs.put("vendor_name",((InformationCard.Drugs) Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k)).getVendor());
                        jsonObjectDrugs.put("country",((InformationCard.Drugs) Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k)).getCountry());
                        jsonObjectDrugs.put("count",((InformationCard.Drugs) Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k)).getMaxCount());
                        jsonObjectDrugs.put("price",((InformationCard.Drugs) Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k)).getPrice());
                        jsonObjectDrugs.put("minimal_price",((InformationCard.Drugs) Data.listOfDrugstoresWithDeliveryAtTop.get(i).getDrugs().get(k)).getMinimalPrice());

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

                        jsonObjectDrugs.put("good_name",((InformationCard.Drugs) Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k)).getGoodname());

                        jsonObjectDrugs.put("good_id",((InformationCard.Drugs) Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k)).getGoodID());

                        jsonObjectDrugs.put("vendor_name",((InformationCard.Drugs) Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k)).getVendor());
                        jsonObjectDrugs.put("country",((InformationCard.Drugs) Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k)).getCountry());
                        jsonObjectDrugs.put("count",((InformationCard.Drugs) Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k)).getMaxCount());
                        jsonObjectDrugs.put("price",((InformationCard.Drugs) Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k)).getPrice());
                        jsonObjectDrugs.put("minimal_price",((InformationCard.Drugs) Data.listOfDrugstoresWith24on7.get(i).getDrugs().get(k)).getMinimalPrice());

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
            object.put("listOfDrugstoresSortedByLocation",listOfDrugstoresJSonArraySortedByLocationJsonArray);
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
}
