/*
 * Sends a finished order in two chained requests and shows the outcome. onCreate builds the screen
 * and a progress dialog, then calls sendBasket. Only a successful basket upload starts sendOrder,
 * and only a successful order shows the number, calls saveOrder and empties the basket. Any failed
 * step ends in showError, and later steps do not run. Both requests read the shared
 * Data.elemensInTheBasket and the androidtoken from Constants.infoAboutUser, so the basket must
 * hold at least one item when this screen starts.
 */
package io.valvarix.arzonapteka;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the order gathered by OrderInfoActivity (basket/add, then order/complete), shows its
 * number, keeps it in my orders and empties the basket.
 */
public class OrderResultActivity extends AppCompatActivity {

    /**
     * resultTextView shows the heading (accepted or server error); orderNumberTextView shows the
     * order number and total, or the error text with its code.
     */
    private TextView resultTextView, orderNumberTextView;
    private MaterialButton backToMainButton;
    /**
     * Shown once in sendBasket and kept open across both requests; it is dismissed only in
     * sendOrder's response or in showError.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // sendBasket and sendOrder read the androidtoken from these preferences, so they are
        // loaded here when the static is still null, as after a process restart.
        if (Constants.infoAboutUser == null)
            Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);

        resultTextView = findViewById(R.id.order_result_text_view);
        orderNumberTextView = findViewById(R.id.order_number_text_view);
        backToMainButton = findViewById(R.id.back_to_main_button);
        backToMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // It cannot be cancelled by back or by an outside touch, so the user cannot leave the
        // screen while the two chained requests are in flight.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.sending_request));
        progressDialog.setCancelable(false);

        // The upload starts as soon as the screen is built, with no user action.
        sendBasket();
    }

    // FIRST THE BASKET'S GOODS ARE SENT, THEN THE ORDER ITSELF
    private void sendBasket() {
        // All goods come from the first item's drugstore; their ids go in one comma-separated string
        StringBuilder basketIds = new StringBuilder();
        // Joins the ids with a comma between items only: ids 101001 and 105002 give
        // "101001,105002", and a single item gives "101001" with no comma.
        for (int i = 0; i < Data.elemensInTheBasket.size(); i++) {
            basketIds.append(Data.elemensInTheBasket.get(i).getGoodID());
            if (i < Data.elemensInTheBasket.size() - 1)
                basketIds.append(",");
        }

        progressDialog.show();
        // Sends the saved token ("" if none is stored), the first item's drugstore id, the joined
        // ids, the platform name and the country code.
        Data.retrofit.sendQuery(Data.sha).queryAddOrder(Constants.infoAboutUser.getString("androidtoken", ""),
                Data.elemensInTheBasket.get(0).getDrugstoreID(), basketIds.toString(), "android", Data.countryCode).enqueue(new Callback<ResultOrderStorage>() {
            @Override
            public void onResponse(Call<ResultOrderStorage> call, Response<ResultOrderStorage> response) {
                // A body is null on a non-2xx reply, so the order is sent only when a body exists
                // and its result flag is true.
                if (response.body() != null && response.body().result) {
                    sendOrder();
                } else {
                    // Shows the server's own error code when a body came back, otherwise the HTTP
                    // status; a 500 reply shows "(500)".
                    showError(response.body() != null ? response.body().error : response.code());
                }
            }

            @Override
            public void onFailure(Call<ResultOrderStorage> call, Throwable t) {
                // 0 stands for no HTTP reply at all, such as a network failure.
                showError(0);
            }
        });
    }

    private void sendOrder() {
        // Optional extras (fio, wishes) are sent empty when OrderInfoActivity left them out
        String fio = getIntent().getStringExtra("fio") != null ? getIntent().getStringExtra("fio") : "";
        final String wishes = getIntent().getStringExtra("wishes") != null ? getIntent().getStringExtra("wishes") : "";
        // "delivery_cost" is "<fee> <currency>"; the fee alone is sent (-1 for pickup)
        String deliveryPrice = getIntent().getStringExtra("delivery_cost").split(" ")[0];

        // Uses the same first-item drugstore id as sendBasket, so the order goes to the drugstore
        // the goods were uploaded for.
        Data.retrofit.sendQuery(Data.sha).querySendOrder(Constants.infoAboutUser.getString("androidtoken", ""),
                Data.elemensInTheBasket.get(0).getDrugstoreID(), true, fio,
                getIntent().getStringExtra("phone"), getIntent().getStringExtra("address"),
                getIntent().getStringExtra("delivery_type"), deliveryPrice,
                getIntent().getStringExtra("payment_type"), wishes,
                getIntent().getStringExtra("latitude"), getIntent().getStringExtra("longitude"),
                "android", Data.countryCode).enqueue(new Callback<ResultOrderStorage>() {
            @Override
            public void onResponse(Call<ResultOrderStorage> call, Response<ResultOrderStorage> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response.body() != null && response.body().result) {
                    String orderNumber = response.body().data.orderNumber;
                    resultTextView.setText(getResources().getString(R.string.order_accepted_text));
                    // Shows the order number, then, on a new line, the "total_sum" extra as
                    // OrderInfoActivity passed it.
                    orderNumberTextView.setText(getResources().getString(R.string.order_number_text) + " " + orderNumber + "\n" +
                            getResources().getString(R.string.result_text) + " " + getIntent().getStringExtra("total_sum"));

                    // Must come before the basket is cleared: saveOrder falls back to the first
                    // basket item's drugstore name, and get(0) on an empty list would throw.
                    saveOrder(orderNumber, wishes);

                    // The order is sent, so the basket is emptied here and in storage
                    Data.elemensInTheBasket.clear();
                    // Writes the now empty list, so a restart does not bring the sent goods back.
                    Instruments.saveBasket();
                } else {
                    showError(response.body() != null ? response.body().error : response.code());
                }
            }

            @Override
            public void onFailure(Call<ResultOrderStorage> call, Throwable t) {
                showError(0);
            }
        });
    }

    // KEEPS THE ORDER IN MY ORDERS
    private void saveOrder(String orderNumber, String wishes) {
        // Stored orders are loaded first, so saving does not drop them; the new id is the largest plus one
        Instruments.recoverMyOrders();
        // Starts at 0, so with no stored orders the new card gets id 1; with stored ids 1 and 3 it
        // gets 4.
        int id = 0;
        for (int i = 0; i < Data.myOrders.size(); i++)
            id = Math.max(id, Data.myOrders.get(i).getId());

        // delivery_from is the drugstore's index in Data.DRUGSTORES, left out when no name matched
        int deliveryFromIndex = getIntent().getIntExtra("delivery_from", -1);
        // With index 2 the name is Data.DRUGSTORES.get(2).orgName; with -1 it is the first basket
        // item's drugstore name.
        String deliveryFrom = deliveryFromIndex != -1 ? Data.DRUGSTORES.get(deliveryFromIndex).orgName
                : Data.elemensInTheBasket.get(0).getDrugstoreName();

        Data.myOrders.add(new OrderCard(id + 1, orderNumber,
                getIntent().getStringExtra("delivery_type"),
                getIntent().getStringExtra("address"),
                getIntent().getStringExtra("payment_type"),
                wishes,
                getIntent().getStringExtra("order"),
                deliveryFrom,
                new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date()),
                getIntent().getStringExtra("delivery_cost"),
                getIntent().getStringExtra("order_cost")));
        // Persists the list that recoverMyOrders loaded plus the new card, so earlier orders
        // survive.
        Instruments.saveMyOrders();
    }

    // On an error the basket is kept, so the order can be sent again from the basket
    private void showError(int error) {
        // Called from either request, so the dialog may still be showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        resultTextView.setText(getResources().getString(R.string.server_error_title));
        // The code goes in brackets after the message, e.g. "(500)" for an HTTP error or "(0)" for
        // no reply.
        orderNumberTextView.setText(getResources().getString(R.string.server_error_body) + " (" + error + ")");
        // The dialog only has an acknowledge button and no retry; the user goes back to resend.
        new AlertDialog.Builder(OrderResultActivity.this)
                .setTitle(getResources().getString(R.string.server_error_title))
                .setMessage(getResources().getString(R.string.server_error_body))
                .setPositiveButton(getResources().getString(R.string.understand), null).show();
    }

    // BACK, THE TOOLBAR BUTTON AND THE BUTTON ON SCREEN ALL LEAD TO THE MAIN SCREEN
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(OrderResultActivity.this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, so the order
        // screens are not left behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish also closes this screen in case MainActivity was not already in the task.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate routes here, to the same path as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the current one in shared Data each time it comes to the
        // foreground.
        Data.currentActivity = this;
    }
}
