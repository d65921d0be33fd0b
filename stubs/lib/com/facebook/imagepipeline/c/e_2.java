// Stand-in for Fresco's disk cache (BufferedDiskCache / FileCache): encoded images in a directory,
// one file per key. a() = clearAll, c(key) = hasKey.
package com.facebook.imagepipeline.c;

import com.facebook.b.a.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

public final class e_2 {
    private final File dir;

    public e_2(File dir) {
        this.dir = dir;
    }

    public synchronized void a() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public synchronized boolean c(c_2 key) {
        return file(key).isFile();
    }

    public synchronized byte[] read(c_2 key) throws IOException {
        File file = file(key);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public synchronized void write(c_2 key, byte[] bytes) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(bytes);
        }
    }

    /** The file of a key: the SHA-1 of its URI in hex. */
    private File file(c_2 key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.toString().getBytes("UTF-8"));
            return new File(dir, new BigInteger(1, digest).toString(16) + ".cnt");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
