/*
 * Drives the base order list one day at a time. The first request uses the day from the launching
 * intent, pull-down refreshes that day and pull-up pages through it, and the calendar button
 * switches to another day. Every request sends start and end as equal second values, with the
 * fixed "5" and "2" arguments. onSuccess sends a reply with errcode "0" to the show method for its
 * request type.
 */
package com.torritro.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torritro.shop.R;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.view.widget.CalendarDialog;

/**
 * 按日统计订单列表界面
 */

public class OrderListByDayActivity extends OrderListActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private void sendRequest(String start, String end, boolean showProgress, int requestType) {
        RequestData("5", "2", showProgress, requestType, start, end);
    }

    @Override
    public void onClick(View v) {
        // super.onClick handles back; the branches below cover the buttons that the base class
        // only wires up.
        super.onClick(v);
        int id = v.getId();
        if (R.id.function_right == id) {
            // Mode 3 makes the dialog return a day as "yyyy-MM-dd". choiceTime is set before the
            // request so updateTitle and a retry can use it; a refused future day leaves it as is.
            CalendarDialog.show(this, 3, new MenuResultListener() {
                @Override
                public void onMenuResult(int position, Object result) {
                    String pickedDay = (String) result;
                    long day = CommonUtils.parseTime(pickedDay, "yyyy-MM-dd");
                    if (day > System.currentTimeMillis()) {
                        toast("日期选择不能大于今天");
                    } else {
                        choiceTime = day;
                        sendRequest(String.valueOf(choiceTime / 1000), String.valueOf(choiceTime / 1000), true, REQUEST_BY_DAY);
                    }
                }
            });
        } else if (R.id.load_again == id) {
            // Repeats the request that last failed: a day pick is retried for choiceTime, and
            // anything else repeats the initial request for startTime and endTime.
            if (failCode == REQUEST_BY_DAY) {
                sendRequest(String.valueOf(choiceTime / 1000), String.valueOf(choiceTime / 1000), true, REQUEST_BY_DAY);
            } else {
                sendRequest(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000), true, REQUEST_INIT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs initView and getIntentData, so listView exists and startTime and
        // endTime are set before the listener and the first request use them.
        super.onCreate(savedInstanceState);
        listView.setOnRefreshListener(this);
        sendRequest(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000), true, REQUEST_INIT);
    }

    @Override
    public void onFailure(int requestType, int errCode, String errorMsg) {
        super.onFailure(requestType, errCode, errorMsg);
        failCode = requestType;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refresh keeps the current range; page returns to 0 only when the reply succeeds.
        sendRequest(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000), false, REQUEST_REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request. onFailure, an error reply or an empty result
        // rolls it back.
        page++;
        sendRequest(String.valueOf(startTime / 1000), String.valueOf(endTime / 1000), false, REQUEST_MORE);
    }

    @Override
    public void onSuccess(int requestType, String content) {
        JSONObject allResult = JSON.parseObject(content);
        String errCode = allResult.getString("errcode");
        // Responses whose errcode is not "0" only stop the pull spinner and undo a load-more's
        // page++.
        if (!"0".equals(errCode)) {
            if (requestType == REQUEST_MORE) {
                page--;
            }
            reFreshCompleted();
            return;
        }
        // 请求成功后走这里逻辑
        switch (requestType) {
            // Successful initial, refresh and by-day replies reset page to 0 before their show
            // method runs, so setListViewMode judges the first page. Only the pull-triggered types
            // stop the spinner.
            case REQUEST_INIT:
                page =0;
                showInitView(parsingRequestData(JSON.parseObject(content)));
                break;
            case REQUEST_REFRESH:
                page = 0;
                showRefreshView(parsingRequestData(JSON.parseObject(content)));
                reFreshCompleted();
                break;
            case REQUEST_MORE:
                showLoadMoreView(parsingRequestData(JSON.parseObject(content)));
                reFreshCompleted();
                break;
            case REQUEST_BY_DAY:
                page = 0;
                showByDayView(parsingRequestData(JSON.parseObject(content)));
                // From here on, refresh, load-more and a retry after an initial-type failure all
                // use the picked day.
                startTime = choiceTime;
                endTime = choiceTime;
                break;
            default:
        }
    }


}
