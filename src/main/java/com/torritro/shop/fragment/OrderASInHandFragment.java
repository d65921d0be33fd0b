package com.torritro.shop.fragment;

/**
 * After-sale records in hand (处理中): _status "2". Every request made here passes that value.
 */
public class OrderASInHandFragment extends OrderASInApplicationFragment {
    public OrderASInHandFragment() {
        status = "2";
    }
}
