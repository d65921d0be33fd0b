/*
 * On-sale goods tab, built on the shared list base; every request sends on_sale "1" with sold_out
 * "2". It loads eagerly: onViewCreated starts the first page with the loading dialog as soon as
 * the view exists. Because of that it keeps no isLoadData flag, and refresh only chooses between
 * leaving the list alone and a silent reload.
 */
package com.torritro.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torritro.shop.R;

/**
 * 商品上架列表
 */
public class GoodsBeenOnFragment extends GoodsListFragment {

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public boolean isInitialize() {
		return isInitialized;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.load_again:
				RequestData("1", "2", true, REQUEST_INIT, "0");
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater,container,savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onFailure(int requestCode, int errorCode, String message) {
		super.onFailure(requestCode,errorCode,message);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		// Cleared before the request so that showLoadView shows the success toast for this
		// user-started pull.
		isDefaultRefresh = false;
		RequestData("1", "2", false, REQUEST_REFRESH, "0");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// page was already advanced by the base call, e.g. from 0 to 1 after the first page.
		RequestData("1", "2", false, REQUEST_MORE, String.valueOf(page));
	}

	@Override
	public void onSuccess(final int requestCode, final String message) {
		super.onSuccess(requestCode,message);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		// initView must run first: it creates listView, adapter and requestFail, which the reply
		// handlers use.
		RequestData("1", "2", true, REQUEST_INIT, "0");
	}

	@Override
	public void refresh() {
		super.refresh();
		// A non-empty list not flagged by isRefresh is kept; an empty or flagged list is reloaded
		// with no dialog and no toast.
		if (0 != list.size() && !isRefresh) {
			return;
		} else {
			isDefaultRefresh = true;
			RequestData("1", "2", false, REQUEST_REFRESH, "0");
		}
	}
}
