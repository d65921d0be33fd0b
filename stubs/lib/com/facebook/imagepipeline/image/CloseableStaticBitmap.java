// Stand-in for Fresco's decoded image.
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public final class CloseableStaticBitmap {
    public final Bitmap bitmap;

    /**
     * Holds the bitmap without Fresco's reference counting or close().
     */
    public CloseableStaticBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
