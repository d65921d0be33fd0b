/*
 * Lists orders whose _status is "4" on top of OrderListFragment, which does the requests, paging
 * and rendering; this class only decides when each request type is sent. initView runs once the
 * view is created, refresh fetches the first page once, pull-down reloads page 0, pull-up fetches
 * the next page, and load_again repeats the first load with a dialog.
 */
package com.torritro.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torritro.shop.R;

public class OrderCompletedFragment extends OrderListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated only marks the view as created, so views and adapter are set
        // up here.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public boolean isInitialize() {
        return isInitialized;
    }

    @Override
    public void refresh() {
        super.refresh();
        // Until an INIT reply arrives, the first page is loaded with a dialog. Later the inner
        // test is just list.size() == 0, so rows or the placeholder prevent a reload;
        // isDefaultRefresh is set so that reply shows no toast.
        if (!isLoadData) {
            RequestData("4", true, REQUEST_INIT, "0");
        } else {
            if (!isLoadData || list.size() == 0) {
                isDefaultRefresh = true;
                RequestData("4", false, REQUEST_REFRESH, "0");
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        RequestData("4", false, REQUEST_REFRESH, "0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpToRefresh(refreshView);
        // page was already increased by super, so page 2 becomes 3 and "3" is sent.
        RequestData("4", false, REQUEST_MORE, String.valueOf(page));
    }

    @Override
    public void onSuccess(int requestType, String body) {
        super.onSuccess(requestType, body);
        switch (requestType) {
            case REQUEST_INIT:
                // Set after super has handled the reply, so it becomes true for any INIT reply
                // reaching onSuccess, even one with a non-zero errcode.
                isLoadData = true;
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestType, int errcode, String body) {
        super.onFailure(requestType, errcode, body);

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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.load_again:
                RequestData("4", true, REQUEST_INIT, "0");
                break;
            default:
                break;
        }
    }

}
