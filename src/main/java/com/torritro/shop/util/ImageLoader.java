package com.torritro.shop.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.torritro.shop.view.widget.ImageViewWrapper;

public final class ImageLoader {
    public interface LoadingListener {
        void onLoadingStarted(String paramString, ImageViewWrapper paramImageViewWrapper);

        void onLoadingFailed(String paramString, ImageViewWrapper paramImageViewWrapper, Throwable paramThrowable);

        void onLoadingComplete(String paramString, ImageViewWrapper paramImageViewWrapper, Bitmap paramBitmap);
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
        void init(Context paramContext);

        void display(String paramString, ImageViewWrapper paramImageViewWrapper);

        void display(String paramString, ImageViewWrapper paramImageViewWrapper, ImageLoader.LoadingListener paramLoadingListener);
    }

    public static ImageLoaderDelegate delegate;

    public static void display(String url, ImageViewWrapper picture) {
        delegate.display(url, picture);
    }
}
