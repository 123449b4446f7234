/*
 * Shows a paged, pull-to-refresh list of tax records for the database stored in shared
 * preferences, with a button that opens a blank tax card. onCreate reads the stored user fields,
 * attaches TaxesAdapter to itemList and loads page one through fetchItems. A scroll listener calls
 * fetchItems again whenever the last row comes into view. fetchItems sends a GET for currentPage
 * with OkHttp and passes the response text to parseJson on the UI thread, which appends rows and
 * advances currentPage. The isLoading and isLastPage flags gate every fetch, and the refresh
 * handler resets them along with the page number and the list.
 */
package com.belrorex.ebisx_android;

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

import com.belrorex.ebisx_android.adapters.TaxesAdapter;
import com.belrorex.ebisx_android.models.TaxesModel;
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

public class TaxesActivity extends BaseActivity {
    OkHttpClient client = new OkHttpClient();
    /**
     * The request for the page now in flight, kept so the refresh handler can cancel it before
     * clearing the list.
     */
    private Call pageCall;
    ProgressBar progressBar;
    String db_name;
    RecyclerView recyclerView;
    private TaxesAdapter itemsAdapter;
    /**
     * Backing list shared with TaxesAdapter; it is changed only on the UI thread, and each change
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<TaxesModel> itemList = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;
    String apiUrl = "https://backend.example/android_gettaxes.php"; // full API
    String email, username, usertype, usercenter, userimage;
    int currentCartId = -1;
    boolean isLoggedIn;
    MaterialButton btnNew;
    SharedPreferences sp;

    // pagination
    private int currentPage = 1;
    /**
     * Page size sent as the limit parameter of every request.
     */
    private final int LIMIT = 20;
    /**
     * True from the moment a request is built until its callback or parseJson clears it, so
     * further scroll events cannot start a second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back with no rows; only the refresh handler clears it.
     */
    private boolean isLastPage = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_taxes;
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

        // SharedPreferences
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        userimage = sp.getString("userimage", null);
        usercenter = sp.getString("usercenter", null);


        isLoggedIn = sp.getBoolean("isLoggedIn", true);

        // Toolbar navigation
        MaterialToolbar topBar = findViewById(R.id.topBar);

        // The new-record button shows for Administrator and Standard users and is hidden for any
        // other user type.
        if (usertype.equals("Administrator")) {
            btnNew.setVisibility(View.VISIBLE);
        } else if (usertype.equals("Standard")) {
            btnNew.setVisibility(View.VISIBLE);
        } else {
            btnNew.setVisibility(View.GONE);
        }

        topBar.setNavigationOnClickListener(v -> {
            finish();
        });

        itemsAdapter = new TaxesAdapter(itemList, TaxesActivity.this,usertype,db_name);
        recyclerView.setAdapter(itemsAdapter);

        apiUrl = apiUrl + "?db_name=" + db_name;

        // Load first page
        fetchItems();

        // New button = open TaxCardActivity with blank tax_id
        btnNew.setOnClickListener(v -> {
            Intent i = new Intent(TaxesActivity.this, TaxCardActivity.class);
            i.putExtra("tax_id", ""); // blank for new
            startActivity(i);
        });

        // Infinite scroll listener
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    // The last row is in view when the first visible index plus the visible count
                    // reaches the item count. For example, with 20 rows loaded, first visible
                    // index 12 and 8 rows on screen, 12 + 8 = 20 ≥ 20, so page 2 is fetched. The
                    // position check skips the -1 returned while nothing is laid out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        fetchItems();
                    }
                }
            }
        });

        // Swipe refresh
        swipeRefresh.setOnRefreshListener(() -> {
            // Both flags must be reset before calling fetchItems, because it returns at once while
            // isLoading or isLastPage is true. A page still on its way is cancelled, so it never
            // lands in the cleared list.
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
     * Builds each page URL; for page 3 the query ends in page=3&limit=20.
     */
    private String getApiUrl(int page) {
        return "https://backend.example/android_gettaxes.php?db_name=" + db_name
                + "&page=" + page + "&limit=" + LIMIT;
    }

    private void fetchItems() {
        if (isLoading || isLastPage) return;
        isLoading = true;
        // The progress bar shows only for the first page, so later pages load without covering the
        // list.
        progressBar.setVisibility(currentPage == 1 ? View.VISIBLE : View.GONE);

        Request request = new Request.Builder().url(getApiUrl(currentPage)).build();
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A cancelled call returns without touching the flags, because the refresh that
                // cancelled it has already reset them.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(TaxesActivity.this,
                            "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // On a non-2xx reply the flags are cleared but currentPage stays, so the next
                // scroll or refresh asks for the same page again.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> {
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                    });
                    return;
                }
                // This runs on OkHttp's background thread. parseJson runs on the UI thread, which
                // owns the adapter's list; a cancelled page is dropped.
                String json = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
            }
        });
    }

    /**
     * Reads the AllUsers array of the reply, appends one TaxesModel per element and then moves
     * currentPage forward. An empty array marks the last page, yet the page count still advances.
     */
    private void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("AllUsers");

            if (arr.length() == 0) {
                isLastPage = true;
            }

            // getString and getDouble throw on a missing key; the catch then clears the flags
            // without advancing currentPage.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                itemList.add(new TaxesModel(
                        o.getString("tax_id"),
                        o.getString("tax_description"),
                        o.getDouble("tax_rate"),
                        o.getString("tax_account"),
                        o.getString("tax_type"),
                        o.getString("vat_type"),
                        o.getString("purchase_tax_account")
                ));
            }

            // parseJson already runs on the UI thread, so this block runs at once. currentPage
            // moves on only after a page has been read without error.
            runOnUiThread(() -> {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                itemsAdapter.notifyDataSetChanged();
                currentPage++;
            });

        } catch (Exception e) {
            runOnUiThread(() -> {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                Toast.makeText(TaxesActivity.this,
                        "JSON Parse Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }
}
