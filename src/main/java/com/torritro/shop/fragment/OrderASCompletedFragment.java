package com.torritro.shop.fragment;

/**
 * Completed after-sale records (已完成): _status "3". Every request made here passes that value.
 */
public class OrderASCompletedFragment extends OrderASInApplicationFragment {
    public OrderASCompletedFragment() {
        status = "3";
    }
}
