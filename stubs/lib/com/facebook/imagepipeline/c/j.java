// Stand-in for Fresco's cache key factory (DefaultCacheKeyFactory): a() = getInstance,
// a(request) = getEncodedCacheKey.
package com.facebook.imagepipeline.c;

import com.facebook.b.a.c_2;
import com.facebook.imagepipeline.l.a_2;

public final class j {
    private static final j INSTANCE = new j();

    public static j a() {
        return INSTANCE;
    }

    public c_2 a(a_2 request) {
        return new c_2(request.getSourceUri());
    }
}
