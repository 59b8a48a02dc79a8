/*
 * Connects the app to Google Play billing and keeps the client, purchase listener, loaded product
 * details and payment flag in static fields that all methods share. init opens the connection on a
 * worker thread and blocks on the singleton until loadSkuDetails finishes, or until onLoadSkuFail
 * or onHintFailReason reports a failure. A successful setup queries owned purchases and loads
 * subscription details first, then one-time product details, using the ids of the server's sell
 * packages. launchPurchase starts the Play payment screen and sets clickedPay. handlePurchase
 * verifies a purchase with the server only while that flag is set, then acknowledges subscriptions
 * or consumes one-time products. Results reach the rest of the app as broadcasts with the action
 * strings declared below.
 */
package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvetro.meitubao.Infos.SellPackageGoogle;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-object state; the one instance serves only as the monitor that init waits on and
 * that the load paths notify.
 */
public class GooglePlayBilling {
    /**
     * Broadcast sent by onLoadSkuFail; the reason goes into lastErrorMessage, not into the intent.
     */
    public static final String actionLoadSkuFail = GooglePlayBilling.class.getName() + "ACTION_LOAD_SKU_FAIL";//加载不到商品原因，广播
    /**
     * Broadcast sent by onHintFailReason; the message likewise goes into lastErrorMessage.
     */
    public static final String actionHintFailReason = GooglePlayBilling.class.getName() + "ACTION_HINT_FAIL_REASON";//无法充值的原因，广播
    public static final String actionChargeSuccess = GooglePlayBilling.class.getName() + "ACTION_CHARGE_SUC";//充值成功，广播
    /**
     * Failed charge broadcasts carry their reason text under extraFailReason.
     */
    public static final String actionChargeFail = GooglePlayBilling.class.getName() + "ACTION_CHARGE_FAIL";//充值失败，广播

    public static final String extraFailReason = GooglePlayBilling.class.getName() + "EXTRA_STR_FAIL_REASON";//广播携带的失败原因
    /**
     * Last load or connection error; launchPurchase shows it once when a product is missing and
     * then clears it.
     */
    public static String lastErrorMessage = "";
    public static final String actionLoadSkuSuccess = GooglePlayBilling.class.getName() + "ACTION_LOAD_SKU_SUC";//加载成功，广播
    /**
     * Eagerly created singleton used as the wait/notify monitor between init and the loading
     * callbacks.
     */
    public static GooglePlayBilling instance = new GooglePlayBilling();
    /**
     * Created once by init and cleared by release, so the next init builds a new one.
     */
    public static PurchasesUpdatedListener purchasesUpdatedListener = null;
    /**
     * Null until init builds it, and null again after release; launchPurchase and handlePurchase
     * use it without a null check.
     */
    public static BillingClient billingClient = null;
    /**
     * Replaced by a new list only after a successful INAPP details query.
     */
    public static List<SkuDetails> inappSkuDetails = null; //INAPP 时商品信息，这类产品有消耗功能
    /**
     * Replaced by a new list after a successful SUBS details query, before the INAPP query starts.
     */
    public static List<SkuDetails> subsSkuDetails = null; //SUBS  时商品信息，这类产品有自动续费功能

    //产品不会重复上报数据，这里做个机制
    public static boolean clickedPay = false;
    /**
     * This String object is the monitor that guards clickedPay in launchPurchase, handlePurchase
     * and the failure path of onPurchasesUpdated.
     */
    public static final String avoidDoubleReportLock = GooglePlayBilling.class.getName() + ".SYN_AVOID_REPORT_TWICE";

    /**
     * Returns the shared monitor object, not a new billing session.
     */
    public static GooglePlayBilling getInstance() {
        return instance;
    }

    public static PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    /**
     * Thin alias used from the callbacks so they can name the failure path without qualifying it.
     */
    public static void reportLoadSkuFail(String string) {
        onLoadSkuFail(string);
    }

    /**
     * Returns the value just stored so a caller can assign and read in one step; the other setters
     * below follow the same pattern.
     */
    public static PurchasesUpdatedListener setPurchasesUpdatedListener(PurchasesUpdatedListener listener) {
        GooglePlayBilling.purchasesUpdatedListener = listener;
        return GooglePlayBilling.purchasesUpdatedListener;
    }

    public static List getSubsSkuDetails() {
        return subsSkuDetails;
    }

    public static List setSubsSkuDetails(List list) {
        GooglePlayBilling.subsSkuDetails = list;
        return GooglePlayBilling.subsSkuDetails;
    }

    public static List getInappSkuDetails() {
        return inappSkuDetails;
    }

