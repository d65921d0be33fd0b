package com.torritro.shop.util;

import android.content.Context;
import android.graphics.drawable.Animatable;

import com.torritro.shop.view.widget.ImageViewWrapper;

public final class ImageLoaderDelegateImpl implements ImageLoader.ImageLoaderDelegate {
    @Override
    public final void init(Context context) {
        com.facebook.d.a.a.a_2.a(context);
    }

    @Override
    public final void display(String url, ImageViewWrapper view) {
        view.setImageURI(url);
    }

    @Override
    public final void display(final String url, final ImageViewWrapper view, final ImageLoader.LoadingListener listener) {
        com.facebook.d.c.c_2 controllerListener = new com.facebook.d.c.c_2() {
            @Override
            public final void a(String id, Object imageInfo) {
                listener.onLoadingStarted(url, view);
            }

            @Override
            public final void a(String id, Object imageInfo, Animatable animatable) {
                com.facebook.imagepipeline.h.c_2 imageInfo_ = (com.facebook.imagepipeline.h.c_2) imageInfo;
                listener.onLoadingComplete(url, view, imageInfo_.a);
            }

            @Override
            public final void b(String id, Throwable throwable) {
                listener.onLoadingFailed(url, view, throwable);
            }
        };
        final com.facebook.d.c.c_2 controllerListener1 = controllerListener;
        com.facebook.d.c.b_2 draweeControllerBuilder = com.facebook.d.a.a.a_2.a();
        draweeControllerBuilder.c = controllerListener1;
        view.setController(((com.facebook.d.a.a.c_2) draweeControllerBuilder.a()).a(url).c());
    }
}
