// Stand-in for Fresco's pipeline factory (ImagePipelineFactory): a() = getInstance (after
// initialize), c() = getMainFileCache. The caches live in the app's cache directory.
package com.facebook.imagepipeline.e;

import android.content.Context;

import com.facebook.imagepipeline.c.e_2;

import java.io.File;

public final class j {
    private static j instance;
    private final g pipeline;

    private j(Context context) {
        File cacheDir = context.getApplicationContext().getCacheDir();
        pipeline = new g(new e_2(new File(cacheDir, "image_cache")), new e_2(new File(cacheDir, "image_cache_small")));
    }

    public static synchronized void initialize(Context context) {
        instance = new j(context);
    }

    public static synchronized j a() {
        if (instance == null) {
            throw new IllegalStateException("ImagePipelineFactory was not initialized");
        }
        return instance;
    }

    public e_2 c() {
        return pipeline.b;
    }

    public g getImagePipeline() {
        return pipeline;
    }
}
