/*
 * Gson data shapes for a search reply. The wrapper holds a success flag, a list of Medicine
 * entries and an error text, and each Medicine can nest one more Medicine as an advert.
 * MedicineWithMNN holds the same listing fields plus a list of strings, with no advert slot.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TrigramsListStorage {

    /**
     * The JSON keys are swapped against the field names: "ok" fills result and "result" fills
     * trigramDrugs. Because result starts false, a reply without "ok" reads as a failure.
     */
    @SerializedName("ok")
    public Boolean result = false;

    @SerializedName("result")
    public ArrayList<Medicine> trigramDrugs;

    @SerializedName("error")
    public String error;


    public static class Medicine{
        @SerializedName("fullname")
        public String fullname;

        @SerializedName("name")
        public String name;

        @SerializedName("vendor")
        public String vendor;

        @SerializedName("country")
        public String country;

        /**
         * The key "availability" lands in indicator, and the price is kept as the string the
         * server sends.
         */
        @SerializedName("availability")
        public String indicator;

        @SerializedName("min_price_with_spaces")
        public String minPrice;

        @SerializedName("photo_url")
        public String photoUrl;

        @SerializedName("atx_form_id")
        public String atxCode;

        @SerializedName("analogues")
        public String hasAnalogues;

        /**
         * This field has the same type as its holder, so one entry may nest another; it is
         * package-private, unlike the public fields.
         */
        @SerializedName("ad_medicine")
        Medicine adMedicine = null;

        /**
         * This flag is held as a string, not a boolean, and the constructor overwrites this
         * default.
         */
        @SerializedName("for_animal")
        public String forAnimal = "false";

        Medicine(String fullname, String name, String vendor, String country, String indicator, String minPrice, String photoUrl, String atxCode, String hasAnalogues, String forAnimal){
            this.fullname = fullname;
            this.name = name;
            this.vendor = vendor;
            this.country = country;
            this.indicator = indicator;
            this.minPrice = minPrice;
            this.photoUrl = photoUrl;
            this.atxCode = atxCode;
            this.hasAnalogues = hasAnalogues;
            this.forAnimal = forAnimal;
        }

    }


    public static class MedicineWithMNN{
        @SerializedName("fullname")
        public String fullname;

        @SerializedName("name")
        public String name;

        @SerializedName("vendor")
        public String vendor;

        @SerializedName("country")
        public String country;

        @SerializedName("availability")
        public String indicator;

        @SerializedName("min_price_with_spaces")
        public String minPrice;

        @SerializedName("photo_url")
        public String photoUrl;

        public ArrayList<String> listOfMNNs;

        @SerializedName("for_animal")
        public String forAnimal = "false";

        MedicineWithMNN(String fullname, String name, String vendor, String country, String indicator,
                        String minPrice, String photoUrl, ArrayList<String> listOfMNNs, String forAnimal){
            this.fullname = fullname;
            this.name = name;
            this.vendor = vendor;
            this.country = country;
            this.indicator = indicator;
            this.minPrice = minPrice;
            this.photoUrl = photoUrl;
            this.listOfMNNs = listOfMNNs;
            this.forAnimal = forAnimal;
        }

    }

}
