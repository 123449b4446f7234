package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorex.ebisx_android.adapters.AccountsAdapter;
import com.belrorex.ebisx_android.models.Account;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Entry screen after login. It requires an email stored in "EBISX" preferences.
 */
public class DashboardActivity extends AppCompatActivity  {

    private RecyclerView recycler;
    private AccountsAdapter adapter;
    private List<Account> accounts = new ArrayList<>();
    private OkHttpClient client = new OkHttpClient();
    private TextView tvBalance, tvError;
    private ProgressBar progressBar;

    private final String API_URL = "https://backend.example/api/dashboard.php";
    private ImageView imgSparkline;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.module_dropdown, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The accounting menu entry signs out and returns to LoginActivity, in a new task that
        // removes the dashboard and the screens under it from the back stack.
        if (item.getItemId() == R.id.module_accounting) {
            // Create an Intent to launch a different activity
            SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);
            // This clears the "EBISX" preferences file, where the session (and the email onCreate
            // looks for) lives.
            sp.edit().clear().apply(); // Clear all saved data
            Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
        String email = prefs.getString("email", null);
        // Without a stored email the user is sent to login. The return skips any further setup.
        if (email == null) {
            startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
            finish();
            return;
        }
    }
}
