/*
 * Holds one reminder as Gson reads it from the reminders list reply: an integer id, and text,
 * date-time, repeat and dnd values kept as strings. The annotations tie each field to a JSON key,
 * so changing a key string breaks parsing while renaming a Java field does not.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

public class ReminderCard {
    @SerializedName("id")
    private int id;
    @SerializedName("text")
    private String text;
    @SerializedName("datetime")
    private String datetime;
    /**
     * The Java field is repeat, but the JSON key is repeat_time, which is the key the create and
     * update reminder requests also send.
     */
    @SerializedName("repeat_time")
    private String repeat;
    @SerializedName("dnd")
    private String dnd;

    ReminderCard(int id, String text, String datetime, String repeat, String dnd){
        this.id = id;
        this.text = text;
        this.datetime = datetime;
        this.repeat = repeat;
        this.dnd = dnd;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getDnd() {
        return dnd;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setDnd(String dnd) {
        this.dnd = dnd;
    }
}
