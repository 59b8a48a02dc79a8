/*
 * Activity that receives WeChat Pay results. It creates and registers an IWXAPI, then passes each
 * launching or new intent to handleIntent, which calls back onResp. onResp acts only on pay
 * responses: it broadcasts the raw error code under PAY_RESULT_ACTION with the key "payresult" and
 * closes the activity. onReq does nothing.
 */
package com.obvetro.meitubao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends	Activity
        implements IWXAPIEventHandler {
    /**
     * Resolves to "com.obvetro.meitubao.wxapi.WXPayEntryActivity.ACTION_PAY_RESULT_WECHAT".
     */
    public static final String PAY_RESULT_ACTION = WXPayEntryActivity.class.getName()+".ACTION_PAY_RESULT_WECHAT";
    public	IWXAPI wxApi;

    @Override
    public void	onCreate(Bundle	savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID"); //注册微信支付
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Dispatches the launching intent, so onResp can run during onCreate.
        wxApi.handleIntent(getIntent(),	this);
    }

    @Override
    public void	onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent keeps getIntent in step with the intent that was just
        // dispatched.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void	onResp(BaseResp	baseResp) {
        // Responses of any other type are neither broadcast nor cause the activity to close.
        if (baseResp.getType()	== ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent resIntent = new Intent(PAY_RESULT_ACTION);
            // The SDK's integer code is sent unchanged, so a receiver compares it against the
            // BaseResp.ErrCode constants.
            resIntent.putExtra("payresult", baseResp.errCode);
            sendBroadcast(resIntent);
            finish();
        }
    }

    @Override
    public void	onReq(BaseReq baseReq) {

    }
}
