// Stand-in for Fresco's image pipeline (ImagePipeline): fields b and c are the main and the small
// disk cache.
package com.facebook.imagepipeline.e;

import com.facebook.imagepipeline.c.e_2;

public final class g {
    public final e_2 b;
    public final e_2 c;

    g(e_2 main, e_2 small) {
        b = main;
        c = small;
    }
}
