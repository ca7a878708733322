/*
 * Maps a server reply, probably parsed by Gson through these annotations: an "ok" flag and a
 * "result" list of extra medicines. Each medicine names the medicine it belongs to and gives its
 * full name, short name, vendor, country and descriptions in Russian, Uzbek and English. The flag
 * and list start as false and empty.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdsAdditionalMedicineStorage
{
    /**
     * The names cross over: the field called result holds the "ok" flag, and data holds the
     * "result" array.
     */
    @SerializedName("ok")
    public Boolean result = false;

    @SerializedName("result")
    public ArrayList<AdditionalMedicine> data = new ArrayList<>();

    /**
     * A non-static inner class, so each instance is tied to an enclosing storage object.
     */
    class AdditionalMedicine
    {
        @SerializedName("for_medicine")
        public String forMedicine = "";

        @SerializedName("fullname")
        public String fullname = "";

        @SerializedName("name")
        public String name = "";

        @SerializedName("vendor")
        public String vendor = "";

        @SerializedName("country")
        public String country = "";

        @SerializedName("desc_ru")
        public String descRU = "";

        @SerializedName("desc_uz")
        public String descUZ = "";

        @SerializedName("desc_en")
        public String descEN = "";
    }
}
