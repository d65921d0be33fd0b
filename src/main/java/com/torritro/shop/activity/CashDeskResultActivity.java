/*
 * Shows the outcome of a scanned payment. onCreate reads the scanned "code" and the amount
 * "money", starts a dot animation and posts a scan-pay request with the amount in fen. Both that
 * request and the later sync-status queries answer into onSuccess, which shows the order on
 * "success", polls again through retry on "paying" and shows the failure view on a non-zero
 * errcode. loadingHandler drives the animation and the delayed queries and is nulled in onDestroy,
 * and that is how late answers are dropped.
 */
package com.torritro.shop.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.PriceUtil;

import java.lang.ref.WeakReference;

public class CashDeskResultActivity extends BaseActivity implements RequestCallback
{

    View    layoutLoading;
    View    layoutResult;
    TextView tvFail;
    TextView tvSucc;
    TextView tvDot;
    TextView tvMoney;
    TextView tvOrderNo;
    TextView tvDateTime;
    String  payingOrderId;
    /**
     * Counts status queries for retry and is never reset within one screen.
     */
    int     retryCount = 0;

    LoadingHandler loadingHandler;
    /**
     * Animation step, 0 to 3, advanced by refreshLoadingDot.
     */
    int     dot    = 0;
    String  dotStr = "···";
    String codeIntent;
    String moneyIntent;
    /**
     * Starts true and is set false only by onResponseFail. So back reports RESULT_OK unless a
     * failure has been shown, including when the user leaves while still loading.
     */
    boolean isPaySuccess = true;

    private void refreshLoadingDot()
    {
        // Cycles through no dot, one, two and three dots; at step 3 it shows three and resets to
        // 0. Each call schedules the next what-0 message 500 ms later, so the animation runs until
        // those messages are removed.
        switch (dot++)
        {
            case 0:
                dotStr = "";
                break;
            case 1:
                dotStr = "·";
                break;
            case 2:
                dotStr = "··";
                break;
            case 3:
                dotStr = "···";
                dot = 0;
                break;
        }
        tvDot.setText(dotStr);
        loadingHandler.sendEmptyMessageDelayed(0, 500);
    }

    void back(){
        // The scan screen passes RESULT_OK on to the cash desk, which then clears its input.
        if(isPaySuccess){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void initView()
    {
        layoutLoading = findView(R.id.layoutLoading);
        layoutResult = findView(R.id.layoutResult);
        tvDot = (TextView) findView(R.id.tvDot);
        tvFail = (TextView) findView(R.id.tvFail);
        tvSucc = (TextView) findView(R.id.tvSucc);
        tvMoney = (TextView) findView(R.id.tvMoney);
        tvOrderNo = (TextView) findView(R.id.tvOrderNo);
        tvDateTime = (TextView) findView(R.id.tvDateTime);

        findViewById(R.id.nv_leftTextView).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                back();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_desk_result);

        initView();

        codeIntent = getIntent().getStringExtra("code");
        moneyIntent = getIntent().getStringExtra("money");
        // Shows the amount passed in at once; a success answer later replaces it with the server's
        // total.
        tvMoney.setText(getString(R.string.currency_CNY_format, moneyIntent));

        loadingHandler = new LoadingHandler(CashDeskResultActivity.this);
        // The first tick comes 200 ms after start, and each later one 500 ms after the previous.
        loadingHandler.sendEmptyMessageDelayed(0, 200);

        requestCashDeskWeChatPay();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (loadingHandler != null)
        {
            // Pending ticks and a status query still waiting are removed so the handler stops
            // calling refreshLoadingDot and onPaying after destroy.
            loadingHandler.removeMessages(0);
            loadingHandler = null;
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, String errorMessage)
    {
        // An answer that comes after onDestroy finds no handler and goes to no screen.
        if (loadingHandler == null)
        {
            return;
        }
        toast(errorMessage);
        onResponseFail();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Back goes through back so the result code is set before finishing; super still runs
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            back();
        }
        return super.onKeyUp(keyCode, event);
    }

    // 查询支付状态
    void onPaying()
    {
        // Queries the order id saved from the "paying" answer; its answer comes back to onSuccess
        // like the scan-pay one.
        ShopApi shopApi = ShopApi.getInstance();
        HttpParams params = new HttpParams();
        params.put("id", payingOrderId);
        String url = "https://api.shop.example/v1/payment/sync-status";
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.url = ShopApi.appendAccessToken(url);
        config.callback = this;
        // Both requests use their URL's hash as request code, but onSuccess and onFailure do not
        // look at it.
        config.requestCode = url.hashCode();
        config.method = "GET";
        shopApi.sendRequest(this, config, false, getResources().getString(R.string.please_wai));
    }

    void onResponseFail()
    {
        // Swaps the loading view for the result view with the failure text and stops the dot
        // animation.
        layoutLoading.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);
        tvSucc.setVisibility(View.GONE);
        tvFail.setVisibility(View.VISIBLE);
        loadingHandler.removeMessages(0);

        isPaySuccess = false;
    }

