/*
 * Runs the SMS code step of phone sign-in and then creates or updates the user's server account. A
 * tap on the check button, limited to one every 4 seconds, sends the typed code with the phone
 * number from the launching intent. A successful check calls createOrEditAccount, which sends the
 * profile fields stored in the shared "usersettings" preferences. If that create answers error 3,
 * it repeats the same fields as an edit request. Either success writes the account id and phone
 * back to the same preferences and opens MainActivity. The preferences object, its editor, the
 * Retrofit client and the country code are statics in Constants and Data, shared with other
 * screens.
 */
package io.valvarix.arzonapteka;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static io.valvarix.arzonapteka.Instruments.deleteReceiver;
import static io.valvarix.arzonapteka.Instruments.getBroadcastReceiver;
import static io.valvarix.arzonapteka.Instruments.showToastMessage;

public class PhoneActivationActivity extends AppCompatActivity {
    private EditText smsEditText;
    private ProgressDialog progressDialog;
    /**
     * Time of the last accepted tap, in milliseconds since boot. Starting at 0 lets the first tap
     * through unless the device booted less than 4 seconds ago.
     */
    private long mLastClickTime = 0;
    /**
     * Empty until the first check tap fills it. createOrEditAccount reads it, so it is only
     * reached after a tap has set it.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_activation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        setVariables();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setVariables() {

        // The static preferences may not be loaded yet when this screen is created. Every
        // getString and getInt call below reads through it and would fail on null.
        if (Constants.infoAboutUser == null) {
            Constants.infoAboutUser = getSharedPreferences("usersettings", MODE_PRIVATE);
        }

        smsEditText = (EditText) findViewById(R.id.code_sms_text);
        MaterialButton checkSMSButton = (MaterialButton) findViewById(R.id.check_button);
        MaterialButton smsIsNotReceived = (MaterialButton) findViewById(R.id.sms_not_received);

        // A dialog that cannot be cancelled keeps the user from acting while a request runs.
        // createOrEditAccount reuses this same dialog and changes its message.
        progressDialog = new ProgressDialog(PhoneActivationActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.checking_code));
        progressDialog.setCancelable(false);

        checkSMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps within 4000 ms of the last accepted one. For example, with the last
                // tap at 10 000 ms, a tap at 13 500 ms is ignored and one at 14 000 ms goes
                // through. elapsedRealtime is not affected by changes to the wall clock.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 4000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Read again on every tap. It is null if the launching intent carried no
                // "phoneNumber" extra.
                phoneNumber = getIntent().getStringExtra("phoneNumber");

                progressDialog.show();
                // Sends the stored device token, the phone, the code exactly as typed and the
                // shared country code. The callback runs on the main thread, so it can touch views
                // directly.
                Data.retrofit.sendQuery(Data.sha).queryCheckSMSCode(Constants.infoAboutUser.getString("androidtoken", ""), phoneNumber, smsEditText.getText().toString(), Data.countryCode).enqueue(new Callback<SMSStorage>() {
                    @Override
                    public void onResponse(Call<SMSStorage> call, Response<SMSStorage> response) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // A null body closes the dialog and shows nothing.
                        if (response.body() != null) {
                            if (response.body().result) {

                                createOrEditAccount();

                            } else {
                                // Error 2 is shown on the code field itself. Any other error
                                // number is shown raw in a toast.
                                if (response.body().error == 2) {
                                    smsEditText.setError(getResources().getString(R.string.wrong_code));
                                } else {
                                    showToastMessage(PhoneActivationActivity.this, "Error: " + response.body().error, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SMSStorage> call, Throwable t) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Any transport failure is reported as a wrong code on the field, whatever
                        // the cause was.
                        smsEditText.setError(getResources().getString(R.string.wrong_code));
                    }
                });
            }
        });

        smsIsNotReceived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhoneActivationActivity.this)
                        .setTitle("ArzonApteka")
                        .setMessage(getResources().getString(R.string.if_sms_not_received_text))
                        .setNegativeButton(getResources().getString(R.string.close), null);
                builder.show();
            }
        });
    }

    /**
     * Sends the stored profile to the create endpoint. Missing string keys go as "" and a missing
     * sex goes as 0. The platform is fixed as "android".
     */
    private void createOrEditAccount() {

        // The dialog still carries the "checking" text from setVariables, so the message is
        // replaced before showing it again.
        progressDialog.setMessage(getResources().getString(R.string.saving_text));
        progressDialog.show();

        Data.retrofit.sendQuery(Data.sha).queryCreateAccountID(Constants.infoAboutUser.getString("androidtoken", ""),
                Constants.infoAboutUser.getString("firebasetoken", ""),
                Constants.infoAboutUser.getString("aaidtoken", ""),
                Constants.infoAboutUser.getString("fio", ""),
                phoneNumber,
                Constants.infoAboutUser.getString("email", ""),
                Constants.infoAboutUser.getString("birthdate", ""),
                Constants.infoAboutUser.getInt("sex", 0), "android",
                Data.countryCode).enqueue(new Callback<AccountStorage>() {
            @Override
            public void onResponse(Call<AccountStorage> call, Response<AccountStorage> response) {
                if (response.body() != null) {
                    // For error 3 the dialog stays open until the edit call finishes; every other
                    // answer closes it.
                    if (response.body().result) {

                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }

                        // Stores the server's account id and the verified phone. apply writes to
                        // disk in the background. This activity is not finished after MainActivity
                        // starts.
                        Constants.editor = Constants.infoAboutUser.edit();
                        Constants.editor.putInt("clientid", response.body().account.id);
                        Constants.editor.putString("phone", phoneNumber);
                        Constants.editor.apply();

                        Intent intent = new Intent(PhoneActivationActivity.this, MainActivity.class);
                        startActivity(intent);

                        showToastMessage(PhoneActivationActivity.this, getResources().getString(R.string.saved_sucefull_text), Toast.LENGTH_LONG);

                    } else if (response.body().error != 3) {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }

                        showToastMessage(PhoneActivationActivity.this, getResources().getString(R.string.saved_error_text), Toast.LENGTH_LONG);

                    } else if (response.body().error == 3) {

                        // Makes the edit request with exactly the same arguments as the create
                        // call. The dialog is still open from the create call and is closed in
                        // both callbacks below.
                        Data.retrofit.sendQuery(Data.sha).queryEditAccountID(Constants.infoAboutUser.getString("androidtoken", ""),
                                Constants.infoAboutUser.getString("firebasetoken", ""),
                                Constants.infoAboutUser.getString("aaidtoken", ""),
                                Constants.infoAboutUser.getString("fio", ""),
                                phoneNumber,
                                Constants.infoAboutUser.getString("email", ""),
                                Constants.infoAboutUser.getString("birthdate", ""),
                                Constants.infoAboutUser.getInt("sex", 0), "android",
                                Data.countryCode).enqueue(new Callback<AccountStorage>() {
                            @Override
                            public void onResponse(Call<AccountStorage> call, Response<AccountStorage> response) {

                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                }

                                // In this edit path, a null body or a false result with an error
                                // other than 2 closes the dialog without any message.
                                if (response.body() != null) {
                                    if (response.body().result) {

                                        Constants.editor = Constants.infoAboutUser.edit();
                                        Constants.editor.putInt("clientid", response.body().account.id);
                                        Constants.editor.putString("phone", phoneNumber);
                                        Constants.editor.apply();

                                        Intent intent = new Intent(PhoneActivationActivity.this, MainActivity.class);
                                        startActivity(intent);

                                        showToastMessage(PhoneActivationActivity.this, getResources().getString(R.string.saved_sucefull_text), Toast.LENGTH_LONG);

                                    } else if (response.body().error == 2) {
                                        showToastMessage(PhoneActivationActivity.this, getResources().getString(R.string.saved_error_text), Toast.LENGTH_LONG);

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<AccountStorage> call, Throwable t) {
                                if(progressDialog != null){
                                    progressDialog.dismiss();
                                }

                                // The online check decides which toast appears: no connection at
                                // all, or a connection that exists but timed out or failed.
                                if (!isOnline()) {
                                    showToastMessage(PhoneActivationActivity.this, getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
                                } else {
                                    showToastMessage(PhoneActivationActivity.this, getResources().getString(R.string.too_slow), Toast.LENGTH_LONG);
                                }
                            }
                        });

                    }
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<AccountStorage> call, Throwable t) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }

                // The same online-or-slow choice as in the edit failure above.
                if (!isOnline()) {
                    showToastMessage(PhoneActivationActivity.this, getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
                } else {
                    showToastMessage(PhoneActivationActivity.this, getResources().getString(R.string.too_slow), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Also counts a network that is still connecting as online. A null active network means
     * offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes back, and also calls finish so the activity is closed as well.
                onBackPressed();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver that Instruments returns for this context, then lets
        // Instruments drop it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(getBroadcastReceiver(this));
        deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen in the shared Data static each time it comes to the foreground.
        Data.currentActivity = PhoneActivationActivity.this;
    }
}
