/*
 * Shows a pull-to-refresh list of orders filtered by a panel of 19 checkboxes in four groups
 * (order type, status, pickup way, pay way), loaded from an order query endpoint. Each checkbox's
 * tag holds the code sent to the server: getScreeningConditions copies the tags of checked boxes
 * into four string lists, and requestData sends them as JSON arrays with a zero-based page and a
 * page size of 20. Replies return through onSuccess or onFailure, keyed by the INIT, MORE or
 * REFRESH constant, which decides whether the list field is replaced, appended to, or the page
 * counter is stepped back. With an empty "screening" intent extra the filter panel opens first;
 * with one of the three key constants some boxes are pre-checked and the first page is requested
 * at once. A local "refresh_order" broadcast calls adapter.removeSelectedOrder() and shows a
 * placeholder item if the list is then empty.
 */
package com.torritro.shop.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.NewOrderListAdapter;
import com.torritro.shop.base.DensityUtils;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.view.widget.NavigationView;

import java.util.ArrayList;

/**
 *订单筛选
 */
public class OrderScreeningActivity extends ShopActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,PullToRefreshBase.OnRefreshListener2<ListView>, RequestCallback {

    /**
     * 筛选
     */
    private View screening_view;
    /**
     * 筛选选项
     */
    private CheckBox[] checkBoxes = new CheckBox[19];
    /**
     * Built in initView over the list field below, so every change to the list is followed by
     * notifyDataSetChanged on this adapter.
     */
    private NewOrderListAdapter adapter;
    public View requestFail;
    private PullToRefreshListView listView;
    /**
     * Zero-based index of the last page loaded. INIT and REFRESH replies reset it to 0; pull-up
     * raises it before the request, and a failure lowers it again.
     */
    public int page;
    /**
     * Page count from the last reply's "page.total_page"; read by setListViewMode to decide
     * whether pull-up stays enabled.
     */
    public int totalPage;

    // 初始化数据
    private static final int SCREENING_DATA_INIT = 0;
    // 加载更多数据
    private static final int SCREENING_DATA_MORE = 1;
    // 重新拉取数据
    private static final int SCREENING_DATA_REFRESH = 2;
    /**
     * Sent as "count", the number of orders asked for per page.
     */
    private static final int DEFAULT_COUNT = 20;

    //选择后的订单类型
    private ArrayList<String> typeList;
    /**
     * These four lists hold checked boxes per group in the order they were checked, so the group
     * summary text lists labels in click order; setScreenStyle adds and removes entries.
     */
    private ArrayList<CheckBox> typeCheck = new ArrayList<CheckBox>();
    //选择后的订单状态
    private ArrayList<String> statusList;
    private ArrayList<CheckBox> statusCheck = new ArrayList<CheckBox>();
    //选择后的提货方式
    private ArrayList<String> pickWayList;
    private ArrayList<CheckBox> pickWayCheck = new ArrayList<CheckBox>();
    //选择后的支付方式
    private ArrayList<String> payWayList;
    private ArrayList<CheckBox> payWayCheck = new ArrayList<CheckBox>();

    /**
     * Backing data for the adapter. It is mutated in place (clear, addAll, add) and never
     * reassigned, so the instance passed to the adapter stays the one being changed.
     */
    private ArrayList<OrderDetailEntity> list = new ArrayList<>();


    /**
     * Value of the "screening" intent extra; empty or absent means the user picks filters by hand,
     * otherwise it is compared with the three key constants below.
     */
    private String screeningKey;
    private NavigationView navigationView;
    private BroadcastReceiver receiver;



    //筛选框是否显示
    boolean isScreeningViewShow = false;

    /**
     * The three INTENT_SCREENINGKEY_* values are matched against the "screening" extra in initView
     * to pre-check filter boxes and set the title.
     */
    public static final String INTENT_SCREENINGKEY_ORDER_STATUS_SEND = "1731";

    public static final String INTENT_SCREENINGKEY_ORDER_PICK_UP_SELF = "1732";

    public static final String INTENT_SCREENINGKEY_ORDER_PAY_SCAN_WECHAT = "1733";

    /**
     * 获取Intent数据
     */
    private void getIntentData() {
        // Must run before initView, which branches on screeningKey.
        screeningKey = getIntent().getStringExtra("screening");
    }

