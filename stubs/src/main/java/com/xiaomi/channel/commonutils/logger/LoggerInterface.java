// Stand-in for Xiaomi push's LoggerInterface (com.xiaomi.channel.commonutils.logger).
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String message, Throwable error);

    void log(String message);
}
