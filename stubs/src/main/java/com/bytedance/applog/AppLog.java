// Stand-in for the Rangers AppLog SDK's AppLog (com.bytedance.applog), which no registry serves.
// It is never started here, so it has no init config and reports nothing.
package com.bytedance.applog;

public class AppLog {
    private static InitConfig initConfig;

    /** The config AppLog was started with, or null when it was never started. */
    public static InitConfig getInitConfig() {
        return initConfig;
    }
}
