/*
 * Subclasses Fresco's SimpleDraweeView without adding behaviour. Each constructor passes its
 * arguments straight to the matching superclass constructor, so the class works in layouts and in
 * code wherever a drawee view is needed, as LoadingDialog uses it for its icon.
 */
package com.torritro.shop.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageViewWrapper extends SimpleDraweeView {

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
     * Adds a default style resource to the attribute-based form.
     */
    public ImageViewWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lets code pass in a ready-made hierarchy object.
     */
    public ImageViewWrapper(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }
}
