// Stand-in for the crash-log library's settings singleton: the cache size in bytes, the root
// directory of the logs, an optional encryption, the log saver and whether to upload on Wi-Fi only.
package com.wenming.library;

import com.wenming.library.encryption.IEncryption;
import com.wenming.library.save.ISave;

public class LogReport {
    private static LogReport instance;

    public long cacheSize;
    public String rootDir;
    public IEncryption encryption;
    public ISave logSaver;
    public boolean wifiOnly;

    public static synchronized LogReport getInstance() {
        if (instance == null) {
            instance = new LogReport();
        }
        return instance;
    }
}
