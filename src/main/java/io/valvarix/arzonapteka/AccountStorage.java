/*
 * Gson fills these fields from a JSON reply whose "ok", "error" and "result" keys hold the status,
 * an error code and the user record read into the nested Account.
 */
package io.valvarix.arzonapteka;

import com.google.gson.annotations.SerializedName;

class AccountStorage {
    /**
     * Boxed, so this stays null when "ok" is absent from the JSON.
     */
    @SerializedName("ok")
    Boolean result;

    @SerializedName("error")
    int error;

    @SerializedName("result")
    Account account;

    public class Account {
        @SerializedName("id")
        public int id;

        /**
         * The JSON key "user" fills this token field.
         */
        @SerializedName("user")
        public String token;

        @SerializedName("fullname")
        public String fullname;

        @SerializedName("phone")
        public String phone;

        @SerializedName("idfa")
        public String idfa;

        @SerializedName("sex")
        public int sex;

        @SerializedName("birthday")
        public String birthday;

        @SerializedName("firebasetoken")
        public String firebasetoken;

        @SerializedName("email")
        public String email;

        @SerializedName("active")
        public int active;
    }
}
