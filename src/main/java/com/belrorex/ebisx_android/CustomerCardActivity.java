/*
 * Shows a form for adding or editing one customer on a remote server, with an optional photo.
 * onCreate reads the session from the "EBISX" shared preferences and sends a logged-out user to
 * LoginActivity. Otherwise it fetches the account names for the two dropdowns and, when the intent
 * carries a customer id, that customer's stored fields. Save checks the name and both accounts,
 * asks for confirmation, then has saveItem post the form, copying and downscaling a picked image
 * first. Requests go asynchronously through one OkHttpClient, and their callbacks touch views only
 * inside runOnUiThread.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerCardActivity extends BaseActivity {

    @Override protected int getLayoutId() { return R.layout.activity_customer_card; }
    MaterialButton btnSave;
    /**
     * One client is shared by the account, details and save requests, so they reuse its
     * connections and threads.
     */
    OkHttpClient client = new OkHttpClient();
    MaterialAutoCompleteTextView spinnerCash,spinnerCharge;
    EditText txtName,txtAddress,txtPhone,txtEmail;
    String email,db_name;
    /**
     * Empty means add mode; after a successful save it takes the id the server answers, so later
     * saves and reloads target that record.
     */
    String customerid;
    ProgressBar progressBar;
    /**
     * Request code passed to startActivityForResult, so onActivityResult can tell the picker's
     * answer from other results.
     */
    private static final int PICK_IMAGE_REQUEST = 101;
    String username;
    String usertype;
    String usercenter;
    boolean isLoggedIn;
    String userimage;
    ShapeableImageView imgItem;
    /**
     * Stays null until a pick succeeds; saveItem sends a multipart body with the image when set,
     * and a plain form otherwise.
     */
    private Uri selectedImageUri;
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The id comes from the "customerid" extra; an empty string selects add mode below.
        customerid = intent.getStringExtra("customerid");

        btnSave = findViewById(R.id.btnSave);

        spinnerCharge = findViewById(R.id.spinnerCharge);
        spinnerCash = findViewById(R.id.spinnerCash);

        txtEmail = findViewById(R.id.txtEmail);
        txtPhone = findViewById(R.id.txtPhone);
        txtAddress = findViewById(R.id.txtAddress);
        txtName = findViewById(R.id.txtName);

        imgItem = findViewById(R.id.imgItem);
        progressBar = findViewById(R.id.progressBar);

        MaterialToolbar topBar = findViewById(R.id.topBar);

        // email is sent with every request this screen makes, and db_name must be non-empty for
        // saveItem to post anything.
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        // Back button click
        topBar.setNavigationOnClickListener(v -> finish());

        loadProfileImage(userimage);

        // A missing flag (a cleared session) counts as logged out, as does one stored as false: the
        // stored session is cleared and onCreate returns here before any listener is attached.
        if (!isLoggedIn) {
            isLoggedIn = false;
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();
            Intent gotologin = new Intent(this, LoginActivity.class);
            startActivity(gotologin);
            finish();
            return;
        }

        // Both loads are asynchronous and run at the same time in edit mode, so their answers can
        // arrive in either order; the details set the dropdown text directly, so they do not need
        // the account lists first.
        if(!customerid.isEmpty())
        {
            topBar.setTitle("Edit Customer");
            loadAccounts();
            loadCustomerDetails();
        }else{
            topBar.setTitle("Add Customer");
            loadAccounts();
        }


        // Fields are checked in order (name, cash account, charge account), and only the first
        // empty one gets a message and focus.
        btnSave.setOnClickListener(v -> {


            String name = txtName.getText().toString().trim();

            if (name.isEmpty()) {
                Toast.makeText(this, "Enter Customer Name", Toast.LENGTH_SHORT).show();
                txtName.requestFocus();
                return;
            }

            // Only emptiness is checked, so text typed into the dropdown is accepted even if it is
            // not one of the loaded account names.
            String cashaccount = spinnerCash.getText().toString().trim();

            if (cashaccount.isEmpty()) {
                Toast.makeText(this, "Select Cash Account", Toast.LENGTH_SHORT).show();
                spinnerCash.requestFocus();
                return;
            }

            String chargeaccount = spinnerCharge.getText().toString().trim();

            if (chargeaccount.isEmpty()) {
                Toast.makeText(this, "Select Charge Account", Toast.LENGTH_SHORT).show();
                spinnerCharge.requestFocus();
                return;
            }

            // Saving happens only after confirmation. saveItem runs on the UI thread, so the file
            // copy and compression happen there, and an IOException from the copy is shown as a
            // message.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Confirmation")
                    .setMessage("Save Customer?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        try {
                            saveItem();
                        } catch (IOException e) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(this, "Image failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();

        });

        // Tapping the photo opens the picker; the picked image is only previewed until the next
        // save uploads it.
        imgItem.setOnClickListener(v -> openImagePicker());

    }

    // Handle result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves any earlier selection and preview in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            selectedImageUri = data.getData();

            // Preview only: the URI is read again by uriToFile when the customer is saved.
            Glide.with(this)
                    .load(selectedImageUri)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(imgItem);

        }
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Copies the picked content into the cache directory so BitmapFactory can decode it by path.
     * The name carries a timestamp with one-second precision, so two copies in the same second
     * reuse one file. The .jpg suffix is fixed whatever the source format, because decoding reads
     * the content and not the name.
     */
    private File uriToFile(Uri uri) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "IMG_" + timeStamp;
        InputStream inputStream = getContentResolver().openInputStream(uri);
        File file = new File(getCacheDir(), fileName + ".jpg");
        FileOutputStream outputStream = new FileOutputStream(file);

        // Streams in 1 KB chunks until read returns -1, so images of any size are copied without
        // being held whole in memory.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
        outputStream.close();
        inputStream.close();
        return file;
    }

    private File compressImage(File originalFile) {
        try {
            // Decode bitmap with scaling
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels, so the
            // sample size can be picked before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

            // Set target width/height
            int reqWidth = 800; // resize width
            int reqHeight = 800; // resize height
            int width = options.outWidth;
            int height = options.outHeight;
            // Halve the sample size until both dimensions fit the target
            int inSampleSize = 1;
            while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
                inSampleSize *= 2;
            }
            options.inSampleSize = inSampleSize;

            options.inJustDecodeBounds = false;
            // If the file cannot be decoded, this returns null, and the compress call below throws
            // into the catch, which falls back to the original file.
            Bitmap scaledBitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

            // Save compressed bitmap into cache file
            File compressedFile = new File(getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(compressedFile);

            // JPEG at quality 70 trades some detail for a smaller upload.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos); // 70% quality
            fos.flush();
            fos.close();

            return compressedFile;

        } catch (Exception e) {
            e.printStackTrace();
            return originalFile; // fallback if compress fails
        }
    }

    /**
     * Sends the customer to the server, as multipart with the image when one was picked, otherwise
     * as a plain form with an empty photo field. Both bodies carry the same fields and must be
     * kept in step. customerid is empty for a new customer until its first save answers the id.
     */
    private void saveItem() throws IOException {

        // Name, address and charge account are trimmed; phone, email and cash account are sent
        // exactly as entered.
        String customer_name = txtName.getText().toString().trim();
        String customer_address = txtAddress.getText().toString().trim();
        String customerphone = txtPhone.getText().toString();
        String customeremail = txtEmail.getText().toString();
        String cash_account = spinnerCash.getText().toString();
        String charge_account = spinnerCharge.getText().toString().trim();

        // The name was already checked in the click handler, so in practice this branch turns on
        // db_name being non-empty.
        if (!customer_name.isEmpty() && !db_name.isEmpty()) {

            // Every callback branch below hides the bar again, and on success loadCustomerDetails
            // shows it once more for the reload.
            progressBar.setVisibility(View.VISIBLE);

            if (selectedImageUri != null) {
                // ---- Convert URI -> File ----
                File originalFile = uriToFile(selectedImageUri);

                // ---- Compress ----
                File compressedFile = compressImage(originalFile);

                // ---- Create Multipart Request ----
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), compressedFile);

                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("photo", compressedFile.getName(), fileBody)
                        .addFormDataPart("email", email)
                        .addFormDataPart("customerid", customerid)
                        .addFormDataPart("customer_name", customer_name)
                        .addFormDataPart("customer_address", customer_address)
                        .addFormDataPart("customerphone", customerphone)
                        .addFormDataPart("customeremail", customeremail)
                        .addFormDataPart("cash_account", cash_account)
                        .addFormDataPart("charge_account", charge_account)
                        .addFormDataPart("usernumber", String.valueOf(userid))
                        .build();

                // ---- Build request ----
                Request request = new Request.Builder()
                        .url("https://portal.example/android_savecustomer.php")
                        .post(requestBody)
                        .build();

                // Callbacks run on an OkHttp worker thread, which is why every view and Toast call
                // is wrapped in runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(CustomerCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A non-2xx status closes the response without reading it and reports
                            // the same failure text as a rejected save.
                            if (!response.isSuccessful()) {
                                response.close();
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(CustomerCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                                });
                                return;
                            }

                            // A body that is not valid JSON throws here and ends in the catch
                            // below with the same "Insert Failed!" message.
                            String result = response.body().string();
                            JSONObject res = new JSONObject(result);
                            // A reply without a "success" key counts as a failure.
                            boolean success = res.optBoolean("success", false);

                            if (success) {
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(CustomerCardActivity.this, "Customer Saved!", Toast.LENGTH_SHORT).show();
                                    // Reloads the card by the id the save answered (a new customer
                                    // keeps it) so the fields and image show the stored values.
                                    customerid = res.optString("customerid", customerid);
                                    loadCustomerDetails();
                                });

                            } else {
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(CustomerCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();

                                });
                            }

                        } catch (Exception e) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(CustomerCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });

            } else {

                // Carries the same fields as the multipart body, with "photo" sent empty, so the
                // server gets one field set either way.
                RequestBody requestBody = new FormBody.Builder()
                        .add("photo", "")
                        .add("email", email)
                        .add("customerid", customerid)
                        .add("customer_name", customer_name)
                        .add("customer_address", customer_address)
                        .add("customerphone", customerphone)
                        .add("customeremail", customeremail)
                        .add("cash_account", cash_account)
                        .add("charge_account", charge_account)
                        .add("usernumber", String.valueOf(userid))
                        .build();

                Request request = new Request.Builder()
                        .url("https://portal.example/android_savecustomer.php")
                        .post(requestBody)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(CustomerCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (!response.isSuccessful()) {
                                response.close();
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(CustomerCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                                });
                                return;
                            }

                            String result = response.body().string();

                            JSONObject res = new JSONObject(result);
                            boolean success = res.optBoolean("success", false);

                            if (success) {
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(CustomerCardActivity.this, "Customer Saved!", Toast.LENGTH_SHORT).show();
                                    // Same reload as in the image branch, keeping the current id
                                    // when the reply has none.
                                    customerid = res.optString("customerid", customerid);
                                    loadCustomerDetails();
                                });

                            } else {
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(CustomerCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();

                                });
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(CustomerCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }
                });

            }

        } else {
            // Reached when db_name is empty, since the name was checked before the dialog.
            Toast.makeText(this, "Enter name", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts email and customerid, then copies the "header" object of the reply into the form and
     * loads its image into the photo view.
     */
    private void loadCustomerDetails() {

        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("customerid", customerid)
                .build();

        Request request = new Request.Builder()
                .url("https://portal.example/android_customercard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CustomerCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status returns without a message, leaving the fields as they are.
                    if (!response.isSuccessful()) return;

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);
                    boolean success = res.optBoolean("success", false);
                    if (!success) {
                        runOnUiThread(() -> Toast.makeText(CustomerCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show());
                        return;
                    }

                    // getJSONObject throws when "header" is missing, which ends in the "Parse
                    // error" message below.
                    JSONObject header = res.getJSONObject("header");

                    // Missing keys become empty strings, so the fields are cleared rather than
                    // left holding old text.
                    String customer_name = header.optString("customer_name", "");
                    String customer_address = header.optString("customer_address", "");
                    String customerphone = header.optString("customerphone", "");
                    // The server's "email" key here is the customer's own address, not the session
                    // email sent in the request.
                    String customeremail = header.optString("email", "");
                    String imagelocation = header.optString("imagelocation", "");
                    String cash_account = header.optString("cash_account", "");
                    String charge_account = header.optString("charge_account", "");

                    runOnUiThread(() -> {

                        txtName.setText(customer_name);
                        txtAddress.setText(customer_address);
                        txtPhone.setText(customerphone);
                        txtEmail.setText(customeremail);
                        // Passing false sets the text without filtering, so the dropdown does not
                        // pop up with a narrowed list.
                        spinnerCash.setText(cash_account, false);
                        spinnerCharge.setText(charge_account, false);

                        // imagelocation is a path relative to the server root; if the load fails,
                        // the error drawable shows the placeholder.
                        Glide.with(CustomerCardActivity.this)
                                .load("https://portal.example/" + imagelocation)
                                .placeholder(R.drawable.ic_placeholder)
                                .error(R.drawable.ic_placeholder)
                                .into(imgItem);

                        // Hide progress bar
                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CustomerCardActivity.this,
                                "Parse error: " + ex.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    /**
     * Posts the session email and fills both dropdowns from the "cashaccounts" and "araccounts"
     * arrays, each of objects with an "accountname".
     */
    private void loadAccounts() {

        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .build();

        Request request = new Request.Builder()
                .url("https://portal.example/android_accountdropdowns.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CustomerCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) return;

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);
                    boolean success = res.optBoolean("success", false);
                    if (!success) {
                        runOnUiThread(() -> Toast.makeText(CustomerCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show());
                        return;
                    }

                    JSONArray cashaccountsArray = res.getJSONArray("cashaccounts");
                    JSONArray araccountsArray = res.getJSONArray("araccounts");

                    List<String> cashaccounts = new ArrayList<>();

                    for (int i = 0; i < cashaccountsArray.length(); i++) {
                        JSONObject o = cashaccountsArray.getJSONObject(i);

                        String accountName = o.optString("accountname", "").trim();
                        // Blank names are skipped; duplicates are kept, so they would show twice
                        // in the list.
                        if (!accountName.isEmpty()) {
                            cashaccounts.add(accountName);
                        }
                    }

                    List<String> araccounts = new ArrayList<>();

                    for (int i = 0; i < araccountsArray.length(); i++) {
                        JSONObject o = araccountsArray.getJSONObject(i);

                        String accountName = o.optString("accountname", "").trim();
                        if (!accountName.isEmpty()) {
                            araccounts.add(accountName);
                        }
                    }

                    runOnUiThread(() -> {
                        // Update cashaccounts dropdown
                        ArrayAdapter<String> cashAdapter = new ArrayAdapter<>(CustomerCardActivity.this, com.google.android.material.R.layout.mtrl_auto_complete_simple_item, cashaccounts);
                        spinnerCash.setAdapter(cashAdapter);
                        // Tapping the field opens the full list without having to type a filter
                        // first.
                        spinnerCash.setOnClickListener(v -> spinnerCash.showDropDown());

                        // Update araccounts dropdown
                        ArrayAdapter<String> chargeAdapter = new ArrayAdapter<>(CustomerCardActivity.this, com.google.android.material.R.layout.mtrl_auto_complete_simple_item, araccounts);
                        spinnerCharge.setAdapter(chargeAdapter);
                        spinnerCharge.setOnClickListener(v -> spinnerCharge.showDropDown());

                        // Hide progress bar
                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CustomerCardActivity.this,
                                "Parse error: " + ex.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

}
