/*
 * Parses one order's JSON into a flat row object that also holds the buyer's details and the
 * order's line items. fromJson copies the plain string fields as they are and passes the price and
 * discount fields through PriceUtil.fenToYuan. It reads the buyer data from the nested wxUserInfos
 * object and builds one OrderItemEntity per orderDetails entry, flattening that entry's kinds
 * object into a single text. itemType is 1 for every row built here.
 */
package com.torritro.shop.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.util.PriceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 详情是设计订单和相关用户信息的信息
 */
public final class OrderDetailEntity implements Serializable {
    public int itemType; // view type, 1 for an order

    /**
     * orderId is read from the key id, and orderNo from order_no; they are separate values.
     */
    public String orderId;
    public String orderNo;
    public String orderStatusKey;
    public String orderStatusText;
    public String orderPayKey;
    public String orderPayText;
    public String orderType;
    public String orderTypeText;
    public String orderProductNum;
    public String totalPrice;
    public String deliveryFee;
    public String pickupDate;
    public String payed;
    public String pickupCode;
    public String pickupType;
    public String pickupTypeText;
    public String pickupTypeLabel; // 同pickupTypeText
    public String pointDiscount;
    public String redDiscount; // 红包优惠
    public String reductionDiscount; // 满减优惠
    public String sellerCut;
    public String shouldPay;
    public String memberDiscountNum;
    public String grouponDiscount; // 参团优惠
    public String cardDiscount; // 店铺会员卡优惠

    public String sellerMark;
    public String customerMark;
    public JSONObject orderDelivery; // 收货人信息
    public String createdTime;

    /**
     * Never null after fromJson: an absent or empty orderDetails array gives an empty list.
     */
    public List<OrderItemEntity> orderItems; // 订单中商品明细

    // user information
    public String userNickname;
    public String userMobile;
    public String userHeadUrl;
    public String memberGrade;

    /**
     * Precondition: jsonObject must be non-null, or the first getString on it throws
     * NullPointerException.
     */
    public static OrderDetailEntity fromJson(JSONObject jsonObject) {
        OrderDetailEntity entity = new OrderDetailEntity();

        entity.itemType = 1;
        // fastjson's getString returns null for an absent key, so missing string fields stay null.
        entity.orderId = jsonObject.getString("id");
        entity.orderStatusKey = jsonObject.getString("orderStatusKey");
        // Key names mix camelCase (orderStatusKey, orderTypeText) and snake_case (order_type,
        // pickup_type_text); each key must match the server JSON exactly, and renaming a field
        // here does not change which key is read.
        entity.orderTypeText = jsonObject.getString("orderTypeText");
        entity.orderType = jsonObject.getString("order_type");
        entity.pickupTypeText = jsonObject.getString("pickup_type_text");
        entity.createdTime = jsonObject.getString("created");
        entity.orderNo = jsonObject.getString("order_no");
        entity.totalPrice = PriceUtil.fenToYuan(jsonObject.getString("total_price"));
        entity.orderStatusText = jsonObject.getString("orderStatusText");
        entity.orderPayText = jsonObject.getString("orderPayText");
        entity.pickupTypeLabel = jsonObject.getString("pickup_type_text");
        entity.pickupCode = jsonObject.getString("pickup_code");
        entity.pointDiscount = PriceUtil.fenToYuan(jsonObject.getString("point_discount"));
        entity.redDiscount = PriceUtil.fenToYuan(jsonObject.getString("red_discount"));
        entity.reductionDiscount = PriceUtil.fenToYuan(jsonObject.getString("reduction_discount"));
        entity.sellerCut = PriceUtil.fenToYuan(jsonObject.getString("seller_cut"));
        entity.shouldPay = PriceUtil.fenToYuan(jsonObject.getString("should_pay"));
        entity.memberDiscountNum = PriceUtil.fenToYuan(jsonObject.getString("member_discount_num"));
        entity.grouponDiscount = PriceUtil.fenToYuan(jsonObject.getString("groupon_discount"));
        entity.cardDiscount = PriceUtil.fenToYuan(jsonObject.getString("card_discount"));
        entity.sellerMark = jsonObject.getString("seller_mark");
        entity.customerMark = jsonObject.getString("customer_mark");
        entity.pickupType = jsonObject.getString("pickup_type");
        entity.orderPayKey = jsonObject.getString("orderPayKey");
        entity.pickupDate = jsonObject.getString("pickup_date");
        // orderProductNum is kept as raw text and is not converted, unlike the price fields around
        // it.
        entity.orderProductNum = jsonObject.getString("orderProductNum");
        entity.deliveryFee = PriceUtil.fenToYuan(jsonObject.getString("delivery_fee"));
        entity.payed = PriceUtil.fenToYuan(jsonObject.getString("payed"));

        // Both branches store the same thing: the orderDelivery object, or null when the key is
        // absent.
        if (jsonObject.getJSONObject("orderDelivery") != null) {
            entity.orderDelivery = jsonObject.getJSONObject("orderDelivery");
        } else {
            entity.orderDelivery = null;
        }

        // wxUserInfos is required: when it is absent, userInfoJson is null, the next line throws
        // NullPointerException and no entity is returned.
        JSONObject userInfoJson = jsonObject.getJSONObject("wxUserInfos");
        entity.userNickname = userInfoJson.getString("nickname");
        entity.userHeadUrl = userInfoJson.getString("headimgurl");
        entity.memberGrade = userInfoJson.getString("memberGradeName");
        entity.userMobile = userInfoJson.getString("mobile");

        JSONArray orderDetailsJson = jsonObject.getJSONArray("orderDetails");
        List<OrderItemEntity> orderDetails = new ArrayList<>();
        // The null test comes first, so an absent orderDetails never reaches size().
        if (orderDetailsJson != null && orderDetailsJson.size() != 0) {
            for (int i = 0; i < orderDetailsJson.size(); i++) {
                OrderItemEntity orderItem = new OrderItemEntity();
                JSONObject orderDetailJson = orderDetailsJson.getJSONObject(i);

                orderItem.id = orderDetailJson.getString("id");
                orderItem.imageUrl = orderDetailJson.getString("img");
                orderItem.num = orderDetailJson.getString("num");
                // Item prices get the same fenToYuan conversion as the order totals, while num
                // stays raw text.
                orderItem.price = PriceUtil.fenToYuan(orderDetailJson.getString("price"));
                orderItem.productId = orderDetailJson.getString("product_id");
                orderItem.productName = orderDetailJson.getString("product_name");

                // join the product's kinds as "key:value" pairs separated by ideographic spaces;
                // an entry without kinds gets an empty text
                JSONObject propertyJson = orderDetailJson.getJSONObject("kinds");
                StringBuilder sb = new StringBuilder();
                if (propertyJson != null) {
                    for (Object key : propertyJson.keySet()) {
                        // The ideographic space goes only between pairs, never before the first
                        // one.
                        if (sb.length() != 0) {
                            sb.append("　");
                        }
                        sb.append(key.toString());
                        // getString turns non-string values into text, so 2 becomes "2"; a null
                        // value gives "key:null" through string concatenation.
                        sb.append(":" + propertyJson.getString(key.toString()));
                    }
                }
                orderItem.kinds = sb.toString();

                orderDetails.add(orderItem);
            }
        }
        entity.orderItems = orderDetails;

        return entity;
    }

}
