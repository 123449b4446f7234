/*
 * Shows a paged, searchable list of employees read from a backend as JSON, twenty rows per
 * request. onCreate reads the signed-in user's details from the EBISX preferences, wires the views
 * and asks for page 1. Reaching the end of the list while scrolling, running a search or pulling
 * to refresh asks for more. fetchItems sends one OkHttp request at a time, guarded by isLoading
 * and isLastPage, and hands the body to parseJson, which appends rows to itemList and advances
 * currentPage. Search and refresh cancel any pending call, clear the list and start again from
 * page 1.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.EmployeesAdapter;
import com.belrorex.ebisx_android.models.EmployeesModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeesActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private EditText searchBox;
    private MaterialButton btnNew;
    int userid;
    private SharedPreferences sp;
    private String email, db_name, username, usertype, usercenter, userimage;
    /**
     * Rows for every page loaded so far, in page order. The list is given to the adapter, and
     * notifyDataSetChanged is called after each change so the list redraws.
     */
    private final ArrayList<EmployeesModel> itemList = new ArrayList<>();
    private EmployeesAdapter adapter;

    /**
     * One-based number of the next page to request. It advances only after a full page is parsed,
     * so a failed request asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Page size sent as the limit parameter; a reply shorter than this marks the last page.
     */
    private final int LIMIT = 20;
    /**
     * isLoading blocks a second request while one is pending. isLastPage stops all paging until a
     * search or refresh clears it.
     */
    private boolean isLoading = false, isLastPage = false;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * The latest page request, kept so that a search or refresh can cancel it.
     */
    private Call pageCall;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_employees;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initPreferences();
        initViews();
        setupNewButton();
        setupToolbar();
        setupRecycler();
        setupSearch();
        setupSwipeRefresh();
        setupBottomBar();

        // First page load; the search box is still empty here, so an empty search parameter is
        // sent.
        fetchItems();
    }

    private void initPreferences() {
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        userimage = sp.getString("userimage", null);
        userid = sp.getInt("userid", 0);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerCarts);
        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        searchBox = findViewById(R.id.searchBox);
        btnNew = findViewById(R.id.btnNew);
    }

    private void setupNewButton() {
        btnNew.setOnClickListener(v -> {
            Intent i = new Intent(this, EmployeeCardActivity.class);
            // An empty emp_id extra is sent when the card screen is opened from this button.
            i.putExtra("emp_id", "");
            startActivity(i);
        });
    }
    private void setupToolbar() {
        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setNavigationOnClickListener(v -> finish());
    }

    private void setupRecycler() {
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        adapter = new EmployeesAdapter(itemList, this, usertype, db_name);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Only downward scrolling can reach the end of the list, so upward and zero moves
                // are ignored.
                if (dy <= 0) return;
                int visible = lm.getChildCount();
                int total = lm.getItemCount();
                int first = lm.findFirstVisibleItemPosition();

                // Loads more once the last row is on screen. With 8 rows visible starting at
                // position 12 of 20, 8 + 12 = 20 reaches the total and the next page is requested;
                // the flags stop duplicate requests while scrolling continues.
                if (!isLoading && !isLastPage && (visible + first >= total)) {
                    fetchItems();
                }
            }
        });
    }

    private void setupSearch() {
        TextInputLayout searchLayout = findViewById(R.id.searchLayout);

        searchBox.setOnEditorActionListener((v, actionId, e) -> {
            // Only the keyboard's search action starts a new search; other editor actions return
            // false and are left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                resetAndSearch();
                return true;
            }
            return false;
        });

        // The layout's end icon also restarts the search from page 1 with the current text.
        searchLayout.setEndIconOnClickListener(v -> resetAndSearch());
    }

    private void resetAndSearch() {
        // isLastPage must be reset before fetchItems, which returns at once while it is true. A page
        // still on its way is cancelled, so it never lands in the cleared list.
        if (pageCall != null) pageCall.cancel();
        isLoading = false;
        currentPage = 1;
        isLastPage = false;
        itemList.clear();
        adapter.notifyDataSetChanged();
        fetchItems();
    }

    private void setupSwipeRefresh() {
        // Same reset as resetAndSearch; the refresh spinner is cleared by finishLoading once page
        // 1 returns or fails.
        swipeRefresh.setOnRefreshListener(() -> {
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage = false;
            itemList.clear();
            adapter.notifyDataSetChanged();
            fetchItems();
        });
    }

    private void setupBottomBar() {
        // Loads the stored profile picture; the value is null when no image was saved.
        loadProfileImage( userimage);
    }

    // -------------------- Fetch Data -----------------------------

    private String getApiUrl() {
        // Built from the current state, so currentPage and the search box must be up to date
        // before the call. The trimmed search text is percent-encoded, so "ann lee" is sent as
        // "ann%20lee".
        return "https://backend.example/android_getemployees.php" +
                "?db_name=" + db_name +
                "&search=" + Uri.encode(searchBox.getText().toString().trim()) +
                "&page=" + currentPage +
                "&limit=" + LIMIT;
    }

    private void fetchItems() {
        // isLoading is set here and cleared in finishLoading, or by a search or refresh that cancels
        // the call. Every other callback path must reach finishLoading, or no further page is ever
        // fetched.
        if (isLoading || isLastPage) return;

        isLoading = true;
        // The large progress bar shows only for the first page; later pages load without it.
        if (currentPage == 1) progressBar.setVisibility(View.VISIBLE);

        Request request = new Request.Builder()
                .url(getApiUrl())
                .build();

        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call was already reset by the search or refresh that cancelled it.
                // Skipping finishLoading keeps the isLoading flag set for the request that
                // replaced it.
                if (call.isCanceled()) return;
                runOnUiThread(EmployeesActivity.this::finishLoading);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status ends loading without changing the page, so the next scroll
                // to the end asks for the same page again.
                if (!response.isSuccessful()) {
                    runOnUiThread(EmployeesActivity.this::finishLoading);
                    return;
                }
                // parseJson runs on the UI thread, which owns the adapter's list; a cancelled page
                // is dropped.
                String json = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
            }
        });
    }

    private void parseJson(String json) {
        try {
            // A body that is not JSON, or that lacks the AllUsers array, throws here and lands in
            // the catch, which only clears the loading state.
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("AllUsers");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                // Missing fields fall back to the org.json defaults: 0 for optInt, NaN for
                // optDouble and an empty string for optString.
                itemList.add(new EmployeesModel(

                        o.optInt("unique_id"),
                        o.optString("firstname"),
                        o.optString("middlename"),
                        o.optString("lastname"),

                        o.optDouble("rate"),
                        o.optDouble("daily"),

                        o.optString("address"),
                        o.optString("phone"),
                        o.optString("mobile"),
                        o.optString("status"),
                        o.optString("department"),
                        o.optString("image_location"),
                        o.optString("position"),

                        o.optDouble("commission_rate"),
                        o.optString("commission_type"),

                        o.optDouble("sss_ee"),
                        o.optDouble("sss_er"),
                        o.optDouble("sss_ecc"),

                        o.optDouble("phic_ee"),
                        o.optString("employment_status"),
                        o.optString("date_hired"),

                        o.optDouble("phic_er"),
                        o.optDouble("hdmf_ee"),
                        o.optDouble("hdmf_er"),
                        o.optDouble("wtax"),

                        o.optString("tin"),
                        o.optString("sss_id"),
                        o.optString("phic_id"),
                        o.optString("hdmf_id"),
                        o.optString("pay_type"),
                        o.optString("emp_group"),
                        o.optString("id_number"),

                        o.optDouble("allowance"),
                        o.optString("deduction_type"),
                        o.optString("quota"),
                        o.optString("quota_factor"),
                        o.optString("branch"),
                        o.optString("city_address"),
                        o.optString("date_separated"),
                        o.optString("costcenter"),

                        o.optDouble("deduction1"),
                        o.optDouble("deduction2"),
                        o.optDouble("deduction3"),
                        o.optDouble("deduction4"),
                        o.optDouble("deduction5"),
                        o.optDouble("deduction6"),
                        o.optDouble("deduction7"),
                        o.optDouble("deduction8"),
                        o.optDouble("deduction9"),
                        o.optDouble("deduction10"),
                        o.optString("birthdate"),

                        o.optDouble("income1"),
                        o.optDouble("income2"),
                        o.optDouble("income3"),
                        o.optDouble("income4"),
                        o.optDouble("income5"),
                        o.optDouble("income6"),
                        o.optDouble("income7"),
                        o.optDouble("income8"),
                        o.optDouble("income9"),
                        o.optDouble("income10"),
                        o.optString("account_number"),
                        o.optString("bank")
                ));
            }

            // With LIMIT 20, a reply of 20 rows moves currentPage from 1 to 2, while a reply of 7
            // rows sets isLastPage and ends paging; an empty reply also ends it.
            if (arr.length() < LIMIT) isLastPage = true;
            else currentPage++;

            // Clears isLoading and both spinners, then redraws the list with the appended rows.
            runOnUiThread(() -> {
                finishLoading();
                adapter.notifyDataSetChanged();
            });

        } catch (Exception e) {
            // On failure, currentPage and isLastPage keep their values, so the same page is
            // requested again later.
            runOnUiThread(this::finishLoading);
        }
    }

    private void finishLoading() {
        // Both indicators are cleared every time, because a load can start from onCreate, a search
        // or a swipe.
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }
}
