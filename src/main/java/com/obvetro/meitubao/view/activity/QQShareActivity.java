/*
 * Takes a share request from the launching intent, as an int shareType and a serialized
 * ShareContent, and sends it to one of four targets. The values 0 and 1 go to QQ and Qzone through
 * the Tencent SDK, and 2 and 3 go to a WeChat chat and WeChat Moments through the WeChat OpenSDK.
 * QQ results arrive through an IUiListener that onActivityResult feeds. WeChat results arrive as a
 * broadcast with WXEntryActivity.SHARE_RESULT_ACTION, caught by MyBroadcastReceiver. Cancel,
 * completion, error, the WeChat broadcast and any resume after a pause each call finish(), so the
 * activity lasts for a single share.
 */
package com.obvetro.meitubao.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends BaseActivity {

    /**
     * Set on the first onPause and never reset. onResume reads it to close the activity when the
     * user comes back from the share app.
     */
    public boolean paused = false;

    public interface ShareCallback {
    }

    public static ShareCallback getShareCallback() {
        return null;
    }

    /**
     * Set only on the WeChat paths. onDestroy checks it for null to know whether there is a
     * registration to undo.
     */
    public MyBroadcastReceiver receiver;
    /**
     * Set only on the QQ/Qzone paths. onActivityResult forwards results only while it is non-null.
     */
    public IUiListener listener;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are handed to Tencent.onActivityResultData; results for any
        // other code are left to the superclass.
        if (requestCode == 10104 || requestCode == 10103) {
            if (listener != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // -1 is the default for a missing extra, so a launch without shareType closes at once and
        // shares nothing.
        int shareType = intent.getIntExtra("shareType", -1);

        if (shareType == -1) {
            finish();
            return;
        }

        ShareContent shareContent = (ShareContent) intent.getSerializableExtra("shareContent");
        if (shareContent==null) {
            finish();
            return;
        }

        String title = shareContent.getTitle();
        String url = shareContent.getTitleUrl();
        String text = shareContent.getText();
        shareContent.getSite();
        shareContent.getSiteUrl();
        String imagePath = shareContent.getImagePath();
        String imageUrl = shareContent.getImageUrl();
        shareContent.getOriginTitleUrl();

        // QQ and Qzone both send req_type 1 with a title and a target URL. They differ in how the
        // image is passed and whether a summary is sent.
        if (shareType == 0 || shareType == 1) {
            Bundle params = new Bundle();
            if (shareType == 0) {
                params.putInt("shareType", 0);
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", text);
                params.putString("targetUrl", url);
                params.putString("imageUrl", imageUrl);
            } else {
                params.putInt("shareType", 1);
                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("targetUrl", url);
                if (!TextUtils.isEmpty(imageUrl)) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(imageUrl);
                    params.putStringArrayList("imageUrl", imageUrls);
                }
            }

            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            listener = new IUiListener() {
                @Override
                public void onCancel() {
                    DebugLog.info("IUiListener--onCancel");
                    getShareCallback();
                    finish();
                }

                @Override
                public void onComplete(Object o) {
                    DebugLog.info("IUiListener--onComplete");
                    getShareCallback();
                    finish();
                }

                @Override
                public void onError(UiError uiError) {
                    DebugLog.info("IUiListener--uiError");
                    getShareCallback();
                    finish();
                }

                // Warnings are ignored, so the activity stays open until one of the other three
                // callbacks fires.
                @Override
                public void onWarning(int i) {

                }
            };
            if (shareType == 0) {
                tencent.shareToQQ(this, params, listener);
            } else {
                tencent.shareToQzone(this, params, listener);
            }
        } else if (shareType == 2 || shareType == 3){
            // The receiver is registered on the application context, so onDestroy must unregister
            // it through that same context.
            receiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WXEntryActivity.SHARE_RESULT_ACTION);

            // Registration happens before sendReq so that a result broadcast cannot arrive before
            // anything is listening for it.
            getApplicationContext().registerReceiver(receiver, intentFilter);

            int wechatUserType;
            if (shareType == 3) {
                // 分享到朋友圈
                wechatUserType = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                // 分享到好友
                wechatUserType = SendMessageToWX.Req.WXSceneSession;
            }


            String appid = "YOUR_WECHAT_APP_ID";
            IWXAPI api = WXAPIFactory.createWXAPI(this, appid, false);
            api.registerApp(appid);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction字段用于唯一标识一个请求
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = wechatUserType;
            // 分享到朋友圈
            if (wechatUserType != SendMessageToWX.Req.WXSceneSession) {
                if (TextUtils.isEmpty(imagePath)) {
                    WXTextObject textObject = new WXTextObject();
                    textObject.text = TextUtils.isEmpty(text)?title:text;

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObject;
                    msg.description = TextUtils.isEmpty(text)?title:text;
                    msg.mediaTagName = "我是mediaTagName啊";
                    req.message = msg;
                } else {
                    DebugLog.error("imagePath:" + imagePath + ",isMoment:" + (wechatUserType != SendMessageToWX.Req.WXSceneSession) + ",title:" + title + ",text:" + text);
                    // With an image, a webpage message is sent whose thumbnail is the file decoded
                    // to a 150x150 target and encoded as PNG bytes into thumbData.
                    WXWebpageObject webPage = new WXWebpageObject();
                    webPage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webPage);
                    msg.title = title;
                    msg.description = text;
                    Bitmap bitmap = ImageUtils.decodeFileScaled(imagePath, 150, 150, 0.0F);
                    byte[] thumb = ImageUtils.bitmapToPngBytes(bitmap,true);
                    msg.thumbData = thumb;
                    req.message = msg;
                }
            }
            else { // 分享到好友
                // Chat branch. Unlike Moments, a text-only message uses text as it is, with no
                // fallback to title.
                if (TextUtils.isEmpty(imagePath)) {
                    WXTextObject textObject = new WXTextObject();
                    textObject.text = text;

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObject;
                    msg.description = text;
                    msg.mediaTagName = "我是mediaTagName啊";
                    req.message = msg;
                } else {
                    WXWebpageObject webPage = new WXWebpageObject();
                    webPage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webPage);
                    msg.title = title;
                    msg.description = text;
                    // An empty text becomes an empty description, while the title stays as given.
                    if (!TextUtils.isEmpty(text)) {
                        msg.description = text;
                        msg.title = title;
                    } else {
                        msg.description = "";
                        msg.title = title;
                    }
                    Bitmap bitmap = ImageUtils.decodeFileScaled(imagePath, 150, 150, 0.0F);
                    byte[] thumb = ImageUtils.bitmapToPngBytes(bitmap,true);
                    msg.thumbData = thumb;
                    req.message = msg;
                }
            }

            // No result is read here. The outcome comes back later through the SHARE_RESULT_ACTION
            // broadcast.
            api.sendReq(req);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only WeChat shares registered a receiver. Clearing the field keeps a second onDestroy
        // from unregistering twice.
        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onCreate is followed by onResume while paused is still false, so the first resume keeps
        // the activity open. Opening the share app triggers onPause, and the next onResume then
        // closes the activity.
        if (paused) {
            finish();
            return;
        }
    }

    /**
     * Any broadcast with SHARE_RESULT_ACTION closes the activity, whatever result it carries.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            } else {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                if (action.equals(WXEntryActivity.SHARE_RESULT_ACTION)) {
                    getShareCallback();
                    finish();
                }
            }
        }
    }
}
