/*
 * Checks the HR dashboard's employee, clock-in and clock-out counts against the stub attendance
 * data. It also checks that the HR user gets no module menu while the Administrator gets one that
 * leads back to sales.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import stub.Db;

public class HrDashboardTest extends HrAppTest {

    @Test
    public void hrSeesTodaysCountsAndRefreshesThem() throws Exception {
        HRActivity hr = hr();
        waitFor("the counts", () -> text(hr, R.id.tvEmployees).equals("4")
                && text(hr, R.id.tvClockins).equals("2") && text(hr, R.id.tvClockouts).equals("1"));

        // Giving employee 1 a clock-out time raises clock-outs from 1 to 2 once the pull reloads.
        Db.exec("UPDATE attendance SET dtr_out = '17:00:00' WHERE employee_id = 1");
        SwipeRefreshLayout swipe = hr.findViewById(R.id.swipeRefresh);
        pull(swipe);
        waitFor("the refreshed counts", () -> !swipe.isRefreshing() && text(hr, R.id.tvClockouts).equals("2"));
    }

    @Test
    public void onlyStandardAndAdministratorGetTheModuleMenu() {
        HRActivity hr = hr();
        openModules(hr);
        assertNull(latestPopup());

        // Prefs are cleared so that adminHr() signs in again from the login screen.
        prefs().edit().clear().commit();
        HRActivity admin = adminHr();
        // adminHr() already left MainActivity's module popup as the latest one, so a different
        // popup is needed to prove that HR's icon opened its own.
        Object mainMenu = latestPopup();
        openModules(admin);
        assertNotSame(mainMenu, latestPopup());
        choose(R.id.module_sales);
        follow(admin, MainActivity.class);
    }
}
