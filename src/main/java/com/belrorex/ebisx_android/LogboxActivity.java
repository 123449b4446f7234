package com.belrorex.ebisx_android;

// SKELETON: to be written in full.
public class LogboxActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_logbox;
    }
}
