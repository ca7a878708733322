/*
 * Gson target for the search reply: an ok flag, an error code, and a result object whose
 * drugstores array becomes InformationCard items.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResultStorage {
    @SerializedName("ok")
    public Boolean result = false;

    @SerializedName("result")
    public Drugstores drugstores;

    @SerializedName("error")
    public int error = 99;

    class Drugstores{
        @SerializedName("drugstores")
        public ArrayList<InformationCard> data = new ArrayList<>();
    }
}
