/*
 * Parses one refund record from JSON into a row with viewType 1. It converts refund_amount through
 * PriceUtil.fenToYuan and keeps the related order as a raw JSONObject.
 */
package com.torritro.shop.entity;

import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.util.PriceUtil;

import java.io.Serializable;

public final class RefundEntity implements Serializable {

    public int viewType; // 1 for refund data

    public String id;
    public String processingState;
    public String serviceNo;
    public String status;
    public String type;
    public String typeText;
    public String autoFlag;

    public String refundReason;
    public String refundReasonText;
    public String refundAmount;
    public String dealText;
    public String result;

    public long createdTime;

    public JSONObject orderJson;

    public static RefundEntity fromJson(JSONObject jsonObject) {
        RefundEntity entity = new RefundEntity();

        entity.viewType = 1;
        entity.id = jsonObject.getString("id");
        // getLongValue gives 0 when created is absent or null, so createdTime always gets a
        // number.
        entity.createdTime = jsonObject.getLongValue("created");
        entity.dealText = jsonObject.getString("deal_order_text");
        entity.refundReasonText = jsonObject.getString("refund_reason_text");
        // The nested order stays unparsed and is null when the key is absent, so callers must read
        // it themselves.
        entity.orderJson = jsonObject.getJSONObject("order");
        entity.refundAmount = PriceUtil.fenToYuan(jsonObject.getString("refund_amount"));
        entity.serviceNo = jsonObject.getString("service_no");
        entity.typeText = jsonObject.getString("type_text");
        // autoFlag comes from the key auto; refundReason and refundReasonText come from separate
        // keys, and neither is derived from the other.
        entity.autoFlag = jsonObject.getString("auto");
        entity.processingState = jsonObject.getString("processing_state");
        entity.refundReason = jsonObject.getString("refund_reason");
        entity.result = jsonObject.getString("result");
        entity.status = jsonObject.getString("status");
        entity.type = jsonObject.getString("type");

        return entity;
    }
}
