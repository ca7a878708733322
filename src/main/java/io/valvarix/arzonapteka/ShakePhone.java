/*
 * Watches the accelerometer and, on a strong shake, pops up a dialog offering to open a channel
 * link. The constructor registers the listener and builds the dialog once. onSensorChanged then
 * shows that dialog at most once per four-second window. unregListener and regListener detach and
 * reattach the same listener, and regListener also swaps the context used to open the link. The
 * sensor manager, dialog and last-trigger time are static, so every instance shares them and the
 * newest constructor's dialog wins.
 */
package io.valvarix.arzonapteka;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

// Listener class for opening Telegram channel by shaking a phone up
public class ShakePhone implements SensorEventListener {

        private static SensorManager sensorManager;
        private static AlertDialog shakePhoneAlert;
        private static long lastUpdate;
        private Context context;

        ShakePhone(Context context) {
            this.context = context;
            // Registration starts right away, so events can arrive before the dialog below is
            // built; the four-second window set just after covers that gap.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

            // Starting the window at construction means no alert can appear during the first four
            // seconds.
            lastUpdate = System.currentTimeMillis();
            // Alert which will pop up after shake phone
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setPositiveButton(context.getResources().getString(R.string.open_tg), null);
            alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.close), null);

            alertDialogBuilder.setTitle(context.getResources().getString(R.string.shake_title));
            alertDialogBuilder.setMessage(context.getResources().getString(R.string.shake_text));

            shakePhoneAlert = alertDialogBuilder.create();
            // Button handlers are attached in onShow because getButton returns the buttons only
            // once the dialog is shown. Replacing their click listeners also replaces the
            // builder's default handling, so the positive button does not close the dialog.
            shakePhoneAlert.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button buttonPositive = shakePhoneAlert.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button buttonNegative = shakePhoneAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    buttonPositive.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"));
                            // Uses whatever context regListener last stored, not necessarily the
                            // one the dialog was built with.
                            ShakePhone.this.context.startActivity(intent);
                        }
                    });
                    buttonNegative.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            shakePhoneAlert.dismiss();
                        }
                    });
                }
            });
        }

        @Override
        public void onSensorChanged(SensorEvent event) {


            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                // squared standard gravity
                float gravitySquared = SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH;
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];


                long actualTime = System.currentTimeMillis();

                float accelerationSquared = (x * x) + (y * y) + (z * z);

                // The ratio is compared instead of taking square roots. The threshold is 10 on
                // squares, about 3.16 g. At rest the ratio is near 1. Values x=30, y=10, z=5 give
                // 1025 / 96.2 ≈ 10.7, which triggers.
                if (accelerationSquared / gravitySquared >= 10) {

                    // if time delay is less than 4 secs
                    if ((actualTime - lastUpdate) < 4000) {
                        return;
                    }

                    // The window restarts even if the dialog is already open, so continued shaking
                    // keeps pushing the next allowed time forward.
                    lastUpdate = actualTime;

                    //  showing alert dialog
                    if (!shakePhoneAlert.isShowing()) {
                        shakePhoneAlert.show();
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        void unregListener() {
            // Pair with regListener; the dialog and stored context stay as they are.
            sensorManager.unregisterListener(this);
        }

        void regListener(Context context) {
            this.context = context;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }

}
