// Stand-in for Huawei's ads kit entry class (com.huawei.hms.ads.HwAds): nothing to start here.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    public static void init(Context context) {
    }
}
