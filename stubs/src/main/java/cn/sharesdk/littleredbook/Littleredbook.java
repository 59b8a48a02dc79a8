// Stand-in for ShareSDK's Littleredbook platform (cn.sharesdk.littleredbook), which no registry serves; see Platform.
package cn.sharesdk.littleredbook;

import cn.sharesdk.framework.Platform;

public class Littleredbook extends Platform {
    public static final String NAME = "Littleredbook";

    public Littleredbook() {
        super(NAME, "com.xingin.xhs");
    }
}
