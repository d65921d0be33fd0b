// Stand-in for the image compressor (Luban 1.0.x). Gear 1 keeps the long side within 1280 px at
// JPEG quality 60; gear 3 picks the size from the picture's aspect ratio (long side 1280 px for
// ordinary photos, short side 1280 px for long strips) at quality 75. The nested classes are the
// steps of the caller's RxJava chain.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;

public class Luban {
    public static final int FIRST_GEAR = 1;
    public static final int THIRD_GEAR = 3;

    public File file;
    public OnCompressListener compressListener;
    public int gear = THIRD_GEAR;
    private final File cacheDir;

    private Luban(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        return new Luban(new File(context.getCacheDir(), "luban_disk_cache"));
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

    /** A step of the caller's RxJava chain: hands the compressed picture to the listener. */
    public static final class NotifySuccess implements Action1<File> {
        private final Luban compressor;

        public NotifySuccess(Luban compressor) {
            this.compressor = compressor;
        }

        @Override
        public void call(File file) {
            if (compressor.compressListener != null) {
                compressor.compressListener.onSuccess(file);
            }
        }
    }

    /** A step of the caller's RxJava chain: lets only a result through. */
    public static final class HasResult implements Func1<File, Boolean> {
        public HasResult(Luban compressor) {
        }

        @Override
        public Boolean call(File file) {
            return file != null;
        }
    }

    /** A step of the caller's RxJava chain: reports a failed compression to the listener. */
    public static final class NotifyError implements Action1<Throwable> {
        private final Luban compressor;

        public NotifyError(Luban compressor) {
            this.compressor = compressor;
        }

        @Override
        public void call(Throwable e) {
            if (compressor.compressListener != null) {
                compressor.compressListener.onError(e);
            }
        }
    }

    /** A step of the caller's RxJava chain: compresses the picture with gear 1. */
    public static final class CompressFirstGear implements Func1<File, File> {
        private final Luban compressor;

        public CompressFirstGear(Luban compressor) {
            this.compressor = compressor;
        }

        @Override
        public File call(File file) {
            try {
                return compressor.first(file);
            } catch (Exception e) {
                throw Exceptions.propagate(e);
            }
        }
    }

    /** A step of the caller's RxJava chain: compresses the picture with gear 3. */
    public static final class CompressThirdGear implements Func1<File, File> {
        private final Luban compressor;

        public CompressThirdGear(Luban compressor) {
            this.compressor = compressor;
        }

        @Override
        public File call(File file) {
            try {
                return compressor.third(file);
            } catch (Exception e) {
                throw Exceptions.propagate(e);
            }
        }
    }
}
