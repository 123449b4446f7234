/*
 * Lists item categories in a RecyclerView. It reads the session from the "EBISX" preferences,
 * shows the New button only for the Administrator and Standard user types, and posts a paged
 * request for categories. The adapter's list is filled with an "ALL" entry followed by each
 * returned itemgroupid. The adapter holds this same itemList instance, so the list is cleared and
 * refilled in place on the main thread, and notifyDataSetChanged redraws it. Swipe-to-refresh
 * reruns loadCategories, and New opens CategoryCardActivity.
 */
package com.belrorex.ebisx_android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.CategoriesAdapter;
import com.belrorex.ebisx_android.models.CategoriesModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesActivity extends BaseActivity {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    MaterialButton btnNew;

    CategoriesAdapter adapter;
    /**
     * This list is shared with the adapter by reference, so it is changed in place and never
     * reassigned.
     */
    ArrayList<CategoriesModel> itemList = new ArrayList<>();

    OkHttpClient client = new OkHttpClient();

    String email;
    String db_name;
    String usercenter;
    String userimage;

    String apiUrl = "https://pos-backend.example/android_getcategories.php?db_name=DBNAME&usecenter=CENTER";

    SharedPreferences sp;
    boolean isLoggedIn;
    String username, usertype;
    SwipeRefreshLayout swipeRefresh;
    /**
     * This is -1 when the activity was started without a cart_id extra, and it is passed to the
     * adapter unchanged.
     */
    int currentCartId = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_categories;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        recyclerView = findViewById(R.id.recyclerCarts);
        progressBar = findViewById(R.id.progressBar);
        btnNew = findViewById(R.id.btnNew);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Intent intent = getIntent();
        currentCartId = intent.getIntExtra("cart_id", -1);

        // Load SharedPreferences
        email = sp.getString("email", null);
        // These defaults are null, so loadCategories has to test email for null as well as empty.
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        userimage = sp.getString("userimage", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);

        MaterialToolbar topBar = findViewById(R.id.topBar);

        // Any other user type, including null from a missing key, hides the New button.
        if ("Administrator".equals(usertype))
            btnNew.setVisibility(View.VISIBLE);
        else if ("Standard".equals(usertype))
            btnNew.setVisibility(View.VISIBLE);
        else
            btnNew.setVisibility(View.GONE);

        // Toolbar navigation click
        topBar.setNavigationOnClickListener(v -> {
            finish();
        });

        // The adapter is created before the first load, so the success callback always has an
        // adapter to notify.
        adapter = new CategoriesAdapter(itemList, this, usertype, currentCartId, db_name);
        recyclerView.setAdapter(adapter);

        // This load starts before swipeRefresh is assigned. That works because the callback's
        // runOnUiThread block is queued on the main thread and runs only after onCreate has
        // returned.
        loadCategories();

        btnNew.setOnClickListener(v -> {

            Intent cardIntent = new Intent(CategoriesActivity.this, CategoryCardActivity.class);
            cardIntent.putExtra("itemgroupid", "");
            startActivity(cardIntent);

        });

        swipeRefresh = findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(() -> {
            loadCategories();
        });

// Load image
        loadProfileImage(userimage);

    }

    private void loadCategories() {
        // This redirects to login without clearing the stored preferences.
        if (email == null || email.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // Sends only the email with fixed paging: page 1, a limit of 100 rows and an empty search
        // string.
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("page", "1")
                .add("limit", "100")
                .add("search", "")
                .build();

        Request request = new Request.Builder()
                .url("https://pos-backend.example/android_getcategories.php")
                .post(formBody)
                .build();

        // OkHttp runs both callbacks on its own thread, not the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CategoriesActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // The body is read even on a non-2xx reply, so an error page that is not JSON
                    // ends up in the catch as a parse error.
                    String json = response.body().string();
                    JSONObject jsonObject = new JSONObject(json);
                    // The reply must contain an "AllUsers" array; getJSONArray throws if it is
                    // absent.
                    JSONArray jsonArray = jsonObject.getJSONArray("AllUsers");

                    // Rows are collected in a local list off the main thread, so itemList is
                    // changed only inside runOnUiThread.
                    List<CategoriesModel> rows = new ArrayList<>();

                    // Add ALL category at index 0
                    rows.add(new CategoriesModel("ALL"));

                    // Every element needs an itemgroupid string. For example, two returned objects
                    // give three rows: ALL, the first id and the second id.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        rows.add(new CategoriesModel(
                                obj.getString("itemgroupid")
                        ));
                    }

                    // Views and the adapter (and so its list) may only be touched on the main thread.
                    runOnUiThread(() -> {
                        itemList.clear();
                        itemList.addAll(rows);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        adapter.notifyDataSetChanged();
                    });

                } catch (Exception e) {
                    // On any parsing failure, including a missing key, the previous list stays and
                    // the message is shown as a toast.
                    runOnUiThread(() ->
                            Toast.makeText(CategoriesActivity.this, "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show()
                    );
                }
            }
        });
    }
}
