/*
 * Shows the reminders held in the shared Data.allReminders list as cards and lets the user edit or
 * delete each one. Binding reads the list by position and fills each card. The edit button copies
 * that reminder's fields into intent extras for ReminderActivity. The delete button asks for
 * confirmation and sends a delete request through Retrofit; only on a successful reply is the
 * entry removed from the shared list and the adapter refreshed. The context and a blocking
 * progress dialog are captured each time a view holder is created, and the click handlers and
 * helpers depend on them.
 */
package io.valvarix.arzonapteka;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RVAdapterForReminders extends RecyclerView.Adapter<RVAdapterForReminders.PersonViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder, so it is null until the first holder is
     * created; the click handlers, isOnline and minutesToText all read it.
     */
    Context context;

    /**
     * Replaced on every onCreateViewHolder call. The user cannot cancel it by touch or the back
     * button, so only the request callbacks close it.
     */
    private ProgressDialog progressDialog;

    /**
     * Label passed in by the owning screen; this adapter makes it visible once the last reminder
     * is deleted and never hides it again.
     */
    private TextView remindersCleared;

    RVAdapterForReminders(TextView remindersCleared) {
        this.remindersCleared = remindersCleared;
    }

    @NonNull
    @Override
    public PersonViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_item_for_reminders, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);


        // Kept in a field because the constructor receives only the label view and has no context
        // of its own.
        context = viewGroup.getContext();

        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getResources().getString(R.string.sending_request));
        progressDialog.setCancelable(false);

        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull final PersonViewHolder personViewHolder, final int i) {

        // Every empty field on the card is shown as "-" instead of being left blank.
        if (!Data.allReminders.get(i).getText().equals((""))) {
            personViewHolder.reminderTextView.setText(Data.allReminders.get(i).getText());
        } else {
            personViewHolder.reminderTextView.setText("-");
        }

        if (!Data.allReminders.get(i).getDatetime().equals((""))) {
            personViewHolder.dateTextView.setText(Data.allReminders.get(i).getDatetime());
        } else {
            personViewHolder.dateTextView.setText("-");
        }

        // The do-not-disturb value and its label appear only for repeating reminders; a one-off
        // reminder hides both with GONE. A non-empty repeat must be a whole number of minutes,
        // because minutesToText parses it.
        if (!Data.allReminders.get(i).getRepeat().equals((""))) {
            personViewHolder.repeatTextView.setText(minutesToText(Data.allReminders.get(i).getRepeat()));
            personViewHolder.dndTextView.setVisibility(View.VISIBLE);
            personViewHolder.dndInscription.setVisibility(View.VISIBLE);

            if (!Data.allReminders.get(i).getDnd().equals((""))) {
                personViewHolder.dndTextView.setText(Data.allReminders.get(i).getDnd());
            } else {
                personViewHolder.dndTextView.setText("-");
            }
        } else {
            personViewHolder.repeatTextView.setText("-");
            personViewHolder.dndTextView.setVisibility(View.GONE);
            personViewHolder.dndInscription.setVisibility(View.GONE);
        }

        // The listener captures the bound position i and reads the reminder at that index when the
        // click happens.
        personViewHolder.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_change_reminder_button");
                // The stored datetime is "date time" separated by one space; an empty one (shown
                // as "-") gives an empty time.
                String[] dateAndTime = Data.allReminders.get(i).getDatetime().split(" ");

                Intent intent = new Intent(context, ReminderActivity.class);
                intent.putExtra("reminder_text", Data.allReminders.get(i).getText());
                // For a datetime such as "D T", the date extra is D and the time extra is T;
                // without a space, the whole string goes into the date and the time is empty.
                intent.putExtra("reminder_date", dateAndTime[0]);
                intent.putExtra("reminder_time", dateAndTime.length > 1 ? dateAndTime[1] : "");
                intent.putExtra("reminder_repeat", Data.allReminders.get(i).getRepeat());
                intent.putExtra("reminder_index", i);

                if (!Data.allReminders.get(i).getDnd().equals((""))) {
                    // The do-not-disturb span is stored as "start - end", with spaces around the
                    // hyphen, so this split yields the start and the end.
                    String[] onlyDnd = Data.allReminders.get(i).getDnd().split(" - ");

                    intent.putExtra("reminder_dnd_start", onlyDnd[0]);
                    intent.putExtra("reminder_dnd_end", onlyDnd[1]);
                } else {
                    // With no span, both extras are sent as empty strings so the receiving screen
                    // always gets the keys.
                    intent.putExtra("reminder_dnd_start", "");
                    intent.putExtra("reminder_dnd_end", "");
                }

                context.startActivity(intent);
            }
        });

        personViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Amplitude.getInstance().logEvent("click_on_delete_reminder_button");
                // Confirmation dialog; the "no" button has a null listener, so it only closes the
                // dialog.
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.deleting_text))
                        .setMessage(context.getResources().getString(R.string.reminder_deleting_text))
                        .setPositiveButton(context.getResources().getString(R.string.yes_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Opened before the request goes out; both the success and failure
                                // callbacks dismiss it.
                                progressDialog.show();
                                // Sends the stored android token (empty if none is saved), the
                                // reminder id and the country code. enqueue runs the call off the
                                // main thread, and Retrofit on Android delivers the callbacks back
                                // on the main thread, so they may touch views.
                                Data.retrofit.sendQuery(Data.sha).queryDeleteReminder(
                                        Constants.infoAboutUser.getString("androidtoken", ""),
                                        Data.allReminders.get(i).getId(), Data.countryCode)
                                        .enqueue(new Callback<ReminderStorage>() {
                                            @Override
                                            public void onResponse(@NonNull Call<ReminderStorage> call, @NonNull Response<ReminderStorage> response) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                // A null body, which Retrofit returns for an
                                                // unsuccessful HTTP status, ends here silently after
                                                // the dialog is closed.
                                                if (response.body() != null) {
                                                    if (response.body().result) {
                                                        Instruments.showToastMessage(context, context.getResources().getString(R.string.saved_sucefull_text), 1);

                                                        // The local list is changed only after the server
                                                        // confirms the delete, so it stays in step with the
                                                        // server. The notify calls that follow refresh the
                                                        // rows from the removed position onward.
                                                        Data.allReminders.remove(i);
                                                        notifyItemRemoved(i);
                                                        notifyItemRangeChanged(i, Data.allReminders.size());
                                                        notifyDataSetChanged();

                                                        // Once the last reminder is gone, the empty-list
                                                        // label replaces the cards.
                                                        if (Data.allReminders.size() == 0) {
                                                            remindersCleared.setVisibility(View.VISIBLE);
                                                        }
                                                    } else {
                                                        // Error codes 1 and 2 are told as a failed save.
                                                        if (response.body().error == 1 || response.body().error == 2) {
                                                            Instruments.showToastMessage(context, context.getResources().getString(R.string.saved_error_text), 1);
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(@NonNull Call<ReminderStorage> call, @NonNull Throwable t) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }

                                                // Tells the user whether the failure looks like no
                                                // connection or a slow reply, judged by the device's
                                                // network state at that moment.
                                                if (!isOnline()) {
                                                    Instruments.showToastMessage(context, context.getResources().getString(R.string.internet_on), 1);
                                                } else {
                                                    Instruments.showToastMessage(context, context.getResources().getString(R.string.too_slow), 1);
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.no_text), null).show();
            }
        });
    }

    /**
     * Reports true while a network is connected or still connecting; with no active network,
     * getActiveNetworkInfo gives null and the result is false.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    // Formats a repeat interval given in minutes as minutes, whole days or hours
    private String minutesToText(String textMinutes) {

        String result;

        // A non-numeric string makes parseInt throw NumberFormatException.
        int minutes = Integer.parseInt(textMinutes);

        // Examples: 90 leaves 30, so the text reads "every 90" in minutes, using the original
        // string; 2880 gives "every 2" in days; 120 gives "every 2" in hours; 0 has no remainder
        // and fails the day test, so it reads "every 0" in hours.
        int remainder = minutes % 60;
        if (remainder != 0) {
            result = context.getResources().getString(R.string.every_text) + " " + textMinutes + " " + context.getResources().getString(R.string.every_min);
        } else {
            // The minutes >= 1440 test keeps zero and negative values out of the day branch, even
            // though 0 % 1440 is 0.
            if (minutes >= 1440 && minutes % 1440 == 0) {
                result = context.getResources().getString(R.string.every_text) + " " + minutes/1440 + " " + context.getResources().getString(R.string.every_day);
            } else {
                result = context.getResources().getString(R.string.every_text) + " " + minutes/60 + " " +context.getResources().getString(R.string.every_hour);
            }
        }

        return result;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so any change to Data.allReminders must be
        // followed by a notify call to keep the rows in step.
        return Data.allReminders.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up each card's views once when the card is inflated, so binding reuses these
     * references instead of searching the layout again.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView reminderTextView;
        TextView dateTextView;
        TextView dndTextView;
        TextView repeatTextView;
        TextView dateInscription;
        TextView repeatInscription;
        TextView dndInscription;
        ImageButton changeButton;
        ImageButton deleteButton;

        PersonViewHolder(View itemView) {
            super(itemView);

            cv = itemView.findViewById(R.id.cvForOrders);
            reminderTextView = itemView.findViewById(R.id.reminder_text_view);
            dateTextView = itemView.findViewById(R.id.date_text_view);
            dndTextView = itemView.findViewById(R.id.dnd_text_view);
            repeatTextView = itemView.findViewById(R.id.repeat_text_view);
            dateInscription = itemView.findViewById(R.id.date_inscription_text_view);
            repeatInscription = itemView.findViewById(R.id.repeat_inscription_text_view);
            dndInscription = itemView.findViewById(R.id.dnd_inscription_text_view);
            changeButton = itemView.findViewById(R.id.changeButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
        }
    }
}
