/*
 * Shows a paged, searchable list of users loaded as JSON over HTTP, plus a new-user button that
 * only some user types see. onCreate reads the signed-in user's settings from private shared
 * preferences, gives the adapter filteredList, and requests the first page. Scrolling to the end
 * requests further pages through fetchItems, and pull-to-refresh resets paging before fetching
 * again. Each parsed page is appended to itemList on the UI thread, and filterItems rebuilds
 * filteredList from it. The scroll listener, the refresh handler and the network callbacks share
 * isLoading, isLastPage, currentPage and pageCall.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.AdminUsersAdapter;
import com.belrorex.ebisx_android.models.AdminUsersModel;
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

public class AdminUsersActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_users;
    }
    SharedPreferences sp;
    OkHttpClient client = new OkHttpClient();
    /**
     * Holds the latest enqueued request so the refresh handler can cancel it.
     */
    private Call pageCall;
    private AdminUsersAdapter itemsAdapter;
    /**
     * Every user loaded so far across pages, in arrival order; only pull-to-refresh clears it.
     */
    private ArrayList<AdminUsersModel> itemList = new ArrayList<>();
    /**
     * The adapter's backing list; filterItems refills this same instance in place, so it must
     * never be reassigned.
     */
    private ArrayList<AdminUsersModel> filteredList = new ArrayList<>();

    RecyclerView recyclerView;
    EditText searchBox;
    SwipeRefreshLayout swipeRefresh;
    MaterialButton btnNew;
    String apiUrl = "https://api.example/android_getusers.php?db_name=DBNAME"+"&usecenter=CENTER";

    /**
     * Page number sent with the next request; it starts at 1 and advances only after a page
     * parses, so a failed request retries the same page.
     */
    private int currentPage = 1;
    private final int LIMIT = 20;

    /**
     * isLoading blocks overlapping requests while one is in flight; isLastPage stops fetching
     * until a refresh.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    String email,db_name,username,usertype,userimage,usercenter;
    boolean isLoggedIn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        recyclerView = findViewById(R.id.recyclerCarts);
        btnNew = findViewById(R.id.btnNew);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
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
        // Administrator and Standard users see the new-user button; any other type hides it.
        if (usertype.equals("Administrator")) {
            btnNew.setVisibility(View.VISIBLE);
        } else if (usertype.equals("Standard")) {
            btnNew.setVisibility(View.VISIBLE);
        } else {
            btnNew.setVisibility(View.GONE);
        }
        // Back arrow closes activity
        topBar.setNavigationOnClickListener(v -> finish());

        // Adapter setup
        itemsAdapter = new AdminUsersAdapter(filteredList, AdminUsersActivity.this, usertype, db_name);
        recyclerView.setAdapter(itemsAdapter);
        apiUrl    = "https://api.example/android_getusers.php?db_name=" + db_name;

        // The reply is posted to the UI thread from an OkHttp worker, so it is handled only after
        // onCreate has returned.
        fetchItems();

        // Search listener
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke over users already loaded and sends no request.
                filterItems(s.toString());
            }
        });

        btnNew.setOnClickListener(v -> {
            Intent i = new Intent(this, AdminUserCardActivity.class);
            // The user card screen gets an empty string as user_id rather than an existing id.
            i.putExtra("user_id", "");
            startActivity(i);
        });

        // This manager replaces the one set earlier, and the scroll listener reads positions from
        // it, so the two must stay the same object.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading && !isLastPage) {
                    // Loads the next page once the last loaded row is on screen: with 20 rows,
                    // first visible 12 and 8 visible, 12 + 8 = 20 reaches the total. The second
                    // check rejects -1, which is returned when nothing is laid out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        fetchItems(); // load next page
                    }
                }
            }
        });
        swipeRefresh.setOnRefreshListener(() -> {
            // Reset pagination; a page still on its way is cancelled, so it never lands in the
            // cleared list
            if (pageCall != null) pageCall.cancel();
            // Cleared by hand because the cancelled call's callbacks return early and never reset
            // it, so fetchItems would otherwise refuse to run.
            isLoading = false;
            currentPage = 1;
            isLastPage = false;

            // Clear old list
            itemList.clear();
            filteredList.clear();
            // Empties the screen at once instead of waiting for the new first page.
            itemsAdapter.notifyDataSetChanged();

            // Fetch fresh data
            fetchItems();
        });

        loadProfileImage(userimage);
    }

    // ---------------- API URL WITH PAGINATION ----------------

    private String getApiUrl(int page) {
        return "https://api.example/android_getusers.php?db_name="
                + db_name + "&page=" + page + "&limit=" + LIMIT;
    }

    // ---------------- FETCH ITEMS WITH PAGINATION ----------------

    private void fetchItems() {
        // Shared guard with the scroll listener; repeated scroll events while a page is loading do
        // nothing.
        if (isLoading || isLastPage) return;

        isLoading = true;

        Request request = new Request.Builder()
                .url(getApiUrl(currentPage))
                .build();

        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call arrives here as a failure and returns without a toast, since
                // the refresh has already reset the flags.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(AdminUsersActivity.this,
                            "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error status ends loading silently and leaves currentPage unchanged.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> {
                        isLoading = false;
                        swipeRefresh.setRefreshing(false);
                    });
                    return;
                }

                // parseJson runs on the UI thread, which owns the lists; a cancelled page is dropped
                String jsonData = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(jsonData); });
            }
        });
    }

    // ---------------- PARSE JSON ----------------

    private void parseJson(String jsonData) {
        try {
            JSONObject rootObject = new JSONObject(jsonData);
            // A missing AllUsers key throws into the catch below, so nothing is added.
            JSONArray allUsers = rootObject.getJSONArray("AllUsers");

            // Only an empty page marks the end. A short final page still advances currentPage, so
            // the next scroll sends one more request, which returns empty.
            if (allUsers.length() == 0) {
                isLastPage = true;
            }

            for (int i = 0; i < allUsers.length(); i++) {
                JSONObject user = allUsers.getJSONObject(i);

                // optString turns missing fields into empty strings, so one incomplete record does
                // not abort the page.
                itemList.add(new AdminUsersModel(
                        user.optString("userid"),
                        user.optString("username"),
                        user.optString("firstname"),
                        user.optString("lastname"),
                        user.optString("email"),
                        user.optString("active"),
                        user.optString("userposition"),
                        user.optString("imagelocation")
                ));
            }

            // Loading ends and the page advances only after a whole page parses, so currentPage
            // always names the next page not yet loaded.
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                // show the loaded items through the active search filter
                filterItems(searchBox.getText().toString());
                currentPage++;  // next page
            });

        } catch (Exception e) {
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
            });
        }
    }

    /**
     * Case-insensitive substring match on username only; an empty query matches everyone, so
     * clearing the box shows every loaded user.
     */
    private void filterItems(String text) {
        filteredList.clear();
        for (AdminUsersModel item : itemList) {
            if (item.getUsername().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        itemsAdapter.notifyDataSetChanged();
    }
}
