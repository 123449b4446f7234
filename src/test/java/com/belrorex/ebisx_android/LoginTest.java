package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void employeeSignsInAndTheSessionIsSaved() {
        Activity next = signIn("employee@ebisx.example", "employee123");
        assertTrue(next instanceof MainActivity);
        assertEquals("employee@ebisx.example", prefs().getString("email", ""));
        assertEquals("ebisx_demo", prefs().getString("db_name", ""));
        assertEquals("Employee", prefs().getString("usertype", ""));
        assertTrue(prefs().getInt("userid", 0) > 0);
    }
}
