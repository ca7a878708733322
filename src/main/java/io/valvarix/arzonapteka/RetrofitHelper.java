/*
 * Builds Retrofit clients for the pharmacy API and two outside services, and hands out a fresh
 * service proxy on every call. The pharmacy clients share an OkHttp setup that adds an Api-Key
 * header to each request, computed from the request URL and the sha passed in, and uses long
 * timeouts. One pharmacy variant puts the current language in the base URL path and the other does
 * not. Yandex geocoding uses a default client, and the Skinive client adds HTTP Basic
 * authorization through the inner interceptor.
 */
package io.valvarix.arzonapteka;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitHelper {

    /**
     * Each call builds a new Retrofit and OkHttpClient, so the language read from Data is fixed
     * when the proxy is made.
     */
    Services sendQuery(String sha){
        return createRetrofit(sha).create(Services.class);
    }

    Services sendQueryWithoutLang(String sha){
        return createRetrofitWithoutLang(sha).create(Services.class);
    }

    YandexServices sendQueryToYandex(){
        return yandexQuery().create(YandexServices.class);
    }

    SkiniveServices sendQueryToSkinive(){
        return skiniveQuery().create(SkiniveServices.class);
    }


    /**
     * Both timeouts are 150 seconds, so a stalled request can take that long before the callback's
     * onFailure runs.
     */
    private OkHttpClient createOkHttpClient(String sha){
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();

                        Request.Builder newRequest = chain.request().newBuilder();
                        // The URL string includes the language path segment and any query
                        // parameters but not a form body, so the same fields sent under another
                        // language produce a different key.
                        HttpUrl url = originalRequest.url();
                        // Each request is signed with an MD5 of its URL and the shared secret
                        String complexToken = Instruments.md5(url.toString() + sha);
                        newRequest.addHeader("Api-Key", complexToken);
                        return chain.proceed(newRequest.build());
                    }
                })
                .readTimeout(150, TimeUnit.SECONDS)
                .connectTimeout(150, TimeUnit.SECONDS)
                .build();
    }


    /**
     * Returns an empty string for a null body, and the fixed text did not work when writing into
     * the buffer throws.
     */
    private static String bodyToString(final RequestBody request){
        try {
            final Buffer buffer = new Buffer();
            if(request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        }
        catch (final IOException e) {
            return "did not work";
        }
    }


    private Retrofit createRetrofit(String sha){
        // A null language is replaced with ru in the shared Data field itself, so the default also
        // applies to every later caller.
        if(Data.choosedLanguage == null){
            Data.choosedLanguage = "ru";
        }
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("arzonapteka.api.url", "https://api.pharmacy-search.example/api/v3/") + Data.choosedLanguage + "/")
                .client(createOkHttpClient(sha))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Retrofit createRetrofitWithoutLang(String sha){
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("arzonapteka.api.url", "https://api.pharmacy-search.example/api/v3/"))
                .client(createOkHttpClient(sha))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Retrofit yandexQuery(){
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("arzonapteka.yandex.url", "https://geocode-maps.yandex.ru/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Retrofit skiniveQuery(){
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new BasicAuthInterceptor("YOUR_SKINIVE_USER", "YOUR_SKINIVE_PASSWORD"))
                .build();
        return new Retrofit.Builder().client(client)
                .baseUrl(System.getProperty("arzonapteka.skinive.url", "https://api.skiniver.com/"))
                .addConverterFactory(GsonConverterFactory.create())

                .build();
    }

    public class BasicAuthInterceptor implements Interceptor {

        private String credentials;

        /**
         * The credentials are encoded once, at construction. header() replaces any Authorization
         * header already on the request instead of adding a second one.
         */
        public BasicAuthInterceptor(String user, String password) {
            this.credentials = Credentials.basic(user, password);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .header("Authorization", credentials);
            Request authenticatedRequest = requestBuilder.build();
            return chain.proceed(authenticatedRequest);
        }
    }

}
