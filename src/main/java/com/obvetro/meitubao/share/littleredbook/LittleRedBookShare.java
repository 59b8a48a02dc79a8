/*
 * Shares a local image, or a video given as a Uri, to the Littleredbook platform through ShareSDK.
 * Each call builds new ShareParams, registers the constructor's listener and calls share.
 */
package com.obvetro.meitubao.share.littleredbook;

import android.app.Activity;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.littleredbook.Littleredbook;

import com.obvetro.meitubao.utils.MediaPathUtils;
import com.mob.MobSDK;

public class LittleRedBookShare {
public PlatformActionListener listener;

    public LittleRedBookShare(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void shareImage(Activity activity, String picPath) {
        Platform platform = ShareSDK.getPlatform(Littleredbook.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(picPath);
        sp.setShareType(Littleredbook.SHARE_IMAGE);
        sp.setActivity(activity);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);
    }

    public void shareVideo(Activity activity, Uri videoUri) {
        Platform platform = ShareSDK.getPlatform(Littleredbook.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // setFilePath takes a path, so the Uri is first resolved to one with the app-wide MobSDK
        // context rather than the activity. The variable png holds that video path.
        String png = MediaPathUtils.getPathFromUri(MobSDK.getContext(),videoUri);
        sp.setFilePath(png);
        // This uses the generic Platform.SHARE_VIDEO constant, while the image method uses
        // Littleredbook.SHARE_IMAGE.
        sp.setShareType(Platform.SHARE_VIDEO);
        sp.setActivity(activity);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);
    }
}
