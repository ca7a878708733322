/*
 * Gathers static helpers used across the app's screens: Picasso image loading with loading and
 * error panels, keyboard and toast handling, inverted regex checks, dp and reminder-interval
 * conversions, transliteration, MD5, country lookups, and a cached receiver that turns
 * notification intents into dialogs. Most of the code copies in-memory lists held in Data
 * (regions, favourite drugstores, notifications, drugstores, basket, orders, history) into the
 * SharedPreferences in Constants.infoAboutUser and back. Each record is flattened into one string
 * with † between fields, and the records are stored as a string set under one key. A string set
 * keeps no order, so the region and notification records carry a leading index and are put back at
 * that index, while history is re-sorted by id after loading. Each save/recover pair must agree on
 * field order and count, and Constants.infoAboutUser must be set before any of them runs.
 */
package io.valvarix.arzonapteka;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.CompoundButtonCompat;

import com.amplitude.api.Amplitude;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Almost every member is static; sortMyOrdersByID and cyr2lat are instance methods and need an
 * Instruments object, while the rest work on shared static state in Data and Constants.
 */
public class Instruments {

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 1993;

    /**
     * The one receiver handed out by getBroadcastReceiver. It is created once and returned on
     * every later call until deleteReceiver sets this back to null, so the context captured when
     * it was built stays in use until then.
     */
    private static BroadcastReceiver receiver;

    /**
     * Tick counter for the close timer in loadImgToMainPage. Being static, timers started by
     * overlapping calls advance the same count, and it goes back to 0 only when a timer cancels
     * its dialog.
     */
    static int secsLeft = 0;

    /**
     * Builds a Locale from the language code in Data.choosedLanguage and makes it the JVM default,
     * so formatters and pickers that take the default locale follow the app's chosen language.
     * stringToDate pins Locale.US and is not affected.
     */
    static void setDatePickersLanguage(Context context) {
        //Create locale
        Locale locale = new Locale(Data.choosedLanguage);
        Locale.setDefault(locale);
        //Create config
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        //Update configuration
        context.createConfigurationContext(config);
    }

