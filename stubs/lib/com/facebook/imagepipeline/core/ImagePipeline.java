// Stand-in for Fresco's image pipeline: it holds the main and the small-image disk cache.
package com.facebook.imagepipeline.core;

import com.facebook.imagepipeline.cache.BufferedDiskCache;

public final class ImagePipeline {
    public final BufferedDiskCache mainBufferedDiskCache;
    public final BufferedDiskCache smallImageBufferedDiskCache;

    ImagePipeline(BufferedDiskCache main, BufferedDiskCache small) {
        mainBufferedDiskCache = main;
        smallImageBufferedDiskCache = small;
    }
}
