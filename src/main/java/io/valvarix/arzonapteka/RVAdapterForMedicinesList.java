/*
 * Binds the user's chosen medicines to cards showing name, vendor, country, an optional minimum
 * price, an indicator bar whose width comes from the entry's indicator value, and a photo or a
 * placeholder. Each card wires three actions: an info icon that opens an explanatory dialog, an
 * analogues button that queries the server by the medicine's ATX code and swaps the search layout
 * for an analogues panel, and a cross button that removes the entry from
 * Data.medicinesArrayForSearch. The constructor receives views from both layouts, so the adapter
 * switches screens directly instead of reporting back. Context is captured when holders are
 * created and is cast to Activity and MainActivity in the handlers.
 */
package io.valvarix.arzonapteka;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RVAdapterForMedicinesList extends RecyclerView.Adapter<RVAdapterForMedicinesList.PersonViewHolder> {

    /**
     * Looks up every child view once per inflated card, so binds only set values and listeners.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView NameOfMedicine;
        ImageView ImageOfMedicine;
        ImageButton crossButton;
        TextView VendorOfMedicine;
        TextView CountryOfMedicine;
        View Indicator;
        ImageView IndicatorInfo;
        TextView MinPriceOfMedicine;
        LinearLayout LoadingPanelMedPhoto;
        ProgressBar ProgressBarMedPhoto;
        LinearLayout IndicatorLL;
        MaterialButton AnaloguesButton;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cvForMedicineList);
            NameOfMedicine = (TextView)itemView.findViewById(R.id.nameOfMedicine);
            ImageOfMedicine = (ImageView)itemView.findViewById(R.id.imageOfMedicine);
            crossButton = (ImageButton)itemView.findViewById(R.id.cross_medicine_card_button);
            VendorOfMedicine = (TextView)itemView.findViewById(R.id.vendorOfMedicine);
            CountryOfMedicine = (TextView)itemView.findViewById(R.id.countryOfMedicine);
            Indicator = itemView.findViewById(R.id.indicator_inner);
            IndicatorInfo = (ImageView)itemView.findViewById(R.id.indicator_info);
            MinPriceOfMedicine = (TextView)itemView.findViewById(R.id.min_price_info);
            LoadingPanelMedPhoto = (LinearLayout)itemView.findViewById(R.id.loading_panel_med_image);
            ProgressBarMedPhoto = (ProgressBar)itemView.findViewById(R.id.progress_bar_med_image);
            IndicatorLL = (LinearLayout)itemView.findViewById(R.id.indicator_ll);
            AnaloguesButton = (MaterialButton)itemView.findViewById(R.id.analogues_button);
        }
    }

    /**
     * Read by position on each bind and for the item count; held by reference.
     */
    List<TrigramsListStorage.Medicine> arrayOfInformation;
    /**
     * Set in onCreateViewHolder; binds and every handler rely on a holder having been created
     * first.
     */
    Context context;
    RecyclerView rv;
    ConstraintLayout medicinesListEmpty;
    TextInputLayout searchFieldMedicine;
    /**
     * Search-screen views that the cross button hides once the last medicine is removed.
     */
    MaterialButton addElseButton, searchButton;
    ConstraintLayout layoutWithSearch;

    /**
     * Analogues-panel views, filled from the tapped medicine after a successful analogues reply.
     */
    ConstraintLayout layoutWithAnalogues;
    RecyclerView rvAnalogues;
    RVAdapterForAnaloguesList adapterAnalogues;
    TextView analoguesMedicineText;
    TextView analoguesVendorText;
    TextView analoguesCountryText;
    TextView analoguesMinPriceText;
    LinearLayout analoguesLoadingPanel;
    ProgressBar analoguesProgressBar;
    ImageView analoguesImage;

    /**
     * One shared dialog, shown when an analogues request starts and dismissed in both the reply
     * and the failure callback.
     */
    ProgressDialog progressDialog;
    /**
     * Passed unchanged into every analogues query.
     */
    String regionCode;

    RVAdapterForMedicinesList(List<TrigramsListStorage.Medicine> arrayOfInformation, RecyclerView rv,
                              ConstraintLayout medicinesListEmpty, TextInputLayout searchFieldMedicine,
                              MaterialButton addElseButton, MaterialButton searchButton, ConstraintLayout layoutWithSearch,
                              ConstraintLayout layoutWithAnalogues, RecyclerView rvAnalogues,
                              RVAdapterForAnaloguesList adapterAnalogues, TextView analoguesMedicineText,
                              TextView analoguesVendorText, TextView analoguesCountryText, TextView analoguesMinPriceText,
                              LinearLayout analoguesLoadingPanel, ProgressBar analoguesProgressBar,
                              ImageView analoguesImage, ProgressDialog progressDialog, String regionCode){

        this.arrayOfInformation = arrayOfInformation;
        this.rv = rv;
        this.medicinesListEmpty = medicinesListEmpty;
        this.searchFieldMedicine = searchFieldMedicine;
        this.addElseButton = addElseButton;
        this.searchButton = searchButton;
        this.layoutWithSearch = layoutWithSearch;

        this.layoutWithAnalogues = layoutWithAnalogues;
        this.rvAnalogues = rvAnalogues;
        this.adapterAnalogues = adapterAnalogues;
        this.analoguesMedicineText = analoguesMedicineText;
        this.analoguesVendorText = analoguesVendorText;
        this.analoguesCountryText = analoguesCountryText;
        this.analoguesMinPriceText = analoguesMinPriceText;
        this.analoguesLoadingPanel = analoguesLoadingPanel;
        this.analoguesProgressBar = analoguesProgressBar;
        this.analoguesImage = analoguesImage;
        this.progressDialog = progressDialog;
        this.regionCode = regionCode;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_for_medicines_list, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        context = viewGroup.getContext();

        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int position) {
        personViewHolder.NameOfMedicine.setText(arrayOfInformation.get(position).name);
        personViewHolder.VendorOfMedicine.setText(arrayOfInformation.get(position).vendor);
        personViewHolder.CountryOfMedicine.setText(arrayOfInformation.get(position).country);
        // The price line appears only when minPrice is neither the text "null" nor empty; it is
        // formatted with from_price_text and Data.currencyText, and hidden otherwise so a recycled
        // card does not keep an old price.
        if (!arrayOfInformation.get(position).minPrice.equals("null") &&
                !arrayOfInformation.get(position).minPrice.equals("")) {
            personViewHolder.MinPriceOfMedicine.setText(
                    context.getResources().getString(
                            R.string.from_price_text, arrayOfInformation.get(position).minPrice, Data.currencyText));
            personViewHolder.MinPriceOfMedicine.setVisibility(View.VISIBLE);
        }
        else {
            personViewHolder.MinPriceOfMedicine.setVisibility(View.GONE);
        }
        // A null indicator, the text "null" or an empty string hides the whole indicator row.
        if (arrayOfInformation.get(position).indicator != null) {
            if (!arrayOfInformation.get(position).indicator.equals("null") && !arrayOfInformation.get(position).indicator.equals("")) {
                // The value must parse as a double; it is scaled by 0.83, truncated, and raised to
                // at least 10 before Instruments.inDP. For example "60" gives 49.8, then 49, then
                // inDP(context, 49), while "5" gives 4.15, then 4, then 10.
                double indicatorDouble = Double.parseDouble(arrayOfInformation.get(position).indicator) * 0.83;
                int indicatorInt = (int)indicatorDouble;
                if (indicatorInt < 10){
                    indicatorInt = Instruments.inDP(context, 10);
                }
                else {
                    indicatorInt = Instruments.inDP(context, indicatorInt);
                }
                // The width is written into the existing layout params and set back on the view so
                // the new size takes effect.
                personViewHolder.Indicator.getLayoutParams().width = indicatorInt;
                personViewHolder.Indicator.setLayoutParams(personViewHolder.Indicator.getLayoutParams());
                personViewHolder.IndicatorLL.setVisibility(View.VISIBLE);
            } else {
                personViewHolder.IndicatorLL.setVisibility(View.GONE);
            }
        } else {
            personViewHolder.IndicatorLL.setVisibility(View.GONE);
        }
        personViewHolder.IndicatorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built fresh on each tap from string resources; its only button cancels it, and a
                // touch outside also closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.indicator_text))
                        .setCancelable(false)
                        .setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setTitle(context.getResources().getString(R.string.indicator_title))
                        .setIcon(R.drawable.info_icon);
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }
        });
        // Filling ImageView. If its URL is not filled, a placeholder image is shown
        if (!arrayOfInformation.get(position).photoUrl.equals("null") && !arrayOfInformation.get(position).photoUrl.equals("")) {
            // photoUrl must not be null here because equals is called on it; the loader gets the
            // loading panel and progress bar with the target image.
            Instruments.loadImgToMedicinesList(personViewHolder.ImageOfMedicine,
                    arrayOfInformation.get(position).photoUrl, personViewHolder.LoadingPanelMedPhoto, personViewHolder.ProgressBarMedPhoto);
        }
        else {
            // Visibility is set explicitly because a recycled holder may still hold the state of
            // an earlier image load.
            personViewHolder.LoadingPanelMedPhoto.setVisibility(View.GONE);
            personViewHolder.ImageOfMedicine
                    .setVisibility(View.VISIBLE);
            personViewHolder.ImageOfMedicine
                    .setImageResource(R.drawable.pill_image);
        }
        personViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card body only closes the soft keyboard; the context must be an
                // Activity.
                Instruments.hideSoftKeyboard((Activity)context);
            }
        });
        // Only the exact strings "true" or "True" show the analogues button; null or any other
        // text, including "TRUE", hides it.
        if (arrayOfInformation.get(position).hasAnalogues != null){
            if (arrayOfInformation.get(position).hasAnalogues.equals("true") ||
                    arrayOfInformation.get(position).hasAnalogues.equals("True")){
                personViewHolder.AnaloguesButton.setVisibility(View.VISIBLE);
            } else {
                personViewHolder.AnaloguesButton.setVisibility(View.GONE);
            }
        } else {
            personViewHolder.AnaloguesButton.setVisibility(View.GONE);
        }
        personViewHolder.AnaloguesButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_analogues_button");
                // The dialog is dismissed on the reply; a network failure also says so.
                progressDialog.show();
                // Sends the saved android token (empty if none is saved), the region code, the
                // literal "true", a null argument, the tapped medicine's ATX code and
                // Data.countryCode; enqueue runs the call asynchronously and reports back through
                // the callback below.
                Call<TrigramsListStorage> call = Data.retrofit.sendQuery(Data.sha).queryGetTrigramListActive(
                        Constants.infoAboutUser.getString("androidtoken", ""),
                        regionCode, "true", null, arrayOfInformation.get(position).atxCode, Data.countryCode);
                call.enqueue(new Callback<TrigramsListStorage>() {
                    @Override
                    public void onResponse(Call<TrigramsListStorage> call, Response<TrigramsListStorage> response) {
                        progressDialog.dismiss();
                        // A null body or a false result leaves the screen as it was, apart from
                        // the dismissed dialog.
                        if (response.body() != null) {
                            if (response.body().result) {
                                // Clearing first makes the shared array hold only this reply's
                                // drugs; adding at index 0 of an empty list is the same as
                                // appending.
                                Data.analoguesArray.clear();
                                Data.analoguesArray.addAll(0, response.body().trigramDrugs);
                                // All view changes are posted to the main looper so they run on
                                // the UI thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Hide the search layout; the analogues list is shown last
                                        layoutWithSearch.setVisibility(View.GONE);

                                        // The panel header repeats the tapped medicine's name,
                                        // vendor and country, then applies the same price and
                                        // photo rules as the card itself.
                                        analoguesMedicineText.setText(arrayOfInformation.get(position).name);
                                        analoguesVendorText.setText(arrayOfInformation.get(position).vendor);
                                        analoguesCountryText.setText(arrayOfInformation.get(position).country);
                                        if (arrayOfInformation.get(position).minPrice.equals("") ||
                                        arrayOfInformation.get(position).minPrice.equals("null") ||
                                        arrayOfInformation.get(position).minPrice.equals("")) {
                                            analoguesMinPriceText.setVisibility(View.GONE);
                                        } else {
                                            analoguesMinPriceText.setVisibility(View.VISIBLE);
                                            analoguesMinPriceText.setText(
                                                    context.getResources().getString(
                                                            R.string.from_price_text, arrayOfInformation.get(position).minPrice, Data.currencyText));
                                        }
                                        if (arrayOfInformation.get(position).photoUrl.equals("null") ||
                                        arrayOfInformation.get(position).photoUrl.equals("")){
                                            analoguesLoadingPanel.setVisibility(View.GONE);
                                            analoguesImage.setVisibility(View.VISIBLE);
                                            analoguesImage.setImageResource(R.drawable.pill_image);
                                        } else {
                                            Instruments.loadImgToMedicinesList(analoguesImage, arrayOfInformation.get(position).photoUrl,
                                                    analoguesLoadingPanel, analoguesProgressBar);
                                        }

                                        // Notified only after Data.analoguesArray is refilled;
                                        // scrolling to 0 opens the new list at its top.
                                        adapterAnalogues.notifyDataSetChanged();
                                        rvAnalogues.scrollToPosition(0);
                                        // The add button is hidden and the analogues panel shown
                                        // only after all its content is set; the context must be a
                                        // MainActivity for the flag reset that follows.
                                        addElseButton.setVisibility(View.GONE);
                                        layoutWithAnalogues.setVisibility(View.VISIBLE);
                                        ((MainActivity)context).isOpenedFromSuggestionsList = false;
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TrigramsListStorage> call, Throwable t) {
                        // On a network failure the dialog is dismissed and a long toast asks the
                        // user to turn on the internet.
                        progressDialog.dismiss();
                        Instruments.showToastMessage(context, context.getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
                    }
                });
            }
        });
        personViewHolder.crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This happens if we have 0 items, we just don't do anything
                if (Data.medicinesArrayForSearch.size() > 0){
                    // Removes the entry at the bound position, then notifies the removal, the
                    // shift of the items after it, and a full refresh.
                    Data.medicinesArrayForSearch.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, Data.medicinesArrayForSearch.size());
                    notifyDataSetChanged();
                }
                // When the last entry is gone, the search layout and both buttons are hidden, the
                // search field hint is reset to the add-a-drug text, and MainActivity chooses
                // between the empty label and the history table; the context must be a
                // MainActivity.
                if (Data.medicinesArrayForSearch.size() == 0) {
                    layoutWithSearch.setVisibility(View.GONE);
                    addElseButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    searchFieldMedicine.getEditText().setHint(context.getResources().getString(R.string.add_new_drug_description));
                    ((MainActivity)context).showEmptyLabelOrHistoryTable();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count always follows the current size of the stored list.
        return arrayOfInformation.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
