// Stand-in for Fresco's entry point.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public final class Fresco {
    /**
     * This sets up only the image pipeline, whereas Fresco's own initialize also sets up the
     * Drawee views.
     */
    public static void initialize(Context context) {
        ImagePipelineFactory.initialize(context);
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    public static ImagePipeline getImagePipeline() {
        return ImagePipelineFactory.getInstance().getImagePipeline();
    }
}
