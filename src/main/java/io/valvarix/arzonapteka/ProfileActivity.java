/*
 * Shows and edits the user's profile and starts phone verification. When the screen opens, it
 * fetches the account by device token, merges the server values into the shared "usersettings"
 * preferences, and fills the form from those preferences even if the request fails. Save checks
 * the phone, stores name, email and birth date locally, and asks the server to send an SMS code.
 * On success or error 2 it opens PhoneActivationActivity with the typed phone. Sex is written to
 * preferences as soon as a real option is picked in the spinner. The phone itself is not saved
 * here; PhoneActivationActivity stores it after the code is verified.
 */
package io.valvarix.arzonapteka;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static io.valvarix.arzonapteka.Instruments.deleteReceiver;
import static io.valvarix.arzonapteka.Instruments.getBroadcastReceiver;
import static io.valvarix.arzonapteka.Instruments.getPlaceholderByCountry;
import static io.valvarix.arzonapteka.Instruments.setDatePickersLanguage;
import static io.valvarix.arzonapteka.Instruments.showToastMessage;

public class ProfileActivity extends AppCompatActivity {
    private EditText phoneEditText;
    private EditText fioEditText;
    private EditText emailEditText;
    private EditText birthdayEditText;
    private Spinner sexSpinner;
    private MaterialButton saveButton;
    private ProgressDialog progressDialog;
    private LinearLayout appBackground;
    /**
     * Time of the last accepted save tap, in milliseconds since boot, used for the 4-second tap
     * limit.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs an analytics event each time the activity is created, including re-creation.
        Amplitude.getInstance().logEvent("open_profile");

        setContentView(R.layout.activity_profile);

        settingToolbar();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must run before fillDataIfExists and settingSaveButtonOnClick, because both use the
        // dialog, the views and the preferences set up here.
        setVariables();

        fillDataIfExists();

        settingSaveButtonOnClick();

        // Runs after the content and the fetch are set up. The window is made non-fullscreen with
        // resize on keyboard, and then the system UI fullscreen flag is set on the decor view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void settingSaveButtonOnClick() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same 4000 ms limit as the check button on the code screen. Taps closer than
                // that to the last accepted one are ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 4000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                boolean isReady = true;

                // A true result from checkRegexForPhone is treated as an invalid phone. It marks
                // the field and skips both the save and the SMS request.
                if (Instruments.checkRegexForPhone(phoneEditText.getText().toString())) {
                    isReady = false;
                    phoneEditText.setError(getResources().getString(R.string.write_correct_phone_text));
                }

                if (isReady) {

                    // Saves these three fields before the SMS request, so PhoneActivationActivity
                    // can send them to the server later. The phone goes through the intent
                    // instead.
                    Constants.editor = Constants.infoAboutUser.edit();
                    Constants.editor.putString("fio", fioEditText.getText().toString());
                    Constants.editor.putString("email", emailEditText.getText().toString());
                    Constants.editor.putString("birthdate", birthdayEditText.getText().toString());
                    Constants.editor.apply();

                    sendSMScode();
                }
            }
        });
    }

    /**
     * Asks the server to send a code to the typed phone. The shared dialog's message is changed
     * here and is not set back.
     */
    private void sendSMScode() {
        progressDialog.setMessage(getResources().getString(R.string.sending_sms));
        progressDialog.show();

        Data.retrofit.sendQuery(Data.sha).queryGetSMSCode(Constants.infoAboutUser.getString("androidtoken", ""), phoneEditText.getText().toString(), Data.countryCode).enqueue(new Callback<SMSStorage>() {
            @Override
            public void onResponse(Call<SMSStorage> call, Response<SMSStorage> response) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response.body() != null) {
                    // A true result and error 2 both lead to the code screen, with the phone read
                    // again from the field at response time.
                    if (response.body().result) {
                        Intent intent = new Intent(ProfileActivity.this, PhoneActivationActivity.class);
                        intent.putExtra("phoneNumber", phoneEditText.getText().toString());
                        startActivity(intent);
                    } else if (response.body().error == 2) {
                        Intent intent = new Intent(ProfileActivity.this, PhoneActivationActivity.class);
                        intent.putExtra("phoneNumber", phoneEditText.getText().toString());
                        startActivity(intent);
                    } else {
                        // Other errors appear as a raw number in a toast. A null body closes the
                        // dialog silently.
                        showToastMessage(ProfileActivity.this, "Error: " + response.body().error, Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onFailure(Call<SMSStorage> call, Throwable t) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                showToastMessage(ProfileActivity.this, getResources().getString(R.string.send_sms_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Shows the dialog with its "getting info" message and fetches the account for this device.
     * Every path ends in fillData, so the form is always filled from preferences.
     */
    private void fillDataIfExists() {
        progressDialog.show();

        Data.retrofit.sendQuery(Data.sha).queryGetAccountID(Constants.infoAboutUser.getString("androidtoken", ""), "android", Data.countryCode).enqueue(new Callback<AccountStorage>() {
            @Override
            public void onResponse(Call<AccountStorage> call, Response<AccountStorage> response) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response.body() != null) {
                    Constants.editor = Constants.infoAboutUser.edit();

                    if (response.body().result) {

                        // The id is stored whenever the result is true. The other fields are
                        // copied only when the server's phone is non-empty.
                        Constants.editor.putInt("clientid", response.body().account.id);

                        if (!response.body().account.phone.equals("")) {

                            Constants.editor.putString("fio", response.body().account.fullname);
                            Constants.editor.putString("phone", response.body().account.phone);
                            Constants.editor.putString("email", response.body().account.email);
                            // Only 1 and 2 are copied, because they match the male and female
                            // spinner rows. Any other value leaves the stored sex unchanged.
                            if (response.body().account.sex == 1 || response.body().account.sex == 2) {
                                Constants.editor.putInt("sex", response.body().account.sex);
                            }
                            Constants.editor.putString("birthdate", response.body().account.birthday);

                        }
                        // Nothing is written when the result is false. The editor created above is
                        // then left unused.
                        Constants.editor.apply();
                    }
                }
                // Also after a null body or result false, the fields show the stored values.
                fillData();
            }

            @Override
            public void onFailure(Call<AccountStorage> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // After a failed request, the form shows whatever was already stored.
                fillData();
            }
        });
    }

    /**
     * Only fields whose keys exist in preferences are set, so a missing key leaves that field's
     * text untouched.
     */
    void fillData() {
        if (Constants.infoAboutUser.contains("fio")) {
            fioEditText.setText(Constants.infoAboutUser.getString("fio", ""));
        }
        if (Constants.infoAboutUser.contains("phone")) {
            phoneEditText.setText(Constants.infoAboutUser.getString("phone", ""));
        }
        if (Constants.infoAboutUser.contains("email")) {
            emailEditText.setText(Constants.infoAboutUser.getString("email", ""));
        }
        if (Constants.infoAboutUser.contains("birthdate")) {
            birthdayEditText.setText(Constants.infoAboutUser.getString("birthdate", ""));
        }

        // Row 0 is a placeholder heading. Rows 1 and 2 line up with the stored sex values 1 and 2.
        ArrayList<String> sex = new ArrayList<>();
        sex.add(getResources().getString(R.string.sex_text));
        sex.add(getResources().getString(R.string.male_text));
        sex.add(getResources().getString(R.string.female_text));

        sexSpinner.setAdapter(getAdapter(sex));
        if (Constants.infoAboutUser.contains("sex")) {
            // Selects the stored value directly as a row index. A stored 0 leaves the placeholder
            // showing.
            sexSpinner.setSelection(Constants.infoAboutUser.getInt("sex", 0));
        }
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Picking the placeholder row changes nothing. Any other row is stored at once,
                // and the selected view's text is turned black.
                if (position != 0) {
                    Constants.editor = Constants.infoAboutUser.edit();
                    Constants.editor.putInt("sex", position);
                    Constants.editor.apply();

                    TextView tv = (TextView) view.findViewById(R.id.spinner_text_view);
                    tv.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setVariables() {

        if (Constants.infoAboutUser == null) {
            Constants.infoAboutUser = getSharedPreferences("usersettings", MODE_PRIVATE);
        }

        // Falls back to the stored language, and then to "ru". This has to happen before
        // setDatePickersLanguage, which runs next.
        if (Data.choosedLanguage == null) {
            Data.choosedLanguage = Constants.infoAboutUser.getString("language", "ru");
        }

        setDatePickersLanguage(this);

        progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Used first by the fetch in fillDataIfExists. sendSMScode later replaces this message.
        progressDialog.setMessage(getResources().getString(R.string.getting_info));
        progressDialog.setCancelable(false);

        phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
        fioEditText = (EditText) findViewById(R.id.fio_edit_text);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        birthdayEditText = (EditText) findViewById(R.id.birthdate_edit_text);
        sexSpinner = (Spinner) findViewById(R.id.sex_spiner);
        saveButton = (MaterialButton) findViewById(R.id.save);

        // The phone hint depends on the shared country code.
        phoneEditText.setHint(getPlaceholderByCountry(Data.countryCode));

        birthdayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any error on the field before the picker opens.
                birthdayEditText.setError(null);
                setDate(v);
            }
        });

        appBackground = (LinearLayout) findViewById(R.id.app_background);
        // A tap on the background hides the soft keyboard.
        appBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Instruments.hideSoftKeyboard(ProfileActivity.this);
            }
        });

        // The listener is assigned here, before any tap on the birthday field can call setDate and
        // use it.
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The picker's months are 0-based, so 1 is added. Day and month are padded to two
                // digits. For example, year 1990, month 0, day 5 becomes 05.01.1990.
                monthOfYear += 1;
                String month = String.valueOf(monthOfYear);
                String day = String.valueOf(dayOfMonth);

                if (monthOfYear < 10) {
                    month = "0" + monthOfYear;
                }

                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }

                birthdayEditText.setText(day + "." + month + "." + year);
            }
        };
    }

    DatePickerDialog.OnDateSetListener dateListener;

    public void setDate(View v) {
        // The Holo light theme. Months are 0-based: it opens on 31 December 1990.
        DatePickerDialog d = new DatePickerDialog(ProfileActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT, dateListener, 1990, 11, 31);
        d.show();

        // getButton only returns the buttons after show has built the dialog. That is why the
        // styling comes after d.show().
        d.getButton(DatePickerDialog.BUTTON_NEGATIVE).setBackground(null);
        d.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).setBackground(null);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    private void settingToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // setStatusBarColor exists only from API 21, so older versions keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes back, and also calls finish so the activity is closed.
                onBackPressed();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the spinner adapter with its own item layout. The placeholder row is treated
     * differently from the real options.
     */
    private ArrayAdapter<String> getAdapter(ArrayList<String> arrayList) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ProfileActivity.this, R.layout.spiner_item, arrayList) {
            @Override
            public boolean isEnabled(int position) {
                // Disabling row 0 stops the placeholder from being picked in the dropdown list.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // In the dropdown, the placeholder row is grey and the real options are black.
                if (position == 0) {
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        return adapter;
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
        // Records this screen in the shared Data static whenever it comes back to the foreground.
        Data.currentActivity = ProfileActivity.this;
    }

}
