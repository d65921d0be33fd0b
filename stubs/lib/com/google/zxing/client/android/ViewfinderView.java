// Stand-in for the customised zxing viewfinder (ViewfinderView): instead of drawing over a camera
// preview it draws a frame and its two texts, an amount and a hint, in the middle.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class ViewfinderView extends View {
    public String amountText;
    public String hintText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int side = Math.min(w, h) * 2 / 3;
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        if (amountText != null) {
            canvas.drawText(amountText, w / 2f, (h - side) / 2f - paint.getTextSize(), paint);
        }
        if (hintText != null) {
            canvas.drawText(hintText, w / 2f, (h + side) / 2f + 2 * paint.getTextSize(), paint);
        }
    }
}
