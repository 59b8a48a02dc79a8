/*
 * Entry activity that the WeChat SDK launches with share and login callbacks. Both onCreate and
 * onNewIntent pass the incoming intent to IWXAPI.handleIntent, which calls back onReq or onResp on
 * this handler. onResp turns the response code into a short reason string, broadcasts it under
 * SHARE_RESULT_ACTION and closes the activity. onReq only logs and closes. wxApi is created in
 * onCreate, so onNewIntent depends on onCreate having run first.
 */
package com.obvetro.meitubao.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity	extends WechatHandlerActivity
        implements IWXAPIEventHandler
{
    /**
     * Derived from the class name, so the action is
     * "com.obvetro.meitubao.wxapi.WXEntryActivity.ACTION_SHARE_RES".
     */
    public static final String SHARE_RESULT_ACTION = WXEntryActivity.class.getName()+".ACTION_SHARE_RES";
    /**
     * Created in onCreate and reused when a new intent arrives for this same instance.
     */
    public IWXAPI wxApi;

    @Override
    public void onCreate(@Nullable Bundle	savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third argument is the SDK's checkSignature flag, passed here as false.
        wxApi= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
                false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Dispatch and logging are wrapped in a try block, so a failure while parsing the intent
        // is printed and onCreate still completes.
        try	{
            Intent intent = getIntent();
            // The SDK parses the intent and calls onReq or onResp on this object.
            wxApi.handleIntent(intent, this);
            if (intent	!= null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    DebugLog.error("onCreate:" + bundle.toString());
                }
            }
        } catch	(Exception	e) {
            e.printStackTrace();
        }
    }

    @Override
    public void	onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Replacing the stored intent makes later getIntent calls return this new intent instead
        // of the one that first launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        if (intent	!= null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                DebugLog.error("onNewIntent:" + bundle.toString());
            }
        }
    }

    @Override
    public void	onReq(BaseReq baseReq)
    {
        if (baseReq != null) {
            DebugLog.error("openId:" + baseReq.openId + ", type:" + baseReq.getType() + ", transaction:" + baseReq.transaction);
        }
        // The activity is closed straight away so it does not stay on screen after a request.
        finish();
    }

    @Override
    public void	onResp(BaseResp baseResp) {
        // Any code that is not listed in the switch below keeps the reason "unknown".
        String errorStr = "unknown";
        DebugLog.error("errCode:"+baseResp.errCode+", type:"+baseResp.getType()+", errStr:" +
                baseResp.errStr+",openId:"+ baseResp.openId+",transaction:"+baseResp.transaction);
        Intent resIntent = new Intent(SHARE_RESULT_ACTION);
        switch (baseResp.errCode) {
            // ERR_OK maps to an empty reason, so a receiver can treat an empty "reason" extra as
            // success. A user cancel maps to a localized string resource instead of a fixed word.
            case BaseResp.ErrCode.ERR_OK:
                errorStr = "";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                errorStr = "deny";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                errorStr = "unsupported";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                errorStr = getString(R.string.share_cancel);
                break;
        }
        resIntent.putExtra("reason",errorStr);
        // The result goes out as a broadcast, so any receiver registered for SHARE_RESULT_ACTION
        // gets the "reason" extra.
        sendBroadcast(resIntent);
        finish();
    }
    /**
     * Left empty, so messages from WeChat that ask to be shown are ignored.
     */
    @Override
    public void	onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {

    }

    @Override
    public void	onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {

    }
}
