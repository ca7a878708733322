/*
 * Robolectric tests of the news screen and of push messages. loadNews() builds the splash and
 * country screens so that the server's news are saved, then reads them back into Data.NOTIFS.
 * Data.choosedLanguage, set before a screen is built, decides which language's fields are shown.
 * Push messages are passed straight to MyFirebaseMessagingService.onMessageReceived. That shows
 * the service's own dialog and sends a local "notification" broadcast, which the main screen turns
 * into a second dialog with a search button.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.row;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

// J16 news, J17 push notification
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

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

    // the shown alert dialog whose positive button reads text
    private static AlertDialog dialogWithButton(String text) {
        // Both push dialogs can carry the same title, so they are told apart by the text on their
        // positive button. Returns null when no showing dialog matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && text.equals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    // the country screen saves the server's news, the main screen recovers them
    private static void loadNews() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> Data.listOfCountries.size() > 0);
        CountryChooseActivity country = Robolectric.buildActivity(CountryChooseActivity.class).setup().get();
        country.findViewById(R.id.save_button).performClick();
        // The news are saved only after the server replies, so the test waits for the "notifs" key
        // before reading them back.
        waitUntil(() -> Constants.infoAboutUser.contains("notifs"));
        Instruments.recoverNotifs();
    }

    @Test
    public void newsShowInTheChosenLanguageWithImageAndLink() throws Exception {
        loadNews();
        // Set after loading and before the screen is built, so the cards are bound in Russian.
        Data.choosedLanguage = "ru";

        InfoShowerForNotifs news = Robolectric.buildActivity(InfoShowerForNotifs.class).setup().get();
        RecyclerView rv = news.findViewById(R.id.rvForNews);
        View first = row(rv, 0);
        assertEquals("Скидки на витамины", ((TextView) first.findViewById(R.id.title_notif)).getText().toString());
        ImageView image = first.findViewById(R.id.image_notif);
        // Picasso batches its results on a delayed message
        waitUntil(() -> {
            // Each step moves the clock on by 300 ms and runs the looper, until the image view is
            // visible and holds a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
        });
        first.findViewById(R.id.moreText).performClick();
        Intent link = shadowOf(news).getNextStartedActivity();
        // The more-info button opens the news link with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://news.example/ru/vitamins", link.getDataString());

        View second = row(rv, 1);
        assertEquals("Теперь заказ можно оформить с доставкой на дом.", ((TextView) second.findViewById(R.id.text_notif)).getText().toString());
        // The second news item has no picture and no link, so the picture block and the more-info
        // button are both hidden.
        assertEquals(View.GONE, second.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.moreText).getVisibility());
    }

    @Test
    public void aReusedCardHidesTheLastPictureAndAnEnglishNewsWithNoLinkHasNoButton() throws Exception {
        loadNews();
        // the first news (with a picture) has no English page
        Data.NOTIFS.get(0).linkEn = "";
        // The same news is shown in Russian and in English; the more-info button is hidden only
        // where that language has no link.
        for (String language : new String[]{"ru", "en"}) {
            Data.choosedLanguage = language;
            RecyclerView rv = Robolectric.buildActivity(InfoShowerForNotifs.class).setup().get().findViewById(R.id.rvForNews);
            View first = row(rv, 0);
            assertEquals(language.equals("en") ? View.GONE : View.VISIBLE, first.findViewById(R.id.moreText).getVisibility());
            assertEquals(View.VISIBLE, first.findViewById(R.id.main_layout).getVisibility());
            // the first news' card reused for the second one, which has no picture
            ((RVAdapterForNotifs) rv.getAdapter()).bindViewHolder((RVAdapterForNotifs.PersonViewHolder) rv.getChildViewHolder(first), 1);
            assertEquals(View.GONE, first.findViewById(R.id.main_layout).getVisibility());
        }
    }

    @Test
    public void pushShowsADialogOnTheCurrentScreenAndItsSearchSearches() throws Exception {
        Data.choosedLanguage = "ru";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The gcm.n keys give this message a notification part, unlike the data-only message of
        // the last test, and "search" carries the text to search.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Push").addData("gcm.n.body", "Push")
                .addData("title_ru", "Новинка").addData("title_en", "New").addData("title_uz", "Yangi")
                .addData("text_ru", "Парацетамол теперь дешевле").addData("text_en", "Paracetamol is cheaper now").addData("text_uz", "Paratsetamol arzonroq")
                .addData("link_ru", "https://news.example/ru/paracetamol").addData("link_en", "https://news.example/en/paracetamol")
                .addData("search", "Paracetamol 500 mg tablets No.10")
                .build();
        // The service is created and its handler is called directly, just as on an incoming
        // message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);

        // the service's own dialog, in Russian, with its more-info button
        AlertDialog pushed = dialogWithButton("Подробнее");
        assertNotNull(pushed);
        assertEquals("Новинка", title(pushed));
        assertEquals("Парацетамол теперь дешевле", ((TextView) pushed.findViewById(android.R.id.message)).getText().toString());
        pushed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button opens the Russian link.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals("https://news.example/ru/paracetamol", link.getDataString());

        // the "notification" broadcast has reached the main screen's receiver: its dialog searches the medicine
        AlertDialog received = dialogWithButton(main.getString(R.string.search));
        assertNotNull(received);
        assertEquals("Новинка", title(received));
        received.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The search runs against the server, so the test waits until the results screen has been
        // started.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(InfoShower.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[\"Paracetamol 500 mg tablets No.10\"]", server.received("search").get(0).get("search"));
        assertTrue(Data.listOfDrugstores.size() > 0);
    }

    @Test
    public void aDataOnlyPushIsBroadcastWithNoScreenAndShownOnOne() throws Exception {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title_en", "New").addData("text_en", "Paracetamol is cheaper now")
                .addData("link_en", "https://news.example/en/paracetamol").build();
        // A one-element array lets the anonymous receiver hand the intent back to the test.
        final Intent[] heard = new Intent[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = intent;
            }
        }, new IntentFilter("notification"));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // no screen has opened yet
        service.onMessageReceived(message);
        // Idling delivers the local broadcast to the receiver registered above.
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast is sent even with no screen open, and carries the text under
        // notif_text_en.
        assertEquals("Paracetamol is cheaper now", heard[0].getStringExtra("notif_text_en"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // With a main screen built, the same message now also shows a dialog, titled in English
        // with an English more-info button.
        service.onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New", title(dialogWithButton("More info")));
    }
}
