/*
 * Prepares the data and map controls for a screen. It moves favorite drugstores to the front of
 * the three static lists in Data and rewrites each card's raw lastUpdate timestamp into a
 * relative-age label with a matching text color. It also sets up the toolbar and chooses which of
 * two stacked map containers is raised, based on a stored map_type preference. All drugstore data
 * is shared static state in Data, so both list passes change the same cards that other code reads.
 * The Google map arrives asynchronously: settingGoogleMapView registers this activity for
 * onMapReady, and onMapReadyChangeLocation hands out a separate callback that stores its map in
 * mMapChangeLocation and centers it on a fixed starting point.
 */
package io.valvarix.arzonapteka;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.button.MaterialButton;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.InputListener;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import java.util.Calendar;
import java.util.Date;

/**
 * The drugstore lists are static fields of Data, so the reordering and relabeling done here change
 * shared state rather than a local copy.
 */
public class InfoShower extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, UserLocationObjectListener, CameraListener, InputListener {

    /**
     * Set only by the callback returned from onMapReadyChangeLocation, so it stays null until that
     * map finishes loading.
     */
    private GoogleMap mMapChangeLocation;

    /**
     * Two overlapping map containers; whichever one setPreferredMapType raises with bringToFront
     * covers the other.
     */
    private FrameLayout googleView, yandexView;
    /**
     * Toggle buttons whose colors show the chosen map: colorPrimary with white text when selected,
     * lightgrey with black text when not.
     */
    private MaterialButton googleButton, yandexButton;


    /**
     * Moves every card whose address matches an entry of Data.FAVORITEDRUGSTORES to index 0 of
     * listOfDrugstores, and to index 0 of the other two lists when they hold it too. Each later
     * match is inserted above the earlier ones, so favorites end up in reverse order of discovery;
     * e.g. favorites at positions 2 and 5 finish as [card5, card2, ...].
     */
    private void addFavoriteDrugstoresToTop() {
        for (int i = 0; i < Data.listOfDrugstores.size(); i++) {
            for (int f = 0; f < Data.FAVORITEDRUGSTORES.size(); f++) {
                if (Data.listOfDrugstores.get(i).address.equals(Data.FAVORITEDRUGSTORES.get(f))) {
                    final InformationCard card = Data.listOfDrugstores.get(i);
                    // After remove(i) and add(0, card), the items before i shift down by one.
                    // Index i then holds the already-checked former item i-1, so the outer loop
                    // goes on to unvisited items without skipping any.
                    Data.listOfDrugstores.remove(i);
                    Data.listOfDrugstores.add(0, card);
                    // The other lists are searched with contains/indexOf, so a card is moved there
                    // only when that list holds an equal card; a list without it is left
                    // unchanged.
                    if (Data.listOfDrugstoresSortedByLocation.contains(card)) {
                        int location = Data.listOfDrugstoresSortedByLocation.indexOf(card);
                        Data.listOfDrugstoresSortedByLocation.remove(location);
                        Data.listOfDrugstoresSortedByLocation.add(0, card);
                    }
                    if (Data.listOfDrugstoresWithDeliveryAtTop.contains(card)) {
                        int location = Data.listOfDrugstoresWithDeliveryAtTop.indexOf(card);
                        Data.listOfDrugstoresWithDeliveryAtTop.remove(location);
                        Data.listOfDrugstoresWithDeliveryAtTop.add(0, card);
                    }

                    // Stops at the first matching favorite, so an address listed twice in
                    // FAVORITEDRUGSTORES moves the card only once per outer step.
                    break;
                }
            }
        }
    }

    /**
     * Replaces the raw "yyyy-MM-dd HH:mm:ss" lastUpdate of each card in all three lists with a
     * short age label and a color. Updates one to three hours old on the same day, and same-hour
     * updates, get colorPrimary; older or unreadable ones get colorAccent. The three loops are
     * identical apart from the list they walk, so a label change must be made in all three.
     */
    private void settingDrugstoresLastUpdateTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1.
        int monthNow = calendar.get(Calendar.MONTH) + 1;
        String monthNowString = String.valueOf(monthNow);
        String todayNowString = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        int minutesNow = calendar.get(Calendar.MINUTE);
        int hoursNow = calendar.get(Calendar.HOUR_OF_DAY);

