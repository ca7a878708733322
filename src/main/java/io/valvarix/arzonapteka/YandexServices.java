/*
 * Retrofit declaration of one geocoder GET; the leading slash in the path resolves against the
 * base URL's host, and each argument becomes a query parameter.
 */
package io.valvarix.arzonapteka;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YandexServices {

    //запрос к геокодеру для получения адреса
    @GET("/1.x/")
    Call<YandexAddressStorage> getQueryToYandexToGetStreetName(
            @Query("apikey") String apiKey,
            @Query("format") String format,
            @Query("lang") String lang,
            @Query("kind") String kind,
            @Query("geocode") String geocode
    );

}
