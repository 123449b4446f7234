/*
 * Shows an HR dashboard with employee, clock-in and clock-out counts returned by a backend, plus
 * cards that open the employee list and attendance screens. onCreate reads the user from the EBISX
 * preferences and sends the user to login when the email or database name is missing. It then
 * wires the cards, the swipe refresh and the Logbox button, and calls loadDashboardData. That
 * method posts email and db_name as a form and writes the three returned counts into the text
 * views on the UI thread. For some user types, the toolbar's module icon opens a dropdown that can
 * switch to the sales screen.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.cardview.widget.CardView;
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

public class HRActivity extends BaseActivity {
    TextView tvEmployees, tvClockins, tvClockouts;
    CardView cardClockIns, cardClockouts;
    LinearLayout cardEmployees, cardShifts;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    /**
     * One client serves every dashboard request from this screen.
     */
    OkHttpClient client = new OkHttpClient();

    boolean isLoggedIn;
    String email, db_name, username, usertype, usercenter,userimage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hractivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvEmployees = findViewById(R.id.tvEmployees);
        tvClockins = findViewById(R.id.tvClockins);
        tvClockouts = findViewById(R.id.tvClockouts);
        cardEmployees = findViewById(R.id.cardEmployees);
        cardShifts = findViewById(R.id.cardShifts);
        cardClockIns = findViewById(R.id.cardClockIns);
        cardClockouts = findViewById(R.id.cardClockouts);
        progressBar = findViewById(R.id.progressDashboard);

        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        userimage = sp.getString("userimage", null);
        // Called before the login check, so the picture is requested even when the screen is about
        // to close.
        loadProfileImage(userimage);

        MaterialToolbar topBar = findViewById(R.id.topBar);
        // Setting the toolbar as the action bar lets onCreateOptionsMenu place the module icon in
        // it.
        setSupportActionBar(topBar);

        // Force redirect if not logged in
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(db_name)) {
            // Reached when TextUtils.isEmpty finds email or db_name null or empty. The return
            // below skips all listeners and the first load.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        cardEmployees.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, EmployeesActivity.class);
            startActivity(i);
        });

        cardShifts.setOnClickListener(v -> {
            animatePress(v);
            // This card only shows a toast and opens no screen.
            Toast.makeText(this, "Item Sales clicked", Toast.LENGTH_SHORT).show();
        });

        // The clock-in and clock-out cards open the same attendance screen with no extra to tell
        // them apart.
        cardClockIns.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, AttendanceActivity.class);
            startActivity(i);
        });

        cardClockouts.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, AttendanceActivity.class);
            startActivity(i);
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(() -> {
            // Each pull sends a fresh request, and both callbacks stop the refresh spinner.
            loadDashboardData();
        });

        MaterialButton btnLogbox = findViewById(R.id.btnLogbox);
        btnLogbox.setOnClickListener(v -> {
            Intent i = new Intent(this, LogboxActivity.class);
            // Writes the current email, username and db_name back, with isLoggedIn set to true, so
            // those keys hold the current values when Logbox opens.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("email", email);
            editor.putString("username", username);
            editor.putString("db_name", db_name);
            editor.putBoolean("isLoggedIn", true);
            editor.apply();
            startActivity(i);
        });

        loadDashboardData();
    }

    /**
     * Shrinks the view to 95% over 80 ms, then the end action grows it back to full size over
     * another 80 ms, giving a 160 ms press pulse.
     */
    private void animatePress(View view) {
        view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(() ->
                        view.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(80)
                                .start()
                )
                .start();
    }




    private void loadDashboardData() {
        // Repeats the login check on each refresh. On the first call, onCreate has already
        // returned early for null or empty values, so both strings are non-empty here.
        if (email.isEmpty() || db_name.isEmpty()) {
            // Redirect to login
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_hrdata.php")
                .post(body)
                .build();

        // The callbacks run on an OkHttp background thread, so every view change is posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    // Shows the IOException message to the user; the counts keep their last
                    // values.
                    Toast.makeText(HRActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Spinners stop first for any reply, including an HTTP error status, and the body
                // is still parsed afterwards.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                });
                String resBody = response.body().string();
                Log.e("LOGIN_RESPONSE", resBody);
                try {
                    JSONObject obj = new JSONObject(resBody);
                    // Each count falls back to "0" when its key is missing. A body that is not
                    // JSON throws and only prints the stack trace, leaving the old counts on
                    // screen.
                    String employees = obj.optString("employees", "0");
                    String clockins = obj.optString("clockins", "0");
                    String clockouts = obj.optString("clockouts", "0");

                    runOnUiThread(() -> {
                        tvEmployees.setText(employees);
                        tvClockins.setText(clockins);
                        tvClockouts.setText(clockouts);
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds a bottom sheet with profile, settings and logout options; each option dismisses the
     * sheet after it acts.
     */
    private void showProfilePopup() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.popup_bottom, null);

        dialog.setContentView(view);

        view.findViewById(R.id.optProfile).setOnClickListener(v -> {
            startActivity(new Intent(HRActivity.this, ProfileActivity.class));
            dialog.dismiss();
        });

        view.findViewById(R.id.optSettings).setOnClickListener(v -> {
            Toast.makeText(this, "Settings clicked", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        view.findViewById(R.id.optLogout).setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            // Logout clears every key in EBISX, then starts login as a new task with the old task
            // cleared, so Back cannot return here.
            prefs.edit().clear().apply();
            startActivity(new Intent(HRActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            dialog.dismiss();
        });

        dialog.show();
    }


    private void showModulesDropdown(View anchor) {
        // The dropdown appears only for Standard or Administrator users; for any other user type
        // the tap does nothing.
        if (usertype.equals("Standard") || usertype.equals("Administrator")) {
            PopupMenu popup = new PopupMenu(this, anchor, Gravity.END);

            popup.getMenuInflater().inflate(R.menu.hr_module_dropdown, popup.getMenu());

            popup.setOnMenuItemClickListener(item -> {
                int id = item.getItemId();
                if (id == R.id.module_accounting) {
                    Toast.makeText(this, "Receipts", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.module_supply) {
                    Toast.makeText(this, "Supply Chain", Toast.LENGTH_SHORT).show();
                } else if (id == R.id.module_sales) {
                    // Choosing sales opens MainActivity and closes this screen; the accounting and
                    // supply items only show toasts.
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }

                // Returning false reports the click as not consumed.
                return false;
            });
            popup.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.top_menu, menu);

        MenuItem moduleItem = menu.findItem(R.id.action_module);
        // The module item uses a custom action view, so the icon is set and tinted on the inner
        // ImageView rather than through the menu item.
        View actionView = moduleItem.getActionView();
        ImageView imgModule = actionView.findViewById(R.id.action_icon);
        imgModule.setImageResource(R.drawable.ic_modules);


        int purple = getResources().getColor(R.color.ebisx_purple);
        // SRC_IN paints the icon's opaque pixels purple and keeps its transparent areas.
        imgModule.setColorFilter(purple, PorterDuff.Mode.SRC_IN);

        // Handle click
        imgModule.setOnClickListener(v -> {
            // The tapped icon becomes the anchor, so the dropdown opens beside it, aligned to its
            // end edge.
            showModulesDropdown(v);
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
