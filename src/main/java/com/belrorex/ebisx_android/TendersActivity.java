/*
 * Finishes a sale: it takes the cart totals from the calling screen, lets the user enter tenders
 * and pick a discount, posts the tenders to the backend and prints a receipt over Bluetooth.
 * onCreate reads intent extras and saved login preferences, builds the tender list and the
 * discount spinner, and, when a cart id is given, fetches the server's copy of the cart to refill
 * the tenders and totals. computeDiscount and refreshTotal derive the net total and change from
 * shared fields, which saveCartToAPI then sends and sendData prints. After a successful save, the
 * receipt path runs findBT, openBT, sendData and closeBT in that order on the network callback
 * thread, then clears the cart and opens the posted cart list.
 */
package com.belrorex.ebisx_android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.adapters.TendersAdapter;
import com.belrorex.ebisx_android.cart.CartItem;
import com.belrorex.ebisx_android.cart.CartManager;
import com.belrorex.ebisx_android.cart.CartTender;
import com.belrorex.ebisx_android.db.SettingsDatabase;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TendersActivity extends AppCompatActivity {
    RecyclerView recyclerTenders;
    MaterialButton btnSaveTender;
    TextView txtTotalTender;
    TextView txtTotalChange;
    /**
     * Cart totals start from the intent extras, and loadCartDetails replaces them with nonzero
     * server values. totalsales is the gross amount that any discount is taken from, and nettotal
     * is what remains after the discount.
     */
    double totalsales;
    double totalsub;
    double nettotal;
    double totaltax;
    /**
     * totalTender is the tender sum read from TendersAdapter. totalchange is totalTender minus
     * nettotal, so it is negative while the tender is short.
     */
    double totalTender = 0;
    double totalchange;
    /**
     * After computeDiscount runs, discount_type is NONE, SENIOR or PWD. Any other value is turned
     * into NONE there, and discount_amount holds the amount taken off totalsales.
     */
    double discount_amount;
    String discount_type;
    TendersAdapter tendersAdapter;

    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mmDevice;
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    /**
     * Holds the bytes of the current reply line from the printer. The worker thread fills it until
     * a newline byte arrives, and readBufferPosition is the next free slot.
     */
    byte[] readBuffer;
    int readBufferPosition;
    String company_name;
    String printer_name;
    /**
     * Marked volatile because closeBT sets it on one thread while the worker thread's loop reads
     * it on another.
     */
    volatile boolean stopWorker;

    SharedPreferences sp;
    String usercenter;
    String usertype;
    String username;
    String db_name;
    String cart_type;

    SettingsDatabase db;
    String cartcustomer;
    String cartdate;
    private Spinner spinnerDiscount;

    ArrayAdapter<String> adapter;

    String email;

    boolean isLoggedIn;

    /**
     * -1 means there is no existing cart. A real id makes onCreate call loadCartDetails, and a
     * successful save replaces it with the id the server returns.
     */
    int currentCartId = -1;
    /**
     * loadCartDetails uses this shared client; saveCartToAPI builds its own.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * sendData writes these raw printer command bytes before and after each item description.
     */
    private static final byte[] FONT_SMALL = {0x1B, 0x21, 0x01};
    private static final byte[] FONT_NORMAL = {0x1B, 0x21, 0x00};
    byte FONT_TYPE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenders);
        db = new SettingsDatabase(this);

        // A missing extra gives -1, so a new cart skips the server lookup further down.
        currentCartId = getIntent().getIntExtra("cart_id", -1);
        cart_type = getIntent().getStringExtra("cart_type");

        // A missing total defaults to 0.
        totalsales = getIntent().getDoubleExtra("totalsales", 0);
        totalsub = getIntent().getDoubleExtra("totalsub", 0);
        totaltax = getIntent().getDoubleExtra("totaltax", 0);
        discount_type = getIntent().getStringExtra("discount_type");


        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);

        txtTotalTender = findViewById(R.id.txtTotalTender);
        btnSaveTender = findViewById(R.id.btnSaveTender);
        recyclerTenders = findViewById(R.id.recyclerTenders);
        txtTotalChange = findViewById(R.id.txtTotalChange);

        recyclerTenders.setLayoutManager(new LinearLayoutManager(this));
        // Both labels show 0.00 until the first discount or tender change recomputes them.
        txtTotalTender.setText("TOTAL TENDER: ₱" + String.format("%.2f", totalTender));
        txtTotalChange.setText("CHANGE: ₱" + String.format("%.2f", totalchange));
        // The company name (the receipt header) and the printer name (used by findBT) are read
        // here once from the local settings database, before any receipt can be printed.
        loadSettings();

        //the topbar
        MaterialToolbar topBar = findViewById(R.id.topBar);
        setSupportActionBar(topBar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        topBar.setNavigationIcon(R.drawable.ic_arrow_back_24);
        topBar.setTitle("TENDER");
        // The back arrow closes the screen without saving anything.
        topBar.setNavigationOnClickListener(v -> finish());


        // Connect Adapter
        List<CartTender> items = TendersAdapter.getCartTenders();
        // A null static list is replaced by an empty one so the adapter always has a list to show.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Each tender edit reruns computeDiscount, which updates both labels. refreshTotal then
        // rereads the tender sum against the new nettotal.
        tendersAdapter = new TendersAdapter(items, new TendersAdapter.OnQuantityChangeListener() {
            @Override
            public void onQuantityChanged() {
                computeDiscount();
                refreshTotal();
            }
        });
        spinnerDiscount = findViewById(R.id.spinnerDiscount);

        // The first entry is only a prompt, and the listener treats it as NONE. These labels must
        // match the strings compared in the listener and in computeDiscount.
        List<String> discountTypes = new ArrayList<>();
        discountTypes.add("Select Discount Type");
        discountTypes.add("NONE");
        discountTypes.add("SENIOR");
        discountTypes.add("PWD");

        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,
                discountTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiscount.setAdapter(adapter);

        spinnerDiscount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matching is by label text, so renaming a spinner entry needs the same change
                // here and in computeDiscount.
                String selected = parent.getItemAtPosition(position).toString();

                if (selected.equals("Select Discount Type")) {
                    discount_type = "NONE";
                    computeDiscount();
                } else if (selected.equals("NONE")) {
                    discount_type = "NONE";
                    computeDiscount();
                } else if (selected.equals("SENIOR")) {
                    discount_type = "SENIOR";
                    computeDiscount();
                } else if (selected.equals("PWD")) {
                    discount_type = "PWD";
                    computeDiscount();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Saving only starts after the user confirms. The request itself is queued asynchronously,
        // so the dialog closes before any reply arrives.
        btnSaveTender.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Confirmation")
                    .setMessage("Save Tenders?")
                    .setPositiveButton("Confirm", (dialog, which) -> saveCartToAPI())
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .show();
        });

        recyclerTenders.setAdapter(tendersAdapter);

        // For an existing cart, the server's tenders and totals arrive later on a background
        // thread and replace the intent values.
        if (currentCartId != -1) {
            loadCartDetails();
        }
        // An empty or missing discount type becomes NONE. The spinner is then moved to the entry
        // matching discount_type, and a type not in the list leaves the spinner where it is.
        if (discount_type == null || discount_type.equals("")) {
            discount_type = "NONE";
            int index = adapter.getPosition(discount_type);
            if (index >= 0) {
                spinnerDiscount.setSelection(index);
            }
        } else {
            int index = adapter.getPosition(discount_type);
            if (index >= 0) {
                spinnerDiscount.setSelection(index);
            }
        }
    }

    // Helper method to calculate discount based on type
    private void computeDiscount() {
        // With NONE, the net equals the gross total and the change is tender minus gross.
        if (discount_type.equals("NONE")) {
            discount_amount = 0.0;
            nettotal = totalsales;
            totalTender = TendersAdapter.getTotalTender();
            totalchange = totalTender - nettotal;
            txtTotalTender.setText("TOTAL TENDER: ₱" + String.format("%.2f", totalTender));
            txtTotalChange.setText("CHANGE: ₱" + String.format("%.2f", totalchange));
        } else if (discount_type.equals("SENIOR") || discount_type.equals("PWD")) {
            double discPercent = 0.20; // 20%
            double discount = totalsub * discPercent;
            discount_amount = discount + totaltax;
            nettotal = totalsales - discount_amount;
            totalTender = TendersAdapter.getTotalTender();
            totalchange = totalTender - nettotal;
            txtTotalTender.setText("TOTAL TENDER: ₱" + String.format("%.2f", totalTender));
            txtTotalChange.setText("CHANGE: ₱" + String.format("%.2f", totalchange));
        } else {
            // Any other type is stored back as NONE, so a later save sends NONE with a zero
            // discount.
            discount_type = "NONE";
            discount_amount = 0.0; //no discount
            nettotal = totalsales;
            totalTender = TendersAdapter.getTotalTender();
            totalchange = totalTender - nettotal;
            txtTotalTender.setText("TOTAL TENDER: ₱" + String.format("%.2f", totalTender));
            txtTotalChange.setText("CHANGE: ₱" + String.format("%.2f", totalchange));
        }
    }

    /**
     * Recomputes only the tender sum and the change. nettotal is reused from the last
     * computeDiscount, so that method must have run first.
     */
    private void refreshTotal() {
        totalTender = TendersAdapter.getTotalTender();
        totalchange = totalTender - nettotal;
        txtTotalTender.setText("TOTAL TENDER: ₱" + String.format("%.2f", totalTender));
        txtTotalChange.setText("CHANGE: ₱" + String.format("%.2f", totalchange));
    }

    /**
     * The payload carries the discount and change as last computed, plus one tenderid and
     * tenderamount pair per entry in the static tender list. A new cart is sent with cart_id -1.
     */
    private void saveCartToAPI() {
        try {
            JSONObject json = new JSONObject();
            json.put("db_name", db_name);
            json.put("username", username);
            json.put("email", email);
            json.put("cart_id", currentCartId);
            json.put("totalchange", totalchange);
            json.put("discount_type", discount_type);
            json.put("discount_amount", discount_amount);

            JSONArray arr = new JSONArray();
            for (CartTender c : TendersAdapter.cartTenders) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("tenderid", c.getTenderId());
                itemObj.put("tenderamount", c.getTenderAmount());
                arr.put(itemObj);
            }
            json.put("items", arr);
            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url("https://pos-backend.example/android_savecart_tender.php")
                    .post(body)
                    .build();

            // enqueue returns at once and the callbacks run on an OkHttp background thread. That
            // is why every toast and UI change below goes through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> Toast.makeText(TendersActivity.this, "API Error!", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject res = new JSONObject(result);
                        // A reply without a success flag throws into the catch below, which only
                        // logs it. A false flag shows nothing and leaves the user on this screen.
                        boolean success = res.getBoolean("success");

                        if (success) {
                            int cartId = res.getInt("cart_id");

                            runOnUiThread(() -> Toast.makeText(TendersActivity.this, "Tender Saved! Cart ID: " + cartId, Toast.LENGTH_LONG).show());

                            // The receipt's order number is the server's cart id.
                            currentCartId = cartId;
                            // Order matters: find the paired printer, open the socket and reader
                            // thread, write the receipt, then close. This runs on the OkHttp
                            // thread, so a printer that is off or out of range can't freeze the
                            // screen. sendData prints the field totals as they stand at this moment.
                            findBT();
                            openBT();
                            sendData();
                            closeBT();
                            runOnUiThread(() -> {
                                // The sale is done: the next one starts from an empty cart.
                                CartManager.clearCart();
                                Intent i = new Intent(TendersActivity.this, CartListActivity.class);
                                i.putExtra("cart_type", "Posted");

                                // The login values are written back to the same preferences file,
                                // with isLoggedIn set to true, before the cart list opens.
                                SharedPreferences.Editor edit_preference = sp.edit();
                                edit_preference.putString("email", email);
                                edit_preference.putString("username", username);
                                edit_preference.putString("usertype", usertype);
                                edit_preference.putString("usercenter", usercenter);
                                edit_preference.putString("db_name", db_name);
                                edit_preference.putBoolean("isLoggedIn", true);
                                edit_preference.apply();

                                startActivity(i);
                            });
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Reached when building the payload throws; no request is sent in that case.
            Toast.makeText(this, "Error building JSON", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts db_name and cart_id. The reply must hold a success flag, a header object with
     * customer, date, discount and totals, and an items array of tenders.
     */
    private void loadCartDetails() {
        try {
            JSONObject json = new JSONObject();
            json.put("db_name", db_name);
            json.put("cart_id", currentCartId);

            RequestBody body = RequestBody.create(
                    json.toString(),
                    MediaType.get("application/json; charset=utf-8")
            );

            Request request = new Request.Builder()
                    .url("https://pos-backend.example/android_getcart_tenders.php")
                    .addHeader("Content-Type", "application/json")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() ->
                            Toast.makeText(TendersActivity.this, "Failed to load cart", Toast.LENGTH_SHORT).show()
                    );
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();

                    try {
                        JSONObject res = new JSONObject(result);

                        // optBoolean treats a missing flag as a failure.
                        if (!res.optBoolean("success", false)) {
                            runOnUiThread(() ->
                                    Toast.makeText(TendersActivity.this, "Cart not found", Toast.LENGTH_SHORT).show()
                            );
                            return;
                        }

                        // Parsing happens off the UI thread into a local list. If any item lacks
                        // tenderid, tendername or tenderamount, the whole load throws and is
                        // reported as a parse error, and the tenders already shown stay as they
                        // were.
                        List<CartTender> tenders = new ArrayList<>();

                        JSONObject header = res.getJSONObject("header");
                        String trdate = header.optString("transdate", "");
                        String customer = header.optString("customer", "");
                        String customername = header.optString("customername", "");
                        // A header without discount_type yields NONE.
                        String disctype = header.optString("discount_type", "NONE");
                        // Missing totals read as 0.0, and the code below treats 0.0 as keep the
                        // intent value.
                        double grand_total = header.optDouble("grand_total", 0.0);
                        double subtotal = header.optDouble("subtotal", 0.0);
                        double taxtotal = header.optDouble("taxtotal", 0.0);
                        JSONArray itemsArray = res.getJSONArray("items");

                        for (int i = 0; i < itemsArray.length(); i++) {
                            JSONObject o = itemsArray.getJSONObject(i);

                            CartTender item = new CartTender(
                                    o.getString("tenderid"),
                                    o.getString("tendername"),
                                    o.getDouble("tenderamount")
                            );

                            tenders.add(item);
                        }

                        // The static tender list is shown by the RecyclerView, so it changes on
                        // the UI thread only.
                        runOnUiThread(() -> {
                            // Clearing first stops the server's tenders from being appended to the
                            // ones already shown.
                            TendersAdapter.clearTenders();
                            for (CartTender t : tenders) TendersAdapter.addItemRaw(t);
                            tendersAdapter.notifyDataSetChanged();
                            recyclerTenders.invalidate();

                            cartcustomer = customername;
                            cartdate = trdate;
                            // The change is reset here, and computeDiscount below works it out
                            // again from the reloaded tenders.
                            totalchange = 0.0;

                            // A zero from the server counts as absent. For example, a grand_total
                            // of 0.0 keeps the totalsales that came with the intent.
                            if (grand_total != 0.0) totalsales = grand_total;
                            if (subtotal != 0.0) totalsub = subtotal;
                            if (taxtotal != 0.0) totaltax = taxtotal;
                            if (!disctype.equals("") && disctype != null) {
                                discount_type = disctype;
                            } else {
                                discount_type = "NONE";
                            }
                            String assigned = discount_type;

                            if (assigned != null && !assigned.isEmpty()) {
                                int index = adapter.getPosition(discount_type);
                                if (index >= 0) {
                                    spinnerDiscount.setSelection(index);
                                }
                            }
                            // Runs last so the net total and change use the reloaded totals,
                            // discount type and tenders.
                            computeDiscount();
                        });

                    } catch (Exception ex) {
                        runOnUiThread(() ->
                                Toast.makeText(TendersActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show()
                        );
                    }
                }
            });

        } catch (Exception ignored) {
        }
    }

    private void loadSettings() {
        company_name = db.getCompany();
        printer_name = db.getPrinter();
    }

    /**
     * Picks the paired device whose name equals printer_name from settings. If no name matches,
     * mmDevice keeps whatever value it had before. Exceptions are caught and only logged.
     */
    void findBT() {

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "No bluetooth adapter available", Toast.LENGTH_LONG).show());
            }

            // The enable request is shown but not waited for, and the paired-device lookup goes on
            // at once.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // The match is on the exact device name, so the name saved in settings must
                    // equal the paired printer's name.
                    if (device.getName().equals(printer_name)) {
                        mmDevice = device;
                        break;
                    }
                }
            }
            runOnUiThread(() -> Toast.makeText(this, "CONNECTED TO " + mmDevice.getName(), Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mmDevice from findBT. The streams are fetched only after connect succeeds, and the
     * reader thread starts only once mmInputStream exists. Any failure is logged and shown as a
     * toast instead of being thrown.
     */
    void openBT() throws IOException {
        try {
            // Standard Serial Port Service ID
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            // connect() blocks until the link is up or fails. Here it runs on the OkHttp thread.
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            beginListenForData();

            runOnUiThread(() -> Toast.makeText(this, "Bluetooth Opened", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {

            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show());

        }
    }

    /**
     * Starts a background thread that polls the printer's input stream and splits whatever arrives
     * into lines at each newline byte.
     */
    void beginListenForData() {
        try {
            // The handler posts to the main thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            // 10 is the ASCII line feed that ends each reply line.
            final byte delimiter = 10;

            // Reset before the thread starts, so a stop flag left set by an earlier closeBT does
            // not end the new loop at once.
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {

                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {

                        try {

                            // available() lets the loop skip a blocking read, so it keeps polling
                            // and can still notice stopWorker or an interrupt.
                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        // A newline ends a line: the bytes gathered so far are
                                        // copied out and the position resets for the next line.
                                        // The newline itself is never stored.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;

                                        handler.post(new Runnable() {
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            // A read error ends the loop by setting the same flag closeBT uses.
                            stopWorker = true;
                        }

                    }
                }
            });

            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Customer and date come from the server's copy of the cart, item lines from CartManager. The
     * totals come from this screen's fields.
     */
    void sendData() throws IOException {
        // Totals get digit grouping and two decimals, so 1234.5 prints as 1,234.50. A value below
        // one has no leading zero, so 0.5 prints as .50.
        try {

            DecimalFormat formatter = new DecimalFormat("#,###,###.00");
            String formattedtotalsales = formatter.format(totalsales);
            String formatteddiscount = formatter.format(discount_amount);
            String formattednet = formatter.format(nettotal);
            String formattedtenders = formatter.format(totalTender);
            String formattedchange = formatter.format(totalchange);

            // The receipt runs in this order: a centered header, then the customer, date and order
            // block, then each item, then the NET, PAYMENT and CHANGE lines. Each item is its
            // description in its own font setting followed by a quantity, price and total line.
            mmOutputStream.write(FONT_NORMAL);
            mmOutputStream.write(centerText(company_name).getBytes());
            mmOutputStream.write(centerText("ORDER DETAILS").getBytes());
            mmOutputStream.write("\n".getBytes());

            mmOutputStream.write(leftText("Customer: " + cartcustomer).getBytes());
            mmOutputStream.write(leftText("Date: " + cartdate).getBytes());
            mmOutputStream.write(leftText("Order #: " + currentCartId).getBytes());
            mmOutputStream.write("\n".getBytes());

            for (CartItem c : CartManager.getCartItems()) {

                mmOutputStream.write(FONT_SMALL);
                mmOutputStream.write(leftText(c.getDescription()).getBytes());
                mmOutputStream.write(FONT_NORMAL);

                // The quantity is left-aligned in six columns, and the price and total are
                // right-aligned in eight columns with two decimals. For example, a price of 15.5
                // prints as three spaces followed by 15.50.
                String qtyTotalLine = String.format("   %-6s @ %8.2f = %8.2f", c.getQty(), c.getPrice(), c.getTotal());
                mmOutputStream.write(leftText(qtyTotalLine).getBytes());
                mmOutputStream.write("\n".getBytes());
            }

            mmOutputStream.write( leftText("--------------------------------").getBytes());
            mmOutputStream.write( leftText("NET: " + formattednet).getBytes());
            mmOutputStream.write( leftText("PAYMENT: " + formattedtenders).getBytes());
            mmOutputStream.write( leftText("CHANGE: " + formattedchange).getBytes());

            mmOutputStream.write("\n\n\n".getBytes());
            mmOutputStream.write(new byte[]{0x1B, 0x70, 0x00, 0x19, (byte) 0xFA});

            runOnUiThread(() -> Toast.makeText(this, "Data sent.", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the logo resource to 384 by 128 pixels and writes the bytes that Utils.decodeBitmap
     * makes from it. It needs the output stream that openBT opened.
     */
    public void printPhoto() {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_logo);
            int PRINTER_WIDTH = 384;
            int PRINTER_HEIGHT = 128;

            Bitmap RESIZED_BMP = Bitmap.createScaledBitmap(bmp, PRINTER_WIDTH, PRINTER_HEIGHT, true);
            if (RESIZED_BMP != null) {
                byte[] command = Utils.decodeBitmap(RESIZED_BMP);
                mmOutputStream.write(command);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file do not exists");
        }
    }

    /**
     * Sets stopWorker first so the reader loop ends, then closes the output stream, the input
     * stream and the socket in that order. If one close throws, the rest are skipped and the error
     * is only logged.
     */
    void closeBT() throws IOException {
        try {
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            runOnUiThread(() -> Toast.makeText(this, "BLUETOOTH CLOSED!", Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds only a trailing newline, with no padding and no width limit.
     */
    private String leftText(String text) {
        return text + "\n";
    }

    /**
     * Centers text in a 32-character line. Example: a 10-character name gets (32 - 10) / 2 = 11
     * leading spaces, and text of 31 characters or more gets none.
     */
    private String centerText(String text) {
        int maxChars = 32;
        int spaces = (maxChars - text.length()) / 2;
        return " ".repeat(Math.max(spaces, 0)) + text + "\n";
    }
}
