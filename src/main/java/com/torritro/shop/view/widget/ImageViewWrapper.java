package com.torritro.shop.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.d.e.a_2;
import com.facebook.d.h.e;

/**
 * Each constructor only forwards to the superclass with the same arguments.
 */
public class ImageViewWrapper extends e {

    /**
     * 通过代码实例化
     */
    public ImageViewWrapper(Context context) {
        super(context);
    }

    /**
     * 在XML中被调用
     */
    public ImageViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在XML中被调用
     */
    public ImageViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument view constructor that the platform calls with a default style resource.
     */
    public ImageViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lets code pass in a ready-made hierarchy object of type a_2.
     */
    public ImageViewWrapper(Context context, a_2 hierarchy) {
        super(context, hierarchy);
    }
}
