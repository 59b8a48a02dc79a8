package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.TestSupport.await;
import static com.obvetro.meitubao.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.ConfigLoader;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GooglePlayBilling;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.backend.Backend;
import standin.backend.Store;

/** Jobs 97-103 (monetization): VIP and points orders, spending points, Google Play, restore, ledger, rewarded ads. */
@RunWith(RobolectricTestRunner.class)
public class MonetizationJobsTest {
    private Backend backend;
    private User guest;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        guest = TestSupport.guest();
    }

    // ---- job 97: buy VIP or points ----

    @Test
    public void pointsOrderIsCreatedAndLeftUnpaid() {
        installWeChat();
        int orders = backend.store.orders.size();
        PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 1)).setup().get();
        idle(1500);
        pay.findViewById(R.id.ctl_pay_by_wx).performClick();
        pay.findViewById(R.id.cli_pay).performClick();
        assertTrue(await(() -> backend.store.orders.size() > orders));
        Map<String, Object> order = last(backend.store.orders.values().toArray());
        assertEquals("WX", order.get("channel"));
        assertEquals(Integer.parseInt(guest.getId()), order.get("userId"));
        assertEquals(false, order.get("paid"));
        idle(500);
        assertFalse(server().vip);
        assertFalse(UserSessionManager.isVip());
    }

    @Test
    public void weChatOrderNeedsTheWeChatApp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
        int orders = backend.store.orders.size();
        PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 1)).setup().get();
        idle(1500);
        pay.findViewById(R.id.ctl_pay_by_wx).performClick();
        pay.findViewById(R.id.cli_pay).performClick();
        idle(500);
        assertEquals(orders, backend.store.orders.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- job 98: spend points ----

    @Test
    public void spendingPointsIsRecordedAndRefusedWhenShort() throws Exception {
        server().diamonds = 5;
        int records = backend.store.records.size();
        MeituApi.getInstance().updateDiamonds(3, "测试消费", null);
        assertEquals(2, server().diamonds);
        assertEquals(2, UserSessionManager.getCurrentUser().getDiamonds());
        assertEquals(records + 1, backend.store.records.size());
        try {
            MeituApi.getInstance().updateDiamonds(3, "测试消费", null);
            fail("spent more points than the balance");
        } catch (Exception expected) {
            assertEquals(2, server().diamonds);
        }
    }

    /** The cost breakdown an AI tool shows (PointsDialog): its rounded panel, ll_parent, holds the rows. */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void pointsBreakdownDialogHoldsItsRowsInItsPanel() {
        if (AppConfig.toolboxList == null) {
            ConfigLoader.getInstance().loadInitConfig(Robolectric.buildActivity(android.app.Activity.class).setup().get());
            assertTrue(await(() -> AppConfig.toolboxList != null));
        }
        AIWordArtActivity tool = Robolectric.buildActivity(AIWordArtActivity.class).setup().get();
        tool.findViewById(R.id.tv_detail).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestSupport.assertPanelHolds(dialog, R.id.tv_back, R.id.cli_pay_integral, R.id.tv_myIntegral, R.id.rcv_points, R.id.tv_bottomHint2);
        assertEquals((int) (DeviceUtils.getScreenWidth() * 0.83), dialog.findViewById(R.id.ll_parent).getWidth()); // the rounded panel PointsDialog sizes
        assertEquals(String.valueOf(UserSessionManager.getCurrentUser().getDiamonds()), ((TextView) dialog.findViewById(R.id.tv_myIntegral)).getText().toString());
    }

    // ---- job 99: buy points (standalone screen) ----

    @Test
    public void standalonePointsOrderIsLeftUnpaid() {
        installWeChat();
        int orders = backend.store.orders.size();
        int points = server().diamonds;
        PayIntegralActivity pay = Robolectric.buildActivity(PayIntegralActivity.class).setup().get();
        idle(1000);
        pay.findViewById(R.id.ctl_pay_by_wx).performClick();
        pay.findViewById(R.id.tv_goPay).performClick();
        assertTrue(await(() -> backend.store.orders.size() > orders));
        Map<String, Object> order = last(backend.store.orders.values().toArray());
        assertEquals(false, order.get("paid"));
        idle(500);
        assertEquals(points, server().diamonds);
    }

    // ---- job 100: Google Play purchase (no billing service here) ----

    @Test
    public void googlePlayWithoutBillingBuysNothing() {
        GooglePayActivity pay = Robolectric.buildActivity(GooglePayActivity.class).setup().get();
        GooglePlayBilling.init();
        assertTrue(await(() -> !GooglePlayBilling.lastErrorMessage.isEmpty()));
        assertFalse(GooglePlayBilling.isClickedPay());
        idle(300);
        assertFalse(server().vip);
        assertFalse(UserSessionManager.isVip());
        assertFalse(pay.isFinishing());
    }

    // ---- job 101: restore membership by order number ----

    @Test
    public void restoringAnUnpaidOrderIsRefused() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ctl_recovery).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_number)).setText("SO-none");
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != dialog));
        assertFalse(server().vip);
        assertFalse(UserSessionManager.isVip());
    }

    // ---- job 102: points ledger ----

    @Test
    public void ledgerListsTheUsersRecords() {
        IntegralRecordActivity ledger = Robolectric.buildActivity(IntegralRecordActivity.class).setup().get();
        int mine = 0;
        for (Map<String, Object> r : backend.store.records) if (r.get("userId").equals(server().id)) mine++;
        int expected = mine;
        assertTrue(await(() -> ledger.adapter.getItemCount() == expected));
    }

    // ---- helpers ----

    private Store.User server() {
        return backend.store.users.get(Integer.parseInt(guest.getId()));
    }

    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> last(Object[] rows) {
        return (Map<String, Object>) rows[rows.length - 1];
    }
}
