/*
 * Sells memberships and point top-ups on one screen, and the PAY_TYPE intent extra picks the mode:
 * 0 shows membership packages, coupons, reviews and a privilege table, while any other value shows
 * point packages, a daily point claim and the point record list. Package lists come from
 * SessionState caches or from MeituApi calls on ThreadPoolOperator workers, and each result goes
 * back to the main thread as a message to uiHandler, whose switch updates views and starts the
 * next step. A purchase runs either through the Alipay PayTask on a worker thread or through a
 * WeChat PayReq whose outcome returns as a broadcast to PayResultReceiver. Both paths end in a
 * success message or a failure message. Success starts a poll that refreshes the user until the
 * purchase shows up or a minute passes, then shows a confirmation. The adapters, workers and
 * handler share the package lists, the coupon list, the two selected indices and payType, and
 * uiHandler must exist before any loader runs.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.Commend;
import com.obvetro.meitubao.Infos.Coupon;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.ObjDTO;
import com.obvetro.meitubao.Infos.PayResult;
import com.obvetro.meitubao.Infos.RecordInfo;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PayNotice;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.TimeCountdown;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.ViewAnimationHelper;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.AgreePopup;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.CommendPicsListView;
import com.obvetro.meitubao.view.ui.RecyAdapter;
import com.obvetro.meitubao.view.ui.RenewalTipsDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.dialog.IntegralPayDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.LotteryDialog;
import com.obvetro.meitubao.view.ui.dialog.PayTimeDownDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayTimeDownDialog3;
import com.obvetro.meitubao.view.ui.dialog.RenewAgreementPopup;
import com.obvetro.meitubao.view.ui.textbannerlibrary.TextBannerView;
import com.obvetro.meitubao.view.ui.video.FullScreenVideoView;
import com.obvetro.meitubao.view.ui.view.IntegralSellPackageView;
import com.obvetro.meitubao.view.ui.view.NoScrollNestedScrollView;
import com.obvetro.meitubao.view.ui.view.NumberTextView;
import com.obvetro.meitubao.view.ui.view.PaySellPackageView2;
import com.obvetro.meitubao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every view that initViews registers with setOnClickListener(this). Through
 * RenewListener it also receives the continue and pay callbacks of the renewal popup opened from
 * the pay button.
 */
