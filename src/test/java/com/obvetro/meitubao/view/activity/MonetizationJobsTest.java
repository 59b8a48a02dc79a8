package com.obvetro.meitubao.view.activity;

import static com.obvetro.meitubao.TestSupport.await;
import static com.obvetro.meitubao.TestSupport.holdThePool;
import static com.obvetro.meitubao.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.TestSupport;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.ConfigLoader;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GooglePlayBilling;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.PayTimeDownDialog;
import com.obvetro.meitubao.view.ui.dialog.PayTimeDownDialog2;
import com.obvetro.meitubao.view.ui.dialog.RenewAgreementPopup;
import com.obvetro.meitubao.view.ui.view.PaySellPackageView;
import com.obvetro.meitubao.view.ui.view.PaySellPackageView2;
import com.obvetro.meitubao.view.ui.view.PaySellPackageView3;
import com.obvetro.meitubao.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.backend.Backend;
import standin.backend.Store;

/** Monetization: VIP and points orders, spending points, Google Play, restore, ledger, rewarded ads. */
@RunWith(RobolectricTestRunner.class)
public class MonetizationJobsTest {
    private Backend backend;
    private User guest;

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        guest = TestSupport.guest();
    }

    // ---- buy VIP or points ----

    /**
     * The daily-points panel (v_integralMonth, shown only for a 积分包月 package) holds its claim button in v_integralMonth_al
     * and its three lines in v_integralMonth_des, the two parts PayVipActivity switches; choosing a plain points package
     * leaves none of them on the page.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointsOrderIsCreatedAndLeftUnpaid() {
        installWeChat();
        int orders = backend.store.orders.size();
        PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 1)).setup().get();
        idle(1500);
        RecyclerView packages = pay.findViewById(R.id.recy_meal_integral);
        TestSupport.firstRow(packages).findViewById(R.id.paySellPackageView1).performClick();
        idle(300);
        TestSupport.assertOnScreen(pay.getWindow().getDecorView(), R.id.tv_myIntegral, R.id.cli_pay);
        assertEquals(pay.findViewById(R.id.v_integralMonth_al), pay.findViewById(R.id.tv_takeDayIntegral).getParent());
        for (int line : new int[]{R.id.tv_integralMonth_des1, R.id.tv_integralMonth_des2, R.id.tv_integralMonth_des3}) {
            assertEquals(pay.findViewById(R.id.v_integralMonth_des), pay.findViewById(line).getParent());
        }
        for (int part : new int[]{R.id.v_integralMonth_al, R.id.v_integralMonth_des}) {
            assertEquals(pay.findViewById(R.id.v_integralMonth), pay.findViewById(part).getParent());
        }
        for (int text : new int[]{R.id.tv_takeDayIntegral, R.id.tv_integralMonth_des1, R.id.tv_integralMonth_des2, R.id.tv_integralMonth_des3}) {
            assertFalse(pay.getResources().getResourceEntryName(text) + " hidden with its panel", pay.findViewById(text).isShown());
        }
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

    /** Opened before the session holds the VIP packages, the page still finishes its setup: the default 支付宝 is checked. */
    @Test
    public void vipPageOpenedWhilePackagesLoadFinishesItsSetup() {
        SessionState.sellPackageList.clear();
        CountDownLatch network = holdThePool();
        try {
            PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 0)).setup().get();
            assertTrue(pay.findViewById(R.id.iv_alipay_select).isSelected());
        } finally {
            network.countDown();
        }
    }

    /** 去支付 on the VIP page and on the points page, tapped while the packages are still loading, does nothing. */
    @Test
    public void vipPagePayTappedBeforeThePackagesArriveDoesNothing() {
        SessionState.sellPackageList.clear();
        SessionState.vipPackageList.clear();
        CountDownLatch network = holdThePool();
        try {
            for (int type : new int[] {0, 1}) {
                PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", type)).setup().get();
                pay.findViewById(R.id.cli_pay).performClick();
                assertFalse(pay.isFinishing());
            }
        } finally {
            network.countDown();
        }
    }

    /** The model list opened from the first privilege row while its names are still loading shows them once they arrive. */
    @Test
    public void vipModelListOpenedWhileItsNamesLoadShowsThem() {
        CountDownLatch network = holdThePool();
        PayVipActivity pay;
        try {
            pay = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 0)).setup().get();
            RecyclerView privileges = pay.findViewById(R.id.recyclerView_privilege);
            privileges.getChildAt(0).findViewById(R.id.iv_icon).performClick();
            idle(300);
        } finally {
            network.countDown();
        }
        RecyclerView models = pay.findViewById(R.id.recyclerView_model1);
        assertTrue(await(() -> models.getAdapter().getItemCount() > 0));
        idle(300);
        assertEquals(models.getAdapter().getItemCount(), models.getChildCount());
    }

    /** Paid, but no membership date to show: the notice's 取消 leaves the user on the page, no report screen opens. */
    @Test
    public void paidWithoutMembershipNoticeCancelOpensNothing() throws Exception {
        PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 0)).setup().get();
        idle(1500);
        server().vip = true; // the payment went through; the guest stays the same account in later tests
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WXPayEntryActivity.PAY_RESULT_ACTION).putExtra("payresult", 0));
            assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing()));
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals(pay.getString(R.string.warning_pay_suc_charge_fail), ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
            notice.findViewById(R.id.tv_quxiao).performClick();
            assertEquals(null, shadowOf(pay).getNextStartedActivity());
            assertFalse(pay.isFinishing());
        } finally {
            server().vip = false;
            MeituApi.getInstance().loginUser(guest.getId());
        }
    }

    /** Points paid on the points page and arrived, but the records can't be read again: 正在处理 closes and the failure shows. */
    @Test
    public void pointsPageRecordsThatCannotBeReloadedEndInTheFailureNotice() {
        recordsThatCannotBeReloadedEndInTheFailureNotice(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 1));
    }

    /** Left while 正在处理 waits for the points on a slow network: the closed page stops checking and shows no result. */
    @Test
    public void pointsPageLeftWhileWaitingForThePointsShowsNothingMore() {
        leftWhileWaitingForThePointsShowsNothingMore(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 1));
    }

    /** Opened with no user signed in, the points page shows only its hint; coming back to it and closing it go without a crash. */
    @Test
    public void pointsPageOpenedWithoutAUserResumesAndCloses() {
        UserSessionManager.clearLocalUser();
        try {
            ActivityController<PayVipActivity> page = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 1)).setup();
            page.pause().stop().destroy();
            assertTrue(page.get().isDestroyed());
        } finally {
            TestSupport.guest();
        }
    }

    /** A package card shows a price with cents as charged: 19.9, neither truncated to 19 nor widened from a float. */
    @Test
    public void packageCardsShowAFractionalPriceAsCharged() {
        SellPackage pkg = new SellPackage();
        pkg.setPayAmount(19.9);
        pkg.setUnit("MONTH");
        pkg.setMonthDuration(1);
        PaySellPackageView2 vipCard = new PaySellPackageView2(RuntimeEnvironment.getApplication(), null);
        vipCard.bindPackage(pkg, null);
        assertEquals("19.9", vipCard.centerText.getText().toString());
        PaySellPackageView3 offerCard = new PaySellPackageView3(RuntimeEnvironment.getApplication(), null);
        offerCard.setData(pkg);
        assertEquals("19.9", offerCard.centerNumber.getText().toString());
        PaySellPackageView googleCard = new PaySellPackageView(RuntimeEnvironment.getApplication(), null);
        googleCard.setPriceInfo(1, "￥", 19.9);
        assertEquals("￥19.9/月", googleCard.priceText.getText().toString());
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

    /**
     * The auto-renew pop-up (RenewAgreementPopup) of a VIP package: the agreement panel (cli_agreement) holds the agreement
     * page, 同意并继续 and 关闭 while the rules stay hidden; for a package with a trial, 同意并继续 switches to the rules
     * panel (cli_rule), which holds the reminder, the terms and the dates, above the price and the pay button.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void renewPopUpShowsTheAgreementThenTheRulesInTheirPanels() {
        PayVipActivity pay = Robolectric.buildActivity(PayVipActivity.class, new Intent().putExtra("PAY_TYPE", 0)).setup().get();
        idle(1500);
        if (pay.findViewById(R.id.iv_auto_renew).isSelected()) {
            pay.findViewById(R.id.iv_auto_renew).performClick(); // renewal off: 去支付 asks through the pop-up first
        }
        pay.findViewById(R.id.cli_pay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        View agreement = popup.getContentView();
        TestSupport.assertOnScreen(agreement, R.id.tv_clone, R.id.tv_continue, R.id.tv_Amount, R.id.tv_pay);
        for (int id : new int[]{R.id.tv_clone, R.id.wv_help, R.id.tv_continue}) {
            assertEquals(agreement.findViewById(R.id.cli_agreement), agreement.findViewById(id).getParent());
        }
        assertFalse("the rules wait behind the agreement", agreement.findViewById(R.id.tv_top1).isShown());
        popup.dismiss();

        SellPackage trial = new SellPackage();
        trial.setProductId("vip_month");
        trial.setTrailDays(3);
        trial.setTrialAmount(1.0);
        trial.setPayAmount(30.0);
        trial.setMonthDuration(1);
        boolean tokenValid = SessionState.isTokenValid;
        SessionState.isTokenValid = true;
        try {
            RenewAgreementPopup renew = new RenewAgreementPopup(pay, pay, trial.getTrailDays(), 0, trial);
            renew.showAt(pay.findViewById(R.id.cli_pay));
            renew.contentView.findViewById(R.id.tv_continue).performClick();
            View rules = renew.contentView;
            int[] ruleTexts = {R.id.tv_clone2, R.id.tv_top1, R.id.tv_top2, R.id.tv_msg, R.id.tv_msg1, R.id.tv_date4, R.id.tv_date2, R.id.tv_date1};
            TestSupport.assertOnScreen(rules, ruleTexts);
            TestSupport.assertOnScreen(rules, R.id.tv_Amount, R.id.tv_pay);
            for (int id : ruleTexts) {
                assertEquals(rules.findViewById(R.id.cli_rule), rules.findViewById(id).getParent());
            }
            assertFalse("the agreement gives way to the rules", rules.findViewById(R.id.wv_help).isShown());
            renew.dismissPopup();
        } finally {
            SessionState.isTokenValid = tokenValid;
        }
    }

    /** The coupon pop-up Home shows to a user with a coupon (PreferentialDialog): its panel holds a worded close and 去支付. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void couponPopUpClosesWithAWordedControl() {
        UserSessionManager.getCurrentUser().setNotifyCoupon(true);
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
        } finally {
            UserSessionManager.getCurrentUser().setNotifyCoupon(false);
        }
        android.app.Dialog coupon = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.iv_clone) != null) coupon = shown;
        }
        assertTrue("coupon pop-up shown", coupon != null);
        TestSupport.assertPanelHolds(coupon, R.id.iv_clone, R.id.tv_pay);
        TestSupport.assertOnScreen(coupon.getWindow().getDecorView(), R.id.iv_clone, R.id.tv_pay);
        View close = coupon.findViewById(R.id.iv_clone);
        assertTrue("the close control has a word", close instanceof TextView && ((TextView) close).getText().length() > 0);
        close.performClick();
        assertFalse(coupon.isShowing());
    }

    // ---- spend points ----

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

    // ---- buy points (standalone screen) ----

    /** At phone size the back label reads 返回 whole and 去支付 is reachable. */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void standalonePointsOrderIsLeftUnpaid() {
        installWeChat();
        int orders = backend.store.orders.size();
        int points = server().diamonds;
        PayIntegralActivity pay = Robolectric.buildActivity(PayIntegralActivity.class).setup().get();
        idle(1000);
        TestSupport.assertOnScreen(pay.getWindow().getDecorView(), R.id.iv_back, R.id.ctl_pay_by_wx, R.id.tv_goPay);
        pay.findViewById(R.id.ctl_pay_by_wx).performClick();
        pay.findViewById(R.id.tv_goPay).performClick();
        assertTrue(await(() -> backend.store.orders.size() > orders));
        Map<String, Object> order = last(backend.store.orders.values().toArray());
        assertEquals(false, order.get("paid"));
        idle(500);
        assertEquals(points, server().diamonds);
    }

    /** 去支付 tapped while the packages are still loading does nothing; once they arrive the order goes out. */
    @Test
    public void standalonePayTappedBeforeThePackagesArriveWaitsForThem() {
        installWeChat();
        SessionState.vipPackageList.clear();
        int orders = backend.store.orders.size();
        CountDownLatch network = holdThePool();
        PayIntegralActivity pay;
        try {
            pay = Robolectric.buildActivity(PayIntegralActivity.class).setup().get();
            pay.findViewById(R.id.ctl_pay_by_wx).performClick();
            pay.findViewById(R.id.tv_goPay).performClick();
        } finally {
            network.countDown();
        }
        idle(1000);
        assertEquals(orders, backend.store.orders.size());
        pay.findViewById(R.id.tv_goPay).performClick();
        assertTrue(await(() -> backend.store.orders.size() > orders));
    }

    /** Paid, but the balance can't be read again (no network): once the minute of waiting is over, 正在处理 closes and the failure shows. */
    @Test
    public void standaloneRefreshThatKeepsFailingEndsInTheFailureNotice() throws Exception {
        PayIntegralActivity pay = Robolectric.buildActivity(PayIntegralActivity.class).setup().get();
        idle(1000);
        String api = MeituApi.apiBaseUrl;
        MeituApi.apiBaseUrl = "http://127.0.0.1:9/api/";
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WXPayEntryActivity.PAY_RESULT_ACTION).putExtra("payresult", 0));
            idle(300);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            java.lang.reflect.Field paidAt = PayIntegralActivity.class.getDeclaredField("lastPayTime");
            paidAt.setAccessible(true);
            paidAt.setLong(pay, System.currentTimeMillis() - 61_000); // the payment was a minute ago
            long end = System.currentTimeMillis() + 15_000;
            while (loading.isShowing() && System.currentTimeMillis() < end) {
                idle(500);
            }
            assertFalse(loading.isShowing());
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice instanceof CommonDialog && notice.isShowing());
            assertEquals(pay.getString(R.string.toast_fail), ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        } finally {
            MeituApi.apiBaseUrl = api;
        }
    }

    /** Paid and the points arrived, but the records can't be read again: 正在处理 closes and the failure shows. */
    @Test
    public void standaloneRecordsThatCannotBeReloadedEndInTheFailureNotice() {
        recordsThatCannotBeReloadedEndInTheFailureNotice(PayIntegralActivity.class, new Intent());
    }

    /** Left while 正在处理 waits for the balance on a slow network: the closed screen stops checking and shows no result. */
    @Test
    public void standaloneLeftWhileWaitingForTheBalanceShowsNothingMore() {
        leftWhileWaitingForThePointsShowsNothingMore(PayIntegralActivity.class, new Intent());
    }

    /** Paid on SCREEN and the points arrived, but the records can't be read again: 正在处理 closes and the failure shows. */
    private void recordsThatCannotBeReloadedEndInTheFailureNotice(Class<? extends Activity> screen, Intent intent) {
        server().diamonds = 10; // the points are there, so the first balance check ends the waiting
        Activity pay = Robolectric.buildActivity(screen, intent).setup().get();
        idle(1500);
        String recordsHost = UrlConfig.remoteUrls.get("sign");
        UrlConfig.remoteUrls.put("sign", "http://127.0.0.1:9/api/"); // the records' host can't be reached
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WXPayEntryActivity.PAY_RESULT_ACTION).putExtra("payresult", 0));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertTrue(await(() -> !loading.isShowing()));
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(notice instanceof CommonDialog && notice.isShowing());
            assertEquals(pay.getString(R.string.toast_fail), ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        } finally {
            if (recordsHost == null) {
                UrlConfig.remoteUrls.remove("sign");
            } else {
                UrlConfig.remoteUrls.put("sign", recordsHost);
            }
        }
    }

    /** Left while 正在处理 on SCREEN waits for the points on a slow network: the closed screen stops checking and shows no result. */
    private void leftWhileWaitingForThePointsShowsNothingMore(Class<? extends Activity> screen, Intent intent) {
        server().diamonds = 10; // the points are there, so a balance check would end in the result dialog
        ActivityController<? extends Activity> page = Robolectric.buildActivity(screen, intent).setup();
        idle(1500);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WXPayEntryActivity.PAY_RESULT_ACTION).putExtra("payresult", 0));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        CountDownLatch network = holdThePool();
        try {
            idle(300); // the first balance check is under way
            page.pause().stop().destroy();
        } finally {
            network.countDown();
        }
        idle(3000);
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }

    // ---- Google Play purchase (no billing service here) ----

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

    /** Closing the limited-offer dialog stops its countdown, so the closed dialog's clock no longer ticks. */
    @Test
    public void closingTheOfferDialogStopsItsCountdown() {
        GooglePayActivity pay = Robolectric.buildActivity(GooglePayActivity.class).setup().get();
        PayTimeDownDialog offer = new PayTimeDownDialog(pay, 29.9, 12, 60_000, 1, (method, id) -> { });
        offer.show();
        offer.findViewById(R.id.cl_close).performClick();
        offer.msText.setText("--");
        idle(500);
        assertEquals("--", offer.msText.getText().toString());
    }

    /** Closing the VIP page's yearly offer stops its countdown, so the closed dialog's clock no longer ticks. */
    @Test
    public void closingTheYearlyOfferStopsItsCountdown() {
        PayVipActivity vip = Robolectric.buildActivity(PayVipActivity.class).setup().get();
        SellPackage pkg = new SellPackage();
        pkg.setPayAmount(199);
        pkg.setUnit("MONTH");
        pkg.setMonthDuration(12);
        PayTimeDownDialog2 offer = new PayTimeDownDialog2(vip, pkg, 60_000, null, (channel, info, coupon) -> { });
        offer.show();
        offer.findViewById(R.id.cl_close).performClick();
        TextView clock = offer.findViewById(R.id.tv_ss);
        clock.setText("--");
        idle(500);
        assertEquals("--", clock.getText().toString());
    }

    // ---- restore membership by order number ----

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

    // ---- points ledger ----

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

    /** Keeps the app's eight pool threads busy until the latch is counted down, as a slow network would. */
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
