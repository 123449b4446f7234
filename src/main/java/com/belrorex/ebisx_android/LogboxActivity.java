/*
 * Records clock-in and clock-out entries for the signed-in user, first in the local LogsDatabase
 * and then on the server. onCreate reads the session, goes to LoginActivity when email or db_name
 * is empty, and fills etDate with today's date. Each button calls saveLog with IN or OUT. saveLog
 * stores the row, posts it, and marks that row synced only when the server answers success, so a
 * failed post leaves the row unsynced.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.belrorex.ebisx_android.db.LogsDatabase;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Log box: clocks the signed-in user in or out on the date in etDate at the current time. Each log
 * is first kept in LogsDatabase, then sent to the server, and marked synced once the server took
 * it.
 */
public class LogboxActivity extends BaseActivity {
    EditText etDate;
    MaterialButton btnClockIn, btnClockOut;
    String email, db_name, username;
    LogsDatabase logs;
    OkHttpClient client = new OkHttpClient();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logbox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);

        // Both values are sent with every log; TextUtils.isEmpty catches null as well as an empty
        // string.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(db_name)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        logs = new LogsDatabase(this);
        etDate = findViewById(R.id.etDate);
        btnClockIn = findViewById(R.id.btnClockIn);
        btnClockOut = findViewById(R.id.btnClockOut);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setNavigationOnClickListener(v -> finish());

        // Today's date is prefilled but stays editable; saveLog joins whatever the field holds
        // with the current time.
        etDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
        btnClockIn.setOnClickListener(v -> saveLog("IN"));
        btnClockOut.setOnClickListener(v -> saveLog("OUT"));
    }

    /** Keeps the log offline, then posts it; the server answers success and a message. */
    private void saveLog(String timeType) {
        // created_at is the field's text, a space, then the time as HH:mm:ss, so a clock of
        // 14:07:09 gives "<field text> 14:07:09"; the date text itself is not checked.
        String createdAt = etDate.getText().toString().trim() + " "
                + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        // The row is stored before the request so the log survives a network failure; the returned
        // row id is the one markSynced later receives.
        long logId = logs.addLog(email, timeType, "", username, "", createdAt);

        // FormBody values must not be null, hence the empty-string fallback for name; email and
        // db_name were already checked in onCreate.
        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("db_name", db_name)
                .add("time_type", timeType)
                .add("created_at", createdAt)
                .add("name", username == null ? "" : username)
                .build();

        Request request = new Request.Builder()
                .url("https://backend.example/android_savelog.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Nothing is retried here, and the row stays unsynced in LogsDatabase.
                runOnUiThread(() -> Toast.makeText(LogboxActivity.this,
                        "Network failed, log kept offline", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resBody = response.body().string();
                try {
                    JSONObject obj = new JSONObject(resBody);
                    // Only an explicit true marks the row synced; a missing flag counts as
                    // failure. markSynced runs on OkHttp's callback thread, not the UI thread.
                    if (obj.optBoolean("success", false)) {
                        logs.markSynced(logId);
                    }
                    // The server's message is shown whether or not the log succeeded, with "Log
                    // failed" when it sends none.
                    String message = obj.optString("message", "Log failed");
                    runOnUiThread(() -> Toast.makeText(LogboxActivity.this, message, Toast.LENGTH_SHORT).show());
                } catch (Exception e) {
                    // An unreadable answer leaves the row unsynced, just like a network failure.
                    runOnUiThread(() -> Toast.makeText(LogboxActivity.this, "Log failed", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }
}