    void onResponseSucc()
    {
        layoutLoading.setVisibility(View.GONE);
        layoutResult.setVisibility(View.VISIBLE);
        tvSucc.setVisibility(View.VISIBLE);
        tvFail.setVisibility(View.GONE);
        loadingHandler.removeMessages(0);

        isPaySuccess = true;
    }

    @Override
    public void onSuccess(int requestCode, String response)
    {
        if (loadingHandler == null)
        {
            return;
        }
        JSONObject json = JSON.parseObject(response);
        // errcode 0 means the call went through, and the payment state is then in data.result.
        int errCode = json.getIntValue("errcode");
        if (errCode == 0)
        {
            JSONObject data = json.getJSONObject("data");
            JSONObject order = data.getJSONObject("order");
            String result = data.getString("result");
            if ("success".equals(result))
            {
                tvMoney.setText(getString(R.string.currency_CNY_format, PriceUtil.fenToYuan(order.getString("total_price"))));
                tvOrderNo.setText(order.getString("order_no"));
                // pay_time is read as seconds and multiplied by 1000 for the millisecond
                // timestamp.
                tvDateTime.setText(CommonUtils.formatTimestamp(order.getLongValue("pay_time") * 1000L, "yyyy-MM-dd HH:mm:ss"));
                onResponseSucc();
            }
            else if ("paying".equals(result))
            {
                // The order id from a "paying" answer is what the next sync-status query sends.
                payingOrderId = order.getString("id");
                retry();
            }
            else
            {
                // Any other state only shows a toast; the loading view and animation keep running
                // and no further query is scheduled.
                toast("未知状态[" + result + "]");
            }
        }
        else
        {
            // The server message replaces the failure text shown.
            tvFail.setText(json.getString("errmsg"));
            onResponseFail();
        }
    }

    // 发起扫码支付
    void requestCashDeskWeChatPay()
    {
        // The amount arrives in yuan, as the cash desk showed it, and is sent in fen.
        String totalPriceFen = PriceUtil.yuanToFen(moneyIntent);
        ShopApi shopApi = ShopApi.getInstance();
        HttpParams params = new HttpParams();
        params.put("code", codeIntent);
        params.put("total_price", totalPriceFen);
        String url = "https://api.shop.example/v1/payment/scan-pay";
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.url = ShopApi.appendAccessToken(url);
        config.callback = this;
        config.requestCode = url.hashCode();
        config.method = "POST";
        shopApi.sendRequest(this, config, false, getResources().getString(R.string.please_wai));
    }

    void retry()
    {
        // The count is checked before it is increased, so up to 6 status queries go out, each 5 s
        // after the previous answer, while the customer confirms on the phone. The next "paying"
        // answer, about 30 s after the first, ends in failure.
        if (retryCount > 5)
        {
            onResponseFail();
        }
        else
        {
            loadingHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onPaying();
                }
            }, 5000);
        }
        retryCount++;
    }

    static class LoadingHandler extends Handler
    {
        private WeakReference<CashDeskResultActivity> cashDeskResultActivityWeakReference;

        LoadingHandler(CashDeskResultActivity cashDeskResultActivity)
        {
            cashDeskResultActivityWeakReference = new WeakReference<>(cashDeskResultActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // The activity is held weakly so a pending message does not keep a finished screen in
            // memory; each message handled here is taken as an animation tick.
            cashDeskResultActivityWeakReference.get().refreshLoadingDot();
        }
    }
}