    /**
     * 获取所有勾选筛选条件
     */
    private void getScreeningConditions() {
        // Each list is created on first use and cleared afterwards, so the lists are non-null only
        // once this method has run; requestData depends on that.
        if(typeList==null) {
            typeList = new ArrayList<String>();
        }else {
            typeList.clear();
        }
        if(statusList==null) {
            statusList = new ArrayList<String>();
        }else {
            statusList.clear();
        }
        if(payWayList==null) {
            payWayList = new ArrayList<String>();
        }else {
            payWayList.clear();
        }
        if(pickWayList==null) {
            pickWayList = new ArrayList<String>();
        }else {
            pickWayList.clear();
        }
        // Scans all 19 slots, so every slot of checkBoxes must be filled by initView before this
        // runs.
        for (int i = 0; i < checkBoxes.length; i++) {
            CheckBox checkBox = checkBoxes[i];
            if (checkBox.isChecked()) {
                // The group is chosen by view id, and the value added is the tag string set in
                // initView; for example, checking order_status_send and order_status_pick gives
                // statusList ["2", "3"].
                switch (checkBox.getId()){
                    case R.id.order_type_regular:
                    case R.id.order_type_sao:
                    case R.id.order_type_pos:
                    case R.id.order_type_pos_in:
                    case R.id.order_type_fast:
                    case R.id.order_type_ping:
                    case R.id.order_type_sao_in:
                        typeList.add((String) checkBox.getTag());
                        break;
                    case R.id.order_status_obligation:
                    case R.id.order_status_send:
                    case R.id.order_status_pick:
                    case R.id.order_status_completed:
                    case R.id.order_status_close:
                    case R.id.order_status_after_sale:
                        statusList.add((String) checkBox.getTag());
                        break;
                    case R.id.order_pay_weixin:
                    case R.id.order_pay_delivery:
                    case R.id.order_pay_cash:
                    case R.id.order_pay_weixin_card:
                        payWayList.add((String) checkBox.getTag());
                        break;
                    case R.id.order_pick_way_courier:
                    case R.id.order_pick_way_self:
                        pickWayList.add((String) checkBox.getTag());
                        break;
                }
            }
        }
    }

