/*
 * Tests ProfileActivity and PhoneActivationActivity against StandInServer. Saving the profile
 * starts the activation screen with the phone number. A correct SMS code then creates the account,
 * or updates it once a clientid is stored. openProfile walks SplashActivity, MainActivity and the
 * menu to ProfileActivity, then waits for the get_account answer. tap moves the clock on before
 * each click because the buttons ignore early taps. The failure cases use failWith(500) and wait
 * for the progress dialog to close.
 */
package io.valvarix.arzonapteka;

import static io.valvarix.arzonapteka.TestSupport.freshApp;
import static io.valvarix.arzonapteka.TestSupport.nextStarted;
import static io.valvarix.arzonapteka.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import io.valvarix.arzonapteka.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

// J19 profile and phone activation by SMS, from MainActivity's menu
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * server.smsCode(PHONE) reads back the code the server issued for this number.
     */
    private static final String PHONE = "+998901112233";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        freshApp();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // a started run (language and country saved), then the menu's profile entry; the account loaded
    private ProfileActivity openProfile() throws Exception {
        // With language and country already saved, the splash starts MainActivity; nextStarted
        // supplies that intent.
        Constants.infoAboutUser.edit().putString("language", "en").putString(Constants.APP_PREFERENCES_COUNTRY_CODE, "1").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        // clickMenuItem returns true only if the menu handled the profile entry.
        assertTrue(shadowOf(main).clickMenuItem(R.id.open_profile));
        // The get_account count is taken first because a second openProfile in the same test adds
        // to earlier requests; the wait then needs one more than this count.
        int loads = server.received("get_account").size();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, nextStarted(main)).setup().get();
        // Also waits for the sex spinner's adapter, which exists only once the answer has been
        // applied.
        waitUntil(() -> server.received("get_account").size() > loads && ((Spinner) profile.findViewById(R.id.sex_spiner)).getAdapter() != null);
        return profile;
    }

    // taps ignored for 4 s after the last one: the clock moves on first
    private static void tap(Activity activity, int id) {
        // Five seconds is past the 4 s window. idleFor also runs any messages that fell due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(id).performClick();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theCodeCreatesTheAccountAndASecondSaveUpdatesIt() throws Exception {
        ProfileActivity profile = openProfile();
        // The empty phone field shows the expected format as its hint.
        assertEquals("+998901234567", field(profile, R.id.phone_edit_text).getHint().toString());
        field(profile, R.id.fio_edit_text).setText("Aziz Karimov");
        field(profile, R.id.phone_edit_text).setText(PHONE);
        ((Spinner) profile.findViewById(R.id.sex_spiner)).setSelection(1, false);
        // Runs the spinner's selection callback, so the choice is stored before saving.
        shadowOf(Looper.getMainLooper()).idle();
        // the birth date from its picker, which opens on 31 December 1990
        profile.findViewById(R.id.birthdate_edit_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December.
        assertEquals(11, picker.getDatePicker().getMonth());
        // Month 2 is March, so the birthday is sent as 05.03.1990, day first.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();

        // a wrong code first: its message on the field, no account
        tap(profile, R.id.save);
        Intent intent = nextStarted(profile);
        assertEquals(PHONE, intent.getStringExtra("phoneNumber"));
        PhoneActivationActivity activation = Robolectric.buildActivity(PhoneActivationActivity.class, intent).setup().get();
        String code = server.smsCode(PHONE);
        // The wrong code is whichever of 0000 and 1111 differs from the real one, so it can never
        // match by chance.
        field(activation, R.id.code_sms_text).setText(code.equals("0000") ? "1111" : "0000");
        tap(activation, R.id.check_button);
        // The error is set only after the check_sms answer, hence the wait.
        waitUntil(() -> field(activation, R.id.code_sms_text).getError() != null);
        assertEquals(activation.getString(R.string.wrong_code), field(activation, R.id.code_sms_text).getError().toString());
        assertTrue(server.received("create_account").isEmpty());

        // The same activation screen is reused; a correct code then leads to MainActivity.
        field(activation, R.id.code_sms_text).setText(code);
        tap(activation, R.id.check_button);
        assertEquals(MainActivity.class.getName(), nextStarted(activation).getComponent().getClassName());
        Map<String, String> created = server.received("create_account").get(0);
        assertEquals("Aziz Karimov", created.get("fullname"));
        // Spinner position 1 is sent as "1".
        assertEquals("1", created.get("sex"));
        assertEquals("05.03.1990", created.get("birthday"));
        // The clientid returned by the server is stored in the preferences, here 1.
        assertEquals(1, Constants.infoAboutUser.getInt("clientid", 0));
        assertEquals(PHONE, Constants.infoAboutUser.getString("phone", null));

        // the profile again: the account in its fields; a new name saved updates the account
        profile = openProfile();
        assertEquals("Aziz Karimov", field(profile, R.id.fio_edit_text).getText().toString());
        assertEquals(PHONE, field(profile, R.id.phone_edit_text).getText().toString());
        assertEquals(1, ((Spinner) profile.findViewById(R.id.sex_spiner)).getSelectedItemPosition());
        field(profile, R.id.fio_edit_text).setText("Aziz K.");
        // With a clientid already stored, this activation must end in update_account rather than
        // create_account.
        tap(profile, R.id.save);
        PhoneActivationActivity again = Robolectric.buildActivity(PhoneActivationActivity.class, nextStarted(profile)).setup().get();
        field(again, R.id.code_sms_text).setText(server.smsCode(PHONE));
        tap(again, R.id.check_button);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("Aziz K.", server.received("update_account").get(0).get("fullname"));
        assertEquals(1, Constants.infoAboutUser.getInt("clientid", 0));
    }

    @Test
    public void withNoAccountAnswerTheStoredProfileShows() throws Exception {
        // A stored name and sex 2. These are what the screen falls back to when the account
        // request fails.
        Constants.infoAboutUser.edit().putString("fio", "Aziz Karimov").putInt("sex", 2).commit();
        // From now on, every request is answered with status 500.
        server.failWith(500);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The progress dialog is taken right after setup. Its closing marks the failed answer as
        // handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertEquals("Aziz Karimov", field(profile, R.id.fio_edit_text).getText().toString());
        assertEquals(2, ((Spinner) profile.findViewById(R.id.sex_spiner)).getSelectedItemPosition());
    }

    @Test
    public void anAccountAnswerWithNoBodyFreesTheActivationScreen() throws Exception {
        // Requests an SMS code directly through the Retrofit interface, so the server holds a code
        // for PHONE without going through ProfileActivity.
        Data.retrofit.sendQuery(Data.sha).queryGetSMSCode(Constants.infoAboutUser.getString("androidtoken", ""), PHONE, "1").execute();
        // Built with only the phoneNumber extra.
        PhoneActivationActivity activation = Robolectric.buildActivity(PhoneActivationActivity.class, new Intent().putExtra("phoneNumber", PHONE)).setup().get();
        field(activation, R.id.code_sms_text).setText(server.smsCode(PHONE));
        tap(activation, R.id.check_button);
        Dialog progress = ShadowDialog.getLatestDialog();
        // the code is right; the server fails before the account is created
        while (server.received("check_sms").isEmpty()) Thread.sleep(20);
        server.failWith(500);
        waitUntil(() -> !progress.isShowing());
        // No screen is started, and the test requires that no create_account has been recorded.
        assertNull(shadowOf(activation).getNextStartedActivity());
        assertTrue(server.received("create_account").isEmpty());
    }

    @Test
    public void aPhoneTheCheckRefusesShowsItsMessage() throws Exception {
        ProfileActivity profile = openProfile();
        // The number has no leading plus; the phone check refuses it before any request is made.
        field(profile, R.id.phone_edit_text).setText("998901112233");
        tap(profile, R.id.save);
        assertEquals(profile.getString(R.string.write_correct_phone_text), field(profile, R.id.phone_edit_text).getError().toString());
        assertNull(shadowOf(profile).getNextStartedActivity());
        // No SMS is requested.
        assertTrue(server.received("send_sms").isEmpty());
    }
}
