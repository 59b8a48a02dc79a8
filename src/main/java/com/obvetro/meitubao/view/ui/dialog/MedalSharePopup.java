/*
 * Shows a full-screen popup with a medal card above a grid of share platforms, and shares a JPEG
 * snapshot of that card. show() fills the card from a MedalInfo.ObjDTO and stores shareMode,
 * shareSource, shareContent and the platform list. Tapping a grid cell draws the card layout into
 * a bitmap, saves it, keeps its path in imagePath and passes the cell's display name to
 * sharePlatform. sharePlatform checks the network and whether the target app is installed, then
 * hands the content to that platform's sharer. Results come back through ShareCallback, and
 * dismissing the popup deletes the saved image. show() must run before any tap, because
 * sharePlatform reads shareContent.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.MedalInfo;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.share.douyin.DouyinShare;
import com.obvetro.meitubao.share.kuaishou.KuaishouShare;
import com.obvetro.meitubao.share.littleredbook.LittleRedBookShare;
import com.obvetro.meitubao.share.qq.qq.QqShare;
import com.obvetro.meitubao.share.qq.qzone.QzoneShare;
import com.obvetro.meitubao.share.wechat.friends.WechatFriendsShare;
import com.obvetro.meitubao.share.wechat.moments.WechatMomentsShare;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.ScreenUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MedalSharePopup {

    public PopupWindow popupWindow;
    public Activity activity;
    public GridView platformGrid;
    public PlatformAdapter adapter;
    public TextView msgText1;
    public TextView msgText2;
    public TextView msgText3;
    public ImageView vipSignImage;
    public ImageView headerImage;
    public RLRoundCorner cardView;
    public ImageView medalImage;

    /**
     * Set to true in show() and to false in dismiss() and in the dismiss listener; no method in
     * this class reads it.
     */
    public boolean isShowing = false;
    /**
     * Backs the grid adapter; show() replaces it, and the adapter displays at most the first 8
     * entries.
     */
    public List<SharePopInfo> platforms = new ArrayList<>();

    /**
     * The sharer listeners read this field when the share finishes, not when it starts, so
     * onSuccess reports the mode current at completion time.
     */
    public int shareMode = 0;//0代表图片分享, 1代表网页分享

    /**
     * 分享图片的保存路径
     */
    public String imagePath = null;

    /**
     * Passed unchanged to ShareCallback.onSuccess so the caller can tell which screen started the
     * share.
     */
    public String shareSource;
    /**
     * Read field by field at the start of the share step of sharePlatform; it stays null until
     * show() assigns it.
     */
    public ShareContent shareContent;
    public TextView bottomText;
    public View bgView2;
    public View bgView3;
    /**
     * The medal card container that gets drawn into the shared bitmap, so only what is inside this
     * layout ends up in the image.
     */
    public ConstraintLayout imageLayout;

    /**
     * Must be set before the popup is dismissed, because the dismiss listener calls onDismiss on
     * it without a null check; the share paths check it for null first.
     */
    public ShareCallback callback;

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }




    /**
     * onShared fires as soon as a share has been handed off, before any result arrives. onSuccess,
     * onFailure and onCancel2 come later from the platform listener. onFailure also fires early,
     * with no onShared, when the target app is missing.
     */
    public interface ShareCallback {
        void onDismiss();

        void onCancel2();

        void onFailure(String channel, String msg);

        void onSuccess(String channel,int shareMode, String source);

        void onShared(String channel);
    }

    /**
     * Inflates the layout, looks up every view the other methods use and wires the cancel button
     * and dismiss handling; the avatar is loaded here, while the medal data is filled in later by
     * show().
     */
    public MedalSharePopup(final Activity activity) {
        this.activity = activity;


        View contentView = View.inflate(activity, R.layout.popup_medal_share, null);
        bgView2 = contentView.findViewById(R.id.cli_bg2);
        bgView3 = contentView.findViewById(R.id.cli_bg3);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Turning off clipping lets the full-screen window be placed without being forced inside
        // the screen's insets, so the content can reach behind the system bars.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchable(false);
        //不获取焦点
        popupWindow.setFocusable(false);
        //是否响应touch事件
        popupWindow.setTouchable(true);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                isShowing = false;
                if (imagePath != null) {
                    if (new File(imagePath).exists()) {
                        new File(imagePath).delete();
                    }
                }
            }

        });

        // These flags let the content lay out behind the status and navigation bars and hide the
        // status bar; immersive sticky lets a swipe show the bars only briefly.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        contentView.setSystemUiVisibility(uiOptions);
        ConstraintLayout rlParent = contentView.findViewById(R.id.rl_parent);

        // A PopupWindow keeps only one dismiss listener, so this one replaces the listener set
        // above and is the one that runs on every dismiss. It removes the last saved snapshot file
        // and notifies the callback.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowing = false;
                if (imagePath != null && new File(imagePath).exists()) {
                    new File(imagePath).delete();
                }
                callback.onDismiss();
            }
        });

        platformGrid = contentView.findViewById(R.id.gv_platforms);
        msgText1 = contentView.findViewById(R.id.tv_msg1);
        msgText2 = contentView.findViewById(R.id.tv_msg2);
        msgText3 = contentView.findViewById(R.id.tv_msg3);
        vipSignImage = contentView.findViewById(R.id.iv_vip_sign);
        headerImage = contentView.findViewById(R.id.iv_header);
        cardView = contentView.findViewById(R.id.card_view);
        imageLayout = contentView.findViewById(R.id.cli_image);
        // Loads the current user's avatar and avatar frame with Glide. An empty frame URL hides
        // the frame view so no stale frame is shown; an empty avatar URL leaves the header image
        // as laid out.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getHeadImgUrl())) {
                    GlideHelper.withContext(AppTu.getInstance()).load(UserSessionManager.getCurrentUser().getHeadImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).placeholder(R.drawable.iv_seat).into(headerImage);
                }
                if (!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getHeadBorderImg())) {
                    vipSignImage.setVisibility(View.VISIBLE);
                    GlideHelper.withContext(AppTu.getInstance()).load(UserSessionManager.getCurrentUser().getHeadBorderImg()).diskCacheStrategy(DiskCacheStrategy.ALL).into(vipSignImage);
                } else {
                    vipSignImage.setVisibility(View.GONE);
                }
            }
        });
        medalImage = contentView.findViewById(R.id.iv);
        bottomText = contentView.findViewById(R.id.tv_bottom);
        // Starting column count only; show() works out the real count from the platform list each
        // time it runs.
        int columns = 4;
        platformGrid.setNumColumns(columns);
        adapter = new PlatformAdapter();
        platformGrid.setAdapter(adapter);

        //取消按钮
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        DeviceUtils.setTextSizeSp(tvCancel, 2.4f);
    }


    /**
     * Clears isShowing before dismissing. The dismiss itself triggers the listener that deletes
     * the image and calls onDismiss. Any exception is printed and swallowed, so a failed dismiss
     * never reaches the caller.
     */
    public void dismiss() {
        try {
            if (popupWindow != null) {
                isShowing = false;
                popupWindow.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a localized display name to a fixed channel key by comparing it with each string
     * resource in turn. Any name not listed returns "". For example, the three ssdk_* names used
     * in sharePlatform map to "", so their install failures report an empty channel and onShared
     * is skipped for them.
     */
    public final String toPlatformName(String platformDisplayName) {
        if (platformDisplayName.equals(activity.getString(R.string.share_qq))) {
            return "QQ";
        } else if (platformDisplayName.equals(activity.getString(R.string.share_qq_zone))) {
            return "QZone";
        } else if (platformDisplayName.equals(activity.getString(R.string.share_wechat))) {
            return "Wechat";
        } else if (platformDisplayName.equals(activity.getString(R.string.share_wechat_moment))) {
            return "WechatMoments";
        } else if (platformDisplayName.equals(activity.getString(R.string.share_facebook))) {
            return "Facebook";
        } else if (platformDisplayName.equals(activity.getString(R.string.share_twitter))) {
            return "Twitter";
        } else if (platformDisplayName.equals(activity.getString(R.string.share_copy))) {
            return "Copy";
        } else if (platformDisplayName.equals(activity.getString(R.string.share_email))) {
            return "Email";
        } else if (platformDisplayName.equals(activity.getString(R.string.share_short_message))) {
            return "Message";
        }

        return "";
    }

    /**
     * Order of steps: a network check, then an install check for the chosen platform, then the
     * share dispatch, then onShared. Both early checks return before any sharer is created, so a
     * failed check never fires onShared.
     */
    public void sharePlatform(final String platformDisplayName, final String imagePath) {
        // A network type of 0 is treated as no connection. The toast goes through runOnUiThread
        // because this method is not tied to the UI thread.
        int state = NetworkUtil.getNetworkType();
        if (state == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastInApp("请检查网络连接");
                }
            });
            return;
        }
        String platformName = toPlatformName(platformDisplayName);

        // getPackageInfo throws NameNotFoundException when the package is absent, so isInstall
        // stays false only in that case. Each branch then reports onFailure with a missing-app
        // message and returns.
        boolean isInstall = false;
        if (platformDisplayName.equals(activity.getString(R.string.share_qq))
                || platformDisplayName.equals(activity.getString(R.string.share_qq_zone))) {
            try {
                activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (!isInstall) {
                if (this.callback != null) {
                    this.callback.onFailure(platformName, "未安装QQ");
                }
                return;
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.share_wechat))
                || platformDisplayName.equals(activity.getString(R.string.share_wechat_moment))
        ) {
            try {
                activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!isInstall) {
                if (this.callback != null) {
                    this.callback.onFailure(platformName, activity.getString(R.string.warning_wx_app_not_installed));
                }
                return;
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.ssdk_littleredbook))) {
            try {
                activity.getPackageManager().getPackageInfo("com.xingin.xhs", 0);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!isInstall) {
                if (this.callback != null) {
                    this.callback.onFailure(platformName, activity.getString(R.string.warning_xiaohongshu_app_not_installed));
                }
                return;
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.ssdk_douyin))) {
            try {
                activity.getPackageManager().getPackageInfo("com.ss.android.ugc.aweme", 0);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!isInstall) {
                if (this.callback != null) {
                    this.callback.onFailure(platformName, activity.getString(R.string.warning_douyin_app_not_installed));
                }
                return;
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.ssdk_kuaishou))) {
            try {
                activity.getPackageManager().getPackageInfo("com.smile.gifmaker", 0);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!isInstall) {
                if (this.callback != null) {
                    this.callback.onFailure(platformName, activity.getString(R.string.warning_kuaishou_app_not_installed));
                }
                return;
            }
        }

        // Copies the share fields out of the content stored by show(); imagePath, by contrast,
        // comes from the argument, which is the snapshot just saved by the adapter.
        final String title = shareContent.getTitle();
        final String titleUrl = shareContent.getTitleUrl();
        final String text = shareContent.getText();
        final String album = shareContent.getSite();
        final String albumUrl = shareContent.getSiteUrl();
        final String imageUrl = shareContent.getImageUrl();
        final Bitmap imageBitmap = shareContent.getImageBitmap();
        final String userOpenUrl = shareContent.getOriginTitleUrl();

        ShareContent request = new ShareContent();

        if (platformDisplayName.equals(activity.getString(R.string.share_qq))) {
            //QQ好友
            request.setTitle(title);
            request.setTitleUrl(titleUrl);
            request.setText(text);
            request.setImagePath(imagePath);
            QqShare shareQQ = new QqShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    if (callback != null) {
                        callback.onSuccess("QQ", shareMode, shareSource);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                    if (callback != null) {
                        callback.onFailure("QQ", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {

                    if (callback != null) {
                        callback.onCancel2();
                    }
                }
            });
            // Mode 0 shares the saved snapshot, with the bitmap and URL as alternatives, and mode
            // 1 shares a web page linking to albumUrl. Any other mode sends nothing for this
            // platform, yet onShared still fires at the end.
            if (shareMode == 0) {
                shareQQ.shareImage(imageBitmap, imagePath, imageUrl);
            } else if (shareMode == 1) {
                shareQQ.shareWebPage(title, text, albumUrl);
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.share_qq_zone))) {
            request.setTitleUrl(titleUrl);
            if (!TextUtils.isEmpty(text)) {
                request.setText(text);
                request.setTitle(title);
            } else {
                request.setText(title);
                request.setTitle("");
            }

            request.setImagePath(imagePath);
            //qq空间
            QzoneShare shareQzone = new QzoneShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (callback != null) {
                        callback.onSuccess("QZone", shareMode, shareSource);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onCancel2();
                    }
                }
            });
            // In image mode this platform also receives the text as a caption, unlike the friend
            // share above, which passes the title, text and image only.
            if (shareMode == 0) {
                shareQzone.shareImage(imageBitmap, text, imagePath, imageUrl);
            } else if (shareMode == 1) {
                shareQzone.shareWebPage(title, text, albumUrl, imageUrl, imageBitmap);
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.share_wechat))) {
            //微信好友
            WechatFriendsShare shareWechat = new WechatFriendsShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (callback != null) {
                        callback.onSuccess("Wechat", shareMode, shareSource);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onCancel2();
                    }
                }
            });
            // Image mode passes the title and text along with the image sources; web mode passes
            // the same link, title and text as the other web-page shares.
            if (shareMode == 0) {
                shareWechat.shareImage(title, text, imageBitmap, imagePath, imageUrl);
            } else if (shareMode == 1) {
                shareWechat.shareWebPage(title, text, albumUrl, imageUrl, imageBitmap);
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.share_wechat_moment))) {
            //朋友圈
            WechatMomentsShare shareWechatMoment = new WechatMomentsShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (callback != null) {
                        callback.onSuccess("Wechat", shareMode, shareSource);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onCancel2();
                    }
                }
            });
            // The moments image share takes the text but no title, while the web-page branch takes
            // both.
            if (shareMode == 0) {
                shareWechatMoment.shareImage(text, imageBitmap, imagePath, imageUrl);
            } else if (shareMode == 1) {
                shareWechatMoment.shareWebPage(title, text, albumUrl, imageUrl, imageBitmap);
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.ssdk_littleredbook))) {

            //小红书
            LittleRedBookShare shareLittle = new LittleRedBookShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (callback != null) {
                        callback.onSuccess("Wechat", shareMode, shareSource);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onCancel2();
                    }
                }
            });
            // This platform and the two below only share in image mode, using the saved file
            // alone; in mode 1 nothing is sent, but onShared can still fire.
            if (shareMode == 0) {
                shareLittle.shareImage(activity, imagePath);
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.ssdk_douyin))) {
            //抖音
            DouyinShare douyinShare = new DouyinShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (callback != null) {
                        callback.onSuccess("Wechat", shareMode, shareSource);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onCancel2();
                    }
                }
            });
            if (shareMode == 0) {
                douyinShare.shareImage(activity, imagePath);
            }
        } else if (platformDisplayName.equals(activity.getString(R.string.ssdk_kuaishou))) {
            //快手
            KuaishouShare kuaishouShare = new KuaishouShare(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (callback != null) {
                        callback.onSuccess("Wechat", shareMode, shareSource);
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (callback != null) {
                        callback.onFailure("Wechat", throwable.getMessage());
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (callback != null) {
                        callback.onCancel2();
                    }
                }
            });
            if (shareMode == 0) {
                // This sharer takes two more string arguments, and both are passed as empty
                // strings here.
                kuaishouShare.shareImage(activity, imagePath, "", "");
            }
        }
        // Fires right after the dispatch without waiting for a result, and only when
        // toPlatformName found a key.
        if (callback != null) {
            if (!TextUtils.isEmpty(platformName)) {
                callback.onShared(platformName);
            }
        }
    }


    /**
     * Must be called before the grid can be used, because it stores the share state that
     * sharePlatform reads. It also fills the card from item, sizes the grid and shows the window
     * with a two-stage entry animation.
     */
    public void show(View parent, int shareMode, List<SharePopInfo> platforms, ShareContent requestEntity, String
            shareSource, MedalInfo.ObjDTO item) {

        // The two background views are shown only in night mode, presumably to change the card's
        // look, and are hidden otherwise.
        if (NightModeInflater.getInstance().isNightMode(activity)){
            bgView2.setVisibility(View.VISIBLE);
            bgView3.setVisibility(View.VISIBLE);
        } else {
            bgView2.setVisibility(View.GONE);
            bgView3.setVisibility(View.GONE);
        }

        // Records privacy consent with MobSDK before any share, so the share calls made later from
        // the grid do not start before consent is set.
        if (MobSDK.getPrivacyGrantedStatus() != 1) {
            //提交隐私合规状态为同意
            MobSDK.submitPolicyGrantResult(true, null);
        }

        this.shareSource = shareSource;
        //底部
        int bottomHeight = ScreenUtil.getNavigationBarHeight(activity);
        if (bottomHeight > 20) {
            bottomText.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = bottomText.getLayoutParams();
            params.height = bottomHeight;
            bottomText.setLayoutParams(params);
        } else {
            bottomText.setVisibility(View.GONE);
        }

        //信息
        msgText1.setText(item.getMedalName());
        msgText2.setText(item.getDescription());
        // The created-time line is shown only when the item has a value; otherwise its row
        // collapses with GONE.
        if (!TextUtils.isEmpty(item.getCreateTime())) {
            msgText3.setVisibility(View.VISIBLE);
            msgText3.setText(item.getCreateTime());
        } else {
            msgText3.setVisibility(View.GONE);
        }
        // Stored before the window opens, because every later grid tap reads these fields through
        // sharePlatform.
        this.shareMode = shareMode;
        this.shareContent = requestEntity;
        try {
            GlideHelper.withContext(AppTu.getInstance()).load(item.getMedalImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(medalImage);
            if (popupWindow != null) {
                this.platforms = platforms;
                //设置平台图标的列数
                int count = this.platforms.size();
                // Column choice: 1 platform gives 1 column, 2 or 3 give 3, 4 gives 4, 5 or 6 give
                // 3, 0 gives 0, and 7 or more keep 4. For example, 5 platforms give 3 columns,
                // laid out as rows of 3 and 2. With 7 or 8 platforms the 4 columns fill two rows,
                // since the adapter shows at most 8.
                int columns = 4;
                if (count == 1) {
                    columns = 1;
                } else if (count > 0 && count < 4) {
                    columns = 3;
                } else if (count == 4) {
                    columns = 4;
                } else if (count > 4 && count <= 6) {
                    columns = 3;
                } else if (count <= 0) {
                    columns = 0;
                }
                // notifyDataSetChanged makes the grid re-read platforms through the adapter, which
                // holds this list by field.
                if (adapter != null) {
                    platformGrid.setNumColumns(columns);
                    adapter.notifyDataSetChanged();
                }

                isShowing = true;
                View view = popupWindow.getContentView();
                // The window is full-screen, so anchoring it at the top with zero offsets covers
                // the whole screen. AppUtils supplies the horizontal gravity.
                popupWindow.showAtLocation(parent, Gravity.TOP | AppUtils.getLeftGravity(), 0, 0);

                // Stage one moves the items on the Y axis from one parent height (relative value
                // 1.0) to 100 px. It has zero duration, so it ends at once, and its end listener
                // installs stage two.
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.ABSOLUTE, 100.0f);
                animation.setDuration(0);

                animation.setRepeatCount(0);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Stage two moves the items from 100 px down to their resting place over
                        // 150 ms with a bounce.
                        Animation mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, 100.0f,
                                Animation.ABSOLUTE, 0.0f);
                        mAnimation.setDuration(150);
                        mAnimation.setRepeatCount(0);
                        mAnimation.setInterpolator(new BounceInterpolator());

                        View view = popupWindow.getContentView();
                        GridView gridView = view.findViewById(R.id.gv_platforms);
                        LayoutAnimationController controller = new LayoutAnimationController(mAnimation);
                        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                        // The layout-animation delay is a fraction of the animation's duration:
                        // 0.1 × 150 ms gives a 15 ms stagger between grid items, started in order.
                        controller.setDelay(0.1f);
                        gridView.setLayoutAnimation(controller);

                        TextView tvCancel = view.findViewById(R.id.tv_cancel);
                        tvCancel.setAnimation(mAnimation);
                    }
                });

                // Stage one goes on the grid as its layout animation with no stagger, and on the
                // cancel button directly, so both start from the same offset.
                GridView gridView = view.findViewById(R.id.gv_platforms);
                LayoutAnimationController controller = new LayoutAnimationController(animation);
                controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                controller.setDelay(0.f);
                gridView.setLayoutAnimation(controller);

                TextView tvCancel = view.findViewById(R.id.tv_cancel);
                tvCancel.setAnimation(animation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adapter over the outer platforms list; each cell shows one platform, and tapping it takes a
     * snapshot and starts a share.
     */
    public class PlatformAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Caps the grid at 8 cells; entries past index 7 are never shown or shared.
            int count = platforms.size();
            if (count >= 8) {
                count = 8;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled cell through the holder stored in its tag. The click listener is set
         * again on every bind, so a recycled cell always shares the platform at its current
         * position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            PlatformViewHolder holder = null;
            if (convertView == null) {
                holder = new PlatformViewHolder();
                convertView = View.inflate(activity, R.layout.gridview_platforms2, null);
                holder.setIconImage((ImageView) convertView.findViewById(R.id.iv_icon));
                holder.setNameText((TextView) convertView.findViewById(R.id.tv_name));
                holder.setDividerView(convertView.findViewById(R.id.view_divider));
                convertView.setTag(holder);

                // Text size is set only when the cell is first inflated; recycled cells keep the
                // size they already have.
                DeviceUtils.setTextSizeSp(holder.getNameText(), 2.2f);
            } else {
                holder = (PlatformViewHolder) convertView.getTag();
            }

            final SharePopInfo entity = platforms.get(position);
            //设置icon
            int icon = entity.getShareIcon();
            holder.getIconImage().setImageResource(icon);

            //设置name
            final String shareName = entity.getShareName();
            holder.getNameText().setText(shareName);

            // Captures the card, saves it, then shares it; the display name is passed on as-is, so
            // sharePlatform compares it against the same string resources the grid labels use.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (imageLayout != null) {
                        // The bitmap matches the layout's current pixel size. Filling it with
                        // white first matters because JPEG has no alpha, so transparent parts of
                        // the card come out white instead of black.
                        Bitmap bitmap = Bitmap.createBitmap(imageLayout.getWidth(), imageLayout.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        imageLayout.draw(canvas);

                        // The share under the kuaishou name reads from the public pictures folder,
                        // while the others use a temp_pic folder. Each tap writes a new file named
                        // after the current time in milliseconds and overwrites imagePath, so
                        // dismiss deletes only the most recent file.
                        if (shareName.equals(activity.getString(R.string.ssdk_kuaishou))) {
                            imagePath = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                        } else {
                            imagePath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                        }
                        // Saved as a JPEG at quality 100 before sharePlatform runs, because the
                        // sharers read this file by its path.
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, imagePath);
                        if (imagePath != null) {
                            sharePlatform(shareName, imagePath);
                        }
                    }
                }
            });

            //显示分割线
            holder.getDividerView().setVisibility(View.VISIBLE);

            return convertView;
        }

        /**
         * Holds the three views of a cell so a recycled cell skips findViewById; each setter
         * returns the view it was given.
         */
        public class PlatformViewHolder {
            private ImageView iconImage;
            private TextView nameText;
            private View dividerView;

            public View getDividerView() {
                return dividerView;
            }

            public View setDividerView(View dividerView) {
                this.dividerView = dividerView;
                return dividerView;
            }

            public ImageView getIconImage() {
                return iconImage;
            }

            public ImageView setIconImage(ImageView iconImage) {
                this.iconImage = iconImage;
                return iconImage;
            }

            public TextView getNameText() {
                return nameText;
            }

            public TextView setNameText(TextView nameText) {
                this.nameText = nameText;
                return nameText;
            }
        }
    }
}
