/*
 * Shows a paged list of orders for a time range given in the fragment arguments, with the total
 * order count and total amount above the list. getData turns the start_time and end_time arguments
 * into millisecond bounds that cover whole days. Every request sends those bounds as seconds
 * through RequestData, and the result comes back to onSuccess or onFailure under one of three
 * request codes. parsingRequestData sets the totals and builds order entities, and the show
 * methods merge them into the list that the adapter displays. The page field holds the last page
 * requested: a pull-up raises it before the request, and a failure or an empty page lowers it
 * again.
 */
package com.torritro.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torritro.shop.R;
import com.torritro.shop.adapter.OrderListAdapter;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderEntity;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.PriceUtil;

import java.util.ArrayList;

public class StatisticsListFragment extends BaseFragment implements View.OnClickListener, RequestCallback {
  /**
   * Request codes sent with each request and passed back to the callbacks, where they decide how
   * the response is merged into the list.
   */
  public static final int REQUEST_INIT = 0;
  public static final int REQUEST_REFRESH = 1;
  public static final int REQUEST_MORE = 2;
  public static final String DEFAULT_COUNT = "20";

  /**
   * The adapter is given this instance, so it is only changed in place and each change is followed
   * by notifyDataSetChanged.
   */
  private ArrayList<OrderEntity> list = new ArrayList<OrderEntity>();
  public PullToRefreshListView listView;
  private OrderListAdapter adapter;
  public View noData;
  public View orderContent;
  public View requestFail;
  /**
   * These four fields are set by parsingRequestData before any show method reads them.
   */
  public String totalAmount;
  public int totalPage;
  public int totalCount;
  /**
   * Zero-based page index: the first request asks for "0", and a successful init or refresh sets
   * it back to 0.
   */
  public int page;
  /**
   * These hold milliseconds once getData has run, and are divided by 1000 when they are sent.
   */
  private long startTime;
  private long endTime;
  private TextView tv_totalOderNum;
  private TextView tv_totalAmount;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This runs before the view exists, so the bounds are ready when onViewCreated sends the first
    // request.
    getData();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_statistics_list, container, false);
    return view;
  }

  private void getData() {

    Bundle bundle = getArguments();
    // Bundle.getLong returns 0 for a missing key.
    startTime = bundle.getLong("start_time");
    endTime = bundle.getLong("end_time");

    // Widen the range to cover the whole start and end days
    String startString =
        CommonUtils.formatTimestamp(startTime, "yyyy-MM-dd") + " 00:00";
    String endString =
        CommonUtils.formatTimestamp(endTime, "yyyy-MM-dd") + " 23:59:59";

    // The end is pinned to 23:59:59 of its day. For example, a start and end on the same day span
    // 00:00 to 23:59:59 of that day.
    startTime = CommonUtils.parseTime(startString, "yyyy-MM-dd HH:mm");
    endTime = CommonUtils.parseTime(endString, "yyyy-MM-dd HH:mm:ss");

  }

  @Override
  public void initView() {
    super.initView();
    listView = (PullToRefreshListView) findViewById(R.id.listView);
    listView.setOnRefreshListener(new RefreshUpAndDown());
    noData = findViewById(R.id.no_data);
    requestFail = findViewById(R.id.request_failure_data);
    orderContent = findViewById(R.id.order_content);
    tv_totalOderNum = (TextView) findViewById(R.id.total_order_num);
    tv_totalAmount = (TextView) findViewById(R.id.total_order_money);
    findViewById(R.id.load_again).setOnClickListener(this);
    adapter = new OrderListAdapter(context, list);
    listView.setAdapter(adapter);

  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView();
    // With REQUEST_INIT a successful response replaces the list and resets the page.
    RequestData(true, REQUEST_INIT, String.valueOf(startTime / 1000), String.valueOf(endTime / 1000), "0");

  }

  @Override
  public void refresh() {
    super.refresh();
    // Formatting and parsing bounds that already cover whole days gives the same values again, so
    // calling getData a second time is harmless.
    getData();
    RequestData(true, REQUEST_INIT, String.valueOf(startTime / 1000), String.valueOf(endTime / 1000), "0");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onSuccess(int requestCode, String result) {
    JSONObject response = JSON.parseObject(result);
    String errcode = response.getString("errcode");
    // Only an errcode of "0" is handled as data. Any other code is handled as a failed request.
    if ("0".equals(errcode)) {
      switch (requestCode) {
        case REQUEST_INIT:
          // Reset before the list is rebuilt, because setListViewMode compares page with
          // totalPage.
          page = 0;
          showInitView(parsingRequestData(JSON.parseObject(result)));
          break;
        case REQUEST_REFRESH:
          page = 0;
          showRefreshView(parsingRequestData(JSON.parseObject(result)));
          // Ends the pull indicator. Only the two pull-triggered codes do this; an init request
          // does not come from a pull.
          listView.onRefreshComplete();
          break;
        case REQUEST_MORE:
          showLoadMoreView(parsingRequestData(JSON.parseObject(result)));
          listView.onRefreshComplete();
          break;
      }
    } else {
      // A non-zero errcode takes the failure path with errorNo 0 and the server's message.
      onFailure(requestCode, 0, response.getString("errmsg"));
    }
  }

  @Override
  public void onFailure(int requestCode, int errorNo, String strMsg) {
    switch (requestCode) {
      case REQUEST_INIT:
        // The failure panel replaces the content only when nothing is shown yet. Otherwise the
        // current list stays visible.
        if (list.size() == 0) {
          requestFail.setVisibility(View.VISIBLE);
          orderContent.setVisibility(View.GONE);
          noData.setVisibility(View.GONE);
        }
        break;
      case REQUEST_REFRESH:
        listView.onRefreshComplete();
        break;
      case REQUEST_MORE:
        // Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the same
        // page again.
        page--;
        listView.onRefreshComplete();
        break;
    }
  }

  public void showInitView(ArrayList<OrderEntity> orderList) {

    list.clear();
    list.addAll(orderList);
    adapter.notifyDataSetChanged();
    setListViewMode();
    viewControl(orderList);
    // Both texts use the totals from the response just parsed, even when the order list is empty.
    tv_totalOderNum.setText("总订单:" + String.valueOf(totalCount) + "单");
    tv_totalAmount.setText("总金额:" + totalAmount + "元");

    // The title view belongs to the host activity, so this is skipped while the fragment is
    // detached.
    if (getActivity() != null)
      ((TextView) getActivity().findViewById(R.id.tx_title)).setText(
          getActivity().getTitle());
  }

  public void showRefreshView(ArrayList<OrderEntity> orderList) {

    // An empty refresh result keeps the orders already shown, but the totals below are still
    // replaced.
    if (orderList == null || orderList.size() == 0) {
      // nothing to do
    } else {
      list.clear();
      list.addAll(orderList);
      adapter.notifyDataSetChanged();
      setListViewMode();
      toast(context.getString(R.string.refresh_success_hint));
    }
    tv_totalOderNum.setText("总订单:" + String.valueOf(totalCount) + "单");
    tv_totalAmount.setText("总金额:" + totalAmount + "元");
  }

  public void showLoadMoreView(ArrayList<OrderEntity> orderList) {

    if (orderList == null || orderList.size() == 0) {
      // An empty page means there is nothing past the previous page, so page steps back to the
      // last page that had data.
      page--;
      toast(context.getString(R.string.no_data_more_hint));
    } else {
      // Appends to the existing orders instead of replacing them.
      list.addAll(orderList);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * A pull-down reloads page 0 and a pull-up asks for the page after the current one. Neither
   * shows the request dialog.
   */
  public class RefreshUpAndDown implements PullToRefreshBase.OnRefreshListener2 {

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
      RequestData(false, REQUEST_REFRESH, String.valueOf(startTime / 1000),
          String.valueOf(endTime / 1000), "0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
      // Raised before the request, because the page number is sent with it.
      page++;
      RequestData(false, REQUEST_MORE, String.valueOf(startTime / 1000),
          String.valueOf(endTime / 1000), String.valueOf(page));
    }
  }

  public void RequestData(boolean isShowDialog, int requestCode, String startTime, String endTime,
      String page) {
    // The fragment itself is the callback, and requestCode comes back unchanged so the response is
    // routed correctly.
    ShopApi.getInstance().findOrders(context, "5", "2", startTime,
        endTime, page, DEFAULT_COUNT, requestCode, isShowDialog, this);
  }

  public ArrayList<OrderEntity> parsingRequestData(JSONObject response) {


    ArrayList<OrderEntity> orderList = new ArrayList<OrderEntity>();
    JSONObject paginationJsonObj = response.getJSONObject("page");
    // These totals are stored as a side effect, and the show methods read them after parsing.
    totalPage = paginationJsonObj.getInteger("total_page");
    totalCount = paginationJsonObj.getIntValue("total_count");
    // 金额
    totalAmount = PriceUtil.fenToYuan(paginationJsonObj.getString("total_amount"));

    JSONArray outerArray = response.getJSONArray("data");
    // A missing or empty data array gives an empty list, which showInitView shows as the no-data
    // panel.
    if (outerArray != null && outerArray.size() != 0) {
      for (int i = 0; i < outerArray.size(); i++) {
        OrderEntity order = new OrderEntity();
        JSONObject orderJson = outerArray.getJSONObject(i);
        order.setOrderId(orderJson.getString("id"));
        // Money fields arrive in fen and are divided by 100, so 1250 becomes 12.5.
        order.setOrderPay(orderJson.getDouble("should_pay") / 100);
        order.setCreatedTime(orderJson.getLong("created"));
        order.setOrderFrom(orderJson.getString("order_type"));
        order.setUserHead(orderJson.getString("headimgurl"));
        order.setUserLever(orderJson.getString("member_grade_name"));
        order.setAfterSaleType(orderJson.getString("after_sales_happend"));
        order.setRefund_status(orderJson.getString("refund_status"));
        order.setUid(orderJson.getString("uid"));
        order.setPayType(orderJson.getString("pay_type"));
        order.setUserName(orderJson.getString("user_name"));
        order.setOrderNum(orderJson.getString("order_no"));
        order.setOrderType(orderJson.getString("order_status"));
        order.setShopSubName(orderJson.getString("shop_sub_name"));
        order.setDiscount(orderJson.getDouble("discount") / 100);
        order.setMemberDiscount(orderJson.getString("member_discount"));
        order.setMemberDiscountNum(orderJson.getDouble("member_discount_num") / 100);
        order.setTotalPrice(orderJson.getDouble("total_price") / 100);
        order.setPointDiscount(orderJson.getDouble("point_discount") / 100);
        order.setReductionDiscount(orderJson.getDouble("reduction_discount") / 100);

        orderList.add(order);
      }
    }
    return orderList;
  }

  private void viewControl(ArrayList<OrderEntity> orderList) {
    // Exactly one of the three panels is left visible.
    if (orderList.size() == 0) {
      noData.setVisibility(View.VISIBLE);
      requestFail.setVisibility(View.GONE);
      orderContent.setVisibility(View.GONE);
    } else {
      orderContent.setVisibility(View.VISIBLE);
      noData.setVisibility(View.GONE);
      requestFail.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.load_again:
        // The retry button sends the first-page request again, with the dialog, just as the
        // initial load does.
        RequestData(true, REQUEST_INIT, String.valueOf(startTime / 1000),
            String.valueOf(endTime / 1000), "0");
        break;
    }
  }

  private void setListViewMode() {
    // Pull-up is switched off only on the last page. For example, with totalPage 3, page 2 gives
    // PULL_FROM_START, while pages 0 and 1 give BOTH.
    if (page + 1 == totalPage) {
      listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    } else {
      listView.setMode(PullToRefreshBase.Mode.BOTH);
    }
  }
}
