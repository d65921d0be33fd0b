/*
 * Shows an order's customer, status, source type, payment and price breakdown as key/value rows in
 * three groups. When the intent carries an orderId the data is fetched from the network; otherwise
 * a serialized OrderEntity extra is used directly, and onNewIntent repeats the same choice.
 * Network data goes through parsingRequestData, which divides every money field by 100, and then
 * UpdateView builds the rows. UpdateView clears each group before filling it, so a repeated call
 * replaces the rows instead of adding to them.
 */
package com.torritro.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.OrderEntity;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.PriceUtil;

public class OrderDetailActivity extends ShopActivity implements View.OnClickListener, RequestCallback {



    private LinearLayout lin_item_one;
    private LinearLayout lin_item_two;
    private LinearLayout lin_item_three;
    private TextView pay_num;
    private TextView pay_text;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initView();
        getIntentData(getIntent());
    }

    /**
     * 获取传过来的参数：有订单Id时从网络获取订单详情，否则直接使用传过来的订单
     */
    private void getIntentData(Intent intent) {
        // An empty or missing orderId takes the extra path; a non-empty one ignores any order
        // extra.
        String orderId = intent.getStringExtra("orderId");
        if (!TextUtils.isEmpty(orderId)) {
            getOrderDetail(orderId);
        } else {
            OrderEntity orderEntity = (OrderEntity) intent.getSerializableExtra("order");
            UpdateView(orderEntity);
        }


    }

    /**
     * Fetches the order by id with GET. requestCode 0 is the only code this screen uses, so
     * onSuccess does not check it.
     */
    private void getOrderDetail(String orderId) {
        ShopApi api = ShopApi.getInstance();
        HttpParams params = new HttpParams();
        params.put("id", orderId);
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/order/get");
        config.method = "GET";
        config.callback = this;
        config.requestCode = 0;
        api.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
    }

    /**
     * Rows are added at explicit indexes in the order they are built, so each index must equal the
     * group's current child count. Dropping a row without shifting the later indexes would make
     * addView throw IndexOutOfBoundsException.
     */
    private void UpdateView(OrderEntity order) {
        View view;
        Resources resources = getResources();
        lin_item_one.removeAllViews();
        view = getContentView(R.string.customer_nickname, "", order.getUserName());
        lin_item_one.addView(view, 0);
        view = getContentView(R.string.member_lever, "", order.getUserLever());
        lin_item_one.addView(view, 1);
        view = getContentView(R.string.order_shop, "", order.getShopSubName());
        lin_item_one.addView(view, 2);

        lin_item_two.removeAllViews();
        String orderType = order.getOrderType();
        // Each known order_status code picks a status string and a text colour; any other code
        // shows an empty value in #fa4a4d.
        if ("5".equals(orderType)) {
            view = getContentView(R.string.order_state, "#0bbc0a", resources.getString(R.string.order_completed));
            lin_item_two.addView(view, 0);
        } else if ("1".equals(orderType)) {
            view = getContentView(R.string.order_state, "#fa4a4d", resources.getString(R.string.order_obligation));
            lin_item_two.addView(view, 0);
        } else if ("21".equals(orderType)) {
            view = getContentView(R.string.order_state, "#0bbc0a", resources.getString(R.string.refund_after));
            lin_item_two.addView(view, 0);
        } else if ("22".equals(orderType)) {
            view = getContentView(R.string.order_state, "#fa4a4d", resources.getString(R.string.refund_ing));
            lin_item_two.addView(view, 0);
        } else if ("6".equals(orderType)) {
            view = getContentView(R.string.order_state, "#666666", resources.getString(R.string.order_cancel));
            lin_item_two.addView(view, 0);
        } else if ("7".equals(orderType)) {
            view = getContentView(R.string.order_state, "#666666", resources.getString(R.string.order_close));
            lin_item_two.addView(view, 0);
        } else if ("2".equals(orderType)) {
            view = getContentView(R.string.order_state, "#fa4a4d", resources.getString(R.string.pay_some));
            lin_item_two.addView(view, 0);
        } else if ("3".equals(orderType)) {
            view = getContentView(R.string.order_state, "#fa4a4d", resources.getString(R.string.pay_ing));
            lin_item_two.addView(view, 0);
        } else if ("4".equals(orderType)) {
            view = getContentView(R.string.order_state, "#20ba23", resources.getString(R.string.pay_already));
            lin_item_two.addView(view, 0);
        } else {
            view = getContentView(R.string.order_state, "#fa4a4d", "");
            lin_item_two.addView(view, 0);
        }

        String orderFrom = order.getOrderFrom();
        // order_type codes map to type labels at index 1, right after the status row; an unknown
        // code gives an empty value.
        if ("4".equals(orderFrom)) {
            view = getContentView(R.string.order_type, "", resources.getString(R.string.pay_for_pos));
            lin_item_two.addView(view, 1);
        } else if ("5".equals(orderFrom)) {
            view = getContentView(R.string.order_type, "", resources.getString(R.string.pos_order));
            lin_item_two.addView(view, 1);
        } else if ("7".equals(orderFrom)) {
            view = getContentView(R.string.order_type, "", resources.getString(R.string.sao_order));
            lin_item_two.addView(view, 1);
        } else if ("1".equals(orderFrom)) {
            view = getContentView(R.string.order_type, "", resources.getString(R.string.normal_order));
            lin_item_two.addView(view, 1);
        } else if ("8".equals(orderFrom)) {
            view = getContentView(R.string.order_type, "", resources.getString(R.string.group_order));
            lin_item_two.addView(view, 1);
        } else if ("2".equals(orderFrom)) {
            view = getContentView(R.string.order_type, "", resources.getString(R.string.second_order));
            lin_item_two.addView(view, 1);
        } else if ("10".equals(orderFrom)) {
            view = getContentView(R.string.order_type, "", resources.getString(R.string.order_type_sao_in));
            lin_item_two.addView(view, 1);
        } else {
            view = getContentView(R.string.order_type, "", "");
            lin_item_two.addView(view, 1);
        }
        //付款方式放在第二组，为空时不显示该行
        if (TextUtils.isEmpty(order.getPayType())) {
            // Without a pay type, the number and time rows move up to indexes 2 and 3.
            view = getContentView(R.string.order_number_text, "", order.getOrderNum());
            lin_item_two.addView(view, 2);
            // getCreatedTime holds seconds; multiplying by 1000 gives the milliseconds that
            // formatTimestamp expects.
            view = getContentView(R.string.order_time_text, "", CommonUtils.formatTimestamp(order.getCreatedTime() * 1000, "yyyy-MM-dd HH:mm:ss"));
            lin_item_two.addView(view, 3);
        } else {
            view = getContentView(R.string.order_pay_type, "", order.getPayType());
            lin_item_two.addView(view, 2);

            view = getContentView(R.string.order_number_text, "", order.getOrderNum());
            lin_item_two.addView(view, 3);
            view = getContentView(R.string.order_time_text, "", CommonUtils.formatTimestamp(order.getCreatedTime() * 1000, "yyyy-MM-dd HH:mm:ss"));
            lin_item_two.addView(view, 4);
        }

        lin_item_three.removeAllViews();
        // Every discount row gets a minus prefix and is shown even when its amount is zero;
        // PriceUtil formats each value.
        view = getContentView(R.string.goods_account, "", "￥" + PriceUtil.formatPrice(order.getTotalPrice()));
        lin_item_three.addView(view, 0);
        view = getContentView(R.string.member_preferential, "", "-￥" + PriceUtil.formatPrice(order.getMemberDiscountNum()));
        lin_item_three.addView(view, 1);
        view = getContentView(R.string.card_stock_preferential, "", "-￥" + PriceUtil.formatPrice(order.getDiscount()));
        lin_item_three.addView(view, 2);
        view = getContentView(R.string.reduction_discount, "", "-￥" + PriceUtil.formatPrice(order.getReductionDiscount()));
        lin_item_three.addView(view, 3);
        view = getContentView(R.string.point_discount, "", "-￥" + PriceUtil.formatPrice(order.getPointDiscount()));
        lin_item_three.addView(view, 4);

        // The label above the total depends on the status code: 5 and 4 share one label, 21 and 22
        // share another, 1 has its own, and every other code falls to the default.
        if ("5".equals(orderType)) {
            pay_text.setText(R.string.already_pay);
        } else if ("1".equals(orderType)) {
            pay_text.setText(R.string.to_pay_the_amount);
        } else if ("21".equals(orderType)) {
            pay_text.setText(R.string.refund_amount_text);
        } else if ("22".equals(orderType)) {
            pay_text.setText(R.string.refund_amount_text);
        } else if ("4".equals(orderType)) {
            pay_text.setText(R.string.already_pay);
        } else {
            pay_text.setText(R.string.obligation_refund_pay);
        }

        // On the network path getOrderPay already holds should_pay divided by 100.
        pay_num.setText("￥" + PriceUtil.formatPrice(order.getOrderPay()));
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

    @Override protected void initView() {
        super.initView();
        TextView title = (TextView) findView(R.id.tx_title);
        title.setText(R.string.order_detail);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        findView(R.id.bt_back).setVisibility(View.VISIBLE);
        findView(R.id.bt_back).setOnClickListener(this);
        lin_item_one = (LinearLayout) findView(R.id.lin_item_one);
        lin_item_two = (LinearLayout) findView(R.id.lin_item_two);
        lin_item_three = (LinearLayout) findView(R.id.lin_item_three);
        pay_text = (TextView) findView(R.id.pay_text);
        pay_num = (TextView) findView(R.id.pay_num);
    }

    @Override protected void initListener() {
        super.initListener();

    }


    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
    }

    /**
     * Inflates one key/value row without a parent. An empty colour keeps the layout's default text
     * colour; any other value must be a string Color.parseColor accepts, such as "#0bbc0a", or it
     * throws IllegalArgumentException.
     */
    private View getContentView(int key, String color, String value) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.common_order_detail_item, null);
        TextView keyTextView = (TextView) view.findViewById(R.id.key);
        TextView valueTextView = (TextView) view.findViewById(R.id.value);
        if (!"".equals(color)) {
            valueTextView.setTextColor(Color.parseColor(color));
        }
        keyTextView.setText(key);
        valueTextView.setText(value);
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
    }


    @Override
    public void onFailure(int requestId, int httpCode, String errorMessage) {

    }

    @Override
    public void onSuccess(int requestId, String responseString) {
        // Only errcode "0" updates the view; any other response leaves the current rows as they
        // are.
        JSONObject jsonObject = JSON.parseObject(responseString);
        if ("0".equals(jsonObject.getString("errcode"))) {
            OrderEntity order = parsingRequestData(jsonObject);
            UpdateView(order);
        }
    }

    /**
     * @param json 把网络返回的订单数据解析成订单实体
     */
    private OrderEntity parsingRequestData(JSONObject json) {
        // Reads the fields from the nested "data" object. order_type is stored as orderFrom and
        // order_status as orderType, which is how UpdateView reads them.
        OrderEntity order = new OrderEntity();
        JSONObject data = json.getJSONObject("data");
        order.setOrderId(data.getString("id"));
        // Money fields are divided by 100 as doubles, so a should_pay of 1999 becomes 19.99.
        order.setOrderPay(data.getDouble("should_pay") / 100);
        // Stored in seconds; UpdateView multiplies by 1000 before formatting.
        order.setCreatedTime(data.getLong("created"));
        order.setOrderFrom(data.getString("order_type"));

        order.setUserHead(data.getString("headimgurl"));
        order.setUserLever(data.getString("member_grade_name"));
        order.setAfterSaleType(data.getString("after_sales_happend"));
        order.setRefund_status(data.getString("refund_status"));
        order.setPayType(data.getString("pay_type"));
        order.setUid(data.getString("uid"));
        order.setUserName(data.getString("user_name"));
        order.setOrderNum(data.getString("order_no"));
        order.setOrderType(data.getString("order_status"));
        order.setShopSubName(data.getString("shop_sub_name"));
        // The other amounts get the same division, so member_discount_num 250 becomes 2.5.
        // member_discount is kept as a raw string.
        order.setDiscount(data.getDouble("discount") / 100);
        order.setMemberDiscount(data.getString("member_discount"));
        order.setMemberDiscountNum(data.getDouble("member_discount_num") / 100);
        order.setTotalPrice(data.getDouble("total_price") / 100);
        order.setPointDiscount(data.getDouble("point_discount") / 100);
        order.setReductionDiscount(data.getDouble("reduction_discount") / 100);
        return order;
    }
}
