/*
 * Shows a list of InformationCard entries as cards in a RecyclerView. An entry whose drugstore is
 * "ADS" becomes an ad card, and every other entry becomes a drugstore card with its drugs, prices,
 * stock, contacts and action buttons. onCreateViewHolder inflates card_item and records the
 * parent's context, which binding and the click handlers use afterwards, so a holder has to be
 * created before any bind. Binding reads and changes shared static state in Data: the favorites
 * list, the basket, the delivery and booking flags, the network client with sha and countryCode,
 * the currency text and the ad content. Clicks open other apps, MapsActivity or BasketActivity,
 * send fire-and-forget requests and log Amplitude events.
 */
package io.valvarix.arzonapteka;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.google.android.material.button.MaterialButton;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.Context.LAYOUT_INFLATER_SERVICE;
import static io.valvarix.arzonapteka.Constants.infoAboutUser;
import static io.valvarix.arzonapteka.Data.FAVORITEDRUGSTORES;
import static io.valvarix.arzonapteka.Data.countryCode;
import static io.valvarix.arzonapteka.Data.currencyText;
import static io.valvarix.arzonapteka.Data.retrofit;
import static io.valvarix.arzonapteka.Data.sha;
import static io.valvarix.arzonapteka.Instruments.saveFavoriteDrugstores;

/**
 * Both card kinds share one layout, and getItemViewType is not overridden. The kind is therefore
 * chosen inside onBindViewHolder, which switches the drugstore and ad sections of the same card on
 * and off.
 */
public class RVAdapter extends RecyclerView.Adapter<RVAdapter.PersonViewHolder>{
    /**
     * The list is kept by reference exactly as the constructor received it. Positions in
     * onBindViewHolder and in every click handler index into it, and getItemCount reports its
     * size, so changes to it reach the screen only after the adapter is notified.
     */
    List<InformationCard> arrayOfInformation;
    int widthDisplay = 0;
    int quantityOfMedicinesNeeded = 0;
    /**
     * The context is read for resources, colors, inflating popups, building dialogs and starting
     * activities. Each click handler reads the field when it runs, so it sees whatever value the
     * latest holder creation stored.
     */
    Context context;

    /**
     * The constructor only stores the list and the two numbers. Context stays null until
     * RecyclerView first calls onCreateViewHolder, so binding cannot happen before that.
     */
    RVAdapter(List<InformationCard> list, int medicines, int width){
        arrayOfInformation = list;
        quantityOfMedicinesNeeded = medicines;
        widthDisplay = width;
    }
    
    /**
     * Looks up the card's child views once per inflated card. Binding a recycled card then only
     * sets text, visibility and listeners, without searching the view tree again.
     */
    static class PersonViewHolder extends RecyclerView.ViewHolder{
        CardView cv;

        TextView Name;
        MaterialButton Call;
        ImageButton HowToDrive, Complaint, Route, Delivery;
        MaterialButton Share;
        TextView Address, WorkTime, Phone, RefPoint;
        ImageView Star;
        TextView LastUpdate;
        ImageView HasDeliveryIcon;
        LinearLayout MedicinesListLayout;
        TextView Sumprice;
        LinearLayout DrugstoreLayout;
        LinearLayout AdsLayout;
        TextView AdsTitle, AdsMedicine;
        MaterialButton AdsSearchButton;
        ImageButton WhatsappButton, TelegramButton, WebsiteButton;
        ImageView Raiting, RaitingInfo;
        TextView RaitingText;
        LinearLayout ContactsView, AddressView, RefpointView;
        ImageButton AddressArrowButton, RefpointArrowButton;

        /**
         * Each lookup is cast to the type that card_item declares for that id, so the casts hold
         * only while the layout keeps those types. An id missing from the inflated layout leaves
         * its field null, and the first bind that touches it throws.
         */
        PersonViewHolder(final View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            Name = (TextView) itemView.findViewById(R.id.name);
            Call = (MaterialButton) itemView.findViewById(R.id.callToAmbulance);
            HowToDrive = (ImageButton) itemView.findViewById(R.id.howToDrive);
            Complaint = (ImageButton) itemView.findViewById(R.id.complaint);
            Route = (ImageButton) itemView.findViewById(R.id.buildRoute);
            Delivery = (ImageButton) itemView.findViewById(R.id.delivery);
            Share = (MaterialButton) itemView.findViewById(R.id.share);
            Address = (TextView)itemView.findViewById(R.id.address);
            WorkTime = (TextView)itemView.findViewById(R.id.work_time);
            Phone = (TextView)itemView.findViewById(R.id.phone);
            RefPoint = (TextView)itemView.findViewById(R.id.refpoint);
            Star = (ImageView)itemView.findViewById(R.id.star);
            LastUpdate = (TextView)itemView.findViewById(R.id.last_update);
            HasDeliveryIcon = (ImageView)itemView.findViewById(R.id.delivery_icon);
            MedicinesListLayout = (LinearLayout)itemView.findViewById(R.id.medicines_list_layout);
            Sumprice = (TextView)itemView.findViewById(R.id.sum_price);
            DrugstoreLayout = (LinearLayout)itemView.findViewById(R.id.drugstore_layout);
            AdsLayout = (LinearLayout)itemView.findViewById(R.id.ads_layout);
            AdsTitle = (TextView)itemView.findViewById(R.id.ads_title);
            AdsMedicine = (TextView)itemView.findViewById(R.id.ads_medicine);
            AdsSearchButton = (MaterialButton)itemView.findViewById(R.id.search_ads_button);
            
            WhatsappButton = (ImageButton)itemView.findViewById(R.id.whatsapp_button);
            TelegramButton = (ImageButton)itemView.findViewById(R.id.telegram_button);
            WebsiteButton = (ImageButton)itemView.findViewById(R.id.website_button);

            Raiting = (ImageView)itemView.findViewById(R.id.raiting);
            RaitingInfo = (ImageView)itemView.findViewById(R.id.raiting_info);
            RaitingText = (TextView)itemView.findViewById(R.id.raiting_text_view);
            ContactsView = (LinearLayout)itemView.findViewById(R.id.layout_with_contact_buttons);
            AddressView = (LinearLayout)itemView.findViewById(R.id.address_ll);
            RefpointView = (LinearLayout)itemView.findViewById(R.id.refpoint_ll);
            AddressArrowButton = (ImageButton)itemView.findViewById(R.id.arrowHowToDrive);
            RefpointArrowButton = (ImageButton)itemView.findViewById(R.id.arrowBuildRoute);
        }
    }