    /**
     * Loads url into imageView with Picasso. Success hides the loading panel and shows the image.
     * Failure keeps the panel on screen but hides its progress bar and reveals the two
     * network-error text views, so the panel becomes the error display. Unlike loadImg, the panel
     * is not made visible first, so its starting state comes from the caller's layout.
     */
    static void loadImgToQRCode(final ImageView imageView, String url,
                                final LinearLayout loadingPanel,
                                final ProgressBar progressBar,
                                final TextView netErrorTextView,
                                final TextView netHintTextView)
    {
        Picasso.get()
                .load(url)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        loadingPanel.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().cancelRequest(imageView);
                        progressBar.setVisibility(View.GONE);
                        netErrorTextView.setVisibility(View.VISIBLE);
                        netHintTextView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Shows the loading panel, then loads url into imageView. On success the panel is swapped for
     * the image. On failure only the spinner is hidden: the panel stays visible and the image view
     * keeps its previous visibility. The notification receiver below uses this for dialog images.
     */
    static void loadImg(final ImageView imageView, String url,
                        final LinearLayout loadingPanel, final ProgressBar progressBar) {
        loadingPanel.setVisibility(View.VISIBLE);
        Picasso.get()
                .load(url)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        loadingPanel.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().cancelRequest(imageView);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Same flow as loadImg, but tuned for list rows. A failed load still ends with the image view
     * visible, showing the bundled pill_image drawable in place of the remote picture, so no row
     * is left with a spinner or an empty slot.
     */
    static void loadImgToMedicinesList(final ImageView imageView, String url,
                                       final LinearLayout loadingPanel,
                                       final ProgressBar progressBar)
    {
        loadingPanel.setVisibility(View.VISIBLE);
        Picasso.get()
                .load(url)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        loadingPanel.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().cancelRequest(imageView);
                        loadingPanel.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.pill_image);
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Loads a drugstore picture with no loading panel. Success needs no extra step because Picasso
     * has already put the image in the view. Failure replaces it with the bundled pharmacy
     * drawable.
     */
    static void loadImgToDrugstoresList(final ImageView imageView, String url)
    {
        Picasso.get()
                .load(url)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().cancelRequest(imageView);
                        imageView.setImageResource(R.drawable.pharmacy);
                    }
                });
    }

    /**
     * Loads an image shown inside dialog and closes that dialog by itself: at once if loading
     * fails, about three seconds after the image appears if it succeeds. The Handler is built
     * without a Looper argument, so it binds to the calling thread's Looper. The method must
     * therefore be called on a thread that has one, normally the main thread.
     */
    static void loadImgToMainPage(final ImageView imageView, String url,
                                  final LinearLayout loadingPanel,
                                  final ProgressBar progressBar,
                                  AlertDialog dialog)
    {
        loadingPanel.setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        // Self-rescheduling timer, 1000 ms apart. Traced from secsLeft = 0: it runs at 0 s (0 < 3,
        // count becomes 1), 1 s (becomes 2) and 2 s (becomes 3). At 3 s the test 3 < 3 fails and
        // the post-increment leaves 4. The else branch then cancels the dialog and resets the
        // count to 0.
        final Runnable runnable = new Runnable() {
            public void run() {
                if (secsLeft++ < 3)
                    handler.postDelayed(this, 1000);
                else {
                    dialog.cancel();
                    secsLeft = 0;
                }
            }
        };
        Picasso.get()
                .load(url)
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        loadingPanel.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        // The timer starts only once the image is displayed, so the three seconds
                        // are counted from display, not from the start of the download.
                        handler.post(runnable);
                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().cancelRequest(imageView);
                        progressBar.setVisibility(View.GONE);
                        // On failure the dialog is cancelled immediately and the timer is never
                        // posted, so secsLeft is left as it was.
                        dialog.cancel();
                    }
                });
    }

    /**
     * Hides the keyboard only when the activity has a focused view, because hiding needs that
     * view's window token. With nothing focused, the call is skipped and nothing happens.
     */
    static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus()!=null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Returns true when the text does NOT match and false when it does, so callers treat true as
     * an invalid entry. The pattern takes a day of one or two digits from 1 to 31, a dot, a month
     * of one or two digits from 1 to 12, a dot and exactly four year digits, with nothing around
     * them. It does not compare the day against the month's length. A null argument makes
     * matcher() throw.
     */
    static boolean checkRegexForDate(String date){
        String DATE_PATTERN =
                "^(0?[1-9]|[12][0-9]|3[01])\\.(0?[1-9]|1[012])\\.(\\d{4})$";
        Pattern pattern = Pattern.compile(DATE_PATTERN);
        Matcher matcher = pattern.matcher(date);

        if (matcher.matches())
            return false;
        else
            return true;
    }

    /**
     * Same inverted result as checkRegexForDate: true means the text is not a plus sign followed
     * by 1 to 16 digits. For example "+12345" gives false, while "12345" (no plus) and "+12 345"
     * (contains a space) both give true.
     */
    static boolean checkRegexForPhone(String phone){
        String PHONE_PATTERN = "^\\+[0-9]{1,16}$";
        Pattern pattern = Pattern.compile(PHONE_PATTERN);
        Matcher matcher = pattern.matcher(phone);

        return !matcher.matches();
    }

    /**
     * toggleSoftInput flips the keyboard's current state. If the keyboard is already showing, this
     * call hides it instead of keeping it open.
     */
    static void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Inflates the custom toast layout, puts message into it and shows it centred horizontally.
     * The context must be an Activity, because both the inflater and the root view lookup come
     * from it; any other Context throws ClassCastException at the cast. A duration of exactly 1
     * means short; every other value means long.
     */
    static void showToastMessage(Context context, String message, int duration) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) ((Activity) context).findViewById(R.id.toast_layout));

        TextView text = layout.findViewById(R.id.textToShow);
        text.setText(message);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        if (duration == 1) toast.setDuration(Toast.LENGTH_SHORT);
        else toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel. Adding 0.5 before the int cast
     * turns truncation into rounding for non-negative values. At density 1.5, inp 15 gives 22.5 +
     * 0.5 = 23.0, so 23 px.
     */
    static int inDP(Context context, int inp){
        return (int) ( inp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Writes the three region lists under regions_ru, regions_uz and regions_en. Each region
     * becomes index†name†code; the leading index lets recoverRegions restore list order, which a
     * string set does not keep. Nothing is written when regionsRU is null, or when both the
     * Russian and Uzbek lists are empty. Past that check all three lists are dereferenced, so
     * regionsUZ and regionsEN must be non-null then.
     */
    static void saveRegions(ArrayList<FirstLaunchDataStorage.Data.Region> regionsRU, ArrayList<FirstLaunchDataStorage.Data.Region> regionsEN, ArrayList<FirstLaunchDataStorage.Data.Region> regionsUZ) {
        if (regionsRU != null && (regionsRU.size() > 0 || regionsUZ.size() > 0)) {
            HashSet<String> regions = new HashSet<>();
            Constants.editor = Constants.infoAboutUser.edit();
            // The old keys are removed only when all three exist; the putStringSet calls below
            // replace each key's value in any case.
            if (Constants.infoAboutUser.contains("regions_ru") && Constants.infoAboutUser.contains("regions_uz") && Constants.infoAboutUser.contains("regions_en")) {
                Constants.editor.remove("regions_ru");
                Constants.editor.remove("regions_uz");
                Constants.editor.remove("regions_en");
                Constants.editor.apply();
            }
            for (int i = 0; i < regionsRU.size(); i++) {
                // Example: the third Russian region with name N and code C is stored as 2†N†C.
                regions.add(i + "†" + regionsRU.get(i).name + "†" + regionsRU.get(i).code);
            }
            Constants.editor.putStringSet("regions_ru", regions);
            regions.clear();
            for (int i = 0; i < regionsUZ.size(); i++) {
                regions.add(i + "†" + regionsUZ.get(i).name + "†" + regionsUZ.get(i).code);
            }
            Constants.editor.putStringSet("regions_uz", regions);
            regions.clear();
            for (int i = 0; i < regionsEN.size(); i++) {
                regions.add(i + "†" + regionsEN.get(i).name + "†" + regionsEN.get(i).code);
            }
            Constants.editor.putStringSet("regions_en", regions);
            Constants.editor.apply();
        }
    }

    /**
     * Rebuilds Data.REGIONS_RU, REGIONS_UZ and REGIONS_EN from what saveRegions wrote. It also
     * puts every name-to-code pair from all three languages into Data.REGIONSFORSEARCH, so a
     * region's code can be found from its name in any language. It runs only when all three keys
     * exist; otherwise Data is left untouched.
     */
    static void recoverRegions() {
        if (Constants.infoAboutUser.contains("regions_ru") &&
                Constants.infoAboutUser.contains("regions_uz") &&
                Constants.infoAboutUser.contains("regions_en"))
        {
            HashSet<String> regionsRU = (HashSet<String>) Constants.infoAboutUser.getStringSet("regions_ru", new HashSet<String>());
            HashSet<String> regionsUZ = (HashSet<String>) Constants.infoAboutUser.getStringSet("regions_uz", new HashSet<String>());
            HashSet<String> regionsEN = (HashSet<String>) Constants.infoAboutUser.getStringSet("regions_en", new HashSet<String>());

            // If any one list is missing, all three are replaced together, so all three start this
            // step empty.
            if (Data.REGIONS_RU == null || Data.REGIONS_UZ == null || Data.REGIONS_EN == null) {
                Data.REGIONS_RU = new ArrayList<>();
                Data.REGIONS_UZ = new ArrayList<>();
                Data.REGIONS_EN = new ArrayList<>();
            } else {
                Data.REGIONS_RU.clear();
                Data.REGIONS_UZ.clear();
                Data.REGIONS_EN.clear();
            }

            // Each list is first padded with empty strings up to the stored count, so that set()
            // below can place an entry at its saved index; set() on an index that does not exist
            // yet would throw. The stored indexes must run from 0 to size-1 with no gaps, as
            // saveRegions writes them.
            for (int i = 0; i < regionsRU.size(); i++) {
                Data.REGIONS_RU.add("");
            }
            for (int i = 0; i < regionsUZ.size(); i++) {
                Data.REGIONS_UZ.add("");
            }
            for (int i = 0; i < regionsEN.size(); i++) {
                Data.REGIONS_EN.add("");
            }

            for (String item : regionsRU) {
                // query[0] is the index, query[1] the name and query[2] the code. A † inside a
                // name would shift these fields.
                String[] query = item.split("†");
                Data.REGIONS_RU.set(Integer.parseInt(query[0]), query[1]);
                Data.REGIONSFORSEARCH.put(query[1], query[2]);
            }
            for (String item : regionsUZ) {
                String[] query = item.split("†");
                Data.REGIONS_UZ.set(Integer.parseInt(query[0]), query[1]);
                Data.REGIONSFORSEARCH.put(query[1], query[2]);
            }
            for (String item : regionsEN) {
                String[] query = item.split("†");
                Data.REGIONS_EN.set(Integer.parseInt(query[0]), query[1]);
                Data.REGIONSFORSEARCH.put(query[1], query[2]);
            }
        }
    }

    /**
     * Returns the installed versionCode of this app's own package. If the package manager cannot
     * find that package, it prints the exception and returns 1.
     */
    static int getAppVersionNumber(Context context) {
        PackageInfo pinfo;
        int versionNumber = 1;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pinfo.versionName;
            versionNumber = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionNumber;
    }

    /**
     * Mirrors Data.FAVORITEDRUGSTORES into the favoritedrugstores key. A null list is first
     * replaced by an empty one, and an empty list removes the key instead of storing an empty set.
     * Entries are stored as they are, so equal strings collapse into one entry of the set.
     */
    static void saveFavoriteDrugstores() {
        if (Data.FAVORITEDRUGSTORES == null) {
            Data.FAVORITEDRUGSTORES = new ArrayList<>();
        }
        if (Data.FAVORITEDRUGSTORES.size() > 0) {
            HashSet<String> favoritedrugstores = new HashSet<>();
            for (int i = 0; i < Data.FAVORITEDRUGSTORES.size(); i++) {
                favoritedrugstores.add(Data.FAVORITEDRUGSTORES.get(i));
            }
            // Constants.editor is a shared static field; every save method reassigns it here
            // before use.
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("favoritedrugstores")) {
                Constants.editor.remove("favoritedrugstores");
                Constants.editor.apply();
            }
            Constants.editor.putStringSet("favoritedrugstores", favoritedrugstores);
            Constants.editor.apply();
        } else {
            if (Constants.infoAboutUser.contains("favoritedrugstores")) {
                Constants.editor.remove("favoritedrugstores");
                Constants.editor.apply();
            }
        }
    }

    /**
     * Replaces Data.FAVORITEDRUGSTORES with the stored strings when the key exists. No index is
     * saved for this list, so entries come back in the set's iteration order, which need not match
     * the order they were saved in.
     */
    static void recoverFavoriteDrugstores() {
        if (Constants.infoAboutUser.contains("favoritedrugstores")) {
            HashSet<String> favoritedrugstores = (HashSet<String>) Constants.infoAboutUser.getStringSet("favoritedrugstores", new HashSet<String>());
            if (Data.FAVORITEDRUGSTORES == null) {
                Data.FAVORITEDRUGSTORES = new ArrayList<>();
            } else {
                Data.FAVORITEDRUGSTORES.clear();
            }
            Data.FAVORITEDRUGSTORES.addAll(favoritedrugstores);
        }
    }

    /**
     * Stores each notification as index##twelve fields joined by †, in the order titles, texts,
     * images, links, each in Ru, En, Uz order. A null or empty list writes nothing, so a
     * previously saved set stays as it is.
     */
    static void saveNotifs(ArrayList<FirstLaunchDataStorage.Data.NotificationStorage> notif) {
        if (notif != null && notif.size() > 0) {
            HashSet<String> notifs = new HashSet<>();
            for (int i = 0; i < notif.size(); i++) {
                // Any † inside a field is turned into a newline, so no field can introduce extra
                // splits when recoverNotifs reads the record back.
                String titleRu = notif.get(i).titleRu.replace("†","\n");
                String titleEn = notif.get(i).titleEn.replace("†","\n");
                String titleUz = notif.get(i).titleUz.replace("†","\n");
                String textRu = notif.get(i).textRu.replace("†","\n");
                String textEn = notif.get(i).textEn.replace("†","\n");
                String textUz = notif.get(i).textUz.replace("†","\n");
                String imageRu = notif.get(i).imageRu.replace("†","\n");
                String imageEn = notif.get(i).imageEn.replace("†","\n");
                String imageUz = notif.get(i).imageUz.replace("†","\n");
                String linkRu = notif.get(i).linkRu.replace("†","\n");
                String linkEn = notif.get(i).linkEn.replace("†","\n");
                String linkUz = notif.get(i).linkUz.replace("†","\n");

                // Empty fields are written as the marker "empty" because String.split drops
                // trailing empty strings. With an empty linkUz, for example, the record would
                // split into 11 parts and fail recoverNotifs' check for exactly 12.
                if (titleRu.equals("")) titleRu = "empty";
                if (titleEn.equals("")) titleEn = "empty";
                if (titleUz.equals("")) titleUz = "empty";
                if (textRu.equals("")) textRu = "empty";
                if (textEn.equals("")) textEn = "empty";
                if (textUz.equals("")) textUz = "empty";
                if (imageRu.equals("")) imageRu = "empty";
                if (imageEn.equals("")) imageEn = "empty";
                if (imageUz.equals("")) imageUz = "empty";
                if (linkRu.equals("")) linkRu = "empty";
                if (linkEn.equals("")) linkEn = "empty";
                if (linkUz.equals("")) linkUz = "empty";

                notifs.add(i + "##" + titleRu + "†" + titleEn + "†" + titleUz + "†" +
                        textRu + "†" + textEn + "†" + textUz + "†" +
                        imageRu + "†" + imageEn + "†" + imageUz + "†" +
                        linkRu + "†" + linkEn + "†" + linkUz);
            }
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("notifs")) {
                Constants.editor.remove("notifs");
                Constants.editor.apply();
            }
            Constants.editor.putStringSet("notifs", notifs);
            Constants.editor.apply();
        }
    }

    /**
     * Rebuilds Data.NOTIFS so that each notification sits at the index it was saved with. The list
     * is first filled with nulls up to the stored count. A record is skipped if it does not split
     * on ## into exactly two parts, or if its second part does not split into exactly twelve †
     * fields; the slot of a skipped record stays null, so readers of Data.NOTIFS must allow null
     * entries.
     */
    static void recoverNotifs() {
        if (Constants.infoAboutUser.contains("notifs")) {
            HashSet<String> notifs = (HashSet<String>) Constants.infoAboutUser.getStringSet("notifs", new HashSet<String>());
            if (Data.NOTIFS == null) {
                Data.NOTIFS = new ArrayList<>();
            } else {
                Data.NOTIFS.clear();
            }
            for (int i = 0; i < notifs.size(); i++) {
                Data.NOTIFS.add(null);
            }
            for (String item : notifs) {
                String[] query = item.split("##");
                if (query.length == 2) {
                    String[] query2 = query[1].split("†");
                    if (query2.length == 12) {
                        // The "empty" marker written by saveNotifs turns back into an empty string
                        // here.
                        String titleRu = (!query2[0].equals("empty")) ? query2[0] : "";
                        String titleEn = (!query2[1].equals("empty")) ? query2[1] : "";
                        String titleUz = (!query2[2].equals("empty")) ? query2[2] : "";
                        String textRu = (!query2[3].equals("empty")) ? query2[3] : "";
                        String textEn = (!query2[4].equals("empty")) ? query2[4] : "";
                        String textUz = (!query2[5].equals("empty")) ? query2[5] : "";
                        String imageRu = (!query2[6].equals("empty")) ? query2[6] : "";
                        String imageEn = (!query2[7].equals("empty")) ? query2[7] : "";
                        String imageUz = (!query2[8].equals("empty")) ? query2[8] : "";
                        String linkRu = (!query2[9].equals("empty")) ? query2[9] : "";
                        String linkEn = (!query2[10].equals("empty")) ? query2[10] : "";
                        String linkUz = (!query2[11].equals("empty")) ? query2[11] : "";
                        // query[0] is the saved index and must be below the set's size. That holds
                        // for sets written by saveNotifs, which numbers records 0 to size-1.
                        Data.NOTIFS.set(Integer.parseInt(query[0]),
                                new FirstLaunchDataStorage.Data.NotificationStorage(titleRu, titleEn, titleUz,
                                        textRu, textEn, textUz,
                                        imageRu, imageEn, imageUz,
                                        linkRu, linkEn, linkUz));
                    }
                }
            }
        }
    }

    /**
     * Saves drugstores as name†phone†address†lat†long. There is no index, so recoverDrugstores
     * gets them back in set order. Two drugstores whose five fields are all equal become a single
     * entry.
     */
    static void saveDrugstores(ArrayList<FirstLaunchDataStorage.Data.DrugStore> drugstores) {
        if (drugstores != null && drugstores.size() > 0) {
            HashSet<String> drugstores_array = new HashSet<>();
            for (int i = 0; i < drugstores.size(); i++) {
                drugstores_array.add(drugstores.get(i).orgName + "†" + drugstores.get(i).phoneNumber + "†" + drugstores.get(i).address + "†" + drugstores.get(i).latC + "†" + drugstores.get(i).longC);
            }
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("drugstores")) {
                Constants.editor.remove("drugstores");
                Constants.editor.apply();
            }
            Constants.editor.putStringSet("drugstores", drugstores_array);
            Constants.editor.apply();
        }
    }

    /**
     * Replaces Data.DRUGSTORES with the saved drugstores, parsing the last two fields as doubles.
     * Entries whose latitude or longitude was saved as the text null are left out, so every
     * restored drugstore has coordinates. Any other non-numeric coordinate text makes
     * Double.parseDouble throw NumberFormatException.
     */
    static void recoverDrugstores() {
        if (Constants.infoAboutUser.contains("drugstores")) {
            HashSet<String> drugstores_array = (HashSet<String>) Constants.infoAboutUser.getStringSet("drugstores", new HashSet<String>());
            if (Data.DRUGSTORES == null) {
                Data.DRUGSTORES = new ArrayList<>();
            } else {
                Data.DRUGSTORES.clear();
            }
            for (String item : drugstores_array) {
                String[] values = item.split("†");
                if (values[0] != null && values[1] != null && values[2] != null &&
                        values[3] != null && values[4] != null && !values[3].equals("null") && !values[4].equals("null")) {
                    Data.DRUGSTORES.add(new FirstLaunchDataStorage.Data.DrugStore(
                            values[0],
                            values[1],
                            values[2],
                            Double.parseDouble(values[3]),
                            Double.parseDouble(values[4])));
                }
            }
        }
    }

    /**
     * Saves each basket item as nine †-joined fields: drug name, count, max count, pack price,
     * drugstore name, latitude, longitude, drugstore id, good id. recoverBasket reads these back
     * by position, so the order here and there must stay the same.
     */
    static void saveBasket(){
        if (Data.elemensInTheBasket.size() > 0) {
            HashSet<String> basket = new HashSet<>();
            for (int i = 0; i < Data.elemensInTheBasket.size(); i++) {
                basket.add(Data.elemensInTheBasket.get(i).getNameOfDrug() + "†" +
                        Data.elemensInTheBasket.get(i).getCount() + "†" +
                        Data.elemensInTheBasket.get(i).getMaxCount() + "†" +
                        Data.elemensInTheBasket.get(i).getPriceOfPack() + "†" +
                        Data.elemensInTheBasket.get(i).getDrugstoreName() + "†" +
                        Data.elemensInTheBasket.get(i).getDrugstoreLatC() + "†" +
                        Data.elemensInTheBasket.get(i).getDrugstoreLongC() + "†" +
                        Data.elemensInTheBasket.get(i).getDrugstoreID() + "†" +
                        Data.elemensInTheBasket.get(i).getGoodID());
            }
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("currentbasket")) {
                Constants.editor.remove("currentbasket");
                Constants.editor.apply();
            }
            Constants.editor.putStringSet("currentbasket", basket);
            Constants.editor.apply();
        } else {
            // An empty basket removes the stored key, so an old basket is not restored on the next
            // recoverBasket.
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("currentbasket")) {
                Constants.editor.remove("currentbasket");
                Constants.editor.apply();
            }
        }
    }

    /**
     * Loads the saved basket into Data.elemensInTheBasket only when the in-memory basket is empty,
     * so calling it again after items were added does not duplicate them. Fields 1 and 3 are
     * parsed with Integer.parseInt, so count and pack price must have been saved as whole numbers;
     * anything else throws NumberFormatException.
     */
    static void recoverBasket() {
        if (Constants.infoAboutUser.contains("currentbasket")) {
            if (Data.elemensInTheBasket.size() == 0 || Data.elemensInTheBasket == null) {
                HashSet<String> basket = (HashSet<String>) Constants.infoAboutUser.getStringSet("currentbasket", new HashSet<String>());
                for (String item : basket) {
                    // Fields are taken by position in saveBasket's order. A † inside a drug or
                    // drugstore name would shift every later field.
                    String entity = item.split("†")[0];
                    int count = Integer.parseInt(item.split("†")[1]);
                    String maxCount = item.split("†")[2];
                    int priceOfPack = Integer.parseInt(item.split("†")[3]);
                    String drugstoreName = item.split("†")[4];
                    String drugstoreLatC = item.split("†")[5];
                    String drugstoreLongC = item.split("†")[6];
                    String drugstoreID = item.split("†")[7];
                    String goodID = item.split("†")[8];
                    Data.elemensInTheBasket.add(new ElementInBasket(entity, count, maxCount, priceOfPack, drugstoreName, drugstoreLatC, drugstoreLongC, drugstoreID, goodID));
                }
            }
        }
    }

    /**
     * Saves each order as eleven †-joined fields: id, order number, delivery type, address, paid
     * type, wishes, list of drugs, delivery from, date, delivery cost, order cost. An empty list
     * removes the key instead.
     */
    static void saveMyOrders() {
        if (Data.myOrders.size() > 0) {
            HashSet<String> orders = new HashSet<>();
            for (int i = 0; i < Data.myOrders.size(); i++) {
                orders.add(Data.myOrders.get(i).getId() + "†" +
                        Data.myOrders.get(i).getOrderNumber() + "†" +
                        Data.myOrders.get(i).getDeliveryType() + "†" +
                        Data.myOrders.get(i).getAddress() + "†" +
                        Data.myOrders.get(i).getPaidType() + "†" +
                        Data.myOrders.get(i).getWishes() + "†" +
                        Data.myOrders.get(i).getListOfDrugs() + "†" +
                        Data.myOrders.get(i).getDeliveryFrom() + "†" +
                        Data.myOrders.get(i).getDate() + "†" +
                        Data.myOrders.get(i).getDeliveryCost() + "†" +
                        Data.myOrders.get(i).getOrderCost());
            }
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("myorders")) {
                Constants.editor.remove("myorders");
                Constants.editor.apply();
            }
            Constants.editor.putStringSet("myorders", orders);
            Constants.editor.apply();
        } else {
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("myorders")) {
                Constants.editor.remove("myorders");
                Constants.editor.apply();
            }
        }
    }

    /**
     * Rebuilds Data.myOrders from storage when the in-memory list is empty. Field 0 is parsed as
     * the int id, and the other ten are passed as strings in saveMyOrders' order. The result
     * follows the set's order; sortMyOrdersByID can then put it in id order.
     */
    static void recoverMyOrders() {
        if (Constants.infoAboutUser.contains("myorders")) {
            if (Data.myOrders.size() == 0 || Data.myOrders == null) {
                HashSet<String> orders = (HashSet<String>) Constants.infoAboutUser.getStringSet("myorders", new HashSet<String>());
                for (String item : orders) {
                    Data.myOrders.add(new OrderCard(
                            Integer.parseInt(item.split("†")[0]),
                            item.split("†")[1],
                            item.split("†")[2],
                            item.split("†")[3],
                            item.split("†")[4],
                            item.split("†")[5],
                            item.split("†")[6],
                            item.split("†")[7],
                            item.split("†")[8],
                            item.split("†")[9],
                            item.split("†")[10]
                    ));
                }
            }
        }
    }

    /**
     * Clears the orders both in memory and in preferences, so a later recoverMyOrders finds
     * nothing to load.
     */
    static void removeMyOrders(){
        Data.myOrders.clear();
        Constants.editor = Constants.infoAboutUser.edit();
        if (Constants.infoAboutUser.contains("myorders")) {
            Constants.editor.remove("myorders");
            Constants.editor.apply();
        }
    }

    /**
     * Sorts Data.myOrders by ascending id, in place. An empty list leads to doSortOrders(0, -1),
     * which returns at once.
     */
    void sortMyOrdersByID() {
        doSortOrders(0, Data.myOrders.size()-1);
    }

    /**
     * Recursive in-place sort of Data.myOrders between indexes p and q, both included, by
     * ascending id, with the middle element as pivot. i moves right while its id is not above the
     * pivot's, and j moves left while its id is not below it. Out-of-place pairs are swapped; when
     * a swap moves the pivot itself, center follows it. The loop ends with the pivot at center,
     * and the two sides are then sorted.
     */
    private static void doSortOrders(int p, int q)
    {
        if (p >= q) {
            return;
        }

        // Equals p + (q - p) / 2, the middle index rounded down. For p = 0 and q = 5, (0 - 5) / 2
        // is -2 under Java's truncating division, so center = 0 + 2 = 2.
        int center = p-(p-q)/2;
        int i = p, j = q;
        while (i < j) {
            while (Data.myOrders.get(i).getId() <= Data.myOrders.get(center).getId()
                    && i<center) i++;
            while (Data.myOrders.get(j).getId() >= Data.myOrders.get(center).getId()
                    && j>center) j--;
            if (i < j) {
                OrderCard orderCard = Data.myOrders.get(i);
                Data.myOrders.set(i, Data.myOrders.get(j));
                Data.myOrders.set(j, orderCard);

                if (center == i){
                    center = j;
                } else
                if (center == j){
                    center = i;
                }
            }
        }
        doSortOrders(p, center);
        doSortOrders( (center+1), q);
    }

    /**
     * Saves history cards as eleven †-joined fields: id, full name, name, vendor, country, photo,
     * region name, date, atxCode, has-analogues flag, for-animal flag. An empty list removes the
     * key instead.
     */
    static void saveMyHistory() {
        if (Data.myHistory.size() > 0) {
            HashSet<String> history = new HashSet<>();
            for (int i = 0; i < Data.myHistory.size(); i++) {
                history.add(Data.myHistory.get(i).getId() + "†" +
                        Data.myHistory.get(i).getFullnameOfMedicine() + "†" +
                        Data.myHistory.get(i).getNameOfMedicine() + "†" +
                        Data.myHistory.get(i).getVendorOfMedicine() + "†" +
                        Data.myHistory.get(i).getCountryOfMedicine() + "†" +
                        Data.myHistory.get(i).getPhotoOfMedicine() + "†" +
                        Data.myHistory.get(i).getNameOfRegion() + "†" +
                        Data.myHistory.get(i).getDate() + "†" +
                        Data.myHistory.get(i).getAtxCode() + "†" +
                        Data.myHistory.get(i).getHasAnalogues() + "†" +
                        Data.myHistory.get(i).getForAnimal());
            }
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("myhistory")) {
                Constants.editor.remove("myhistory");
                Constants.editor.apply();
            }
            Constants.editor.putStringSet("myhistory", history);
            Constants.editor.apply();
        } else {
            Constants.editor = Constants.infoAboutUser.edit();
            if (Constants.infoAboutUser.contains("myhistory")) {
                Constants.editor.remove("myhistory");
                Constants.editor.apply();
            }
        }
    }

    /**
     * Loads saved history into Data.myHistory when the in-memory list is empty, then orders it by
     * descending id. Field 0 must parse as an int id. The other ten fields are passed as strings
     * in saveMyHistory's order, so the two flags come back as text.
     */
    static void recoverMyHistory() {
        if (Constants.infoAboutUser.contains("myhistory")) {
            if (Data.myHistory.size() == 0 || Data.myHistory == null) {
                HashSet<String> history = (HashSet<String>) Constants.infoAboutUser.getStringSet("myhistory", new HashSet<String>());
                boolean exists = false;

                for (String item : history) {
                    // Empty trailing fields count (-1). A single stored record with fewer than 11
                    // fields stops the loop, and the whole history is then dropped below rather
                    // than partly restored.
                    if (item.split("†", -1).length < 11) {
                        exists = true;
                        break;
                    }
                    String[] values = item.split("†", -1);
                    if (values.length >= 11) {
                        Data.myHistory.add(new HistoryCard(
                                Integer.parseInt(values[0]),
                                values[1],
                                values[2],
                                values[3],
                                values[4],
                                values[5],
                                values[6],
                                values[7],
                                values[8],
                                values[9],
                                values[10]
                        ));
                    } else {
                        Data.myHistory.add(new HistoryCard(
                                Integer.parseInt(values[0]),
                                values[1],
                                values[2],
                                values[3],
                                values[4],
                                values[5],
                                values[6],
                                values[7],
                                "false",
                                "",
                                ""
                        ));
                    }
                }

                // Sorting ascending and then reversing gives descending ids: ids 3, 1, 2 become 1,
                // 2, 3 and then 3, 2, 1.
                if (!exists) {
                    sortMyHistoryByID();
                    Collections.reverse(Data.myHistory);
                } else {
                    removeMyHistory();
                }
            }
        }
    }

    /**
     * Clears history in memory and removes its preference key. recoverMyHistory also calls it to
     * throw away a set it could not read in full.
     */
    static void removeMyHistory() {
        Data.myHistory.clear();
        Constants.editor = Constants.infoAboutUser.edit();
        if (Constants.infoAboutUser.contains("myhistory")) {
            Constants.editor.remove("myhistory");
            Constants.editor.apply();
        }
    }

    /**
     * An empty history leads to doSortHistory(0, -1), which returns immediately.
     */
    private static void sortMyHistoryByID() {
        doSortHistory(0, Data.myHistory.size()-1);
    }

    /**
     * Same pivot-tracking partition sort as doSortOrders, applied to Data.myHistory by ascending
     * id; the two must be changed together if the ordering rule changes.
     */
    private static void doSortHistory(int p, int q)
    {
        if (p >= q) {
            return;
        }

        int center = p-(p-q)/2;
        int i = p, j = q;
        while (i < j) {
            while (Data.myHistory.get(i).getId() <= Data.myHistory.get(center).getId()
                    && i<center) i++;
            while (Data.myHistory.get(j).getId() >= Data.myHistory.get(center).getId()
                    && j>center) j--;
            if (i < j) {
                HistoryCard card = Data.myHistory.get(i);
                Data.myHistory.set(i, Data.myHistory.get(j));
                Data.myHistory.set(j, card);

                if (center == i){
                    center = j;
                } else
                if (center == j){
                    center = i;
                }
            }
        }
        doSortHistory(p, center);
        doSortHistory( (center+1), q);
    }

    /**
     * Reports only whether the GPS provider is switched on; it says nothing about network location
     * or about location permission.
     */
    static boolean isGPSEnabled (Context context){
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Tints both the box and its label, with colorPrimary when exist is true and with grey
     * otherwise, so one call keeps the two in step.
     */
    static void setColorToCheckBox(Activity activity, CheckBox checkBox, boolean exist) {
        if (exist) {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(activity.getResources().getColor(R.color.colorPrimary)));
            checkBox.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        } else {
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(activity.getResources().getColor(R.color.grey)));
            checkBox.setTextColor(activity.getResources().getColor(R.color.grey));
        }
    }

    /**
     * Transliterates only the first space-separated word with lat2cyr and keeps the other words as
     * they are, joined by single spaces. Example: "PARACETAMOL 500 mg" becomes "ПАРАЦЕТАМОЛ 500
     * mg". A one-word input still gets the joining space, so "ASPIRIN" gives "АСПИРИН " with a
     * trailing space.
     */
    static String translateLatToCyrDrug (String text){
        // A single space or empty text is returned unchanged. " ".split(" ") yields an empty
        // array, so parts[0] would otherwise throw.
        if (!text.equals(" ") && !text.equals("")) {
            StringBuilder name = new StringBuilder();
            String[] parts = text.split(" ");

            for (int i = 1; i < parts.length; i++) {
                if (i != (parts.length - 1)) {
                    name.append(parts[i] + " ");
                } else {
                    name.append(parts[i]);
                }
            }

            text = lat2cyr(parts[0]) + " " + name.toString();
        }
        return text;
    }

    /**
     * Replaces Latin letters and letter pairs with Cyrillic in a single pass of
     * StringUtils.replaceEach. Where several search strings match at the same position, the one
     * listed first wins; that is why the two-letter groups come before single letters, so "YA"
     * becomes "Я" and not "Й" followed by "А". Replaced text is not searched again, so an output
     * letter is never replaced a second time.
     */
    static String lat2cyr(String input) {
        return StringUtils.replaceEach(
                input,
                new String[] { "YE", "YO", "YI", "YU", "YA", "CH",
                        "SH", "SH", "YU", "YA",
                        "A", "B", "V", "G", "D", "E", "ZH", "Z", "I",
                        "Y", "K", "L", "M", "N", "O", "P", "R", "S", "T",
                        "U", "F", "H", "C", "", "`",
                        "ye", "yo", "zh", "ch", "sh", "sh", "yu", "ya", "a", "b", "v", "g", "d", "e", "z", "i",
                        "y", "k", "l", "m", "n", "o", "p", "r", "s", "t",
                        "u", "f", "h", "i", "c", "", "`" },
                new String[] { "Э", "Ё", "Ы", "Ю", "Я", "Ч",
                        "Ш", "Щ", "Ю", "Я",
                        "А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И",
                        "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т",
                        "У", "Ф", "Х", "Ц", "Ъ", "Ь",
                        "э", "ё", "ж", "ч", "ш", "щ", "ю", "я", "а", "б", "в", "г", "д", "е", "з", "и",
                        "й", "к", "л", "м", "н", "о", "п", "р", "с", "т",
                        "у", "ф", "х", "ы", "ц", "ъ", "ь" } );
    }

    /**
     * Opposite direction to lat2cyr: maps each Cyrillic letter to one or two Latin letters, for
     * example "Ж" to "ZH" and "ю" to "yu". Every search string is a single letter, so matches
     * cannot overlap and list order matters only between repeated entries.
     */
    private String cyr2lat(String input) {
        return StringUtils.replaceEach(
                input,
                new String[] { "Ы", "Ю", "Я", "Ч", "Ш", "Щ",
                        "Ю", "Я",
                        "А", "Б", "В", "Г", "Д", "Е", "Ж", "З", "И",
                        "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С", "Т",
                        "У", "Ф", "Х", "Э", "Ё", "Ц", "Ъ", "Ь",
                        "а", "б", "в", "г", "д", "е", "з", "и",
                        "й", "к", "л", "м", "н", "о", "п", "р", "с", "т",
                        "у", "ф", "х", "ы", "э", "ё", "ж", "ц", "ч", "ш", "щ", "ю", "я", "ъ", "ь" },
                new String[] { "YI", "YU", "YA", "CH", "SH", "SH",
                        "YU", "YA",
                        "A", "B", "V", "G", "D", "E", "ZH", "Z", "I",
                        "Y", "K", "L", "M", "N", "O", "P", "R", "S", "T",
                        "U", "F", "H", "YE", "YO", "C", "", "`",
                        "a", "b", "v", "g", "d", "e", "z", "i",
                        "y", "k", "l", "m", "n", "o", "p", "r", "s", "t",
                        "u", "f", "h", "i", "ye", "yo", "zh", "c", "ch", "sh", "sh", "yu", "ya", "", "`" } );
    }

    /**
     * Returns the MD5 digest of s as 32 lowercase hex characters. If the platform has no MD5
     * implementation, it prints the exception and returns null.
     */
    static String md5(String s) {
        String digest = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // every byte of the UTF-8 encoding, also of characters that take more than one
            messageDigest.update(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger read the 16 bytes as one positive number, and toString(16)
            // drops leading zeros. A digest whose first byte is 0x0a therefore yields only 31
            // characters, and the loop below pads it back to 32.
            digest = new BigInteger(1, messageDigest.digest()).toString(16);
            while (digest.length() < 32) digest = "0" + digest;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * Reads the raw resource named sha as UTF-8 text. It stores in Data.sha the substring between
     * two indexes that are read from the same text: the two characters at positions 19 and 20 give
     * the start, and those at 76 and 77 give the end. Any failure, such as text that is too short
     * or non-digit characters there, is caught and printed, and Data.sha keeps its old value.
     */
    static void getSha(Context context){
        try {
            try {
                InputStream is = context.getResources().openRawResource(R.raw.sha);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                Data.sha = json.substring(Integer.parseInt(json.substring(19, 21)),
                        Integer.parseInt(json.substring(76, 78)));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses dateString with pattern padrao in Locale.US, so month and day names are read in
     * English whatever default setDatePickersLanguage has set. It returns null for null input.
     * Because the ParsePosition overload reports errors instead of throwing, it also returns null
     * when the text does not begin with a valid date; text after a valid date is ignored.
     */
    static Date stringToDate(String dateString, String padrao) {
        if (dateString == null) {
            return null;
        }
        ParsePosition pp = new ParsePosition(0);
        SimpleDateFormat format = new SimpleDateFormat(padrao, Locale.US);

        return format.parse(dateString, pp);
    }

    //строка в минуты для reminder
    static String strToMinutes(Context context, String minute){
        // Turns a reminder label, a number plus the localized unit word, back into minutes as
        // text. For example "2 " plus every_hour gives "120" (2 × 60), and "7 " plus every_day
        // gives "10080" (7 × 1440). The label must match exactly, including the single space;
        // anything else gives "0". minutesToStr is the inverse for the same ten values.
        if (minute.equals("10 " + context.getResources().getString(R.string.every_min))) {
            return "10";
        } else

        if (minute.equals("30 " + context.getResources().getString(R.string.every_min))) {
            return "30";
        } else

        if (minute.equals("1 " + context.getResources().getString(R.string.every_hour))) {
            return "60";
        } else

        if (minute.equals("2 " + context.getResources().getString(R.string.every_hour))) {
            return "120";
        } else

        if (minute.equals("4 " + context.getResources().getString(R.string.every_hour))) {
            return "240";
        } else

        if (minute.equals("6 " + context.getResources().getString(R.string.every_hour))) {
            return "360";
        } else

        if (minute.equals("8 " + context.getResources().getString(R.string.every_hour))) {
            return "480";
        } else

        if (minute.equals("12 " + context.getResources().getString(R.string.every_hour))) {
            return "720";
        } else

        if (minute.equals("1 " + context.getResources().getString(R.string.every_day))) {
            return "1440";
        } else

        if (minute.equals("7 " + context.getResources().getString(R.string.every_day))) {
            return "10080";
        }

        return "0";
    }

    //минуты в строку для reminder
    static String minutesToStr(Context context, String minute){
        // Builds the label for one of the ten supported minute values in the current resource
        // language. Any other value, such as "90", gives an empty string.
        if (minute.equals("10")) {
            return "10 " + context.getResources().getString(R.string.every_min);
        } else

        if (minute.equals("30")) {
            return "30 " + context.getResources().getString(R.string.every_min);
        } else

        if (minute.equals("60")) {
            return "1 " + context.getResources().getString(R.string.every_hour);
        } else

        if (minute.equals("120")) {
            return "2 " + context.getResources().getString(R.string.every_hour);
        } else

        if (minute.equals("240")) {
            return "4 " + context.getResources().getString(R.string.every_hour);
        } else

        if (minute.equals("360")) {
            return "6 " + context.getResources().getString(R.string.every_hour);
        } else

        if (minute.equals("480")) {
            return "8 " + context.getResources().getString(R.string.every_hour);
        } else

        if (minute.equals("720")) {
            return "12 " + context.getResources().getString(R.string.every_hour);
        } else

        if (minute.equals("1440")) {
            return "1 " + context.getResources().getString(R.string.every_day);
        } else

        if (minute.equals("10080")) {
            return "7 " + context.getResources().getString(R.string.every_day);
        }

        return "";
    }

    /**
     * The receiver turns a notification broadcast into a dialog. Its title, text, image and link
     * extras are looked up with Data.choosedLanguage appended at receive time, so with language ru
     * the title key is notif_title_ru, and a language change applies to the next broadcast without
     * a new receiver.
     */
    static BroadcastReceiver getBroadcastReceiver(Context context){
        // The outer context is copied to a final local so the anonymous receiver builds dialogs
        // and starts activities with it rather than with context2. It has to be an Activity
        // context for the dialogs to show, and a MainActivity for the search button to work.
        final Context contextActivity = context;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context2, Intent intent) {
                    String name = intent.getStringExtra("notif_title_" + Data.choosedLanguage);
                    String description = intent.getStringExtra("notif_text_" + Data.choosedLanguage);
                    String path = intent.getStringExtra("notif_image_" + Data.choosedLanguage);
                    String link = intent.getStringExtra("notif_link_" + Data.choosedLanguage);
                    final String strToSearch = intent.getStringExtra("notif_search");
                    // A dialog appears only when the text is non-empty and the image extra is
                    // present; a null title is allowed. A non-empty image path chooses the custom
                    // layout with an image; an empty path chooses the plain title-and-message
                    // dialog.
                    if (description != null && !description.equals("") && path != null) {
                        if (!path.equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
                            LayoutInflater inflater = LayoutInflater.from(contextActivity);
                            // Inflated without a parent, because the builder hosts the view
                            // through setView below.
                            View WarningBoxView = inflater.inflate(R.layout.alert_dialog_layout_with_image, null);

                            TextView title = WarningBoxView.findViewById(R.id.title_notif);
                            TextView text = WarningBoxView.findViewById(R.id.text_notif);
                            ImageView image = WarningBoxView.findViewById(R.id.image_notif);
                            // Lets the ImageView resize to the loaded picture's aspect ratio
                            // instead of keeping a fixed box.
                            image.setAdjustViewBounds(true);
                            LinearLayout loading = WarningBoxView.findViewById(R.id.loading_panel_notif);
                            ProgressBar progressBar = WarningBoxView.findViewById(R.id.progress_bar_notif);

                            // setText(null) shows empty text, so a missing title leaves the title
                            // line blank.
                            title.setText(name);
                            text.setText(description);

                            // loadImg shows the panel while loading. A failed image leaves the
                            // panel with its spinner hidden but does not stop the dialog from
                            // showing.
                            loadImg(image, path, loading, progressBar);

                            // The positive button is chosen in this order. A non-empty
                            // notif_search gives a search button. Otherwise, a link that is
                            // non-empty and not the word share gives a more-info button that opens
                            // it. A link equal to share gives a share button. With no usable value
                            // there is no positive button.
                            if (strToSearch != null) {
                                if (!strToSearch.equals("")) {
                                    builder.setPositiveButton(contextActivity.getResources().getString(R.string.search), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A one-item search list holding only the name is
                                            // built, the search is started through MainActivity,
                                            // and the list is cleared straight after.
                                            // sendSearchRequest must therefore take what it needs
                                            // from the list before it returns, and the cast fails
                                            // unless the receiver was created with a MainActivity.
                                            Data.medicinesArrayForSearch.clear();
                                            Data.medicinesArrayForSearch.add(0,
                                                    new TrigramsListStorage.Medicine(strToSearch, "", "", "", "", "", "", "", "", ""));
                                            ((MainActivity) contextActivity).sendSearchRequest("");
                                            Data.medicinesArrayForSearch.clear();
                                        }
                                    });
                                } else {
                                    if (link != null) {
                                        if (!link.equals("") && !link.equals("share")) {
                                            builder.setPositiveButton(contextActivity.getResources().getString(R.string.more_info), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // ACTION_VIEW with the link parsed as a URI lets the
                                                    // system choose the app that opens it.
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                                    contextActivity.startActivity(intent);
                                                }
                                            });
                                        } else {
                                            if (!link.equals("")) {
                                                builder.setPositiveButton(contextActivity.getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Shares the app's fixed share_text resource, not
                                                        // the notification's own text.
                                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                        shareIntent.setType("text/plain");
                                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");
                                                        shareIntent.putExtra(Intent.EXTRA_TEXT, contextActivity.getResources().getString(R.string.share_text));
                                                        contextActivity.startActivity(shareIntent);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (link != null) {
                                    if (!link.equals("") && !link.equals("share")) {
                                        builder.setPositiveButton(contextActivity.getResources().getString(R.string.more_info), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                                contextActivity.startActivity(intent);
                                            }
                                        });
                                    } else {
                                        if (!link.equals("")) {
                                            builder.setPositiveButton(contextActivity.getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // This share button logs the
                                                    // click_share_notification event to Amplitude before
                                                    // opening the share sheet.
                                                    Amplitude.getInstance().logEvent("click_share_notification");
                                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                    shareIntent.setType("text/plain");
                                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, contextActivity.getResources().getString(R.string.share_text));
                                                    contextActivity.startActivity(shareIntent);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            // Close has no listener, so it only dismisses the dialog.
                            builder.setNegativeButton(contextActivity.getResources().getString(R.string.close), null);
                            builder.setView(WarningBoxView);
                            builder.create().show();
                        } else {
                            // Plain dialog for notifications without an image; the positive button
                            // is chosen in the same order as in the image branch.
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(contextActivity);
                            mBuilder.setTitle(name);
                            mBuilder.setMessage(description);
                            if (strToSearch != null) {
                                if (!strToSearch.equals("")) {
                                    mBuilder.setPositiveButton(contextActivity.getResources().getString(R.string.search), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Data.medicinesArrayForSearch.clear();
                                            Data.medicinesArrayForSearch.add(0,
                                                    new TrigramsListStorage.Medicine(strToSearch, "", "", "", "", "", "", "", "", ""));
                                            ((MainActivity) contextActivity).sendSearchRequest("");
                                            Data.medicinesArrayForSearch.clear();
                                        }
                                    });
                                } else {
                                    if (link != null) {
                                        if (!link.equals("") && !link.equals("share")) {
                                            mBuilder.setPositiveButton(contextActivity.getResources().getString(R.string.more_info), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                                    contextActivity.startActivity(intent);
                                                }
                                            });
                                        } else {
                                            if (!link.equals("")) {
                                                mBuilder.setPositiveButton(contextActivity.getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                        shareIntent.setType("text/plain");
                                                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");
                                                        shareIntent.putExtra(Intent.EXTRA_TEXT, contextActivity.getResources().getString(R.string.share_text));
                                                        contextActivity.startActivity(shareIntent);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (link != null) {
                                    if (!link.equals("") && !link.equals("share")) {
                                        mBuilder.setPositiveButton(contextActivity.getResources().getString(R.string.more_info), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                                contextActivity.startActivity(intent);
                                            }
                                        });
                                    } else {
                                        if (!link.equals("")) {
                                            mBuilder.setPositiveButton(contextActivity.getResources().getString(R.string.share), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                    shareIntent.setType("text/plain");
                                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");
                                                    shareIntent.putExtra(Intent.EXTRA_TEXT, contextActivity.getResources().getString(R.string.share_text));
                                                    contextActivity.startActivity(shareIntent);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                            mBuilder.setNegativeButton(contextActivity.getResources().getString(R.string.close), null);
                            mBuilder.show();
                        }
                    }
                }
            };
        }
        return receiver;
    }

    /**
     * True only when the Play services check returns SUCCESS; any other result, such as missing or
     * outdated services, gives false. The check uses the deprecated GooglePlayServicesUtil entry
     * point, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    static boolean isGoogleServicesAvailable(Context context){
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if(resultCode == ConnectionResult.SUCCESS){
            return true;
        } else return false;
    }

    /**
     * Only clears the cached field, so the next getBroadcastReceiver call builds a new receiver
     * bound to the context passed then.
     */
    static void deleteReceiver(){
        receiver = null;
    }

    /**
     * Compares name with the English, Russian and Uzbek names in Data.listOfCountries and returns
     * the code of the first match. An unknown name gives "1".
     */
    static String getCountryCode(String name){
        for (int i = 0; i < Data.listOfCountries.size(); i++){
            if (Data.listOfCountries.get(i).nameEn.equals(name) ||
                    Data.listOfCountries.get(i).nameRu.equals(name) ||
                    Data.listOfCountries.get(i).nameUz.equals(name)){
                return Data.listOfCountries.get(i).code;
            }
        }
        return "1";
    }

    /**
     * Returns the name in lang of the first country with the given code. lang must be en, ru or
     * uz; with any other value the matching entry is passed over and the search goes on, ending in
     * "error". An unknown code also gives "error".
     */
    static String getCountryName(String code, String lang){
        for (int i = 0; i < Data.listOfCountries.size(); i++){
            if (Data.listOfCountries.get(i).code.equals(code)){
                if (lang.equals("en")) return Data.listOfCountries.get(i).nameEn;
                else if (lang.equals("ru")) return Data.listOfCountries.get(i).nameRu;
                else if (lang.equals("uz")) return Data.listOfCountries.get(i).nameUz;
            }
        }
        return "error";
    }

    /**
     * Returns the phone placeholder of the first country with the given code, or the fixed
     * "+111222333" when no country matches.
     */
    static String getPlaceholderByCountry(String code){
        for (int i = 0; i < Data.listOfCountries.size(); i++){
            if (Data.listOfCountries.get(i).code.equals(code)){
                return Data.listOfCountries.get(i).phonePlacehodler;
            }
        }
        return "+111222333";
    }
}
