/*
 * Lists saved carts page by page, LIMIT rows at a time, for the cart_type extra (Pending when it
 * is absent) and the user's cost center. fetchCarts posts the filter, the page number and the
 * search text, then appends the returned rows to itemList and advances currentPage. The scroll
 * listener calls it again once the last row is visible. isLoading keeps a second request from
 * starting while one is out, and isLastPage stops paging once a page comes back short. reload,
 * reached from pull-to-refresh, the search key and the search icon, cancels the page in flight and
 * starts again from page 1 with an empty list.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.CartListAdapter;
import com.belrorex.ebisx_android.models.CartListModel;
import com.google.android.material.appbar.MaterialToolbar;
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
 * The carts of one kind (cart_type Pending, Posted, Today or Charge) of the user's cost center,
 * page by page with search. A row opens its cart.
 */
public class CartListActivity extends BaseActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    EditText searchBox;
    TextView tvEmpty;
    CartListAdapter adapter;
    ArrayList<CartListModel> itemList = new ArrayList<>();

    SharedPreferences sp;
    String email, db_name, usercenter, userimage;
    String cart_type;

    OkHttpClient client = new OkHttpClient();
    /**
     * The most recent page request, kept so that reload can cancel it.
     */
    private Call pageCall;
    /**
     * The page to request next, starting at 1; it rises only after a page's rows have been added.
     */
    int currentPage = 1;
    private boolean isLoading = false;
    /**
     * With LIMIT 20, a page of 20 rows allows another fetch, while a page of 7 rows ends paging.
     */
    private boolean isLastPage = false;
    private final int LIMIT = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cart_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        usercenter = sp.getString("usercenter", null);
        userimage = sp.getString("userimage", null);

        cart_type = getIntent().getStringExtra("cart_type");
        // Without the extra, the screen shows pending carts and its title reads "Pending Carts".
        if (cart_type == null) {
            cart_type = "Pending";
        }

        recyclerView = findViewById(R.id.recyclerCarts);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        progressBar = findViewById(R.id.progressBar);
        searchBox = findViewById(R.id.searchBox);
        tvEmpty = findViewById(R.id.tvEmpty);

        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setTitle(cart_type + " Carts");
        topBar.setNavigationOnClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CartListAdapter(itemList, this, cart_type);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Fires once the last row is on screen, for example index 19 of 20 rows; the two
                // flags stop repeated calls while a page loads or after the last page.
                if (!isLoading && !isLastPage && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    fetchCarts();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(this::reload);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                reload();
                return true;
            }
            return false;
        });
        TextInputLayout searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setEndIconOnClickListener(v -> reload());

        loadProfileImage(userimage);
        fetchCarts();
    }

    private void reload() {
        // A page still on its way is cancelled, so it never lands in the cleared list.
        if (pageCall != null) pageCall.cancel();
        // Reset here because a cancelled call never resets it: both of its callbacks return early
        // once it is cancelled.
        isLoading = false;
        currentPage = 1;
        isLastPage = false;
        itemList.clear();
        adapter.notifyDataSetChanged();
        fetchCarts();
    }

    private void fetchCarts() {
        // With no saved email there is no session, so the user is sent to login and this screen
        // closes. The check comes before the flags, so it also applies to scrolling and reload.
        if (email == null || email.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        if (isLoading || isLastPage) return;

        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);

        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name == null ? "" : db_name)
                .add("usercenter", usercenter == null ? "" : usercenter)
                .add("cart_type", cart_type)
                .add("page", String.valueOf(currentPage))
                .add("limit", String.valueOf(LIMIT))
                .add("search", searchBox.getText().toString().trim())
                .build();

        Request request = new Request.Builder()
                .url("https://pos-backend.example/android_getcartlist.php")
                .post(formBody)
                .build();

        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A cancelled call is the one reload dropped; its failure is not shown, and it
                // must not reset the flags of the new request.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(CartListActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String json = response.body().string();
                try {
                    // Rows are read from the AllUsers array; a reply without it throws and ends in
                    // the Parse error toast.
                    JSONArray arr = new JSONObject(json).getJSONArray("AllUsers");
                    ArrayList<CartListModel> rows = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        rows.add(new CartListModel(
                                o.optInt("transno"),
                                o.optString("transdate"),
                                o.optString("customer"),
                                o.optString("customername"),
                                o.optDouble("grosstotal", 0),
                                o.optString("status")));
                    }
                    runOnUiThread(() -> {
                        // Checked again on the UI thread: a reload may cancel this call after its
                        // body was read, and its rows must not land in the new list.
                        if (call.isCanceled()) return;
                        isLoading = false;
                        // A short page, including an empty one, ends paging. A page of exactly
                        // LIMIT rows keeps paging open, so the next fetch may return 0 rows and
                        // end it then.
                        isLastPage = rows.size() < LIMIT;
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        itemList.addAll(rows);
                        adapter.notifyDataSetChanged();
                        tvEmpty.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
                        // Advanced only after the rows are in, so a page that failed is requested
                        // again with the same number.
                        currentPage++;
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(CartListActivity.this, "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
}
