/*
 * Shows a form for adding or editing one inventory item and sends it to a web service. onCreate
 * reads session values from the private "EBISX" preferences. A logged-out user has those
 * preferences cleared and is sent to LoginActivity. Otherwise onCreate fills the fixed item-type
 * list, then either fetches the item's details with its dropdown choices (non-empty "itemid"
 * extra) or fetches only the category and unit choices. Save checks the fields, asks for
 * confirmation, and posts them, as multipart with a compressed JPEG when a picture was picked or
 * as a plain form otherwise. On success it reloads the saved item, and network callbacks pass
 * every view change through runOnUiThread.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

/**
 * Item card screen: one activity for both creating and editing an item, with the mode chosen once
 * in onCreate from the itemid extra.
 */
public class ItemCardActivity extends BaseActivity {

    public static final MediaType JSON =
            MediaType.get("application/json; charset=utf-8");
    /**
     * itemid starts as the intent extra and is replaced by the saved name after a successful save;
     * the other strings are session values read from preferences.
     */
    String itemid, email, db_name, usertype, username, usercenter, userimage;
    boolean isLoggedIn;
    MaterialButton btnSave;
    EditText txtItemID, txtItemDesc, txtCost, txtPrice, txtBarcode;
    MaterialAutoCompleteTextView spinnerType, spinnerCategory, spinnerUnit;
    ProgressBar progressBar;

    ShapeableImageView imgItem;
    /**
     * Request code passed to the picker and checked in onActivityResult, so results from other
     * launches are ignored.
     */
    private static final int PICK_IMAGE_REQUEST = 101;

    /**
     * Null until a picture is picked; saveItem uses it to choose between the multipart and plain
     * form requests, and it is not cleared after a save, so a later save sends the photo again.
     */
    private Uri selectedImageUri;

    /**
     * One client serves every request on this screen, so they share its connection pool and
     * dispatcher threads.
     */
    OkHttpClient client = new OkHttpClient();

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen.
        return R.layout.activity_item_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty string selects add mode; the isEmpty check below needs the extra to be present.
        itemid = getIntent().getStringExtra("itemid");

        btnSave = findViewById(R.id.btnSave);
        spinnerType = findViewById(R.id.spinnerType);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        txtItemID = findViewById(R.id.txtItemID);
        txtItemDesc = findViewById(R.id.txtItemDesc);
        spinnerUnit = findViewById(R.id.spinnerUnit);
        txtCost = findViewById(R.id.txtCost);
        txtPrice = findViewById(R.id.txtPrice);
        txtBarcode = findViewById(R.id.txtBarcode);
        progressBar = findViewById(R.id.progressBar);
        imgItem = findViewById(R.id.imgItem);

        MaterialToolbar topBar = findViewById(R.id.topBar);

        // Each string defaults to null when its key is absent from the "EBISX" file.
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        // A missing flag (a cleared session) counts as logged out, as does one stored as false.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        // The toolbar's navigation icon closes the screen.
        topBar.setNavigationOnClickListener(v -> finish());

        // The stored image value is passed on before the login check runs.
        loadProfileImage(userimage);

