/*
 * Shows medicine suggestions as cards with name, vendor, country and a photo or a placeholder pill
 * image, and a button that hands the chosen medicine to the hosting MNNSearchActivity. The adapter
 * keeps the list it is given and reads each entry by position on every bind. The Context is
 * captured when a view holder is created and is later used by the click handlers, so the host must
 * be an MNNSearchActivity for the button and an Activity for the card tap.
 */
package io.valvarix.arzonapteka;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class RVAdapterForMNNSuggestionsList extends RecyclerView.Adapter<RVAdapterForMNNSuggestionsList.PersonViewHolder> {

    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView NameOfMedicine;
        ImageView ImageOfMedicine;
        TextView VendorOfMedicine;
        TextView CountryOfMedicine;
        LinearLayout LoadingPannelMedPhoto;
        ProgressBar ProgressBarMedPhoto;
        LinearLayout IndicatorLL;
        MaterialButton ShowMNNButton;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cvForMNNSuggestionsList);
            NameOfMedicine = (TextView)itemView.findViewById(R.id.nameOfMedicine);
            ImageOfMedicine = (ImageView)itemView.findViewById(R.id.imageOfMedicine);
            VendorOfMedicine = (TextView)itemView.findViewById(R.id.vendorOfMedicine);
            CountryOfMedicine = (TextView)itemView.findViewById(R.id.countryOfMedicine);
            LoadingPannelMedPhoto = (LinearLayout)itemView.findViewById(R.id.loading_panel_med_image);
            ProgressBarMedPhoto = (ProgressBar)itemView.findViewById(R.id.progress_bar_med_image);
            IndicatorLL = (LinearLayout)itemView.findViewById(R.id.indicator_ll);
            ShowMNNButton = (MaterialButton)itemView.findViewById(R.id.show_mnn_button);
        }
    }

    /**
     * Stored by reference, not copied, so later changes to the caller's list appear once the
     * caller notifies the adapter.
     */
    ArrayList<TrigramsListStorage.Medicine> arrayOfInformation;
    /**
     * Set in onCreateViewHolder from the parent; binding relies on RecyclerView always creating a
     * holder before binding one.
     */
    Context context;

    RVAdapterForMNNSuggestionsList(ArrayList<TrigramsListStorage.Medicine> arrayOfInformation){
        this.arrayOfInformation = arrayOfInformation;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_for_mnn_suggestions_list, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        context = viewGroup.getContext();

        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, final int position) {
        // Each bind reads the entry at this position; the listeners below capture the same
        // position as a final value.
        personViewHolder.NameOfMedicine.setText(arrayOfInformation.get(position).name);
        personViewHolder.VendorOfMedicine.setText(arrayOfInformation.get(position).vendor);
        personViewHolder.CountryOfMedicine.setText(arrayOfInformation.get(position).country);
        personViewHolder.ShowMNNButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the MNN search for the selected medicine in the hosting activity
                ((MNNSearchActivity)context).sendSearchMNNRequest(arrayOfInformation.get(position));
            }
        });
        personViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the card closes the soft keyboard; the context must be an
                // Activity for this cast.
                Instruments.hideSoftKeyboard((Activity)context);
            }
        });
        // Filling ImageView. If its URL is not filled, a placeholder image is shown
        if (!arrayOfInformation.get(position).photoUrl.equals("null") && !arrayOfInformation.get(position).photoUrl.equals("")) {
            // photoUrl must not be null here because equals is called on it; the loader gets the
            // loading panel and progress bar along with the target image view.
            Instruments.loadImgToMedicinesList(personViewHolder.ImageOfMedicine,
                    arrayOfInformation.get(position).photoUrl, personViewHolder.LoadingPannelMedPhoto, personViewHolder.ProgressBarMedPhoto);
        }
        else {
            // Visibility is set explicitly because a recycled holder can still carry the loading
            // panel or hidden image left by an earlier bind.
            personViewHolder.LoadingPannelMedPhoto.setVisibility(View.GONE);
            personViewHolder.ImageOfMedicine
                    .setVisibility(View.VISIBLE);
            personViewHolder.ImageOfMedicine
                    .setImageResource(R.drawable.pill_image);
        }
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
