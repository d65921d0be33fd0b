package com.torritro.shop.activity;

import android.os.Bundle;

import com.torritro.shop.R;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.fragment.OrderMainFragment;

public class OrderActivity extends BaseActivity {

    OrderMainFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        fragment = new OrderMainFragment();
        // replace, not add: a recreated screen gets its old fragment back, whose restored tabs
        // never load; the new one takes its place instead of covering it.
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.layoutContent, fragment).
                show(fragment).
                commit();
    }

}
