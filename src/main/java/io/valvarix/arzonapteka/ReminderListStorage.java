/*
 * Gson target for the reminders list reply: an ok flag, an error code, and a result object that
 * wraps the reminders array.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReminderListStorage {
    @SerializedName("ok")
    public Boolean result = false;

    @SerializedName("result")
    public Reminders reminders;

    @SerializedName("error")
    public int error = 99;

    class Reminders{
        @SerializedName("reminders")
        public ArrayList<ReminderCard> data;
    }
}
