package io.valvarix.arzonapteka;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splash screen: loads server settings, carries any notification payload forward, and routes to
 * the main screen or language choice.
 */
public class SplashActivity extends AppCompatActivity {

    private AlertDialog.Builder alertDialog;

    //переменные для полученных данных
    String titleRU = "", titleUZ = "", titleEN = "", textRU = "", textUZ = "", textEN = "", imageUrlRU = "", imageUrlUZ = "", imageUrlEN = "",
           linkRU = "", linkUZ = "", linkEN = "", medicineSearchName = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Data.currentActivity is set before anything else, so code that reads it during startup
        // sees this activity.
        super.onCreate(savedInstanceState);

        //сразу добавляем в data класса текущую активити, чтобы потом можно себе в нужных местах использовать
        Data.currentActivity = this;


        // The layout is set before any network call, so the splash stays visible while settings
        // load.
        setContentView(R.layout.activity_splash);

        //получаем sharedPreferences с настройками, если они еще не получены
        settingAndCreateSharedPreferences();

        //получение sha ключа, который нужен для работы с сервером
        Instruments.getSha(this);

        //проверяем, пришли ли нам данные из уведомления или нет, и если да, то получаем их
        getNotification();

        //делаем первый запрос на сервер для получения настроек
        getSettings();
    }

    //метод, который получает sharedPreferences с настройками, если они еще не получены
    void settingAndCreateSharedPreferences() {
        // Preferences are fetched once and shared through Constants; later launches reuse the same
        // instance.
        if (Constants.infoAboutUser == null){
            Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);
        }
    }


    //метод, который меняет локаль всему приложению
    private void setLocale(String lang) {
        // Changes the locale only on this activity's Resources configuration; it must run before
        // MainActivity starts so that screen is built with the chosen language.
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    //метод, который отвечает за получение данных из уведомлений, если это нужно
    void getNotification() {
        // The extras only replace the empty defaults when the launch intent carries a bundle; a
        // missing key yields null, not "", and that null is forwarded as is.
        if (getIntent() != null){
            if (getIntent().getExtras() != null){
                titleRU = getIntent().getStringExtra("title_ru");
                titleUZ = getIntent().getStringExtra("title_uz");
                titleEN = getIntent().getStringExtra("title_en");

                textRU = getIntent().getStringExtra("text_ru");
                textUZ = getIntent().getStringExtra("text_uz");
                textEN = getIntent().getStringExtra("text_en");

                imageUrlRU = getIntent().getStringExtra("image_ru");
                imageUrlUZ = getIntent().getStringExtra("image_uz");
                imageUrlEN = getIntent().getStringExtra("image_en");

                linkRU = getIntent().getStringExtra("link_ru");
                linkUZ = getIntent().getStringExtra("link_uz");
                linkEN = getIntent().getStringExtra("link_en");

                medicineSearchName = getIntent().getStringExtra("search");
            }
        }
    }

    //функция, которая отправляет запрос на просмотр настроек и решает, какое открыть окно в зависимости от того, первый ли это раз открытие или нет
    void getSettings(){
        //отправляем запрос на просмотр настроек
        Data.retrofit.sendQuery(Data.sha).queryGetSettings().enqueue(new Callback<InfoAboutAppDataStorage>() {
            @Override
            public void onResponse(Call<InfoAboutAppDataStorage> call, Response<InfoAboutAppDataStorage> response) {


                // A non-2xx reply, or a 2xx reply with an empty body, shows the service-error dialog.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body() != null) {
                        //если пришел массив с настройками, то проверяем какие настроечные флаги там стоят и сохраняем куда нужно
                        if (response.body().data.isDeliveryOn == 1) {
                            Data.isDeliveryOn = true;
                        }

                        if (response.body().data.isBookingOn == 1) {
                            Data.isBookingOn = true;
                        }

                        if (response.body().data.skinive == 1) {
                            Data.isSkiniveON = true;
                        }

                        if (response.body().data.reminder == 1) {
                            Data.isReminderOn = true;
                        }

                        if (response.body().data.mnn == 1){
                            Data.isMNNOn= true;
                        }

                        if (response.body().data.arzonika == 1){
                            Data.arzonika = true;
                        }

                        //сохраняем в Data дистанцию доставки
                        Data.deliveryDistance = response.body().data.distance;

                        //сохраняем в Data текущую версию приложения с сервера
                        Data.serverAppVersion = response.body().data.version;

                        //сохраняем в Data список стран
                        Data.listOfCountries = response.body().data.countries;


                        // если язык уже выбран, то сразу открываем главное окно, иначе открываем окно выбора языка
                        if (Constants.infoAboutUser.contains("language")) {

                            // Guarded by contains(), so the "ru" default is reached only if the
                            // stored value itself is null.
                            Data.choosedLanguage = Constants.infoAboutUser.getString("language", "ru");
                            setLocale(Data.choosedLanguage);
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            intent.putExtra("notif_title_ru", titleRU);
                            intent.putExtra("notif_title_uz", titleUZ);
                            intent.putExtra("notif_title_en", titleEN);
                            intent.putExtra("notif_text_ru", textRU);
                            intent.putExtra("notif_text_uz", textUZ);
                            intent.putExtra("notif_text_en", textEN);

                            intent.putExtra("notif_image_ru", imageUrlRU);
                            intent.putExtra("notif_image_uz", imageUrlUZ);
                            intent.putExtra("notif_image_en", imageUrlEN);
                            intent.putExtra("notif_link_ru", linkRU);
                            intent.putExtra("notif_link_uz", linkUZ);
                            intent.putExtra("notif_link_en", linkEN);
                            intent.putExtra("notif_search", medicineSearchName);
                            // NEW_TASK with CLEAR_TASK removes the splash from the back stack, so
                            // no explicit finish() is needed on this branch.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            // Notification extras are not passed on this route, so a payload
                            // opened before a language is chosen is dropped.
                            Intent intent = new Intent(SplashActivity.this, LanguageChooseActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }
                } else {

                    //альтернативное окно, если просто не пришли настройки. Видимо, сервис недоступен
                    alertDialog = new AlertDialog.Builder(SplashActivity.this).setTitle(getResources().getString(R.string.ups_text)).
                            setMessage(getResources().getString(R.string.service_error_text)).
                            setPositiveButton(getResources().getString(R.string.open_bot_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/SampleHelpBot"));
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    // The reply can arrive after the activity has begun finishing; showing a
                    // dialog then would attach it to a dead window.
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<InfoAboutAppDataStorage> call, Throwable t) {


                //определяем, есть ли подключение к интернету или нет, и в зависимости от этого выводим одно или другое окно
                if (isOnline()){
                    //альтернативное окно, если просто не пришли настройки. Видимо, сервис недоступен
                    alertDialog = new AlertDialog.Builder(SplashActivity.this).setTitle(getResources().getString(R.string.ups_text)).
                            setMessage(getResources().getString(R.string.service_error_text)).
                            setPositiveButton(getResources().getString(R.string.open_bot_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/SampleHelpBot"));
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    // Same guard as the response path; the failure callback also runs on the main
                    // thread after a possible finish.
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }else {

                    //альтернативное окно, если не удалось подключиться к интернету, но дает возможность попробовать еще раз
                    alertDialog = new AlertDialog.Builder(SplashActivity.this).setTitle(getResources().getString(R.string.internet_on)).
                            setMessage("").
                            setPositiveButton(getResources().getString(R.string.try_one_more_time), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry re-sends the whole settings request; the dialog has no
                                    // other button, so the user can only retry or leave it.
                                    getSettings();
                                }
                            });
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }
            }
        });
    }





    //метод для проверки подключения к интернету
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as online, so a half-up connection gets the
        // service-error dialog rather than the retry.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


}
