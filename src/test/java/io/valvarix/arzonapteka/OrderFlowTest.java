/*
 * Robolectric tests of the order screens and the delivery-address map, run against a StandInServer
 * that is started fresh for each test. deliveryHome seeds the static Data fields and the user
 * preferences with a one-line basket and a saved home point. Each test then builds
 * OrderInfoActivity, OrderResultActivity or AddressActivity and polls with waitUntil until the
 * background requests have answered. Assertions compare what the server recorded per endpoint
 * (server.received) with what the screens show or start next. Data is static and outlives a test,
 * so tearDown puts the fee back to -1.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.mapview.MapView;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

// J12 the order (OrderInfoActivity -> OrderResultActivity), J13 the delivery address on the map
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    /**
     * Recreated in every setUp. received(name) returns the parameter maps of the requests made to
     * one endpoint, in order.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        freshApp();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        // withoutTheFeeNextStaysOffAndTheUserIsTold has already stopped this server itself, so
        // stop is reached a second time in that test.
        server.stop();
        // the fee is kept in Data; later tests start without one
        Data.deliveryCost = -1;
    }

    // 2 x Paracetamol from Dori-Darmon No.1 (stand-in id 101), delivered to a saved home point
    private static void deliveryHome() {
        // Both flags are switched on. deliveryCost starts at -1 so that a wait on deliveryCost > 0
        // only passes once a fee has actually arrived.
        Data.isDeliveryOn = true;
        Data.isBookingOn = true;
        Data.deliveryCost = -1;
        // One basket line with quantity 2. Its coordinates 41.3111,69.2797 come back as the
        // delivery_fee origin, and its ids 101 and 101001 come back as the basket/add fields
        // org_id and baskets.
        Data.elemensInTheBasket.add(new ElementInBasket("Paracetamol", 2, "40", 3500,
                "Dori-Darmon No.1", "41.3111", "69.2797", "101", "101001"));
        // The delivery choice is stored as the text of came_to_me_text, along with the saved home
        // point, the phone and paidtype 1. commit writes synchronously, so the activity built next
        // reads these values at once.
        Constants.infoAboutUser.edit()
                .putString("delivery", RuntimeEnvironment.getApplication().getString(R.string.came_to_me_text))
                .putString("homeaddress", "Uzbekistan, Tashkent, Labzak Street, 8")
                .putString("homelatitude", "41.3265").putString("homelongitude", "69.2286")
                .putString("phone", "+998901234567").putInt("paidtype", 1).commit();
    }

    @Test
    public void orderIsSentNumberedAndKeptInMyOrders() throws Exception {
        deliveryHome();
        // setup() takes the activity through create, start and resume, which is when the
        // delivery_fee request goes out.
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class).setup().get();

        // the fee from POST delivery_fee is shown
        final TextView fee = info.findViewById(R.id.delivery_sum_text_view);
        // Waits for both the static fee and the label. They are updated separately, so checking
        // only one could pass before the other has caught up.
        waitUntil(() -> Data.deliveryCost > 0 && fee.getText().toString().contains(String.valueOf(Data.deliveryCost)));
        // The origin is sent as "latitude,longitude" of the seller's point.
        assertEquals("41.3111,69.2797", server.received("delivery_fee").get(0).get("origin"));

        info.findViewById(R.id.next).performClick();
        // Robolectric does not launch the started activity. The captured intent is passed to
        // buildActivity on the next step, so any extras reach OrderResultActivity.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(OrderResultActivity.class.getName(), next.getComponent().getClassName());

        OrderResultActivity result = Robolectric.buildActivity(OrderResultActivity.class, next).setup().get();
        // Waits until exactly one order/complete has arrived and the basket has been emptied;
        // basket/add is expected before it.
        waitUntil(() -> server.received("order/complete").size() == 1 && Data.elemensInTheBasket.isEmpty());

        Map<String, String> basket = server.received("basket/add").get(0);
        assertEquals("101", basket.get("org_id"));
        assertEquals("101001", basket.get("baskets"));
        Map<String, String> order = server.received("order/complete").get(0);
        assertEquals("true", order.get("state"));
        assertEquals("+998901234567", order.get("phone"));
        assertEquals("Uzbekistan, Tashkent, Labzak Street, 8", order.get("address"));

        // the number is shown, and the order is kept in my orders across a restart
        String number = Data.myOrders.get(0).getOrderNumber();
        // The label must contain the number of the first stored order.
        assertTrue(((TextView) result.findViewById(R.id.order_number_text_view)).getText().toString().contains(number));
        // Clearing the in-memory list and calling recoverMyOrders proves the order was persisted,
        // not only held in Data.
        Data.myOrders.clear();
        Instruments.recoverMyOrders();
        assertEquals(1, Data.myOrders.size());
        assertEquals(number, Data.myOrders.get(0).getOrderNumber());
        // The drug list is built as name, " x ", quantity.
        assertEquals("Paracetamol x 2", Data.myOrders.get(0).getListOfDrugs());
        // Once the order is placed, no saved basket is left under currentbasket.
        assertTrue(!Constants.infoAboutUser.contains("currentbasket"));
    }

    @Test
    public void withoutTheFeeNextStaysOffAndTheUserIsTold() throws Exception {
        deliveryHome();
        // The server is stopped before the screen exists, so its fee request cannot be answered.
        server.stop();
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class).setup().get();
        // The message is a custom toast: the internet_on text inside the view textToShow.
        waitUntil(() -> ShadowToast.showedCustomToast(info.getString(R.string.internet_on), R.id.textToShow));
        assertFalse(info.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void anAddressFromTheMapGetsItsOwnFee() throws Exception {
        deliveryHome();
        // These extras match what AddressActivity sends (see pickedPointReturnsItsAddress), as
        // strings.
        Intent fromMap = new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class)
                .putExtra("my_address", "Uzbekistan, Tashkent, Amir Temur Avenue, 15")
                .putExtra("latitude", "41.3112").putExtra("longitude", "69.2798");
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class, fromMap).setup().get();
        final TextView fee = info.findViewById(R.id.delivery_sum_text_view);
        // 12000 there, 20000 at the saved home
        waitUntil(() -> Data.deliveryCost == 12000 && fee.getText().toString().contains("12000"));
        // Every fee request must use the map point as dest, in latitude,longitude order, and none
        // may use the saved home point.
        for (Map<String, String> asked : server.received("delivery_fee")) assertEquals("41.3112,69.2798", asked.get("dest"));
    }

    @Test
    public void pickedPointReturnsItsAddress() throws Exception {
        // Built with no extras.
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ((MapView) activity.findViewById(R.id.map_y)).getMap().tap(new Point(41.3112, 69.2798));
        // The choose button becomes enabled only after the geocoder has answered for the tapped
        // point.
        waitUntil(() -> activity.findViewById(R.id.choose_address_button).isEnabled());
        // The geocoder receives longitude first, the reverse of the order used for delivery_fee.
        assertEquals("69.2798,41.3112", server.received("1.x").get(0).get("geocode"));
        assertEquals("Uzbekistan, Tashkent, Amir Temur Avenue, 15",
                ((TextView) activity.findViewById(R.id.address_text_view)).getText().toString());

        // The choice goes back as a new OrderInfoActivity start carrying the address and both
        // coordinates as string extras.
        activity.findViewById(R.id.choose_address_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Uzbekistan, Tashkent, Amir Temur Avenue, 15", next.getStringExtra("my_address"));
        assertEquals("41.3112", next.getStringExtra("latitude"));
        assertEquals("69.2798", next.getStringExtra("longitude"));
    }
}
