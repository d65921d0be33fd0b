/*
 * Shows one order's status, customer details and price breakdown, without a goods list. onCreate
 * binds the views, then getIntentData chooses where the order comes from. An "id" extra triggers a
 * detail request. Otherwise the serialized OrderDetailEntity passed in the intent is shown as it
 * is, except when its orderType is "10" and its status key is "1": then a sync-status request is
 * sent for its orderId. onSuccess finds the order object in the reply, parsingData rebuilds
 * listEntity from it, and bindData fills the order rows and discount rows. listEntity is the state
 * shared by every binding method, so it must be set before any of them runs.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.entity.OrderItemEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.PriceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：    无商品列表的订单细节显示界面
 */

public class OrderDetailNoGoodsActivity extends ShopActivity implements RequestCallback {

    /**
     * Request codes travel with each request and come back as the operation argument of onSuccess.
     * There they decide whether the order object sits at "data" or at "data.order".
     */
    private static final int REQUEST_ORDER_DETAIL = 1;
    private static final int REQUEST_ORDER_DETAIL_OTHERS = 2;

    /**
     * The order currently displayed, set either from the intent or by parsingData. It is null
     * until one of those runs, and bindOrderMsg, bindPreferentialMsg and getContentView all read
     * it.
     */
    private OrderDetailEntity listEntity;
    private TextView lv_pay_method;
    private TextView tv_state;
    private TextView tv_must_pay;
    private TextView tv_real_pay;
    private TextView tv_order_type;
    /**
     * Taken from the "id" extra, or copied from the intent entity in the type-"10" case. It is the
     * id sent with either request.
     */
    private String orderId;

