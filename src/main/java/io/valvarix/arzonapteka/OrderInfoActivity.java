/*
 * Collects the delivery, address, payment, phone and wishes details for the basket in
 * Data.elemensInTheBasket. It shows the order sum and a delivery fee quoted by the server, then
 * passes everything as string extras to OrderResultActivity. onCreate computes the total, binds
 * the views, fills the header and builds three spinners whose item 0 is a disabled hint; the Next
 * listener then validates the choices and starts the result screen. Two static stores are shared:
 * Data.deliveryCost holds the fee, with -1 meaning self-delivery or no fee yet, and the
 * Constants.infoAboutUser preferences keep the user's last choices across visits.
 */
package io.valvarix.arzonapteka;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderInfoActivity extends AppCompatActivity {

    /**
     * Starts disabled and is enabled only by the delivery spinner or by getDeliveryFee once a fee
     * or a zero location is known.
     */
    private MaterialButton nextButton;

    private TextView addressTitleTextView, totalSumTextView, wishesTitleTextView, deliverySumTextView;
    /**
     * These are spinners: the delivery type, the address (item 0 is the hint or an address, item 1
     * is the map option) and the payment type.
     */
    private Spinner deliveryTextView, addressTextView, paidMethodTextView;
    private EditText phoneTextView, wishesTextView;

    /**
     * Sum of price times count over the basket, filled once by calculateFullTotalSum; the delivery
     * fee is not included.
     */
    private long fullTotalSum;


    /**
     * Modes for getAdapter: WITH_GRAY_TEXT picks the hint-styled item layout, and any other value
     * picks the all-black one.
     */
    private final int WITH_GRAY_TEXT = 0, FULL_BLACK_TEXT = 1;


    /**
     * Last fee label built by getDeliveryFee, or "Error" when no fee was obtained; setInfoInHeader
     * and showDeliveryFields build their own local strings with the same name.
     */
    private String deliverySumStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);


        settingToolbar();

        // Must run before setInfoInHeader, which prints fullTotalSum.
        calculateFullTotalSum();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Binds every view and opens the preferences if needed; setInfoInHeader, settingTextViews
        // and the Next listener all use these fields, so this call must come first.
        setVariables();

        setInfoInHeader();

        // Builds the spinners and may start a fee request whose callback later enables Next.
        settingTextViews();



        settingNextButtonOnClick();



        // Clearing window-level fullscreen lets adjust-resize shrink the layout above the
        // keyboard, while the decor view flag below still hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // SETTING ON NEXT BUTTON CLICK: COLLECTS ORDER DATA, VALIDATES FIELDS
    // and start ORDER_RESULT_ACTIVITY
    void settingNextButtonOnClick() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every extra is a string except delivery_from, which is an int index.
                Intent intent = new Intent(OrderInfoActivity.this, OrderResultActivity.class);

                // fio is passed only when it is stored; the phone is sent with its spaces removed.
                if (Constants.infoAboutUser.contains("fio"))
                    intent.putExtra("fio", Constants.infoAboutUser.getString("fio", ""));
                intent.putExtra("phone", phoneTextView.getText().toString().replace(" ", ""));
                intent.putExtra("delivery_type", deliveryTextView.getSelectedItem().toString());

                // For self-delivery the fee is reset to the -1 sentinel, and fixed placeholders
                // replace the address and both coordinates.
                if (deliveryTextView.getSelectedItem().toString().
                        equals(getResources().getString(R.string.self_delivery_text))) {
                    Data.deliveryCost = -1;
                    intent.putExtra("address", "---");
                    intent.putExtra("longitude", "0.0");
                    intent.putExtra("latitude", "0.0");
                } else {
                    intent.putExtra("address", addressTextView.getSelectedItem().toString());
                    // Coordinates in this screen's own intent count as a fresh address choice, so
                    // they, the selected address and the wishes become the saved home values used
                    // on later visits.
                    if (getIntent().getStringExtra("longitude") != null && getIntent().getStringExtra("latitude") != null) {
                        Constants.editor = Constants.infoAboutUser.edit();
                        Constants.editor.putString("homelongitude", getIntent().getStringExtra("longitude"));
                        Constants.editor.putString("homelatitude", getIntent().getStringExtra("latitude"));
                        Constants.editor.putString("homeaddress", addressTextView.getSelectedItem().toString());
                        Constants.editor.putString("wishes", wishesTextView.getText().toString());
                        Constants.editor.apply();


                        intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
                        intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
                    } else {
                        // Otherwise the saved home coordinates are sent, and the extras become
                        // empty strings if nothing is saved.
                        intent.putExtra("longitude", Constants.infoAboutUser.getString("homelongitude", ""));
                        intent.putExtra("latitude", Constants.infoAboutUser.getString("homelatitude", ""));
                    }
                }
                // A visible payment choice that is not the literal hint text is sent as it is; a
                // hidden spinner or the hint falls back to a fixed default label.
                if (!paidMethodTextView.getSelectedItem().toString().equals(
                        "Способ оплаты") && paidMethodTextView.getVisibility() == View.VISIBLE)
                    intent.putExtra("payment_type", paidMethodTextView.getSelectedItem().toString());
                else
                    intent.putExtra("payment_type", "С карты");

                // Wishes are sent only when non-empty, with line breaks removed so the text is a
                // single line.
                if (!wishesTextView.getText().toString().equals(""))
                    intent.putExtra("wishes", wishesTextView.getText().toString().replace("\n", ""));
                // With self-delivery this gives "-1" followed by the currency word; total_sum
                // below leaves the -1 out.
                intent.putExtra("delivery_cost", Data.deliveryCost + " " + getResources().getString(R.string.sum_text));
                intent.putExtra("order_cost", fullTotalSum + " " + getResources().getString(R.string.sum_text));
                // Example: a 37500 basket with an 8000 fee sends total_sum "45500" plus the
                // currency word; with the -1 sentinel it sends "37500" plus the currency word.
                if (Data.deliveryCost != -1)
                    intent.putExtra("total_sum", (fullTotalSum + Data.deliveryCost) + " " + getResources().getString(R.string.sum_text));
                else
                    intent.putExtra("total_sum", fullTotalSum + " " + getResources().getString(R.string.sum_text));


                // Builds one "name x count" line per basket item, joined by newlines with none
                // after the last, e.g. two items give "A x 2" then "B x 1".
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < Data.elemensInTheBasket.size(); i++) {
                    int count = Data.elemensInTheBasket.get(i).getCount();
                    stringBuilder.append(Data.elemensInTheBasket.get(i).getNameOfDrug()).append(" x ").append(count);
                    if (i < Data.elemensInTheBasket.size() - 1)
                        stringBuilder.append("\n");
                }
                intent.putExtra("order", stringBuilder.toString());

                // The typed phone is saved with its spaces before validation, so it is kept even
                // when the order does not start.
                Constants.editor = Constants.infoAboutUser.edit();
                Constants.editor.putString("phone", phoneTextView.getText().toString());
                Constants.editor.apply();

                // Every check below runs even after one fails, so all invalid fields are marked at
                // once; only the final startActivity depends on the result.
                boolean canStart = true;

                if (deliveryTextView.getSelectedItem().toString().
                        equals(getResources().getString(R.string.delivery_type_text))) {
                    // The selected view is cast to TextView, which matches the single-TextView
                    // item layouts that ArrayAdapter requires; setting the error and red text
                    // marks the closed spinner.
                    TextView errorStr = (TextView) deliveryTextView.getSelectedView();
                    errorStr.setError(getResources().getString(R.string.order_type_choose_text));
                    errorStr.setTextColor(Color.RED);
                    errorStr.setText(getResources().getString(R.string.delivery_type_text));
                    canStart = false;
                }
                // This only matches while item 0 is still the hint; once a saved or map address
                // has replaced it, the check passes. A hidden address field is skipped.
                if (addressTextView.getSelectedItem().toString().
                        equals(getResources().getString(R.string.address_text)) && addressTextView.getVisibility() == View.VISIBLE) {
                    TextView errorStr = (TextView) addressTextView.getSelectedView();
                    errorStr.setError(getResources().getString(R.string.address_text));
                    errorStr.setTextColor(Color.RED);
                    errorStr.setText(getResources().getString(R.string.address_text));
                    canStart = false;
                }
                if (paidMethodTextView.getSelectedItem().toString().
                        equals(getResources().getString(R.string.payment_type_text)) && paidMethodTextView.getVisibility() == View.VISIBLE) {
                    TextView errorStr = (TextView) paidMethodTextView.getSelectedView();
                    errorStr.setError(getResources().getString(R.string.payment_type_choose_text));
                    errorStr.setTextColor(Color.RED);
                    errorStr.setText(getResources().getString(R.string.payment_type_text));
                    canStart = false;
                }
                // A true result from checkRegexForPhone is treated as an invalid number, and the
                // hint is reset to the country's placeholder.
                if (Instruments.checkRegexForPhone(phoneTextView.getText().toString().replace(" ", ""))) {
                    phoneTextView.setError(getResources().getString(R.string.write_correct_phone_text));
                    phoneTextView.setHintTextColor(Color.RED);
                    phoneTextView.setHint(Instruments.getPlaceholderByCountry(Data.countryCode));
                    canStart = false;
                }

                // A non-empty basket is assumed. delivery_from is the DRUGSTORES index whose
                // orgName equals the first item's drugstore; with several matches the last one
                // wins, and with none the extra is absent.
                String supposDrugstoreName = Data.elemensInTheBasket.get(0).getDrugstoreName();
                for (int i = 0; i < Data.DRUGSTORES.size(); i++) {
                    if (Data.DRUGSTORES.get(i).orgName.equals(supposDrugstoreName))
                        intent.putExtra("delivery_from", i);
                }

                if (canStart)
                    startActivity(intent);
            }
        }
        );

    }

    // FUNCTION THAT SETTING ALL TEXTVIEWS
    void settingTextViews() {
        // Item 0 of each list is a hint. The other delivery entries depend on the Data flags, so
        // self-delivery and delivery can sit at index 1 or 2, or be absent.
        ArrayList<String> arrayListTextViewDeliveryContent = new ArrayList<>();
        arrayListTextViewDeliveryContent.add(getResources().getString(R.string.delivery_type_text));
        if (Data.isBookingOn)
            arrayListTextViewDeliveryContent.add(getResources().getString(R.string.self_delivery_text));
        if (Data.isDeliveryOn)
            arrayListTextViewDeliveryContent.add(getResources().getString(R.string.came_to_me_text));
        // Item 0 is the hint, which is later replaced by an address; item 1 is the map option the
        // address listener reacts to.
        ArrayList<String> arrayListTextViewAddressContent = new ArrayList<>();
        arrayListTextViewAddressContent.add(getResources().getString(R.string.address_text));
        arrayListTextViewAddressContent.add(getResources().getString(R.string.map_choose_text));
        // The order of this list matters because the chosen position, not its text, is saved under
        // paidtype.
        ArrayList<String> arrayListTextViewPaidContent = new ArrayList<>();
        arrayListTextViewPaidContent.add(getResources().getString(R.string.payment_type_text));
        arrayListTextViewPaidContent.add(getResources().getString(R.string.money_text));

        // Refills the phone and wishes from the last visit.
        if (Constants.infoAboutUser.contains("phone"))
            phoneTextView.setText(Constants.infoAboutUser.getString("phone", ""));

        if (Constants.infoAboutUser.contains("wishes"))
            wishesTextView.setText(Constants.infoAboutUser.getString("wishes", ""));


        // SETTING STYLED ADAPTER WHOSE FIRST ITEM IS A DISABLED HINT
        deliveryTextView.setAdapter(getAdapter(arrayListTextViewDeliveryContent, WITH_GRAY_TEXT));

        // FOR EXAMPLE YOU CAN SEE IT HERE. IF USER CHOOSE DELIVERY. WISHES, ADDRESS TEXTS WILL APPEAR
        // IF USER CHOOSE BOOKING. THEY WILL HIDE
        // ALSO HERE WRITTEN CODE FOR PUTTING USER'S RECENT DELIVERY TYPE
        if (Constants.infoAboutUser.contains("delivery")) {
            // The saved text is matched back to a position with indexOf, which gives -1 if that
            // type is no longer offered.
            String deliveryType = Constants.infoAboutUser.getString("delivery",
                    getResources().getString(R.string.delivery_type_text));
            deliveryTextView.setSelection(arrayListTextViewDeliveryContent.indexOf(deliveryType));
            if (deliveryType.equals(getResources().getString(R.string.came_to_me_text))) {
                showDeliveryFields();
                // Next is enabled only when a home address is saved and a fee is already known;
                // otherwise it waits for getDeliveryFee to enable it.
                if (!Constants.infoAboutUser.contains("homeaddress") || Data.deliveryCost == -1)
                    nextButton.setEnabled(false);
                else
                    nextButton.setEnabled(true);
            }
        }
        deliveryTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the disabled hint, so only real choices are saved and recolored;
                // the saved text is what the restore above looks up.
                TextView selectedTextView = view.findViewById(R.id.spinner_text_view);
                if (position != 0) {
                    Constants.editor = Constants.infoAboutUser.edit();
                    Constants.editor.putString("delivery", selectedTextView.getText().toString());
                    Constants.editor.apply();
                    selectedTextView.setTextColor(Color.BLACK);
                    if (selectedTextView.getText().toString().
                            equals(getResources().getString(R.string.came_to_me_text))) {
                        // Delivery shows the address fields and may start a fee request;
                        // self-delivery hides them, resets the fee to -1 and enables Next at once
                        // because no fee is needed.
                        showDeliveryFields();
                        if (!Constants.infoAboutUser.contains("homeaddress") || Data.deliveryCost == -1)
                            nextButton.setEnabled(false);
                        else
                            nextButton.setEnabled(true);
                    } else if (selectedTextView.getText().
                            equals(getResources().getString(R.string.self_delivery_text))) {
                        hideDeliveryFields();
                        nextButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // CHOOSING THE MAP OPTION SAVES ENTERED DATA AND OPENS ADDRESS ACTIVITY
        addressTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the map option. Entered values are saved first so the screen can
                // refill them when it is built again.
                if (position == 1) {
                    Constants.editor = Constants.infoAboutUser.edit();
                    Constants.editor.putString("delivery", deliveryTextView.getSelectedItem().toString());
                    Constants.editor.putString("phone", phoneTextView.getText().toString());
                    Constants.editor.putString("wishes", wishesTextView.getText().toString());
                    Constants.editor.apply();
                    Intent intent = new Intent(OrderInfoActivity.this, AddressActivity.class);

                    startActivity(intent);
                    // An instance started with a my_address extra finishes here instead of staying
                    // behind AddressActivity.
                    if (getIntent().getStringExtra("my_address") != null)
                        finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // IF USER ALREADY HAS CHOOSED ADDRESS TEXT VIEW WILL BE CHANGED ON HIS
        // ADDRESS AND DELIVERY SUM WILL APPEAR. OTHERWISE JUST MAP OPTION AND "ADDRESS" WORD
        if (Constants.infoAboutUser.contains("homeaddress")) {
            // The saved address replaces hint item 0 and is drawn in black; item 0 stays disabled
            // in the dropdown, so it shows as the current choice but cannot be picked from the
            // list.
            arrayListTextViewAddressContent.set(0,
                    Constants.infoAboutUser.getString("homeaddress", ""));
            addressTextView.setAdapter(getAdapter(arrayListTextViewAddressContent, FULL_BLACK_TEXT));
            // An address from the map has its fee fetched below; the saved one's reply would race it.
            if (getIntent().getStringExtra("my_address") == null)
                getDeliveryFee(Constants.infoAboutUser.getString("homelatitude", ""),
                        Constants.infoAboutUser.getString("homelongitude", ""));
        }
        // Three cases: with neither a map address nor a saved one the gray hint shows; a map
        // address overrides item 0 and its fee comes from the intent coordinates; otherwise the
        // saved-address adapter set above stays.
        if (getIntent().getStringExtra("my_address") == null && !Constants.infoAboutUser.contains("homeaddress"))
            addressTextView.setAdapter(getAdapter(arrayListTextViewAddressContent, WITH_GRAY_TEXT));
        else if (getIntent().getStringExtra("my_address") != null) {
            arrayListTextViewAddressContent.set(0,
                    getIntent().getStringExtra("my_address"));
            addressTextView.setAdapter(getAdapter(arrayListTextViewAddressContent, FULL_BLACK_TEXT));
            getDeliveryFee(getIntent().getStringExtra("latitude"), getIntent().getStringExtra("longitude"));
        }

        // FOR SETTING NOT BLACK HINT
        paidMethodTextView.setAdapter(getAdapter(arrayListTextViewPaidContent, WITH_GRAY_TEXT));

        // RESTORING USER'S SAVED PAYMENT TYPE
        if (Constants.infoAboutUser.contains("paidtype"))
            paidMethodTextView.setSelection(Constants.infoAboutUser.getInt("paidtype", 0));
        paidMethodTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The hint at position 0 is ignored; the chosen position is saved as an int and
                // restored by index on the next visit.
                if (position != 0) {
                    Constants.editor = Constants.infoAboutUser.edit();
                    Constants.editor.putInt("paidtype", position);
                    Constants.editor.apply();
                    view.<TextView>findViewById(R.id.spinner_text_view).setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    // FUNCTION TO SHOW ALL TEXT VIEW IF DELIVERY IS CHOSEN
    void showDeliveryFields() {
        // A fee is requested only when none is known (-1) and home coordinates are saved; a known
        // fee leaves the label unchanged.
        if (Data.deliveryCost == -1) {
            if (Constants.infoAboutUser.contains("homelatitude") &&
                    Constants.infoAboutUser.contains("homelongitude")) {
                String deliverySumStr = getResources().getString(R.string.delivery_sum_text) + " " +
                        getResources().getString(R.string.getting_info);
                deliverySumTextView.setText(deliverySumStr);
                // the point picked on the map when this screen came from there, else the saved one
                if (getIntent().getStringExtra("my_address") != null)
                    getDeliveryFee(getIntent().getStringExtra("latitude"), getIntent().getStringExtra("longitude"));
                else
                    getDeliveryFee(Constants.infoAboutUser.getString("homelatitude", ""), Constants.infoAboutUser.getString("homelongitude", ""));
            }
        }
        // The five delivery-only views are shown whatever the fee state is; hideDeliveryFields
        // hides exactly these.
        addressTextView.setVisibility(View.VISIBLE);
        addressTitleTextView.setVisibility(View.VISIBLE);
        wishesTextView.setVisibility(View.VISIBLE);
        wishesTitleTextView.setVisibility(View.VISIBLE);
        deliverySumTextView.setVisibility(View.VISIBLE);
    }

    // INVERTED: HIDES DELIVERY FIELDS AND RESETS DELIVERY COST
    void hideDeliveryFields() {
        // -1 is the no-fee sentinel that the Next listener and the total read, and the next
        // delivery choice fetches the fee again.
        Data.deliveryCost = -1;
        addressTextView.setVisibility(View.GONE);
        addressTitleTextView.setVisibility(View.GONE);
        wishesTextView.setVisibility(View.GONE);
        wishesTitleTextView.setVisibility(View.GONE);
        deliverySumTextView.setVisibility(View.GONE);
    }


    // GETTIN DELIVERY FEE FROM SERVER
    void getDeliveryFee(String latitude, String longitude) {
        // The route starts at the first basket item's drugstore, and both ends are
        // "latitude,longitude" strings; a non-empty basket is assumed.
        String fromLocation = Data.elemensInTheBasket.get(0).getDrugstoreLatC() + "," + Data.elemensInTheBasket.get(0).getDrugstoreLongC();
        String toLocation = latitude + "," + longitude;
        // A zero latitude, the placeholder used for self-delivery, skips the request: no fee is
        // set and Next is enabled directly.
        if (latitude.equals("0") || latitude.equals("0.0")) {
            deliverySumStr = "Error";
            nextButton.setEnabled(true);
        } else {
            // The request is asynchronous; the label and Next change only when it answers.
            Call<DeliveryFeeDataStorage> queryOfDeliveryFee = Data.retrofit.sendQuery(Data.sha).queryGetDeliveryFee(fromLocation, toLocation, Data.countryCode);

            queryOfDeliveryFee.enqueue(new Callback<DeliveryFeeDataStorage>() {
                @Override
                public void onResponse(Call<DeliveryFeeDataStorage> call, Response<DeliveryFeeDataStorage> response) {
                    if (response.body() != null) {
                        // An answer with result false gets the fixed fallback cost of 20000, so
                        // the label reads delivery_sum_text, 20000 and the currency word.
                        if (!response.body().result) {
                            Data.deliveryCost = 20000;
                            deliverySumStr = getResources().getString(R.string.delivery_sum_text) + " " +
                                    String.valueOf(Data.deliveryCost) + " " + getResources().getString(R.string.sum_text);

                            deliverySumTextView.setText(deliverySumStr);
                            nextButton.setEnabled(true);
                        } else {
                            // On success the server's deliveryFee becomes the shared cost that the
                            // Next listener reads.
                            Data.deliveryCost = response.body().data.deliveryFee;
                            deliverySumStr = getResources().getString(R.string.delivery_sum_text) + " " +
                                    String.valueOf(Data.deliveryCost) + " " + getResources().getString(R.string.sum_text);

                            deliverySumTextView.setText(deliverySumStr);
                            nextButton.setEnabled(true);
                        }
                    } else {
                        // An empty body is handled like result false, with the same 20000
                        // fallback.
                        Data.deliveryCost = 20000;
                        deliverySumStr = getResources().getString(R.string.delivery_sum_text) + " " +
                                String.valueOf(Data.deliveryCost) + " " + getResources().getString(R.string.sum_text);

                        deliverySumTextView.setText(deliverySumStr);
                        nextButton.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(Call<DeliveryFeeDataStorage> call, Throwable t) {
                    // On a network failure no cost is set: Next stays as the delivery type left it
                    // (off while no fee is known), and the user is told.
                    deliverySumStr = "Error";
                    Instruments.showToastMessage(OrderInfoActivity.this, getResources().getString(R.string.internet_on), Toast.LENGTH_LONG);
                }
            });
        }
    }




    // Get Data that we send to header and show in header
    void setInfoInHeader() {
        // Example: a 37500 basket shows order_sum_text, then 37500, then the currency word.
        String totalSumStr = getResources().getString(R.string.order_sum_text) + " " + fullTotalSum +
                " " + getResources().getString(R.string.sum_text);


        totalSumTextView.setText(totalSumStr);

        String deliverySumStr = getResources().getString(R.string.delivery_sum_text) + " " + getResources().getString(R.string.address_first);
        String gettingInfoStr = getResources().getString(R.string.delivery_sum_text) + " " + getResources().getString(R.string.getting_info);
        // Without a saved address the delivery line asks for an address first; with one it shows a
        // loading text until getDeliveryFee replaces it.
        if (!Constants.infoAboutUser.contains("homeaddress")) {
            deliverySumTextView.setText(deliverySumStr);
        } else {
            deliverySumTextView.setText(gettingInfoStr);
        }
    }


    // SETTING ALL VARIABLES ( END TEXTVIEWS, BUTTONS AND INSTANCES OF OTHER STUFF)
    void setVariables() {
        // The preferences are opened here only if no other screen has opened them yet; every later
        // read in this class depends on this.
        if (Constants.infoAboutUser == null)
            Constants.infoAboutUser = getSharedPreferences("usersettings", Context.MODE_PRIVATE);

        // FALSE BECAUSE WE NEED TO GET DELIVERY FEE FIRST (FOR EARLY PRESSING NEXT BUTTON)
        nextButton = findViewById(R.id.next);
        nextButton.setEnabled(false);

        addressTitleTextView = findViewById(R.id.address_status);
        deliveryTextView = findViewById(R.id.delivery_text_view);
        addressTextView = findViewById(R.id.address_text_view);
        paidMethodTextView = findViewById(R.id.paid_text_view);
        phoneTextView = findViewById(R.id.phone_edit_text);
        wishesTitleTextView = findViewById(R.id.wishes_status);
        wishesTextView = findViewById(R.id.wished_text_view);
        totalSumTextView = findViewById(R.id.total_sum_text_view);
        deliverySumTextView = findViewById(R.id.delivery_sum_text_view);

        // The phone hint follows Data.countryCode, and the phone check restores the same
        // placeholder.
        phoneTextView.setHint(Instruments.getPlaceholderByCountry(Data.countryCode));

    }

    // FUNCTION TO CALCULATE SUM OF THE ORDER
    void calculateFullTotalSum() {
        // Each line adds price times count, e.g. 12500 x 3 adds 37500. The field is never reset,
        // so this must run only once per instance.
        for (int i = 0; i < Data.elemensInTheBasket.size(); i++)
            fullTotalSum += Data.elemensInTheBasket.get(i).getPriceOfPack() * Data.elemensInTheBasket.get(i).getCount();
    }

    // SETTING ANCHOR BUTTON TO TOOLBAR
    void settingToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        // The title is hidden and an up arrow is shown; taps on the arrow reach
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    // HANDLING TOOLBAR BACK BUTTON
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like Back and then finishes this activity; returning true
                // marks the item as handled, and other items go to the default handling.
                onBackPressed();
                this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    // SPINNER ADAPTER WHOSE FIRST ITEM IS A GRAY DISABLED HINT
    private ArrayAdapter<String> getAdapter(ArrayList<String> idsArray, int mode) {
        int styleId;
        // The mode picks the item layout for the closed spinner; each layout must be a single
        // TextView, as the casts in this class expect.
        if (mode == WITH_GRAY_TEXT) {
            styleId = R.layout.spiner_item;
        } else {
            styleId = R.layout.spiner_item_with_full_black_text;
        }

        return new ArrayAdapter<String>(this, styleId , idsArray){
            @Override
            public boolean isEnabled(int position){
                if(position == 0)
                {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                }
                else
                {
                    return true;
                }
            }
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // Dropdown rows are recolored on every call because convertView may be a recycled
                // row that still has the other color.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The basket is saved and the shared broadcast receiver is unregistered when the screen is
        // left; onResume restores the basket.
        Instruments.saveBasket();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(Instruments.getBroadcastReceiver(this));
        Instruments.deleteReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the address spinner to item 0 means that choosing the map option again counts
        // as a new selection, since a Spinner does not report reselecting its current item.
        addressTextView.setSelection(0);
        Instruments.recoverBasket();
        // Marks this screen as the current one in Data while it is in front.
        Data.currentActivity = this;
    }
}
