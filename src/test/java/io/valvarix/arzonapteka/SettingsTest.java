/*
 * Drives the settings screen, opened from MainActivity's menu, and checks what saving a country or
 * language leaves behind: the static Data fields, the stored preferences, the requests the server
 * received, and the MainActivity that opens again. Each test starts from freshApp and a newly
 * started server, and stops the server afterwards. saveWith runs the shared path and its
 * assertions. Each test then checks only the effects of its own spinner choice.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// J20 settings: country and language, from MainActivity's menu
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // The tests read back the requests this server receives, grouped by endpoint name, so it
        // must start after freshApp has reset the app state.
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // a started run in English in the first country, the menu's settings entry, one spinner set (to each
    // position in turn), save; returns the screen it opens
    private Intent saveWith(int spinnerId, int... positions) throws Exception {
        // A stored language lets SplashActivity go straight to MainActivity without the choice
        // screens. Country "1" makes position 1 of the country spinner (code "2") a real change.
        Constants.infoAboutUser.edit().putString("language", "en").putString(Constants.APP_PREFERENCES_COUNTRY_CODE, "1").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        // clickMenuItem returns whether the activity handled the item, so this fails if
        // MainActivity no longer reacts to the settings entry.
        assertTrue(shadowOf(main).clickMenuItem(R.id.open_settings));
        // The settings screen is built from the intent MainActivity actually started, so it
        // receives the same extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(main)).setup().get();
        for (int position : positions) {
            ((Spinner) settings.findViewById(spinnerId)).setSelection(position, false);
            // The spinner's selection callback runs through the main looper. Idling after each
            // pick makes a sequence such as 1 then 0 reach the app as two separate choices.
            shadowOf(Looper.getMainLooper()).idle();
        }
        settings.findViewById(R.id.save_button).performClick();
        Intent intent = nextStarted(settings);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The mask check passes whatever other flags are set, as long as CLEAR_TOP is among them.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Save must also finish the settings screen so that it does not stay under the reopened
        // MainActivity.
        assertTrue(settings.isFinishing());
        return intent;
    }

    @Test
    public void aNewCountryFetchesItsData() throws Exception {
        // Position 1 of the country spinner is code "2". The save must send it as country_code in
        // the first all/nomedecines request and store it in both Data and the preferences.
        saveWith(R.id.country_spinner, 1);
        assertEquals("2", server.received("all/nomedecines").get(0).get("country_code"));
        assertEquals("2", Data.countryCode);
        assertEquals("2", Constants.infoAboutUser.getString(Constants.APP_PREFERENCES_COUNTRY_CODE, null));
        // The regions are rebuilt through Instruments.recoverRegions before the check. The second
        // country's data yields exactly one region, Dubai.
        Instruments.recoverRegions();
        assertEquals("[Dubai]", Data.REGIONS_EN.toString());
        assertTrue(Constants.infoAboutUser.contains(Constants.APP_PREFERENCES_DRUGSTORES));
    }

    @Test
    public void aNewLanguageShowsTheMainScreenInIt() throws Exception {
        // Position 1 of the language spinner is Russian. The returned intent is then used to start
        // MainActivity, whose search button must read in Russian.
        Intent intent = saveWith(R.id.languageSpinner, 1);
        assertEquals("ru", Data.choosedLanguage);
        assertEquals("ru", Constants.infoAboutUser.getString("language", null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Искать", ((TextView) main.findViewById(R.id.search_button)).getText().toString());
    }

    @Test
    public void theSavedLanguagePickedBackStays() throws Exception {
        // Picking Russian and then English again before saving must leave English, both in Data
        // and in the stored preferences.
        saveWith(R.id.languageSpinner, 1, 0);
        assertEquals("en", Data.choosedLanguage);
        assertEquals("en", Constants.infoAboutUser.getString("language", null));
    }
}
