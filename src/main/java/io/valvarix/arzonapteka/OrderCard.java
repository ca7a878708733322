/*
 * Holds one placed order for the my orders list: the constructor takes all eleven values and the
 * package-private getters return them, with no setters, so a card keeps the values it was built
 * with.
 */
package io.valvarix.arzonapteka;

/**
 * One sent order as shown in my orders. Every text field must be non-null (RVAdapterForOrders
 * calls equals on them); Instruments.saveMyOrders stores the fields in constructor order.
 */
public class OrderCard {
    /**
     * Local number of the card, not the server's order number; OrderResultActivity.saveOrder gives
     * each new card the largest stored id plus one, so the first card gets 1.
     */
    private int id;
    private String orderNumber;
    private String deliveryType;
    private String address;
    private String paidType;
    private String wishes;
    private String listOfDrugs;
    private String deliveryFrom;
    private String date;
    /**
     * Holds the whole "delivery_cost" extra as OrderResultActivity stores it, currency included,
     * not just the fee it sends; the tests use "-1" for pickup orders.
     */
    private String deliveryCost;
    private String orderCost;

    /**
     * Callers pass the values positionally, and eight Strings come in a row, so swapping two of
     * them compiles and gives no error.
     */
    OrderCard(int id, String orderNumber, String deliveryType, String address, String paidType, String wishes, String listOfDrugs, String deliveryFrom, String date, String deliveryCost, String orderCost)
    {
        this.id = id;
        this.orderNumber = orderNumber;
        this.deliveryType = deliveryType;
        this.address = address;
        this.paidType = paidType;
        this.wishes = wishes;
        this.listOfDrugs = listOfDrugs;
        this.deliveryFrom = deliveryFrom;
        this.date = date;
        this.deliveryCost = deliveryCost;
        this.orderCost = orderCost;
    }

    int getId() {
        return id;
    }

    String getOrderNumber() {
        return orderNumber;
    }

    String getDeliveryType() {
        return deliveryType;
    }

    String getAddress() {
        return address;
    }

    String getPaidType() {
        return paidType;
    }

    String getWishes() {
        return wishes;
    }

    String getListOfDrugs() {
        return listOfDrugs;
    }

    String getDeliveryFrom() {
        return deliveryFrom;
    }

    String getDate() {
        return date;
    }

    String getDeliveryCost() {
        return deliveryCost;
    }

    String getOrderCost() {
        return orderCost;
    }
}
