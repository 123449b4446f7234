/*
 * Edits one sign-in user through a form holding username, first and last name, email, password,
 * user type and an active flag. onCreate checks the stored isLoggedIn flag and fills the user-type
 * spinner. It then either loads the user named by user_id through loadUserDetails, or prepares an
 * empty form with Active checked. Save validates the fields, asks for confirmation and calls
 * saveUser, which posts the whole form; on success it keeps the returned id and reloads the form
 * from the server. Both requests run on OkHttp threads and touch the views only inside
 * runOnUiThread.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Creates or edits one user of the company (the users who sign in). An empty "user_id" extra
 * starts a new user; otherwise that user is loaded. A blank password on an edit keeps the old one.
 */
public class AdminUserCardActivity extends BaseActivity {

    boolean isLoggedIn;

    /**
     * Empty for a new user, otherwise the id sent to both endpoints; after a successful save it
     * takes the "userid" the server returns.
     */
    String user_id;

    String db_name, userimage;

    MaterialButton btnSave;
    Spinner spinnerPosition;
    ArrayAdapter<String> usertypesadapter;
    EditText txtUsername, txtFirstname, txtLastname, txtEmail, txtPassword;
    CheckBox checkActive;
    ProgressBar progressBar;

    OkHttpClient client = new OkHttpClient();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_user_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user_id = getIntent().getStringExtra("user_id");

        btnSave = findViewById(R.id.btnSave);
        spinnerPosition = findViewById(R.id.spinnerPosition);
        txtUsername = findViewById(R.id.txtUsername);
        txtFirstname = findViewById(R.id.txtFirstname);
        txtLastname = findViewById(R.id.txtLastname);
        txtEmail = findViewById(R.id.txtEmail);
        txtPassword = findViewById(R.id.txtPassword);
        checkActive = findViewById(R.id.checkActive);
        progressBar = findViewById(R.id.progressBar);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        db_name = sp.getString("db_name", null);
        // Defaults to false here, so a device with no stored flag is sent to LoginActivity.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        topBar.setNavigationOnClickListener(v -> finish());

        loadProfileImage(userimage);

        if (!isLoggedIn) {
            startActivity(new Intent(AdminUserCardActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // The user types that MainActivity and CostCenterActivity route by.
        usertypesadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{"Administrator", "Standard", "POS User", "POS Supervisor", "HR", "Employee"});
        usertypesadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPosition.setAdapter(usertypesadapter);

        // A new user starts with Active checked and the spinner on its first entry,
        // "Administrator".
        if (!user_id.isEmpty()) {
            topBar.setTitle("Edit User");
            loadUserDetails();
        } else {
            topBar.setTitle("Add User");
            checkActive.setChecked(true);
        }

        btnSave.setOnClickListener(v -> {
            // The checks run in order and only the first failure is shown. A password is required
            // only when user_id is empty; on an edit a blank field passes and is sent blank.
            if (txtUsername.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter User Name", Toast.LENGTH_SHORT).show();
            } else if (txtEmail.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Email", Toast.LENGTH_SHORT).show();
            } else if (user_id.isEmpty() && txtPassword.getText().toString().isEmpty()) {
                Toast.makeText(this, "Enter Password", Toast.LENGTH_SHORT).show();
            } else {
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Confirmation")
                        .setMessage("Save User?")
                        .setPositiveButton("Confirm", (dialog, which) -> saveUser())
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    /** Posts the form; on success keeps the id the server gave, so a second save updates the user. */
    private void saveUser() {
        progressBar.setVisibility(View.VISIBLE);
        // Every text field is trimmed except the password, which is sent exactly as typed. Active
        // is sent as "Yes" or "No", the values loadUserDetails reads back.
        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("user_id", user_id)
                .add("username", txtUsername.getText().toString().trim())
                .add("firstname", txtFirstname.getText().toString().trim())
                .add("lastname", txtLastname.getText().toString().trim())
                .add("email", txtEmail.getText().toString().trim())
                .add("password", txtPassword.getText().toString())
                .add("usertype", spinnerPosition.getSelectedItem().toString())
                .add("active", checkActive.isChecked() ? "Yes" : "No")
                .build();

        Request request = new Request.Builder()
                .url("https://api.example/android_saveuser.php")
                .post(body)
                .build();
        // On a network failure the form keeps what was typed and user_id is unchanged, so pressing
        // Save again repeats the same request.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(AdminUserCardActivity.this, "Network Failed, try again.. ", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is parsed whatever the HTTP status; only the JSON "success" flag
                // decides the outcome, and a body that is not JSON shows "Insert failed!".
                String resBody = response.body().string();
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject res = new JSONObject(resBody);
                        if (res.optBoolean("success", false)) {
                            // Falls back to the current id when the reply has no "userid". For
                            // example, a new user saved with user_id "" and a reply carrying
                            // userid 15 leaves user_id as "15", so the reload below fetches that
                            // user.
                            user_id = res.optString("userid", user_id);
                            Toast.makeText(AdminUserCardActivity.this, txtUsername.getText() + " saved!", Toast.LENGTH_SHORT).show();
                            // The reload refreshes every field from the server and clears the
                            // typed password.
                            loadUserDetails();
                        } else {
                            Toast.makeText(AdminUserCardActivity.this, res.optString("message", "Insert failed!"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(AdminUserCardActivity.this, "Insert failed!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /** Fills the form with the stored user; the password field stays blank. */
    private void loadUserDetails() {
        progressBar.setVisibility(View.VISIBLE);

        // Only db_name and user_id are sent; the server looks the user up by this pair.
        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("user_id", user_id)
                .build();

        Request request = new Request.Builder()
                .url("https://api.example/android_usercard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(AdminUserCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String result = response.body().string();
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject res = new JSONObject(result);
                        // A reply with success false leaves the form as it was. A successful reply
                        // without a "header" object throws and shows the parse error instead.
                        if (!res.optBoolean("success", false)) {
                            Toast.makeText(AdminUserCardActivity.this, "User not found", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject header = res.getJSONObject("header");
                        txtUsername.setText(header.optString("username"));
                        txtFirstname.setText(header.optString("firstname"));
                        txtLastname.setText(header.optString("lastname"));
                        txtEmail.setText(header.optString("email"));
                        txtPassword.setText("");
                        // getPosition returns -1 for a user type not in the fixed list, and the
                        // spinner then keeps its current selection.
                        int index = usertypesadapter.getPosition(header.optString("usertype"));
                        if (index >= 0) {
                            spinnerPosition.setSelection(index);
                        }
                        // Any letter case of "yes" checks the box; a missing field reads as an
                        // empty string and leaves it unchecked.
                        checkActive.setChecked("Yes".equalsIgnoreCase(header.optString("active")));
                    } catch (Exception e) {
                        Toast.makeText(AdminUserCardActivity.this, "Parse error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
