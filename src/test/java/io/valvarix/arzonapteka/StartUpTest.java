/*
 * Covers the first screens. These are SplashActivity's start-up load and where it sends the user,
 * the language and country choices, and ErrorActivity's retry. Each test starts from freshApp,
 * which empties the static Data and resets the preferences, and from a newly started server.
 * failWith(500) makes that server answer every request with an error. The choice screens are built
 * directly after one SplashActivity run, because they read the data that run loads.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.nextStarted;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// J1 start-up, J2 language, J3 country, J25 no-internet screen
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        freshApp();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunGoesFromSettingsToTheLanguageChoice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no stored language, the splash must open the language choice. The settings it
        // loaded give two countries and turn on every feature flag, all of which freshApp had set
        // to false.
        assertEquals(LanguageChooseActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(2, Data.listOfCountries.size());
        assertTrue(Data.isDeliveryOn && Data.isReminderOn && Data.isMNNOn && Data.isSkiniveON && Data.arzonika);
    }

    @Test
    public void savedLanguageGoesToTheMainScreen() throws Exception {
        // A stored language makes the splash skip the choice screens and copy that language into
        // Data.choosedLanguage.
        Constants.infoAboutUser.edit().putString("language", "ru").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("ru", Data.choosedLanguage);
    }

    @Test
    public void serverErrorShowsTheServiceErrorDialog() throws Exception {
        // With every request failing, the splash must show the service error dialog and start no
        // other screen.
        server.failWith(500);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.service_error_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void choosingALanguageStoresItAndOpensTheCountryChoice() throws Exception {
        // the first run's way: the start's settings, then the language choice
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Built directly after the splash run above has loaded the countries into Data. The
        // uzbFlag button must store "uz", open the country choice and finish.
        LanguageChooseActivity activity = Robolectric.buildActivity(LanguageChooseActivity.class).setup().get();
        activity.findViewById(R.id.uzbFlag).performClick();
        assertEquals("uz", Constants.infoAboutUser.getString("language", null));
        assertEquals(CountryChooseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingACountryFetchesItsDataAndOpensTheMainScreen() throws Exception {
        // the first run's way: the start's settings, then the language choice
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        CountryChooseActivity activity = Robolectric.buildActivity(CountryChooseActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.country_spinner);
        // Two entries, one for each country the splash loaded.
        assertEquals(2, spinner.getCount());
        spinner.setSelection(1);
        // The selection is stored in the preferences as soon as it is made, before save is
        // pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Data.listOfCountries.get(1).code, Constants.infoAboutUser.getString("country_code", null));
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The save sends the chosen code as country_code in the all/nomedecines request. It also
        // stores the notifications and drugstores data, and the regions can then be recovered.
        assertEquals(Data.listOfCountries.get(1).code, server.received("all/nomedecines").get(0).get("country_code"));
        assertTrue(Constants.infoAboutUser.contains(Constants.APP_PREFERENCES_NOTIFS));
        assertTrue(Constants.infoAboutUser.contains(Constants.APP_PREFERENCES_DRUGSTORES));
        Instruments.recoverRegions();
        assertFalse(Data.REGIONS_EN.isEmpty());
    }

    @Test
    public void noInternetRetryOpensTheMainScreen() {
        // The no-internet screen's retry must open MainActivity and finish the error screen.
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class).setup().get();
        activity.findViewById(R.id.buttonRetry).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
