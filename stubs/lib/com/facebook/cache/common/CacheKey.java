// Stand-in for Fresco's cache key: the URI of an image.
package com.facebook.cache.common;

public final class CacheKey {
    private final String uri;

    public CacheKey(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheKey && ((CacheKey) o).uri.equals(uri);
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
