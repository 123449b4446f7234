/*
 * Shows the cashier dashboard. It reads the session values from the "EBISX" preferences and sends
 * the user to login if email, db_name or usercenter is blank. Otherwise it fills in the name and
 * center, loads the profile image and fetches the pending and posted order counts from the
 * backend. The count request runs on OkHttp's background thread, and every view update is posted
 * back with runOnUiThread. Swipe-to-refresh reruns the same fetch, and most cards play a short
 * press animation before opening another screen or showing a toast.
 */
package com.belrorex.ebisx_android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class CashierMenuActivity extends BaseActivity {

    /**
     * A single client serves this activity instance, and every dashboard load or refresh enqueues
     * a new call on it.
     */
    private OkHttpClient client = new OkHttpClient();
    private SharedPreferences sp;

    private SwipeRefreshLayout swipeRefresh;
    MaterialToolbar topBar;
    CardView cardSales, cardStockRequest, cardInventory, cardExpense, cardCashPullout;
    private LinearLayout cardLogbox, cardItems, cardCategories;

    private TextView tvCenter, tvPostedSales, tvPendingOrders, tvName;

    private String email;
    private String username;
    private String usertype;
    private String usercenter;
    private String userimage;
    private boolean isLoggedIn;
    private String db_name;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashier_menu;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "EBISX" is the same preferences file that CategoriesActivity reads its session values
        // from.
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        swipeRefresh = findViewById(R.id.swipeRefresh);

        tvCenter = findViewById(R.id.tvCenter);
        tvPostedSales = findViewById(R.id.tvPostedSales);
        tvPendingOrders = findViewById(R.id.tvPendingOrders);
        tvName = findViewById(R.id.tvName);
        topBar = findViewById(R.id.topBar);

        cardLogbox = findViewById(R.id.cardLogbox);
        cardItems = findViewById(R.id.cardItems);
        cardCategories = findViewById(R.id.cardCategories);

        cardInventory = findViewById(R.id.cardInventory);
        cardCashPullout = findViewById(R.id.cardCashPullout);
        cardExpense = findViewById(R.id.cardExpense);
        cardStockRequest = findViewById(R.id.cardStockRequest);
        cardSales = findViewById(R.id.cardSales);

        // Missing keys fall back to "" rather than null, which lets loadDashboardData call
        // isEmpty() on email and db_name directly without a null check.
        email = sp.getString("email", "");
        db_name = sp.getString("db_name", "");
        username = sp.getString("username", "");
        usertype = sp.getString("usertype", "");
        usercenter = sp.getString("usercenter", "");
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        userimage = sp.getString("userimage", "");

        setSupportActionBar(topBar);

        tvCenter.setText(usercenter);
        tvName.setText(username);

        // The session check runs after the name and center are shown but before any listener or
        // network call is set up. A blank session clears every stored preference, opens
        // LoginActivity and returns, so nothing below runs. Whitespace-only values count as blank
        // through the isEmpty helper.
        if (isEmpty(email) || isEmpty(db_name) || isEmpty(usercenter)) {
            isLoggedIn = false;
            sp.edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        loadProfileImage(userimage);
        // Pull-to-refresh reuses the same loader, and both network callbacks switch the spinner
        // off again.
        swipeRefresh.setOnRefreshListener(this::loadDashboardData);
        loadDashboardData();

        cardSales.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, CartListActivity.class);
            i.putExtra("cart_type", "Pending");
            startActivity(i);
        });

        cardExpense.setOnClickListener(v -> {
            animatePress(v);
            // This card and the cash pullout card only show a toast and open no screen.
            Toast.makeText(this, "Item Sales clicked", Toast.LENGTH_SHORT).show();
        });

        cardCashPullout.setOnClickListener(v -> {
            animatePress(v);
            Toast.makeText(this, "Receivables clicked", Toast.LENGTH_SHORT).show();
        });

        cardLogbox.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, LogboxActivity.class);
            startActivity(i);
        });

        cardItems.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, ItemsActivity.class);
            // "ALL" is the same id that CategoriesActivity puts in its first row.
            i.putExtra("categoryid", "ALL");
            startActivity(i);
        });

        cardCategories.setOnClickListener(v -> {
            animatePress(v);
            Intent i = new Intent(this, CategoriesActivity.class);
            startActivity(i);
        });

        // The sell button is looked up locally and opens CustomersActivity without the press
        // animation.
        MaterialButton btnSell = findViewById(R.id.btnSell);

        btnSell.setOnClickListener(v -> {
            Intent i = new Intent(this, CustomersActivity.class);
            startActivity(i);
        });
    }

    /**
     * Shrinks the view to 95% over 80 ms, and the end action scales it back to 100% over another
     * 80 ms, giving a 160 ms pulse. It runs alongside any startActivity in the same click.
     */
    private void animatePress(View v) {
        v.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(80)
                .withEndAction(() ->
                        v.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(80)
                                .start()
                )
                .start();
    }

    /**
     * Posts email, db_name and usercenter as form fields and shows two counts from the JSON reply.
     */
    private void loadDashboardData() {

        // Unlike the check in onCreate, this one uses String.isEmpty, so only a truly empty value
        // redirects, and it does not clear the preferences.
        if (email.isEmpty() || db_name.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .add("usercenter", usercenter)
                .build();

        Request request = new Request.Builder()
                .url("https://pos-backend.example/android_dashboarddata.php")
                .post(body)
                .build();

        // enqueue delivers both callbacks off the main thread, which is why every view access
        // below is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                    Toast.makeText(CashierMenuActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                // The spinner is stopped before the status is checked, so it also stops when the
                // reply is non-2xx or fails to parse.
                runOnUiThread(() -> {
                    if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                });

                try {
                    // A non-2xx reply leaves the previously shown counts in place.
                    if (!response.isSuccessful()) return;

                    String resBody = response.body().string();
                    JSONObject obj = new JSONObject(resBody);

                    // A missing key shows "0", and optString turns a numeric value into text, so
                    // {"pendingorders":3} displays "3".
                    String pendingorders = obj.optString("pendingorders", "0");
                    String postedorders = obj.optString("postedorders", "0");

                    runOnUiThread(() -> {
                        tvPendingOrders.setText(pendingorders);
                        tvPostedSales.setText(postedorders);
                    });

                } catch (Exception e) {
                    // A body that is not valid JSON is only logged, and the counts stay unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * null, "" and "   " all count as empty here.
     */
    private boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
