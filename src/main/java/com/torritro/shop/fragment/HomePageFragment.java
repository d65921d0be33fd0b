/*
 * Drives the store home screen: today's sales total and order count in animated TickerViews,
 * badges for orders awaiting shipment, self pick-up and after-sale handling, and shortcuts to the
 * cashier, coupon check and management screens. All figures come from one GET. requestHomePageData
 * tags that request with the hash code of its address, and onSuccess only accepts a reply carrying
 * the same tag. The request is sent when the view is created, on refresh(), on local new-order or
 * order-control broadcasts, and from a 60-second handler loop while the fragment is in front.
 * onCreateView wires views, listeners, receiver and loop; onDestroyView removes the receiver and
 * the loop.
 */
package com.torritro.shop.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.robinhood.ticker.TickerView;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.AfterSaleOrderNewActivity;
import com.torritro.shop.activity.CashDeskActivity;
import com.torritro.shop.activity.GoodsActivity;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.OrderActivity;
import com.torritro.shop.activity.OrderListByDayActivity;
import com.torritro.shop.activity.OrderScreeningActivity;
import com.torritro.shop.activity.VerificationActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.entity.UserInfo;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.PriceUtil;

import java.lang.ref.WeakReference;

/**
 * 首页
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener, RequestCallback {
    /**
     * Local broadcast actions this fragment listens for. The first is also sent by MineFragment
     * after it reloads the staff record, so the title here picks up a changed shop name.
     */
    public static final String INTENT_ACTION_RELOAD_SHOP_NAME = "com.torritro.shop.refresh_shop_name";
    public static final String INTENT_ACTION_NEW_ORDER_RECEIVE = "com.torritro.shop.new_order_receive";
    public static final String INTENT_ACTION_ORDER_CONTROL_RECEIVE = "com.torritro.shop.order_control_receive";

    /**
     * Self-rescheduling timer created in onCreateView; its pending messages are cleared in
     * onDestroyView.
     */
    RefreshCountTaskHandler refreshCountTaskHandler;
    private BroadcastReceiver mBroadcastReceiver;

    private TickerView tv_todaySale;
    private TickerView tv_todayOrder;
    private TextView tvAfterSaleOrder;
    private TextView tvUnfilledOrder;
    private TextView tvToBeTakeOrder;
    /**
     * Read by the refresh handler. onResume and onPause flip the flag, and each resume stamps
     * lastForegroundMilliSeconds, so a periodic reload only fires once the fragment has been in
     * front for more than one full delay.
     */
    boolean isForeground = true;
    long lastForegroundMilliSeconds;

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent through that manager in
     * this process arrive. The receiver is kept in mBroadcastReceiver so onDestroyView can
     * unregister the same instance.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // 刷新门店名称
        intentFilter.addAction(INTENT_ACTION_RELOAD_SHOP_NAME);
        intentFilter.addAction(INTENT_ACTION_NEW_ORDER_RECEIVE);
        intentFilter.addAction(INTENT_ACTION_ORDER_CONTROL_RECEIVE);
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (INTENT_ACTION_RELOAD_SHOP_NAME.equals(action)) {
                    UserInfo userInfo = WkdApplication.getInstance().getShopInfo();
                    // Built the same way as in onCreateView, as shopName(shopSubName), then
                    // shortened by setTitle.
                    String title = userInfo.shopName + "(" + userInfo.shopSubName + ")";
                    setTitle(title);
                } else if (INTENT_ACTION_NEW_ORDER_RECEIVE.equals(action) || INTENT_ACTION_ORDER_CONTROL_RECEIVE.equals(action)) {
                    // Any order event re-fetches every counter rather than adjusting them locally.
                    requestHomePageData();
                }
            }
        }, intentFilter);
    }

    private void initListener() {
        findViewById(R.id.lin_today_sale_msg).setOnClickListener(this);
        findViewById(R.id.lin_today_order_msg).setOnClickListener(this);
        // testCoupons and cashier also get click listeners, but their touch listeners below return
        // true for every event and so consume them; onClick has no case for these ids either.
        findViewById(R.id.testCoupons).setOnClickListener(this);
        findViewById(R.id.cashier).setOnClickListener(this);
        findViewById(R.id.orderManage).setOnClickListener(this);
        findViewById(R.id.goodsManage).setOnClickListener(this);
        findViewById(R.id.afterSaleManage).setOnClickListener(this);

        findViewById(R.id.layoutAfterSaleOrder).setOnClickListener(this);
        findViewById(R.id.layoutUnfilledOrder).setOnClickListener(this);
        findViewById(R.id.layoutToBeTakeOrder).setOnClickListener(this);

        // 检验券快捷入口 点击
        final ImageView testCoupons = (ImageView) findViewById(R.id.img_testCoupons);
        // 收银 快捷入口
        final ImageView cashier = (ImageView) findViewById(R.id.img_cashier);

        final TextView txtTestCoupons = (TextView) findViewById(R.id.text_testCoupons);
        final TextView txtCashier = (TextView) findViewById(R.id.text_cashier);
        // 检验券 监听器
        findViewById(R.id.testCoupons).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press feedback is done by hand. ACTION_DOWN swaps in the highlighted image and
                // the accent text colour, ACTION_UP restores them and then acts, and other actions
                // do nothing.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        testCoupons.setBackgroundResource(R.mipmap.certificates_highlighted);
                        txtTestCoupons.setTextColor(getResources().getColor(R.color.c_fb6650));
                        break;
                    case MotionEvent.ACTION_UP:
                        testCoupons.setBackgroundResource(R.mipmap.certificates);
                        txtTestCoupons.setTextColor(getResources().getColor(R.color.white));
                        WkdApplication application = WkdApplication.getInstance();
                        // Coupon verification needs the cancelable flag on the shop info; without
                        // it only a toast is shown.
                        boolean isHaveQuanPermission = WkdApplication.getInstance().getShopInfo().cancelable;
                        if (!isHaveQuanPermission) {
                            Toast.makeText(WkdApplication.instance, application.getString(R.string.account_authority_check_no_authority), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        if (isHaveQuanPermission) {
                            startActivity(VerificationActivity.class);
                        }
                        break;
                    default:
                        break;

                }
                return true;

            }
        });

        // 收银 监听器
        findViewById(R.id.cashier).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        cashier.setBackgroundResource(R.mipmap.cashier_highlighted);
                        txtCashier.setTextColor(getResources().getColor(R.color.c_fb6650));
                        break;
                    case MotionEvent.ACTION_UP:
                        cashier.setBackgroundResource(R.mipmap.cashier);
                        txtCashier.setTextColor(getResources().getColor(R.color.white));
                        // The cashier opens on every release, with no permission check.
                        startActivity(CashDeskActivity.class);
                        break;
                    default:
                        break;

                }
                return true;

            }
        });

    }

    /**
     * Sends the home-data GET with the access token appended. requestCode is the hash of the bare
     * address, so onSuccess must hash the identical string to recognise the reply.
     */
    private void requestHomePageData() {
        ShopApi shopApi = ShopApi.getInstance();
        String url = "http://api.example/v1/staff/home-data";
        RequestConfig config = new RequestConfig();
        config.requestCode = url.hashCode();
        config.url = ShopApi.appendAccessToken(url);
        config.callback = HomePageFragment.this;
        config.method = "GET";
        shopApi.sendRequest(context, config, false, null);
    }

    /**
     * summary goes to PriceUtil.fenToYuan, so it is an amount in fen. At 10,000,000 or more it is
     * first divided by 10000 with integer division, e.g. 12,345,678 becomes 1234, and no separator
     * is added. Below that a comma is inserted by string length: a 7-character result such as
     * 1234.56 becomes 1,234.56, an 8-character one such as 12345.67 becomes 12,345.67, and other
     * lengths are shown unchanged.
     */
    void formatTodaySummary(int summary) {
        String yuan = null;
        if (summary >= 10000000) {
            yuan = PriceUtil.fenToYuan(String.valueOf(summary / 10000));
        } else {
            yuan = PriceUtil.fenToYuan(String.valueOf(summary));
            if (yuan.length() == 8) {
                StringBuilder sb = new StringBuilder(yuan);
                sb.insert(2, ",");
                yuan = sb.toString();
            } else if (yuan.length() == 7) {
                StringBuilder sb = new StringBuilder(yuan);
                sb.insert(1, ",");
                yuan = sb.toString();
            }
        }
        tv_todaySale.setText(yuan);
    }

    /**
     * Builds the 224-entry character list the TickerViews animate through. Indices 0 to 14 get
     * codes 33 to 47. Indices 13 and 14 are then overwritten with '/' and '.', and index 11 is set
     * to ',', which it already held. Index 15 holds EMPTY_CHAR, and indices 16 to 223 get codes 48
     * to 255, so the digits '0' to '9' sit at indices 16 to 25.
     */
    public char[] getDefaultListForUSCurrency() {
        char[] numberAry = new char[224];
        for (int i = 33; i < 48; i++) {
            numberAry[i - 33] = (char) i;
        }
        numberAry[15] = EMPTY_CHAR;
        numberAry[13] = '/';
        numberAry[14] = '.';
        numberAry[11] = ',';
        for (int i = 49; i < 257; i++) {
            numberAry[i - 33] = (char) (i - 1);
        }
        return numberAry;
    }

    /**
     * Zero character placed at index 15 of the ticker list. As an instance field it is already set
     * when initView calls the builder.
     */
    public char EMPTY_CHAR = 0;

    /**
     * Posts the first delayed tick right away; each tick then posts the next.
     */
    void initRefreshCountTaskHandler() {
        this.refreshCountTaskHandler = new RefreshCountTaskHandler(this);
        refreshCountTaskHandler.sendNextTask();
    }

    @Override
    public void initView() {
        super.initView();
        tv_todaySale = (TickerView) findViewById(R.id.tx_today_sale_num);
        tv_todayOrder = (TickerView) findViewById(R.id.tx_today_order_no);
        tvAfterSaleOrder = (TextView) findViewById(R.id.tvAfterSaleOrder);
        tvUnfilledOrder = (TextView) findViewById(R.id.tvUnfilledOrder);
        tvToBeTakeOrder = (TextView) findViewById(R.id.tvToBeTakeOrder);

        // Both tickers share the same character list and a 1500 ms roll.
        tv_todaySale.setCharacterList(getDefaultListForUSCurrency());
        tv_todaySale.setAnimationDuration(1500);
        tv_todayOrder.setCharacterList(getDefaultListForUSCurrency());
        tv_todayOrder.setAnimationDuration(1500);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 汇总数据
            case R.id.lin_today_sale_msg:
                ((MainActivity) getActivity()).findViewById(R.id.bt1).callOnClick();
                break;
            // 今日订单详情
            case R.id.lin_today_order_msg:
                // Passes the localised title to the day list through the top_title extra.
                Intent todayIntent = new Intent(context, OrderListByDayActivity.class);
                todayIntent.putExtra("top_title", getString(R.string.today_statistics));
                context.startActivity(todayIntent);
                break;
            case R.id.layoutUnfilledOrder:
                // 去发货
                intent = new Intent(getActivity(), OrderScreeningActivity.class);
                // Both order badges open the same screening screen; only the screening extra
                // selects the filter.
                intent.putExtra("screening", OrderScreeningActivity.INTENT_SCREENINGKEY_ORDER_STATUS_SEND);
                getActivity().startActivity(intent);
                break;
            case R.id.layoutToBeTakeOrder:
                // 去提货
                intent = new Intent(getActivity(), OrderScreeningActivity.class);
                intent.putExtra("screening", OrderScreeningActivity.INTENT_SCREENINGKEY_ORDER_PICK_UP_SELF);
                getActivity().startActivity(intent);
                break;
            case R.id.layoutAfterSaleOrder:// 售后
                // The after-sale badge and the after-sale menu item pass through the same
                // checkPermission gate.
                if (WkdApplication.getInstance().checkPermission()) {
                    startActivity(AfterSaleOrderNewActivity.class);
                }
                break;
            // 商城订单
            case R.id.orderManage:
                startActivity(OrderActivity.class);
                break;
            // 商品管理
            case R.id.goodsManage:
                // Goods management is gated by checkSubAccount instead.
                if (WkdApplication.getInstance().checkSubAccount())
                    startActivity(GoodsActivity.class);
                break;
            // 售后管理
            case R.id.afterSaleManage:
                if (WkdApplication.getInstance().checkPermission()) {
                    startActivity(AfterSaleOrderNewActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching. The view field is set before the status-bar holder lookup
        // and the init calls that follow.
        view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // From KitKat on, the placeholder view is made visible and its existing LayoutParams get
        // the status-bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View vStatusBarHolder = findViewById(R.id.vStatusBarHolder);
            vStatusBarHolder.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams lp = vStatusBarHolder.getLayoutParams();
            lp.height = getStatusBarHeight();
        }
        // initView must run first because it caches the views that the receiver, the timer and
        // onSuccess later write to.
        initView();
        initListener();
        initBroadcastReceiver();
        initRefreshCountTaskHandler();
        // Shop info may be null here, in which case the title keeps its laid-out text.
        UserInfo userInfo = WkdApplication.getInstance().getShopInfo();
        if (userInfo != null) {
            final String title = userInfo.shopName + "(" + userInfo.shopSubName + ")";
            setTitle(title);
        }

        return view;
    }


    @Override
    public void onFailure(int requestId, int statusCode, String content) {

    }


    @Override
    public void onPause() {
        super.onPause();
        // Keeps the timer from triggering reloads; ticks still arrive but are skipped.
        isForeground = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers the receiver and starts the refresh loop again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
        refreshCountTaskHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // Because this stamp resets, the first periodic reload after a resume comes at least one
        // full delay later; the resume itself does not fetch.
        lastForegroundMilliSeconds = System.currentTimeMillis();
    }

    @Override
    public void onSuccess(int requestId, String content) {
        String url = "http://api.example/v1/staff/home-data";
        // Only the reply whose requestId equals the hash set in requestHomePageData is handled;
        // other ids fall through silently.
        if (url.hashCode() == requestId) {

            JSONObject jsonObject = JSON.parseObject(content);
            int errcode = jsonObject.getIntValue("errcode");
            if (errcode == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                int summary = data.getIntValue("summary");
                int orderCount = data.getIntValue("order_count");
                // Missing fields read as 0 through getIntValue.
                tv_todayOrder.setText(String.valueOf(orderCount));
                formatTodaySummary(summary);
                final int delivery = data.getIntValue("delivery");
                final int selfPickUp = data.getIntValue("selfPickUp");
                final int afterSale = data.getIntValue("afterSale");

                // Badge text is capped at 99+ (a count of 150 shows 99+). A badge is hidden with
                // INVISIBLE when its count is 0 or less, which keeps its layout space.
                tvUnfilledOrder.setText(delivery > 99 ? "99+" : String.valueOf(delivery));
                tvToBeTakeOrder.setText(selfPickUp > 99 ? "99+" : String.valueOf(selfPickUp));
                tvAfterSaleOrder.setText(afterSale > 99 ? "99+" : String.valueOf(afterSale));
                tvUnfilledOrder.setVisibility(delivery > 0 ? View.VISIBLE : View.INVISIBLE);
                tvToBeTakeOrder.setVisibility(selfPickUp > 0 ? View.VISIBLE : View.INVISIBLE);
                tvAfterSaleOrder.setVisibility(afterSale > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                toast(jsonObject.getString("errmsg"));
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // First load, once the view exists; later loads come from refresh, broadcasts and the
        // timer.
        requestHomePageData();
    }

    /**
     * 刷新时执行此方法
     */
    @Override
    public void refresh() {
        super.refresh();
        requestHomePageData();
    }

    void setTitle(String title) {
        // Titles longer than 13 characters keep their first 13 and gain an ellipsis, so a
        // 20-character title becomes 16 characters.
        if (title.length() > 13) {
            title = title.substring(0, 13) + "...";
        }

        TextView tvTitle = (TextView) findViewById(R.id.top_view);
        tvTitle.setText(title);
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so queued messages do not keep
     * the fragment reachable.
     */
    static class RefreshCountTaskHandler extends Handler {

        private WeakReference<HomePageFragment> weakReference;
        /**
         * Serves both as the tick interval and as the minimum time in front before a tick reloads.
         */
        int delayMillis = 60000;

        public RefreshCountTaskHandler(HomePageFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomePageFragment fragment = weakReference.get();
            if (fragment != null) {
                if (fragment.isForeground) {
                    // Elapsed time since the last onResume, cast to int; a reload happens only
                    // when it exceeds 60000 ms.
                    int diffMilliSeconds = (int) (System.currentTimeMillis() - fragment.lastForegroundMilliSeconds);
                    if (diffMilliSeconds > delayMillis) {
                        fragment.requestHomePageData();
                    }
                }
            }
            // Reschedules unconditionally, even when the weak reference is empty; the loop ends
            // only when onDestroyView clears the handler's queue.
            sendNextTask();
        }

        void sendNextTask() {
            sendEmptyMessageDelayed(0, delayMillis);
        }
    }

}
