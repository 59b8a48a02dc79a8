// Stand-in for the AppConvert SDK's CustomAndroidIDCallback (com.bytedance.ads.convert.depend).
package com.bytedance.ads.convert.depend;

public interface CustomAndroidIDCallback {
    String get();
}
