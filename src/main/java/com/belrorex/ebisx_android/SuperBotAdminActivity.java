/*
 * Shows a dashboard of counts (pending users, all users, unresolved items) fetched by POSTing the
 * session's email, database name and center to a backend script. Taps on its cards open user,
 * rules and log screens. onCreate reads the session from the "EBISX" preferences and, if the email
 * or database name is blank, clears them and goes to login. Otherwise it starts the first fetch,
 * and pulling down the SwipeRefreshLayout repeats it. Network callbacks run off the main thread,
 * so every view update is posted back with runOnUiThread. The toolbar menu adds two icon buttons
 * that open the module and search popups.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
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

public class SuperBotAdminActivity extends BaseActivity {
    CardView cardAllUsers, cardPending, cardUnresolved, cardAllRules;
    MaterialButton btnAddUser;
    MaterialToolbar topBar;
    private SharedPreferences sp;
    private TextView tvCenter, tvUnresolved, tvAllUsers, tvPendingUsers, tvBalance;
    private LinearLayout cardUsers, cardDatabase;
    /**
     * These default to empty strings, not null, so the later checks and form fields never receive
     * null for a missing key.
     */
    private String username, usertype, usercenter, email, db_name, userimage;
    int userid;
    private boolean isLoggedIn;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * A single client for this activity, reused by every dashboard refresh.
     */
    private OkHttpClient client = new OkHttpClient();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_super_bot_admin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        tvCenter = findViewById(R.id.tvCenter);
        tvUnresolved = findViewById(R.id.tvUnresolved);
        tvAllUsers = findViewById(R.id.tvAllUsers);
        tvPendingUsers = findViewById(R.id.tvPendingUsers);
        tvBalance = findViewById(R.id.tvBalance);
        btnAddUser = findViewById(R.id.btnAddUser);

        topBar = findViewById(R.id.topBar);
        cardUnresolved = findViewById(R.id.cardUnresolved);
        cardAllUsers = findViewById(R.id.cardAllUsers);
        cardPending = findViewById(R.id.cardPending);
        // Initialize LinearLayouts
        cardUsers = findViewById(R.id.cardUsers);
        cardDatabase = findViewById(R.id.cardDatabase);
        cardAllRules = findViewById(R.id.cardAllRules);

        email = sp.getString("email", "");
        db_name = sp.getString("db_name", "");
        username = sp.getString("username", "");
        usertype = sp.getString("usertype", "");
        usercenter = sp.getString("usercenter", "");
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        userimage = sp.getString("userimage", "");
        userid = sp.getInt("userid", 0);

        setSupportActionBar(topBar);
        // The refresh listener is set before the session check; if that check fails, the activity
        // finishes before any refresh can happen.
        swipeRefresh.setOnRefreshListener(this::loadDashboardData);

        // isEmpty also treats whitespace-only values as missing. Unlike the settings screens, a
        // failed check here wipes all "EBISX" preferences before going to login, so a half-filled
        // session is not left behind.
        if (isEmpty(email) || isEmpty(db_name)) {
            isLoggedIn = false;
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Starts the first fetch, which returns at once; the counters fill in when the response
        // arrives.
        loadDashboardData();
        loadProfileImage(userimage);

        // Each card plays the press animation and starts its screen at the same moment, so the
        // animation does not delay navigation.
        cardPending.setOnClickListener(v -> {
            animatePress(v);
            Intent intent = new Intent(this, SuperBotUsersActivity.class);
            intent.putExtra("status_type", "Pending");
            startActivity(intent);
        });

        // cardAllUsers and cardUsers open the same users list with "All".
        cardAllUsers.setOnClickListener(v -> {
            animatePress(v);
            Intent intent = new Intent(this, SuperBotUsersActivity.class);
            intent.putExtra("status_type", "All");
            startActivity(intent);
        });

        // The rules list gets "All" here and "Unresolved" from cardUnresolved, under the same
        // extra key that the users list uses.
        cardAllRules.setOnClickListener(v -> {
            animatePress(v);
            Intent intent = new Intent(this, SuperBotChatRulesActivity.class);
            intent.putExtra("status_type", "All");
            startActivity(intent);
        });

        cardUnresolved.setOnClickListener(v -> {
            animatePress(v);
            Intent intent = new Intent(this, SuperBotChatRulesActivity.class);
            intent.putExtra("status_type", "Unresolved");
            startActivity(intent);
        });

        cardDatabase.setOnClickListener(v -> {
            animatePress(v);
            Intent intent = new Intent(this, LogboxActivity.class);
            startActivity(intent);
        });

        cardUsers.setOnClickListener(v -> {
            animatePress(v);
            Intent intent = new Intent(this, SuperBotUsersActivity.class);
            intent.putExtra("status_type", "All");
            startActivity(intent);
        });

        // Opens the user card with an empty useremail extra.
        btnAddUser.setOnClickListener(v -> {
            Intent intent = new Intent(this, SuperBotUserCardActivity.class);
            intent.putExtra("useremail", "");
            startActivity(intent);
        });
    }

    /**
     * Shrinks the view to 95% over 80 ms, then the end action scales it back to full size over
     * another 80 ms, 160 ms in all.
     */
    private void animatePress(View view) {
        view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(() -> {
                    view.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(80)
                            .start();
                })
                .start();
    }

    private void loadDashboardData() {
        // Uses String.isEmpty without trimming, and the fields are non-null because their defaults
        // are empty strings. onCreate's stricter trimming check has already passed for these same
        // values, so this check cannot fail for them.
        if (email.isEmpty() || db_name.isEmpty()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Sent as a URL-encoded form; usercenter is an empty string when the key was never stored.
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .add("usercenter", usercenter)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_superbotdata.php")
                .post(formBody)
                .build();

        // enqueue runs the call on OkHttp's background threads, so both callbacks have to post
        // view changes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the spinner stops and the exception message is shown; the counters
                // keep their previous values.
                runOnUiThread(() -> {
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    Toast.makeText(SuperBotAdminActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The spinner is stopped before the status or body is checked, so it stops
                // whatever the outcome.
                runOnUiThread(() -> {
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                });

                try {
                    // An error status closes the response and leaves the counters unchanged, with
                    // no message.
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }

                    // string() reads the whole body and closes it. A body that is not a JSON
                    // object throws here and ends up in the catch below.
                    String resBody = response.body().string();
                    JSONObject obj = new JSONObject(resBody);

                    // optString returns the "0" default for missing keys and turns numeric JSON
                    // values into text, so 12 becomes "12".
                    String pendingusers = obj.optString("pendingusers", "0");
                    String allusers = obj.optString("allusers", "0");
                    String unresolved = obj.optString("unresolved", "0");
                    String unknown = obj.optString("unknown", "0");
                    String dbcount = obj.optString("dbcount", "0");

                    runOnUiThread(() -> {
                        tvPendingUsers.setText(pendingusers);
                        // tvBalance and tvAllUsers both show the allusers count.
                        tvBalance.setText(allusers);
                        tvAllUsers.setText(allusers);
                        tvUnresolved.setText(unresolved);
                    });

                } catch (Exception e) {
                    // Any parsing error is only logged, and the screen keeps its old numbers.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showModulesDropdown(View anchor) {
        // Gravity.END aligns the popup to the end edge of the tapped icon.
        PopupMenu popup = new PopupMenu(this, anchor, Gravity.END);
        popup.getMenuInflater().inflate(R.menu.module_dropdown, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            // Only HR opens a screen, and it also finishes this one so back does not return here;
            // the other two entries only show a toast. Returning false leaves the click
            // unconsumed.
            if (id == R.id.module_hr) {
                startActivity(new Intent(this, HRActivity.class));
                finish();
            } else if (id == R.id.module_supply) {
                Toast.makeText(this, "Supply Chain", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.module_accounting) {
                Toast.makeText(this, "Accounting", Toast.LENGTH_SHORT).show();
            }
            return false;
        });
        popup.show();
    }

    private void showSearchDropdown(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor, Gravity.END);
        popup.getMenuInflater().inflate(R.menu.search_dropdown, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            // Each entry only shows a toast with its name.
            if (id == R.id.search_invoice) {
                Toast.makeText(this, "Invoice", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.search_purchase) {
                Toast.makeText(this, "Purchase", Toast.LENGTH_SHORT).show();
            } else if (id == R.id.search_entry) {
                Toast.makeText(this, "Journal Entry", Toast.LENGTH_SHORT).show();
            }
            return false;
        });
        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);
        // Both items need an action view that contains R.id.action_icon; otherwise the lookups
        // below throw a NullPointerException.
        MenuItem moduleItem = menu.findItem(R.id.action_module);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        ImageView moduleView = moduleItem.getActionView().findViewById(R.id.action_icon);
        ImageView searchView = searchItem.getActionView().findViewById(R.id.action_icon);

        searchView.setImageResource(R.drawable.ic_search);
        moduleView.setImageResource(R.drawable.ic_more);

        int purpleColor = getResources().getColor(R.color.ebisx_purple);
        // SRC_IN replaces the icon's colors with the purple while keeping its shape.
        searchView.setColorFilter(purpleColor, PorterDuff.Mode.SRC_IN);
        moduleView.setColorFilter(purpleColor, PorterDuff.Mode.SRC_IN);

        // Each icon's own listener opens its popup anchored on the tapped icon.
        searchView.setOnClickListener(v -> showSearchDropdown(v));
        moduleView.setOnClickListener(v -> showModulesDropdown(v));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This only passes the call through; the two action icons handle their clicks with their
        // own listeners.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Null, empty and whitespace-only strings all count as empty, so "  " is empty.
     */
    private boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
