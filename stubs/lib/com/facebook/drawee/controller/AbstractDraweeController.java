// Stand-in for Fresco's drawee controller: loads one URI into the view it
// is set on. file: and res: URIs are decoded from the file or resource; http(s) URIs are read from
// the main disk cache or fetched (through the shop.server setting) and cached. Loading runs on a
// background thread; the bitmap and the listener calls come back on the main thread, and only while
// the view still holds this controller.
package com.facebook.drawee.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.BufferedDiskCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Request;
import okhttp3.Response;

public final class AbstractDraweeController {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "image-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int count;

    private final String uri;
    private final BaseControllerListener listener;
    private final String id = "controller_" + (++count);

    public AbstractDraweeController(String uri, BaseControllerListener listener) {
        this.uri = uri;
        this.listener = listener;
    }

    /** Starts loading into view; the view calls this when the controller is set. */
    public void attach(final SimpleDraweeView view) {
        if (listener != null) {
            // The caller context is always null here, where Fresco passes the one set on the
            // builder.
            listener.onSubmit(id, null);
        }
        final android.content.res.Resources resources = view.getResources();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = load(resources);
                } catch (Throwable t) {
                    error = t;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getController() != AbstractDraweeController.this) {
                            return;
                        }
                        if (result != null) {
                            view.setImageBitmap(result);
                            if (listener != null) {
                                listener.onFinalImageSet(id, new CloseableStaticBitmap(result), null);
                            }
                        } else if (listener != null) {
                            listener.onFailure(id, failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * No memory cache is consulted, so every attach decodes again, where Fresco first checks its
     * bitmap memory cache.
     */
    private Bitmap load(android.content.res.Resources resources) throws IOException {
        Uri parsed = uri == null ? null : Uri.parse(uri);
        String scheme = parsed == null ? null : parsed.getScheme();
        Bitmap bitmap;
        if ("file".equals(scheme)) {
            bitmap = BitmapFactory.decodeFile(parsed.getPath());
        } else if ("res".equals(scheme)) {
            String path = parsed.getSchemeSpecificPart();
            bitmap = BitmapFactory.decodeResource(resources, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            byte[] bytes = fetch();
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            // Schemes that Fresco loads, such as content:, asset: or data:, end here and reach the
            // listener through onFailure.
            throw new IOException("unsupported image uri: " + uri);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + uri);
        }
        return bitmap;
    }

    private byte[] fetch() throws IOException {
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri));
        BufferedDiskCache cache = ImagePipelineFactory.getInstance().getMainFileCache();
        byte[] bytes = cache.read(key);
        if (bytes != null) {
            return bytes;
        }
        Request request = new Request.Builder().url(OkGo.redirect(uri)).build();
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + uri);
            }
            bytes = response.body().bytes();
        }
        cache.write(key, bytes);
        return bytes;
    }
}
