package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import stub.Db;

public class EmployeesTest extends HrAppTest {

    @Test
    public void hrSearchesAndPagesEmployeesWithoutEditOrDelete() throws Exception {
        Db.exec("INSERT INTO employees (db_name, firstname, lastname) SELECT 'ebisx_demo', 'Temp', 'Zed' || \"X\" FROM SYSTEM_RANGE(10, 30)");
        EmployeesActivity ea = openList(hr(), R.id.cardEmployees, EmployeesActivity.class);
        assertEquals(20, rows(ea));
        assertEquals("Employee Eli", rowText(ea, 0, R.id.txtItemName));
        assertEquals("E-002", rowText(ea, 0, R.id.txtItemPrice));
        assertEquals(View.GONE, rowView(ea, 0, R.id.btnEdit).getVisibility());
        assertEquals(View.GONE, rowView(ea, 0, R.id.btnDelete).getVisibility());

        scrollDown(ea);
        waitFor("the short second page", () -> rows(ea) == 25 && client(ea).dispatcher().runningCallsCount() == 0);
        scrollDown(ea);
        assertEquals("no page after the short one", 0, client(ea).dispatcher().runningCallsCount());

        TextView search = ea.findViewById(R.id.searchBox);
        search.setText("reyes");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> rows(ea) == 1);
        assertEquals("Reyes Carla", rowText(ea, 0, R.id.txtItemName));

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

        rowView(ea, 1, R.id.btnDelete).performClick();
        confirm();
        waitFor("the row to go", () -> rows(ea) == 3);
        assertEquals("Employee deleted", latestToast());
        assertEquals("Reyes Carla", rowText(ea, 1, R.id.txtItemName));
        assertEquals(3L, ((Number) Db.scalar("SELECT COUNT(*) FROM employees WHERE db_name = 'ebisx_demo'")).longValue());
    }
}
