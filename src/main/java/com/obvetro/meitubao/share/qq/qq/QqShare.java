/*
 * Shares an image or a titled link to QQ through ShareSDK. The constructor keeps the callback
 * listener. Each share method fills a fresh ShareParams, registers that listener on the QQ
 * platform and calls share, so success, failure and cancel come back only through it.
 */
package com.obvetro.meitubao.share.qq.qq;

import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.obvetro.meitubao.share.util.ShareUtils;

/**
 *
 * QQ的分享
 *
 *
shareImage()
shareWebPage()
 *
 */


public class QqShare {

    public PlatformActionListener listener;

    public QqShare(PlatformActionListener listener) {
        this.listener = listener;
        // With an empty package list the loop in checkAnyInstalled never runs, so this call
        // returns at once and checks nothing.
        ShareUtils.checkAnyInstalled(new String[]{});


    }

    /**
     * qq分享图片
     * 
     * ShareParams.setShareType()设置为分享图片:{@link Platform#SHARE_IMAGE ShareSDK.SHARE_IMAGE}
     *
     * 同时设置图片的Bitmap、本地路径{@code ShareParams.setImagePath()}
     * 和URL地址{@code ShareParams.setImageUrl()}。
     * 
     */
    public void shareImage(Bitmap bitmap, String picPath, String picUrl) {
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // All three image sources, the bitmap, the local path and the URL, are handed over
        // together; ShareSDK decides which one QQ receives.
        sp.setImageData(bitmap);
        sp.setImagePath(picPath);
        sp.setImageUrl(picUrl);
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        sp.setShareType(QQ.SHARE_IMAGE);
        // 执行图文分享
        platform.share(sp);

    }

    /**
     * qq分享文字和链接
     *
     * ShareParams.setShareType()设置为分享网页
     * {@link Platform#SHARE_WEBPAGE ShareSDK.SHARE_WEBPAGE}。
     *
     * 设置的参数
     * ShareParams.setTitle()//分享的标题
     * ShareParams.setText()//分享的文字
     * ShareParams.setTitleUrl() // 标题的超链接
     * 
     */
    public void shareWebPage(String title, String text, String titleUrl ) {
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        //设置分享文字
        sp.setText(text);
        //分享的标题
        sp.setTitle(title);
        // The same link is passed as both the page URL and the title link.
        sp.setUrl(titleUrl);
        // 标题的超链接
        sp.setTitleUrl(titleUrl);

        // The share type must match the fields filled above; SHARE_WEBPAGE is what makes the
        // title, text and links form a link card.
        sp.setShareType(QQ.SHARE_WEBPAGE);

        // 执行分享
        platform.setPlatformActionListener(listener); // 设置分享事件回调
        platform.share(sp);

    }
}
