/*
 * Fills the profile screen once, in onCreate, from the values stored in the "EBISX" preferences.
 * Nothing is fetched from the network, so changes made elsewhere show only when the screen is
 * opened again.
 */
package com.belrorex.ebisx_android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Shows the signed-in user as the "EBISX" session holds it: picture, name, email, role and the
 * cost center picked after login.
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key that is missing shows as empty text.
        SharedPreferences sp = getSharedPreferences("EBISX", MODE_PRIVATE);

        MaterialToolbar topBar = findViewById(R.id.topBar);
        topBar.setNavigationOnClickListener(v -> finish());

        ((TextView) findViewById(R.id.txtUsername)).setText(sp.getString("username", ""));
        ((TextView) findViewById(R.id.txtEmail)).setText(sp.getString("email", ""));
        ((TextView) findViewById(R.id.txtStatus)).setText(sp.getString("usertype", ""));
        ((TextView) findViewById(R.id.tvCenter)).setText(sp.getString("usercenter", ""));

        ImageView imgAvatar = findViewById(R.id.imgAvatar);
        // A missing or unloadable picture ends on ic_placeholder, since both placeholder and error
        // are set to it.
        Glide.with(this)
                .load(sp.getString("userimage", null))
                .circleCrop()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(imgAvatar);
    }
}
