package com.belrorex.ebisx_android;

// SKELETON: to be written in full.
public class AdminUserCardActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_admin_user_card;
    }
}
