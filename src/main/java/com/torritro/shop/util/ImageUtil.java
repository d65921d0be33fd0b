/*
 * Builds image file paths in BitmapFileUtils' cache directory, named by the current millisecond,
 * and launches the system crop activity, which writes its JPEG into such a file. The caller keeps
 * the returned File and reads it when onActivityResult arrives with REQUEST_CODE_CROP.
 */
package com.torritro.shop.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * 拍照文件和系统裁剪
 */
public class ImageUtil {
    public static final int REQUEST_CODE_CROP = 1423;

    public static File createImageFile() {
        // This only builds the path and does not create a file. Two calls in the same millisecond
        // get the same name.
        return new File(BitmapFileUtils.getCacheDirectory(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static File cropImage(Activity activity, Uri uri) {
        return cropImage(activity, uri, 0, 0, 0, 0);
    }

    /**
     * 启动系统裁剪(请求码1423), 返回裁剪结果将写入的文件; 比例或尺寸不大于0时不限定
     */
    public static File cropImage(Activity activity, Uri uri, int aspectX, int aspectY, int outX, int outY) {
        File cropFile = new File(BitmapFileUtils.getCacheDirectory(), "CROP_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // Both values in a pair must be positive. For example, (1, 1, 0, 0) fixes a square frame
        // but leaves the output size free.
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outX > 0 && outY > 0) {
            intent.putExtra("outputX", outX);
            intent.putExtra("outputY", outY);
        }
        intent.putExtra("scale", true);
        // Asks the cropper to write to the output URI instead of returning a bitmap in the result
        // intent.
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CODE_CROP);
        return cropFile;
    }
}
