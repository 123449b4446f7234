/*
 * Shows customers in a list that grows by pages of LIMIT rows as the user scrolls, filtered on the
 * server by the search box text. onCreate reads the signed-in user from the "EBISX" preferences,
 * wires the adapter and starts the first fetchItems. The scroll listener asks for later pages. The
 * search key, the search icon and swipe-to-refresh go through reload, which cancels the pending
 * call and restarts at page 1. fetchItems posts one page request at a time, and parseJson appends
 * the rows, advances currentPage and clears isLoading through done; every change to the list and
 * the paging flags happens on the UI thread.
 */
package com.belrorex.ebisx_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.AdminCustomersAdapter;
import com.belrorex.ebisx_android.models.CustomerModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the customers page by page, with a server-side search; New and each row's Edit open
 * CustomerCardActivity.
 */
public class AdminCustomersActivity extends BaseActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    MaterialButton btnNew;
    SwipeRefreshLayout swipeRefresh;
    EditText searchBox;
    OkHttpClient client = new OkHttpClient();
    /**
     * Holds the latest page request so reload can cancel it; each fetchItems call replaces it.
     */
    private Call pageCall;
    /**
     * Passed to the adapter at creation and afterwards only cleared or appended to, each change
     * followed by notifyDataSetChanged.
     */
    private ArrayList<CustomerModel> itemList = new ArrayList<>();
    private AdminCustomersAdapter itemsAdapter;
    boolean isLoggedIn;
    String email, db_name, username, usertype, userimage, usercenter;
    /**
     * Next page number to request, counting from 1; raised after each parsed page and set back to
     * 1 by reload.
     */
    private int currentPage = 1;
    /**
     * Sent as the "limit" field of each request; paging stops on an empty page, not on a page
     * shorter than this.
     */
    private final int LIMIT = 20;
    /**
     * True from the moment a request is built until done runs, so scrolling cannot ask for the
     * same page twice.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back empty; fetchItems then does nothing until reload clears it.
     */
    private boolean isLastPage = false;

    SharedPreferences sp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_customers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("EBISX", Context.MODE_PRIVATE);
        recyclerView = findViewById(R.id.recyclerCarts);
        progressBar = findViewById(R.id.progressBar);
        btnNew = findViewById(R.id.btnNew);
        searchBox = findViewById(R.id.searchBox);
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

        itemsAdapter = new AdminCustomersAdapter(itemList, this, usertype, db_name);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(itemsAdapter);

        fetchItems();

        // The search key and the search icon both reload from page 1 with the box's text.
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                reload();
                return true;
            }
            return false;
        });
        TextInputLayout searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setEndIconOnClickListener(v -> reload());

        btnNew.setOnClickListener(v -> {
            Intent intent = new Intent(this, CustomerCardActivity.class);
            // An empty customerid opens the card to create a new customer.
            intent.putExtra("customerid", "");
            startActivity(intent);
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Worked case: with 20 rows loaded, first visible position 14 and 6 rows on
                // screen, 14 + 6 = 20 reaches the total and the next page is requested. An empty
                // list reports position -1, which the last test rejects.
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
     * Restarts from page 1 with the current search text. isLoading is cleared by hand because the
     * cancelled call's onFailure returns early and never calls done; without this, fetchItems
     * would return at once.
     */
    private void reload() {
        // A page still on its way is cancelled, so it never lands in the cleared list.
        if (pageCall != null) pageCall.cancel();
        isLoading = false;
        currentPage = 1;
        isLastPage = false;
        // Rows of the previous search are dropped before the fetch, so new results are not
        // appended after them.
        itemList.clear();
        itemsAdapter.notifyDataSetChanged();
        fetchItems();
    }

    /**
     * Sends a request for page currentPage with the trimmed search text and returns at once; the
     * reply arrives on an OkHttp thread. An empty search box sends an empty "search" field.
     */
    private void fetchItems() {
        if (isLoading || isLastPage) return;

        isLoading = true;
        // Only the first page shows the progress bar; later pages load below the existing rows
        // without it.
        progressBar.setVisibility(currentPage == 1 ? View.VISIBLE : View.GONE);
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("page", String.valueOf(currentPage))
                .add("limit", String.valueOf(LIMIT))
                .add("search", searchBox.getText().toString().trim())
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_getcustomers.php")
                .post(formBody)
                .build();

        // Stored before enqueue so that a reload coming after this point cancels this very call.
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call was dropped by reload, which already reset the flags and
                // started a new request; calling done here would clear isLoading for that newer
                // request.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    done();
                    Toast.makeText(AdminCustomersActivity.this, "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status only ends the loading state. No rows are added and
                // currentPage stays, so the next scroll to the end asks for the same page again.
                if (!response.isSuccessful()) {
                    runOnUiThread(AdminCustomersActivity.this::done);
                    return;
                }
                // The body is read on the background thread. On the UI thread the cancelled check
                // then drops a page that reload has discarded in the meantime.
                String json = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
            }
        });
    }

    /**
     * Ends a request whatever its outcome: allows the next fetch and stops both the swipe spinner
     * and the page-1 progress bar.
     */
    private void done() {
        isLoading = false;
        swipeRefresh.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Turns the "AllUsers" array into CustomerModel rows; a field missing from a row becomes an
     * empty string through optString. This runs on the UI thread already, so its runOnUiThread
     * blocks run at once.
     */
    private void parseJson(String json) {
        try {
            JSONArray arr = new JSONObject(json).getJSONArray("AllUsers");
            ArrayList<CustomerModel> page = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                page.add(new CustomerModel(
                        obj.optString("customerid"),
                        obj.optString("customername"),
                        obj.optString("imagelocation")
                ));
            }

            runOnUiThread(() -> {
                // Only an empty page ends paging.
                if (page.isEmpty()) isLastPage = true;
                itemList.addAll(page);
                done();
                itemsAdapter.notifyDataSetChanged();
                // Worked case: page 1 returns 20 rows and currentPage becomes 2. If page 3 returns
                // 0 rows, isLastPage is set and currentPage still moves to 4, but nothing more is
                // fetched until reload.
                currentPage++;
            });

        } catch (Exception e) {
            // Malformed JSON or a body without "AllUsers" lands here. currentPage and isLastPage
            // are unchanged, so the next fetch retries the same page.
            runOnUiThread(() -> {
                done();
                Toast.makeText(this, "JSON Parse Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }
}
