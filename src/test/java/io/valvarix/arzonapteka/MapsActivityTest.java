/*
 * Robolectric tests of the map screen, which either shows one pharmacy given in a "coords" extra
 * or shows every entry in Data.DRUGSTORES. setUp grants the phone-call permission. pins() reads
 * the placemarks from the map view. callFrom() taps a pin, checks the dialog that the tap shows,
 * presses its positive button, and returns the intent that button started.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.yandex.mapkit.map.MapType;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

// J10 the map: one pharmacy (the "coords" a card's on-map button sends) or all of Data.DRUGSTORES
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        freshApp();
        server = StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<PlacemarkMapObject> pins(Activity activity) {
        // The placemarks of the map view's object collection, one for each pharmacy shown.
        return ((MapView) activity.findViewById(R.id.map_y)).getMap().getMapObjects().placemarks();
    }

    // a tap on the pin offers the call; its call button opens the dialer
    private static Intent callFrom(MapsActivity activity, PlacemarkMapObject pin, String name, String phone) {
        // the screens started before this one are left out
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        pin.tap();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the pharmacy's name as its title and its phone number as the message.
        assertEquals(phone, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(name, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that the button's click handler has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    // the screen as a card's on-map button opens it
    private static MapsActivity withCoords() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("coords", "Medline†41.315†69.295†+998712001801");
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    @Test
    public void withCoordsItShowsThatPharmacy() {
        MapsActivity activity = withCoords();
        MapView map = activity.findViewById(R.id.map_y);
        assertEquals(1, pins(activity).size());
        // The camera is centred on the given coordinates.
        assertEquals(41.315, map.getMap().getCameraPosition().getTarget().getLatitude(), 0);
        assertEquals(69.295, map.getMap().getCameraPosition().getTarget().getLongitude(), 0);
        assertEquals("tel:+998712001801", callFrom(activity, pins(activity).get(0), "Medline", "+998712001801").getDataString());
    }

    @Test
    public void withoutPlayServicesTheMapTypeButtonSwitchesTheYandexMap() {
        MapsActivity activity = withCoords();
        MapView map = activity.findViewById(R.id.map_y);
        activity.findViewById(R.id.fab_map_type).performClick();
        // Each press switches between the hybrid and plain map types.
        assertEquals(MapType.HYBRID, map.getMap().mapType);
        activity.findViewById(R.id.fab_map_type).performClick();
        assertEquals(MapType.MAP, map.getMap().mapType);
    }

    @Test
    public void withoutCoordsItShowsTheCountrysPharmacies() throws Exception {
        // the pharmacies the country choice saves, read back as the main screen does
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for the splash screen's country list, which the country screen needs before save
        // can be tapped.
        waitUntil(() -> Data.listOfCountries.size() > 0);
        CountryChooseActivity country = Robolectric.buildActivity(CountryChooseActivity.class).setup().get();
        country.findViewById(R.id.save_button).performClick();
        // The pharmacies are saved once the server's reply arrives, so the test waits for that
        // key.
        waitUntil(() -> Constants.infoAboutUser.contains(Constants.APP_PREFERENCES_DRUGSTORES));
        // Fills Data.DRUGSTORES from the preferences, as the main screen does.
        Instruments.recoverDrugstores();

        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        // Without a "coords" extra there is one pin for each of the twelve pharmacies saved.
        assertEquals(12, pins(activity).size());
        // The first pin belongs to the first entry of Data.DRUGSTORES, so pins follow that list's
        // order.
        Intent dial = callFrom(activity, pins(activity).get(0), Data.DRUGSTORES.get(0).orgName, Data.DRUGSTORES.get(0).phoneNumber);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Data.DRUGSTORES.get(0).phoneNumber, dial.getDataString());
    }
}
