/*
 * Maps an advertisement reply: an "ok" flag and a "result" object with the ad text, its link and a
 * small and a big image URL.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

public class AdsDataStorage
{
    @SerializedName("result")
    public Ads data;

    @SerializedName("ok")
    Boolean result;

    /**
     * Static nested, so an ad can be built without an enclosing storage object, either from JSON
     * or through the constructor.
     */
    public static class Ads
    {
        /**
         * The argument order (text, link, small image, big image) is not the field order, so
         * callers must pass the small image URL third.
         */
        Ads(String text, String adwURL, String imgUrl, String bigImgUrl)
        {
            this.text = text;
            this.adwURL = adwURL;
            this.imgUrl = imgUrl;
            this.bigImgUrl = bigImgUrl;
        }

        @SerializedName("text")
        public String text = "";

        @SerializedName("adw_url")
        public String adwURL = "";

        @SerializedName("big_img")
        public String bigImgUrl = "";

        @SerializedName("img")
        public String imgUrl = "";
    }

}
