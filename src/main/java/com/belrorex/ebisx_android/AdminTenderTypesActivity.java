/*
 * Shows the tender types of the stored db_name in a list that grows by pages of LIMIT rows as the
 * user scrolls. onCreate reads the signed-in user from the "EBISX" preferences, wires the adapter
 * and starts the first fetchItems. The scroll listener asks for later pages, and swipe-to-refresh
 * calls reload, which cancels the pending call and starts again at page 1. Unlike the customer and
 * item lists there is no search box, and each page is fetched with a GET whose parameters travel
 * in the query string.
 */
package com.belrorex.ebisx_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.AdminTenderTypesAdapter;
import com.belrorex.ebisx_android.models.TendersModel;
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

/**
 * Lists the tender types for the stored db_name through paged GET requests; New and each row's
 * Edit open TenderCardActivity.
 */
public class AdminTenderTypesActivity extends BaseActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    MaterialButton btnNew;
    SwipeRefreshLayout swipeRefresh;
    OkHttpClient client = new OkHttpClient();
    /**
     * Latest page request; reload cancels it so a late reply cannot add rows to the cleared list.
     */
    private Call pageCall;
    /**
     * Passed to the adapter in onCreate and afterwards only cleared or appended to, each change
     * followed by notifyDataSetChanged.
     */
    private ArrayList<TendersModel> itemList = new ArrayList<>();
    private AdminTenderTypesAdapter itemsAdapter;
    boolean isLoggedIn;
    String email, db_name, username, usertype, userimage, usercenter;
    /**
     * Page number for the next request, starting at 1; raised after each parsed page and reset by
     * reload.
     */
    private int currentPage = 1;
    /**
     * Sent as the "limit" query parameter; a page shorter than this does not stop paging.
     */
    private final int LIMIT = 20;
    /**
     * True while a request is open, so scroll events cannot ask for the same page twice.
     */
    private boolean isLoading = false;
    /**
     * Set when a page returns no rows; fetchItems stays idle until reload clears it.
     */
    private boolean isLastPage = false;

    SharedPreferences sp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_tender_types;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("EBISX", Context.MODE_PRIVATE);
        recyclerView = findViewById(R.id.recyclerCarts);
        progressBar = findViewById(R.id.progressBar);
        btnNew = findViewById(R.id.btnNew);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        userimage = sp.getString("userimage", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        // Only "Administrator" and "Standard" see the New button.
        if ("Administrator".equals(usertype) || "Standard".equals(usertype)) {
            btnNew.setVisibility(View.VISIBLE);
        } else {
            btnNew.setVisibility(View.GONE);
        }

        topBar.setNavigationOnClickListener(v -> finish());

        itemsAdapter = new AdminTenderTypesAdapter(itemList, this, usertype, db_name);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(itemsAdapter);

        fetchItems();

        btnNew.setOnClickListener(v -> {
            Intent intent = new Intent(this, TenderCardActivity.class);
            // An empty tenderid opens the card to create a new tender type.
            intent.putExtra("tenderid", "");
            startActivity(intent);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Worked case: with 20 rows, first visible position 15 and 5 rows on screen, 15 +
                // 5 = 20 reaches the total and the next page is fetched. An empty list gives
                // position -1 and fails the last test.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Fetches the next page once the last row is on screen.
                if (!isLoading && !isLastPage &&
                        (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
                        firstVisibleItemPosition >= 0) {
                    fetchItems();
                }
            }
        });
        swipeRefresh.setOnRefreshListener(this::reload);

        loadProfileImage(userimage);
    }

    /**
     * Reached only from swipe-to-refresh. isLoading is reset here because the cancelled call's
     * onFailure returns without calling done, and fetchItems would otherwise do nothing.
     */
    private void reload() {
        // A page still on its way is cancelled, so it never lands in the cleared list.
        if (pageCall != null) pageCall.cancel();
        isLoading = false;
        currentPage = 1;
        isLastPage = false;
        itemList.clear();
        itemsAdapter.notifyDataSetChanged();
        fetchItems();
    }

    /**
     * Requests page currentPage and returns at once; the reply arrives on an OkHttp thread. It
     * does nothing while a page is loading or after the last page.
     */
    private void fetchItems() {
        if (isLoading || isLastPage) return;

        isLoading = true;
        progressBar.setVisibility(currentPage == 1 ? View.VISIBLE : View.GONE);
        // Worked case: page 2 of 20 rows ends the query with "&page=2&limit=20"; db_name is
        // appended as read from the preferences.
        Request request = new Request.Builder()
                .url("https://backend.example/android_gettendertypes.php?db_name=" + db_name
                        + "&page=" + currentPage + "&limit=" + LIMIT)
                .build();

        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // reload has already reset the flags and started a new request; calling done here
                // would clear isLoading while that request is still open.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    done();
                    Toast.makeText(AdminTenderTypesActivity.this, "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failing status only ends the loading state, so the next scroll to the end asks
                // for the same page again.
                if (!response.isSuccessful()) {
                    runOnUiThread(AdminTenderTypesActivity.this::done);
                    return;
                }
                // The body is read on the background thread, and the UI-thread block drops it if
                // reload cancelled the call meanwhile.
                String json = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
            }
        });
    }

    private void done() {
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Maps each entry of the "AllUsers" array to a TendersModel; a missing field becomes an empty
     * string. It is called on the UI thread, so its runOnUiThread blocks run at once.
     */
    private void parseJson(String json) {
        try {
            JSONArray arr = new JSONObject(json).getJSONArray("AllUsers");
            ArrayList<TendersModel> page = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                page.add(new TendersModel(
                        obj.optString("tenderid"),
                        obj.optString("tendername"),
                        obj.optString("tendertype")
                ));
            }

            runOnUiThread(() -> {
                // Only an empty page ends paging.
                if (page.isEmpty()) isLastPage = true;
                itemList.addAll(page);
                done();
                itemsAdapter.notifyDataSetChanged();
                // Worked case: page 1 with 12 rows moves currentPage to 2. Page 2 with no rows
                // sets isLastPage and moves currentPage to 3, and fetching stops there.
                currentPage++;
            });

        } catch (Exception e) {
            // Malformed JSON or a missing "AllUsers" array lands here. currentPage is not
            // advanced, so the next fetch retries that page.
            runOnUiThread(() -> {
                done();
                Toast.makeText(this, "JSON Parse Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }
}
