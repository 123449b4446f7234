package com.belrorex.ebisx_android;

// SKELETON: to be written in full.
public class CartListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_cart_list;
    }
}
