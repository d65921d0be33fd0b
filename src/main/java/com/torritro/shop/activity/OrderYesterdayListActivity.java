/*
 * Lists yesterday's orders through the inherited OrderListActivity, with one pull-to-refresh
 * reload. onCreate installs the Refresh listener, works out startTime from yesterday's date and
 * sends the first request. Refresh reuses that startTime for its reload. Every request goes
 * through sendRequest with fixed order_state and status values and begin and end in seconds.
 * onSuccess lets the superclass run first and then picks the view update by request code.
 */
package com.torritro.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.torritro.shop.R;
import com.torritro.shop.entity.OrderEntity;
import com.torritro.shop.util.CommonUtils;

import java.util.ArrayList;

public class OrderYesterdayListActivity extends OrderListActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setOnRefreshListener(new Refresh());
		// Yesterday is formatted with "yyyy-MM-dd" and parsed back with the same pattern, so only
		// the day part carries into startTime.
		startTime=CommonUtils.parseTime(CommonUtils.getYesterday("yyyy-MM-dd"), "yyyy-MM-dd");
		String start=String.valueOf(startTime/1000);
		// Begin and end are the same value, the second of startTime.
		String end=String.valueOf(startTime/1000);
		sendRequest(start, end,true,REQUEST_INIT);
	}
	
	
	@Override
	public void onSuccess(int requestCode, String jsonString) {
		super.onSuccess(requestCode, jsonString);
		JSONObject jsonObject = null;
		// REQUEST_INIT is the first load and REQUEST_REFRESH the pull that Refresh sends.
		switch (requestCode) {
		case REQUEST_INIT:
			jsonObject = JSON.parseObject(jsonString);
			ArrayList<OrderEntity> arrayList=parsingRequestData(jsonObject);
			showInitView(arrayList);
			break;
		case REQUEST_REFRESH:
			jsonObject = JSON.parseObject(jsonString);
			ArrayList<OrderEntity> refreshList=parsingRequestData(jsonObject);
			showRefreshView(refreshList);
			reFreshCompleted();
			break;
		case REQUEST_MORE:
			jsonObject = JSON.parseObject(jsonString);
			ArrayList<OrderEntity> moreList=parsingRequestData(jsonObject);
			showLoadMoreView(moreList);
			reFreshCompleted();
			// page and totalPage are inherited; the hint appears when the zero-based page is the
			// last one.
			if (totalPage-1==page) {
				toast(context.getResources().getString(R.string.no_data_more_hint));
			}
			break;
		}
	}
	
	@Override
	public void onFailure(int requestCode, int errcode, String errmsg) {
		// Failure handling is wholly the superclass's.
		super.onFailure(requestCode, errcode, errmsg);
	}
	
	@Override
	public void onClick(View v) {
		// Click handling is wholly the superclass's.
		super.onClick(v);
	}
	
	/**
	 * 
	 *发送请求	
	 * @param begin 开始时间戳
	 * @param end  结束时间戳
	 * @param isLoadingShow 是否显示加载框
	 * @param requestCode   请求序列号
	 */
	private void sendRequest(String begin,String end,boolean isLoadingShow,int requestCode) {
		String order_state="5";
		String status="2";
		// Both fixed codes go as text to the inherited RequestData, with the loading flag, request
		// code and timestamps.
		RequestData(order_state, status,isLoadingShow, requestCode, begin, end);
	}
	
	/**
	 * 刷新监听事件
	 */
	public class Refresh implements OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reuses the startTime from onCreate, so a reload covers the same day. The loading
			// flag is false, leaving the pull indicator as the only progress shown.
			String start = String.valueOf(startTime / 1000);
			String end = String.valueOf(startTime / 1000);
			sendRequest(start, end, false, REQUEST_REFRESH);
		}

	}
}
