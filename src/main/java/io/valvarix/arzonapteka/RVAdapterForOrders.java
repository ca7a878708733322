/*
 * Fills order cards in a RecyclerView from a list of OrderCard objects. onCreateViewHolder
 * inflates one card layout and wraps it in a PersonViewHolder, which looks up every text view
 * once. onBindViewHolder then reads the OrderCard at the bound position through its getters. It
 * writes each value into its view, or the fixed text "Ошибка" when the value is empty. Holders are
 * recycled between orders, so each bind first resets the visibility of the optional rows before
 * hiding the ones the current order does not need, such as wishes when they are empty, or the
 * address and delivery cost rows for pickup.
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

public class RVAdapterForOrders extends RecyclerView.Adapter<RVAdapterForOrders.PersonViewHolder> {

    Context context;
    /**
     * Held by reference, not copied. getItemCount and onBindViewHolder read it directly, so
     * changes to this list reach the screen only once the adapter is notified through the usual
     * RecyclerView calls.
     */
    private List<OrderCard> arrayOfInformation;

    /**
     * The list must not be null, because getItemCount calls size() on it. Each element's getters
     * must return non-null strings, since every bind calls equals("") on them and a null would
     * throw a NullPointerException.
     */
    RVAdapterForOrders(List<OrderCard> arrayOfInformation){
        this.arrayOfInformation = arrayOfInformation;
    }


    // This method creates an instance of RecyclerView.ViewHolder
    // If the RecyclerView is empty, it also has to create the ViewHolder
    // And RecyclerView will pass this ViewHolder into onBindViewHolder method
    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating the layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_for_orders, viewGroup, false);

        // Creating the object of PersonViewHolder
        PersonViewHolder pvh = new PersonViewHolder(v);

        // Returning pvh
        context = viewGroup.getContext();
        return pvh;
    }

    /**
     * Every text field below is overwritten on each bind, so a recycled holder never shows text
     * left over from a previous order in those views.
     */
    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int position) {


            //Setting the information in the item of RV

            //First check if the value of order is empty
            if (!arrayOfInformation.get(position).getOrderNumber().equals("")) {
                personViewHolder.orderNubmer.setText(arrayOfInformation.get(position).getOrderNumber());
            }else {
                // For example, an OrderCard whose order number is "" shows "Ошибка" here instead
                // of a blank line. The same substitution is made for the other fields below.
                personViewHolder.orderNubmer.setText("Ошибка");
            }


            if (!arrayOfInformation.get(position).getDate().equals("")) {
                personViewHolder.dateText.setText(arrayOfInformation.get(position).getDate());
            }else {
                personViewHolder.dateText.setText("Ошибка");
            }


            //First check if the type of delivery isn't empty
            if (!arrayOfInformation.get(position).getDeliveryType().equals("")) {
                personViewHolder.deliveryType.setText(arrayOfInformation.get(position).getDeliveryType());
            }else {
                personViewHolder.deliveryType.setText("Ошибка");
            }

            //First check is part of address isn't empty
            if (!arrayOfInformation.get(position).getAddress().equals("")) {
                personViewHolder.address.setText(arrayOfInformation.get(position).getAddress());
            }else {
                personViewHolder.address.setText("Ошибка");
            }

            if (!arrayOfInformation.get(position).getPaidType().equals("")) {
                personViewHolder.paymentType.setText(arrayOfInformation.get(position).getPaidType());
            }else {
                personViewHolder.paymentType.setText("Ошибка");
            }

            // Wishes are the one field with no placeholder. An empty value hides both the label
            // and the value instead of showing "Ошибка".
            if (!arrayOfInformation.get(position).getWishes().equals("")) {
                personViewHolder.wishes.setText(arrayOfInformation.get(position).getWishes());
                // shown again on a holder that an order without wishes hid
                personViewHolder.wishesInscription.setVisibility(View.VISIBLE);
                personViewHolder.wishes.setVisibility(View.VISIBLE);
            }else {
                //Deleting the inscription and the value if it is empty
                personViewHolder.wishesInscription.setVisibility(View.GONE);
                personViewHolder.wishes.setVisibility(View.GONE);
            }


            if (!arrayOfInformation.get(position).getListOfDrugs().equals("")){
                personViewHolder.orderText.setText(arrayOfInformation.get(position).getListOfDrugs());
            }else {
                personViewHolder.orderText.setText("Ошибка");
            }


            if (!arrayOfInformation.get(position).getDeliveryFrom().equals("")){
                personViewHolder.deliveryFrom.setText(arrayOfInformation.get(position).getDeliveryFrom());
            }else {
                personViewHolder.deliveryFrom.setText("Ошибка");
            }

            if (!arrayOfInformation.get(position).getDeliveryCost().equals("")){
                personViewHolder.deliveryCost.setText(arrayOfInformation.get(position).getDeliveryCost());
            }else {
                personViewHolder.deliveryCost.setText("Ошибка");
            }

            if (!arrayOfInformation.get(position).getOrderCost().equals("")){
                personViewHolder.orderCost.setText(arrayOfInformation.get(position).getOrderCost());
            }else {
                personViewHolder.orderCost.setText("Ошибка");
            }

        // Shown again on a holder that a pickup order hid; only pickup hides them below.
        personViewHolder.deliveryCost.setVisibility(View.VISIBLE);
        // These four resets must come before the pickup check. Without them, a holder that last
        // showed a pickup order would keep its address and delivery cost rows hidden for a
        // delivery order.
        personViewHolder.deliveryCostInscription.setVisibility(View.VISIBLE);
        personViewHolder.address.setVisibility(View.VISIBLE);
        personViewHolder.addressInscription.setVisibility(View.VISIBLE);
        // An empty delivery type already shows "Ошибка" above and skips the pickup test here, so
        // its address and cost rows stay visible. For example, a type of "Pickup" is written into
        // its view first. Its rows are set visible just above, and then the branch below hides
        // them.
        if (!arrayOfInformation.get(position).getDeliveryType().equals("")) {
            // The pickup label is matched as an exact string in the app's three languages,
            // "Pickup", "Самовывоз" and "Olib ketish". Any other spelling is treated as delivery.
            if (arrayOfInformation.get(position).getDeliveryType().equals("Самовывоз")
                    || arrayOfInformation.get(position).getDeliveryType().equals("Olib ketish")
                    || arrayOfInformation.get(position).getDeliveryType().equals("Pickup")) {
                //Deleting the delivery cost inscription and the value
                personViewHolder.deliveryCost.setVisibility(View.GONE);
                personViewHolder.deliveryCostInscription.setVisibility(View.GONE);

                // Pickup hides the wishes row even when the order has wishes, overriding the
                // VISIBLE state set earlier in this bind.
                personViewHolder.wishes.setVisibility(View.GONE);
                personViewHolder.wishesInscription.setVisibility(View.GONE);
                //Deleting the address of delivery inscription and the value
                personViewHolder.address.setVisibility(View.GONE);
                personViewHolder.addressInscription.setVisibility(View.GONE);
            }
        }



    }


    @Override
    public int getItemCount() {
        // One card per list element, so an empty list shows no cards and onBindViewHolder is never
        // called.
        return arrayOfInformation.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Resolves each view by id once, when the holder is created, so binding does not search the
     * view tree again for every order. Values and their labels ("Inscription") are kept as
     * separate views so that a label can be hidden together with its value.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView orderNubmer;
        TextView deliveryType;
        TextView address;
        TextView paymentType;
        TextView wishes;
        TextView orderText;
        TextView deliveryFrom;
        TextView deliveryCost;
        TextView orderCost;

        TextView deliveryTypeInscription;
        TextView addressInscription;
        TextView paymentTypeInscription;
        TextView wishesInscription;
        TextView orderTextInscription;
        TextView deliveryFromInscription;
        TextView deliveryCostInscription;
        TextView orderCostInscription;
        TextView dateText;


        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cvForOrders);
            orderNubmer = (TextView)itemView.findViewById(R.id.order_number_view);
            deliveryType = (TextView) itemView.findViewById(R.id.delivery_type_text_view);
            address = (TextView)itemView.findViewById(R.id.address_text_view);
            paymentType = (TextView)itemView.findViewById(R.id.payment_type_text_view);
            wishes = (TextView)itemView.findViewById(R.id.wishes_text_view);
            orderText = (TextView)itemView.findViewById(R.id.order_text_view);
            deliveryFrom = (TextView)itemView.findViewById(R.id.delivery_from_text_view);
            deliveryCost = (TextView)itemView.findViewById(R.id.delivery_cost_text_view);
            orderCost = (TextView)itemView.findViewById(R.id.sum_of_order_text_view);

            deliveryTypeInscription = (TextView) itemView.findViewById(R.id.delivery_type_inscription_text_view);
            addressInscription = (TextView)itemView.findViewById(R.id.address_inscription_text_view);
            paymentTypeInscription = (TextView)itemView.findViewById(R.id.payment_type_inscription_text_view);
            wishesInscription = (TextView)itemView.findViewById(R.id.wishes_inscription_text_view);
            orderTextInscription = (TextView)itemView.findViewById(R.id.order_inscription_text_view);
            deliveryFromInscription = (TextView)itemView.findViewById(R.id.delivery_from_inscription_text_view);
            deliveryCostInscription = (TextView)itemView.findViewById(R.id.delivery_cost_inscription_text_view);
            orderCostInscription = (TextView)itemView.findViewById(R.id.sum_of_order_inscription_text_view);

            dateText = (TextView)itemView.findViewById(R.id.date_view);


        }

    }
}
