/*
 * Shows three after-sale order lists (in application, in hand and completed) as tabs over a
 * ViewPager with a TabPageIndicator. The selected page is tracked in position. A local broadcast
 * with action refresh_after_sale_order tells the fragment at that position to update its view. The
 * receiver is registered before initView fills the fragment list and is unregistered in onDestroy.
 */
package com.torritro.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.torritro.shop.R;
import com.torritro.shop.adapter.OrderTabPagerAdapter;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.fragment.OrderASCompletedFragment;
import com.torritro.shop.fragment.OrderASInApplicationFragment;
import com.torritro.shop.fragment.OrderASInHandFragment;
import com.torritro.shop.view.TabPageIndicator;

import java.util.ArrayList;

/**
 * 新售后订单
 */
public class AfterSaleOrderNewActivity extends BaseActivity {
    private ArrayList<BaseFragment> arrayList;

    /**
     * Index of the selected page, updated on each page change. It starts at 0, the first tab,
     * because ViewPager does not report its initial page.
     */
    private int position;

    /**
     * Registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_after_sale_order");
        // The receiver is stored in the field as it is registered, so onDestroy can unregister the
        // same instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("refresh_after_sale_order".equals(intent.getAction())) {
                    // Only the fragment on the visible page updates; other pages catch up through
                    // refresh when they are selected.
                    arrayList.get(position).updateView();
                }
            }
        }, filter);
    }

    private class OrderPageViewListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int selectedPosition) {
            position = selectedPosition;

            BaseFragment baseFragment = arrayList.get(selectedPosition);
            // Selecting a tab reloads its fragment, provided the fragment reports itself
            // initialized.
            if (baseFragment.isInitialize()) {
                baseFragment.refresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale_order_new);
        initBroadcastReceiver();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }


    @Override
    protected void initView() {
        super.initView();
        ViewPager orderViewPage = (ViewPager) findViewById(R.id.orderViewPage);
        TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        orderViewPage.addOnPageChangeListener(new OrderPageViewListener());

        arrayList = new ArrayList<>();

        arrayList.add(new OrderASInApplicationFragment());
        arrayList.add(new OrderASInHandFragment());
        arrayList.add(new OrderASCompletedFragment());

        // With a limit equal to the page count, no fragment is torn down while off screen.
        orderViewPage.setOffscreenPageLimit(arrayList.size());
        orderViewPage.setAdapter(new OrderTabPagerAdapter(getSupportFragmentManager(), arrayList, context.getResources().getStringArray(R.array.AfterOrderTypeNew)));

        // Called after setAdapter, so the pager already has its pages when it is handed to the
        // indicator.
        mIndicator.setViewPager(orderViewPage);
    }

}
