// Stand-in for Fresco's controller listener; all its calls run on the main thread.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener {
    public void onSubmit(String id, Object callerContext) {
    }

    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
    }

    public void onFailure(String id, Throwable throwable) {
    }
}
