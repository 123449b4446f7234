/*
 * Shows one ledger account in an edit form and saves it to the backend. onCreate reads the session
 * from the "EBISX" preferences and sends users without a login flag to LoginActivity. It then
 * fills the type spinner and, when the "accountname" extra is non-empty, calls loadAccountDetails
 * to fetch and show that account. The Save button checks the name and asks for confirmation, then
 * saveAccount posts the form fields. Both requests run on the shared OkHttp client off the main
 * thread, and each callback switches back with runOnUiThread before touching views or the progress
 * bar.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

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

import org.json.JSONObject;

public class AccountCardActivity extends BaseActivity {

    /**
     * Session values are copied from preferences in onCreate; loadAccountDetails sends email and
     * saveAccount sends db_name.
     */
    boolean isLoggedIn;

    String accountname;

    String email,db_name,username,usertype,usercenter,userimage;


    MaterialButton btnSave;
    Spinner spinnerType;
    ArrayAdapter<String> accounttypesadapter;
    EditText etAccountName,etDescription,etAccountNo;
    ProgressBar progressBar;
    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    /**
     * One client instance serves both the load and the save request.
     */
    OkHttpClient client = new OkHttpClient();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty extra means a blank form for a new account; a non-empty one is the name fetched
        // below.
        accountname=getIntent().getStringExtra("accountname");

        btnSave=findViewById(R.id.btnSave);
        spinnerType=findViewById(R.id.spinnerType);
        etAccountName=findViewById(R.id.etAccountName);
        etDescription=findViewById(R.id.etDescription);
        etAccountNo=findViewById(R.id.etAccountNo);
        progressBar=findViewById(R.id.progressBar);
        MaterialToolbar topBar=findViewById(R.id.topBar);
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username= sp.getString("username", null);
        usertype= sp.getString("usertype", null);
        usercenter= sp.getString("usercenter", null);
        // Login stores true, so a missing key (a cleared session) redirects to login too.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        topBar.setNavigationOnClickListener(v -> finish());

        // Called before the login check, so it runs even when the screen is about to close.
        loadProfileImage(userimage);

        // Returning here means the spinner and the listeners are never set up on a finishing
        // activity.
        if (!isLoggedIn) {
            startActivity(new Intent(AccountCardActivity.this, LoginActivity.class));
            finish(); // prevent coming back to this screen
            return;
        }

        // The full label, such as "5 - Equity", is what saveAccount sends as accounttype and what
        // getPosition later matches. A type returned by the server must equal one of these strings
        // exactly to be selected.
        List<String> accountTypes = new ArrayList<>();
        accountTypes.add("1 - Cash and Cash Equivalent");
        accountTypes.add("1.1 - Accounts Receivable");
        accountTypes.add("1.2 - Other Current Asset");
        accountTypes.add("1.3 - Fixed Asset");
        accountTypes.add("2 - Long Term Asset");
        accountTypes.add("3 - Accounts Payable");
        accountTypes.add("3.1 - Other Current Liability");
        accountTypes.add("4 - Long Term Liability");
        accountTypes.add("5 - Equity");
        accountTypes.add("6 - Income");
        accountTypes.add("7 - Cost of Goods Sold");
        accountTypes.add("8 - Expense");
        accountTypes.add("8.1 - Operating Expense");
        accountTypes.add("8.2 - Administrative Expense");
        accountTypes.add("9 - Other Income/Expense");
        accountTypes.add("9.1 - Income Tax");

        // The adapter is kept in a field because both response callbacks look up positions in it.
        accounttypesadapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, accountTypes);
        accounttypesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(accounttypesadapter);

        // Only a named account is fetched; when the reply arrives, its values overwrite whatever
        // the form shows.
        if (!accountname.isEmpty()) {
            loadAccountDetails();
        }

        // The name is checked here so the dialog is not shown for an empty name; saveAccount
        // checks again because it rereads the fields after confirmation.
        btnSave.setOnClickListener(v -> {
            if(etAccountName.getText().toString().trim().isEmpty()){
                Toast.makeText(AccountCardActivity.this, "Enter Account Name", Toast.LENGTH_SHORT).show();
            }else{
                new com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                        .setTitle("Confirmation")
                        .setMessage("Save Account?")
                        .setPositiveButton("Confirm", (dialog, which) -> saveAccount())
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
            }

        });

    }
    /**
     * Reads the four inputs and posts them with db_name as form fields; on a "success" message it
     * refills the form from the values the server sends back.
     */
    private void saveAccount(){
        String s_accountname=etAccountName.getText().toString().trim();
        String s_accountdesc=etDescription.getText().toString().trim();
        String s_accounttype=spinnerType.getSelectedItem().toString();
        String s_accountno=etAccountNo.getText().toString().trim();
        // Either empty value stops the request, and both cases show the same account-name prompt.
        if(s_accountname.isEmpty() || db_name.isEmpty()){
            Toast.makeText(AccountCardActivity.this, "Enter Account Name", Toast.LENGTH_SHORT).show();
            return;
        }else{
            progressBar.setVisibility(View.VISIBLE);
            RequestBody body = new FormBody.Builder()
                    .add("db_name", db_name)
                    .add("accountname", s_accountname)
                    .add("accountdesc", s_accountdesc)
                    .add("accounttype", s_accounttype)
                    .add("accountno", s_accountno)
                    .build();

            Request request = new Request.Builder()
                    .url("https://backend.example/android_saveaccount.php")
                    .post(body)
                    .build();
            // enqueue returns at once; the callbacks below run on an OkHttp worker thread, not the
            // main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(AccountCardActivity.this, "Network Failed, try again.. ", Toast.LENGTH_SHORT).show();

                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The bar is hidden as soon as any response arrives, before the body is
                    // parsed, so it also clears on error statuses and on a body that is not JSON.
                    runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                    // The body is read here on the worker thread, so the network read stays off
                    // the main thread.
                    final String resBody = response.body().string();

                    Log.e("INSERT_RESPONSE", resBody);

                    try {
                        JSONObject resJson = new JSONObject(resBody);
                        // Success depends only on the "message" text, compared without case, so
                        // "Success" and "SUCCESS" both count; any other value or a missing key
                        // shows "Insert failed!".
                        boolean success = resJson.optString("message","").equalsIgnoreCase("success");
                        runOnUiThread(() -> {

                            if (success) {
                                String j_accountname = resJson.optString("accountname", "");
                                String j_accounttype = resJson.optString("accounttype", "");
                                String j_accountdesc = resJson.optString("accountdesc", "");
                                String j_accountno = resJson.optString("accountno", "");
                                String activeaccount = resJson.optString("activeaccount", "");
                                Toast.makeText(AccountCardActivity.this, j_accountname+" saved!", Toast.LENGTH_SHORT).show();
                                // The form is refilled from the server's reply, and optString with
                                // "" means a missing key empties the matching input.
                                etAccountName.setText(j_accountname);
                                etDescription.setText(j_accountdesc);
                                etAccountNo.setText(j_accountno);
                                if (!j_accounttype.isEmpty()) {
                                    // getPosition returns -1 when the returned type is not one of
                                    // the labels, for example "EQUITY" instead of "5 - Equity",
                                    // and the spinner then keeps its current choice.
                                    int index = accounttypesadapter.getPosition(j_accounttype);
                                    if (index >= 0) {
                                        spinnerType.setSelection(index);
                                    }
                                }
                                progressBar.setVisibility(View.GONE);

                            } else {
                                Toast.makeText(AccountCardActivity.this, "Insert failed! " , Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (Exception e) {
                        // A body that is not valid JSON lands here; the bar was already hidden at
                        // the top of onResponse.
                        runOnUiThread(() -> Toast.makeText(AccountCardActivity.this, "Insert failed!" , Toast.LENGTH_SHORT).show());
                    }

                }
            });
        }

    }
    /**
     * Posts email and accountname, then fills the form from the "header" object of the reply.
     */
    private void loadAccountDetails() {
        // A null or empty name or email closes the screen and opens login instead of sending the
        // request.
        if (accountname == null || email == null) {
            Intent i = new Intent(AccountCardActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }else if(accountname.isEmpty() || email.isEmpty()){
            Intent i = new Intent(AccountCardActivity.this, LoginActivity.class);
            startActivity(i);
            finish();
        }else{
            progressBar.setVisibility(View.VISIBLE);

            RequestBody body = new FormBody.Builder()
                    .add("email", email)
                    .add("accountname", accountname)
                    .build();

            Request request = new Request.Builder()
                    .url("https://backend.example/android_accountcard.php")
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);

                        Toast.makeText(AccountCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // A non-2xx status only hides the bar and shows the user no message.
                    if (!response.isSuccessful()) {
                        runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                        return;
                    }

                    try {
                        String result = response.body().string();
                        JSONObject res = new JSONObject(result);
                        // The reply must carry a boolean "success" set to true; a missing key
                        // counts as false and is reported as "Account not found".
                        boolean ok = res.optBoolean("success", false);
                        if (!ok) {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(AccountCardActivity.this, "Account not found", Toast.LENGTH_SHORT).show();
                            });
                            return;
                        }

                        // getJSONObject throws if "header" is missing or is not an object, and the
                        // catch below reports that as a parse error.
                        JSONObject header = res.getJSONObject("header");

                        // optString returns an empty string for a missing key, so an absent field
                        // clears the matching input.
                        String s_accountname = header.optString("accountname");
                        String s_accountdesc = header.optString("accountdesc");
                        String s_accounttype = header.optString("accounttype");
                        String s_accountno = header.optString("accountno");

                        runOnUiThread(() -> {

                            etAccountName.setText(s_accountname);
                            etDescription.setText(s_accountdesc);
                            etAccountNo.setText(s_accountno);
                            if (!s_accounttype.isEmpty()) {
                                int index = accounttypesadapter.getPosition(s_accounttype);
                                if (index >= 0) {
                                    spinnerType.setSelection(index);
                                }
                            }
                            progressBar.setVisibility(View.GONE);

                        });
                    } catch (Exception e) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(AccountCardActivity.this, "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            });
        }
    }
}
