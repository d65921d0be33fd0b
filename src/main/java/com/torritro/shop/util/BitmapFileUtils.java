/*
 * Writes bitmaps to JPEG files, supplies the image cache directory, and deletes single files or
 * whole directory trees.
 */
package com.torritro.shop.util;

import android.graphics.Bitmap;

import com.torritro.shop.WkdApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件: 保存、缓存目录、删除
 */
public class BitmapFileUtils {

    public static void saveToFile(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100 is the highest JPEG setting, and the stream is closed in finally even
            // when compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /** 拍照和裁剪图片的缓存目录 */
    public static File getCacheDirectory() {
        WkdApplication app = WkdApplication.getInstance();
        // Prefers the external cache and falls back to internal cache storage when
        // getExternalCacheDir returns null.
        File base = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        File dir = new File(base, "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void deleteDirectory(File dir) {
        deleteFile(dir);
    }

    /** 删除文件或目录(含子文件), null 时不做任何事 */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so only directories recurse. Children are
        // deleted first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
