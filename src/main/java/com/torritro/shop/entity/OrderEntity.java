/*
 * Serializable order summary with package-private fields and one getter and one setter per field;
 * it holds no parsing logic of its own. Amounts and discounts are doubles and the created and
 * modified times are longs, unlike the string fields of OrderDetailEntity. Code in the same
 * package can set the fields directly and bypass the setters.
 */
package com.torritro.shop.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class OrderEntity implements Serializable {
    /**
     * The fields carry no access modifier, so code anywhere in com.torritro.shop.entity can read
     * and write them; outside that package only the accessors work.
     */
    String orderFrom;
    String orderNum;
    /**
     * All amounts are plain doubles, so arithmetic on them can carry binary rounding: 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    double discount;
    double memberDiscountNum;
    String afterSaleType;
    /**
     * Time values are longs; their unit is whatever the producer supplies, because nothing here
     * converts them.
     */
    long createdTime;
    String orderId;
    long modifiedTime;
    double orderPay;
    String orderType;
    String payType;
    /**
     * pointDiscount and reductionDiscount are separate doubles, and nothing here adds them into
     * discount.
     */
    double pointDiscount;
    double reductionDiscount;
    String shopName;
    String shopSubName;
    String uid;
    String userHead;
    String userLever;
    double totalPrice;
    String userName;
    /**
     * refund_status keeps its underscore in the accessor names getRefund_status and
     * setRefund_status, so renaming the field means renaming both accessors.
     */
    String refund_status;
    /**
     * memberDiscount is text while memberDiscountNum is a double; they are set independently and
     * nothing keeps them in step.
     */
    String memberDiscount;

    public String getAfterSaleType() {
        return afterSaleType;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public double getDiscount() {
        return discount;
    }

    public String getMemberDiscount() {
        return memberDiscount;
    }

    public double getMemberDiscountNum() {
        return memberDiscountNum;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getOrderFrom() {
        return orderFrom;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public double getOrderPay() {
        return orderPay;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPayType() {
        return payType;
    }

    public double getPointDiscount() {
        return pointDiscount;
    }

    public double getReductionDiscount() {
        return reductionDiscount;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopSubName() {
        return shopSubName;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public String getUid() {
        return uid;
    }

    public String getUserHead() {
        return userHead;
    }

    public String getUserLever() {
        return userLever;
    }

    public String getUserName() {
        return userName;
    }

    public void setAfterSaleType(String afterSaleType) {
        this.afterSaleType = afterSaleType;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setMemberDiscount(String memberDiscount) {
        this.memberDiscount = memberDiscount;
    }

    public void setMemberDiscountNum(double memberDiscountNum) {
        this.memberDiscountNum = memberDiscountNum;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setOrderFrom(String orderFrom) {
        this.orderFrom = orderFrom;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setOrderPay(double orderPay) {
        this.orderPay = orderPay;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPointDiscount(double pointDiscount) {
        this.pointDiscount = pointDiscount;
    }

    public void setReductionDiscount(double reductionDiscount) {
        this.reductionDiscount = reductionDiscount;
    }

    public void setRefund_status(String refund_status) {
        this.refund_status = refund_status;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopSubName(String shopSubName) {
        this.shopSubName = shopSubName;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setUserLever(String userLever) {
        this.userLever = userLever;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
