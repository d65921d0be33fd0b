/*
 * Hosts one StatisticsFragment inside layoutContent. onCreate creates it, keeps it in the fragment
 * field, and adds and shows it in a single committed transaction.
 */
package com.torritro.shop.activity;

import android.os.Bundle;

import com.torritro.shop.R;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.fragment.StatisticsFragment;

public class StatisticsActivity extends BaseActivity {
    StatisticsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        getSupportFragmentManager().beginTransaction().add(R.id.layoutContent, fragment = new StatisticsFragment()).show(fragment).commit();
    }
}
