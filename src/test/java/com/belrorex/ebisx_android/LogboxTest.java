/*
 * Drives the employee logbox end to end. It reaches the logbox from the portal and clocks in and
 * out. It then checks the server's attendance row through the Db stub and the device's own
 * offline_logs table through LogsDatabase. The clock helper resets the toast shadow before each
 * tap, so each wait can only match the toast raised by that tap.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.belrorex.ebisx_android.db.LogsDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stub.Db;

public class LogboxTest extends HrAppTest {

    /** The synced flags of the kept logs, oldest first, e.g. "IN1 OUT1". */
    static String logs() {
        StringBuilder s = new StringBuilder();
        try (Cursor c = new LogsDatabase(context()).getReadableDatabase()
                .rawQuery("SELECT time_type, synced FROM offline_logs WHERE email = 'employee@ebisx.example' ORDER BY id", null)) {
            while (c.moveToNext()) {
                // The space is skipped only while the builder is still empty, so the result has no
                // leading space and each entry is its time_type followed by 0 or 1.
                s.append(s.length() == 0 ? "" : " ").append(c.getString(0)).append(c.getInt(1));
            }
        }
        return s.toString();
    }

    static void clock(LogboxActivity box, int button, String toastStart) {
        ShadowToast.reset();
        click(box, button);
        waitFor(toastStart, () -> latestToast() != null && latestToast().startsWith(toastStart));
    }

    @Test
    public void employeeClocksInAndOutAndEachLogIsKeptAndSynced() throws Exception {
        EmployeePortalActivity portal = follow(signIn("employee@ebisx.example", "employee123"), EmployeePortalActivity.class);
        click(portal, R.id.btnLogbox);
        LogboxActivity box = follow(portal, LogboxActivity.class);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals(today, text(box, R.id.etDate));

        clock(box, R.id.btnClockIn, "Clocked in at");
        clock(box, R.id.btnClockOut, "Clocked out at");
        JSONObject day = Db.row("SELECT dtr_in, dtr_out FROM attendance WHERE employee_id = 2 AND dtr_date = CURRENT_DATE");
        // Each time comes back as eight characters, the length of an hours:minutes:seconds value
        // such as 08:30:00.
        assertEquals(8, day.getString("dtr_in").length());
        assertEquals(8, day.getString("dtr_out").length());

        // A second clock-in on the same day is refused, and the toast quotes the stored dtr_in.
        clock(box, R.id.btnClockIn, "Already clocked in at " + day.getString("dtr_in"));
        ((android.widget.TextView) box.findViewById(R.id.etDate)).setText("2025-03-10");
        clock(box, R.id.btnClockOut, "No clock-in before");
        // The two refused attempts are still written to the local log, but with synced 0, after
        // the two synced entries.
        assertEquals("IN1 OUT1 IN0 OUT0", logs());
    }
}
