/*
 * Shows the shop's business hours and delivery methods from the cached shop info and opens a
 * separate editor screen for each. Each editor is started for a result with its own request code.
 * onActivityResult writes the returned "result" string straight into the matching TextView. The
 * cached shop info is read only once, in onCreate.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.entity.UserInfo;

public class ShopSettingActivity extends ShopActivity implements View.OnClickListener {
    /**
     * These request codes tell the two editor results apart in onActivityResult, so they only need
     * to differ from each other.
     */
    int REQUEST_CODE_DELIVERY = 1743;
    int REQUEST_CODE_BUSINESSHOURS = 1744;

    TextView tvBusinessHoursValue, tvDeliveryValue;

    private void bindBusinessHours(String value) {
        tvBusinessHoursValue.setText(value);
    }

    private void bindDelivery(String value) {
        tvDeliveryValue.setText(value);
    }

    /**
     * Builds the delivery label from the two flags. Shipping alone gives the shipping label and
     * self pickup alone gives the pickup label. Both give the two labels joined with "、", and
     * neither leaves the text empty.
     */
    private void initShopSetting() {
        UserInfo info = WkdApplication.getInstance().getShopInfo();
        tvBusinessHoursValue.setText(info.businessHours);
        String delivery = "";
        if (info.shippingEnabled) {
            delivery = "快递配送";
        }
        if (info.selfPickupEnabled) {
            if (TextUtils.isEmpty(delivery)) {
                delivery = "到店自提";
            } else {
                delivery += "、到店自提";
            }
        }
        tvDeliveryValue.setText(delivery);
    }

    void forwardActivity(Class clazz, int requestCode) {
        Intent intent = new Intent(context, clazz);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListener(this, R.id.layoutDelivery, R.id.layoutBusinessHours);
    }

    @Override
    protected void initView() {
        super.initView();
        tvBusinessHoursValue = (TextView) findView(R.id.tvBusinessHoursValue);
        tvDeliveryValue = (TextView) findView(R.id.tvDeliveryValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BUSINESSHOURS && resultCode == RESULT_OK) {
            // Business hours come back as one "start-end" string. The delivery result is already
            // built the same way initShopSetting builds it. Any result other than RESULT_OK leaves
            // the shown text as it was.
            bindBusinessHours(data.getStringExtra("result"));
        } else if (requestCode == REQUEST_CODE_DELIVERY && resultCode == RESULT_OK) {
            bindDelivery(data.getStringExtra("result"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutDelivery:
                forwardActivity(ShopSettingDeliveryActivity.class, REQUEST_CODE_DELIVERY);
                break;
            case R.id.layoutBusinessHours:
                forwardActivity(ShopSettingBusinessHoursActivity.class, REQUEST_CODE_BUSINESSHOURS);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_setting);
        initView();
        initListener();
        // initShopSetting writes into the TextViews that initView finds, so it must come after
        // initView.
        initShopSetting();
    }

}
