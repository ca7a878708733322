/*
 * Gson model for the app-info reply: a "result" object that lists countries and carries server
 * switches as ints. Country is the element type of Data.listOfCountries, from which
 * CountryChooseActivity builds spinner names by language. Each Country also carries a phone
 * placeholder and a support phone.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InfoAboutAppDataStorage {
    @SerializedName("result")
    public AppData data;

    /**
     * Static nested, so Gson needs no outer instance; with no no-arg constructor, Gson allocates
     * it without calling one.
     */
    static class Country {
        @SerializedName("name_en")
        public String nameEn;
        @SerializedName("name_ru")
        public String nameRu;
        @SerializedName("name_uz")
        public String nameUz;

        @SerializedName("code")
        public String code;

        /**
         * Only the annotation ties this field to JSON, so the Java name can change without harm
         * but the quoted key cannot.
         */
        @SerializedName("phone_placeholder")
        public String phonePlacehodler;

        @SerializedName("support_phone")
        public String supportPhone;

        Country(String nameEn, String nameRu, String nameUz, String code, String phonePlacehodler, String supportPhone) {
            this.nameEn = nameEn;
            this.nameRu = nameRu;
            this.nameUz = nameUz;
            this.code = code;
            this.phonePlacehodler = phonePlacehodler;
            this.supportPhone = supportPhone;
        }

        public void setSupportPhone(String supportPhone) {
            this.supportPhone = supportPhone;
        }

        public String getSupportPhone() {
            return supportPhone;
        }

        public String getNameEn() {
            return nameEn;
        }

        public String getNameRu() {
            return nameRu;
        }

        public String getNameUz() {
            return nameUz;
        }

        public String getCode() {
            return code;
        }

        public String getPhonePlacehodler() {
            return phonePlacehodler;
        }

        public void setNameEn(String nameEn) {
            this.nameEn = nameEn;
        }

        public void setNameRu(String nameRu) {
            this.nameRu = nameRu;
        }

        public void setNameUz(String nameUz) {
            this.nameUz = nameUz;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setPhonePlacehodler(String phonePlacehodler) {
            this.phonePlacehodler = phonePlacehodler;
        }
    }

    /**
     * Inner class, so its declared constructor takes the outer instance and Gson allocates it
     * without calling it; missing keys still read as 0, the int default.
     */
    class AppData {
        @SerializedName("countries")
        public ArrayList<Country> countries;

        /**
         * Switches arrive as ints: a JSON 1 parses, while a JSON true fails parsing because Gson
         * will not read a boolean into an int.
         */
        @SerializedName("delivery")
        public int isDeliveryOn = 0;

        @SerializedName("booking")
        public int isBookingOn = 0;

        /**
         * Plain ints that default to 0 when the keys are missing, e.g. a reply without
         * "forced_update" leaves forcedUpdate at 0.
         */
        @SerializedName("mobile_version")
        public int version = 0;

        @SerializedName("forced_update")
        public int forcedUpdate = 0;

        @SerializedName("arzonika")
        public int arzonika = 0;

        @SerializedName("distance")
        public int distance = 0;

        @SerializedName("skinive")
        public int skinive = 0;

        @SerializedName("is_reminder")
        public int reminder = 0;

        @SerializedName("is_mnn")
        public int mnn = 0;

        AppData() {

        }
    }
}
