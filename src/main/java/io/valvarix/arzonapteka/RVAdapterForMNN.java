/*
 * Binds TrigramsListStorage.MedicineWithMNN entries to cards. Each card shows the medicine's name,
 * vendor, country, a numbered list of its MNN strings, and a photo or placeholder image. The
 * context is captured when holders are created and is used to hide the keyboard on a card tap.
 * Image loading is delegated to Instruments when a URL is present.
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

import java.util.List;

public class RVAdapterForMNN extends RecyclerView.Adapter<RVAdapterForMNN.PersonViewHolder> {



    /**
     * Looks up every child view of card_item_for_mnn once so each bind only sets values.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView NameOfMedicine;
        TextView MNNsList;
        ImageView ImageOfMedicine;
        TextView VendorOfMedicine;
        TextView CountryOfMedicine;
        LinearLayout LoadingPanelMedPhoto;
        ProgressBar ProgressBarMedPhoto;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cvForMedicineList);
            NameOfMedicine = itemView.findViewById(R.id.nameOfMedicine);
            MNNsList = itemView.findViewById(R.id.mnnText);
            ImageOfMedicine = itemView.findViewById(R.id.imageOfMedicine);
            VendorOfMedicine = itemView.findViewById(R.id.vendorOfMedicine);
            CountryOfMedicine = itemView.findViewById(R.id.countryOfMedicine);
            LoadingPanelMedPhoto = itemView.findViewById(R.id.loading_panel_med_image);
            ProgressBarMedPhoto = itemView.findViewById(R.id.progress_bar_med_image);
        }
    }

    /**
     * Shared with the caller by reference; getItemCount returns its current size.
     */
    List<TrigramsListStorage.MedicineWithMNN> arrayOfInformation;
    /**
     * Set in onCreateViewHolder and used by the card click listener.
     */
    Context context;
    RVAdapterForMNN(List<TrigramsListStorage.MedicineWithMNN> arrayOfInformation) {
        this.arrayOfInformation = arrayOfInformation;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_for_mnn, parent, false);
        final PersonViewHolder pvh = new PersonViewHolder(v);
        context = parent.getContext();
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int position) {
        // Builds a one-based numbered list with a newline after every entry, the last included.
        // For listOfMNNs ["X", "Y"] the text is "1) X\n2) Y\n", and an empty list leaves the text
        // empty.
        StringBuilder mnns = new StringBuilder("");

        for (int i = 0; i < arrayOfInformation.get(position).listOfMNNs.size(); i++) {
            mnns.append(i + 1);
            mnns.append(") ");
            mnns.append(arrayOfInformation.get(position).listOfMNNs.get(i));
            mnns.append("\n");
        }

        // The click only hides the soft keyboard; it casts the context to Activity.
        personViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Instruments.hideSoftKeyboard((Activity)context);
            }
        });

        personViewHolder.MNNsList.setText(mnns.toString());
        personViewHolder.NameOfMedicine.setText(arrayOfInformation.get(position).name);
        personViewHolder.VendorOfMedicine.setText(arrayOfInformation.get(position).vendor);
        personViewHolder.CountryOfMedicine.setText(arrayOfInformation.get(position).country);


        // Both an empty URL and the literal "null" fall back to the bundled pill image. Otherwise
        // Instruments.loadImgToMedicinesList receives the image view together with its loading
        // panel and progress bar.
        if (!arrayOfInformation.get(position).photoUrl.equals("null") && !arrayOfInformation.get(position).photoUrl.equals("")) {
            Instruments.loadImgToMedicinesList(personViewHolder.ImageOfMedicine, arrayOfInformation.get(position).photoUrl,
                    personViewHolder.LoadingPanelMedPhoto, personViewHolder.ProgressBarMedPhoto);
        } else {
            // The loading panel is hidden and the image made visible here because no asynchronous
            // load will do it for this row.
            personViewHolder.LoadingPanelMedPhoto.setVisibility(View.GONE);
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
