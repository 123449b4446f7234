/*
 * Shows a paged, searchable list of user email records for one status type, fetched as JSON from a
 * backend endpoint. fetchItems builds the page URL from currentPage, LIMIT and the search box
 * text, and enqueues it with OkHttp. It hands the body to parseJson on the UI thread, which
 * appends the rows to itemList, copies them into filteredList for the adapter and advances
 * currentPage. Scrolling to the end requests the next page, while a search or swipe refresh
 * cancels the pending call and resets paging to page 1 before fetching again. The isLoading and
 * isLastPage flags gate the scroll trigger so a new page is not requested while one is in flight,
 * and scroll loading stops after an empty page.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.SuperBotUsersAdapter;
import com.belrorex.ebisx_android.models.SuperBotUsersModel;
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

public class SuperBotUsersActivity extends BaseActivity {


    SharedPreferences sp;

    SwipeRefreshLayout swipeRefresh;


    /**
     * Session values copied from the EBISX preferences in onCreate; userimage feeds the toolbar
     * avatar.
     */
    String email, db_name, username, usertype, userimage, usercenter;
    boolean isLoggedIn;

    int userid;

    OkHttpClient client = new OkHttpClient();
    /**
     * Holds the most recent page request so a search or refresh can cancel it; the callbacks check
     * isCanceled to drop results from a cancelled call.
     */
    private Call pageCall;

    /**
     * itemList accumulates every row fetched since the last reset; filteredList is the list handed
     * to the adapter and is refilled from itemList after each page.
     */
    private ArrayList<SuperBotUsersModel> itemList = new ArrayList<>();
    private ArrayList<SuperBotUsersModel> filteredList = new ArrayList<>();


    private SuperBotUsersAdapter itemsAdapter;
    RecyclerView recyclerView;
    String status_type;
    ProgressBar progressBar;
    MaterialButton btnNew;
    EditText searchBox;

    String apiUrl = "https://backend.example/android_getemails.php?db_name=DBNAME&usecenter=CENTER";

    /**
     * currentPage is the next 1-based page to request and grows by one after each parsed page;
     * LIMIT is sent as the page size; isLoading blocks overlapping requests and isLastPage stops
     * scroll-triggered loads.
     */
    private int currentPage = 1;
    private final int LIMIT = 20;
    private boolean isLoading = false, isLastPage = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_super_bot_users;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        // status_type is used in the toolbar title and as a query parameter on every request; if
        // the extra is absent, string concatenation puts the text "null" in both.
        status_type = getIntent().getStringExtra("status_type");

        recyclerView = findViewById(R.id.recyclerCarts);
        progressBar = findViewById(R.id.progressBar);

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
        topBar.setTitle(status_type + " Emails");
        topBar.setNavigationOnClickListener(v -> finish());


        // The adapter is given filteredList, which parseJson refills before calling
        // notifyDataSetChanged.
        itemsAdapter = new SuperBotUsersAdapter(filteredList, this);
        recyclerView.setAdapter(itemsAdapter);

        apiUrl = "https://backend.example/android_getemails.php?status_type=" + status_type;

        // initial load

        fetchItems("");


        // search on keyboard search action
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action starts a new search; returning false for other
            // actions leaves them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = searchBox.getText().toString().trim();
                // Cancelling and resetting paging makes the new query start again at page 1; a
                // cancelled call's callbacks skip their own state updates, so isLoading is cleared
                // here instead.
                if (pageCall != null) pageCall.cancel();
                isLoading = false;
                currentPage = 1;
                isLastPage = false;
                itemList.clear();
                itemsAdapter.notifyDataSetChanged();

                fetchItems(query);
                return true;
            }
            return false;
        });

        // search when clicking end icon
        TextInputLayout searchLayout = findViewById(R.id.searchLayout);
        // The end icon runs the same cancel, reset and fetch steps as the keyboard search action.
        searchLayout.setEndIconOnClickListener(v -> {
            String query = searchBox.getText().toString().trim();
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage = false;
            itemList.clear();
            itemsAdapter.notifyDataSetChanged();

            fetchItems(query);
        });

        btnNew.setOnClickListener(v -> {
            Intent i = new Intent(this, SuperBotUserCardActivity.class);
            i.putExtra("useremail", "");
            startActivity(i);
        });



        // This manager replaces the one set earlier; the scroll listener reads positions from this
        // instance, so it must be the one attached to the list.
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
                    // Fires when the last row is on screen: with 20 rows loaded, 8 visible and the
                    // first visible at position 12, 8 + 12 >= 20 requests the next page; the
                    // position check skips the -1 returned when no row is laid out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        fetchItems(searchBox.getText().toString().trim());
                    }
                }
            }
        });

        // SwipeRefresh listener
        swipeRefresh.setOnRefreshListener(() -> {
            // reset paging and reload the list
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage = false;
            itemList.clear();
            // Unlike the search paths, the refresh also empties filteredList, so the shown list
            // clears before the reload arrives.
            filteredList.clear();
            itemsAdapter.notifyDataSetChanged();

            String query = searchBox.getText().toString().trim();
            fetchItems(query);
        });


        loadProfileImage(userimage);

    }

    // builds the paged list url
    private String getApiUrl(int page) {
        return "https://backend.example/android_getemails.php?status_type="+status_type +"&page=" + page + "&limit=" + LIMIT + "&search=" + Uri.encode(searchBox.getText().toString().trim());
    }

    // fetch a page of users
    private void fetchItems(String search) {
        // Set before the request so the scroll listener cannot enqueue the same page again while
        // this one is in flight.
        isLoading = true;

        // The search term is read from the search box at call time and URL-encoded, so a query of
        // a b is sent as a%20b.
        String url = "https://backend.example/android_getemails.php?status_type="+status_type +"&page=" + currentPage + "&limit=" + LIMIT + "&search=" + Uri.encode(searchBox.getText().toString().trim());

        Request request = new Request.Builder().url(url).build();
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Nothing to undo for a cancelled call, because the code that cancelled it has
                // already reset isLoading.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    swipeRefresh.setRefreshing(false);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) return;
                    // The body is read on the OkHttp worker thread; parsing runs on the UI thread
                    // and is skipped if the call was cancelled meanwhile, so an old query's rows
                    // are not appended after a reset.
                    String json = response.body().string();
                    runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
                } finally {
                    response.close();
                }
            }
        });
    }

    private void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray arr = obj.getJSONArray("AllUsers");

            // Only an empty AllUsers array ends paging; a short page such as 7 rows does not, so
            // one more empty request is made before loading stops.
            if (arr.length() == 0) isLastPage = true;


            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                SuperBotUsersModel model = new SuperBotUsersModel(
                        o.optString("useremail"),
                        o.optString("username"),
                        o.optString("lastname"),
                        o.optString("db_name"),
                        o.optString("db_user"),
                        o.optString("db_password"),
                        o.optString("userpassword"),
                        o.optString("date_subscribed"),
                        o.optString("last_login"),
                        o.optString("usertype"),
                        o.optString("host_name")
                );
                itemList.add(model);
            }

            // parseJson already runs on the UI thread, so this block runs at once; currentPage
            // advances only after a successful parse.
            runOnUiThread(() -> {
                filteredList.clear();
                filteredList.addAll(itemList);
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                itemsAdapter.notifyDataSetChanged();
                currentPage++;
            });
        } catch (Exception e) {
            // A malformed body or a missing AllUsers key lands here; clearing isLoading lets the
            // next scroll retry the same page, since currentPage was not advanced.
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
            });
        }
    }

}
