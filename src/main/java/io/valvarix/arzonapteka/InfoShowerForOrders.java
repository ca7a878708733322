/*
 * Shows the user's orders from Data.myOrders in a RecyclerView and lets the user clear them all
 * after confirming. onCreate calls Instruments.recoverMyOrders before checking the list size. It
 * then builds the list, the clear button and the bottom shadow only when orders exist, and
 * otherwise shows the empty-orders text. Clearing calls Instruments.removeMyOrders, empties
 * Data.myOrders and refreshes the adapter built over that list. Resume and pause handle
 * Data.currentActivity and the Instruments receiver as the other list screens do.
 */
package io.valvarix.arzonapteka;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;

public class InfoShowerForOrders extends AppCompatActivity {

    private MaterialButton clearOrders;
    private RVAdapterForOrders adapter;
    private TextView ordersClearedText;
    /**
     * Shown and hidden together with the clear button.
     */
    private View shadowBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 'USER EVENT'
        Amplitude.getInstance().logEvent("open_list_of_orders");

        setContentView(R.layout.activity_info_shower_for_orders);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        clearOrders = findViewById(R.id.clearOrders);
        shadowBottom = findViewById(R.id.bottomShadow);
        clearOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Orders are removed only after Yes; No just closes the dialog.
                new AlertDialog.Builder(InfoShowerForOrders.this)
                        .setTitle(getResources().getString(R.string.clear_text))
                        .setMessage(getResources().getString(R.string.sure_orders_text))
                        .setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //удаление заказов
                                if (Data.myOrders.size() != 0) {
                                    // Runs only when orders remain, and calls
                                    // Instruments.removeMyOrders before emptying the in-memory
                                    // list.
                                    Instruments.removeMyOrders();
                                    Data.myOrders.clear();
                                    // Hide the button and its shadow and show the empty text,
                                    // matching the state onCreate shows when there are no orders.
                                    clearOrders.setVisibility(View.GONE);
                                    shadowBottom.setVisibility(View.GONE);
                                    ordersClearedText.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.no_text), null).show();
            }
        });

        // Assigned after the click listener is attached; the handler reads it only on a tap, once
        // onCreate has finished.
        ordersClearedText = findViewById(R.id.orders_is_clear_text);
        // Called before the size check, so whether the list or the empty text appears depends on
        // Data.myOrders after this call.
        Instruments.recoverMyOrders();
        //есть ли заказы?
        if (Data.myOrders.size() > 0) {
            clearOrders.setVisibility(View.VISIBLE);
            shadowBottom.setVisibility(View.VISIBLE);

            //получение ссылки на рекьвью
            RecyclerView rv = findViewById(R.id.rvForOrders);
            //теперь настройка рекьвью
            rv.setHasFixedSize(true);
            rv.setItemViewCacheSize(40);
            rv.setDrawingCacheEnabled(true);
            rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            //установка лейаут и адаптера для рекьвью
            LinearLayoutManager llm = new LinearLayoutManager(this);
            rv.setLayoutManager(llm);
            // Created only when orders exist at start; otherwise it stays null.
            adapter = new RVAdapterForOrders(Data.myOrders);
            rv.setAdapter(adapter);

        } else {
            ordersClearedText.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            // Up runs the Back handling and then finish; returning true marks the item handled.
            finish();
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
        // Updated on every resume so Data.currentActivity points at this screen while it is in
        // front.
        Data.currentActivity = this;
    }
}
