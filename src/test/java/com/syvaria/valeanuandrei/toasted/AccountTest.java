/*
 * Account scenarios run end to end against the local shop server, driving the real screens: log in
 * and out, relaunch with a saved token, register, edit the profile and pick addresses on the map.
 * The static helpers act as a user would. They type field by field so that focus changes trigger
 * each field's checks, tap the map and then run the address service by hand with a geocoder
 * answer. They also retry Finish until the debounced checks allow it. Assertions read errors,
 * field backgrounds, toasts, the fragment shown and ResourceManager's static user.
 */
package com.syvaria.valeanuandrei.toasted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.Parts.EditProfileFragment;
import com.syvaria.valeanuandrei.toasted.Parts.RegisterFragment;
import com.syvaria.valeanuandrei.toasted.Parts.SelectAddressFragment;
import com.syvaria.valeanuandrei.toasted.Services.FetchAddressIntentService;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Installs the geocoder shadow so each test can choose the address that a map tap resolves to.
 */
@Config(shadows = GeocoderAnswer.class)
public class AccountTest extends AppTestBase {
    private static final String HOME = "12 Palm Street, Jeddah, Saudi Arabia";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        // String.valueOf turns a null error into the text "null", which is how the tests check
        // that a field has no error.
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    /** Types into each field (id, text) in turn; the field focused before loses focus. */
    private static void type(Activity a, Object... fields) {
        // The arguments alternate id and text, so (R.id.a, "x", R.id.b, "y") types two fields; an
        // odd count throws.
        for (int i = 0; i < fields.length; i += 2) {
            EditText field = (EditText) a.findViewById((Integer) fields[i]);
            field.requestFocus();
            field.setText((String) fields[i + 1]);
        }
    }

    private static boolean green(Activity a, int id) {
        // A field turns green when its check has passed; this compares the resource its background
        // was created from.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.form_border_green;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the map's middle (its camera target); the address service answers. */
    private static void pickOnMap(Activity a, String street) throws Exception {
        tapMap(a);
        answerAddress(a, street);
        assertEquals(street, text(a, R.id.street));
    }

    private static void tapMap(Activity a) {
        // The map view is the container's first child; a DOWN and UP at its centre make one tap at
        // the camera target.
        View map = ((ViewGroup) a.findViewById(R.id.map_container)).getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        }
    }

