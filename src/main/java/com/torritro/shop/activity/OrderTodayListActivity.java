/*
 * Lists today's orders through the inherited OrderListActivity, adding pull-down reload and
 * page-by-page pull-up. onCreate installs RefreshUpAndDown as the refresh listener and sends the
 * first request. onSuccess lets the superclass run and then picks showInitView, showRefreshView or
 * showLoadMoreView by request code. Every request passes through sendRequest with fixed
 * order_state and status values and begin and end timestamps in seconds. page and totalPage are
 * inherited, and pull-up checks totalPage before it sends anything.
 */
package com.torritro.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.torritro.shop.R;
import com.torritro.shop.entity.OrderEntity;

import java.util.ArrayList;

public class OrderTodayListActivity extends OrderListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setOnRefreshListener(new RefreshUpAndDown());

		// startTime is kept in milliseconds for later pulls. Dividing by 1000 sends whole seconds,
		// e.g. 5,250 ms becomes "5".
		startTime = System.currentTimeMillis();
		String start = String.valueOf(startTime / 1000);
		// The clock is read again here, so end can be a later second than start.
		String end = String.valueOf(System.currentTimeMillis() / 1000);
		sendRequest(start, end, true, REQUEST_INIT);

	}

	@Override
	public void onSuccess(int requestCode, String jsonString) {
		super.onSuccess(requestCode, jsonString);

		JSONObject jsonObject = null;
		switch (requestCode) {
		// REQUEST_INIT is the first load, REQUEST_REFRESH the pull-down and REQUEST_MORE the pull-up.
		// super.onSuccess always runs before these cases.
		case REQUEST_INIT:
			jsonObject = JSON.parseObject(jsonString);
			ArrayList<OrderEntity> arrayList = parsingRequestData(jsonObject);
			showInitView(arrayList);
			break;
		case REQUEST_REFRESH:
			jsonObject = JSON.parseObject(jsonString);
			ArrayList<OrderEntity> refreshList = parsingRequestData(jsonObject);
			showRefreshView(refreshList);
			reFreshCompleted();
			break;
		case REQUEST_MORE:
			jsonObject = JSON.parseObject(jsonString);
			ArrayList<OrderEntity> moreList = parsingRequestData(jsonObject);
			showLoadMoreView(moreList);
			reFreshCompleted();
			// page is zero-based: with totalPage 3 the hint appears once page 2 has been loaded.
			if (totalPage - 1 == page) {
				toast(context.getResources().getString(
						R.string.no_data_more_hint));
			}
			break;
		}
	}

	@Override
	public void onFailure(int requestCode, int errcode, String errmsg) {
		// Failure handling is wholly the superclass's.
		super.onFailure(requestCode, errcode, errmsg);
	}

	/**
	 * 
	 * 发送请求
	 * 
	 * @param begin
	 *            开始时间戳
	 * @param end
	 *            结束时间戳
	 * @param isLoadingShow
	 *            是否显示加载框
	 * @param requestCode
	 *            请求序列号
	 */
	private void sendRequest(String begin, String end, boolean isLoadingShow,
			int requestCode) {
		String order_state = "5";
		String status = "2";
		// Both fixed codes go as text to the inherited RequestData along with the loading flag,
		// request code and timestamps.
		RequestData(order_state, status, isLoadingShow, requestCode, begin, end);
	}

	@Override
	public void onClick(View v) {
		// The superclass handles the click; the switch here adds nothing for any id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.request_failure_data:
			break;
		default:
			break;
		}
	}

	public class RefreshUpAndDown implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// page returns to 0 together with the pull-down reload.
			page = 0;
			String start = String.valueOf(startTime / 1000);
			// Pull requests send the saved startTime as both begin and end, unlike onCreate, whose
			// end is the time of the call.
			String end = String.valueOf(startTime / 1000);
			sendRequest(start, end, false, REQUEST_REFRESH);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: with totalPage 2 and page 1, the increment gives 2, which is at least
			// totalPage, so it is undone.
			page++;
			// Past the last page no request is sent: the increment is undone and the pull ends.
			if (page >= totalPage) {
				page--;
				reFreshCompleted();
				toast(getString(R.string.no_data_more_hint));
				return;
			}
			String start = String.valueOf(startTime / 1000);
			String end = String.valueOf(startTime / 1000);
			sendRequest(start, end, false, REQUEST_MORE);
		}

	}

}