    /**
     *初始化广播接收器
     */
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_order");
        // Registered for the activity's lifetime and unregistered in onDestroy.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("refresh_order".equals(intent.getAction())) {
                    adapter.removeSelectedOrder();
                    // Only when removal leaves nothing, the list gets one placeholder entity with
                    // itemType 0, and pull-up is turned off, matching the empty case of
                    // showLoadView.
                    if(list.size() == 0 ) {
                        list.clear();
                        //添加一个空数据Item
                        OrderDetailEntity entity = new OrderDetailEntity();
                        entity.itemType = 0;
                        list.add(entity);
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        requestFail.setVisibility(View.GONE);
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * 筛选
     */
    private void onScreeningClick() {
        // Toggles the panel. While it is shown, adapter.clickEnabled is false so taps on list rows
        // are ignored; hiding it turns them back on.
        if(isScreeningViewShow){
            screeningInOut();
            adapter.clickEnabled = true;
        }else{
            screeningIn();
            adapter.clickEnabled = false;
        }
    }

    /**
     * setChecked(false) fires onCheckedChanged only for boxes that were checked, so each group's
     * summary is emptied and falls back to "不限". No request is sent here.
     */
    private void onResatClick(){
        for (int i = 0; i < checkBoxes.length; i++) {
            CheckBox checkBox = checkBoxes[i];
            checkBox.setChecked(false);
        }
    }

    /**
     * 刷新完成
     */
    private void reFreshCompleted() {
        listView.onRefreshComplete();
    }

    /**
     * Returns a new list, never null; it is empty when "data" is missing or empty. It also sets
     * totalPage as a side effect, so the reply must carry a "page" object with "total_page".
     */
    private ArrayList<OrderDetailEntity> parsingRequestData(JSONObject result) {
        ArrayList<OrderDetailEntity> list = new ArrayList<>();
        JSONObject json_page = result.getJSONObject("page");
        totalPage = json_page.getInteger("total_page");
        JSONArray orderList = result.getJSONArray("data");
        if (orderList != null && orderList.size() != 0) {
            JSONObject json_goods_item;
            for (int i = 0; i < orderList.size(); i++) {
                json_goods_item = orderList.getJSONObject(i);
                OrderDetailEntity entity = OrderDetailEntity.fromJson(json_goods_item);
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * 根据页数设置刷新模式
     */
    private void setListViewMode() {
        // Pages are zero-based, so page+1==totalPage means the last page was loaded. For example,
        // totalPage 3 and page 0 gives BOTH, and page 2 gives PULL_FROM_START only.
        if(page+1==totalPage) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * tag is one of the SCREENING_DATA_* constants and is stored in requestCode; onSuccess and
     * onFailure branch on the same constants.
     */
    private void requestData(int tag, int page, boolean isShowDialog) {
        ShopApi shopApi = ShopApi.getInstance();
        // ArrayList.toString gives text such as "[2, 3]", which fastjson reparses and prints as a
        // compact JSON array "[2,3]"; an empty list becomes "[]". statusList and the other lists
        // must already exist, so getScreeningConditions has to have run once.
        String _status = JSONArray.parseArray(statusList.toString()).toString();
        String pickup_type = JSONArray.parseArray(pickWayList.toString()).toString();
        String order_type = JSONArray.parseArray(typeList.toString()).toString();
        String pay_type = JSONArray.parseArray(payWayList.toString()).toString();
        String pageIndex = String.valueOf(page);
        // Generate parameters
        HttpParams params = new HttpParams();
        params.put("_status", _status);
        params.put("pickup_type", pickup_type);
        params.put("order_type", order_type);
        params.put("pay_type",pay_type);
        // The page index sent is the page argument, not the field; callers pass 0 for INIT and
        // REFRESH and the already raised field for MORE.
        params.put("page",pageIndex);
        params.put("count",DEFAULT_COUNT);

        RequestConfig config = new RequestConfig();
        config.params = params;
        config.requestCode = tag;
        config.url = ShopApi.appendAccessToken("https://shop-api.example/v1/order/query");
        // The reply goes to this activity's onSuccess or onFailure with the tag above.
        config.callback = this;
        config.method = "GET";
        String msg = context.getResources().getString(R.string.please_wai);
        // A waiting dialog with the please_wai text is requested only when isShowDialog is true;
        // pull-to-refresh calls pass false because the list shows its own indicator.
        shopApi.sendRequest(context, config, isShowDialog, msg);
    }

    /**
     * 筛选条件变化样式
     * @param list  选择后的条件
     */
    private void setScreenStyle(ArrayList<CheckBox> list,CheckBox checkBox,boolean isChecked,TextView summaryView) {
        // The listener fires once per real state change, so a box is added once and removed once,
        // and the list holds no duplicates.
        if(isChecked) {
            list.add(checkBox);
        } else {
            list.remove(checkBox);
        }
        StringBuilder text = new StringBuilder();
        // The summary shows "不限" when nothing in the group is checked, or the labels joined by
        // commas, e.g. "A,B" after checking A then B.
        if(list.size()==0) {
            summaryView.setText("不限");
        } else {
            for (int i=0; i<list.size(); i++) {
                CheckBox checkedBox = list.get(i);
                if(i==0) {
                    text.append(checkedBox.getText().toString());
                } else {
                    text.append(","+checkedBox.getText().toString());
                }
            }
            summaryView.setText(text.toString());
        }
    }

    /**
     * 下滑筛选界面
     */
    private void screeningInOut() {
        // The panel slides from just under the navigation bar down by its own height;
        // isScreeningViewShow is cleared at once, not when the animation ends.
        int panelHeight = screening_view.getHeight();
        int actionBarHeight = navigationView.getHeight();
        // Before layout getHeight() is 0, so 70dp is used as the travel distance.
        if (panelHeight == 0) {
            panelHeight = DensityUtils.dipToPx(context, 70);
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(screening_view, "y", actionBarHeight, actionBarHeight + panelHeight);
        objectAnimator.setDuration(300);
        objectAnimator.start();

        isScreeningViewShow = false;
    }

    /**
     * 上滑筛选界面
     */
    private void screeningIn() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenHeight = point.y;
        int actionBarHeight = navigationView.getHeight();
        // Moves the panel's y from the bottom of the screen up to the bottom of the navigation bar
        // over 300 ms. It is made visible when the animation starts.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(screening_view, "y",screenHeight,actionBarHeight);
        objectAnimator.setDuration(300);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                screening_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set only when the slide ends, so onScreeningClick sees the panel as hidden
                // during these 300 ms.
                isScreeningViewShow = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //do nothing
            }
        });
        objectAnimator.start();
    }

    @Override
    protected void initView() {
        super.initView();
        // The receiver needs the adapter and views assigned below, but it only reads them once a
        // broadcast arrives.
        initBroadcastReceiver();
        requestFail = findViewById(R.id.request_failure_data);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        screening_view = findView(R.id.screening_layout);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        findViewById(R.id.load_again).setOnClickListener(this);
        findView(R.id.resat_bt).setOnClickListener(this);
        findViewById(R.id.screening_bt).setOnClickListener(this);
        // The adapter must be set before any request, because onSuccess and the receiver call
        // notifyDataSetChanged on it.
        adapter = new NewOrderListAdapter(context,list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        // Slots 0 to 5 and 18 hold order types, 6 to 11 statuses, 12 and 13 pickup ways, and 14 to
        // 17 pay ways. The same tag string, such as "1", occurs in several groups, so a tag only
        // has meaning together with its group.
        checkBoxes[0] = (CheckBox)findViewById(R.id.order_type_regular);
        checkBoxes[0].setOnCheckedChangeListener(this);
        checkBoxes[0].setTag("1");
        checkBoxes[1] = (CheckBox)findViewById(R.id.order_type_sao);
        checkBoxes[1].setOnCheckedChangeListener(this);
        checkBoxes[1].setTag("7");
        checkBoxes[2] = (CheckBox)findViewById(R.id.order_type_pos);
        checkBoxes[2].setOnCheckedChangeListener(this);
        checkBoxes[2].setTag("5");
        checkBoxes[3] = (CheckBox)findViewById(R.id.order_type_pos_in);
        checkBoxes[3].setOnCheckedChangeListener(this);
        checkBoxes[3].setTag("4");
        checkBoxes[4] = (CheckBox)findViewById(R.id.order_type_fast);
        checkBoxes[4].setOnCheckedChangeListener(this);
        checkBoxes[4].setTag("2");
        checkBoxes[5] = (CheckBox)findViewById(R.id.order_type_ping);
        checkBoxes[5].setOnCheckedChangeListener(this);
        checkBoxes[5].setTag("8");
        // Slot 18 belongs to the order type group even though it is the last index;
        // getScreeningConditions groups by view id, so the index order does not matter.
        checkBoxes[18] = (CheckBox)findViewById(R.id.order_type_sao_in);
        checkBoxes[18].setOnCheckedChangeListener(this);
        checkBoxes[18].setTag("10");

        checkBoxes[6] = (CheckBox)findViewById(R.id.order_status_obligation);
        checkBoxes[6].setOnCheckedChangeListener(this);
        checkBoxes[6].setTag("1");
        checkBoxes[7] = (CheckBox)findViewById(R.id.order_status_send);
        checkBoxes[7].setOnCheckedChangeListener(this);
        checkBoxes[7].setTag("2");
        checkBoxes[8] = (CheckBox)findViewById(R.id.order_status_pick);
        checkBoxes[8].setOnCheckedChangeListener(this);
        checkBoxes[8].setTag("3");
        checkBoxes[9] = (CheckBox)findViewById(R.id.order_status_completed);
        checkBoxes[9].setOnCheckedChangeListener(this);
        checkBoxes[9].setTag("4");
        checkBoxes[10] = (CheckBox)findViewById(R.id.order_status_close);
        checkBoxes[10].setOnCheckedChangeListener(this);
        checkBoxes[10].setTag("7");
        checkBoxes[11] = (CheckBox)findViewById(R.id.order_status_after_sale);
        checkBoxes[11].setOnCheckedChangeListener(this);
        checkBoxes[11].setTag("5");

        checkBoxes[12] = (CheckBox)findViewById(R.id.order_pick_way_courier);
        checkBoxes[12].setOnCheckedChangeListener(this);
        checkBoxes[12].setTag("1");
        checkBoxes[13] = (CheckBox)findViewById(R.id.order_pick_way_self);
        checkBoxes[13].setOnCheckedChangeListener(this);
        checkBoxes[13].setTag("2");

        checkBoxes[14] = (CheckBox)findViewById(R.id.order_pay_weixin);
        checkBoxes[14].setOnCheckedChangeListener(this);
        checkBoxes[14].setTag("5");
        checkBoxes[15] = (CheckBox)findViewById(R.id.order_pay_delivery);
        checkBoxes[15].setOnCheckedChangeListener(this);
        checkBoxes[15].setTag("3");
        checkBoxes[16] = (CheckBox)findViewById(R.id.order_pay_cash);
        checkBoxes[16].setOnCheckedChangeListener(this);
        checkBoxes[16].setTag("6");
        checkBoxes[17] = (CheckBox)findViewById(R.id.order_pay_weixin_card);
        checkBoxes[17].setOnCheckedChangeListener(this);
        checkBoxes[17].setTag("7");

        // Manual mode: the panel opens in its shown state and the list and failure view stay
        // hidden until the first search. The right navigation button stays hidden until a reply or
        // failure makes it visible.
        if(TextUtils.isEmpty(screeningKey)){
            navigationView.setText(NavigationView.TITLE,R.string.screening_order);
            isScreeningViewShow = true;
            listView.setVisibility(View.GONE);
            requestFail.setVisibility(View.GONE);
            navigationView.setTextViewDrawable(NavigationView.RIGHT,R.drawable.select_selector);
            navigationView.findViewById(R.id.nv_rightTextView).setOnClickListener(this);
            navigationView.findViewById(R.id.nv_rightTextView).setVisibility(View.GONE);
            screening_view.setVisibility(View.VISIBLE);
        }
        else{
            // Checking boxes here also runs onCheckedChanged, so the group summaries match the
            // preset filters before the first request.
            if(INTENT_SCREENINGKEY_ORDER_STATUS_SEND.equals(screeningKey)){
                //待发货
                checkBoxes[7].setChecked(true);
                navigationView.setText(NavigationView.TITLE,getResources().getString(R.string.order_to_send));
            }
            else if(INTENT_SCREENINGKEY_ORDER_PICK_UP_SELF.equals(screeningKey)){
                //待提货
                checkBoxes[8].setChecked(true);
                checkBoxes[13].setChecked(true);
                navigationView.setText(NavigationView.TITLE,getResources().getString(R.string.order_to_take));
            }
            else if(INTENT_SCREENINGKEY_ORDER_PAY_SCAN_WECHAT.equals(screeningKey)){
                //收银记录
                checkBoxes[18].setChecked(true);
                navigationView.setText(NavigationView.TITLE,"收银记录");
            }
            // Conditions must be collected before requestData, which reads the four lists.
            getScreeningConditions();
            requestData(SCREENING_DATA_INIT,0,true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Routes each box to its group's checked list and to the summary view for that group:
        // textRight for type, textRight1 for status, textRight2 for pickup and textRight3 for pay.
        switch (checkBox.getId()){
            case R.id.order_type_regular:
            case R.id.order_type_sao:
            case R.id.order_type_pos:
            case R.id.order_type_pos_in:
            case R.id.order_type_fast:
            case R.id.order_type_ping:
            case R.id.order_type_sao_in:
                setScreenStyle(typeCheck, (CheckBox)checkBox,isChecked,(TextView) findViewById(R.id.textRight));
                break;
            case R.id.order_status_obligation:
            case R.id.order_status_send:
            case R.id.order_status_pick:
            case R.id.order_status_completed:
            case R.id.order_status_close:
            case R.id.order_status_after_sale:
                setScreenStyle(statusCheck, (CheckBox)checkBox, isChecked, (TextView) findViewById(R.id.textRight1));
                break;
            case R.id.order_pay_weixin:
            case R.id.order_pay_delivery:
            case R.id.order_pay_cash:
            case R.id.order_pay_weixin_card:
                setScreenStyle(payWayCheck, (CheckBox)checkBox, isChecked, (TextView) findViewById(R.id.textRight3));
                break;
            case R.id.order_pick_way_courier:
            case R.id.order_pick_way_self:
                setScreenStyle(pickWayCheck, (CheckBox)checkBox, isChecked,(TextView) findViewById(R.id.textRight2));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Search: toggles the panel (hiding it if shown), collects the current boxes and
            // reloads from page 0 with a dialog.
            case R.id.screening_bt:
                navigationView.setText(NavigationView.TITLE,getResources().getString(R.string.screening_order));
                onScreeningClick();
                getScreeningConditions();
                requestData(SCREENING_DATA_INIT,0,true);
                break;
            case R.id.resat_bt:
                onResatClick();
                break;
            case R.id.load_again:
                // Retry after a failure reuses the lists from the last collection rather than
                // reading the boxes again.
                requestData(SCREENING_DATA_INIT,0,true);
                break;
            case R.id.nv_rightTextView:
                onScreeningClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_screening);
        getIntentData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initBroadcastReceiver on the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public void onFailure(int tag, int errorNo, String strMsg) {
        boolean listIsNull;
        switch (tag) {
            case SCREENING_DATA_INIT:
                // The failure view is shown; when more than the first page was loaded the list
                // is hidden too.
                listIsNull = (list.size()==0||page==0);
                if(listIsNull) {
                    requestFail.setVisibility(View.VISIBLE);
                }else {
                    listView.setVisibility(View.GONE);
                    requestFail.setVisibility(View.VISIBLE);
                }
                navigationView.findViewById(R.id.nv_rightTextView).setVisibility(View.VISIBLE);
                break;
            case SCREENING_DATA_MORE:
                // Undoes the page++ from onPullUpToRefresh so the next pull-up asks for the same
                // page again.
                page=page-1;
                reFreshCompleted();
                break;
            case SCREENING_DATA_REFRESH:
                reFreshCompleted();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getScreeningConditions();
        // Pull-down reads the boxes again and reloads from page 0 without a dialog; onSuccess then
        // replaces the list and resets page.
        requestData(SCREENING_DATA_REFRESH, 0,false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advanced before the request; onFailure or an error reply for SCREENING_DATA_MORE steps it
        // back so the same page is retried next time.
        page++;
        requestData(SCREENING_DATA_MORE, page,false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showLoadView(ArrayList<OrderDetailEntity> wrapList){
        // A non-empty reply replaces the list and sets the pull mode from page and totalPage. An
        // empty reply shows a single placeholder entity with itemType 0 and leaves only pull-down
        // enabled.
        if (wrapList != null && wrapList.size() != 0) {// 有数据
            list.clear();
            list.addAll(wrapList);
            listView.setVisibility(View.VISIBLE);
            requestFail.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            setListViewMode();
        } else {// 后台没有数据
            list.clear();
            //添加一个空数据Item
            OrderDetailEntity entity = new OrderDetailEntity();
            entity.itemType = 0;
            list.add(entity);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            requestFail.setVisibility(View.GONE);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    private void showLoadMoreView(ArrayList<OrderDetailEntity> wrapList){
        // The next page is appended after what is already shown, and the pull mode is left as it
        // is.
        if (wrapList != null && wrapList.size() != 0) {// 有数据
            list.addAll(wrapList);
            adapter.notifyDataSetChanged();
            reFreshCompleted();
        } else if (wrapList != null && wrapList.size() == 0) {// 后台没有数据
            reFreshCompleted();
            toast(context.getString(R.string.no_data_more_hint));
        }
    }

    @Override
    public void onSuccess(int tag, String responseJson) {
        // The reply is expected to be a JSON object with an "errcode" string.
        JSONObject json = JSON.parseObject(responseJson);
        // Only errcode "0" is handled; any other errcode leaves the list as it is and undoes a
        // load-more's page++.
        if (!"0".equals(json.getString("errcode"))) {
            if (tag == SCREENING_DATA_MORE) {
                page = page - 1;
            }
            reFreshCompleted();
        } else {
            switch (tag) {
                case SCREENING_DATA_INIT:
                    // INIT and REFRESH always load page 0, so the counter is reset before parsing,
                    // and setListViewMode in showLoadView then compares it with the new totalPage.
                    page=0;
                    ArrayList<OrderDetailEntity> wrapList = parsingRequestData(json);
                    showLoadView(wrapList);
                    //请求完成后执行
                    if (TextUtils.isEmpty(screeningKey)) {
                        navigationView.findViewById(R.id.nv_rightTextView).setVisibility(View.VISIBLE);
                    }

                    break;
                case SCREENING_DATA_REFRESH:
                    // Unlike INIT, a refresh also ends the pull indicator and shows a success
                    // toast.
                    page=0;
                    ArrayList<OrderDetailEntity> refreshWrapList = parsingRequestData(json);
                    showLoadView(refreshWrapList);
                    reFreshCompleted();
                    toast(context.getString(R.string.refresh_success_hint));
                    break;
                case SCREENING_DATA_MORE:
                    // page was already raised in onPullUpToRefresh and stays raised on success, so
                    // the next pull-up asks for the page after this one.
                    ArrayList<OrderDetailEntity> moreWrapList = parsingRequestData(json);
                    showLoadMoreView(moreWrapList);
                    break;
            }
        }
    }
}
