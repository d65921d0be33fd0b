/*
 * Runs a QR scan screen that turns each scanned result into a verification code and asks the
 * server what that code belongs to. A URL result is reduced to its pickup_code or code query
 * parameter, and any other text is used as it is. A successful lookup opens the card detail
 * screen, the order detail screen, or a dialog that chooses between them. Every outcome that does
 * not start a query schedules a delayed restart of the preview, and so does every query response,
 * so that scanning can continue.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.torritro.shop.R;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.view.widget.NavigationView;
import com.torritro.shop.view.widget.VerificationCodeMultipleDialog;

public class VerificationActivity
	extends CaptureActivity implements
	View.OnClickListener {

	@Override
	protected void initListener() {
		// Routes taps on the manual entry text to onClick, which opens the screen for typing a
		// code by hand.
		setOnClickListener(this, R.id.tvManualInput);
	}

	@Override
	protected void initView() {
		// The right-hand view of the navigation bar opens the list of past verifications.
		NavigationView nv = (NavigationView)findView(R.id.navigationView);
		// 核销记录入口
		nv.getView(NavigationView.RIGHT).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(VerificationHistoryActivity.class);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvManualInput:
				startActivity(VerificationManualActivity.class);
				break;
		}
	}

	@Override
	protected void onScanCompleted(String result) {
		// For a URL, pickup_code takes precedence over code. For example, a query of
		// pickup_code=A1&code=B2 yields A1, and code=B2 alone yields B2.
		if (result.startsWith("http://") || result.startsWith("https://")) {
			Uri uri = Uri.parse(result);
			String param = uri.getQueryParameter("pickup_code");
			if (!TextUtils.isEmpty(param)) {
				result = param;
			} else {
				param = uri.getQueryParameter("code");
				if (!TextUtils.isEmpty(param)) {
					result = param;
				} else {
					// Neither parameter is present, so no query is sent and the preview is
					// restarted here instead.
					toast("未解析到正确的提货码/卡券", Toast.LENGTH_LONG);

					restartPreviewAndDecode();

					return;
				}
			}
		}

		// Text that is not an http or https URL is sent to the server unchanged.
		requestVerificationCodeQuery(result);
	}

	void requestVerificationCodeQuery(String code) {
		// The lookup is asynchronous. Both callbacks end by scheduling a preview restart.
		ShopApi.getInstance().queryVerificationCode(context, code, new RequestCallback() {
			@Override
			public void onFailure(int requestCode, int errCode, String errMsg) {
				toast(errMsg);

				restartPreviewAndDecode();
			}

			@Override
			public void onSuccess(int requestCode, String response) {
				JSONObject jsonResponse = JSON.parseObject(response);
				// An errcode of 0 means success. Any other value shows the server's errmsg
				// instead.
				if (0 == jsonResponse.getIntValue("errcode")) {
					final JSONObject dataJson = jsonResponse.getJSONObject("data");

					int type = dataJson.getIntValue("type");
					// Type 1 is a card, type 2 is an order, and type 3 is both, which lets the
					// user pick one. The card JSON is passed as the "json" extra, so the detail
					// screen binds it without fetching it again.
					if (1 == type) {
						Intent intent = new Intent(context, VerificationDetailActivity.class);
						intent.putExtra("json", dataJson.getString("card"));
						startActivity(intent);
					} else if (2 == type) {
						Intent intent = new Intent(context, OrderDetailOthersActivity.class);
						JSONObject orderJson = dataJson.getJSONObject("order");
						intent.putExtra("id", orderJson.getString("id"));
						startActivity(intent);
					} else if (3 == type) {
						// Both listener methods repeat the type 1 and type 2 navigation and reuse
						// the same dataJson.
						VerificationCodeMultipleDialog dialog = new VerificationCodeMultipleDialog();
						dialog.setListener(new VerificationCodeMultipleDialog.OnCheckBoxCheckedListener() {
							@Override
							public void onCouponChecked() {
								Intent intent = new Intent(context, VerificationDetailActivity.class);
								intent.putExtra("json", dataJson.getString("card"));
								startActivity(intent);
							}

							@Override
							public void onOrderChecked() {
								Intent intent = new Intent(context, OrderDetailOthersActivity.class);
								JSONObject orderJson = dataJson.getJSONObject("order");
								intent.putExtra("id", orderJson.getString("id"));
								startActivity(intent);
							}
						});
						dialog.show(getFragmentManager(), getClass().getName());
					} else {
						toast("卡券/提货码不存在");
					}
				} else {
					toast(jsonResponse.getString("errmsg"));
				}

				// Reached on every success branch, including after another screen has been
				// started.
				restartPreviewAndDecode();
			}
		});
	}

	// 重新预览和解码
	void restartPreviewAndDecode() {
		// Waits 3 × 1000 = 3000 ms. It skips the restart if the capture handler is null at that
		// moment.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 重新解码
				if(null != handler){
					handler.restartPreviewAndDecode();
				}
			}
		}, 3 * 1000);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_verification);
	}

}
