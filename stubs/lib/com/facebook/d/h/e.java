// Stand-in for Fresco's image view (SimpleDraweeView), under the obfuscated name the app extends:
// a plain ImageView whose setImageURI loads through a controller (com.facebook.d.c.a_2).
package com.facebook.d.h;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.d.c.a_2;

public class e extends ImageView {
    private a_2 controller;

    public e(Context context) {
        super(context);
    }

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public e(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public e(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public e(Context context, com.facebook.d.e.a_2 hierarchy) {
        super(context);
    }

    public void setController(a_2 controller) {
        this.controller = controller;
        if (controller != null) {
            controller.attach(this);
        }
    }

    public a_2 getController() {
        return controller;
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURI(uri == null ? null : uri.toString());
    }

    public void setImageURI(String uri) {
        setController(com.facebook.d.a.a.a_2.a().a(uri).c());
    }
}
