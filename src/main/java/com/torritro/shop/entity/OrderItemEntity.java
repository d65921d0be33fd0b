/*
 * Holds one product line of an order, with every field as a string, and is Java-serializable.
 */
package com.torritro.shop.entity;

import java.io.Serializable;

/**
 * 订单中的一件商品
 */
public class OrderItemEntity implements Serializable {
    public String id;
    public String imageUrl;
    public String num;
    public String price; // 单价(元)
    public String productId;
    public String productName;
    public String kinds; // 规格, 如 "颜色:红　尺码:L"
}
