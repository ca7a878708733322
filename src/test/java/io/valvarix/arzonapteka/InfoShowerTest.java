/*
 * Tests the results screen InfoShower and the actions on its pharmacy cards and map pins against
 * the local server. Each test goes through search(), which grants location and call permissions,
 * sets a last known location, puts one medicine on the search list, sends the main screen's search
 * and builds InfoShower from the intent that search starts. The results sit in static lists in
 * Data, one per sort, alongside the basket; tests read these lists and sometimes change cards in
 * place before touching the views. The helpers find a card by pharmacy name and skip the advert
 * card, whose drugstore is "ADS". localHour moves the default time zone, and tearDown restores it.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.nextStarted;
import static io.valvarix.arzonapteka.TestSupport.text;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yandex.mapkit.geometry.Point;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

// J8 results screen (InfoShower) and J9 the actions on a pharmacy, reached by the main screen's search
@RunWith(RobolectricTestRunner.class)
public class InfoShowerTest {

    /**
     * This full name is what shares, pin panels and basket entries are matched against.
     */
    private static final String PARACETAMOL = "Paracetamol 500 mg tablets No.10";

    private StandInServer server;
    /**
     * Read when the test object is built, before any test changes it; TimeZone.setDefault affects
     * the whole JVM, so tearDown puts this zone back to keep later tests off a shifted clock.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        freshApp();
        server = StandInServer.start();
        // Committed after freshApp, so the reset cannot undo it and every screen starts with the
        // agreement already given.
        Constants.infoAboutUser.edit().putBoolean(Constants.APP_PREFERENCES_IS_AGREED_WITH_CONF, true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    // the main screen's search of Paracetamol from the user's place near Chilonzor (the location
    // sort opens), then the results screen with the intent the main screen starts
    private ActivityController<InfoShower> search() throws Exception {
        // The coarse location grant lets the main screen read the last known network location set
        // below, which opens the results on the location sort; CALL_PHONE is granted for the call
        // tests, and one test denies it later.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(41.2856);
        here.setLongitude(69.204);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The medicine goes straight onto the search list, so no suggestions request is needed.
        Data.medicinesArrayForSearch.add(new TrigramsListStorage.Medicine(PARACETAMOL, "Paracetamol", "", "", "", "", "", "N02BE01", "true", "false"));
        // The main screen sends the search and starts InfoShower; nextStarted then takes that
        // intent so the results screen can be built from it.
        main.sendSearchRequest("");
        // The controller is returned, not the activity, so tests can recreate the screen or reuse
        // its intent.
        return Robolectric.buildActivity(InfoShower.class, nextStarted(main)).setup();
    }

    private static RecyclerView rv(Activity activity) {
        return activity.findViewById(R.id.rv);
    }

    private static List<InformationCard> cards(Activity activity) {
        // The adapter's own list is the one on screen, and it changes with each sort button.
        return ((RVAdapter) rv(activity).getAdapter()).arrayOfInformation;
    }

    // the pharmacies of the list in order, without the advert card
    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        // With the advert card skipped, an index in this list is a pharmacy's rank in the current
        // sort.
        for (InformationCard card : cards(activity)) if (!card.drugstore.equals("ADS")) names.add(card.drugstore);
        return names;
    }

    // the card of that pharmacy, laid out as on a phone screen
    private static View row(Activity activity, String name) {
        RecyclerView rv = rv(activity);
        int position = names(activity).indexOf(name);
        // The adapter position is the pharmacy's rank, plus one when the rank is above 0 and the
        // advert sits at position 1; for example, rank 2 becomes position 3, while rank 0 stays 0,
        // as does a name not found, which keeps -1.
        position += position > 0 && cards(activity).get(1).drugstore.equals("ADS") ? 1 : 0;
        return TestSupport.row(rv, position);
    }

    private static List<PlacemarkMapObject> pins(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map_y)).getMap().getMapObjects().placemarks();
    }

    private static PlacemarkMapObject pinAt(Activity activity, String lat, String lon) {
        // The coordinates are compared with ==, so a pin matches only when it holds exactly the
        // double that the card's strings parse to; with no match, null comes back.
        for (PlacemarkMapObject pin : pins(activity))
            if (pin.getGeometry().getLatitude() == Double.parseDouble(lat) && pin.getGeometry().getLongitude() == Double.parseDouble(lon)) return pin;
        return null;
    }

    private static InformationCard card(String name) {
        // This searches Data.listOfDrugstores, not the list on screen, so a change made through
        // card() reaches only the objects in that list; tests that must change the card on screen
        // loop over cards() instead.
        for (InformationCard card : Data.listOfDrugstores) if (card.drugstore.equals(name)) return card;
        return null;
    }

    // the local hour is set through the default time zone, the clock the call check reads
    private static void localHour(int hour) {
        // The current UTC hour comes from epoch milliseconds, and the offset is (hour - utcHour +
        // 24) % 24 hours; for example, at 22 UTC, asking for hour 3 gives (3 - 22 + 24) % 24 = 5,
        // a +5 h zone in which it is 3 o'clock.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(new SimpleTimeZone((hour - utcHour + 24) % 24 * 3600000, "test"));
    }

    @Test
    public void theSortButtonsSwitchAmongTheSearchLists() throws Exception {
        InfoShower activity = search().get();
        // opened on the nearest pharmacies, with the advert card second
        assertEquals("Arzon Apteka Chilonzor", names(activity).get(0));
        // Under the location sort, the advert card is at position 1, second in the list.
        assertEquals("ADS", cards(activity).get(1).drugstore);
        // The change-location button is shown on the location sort.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.change_location_button).getVisibility());
        View first = row(activity, "Arzon Apteka Chilonzor");
        // The price is shown with a space between thousands and followed by the currency text.
        assertEquals("3 200 " + Data.currencyText, text(first, R.id.sum_price));
        assertEquals("08:00 - 20:00", text(first, R.id.work_time));

        activity.findViewById(R.id.button_sort_price).performClick();
        // The price sort puts the cheapest first, and the eighth entry is the last of the eight
        // pharmacies.
        assertEquals("Sergeli Pharm", names(activity).get(0));
        assertEquals("Oxy Med", names(activity).get(7));
        activity.findViewById(R.id.button_sort_delivery).performClick();
        // Under the delivery sort, the first four pharmacies are checked against
        // Data.listOfDrugstores, where each has hasDelivery "true".
        for (int i = 0; i < 4; i++) assertEquals("true", card(names(activity).get(i)).hasDelivery);
        activity.findViewById(R.id.button_sort_24on7).performClick();
        // The 24/7 sort shows only the one pharmacy that is open around the clock, and its hours
        // read "24/7".
        assertEquals(List.of("Dori-Darmon No.1"), names(activity));
        assertEquals("24/7", text(row(activity, "Dori-Darmon No.1"), R.id.work_time));
        // (the location button is hidden without Google services; its handler switches back)
        activity.findViewById(R.id.button_sort_location).performClick();
        // Back on the location sort, all eight pharmacies are listed again.
        assertEquals(8, names(activity).size());
        assertEquals("Arzon Apteka Chilonzor", names(activity).get(0));
    }

    @Test
    public void aTappedPinFillsThePanelAndAMapTapHidesIt() throws Exception {
        InfoShower activity = search().get();
        // The map button shows the map container and hides the list.
        activity.findViewById(R.id.button_map).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_view_yandex).getVisibility());
        assertEquals(View.GONE, rv(activity).getVisibility());
        // There is one pin per pharmacy; the advert card has none.
        assertEquals(8, pins(activity).size());

        InformationCard oxy = card("Oxy Med");
        // tap() returns true only when a tap listener handled it.
        assertTrue(pinAt(activity, oxy.latc, oxy.longc).tap());
        // Idling one second lets the panel's fade-in finish before its alpha is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View panel = activity.findViewById(R.id.bottom_info_panel_yandex);
        assertEquals(1f, panel.getAlpha(), 0f);
        assertEquals("Oxy Med", text(panel, R.id.drugstore_yandex));
        assertEquals("3 900 " + Data.currencyText, text(panel, R.id.price_yandex));
        assertTrue(text(panel, R.id.goodname_yandex).startsWith(PARACETAMOL));

        ((MapView) activity.findViewById(R.id.map_y)).getMap().tap(new Point(41.3, 69.2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tap on an empty point of the map fades the panel back out to alpha 0.
        assertEquals(0f, panel.getAlpha(), 0f);
    }

    @Test
    public void savingANewLocationSearchesTheNearestPharmacies() throws Exception {
        InfoShower activity = search().get();
        activity.findViewById(R.id.change_location_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.save_change_location_button).performClick();
        // search() has already led to three search requests, so a count of four marks the one that
        // saving the new location sends.
        waitUntil(() -> server.received("search").size() == 4);

        Map<String, String> request = server.received("search").get(3);
        // The new search is ordered by location and sends the chosen point as "latitude,
        // longitude".
        assertEquals("location", request.get("order_by"));
        // the centre of the popup's Yandex map, the city centre
        assertEquals("41.310886, 69.279873", request.get("location"));
        // The list updates only after the answer arrives, so the test waits for the new nearest
        // pharmacy first.
        waitUntil(() -> names(activity).get(0).equals("Dori-Darmon No.1"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.nearest_pharmacies_list_updated), message.getText().toString());
    }

    @Test
    public void theStateIsRestoredAfterRecreation() throws Exception {
        ActivityController<InfoShower> controller = search();
        // The count is taken before recreation, so both restore paths can be checked against it.
        int found = Data.listOfDrugstores.size();
        List<String> shown = names(controller.get());
        // recreated while the lists are still in memory
        controller.recreate();
        // A recreation while the lists are still in memory must keep them as they were, with the
        // one 24/7 pharmacy still set apart.
        assertEquals(found, Data.listOfDrugstores.size());
        assertEquals(1, Data.listOfDrugstoresWith24on7.size());
        assertEquals(shown, names(controller.get()));

        // recreated after the process was gone: the lists come from the saved file alone
        Bundle saved = new Bundle();
        // The full lifecycle down to destroy fills the bundle the way the system would before
        // killing the process.
        controller.pause().saveInstanceState(saved).stop().destroy();
        TestSupport.freshApp();
        // Built from the same intent, with the saved bundle passed to setup, after freshApp has
        // emptied every list.
        InfoShower restored = Robolectric.buildActivity(InfoShower.class, controller.getIntent()).setup(saved).get();
        assertEquals(found, Data.listOfDrugstores.size());
        assertEquals(found, Data.listOfDrugstoresSortedByLocation.size());
        assertEquals(shown, names(restored));
        // A restored card carries no error, so the restore produced a usable result.
        assertNull(Data.listOfDrugstores.get(0).error);
    }

    @Test
    public void aCallWithinTheHoursIsLoggedAndDialled() throws Exception {
        InfoShower activity = search().get();
        // This pharmacy is open around the clock, so the call goes through whatever the hour.
        row(activity, "Dori-Darmon No.1").findViewById(R.id.callToAmbulance).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL only opens the dialler with the number, so no call starts by itself.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+998712001101", dial.getDataString());
        // The call is also logged to the server in the background, which is why the test waits for
        // it.
        waitUntil(() -> server.received("calls").size() == 1);
        assertEquals("Dori-Darmon No.1", server.received("calls").get(0).get("drugstore"));
    }

    @Test
    public void aCallOutsideTheHoursFromThePinPanelShowsTheClosedMessage() throws Exception {
        InfoShower activity = search().get();
        // Hour 3 falls outside the hours this pharmacy shows in the sort test, and it is set
        // before the map opens, since the check reads the clock when the button is pressed.
        localHour(3);
        activity.findViewById(R.id.button_map).performClick();
        InformationCard chilonzor = card("Arzon Apteka Chilonzor");
        pinAt(activity, chilonzor.latc, chilonzor.longc).tap();
        activity.findViewById(R.id.callToAmbulance_yandex).performClick();
        // The message is a custom toast, so its text is read from the textToShow view in the
        // toast's layout.
        assertEquals(activity.getString(R.string.pharmacy_closed), text(ShadowToast.getLatestToast().getView(), R.id.textToShow));
        // No activity is started when the pharmacy is closed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aComplaintReachesTheServerAndIsThanked() throws Exception {
        InfoShower activity = search().get();
        row(activity, "Medline").findViewById(R.id.complaint).performClick();
        // The complaint form opens in a popup window, which is found through the application
        // shadow.
        View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) form.findViewById(R.id.phone_edit_text)).setText("+998901234567");
        ((CheckBox) form.findViewById(R.id.wrong_price_checkbox)).setChecked(true);
        ((EditText) form.findViewById(R.id.complaint_edit_text)).setText("Closed at noon");
        form.findViewById(R.id.send_complaint_button).performClick();
        // The thanks dialog appears at once, while the request reaches the server later.
        TextView thanks = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.thanks_desc_text), thanks.getText().toString());

        waitUntil(() -> server.received("send_review").size() == 1);
        Map<String, String> complaint = server.received("send_review").get(0);
        // The pharmacy's name is sent as "store", and the typed phone number as "phone".
        assertEquals("Medline", complaint.get("store"));
        assertEquals("+998901234567", complaint.get("phone"));
        // Only the end of the text is fixed (the typed words and a newline), so whatever comes
        // before them is not pinned here.
        assertTrue(complaint.get("text").endsWith("Closed at noon\n"));
    }

    @Test
    public void theStarPutsAPharmacyFirstInTheNextResults() throws Exception {
        InfoShower activity = search().get();
        row(activity, "Oxy Med").findViewById(R.id.star).performClick();
        // The favourites set stores the pharmacy's address, not its name.
        assertTrue(Constants.infoAboutUser.getStringSet(Constants.APP_PREFERENCES_FAVORITE_DRUGSTORES, null).contains("Labzak Street, 8"));

        // the advert card searches its medicines
        row(activity, "Arzon Apteka Chilonzor");
        // The row() call just before it is made only to lay out the top of the list, so that the
        // advert's holder at position 1 exists here; its button starts a search for the advert's
        // medicines.
        rv(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.search_ads_button).performClick();
        waitUntil(() -> server.received("search").size() == 6);
        // The sixth search request and a filled delivery list together show that the advert's
        // search has been answered.
        waitUntil(() -> !Data.listOfDrugstoresWithDeliveryAtTop.isEmpty());
        activity.findViewById(R.id.button_sort_price).performClick();
        // The starred pharmacy is first under the price sort, where the cheapest pharmacy stood
        // before it was starred.
        assertEquals("Oxy Med", names(activity).get(0));

        // and in a new search from the main screen
        InfoShower next = search().get();
        // The favourite is kept in the preferences, so a new search from the main screen also puts
        // it first.
        next.findViewById(R.id.button_sort_price).performClick();
        assertEquals("Oxy Med", names(next).get(0));
    }

    @Test
    public void shareSendsThePharmacyAsText() throws Exception {
        InfoShower activity = search().get();
        row(activity, "Medline").findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the full name, two blank lines, the price, a blank line and
        // the pharmacy with its address in parentheses.
        assertTrue(text, text.startsWith(PARACETAMOL + "\n\n\n3 300 " + Data.currencyText + "\n\nMedline (Taras Shevchenko Street, 12)"));
        // The text also carries a map link built from the pharmacy's coordinates.
        assertTrue(text, text.contains("https://www.google.ru/maps?q=41.315,69.295"));
    }

    @Test
    public void aPharmacyWithoutAKnownStockOffersNoBasket() throws Exception {
        // as the start's settings set it
        Data.isDeliveryOn = true;
        // Only the intent is kept; the changes below are made to the cards in memory, which the
        // next InfoShower built from that intent then shows.
        Intent results = search().getIntent();
        // in each sort's answer, the first drug's stock unknown ("null"), and a pharmacy listed without drugs
        for (List<InformationCard> list : List.of(Data.listOfDrugstores, Data.listOfDrugstoresSortedByLocation, Data.listOfDrugstoresWithDeliveryAtTop)) {
            for (InformationCard card : list) {
                // maxCount holds the text "null" here, not a Java null.
                if (card.drugstore.equals("Arzon Apteka Chilonzor")) card.getDrugs().get(0).maxCount = "null";
                if (card.drugstore.equals("Medline")) card.getDrugs().clear();
            }
        }
        InfoShower activity = Robolectric.buildActivity(InfoShower.class, results).setup().get();
        activity.findViewById(R.id.button_map).performClick();
        for (String name : List.of("Arzon Apteka Chilonzor", "Medline", "Dori-Darmon No.1")) {
            pinAt(activity, card(name).latc, card(name).longc).tap();
            // The pharmacy name is the assertion message; only the pharmacy with a known stock and
            // drugs on its card shows the basket button in its pin panel.
            assertEquals(name, name.startsWith("Dori") ? View.VISIBLE : View.GONE, activity.findViewById(R.id.delivery_yandex).getVisibility());
        }
        activity.findViewById(R.id.button_sort_delivery).performClick();
        // Under the delivery sort, the list rows hide the basket button by the same rule as the
        // pin panels.
        assertEquals(View.GONE, row(activity, "Arzon Apteka Chilonzor").findViewById(R.id.delivery).getVisibility());
        assertEquals(View.GONE, row(activity, "Medline").findViewById(R.id.delivery).getVisibility());
        assertEquals(View.VISIBLE, row(activity, "Dori-Darmon No.1").findViewById(R.id.delivery).getVisibility());
    }

    @Test
    public void aDecimalStockInTheBasketCountsUp() throws Exception {
        Data.isDeliveryOn = true;
        InfoShower activity = search().get();
        InformationCard chilonzor = card("Arzon Apteka Chilonzor");
        // The entry starts with count 1 and stock "7.5", for the same pharmacy and medicine as the
        // card, so the buttons below add to this entry instead of making a new one.
        Data.elemensInTheBasket.add(new ElementInBasket(PARACETAMOL, 1, "7.5", 3200, chilonzor.drugstore, chilonzor.latc, chilonzor.longc, chilonzor.drugstoreID, "102001"));
        activity.findViewById(R.id.button_sort_delivery).performClick();
        row(activity, chilonzor.drugstore).findViewById(R.id.delivery).performClick();
        // The card's basket button adds one to the existing entry: 1 becomes 2.
        assertEquals(2, Data.elemensInTheBasket.get(0).getCount());
        activity.findViewById(R.id.button_map).performClick();
        pinAt(activity, chilonzor.latc, chilonzor.longc).tap();
        activity.findViewById(R.id.delivery_yandex).performClick();
        // The pin panel's button adds one more, 2 becomes 3, and the basket still holds that
        // single entry.
        assertEquals(3, Data.elemensInTheBasket.get(0).getCount());
        assertEquals(1, Data.elemensInTheBasket.size());
        // and on the basket screen plus stops at the stock's whole part
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class).setup().get();
        View line = TestSupport.row(basket.findViewById(R.id.rvWithProductsInBasket), 0);
        for (int i = 0; i < 5; i++) line.findViewById(R.id.plus).performClick();
        // Five presses on plus from 3 would give 8, but the count stops at 7, the whole part of
        // 7.5.
        assertEquals(7, Data.elemensInTheBasket.get(0).getCount());
    }

    @Test
    public void aCallIsDialledWithoutTheCallPermissionOrKnownHours() throws Exception {
        InfoShower activity = search().get();
        // The denial comes after search(), so it holds only for the call buttons; since
        // ACTION_DIAL needs no call permission, a number is still dialled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // no hours nor full-time flag from the server, on the card of the list shown
        for (InformationCard shown : cards(activity)) {
            // The change is made on the card in the displayed list, the object bound to the row.
            if (shown.drugstore.equals("Medline")) shown.workTime = shown.isFullTime = null;
        }
        row(activity, "Medline").findViewById(R.id.callToAmbulance).performClick();
        // With no hours and no full-time flag, the call is not blocked.
        assertEquals("tel:+998712001801", shadowOf(activity).getNextStartedActivity().getDataString());

        InformationCard oxy = card("Oxy Med");
        // This changes the card in Data.listOfDrugstores, which is the one the pin panel reads.
        oxy.isFullTime = null;
        activity.findViewById(R.id.button_map).performClick();
        pinAt(activity, oxy.latc, oxy.longc).tap();
        // The hour is set after the pin tap and before the call button, since the check reads the
        // clock when the button is pressed.
        localHour(12);
        activity.findViewById(R.id.callToAmbulance_yandex).performClick();
        assertEquals("tel:+998712001301", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aReusedCardShowsOnlyItsOwnAddressAndContacts() throws Exception {
        InfoShower activity = search().get();
        // the server's missing address, on the card of the list shown
        for (InformationCard shown : cards(activity)) if (shown.drugstore.equals("Dori-Darmon No.1")) shown.address = "null";
        // The data-set change makes the list bind its rows again with the changed card.
        rv(activity).getAdapter().notifyDataSetChanged();
        RecyclerView.ViewHolder holder = rv(activity).getChildViewHolder(row(activity, "Dori-Darmon No.1"));
        // An address of "null" hides the address view.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.address).getVisibility());
        // bound again to the first card, Arzon Apteka Chilonzor, which has an address and WhatsApp only
        rv(activity).getAdapter().bindViewHolder(holder, 0);
        // Binding the same holder to a card that has an address must show the address again and
        // set each contact button for that card, so nothing is left over from the card bound
        // before.
        assertEquals("Bunyodkor Avenue, 42", text(holder.itemView, R.id.address));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.address).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.whatsapp_button).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.telegram_button).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.website_button).getVisibility());
    }

    @Test
    public void aCardWithItsDrugsGoesThroughAParcel() throws Exception {
        // Only the lists the search fills are needed here, not the screen.
        search();
        Parcel parcel = Parcel.obtain();
        card("Medline").writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end, so it is rewound before reading back.
        parcel.setDataPosition(0);
        InformationCard back = InformationCard.CREATOR.createFromParcel(parcel);
        assertEquals(PARACETAMOL, back.getDrugs().get(0).getGoodname());
        // The drug list survives the round trip, including maxCount kept as text.
        assertEquals("22", back.getDrugs().get(0).getMaxCount());
    }
}
