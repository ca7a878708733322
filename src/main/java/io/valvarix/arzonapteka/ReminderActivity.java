/*
 * Builds the form for creating a new reminder or editing an existing one, then sends the result to
 * the backend through Retrofit. onCreate wires the views and pickers in setVariables, fills them
 * from Intent extras in fillDataIfExists, and then attaches the save handler. The save handler
 * validates the fields, gathers only the values the checked options allow, and calls
 * createReminder or updateReminder. Which of the two runs depends on whether a "reminder_text"
 * extra was passed in. Both requests show a modal progress dialog that only their callbacks
 * dismiss. On success they return to InfoShowerForReminders.
 */
package io.valvarix.arzonapteka;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps its form state in the view widgets plus two mirror flags, repeatCb and dndCb, which the
 * checkbox listeners toggle and which control the visibility of the repeat and do-not-disturb
 * sections.
 */
public class ReminderActivity extends AppCompatActivity {

    /**
     * Created in setVariables and released in onPause, so it only lives while the activity is set
     * up.
     */
    private ShakePhone shakePhone;
    private MaterialButton saveButton;
    private ProgressDialog progressDialog;
    /**
     * Holds the elapsedRealtime value of the last accepted save tap, so the save handler can
     * ignore taps that come within 4000 ms of it.
     */
    private long mLastClickTime = 0;

    private Spinner everySpinner;
    private EditText notificationEditText, dateEditText, timeEditText, dndStartEditText, dndEndEditText;
    private CheckBox repeatCheckbox, dndCheckbox;
    private LinearLayout repeatView, dndView;
    /**
     * These flags are flipped on every checkbox change instead of being read from isChecked, so
     * they stay correct only while each real change fires its listener exactly once.
     */
    private boolean repeatCb = false, dndCb = false;

    /**
     * Captured once when the views are set up and never advanced, so every picker opens at the
     * moment the screen was created, not at the value picked last.
     */
    Calendar dateAndTime;
    TimePickerDialog.OnTimeSetListener timeListener;
    DatePickerDialog.OnDateSetListener dateListener;
    TimePickerDialog.OnTimeSetListener timeDndStartListener;
    TimePickerDialog.OnTimeSetListener timeDndEndListener;

