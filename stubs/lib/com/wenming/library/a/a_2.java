// Stand-in for the crash-log library's crash handler (CrashHandler): a() is the instance, field a
// the saver. Once installed as the default uncaught-exception handler it writes each uncaught
// exception through the saver, then hands it on to the handler that was the default before.
package com.wenming.library.a;

import com.wenming.library.c.b_2;

public class a_2 implements Thread.UncaughtExceptionHandler {
    private static a_2 instance;

    public b_2 a;
    private final Thread.UncaughtExceptionHandler previous;

    private a_2() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (a != null) {
            a.a(thread, ex);
        }
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }
}
