/*
 * Lets a seller mark an order as shipped in one of two ways: by courier, with a chosen logistics
 * company and a tracking number, or by the merchant's own delivery, with a courier phone number.
 * The order arrives as a serialized intent extra, is rendered by bindData and is kept in
 * orderEntity for the later request and broadcast. The radio buttons flip isDelivery and swap the
 * two input panels. The confirm button checks only the active panel, asks for confirmation and
 * posts to one of two endpoints. A zero errcode broadcasts a refresh, hands the response back to
 * the caller and closes the screen.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.OrderGoodsAdapter;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.KeyValueEntity;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.view.ListViewInScrollView;
import com.torritro.shop.view.widget.FunctionDialog;

/**
 * 送货上门
 */
public class OrderDeliveryActivity extends ShopActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RequestCallback {

    /**
     * Starts true, so the courier panel's checks apply until the merchant-shipping radio is
     * checked; only onCheckedChanged changes it.
     */
    private boolean isDelivery = true;
    /**
     * Has four uses: the request code for the logistics picker, the result code that picker must
     * send back, the network request type, and the result code this screen sets on success.
     */
    public static final int DELIVER = 1;
    /**
     * Request type for merchant self-delivery; it selects the second branch of request().
     */
    public static final int MERCHANTS = 2;
    /**
     * Request code for the barcode scanner started in onScanClick and matched in onActivityResult.
     */
    int REQUEST_CODE_SCAN_EXPRESS_CODE = 1605;
    private OrderDetailEntity orderEntity;
    private LinearLayout ll_courier_delivery;
    private LinearLayout ll_merchant_shipping;
    private EditText note_input;
    private EditText input_phone;
    private EditText input_delivery_number;
    private TextView delivery_company;
    /**
     * Logistics choice from the picker: the label shows its code and request() sends its name. It
     * stays null until a pick arrives, and the false tag on delivery_company blocks courier
     * submission until then.
     */
    private KeyValueEntity entity;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_delivery);
        // getData also stores the extra in orderEntity, which request() and sendUpdateBroadcast
        // read later.
        initView();
        bindData(getData());

    }

    /**
     * Name and phone come from the orderDelivery JSON, and totals, status and times come from
     * plain fields. A missing address key hides the address row, and a null or empty customerMark
     * hides the note row.
     */
    private void bindData(OrderDetailEntity data) {
        ((TextView) findView(R.id.order_distribution)).setText(R.string.distribution_msg_text);
        TextView address = (TextView) findView(R.id.user_address);
        TextView name = (TextView) findView(R.id.user_name);
        TextView phone = (TextView) findView(R.id.user_phone);

        TextView state = (TextView) findView(R.id.order_state);
        TextView others = (TextView) findView(R.id.order_others_msg);
        state.setTextColor(getResources().getColor(R.color.c_f34b39));

        TextView note = (TextView) findView(R.id.order_note);
        JSONObject jsonObject = data.orderDelivery;
        String addressString = jsonObject.getString("address");
        state.setText(data.pickupTypeLabel);

        name.setText(jsonObject.getString("consignee"));
        phone.setText(jsonObject.getString("tel"));
        // The summary joins the item count, the amount payable and the delivery fee; both amounts
        // pass through the currency_CNY_format string resource.
        others.setText("共" + data.orderProductNum + "件,合计" + context.getString(R.string.currency_CNY_format, data.shouldPay) + "(含运费" + context.getString(R.string.currency_CNY_format, data.deliveryFee) + ")");
        if (addressString != null) {
            address.setVisibility(View.VISIBLE);
            // The regex removes every whitespace character, so "North Road  12" is shown as
            // "NorthRoad12".
            address.setText(addressString.replaceAll("\\s*", ""));
        } else {
            address.setVisibility(View.GONE);
        }
        if (data.customerMark == null || "".equals(data.customerMark)) {
            note.setVisibility(View.GONE);
        } else {
            note.setText("备注:" + data.customerMark);
        }

        ((TextView) findViewById(R.id.order_number)).setText("订单编号:" + data.orderNo);
        ((TextView) findViewById(R.id.order_pick_number)).setText(data.userMobile);
        ((TextView) findViewById(R.id.order_type)).setText(data.orderStatusText);
        ((TextView) findViewById(R.id.order_time)).setText(CommonUtils.formatTimestamp(Long.parseLong(data.createdTime) * 1000, "yyyy-MM-dd HH:mm:ss"));


        ListViewInScrollView goods_list = (ListViewInScrollView) findView(R.id.goods_list);
        // The adapter renders the order's item list inside the goods list view.
        OrderGoodsAdapter orderGoodsAdapter = new OrderGoodsAdapter(this, data.orderItems);
        goods_list.setAdapter(orderGoodsAdapter);

    }

    private OrderDetailEntity getData() {
        // The "order" extra must be present, because bindData reads its fields right away.
        orderEntity = (OrderDetailEntity) getIntent().getSerializableExtra("order");
        return orderEntity;
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    /**
     * Caches the form fields and registers this screen as both click and checked-change listener;
     * the take_msg section is always hidden here.
     */
    @Override protected void initView() {
        super.initView();
        this.note_input = (EditText) findView(R.id.note_input);

        this.input_phone = (EditText) findView(R.id.input_phone);

        this.input_delivery_number = (EditText) findView(R.id.input_delivery_number);
        this.delivery_company = (TextView) findView(R.id.delivery_company);
        // A Boolean false tag means no logistics company has been picked yet; checkDeliveryData
        // reads it and onActivityResult sets it to true.
        this.delivery_company.setTag(false);
        ((RadioButton) findViewById(R.id.courier_delivery)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.merchant_shipping)).setOnCheckedChangeListener(this);
        findView(R.id.rl_choice_delivery).setOnClickListener(this);
        findViewById(R.id.take_msg).setVisibility(View.GONE);
        findView(R.id.sao_icon).setOnClickListener(this);
        findView(R.id.tv_sure_pick_up).setOnClickListener(this);
        ll_courier_delivery = (LinearLayout) findViewById(R.id.ll_courier_delivery);
        ll_merchant_shipping = (LinearLayout) findViewById(R.id.ll_merchant_shipping);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner returns the code in the "data" extra. The cursor is moved to the end so that
        // further typing appends to the code.
        if (requestCode == REQUEST_CODE_SCAN_EXPRESS_CODE && resultCode == RESULT_OK) {
            String expressCode = data.getStringExtra("data");
            input_delivery_number.setText(expressCode);
            input_delivery_number.setSelection(expressCode.length());
        } else if (requestCode == DELIVER && resultCode == DELIVER) {
            entity = (KeyValueEntity) data.getSerializableExtra("logistics");
            delivery_company.setText(entity.code);
            delivery_company.setTag(true);
        }
    }

    /**
     * Only the newly checked button acts, so the callback for the radio being unchecked is
     * ignored. Afterwards exactly one panel is visible and isDelivery matches it.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.courier_delivery:
                    isDelivery = true;
                    ll_courier_delivery.setVisibility(View.VISIBLE);
                    ll_merchant_shipping.setVisibility(View.GONE);
                    break;
                case R.id.merchant_shipping:
                    isDelivery = false;
                    ll_merchant_shipping.setVisibility(View.VISIBLE);
                    ll_courier_delivery.setVisibility(View.GONE);
                    break;

            }
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sao_icon:
                onScanClick();
                break;
            case R.id.rl_choice_delivery:
                Intent intent = new Intent(context, LogisticsChoiceActivity.class);
                startActivityForResult(intent, DELIVER);
                break;
            case R.id.tv_sure_pick_up:
                // Only the active panel is checked, and the request goes out only when the dialog
                // reports right_bt, so cancelling leaves the form untouched.
                if (isDelivery) {
                    if (checkDeliveryData()) {
                        FunctionDialog.show(this, "", "确定已发货？", getString(R.string.exit_cancel), getString(R.string.exit_ok), new MenuResultListener() {
                            @Override public void onMenuResult(int resultId, Object param) {
                                if (resultId== R.id.right_bt){
                                    request(DELIVER);
                                }
                            }
                        });
                    }
                } else {
                    if (checkMerchantsData()) {
                        FunctionDialog.show(this, "", "确定已发货？", getString(R.string.exit_cancel), getString(R.string.exit_ok), new MenuResultListener() {
                            @Override public void onMenuResult(int resultId, Object param) {
                                if (resultId== R.id.right_bt){
                                    request(MERCHANTS);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * 二维码扫描事件处理
     */
    private void onScanClick() {
        startActivityForResult(new Intent(context, CaptureActivity.class), REQUEST_CODE_SCAN_EXPRESS_CODE);
    }

    /**
     * Accepts any non-empty phone text of at least 7 characters, so "1234567" passes and "123456"
     * shows the format toast. The characters themselves are not checked.
     */
    private boolean checkMerchantsData() {
        if (TextUtils.isEmpty(input_phone.getText().toString())) {
            Toast.makeText(this, "请输入配送员电话!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (input_phone.getText().toString().length() < 7) {
            Toast.makeText(this, "请输入正确的电话号码!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean checkDeliveryData() {
        // Unboxing relies on the tag always holding a Boolean, which initView guarantees before
        // any click can reach this point.
        if (!(Boolean) delivery_company.getTag()) {
            Toast.makeText(this, "请选择物流公司!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The tracking number may be typed or filled in by the scanner; only emptiness is checked.
        if (TextUtils.isEmpty(input_delivery_number.getText().toString())) {
            Toast.makeText(this, "请输入快递单号!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds form parameters for the chosen mode, appends the access token to the URL and sends a
     * POST while a please-wait message is shown. The type is also the requestCode, so onSuccess
     * could tell the two apart. Both branches send order_id and the note as seller_mark. Courier
     * mode adds express_type, the picked entity's name, and express_no; merchant mode adds tel.
     */
    private void request(int type) {
        String url;
        HttpParams params;
        RequestConfig config;
        ShopApi shopApi;
        switch (type) {
            case DELIVER:
                shopApi = ShopApi.getInstance();
                String orderId = orderEntity.orderId;
                String company = entity.name;
                String deliveryNumber = input_delivery_number.getText().toString();
                String note = note_input.getText().toString();
                params = new HttpParams();
                params.put("order_id", orderId);
                params.put("express_type", company);
                params.put("express_no", deliveryNumber);
                params.put("seller_mark", note);
                config = new RequestConfig();
                config.params = params;
                config.requestCode = type;
                url = "https://api.shop.example/v1/order/deliver";
                config.url = ShopApi.appendAccessToken(url);
                config.callback = this;
                config.method = "POST";
                shopApi.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
                break;
            case MERCHANTS:
                shopApi = ShopApi.getInstance();
                String orderidM = orderEntity.orderId;
                String phone = input_phone.getText().toString();
                String noteM = note_input.getText().toString();
                params = new HttpParams();
                params.put("order_id", orderidM);
                params.put("tel", phone);
                params.put("seller_mark", noteM);
                config = new RequestConfig();
                config.params = params;
                config.requestCode = type;
                url = "https://api.shop.example/v1/order/merchant-deliver-self";
                config.url = ShopApi.appendAccessToken(url);
                config.callback = this;
                config.method = "POST";
                shopApi.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
                break;

        }
    }

    @Override
    public void onFailure(int requestId, int httpCode, String errorMessage) {
    }

    /**
     * A response with errcode "0" counts as success for either request type: it notifies
     * listeners, returns the raw response under "data" with result code DELIVER, and finishes. Any
     * other errcode toasts errmsg and keeps the form open so the seller can retry.
     */
    @Override public void onSuccess(int requestId, String responseString) {
        JSONObject jsonObject = JSON.parseObject(responseString);
        if ("0".equals(jsonObject.getString("errcode"))) {
            sendUpdateBroadcast();
            toast("发货成功！");
            Intent intent = new Intent(this, OrderDetailOthersActivity.class);
            intent.putExtra("data",responseString);
            setResult(DELIVER, intent);
            finish();
        } else {
            Toast.makeText(context, jsonObject.getString("errmsg"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends two local broadcasts: "refresh_order" carrying the current order, and a bare
     * order-control action. Only receivers registered through LocalBroadcastManager in this
     * process receive them.
     */
    private void sendUpdateBroadcast() {
        Intent updateIntent = new Intent("refresh_order");
        updateIntent.putExtra("order", orderEntity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);

        Intent intent = new Intent("com.torritro.shop.order_control_receive");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
