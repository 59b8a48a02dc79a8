// Stand-in for the AppConvert SDK's CustomOaidCallback (com.bytedance.ads.convert.depend).
package com.bytedance.ads.convert.depend;

public interface CustomOaidCallback {
    String get();
}
