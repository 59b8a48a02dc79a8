// Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): hands out the platforms
// by name. No loop-share link ever opens the app here, so prepareLoopShare reports nothing.
package cn.sharesdk.framework;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.loopshare.LoopShareResultListener;
import cn.sharesdk.kuaishou.Kuaishou;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** A new platform object for the name, or null for a name no stand-in platform has. */
    public static Platform getPlatform(String name) {
        switch (name) {
            case Wechat.NAME: return new Wechat();
            case WechatMoments.NAME: return new WechatMoments();
            case QQ.NAME: return new QQ();
            case QZone.NAME: return new QZone();
            case Douyin.NAME: return new Douyin();
            case Kuaishou.NAME: return new Kuaishou();
            case Littleredbook.NAME: return new Littleredbook();
            default: return null;
        }
    }

    public static void prepareLoopShare(LoopShareResultListener listener) {
    }
}
