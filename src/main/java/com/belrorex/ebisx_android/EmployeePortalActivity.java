/*
 * Shows an employee dashboard with attendance totals: days, hours, lates, overtime and undertime.
 * onCreate reads the session values from the "EBISX" preferences and opens LoginActivity if no
 * email is stored. Otherwise it wires the cards, pull-to-refresh and the Logbox button, then calls
 * loadDashboardData. loadDashboardData posts the email and database name, and its callback hides
 * both loading indicators before filling the five counters. The toolbar's module icon opens a
 * module menu for Standard and Administrator users, and a bottom sheet offers profile, settings
 * and logout.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EmployeePortalActivity extends BaseActivity {

    LinearLayout cardSchedule, cardDTR;
    /**
     * Session values copied from shared preferences in onCreate; the requests and the module menu
     * read them.
     */
    String email, db_name, username, usertype, userimage, usercenter;
    boolean isLoggedIn;
    ProgressBar progressBar;
    OkHttpClient client = new OkHttpClient();
    SwipeRefreshLayout swipeRefresh;
    TextView tvDays, tvHrs, tvLates, tvOT, tvUndertime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_employee_portal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvLates = findViewById(R.id.tvLates);
        tvHrs = findViewById(R.id.tvHrs);
        tvDays = findViewById(R.id.tvDays);
        tvOT = findViewById(R.id.tvOT);
        tvUndertime = findViewById(R.id.tvUndertime);
        cardSchedule = findViewById(R.id.cardSchedule);
        cardDTR = findViewById(R.id.cardDTR);
        progressBar = findViewById(R.id.progressDashboard);

        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        userimage = sp.getString("userimage", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);

        loadProfileImage(userimage);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        setSupportActionBar(topBar);

        // Safe to dereference here, because setSupportActionBar has just installed the toolbar as
        // the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // BLOCK ACCESS IF NOT LOGGED IN
        if (email == null) {
            // Only a null email is caught here, before any listener or request is set up;
            // loadDashboardData handles an empty one.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // Both cards play the press animation and then only show a toast.
        cardSchedule.setOnClickListener(v -> {
            animatePress(v);

            Toast.makeText(this, "Orders clicked", Toast.LENGTH_SHORT).show();

        });

        cardDTR.setOnClickListener(v -> {
            animatePress(v);
            Toast.makeText(this, "Item Sales clicked", Toast.LENGTH_SHORT).show();
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        // A pull runs the same load as startup, and both callbacks stop the refresh spinner.
        swipeRefresh.setOnRefreshListener(() -> loadDashboardData());

        MaterialButton btnLogbox = findViewById(R.id.btnLogbox);
        btnLogbox.setOnClickListener(v -> {
            Intent i = new Intent(this, LogboxActivity.class);

            // Writes the session values back before opening Logbox; apply() keeps keys it does not
            // touch, such as userimage and usercenter.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("email", email);
            editor.putString("username", username);
            editor.putString("usertype", usertype);
            editor.putString("db_name", db_name);
            editor.putBoolean("isLoggedIn", true);
            editor.apply();

            startActivity(i);
        });


        loadDashboardData();
    }

    /**
     * Shrinks the view to 95% over 80 ms, and the end action scales it back over another 80 ms, so
     * a press takes 160 ms.
     */
    private void animatePress(View view) {
        view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(() -> view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(80)
                        .start())
                .start();
    }

    private void loadDashboardData() {
        // An empty email or database name sends the user to login and finishes this screen.
        if (email.isEmpty() || db_name.isEmpty()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .build();

        Request request = new Request.Builder()
                .url("https://api.example/android_employeedata.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(EmployeePortalActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The indicators are hidden for every response, including non-2xx ones, whose body
                // is still parsed below.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                });

                // The body is read on the worker thread; only the view updates are posted to the
                // UI thread.
                final String resBody = response.body().string();
                Log.e("LOGIN_RESPONSE", resBody);

                try {
                    JSONObject obj = new JSONObject(resBody);

                    // A missing key shows as "0" instead of failing the parse.
                    final String daysattended = obj.optString("daysattended", "0");
                    final String hrsattended = obj.optString("hrsattended", "0");
                    final String regularot = obj.optString("regularot", "0");
                    final String lates = obj.optString("lates", "0");
                    final String undertime = obj.optString("undertime", "0");

                    runOnUiThread(() -> {
                        tvDays.setText(daysattended);
                        tvHrs.setText(hrsattended);
                        tvLates.setText(lates);
                        tvOT.setText(regularot);
                        tvUndertime.setText(undertime);
                    });

                } catch (Exception e) {
                    // A parse error is only printed, so the counters keep their previous values.
                    e.printStackTrace();
                }

            }
        });
    }

    private void showProfilePopup() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.popup_bottom, null);

        dialog.setContentView(view);

        view.findViewById(R.id.optProfile).setOnClickListener(v -> {
            Intent i = new Intent(this, ProfileActivity.class);
            startActivity(i);
            dialog.dismiss();
        });

        view.findViewById(R.id.optSettings).setOnClickListener(v -> {
            Toast.makeText(this, "Settings clicked", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        view.findViewById(R.id.optLogout).setOnClickListener(v -> {
            SharedPreferences prefs =
                    getSharedPreferences("EBISX", MODE_PRIVATE);
            // Clearing every key ends the session. The new-task and clear-task flags drop the back
            // stack, so Back cannot return to the dashboard.
            prefs.edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            dialog.dismiss();
        });


        dialog.show();
    }

    private void showModulesDropdown(View anchor) {
        // Only the Standard and Administrator user types get a menu; for any other type a tap does
        // nothing.
        if(usertype.equals("Standard") || usertype.equals("Administrator")) {
            PopupMenu popup = new PopupMenu(this, anchor, Gravity.END);

            popup.getMenuInflater().inflate(R.menu.hr_module_dropdown, popup.getMenu());

            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();

                if (id == R.id.module_accounting) {
                    Toast.makeText(this, "Receipts", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.module_supply) {
                    Toast.makeText(this, "Supply Chain", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.module_sales) {
                    // Opening MainActivity also finishes this activity. The other two entries only
                    // show a toast.
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
                return false;
            });

            popup.show();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);

        MenuItem moduleItem = menu.findItem(R.id.action_module);

        // The module item uses a custom action view, so the click listener is set on its icon.
        ImageView moduleView = moduleItem.getActionView()
                .findViewById(R.id.action_icon);

        moduleView.setImageResource(R.drawable.ic_modules);

        int color = getResources().getColor(com.belrorex.ebisx_android.R.color.ebisx_purple);
        // SRC_IN paints the icon's visible pixels purple and keeps their alpha.
        moduleView.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);

        moduleView.setOnClickListener(v -> showModulesDropdown(v));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
