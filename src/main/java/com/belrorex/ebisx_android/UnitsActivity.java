/*
 * List screen for units. onCreate reads the session from "EBISX", shows the New button only to
 * Administrator and Standard users, and starts the first fetchItems. fetchItems sends a GET for
 * the current db_name and hands the body to parseJson on the UI thread. parseJson appends each
 * returned unitid to itemList, the list given to UnitsAdapter. Swipe-to-refresh empties that list,
 * clears isLastPage and fetches again, and the New button opens UnitCardActivity in add mode.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.UnitsAdapter;
import com.belrorex.ebisx_android.models.UnitsModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitsActivity extends BaseActivity {
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    MaterialButton btnNew;
    String username,db_name,usertype,email,userimage,usercenter;
    OkHttpClient client = new OkHttpClient();
    boolean isLoggedIn;
    SharedPreferences sp;
    private UnitsAdapter itemsAdapter;
    /**
     * The same list is passed to UnitsAdapter; it is cleared and appended to in place, and the
     * adapter is notified afterwards.
     */
    private ArrayList<UnitsModel> itemList = new ArrayList<>();
    String apiUrl = "https://backend.example/android_getunits.php";
    private int currentPage = 1;
    /**
     * isLoading blocks a second request while one is in flight. isLastPage is set when a fetch
     * returns no units and blocks further fetches until a swipe refresh resets it.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_units;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        recyclerView = findViewById(R.id.recyclerCarts);
        progressBar = findViewById(R.id.progressBar);
        btnNew = findViewById(R.id.btnNew);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefresh = findViewById(R.id.swipeRefresh);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        userimage = sp.getString("userimage", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        // Find toolbar
        MaterialToolbar topBar = findViewById(R.id.topBar);

        // usertype comes straight from preferences, and the match here is case-sensitive; any
        // other value hides the button.
        if (usertype.equals("Administrator")) {
            btnNew.setVisibility(View.VISIBLE);
        } else if (usertype.equals("Standard")) {
            btnNew.setVisibility(View.VISIBLE);
        } else {
            btnNew.setVisibility(View.GONE);
        }

        // Handle nav (back) button
        topBar.setNavigationOnClickListener(v -> {
            finish();
        });
        itemsAdapter = new UnitsAdapter(itemList, this,usertype, db_name);
        recyclerView.setAdapter(itemsAdapter);
        apiUrl = "https://backend.example/android_getunits.php?db_name=" + db_name;

        fetchItems();

        btnNew.setOnClickListener(v -> {
            Intent intent = new Intent(UnitsActivity.this, UnitCardActivity.class);
            // An empty unitid is what puts UnitCardActivity in add mode.
            intent.putExtra("unitid","");
            startActivity(intent);
        });

        // The list is emptied and the adapter notified before fetching, so the old rows vanish at
        // once. If a fetch is already running, fetchItems returns early and the pending response
        // refills the cleared list.
        swipeRefresh.setOnRefreshListener(() -> {
            isLastPage = false;
            itemList.clear();
            itemsAdapter.notifyDataSetChanged();
            fetchItems();
        });
        loadProfileImage(userimage);
    }



    /**
     * The URL is built on each call from the current db_name; it carries no page number, so each
     * fetch requests the same URL.
     */
    private String getApiUrl() {
        return "https://backend.example/android_getunits.php?db_name=" + db_name;
    }

    private void fetchItems() {
        if (isLoading || isLastPage) return;

        isLoading = true;

        Request request = new Request.Builder()
                .url(getApiUrl())
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    isLoading = false;
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(UnitsActivity.this, "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();

                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-2xx status only the loading flag and the refresh spinner are reset, and
                // no message is shown.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> {
                        isLoading = false;
                        swipeRefresh.setRefreshing(false);
                    });
                    return;
                }

                // parseJson runs on the UI thread, which owns the adapter's list.
                String json = response.body().string();
                runOnUiThread(() -> parseJson(json));
            }
        });
    }

    private void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // getJSONArray throws when AllUnits is missing or is not an array, and the catch
            // reports that as a parse error.
            JSONArray arr = obj.getJSONArray("AllUnits");

            // An empty array is the only case that sets isLastPage.
            if (arr.length() == 0) {
                isLastPage = true;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                UnitsModel item = new UnitsModel(
                        o.getString("unitid")
                );
                // Rows are appended, never replaced, so the clear in the refresh handler is what
                // keeps a reload from duplicating them.
                itemList.add(item);
            }

            // parseJson already runs on the UI thread, so this block runs right away; it resets
            // the flags only after every row has been added.
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                itemsAdapter.notifyDataSetChanged();
            });

        } catch (Exception e) {
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                Toast.makeText(UnitsActivity.this, "JSON Parse Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }
}
