/*
 * Checks how MainActivity and the two POS menus route a stored session. Roles without a center go
 * to their homes, and POS roles with a center go to their menus. A session with a blank field
 * sends the user back to LoginActivity with prefs wiped. session writes a session straight into
 * prefs, and next reads the activity that a screen started.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class RoutingTest extends AppTest {

    private static void session(String email, String dbName, String usertype, String usercenter) {
        // Clearing first keeps fields of an earlier case from surviving, and commit writes the
        // prefs before the screen is launched.
        prefs().edit().clear().putString("email", email).putString("db_name", dbName)
                .putString("username", "Someone").putString("usertype", usertype)
                .putString("usercenter", usercenter).commit();
    }

    private static String next(Activity a) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the
        // next start.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainSendsTheRolesWithoutACenterToTheirHomes() {
        Object[][] cases = {
                {"employee@ebisx.example", "employee123", EmployeePortalActivity.class},
                {"hr@ebisx.example", "hr123", HRActivity.class},
                {"super@ebisx.example", "super123", SuperBotAdminActivity.class},
        };
        for (Object[] c : cases) {
            // Clearing before each sign-in keeps the previous role's session from routing this
            // one.
            prefs().edit().clear().commit();
            Activity main = signIn((String) c[0], (String) c[1]);
            assertTrue(main instanceof MainActivity);
            assertEquals(((Class<?>) c[2]).getName(), next(main));
        }
    }

    @Test
    public void mainSendsPosRolesWithACenterToTheirMenus() {
        session("cashier@ebisx.example", "ebisx_demo", "POS User", "Main Branch");
        assertEquals(CashierMenuActivity.class.getName(), next(launch(MainActivity.class)));
        session("supervisor@ebisx.example", "ebisx_demo", "POS Supervisor", "Main Branch");
        assertEquals(SupervisorMenuActivity.class.getName(), next(launch(MainActivity.class)));
    }

    @Test
    public void aBlankSessionGoesBackToLoginWithThePrefsCleared() {
        // Blank means empty or spaces only, so a one-space email or center counts the same as an
        // empty one. The two menus refuse a POS session without a center just as MainActivity
        // does.
        Object[][] cases = {
                {MainActivity.class, " ", "ebisx_demo", "Standard", "Main Branch"},
                {MainActivity.class, "standard@ebisx.example", "", "Standard", "Main Branch"},
                {MainActivity.class, "cashier@ebisx.example", "ebisx_demo", "POS User", ""},
                {MainActivity.class, "supervisor@ebisx.example", "ebisx_demo", "POS Supervisor", " "},
                {CashierMenuActivity.class, "cashier@ebisx.example", "ebisx_demo", "POS User", ""},
                {SupervisorMenuActivity.class, "supervisor@ebisx.example", "ebisx_demo", "POS Supervisor", ""},
        };
        for (Object[] c : cases) {
            session((String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            @SuppressWarnings("unchecked")
            Activity a = launch((Class<? extends Activity>) c[0]);
            assertTrue(a.isFinishing());
            assertEquals(LoginActivity.class.getName(), next(a));
            assertTrue(prefs().getAll().isEmpty());
        }
    }
}
