/*
 * Shows a paged list of cost centers for the signed-in user's database. fetchItems requests one
 * page of LIMIT rows by GET from the URL that getApiUrl builds, and parseJson appends each
 * returned costcenter_id to the list the adapter shows. The scroll listener requests the next page
 * near the end of the list, and pull-to-refresh cancels the page in flight, resets paging and
 * reloads from page 1. currentPage, isLoading and isLastPage are shared by these paths and are
 * only changed on the UI thread.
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

import com.belrorex.ebisx_android.adapters.AdminCostCentersAdapter;
import com.belrorex.ebisx_android.models.CostCenterModel;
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

public class AdminCostCentersActivity extends BaseActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    MaterialButton btnNew;
    SwipeRefreshLayout swipeRefresh;
    OkHttpClient client = new OkHttpClient();
    private Call pageCall;
    private ArrayList<CostCenterModel> itemList = new ArrayList<>();
    String apiUrl = "https://backend.example/android_getcustomers.php?db_name=DBNAME&usecenter=CENTER";
    int currentCartId = -1;
    private AdminCostCentersAdapter itemsAdapter;
    boolean isLoggedIn;
    String email, db_name, username, usertype, userimage, usercenter;
    /**
     * Paging state: currentPage is the next page to request, isLoading stops overlapping requests,
     * and isLastPage is set once a page returns no rows.
     */
    private int currentPage = 1;
    private final int LIMIT = 20;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    SharedPreferences sp;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_cost_centers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("EBISX", Context.MODE_PRIVATE);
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
        MaterialToolbar topBar = findViewById(R.id.topBar);
        // The new-cost-center button shows for Administrator and Standard users and is hidden for
        // any other user type.
        if (usertype.equals("Administrator")) {
            btnNew.setVisibility(View.VISIBLE);
        } else if (usertype.equals("Standard")) {
            btnNew.setVisibility(View.VISIBLE);
        } else {
            btnNew.setVisibility(View.GONE);
        }

        topBar.setNavigationOnClickListener(v -> finish());

        itemsAdapter = new AdminCostCentersAdapter(itemList, this, usertype, db_name);
        recyclerView.setAdapter(itemsAdapter);

        this.apiUrl = "https://backend.example/android_getcenters.php?db_name=" + db_name;

        // Initial data fetch
        fetchItems();
        btnNew.setOnClickListener(v -> {
            Intent intent = new Intent(this, CostCenterCardActivity.class);
            intent.putExtra("costcenter_id", "");
            startActivity(intent);
        });
        // This is the manager the scroll listener reads from, so it has to be the one attached to
        // the list; it replaces the manager set at the top of onCreate.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Fetches once the last row is visible. For example, with 20 rows, the first
                // visible row at 12 and 8 rows visible, 12 + 8 = 20 >= 20. The >= 0 check skips
                // the -1 position reported before layout.
                if (!isLoading && !isLastPage &&
                        (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
                        firstVisibleItemPosition >= 0) {
                    fetchItems();
                }
            }
        });
        swipeRefresh.setOnRefreshListener(() -> {
            // Resetting page and end flag first makes the reload start at page 1. A page still on its
            // way is cancelled, so it never lands in the cleared list.
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage = false;
            itemList.clear();
            itemsAdapter.notifyDataSetChanged();
            fetchItems();
        });

        loadProfileImage(userimage);
    }

    /**
     * Builds the GET URL for one page. For page 2 the query is db_name from the session plus
     * page=2&limit=20.
     */
    private String getApiUrl(int page) {
        return "https://backend.example/android_getcenters.php?db_name=" + db_name
                + "&page=" + page + "&limit=" + LIMIT;
    }

    private void fetchItems() {
        // One request at a time, and none after the last page, so repeated scroll events do
        // nothing extra.
        if (isLoading || isLastPage) return;

        isLoading = true;
        // The progress bar is shown only while the first page loads.
        progressBar.setVisibility(currentPage == 1 ? View.VISIBLE : View.GONE);

        String urlPaging = getApiUrl(currentPage);

        Request request = new Request.Builder().url(urlPaging).build(); // Use the paginated URL

        // The call is stored so that pull-to-refresh can cancel it.
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call changes nothing, because the code that cancelled it has already
                // reset isLoading and started a fresh fetch.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false; swipeRefresh.setRefreshing(false); progressBar.setVisibility(View.GONE);
                    Toast.makeText(AdminCostCentersActivity.this, "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On an HTTP error only the flags and indicators are reset. currentPage stays, so
                // the same page is requested again on the next scroll or refresh.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> { isLoading = false; swipeRefresh.setRefreshing(false); progressBar.setVisibility(View.GONE); });
                    return;
                }
                // parseJson runs on the UI thread, which owns the adapter's list; a cancelled page
                // is dropped.
                String json = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
            }
        });
    }

    /**
     * Reads the AllUsers array and adds one CostCenterModel per element. optString yields an empty
     * id instead of throwing when costcenter_id is absent, so one such row does not end the page.
     * With 30 cost centers, pages 1 and 2 bring 20 and 10 rows, and page 3 is empty and sets
     * isLastPage.
     */
    private void parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.getJSONArray("AllUsers");
            if (arr.length() == 0) isLastPage = true;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                itemList.add(new CostCenterModel(
                        obj.optString("costcenter_id")
                ));
            }

            // This code is already on the UI thread, so the block runs immediately. currentPage
            // advances only after a successful parse.
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                itemsAdapter.notifyDataSetChanged();
                currentPage++;
            });

        } catch (Exception e) {
            // A malformed body or a missing AllUsers array ends here. isLoading is cleared without
            // advancing the page, so a later scroll retries it.
            runOnUiThread(() -> {
                isLoading = false; swipeRefresh.setRefreshing(false); progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "JSON Parse Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }
}
