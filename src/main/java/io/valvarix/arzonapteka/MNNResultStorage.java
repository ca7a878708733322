/*
 * Gson fills this object from a server reply: "ok" maps to result, "error" to error, and "result"
 * to a wrapper holding the "medicines" list.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/* Класс MNNResultStorage хранит результат (ответ от сервера) */
public class MNNResultStorage {

    class MNNs {
        @SerializedName("medicines")
        public ArrayList<MNNCard> data;
    }

    @SerializedName("ok")
    public Boolean result = false;

    @SerializedName("error")
    public int error = 99;

    @SerializedName("result")
    public MNNs listOfMedicines;
}
