/*
 * Searches orders by a typed key and shows the results in a pull-to-refresh list that pages
 * forward on pull-up. A search click checks the key with checkKey, resets page to 0 and calls
 * getSearchData with SEARCH_DATA_INIT. A pull-up advances page and asks for SEARCH_DATA_MORE.
 * Replies return through onSuccess or onFailure, routed by request code: an init reply replaces
 * the list, while a more reply appends to it. parsingRequestData also stores totalPage, which
 * setListViewMode compares with page to decide whether pull-up stays on. A local "refresh_order"
 * broadcast reruns the current key from page 0.
 */
package com.torritro.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.NewOrderListAdapter;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;

import java.util.ArrayList;

public class OrderSearchActivity extends ShopActivity implements
		OnClickListener, OnRefreshListener2<ListView>, RequestCallback {

	/**
	 * Request codes given to getSearchData and handed back to onSuccess and onFailure, so each
	 * reply goes to the right view update.
	 */
	private final static int SEARCH_DATA_INIT = 1;
	private final static int SEARCH_DATA_MORE = 2;
	/**
	 * Sent as the "count" parameter of every request.
	 */
	private final static int DEFAULT_COUNT = 20;
	private EditText et_input;
	private PullToRefreshListView listView;
	private NewOrderListAdapter adapter;
	/**
	 * Handed to the adapter once in initView. After that it is only cleared and filled in place,
	 * each time followed by notifyDataSetChanged.
	 */
	private ArrayList<OrderDetailEntity> list = new ArrayList<OrderDetailEntity>();
	public View noData;
	public View requestFail;
	/**
	 * Zero-based page sent with each request; totalPage is overwritten from every successful reply
	 * by parsingRequestData.
	 */
	public int page;
	public int totalPage;
	/**
	 * Set by checkKey from the input field, even when the check then rejects it, and reused by the
	 * retry click, pull-up and broadcast reloads.
	 */
	private String key;
	private BroadcastReceiver receiver;

	@Override
	protected void initView() {
		super.initView();
		// The receiver registered here is unregistered in onDestroy.
		initBroadcastReceiver();
		findViewById(R.id.back_icon).setOnClickListener(this);
		findViewById(R.id.search_text).setOnClickListener(this);
		findViewById(R.id.search_bk).setOnClickListener(this);
		et_input = (EditText) findView(R.id.order_search_input);
		noData = findViewById(R.id.no_data);
		noData.setVisibility(View.GONE);
		requestFail = findViewById(R.id.request_failure_data);
		requestFail.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new NewOrderListAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_search);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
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
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry reuses the stored key and the current page value without resetting page.
		case R.id.request_failure_data:
			getSearchData(key, SEARCH_DATA_INIT, true);
			break;
		case R.id.search_text:
			if (checkKey()) {
				// page is reset before the request because getSearchData reads the field to build
				// the "page" parameter.
				page = 0;
				getSearchData(key, SEARCH_DATA_INIT, true);
				hideSoftInput();
			}
			break;
		case R.id.back_icon:
			onBackPressed();
			break;
		case R.id.search_bk:
			// Tapping the search background focuses the input and opens the keyboard for it.
			et_input.requestFocus();
			showSoftInput(et_input);
			break;
		}
	}

	/**
	 * Returns true only for text of four or more characters, e.g. "123" shows the second toast and
	 * "1234" passes; the empty case shows its own toast.
	 */
	private boolean checkKey() {
		boolean result = false;
		key = et_input.getText().toString();
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else if (key.length() < 4) {
			Toast.makeText(this, "请输入至少4位数字", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Left empty; setListViewMode only ever sets PULL_FROM_END or DISABLED, so after a first load
	 * pull-down is not offered.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request. onFailure or an error reply moves it back for
		// SEARCH_DATA_MORE, so the next pull-up retries the same page.
		page++;
		getSearchData(key, SEARCH_DATA_MORE, false);
	}

	/**
	 * Builds a GET request with search_key, page and count. requestCode and callback = this make
	 * the reply come back to onSuccess or onFailure, and isShowLoad is passed on with the
	 * please-wait text.
	 */
	private void getSearchData(String key, int requestCode, boolean isShowLoad) {
		ShopApi shopApi = ShopApi.getInstance();
		String page_str = String.valueOf(page);
		HttpParams params = new HttpParams();
		params.put("search_key", key);
		params.put("page", page_str);
		params.put("count", DEFAULT_COUNT);
		RequestConfig config = new RequestConfig();
		config.params = params;
		config.requestCode = requestCode;
		// The access token is appended to the query URL by ShopApi.appendAccessToken.
		config.url = ShopApi
				.appendAccessToken("https://app.example/v1/order/query");
		config.callback = this;
		config.method = "GET";
		shopApi.sendRequest(this, config, isShowLoad, getResources().getString(
				R.string.please_wai));
	}

	/**
	 * A non-empty result replaces the whole list and shows it. A null or empty result hides the
	 * list and shows the no-data view.
	 */
	private void showLoadView(ArrayList<OrderDetailEntity> arrayList) {
		if (arrayList != null && arrayList.size() != 0) {
			list.clear();
			list.addAll(arrayList);
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			requestFail.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			// Runs after parsingRequestData has set totalPage, so the pull-up mode reflects this
			// reply.
			setListViewMode();
		} else {
			noData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			requestFail.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends a non-empty page. An empty page ends the pull, shows the no-more hint and turns
	 * pull-up off; a null list leaves everything as it is.
	 */
	private void showLoadMoreView(ArrayList<OrderDetailEntity> arrayList) {
		// 显示数据
		if (arrayList != null && arrayList.size() != 0) {
			list.addAll(arrayList);
			adapter.notifyDataSetChanged();
			reFreshCompleted();
		} else if (arrayList != null && arrayList.size() == 0) {
			reFreshCompleted();
			toast(context.getString(R.string.no_data_more_hint));
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void reFreshCompleted() {
		listView.onRefreshComplete();
	}

	/**
	 * page is zero-based, so page + 1 == totalPage means the last page: with totalPage 1 at page 0
	 * pull-up is disabled, and with totalPage 3 at page 0 it stays PULL_FROM_END.
	 */
	private void setListViewMode() {
		if (page + 1 == totalPage) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}

	/**
	 * As a side effect it stores page.total_page in totalPage before reading "data". A missing or
	 * empty "data" array gives an empty list rather than null.
	 */
	private ArrayList<OrderDetailEntity> parsingRequestData(JSONObject jsonObject) {
		ArrayList<OrderDetailEntity> orderMessageList = new ArrayList<OrderDetailEntity>();

		JSONObject pageObj = jsonObject.getJSONObject("page");
		totalPage = pageObj.getInteger("total_page");
		JSONArray messageArray = jsonObject.getJSONArray("data");
		if (messageArray != null && messageArray.size() != 0) {
			for (int i = 0; i < messageArray.size(); i++) {
				JSONObject messageObj = messageArray.getJSONObject(i);
				OrderDetailEntity orderItem = OrderDetailEntity
						.fromJson(messageObj);
				orderMessageList.add(orderItem);
			}
		}
		return orderMessageList;
	}

	@Override
	public void onSuccess(int requestCode, String jsonString) {
		JSONObject result = JSON.parseObject(jsonString);
		String errcode = result.getString("errcode");
		// errcode is read as text and compared with "0"; any other value takes the error branch.
		if ("0".equals(errcode)) {
			switch (requestCode) {
			case SEARCH_DATA_INIT:
				ArrayList<OrderDetailEntity> arrayList = parsingRequestData(result);
				showLoadView(arrayList);
				break;
			case SEARCH_DATA_MORE:
				ArrayList<OrderDetailEntity> moreList = parsingRequestData(result);
				showLoadMoreView(moreList);
				break;
			default:
				break;
			}
		} else {
			String errmsg = result.getString("errmsg");
			// Undoes the increment done in onPullUpToRefresh, as onFailure does.
			if (requestCode == SEARCH_DATA_MORE) {
				page--;
			}
			// Ends any running pull animation and then shows the server's errmsg, for both request
			// codes.
			reFreshCompleted();
			Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
		}
	}

	private void initBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_order");
		// Created once per activity; onReceive ignores any action other than "refresh_order".
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("refresh_order".equals(intent.getAction())) {
					// The broadcast reload starts again from page 0 with the last stored key.
					page = 0;
					getSearchData(key, SEARCH_DATA_INIT, true);
				}
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	@Override
	public void onFailure(int requestCode, int errcode, String errmsg) {
		switch (requestCode) {
		case SEARCH_DATA_INIT:
			// A failed first load, or one with nothing listed yet, shows the retry view. Otherwise
			// the list and no-data views are hidden.
			if (page == 0 || list.size() == 0) {
				requestFail.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				noData.setVisibility(View.GONE);
			}
			break;
		case SEARCH_DATA_MORE:
			// Rolls back the page advanced in onPullUpToRefresh, so the next pull-up asks for the
			// same page again.
			page--;
			reFreshCompleted();
			break;
		}
	}
}
