/*
 * Presents a form for adding or editing one tax record and saving it to a backend through HTTP
 * form posts. onCreate reads the session from the EBISX preferences; when isLoggedIn is false it
 * clears them and opens the login screen. Otherwise it fills the fixed tax type and VAT type
 * dropdowns and picks the mode from the tax_id intent extra. A non-empty tax_id loads the record
 * through loadTaxDetails, and both modes call loadAccounts to fill the two account dropdowns. Save
 * validates the fields, asks for confirmation and posts them in saveItem; on success it reloads
 * the record under the saved name, and every network callback returns to the UI thread before
 * touching views.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public class TaxCardActivity extends BaseActivity {


    MaterialButton btnSave;
    /**
     * Dropdown fields on auto-complete views; a click opens the whole list via showDropDown, and
     * their values are read back as the displayed text.
     */
    MaterialAutoCompleteTextView spinnerTax_account;
    MaterialAutoCompleteTextView spinnerTax_type;
    MaterialAutoCompleteTextView spinnerVat_type;
    MaterialAutoCompleteTextView spinnerPurchase_tax_account;

    EditText txtTaxId, txtTaxRate, txtTaxDesc;
    /**
     * Key of the record shown in the form; an empty string selects add mode. saveItem replaces it
     * with the saved name so the reload fetches that record.
     */
    String tax_id;

    String email, db_name, username, usertype, userimage, usercenter;
    boolean isLoggedIn;

    ProgressBar progressBar;

    OkHttpClient client = new OkHttpClient();
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tax_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tax_id = getIntent().getStringExtra("tax_id");

        btnSave = findViewById(R.id.btnSave);
        spinnerTax_account = findViewById(R.id.spinnerTax_account);
        spinnerTax_type = findViewById(R.id.spinnerTax_type);
        spinnerVat_type = findViewById(R.id.spinnerVat_type);
        spinnerPurchase_tax_account = findViewById(R.id.spinnerPurchase_tax_account);
        txtTaxId = findViewById(R.id.txtTaxId);
        txtTaxDesc = findViewById(R.id.txtTaxDesc);
        txtTaxRate = findViewById(R.id.txtTaxRate);
        progressBar = findViewById(R.id.progressBar);


        MaterialToolbar topBar = findViewById(R.id.topBar);

        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        // The default is false, so a missing key is treated as logged out.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        topBar.setNavigationOnClickListener(v -> finish());

        loadProfileImage(userimage);


        // Without a session the stored preferences are wiped and the login screen opened; the
        // return skips the form setup and the save listener.
        if (!isLoggedIn) {
            isLoggedIn = false;
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();
            Intent i = new Intent(TaxCardActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
            return;


        } else {

            // Fixed choices; the selected text is sent unchanged as tax_type, and the VAT list
            // below goes out the same way as vat_type.
            String[] taxTypes = {"Inclusive", "Exclusive"};

            ArrayAdapter<String> taxtypesadapter = new ArrayAdapter<>(
                    this,
                    com.google.android.material.R.layout.mtrl_auto_complete_simple_item, // ✅ flat list view
                    taxTypes
            );
            spinnerTax_type.setAdapter(taxtypesadapter);

            spinnerTax_type.setOnClickListener(v -> {
                spinnerTax_type.showDropDown();
            });

            String[] vatTypes = {"VATABLE", "NONVAT", "EXEMPT", "ZERO"};

            ArrayAdapter<String> vattypesadapter = new ArrayAdapter<>(
                    this,
                    com.google.android.material.R.layout.mtrl_auto_complete_simple_item, // ✅ flat list view
                    vatTypes
            );
            spinnerVat_type.setAdapter(vattypesadapter);

            spinnerVat_type.setOnClickListener(v -> {
                spinnerVat_type.showDropDown();
            });


            // Edit mode loads the record and the account list at the same time; both requests show
            // the progress bar, and whichever finishes first hides it.
            if (!tax_id.isEmpty()) {
                topBar.setTitle("Edit Tax");
                loadTaxDetails();
                loadAccounts();

            } else {
                topBar.setTitle("Add Tax");
                loadAccounts();

            }

        }


        btnSave.setOnClickListener(v -> {

            // Checks run in field order and stop at the first empty field, which gets focus; the
            // description and the two type dropdowns are not required here.
            if (txtTaxId.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Tax Name", Toast.LENGTH_SHORT).show();
                txtTaxId.requestFocus();
                return;
            }

            if (txtTaxRate.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Tax Rate", Toast.LENGTH_SHORT).show();
                txtTaxRate.requestFocus();
                return;
            }

            if (spinnerTax_account.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Tax Account", Toast.LENGTH_SHORT).show();
                spinnerTax_account.requestFocus();
                return;
            }

            if (spinnerPurchase_tax_account.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Purchase Tax Account", Toast.LENGTH_SHORT).show();
                spinnerPurchase_tax_account.requestFocus();
                return;
            }


            // Nothing is sent until the user confirms; Cancel only closes the dialog.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Confirmation")
                    .setMessage("Save Tax?")
                    .setPositiveButton("Confirm", (dialog, which) -> saveItem())
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .show();
        });


    }


    /**
     * Posts the form to the save endpoint; the tax name field goes under the key tax_id and userid
     * goes as usernumber.
     */
    private void saveItem() {
        String taxname = txtTaxId.getText().toString().trim();
        String taxdesc = txtTaxDesc.getText().toString().trim();
        String taxrate = txtTaxRate.getText().toString().trim();
        // Dropdown values are sent untrimmed, unlike the three text fields above.
        String taxtype = spinnerTax_type.getText().toString();
        String vattype = spinnerVat_type.getText().toString();
        String taxaccount = spinnerTax_account.getText().toString();
        String purchasetaxaccount = spinnerPurchase_tax_account.getText().toString();

        // Both the name and the stored db_name must be non-empty, though the message mentions only
        // the tax name.
        if (taxname.isEmpty() || db_name.isEmpty()) {
            Toast.makeText(this, "Enter Tax name", Toast.LENGTH_SHORT).show();
            return;
        }

        // Shown here and hidden again in each callback path below, including the failure paths.
        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("tax_id", taxname)
                .add("tax_description", taxdesc)
                .add("tax_rate", taxrate)
                .add("tax_type", taxtype)
                .add("vat_type", vattype)
                .add("tax_account", taxaccount)
                .add("purchase_tax_account", purchasetaxaccount)
                .add("usernumber", String.valueOf(userid))
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_savetax.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Transport errors such as no connection arrive on a worker thread, so the view
                // updates are posted to the UI thread.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(TaxCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // A non-2xx status becomes an IOException caught below, so a 500 shows Insert
                    // Failed!, the same toast as a false success flag.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    String result = response.body().string();
                    JSONObject obj = new JSONObject(result);

                    // The reply must be JSON with a success field; a missing field counts as
                    // failure.
                    boolean success = obj.optBoolean("success", false);
                    if (!success) {
                        runOnUiThread(() -> {

                            progressBar.setVisibility(View.GONE);

                            Toast.makeText(TaxCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();

                        });
                        return;
                    }


                    runOnUiThread(() -> {

                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(TaxCardActivity.this, "Tax Type Saved!", Toast.LENGTH_SHORT).show();

                        // Taking the saved name as tax_id lets loadTaxDetails fetch back the
                        // stored record and refresh the form with it.
                        tax_id = taxname;
                        loadTaxDetails();

                    });


                } catch (Exception e) {
                    runOnUiThread(() -> {

                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(TaxCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();

                    });
                }
            }
        });
    }


    /**
     * Fetches one record by the session email and tax_id and writes its fields into the form;
     * fields missing from the header fall back to empty text or a rate of 0.0.
     */
    private void loadTaxDetails() {
        progressBar.setVisibility(View.VISIBLE);


        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("tax_id", tax_id)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_taxcard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(TaxCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // An HTTP error becomes an IOException caught below, so a 404 is reported as
                    // Parse error: HTTP 404.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // A false or missing success flag leaves the form as it was and only reports
                    // Data not found.
                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(TaxCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    // getJSONObject throws if header is missing, which also ends in the Parse
                    // error toast.
                    JSONObject header = res.getJSONObject("header");

                    String taxid = header.optString("tax_id", "");
                    String taxdescription = header.optString("tax_description", "");
                    String taxaccount = header.optString("tax_account", "");
                    String taxtype = header.optString("tax_type", "");
                    String vattype = header.optString("vat_type", "");
                    String purchasetax_account = header.optString("purchase_tax_account", "");
                    // The rate is parsed as a double and shown with String.valueOf, so a stored 12
                    // appears as 12.0 in the field.
                    Double taxrate = header.optDouble("tax_rate", 0.0);

                    runOnUiThread(() -> {
                        txtTaxId.setText(taxid);
                        txtTaxDesc.setText(taxdescription);
                        txtTaxRate.setText(String.valueOf(taxrate));

                        // Passing false sets the text without filtering, so the dropdown does not
                        // pop open while the form is being filled.
                        spinnerTax_account.setText(taxaccount, false);
                        spinnerTax_type.setText(taxtype, false);
                        spinnerVat_type.setText(vattype, false);
                        spinnerPurchase_tax_account.setText(purchasetax_account, false);


                        progressBar.setVisibility(View.GONE);
                    });


                } catch (Exception ex) {

                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(TaxCardActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    });

                }
            }
        });
    }


    /**
     * Sets the same fixed tax type and VAT type adapters as onCreate, then requests the account
     * list for the session email and installs it in both account dropdowns.
     */
    private void loadAccounts() {


        progressBar.setVisibility(View.VISIBLE);


        String[] taxTypes = {"Inclusive", "Exclusive"};

        ArrayAdapter<String> taxtypesadapter = new ArrayAdapter<>(
                this,
                com.google.android.material.R.layout.mtrl_auto_complete_simple_item, // ✅ flat list view
                taxTypes
        );
        spinnerTax_type.setAdapter(taxtypesadapter);

        spinnerTax_type.setOnClickListener(v -> {
            spinnerTax_type.showDropDown();
        });

        String[] vatTypes = {"VATABLE", "NONVAT", "EXEMPT", "ZERO"};

        ArrayAdapter<String> vattypesadapter = new ArrayAdapter<>(
                this,
                com.google.android.material.R.layout.mtrl_auto_complete_simple_item, // ✅ flat list view
                vatTypes
        );
        spinnerVat_type.setAdapter(vattypesadapter);

        spinnerVat_type.setOnClickListener(v -> {
            spinnerVat_type.showDropDown();
        });


        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_accountdropdowns.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(TaxCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // An HTTP error is rethrown as an IOException so it reaches the Parse error
                    // branch below.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(TaxCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    // Names are trimmed and blank ones dropped, so accounts without a name never
                    // appear among the choices.
                    JSONArray allaccountsArray = res.getJSONArray("allaccounts");
                    List<String> allaccounts = new ArrayList<>();

                    for (int i = 0; i < allaccountsArray.length(); i++) {
                        JSONObject obj = allaccountsArray.getJSONObject(i);
                        String accountName = obj.optString("accountname", "").trim();
                        if (!accountName.isEmpty()) allaccounts.add(accountName);
                    }

                    runOnUiThread(() -> {
                        // One adapter backs both account dropdowns, so the tax account and the
                        // purchase tax account offer the same list.
                        ArrayAdapter<String> accountsAdapter = new ArrayAdapter<>(
                                TaxCardActivity.this,
                                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                                allaccounts
                        );

                        spinnerTax_account.setAdapter(accountsAdapter);
                        spinnerTax_account.setOnClickListener(v -> spinnerTax_account.showDropDown());

                        spinnerPurchase_tax_account.setAdapter(accountsAdapter);
                        spinnerPurchase_tax_account.setOnClickListener(v -> spinnerPurchase_tax_account.showDropDown());


                        progressBar.setVisibility(View.GONE);

                    });
                } catch (Exception ex) {
                    // A missing allaccounts array, a non-object entry or an HTTP error all end
                    // here with the progress bar hidden and a Parse error toast.
                    runOnUiThread(() -> {

                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(TaxCardActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

}