    /** The address service answers the last tap's lookup with this street. */
    private static void answerAddress(Activity a, String street) throws Exception {
        Address address = new Address(java.util.Locale.UK);
        address.setAddressLine(0, street);
        address.setLocality("Jeddah");
        address.setCountryName("Saudi Arabia");
        // The answer must be set before the service runs its lookup.
        GeocoderAnswer.answer = Collections.singletonList(address);
        // This takes the service start that the last tap queued and runs it once, so a test that
        // didn't tap first has no start to take.
        final FetchAddressIntentService service = Robolectric.buildService(FetchAddressIntentService.class,
                shadowOf(a.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        // Robolectric's ResultReceiver answers on the service's thread: wait until it is done.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Saves once the debounced checks let it through. */
    private static void saveProfile(ToastedMainActivity a) throws Exception {
        waitFor(() -> {
            // Finish is clicked again on every round until the edit screen is left, because a
            // click before the debounced checks have answered is refused.
            click(a, R.id.finish);
            return !(shown(a) instanceof EditProfileFragment);
        });
        waitFor(() -> ShadowToast.showedToast("Your profile has been saved"));
    }

    /** Opens the checkout: the phone shown, then the delivery addresses offered. */
    private static String checkout(ToastedMainActivity a) {
        // The two buttons open the cart and then its checkout screen. The result is the phone
        // number followed by each spinner entry, joined with ';', for example "050 123
        // 4567;[Home]street".
        click(a, R.id.imageButton);
        click(a, R.id.button);
        Spinner list = (Spinner) a.findViewById(R.id.location_spinner);
        String items = text(a, R.id.phone_number_display);
        for (int i = 0; i < list.getCount(); i++) {
            items += ";" + list.getItemAtPosition(i);
        }
        return items;
    }

    @Test
    public void logInAndOutAndTheSavedTokenAtRelaunch() throws Exception {
        ToastedMainActivity main = launch();
        click(main, R.id.login_drawer_button);
        // An empty password never reaches the server, so the progress layout stays hidden.
        logIn(main, "maria", "");
        assertEquals(View.GONE, main.findViewById(R.id.login_progress_layout).getVisibility());
        logIn(main, "maria", "wrong-password");
        assertNull(ResourceManager.loggedInUser);
        logIn(main, "maria", "toasted123");
        assertEquals("Maria Haddad", text(main, R.id.logged_in_user));

        // The next start of the app has only the saved token.
        ResourceManager.isLoggedIn = false;
        ResourceManager.loggedInUser = null;
        ResourceManager.accessToken = null;
        main = launch();
        assertEquals("Maria Haddad", text(main, R.id.logged_in_user));
        click(main, R.id.logout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_form_linear_layout).getVisibility());
        main = launch();
        assertNull(ResourceManager.loggedInUser);
        assertEquals(View.GONE, main.findViewById(R.id.logged_in_info_layout).getVisibility());
    }

    @Test
    public void registerWithTheFormChecksThenLogInAsTheNewUser() throws Exception {
        ToastedMainActivity main = launch();
        click(main, R.id.register_now);
        // maria's number behind a prefix, her name in capitals
        type(main, R.id.mobile_no, "0501234567", R.id.username, "MARIA", R.id.password, "short");
        waitFor(() -> "Phone number already exists..".equals(error(main, R.id.mobile_no))
                && "Username already exists..".equals(error(main, R.id.username)));
        // Focusing the confirmation runs the length check on the password just typed.
        type(main, R.id.password_confirm, "secret123");
        assertEquals("Password must be at least 8 characters long..", error(main, R.id.password));
        // Moving focus off the confirmation runs the match check.
        type(main, R.id.first_name, "");
        assertEquals("Passwords don't match", error(main, R.id.password_confirm));
        type(main, R.id.last_name, "Nasser");
        assertEquals("First name cannot be empty", error(main, R.id.first_name));
        // Finish refuses the form while any field has an error.
        click(main, R.id.finish);
        assertEquals("Please review the information you provided", toast());

        type(main, R.id.mobile_no, "0555123456", R.id.username, "sami", R.id.password, "secret123");
        type(main, R.id.password_confirm, "secret123", R.id.first_name, "Sami", R.id.email, "sami@x.com");
        // The phone and username checks ask the server, so the test waits until both fields have
        // turned green.
        waitFor(() -> green(main, R.id.mobile_no) && green(main, R.id.username));
        click(main, R.id.finish);
        // With the form valid, the only thing Finish still asks for is the address.
        assertEquals("Please select your location", toast());

        click(main, R.id.select_address);
        assertTrue(shown(main) instanceof SelectAddressFragment);
        pickOnMap(main, "1 Sea Road");
        click(main, R.id.save);
        assertTrue(shown(main) instanceof RegisterFragment);
        click(main, R.id.finish);
        waitFor(() -> "Registration complete, you can log in now".equals(toast()));
        logIn(main, "sami", "secret123");
        assertEquals("Sami Nasser", text(main, R.id.logged_in_user));
        // The number entered as "0555123456" is stored without its leading 0.
        assertEquals("555123456", ResourceManager.loggedInUser.getPhoneMobile());
        assertEquals("1 Sea Road, Jeddah, Saudi Arabia", ResourceManager.loggedInUser.getPrimaryAddress());
    }

    @Test
    public void aFieldSpoiltAfterItsCheckBlocksFinishAgain() throws Exception {
        ToastedMainActivity main = launch();
        click(main, R.id.register_now);
        type(main, R.id.mobile_no, "0555123456", R.id.username, "sami", R.id.password, "secret123");
        type(main, R.id.password_confirm, "secret123", R.id.first_name, "Sami", R.id.last_name, "Nasser", R.id.email, "sami@x.com");
        finishAsksForTheAddress(main);
        int[] fields = {R.id.mobile_no, R.id.username, R.id.password};
        String[] spoilt = {"0555", "", "secret999"}, good = {"0555123456", "sami", "secret123"};
        for (int i = 0; i < fields.length; i++) {
            // Typing the email afterwards moves focus off the spoilt field, so its check runs
            // again: a short number, an empty username and a password that no longer matches its
            // confirmation.
            type(main, fields[i], spoilt[i], R.id.email, "sami@x.com");
            click(main, R.id.finish);
            assertEquals("Please review the information you provided", toast());
            type(main, fields[i], good[i], R.id.email, "sami@x.com");
            finishAsksForTheAddress(main);
        }
    }

    /** Clicks Finish until the form's checks have answered and only the address is missing. */
    private static void finishAsksForTheAddress(Activity a) throws Exception {
        waitFor(() -> {
            click(a, R.id.finish);
            return "Please select your location".equals(toast());
        });
    }

    /**
     * Saving before the tap's lookup has answered returns to the form; the late answer, delivered
     * afterwards, must not change the screen.
     */
    @Test
    public void addressScreenDropsALateLookupAndShowsTheSavedAddressAgain() throws Exception {
        ToastedMainActivity main = launch();
        click(main, R.id.register_now);
        click(main, R.id.select_address);
        tapMap(main);
        click(main, R.id.save);
        answerAddress(main, "1 Sea Road");
        assertTrue(shown(main) instanceof RegisterFragment);

        // The second pick is saved, and the saved street is shown again when the address screen
        // reopens.
        click(main, R.id.select_address);
        pickOnMap(main, "1 Sea Road");
        click(main, R.id.save);
        assertTrue(shown(main) instanceof RegisterFragment);
        click(main, R.id.select_address);
        assertEquals("1 Sea Road", text(main, R.id.street));
    }

    @Test
    public void aFormCheckAnsweredWithAnErrorPageCountsAsTaken() throws Exception {
        ToastedMainActivity main = launch();
        // Clearing the field stops @After from stopping the closed server again.
        server.stop();
        server = null;
        int port = URI.create(main.getString(R.string.Server)).getPort();
        // Takes over the server's port with one that answers every request with an HTML page and
        // status 200.
        HttpServer errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = "<html>Internal error</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        try {
            click(main, R.id.register_now);
            type(main, R.id.username, "sami", R.id.password, "secret123");
            // A reply that isn't the expected answer makes the username check report the name as
            // taken.
            waitFor(() -> "Username already exists..".equals(error(main, R.id.username)));
        } finally {
            errorPage.stop(0);
        }
    }

    @Test
    public void profileIsNotSavedWithAnEmptiedUsernameOrAnEmptyNewPassword() throws Exception {
        ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        click(main, R.id.edit_profile);
        type(main, R.id.username, "mary");
        // Marked here so that the server's answer, which clears the error, can be seen.
        ((EditText) main.findViewById(R.id.username)).setError("?");
        waitFor(() -> error(main, R.id.username).equals("null"));
        // An emptied username blocks Finish, and so does ticking the password box below while the
        // new password is left empty.
        type(main, R.id.username, "");
        click(main, R.id.finish);
        assertTrue(shown(main) instanceof EditProfileFragment);

        type(main, R.id.username, "maria");
        click(main, R.id.passwordCheckBox);
        click(main, R.id.finish);
        assertTrue(shown(main) instanceof EditProfileFragment);
    }

    @Test
    public void checksDueAfterLeavingTheProfileDoNothing() throws Exception {
        ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        click(main, R.id.edit_profile);
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Errors thrown on any thread are collected instead of ending the run, so a check that
        // falls due after the screen is gone is caught.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            type(main, R.id.first_name, "Mariam", R.id.username, "mary");
            main.onBackPressed();
            assertFalse(shown(main) instanceof EditProfileFragment);
            Thread.sleep(800); // the 300 ms checks fall due
            // This idles the main looper inside the try, so callbacks posted by the late checks
            // run while the handler is in place.
            shown(main);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing with an empty list makes any error appear in the failure message.
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    @Test
    public void pickAWorkAddressOnTheMapAndTheCheckoutOffersIt() throws Exception {
        ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        assertEquals("050 123 4567;[Home]" + HOME, checkout(main));

        click(main, R.id.edit_profile);
        click(main, R.id.select_address);
        assertTrue(shown(main) instanceof SelectAddressFragment);
        // Saving with no point picked is refused with a toast, and the address screen stays open.
        click(main, R.id.save);
        assertEquals("Please pick a location on the map so we can provide a good experience for you.", toast());
        // The work slot is chosen before the pick, so the tap fills the second address rather than
        // the home one.
        click(main, R.id.radio_work);
        pickOnMap(main, "5 Harbour Road");
        click(main, R.id.save);
        assertEquals("39.2", ResourceManager.newUser.getLongi2()); // the map was centred on her home
        saveProfile(main);

        // Her password was left alone; the next login brings the new address.
        click(main, R.id.logout);
        // Logging out and in again reloads the user from the server, which shows the new address
        // was stored there.
        logIn(main, "maria", "toasted123");
        assertEquals("050 123 4567;[Home]" + HOME + ";[Work]5 Harbour Road, Jeddah, Saudi Arabia", checkout(main));
    }

    @Test
    public void addressScreenLeftUnsavedKeepsTheStoredAddress() throws Exception {
        ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        click(main, R.id.edit_profile);
        click(main, R.id.select_address);
        assertTrue(shown(main) instanceof SelectAddressFragment);
        // Back leaves the address screen without saving, and saving the profile afterwards keeps
        // the stored home address.
        main.onBackPressed();
        assertTrue(shown(main) instanceof EditProfileFragment);
        saveProfile(main);
        click(main, R.id.logout);
        logIn(main, "maria", "toasted123");
        assertEquals("050 123 4567;[Home]" + HOME, checkout(main));
    }

    @Test
    public void editTheProfileWithANewPassword() throws Exception {
        ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        click(main, R.id.edit_profile);
        assertEquals("maria", text(main, R.id.username));
        type(main, R.id.first_name, "", R.id.email, "maria@");
        waitFor(() -> "First name cannot be empty".equals(error(main, R.id.first_name))
                && "Email is not valid".equals(error(main, R.id.email)));
        click(main, R.id.finish);
        assertTrue(shown(main) instanceof EditProfileFragment);

        type(main, R.id.first_name, "Mariam", R.id.email, "mariam@example.com", R.id.username, "mary");
        click(main, R.id.passwordCheckBox);
        // The confirmation differs by one character, so Finish below stays on the edit screen
        // until it is corrected.
        type(main, R.id.password, "newpass12", R.id.password_confirm, "newpass13");
        waitFor(() -> error(main, R.id.first_name).equals("null") && error(main, R.id.email).equals("null"));
        click(main, R.id.finish);
        assertTrue(shown(main) instanceof EditProfileFragment);
        type(main, R.id.password_confirm, "newpass12");
        saveProfile(main);
        assertEquals("Mariam", ResourceManager.loggedInUser.getFirstName());

        click(main, R.id.logout);
        // With the new username, the old password is refused and only the new one logs in.
        logIn(main, "mary", "toasted123");
        assertNull(ResourceManager.loggedInUser);
        logIn(main, "mary", "newpass12");
        assertEquals("Mariam Haddad", text(main, R.id.logged_in_user));
    }
}
