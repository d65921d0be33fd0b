/*
 * Goods management screen: a ViewPager of three goods-list tabs under a TabPageIndicator, with a
 * search button and a settings button in the navigation bar. onCreateView inflates the layout,
 * initView finds the widgets, bindAdapter fills the pager and initBroadcastReceiver listens for
 * the local "update_goods" broadcast. That order matters because bindAdapter uses the pager and
 * indicator found by initView. selectPosition, kept current by the page listener, routes both the
 * broadcast and refresh calls to the visible tab.
 */
package com.torritro.shop.fragment;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.CommodityManageActivity;
import com.torritro.shop.activity.GoodsSearchActivity;
import com.torritro.shop.adapter.OrderTabPagerAdapter;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.view.TabPageIndicator;
import com.torritro.shop.view.widget.NavigationView;

import java.util.ArrayList;

/**
 * 商品管理Fragment
 */
public class GoodsMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The tab fragments are created once and kept across view recreation; their indexes follow the
     * pager positions.
     */
    private ArrayList<BaseFragment> arrayList;
    private ViewPager orderViewPage;
    private TabPageIndicator indicator;
    /** 当前默认界面的索引**/
    private int selectPosition;
    /** Registered with the view in onCreateView, unregistered in onDestroyView. */
    private BroadcastReceiver receiver;

    @Override
    public void initView() {
        super.initView();
        orderViewPage = (ViewPager) this.view.findViewById(R.id.orderViewPage);
        indicator = (TabPageIndicator) this.view.findViewById(R.id.indicator);
        this.view.findViewById(R.id.goods_search_bt).setOnClickListener(this);

        NavigationView navigationView = (NavigationView) this.view.findViewById(R.id.navigationView);
        navigationView.setTextViewDrawable(NavigationView.RIGHT, R.drawable.product_settings_selector);
        navigationView.findViewById(R.id.nv_rightTextView).setOnClickListener(this);
        
        orderViewPage.addOnPageChangeListener(new OrderPageViewListener());
    }

    @Override
    public boolean isInitialize() {
        // Returns false in every case, unlike the list tabs, which report whether their view
        // exists.
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.nv_rightTextView:
                WkdApplication application = WkdApplication.getInstance();
                // singleSetting comes from the shop info held by the application; when it is false
                // only the hint toast appears and nothing opens.
                boolean singleSetting = WkdApplication.getInstance().getShopInfo().singleSetting;
                if (!singleSetting){
                    Toast.makeText(WkdApplication.instance,application.getString(R.string.account_authority_check_not_open_single),Toast.LENGTH_SHORT).show();
                }
                if (singleSetting){
                    intent = new Intent(context, CommodityManageActivity.class);
                } else {
                    return;
                }
                break;
            case R.id.goods_search_bt:
                intent = new Intent(context, GoodsSearchActivity.class);
                // From API 21 the search screen opens with a shared-element transition on the
                // tapped button under the name "search" and returns early; older versions fall
                // through to the plain start below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions ops = ActivityOptions.makeSceneTransitionAnimation(getActivity(), v, "search");
                    startActivity(intent, ops.toBundle());
                    return;
                }
                break;
            default:
                // Other ids return here, so intent is set whenever the final startActivity is
                // reached.
                return;
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_goods_main, container, false);
        // initView must run before bindAdapter, which needs orderViewPage and indicator.
        initView();
        bindAdapter();
        initBroadcastReceiver();
        return view;
    }

    /** 绑定商品状态页面 **/
    private void bindAdapter() {
        if (null == arrayList) {
            arrayList = new ArrayList<BaseFragment>();
            // The order fixes the tab positions: 0 on sale, 1 sold out, 2 off shelf. It must match
            // the GoodsStatus titles and the selectPosition indexes. A recreated view keeps these
            // three tabs.
            arrayList.add(new GoodsBeenOnFragment());
            arrayList.add(new GoodsSoldOutFragment());
            arrayList.add(new GoodsBeenOffFragment());
        }
        // Keeps all three tab pages alive off screen, so switching tabs does not rebuild their
        // views.
        orderViewPage.setOffscreenPageLimit(arrayList.size());

        // Tab titles come from the GoodsStatus array and are matched to the fragments by position.
        orderViewPage.setAdapter(new OrderTabPagerAdapter(getChildFragmentManager(), arrayList,
                context.getResources().getStringArray(R.array.GoodsStatus)));

        indicator.setViewPager(orderViewPage);
    }

    private void initBroadcastReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("update_goods");
        // The instance is kept in receiver so onDestroyView can unregister the same object.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                if ("update_goods".equals(action)) {
                    // Only the currently selected tab is updated; the other tabs keep their lists
                    // until they reload.
                    arrayList.get(selectPosition).updateView();
                }
            }
        }, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view does not leave an extra
        // receiver behind.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Delegates to the selected tab without checking isInitialize, unlike onPageSelected.
        arrayList.get(selectPosition).refresh();
    }

    /** 商品状态页面切换回调**/
    private class OrderPageViewListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stored before the refresh so later broadcasts and refresh calls target this tab.
            selectPosition = position;
            BaseFragment baseFragment = arrayList.get(position);
            // Only tabs whose view has already been created are refreshed.
            if (baseFragment.isInitialize()) {
                baseFragment.refresh();
            }
        }
    }
}
