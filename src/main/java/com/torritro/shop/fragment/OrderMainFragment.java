/*
 * Hosts the order status tabs in a ViewPager with a tab indicator, along with buttons that open
 * order search and screening. onCreateView must run initView, bindAdapter and
 * initBroadcastReceiver in that order, because bindAdapter uses the pager and indicator that
 * initView finds. selectPosition is shared by the page listener, the fragment lifecycle callback
 * and the broadcast receiver. The tab at that index is refreshed when its view is first created or
 * when it is selected after initializing, and it gets updateView on a "refresh_order" broadcast.
 */
package com.torritro.shop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritro.shop.R;
import com.torritro.shop.activity.OrderScreeningActivity;
import com.torritro.shop.activity.OrderSearchActivity;
import com.torritro.shop.adapter.OrderTabPagerAdapter;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.view.TabPageIndicator;
import com.torritro.shop.view.widget.NavigationView;

import java.util.ArrayList;

/**
 * 订单管理Fragment: the order status tabs, with search and screening.
 */
public class OrderMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The tab fragments in pager order, built in bindAdapter.
     */
    private ArrayList<BaseFragment> arrayList;
    private ViewPager orderViewPage;
    private TabPageIndicator indicator;
    /** 当前默认界面的索引**/
    private int selectPosition;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so broadcasts reach it only
     * while the view exists.
     */
    private BroadcastReceiver receiver;

    @Override
    public void initView() {
        super.initView();
        // Views are looked up under this.view, so onCreateView must set view before it calls
        // initView.
        orderViewPage = (ViewPager) this.view.findViewById(R.id.orderViewPage);
        indicator = (TabPageIndicator) this.view.findViewById(R.id.indicator);
        this.view.findViewById(R.id.order_search_bt).setOnClickListener(this);

        NavigationView navigationView = (NavigationView) this.view.findViewById(R.id.navigationView);
        navigationView.setTextViewDrawable(NavigationView.RIGHT, R.drawable.select_selector);
        navigationView.getView(NavigationView.RIGHT).setOnClickListener(this);

        orderViewPage.addOnPageChangeListener(new OrderPageViewListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nv_rightTextView:
                // Without the "screening" extra the screening screen opens on its filter panel.
                startActivity(OrderScreeningActivity.class);
                break;
            case R.id.order_search_bt:
                startActivity(OrderSearchActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is assigned before initView because both BaseFragment.findViewById and initView
        // read it.
        view = inflater.inflate(R.layout.fragment_order_main, container, false);
        initView();
        bindAdapter();
        initBroadcastReceiver();
        return view;
    }

    /** 绑定订单状态页面 **/
    private void bindAdapter() {
        arrayList = new ArrayList<BaseFragment>();
        // The order must match the OrderStatus titles.
        arrayList.add(new OrderCompletedFragment());
        arrayList.add(new OrderCloseFragment());
        arrayList.add(new OrderInAfterSaleFragment());
        // With the limit equal to the tab count, every tab is created and kept alive, so switching
        // tabs does not destroy their views.
        orderViewPage.setOffscreenPageLimit(arrayList.size());

        // The tabs do not load by themselves: the selected one is refreshed as soon as its view
        // exists (onPageSelected is not fired for the first page).
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // The callback is registered non-recursively, so only the pager's own tab fragments
            // reach it, and it is in place before setAdapter adds any tab.
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Only the tab at selectPosition, which stays 0 until a page is selected,
                // refreshes when its view is created; the other tabs wait for onPageSelected.
                if (f == arrayList.get(selectPosition)) {
                    ((BaseFragment) f).refresh();
                }
            }
        }, false);

        orderViewPage.setAdapter(new OrderTabPagerAdapter(getChildFragmentManager(), arrayList,
                context.getResources().getStringArray(R.array.OrderStatus)));

        indicator.setViewPager(orderViewPage);
    }

    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_order");
        // The order that was acted on leaves the selected tab.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // updateView goes only to the tab being shown, not to the other tabs.
                arrayList.get(selectPosition).updateView();
            }
        };
        // A local broadcast stays within this app's process.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, since each new view registers a fresh
        // receiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /** 订单状态页面切换回调**/
    private class OrderPageViewListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded first so that the receiver and the lifecycle callback target the newly
            // shown tab.
            selectPosition = position;
            BaseFragment baseFragment = arrayList.get(position);
            // Tabs that report isInitialize as false, as the BaseFragment default does, are not
            // refreshed here.
            if (baseFragment.isInitialize()) {
                baseFragment.refresh();
            }
        }
    }
}
