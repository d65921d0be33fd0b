/*
 * Shows one card's verification details and lets the user mark the card as verified. The screen is
 * opened either with the card JSON in the "json" extra, which is bound directly, or with only a
 * code, which is first looked up through a GET request. The OK button sends a POST with the card's
 * code. When that succeeds, the card is looked up again so that bindData redraws the new status.
 * Both requests report to this activity as the callback, and the requestCode, which is the hash of
 * each endpoint URL, tells them apart.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;

public class VerificationDetailActivity
	extends ShopActivity implements
	View.OnClickListener,
	RequestCallback {


	TextView tvName;
	ImageView ivType;
	TextView tvStatus;

	TextView tvCodeValue;
	TextView tvGetDateTimeValue;
	TextView tvActiveTimeValue;
	TextView tvActiveTimeStatus;
	TextView tvContentValue;
	TextView tvActiveRule;
	RelativeLayout layoutCommodityList;

	/**
	 * Raw JSON array text of the card's applicable products. It is set only when that array is
	 * non-empty, and is forwarded as it is to the product list screen.
	 */
	String commodityJSONStr;

	/**
	 * Taken from the card JSON or from the "code" extra. requestCouponInfo sends it.
	 */
	String code; //核销码

	/**
	 * The card record that bindData renders and that onOkClick reads the code from. It is replaced
	 * after each successful lookup.
	 */
	JSONObject jsonData;

	@Override
	protected void initView() {
		super.initView();

		tvName = (TextView)findView(R.id.tvName);
		ivType = (ImageView)findView(R.id.ivType);
		tvStatus = (TextView)findView(R.id.tvStatus);

		tvCodeValue = (TextView)findView(R.id.tvCodeValue);
		tvGetDateTimeValue = (TextView)findView(R.id.tvGetDateTimeValue);
		tvActiveTimeValue = (TextView)findView(R.id.tvActiveTimeValue);
		tvActiveTimeStatus = (TextView)findView(R.id.tvActiveTimeStatus);

		tvContentValue = (TextView)findView(R.id.tvContentValue);
		tvActiveRule = (TextView)findView(R.id.tvActiveRule);

		layoutCommodityList = (RelativeLayout)findView(R.id.layoutCommodityList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_verification_detail);

		initView();

		// OK goes through onClick. The product row shares the same handler and is wired separately
		// because it is a field.
		setOnClickListener(this, R.id.btnOK);
		layoutCommodityList.setOnClickListener(this);

		// The "json" extra takes precedence over "code". An empty or missing JSON string falls
		// through to the network lookup.
		String json = getIntent().getStringExtra("json");
		if (!TextUtils.isEmpty(json)) {
			jsonData = JSON.parseObject(getIntent().getStringExtra("json"));
			code = jsonData.getString("code");
			bindData();
		} else {
			code = getIntent().getStringExtra("code");
			requestCouponInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOK:
				onOkClick();
				break;

			case R.id.layoutCommodityList:
				forwardCommodityList();
				break;
		}
	}

	// 确定按钮的点击事件
	private void onOkClick() {
		ShopApi api = ShopApi.getInstance();
		HttpParams params = new HttpParams();
		// Reads the code from jsonData rather than from the code field. The empty boolean array
		// fills the put overload's trailing flags.
		params.put("code", jsonData.getString("code"), new boolean[0]);
		RequestConfig config = new RequestConfig();
		config.params = params;
		// onSuccess recognises the reply by comparing against this same hash expression, so the
		// URL must be changed in both places together.
		config.requestCode = "http://app.shop.example/v1/cancel-record/cancel-card-do".hashCode();
		config.url = ShopApi.appendAccessToken("http://app.shop.example/v1/cancel-record/cancel-card-do");
		config.callback = this;
		config.method = "POST";
		// Passing true shows a blocking progress dialog with the please-wait text while the
		// request runs.
		api.sendRequest(context, config, true, context.getResources().getString(R.string.please_wai));
	}

	private void bindData() {
		JSONObject cardTypeInfo = jsonData.getJSONObject("cardTypeInfo");

		//卡券名称
		tvName.setText(cardTypeInfo.getString("title"));

		//卡券类型
		int cardType = cardTypeInfo.getIntValue("wx_card_type");
		// wx_card_type values 1 to 3 pick an image. Any other value leaves the image view as it
		// was.
		switch (cardType) {
			case 1:
				ivType.setImageResource(R.mipmap.ic_coupon_cash_coupon_pic);
				break;

			case 2:
				ivType.setImageResource(R.mipmap.ic_coupon_discount_pic);
				break;

			case 3:
				ivType.setImageResource(R.mipmap.ic_coupon_gift_pic);
				break;
		}

		// 卡券内容
		tvContentValue.setText(cardTypeInfo.getString("deal_detail"));

		// 卡券核销状态
		tvStatus.setText(jsonData.getString("_status_text"));

		//  核销已经核销、已失效则隐藏“确定”按钮
		int status = jsonData.getIntValue("_status");
		// Status 4 reveals the operator and time of the verification and hides both OK and the
		// validity badge. Status 3 shows OK. Every other status hides OK.
		if (4 == status) {
			findViewById(R.id.layoutVerificationInfo).setVisibility(View.VISIBLE);

			TextView verificationTimeView = (TextView)findView(R.id.tvVerificationTime);
			TextView verificationOperatorView = (TextView)findView(R.id.tvVerificationOperator);

			verificationOperatorView.setText(jsonData.getString("verification_operator"));
			// The server time is in seconds and is multiplied to milliseconds. For example,
			// 1500000000 becomes 1500000000000 before formatting.
			verificationTimeView.setText(CommonUtils.formatTimestamp(jsonData.getLongValue("verification_time") * 1000,
				"yyyy-MM-dd HH:mm:ss"));

			findViewById(R.id.btnOK).setVisibility(View.GONE);
			tvActiveTimeStatus.setVisibility(View.GONE);
		} else if (3 == status) {
			findViewById(R.id.btnOK).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnOK).setVisibility(View.GONE);
		}

		// 核销码
		tvCodeValue.setText(jsonData.getString("code"));

		// 领取时间
		tvGetDateTimeValue.setText(CommonUtils.formatTimestamp(jsonData.getLongValue("time") * 1000,
			"yyyy-MM-dd HH:mm:ss"));

		// 生效时间
		String beginTime = CommonUtils.formatTimestamp(jsonData.getLongValue("begin_time") * 1000,
			"yyyy-MM-dd HH:mm:ss");
		// Begin and end are formatted the same way and joined with " ~ " into one range text.
		String endTime = CommonUtils.formatTimestamp(jsonData.getLongValue("end_time") * 1000,
			"yyyy-MM-dd HH:mm:ss");
		tvActiveTimeValue.setText(beginTime + " ~ " + endTime);

		// 生效日期规则
		String ruleStr = cardTypeInfo.getString("valid_desc");
		tvActiveRule.setText(ruleStr);

		// 生效状态
		String stateStr = jsonData.getString("valid_text");
		tvActiveTimeStatus.setText(stateStr);
		// Valid states 1, 2 and 3 each set a text colour and a background shape. Other values keep
		// whatever style the badge already had.
		int state = jsonData.getIntValue("valid");
		if (1 == state) { // 尚未生效
			tvActiveTimeStatus.setTextColor(getResources().getColor(R.color.c_fe1b30));
			tvActiveTimeStatus.setBackground(getResources().getDrawable(R.drawable.bg_active_time_status_notactive_shape));
		} else if (2 == state) { // 已生效
			tvActiveTimeStatus.setTextColor(getResources().getColor(R.color.c_6fbd40));
			tvActiveTimeStatus.setBackground(getResources().getDrawable(R.drawable.bg_active_time_status_active_shape));
		} else if (3 == state) { // 已过期
			tvActiveTimeStatus.setTextColor(getResources().getColor(R.color.c_fe1b30));
			tvActiveTimeStatus.setBackground(getResources().getDrawable(R.drawable.bg_active_time_status_expire_shape));
		}

		// 适用商品
		JSONArray commodityArray = cardTypeInfo.getJSONArray("cardTypeInfoProduct");
		// The product row is only made visible here and is never hidden by this method.
		if (null != commodityArray && commodityArray.size() > 0) {
			layoutCommodityList.setVisibility(View.VISIBLE);

			commodityJSONStr = cardTypeInfo.getString("cardTypeInfoProduct");
		}
	}

	void requestCouponInfo() {
		// With an empty code, no request is sent and only a message is shown.
		if (!TextUtils.isEmpty(code)) {
			ShopApi api = ShopApi.getInstance();
			HttpParams params = new HttpParams();
			params.put("code", code, new boolean[0]);
			RequestConfig config = new RequestConfig();
			config.params = params;
			config.requestCode = "http://app.shop.example/v1/cancel-record/check-card-code".hashCode();
			config.url = ShopApi.appendAccessToken("http://app.shop.example/v1/cancel-record/check-card-code");
			config.callback = this;
			config.method = "GET";
			api.sendRequest(context, config, true, context.getResources().getString(R.string.please_wai));
		} else {
			toast("未找到核销码");
		}
	}

	@Override
	public void onSuccess(int requestCode, String response) {
		//核销
		if ("http://app.shop.example/v1/cancel-record/cancel-card-do".hashCode() == requestCode) {
			JSONObject jsonResponse = JSON.parseObject(response);
			if (0 == jsonResponse.getIntValue("errcode")) {
				toast("核销成功");

				// Fetches the card again so that bindData shows the updated status and OK button.
				requestCouponInfo();
			} else {
				toast(jsonResponse.getString("errmsg"));
			}
		} else if ("http://app.shop.example/v1/cancel-record/check-card-code".hashCode() == requestCode) {
			JSONObject jsonResponse = JSON.parseObject(response);
			if (0 == jsonResponse.getIntValue("errcode")) {
				// The new data replaces jsonData, so a later OK press uses the refreshed record.
				jsonData = jsonResponse.getJSONObject("data");

				bindData();
			} else {
				toast(jsonResponse.getString("errmsg"));
			}
		}
	}

	@Override
	public void onFailure(int requestCode, int errCode, String errMsg) {
		// Failures of either request only show the error message, and the screen keeps its current
		// content.
		toast(errMsg);
	}

	private void forwardCommodityList() {
		Intent intent = new Intent(context, VerificationDetailCommodityListActivity.class);
		// Passes the stored array text, which is null when no non-empty product array has been
		// bound.
		intent.putExtra("cardTypeInfoProduct", commodityJSONStr);
		startActivity(intent);
	}

}
