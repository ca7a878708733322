package io.valvarix.arzonapteka;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface SkiniveServices {

    // "Validate" service
    // function for sending post request with multipart photo and param for language
    @Multipart
    @POST("validate")
    Call<SkiniveValidateDataStorage> querySkiniveValidate(@Part("lang") RequestBody lang, @Part MultipartBody.Part image);

    // "Predict" service
    // function for sending post request with multipart photo and param for language
    @Multipart
    @POST("predict")
    Call<SkinivePredictDataStorage> querySkinivePredict(@Part("lang") RequestBody lang, @Part MultipartBody.Part image);
}
