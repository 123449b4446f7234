/*
 * Lets a logged-in user add or edit an item category by entering a name and picking three accounts
 * and a tax ID, then saving it to a backend over HTTP. onCreate copies the session from the EBISX
 * preferences and sends a user without a session to LoginActivity. Otherwise it starts
 * loadAccounts to fill the dropdowns and, when an itemgroupid extra is present, loadDetails to
 * fill the form. The save button validates, asks for confirmation and calls saveItem, which on
 * success reloads the details under the saved name. All three requests are asynchronous OkHttp
 * calls sharing one client and one progress bar, and they touch views only through runOnUiThread.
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

/**
 * loadProfileImage and userid are not declared in this class and are inherited from BaseActivity.
 */
public class CategoryCardActivity extends BaseActivity {
    MaterialButton btnSave;
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    EditText txtName;

    ProgressBar progressBar;

    String email;
    boolean isLoggedIn;
    /**
     * One client is reused by saveItem, loadDetails and loadAccounts.
     */
    OkHttpClient client = new OkHttpClient();
    /**
     * Filled from the EBISX preferences in onCreate; of these, only email is sent with the
     * requests.
     */
    String db_name, username, usertype, usercenter;
    String userimage;
    MaterialAutoCompleteTextView spinnerIncomeAccount, spinnerInventoryAccount, spinnerCOGSAccount, spinnerTaxId;
    /**
     * Taken from the launching intent; empty selects add mode. After a successful save it holds
     * the saved name, so loadDetails fetches that category.
     */
    String itemgroupid;

