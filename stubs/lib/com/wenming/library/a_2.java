// Stand-in for the crash-log library's settings singleton (LogReport), under the obfuscated names
// WkdApplication.initLogReport uses: a() is the instance; fields a = cache size in bytes, b = root
// directory of the logs, c = optional encryption, d = the log saver, e = upload on Wi-Fi only.
package com.wenming.library;

public class a_2 {
    private static a_2 instance;

    public long a;
    public String b;
    public com.wenming.library.b.a_2 c;
    public com.wenming.library.c.b_2 d;
    public boolean e;

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }
}
