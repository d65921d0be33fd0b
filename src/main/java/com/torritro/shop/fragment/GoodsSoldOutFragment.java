/*
 * Sold-out goods tab, following the same lazy pattern as the off-shelf tab, but every request
 * sends on_sale "1" and sold_out "1". No request starts in onViewCreated. refresh, called when the
 * tab is selected, does the first load with the dialog until a first-load reply has arrived. After
 * that it either keeps the list or reloads it silently.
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
 * 商品售罄列表
 */
public class GoodsSoldOutFragment extends GoodsListFragment {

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
				// Retrying from the failure view repeats the first-page load with the dialog.
				RequestData("1", "1", true, REQUEST_INIT, "0");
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
		// isDefaultRefresh is left unchanged, so this pull shows the success toast only if an
		// earlier refresh reply already cleared it.
		RequestData("1", "1", false, REQUEST_REFRESH, "0");
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// Sends the page already advanced by the base, e.g. "2" once pages 0 and 1 are shown.
		RequestData("1", "1", false, REQUEST_MORE, String.valueOf(page));
	}

	@Override
	public void onSuccess(final int requestCode, final String message) {
		super.onSuccess(requestCode,message);
		switch (requestCode) {
			case REQUEST_INIT:
				// Set for any first-load reply delivered here, including one the base routed to
				// failure because errcode was not "0".
				isLoadData = true;
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}
	@Override
	public void refresh() {
		super.refresh();
		// Until a first-load reply arrives, refresh does a full load with the dialog. After that,
		// a list holding entries or the empty-result placeholder is kept unless isRefresh is set.
		if (!isLoadData) {
			RequestData("1", "1", true, REQUEST_INIT, "0");
		}else if(isLoadData&&0 != list.size() && !isRefresh){
			return;
		}else {
			// Marks this as an automatic reload, so showLoadView shows no success toast.
			isDefaultRefresh = true;
			RequestData("1", "1", false, REQUEST_REFRESH, "0");
		}
	}
}
