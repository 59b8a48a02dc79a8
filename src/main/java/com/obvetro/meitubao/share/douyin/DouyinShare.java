/*
 * Shares one local image or several videos to Douyin through ShareSDK. Each method builds a fresh
 * ShareParams, registers the constructor's listener on the platform and calls share, so results
 * arrive only through that listener.
 */
package com.obvetro.meitubao.share.douyin;

import android.app.Activity;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 抖音分享
 */
public class DouyinShare {
    public PlatformActionListener listener;

    public DouyinShare(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * 抖音分享图片
     *
     * @param activity
     * @param picPath
     */
    public void shareImage(Activity activity, String picPath) {
        Platform platform = ShareSDK.getPlatform(Douyin.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // The single path is wrapped in a one-element array because this share fills the
        // image-array parameter.
        sp.setImageArray(new String[]{picPath});
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setActivity(activity);
        // 话题
        String[] hashTag = {};
        sp.setHashtags(hashTag);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        // 执行图文分享
        platform.share(sp);
    }

    public void shareVideos(Activity activity, String[] videoPath) {
        Platform platform = ShareSDK.getPlatform(Douyin.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setVideoPathArray(videoPath);
        sp.setShareType(Platform.SHARE_VIDEO);
        sp.setActivity(activity);
        // 话题
        String[] hashTag = {};
        // Hashtags come from the array above, which is empty, so no topics are attached.
        sp.setHashtags(hashTag);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        // 执行视频分享
        platform.share(sp);
    }


}
