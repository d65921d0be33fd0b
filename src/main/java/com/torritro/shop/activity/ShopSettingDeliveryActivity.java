/*
 * Lets the user turn the shop's two delivery methods, shipping and self pickup, on or off, and
 * sends each change to the server at once. A tap flips its switch before the request goes out. The
 * reply then either stores the new state in the cached shop info or flips the switch back. Each
 * request gets its own callback from replyFor, which restores lastClickedView and succToast for
 * that tap before the shared onSuccess or onFailure runs. Leaving the screen returns the current
 * delivery label as the result.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.UserInfo;
import com.torritro.shop.view.widget.NavigationView;

public class ShopSettingDeliveryActivity extends ShopActivity implements View.OnClickListener, RequestCallback {

    /**
     * The switch whose reply is being handled. Each reply sets it back to the switch that its own
     * tap flipped (see replyFor), even when the other switch was tapped before the reply came.
     */
    View lastClickedView;

    ImageView ivExpress, ivSelf;

    /**
     * Success toast for the reply being handled. Each tap overwrites it, and replyFor sets it back
     * to that tap's own text before onSuccess reads it.
     */
    String succToast = "修改成功";

    private void initShopSetting() {
        UserInfo info = WkdApplication.getInstance().getShopInfo();
        ivExpress.setSelected(info.shippingEnabled);
        ivSelf.setSelected(info.selfPickupEnabled);
    }

    /**
     * param follows the state after the flip. Tapping a switch that is off sends "1", and the
     * switch shows as on until the reply comes.
     */
    private void onExpressClick(View sender) {
        sender.setSelected(!sender.isSelected());
        String param = "";
        if (sender.isSelected()) {
            param = "1";//点击后开启 1
            succToast = "门店已开启快递配送";
        } else {
            param = "2"; //点击后关闭 2
            succToast = "门店已关闭快递配送";
        }
        ShopApi.getInstance().setDelivery(context, "shipping_status", param, replyFor(sender, succToast));
    }

    /**
     * Same flow as onExpressClick, but for the self_pickup_status field and its own toasts.
     */
    private void onSelfClick(View sender) {
        sender.setSelected(!sender.isSelected());
        String param = "";
        if (sender.isSelected()) {
            param = "1";//点击后开启 1
            succToast = "门店已开启到店自提";
        } else {
            param = "2"; //点击后关闭 2
            succToast = "门店已关闭到店自提";
        }
        ShopApi.getInstance().setDelivery(context, "self_pickup_status", param, replyFor(sender, succToast));
    }

    /**
     * Hands one tap's reply to onSuccess or onFailure with that tap's switch and success toast.
     */
    private RequestCallback replyFor(final View sender, final String toast) {
        return new RequestCallback() {
            @Override
            public void onSuccess(int callbackid, String data) {
                lastClickedView = sender;
                succToast = toast;
                ShopSettingDeliveryActivity.this.onSuccess(callbackid, data);
            }

            @Override
            public void onFailure(int callbackid, int errorCode, String errMsg) {
                lastClickedView = sender;
                ShopSettingDeliveryActivity.this.onFailure(callbackid, errorCode, errMsg);
            }
        };
    }


    @Override
    protected void initListener() {
        super.initListener();
        ivExpress.setOnClickListener(this);
        ivSelf.setOnClickListener(this);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.getView(NavigationView.LEFT).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        ivExpress = (ImageView) findView(R.id.ivExpress);
        ivSelf = (ImageView) findView(R.id.ivSelf);
    }

    /**
     * Builds the same label that ShopSettingActivity builds, but from the switches as they are
     * shown now, and always returns RESULT_OK. A switch whose request has no reply yet is reported
     * in its flipped state.
     */
    void onBack() {
        String delivery = "";
        if (ivExpress.isSelected()) {
            delivery = "快递配送";
        }
        if (ivSelf.isSelected()) {
            if (TextUtils.isEmpty(delivery)) {
                delivery = "到店自提";
            } else {
                delivery += "、到店自提";
            }
        }
        Intent intent = new Intent();
        intent.putExtra("result", delivery);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        lastClickedView = v;
        switch (v.getId()) {
            case R.id.ivExpress:
                onExpressClick(v);
                break;
            case R.id.ivSelf:
                onSelfClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_setting_delivery);
        initView();
        initListener();
        initShopSetting();
    }

    @Override
    public void onFailure(int callbackid, int errorCode, String errMsg) {
        // A failed request flips the tapped switch back to its state before the tap.
        toast("修改失败, 请重试.");
        onRequestComplete(false);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    void onRequestComplete(boolean result) {
        // Routes by the id of the switch in lastClickedView. Any other id leaves both the switch
        // and the cache untouched.
        switch (lastClickedView.getId()) {
            case R.id.ivExpress:
                refreshExpress(result);
                break;
            case R.id.ivSelf:
                refreshSelf(result);
                break;
        }
    }

    @Override
    public void onSuccess(int callbackid, String data) {

        // Replies whose callback id is not the hash code of the set-delivery URL are ignored. The
        // tapped switch then stays flipped and the cache is not updated.
        if ("http://api.shop.example/v1/shop/set-delivery".hashCode() == callbackid) {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
            // errcode 0 keeps the flip and stores it. Any other code shows errmsg and flips the
            // switch back, the same as onFailure.
            if (jsonObject.getIntValue("errcode") == 0) {
                toast(succToast);
                onRequestComplete(true);
            } else {
                toast(jsonObject.getString("errmsg"));
                onRequestComplete(false);
            }

        }
    }

    /**
     * On success the cache takes the switch's current state, which is already the flipped one. On
     * failure the switch is flipped again: for example off, tapped to on, failed, back to off. The
     * cache is left alone on failure because it was never changed.
     */
    void refreshExpress(boolean success) {
        if (success) {
            WkdApplication.getInstance().getShopInfo().shippingEnabled = lastClickedView.isSelected();
        } else {
            lastClickedView.setSelected(!lastClickedView.isSelected());
        }
    }

    void refreshSelf(boolean success) {
        if (success) {
            WkdApplication.getInstance().getShopInfo().selfPickupEnabled = lastClickedView.isSelected();
        } else {
            lastClickedView.setSelected(!lastClickedView.isSelected());
        }
    }

}