    @Override
    protected void initView() {
        // findView resolves ids inside the content layout, so this must run after setContentView.
        super.initView();
        tv_state = (TextView) findView(R.id.order_state);
        lv_pay_method = (TextView) findView(R.id.pay_method);
        tv_must_pay = (TextView) findView(R.id.must_pay);
        tv_real_pay = (TextView) findView(R.id.real_pay);
        tv_order_type = (TextView) findView(R.id.order_type);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. getIntentData can call bindData synchronously, and bindData writes to
        // the TextViews that initView has just looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_no_goods);
        initView();
        getIntentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindData(){
        // Both steps read listEntity without a null check, so this runs only after the intent or a
        // response has supplied it.
        bindOrderMsg();
        bindPreferentialMsg();
    }

    private void bindOrderMsg() {
        lv_pay_method.setText(listEntity.orderPayText);
        String stateCode = listEntity.orderStatusKey;
        // Status colours: keys 1, 2 and 3 are green, 4 and 7 are blue, and 5 is red. Any other key
        // leaves the text colour as it already was.
        if ("1".equals(stateCode) || "2".equals(stateCode) || "3".equals(stateCode)) {
            tv_state.setTextColor(Color.parseColor("#6fbe41"));
        } else if ("4".equals(stateCode) || "7".equals(stateCode)) {
            tv_state.setTextColor(Color.parseColor("#2da8ee"));
        } else if ("5".equals(stateCode)) {
            tv_state.setTextColor(Color.parseColor("#ec3346"));
        }
        tv_state.setText(listEntity.orderStatusText);
        tv_order_type.setVisibility(View.VISIBLE);
        tv_order_type.setText(listEntity.orderTypeText);
        LinearLayout ll_order_msg = (LinearLayout) findViewById(R.id.order_msg);
        // Clearing first keeps the four rows from doubling if bindData runs again after a later
        // response. Each row is then added at a fixed index, 0 to 3.
        ll_order_msg.removeAllViews();
        ll_order_msg.addView(getContentView(R.string.order_number_text, listEntity.orderNo), 0);
        // createdTime holds seconds and is filled from the "created" field; multiplying by 1000
        // gives the milliseconds formatTimestamp expects, e.g. "1500000000" becomes 1500000000000.
        // A null or non-numeric value makes Long.parseLong throw.
        ll_order_msg.addView(getContentView(R.string.order_time_text, CommonUtils.formatTimestamp(Long.parseLong(listEntity.createdTime) * 1000, "yyyy-MM-dd HH:mm:ss")), 1);
        // For this key, getContentView ignores the passed value and builds the styled nickname and
        // grade text from listEntity itself.
        ll_order_msg.addView(getContentView(R.string.customer_nickname, listEntity.userNickname + listEntity.memberGrade), 2);
        ll_order_msg.addView(getContentView(R.string.telphone_number, listEntity.userMobile), 3);
    }

    private void bindPreferentialMsg() {
        // Double.valueOf needs a numeric value here. A value that does not parse throws before any
        // row is built.
        tv_must_pay.setText(context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(listEntity.shouldPay))));
        tv_real_pay.setText(context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(listEntity.payed))));
        LinearLayout ll_preferential_msg = (LinearLayout) findViewById(R.id.preferential_msg);
        // Rows 0 and 1 are always the goods total and the freight. Discount rows follow only when
        // their amount is nonzero.
        ll_preferential_msg.removeAllViews();
        ll_preferential_msg.addView(getContentView(R.string.goods_total_price, context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(listEntity.totalPrice)))), 0);
        ll_preferential_msg.addView(getContentView(R.string.freight_amount, context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(listEntity.deliveryFee)))), 1);
        // Converting to text lets zero be detected by spelling. Only "0", "0.0" and "0.00" count
        // as zero, so any other spelling, even of a zero amount, produces a row.
        String reductionDiscountStr = String.valueOf(listEntity.reductionDiscount);
        String redDiscountStr = String.valueOf(listEntity.redDiscount);
        String grouponDiscountStr = String.valueOf(listEntity.grouponDiscount);
        String pointDiscountStr = String.valueOf(listEntity.pointDiscount);
        String cardDiscountStr = String.valueOf(listEntity.cardDiscount);
        String memberDiscountStr = String.valueOf(listEntity.memberDiscountNum);
        String sellerCutStr = String.valueOf(listEntity.sellerCut);
        // The next free slot after total and freight. Each discount that is shown advances it, so
        // rows keep a fixed order: reduction, red, groupon, point, card, member, seller cut. For
        // example, if only red and card are nonzero, red goes to index 2 and card to index 3.
        int index = 2;
        if (!"0".equals(reductionDiscountStr) && !"0.0".equals(reductionDiscountStr) && !"0.00".equals(reductionDiscountStr)) {
            // Discounts are shown as negatives: a minus sign is put before the currency-formatted
            // amount.
            ll_preferential_msg.addView(getContentView(R.string.preferential_activities, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(reductionDiscountStr)))), index);
            index = index +1;
        }
        if (!"0".equals(redDiscountStr) && !"0.0".equals(redDiscountStr) && !"0.00".equals(redDiscountStr)) {
            ll_preferential_msg.addView(getContentView(R.string.red_preferential, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(redDiscountStr)))), index);
            index = index +1;
        }
        if (!"0".equals(grouponDiscountStr) && !"0.0".equals(grouponDiscountStr) && !"0.00".equals(grouponDiscountStr)) {
            ll_preferential_msg.addView(getContentView(R.string.head_of_the_preferential, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(grouponDiscountStr)))), index);
            index = index +1;
        }
        if (!"0".equals(pointDiscountStr) && !"0.0".equals(pointDiscountStr) && !"0.00".equals(pointDiscountStr)) {
            ll_preferential_msg.addView(getContentView(R.string.point_discount, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(pointDiscountStr)))), index);
            index = index +1;
        }
        if (!"0".equals(cardDiscountStr) && !"0.0".equals(cardDiscountStr) && !"0.00".equals(cardDiscountStr)) {
            ll_preferential_msg.addView(getContentView(R.string.card_volume_discount, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(cardDiscountStr)))), index);
            index = index +1;
        }
        if (!"0".equals(memberDiscountStr) && !"0.0".equals(memberDiscountStr) && !"0.00".equals(memberDiscountStr)) {
            ll_preferential_msg.addView(getContentView(R.string.member_discount, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(memberDiscountStr)))), index);
            index = index +1;
        }
        // Seller cut is the last row, so index is not advanced after it.
        if (!"0".equals(sellerCutStr) && !"0.0".equals(sellerCutStr) && !"0.00".equals(sellerCutStr)) {
            ll_preferential_msg.addView(getContentView(R.string.seller_cut, "-" + context.getString(R.string.currency_CNY_format, PriceUtil.formatPrice(Double.valueOf(sellerCutStr)))), index);
        }
    }

    /**
     * Builds one key/value row. keyStr is a string resource id, not text, and it is also compared
     * against R.string.customer_nickname to choose the special case below.
     */
    private View getContentView(int keyStr, String valueStr) {
        View view = LayoutInflater.from(this).inflate(R.layout.common_order_detail_item_others, null);
        TextView key = (TextView) view.findViewById(R.id.key);
        TextView value = (TextView) view.findViewById(R.id.value);
        key.setText(keyStr);
        if (keyStr == R.string.customer_nickname) {
            String memberGrade = listEntity.memberGrade;
            String nickName = listEntity.userNickname;
            // The literal text "null" is treated like a missing value, so neither the nickname nor
            // the grade ever shows the word.
            if ("null".equals(memberGrade) || memberGrade == null) {
                memberGrade = "";
            }
            if ("null".equals(nickName) || nickName == null) {
                nickName = "";
            }
            String memberStr = "";
            // The full-width space separator is added only when there is a grade. A nickname on
            // its own gets no trailing gap.
            if (!TextUtils.isEmpty(memberGrade)) {
                memberStr = "　" + memberGrade;
            }
            // Both parts are HTML-escaped before Html.fromHtml. A nickname containing characters
            // such as "<" or "&" is therefore shown literally, not read as markup. The nickname is
            // grey and the grade is red.
            value.setText(Html.fromHtml("<font color=\"#989898\">" + TextUtils.htmlEncode(nickName) + "</font>" +
                    "<font color=\"#f34b39\">" + TextUtils.htmlEncode(memberStr)  + "</font>"));
        } else {
            value.setText(valueStr);
        }
        return view;
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A non-empty "id" extra takes priority. The "order" extra is read only when it is
        // missing.
        orderId = intent.getStringExtra("id");
        if (!TextUtils.isEmpty(orderId)) {
            requestOrderOperation(REQUEST_ORDER_DETAIL);
        } else {
            // In this branch the "order" extra must be present, because its fields are read on the
            // next line.
            listEntity = (OrderDetailEntity) intent.getSerializableExtra("order");
            String status = listEntity.orderStatusKey;
            // A type-"10" order with status "1" is refreshed through the sync-status request
            // before anything is shown. All other passed-in orders are bound immediately without a
            // network call.
            if ("10".equals(listEntity.orderType) && "1".equals(status)) {
                orderId = listEntity.orderId;
                requestOrderOperation(REQUEST_ORDER_DETAIL_OTHERS);
            } else {
                bindData();
            }
        }
    }

    @Override
    public void onSuccess(int operation, String jsonStr) {
        // The reply must be a JSON object with "errcode". Only "0" means success. Any other code
        // shows "errmsg" in a toast and leaves the screen unbound.
        com.alibaba.fastjson.JSONObject resultWrapper = JSON.parseObject(jsonStr);
        final String code = resultWrapper.getString("errcode");
        if ("0".equals(code)) {
            switch (operation) {
                case REQUEST_ORDER_DETAIL:
                    JSONObject dataObject = resultWrapper.getJSONObject("data");
                    parsingData(dataObject);
                    break;
                case REQUEST_ORDER_DETAIL_OTHERS:
                    JSONObject dataObjectTemp = resultWrapper.getJSONObject("data");
                    // The sync-status reply wraps the order one level deeper, under data.order,
                    // than the plain detail reply does.
                    JSONObject orderTemp = dataObjectTemp.getJSONObject("order");
                    parsingData(orderTemp);
                    break;
            }
        } else {
            Toast.makeText(context, resultWrapper.getString("errmsg"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(int operation, int code, String errorResp) {

    }

    private void parsingData(final com.alibaba.fastjson.JSONObject object) {
        // Each call replaces listEntity with a fresh entity. Fields missing from the reply stay
        // unset rather than keeping old values.
        listEntity = new OrderDetailEntity();
        listEntity.orderId = object.getString("id");
        listEntity.orderStatusKey = object.getString("orderStatusKey");
        listEntity.orderTypeText = object.getString("orderTypeText");
        listEntity.orderType = object.getString("order_type");
        listEntity.pickupTypeText = object.getString("pickup_type_text");
        listEntity.createdTime = object.getString("created");
        listEntity.orderNo = object.getString("order_no");
        // Every monetary field goes through PriceUtil.fenToYuan. The bind methods then format the
        // converted values with PriceUtil.formatPrice.
        listEntity.totalPrice = PriceUtil.fenToYuan(object.getString("total_price"));
        listEntity.orderStatusText = object.getString("orderStatusText");
        listEntity.orderPayText = object.getString("orderPayText");
        // pickup_type_text fills both pickupTypeText and pickupTypeLabel.
        listEntity.pickupTypeLabel = object.getString("pickup_type_text");
        listEntity.pickupCode = object.getString("pickup_code");
        listEntity.pointDiscount = PriceUtil.fenToYuan(object.getString("point_discount"));
        listEntity.redDiscount = PriceUtil.fenToYuan(object.getString("red_discount"));
        listEntity.reductionDiscount = PriceUtil.fenToYuan(object.getString("reduction_discount"));
        listEntity.memberDiscountNum = PriceUtil.fenToYuan(object.getString("member_discount_num"));
        listEntity.grouponDiscount = PriceUtil.fenToYuan(object.getString("groupon_discount"));
        listEntity.cardDiscount = PriceUtil.fenToYuan(object.getString("card_discount"));
        listEntity.sellerCut = PriceUtil.fenToYuan(object.getString("seller_cut"));
        listEntity.shouldPay = PriceUtil.fenToYuan(object.getString("should_pay"));
        listEntity.sellerMark = object.getString("seller_mark");
        listEntity.customerMark = object.getString("customer_mark");
        listEntity.pickupType = object.getString("pickup_type");
        listEntity.orderPayKey = object.getString("orderPayKey");
        listEntity.pickupDate = object.getString("pickup_date");
        listEntity.deliveryFee = PriceUtil.fenToYuan(object.getString("delivery_fee"));
        listEntity.payed = PriceUtil.fenToYuan(object.getString("payed"));
        listEntity.orderProductNum = object.getString("orderProductNum");
        listEntity.orderDelivery = object.getJSONObject("orderDelivery") != null ? object.getJSONObject("orderDelivery") : null;
        // wxUserInfos must be present. Its fields are read without a null check.
        com.alibaba.fastjson.JSONObject userInfoJsonObject = object.getJSONObject("wxUserInfos");
        listEntity.userNickname = userInfoJsonObject.getString("nickname");
        listEntity.userHeadUrl = userInfoJsonObject.getString("headimgurl");
        listEntity.memberGrade = userInfoJsonObject.getString("memberGradeName");
        listEntity.userMobile = userInfoJsonObject.getString("mobile");
        JSONArray orderArray = object.getJSONArray("orderDetails");
        List<OrderItemEntity> orderItems = new ArrayList<>();
        // orderDetails is optional. When it is absent or empty, orderItems stays an empty list
        // rather than null.
        if (orderArray != null && orderArray.size() != 0) {
            for (int i = 0, len = orderArray.size(); i < len; i++) {
                OrderItemEntity orderItemEntity = new OrderItemEntity();
                JSONObject orderObject = orderArray.getJSONObject(i);
                orderItemEntity.id = orderObject.getString("id");
                orderItemEntity.imageUrl = orderObject.getString("img");
                orderItemEntity.num = orderObject.getString("num");
                orderItemEntity.price = PriceUtil.fenToYuan(orderObject.getString("price"));
                orderItemEntity.productId = orderObject.getString("product_id");
                orderItemEntity.productName = orderObject.getString("product_name");
                JSONObject kindObject = orderObject.getJSONObject("kinds");
                StringBuilder builder = new StringBuilder();
                if (kindObject != null) {
                    Iterator iterator = kindObject.keySet().iterator();
                    while(iterator.hasNext()){
                        // The separator goes before every pair except the first, so the text never
                        // starts with a space.
                        if (builder.length() != 0) {
                            builder.append("　");
                        }
                        String key = iterator.next().toString();
                        builder.append(key);
                        builder.append(":" + kindObject.getString(key));
                    }
                }
                orderItemEntity.kinds = builder.toString();
                orderItems.add(orderItemEntity);
            }
        }
        // The items are stored on the entity, but neither binding method reads them.
        listEntity.orderItems = orderItems;
        // Binding happens here, so every successful reply redraws both sections with the new data.
        bindData();
    }

    private void requestOrderOperation(final int requestCode) {
        switch (requestCode) {
            case REQUEST_ORDER_DETAIL:
                // The detail request goes through ShopApi's dedicated method, with this activity
                // as the callback.
                ShopApi.getInstance().getOrderDetail(this, orderId, requestCode, this);
                break;
            case REQUEST_ORDER_DETAIL_OTHERS:
                // The sync-status call is built by hand: a GET request with the order id as its
                // only parameter, to a URL with the access token appended.
                HttpParams httpParams = new HttpParams();
                httpParams.put("id", orderId);
                RequestConfig config = new RequestConfig();
                config.params = httpParams;
                config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/payment/sync-status");
                config.callback = this;
                // requestCode comes back to onSuccess.
                config.requestCode = requestCode;
                config.method = "GET";
                // The sendRequest call passes true along with a please-wait string resource.
                ShopApi.getInstance().sendRequest(this, config, true, getResources().getString(R.string.please_wai));
                break;
        }
    }

}
