/*
 * Shows a QR code image fetched from the server for the user's phone number. onCreate sets up the
 * toolbar, binds the views, makes sure the shared preferences in Constants.infoAboutUser exist,
 * and reads the stored phone. It then starts an asynchronous Retrofit call. The callback either
 * decodes the response bytes into the image or shows the network error texts. onResume records
 * this activity in Data.currentActivity, and onPause unregisters the broadcast receiver obtained
 * from Instruments.
 */
package io.valvarix.arzonapteka;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QRcodeActivity extends AppCompatActivity {

    private ImageView qrImageView;
    private LinearLayout loadingPanelForFullImage;
    private TextView netErrorTextView;
    private TextView netHintTextView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared so the toolbar shows no text title of its own.
        getSupportActionBar().setTitle(null);

        // Must run before the phone lookup below. It fills Constants.infoAboutUser when that is
        // still null, and the contains call that follows dereferences it.
        setVariables();
        // Used only when the preferences hold no "phone" key.
        String phone = "998991112233";
        if(Constants.infoAboutUser.contains("phone")) {
            // The plus sign is stripped before the request, so a stored "+12345" is sent as
            // "12345". A key present with an empty value is sent as an empty string.
            phone = Constants.infoAboutUser.getString("phone","").replace("+", "");
        }
        getAndSetQRCode(phone);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setVariables() {
        // The private "usersettings" preferences are opened only when Constants holds none yet; an
        // existing instance is reused.
        if (Constants.infoAboutUser == null)
            Constants.infoAboutUser = getSharedPreferences("usersettings", MODE_PRIVATE);

        qrImageView = findViewById(R.id.qr_code_image);
        loadingPanelForFullImage = findViewById(R.id.loading_panel_for_full_image);
        netErrorTextView = findViewById(R.id.net_error_text_view);
        netHintTextView = findViewById(R.id.net_hint_text_view);
        progressBar = findViewById(R.id.progress_bar_of_qr_code);
    }

    private void getAndSetQRCode(String phone) {
        // Data.sha is passed to sendQuery. enqueue runs the request asynchronously, and on
        // Android Retrofit delivers the callbacks on the main thread, so the views can be touched
        // directly inside them.
        Call<ResponseBody> call =  Data.retrofit.sendQuery(Data.sha).queryGetAzonikaQRCode(phone);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit leaves body() null for non-2xx responses, so a server error goes to the
                // same error display as a transport failure.
                if (response.body() != null) {
                    loadingPanelForFullImage.setVisibility(View.GONE);
                    qrImageView.setVisibility(View.VISIBLE);

                    InputStream inputStream = response.body().byteStream();
                    // decodeStream returns null when the bytes are not a decodable image, and the
                    // view then shows nothing.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    qrImageView.setImageBitmap(bitmap);
                } else {
                    // Only the progress bar is hidden; the error and hint texts take its place.
                    progressBar.setVisibility(View.GONE);
                    netErrorTextView.setVisibility(View.VISIBLE);
                    netHintTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                netErrorTextView.setVisibility(View.VISIBLE);
                netHintTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // This is the up arrow enabled at the end of onCreate, and it leaves this screen.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver that Instruments supplies for this activity, then tells Instruments
        // to drop it; this happens on every pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so Data.currentActivity points at the screen now in front.
        Data.currentActivity=this;
    }
}
