/*
 * Declares the pharmacy API endpoints as a Retrofit interface. RetrofitHelper turns it into a
 * proxy, and the base URL it chooses decides whether the relative paths below sit under a language
 * segment. Almost every call is a form-encoded POST, and two send a Gson JsonObject as a JSON
 * body. Each returns a Call whose reply Gson maps to a storage class, usually one with an ok flag
 * and an error code. Nothing is sent until a caller executes or enqueues the Call, and most calls
 * carry country_code.
 */
package io.valvarix.arzonapteka;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface Services {

    /**
     * The reply comes back as a raw ResponseBody with no conversion, so the caller reads the bytes
     * itself and must close the body.
     */
    @FormUrlEncoded
    @POST("arzonika")
    Call<ResponseBody> queryGetAzonikaQRCode(@Field("phone") String phone);

    /**
     * This call has no parameters and no form encoding, so the POST is sent with an empty body.
     */
    @POST("settings")
    Call<InfoAboutAppDataStorage> queryGetSettings();

    @FormUrlEncoded
    @POST("unblock")
    Call<UnblockStorage> queryUnblockUser(@Field("user") String user, @Field("action") String action, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("trigrams")
    Call<TrigramsListStorage> queryGetTrigramListActive(@Field("user") String user, @Field("region") String region, @Field("detail") String detail, @Field("search") String search, @Field("atx_form_id") String atxFormId, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("trigrams/all")
    Call<TrigramsListStorage> queryGetTrigramListFull(@Field("user") String user, @Field("region") String region, @Field("detail") String detail, @Field("search") String search, @Field("country_code") String country_code);

    /**
     * The explicit Content-Type header declares JSON for the JsonObject body, which the Gson
     * converter writes out as it is.
     */
    @Headers("Content-Type: application/json")
    @POST("search/advert")
    Call<AdsAdditionalMedicineStorage> queryGetAdsMedicines(@Body JsonObject body);

    @Headers("Content-Type: application/json")
    @POST("search")
    Call<SearchResultStorage> queryGetSearchResults(@Body JsonObject body);

    @FormUrlEncoded
    @POST("order_search")
    Call<CheckInDrugstoreStorage> queryCheckDrugInCurrentDrugsture(@Field("search") String search, @Field("org_id") String orgId, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("search_mnn")
    Call<MNNResultStorage> querySearchMNNs(@Field("value") String search, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("delivery_fee")
    Call<DeliveryFeeDataStorage> queryGetDeliveryFee(@Field("origin") String origin, @Field("dest") String dest, @Field("country_code") String country_code);

    /**
     * Create sends platform and gmt, which the update call below does not. Update instead names
     * the reminder by its integer id, which Retrofit sends as decimal text.
     */
    @FormUrlEncoded
    @POST("create_reminder")
    Call<ReminderStorage> queryCreateReminder(@Field("user") String user, @Field("firebasetoken") String firebaseToken, @Field("text") String reminderText, @Field("phone") String phone, @Field("datetime") String datetime, @Field("repeat_time") String repeatTime, @Field("wait_from") String waitFrom, @Field("wait_to") String waitTo, @Field("platform") String platform, @Field("country_code") String country_code, @Field("gmt") String gmt);

    @FormUrlEncoded
    @POST("update_reminder")
    Call<ReminderStorage> queryUpdateReminder(@Field("user") String user, @Field("firebasetoken") String firebaseToken, @Field("text") String reminderText, @Field("id") int id, @Field("phone") String phone, @Field("datetime") String datetime, @Field("repeat_time") String repeatTime, @Field("wait_from") String waitFrom, @Field("wait_to") String waitTo, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("send_review")
    Call<ComplainStorage> querySendComplaint(@Field("phone") String phone, @Field("text") String text, @Field("store") String storeName, @Field("drug_name") String drugName, @Field("price") String drugPrice, @Field("pharmacy_phone") String storePhone, @Field("address") String storeAddress, @Field("manufacturer") String manufacturer, @Field("platform") String platform, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("send_add_drug")
    Call<ComplainStorage> querySendAddDrug(@Field("phone") String phone, @Field("text") String text, @Field("platform") String platform, @Field("country_code") String country_code);

    /**
     * Create and update take the same fields and both parse into AccountStorage. sex is an int and
     * is sent as its decimal text.
     */
    @FormUrlEncoded
    @POST("create_account")
    Call<AccountStorage> queryCreateAccountID(@Field("user") String user, @Field("firebasetoken") String firebaseToken, @Field("idfa") String IDFA, @Field("fullname") String fullName, @Field("phone") String phone, @Field("email") String email, @Field("birthday") String birthday, @Field("sex") int sex, @Field("platform") String platform, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("update_account")
    Call<AccountStorage> queryEditAccountID(@Field("user") String user, @Field("firebasetoken") String firebaseToken, @Field("idfa") String IDFA, @Field("fullname") String fullName, @Field("phone") String phone, @Field("email") String email, @Field("birthday") String birthday, @Field("sex") int sex, @Field("platform") String platform, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("get_account")
    Call<AccountStorage> queryGetAccountID(@Field("user") String user, @Field("platform") String platform, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("get_list_of_reminders")
    Call<ReminderListStorage> queryGetRemindersList(@Field("user") String user, @Field("country_code") String country_code);

    /**
     * Deletes by the same integer id that ReminderCard carries from the list reply.
     */
    @FormUrlEncoded
    @POST("delete_reminder")
    Call<ReminderStorage> queryDeleteReminder(@Field("user") String user, @Field("id") int deleteID, @Field("country_code") String country_code);

    /**
     * swipedIsDone is sent as the state field, which Retrofit writes as true or false. latitude
     * and longitude travel as strings, so the caller formats them.
     */
    @FormUrlEncoded
    @POST("order/complete")
    Call<ResultOrderStorage> querySendOrder(@Field("user") String user, @Field("org_id") String org_id,
                                         @Field("state") Boolean swipedIsDone, @Field("fullname") String fullname,
                                         @Field("phone") String phone, @Field("address") String address,
                                         @Field("delivery_type") String deliveryType, @Field("delivery_price") String deliveryPrice,
                                         @Field("payment_type") String paymentType, @Field("wishes") String wishes,
                                         @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("platform") String platform, @Field("country_code") String country_code);

    /**
     * All basket ids go into the single baskets field as one string.
     */
    @FormUrlEncoded
    @POST("basket/add")
    Call<ResultOrderStorage> queryAddOrder(@Field("user") String user, @Field("org_id") String org_id,
                                            @Field("baskets") String basketIds,  @Field("platform") String platform, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("ads")
    Call<AdsDataStorage> queryGetAds(@Field("user") String user, @Field("platform") String platform, @Field("country_code") String country_code);

    /**
     * Returns the regions, notifications and drugstores that SettingsActivity stores when the
     * country changes.
     */
    @FormUrlEncoded
    @POST("all/nomedecines")
    Call<FirstLaunchDataStorage> queryGetAllData(@Field("country_code") String country_code);

    /**
     * Gson reads the whole reply as one JSON boolean, so any other reply shape becomes a
     * conversion error delivered to onFailure.
     */
    @FormUrlEncoded
    @POST("calls")
    Call<Boolean> querySavePhoneOfCalledDrugstore(@Field("phone") String phone, @Field("drugstore") String drugstoreName, @Field("drugname") String drugName, @Field("country_code") String country_code);

    /**
     * Both SMS calls parse into SMSStorage. This one also sends the code field.
     */
    @FormUrlEncoded
    @POST("check_sms")
    Call<SMSStorage> queryCheckSMSCode(@Field("user") String user, @Field("phone") String phone, @Field("code") String code, @Field("country_code") String country_code);

    @FormUrlEncoded
    @POST("send_sms")
    Call<SMSStorage> queryGetSMSCode(@Field("user") String user, @Field("phone") String phone, @Field("country_code") String country_code);
}