        // For a logged-out session every key in "EBISX" is wiped, login is opened, and finish plus
        // return stop the rest of setup, so back navigation does not land on this form.
        if (!isLoggedIn) {
            isLoggedIn = false;
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();

            Intent intent = new Intent(ItemCardActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Item types are a fixed local list, not fetched; the chosen label is sent as plain text
        // in the item_type field.
        String[] itemTypes = {"Finish Product", "Resale Item", "Direct Material",
                "Indirect Material", "Direct Labor", "Indirect Labor", "Overhead", "Charge", "Rental"};

        ArrayAdapter<String> itemtypesadapter = new ArrayAdapter<>(
                this,
                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                itemTypes
        );
        spinnerType.setAdapter(itemtypesadapter);
        // A click shows the full list, so the field can be picked from like a spinner without
        // typing to filter it first.
        spinnerType.setOnClickListener(v -> spinnerType.showDropDown());

        // Edit mode loads the item plus its category and unit choices in one request; add mode
        // loads only the choices.
        if (!itemid.isEmpty()){
            topBar.setTitle("Edit Item");
            loadItemDetails();
        } else {
            topBar.setTitle("Add Item");
            loadItemDropdowns();
        }

        // Fields are checked in screen order and the first empty one gets a toast and focus; for
        // example, a filled name with an empty type shows "Select Item Type" and leaves category
        // and the prices unchecked. Description, unit and barcode are optional.
        btnSave.setOnClickListener(v -> {
            String add_itemid = txtItemID.getText().toString().trim();
            if (add_itemid.isEmpty()) {
                Toast.makeText(this, "Enter Item Name", Toast.LENGTH_SHORT).show();
                txtItemID.requestFocus();
            } else if (spinnerType.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Item Type", Toast.LENGTH_SHORT).show();
                spinnerType.requestFocus();
            } else if (spinnerCategory.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Item Category", Toast.LENGTH_SHORT).show();
                spinnerCategory.requestFocus();
            } else if (txtCost.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Input Item Buying Price", Toast.LENGTH_SHORT).show();
                txtCost.requestFocus();
            } else if (txtPrice.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Input Item Selling Price", Toast.LENGTH_SHORT).show();
                txtPrice.requestFocus();
            } else {
                // Only Confirm starts the save; the IOException it can raise comes from copying
                // the picked image into the cache.
                new MaterialAlertDialogBuilder(ItemCardActivity.this)
                        .setTitle("Confirmation")
                        .setMessage("Save Item?")
                        .setPositiveButton("Confirm", (dialog, which) -> {
                            try {
                                saveItem();
                            } catch (IOException e) {
                                Log.d("SAVE ITEM", e.getMessage());
                                // saveItem shows the progress bar before it copies the image, so a
                                // copy failure must hide it here.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(this, "Image failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });


        imgItem.setOnClickListener(v -> openImagePicker());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a different request code leaves any earlier selection in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            selectedImageUri = data.getData();

            // Glide shows a placeholder while it loads the picked picture into the preview.
            Glide.with(this)
                    .load(selectedImageUri)
                    .placeholder(R.drawable.ic_placeholder)
                    .into(imgItem);
        }
    }


    private void openImagePicker() {
        // ACTION_PICK filtered to image MIME types; the chosen content URI comes back through
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Copies the picked content into a new cache file and returns it. Any read or write error is
     * thrown to the caller.
     */
    private File uriToFile(Uri uri) throws IOException {
        // The name is stamped to the second, so two copies made within the same second write to
        // the same cache file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;

        // Picked images are content URIs, not file paths, so they are read through the content
        // resolver.
        InputStream inputStream = getContentResolver().openInputStream(uri);

        // The copy is always named .jpg, but its bytes are copied unchanged whatever the source
        // format is.
        File tempFile = new File(getCacheDir(), imageFileName + ".jpg");
        FileOutputStream outputStream = new FileOutputStream(tempFile);

        byte[] buffer = new byte[1024];
        int read;

        // read returns the byte count or -1 at end of stream, and only that many bytes are
        // written, so a short final chunk is not padded.
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }

        outputStream.close();
        inputStream.close();

        return tempFile;
    }

    /**
     * Shrinks an image file to fit within 800×800 pixels and re-encodes it as JPEG. Decoding is
     * done in two passes: one for size only, then one for the scaled pixels.
     */
    private File compressImage(File originalFile) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

            int maxWidth = 800;
            int maxHeight = 800;

            int scale = 1;
            int width = options.outWidth;
            int height = options.outHeight;

            // Double the sample size until the decoded image fits within the limits
            while (width / scale > maxWidth || height / scale > maxHeight) {
                // Example: for 3000×2000, scale 1 gives 3000 > 800, scale 2 gives 1500 > 800, and
                // scale 4 gives 750×500, so the loop stops at 4.
                scale *= 2;
            }

            // The second decode subsamples by this factor, keeping about one pixel in every
            // scale×scale block.
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

            // The millisecond stamp gives the output a separate name from the copied original.
            File compressedFile = new File(getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(compressedFile);

            // Quality 70 trades detail for a smaller upload; the output is JPEG even when the
            // source was PNG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);

            out.flush();
            out.close();

            return compressedFile;

        } catch (Exception e) {
            e.printStackTrace();
            return originalFile;
        }
    }

    /**
     * Builds and sends the save request from the current form values. The picture choice decides
     * the body type, and success swaps the screen to the saved item by reloading it.
     */
    private void saveItem() throws IOException {
        String add_itemid = txtItemID.getText().toString().trim();
        String itemdesc = txtItemDesc.getText().toString().trim();
        // Type, category and unit come from dropdowns and are sent without trimming, unlike the
        // typed fields.
        String itemtype = spinnerType.getText().toString();
        String itemcategory = spinnerCategory.getText().toString();
        String itemunit = spinnerUnit.getText().toString();
        String itemcost = txtCost.getText().toString().trim();
        String itemprice = txtPrice.getText().toString().trim();
        String itemcode = txtBarcode.getText().toString().trim();

        // The name was checked already in the click handler; the session's db_name must also be
        // non-empty before anything is sent.
        if (add_itemid.isEmpty() || db_name.isEmpty()) {
            Toast.makeText(this, "Enter name", Toast.LENGTH_SHORT).show();
            return;
        }

        // The bar goes up before the image work, and the caller's IOException handler hides it
        // again on a copy failure.
        progressBar.setVisibility(View.VISIBLE);

        if (selectedImageUri != null) {

            // The copy is compressed; if compression fails, the copy itself is uploaded.
            File originalFile = uriToFile(selectedImageUri);
            File file = compressImage(originalFile);

            // The file body is read from disk when the request is written, not at this point.
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse("image/jpeg"),
                    file
            );

            // Multipart form: the photo part carries the file's cache name, and the text parts use
            // the same keys as the plain form path.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("photo", file.getName(), fileBody)
                    .addFormDataPart("email", email)
                    .addFormDataPart("itemid", add_itemid)
                    .addFormDataPart("description", itemdesc)
                    .addFormDataPart("barcode", itemcode)
                    .addFormDataPart("cost", itemcost)
                    .addFormDataPart("price", itemprice)
                    .addFormDataPart("baseunit", itemunit)
                    .addFormDataPart("item_type", itemtype)
                    .addFormDataPart("itemgroup", itemcategory)
                    .addFormDataPart("usernumber", String.valueOf(userid))
                    .build();

            Request request = new Request.Builder()
                    .url("https://inventory.example/android_saveitem.php")
                    .post(requestBody)
                    .build();

            // enqueue runs the call on an OkHttp worker thread, so both callbacks post their view
            // changes to the main thread.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ItemCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    try {
                        // A non-2xx status hides the progress bar and says the save failed. Only a
                        // parsed body with "success" true counts as saved.
                        if (!response.isSuccessful()) {
                            response.close();
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ItemCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                            });
                            return;
                        }
                        // The body can be read only once; text that is not JSON throws here and
                        // ends in the generic failure toast.
                        String result = response.body().string();
                        JSONObject res = new JSONObject(result);
                        if (!res.optBoolean("success", false)) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ItemCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                            });
                            return;
                        }

                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ItemCardActivity.this, "Item Saved!", Toast.LENGTH_SHORT).show();
                            // The saved name becomes the current itemid, so the reload fetches the
                            // record just stored, including a renamed one.
                            itemid = add_itemid;
                            loadItemDetails();
                        });

                    } catch (Exception e) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ItemCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            });

        } else {

            // Without a picture the same keys go as a URL-encoded form, with photo sent as an
            // empty string so the key set stays the same.
            RequestBody requestBody = new okhttp3.FormBody.Builder()
                    .add("photo", "")
                    .add("email", email)
                    .add("itemid", add_itemid)
                    .add("description", itemdesc)
                    .add("barcode", itemcode)
                    .add("cost", itemcost)
                    .add("price", itemprice)
                    .add("baseunit", itemunit)
                    .add("item_type", itemtype)
                    .add("itemgroup", itemcategory)
                    .add("usernumber", String.valueOf(userid))
                    .build();

            Request request = new Request.Builder()
                    .url("https://inventory.example/android_saveitem.php")
                    .post(requestBody)
                    .build();

            // Response handling matches the multipart path: a non-2xx status, success false or a
            // parse error each show "Insert Failed!".
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ItemCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    try {
                        if (!response.isSuccessful()) {
                            response.close();
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ItemCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                            });
                            return;
                        }
                        String result = response.body().string();
                        JSONObject res = new JSONObject(result);
                        if (!res.optBoolean("success", false)) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(ItemCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                            });
                            return;
                        }

                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ItemCardActivity.this, "Item Saved!", Toast.LENGTH_SHORT).show();
                            itemid = add_itemid;
                            loadItemDetails();
                        });

                    } catch (Exception e) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ItemCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            });
        }
    }

    /**
     * Fetches one item by email and itemid and fills every field. It expects a JSON object with
     * success, a header object, and arrays named categories and units.
     */
    private void loadItemDetails() {

        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("itemid", itemid)
                .build();

        Request request = new Request.Builder()
                .url("https://inventory.example/android_itemcard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ItemCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status returns here without any message.
                    if (!response.isSuccessful()) return;

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // A parsed response whose success is false or missing shows "Data not found"
                    // and leaves the form as it was.
                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() ->
                                Toast.makeText(ItemCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show()
                        );
                        return;
                    }

                    // getJSONObject throws when header is missing, and that lands in the
                    // parse-error catch below. Missing header fields become empty strings, while
                    // cost and price become "0".
                    JSONObject header = res.getJSONObject("header");
                    String item_type = header.optString("item_type", "");
                    String itemgroup = header.optString("itemgroup", "");
                    String description = header.optString("description", "");
                    String barcode = header.optString("barcode", "");
                    String baseunit = header.optString("baseunit", "");
                    String cost = header.optString("cost", "0");
                    String price = header.optString("price", "0");

                    // Both arrays are required; either one missing throws into the parse-error
                    // catch.
                    JSONArray categoriesArray = res.getJSONArray("categories");
                    JSONArray unitsArray = res.getJSONArray("units");

                    List<String> categories = new ArrayList<>();
                    for (int i = 0; i < categoriesArray.length(); i++) {
                        JSONObject o = categoriesArray.getJSONObject(i);
                        // IDs are trimmed and blank ones dropped; for example [{"itemgroupid":"
                        // Tools "},{"itemgroupid":""}] gives ["Tools"].
                        String itemGroupId = o.optString("itemgroupid", "").trim();
                        if (!itemGroupId.isEmpty()) {
                            categories.add(itemGroupId);
                        }
                    }

                    List<String> units = new ArrayList<>();
                    for (int i = 0; i < unitsArray.length(); i++) {
                        JSONObject o = unitsArray.getJSONObject(i);
                        String unitid = o.optString("unitid", "").trim();
                        if (!unitid.isEmpty()) {
                            units.add(unitid);
                        }
                    }

                    // Parsing happens on the worker thread, and only the view updates run on the
                    // main thread.
                    runOnUiThread(() -> {

                        // The name field shows the requested itemid, not a value from the response
                        // header.
                        txtItemID.setText(itemid);
                        txtItemDesc.setText(description);
                        txtCost.setText(cost);
                        txtPrice.setText(price);
                        txtBarcode.setText(barcode);

                        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(
                                ItemCardActivity.this,
                                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                                categories
                        );
                        spinnerCategory.setAdapter(categoryAdapter);
                        // Passing false sets the text without filtering, so the dropdown does not
                        // pop open while the form is being filled.
                        spinnerCategory.setText(itemgroup, false);
                        spinnerCategory.setOnClickListener(v -> spinnerCategory.showDropDown());

                        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(
                                ItemCardActivity.this,
                                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                                units
                        );
                        spinnerUnit.setAdapter(unitAdapter);
                        spinnerUnit.setText(baseunit, false);
                        spinnerUnit.setOnClickListener(v -> spinnerUnit.showDropDown());

                        // The type is set as text even if it is not one of the fixed list entries.
                        spinnerType.setText(item_type, false);

                        // The bar is hidden only after every field is filled, within this same
                        // main-thread block.
                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ItemCardActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    /**
     * Fetches the category and unit choices for add mode. It uses the same response shape as
     * loadItemDetails, minus the header, and leaves the fields empty.
     */
    private void loadItemDropdowns() {

        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .build();

        Request request = new Request.Builder()
                .url("https://inventory.example/android_itemdropdowns.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ItemCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status returns here without any message.
                    if (!response.isSuccessful()) return;

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // A parsed response whose success is false or missing shows "Data not found"
                    // and fills no dropdowns.
                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() ->
                                Toast.makeText(ItemCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show()
                        );
                        return;
                    }

                    JSONArray categoriesArray = res.getJSONArray("categories");
                    JSONArray unitsArray = res.getJSONArray("units");

                    List<String> categories = new ArrayList<>();
                    for (int i = 0; i < categoriesArray.length(); i++) {
                        // The same trimming and blank filtering as in loadItemDetails applies to
                        // category IDs here.
                        String itemGroupId = categoriesArray.getJSONObject(i).optString("itemgroupid", "").trim();
                        if (!itemGroupId.isEmpty()) {
                            categories.add(itemGroupId);
                        }
                    }

                    List<String> units = new ArrayList<>();
                    for (int i = 0; i < unitsArray.length(); i++) {
                        // Unit IDs are filtered the same way, so a blank unitid never shows as an
                        // empty dropdown row.
                        String unitid = unitsArray.getJSONObject(i).optString("unitid", "").trim();
                        if (!unitid.isEmpty()) {
                            units.add(unitid);
                        }
                    }

                    runOnUiThread(() -> {

                        // Adapters are set without any preselected text, so category and unit
                        // start blank until the user picks them.
                        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(
                                ItemCardActivity.this,
                                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                                categories
                        );
                        spinnerCategory.setAdapter(categoryAdapter);
                        spinnerCategory.setOnClickListener(v -> spinnerCategory.showDropDown());

                        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(
                                ItemCardActivity.this,
                                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                                units
                        );
                        spinnerUnit.setAdapter(unitAdapter);
                        spinnerUnit.setOnClickListener(v -> spinnerUnit.showDropDown());

                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception ex) {
                    // Any JSON error, including a missing array, hides the bar and shows the
                    // exception message.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ItemCardActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
}
