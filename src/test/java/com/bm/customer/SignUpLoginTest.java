/*
 * Drives the sign-up, login and password-reset screens through their widgets against the
 * StoreServer that StoreTestCase starts. It checks the server's answers as the app shows them:
 * field errors, toasts, whether the activity finishes, and the values saved through SharedPref.
 * Each account comes from signUp(), whose counter gives every call a fresh email and phone, so
 * tests sharing the one server never collide on registration.
 */
package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.bm.customer.utils.SharedPref;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpLoginTest extends StoreTestCase {

    /**
     * Fills both fields and clicks login but does not wait for the answer, which arrives only as
     * the looper runs; callers poll with waitFor for the toast or for isFinishing.
     */
    static LoginActivity logIn(String username, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        View root = login.findViewById(android.R.id.content);
        type(root, R.id.input_username, username);
        type(root, R.id.input_password, password);
        root.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signUpRefusesAnInvalidPhoneThenStoresTheAccount() {
        SignUpActivity signUp = start(SignUpActivity.class, null);
        View root = signUp.findViewById(android.R.id.content);
        type(root, R.id.input_name, "Asha");
        // A five-digit phone must be refused on the field itself, with no dialog opened, so the
        // form stops before anything is sent or shown.
        type(root, R.id.input_phone, "12345");
        root.findViewById(R.id.btn_signup).performClick();
        assertEquals("Please enter Phone Number", ((EditText) root.findViewById(R.id.input_phone)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        String email = signUp();
        assertFalse(SharedPref.getValueFromSharedPreference(signUp, "apiKey").equals("ND"));
        assertEquals(email, SharedPref.getValueFromSharedPreference(signUp, "email"));
        // signUp never types a user type, so the stored "domestic" is supplied by the app.
        assertEquals("domestic", SharedPref.getValueFromSharedPreference(signUp, "user_type"));
        // The stored address is a JSON array of one object; the regex requires a numeric id first,
        // the typed street next and pincode 560001 last, and leaves the keys between them free.
        assertTrue(SharedPref.getValueFromSharedPreference(signUp, "address").matches("\\[\\{\"id\":\\d+,\"address\":\"12 Main Road\".*\"pincode\":560001}]"));
    }

    @Test
    public void loginShowsTheServersMessageOnAWrongPasswordThenReturns() {
        String email = signUp();
        // HomeActivity is started here only to get a Context for clearing the preferences, so the
        // logins below start with no saved apiKey.
        SharedPref.removeAllValueFromSharedPreference(start(HomeActivity.class, null));

        LoginActivity wrong = logIn(email, "guess");
        // The server answers a wrong password with error true and this message; the app must show
        // it as a toast and keep the screen open.
        waitFor(() -> "Wrong email / phone number or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());

        LoginActivity login = logIn(email, "secret");
        waitFor(login::isFinishing);
        assertFalse(SharedPref.getValueFromSharedPreference(login, "apiKey").equals("ND"));
        assertTrue(SharedPref.getValueFromSharedPreference(login, "address").contains("12 Main Road"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        String email = signUp();
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
        type(reset.findViewById(android.R.id.content), R.id.input_username, email);
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The server prints the new password to System.out in place of mail, so output is captured
        // only while the reset runs and is restored in finally even if waitFor times out.
        System.setOut(new PrintStream(mail, true));
        try {
            reset.findViewById(R.id.btn_reset).performClick();
            waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        } finally {
            System.setOut(console);
        }
        assertEquals("A new password has been sent to your email.", ShadowToast.getTextOfLatestToast());
        // The server writes "your new password is" followed by eight characters; \S+ takes those
        // up to the next space or line end.
        Matcher password = Pattern.compile("your new password is (\\S+)").matcher(mail.toString());
        assertTrue(password.find());

        // After the reset the old password "secret" must be refused.
        logIn(email, "secret");
        waitFor(() -> "Wrong email / phone number or password.".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = logIn(email, password.group(1));
        waitFor(login::isFinishing);
    }
}
