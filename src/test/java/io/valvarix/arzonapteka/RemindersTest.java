/*
 * Tests the reminders list (InfoShowerForReminders) and form (ReminderActivity) against
 * StandInServer. save fills the form and clicks save. nextStarted on the form then takes the
 * intent back to the list that a successful save starts. list builds the list screen and waits for
 * its progress dialog to close. By then Data.allReminders holds what the server returned, and row
 * lays out the RecyclerView to reach a row's views. Some tests change the server's data directly
 * through Data.retrofit, so that a reopened list shows it.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.nextStarted;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

// J18 reminders: list, create, edit, delete
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Recreated in every setUp; failWith switches it to error answers for the rest of a test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        freshApp();
        server = StandInServer.start();
        // Robolectric's own setSelection calls the listener with no item view, as no device does
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // the save button drops taps within 4 s of boot (elapsedRealtime starts near 0 here)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the list screen once its request has answered (its progress dialog is gone)
    private static InfoShowerForReminders list() throws Exception {
        // A new screen each call, so its request reloads Data.allReminders from the server.
        InfoShowerForReminders list = Robolectric.buildActivity(InfoShowerForReminders.class).setup().get();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        return list;
    }

    // fills the form and saves; returns the screen
    private static ReminderActivity save(Intent intent, String text, String date, String time, int repeat) {
        ReminderActivity form = Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.notification_edit_text)).setText(text);
        ((EditText) form.findViewById(R.id.date_edit_text)).setText(date);
        ((EditText) form.findViewById(R.id.time_edit_text)).setText(time);
        // A repeat of -1 leaves the repeat section untouched, keeping whatever the form already
        // shows.
        if (repeat >= 0) {
            // Clicks only when unchecked, because a form opened for editing may already have it
            // checked, and clicking would uncheck it.
            if (!((android.widget.CheckBox) form.findViewById(R.id.repeat_checkbox)).isChecked())
                form.findViewById(R.id.repeat_checkbox).performClick();
            // the spinner is laid out once its section shows
            shadowOf(Looper.getMainLooper()).idle();
            ((Spinner) form.findViewById(R.id.every_spinner)).setSelection(repeat);
            // Lets the spinner's selection callback run before save.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clicking save may send a request or show a toast. Callers check which through
        // nextStarted, the server or toast.
        form.findViewById(R.id.save).performClick();
        return form;
    }

    private static RecyclerView.ViewHolder row(InfoShowerForReminders list, int i) {
        RecyclerView rv = list.findViewById(R.id.rvForReminders);
        // Measure and layout at a fixed 1080 x 1920 make the RecyclerView create its holders.
        // Without them, findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i);
    }

    private static String toast() {
        // Reads the text of the custom toast view. It throws if no toast has been shown, so
        // callers check for one first when they are unsure.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText().toString();
    }

    @Test
    public void createdReminderIsListed() throws Exception {
        InfoShowerForReminders empty = list();
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.rvForReminders)).getAdapter().getItemCount());
        // The menu entry and the floating button both start ReminderActivity. Taking the menu's
        // intent here leaves the button's intent for the form.
        shadowOf(empty).clickMenuItem(R.id.open_add_reminder);
        assertEquals(ReminderActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        empty.findViewById(R.id.fab_add_reminder).performClick();
        ReminderActivity form = save(shadowOf(empty).getNextStartedActivity(), "Aspirin", "01.01.2100", "9:05", 2);
        assertEquals(InfoShowerForReminders.class.getName(), nextStarted(form).getComponent().getClassName());
        // Spinner position 2 is sent as repeat_time "60", and the row shows it as "Every 1 h".
        assertEquals("60", server.received("create_reminder").get(0).get("repeat_time"));

        RecyclerView.ViewHolder row = row(list(), 0);
        assertEquals("Aspirin", ((TextView) row.itemView.findViewById(R.id.reminder_text_view)).getText().toString());
        // Date and time are joined with one space; the hour keeps its single digit.
        assertEquals("01.01.2100 9:05", ((TextView) row.itemView.findViewById(R.id.date_text_view)).getText().toString());
        assertEquals("Every 1 h", ((TextView) row.itemView.findViewById(R.id.repeat_text_view)).getText().toString());
    }

    @Test
    public void editOpensTheFilledFormAndUpdates() throws Exception {
        nextStarted(save(new Intent(), "Aspirin", "01.01.2100", "9:05", 8));
        InfoShowerForReminders list = list();
        // The row's change button starts the form, with that reminder's values in the intent.
        row(list, 0).itemView.findViewById(R.id.changeButton).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        ReminderActivity form = save(edit, "Aspirin", "02.01.2100", "10:00", -1);
        // With repeat -1 the spinner was untouched, so position 8 comes from the edited reminder.
        assertEquals(8, ((Spinner) form.findViewById(R.id.every_spinner)).getSelectedItemPosition());
        nextStarted(form);
        assertEquals(String.valueOf(Data.allReminders.get(0).getId()), server.received("update_reminder").get(0).get("id"));
        // Position 8 is sent as "1440".
        assertEquals("1440", server.received("update_reminder").get(0).get("repeat_time"));
        // Reloads Data.allReminders so the new date can be read.
        list();
        assertEquals("02.01.2100 10:00", Data.allReminders.get(0).getDatetime());
    }

    @Test
    public void editingOneOfTwoWithTheSameTextUpdatesThatOne() throws Exception {
        // Two reminders with the same text; the update must carry the first row's id, so rows are
        // told apart by id, not text.
        nextStarted(save(new Intent(), "Aspirin", "01.01.2100", "9:05", -1));
        nextStarted(save(new Intent(), "Aspirin", "01.01.2100", "21:00", -1));
        InfoShowerForReminders list = list();
        row(list, 0).itemView.findViewById(R.id.changeButton).performClick();
        nextStarted(save(shadowOf(list).getNextStartedActivity(), "Aspirin", "01.01.2100", "8:00", -1));
        assertEquals(String.valueOf(Data.allReminders.get(0).getId()), server.received("update_reminder").get(0).get("id"));
    }

    @Test
    public void deleteAsksThenRemovesTheRow() throws Exception {
        nextStarted(save(new Intent(), "Aspirin", "01.01.2100", "9:05", -1));
        InfoShowerForReminders list = list();
        // Delete first asks in an AlertDialog; the positive button confirms.
        row(list, 0).itemView.findViewById(R.id.deleteButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Data.allReminders.isEmpty());
        assertEquals(1, server.received("delete_reminder").size());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rvForReminders)).getAdapter().getItemCount());
        // With no rows left, the empty-list text is shown.
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.reminders_is_clear_text).getVisibility());
    }

    @Test
    public void aSecondVisitShowsTheServersList() throws Exception {
        nextStarted(save(new Intent(), "Aspirin", "01.01.2100", "9:05", -1));
        nextStarted(save(new Intent(), "Vitamin C", "02.01.2100", "8:00", -1));
        // Loads the list so that Data.allReminders holds both reminders; index 1 is used next.
        row(list(), 1); // both listed
        // the second one goes from the server (as one that has fired) before the list opens again
        Data.retrofit.sendQuery(Data.sha).queryDeleteReminder(Constants.infoAboutUser.getString("androidtoken", ""), Data.allReminders.get(1).getId(), "1").execute();
        // Reopening shows only what the server still keeps.
        InfoShowerForReminders list = list();
        assertEquals(1, Data.allReminders.size());
        assertEquals("Aspirin", ((TextView) row(list, 0).itemView.findViewById(R.id.reminder_text_view)).getText().toString());
    }

    @Test
    public void aReminderWithNoDateOpensItsFormAndAFailedDeleteFreesTheScreen() throws Exception {
        // the server keeps a reminder without a date, the row shows it as "-"
        Data.retrofit.sendQuery(Data.sha).queryCreateReminder("", "", "Aspirin", "", "", "", "", "", "android", "1", "+5").execute();
        // The row shows "-" for the empty date.
        InfoShowerForReminders list = list();
        assertEquals("-", ((TextView) row(list, 0).itemView.findViewById(R.id.date_text_view)).getText().toString());
        row(list, 0).itemView.findViewById(R.id.changeButton).performClick();
        // The form gets an empty reminder_time extra.
        assertEquals("", shadowOf(list).getNextStartedActivity().getStringExtra("reminder_time"));

        server.failWith(500);
        row(list, 0).itemView.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the progress dialog appear after the confirmation.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog must now be the ProgressDialog, not the confirmation.
        assertTrue(progress instanceof android.app.ProgressDialog);
        waitUntil(() -> !progress.isShowing());
        // A failed delete keeps the reminder in Data.allReminders.
        assertEquals(1, Data.allReminders.size());
    }

    @Test
    public void anEqualReminderIsRefused() throws Exception {
        nextStarted(save(new Intent(), "Aspirin", "01.01.2100", "9:05", -1));
        ReminderActivity again = save(new Intent(), "Aspirin", "01.01.2100", "9:05", -1);
        // The second save still sends create_reminder, so the count reaches 2, and the refusal
        // shows reminder_already_created. The null check comes first because toast() throws
        // without a toast.
        waitUntil(() -> server.received("create_reminder").size() == 2 && ShadowToast.getLatestToast() != null
                && toast().equals(again.getString(R.string.reminder_already_created)));
        // A refused save starts no screen.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aPastDateIsNotSent() throws Exception {
        // The date is already past, so the form stops before sending anything.
        ReminderActivity form = save(new Intent(), "Aspirin", "01.01.2020", "9:05", -1);
        // Runs the main looper so the toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(form.getString(R.string.date_in_past), toast());
        assertEquals(0, server.received("create_reminder").size());
    }
}