        // Encodes today as the month followed by a two-digit day, so 5 March becomes "3"+"0"+"5" =
        // 305 and 21 March becomes 321; the year is not part of the number.
        int todayNow = Integer.parseInt(todayNowString.length() < 2 ? monthNowString + '0' + todayNowString : monthNowString + todayNowString);
        for (int i = 0; i < Data.listOfDrugstores.size(); i++) {
            // Entries with no timestamp, or the literal text "null", keep their value and color
            // untouched.
            if(Data.listOfDrugstores.get(i).lastUpdate==null || Data.listOfDrugstores.get(i).lastUpdate.equals("null")) continue;

            // Below API 18 (Android 4.3) no parsing is attempted and a fixed notice is stored
            // instead.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                Date dateOfLastUpdate = Instruments.stringToDate(Data.listOfDrugstores.get(i).lastUpdate,"yyyy-MM-dd HH:mm:ss");
                // When stringToDate returns null the card gets "---" in colorAccent.
                if (dateOfLastUpdate != null) {
                    String month = DateFormat.format("MM", dateOfLastUpdate).toString();
                    String today = DateFormat.format("dd", dateOfLastUpdate).toString();
                    int hour = Integer.parseInt(DateFormat.format("HH", dateOfLastUpdate).toString());
                    int minute = Integer.parseInt(DateFormat.format("mm", dateOfLastUpdate).toString());

                    today = today.length() < 2 ? "0" + today : today;

                    // Builds the update day in the same month-plus-day form as todayNow. "MM"
                    // gives "03", so 5 March yields "0305" = 305, which matches todayNow on the
                    // same day.
                    int updateTime = Integer.parseInt(month + today);

                    int dif = todayNow - updateTime; // difference between now and update time in days

                    if (dif >= 1) {
                        int hours = hoursNow - hour + 24; // difference in hours, if diff in days == 1

                        // Updated yesterday at 22:00 with now at 09:00 gives 9 - 22 + 24 = 11,
                        // labeled "11" plus update_h. When dif is more than 1, or the sum falls
                        // outside 1..23, the update_24_h_more text is used instead.
                        if (hours > 0 && hours < 24 && dif == 1) {
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstores.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);

                        } else {
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstores.get(i).lastUpdate = getResources().getString(R.string.update_24_h_more);
                        }

                    } else {
                        // On the same day only the hour fields are compared. Updated at 10:40 with
                        // now at 15:05 gives 5, a colorAccent hours label; updated at 13:xx gives
                        // 2, a colorPrimary one.
                        int hours = hoursNow - hour;

                        if (hours > 3) {
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstores.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else if (hours <= 3 && hours > 0) {
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstores.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else {
                            // A zero-hour difference falls back to minutes: 14:10 to 14:40 gives
                            // 30 with the update_m suffix.
                            Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstores.get(i).lastUpdate = (minutesNow - minute) + " " + getResources().getString(R.string.update_m);
                        }
                    }

                } else {
                    Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                    Data.listOfDrugstores.get(i).lastUpdate = "---";
                }
            } else {
                Data.listOfDrugstores.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                Data.listOfDrugstores.get(i).lastUpdate = "works on Android 4.3+";
            }
        }

        // Same conversion, applied to the location-sorted list.
        for (int i = 0; i < Data.listOfDrugstoresSortedByLocation.size(); i++) {
            if(Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate==null || Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate.equals("null")) continue;

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Date dateOfLastUpdate = Instruments.stringToDate(Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate,"yyyy-MM-dd HH:mm:ss");
                if (dateOfLastUpdate != null) {
                    String month = DateFormat.format("MM", dateOfLastUpdate).toString();
                    String today = DateFormat.format("dd", dateOfLastUpdate).toString();
                    int hour = Integer.parseInt(DateFormat.format("HH", dateOfLastUpdate).toString());
                    int minute = Integer.parseInt(DateFormat.format("mm", dateOfLastUpdate).toString());

                    today = today.length() < 2 ? "0" + today : today;

                    int updateTime = Integer.parseInt(month + today);

                    int dif = todayNow - updateTime; // difference between now and update time in days

                    if (dif >= 1) {
                        int hours = hoursNow - hour + 24; // difference in hours, if diff in days == 1

                        if (hours > 0 && hours < 24 && dif == 1) {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);

                        } else {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = getResources().getString(R.string.update_24_h_more);
                        }

                    } else {
                        int hours = hoursNow - hour;

                        if (hours > 3) {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else if (hours <= 3 && hours > 0) {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else {
                            Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = (minutesNow - minute) + " " + getResources().getString(R.string.update_m);
                        }
                    }

                } else {
                    Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                    Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = "---";
                }
            } else {
                Data.listOfDrugstoresSortedByLocation.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                Data.listOfDrugstoresSortedByLocation.get(i).lastUpdate = "works on Android 4.3+";
            }
        }

