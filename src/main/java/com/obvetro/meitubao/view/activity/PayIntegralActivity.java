/*
 * Sells point packages and records the purchase. The package list comes from the session cache or
 * is fetched on a pool thread, then shown in a horizontal list, next to the user's point records.
 * The chosen package and payment method go to the server for order parameters. These are handed to
 * the Alipay or WeChat Pay SDK. All results return as messages to one main-thread handler, either
 * straight from the Alipay call or by a broadcast for WeChat. On success the handler refreshes the
 * user until the balance is above zero or 60 s pass, then reloads the records and shows a result
 * dialog whose dismissal closes the screen.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.obvetro.meitubao.Infos.RecordInfo;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.Logger;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.ViewAnimationHelper;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.dialog.IntegralPayDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.view.IntegralSellPackageView2;
import com.obvetro.meitubao.view.ui.view.NumberTextView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayIntegralActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView packageList;
    private RecyclerView recordList;
    /**
     * Shown only after a successful top-up; its dismiss callback finishes this activity, so
     * closing the dialog also leaves the screen.
     */
    private IntegralPayDialog payResultDialog;
    private ConstraintLayout emptyLayout;
    private CenterLayoutManager packageLayoutManager;
    private PackageAdapter packageAdapter;
    private TextView allRecordButton;
    private NumberTextView integralNumberView;
    private TextView payButton;
    /**
     * Either "ALIPAY" or "WX", set by the two payment rows in onClick; the default matches the
     * selection state set at the end of initData.
     */
    private String payMethod = "ALIPAY";
    private ImageView alipaySelect;
    private ImageView wxPaySelect;

    /**
     * Created and registered in initData; pay uses it only in the WX branch to send the prepared
     * request.
     */
    private IWXAPI wxApi;
    /**
     * Registered on the application context in initData and unregistered in onDestroy, so it must
     * not outlive this activity.
     */
    private PayResultReceiver payResultReceiver;
    /**
     * Shown while order parameters are being fetched; closed by the WX branch of pay, by its
     * catch, or by the failure, cancel and refresh cases of the handler.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Shown with "正在处理" while the balance is being polled after a successful payment.
     */
    private LoadingDialog loadingDialog;
    /**
     * Filled either on a pool thread or from the session cache in onCreate; PackageAdapter reads
     * it directly, and it is only attached after MSG_PACKAGES_LOADED.
     */
    private List<SellPackage> sellPackages = new ArrayList(); // 套餐集合
    private RecordAdapter recordAdapter = new RecordAdapter();
    private Handler handler; // 主线程handler
    /**
     * Starts at 0, so the first package is highlighted and bought unless the user taps another
     * item.
     */
    private int selectedIndex = 0; // 选中的套餐索引
    private SellPackage selectedPackage; // 选中的支付套餐
    /**
     * Set on MSG_PAY_SUCCESS; both poll branches stop retrying once 60000 ms have passed since
     * this time.
     */
    private long lastPayTime = 0;//最近一次成功支付的时间
    /**
     * Sent to the server with each order request; replaced in onCreate by a non-empty
     * "extra_order_from" extra.
     */
    private String orderFrom = "LOGO_DESIGN";//订单来源

    @Override
    public void onClick(View v) {
        // Serves the views registered in initViews and initData; ids with no case here are
        // ignored.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_agreement:
            case R.id.tv_agreement_link:
            case R.id.cli_integral_agreement:
                // All three agreement views open the same titled web page.
                intent = new Intent(PayIntegralActivity.this, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", "积分服务协议");
                intent.putExtra("EXTRA_URL", "https://privacy.example/point_recharge.html");
                startActivity(intent);
                break;
            case R.id.ctl_pay_by_ali:
                // Picking a method only records it and flips the two check marks; nothing is paid
                // until the pay button is tapped.
                payMethod = "ALIPAY";
                alipaySelect.setSelected(true);
                wxPaySelect.setSelected(false);
                break;
            case R.id.ctl_pay_by_wx:
                payMethod = "WX";
                alipaySelect.setSelected(false);
                wxPaySelect.setSelected(true);
                break;
            case R.id.iv_back:
                PayIntegralActivity.this.finish();
                break;
            case R.id.tv_all:
                // Opens the full record history; this screen shows only the records from its own
                // fetch.
                intent = new Intent(PayIntegralActivity.this,IntegralRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_goPay:
                // selectedIndex must be a valid index into sellPackages, so a tap before the
                // packages have arrived does nothing. The package stored here is the one whose id
                // is sent.
                if (sellPackages.isEmpty()) {
                    break;
                }
                selectedPackage = sellPackages.get(selectedIndex);
                pay(payMethod, sellPackages.get(selectedIndex).getId());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_integral);
        // A missing or empty extra keeps the default order source.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extra_order_from"))) {
            orderFrom = getIntent().getStringExtra("extra_order_from");
        }
        // initData creates the handler, and the package branch below posts to it, so this call
        // must come first.
        initViews();
        initData();
        payResultDialog = new IntegralPayDialog(this, new IntegralPayDialog.PayDismissCallback() {
            @Override
            public void dismiss() {
                PayIntegralActivity.this.finish();
            }
        });

        // An empty session cache triggers a fetch on a pool thread; otherwise the cached list is
        // copied and the same loaded message is posted, so the adapter is attached by the handler
        // in both branches.
        if (SessionState.vipPackageList == null || SessionState.vipPackageList.size() < 1) {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SessionState.vipPackageList.clear();
                        // The fetched list replaces the session cache, so later visits take the
                        // cached branch.
                        SessionState.vipPackageList = MeituApi.getInstance().getDiamondsPackages();

                        sellPackages.clear();
                        sellPackages.addAll(SessionState.vipPackageList);
                        handler.sendEmptyMessage(MSG_PACKAGES_LOADED);
                    } catch (AppException e) {
                        // On failure the handler shows a toast and closes the screen.
                        handler.sendEmptyMessage(MSG_PACKAGES_FAILED);
                    }
                }
            });

        } else {
            sellPackages.clear();
            sellPackages.addAll(SessionState.vipPackageList);
            handler.sendEmptyMessage(MSG_PACKAGES_LOADED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A balance check still waiting in the queue would go on polling and show its dialogs on
        // the closed screen.
        handler.removeCallbacksAndMessages(null);
        // The receiver is removed from the same application context it was registered on; clearing
        // the field keeps a second call from unregistering it again.
        if (payResultReceiver != null) {
            getApplicationContext().unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Looks up the views and wires most click targets; the back button is wired later in
        // initData.
        allRecordButton = findViewById(R.id.tv_all);
        emptyLayout = findViewById(R.id.cli_notdata);
        integralNumberView = findViewById(R.id.tv_integral_number);
        alipaySelect = findViewById(R.id.iv_alipay_select);
        wxPaySelect = findViewById(R.id.iv_wxpay_select);

        packageList = findViewById(R.id.recy_meal_integral);
        recordList = findViewById(R.id.recy_record);
        payButton = findViewById(R.id.tv_goPay);
        payButton.setOnClickListener(this);
        findViewById(R.id.cli_integral_agreement).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_agreement_link).setOnClickListener(this);
        findViewById(R.id.ctl_pay_by_ali).setOnClickListener(this);
        findViewById(R.id.ctl_pay_by_wx).setOnClickListener(this);

        allRecordButton.setOnClickListener(this);

        ViewAnimationHelper.playShakeAnimation(payButton, 1f, 1.1f, 0, 1800L);


    }

    /**
     * 初始化数据
     */
    private void initData() {

        // With no logged-in user the balance view keeps its layout text.
        if (UserSessionManager.getCurrentUser() != null) {
            integralNumberView.setText(UserSessionManager.getCurrentUser().getDiamonds()+"");
        }

        // Registered before any payment can start, so a WeChat result broadcast always finds a
        // receiver while the screen is open.
        payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WXPayEntryActivity.PAY_RESULT_ACTION);
        getApplicationContext().registerReceiver(payResultReceiver, filter);


        progressDialog = new LoadingDialog2(this, getString(R.string.progress_hint), false, false, false);
        loadingDialog = new LoadingDialog(this, false, true);

        // Must run before the record fetch below and before onCreate posts the package result,
        // since both send messages to handler.
        initHandler();

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        findViewById(R.id.iv_back).setOnClickListener(this);
        //创建一个itemDecoration类 每个item间隔8
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(8);
        // The 8 passed here is used as a pixel offset by SpaceItemDecoration.
        packageList.addItemDecoration(itemDecoration);
        packageLayoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        packageList.setLayoutManager(packageLayoutManager);

        //创建一个itemDecoration类 //item间隔35
        SpaceItemDecoration2 itemDecoration2 = new SpaceItemDecoration2(35);
        recordList.addItemDecoration(itemDecoration2);
        CenterLayoutManager recordLayoutManager = new CenterLayoutManager(this, RecyclerView.VERTICAL, false);
        recordList.setLayoutManager(recordLayoutManager);


        recordList.setAdapter(recordAdapter);

        // Records load on a pool thread and come back as MSG_RECORDS_LOADED; with no user, or on
        // an AppException, no message is sent and the list stays as laid out.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (UserSessionManager.getCurrentUser() != null){
                    try {
                        List<RecordInfo> records = MeituApi.getInstance().getRecords(UserSessionManager.getCurrentUser().getId());
                        Message message = handler.obtainMessage();
                        message.what = MSG_RECORDS_LOADED;
                        message.obj = records;
                        handler.sendMessage(message);

                    } catch (AppException e) {
                    }
                }

            }
        });

        // Matches the default payMethod so the check marks and the stored method agree before any
        // tap.
        alipaySelect.setSelected(true);
        wxPaySelect.setSelected(false);

    }
    /**
     * Checks the preconditions on the main thread, shows the progress dialog, then asks the server
     * for order parameters on a pool thread and passes them to the chosen SDK. The outcome reaches
     * handler as MSG_PAY_SUCCESS or MSG_PAY_FAILED, either from the Alipay result or later through
     * PayResultReceiver for WeChat.
     */
    public void pay(String payType, long packageId) {
        // For one distribution channel, and only when the remote parameter "ADR_BIND_BEFORE_PAY"
        // is "1", paying needs a logged-in user whose phone number has at least 11 characters;
        // otherwise one-key login starts and no order is made.
        if (AppTu.getInstance().getChannel().equals("vivo")
                && ResourceFileConfig.getParam("ADR_BIND_BEFORE_PAY").equals("1")) {
            if (UserSessionManager.getCurrentUser() == null) {
                ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                return;
            }
            if (TextUtils.isEmpty(UserSessionManager.getCurrentUser().getPhoneNumber())
                    || UserSessionManager.getCurrentUser().getPhoneNumber().length() < 11) {
                OneKeyLoginUtil.startOneKeyLogin(this);
                return;
            }
        }
        // WeChat Pay needs the WeChat app; a NameNotFoundException from the package lookup leaves
        // wxInstalled false, and a hint dialog replaces the payment.
        if (payType == "WX") {
            boolean wxInstalled = false;
            try {
                this.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                wxInstalled = true;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (!wxInstalled) {
                HintDialog hintDialog = new HintDialog(this, "", getString(R.string.warning_wx_app_not_installed), getString(R.string.warning_i_know));
                hintDialog.show();
                return;
            }
        }

        // Shown before the background request and not closed here; the later branches or handler
        // cases close it.
        progressDialog.showDialog();
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String orderParam = MeituApi.getInstance().getPayParam(payType, packageId, UserSessionManager.getCurrentUser().getId(), orderFrom, 0, null);

                    // The order parameter string is read according to the payment type, as an
                    // Alipay order string or as JSON for WeChat.
                    if (payType.equals("ALIPAY")) {
                        //组装好参数
                        PayTask alipay = new PayTask(PayIntegralActivity.this);
                        //调用支付接口，获取支付结果
                        Map<String, String> result = alipay.payV2(orderParam, true);
                        // The Alipay memo text is read but not used in the branches below.
                        String memo = result.get("result");
                        String resultCode = result.get("resultStatus");
                        // "9000" posts success; "6001" posts a failure carrying the cancel text;
                        // any other or empty status posts a failure with the generic fail text.
                        if (!TextUtils.isEmpty(resultCode) && TextUtils.equals(resultCode, "9000")) {
                            handler.sendEmptyMessage(MSG_PAY_SUCCESS);
                        } else if (!TextUtils.isEmpty(resultCode) && TextUtils.equals(resultCode, "6001")) {
                            Message message = handler.obtainMessage();
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.customtoast_pay_cancel);
                            handler.sendMessage(message);
                        } else {
                            Message message = handler.obtainMessage();
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.customtoast_pay_fail);
                            handler.sendMessage(message);
                        }

                    } else if (payType.equals("WX")) {
                        DebugLog.error("orderparm=" + orderParam);
                        // The server reply must hold all seven keys below; a missing key throws a
                        // JSONException, which ends in the catch.
                        JSONObject orderObject = new JSONObject(orderParam);

                        PayReq request = new PayReq();
                        request.appId = orderObject.getString("appid");
                        request.partnerId = orderObject.getString("partnerid");
                        request.prepayId = orderObject.getString("prepayid");
                        request.nonceStr = orderObject.getString("noncestr");
                        request.timeStamp = orderObject.getString("timestamp");
                        request.packageValue = orderObject.getString("package");
                        request.sign = orderObject.getString("sign");

                        // Only hands the request to WeChat; the payment result arrives later as a
                        // broadcast handled by PayResultReceiver.
                        wxApi.sendReq(request);

                        // Both dialogs close right after sending, since no result for this branch
                        // comes back on this thread.
                        loadingDialog.dismissDialog();
                        progressDialog.dismissDialog();
                    }

                } catch (Exception e) {
                    // Any failure here, including a server or JSON error, closes both dialogs
                    // without showing a message.
                    e.printStackTrace();
                    progressDialog.dismissDialog();
                    loadingDialog.dismissDialog();
                }
            }
        });
    }

    /**
     * Sizes each package card from the screen: 55% of the width and 20% of the height, so a 1080
     * px wide screen gives 594 px wide cards.
     */
    private class PackageHolder extends RecyclerView.ViewHolder {
        ConstraintLayout mealLayout;
        RLRoundCorner cornerView;
        IntegralSellPackageView2 packageView;

        PackageHolder(View itemView) {
            super(itemView);
            packageView = (IntegralSellPackageView2) itemView.findViewById(R.id.paySellPackageView1);
            mealLayout = (ConstraintLayout) itemView.findViewById(R.id.cli_meal);
            cornerView = (RLRoundCorner) itemView.findViewById(R.id.iv_rlrcorner);
            ViewGroup.LayoutParams params = mealLayout.getLayoutParams();
            params.width = (int) (DeviceUtils.getScreenWidth() * 0.55);
            params.height = (int) (DeviceUtils.getScreenHeight() * 0.20);
            mealLayout.setLayoutParams(params);
        }
    }

    /**
     * Adds a spacing on the left of every item but the first and on the right of every item but
     * position 2. With three packages and 8 px, item 0 gets 0 and 8, item 1 gets 8 and 8, item 2
     * gets 8 and 0.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 为当前 item 设置间距
            //防止第一个item左边有间距
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = spacing;
            }
            ////防止第3个item的右侧有间距
            if (parent.getChildAdapterPosition(view) == 2) {
                outRect.right = 0;
            } else {
                outRect.right = spacing;
            }
        }
    }

    /**
     * Adds a top spacing to every record row except the first, so the list starts flush and rows
     * sit 35 px apart.
     */
    private static class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 为当前 item 设置间距
            //防止第一个item上边有间距
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }

        }
    }

    private class RecordHolder extends RecyclerView.ViewHolder {
        NumberTextView countView;
        TextView sourceView;
        TextView timeView;

        RecordHolder(View itemView) {
            super(itemView);
            countView = (NumberTextView) itemView.findViewById(R.id.tv_msg2);
            sourceView = (TextView) itemView.findViewById(R.id.tv_msg);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg3);
        }
    }


    /**
     * Binds straight to the activity's sellPackages and selectedIndex, so the click handler and
     * this adapter share the same selection.
     */
    private class PackageAdapter extends RecyclerView.Adapter<PackageHolder> {

        @NonNull
        @Override
        public PackageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.integral_item_layout2, parent, false);
            return new PackageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PackageHolder holder, @SuppressLint("RecyclerView") int position) {
            SellPackage sellPackage = sellPackages.get(position);
            holder.packageView.setData(sellPackage);
            ConstraintSet constraintSet = new ConstraintSet();
            // The card's constraints are cloned and reapplied on each bind. The rounded corner
            // takes 91% of the width, and "h,1:0.8" makes its height 0.8 of its width, e.g. 500 px
            // wide gives 400 px high.
            constraintSet.clone(holder.mealLayout);
            constraintSet.constrainPercentWidth(R.id.iv_rlrcorner, (float) 0.91);

            constraintSet.setDimensionRatio(R.id.iv_rlrcorner, "h,1:0.8");
            constraintSet.applyTo(holder.mealLayout);
            // Only the item at selectedIndex is highlighted; the rest are cleared, since recycled
            // holders may still carry an old state.
            if (selectedIndex == position) {
                holder.packageView.setSelected(true);
            } else {
                holder.packageView.setSelected(false);
            }

            // The listener captures the bind-time position; notifyDataSetChanged rebinds every
            // item, which refreshes both the captured positions and the highlights. Tapping the
            // item already selected does nothing.
            holder.packageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != position) {
                        packageLayoutManager.smoothScrollToCenter(packageList, new RecyclerView.State(), selectedIndex, position);
                        selectedIndex = position;
                        PackageAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return sellPackages.size();
        }
    }

    /**
     * Keeps its own list of records, replaced only on the main thread from the handler.
     */
    private class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {
        private List<RecordInfo> records = new ArrayList<>();
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(RecordHolder holder, @SuppressLint("RecyclerView") int position) {
            RecordInfo recordInfo = records.get(position);

            holder.sourceView.setText(recordInfo.getSource());
            holder.countView.setText(recordInfo.getCount());
            holder.timeView.setText(recordInfo.getCreateTime());

        }

        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_record_layout, parent, false);

            return new RecordHolder(view);
        }

        @SuppressLint("NotifyDataSetChanged")
        private void replaceRecords(List<RecordInfo> list){
            records.clear();
            records.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

    /**
     * These are the what codes of handler; each case in initHandler is keyed by one of them.
     */
    private final int MSG_RECORDS_LOADED = 0x1001;
    private final int MSG_RECORDS_REFRESHED = 0x1010;
    private final int MSG_RECORDS_HIDE = 0x1002;
    private final int MSG_PAY_SUCCESS = 0x1003;
    private final int MSG_POLL_ORDER = 0x1004;
    private final int MSG_POLL_DONE = 0x1005;
    private final int MSG_PAY_FAILED = 0x1006;
    private final int MSG_PAY_CANCELLED = 0x1007;
    private final int MSG_PACKAGES_LOADED = 0x1008;
    private final int MSG_PACKAGES_FAILED = 0x1009;


    /**
     * Builds the handler on the calling thread, the main thread from onCreate, so every UI change
     * that a pool thread needs is posted to it.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // A request already under way when the screen closed still posts its result here;
                // it is dropped, so no further check or dialog follows.
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    // A non-empty list shows the records and the full-history button; an empty one
                    // shows the empty layout and hides both.
                    case MSG_RECORDS_LOADED: {
                        List<RecordInfo> records = (List<RecordInfo>)msg.obj;
                        if (records.size()>0){
                            emptyLayout.setVisibility(View.GONE);
                            recordList.setVisibility(View.VISIBLE);
                            recordAdapter.replaceRecords(records);
                            allRecordButton.setVisibility(View.VISIBLE);
                        }else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            recordList.setVisibility(View.GONE);
                            allRecordButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                    case MSG_RECORDS_HIDE: {
                        allRecordButton.setVisibility(View.GONE);
                    }
                    break;
                    // The first balance check is sent 1 s after payment success, and the 60 s
                    // polling window is counted from this moment.
                    case MSG_PAY_SUCCESS: {
                        loadingDialog.showWithHint("正在处理");
                        lastPayTime = System.currentTimeMillis();
                        sendEmptyMessageDelayed(MSG_POLL_ORDER, 1000);
                    }
                    break;
                    // Each poll refreshes the user on a pool thread. While the balance is still
                    // zero or below and less than 60 s have passed, the next check is sent 2 s
                    // later; otherwise polling ends with MSG_POLL_DONE. With instant replies,
                    // checks start at 1, 3, …, 61 s, so at most 31 run. A balance already above
                    // zero ends polling after the first refresh.
                    case MSG_POLL_ORDER: {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
                                    // 刷新用户信息，积分未到账时继续轮询，超过1分钟则不再等待
                                    if (UserSessionManager.getCurrentUser().getDiamonds() <= 0
                                            && System.currentTimeMillis() - lastPayTime < 60000) {
                                        sendEmptyMessageDelayed(MSG_POLL_ORDER, 2000);
                                    } else {
                                        Message message1 = obtainMessage();
                                        message1.what = MSG_POLL_DONE;
                                        sendMessage(message1);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DebugLog.error("异常：" + e.getMessage());
                                    // A failed refresh retries after 2 s within the same 60 s
                                    // window; past it, the loading dialog closes and the failure
                                    // is shown.
                                    if (System.currentTimeMillis() - lastPayTime < 60000) {
                                        sendEmptyMessageDelayed(MSG_POLL_ORDER, 2000);
                                    } else {
                                        loadingDialog.dismissDialog();
                                        sendEmptyMessage(MSG_PAY_FAILED);
                                    }
                                }
                            }
                        });
                    }
                    break;
                    // Records are reloaded after polling ends. Their result drives both the list
                    // and the success dialog; if they can't be read, the loading dialog closes and
                    // the failure is shown.
                    case MSG_POLL_DONE: {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<RecordInfo> records = MeituApi.getInstance().getRecords(UserSessionManager.getCurrentUser().getId());
                                    Message message = handler.obtainMessage();
                                    message.what = MSG_RECORDS_REFRESHED;
                                    message.obj = records;
                                    handler.sendMessage(message);

                                } catch (AppException e) {
                                    loadingDialog.dismissDialog();
                                    sendEmptyMessage(MSG_PAY_FAILED);
                                }
                            }
                        });

                    }
                    break;
                    // Same list update as MSG_RECORDS_LOADED. Then both dialogs close, the
                    // refreshed balance is shown, and the success dialog opens; dismissing it
                    // finishes the activity.
                    case MSG_RECORDS_REFRESHED:{
                        List<RecordInfo> records = (List<RecordInfo>)msg.obj;
                        if (records.size()>0){
                            emptyLayout.setVisibility(View.GONE);
                            recordList.setVisibility(View.VISIBLE);
                            recordAdapter.replaceRecords(records);
                            allRecordButton.setVisibility(View.VISIBLE);
                        }else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            recordList.setVisibility(View.GONE);
                            allRecordButton.setVisibility(View.GONE);
                        }

                        loadingDialog.dismissDialog();
                        progressDialog.dismissDialog();
                        integralNumberView.setText(UserSessionManager.getCurrentUser().getDiamonds()+"");
                        payResultDialog.showPayDialog(1,"恭喜，积分充值成功");
                    }
                    break;
                    // A string in msg.obj is shown as is; a missing or empty one falls back to the
                    // generic failure text, shown in a dialog the user must dismiss.
                    case MSG_PAY_FAILED: {
                        dismissProgressDialog();
                        String errorMessage = (String) msg.obj;
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = getString(R.string.toast_fail);
                        }
                        new CommonDialog(PayIntegralActivity.this, "", errorMessage,
                                getString(R.string.warning_i_know), "", null).show();
                        progressDialog.dismissDialog();
                    }
                    break;
                    // Ignores msg.obj and always shows the standard cancel text as a toast, not a
                    // dialog.
                    case MSG_PAY_CANCELLED: {
                        dismissProgressDialog();
                        String errorMessage = getString(R.string.toast_pay_cancel);
                        ToastUtils.showToastInApp(errorMessage);
                        progressDialog.dismissDialog();
                    }
                    break;
                    // The adapter is attached only now, after sellPackages has been filled, and
                    // the first package shows as selected because selectedIndex starts at 0.
                    case MSG_PACKAGES_LOADED: {
                        packageAdapter = new PackageAdapter();
                        packageList.setAdapter(packageAdapter);

                    }
                    break;
                    // Without packages nothing can be bought, so the screen closes after the
                    // toast.
                    case MSG_PACKAGES_FAILED: {
                        ToastUtils.showToastInApp("获取套餐失败，请刷新重试~");
                        PayIntegralActivity.this.finish();
                    }
                    break;
                }
            }
        };
    }

    /**
     * 接收微信支付结果广播
     */
    private class PayResultReceiver extends BroadcastReceiver {
        /**
         * Turns the WeChat payment result broadcast into a handler message; broadcasts with
         * another or empty action are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logWarning("meitu", "onReceive:" + intent);
            if (intent != null) {
                String action = intent.getAction();
                Logger.logWarning("meitu", "action:" + action);
                if (TextUtils.isEmpty(action)
                        || !action.equals(WXPayEntryActivity.PAY_RESULT_ACTION)) {
                    return;
                }
                Message message = handler.obtainMessage();
                // A missing extra reads as -1, which falls through to the last branch and builds
                // the failure text from that -1.
                int payResult = intent.getIntExtra("payresult", -1);
                String lastFailHint = getString(R.string.member_pay_failure, String.valueOf(payResult));
                // ERR_OK starts the same balance polling as an Alipay success. A user cancel shows
                // a toast. ERR_COMM shows the failure text with "unknown reason". Every other code
                // puts its number into the failure text.
                if (payResult == BaseResp.ErrCode.ERR_OK) {
                    message.what = MSG_PAY_SUCCESS;
                } else if (payResult == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    message.what = MSG_PAY_CANCELLED;
                    message.obj = getString(R.string.customtoast_pay_cancel);
                } else if (payResult == BaseResp.ErrCode.ERR_COMM) {
                    message.what = MSG_PAY_FAILED;
                    message.obj = getString(R.string.member_pay_failure, "unknown reason");
                } else {
                    message.what = MSG_PAY_FAILED;
                    message.obj = lastFailHint;
                }
                handler.sendMessage(message);
            }
        }
    }


}