public class PayVipActivity extends BaseActivity
        implements View.OnClickListener, RenewAgreementPopup.RenewListener {

    /**
     * Codes for messages sent to uiHandler, which the switch built in initHandler dispatches on.
     * The auto-renew Alipay paths (payProduct, payAlipayProduct) send the plain what value 1
     * instead, and the switch handles that as well.
     */
    public static final int MSG_INIT_PAGE = 4096;
    public static final int MSG_REFRESH_PAGE = 4097;
    public static final int MSG_PAY_SUCCESS = 4098;
    public static final int MSG_PAY_FAILED = 4099;
    public static final int MSG_SHOW_MESSAGE = 4100;
    public static final int MSG_LOAD_COUPONS = 4101;
    public static final int MSG_CHECK_PAY_RESULT = 4102;
    public static final int MSG_PAY_CANCELLED = 4103;
    public static final int MSG_CHECK_VIP = 4104;
    public static final int MSG_LOAD_FAILED = 4105;
    public static final int MSG_COMMENTS_LOADED = 4112;
    public static final int MSG_COMMENTS_FAILED = 4113;
    public static final int MSG_RESERVED_S = 4114;
    public static final int MSG_SHOW_BACK = 4115;
    public static final int MSG_PAY_NOTICE = 4116;
    public static final int MSG_PAY_NOTICE_DIALOG = 4117;
    public static final int MSG_RESERVED_T = 4119;
    public static final int MSG_SHOW_AGREE_POPUP = 4121;
    public static final int MSG_COUPON_LOADED = 4128;
    public static final int MSG_COUPON_EMPTY = 4129;
    public static final int MSG_ROLL_TEXTS_LOADED = 4130;
    public static final int MSG_ROLL_TEXTS_FAILED = 4131;
    public static final int MSG_MONTHLY_READY = 4133;
    public static final int MSG_RECORDS_LOADED = 4134;
    public static final int MSG_RECORDS_REFRESHED = 4135;
    public static final int MSG_CLOSE_PAGE = 4146;
    public static final int MSG_PRIZE_OK = 4352;
    public static final int MSG_PRIZE_FAILED = 4353;
    /**
     * Delay in milliseconds (six seconds) before MSG_SHOW_BACK makes the back icon visible again,
     * after MSG_LOAD_COUPONS hid it for a first-install launch.
     */
    public static final int DELAY_SHOW_BACK_MS = 6000;

    /**
     * Created on the main thread while the activity is constructed, so its callbacks run there. It
     * carries only scrollRunnable, which onScrollTouch and onDestroy remove from it.
     */
    Handler delayHandler = new Handler();

    /**
     * Copied from the JUMP_TYPE extra. Only the value "oldUser", checked at the end of
     * loadVideoAndData, has an effect: it relabels the pay button.
     */
    String jumpType = null;

    /**
     * Channel code passed to getPayParam and compared with "ALIPAY" and "WX" in the payment
     * methods. The two channel rows in onClick change it together with their select icons, and
     * loadVideoAndData selects the Alipay icon to match this starting value.
     */
    private String payChannel = "ALIPAY";
    private IWXAPI wxApi;
    LinearLayout myIntegralLayout;
    private FullScreenVideoView videoView;
    private ImageView payBgImage;
    ConstraintLayout moneyLayout;
    ConstraintLayout aliPayLayout, wxPayLayout;
    ConstraintLayout payChannelLayout;
    TextView moneyText;
    ImageView aliSelectIcon, wxSelectIcon;
    RecyclerView mealRecycler, commendsRecycler, integralMealRecycler, recordRecycler;
    ConstraintLayout integralRecordLayout;
    IntegralPackageAdapter integralAdapter;
    NoScrollNestedScrollView scrollView;
    TextBannerView bannerView;
    ImageView autoRenewIcon, backIcon;
    TextView seeText, allText;
    TextView goPayText, certificateText, reductionText;
    ConstraintLayout payLayout, videoLayout;
    ImageView treatyIcon;
    RenewalTipsDialog treatyDialogHelper;

    ConstraintLayout agreementLayout;
    TextView agreementLinkText;
    RecyclerView modelRecycler1, modelRecycler2;
    ModelNameAdapter modelAdapter = new ModelNameAdapter();
    List<Commend> commends = new ArrayList<>();
    RecyclerView labelRecycler;
    private TextView lifeText;
    ConstraintLayout mainLayout;
    ConstraintLayout bottomLayout;

    LoadingDialog loadingDialog;

    private TimeCountdown countDownTimer;
    private ConstraintLayout noDataLayout;
    /**
     * Mode switch read all over the page: 0 is membership, every other value is points. onCreate
     * overwrites the default of 1 with the PAY_TYPE extra before initViews runs, which matters
     * because initViews reads it to decide the first scroll position.
     */
    int payType = 1;
    private RenewAgreementPopup payDialog;

    private List<Coupon> coupons = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    private List<String> rollTexts = new ArrayList<>();
    private List<String> extraTexts = new ArrayList<>();
    PayResultReceiver payResultReceiver;
    private IntegralPayDialog backDialog;
    private LoadingDialog2 progressDialog19;
    private TextView commendsTabText;
    private TextView privilegeTabText;
    private RecyclerView privilegeRecycler;

    private TextView takeDayIntegralText, integralMonthDes1Text,
            integralMonthDes2Text, integralMonthDes3Text;
    private View integralMonthView, integralMonthDesView
            , integralMonthAlView;
    private com.superluo.textbannerlibrary.TextBannerView majorBanner;
    private com.superluo.textbannerlibrary.TextBannerView vipBanner;
    private ConstraintLayout mainContentLayout;
    private ConstraintLayout bottomControlLayout;
    private TextView myIntegralText;
    private CenterLayoutManager mealLayoutManager, integralLayoutManager;
    private RecordAdapter recordAdapter = new RecordAdapter();
    private AgreePopup agreePopup;
    private ConstraintLayout model1Layout, model2Layout;
    private ImageView clone1Icon, clone2Icon;
    /**
     * Time at which a payment was reported successful. MSG_CHECK_PAY_RESULT keeps polling only
     * while less than 60000 ms have passed since this moment.
     */
    private long payCheckStartTime = 0L;
    private boolean isHuawei = false;

    /**
     * Membership packages as shown and paid for. They are filled with new SellPackage instances
     * from copySellPackages, so the coupon discounts that MSG_COUPON_LOADED writes into them stay
     * on this page's objects. selectedSellIndex points into this list.
     */
    private List<SellPackage> sellPackages = new ArrayList<>();
    /**
     * Point packages, filled with the same objects held in SessionState.vipPackageList.
     * selectedMonthlyIndex points into this list.
     */
    private List<SellPackage> monthlyPackages = new ArrayList<>();

    /**
     * Purchase source sent with every order request and matched by sortCommends. onCreate replaces
     * it with the extra_order_from extra when that extra is present and not empty.
     */
    String orderFrom = "OLD_PHOTO";
    /**
     * Whether the auto-renew box is ticked. For a product package, onClick uses it to choose
     * between paying at once through payProduct and showing RenewAgreementPopup first.
     */
    boolean autoRenew = false;
    /**
     * Channel meta-data value read once when the activity is constructed; onCreate compares it to
     * set isHuawei.
     */
    String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");

    private RecyclerView loopRecycler;
    private List<Integer> loopImageIds;
    private RecyAdapter loopAdapter;
    private LinearLayoutManager loopLayoutManager;
    /**
     * Bundled images for the strip that scrolls by itself. initLoopImages copies them into
     * loopImageIds, which RecyAdapter displays.
     */
    private Integer[] loopImageResIds = new Integer[]{R.mipmap.iv_lopper1, R.mipmap.iv_lopper2,
            R.mipmap.iv_lopper3, R.mipmap.iv_lopper4,
            R.mipmap.iv_lopper5, R.mipmap.iv_lopper6,
            R.mipmap.iv_lopper7, R.mipmap.iv_lopper8,
            R.mipmap.iv_lopper9, R.mipmap.iv_lopper10,
            R.mipmap.iv_lopper11, R.mipmap.iv_lopper12};

    /**
     * The local promo video takes its name from the file name in SessionState.promoVideoUrl and
     * lives in the external "video" subdirectory. loadVideoAndData plays it only if this file
     * exists, and a playback error deletes it.
     */
    private String videoFileName = AppUtil.getFileNameFromUrl(SessionState.promoVideoUrl);
    private File videoFile = new File(FileUtil.getExternalFilesSubDir("video"), videoFileName);

    /**
     * Marker values stored in PrivilegeItem.notVipText. In the non-member column, notFavourTag
     * shows as a dash, favourTag shows as the check icon, and any other text is shown as written.
     */
    public String favourTag = "favour";
    public String notFavourTag = "notFavour";

    /**
     * Pauses the auto-scroll while a finger is on the strip: ACTION_DOWN removes the pending
     * scrollRunnable, and ACTION_UP or ACTION_CANCEL schedules it again after 1 ms. Returning
     * false leaves the event to the RecyclerView, so dragging by hand still works.
     */
    private boolean onScrollTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            delayHandler.removeCallbacks(scrollRunnable);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            delayHandler.postDelayed(scrollRunnable, 1);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            delayHandler.postDelayed(scrollRunnable, 1);
        }
        return false;
    }

    /**
     * First visible position of the strip as last seen by scrollRunnable; it only ever moves to
     * positions above 0.
     */
    private int lastVisiblePosition = 0;

    /**
     * Index in sellPackages of the selected membership package. Binding, refreshPayView, the pay
     * button and the coupon lookups all call get with it, so it must stay below
     * sellPackages.size() whenever that list is not empty.
     */
    int selectedSellIndex = 0;
    /**
     * Index in monthlyPackages of the selected point package. MSG_MONTHLY_READY may move it to the
     * monthly package, and the success tip and the dismissal of backDialog both read the package
     * it points to.
     */
    int selectedMonthlyIndex = 0;

    private Adapter commendAdapter;

    private SellPackageAdapter sellAdapter = new SellPackageAdapter();

    /**
     * Reads the labels field on every bind and every item count, so whichever list
     * loadVideoAndData leaves in that field before setting this adapter is the one that is shown.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_label_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, int position) {
            holder.labelText.setText(labels.get(position));
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }

    public class LableHolder extends RecyclerView.ViewHolder {

        ConstraintLayout labelLayout;
        TextView labelText;

        public LableHolder(View itemView) {
            super(itemView);
            labelLayout = itemView.findViewById(R.id.cli_pain);
            labelText = itemView.findViewById(R.id.tv_msg);
        }
    }

    /**
     * Holds one membership card: PaySellPackageView2 draws the package, gifImage shows an optional
     * animated effect, and the two texts show the corner badges.
     */
    public class SellPackageHolder extends RecyclerView.ViewHolder {
        PaySellPackageView2 packageView;
        ConstraintLayout mealLayout;
        ImageView gifImage;
        TextView rightText, leftText;

        public SellPackageHolder(View itemView) {
            super(itemView);
            packageView = itemView.findViewById(R.id.paySellPackageView1);
            mealLayout = itemView.findViewById(R.id.cli_meal);
            gifImage = itemView.findViewById(R.id.iv_gif);
            rightText = itemView.findViewById(R.id.iv_icon_vip_3);
            leftText = itemView.findViewById(R.id.iv_icon_vip_left);
            ViewGroup.LayoutParams layoutParams = mealLayout.getLayoutParams();
            mealLayout.setLayoutParams(layoutParams);
        }

    }

    /**
     * Holds one point package card with the same child ids as the membership card, but drawn by
     * IntegralSellPackageView.
     */
    public class IntegralPackageHolder extends RecyclerView.ViewHolder {

        IntegralSellPackageView packageView;
        ConstraintLayout mealLayout;
        ImageView gifImage;
        TextView rightText, leftText;

        public IntegralPackageHolder(View itemView) {
            super(itemView);
            packageView = itemView.findViewById(R.id.paySellPackageView1);
            mealLayout = itemView.findViewById(R.id.cli_meal);
            rightText = itemView.findViewById(R.id.iv_icon_vip_3);
            leftText = itemView.findViewById(R.id.iv_icon_vip_left);
            gifImage = itemView.findViewById(R.id.iv_gif);
        }
    }

    /**
     * Fixed comparison table for the membership page. Each PrivilegeItem gives a title, the
     * non-member value, the member value and whether the row has an info button.
     */
    public class PrivilegeAdapter extends RecyclerView.Adapter<PrivilegeHolder> {

        List<PrivilegeItem> items = new ArrayList<>();

        public PrivilegeAdapter() {
            // Only the first two rows have a button. Their positions, 0 and 1, are what the click
            // handler in onBindViewHolder uses to open model panel 1 or 2.
            items.add(new PrivilegeItem("会员绘画模型", "2积分", "免费", true));
            items.add(new PrivilegeItem("积分绘画模型", "5积分起", "3积分起", true));
            items.add(new PrivilegeItem("AI视频", "15积分起", "10积分起", false));
            items.add(new PrivilegeItem("AI音乐", "30积分", "20积分", false));
            items.add(new PrivilegeItem("照片变卡通", "3积分", "免费", false));
            items.add(new PrivilegeItem("照片修复", "3积分", "免费", false));
            items.add(new PrivilegeItem("动态照片", "3积分", "免费", false));
            items.add(new PrivilegeItem("一键变身", "3积分", "免费", false));
            items.add(new PrivilegeItem("消除笔", "3积分", "免费", false));
            items.add(new PrivilegeItem("抠图换背景", "3积分", "免费", false));
            items.add(new PrivilegeItem("照片上色", "3积分", "免费", false));
            items.add(new PrivilegeItem("房屋设计", "3积分", "免费", false));
            // Rows marked with notFavourTag and an empty member value show a dash for non-members
            // and the check icon for members.
            items.add(new PrivilegeItem("免广告制作", notFavourTag, "", false));
            items.add(new PrivilegeItem("加速制作通道", notFavourTag, "", false));
            items.add(new PrivilegeItem("无水印下载", notFavourTag, "", false));
        }

        @NonNull
        @Override
        public PrivilegeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PrivilegeHolder(getLayoutInflater().inflate(R.layout.item_pay_privilege, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PrivilegeHolder holder, int position) {
            PrivilegeItem item = items.get(position);
            holder.titleText.setText(item.title);
            // The listener is set on every bind, but only rows 0 and 1 act on a tap: each toggles
            // its own model panel and hides the other, so at most one panel is open. For example,
            // with panel 1 open, a tap on row 1 shows panel 2 and hides panel 1.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        if (model1Layout.getVisibility() == View.VISIBLE) {
                            model1Layout.setVisibility(View.GONE);
                        } else {
                            model1Layout.setVisibility(View.VISIBLE);
                        }
                        if (model2Layout.getVisibility() == View.VISIBLE) {
                            model2Layout.setVisibility(View.GONE);
                        }

                    }
                    if (position == 1) {
                        if (model2Layout.getVisibility() == View.VISIBLE) {
                            model2Layout.setVisibility(View.GONE);

                        } else {
                            model2Layout.setVisibility(View.VISIBLE);
                        }
                        if (model1Layout.getVisibility() == View.VISIBLE) {
                            model1Layout.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // Only the first row shows the member and non-member column headings, so they sit
            // above the table's first line.
            if (position == 0) {
                holder.vipText.setVisibility(View.VISIBLE);
                holder.notVipText.setVisibility(View.VISIBLE);
            } else {
                holder.vipText.setVisibility(View.GONE);
                holder.notVipText.setVisibility(View.GONE);
            }
            // An empty notVipText leaves the non-member views as the reused holder last set them,
            // because neither branch runs.
            if (!TextUtils.isEmpty(item.notVipText)) {
                if (item.notVipText.equals(notFavourTag)) {
                    holder.notVipPowerIcon.setVisibility(View.GONE);
                    holder.notVipPowerText.setVisibility(View.VISIBLE);
                    holder.notVipPowerText.setText("-");
                } else if (item.notVipText.equals(favourTag)) {
                    holder.notVipPowerIcon.setVisibility(View.VISIBLE);
                    holder.notVipPowerText.setVisibility(View.GONE);
                    holder.notVipPowerIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_vip_power_yes));

                } else {
                    holder.notVipPowerIcon.setVisibility(View.GONE);
                    holder.notVipPowerText.setVisibility(View.VISIBLE);
                    holder.notVipPowerText.setText(item.notVipText);
                }
            }
            // An empty member value means the member column shows the check icon instead of text.
            if (!TextUtils.isEmpty(item.vipText)) {
                holder.vipPowerIcon.setVisibility(View.GONE);
                holder.vipPowerText.setVisibility(View.VISIBLE);
                holder.vipPowerText.setText(item.vipText);

            } else {
                holder.vipPowerIcon.setVisibility(View.VISIBLE);
                holder.vipPowerText.setVisibility(View.GONE);
                holder.vipPowerIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_vip_power_yes));
            }
            if (item.hasButton) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Looks up the title, the two column headings, the text and icon for each column, and the info
     * button of one privilege row.
     */
    public class PrivilegeHolder extends RecyclerView.ViewHolder {

        NumberTextView titleText;
        TextView notVipPowerText;
        TextView vipPowerText;
        ImageView notVipPowerIcon;

        ImageView vipPowerIcon;
        TextView notVipText;
        TextView vipText;
        ImageView icon;

        public PrivilegeHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv);
            notVipPowerText = itemView.findViewById(R.id.tv_notvip_power);
            vipPowerText = itemView.findViewById(R.id.tv_vip_power);
            notVipPowerIcon = itemView.findViewById(R.id.iv_notvip_power);
            vipPowerIcon = itemView.findViewById(R.id.iv_vip_power);
            notVipText = itemView.findViewById(R.id.tv_notvip);
            vipText = itemView.findViewById(R.id.tv_vip);
            icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    public class PrivilegeItem {
        String title;
        String notVipText;
        String vipText;
        boolean hasButton;

        public PrivilegeItem(String title, String notVipText, String vipText, boolean hasButton) {
            this.title = title;
            this.notVipText = notVipText;
            this.vipText = vipText;
            this.hasButton = hasButton;
        }
    }

    /**
     * Lists the model names in panel 1. It starts empty and loadModelNames fills it through
     * setDatas, always from a runnable posted to uiHandler, so it only changes on the main thread.
     */
    public class ModelNameAdapter extends RecyclerView.Adapter<ModelHolder> {

        List<String> names = new ArrayList<>();

        @NonNull
        @Override
        public ModelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_pay_model, parent, false);
            return (new ModelHolder(view));
        }

        @Override
        public void onBindViewHolder(@NonNull ModelHolder holder, int position) {
            // The last row hides its divider. With three names, only the first two rows show one.
            if (!names.isEmpty()) {
                if (position == names.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);

                }

            }
            holder.nameText.setText(names.get(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        /**
         * Replaces the whole list and redraws every row. The caller's entries are copied into
         * names, so later adds or removes on the caller's list do not show here.
         */
        public void setDatas(List<String> names) {
            this.names.clear();
            this.names.addAll(names);
            notifyDataSetChanged();
        }
    }

    public class ModelHolder extends RecyclerView.ViewHolder {

        NumberTextView nameText;
        View divider;

        public ModelHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv);
            divider = itemView.findViewById(R.id.view);
        }
    }

    /**
     * Binds the membership cards and also controls the page layout: binding the selected card
     * decides whether the page shows the channel rows or the auto-renew price line, and where the
     * bottom controls are anchored.
     */
    public class SellPackageAdapter extends RecyclerView.Adapter<SellPackageHolder> {
        @NonNull
        @Override
        public SellPackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recymeal_item_layout, parent, false);
            return new SellPackageHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull SellPackageHolder holder, @SuppressLint("RecyclerView") int position) {

            SellPackage sellPackage = sellPackages.get(position);
            // The effect GIF loads only for cards that are not selected and whose effects URL is
            // neither empty nor the literal text "null"; the selected card always hides it.
            if (!TextUtils.isEmpty(sellPackage.getEffectsUrl()) && !sellPackage.getEffectsUrl().equals("null") && selectedSellIndex != position) {
                Glide.with(PayVipActivity.this)
                        .asGif()
                        .load(sellPackage.getEffectsUrl())
                        .into(holder.gifImage);
                holder.gifImage.setVisibility(View.VISIBLE);
            } else {
                holder.gifImage.setVisibility(View.GONE);

            }

            holder.packageView.bindPackage(sellPackage, null);
            // Missing badges are made INVISIBLE rather than GONE, so their space stays in the card
            // layout.
            if (!TextUtils.isEmpty(sellPackage.getRightText()) && !sellPackage.getRightText().equals("null")) {
                holder.rightText.setText(sellPackage.getRightText());
                holder.rightText.setVisibility(View.VISIBLE);
            } else {
                holder.rightText.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(sellPackage.getLeftText()) && !sellPackage.getLeftText().equals("null")) {
                holder.leftText.setText(sellPackage.getLeftText());
                holder.leftText.setVisibility(View.VISIBLE);
            } else {
                holder.leftText.setVisibility(View.INVISIBLE);
            }
            if (selectedSellIndex == position) {
                holder.packageView.setSelected(true);
                holder.packageView.setStatus(true);
                // A package with no product id is a one-off purchase: the price line and treaty
                // icon are hidden, both channel rows are shown, and the bottom controls are
                // anchored below the channel rows. A package with a product id is an auto-renew
                // product paid through payProduct: the channel rows are hidden and the bottom
                // controls are anchored below the price line.
                if (TextUtils.isEmpty(sellPackage.getProductId())) {
                    moneyLayout.setVisibility(View.GONE);
                    treatyIcon.setVisibility(View.GONE);
                    aliPayLayout.setVisibility(View.VISIBLE);
                    wxPayLayout.setVisibility(View.VISIBLE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mainContentLayout);
                    constraintSet.connect(R.id.ctl_bottom, ConstraintSet.TOP, R.id.csl_payChannel, ConstraintSet.BOTTOM);
                    constraintSet.applyTo(mainContentLayout);
                } else {
                    treatyIcon.setVisibility(View.VISIBLE);
                    SpannableString builder;
                    // The renewal period wording depends on the duration in months: any multiple
                    // of 12 reads per year, exactly 3 reads per quarter, and every other value
                    // reads per month. For example, 12 and 24 give the yearly wording, 3 the
                    // quarterly one, and 1 and 6 the monthly one.
                    if (sellPackage.getMonthDuration() % 12 == 0) {
                        builder = new SpannableString("到期自动续费￥" + sellPackage.getPayAmount() + "/年，可随时取消");
                    } else {
                        if (sellPackage.getMonthDuration() == 3) {
                            builder = new SpannableString("到期自动续费￥" + sellPackage.getPayAmount() + "/季度，可随时取消");
                        } else {
                            builder = new SpannableString("到期自动续费￥" + sellPackage.getPayAmount() + "/月，可随时取消");
                        }
                    }
                    moneyText.setText(builder);
                    moneyLayout.setVisibility(View.VISIBLE);
                    aliPayLayout.setVisibility(View.GONE);
                    wxPayLayout.setVisibility(View.GONE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(mainContentLayout);
                    constraintSet.connect(R.id.ctl_bottom, ConstraintSet.TOP, R.id.cli_money, ConstraintSet.BOTTOM);
                    constraintSet.applyTo(mainContentLayout);

                }
            } else {
                holder.packageView.setStatus(false);
                holder.packageView.setSelected(false);
            }

            // A tap on another card scrolls it smoothly towards the centre, moves
            // selectedSellIndex and rebinds every card, which runs the selected-card layout logic
            // above again. A tap on the card that is already selected does nothing.
            holder.packageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedSellIndex != position) {
                        mealLayoutManager.smoothScrollToCenter(mealRecycler, new RecyclerView.State(), selectedSellIndex, position);
                        selectedSellIndex = position;
                        SellPackageAdapter.this.notifyDataSetChanged();

                        // In membership mode the coupon line follows the new package. A positive
                        // discount shows the coupon texts, hides and stops vipBanner and cancels
                        // the countdown; otherwise the banner comes back and animates only if it
                        // has more than one entry. Amounts are cast to int, so a discount of 10.5
                        // shows as 10. Any exception here is only logged.
                        if (payType == 0) {
                            try {
                                if (sellPackage.getPreferentialAmount() > 0) {
                                    certificateText.setVisibility(View.VISIBLE);
                                    vipBanner.setVisibility(View.GONE);
                                    vipBanner.stopViewAnimator();
                                    CountDownTimer timer = countDownTimer;
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    if (sellPackage != null) {
                                        if (sellPackages.get(selectedSellIndex).getPreferentialAmount() > 0) {
                                            reductionText.setText("已优惠" + (int) sellPackage.getPreferentialAmount() + "元");
                                            reductionText.setVisibility(View.VISIBLE);
                                        } else {
                                            reductionText.setVisibility(View.GONE);
                                        }
                                    }
                                    certificateText.setText("您有一张满" + (int) sellPackage.getTargetAmount() + "减" + (int) sellPackage.getPreferentialAmount() + "的抵用券，已为您自动减除");
                                } else {
                                    vipBanner.setVisibility(View.VISIBLE);
                                    if (AppConfig.imageHistory.size() > 1) {
                                        vipBanner.startViewAnimator();
                                    } else {
                                        vipBanner.stopViewAnimator();
                                    }
                                    reductionText.setVisibility(View.GONE);
                                    certificateText.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                                DebugLog.info("报错" + e.getMessage());
                            }

                        }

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
     * Binds the point packages from monthlyPackages. Unlike the membership adapter, binding here
     * changes no page layout; only a tap on a card changes other views.
     */
    public class IntegralPackageAdapter extends RecyclerView.Adapter<IntegralPackageHolder> {

        @NonNull
        @Override
        public IntegralPackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interal_item_layout, parent, false);
            return new IntegralPackageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull IntegralPackageHolder holder, @SuppressLint("RecyclerView") int position) {
            SellPackage sellPackage = monthlyPackages.get(position);
            holder.packageView.bindPackage(sellPackage, null);
            if (!TextUtils.isEmpty(sellPackage.getEffectsUrl()) && !sellPackage.getEffectsUrl().equals("null") && selectedSellIndex != position) {
                Glide.with(PayVipActivity.this)
                        .asGif()
                        .load(sellPackage.getEffectsUrl())
                        .into(holder.gifImage);
                holder.gifImage.setVisibility(View.VISIBLE);
            } else {
                holder.gifImage.setVisibility(View.GONE);

            }

            if (!TextUtils.isEmpty(sellPackage.getRightText()) && !sellPackage.getRightText().equals("null")) {
                holder.rightText.setText(sellPackage.getRightText());
                holder.rightText.setVisibility(View.VISIBLE);
            } else {
                holder.rightText.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(sellPackage.getLeftText()) && !sellPackage.getLeftText().equals("null")) {
                holder.leftText.setText(sellPackage.getLeftText());
                holder.leftText.setVisibility(View.VISIBLE);
            } else {
                holder.leftText.setVisibility(View.INVISIBLE);
            }
            if (selectedMonthlyIndex == position) {
                holder.packageView.setStatus(true);
                holder.packageView.setSelected(true);
            } else {
                holder.packageView.setStatus(false);
                holder.packageView.setSelected(false);
            }

            holder.packageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Picking the monthly points type opens the monthly panel and fills it from
                    // that package; any other type hides the panel. This runs even when the tapped
                    // card is already selected, so a second tap refreshes the panel.
                    if (sellPackage.getType().equals("积分包月")) {
                        integralMonthView.setVisibility(View.VISIBLE);
                        updateIntegralView(sellPackage);

                    } else {
                        integralMonthView.setVisibility(View.GONE);
                    }
                    // Only a change of card scrolls it to the centre, moves selectedMonthlyIndex
                    // and rebinds all cards to move the selected state.
                    if (selectedMonthlyIndex != position) {
                        integralLayoutManager.smoothScrollToCenter(integralMealRecycler, new RecyclerView.State(), selectedMonthlyIndex, position);
                        selectedMonthlyIndex = position;
                        IntegralPackageAdapter.this.notifyDataSetChanged();
                    }


                }
            });
        }

        @Override
        public int getItemCount() {
            return monthlyPackages.size();
        }
    }

    /**
     * Holds one review card: avatar, author, text, up to two label pills and an optional picture
     * row.
     */
    public class Holder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameText;
        private TextView contentText;

        private TextView label1Text;
        private TextView label2Text;
        private CommendPicsListView picList;

        public Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
            contentText = itemView.findViewById(R.id.tv_content);

            label1Text = itemView.findViewById(R.id.tv_lable1);
            label2Text = itemView.findViewById(R.id.tv_lable2);
            picList = itemView.findViewById(R.id.picListView);
        }
    }

    /**
     * Returns an opaque colour. Adapter calls it for each label on every bind, so a label's colour
     * changes whenever its row is bound again.
     */
    public static int randomColor() {
        Random random = new Random();

        // Random channels between 60 and 199 so the colour is never too close to white
        int red = random.nextInt(140) + 60;
        int green = random.nextInt(140) + 60;
        int blue = random.nextInt(140) + 60;

        return Color.rgb(red, green, blue);
    }

    /**
     * Sets the monthly panel from the user's daily claim state: 1 shows the active claim button, 2
     * shows the greyed claimed-today button, and any other value (or no user) shows the package
     * description. sp is read only in that last case, and a null sp leaves the description texts
     * as they were.
     */
    private void updateIntegralView(SellPackage sp) {

        User user = UserSessionManager.getUser();
        if (user != null && user.getEnableGetPoint() == 1) {
            integralMonthAlView.setVisibility(View.VISIBLE);
            integralMonthDesView.setVisibility(View.GONE);

            takeDayIntegralText.setText("立即领取");
            takeDayIntegralText.setBackgroundResource(R.mipmap.bg_take_day_integral);
            takeDayIntegralText.setTextColor(0xFFAE6B4A);
        } else if (user != null && user.getEnableGetPoint() == 2) {
            integralMonthAlView.setVisibility(View.VISIBLE);
            integralMonthDesView.setVisibility(View.GONE);
            takeDayIntegralText.setText("今日已领");
            takeDayIntegralText.setBackgroundResource(R.drawable.bg_take_day_integral_al);
            takeDayIntegralText.setTextColor(0xff808080);
        } else {
            integralMonthAlView.setVisibility(View.GONE);
            integralMonthDesView.setVisibility(View.VISIBLE);
            int month = 0;

            int dailyGiftPoint = 0;
            int dailyMaxPoint = 0;
            if (sp != null) {
                month = sp.getPointMonthDuration();
                dailyGiftPoint = sp.getDailyGiftPoint();
                dailyMaxPoint = sp.getDailyMaxPoint();

                // The total is the duration times the daily points. For example, a duration of 30
                // with 10 daily points gives 30 * 10 = 300 in the first line.
                integralMonthDes1Text.setText("每日登录自动发放" + dailyGiftPoint + "积分，领取" + month + "天共计" + month * dailyGiftPoint + "积分");
                integralMonthDes2Text.setText("月卡用户专享：每天额外赠送运气积分，最高可领" + dailyMaxPoint + "积分");
                integralMonthDes3Text.setText("每天打开图趣" + dailyGiftPoint + "积分会自动发放，运气积分需每日手动领取");
            }

        }

    }

    /**
     * Puts the page into the state for payType and the selected package. It runs at the end of
     * loadVideoAndData and again after coupons are applied. The membership branch repeats the
     * selected-card logic of SellPackageAdapter and its click handler, so a change to one of them
     * must be matched in the others.
     */
    private void refreshPayView() {
        AppUtil.getMetaDataString("UMENG_CHANNEL");
        if (payType == 0) {

            mealRecycler.setVisibility(View.VISIBLE);
            loopRecycler.setVisibility(View.VISIBLE);
            integralRecordLayout.setVisibility(View.GONE);
            bottomControlLayout.setVisibility(View.VISIBLE);

            bannerView.setVisibility(View.VISIBLE);
            majorBanner.setVisibility(View.GONE);
            majorBanner.stopViewAnimator();
            agreementLinkText.setText("《会员服务协议》");
            agreementLayout.setVisibility(View.VISIBLE);
            integralMealRecycler.setVisibility(View.GONE);
            // Same rule as for the selected card: no product id means the channel rows are shown,
            // and a product id means the renewal price line is shown.
            if (sellPackages != null && !sellPackages.isEmpty() && TextUtils.isEmpty(sellPackages.get(selectedSellIndex).getProductId())) {
                wxPayLayout.setVisibility(View.VISIBLE);
                aliPayLayout.setVisibility(View.VISIBLE);
                moneyLayout.setVisibility(View.GONE);
            } else {
                aliPayLayout.setVisibility(View.GONE);
                wxPayLayout.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.VISIBLE);
            }
            labelRecycler.setVisibility(View.VISIBLE);
            // The payType check repeats the one above and always holds here. A discount on the
            // selected package shows the coupon texts and stops both the banner and the countdown.
            if (payType == 0 && sellPackages != null && !sellPackages.isEmpty() && sellPackages.get(selectedSellIndex).getPreferentialAmount() > 0) {
                certificateText.setVisibility(View.VISIBLE);
                vipBanner.setVisibility(View.GONE);
                vipBanner.stopViewAnimator();
                CountDownTimer timer = countDownTimer;
                if (timer != null) {
                    timer.cancel();
                }
                if (sellPackages != null && !sellPackages.isEmpty()) {
                    if (sellPackages.get(selectedSellIndex).getPreferentialAmount() > 0) {
                        reductionText.setText("已优惠" + (int) sellPackages.get(selectedSellIndex).getPreferentialAmount() + "元");
                        reductionText.setVisibility(View.VISIBLE);
                    } else {
                        reductionText.setVisibility(View.GONE);
                    }
                }
                certificateText.setText("您有一张满" + (int) sellPackages.get(selectedSellIndex).getTargetAmount() + "减" + (int) sellPackages.get(selectedSellIndex).getPreferentialAmount() + "的抵用券，已为您自动减除");
            } else {
                // Without a discount, the first time this branch runs it stores
                // PAY_DIALOG_FIRST_TIME if that value is still 0. onBackPressed measures its
                // two-hour offer window from this stored time.
                long currentTimeMillis = System.currentTimeMillis();
                if (((Long) PreferenceHelper.getPreference("PAY_DIALOG_FIRST_TIME", Long.valueOf(0L))).longValue() == 0L) {
                    PreferenceHelper.putPreference("PAY_DIALOG_FIRST_TIME", currentTimeMillis);
                }
                vipBanner.setVisibility(View.VISIBLE);
                if (AppConfig.imageHistory.size() > 1) {
                    vipBanner.startViewAnimator();
                } else {
                    vipBanner.stopViewAnimator();
                }
                reductionText.setVisibility(View.GONE);
                certificateText.setVisibility(View.INVISIBLE);
            }
        } else {
            // Points mode: both channel rows are visible, the membership lists and the vip banner
            // are hidden, and the major banner animates only if it has more than one entry. A
            // running countdown is cancelled, gets a direct onFinish call and is dropped.
            bannerView.setVisibility(View.GONE);
            aliPayLayout.setVisibility(View.VISIBLE);
            wxPayLayout.setVisibility(View.VISIBLE);
            vipBanner.setVisibility(View.GONE);
            vipBanner.stopViewAnimator();
            wxPayLayout.setVisibility(View.VISIBLE);
            integralMealRecycler.setVisibility(View.VISIBLE);
            agreementLinkText.setText("《积分服务协议》");
            agreementLayout.setVisibility(View.VISIBLE);
            moneyLayout.setVisibility(View.GONE);
            labelRecycler.setVisibility(View.INVISIBLE);
            certificateText.setVisibility(View.INVISIBLE);
            majorBanner.setVisibility(View.VISIBLE);
            if (AppConfig.searchList.size() > 1) {
                majorBanner.startViewAnimator();
            } else {
                majorBanner.stopViewAnimator();
            }
            CountDownTimer timer = countDownTimer;
            if (timer != null) {
                timer.cancel();
                countDownTimer.onFinish();
                countDownTimer = null;
            }
            mealRecycler.setVisibility(View.GONE);
            loopRecycler.setVisibility(View.INVISIBLE);
            integralRecordLayout.setVisibility(View.VISIBLE);
            bottomControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new SellPackage for each entry through the copy constructor; a null list gives an
     * empty list.
     */
    private List<SellPackage> copySellPackages(List<SellPackage> list) {
        List<SellPackage> listCopy = new ArrayList<>();
        if (list != null) {
            for (SellPackage sp : list) {
                listCopy.add(new SellPackage(sp));
            }
        }
        return listCopy;
    }

    /**
     * Looks up and wires the views. It must run after payType is set and after initHandler,
     * because it calls loadRecords, whose worker posts its result to uiHandler.
     */
    private void initViews() {

        myIntegralLayout = findViewById(R.id.ll_myIntegral);
        myIntegralText = findViewById(R.id.tv_myIntegral);
        model1Layout = findViewById(R.id.cli_model1);
        model2Layout = findViewById(R.id.cli_model2);
        clone1Icon = findViewById(R.id.iv_clone1);
        clone2Icon = findViewById(R.id.iv_clone2);
        privilegeRecycler = findViewById(R.id.recyclerView_privilege);
        commendsRecycler = findViewById(R.id.recyclerView_commends);
        integralMonthView = findViewById(R.id.v_integralMonth);
        integralMonthDesView = findViewById(R.id.v_integralMonth_des);
        integralMonthAlView = findViewById(R.id.v_integralMonth_al);
        takeDayIntegralText = findViewById(R.id.tv_takeDayIntegral);
        takeDayIntegralText.setOnClickListener(this);
        integralMonthDes1Text = findViewById(R.id.tv_integralMonth_des1);
        integralMonthDes2Text = findViewById(R.id.tv_integralMonth_des2);
        integralMonthDes3Text = findViewById(R.id.tv_integralMonth_des3);
        payBgImage = findViewById(R.id.iv_pay_bg);
        scrollView = findViewById(R.id.scroll);
        // post waits until the image has been laid out, so getHeight returns its measured height.
        // In membership mode the page then opens scrolled to half the background image's height.
        if (payType == 0) {
            payBgImage.post(() -> {
                scrollView.scrollTo(0, payBgImage.getHeight() / 2);
            });
        }
        certificateText = findViewById(R.id.tv_certificate);
        reductionText = findViewById(R.id.tv_pay_reduction);
        majorBanner = findViewById(R.id.tv_banner_mj);
        vipBanner = findViewById(R.id.tv_banner_vip);
        modelRecycler1 = findViewById(R.id.recyclerView_model1);
        modelRecycler2 = findViewById(R.id.recyclerView_model2);
        // Both model lists are handed to the scroll view, and the touch listeners below stop the
        // parent from taking over a gesture that starts on them.
        scrollView.addRecyclerView(modelRecycler1);
        scrollView.addRecyclerView(modelRecycler2);
        modelRecycler1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        modelRecycler1.setAdapter(modelAdapter);
        modelRecycler2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        modelRecycler2.setAdapter(new ModelListAdapter());

        // This layout manager never scrolls vertically, so the review list leaves all vertical
        // scrolling to the outer scroll view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false) {

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        commendAdapter = new Adapter();
        commendsRecycler.setLayoutManager(layoutManager);
        commendsRecycler.setAdapter(commendAdapter);

        modelRecycler1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent scroll view from stealing the gesture while the list is touched
                v.getParent().requestDisallowInterceptTouchEvent(true);

                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        modelRecycler2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent scroll view from stealing the gesture while the list is touched
                v.getParent().requestDisallowInterceptTouchEvent(true);

                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        // Closing the success dialog leaves the page, except when the selected point package has
        // the monthly type, in which case the page stays open. With an empty monthlyPackages the
        // get call throws, and the catch then leaves the page too.
        backDialog = new IntegralPayDialog(PayVipActivity.this, new IntegralPayDialog.PayDismissCallback() {
            @Override
            public void dismiss() {
                try {
                    if (monthlyPackages != null) {
                        if (!monthlyPackages.get(selectedMonthlyIndex).getType().equals("积分包月")) {
                            exitPage();
                        }
                    } else {
                        exitPage();
                    }
                } catch (Exception e) {
                    exitPage();
                }
            }
        });

        recordRecycler = findViewById(R.id.recy_record);
        bannerView = (TextBannerView) findViewById(R.id.tv_banner);

        agreementLayout = findViewById(R.id.cli_vip_agreement);
        agreementLinkText = findViewById(R.id.tv_vip_msg2);
        agreementLayout.setOnClickListener(this);
        findViewById(R.id.tv_vip_msg).setOnClickListener(this);
        agreementLinkText.setOnClickListener(this);
        lifeText = (TextView) findViewById(R.id.iv_life);
        mainContentLayout = findViewById(R.id.cli_main);
        videoView = findViewById(R.id.videoview);
        noDataLayout = findViewById(R.id.cli_notdata);
        // If the last uploaded photo has a repaired copy on disk, that copy becomes the background
        // image. If the video later prepares, the prepare callback hides this image.
        if (!TextUtils.isEmpty(SessionState.lastUploadPath)) {
            String strRepairedFileName = AppUtil.getFileNameFromUrl(SessionState.lastUploadPath);
            String repairedPath = new File(FileUtil.getExternalOrInternalDir("repaired"), strRepairedFileName).getAbsolutePath();
            if (new File(repairedPath).exists()) {
                Bitmap bitmap = BitmapUtils.decodeSafeArgb(repairedPath);
                payBgImage.setImageBitmap(bitmap);
            }

        }
        loopRecycler = findViewById(R.id.recy_looper);
        mainLayout = findViewById(R.id.con_main);
        bottomLayout = findViewById(R.id.conbottom);
        treatyDialogHelper = new RenewalTipsDialog(this);

        treatyIcon = findViewById(R.id.iv_see_treaty);
        treatyIcon.setOnClickListener(this);
        seeText = findViewById(R.id.tv_see);
        moneyText = findViewById(R.id.tv_money);
        allText = findViewById(R.id.tv_all);
        allText.setOnClickListener(this);
        seeText.setOnClickListener(this);
        moneyLayout = findViewById(R.id.cli_money);
        payChannelLayout = findViewById(R.id.csl_payChannel);
        autoRenewIcon = findViewById(R.id.iv_auto_renew);
        videoLayout = findViewById(R.id.con_video);
        autoRenewIcon.setOnClickListener(this);

        integralRecordLayout = findViewById(R.id.cli_integral_jilu);

        mealRecycler = findViewById(R.id.recy_meal);
        aliPayLayout = findViewById(R.id.ctl_pay_by_ali);
        wxPayLayout = findViewById(R.id.ctl_pay_by_wx);
        aliSelectIcon = findViewById(R.id.iv_alipay_select);
        wxSelectIcon = findViewById(R.id.iv_wxpay_select);
        backIcon = findViewById(R.id.iv_back);
        goPayText = findViewById(R.id.tv_goPay);
        payLayout = findViewById(R.id.cli_pay);
        payLayout.setOnClickListener(this);
        labelRecycler = findViewById(R.id.recy_label);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        labelRecycler.setLayoutManager(linearLayoutManager);
        labelRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(8));
        ViewAnimationHelper.playShakeAnimation(payLayout, 1.0f, 1.1f, 0f, 1800L);
        loadingDialog = new LoadingDialog(this, false, true);
        // The auto-renew box starts ticked only when SessionState.isSignedIn is true, and
        // onContinueClick or a tap on the box can change it later.
        if (SessionState.isSignedIn) {
            autoRenewIcon.setSelected(true);
            autoRenew = true;
        } else {
            autoRenewIcon.setSelected(false);
            autoRenew = false;
        }
        // Each list gets its own decoration instance. Each gives the first card 24 px of left
        // space and every other card 8 px (see SpaceItemDecoration).
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(8);
        SpaceItemDecoration spaceItemDecoration2 = new SpaceItemDecoration(8);

        mealRecycler.addItemDecoration(spaceItemDecoration);
        mealLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mealRecycler.setLayoutManager(mealLayoutManager);
        mealRecycler.setAdapter(sellAdapter);
        mealRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

        integralMealRecycler = findViewById(R.id.recy_meal_integral);
        integralMealRecycler.addItemDecoration(spaceItemDecoration2);
        integralLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        integralMealRecycler.setLayoutManager(integralLayoutManager);
        // Record rows are 35 px apart, with no space above the first row.
        recordRecycler.addItemDecoration(new SpaceItemDecoration2(35));
        CenterLayoutManager centerLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recordRecycler.setLayoutManager(centerLayoutManager);
        recordRecycler.setAdapter(recordAdapter);
        // Records load in both modes; the result arrives as MSG_RECORDS_LOADED and decides between
        // the list and the empty view.
        loadRecords();
        bottomControlLayout = findViewById(R.id.ctl_bottom);
        commendsTabText = findViewById(R.id.tv_commends);
        commendsTabText.setOnClickListener(this);

        privilegeTabText = findViewById(R.id.tv_privilege);
        privilegeTabText.setOnClickListener(this);
        progressDialog19 = new LoadingDialog2(this, getString(R.string.progress_hint), false, false, false);
        backIcon.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        // Like the review list, the privilege table never scrolls by itself and moves only with
        // the outer scroll view.
        privilegeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The close icons only hide their own model panel; the privilege row buttons can open it
        // again.
        clone1Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model1Layout.setVisibility(View.GONE);
            }
        });
        clone2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model2Layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the agree popup, creates and registers a new WeChat API instance, sets the bottom
     * container to 22% of the main layout's height, and rebinds all membership cards. It runs once
     * in points mode and again after every coupon result, so the cards then show the prices after
     * coupons.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void initWxApi() {
        System.currentTimeMillis();
        ((Long) PreferenceHelper.getPreference("PAY_DIALOG_FIRST_TIME", 0L)).longValue();
        agreePopup = new AgreePopup(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainLayout);
        ConstraintSet constraintSet2 = new ConstraintSet();
        constraintSet2.clone(bottomLayout);
        // 0.22f makes the bottom container, ctn_ctl_bottom, 22 percent of mainLayout's height.
        constraintSet.constrainPercentHeight(R.id.ctn_ctl_bottom, 0.22f);
        constraintSet.applyTo(mainLayout);
        constraintSet2.applyTo(bottomLayout);
        sellAdapter.notifyDataSetChanged();
    }

    /**
     * Must run after initLoopAdapter, because scrollRunnable reads loopLayoutManager on its first
     * run, 1 ms after this call.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindScrollTouch() {
        loopRecycler.setOnTouchListener((v, event) -> onScrollTouch(v, event));

        // Start the automatic scrolling
        delayHandler.postDelayed(scrollRunnable, 1);
    }

    /**
     * Each run scrolls the strip 3 px horizontally and posts itself again after 1 ms, so it keeps
     * running on the main looper until a touch or onDestroy removes it. The 2 px vertical part has
     * no effect, because a horizontal LinearLayoutManager cannot scroll vertically.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            loopRecycler.scrollBy(3, 2);

            int curVisiblePosition = loopLayoutManager.findFirstVisibleItemPosition();
            if (curVisiblePosition != lastVisiblePosition) {
                if (curVisiblePosition > 0) {
                    lastVisiblePosition = curVisiblePosition;
                }
            }

            delayHandler.postDelayed(this, 1);
        }
    };

    /**
     * In points mode back always leaves. In membership mode it leaves when there is no network,
     * for members, and when no packages are cached; otherwise it may show an offer dialog and keep
     * the page open.
     */
    @Override
    public void onBackPressed() {
        if (payType == 0) {
            if (NetworkUtil.getNetworkType() == 0) {
                ToastUtils.showToastInApp("网络尚未连接~");
                exitPage();
            } else if (UserSessionManager.isVip()) {
                exitPage();
            } else if (SessionState.sellPackageList.size() != 0) {
                if (UserSessionManager.isVip()) {
                    videoView.stopPlayback();
                    exitPage();
                }
                // While the back icon is hidden after a first install, the system back gesture is
                // ignored too, so the page stays for up to DELAY_SHOW_BACK_MS.
                if (backIcon.getVisibility() != View.VISIBLE) {
                    return;
                }
                // The offer window is two hours from PAY_DIALOG_FIRST_TIME. On a press with no
                // stored time, the current time is stored and the full window is used. Past the
                // window, PayTimeDownDialog3 offers every package with the coupons; within it, the
                // time that remains goes to PayTimeDownDialog2.
                long currentTimeMillis = System.currentTimeMillis();
                long startTime = (Long) PreferenceHelper.getPreference("PAY_DIALOG_FIRST_TIME", 0L);
                // The countdown offer runs for two hours after the first visit
                long timeDifference = 7200000L;
                if (startTime == 0L) {
                    PreferenceHelper.putPreference("PAY_DIALOG_FIRST_TIME", currentTimeMillis);
                } else {
                    if (currentTimeMillis - startTime >= 7200000L) {
                        if (sellPackages != null && sellPackages.size() > 0) {
                            new PayTimeDownDialog3(PayVipActivity.this, coupons, sellPackages, new PayTimeDownDialog3.PayListener() {
                                @Override
                                public void onPay(String channel, SellPackage sellPackage, int couponId) {
                                    // An offer dialog choice with a product id goes to
                                    // payAlipayProduct; any other choice goes to payWithCoupon
                                    // with the coupon id the dialog picked.
                                    if (!TextUtils.isEmpty(sellPackage.getProductId())) {
                                        payAlipayProduct(sellPackage.getProductId());
                                    } else {
                                        payWithCoupon(channel, sellPackage.getId(), couponId);
                                    }
                                }
                            }).show();
                        } else {
                            exitPage();
                        }
                        return;
                    }
                    // Time left in the window, 7200000 - (now - start). For example, a start 30
                    // minutes ago gives 7200000 - 1800000 = 5400000 ms.
                    timeDifference = 7200000L - currentTimeMillis + startTime;
                }

                // One PayTimeDownDialog2 opens for each package with a duration of 12 months. With
                // none, this press does nothing and the page stays.
                if (!sellPackages.isEmpty()) {
                    for (int i = 0; i < sellPackages.size(); i++) {
                        if (sellPackages.get(i).getMonthDuration() == 12) {
                            SellPackage sellPackage2 = sellPackages.get(i);
                            if (sellPackage2 != null) {
                                try {
                                    if (coupons != null) {
                                        if (sellPackages != null) {
                                            sellPackages.get(selectedSellIndex).getCouponId();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                new PayTimeDownDialog2(PayVipActivity.this, sellPackage2, timeDifference, coupons, new PayTimeDownDialog2.PayClickListener() {
                                    @Override
                                    public void onPay(String channel, SellPackage sellPackage, int couponId) {
                                        if (!TextUtils.isEmpty(sellPackage.getProductId())) {
                                            payAlipayProduct(sellPackage.getProductId());
                                        } else {
                                            payWithCoupon(channel, sellPackage.getId(), couponId);
                                        }
                                    }
                                }).show();
                            } else {
                                exitPage();
                            }
                        }
                    }
                }
            } else {
                videoView.stopPlayback();
                exitPage();
            }
        } else {
            exitPage();
        }
    }

    /**
     * Leaves through the default back handling, which finishes the activity. The later getUser
     * call expects a logged-in user.
     */
    public void exitPage() {
        super.onBackPressed();
        if (!UserSessionManager.getUser().isVip()) {
            uiHandler.sendEmptyMessageDelayed(MSG_CLOSE_PAGE, 800);
        }
    }

    /**
     * initHandler comes first because initViews, loadVideoAndData and every worker post to
     * uiHandler. A user who is not logged in gets a toast, and the method returns before any view
     * is wired. Any exception during setup is caught and dropped, so the page stays as far as
     * setup got.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payorintegral);
        try {
            initHandler();
            if (!TextUtils.isEmpty(getIntent().getStringExtra("extra_order_from"))) {
                orderFrom = getIntent().getStringExtra("extra_order_from");
            }
            DebugLog.info("充值来源---" + orderFrom);
            if (getIntent() != null) {
                // A missing PAY_TYPE extra gives 1, which opens the points mode.
                payType = getIntent().getIntExtra("PAY_TYPE", 1);
            }

            if (getIntent().getStringExtra("JUMP_TYPE") != null) {
                jumpType = getIntent().getStringExtra("JUMP_TYPE");
            }

            if (!UserSessionManager.isLoggedIn()) {
                ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                return;
            }
            if ("huawei".equals(channel)) {
                isHuawei = true;
            } else {
                isHuawei = false;
            }
            // The receiver is registered on the application context so that WeChat results
            // broadcast under PAY_RESULT_ACTION reach this page. onDestroy unregisters it from the
            // same context.
            payResultReceiver = new PayResultReceiver();
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            IntentFilter filter = new IntentFilter();
            filter.addAction(WXPayEntryActivity.PAY_RESULT_ACTION);
            getApplicationContext().registerReceiver(payResultReceiver, filter);

            // initViews has to run before loadVideoAndData, which reads nearly every view field
            // that initViews sets.
            initViews();
            loadVideoAndData();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the auto-scroll loop, which would otherwise keep posting itself after the page
        // closes.
        delayHandler.removeCallbacks(scrollRunnable);
        // A payment check still waiting in the queue would go on polling and show its dialogs on
        // the closed page.
        uiHandler.removeCallbacksAndMessages(null);
        // Unregistered once, then set to null so a second onDestroy does not unregister it again.
        if (payResultReceiver != null) {
            getApplicationContext().unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
        if (videoView != null && videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (bannerView != null) {
            bannerView.stopViewAnimator();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceUtils.applyLocale(this);
        // In points mode the balance text is read again on every resume, for example when coming
        // back from the records page or from a payment.
        if (payType != 0 && myIntegralText != null) {
            myIntegralText.setText(String.format("%d", UserSessionManager.getUser().getDiamonds()));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Copies the twelve image ids into a list in their declared order.
     */
    private void initLoopImages() {
        loopImageIds = new ArrayList<>();

        for (int i = 0; i < loopImageResIds.length; i++) {
            loopImageIds.add(loopImageResIds[i]);
        }
    }

    /**
     * The horizontal layout manager is kept in a field because scrollRunnable reads its first
     * visible position on every run.
     */
    private void initLoopAdapter() {
        loopAdapter = new RecyAdapter(this, loopImageIds);

        loopLayoutManager = new LinearLayoutManager(this);
        loopLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        loopRecycler.setLayoutManager(loopLayoutManager);
        loopRecycler.setAdapter(loopAdapter);

    }

    /**
     * Sets up the background video, loads everything the current mode needs, then calls
     * refreshPayView and sets the default channel selection. Work started on worker threads
     * reports back through uiHandler, so the views here first show cached or default data.
     */
    private void loadVideoAndData() {
        try {
            if (videoFile.exists()) {
                videoView.setVideoPath(videoFile.getAbsolutePath());
                // When prepared, the video is muted, played at normal speed, given its size, and
                // made to replace the background image. Any failure while setting the speed is
                // ignored, and playback still starts.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(0, 0);
                        try {
                            PlaybackParams param = mp.getPlaybackParams();
                            param.setSpeed(1.0F);
                            mp.setPlaybackParams(param);
                        } catch (Exception e) {
                        }
                        payBgImage.setVisibility(View.INVISIBLE);
                        videoView.setVideoWidth(mp.getVideoWidth());
                        videoView.setVideoHeight(mp.getVideoHeight());
                        videoView.start();
                    }
                });
                // A playback error deletes the cached file, so the next opening skips the video,
                // and falls back to the image. Returning true marks the error as handled.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        FileUtil.delete(videoFile, true);
                        videoView.setVisibility(View.GONE);
                        payBgImage.setVisibility(View.VISIBLE);
                        videoView.stopPlayback();
                        return true;
                    }
                });
                // When playback ends it starts again and looping is turned on; if no player is
                // passed in, the path is set again on the view.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.start();
                            mp.setLooping(true);
                        } else {
                            if (videoView != null) {
                                videoView.setVideoPath(videoFile.getAbsolutePath());
                                videoView.start();
                            }
                        }
                    }
                });
            } else {
                videoView.setVisibility(View.GONE);
                payBgImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            videoView.setVisibility(View.GONE);
            payBgImage.setVisibility(View.VISIBLE);
        }

        if (payType == 0) {
            myIntegralLayout.setVisibility(View.GONE);
            // Reviews are first read from the PAY_COMMENTS JSON kept in internal storage. An empty
            // array or bad JSON sends MSG_COMMENTS_FAILED, and that handler fetches them from the
            // network instead.
            String json = FileUtil.readStringFromInternal("PAY_COMMENTS");
            try {
                JSONArray array = new JSONArray(json);
                List<Commend> listGet = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Commend commend = new Commend();
                    JSONObject object = array.optJSONObject(i);
                    commend.resolve(object);
                    listGet.add(commend);
                }

                if (listGet.size() > 0) {
                    sortCommends(listGet);
                    uiHandler.sendEmptyMessage(MSG_COMMENTS_LOADED);
                } else {
                    uiHandler.sendEmptyMessage(MSG_COMMENTS_FAILED);
                }
            } catch (JSONException e) {
                uiHandler.sendEmptyMessage(MSG_COMMENTS_FAILED);
                e.printStackTrace();
            }
            // The first tab is chosen by a simulated click, so the tab colours and fonts from
            // onClick are applied as well.
            if (AppConfig.isPushEnabled) {
                privilegeTabText.performClick();
            } else {
                commendsTabText.performClick();
            }
            // Roll texts come from AppConfig.sharedTagList when it has entries, otherwise from the
            // network. A network failure sends MSG_ROLL_TEXTS_FAILED, which hides the banner.
            ThreadPoolOperator.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        List<String> list = AppConfig.sharedTagList.isEmpty()
                                ? MeituApi.getInstance().getRollTexts() : AppConfig.sharedTagList;
                        Message message = uiHandler.obtainMessage();
                        message.what = MSG_ROLL_TEXTS_LOADED;
                        message.obj = list;
                        uiHandler.sendMessage(message);
                    } catch (AppException e) {
                        uiHandler.sendEmptyMessage(MSG_ROLL_TEXTS_FAILED);
                    }
                }
            });

            // Packages cached in SessionState are used directly. Otherwise a worker fetches them
            // and stores them in SessionState. Both paths send MSG_LOAD_COUPONS once packages
            // exist, and an empty or failed fetch sends MSG_LOAD_FAILED, which closes the page.
            if (SessionState.sellPackageList != null && SessionState.sellPackageList.size() >= 1) {
                sellPackages.clear();
                sellPackages.addAll(copySellPackages(SessionState.sellPackageList));
                uiHandler.sendEmptyMessage(MSG_LOAD_COUPONS);
            } else {
                ThreadPoolOperator.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // The shared cache is cleared before the request. If the
                                    // request throws, SessionState.sellPackageList stays empty
                                    // until a later fetch succeeds.
                                    SessionState.sellPackageList.clear();
                                    List<SellPackage> list = MeituApi.getInstance().getSellPackages(UserSessionManager.getUser().getId());
                                    SessionState.sellPackageList = list;
                                    if (list != null && list.size() >= 1) {
                                        sellPackages.clear();
                                        sellPackages.addAll(copySellPackages(SessionState.sellPackageList));
                                        uiHandler.sendEmptyMessage(MSG_LOAD_COUPONS);
                                    } else {
                                        uiHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                                    }
                                } catch (AppException e) {
                                    uiHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            }

            // The default banner texts go into the shared AppConfig.imageHistory only when it is
            // empty, so they stay there for later openings.
            if (AppConfig.imageHistory.isEmpty()) {
                AppConfig.imageHistory.add("绘图需要消耗强大图形硬件算力，非常感谢您的支持 !!!");
                AppConfig.imageHistory.add("会员可不限次制作、免广告、制作更高质量图等");
            }
            vipBanner.setDatas(AppConfig.imageHistory);
            if (AppConfig.imageHistory.size() > 1) {
                vipBanner.startViewAnimator();
            } else {
                vipBanner.stopViewAnimator();
            }
            // With no recent keywords, six default labels are added to the page's own list;
            // otherwise the labels field is pointed at the AppConfig list itself.
            if (AppConfig.recentKeywords.size() == 0) {
                labels.add("无广告");
                labels.add("无限制作");
                labels.add("无限搜索");
                labels.add("加速制作通道");
                labels.add("解锁全部风格");
                labels.add("高清画质");
            } else {
                labels = AppConfig.recentKeywords;
            }

            labelRecycler.setAdapter(new LabelAdapter());
            AppUtil.getMetaDataString("UMENG_CHANNEL");
            agreementLinkText.setText("《会员服务协议》");
            agreementLayout.setVisibility(View.VISIBLE);
            // The model names in panel 1 load on a worker; the privilege table and the loop strip
            // are built at once from fixed data.
            loadModelNames();
            privilegeRecycler.setAdapter(new PrivilegeAdapter());
            initLoopImages();
            initLoopAdapter();
            bindScrollTouch();
        } else {

            myIntegralLayout.setVisibility(View.VISIBLE);

            // Point packages follow the same pattern as membership packages: use the SessionState
            // cache if filled, otherwise fetch on a worker. Success sends MSG_MONTHLY_READY, and
            // an AppException sends MSG_LOAD_FAILED.
            if (SessionState.vipPackageList != null && SessionState.vipPackageList.size() >= 1) {
                monthlyPackages.clear();
                monthlyPackages.addAll(SessionState.vipPackageList);
                uiHandler.sendEmptyMessage(MSG_MONTHLY_READY);
            } else {
                ThreadPoolOperator.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    SessionState.vipPackageList.clear();
                                    SessionState.vipPackageList = MeituApi.getInstance().getDiamondsPackages();
                                    monthlyPackages.clear();
                                    monthlyPackages.addAll(SessionState.vipPackageList);
                                    uiHandler.sendEmptyMessage(MSG_MONTHLY_READY);
                                } catch (AppException e) {
                                    uiHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                                }
                            }
                        }
                );
            }
            // A single default entry is added when the shared search list is empty, so the major
            // banner always has text, but with only one entry it does not animate.
            if (AppConfig.searchList.isEmpty()) {
                AppConfig.searchList.add("积分可用于额外功能，如一次性制作多张、使用MJ模型等");
            }
            majorBanner.setDatas(AppConfig.searchList);
            if (AppConfig.searchList.size() > 1) {
                majorBanner.startViewAnimator();
            } else {
                majorBanner.stopViewAnimator();
            }
            initWxApi();
        }
        refreshPayView();
        // The SHOW_PAY_TICKET flag is used up once, by a membership visit from a user who has not
        // paid, which also stores the time of that visit.
        if (AppPrefs.getInstance().getBoolean("SHOW_PAY_TICKET") && !SessionState.isPaidUser && payType == 0) {
            AppPrefs.getInstance().putBoolean("SHOW_PAY_TICKET", Boolean.FALSE);
            AppPrefs.getInstance().putString("SHOW_PAY_TICKET_TIME", String.valueOf(System.currentTimeMillis()));
        }

        long currentTimeMillis = System.currentTimeMillis();
        // SHOW_PAY_TICKET_TIME in PreferenceHelper is set on the first opening of the page in
        // either mode, and only while it is still 0.
        if (((Long) PreferenceHelper.getPreference("SHOW_PAY_TICKET_TIME", Long.valueOf(0L))).longValue() == 0L) {
            PreferenceHelper.putPreference("SHOW_PAY_TICKET_TIME", currentTimeMillis);
        }
        // Matches the select icons to the starting payChannel value, "ALIPAY".
        aliSelectIcon.setSelected(true);
        wxSelectIcon.setSelected(false);
        if (jumpType != null) {
            if (jumpType.equals("oldUser")) {
                goPayText.setText("继续");
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In membership mode with a product id: a ticked box and a valid token open
            // RenewAgreementPopup, a ticked box without a valid token pays at once through
            // payProduct, and an unticked box also opens the popup. In that popup onContinueClick
            // ticks the box and onPayClick pays. Without a product id, payWithCoupon is called
            // with -1. In points mode the selected point package is paid with no coupon.
            case R.id.cli_pay:
                if (payType == 0) {
                    if (sellPackages != null && !sellPackages.isEmpty() && !TextUtils.isEmpty(sellPackages.get(selectedSellIndex).getProductId())) {
                        if (autoRenew) {
                            if (SessionState.isTokenValid) {
                                payDialog = new RenewAgreementPopup(PayVipActivity.this, PayVipActivity.this, sellPackages.get(selectedSellIndex).getTrailDays(), 0, sellPackages.get(selectedSellIndex));
                                payDialog.showAt(v);
                            } else {
                                payProduct();
                            }
                        } else {
                            payDialog = new RenewAgreementPopup(PayVipActivity.this, PayVipActivity.this, sellPackages.get(selectedSellIndex).getTrailDays(), 0, sellPackages.get(selectedSellIndex));
                            payDialog.showAt(v);
                        }
                    } else {
                        if (sellPackages != null && !sellPackages.isEmpty()) {
                            payWithCoupon(payChannel, sellPackages.get(selectedSellIndex).getId(), -1);
                        }
                    }
                } else if (!monthlyPackages.isEmpty()) {
                    payWithChannel(payChannel, monthlyPackages.get(selectedMonthlyIndex).getId(), null);
                }
                break;
            case R.id.cli_vip_agreement:
            case R.id.tv_vip_msg:
            case R.id.tv_vip_msg2: {
                // All three agreement views open SimpleWebviewActivity with the membership or the
                // points agreement, chosen by payType.
                Intent intent = new Intent(this, SimpleWebviewActivity.class);
                if (payType == 0) {
                    intent.putExtra("EXTRA_TITLE", "会员服务协议");
                    intent.putExtra("EXTRA_URL", "https://privacy.vendor.example/app/member_zhcn.html");
                } else {
                    intent.putExtra("EXTRA_TITLE", "积分服务协议");
                    intent.putExtra("EXTRA_URL", "https://privacy.vendor.example/app/point_recharge.html");
                }
                startActivity(intent);
                break;
            }
            // The channel rows change payChannel and both select icons together, so exactly one
            // icon stays selected.
            case R.id.ctl_pay_by_ali:
                payChannel = "ALIPAY";
                aliSelectIcon.setSelected(true);
                wxSelectIcon.setSelected(false);
                break;
            case R.id.ctl_pay_by_wx:
                payChannel = "WX";
                aliSelectIcon.setSelected(false);
                wxSelectIcon.setSelected(true);
                break;
            // Only flips the flag and the icon. The next pay tap reads the flag.
            case R.id.iv_auto_renew:
                autoRenew = !autoRenew;
                autoRenewIcon.setSelected(autoRenew);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_see_treaty:
                treatyDialogHelper.showDialog();
                break;
            case R.id.tv_all:
                Intent intent3 = new Intent(this, IntegralRecordActivity.class);
                startActivity(intent3);
                break;
            case R.id.tv_commends:
                commendsTabText.setTextColor(getResources().getColor(R.color.repair_box_selected));
                privilegeTabText.setTextColor(getResources().getColor(R.color.tv_color2));
                commendsTabText.setBackground(null);
                privilegeTabText.setBackgroundResource(R.drawable.bg_pay_bottom_title_select_right);
                commendsTabText.setTypeface(null, Typeface.BOLD);
                privilegeTabText.setTypeface(null, Typeface.NORMAL);
                commendsRecycler.setVisibility(View.VISIBLE);
                privilegeRecycler.setVisibility(View.GONE);
                break;
            case R.id.tv_privilege:
                commendsTabText.setTextColor(getResources().getColor(R.color.tv_color2));
                privilegeTabText.setTextColor(getResources().getColor(R.color.repair_box_selected));
                privilegeTabText.setBackground(null);
                commendsTabText.setBackgroundResource(R.drawable.bg_pay_bottom_title_select_left);
                commendsTabText.setTypeface(null, Typeface.NORMAL);
                privilegeTabText.setTypeface(null, Typeface.BOLD);
                commendsRecycler.setVisibility(View.GONE);
                privilegeRecycler.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_see:
                Intent intent2 = new Intent(this, SimpleWebviewActivity.class);
                intent2.putExtra("EXTRA_TITLE", getString(R.string.renew_agreement));
                intent2.putExtra("EXTRA_URL", "http://vendor.example/restore_autoRenew_zhcn.html");
                startActivity(intent2);
                break;
            // The daily claim works only for a logged-in user whose claim state is 1. On the
            // worker, a positive prize is added to the local balance and the state is set to 2
            // before MSG_PRIZE_OK shows it; for example, a balance of 100 and a prize of 7 give
            // 107. A zero result or an exception sends MSG_PRIZE_FAILED with an empty text or the
            // exception message.
            case R.id.tv_takeDayIntegral:
                if (!UserSessionManager.isLoggedIn()) {
                    return;
                }
                if (UserSessionManager.getUser().getEnableGetPoint() != 1) {
                    return;
                }
                progressDialog19.showDialog();
                ThreadPoolOperator.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            int prize = MeituApi.getInstance().getRandomDiamonds();
                            if (prize > 0) {
                                int count2 = UserSessionManager.getUser().getDiamonds();
                                UserSessionManager.getUser().setDiamonds(count2 + prize);
                                UserSessionManager.getUser().setEnableGetPoint(2);
                                Message message = uiHandler.obtainMessage();
                                message.what = MSG_PRIZE_OK;
                                message.obj = prize;
                                uiHandler.sendMessage(message);
                            } else {
                                Message message = uiHandler.obtainMessage();
                                message.what = MSG_PRIZE_FAILED;
                                message.obj = "";
                                uiHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            Message message = uiHandler.obtainMessage();
                            message.what = MSG_PRIZE_FAILED;
                            message.obj = e.getMessage();
                            uiHandler.sendMessage(message);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Starts a one-off payment for a package, with an optional coupon string. The pay button uses
     * it for point packages.
     */
    public void payWithChannel(String channel, long packageId, String coupon) {
        // For one particular app channel value, with the remote parameter ADR_BIND_BEFORE_PAY set
        // to "1", a user whose phone number is empty or shorter than 11 characters is sent to
        // one-key login instead of paying.
        if (AppTu.getInstance().getChannel().equals("vivo") && ResourceFileConfig.getParam("ADR_BIND_BEFORE_PAY").equals("1")) {
            if (UserSessionManager.getUser() == null) {
                ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                return;
            }
            if (TextUtils.isEmpty(UserSessionManager.getUser().getPhoneNumber()) || UserSessionManager.getUser().getPhoneNumber().length() < 11) {
                OneKeyLoginUtil.startOneKeyLogin(this);
                return;
            }

        }
        // WeChat payment needs the WeChat app installed. If getPackageInfo throws
        // NameNotFoundException, a hint dialog is shown and the attempt ends before any dialog or
        // request.
        if ("WX".equals(channel)) {
            boolean installed = false;
            try {
                this.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!installed) {
                new HintDialog(this, "", getString(R.string.warning_wx_app_not_installed),
                        getString(R.string.warning_i_know)).show();
                return;
            }
        }
        progressDialog19.showDialog();
        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // getPayParam gets coupon id 0 and the coupon string. Its result is used as
                    // the Alipay order string, or parsed as a JSON object of signed fields for
                    // WeChat.
                    String orderParm = MeituApi.getInstance().getPayParam(channel, packageId, UserSessionManager.getUser().getId(), orderFrom, 0, coupon);
                    if (channel.equals("ALIPAY")) {
                        PayTask pay = new PayTask(PayVipActivity.this);
                        // payV2 blocks this worker until the Alipay flow ends and returns its
                        // result map. A resultStatus of "9000" goes to MSG_PAY_SUCCESS, "6001" to
                        // MSG_PAY_FAILED with the cancel text, and any other value, or none, to
                        // MSG_PAY_FAILED with the failure text.
                        Map<String, String> result = pay.payV2(orderParm, true);

                        String resultText = result.get("result");
                        String resultStatus = result.get("resultStatus");
                        if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "9000")) {
                            uiHandler.sendEmptyMessage(MSG_PAY_SUCCESS);
                        } else if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "6001")) {
                            Message message = uiHandler.obtainMessage();
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.customtoast_pay_cancel);
                            uiHandler.sendMessage(message);
                        } else {
                            Message message = uiHandler.obtainMessage();
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.customtoast_pay_fail);
                            uiHandler.sendMessage(message);
                        }
                    } else if (channel.equals("WX")) {
                        DebugLog.error("orderparm=" + orderParm);
                        // The JSON fields are copied into PayReq one by one, and a missing key
                        // makes getString throw, which the catch handles by closing the dialogs.
                        // After sendReq the outcome comes later through PayResultReceiver, so both
                        // dialogs are closed here.
                        JSONObject payItem = new JSONObject(orderParm);
                        PayReq req = new PayReq();
                        req.appId = payItem.getString("appid");
                        req.partnerId = payItem.getString("partnerid");
                        req.prepayId = payItem.getString("prepayid");
                        req.nonceStr = payItem.getString("noncestr");
                        req.timeStamp = payItem.getString("timestamp");
                        req.packageValue = payItem.getString("package");
                        req.sign = payItem.getString("sign");
                        wxApi.sendReq(req);
                        loadingDialog.dismissDialog();
                        progressDialog19.dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog19.dismissDialog();
                    loadingDialog.dismissDialog();
                }
            }
        });
    }

    /**
     * Same flow as payWithChannel, used for membership packages and offer dialogs. It sends a
     * numeric coupon id and no coupon string.
     */
    public void payWithCoupon(String channel, long packageId, int couponId) {
        if (AppTu.getInstance().getChannel().equals("vivo") && ResourceFileConfig.getParam("ADR_BIND_BEFORE_PAY").equals("1")) {
            if (UserSessionManager.getUser() == null) {
                ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                return;
            }
            if (TextUtils.isEmpty(UserSessionManager.getUser().getPhoneNumber()) || UserSessionManager.getUser().getPhoneNumber().length() < 11) {
                OneKeyLoginUtil.startOneKeyLogin(this);
                return;
            }

        }
        if ("WX".equals(channel)) {
            boolean installed = false;
            try {
                this.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!installed) {
                new HintDialog(this, "", getString(R.string.warning_wx_app_not_installed),
                        getString(R.string.warning_i_know)).show();
                return;
            }
        }
        progressDialog19.showDialog();
        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    int useCouponId = couponId;
                    // -1 means: use the coupon already applied to the selected package
                    if (useCouponId == -1) {
                        // The id starts at 0, so a failed lookup sends no coupon. If
                        // MSG_COUPON_LOADED gave the selected package coupon 42, 42 is sent; a
                        // package with no applied coupon sends 0.
                        useCouponId = 0;
                        try {
                            if (coupons != null) {
                                if (sellPackages != null) {
                                    useCouponId = sellPackages.get(selectedSellIndex).getCouponId();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    String orderParm = MeituApi.getInstance().getPayParam(channel, packageId, UserSessionManager.getUser().getId(), orderFrom, useCouponId, null);
                    if (channel.equals("ALIPAY")) {
                        PayTask pay = new PayTask(PayVipActivity.this);
                        Map<String, String> result = pay.payV2(orderParm, true);

                        String resultText = result.get("result");
                        String resultStatus = result.get("resultStatus");
                        if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "9000")) {
                            uiHandler.sendEmptyMessage(MSG_PAY_SUCCESS);
                        } else if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "6001")) {
                            Message message = uiHandler.obtainMessage();
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.customtoast_pay_cancel);
                            uiHandler.sendMessage(message);
                        } else {
                            Message message = uiHandler.obtainMessage();
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.customtoast_pay_fail);
                            uiHandler.sendMessage(message);
                        }
                    } else if (channel.equals("WX")) {
                        DebugLog.error("orderparm=" + orderParm);
                        JSONObject payItem = new JSONObject(orderParm);
                        PayReq req = new PayReq();
                        req.appId = payItem.getString("appid");
                        req.partnerId = payItem.getString("partnerid");
                        req.prepayId = payItem.getString("prepayid");
                        req.nonceStr = payItem.getString("noncestr");
                        req.timeStamp = payItem.getString("timestamp");
                        req.packageValue = payItem.getString("package");
                        req.sign = payItem.getString("sign");
                        wxApi.sendReq(req);
                        loadingDialog.dismissDialog();
                        progressDialog19.dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog19.dismissDialog();
                    loadingDialog.dismissDialog();
                }
            }
        });
    }

    @Override
    public void onContinueClick() {
        // Called by RenewAgreementPopup's continue choice; it ticks the box, and the popup's pay
        // choice then reaches payProduct through onPayClick.
        autoRenewIcon.setSelected(true);
        autoRenew = true;
    }

    @Override
    public void onPayClick() {
        payProduct();
    }

    /**
     * Pays an auto-renew product chosen in an offer dialog. The server call runs on the pool,
     * payV2 then runs on a new thread, and the raw result map reaches uiHandler as what 1. A null
     * order string sends MSG_PAY_FAILED with no text, so the general failure text appears; an
     * AppException is only printed.
     */
    private void payAlipayProduct(String productId) {
        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // The coupon id comes from the package selected in sellPackages, not from a
                    // lookup of productId.
                    int couponId = coupons != null ? sellPackages.get(selectedSellIndex).getCouponId() : 0;
                    String orderInfo = MeituApi.getInstance().autoRenew(productId, orderFrom, couponId);
                    if (orderInfo == null) {
                        Message message = uiHandler.obtainMessage();
                        message.what = MSG_PAY_FAILED;
                        uiHandler.sendMessage(message);
                        return;
                    }
                    final String info = orderInfo;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayVipActivity.this);
                            Map<String, String> result = alipay.payV2(info, true);
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = result;
                            uiHandler.sendMessage(msg);
                        }
                    };

                    // The Alipay SDK must be called off the main thread
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Network fallback for the reviews. Only a non-empty result leads to a redraw; an empty array
     * or bad JSON leaves the review list as it was.
     */
    private void loadCommendsFromNetwork() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String json = MeituApi.getInstance().getComments();
                try {
                    JSONArray array = new JSONArray(json);
                    List<Commend> listGet = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Commend commend = new Commend();
                        commend.resolve(array.optJSONObject(i));
                        listGet.add(commend);
                    }
                    if (listGet.size() > 0) {
                        sortCommends(listGet);
                        uiHandler.sendEmptyMessage(MSG_COMMENTS_LOADED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the model names on the pool. On an AppException it reads modelUse.json from the
     * assets instead and takes each "modelName" under "obj". Both results are posted to uiHandler,
     * so the adapter changes only on the main thread, and read or parse errors in the fallback
     * leave panel 1 empty.
     */
    private void loadModelNames() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            List<String> modelList = MeituApi.getInstance().getModelNames();
                            uiHandler.post(() -> modelAdapter.setDatas(modelList));
                        } catch (AppException e) {
                            // Fall back to the bundled model list
                            try {
                                InputStream inputStream = getAssets().open("modelUse.json");
                                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                                StringBuilder text = new StringBuilder();
                                String line;
                                while ((line = br.readLine()) != null) {
                                    text.append(line).append("\n");
                                }

                                br.close();
                                inputStream.close();
                                JSONObject obj = new JSONObject(text.toString());
                                JSONArray objList = obj.getJSONArray("obj");
                                List<String> modelList2 = new ArrayList<>();
                                for (int i = 0; i < objList.length(); i++) {
                                    JSONObject item = objList.getJSONObject(i);
                                    if (item != null) {
                                        modelList2.add(item.optString("modelName"));
                                    }
                                }
                                uiHandler.post(() -> modelAdapter.setDatas(modelList2));
                            } catch (IOException | JSONException ex) {
                            }
                        }
                    }
                }
        );
    }

    /**
     * Needs a logged-in user. An AppException is ignored, so the record views keep their earlier
     * state.
     */
    private void loadRecords() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (UserSessionManager.getUser() != null) {
                    try {
                        List<RecordInfo> list = MeituApi.getInstance().getRecords(UserSessionManager.getUser().getId());
                        Message message = uiHandler.obtainMessage();
                        message.what = MSG_RECORDS_LOADED;
                        message.obj = list;
                        uiHandler.sendMessage(message);
                    } catch (AppException e) {
                    }
                }
            }
        });
    }

    /**
     * Set in initHandler at the start of onCreate. Every worker, the payment receiver and the
     * Alipay threads report to the main thread through it.
     */
    private Handler uiHandler;

    /**
     * Handler() without a Looper binds to the looper of the calling thread. onCreate runs on the
     * main thread, so every message is handled there.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        uiHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // A request already under way when the page closed still posts its result here;
                // it is dropped, so no further check or dialog follows.
                if (isDestroyed()) {
                    return;
                }
                switch (msg.what) {
                    // Result of payProduct or payAlipayProduct. A status of "9000" starts the same
                    // polling as MSG_PAY_SUCCESS, without the loading dialog; any other status
                    // only closes the progress dialog and shows a failure toast.
                    case 1: {
                        PayResult payResult = new PayResult((Map) msg.obj);
                        payResult.getResult();
                        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                            progressDialog19.dismissDialog();
                            payCheckStartTime = System.currentTimeMillis();
                            sendEmptyMessageDelayed(MSG_CHECK_PAY_RESULT, 1000L);
                        } else {
                            progressDialog19.dismissDialog();
                            ToastUtils.showToastInApp("支付失败");
                        }
                        break;
                    }
                    case MSG_SHOW_AGREE_POPUP:
                        if (agreePopup != null) {
                            agreePopup.show();
                        }
                        break;
                    case MSG_COMMENTS_LOADED:
                        commendAdapter.notifyDataSetChanged();
                        break;
                    // If the stored reviews cannot be used, they are fetched from the network;
                    // that fetch sends MSG_COMMENTS_LOADED only when it finds entries.
                    case MSG_COMMENTS_FAILED:
                        loadCommendsFromNetwork();
                        break;
                    // The worker has already set the claim state to 2, so updateIntegralView(null)
                    // shows the claimed button. Records reload to show the new entry, and
                    // LotteryDialog shows the prize as one POINT item.
                    case MSG_PRIZE_OK: {
                        try {
                            progressDialog19.dismissDialog();
                        } catch (Exception e) {
                        }
                        int prize = (Integer) msg.obj;
                        updateIntegralView(null);
                        loadRecords();
                        List<ObjDTO> prizes = new ArrayList<>();
                        ObjDTO dto = new ObjDTO();
                        dto.setPrizeValue(prize);
                        dto.setPrizeType("POINT");
                        prizes.add(dto);
                        new LotteryDialog(PayVipActivity.this, "恭喜您今日获得运气积分").showPrizes(prizes);
                        break;
                    }
                    case MSG_PRIZE_FAILED: {
                        try {
                            progressDialog19.dismissDialog();
                        } catch (Exception e) {
                        }
                        String error = (String) msg.obj;
                        if (TextUtils.isEmpty(error)) {
                            ToastUtils.showToastInApp("领取失败，请稍后重试~");
                        } else {
                            ToastUtils.showToastInApp("领取失败:" + error);
                        }
                        break;
                    }
                    // Comes from an Alipay status of "9000" or a WeChat code of 0. It shows the
                    // loading dialog, notes the start time and makes the first account check one
                    // second later.
                    case MSG_PAY_SUCCESS:
                        loadingDialog.showWithHint("正在处理");
                        payCheckStartTime = System.currentTimeMillis();
                        sendEmptyMessageDelayed(MSG_CHECK_PAY_RESULT, 1000L);
                        break;
                    // A message with no text, as sent by the auto-renew paths, falls back to the
                    // toast_fail string.
                    case MSG_PAY_FAILED: {
                        loadingDialog.dismissDialog();
                        String errMsg = (String) msg.obj;
                        String text = TextUtils.isEmpty(errMsg) ? getString(R.string.toast_fail) : errMsg;
                        new CommonDialog(PayVipActivity.this, "", text,
                                getString(R.string.warning_i_know), "", null).show();
                        progressDialog19.dismissDialog();
                        break;
                    }
                    case MSG_SHOW_MESSAGE: {
                        String text = (String) msg.obj;
                        new CommonDialog(PayVipActivity.this, "", text, "",
                                getString(R.string.warning_i_know), null).show();
                        break;
                    }
                    // Fetches coupons on the pool: a non-empty list goes to MSG_COUPON_LOADED, and
                    // anything else to MSG_COUPON_EMPTY. A first-install launch also hides the
                    // back icon for DELAY_SHOW_BACK_MS.
                    case MSG_LOAD_COUPONS:
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                List<Coupon> list = MeituApi.getInstance().getAvailableCoupons();
                                if (list != null && !list.isEmpty()) {
                                    coupons.addAll(list);
                                    uiHandler.sendEmptyMessage(MSG_COUPON_LOADED);
                                } else {
                                    uiHandler.sendEmptyMessage(MSG_COUPON_EMPTY);
                                }
                            }
                        });
                        if (getIntent().getBooleanExtra("extra_is_first_install", false)) {
                            backIcon.setVisibility(View.INVISIBLE);
                            uiHandler.sendEmptyMessageDelayed(MSG_SHOW_BACK, DELAY_SHOW_BACK_MS);
                        }
                        break;
                    case MSG_CHECK_PAY_RESULT:
                        // Poll the account until the purchase shows up, for at most a minute
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Each round first refreshes the user from the server, so
                                    // isVip and the balance below reflect the payment. Checks run
                                    // about 1, 3, 5 seconds after success and so on, until the
                                    // purchase shows or 60 s pass, and then MSG_CHECK_VIP follows.
                                    MeituApi.getInstance().loginUser(UserSessionManager.getUser().getId());
                                    // For membership the test is isVip. For points it is only
                                    // whether the balance is above 0.
                                    boolean notPaidYet = payType == 0
                                            ? !UserSessionManager.isVip()
                                            : UserSessionManager.getUser().getDiamonds() <= 0;
                                    if (notPaidYet && System.currentTimeMillis() - payCheckStartTime < 60000L) {
                                        sendEmptyMessageDelayed(MSG_CHECK_PAY_RESULT, 2000L);
                                    } else {
                                        Message message = obtainMessage();
                                        message.what = MSG_CHECK_VIP;
                                        sendMessage(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DebugLog.error("异常：" + e.getMessage());
                                    // An exception schedules the next round 2 s later as well.
                                    sendEmptyMessageDelayed(MSG_CHECK_PAY_RESULT, 2000L);
                                }
                            }
                        });
                        break;
                    case MSG_PAY_CANCELLED:
                        loadingDialog.dismissDialog();
                        ToastUtils.showToastInApp(getString(R.string.toast_pay_cancel));
                        progressDialog19.dismissDialog();
                        break;
                    case MSG_CHECK_VIP:
                        // After a membership purchase, the packages and coupons are fetched again
                        // in the background so the cards match the new account state. A date text
                        // for the confirmation is then built from the user.
                        if (payType == 0) {
                            loadingDialog.dismissDialog();
                            progressDialog19.dismissDialog();
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The shared cache is emptied first, and a failed fetch
                                        // leaves it empty.
                                        SessionState.sellPackageList.clear();
                                        List<SellPackage> list = MeituApi.getInstance().getSellPackages(UserSessionManager.getUser().getId());
                                        SessionState.sellPackageList = list;
                                        if (list != null && list.size() >= 1) {
                                            sellPackages.clear();
                                            sellPackages.addAll(copySellPackages(SessionState.sellPackageList));
                                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List<Coupon> couponList = MeituApi.getInstance().getAvailableCoupons();
                                                    if (couponList != null && !couponList.isEmpty()) {
                                                        coupons.addAll(couponList);
                                                        uiHandler.sendEmptyMessage(MSG_COUPON_LOADED);
                                                    } else {
                                                        uiHandler.sendEmptyMessage(MSG_COUPON_EMPTY);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (AppException e) {
                                    }
                                }
                            });
                            String vipDate = "";
                            try {
                                User user = UserSessionManager.getUser();
                                // Any exception from the home screen refresh or the date parsing
                                // is only printed, and vipDate keeps the value it had so far.
                                HomeActivity.getInstance().refreshUserInfo();
                                if (user != null) {
                                    if (!TextUtils.isEmpty(UserSessionManager.getUser().getVipOpeningDate())
                                            && !TextUtils.isEmpty(UserSessionManager.getUser().getVipExpireDate())) {
                                        // If the opening and expiry dates are 90 or more days
                                        // apart, a fixed label is shown instead of the expiry
                                        // date. For example, 365 days gives the label, and 30 days
                                        // gives the expiry date string.
                                        if (DateUtils.getDayDiff(DateUtils.parseDate(UserSessionManager.getUser().getVipOpeningDate()),
                                                DateUtils.parseDate(UserSessionManager.getUser().getVipExpireDate())) >= 90) {
                                            vipDate = "永久会员";
                                        } else {
                                            vipDate = user.getVipExpireDate();
                                        }
                                    } else {
                                        vipDate = user.getVipExpireDate();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            DebugLog.error("查询到已开通vip：vipExpireDate=" + vipDate);
                            // An empty date means the purchase is not on the account. The dialog's
                            // onDismiss callback then opens ReportActivity with show type 0 and
                            // closes this page.
                            if (!TextUtils.isEmpty(vipDate)) {
                                backDialog.showPayDialog(payType, getString(R.string.warning_pay_suc, vipDate));
                            } else {
                                new CommonDialog(PayVipActivity.this, "",
                                        getString(R.string.warning_pay_suc_charge_fail),
                                        getString(R.string.warning_contact_us),
                                        getString(R.string.common_cancel),
                                        new ActionCallback() {
                                            @Override
                                            public void onDismiss() {
                                                Intent intent = new Intent(PayVipActivity.this, ReportActivity.class);
                                                intent.putExtra(ReportActivity.EXTRA_SHOW_TYPE, 0);
                                                startActivity(intent);
                                                finish();
                                            }

                                            @Override
                                            public void onConfirm() {
                                            }
                                        }).show();
                            }
                            updateIntegralView(null);
                            break;
                        }
                        // After a points purchase the records are fetched twice.
                        // MSG_RECORDS_REFRESHED also shows the success dialog; if they can't be
                        // read, MSG_PAY_FAILED closes the loading dialogs and shows the failure.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    List<RecordInfo> list = MeituApi.getInstance().getRecords(UserSessionManager.getUser().getId());
                                    Message message = uiHandler.obtainMessage();
                                    message.what = MSG_RECORDS_REFRESHED;
                                    message.obj = list;
                                    uiHandler.sendMessage(message);
                                } catch (AppException e) {
                                    uiHandler.sendEmptyMessage(MSG_PAY_FAILED);
                                }
                            }
                        });
                        loadRecords();
                        break;
                    // Package loading failed, so a toast is shown and the page closes.
                    case MSG_LOAD_FAILED:
                        ToastUtils.showToastInApp("获取套餐失败，请刷新重试~");
                        exitPage();
                        break;
                    case MSG_SHOW_BACK:
                        backIcon.setVisibility(View.VISIBLE);
                        break;
                    case MSG_PAY_NOTICE:
                        PayNotice.showNotice();
                        break;
                    case MSG_PAY_NOTICE_DIALOG:
                        new CommonDialog(PayVipActivity.this, "", PayNotice.noticeText,
                                getString(R.string.warning_i_know), "", null).show();
                        break;
                    // Coupons are tried in list order against every package. A package takes the
                    // first coupon whose target it reaches, and a package that already holds a
                    // coupon is skipped, while one coupon may go to several packages. For example,
                    // with coupons (target 50, off 10) then (target 30, off 5), a 68 package
                    // becomes 58 with the first one, and a 40 package becomes 35 with the second.
                    case MSG_COUPON_LOADED:
                        // Apply the first fitting coupon to every package that has none yet
                        if (sellPackages != null && coupons != null) {
                            for (int i = 0; i < coupons.size(); i++) {
                                for (int j = 0; j < sellPackages.size(); j++) {
                                    if (sellPackages.get(j).getCouponId() == 0
                                            && sellPackages.get(j).getPayAmount() >= coupons.get(i).getTargetAmount()) {
                                        sellPackages.get(j).setPayAmount(sellPackages.get(j).getPayAmount()
                                                - coupons.get(i).getPreferentialAmount());
                                        sellPackages.get(j).setCouponId(coupons.get(i).getId());
                                        sellPackages.get(j).setPreferentialAmount(coupons.get(i).getPreferentialAmount());
                                        sellPackages.get(j).setTargetAmount(coupons.get(i).getTargetAmount());
                                    }
                                }
                            }
                        }
                        // initWxApi rebinds the cards, and refreshPayView then updates the coupon
                        // texts for the selected package.
                        try {
                            initWxApi();
                            refreshPayView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // No coupons were found, so prices stay as loaded and only initWxApi runs to
                    // rebind the cards.
                    case MSG_COUPON_EMPTY:
                        try {
                            initWxApi();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The banner is shown only in membership mode and only with at least one text;
                    // otherwise it is hidden.
                    case MSG_ROLL_TEXTS_LOADED:
                        rollTexts = (List<String>) msg.obj;
                        if (rollTexts.size() > 0 && payType == 0) {
                            bannerView.setVisibility(View.VISIBLE);
                            bannerView.setDatas(rollTexts);
                            bannerView.startViewAnimator();
                            break;
                        }
                        bannerView.setVisibility(View.GONE);
                        break;
                    case MSG_ROLL_TEXTS_FAILED:
                        bannerView.setVisibility(View.GONE);
                        break;
                    case MSG_MONTHLY_READY:
                        // With EXTRA_SELECT_MONTHLY set to 1, the package of the monthly type is
                        // preselected and its panel filled; if there are several, the last one
                        // wins because the loop does not stop. The adapter is created only here,
                        // after the list is filled.
                        if (getIntent().getIntExtra("EXTRA_SELECT_MONTHLY", -1) == 1) {
                            for (int i = 0; i < monthlyPackages.size(); i++) {
                                SellPackage sp = monthlyPackages.get(i);
                                if (sp.getType().equals("积分包月")) {
                                    selectedMonthlyIndex = i;
                                    integralMonthView.setVisibility(View.VISIBLE);
                                    updateIntegralView(sp);
                                }
                            }
                        }
                        integralAdapter = new IntegralPackageAdapter();
                        integralMealRecycler.setAdapter(integralAdapter);
                        break;
                    // A non-empty list replaces the records and shows the all-records link; an
                    // empty one shows the empty view and hides the link.
                    case MSG_RECORDS_LOADED: {
                        List<RecordInfo> records = (List<RecordInfo>) msg.obj;
                        if (records.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            recordRecycler.setVisibility(View.VISIBLE);
                            recordAdapter.replaceRecords(records);
                            allText.setVisibility(View.VISIBLE);
                            break;
                        }
                        noDataLayout.setVisibility(View.VISIBLE);
                        recordRecycler.setVisibility(View.GONE);
                        allText.setVisibility(View.GONE);
                        break;
                    }
                    // Same display as MSG_RECORDS_LOADED, then closes both dialogs and shows a
                    // success tip, whose text depends on whether the selected point package has
                    // the monthly type.
                    case MSG_RECORDS_REFRESHED: {
                        List<RecordInfo> records = (List<RecordInfo>) msg.obj;
                        if (records.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            recordRecycler.setVisibility(View.VISIBLE);
                            recordAdapter.replaceRecords(records);
                            allText.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            recordRecycler.setVisibility(View.GONE);
                            allText.setVisibility(View.GONE);
                        }
                        loadingDialog.dismissDialog();
                        progressDialog19.dismissDialog();
                        String tip;
                        if (monthlyPackages.get(selectedMonthlyIndex).getType().equals("积分包月")) {
                            updateIntegralView(null);
                            tip = "恭喜，积分月卡购买成功";
                        } else {
                            tip = "恭喜，积分充值成功";
                        }
                        backDialog.showPayDialog(payType, tip);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Lists in panel 2 the models from the model config JSON whose point cost is above 0. The list
     * is built once, in the constructor.
     */
    public class ModelListAdapter extends RecyclerView.Adapter<ModelHolder> {

        List<String> names = new ArrayList<>();

        public ModelListAdapter() {
            List<ModelInfo> list = new ArrayList<>();
            try {
                String json = ResourceFileConfig.getModelFileName();
                if (!TextUtils.isEmpty(json)) {
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // getInt for generateCount throws when the key is missing. The catch then
                        // ends parsing, and the models read before that stay in the list.
                        ModelInfo model = new ModelInfo(object.optString("modelImageUrl"),
                                object.optString("id"),
                                object.optString("show_row"),
                                object.optString("modelName"),
                                object.optString("modelType"),
                                object.optString("hot"),
                                object.optString("latest"),
                                object.optString("show_order"),
                                object.optString("restore_faces"),
                                object.optString("face_editor"),
                                object.optString("modelDescription"),
                                object.optString("style"),
                                object.optString("hd"),
                                object.optString("moreDetail"),
                                object.optString("modelVersion"),
                                object.optString("modelInitParam"),
                                object.optInt("newCostPoints"),
                                object.optInt("newNotVipCostPoints"),
                                object.getInt("generateCount"),
                                object.optString("supportReferenceImage"),
                                object.optString("supportControlNet"),
                                object.optString("supportMoreDetail"),
                                object.optString("supportRestoreFace"),
                                object.optString("supportPortrait"),
                                object.optInt("maxLora", 0),
                                object.optString("needVip"),
                                object.optString("topRightIcon"),
                                object.optString("infoUlr"),
                                object.optString("scales"));
                        list.add(model);
                    }
                }
            } catch (Exception e) {
            }
            if (list.size() > 0) {
                for (ModelInfo item : list) {
                    if (item != null && item.getCostPoints() > 0) {

                        names.add(item.getModelName());
                    }
                }
            }
            if (names.size() > 0) {
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public ModelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_pay_model, parent, false);
            return (new ModelHolder(view));
        }

        @Override
        public void onBindViewHolder(@NonNull ModelHolder holder, int position) {
            if (!names.isEmpty()) {
                if (position == names.size() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);

                }

            }
            holder.nameText.setText(names.get(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    /**
     * Pays the selected membership package as an auto-renew product: the server call runs on the
     * pool, payV2 on a new thread, and the result map reaches uiHandler as what 1. A null order
     * string sends MSG_PAY_FAILED with no text.
     */
    public void payProduct() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    int couponId = coupons != null ? sellPackages.get(selectedSellIndex).getCouponId() : 0;
                    String orderInfo = MeituApi.getInstance().autoRenew(sellPackages.get(selectedSellIndex).getProductId(), orderFrom, couponId);
                    if (orderInfo == null) {
                        Message message = uiHandler.obtainMessage();
                        message.what = MSG_PAY_FAILED;
                        uiHandler.sendMessage(message);
                        return;
                    }
                    final String info = orderInfo;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayVipActivity.this);
                            Map<String, String> result = alipay.payV2(info, true);
                            Message msg = uiHandler.obtainMessage();
                            msg.what = 1;
                            msg.obj = result;
                            uiHandler.sendMessage(msg);
                        }
                    };

                    // The Alipay SDK must be called off the main thread
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Binds the review cards from commends, which sortCommends fills.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pay_commend, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Commend commend = commends.get(position);
            // The avatar loads through Glide with the application context and a full disk cache,
            // and is skipped once the activity is finishing.
            if (!TextUtils.isEmpty(commend.getImageUrl()) && !isFinishing()) {
                GlideHelper.withContext(AppTu.getInstance())
                        .load(commend.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.icon);
            }
            holder.nameText.setText(commend.getAuthor());
            holder.contentText.setText(commend.getContent());
            String label1 = "";
            String label2 = "";
            List<String> listLabel = commend.getLabel();
            // Shows up to two labels, each on a pill with a random colour and a 100 px corner
            // radius. The second label is shown only if the first is not empty.
            if (listLabel != null && listLabel.size() > 0) {
                if (listLabel.size() >= 1) {
                    label1 = listLabel.get(0);
                }
                if (listLabel.size() >= 2) {
                    label2 = listLabel.get(1);
                }
                if (!TextUtils.isEmpty(label1)) {
                    GradientDrawable introductionBackground1 = new GradientDrawable();
                    int color4 = PayVipActivity.randomColor();
                    introductionBackground1.setColor(color4);
                    float radius2 = 100;
                    introductionBackground1.setCornerRadius(radius2);
                    holder.label1Text.setText(label1);
                    holder.label1Text.setVisibility(View.VISIBLE);
                    holder.label1Text.setBackground(introductionBackground1);
                    if (!TextUtils.isEmpty(label2)) {
                        GradientDrawable introductionBackground2 = new GradientDrawable();
                        int color5 = PayVipActivity.randomColor();
                        introductionBackground2.setColor(color5);
                        float radius3 = 100;
                        introductionBackground2.setCornerRadius(radius3);
                        holder.label2Text.setText(label2);
                        holder.label2Text.setVisibility(View.VISIBLE);
                        holder.label2Text.setBackground(introductionBackground2);
                    }

                }

            }
            String[] picUrls = commend.picUrls;
            // The picture row is shown only when the review has at least one picture URL.
            if (picUrls != null && picUrls.length > 0) {
                holder.picList.setData(picUrls);
                holder.picList.setVisibility(View.VISIBLE);
            } else {
                holder.picList.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return commends.size();
        }
    }

    // Moves comments whose labels match the feature the user came from to the top
    private void sortCommends(List<Commend> listGet) {
        // Each matching review is inserted at index 0, so matches end up in reverse order in front
        // of the rest, which keep their order; for example [A match, B, C match] becomes [C, A,
        // B]. Matching runs on the label list's toString, so a keyword found anywhere in any label
        // counts. The default orderFrom, "OLD_PHOTO", matches no case, and results are added to
        // commends without clearing it.
        for (Commend commend : listGet
        ) {
            switch (orderFrom) {
                case "证件照":
                    if (commend.getLabel().toString().contains("证件")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "老照片修复":
                    if (commend.getLabel().toString().contains("老照片") || commend.getLabel().toString().contains("照片修复")) {
                        DebugLog.info("老照片");
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "视频修复":
                case "视频截图修复":
                    if (commend.getLabel().toString().contains("视频")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "照片上色":
                    if (commend.getLabel().toString().contains("上色")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "照片变卡通":
                    if (commend.getLabel().toString().contains("卡通")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "无损放大":
                    if (commend.getLabel().toString().contains("放大")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "抠图换背景":
                    if (commend.getLabel().toString().contains("抠图")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "动态照片":
                    if (commend.getLabel().toString().contains("动起来") || commend.getLabel().toString().contains("动态")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "照片变年龄":
                    if (commend.getLabel().toString().contains("变老") || commend.getLabel().toString().contains("变年轻") || commend.getLabel().toString().contains("年龄")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                case "素描":
                    if (commend.getLabel().toString().contains("素描")) {
                        commends.add(0, commend);
                    } else {
                        commends.add(commend);
                    }
                    break;
                default:
                    commends.add(commend);
                    break;
            }
        }

    }

    /**
     * Shows the point records. replaceRecords swaps in a new list and redraws every row.
     */
    public class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {

        List<RecordInfo> records = new ArrayList<>();

        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_layout, parent, false);
            return new RecordHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(RecordHolder holder, @SuppressLint("RecyclerView") int position) {
            RecordInfo info = records.get(position);
            holder.sourceText.setText(info.getSource());
            holder.countText.setText(info.getCount());
            holder.timeText.setText(info.getCreateTime());
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        /**
         * The entries are copied into records, so later changes to the caller's list do not show.
         */
        public final void replaceRecords(List<RecordInfo> infoList) {
            records.clear();
            records.addAll(infoList);
            notifyDataSetChanged();
        }
    }

    public class RecordHolder extends RecyclerView.ViewHolder {

        TextView sourceText;
        NumberTextView countText;
        TextView timeText;

        public RecordHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.tv_msg2);
            sourceText = itemView.findViewById(R.id.tv_msg);
            timeText = itemView.findViewById(R.id.tv_msg3);
        }
    }

    /**
     * Horizontal spacing for the package strips. The first item gets three times the space on its
     * left and every other item the plain space; every item gets the plain space on its right.
     * With space 8, the first card has 24 px left and 8 px right, and neighbouring cards end up 16
     * px apart.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space * 3;
            } else {
                outRect.left = space;
            }
            outRect.right = space;
        }
    }

    /**
     * Vertical spacing for the record list: every row except the first has the given space above
     * it.
     */
    public static class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        public final int space;

        public SpaceItemDecoration2(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }
        }
    }

    /**
     * Turns a WeChat payment broadcast into a uiHandler message. Code 0 is success, -2 is cancel,
     * -1 is failure with an unknown reason, and any other code is failure with that code in the
     * text.
     */
    public class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(WXPayEntryActivity.PAY_RESULT_ACTION)) {
                        Message message = uiHandler.obtainMessage();
                        // A missing payresult extra gives -1, so it is reported as a failure with
                        // an unknown reason.
                        int wxReturnCode = intent.getIntExtra("payresult", -1);
                        String tip = getString(R.string.member_pay_failure, String.valueOf(wxReturnCode));
                        if (wxReturnCode == 0) {
                            message.what = MSG_PAY_SUCCESS;
                        } else if (wxReturnCode == -2) {
                            message.what = MSG_PAY_CANCELLED;
                            message.obj = getString(R.string.customtoast_pay_cancel);
                        } else if (wxReturnCode == -1) {
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.member_pay_failure, "unknown reason");
                        } else {
                            message.what = MSG_PAY_FAILED;
                            message.obj = tip;
                        }
                        uiHandler.sendMessage(message);
                    }
                }
            }
        }
    }

}
