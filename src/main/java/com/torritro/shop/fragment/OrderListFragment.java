/*
 * Loads orders filtered by a _status value page by page, DEFAULT_COUNT at a time, through ShopApi
 * and shows them in a pull-to-refresh list. RequestData stores the request type in requestCode,
 * and onSuccess or onFailure routes the reply into success or failure by that type. INIT and
 * REFRESH replies replace list and reset page to 0, while MORE replies append. Subclasses such as
 * OrderCloseFragment decide when to call RequestData, call initView after onViewCreated, and read
 * or set the public fields page, list and the flags.
 */
package com.torritro.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.NewOrderListAdapter;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;

import java.util.ArrayList;

public class OrderListFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, RequestCallback {

    public static final String DEFAULT_COUNT = "20";

    public static final int REQUEST_INIT = 0;

    public static final int REQUEST_REFRESH = 1;

    public static final int REQUEST_MORE = 2;

    /**
     * Becomes true in onViewCreated; the subclasses return it from isInitialize.
     */
    public boolean isInitialized = false;

    /**
     * Never written here; the subclasses set it after their first INIT reply and use it in refresh
     * to choose INIT or REFRESH.
     */
    public boolean isLoadData = false;

    /**
     * While true, a successful INIT or REFRESH shows no refresh-success toast; a REFRESH success
     * clears it after the list is shown, and a failed REFRESH clears it too.
     */
    public boolean isDefaultRefresh = true;

    public PullToRefreshListView listView;

    private NewOrderListAdapter adapter;

    /**
     * Public because subclasses check its size; handed to NewOrderListAdapter in initView, and it
     * holds one placeholder with itemType 0 when a load returns no rows.
     */
    public ArrayList<OrderDetailEntity> list = new ArrayList<OrderDetailEntity>();

    public View requestFail;

    /**
     * Page count from page.total_page of the latest reply, updated by every parse even when no
     * rows come back.
     */
    public int totalPage;

