/*
 * Lets the user view and edit two stored values, a company name and a printer, kept in
 * SettingsDatabase. onCreate loads them into two text fields, and the save button writes the
 * trimmed text back. onCreate also reads the session from the "EBISX" preferences, which the
 * bottom bar writes back before opening the items screen. The stored profile image is shown on a
 * floating button that opens the sales settings menu. A bottom-sheet menu with profile, settings
 * and logout options is built by showProfilePopup.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorex.ebisx_android.cart.CartManager;
import com.belrorex.ebisx_android.db.SettingsDatabase;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SettingsActivity extends AppCompatActivity {
    EditText txtCompany, txtPrinter;
    Button btnSave;
    SettingsDatabase db;
    SharedPreferences sp;
    /**
     * These are copied from preferences in onCreate, and it is these copies, not fresh reads, that
     * the bottom bar writes back.
     */
    String email, username, usertype, db_name, usercenter, userimage;
    boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        db = new SettingsDatabase(this);

        // user details
        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username = sp.getString("username", null);
        usertype = sp.getString("usertype", null);
        usercenter = sp.getString("usercenter", null);
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        userimage = sp.getString("userimage", null);

        txtCompany = findViewById(R.id.txtCompany);
        txtPrinter = findViewById(R.id.txtPrinter);
        btnSave = findViewById(R.id.btnSaveSettings);

        // This must run after the EditTexts are found, since it writes into them.
        loadSettings();

        btnSave.setOnClickListener(v -> saveSettings());
        BottomAppBar bottomAppBar = findViewById(R.id.bottomAppBar);
        FloatingActionButton fabProfile = findViewById(R.id.fabProfile);

        // Home and scan do the same thing. Returning true marks the item as handled, and any other
        // item returns false.
        bottomAppBar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_home) {
                Intent intent = new Intent(SettingsActivity.this, ItemsActivity.class);
                // categoryid is an empty string here, unlike the "ALL" that the sales settings
                // screen sends.
                intent.putExtra("categoryid", "");
                // Rewrites the session keys from the onCreate copies and forces isLoggedIn to
                // true; userimage is not rewritten. putString with null removes that key, so a
                // value that was missing at onCreate stays missing.
                SharedPreferences.Editor editor = sp.edit();

                editor.putString("email", email);
                editor.putString("username", username);
                editor.putString("usertype", usertype);
                editor.putString("usercenter", usercenter);
                editor.putString("db_name", db_name);
                editor.putBoolean("isLoggedIn", true);
                editor.apply();
                // There is no finish call, so this screen stays on the back stack under
                // ItemsActivity.
                startActivity(intent);
                return true;
            } else if (id == R.id.nav_scan) {
                Intent intent = new Intent(SettingsActivity.this, ItemsActivity.class);
                intent.putExtra("categoryid", "");
                SharedPreferences.Editor editor = sp.edit();

                editor.putString("email", email);
                editor.putString("username", username);
                editor.putString("usertype", usertype);
                editor.putString("usercenter", usercenter);
                editor.putString("db_name", db_name);
                editor.putBoolean("isLoggedIn", true);
                editor.apply();

                startActivity(intent);
                return true;
            }
            return false;
        });

        // Profile button
        fabProfile.setImageTintList(null);
        // Glide loads the stored image asynchronously, tied to this activity's lifecycle, and
        // crops it to a circle. It shows the placeholder while loading and also if the load fails.
        Glide.with(this)
                .load(userimage)
                .circleCrop()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(fabProfile);

        fabProfile.setOnClickListener(v -> {
            Intent intent = new Intent(SettingsActivity.this, SalesSettingsActivity.class);
            startActivity(intent);
        });
        MaterialToolbar topBar = findViewById(R.id.topBar);
        setSupportActionBar(topBar);
        topBar.setNavigationOnClickListener(v -> finish());
    }

    /**
     * Fills both fields with whatever the database getters return, unchanged.
     */
    private void loadSettings() {
        txtCompany.setText(db.getCompany());
        txtPrinter.setText(db.getPrinter());
    }

    private void saveSettings() {
        // Clears the stored settings first, then passes the trimmed text of both fields in one
        // call. Empty fields are passed as empty strings, with no validation.
        db.clearSettings();
        db.saveSetting(txtCompany.getText().toString().trim(),
                txtPrinter.getText().toString().trim());
        Toast.makeText(this, "Settings saved!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new bottom sheet each time it is called, inflated without a parent; each option
     * dismisses it after acting.
     */
    private void showProfilePopup(){
        // Initialize the Bottom Sheet Dialog
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.popup_bottom, null);
        dialog.setContentView(view);

        view.findViewById(R.id.optProfile).setOnClickListener(v -> {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });

        view.findViewById(R.id.optSettings).setOnClickListener(v -> {
            // Opens another SettingsActivity on top of this one rather than reusing it.
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });

        // ================= LOGOUT LOGIC =================
        view.findViewById(R.id.optLogout).setOnClickListener(v -> {
            // This is the same logout as on the sales settings screen. It clears the cart, removes
            // every "EBISX" key, and starts login in a cleared task so no earlier screen stays
            // behind it.
            CartManager.clearCart();
            SharedPreferences prefs = getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();

            Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            dialog.dismiss();
        });

        dialog.show();
    }

}
