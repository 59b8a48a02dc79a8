// Stand-in for the AppConvert SDK's BDConvert (com.bytedance.ads.convert), which no registry
// serves: holds its config and sends no conversion event.
package com.bytedance.ads.convert;

import com.bytedance.ads.convert.config.BDConvertConfig;

public final class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    private BDConvertConfig config;

    private BDConvert() {
    }

    public BDConvertConfig getConfig() {
        return config;
    }

    public void setConfig(BDConvertConfig config) {
        this.config = config;
    }
}
