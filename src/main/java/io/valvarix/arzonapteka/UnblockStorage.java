/*
 * Gson-mapped unblock reply; error stays 99 whenever the JSON omits that key.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

public class UnblockStorage {

    @SerializedName("result")
    String data;

    @SerializedName("error")
    public int error = 99;

    @SerializedName("ok")
    boolean result;

}
