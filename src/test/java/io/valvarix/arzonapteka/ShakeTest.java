/*
 * Checks that InfoShowerForReminders answers a shake with an AlertDialog, and that shakes are
 * still detected after the screen is paused and resumed. setUp adds an accelerometer to
 * Robolectric's shadow sensor manager. reading sends one z-axis event to every registered
 * listener, runs the main looper and returns the newest dialog. The positive button must start an
 * activity with a fixed data string.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

// J24 the shake dialog
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    private StandInServer server;
    private ShadowSensorManager sensors;
    /**
     * The same Sensor instance is added to the manager and set on every event, so listeners
     * registered for it receive the readings.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() throws Exception {
        Context context = freshApp();
        server = StandInServer.start();
        // The shadow of the app's own SensorManager, so the sensor added here is the one the
        // screen finds when it registers.
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // one accelerometer reading (m/s²) on the z axis; returns the latest dialog
    private Dialog reading(float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, z}).build());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aShakeShowsTheDialogAlsoAfterAPause() throws Exception {
        ActivityController<InfoShowerForReminders> screen = Robolectric.buildActivity(InfoShowerForReminders.class).setup();
        // The dialog the screen shows on setup. A reading that is no shake must leave it as the
        // latest dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // ShakePhone lets one shake through per 4 s of the wall clock (app classes keep the real one)
        Thread.sleep(4100);
        // a phone at rest (1 g) is no shake; about 4 g is
        assertEquals(progress, reading(9.8f));
        // 40 m/s² passes the shake threshold, so the latest dialog must now be the shake
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) reading(40);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must start an activity carrying this exact data string.
        assertEquals("https://t.me/example_channel", shadowOf(screen.get()).getNextStartedActivity().getDataString());
        dialog.dismiss();

        // After pause and resume, another 4 s wait passes before the next strong reading, and a
        // new dialog must show again.
        screen.pause().resume();
        Thread.sleep(4100);
        assertTrue(reading(40).isShowing());
    }
}
