// Stand-in for Fresco's controller builder.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

public final class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {
    private String uri;

    public PipelineDraweeControllerBuilder setUri(String uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Returns the one stub controller type, not Fresco's PipelineDraweeController.
     */
    public AbstractDraweeController build() {
        return new AbstractDraweeController(uri, controllerListener);
    }
}
