/*
 * Fetches the user's reminders from the server with Retrofit and shows them in a RecyclerView,
 * with a floating button and a menu item that both open ReminderActivity. onCreate runs
 * setVariables, which shows a progress dialog that cannot be dismissed and sets up the list and
 * adapter; then getListOfReminders enqueues the request. The callback dismisses the dialog. It
 * then either refills Data.allReminders and switches between the list and the empty text, or
 * reports the error with a toast or a dialog. The list is fetched only in onCreate; onResume only
 * re-registers the shake listener and records Data.currentActivity.
 */
package io.valvarix.arzonapteka;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoShowerForReminders extends AppCompatActivity {

    /**
     * Given the empty-list text view rather than a list; the request callback notifies it after
     * Data.allReminders is refilled.
     */
    private RVAdapterForReminders adapter;
    private TextView remindersClearedText;
    private FloatingActionButton fabNewReminder;
    RecyclerView rv;
    /**
     * Shown in setVariables and dismissed on each branch of the request callback, including
     * failure.
     */
    private ProgressDialog progressDialog;
    /**
     * Registered in onResume and unregistered in onPause, so shake detection runs only while this
     * screen is in front.
     */
    private ShakePhone shakePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 'USER EVENT'
        Amplitude.getInstance().logEvent("open_list_of_reminders");

        setContentView(R.layout.activity_info_shower_for_reminders);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        // Must run before getListOfReminders: it loads Constants.infoAboutUser, which the request
        // reads for the token, and it creates the dialog, list and adapter that the callback uses.
        setVariables();
        getListOfReminders();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setVariables() {
        // Loads the usersettings preferences only when no other screen has set them yet.
        if(Constants.infoAboutUser == null) Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);

        progressDialog = new ProgressDialog(this);
        // Neither an outside touch nor Back dismisses the dialog, so it stays up until the
        // callback closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.getting_info));
        progressDialog.setCancelable(false);
        //для шейка нужно
        shakePhone = new ShakePhone(this);

        progressDialog.show();

        remindersClearedText = (TextView) findViewById(R.id.reminders_is_clear_text);
        fabNewReminder = (FloatingActionButton) findViewById(R.id.fab_add_reminder);
        fabNewReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 'USER EVENT'
                Amplitude.getInstance().logEvent("click_on_add_new_reminder_button");
                Intent intent = new Intent(InfoShowerForReminders.this, ReminderActivity.class);
                startActivity(intent);
            }
        });
        //получение ссылки на рекьвью
        rv = (RecyclerView)findViewById(R.id.rvForReminders);
        //теперь настройка рекьвью
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(40);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        //установка лейаут и адаптера для рекьвью
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        adapter = new RVAdapterForReminders(remindersClearedText);
        rv.setAdapter(adapter);
    }

    private void getListOfReminders() {
        // The token comes from the androidtoken preference, empty when absent, and is sent with
        // Data.countryCode.
        Call<ReminderListStorage> call = Data.retrofit.sendQuery(Data.sha)
                .queryGetRemindersList(
                        Constants.infoAboutUser.getString("androidtoken", ""),
                        Data.countryCode);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the callback
        // on the main thread, so the callback can touch views directly.
        call.enqueue(new Callback<ReminderListStorage>() {
            @Override
            public void onResponse(Call<ReminderListStorage> call,
                                   Response<ReminderListStorage> response) {

                // A null body, which Retrofit gives for an unsuccessful HTTP response, leads to
                // the server-error dialog. A body with result false leads to a toast, and only
                // result true changes the list.
                if(response.body() != null) {

                    if(response.body().result == true) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Cleared before the new reminders are added, so a repeated load does not
                        // duplicate entries.
                        Data.allReminders.clear();

                        if (response.body().reminders.data.size() > 0) {
                            Data.allReminders.addAll(0, response.body().reminders.data);
                            // The rows shown before may come from an older list, so all are rebound.
                            adapter.notifyDataSetChanged();
                            rv.setVisibility(View.VISIBLE);
                            remindersClearedText.setVisibility(View.GONE);
                        } else {
                            // An empty reply still notifies the adapter, so rows left from an
                            // earlier list disappear before the list is hidden.
                            adapter.notifyDataSetChanged();
                            rv.setVisibility(View.GONE);
                            remindersClearedText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Instruments.showToastMessage(InfoShowerForReminders.this,
                                getResources().getString(R.string.saved_error_text),
                                Toast.LENGTH_LONG);
                    }
                } else {
                    // пустой ответ сервера
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    new AlertDialog.Builder(InfoShowerForReminders.this)
                            .setTitle(getResources().getString(R.string.server_error_title))
                            .setMessage(getResources().getString(R.string.server_error_body))
                            .setPositiveButton(getResources().getString(R.string.understand), null).show();
                }
            }
            @Override
            public void onFailure(Call<ReminderListStorage> call, Throwable t) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Without an active network the user is asked to turn on the internet; otherwise
                // the failure is reported as a slow connection.
                if(isOnline() == false)
                    Instruments.showToastMessage(InfoShowerForReminders.this,
                            getResources().getString(R.string.internet_on),
                            Toast.LENGTH_LONG);
                else
                    Instruments.showToastMessage(InfoShowerForReminders.this,
                            getResources().getString(R.string.too_slow),
                            Toast.LENGTH_LONG);
            }
        });
    }

    private boolean isOnline() {
        // Online means an active network exists and is connected or connecting; with no active
        // network, getActiveNetworkInfo gives null and this returns false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return  false;
    }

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuinreminders, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        // Same action and logged event as the floating button.
        if(id == R.id.open_add_reminder) {
            // 'USER EVENT'
            Amplitude.getInstance().logEvent("click_on_add_new_reminder_button");
            startActivity(new Intent(this, ReminderActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
