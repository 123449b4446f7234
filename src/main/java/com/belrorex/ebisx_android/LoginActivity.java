/*
 * Signs the user in. login checks the two fields and posts them; on a success answer, saveSession
 * writes the session keys into the "EBISX" preferences and opens the next screen. The login button
 * is disabled while a request is in flight and enabled again on every answer or network failure,
 * so one tap sends one request.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sign-in screen. A successful login writes the session to "EBISX"; the roles that work in a
 * cost center pick it next, the others go to MainActivity, which routes them by role.
 */
public class LoginActivity extends AppCompatActivity {
    EditText etEmail, etPassword;
    Button btnLogin;
    SharedPreferences sp;
    OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(v -> login());
    }

    private void login() {
        // The email is trimmed but the password is not, so leading or trailing spaces in the
        // password are part of what the server checks.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Input Email and Password", Toast.LENGTH_SHORT).show();
            return;
        }
        btnLogin.setEnabled(false);

        RequestBody body = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .build();
        Request request = new Request.Builder()
                .url("https://backend.example/android_login.php")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    btnLogin.setEnabled(true);
                    Toast.makeText(LoginActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's thread; parsing and every UI change happen on the
                // UI thread.
                String res = response.body().string();
                runOnUiThread(() -> {
                    btnLogin.setEnabled(true);
                    try {
                        JSONObject obj = new JSONObject(res);
                        // A missing success flag counts as failure; the server's message is shown
                        // when it sends one.
                        if (!obj.optBoolean("success", false)) {
                            Toast.makeText(LoginActivity.this, obj.optString("message", "Login failed"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        saveSession(obj);
                    } catch (Exception e) {
                        Toast.makeText(LoginActivity.this, "JSON Parse Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Missing fields are stored as empty strings and userid as 0. usercenter is reset to empty, so
     * a center from an earlier session does not carry into this one.
     */
    private void saveSession(JSONObject obj) {
        String usertype = obj.optString("usertype", "");
        sp.edit()
                .putString("email", obj.optString("email", ""))
                .putString("db_name", obj.optString("db_name", ""))
                .putString("username", obj.optString("username", ""))
                .putString("usertype", usertype)
                .putString("usercenter", "")
                .putString("userimage", obj.optString("userimage", ""))
                .putInt("userid", obj.optInt("userid", 0))
                .putBoolean("isLoggedIn", true)
                .apply();

        // CostCenterActivity routes these roles once a center is picked.
        boolean needsCenter = usertype.equals("Standard") || usertype.equals("Administrator")
                || usertype.equals("POS User") || usertype.equals("POS Supervisor");
        // Roles are compared exactly, case included, so "pos user" would go to MainActivity rather
        // than to center selection.
        startActivity(new Intent(this, needsCenter ? CostCenterActivity.class : MainActivity.class));
        // Finishing means Back from the next screen does not return to the login form.
        finish();
    }
}
