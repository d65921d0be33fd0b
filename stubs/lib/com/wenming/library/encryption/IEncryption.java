// Stand-in for the crash-log library's encryption hook: turns a log text into the
// text that is written.
package com.wenming.library.encryption;

public interface IEncryption {
    String encrypt(String content);
}
