package com.obvetro.meitubao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvetro.meitubao.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 23: WeChat's replies (handed to the callbacks as the SDK does) are broadcast to the waiting screens. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbacksJobTest {

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void shareReplyBroadcastsItsReason() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        assertEquals(entry.getString(R.string.share_cancel), lastBroadcast(WXEntryActivity.SHARE_RESULT_ACTION).getStringExtra("reason"));
        assertTrue(entry.isFinishing());

        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        again.onResp(shared);
        assertEquals("", lastBroadcast(WXEntryActivity.SHARE_RESULT_ACTION).getStringExtra("reason"));
    }

    @Test
    public void payReplyBroadcastsItsErrCodeAndOtherRepliesAreIgnored() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        entry.onResp(new SendMessageToWX.Resp());
        assertFalse(entry.isFinishing());

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(paid);
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, lastBroadcast(WXPayEntryActivity.PAY_RESULT_ACTION).getIntExtra("payresult", 99));
        assertTrue(entry.isFinishing());
    }
}
