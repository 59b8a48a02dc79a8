// Stand-in for Xiaomi push's LoggerInterface (com.xiaomi.channel.commonutils.logger; the app calls
// it by its shrunk name a_2).
package com.xiaomi.channel.commonutils.logger;

public interface a_2 {
    void log(String message, Throwable error);

    void log(String message);
}