    /**
     * The call order matters: setVariables must assign the views and listeners before
     * fillDataIfExists writes into them, and saveButton is only found inside setVariables, so the
     * click handler can be attached only after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Amplitude.getInstance().logEvent("open_create_edit_reminder");
        setContentView(R.layout.activity_reminder);
        settingToolbar();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setVariables();
        fillDataIfExists();

        settingSaveButtonOnClick();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Attaches the save logic, which validates every field, marks each failure with an inline
     * error or a toast, and sends a request only when all checks pass.
     */
    private void settingSaveButtonOnClick() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a tap less than four seconds after the last accepted one is dropped.
                // The timestamp is stored before validation, so a tap that fails validation still
                // blocks the next tap for four seconds.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 4000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                boolean canSave = true;
                // Only an empty string or a single space counts as missing text; other
                // whitespace-only input passes this check.
                if (notificationEditText.getText().toString().equals("") || notificationEditText.getText().toString().equals(" ")) {
                    notificationEditText.setError(getResources().getString(R.string.reminder_text_error));
                    canSave = false;
                }
                if (dateEditText.getText().toString().equals("")) {
                    // The error text shown here is a sample of the expected format for the field,
                    // not a real value.
                    dateEditText.setError("01.01.2020");
                    canSave = false;
                }
                if (timeEditText.getText().toString().equals("")) {
                    timeEditText.setError("10:00");
                    canSave = false;
                }
                // The past-time check runs only when both the date and the time are filled. It
                // joins them into the same "dd.MM.yyyy HH:mm" shape that
                // settedDateTimeNoMoreThanCurrent parses.
                if (!timeEditText.getText().toString().equals("") && !dateEditText.getText().toString().equals("") &&
                        settedDateTimeNoMoreThanCurrent(dateEditText.getText().toString() + " " + timeEditText.getText().toString())) {
                    Instruments.showToastMessage(ReminderActivity.this,
                            getResources().getString(R.string.date_in_past), Toast.LENGTH_LONG);
                    canSave = false;
                }
                // The do-not-disturb times are required only while that checkbox is ticked;
                // otherwise they are not checked at all.
                if (dndCheckbox.isChecked()) {
                    if (dndStartEditText.getText().toString().equals("")) {
                        dndStartEditText.setError("10:00");
                        canSave = false;
                    }
                    if (dndEndEditText.getText().toString().equals("")) {
                        dndEndEditText.setError("10:00");
                        canSave = false;
                    }
                }
                // Any field not filled by the branches below is sent to the server as an empty
                // string.
                String text = "", reminder_date = "", every = "", dnd_time_start = "", dnd_time_end = "";
                if (canSave) {
                    // Do-not-disturb times are sent only together with a repeat interval. If dnd
                    // is checked but repeat is not, the else branch sends just the text and the
                    // date. The spinner label is converted to a minutes string by
                    // Instruments.strToMinutes.
                    if (repeatCheckbox.isChecked() && dndCheckbox.isChecked()) {
                        text = notificationEditText.getText().toString();
                        reminder_date = dateEditText.getText().toString() + " " + timeEditText.getText().toString();
                        every = Instruments.strToMinutes(ReminderActivity.this, everySpinner.getSelectedItem().toString());
                        dnd_time_start = dndStartEditText.getText().toString();
                        dnd_time_end = dndEndEditText.getText().toString();
                    } else if (repeatCheckbox.isChecked() && !dndCheckbox.isChecked()) {
                        text = notificationEditText.getText().toString();
                        reminder_date = dateEditText.getText().toString() + " " + timeEditText.getText().toString();
                        every = Instruments.strToMinutes(ReminderActivity.this, everySpinner.getSelectedItem().toString());
                    } else {
                        text = notificationEditText.getText().toString();
                        reminder_date = dateEditText.getText().toString() + " " + timeEditText.getText().toString();
                    }

                    // The same extra that fillDataIfExists uses to lock the text field decides the
                    // mode: when it is absent a new reminder is created, otherwise the existing
                    // one is updated.
                    if (getIntent().getStringExtra("reminder_text") == null) {
                        createReminder(text, reminder_date, every, dnd_time_start, dnd_time_end);
                    } else {
                        updateReminder(text, reminder_date, every, dnd_time_start, dnd_time_end);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the entered moment is at or before now. Equal times count as past, so a
     * reminder set for the current minute is rejected.
     */
    private boolean settedDateTimeNoMoreThanCurrent(String date) {
        Long timeCurrent = Calendar.getInstance().getTimeInMillis();
        Long timeSeted = Instruments.stringToDate(date, "dd.MM.yyyy HH:mm").getTime();
        return timeSeted <= timeCurrent;
    }

    /**
     * Prefills the form from Intent extras. It runs after setVariables, so the checkbox listeners
     * already exist and fire when setChecked(true) is called.
     */
    private void fillDataIfExists() {
        // In edit mode the text is greyed and cannot be focused by touch. updateReminder finds the
        // server id by matching this text, so the text has to stay unchanged.
        if (getIntent().getStringExtra("reminder_text") != null) {
            notificationEditText.setText(getIntent().getStringExtra("reminder_text"));
            notificationEditText.setTextColor(Color.GRAY);
            notificationEditText.setFocusableInTouchMode(false);
        }
        if (getIntent().getStringExtra("reminder_date") != null) {
            dateEditText.setText(getIntent().getStringExtra("reminder_date"));
        }
        if (getIntent().getStringExtra("reminder_time") != null) {
            timeEditText.setText(getIntent().getStringExtra("reminder_time"));
        }
        // An empty repeat extra is treated the same as a missing one. Ticking the box fires its
        // listener, which flips repeatCb to true and shows the section; the explicit setVisibility
        // repeats that.
        if (getIntent().getStringExtra("reminder_repeat") != null && !getIntent().getStringExtra("reminder_repeat").equals("")) {
            repeatCheckbox.setChecked(true);
            repeatView.setVisibility(View.VISIBLE);
            // The stored minutes are turned back into a label. The value Data.repeatInfoArray
            // holds for that label is used as the spinner position, so it must agree with the
            // order in which setVariables adds the map's keys to the adapter.
            int index = Data.repeatInfoArray.get(Instruments.minutesToStr(this, getIntent().getStringExtra("reminder_repeat")));
            everySpinner.setSelection(index);
        }
        // The dnd section is switched on only by a non-empty start time. The end time on its own
        // only fills its field.
        if (getIntent().getStringExtra("reminder_dnd_start") != null && !getIntent().getStringExtra("reminder_dnd_start").equals("")) {
            dndCheckbox.setChecked(true);
            dndView.setVisibility(View.VISIBLE);
            dndStartEditText.setText(getIntent().getStringExtra("reminder_dnd_start"));
        }
        if (getIntent().getStringExtra("reminder_dnd_end") != null && !getIntent().getStringExtra("reminder_dnd_end").equals("")) {
            dndEndEditText.setText(getIntent().getStringExtra("reminder_dnd_end"));
        }
    }


    /**
     * Sends a create request with the user's stored tokens and phone, the platform tag "android",
     * the country code and a whole-hour timezone string. The progress dialog stays up until one of
     * the callbacks runs.
     */
    private void createReminder(String text, String at, String every, String dnd_start, String dnd_end) {
        // The current offset (daylight saving included) in milliseconds is divided by one hour
        // with integer division, which truncates toward zero. For example, 18000000 gives 5 and
        // becomes "+5", -10800000 gives -3 and becomes "-3", and a half-hour zone loses its half
        // hour.
        int offset = Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);

        String timezone;
        if (offset > 0) {
            timezone = "+" + offset;
        } else if (offset < 0) {
            timezone = "-" + Math.abs(offset);
        } else
            timezone = offset + "";


        progressDialog.show();
        Data.retrofit.sendQuery(Data.sha).queryCreateReminder(
                Constants.infoAboutUser.getString("androidtoken", ""),
                Constants.infoAboutUser.getString("firebasetoken", ""),
                text, Constants.infoAboutUser.getString("phone", ""),
                at,
                every,
                dnd_start,
                dnd_end,
                "android", Data.countryCode, timezone).enqueue(new Callback<ReminderStorage>() {
            @Override
            public void onResponse(Call<ReminderStorage> call, Response<ReminderStorage> response) {
                // A null body goes to the server-error dialog; Retrofit returns null here for
                // unsuccessful HTTP responses. A body with result false is reported as a reminder
                // that already exists.
                if (response.body() != null) {
                    if (response.body().result) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Instruments.showToastMessage(ReminderActivity.this, getResources().getString(R.string.saved_sucefull_text), Toast.LENGTH_LONG);
                        // If InfoShowerForReminders is already in the back stack, CLEAR_TOP
                        // removes the activities above it, including this one. This activity does
                        // not call finish itself.
                        Intent intent = new Intent(ReminderActivity.this, InfoShowerForReminders.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Instruments.showToastMessage(ReminderActivity.this, getResources().getString(R.string.reminder_already_created), Toast.LENGTH_LONG);
                    }
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    new AlertDialog.Builder(ReminderActivity.this)
                            .setTitle(getResources().getString(R.string.server_error_title))
                            .setMessage(getResources().getString(R.string.server_error_body))
                            .setPositiveButton(getResources().getString(R.string.understand), null).show();
                }
            }

            @Override
            public void onFailure(Call<ReminderStorage> call, Throwable t) {
                // isOnline separates the two failure messages: with a live network the failure is
                // reported as a slow response, without one the user is asked to turn the internet
                // on.
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (isOnline())
                    Instruments.showToastMessage(ReminderActivity.this, getResources().getString(R.string.too_slow), Toast.LENGTH_LONG);
                else
                    Instruments.showToastMessage(ReminderActivity.this, getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Updates the reminder whose text matches the form's text, sending the same fields as
     * createReminder except the platform and timezone. On a false result it shows a generic save
     * error instead of the duplicate message.
     */
    private void updateReminder(String text, String at, String every, String dnd_start, String dnd_end) {
        progressDialog.show();
        int reminderIndex = getIntent().getIntExtra("reminder_index", 0);
        // The id stays -1 when no reminder in Data.allReminders has this exact text.
        int reminder_id = -1;
        // If several reminders share the text, the one at the index the list passed is used.
        for (int i = 0; i < Data.allReminders.size(); i++) {
            if (Data.allReminders.get(i).getText().equals(text) && (reminder_id == -1 || i == reminderIndex))
                reminder_id = Data.allReminders.get(i).getId();
        }
        Data.retrofit.sendQuery(Data.sha).queryUpdateReminder(
                Constants.infoAboutUser.getString("androidtoken", ""),
                Constants.infoAboutUser.getString("firebasetoken", ""),
                text, reminder_id, Constants.infoAboutUser.getString("phone", ""),
                at, every, dnd_start, dnd_end,
                Data.countryCode).enqueue(new Callback<ReminderStorage>() {
            @Override
            public void onResponse(Call<ReminderStorage> call, Response<ReminderStorage> response) {
                if (response.body() != null) {
                    if (response.body().result) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Instruments.showToastMessage(ReminderActivity.this, getResources().getString(R.string.saved_sucefull_text), Toast.LENGTH_LONG);
                        Intent intent = new Intent(ReminderActivity.this, InfoShowerForReminders.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Instruments.showToastMessage(ReminderActivity.this, getResources().getString(R.string.saved_error_text), Toast.LENGTH_LONG);
                    }
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    new AlertDialog.Builder(ReminderActivity.this)
                            .setTitle(getResources().getString(R.string.server_error_title))
                            .setMessage(getResources().getString(R.string.server_error_body))
                            .setPositiveButton(getResources().getString(R.string.understand), null).show();
                }
            }

            @Override
            public void onFailure(Call<ReminderStorage> call, Throwable t) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (isOnline())
                    Instruments.showToastMessage(ReminderActivity.this, getResources().getString(R.string.too_slow), Toast.LENGTH_LONG);
                else
                    Instruments.showToastMessage(ReminderActivity.this, getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Returns true when the active network is connected or connecting, and false when there is no
     * active network.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Sets up the screen: shared preferences, progress dialog, view references, the four picker
     * listeners, the field click handlers, the spinner and the two checkbox listeners that show
     * and hide the optional sections.
     */
    private void setVariables() {
        Instruments.setDatePickersLanguage(this);

        // Constants.infoAboutUser is filled lazily with the private "usersettings" preferences, so
        // the requests can read tokens and phone even when no earlier screen has set it.
        if (Constants.infoAboutUser == null)
            Constants.infoAboutUser = getSharedPreferences("usersettings", MODE_PRIVATE);
        shakePhone = new ShakePhone(this);
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by touch or back, so the only way to close it is a
        // request callback calling dismiss.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.setCancelable(false);

        notificationEditText = findViewById(R.id.notification_edit_text);
        dateEditText = findViewById(R.id.date_edit_text);
        timeEditText = findViewById(R.id.time_edit_text);
        dndStartEditText = findViewById(R.id.dnd_start_edit_text);
        dndEndEditText = findViewById(R.id.dnd_end_edit_text);
        repeatCheckbox = findViewById(R.id.repeat_checkbox);
        dndCheckbox = findViewById(R.id.dnd_checkbox);
        repeatView = findViewById(R.id.repeat_view);
        dndView = findViewById(R.id.dnd_view);

        dateAndTime = Calendar.getInstance();
        // Writes the time as the unpadded hour, a colon and a two-digit minute. Hour 9 with minute
        // 5 becomes "9:05", and hour 14 with minute 30 becomes "14:30".
        timeListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String m;
                if (minute < 10)
                    m = "0" + minute;
                else
                    m = String.valueOf(minute);
                timeEditText.setText(hourOfDay + ":" + m);
            }
        };
        // monthOfYear starts at zero, so one is added. Padding is tested before the shift, so
        // index 8 becomes "09" while index 9 becomes "10". Day and month are zero-padded to give
        // dd.MM.yyyy, the pattern the past-time check parses.
        dateListener = new DatePickerDialog.OnDateSetListener() {
            // устанавливаем выбранную дату
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                String d, m;
                m = String.valueOf(monthOfYear + 1);
                d = String.valueOf(dayOfMonth);
                if (monthOfYear < 9) {
                    m = "0" + (monthOfYear + 1);
                }
                if (dayOfMonth < 10) {
                    d = "0" + dayOfMonth;
                }
                dateEditText.setText(d + "." + m + "." + year);
            }
        };
        timeDndStartListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String m;
                if (minute < 10)
                    m = "0" + minute;
                else
                    m = String.valueOf(minute);
                dndStartEditText.setText(hourOfDay + ":" + m);
            }
        };
        timeDndEndListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String m;
                if (minute < 10)
                    m = "0" + minute;
                else
                    m = String.valueOf(minute);
                dndEndEditText.setText(hourOfDay + ":" + m);
            }
        };

        // Each picker field clears its previous validation error before opening its dialog, so a
        // stale error does not stay on a value the user is about to change.
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateEditText.setError(null);
                setDate(v);
            }
        });
        timeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeEditText.setError(null);
                setTime(v);
            }
        });
        dndStartEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dndStartEditText.setError(null);
                setTimeDndStart(v);
            }
        });
        dndEndEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dndEndEditText.setError(null);
                setTimeDndEnd(v);
            }
        });
        everySpinner = findViewById(R.id.every_spinner);
        saveButton = findViewById(R.id.save);

        // The spinner lists the keys of Data.repeatInfoArray in that map's iteration order;
        // fillDataIfExists relies on the map's values as positions in this list.
        // The labels are the ones Instruments.minutesToStr gives, refilled in the current language.
        Data.repeatInfoArray.clear();
        String[] repeatMinutes = {"10", "30", "60", "120", "240", "360", "480", "720", "1440", "10080"};
        for (int i = 0; i < repeatMinutes.length; i++)
            Data.repeatInfoArray.put(Instruments.minutesToStr(this, repeatMinutes[i]), i);
        ArrayList<String> spinnerArray = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : Data.repeatInfoArray.entrySet()) {
            spinnerArray.add(entry.getKey());
        }
        everySpinner.setAdapter(getAdapter(spinnerArray));
        // Makes the selected label black on each selection. It expects the selected item view to
        // contain a spinner_text_view.
        everySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                ((TextView) v.findViewById(R.id.spinner_text_view)).setTextColor(Color.BLACK);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        // Unticking repeat also unticks dnd and hides its section, because dnd values are sent
        // only together with a repeat interval. setChecked(false) on an already-unchecked box
        // fires no listener, and dndCb is forced to false either way.
        repeatCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                repeatCb = !repeatCb;
                if (repeatCb) {
                    repeatView.setVisibility(View.VISIBLE);
                } else {
                    repeatView.setVisibility(View.GONE);
                    dndCheckbox.setChecked(false);
                    dndCb = false;
                    dndView.setVisibility(View.GONE);
                }
            }
        });
        // Only shows or hides the dnd section. The dnd fields keep their text when hidden, but the
        // save handler ignores them unless both boxes are ticked.
        dndCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dndCb = !dndCb;
                if (dndCb) {
                    dndView.setVisibility(View.VISIBLE);
                } else {
                    dndView.setVisibility(View.GONE);
                }
            }
        });

    }

    // отображаем диалоговое окно для выбора даты
    public void setDate(View v) {
        // The picker opens at the date stored in dateAndTime and passes the user's choice to
        // dateListener.
        DatePickerDialog dialog = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, dateListener,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        // getButton returns the dialog's buttons only after show has created them, which is why
        // the styling follows show.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Opens a 24-hour picker at the creation-time hour and minute, and the choice goes to
     * timeListener, which fills the reminder time field.
     */
    public void setTime(View v) {
        TimePickerDialog dialog = new TimePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, timeListener,
                dateAndTime.get(Calendar.HOUR_OF_DAY),
                dateAndTime.get(Calendar.MINUTE), true);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Same picker as setTime, but the choice goes to timeDndStartListener and fills the
     * do-not-disturb start field.
     */
    public void setTimeDndStart(View v) {
        TimePickerDialog dialog = new TimePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, timeDndStartListener,
                dateAndTime.get(Calendar.HOUR_OF_DAY),
                dateAndTime.get(Calendar.MINUTE), true);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Same picker as setTime, but the choice goes to timeDndEndListener and fills the
     * do-not-disturb end field.
     */
    public void setTimeDndEnd(View v) {
        TimePickerDialog dialog = new TimePickerDialog(this, android.app.AlertDialog.THEME_HOLO_LIGHT, timeDndEndListener,
                dateAndTime.get(Calendar.HOUR_OF_DAY),
                dateAndTime.get(Calendar.MINUTE), true);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Installs the layout's toolbar as the action bar with an up arrow and no title. The status
     * bar colour is set only on API 21 and above, where Window.setStatusBarColor exists.
     */
    private void settingToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button and then explicitly finishes this
     * activity; all other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The adapter draws dropdown rows from spiner_item with black text, and it reports every
     * position as enabled, so any interval can be picked.
     */
    private ArrayAdapter<String> getAdapter(ArrayList<String> objects) {
        return new ArrayAdapter<String>(this, R.layout.spiner_item, objects) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.BLACK);
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return true;
            }
        };
    }

    /**
     * When the screen leaves the foreground, shake detection is stopped and the receiver returned
     * by Instruments is unregistered and dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        shakePhone.unregListener();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shakePhone.regListener(this);
        Data.currentActivity = this;
    }
}
