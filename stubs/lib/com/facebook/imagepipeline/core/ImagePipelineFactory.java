// Stand-in for Fresco's pipeline factory: getInstance works after initialize. The caches live in
// the app's cache directory.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.imagepipeline.cache.BufferedDiskCache;

import java.io.File;

public final class ImagePipelineFactory {
    private static ImagePipelineFactory instance;
    private final ImagePipeline pipeline;

    private ImagePipelineFactory(Context context) {
        File cacheDir = context.getApplicationContext().getCacheDir();
        pipeline = new ImagePipeline(new BufferedDiskCache(new File(cacheDir, "image_cache")), new BufferedDiskCache(new File(cacheDir, "image_cache_small")));
    }

    public static synchronized void initialize(Context context) {
        instance = new ImagePipelineFactory(context);
    }

    public static synchronized ImagePipelineFactory getInstance() {
        if (instance == null) {
            // This throws IllegalStateException, where Fresco's getInstance throws
            // NullPointerException with a similar message.
            throw new IllegalStateException("ImagePipelineFactory was not initialized");
        }
        return instance;
    }

    public BufferedDiskCache getMainFileCache() {
        return pipeline.mainBufferedDiskCache;
    }

    public ImagePipeline getImagePipeline() {
        return pipeline;
    }
}
