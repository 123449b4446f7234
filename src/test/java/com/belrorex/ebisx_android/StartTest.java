/*
 * Launches MainActivity with no stored session and checks that it finishes at once and hands over
 * to LoginActivity, whose email, password and login views all exist.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startWithoutSessionShowsLogin() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        LoginActivity login = follow(main, LoginActivity.class);
        assertNotNull(login.findViewById(R.id.etEmail));
        assertNotNull(login.findViewById(R.id.etPassword));
        assertNotNull(login.findViewById(R.id.btnLogin));
    }
}
