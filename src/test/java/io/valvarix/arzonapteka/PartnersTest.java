/*
 * Checks that RVAdapterForPharmaciesPartners binds Pharmacy items into row views, using a bare
 * RecyclerView with no activity. One item has a photo URL served by StandInServer; the other has
 * the text "null". That gives two cases: a photo loaded by Picasso over the network, which
 * replaces the loading panel, and the default pharmacy picture.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.row;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

// J26 partner pharmacies list
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    /**
     * Sets only name, money and photoUrl; every other field keeps its default.
     */
    private static PharmaciesPartnersListStorage.Pharmacy pharmacy(String name, String money, String photoUrl) {
        PharmaciesPartnersListStorage.Pharmacy pharmacy = new PharmaciesPartnersListStorage.Pharmacy();
        pharmacy.name = name;
        pharmacy.money = money;
        pharmacy.photoUrl = photoUrl;
        return pharmacy;
    }

    @Test
    public void theListBindsNameMoneyAndPhoto() throws Exception {
        Context context = freshApp();
        StandInServer server = StandInServer.start();
        try {
            ArrayList<PharmaciesPartnersListStorage.Pharmacy> list = new ArrayList<>();
            // The photo URL comes from the arzonapteka.api.url system property, with the api/v3/
            // segment replaced by img/apteka1.png, so the image is fetched from the same local
            // server.
            list.add(pharmacy("Apteka 1", "120 000", System.getProperty("arzonapteka.api.url").replace("api/v3/", "img/apteka1.png")));
            // This is the four-letter string "null", not a null reference; the adapter treats it
            // as "no photo".
            list.add(pharmacy("Apteka 2", "80 000", "null"));
            RecyclerView rv = new RecyclerView(context);
            rv.setLayoutManager(new LinearLayoutManager(context));
            rv.setAdapter(new RVAdapterForPharmaciesPartners(list));

            View first = row(rv, 0);
            assertEquals("Apteka 1", ((TextView) first.findViewById(R.id.nameOfPharmacy)).getText().toString());
            assertEquals("120 000", ((TextView) first.findViewById(R.id.countOfMoney)).getText().toString());
            ImageView photo = first.findViewById(R.id.imageOfPharmacy);
            // Picasso batches its results on a delayed message
            waitUntil(() -> {
                // Each poll moves the main looper on by 300 ms, so the delayed batch message runs.
                // Without this, the drawable would never be set.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null;
            });
            // Once loaded, the loading panel is hidden, and the drawable is not the pill_image
            // resource, so it came from the download.
            assertEquals(View.GONE, first.findViewById(R.id.loading_panel_pharmacy_image).getVisibility());
            assertNotEquals(R.drawable.pill_image, shadowOf(photo.getDrawable()).getCreatedFromResId());

            // no photo: the default picture
            ImageView none = row(rv, 1).findViewById(R.id.imageOfPharmacy);
            assertEquals(View.VISIBLE, none.getVisibility());
            // Here the image comes from the pharmacy drawable resource and stays visible.
            assertEquals(R.drawable.pharmacy, shadowOf(none.getDrawable()).getCreatedFromResId());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop();
        }
    }
}
