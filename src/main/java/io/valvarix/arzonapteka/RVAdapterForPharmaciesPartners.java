/*
 * Shows partner pharmacies as cards in a RecyclerView, one per Pharmacy in the supplied list.
 * onCreateViewHolder inflates the card and lets PersonViewHolder look up its views once.
 * onBindViewHolder then writes the pharmacy's name and money text. It either puts a bundled
 * default picture into the image view or passes the photo URL, with the loading panel and progress
 * bar, to Instruments.loadImgToMedicinesList.
 */
package io.valvarix.arzonapteka;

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

public class RVAdapterForPharmaciesPartners extends RecyclerView.Adapter<RVAdapterForPharmaciesPartners.PersonViewHolder> {

    /**
     * Held by reference. Its size sets the number of cards, and its elements are read at bind
     * time.
     */
    List<PharmaciesPartnersListStorage.Pharmacy> arrayOfInformation;
    Context context;

    RVAdapterForPharmaciesPartners(List<PharmaciesPartnersListStorage.Pharmacy> arrayOfInformation){
        this.arrayOfInformation = arrayOfInformation;
    }


    // This method creates an instance of RecyclerView.ViewHolder
    // If the RecyclerView is empty, it also has to create the ViewHolder
    // And RecyclerView will pass this ViewHolder into onBindViewHolder method
    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating the layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_for_pharmacies_partners, viewGroup, false);

        // Creating the object of PersonViewHolder
        PersonViewHolder pvh = new PersonViewHolder(v);

        // Returning pvh
        context = viewGroup.getContext();
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int position) {

        personViewHolder.NameOfPharmacy.setText(arrayOfInformation.get(position).name);
        personViewHolder.CountOfMoney.setText(arrayOfInformation.get(position).money);


        // Treats a photoUrl of exactly "null" the same as an empty one, so both show the default
        // picture. For example, "null" hides the loading panel and puts R.drawable.pharmacy in the
        // image view. photoUrl itself must not be null, or equals would throw a
        // NullPointerException.
        if (arrayOfInformation.get(position).photoUrl.equals("null") || arrayOfInformation.get(position).photoUrl.equals(""))
        {
            //If there is no photo, we using default photo and changing default visibility of layouts
            personViewHolder.LoadingPanelPharmacyPhoto.setVisibility(View.GONE);
            // Set visible explicitly, so the default picture appears even if the card's layout or
            // an earlier use of this recycled holder left the image view hidden.
            personViewHolder.ImageOfPharmacy.setVisibility(View.VISIBLE);
            personViewHolder.ImageOfPharmacy.setImageResource(R.drawable.pharmacy);

        }else{
            // This branch sets no visibility itself. The image view, the loading panel and its
            // progress bar are all handed to Instruments.loadImgToMedicinesList along with the
            // URL.
            Instruments.loadImgToMedicinesList(personViewHolder.ImageOfPharmacy, arrayOfInformation.get(position).photoUrl, personViewHolder.LoadingPanelPharmacyPhoto,
                    personViewHolder.ProgressBarPharmacyPhoto);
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

    /**
     * Keeps the card's views found once by id, so each bind only sets text, images and visibility.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView NameOfPharmacy;
        ImageView ImageOfPharmacy;
        TextView CountOfMoney;

        LinearLayout LoadingPanelPharmacyPhoto;
        ProgressBar ProgressBarPharmacyPhoto;


        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cvForPharmaciesPartnersList);
            NameOfPharmacy = (TextView)itemView.findViewById(R.id.nameOfPharmacy);
            ImageOfPharmacy = (ImageView)itemView.findViewById(R.id.imageOfPharmacy);
            CountOfMoney = (TextView)itemView.findViewById(R.id.countOfMoney);

            LoadingPanelPharmacyPhoto = (LinearLayout)itemView.findViewById(R.id.loading_panel_pharmacy_image);
            ProgressBarPharmacyPhoto = (ProgressBar)itemView.findViewById(R.id.progress_bar_pharmacy_image);

        }

    }
}
