// Stand-in for Fresco's disk cache (BufferedDiskCache, also standing for the FileCache of
// ImagePipelineFactory.getMainFileCache): encoded images in a directory, one file per key.
package com.facebook.imagepipeline.cache;

import com.facebook.cache.common.CacheKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

public final class BufferedDiskCache {
    private final File dir;

    public BufferedDiskCache(File dir) {
        this.dir = dir;
    }

    public synchronized void clearAll() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public synchronized boolean hasKey(CacheKey key) {
        return file(key).isFile();
    }

    public synchronized byte[] read(CacheKey key) throws IOException {
        File file = file(key);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public synchronized void write(CacheKey key, byte[] bytes) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(bytes);
        }
    }

    /** The file of a key: the SHA-1 of its URI in hex. */
    private File file(CacheKey key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.toString().getBytes("UTF-8"));
            return new File(dir, new BigInteger(1, digest).toString(16) + ".cnt");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
