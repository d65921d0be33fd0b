/*
 * Sends a refusal, with a typed reason, for one after-sale record and, when the server accepts it,
 * returns the response body to the caller and closes. The type extra picks both the title shown
 * and the request. Returned goods go through ShopApi.refuseSaleReturn, while both kinds of
 * application go through one POST that carries the record id and the reason.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RefundEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.view.widget.NavigationView;

/**
 * 拒绝售后: refuses a refund application ("refund"), a return application ("return") or the
 * returned goods ("refuse_reception_commodity") with a typed reason. On success the whole response
 * body goes back to the detail screen as "data", with result code 1.
 */
public class RefusedToReturnActivity extends ShopActivity implements View.OnClickListener, RequestCallback {

    /**
     * onSuccess ignores the request code, so all three outcomes are handled alike.
     */
    private static final int REFUSE_REFUND = 1;
    private static final int REFUSE_RETURN = 2;
    private static final int REFUSE_GOODS = 3;

    private String type;
    private RefundEntity entity;
    private EditText etReason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refused_to_return);
        // type and the RefundEntity extra are read before initView, which picks the title from
        // type.
        type = getIntent().getStringExtra("type");
        entity = (RefundEntity) getIntent().getSerializableExtra("order_after_sale");
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        // Any type other than "refund" or "return", including a missing one, gets the
        // goods-refusal title.
        int title;
        if ("refund".equals(type)) {
            title = R.string.refused_to_refund_application;
        } else if ("return".equals(type)) {
            title = R.string.refused_to_return_to_apply_for;
        } else {
            title = R.string.declined_to_confirm_the_goods;
        }
        navigationView.setText(NavigationView.TITLE, title);
        etReason = (EditText) findViewById(R.id.etReason);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        String reason = etReason.getText().toString().trim();
        // The reason is trimmed first, so a reason of only whitespace counts as empty and nothing
        // is sent.
        if (TextUtils.isEmpty(reason)) {
            toast("请输入拒绝原因！");
            return;
        }
        if ("refuse_reception_commodity".equals(type)) {
            // entity comes from the "order_after_sale" extra, and its id names the record being
            // refused.
            ShopApi.getInstance().refuseSaleReturn(this, entity.id, reason, REFUSE_GOODS, this);
            return;
        }
        // One call refuses either application; the server tells them apart by the record.
        String url = "https://api.shop.example/v1/after-sale/refund-refuse";
        // Any type that is neither "refuse_reception_commodity" nor "refund" is sent as a return
        // refusal.
        int code = "refund".equals(type) ? REFUSE_REFUND : REFUSE_RETURN;
        HttpParams params = new HttpParams();
        params.put("id", entity.id, new boolean[0]);
        params.put("reply", reason, new boolean[0]);
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.requestCode = code;
        config.url = ShopApi.appendAccessToken(url);
        config.callback = this;
        config.method = "POST";
        ShopApi.getInstance().sendRequest(this, config, true, getResources().getString(R.string.please_wai));
    }

    @Override
    public void onSuccess(int requestCode, String body) {
        JSONObject json = JSON.parseObject(body);
        // errcode is compared as a string, so only "0" counts as success; any other value,
        // including a missing errcode, shows errmsg and keeps the screen open.
        if ("0".equals(json.getString("errcode"))) {
            // The detail screen reads "data" out of the whole body.
            setResult(1, new Intent().putExtra("data", body));
            finish();
        } else {
            toast(json.getString("errmsg"));
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, String errorMsg) {
        // A failure only shows a toast; the reason stays in the field, so the user can submit
        // again.
        toast(errorMsg);
    }
}
