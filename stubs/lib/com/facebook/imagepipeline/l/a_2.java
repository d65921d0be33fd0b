// Stand-in for Fresco's image request (ImageRequest): a(uri) = fromUri.
package com.facebook.imagepipeline.l;

public final class a_2 {
    private final String uri;

    private a_2(String uri) {
        this.uri = uri;
    }

    public static a_2 a(String uri) {
        return uri == null || uri.isEmpty() ? null : new a_2(uri);
    }

    public String getSourceUri() {
        return uri;
    }
}
