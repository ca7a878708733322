/*
 * Gson model for the first-launch reply: an "ok" flag, an "error" string and a "result" object.
 * That object holds region lists in three languages, drugstores and notifications.
 * CountryChooseActivity hands these lists to Instruments for saving, and Data keeps lists of the
 * nested DrugStore and NotificationStorage types. Missing keys keep their initializers: result
 * stays false and each list stays null.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FirstLaunchDataStorage {
    @SerializedName("ok")
    public Boolean result = false;
    @SerializedName("result")
    public FirstLaunchDataStorage.Data data;
    @SerializedName("error")
    public String error;


    public static class Data {
        /**
         * The plain "regions" key fills the Russian list, while the other two languages use
         * suffixed keys.
         */
        @SerializedName("regions")
        public ArrayList<Region> regionsRu = null;

        @SerializedName("regions_uz")
        public ArrayList<Region> regionsUz = null;

        @SerializedName("regions_en")
        public ArrayList<Region> regionsEn = null;

        @SerializedName("drugstores")
        public ArrayList<DrugStore> drugstores = null;

        @SerializedName("notifs")
        public ArrayList<NotificationStorage> notifs = null;

        /**
         * Has only a two-argument constructor, so Gson creates it without calling any constructor,
         * and name and code come from JSON alone.
         */
        public static class Region {

            @SerializedName("name")
            public String name;
            @SerializedName("code")
            public String code;

            Region(String name, String code) {
                this.name = name;
                this.code = code;
            }
        }

        /**
         * Title, text, image and link each come once per language, matching the en, ru and uz
         * codes used in Data.choosedLanguage.
         */
        public static class NotificationStorage {
            @SerializedName("title_ru")
            public String titleRu;

            @SerializedName("title_en")
            public String titleEn;

            @SerializedName("title_uz")
            public String titleUz;

            @SerializedName("text_ru")
            public String textRu;

            @SerializedName("text_en")
            public String textEn;

            @SerializedName("text_uz")
            public String textUz;

            @SerializedName("image_ru")
            public String imageRu;

            @SerializedName("image_en")
            public String imageEn;

            @SerializedName("image_uz")
            public String imageUz;

            @SerializedName("link_ru")
            public String linkRu;

            @SerializedName("link_en")
            public String linkEn;

            @SerializedName("link_uz")
            public String linkUz;

            /**
             * Twelve String arguments in ru, en, uz order within each group; a swap still compiles
             * and silently mixes up languages.
             */
            NotificationStorage(String titleRu, String titleEn, String titleUz, String textRu, String textEn, String textUz, String imageRu,
                                String imageEn, String imageUz, String linkRu, String linkEn, String linkUz) {
                this.titleRu = titleRu;
                this.titleEn = titleEn;
                this.titleUz = titleUz;
                this.textRu = textRu;
                this.textEn = textEn;
                this.textUz = textUz;
                this.imageRu = imageRu;
                this.imageEn = imageEn;
                this.imageUz = imageUz;
                this.linkRu = linkRu;
                this.linkEn = linkEn;
                this.linkUz = linkUz;
            }
        }

        public static class DrugStore {
            @SerializedName("org_name")
            public String orgName;
            @SerializedName("phone")
            public String phoneNumber;
            @SerializedName("address")
            public String address;
            /**
             * Boxed Double, so a missing or null coordinate stays null and unboxing it throws.
             */
            @SerializedName("lat_c")
            public Double latC;
            @SerializedName("long_c")
            public Double longC;

            DrugStore(String orgName, String phoneNumber, String address, Double latC, Double longC) {
                this.orgName = orgName;
                this.phoneNumber = phoneNumber;
                this.address = address;
                this.latC = latC;
                this.longC = longC;
            }
        }
    }


}
