/*
 * Base screen for a paged list of orders with totals. RequestData asks ShopApi.findOrders for one
 * page, passes this activity as the callback and tags the call with a request type. onSuccess does
 * nothing here, so a subclass parses the reply with parsingRequestData and hands the rows to the
 * show method for that type. onFailure here picks the recovery by the same type.
 * parsingRequestData also stores the page count and totals that the show methods display and that
 * setListViewMode uses to end pull-up on the last page.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torritro.shop.R;
import com.torritro.shop.adapter.OrderListAdapter;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderEntity;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.PriceUtil;

import java.util.ArrayList;

public class OrderListActivity extends ShopActivity implements View.OnClickListener, RequestCallback {

    /**
     * Request types sent with each findOrders call and passed back to onSuccess and onFailure,
     * which branch on them.
     */
    public final static int REQUEST_INIT = 0;
    public final static int REQUEST_REFRESH = 1;
    public final static int REQUEST_MORE = 2;
    public final static int REQUEST_BY_DAY = 3;

    /**
     * Page size, sent as a string with every request.
     */
    public final static String DEFAULT_COUNT = "20";

    /**
     * Backing list of the adapter. The show methods change it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<OrderEntity> list = new ArrayList<>();
    public PullToRefreshListView listView;
    private OrderListAdapter adapter;
    public View noData;
    /**
     * Zero-based page index. Initial, refresh and by-day requests always ask for page "0", and a
     * load-more sends this value.
     */
    public int page;
    public View orderContent;
    public int totalPage;
    public View requestFail;
    /**
     * Request type of the latest failure, kept so a retry can repeat the same kind of request.
     */
    public int failCode;
    private TextView tv_totalOderNum;
    private TextView tv_totalAmount;
    public int totalCount;
    public String totalAmount;
    /**
     * Range and picked day in milliseconds; OrderListByDayActivity divides them by 1000 before
     * sending them.
     */
    public long startTime;
    public long endTime;
    public long choiceTime;

    /**
     * Shows the failure panel only while nothing is listed, so a failed request leaves existing
     * rows on screen.
     */
    private void failView() {
        if (list.size() == 0) {
            requestFail.setVisibility(View.VISIBLE);
            orderContent.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-up is turned off on the last page. With totalPage 3, page 2 gives 3 == 3, so only
     * pull-down stays on; with page 1 both directions stay on. A reply with totalPage 0 at page 0
     * gives 1, which does not match, so both directions stay on.
     */
    private void setListViewMode() {

        if ((page + 1) == totalPage) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Titles from choiceTime: the today string when it falls on today, the yesterday string when
     * today equals what getDateDaysAgo returns for it with -1, and otherwise the date with "统计".
     */
    private void updateTitle() {

        TextView tv_title = (TextView) findViewById(R.id.tx_title);
        tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        String today = CommonUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
        if (today.equals(CommonUtils.formatTimestamp(choiceTime, "yyyy-MM-dd"))) {
            tv_title.setText(R.string.today_statistics);
        } else if (today.equals(CommonUtils.getDateDaysAgo(CommonUtils.formatTimestamp(choiceTime, "yyyy-MM-dd"), -1))) {
            tv_title.setText(R.string.yesterday_statistics);
        } else {
            tv_title.setText(CommonUtils.formatTimestamp(choiceTime, "yyyy-MM-dd") + "统计");
        }
    }

    /**
     * Exactly one of the three panels is visible: the empty panel for an empty list, otherwise the
     * order content. The failure panel is hidden in both cases.
     */
    private void viewControl(ArrayList<OrderEntity> list) {
        if (list.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            orderContent.setVisibility(View.GONE);
            requestFail.setVisibility(View.GONE);
        } else {
            orderContent.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
            requestFail.setVisibility(View.GONE);
        }
    }


    /**
     * A load-more sends the current page, which the caller advances before calling.
     */
    public void RequestData(String auth_uid, String type, boolean showProgress, int requestType, String startTime, String endTime) {
        if (requestType != REQUEST_MORE) {
            ShopApi.getInstance().findOrders(context, auth_uid, type, startTime, endTime, "0",
                    DEFAULT_COUNT, requestType, showProgress, this);
        } else {
            ShopApi.getInstance().findOrders(context, auth_uid, type, startTime, endTime,
                    String.valueOf(page), DEFAULT_COUNT, requestType, showProgress, this);
        }
    }

    /**
     * Sets the range from top_title, and start always equals end. The today title uses the current
     * instant, not midnight. The yesterday title parses yesterday's date. Any other title is
     * parsed as a "yyyy-MM-dd" day, and its header shows the today or yesterday string, or the
     * date with "统计". Must run after initView, which finds listView.
     */
    public void getIntentData(Intent intent) {
        TextView tv_title = (TextView) findViewById(R.id.tx_title);
        tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        String topTitle = intent.getStringExtra("top_title");
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        if (getString(R.string.today_statistics).equals(topTitle)) {

            startTime = System.currentTimeMillis();
            endTime = startTime;
            tv_title.setText(topTitle);
        } else if (getString(R.string.yesterday_statistics).equals(topTitle)) {
            startTime = CommonUtils.parseTime(CommonUtils.getYesterday("yyyy-MM-dd") , "yyyy-MM-dd");
            endTime = startTime;
            tv_title.setText(topTitle);
        } else {
            // 顶部语句的显示


            //某天点进来
            String today = CommonUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd");
            if (topTitle.equals(today)) {
                tv_title.setText(R.string.today_statistics);
            } else if (topTitle.equals(CommonUtils.getDateAfterDays(-1,"yyyy-MM-dd"))) {
                tv_title.setText(R.string.yesterday_statistics);
            } else {
                tv_title.setText(topTitle + "统计");
            }


            // 获取起始时间和终止时间
            startTime = CommonUtils.parseTime(topTitle, "yyyy-MM-dd");
            endTime = startTime;
        }
    }

    /**
     * The load_again and right buttons get this activity as their listener, but onClick here
     * handles only back; OrderListByDayActivity handles the other two.
     */
    @Override
    protected void initView() {
        super.initView();

        listView = (PullToRefreshListView) findView(R.id.listView);
        noData = findViewById(R.id.no_data);
        noData.setVisibility(View.GONE);
        orderContent = findViewById(R.id.order_content);
        requestFail = findViewById(R.id.request_failure_data);
        tv_totalOderNum = (TextView) findViewById(R.id.total_order_num);
        tv_totalAmount = (TextView) findViewById(R.id.total_order_money);

        TextView back = (TextView) findViewById(R.id.bt_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        TextView right = (TextView) findViewById(R.id.function_right);
        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(R.drawable.calendar_icon_selector);
        right.setOnClickListener(this);
        findViewById(R.id.bt_back).setVisibility(View.VISIBLE);
        findViewById(R.id.load_again).setOnClickListener(this);
        adapter = new OrderListAdapter(context, list);
        listView.setAdapter(adapter);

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        getIntentData(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An initial or by-day failure shows the failure panel only when the list is empty. A refresh
     * failure only stops the spinner. A load-more failure also undoes the page advanced for that
     * request.
     */
    @Override
    public void onFailure(int requestType, int errCode, String errorMsg) {
        failCode = requestType;

        switch (requestType) {

            case REQUEST_INIT:
                failView();
                break;
            case REQUEST_REFRESH:
                reFreshCompleted();
                break;
            case REQUEST_MORE:
                page--;
                reFreshCompleted();
                break;
            case REQUEST_BY_DAY:
                failView();
                break;
            default:
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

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

    @Override
    public void onSuccess(int requestType, String content) {

    }

    /**
     * Money fields arrive in fen and are divided by 100, so a should_pay of 1250 becomes 12.5;
     * total_amount goes through PriceUtil.fenToYuan. A missing or empty data array gives an empty
     * list, but totalPage, totalCount and totalAmount are still updated first, and the show
     * methods read them afterwards.
     */
    public  ArrayList<OrderEntity> parsingRequestData(JSONObject resultObject) {
        ArrayList<OrderEntity> list = new ArrayList<>();
        JSONObject pageInfo = resultObject.getJSONObject("page");
        totalPage = pageInfo.getInteger("total_page");
        totalCount = pageInfo.getIntValue("total_count");
        totalAmount = PriceUtil.fenToYuan(pageInfo.getString("total_amount"));
        JSONArray contentArray = resultObject.getJSONArray("data");
        if (contentArray != null && contentArray.size() != 0) {
            for (int i = 0; i < contentArray.size(); i++) {
                OrderEntity item = new OrderEntity();
                JSONObject jsonObject = contentArray.getJSONObject(i);
                item.setOrderId(jsonObject.getString("id"));
                item.setOrderPay(jsonObject.getDouble("should_pay") / 100);
                item.setCreatedTime(jsonObject.getLong("created"));
                item.setOrderFrom(jsonObject.getString("order_type"));
                item.setUserHead(jsonObject.getString("headimgurl"));
                item.setUserLever(jsonObject.getString("member_grade_name"));
                item.setAfterSaleType(jsonObject.getString("after_sales_happend"));
                item.setRefund_status(jsonObject.getString("refund_status"));
                item.setUid(jsonObject.getString("uid"));

                item.setPayType(jsonObject.getString("pay_type"));
                item.setUserName(jsonObject.getString("user_name"));
                item.setOrderNum(jsonObject.getString("order_no"));
                item.setOrderType(jsonObject.getString("order_status"));
                item.setShopSubName(jsonObject.getString("shop_sub_name"));
                item.setDiscount(jsonObject.getDouble("discount")/100); // 折扣
                item.setMemberDiscount(jsonObject.getString("member_discount")); // 会员折扣
                item.setMemberDiscountNum(jsonObject.getDouble("member_discount_num") / 100);
                item.setTotalPrice(jsonObject.getDouble("total_price") / 100); // 总价
                item.setPointDiscount(jsonObject.getDouble("point_discount") / 100); // 积分抵现
                item.setReductionDiscount(jsonObject.getDouble("reduction_discount") / 100); // 满减
                list.add(item);
            }
        }
        return list;
    }

    public void reFreshCompleted() {
        listView.onRefreshComplete();
    }

    /**
     * Replaces the rows, pull mode, panels and title for a picked day. A null list skips all of
     * these but still rewrites the totals.
     */
    public void showByDayView(ArrayList<OrderEntity> list) {

        if (list != null) {
            this.list.clear();
            this.list.addAll(list);
            adapter.notifyDataSetChanged();
            // 修改 pull to refresh showmode
            setListViewMode();
            //根据数据切换列表与空视图
            viewControl(list);
            //更改Title
            updateTitle();
        }
        //显示总数
        tv_totalOderNum.setText("总订单:" + String.valueOf(totalCount) + "单");
        //显示总金额
        tv_totalAmount.setText("总金额:" + totalAmount + "元");

    }

    public void showInitView(ArrayList<OrderEntity> list) {
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        setListViewMode();
        viewControl(list);
        tv_totalOderNum.setText("总订单:" + String.valueOf(totalCount) + "单");
        tv_totalAmount.setText("总金额:" + totalAmount + "元");
    }

    /**
     * Appends a page. An empty page undoes the page advance and shows a toast, and the rows
     * already listed stay.
     */
    public void showLoadMoreView(ArrayList<OrderEntity> list) {
        if (list != null && list.size() != 0) {
            this.list.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            page--;
            toast(getString(R.string.no_data_more_hint));
        }
    }

    /**
     * Replaces the rows only when the refresh returned some. An empty refresh keeps the current
     * rows and shows no toast, while the totals are rewritten either way.
     */
    public void showRefreshView(ArrayList<OrderEntity> list) {
        if (list != null && list.size() != 0) {
            this.list.clear();
            this.list.addAll(list);
            adapter.notifyDataSetChanged();
            //修改 pull to refresh showmode
            setListViewMode();
            toast(context.getString(R.string.refresh_success_hint));
        }
        tv_totalOderNum.setText("总订单:" + String.valueOf(totalCount) + "单");
        tv_totalAmount.setText("总金额:" + totalAmount + "元");
    }


}
