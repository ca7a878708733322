/*
 * Holds one pharmacy's search result as Gson maps it from JSON: shop details, contact links, a
 * rating and the list of medicines in stock there, with most values kept as strings. The card can
 * be passed between Android components as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order and with the same types, because the parcel
 * records values without names. Drugs rows travel inside that parcel as Serializable list
 * elements.
 */
package io.valvarix.arzonapteka;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

class InformationCard implements Parcelable {

    /**
     * One medicine in stock at this shop. Counts and prices stay as text exactly as received; the
     * "with_spaces" keys suggest they are display strings, not numbers to calculate with.
     * Serializable, so the card's parcel can hold its list.
     */
    static class Drugs implements Serializable {
        /**
         * Each field is filled by Gson from the JSON key named in its annotation, not from the
         * field name.
         */
        @SerializedName("good_name")
        String goodname;

        @SerializedName("good_id")
        String goodID;

        @SerializedName("vendor")
        String vendor;

        @SerializedName("vendor_country")
        String country;

        /**
         * The seven-argument constructor overwrites this "0" default with whatever it is passed,
         * null included.
         */
        @SerializedName("count")
        String maxCount = "0";

        @SerializedName("price_with_spaces")
        String price;

        @SerializedName("minimal_price_with_spaces")
        String minimalPrice = "0";

        /**
         * Takes the values as given with no checks, so null or empty strings are stored unchanged.
         */
        Drugs(String goodname, String goodID, String vendor, String country, String maxCount, String price, String minimalPrice) {
            this.goodname = goodname;
            this.goodID = goodID;
            this.vendor = vendor;
            this.country = country;
            this.maxCount = maxCount;
            this.price = price;
            this.minimalPrice = minimalPrice;
        }

        public String getGoodname() {
            return goodname;
        }

        public String getGoodID() {
            return goodID;
        }

        public String getVendor() {
            return vendor;
        }

        public String getCountry() {
            return country;
        }

        public String getMaxCount() {
            return maxCount;
        }

        public String getPrice() {
            return price;
        }

        public String getMinimalPrice() {
            return minimalPrice;
        }

        public void setGoodname(String goodname) {
            this.goodname = goodname;
        }

