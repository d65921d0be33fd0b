/*
 * Callbacks fired when a touch drag on a wheel begins and when it ends.
 */
package com.torritro.shop.view.wheel;

/**
 * 滚轮开始和结束滚动的监听
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
