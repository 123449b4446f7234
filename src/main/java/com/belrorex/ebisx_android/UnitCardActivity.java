/*
 * Add-or-edit screen for a single unit record. onCreate reads the unitid extra and the stored
 * session from the "EBISX" preferences, sends a logged-out user to LoginActivity, and otherwise
 * picks the title and the starting text from whether unitid is empty. Saving goes from the
 * button's check, through a confirmation dialog, to saveItem. saveItem posts the form on OkHttp's
 * background thread and reports each result back on the UI thread, hiding the progress bar in
 * every reported branch.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UnitCardActivity extends BaseActivity {

    /**
     * unitid holds the id the screen was opened with, or an empty string for a new unit; saveItem
     * sends it as old_unitid while the edited text goes as the new unitid.
     */
    String unitid,email, db_name, username,userimage,usertype,usercenter;
    OkHttpClient client = new OkHttpClient();
    public static final MediaType JSON =
            MediaType.get("application/json; charset=utf-8");

    boolean isLoggedIn;
    EditText txtName;
    MaterialButton btnSave;
    ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unit_card;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        // UnitsActivity passes an empty string here for a new unit, so an empty value means add
        // mode.
        unitid = intent.getStringExtra("unitid");
        btnSave = findViewById(R.id.btnSave);
        txtName = findViewById(R.id.txtName);
        progressBar = findViewById(R.id.progressBar);

        MaterialToolbar topBar = findViewById(R.id.topBar);

        // Get SharedPreferences
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        topBar.setNavigationOnClickListener(v -> {
            finish();
        });


        loadProfileImage(userimage);

        // The return matters: without it the title, text and save handler would still be set up on
        // an activity that is finishing. Clearing "EBISX" drops every stored key, including
        // db_name and the user details, not just the login flag.
        if (!isLoggedIn) {
            // Redirect if not logged in
            isLoggedIn = false;
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();
            startActivity(new Intent(UnitCardActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // Change title if editing existing unit
        if (!unitid.isEmpty()) {
            // In edit mode the existing id is the starting text, so saving without changes posts
            // old_unitid and unitid with the same value.
            topBar.setTitle("Edit Unit");
            txtName.setText(unitid);
        } else {
            topBar.setTitle("Add Unit");
        }


        btnSave.setOnClickListener(v -> {
            String name = txtName.getText().toString().trim();

            // The name is checked here so the confirmation dialog only appears for a non-blank
            // name; saveItem checks again because it reads the field afresh.
            if (name.isEmpty()) {
                Toast.makeText(UnitCardActivity.this, "Enter Unit Name", Toast.LENGTH_SHORT).show();
                txtName.requestFocus();
                return;
            }
            new MaterialAlertDialogBuilder(UnitCardActivity.this)
                    .setTitle("Confirmation")
                    .setMessage("Save Unit?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        saveItem();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .show();
        });

    }

    private void saveItem() {
        String unitname = txtName.getText().toString().trim();
        // A blank db_name also stops the save, but it shows the same unit-name message.
        if (unitname.isEmpty() || db_name.isEmpty()) {
            Toast.makeText(UnitCardActivity.this, "Enter Unit name", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // Build form request
        RequestBody formBody = new FormBody.Builder()
                .add("db_name", db_name)
                .add("old_unitid", unitid)
                .add("unitid", unitname)
                .add("usernumber", String.valueOf(userid))
                .build();

        // Example: opening with PCS and saving Pieces posts old_unitid=PCS and unitid=Pieces,
        // while a new unit posts old_unitid as an empty string.
        Request request = new Request.Builder()
                .url("https://backend.example/android_saveunit.php")
                .post(formBody)
                .build();

        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, so every view
        // change inside them goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(UnitCardActivity.this, "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response)           throws IOException {
                try {
                    // A non-2xx status is turned into an IOException so that the catch below
                    // handles it; the user then sees Insert Failed rather than the network
                    // message.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }

                    String json = response.body().string();
                    JSONObject obj = new JSONObject(json);

                    // Only a true success field counts as saved; a missing field defaults to
                    // false, and a body that is not JSON lands in the catch.
                    boolean isComplete = obj.optBoolean("success", false);

                    if (isComplete) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(UnitCardActivity.this, "Unit Saved!", Toast.LENGTH_SHORT).show();
                        });
                    } else {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(UnitCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                        });
                    }
                }
                catch (Exception e) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(UnitCardActivity.this, "Insert Failed!", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

}
