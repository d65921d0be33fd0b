/*
 * Lets the user type a verification code, sends it to the server through ShopApi, and routes the
 * reply by its type field. A coupon opens the voucher detail screen, a pickup order opens the
 * order detail screen, and a code matching both shows a dialog so the user can pick one. onCreate
 * inflates the layout, then wires the views and the OK button, and the query result comes back
 * through the RequestCallback methods this activity implements.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.view.widget.NavigationView;
import com.torritro.shop.view.widget.VerificationCodeMultipleDialog;

public class VerificationManualActivity extends ShopActivity implements View.OnClickListener, RequestCallback {
    /**
     * Values of the type field in the check-code reply; onSuccess compares against them and treats
     * any other value as an unknown code.
     */
    public static final int COUPON = 1;
    public static final int EXPRESS = 2;
    public static final int MULTIPLE = 3;

    EditText etCode;

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                onOkClick();
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView and initListener, since both look views up
        // by id and the button lookup would fail on an empty window.
        setContentView(R.layout.activity_verification_manual);

        initView();
        initListener();
    }

    @Override public void onFailure(int requestCode, int errCode, String message) {
        toast(message);
    }

    @Override public void onSuccess(int requestCode, String json) {
        // Only the check-code query is handled here: ShopApi tags that request with the hashCode
        // of this same endpoint string, so recomputing it identifies the reply, and other request
        // codes are ignored.
        String hashCode = String.valueOf("http://api.shop.example/v1/cancel-record/check-code".hashCode());
        if (hashCode.equals(String.valueOf(requestCode))) {
            JSONObject result = JSON.parseObject(json);
            // An errcode of 0 means the code was found; any other value shows the server's errmsg
            // instead.
            if (result.getIntValue("errcode") == 0) {
                JSONObject data = result.getJSONObject("data");
                int type = data.getIntValue("type");
                if (type == COUPON) {
                    Intent intent = new Intent(context, VerificationDetailActivity.class);
                    // The coupon is passed on as its raw JSON text under the json extra and is not
                    // parsed here.
                    intent.putExtra("json", data.getString("card"));
                    startActivity(intent);
                } else if (type == EXPRESS) {
                    Intent intent = new Intent(context, OrderDetailOthersActivity.class);
                    intent.putExtra("id",
                            data.getJSONObject("order").getString("id"));
                    startActivity(intent);
                } else if (type == MULTIPLE) {
                    VerificationCodeMultipleDialog dialog = new VerificationCodeMultipleDialog();
                    // The listener captures data, so the user's later choice still reads this
                    // reply's card or order.
                    dialog.setListener(new VerificationCodeMultipleDialog.OnCheckBoxCheckedListener() {
                        @Override public void onCouponChecked() {
                            Intent intent = new Intent(context, VerificationDetailActivity.class);
                            intent.putExtra("json", data.getString("card"));
                            startActivity(intent);
                        }

                        @Override public void onOrderChecked() {
                            Intent intent = new Intent(context, OrderDetailOthersActivity.class);
                            intent.putExtra("id",
                                    data.getJSONObject("order").getString("id"));
                            startActivity(intent);
                        }
                    });
                    dialog.show(getFragmentManager(), getClass().getName());
                } else {
                    toast("卡券/提货码不存在");
                }
            } else {
                toast(result.getString("errmsg"));
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListener(this, R.id.btnOK);
    }

    @Override
    protected void initView() {
        super.initView();
        etCode = findView(R.id.etCode);
        NavigationView navigation = (NavigationView) findView(R.id.navigationView);
        navigation.getView(NavigationView.RIGHT)
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        startActivity(VerificationHistoryActivity.class);
                    }
                });
    }

    private void onOkClick() {
        // An empty field shows a prompt and refocuses the input instead of sending an empty query.
        String code = etCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            toast("请输入核销码");
            etCode.requestFocus();
        } else {
            requestVerificationCodeQuery(code);
        }
    }

    void requestVerificationCodeQuery(String code) {
        ShopApi.getInstance().queryVerificationCode(context, code, this);
    }
}
