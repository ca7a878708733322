/*
 * Gson target for order and basket replies: the ok flag, an error code and, inside result, the
 * order number as a string.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

public class ResultOrderStorage {
    @SerializedName("ok")
    boolean result;

    @SerializedName("result")
    OrderData data;

    @SerializedName("error")
    public int error = 99;

    class OrderData {
        @SerializedName("order_number")
        String orderNumber;
    }
}
