package com.obvetro.meitubao.share.qq.qzone;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.obvetro.meitubao.share.util.ShareUtils;

/**
 *
 * qq空间的分享
 *
 *
shareImage()
shareText()
shareWebPage
 *
 */


public class QzoneShare {

    public PlatformActionListener listener;

    public QzoneShare(PlatformActionListener listener) {
        this.listener = listener;

        ShareUtils.checkAnyInstalled(new String[]{});
    }

    /**
     * 分享图片到QQ空间：
     * （1）ShareParams.setShareType()设置为分享图片
     *{@link Platform#SHARE_IMAGE ShareSDK.SHARE_IMAGE}
     *
     * （2）同时设置图片的本地路径ShareParams.setImagePath()
     * 和图片的URL地址ShareParams.setImageUrl()。
     *
     * @param bitmap 图片的Bitmap（未使用）
     * @param text 分享的文字
     * @param picPath 图片的地址
     * @param picUrl
     */
    public void shareImage(Bitmap bitmap, String text, String picPath, String picUrl) {
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImageUrl(picUrl);
        sp.setImagePath(picPath);

        sp.setText(text);
        sp.setShareTencentWeibo(false);
        sp.setShareType(QZone.SHARE_IMAGE);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);
    }


    /**
     * 分享文字到QQ空间：
     * ShareParams.setShareType()设置为分享文字:
     * {@link Platform#SHARE_TEXT ShareSDK.SHARE_TEXT}
     *
     * 设置的参数：
     * ShareParams.setText()//分享的文字
     * 
     * @param title 标题（未使用）
     * @param text  分享的文字
     */
    public void shareText(String title, String text) {
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        //设置分享文字
        sp.setText(text);
        // 执行分享
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        sp.setShareType(Platform.SHARE_TEXT);
        platform.share(sp);
    }

    /**
     * 分享网页到QQ空间：
     * （1）ShareParams.setShareType()设置为分享网页
     *{@link Platform#SHARE_WEBPAGE ShareSDK.SHARE_WEBPAGE}
     *
     * （2）设置的参数
     * ShareParams.setTitle()//分享的标题
     * ShareParams.setText() //分享的文字
     * ShareParams.setTitleUrl() // 标题的超链接
     * @param title 标题
     * @param text  网页描述
     * @param titleUrl  网页的 URL 地址
     * @param picPath   缩略图的地址
     * @param bitmap    缩略图的Bitmap
     */
    public void shareWebPage(String title, String text, String titleUrl, String picPath, Bitmap bitmap) {
        Platform platform = ShareSDK.getPlatform(QZone.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        //设置分享文字
        sp.setText(text);
        //分享的标题
        sp.setTitle(title);

        sp.setUrl(titleUrl);
        // 标题的超链接
        sp.setTitleUrl(titleUrl);
        sp.setImageUrl(picPath);   //网络图片 的地址
        sp.setImageData(bitmap);  //使用的是自定义的图片
        sp.setSiteUrl(titleUrl);

        // 执行分享
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        sp.setShareType(QZone.SHARE_WEBPAGE);
        platform.share(sp);
    }
}
