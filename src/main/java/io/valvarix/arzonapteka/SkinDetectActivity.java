/*
 * Guides the user to photograph a patch of skin, then sends the picture for analysis and shows the
 * verdict in a dialog. takeSkinPhoto asks for the camera permission or launches the camera app
 * into a fresh temp file. onActivityResult passes that photo to the cropper and sends the cropped
 * file to validateAndPredictImage. That method posts to a validate endpoint and, only when the
 * photo is accepted, posts the same parts to a predict endpoint. picUri and photoFile carry state
 * between these steps and survive recreation through the saved-instance bundle. One progress
 * dialog spans both network stages.
 */
package io.valvarix.arzonapteka;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SkinDetectActivity extends AppCompatActivity {

    private MaterialButton howItWorksButton;
    private MaterialButton takePhotoButton;
    private MaterialButton skiniveButton;
    private MaterialButton instructionButton;
    /**
     * Shows a placeholder picture until a cropped photo replaces it.
     */
    private ImageView skinImageView;

    // results which mean that no disease was found
    private ArrayList<String > listOfGoodDeseases = new ArrayList<>(Arrays.asList("нет патологий", "патологии не выявлены", "доброкачественное образование","patologiya aniqlanmadi", "xavfsiz o'sma"));

    /**
     * Serves as both the permission request code and the camera result code; it must differ from
     * the cropper's request code so onActivityResult can tell the two apart.
     */
    final static int CAMERA_CAPTURE = 1;
    /**
     * URI given to the camera as its output target and later handed to the cropper; a file URI
     * below Android N, a FileProvider content URI otherwise.
     */
    private Uri picUri;
    /**
     * Temp file the camera writes into; it is deleted once cropping succeeds.
     */
    private File photoFile = null;
    /**
     * A single instance shows "checking photo" during validation and then gets a new message for
     * prediction.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on every creation, including recreation after the camera app returns.
        Amplitude.getInstance().logEvent("open_skinive");
        setContentView(R.layout.activity_skin_detect);
        settingToolbar();
        setVariables();
        // the system may recreate this screen while the camera app is open
        if (savedInstanceState != null) {
            picUri = savedInstanceState.getParcelable("picUri");
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        // The instruction dialog appears on every creation, including recreation.
        showInstructionAlert();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are needed after recreation: picUri starts cropping, and photoFile is
        // deleted after the crop.
        outState.putParcelable("picUri", picUri);
        outState.putSerializable("photoFile", photoFile);
    }

    private void setVariables() {
        progressDialog = new ProgressDialog(this);
        // With both cancel paths turned off, only code can dismiss the dialog, so the user cannot
        // leave it while a request is running.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.checking_photo));
        progressDialog.setCancelable(false);
        skinImageView = (ImageView) findViewById(R.id.skin_image);
        Picasso.get().load(R.drawable.rodinkaexpert).into(skinImageView);
        instructionButton = (MaterialButton) findViewById(R.id.instruction_button);
        howItWorksButton = (MaterialButton) findViewById(R.id.how_it_works_button);
        takePhotoButton = (MaterialButton) findViewById(R.id.camera_button);
        skiniveButton = (MaterialButton) findViewById(R.id.skinive_website_button);

        instructionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInstructionAlert();
            }
        });

        howItWorksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SkinDetectActivity.this)
                        .setTitle(getResources().getString(R.string.how_skinive_works))
                        .setMessage(getResources().getString(R.string.what_does_it_mean_skinive))
                        .setPositiveButton(getResources().getString(R.string.more_info), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://skinive.ru/how-machine-learning-technology-detects-skin-diseases/"));
                                startActivity(intent);
                            }
                        }).setNegativeButton(getResources().getString(R.string.close), null)
                        .show();
            }
        });

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeSkinPhoto();
            }
        });

        skiniveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://skinive.ru"));
                startActivity(intent);
            }
        });


    }

    private void settingToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar was just called with a toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Status bar colouring exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    private File createImageFile() throws IOException {
        String imageFileName = "skinImage";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts random digits between prefix and suffix, so each capture gets its
        // own file, such as skinImage12345.jpg, in the app's external pictures folder.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    // trigger to the camera to take a photo
    private void takeSkinPhoto() {

        // When the permission is missing this pass only asks for it; no photo is taken, and the
        // user must tap again after granting it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches send the same request, so no separate rationale is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_CAPTURE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_CAPTURE);
            }

            // CAMERA permission has not been granted.

        } else {
            // The outer catch turns any other failure, such as getUriForFile rejecting a path
            // outside the provider's configured paths, into a toast with its message.
            try {
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // When creation fails and photoFile is still null, the check below stops the
                    // capture.
                    Toast.makeText(this, "Error while creating a file",
                            Toast.LENGTH_SHORT).show();                }
                if (photoFile != null) {
                    Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        picUri = Uri.fromFile(photoFile);
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                    } else {
                        picUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile);
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
                    }

                    // From Lollipop, the flag on the intent is enough to let the camera app write
                    // to the URI. Older versions need an explicit grant to every activity that can
                    // handle the capture intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(photoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, picUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }

                    // open the camera app only if there is one to handle the intent
                    ComponentName cn = photoIntent.resolveActivity(getApplicationContext().getPackageManager());
                    // Without a camera app nothing happens and no message is shown.
                    if(cn != null){
                        startActivityForResult(photoIntent, CAMERA_CAPTURE);
                    }

                }
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled or failed camera or crop result is ignored, and the temp file stays on disk.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE) {
                // Cropping starts from picUri, kept over a recreation by onSaveInstanceState.
                CropImage.activity(picUri)
                        .start(this);
            }

            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);

                // The cropper's output file is what gets displayed and uploaded; the copy written
                // below is not used for either.
                File newPhotoFile = new File(result.getUri().getPath());
                // delete older photo
                photoFile.delete();
                // A fixed name means each crop replaces the previous copy instead of piling up
                // files.
                File file =
                        new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CROPPED" + ".jpg");
                if (file.exists()) {
                    // delete the old cropped photo
                    file.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Re-encodes the cropped image as JPEG at quality 90.
                    BitmapFactory.decodeFile(result.getUri().getPath()).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    // A failed copy is only logged; display and upload still go ahead with the
                    // cropper's file.
                    e.printStackTrace();
                }
                Picasso.get().load(newPhotoFile).into(skinImageView);

                validateAndPredictImage(newPhotoFile);
            }
        }

    }


    // validating a photo
    public void validateAndPredictImage(final File photoFile) {
        // Shown before the request; each callback dismisses it unless the activity is already
        // finishing, in which case it returns first.
        progressDialog.show();
        // creating a multipart form data with photo
        // for post request with param in body
        final RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), photoFile);
        // The language goes as a plain-text part so the service can answer in the user's chosen
        // language.
        final RequestBody lang = RequestBody.create(MediaType.parse("text/plain"), Data.choosedLanguage);
        // The form field must be named "img"; the same lang and body parts are reused for the
        // predict call.
        final MultipartBody.Part body = MultipartBody.Part.createFormData("img", photoFile.getName(), requestFile);
        // Retrofit delivers callbacks on Android's main thread, which is why they can touch views
        // and dialogs directly.
        Data.retrofit.sendQueryToSkinive().querySkiniveValidate(lang, body).enqueue(new Callback<SkiniveValidateDataStorage>() {
            @Override
            public void onResponse(Call<SkiniveValidateDataStorage> call, Response<SkiniveValidateDataStorage> response) {
                // A screen the user has left shows no more dialogs.
                if (isFinishing() || isDestroyed()) return;
                // if a photo is good (valid) - true
                // bad - false

               if (progressDialog != null) {
                   progressDialog.dismiss();
               }
                // if response is successful
                if (response.isSuccessful()) {
                   // if data from body is not null
                    if (response.body() != null) {
                        // The isgood flag decides the branch. True starts the second request;
                        // false asks for a new photo. A successful response with an empty body
                        // dismisses the progress dialog and shows nothing.
                        if(response.body().result) {
                            // The already dismissed dialog is reused with a new message for the
                            // prediction stage.
                            progressDialog.setMessage(getResources().getString(R.string.checking_desease));
                            progressDialog.show();
                            // load predictions
                            //predict
                            Data.retrofit.sendQueryToSkinive().querySkinivePredict(lang, body).enqueue(new Callback<SkinivePredictDataStorage>() {
                                @Override
                                public void onResponse(Call<SkinivePredictDataStorage> call, Response<SkinivePredictDataStorage> response) {
                                    if (isFinishing() || isDestroyed()) return;
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // preparing info for showing it
                                            String desc = getResources().getString(R.string.send_2_more_photos_text);
                                            String icon;
                                            // Matches only exact lowercase entries in the benign
                                            // list. A desease of "Нет патологий" lowercases to
                                            // "нет патологий", which is in the list, so it gets ✅
                                            // and no extra text. Any other wording, including
                                            // unfamiliar benign phrasing, gets ⚠️.
                                            if(listOfGoodDeseases.contains(response.body().desease.toLowerCase())) {
                                                icon = "✅";
                                                desc = "";
                                            } else {
                                                icon = "⚠️";
                                            }

                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SkinDetectActivity.this);
                                            // creating a layout for the dialog
                                            View view = LayoutInflater.from(SkinDetectActivity.this).inflate(R.layout.alert_dialog_layout_description, null);
                                            TextView title = (TextView)view.findViewById(R.id.title_text);
                                            TextView description = (TextView)view.findViewById(R.id.description_text);
                                            // The percent arrives as a string and is shown as is;
                                            // name "A" with percent "12" under a benign verdict
                                            // gives "✅ A 12%".
                                            title.setText(icon + " " + response.body().name + " " + response.body().percent + "%");
                                            // The two texts are joined with no separator, so any
                                            // spacing must come from the strings themselves.
                                            description.setText(response.body().description+ desc);

                                            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.close), null);

                                            alertDialogBuilder.setView(view);
                                            AlertDialog alert = alertDialogBuilder.create();
                                            alert.show();
                                        }
                                    } else {
                                        // A non-2xx prediction response is reported as the service
                                        // being unavailable.
                                        new AlertDialog.Builder(SkinDetectActivity.this)
                                                .setTitle(getResources().getString(R.string.service_unavailable))
                                                .setMessage(getResources().getString(R.string.please_try_again_later))
                                                .setPositiveButton(getResources().getString(R.string.close), null)
                                                .show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<SkinivePredictDataStorage> call, Throwable t) {
                                    if (isFinishing() || isDestroyed()) return;
                                    if(progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // When there is no network, no dialog is shown and the
                                    // progress dialog simply disappears.
                                    if(isOnline()) {
                                        new AlertDialog.Builder(SkinDetectActivity.this)
                                                .setTitle(getResources().getString(R.string.service_unavailable))
                                                .setMessage(getResources().getString(R.string.please_try_again_later))
                                                .setPositiveButton(getResources().getString(R.string.close), null)
                                                .show();
                                    }
                                }
                            });
                        } else {
                            // A rejected photo offers to restart the whole flow: permission check,
                            // capture and crop.
                            new AlertDialog.Builder(SkinDetectActivity.this)
                                    .setTitle(getResources().getString(R.string.bad_quality_photo))
                                    .setMessage(getResources().getString(R.string.please_take_better_photo))
                                    .setPositiveButton(getResources().getString(R.string.take_another_photo), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            takeSkinPhoto();
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.close), null)
                                    .show();
                        }
                    }
                } else {
                    // A non-2xx validation response gets the same unavailable message as a
                    // prediction failure.
                    new AlertDialog.Builder(SkinDetectActivity.this)
                            .setTitle(getResources().getString(R.string.service_unavailable))
                            .setMessage(getResources().getString(R.string.please_try_again_later))
                            .setPositiveButton(getResources().getString(R.string.close), null)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<SkiniveValidateDataStorage> call, Throwable t) {
                if (isFinishing() || isDestroyed()) return;
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(isOnline()) {
                    new AlertDialog.Builder(SkinDetectActivity.this)
                            .setTitle(getResources().getString(R.string.service_unavailable))
                            .setMessage(getResources().getString(R.string.please_try_again_later))
                            .setPositiveButton(getResources().getString(R.string.close), null)
                            .show();
                }
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only if an active network exists and is connected or connecting; with no active
        // network the result is false.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    private void showInstructionAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // creating a layout for the dialog
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout_instruction, null);
        TextView title = (TextView)view.findViewById(R.id.title_text);
        TextView description = (TextView)view.findViewById(R.id.description_text);
        ImageView dialogImage = (ImageView)view.findViewById(R.id.instruction_image);
        title.setText(getResources().getString(R.string.instruction_text));
        description.setText(getResources().getString(R.string.what_to_do));
        // Loads the example picture into the dialog asynchronously, so it may appear just after
        // the dialog opens.
        Picasso.get().load(R.drawable.rodinka).into(dialogImage);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.understand), null);

        alertDialogBuilder.setView(view);
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up button acts like Back, and finish makes sure the screen closes.
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // REGISTERING AND UNREGISTERING BROADCAST-RECEIVER
    @Override
    protected void onPause() {
        super.onPause();
        // The receiver from Instruments is active only while this screen is in the foreground and
        // is registered again in onResume for the "notification" action.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(Instruments.getBroadcastReceiver(this), new IntentFilter("notification"));
    }


}
