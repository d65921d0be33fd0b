// Stand-in for the crash-log library's crash writer: writes each uncaught exception, with its stack
// trace, to its own file in <root>/Log/, root being the directory set in LogReport (rootDir).
package com.wenming.library.save.imp;

import android.content.Context;

import com.wenming.library.LogReport;
import com.wenming.library.encryption.IEncryption;
import com.wenming.library.save.ISave;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashWriter implements ISave {
    private final Context context;
    private IEncryption encryption;

    public CrashWriter(Context context) {
        this.context = context;
    }

    @Override
    public void setEncodeType(IEncryption encryption) {
        this.encryption = encryption;
    }

    @Override
    public void writeCrash(Thread thread, Throwable ex) {
        String root = LogReport.getInstance().rootDir;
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
        String content = encryption != null ? encryption.encrypt(text.toString()) : text.toString();
        String name = "CrashLog_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".txt";
        try (FileOutputStream file = new FileOutputStream(new File(dir, name))) {
            file.write(content.getBytes("UTF-8"));
        } catch (IOException ignored) {
        }
    }
}
