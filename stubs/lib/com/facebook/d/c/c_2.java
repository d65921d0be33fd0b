// Stand-in for Fresco's controller listener (BaseControllerListener): a(id, info) = onSubmit,
// a(id, info, animatable) = onFinalImageSet, b(id, throwable) = onFailure; all run on the main thread.
package com.facebook.d.c;

import android.graphics.drawable.Animatable;

public class c_2 {
    public void a(String id, Object imageInfo) {
    }

    public void a(String id, Object imageInfo, Animatable animatable) {
    }

    public void b(String id, Throwable throwable) {
    }
}
