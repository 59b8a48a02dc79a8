/*
 * Shares an image with title and text, or a single video file, to Kuaishou via ShareSDK. Both
 * methods build new ShareParams, attach the constructor's listener and call share, and outcomes
 * reach the caller only through that listener.
 */
package com.obvetro.meitubao.share.kuaishou;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kuaishou.Kuaishou;

public class KuaishouShare {
    public PlatformActionListener listener;

    public KuaishouShare(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * 快手图片分享
     */
    public void shareImage(Activity activity, String picPath, String title, String text) {
        Platform platform = ShareSDK.getPlatform(Kuaishou.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImagePath(picPath);
        sp.setShareType(Kuaishou.SHARE_IMAGE);
        sp.setActivity(activity);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);
    }

    /**
     * 快手视频分享
     */
    public void shareVideo(Activity activity, String videoPath) {
        Platform platform = ShareSDK.getPlatform(Kuaishou.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // The video goes in as a file path, and no title or text is set for it.
        sp.setFilePath(videoPath);
        sp.setShareType(Kuaishou.SHARE_VIDEO);
        sp.setActivity(activity);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);
    }
}
