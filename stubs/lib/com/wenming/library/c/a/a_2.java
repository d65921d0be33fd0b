// Stand-in for the crash-log library's crash writer (CrashWriter): writes each uncaught exception,
// with its stack trace, to its own file in <root>/Log/, root being the directory set in
// com.wenming.library.a_2 (field b).
package com.wenming.library.c.a;

import android.content.Context;

import com.wenming.library.c.b_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a_2 implements b_2 {
    private final Context context;
    private com.wenming.library.b.a_2 encryption;

    public a_2(Context context) {
        this.context = context;
    }

    @Override
    public void a(com.wenming.library.b.a_2 encryption) {
        this.encryption = encryption;
    }

    @Override
    public void a(Thread thread, Throwable ex) {
        String root = com.wenming.library.a_2.a().b;
        File dir = new File(root != null ? root : context.getCacheDir().getAbsolutePath(), "Log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)
                + " thread " + thread.getName());
        ex.printStackTrace(out);
        out.flush();
        String content = encryption != null ? encryption.a(text.toString()) : text.toString();
        String name = "CrashLog_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".txt";
        try (FileOutputStream file = new FileOutputStream(new File(dir, name))) {
            file.write(content.getBytes("UTF-8"));
        } catch (IOException ignored) {
        }
    }
}
