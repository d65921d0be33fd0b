/*
 * Hosts two after-sale order lists, in hand and completed, in a ViewPager driven by a pair of
 * radio buttons with a sliding underline. onCreate must call initView, then initWidth, then
 * bindAdapter: initWidth reads the underline view that initView finds, and bindAdapter needs the
 * pager. Checking a radio animates the underline between two half-screen positions, switches the
 * page, and refreshes that page's fragment if it has initialized. Swiping the pager checks the
 * matching radio, which comes back through the same handler.
 */
package com.torritro.shop.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.adapter.OrderTabPagerAdapter;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.fragment.OrderASCompletedFragment;
import com.torritro.shop.fragment.OrderASInHandFragment;

import java.util.ArrayList;

/**
 * 售后订单
 */
public class AfterSaleOrderActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView tabLine;
    /**
     * The tab the underline currently sits under, 0 or 1; onCheckedChanged compares against it to
     * pick the direction of the animation.
     */
    private int currentIndex = 0;
    private int bottomLineWidth;
    /**
     * Left inset that centers the underline within the first half of the screen.
     */
    private int offset = 0;
    /**
     * X distance to the second tab, which is half the screen width.
     */
    private int position_one;
    private ViewPager orderViewPage;
    private ArrayList<BaseFragment> arrayList;

    private class OrderPageViewListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            RadioButton radio;
            switch (position) {
                case 1:
                    // Page 1 maps to the completed radio and any other page to in-hand. Checking
                    // it triggers onCheckedChanged, which sets the pager to the page it is already
                    // on.
                    radio = (RadioButton) findViewById(R.id.radio_completed);
                    break;
                default:
                    radio = (RadioButton) findViewById(R.id.radio_in_hand);
                    break;
            }
            if (!radio.isChecked())
                radio.setChecked(true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale_order);
        initView();
        initWidth();
        bindAdapter();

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
    }

    private void bindAdapter() {
        // Fragments are appended, so the order here fixes the tab order: index 0 is in-hand and 1
        // is completed, matching the radio indices.
        if (null == arrayList) {
            arrayList = new ArrayList<BaseFragment>();
        }
        arrayList.add(new OrderASInHandFragment());
        arrayList.add(new OrderASCompletedFragment());

        // A limit equal to the page count keeps both fragments alive while off screen.
        orderViewPage.setOffscreenPageLimit(arrayList.size());
        orderViewPage.setAdapter(new OrderTabPagerAdapter(getSupportFragmentManager(), arrayList, getResources().getStringArray(R.array.AfterOrderType)));

    }

    // 初始化动画的参数
    private void initWidth() {
        bottomLineWidth = tabLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: with a 1080 px screen and a 200 px underline, offset = (540 - 200) / 2 = 170
        // and position_one = 540, so the line slides between x 170 and x 540.
        offset = (int) ((screenW / 2.0 - bottomLineWidth) / 2);
        position_one = (int) (screenW / 2.0);
    }


    @Override
    protected void initView() {
        super.initView();
        orderViewPage = (ViewPager) findViewById(R.id.orderViewPage);
        ((RadioButton) findViewById(R.id.radio_in_hand)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_completed)).setOnCheckedChangeListener(this);
        tabLine = (ImageView) findViewById(R.id.tab_line);
        ((TextView) findViewById(R.id.tx_title)).setText(R.string.after_sale_order);

        findViewById(R.id.bt_back).setOnClickListener(this);
        orderViewPage.addOnPageChangeListener(new OrderPageViewListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            Animation animation = null;
            switch (buttonView.getId()) {
                case R.id.radio_in_hand:
                    if (currentIndex == 1) {
                        animation = new TranslateAnimation(position_one, offset, 0, 0);
                    }
                    currentIndex = 0;
                    break;
                case R.id.radio_completed:
                    if (currentIndex == 0) {
                        animation = new TranslateAnimation(offset, position_one, 0, 0);
                    }
                    currentIndex = 1;
                    break;
                default:
                    currentIndex = 0;
                    break;
            }
            // setFillAfter keeps the underline at its end position once the 300 ms animation
            // finishes, instead of snapping back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            tabLine.startAnimation(animation);
            orderViewPage.setCurrentItem(currentIndex);
            BaseFragment baseFragment = arrayList.get(currentIndex);
            // Only fragments that report being initialized are refreshed, so a fragment not yet
            // set up is not asked to reload.
            if (baseFragment.isInitialize()) {
                baseFragment.refresh();
            }
        }
    }
}
