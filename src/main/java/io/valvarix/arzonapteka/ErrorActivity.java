/*
 * Screen shown when there is no internet connection, with a message and a retry button. Retry
 * starts MainActivity again and finishes this screen, so the error screen does not stay on the
 * back stack. On pause it unregisters the broadcast receiver obtained from Instruments and then
 * calls Instruments.deleteReceiver. On resume it records itself as Data.currentActivity.
 */
package io.valvarix.arzonapteka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Amplitude.getInstance().logEvent("open_internet_error");
        setContentView(R.layout.activity_error);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        TextView errorText = (TextView) findViewById(R.id.errorText);
        MaterialButton buttonToTryAgain = (MaterialButton) findViewById(R.id.buttonRetry);
        buttonToTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ErrorActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Both texts are set in code from string resources, replacing whatever the layout holds.
        errorText.setText(getResources().getString(R.string.internet_on));
        buttonToTryAgain.setText(getResources().getString(R.string.try_one_more_time));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // LocalBroadcastManager removes only the receiver instance that was registered, so this
        // lookup runs before deleteReceiver is called.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(ErrorActivity.this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Data.currentActivity = ErrorActivity.this;
    }
}
