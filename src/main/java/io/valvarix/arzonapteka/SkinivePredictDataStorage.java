/*
 * Gson model of the prediction response; the JSON key "class" is a Java keyword, so it maps to the
 * field name.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

public class SkinivePredictDataStorage {
    @SerializedName("class")
    public String name;
    @SerializedName("prob")
    public String percent;
    @SerializedName("desease")
    public String desease;
    @SerializedName("description")
    public String description;
}
