/*
 * Runs the main screen's search flow. onCreate restores saved state, leaves for ErrorActivity when
 * offline, then builds the adapters, region spinner and panels. Typing two or more characters
 * fetches suggestions, and the adapters add or remove medicines in the shared
 * Data.medicinesArrayForSearch. sendSearchRequest builds one JSON body that
 * sendSearchRequestByOrder sends three times in the order price, location, delivery, filling one
 * Data list per answer; the advert medicines follow, then openSearchResults saves the history card
 * and starts InfoShower. Panel visibility is switched by hand between suggestions, analogues, the
 * search list and the empty label or history.
 */
package io.valvarix.arzonapteka;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: the region, the medicine field with its suggestions and analogues, the search list
 * (or the search history while it is empty), the search itself, and the menu to the other screens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Where the analogues panel was opened from, so its close button goes back there.
     */
    boolean isOpenedFromSuggestionsList = false;

    /**
     * One non-cancelable dialog, shared with the adapters, shown for the whole search chain and
     * dismissed when it ends or fails.
     */
    private ProgressDialog progressDialog;
    private TextInputLayout searchFieldMedicine;
    private ConstraintLayout layoutWithSuggestions, layoutWithAnalogues, layoutWithSearch, medicinesListEmpty;
    private RecyclerView rvSuggestions;
    private TextView suggestionsTextView, medicinesListEmptyText;
    private LinearLayout historyTable;
    private MaterialButton addElseButton, searchButton;
    private RVAdapterForSuggestionsList adapterSuggestions;
    private RVAdapterForMedicinesList adapterMedicines;
    private RVAdapterForHistoryInMain adapterHistory;
    /**
     * The pending suggestions request, kept so the next keystroke can cancel it before sending a
     * new one.
     */
    private Call<TrigramsListStorage> getTrigramsQuery;
    // the chosen region: its name for InfoShower and the history, its code for the requests
    private String regionName = "", regionCode = "-3";
    /**
     * Last known location for the search; both stay 0.0 without permission or a fix, and
     * openSearchResults reads that pair to enable the location sort.
     */
    private double latitude = 0.0, longtitude = 0.0;
    /**
     * Built in sendSearchRequest before any reply and added to the history only once the results
     * open.
     */
    private HistoryCard searchedCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Amplitude.getInstance().logEvent("open_main_screen");

        // what earlier runs saved; after a restart only the preference holds the country
        Instruments.recoverRegions();
        Instruments.recoverNotifs();
        Instruments.recoverDrugstores();
        Instruments.recoverFavoriteDrugstores();
        Instruments.recoverMyHistory();
        // Falls back to the value Data already holds when no country was saved.
        Data.countryCode = Constants.infoAboutUser.getString(Constants.APP_PREFERENCES_COUNTRY_CODE, Data.countryCode);
        // the device's id, which every request sends as its user
        if (!Constants.infoAboutUser.contains(Constants.APP_PREFERENCES_ANDROIDTOKEN)) {
            Constants.editor = Constants.infoAboutUser.edit();
            Constants.editor.putString(Constants.APP_PREFERENCES_ANDROIDTOKEN, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            Constants.editor.apply();
        }

        // The offline check comes after the saved data is restored but before setContentView, so
        // returning here skips every view lookup below.
        if (!isOnline()) {
            startActivity(new Intent(MainActivity.this, ErrorActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        // Order matters: setVariables creates the adapters the spinner listener writes to, and
        // getSearchedMedicines fills the list before showSearchListOrHistory picks the visible
        // panel.
        setVariables();
        settingRegionSpinner();
        getSearchedMedicines();
        showSearchListOrHistory();
        // a tapped notification's extras (SplashActivity hands them on) show as the receiver shows a broadcast
        Instruments.getBroadcastReceiver(this).onReceive(this, getIntent());
        // The advert request runs last and on its own; a failure is ignored.
        getAds();
    }

    private void setVariables() {
        // The user can't dismiss the dialog, so only the code that ends a request closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.getting_info));

        searchFieldMedicine = findViewById(R.id.search_field_medicine);
        layoutWithSuggestions = findViewById(R.id.layout_with_suggestions);
        layoutWithAnalogues = findViewById(R.id.layout_with_analogues);
        layoutWithSearch = findViewById(R.id.layout_with_search);
        medicinesListEmpty = findViewById(R.id.medicines_list_empty);
        suggestionsTextView = findViewById(R.id.suggestions_text_view);
        medicinesListEmptyText = findViewById(R.id.medicines_list_is_clear_text);
        historyTable = findViewById(R.id.history_table);
        addElseButton = findViewById(R.id.add_else_button);
        searchButton = findViewById(R.id.search_button);
        rvSuggestions = findViewById(R.id.rv_with_suggestions_list);
        RecyclerView rvAnalogues = findViewById(R.id.rv_with_analogues_list);
        RecyclerView rvMedicines = findViewById(R.id.rv_with_medicines_list);
        RecyclerView rvHistory = findViewById(R.id.rv_with_history);
        TextView analoguesMedicineText = findViewById(R.id.analogues_medicine_text);
        TextView analoguesVendorText = findViewById(R.id.analogues_vendor_text);
        TextView analoguesCountryText = findViewById(R.id.analogues_country_text);
        TextView analoguesMinPriceText = findViewById(R.id.analogues_min_price_text);
        LinearLayout analoguesLoadingPanel = findViewById(R.id.analogues_loading_panel);
        ProgressBar analoguesProgressBar = findViewById(R.id.analogues_progress_bar);
        ImageView analoguesImage = findViewById(R.id.analogues_image);

        // One analogues adapter over Data.analoguesArray serves both the suggestions and the
        // search-list adapters, which also get the analogues panel's views to fill.
        RVAdapterForAnaloguesList adapterAnalogues = new RVAdapterForAnaloguesList(Data.analoguesArray);
        // Both adapters receive regionCode now, still the "-3" default, and the spinner listener
        // later overwrites their copies.
        adapterSuggestions = new RVAdapterForSuggestionsList(Data.trigramMedicines, layoutWithSuggestions, layoutWithAnalogues,
                rvAnalogues, adapterAnalogues, analoguesMedicineText, analoguesVendorText, analoguesCountryText, analoguesMinPriceText,
                analoguesLoadingPanel, analoguesProgressBar, analoguesImage, progressDialog, regionCode);
        adapterMedicines = new RVAdapterForMedicinesList(Data.medicinesArrayForSearch, rvMedicines, medicinesListEmpty,
                searchFieldMedicine, addElseButton, searchButton, layoutWithSearch, layoutWithAnalogues, rvAnalogues, adapterAnalogues,
                analoguesMedicineText, analoguesVendorText, analoguesCountryText, analoguesMinPriceText,
                analoguesLoadingPanel, analoguesProgressBar, analoguesImage, progressDialog, regionCode);
        adapterHistory = new RVAdapterForHistoryInMain(Data.myHistory);

        rvSuggestions.setLayoutManager(new LinearLayoutManager(this));
        rvSuggestions.setAdapter(adapterSuggestions);
        rvAnalogues.setLayoutManager(new LinearLayoutManager(this));
        rvAnalogues.setAdapter(adapterAnalogues);
        rvMedicines.setLayoutManager(new LinearLayoutManager(this));
        rvMedicines.setAdapter(adapterMedicines);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvHistory.setAdapter(adapterHistory);

        findViewById(R.id.cross_suggestions_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSuggestionAndAnaloguesView();
            }
        });

        findViewById(R.id.cross_analogues_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back to the panel the analogues were opened from
                layoutWithAnalogues.setVisibility(View.GONE);
                if (isOpenedFromSuggestionsList) {
                    layoutWithSuggestions.setVisibility(View.VISIBLE);
                } else {
                    showSearchListOrHistory();
                }
            }
        });

        addElseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusing the field and raising the keyboard lets the user type another medicine;
                // the text watcher then brings up suggestions.
                searchFieldMedicine.getEditText().requestFocus();
                Instruments.showSoftKeyboard(MainActivity.this);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_search_button");
                // Returns false while the notice is unaccepted; the dialog's accept button then
                // sends the search itself, so it is never sent twice.
                if (showAlertOfConfedecialityIfNeeded()) {
                    sendSearchRequest("");
                }
            }
        });

        searchFieldMedicine.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the clearing in closeSuggestionAndAnaloguesView, goes
                // through getTrigramsArray, so clearing the field also cancels a pending request.
                getTrigramsArray(s.toString());
            }
        });
    }

    private void settingRegionSpinner() {
        // English names unless the language is "ru" or "uz".
        ArrayList<String> regions = Data.REGIONS_EN;
        if (Data.choosedLanguage.equals("ru")) {
            regions = Data.REGIONS_RU;
        } else if (Data.choosedLanguage.equals("uz")) {
            regions = Data.REGIONS_UZ;
        }
        Spinner spinner = findViewById(R.id.region_spinner);
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, regions));
        // Android also reports the initial selection after layout, so the first region replaces
        // the "-3" default without a tap.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The shown name itself is the key into REGIONSFORSEARCH, so the map needs an
                // entry for every name of the chosen language.
                regionName = parent.getSelectedItem().toString();
                regionCode = Data.REGIONSFORSEARCH.get(regionName);
                // the adapters ask analogues in the chosen region too
                adapterSuggestions.regionCode = regionCode;
                adapterMedicines.regionCode = regionCode;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A tap in the search history (InfoShowerForHistory) hands its medicines over as newline-split
     * lists; they fill the search list.
     */
    private void getSearchedMedicines() {
        ArrayList<String> fullnames = getIntent().getStringArrayListExtra("searchedFullMedicines");
        // Without these extras the search list keeps whatever Data already holds.
        if (fullnames != null) {
            // Names, vendors and countries are read at the same index as fullnames, so each must
            // be at least as long; only photos may be shorter.
            ArrayList<String> names = getIntent().getStringArrayListExtra("searchedMedicines");
            ArrayList<String> vendors = getIntent().getStringArrayListExtra("searchedVendor");
            ArrayList<String> countries = getIntent().getStringArrayListExtra("searchedCountry");
            ArrayList<String> photos = getIntent().getStringArrayListExtra("searchedPhoto");
            // Replacing rather than appending makes the list exactly the chosen past search.
            Data.medicinesArrayForSearch.clear();
            for (int i = 0; i < fullnames.size(); i++) {
                // split drops trailing empty photos, so a missing one is ""
                Data.medicinesArrayForSearch.add(new TrigramsListStorage.Medicine(fullnames.get(i), names.get(i), vendors.get(i),
                        countries.get(i), "", "", i < photos.size() ? photos.get(i) : "", "", "false", "false"));
            }
        }
    }

    /**
     * The main-page advert: a big image shows in a dialog that closes by itself.
     */
    private void getAds() {
        // Sends the device id, the platform and the country; only the reply's data block is used.
        Data.retrofit.sendQuery(Data.sha).queryGetAds(Constants.infoAboutUser.getString("androidtoken", ""), "android",
                Data.countryCode).enqueue(new Callback<AdsDataStorage>() {
            @Override
            public void onResponse(Call<AdsDataStorage> call, Response<AdsDataStorage> response) {
                if (response.body() != null && response.body().data != null) {
                    // Stored in Data even when no image is shown.
                    Data.adsInfo = response.body().data;
                    // Needs an image URL and a live activity, since the reply can arrive after the
                    // screen has started finishing, when a dialog can't be shown.
                    if (!TextUtils.isEmpty(Data.adsInfo.bigImgUrl) && !isFinishing()) {
                        View adsView = LayoutInflater.from(MainActivity.this).inflate(R.layout.alert_dialog_layout_with_image, null);
                        ((TextView) adsView.findViewById(R.id.text_notif)).setText(Data.adsInfo.text);
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setView(adsView).create();
                        // The dialog is shown before the image loads; the loader receives it
                        // together with its loading views.
                        dialog.show();
                        Instruments.loadImgToMainPage((ImageView) adsView.findViewById(R.id.image_notif), Data.adsInfo.bigImgUrl,
                                (LinearLayout) adsView.findViewById(R.id.loading_panel_notif),
                                (ProgressBar) adsView.findViewById(R.id.progress_bar_notif), dialog);
                    }
                }
            }

            @Override
            public void onFailure(Call<AdsDataStorage> call, Throwable t) {
            }
        });
    }

    /**
     * Suggestions for 2 characters or more, as BasketActivity asks them.
     */
    private void getTrigramsArray(String usersText) {
        // Cancelling first means a slower earlier reply can't overwrite newer suggestions;
        // Retrofit hands a cancelled call to onFailure, which does nothing.
        if (getTrigramsQuery != null) {
            getTrigramsQuery.cancel();
        }
        // Under two characters nothing is sent and the panels stay as they were, e.g. typing "a"
        // only cancels the pending request.
        if (usersText.length() < 2) {
            return;
        }
        // The suggestions panel replaces every other panel while a query is active.
        layoutWithSearch.setVisibility(View.GONE);
        medicinesListEmpty.setVisibility(View.GONE);
        layoutWithAnalogues.setVisibility(View.GONE);
        layoutWithSuggestions.setVisibility(View.VISIBLE);

        getTrigramsQuery = Data.retrofit.sendQuery(Data.sha).queryGetTrigramListActive(Constants.infoAboutUser.getString("androidtoken", ""),
                regionCode, "true", usersText, null, Data.countryCode);
        getTrigramsQuery.enqueue(new Callback<TrigramsListStorage>() {
            @Override
            public void onResponse(Call<TrigramsListStorage> call, Response<TrigramsListStorage> response) {
                // Cleared before the reply is checked, so a false result or missing body empties
                // the list and shows the not-found text.
                Data.trigramMedicines.clear();
                if (response.body() != null && response.body().result) {
                    Data.trigramMedicines.addAll(response.body().trigramDrugs);
                }
                adapterSuggestions.notifyDataSetChanged();
                // Back to the top so the new first suggestion is visible.
                rvSuggestions.scrollToPosition(0);
                // nothing found shows the not-found text
                suggestionsTextView.setVisibility(Data.trigramMedicines.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<TrigramsListStorage> call, Throwable t) {
            }
        });
    }

    /**
     * 1 adds the medicine to the search list, or removes it when it is there already; 2 does the
     * same for "search now", after the caller has cleared the list.
     */
    void addOneMedicineToList(TrigramsListStorage.Medicine medicine, int mode) {
        // remove relies on the medicine's equals: a medicine already in the list is taken out, any
        // other is appended, so a second call toggles it back.
        if (!Data.medicinesArrayForSearch.remove(medicine)) {
            Data.medicinesArrayForSearch.add(medicine);
        }
        adapterMedicines.notifyDataSetChanged();
    }

    void closeSuggestionAndAnaloguesView() {
        layoutWithSuggestions.setVisibility(View.GONE);
        layoutWithAnalogues.setVisibility(View.GONE);
        // Setting empty text fires the watcher, which cancels any pending suggestions request.
        searchFieldMedicine.getEditText().setText("");
        Instruments.hideSoftKeyboard(this);
        showSearchListOrHistory();
    }

    /**
     * The search list with its buttons, or, while it is empty, the history table or empty label.
     */
    private void showSearchListOrHistory() {
        // Refreshed first, since callers may have just changed the list.
        adapterMedicines.notifyDataSetChanged();
        // One visibility for the list and both buttons: all shown while the list holds medicines,
        // all hidden when it is empty.
        int searchVisibility = Data.medicinesArrayForSearch.size() > 0 ? View.VISIBLE : View.GONE;
        layoutWithSearch.setVisibility(searchVisibility);
        addElseButton.setVisibility(searchVisibility);
        searchButton.setVisibility(searchVisibility);
        if (searchVisibility == View.GONE) {
            showEmptyLabelOrHistoryTable();
        } else {
            medicinesListEmpty.setVisibility(View.GONE);
        }
    }

    void showEmptyLabelOrHistoryTable() {
        adapterHistory.notifyDataSetChanged();
        // The empty container always shows here; inside it the history table appears when there is
        // history, otherwise the empty text.
        medicinesListEmpty.setVisibility(View.VISIBLE);
        historyTable.setVisibility(Data.myHistory.size() > 0 ? View.VISIBLE : View.GONE);
        medicinesListEmptyText.setVisibility(Data.myHistory.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * True once the user has accepted the notice; before that it shows the notice, and accepting
     * it sends the search.
     */
    boolean showAlertOfConfedecialityIfNeeded() {
        // Stored once accepted, so the notice comes up on each search until the first acceptance.
        if (Constants.infoAboutUser.getBoolean(Constants.APP_PREFERENCES_IS_AGREED_WITH_CONF, false)) {
            return true;
        }
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.main_conf_title))
                .setMessage(getResources().getString(R.string.main_conf_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.main_conf_accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Constants.editor = Constants.infoAboutUser.edit();
                        Constants.editor.putBoolean(Constants.APP_PREFERENCES_IS_AGREED_WITH_CONF, true);
                        Constants.editor.apply();
                        sendSearchRequest("");
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel_text), null)
                .show();
        return false;
    }

    /**
     * Searches the medicines of Data.medicinesArrayForSearch in the chosen region, with the JSON
     * InfoShower builds: by price, location and delivery into the Data lists, then the advert
     * medicines; the search goes into the history and InfoShower opens. The argument is what the
     * callers pass (""); the found_in_* extras stay false.
     */
    void sendSearchRequest(String foundIn) {
        // Shown for the whole chain; each way out, nothing found, server error or opened results,
        // dismisses it.
        progressDialog.show();

        // the device's last known location when the permission is granted, 0.0 otherwise
        latitude = 0.0;
        longtitude = 0.0;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only the network provider's cached fix is read and no new location is requested, so
            // the result may be null.
            Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longtitude = location.getLongitude();
            }
        }

        // The list may be emptied as soon as this returns (the notification's search), so the
        // request and the history card are built now. The card keeps each field newline-joined,
        // as InfoShowerForHistory splits them.
        JsonArray searches = new JsonArray();
        // Eight slots, one per joined field in the order of values below; an empty list leaves
        // them all null.
        String[] fields = new String[8];
        for (int i = 0; i < Data.medicinesArrayForSearch.size(); i++) {
            TrigramsListStorage.Medicine medicine = Data.medicinesArrayForSearch.get(i);
            searches.add(medicine.fullname);
            String[] values = {medicine.fullname, medicine.name, medicine.vendor, medicine.country, medicine.photoUrl,
                    medicine.atxCode, medicine.hasAnalogues, String.valueOf("true".equals(medicine.forAnimal))};
            for (int j = 0; j < values.length; j++) {
                // The first medicine starts each field and each later one appends after a newline,
                // e.g. names A then B give "A\nB".
                fields[j] = (i == 0 ? "" : fields[j] + "\n") + values[j];
            }
        }
        // The newest card sits at index 0, so its id plus one is the next id, e.g. 7 gives 8; an
        // empty history starts at 1.
        searchedCard = new HistoryCard(Data.myHistory.size() > 0 ? Data.myHistory.get(0).getId() + 1 : 1,
                fields[0], fields[1], fields[2], fields[3], fields[4], regionName,
                new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date()), fields[5], fields[6], fields[7]);
        // Read when the results open and passed on to InfoShower.
        Data.quantityOfMedicinesNeeded = Data.medicinesArrayForSearch.size();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user", Constants.infoAboutUser.getString("androidtoken", ""));
        jsonObject.addProperty("region", regionCode);
        // Sent as "lat, lon"; without a fix this is "0.0, 0.0".
        jsonObject.addProperty("location", latitude + ", " + longtitude);
        jsonObject.add("search", searches);
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("country_code", Data.countryCode);
        // The chain starts with price; each later stage reuses this same object.
        sendSearchRequestByOrder(jsonObject, "price");
    }

    /**
     * price -> location -> delivery, as InfoShower chains them; the same JSON with another order_by.
     */
    private void sendSearchRequestByOrder(final JsonObject jsonObject, final String orderBy) {
        // addProperty replaces the earlier order_by, so each stage sends the same body with one
        // key changed.
        jsonObject.addProperty("order_by", orderBy);
        Data.retrofit.sendQuery(Data.sha).queryGetSearchResults(jsonObject).enqueue(new Callback<SearchResultStorage>() {
            @Override
            public void onResponse(Call<SearchResultStorage> call, Response<SearchResultStorage> response) {
                // A missing body at any stage stops the chain with the server error; lists filled
                // by earlier stages stay as they are.
                if (response.body() == null) {
                    showServerError();
                    return;
                }
                // A false result counts as no drugstores: at the price stage that ends the search,
                // at later stages it adds nothing and the chain goes on.
                ArrayList<InformationCard> found = new ArrayList<>();
                if (response.body().result) {
                    found = response.body().drugstores.data;
                }
                if (orderBy.equals("price")) {
                    // Nothing found ends here before any list is cleared, so the previous results
                    // and the history stay untouched.
                    if (found.size() == 0) {
                        progressDialog.dismiss();
                        Instruments.showToastMessage(MainActivity.this, getResources().getString(R.string.nothing_found), 1);
                        return;
                    }
                    // All result lists, advert medicines included, are cleared only at the price
                    // stage, so the later stages add to fresh lists.
                    Data.listOfDrugstores.clear();
                    Data.listOfDrugstoresSortedByLocation.clear();
                    Data.listOfDrugstoresWithDeliveryAtTop.clear();
                    Data.listOfDrugstoresWith24on7.clear();
                    Data.adsAdditionalMedicines.clear();
                    Data.listOfDrugstores.addAll(found);
                    for (InformationCard card : found) {
                        // 24-hour drugstores are picked from the price-ordered results by a
                        // case-insensitive "true" in isFullTime.
                        if ("true".equalsIgnoreCase(card.isFullTime)) {
                            Data.listOfDrugstoresWith24on7.add(card);
                        }
                    }
                    sendSearchRequestByOrder(jsonObject, "location");
                } else if (orderBy.equals("location")) {
                    // The same drugstores again in the server's location order, kept in their own
                    // list for InfoShower.
                    Data.listOfDrugstoresSortedByLocation.addAll(found);
                    sendSearchRequestByOrder(jsonObject, "delivery");
                } else {
                    Data.listOfDrugstoresWithDeliveryAtTop.addAll(found);
                    sendAdsMedicinesRequest(jsonObject);
                }
            }

            @Override
            public void onFailure(Call<SearchResultStorage> call, Throwable t) {
                showServerError();
            }
        });
    }

    /**
     * The advert medicines tied to the searched ones, for InfoShower's advert card; the results
     * open whether or not they come.
     */
    private void sendAdsMedicinesRequest(JsonObject jsonObject) {
        Data.retrofit.sendQuery(Data.sha).queryGetAdsMedicines(jsonObject).enqueue(new Callback<AdsAdditionalMedicineStorage>() {
            @Override
            public void onResponse(Call<AdsAdditionalMedicineStorage> call, Response<AdsAdditionalMedicineStorage> response) {
                // The descriptions in the three languages come from the first advert medicine
                // only.
                if (response.body() != null && response.body().data.size() > 0) {
                    Data.adsAdditionalMedicines.addAll(response.body().data);
                    Data.adsAdditionalMedicineDescRU = response.body().data.get(0).descRU;
                    Data.adsAdditionalMedicineDescUZ = response.body().data.get(0).descUZ;
                    Data.adsAdditionalMedicineDescEN = response.body().data.get(0).descEN;
                }
                // Both outcomes open the results, so the advert request never blocks the search.
                openSearchResults();
            }

            @Override
            public void onFailure(Call<AdsAdditionalMedicineStorage> call, Throwable t) {
                openSearchResults();
            }
        });
    }

    private void openSearchResults() {
        progressDialog.dismiss();
        // Inserting at index 0 keeps the history newest first, which the id rule in
        // sendSearchRequest relies on.
        Data.myHistory.add(0, searchedCard);
        Instruments.saveMyHistory();
        adapterHistory.notifyDataSetChanged();

        Intent intent = new Intent(MainActivity.this, InfoShower.class);
        intent.putExtra("region_for_search", regionName);
        intent.putExtra("quantity_of_medicines_needed", Data.quantityOfMedicinesNeeded);
        // The location sort is enabled when either coordinate is non-zero.
        intent.putExtra("enable_sort_by_location_button", latitude != 0.0 || longtitude != 0.0);
        startActivity(intent);
    }

    private void showServerError() {
        progressDialog.dismiss();
        // A reply can arrive after the activity starts finishing; the dialog is only built while
        // it has not.
        if (!isFinishing()) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getResources().getString(R.string.server_error_title))
                    .setMessage(getResources().getString(R.string.server_error_body))
                    .setPositiveButton(getResources().getString(R.string.understand), null)
                    .show();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection still being set up also counts as online; no active network means offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        // these screens only while the server's flag is on
        menu.findItem(R.id.open_reminders).setVisible(Data.isReminderOn);
        menu.findItem(R.id.open_mnn_search).setVisible(Data.isMNNOn);
        menu.findItem(R.id.open_skin_check).setVisible(Data.isSkiniveON);
        menu.findItem(R.id.open_qr_code).setVisible(Data.arzonika);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item maps to one screen started without extras; any other item goes to the
        // superclass.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.open_history:
                screen = InfoShowerForHistory.class;
                break;
            case R.id.open_news:
                screen = InfoShowerForNotifs.class;
                break;
            case R.id.open_orders:
                screen = InfoShowerForOrders.class;
                break;
            case R.id.open_map:
                // without "coords" MapsActivity shows every pharmacy
                screen = MapsActivity.class;
                break;
            case R.id.open_profile:
                screen = ProfileActivity.class;
                break;
            case R.id.open_settings:
                screen = SettingsActivity.class;
                break;
            case R.id.open_reminders:
                screen = InfoShowerForReminders.class;
                break;
            case R.id.open_mnn_search:
                screen = MNNSearchActivity.class;
                break;
            case R.id.open_skin_check:
                screen = SkinDetectActivity.class;
                break;
            case R.id.open_qr_code:
                screen = QRcodeActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(MainActivity.this, screen));
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver lives only between onResume and onPause, so "notification" broadcasts reach
        // this screen only while it is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Data.currentActivity = this;
        // Registered for the "notification" action each time the screen resumes, paired with the
        // removal in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(Instruments.getBroadcastReceiver(this), new IntentFilter("notification"));
    }
}
