/*
 * Binds TrigramsListStorage.Medicine entries to suggestion cards. Each card shows name, vendor and
 * country, plus an optional minimum price, a width-scaled indicator bar, and a photo or
 * placeholder. The context is captured when a holder is created and is reused by every bind for
 * resources, dialogs and casts. The two search buttons cast that context to MainActivity, so they
 * work only when the list lives in a MainActivity. The buttons act on the shared
 * Data.medicinesArrayForSearch using items taken from Data.analoguesArray at the bound position,
 * not from this adapter's own list.
 */
package io.valvarix.arzonapteka;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;

import java.util.List;

public class RVAdapterForAnaloguesList extends RecyclerView.Adapter<RVAdapterForAnaloguesList.PersonViewHolder> {

    /**
     * Caches the card's child views once per inflated item so binding avoids repeated findViewById
     * calls.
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

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cvForSuggestionsList);
            NameOfMedicine = itemView.findViewById(R.id.nameOfMedicine);
            ImageOfMedicine = itemView.findViewById(R.id.imageOfMedicine);
            AddToSearchListButton = itemView.findViewById(R.id.add_to_search_list_button);
            VendorOfMedicine = itemView.findViewById(R.id.vendorOfMedicine);
            CountryOfMedicine = itemView.findViewById(R.id.countryOfMedicine);
            Indicator = itemView.findViewById(R.id.indicator_inner);
            IndicatorInfo = itemView.findViewById(R.id.indicator_info);
            MinPriceOfMedicine = itemView.findViewById(R.id.min_price_info);
            LoadingPannelMedPhoto = itemView.findViewById(R.id.loading_panel_med_image);
            ProgressBarMedPhoto = itemView.findViewById(R.id.progress_bar_med_image);
            IndicatorLL = itemView.findViewById(R.id.indicator_ll);
            SearchNowButton = itemView.findViewById(R.id.search_now_button);
        }
    }

    /**
     * Held by reference as passed to the constructor. getItemCount reads its size, so changes to
     * that list show only after the adapter is notified.
     */
    List<TrigramsListStorage.Medicine> arrayOfInformation;
    /**
     * Null until the first onCreateViewHolder; RecyclerView always creates a holder before binding
     * it, so onBindViewHolder sees it set.
     */
    Context context;
    RVAdapterForAnaloguesList(List<TrigramsListStorage.Medicine> arrayOfInformation) {
        this.arrayOfInformation = arrayOfInformation;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_for_suggestions_list, parent, false);
        final PersonViewHolder pvh = new PersonViewHolder(v);
        context = parent.getContext();
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int position) {
        personViewHolder.NameOfMedicine.setText(arrayOfInformation.get(position).name);
        personViewHolder.VendorOfMedicine.setText(arrayOfInformation.get(position).vendor);
        personViewHolder.CountryOfMedicine.setText(arrayOfInformation.get(position).country);

        // The price is shown only when the text is neither empty nor the literal string "null".
        // For minPrice "1500" the from_price_text format receives "1500" and Data.currencyText;
        // anything else hides the price view entirely.
        if (!arrayOfInformation.get(position).minPrice.equals("") &&
                !arrayOfInformation.get(position).minPrice.equals("null") &&
                !arrayOfInformation.get(position).minPrice.equals("")) {
            personViewHolder.MinPriceOfMedicine.setVisibility(View.VISIBLE);
            String text = context.getResources().getString(R.string.from_price_text,
                    arrayOfInformation.get(position).minPrice,
                    Data.currencyText);
            personViewHolder.MinPriceOfMedicine.setText(text);
        } else {
            personViewHolder.MinPriceOfMedicine.setVisibility(View.GONE);
        }

        // Tapping anywhere on the card only hides the soft keyboard, which needs the context to be
        // an Activity.
        personViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Instruments.hideSoftKeyboard((Activity)context);
            }
        });

        // A null indicator, the string "null" and an empty string all hide the indicator row.
        if (arrayOfInformation.get(position).indicator != null) {
            if (!arrayOfInformation.get(position).indicator.equals("null") &&
                    !arrayOfInformation.get(position).indicator.equals("")) {
                // The indicator must be numeric text. It is parsed as a double and truncated, and
                // any value below 10 is raised to 10 before conversion through Instruments.inDP.
                // So "7.8" becomes 7, then 10, and "42.5" becomes 42.
                int ind = (int)Double.parseDouble(arrayOfInformation.get(position).indicator);
                if (ind < 10) ind = Instruments.inDP(context, 10);
                else ind = Instruments.inDP(context, ind);
                personViewHolder.Indicator.getLayoutParams().width = ind;
                // Reassigning the mutated params makes the view request a new layout so the new
                // width takes effect.
                personViewHolder.Indicator.setLayoutParams(personViewHolder.Indicator.getLayoutParams());

                personViewHolder.IndicatorLL.setVisibility(View.VISIBLE);
            } else {
                personViewHolder.IndicatorLL.setVisibility(View.GONE);
            }
        } else {
            personViewHolder.IndicatorLL.setVisibility(View.GONE);
        }

        // The dialog cannot be dismissed by back or an outside tap; only its close button cancels
        // it.
        personViewHolder.IndicatorInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                alert.show();
            }
        });

        personViewHolder.SearchNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the whole search list with this one analogue (passed with mode 2) and
                // closes the suggestion views. It sends the search only when
                // showAlertOfConfedecialityIfNeeded returns true.
                Amplitude.getInstance().logEvent("click_on_search_now_button");
                Data.medicinesArrayForSearch.clear();
                ((MainActivity)context).addOneMedicineToList(Data.analoguesArray.get(position), 2);
                ((MainActivity)context).closeSuggestionAndAnaloguesView();
                if(((MainActivity)context).showAlertOfConfedecialityIfNeeded()){
                    ((MainActivity)context).sendSearchRequest("");
                }
            }
        });

        // The label follows the shared list on every bind, so a reused card shows this analogue's state.
        if (Data.medicinesArrayForSearch.contains(Data.analoguesArray.get(position))) {
            personViewHolder.AddToSearchListButton.setText(context.getResources().getString(R.string.added_to_search_list));
        } else {
            personViewHolder.AddToSearchListButton.setText(context.getResources().getString(R.string.add_to_search_list));
        }

        personViewHolder.AddToSearchListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_add_to_search_list_button");
                // The button's current label serves as the toggle state. Showing
                // added_to_search_list means the tap removes the item and restores the add label;
                // any other label means it adds the item with mode 1. The contains checks keep the
                // shared list free of duplicates.
                if (personViewHolder.AddToSearchListButton.getText().equals(context.getResources().getString(R.string.added_to_search_list))) {
                    if (Data.medicinesArrayForSearch.contains(Data.analoguesArray.get(position))) {
                        Data.medicinesArrayForSearch.remove(Data.analoguesArray.get(position));
                        personViewHolder.AddToSearchListButton.setText(context.getResources().getString(R.string.add_to_search_list));
                    }
                } else {
                    if(!Data.medicinesArrayForSearch.contains(Data.analoguesArray.get(position))) {
                        ((MainActivity)context).addOneMedicineToList(Data.analoguesArray.get(position), 1);
                        personViewHolder.AddToSearchListButton.setText(context.getResources().getString(R.string.added_to_search_list));
                    }
                }
            }
        });


        // A real URL is handed to Instruments, which receives the loading panel and progress bar.
        // Otherwise the loading panel is hidden and the bundled pill image is shown.
        if (!arrayOfInformation.get(position).photoUrl.equals("null") && !arrayOfInformation.get(position).photoUrl.equals("")) {
            Instruments.loadImgToMedicinesList(personViewHolder.ImageOfMedicine, arrayOfInformation.get(position).photoUrl,
                    personViewHolder.LoadingPannelMedPhoto, personViewHolder.ProgressBarMedPhoto);
        } else {
            personViewHolder.LoadingPannelMedPhoto.setVisibility(View.GONE);
            personViewHolder.ImageOfMedicine.setVisibility(View.VISIBLE);
            personViewHolder.ImageOfMedicine.setImageResource(R.drawable.pill_image);
        }
    }

    @Override
    public int getItemCount() {
        return arrayOfInformation.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
