/*
 * Gson shape of a geocoder reply, nested exactly as the JSON so that one address line can be
 * reached: response, GeoObjectCollection, featureMember list, GeoObject, metaDataProperty,
 * GeocoderMetaData, AddressDetails, Country, AddressLine.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class YandexAddressStorage {

    @SerializedName("response")
    public Response response;

    public class Response{
        @SerializedName("GeoObjectCollection")
        public GeoObjectCollection geoObjectCollection;

        public class GeoObjectCollection{
            /**
             * Each list item is one match, and an empty or absent list means no address. Any
             * missing key in the chain leaves that field null, so readers must check each step.
             */
            @SerializedName("featureMember")
            public ArrayList<FeatureMember> featureMember;

            public class FeatureMember{
                @SerializedName("GeoObject")
                public GeoObject geoObject;

                public class GeoObject{
                    @SerializedName("metaDataProperty")
                    public MetaDataProperty metaDataProperty;

                    public class MetaDataProperty{
                        @SerializedName("GeocoderMetaData")
                        public GeocoderMetaData geocoderMetaData;

                        public class GeocoderMetaData{
                            @SerializedName("AddressDetails")
                            public AddressDetails addressDetails;

                            public class AddressDetails{
                                @SerializedName("Country")
                                public Country country;

                                public class Country{
                                    /**
                                     * This is the only leaf value in the reply; every other node
                                     * exists only to reach it.
                                     */
                                    @SerializedName("AddressLine")
                                    public String addressLine;
                                }
                            }
                        }
                    }
                }
            }
        }
    }


}