    /**
     * RecyclerView calls this only when it has no recycled holder of a fitting type. Filling the
     * card with an entry happens separately, in onBindViewHolder.
     */
    @Override
    public RVAdapter.PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the card gets proper layout params, but attachToRoot is false
        // because RecyclerView adds the view to itself. Attaching it here as well would give the
        // view a parent before RecyclerView tries to add it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item, viewGroup, false);
        RVAdapter.PersonViewHolder pvh = new RVAdapter.PersonViewHolder(v);
        // The context is taken from the parent when a holder is created, and every listener in
        // onBindViewHolder uses it. Later code casts it to InfoShower for the ad search, so the
        // RecyclerView must sit in an activity that satisfies that cast.
        context = viewGroup.getContext();
        return pvh;
    }

    /**
     * Silences lint for text built by string concatenation and for resources loaded without the
     * compat helpers. The colors below come from Resources.getColor without a theme argument.
     */
    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, int position) {
        // The drugstore name doubles as the card kind, and "ADS" selects the ad section. Listeners
        // attached in either branch read arrayOfInformation at the position of this bind. They
        // keep acting on that entry until the holder is bound again and its listeners are
        // replaced.
        if (!arrayOfInformation.get(position).getDrugstore().equals("ADS")) {
            personViewHolder.DrugstoreLayout.setVisibility(View.VISIBLE);
            personViewHolder.AdsLayout.setVisibility(View.GONE);
            // White is set explicitly because the ad branch recolors the same CardView, and a
            // recycled holder would otherwise keep the ad color.
            personViewHolder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            // Builds three parallel texts with one line per drug, in drug order, which the call,
            // complaint and share handlers send or show later. For drugs A at "100" and B at "250"
            // they hold "A\nB\n" and "100\n250\n". Values are appended exactly as returned, so a
            // "null" name appears as that text.
            StringBuilder medicinesList = new StringBuilder();
            StringBuilder medicinesPrices = new StringBuilder();
            StringBuilder medicinesVendors = new StringBuilder();
            for (int i = 0; i < arrayOfInformation.get(position).getDrugs().size(); i++) {
                medicinesList.append(arrayOfInformation.get(position).getDrugs().get(i).getGoodname());
                medicinesList.append("\n");
                medicinesPrices.append(arrayOfInformation.get(position).getDrugs().get(i).getPrice());
                medicinesPrices.append("\n");
                medicinesVendors.append(arrayOfInformation.get(position).getDrugs().get(i).getVendor());
                medicinesVendors.append("\n");
            }
            personViewHolder.Name.setText(arrayOfInformation.get(position).drugstore);
            // The server marks a missing value with the text "null". Fields equal to it are hidden
            // rather than shown, and shown again on a holder reused for a card that has them.
            if (!arrayOfInformation.get(position).address.equals("null")) {
                personViewHolder.Address.setVisibility(View.VISIBLE);
                personViewHolder.Address.setText(arrayOfInformation.get(position).address);
            } else {
                personViewHolder.Address.setVisibility(View.GONE);
            }
            // Unlike address, phone and refpoint, workTime is checked for a Java null as well as
            // for the text "null". Either one hides the hours line.
            if (arrayOfInformation.get(position).workTime != null) {
                if (!arrayOfInformation.get(position).workTime.equals("null")) {
                    personViewHolder.WorkTime.setVisibility(View.VISIBLE);
                    personViewHolder.WorkTime.setText(arrayOfInformation.get(position).workTime);
                } else {
                    personViewHolder.WorkTime.setVisibility(View.GONE);
                }
            } else {
                personViewHolder.WorkTime.setVisibility(View.GONE);
            }
            // Only the text is set here. Phone's visibility is settled in the contacts step
            // further down: that step hides it and shows it again only when a WhatsApp, Telegram
            // or website contact exists.
            if (!arrayOfInformation.get(position).phone.equals("null")) {
                personViewHolder.Phone.setText(arrayOfInformation.get(position).phone);
            } else {
                personViewHolder.Phone.setVisibility(View.GONE);
            }
            if (!arrayOfInformation.get(position).refpoint.equals("null")) {
                personViewHolder.RefPoint.setVisibility(View.VISIBLE);
                personViewHolder.RefPoint.setText(arrayOfInformation.get(position).refpoint);
            } else {
                personViewHolder.RefPoint.setVisibility(View.GONE);
            }

            // A total of "null", "0" or "0.0" shows "---". Any other text is shown with
            // Data.currencyText after a space, so "1250" becomes "1250" followed by the currency,
            // and other zero spellings such as "0.00" are shown as they are.
            if (arrayOfInformation.get(position).sumPrice.equals("null") ||
                    arrayOfInformation.get(position).sumPrice.equals("0") ||
                    arrayOfInformation.get(position).sumPrice.equals("0.0")) {
                personViewHolder.Sumprice.setText("---");
            } else {
                personViewHolder.Sumprice.setText(arrayOfInformation.get(position).sumPrice + " " + Data.currencyText);
            }

            // Drug rows are new views created on each bind. The rows of whatever card this holder
            // showed before are therefore removed first; without this step, a recycled card would
            // list both sets of drugs.
            personViewHolder.MedicinesListLayout.removeAllViews();
            TextView medicineTextView, vendorTextView, amountTextView, priceTextView;
            // params gives a 25-pixel top margin that separates one drug's group from the group
            // before it. params1 gives 3 pixels between lines inside a group and above the first
            // name. setMargins works in raw pixels, so the gaps look smaller on denser screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 25, 0, 0);
            params1.setMargins(5, 3, 0, 0);
            // Adds four TextViews per drug in a fixed order: name, vendor with country, stock and
            // price. A card with three drugs therefore gets twelve rows in MedicinesListLayout.
            for (int i = 0; i < arrayOfInformation.get(position).getDrugs().size(); i++) {
                medicineTextView = new TextView(context);
                medicineTextView.setTextColor(context.getResources().getColor(R.color.black));
                if (!arrayOfInformation.get(position).getDrugs().get(i).getGoodname().equals("null")) {
                    medicineTextView.setText(arrayOfInformation.get(position).getDrugs().get(i).getGoodname());
                } else {
                    medicineTextView.setText(" ---");
                }
                // setTextSize with one argument uses scaled pixels, so names at 17 and detail
                // lines at 13 follow the user's font size setting.
                medicineTextView.setTextSize(17);
                medicineTextView.setTypeface(null, Typeface.NORMAL);
                // The first name gets the small margin so the list starts right under the card
                // header; later names get the large margin that opens a gap between groups.
                if (i == 0) {
                    personViewHolder.MedicinesListLayout.addView(medicineTextView, params1);
                } else {
                    personViewHolder.MedicinesListLayout.addView(medicineTextView, params);
                }
                vendorTextView = new TextView(context);
                vendorTextView.setTextColor(context.getResources().getColor(R.color.black));
                // Vendor and country are joined as "vendor, country". Only the vendor is tested
                // for "null", and a "null" vendor replaces the whole line, country included, with
                // "---".
                if (!arrayOfInformation.get(position).getDrugs().get(i).getVendor().equals("null")) {
                    vendorTextView.setText(arrayOfInformation.get(position).getDrugs().get(i).getVendor() + ", " + arrayOfInformation.get(position).getDrugs().get(i).getCountry());
                } else {
                    vendorTextView.setText("---");
                }
                vendorTextView.setTextSize(13);
                personViewHolder.MedicinesListLayout.addView(vendorTextView, params1);
                amountTextView = new TextView(context);
                amountTextView.setTextColor(context.getResources().getColor(R.color.black));

                // Stock is shown in four bands taken from maxCount. Missing, "null", "", "0" or
                // "0.0" shows "?"; below 1 shows "< 1"; from 1 up to 10.01 shows the whole part;
                // anything higher shows "10+". Any other text has to parse as a number, or
                // parseDouble throws NumberFormatException during the bind.
                if (arrayOfInformation.get(position).getDrugs().get(i).getMaxCount() == null ||
                        arrayOfInformation.get(position).getDrugs().get(i).getMaxCount().equals("null") ||
                        arrayOfInformation.get(position).getDrugs().get(i).getMaxCount().equals("0") ||
                        arrayOfInformation.get(position).getDrugs().get(i).getMaxCount().equals("0.0") ||
                        arrayOfInformation.get(position).getDrugs().get(i).getMaxCount().equals("")) {
                    amountTextView.setText(context.getResources().getString(R.string.in_stock, "?"));
                } else if (Double.parseDouble(arrayOfInformation.get(position).getDrugs().get(i).getMaxCount()) < 1) {
                    // This branch is reached by positive fractions and by negative values, so
                    // "0.5" and "-2" both show "< 1".
                    amountTextView.setText(context.getResources().getString(R.string.in_stock, "< 1"));
                } else if (Double.parseDouble(arrayOfInformation.get(position).getDrugs().get(i).getMaxCount()) >= 1 &&
                        Double.parseDouble(arrayOfInformation.get(position).getDrugs().get(i).getMaxCount()) < 10.01) {
                    // The int cast truncates, so "3.9" shows 3 and "10.005" shows 10. Because the
                    // bound is 10.01, values a hair above 10 still print 10, while "10.5" falls
                    // through to "10+".
                    amountTextView.setText(context.getResources().getString(R.string.in_stock, String.valueOf((int) Double.parseDouble(arrayOfInformation.get(position).getDrugs().get(i).getMaxCount()))));
                } else {
                    amountTextView.setText(context.getResources().getString(R.string.in_stock, "10+"));
                }

                amountTextView.setTextSize(13);
                personViewHolder.MedicinesListLayout.addView(amountTextView, params1);
                priceTextView = new TextView(context);
                priceTextView.setTextColor(context.getResources().getColor(R.color.darkgrey));

                // Applies the same rule as the card total: "null", "0" and "0.0" print "---", and
                // any other price gets the currency appended after a space.
                if (arrayOfInformation.get(position).getDrugs().get(i).getPrice().equals("null") ||
                        arrayOfInformation.get(position).getDrugs().get(i).getPrice().equals("0") ||
                        arrayOfInformation.get(position).getDrugs().get(i).getPrice().equals("0.0")) {
                    priceTextView.setText("---");
                } else {
                    priceTextView.setText(arrayOfInformation.get(position).getDrugs().get(i).getPrice() + " " + Data.currencyText);
                }
                priceTextView.setTextSize(13);
                personViewHolder.MedicinesListLayout.addView(priceTextView, params1);
            }

            // Favorites are stored as address strings. The star is therefore on for any card whose
            // address is in Data.FAVORITEDRUGSTORES, including a different drugstore at the same
            // address. The drawable id is also stored as the tag, because the click handler reads
            // the tag to learn the current state.
            if (Data.FAVORITEDRUGSTORES.contains(arrayOfInformation.get(position).address)) {
                personViewHolder.Star.setImageResource(R.drawable.staron);
                personViewHolder.Star.setTag(R.drawable.staron);
            } else {
                personViewHolder.Star.setImageResource(R.drawable.staroff);
                personViewHolder.Star.setTag(R.drawable.staroff);
            }

            // A real date is followed by the update_date_text2 string. A null or "null" date is
            // replaced by " --- " in front of that same string.
            if (arrayOfInformation.get(position).lastUpdate != null) {
                if (!arrayOfInformation.get(position).lastUpdate.equals("null")) {
                    personViewHolder.LastUpdate.setText(arrayOfInformation.get(position).lastUpdate + " " + context.getResources().getString(R.string.update_date_text2));
                } else {
                    personViewHolder.LastUpdate.setText(" --- " + context.getResources().getString(R.string.update_date_text2));
                }
            } else {
                personViewHolder.LastUpdate.setText(" --- " + context.getResources().getString(R.string.update_date_text2));
            }

            // This runs after the hours were written above, so "24/7" overrides them. It changes
            // only the text, so a WorkTime line hidden for a missing workTime stays hidden.
            if (arrayOfInformation.get(position).isFullTime != null) {
                if (!arrayOfInformation.get(position).isFullTime.equals("null")) {
                    if (arrayOfInformation.get(position).isFullTime.equals("true")) {
                        personViewHolder.WorkTime.setText("24/7");
                    }
                }
            }

            // Unless it is "null", the rating has to be numeric text. Locale.ROOT keeps a dot as
            // the decimal separator whatever the device language, so "4.67" shows "4.7". On "null"
            // the rating text view is not touched by this bind.
            if (!arrayOfInformation.get(position).rating.equals("null")) {
                double rating = Double.parseDouble(arrayOfInformation.get(position).rating);
                personViewHolder.RaitingText.setText(String.format(Locale.ROOT,"%.1f", rating));
            }

            // The delivery icon shows only for the exact text "true". Null, "null" and any other
            // value hide it, so a recycled card loses an icon left over from its previous
            // drugstore.
            if (arrayOfInformation.get(position).hasDelivery != null) {
                if (!arrayOfInformation.get(position).hasDelivery.equals("null")) {
                    if (arrayOfInformation.get(position).hasDelivery.equals("true")) {
                        personViewHolder.HasDeliveryIcon.setVisibility(View.VISIBLE);
                    } else {
                        personViewHolder.HasDeliveryIcon.setVisibility(View.GONE);
                    }
                } else {
                    personViewHolder.HasDeliveryIcon.setVisibility(View.GONE);
                }
            } else {
                personViewHolder.HasDeliveryIcon.setVisibility(View.GONE);
            }

            personViewHolder.Star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap is logged, in both directions, before the state is examined.
                    Amplitude.getInstance().logEvent("click_on_star_button");

                    // The tag set during binding holds the state: staroff means this tap adds the
                    // drugstore, and any other tag means it removes it. The image and tag are
                    // updated right here, so the card shows the new state without being bound
                    // again.
                    if ((int)personViewHolder.Star.getTag() == R.drawable.staroff) {
                        // The shared list is created on the first add if it is still null, so the
                        // add below has something to write to.
                        if (FAVORITEDRUGSTORES == null) {
                            FAVORITEDRUGSTORES = new ArrayList<>();
                        }
                        // The address is the key for a favorite. The add does not look for an
                        // existing copy, so the list can hold the same address more than once.
                        FAVORITEDRUGSTORES.add(arrayOfInformation.get(position).address);
                        // saveFavoriteDrugstores runs after each change in both directions. The
                        // toast passes duration 2, which showToastMessage treats as a long toast.
                        saveFavoriteDrugstores();
                        showToastMessage(context.getResources().getString(R.string.choised_top_drugstore), 2);
                        personViewHolder.Star.setImageResource(R.drawable.staron);
                        personViewHolder.Star.setTag(R.drawable.staron);
                    } else {
                        // indexOf returns an int, so the remove(int) overload is chosen and
                        // deletes by position. The -1 check avoids an IndexOutOfBoundsException
                        // when the address is absent, and only the first copy is removed.
                        if (FAVORITEDRUGSTORES.indexOf(arrayOfInformation.get(position).address) != -1) {
                            FAVORITEDRUGSTORES.remove(FAVORITEDRUGSTORES.indexOf(arrayOfInformation.get(position).address));
                        }
                        saveFavoriteDrugstores();
                        personViewHolder.Star.setImageResource(R.drawable.staroff);
                        personViewHolder.Star.setTag(R.drawable.staroff);
                    }
                }
            });

            //-----------  buttons for contact with drugstore - whatsapp, telegram, etc  -----------
            // A reused holder hides the previous card's buttons; this card's contacts show them again
            personViewHolder.Phone.setVisibility(View.GONE);
            personViewHolder.ContactsView.setVisibility(View.GONE);
            personViewHolder.WhatsappButton.setVisibility(View.GONE);
            personViewHolder.TelegramButton.setVisibility(View.GONE);
            personViewHolder.WebsiteButton.setVisibility(View.GONE);

            // A contact counts when it is non-null and non-empty. Any one of the three makes the
            // contacts row and the phone line visible, and each one shows only its own button.
            if (arrayOfInformation.get(position).whatsappContact != null && !arrayOfInformation.get(position).whatsappContact.equals("")) {
                personViewHolder.ContactsView.setVisibility(View.VISIBLE);
                personViewHolder.WhatsappButton.setVisibility(View.VISIBLE);
                personViewHolder.Phone.setVisibility(View.VISIBLE);

                personViewHolder.WhatsappButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Amplitude.getInstance().logEvent("click_on_whatsapp_button");

                        // The contact text is appended to the link without encoding. A contact of
                        // "998901234567" therefore yields send?phone=998901234567.
                        String url = "https://api.whatsapp.com/send?phone=" + arrayOfInformation.get(position).whatsappContact;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    }
                });
            }

            if (arrayOfInformation.get(position).telegramContact != null && !arrayOfInformation.get(position).telegramContact.equals("")) {
                personViewHolder.ContactsView.setVisibility(View.VISIBLE);
                personViewHolder.TelegramButton.setVisibility(View.VISIBLE);
                personViewHolder.Phone.setVisibility(View.VISIBLE);

                personViewHolder.TelegramButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Amplitude.getInstance().logEvent("click_on_telegram_button");

                        // The Telegram contact becomes the path after telegram.me, so a value such
                        // as "pharmacyname" opens telegram.me/pharmacyname.
                        String url = "https://telegram.me/" + arrayOfInformation.get(position).telegramContact;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    }
                });
            }

            if (arrayOfInformation.get(position).websiteContact != null && !arrayOfInformation.get(position).websiteContact.equals("")) {
                personViewHolder.ContactsView.setVisibility(View.VISIBLE);
                personViewHolder.WebsiteButton.setVisibility(View.VISIBLE);
                personViewHolder.Phone.setVisibility(View.VISIBLE);

                personViewHolder.WebsiteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Amplitude.getInstance().logEvent("click_on_website_button");

                        // The website text is parsed as the whole link and no scheme is added, so
                        // the stored value has to carry its own scheme to open in a browser.
                        String url = arrayOfInformation.get(position).websiteContact;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        context.startActivity(i);
                    }
                });
            }

            //----------- button for call to pharmacy  --------------
            personViewHolder.Call.setOnClickListener(new View.OnClickListener() {
                // The call button is gated by the drugstore's hours. The handler derives the
                // allowed hours from workTime, checks the current hour, and only then reports the
                // call and opens the dialer.
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_call_button");

                    // This builds the list of hours in which calling is allowed from workTime. For
                    // "9:00 - 18:00" the spaces are removed and the text is split on '-', giving
                    // ["9:00","18:00"]. That yields first = 9 and last = 18, so hours 9 to 18
                    // inclusive are allowed. A missing workTime reads as "".
                    String[] result = StringUtils.defaultString(arrayOfInformation.get(position).workTime).replace(" ", "").split("-");
                    // Collects the allowed hours. The contains check below compares against
                    // HOUR_OF_DAY, which runs from 0 to 23.
                    ArrayList<Integer> accessList = new ArrayList<>();
                    // If there is no '-' in the text, or isFullTime is "true", the else branch
                    // allows hours 0 to 24, which covers every value HOUR_OF_DAY can return. A
                    // missing isFullTime is not full time.
                    if (result.length > 1 && !"true".equals(arrayOfInformation.get(position).isFullTime)) {
                        // These defaults apply when a side has neither ':' nor '.': a start falls
                        // back to 0 and an end to 25. So "9-18" gives first 0 and last 25, and
                        // every hour of the day is allowed.
                        int first = 0, last = 25;
                        if (result[0].contains(":")) {
                            // The hour is the text before ':' and parseInt needs plain digits
                            // there. "9:00" gives 9, while a side like "c9:00" throws
                            // NumberFormatException inside the click.
                            first = Integer.parseInt(result[0].split(":")[0]);
                        } else if (result[0].contains(".")) {
                            // split takes a regular expression, so the dot is escaped. An
                            // unescaped "." would match every character, leave no parts, and make
                            // the [0] index fail.
                            first = Integer.parseInt(result[0].split("\\.")[0]);
                        }
                        if (result[1].contains(":")) {
                            last = Integer.parseInt(result[1].split(":")[0]);
                        } else if (result[1].contains(".")) {
                            last = Integer.parseInt(result[1].split("\\.")[0]);
                        }
                        if (last > first) {
                            for (int i = first; i < last + 1; i++) {
                                accessList.add(i);
                            }
                        } else {
                            // An end that is not after the start is read as running past midnight.
                            // "22:00-06:00" adds 22 and 23, then 0 to 5, so hour 6 is left out
                            // here although the normal branch includes its end hour. Equal ends
                            // such as "8:00-8:00" add 8 to 23 and then 0 to 7, which is every
                            // hour.
                            for (int i = first; i < 24; i++) {
                                accessList.add(i);
                            }
                            for (int i = 0; i < last; i++) {
                                accessList.add(i);
                            }
                        }
                    } else {
                        for (int i = 0; i < 25; i++) {
                            accessList.add(i);
                        }
                    }

                    // Calendar.getInstance uses the device's default time zone, so the check
                    // follows the phone's clock and not the drugstore's.
                    if (accessList.contains(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))) {

                        // The phone number, drugstore and drug list are reported before the phone
                        // type check. The report is sent even if no dialer opens, and its result
                        // is not used.
                        retrofit.sendQuery(sha)
                                .querySavePhoneOfCalledDrugstore(arrayOfInformation.get(position).phone.split(",")[0],
                                        arrayOfInformation.get(position).drugstore,
                                        medicinesList.toString(), countryCode)
                                .enqueue(new Callback<Boolean>() {
                                    @Override
                                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                                    }

                                    @Override
                                    public void onFailure(Call<Boolean> call, Throwable t) {
                                    }
                                });

                        // A device without a voice radio reports PHONE_TYPE_NONE. On such devices
                        // a toast is shown in place of the dialer, although the call report above
                        // has already been queued.
                        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        assert manager != null;
                        if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {

                            // Only the text before the first comma is dialed, so "71 123 45 67, 90
                            // 765 43 21" dials the first number. The report above sent that same
                            // first part.
                            Uri number = Uri.parse("tel:" + arrayOfInformation.get(position).phone.split(",")[0]);
                            // ACTION_DIAL only fills in the number in the dialer. The user still
                            // confirms the call there, so no CALL_PHONE permission is needed.
                            Intent dial = new Intent(Intent.ACTION_DIAL, number);
                            context.startActivity(dial);

                        } else {
                            // This message is written inline rather than taken from the string
                            // resources, so it stays the same whatever the app language.
                            Instruments.showToastMessage(context, "Звонки не поддерживаются.", 0);
                        }
                    } else {
                        // Outside the allowed hours neither the report nor the dialer runs, and
                        // the user sees only the pharmacy_closed toast.
                        Instruments.showToastMessage(context, context.getResources().getString(R.string.pharmacy_closed), 0);
                    }
                }
            });

            //-----------  add on map  ----------------

            personViewHolder.HowToDrive.setOnClickListener(new View.OnClickListener() {
                // Opens MapsActivity centered on this drugstore. Location has to be enabled first,
                // and then the latitude has to differ from the exact text "0.0", which marks a
                // drugstore without coordinates. Other zero spellings such as "0" pass this check.
                @Override
                public void onClick(View v) {
                    // fire atom - click on how to drive button
                    Amplitude.getInstance().logEvent("click_on_on_map_button");

                    if (Instruments.isGPSEnabled(context)) {

                        if (!arrayOfInformation.get(position).latc.equals("0.0")) {
                            Intent intent = new Intent(context, MapsActivity.class);
                            // Name, latitude, longitude and phone travel in one "coords" extra
                            // separated by '†', so MapsActivity has to split on that character. A
                            // '†' inside any value would shift the fields. For name A at 41.31,
                            // 69.28 with phone 123 the extra is "A†41.31†69.28†123".
                            intent.putExtra("coords",
                                    arrayOfInformation.get(position).drugstore + "†" + arrayOfInformation.get(position).latc + "†" +
                                            arrayOfInformation.get(position).longc + "†" + arrayOfInformation.get(position).phone);
                            context.startActivity(intent);
                        } else {
                            // duration 1 is the only value showToastMessage treats as short, so
                            // both map warnings flash briefly.
                            showToastMessage(context.getResources().getString(R.string.no_coordinates), 1);
                        }
                    } else {
                        showToastMessage(context.getResources().getString(R.string.please_on_gps), 1);
                    }
                }
            });

            // The arrow beside the address runs the same map flow and logs the same event name as
            // the map button, so analytics cannot tell the two apart. A change to the map flow has
            // to be made in all three copies.
            personViewHolder.AddressArrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_on_map_button");

                    if (Instruments.isGPSEnabled(context)) {

                        if (!arrayOfInformation.get(position).latc.equals("0.0")) {
                            Intent intent = new Intent(context, MapsActivity.class);
                            intent.putExtra("coords",
                                    arrayOfInformation.get(position).drugstore + "†" + arrayOfInformation.get(position).latc + "†" +
                                            arrayOfInformation.get(position).longc + "†" + arrayOfInformation.get(position).phone);
                            context.startActivity(intent);
                        } else {
                            showToastMessage(context.getResources().getString(R.string.no_coordinates), 1);
                        }
                    } else {
                        showToastMessage(context.getResources().getString(R.string.please_on_gps), 1);
                    }
                }
            });

            // Tapping the whole address row is the third entry into the same map flow, with the
            // same checks and the same "coords" format.
            personViewHolder.AddressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_on_map_button");

                    if (Instruments.isGPSEnabled(context)) {

                        if (!arrayOfInformation.get(position).latc.equals("0.0")) {
                            Intent intent = new Intent(context, MapsActivity.class);
                            intent.putExtra("coords",
                                    arrayOfInformation.get(position).drugstore + "†" + arrayOfInformation.get(position).latc + "†" +
                                            arrayOfInformation.get(position).longc + "†" + arrayOfInformation.get(position).phone);
                            context.startActivity(intent);
                        } else {
                            showToastMessage(context.getResources().getString(R.string.no_coordinates), 1);
                        }
                    } else {
                        showToastMessage(context.getResources().getString(R.string.please_on_gps), 1);
                    }
                }
            });

            // Each tap inflates a fresh popup and wires its buttons. The listeners below therefore
            // belong to that popup alone and read coordinates at the position of this bind.
            personViewHolder.Route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route popup is logged when it opens; the app chosen inside it is not
                    // logged.
                    Amplitude.getInstance().logEvent("click_on_build_route_button");

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    assert inflater != null;
                    // The popup view is inflated with a null parent because PopupWindow supplies
                    // its own container. Layout params declared on the popup's root are therefore
                    // not applied.
                    View popupWindowView = inflater.inflate(R.layout.popup_window_for_navigator, null);
                    // MATCH_PARENT in both directions makes the popup cover the window. Passing
                    // focusable true lets it receive input, so the back key dismisses it.
                    final PopupWindow window = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // The Address view only supplies the window token. With Gravity.CENTER and
                    // zero offsets the popup is centered in the window, and the card has to be
                    // attached to a window when tapped.
                    window.showAtLocation(personViewHolder.Address, Gravity.CENTER, 0, 0);

                    // The buttons are looked up in the freshly inflated popup view, not in the
                    // card, so these ids have to exist in popup_window_for_navigator.
                    ImageButton exitBut = popupWindowView.findViewById(R.id.cross_route_button);
                    MaterialButton yandexTaxiBut = popupWindowView.findViewById(R.id.yandex_taxi_button);
                    MaterialButton yandexNavigatorBut = popupWindowView.findViewById(R.id.yandex_navigator_button);
                    MaterialButton yandexMapsBut = popupWindowView.findViewById(R.id.yandex_maps_button);
                    MaterialButton googleNavigatorBut = popupWindowView.findViewById(R.id.google_navigator_button);
                    MaterialButton wazeBut = popupWindowView.findViewById(R.id.waze_navigator_button);
                    MaterialButton uberBut = popupWindowView.findViewById(R.id.uber_navigator_button);
                    MaterialButton twogisBut = popupWindowView.findViewById(R.id.twogis_navigator_button);

                    // The cross button is the popup's explicit close. Choosing an app does not
                    // dismiss the popup, so it is still showing when the user comes back.
                    exitBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    });

                    // The taxi link is a plain https link with no package set, so any app that
                    // handles it, a browser included, can open it. ActivityNotFoundException
                    // happens only when nothing on the device handles https links.
                    yandexTaxiBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // end-lat and end-lon take the latitude and longitude in that order,
                            // for example end-lat=41.31&end-lon=69.28.
                            Uri gmmIntentUri = Uri.parse("https://3.redirect.appmetrica.yandex.com/route?end-lat="+
                                    arrayOfInformation.get(position).latc+"&end-lon="+
                                    arrayOfInformation.get(position).longc+"&level=50&ref=YOUR_YANDEX_REF"+"&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID");
                            Intent yandexTaxi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(yandexTaxi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                // The fallback is the same for every app button. When Google
                                // services are available, the app's Play Store page opens;
                                // otherwise a dialog names the missing app through the
                                // app_not_found string.
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    yandexTaxi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                    context.startActivity(yandexTaxi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ytaxi_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // setPackage limits the intent to the navigator app. Without that app
                    // installed the start fails and the fallback runs, instead of the intent going
                    // to another handler of the link.
                    yandexNavigatorBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("yandexnavi://build_route_on_map?lat_to="+
                                    arrayOfInformation.get(position).latc+"&lon_to="+
                                    arrayOfInformation.get(position).longc);
                            Intent yandexNavi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            yandexNavi.setPackage("ru.yandex.yandexnavi");
                            try{
                                context.startActivity(yandexNavi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    yandexNavi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                    context.startActivity(yandexNavi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ynav_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    yandexMapsBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This app is reached through a custom action with the coordinates
                            // passed as the string extras lat_to and lon_to, not through a link.
                            final Intent yandexMaps = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                            yandexMaps.setPackage("ru.yandex.yandexmaps");
                            yandexMaps.putExtra("lat_to", arrayOfInformation.get(position).latc);
                            yandexMaps.putExtra("lon_to", arrayOfInformation.get(position).longc);
                            try {
                                context.startActivity(yandexMaps);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                    context.startActivity(i);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ymaps_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    googleNavigatorBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The query is "latitude, longitude" with a space after the comma, for
                            // example google.navigation:q=41.31, 69.28. setPackage ties it to the
                            // Google Maps app.
                            Uri gmmIntentUri = Uri.parse("google.navigation:q="+
                                    arrayOfInformation.get(position).latc+", "+arrayOfInformation.get(position).longc);
                            Intent googleNavi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            googleNavi.setPackage("com.google.android.apps.maps");
                            try{
                                context.startActivity(googleNavi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    googleNavi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                    context.startActivity(googleNavi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Google Maps"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // Waze uses its own link scheme without setPackage, so only an app that
                    // registers that scheme can resolve it. The ll value is written as "lat, lon"
                    // with a space, as in the Google query.
                    wazeBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Uri gmmIntentUri = Uri.parse("waze://?ll="+
                                    arrayOfInformation.get(position).latc+", "+
                                    arrayOfInformation.get(position).longc+"&navigate=yes");
                            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(wazeIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                    context.startActivity(wazeIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Waze"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    uberBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link asks for pickup at the user's current location and drop-off
                            // at the drugstore's coordinates. The drop-off address is a fixed
                            // text, not the drugstore's real address.
                            Uri gmmIntentUri = Uri.parse("uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID" +
                                    "&pickup=my_location" +
                                    "&dropoff[formatted_address]=Pharmacy%20address" +
                                    "&dropoff[latitude]="+arrayOfInformation.get(position).latc +
                                    "&dropoff[longitude]="+arrayOfInformation.get(position).longc);

                            Intent uberIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(uberIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    uberIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                    context.startActivity(uberIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Uber"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    twogisBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This link takes the longitude before the latitude, the reverse of
                            // the other buttons. Latitude 41.31 and longitude 69.28 give
                            // .../to/69.28,41.31.
                            Uri gmmIntentUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/"+
                                    arrayOfInformation.get(position).longc +","+
                                    arrayOfInformation.get(position).latc );

                            Intent twoGisIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(twoGisIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    twoGisIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                    context.startActivity(twoGisIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "2GIS"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });
                }
            });

            // Tapping the landmark row opens the same route popup as the route button and logs the
            // same event name, so analytics do not separate the two.
            personViewHolder.RefpointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_build_route_button");

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    assert inflater != null;
                    View popupWindowView = inflater.inflate(R.layout.popup_window_for_navigator, null);
                    final PopupWindow window = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // The popup is anchored on the Address view even though the tap came from the
                    // landmark row; the view only supplies the window.
                    window.showAtLocation(personViewHolder.Address, Gravity.CENTER, 0, 0);

                    ImageButton exitBut = popupWindowView.findViewById(R.id.cross_route_button);
                    MaterialButton yandexTaxiBut = popupWindowView.findViewById(R.id.yandex_taxi_button);
                    MaterialButton yandexNavigatorBut = popupWindowView.findViewById(R.id.yandex_navigator_button);
                    MaterialButton yandexMapsBut = popupWindowView.findViewById(R.id.yandex_maps_button);
                    MaterialButton googleNavigatorBut = popupWindowView.findViewById(R.id.google_navigator_button);
                    MaterialButton wazeBut = popupWindowView.findViewById(R.id.waze_navigator_button);
                    MaterialButton uberBut = popupWindowView.findViewById(R.id.uber_navigator_button);
                    MaterialButton twogisBut = popupWindowView.findViewById(R.id.twogis_navigator_button);

                    exitBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    });

                    // Uses the same taxi link and fallback as in the route button's popup. A
                    // change to any of the three copies has to be repeated in the other two.
                    yandexTaxiBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("https://3.redirect.appmetrica.yandex.com/route?end-lat="+
                                    arrayOfInformation.get(position).latc+"&end-lon="+
                                    arrayOfInformation.get(position).longc+"&level=50&ref=YOUR_YANDEX_REF"+"&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID");
                            Intent yandexTaxi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(yandexTaxi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    yandexTaxi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                    context.startActivity(yandexTaxi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ytaxi_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // Limited to the navigator package, like its counterpart in the route button's
                    // popup.
                    yandexNavigatorBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("yandexnavi://build_route_on_map?lat_to="+
                                    arrayOfInformation.get(position).latc+"&lon_to="+
                                    arrayOfInformation.get(position).longc);
                            Intent yandexNavi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            yandexNavi.setPackage("ru.yandex.yandexnavi");
                            try{
                                context.startActivity(yandexNavi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    yandexNavi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                    context.startActivity(yandexNavi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ynav_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // Uses the same custom action and string extras as the other copies.
                    yandexMapsBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent yandexMaps = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                            yandexMaps.setPackage("ru.yandex.yandexmaps");
                            yandexMaps.putExtra("lat_to", arrayOfInformation.get(position).latc);
                            yandexMaps.putExtra("lon_to", arrayOfInformation.get(position).longc);
                            try {
                                context.startActivity(yandexMaps);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                    context.startActivity(i);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ymaps_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // Uses the same "latitude, longitude" query with a space as the other copies.
                    googleNavigatorBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("google.navigation:q="+
                                    arrayOfInformation.get(position).latc+", "+arrayOfInformation.get(position).longc);
                            Intent googleNavi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            googleNavi.setPackage("com.google.android.apps.maps");
                            try{
                                context.startActivity(googleNavi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    googleNavi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                    context.startActivity(googleNavi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Google Maps"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });


                    wazeBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Uri gmmIntentUri = Uri.parse("waze://?ll="+
                                    arrayOfInformation.get(position).latc+", "+
                                    arrayOfInformation.get(position).longc+"&navigate=yes");
                            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(wazeIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                    context.startActivity(wazeIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Waze"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // Uses the same pickup at the current location and fixed drop-off text as the
                    // route button's copy.
                    uberBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID" +
                                    "&pickup=my_location" +
                                    "&dropoff[formatted_address]=Pharmacy%20address" +
                                    "&dropoff[latitude]="+arrayOfInformation.get(position).latc +
                                    "&dropoff[longitude]="+arrayOfInformation.get(position).longc);

                            Intent uberIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(uberIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    uberIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                    context.startActivity(uberIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Uber"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // The longitude comes first here too, matching the other copies of this
                    // button.
                    twogisBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/"+
                                    arrayOfInformation.get(position).longc +","+
                                    arrayOfInformation.get(position).latc );

                            Intent twoGisIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(twoGisIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    twoGisIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                    context.startActivity(twoGisIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "2GIS"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });
                }
            });

            // The arrow beside the landmark is the third entry into the route popup, built the
            // same way as the other two.
            personViewHolder.RefpointArrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_build_route_button");

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    assert inflater != null;
                    View popupWindowView = inflater.inflate(R.layout.popup_window_for_navigator, null);
                    final PopupWindow window = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // As in the other copies, the Address view only provides the window, and the
                    // popup covers it fully.
                    window.showAtLocation(personViewHolder.Address, Gravity.CENTER, 0, 0);

                    ImageButton exitBut = popupWindowView.findViewById(R.id.cross_route_button);
                    MaterialButton yandexTaxiBut = popupWindowView.findViewById(R.id.yandex_taxi_button);
                    MaterialButton yandexNavigatorBut = popupWindowView.findViewById(R.id.yandex_navigator_button);
                    MaterialButton yandexMapsBut = popupWindowView.findViewById(R.id.yandex_maps_button);
                    MaterialButton googleNavigatorBut = popupWindowView.findViewById(R.id.google_navigator_button);
                    MaterialButton wazeBut = popupWindowView.findViewById(R.id.waze_navigator_button);
                    MaterialButton uberBut = popupWindowView.findViewById(R.id.uber_navigator_button);
                    MaterialButton twogisBut = popupWindowView.findViewById(R.id.twogis_navigator_button);

                    exitBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    });

                    // Uses the same taxi link with latitude first; a change here has to be
                    // mirrored in the route and landmark popups.
                    yandexTaxiBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("https://3.redirect.appmetrica.yandex.com/route?end-lat="+
                                    arrayOfInformation.get(position).latc+"&end-lon="+
                                    arrayOfInformation.get(position).longc+"&level=50&ref=YOUR_YANDEX_REF"+"&appmetrica_tracking_id=YOUR_APPMETRICA_TRACKING_ID");
                            Intent yandexTaxi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(yandexTaxi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    yandexTaxi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.taxi"));
                                    context.startActivity(yandexTaxi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ytaxi_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    yandexNavigatorBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("yandexnavi://build_route_on_map?lat_to="+
                                    arrayOfInformation.get(position).latc+"&lon_to="+
                                    arrayOfInformation.get(position).longc);
                            Intent yandexNavi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            yandexNavi.setPackage("ru.yandex.yandexnavi");
                            try{
                                context.startActivity(yandexNavi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    yandexNavi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexnavi"));
                                    context.startActivity(yandexNavi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ynav_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    yandexMapsBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent yandexMaps = new Intent("ru.yandex.yandexmaps.action.BUILD_ROUTE_ON_MAP");
                            yandexMaps.setPackage("ru.yandex.yandexmaps");
                            yandexMaps.putExtra("lat_to", arrayOfInformation.get(position).latc);
                            yandexMaps.putExtra("lon_to", arrayOfInformation.get(position).longc);
                            try {
                                context.startActivity(yandexMaps);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.yandex.yandexmaps"));
                                    context.startActivity(i);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, context.getResources().getString(R.string.ymaps_button)))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // Uses the same query and package as the other two copies.
                    googleNavigatorBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("google.navigation:q="+
                                    arrayOfInformation.get(position).latc+", "+arrayOfInformation.get(position).longc);
                            Intent googleNavi = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            googleNavi.setPackage("com.google.android.apps.maps");
                            try{
                                context.startActivity(googleNavi);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    googleNavi = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                                    context.startActivity(googleNavi);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Google Maps"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });


                    wazeBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Uri gmmIntentUri = Uri.parse("waze://?ll="+
                                    arrayOfInformation.get(position).latc+", "+
                                    arrayOfInformation.get(position).longc+"&navigate=yes");
                            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(wazeIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze"));
                                    context.startActivity(wazeIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Waze"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    uberBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("uber://?action=setPickup&client_id=YOUR_UBER_CLIENT_ID" +
                                    "&pickup=my_location" +
                                    "&dropoff[formatted_address]=Pharmacy%20address" +
                                    "&dropoff[latitude]="+arrayOfInformation.get(position).latc +
                                    "&dropoff[longitude]="+arrayOfInformation.get(position).longc);

                            Intent uberIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(uberIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    uberIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab"));
                                    context.startActivity(uberIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "Uber"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });

                    // The longitude comes first here as well; keep the order in step with the
                    // other two copies.
                    twogisBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri gmmIntentUri = Uri.parse("dgis://2gis.ru/routeSearch/rsType/car/to/"+
                                    arrayOfInformation.get(position).longc +","+
                                    arrayOfInformation.get(position).latc );

                            Intent twoGisIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            try{
                                context.startActivity(twoGisIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                                if (Instruments.isGoogleServicesAvailable(context)) {
                                    twoGisIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ru.dublgis.dgismobile"));
                                    context.startActivity(twoGisIntent);
                                } else {
                                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.ups_text))
                                            .setMessage(context.getResources().getString(R.string.app_not_found, "2GIS"))
                                            .setNegativeButton(context.getResources().getString(R.string.understand), null).show();
                                }
                            }
                        }
                    });
                }
            });

            // Explains the rating in a dialog. setCancelable(false) means back and outside taps do
            // not close it, so only the Close button does, and its handler cancels the dialog.
            personViewHolder.RaitingInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    String textDialog = context.getResources().getString(R.string.raiting_desc_text);
                    alertDialogBuilder.setMessage(textDialog).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.close),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setTitle(context.getResources().getString(R.string.raiting_text)).setIcon(R.drawable.info_icon);
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                }
            });



            //--------  button complaint about pharmacy  -------------

            personViewHolder.Complaint.setOnClickListener(new View.OnClickListener() {
                // Opens the complaint form for this drugstore as a full-window popup. Sending is
                // allowed only after the phone passes the check below, and the form closes after
                // sending.
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_complaint_button");

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                    assert inflater != null;
                    View popupWindowView = inflater.inflate(R.layout.popup_window_for_complain, null);
                    final PopupWindow window = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    window.showAtLocation(personViewHolder.Address, Gravity.CENTER, 0, 0);

                    // These views are looked up in the complaint popup, so their ids have to exist
                    // in popup_window_for_complain. They are final because the send handler reads
                    // them.
                    final MaterialButton button = popupWindowView.findViewById(R.id.send_complaint_button);
                    ImageButton exitBut = popupWindowView.findViewById(R.id.cross_complaint_button);
                    final EditText phoneEditText = popupWindowView.findViewById(R.id.phone_edit_text);
                    final EditText complainEditText = popupWindowView.findViewById(R.id.complaint_edit_text);
                    final CheckBox wrongPriceCheckBox = popupWindowView.findViewById(R.id.wrong_price_checkbox);
                    final CheckBox wrongPhoneCheckBox = popupWindowView.findViewById(R.id.wrong_phone_checkbox);
                    final CheckBox wrongAddressCheckBox = popupWindowView.findViewById(R.id.wrong_address_checkbox);
                    final CheckBox wrongDrugCheckBox = popupWindowView.findViewById(R.id.wrong_drug_checkbox);

                    // The phone hint depends on countryCode, so the example number matches the
                    // country the app is set to.
                    phoneEditText.setHint(Instruments.getPlaceholderByCountry(countryCode));
                    // A phone saved earlier in infoAboutUser is filled in, so a repeat complaint
                    // needs no retyping. The "" passed to getString is only a default for a
                    // missing key.
                    if (infoAboutUser.contains("phone")) {
                        phoneEditText.setText(infoAboutUser.getString("phone", ""));
                    }

                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // A true result from checkRegexForPhone rejects the phone: the field
                            // shows an error and the popup stays open. Only a false result goes on
                            // to build and send the complaint.
                            if (Instruments.checkRegexForPhone(phoneEditText.getText().toString())) {
                                phoneEditText.setError(context.getResources().getString(R.string.write_correct_phone_text));
                            } else
                            {
                                // When the drugstore name is null, nothing is sent, yet the popup
                                // still closes and the thank-you dialog still appears.
                                if (phoneEditText.getText() != null && complainEditText.getText() != null &&
                                        arrayOfInformation.get(position).drugstore != null) {

                                    // The complaint text is the label of each ticked box on its
                                    // own line, followed by the typed text when it is not empty.
                                    // Ticking price and address and typing "closed" gives three
                                    // lines; with nothing ticked or typed, an empty text is sent.
                                    StringBuilder finalComplaint = new StringBuilder();
                                    if (wrongPriceCheckBox.isChecked()) {
                                        finalComplaint.append(wrongPriceCheckBox.getText().toString());
                                        finalComplaint.append("\n");
                                    }
                                    if (wrongPhoneCheckBox.isChecked()) {
                                        finalComplaint.append(wrongPhoneCheckBox.getText().toString());
                                        finalComplaint.append("\n");
                                    }
                                    if (wrongAddressCheckBox.isChecked()) {
                                        finalComplaint.append(wrongAddressCheckBox.getText().toString());
                                        finalComplaint.append("\n");
                                    }
                                    if (wrongDrugCheckBox.isChecked()) {
                                        finalComplaint.append(wrongDrugCheckBox.getText().toString());
                                        finalComplaint.append("\n");
                                    }
                                    if (!complainEditText.getText().toString().equals("")) {
                                        finalComplaint.append(complainEditText.getText().toString());
                                        finalComplaint.append("\n");
                                    }

                                    // Sends the phone, the complaint, the drugstore name, the
                                    // per-drug lists built during the bind, the drugstore's phone
                                    // and address, the platform name "android" and countryCode.
                                    // Both callbacks are empty, so the result has no effect on the
                                    // screen.
                                    retrofit.sendQueryWithoutLang(sha)
                                            .querySendComplaint(phoneEditText.getText().toString(),
                                                    finalComplaint.toString(), arrayOfInformation.get(position).drugstore,
                                                    medicinesList.toString(), medicinesPrices.toString(),
                                                    arrayOfInformation.get(position).phone,
                                                    arrayOfInformation.get(position).address, medicinesVendors.toString(), "android", countryCode).enqueue(new Callback<ComplainStorage>() {
                                        @Override
                                        public void onResponse(Call<ComplainStorage> call, Response<ComplainStorage> response) {
                                        }

                                        @Override
                                        public void onFailure(Call<ComplainStorage> call, Throwable t) {
                                        }
                                    });
                                }
                                // The popup closes right after the request is queued, without
                                // waiting for a reply.
                                window.dismiss();

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                String textDialog = context.getResources().getString(R.string.thanks_desc_text);
                                // The thank-you dialog cannot be closed with back or an outside
                                // tap; only its Close button dismisses it.
                                alertDialogBuilder.setMessage(textDialog).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.close),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        }).setTitle(context.getResources().getString(R.string.thanks_text)).setIcon(R.drawable.thanks_icon);
                                AlertDialog alert = alertDialogBuilder.create();
                                alert.show();
                            }
                        }
                    });
                    // The cross closes the form without sending. Anything typed is lost, because
                    // each tap inflates a new form.
                    exitBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            window.dismiss();
                        }
                    });
                }
            });

            //----------------  buttons for sharing information about pharmacy  ------------------

            personViewHolder.Share.setOnClickListener(new View.OnClickListener() {
                // Builds one plain-text message with the drug list, the total, the name and
                // address, two map links and the phone, and hands it to ACTION_SEND.
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_share_button");

                    String medicinesArray = medicinesList.toString();
                    String medicinesSum = arrayOfInformation.get(position).sumPrice;
                    String medicinesDrugstore = arrayOfInformation.get(position).drugstore;
                    String medicinesAddress = arrayOfInformation.get(position).address;
                    String medicinesPhone = arrayOfInformation.get(position).phone;
                    String googleMapsCoordinates = arrayOfInformation.get(position).latc + "," + arrayOfInformation.get(position).longc;
                    // The Yandex link puts the longitude first. Latitude 41.31 and longitude 69.28
                    // give pt=69.28,41.31, while the Google link uses 41.31,69.28.
                    String yandexMapsCoordinates = arrayOfInformation.get(position).longc + "," + arrayOfInformation.get(position).latc;

                    // Only the exact text "0" becomes "...". A total of "0.0" or "null" is shared
                    // as it stands, followed by the currency.
                    if (medicinesSum.equals("0")) {
                        medicinesSum = "...";
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // The subject is fixed text; receiving apps that use a subject line, such as
                    // mail, show it as it is.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Subject");

                    // Sections are separated by blank lines. The drug list already ends in a
                    // newline, so an extra gap appears before the total.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, medicinesArray + "\n\n" + medicinesSum + " " + currencyText +
                            "\n\n" + medicinesDrugstore + " (" + medicinesAddress + ")" +
                            "\n\nGoogle Maps:\n" +
                            "https://www.google.ru/maps?q="+ googleMapsCoordinates +"&ll=" + googleMapsCoordinates + "&z=15" +
                            "\n\nYandex Maps:\n" +
                            "https://yandex.ru/maps/?pt="+ yandexMapsCoordinates +"&z=15&l=map" +
                            "\n\n" + medicinesPhone + "\n\n\nTelegram Bot: https://t.me/ExamplePharmacyBot" +
                            "\nAndroid: https://app.example/android\niOS: http://app.example/ios");

                    // The intent goes to startActivity without a chooser, so the system either
                    // uses a default app or asks which app should receive the text.
                    context.startActivity(sendIntent);
                }
            });

            //---------------  buttons for delivery medicines to house  --------------------

            // the delivery button is shown if:
            // 1. delivery or booking is enabled, 2. the first drug's max count is above 0, 3. the delivery list is opened
            // (no drugs, or a missing, "null" or empty max count, count as none)
            if ((Data.isDeliveryOn || Data.isBookingOn) && !arrayOfInformation.get(position).getDrugs().isEmpty() &&
                    NumberUtils.toDouble(arrayOfInformation.get(position).getDrugs().get(0).maxCount) > 0 && Data.isDeliveryListOpened) {
                // The flags read here come from Data at bind time. A change to them appears only
                // when the card is bound again.
                personViewHolder.Delivery.setVisibility(View.VISIBLE);
            } else {
                personViewHolder.Delivery.setVisibility(View.GONE);
            }

            // The basket holds one drugstore at a time, identified by the drugstore name on its
            // first row. A basket from another drugstore needs the user to confirm clearing it;
            // otherwise this card's drugs are merged in.
            personViewHolder.Delivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("click_on_delivery_button");

                    // Only the first row is compared. That is enough as long as every row comes
                    // from one drugstore, which both paths below maintain.
                    if (Data.elemensInTheBasket.size() != 0 && !Data.elemensInTheBasket.get(0).getDrugstoreName()
                            .equals(arrayOfInformation.get(position).drugstore)) {
                        AlertDialog.Builder alert_box = new AlertDialog.Builder(context)
                                .setTitle(context.getResources().getString(R.string.warning_text))
                                .setMessage(context.getResources().getString(R.string.basket_not_empty_text))
                                .setPositiveButton(context.getResources().getString(R.string.clear_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing and refilling happen only on the positive
                                        // button. Cancel leaves the basket unchanged and stays on
                                        // this screen.
                                        Data.elemensInTheBasket.clear();
                                        for (int i = 0; i < arrayOfInformation.get(position).getDrugs().size(); i++) {
                                            // Each drug enters with count 1. The price becomes an
                                            // int by deleting dots, so "12500" stays 12500 and
                                            // "125.50" becomes 12550. A price of "null", or with
                                            // other non-digits, throws NumberFormatException
                                            // inside the dialog handler.
                                            Data.elemensInTheBasket.add(new ElementInBasket(
                                                    arrayOfInformation.get(position).getDrugs().get(i).getGoodname(), 1,
                                                    arrayOfInformation.get(position).getDrugs().get(i).getMaxCount(),
                                                    Integer.parseInt(arrayOfInformation.get(position).getDrugs().get(i).getPrice().replace(".", "")),
                                                    arrayOfInformation.get(position).drugstore,
                                                    arrayOfInformation.get(position).latc,
                                                    arrayOfInformation.get(position).longc,
                                                    arrayOfInformation.get(position).drugstoreID,
                                                    arrayOfInformation.get(position).getDrugs().get(i).getGoodID()));
                                        }
                                        // The basket screen opens from inside the dialog handler,
                                        // after the refill, so it shows only this card's drugs.
                                        Intent intent = new Intent(context, BasketActivity.class);
                                        context.startActivity(intent);
                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.cancel_text), null);
                        alert_box.show();
                    } else {
                        // This merges the card's drugs into a basket that belongs to the same
                        // drugstore, or into an empty basket: each drug is matched by name against
                        // every basket row, and added once when no row matches.
                        for (int j = 0; j < arrayOfInformation.get(position).getDrugs().size(); j++) {
                            Boolean added = false;
                            for (int i = 0; i < Data.elemensInTheBasket.size(); i++) {
                                // Rows are matched by drug name only, so two different products
                                // with the same name count as one row.
                                if (Data.elemensInTheBasket.get(i).getNameOfDrug().equals(
                                        arrayOfInformation.get(position).getDrugs().get(j).getGoodname())) {
                                    added = true;
                                    // A matching entry's count is raised by one only while it
                                    // stays below the whole part of its maxCount. With a max of
                                    // "5" or "5.5", a count of 5 stays 5.
                                    if (Data.elemensInTheBasket.get(i).getCount() < (int) Double.parseDouble(Data.elemensInTheBasket.get(i).getMaxCount())) {
                                        Data.elemensInTheBasket.get(i).setCount(Data.elemensInTheBasket.get(i).getCount() + 1);
                                    }
                                    // The break stops at the first matching row, so if a name
                                    // appears twice in the basket, only the first of them is
                                    // raised.
                                    break;
                                }
                            }
                            // An unmatched drug is added with count 1, using the same
                            // dot-stripping price conversion as the clearing path.
                            if (!added) {
                                    Data.elemensInTheBasket.add(new ElementInBasket(
                                            arrayOfInformation.get(position).getDrugs().get(j).getGoodname(), 1,
                                            arrayOfInformation.get(position).getDrugs().get(j).getMaxCount(),
                                            Integer.parseInt(arrayOfInformation.get(position).getDrugs().get(j).getPrice().replace(".", "")),
                                            arrayOfInformation.get(position).drugstore,
                                            arrayOfInformation.get(position).latc,
                                            arrayOfInformation.get(position).longc,
                                            arrayOfInformation.get(position).drugstoreID,
                                            arrayOfInformation.get(position).getDrugs().get(j).getGoodID()));
                            }
                        }
                        // BasketActivity opens whether or not anything changed, for example when
                        // every matching row was already at its maximum.
                        Intent intent = new Intent(context, BasketActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

        } else {
            // Ad cards ignore the entry's other fields and read Data's ad texts and list instead,
            // so every "ADS" entry shows the same content.
            personViewHolder.DrugstoreLayout.setVisibility(View.GONE);
            personViewHolder.AdsLayout.setVisibility(View.VISIBLE);
            // The ad color replaces the white that drugstore cards set, and a drugstore bind sets
            // white again when this holder is recycled.
            personViewHolder.cv.setCardBackgroundColor(context.getResources().getColor(R.color.colorAnaloguesButton));
            String text = "";
            // Only "ru", "uz" and "en" have a description; any other language leaves the title
            // empty.
            if (Data.choosedLanguage.equals("ru")) {
                text = Data.adsAdditionalMedicineDescRU;
            } else if (Data.choosedLanguage.equals("uz")) {
                text = Data.adsAdditionalMedicineDescUZ;
            } else if (Data.choosedLanguage.equals("en")) {
                text = Data.adsAdditionalMedicineDescEN;
            }
            personViewHolder.AdsTitle.setText(text);
            StringBuilder medicineText = new StringBuilder();
            // Each ad medicine becomes its name, then "vendor, country", with a blank line between
            // items and none after the last. Two items A (V1, C1) and B (V2, C2) give "A\nV1,
            // C1\n\nB\nV2, C2", and an empty list gives empty text.
            for (int i = 0; i < Data.adsAdditionalMedicines.size(); i++) {
                if (i < Data.adsAdditionalMedicines.size() - 1) {
                    medicineText.append(Data.adsAdditionalMedicines.get(i).name).append("\n").append(Data.adsAdditionalMedicines.get(i).vendor)
                            .append(", ").append(Data.adsAdditionalMedicines.get(i).country).append("\n\n");
                } else {
                    medicineText.append(Data.adsAdditionalMedicines.get(i).name).append("\n").append(Data.adsAdditionalMedicines.get(i).vendor)
                            .append(", ").append(Data.adsAdditionalMedicines.get(i).country);
                }
            }
            personViewHolder.AdsMedicine.setText(medicineText.toString());

            personViewHolder.AdsSearchButton.setOnClickListener(new View.OnClickListener() {
                // Logs the tap and hands the search to the hosting screen through
                // InfoShower.sendSearchRequest.
                @Override
                public void onClick(View v) {
                    // fire atom - click on search button
                    Amplitude.getInstance().logEvent("click_on_search_ads_button");
                    ((InfoShower) context).sendSearchRequest();
                }
            });
        }
    }

    /**
     * Shows the message in a custom toast. A duration of 1 means short, and every other value, 2
     * and 0 included, means long.
     */
    private void showToastMessage(String message, int duration) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // the toast layout is inflated into the toast_layout of a second inflation and that root is shown
        View view = inflater.inflate(R.layout.toast, (ViewGroup) inflater.inflate(R.layout.toast, null).findViewById(R.id.toast_layout));
        // textToShow has to exist in the toast layout, since the message is written into it before
        // the toast is shown.
        TextView textView = view.findViewById(R.id.textToShow);
        textView.setText(message);

        // The Toast is created with the application context, while its view was inflated with the
        // adapter's context.
        Toast toast = new Toast(context.getApplicationContext());
        // CENTER_HORIZONTAL with zero offsets centers the toast across the screen width.
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        if (duration == 1) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        // setView makes this a custom-view toast; the message lives in that view rather than in
        // the toast's own text.
        toast.setView(view);
        toast.show();
    }

    @Override
    public int getItemCount() {
        // Counts ad entries as well, since they sit in the same list as the drugstores.
        return arrayOfInformation.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
