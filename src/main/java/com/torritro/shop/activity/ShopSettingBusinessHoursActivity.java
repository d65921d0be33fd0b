/*
 * Lets the user edit the shop's business hours as a start time and an end time, and saves them to
 * the server. Tapping either time row records that row in lastClickedTimeViewId and opens a time
 * picker, and the picked value is written back to that row. Saving sends both times in a PUT
 * request. On a successful reply the cached shop info is updated and the combined "start-end"
 * string becomes the activity result before the screen closes. Leaving with Back or the navigation
 * bar's left view finishes without setting a result.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.entity.UserInfo;
import com.torritro.shop.view.widget.CalendarDialog;
import com.torritro.shop.view.widget.NavigationView;

public class ShopSettingBusinessHoursActivity extends ShopActivity implements View.OnClickListener, RequestCallback {
    /**
     * Holds the id of the last tapped view, which timePickerCallBack uses to pick the TextView
     * that gets the new time. The save button also sets it, but that id matches neither time row.
     */
    int lastClickedTimeViewId;
    TextView tvTimeStart, tvTimeEnd;

    /**
     * Business hours are kept as one "start-end" string. The text before the first "-" is the
     * start and the next part is the end; for example, "09:00-21:00" gives "09:00" and "21:00".
     * Hours never set (empty, or without a "-") leave the end blank.
     */
    private void initShopSetting() {
        UserInfo info = WkdApplication.getInstance().getShopInfo();
        String[] busHrs = info.businessHours.split("-");
        tvTimeStart.setText(busHrs[0]);
        if (busHrs.length > 1) {
            tvTimeEnd.setText(busHrs[1]);
        }
    }

    private void onSaveClick() {
        // Sends the two times exactly as the TextViews show them; no format or order check happens
        // here.
        requestSaveBusinessHours(tvTimeStart.getText().toString(), tvTimeEnd.getText().toString());
    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListener(this, R.id.layoutTimeStart, R.id.layoutTimeEnd, R.id.btnOK);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
        // The navigation bar's left view closes the screen without saving, the same as the Back
        // key.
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
        tvTimeStart = (TextView) findView(R.id.tvTimeStart);
        tvTimeEnd = (TextView) findView(R.id.tvTimeEnd);
    }

    /**
     * Finishes without setResult, so the calling screen sees no RESULT_OK and keeps its old value.
     * Edits that were not saved are dropped.
     */
    void onBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        lastClickedTimeViewId = v.getId();
        switch (lastClickedTimeViewId) {
            case R.id.layoutTimeStart:
                showTimePicker(tvTimeStart.getText().toString());
                break;
            case R.id.layoutTimeEnd:
                showTimePicker(tvTimeEnd.getText().toString());
                break;
            case R.id.btnOK:
                onSaveClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_setting_business_hours);
        initView();
        initListener();
        initShopSetting();
    }

    @Override
    public void onFailure(int callbackid, int errorCode, String errMsg) {
        toast("修改失败, 请重试.");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is handled on key up and is always consumed here, so both ways out go through
        // onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onSuccess(int callbackid, String data) {

        // Handles only the reply whose callback id equals the hash code of the set-shop-hours URL,
        // the same value requestSaveBusinessHours stores as the request code. Other replies are
        // ignored.
        if ("http://api.shop.example/v1/shop/set-shop-hours".hashCode() == callbackid) {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
            // errcode 0 means the save succeeded. Any other code shows the server's errmsg and
            // keeps the screen open.
            if (jsonObject.getIntValue("errcode") == 0) {
                // The cache and the result both get the "start-end" form that initShopSetting
                // splits. For example, start "08:30" and end "22:00" give "08:30-22:00".
                WkdApplication.getInstance().getShopInfo().businessHours = tvTimeStart.getText() + "-" + tvTimeEnd.getText();
                toast("修改成功");
                Intent intent = new Intent();
                intent.putExtra("result", tvTimeStart.getText() + "-" + tvTimeEnd.getText());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                toast(jsonObject.getString("errmsg"));
            }

        }
    }

    void requestSaveBusinessHours(String begin, String end) {
        ShopApi api = ShopApi.getInstance();
        HttpParams params = new HttpParams();
        params.put("begin", begin);
        params.put("end", end);
        RequestConfig config = new RequestConfig();
        config.params = params;
        // the url's hash code identifies this request in onSuccess
        config.requestCode = "http://api.shop.example/v1/shop/set-shop-hours".hashCode();
        // The access token is appended only to the URL that is sent. The request code is hashed
        // from the bare URL, and onSuccess compares against that same bare URL.
        config.url = ShopApi.appendAccessToken("http://api.shop.example/v1/shop/set-shop-hours");
        config.callback = this;
        config.method = "PUT";
        api.sendRequest(context, config, true, context.getResources().getString(R.string.please_wai));
    }

    void showTimePicker(final String currentVal) {

        // The picker opens at the row's current text. Whatever it reports is written to the row
        // stored in lastClickedTimeViewId.
        CalendarDialog.show(context, 5, currentVal, new MenuResultListener() {
            @Override
            public void onMenuResult(int rid, Object data) {
                timePickerCallBack(data.toString());
            }
        });
    }

    void timePickerCallBack(String time) {
        switch (lastClickedTimeViewId) {
            case R.id.layoutTimeStart:
                tvTimeStart.setText(time);
                break;
            case R.id.layoutTimeEnd:
                tvTimeEnd.setText(time);
                break;
        }
    }

}
