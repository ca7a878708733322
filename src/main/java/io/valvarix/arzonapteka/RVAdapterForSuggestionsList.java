/*
 * Binds medicine suggestions to cards in a RecyclerView and connects each card's buttons to the
 * shared search list and to an analogue lookup. onBindViewHolder fills the name, vendor, country,
 * price, photo, an indicator bar and an optional advertised analogue from arrayOfInformation.
 * Search-list membership is read from Data.medicinesArrayForSearch and Data.trigramMedicines at
 * the same position. Tapping the analogues button queries the server through Data.retrofit,
 * refills Data.analoguesArray, then swaps the suggestions panel for the analogues panel, whose
 * views were handed in through the constructor. The context is captured in onCreateViewHolder and
 * cast to MainActivity for search actions, so a holder must be created before any bind.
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

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides the list data, the adapter keeps references to views outside the list, namely both
 * panels and the analogues header, so that a tap on one card can switch the screen between
 * suggestions and analogues.
 */
public class RVAdapterForSuggestionsList extends RecyclerView.Adapter<RVAdapterForSuggestionsList.PersonViewHolder> {

    /**
     * Backing list for display and for the item count; position i indexes every per-card value
     * read from it, including the ad medicine and the photo URL.
     */
    List<TrigramsListStorage.Medicine> arrayOfInformation;
    /**
     * Set in onCreateViewHolder rather than in the constructor, so it is null until the first
     * holder is created; bind code and listeners cast it to Activity and MainActivity.
     */
    Context context;
    /**
     * The two panels are toggled together in the analogue reply: suggestions become GONE and
     * analogues become VISIBLE.
     */
    ConstraintLayout layoutWithSuggestions;
    ConstraintLayout layoutWithAnalogues;
    RecyclerView rvAnalogues;
    /**
     * This class never gives it data; it is only told to refresh and its RecyclerView scrolled
     * after Data.analoguesArray has been refilled.
     */
    RVAdapterForAnaloguesList adapterAnalogues;
    /**
     * These header views of the analogues panel are filled with the tapped suggestion itself, not
     * with any of the returned analogues.
     */
    TextView analoguesMedicineText;
    TextView analoguesVendorText;
    TextView analoguesCountryText;
    TextView analoguesMinPriceText;
    LinearLayout analoguesLoadingPanel;
    ProgressBar analoguesProgressBar;
    ImageView analoguesImage;
    /**
     * Shown when the analogues button is tapped and dismissed in both the response and the failure
     * callback, so each request path closes it.
     */
    ProgressDialog progressDialog;
    /**
     * Fixed at construction and sent with every analogue query; nothing in this class changes it
     * afterwards.
     */
    String regionCode;

