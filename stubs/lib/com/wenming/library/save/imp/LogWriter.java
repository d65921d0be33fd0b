// Stand-in for the crash-log library's general log writer: the static field holds the saver for
// general logs (the app writes none).
package com.wenming.library.save.imp;

import com.wenming.library.save.ISave;

public class LogWriter {
    private static LogWriter instance;
    public static ISave logSaver;

    public static synchronized LogWriter getInstance() {
        if (instance == null) {
            instance = new LogWriter();
        }
        return instance;
    }
}
