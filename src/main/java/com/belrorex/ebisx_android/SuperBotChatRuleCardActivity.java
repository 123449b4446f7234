/*
 * Shows a form for one chatbot reply rule (keyword, reply, priority 1–10) and saves it by posting
 * a form to the backend. onCreate reads the signed-in user from the "EBISX" preferences and sends
 * a logged-out user to LoginActivity. It then picks the mode from the unique_id extra: nonzero
 * fills the fields through loadRuleDetails, zero starts empty. Save checks the three fields and
 * asks for confirmation; saveRule then posts them with unique_id and status_type, and on success
 * opens SuperBotChatRulesActivity with the same status_type. Network replies arrive on OkHttp's
 * background thread, so every view change goes through runOnUiThread.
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SuperBotChatRuleCardActivity extends BaseActivity {
    MaterialButton btnSave;
    String email, db_name, username, usertype,usercenter,userimage;
    boolean isLoggedIn;
    ProgressBar progressBar;
    /**
     * One client serves both the detail load and the save made from this screen.
     */
    OkHttpClient client = new OkHttpClient();
    MaterialAutoCompleteTextView spinnerPriority;
    /**
     * Zero means a new rule. In edit mode it is replaced by the rule_id the server returns, and
     * saveRule sends whatever value it holds at that moment.
     */
    int unique_id;
    public static final MediaType JSON =MediaType.get("application/json; charset=utf-8");
    EditText txtKeyword,txtReply;
    /**
     * Taken from the launching intent and passed on unchanged to both requests and to the list
     * screen opened after a save.
     */
    String status_type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_super_bot_chat_rule_card;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the extra is absent this defaults to 0, which selects add mode below.
        unique_id = getIntent().getIntExtra("unique_id",0);
        status_type = getIntent().getStringExtra("status_type");

        btnSave = findViewById(R.id.btnSave);
        spinnerPriority = findViewById(R.id.spinnerPriority);
        txtReply = findViewById(R.id.txtReply);
        txtKeyword = findViewById(R.id.txtKeyword);
        progressBar = findViewById(R.id.progressBar);


        MaterialToolbar topBar = findViewById(R.id.topBar);
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        // A missing flag (a cleared session) counts as logged out, as does one stored as false.
        isLoggedIn = sp.getBoolean("isLoggedIn", false);
        userimage = sp.getString("userimage", null);

        // The back arrow closes the card without saving anything.
        topBar.setNavigationOnClickListener(v -> finish());

        loadProfileImage(userimage);

        // Check login status
        if (!isLoggedIn) {
            isLoggedIn = false;
            // Every key in the file is cleared, not just the flag, so the login screen starts with
            // no leftover user values.
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();
            startActivity(new Intent(this, LoginActivity.class));
            // finish plus the return keeps the rest of onCreate from wiring the form for a
            // logged-out user.
            finish();
            return;
        }

        // Priorities are plain strings, and the chosen text is sent as-is as s_priority, for
        // example "3".
        String[] priorities = {"1", "2", "3", "4", "5","6","7","8","9","10"};
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(this, com.google.android.material.R.layout.mtrl_auto_complete_simple_item, priorities);
        spinnerPriority.setAdapter(priorityAdapter);
        // A tap opens the list of choices instead of only placing the cursor in the field.
        spinnerPriority.setOnClickListener(v -> spinnerPriority.showDropDown());

        // A nonzero id means an existing rule: the title changes and its stored values are fetched
        // into the form.
        if (unique_id !=0) {
            topBar.setTitle("Edit Rule");
            loadRuleDetails();
        } else {
            topBar.setTitle("Add Rule");
            loadRuleDropdowns();
        }

        // Checks run in a fixed order (keyword, reply, priority), and only the first empty field
        // gets a toast and focus. Text is trimmed first, so a keyword of "   " counts as empty.
        // The confirm dialog appears only when all three checks pass.
        btnSave.setOnClickListener(v -> {
            if (txtKeyword.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Keyword", Toast.LENGTH_SHORT).show();
                txtKeyword.requestFocus();
            } else if (txtReply.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Enter Reply", Toast.LENGTH_SHORT).show();
                txtReply.requestFocus();
            } else if (spinnerPriority.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Select Priority", Toast.LENGTH_SHORT).show();
                spinnerPriority.requestFocus();
            } else {
                // saveRule runs only from the Confirm button, and Cancel just closes the dialog.
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Confirmation")
                        .setMessage("Save Rule?")
                        .setPositiveButton("Confirm", (dialog, which) -> saveRule())
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }

    /**
     * Reads the three fields, posts them with the user's email, unique_id and status_type, and
     * reports one of four outcomes: network failure, HTTP error, a reply without success, or
     * saved.
     */
    private void saveRule() {

        String s_keyword = txtKeyword.getText().toString().trim();
        String s_reply = txtReply.getText().toString().trim();
        // Not trimmed, because the dropdown sets this text from the fixed list.
        String s_priority = spinnerPriority.getText().toString();

        // Shown before the request is sent. Every callback path below hides it again.
        progressBar.setVisibility(View.VISIBLE);
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("unique_id", String.valueOf(unique_id))
                .add("status_type", status_type)
                .add("s_keyword", s_keyword)
                .add("s_reply", s_reply)
                .add("s_priority", s_priority)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_savechatrule.php")
                .post(body)
                .build();

        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which is why
        // each one posts its view changes to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors and timeouts, and the exception message is shown to the
                // user.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SuperBotChatRuleCardActivity.this,
                            "Network failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status hides the progress bar and says the save failed.
                    if (!response.isSuccessful()) {
                        response.close();
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(SuperBotChatRuleCardActivity.this,
                                    "Save Failed!", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    // A body that is not a JSON object makes the constructor throw, and the catch
                    // below then reports "Insert Failed!".
                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // With false as the default, a reply that lacks the "success" key counts as a
                    // failed save.
                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() -> {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(SuperBotChatRuleCardActivity.this,
                                    "Save Failed!", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }

                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SuperBotChatRuleCardActivity.this,
                                "Rule Saved!", Toast.LENGTH_SHORT).show();

                        // The list screen is opened with the same status_type, so it reloads in
                        // the mode this card was opened from.
                        Intent i = new Intent(SuperBotChatRuleCardActivity.this, SuperBotChatRulesActivity.class);
                        i.putExtra("status_type",status_type);
                        startActivity(i);
                    });

                } catch (Exception e) {
                    // Any exception raised while reading or parsing the reply ends here, including
                    // a JSONException.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SuperBotChatRuleCardActivity.this,
                                "Insert Failed!", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
    /**
     * Posts unique_id and status_type and expects a reply of the form {"success": true, "header":
     * {...}}, whose fields fill the form.
     */
    private void loadRuleDetails() {
        progressBar.setVisibility(View.VISIBLE);
        RequestBody body = new FormBody.Builder()
                .add("unique_id", String.valueOf(unique_id))
                .add("status_type", status_type)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_chatrulecard.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SuperBotChatRuleCardActivity.this,
                            "Network failed: " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) return;

                    String result = response.body().string();
                    JSONObject res = new JSONObject(result);

                    // A false or missing "success" shows "Data not found" and leaves the fields
                    // empty.
                    if (!res.optBoolean("success", false)) {
                        runOnUiThread(() -> Toast.makeText(SuperBotChatRuleCardActivity.this,
                                "Data not found", Toast.LENGTH_SHORT).show());
                        return;
                    }

                    // getJSONObject throws when "header" is absent, which leads to the "Parse
                    // error" toast below.
                    JSONObject header = res.getJSONObject("header");

                    // Missing keys fall back to defaults. rule_id becomes 0, the texts become
                    // empty, and priority becomes "0", which is not one of the 1–10 choices.
                    int s_rule_id = header.optInt("rule_id", 0);
                    String s_keyword = header.optString("s_keyword", "");
                    String s_reply = header.optString("s_reply", "");
                    String s_priority = header.optString("s_priority", "0");

                    runOnUiThread(() -> {
                        // The id is replaced with the server's rule_id, so a later save sends that
                        // id. A header without rule_id turns the card back into add mode for
                        // saving.
                        unique_id = s_rule_id;
                        txtKeyword.setText(s_keyword);
                        txtReply.setText(s_reply);
                        // Passing false sets the text without filtering, so the dropdown does not
                        // pop open while the form is being filled.
                        spinnerPriority.setText(s_priority, false);
                        progressBar.setVisibility(View.GONE);
                    });

                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SuperBotChatRuleCardActivity.this,
                                "Parse error: " + ex.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }
    /**
     * Attaches the 1–10 priority list and the tap-to-open behaviour to the priority field.
     */
    private void loadRuleDropdowns() {
        String[] priorities = {"1", "2", "3", "4", "5","6","7","8","9","10"};
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(this, com.google.android.material.R.layout.mtrl_auto_complete_simple_item, priorities);
        spinnerPriority.setAdapter(priorityAdapter);
        spinnerPriority.setOnClickListener(v -> spinnerPriority.showDropDown());
    }
}
