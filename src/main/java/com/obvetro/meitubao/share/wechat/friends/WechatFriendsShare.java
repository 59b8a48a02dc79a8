package com.obvetro.meitubao.share.wechat.friends;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.obvetro.meitubao.share.util.ShareUtils;

/**
 *
 * 微信好友的分享
 *shareImage()微信好友分享图片
 *shareWebPage()微信好友分享网页
 *shareText()微信好友分享文字
 */


public class WechatFriendsShare {

    public PlatformActionListener listener;

    public WechatFriendsShare(PlatformActionListener listener) {
        this.listener = listener;
        ShareUtils.isInstalled("com.tencent.mm");
    }

    /**
     * 微信好友分享图片
     * ShareParams.setShareType()设置为分享图片:
     *{@link Platform#SHARE_IMAGE ShareSDK.SHARE_IMAGE}
     * 同时设置：
     * （1）要分享图片的URL地址{@code ShareParams.setImageUrl()}。
     * （2）要分享的图片的本地路径{@code ShareParams.setImagePath()}。
     * （3）要分享的图片的Bitmap{@code ShareParams.setImageData()}。
     * @param bitmap 图片的Bitmap
     * @param picPath 图片的本地路径
     * @param picUrl  图片的Url地址
     */
    public void shareImage(String title,String text,Bitmap bitmap, String picPath, String picUrl) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageUrl(picUrl);
        sp.setImagePath(picPath);
        sp.setImageData(bitmap);
        sp.setShareType(Platform.SHARE_IMAGE);
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }

    /**
     * 微信好友分享
     *
     * ShareParams.setShareType()设置为分享网页:
     * {@link Platform#SHARE_WEBPAGE ShareSDK.SHARE_WEBPAGE}。
     *
     * 设置的参数
     * ShareParams.setUrl() // 网页的链接；
     * ShareParams.setText() //分享的文字
     * ShareParams.setTitle()//分享的标题
     * {@link Platform.ShareParams#setImageData(android.graphics.Bitmap)} // 缩略图的Bitmap
     * @param pic 网页的缩略图
     * @param text    分享的文字
     * @param titleUrl 网页的链接
     */

    public void shareWebPage(String title, String text, String titleUrl, String pic, Bitmap bitmap) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        //设置分享文字
        sp.setText(text);
        //分享的标题
        sp.setTitle(title);
        //分享的链接
        sp.setUrl(titleUrl);

        sp.setImageUrl(pic);  //网络图片的地址
        sp.setImageData(bitmap);  //使用的是自定义的图片

        sp.setShareType(Platform.SHARE_WEBPAGE);
        // 执行分享
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);
    }

    /**
     * 分享单条文字到微信好友：
     * ShareParams.setShareType()设置为分享文字:
     * {@link Platform#SHARE_TEXT ShareSDK.SHARE_TEXT};
     *
     *
     * 设置的参数：
     * ShareParams.setText()//分享的文字
     * ShareParams.setTitle()//分享的标题
     *
     * @param text 分享的文字
     * @param title 分享的标题
     */
    public void shareText(String title, String text) {
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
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

}
