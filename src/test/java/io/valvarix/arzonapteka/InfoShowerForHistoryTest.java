/*
 * Drives the search-history screen end to end under Robolectric. In the first test, a search is
 * built on the main screen from the local server's suggestions and saved; the app's memory is then
 * reset, so the history screen can only read the search back from the preferences, and a tap on it
 * restarts MainActivity with the search list filled again. In the second test, a history record is
 * written straight into the preferences as a string. Each test starts with freshApp() and its own
 * server, which tearDown stops. The add helper waits for the server's answer to the typed text
 * before clicking, and tap hits a row through the list's own touch handling.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.MainActivityTest.launch;
import static io.valvarix.arzonapteka.MainActivityTest.type;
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;

// J15 the search history screen
@RunWith(RobolectricTestRunner.class)
public class InfoShowerForHistoryTest {

    /**
     * Started anew for each test; received(path) lists the requests that reached a path, which add
     * counts to tell a new suggestions request from older ones.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The shared app state is reset before each test, so nothing one test leaves in memory or
        // in the preferences reaches the next.
        freshApp();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        // Stopping here frees the server even when a test fails, so the next setUp can start its
        // own.
        server.stop();
    }

    private void add(MainActivity main, String text) throws Exception {
        // The count is taken before typing, so the wait below needs a trigrams request sent after
        // this text was typed.
        final int asked = server.received("trigrams").size();
        type(main, text);
        // the suggestions of this text, not the last ones still shown
        waitUntil(() -> server.received("trigrams").size() > asked && Data.trigramMedicines.size() > 0
                && Data.trigramMedicines.get(0).fullname.contains(text));
        // Row 0 is the suggestion the wait has just checked; its add button puts that medicine on
        // the search list that the refill checks later read back.
        row(main.findViewById(R.id.rv_with_suggestions_list), 0).findViewById(R.id.add_to_search_list_button).performClick();
    }

    private static void tap(RecyclerView list, View card) {
        // getLeft and getTop are relative to the RecyclerView, so this is the card's centre in the
        // list's coordinates; for example, a card at left 0 and width 1080 gives x = 540.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and up events come at one point 50 ms apart, so the list sees a plain tap with
        // no movement and picks the row under that point.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listsASavedSearchATapRefillsTheMainListAndClearEmptiesIt() throws Exception {
        // a search on the main screen (the second medicine has no photo)
        Constants.infoAboutUser.edit().putBoolean(Constants.APP_PREFERENCES_IS_AGREED_WITH_CONF, true).commit();
        // The agreement flag is committed before launch, so it is already in the preferences when
        // MainActivity starts.
        MainActivity main = launch();
        // The order of the two add calls is the order the refilled search list must keep.
        add(main, "Paracetamol");
        add(main, "Aqualor");
        main.findViewById(R.id.cross_suggestions_list_button).performClick();
        main.findViewById(R.id.search_button).performClick();
        // The search itself starts InfoShower; the search is saved along the way, since the
        // history screen later finds exactly one entry.
        assertEquals(InfoShower.class.getName(), nextStarted(main).getComponent().getClassName());

        // a later run: the history is only in the preferences; the menu opens it
        freshApp();
        // freshApp has just emptied memory, so what follows can only come from the preferences;
        // the splash screen's next started intent is the one that opens MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        assertTrue(Data.medicinesArrayForSearch.isEmpty());
        // clickMenuItem returns true only when the activity handled the history item.
        assertTrue(shadowOf(again).clickMenuItem(R.id.open_history));
        InfoShowerForHistory history = Robolectric.buildActivity(InfoShowerForHistory.class, nextStarted(again)).setup().get();
        RecyclerView saved = history.findViewById(R.id.rvForHistory);
        // One search gives one entry, even though it held two medicines.
        assertEquals(1, saved.getAdapter().getItemCount());

        // a tap on it fills the main screen's search list again
        tap(saved, row(saved, 0));
        Intent refill = nextStarted(history);
        assertEquals(MainActivity.class.getName(), refill.getComponent().getClassName());
        // The history screen finishes itself after the tap, so going back does not return to it.
        assertTrue(history.isFinishing());
        MainActivity refilled = Robolectric.buildActivity(MainActivity.class, refill).setup().get();
        // Both medicines come back from the preferences in the order they were added.
        assertEquals(2, Data.medicinesArrayForSearch.size());
        assertEquals("Paracetamol 500 mg tablets No.10", Data.medicinesArrayForSearch.get(0).fullname);
        assertEquals("Aqualor Baby", Data.medicinesArrayForSearch.get(1).name);
        // The second medicine had no photo, and it is restored with an empty photoUrl rather than
        // null.
        assertEquals("", Data.medicinesArrayForSearch.get(1).photoUrl);
        assertEquals(View.VISIBLE, refilled.findViewById(R.id.layout_with_search).getVisibility());

        // clear asks first, then empties the history
        InfoShowerForHistory cleared = Robolectric.buildActivity(InfoShowerForHistory.class).setup().get();
        // This click only opens a confirmation dialog; nothing is cleared until its positive
        // button is pressed.
        cleared.findViewById(R.id.clearHistory).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted to the main looper by the positive button runs here, before the checks read
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Data.myHistory.isEmpty());
        // The history key is removed from the preferences, not left behind with an empty set.
        assertFalse(Constants.infoAboutUser.contains(Constants.APP_PREFERENCES_MY_HISTORY));
        assertEquals(View.VISIBLE, cleared.findViewById(R.id.history_is_clear_text).getVisibility());
        // Once the history is empty, the empty-state text is shown and the clear button is hidden.
        assertEquals(View.GONE, cleared.findViewById(R.id.clearHistory).getVisibility());
    }

    /**
     * The record holds "†"-separated fields, and a field holding one value per medicine separates
     * them with "\n"; this record lists the second medicine's name but gives it no vendor or
     * country.
     */
    @Test
    public void aSavedSearchWhoseLastMedicineHasNoVendorShowsAndRefills() throws Exception {
        // the last medicine without vendor or country, and the record's last three fields empty
        Constants.infoAboutUser.edit().putString("language", "en").putString(Constants.APP_PREFERENCES_COUNTRY_CODE, "1").putStringSet(Constants.APP_PREFERENCES_MY_HISTORY, new HashSet<>(Collections.singletonList(
                "1†Paracetamol 500 mg tablets No.10\nHerbal tea†Paracetamol\nHerbal tea†Nobel Pharmsanoat\n†Uzbekistan\n††Tashkent†18.12.2026 10:00†††"))).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        // The same text is expected on the main screen's history row and on the history screen, so
        // both render a record alike; the second medicine adds only its name and blank lines.
        String shown = "Paracetamol\nNobel Pharmsanoat\nUzbekistan\n\nHerbal tea\n\n";
        assertEquals(shown, text(row(main.findViewById(R.id.rv_with_history), 0), R.id.nameOfMedicine));

        InfoShowerForHistory history = Robolectric.buildActivity(InfoShowerForHistory.class).setup().get();
        RecyclerView saved = history.findViewById(R.id.rvForHistory);
        assertEquals(shown, text(row(saved, 0), R.id.nameOfMedicine));
        // The history screen is built without an intent, yet a tap still starts MainActivity with
        // the record.
        tap(saved, row(saved, 0));
        Robolectric.buildActivity(MainActivity.class, nextStarted(history)).setup();
        assertEquals(2, Data.medicinesArrayForSearch.size());
        assertEquals("Herbal tea", Data.medicinesArrayForSearch.get(1).name);
        // The missing vendor is restored as an empty string, and the refill still completes.
        assertEquals("", Data.medicinesArrayForSearch.get(1).vendor);
    }
}
