/*
 * Lists the cost centers of the stored db_name, filters them locally as the user types, and stores
 * the tapped one in the "EBISX" preferences before opening the menu screen for the user's type.
 * itemList holds the fetched set and filteredList, which backs the adapter, is rebuilt from it by
 * filterItems. fetchItems posts the response to parseJson on the UI thread, and swipe refresh
 * reruns the same fetch. A response without success = true clears the list, resets the stored
 * usercenter to "" and opens MainActivity.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.CostCenterAdapter;
import com.belrorex.ebisx_android.models.CostCenterModel;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CostCenterActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<CostCenterModel> itemList = new ArrayList<>();
    /**
     * The adapter's backing list; it is refilled from itemList, never fetched directly.
     */
    ArrayList<CostCenterModel> filteredList = new ArrayList<>();
    CostCenterAdapter itemsAdapter;
    String apiUrl = "https://backend.example/android_getcenters.php?db_name=DBNAME&usecenter=CENTER";
    OkHttpClient client = new OkHttpClient();
    ProgressBar progressBar;
    EditText searchBox;
    SharedPreferences sp;
    String email, db_name, usertype, username, userimage, cart_type;
    boolean isLoggedIn;
    SwipeRefreshLayout swipeRefresh;
    int userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_center);

        Intent intent = getIntent();
        cart_type = intent.getStringExtra("cart_type");

        recyclerView = findViewById(R.id.recyclerCostCenter);
        progressBar = findViewById(R.id.progressBar);
        searchBox = findViewById(R.id.searchBox);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        MaterialToolbar topBar = findViewById(R.id.topBar);
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        userimage = sp.getString("userimage", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        userid = sp.getInt("userid", 0);

        topBar.setNavigationOnClickListener(v -> finish());

        itemsAdapter = new CostCenterAdapter(filteredList, this);

        // Row taps go to selectCostCenter with the tapped model.
        itemsAdapter.setOnItemClickListener(this::selectCostCenter);

        swipeRefresh = findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(() -> fetchItems());

        recyclerView.setAdapter(itemsAdapter);

        // Reassigned before the first fetchItems, so every request, refreshes included, goes to
        // this URL.
        apiUrl = "https://backend.example/android_getcenters.php?db_name=" + db_name;

        fetchItems();

        // Filters on every keystroke; only onTextChanged does work.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterItems(s.toString());
            }
        });
    }

    /**
     * The progress bar and the refresh spinner are hidden on the failure, success and parse-error
     * paths.
     */
    private void fetchItems() {
        progressBar.setVisibility(View.VISIBLE);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(apiUrl).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(CostCenterActivity.this, "API Error", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.e("API_RESPONSE", json);
                // Stops the refresh spinner before parsing, so success and both error paths all
                // end it.
                runOnUiThread(() -> swipeRefresh.setRefreshing(false));
                // parseJson runs on the UI thread, which owns the adapter's lists.
                runOnUiThread(() -> parseJson(json));
            }
        });
    }

    private void parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);

            // A missing "success" key counts as false and takes the failure path.
            boolean success = root.optBoolean("success", false);

            // Failure path: the editor rewrites only the listed keys, so other stored values such
            // as userid are kept, and MainActivity is started without finishing this screen.
            if (!success) {
                String msg = root.optString("message", "No data returned");

                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CostCenterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    itemList.clear();
                    filteredList.clear();
                    itemsAdapter.notifyDataSetChanged();

                    Intent i = new Intent(CostCenterActivity.this, MainActivity.class);

                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("email", email);
                    editor.putString("username", username);
                    editor.putString("usertype", usertype);
                    editor.putString("usercenter", "");
                    editor.putString("username", username);
                    editor.putString("userimage", userimage);
                    editor.putString("db_name", db_name);
                    editor.putBoolean("isLoggedIn", true);
                    editor.apply();
                    startActivity(i);
                });
                return;
            }

            // Each row must carry a string "costcenter_id"; a missing key or a missing "AllUsers"
            // array throws and ends in the parse-error toast.
            JSONArray arr = root.getJSONArray("AllUsers");

            itemList.clear();
            filteredList.clear();

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                CostCenterModel item = new CostCenterModel(
                        o.getString("costcenter_id")
                );
                itemList.add(item);
            }

            // After each load the filtered view starts as the full fetched set.
            filteredList.addAll(itemList);

            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                itemsAdapter.notifyDataSetChanged();
            });

        } catch (Exception e) {
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CostCenterActivity.this, "JSON Parse Error", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * Case-insensitive substring match; "adm" matches "ADMIN", and empty text keeps every item.
     */
    private void filterItems(String text) {
        filteredList.clear();
        for (CostCenterModel item : itemList) {
            if (item.getCostCenter().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * The preferences are written before routing: Standard and Administrator open MainActivity,
     * POS User opens CashierMenuActivity, and POS Supervisor opens SupervisorMenuActivity. Any
     * other type stores the center and opens nothing. A null usertype throws inside the try and
     * shows the "JSON error" toast, with the center already saved.
     */
    private void selectCostCenter(CostCenterModel item) {
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("email", email);
            editor.putInt("userid", userid);
            editor.putString("username", username);
            editor.putString("usertype", usertype);
            editor.putString("usercenter", item.getCostCenter());
            editor.putString("username", username);
            editor.putString("db_name", db_name);
            editor.putBoolean("isLoggedIn", true);
            editor.apply();

            if (usertype.equals("Standard")) {
                startActivity(new Intent(CostCenterActivity.this, MainActivity.class));
            }else if (usertype.equals("POS User")) {
                startActivity(new Intent(CostCenterActivity.this, CashierMenuActivity.class));
            }else if (usertype.equals("POS Supervisor")) {
                startActivity(new Intent(CostCenterActivity.this, SupervisorMenuActivity.class));
            }else if (usertype.equals("Administrator")) {
                startActivity(new Intent(CostCenterActivity.this, MainActivity.class));
            }

        } catch (Exception e) {
            Toast.makeText(CostCenterActivity.this, "JSON error", Toast.LENGTH_SHORT).show();
        }
    }
}
