/*
 * Shows a full-screen loading dialog whose icon pulses, fading and shrinking in a loop, from the
 * moment the dialog is built. show(Context) builds and sizes the dialog and returns it so the
 * caller can dismiss it. Registering a dismiss listener ends the loop with a final grow-and-fade,
 * while stopping the dialog cancels the loop instead. The isEnd flag, shared between those two
 * paths, decides which finish the end callback plays.
 */
package com.torritro.shop.view.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.torritro.shop.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {
    private ImageViewWrapper ivLoadingIcon;
    private AnimatorSet animatorSet;
    /**
     * Set only in setOnDismissListener and never reset, so once a listener is registered every
     * later end of the set plays the exit animation.
     */
    private boolean isEnd = false;

    public LoadingDialog(Context context) {
        // Unlike show(Context), this public path does not size the window to the display.
        this(context, R.style.dialog_style);
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.dialog_loading);
        getWindow().setGravity(Gravity.CENTER);
        initView();
        // Runs after initView because the animators target ivLoadingIcon, which initView looks up.
        initAnimation();
    }

    private void initAnimation() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(ivLoadingIcon, "alpha", 1F, 0.3F);
        // The icon pulses back and forth between 1 and 0.3 alpha without stopping.
        alpha.setRepeatMode(ValueAnimator.REVERSE);
        alpha.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivLoadingIcon, "scaleY", 1F, 0.5F);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivLoadingIcon, "scaleX", 1F, 0.5F);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(alpha, scaleY, scaleX);
        // Applied to every child: each half-cycle takes 800 ms, so a full pulse out and back takes
        // 1600 ms.
        animatorSet.setDuration(800);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The loop ends through setOnDismissListener, or is cancelled when the dialog is
                // dismissed. Only the first makes the icon grow to twice its size and fade out
                // over 1000 ms.
                if (isEnd) {
                    ivLoadingIcon.animate().scaleX(2f).scaleY(2f).alpha(0f).setDuration(1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Starts in the constructor, before the dialog is shown.
        animatorSet.start();
    }

    private void initView() {
        ivLoadingIcon = (ImageViewWrapper) findViewById(R.id.ivLoadingIcon);
        // Fresco loads the icon from a res-scheme URI built from a numeric path.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path("2130903105")
                .build();
        ivLoadingIcon.setImageURI(uri);
    }


    public static LoadingDialog show(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_style);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = point.x;
        attributes.height = point.y;

        dialog.getWindow().setAttributes(attributes);

        // The back key cancels the dialog, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        return dialog;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        isEnd = true;
        // end() on the infinite set fires onAnimationEnd with isEnd already true, so the icon
        // plays its exit animation; isEnd must be set before this call.
        animatorSet.end();
        super.setOnDismissListener(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // show(Context) makes a new dialog each time: the endless pulse ends with the dismissed one.
        animatorSet.cancel();
    }

    @Override
    public void onClick(View v) {

    }
}
