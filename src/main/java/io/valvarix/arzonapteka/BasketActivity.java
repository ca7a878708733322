/*
 * Shows the shared basket (Data.elemensInTheBasket), keeps its total, and lets the user add more
 * drugs from a search field. Each keystroke cancels the pending Timer and any running suggestion
 * call. A pause of DELAY ms then calls getTrigramsArray, which fills Data.trigramMedicines and a
 * new suggestion adapter. Picking a suggestion either raises the count of a matching basket row up
 * to its maximum, or asks the server whether the first item's drugstore stocks it and appends a
 * new row. The list adapter is built in onCreateOptionsMenu only when the basket is not empty. The
 * basket is restored on resume and before each count, and saved on pause.
 */
package io.valvarix.arzonapteka;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BasketActivity extends AppCompatActivity
{
    /**
     * Holds the total and the next button; it is hidden when the basket is empty.
     */
    private LinearLayout llWithFullTotalSum;

    private MaterialButton nextButton;

    private ProgressBar loadingIndicator;
    private TextView loadingIndicatorText;

    /**
     * The basket rows; its layout manager and adapter are set in onCreateOptionsMenu.
     */
    RecyclerView rv;

    /**
     * Suggestion names for the search field; each successful query replaces it with a new adapter.
     */
    private ArrayAdapter<String> adapterMedicines;

    private MaterialButton addElseButton;

    private AutoCompleteTextView addElseAutoCompleteTextView;

    private TranslateAnimation animateDown;
    private TranslateAnimation animateUp;

    private TextView basketCleared;

    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu is created.
     */
    private MenuItem clearBasket;

    private TextView fullTotalTextView;

    /**
     * Created only when the basket holds items at menu creation.
     */
    private RVProductInBasketAdapter adapter;

    private LinearLayout searchHeaderLayout;

    /**
     * The latest suggestion call; it is cancelled when typing resumes or a newer query starts.
     */
    private Call<TrigramsListStorage> getTrigramsQuery;

    private boolean isShowingAddDrugView = false; // whether the add-drug search header is shown
    /**
     * The last total from calculateAndSetFullTotalSum; it is passed to the adapter so the footer
     * matches.
     */
    private long fullTotalSum;


    /**
     * Debounce timer. A cancelled Timer cannot schedule again, which is why afterTextChanged
     * creates a new one each time.
     */
    private Timer timer = new Timer();

    /**
     * Pause in milliseconds after the last keystroke before suggestions are requested.
     */
    private final long DELAY = 3500L;

    @Override
    protected void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);

        Amplitude.getInstance().logEvent("open_basket");

        setContentView(R.layout.activity_basket);

        // The views are looked up in setVariables, so both calls must come before the total is
        // computed.
        settingToolbar();
        setVariables();

        calculateAndSetFullTotalSum();
    }

    private void settingToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);//Для текста в тулбаре
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow is handled by onSupportNavigateUp, which acts as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // setStatusBarColor exists only from API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) //status bar
        {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    /**
     * Hides the total, the next button and the footer when the basket is empty, but never shows
     * them again; the text is set in either case. Example: rows priced 12000 x 2 and 5000 x 1 give
     * 29000, shown as the result label, then 29000, then the currency label.
     */
    private void calculateAndSetFullTotalSum()
    {

        if(countOfElementsInTheBasket()<=0)
        {
            basketCleared.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            fullTotalTextView.setVisibility(View.GONE);
            llWithFullTotalSum.setVisibility(View.GONE);
        }

        fullTotalSum = calculateFullTotalSum();

        fullTotalTextView.setText(getResources().getString(R.string.result_text) + " " + fullTotalSum +
                " " + getResources().getString(R.string.sum_text));
    }


    /**
     * Restores the basket from storage before reading its size, so the count reflects the saved
     * basket.
     */
    private int countOfElementsInTheBasket()
    {
        Instruments.recoverBasket();
        return Data.elemensInTheBasket.size();
    }


    /**
     * Sums pack price times count over all rows into a long; an empty basket gives 0.
     */
    private long calculateFullTotalSum()
    {
        long fullTotalSum = 0;

        for(int i = 0; i<Data.elemensInTheBasket.size(); i++)
        {
            fullTotalSum += (Data.elemensInTheBasket.get(i).getPriceOfPack() * Data.elemensInTheBasket.get(i).getCount());
        }

        return fullTotalSum;
    }


    /**
     * Shows the header, makes the field focusable, focuses it, opens the drop-down with the
     * current suggestions and raises the keyboard. It does not touch isShowingAddDrugView, so
     * callers toggle it.
     */
    public void slideShow(View V)
    {
        searchHeaderLayout.setVisibility(View.VISIBLE);
        addElseAutoCompleteTextView.setFocusableInTouchMode(true);
        addElseAutoCompleteTextView.requestFocus();
        addElseAutoCompleteTextView.showDropDown();

        Instruments.showSoftKeyboard(this);
    }

    /**
     * Like slideShow, it leaves the flag to the caller.
     */
    public void slideHide()
    {
        searchHeaderLayout.setVisibility(View.GONE);
        addElseAutoCompleteTextView.setFocusableInTouchMode(false);
    }


    private void setVariables()
    {
        // The preferences must be loaded before getTrigramsArray reads the user token from them.
        if(Constants.infoAboutUser == null)
        {
            Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE); //прогружаем данные о пользователе
        }

        loadingIndicator = findViewById(R.id.medicine_loading_indicator);
        loadingIndicatorText = findViewById(R.id.medicine_loading_indicator_text);

        // The maximum becomes 100000, the same range setProgressAnimate animates to.
        this.setProgressMax(loadingIndicator, 1000);

        searchHeaderLayout = findViewById(R.id.search_header);

        rv = findViewById(R.id.rvWithProductsInBasket);
        nextButton = findViewById(R.id.next);
        addElseButton = findViewById(R.id.add_else_button);
        basketCleared = findViewById(R.id.basket_is_clear_text);
        fullTotalTextView = findViewById(R.id.full_total_text);
        llWithFullTotalSum = findViewById(R.id.linear_layout_with_total_sum_and_next_button);

        addElseAutoCompleteTextView = findViewById(R.id.add_else_auto_complete_text_view);

        addElseAutoCompleteTextView.setThreshold(1); //Количество введенных символов для появления выпадающего меню

        // Starts empty; getTrigramsArray fills it from the server.
        adapterMedicines =  new  ArrayAdapter<>(this, R.layout.custom_autocomplete_item, R.id.autoCompleteItem , new ArrayList<>());
        adapterMedicines.setNotifyOnChange(true);
        addElseAutoCompleteTextView.setAdapter(adapterMedicines);
        addElseAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Instruments.hideSoftKeyboard(BasketActivity.this);

                // Clearing the text fires the TextWatcher, which schedules a query for "".
                // getTrigramsArray ignores it because its length is not above 1.
                addElseAutoCompleteTextView.setText("");

                // The name is read from the clicked row's text and matched against basket rows by
                // exact string equality.
                final String medicineName = ((TextView) view.findViewById(R.id.autoCompleteItem)).getText().toString();
                Boolean doesDrugExistInBasket = false;

                for(int i=0; i<Data.elemensInTheBasket.size(); i++)
                {
                    if(Data.elemensInTheBasket.get(i).getNameOfDrug().equals(medicineName))
                    {
                        doesDrugExistInBasket = true;

                        // Maximum count arrives as a string (a stock count, maybe "7.5") and is
                        // parsed here. A drug already at its limit is not incremented, but the row
                        // still refreshes.
                        if(Data.elemensInTheBasket.get(i).getCount()< (int) Double.parseDouble(Data.elemensInTheBasket.get(i).getMaxCount()))
                            Data.elemensInTheBasket.get(i).setCount(Data.elemensInTheBasket.get(i).getCount() + 1);

                        // Recompute the total first, then hand it to the adapter so the footer
                        // shows the new sum.
                        calculateAndSetFullTotalSum();
                        adapter.setFullTotalSum(fullTotalSum);

                        adapter.notifyItemChanged(i);
                        // Hiding the header and flipping the flag keep the add button's next press
                        // in step, so it opens the header again.
                        slideHide();
                        isShowingAddDrugView = !isShowingAddDrugView;
                        break;
                    }
                }

                // An emptied basket has no drugstore to ask (its add button is hidden, but the
                // suggestions of text typed before the clearing may still come).
                if(!doesDrugExistInBasket && Data.elemensInTheBasket.size() > 0)
                {
                    // A non-cancelable dialog keeps the user waiting until the stock check
                    // answers.
                    final ProgressDialog progressDialog = new ProgressDialog(BasketActivity.this);

                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(R.string.check_for_drug_text));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // New drugs are checked against the drugstore of the first item, because
                    // everything in the basket comes from one drugstore.
                    Data.retrofit.sendQuery(Data.sha).queryCheckDrugInCurrentDrugsture(medicineName,
                            Data.elemensInTheBasket.get(0).getDrugstoreID(), Data.countryCode).enqueue(new Callback<CheckInDrugstoreStorage>()
                    {
                        @Override
                        public void onResponse(Call<CheckInDrugstoreStorage> call, Response<CheckInDrugstoreStorage> response)
                        {
                            if(progressDialog != null) progressDialog.dismiss();

                            if(response.body() != null)
                            {
                                if(response.body().data.have)
                                {
                                    // The new row starts at count 1 with the stock count, price
                                    // and good ID from the reply. Its drugstore name, coordinates
                                    // and ID are copied from row 0.
                                    Data.elemensInTheBasket.add(new ElementInBasket(medicineName, 1,
                                            response.body().data.count,
                                            response.body().data.price,
                                            Data.elemensInTheBasket.get(0).getDrugstoreName(),
                                            Data.elemensInTheBasket.get(0).getDrugstoreLatC(),
                                            Data.elemensInTheBasket.get(0).getDrugstoreLongC(),
                                            Data.elemensInTheBasket.get(0).getDrugstoreID(),
                                            response.body().data.goodID));

                                    calculateAndSetFullTotalSum();
                                    adapter.setFullTotalSum(fullTotalSum);

                                    // The appended row is the last one, at index size - 1.
                                    adapter.notifyItemInserted(Data.elemensInTheBasket.size() - 1);
                                    slideHide();
                                    isShowingAddDrugView = !isShowingAddDrugView;
                                }
                                else
                                {
                                    Instruments.showToastMessage(BasketActivity.this,
                                        getResources().getString(R.string.cant_find_drug_text),
                                        2);
                                }
                            }
                            else
                            {
                                // A missing body is treated the same as a drug the drugstore does
                                // not have.
                                Instruments.showToastMessage(BasketActivity.this,
                                    getResources().getString(R.string.cant_find_drug_text),
                                    2);
                            }
                        }

                        @Override
                        public void onFailure(Call<CheckInDrugstoreStorage> call, Throwable t)
                        {
                            if(progressDialog != null) progressDialog.dismiss();

                            Instruments.showToastMessage(BasketActivity.this,
                                    getResources().getString(R.string.cant_find_drug_text),
                                    2);
                        }
                    });
                }
            }
        });
        addElseAutoCompleteTextView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                //User is typing
                if (timer != null)
                {
                    timer.cancel();
                }

                // isExecuted is true once a call is enqueued, so any earlier suggestion request is
                // dropped when the user types again.
                if(getTrigramsQuery != null && getTrigramsQuery.isExecuted())
                {
                    getTrigramsQuery.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                // Query suggestions once the user stops typing for DELAY ms
                final String usersText = s.toString();

                // Each keystroke cancels the old timer in onTextChanged and schedules a fresh one
                // here. Only text left unchanged for 3.5 s reaches getTrigramsArray, which runs on
                // the Timer's background thread.
                timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        getTrigramsArray(usersText);
                    }

                }, DELAY);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the order screen; the basket itself travels through the shared Data list.
                Intent intent = new Intent(BasketActivity.this, OrderInfoActivity.class);
                startActivity(intent);
            }
        });

        addElseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The flag decides whether this button opens or closes the search header.
                if(isShowingAddDrugView)
                {
                    slideHide();
                    isShowingAddDrugView = !isShowingAddDrugView;
                }
                else
                {
                    slideShow(searchHeaderLayout);
                    isShowingAddDrugView = !isShowingAddDrugView;
                }

            }
        });
    }

    /**
     * Runs on the Timer thread, so view changes go through a main-looper Handler. "a" is ignored
     * and "ab" sends a query.
     */
    private void getTrigramsArray(String finalUsersInput)
    {
        if (finalUsersInput.length() > 1) // если лоя поиска введено хотя бы 2 знака
        {
            String detail = "true";

            if(getTrigramsQuery != null && getTrigramsQuery.isExecuted())
            {
                getTrigramsQuery.cancel();
            }

            // The old suggestions are dropped before each request, so the list usually holds only
            // the newest reply.
            Data.trigramMedicines.clear();

            // Shows the loading bar and text and hides and disables the field while the request
            // runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadingIndicatorText.setVisibility(View.VISIBLE);
                    addElseAutoCompleteTextView.setVisibility(View.GONE);
                    addElseAutoCompleteTextView.setEnabled(false);

                    setProgressAnimate(loadingIndicator, 1000);
                }
            });

            // The user token comes from the preferences loaded in setVariables; the other
            // arguments go to the server as given.
            getTrigramsQuery = Data.retrofit.sendQuery(Data.sha).queryGetTrigramListActive(
                    Constants.infoAboutUser.getString("androidtoken", ""),
                    "-3", detail, finalUsersInput, null, Data.countryCode);

            getTrigramsQuery.enqueue(new Callback<TrigramsListStorage>() {

                @Override
                public void onResponse(Call<TrigramsListStorage> call, Response<TrigramsListStorage> trigramsList) {

                    // A usable reply needs both a body and a true "ok" flag; anything else falls
                    // through to onFailure.
                    if (trigramsList.body() != null && trigramsList.body().result) {
                        // The list was cleared before the request, so this is normally empty and
                        // the else branch adds everything. If items are already present, the new
                        // ones are prepended only when the first items differ by equals, so the
                        // same reply is not added twice.
                        if(Data.trigramMedicines.size() > 0
                                && trigramsList.body().trigramDrugs.size() > 0)
                        {
                            if(!Data.trigramMedicines.get(0).equals(trigramsList.body().trigramDrugs.get(0)))
                            {
                                Data.trigramMedicines.addAll(0, trigramsList.body().trigramDrugs);
                            }
                        }
                        else
                        {
                            Data.trigramMedicines.addAll(0, trigramsList.body().trigramDrugs);
                        }

                        ArrayList<String> goodsNamesList = new ArrayList<>();

                        // Walking backwards and inserting at 0 keeps the original order: [A,B,C]
                        // gives [C], then [B,C], then [A,B,C].
                        for(int i = Data.trigramMedicines.size() - 1; i>=0; i--)
                        {
                            goodsNamesList.add(0, Data.trigramMedicines.get(i).fullname);
                        }

                        // Retrofit delivers callbacks on the main thread on Android, so the
                        // adapter can be swapped here directly.
                        adapterMedicines = new ArrayAdapter<>(BasketActivity.this, R.layout.custom_autocomplete_item, R.id.autoCompleteItem, goodsNamesList);
                        addElseAutoCompleteTextView.setAdapter(adapterMedicines);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadingIndicator.setVisibility(View.GONE);
                                loadingIndicatorText.setVisibility(View.GONE);
                                addElseAutoCompleteTextView.setVisibility(View.VISIBLE);
                                addElseAutoCompleteTextView.setEnabled(true);
                            }
                        });


                        // The reply can arrive after the screen closes, so the drop-down is shown
                        // only while the activity is not finishing, and a dead window token is
                        // caught.
                        try{
                            if(!isFinishing()) addElseAutoCompleteTextView.showDropDown();
                        }catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                    // an empty or failed answer gives the field back as a failure does
                    else onFailure(call, null);
                }

                @Override
                public void onFailure(Call<TrigramsListStorage> call, Throwable t) {
                    // Retrofit also reports cancelled calls here, so a superseded query still
                    // re-enables the field.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.setVisibility(View.GONE);
                            loadingIndicatorText.setVisibility(View.GONE);
                            addElseAutoCompleteTextView.setVisibility(View.VISIBLE);
                            addElseAutoCompleteTextView.setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * The maximum is scaled by 100 so the animated integer progress moves in fine steps: 1000
     * gives 100000.
     */
    private void setProgressMax(ProgressBar pb, int max)
    {
        pb.setMax(max * 100);
    }

    private void setProgressAnimate(ProgressBar pb, int progressTo)
    {
        // Animates from 0 to 100000 over 8 s with deceleration; the bar follows time, not the
        // request's real progress.
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", 0, progressTo * 100);
        animation.setDuration(8000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inflate the menu;
        getMenuInflater().inflate(R.menu.menuinbasket, menu);
        // Kept so the clear dialog can hide the item after emptying the basket.
        clearBasket = menu.findItem(R.id.clear_basket);

        // onCreateOptionsMenu runs after onCreate, so fullTotalSum is already computed. The
        // adapter gets the views and the total so it can update them itself.
        if(countOfElementsInTheBasket() > 0)
        {
            //Creating LayoutManager
            LinearLayoutManager llm = new LinearLayoutManager(this);
            rv.setHasFixedSize(true);
            // Caches up to 40 row views and enables drawing caches, which spares rebinding while
            // scrolling.
            rv.setItemViewCacheSize(40);
            rv.setDrawingCacheEnabled(true);
            rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            rv.setLayoutManager(llm);

            //Creating Adapter
            adapter = new RVProductInBasketAdapter(nextButton, clearBasket,
                    basketCleared, fullTotalTextView, llWithFullTotalSum,
                    fullTotalSum, addElseAutoCompleteTextView, searchHeaderLayout);
            rv.setAdapter(adapter);
        }

        // A second count restores the basket again; with no items the clear action is hidden and
        // disabled.
        if(countOfElementsInTheBasket() == 0)
        {
            clearBasket.setVisible(false);
            clearBasket.setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == R.id.clear_basket)
        {
            // Создаем диалоговое окно с двумя кнопками Yes и No
            AlertDialog.Builder clearBasketDialog = new AlertDialog.Builder(BasketActivity.this);
            clearBasketDialog.setTitle(getResources().getString(R.string.clear_text));
            clearBasketDialog.setMessage(getResources().getString(R.string.sure_basket_text));

            // Создаем слушателя для кнопки Yes
            DialogInterface.OnClickListener yesLis = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    // The size is read before clearing, so notifyItemRangeRemoved is told how many
                    // rows went away.
                    int count = Data.elemensInTheBasket.size();
                    Data.elemensInTheBasket.clear();
                    adapter.notifyItemRangeRemoved(0, count);
                    clearBasket.setEnabled(false);
                    clearBasket.setVisible(false);
                    nextButton.setVisibility(View.GONE);
                    basketCleared.setVisibility(View.VISIBLE);
                    fullTotalTextView.setVisibility(View.GONE);
                    llWithFullTotalSum.setVisibility(View.GONE);
                    slideHide();
                }
            };

            clearBasketDialog.setPositiveButton(getResources().getString(R.string.yes_text), yesLis);
            // A null listener means No only closes the dialog.
            clearBasketDialog.setNegativeButton(getResources().getString(R.string.no_text), null);
            clearBasketDialog.show(); // Отображаем диалоговое окно

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The receiver comes from Instruments and is unregistered here, then dropped with
        // deleteReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();

        // Saving on pause lets recoverBasket, on resume and before counts, read the latest basket.
        Instruments.saveBasket();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Records this screen as the current activity in the shared Data.
        Data.currentActivity = this;

        Instruments.recoverBasket();
    }
}
