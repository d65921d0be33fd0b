// Stand-in for Fresco's controller builder (PipelineDraweeControllerBuilder): a(uri) = setUri,
// c() = build.
package com.facebook.d.a.a;

import com.facebook.d.c.a_2;
import com.facebook.d.c.b_2;

public final class c_2 extends b_2 {
    private String uri;

    public c_2 a(String uri) {
        this.uri = uri;
        return this;
    }

    public a_2 c() {
        return new a_2(uri, c);
    }
}
