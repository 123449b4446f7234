/*
 * Shows and saves the sale held in CartManager, a cart shared with the other screens that add
 * items. onCreate reads the session values from the "EBISX" preferences and the cart_id and
 * cart_type extras. A cart_id of -1 means a new, unsaved cart; any other id starts loadCart.
 * loadCart refreshes the customer and date, and it replaces the lines only when CartManager holds
 * a different cart. The adapter is given the list that CartManager returns, along with showHeader
 * as a callback. Tender posts every line through saveCart, and the server's reply supplies the
 * cart id and the totals that are passed on to TendersActivity.
 */
package com.belrorex.ebisx_android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.adapters.CartAdapter;
import com.belrorex.ebisx_android.cart.CartItem;
import com.belrorex.ebisx_android.cart.CartManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The current sale: the lines of CartManager with + and -, and the total. An existing cart that is
 * not the one in memory is loaded from the server. Tender saves the lines to the server, which
 * answers the totals, and opens TendersActivity with them.
 */
public class CartActivity extends BaseActivity {

    RecyclerView cartRecycler;
    TextView txtCartId, txtCartCustomer, txtCartDate, txtCartTotal;
    MaterialButton btnTender;
    CartAdapter cartAdapter;

    SharedPreferences sp;
    String email, db_name, username, usercenter;
    String cart_type;
    /**
     * -1 stands for a cart not yet stored on the server; after a successful save it holds the id
     * from the reply.
     */
    int currentCartId = -1;

    OkHttpClient client = new OkHttpClient();
    /**
     * Content type of the JSON bodies that loadCart and saveCart post.
     */
    static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usercenter = sp.getString("usercenter", null);

        // A missing extra gives -1, so opening this screen without a cart id starts a new cart.
        currentCartId = getIntent().getIntExtra("cart_id", -1);
        // Passed unchanged to TendersActivity; it is null when the caller set no such extra.
        cart_type = getIntent().getStringExtra("cart_type");