    public static List setInappSkuDetails(List list) {
        GooglePlayBilling.inappSkuDetails = list;
        return GooglePlayBilling.inappSkuDetails;
    }

    public static String getResultText(BillingResult billingResult) {
        return describeResult(billingResult);
    }

    /**
     * Gives callers the same lock object that launchPurchase synchronizes on, so reads and resets
     * of clickedPay do not interleave.
     */
    public static String getReportLock() {
        return GooglePlayBilling.avoidDoubleReportLock;
    }

    public static boolean isClickedPay() {
        return clickedPay;
    }

    public static boolean setClickedPay(boolean arg) {
        GooglePlayBilling.clickedPay = arg;
        return clickedPay;
    }

    public static void processPurchase(Purchase purchase) {
        handlePurchase(purchase);
    }

    public static BillingClient getBillingClient() {
        return billingClient;
    }


    public static BillingClient setBillingClient(BillingClient b) {
        GooglePlayBilling.billingClient = b;
        return billingClient;
    }

    public static void startQueryPurchases() {
        queryPurchases();
    }

    public static void startLoadSkuDetails() {
        loadSkuDetails();
    }

    public static void reportHintFailReason(String string) {
        onHintFailReason(string);
    }


    /**
     * Ends the connection only while the client is ready, then drops both client and listener so
     * that a later init starts from scratch. It is also run when the service disconnects and on
     * any load failure.
     */
    public static void release() {
        Logger.logWarning("meitu", "billingClient:" + billingClient);
        if (billingClient != null) {
            Logger.logWarning("meitu", "endConnection");
            if (billingClient.isReady())
                billingClient.endConnection();
            billingClient = null;
        }
        if (purchasesUpdatedListener != null) {
            purchasesUpdatedListener = null;
        }
    }

    /**
     * Builds a readable "NAME,debugMessage" text; for example, a USER_CANCELED result with debug
     * message "x" gives "USER_CANCELED,x".
     */
    public static String describeResult(BillingResult billingResult) {
        if (billingResult == null) {
            return "billingResult is null";
        }
        // A code the switch does not list, such as 99, keeps its number, giving "99,<debug
        // message>".
        int code = billingResult.getResponseCode();
        String sCode = code + "";
        switch (code) {
            case BillingClient.BillingResponseCode.OK:
                sCode = "OK";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                sCode = "SERVICE_DISCONNECTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                sCode = "SERVICE_TIMEOUT";
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                sCode = "USER_CANCELED";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                sCode = "ERROR";
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                sCode = "DEVELOPER_ERROR";
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                sCode = "BILLING_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                sCode = "ITEM_ALREADY_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                sCode = "ITEM_NOT_OWNED";
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                sCode = "ITEM_UNAVAILABLE";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                sCode = "FEATURE_NOT_SUPPORTED";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                sCode = "SERVICE_UNAVAILABLE";
                break;
        }
        // The debug message is always appended, even after a known code name.
        sCode += "," + billingResult.getDebugMessage();
        return sCode;
    }

