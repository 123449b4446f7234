/*
 * Drives the employee list screen from the HR dashboard, as an HR user and as an Administrator:
 * paging by twenty, search, pull-to-refresh, opening an employee card and deleting after a confirm
 * dialog. The row and gesture helpers read the list's adapter and row views. The stub database
 * lets each test add rows before the screen opens and count them after. Two tests swap the
 * screen's HTTP client or confirm a dialog twice, to check that late answers land on the main
 * thread and remove only their own row.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import stub.Db;

public class EmployeesTest extends HrAppTest {

    @Test
    public void hrSearchesAndPagesEmployeesWithoutEditOrDelete() throws Exception {
        // SYSTEM_RANGE(10, 30) yields 21 rows, so with the 4 seeded employees the account holds
        // 25: a full first page of 20 and a short second page of 5.
        Db.exec("INSERT INTO employees (db_name, firstname, lastname) SELECT 'ebisx_demo', 'Temp', 'Zed' || \"X\" FROM SYSTEM_RANGE(10, 30)");
        EmployeesActivity ea = openList(hr(), R.id.cardEmployees, EmployeesActivity.class);
        assertEquals(20, rows(ea));
        assertEquals("Employee Eli", rowText(ea, 0, R.id.txtItemName));
        assertEquals("E-002", rowText(ea, 0, R.id.txtItemPrice));
        // Edit and delete stay hidden for HR; the Administrator test below clicks both.
        assertEquals(View.GONE, rowView(ea, 0, R.id.btnEdit).getVisibility());
        assertEquals(View.GONE, rowView(ea, 0, R.id.btnDelete).getVisibility());

        scrollDown(ea);
        // A page with fewer than 20 rows is the last one, so the next scroll is expected to start
        // no call.
        waitFor("the short second page", () -> rows(ea) == 25 && client(ea).dispatcher().runningCallsCount() == 0);
        scrollDown(ea);
        assertEquals("no page after the short one", 0, client(ea).dispatcher().runningCallsCount());

        TextView search = ea.findViewById(R.id.searchBox);
        search.setText("reyes");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> rows(ea) == 1);
        assertEquals("Reyes Carla", rowText(ea, 0, R.id.txtItemName));

        // The box is emptied before the pull so that the refresh fetches the unfiltered first
        // page.
        search.setText("");
        SwipeRefreshLayout swipe = ea.findViewById(R.id.swipeRefresh);
        pull(swipe);
        waitFor("the first page again", () -> !swipe.isRefreshing() && rows(ea) == 20);
    }

    @Test
    public void administratorOpensAnEmployeeAndDeletesOneAfterConfirming() throws Exception {
        EmployeesActivity ea = openList(adminHr(), R.id.cardEmployees, EmployeesActivity.class);
        assertEquals(4, rows(ea));
        rowView(ea, 0, R.id.btnEdit).performClick();
        EmployeeCardActivity card = follow(ea, EmployeeCardActivity.class);
        waitFor("the employee", () -> text(card, R.id.txtFirstName).equals("Eli"));
        assertEquals("1995-09-30", text(card, R.id.txtBDate));

        // Deleting row 1 moves the old row 2 up to position 1 and leaves 3 employees in the stub.
        rowView(ea, 1, R.id.btnDelete).performClick();
        confirm();
        waitFor("the row to go", () -> rows(ea) == 3);
        assertEquals("Employee deleted", latestToast());
        assertEquals("Reyes Carla", rowText(ea, 1, R.id.txtItemName));
        assertEquals(3L, ((Number) Db.scalar("SELECT COUNT(*) FROM employees WHERE db_name = 'ebisx_demo'")).longValue());
    }

    /** A refresh while page 2 is on its way starts over at page 1, and pages land on the main thread. */
    @Test
    public void aRefreshDuringAPageLoadStartsOverAndPagesLandOnTheMainThread() throws Exception {
        Db.exec("INSERT INTO employees (db_name, firstname, lastname) SELECT 'ebisx_demo', 'Temp', 'Zed' || \"X\" FROM SYSTEM_RANGE(10, 30)");
        EmployeesActivity ea = openList(hr(), R.id.cardEmployees, EmployeesActivity.class);
        assertEquals(20, rows(ea));

        CountDownLatch page2 = new CountDownLatch(1);
        // The replacement client is given the page=2 marker and the latch, and counting down only
        // after the pull lets page 2 answer after the refresh has begun.
        useClient(ea, holding(client(ea), "page=2", page2));
        scrollDown(ea);
        pull(ea.findViewById(R.id.swipeRefresh));
        page2.countDown();
        waitForCallsOffTheMainThread(client(ea));
        // No main-looper work has run since the calls finished, so the list is still empty from
        // the refresh and neither answer may have reached it yet.
        assertEquals("rows changed off the main thread", 0, rows(ea));
        waitFor("the first page again", () -> rows(ea) == 20 && client(ea).dispatcher().runningCallsCount() == 0);
        assertEquals("Employee Eli", rowText(ea, 0, R.id.txtItemName));
    }

    /** Delete confirmed twice on a row before the answer comes: only that employee's row goes. */
    @Test
    public void aDeleteConfirmedTwiceRemovesOnlyItsRow() throws Exception {
        EmployeesActivity ea = openList(adminHr(), R.id.cardEmployees, EmployeesActivity.class);
        View delete = rowView(ea, 0, R.id.btnDelete);
        ShadowToast.reset();
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        delete.performClick();
        confirm();
        // ShadowToast.reset above makes this count only the two delete answers.
        waitFor("both answers", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(3, rows(ea));
        assertEquals("HR Hana", rowText(ea, 0, R.id.txtItemName));
    }
}
