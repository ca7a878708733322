/*
 * First-launch screen where the user picks a country from Data.listOfCountries and then downloads
 * that country's regions, notifications and drugstores. Selecting a spinner entry immediately
 * stores the country code, both in preferences and in Data.countryCode. Pressing save shows a
 * blocking progress dialog and requests the full data set for whatever code is current at that
 * moment. If the response has a body, the lists are saved through Instruments and MainActivity
 * replaces this screen. On failure or an empty body, the dialog closes and the user stays here to
 * try again.
 */
package io.valvarix.arzonapteka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amplitude.api.Amplitude;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountryChooseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Amplitude.getInstance().logEvent("open_country_first_choose");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_choose);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the default activity title from the toolbar.
        getSupportActionBar().setTitle(null);
        setVariables();
    }

    void setVariables() {
        // The dialog can be closed neither by touch nor by back, so only the network callbacks in
        // getDataFromServer dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.saving_text));
        progressDialog.setCancelable(false);

        Button saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                // The request uses Data.countryCode as it stands when the button is pressed, i.e.
                // the last spinner selection or, failing that, the default kept in Data.
                getDataFromServer();
            }
        });

        Spinner spinner = findViewById(R.id.country_spinner);

        ArrayList<String> countries = new ArrayList<>();

        // Builds one display name per country in the current language; if choosedLanguage is none
        // of en, ru or uz, nothing is added and the spinner is left empty.
        for (int i = 0; i < Data.listOfCountries.size(); i++) {
            if (Data.choosedLanguage.equals("en")) {
                countries.add(Data.listOfCountries.get(i).nameEn);
            } else if (Data.choosedLanguage.equals("ru")) {
                countries.add(Data.listOfCountries.get(i).nameRu);
            } else if (Data.choosedLanguage.equals("uz")) {
                countries.add(Data.listOfCountries.get(i).nameUz);
            }
        }

        ArrayAdapter<String> spinnerArrayAdapterCountries = new ArrayAdapter<>(
                this, R.layout.spinner_item, countries);

        spinner.setAdapter(spinnerArrayAdapterCountries);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores callbacks that arrive with no selected item or no selected view.
                if (parent.getSelectedItem() != null && parent.getSelectedView() != null) {
                    String selectedItem = parent.getSelectedItem().toString();
                    Constants.editor = Constants.infoAboutUser.edit();
                    // Instruments.getCountryCode maps the displayed name back to a code, so it
                    // must recognise the names built in the loop above.
                    Constants.editor.putString(Constants.APP_PREFERENCES_COUNTRY_CODE, Instruments.getCountryCode(selectedItem));
                    Constants.editor.apply();
                    // Also kept in memory so that getDataFromServer reads the code without going
                    // back to preferences.
                    Data.countryCode = Instruments.getCountryCode(selectedItem);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    void getDataFromServer() {
        // Data.sha goes to sendQuery and the country code to queryGetAllData; enqueue runs the
        // request asynchronously and calls back later.
        Call<FirstLaunchDataStorage> call = Data.retrofit.sendQuery(Data.sha).queryGetAllData(Data.countryCode);
        call.enqueue(new Callback<FirstLaunchDataStorage>() {
            @Override
            public void onResponse(@NonNull Call<FirstLaunchDataStorage> call, @NonNull Response<FirstLaunchDataStorage> response) {
                // Dismissed first so the dialog closes whatever the body turns out to hold.
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Retrofit gives a null body for an unsuccessful HTTP status, and in that case the
                // user stays here with no message.
                if (response.body() != null) {
                    FirstLaunchDataStorage allData = response.body();

                    // Region lists are passed in Russian, English, Uzbek order, matching the
                    // regionsRu, regionsEn, regionsUz fields.
                    Instruments.saveRegions(allData.data.regionsRu, allData.data.regionsEn, allData.data.regionsUz);
                    Instruments.saveNotifs(allData.data.notifs);
                    Instruments.saveDrugstores(allData.data.drugstores);


                    Intent intent = new Intent(CountryChooseActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so pressing back in MainActivity does not
                    // return to country choice.
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<FirstLaunchDataStorage> call, @NonNull Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the most recently resumed activity in shared state.
        Data.currentActivity = CountryChooseActivity.this;
    }
}
