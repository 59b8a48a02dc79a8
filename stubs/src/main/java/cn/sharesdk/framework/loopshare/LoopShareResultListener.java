// Stand-in for ShareSDK's LoopShareResultListener (cn.sharesdk.framework.loopshare).
package cn.sharesdk.framework.loopshare;

public interface LoopShareResultListener {
    void onResult(Object result);

    void onError(Throwable error);
}
