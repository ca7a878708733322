/*
 * Shows three language buttons on first launch and saves the chosen code ("en", "ru" or "uz") to
 * the "usersettings" preferences and to Data.choosedLanguage. It then switches the app's resource
 * locale and opens the next screen. The next screen depends on whether a country list is loaded
 * and whether a country is already saved. The activity finishes itself after that.
 */
package io.valvarix.arzonapteka;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;

import java.util.Locale;

public class LanguageChooseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics event is logged before super.onCreate, so it is sent even before the
        // layout is set.
        Amplitude.getInstance().logEvent("open_language_first_choose");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_choose);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Safe to dereference because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setTitle(null);
        ((MaterialButton) findViewById(R.id.engFlag)).setOnClickListener(this);
        ((MaterialButton) findViewById(R.id.rusFlag)).setOnClickListener(this);
        ((MaterialButton) findViewById(R.id.uzbFlag)).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Data.currentActivity = this;
    }

    @Override
    public void onClick(View v) {
        // Stays "ru" if the click comes from a view other than the three buttons.
        String langCode = "ru";
        switch (v.getId()) {
            case R.id.engFlag:
                langCode = "en";
                break;
            case R.id.rusFlag:
                langCode = "ru";
                break;
            case R.id.uzbFlag:
                langCode = "uz";
                break;
        }
        // Opens the preferences only if they are not opened yet, so later code can read them.
        if (Constants.infoAboutUser == null) {
            Constants.infoAboutUser = getSharedPreferences("usersettings", MODE_PRIVATE);
        }
        Constants.editor = Constants.infoAboutUser.edit();
        Constants.editor.putString("language", langCode);
        // apply writes the change to disk in the background; the value is readable in memory at
        // once.
        Constants.editor.apply();
        Data.choosedLanguage = langCode;

        Locale myLocale = new Locale(langCode);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        Intent intent;
        // If the list is null, Splash runs first. If it holds entries and no country_code is
        // saved, the user picks a country. Otherwise, including an empty list, Main opens.
        if (Data.listOfCountries != null) {
            if (Data.listOfCountries.size() > 0 && !Constants.infoAboutUser.contains("country_code")) {
                intent = new Intent(LanguageChooseActivity.this, CountryChooseActivity.class);
            } else {
                intent = new Intent(LanguageChooseActivity.this, MainActivity.class);
            }
        } else {
            intent = new Intent(LanguageChooseActivity.this, SplashActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen, so Back does not return to the language choice.
        finish();
    }

}
