/*
 * Process-wide static state that the app's screens share. It holds cached server data (regions,
 * drugstores, notifications, medicine lists), the user's basket, orders, reminders and history,
 * feature switches and settings, and the single RetrofitHelper used for queries. Screens read and
 * write these fields directly; nothing here is synchronized or persisted, so values last only as
 * long as the process. The initial values below are what code sees before anything has been
 * loaded.
 */
package io.valvarix.arzonapteka;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class Data {
    static HashMap<String, String> REGIONSFORSEARCH = new HashMap<>();
    static ArrayList<String> REGIONS_RU = new ArrayList<>();
    static ArrayList<String> REGIONS_EN = new ArrayList<>();
    static ArrayList<String> REGIONS_UZ = new ArrayList<>();
    static LinkedList<TrigramsListStorage.Medicine> trigramMedicines = new LinkedList<>();
    static ArrayList<TrigramsListStorage.Medicine> trigramMedicinesFull = new ArrayList<>();
    static LinkedList<TrigramsListStorage.Medicine> analoguesArray = new LinkedList<>();
    static ArrayList<FirstLaunchDataStorage.Data.DrugStore> DRUGSTORES = new ArrayList<>();
    static ArrayList<FirstLaunchDataStorage.Data.NotificationStorage> NOTIFS = new ArrayList<>();

    static ArrayList<String> FAVORITEDRUGSTORES = new ArrayList<>();
    /**
     * Selects which name column (nameEn, nameRu or nameUz) CountryChooseActivity shows; any value
     * other than en, ru or uz gives it an empty country list.
     */
    static String choosedLanguage = "en";
    static ArrayList <ElementInBasket> elemensInTheBasket = new ArrayList<ElementInBasket>();
    static ArrayList<OrderCard> myOrders = new ArrayList<>();
    static ArrayList<ReminderCard> allReminders = new ArrayList<>();
    static Map<String, Integer> repeatInfoArray = new LinkedHashMap<>();
    /**
     * Starts at -1, outside the range of any real fee, until a value is stored.
     */
    static int deliveryCost = -1;
    static ArrayList<HistoryCard> myHistory = new ArrayList<>();
    /**
     * Handed to RetrofitHelper.sendQuery before each query, as in
     * CountryChooseActivity.getDataFromServer.
     */
    static String sha = "YOUR_API_KEY";
    static boolean isDeliveryOn = false;
    static boolean isBookingOn = false;
    static boolean isSkiniveON = false;
    static boolean isReminderOn = false;
    static boolean isMNNOn = false;
    static boolean arzonika = false;
    static boolean forcedUpdate = false;
    static int deliveryDistance = 2000;
    static int serverAppVersion = 0;
    static boolean isDeliveryListOpened = false;
    static boolean is24on7ListOpened = false;
    static ArrayList<InfoAboutAppDataStorage.Country> listOfCountries = new ArrayList<>();
    /**
     * Default code sent by getDataFromServer when no country has been selected yet.
     */
    static String countryCode = "1";
    static String currencyText = "сум";
    static int quantityOfMedicinesNeeded = 1;
    static String supportPhone = "+998000000000";
    static ArrayList<TrigramsListStorage.Medicine> medicinesArrayForSearch = new ArrayList<>();
    static ArrayList<TrigramsListStorage.MedicineWithMNN> medicinesArrayForMNN = new ArrayList<>();
    static AdsDataStorage.Ads adsInfo = null;
    static ArrayList<AdsAdditionalMedicineStorage.AdditionalMedicine> adsAdditionalMedicines = new ArrayList<>();
    static String adsAdditionalMedicineDescRU = "";
    static String adsAdditionalMedicineDescUZ = "";
    static String adsAdditionalMedicineDescEN = "";
    static FirebaseAuth mAuth;
    static String AAID = "";
    static ArrayList<InformationCard> listOfDrugstores = new ArrayList<InformationCard>();
    static ArrayList<InformationCard> listOfDrugstoresSortedByLocation = new ArrayList<InformationCard>();
    static ArrayList<InformationCard> listOfDrugstoresWithDeliveryAtTop = new ArrayList<>();
    static ArrayList<InformationCard> listOfDrugstoresWith24on7 = new ArrayList<>();
    /**
     * One RetrofitHelper for the whole process; requests are built through sendQuery(sha).
     */
    static RetrofitHelper retrofit = new RetrofitHelper();
    /**
     * Set in each activity's onResume, so it holds the last resumed screen; nothing here clears
     * it.
     */
    static Activity currentActivity = null;
    static Boolean isMapYandexKeySet = false;
}