        txtCartId = findViewById(R.id.txtCartId);
        txtCartCustomer = findViewById(R.id.txtCartCustomer);
        txtCartDate = findViewById(R.id.txtCartDate);
        txtCartTotal = findViewById(R.id.txtCartTotal);
        btnTender = findViewById(R.id.btnTender);
        cartRecycler = findViewById(R.id.cartRecycler);

        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setNavigationOnClickListener(v -> finish());
        topBar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.cart_add) {
                Intent i = new Intent(this, CategoriesActivity.class);
                i.putExtra("cart_id", currentCartId);
                startActivity(i);
                return true;
            } else if (item.getItemId() == R.id.cart_list) {
                Intent i = new Intent(this, CartListActivity.class);
                // From here the list always opens on pending carts, whatever cart_type this screen
                // received.
                i.putExtra("cart_type", "Pending");
                startActivity(i);
                return true;
            }
            return false;
        });

        cartRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter works on the list that CartManager returns and is handed showHeader, so it
        // can redraw the header after its own changes.
        cartAdapter = new CartAdapter(CartManager.getCartItems(), this::showHeader);
        cartRecycler.setAdapter(cartAdapter);

        btnTender.setOnClickListener(v -> {
            // Tender needs at least one line, so an empty cart is never posted.
            if (CartManager.getCartItems().isEmpty()) {
                Toast.makeText(this, "Cart is empty!", Toast.LENGTH_SHORT).show();
            } else {
                saveCart();
            }
        });

        // The header is first drawn from memory; when loadCart's reply arrives, it is drawn again.
        showHeader();
        if (currentCartId != -1) {
            loadCart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Items may have been added on the items screen meanwhile.
        cartAdapter.notifyDataSetChanged();
        showHeader();
    }

    @SuppressLint("SetTextI18n")
    private void showHeader() {
        // For example, currentCartId 57 shows "Cart #57", and -1 shows "New cart".
        txtCartId.setText(currentCartId == -1 ? "New cart" : "Cart #" + currentCartId);
        txtCartCustomer.setText("Customer: " + CartManager.getCartCustomer());
        txtCartDate.setText("Date: " + CartManager.getCartDate());
        // Uses two decimals in the default locale; a total of 1234.5 shows as "TOTAL: ₱1234.50".
        txtCartTotal.setText("TOTAL: ₱" + String.format("%.2f", CartManager.getTotalAmount()));
    }

    /** Fetches the cart's header, and its lines when the cart in memory is another one. */
    private void loadCart() {
        try {
            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("db_name", db_name);
            json.put("cart_id", currentCartId);

            Request request = new Request.Builder()
                    .url("https://pos-backend.example/android_getcart.php")
                    .post(RequestBody.create(json.toString(), JSON))
                    .build();

            // The callbacks run on OkHttp's background thread, so every change to a view or to
            // CartManager below is posted back with runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    runOnUiThread(() -> Toast.makeText(CartActivity.this, "Failed to load cart", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The body is read once as text; a reply that is not a JSON object ends in the
                    // Parse error toast below.
                    String result = response.body().string();
                    try {
                        JSONObject res = new JSONObject(result);
                        // A reply with no success field, or with success false, counts as a
                        // failure, and the server's message is shown if it sent one.
                        if (!res.optBoolean("success", false)) {
                            runOnUiThread(() -> Toast.makeText(CartActivity.this, res.optString("message", "Cart not found"), Toast.LENGTH_SHORT).show());
                            return;
                        }
                        // getJSONObject and getJSONArray throw when header or items is missing,
                        // which also ends in the Parse error toast.
                        JSONObject header = res.getJSONObject("header");
                        JSONArray items = res.getJSONArray("items");
                        runOnUiThread(() -> {
                            CartManager.setCartCustomer(header.optString("customername", ""));
                            CartManager.setCartDate(header.optString("transdate", ""));
                            // Lines are rebuilt only when CartManager holds another cart id. If it
                            // already holds this id, the lines in memory are kept and only the
                            // customer and date are refreshed from the reply.
                            if (!Integer.valueOf(currentCartId).equals(CartManager.getCartId())) {
                                CartManager.clearCart();
                                CartManager.setCartId(currentCartId);
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject o = items.optJSONObject(i);
                                    // A missing number becomes 0, and a missing string field
                                    // becomes an empty string.
                                    CartManager.addItemRaw(new CartItem(
                                            o.optString("itemid"),
                                            o.optString("description"),
                                            o.optDouble("price", 0),
                                            o.optDouble("qty", 0),
                                            o.optDouble("total", 0),
                                            o.optString("imagelocation"),
                                            o.optString("serial"),
                                            o.optInt("prevreading"),
                                            o.optInt("currreading")));
                                }
                                cartAdapter.notifyDataSetChanged();
                            }
                            // Runs in both branches, so the refreshed customer and date show even
                            // when the lines were kept.
                            showHeader();
                        });
                    } catch (Exception ex) {
                        runOnUiThread(() -> Toast.makeText(CartActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /** Saves the lines; the server answers the cart id and its totals, which go to the tender screen. */
    private void saveCart() {
        try {
            JSONObject json = new JSONObject();
            json.put("email", email);
            json.put("db_name", db_name);
            json.put("username", username);
            json.put("usercenter", usercenter);
            // Sent as -1 for a new cart; either way, the cart_id in the reply becomes the current
            // id.
            json.put("cart_id", currentCartId);
            JSONArray arr = new JSONArray();
            // Each line sends its price and qty but not its line total; the totals shown next come
            // from the server's reply.
            for (CartItem c : CartManager.getCartItems()) {
                JSONObject o = new JSONObject();
                o.put("itemid", c.getItemid());
                o.put("description", c.getDescription());
                o.put("price", c.getPrice());
                o.put("qty", c.getQty());
                o.put("imagelocation", c.getImagelocation());
                o.put("serial", c.getSerial());
                o.put("prevreading", c.getPrevreading());
                o.put("currreading", c.getCurrreading());
                arr.put(o);
            }
            json.put("items", arr);

            Request request = new Request.Builder()
                    .url("https://pos-backend.example/android_savecart.php")
                    .post(RequestBody.create(json.toString(), JSON))
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    runOnUiThread(() -> Toast.makeText(CartActivity.this, "API Error!", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject res = new JSONObject(result);
                        if (!res.optBoolean("success", false)) {
                            runOnUiThread(() -> Toast.makeText(CartActivity.this, res.optString("message", "Cart not saved"), Toast.LENGTH_SHORT).show());
                            return;
                        }
                        // getInt throws if cart_id is missing, which leaves the screen unchanged
                        // behind a Parse error toast.
                        int cartId = res.getInt("cart_id");
                        runOnUiThread(() -> {
                            // Stored both here and in CartManager, so the next save sends this id
                            // instead of -1, and the id check in loadCart sees this cart as the
                            // one in memory.
                            currentCartId = cartId;
                            CartManager.setCartId(cartId);
                            showHeader();
                            Intent i = new Intent(CartActivity.this, TendersActivity.class);
                            i.putExtra("cart_id", cartId);
                            i.putExtra("cart_type", cart_type);
                            // The tender screen gets the server's totals, not
                            // CartManager.getTotalAmount; a missing total defaults to 0 and a
                            // missing discount_type defaults to NONE.
                            i.putExtra("totalsales", res.optDouble("grand_total", 0));
                            i.putExtra("totalsub", res.optDouble("subtotal", 0));
                            i.putExtra("totaltax", res.optDouble("taxtotal", 0));
                            i.putExtra("discount_type", res.optString("discount_type", "NONE"));
                            startActivity(i);
                        });
                    } catch (Exception ex) {
                        runOnUiThread(() -> Toast.makeText(CartActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                }
            });
        } catch (Exception e) {
            // Only errors while building the JSON are caught here; network and reply errors are
            // reported by the callback.
            Toast.makeText(this, "Error building JSON", Toast.LENGTH_SHORT).show();
        }
    }
}
