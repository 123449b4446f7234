/*
 * Shows a paged, searchable list of item categories for the signed-in user. fetchItems posts the
 * user's email, the page number, LIMIT and the trimmed search text as a form, and parseJson
 * appends each returned itemgroupid to the list the adapter shows. The search key, the search
 * field's end icon and pull-to-refresh each cancel the page in flight, reset currentPage,
 * isLoading and isLastPage, clear the list and fetch again. Separately, the scroll listener
 * requests the next page near the end of the list. The paging fields are only changed on the UI
 * thread.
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

import com.belrorex.ebisx_android.adapters.AdminCategoriesAdapter;
import com.belrorex.ebisx_android.models.CategoriesModel;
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

public class AdminCategoriesActivity extends BaseActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    MaterialButton btnNew;
    SwipeRefreshLayout swipeRefresh;
    OkHttpClient client = new OkHttpClient();
    private Call pageCall;
    private ArrayList<CategoriesModel> itemList = new ArrayList<>();
    String apiUrl = "https://backend.example/android_getcategories.php?db_name=DBNAME&usecenter=CENTER";

    private AdminCategoriesAdapter itemsAdapter;
    EditText searchBox;
    boolean isLoggedIn;
    String email, db_name, username, usertype, userimage, usercenter;
    /**
     * Paging state: currentPage is the next page to post, isLoading blocks a second request while
     * one is in flight, and isLastPage is set once a page returns no rows, which stops further
     * requests until a reset.
     */
    private int currentPage = 1;
    private final int LIMIT = 20;
    private boolean isLoading = false;
    private boolean isLastPage = false;

    SharedPreferences sp;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_categories;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = getSharedPreferences("EBISX", Context.MODE_PRIVATE);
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
        // The new-category button shows for Administrator and Standard users and is hidden for
        // every other user type.
        if (usertype.equals("Administrator")) {
            btnNew.setVisibility(View.VISIBLE);
        } else if (usertype.equals("Standard")) {
            btnNew.setVisibility(View.VISIBLE);
        } else {
            btnNew.setVisibility(View.GONE);
        }

        topBar.setNavigationOnClickListener(v -> finish());

        // Unlike the accounts screen, this adapter is also given db_name along with the list,
        // context and user type.
        itemsAdapter = new AdminCategoriesAdapter(itemList, this, usertype, db_name);
        recyclerView.setAdapter(itemsAdapter);

        this.apiUrl = "https://backend.example/android_getcategories.php?db_name=" + db_name
                + "&search=" + searchBox.getText().toString().trim()
                + "&page=" + currentPage
                + "&limit=" + LIMIT;

        // Initial data fetch
        fetchItems();
        // The search key restarts paging from page 1, cancelling a page still on its way.
        // fetchItems reads the trimmed box text, so the new filter goes into the request.
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action is consumed, by returning true. Other editor
            // actions return false, so the field handles them as usual.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (pageCall != null) pageCall.cancel();
                isLoading = false;
                currentPage = 1;
                isLastPage = false;
                itemList.clear();
                itemsAdapter.notifyDataSetChanged();
                fetchItems();
                return true;
            }
            return false;
        });
        TextInputLayout searchLayout = findViewById(R.id.searchLayout);

        // Handle clear icon click
        searchLayout.setEndIconOnClickListener(v -> {
            // The clear icon reloads from page 1 using whatever the box holds when fetchItems
            // runs; a page still on its way is cancelled.
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage = false;
            itemList.clear();
            itemsAdapter.notifyDataSetChanged();
            fetchItems();
        });
        btnNew.setOnClickListener(v -> {
            Intent intent = new Intent(this, CategoryCardActivity.class);
            intent.putExtra("itemgroupid", "");
            startActivity(intent);
        });
        // The scroll listener reads positions from this manager, so it must be the one attached to
        // the list; it replaces the manager set near the top of onCreate.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Fetches when the last row is on screen. For example, with 40 rows loaded, the
                // first visible row at 33 and 7 rows visible, 33 + 7 = 40 >= 40. The >= 0 check
                // skips the -1 position reported before any row is laid out.
                if (!isLoading && !isLastPage &&
                        (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
                        firstVisibleItemPosition >= 0) {
                    fetchItems();
                }
            }
        });
        // Paging is reset before the clear so the reload starts at page 1 with the current search
        // text. A page still on its way is cancelled, so it never lands in the cleared list.
        swipeRefresh.setOnRefreshListener(() -> {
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

    private void fetchItems() {
        // Drops calls while a page is in flight or after the last page, so repeated scroll events
        // send one request at a time.
        if (isLoading || isLastPage) return;

        isLoading = true;
        // The refresh spinner shows only for the first page; later pages load without any
        // indicator.
        swipeRefresh.setRefreshing(currentPage == 1);
        // The search text is read from the box on every page request. If the box is edited and the
        // list is then scrolled, the new text is sent for the later pages without a reset.
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("page", String.valueOf(currentPage))
                .add("limit", String.valueOf(LIMIT))
                .add("search", searchBox.getText().toString().trim())
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_getcategories.php")
                .post(formBody)
                .build();

        // The call is kept so that search, clear and refresh can cancel it.
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call returns without touching the flags, because the code that
                // cancelled it has already reset isLoading and started the next fetch.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(AdminCategoriesActivity.this, "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On an HTTP error only the flags and spinner are reset. currentPage stays, so the
                // next scroll or refresh posts the same page again.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> {
                        isLoading = false;
                        swipeRefresh.setRefreshing(false);
                    });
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
     * Reads the AllUsers array and adds one CategoriesModel per element, built from its
     * itemgroupid. For example, a search matching 25 categories brings 20 rows on page 1 and 5 on
     * page 2, and page 3 is empty and sets isLastPage.
     */
    private void parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.getJSONArray("AllUsers");

            if (arr.length() == 0) isLastPage = true;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                itemList.add(new CategoriesModel(
                        obj.getString("itemgroupid")
                ));
            }

            // This code is already on the UI thread, so the block runs at once. The page number
            // advances only after a successful parse.
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                itemsAdapter.notifyDataSetChanged();
                currentPage++;
            });

        } catch (Exception e) {
            // Parse errors are not shown to the user. isLoading is cleared and currentPage is
            // kept, so a later scroll or refresh retries the same page.
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
            });
        }
    }
}
