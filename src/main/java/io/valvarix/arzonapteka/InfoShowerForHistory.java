/*
 * Shows the search history kept in Data.myHistory as a RecyclerView list, lets the user wipe it
 * after a yes/no dialog, and reopens a tapped entry in MainActivity. onCreate decides once, from
 * the size of Data.myHistory, whether to build the list and its adapter or only show the
 * empty-history text. Clearing empties Data.myHistory, calls Instruments.removeMyHistory and
 * refreshes the adapter built over that same list. Each resume stores this activity in
 * Data.currentActivity, and each pause unregisters the receiver from
 * Instruments.getBroadcastReceiver and then calls Instruments.deleteReceiver.
 */
package io.valvarix.arzonapteka;

import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Arrays;

public class InfoShowerForHistory extends AppCompatActivity {

    private MaterialButton clearHistory;
    /**
     * Built only when history had entries at onCreate, and left null otherwise; it is constructed
     * over Data.myHistory, so the clear handler empties that list and then notifies it.
     */
    private RVAdapterForHistory adapter;
    private TextView historyClearedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 'USER EVENT'
        Amplitude.getInstance().logEvent("open_list_of_search_history");

        setContentView(R.layout.activity_info_shower_for_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);


        clearHistory = findViewById(R.id.clearHistory);
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is removed until the user confirms; the No button has a null listener,
                // so it only closes the dialog.
                new AlertDialog.Builder(InfoShowerForHistory.this)
                        .setTitle(getResources().getString(R.string.clear_text))
                        .setMessage(getResources().getString(R.string.sure_history_text))
                        .setPositiveButton(getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //удаление истории
                                if (Data.myHistory.size() != 0) {
                                    // The size check makes a confirm on an already empty history
                                    // do nothing, and the adapter is not touched.
                                    Data.myHistory.clear();
                                    Instruments.removeMyHistory();

                                    // Swap the clear button for the empty-history text, the same
                                    // state onCreate shows when it starts with no entries.
                                    clearHistory.setVisibility(View.GONE);
                                    historyClearedText.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }).setNegativeButton(getResources().getString(R.string.no_text), null).show();

            }
        });

        // Looked up after the click listener is attached; the handler reads it only when tapped,
        // by which time onCreate has assigned it.
        historyClearedText = findViewById(R.id.history_is_clear_text);
        //есть ли история?
        if (Data.myHistory.size() > 0) {
            clearHistory.setVisibility(View.VISIBLE);

            //получение ссылки на рекьвью
            RecyclerView rv = findViewById(R.id.rvForHistory);
            //теперь настройка рекьвью
            rv.setHasFixedSize(true);
            // Keeps up to 40 off-screen item views bound, so scrolling back to them does not
            // rebind them.
            rv.setItemViewCacheSize(40);
            rv.setDrawingCacheEnabled(true);
            rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            //кликабельность для рекьвью
            rv.addOnItemTouchListener(new RecyclerItemClickListener(this, rv, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    //переход на активити с препаратом по клику на ячейку рекьвью
                    Intent intent = new Intent(InfoShowerForHistory.this, MainActivity.class);
                    // If MainActivity is already in the task, every activity above it is closed
                    // before it is started with this intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Each history entry stores its fields as newline-joined strings, so splitting
                    // on "\n" turns them back into lists. The five lists are expected to line up
                    // index by index; an entry like "A\nB" gives two names and needs two vendors,
                    // countries and photos; a last medicine's empty vendor or country is kept.
                    ArrayList<String> full_medicines = new ArrayList<String>(Arrays.asList(Data.myHistory.get(position).getFullnameOfMedicine().split("\n")));
                    ArrayList<String> medicines = new ArrayList<String>(Arrays.asList(Data.myHistory.get(position).getNameOfMedicine().split("\n")));
                    ArrayList<String> vendors = new ArrayList<String>(Arrays.asList(Data.myHistory.get(position).getVendorOfMedicine().split("\n", -1)));
                    ArrayList<String> countries = new ArrayList<String>(Arrays.asList(Data.myHistory.get(position).getCountryOfMedicine().split("\n", -1)));
                    ArrayList<String> photos = new ArrayList<String>(Arrays.asList(Data.myHistory.get(position).getPhotoOfMedicine().split("\n")));

                    // Each list goes under its own key, and ArrayList extras keep element order,
                    // so the index alignment between the five lists survives the hand-off.
                    intent.putStringArrayListExtra("searchedMedicines", medicines);
                    intent.putStringArrayListExtra("searchedFullMedicines", full_medicines);
                    intent.putStringArrayListExtra("searchedVendor", vendors);
                    intent.putStringArrayListExtra("searchedCountry", countries);
                    intent.putStringArrayListExtra("searchedPhoto", photos);

                    startActivity(intent);
                    // Closing this screen means Back from MainActivity does not land on the
                    // history list again.
                    finish();
                }

                // Long presses are ignored.
                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

            //установка лейаут и адаптера для рекьвью
            LinearLayoutManager llm = new LinearLayoutManager(this);
            rv.setLayoutManager(llm);
            adapter = new RVAdapterForHistory(Data.myHistory);
            rv.setAdapter(adapter);

        } else {
            // With no history at start, no adapter or list setup happens and only the
            // empty-history text appears.
            historyClearedText.setVisibility(View.VISIBLE);
        }

        // Enables the toolbar up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up runs the Back handling and then finish; returning true keeps the superclass from
            // handling the item too.
            onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is unregistered first, then Instruments.deleteReceiver is called, on every
        // pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume so Data.currentActivity names whichever of these screens is in front.
        Data.currentActivity = this;
    }
}
