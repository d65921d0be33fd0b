/*
 * Shows a swipeable full-screen onboarding carousel of four images, then hands off to the login
 * screen. onCreate makes the status bar translucent, inflates the layout, and calls initView.
 * initView builds one ImageView per drawable and feeds that shared list to the inner pager
 * adapter, which attaches and detaches those same views as pages come and go. The activity listens
 * for page changes, moves the selected state among the indicator's child views, and shows the
 * enter button only on the last page. That button's click leads to forwardLoginActivity.
 */
package com.torritro.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;

import java.util.ArrayList;
import java.util.List;

public class APPGuideActivity extends ShopActivity implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    LinearLayout layoutIndicator;
    /**
     * Filled once in initView; the adapter and onPageSelected both read this same list, so its
     * size sets the page count and decides which page counts as last.
     */
    List<ImageView> list = new ArrayList<ImageView>();
    TextView tvEnter;

    /**
     * Opens LoginActivity. CLEAR_TOP plus finish() keeps the guide off the back stack.
     */
    public void forwardLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    protected void initView() {
        viewPager = (ViewPager) findView(R.id.viewPager);
        layoutIndicator = (LinearLayout) findView(R.id.layoutIndicator);

        // One params object is given to all four ImageViews, so each one gets the same full-width,
        // full-height layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int[] ids = {
                R.mipmap.bg_app_guide_1, R.mipmap.bg_app_guide_2,
                R.mipmap.bg_app_guide_3, R.mipmap.bg_app_guide_4
        };
        for (int i = 0; i < ids.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(ids[i]);
            iv.setLayoutParams(params);
            // FIT_XY stretches each image to fill the page whatever its aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            list.add(iv);
        }

        GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(list, context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this); //设置页面改变 监听器

        tvEnter = (TextView) findView(R.id.tvEnter);
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardLoginActivity();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translucentStatusBar();
        setContentView(R.layout.activity_appguide);
        initView();
        // Runs after initView so the indicator has been found. ViewPager does not call
        // onPageSelected for its first page, so the first indicator child is marked here instead.
        layoutIndicator.getChildAt(0).setSelected(true); // 默认
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int count = layoutIndicator.getChildCount();
        for (int i = 0; i < count; i++) {
            // Only the child whose index matches the page is selected. For example, on page 2,
            // children 0, 1 and 3 are deselected.
            layoutIndicator.getChildAt(i).setSelected((position == i));

            // With four images the enter button appears only at position 3. The check is repeated
            // for each indicator child but gives the same result every time.
            if (position == list.size() - 1) {
                tvEnter.setVisibility(View.VISIBLE);
            } else {
                tvEnter.setVisibility(View.GONE);
            }
        }
    }

    class GuideViewPagerAdapter extends PagerAdapter {
        private List<ImageView> mList;
        private Context mContext;

        public GuideViewPagerAdapter(List<ImageView> mList, Context mContext) {
            this.mList = mList;
            this.mContext = mContext;
        }

        @Override

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the cached view from the container, so the same ImageView can be added
            // again when the user swipes back.
            container.removeView(mList.get(position));
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mList.get(position);
            // Returns the view itself as the page key, which is what the identity check in
            // isViewFromObject expects.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), so older devices keep the normal status
     * bar.
     */
    protected void translucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
//透明状态栏      
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }
}
