/*
 * Drives the HR clock-in list against the stub backend: seeded attendance rows are paged in,
 * searched, refreshed after a database change, and the new-entry button opens the log box. The
 * second test holds the page 2 request on a latch so that a search starts while it is on its way.
 * It then checks that the rows change only when the main looper runs.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import stub.Db;

public class AttendanceTest extends HrAppTest {

    @Test
    public void hrSeesClockInsSearchesPagesRefreshesAndOpensTheLogBox() throws Exception {
        // Twenty rows for employee 4, one a day from 2024-01-02 to 2024-01-21, as X runs from 1 to
        // 20.
        Db.exec("INSERT INTO attendance (db_name, employee_id, dtr_date, dtr_in, dtr_out)"
                + " SELECT 'ebisx_demo', 4, DATEADD('DAY', \"X\", DATE '2024-01-01'), '08:00:00', '17:00:00' FROM SYSTEM_RANGE(1, 20)");
        HRActivity hr = hr();
        AttendanceActivity aa = openList(hr, R.id.cardClockIns, AttendanceActivity.class);
        assertEquals(20, rows(aa));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals("HR, Hana  " + today, rowText(aa, 0, R.id.txtEmployeeName));
        assertEquals("IN 07:50:00", rowText(aa, 0, R.id.txtAMIN));
        assertEquals("OUT ", rowText(aa, 0, R.id.txtPMOUT));
        assertEquals("OUT 12:00:00", rowText(aa, 1, R.id.txtPMOUT));

        scrollDown(aa);
        // The second page adds only 7 rows (20 to 27), and after that short page a further scroll
        // starts no call.
        waitFor("the short second page", () -> rows(aa) == 27 && client(aa).dispatcher().runningCallsCount() == 0);
        scrollDown(aa);
        assertEquals("no page after the short one", 0, client(aa).dispatcher().runningCallsCount());

        TextView search = aa.findViewById(R.id.searchBox);
        search.setText("reyes");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> rows(aa) == 2);
        assertEquals("Reyes, Carla  2025-03-03", rowText(aa, 1, R.id.txtEmployeeName));

        // The pull asks again with the search still applied: two rows stay, and the first one
        // shows employee 3's new time.
        Db.exec("UPDATE attendance SET dtr_out = '17:30:00' WHERE employee_id = 3 AND dtr_date = CURRENT_DATE");
        SwipeRefreshLayout swipe = aa.findViewById(R.id.swipeRefresh);
        pull(swipe);
        waitFor("the refreshed rows", () -> !swipe.isRefreshing() && rows(aa) == 2);
        assertEquals("OUT 17:30:00", rowText(aa, 0, R.id.txtPMOUT));

        click(aa, R.id.btnNew);
        follow(aa, LogboxActivity.class);
    }

    /** A search while page 2 is on its way starts over with the search, and pages land on the main thread. */
    @Test
    public void aSearchDuringAPageLoadStartsOverAndPagesLandOnTheMainThread() throws Exception {
        Db.exec("INSERT INTO attendance (db_name, employee_id, dtr_date, dtr_in, dtr_out)"
                + " SELECT 'ebisx_demo', 4, DATEADD('DAY', \"X\", DATE '2024-01-01'), '08:00:00', '17:00:00' FROM SYSTEM_RANGE(1, 20)");
        HRActivity hr = hr();
        searchDuringPage2(openList(hr, R.id.cardClockIns, AttendanceActivity.class));
        // The card screen's list gets the same check on the same seeded rows.
        searchDuringPage2(launch(AttendanceCardActivity.class));
    }

    private static void searchDuringPage2(Activity a) {
        waitFor("the first page", () -> rows(a) == 20);
        CountDownLatch page2 = new CountDownLatch(1);
        useClient(a, holding(client(a), "page=2", page2));
        scrollDown(a);
        TextView search = a.findViewById(R.id.searchBox);
        search.setText("reyes");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The latch opens only after the search is sent, so page 2 answers late. The looper has
        // not run yet, so 0 rows shows that the search emptied the list and that no reply touched
        // it from a network thread.
        page2.countDown();
        waitForCallsOffTheMainThread(client(a));
        assertEquals("rows changed off the main thread", 0, rows(a));
        waitFor("the search", () -> rows(a) == 2);
        assertEquals("Reyes, Carla  2025-03-03", rowText(a, 1, R.id.txtEmployeeName));
    }
}
