/*
 * Shows the account settings menu. onCreate loads the session from the "EBISX" preferences and
 * sends a user with no stored email to login. Otherwise it makes each category tile open
 * AdminAccountsActivity with a short code in the "accounttype" extra. The "More" link opens
 * AdminSettingsActivity, and the logout card clears the session.
 */
package com.belrorex.ebisx_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belrorex.ebisx_android.cart.CartManager;
import com.google.android.material.appbar.MaterialToolbar;

public class AccountSettingsActivity extends BaseActivity {
    SharedPreferences sp;

    String email,db_name,username,usertype,usercenter,userimage;

    boolean isLoggedIn;
    LinearLayout cardCash,cardReceivables,llExpense,llIncome,
            llEquity,llPayables,llLongtermAsset;

    CardView cardLogout;
    LinearLayout llCurrentAssets;
    TextView tvMore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_settings;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stored instance is used only to read the session; the logout handler fetches the
        // same preferences file again before clearing it.
        sp = getSharedPreferences("EBISX", MODE_PRIVATE);
        cardCash=findViewById(R.id.cardCash);
        cardReceivables=findViewById(R.id.cardReceivables);
        llExpense=findViewById(R.id.llExpense);
        llIncome=findViewById(R.id.llIncome);
        llEquity=findViewById(R.id.llEquity);
        llPayables=findViewById(R.id.llPayables);
        llLongtermAsset=findViewById(R.id.llLongtermAsset);
        cardLogout=findViewById(R.id.cardLogout);
        llCurrentAssets=findViewById(R.id.llCurrentAssets);
        tvMore=findViewById(R.id.tvMore);

        email = sp.getString("email", null);
        db_name = sp.getString("db_name", null);
        username= sp.getString("username", null);
        usertype= sp.getString("usertype", null);
        usercenter= sp.getString("usercenter", null);
        // The default here is true, so this screen uses the email check below, not this flag, to
        // detect a cleared session.
        isLoggedIn = sp.getBoolean("isLoggedIn", true);
        userimage = sp.getString("userimage", null);

        // After logout clears every key, email reads as null, so opening this screen again goes
        // straight to login.
        if(email==null){
            startActivity(new Intent(AccountSettingsActivity.this, LoginActivity.class));
            finish();
            return;
        }

        loadProfileImage(userimage);
        MaterialToolbar topBar = findViewById(R.id.topBar);
        setSupportActionBar(topBar);
        topBar.setNavigationOnClickListener(v -> finish());

        // The cart is emptied first, then every key in the "EBISX" preferences is removed. With
        // email gone, later screens that check it send the user back to login. Login opens in a
        // new task, so this screen and the ones under it leave the back stack.
        cardLogout.setOnClickListener(v -> {
            CartManager.clearCart();
            SharedPreferences prefs =
                    getSharedPreferences("EBISX", MODE_PRIVATE);
            prefs.edit().clear().apply();
            startActivity(new Intent(AccountSettingsActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });

        // Every tile differs only in the code it sends: CASH, AR, EXPENSE, INCOME, EQUITY, AP, LTA
        // and CA. These short codes are not the numbered labels that the account card's spinner
        // uses.
        cardCash.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, AdminAccountsActivity.class);
            i.putExtra("accounttype", "CASH");
            startActivity(i);
        });


        cardReceivables.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, AdminAccountsActivity.class);
            i.putExtra("accounttype", "AR");
            startActivity(i);
        });

        llExpense.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, AdminAccountsActivity.class);
            i.putExtra("accounttype", "EXPENSE");
            startActivity(i);
        });

        llIncome.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, AdminAccountsActivity.class);
            i.putExtra("accounttype", "INCOME");
            startActivity(i);
        });

        llEquity.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, AdminAccountsActivity.class);
            i.putExtra("accounttype", "EQUITY");
            startActivity(i);
        });

        llPayables.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, AdminAccountsActivity.class);
            i.putExtra("accounttype", "AP");
            startActivity(i);
        });

        llLongtermAsset.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, AdminAccountsActivity.class);
            i.putExtra("accounttype", "LTA");
            startActivity(i);
        });

        llCurrentAssets.setOnClickListener(v -> {
            Intent i = new Intent(AccountSettingsActivity.this, AdminAccountsActivity.class);
            i.putExtra("accounttype", "CA");
            startActivity(i);
        });

        // Opens the admin settings screen with no extras.
        tvMore.setOnClickListener(v -> {
            startActivity(new Intent(AccountSettingsActivity.this, AdminSettingsActivity.class));
        });

    }
}
