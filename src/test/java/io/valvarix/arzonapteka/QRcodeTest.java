/*
 * Checks that QRcodeActivity asks StandInServer's arzonika endpoint for a code for the saved phone
 * and shows it as an image, and that a failed request shows the two error texts instead. NATIVE
 * graphics mode gives Bitmaps real pixels, which getPixel needs.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// J23 QR code of the saved phone
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRcodeTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // Saved before the activity is built, since its first request sends this phone.
        Constants.infoAboutUser.edit().putString("phone", "+998901234567").commit();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSavedPhonesCodeIsShown() throws Exception {
        QRcodeActivity activity = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        final ImageView image = activity.findViewById(R.id.qr_code_image);
        // The image becomes visible only once the answer has been drawn.
        waitUntil(() -> image.getVisibility() == View.VISIBLE);
        // The phone is sent without its leading plus.
        assertEquals("998901234567", server.received("arzonika").get(0).get("phone"));
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The drawn code is 300 pixels wide.
        assertEquals(300, code.getWidth());
        // the quiet zone is white
        assertEquals(Color.WHITE, code.getPixel(0, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_panel_for_full_image).getVisibility());
    }

    @Test
    public void aServerFailureShowsTheErrorTexts() throws Exception {
        // Set before the activity is built, so its first request already fails.
        server.failWith(500);
        QRcodeActivity activity = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        final View error = activity.findViewById(R.id.net_error_text_view);
        // The error text appears only after the failed answer has been handled.
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.net_hint_text_view).getVisibility());
        // On failure, both the progress bar and the image are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_of_qr_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.qr_code_image).getVisibility());
    }
}
