// Stand-in for the image compressor (Luban 1.0.x) under the obfuscated names FeedbackContentActivity
// uses: a(context) makes one; fields c = the picture, b = the listener, d_4 = the gear. Gear 1 keeps
// the long side within 1280 px at JPEG quality 60; gear 3 picks the size from the picture's aspect
// ratio (long side 1280 px for ordinary photos, short side 1280 px for long strips) at quality 75.
// The helper classes a_2$1 .. a_2$8 are the steps of the caller's RxJava chain.
package d.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class a_2 {
    public File c;
    public b_2 b;
    public int d_4 = 3;
    private final File cacheDir;

    private a_2(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static a_2 a(Context context) {
        return new a_2(new File(context.getCacheDir(), "luban_disk_cache"));
    }

    /** Gear 1: long side at most 1280 px, quality 60. */
    File first(File file) throws IOException {
        int[] size = size(file);
        return compress(file, Math.max(size[0], size[1]), 60);
    }

    /** Gear 3: the side that limits the size depends on how long the picture is. */
    File third(File file) throws IOException {
        int[] size = size(file);
        int longSide = Math.max(size[0], size[1]);
        int shortSide = Math.min(size[0], size[1]);
        boolean strip = shortSide > 0 && longSide / shortSide >= 3;
        return compress(file, strip ? shortSide : longSide, 75);
    }

    private static int[] size(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + file);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Scales the picture so that limitingSide becomes at most 1280 px and writes it as JPEG. */
    private File compress(File file, int limitingSide, int quality) throws IOException {
        float scale = Math.min(1f, 1280f / limitingSide);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (limitingSide / (options.inSampleSize * 2) >= 1280) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("cannot decode " + file);
        }
        int[] size = size(file);
        int width = Math.max(1, Math.round(size[0] * scale));
        int height = Math.max(1, Math.round(size[1] * scale));
        Bitmap scaled = decoded.getWidth() == width && decoded.getHeight() == height
                ? decoded : Bitmap.createScaledBitmap(decoded, width, height, true);
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        File out = new File(cacheDir, System.currentTimeMillis() + "_" + file.getName() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream)) {
                throw new IOException("cannot encode " + file);
            }
        }
        return out;
    }
}
