// Stand-in for Fresco's image view: a plain ImageView whose setImageURI loads through a controller
// (AbstractDraweeController).
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class SimpleDraweeView extends ImageView {
    private AbstractDraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    /**
     * XML drawee attributes such as placeholderImage are not read here, unlike Fresco's view.
     */
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The hierarchy is ignored, while Fresco's view uses it for placeholders, scaling and
     * overlays.
     */
    public SimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
    }

    public void setController(AbstractDraweeController controller) {
        this.controller = controller;
        if (controller != null) {
            controller.attach(this);
        }
    }

    public AbstractDraweeController getController() {
        return controller;
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageURI(uri == null ? null : uri.toString());
    }

    public void setImageURI(String uri) {
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).build());
    }
}
