/*
 * Checks the employee portal's totals against the seeded attendance rows. It then adds a day on
 * the server and pulls to refresh to see the totals recomputed.
 */
package com.belrorex.ebisx_android;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import stub.Db;

public class PortalTest extends HrAppTest {

    @Test
    public void employeeSeesTotalsOfTheirTimeRecordsAndRefreshes() throws Exception {
        EmployeePortalActivity portal = follow(signIn("employee@ebisx.example", "employee123"), EmployeePortalActivity.class);
        waitFor("the totals", () -> text(portal, R.id.tvDays).equals("4") && text(portal, R.id.tvHrs).equals("36.83")
                && text(portal, R.id.tvLates).equals("15") && text(portal, R.id.tvOT).equals("1.50")
                && text(portal, R.id.tvUndertime).equals("30"));

        Db.exec("INSERT INTO attendance (db_name, employee_id, dtr_date, dtr_in, dtr_out) VALUES ('ebisx_demo', 2, DATE '2025-03-07', '08:30:00', '')");
        SwipeRefreshLayout swipe = portal.findViewById(R.id.swipeRefresh);
        pull(swipe);
        // The new day has a clock-in but an empty dtr_out: days go from 4 to 5 and lates from 15
        // to 45, while hours stay at 36.83.
        waitFor("the new day", () -> !swipe.isRefreshing() && text(portal, R.id.tvDays).equals("5")
                && text(portal, R.id.tvLates).equals("45") && text(portal, R.id.tvHrs).equals("36.83"));
    }
}
