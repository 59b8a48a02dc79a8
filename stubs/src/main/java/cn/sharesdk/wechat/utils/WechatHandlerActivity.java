// Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk.wechat.utils): the base of the app's
// WeChat entry activity. No WeChat message ever reaches it here, so both hooks stay empty.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {

    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
