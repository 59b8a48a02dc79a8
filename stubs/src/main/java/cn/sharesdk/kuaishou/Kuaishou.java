// Stand-in for ShareSDK's Kuaishou platform (cn.sharesdk.kuaishou), which no registry serves; see Platform.
package cn.sharesdk.kuaishou;

import cn.sharesdk.framework.Platform;

public class Kuaishou extends Platform {
    public static final String NAME = "Kuaishou";

    public Kuaishou() {
        super(NAME, "com.smile.gifmaker");
    }
}
