/*
 * Robolectric tests that drive the main screen against a StandInServer, which is started again for
 * each test after freshApp() runs and is stopped after it. Most tests reach MainActivity through
 * launch(), type into the search field, and then wait on the static Data lists that the screen
 * fills from server replies. Assertions read the views, the Data and Constants.infoAboutUser
 * state, and the requests the server recorded. received(path) returns those requests in order,
 * each as a map of its parameters. Tests that call acceptedEarlier() skip the notice dialog, so
 * their first search tap goes straight to the results screen.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.nextStarted;
import static io.valvarix.arzonapteka.TestSupport.row;
import static io.valvarix.arzonapteka.TestSupport.text;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// J4 suggestions, J5 search list, J6 analogues, J7 search, J17 a tapped notification on the main
// screen, J25 offline start; the notice before the first search, the advert, the menu's flags
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A new server for each test; tearDown stops it, and
     * analoguesWithoutTheServerSayNoInternetAndFreeTheScreen also stops it mid-test to make
     * requests fail.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Called before the server starts and before any screen is built.
        freshApp();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the first run as a user makes it: start (settings), English, the first country (its regions,
    // news and pharmacies saved), then the main screen with the intent the country screen builds
    static MainActivity launch() throws Exception {
        // Each screen is built from the intent its predecessor actually started, which nextStarted
        // returns, so the extras passed between screens are the real ones.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LanguageChooseActivity language = Robolectric.buildActivity(LanguageChooseActivity.class, nextStarted(splash)).setup().get();
        language.findViewById(R.id.engFlag).performClick();
        CountryChooseActivity country = Robolectric.buildActivity(CountryChooseActivity.class, nextStarted(language)).setup().get();
        // Runs the tasks queued on the main looper, so whatever the country screen posted while
        // setting up is done before save is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        country.findViewById(R.id.save_button).performClick();
        // The country screen has started MainActivity, so the main screen gets the same extras as
        // in a real first run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(country)).setup().get();
        // the advert dialog is up before a test goes on
        waitUntil(() -> Data.adsInfo != null);
        return main;
    }

    /**
     * Setting the text goes through the field's text listeners, just as typing does.
     */
    static void type(MainActivity main, String text) {
        ((TextInputLayout) main.findViewById(R.id.search_field_medicine)).getEditText().setText(text);
    }

    // types and waits until the suggestions of that text are shown (a reply's own items: those
    // still shown may match the text too)
    private void suggest(MainActivity main, String text) throws Exception {
        // Stores the first suggestion object shown before typing, or null when there is none, so
        // the wait below needs a different object and not just an equal one.
        final Object shown = Data.trigramMedicines.isEmpty() ? null : Data.trigramMedicines.get(0);
        type(main, text);
        // Example: after "Paracetamol", typing "500 mg" leaves the old first item "Paracetamol 500
        // mg tablets No.10" in view, and it already contains "500 mg". The identity check keeps
        // waiting until the reply's own list replaces it.
        waitUntil(() -> Data.trigramMedicines.size() > 0 && Data.trigramMedicines.get(0) != shown
                && Data.trigramMedicines.get(0).fullname.contains(text));
    }

    static RecyclerView rv(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the first dialog ShadowDialog has recorded that is still showing and has exactly
     * this title, or null when there is none. Callers either wait for a non-null result or use it
     * straight after the tap that shows the dialog.
     */
    static AlertDialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // AppCompat's dialogs keep their title in their own view, not in the window
            TextView shown = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && shown != null && title.equals(shown.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void acceptedEarlier() {
        // commit() writes synchronously, so the flag is set before the next line runs.
        Constants.infoAboutUser.edit().putBoolean(Constants.APP_PREFERENCES_IS_AGREED_WITH_CONF, true).commit();
    }

    @Test
    public void typingShowsTheSuggestionsOfTheChosenRegion() throws Exception {
        // The request's "user" parameter comes from the device's ANDROID_ID, as the assertion
        // below checks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        MainActivity main = launch();
        // one character asks nothing
        type(main, "p");
        suggest(main, "500 mg");
        // Only one trigrams request arrives for the two texts typed, which shows that the
        // one-character "p" sent nothing.
        assertEquals(1, server.received("trigrams").size());
        Map<String, String> asked = server.received("trigrams").get(0);
        assertEquals("500 mg", asked.get("search"));
        assertEquals("device-7", asked.get("user"));
        // Region and country code are those of the first country, which launch() saves.
        assertEquals("22397", asked.get("region"));
        assertEquals("1", asked.get("country_code"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_with_suggestions).getVisibility());
        RecyclerView suggestions = rv(main, R.id.rv_with_suggestions_list);
        assertEquals(4, suggestions.getAdapter().getItemCount());
        assertEquals("Paracetamol", text(row(suggestions, 0), R.id.nameOfMedicine));
        // The not-found text stays hidden while suggestions are listed.
        assertEquals(View.GONE, main.findViewById(R.id.suggestions_text_view).getVisibility());
    }

    @Test
    public void nothingFoundShowsTheNotFoundText() throws Exception {
        MainActivity main = launch();
        // Two characters are enough to send a request; the reply has no items, so the list is
        // empty and the text is shown.
        type(main, "zz");
        waitUntil(() -> main.findViewById(R.id.suggestions_text_view).getVisibility() == View.VISIBLE);
        assertEquals(0, rv(main, R.id.rv_with_suggestions_list).getAdapter().getItemCount());
    }

    @Test
    public void addRemoveAndSearchNow() throws Exception {
        acceptedEarlier();
        MainActivity main = launch();
        suggest(main, "500 mg");
        RecyclerView suggestions = rv(main, R.id.rv_with_suggestions_list);
        View add = row(suggestions, 0).findViewById(R.id.add_to_search_list_button);
        add.performClick();
        // The add button puts the suggestion's own item into Data.medicinesArrayForSearch.
        assertEquals(Data.trigramMedicines.get(0), Data.medicinesArrayForSearch.get(0));
        // a second tap takes it out again
        add.performClick();
        assertTrue(Data.medicinesArrayForSearch.isEmpty());
        // The second suggestion goes into the list, and closing the suggestions shows it in the
        // search layout.
        row(suggestions, 1).findViewById(R.id.add_to_search_list_button).performClick();
        main.findViewById(R.id.cross_suggestions_list_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_with_search).getVisibility());
        RecyclerView list = rv(main, R.id.rv_with_medicines_list);
        assertEquals("Panadol", text(row(list, 0), R.id.nameOfMedicine));
        // the card's cross empties the list: no history yet, so the empty label
        row(list, 0).findViewById(R.id.cross_medicine_card_button).performClick();
        assertTrue(Data.medicinesArrayForSearch.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.medicines_list_is_clear_text).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_with_search).getVisibility());
        // the field's one hint is now the one the code sets
        TextInputLayout field = main.findViewById(R.id.search_field_medicine);
        assertEquals(main.getString(R.string.add_new_drug_description), field.getEditText().getHint().toString());
        assertFalse(field.isHintEnabled());

        // search now replaces the list with that medicine alone and searches it
        suggest(main, "500 mg");
        // Row 1 is added first, so the assertions below show that search now drops it and keeps
        // only row 2's medicine.
        row(suggestions, 1).findViewById(R.id.add_to_search_list_button).performClick();
        row(suggestions, 2).findViewById(R.id.search_now_button).performClick();
        assertEquals(1, Data.medicinesArrayForSearch.size());
        assertEquals("Efferalgan", Data.medicinesArrayForSearch.get(0).name);
        // Because acceptedEarlier() ran, the tap starts InfoShower directly, with no notice
        // dialog.
        assertEquals(InfoShower.class.getName(), nextStarted(main).getComponent().getClassName());
        // The "search" parameter is a JSON array of the medicines' full names.
        assertEquals("[\"Efferalgan 500 mg effervescent tablets No.16\"]", server.received("search").get(0).get("search"));
    }

    @Test
    public void analoguesFromASuggestionAndFromTheSearchList() throws Exception {
        MainActivity main = launch();
        suggest(main, "Paracetamol");
        RecyclerView suggestions = rv(main, R.id.rv_with_suggestions_list);
        row(suggestions, 0).findViewById(R.id.analogues_button).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_with_analogues).getVisibility() == View.VISIBLE);
        // Request 0 was the typed text; request 1 is the analogues request, which sends the tapped
        // suggestion's atx_form_id and the same region.
        Map<String, String> asked = server.received("trigrams").get(1);
        assertEquals("N02BE01", asked.get("atx_form_id"));
        assertEquals("22397", asked.get("region"));
        assertEquals("Paracetamol", text(main.findViewById(R.id.layout_with_analogues), R.id.analogues_medicine_text));
        assertEquals(3, rv(main, R.id.rv_with_analogues_list).getAdapter().getItemCount());
        // The analogues layout takes the suggestions' place while it is shown.
        assertEquals(View.GONE, main.findViewById(R.id.layout_with_suggestions).getVisibility());
        // closing goes back to the suggestions it came from
        main.findViewById(R.id.cross_analogues_list_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_with_suggestions).getVisibility());

        row(suggestions, 0).findViewById(R.id.add_to_search_list_button).performClick();
        main.findViewById(R.id.cross_suggestions_list_button).performClick();
        // The same button on a search-list card opens the analogues too, this time hiding the
        // search layout.
        row(rv(main, R.id.rv_with_medicines_list), 0).findViewById(R.id.analogues_button).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_with_analogues).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_with_search).getVisibility());
        // and from the search list back to the search list
        main.findViewById(R.id.cross_analogues_list_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_with_search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_with_suggestions).getVisibility());
    }

    @Test
    public void anAnaloguesCardReusedForAnotherMedicineShowsItsOwnLabel() throws Exception {
        MainActivity main = launch();
        suggest(main, "Paracetamol");
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.analogues_button).performClick();
        waitUntil(() -> main.findViewById(R.id.layout_with_analogues).getVisibility() == View.VISIBLE);
        RecyclerView analogues = rv(main, R.id.rv_with_analogues_list);
        // All three analogues of Paracetamol go into the search list, so their cards are bound in
        // the added state.
        for (int i = 0; i < 3; i++) row(analogues, i).findViewById(R.id.add_to_search_list_button).performClick();
        main.findViewById(R.id.cross_analogues_list_button).performClick();
        // the cards now show Ibuprofen's analogues, which are not in the list
        suggest(main, "Ibuprofen");
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.analogues_button).performClick();
        // The extra size check waits for the two analogues of Ibuprofen, not the three earlier
        // ones, before the reused card is read.
        waitUntil(() -> main.findViewById(R.id.layout_with_analogues).getVisibility() == View.VISIBLE && Data.analoguesArray.size() == 2);
        View card = row(analogues, 1);
        // Row 1 now holds an analogue that is not in the list, so it must show the add label and
        // not the state left over from its earlier binding; tapping it makes 3 + 1 = 4 medicines.
        assertEquals(main.getString(R.string.add_to_search_list), text(card, R.id.add_to_search_list_button));
        card.findViewById(R.id.add_to_search_list_button).performClick();
        assertEquals(4, Data.medicinesArrayForSearch.size());
    }

    @Test
    public void analoguesWithoutTheServerSayNoInternetAndFreeTheScreen() throws Exception {
        MainActivity main = launch();
        suggest(main, "Paracetamol");
        // The medicine is added while the server is still up, so the search-list card exists for
        // the second attempt.
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.add_to_search_list_button).performClick();
        server.stop();
        // from a suggestion, then from the search list
        final int toasts = ShadowToast.shownToastCount();
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.analogues_button).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        // The most recently shown dialog is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.findViewById(R.id.cross_suggestions_list_button).performClick();
        row(rv(main, R.id.rv_with_medicines_list), 0).findViewById(R.id.analogues_button).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast is the app's custom layout, with the internet_on text in its textToShow view.
        assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.internet_on), R.id.textToShow));
    }

    @Test
    public void theHelpersTransliterateDigraphsAndHashEveryByte() {
        // The Latin digraphs ch, zh, ya, yu and sh each become a single Cyrillic letter.
        assertEquals("чага женшен ярина юнидокс шалфей", Instruments.lat2cyr("chaga zhenshen yarina yunidoks shalfey"));
        // the Api-Key's hash (as the stand-in computes it) of a text with two-byte letters
        assertEquals("4d178687f763aeb27a96599882c45a97", Instruments.md5("аптека"));
    }

    @Test
    public void theRecommendedAnalogueShowsAndSearchesTheAnalogue() throws Exception {
        acceptedEarlier();
        MainActivity main = launch();
        suggest(main, "Paracetamol");
        View card = row(rv(main, R.id.rv_with_suggestions_list), 0);
        assertEquals("Paracetamol", text(card, R.id.nameOfMedicine));
        // The card carries a recommended analogue with its own name and vendor views.
        assertEquals("Efferalgan", text(card, R.id.nameOfMedicine_ad_analogue));
        assertEquals("UPSA", text(card, R.id.vendorOfMedicine_ad_analogue));
        card.findViewById(R.id.search_now_button_ad_analogue).performClick();
        // The analogue's search-now button searches the analogue, not the suggestion on the card.
        assertEquals("Efferalgan", Data.medicinesArrayForSearch.get(0).name);
        assertEquals(InfoShower.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("[\"Efferalgan 500 mg effervescent tablets No.16\"]", server.received("search").get(0).get("search"));
    }

    @Test
    public void searchOpensTheResultsAndGoesIntoTheHistory() throws Exception {
        acceptedEarlier();
        MainActivity main = launch();
        suggest(main, "Paracetamol");
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.add_to_search_list_button).performClick();
        suggest(main, "Ibuprofen");
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.add_to_search_list_button).performClick();
        main.findViewById(R.id.cross_suggestions_list_button).performClick();
        // Two medicines are in the list when search is tapped.
        main.findViewById(R.id.search_button).performClick();

        Intent results = nextStarted(main);
        assertEquals(InfoShower.class.getName(), results.getComponent().getClassName());
        assertEquals("Tashkent", results.getStringExtra("region_for_search"));
        // The count of medicines searched goes to the results screen as an extra.
        assertEquals(2, results.getIntExtra("quantity_of_medicines_needed", 0));
        // No location is known here, which matches the "0.0, 0.0" sent below, so sorting by
        // location stays disabled.
        assertFalse(results.getBooleanExtra("enable_sort_by_location_button", true));
        assertFalse(results.getBooleanExtra("found_in_tashkent", false));
        // by price, by location, by delivery, then the advert medicines, with one JSON
        List<String> orders = new ArrayList<>();
        // One search request is sent for each ordering, so one tap gives three requests.
        for (Map<String, String> request : server.received("search")) orders.add(request.get("order_by"));
        assertEquals("[price, location, delivery]", orders.toString());
        Map<String, String> search = server.received("search").get(0);
        assertEquals("[\"Paracetamol 500 mg tablets No.10\",\"Ibuprofen 200 mg tablets No.50\"]", search.get("search"));
        assertEquals("22397", search.get("region"));
        assertEquals("0.0, 0.0", search.get("location"));
        assertEquals("android", search.get("platform"));
        assertEquals(1, server.received("search/advert").size());
        // The replies fill Data's lists: ten pharmacies in each ordering, pharmacies with delivery
        // first, and one open around the clock.
        assertEquals(10, Data.listOfDrugstores.size());
        assertEquals(10, Data.listOfDrugstoresSortedByLocation.size());
        assertEquals("true", Data.listOfDrugstoresWithDeliveryAtTop.get(0).hasDelivery);
        assertEquals(1, Data.listOfDrugstoresWith24on7.size());
        assertEquals("Dori-Darmon No.1", Data.listOfDrugstoresWith24on7.get(0).drugstore);
        assertEquals("Efferalgan", Data.adsAdditionalMedicines.get(0).name);
        // The advert request fills the extra medicines and their English description.
        assertEquals("Effervescent paracetamol: works within 15 minutes.", Data.adsAdditionalMedicineDescEN);

        // kept in the history, which the main screen shows once its list is empty
        assertEquals("Paracetamol\nIbuprofen", Data.myHistory.get(0).getNameOfMedicine());
        assertEquals("Tashkent", Data.myHistory.get(0).getNameOfRegion());
        // The history is also saved in the preferences, as a string set with one entry for this
        // one search.
        assertEquals(1, Constants.infoAboutUser.getStringSet(Constants.APP_PREFERENCES_MY_HISTORY, null).size());
        RecyclerView list = rv(main, R.id.rv_with_medicines_list);
        // Row 1 is removed before row 0; removing row 0 first would move the other card to row 0,
        // and row 1 would then be gone.
        row(list, 1).findViewById(R.id.cross_medicine_card_button).performClick();
        row(list, 0).findViewById(R.id.cross_medicine_card_button).performClick();
        // With the list empty and a history present, the history table is shown instead of the
        // empty label.
        assertEquals(View.VISIBLE, main.findViewById(R.id.history_table).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.medicines_list_is_clear_text).getVisibility());
        assertEquals("Tashkent", text(row(rv(main, R.id.rv_with_history), 0), R.id.nameOfRegion));
    }

    @Test
    public void aKnownLocationGoesWithTheSearchAndOpensTheLocationSort() throws Exception {
        acceptedEarlier();
        Context app = RuntimeEnvironment.getApplication();
        // Both the permission and a last known network location are set before launch, so the
        // screen can read them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.3265);
        here.setLongitude(69.2286);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MainActivity main = launch();
        suggest(main, "Paracetamol");
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.search_now_button).performClick();
        assertTrue(nextStarted(main).getBooleanExtra("enable_sort_by_location_button", false));
        // The location is sent as "latitude, longitude".
        assertEquals("41.3265, 69.2286", server.received("search").get(0).get("location"));
        // The location ordering comes from the server's reply to the request with order_by
        // "location".
        assertEquals("Oxy Med", Data.listOfDrugstoresSortedByLocation.get(0).drugstore);
    }

    @Test
    public void aRegionWithoutTheMedicineShowsNotFound() throws Exception {
        acceptedEarlier();
        MainActivity main = launch();
        Spinner regions = main.findViewById(R.id.region_spinner);
        // Position 2 of the region spinner is Samarkand.
        assertEquals("Samarkand", regions.getItemAtPosition(2));
        regions.setSelection(2);
        // Idling lets the spinner's selection listener run before the next request is made.
        shadowOf(Looper.getMainLooper()).idle();
        suggest(main, "Paracetamol");
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.search_now_button).performClick();
        waitUntil(() -> ShadowToast.showedCustomToast(main.getString(R.string.nothing_found), R.id.textToShow));
        assertEquals("22399", server.received("search").get(0).get("region"));
        // A single request arrives, against the three of a successful search: the nothing-found
        // reply stops the remaining orderings.
        assertEquals(1, server.received("search").size());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Nothing is added to the history for a search that found nothing.
        assertTrue(Data.myHistory.isEmpty());
        // no price for the analogue there; back in Tashkent the same card shows its price again
        assertEquals(View.GONE, row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.min_price_info_ad_analogue).getVisibility());
        regions.setSelection(0);
        // Idled again so the switch back to the first region takes effect before the next request.
        shadowOf(Looper.getMainLooper()).idle();
        suggest(main, "Paracetamol 500");
        View card = row(rv(main, R.id.rv_with_suggestions_list), 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.min_price_info_ad_analogue).getVisibility());
        // The price is formatted with the from_price_text string and Data.currencyText.
        assertEquals(main.getString(R.string.from_price_text, "23 500", Data.currencyText), text(card, R.id.min_price_info_ad_analogue));
    }

    @Test
    public void aServerErrorShowsTheServerErrorDialog() throws Exception {
        acceptedEarlier();
        MainActivity main = launch();
        suggest(main, "Paracetamol");
        // Set after the suggestions have arrived, so only the search request fails.
        server.failWith(500);
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.search_now_button).performClick();
        waitUntil(() -> dialogTitled(main.getString(R.string.server_error_title)) != null);
        // After the error no results screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theNoticeAsksBeforeTheFirstSearchOnly() throws Exception {
        MainActivity main = launch();
        suggest(main, "Paracetamol");
        row(rv(main, R.id.rv_with_suggestions_list), 0).findViewById(R.id.search_now_button).performClick();
        AlertDialog notice = dialogTitled(main.getString(R.string.main_conf_title));
        // Until the notice is accepted, nothing is sent.
        assertTrue(server.received("search").isEmpty());
        // accepting keeps the answer and sends the search
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the search that accepting the notice sets off.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Constants.infoAboutUser.getBoolean(Constants.APP_PREFERENCES_IS_AGREED_WITH_CONF, false));
        assertEquals(InfoShower.class.getName(), nextStarted(main).getComponent().getClassName());
        // accepted: the next search goes without it
        main.findViewById(R.id.search_button).performClick();
        assertEquals(InfoShower.class.getName(), nextStarted(main).getComponent().getClassName());
        // Each search sends three requests, so two searches make 6; a second notice would have
        // held back the last three.
        assertEquals(6, server.received("search").size());
    }

    @Test
    public void aRestartRestoresTheCountryAndShowsTheAdvert() throws Exception {
        // what the language and country screens saved in an earlier run; a new process starts with the default country
        Constants.infoAboutUser.edit().putString("language", "en").putString(Constants.APP_PREFERENCES_COUNTRY_CODE, "2").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts MainActivity directly here, since the saved language and
        // country mean the choice screens are not needed.
        Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup();
        assertEquals("2", Data.countryCode);
        waitUntil(() -> Data.adsInfo != null);
        Map<String, String> asked = server.received("ads").get(0);
        assertEquals("2", asked.get("country_code"));
        assertEquals("android", asked.get("platform"));
        Dialog advert = ShadowDialog.getLatestDialog();
        assertTrue(advert.isShowing());
        assertEquals("Efferalgan: fast relief", ((TextView) advert.findViewById(R.id.text_notif)).getText().toString());
        // the image loads (Picasso's threads run on the clock), and the dialog closes by itself seconds later
        waitUntil(() -> {
            // Each step moves the clock on by 500 ms and runs the looper, until the dialog has
            // closed itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !advert.isShowing();
        });
        // The advert's image view is visible once the image has loaded.
        assertEquals(View.VISIBLE, advert.findViewById(R.id.image_notif).getVisibility());
    }

    @Test
    public void theMenuOpensTheMapAndHidesAnEntryWhileItsFlagIsOff() throws Exception {
        MainActivity main = launch();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.open_mnn_search).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.open_map, 0));
        Intent map = nextStarted(main);
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // Opened from the menu, the map gets no "coords" extra, so it shows every pharmacy rather
        // than just one.
        assertNull(map.getStringExtra("coords"));
        // as after a start whose settings have the flag off
        Data.isMNNOn = false;
        // The menu is rebuilt from the flag each time it is invalidated.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.findItem(R.id.open_mnn_search).isVisible());
        assertTrue(menu.findItem(R.id.open_reminders).isVisible());
        // Data.isMNNOn is static and shared across tests, so it is set back to true.
        Data.isMNNOn = true;
    }

    @Test
    public void aTappedNotificationShowsItsDialogAndItsButtonSearches() throws Exception {
        // Language and country are saved first, so the splash screen goes straight to the main
        // screen.
        Constants.infoAboutUser.edit().putString("language", "en").putString(Constants.APP_PREFERENCES_COUNTRY_CODE, "1").commit();
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("title_en", "Vitamin discounts").putExtra("text_en", "Vitamins are 15% cheaper.")
                .putExtra("image_en", "").putExtra("link_en", "").putExtra("search", "Paracetamol");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        AlertDialog notification = dialogTitled("Vitamin discounts");
        // The agreement flag is never set in this test, yet the button leads straight to the
        // results screen.
        notification.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(InfoShower.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("[\"Paracetamol\"]", server.received("search").get(0).get("search"));
        // The searched text goes into the history as the medicine's full name.
        assertEquals("Paracetamol", Data.myHistory.get(0).getFullnameOfMedicine());
    }

    @Test
    public void offlineStartOpensTheNoInternetScreen() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the main screen is built without the screens that come
        // before it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ErrorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The main screen opens ErrorActivity and finishes itself.
        assertTrue(main.isFinishing());
    }
}
