// Stand-in for the crash-log library's encryption hook (IEncryption): turns a log text into the
// text that is written.
package com.wenming.library.b;

public interface a_2 {
    String a(String content);
}
