// Stand-in for Fresco's image request.
package com.facebook.imagepipeline.request;

public final class ImageRequest {
    private final String uri;

    private ImageRequest(String uri) {
        this.uri = uri;
    }

    public static ImageRequest fromUri(String uri) {
        return uri == null || uri.isEmpty() ? null : new ImageRequest(uri);
    }

    /**
     * Returns a String here, while Fresco's returns a Uri.
     */
    public String getSourceUri() {
        return uri;
    }
}
