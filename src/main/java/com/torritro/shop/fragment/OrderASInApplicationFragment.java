package com.torritro.shop.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torritro.shop.R;

/**
 * After-sale records in application (申请中): _status "1". Every request made here passes that value;
 * the in-hand and completed tabs are this list with their own status.
 */
public class OrderASInApplicationFragment extends OrderAfterSaleListFragment {
    protected String status = "1";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // The pager fires no page change for the page shown first, so that page loads here.
        if (getUserVisibleHint()) {
            refresh();
        }
    }

    @Override
    public boolean isInitialize() {
        return isInitialized;
    }

    @Override
    public void refresh() {
        super.refresh();
        // The first call loads with a progress dialog. Later calls reload only while the list is
        // empty, and set isDefaultRefresh so that reload shows no success toast.
        if (!isLoadData) {
            RequestData(status, true, REQUEST_INIT, "0");
        } else if (listView.getRefreshableView().getAdapter().isEmpty()) {
            isDefaultRefresh = true;
            RequestData(status, false, REQUEST_REFRESH, "0");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        RequestData(status, false, REQUEST_REFRESH, "0");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        super.onPullUpToRefresh(refreshView);
        RequestData(status, false, REQUEST_MORE, String.valueOf(page));
    }

    @Override
    public void onSuccess(int requestType, String body) {
        super.onSuccess(requestType, body);
        if (requestType == REQUEST_INIT) {
            isLoadData = true;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.load_again) {
            // Retrying from the failure view reloads from page 0 with a dialog.
            RequestData(status, true, REQUEST_INIT, "0");
        }
    }
}
