/*
 * Gson target for reminder create, update and delete replies: an ok flag and an error code.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

class ReminderStorage {

    @SerializedName("ok")
    Boolean result;

    @SerializedName("error")
    int error;
}
