package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson target for the partner pharmacies list; each entry has a name, an amount of money and a
 * photo url (the adapter treats "" and "null" as no photo).
 */
public class PharmaciesPartnersListStorage {

    @SerializedName("result")
    public ArrayList<Pharmacy> pharmacies;

    public static class Pharmacy {
        @SerializedName("name")
        public String name;

        @SerializedName("money")
        public String money;

        @SerializedName("photo_url")
        public String photoUrl;
    }
}
