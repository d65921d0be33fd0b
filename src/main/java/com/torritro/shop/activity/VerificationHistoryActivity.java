/*
 * Shows a paged, pull-to-refresh list of past verifications. Every load requests the current page
 * with 30 entries. A successful reply with items appends them and advances the page. Page 0 clears
 * the list first, and pulling down resets to page 0. Tapping an entry opens the card detail screen
 * by code or the order detail screen by id, depending on cancel_type.
 */
package com.torritro.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.BaseListAdapter;
import com.torritro.shop.adapter.ViewHolder;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;

public class VerificationHistoryActivity
	extends ShopActivity implements
	PullToRefreshBase.OnRefreshListener2<ListView>,
	RequestCallback {

	PullToRefreshListView listView;

	VerificationHistoryAdapter adapter;

	/**
	 * Index of the next page to request. It advances only after a page that returned items, so
	 * after two non-empty pages it is 2.
	 */
	int page = 0;

	/**
	 * Only the first request shows a progress dialog. requestVerificationHistoryList clears this
	 * flag after each send.
	 */
	boolean showDialog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verification_history);

		initView();
		initListener();

		// Loads page 0 as soon as the views and listeners are set up.
		requestVerificationHistoryList();
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	@Override
	protected void initView() {
		super.initView();

		listView = (PullToRefreshListView)findView(R.id.listView);
		listView.setOnRefreshListener(this);
		listView.setAdapter(adapter = new VerificationHistoryAdapter(context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items are the JSONObject records that onSuccess added to the adapter list.
				JSONObject json = (JSONObject)parent.getAdapter().getItem(position);
				int type = json.getIntValue("cancel_type");
				// cancel_type 1 opens the card detail screen by its code. The detail screen then
				// looks the card up itself, because no JSON is passed. cancel_type 3 opens the
				// order by cancel_id.
				if (1 == type) {
					Intent intent = new Intent(context, VerificationDetailActivity.class);
					intent.putExtra("code", json.getString("code"));
					startActivity(intent);
				} else if (3 == type) {
					Intent intent = new Intent(context, OrderDetailOthersActivity.class);
					intent.putExtra("id", json.getString("cancel_id"));
					startActivity(intent);
				} else {
					toast("未知类型:" + type);
				}
			}
		});
	}

	@Override
	public void onSuccess(int requestCode, String response) {
		if ("http://app.shop.example/v1/cancel-record/query".hashCode() == requestCode) {
			// Ends the pull indicator before parsing, so it also stops when errcode is non-zero.
			onResponseComplete();

			// On page 0 the old entries are cleared even if the reply then turns out to be an
			// error.
			if (0 == page) {
				adapter.getList().clear();
				adapter.notifyDataSetChanged();
			}

			JSONObject jsonResponse = JSON.parseObject(response);
			if (0 == jsonResponse.getIntValue("errcode")) {
				JSONArray array = jsonResponse.getJSONArray("data");
				if (null != array && array.size() > 0) {
					findViewById(R.id.tvNoData).setVisibility(View.GONE);

					// Advanced before the items are added. An empty reply leaves it unchanged, so
					// the next pull-up asks for the same page again.
					page = page + 1;

					for (int i = 0; i < array.size(); i++) {
						JSONObject json = array.getJSONObject(i);
						adapter.getList().add(json);
					}
					adapter.notifyDataSetChanged();
				} else {
					// The placeholder appears only when the first page is empty. An empty later
					// page leaves the existing list on screen.
					if (0 == page) {
						findViewById(R.id.tvNoData).setVisibility(View.VISIBLE);
					}
				}
			} else {
				toast(jsonResponse.getString("errmsg"));
			}
		}
	}

	@Override
	public void onFailure(int requestCode, int errCode, String errMsg) {
		// A failed request only stops the indicator. page is unchanged, so pulling again retries
		// the same page.
		if ("http://app.shop.example/v1/cancel-record/query".hashCode() == requestCode) {
			onResponseComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		reloadVerificationHistoryList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestVerificationHistoryList();
	}

	void reloadVerificationHistoryList() {
		// Resetting to 0 makes onSuccess clear the list before the first page is added.
		page = 0;
		requestVerificationHistoryList();
	}

	// 列表请求数据
	void requestVerificationHistoryList() {
		ShopApi api = ShopApi.getInstance();
		HttpParams params = new HttpParams();
		params.put("page", page, new boolean[0]);
		// The page size is fixed at 30 entries per request.
		params.put("count", 30, new boolean[0]);
		RequestConfig config = new RequestConfig();
		config.params = params;
		config.requestCode = "http://app.shop.example/v1/cancel-record/query".hashCode();
		config.url = ShopApi.appendAccessToken("http://app.shop.example/v1/cancel-record/query");
		config.callback = this;
		config.method = "GET";
		api.sendRequest(context, config, showDialog, context.getResources().getString(R.string.please_wai));

		// Cleared after the first send, so refreshes and later pages load without the dialog.
		showDialog = false;
	}

	private void onResponseComplete() {
		// Guards against a response that arrives before initView has assigned the list view.
		if (null != listView) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * Binds each history record to a row, filling in the time, code, coupon title, staff name and
	 * coupon type icon.
	 */
	class VerificationHistoryAdapter
		extends BaseListAdapter<JSONObject> {

		public VerificationHistoryAdapter(Context context) {
			super(context);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.activity_verification_history_item;
		}

		@Override
		protected void onGetView(int position, View convertView, ViewGroup parent) {
			TextView tvName = (TextView)ViewHolder.findView(convertView, R.id.tvName);
			TextView tvDateTime = (TextView)ViewHolder.findView(convertView, R.id.tvDateTime);
			TextView tvCode = (TextView)ViewHolder.findView(convertView, R.id.tvCode);
			ImageView ivCouponType = (ImageView)ViewHolder.findView(convertView, R.id.ivCouponType);
			TextView tvContent = (TextView)ViewHolder.findView(convertView, R.id.tvContent);

			JSONObject item = getItem(position);

			// created is in seconds and is scaled to milliseconds before formatting.
			String dateTime = CommonUtils.formatTimestamp(item.getLongValue("created") * 1000, "yyyy-MM-dd HH:mm:ss");
			tvDateTime.setText(context.getString(R.string.verification_history_item_datetime_format, dateTime));

			tvCode.setText(context.getString(R.string.verification_history_item_code_format, item.getString("code")));

			tvContent.setText(item.getString("coupon_title"));

			// Reads the staff member's real_name from the nested shopStaff object.
			JSONObject shopStaff = item.getJSONObject("shopStaff");
			String name = shopStaff.getString("real_name");
			tvName.setText(context.getString(R.string.verification_history_item_name_format, name));

			int couponType = item.getIntValue("coupon_type");
			// coupon_type values 1 to 4 each pick an icon. Other values set no image.
			switch (couponType) {
				case 1:
					ivCouponType.setImageResource(R.mipmap.ic_coupon_cash_coupon);
					break;

				case 2:
					ivCouponType.setImageResource(R.mipmap.ic_coupon_discount);
					break;

				case 3:
					ivCouponType.setImageResource(R.mipmap.ic_coupon_gift);
					break;

				case 4:
					ivCouponType.setImageResource(R.mipmap.ic_coupon_self_help);
					break;
			}
		}
	}

}
