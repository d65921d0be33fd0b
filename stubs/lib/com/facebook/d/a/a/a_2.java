// Stand-in for Fresco's entry point (com.facebook.drawee.backends.pipeline.Fresco) under the
// obfuscated names the app calls: a(context) = initialize, a() = newDraweeControllerBuilder,
// b() = getImagePipeline.
package com.facebook.d.a.a;

import android.content.Context;

import com.facebook.imagepipeline.e.g;
import com.facebook.imagepipeline.e.j;

public final class a_2 {
    public static void a(Context context) {
        j.initialize(context);
    }

    public static c_2 a() {
        return new c_2();
    }

    public static g b() {
        return j.a().getImagePipeline();
    }
}
