/*
 * Tests of the HR employee card, a ViewPager2 whose tabs at positions 0, 1 and 2 hold the info,
 * pay and deduction fragments. Static helpers find a tab's view once its fragment exists and its
 * spinner is hidden, type into fields, and save through Save and Confirm, waiting for the toast.
 * Others swap a fragment's OkHttp client for one that turns chosen answers into HTTP 500, and
 * answer the photo picker with a small PNG. The tests check that a new employee's id reaches every
 * tab, also across recreation and in tabs made before the first save, and that failures end the
 * spinner with a message.
 */
package com.belrorex.ebisx_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import stub.Db;

public class EmployeeCardTest extends HrAppTest {

    /** The view of the card's tab that shows the given fragment, once it is made. */
    static View tab(EmployeeCardActivity card, int position, Class<? extends Fragment> type) {
        ((ViewPager2) card.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        // A one-element array lets the polling lambda hand the found view back.
        View[] v = new View[1];
        waitFor(type.getSimpleName(), () -> {
            // Every fragment is checked on each poll, and a later match replaces an earlier one.
            for (Fragment f : card.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    v[0] = f.getView();
                }
            }
            // The tab counts as ready only when its progressBar is GONE, meaning its load has
            // finished.
            return v[0] != null && v[0].findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        return v[0];
    }

    static void type(View page, int id, String value) {
        TextView t = page.findViewById(id);
        // On an AutoCompleteTextView, passing false sets the text without filtering, so no
        // dropdown opens.
        if (t instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) t).setText(value, false);
        } else {
            t.setText(value);
        }
    }

