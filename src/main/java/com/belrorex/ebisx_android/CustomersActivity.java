/*
 * Lists customers from the backend in pages of 20 and lets the user pick one for the current cart.
 * onCreate reads the session from the EBISX preferences and the cart id and type from the intent,
 * then fetchItems posts one page request whose reply parseJson appends to itemList, the adapter's
 * backing list. Scrolling to the last row, pull-to-refresh, the search key and the search field's
 * end icon all call fetchItems; the last three first cancel the pending call and reset paging.
 * Tapping a row sends the customer to the cart endpoint, and on success opens CartActivity with
 * the returned cart id.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrorex.ebisx_android.adapters.CustomersAdapter;
import com.belrorex.ebisx_android.cart.CartManager;
import com.belrorex.ebisx_android.models.CustomerModel;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomersActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar progressBar;
    EditText searchBox;
    CustomersAdapter itemsAdapter;
    /**
     * Backing list of the adapter; the rows of each page are appended here, and only refresh or a
     * new search empties it.
     */
    ArrayList<CustomerModel> itemList = new ArrayList<>();
    /**
     * Copy of itemList refreshed after each parsed page; the adapter is never given this list.
     */
    ArrayList<CustomerModel> filteredList = new ArrayList<>();
    String email, usercenter, db_name, username, usertype, cart_type;
    SharedPreferences sp;
    boolean isLoggedIn;
    String apiUrl = "https://backend.example/android_getcustomers.php?db_name=DBNAME&usecenter=CENTER";
    /**
     * Cart the chosen customer is attached to; -1 when the intent carries no cart_id, and replaced
     * by the id the cart endpoint returns.
     */
    int currentCartId = -1;
    OkHttpClient client = new OkHttpClient();
    private Call pageCall;
    /**
     * One-based page number sent with the next request; it moves up only after a reply is parsed.
     */
    int currentPage = 1;
    /**
     * True from the moment a page request is sent until its reply or error is handled, so
     * scrolling cannot start a second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Set once the server returns an empty page; fetchItems does nothing after that until a reset
     * clears it.
     */
    private boolean isLastPage = false;
    private final int LIMIT = 20;
    MaterialButton btnViewCart;

    public CustomersActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);

        currentCartId = getIntent().getIntExtra("cart_id", -1);
        cart_type = getIntent().getStringExtra("cart_type");
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerCustomers);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        searchBox = findViewById(R.id.searchBox);
        btnViewCart = findViewById(R.id.btnViewCart);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MaterialToolbar topBar = findViewById(R.id.topBar);
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usercenter = sp.getString("usercenter", null);
        usertype = sp.getString("usertype", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);

        topBar.setNavigationOnClickListener(v -> finish());

        itemsAdapter = new CustomersAdapter(itemList, this);
        // The toast appears at once on tap, before the cart request has answered; the result of
        // that request is handled in addCustomerToCartAPI.
        itemsAdapter.setOnItemClickListener(item -> {
            addCustomerToCartAPI(item);
            Toast.makeText(this, "Customer updated!", Toast.LENGTH_SHORT).show();
        });
        recyclerView.setAdapter(itemsAdapter);
        apiUrl = "https://backend.example/android_getcustomers.php?db_name=" + db_name +
                "&search=" + searchBox.getText().toString().trim() +
                "&page=" + currentPage +
                "&limit=" + LIMIT;
        fetchItems();

        // Loads the next page when the last row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                // Example: with 20 rows loaded, reaching row index 19 satisfies 19 >= 19 and
                // requests page 2; the isLoading check stops repeated scroll events from sending
                // it again.
                if (!isLoading && !isLastPage && lm.findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                    fetchItems();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(() -> {
            // The cancelled call's onFailure returns early without touching isLoading, so it is
            // cleared here; otherwise fetchItems would see a request still running and do nothing.
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage = false;
            itemList.clear();
            itemsAdapter.notifyDataSetChanged();
            fetchItems();
        });


        // A new search resets paging to page 1 and empties the list. This is needed because
        // parseJson appends to itemList rather than replacing it. A page still on its way is
        // cancelled, so the old query's rows never land in the new list.
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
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

        // The end icon restarts the list the same way as the search key, so the query sent is
        // whatever the search box holds now, which may be empty.
        searchLayout.setEndIconOnClickListener(v -> {
            if (pageCall != null) pageCall.cancel();
            isLoading = false;
            currentPage = 1;
            isLastPage = false;
            itemList.clear();
            itemsAdapter.notifyDataSetChanged();
            fetchItems();
        });

        btnViewCart.setOnClickListener(v -> {
            // Opens the cart only when CartManager already holds items; the cart id passed is the
            // one from the intent or from a previous successful add.
            if (CartManager.getCartItems().isEmpty()) {
                Toast.makeText(this, "Cart is empty!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, CartActivity.class);
                intent.putExtra("cart_id", currentCartId);
                intent.putExtra("cart_type", cart_type);
                intent.putExtra("cart_status", cart_type);
                // The session values read in onCreate are written back before leaving, with
                // isLoggedIn set to true; usertype is not among them here.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("email", email);
                editor.putString("username", username);
                editor.putString("usercenter", usercenter);
                editor.putString("db_name", db_name);
                editor.putBoolean("isLoggedIn", true);
                editor.apply(); // Save changes
                startActivity(intent);
            }
        });

    }


    /**
     * Posts page, limit and the current search text as a form. The response is parsed on the UI
     * thread, which owns the adapter's list.
     */
    private void fetchItems() {
        // Returns without a request while one is open or after the last page, which is how the
        // scroll listener can call this on every scroll event.
        if (isLoading || isLastPage) return;

        isLoading = true;
        // The pull-to-refresh spinner shows only while page 1 loads; later pages load with no
        // indicator.
        swipeRefresh.setRefreshing(currentPage == 1);

        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("page", String.valueOf(currentPage))
                .add("limit", String.valueOf(LIMIT))
                .add("search", searchBox.getText().toString().trim())
                .build();

        Request req = new Request.Builder()
                .url("https://backend.example/android_getcustomers.php")
                .post(formBody)
                .build();

        pageCall = client.newCall(req);
        pageCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancellation from refresh or search ends up here too; it is dropped silently
                // because the reset has already cleared isLoading.
                if (call.isCanceled()) return;
                runOnUiThread(() -> {
                    isLoading = false;
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(CustomersActivity.this, "API Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP error clears the loading state without a message and without advancing
                // currentPage, so the next scroll to the bottom asks for the same page again.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> {
                        isLoading = false;
                        swipeRefresh.setRefreshing(false);

                    });
                    return;
                }

                // The body can be read only once; a cancelled page is dropped.
                String json = response.body().string();
                runOnUiThread(() -> { if (!call.isCanceled()) parseJson(json); });
            }
        });
    }

    /**
     * Appends the AllUsers array of one page to itemList as CustomerModel rows; customerid,
     * customername and imagelocation default to empty strings when absent.
     */
    private void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A reply without an AllUsers array throws here and ends in the parse-error toast,
            // leaving currentPage unchanged.
            JSONArray arr = obj.getJSONArray("AllUsers");

            // Only an empty array marks the end; a short page such as 7 rows still lets one more
            // request go out, which then comes back empty.
            if (arr.length() == 0) isLastPage = true;

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                itemList.add(new CustomerModel(
                        o.optString("customerid"),
                        o.optString("customername"),
                        o.optString("imagelocation")
                ));
            }

            filteredList.clear();
            filteredList.addAll(itemList);

            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                itemsAdapter.notifyDataSetChanged();
                // Advanced even for an empty page, so after page 3 returns nothing currentPage is
                // 4, though isLastPage blocks any further request until a reset sets it back to 1.
                currentPage++;
            });

        } catch (Exception e) {
            runOnUiThread(() -> {
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                Toast.makeText(this, "JSON Parse Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            });
        }
    }


    /**
     * Sends the chosen customer with the user's email, usercenter and currentCartId as JSON; a
     * reply with success true and a cart_id saves that id in CartManager and this activity, then
     * opens CartActivity.
     */
    private void addCustomerToCartAPI(CustomerModel item) {
        try {
            JSONObject json = new JSONObject();
            json.put("email", email);             // user email
            json.put("cart_id", currentCartId);           // -1 if new cart
            json.put("customer", item.getCustomerid());
            json.put("customername", item.getCustomername());
            json.put("usercenter", usercenter);  // user usercenter

            RequestBody body = RequestBody.create(
                    json.toString(),
                    MediaType.get("application/json; charset=utf-8")
            );

            Request req = new Request.Builder()
                    .url("https://backend.example/android_addcustomertocart.php")
                    .post(body)
                    .build();

            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> Toast.makeText(CustomersActivity.this, "API Error",
                            Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res = response.body().string();
                    try {
                        JSONObject obj = new JSONObject(res);
                        boolean success = obj.getBoolean("success");

                        // A reply with success false gives no message and leaves the current cart
                        // id unchanged.
                        if (success) {
                            int cartId = obj.getInt("cart_id");

                            runOnUiThread(() -> {
                                Toast.makeText(CustomersActivity.this, "Cart Saved! Cart ID: " + cartId, Toast.LENGTH_LONG).show();
                                // Both CartManager and currentCartId get the new id, so a later
                                // add or View Cart uses it instead of -1.
                                CartManager.setCartId(cartId);
                                currentCartId = cartId;
                                Intent intent = new Intent(CustomersActivity.this, CartActivity.class);
                                intent.putExtra("cart_id", currentCartId);
                                intent.putExtra("cart_type", cart_type);
                                intent.putExtra("cart_status", cart_type);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("email", email);
                                editor.putString("username", username);
                                editor.putString("usertype", usertype);
                                editor.putString("usercenter", usercenter);
                                editor.putString("db_name", db_name);
                                editor.putBoolean("isLoggedIn", true);
                                editor.apply(); // Save changes
                                startActivity(intent);
                            });
                        }

                    } catch (Exception ex) {
                        // Parse failures, including a missing cart_id, are only printed to the
                        // log; the user sees nothing besides the earlier toast from the click.
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, "JSON error", Toast.LENGTH_SHORT).show();
        }
    }


}
