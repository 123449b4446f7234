/*
 * Shows one employee's card as a tabbed pager, the employee id coming from the emp_id intent extra
 * and shown in the toolbar title. onCreate reads the session from the EBISX preferences and passes
 * email, emp_id and userid to EmployeeCardTabAdapter, which supplies the pages; TabLayoutMediator
 * then links the tabs to them and sets their icons. When the stored session is not logged in, the
 * preferences are cleared and LoginActivity replaces this screen.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.viewpager2.widget.ViewPager2;

import com.belrorex.ebisx_android.adapters.EmployeeCardTabAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class EmployeeCardActivity extends BaseActivity {
    OkHttpClient client = new OkHttpClient();
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    String emp_id;
    ProgressBar progressBar;
    ShapeableImageView imgItem;
    String email, db_name, username, usertype, usercenter, userimage;
    int userid;
    boolean isLoggedIn;
    EditText txtName, txtEmail, txtPhone, txtAddress;
    com.google.android.material.textfield.MaterialAutoCompleteTextView spinnerCash, spinnerCharge;
    MaterialButton btnSave;

    @Override
    protected int getLayoutId() {
        // This activity never calls setContentView itself, so the layout it shows comes from this
        // value.
        return R.layout.activity_employee_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emp_id = getIntent().getStringExtra("emp_id");
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        // A missing emp_id extra gives the title EMPLOYEE : null through string concatenation.
        topBar.setTitle("EMPLOYEE : " + emp_id);

        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        // Login stores true, so a missing key (a cleared session) triggers the logout below too.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);
        // A missing userid reads as 0 and reaches the adapter as the string 0.
        userid = sp.getInt("userid", 0);

        EmployeeCardTabAdapter adapter = new EmployeeCardTabAdapter(
                this,
                email, emp_id, String.valueOf(userid)
        );
        viewPager.setAdapter(adapter);


        // Only positions 0 to 2 get an icon; any further tab is left without one.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            if (position == 0) tab.setIcon(R.drawable.ic_person);
            else if (position == 1) tab.setIcon(R.drawable.ic_add);
            else if (position == 2) tab.setIcon(R.drawable.ic_minus);
        }).attach();

        topBar.setNavigationOnClickListener(v -> finish());
        loadProfileImage(userimage);

        // The check runs after the pager and profile image are set up; clearing the whole file
        // removes every session key, and finish removes this screen so Back does not return to it.
        if (!isLoggedIn) {

            isLoggedIn = false;
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();
            startActivity(new Intent(EmployeeCardActivity.this, LoginActivity.class));
            finish();
            return;
        }

    }


}
