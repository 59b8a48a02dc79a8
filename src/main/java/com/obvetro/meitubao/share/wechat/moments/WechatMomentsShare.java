package com.obvetro.meitubao.share.wechat.moments;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obvetro.meitubao.share.util.ShareUtils;

/**
 *
 * 微信朋友圈的分享
 *shareImage()分享单张图片到微信朋友圈。
 shareText 分享文字
 shareWebPage 分享链接，带有Bitmap缩略图
 *
 */


public class WechatMomentsShare {
    public PlatformActionListener listener;

    public WechatMomentsShare(PlatformActionListener listener) {
        this.listener = listener;
        ShareUtils.isInstalled("com.tencent.mm");
    }



    /**shareImage
     * 分享单张图片到微信朋友圈：
     * （1）ShareParams.setShareType()
     * 设置为分享图片:{@link Platform#SHARE_IMAGE ShareSDK.SHARE_IMAGE}。
     *
     * （2）同时设置：
     * 要分享图片的URL地址{@code ShareParams.setImageUrl()}。
     * 要分享的图片的本地路径{@code ShareParams.setImagePath()}。
     *
     * @param bitmap 图片的Bitmap（未使用）
     * @param picPath 图片的本地路径
     * @param picUrl  图片的Url地址
     */
    public void shareImage(String text, Bitmap bitmap, String picPath, String picUrl) {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(text);
        sp.setImageUrl(picUrl);
        sp.setImagePath(picPath);
        sp.setShareType(Platform.SHARE_IMAGE);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }

    /**
     * 分享单条文字到微信朋友圈：
     * （1）ShareParams.setShareType()设置为分享文字:
     *{@link Platform#SHARE_TEXT ShareSDK.SHARE_TEXT};
     *
     * ShareParams.setText()//分享的文字
     * ShareParams.setTitle() //分享的标题
     *
     * @param title  分享的标题
     * @param text   分享的文字
     */
    public void shareText(String title, String text) {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        //设置分享文字
        sp.setText(text);
        //分享的标题
        sp.setTitle(title);
        sp.setShareType(Platform.SHARE_TEXT);
        // 执行分享
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);
    }

    /**
     * 分享网页到微信朋友圈：
     * （1）ShareParams.setShareType()
     * 设置为分享网页:{@link Platform#SHARE_WEBPAGE ShareSDK.SHARE_WEBPAGE}。
     *
     * （2）设置的参数：
     * ShareParams.setTitle();//分享的标题
     * ShareParams.setText();//分享的文字
     * ShareParams.setUrl();//分享的链接
     *
     * @param title  图文标题
     * @param text   分享的文字
     * @param titleUrl  分享的链接
     * @param pic   缩略图的地址（未使用）
     * @param bitmap    缩略图的Bitmap
     */
    public void shareWebPage(String title, String text, String titleUrl, String pic, Bitmap bitmap) {
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        //设置分享文字
        sp.setText(text);
        //分享的标题
        sp.setTitle(title);
        //分享的链接
        sp.setUrl(titleUrl);

        //缩略图
        sp.setImageData(bitmap);

        sp.setShareType(Platform.SHARE_WEBPAGE);
        // 执行分享
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);
    }
}
