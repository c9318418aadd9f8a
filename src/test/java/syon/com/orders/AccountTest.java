/*
 * Robolectric tests of the account flows: registration, login and changing the password from the
 * home menu. Each test starts a fresh Backend before it and stops it after, seeds the users table
 * when it needs an existing account, and drives screens through the Screens helpers. The register,
 * login and changePassword helpers run whole flows. Tests then assert on field errors, alerts,
 * toasts, the next started activity, saved preferences and the backend's tables and recorded
 * calls.
 */
package syon.com.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A new backend for each test, so the users table and calls start empty every time.
     */
    Backend backend;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = Screens.backend(0);
    }

    @After
    public void stopBackend() {
        // Stopping here keeps one test's server and data from reaching the next.
        backend.stop();
    }

    void addUser(String email, String password) {
        Map<String, String> user = new HashMap<>();
        // Map.of gives an immutable map, and copying it into a HashMap makes the stored row a
        // mutable map.
        user.putAll(Map.of("id", "7", "name", "Asha", "email", email, "password", password,
                "phone", "9876500000", "address", "Pune"));
        backend.table("users").add(user);
    }

    Activity register(String email) {
        // Registration is reached the way a user reaches it, through Login's txt_reg link.
        Activity login = Screens.open(Login.class, null);
        Screens.click(login, R.id.txt_reg);
        // Screens.next() returns the activity started by the last click.
        Activity registration = Screens.next();
        Screens.type(registration, R.id.edt_name, "Asha");
        Screens.type(registration, R.id.edt_email, email);
        Screens.type(registration, R.id.edt_phone, "9876500000");
        // The registration password field has the layout id R.id.password.
        Screens.type(registration, R.id.password, "secret123");
        Screens.type(registration, R.id.edt_address, "Pune");
        Screens.click(registration, R.id.btn_reg);
        return registration;
    }

    @Test
    public void registerOpensLoginAndAnEmailTakenIsRefused() {
        // The first registration is accepted: a success toast, Login started, the registration
        // screen finishing, and the phone stored on the backend.
        Activity registration = register("asha@example.com");
        assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class, Screens.next().getClass());
        assertTrue(registration.isFinishing());
        assertEquals("9876500000", backend.table("users").get(0).get("phone"));

        // Registering the same email again is refused by the server, so the result "false" path
        // shows an alert and nothing is started.
        registration = register("asha@example.com");
        assertEquals("Email already registered", Screens.alert());
        assertNull(Screens.started());
        assertFalse(registration.isFinishing());
        // The refusal added no row, so the table still holds the single first account.
        assertEquals(1, backend.table("users").size());
    }

    Activity login(String email, String password) {
        Activity login = Screens.open(Login.class, null);
        Screens.type(login, R.id.edt_email, email);
        Screens.type(login, R.id.password, password);
        Screens.click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginRefusesABadEmailOnTheFieldAndAWrongPasswordWithTheServersMessage() {
        addUser("asha@example.com", "secret123");
        // "asha@" fails Patterns.EMAIL_ADDRESS, so Login stops at the field error before any
        // request and the backend records no call.
        Activity login = login("asha@", "secret123");
        assertEquals("Email is required!", ((EditText) login.findViewById(R.id.edt_email)).getError().toString());
        assertTrue(backend.calls.isEmpty());
        // A valid email with an empty password stops at the second check, still with no request.
        login = login("asha@example.com", "");
        assertEquals("Password is required!", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertTrue(backend.calls.isEmpty());

        // Both checks pass now, so the request reaches the server. Its refusal message appears as
        // an alert, and no user id is saved.
        login("asha@example.com", "wrong-password");
        assertEquals("Invalid email or password", Screens.alert());
        assertNull(Screens.started());
        // An unset preference loads as "", which is also how Splash tells whether a user is signed
        // in.
        assertEquals("", Globals.loadPreferences(app, "uId"));
    }

    @Test
    public void loginSavesTheUserAndOpensHome() {
        addUser("asha@example.com", "secret123");
        Activity login = login("asha@example.com", "secret123");
        // A successful login opens MainActivity and finishes the Login screen.
        assertEquals(MainActivity.class, Screens.next().getClass());
        assertTrue(login.isFinishing());
        // Login saves the server's user fields, and the phone is saved under the key "mobile".
        assertEquals("7", Globals.loadPreferences(app, "uId"));
        assertEquals("Asha", Globals.loadPreferences(app, "name"));
        assertEquals("asha@example.com", Globals.loadPreferences(app, "email"));
        assertEquals("Pune", Globals.loadPreferences(app, "address"));
        assertEquals("9876500000", Globals.loadPreferences(app, "mobile"));
    }

    Activity changePassword(String uId, String password) {
        // MainActivity's menu passes this saved uId to the password screen as its "id" extra, so
        // the value chooses which user is changed.
        Globals.savePreferences(app, "uId", uId);
        Activity home = Screens.open(MainActivity.class, null);
        // clickMenuItem goes through onOptionsItemSelected, so this opens the password screen the
        // same way a real tap would.
        shadowOf(home).clickMenuItem(R.id.action_password);
        Activity reset = Screens.next();
        Screens.type(reset, R.id.edt_newpass, password);
        Screens.type(reset, R.id.edt_cpass, password);
        Screens.click(reset, R.id.btn_change);
        return reset;
    }

    @Test
    public void changePasswordFromTheHomeMenuThenLogInWithIt() {
        addUser("asha@example.com", "secret123");
        changePassword("7", "secret7");
        // A successful change shows the server's message and returns to MainActivity.
        assertEquals("Password changed successfully", Screens.alert());
        assertEquals(MainActivity.class, Screens.next().getClass());

        // After the change, the old password is refused, so no activity starts.
        login("asha@example.com", "secret123");
        assertNull(Screens.started());
        login("asha@example.com", "secret7");
        assertEquals(MainActivity.class, Screens.next().getClass());
    }

    @Test
    public void changePasswordRefusesAShortOneAndStaysWhenTheServerRefuses() {
        // "abc" is refused on the field as too short, so resetpass is never posted.
        Activity reset = changePassword("99", "abc");
        assertEquals("Invalid Password", ((EditText) reset.findViewById(R.id.edt_newpass)).getError().toString());
        assertFalse(backend.calls.contains("resetpass"));

        // A valid new password reaches the server, which has no user "99". Its message is shown
        // and the screen stays open.
        reset = changePassword("99", "secret7");
        assertEquals("No such user", Screens.alert());
        assertNull(Screens.started());
        assertFalse(reset.isFinishing());
    }
}
