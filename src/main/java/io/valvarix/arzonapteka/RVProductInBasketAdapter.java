/*
 * Shows the items of the shared basket list Data.elemensInTheBasket as cards and lets the user
 * raise, lower or delete each item's count. The plus and minus buttons on a card change that
 * item's count in the list and move the running total in fullTotalSum by one pack price. They then
 * redraw the card and the total label. Deleting asks for confirmation, removes the item and
 * subtracts its line total. Once the list is empty it also hides the checkout and search controls
 * passed in through the constructor. The caller must keep fullTotalSum in step with the list,
 * through the constructor or setFullTotalSum.
 */
package io.valvarix.arzonapteka;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

class RVProductInBasketAdapter extends RecyclerView.Adapter<RVProductInBasketAdapter.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder, not from the constructor, so it is set only
     * once the layout manager has created a first card. Every click handler reads resources and
     * builds dialogs through it.
     */
    private Context context;
    private TextView basketCleared;
    private TextView fullTotalTextView;
    private MenuItem clearBasket;
    private MaterialButton nextButton;
    private LinearLayout llWithFullTotalSum;
    /**
     * Running basket total in the same money unit as getPriceOfPack(). Each button changes it by a
     * delta instead of summing the list again, so it is right only if its starting value matched
     * the list.
     */
    private Long fullTotalSum;
    private LinearLayout searchHeaderLayout;
    private AutoCompleteTextView addElseAutoCompleteTextView;

    RVProductInBasketAdapter(MaterialButton nextButton_, MenuItem clearBasket_, TextView basketCleared_, TextView fullTotalTextView_, LinearLayout llWithFullTotalSum_, long fullTotalSum_, AutoCompleteTextView addElseAutoCompleteTextView_, LinearLayout searchHeaderLayout_) {
        this.basketCleared = basketCleared_;
        this.clearBasket = clearBasket_;
        this.fullTotalTextView = fullTotalTextView_;
        this.nextButton = nextButton_;
        this.llWithFullTotalSum = llWithFullTotalSum_;
        this.fullTotalSum = fullTotalSum_;
        this.searchHeaderLayout = searchHeaderLayout_;
        this.addElseAutoCompleteTextView = addElseAutoCompleteTextView_;
    }

    /**
     * Replaces the running total, for example after the basket changes outside this adapter. No
     * label is redrawn here; the new value shows on the next plus, minus or delete.
     */
    void setFullTotalSum(long sum) {
        this.fullTotalSum = sum;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The card root; onBindViewHolder looks up its child views by id on every bind.
         */
        private LinearLayout linearLayout;
        ViewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            this.linearLayout = linearLayout;
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RVProductInBasketAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        context = parent.getContext();

        // attachToRoot is false because the RecyclerView attaches the card itself.
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.product_card_in_basket, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the layout with that element

        LinearLayout linearLayout = holder.linearLayout;

        final TextView nameText = linearLayout.findViewById(R.id.nameOfMedicine);
        final TextView totalSum = linearLayout.findViewById(R.id.totalTextView);
        final TextView count = linearLayout.findViewById(R.id.countText);
        final MaterialButton plusButton = linearLayout.findViewById(R.id.plus);
        final MaterialButton minusButton = linearLayout.findViewById(R.id.minus);
        final MaterialButton deleteButton = linearLayout.findViewById(R.id.delete_element);

        count.setText(String.valueOf(Data.elemensInTheBasket.get(position).getCount()));

        // Line total is pack price times count, e.g. 12000 per pack at count 3 shows 36000.
        totalSum.setText(Data.elemensInTheBasket.get(position).getPriceOfPack() * Data.elemensInTheBasket.get(position).getCount() + " сум");
        nameText.setText(Data.elemensInTheBasket.get(position).getNameOfDrug());

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int num = Data.elemensInTheBasket.get(position).getCount();

                // The cap on the count is the lower of getMaxCount()'s whole part and 20, so a
                // stock of 35 stops at 20 and a stock of 7 or 7.5 stops at 7.
                if (num < ((int) Double.parseDouble(Data.elemensInTheBasket.get(position).getMaxCount()) < 20 ? (int) Double.parseDouble(Data.elemensInTheBasket.get(position).getMaxCount()) : 20)) {

                    // Pre-increment, so the stored count and num both hold the new value before
                    // the labels are drawn.
                    Data.elemensInTheBasket.get(position).setCount(++num);

                    count.setText(String.valueOf(num));
                    int lineTotal = Data.elemensInTheBasket.get(position).getPriceOfPack() * Data.elemensInTheBasket.get(position).getCount();
                    totalSum.setText(lineTotal + " " + context.getResources().getString(R.string.sum_text));

                    // One more pack adds exactly one pack price, so a total of 50000 with a 12000
                    // pack becomes 62000 without walking the list.
                    fullTotalSum = fullTotalSum + Data.elemensInTheBasket.get(position).getPriceOfPack();
                    fullTotalTextView.setText(context.getResources().getString(R.string.result_text) + " " + String.valueOf(fullTotalSum) + " " + context.getResources().getString(R.string.sum_text));
                } else {
                    // Reached when the count is already at or above the cap from the check above,
                    // so nothing in the list or labels changes.
                    Instruments.showToastMessage(context, context.getResources().getString(R.string.you_get_max_count), Toast.LENGTH_LONG);
                }

            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Data.elemensInTheBasket.get(position).getCount();

                // This button never takes a count below 1, and at 1 the click does nothing;
                // removing the item goes through the delete button instead.
                if (num > 1) {

                    Data.elemensInTheBasket.get(position).setCount(--num);

                    count.setText(String.valueOf(num));
                    int lineTotal = Data.elemensInTheBasket.get(position).getPriceOfPack() * Data.elemensInTheBasket.get(position).getCount();
                    totalSum.setText(lineTotal + " " + context.getResources().getString(R.string.sum_text));

                    // Mirrors the plus path: one pack price comes off, so 62000 with a 12000 pack
                    // goes back to 50000.
                    fullTotalSum = fullTotalSum - Data.elemensInTheBasket.get(position).getPriceOfPack();
                    fullTotalTextView.setText(context.getResources().getString(R.string.result_text) + " " + String.valueOf(fullTotalSum) + " " + context.getResources().getString(R.string.sum_text));

                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing changes until the user confirms; the negative button only closes the
                // dialog.
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.deleting_text))
                        .setMessage(context.getResources().getString(R.string.sure_element_text) + " (" + Data.elemensInTheBasket.get(position).getNameOfDrug() + ")")
                        .setPositiveButton(context.getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Read before removal, because afterwards the same index points at
                                // the next item or past the end of the list.
                                int lineTotal = Data.elemensInTheBasket.get(position).getPriceOfPack() * Data.elemensInTheBasket.get(position).getCount();

                                // Removing shifts every later item down by one index.
                                Data.elemensInTheBasket.remove(position);

                                // Tells the RecyclerView the row is gone and the rows after it
                                // moved. The full refresh that follows rebinds every card, so each
                                // card's listeners capture its new position.
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, Data.elemensInTheBasket.size());

                                notifyDataSetChanged();

                                // E.g. a total of 86000 minus a deleted line of 36000 leaves
                                // 50000.
                                fullTotalSum = fullTotalSum - lineTotal;
                                fullTotalTextView.setText(context.getResources().getString(R.string.result_text) + " " + String.valueOf(fullTotalSum) + " " + context.getResources().getString(R.string.sum_text));

                                // With no items left, the empty-basket message is shown and the
                                // clear menu item, next button, total rows and search header are
                                // hidden.
                                if (Data.elemensInTheBasket.size() == 0) {
                                    clearBasket.setVisible(false);
                                    clearBasket.setEnabled(false);
                                    basketCleared.setVisibility(View.VISIBLE);
                                    nextButton.setVisibility(View.GONE);
                                    fullTotalTextView.setVisibility(View.GONE);
                                    llWithFullTotalSum.setVisibility(View.GONE);
                                    searchHeaderLayout.setVisibility(View.GONE);
                                    // Also stops the add-another field from taking focus by touch.
                                    addElseAutoCompleteTextView.setFocusableInTouchMode(false);
                                }

                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.no_text), null)
                        .show();

            }
        });

    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Row count comes straight from the shared list, so a removal made in the delete handler
        // shows on the next layout pass.
        return Data.elemensInTheBasket.size();
    }

}
