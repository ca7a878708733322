/*
 * Renders past search records as cards that show region, date and a block of medicines. Each
 * HistoryCard stores its medicine names, vendors and countries as parallel newline-joined strings.
 * Binding splits them and rebuilds one three-line entry per medicine.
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

public class RVAdapterForHistory extends RecyclerView.Adapter<RVAdapterForHistory.PersonViewHolder> {

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView NameOfRegion;
        TextView NameOfMedicine;
        TextView Date;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cvForHistory);
            NameOfRegion = itemView.findViewById(R.id.nameOfRegion);
            NameOfMedicine = itemView.findViewById(R.id.nameOfMedicine);
            Date = itemView.findViewById(R.id.dateOfHistory);
        }
    }

    /**
     * Kept by reference from the constructor; its size drives getItemCount.
     */
    List<HistoryCard> arrayOfInformation;
    /**
     * Assigned whenever a holder is created.
     */
    Context context;
    RVAdapterForHistory(List<HistoryCard> arrayOfInformation) {
        this.arrayOfInformation = arrayOfInformation;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_for_history, parent, false);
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
        String forAnimal = arrayOfInformation.get(position).getForAnimal();

        // The three splits are parallel: index i of each belongs to the same medicine, so vendors
        // and countries keep their trailing empty parts (a last medicine without a vendor).
        String[] names = nameOfMedicine.split("\n");
        String[] vendors = vendor.split("\n", -1);
        String[] countries = country.split("\n", -1);
        String[] isForAnimal = forAnimal.split("\n");
        StringBuilder showingString = new StringBuilder();

        // For names "A\nB", vendors "V1\nV2" and countries "C1\nC2" this builds
        // "A\nV1\nC1\n\nB\nV2\nC2". A blank line separates entries, and none follows the last one.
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
