// Stand-in for the crash-log library's saver interface (ISave): a(encryption) sets how logs are
// encoded, a(thread, throwable) writes one uncaught exception.
package com.wenming.library.c;

public interface b_2 {
    void a(com.wenming.library.b.a_2 encryption);

    void a(Thread thread, Throwable ex);
}
