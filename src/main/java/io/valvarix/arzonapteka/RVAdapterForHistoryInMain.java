/*
 * Same card rendering as the history list, but it uses the card_item_for_history_in_main layout
 * and its cvForHistoryMain card. Each HistoryCard's newline-joined names, vendors and countries
 * are split in parallel and regrouped into one block per medicine, alongside the region and date.
 */
package io.valvarix.arzonapteka;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RVAdapterForHistoryInMain extends RecyclerView.Adapter<RVAdapterForHistoryInMain.PersonViewHolder> {

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView NameOfRegion;
        TextView NameOfMedicine;
        TextView Date;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cvForHistoryMain);
            NameOfRegion = itemView.findViewById(R.id.nameOfRegion);
            NameOfMedicine = itemView.findViewById(R.id.nameOfMedicine);
            Date = itemView.findViewById(R.id.dateOfHistory);
        }
    }

    /**
     * Not copied; whatever list the caller passes is read directly for both binding and item
     * count.
     */
    List<HistoryCard> arrayOfInformation;
    /**
     * Filled in onCreateViewHolder from the parent view.
     */
    Context context;
    RVAdapterForHistoryInMain(List<HistoryCard> arrayOfInformation) {
        this.arrayOfInformation = arrayOfInformation;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_for_history_in_main, parent, false);
        final PersonViewHolder pvh = new PersonViewHolder(v);
        context = parent.getContext();
        return pvh;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int position) {
        String nameOfRegion = arrayOfInformation.get(position).getNameOfRegion();
        String nameOfMedicine = arrayOfInformation.get(position).getNameOfMedicine();
        String vendor = arrayOfInformation.get(position).getVendorOfMedicine();
        String country = arrayOfInformation.get(position).getCountryOfMedicine();
        String date = arrayOfInformation.get(position).getDate();

        // Index i of each array describes the same medicine. The loop runs over names, so vendor
        // and country keep their trailing empty parts (a last medicine without a vendor).
        String[] names = nameOfMedicine.split("\n");
        String[] vendors = vendor.split("\n", -1);
        String[] countries = country.split("\n", -1);
        StringBuilder showingString = new StringBuilder();

        // Two medicines produce "name1\nvendor1\ncountry1\n\nname2\nvendor2\ncountry2". The double
        // newline goes only between entries, so nothing trails the final country.
        for (int i = 0; i < names.length; i++) {
            showingString.append(names[i]);
            showingString.append("\n");
            showingString.append(vendors[i]);
            showingString.append("\n");
            showingString.append(countries[i]);
            if (i < names.length - 1) {
                showingString.append("\n\n");
            }
        }
        personViewHolder.NameOfMedicine.setText(showingString);
        personViewHolder.NameOfRegion.setText(nameOfRegion);
        personViewHolder.Date.setText(date);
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
