/*
 * Shows a paged list of accounts for the signed-in user's database, filtered by the account type
 * passed in the launching intent. Session values are read from the EBISX shared preferences.
 * fetchItems requests one page of LIMIT rows by GET, and parseJson appends those rows to the list
 * the adapter shows. currentPage, isLoading and isLastPage are shared by the scroll listener, the
 * pull-to-refresh handler and the network callbacks, and they are only changed on the UI thread.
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

import com.belrorex.ebisx_android.adapters.AccountsAdapter;
import com.belrorex.ebisx_android.models.AccountsModel;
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

public class AdminAccountsActivity extends BaseActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    MaterialButton btnNew;
    SwipeRefreshLayout swipeRefresh;
    OkHttpClient client = new OkHttpClient();
    private Call pageCall;
    private ArrayList<AccountsModel> itemList = new ArrayList<>();
    String apiUrl = "https://backend.example/android_getaccounts.php";
    int currentCartId = -1;
    private AccountsAdapter itemsAdapter;
    boolean isLoggedIn;
    String email, db_name, username, usertype, userimage, usercenter, accounttype;
    /**
     * Paging state: currentPage is the next page to request, isLoading blocks a second request
     * while one is in flight, and isLastPage is set once a page comes back empty, which stops all
     * later requests.
     */
    private int currentPage = 1;
    private final int LIMIT = 20;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    SharedPreferences sp;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_accounts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("EBISX", Context.MODE_PRIVATE);
        accounttype = getIntent().getStringExtra("accounttype");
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
        // The new-account button shows for Administrator and Standard users and is hidden for any
        // other user type.
        if (usertype.equals("Administrator")) {
            btnNew.setVisibility(View.VISIBLE);
        } else if (usertype.equals("Standard")) {
            btnNew.setVisibility(View.VISIBLE);
        } else {
            btnNew.setVisibility(View.GONE);
        }

        topBar.setNavigationOnClickListener(v -> finish());

        itemsAdapter = new AccountsAdapter(itemList, this, usertype);
        recyclerView.setAdapter(itemsAdapter);

        this.apiUrl = "https://backend.example/android_getaccounts.php?db_name=" + db_name
                + "&accounttype=" + accounttype;

        // Initial data fetch
        fetchItems();
        btnNew.setOnClickListener(v -> {
            Intent intent = new Intent(this, AccountCardActivity.class);
            intent.putExtra("accountname", "");
            startActivity(intent);
        });
        // The scroll listener below reads positions from this manager, so it must be the one
        // attached to the list; it replaces the manager set earlier in onCreate.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Loads the next page once the last row is on screen. For example, with 20 rows
                // loaded, the first visible row at 14 and 6 rows visible, 14 + 6 = 20 >= 20
                // triggers a fetch. The >= 0 check skips the case where no row is laid out yet and
                // the position is -1.
                if (!isLoading && !isLastPage &&
                        (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
                        firstVisibleItemPosition >= 0) {
                    fetchItems();
                }
            }
        });
        swipeRefresh.setOnRefreshListener(() -> {
            // Paging is reset before clearing so the next fetch asks for page 1. A page still on its
            // way is cancelled, so it never lands in the cleared list. The adapter is notified
            // right after the clear so it never holds old positions.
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
     * Builds the GET URL for one page. For page 3 the query carries page=3&limit=20, together with
     * db_name from the session and accounttype from the intent.
     */
    private String getApiUrl(int page) {
        return "https://backend.example/android_getaccounts.php?db_name=" + db_name
                + "&page=" + page + "&limit=" + LIMIT
                + "&accounttype=" + accounttype;
    }
    private void fetchItems() {
        // This guard makes repeated scroll events harmless, because only one page request is in
        // flight at a time and nothing is requested after the end of the data.
        if (isLoading || isLastPage) return;

        isLoading = true;
        // The progress bar shows only for the first page; later pages load without it.
        progressBar.setVisibility(currentPage == 1 ? View.VISIBLE : View.GONE);

        String urlPaging = getApiUrl(currentPage);

        Request request = new Request.Builder().url(urlPaging).build(); // Use the paginated URL

        // The call is kept so that pull-to-refresh can cancel it.
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is ignored. The code that cancelled it has already reset
                // isLoading and started a new fetch, so clearing the flag here would let a second
                // request run beside that one.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false; progressBar.setVisibility(View.GONE); swipeRefresh.setRefreshing(false);
                    Toast.makeText(AdminAccountsActivity.this, "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On an HTTP error only the flags and indicators are reset. currentPage is not
                // advanced, so the next scroll or refresh asks for the same page again.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> { isLoading = false; progressBar.setVisibility(View.GONE); swipeRefresh.setRefreshing(false); });
                    return;
                }
                // This runs on the OkHttp worker thread. parseJson runs on the UI thread, which owns
                // the adapter's list; a cancelled page is dropped.
                String json = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
            }
        });
    }

    /**
     * Expects a root object with an AllUsers array. Each element supplies six string fields, in
     * order, for one AccountsModel appended to the list. With 45 accounts, pages 1 to 3 bring 20,
     * 20 and 5 rows, and page 4 comes back empty and sets isLastPage.
     */
    private void parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.getJSONArray("AllUsers");
            if (arr.length() == 0) isLastPage = true;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                itemList.add(new AccountsModel(
                        obj.getString("accountname"),
                        obj.getString("accounttype"),
                        obj.getString("accountno"),
                        obj.getString("description"),
                        obj.getString("accountgroup"),
                        obj.getString("activeaccount")
                ));
            }

            // parseJson already runs on the UI thread, so this block runs at once. currentPage
            // advances only after a page parses, including the empty last page.
            runOnUiThread(() -> {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                itemsAdapter.notifyDataSetChanged();
                currentPage++;
            });

        } catch (Exception e) {
            // A missing key or malformed body lands here. isLoading is cleared and currentPage is
            // kept, so a later scroll retries the same page.
            runOnUiThread(() -> {
                isLoading = false; progressBar.setVisibility(View.GONE); swipeRefresh.setRefreshing(false);
                Toast.makeText(this, "JSON Parse Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }
}
