/*
 * Tests the active-ingredient search screen MNNSearchActivity against the local server. Typing a
 * name asks the server for suggestions; picking one requests that medicine's active ingredients,
 * which fill a list the share button sends as text. setUp resets the app, starts the server and
 * only then builds the activity, so each test begins with a fresh screen and an empty request log.
 * One test stops the server first to check how the screen handles a request that fails.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J21 search by active ingredient
@RunWith(RobolectricTestRunner.class)
public class MNNSearchTest {

    private StandInServer server;
    private MNNSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = freshApp();
        server = StandInServer.start();
        // The server is started before the activity, so the first requests the screen sends
        // already reach it.
        activity = Robolectric.buildActivity(MNNSearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // types the name, waits for its suggestion and picks it
    private void pick(final String text) throws Exception {
        ((TextInputLayout) activity.findViewById(R.id.add_else_auto_complete_text_view)).getEditText().setText(text);
        // Typing the name into the field's EditText asks for suggestions.
        final RecyclerView suggestions = activity.findViewById(R.id.rv_with_suggestions_list);
        // The wait needs row 0 to show exactly the typed name, not just any row, since an earlier
        // answer could still be on screen.
        waitUntil(() -> suggestions.findViewHolderForAdapterPosition(0) != null
                && ((TextView) suggestions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.nameOfMedicine)).getText().toString().equals(text));
        // Row 0 is the suggestion just checked; its button requests that medicine's active
        // ingredients.
        suggestions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.show_mnn_button).performClick();
    }

    @Test
    public void aPickedSuggestionShowsItsActiveIngredientsAndSharesThem() throws Exception {
        pick("Coldrex");
        // The typed text is sent as the "search" parameter to the suggestions path.
        assertEquals("Coldrex", server.received("trigrams/all").get(0).get("search"));
        final RecyclerView list = activity.findViewById(R.id.rv_with_medicines_list);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.findViewHolderForAdapterPosition(0) != null);
        String mnns = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mnnText)).getText().toString();
        // The ingredients are listed as numbered lines, "1) ", "2) " and so on, each ending with a
        // newline.
        assertTrue(mnns, mnns.startsWith("1) Paracetamol\n2) Caffeine\n"));
        // The request for ingredients sends the picked suggestion's full name, not the typed text.
        assertEquals("Coldrex tablets No.12", server.received("search_mnn").get(0).get("value"));

        activity.findViewById(R.id.fab_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text holds both the medicine's full name and its ingredient lines.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Coldrex tablets No.12") && share.getStringExtra(Intent.EXTRA_TEXT).contains("Phenylephrine\n"));
    }

    @Test
    public void withoutTheServerTheLoadingStopsAndSaysSo() throws Exception {
        // The server is stopped before typing, so the suggestions request fails.
        server.stop();
        ((TextInputLayout) activity.findViewById(R.id.add_else_auto_complete_text_view)).getEditText().setText("Coldrex");
        waitUntil(() -> ShadowToast.showedCustomToast(activity.getString(R.string.internet_on), R.id.textToShow));
        // After the failure, the loading indicator is hidden rather than left spinning.
        assertEquals(View.GONE, activity.findViewById(R.id.medicine_loading_indicator).getVisibility());
    }

    @Test
    public void aMedicineWithoutActiveIngredientsShowsNothingFound() throws Exception {
        pick("Aqualor Baby");
        // The ingredients answer arrives in the background, so the test waits for a toast to
        // appear.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.nothing_found), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText().toString());
        // No answer rows are added when the medicine has no active ingredients.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_with_medicines_list)).getAdapter().getItemCount());
    }
}
