/*
 * Lists the notifications from Data.NOTIFS in a RecyclerView, with an up arrow to go back.
 * onCreate copies Data.NOTIFS into its own cards list and hands that list to RVAdapterForNotifs,
 * so items added to Data.NOTIFS later appear only when the screen is created again. Like the other
 * list screens, it records itself in Data.currentActivity on resume and unregisters the
 * Instruments receiver on pause.
 */
package io.valvarix.arzonapteka;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;

import java.util.ArrayList;

public class InfoShowerForNotifs extends AppCompatActivity {

    /**
     * Snapshot of Data.NOTIFS taken in onCreate; the adapter shows this list, not the shared one.
     */
    ArrayList<FirstLaunchDataStorage.Data.NotificationStorage> cards;
    RecyclerView rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 'USER EVENT'
        Amplitude.getInstance().logEvent("open_list_of_news");
        setContentView(R.layout.activity_info_shower_for_notifs);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        cards = new ArrayList<>();

        //инициализация рекьвью
        rv = (RecyclerView)findViewById(R.id.rvForNews);
        //теперь настройка рекьвью
        rv.setHasFixedSize(true);
        // Up to 40 off-screen item views stay bound, which cuts rebinding while scrolling.
        rv.setItemViewCacheSize(40);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        cards.addAll(Data.NOTIFS);

        //установка лейаут и адаптера для рекьвью
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        RVAdapterForNotifs adapter = new RVAdapterForNotifs(cards);
        rv.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up acts as Back followed by finish, and returning true marks the item handled.
            onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the shared receiver on every pause, before Instruments.deleteReceiver is
        // called.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Data.currentActivity = this;
    }
}
