// Stand-in for Fresco's abstract controller builder (AbstractDraweeControllerBuilder): field c is
// the controller listener, a() = getThis.
package com.facebook.d.c;

public abstract class b_2 {
    public c_2 c;

    public b_2 a() {
        return this;
    }
}
