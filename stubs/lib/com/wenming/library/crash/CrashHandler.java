// Stand-in for the crash-log library's crash handler. Once installed as the default
// uncaught-exception handler it writes each uncaught exception through the saver, then hands it on
// to the handler that was the default before.
package com.wenming.library.crash;

import com.wenming.library.save.ISave;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    public ISave logSaver;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (logSaver != null) {
            logSaver.writeCrash(thread, ex);
        }
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }
}
