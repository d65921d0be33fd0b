// Stand-in for the crash-log library's saver interface: sets how logs are encoded and writes one
// uncaught exception.
package com.wenming.library.save;

import com.wenming.library.encryption.IEncryption;

public interface ISave {
    void setEncodeType(IEncryption encryption);

    void writeCrash(Thread thread, Throwable ex);
}
