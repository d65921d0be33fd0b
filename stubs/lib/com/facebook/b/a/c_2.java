// Stand-in for Fresco's cache key (com.facebook.cache.common.CacheKey): the URI of an image.
package com.facebook.b.a;

public final class c_2 {
    private final String uri;

    public c_2(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof c_2 && ((c_2) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