    /**
     * Supplies the layout resource to BaseActivity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the login check below, and only tested after it.
        itemgroupid = getIntent().getStringExtra("itemgroupid");

        btnSave = findViewById(R.id.btnSave);
        txtName = findViewById(R.id.txtName);
        spinnerIncomeAccount = findViewById(R.id.spinnerIncomeAccount);
        spinnerInventoryAccount = findViewById(R.id.spinnerInventoryAccount);
        spinnerCOGSAccount = findViewById(R.id.spinnerCOGSAccount);
        spinnerTaxId = findViewById(R.id.spinnerTaxId);

        progressBar = findViewById(R.id.progressBar);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        // A missing isLoggedIn key, as after a logout cleared the preferences, sends the user back
        // to login, the same as an explicit false.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);
        topBar.setNavigationOnClickListener(v -> finish());

        // Runs before the login check, so it also runs for a user about to be redirected.
        loadProfileImage(userimage);

        // Not logged in: wipe the stored session and return to the login screen
        if (!isLoggedIn) {
            isLoggedIn = false;

            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            // clear() drops every key in the EBISX file, not just the login flag. The return keeps
            // the rest of onCreate from running, so no request is sent without a session.
            prefs.edit().clear().apply();
            Intent intent = new Intent(CategoryCardActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // A non-empty itemgroupid means an existing category is being edited
        if (!itemgroupid.isEmpty()) {
            topBar.setTitle("Edit Category");
            loadDetails();
            loadAccounts();
        } else {
            topBar.setTitle("Add Category");
            loadAccounts();
        }
        // Checks run in field order and the first empty one stops the click. For example, name
        // "Paint" with an empty inventory field shows "Select Inventory Account", focuses that
        // field and never checks COGS or tax.
        btnSave.setOnClickListener(v -> {
            if (txtName.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Category Name", Toast.LENGTH_SHORT).show();
                txtName.requestFocus();
                return;
            }

            if (spinnerIncomeAccount.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Income Account", Toast.LENGTH_SHORT).show();
                spinnerIncomeAccount.requestFocus();
                return;
            }

            if (spinnerInventoryAccount.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Inventory Account", Toast.LENGTH_SHORT).show();
                spinnerInventoryAccount.requestFocus();
                return;
            }

            if (spinnerCOGSAccount.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select COGS Account", Toast.LENGTH_SHORT).show();
                spinnerCOGSAccount.requestFocus();
                return;
            }

            if (spinnerTaxId.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Tax ID Account", Toast.LENGTH_SHORT).show();
                spinnerTaxId.requestFocus();
                return;
            }

            // saveItem runs only on Confirm; Cancel closes the dialog without sending anything.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Confirmation")
                    .setMessage("Save Category?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        saveItem();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }
    /**
     * Posts the form to android_savecategory.php. The category name goes in the itemgroupid field,
     * and the COGS and tax values are sent as typed, without the trim applied to the other three.
     */
    private void saveItem() {
        String catname = txtName.getText().toString().trim();
        String inc_acct =spinnerIncomeAccount.getText().toString().trim();
        String inv_acct =spinnerInventoryAccount.getText().toString().trim();
        String cogs_acct = spinnerCOGSAccount.getText().toString();
        String tax_id = spinnerTaxId.getText().toString();

        progressBar.setVisibility(View.VISIBLE);

        // userid is inherited and converted with String.valueOf, so a numeric id such as 7 is sent
        // as "7".
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("itemgroupid", catname)
                .add("tax_id", tax_id)
                .add("income_account", inc_acct)
                .add("inventory_account", inv_acct)
                .add("cogs_account", cogs_acct)
                .add("usernumber", String.valueOf(userid))
                .build();

        Request request = new Request.Builder()
                .url("https://erp-backend.example/android_savecategory.php")
                .post(body)
                .build();

        // enqueue returns at once; the callbacks run on an OkHttp worker thread, which is why
        // every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CategoryCardActivity.this,
                            "Network failed: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // A non-2xx status is closed and thrown into the catch below. An HTTP 500
                    // therefore ends with the same "Insert Failed!" toast as a false success flag.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // A reply without a success key counts as a failure, because optBoolean
                    // defaults to false.
                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(CategoryCardActivity.this,
                                    "Insert Failed!",
                                    Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CategoryCardActivity.this,
                                "Category Saved!",
                                Toast.LENGTH_SHORT).show();

                        // The reload asks for the name that was just saved.
                        itemgroupid = catname;
                        // Refills the form from the server, so the fields show what was stored
                        // rather than what was typed.
                        loadDetails();
                    });

                } catch (Exception e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CategoryCardActivity.this,
                                "Insert Failed!",
                                Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
    /**
     * Posts email and the current itemgroupid to android_categorycard.php and copies the fields of
     * the returned header object into the form. Fields missing from the header become empty
     * strings.
     */
    private void loadDetails() {

        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("itemgroupid", itemgroupid)
                .build();

        Request request = new Request.Builder()
                .url("https://erp-backend.example/android_categorycard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CategoryCardActivity.this,
                            "Network failed: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        // The code ends up in the catch, so a 404 is shown as "Parse error: HTTP
                        // 404".
                        throw new IOException("HTTP " + response.code());
                    }

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(CategoryCardActivity.this,
                                    "Data not found",
                                    Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    // A reply with success true but no header object throws a JSONException here,
                    // which the catch reports as a parse error.
                    JSONObject header = res.getJSONObject("header");

                    String categoryName = header.optString("itemgroupid", "");
                    String taxId = header.optString("tax_id", "");
                    String incomeAccount =header.optString("income_account", "");
                    String inventoryAccount = header.optString("inventory_account", "");
                    String cogsAccount = header.optString("cogs_account", "");

                    runOnUiThread(() -> {
                        txtName.setText(categoryName);
                        // Passing false sets the text without filtering, so no dropdown pops open
                        // while the form is being filled.
                        spinnerIncomeAccount.setText(incomeAccount,false);
                        spinnerInventoryAccount.setText(inventoryAccount,false);
                        spinnerCOGSAccount.setText(cogsAccount,false);
                        spinnerTaxId.setText(taxId,false);
                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CategoryCardActivity.this,
                                "Parse error: " + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
    /**
     * Posts email to android_accountdropdowns.php and builds two string lists: account names from
     * the allaccounts array and tax IDs from the taxes array.
     */
    private void loadAccounts() {

        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
               .build();

        Request request = new Request.Builder()
                .url("https://erp-backend.example/android_accountdropdowns.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CategoryCardActivity.this,
                            "Network failed: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(CategoryCardActivity.this,
                                    "Data not found",
                                    Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    JSONArray allaccountsArray = res.getJSONArray("allaccounts");
                    List<String> allaccounts = new ArrayList<>();
                    // Each name is trimmed and blanks are skipped. For example, [{"accountname":"
                    // Sales "},{"accountname":""}] yields just ["Sales"].
                    for (int i = 0; i < allaccountsArray.length(); i++) {
                        JSONObject obj = allaccountsArray.getJSONObject(i);
                        String accountName = obj.optString("accountname", "").trim();
                        if (!accountName.isEmpty()) {
                            allaccounts.add(accountName);
                        }
                    }

                    // If taxes is missing, this throws after the account loop. No adapter is set
                    // at all, because the UI update below comes after both loops.
                    JSONArray taxesArray = res.getJSONArray("taxes");
                    List<String> taxes = new ArrayList<>();
                    for (int i = 0; i < taxesArray.length(); i++) {
                        JSONObject obj = taxesArray.getJSONObject(i);
                        String taxId = obj.optString("tax_id", "").trim();
                        if (!taxId.isEmpty()) {
                            taxes.add(taxId);
                        }
                    }

                    // Income, inventory and COGS dropdowns share one account list
                    runOnUiThread(() -> {
                        // One adapter instance backs all three account fields, so they offer the
                        // same list in the same order.
                        ArrayAdapter<String> accountsAdapter = new ArrayAdapter<>(CategoryCardActivity.this, com.google.android.material.R.layout.mtrl_auto_complete_simple_item, allaccounts);
                        spinnerIncomeAccount.setAdapter(accountsAdapter);
                        // A plain click opens the full list, so a user can pick without typing
                        // first.
                        spinnerIncomeAccount.setOnClickListener(v -> spinnerIncomeAccount.showDropDown());

                        spinnerInventoryAccount.setAdapter(accountsAdapter);
                        spinnerInventoryAccount.setOnClickListener(v -> spinnerInventoryAccount.showDropDown());

                        spinnerCOGSAccount.setAdapter(accountsAdapter);
                        spinnerCOGSAccount.setOnClickListener(v -> spinnerCOGSAccount.showDropDown());

                        ArrayAdapter<String> taxAdapter = new ArrayAdapter<>(CategoryCardActivity.this, com.google.android.material.R.layout.mtrl_auto_complete_simple_item, taxes);
                        spinnerTaxId.setAdapter(taxAdapter);
                        spinnerTaxId.setOnClickListener(v -> spinnerTaxId.showDropDown());

                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception e) {
                    // Also reached for a non-2xx status, which shows as "Parse error: HTTP"
                    // followed by the code.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CategoryCardActivity.this,
                                "Parse error: " + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
}