    /**
     * Keeps only packages whose one-time product id and subscription id both appear in the loaded
     * details, and copies the Play prices into each kept package. A null input or not-yet-loaded
     * details yield an empty list.
     */
    public static List<SellPackageGoogle> filterAvailablePackages(List<SellPackageGoogle> packages) {
        List<SellPackageGoogle> results = new ArrayList<>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                // The package objects are changed in place, so prices set here are also visible
                // through the caller's list.
                SellPackageGoogle sellPackage = packages.get(i);
                String productId = sellPackage.getProductId();//INAPP的ID
                boolean bInapp = false;
                if (GooglePlayBilling.inappSkuDetails != null)
                    for (int j = 0; j < GooglePlayBilling.inappSkuDetails.size(); j++) {

                        SkuDetails details = GooglePlayBilling.inappSkuDetails.get(j);

                        // Ids are compared exactly; the first match wins and the loop stops.
                        if (details.getSku().equals(productId)) {
                            // Prices arrive in micros; for example, 4990000 micros becomes 4.99
                            // after float division by one million.
                            sellPackage.setPayAmountProduct(details.getPriceAmountMicros() / 1000000f);
                            sellPackage.setPayAmountProductUnit(details.getPriceCurrencyCode());
                            sellPackage.setPriceProduct(details.getPrice());
                            bInapp = true;
                            break;
                        }
                    }
                String subscriptionId = sellPackage.getSubscriptionId();//SUBS的ID

                boolean bSubs = false;

                if (GooglePlayBilling.subsSkuDetails != null)
                    for (int j = 0; j < GooglePlayBilling.subsSkuDetails.size(); j++) {
                        SkuDetails details = GooglePlayBilling.subsSkuDetails.get(j);

                        // Same matching as above, but against the subscription id and the
                        // subscription details.
                        if (details.getSku().equals(subscriptionId)) {
                            sellPackage.setPayAmountSubscription(details.getPriceAmountMicros() / 1000000f);
                            sellPackage.setPayAmountSubscriptionUnit(details.getPriceCurrencyCode());
                            sellPackage.setPriceSubscription(details.getPrice());
                            bSubs = true;
                            break;
                        }
                    }

                //只要有INAPP和SUBS中的一个没有查到，就不加入
                if (bInapp == true && bSubs == true)
                    results.add(sellPackage);
            }
        }
        // Order follows the input list; a package missing either id match is dropped without a log
        // entry.
        return results;
    }

    /**
     * Runs on a new thread in two stages. The first, under the report lock, verifies the purchase
     * and reports it, but only when a payment was just launched. The second acknowledges or
     * consumes the purchase whatever the first stage did.
     */
    public static void handlePurchase(final Purchase purchaseToHandle) {
        new Thread() {

            public void run() {
                // Holding the report lock means a second purchase callback waits here, so
                // clickedPay is tested and cleared by one thread at a time and only one purchase
                // per launched payment is verified.
                synchronized (GooglePlayBilling.getReportLock()) {
                    Purchase purchase = purchaseToHandle;
                    try {
                        String prder = purchase.getOriginalJson();
                        JSONObject order = new JSONObject(prder);
                        // productId is read from the original order JSON rather than from getSkus.
                        String productId = order.optString("productId");
                        String purchaseToken = purchase.getPurchaseToken();
                        int autoRenewing = 0;

                        // Any occurrence of the text "autoRenewing" in the order JSON marks it as
                        // a subscription and is sent as 1 to the verification call.
                        if (prder.contains("autoRenewing"))
                            autoRenewing = 1;
                        Logger.logWarning("meitu", "====================clickedPay:" + clickedPay);
                        // Purchases found by queryPurchases at startup arrive while clickedPay is
                        // false, so they skip verification and only get acknowledged or consumed
                        // below.
                        if (GooglePlayBilling.isClickedPay()) {

                            // The flag is cleared before the server call so that a purchase
                            // delivered again cannot verify twice.
                            GooglePlayBilling.setClickedPay(false);

                            try {
                                // The success broadcast is sent only if this call returns without
                                // throwing.
                                MeituApi.getInstance().verifyGooglePurchase(productId, purchaseToken, autoRenewing);
                                Intent ins = new Intent(GooglePlayBilling.actionChargeSuccess);
                                AppTu.getContext().sendBroadcast(ins);

                                String objectId = order.optString("obfuscatedProfileId");
                                JSONObject objectProfileId = new JSONObject(objectId);
                                // price is in micros; for example, 4990000 becomes 4 through the
                                // long division below, dropping the fraction.
                                long price = objectProfileId.optLong("price");
                                String unit = objectProfileId.optString("unit");

                                LogUtil.warn(productId, unit, (int) (price / 1000000));

                                // Marks whether the bought product is a subscription with a free
                                // trial, judged from the loaded subscription details.
                                boolean bFreeTrialPeriod = false;
                                //判断是否是免费
                                if (GooglePlayBilling.getSubsSkuDetails() != null && GooglePlayBilling.getSubsSkuDetails().size() > 0) {
                                    for (int i = 0; i < GooglePlayBilling.getSubsSkuDetails().size(); i++) {
                                        SkuDetails details = (SkuDetails) GooglePlayBilling.getSubsSkuDetails().get(i);
                                        // Only the first subscription detail with a matching id is
                                        // examined; a one-time product never matches, so it stays
                                        // non-trial.
                                        if (productId.equals(details.getSku())) {
                                            String freeTrialPeriod = details.getFreeTrialPeriod();
                                            if (TextUtils.isEmpty(freeTrialPeriod)) {
                                                break;
                                            } else {
                                                bFreeTrialPeriod = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // Trial purchases are passed to LogUtil.verbose and paid ones to
                                // LogUtil.error, each with the product id, currency and whole-unit
                                // price.
                                if (bFreeTrialPeriod == true)
                                    LogUtil.verbose(productId, unit, (int) (price / 1000000));
                                else
                                    LogUtil.error(productId, unit, (int) (price / 1000000));

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // Setting the flag back before rethrowing lets the outer catch see
                                // it as set and send the failure broadcast once.
                                GooglePlayBilling.setClickedPay(true);
                                throw ex;
                            }
                        }

                    } catch (Exception ex) {
                        // Reached for JSON parse errors, for verification failures and for errors
                        // in the reporting steps after the success broadcast.
                        ex.printStackTrace();
                        Logger.logError("meitu", "付款成功，充值失败,clickedPay:" + clickedPay, ex);
                        Logger.logWarning("meitu", "====================clickedPay:" + clickedPay);
                        // Only a purchase tied to a launched payment produces a failure broadcast;
                        // background purchases just log.
                        if (GooglePlayBilling.isClickedPay()) {

                            GooglePlayBilling.setClickedPay(false);

                            Logger.logWarning("meitu", "sendBroad");
                            Intent intent = new Intent(GooglePlayBilling.actionChargeFail);
                            // The broadcast text comes from MeituApi.getErrorMessage with an empty
                            // default.
                            String msg = MeituApi.getInstance().getErrorMessage(ex, "");
                            intent.putExtra(GooglePlayBilling.extraFailReason, msg);
                            AppTu.getContext().sendBroadcast(intent);
                            LogUtil.debug(msg);

                        }

                    }

                }

                // This stage runs outside the report lock, after the verification attempt, whether
                // or not that attempt succeeded.
                Purchase purchase = purchaseToHandle;
                Logger.logWarning("meitu", "handlePurchase:" + purchase.getOrderId() + ",sku:" + purchase.getSkus() + ",isRenew:" + purchase.isAutoRenewing() + ",purchaseToken:" +
                        purchase.getPurchaseToken() + ",purchase:" + purchase + ",thread:" + Thread.currentThread().getName());
                //1,判断是订阅类型还是消耗品类型
                boolean bSubs = false;
                // Uses the same "autoRenewing" text test as above to choose between acknowledge
                // and consume.
                String order = purchase.getOriginalJson();
                if (!TextUtils.isEmpty(order)) {
                    if (order.contains("autoRenewing"))
                        bSubs = true;
                }

                if (bSubs == true) {//这里是订阅的
                    // Only a purchased subscription that is not yet acknowledged is acknowledged;
                    // pending or already acknowledged ones are left as they are.
                    if (purchase.isAcknowledged() == false && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                Logger.logWarning("meitu", "billingResult:" + billingResult);
                                if (billingResult != null) {
                                    Logger.logWarning("meitu", "billingResult:" + billingResult.getResponseCode() + ",getDebugMessage: " + billingResult.getDebugMessage());
                                }
                                int responseCode = billingResult.getResponseCode();
                            }
                        };

                        // The response is only logged, so an acknowledge failure changes no state
                        // here.
                        billingClient.acknowledgePurchase(params, listener);
                    }
                } else {//这是消耗品

                    // One-time products are consumed so they can be bought again; the result is
                    // likewise only logged.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    ConsumeResponseListener listener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            Logger.logWarning("meitu", "billingResult:" + billingResult + ",purchaseToken:" + s);
                            if (billingResult != null) {
                                Logger.logWarning("meitu", "billingResult:" + billingResult.getResponseCode() + ",getDebugMessage: " + billingResult.getDebugMessage());
                            }
                            int responseCode = billingResult.getResponseCode();
                        }
                    };
                    billingClient.consumeAsync(consumeParams, listener);
                }
            }

        }.

                start();

    }


    /**
     * Starts a worker thread that sets up the listener and client if needed, starts the connection
     * and then waits on the singleton. The wait ends when the INAPP details load succeeds or when
     * a failure path calls notify.
     */
    public static void init() {
        new Thread() {
            public void run() {
                // Locking the singleton is required for the wait at the end of this block, which
                // releases the lock while waiting.
                synchronized (GooglePlayBilling.getInstance()) {
                    //创建初始化回调
                    if (GooglePlayBilling.getPurchasesUpdatedListener() == null) {
                        // The listener is created only once and kept until release clears it.
                        GooglePlayBilling.setPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                                Logger.logWarning("meitu", GooglePlayBilling.getResultText(billingResult) + ",getResponseCode:" + billingResult.getResponseCode() + ",purchases:" + list + ",billingResult:"
                                        + billingResult + ",thread:" + Thread.currentThread().getName());
                                // A non-OK result, including a user cancel, clears clickedPay
                                // under the report lock and broadcasts the charge failure with the
                                // result text.
                                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    synchronized (getReportLock()) {
                                        setClickedPay(false);
                                        Logger.logWarning("meitu", "clickedPay:" + clickedPay + ",getResponseCode:" + billingResult.getResponseCode() + ",thread:" + Thread.currentThread().getName());
                                    }

                                    Intent intent = new Intent(actionChargeFail);
                                    String msg = GooglePlayBilling.getResultText(billingResult);
                                    intent.putExtra(extraFailReason, msg);
                                    AppTu.getContext().sendBroadcast(intent);
                                    LogUtil.debug(msg);

                                }

                                // Purchases in the list are still handled after a non-OK result;
                                // each one starts its own handlePurchase thread.
                                if (list != null && list.size() > 0)
                                    for (Purchase purchase : list) {
                                        Logger.logWarning("meitu", describePurchaseState(purchase.getPurchaseState()) + ",purchase:" + purchase);

                                        GooglePlayBilling.processPurchase(purchase);
                                    }

                            }

                            // Maps a purchase state to a name for logging; any other value gives
                            // the text "null".
                            public final String describePurchaseState(int state) {
                                switch (state) {
                                    case Purchase.PurchaseState.PURCHASED:
                                        return "PURCHASED";
                                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                                        return "UNSPECIFIED_STATE";
                                    case Purchase.PurchaseState.PENDING:
                                        return "PENDING";
                                }
                                return "null";
                            }
                        });
                    }

                    // A client that exists but is not ready is replaced rather than reconnected.
                    if (GooglePlayBilling.getBillingClient() == null || !GooglePlayBilling.getBillingClient().isReady()) {
                        // Pending purchases are enabled on the builder, so purchases in the
                        // PENDING state can reach the listener.
                        GooglePlayBilling.setBillingClient(BillingClient.newBuilder(AppTu.getContext()).setListener(GooglePlayBilling.getPurchasesUpdatedListener()).enablePendingPurchases().build());
                        GooglePlayBilling.getBillingClient().startConnection(new BillingClientStateListener() {

                            /**
                             * Called when the connection to the billing service is lost.
                             */
                            @Override
                            public void onBillingServiceDisconnected() {
                                // A lost connection releases everything; a new init is needed
                                // before billing works again.
                                Logger.logWarning("meitu", "onBillingServiceDisconnected,thread:" + Thread.currentThread().getName());
                                release();
                            }

                            /**
                             * Called when the billing setup is complete.
                             *
                             * @param billingResult the result of the setup
                             */
                            @Override
                            public void onBillingSetupFinished(BillingResult billingResult) {
                                Logger.logWarning("meitu", "billingResult:" + billingResult + ",thread:" + Thread.currentThread().getName());
                                if (billingResult != null) {
                                    Logger.logWarning("meitu", "billingResult:" + billingResult.getDebugMessage() + ",responseCode: " + billingResult.getResponseCode());
                                }
                                // After a successful setup, owned purchases are queried and
                                // product details loaded; each runs on its own thread.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    startQueryPurchases();
                                    startLoadSkuDetails();
                                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                                    // Billing that is unavailable on the device takes the hint
                                    // path, which broadcasts actionHintFailReason instead of
                                    // actionLoadSkuFail.
                                    reportHintFailReason(AppTu.getContext().getString(R.string.googleb_connecterror_tip));
                                } else {
                                    // Any other setup result is reported as a load failure, with
                                    // the described result inserted into the string resource.
                                    reportLoadSkuFail(AppTu.getContext().getString(R.string.googleb_connect_error, getResultText(billingResult)));
                                }
                            }
                        });
                    }
                    try {
                        // Blocks this worker thread until a notify on the singleton; notify wakes
                        // only one waiter, so each success or failure releases one pending init.
                        GooglePlayBilling.getInstance().wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

        }.

                start();

    }

    /**
     * Wakes the waiting init thread, releases the client, stores the reason and broadcasts
     * actionLoadSkuFail. Reason text goes only into lastErrorMessage.
     */
    public static void onLoadSkuFail(String string) {
        synchronized (GooglePlayBilling.instance) {
            GooglePlayBilling.instance.notify();
        }
        // Releasing here means any load failure also drops the connection, so a later purchase
        // attempt needs a new init.
        release();
        lastErrorMessage = string;
        Logger.logWarning("meitu", "send");
        // Sent through the application context, unlike the other broadcasts in this class.
        final Intent localIntent = new Intent(GooglePlayBilling.actionLoadSkuFail);
        AppTu.getContext().getApplicationContext().sendBroadcast(localIntent);
    }

    /**
     * Same sequence as onLoadSkuFail, but broadcasts actionHintFailReason.
     */
    public static void onHintFailReason(String string) {
        synchronized (GooglePlayBilling.instance) {
            GooglePlayBilling.instance.notify();
        }
        release();
        lastErrorMessage = string;
        final Intent localIntent = new Intent(GooglePlayBilling.actionHintFailReason);
        AppTu.getContext().sendBroadcast(localIntent);
    }

    /**
     * Starts the Play payment screen for one product id. It returns an empty string when the flow
     * launched, a user-facing error when no details are loaded for the id, and the described
     * result otherwise.
     */
    public static String launchPurchase(final Activity activity, String productId, String orderFrom) {
        SkuDetails sku = null;

        if (inappSkuDetails != null)
            for (int i = 0; i < inappSkuDetails.size(); i++) {
                SkuDetails details = inappSkuDetails.get(i);
                if (details.getSku().equals(productId)) {
                    sku = details;
                    break;
                }
            }


        // Subscriptions are searched after one-time products, so if both lists hold the same id
        // the subscription details are used.
        if (subsSkuDetails != null)
            for (int i = 0; i < subsSkuDetails.size(); i++) {
                SkuDetails details = subsSkuDetails.get(i);
                if (details.getSku().equals(productId)) {
                    sku = details;
                    break;
                }
            }


        // With no matching details, the stored load error is returned once; otherwise the generic
        // init error resource is returned.
        if (sku == null) {
            String string;
            if (TextUtils.isEmpty(lastErrorMessage))
                string = activity.getString(R.string.googleb_init_error);
            else
                string = lastErrorMessage;

            // Clearing the message means a second attempt without a new load falls back to the
            // generic text.
            lastErrorMessage = "";
            return string;
        }

        // Two JSON strings travel with the purchase: the account id holds the order source and
        // user id, and the profile id holds price micros and currency, which handlePurchase parses
        // back.
        JSONObject accountId = new JSONObject();
        JSONObject profileId = new JSONObject();

        try {
            accountId.put("orderFrom", orderFrom);
            ArrayList<String> ss = new ArrayList<>();

            // The user id comes from MeituApi.getAccount, called with an empty list and false.
            accountId.put("userId", MeituApi.getInstance().getAccount(ss, false).getId());

            profileId.put("price", sku.getPriceAmountMicros());
            profileId.put("unit", sku.getPriceCurrencyCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above is only printed, so the flow still starts with whatever fields
        // were put before the error.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).setObfuscatedAccountId(accountId.toString()).setObfuscatedProfileId(profileId.toString()).build();
        // Needs billingClient to be set; a null client after release would make this call fail.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        Logger.logWarning("meitu", "responseCode:" + responseCode + ",productId:" + productId + ",orderFrom:" + orderFrom);

        // Every launch result is reported with the product id and order source, whether it
        // succeeded or not.
        LogUtil.report(describeResult(billingResult), productId, orderFrom);

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // clickedPay is set only after a successful launch and under the report lock, so
            // handlePurchase verifies only purchases started here.
            synchronized (avoidDoubleReportLock) {
                GooglePlayBilling.clickedPay = true;
                Logger.logWarning("meitu", "====================clickedPay:" + clickedPay);
            }
            return "";
        } else
            return GooglePlayBilling.describeResult(billingResult);
    }

    /**
     * Asks Play on a new thread for owned subscriptions and one-time products, and hands each one
     * to handlePurchase. Nothing is queried unless the client exists and is ready.
     */
    public static void queryPurchases() {
        new Thread() {
            @Override
            public void run() {
                if (GooglePlayBilling.getBillingClient() != null && GooglePlayBilling.getBillingClient().isReady()) {
                    // The two queries run independently; their callbacks may arrive in either
                    // order, and each purchase starts its own handlePurchase thread.
                    GooglePlayBilling.getBillingClient().queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            if (purchases != null)
                                for (int i = 0; i < purchases.size(); i++) {
                                    Logger.logWarning("meitu", "purchase:" + purchases.get(i) + ",thread:" + Thread.currentThread().getName());
                                    GooglePlayBilling.processPurchase(purchases.get(i));
                                }
                        }
                    });
                    GooglePlayBilling.getBillingClient().queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            if (purchases != null)
                                for (int i = 0; i < purchases.size(); i++) {
                                    Logger.logWarning("meitu", "purchase:" + purchases.get(i) + ",thread:" + Thread.currentThread().getName());
                                    GooglePlayBilling.processPurchase(purchases.get(i));
                                }
                        }
                    });

                }

            }
        }.start();
    }

    /**
     * Loads the server's sell packages on a new thread, then queries Play for subscription details
     * and, after those succeed, one-time product details using the same id list. Either failure
     * calls reportLoadSkuFail; full success broadcasts actionLoadSkuSuccess and wakes init.
     */
    public static void loadSkuDetails() {
        new Thread() {
            public void run() {
                try {
                    // This server call runs on the worker thread; its exceptions land in the outer
                    // catch below.
                    List<SellPackageGoogle> sellPackages = MeituApi.getInstance().getGoogleSellPackages();

                    // Both ids of every package go into one list, which is queried once as SUBS
                    // and once as INAPP.
                    List<String> skuList = new ArrayList<String>();

                    if (sellPackages != null) {
                        for (int i = 0; i < sellPackages.size(); i++) {
                            SellPackageGoogle sellPackageGoogle = sellPackages.get(i);
                            skuList.add(sellPackageGoogle.getSubscriptionId());
                            skuList.add(sellPackageGoogle.getProductId());
                        }
                    }
                    // Subscriptions are queried first; the INAPP query starts only from the
                    // success branch of this callback.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    Logger.logWarning("meitu", "skuList:" + skuList + ", before querySkuDetailsAsync");
                    GooglePlayBilling.getBillingClient().querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            Logger.logWarning("meitu", "billingResult:" + billingResult + ",skuDetailsList:" + skuDetailsList + ",thread:" + Thread.currentThread().getName());
                            try {
                                if (billingResult != null)
                                    Logger.logWarning("meitu", "getResponseCode: " + getResultText(billingResult));
                                // A non-OK SUBS result leaves subsSkuDetails unchanged and never
                                // queries INAPP.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // A fresh list replaces the old one, so ids missing from this
                                    // response disappear from the subscription details.
                                    setSubsSkuDetails(new ArrayList<>());
                                    if (skuDetailsList != null && skuDetailsList.size() > 0)
                                        getSubsSkuDetails().addAll(skuDetailsList);
                                    // Builds the INAPP query from the same skuList that the SUBS
                                    // query used.
                                    SkuDetailsParams.Builder params2 = SkuDetailsParams.newBuilder();
                                    params2.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                                    Logger.logWarning("meitu", "skuList:" + skuList + ", before querySkuDetailsAsync INAPP");
                                    GooglePlayBilling.getBillingClient().querySkuDetailsAsync(params2.build(), new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult2, List<SkuDetails> skuDetailsList) {

                                            Logger.logWarning("meitu", "billingResult:" + billingResult2 + ",skuDetailsList:" + skuDetailsList + ",thread:" + Thread.currentThread().getName());
                                            if (billingResult2 != null)
                                                Logger.logWarning("meitu", "getResponseCode: " + getResultText(billingResult2));
                                            if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // A successful INAPP load clears any stored error so
                                                // that launchPurchase will not show a stale message.
                                                lastErrorMessage = "";
                                                setInappSkuDetails(new ArrayList<>());
                                                if (skuDetailsList != null && skuDetailsList.size() > 0)
                                                    getInappSkuDetails().addAll(skuDetailsList);

                                                // If both responses are empty, the load counts as
                                                // failed with the fixed text "no skus~", even though
                                                // both queries succeeded.
                                                if (getInappSkuDetails().size() <= 0 && getSubsSkuDetails().size() <= 0) {
                                                    reportLoadSkuFail("no skus~");
                                                } else {
                                                    final Intent localIntent = new Intent(GooglePlayBilling.actionLoadSkuSuccess);
                                                    AppTu.getContext().sendBroadcast(localIntent);
                                                }
                                                // The INAPP success path notifies init itself; with
                                                // no products, reportLoadSkuFail has already
                                                // notified it once.
                                                synchronized (GooglePlayBilling.getInstance()) {
                                                    getInstance().notify();
                                                }
                                            } else {
                                                // An INAPP failure leaves the subscription details
                                                // already stored in place.
                                                reportLoadSkuFail(AppTu.getContext().getString(R.string.googleb_fail_to_get_inapp, getResultText(billingResult2)));
                                            }
                                            // Logs every field of each returned one-time product;
                                            // nothing here changes state.
                                            if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                                //iterate the inapp skulist
                                                for (SkuDetails skuDetails : skuDetailsList) {
                                                    Logger.logWarning("meitu", "sku:" + skuDetails.getSku() + ",getDescription:" + skuDetails.getDescription());
                                                    Logger.logWarning("meitu", "getIconUrl:" + skuDetails.getIconUrl() + ",getFreeTrialPeriod:" + skuDetails.getFreeTrialPeriod());//免费试用
                                                    Logger.logWarning("meitu", "getIntroductoryPrice:" + skuDetails.getIntroductoryPrice() + ",getIntroductoryPricePeriod:" + skuDetails.getIntroductoryPricePeriod());//介绍
                                                    Logger.logWarning("meitu", "getOriginalJson:" + skuDetails.getOriginalJson() + ",getOriginalPrice:" + skuDetails.getOriginalPrice());//原始价格
                                                    Logger.logWarning("meitu", "getPrice:" + skuDetails.getPrice() + ",getPriceCurrencyCode:" + skuDetails.getPriceCurrencyCode());//货币集合,包括价格
                                                    Logger.logWarning("meitu", "getSubscriptionPeriod:" + skuDetails.getSubscriptionPeriod() + ",getTitle:" + skuDetails.getTitle());//订阅周期
                                                    Logger.logWarning("meitu", "getType:" + skuDetails.getType() + ",getIntroductoryPriceAmountMicros:" + skuDetails.getIntroductoryPriceAmountMicros());//类型，额外宣传价格，额外宣传价格以微每单位为单位。值为0表示没有额外的说明性费率优惠
                                                    Logger.logWarning("meitu", "getIntroductoryPriceCycles:" + skuDetails.getIntroductoryPriceCycles() + ",getOriginalPriceAmountMicros:" + skuDetails.getOriginalPriceAmountMicros());//额外宣传价格周期，微型原价
                                                    Logger.logWarning("meitu", "getPriceAmountMicros:" + skuDetails.getPriceAmountMicros());//价格微
                                                }
                                            }

                                        }
                                    });

                                } else {
                                    // The failure message includes the described SUBS result.
                                    reportLoadSkuFail(AppTu.getContext().getString(R.string.googleb_fail_to_get_subs, getResultText(billingResult)));
                                }
                                // Logs every field of each returned subscription; this runs right
                                // after the INAPP query is started, not after it completes.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    //iterate the subs skulist
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        Logger.logWarning("meitu", "sku:" + skuDetails.getSku() + ",getDescription:" + skuDetails.getDescription());
                                        Logger.logWarning("meitu", "getIconUrl:" + skuDetails.getIconUrl() + ",getFreeTrialPeriod:" + skuDetails.getFreeTrialPeriod());//免费试用
                                        Logger.logWarning("meitu", "getIntroductoryPrice:" + skuDetails.getIntroductoryPrice() + ",getIntroductoryPricePeriod:" + skuDetails.getIntroductoryPricePeriod());//介绍
                                        Logger.logWarning("meitu", "getOriginalJson:" + skuDetails.getOriginalJson() + ",getOriginalPrice:" + skuDetails.getOriginalPrice());//原始价格
                                        Logger.logWarning("meitu", "getPrice:" + skuDetails.getPrice() + ",getPriceCurrencyCode:" + skuDetails.getPriceCurrencyCode());//货币集合,包括价格
                                        Logger.logWarning("meitu", "getSubscriptionPeriod:" + skuDetails.getSubscriptionPeriod() + ",getTitle:" + skuDetails.getTitle());//订阅周期
                                        Logger.logWarning("meitu", "getType:" + skuDetails.getType() + ",getIntroductoryPriceAmountMicros:" + skuDetails.getIntroductoryPriceAmountMicros());//类型，额外宣传价格，额外宣传价格以微每单位为单位。值为0表示没有额外的说明性费率优惠
                                        Logger.logWarning("meitu", "getIntroductoryPriceCycles:" + skuDetails.getIntroductoryPriceCycles() + ",getOriginalPriceAmountMicros:" + skuDetails.getOriginalPriceAmountMicros());//额外宣传价格周期，微型原价
                                        Logger.logWarning("meitu", "getPriceAmountMicros:" + skuDetails.getPriceAmountMicros());//价格微

                                    }
                                }

                            } catch (
                                    Exception ex) {
                                ex.printStackTrace();
                                String msg;
                                // A UtilException supplies its own message; any other error is
                                // turned into text by MeituApi.getErrorMessage.
                                if (ex instanceof UtilException) {
                                    msg = ex.getMessage();
                                } else {
                                    msg = MeituApi.getInstance().getErrorMessage(ex, "");
                                }
                                // Errors inside the SUBS callback are reported with the same
                                // sell-package string resource as errors before the query.
                                reportLoadSkuFail(AppTu.getContext().getString(R.string.googleb_fail_to_load_sellpackages, msg));
                            }

                        }
                    });
                } catch (
                        Exception ex) {
                    // Catches failures in fetching sell packages or starting the SUBS query,
                    // including a null client.
                    ex.printStackTrace();
                    String msg;
                    if (ex instanceof UtilException) {
                        msg = ex.getMessage();
                    } else {
                        msg = MeituApi.getInstance().getErrorMessage(ex, "");
                    }
                    // Reports through the same path as every other load failure, which also
                    // releases the client and wakes init.
                    reportLoadSkuFail(AppTu.getContext().getString(R.string.googleb_fail_to_load_sellpackages, msg));
                }

            }

        }.

                start();

    }
}
