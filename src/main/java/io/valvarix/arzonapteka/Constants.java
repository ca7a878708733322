/*
 * Holds the SharedPreferences file name and the key strings under which user settings and cached
 * server data are stored. It also holds process-wide handles that activities share: a FirebaseAuth
 * reference, an authorization flag, and the SharedPreferences object with its Editor. Writers such
 * as CountryChooseActivity take a fresh editor from infoAboutUser, put a value under one of these
 * keys and apply it, so infoAboutUser must be assigned before any such write. The file ends with
 * result codes and intent-extra keys prefixed with the package name.
 */
package io.valvarix.arzonapteka;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;

final class Constants {

    /**
     * Name of the SharedPreferences file; every key below is an entry inside it, so renaming a key
     * leaves values already saved under the old name unread.
     */
    public static final String APP_PREFERENCES = "usersettings";

    public static final String APP_PREFERENCES_REGION = "choosedregion";

    public static final String APP_PREFERENCES_REGIONS_RU = "regions_ru";
    public static final String APP_PREFERENCES_REGIONS_UZ = "regions_uz";
    public static final String APP_PREFERENCES_REGIONS_EN = "regions_en";
    public static final String APP_PREFERENCES_NOTIFS = "notifs";
    public static final String APP_PREFERENCES_DRUGSTORES = "drugstores";
    public static final String APP_PREFERENCES_ALLNEWS_UZ = "allnews_uz";
    public static final String APP_PREFERENCES_ALLNEWS_RU = "allnews_ru";
    /**
     * Stores the country code chosen in CountryChooseActivity, the same value that is also kept in
     * memory as Data.countryCode.
     */
    public static final String APP_PREFERENCES_COUNTRY_CODE = "country_code";
    public static final String APP_PREFERENCES_FAVORITE_DRUGSTORES = "favoritedrugstores";
    public static final String APP_PREFERENCES_SIZE_OF_ORIGINAL_LIST_OF_MEDICINES = "sizeoforiginallistofmedicines";
    public static final String APP_PREFERENCES_LANGUAGE = "language";
    public static final String APP_PREFERENCES_CLIENTID = "clientid";
    public static final String APP_PREFERENCES_EMAIL = "email";
    public static final String APP_PREFERENCES_BIRTHDATE = "birthdate";
    public static final String APP_PREFERENCES_FIRST_LAUNCH = "first_launch";
    public static final String APP_PREFERENCES_SEX = "sex";
    public static final String APP_PREFERENCES_FIO = "fio";
    public static final String APP_PREFERENCES_PHONE = "phone";
    public static final String APP_PREFERENCES_AAID = "aaidtoken";
    public static final String APP_PREFERENCES_CURRENT_BASKET = "currentbasket";
    public static final String APP_PREFERENCES_ANDROIDTOKEN = "androidtoken";
    public static final String APP_PREFERENCES_FACEBOOKTOKEN = "fbtoken";
    public static final String APP_PREFERENCES_FIREBASETOKEN = "firebasetoken";

    public static final String APP_PREFERENCES_DELIVERY_TYPE = "delivery";
    public static final String APP_PREFERENCES_PAID_TYPE = "paidtype";
    public static final String APP_PREFERENCES_MY_ORDERS = "myorders";
    public static final String APP_PREFERENCES_MY_HISTORY = "myhistory";
    public static final String APP_PREFERENCES_HOME_LAT = "homelatitude";
    public static final String APP_PREFERENCES_HOME_LONG = "homelongitude";
    public static final String APP_PREFERENCES_HOME_ADDRESS = "homeaddress";
    public static final String APP_PREFERENCES_IS_AGREED_WITH_CONF = "conf";
    public static final String APP_PREFERENCES_NOTIFMESSAGE = "notifmessage";
    public static final String APP_PREFERENCES_USEFULLUSTOFMEDICINES = "usefulllistofmedicines";
    public static final String APP_PREFERENCES_WISHES = "wishes";
    public static final String APP_PREFERENCES_MAP_TYPE = "map_type";

    /**
     * Static and not assigned in this class, so it stays null until other code sets it.
     */
    public static FirebaseAuth mAuth;
    public static boolean autorized = false;


    static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1999;
    /**
     * Must be assigned before any caller runs edit() on it, as CountryChooseActivity does each
     * time a country is selected.
     */
    public static SharedPreferences infoAboutUser;
    /**
     * Shared editor that each writer reassigns from infoAboutUser.edit() just before use and
     * applies at once, so no state is carried in it between writes.
     */
    public static SharedPreferences.Editor editor;

    static final int SUCCESS_RESULT = 0;
    static final int FAILURE_RESULT = 1;
    private static final String PACKAGE_NAME =
            "io.valvarix.arzonapteka";
    /**
     * The extra keys are prefixed with the package name, e.g. RECEIVER becomes
     * "io.valvarix.arzonapteka.RECEIVER", and are read together with SUCCESS_RESULT or
     * FAILURE_RESULT.
     */
    static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    static final String RESULT_DATA_KEY = PACKAGE_NAME +
            ".RESULT_DATA_KEY";
    static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
            ".LOCATION_DATA_EXTRA";
}
