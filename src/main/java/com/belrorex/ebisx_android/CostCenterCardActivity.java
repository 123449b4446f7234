/*
 * Creates or edits one cost center: the id passed as the "costcenter_id" extra fills the field,
 * and an empty id starts a new entry. A missing session sends the user to LoginActivity. Save
 * checks the field, asks for confirmation, then posts db_name, the edited id and the id the screen
 * opened with to the save endpoint. A success reply puts the server's returned id back into the
 * field.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

public class CostCenterCardActivity extends BaseActivity {
    MaterialButton btnSave;
    EditText etName;
    String email, db_name, costcenter_id;
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    OkHttpClient client = new OkHttpClient();
    ProgressBar progressBar;
    String usercenter, usertype, username, userimage;
    boolean isLoggedIn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cost_center_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        costcenter_id = intent.getStringExtra("costcenter_id");

        btnSave = findViewById(R.id.btnSave);
        etName = findViewById(R.id.etName);
        progressBar = findViewById(R.id.progressBar);

        MaterialToolbar topBar = findViewById(R.id.topBar);
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        // With a default of false, a cleared session also leads to the login redirect below.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        topBar.setNavigationOnClickListener(v -> finish());

        loadProfileImage(userimage);

        // isLoggedIn defaults to false, so a cleared session also sends the user to login.
        if (!isLoggedIn) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
            return;
        }

        // An empty extra leaves the field blank and focused for typing a new cost center.
        if (!costcenter_id.isEmpty()) {
            etName.setText(costcenter_id);
        }else{
            etName.setText("");
            etName.requestFocus();
        }

        btnSave.setOnClickListener(v -> {

            // Blank input is rejected before the dialog opens, so the dialog only appears with
            // some text entered.
            if (etName.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Cost Center", Toast.LENGTH_SHORT).show();
                return;
            }

            new MaterialAlertDialogBuilder(this)
                    .setTitle("Confirmation")
                    .setMessage("Save Cost Center?")
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        // The request is sent only after Confirm; Cancel just dismisses the
                        // dialog.
                        saveCostCenter();
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        });
    }

    private void saveCostCenter() {
        String s_costcenter = etName.getText().toString().trim();

        // An empty db_name is also rejected, with the same toast as an empty field.
        if (s_costcenter.isEmpty() || db_name.isEmpty()) {
            Toast.makeText(this, "Enter Cost Center", Toast.LENGTH_SHORT).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // oldcenterid is the id the screen opened with, "" for a new entry, sent next to the
        // edited value.
        RequestBody body = new FormBody.Builder()
                .add("db_name", db_name)
                .add("costcenter_id", s_costcenter)
                .add("oldcenterid", costcenter_id)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_savecenter.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CostCenterCardActivity.this, "Network Failed, try again.. ", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Hidden before parsing, so every response path, failure or not, ends the
                // indicator.
                runOnUiThread(() -> progressBar.setVisibility(View.GONE));

                String resBody = response.body().string();
                Log.e("INSERT_RESPONSE", resBody);

                try {
                    JSONObject resJson = new JSONObject(resBody);
                    // Success only when "message" equals "success" ignoring case; "Success"
                    // passes, while a missing key gives "" and fails.
                    boolean success = resJson.optString("message", "").equalsIgnoreCase("success");

                    runOnUiThread(() -> {
                        if (success) {
                            // Falls back to "", which gives the toast " saved!" and an empty field
                            // when the reply has no id.
                            String j_costcenter = resJson.optString("costcenter_id", "");

                            Toast.makeText(CostCenterCardActivity.this, j_costcenter + " saved!", Toast.LENGTH_SHORT).show();
                            // Only the field changes; costcenter_id keeps the opening value, so a
                            // second save sends that same oldcenterid.
                            etName.setText(j_costcenter);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(CostCenterCardActivity.this, "Insert failed! ", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    // A body that is not JSON shows the same "Insert failed!" toast as a reply
                    // without success.
                    runOnUiThread(() ->
                            Toast.makeText(CostCenterCardActivity.this, "Insert failed!", Toast.LENGTH_SHORT).show()
                    );
                }
            }
        });
    }

}
