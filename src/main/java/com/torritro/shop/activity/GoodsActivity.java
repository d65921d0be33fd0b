/*
 * Hosts a single GoodsMainFragment in the layout's content container and asks it to refresh
 * whenever the activity restarts after being stopped.
 */
package com.torritro.shop.activity;

import android.os.Bundle;

import com.torritro.shop.R;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.fragment.GoodsMainFragment;

/**
 * 商品页
 */
public class GoodsActivity extends BaseActivity {
    /**
     * Kept so that onRestart can reach the same fragment added in onCreate.
     */
    GoodsMainFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        getSupportFragmentManager().beginTransaction().
                add(R.id.layoutContent, fragment = new GoodsMainFragment()).
                show(fragment).
                commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from search, delivery settings or SKU editing: the selected tab reloads.
        fragment.refresh();
    }
}
