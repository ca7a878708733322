/*
 * Lets the user pick a country and an interface language, and reloads that country's reference
 * data before committing the choice. The two spinners change only this activity's pending fields.
 * Pressing save shows a blocking progress dialog and requests all data for the pending country. On
 * a successful reply, the regions, notifications and drugstores are stored, the choice goes to
 * Data and shared preferences, the locale switches, and MainActivity is started with the stack
 * above it cleared. A failed request leaves the previous settings in place.
 */
package io.valvarix.arzonapteka;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amplitude.api.Amplitude;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    /**
     * The pending choices start empty, are copied from Data in setVariables, and reach Data only
     * through saveChoosedInfo.
     */
    private String choosedCountryCode = "";
    private String choosedLanguage = "";
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The open_settings event is logged each time onCreate runs, before super.onCreate.
        Amplitude.getInstance().logEvent("open_settings");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(null);
        // setVariables must run after setContentView, because it looks up the save button and both
        // spinners in that layout.
        setVariables();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }


    void setVariables() {
        progressDialog = new ProgressDialog(this);
        // Neither touching outside nor pressing back closes the dialog, so only the response and
        // failure callbacks dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.saving_text));
        progressDialog.setCancelable(false);
        choosedCountryCode = Data.countryCode;
        choosedLanguage = Data.choosedLanguage;

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                getDataFromServer();
            }
        });

        final Spinner spinnerCountry = findViewById(R.id.country_spinner);
        ArrayList<String> arrCountryNames = new ArrayList<>();
        for (int i = 0; i < Data.listOfCountries.size(); i++) {
            // Country names follow the current language. A language other than en, ru or uz leaves
            // this list empty.
            if (Data.choosedLanguage.equals("en")) {
                arrCountryNames.add(Data.listOfCountries.get(i).nameEn);
            } else if (Data.choosedLanguage.equals("ru")) {
                arrCountryNames.add(Data.listOfCountries.get(i).nameRu);
            } else if (Data.choosedLanguage.equals("uz")) {
                arrCountryNames.add(Data.listOfCountries.get(i).nameUz);
            }
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, arrCountryNames);
        spinnerCountry.setAdapter(arrayAdapter);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The null checks skip the callback when no row is shown. The visible name is
                // mapped back to a code through Instruments, so the names listed here must match
                // what getCountryCode accepts.
                if (adapterView.getSelectedItem() != null && adapterView.getSelectedView() != null) {
                    String selectedText = adapterView.getSelectedItem().toString();
                    choosedCountryCode = Instruments.getCountryCode(selectedText);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselects the saved country by looking up its name in the same language. getPosition
        // returns -1 when the name is absent, and the spinner then stays on its first row, whose
        // first-layout callback sets the pending code.
        if (Data.countryCode != null) {
            int spinnerPosition = arrayAdapter.getPosition(Instruments.getCountryName(Data.countryCode, Data.choosedLanguage));
            if (spinnerPosition >= 0) {
                if (spinnerCountry.getSelectedItemPosition() != spinnerPosition) {
                    spinnerCountry.setSelection(spinnerPosition);
                }
            }
        }
        Spinner languageSpinner = findViewById(R.id.languageSpinner);
        ArrayList<String> arrLanguages = new ArrayList<>();
        // Row order fixes the mapping used below and in the listener: 0 is en, 1 is ru and 2 is
        // uz.
        arrLanguages.add("🇬🇧 English");
        arrLanguages.add("🇷🇺 Русский");
        arrLanguages.add("🇺🇿 O'zbek");
        ArrayAdapter<String> arrayAdapterLanguage = new ArrayAdapter<>(this, R.layout.spinner_item, arrLanguages);
        languageSpinner.setAdapter(arrayAdapterLanguage);
        if (Data.choosedLanguage.equals("en")) {
            languageSpinner.setSelection(0);
        } else if (Data.choosedLanguage.equals("ru")) {
            languageSpinner.setSelection(1);
        } else if (Data.choosedLanguage.equals("uz")) {
            languageSpinner.setSelection(2);
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (adapterView.getSelectedItem() != null && adapterView.getSelectedView() != null) {
                    if (position == 0) {
                        // Each pick, the saved language too, becomes the pending choice.
                        if (!choosedLanguage.equals("en")) {
                            choosedLanguage = "en";
                        }
                    } else if (position == 1) {
                        if (!choosedLanguage.equals("ru")) {
                            choosedLanguage = "ru";
                        }
                    } else if (position == 2) {
                        if (!choosedLanguage.equals("uz")) {
                            choosedLanguage = "uz";
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    private void saveChoosedInfo() {
        // The country code and the language are saved with separate editors and apply calls. apply
        // writes in the background, while Data is updated at once, so the next request sees the
        // new values.
        Constants.editor = Constants.infoAboutUser.edit();
        Constants.editor.putString("country_code", choosedCountryCode);
        Constants.editor.apply();
        Data.countryCode = choosedCountryCode;
        Data.choosedLanguage = choosedLanguage;

        Constants.editor = Constants.infoAboutUser.edit();
        Constants.editor.putString("language", choosedLanguage);
        Constants.editor.apply();
    }


    private void setLocale(String lang) {

        // Changes the locale on this activity's Resources through updateConfiguration, so strings
        // loaded from them afterwards follow lang.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }


    void getDataFromServer(){
        // The request is built before saveChoosedInfo runs, so its URL still carries the language
        // already in Data, while the body sends the pending country code.
        Data.retrofit.sendQuery(Data.sha).queryGetAllData(choosedCountryCode)
                .enqueue(new Callback<FirstLaunchDataStorage>() {
                    @Override
                    public void onResponse(Call<FirstLaunchDataStorage> call, Response<FirstLaunchDataStorage> response) {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        // A null body, as for an unsuccessful HTTP status, only dismisses the
                        // dialog. Nothing is saved and the screen stays open with the pending
                        // choice.
                        if(response.body() != null) {
                            FirstLaunchDataStorage result = response.body();
                            // Reference data is stored first, so the choice is committed only
                            // after that country's regions, notifications and drugstores have been
                            // saved here.
                            Instruments.saveRegions(result.data.regionsRu, result.data.regionsEn, result.data.regionsUz);
                            Instruments.saveNotifs(result.data.notifs);
                            Instruments.saveDrugstores(result.data.drugstores);
                            saveChoosedInfo();
                            setLocale(Data.choosedLanguage);
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                            // MainActivity in the task, and finish() then removes this screen as
                            // well.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<FirstLaunchDataStorage> call, Throwable t) {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                        // The connectivity check only picks the message: with no network it shows
                        // the internet_on text, and otherwise it reports too_slow.
                        if (!isOnline()) {
                            Instruments.showToastMessage(SettingsActivity.this, getResources().getString(R.string.internet_on), 1);
                        } else {
                            Instruments.showToastMessage(SettingsActivity.this, getResources().getString(R.string.too_slow), 1);
                        }
                    }
                });
    }


    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as online, and returns false when there is no
        // active network.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar up arrow acts as back and then finishes the activity, discarding any
                // pending choices.
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity in the shared Data field each time it returns to the foreground.
        Data.currentActivity = this;
    }
}
