// Stand-in for the crash-log library's general log writer (LogWriter): a() is the instance and the
// static field a holds the saver for general logs (the app writes none).
package com.wenming.library.c.a;

public class b_2 {
    private static b_2 instance;
    public static com.wenming.library.c.b_2 a;

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }
}
