/*
 * Implements the image-loading delegate with Fresco. init sets Fresco up with a context, and the
 * two-argument display simply hands the URL to the view. The three-argument display builds a
 * Fresco controller whose listener relays the submit, final-image and failure events to the
 * caller's LoadingListener, using the same url and view. The controller is then attached to the
 * view, which starts the load.
 */
package com.torritro.shop.util;

import android.content.Context;
import android.graphics.drawable.Animatable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.torritro.shop.view.widget.ImageViewWrapper;

public final class ImageLoaderDelegateImpl implements ImageLoader.ImageLoaderDelegate {
    @Override
    public final void init(Context context) {
        // Has to run before any display call, since the Fresco controller builders and views
        // depend on this initialization.
        Fresco.initialize(context);
    }

    @Override
    public final void display(String url, ImageViewWrapper view) {
        view.setImageURI(url);
    }

    @Override
    public final void display(final String url, final ImageViewWrapper view, final ImageLoader.LoadingListener listener) {
        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public final void onSubmit(String id, Object callerContext) {
                // The listener is not null-checked, so passing null throws as soon as the first
                // event fires.
                listener.onLoadingStarted(url, view);
            }

            @Override
            public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // Assumes a static bitmap; any other image info class makes this cast throw inside
                // the callback.
                listener.onLoadingComplete(url, view, ((CloseableStaticBitmap) imageInfo).bitmap);
            }

            @Override
            public final void onFailure(String id, Throwable throwable) {
                listener.onLoadingFailed(url, view, throwable);
            }
        };
        AbstractDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        // Assigned before build so the built controller carries the relay listener.
        draweeControllerBuilder.controllerListener = controllerListener;
        // getThis returns the builder as its concrete pipeline type, which is what allows setUri
        // and build to be chained.
        view.setController(((PipelineDraweeControllerBuilder) draweeControllerBuilder.getThis()).setUri(url).build());
    }
}
