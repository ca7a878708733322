/*
 * Gson model of a delivery-fee reply: the "ok" flag and a "result" object holding the fee as an
 * int.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

public class DeliveryFeeDataStorage {
    @SerializedName("ok")
    boolean result;
    @SerializedName("result")
    DeliveryData data;
    class DeliveryData{
        @SerializedName("delivery_fee")
        int deliveryFee;
    }
}
