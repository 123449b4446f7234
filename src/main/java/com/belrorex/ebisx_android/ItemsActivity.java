/*
 * Shows a paged, searchable list of items for the category named in the intent, and adds tapped
 * items to the shared cart. onCreate reads the session and extras, wires the list, and asks
 * fetchItems for page 1. After that, the scroll listener asks for the next page when the last row
 * shows, while search and swipe-refresh call reload, which resets paging. fetchItems posts email,
 * category, page, limit and search text, and its callback appends the parsed page on the UI
 * thread. isLoading, isLastPage, currentPage and pageCall are shared by all these paths.
 */
package com.belrorex.ebisx_android;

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

import com.belrorex.ebisx_android.adapters.ItemsAdapter;
import com.belrorex.ebisx_android.cart.CartItem;
import com.belrorex.ebisx_android.cart.CartManager;
import com.belrorex.ebisx_android.models.ItemModel;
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
 * Lists the items of one category ("ALL" or "" for every item) page by page, with search. The add
 * button puts an item into the in-memory cart; a second add raises its quantity.
 */
public class ItemsActivity extends BaseActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    EditText searchBox;
    MaterialButton btnViewCart;
    ItemsAdapter itemsAdapter;
    /**
     * The same list object is handed to ItemsAdapter; reload clears it and each arriving page
     * appends to it, each change followed by notifyDataSetChanged.
     */
    ArrayList<ItemModel> itemList = new ArrayList<>();

    SharedPreferences sp;
    String email, db_name, usertype, userimage;
    String categoryid;
    /**
     * Cart id from the intent, -1 when absent; the view-cart button passes it on only when
     * CartManager holds no cart id.
     */
    int currentCartId = -1;

    OkHttpClient client = new OkHttpClient();
    /**
     * The latest request started by fetchItems, kept so reload can cancel it.
     */
    private Call pageCall;
    /**
     * Value sent as "page", starting at 1; it rises by one only after a page has been added, so
     * the next request asks for the following page.
     */
    int currentPage = 1;
    /**
     * True while a request is in flight, so repeated scroll events don't start a second request
     * for the same page.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back shorter than LIMIT; fetchItems then does nothing until reload
     * clears it.
     */
    private boolean isLastPage = false;
    /**
     * Sent as "limit" and also used as the last-page test: with 20, a page of 13 items ends
     * paging, while exactly 20 asks for one more page, which may come back empty.
     */
    private final int LIMIT = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        usertype = sp.getString("usertype", null);
        userimage = sp.getString("userimage", null);

        categoryid = getIntent().getStringExtra("categoryid");
        // A missing category becomes empty; the title then shows ALL and an empty categoryid is
        // sent.
        if (categoryid == null) {
            categoryid = "";
        }
        currentCartId = getIntent().getIntExtra("cart_id", -1);

        recyclerView = findViewById(R.id.recyclerItems);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        progressBar = findViewById(R.id.progressBar);
        searchBox = findViewById(R.id.searchBox);
        btnViewCart = findViewById(R.id.btnViewCart);

        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setTitle(categoryid.isEmpty() ? "ALL" : categoryid);
        topBar.setNavigationOnClickListener(v -> finish());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        itemsAdapter = new ItemsAdapter(itemList, this, usertype, db_name);
        itemsAdapter.setOnItemClickListener(item -> {
            // A null price becomes 0 here, so the unboxing in this expression cannot throw.
            double price = item.getPrice() == null ? 0 : item.getPrice();
            CartManager.addToCart(new CartItem(item.getItemid(), item.getDescription(), price, 1, price,
                    item.getImagelocation(), "", 0, 0));
            Toast.makeText(this, item.getItemid() + " added to cart", Toast.LENGTH_SHORT).show();
        });
        recyclerView.setAdapter(itemsAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Fires when the last loaded position is visible; with 20 rows that is position
                // 19. The flags stop repeat calls while a page loads or after the last page.
                if (!isLoading && !isLastPage && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    fetchItems();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(this::reload);

        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action reloads; returning false leaves other actions to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                reload();
                return true;
            }
            return false;
        });
        TextInputLayout searchLayout = findViewById(R.id.searchLayout);
        // The search field's end icon reruns the search the same way as the keyboard action.
        searchLayout.setEndIconOnClickListener(v -> reload());

        btnViewCart.setOnClickListener(v -> {
            Intent intent = new Intent(this, CartActivity.class);
            // Prefers the cart id held by CartManager and falls back to the intent's id, or -1,
            // only when it has none.
            intent.putExtra("cart_id", CartManager.getCartId() == null ? currentCartId : CartManager.getCartId());
            // If a CartActivity is already in the task, the screens above it are closed and it is
            // brought forward, instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        loadProfileImage(userimage);
        fetchItems();
    }

    /** Back to page 1 with the current search. */
    private void reload() {
        // A page still on its way is cancelled, so it never lands in the cleared list.
        if (pageCall != null) pageCall.cancel();
        // isLoading must be cleared here because a cancelled call's callbacks return early without
        // touching it; without this, fetchItems would stop at its guard and the list would stay
        // empty.
        isLoading = false;
        currentPage = 1;
        isLastPage = false;
        itemList.clear();
        itemsAdapter.notifyDataSetChanged();
        fetchItems();
    }

    private void fetchItems() {
        // No stored email means no session, so the user is sent to login and this screen closes.
        if (email == null || email.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        if (isLoading || isLastPage) return;

        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);

        // The search text is read each time a page is requested, so later pages use whatever the
        // box holds at that moment.
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("categoryid", categoryid)
                .add("page", String.valueOf(currentPage))
                .add("limit", String.valueOf(LIMIT))
                .add("search", searchBox.getText().toString().trim())
                .build();

        Request request = new Request.Builder()
                .url("https://pos-backend.example/android_getitems.php")
                .post(formBody)
                .build();

        // Stored before enqueue so that reload can cancel this exact call.
        pageCall = client.newCall(request);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A cancel from reload is not reported, since reload has already reset the flags.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(ItemsActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String json = response.body().string();
                try {
                    // Rows come from the "AllUsers" array. A missing key or bad JSON throws into
                    // the parse-error branch, and missing fields become empty strings, with cost
                    // and price set to 0.
                    JSONArray arr = new JSONObject(json).getJSONArray("AllUsers");
                    ArrayList<ItemModel> page = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        page.add(new ItemModel(
                                o.optString("itemid"),
                                o.optString("description"),
                                o.optString("baseunit"),
                                o.optDouble("cost", 0),
                                o.optDouble("price", 0),
                                o.optString("itemgroup"),
                                o.optString("imagelocation"),
                                o.optString("barcode"),
                                o.optString("item_type"),
                                o.optString("vat_type")
                        ));
                    }
                    runOnUiThread(() -> {
                        // Checked again because reload may cancel after the body was read but
                        // before this runs; the stale page is dropped instead of landing in the
                        // cleared list.
                        if (call.isCanceled()) return;
                        isLoading = false;
                        // A short page is the last one.
                        isLastPage = page.size() < LIMIT;
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        itemList.addAll(page);
                        itemsAdapter.notifyDataSetChanged();
                        // The page number moves on only after success, so after a failure the next
                        // scroll asks for the same page again.
                        currentPage++;
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        // Clearing isLoading after a parse error lets the next scroll retry the
                        // same page.
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        Toast.makeText(ItemsActivity.this, "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
}
