/*
 * Gson model of the validation response, whose isgood flag decides whether prediction runs.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

public class SkiniveValidateDataStorage {
    @SerializedName("isgood")
    public boolean result;
}