    /** Save, Confirm, and the wait until the tab shows the saved employee again. */
    static void save(View page, String saved) {
        // Toasts are cleared first, so a toast left over from an earlier save with the same text
        // cannot end the wait.
        ShadowToast.reset();
        page.findViewById(R.id.btnSave).performClick();
        confirm();
        // The wait needs both the expected toast and a hidden spinner, so the tab has finished
        // showing the saved employee again.
        waitFor(saved, () -> saved.equals(latestToast()) && page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** The card's fragment of the given type, once its view is made. */
    static <T extends Fragment> T fragment(EmployeeCardActivity card, Class<T> type) {
        for (Fragment f : card.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        // Reached when no fragment of that type has a view yet.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The client, with each answer to a URL holding {@code marker} turned into an HTTP 500. */
    static OkHttpClient failing(OkHttpClient client, String marker) {
        // The interceptor goes on a builder made from the given client, and a new client is built;
        // callers keep the original to wrap again.
        return client.newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            // Only the status code is replaced, and the request still reaches the server. With the
            // marker "android_saveemployee", saves get a 500 while loads pass through.
            return chain.request().url().toString().contains(marker) ? r.newBuilder().code(500).build() : r;
        }).build();
    }

    /** Taps the photo and answers the picker with a small image. */
    static void pickPhoto(Activity card, View page) throws Exception {
        page.findViewById(R.id.imgItem).performClick();
        // The tap must have started an activity for result; its intent is handed back with the
        // result below.
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        File f = new File(card.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 16 by 16 PNG is written as picked.png in the cache dir; a later test deletes that
            // file to make the photo unreadable.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(card).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void hrAddsAnEmployeeWhoseTabsKeepTheNewIdAcrossRecreation() throws Exception {
        EmployeesActivity ea = openList(hr(), R.id.cardEmployees, EmployeesActivity.class);
        click(ea, R.id.btnNew);
        ActivityController<EmployeeCardActivity> c = Robolectric.buildActivity(EmployeeCardActivity.class,
                shadowOf(ea).getNextStartedActivity()).setup();
        View info = tab(c.get(), 0, EmployeeInfoFragment.class);
        info.findViewById(R.id.btnSave).performClick();
        confirm();
        // Saving with an empty ID is refused with this toast.
        assertEquals("ID Required!", latestToast());

        type(info, R.id.txtID, "E-100");
        type(info, R.id.txtFirstName, "Mia");
        type(info, R.id.txtLastName, "Cruz");
        type(info, R.id.txtBDate, "");
        // The date field is cleared, then its end icon opens the date picker, found by its
        // DATE_PICKER tag.
        info.findViewById(R.id.bdateLayout).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        waitFor("the date picker", () -> c.get().getSupportFragmentManager().findFragmentByTag("DATE_PICKER") != null);
        DialogFragment picker = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // Today is taken from the picker's UTC today and formatted the way the field shows dates.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(MaterialDatePicker.todayInUtcMilliseconds()));
        assertEquals(today, ((TextView) info.findViewById(R.id.txtBDate)).getText().toString());
        pickPhoto(c.get(), info);
        save(info, "Employee Saved!");

        JSONObject row = Db.row("SELECT unique_id, firstname, birthdate, image_location FROM employees WHERE id_number = 'E-100'");
        String id = row.getString("unique_id");
        assertEquals(today, row.getString("birthdate"));
        assertTrue(row.getString("image_location").startsWith("uploads/"));

        // Recreation rebuilds the activity; the title and first name must come back from the saved
        // id, not from fields typed before.
        c.recreate();
        EmployeeCardActivity card = c.get();
        assertEquals("EMPLOYEE : " + id, ((MaterialToolbar) card.findViewById(R.id.topBar)).getTitle().toString());
        assertEquals("Mia", ((TextView) tab(card, 0, EmployeeInfoFragment.class).findViewById(R.id.txtFirstName)).getText().toString());

        View pay = tab(card, 1, EmployeePayInfoFragment.class);
        type(pay, R.id.spinnerPayType, "Monthly");
        type(pay, R.id.txtDaily, "900");
        save(pay, "Employee Pay Saved!");
        View deductions = tab(card, 2, EmployeeDeductionFragment.class);
        type(deductions, R.id.spinnerDeductionType, "Manual");
        type(deductions, R.id.txtWTAX, "120");
        save(deductions, "Employee Deductions Saved!");

        // The pay and deduction saves are read back by the unique id that the info save produced.
        row = Db.row("SELECT pay_type, daily, deduction_type, wtax FROM employees WHERE unique_id = ?", Integer.parseInt(id));
        assertEquals("Monthly", row.getString("pay_type"));
        assertEquals(900.0, row.getDouble("daily"), 0.001);
        assertEquals("Manual", row.getString("deduction_type"));
        assertEquals(120.0, row.getDouble("wtax"), 0.001);
    }

    @Test
    public void payAndDeductionTabsMadeBeforeTheInfoSaveSendTheSavedId() throws Exception {
        EmployeesActivity ea = openList(hr(), R.id.cardEmployees, EmployeesActivity.class);
        click(ea, R.id.btnNew);
        EmployeeCardActivity card = Robolectric.buildActivity(EmployeeCardActivity.class,
                shadowOf(ea).getNextStartedActivity()).setup().get();
        // The pay and deduction tabs are made before the info save, and the checks below show the
        // same views are still in use.
        View pay = tab(card, 1, EmployeePayInfoFragment.class);
        View deductions = tab(card, 2, EmployeeDeductionFragment.class);
        View info = tab(card, 0, EmployeeInfoFragment.class);
        type(info, R.id.txtID, "E-200");
        type(info, R.id.txtFirstName, "Leo");
        type(info, R.id.txtLastName, "Santos");
        save(info, "Employee Saved!");

        assertEquals(pay, tab(card, 1, EmployeePayInfoFragment.class));
        type(pay, R.id.spinnerPayType, "Daily");
        type(pay, R.id.txtDaily, "700");
        save(pay, "Employee Pay Saved!");
        assertEquals(deductions, tab(card, 2, EmployeeDeductionFragment.class));
        type(deductions, R.id.spinnerDeductionType, "Manual");
        type(deductions, R.id.txtWTAX, "50");
        save(deductions, "Employee Deductions Saved!");

        // Both later saves landed on the row created by the info save, found by its ID number.
        JSONObject row = Db.row("SELECT pay_type, daily, wtax FROM employees WHERE id_number = 'E-200'");
        assertEquals("Daily", row.getString("pay_type"));
        assertEquals(700.0, row.getDouble("daily"), 0.001);
        assertEquals(50.0, row.getDouble("wtax"), 0.001);
    }

    /** A server error on a tab's save or load hides the spinner and says so; an unreadable photo is reported. */
    @Test
    public void serverErrorsAndAnUnreadablePhotoEndTheSpinnerWithAMessage() throws Exception {
        hr();
        // hr() signs in first; emp_id "3" opens an employee that already exists.
        EmployeeCardActivity card = launch(EmployeeCardActivity.class,
                new Intent(context(), EmployeeCardActivity.class).putExtra("emp_id", "3"));
        View info = tab(card, 0, EmployeeInfoFragment.class);
        EmployeeInfoFragment infoTab = fragment(card, EmployeeInfoFragment.class);
        // The original client is kept so each failing wrapper wraps the real client, not a
        // previous wrapper.
        OkHttpClient ok = infoTab.client;
        infoTab.client = failing(ok, "android_saveemployee");
        save(info, "Network Failed!");
        pickPhoto(card, info);
        save(info, "Network Failed!");
        // Now the save passes but the reload of the card fails, which must also end with the
        // message.
        infoTab.client = failing(ok, "android_employeecard");
        save(info, "Network Failed!");
        // With the picked file gone, the save cannot read the photo; the toast starts with "Photo
        // Failed!" and the spinner is hidden.
        new File(card.getCacheDir(), "picked.png").delete();
        info.findViewById(R.id.btnSave).performClick();
        confirm();
        assertTrue(latestToast().startsWith("Photo Failed!"));
        assertEquals(View.GONE, info.findViewById(R.id.progressBar).getVisibility());

        // The pay and deduction tabs each fail once on save and once on reload, through the same
        // two markers.
        View pay = tab(card, 1, EmployeePayInfoFragment.class);
        EmployeePayInfoFragment payTab = fragment(card, EmployeePayInfoFragment.class);
        payTab.client = failing(ok, "android_saveemployee");
        save(pay, "Network Failed!");
        payTab.client = failing(ok, "android_employeecard");
        save(pay, "Network Failed!");

        View deductions = tab(card, 2, EmployeeDeductionFragment.class);
        EmployeeDeductionFragment deductionsTab = fragment(card, EmployeeDeductionFragment.class);
        deductionsTab.client = failing(ok, "android_saveemployee");
        save(deductions, "Network Failed!");
        deductionsTab.client = failing(ok, "android_employeecard");
        save(deductions, "Network Failed!");
    }

    @Test
    public void aClearedSessionOpensTheLoginInsteadOfTheCard() {
        goesToLoginWithNoSession(EmployeeCardActivity.class, "emp_id");
    }
}
