/*
 * Tests the wxapi callback activities by delivering WeChat replies through the SDK's
 * MMessageActV2.send rather than building the activity intent by hand. replyFromWeChat takes the
 * activity start that send records, checks that the manifest exports the target, and returns the
 * intent. Robolectric then launches the activity with that intent. The tests check what the
 * activity did: the newest matching broadcast, whether it is finishing, and the latest toast. A
 * last check feeds the pay activity a share reply directly and expects it to be ignored.
 */
package com.obvetro.meitubao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * WeChat's replies reach the callbacks as WeChat sends them (the SDK's channel starts the app's wxapi
 * activity by name, from another app) and are broadcast to the waiting screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbacksJobTest {

    /**
     * Searches the recorded broadcasts from newest to oldest, so an earlier broadcast with the
     * same action in the same test is skipped. It fails the test when none was sent.
     */
    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }

    /** Sends the reply the way WeChat does and returns the start it makes, once the manifest lets an outside app make it. */
    private static Intent replyFromWeChat(String activity, BaseResp reply) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target class is the package name plus .wxapi. plus the activity name. The reply's
        // own fields go into the bundle through toBundle, next to a token entry.
        args.targetClassName = app.getPackageName() + ".wxapi." + activity;
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        reply.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app, args);
        // send starts an activity instead of calling it, and getNextStartedActivity takes that
        // recorded start off the queue.
        Intent start = shadowOf(app).getNextStartedActivity();
        // Resolving the intent through the package manager reads the manifest entry. exported has
        // to be true because the start comes from another app.
        ActivityInfo target = app.getPackageManager().resolveActivity(start, 0).activityInfo;
        assertTrue(activity + " open to WeChat", target.exported);
        return start;
    }

    @Test
    public void shareReplyBroadcastsItsReason() {
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // setup runs create, start and resume, so the activity has handled the reply before the
        // assertions run.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, replyFromWeChat("WXEntryActivity", cancelled)).setup().get();
        // A cancelled share broadcasts the share_cancel string as its reason, and the activity
        // finishes.
        assertEquals(entry.getString(R.string.share_cancel), lastBroadcast(WXEntryActivity.SHARE_RESULT_ACTION).getStringExtra("reason"));
        assertTrue(entry.isFinishing());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class, replyFromWeChat("WXEntryActivity", shared)).setup();
        // A successful share broadcasts an empty reason; lastBroadcast picks this newer broadcast
        // over the cancel one.
        assertEquals("", lastBroadcast(WXEntryActivity.SHARE_RESULT_ACTION).getStringExtra("reason"));
    }

    @Test
    public void payReplyReachesThePayPageAndOtherRepliesAreIgnored() {
        TestSupport.guest();
        // The pay page is opened first with PAY_TYPE 0, so a pay reply has a waiting screen to
        // reach.
        Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 0)).setup();

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, replyFromWeChat("WXPayEntryActivity", cancelled)).setup().get();
        assertTrue(entry.isFinishing());
        // The test waits through TestSupport.await for a toast to exist, then reads the text of
        // its custom view's tv_message.
        assertTrue(TestSupport.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(entry.getString(R.string.toast_pay_cancel),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());

        // Launched with an empty intent and handed a share reply directly, the pay activity has to
        // ignore it and keep running.
        WXPayEntryActivity other = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        other.onResp(new SendMessageToWX.Resp());
        assertFalse(other.isFinishing());
    }
}
