/*
 * Home screen for a supervisor. onCreate reads the session from "EBISX", wires the cards, and
 * calls loadDashboardData, which posts email, db_name and usercenter and writes the returned
 * pending and posted counts into the two count views. Swipe-refresh reruns the same request. The
 * orders and posted-sales cards open CartListActivity with cart_type Pending or Posted; the other
 * cards and the sell button open their own screens.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

/**
 * POS supervisor home screen, built like CashierMenuActivity: it reads the session from "EBISX",
 * sends the user back to LoginActivity when email, db_name or usercenter is missing, and shows the
 * center's pending and posted order counts, each card opening its cart list.
 */
public class SupervisorMenuActivity extends BaseActivity {

    private OkHttpClient client = new OkHttpClient();
    private SharedPreferences sp;

    private SwipeRefreshLayout swipeRefresh;
    MaterialToolbar topBar;
    CardView cardOrders, cardPostedSales;
    private LinearLayout cardLogbox, cardItems, cardCategories;

    private TextView tvCenter, tvPostedSales, tvPendingOrders, tvName;

    private String email;
    private String username;
    private String usercenter;
    private String userimage;
    private String db_name;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_supervisor_menu;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        tvCenter = findViewById(R.id.tvCenter);
        tvPostedSales = findViewById(R.id.tvPostedSales);
        tvPendingOrders = findViewById(R.id.tvPendingOrders);
        tvName = findViewById(R.id.tvName);
        topBar = findViewById(R.id.topBar);
        cardOrders = findViewById(R.id.cardOrders);
        cardPostedSales = findViewById(R.id.cardPostedSales);
        cardLogbox = findViewById(R.id.cardLogbox);
        cardItems = findViewById(R.id.cardItems);
        cardCategories = findViewById(R.id.cardCategories);

        // Missing keys default to "" so the check below catches them.
        email = sp.getString("email", "");
        db_name = sp.getString("db_name", "");
        username = sp.getString("username", "");
        usercenter = sp.getString("usercenter", "");
        userimage = sp.getString("userimage", "");

        setSupportActionBar(topBar);
        tvCenter.setText(usercenter);
        tvName.setText(username);

        // An incomplete session is wiped whole before going to login, so no partial keys remain;
        // isEmpty also treats whitespace-only values as missing.
        if (isEmpty(email) || isEmpty(db_name) || isEmpty(usercenter)) {
            sp.edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        loadProfileImage(userimage);
        swipeRefresh.setOnRefreshListener(this::loadDashboardData);
        // The first load starts here; the listeners below are set only once the session has passed
        // the check.
        loadDashboardData();

        cardOrders.setOnClickListener(v -> openCartList("Pending"));
        cardPostedSales.setOnClickListener(v -> openCartList("Posted"));
        cardLogbox.setOnClickListener(v -> startActivity(new Intent(this, LogboxActivity.class)));
        cardItems.setOnClickListener(v -> {
            Intent i = new Intent(this, ItemsActivity.class);
            // ItemsActivity shows "ALL" as its title and sends it as the categoryid.
            i.putExtra("categoryid", "ALL");
            startActivity(i);
        });
        cardCategories.setOnClickListener(v -> startActivity(new Intent(this, CategoriesActivity.class)));

        MaterialButton btnSell = findViewById(R.id.btnSell);
        btnSell.setOnClickListener(v -> startActivity(new Intent(this, CustomersActivity.class)));
    }

    /**
     * Passes cartType as the "cart_type" extra, "Pending" or "Posted" from the two cards.
     */
    private void openCartList(String cartType) {
        Intent i = new Intent(this, CartListActivity.class);
        i.putExtra("cart_type", cartType);
        startActivity(i);
    }

    /**
     * Sends the three session values; the answer's pendingorders and postedorders go into the two
     * count views.
     */
    private void loadDashboardData() {
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .add("usercenter", usercenter)
                .build();

        Request request = new Request.Builder()
                .url("https://pos-backend.example/android_dashboarddata.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(SupervisorMenuActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The refresh spinner stops as soon as any answer arrives, before the status is
                // checked, so an error answer also ends the refresh.
                runOnUiThread(() -> swipeRefresh.setRefreshing(false));
                try {
                    // An answer outside the 2xx range leaves the shown counts as they were.
                    if (!response.isSuccessful()) return;

                    JSONObject obj = new JSONObject(response.body().string());
                    // Counts are shown as the strings the server sends, and "0" is shown when a
                    // key is missing.
                    String pendingorders = obj.optString("pendingorders", "0");
                    String postedorders = obj.optString("postedorders", "0");

                    runOnUiThread(() -> {
                        tvPendingOrders.setText(pendingorders);
                        tvPostedSales.setText(postedorders);
                    });
                } catch (Exception e) {
                    // Bad JSON is only logged, and the counts keep their previous text.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True for null, empty or whitespace-only text, so " " counts as empty.
     */
    private boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
