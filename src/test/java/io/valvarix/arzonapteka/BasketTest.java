package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.nextStarted;
import static io.valvarix.arzonapteka.TestSupport.row;
import static io.valvarix.arzonapteka.TestSupport.text;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

// J11 the basket, J14 my orders
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    /**
     * Used both as the typed search name and as the line name expected in the basket.
     */
    private static final String PARACETAMOL = "Paracetamol 500 mg tablets No.10";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started after freshApp and stopped in tearDown, which JUnit runs even when
        // a test fails.
        freshApp();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the main screen's search of these medicines, the results it opens sorted by delivery, then the
    // delivery button of that pharmacy's card (the first card when null)
    private static Intent deliverFrom(MainActivity main, String pharmacy, String... fullnames) throws Exception {
        Data.medicinesArrayForSearch.clear();
        for (String fullname : fullnames) {
            // The short name is the first word of the full name, e.g. "Paracetamol" for
            // PARACETAMOL.
            Data.medicinesArrayForSearch.add(new TrigramsListStorage.Medicine(fullname, fullname.split(" ")[0], "", "", "", "", "", "", "true", "false"));
        }
        main.sendSearchRequest("");
        // The results screen is built from the intent the main screen started, as the app would
        // open it.
        InfoShower results = Robolectric.buildActivity(InfoShower.class, nextStarted(main)).setup().get();
        results.findViewById(R.id.button_sort_delivery).performClick();
        RecyclerView cards = results.findViewById(R.id.rv);
        int position = 0;
        while (pharmacy != null && !pharmacy.equals(((RVAdapter) cards.getAdapter()).arrayOfInformation.get(position).drugstore)) position++;
        View card = row(cards, position);
        // The delivery button shows only when delivery is on, so a test using this helper must set
        // Data.isDeliveryOn first.
        assertEquals(View.VISIBLE, card.findViewById(R.id.delivery).getVisibility());
        card.findViewById(R.id.delivery).performClick();
        // Returns the intent the delivery button started, so callers can check which screen opens
        // and reuse it.
        return nextStarted(results);
    }

    private static ElementInBasket line(int i) {
        return Data.elemensInTheBasket.get(i);
    }

    private static BasketActivity basket(ElementInBasket... lines) {
        // Lines go into the static basket before the activity is built, so its setup shows them.
        for (ElementInBasket line : lines) Data.elemensInTheBasket.add(line);
        return Robolectric.buildActivity(BasketActivity.class).setup().get();
    }

    @Test
    public void aCardFillsAnEmptyBasketThenMergesIntoIt() throws Exception {
        // as the start's settings set it
        Data.isDeliveryOn = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The basket starts empty, so the first delivery click creates one line with count 1 and
        // opens BasketActivity.
        Intent opened = deliverFrom(main, null, PARACETAMOL);
        assertEquals(BasketActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, Data.elemensInTheBasket.size());
        assertEquals(PARACETAMOL, line(0).getNameOfDrug());
        assertEquals(1, line(0).getCount());

        // the same pharmacy with two drugs: the one there counts up, the other is added once
        deliverFrom(main, line(0).getDrugstoreName(), PARACETAMOL, "Ibuprofen 200 mg tablets No.50");
        assertEquals(2, Data.elemensInTheBasket.size());
        assertEquals(2, line(0).getCount());
        assertEquals("Ibuprofen 200 mg tablets No.50", line(1).getNameOfDrug());
        assertEquals(1, line(1).getCount());

        // The total counts Paracetamol twice and Ibuprofen once: 2 × its pack price + Ibuprofen's
        // pack price.
        BasketActivity basket = Robolectric.buildActivity(BasketActivity.class, opened).setup().get();
        assertEquals(basket.getString(R.string.result_text) + " " + (2 * line(0).getPriceOfPack() + line(1).getPriceOfPack())
                + " " + basket.getString(R.string.sum_text), text(basket.getWindow().getDecorView(), R.id.full_total_text));
    }

    @Test
    public void plusStopsAtTwentyMinusAtOne() throws Exception {
        BasketActivity basket = basket(new ElementInBasket(PARACETAMOL, 1, "40", 3500,
                "Dori-Darmon No.1", "41.3111", "69.2797", "101", "101001"));
        View card = row((RecyclerView) basket.findViewById(R.id.rvWithProductsInBasket), 0);
        // Starting at 1, nineteen presses reach 20 and the twentieth shows the max-count toast.
        // The cap is 20 although the stock is "40", and the total is 20 × 3500 = 70000.
        for (int i = 0; i < 20; i++) card.findViewById(R.id.plus).performClick();
        assertEquals(20, line(0).getCount());
        assertTrue(ShadowToast.showedCustomToast(basket.getString(R.string.you_get_max_count), R.id.textToShow));
        assertEquals("20", text(card, R.id.countText));
        assertEquals(basket.getString(R.string.result_text) + " 70000 " + basket.getString(R.string.sum_text),
                text(basket.getWindow().getDecorView(), R.id.full_total_text));
        // Twenty presses from 20 stop at 1, not 0, so minus never removes the line.
        for (int i = 0; i < 20; i++) card.findViewById(R.id.minus).performClick();
        assertEquals(1, line(0).getCount());
    }

    // picks the suggestion the stand-in gives for what was typed
    private static void addAnother(BasketActivity basket, String typed) throws Exception {
        ((AutoCompleteTextView) basket.findViewById(R.id.add_else_auto_complete_text_view)).setText(typed);
        pickFirst(basket);
    }

    private static void pickFirst(BasketActivity basket) throws Exception {
        AutoCompleteTextView field = basket.findViewById(R.id.add_else_auto_complete_text_view);
        // Suggestions arrive asynchronously from the server, and the field is usable again only
        // after they are loaded.
        waitUntil(() -> field.getAdapter().getCount() > 0 && field.isEnabled());
        View suggestion = field.getAdapter().getView(0, null, new FrameLayout(basket));
        // Calls the field's click listener directly with the first suggestion's view at position
        // 0, as a tap would; the parent is not needed here.
        field.getOnItemClickListener().onItemClick(null, suggestion, 0, 0);
    }

    @Test
    public void anotherDrugIsAddedWhenThePharmacyHasIt() throws Exception {
        // Apteka 36.6 stocks Panadol, not Ibuprofen
        BasketActivity basket = basket(new ElementInBasket(PARACETAMOL, 1, "7", 3000,
                "Apteka 36.6", "41.30", "69.25", "105", "105001"));
        basket.findViewById(R.id.add_else_button).performClick();
        addAnother(basket, "Panadol");
        // The new line is added after an order_search reply, so the test waits for it.
        waitUntil(() -> Data.elemensInTheBasket.size() == 2);
        Map<String, String> asked = server.received("order_search").get(0);
        assertEquals("Panadol 500 mg tablets No.12", asked.get("search"));
        // The add search carries the picked full name and the basket pharmacy's id, "105" here.
        assertEquals("105", asked.get("org_id"));
        assertEquals("Panadol 500 mg tablets No.12", line(1).getNameOfDrug());
        assertEquals("1", line(1).getMaxCount());
        assertEquals(11900, line(1).getPriceOfPack());
        assertEquals("105002", line(1).getGoodID());
        assertEquals("Panadol 500 mg tablets No.12", text(row(basket.findViewById(R.id.rvWithProductsInBasket), 1), R.id.nameOfMedicine));
        // 3000 for the Paracetamol line + 11900 for Panadol gives 14900.
        assertEquals(basket.getString(R.string.result_text) + " 14900 " + basket.getString(R.string.sum_text),
                text(basket.getWindow().getDecorView(), R.id.full_total_text));

        basket.findViewById(R.id.add_else_button).performClick();
        addAnother(basket, "Ibuprofen");
        // Ibuprofen is not stocked here, so only the not-found toast appears and the basket keeps
        // its 2 lines.
        waitUntil(() -> ShadowToast.showedCustomToast(basket.getString(R.string.cant_find_drug_text), R.id.textToShow));
        assertEquals(2, Data.elemensInTheBasket.size());
    }

    // a line of Paracetamol from Dori-Darmon No.1 with this stock, the add search open
    private static BasketActivity addingTo(String maxCount) {
        BasketActivity basket = basket(new ElementInBasket(PARACETAMOL, 1, maxCount, 3500,
                "Dori-Darmon No.1", "41.3111", "69.2797", "101", "101001"));
        basket.findViewById(R.id.add_else_button).performClick();
        return basket;
    }

    @Test
    public void aSuggestionOfADrugInTheBasketCountsItUp() throws Exception {
        // a stock count that is not whole
        BasketActivity basket = addingTo("7.5");
        // A suggestion matching an existing line raises that line's count instead of adding a
        // line: 2 × 3500 = 7000.
        addAnother(basket, "Paracetamol 500");
        assertEquals(2, line(0).getCount());
        assertEquals("2", text(row(basket.findViewById(R.id.rvWithProductsInBasket), 0), R.id.countText));
        assertEquals(basket.getString(R.string.result_text) + " 7000 " + basket.getString(R.string.sum_text),
                text(basket.getWindow().getDecorView(), R.id.full_total_text));
    }

    @Test
    public void aServerErrorOnTheSuggestionsGivesTheFieldBack() throws Exception {
        BasketActivity basket = addingTo("40");
        // Requests after this answer with HTTP 500.
        server.failWith(500);
        AutoCompleteTextView field = basket.findViewById(R.id.add_else_auto_complete_text_view);
        field.setText("Panadol");
        // the suggestions are asked 3.5 s after the last keystroke
        Thread.sleep(4000);
        waitUntil(() -> field.isEnabled() && field.getVisibility() == View.VISIBLE);
        // After the failure the loading indicator is hidden again, as well as the field being
        // re-enabled.
        assertEquals(View.GONE, basket.findViewById(R.id.medicine_loading_indicator).getVisibility());
    }

    @Test
    public void suggestionsThatComeAfterTheClearingAddNothing() throws Exception {
        BasketActivity basket = addingTo("40");
        ((AutoCompleteTextView) basket.findViewById(R.id.add_else_auto_complete_text_view)).setText("Panadol");
        // The basket is cleared while the typed text still waits for its delayed suggestions.
        shadowOf(basket).clickMenuItem(R.id.clear_basket);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickFirst(basket);
        assertTrue(Data.elemensInTheBasket.isEmpty());
        // Picking a suggestion that arrives after the clearing must neither add a line nor send an
        // order_search request.
        assertTrue(server.received("order_search").isEmpty());
    }

    @Test
    public void theBasketIsKeptAcrossARestartUntilCleared() throws Exception {
        Data.elemensInTheBasket.add(new ElementInBasket("Coldrex tablets No.12", 3, "5", 27000,
                "Dori-Darmon No.1", "41.3111", "69.2797", "101", "101007"));
        // pause is where the basket is written to the preferences, as the second half of this test
        // shows.
        Robolectric.buildActivity(BasketActivity.class).setup().pause();
        // a new process: empty Data, preferences read again
        Data.elemensInTheBasket.clear();
        // Nulling the preferences forces the next activity to read them again, as a fresh process
        // would.
        Constants.infoAboutUser = null;
        ActivityController<BasketActivity> second = Robolectric.buildActivity(BasketActivity.class).setup();
        assertEquals(1, Data.elemensInTheBasket.size());
        assertEquals(3, line(0).getCount());
        assertEquals("101007", line(0).getGoodID());

        shadowOf(second.get()).clickMenuItem(R.id.clear_basket);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the confirmation, so the list and empty text
        // are updated before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Data.elemensInTheBasket.isEmpty());
        assertEquals(View.VISIBLE, second.get().findViewById(R.id.basket_is_clear_text).getVisibility());
        second.pause();
        // Pausing after the clearing removes the "currentbasket" key rather than storing an empty
        // basket.
        assertFalse(Constants.infoAboutUser.contains("currentbasket"));
    }

    @Test
    public void clearingMyOrdersAsksThenEmptiesThem() throws Exception {
        Data.myOrders.add(new OrderCard(1, "1001", "Delivery", "Labzak Street, 8", "Cash", "", "Paracetamol x 2",
                "Dori-Darmon No.1", "18.12.2026", "9000", "7000"));
        Instruments.saveMyOrders();
        // With memory emptied, the list screen can show the order only by loading it from storage.
        Data.myOrders.clear();
        InfoShowerForOrders orders = Robolectric.buildActivity(InfoShowerForOrders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvForOrders);
        assertEquals("1001", text(row(list, 0), R.id.order_number_view));

        orders.findViewById(R.id.clearOrders).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Opening the dialog removes nothing; orders go only after the positive button.
        assertEquals(1, Data.myOrders.size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.orders_is_clear_text).getVisibility());
        // Clearing also removes the "myorders" key, so a restart shows no orders.
        assertFalse(Constants.infoAboutUser.contains("myorders"));
    }

    @Test
    public void aReusedOrderCardShowsTheRowsOfItsOwnOrder() throws Exception {
        // The first order is a pickup named in another language and the third in English; both
        // have "---" as address and "-1" as delivery cost.
        Data.myOrders.add(new OrderCard(1, "1001", "Самовывоз", "---", "Cash", "", "Paracetamol x 2",
                "Dori-Darmon No.1", "18.12.2026", "-1", "7000"));
        Data.myOrders.add(new OrderCard(2, "1002", "Delivery", "Labzak Street, 8", "Cash", "Call at the door", "Paracetamol x 1",
                "Dori-Darmon No.1", "18.12.2026", "9000", "3500"));
        Data.myOrders.add(new OrderCard(3, "1003", "Pickup", "---", "Cash", "", "Paracetamol x 1",
                "Dori-Darmon No.1", "18.12.2026", "-1", "3500"));
        InfoShowerForOrders orders = Robolectric.buildActivity(InfoShowerForOrders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.rvForOrders);
        // the pickup order's card, bound to the delivery order as scrolling reuses it
        RVAdapterForOrders.PersonViewHolder card = (RVAdapterForOrders.PersonViewHolder) list.getChildViewHolder(row(list, 0));
        ((RVAdapterForOrders) list.getAdapter()).onBindViewHolder(card, 1);
        for (View shown : new View[] {card.address, card.addressInscription, card.deliveryCost, card.deliveryCostInscription, card.wishes, card.wishesInscription})
            assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Call at the door", card.wishes.getText().toString());
        // a pickup order placed in English shows no address or delivery cost either
        ((RVAdapterForOrders) list.getAdapter()).onBindViewHolder(card, 2);
        assertEquals(View.GONE, card.address.getVisibility());
        assertEquals(View.GONE, card.deliveryCost.getVisibility());
    }
}