    /**
     * Zero-based index of the latest page loaded or asked for: INIT and REFRESH successes set it
     * to 0, pull-up adds 1, and a failed MORE request subtracts it again.
     */
    public int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only marks the view as created; the subclasses call initView after this.
        isInitialized = true;
    }

    @Override
    public void initView() {
        requestFail = findViewById(R.id.request_failure_data);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The reply handlers use these views and this adapter without null checks; only updateView
        // tests whether the adapter exists yet.
        adapter = new NewOrderListAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        findViewById(R.id.load_again).setOnClickListener(this);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void updateView() {
        if (adapter == null) {
            return;
        }
        // The adapter removes its selected order itself; the test below then adds the placeholder
        // if list is empty afterwards.
        adapter.removeSelectedOrder();

        if (list.size() == 0) {
            // Placeholder item for the empty state
            OrderDetailEntity orderDetail = new OrderDetailEntity();
            orderDetail.itemType = 0;
            list.add(orderDetail);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            requestFail.setVisibility(View.GONE);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only advances page; subclasses send the request for the new index. With totalPage 2 and
        // page 1, the increment gives 2, which is >= 2, so the no-more-data toast shows.
        page++;

        if (page >= totalPage) {
            toast(context.getString(R.string.no_data_more_hint));
        }
    }

    /**
     * All parameters go out as strings: _status filters the orders, page is the zero-based index
     * and count is DEFAULT_COUNT; isShowDialog and the please-wait text go to sendRequest.
     */
    public void RequestData(String status, boolean isShowDialog, int refreshType, String page) {
        ShopApi api = ShopApi.getInstance();
        HttpParams params = new HttpParams();
        params.put("_status", status);
        params.put("page", page);
        params.put("count", DEFAULT_COUNT);

        RequestConfig config = new RequestConfig();
        config.params = params;
        // refreshType (one of the REQUEST_ constants) is stored in requestCode.
        config.requestCode = refreshType;
        config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/order/query");
        config.callback = this;
        config.method = "GET";

        api.sendRequest(context, config, isShowDialog, context.getResources().getString(R.string.please_wai));
    }

    private void showLoadView(ArrayList<OrderDetailEntity> data) {
        listView.setVisibility(View.VISIBLE);
        // Clearing first means an INIT or REFRESH reply always replaces earlier rows instead of
        // adding to them.
        list.clear();
        if (data == null || data.size() == 0) {
            // Placeholder item for the empty state
            OrderDetailEntity orderDetail = new OrderDetailEntity();
            orderDetail.itemType = 0;
            list.add(orderDetail);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            requestFail.setVisibility(View.GONE);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            list.addAll(data);
            listView.setVisibility(View.VISIBLE);
            requestFail.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            setListViewMode();
        }
        // Reads isDefaultRefresh before success clears it, so the first REFRESH after a subclass
        // sets it is silent and later pull-down refreshes toast.
        if (!isDefaultRefresh) {
            toast(context.getString(R.string.refresh_success_hint));
        }
    }

    private void showLoadMoreView(ArrayList<OrderDetailEntity> data) {
        // A null or empty page appends nothing and leaves the pull mode unchanged; after the last
        // page pull-up is switched off.
        if (data != null && data.size() != 0) {
            list.addAll(data);
            adapter.notifyDataSetChanged();
            setListViewMode();
        }
    }

    private void reFreshCompleted() {
        listView.onRefreshComplete();
    }

    private void setListViewMode() {
        // Only the last page turns pull-up off: with totalPage 2, page 1 gives 1 + 1 == 2 and
        // pull-down only, while page 0 keeps BOTH.
        if (page + 1 == totalPage) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private ArrayList<OrderDetailEntity> parsingRequestData(JSONObject response) {
        // The reply must carry a page object with total_page; a missing object makes getInteger
        // throw a NullPointerException, and a missing key makes the unboxing throw one.
        JSONObject pageInfo = response.getJSONObject("page");
        totalPage = pageInfo.getInteger("total_page");
        JSONArray array = response.getJSONArray("data");
        ArrayList<OrderDetailEntity> data = null;
        // A missing or empty data array gives null rather than an empty list; both show methods
        // treat the two alike.
        if (array != null && array.size() != 0) {
            data = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                data.add(OrderDetailEntity.fromJson(array.getJSONObject(i)));
            }
        }
        return data;
    }

    private void success(int requestType, JSONObject response) {
        ArrayList<OrderDetailEntity> data;
        switch (requestType) {
            case REQUEST_INIT:
                page = 0;
                data = parsingRequestData(response);
                showLoadView(data);
                break;
            // Restarts from page 0 like INIT, then ends the pull animation and clears
            // isDefaultRefresh only after showLoadView has chosen whether to toast.
            case REQUEST_REFRESH:
                page = 0;
                data = parsingRequestData(response);
                showLoadView(data);
                reFreshCompleted();
                isDefaultRefresh = false;
                break;
            // Keeps the page that onPullUpToRefresh already advanced and appends the rows.
            case REQUEST_MORE:
                data = parsingRequestData(response);
                showLoadMoreView(data);
                reFreshCompleted();
                break;
            default:

                break;
        }
    }

    private void failure(int requestType, String errmsg) {
        switch (requestType) {
            case REQUEST_INIT:
                // A failed INIT shows the failure view when nothing is listed; when rows are
                // already present it hides the list instead.
                if (list.size() == 0) {
                    requestFail.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.GONE);
                }
                break;
            case REQUEST_REFRESH:
                isDefaultRefresh = false;
                reFreshCompleted();
                break;
            case REQUEST_MORE:
                // Takes back the pull-up increment so the next pull-up asks for the same page:
                // page 0 becomes 1 on pull-up and returns to 0 here.
                page--;
                reFreshCompleted();
                break;
            default:

                break;
        }
        // Every failure path ends with this toast; for onFailure the message is the raw reply
        // body.
        Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(int requestType, String body) {
        // errcode is read as a string, so a numeric 0 and the string "0" both mean success; any
        // other or missing errcode leads to failure with errmsg. A body that is not a JSON object
        // makes parseObject throw before either path runs.
        JSONObject response = JSON.parseObject(body);
        String errcode = response.getString("errcode");
        String errmsg = response.getString("errmsg");

        if ("0".equals(errcode)) {
            success(requestType, response);
        } else {
            failure(requestType, errmsg);
        }
    }

    @Override
    public void onClick(View v) {
        // No ids are handled here; subclasses call super and then handle load_again themselves.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestType, int errcode, String body) {
        // Transport failures go through the same failure handling, with the body as the message
        // and errcode unused.
        failure(requestType, body);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
