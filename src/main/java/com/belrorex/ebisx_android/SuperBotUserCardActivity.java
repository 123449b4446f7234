/*
 * Shows a form for adding or editing one subscriber record and saves it to a remote PHP endpoint.
 * onCreate reads the session from the "EBISX" preferences and sends logged-out users to
 * LoginActivity. Otherwise the "useremail" extra picks the mode: a non-empty value loads that
 * subscriber's saved values into the form, and an empty one leaves the form blank. Host, DB user
 * and DB password choices are fixed lists, while database names come from the server for the
 * logged-in account. Every request goes through one shared OkHttpClient asynchronously, and its
 * callbacks post all view changes back to the main thread with runOnUiThread.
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
import android.widget.Toast;

import com.belrorex.ebisx_android.models.CategoriesModel;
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

public class SuperBotUserCardActivity extends BaseActivity {

    EditText txtPassword,txtCompany,txtFirstname,txtLastname, txtEmail;
    /**
     * Auto-complete text views used as dropdowns; whatever text they hold is what gets validated
     * and sent, whether picked from the list or typed.
     */
    MaterialAutoCompleteTextView spinnerHost,spinnerDBPassword,spinnerDBUser,spinnerDatabase;
    MaterialButton btnSave;

    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client instance is shared by the save, detail and database-list requests.
     */
    OkHttpClient client = new OkHttpClient();
    ArrayList<CategoriesModel> categoryList = new ArrayList<>();
    ProgressBar progressBar;
    /**
     * email, db_name and the other session values come from preferences in onCreate; useremail
     * comes from the intent and is overwritten by saveUser after a successful save.
     */
    String email,db_name,username,usertype,usercenter,userimage,useremail;
    boolean isLoggedIn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_super_bot_user_card;  // return layout here
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run before the findViewById calls below, which look up views in
        // the layout returned by getLayoutId.
        super.onCreate(savedInstanceState);

        // Selects the subscriber to edit; an empty string means a new subscriber is being added.
        useremail = getIntent().getStringExtra("useremail");

        btnSave = findViewById(R.id.btnSave);
        spinnerHost = findViewById(R.id.spinnerHost);
        spinnerDBPassword = findViewById(R.id.spinnerDBPassword);
        spinnerDBUser = findViewById(R.id.spinnerDBUser);
        spinnerDatabase = findViewById(R.id.spinnerDatabase);
        txtPassword = findViewById(R.id.txtPassword);
        txtCompany = findViewById(R.id.txtCompany);
        txtLastname = findViewById(R.id.txtLastname);
        txtFirstname = findViewById(R.id.txtFirstname);
        txtEmail = findViewById(R.id.txtEmail);
        progressBar = findViewById(R.id.progressBar);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        // Set click listener for navigation icon if needed
        topBar.setNavigationOnClickListener(v -> finish());

        // Missing keys give null, and isLoggedIn defaults to false, so a fresh install counts as
        // logged out.
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        loadProfileImage(userimage);

        // Logged-out path: clears every key in the "EBISX" file, opens the login screen and
        // finishes; the return keeps the save listener below from being attached.
        if (!isLoggedIn) {
            isLoggedIn = false;
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();  // clear session data

            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }else{

            // These three fixed lists are set here and again by loadUserDropdowns, which the edit
            // path calls once details arrive.
            String[] hostTypes = {"app.example", "site.example"};
            ArrayAdapter<String> hostadapter = new ArrayAdapter<>(
                    this,
                    com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                    hostTypes
            );
            spinnerHost.setAdapter(hostadapter);

            // An auto-complete view normally opens its list only after typing; this opens it on a
            // plain tap.
            spinnerHost.setOnClickListener(v -> spinnerHost.showDropDown());

            String[] dbuserTypes = {"dbuser_one", "dbuser_two"};
            ArrayAdapter<String> dbuseradapter = new ArrayAdapter<>(
                    this,
                    com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                    dbuserTypes
            );
            spinnerDBUser.setAdapter(dbuseradapter);

            spinnerDBUser.setOnClickListener(v -> spinnerDBUser.showDropDown());

            String[] dbpassTypes = {"YOUR_DB_PASSWORD_1", "YOUR_DB_PASSWORD_2"};
            ArrayAdapter<String> dbpassadapter = new ArrayAdapter<>(
                    this,
                    com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                    dbpassTypes
            );
            spinnerDBPassword.setAdapter(dbpassadapter);

            spinnerDBPassword.setOnClickListener(v -> spinnerDBPassword.showDropDown());

            // Edit mode fetches the record first, and loadUserDetails calls both dropdown loaders
            // itself on success. Add mode calls them right away.
            if(!useremail.isEmpty()){
                topBar.setTitle("Edit Subscriber");
                loadUserDetails();
            }else{
                topBar.setTitle("Add Subscriber");
                loadUserDropdowns();
                loadDBDropdowns();
            }

        }



        /// Save User
        btnSave.setOnClickListener(v -> {

            // Checks run in a fixed order: email, host, DB password, DB user, database. The first
            // empty one shows a toast, takes focus and stops. For example, email "a@b" with an
            // empty host shows only "Select Host". First name, last name, password and company are
            // not checked.
            String email = txtEmail.getText().toString().trim();
            String host = spinnerHost.getText().toString().trim();
            String dbname = spinnerDatabase.getText().toString().trim();
            String dbuser = spinnerDBUser.getText().toString().trim();
            String dbpass = spinnerDBPassword.getText().toString().trim();

            if (email.isEmpty()) {
                Toast.makeText(this, "Enter Email", Toast.LENGTH_SHORT).show();
                txtEmail.requestFocus();
                return;
            }

            if (host.isEmpty()) {
                Toast.makeText(this, "Select Host", Toast.LENGTH_SHORT).show();
                spinnerHost.requestFocus();
                return;
            }

            if (dbpass.isEmpty()) {
                Toast.makeText(this, "Select DB Password", Toast.LENGTH_SHORT).show();
                spinnerDBPassword.requestFocus();
                return;
            }

            if (dbuser.isEmpty()) {
                Toast.makeText(this, "Select DB User", Toast.LENGTH_SHORT).show();
                spinnerDBUser.requestFocus();
                return;
            }

            if (dbname.isEmpty()) {
                Toast.makeText(this, "Select Database", Toast.LENGTH_SHORT).show();
                spinnerDatabase.requestFocus();
                return;
            }

            // confirmation
            new MaterialAlertDialogBuilder(this)
                    .setTitle("Confirmation")
                    .setMessage("Save User?")
                    .setPositiveButton("Confirm", (dialog, which) -> {

                        // saveUser reads the fields again itself, so the values sent are those
                        // present when Confirm is pressed.
                        saveUser();

                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });


  }

      /**
       * Sends every form value plus the session db_name as a form POST. Last name, database name
       * and DB user are sent untrimmed, while the other fields are trimmed. The company field is
       * not sent. Each outcome (network failure, non-2xx status, success false, parse error or
       * success) hides the progress bar and shows a toast.
       */
      private void saveUser() {
        String s_email = txtEmail.getText().toString().trim();
        String s_username = txtFirstname.getText().toString().trim();
        String s_lastname = txtLastname.getText().toString();
        String s_db_name = spinnerDatabase.getText().toString();
        String s_db_user = spinnerDBUser.getText().toString();
        String s_db_password = spinnerDBPassword.getText().toString().trim();
        String s_userpassword = txtPassword.getText().toString().trim();
        String s_host_name = spinnerHost.getText().toString().trim();



        // Stays visible until one of the callbacks below hides it.
        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("s_email", s_email)
                .add("s_username", s_username)
                .add("s_lastname", s_lastname)
                .add("s_db_name", s_db_name)
                .add("s_db_user", s_db_user)
                .add("s_db_password", s_db_password)
                .add("s_userpassword", s_userpassword)
                .add("s_host_name", s_host_name)
                .build();

        Request request = new Request.Builder()
                .url("https://app.example/android_savesubscriber.php")
                .post(body)
                .build();

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so the views
        // are touched only inside runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() ->{
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SuperBotUserCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // The body is never read on this path, so the response is closed here to
                    // release the connection.
                    if (!response.isSuccessful()) {
                        response.close();
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(SuperBotUserCardActivity.this, "Save Failed!", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    // string() reads the whole body and closes it; malformed JSON throws into the
                    // catch below.
                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // Check if update was actually successful
                    boolean success = res.optBoolean("success", false);

                    if (!success) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(SuperBotUserCardActivity.this,
                                    "Save Failed!",
                                    Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);

                            Toast.makeText(SuperBotUserCardActivity.this,
                                    "Email Saved!",
                                    Toast.LENGTH_SHORT).show();

                            // Refresh item details (header only) of the saved subscriber
                            useremail = s_email;
                            loadUserDetails();

                    });

                } catch (Exception ex) {
                    // Catches JSON errors and errors from reading the body; the exception message
                    // is logged and also appended to the toast.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Log.d("SAVE USER:", ex.getMessage());
                        Toast.makeText(SuperBotUserCardActivity.this,
                                "Insert Failed!" + ex.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    /**
     * POSTs useremail and expects {"success":true,"header":{...}}. optString defaults to "", so a
     * key missing from the header empties its field. A missing "header" object throws into the
     * catch and shows "Parse error".
     */
    private void loadUserDetails() {
        progressBar.setVisibility(View.VISIBLE);

        RequestBody body = new FormBody.Builder()
                .add("useremail", useremail)
                .build();

        Request request = new Request.Builder()
                .url("https://app.example/android_subscribercard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SuperBotUserCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status returns here with no toast.
                    if (!response.isSuccessful()) return;

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // Check if the API returned success
                    boolean success = res.optBoolean("success", false);
                    if (!success) {
                        runOnUiThread(() ->
                                Toast.makeText(SuperBotUserCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show()
                        );
                        return;
                    }

                    // Header
                    JSONObject header = res.getJSONObject("header");
                    String s_email = header.optString("s_email", "");
                    String s_username = header.optString("s_username", "");
                    String s_lastname = header.optString("s_lastname", "");
                    String s_db_name = header.optString("s_db_name", "");
                    String s_db_user = header.optString("s_db_user", "");
                    String s_db_password = header.optString("s_db_password", "");
                    String s_userpassword = header.optString("s_userpassword", "");
                    String s_host_name = header.optString("s_host_name", "");
                    String s_company_name = header.optString("s_company_name", "");

                    // Values are parsed on the worker thread and only handed to views on the main
                    // thread.
                    runOnUiThread(() -> {

                        // set values
                        txtEmail.setText(s_email);
                        txtFirstname.setText(s_username);
                        txtLastname.setText(s_lastname);
                        txtCompany.setText(s_company_name);
                        // The false argument sets the text without filtering, so the suggestion
                        // list does not pop open while the form is filled.
                        spinnerDatabase.setText(s_db_name, false);
                        spinnerDBUser.setText(s_db_user, false);
                        spinnerDBPassword.setText(s_db_password, false);
                        txtPassword.setText(s_userpassword);
                        spinnerHost.setText(s_host_name, false);
                        // Dropdowns are loaded after the text is set; replacing an adapter leaves
                        // the current text as it is, so the loaded values stay visible.
                        loadUserDropdowns();
                        loadDBDropdowns();
                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SuperBotUserCardActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });

    }

     /**
      * Sets the same three fixed adapters and tap-to-open listeners as onCreate, replacing any
      * adapter already set. It changes views directly, so it is called only from onCreate or
      * inside runOnUiThread.
      */
     private void loadUserDropdowns() {

         String[] hostTypes = {"app.example", "site.example"};
         ArrayAdapter<String> hostadapter = new ArrayAdapter<>(
                 this,
                 com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                 hostTypes
         );
         spinnerHost.setAdapter(hostadapter);
         spinnerHost.setOnClickListener(v -> spinnerHost.showDropDown());

         String[] dbuserTypes = {"dbuser_one", "dbuser_two"};
         ArrayAdapter<String> dbuseradapter = new ArrayAdapter<>(
                 this,
                 com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                 dbuserTypes
         );
         spinnerDBUser.setAdapter(dbuseradapter);
         spinnerDBUser.setOnClickListener(v -> spinnerDBUser.showDropDown());

         String[] dbpassTypes = {"YOUR_DB_PASSWORD_1", "YOUR_DB_PASSWORD_2"};
         ArrayAdapter<String> dbpassadapter = new ArrayAdapter<>(
                 this,
                 com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                 dbpassTypes
         );
         spinnerDBPassword.setAdapter(dbpassadapter);
         spinnerDBPassword.setOnClickListener(v -> spinnerDBPassword.showDropDown());
     }

    /**
     * Posts the session email, not the subscriber's, so the database list belongs to the logged-in
     * account. Expects {"success":true,"databases":[{"avail_db":"..."}]}.
     */
    private void loadDBDropdowns() {

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .build();

        Request request = new Request.Builder()
                .url("https://app.example/android_dbdropdown.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SuperBotUserCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) return;

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // Check if the API returned success
                    boolean success = res.optBoolean("success", false);
                    if (!success) {
                        runOnUiThread(() ->
                                Toast.makeText(SuperBotUserCardActivity.this, "Data not found", Toast.LENGTH_SHORT).show()
                        );
                        return;
                    }

                    // ==========================
                    // Parse database dropdown
                    // ==========================
                    JSONArray databasesArray = res.getJSONArray("databases");
                    // Entries are trimmed and blank ones dropped. For example, [{"avail_db":"
                    // sales "},{"avail_db":""}] gives ["sales"]. The list is fully built on the
                    // worker thread before the UI sees it.
                    List<String> databases = new ArrayList<>();

                    for (int i = 0; i < databasesArray.length(); i++) {

                        // kukunin natin bawat JSONObject sa index i
                        JSONObject dbObj = databasesArray.getJSONObject(i);

                        // kukunin natin string value na may key na "avail_db"
                        String database = dbObj.optString("avail_db", "").trim();

                        // kung hindi empty, ilagay sa list
                        if (!database.isEmpty()) {
                            databases.add(database);
                        }
                    }

                                    // e-set sa dropdown sa UI thread
                    runOnUiThread(() -> {
                                        // A new adapter replaces the previous database list each
                                        // time this runs, for example after every save reload.
                                        ArrayAdapter<String> databaseAdapter = new ArrayAdapter<>(
                                                SuperBotUserCardActivity.this,
                                                com.google.android.material.R.layout.mtrl_auto_complete_simple_item,
                                                databases
                                        );
                        spinnerDatabase.setAdapter(databaseAdapter);
                        spinnerDatabase.setOnClickListener(v -> spinnerDatabase.showDropDown());
                    });

                } catch (Exception ex) {
                    // A reply without a "databases" array or with a non-object entry ends up here.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SuperBotUserCardActivity.this, "Parse error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
}
