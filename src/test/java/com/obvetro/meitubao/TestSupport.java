package com.obvetro.meitubao;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;

import java.util.ArrayList;

import standin.backend.Backend;

/**
 * What the app's tests share: one backend stand-in for the whole test run (MeituApi reads its address once,
 * when the class loads, so it is started before any test touches MeituApi and never stopped), and a guest
 * registered through the app's own account call.
 */
public final class TestSupport {
    private static Backend backend;

    private TestSupport() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // ConfigLoader (a restart into any screen but the launcher) opens the message socket before it
            // reads the remote config: point it where the config's MESSAGE_URL does.
            String[] message = backend.textUrl().split(":");
            AppConfig.serverHost = message[0];
            AppConfig.serverPort = Integer.parseInt(message[1]);
        }
        return backend;
    }

    /** Registers (or logs in) this device's guest as LauncherActivity does, and returns it. */
    public static User guest() {
        backend();
        User user = MeituApi.getInstance().getAccount(new ArrayList<>(), false);
        if (user == null) {
            throw new AssertionError("no guest user");
        }
        return user;
    }
}
