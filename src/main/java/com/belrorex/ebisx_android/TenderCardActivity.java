/*
 * A form that creates or edits one tender type: a name, a payment type chosen from a fixed list,
 * and an account and tender group chosen from lists loaded from the server. onCreate reads the
 * user fields from shared preferences. If the user is not logged in, it clears those fields and
 * sends the user to LoginActivity. Otherwise it chooses edit or add mode by whether the tenderid
 * extra is empty. loadAccounts fills the account and group drop-downs, loadTenderDetails fills the
 * fields for an existing id, and saveItem posts the form and then reloads it with the id the
 * server returns. Each request runs on OkHttp's thread and touches views only through
 * runOnUiThread.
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

public class TenderCardActivity extends BaseActivity {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    MaterialAutoCompleteTextView spinnerTenderGroup,spinnerType, spinnerAccount;
    EditText txtName;
    ProgressBar progressBar;
    /**
     * Id of the tender type on screen, empty for a new one. saveItem replaces it with the id
     * returned in the save reply, so later saves and reloads use that record.
     */
    String tenderid;
    MaterialButton btnSave;
    String email, db_name, username, usertype, userimage, usercenter;
    boolean isLoggedIn;
    OkHttpClient client = new OkHttpClient();


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tender_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ---- Get Intent Extra ----
        tenderid = getIntent().getStringExtra("tenderid");

        btnSave = findViewById(R.id.btnSave);
        spinnerType = findViewById(R.id.spinnerType);
        spinnerAccount = findViewById(R.id.spinnerAccount);
        spinnerTenderGroup = findViewById(R.id.spinnerTenderGroup);
        txtName = findViewById(R.id.txtName);
        progressBar = findViewById(R.id.progressBar);
        MaterialToolbar topBar = findViewById(R.id.topBar);

        // ---- SharedPreferences ----
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        // A missing flag counts as logged out, which sends the user to the login screen below.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        topBar.setNavigationOnClickListener(v -> finish());

        loadProfileImage(userimage);


        // ---- Check login ----
        if (!isLoggedIn) {
            // Clearing the whole EBISX preference file drops every stored user field before the
            // login screen opens. The return stops the rest of onCreate from running on an
            // activity that is finishing.
            isLoggedIn = false;

            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();

            Intent intent = new Intent(TenderCardActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The two payment types are fixed here rather than loaded; saveItem sends whatever text
        // the field holds as payment_type.
        String[] tenderTypes = {"PAYMENT", "DEDUCTIBLE"};
        ArrayAdapter<String> tenderTypesAdapter=new ArrayAdapter<>(TenderCardActivity.this, com.google.android.material.R.layout.mtrl_auto_complete_simple_item, tenderTypes);
        spinnerType.setAdapter(tenderTypesAdapter);
        // A click shows the whole list at once instead of waiting for typed text to filter it.
        spinnerType.setOnClickListener(v -> spinnerType.showDropDown());

        // Both modes load the drop-downs, and edit mode also fetches the stored values. The two
        // requests run side by side, each sets the progress bar visible, and each hides it when it
        // finishes, so the bar can disappear while the other request is still running.
        if (!tenderid.isEmpty()) {
            topBar.setTitle("Edit Tender Type");
            loadTenderDetails();
            loadAccounts();
        } else {
            topBar.setTitle("Add Tender Type");
            loadAccounts();
        }

        // Checks run in order (name, type, account), and the first empty one shows its message and
        // takes focus. The tender group is not checked, so it can be saved empty.
        btnSave.setOnClickListener(v -> {
            if (txtName.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Tender Name", Toast.LENGTH_SHORT).show();
                txtName.requestFocus();
                return;
            }
            if (spinnerType.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Tender Type", Toast.LENGTH_SHORT).show();
                spinnerType.requestFocus();
                return;
            }
            if (spinnerAccount.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Account", Toast.LENGTH_SHORT).show();
                spinnerAccount.requestFocus();
                return;
            }

            // Nothing is sent until the user confirms the dialog.
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Confirmation")
                    .setMessage("Save Tender Type?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        saveItem();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });

    }

    // ---------------- INSERT/UPDATE Tender Type ----------------
    private void saveItem() {
        // Only the name is trimmed; the three drop-down values are sent exactly as the fields show
        // them.
        String tendername  = txtName.getText().toString().trim();
        String tendertype    = spinnerType.getText().toString();
        String tenderaccount    = spinnerAccount.getText().toString();
        String tendergroup    = spinnerTenderGroup.getText().toString();

        // The name was already checked by the button handler. An empty db_name also stops the
        // save, with the same message.
        if (tendername.isEmpty() || db_name.isEmpty()) {
            Toast.makeText(this, "Enter Tender name", Toast.LENGTH_SHORT).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // The fields go as a form-encoded POST; tenderid is empty for a record that has not been
        // saved yet.
        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("tenderid", tenderid)
                .add("tender_name", tendername)
                .add("payment_type", tendertype)
                .add("account", tenderaccount)
                .add("tendergroup", tendergroup)
                .add("usernumber", String.valueOf(userid))
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_savetendertype.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(TenderCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // The body is closed before throwing, and the IOException lands in the
                        // catch below, which shows the same toast as a rejected save.
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // A reply that has no success key, or whose success is false, counts as a
                    // failed save.
                    if (res.optBoolean("success", false)) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(TenderCardActivity.this, "Tender Type Saved!", Toast.LENGTH_SHORT).show();
                            // The form is refilled by the id the save answered, which a new
                            // tender type keeps for its later saves.
                            tenderid = res.optString("tenderid", tenderid);
                            loadTenderDetails();
                        });
                    } else {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(TenderCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                        });
                    }

                } catch (Exception e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(TenderCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    // ---------------- LOAD TENDER DETAILS ----------------
    private void loadTenderDetails() {
        // Posts the user email and tenderid and fills the four fields from the header object of
        // the reply. A missing key inside header leaves its field empty, while a missing header
        // object throws and shows a parse error.
        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("tenderid", tenderid)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_tendertypecard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(TenderCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // A reply without success true leaves the form unchanged and only reports that
                    // nothing was found.
                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(TenderCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    JSONObject header = res.getJSONObject("header");

                    String tender_name  = header.optString("tender_name", "");
                    String account  = header.optString("account", "");
                    String payment_type = header.optString("payment_type", "");
                    String tendergroup = header.optString("tendergroup", "");

                    runOnUiThread(() -> {
                        txtName.setText(tender_name);
                        // Passing false sets the text without filtering, so the drop-downs do not
                        // open while the stored values are written in.
                        spinnerAccount.setText(account,false);
                        spinnerType.setText(payment_type,false);
                        spinnerTenderGroup.setText(tendergroup,false);
                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(TenderCardActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    // ---------------- LOAD ACCOUNT DROPDOWNS ----------------
    private void loadAccounts() {
        // Posts the user email and builds string lists from the arrays in the reply, then sets the
        // account and tender-group drop-downs from them. Each of the three arrays must be present;
        // a missing one throws before any adapter is set and shows a parse error.
        progressBar.setVisibility(View.VISIBLE);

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
                    Toast.makeText(TenderCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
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
                            Toast.makeText(TenderCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    // ---------------- Cash Accounts ----------------
                    JSONArray cashaccountsArray = res.getJSONArray("cashaccounts");
                    JSONArray araccountsArray = res.getJSONArray("araccounts");
                    JSONArray tendergroupArray = res.getJSONArray("tendergroups");

                    List<String> cashaccounts = new ArrayList<>();
                    for (int i = 0; i < cashaccountsArray.length(); i++) {
                        JSONObject o = cashaccountsArray.getJSONObject(i);
                        String cashAccountName = o.optString("accountname", "").trim();
                        // Names are trimmed, and blank or missing ones are dropped, so a list can
                        // be shorter than its array.
                        if (!cashAccountName.isEmpty()) {
                            cashaccounts.add(cashAccountName);
                        }
                    }

                    // ---------------- AR Accounts ----------------
                    List<String> araccounts = new ArrayList<>();
                    for (int i = 0; i < araccountsArray.length(); i++) {
                        JSONObject o = araccountsArray.getJSONObject(i);
                        String arAccountName = o.optString("accountname", "").trim();
                        if (!arAccountName.isEmpty()) {
                            araccounts.add(arAccountName);
                        }
                    }

                    // ---------------- Tender Groups ----------------
                    List<String> tendergroups = new ArrayList<>();
                    for (int i = 0; i < tendergroupArray.length(); i++) {
                        // Each group element contributes its tendergroup text, trimmed; empty
                        // values are skipped like the account names above.
                        String tendergroupid = tendergroupArray.getJSONObject(i).optString("tendergroup", "").trim();
                        if (!tendergroupid.isEmpty()) {
                            tendergroups.add(tendergroupid);
                        }
                    }

                    // The adapters are built and set on the UI thread, because setAdapter changes
                    // the views.
                    runOnUiThread(() -> {
                        // Cash Accounts Adapter
                        ArrayAdapter<String> cashAdapter = new ArrayAdapter<>(
                                TenderCardActivity.this,
                                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                                cashaccounts
                        );
                        spinnerAccount.setAdapter(cashAdapter);
                        // As with the type field, a click opens the full account list without
                        // typing.
                        spinnerAccount.setOnClickListener(v -> spinnerAccount.showDropDown());

                        // Tender Group Adapter
                        ArrayAdapter<String> tendergroupAdapter = new ArrayAdapter<>(
                                TenderCardActivity.this,
                                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                                tendergroups
                        );
                        spinnerTenderGroup.setAdapter(tendergroupAdapter);
                        // The group field gets the same click-to-open behaviour as the other two
                        // drop-downs.
                        spinnerTenderGroup.setOnClickListener(v -> spinnerTenderGroup.showDropDown());

                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(TenderCardActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
}
