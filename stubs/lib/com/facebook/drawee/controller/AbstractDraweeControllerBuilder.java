// Stand-in for Fresco's abstract controller builder.
package com.facebook.drawee.controller;

public abstract class AbstractDraweeControllerBuilder {
    public BaseControllerListener controllerListener;

    public AbstractDraweeControllerBuilder getThis() {
        return this;
    }
}
