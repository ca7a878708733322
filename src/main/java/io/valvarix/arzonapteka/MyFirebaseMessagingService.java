/*
 * Receives Firebase Cloud Messaging messages and turns each non-null one into two outputs: a
 * dialog and a local broadcast. The dialog shows the title, text, image and link picked for the
 * language in Data.choosedLanguage, on the activity stored in Data.currentActivity. The broadcast
 * is an in-process "notification" intent carrying all three language variants plus a search term.
 * The dialog work is posted to that activity's UI thread, while the broadcast is sent straight
 * after on the calling thread, so neither waits for the other. getBitmapfromUrl separately
 * downloads and decodes an image, turning any failure into null.
 */
package io.valvarix.arzonapteka;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Both Firebase entry points are handled on the same instance, and all shared state is read from
 * the static fields of Data rather than held here.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Everything below, including the broadcast, is skipped for a null message.
        if(remoteMessage != null){
            // A message that carries data but no notification payload has no getNotification().
            String notificationTitle = (remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null) ? remoteMessage.getNotification().getTitle() : "";
            String notificationBody = (remoteMessage.getNotification() != null) ? remoteMessage.getNotification().getBody() : "";

            // Each missing data key becomes "", so the later equals checks and putExtra calls
            // never see null. For example, a message carrying only image_en and text_en leaves
            // imageRu, imageUz, textRu and textUz all "".
            String imageRu = (remoteMessage.getData().get("image_ru") != null) ? remoteMessage.getData().get("image_ru") : "";
            String imageUz = (remoteMessage.getData().get("image_uz") != null) ? remoteMessage.getData().get("image_uz") : "";
            String imageEn = (remoteMessage.getData().get("image_en") != null) ? remoteMessage.getData().get("image_en") : "";

            String titleRu = (remoteMessage.getData().get("title_ru") != null) ? remoteMessage.getData().get("title_ru") : "";
            String titleUz = (remoteMessage.getData().get("title_uz") != null) ? remoteMessage.getData().get("title_uz") : "";
            String titleEn = (remoteMessage.getData().get("title_en") != null) ? remoteMessage.getData().get("title_en") : "";

            String textRu = (remoteMessage.getData().get("text_ru") != null) ? remoteMessage.getData().get("text_ru") : "";
            String textUz = (remoteMessage.getData().get("text_uz") != null) ? remoteMessage.getData().get("text_uz") : "";
            String textEn = (remoteMessage.getData().get("text_en") != null) ? remoteMessage.getData().get("text_en") : "";

            String linkRu = (remoteMessage.getData().get("link_ru") != null) ? remoteMessage.getData().get("link_ru") : "";
            String linkUz = (remoteMessage.getData().get("link_uz") != null) ? remoteMessage.getData().get("link_uz") : "";
            String linkEn = (remoteMessage.getData().get("link_en") != null) ? remoteMessage.getData().get("link_en") : "";

            // These locals are left uninitialized and assigned exactly once in every branch below,
            // which keeps them effectively final so the anonymous Runnable and click listeners may
            // capture them.
            String image;
            String title;
            String message;
            String link;
            String moreInfo;
            String share;
            String sharingText;
            String cancel;

            // Data.choosedLanguage must be non-null here, since equals is called on it; only the
            // exact codes "ru", "uz" and "en" pick a language.
            if(Data.choosedLanguage.equals("ru")){
                image = imageRu;
                title = titleRu;
                message = textRu;
                link = linkRu;
                moreInfo = "Подробнее";
                share = "Поделиться";
                sharingText = "Привет! Если что, вот тут можно искать лекарства!\n\nTelegram Bot: https://t.me/SampleMedsBot\nAndroid: https://short.example/android\niOS: http://short.example/ios";
                cancel = "Закрыть";
            }else if(Data.choosedLanguage.equals("uz")){
                image = imageUz;
                title = titleUz;
                message = textUz;
                link = linkUz;
                moreInfo = "Batafsil";
                share = "Ulashish";
                sharingText = "Hayrli kun! Man bu yerda barcha dori vositalarni topish mumkin!\n\nTelegram Bot: https://t.me/SampleMedsBot\nAndroid: https://short.example/android\niOS: http://short.example/ios";
                cancel = "Yopish";
            }else if(Data.choosedLanguage.equals("en")){
                image = imageEn;
                title = titleEn;
                message = textEn;
                link = linkEn;
                moreInfo = "More info";
                share = "Share";
                sharingText = "Hello! If anything, here you can look for medicines!\n\nTelegram Bot: https://t.me/SampleMedsBot\nAndroid: https://short.example/android\niOS: http://short.example/ios";
                cancel = "Close";
            }else{
                image = "";
                title = "";
                message = "";
                link = "";
                moreInfo = "";
                share = "";
                sharingText = "";
                cancel = "";
            }



            // onMessageReceived runs off the main thread, so building and showing the dialog is
            // posted to the UI thread of the activity stored in Data.currentActivity. With no
            // activity stored yet there is no dialog; the broadcast below is still sent.
            if (Data.currentActivity != null) Data.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // An empty message suppresses the dialog entirely, even when a title, image or
                    // link is present.
                    if(message != null && !message.equals("")){
                        // With no image URL, a stock AlertDialog carries the title and message;
                        // otherwise the custom layout with an ImageView is used.
                        if(image.equals("")){
                            AlertDialog.Builder builder = new AlertDialog.Builder(Data.currentActivity);
                            builder.setTitle(title);
                            builder.setMessage(message);
                            // Button choice by link: a non-empty value other than the literal
                            // "share" gives a "more info" button that opens it with ACTION_VIEW.
                            // Exactly "share" gives a share button that sends the fixed
                            // sharingText. An empty link gives only the close button. For example,
                            // link "share" yields buttons Share and Close.
                            if(link != null && !link.equals("") && !link.equals("share"))
                                builder.setPositiveButton(moreInfo, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        // Started from the dialog's activity: a service context
                                        // can't start an activity without a new task.
                                        Data.currentActivity.startActivity(i);
                                    }
                                }); else if(link != null && !link.equals("")){
                                    builder.setPositiveButton(share, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The click is logged to Amplitude before the send
                                            // intent is started, so the event is recorded even if
                                            // no app handles the intent.
                                            Amplitude.getInstance().logEvent("click_share_notification");
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                                            Data.currentActivity.startActivity(sendIntent);
                                        }
                                    });
                                }
                            // A null listener on the negative button just dismisses the dialog.
                            builder.setNegativeButton(cancel, null);
                            builder.show();
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(Data.currentActivity);
                            LayoutInflater inflater= LayoutInflater.from(Data.currentActivity);
                            // Inflated with no parent because the dialog supplies the container
                            // when setView is called below.
                            View dialogAlertWithImage = inflater.inflate(R.layout.alert_dialog_layout_with_image, null);

                            TextView textViewTitle = (TextView) dialogAlertWithImage.findViewById(R.id.title_notif);
                            TextView textViewMessage = (TextView) dialogAlertWithImage.findViewById(R.id.text_notif);
                            ImageView imageViewNotif = (ImageView) dialogAlertWithImage.findViewById(R.id.image_notif);
                            imageViewNotif.setAdjustViewBounds(true);
                            LinearLayout loading_panel = (LinearLayout) dialogAlertWithImage.findViewById(R.id.loading_panel_notif);
                            ProgressBar progressBar = (ProgressBar) dialogAlertWithImage.findViewById(R.id.progress_bar_notif);

                            textViewTitle.setText(title);
                            textViewMessage.setText(message);
                            // Instruments.loadImg receives the image URL together with the
                            // layout's image view, loading panel and progress bar.
                            Instruments.loadImg(imageViewNotif, image, loading_panel, progressBar);

                            // Same three-way button rule as the plain dialog: an ordinary link
                            // opens it, "share" shares the fixed text, and an empty link adds no
                            // positive button.
                            if(link != null && !link.equals("") && !link.equals("share"))
                                builder.setPositiveButton(moreInfo, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        Data.currentActivity.startActivity(i);
                                    }
                                }); else if(link != null && !link.equals("")){
                                    builder.setPositiveButton(share, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Amplitude.getInstance().logEvent("click_share_notification");
                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharingText);
                                            Data.currentActivity.startActivity(sendIntent);
                                        }
                                    });
                                }
                            builder.setNegativeButton(cancel, null);
                            // Title and message live in the inflated view's TextViews here, so the
                            // builder gets no setTitle or setMessage.
                            builder.setView(dialogAlertWithImage);
                            AlertDialog alertDialogWithImage = builder.create();
                            alertDialogWithImage.show();
                        }
                    }
                }
            });

            // The search term is forwarded only through the broadcast and defaults to "" when the
            // key is absent.
            String search = "";
            if( remoteMessage.getData().get("search") != null ){
                search = remoteMessage.getData().get("search");
            }

            // Every value is copied under a "notif_"-prefixed key, in all three languages
            // regardless of the chosen one, so a receiver can pick the language itself.
            Intent intent = new Intent("notification");
            intent.putExtra("notif_title_ru", titleRu);
            intent.putExtra("notif_title_uz", titleUz);
            intent.putExtra("notif_title_en", titleEn);

            intent.putExtra("notif_text_ru", textRu);
            intent.putExtra("notif_text_uz", textUz);
            intent.putExtra("notif_text_en", textEn);

            intent.putExtra("notif_image_ru", imageRu);
            intent.putExtra("notif_image_uz", imageUz);
            intent.putExtra("notif_image_en", imageEn);

            intent.putExtra("notif_link_ru", linkRu);
            intent.putExtra("notif_link_uz", linkUz);
            intent.putExtra("notif_link_en", linkEn);

            intent.putExtra("notif_search", search);

            // Sent for every non-null message, whether or not a dialog was shown; only receivers
            // registered with LocalBroadcastManager in this process for the "notification" action
            // get it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Downloads the image at imageUrl synchronously on the calling thread and returns it decoded,
     * or null on failure.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            // FirebasePerfUrlConnection.instrument wraps the connection so that Firebase
            // Performance can record the request. The cast recovers the HttpURLConnection
            // type, so a URL with a non-HTTP scheme fails the cast and returns null.
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // connect opens the connection explicitly before getInputStream reads the response
            // body.
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image, so
            // null can come back even without an exception.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap;

        } catch (Exception e) {
            // Any exception becomes null, whether from a malformed URL, a network error or the
            // failed cast, so callers must check the result before use.
            return null;

        }

    }

}