        // Same conversion, applied to the delivery-first list.
        for (int i = 0; i < Data.listOfDrugstoresWithDeliveryAtTop.size(); i++) {
            if(Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate==null || Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate.equals("null")) continue;

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Date dateOfLastUpdate = Instruments.stringToDate(Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate,"yyyy-MM-dd HH:mm:ss");
                if (dateOfLastUpdate != null) {
                    String month = DateFormat.format("MM", dateOfLastUpdate).toString();
                    String today = DateFormat.format("dd", dateOfLastUpdate).toString();
                    int hour = Integer.parseInt(DateFormat.format("HH", dateOfLastUpdate).toString());
                    int minute = Integer.parseInt(DateFormat.format("mm", dateOfLastUpdate).toString());

                    today = today.length() < 2 ? "0" + today : today;

                    int updateTime = Integer.parseInt(month + today);

                    int dif = todayNow - updateTime; // difference between now and update time in days

                    if (dif >= 1) {
                        int hours = hoursNow - hour + 24; // difference in hours, if diff in days == 1

                        if (hours > 0 && hours < 24 && dif == 1) {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);

                        } else {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = getResources().getString(R.string.update_24_h_more);
                        }

                    } else {
                        int hours = hoursNow - hour;

                        if (hours > 3) {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else if (hours <= 3 && hours > 0) {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = hours + " " + getResources().getString(R.string.update_h);
                        } else {
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorPrimary);
                            Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = (minutesNow - minute) + " " + getResources().getString(R.string.update_m);
                        }
                    }

                } else {
                    Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                    Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = "---";
                }
            } else {
                Data.listOfDrugstoresWithDeliveryAtTop.get(i).colorOfUpdateTimeText = getResources().getColor(R.color.colorAccent);
                Data.listOfDrugstoresWithDeliveryAtTop.get(i).lastUpdate = "works on Android 4.3+";
            }
        }
    }

    /**
     * Installs R.id.toolbar as the action bar and shows only the up arrow, with no title.
     * getSupportActionBar returns the toolbar only after setSupportActionBar has run, which is why
     * the three calls follow it.
     */
    private void settingToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    /**
     * Looks up the map fragment in the current layout and registers this activity as its
     * OnMapReadyCallback. The layout containing R.id.map must already be set, or the lookup yields
     * null.
     */
    private void settingGoogleMapView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Reads map_type from the private "usersettings" preferences, creating the shared
     * Constants.infoAboutUser handle on first use. All four view fields must be assigned before
     * this runs.
     */
    private void setPreferredMapType() {
        if(Constants.infoAboutUser==null){
            Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);
        }

        if(Constants.infoAboutUser.contains("map_type")){
            String type = Constants.infoAboutUser.getString("map_type", "google");

            // For "yandex" the Yandex button is highlighted and googleView is raised. For
            // "google", and when no key is stored, the Google button is highlighted and yandexView
            // is raised. Any other stored value leaves the buttons and views as they were.
            if(type.equals("yandex")){
                yandexButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                yandexButton.setTextColor(getResources().getColor(R.color.white));
                googleButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                googleButton.setTextColor(getResources().getColor(R.color.black));

                // invalidate after bringToFront requests a redraw so the new stacking order shows.
                googleView.bringToFront();
                googleView.invalidate();
            } else if(type.equals("google")){
                googleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                googleButton.setTextColor(getResources().getColor(R.color.white));
                yandexButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
                yandexButton.setTextColor(getResources().getColor(R.color.black));

                yandexView.bringToFront();
                yandexView.invalidate();
            }
        } else {
            googleButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            googleButton.setTextColor(getResources().getColor(R.color.white));
            yandexButton.setBackgroundColor(getResources().getColor(R.color.lightgrey));
            yandexButton.setTextColor(getResources().getColor(R.color.black));

            yandexView.bringToFront();
            yandexView.invalidate();
        }
    }

    /**
     * Each call builds a new callback instance, and whichever map reports ready last is the one
     * kept in mMapChangeLocation.
     */
    public OnMapReadyCallback onMapReadyChangeLocation() {
        return new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMapChangeLocation = googleMap;

                // country code "2" starts at the second city, any other code at the first one
                LatLng coordinate = new LatLng(41.310886, 69.279873);
                // Data.countryCode must be non-null here, since equals is called on it.
                if (Data.countryCode.equals("2")) coordinate = new LatLng(25.09935, 55.159986);

                // Jumps straight to zoom level 15 without animation, because moveCamera is used
                // rather than animateCamera.
                mMapChangeLocation.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15.0f));
            }
        };
    }
}
