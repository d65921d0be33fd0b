/*
 * Acts as a static facade that forwards image display to a pluggable ImageLoaderDelegate held in
 * the public delegate field. That field must be assigned, and its init called, before display
 * runs, or the call throws. LoadingListener reports start, failure and completion, and
 * SimpleLoadingListener provides empty bodies so callers override only what they need.
 */
package com.torritro.shop.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.torritro.shop.view.widget.ImageViewWrapper;

public final class ImageLoader {
    public interface LoadingListener {
        void onLoadingStarted(String url, ImageViewWrapper view);

        void onLoadingFailed(String url, ImageViewWrapper view, Throwable failReason);

        void onLoadingComplete(String url, ImageViewWrapper view, Bitmap loadedImage);
    }

    public static class SimpleLoadingListener implements ImageLoader.LoadingListener {
        public void onLoadingStarted(String url, ImageViewWrapper view) {
        }

        public void onLoadingFailed(String url, ImageViewWrapper view, Throwable failReason) {
        }

        public void onLoadingComplete(String url, ImageViewWrapper view, Bitmap loadedImage) {
        }
    }

    public interface ImageLoaderDelegate {
        void init(Context context);

        void display(String url, ImageViewWrapper view);

        void display(String url, ImageViewWrapper view, ImageLoader.LoadingListener listener);
    }

    public static ImageLoaderDelegate delegate;

    /**
     * Only the two-argument form is forwarded here; the listener overload is reachable through the
     * delegate itself.
     */
    public static void display(String url, ImageViewWrapper picture) {
        delegate.display(url, picture);
    }
}
