package io.valvarix.arzonapteka;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter that shows notification cards, picking title, text, image and link by
 * Data.choosedLanguage.
 */
public class RVAdapterForNotifs extends RecyclerView.Adapter<RVAdapterForNotifs.PersonViewHolder> {

    /**
     * Held by reference and read on every bind, so its size must match what the RecyclerView was
     * last told.
     */
    List<FirstLaunchDataStorage.Data.NotificationStorage> arrayOfInformation;
    Context context;

    /**
     * The list must not be null, since getItemCount calls size() on it.
     */
    RVAdapterForNotifs(List<FirstLaunchDataStorage.Data.NotificationStorage> arrayOfInformation){
        this.arrayOfInformation = arrayOfInformation;
    }


    // This method creates an instance of RecyclerView.ViewHolder
    // If the RecyclerView is empty, it also has to create the ViewHolder
    // And RecyclerView will pass this ViewHolder into onBindViewHolder method
    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating the layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_for_notifs, viewGroup, false);

        // Creating the object of PersonViewHolder
        PersonViewHolder pvh = new PersonViewHolder(v);

        // Returning pvh
        context = viewGroup.getContext();
        // Stores the parent's context so the click listeners can start the browser activity. It is
        // set on the first holder creation, before any bind runs.
        return pvh;
    }

    /**
     * Any value of choosedLanguage other than "ru" or "en" uses the Uzbek fields. The image and
     * link fields of the chosen language must be non-null, because equals and Uri.parse are called
     * on them.
     */
    @Override
    public void onBindViewHolder(final PersonViewHolder personViewHolder, final int position) {


        //Set text for the "CardView" items according to the language
        if (Data.choosedLanguage.equals("ru")){
            //Put title in text view
            personViewHolder.NotifTitle.setText(arrayOfInformation.get(position).titleRu);

            //Put text in text view
            personViewHolder.NotifText.setText(arrayOfInformation.get(position).textRu);


            // An empty image string means the item has no picture, so the loader is not called
            // and the picture's layout, maybe shown for another item on this card, is hidden.
            if (!arrayOfInformation.get(position).imageRu.equals("")){
                personViewHolder.ImageLayout.setVisibility(View.VISIBLE);
                // Instruments.loadImg is given the progress layout and bar along with the image
                // view, so it can drive the loading indicator while the picture arrives.
                Instruments.loadImg(personViewHolder.ImageNotif, arrayOfInformation.get(position).imageRu, personViewHolder.ProgressLayout, personViewHolder.ProgressBar);
            }else {
                personViewHolder.ImageLayout.setVisibility(View.GONE);
            }

            // The listener captures position when the item is bound. A click reads the list entry
            // at that index at click time, so it opens whatever item sits there then.
            personViewHolder.MoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arrayOfInformation.get(position).linkRu));
                    context.startActivity(browserIntent);
                }
            });
        } else if (Data.choosedLanguage.equals("en")){
            //Put title in text view
            personViewHolder.NotifTitle.setText(arrayOfInformation.get(position).titleEn);

            //Put text in text view
            personViewHolder.NotifText.setText(arrayOfInformation.get(position).textEn);

            // Same rule as the Russian branch: an empty image string skips loading.
            if (!arrayOfInformation.get(position).imageEn.equals("")){
                personViewHolder.ImageLayout.setVisibility(View.VISIBLE);
                Instruments.loadImg(personViewHolder.ImageNotif, arrayOfInformation.get(position).imageEn, personViewHolder.ProgressLayout, personViewHolder.ProgressBar);
            }else {
                personViewHolder.ImageLayout.setVisibility(View.GONE);
            }


            personViewHolder.MoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arrayOfInformation.get(position).linkEn));
                    context.startActivity(browserIntent);
                }
            });
        }else {
            //Put title in text view
            personViewHolder.NotifTitle.setText(arrayOfInformation.get(position).titleUz);

            //Put text in text view
            personViewHolder.NotifText.setText(arrayOfInformation.get(position).textUz);


            // Same rule as the Russian branch.
            if (!arrayOfInformation.get(position).imageUz.equals("")){
                personViewHolder.ImageLayout.setVisibility(View.VISIBLE);
                Instruments.loadImg(personViewHolder.ImageNotif, arrayOfInformation.get(position).imageUz, personViewHolder.ProgressLayout, personViewHolder.ProgressBar);
            }else {
                personViewHolder.ImageLayout.setVisibility(View.GONE);
            }


            // Opens linkUz in whatever app handles ACTION_VIEW for that URI.
            personViewHolder.MoreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(arrayOfInformation.get(position).linkUz));
                    context.startActivity(browserIntent);
                }
            });
        }




        //Show the button only if both the Russian and the Uzbek links are present
        if (!arrayOfInformation.get(position).linkRu.equals("") && !arrayOfInformation.get(position).linkUz.equals("")
                && (!Data.choosedLanguage.equals("en") || !arrayOfInformation.get(position).linkEn.equals(""))){
            // The button is shown only when both linkRu and linkUz are non-empty, and in English
            // linkEn as well: the button opens it there.
            personViewHolder.MoreInfo.setVisibility(View.VISIBLE);
        }else {
            personViewHolder.MoreInfo.setVisibility(View.GONE);
        }




    }


    @Override
    public int getItemCount() {
        return arrayOfInformation.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the card's child views once per inflated layout so binding does no lookups.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView NotifTitle;
        TextView NotifText;
        Button MoreInfo;

        LinearLayout ProgressLayout;
        LinearLayout ImageLayout;
        ImageView ImageNotif;
        ProgressBar ProgressBar;

        PersonViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cvForNews);
            NotifTitle = (TextView)itemView.findViewById(R.id.title_notif);
            NotifText = (TextView)itemView.findViewById(R.id.text_notif);
            MoreInfo = (Button)itemView.findViewById(R.id.moreText);

            ProgressLayout = (LinearLayout)itemView.findViewById(R.id.loading_panel_notif);
            ImageLayout = (LinearLayout)itemView.findViewById(R.id.main_layout);
            ImageNotif = (ImageView)itemView.findViewById(R.id.image_notif);
            // The fully qualified cast is needed because the field name ProgressBar hides the
            // widget class name inside this class.
            ProgressBar = (android.widget.ProgressBar)itemView.findViewById(R.id.progress_bar_notif);


        }

    }
}
