/*
 * Shows one after-sale request (a refund or a return) and lets the merchant act on it. The screen
 * is filled from a RefundEntity passed in the launching intent. Up to two action buttons are
 * chosen from the request's type, processing state, auto flag and the order's pay key. Button
 * clicks are dispatched by the button's current text: some open a child screen for a result,
 * others send requests through ShopApi with this activity as callback. A successful response, or a
 * child result of 1, carries updated refund JSON that is written back into the same entity and
 * rebound, after which two local broadcasts let other screens refresh.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.CommonOrderGoodsAdapter;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderItemEntity;
import com.torritro.shop.entity.RefundEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.util.PriceUtil;
import com.torritro.shop.view.ListViewInScrollView;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderAfterSaleDetailActivity extends ShopActivity implements View.OnClickListener,RequestCallback {
    /**
     * Set once in onCreate and then changed in place by parsingData, so later requests and child
     * screens always get the latest id and state.
     */
    private RefundEntity entity;
    private LinearLayout bottom_bts;
    private TextView right_bt;
    private TextView left_bt;
    /**
     * These codes are passed to ShopApi as request codes and select the branch in requestData;
     * onSuccess handles every code the same way.
     */
    public static final int CONFIRM_THE_GOODS_AND_REFUND = 0;/*确认收货，并退款     */
    public static final int CONFIRM_THE_GOODS = 1;/*确认收货      */
    public static final int AGREE_TO_REFUND = 2;/*同意退款        */
    public static final int MANUALLY_REFUND = 3;/*手动退款        */
    public static final int UNCONFIRM_THE_GOODS = 4;/*不同意退货   */

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale_detail);
        // initView has to run first because bindData ends in showButtonStyle, which uses
        // bottom_bts, left_bt and right_bt.
        initView();
        // The same "order_after_sale" key is used when the entity is passed on to child screens;
        // bindData reads it at once, so the extra is required.
        entity = (RefundEntity) getIntent().getSerializableExtra("order_after_sale");
        bindData(entity);
    }

    /**
     * Both buttons share this activity as their listener, and onClick tells them apart by view id.
     */
    @Override protected void initView() {
        super.initView();
        bottom_bts = (LinearLayout) findViewById(R.id.bottom_bts);
        right_bt = (TextView) findViewById(R.id.right_tv);
        right_bt.setOnClickListener(this);
        left_bt = (TextView) findViewById(R.id.left_tv);
        left_bt.setOnClickListener(this);
    }

    /**
     * Runs on the first display and again after every update, which is why each optional view is
     * set to VISIBLE or GONE in both branches, so a rebind never keeps the visibility from the
     * previous state.
     */
    private void bindData(RefundEntity entity) {
        ((TextView)findView(R.id.refund_type)).setText(entity.typeText);
        ((TextView)findView(R.id.refund_status)).setText(entity.dealText);
        ((TextView)findView(R.id.after_sale_no)).setText(entity.serviceNo);
        ((TextView)findView(R.id.after_sale_reason)).setText(entity.refundReasonText);
        ((TextView)findView(R.id.after_sale_time)).setText(CommonUtils.formatTimestamp(entity.createdTime*1000L,"yyyy-MM-dd HH:mm:ss"));
        // refundAmount already holds yuan text, because parsingData converts it from fen, and it
        // is parsed here only to be reformatted; text that is not a number makes Double.valueOf
        // throw NumberFormatException.
        double price = Double.valueOf(entity.refundAmount).doubleValue();
        ((TextView)findView(R.id.refund_price_text)).setText("￥" + PriceUtil.formatPrice(price));
        JSONObject order = entity.orderJson;
        ((TextView) findViewById(R.id.order_num)).setText(order.getString("order_no"));
        TextView order_time = (TextView) findViewById(R.id.order_time);
        // fastjson's getLongValue gives 0 when the key is absent, which is then formatted like any
        // other timestamp.
        long timestamp = order.getLongValue("created");
        order_time.setText(CommonUtils.formatTimestamp(timestamp * 1000L, "yyyy-MM-dd HH:mm:ss"));
        TextView orderState = (TextView) findViewById(R.id.order_state);
        String orderStatusKey = order.getString("orderStatusKey");
        // Keys 1, 2, 3 and 8 show green, 4 and 7 blue, 5 red, and any other key, null included,
        // falls back to the same green.
        if ("1".equals(orderStatusKey) || "8".equals(orderStatusKey) || "2".equals(orderStatusKey) || "3".equals(orderStatusKey)) {
            orderState.setTextColor(Color.parseColor("#6fbe41"));
        } else if ("4".equals(orderStatusKey) || "7".equals(orderStatusKey)) {
            orderState.setTextColor(Color.parseColor("#2da8ee"));
        } else if ("5".equals(orderStatusKey)) {
            orderState.setTextColor(Color.parseColor("#f34b39"));
        } else {
            orderState.setTextColor(Color.parseColor("#6fbe41"));
        }
        orderState.setText(order.getString("orderStatusText"));
        String orderProductNum = order.getString("orderProductNum");
        String deliveryFee = order.getString("delivery_fee");
        // Both amounts arrive in fen and are converted to yuan text before they are concatenated.
        deliveryFee = PriceUtil.fenToYuan(deliveryFee);
        String shouldPay = order.getString("should_pay");
        shouldPay = PriceUtil.fenToYuan(shouldPay);
        // When pickup_type is "2" the total line leaves out the delivery-fee part; otherwise the
        // converted delivery_fee is appended in brackets after the total.
        if("2".equals(order.getString("pickup_type"))) {
            ((TextView) findViewById(R.id.no_and_pay)).setText("共" + orderProductNum + "件," + "合计:￥" + shouldPay);
        }else {
            ((TextView) findViewById(R.id.no_and_pay)).setText("共" + orderProductNum + "件," + "合计:￥" + shouldPay + "(含运费￥" + deliveryFee + ")");
        }
        TextView order_from = (TextView) findViewById(R.id.order_from);
        TextView order_pick = (TextView) findViewById(R.id.order_pick);
        TextView order_pay = (TextView) findViewById(R.id.order_pay);

        String orderTypeText = order.getString("orderTypeText");
        String pickup_type_text =  order.getString("pickup_type_text");
        String orderPayText = order.getString("orderPayText");
        // TextUtils.isEmpty is true for both null and "", so a missing field hides its label
        // instead of showing an empty one.
        if(!TextUtils.isEmpty(orderTypeText)) {
            order_from.setVisibility(View.VISIBLE);
            order_from.setText(orderTypeText);
        } else {
            order_from.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(orderPayText)) {
            order_pay.setVisibility(View.VISIBLE);
            order_pay.setText(orderPayText);
        } else {
            order_pay.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(pickup_type_text)) {
            order_pick.setVisibility(View.VISIBLE);
            order_pick.setText(pickup_type_text);
        } else {
            order_pick.setVisibility(View.GONE);
        }
        // The order JSON must contain wxUserInfos, since its fields are read without a check.
        JSONObject wxUserInfos = order.getJSONObject("wxUserInfos");
        ((TextView)findViewById(R.id.user_name)).setText(wxUserInfos.getString("nickname"));
        ((TextView)findViewById(R.id.user_lever)).setText(wxUserInfos.getString("memberGradeName"));
        ImageViewWrapper imageViewWrapper = (ImageViewWrapper) findViewById(R.id.user_head);
        String headimgurl = wxUserInfos.getString("headimgurl");
        // Without a head image URL the default avatar is set, so a rebind does not keep an image
        // shown earlier.
        if(!TextUtils.isEmpty(headimgurl)) {
            ImageLoader.display(headimgurl,imageViewWrapper);
        } else {
            imageViewWrapper.setImageResource(R.mipmap.ic_avatar_default);
        }
        ListViewInScrollView order_goods_list = (ListViewInScrollView) findViewById(R.id.goods_list);
        JSONArray orderDetails = order.getJSONArray("orderDetails");
        List<OrderItemEntity> itemEntityList = new ArrayList<>();
        // A null or empty orderDetails array leaves the list empty, which hides the goods view
        // below.
        if (orderDetails != null && orderDetails.size() != 0) {
            for(int i = 0; i < orderDetails.size(); i ++) {
                OrderItemEntity itemEntity = new OrderItemEntity();
                JSONObject detail = orderDetails.getJSONObject(i);
                itemEntity.id = detail.getString("id");
                itemEntity.imageUrl = detail.getString("img");
                itemEntity.num = detail.getString("num");
                itemEntity.price = PriceUtil.fenToYuan(detail.getString("price"));
                itemEntity.productId = detail.getString("product_id");
                itemEntity.productName = detail.getString("product_name");
                JSONObject kinds = detail.getJSONObject("kinds");
                StringBuilder stringBuilder = new StringBuilder();
                // A goods line without kinds gets an empty text.
                if (kinds != null) {
                    Iterator<String> iterator = kinds.keySet().iterator();
                    while (iterator.hasNext()) {
                        // The full-width space goes only between pairs, never before the first
                        // one.
                        if (stringBuilder.length() != 0)
                            stringBuilder.append("　");
                        String key = iterator.next().toString();
                        stringBuilder.append(key);
                        stringBuilder.append(":" + kinds.getString(key));
                    }
                }
                itemEntity.kinds = stringBuilder.toString();
                itemEntityList.add(itemEntity);
            }
        }
        // A new adapter is built on each bind, so an update replaces the whole goods list.
        if(itemEntityList.size() != 0) {
            order_goods_list.setVisibility(View.VISIBLE);
            CommonOrderGoodsAdapter goodsAdapter = new CommonOrderGoodsAdapter(context,itemEntityList);
            order_goods_list.setAdapter(goodsAdapter);
        } else {
            order_goods_list.setVisibility(View.GONE);
        }
        // The bar's buttons depend on the refund fields and on the order's orderPayKey, which is
        // read from the same order JSON.
        showButtonStyle(entity.type,entity.processingState,entity.autoFlag,order.getString("orderPayKey"));
    }

    /**
     * Only types "1" and "3" can show buttons. Type 1 offers refuse or agree on state 1, and
     * manual refund alone on state 2 with autoFlag 2. Type 3 offers refuse or agree on state 9,
     * confirm and refund on state 11 with autoFlag 1, confirm goods on state 11 with autoFlag 2 or
     * payKey 3, and manual refund alone on state 17. The labels set here are the same resources
     * the click handlers compare against.
     */
    private void showButtonStyle(String type,String processingState,String autoFlag,String orderPayKey) {
        if ("1".equals(type)) {
            if ("1".equals(processingState)) {
                bottom_bts.setVisibility(View.VISIBLE);
                left_bt.setText(R.string.refused_to_refund_application);
                right_bt.setText(R.string.agree_to_refund_application);
            } else if ("2".equals(processingState) && "2".equals(autoFlag)) {
                bottom_bts.setVisibility(View.VISIBLE);
                left_bt.setVisibility(View.GONE);
                right_bt.setText(R.string.have_a_refund_manually);
            } else {
                bottom_bts.setVisibility(View.GONE);
            }
        } else if ("3".equals(type)) {
            if ("9".equals(processingState)) {
                bottom_bts.setVisibility(View.VISIBLE);
                left_bt.setText(R.string.refused_to_return_to_apply_for);
                right_bt.setText(R.string.agree_to_return_to_apply_for);
            } else if ("11".equals(processingState) && "1".equals(autoFlag)) {
                bottom_bts.setVisibility(View.VISIBLE);
                left_bt.setText(R.string.declined_to_confirm_the_goods);
                right_bt.setText(R.string.confirm_the_goods_and_refund);
            } else if(("11".equals(processingState) && "2".equals(autoFlag)) || ("11".equals(processingState) && "3".equals(orderPayKey))) {
                bottom_bts.setVisibility(View.VISIBLE);
                left_bt.setText(R.string.declined_to_confirm_the_goods);
                right_bt.setText(R.string.confirm_the_goods);
            } else if ("17".equals(processingState)) {
                bottom_bts.setVisibility(View.VISIBLE);
                left_bt.setVisibility(View.GONE);
                right_bt.setText(R.string.have_a_refund_manually);
            } else {
                bottom_bts.setVisibility(View.GONE);
            }
        } else {
            bottom_bts.setVisibility(View.GONE);
        }
    }

    @Override  protected void onResume() {
        super.onResume();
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

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The action follows each button's current label rather than a stored state, so it always
     * matches whatever showButtonStyle set last.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_tv:
                String leftText = left_bt.getText().toString();
                leftTextViewClick(leftText);
                break;

            case R.id.right_tv:
                String rightText = right_bt.getText().toString();
                rightTextViewClick(rightText);
                break;
        }
    }

    /**
     * Each recognised label opens RefusedToReturnActivity with a different "type" extra and the
     * entity, using request code 1, which onActivityResult checks; any other label does nothing.
     */
    private void leftTextViewClick(String text) {
        if(!TextUtils.isEmpty(text)) {
            Resources resource = getResources();
            if(text.equals(resource.getString(R.string.refused_to_refund_application))) {
                Intent intent = new Intent(this,RefusedToReturnActivity.class);
                intent.putExtra("type","refund");
                intent.putExtra("order_after_sale",entity);
                startActivityForResult(intent, 1);
            } else if(text.equals(resource.getString(R.string.refused_to_return_to_apply_for))) {
                Intent intent = new Intent(this,RefusedToReturnActivity.class);
                intent.putExtra("type","return");
                intent.putExtra("order_after_sale",entity);
                startActivityForResult(intent, 1);
            } else if(text.equals(resource.getString(R.string.declined_to_confirm_the_goods))) {
                Intent intent = new Intent(this,RefusedToReturnActivity.class);
                intent.putExtra("type", "refuse_reception_commodity");
                intent.putExtra("order_after_sale",entity);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * MANUALLY_REFUND and AGREE_TO_REFUND build their POST here with the after-sale id and a
     * token-appended URL, while the other codes go through ShopApi helpers; in every case this
     * activity receives the result.
     */
    private void requestData(int type) {
        switch (type) {
            case MANUALLY_REFUND: {
                /*手动退款*/
                ShopApi shopApi = ShopApi.getInstance();
                HttpParams params = new HttpParams();
                // The empty boolean array fills okgo's varargs replace flag, so the call uses the
                // library default.
                params.put("id", entity.id, new boolean[0]);
                RequestConfig config = new RequestConfig();
                config.params = params;
                config.requestCode = MANUALLY_REFUND;
                config.url = ShopApi.appendAccessToken("https://api.example/v1/after-sale/after-sale-confirm");
                config.callback = this;
                config.method = "POST";
                shopApi.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
                break;
            }
            case AGREE_TO_REFUND: {
                /*同意退款*/
                ShopApi shopApi = ShopApi.getInstance();
                HttpParams params = new HttpParams();
                params.put("id", entity.id, new boolean[0]);
                RequestConfig config = new RequestConfig();
                config.params = params;
                config.requestCode = AGREE_TO_REFUND;
                config.url = ShopApi.appendAccessToken("https://api.example/v1/after-sale/refund-pass");
                config.callback = this;
                config.method = "POST";
                shopApi.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
                break;
            }
            case CONFIRM_THE_GOODS_AND_REFUND:
                /*确认收货，并退款*/
                ShopApi.getInstance().confirmSaleReturnPass(this, entity.id, CONFIRM_THE_GOODS_AND_REFUND,this);
                break;
            case CONFIRM_THE_GOODS:
                /*确认收货*/
                ShopApi.getInstance().confirmSaleReturnPass(this, entity.id, CONFIRM_THE_GOODS,this);
                break;
            case UNCONFIRM_THE_GOODS:
                /*不同意退货*/
                ShopApi.getInstance().refuseSaleReturn(this,entity.id,null, UNCONFIRM_THE_GOODS,this);
                break;
        }
    }

    /**
     * Agreeing to a return opens SelectReturnAddressActivity for a result with the entity and its
     * id; the other recognised labels send a request directly.
     */
    private void rightTextViewClick(String text) {
        if (!TextUtils.isEmpty(text)) {
            Resources resource = getResources();
            if (text.equals(resource.getString(R.string.agree_to_refund_application))) {
                //同意退款
                requestData(AGREE_TO_REFUND);
            } else if (text.equals(resource.getString(R.string.have_a_refund_manually))) {
                //手动退款
                requestData(MANUALLY_REFUND);
            } else if (text.equals(resource.getString(R.string.agree_to_return_to_apply_for))) {
                //同意退货申请
                Intent intent = new Intent(this, SelectReturnAddressActivity.class);
                intent.putExtra("order_after_sale", entity);
                intent.putExtra("id",entity.id);
                startActivityForResult(intent, 1);
            } else if (text.equals(resource.getString(R.string.confirm_the_goods_and_refund))) {
                //确认收货，并退款
                requestData(CONFIRM_THE_GOODS_AND_REFUND);
            } else if(text.equals(resource.getString(R.string.confirm_the_goods))) {
                //确认收货
                requestData(CONFIRM_THE_GOODS);
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1, so RESULT_OK (-1) or a cancel (0) from a child screen changes
        // nothing.
        if(requestCode == 1 && resultCode == 1) {
            if(data != null) {
                // The "data" extra must hold JSON shaped like a server response, because
                // parsingData reads its nested "data" object.
                String extraData = data.getStringExtra("data");
                parsingData(extraData);
                sendUpdateBroadcast();
            }
        }
    }

    /**
     * The request code is ignored, since every handled response carries the refund object under
     * "data"; any errcode other than "0" leaves the screen and the entity as they were.
     */
    @Override public void onSuccess(int requestCode, String resultMsg) {
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(resultMsg);
        String errorCode = json.getString("errcode");
        if("0".equals(errorCode)) {
            parsingData(resultMsg);
            sendUpdateBroadcast();
        }
    }

    /**
     * Expects {"data":{...}} holding the refund with its nested order, and overwrites the entity's
     * fields in place rather than replacing the object.
     */
    private void parsingData(String data) {
        JSONObject json = JSON.parseObject(data);
        JSONObject refund = json.getJSONObject("data");
        entity.id = refund.getString("id");
        entity.createdTime = refund.getLongValue("created");
        entity.dealText = refund.getString("deal_order_text");
        entity.refundReasonText = refund.getString("refund_reason_text");
        entity.orderJson = refund.getJSONObject("order");
        // The amount is converted from fen to yuan here, so bindData can parse refundAmount
        // directly as a yuan value.
        entity.refundAmount = PriceUtil.fenToYuan(refund.getString("refund_amount"));
        entity.serviceNo = refund.getString("service_no");
        entity.typeText = refund.getString("type_text");
        entity.autoFlag = refund.getString("auto");
        entity.processingState = refund.getString("processing_state");
        entity.refundReason = refund.getString("refund_reason");
        entity.result = refund.getString("result");
        entity.status = refund.getString("status");
        entity.type = refund.getString("type");
        // Rebinding recomputes the buttons from the new processing_state and auto values, so an
        // action taken here moves the screen to its next state.
        bindData(entity);
    }

    @Override public void onFailure(int requestCode, int errorCode, String errorMsg) {

    }

    /**
     * Sent after each successful update; only receivers registered with LocalBroadcastManager for
     * these two actions in the same process get them.
     */
    private void sendUpdateBroadcast() {
        Intent intent = new Intent("refresh_after_sale_order");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Intent orderControlReceive = new Intent("com.torritro.shop.order_control_receive");
        LocalBroadcastManager.getInstance(context).sendBroadcast(orderControlReceive);
    }
}