        public void setGoodID(String goodID) {
            this.goodID = goodID;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public void setMaxCount(String maxCount) {
            this.maxCount = maxCount;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setMinimalPrice(String minimalPrice) {
            this.minimalPrice = minimalPrice;
        }
    }

    /*items of InformationCard class */
    @SerializedName("org_name")
    String drugstore;

    @SerializedName("org_id")
    String drugstoreID;

    @SerializedName("address")
    String address;

    @SerializedName("work_time")
    String workTime;

    @SerializedName("phone")
    String phone;

    @SerializedName("refpoint")
    String refpoint;

    /**
     * This field and colorOfUpdateTimeText have no annotation, so Gson would match them only by
     * their own field names; they are otherwise set through the constructor or setters and are
     * carried in the parcel as ints.
     */
    int photoId;

    @SerializedName("lat_c")
    String latc;

    @SerializedName("long_c")
    String longc;

    @SerializedName("last_update")
    String lastUpdate;

    @SerializedName("is_fulltime")
    String isFullTime;

    @SerializedName("delivery")
    String hasDelivery;

    int colorOfUpdateTimeText;

    @SerializedName("total_price_with_spaces")
    String sumPrice;

    @SerializedName("error")
    String error;

    /**
     * writeList writes each Drugs through Parcel's generic value path, which accepts it because
     * Drugs is Serializable.
     */
    @SerializedName("drugs")
    ArrayList<Drugs> drugs = null; /* контейнер для хранения названий лекарств в наличии*/

    @SerializedName("whatsapp_contact")
    String whatsappContact = "";

    @SerializedName("telegram_contact")
    String telegramContact = "";

    @SerializedName("website_contact")
    String websiteContact = ""; /* ссылка на сайт аптеки */

    @SerializedName("org_rating")
    String rating = "5.0"; /* рейтинг аптеки */

    @SerializedName("image_url")
    String imageUrl = "";

    @SerializedName("is_vet")
    String isVet = "false"; /* помечать аптеку как Ветеринарную или нет, default = false */

    /**
     * Writes twenty-one values in a fixed order that the Parcel constructor reads back one for
     * one. error is neither written nor read, so a card rebuilt from a parcel has error null. To
     * add a field, put it at the same position in both methods, or every value after it is read
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(drugstore);
        dest.writeString(drugstoreID);
        dest.writeString(address);
        dest.writeString(workTime);
        dest.writeString(phone);
        dest.writeString(refpoint);
        dest.writeInt(photoId);
        dest.writeString(latc);
        dest.writeString(longc);
        dest.writeString(lastUpdate);
        dest.writeString(isFullTime);
        dest.writeString(hasDelivery);
        dest.writeInt(colorOfUpdateTimeText);
        dest.writeList(drugs);
        dest.writeString(sumPrice);
        dest.writeString(whatsappContact);
        dest.writeString(telegramContact);
        dest.writeString(websiteContact);
        dest.writeString(rating);
        dest.writeString(imageUrl);
        dest.writeString(isVet);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the writeToParcel order. The values read here replace the field defaults,
     * so a contact link written as null comes back null rather than "". The class loader from
     * Drugs lets the list's Serializable elements be resolved.
     */
    private InformationCard(Parcel in) {
        drugstore = in.readString();
        drugstoreID = in.readString();
        address = in.readString();
        workTime = in.readString();
        phone = in.readString();
        refpoint = in.readString();
        photoId = in.readInt();
        latc = in.readString();
        longc = in.readString();
        lastUpdate = in.readString();
        isFullTime = in.readString();
        hasDelivery = in.readString();
        colorOfUpdateTimeText = in.readInt();
        drugs = in.readArrayList(Drugs.class.getClassLoader());
        sumPrice = in.readString();
        whatsappContact = in.readString();
        telegramContact = in.readString();
        websiteContact = in.readString();
        rating = in.readString();
        imageUrl = in.readString();
        isVet = in.readString();
    }

    /**
     * Android finds this object by its required name, CREATOR, when it rebuilds a card from a
     * parcel; newArray only allocates a typed array of the requested length.
     */
    public static final Parcelable.Creator<InformationCard> CREATOR = new Parcelable.Creator<InformationCard>() {

        public InformationCard createFromParcel(Parcel in) {
            return new InformationCard(in);
        }

        public InformationCard[] newArray(int size) {
            return new InformationCard[size];
        }
    };

    public int getPhotoId() {
        return photoId;
    }

    /**
     * Stores every argument as given. Note the order differs from the field and parcel order:
     * drugs is third and error sits between longc and lastUpdate, so calls must match this
     * signature exactly.
     */
    InformationCard(String drugstore, String drugstoreID, ArrayList<InformationCard.Drugs> drugs, String address,
                    String workTime, String phone, String refpoint, int photoId, String latc, String longc, String error,
                    String lastUpdate, String isFullTime, String hasDelivery, String sumPrice, String whatsappContact, String telegramContact,
                    String websiteContact, int colorOfUpdateTimeText, String rating, String imageUrl, String isVet) {
        this.drugstore = drugstore;
        this.drugstoreID = drugstoreID;
        this.address = address;
        this.workTime = workTime;
        this.phone = phone;
        this.refpoint = refpoint;
        this.photoId = photoId;
        this.latc = latc;
        this.longc = longc;
        this.error = error;
        this.lastUpdate = lastUpdate;
        this.isFullTime = isFullTime;
        this.hasDelivery = hasDelivery;
        this.colorOfUpdateTimeText = colorOfUpdateTimeText;
        this.drugs = drugs;
        this.sumPrice = sumPrice;
        this.whatsappContact = whatsappContact;
        this.telegramContact = telegramContact;
        this.websiteContact = websiteContact;
        this.rating = rating;
        this.imageUrl = imageUrl;
        this.isVet = isVet;
    }

    public String getDrugstore() {
        return drugstore;
    }

    public String getDrugstoreID() {
        return drugstoreID;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getRefpoint() {
        return refpoint;
    }

    public String getLatc() {
        return latc;
    }

    public String getLongc() {
        return longc;
    }

    public String getError() {
        return error;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getIsFullTime() {
        return isFullTime;
    }

    public int getColorOfUpdateTimeText() {
        return colorOfUpdateTimeText;
    }

    public String getHasDelivery() {
        return hasDelivery;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this card.
     */
    public ArrayList<Drugs> getDrugs() {
        return drugs;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public String getWorkTime() {
        return workTime;
    }

    public String getWhatsappContact() {
        return whatsappContact;
    }

    public String getTelegramContact() {
        return telegramContact;
    }

    public String getWebsiteContact() {
        return websiteContact;
    }

    public String getRating() {
        return rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIsVet() {
        return isVet;
    }

    public void setWebsiteContact(String websiteContact) {
        this.websiteContact = websiteContact;
    }

    public void setIsVet(String isVet) {
        this.isVet = isVet;
    }

    public void setSumPrice(String sumPrice) {
        this.sumPrice = sumPrice;
    }

    public static Creator<InformationCard> getCREATOR() {
        return CREATOR;
    }

    public void setDrugstore(String drugstore) {
        this.drugstore = drugstore;
    }

    public void setDrugstoreID(String drugstoreID) {
        this.drugstoreID = drugstoreID;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRefpoint(String refpoint) {
        this.refpoint = refpoint;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setLatc(String latc) {
        this.latc = latc;
    }

    public void setLongc(String longc) {
        this.longc = longc;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setIsFullTime(String isFullTime) {
        this.isFullTime = isFullTime;
    }

    public void setHasDelivery(String hasDelivery) {
        this.hasDelivery = hasDelivery;
    }

    public void setColorOfUpdateTimeText(int colorOfUpdateTimeText) {
        this.colorOfUpdateTimeText = colorOfUpdateTimeText;
    }

    /**
     * Keeps the caller's list rather than a copy, so later edits to that list change this card.
     */
    public void setDrugs(ArrayList<Drugs> drugs) {
        this.drugs = drugs;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public void setWhatsappContact(String whatsappContact) {
        this.whatsappContact = whatsappContact;
    }

    public void setTelegramContact(String telegramContact) {
        this.telegramContact = telegramContact;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
