/*
 * Builds one product row from JSON: itemType is fixed at 1, show_price goes through
 * PriceUtil.fenToYuan, and the other fields are copied as text.
 */
package com.torritro.shop.entity;

import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.util.PriceUtil;

import java.io.Serializable;

public final class ProductEntity implements Serializable {

    // view type, 1 for a product
    public int itemType;

    public String productId;
    public String productName;
    public String imageUrl;
    public String showPrice;
    /**
     * sales has no access modifier and no getter, so only code in com.torritro.shop.entity can
     * read it.
     */
    String sales;
    public String reserves;
    public String shippingStatus;
    public String selfPickupStatus;
    public String status;

    public static ProductEntity fromJson(JSONObject jsonObject) {
        ProductEntity entity = new ProductEntity();

        entity.itemType = 1;

        entity.productId = jsonObject.getString("id");
        entity.productName = jsonObject.getString("name");
        entity.imageUrl = jsonObject.getString("img");
        entity.showPrice = PriceUtil.fenToYuan(jsonObject.getString("show_price"));
        entity.sales = jsonObject.getString("sales");
        entity.reserves = jsonObject.getString("reserves");
        // The status fields stay raw text with no conversion to boolean, unlike the flags UserInfo
        // derives from keys of the same names.
        entity.shippingStatus = jsonObject.getString("shipping_status");
        entity.selfPickupStatus = jsonObject.getString("self_pickup_status");
        entity.status = jsonObject.getString("status");

        return entity;
    }

}
