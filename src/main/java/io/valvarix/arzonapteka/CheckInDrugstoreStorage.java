/*
 * Maps the reply to a stock check for one drug at one drugstore: good ID, availability flag, stock
 * count as text and integer price. BasketActivity appends a basket row when the flag is true.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

/**
 * Класс для разбора JSON стринга будет через рефлексию работать
 */
class CheckInDrugstoreStorage
{
    @SerializedName("result")
    AddDrugData data;

    class AddDrugData
    {
        @SerializedName("good_id")
        String goodID;

        @SerializedName("have")
        Boolean have;

        @SerializedName("count")
        String count;

        @SerializedName("price")
        int price;
    }
}
