// Stand-in for vivo push's IPushQueryActionListener (com.vivo.push.listener).
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String result);

    void onFail(Integer errorCode);
}
