package com.belrorex.ebisx_android;

// SKELETON: to be written in full.
public class SupervisorMenuActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_supervisor_menu;
    }
}
