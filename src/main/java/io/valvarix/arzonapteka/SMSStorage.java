/*
 * Gson target for SMS send and check replies: an ok flag and an error code.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

class SMSStorage {
    @SerializedName("ok")
    Boolean result;

    @SerializedName("error")
    int error;
}
