/*
 * Searches medicines by typed text and keeps a list of chosen medicines with their MNN lists,
 * which can be shared as plain text. Each edit of the search field is debounced through a Timer,
 * and a trigram query then fills the shared Data.trigramMedicinesFull list shown in a suggestions
 * panel. sendSearchMNNRequest takes a medicine, fetches its MNN list and puts it at the top of the
 * shared Data.medicinesArrayForMNN list shown in the main list. The two panels swap visibility:
 * while the suggestions panel is open it hides the chosen list, and the cross button or a chosen
 * medicine brings the list back. setVariables must run after setContentView, since it looks up
 * every view and wires the listeners.
 */
package io.valvarix.arzonapteka;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MNNSearchActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private RecyclerView rv;
    private TextInputLayout searchMNNEditTextView;
    private ArrayAdapter<String> adapterMedicines;
    private RVAdapterForMNN adapter;
    private ShakePhone shakePhone;
    private TextView medicinesListEmpty;
    private RelativeLayout layoutWithMNN;
    private ConstraintLayout appBackground, layoutWithSuggestions;
    private RVAdapterForMNNSuggestionsList adapterSuggestions;
    private RecyclerView rvSuggestions;

    private ProgressBar loadingIndicator;
    private TextView loadingIndicatorText;

    private ImageButton crossSuggestionsButton;

    private TextView suggestionsTextView;
    /**
     * Starts as a live Timer so the first keystroke's cancel has something to stop. Each later
     * edit replaces it with a new one, because a Java Timer that has been cancelled cannot
     * schedule tasks again.
     */
    private Timer timer = new Timer();
    /**
     * Debounce wait in milliseconds. A keystroke followed by another within 100 ms never sends its
     * own query.
     */
    private final long DELAY = 100;
    /**
     * Holds the latest trigram call so that a newer keystroke can cancel it.
     */
    private Call<TrigramsListStorage> getTrigramsQuery;

    private ExtendedFloatingActionButton fabShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Amplitude.getInstance().logEvent("open_mnn");

        setContentView(R.layout.activity_mnnsearch);
        settingToolbar();
        setVariables();
    }

    private void settingToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // setStatusBarColor exists only from Lollipop, so older devices keep the theme's status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    private void setVariables() {
        // getTrigramsArray and showCantFindMedicineInCatalogAlert read this shared preferences
        // handle, so it is loaded here when nothing else has set it yet.
        if(Constants.infoAboutUser == null)
            Constants.infoAboutUser = getSharedPreferences("usersettings", MODE_PRIVATE);

        loadingIndicator = findViewById(R.id.medicine_loading_indicator);
        loadingIndicatorText = findViewById(R.id.medicine_loading_indicator_text);
        // The max becomes 1000 * 100 = 100000, the same end value setProgressAnimate animates to,
        // so the bar reaches full exactly when the animation ends.
        setProgressMax(loadingIndicator, 1000);
        // The chosen list is a static shared list. Clearing it on every create makes a new screen
        // start empty. The adapter built below wraps this same list object, so later inserts only
        // need a notify call.
        Data.medicinesArrayForMNN.clear();

        layoutWithSuggestions = findViewById(R.id.layout_with_mnn_suggestions_info);
        crossSuggestionsButton = findViewById(R.id.cross_suggestions_list_button);
        // Wraps the shared suggestions list itself; getTrigramsArray and
        // showCantFindMedicineInCatalogAlert change that list and then notify this adapter.
        adapterSuggestions = new RVAdapterForMNNSuggestionsList(Data.trigramMedicinesFull);
        rvSuggestions = this.findViewById(R.id.rv_with_suggestions_list);
        suggestionsTextView = findViewById(R.id.suggestions_text_view);
        layoutWithMNN = findViewById(R.id.layout_with_mnn);

        RecyclerView.LayoutManager llmSuggestions = new LinearLayoutManager(this);
        rvSuggestions.setHasFixedSize(true);
        rvSuggestions.setItemViewCacheSize(100);
        rvSuggestions.setDrawingCacheEnabled(true);
        rvSuggestions.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvSuggestions.setLayoutManager(llmSuggestions);
        rvSuggestions.setAdapter(adapterSuggestions);

        crossSuggestionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the suggestions panel without touching its contents and shows the chosen
                // list again.
                layoutWithMNN.setVisibility(View.VISIBLE);
                layoutWithSuggestions.setVisibility(View.GONE);
            }
        });

        appBackground = findViewById(R.id.main_background);

        appBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background hides the keyboard.
                Instruments.hideSoftKeyboard(MNNSearchActivity.this);
            }
        });

        fabShare = findViewById(R.id.fab_share);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("click_share_mnn");

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT,
                        "Share Subject");

                StringBuilder shareString = new StringBuilder();
                // Each chosen medicine adds its label and full name, a blank line, the MNN
                // description label, one MNN per line, and then a separator. For example, a
                // medicine with two MNNs gives the name line, a blank line, the label, two MNN
                // lines, a blank line, the underscores and one more blank line.
                for (int allMedicines = 0; allMedicines < Data.medicinesArrayForMNN.size(); allMedicines++) {
                    shareString.append(getResources().getString(R.string.medicine)).append(Data.medicinesArrayForMNN.get(allMedicines).fullname).append("\n\n").append(getResources().getString(R.string.mnn_desc_text));
                    for (int allNumbers = 0; allNumbers < Data.medicinesArrayForMNN.get(allMedicines).listOfMNNs.size(); allNumbers++) {
                        shareString.append(Data.medicinesArrayForMNN.get(allMedicines).listOfMNNs.get(allNumbers)).append("\n");
                    }
                    shareString.append("\n").append("___________").append("\n\n");
                }

                // The app footer is added once, after all the medicines.
                shareString.append("ArzonApteka\n" +
                        "Android:\n" +
                        "https://share.example/android\n" +
                        "iOS:\n" +
                        "http://share.example/ios");

                share.putExtra(Intent.EXTRA_TEXT,
                        shareString.toString());

                startActivity(share);
            }
        });

        rv = findViewById(R.id.rv_with_medicines_list);

        medicinesListEmpty = findViewById(R.id.medicines_list_is_clear_text);

        shakePhone = new ShakePhone(this);

        RecyclerView.LayoutManager llm = new LinearLayoutManager(this);
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(100);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv.setLayoutManager(llm);
        adapter = new RVAdapterForMNN(Data.medicinesArrayForMNN);
        rv.setAdapter(adapter);

        searchMNNEditTextView = findViewById(R.id.add_else_auto_complete_text_view);
        adapterMedicines = new ArrayAdapter<String>(this, R.layout.custom_autocomplete_item, R.id.autoCompleteItem, new ArrayList<String>());
        adapterMedicines.setNotifyOnChange(true);

        // onTextChanged stops the pending timer and any trigram call still running, and
        // afterTextChanged then starts a new timer. As a result, only the last edit in a quick
        // burst reaches getTrigramsArray, which runs on the Timer's background thread.
        searchMNNEditTextView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                }
                if (getTrigramsQuery != null && getTrigramsQuery.isExecuted()) {
                    getTrigramsQuery.cancel();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is copied to a String now, because the Editable keeps changing as the
                // user types.
                final String usersText = s.toString();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getTrigramsArray(usersText);
                    }
                }, DELAY);
            }
        });
    }

    /**
     * Adds a medicine to the chosen list by fetching its MNN list from the server, unless a
     * medicine with the same fullname is already there; in that case it only brings the list back
     * into view.
     */
    void sendSearchMNNRequest(final TrigramsListStorage.Medicine medicine) {
        Instruments.hideSoftKeyboard(this);
        // Clearing the field fires the text watcher. That cancels any pending timer and trigram
        // call, and the empty text is too short to start a new query.
        searchMNNEditTextView.getEditText().setText("");
        boolean isNewMedicine = true;
        // Duplicates are found by comparing fullname with every entry already chosen.
        for (int allMedicines = 0; allMedicines < Data.medicinesArrayForMNN.size(); allMedicines++) {
            if (Data.medicinesArrayForMNN.get(allMedicines).fullname.equals(medicine.fullname)) {
                isNewMedicine = false;
            }
        }

        if (isNewMedicine) {
            // The dialog cannot be cancelled and blocks the screen until a callback closes it.
            // Every callback branch below dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.loading_drug_stores));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Looks up the MNN list by the medicine's full name and the current country code.
            Data.retrofit.sendQuery(Data.sha).querySearchMNNs(medicine.fullname, Data.countryCode).enqueue(new Callback<MNNResultStorage>() {
                @Override
                public void onResponse(Call<MNNResultStorage> call, Response<MNNResultStorage> response) {
                    if (response.body() != null) {
                        if (response.body().result) {
                            // The new entry copies the suggestion's fields and takes the MNN list
                            // of the first item in the response data. It goes in at index 0 so the
                            // newest choice is at the top, and notifyItemInserted(0) matches that
                            // position.
                            Data.medicinesArrayForMNN.add(0, new TrigramsListStorage.MedicineWithMNN(medicine.fullname, medicine.name, medicine.vendor, medicine.country, medicine.indicator, medicine.minPrice, medicine.photoUrl, response.body().listOfMedicines.data.get(0).getListOfMNNs(), medicine.forAnimal));

                            adapter.notifyItemInserted(0);

                            rv.setVisibility(View.VISIBLE);
                            medicinesListEmpty.setVisibility(View.GONE);

                            // The share button appears once the list holds at least one medicine.
                            fabShare.setVisibility(View.VISIBLE);

                            layoutWithSuggestions.setVisibility(View.GONE);
                            layoutWithMNN.setVisibility(View.VISIBLE);

                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } else {
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            // Only error code 2 shows a nothing-found toast; any other error code
                            // just closes the dialog.
                            if (response.body().error == 2)
                                Instruments.showToastMessage(MNNSearchActivity.this, getResources().getString(R.string.nothing_found), Toast.LENGTH_LONG);
                        }
                    } else {
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        // A response with no body is shown as a server error dialog.
                        new AlertDialog.Builder(MNNSearchActivity.this)
                                .setTitle(getResources().getString(R.string.server_error_title))
                                .setMessage(getResources().getString(R.string.server_error_body))
                                .setPositiveButton(getResources().getString(R.string.understand), null)
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<MNNResultStorage> call, Throwable t) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // A network failure shows the internet_on message.
                    Instruments.showToastMessage(MNNSearchActivity.this, getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
                }
            });
        } else {
            // A medicine that is already chosen sends no request and just returns to the list.
            layoutWithSuggestions.setVisibility(View.GONE);
            layoutWithMNN.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the Timer thread, so every view change is posted to the main looper. Only texts of
     * two or more characters start a query: "a" does nothing, while "ab" sends one.
     */
    private void getTrigramsArray(final String usersText) {
        if (usersText.length() > 1) {
            // Cancels a still-running earlier call so its results cannot be merged into the list
            // after this call's results.
            if (getTrigramsQuery != null && getTrigramsQuery.isExecuted())
                getTrigramsQuery.cancel();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // On first show the suggestions panel is reset and replaces the chosen list;
                    // when it is already showing, the old suggestions go (on the main thread, with
                    // their notify) and the loading indicator comes back.
                    if (layoutWithSuggestions.getVisibility() != View.VISIBLE) {
                        Data.trigramMedicinesFull.clear();
                        adapterSuggestions.notifyDataSetChanged();
                        rvSuggestions.scrollToPosition(0);
                        loadingIndicator.setVisibility(View.VISIBLE);
                        loadingIndicatorText.setVisibility(View.VISIBLE);
                        suggestionsTextView.setVisibility(View.GONE);
                        layoutWithMNN.setVisibility(View.GONE);
                        layoutWithSuggestions.setVisibility(View.VISIBLE);
                    } else {
                        Data.trigramMedicinesFull.clear();
                        adapterSuggestions.notifyDataSetChanged();
                        loadingIndicator.setVisibility(View.VISIBLE);
                        loadingIndicatorText.setVisibility(View.VISIBLE);
                    }
                    // Restarts the bar from 0 each time a query begins.
                    setProgressAnimate(loadingIndicator, 1000);
                }
            });

            // Sends the stored android token (empty when none is saved), the typed text and the
            // country code. The call is kept in getTrigramsQuery so the next edit can cancel it.
            getTrigramsQuery = Data.retrofit.sendQuery(Data.sha).queryGetTrigramListFull(Constants.infoAboutUser.getString("androidtoken", ""), "-3", "true", usersText, Data.countryCode);
            getTrigramsQuery.enqueue(new Callback<TrigramsListStorage>() {
                @Override
                public void onResponse(Call<TrigramsListStorage> call, Response<TrigramsListStorage> response) {
                    if (response.body() != null) {
                        if (response.body().result) {
                            // Results are placed in front of whatever the list holds. If both the
                            // list and the batch are non-empty and the batch's first item equals
                            // the list's current first item, the batch is not added again. An
                            // empty list or an empty batch always takes the add path.
                            if(Data.trigramMedicinesFull.size() > 0 && response.body().trigramDrugs.size() > 0) {
                                if(!Data.trigramMedicinesFull.get(0).equals(response.body().trigramDrugs.get(0)))
                                    Data.trigramMedicinesFull.addAll(0, response.body().trigramDrugs);
                            } else
                                Data.trigramMedicinesFull.addAll(0, response.body().trigramDrugs);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Once data is in, the indicator is hidden, the header is
                                    // shown and the list scrolls back to the top.
                                    loadingIndicator.setVisibility(View.GONE);
                                    loadingIndicatorText.setVisibility(View.GONE);

                                    suggestionsTextView.setVisibility(View.VISIBLE);

                                    adapterSuggestions.notifyDataSetChanged();
                                    rvSuggestions.scrollToPosition(0);
                                }
                            });
                        } else {
                            // A false result is treated as nothing found, and the typed text is
                            // passed on.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingIndicator.setVisibility(View.GONE);
                                    loadingIndicatorText.setVisibility(View.GONE);
                                    showCantFindMedicineInCatalogAlert(usersText);
                                }
                            });
                        }
                    } else {
                        // A response with no body gets the same not-found display as a false
                        // result.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadingIndicator.setVisibility(View.GONE);
                                loadingIndicatorText.setVisibility(View.GONE);

                                showCantFindMedicineInCatalogAlert(usersText);
                            }
                        });
                    }
                }

                // A call cancelled by a newer keystroke leaves the indicator to the newer call.
                @Override
                public void onFailure(Call<TrigramsListStorage> call, Throwable t) {
                    if (call.isCanceled()) return;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadingIndicator.setVisibility(View.GONE);
                            loadingIndicatorText.setVisibility(View.GONE);
                            Instruments.showToastMessage(MNNSearchActivity.this, getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
                        }
                    });
                }
            });
        }
    }

    /**
     * Empties the suggestions and puts the not-found text in the header, so the panel stays open
     * and shows only that message.
     */
    private void showCantFindMedicineInCatalogAlert(String usersText) {
        String usersPhone = null;

        if(Constants.infoAboutUser.contains("phone")) {
            usersPhone = Constants.infoAboutUser.getString("phone", "");
        }

        Data.trigramMedicinesFull.clear();
        adapterSuggestions.notifyDataSetChanged();
        rvSuggestions.scrollToPosition(0);

        suggestionsTextView.setText(getResources().getString(R.string.medicine_not_found));
        suggestionsTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Multiplies by 100 to give the bar fine steps. Pass the same seconds value that
     * setProgressAnimate gets, so the animation ends exactly at the max.
     */
    private void setProgressMax(ProgressBar pb, int seconds) {
        pb.setMax(seconds * 100);
    }

    private void setProgressAnimate(ProgressBar pb, int seconds) {
        // Animates the progress property from 0 to seconds * 100 over a fixed 8000 ms whatever the
        // seconds value is. It moves fast at first and then slows, so the bar keeps moving while a
        // query waits.
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", 0, seconds * 100);
        animation.setDuration(8000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The home item goes back and also finishes this activity.
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shake listener and broadcast receiver are released while the screen is hidden, and
        // onResume registers the shake listener again.
        shakePhone.unregListener();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shakePhone.regListener(this);
        // Marks this screen as the current activity each time it comes to the front.
        Data.currentActivity = this;
    }
}
