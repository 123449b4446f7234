/*
 * Checks sign-in from the login screen. A good employee login reaches MainActivity with the
 * session stored in prefs, and a bad or partial one leaves the user on LoginActivity with prefs
 * untouched.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void employeeSignsInAndTheSessionIsSaved() {
        Activity next = signIn("employee@ebisx.example", "employee123");
        assertTrue(next instanceof MainActivity);
        assertEquals("employee@ebisx.example", prefs().getString("email", ""));
        assertEquals("ebisx_demo", prefs().getString("db_name", ""));
        assertEquals("Employee", prefs().getString("usertype", ""));
        // Only a positive value is checked, and 0 is the default read here, so a missing userid
        // fails.
        assertTrue(prefs().getInt("userid", 0) > 0);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsAMessageAndStays() {
        LoginActivity login = follow(launch(MainActivity.class), LoginActivity.class);
        ((TextView) login.findViewById(R.id.etEmail)).setText("admin@ebisx.example");
        click(login, R.id.btnLogin);
        // The empty-password check answers at once, so no wait is needed before reading the toast.
        assertEquals("Input Email and Password", latestToast());
        ((TextView) login.findViewById(R.id.etPassword)).setText("wrong");
        click(login, R.id.btnLogin);
        // A wrong password has to go to the server, so the test waits for the refusal toast.
        waitFor("the refusal", () -> "Invalid email or password".equals(latestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(login.isFinishing());
    }
}