    /**
     * Only stores the references; every value is used later by binding and by the click callbacks.
     */
    RVAdapterForSuggestionsList(List<TrigramsListStorage.Medicine> medicines, ConstraintLayout layoutWithSuggestions,
                                ConstraintLayout layoutWithAnalogues, RecyclerView rvAnalogues, RVAdapterForAnaloguesList adapterAnalogues,
                                TextView analoguesMedicineText, TextView analoguesVendorText,
                                TextView analoguesCountryText, TextView analoguesMinPriceText, LinearLayout analoguesLoadingPanel,
                                ProgressBar analoguesProgressBar, ImageView analoguesImage, ProgressDialog progressDialog, String regionCode){
        this.arrayOfInformation = medicines;
        this.layoutWithSuggestions = layoutWithSuggestions;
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

    /**
     * Looks up each child view once per inflated card so binding does not search the view tree
     * again; it holds both the suggestion's own views and the advertised analogue's block.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView NameOfMedicine;
        ImageView ImageOfMedicine;
        MaterialButton AddToSearchListButton;
        TextView VendorOfMedicine;
        TextView CountryOfMedicine;
        View Indicator;
        ImageView IndicatorInfo;
        TextView MinPriceOfMedicine;
        LinearLayout LoadingPannelMedPhoto;
        ProgressBar ProgressBarMedPhoto;
        LinearLayout IndicatorLL;
        MaterialButton SearchNowButton;
        MaterialButton AnaloguesButton;
        LinearLayout AdAnalogueView;
        MaterialButton SearchNowButtonAdAnalogue;
        ImageView ImageOfMedicineAdAnalogue;
        TextView NameOfMedicineAdAnalogue;
        TextView VendorOfMedicineAdAnalogue;
        TextView CountryOfMedicineAdAnalogue;
        LinearLayout LoadingPannelMedPhotoAdAnalogue;
        ProgressBar ProgressBarMedPhotoAdAnalogue;
        TextView MinPriceOfMedicineAdAnalogue;
        TextView AdAnalogueText;

        PersonViewHolder(View itemView){
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cvForSuggestionsList);
            NameOfMedicine = (TextView) itemView.findViewById(R.id.nameOfMedicine);
            ImageOfMedicine = (ImageView) itemView.findViewById(R.id.imageOfMedicine);
            AddToSearchListButton = (MaterialButton) itemView.findViewById(R.id.add_to_search_list_button);
            VendorOfMedicine = (TextView) itemView.findViewById(R.id.vendorOfMedicine);
            CountryOfMedicine = (TextView) itemView.findViewById(R.id.countryOfMedicine);
            Indicator = itemView.findViewById(R.id.indicator_inner);
            IndicatorInfo = (ImageView) itemView.findViewById(R.id.indicator_info);
            MinPriceOfMedicine = (TextView) itemView.findViewById(R.id.min_price_info);
            LoadingPannelMedPhoto = (LinearLayout) itemView.findViewById(R.id.loading_panel_med_image);
            ProgressBarMedPhoto = (ProgressBar) itemView.findViewById(R.id.progress_bar_med_image);
            IndicatorLL = (LinearLayout) itemView.findViewById(R.id.indicator_ll);
            SearchNowButton = (MaterialButton) itemView.findViewById(R.id.search_now_button);
            AnaloguesButton = (MaterialButton) itemView.findViewById(R.id.analogues_button);
            AdAnalogueView = (LinearLayout) itemView.findViewById(R.id.ad_analogue_view);
            SearchNowButtonAdAnalogue = (MaterialButton) itemView.findViewById(R.id.search_now_button_ad_analogue);
            ImageOfMedicineAdAnalogue = (ImageView) itemView.findViewById(R.id.imageOfMedicine_ad_analogue);
            NameOfMedicineAdAnalogue = (TextView) itemView.findViewById(R.id.nameOfMedicine_ad_analogue);
            VendorOfMedicineAdAnalogue = (TextView) itemView.findViewById(R.id.vendorOfMedicine_ad_analogue);
            CountryOfMedicineAdAnalogue = (TextView) itemView.findViewById(R.id.countryOfMedicine_ad_analogue);
            LoadingPannelMedPhotoAdAnalogue = (LinearLayout) itemView.findViewById(R.id.loading_panel_med_image_ad_analogue);
            ProgressBarMedPhotoAdAnalogue = (ProgressBar) itemView.findViewById(R.id.progress_bar_med_image_ad_analogue);
            MinPriceOfMedicineAdAnalogue = (TextView) itemView.findViewById(R.id.min_price_info_ad_analogue);
            AdAnalogueText = (TextView) itemView.findViewById(R.id.ad_analogue_text);
        }
    }

    @Override
    public PersonViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i){
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_for_suggestions_list, viewGroup, false);
        final PersonViewHolder holder = new PersonViewHolder(v);
        // Overwritten on every holder creation with the parent's context; all later resource
        // lookups and MainActivity casts depend on this value.
        context = viewGroup.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int i) {
        {
            // Cards are recycled, so every visibility and label below is set in both branches;
            // dropping an else would leave a previous item's state showing on the card.
            personViewHolder.NameOfMedicine.setText(arrayOfInformation.get(i).name);
            personViewHolder.VendorOfMedicine.setText(arrayOfInformation.get(i).vendor);
            personViewHolder.CountryOfMedicine.setText(arrayOfInformation.get(i).country);
            // The price is hidden when it is the text "null" or empty; otherwise it is formatted
            // through from_price_text with Data.currencyText.
            if(!arrayOfInformation.get(i).minPrice.equals("null")&&!arrayOfInformation.get(i).minPrice.equals("")){
                personViewHolder.MinPriceOfMedicine.setVisibility(View.VISIBLE);
                personViewHolder.MinPriceOfMedicine.setText(context.getResources().getString(R.string.from_price_text, arrayOfInformation.get(i).minPrice, Data.currencyText));
            } else {
                personViewHolder.MinPriceOfMedicine.setVisibility(View.GONE);
            }
            // Tapping the card body does nothing except hide the soft keyboard, which needs the
            // context to be an Activity.
            personViewHolder.cv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Instruments.hideSoftKeyboard((Activity)context);
                }
            });
            // A null indicator, the text "null" or an empty string all hide the whole indicator
            // row.
            if (arrayOfInformation.get(i).indicator!=null) {
                if (!arrayOfInformation.get(i).indicator.equals("null") && !arrayOfInformation.get(i).indicator.equals("")) {
                    // The width is 83% of the parsed value, truncated to int and raised to at
                    // least 10. For "60": 0.83 × 60 = 49.8, truncated to 49, passed to
                    // Instruments.inDP; for "5": 4.15 becomes 4, which is below 10, so 10 is used.
                    // A non-numeric string makes Double.parseDouble throw NumberFormatException.
                    double indicWidth = 0.83 * Double.parseDouble(arrayOfInformation.get(i).indicator);
                    int intIndicWidth = (int) indicWidth;
                    if (intIndicWidth < 10) {
                        final int dpIndicWidth = Instruments.inDP(context, 10);
                        personViewHolder.Indicator.getLayoutParams().width = dpIndicWidth;
                        // Handing the edited params back through setLayoutParams makes the view
                        // request a new layout; changing the width field alone would not.
                        personViewHolder.Indicator.setLayoutParams(personViewHolder.Indicator.getLayoutParams());
                    } else {
                        final int dpIndicWidth = Instruments.inDP(context, intIndicWidth);
                        personViewHolder.Indicator.getLayoutParams().width = dpIndicWidth;
                        personViewHolder.Indicator.setLayoutParams(personViewHolder.Indicator.getLayoutParams());
                    }
                    personViewHolder.IndicatorLL.setVisibility(View.VISIBLE);
                } else {
                    personViewHolder.IndicatorLL.setVisibility(View.GONE);
                }
            }
            else {
                personViewHolder.IndicatorLL.setVisibility(View.GONE);
            }
            // Opens a dialog explaining the indicator, closed with its button or by a tap outside.
            personViewHolder.IndicatorInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getResources().getString(R.string.indicator_text))
                            .setCancelable(false)
                            .setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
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
            // The label reflects membership at bind time; the check reads Data.trigramMedicines at
            // position i, not arrayOfInformation, so both lists must hold the same medicine at
            // each position.
            if(Data.medicinesArrayForSearch.contains(Data.trigramMedicines.get(i))){
                personViewHolder.AddToSearchListButton.setText(context.getResources().getString(R.string.added_to_search_list));
            } else {
                personViewHolder.AddToSearchListButton.setText(context.getResources().getString(R.string.add_to_search_list));
            }

            // The listener captures the position i from bind time, and the same holds for the
            // other listeners set below.
            personViewHolder.SearchNowButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_search_now_button");
                    // Clearing first makes the search run for this one medicine only, replacing
                    // whatever the user had collected.
                    Data.medicinesArrayForSearch.clear();
                    ((MainActivity)context).addOneMedicineToList(Data.trigramMedicines.get(i), 2);
                    ((MainActivity)context).closeSuggestionAndAnaloguesView();
                    // The request is sent only when this returns true; otherwise the medicine
                    // stays in the list and the panels stay closed.
                    if (((MainActivity)context).showAlertOfConfedecialityIfNeeded()) {
                        ((MainActivity)context).sendSearchRequest("");
                    }
                }
            });

            personViewHolder.AddToSearchListButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_add_to_search_list_button");
                    // The button's current text is the toggle state and decides between removing
                    // and adding; each branch re-checks the list, so removing an absent item or
                    // adding a duplicate leaves both list and label unchanged.
                    if(personViewHolder.AddToSearchListButton.getText().equals(context.getResources().getString(R.string.added_to_search_list))){
                        //Remove from list
                        if (Data.medicinesArrayForSearch.contains(Data.trigramMedicines.get(i))){
                            Data.medicinesArrayForSearch.remove(Data.trigramMedicines.get(i));
                            personViewHolder.AddToSearchListButton.setText(context.getResources().getString(R.string.add_to_search_list));
                        }
                    } else {
                        if (!Data.medicinesArrayForSearch.contains(Data.trigramMedicines.get(i))){
                            ((MainActivity)context).addOneMedicineToList(Data.trigramMedicines.get(i), 1);
                            personViewHolder.AddToSearchListButton.setText(context.getResources().getString(R.string.added_to_search_list));
                        }
                    }
                }
            });
            // Only the exact strings "true" or "True" show the button; null or any other value
            // hides it.
            if (arrayOfInformation.get(i).hasAnalogues!=null) {
                if (arrayOfInformation.get(i).hasAnalogues.equals("true") || arrayOfInformation.get(i).hasAnalogues.equals("True")) {
                    personViewHolder.AnaloguesButton.setVisibility(View.VISIBLE);
                } else {
                    personViewHolder.AnaloguesButton.setVisibility(View.GONE);
                }
            } else {
                personViewHolder.AnaloguesButton.setVisibility(View.GONE);
            }
            personViewHolder.AnaloguesButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_analogues_button");
                    progressDialog.show();
                    // The analogue query uses the tapped item's atxCode together with the region
                    // code fixed when the adapter was built. The progress dialog is shown before
                    // the call and dismissed on the reply or the failure.
                    Data.retrofit.sendQuery(Data.sha).queryGetTrigramListActive(Constants.infoAboutUser.getString("androidtoken", ""), regionCode, "true", null, arrayOfInformation.get(i).atxCode,
                            Data.countryCode).enqueue(new Callback<TrigramsListStorage>() {
                                @Override
                                public void onResponse(final Call<TrigramsListStorage> call, final Response<TrigramsListStorage> response) {
                                    // Dismissed before the body is checked, so the dialog closes
                                    // even when the reply has no body; a null body or result false
                                    // leaves the suggestions panel in place without any message.
                                    progressDialog.dismiss();
                                    if (response.body() != null) {
                                        if (response.body().result){
                                            // Contents are replaced rather than appended so
                                            // earlier results do not linger; adding at index 0 of
                                            // the emptied list keeps the server's order.
                                            Data.analoguesArray.clear();
                                            Data.analoguesArray.addAll(0, response.body().trigramDrugs);
                                            // View changes are queued on the main thread's looper
                                            // and run after this callback returns; they read
                                            // arrayOfInformation at i at that moment.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    layoutWithSuggestions.setVisibility(View.GONE);
                                                    analoguesMedicineText.setText(arrayOfInformation.get(i).name);
                                                    analoguesVendorText.setText(arrayOfInformation.get(i).vendor);
                                                    analoguesCountryText.setText(arrayOfInformation.get(i).country);
                                                    // Same photo rule as on the card: a URL that is
                                                    // "null" or empty gives the placeholder pill image
                                                    // and hides the loading panel.
                                                    if (!arrayOfInformation.get(i).photoUrl.equals("null") && !arrayOfInformation.get(i).photoUrl.equals("")) {
                                                        Instruments.loadImgToMedicinesList(analoguesImage, arrayOfInformation.get(i).photoUrl,
                                                                analoguesLoadingPanel, analoguesProgressBar);
                                                    } else {
                                                        analoguesLoadingPanel.setVisibility(View.GONE);
                                                        analoguesImage.setVisibility(View.VISIBLE);
                                                        analoguesImage.setImageResource(R.drawable.pill_image);
                                                    }
                                                    // In the header the price is shown unless it is null
                                                    // or empty.
                                                    if (arrayOfInformation.get(i).minPrice != null) {
                                                        if (!arrayOfInformation.get(i).minPrice.equals("")) {
                                                            analoguesMinPriceText.setText(context.getResources().getString(R.string.from_price_text, arrayOfInformation.get(i).minPrice, Data.currencyText));
                                                            analoguesMinPriceText.setVisibility(View.VISIBLE);
                                                        } else {
                                                            analoguesMinPriceText.setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        analoguesMinPriceText.setVisibility(View.GONE);
                                                    }
                                                    // Refreshing and then scrolling to position 0 makes
                                                    // the new results start at the first analogue
                                                    // instead of keeping an old scroll offset.
                                                    adapterAnalogues.notifyDataSetChanged();
                                                    rvAnalogues.scrollToPosition(0);
                                                    // MainActivity.isOpenedFromSuggestionsList is set to
                                                    // record that this list opened the analogues panel.
                                                    layoutWithAnalogues.setVisibility(View.VISIBLE);
                                                    ((MainActivity)context).isOpenedFromSuggestionsList = true;
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<TrigramsListStorage> call, Throwable t) {
                                    // On a network failure the dialog closes and a long toast with
                                    // the internet_on text appears; both panels keep their current
                                    // visibility.
                                    progressDialog.dismiss();
                                    Instruments.showToastMessage(context, context.getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
                                }
                            });
                }
            });

            // The photo loads only for a URL that is neither "null" nor empty; otherwise the
            // loading panel is hidden and the placeholder pill image is shown.
            if (!arrayOfInformation.get(i).photoUrl.equals("null") && !arrayOfInformation.get(i).photoUrl.equals("")) {
                Instruments.loadImgToMedicinesList(personViewHolder.ImageOfMedicine, arrayOfInformation.get(i).photoUrl,
                        personViewHolder.LoadingPannelMedPhoto, personViewHolder.ProgressBarMedPhoto);
            } else {
                personViewHolder.LoadingPannelMedPhoto.setVisibility(View.GONE);
                personViewHolder.ImageOfMedicine.setVisibility(View.VISIBLE);
                personViewHolder.ImageOfMedicine.setImageResource(R.drawable.pill_image);
            }

            // The ad block appears only when adMedicine is non-null, and the analogues button then
            // reads other_analogues; the else branch restores the plain analogues label for
            // recycled cards.
            if (arrayOfInformation.get(i).adMedicine!=null) {
                personViewHolder.AdAnalogueView.setVisibility(View.VISIBLE);
                personViewHolder.AdAnalogueText.setVisibility(View.VISIBLE);
                personViewHolder.AnaloguesButton.setText(context.getResources().getString(R.string.other_analogues));
                // The ad block is filled from the advertised analogue's name, vendor, country,
                // price and photo fields.
                personViewHolder.NameOfMedicineAdAnalogue.setText(arrayOfInformation.get(i).adMedicine.name);
                personViewHolder.VendorOfMedicineAdAnalogue.setText(arrayOfInformation.get(i).adMedicine.vendor);
                personViewHolder.CountryOfMedicineAdAnalogue.setText(arrayOfInformation.get(i).adMedicine.country);
                // Same price rule as the main card: "null" or an empty string hides the ad price.
                if (!arrayOfInformation.get(i).adMedicine.minPrice.equals("null") && !arrayOfInformation.get(i).adMedicine.minPrice.equals("")) {
                    personViewHolder.MinPriceOfMedicineAdAnalogue.setVisibility(View.VISIBLE);
                    personViewHolder.MinPriceOfMedicineAdAnalogue.setText(
                            context.getResources().getString(R.string.from_price_text, arrayOfInformation.get(i).adMedicine.minPrice, Data.currencyText));
                } else {
                    personViewHolder.MinPriceOfMedicineAdAnalogue.setVisibility(View.GONE);
                }
                // Same photo rule as the main card, applied to the ad's own image and loading
                // views.
                if (!arrayOfInformation.get(i).adMedicine.photoUrl.equals("null") && !arrayOfInformation.get(i).adMedicine.photoUrl.equals("")) {
                    Instruments.loadImgToMedicinesList(personViewHolder.ImageOfMedicineAdAnalogue, arrayOfInformation.get(i).adMedicine.photoUrl,
                            personViewHolder.LoadingPannelMedPhotoAdAnalogue, personViewHolder.ProgressBarMedPhotoAdAnalogue);
                } else {
                    personViewHolder.LoadingPannelMedPhotoAdAnalogue.setVisibility(View.GONE);
                    personViewHolder.ImageOfMedicineAdAnalogue.setVisibility(View.VISIBLE);
                    personViewHolder.ImageOfMedicineAdAnalogue.setImageResource(R.drawable.pill_image);
                }

                // The ad search button follows the same rule as the main one: it clears the list,
                // adds the advertised analogue, closes the panels and searches only after the
                // confidentiality check passes.
                personViewHolder.SearchNowButtonAdAnalogue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Amplitude.getInstance().logEvent("click_on_search_now_ad_button");
                        Data.medicinesArrayForSearch.clear();
                        ((MainActivity) context).addOneMedicineToList(arrayOfInformation.get(i).adMedicine, 2);
                        ((MainActivity) context).closeSuggestionAndAnaloguesView();
                        if (((MainActivity)context).showAlertOfConfedecialityIfNeeded()) {
                            ((MainActivity)context).sendSearchRequest("");
                        }
                    }
                });
            } else {
                // Hides the ad block so a recycled card does not keep a previous item's ad; the
                // old ad button listener stays attached but cannot be reached while the block is
                // hidden.
                personViewHolder.AdAnalogueText.setVisibility(View.GONE);
                personViewHolder.AdAnalogueView.setVisibility(View.GONE);
                personViewHolder.AnaloguesButton.setText(context.getResources().getString(R.string.analogues));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from arrayOfInformation only, so Data.trigramMedicines must be at least
        // this long or get(i) throws IndexOutOfBoundsException during binding.
        return arrayOfInformation.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // Only defers to the base class; no setup happens on attach.
        super.onAttachedToRecyclerView(recyclerView);
    }

}
