/*
 * Runs SkinDetectActivity's photo check from end to end with native graphics, so real bitmaps are
 * drawn, compressed, decoded and cropped. check opens the screen and confirms the instruction
 * dialog. A registered camera activity then "takes" a solid-colour JPEG into the Uri the app asked
 * for, and the capture result is fed back. CropImageActivity then runs on the crop intent, and its
 * result goes back to the screen. The app then calls validate and predict on the server, and the
 * tests read the final dialog. Other tests cover recreation while the camera is open or while the
 * check runs, and a photo that is too small.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

// J22 skin photo check: instruction, camera (a host app), cropper, validate and predict
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinDetectTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Context context = freshApp();
        // With CAMERA granted, the camera button is expected to start the capture intent directly.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        // a camera app answering ACTION_IMAGE_CAPTURE
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Without an activity that resolves ACTION_IMAGE_CAPTURE, the capture intent has no
        // target. This component and filter give it a match.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // FileProvider keeps its roots per authority in a static cache; each test has new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Kept in fields so that tests and waitUntil lambdas reach the current instance, including the
     * one that exists after a recreate.
     */
    private ActivityController<SkinDetectActivity> screen;
    private SkinDetectActivity activity;

    private Dialog check(int width, int height, int color) throws Exception {
        return check(width, height, color, false);
    }

    // opens the screen, takes a photo of that size and colour (the system recreating the screen meanwhile
    // if asked), crops it; returns the dialog shown last
    private Dialog check(int width, int height, int color, boolean recreate) throws Exception {
        screen = Robolectric.buildActivity(SkinDetectActivity.class).setup();
        activity = screen.get();
        // The first dialog on setup must be the instruction. Its positive button dismisses it
        // before the camera button is pressed.
        final Dialog instruction = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.instruction_text), ((TextView) instruction.findViewById(R.id.title_text)).getText().toString());
        ((AlertDialog) instruction).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        activity.findViewById(R.id.camera_button).performClick();
        // The same intent is later passed to receiveResult, so the result matches the request the
        // app made.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // The photo is written to EXTRA_OUTPUT, where a camera app stores its full picture, before
        // any result arrives.
        OutputStream out = activity.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // With recreate, the capture result goes to the new instance, which must still know where
        // the photo was saved.
        if (recreate) activity = screen.recreate().get();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only create is run, because CropImageActivity crops, sets its result and finishes inside
        // onCreate.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // Waits until the latest dialog is an AlertDialog without instruction_image, meaning it is
        // a result dialog and not the instruction.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.instruction_image) == null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aGoodPhotoIsValidatedAndPredicted() throws Exception {
        // A strongly red 400 by 300 photo. The expected title is a suspicious lesion ending in a
        // percentage.
        Dialog result = check(400, 300, Color.rgb(200, 40, 40));
        String title = ((TextView) result.findViewById(R.id.title_text)).getText().toString();
        assertTrue(title, title.startsWith("⚠️ Suspicious lesion ") && title.endsWith("%"));
        assertTrue(((TextView) result.findViewById(R.id.description_text)).getText().toString().startsWith("The photo is strongly reddish"));
        assertEquals("en", server.received("predict").get(0).get("lang"));
        // Exactly one validate request: the check must not validate the photo twice.
        assertEquals(1, server.received("validate").size());
        // the photo taken, cropped square, is on the screen
        ImageView photo = activity.findViewById(R.id.skin_image);
        // Cropping 400 by 300 at the centre leaves 300 by 300, so a width of 300 shows that the
        // cropped image reached the ImageView, not the original.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 300);
    }

    @Test
    public void aClearPhotoInEnglishIsBenignAndAsksForNoMorePhotos() throws Exception {
        // A pale skin tone with no dark or red areas, which must give the benign result.
        Dialog result = check(400, 300, Color.rgb(230, 215, 200));
        String title = ((TextView) result.findViewById(R.id.title_text)).getText().toString();
        assertTrue(title, title.startsWith("✅ Clear skin "));
        assertEquals("The photo shows no dark or red areas.", ((TextView) result.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void aScreenRecreatedWhileTheCameraIsOpenChecksThePhoto() throws Exception {
        // The same red photo as the first test, with the screen recreated while the camera is
        // open. The result must still be a suspicious lesion.
        Dialog result = check(400, 300, Color.rgb(200, 40, 40), true);
        assertTrue(((TextView) result.findViewById(R.id.title_text)).getText().toString().startsWith("⚠️ Suspicious lesion "));
    }

    @Test
    public void aScreenTurnedDuringTheCheckGetsNoDialogsOfTheOldOne() throws Exception {
        screen = Robolectric.buildActivity(SkinDetectActivity.class).setup();
        // Writes the photo straight into the cache dir and calls validateAndPredictImage directly,
        // skipping the camera and the cropper.
        File photo = new File(screen.get().getCacheDir(), "skin.jpg");
        OutputStream out = new FileOutputStream(photo);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        screen.get().validateAndPredictImage(photo);
        // the phone is turned before the answer: the screen is made anew
        screen.recreate();
        // Dialogs counted after the recreate. None may be added when the old instance's validate
        // answer comes back.
        int shown = ShadowDialog.getShownDialogs().size();
        waitUntil(() -> server.received("validate").size() == 1);
        // Twenty rounds of idling with 50 ms pauses after validate arrives, so any late callback
        // has time to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // No predict either: once the instance that asked is gone, the check stops after validate.
        assertTrue(server.received("predict").isEmpty());
    }

    @Test
    public void aTooSmallPhotoAsksForABetterOne() throws Exception {
        // A 60 by 80 photo is too small. The answer must be a plain message asking for a better
        // photo, and no predict request may be sent.
        Dialog result = check(60, 80, Color.GRAY);
        assertEquals(result.getContext().getString(R.string.please_take_better_photo), ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        assertTrue(server.received("predict").isEmpty());
    }
}
