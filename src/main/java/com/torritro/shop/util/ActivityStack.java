/*
 * Lazily creates one shared instance on the first getInstance call; the public static
 * activityStack field is never assigned by this class, so it stays null until set elsewhere.
 */
package com.torritro.shop.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈
 */
public final class ActivityStack {
    public static Stack<Activity> activityStack;//列表
    private static ActivityStack instance;//静态 唯一

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private ActivityStack() {
    }
}
