// Stand-in for StackBlur's native blur (com.enrique.stackblur.NativeBlurProcess): the same kind of
// blur in plain Java, three box-blur passes per direction (close to a Gaussian), no native code.
// blur(bitmap) returns a blurred copy with a fixed radius of 20 px.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class NativeBlurProcess {
    private static final int RADIUS = 20;

    public Bitmap blur(Bitmap original) {
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[Math.max(w, h)];
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                blurLine(pixels, y * w, 1, w, buffer);
            }
            for (int x = 0; x < w; x++) {
                blurLine(pixels, x, w, h, buffer);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Replaces each of n pixels from start (step apart) by the mean of its window of 2*RADIUS+1. */
    private static void blurLine(int[] pixels, int start, int step, int n, int[] buffer) {
        int a = 0, r = 0, g = 0, b = 0;
        int window = 2 * RADIUS + 1;
        for (int i = -RADIUS; i <= RADIUS; i++) {
            int p = pixels[start + clamp(i, n) * step];
            a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
        }
        for (int i = 0; i < n; i++) {
            buffer[i] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
            int out = pixels[start + clamp(i - RADIUS, n) * step];
            int in = pixels[start + clamp(i + RADIUS + 1, n) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
        for (int i = 0; i < n; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
