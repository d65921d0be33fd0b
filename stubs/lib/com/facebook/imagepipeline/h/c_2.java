// Stand-in for Fresco's decoded image (CloseableStaticBitmap): field a is the bitmap.
package com.facebook.imagepipeline.h;

import android.graphics.Bitmap;

public final class c_2 {
    public final Bitmap a;

    public c_2(Bitmap bitmap) {
        a = bitmap;
    }
}
