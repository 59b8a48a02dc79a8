/*
 * Runs the "mine" profile tab: it shows the current user's id, phone number, diamond balance, VIP
 * period, days since sign-up, and the red dots for raffle, rank, welfare and unread messages, and
 * it opens the matching activities when those rows are tapped. Data moves along one main path.
 * refreshUserRunnable registers or logs the user in on a pool thread and then posts a message to
 * the main-thread handler, and the handler's msgRefresh case calls refreshUserState to redraw the
 * views from UserSessionManager. onViewCreated must run initViews, initHandler and initData in
 * that order, because initData starts the refresh that posts to the handler and uses the bound
 * views. Share data is built on background threads into the shareContent field and a share.png
 * file. Lifecycle callbacks add and remove the connection listener, the broadcast receiver and the
 * language watcher.
 */
package com.obvetro.meitubao.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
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
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.FreeCount;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.ShareInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ImageOptimizeUtil;
import com.obvetro.meitubao.utils.LanguageChangeWatcher;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.CropActivity;
import com.obvetro.meitubao.view.activity.GooglePayActivity;
import com.obvetro.meitubao.view.activity.InviteActivity;
import com.obvetro.meitubao.view.activity.MessageCenterActivity;
import com.obvetro.meitubao.view.activity.MyRewardActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.RankActivity;
import com.obvetro.meitubao.view.activity.RecommendationCodeActivity;
import com.obvetro.meitubao.view.activity.ReportActivity;
import com.obvetro.meitubao.view.activity.SettingActivity;
import com.obvetro.meitubao.view.activity.WelfareActivity;
import com.obvetro.meitubao.view.ui.BadgeView;
import com.obvetro.meitubao.view.ui.ContactPopup;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneNumDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.pop.AgreementPopup;
import com.obvetro.util.FragmentLoadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The fragment is its own click listener for every row, its own language-change listener, and the
 * ConnectionManager listener for new messages and user updates.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener, LanguageChangeWatcher.LanguageListener, MessageListener {
    /**
     * The red dot on the rank row. onClick hides it on tap, and initData shows it again once a new
     * day starts.
     */
    public View rankView;
    /**
     * The red dot on the raffle row, controlled the same way as rankView but through the
     * RAFFLE_TIME preference.
     */
    public View raffleView;
    /**
     * The unread-message dot. initViews, onMessageReceived and the requestMessageCenter result
     * each set it from MessageDao.
     */
    public View view_message_point1;
    public ConstraintLayout cli_time1;
    public ShareInfo shareInfo;
    /**
     * Registered in initData and unregistered in onDestroyView. It is set back to null there so
     * that a second teardown does not unregister it twice.
     */
    public UpdateNumberBroadcast updateNumberBroadcast;
    public ContactPopup contactPopup;
    public AgreementPopup agreementPopup;
    /**
     * Runs on ThreadPoolOperator, never on the main thread, so all UI work here goes through
     * handler or swipeRefreshLayout.post. It starts from initData, on pull-to-refresh, when the
     * tab is shown again, and after a purchase by a user with no id.
     */
    public Runnable refreshUserRunnable = new Runnable() {
        @Override
        public void run() {
            // A user with no session, or with an empty id, is registered first; an existing user
            // is logged in again by id.
            if (UserSessionManager.getCurrentUser() == null || TextUtils.isEmpty(UserSessionManager.getCurrentUser().getId())) {
                User user = MeituApi.getInstance().registerUser();
                // If registration yields no id, no refresh message is sent and the swipe spinner,
                // if showing, is stopped on the UI thread.
                if (user != null && !TextUtils.isEmpty(user.getId())) {
                    // requestPickImage and msgRefresh both equal 16, so this message reaches the
                    // handler's msgRefresh case, which redraws the user and stops the spinner.
                    handler.sendEmptyMessage(requestPickImage);
                } else {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            } else {
                try {
                    // If the login throws, no refresh message is sent. Only the post below stops
                    // the spinner and shows the exception text, and it does so only when the
                    // spinner is actually showing.
                    MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
                    handler.sendEmptyMessage(requestPickImage);
                } catch (final Exception e) {
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                                ToastUtils.showToastInApp(e.getMessage());
                            }
                        }
                    });
                    e.printStackTrace();
                }
            }
            // Runs after either branch, whether the register or login step worked or not. An
            // AppException is dropped, so a failure here leaves the UI as it is.
            try {
                MeituApi.getInstance().refreshUserData();
            } catch (AppException ignored) {
            }
        }
    };
    public BindPhoneNumDialog phoneDialog;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They are only
     * compared with each other, never with the handler's message codes, so their overlapping
     * numbers do not collide.
     */
    public final int requestLogin = 257;
    public final int requestMessageCenter = 259;
    public final int requestPickImage = 16;
    public final int requestPay = 258;

    /**
     * Message codes for the handler. They share values with the request codes above, but the two
     * sets are read by different methods.
     */
    public final int msgRefresh = 16;
    public final int requestPickSingle = 17;
    public final int requestRaffle = 34;
    public final int requestCrop = 18;
    public final int requestPublish = 261;
    public ShareContent shareContent = new ShareContent();

    /**
     * Values 0, 1 and 2 pick the restore-error, restore-failed and restore-succeeded cases in the
     * handler. Each of those cases dismisses restoreDialog.
     */
    public final int msgShowError = 0;
    public final int msgRestoreFailed = 1;
    public final int msgRestoreSuccess = 2;
    public LanguageChangeWatcher presenter;
    /**
     * Set to true in onCreateView. refreshUserState returns before touching the user views until
     * it is true.
     */
    public boolean viewCreated = false;
    /**
     * Created in initData. The handler's restore cases call dismissDialog on it, so those messages
     * need initData to have run first.
     */
    public LoadingDialog2 restoreDialog;

    public UserFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that popups, dialogs and page transitions can use the host activity directly
        // instead of calling getActivity.
        hostActivity = activity;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so the fragment gets onMessageReceived and
        // onUserUpdated for its whole life from creation to destruction.
        ConnectionManager.getInstance().addListener(this);
    }

    /**
     * Updates the unread dot from MessageDao. Any exception is swallowed, including the
     * NullPointerException thrown when a message arrives before initViews has bound
     * view_message_point1.
     */
    @Override
    public void onMessageReceived() {
        try {
            if (MessageDao.getInstance().hasUnreadMessages()) {
                view_message_point1.setVisibility(View.VISIBLE);
            } else {
                view_message_point1.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public BadgeView badge_setting_night1;
    public TextView tv_time1;
    public ImageView iv_vip_sign1;
    public ImageView iv_header1;
    public TextView tv_id1, tv_phone1, tv_vipDate1;
    public TextView tv_integral_msg1;
    public TextView tv_welfare1;
    public View view_circle1;
    public View view_share1;
    public ImageView iv_vip1;
    public ConstraintLayout ctl_code1;
    public ImageView iv_vip_icon1;
    public TextView tv_phoneNum1;
    public TextView tv_gopay1;
    /**
     * The refresh spinner. It is started by the user's pull, and is stopped by the handler's
     * msgRefresh case or by the failure posts in refreshUserRunnable.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public ImageView iv_head_bg1;
    public ConstraintLayout cli_vipDate1;
    public ConstraintLayout ctn_ctl_userinfo1;
    public ConstraintLayout ctl_welfare1;
    public NestedScrollView scrollview1;
    public View rootView;
    /**
     * Set in onAttach(Activity). Intents, popups and overridePendingTransition calls rely on it
     * being non-null.
     */
    public Activity hostActivity;
    /**
     * Created by initHandler on the main thread, and cleared of pending messages in onDestroy.
     */
    public Handler handler;

    /**
     * Binds every view field from rootView, so it must run after onCreateView has inflated the
     * layout. It also attaches the click listeners that onClick handles for the rows found here.
     */
    public final void initViews() {
        badge_setting_night1 = rootView.findViewById(R.id.badge_setting_night);
        tv_time1 = rootView.findViewById(R.id.tv_time);
        cli_time1 = rootView.findViewById(R.id.cli_time);
        iv_vip_sign1 = rootView.findViewById(R.id.iv_vip_sign);
        view_share1 = rootView.findViewById(R.id.view_share);
        iv_vip1 = rootView.findViewById(R.id.iv_vip);
        ctl_code1 = rootView.findViewById(R.id.ctl_code);
        // The share and invite-code entries are shown only when the UMENG_CHANNEL manifest
        // metadata is exactly "share". Any other value hides both.
        if (AppUtil.getMetaDataString("UMENG_CHANNEL").equals("share")) {
            view_share1.setVisibility(View.VISIBLE);
            ctl_code1.setVisibility(View.VISIBLE);
        } else {
            view_share1.setVisibility(View.GONE);
            ctl_code1.setVisibility(View.GONE);
        }
        ctl_code1.setOnClickListener(this);
        raffleView = rootView.findViewById(R.id.view_raffle);
        rankView = rootView.findViewById(R.id.view_rank);
        tv_gopay1 = rootView.findViewById(R.id.tv_gopay);
        iv_head_bg1 = rootView.findViewById(R.id.iv_head_bg);
        tv_integral_msg1 = rootView.findViewById(R.id.tv_integral_msg);
        rootView.findViewById(R.id.ctl_integral).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_rank).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_raffle).setOnClickListener(this);
        view_circle1 = rootView.findViewById(R.id.view_circle);
        tv_welfare1 = rootView.findViewById(R.id.tv_welfare);
        ctl_welfare1 = rootView.findViewById(R.id.ctl_welfare);
        iv_header1 = rootView.findViewById(R.id.iv_header);
        tv_id1 = rootView.findViewById(R.id.tv_id);
        tv_id1.setOnClickListener(this);
        tv_vipDate1 = rootView.findViewById(R.id.tv_vipDate);
        iv_vip_icon1 = rootView.findViewById(R.id.iv_vip_icon);
        cli_vipDate1 = rootView.findViewById(R.id.cli_vipDate);
        tv_phoneNum1 = rootView.findViewById(R.id.tv_phoneNum);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        tv_phone1 = rootView.findViewById(R.id.tv_phone);
        tv_phone1.setOnClickListener(this);
        ctn_ctl_userinfo1 = rootView.findViewById(R.id.ctn_ctl_userInfo);
        rootView.findViewById(R.id.ctl_demand).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_share).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_publish).setOnClickListener(this);
        scrollview1 = rootView.findViewById(R.id.scrollview);
        view_message_point1 = rootView.findViewById(R.id.v_messagePoint);
        // Sets the unread dot's first state from stored messages. Later changes come from
        // onMessageReceived and the message-center result.
        if (MessageDao.getInstance().hasUnreadMessages()) {
            view_message_point1.setVisibility(View.VISIBLE);
        } else {
            view_message_point1.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.ctl_reward).setOnClickListener(this);
    }

    /**
     * Each block below is a separate if, not an else-if, so one result code can match at most one
     * block, but every block is checked. Blocks that do not test resultCode also act when the user
     * backs out of the launched page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        if (requestCode == requestLogin && resultCode == Activity.RESULT_OK) {
            // A successful login result redraws the profile from the session that is already
            // cached, without a network refresh.
            refreshUserState();
        }
        // Runs on any result from the raffle page, because a raffle may change the diamond
        // balance.
        if (requestCode == requestRaffle) {
            if (UserSessionManager.getCurrentUser() != null) {
                tv_integral_msg1.setText("" + UserSessionManager.getCurrentUser().getDiamonds());
            }
        }
        if (requestCode == requestPay) {
            User user = UserSessionManager.getCurrentUser();
            // A user with no id after a payment goes through the full register-or-login refresh on
            // the pool. A known user only redraws from the session data.
            if (user == null || TextUtils.isEmpty(user.getId())) {
                ThreadPoolOperator.getInstance().execute(refreshUserRunnable);
            } else {
                refreshUserState();
            }
        }
        if (requestCode == requestPublish) {
            // After publishing, reloads the avatar from the session's head image URL, using the
            // disk cache and the iv_seat placeholder.
            if (!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getHeadImgUrl())) {
                GlideHelper.withContext(AppTu.getInstance()).load(UserSessionManager.getCurrentUser().getHeadImgUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat).placeholder(R.drawable.iv_seat).into(iv_header1);

            }
        }
        // 选择图片返回
        if (requestCode == requestPickSingle && resultCode == Activity.RESULT_OK) {
            // Both picker paths below pass the chosen file path to startCrop. The single picker
            // returns it under "single_path" and the other under "path", and an empty path starts
            // no crop.
            if (data != null) {
                path = data.getStringExtra("single_path");
                if (!TextUtils.isEmpty(path)) {
                    startCrop(path);
                }
            }
        }

        if (requestCode == requestPickImage && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                path = data.getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    startCrop(path);
                }
            }
        }
        // 裁剪头像图返回
        if (requestCode == requestCrop && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String savePath = data.getStringExtra("savePath");
                // Stores the path of the cropped avatar that startCrop chose as savePath under
                // USER_HEAD_PATH.
                PreferenceHelper.putPreference("USER_HEAD_PATH", savePath);
            }
        }

        // The message center is opened for a result only so that the unread dot can be checked
        // again when the user comes back, whatever the result code.
        if (requestCode == requestMessageCenter) {
            if (MessageDao.getInstance().hasUnreadMessages()) {
                view_message_point1.setVisibility(View.VISIBLE);
            } else {
                view_message_point1.setVisibility(View.GONE);
            }
        }


    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // The cases are matched by view id. Rows opened with startActivityForResult (raffle, VIP,
        // publish, message center) have matching blocks in onActivityResult, while the others just
        // start an activity.
        switch (view.getId()) {
            //联系客服
            case R.id.ctl_kefu:
                String connectText = "【图趣AI】公众号已复制，请前往微信搜索公众号，关注后发消息进行咨询！";
                // Each popup is built on the first tap and reused for later taps.
                if (contactPopup == null) {
                    contactPopup = new ContactPopup(hostActivity, "去咨询", connectText);
                }
                contactPopup.showAtBottom(view);
                break;
            //隐私协议
            case R.id.ctl_agreement:
                if (agreementPopup == null) {
                    agreementPopup = new AgreementPopup(hostActivity);
                }
                agreementPopup.show(view);
                break;
            //帮助与反馈
            case R.id.ctl_help:
                // Help and the demand row both open ReportActivity with show type 0, while the
                // report row uses show type 1.
                Intent intent1 = new Intent(getActivity(), ReportActivity.class);
                intent1.putExtra(ReportActivity.EXTRA_SHOW_TYPE, 0);
                startActivity(intent1);
                break;
            //充值界面
            case R.id.ctl_integral:
                Intent intent = new Intent(hostActivity, PayVipActivity.class);
                // PAY_TYPE is 1 here and for the VIP icon, but 0 for the user-info card click set
                // up in initData.
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "个人中心页面充值");
                startActivity(intent);
                break;
            //设置界面
            case R.id.ctl_setting:
                startActivity(new Intent(hostActivity, SettingActivity.class));
                hostActivity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            //随机抽奖界面
            case R.id.ctl_raffle:
                raffleView.setVisibility(View.GONE);
                // Storing the tap time hides the raffle dot for the rest of the day. initData
                // compares this value with the current time through DateUtils.isSameDay.
                AppPrefs.getInstance().putString("RAFFLE_TIME", String.valueOf(System.currentTimeMillis()));
                Intent raffleIntent = new Intent(hostActivity, WelfareActivity.class);
                startActivityForResult(raffleIntent, requestRaffle);
                hostActivity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            //积分排行
            case R.id.ctl_rank:
                // Same pattern as the raffle row, using the RANK_TIME key.
                rankView.setVisibility(View.GONE);
                AppPrefs.getInstance().putString("RANK_TIME", String.valueOf(System.currentTimeMillis()));
                Intent rankIntent = new Intent(hostActivity, RankActivity.class);
                startActivity(rankIntent);
                break;
            case R.id.ctl_reward:
                startActivity(new Intent(getActivity(), MyRewardActivity.class));
                break;
            case R.id.ctl_share:
                startActivity(new Intent(getActivity(), InviteActivity.class));
                break;
            case R.id.ctl_demand:
                intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra(ReportActivity.EXTRA_SHOW_TYPE, 0);
                startActivity(intent);
                break;
            // 上报举报
            case R.id.ctl_report:
                Intent intent2 = new Intent(hostActivity, ReportActivity.class);
                intent2.putExtra(ReportActivity.EXTRA_SHOW_TYPE, 1);
                hostActivity.startActivity(intent2);
                hostActivity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            /* 福利中心*/
            case R.id.ctl_welfare:
                Intent welfareIntent = new Intent(hostActivity, WelfareActivity.class);
                hostActivity.startActivity(welfareIntent);
                hostActivity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            // 跳转填写邀请码
            case R.id.ctl_code:
                // Any running RecommendationCodeActivity, found by class name, is finished before
                // a new one starts, so only one invite-code page is open.
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.RecommendationCodeActivity");
                startActivity(new Intent(getActivity(), RecommendationCodeActivity.class));

                break;
            /* 购买VIP*/
            case R.id.iv_vip:
                Intent intent114;
                // Google-channel builds pay through GooglePayActivity and other builds through
                // PayVipActivity. Either way the result comes back as requestPay, and a user
                // refresh follows.
                if (AppUtils2.isGoogleChannel()) {
                    intent114 = new Intent(hostActivity, GooglePayActivity.class);
                } else {
                    intent114 = new Intent(hostActivity, PayVipActivity.class);
                }
                intent114.putExtra("PAY_TYPE", 1);
                intent114.putExtra("extra_order_from", "个人中心页面充值");
                startActivityForResult(intent114, requestPay);
                hostActivity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.ctl_publish:
                Intent publishIntent = new Intent(getActivity(), PublishActivity.class);
                startActivityForResult(publishIntent, requestPublish);
                break;
            // 更换手机号
            case R.id.ctl_phoneNum:
            case R.id.tv_phone:
                String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
                // An empty phone number, or one shorter than 11 characters, means no number is
                // bound, so the one-key login flow starts. Otherwise the bind dialog is shown.
                if (TextUtils.isEmpty(phone) || phone.length() < 11) {
                    OneKeyLoginUtil.startOneKeyLogin(getActivity());
                } else {
                    // Example: "+8612312341234" (14 characters) loses its first 3 characters and
                    // becomes "12312341234". Only the "+86" prefix is removed here.
                    if (phone.startsWith("+86")) {
                        phone = phone.substring(3, phone.length());
                    }
                    // Confirming does nothing. Dismissing the dialog starts one-key login so that
                    // a new number can be bound.
                    phoneDialog = new BindPhoneNumDialog(hostActivity, phone, new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(getActivity());
                        }
                    });
                    phoneDialog.show();
                }
                break;
            case R.id.tv_id:
                // The id is copied only when it is non-empty, and a toast confirms the copy.
                if (!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getId())) {
                    AppUtils.copyToClipboard(getActivity(), UserSessionManager.getCurrentUser().getId());
                    ToastUtils.showToastInApp("您的ID已复制~");
                }
                break;
            //消息中心
            case R.id.v_messageCenter:
                startActivityForResult(new Intent(getActivity(), MessageCenterActivity.class), requestMessageCenter);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        UserFragment.this.inflater = inflater;
        // The inflater is stored in the inherited field, and the layout is inflated with
        // attachToRoot false so the fragment manager adds it.
        rootView = inflater.inflate(R.layout.fragment_user, container, false);
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate. removeCallbacksAndMessages(null) drops every pending handler message,
        // so none is handled after the fragment is destroyed.
        ConnectionManager.getInstance().removeListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered on the activity, so it has to be unregistered here or the
        // activity would keep delivering broadcasts to the fragment's old views.
        if (updateNumberBroadcast != null) {
            getActivity().unregisterReceiver(updateNumberBroadcast);
            updateNumberBroadcast = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the watcher created in onAttach(Context), which stops onLanguageChanged calls
        // after detach.
        if (presenter != null) {
            presenter.unregister();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab is shown again, the user data is refreshed in the background. Hiding
        // the tab triggers nothing.
        if (!hidden) {
            ThreadPoolOperator.getInstance().execute(refreshUserRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing user leaves phoneNum null, which the isEmpty check treats as having no phone
        // number.
        String phoneNum = UserSessionManager.getCurrentUser() == null ? null : UserSessionManager.getCurrentUser().getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNum)) {
            // "+86" is removed first and then a leading "86". So "+8612312341234" and
            // "8612312341234" both become "12312341234".
            if (phoneNum.startsWith("+86")) {
                phoneNum = phoneNum.substring(3, phoneNum.length());
            }
            if (phoneNum.startsWith("86")) {
                phoneNum = phoneNum.substring(2, phoneNum.length());
            }
            // Masks the middle four digits of each run of 11 digits. For example, "12312341234"
            // becomes "123****1234", and shorter numbers stay as they are.
            phoneNum = phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            tv_phoneNum1.setText(AppTu.getInstance().getString(R.string.phoneNum_update) + "(" + phoneNum + ")");
        } else {
            tv_phoneNum1.setText(AppTu.getInstance().getString(R.string.phoneNum));
        }
        // Also sets the diamond balance on each resume, so changes made on other pages show when
        // the user returns.
        if (UserSessionManager.getCurrentUser() != null) {
            tv_integral_msg1.setText("" + UserSessionManager.getCurrentUser().getDiamonds());
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting runs FragmentLoadUtil.load after the current main-thread work, which is after
        // the three init calls below have finished.
        view.post(new Runnable() {
            @Override
            public void run() {
                FragmentLoadUtil.load(UserFragment.this);
            }
        });
        // The order matters: initData uses the views bound by initViews, and it starts
        // refreshUserRunnable, which posts to the handler that initHandler creates.
        initViews();
        initHandler();
        initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void initData() {
        // The first user refresh starts here, on the pool. Its redraw arrives later through the
        // handler.
        ThreadPoolOperator.getInstance().execute(refreshUserRunnable);
        //注册广播接收者
        updateNumberBroadcast = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateIntegrlNumberBroadcast");
        // Listens for the integral-update broadcast so the diamond count can change while the page
        // is open. onDestroyView unregisters it.
        getActivity().registerReceiver(updateNumberBroadcast, intentFilter);
        // loadShareInfo writes share.png on its own thread. The pool task further down writes the
        // same file, and both writers lock UserFragment.class.
        new Thread(this::loadShareInfo).start();
        Bitmap bm = BitmapFactory.decodeResource(hostActivity.getResources(), R.mipmap.iv_user_top_bg);
        if (bm != null) {
            // Blurs the header background with radius 5. If the blur returns null, the plain
            // bitmap is used, and if decoding fails, nothing is set.
            Bitmap bitmap = ImageOptimizeUtil.blurBitmap(bm, 5f);
            if (bitmap != null) {
                iv_head_bg1.setImageBitmap(bitmap);
            } else {
                iv_head_bg1.setImageBitmap(bm);
            }
        }
        ctn_ctl_userinfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //充值界面
                Intent intent113;
                if (AppUtils2.isGoogleChannel()) {
                    intent113 = new Intent(hostActivity, GooglePayActivity.class);
                } else {
                    intent113 = new Intent(hostActivity, PayVipActivity.class);
                }
                // The user-info card opens the payment page with PAY_TYPE 0. It uses the same
                // channel choice and the same requestPay result handling as the VIP icon.
                intent113.putExtra("PAY_TYPE", 0);
                intent113.putExtra("extra_order_from", "个人中心页面充值");
                startActivityForResult(intent113, requestPay);
            }
        });
        // Created without being shown. The handler's restore cases call dismissDialog on it.
        restoreDialog = new LoadingDialog2(hostActivity, "恢复已购买会员...", false, false, false);
        // The avatar is loaded only when a user exists and has a head image URL. Otherwise the
        // layout's default image stays.
        if (UserSessionManager.getCurrentUser() != null && !TextUtils.isEmpty(UserSessionManager.getCurrentUser().getHeadImgUrl())) {
            GlideHelper.withContext(AppTu.getInstance()).load(UserSessionManager.getCurrentUser().getHeadImgUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.iv_seat).placeholder(R.drawable.iv_seat).into(iv_header1);

        }
        // A pull runs the same background refresh. The spinner stops in the handler or in
        // refreshUserRunnable's failure posts.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ThreadPoolOperator.getInstance().execute(refreshUserRunnable);
            }
        });
        rootView.findViewById(R.id.ctl_welfare).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_phoneNum).setOnClickListener(this);
        rootView.findViewById(R.id.iv_vip).setOnClickListener(this);

        rootView.findViewById(R.id.ctl_help).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_agreement).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_setting).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_kefu).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_report).setOnClickListener(this);
        rootView.findViewById(R.id.ctl_water).setOnClickListener(this);
        rootView.findViewById(R.id.v_messageCenter).setOnClickListener(this);
        iv_header1.setOnClickListener(this);
        // 分享信息
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the share JSON cached in the session when there is one. Otherwise it builds
                // default share data with four fields, unlike the three-field default in
                // loadShareInfo.
                if (SessionState.sessionCache.get("TUQU_SHARE_INFO") != null) {
                    shareInfo = new Gson().fromJson(SessionState.sessionCache.get("TUQU_SHARE_INFO"),
                            ShareInfo.class);
                } else {
                    shareInfo = new ShareInfo(new ShareInfo.ShareInfoBean("只需用简单的文字，描述你天马行空的创意灵感，AI即可创作，打造盛世画作。",
                            "http://a.app.qq.com/o/simple.jsp?pkgname=com.obvetro.meitubao&ckey=CKEY_PLACEHOLDER", "图趣AI", "http://res.appserver.example/tuquAI/show/poster.jpg"));
                }

                String shareText = shareInfo.getShareInfo().getText();
                File file = new File(FileUtil.getExternalFilesSubDir("pic"), "share" + ".png");
                shareInfo.getShareInfo().getShareUrl();
                // The invite URL carries the current user id, or an empty userId when no user is
                // signed in yet.
                String originTitleUrl = "https://restore.appserver.example/invite.html?userId=" + (UserSessionManager.getCurrentUser() == null ? "" : UserSessionManager.getCurrentUser().getId());
                String shareTitle = shareInfo.getShareInfo().getTitle();
                ResourceFileConfig.getParamMap();
                shareContent.setTitle(shareTitle);
                shareContent.setText(shareText);
                shareContent.setSiteUrl(originTitleUrl);
                shareContent.setImagePath(file.getAbsolutePath());
                shareContent.setImageUrl(shareInfo.getShareInfo().getShare_imag_url());
                // The lock is shared with loadShareInfo, so the two threads do not write share.png
                // at the same time.
                synchronized (UserFragment.class) {
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(AppTu.getInstance().getResources(), R.drawable.app_icon_share);
                        // PNG is lossless, so Bitmap.compress ignores the quality of 20 for this
                        // format. The decoded bitmap is also kept on shareContent.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 20, fos);
                        shareContent.setImageBitmap(bitmap);
                    } catch (IOException ignored) {
                        ignored.printStackTrace();
                    }
                }

            }
        });
        // 抽奖时间检测
        if (TextUtils.isEmpty(AppPrefs.getInstance().getString("RAFFLE_TIME"))) {
            raffleView.setVisibility(View.VISIBLE);
        } else {
            if (DateUtils.isSameDay(Long.parseLong(AppPrefs.getInstance().getString("RAFFLE_TIME")), System.currentTimeMillis())) {
                raffleView.setVisibility(View.GONE);
            } else {
                raffleView.setVisibility(View.VISIBLE);
            }
        }
        // The same daily rule as the raffle dot, applied to the rank dot through RANK_TIME.
        if (TextUtils.isEmpty(AppPrefs.getInstance().getString("RANK_TIME"))) {
            rankView.setVisibility(View.VISIBLE);
        } else {
            if (DateUtils.isSameDay(Long.parseLong(AppPrefs.getInstance().getString("RANK_TIME")), System.currentTimeMillis())) {
                rankView.setVisibility(View.GONE);
            } else {
                rankView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires a current user, because it reads the user without a null check. It uses the same
     * "+86" then "86" stripping as onResume.
     */
    public void refreshPhoneInfo() {
        String phoneNum = UserSessionManager.getCurrentUser().getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNum)) {
            if (phoneNum.startsWith("+86")) {
                phoneNum = phoneNum.substring(3, phoneNum.length());
            }
            if (phoneNum.startsWith("86")) {
                phoneNum = phoneNum.substring(2, phoneNum.length());
            }
            // tv_phone1 shows the stripped number in full. Only tv_phoneNum1 gets the masked form
            // from the regex below.
            tv_phone1.setText(phoneNum);
            phoneNum = phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            tv_phoneNum1.setText(AppTu.getInstance().getString(R.string.phoneNum_update) + "(" + phoneNum + ")");
        } else {
            tv_phone1.setText(AppTu.getInstance().getString(R.string.phoneNum));
            tv_phoneNum1.setText(AppTu.getInstance().getString(R.string.phoneNum));
        }
        // The diamond balance is also refreshed here.
        tv_integral_msg1.setText("" + UserSessionManager.getCurrentUser().getDiamonds());
    }

    /**
     * Sets every language-dependent text again after a locale change. It needs the fragment's view
     * to exist, because it calls getView() directly.
     */
    @Override
    public void onLanguageChanged() {
        ((TextView) getView().findViewById(R.id.tv_title)).setText(R.string.mine);
        // Non-VIP users get the plain background and the pay prompt. The text says either that
        // they have no membership or when it expired.
        if (!UserSessionManager.getCurrentUser().getVip()) {
            cli_vipDate1.setBackground(getResources().getDrawable(R.mipmap.iv_user_notdata_bg));
            tv_gopay1.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(UserSessionManager.getCurrentUser().getVipExpireDate())) {
                tv_vipDate1.setText(
                        AppTu.getInstance().getString(R.string.noVip_hint1));
            } else {
                tv_vipDate1.setText(String.format("您的会员已于%s到期", UserSessionManager.getCurrentUser().getVipExpireDate()));
            }

        } else {
            cli_vipDate1.setBackground(getResources().getDrawable(R.mipmap.iv_user_notdata_vip_bg));
            tv_gopay1.setVisibility(View.GONE);
            tv_vipDate1.setText(
                    AppTu.getInstance().getString(R.string.vipDate) + UserSessionManager.getCurrentUser().getVipExpireDate());
        }

        String phoneNum = UserSessionManager.getCurrentUser().getPhoneNumber();
        if (!TextUtils.isEmpty(phoneNum)) {
            // Only "+86" is removed here, not a bare "86", before the same middle-four masking is
            // applied.
            if (phoneNum.startsWith("+86")) {
                phoneNum = phoneNum.substring(3, phoneNum.length());
            }
            phoneNum = phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            tv_phoneNum1.setText(AppTu.getInstance().getString(R.string.phoneNum_update) + "(" + phoneNum + ")");
        } else {
            tv_phoneNum1.setText(AppTu.getInstance().getString(R.string.phoneNum));
        }
        ((TextView) getView().findViewById(R.id.tv_feedback)).setText(R.string.help_and_feedback);
        ((TextView) getView().findViewById(R.id.tv_agreePrivacy)).setText(R.string.agreement);
        ((TextView) getView().findViewById(R.id.tv_set)).setText(R.string.setting);

    }

    // 分享信息
    public void loadShareInfo() {
        // The local variable hides the shareInfo field, so this method leaves the field unchanged.
        ShareInfo shareInfo;
        // Without cached share JSON, the default here uses the three-argument ShareInfoBean
        // constructor.
        if (SessionState.sessionCache.get("TUQU_SHARE_INFO") != null) {
            shareInfo = new Gson().fromJson(SessionState.sessionCache.get("TUQU_SHARE_INFO"),
                    ShareInfo.class);
        } else {
            shareInfo = new ShareInfo(new ShareInfo.ShareInfoBean("只需用简单的文字，描述你天马行空的创意灵感，AI即可创作，打造盛世画作。",
                    "https://a.app.qq.com/o/simple.jsp?pkgname=com.obvetro.meitubao", "图趣AI"));
        }
        String shareText = shareInfo.getShareInfo().getText();
        File file = new File(FileUtil.getExternalFilesSubDir("pic"), "share" + ".png");
        // Same lock and same share.png file as the pool task in initData.
        synchronized (UserFragment.class) {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeResource(AppTu.getInstance().getResources(), R.drawable.app_icon_share);
                bitmap.compress(Bitmap.CompressFormat.PNG, 20, fos);
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }
        // The share URL is used as the title URL, the origin title URL and the site URL. The image
        // URL comes from the SHARE_IMG_URL parameter.
        String shareUrl = shareInfo.getShareInfo().getShareUrl();
        String originTitleUrl = shareUrl;
        String shareTitle = shareInfo.getShareInfo().getTitle();
        String shareImgUrl = ResourceFileConfig.getParamMap().get("SHARE_IMG_URL");
        ShareContent shareContent1 = new ShareContent();
        shareContent1.setTitle(shareTitle);
        shareContent1.setTitleUrl(shareUrl);
        shareContent1.setOriginTitleUrl(originTitleUrl);
        shareContent1.setText(shareText);
        shareContent1.setSiteUrl(shareUrl);
        shareContent1.setImagePath(file.getAbsolutePath());
        shareContent1.setImageUrl(shareImgUrl);
        // The assembled content is sent to DebugLog.error.
        DebugLog.error("shareContent=" + shareContent1);
    }

    /**
     * Sends the picked image to CropActivity with a new output path named from the current time in
     * milliseconds under "pic", asking for a square crop of the whole image. The requestCrop
     * result then stores that path.
     */
    public void startCrop(String path) {
        // 头像裁剪
        String savePath = new File(FileUtil.getExternalOrInternalDir("pic"),
                System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(hostActivity, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", savePath);
        intent.putExtra("need_square", true);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, requestCrop);
        hostActivity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * First sets the welfare dot from SessionState.freeCountInfo, then stops unless the view
     * exists and the user is logged in. After that it redraws the id, usage days, VIP state, head
     * border, phone and diamonds.
     */
    @SuppressLint("SetTextI18n")
    public void refreshUserState() {
        try {
            // A null freeCountInfo or an empty list turns the welfare dot off and shows the label
            // in black.
            if (SessionState.freeCountInfo != null) {
                if (SessionState.freeCountInfo.getObj().size() > 0) {
                    boolean state = false;
                    // Every listed event reads its own canGet, and an event not listed leaves
                    // canget false. For example, entries SIGN=false and 分享APP=true give state
                    // true, which turns the dot on.
                    for (int i = 0; i < SessionState.freeCountInfo.getObj().size(); i++) {
                        String event = ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getEvent();
                        boolean canget = false;
                        switch (event) {
                            case "SIGN":
                                canget = ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getCanGet();
                                break;
                            case "分享作品":
                                canget = ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getCanGet();
                                break;
                            case "邀请好友":
                                canget = ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getCanGet();
                                break;
                            case "下载照片时光机":
                                canget = ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getCanGet();
                                break;
                            case "下载千锁相册":
                                canget = ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getCanGet();
                                break;
                            case "下载极速扫描仪":
                                canget = ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getCanGet();
                                break;
                            case "分享APP":
                                canget = ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getCanGet();
                                break;
                        }
                        if (canget) {
                            state = true;
                        }
                    }
                    if (state) {
                        tv_welfare1.setTextColor(AppTu.getInstance().getResources().getColor(R.color.read2));
                        view_circle1.setVisibility(View.VISIBLE);
                    } else {
                        tv_welfare1.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
                        view_circle1.setVisibility(View.GONE);
                    }
                } else {
                    tv_welfare1.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
                    view_circle1.setVisibility(View.GONE);
                }
            } else {
                tv_welfare1.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
                view_circle1.setVisibility(View.GONE);
            }
            // The welfare dot above is set before this check, so it is updated even before the
            // view exists.
            if (!viewCreated) {
                return;
            }

            if (!UserSessionManager.isLoggedIn()) {
                return;
            }
            tv_id1.setText("ID:" + UserSessionManager.getCurrentUser().getId());
            // A create time that is empty or the literal text "null" hides the usage row.
            if ((TextUtils.isEmpty(UserSessionManager.getCurrentUser().getCreateTime())) ||
                    UserSessionManager.getCurrentUser().getCreateTime().equals("null")) {
                cli_time1.setVisibility(View.GONE);
            } else {
                long time = DateUtils.parseDateTime(UserSessionManager.getCurrentUser().getCreateTime());
                // The usage row appears only when at least one day has passed. For example, a
                // difference of 3 shows "已使用3天", and 0 hides the row.
                if (DateUtils.getDayDiff(time, System.currentTimeMillis()) > 0) {
                    cli_time1.setVisibility(View.VISIBLE);
                    tv_time1.setText(String.format("已使用%d天", DateUtils.getDayDiff(time, System.currentTimeMillis())));
                } else {
                    cli_time1.setVisibility(View.GONE);
                }
            }
            // Non-VIP users get the plain icon, the plain background and the pay button. The text
            // says either that they are not a member yet or when the membership expired.
            if (!UserSessionManager.getCurrentUser().getVip()) {
                iv_vip_icon1.setImageDrawable(getResources().getDrawable(R.mipmap.iv_user_notvip));
                cli_vipDate1.setBackground(getResources().getDrawable(R.mipmap.iv_user_notdata_bg));
                tv_gopay1.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(UserSessionManager.getCurrentUser().getVipExpireDate())) {
                    tv_vipDate1.setText("您还不是会员,快去开通会员吧！");
                } else {
                    tv_vipDate1.setText(String.format("您的会员已于%s到期", UserSessionManager.getCurrentUser().getVipExpireDate()));
                }
            } else {
                iv_vip_icon1.setImageDrawable(getResources().getDrawable(R.mipmap.iv_user_vip));
                cli_vipDate1.setBackground(getResources().getDrawable(R.mipmap.iv_user_notdata_vip_bg));
                tv_gopay1.setVisibility(View.GONE);
                try {
                    // If either VIP date is missing, only the expiry date is shown, after the
                    // prefix.
                    if (TextUtils.isEmpty(UserSessionManager.getCurrentUser().getVipOpeningDate()) ||
                            TextUtils.isEmpty(UserSessionManager.getCurrentUser().getVipExpireDate())) {
                        tv_vipDate1.setText("会员有效期至：" + UserSessionManager.getCurrentUser().getVipExpireDate());
                    } else {
                        int y = DateUtils.getYearDiff(DateUtils.parseDate(UserSessionManager.getCurrentUser().getVipOpeningDate()),
                                DateUtils.parseDate(UserSessionManager.getCurrentUser().getVipExpireDate()));
                        // A gap of 90 years or more between the opening and expiry dates is shown
                        // as a permanent membership.
                        if (y >= 90) {
                            tv_vipDate1.setText("您已成为永久会员~");
                        } else {
                            // Each date is split on "-" into three parts that are joined with
                            // dots, so a-b-c becomes a.b.c. A date with fewer than three parts
                            // throws, the exception is caught below, and tv_vipDate1 keeps its old
                            // text.
                            String[] s2 = UserSessionManager.getCurrentUser().getVipOpeningDate().split("-");
                            String vipOpening = s2[0] + "." + s2[1] + "." + s2[2];
                            String[] s3 = UserSessionManager.getCurrentUser().getVipExpireDate().split("-");
                            String vipExpire = s3[0] + "." + s3[1] + "." + s3[2];
                            tv_vipDate1.setText(AppTu.getInstance().getString(R.string.vipDate)
                                    + vipOpening +
                                    "~" + vipExpire);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The head border image is loaded only when the value is present and is not the
            // literal text "null". Otherwise the border view is hidden.
            if ((UserSessionManager.getCurrentUser().getHeadBorderImg() == null) ||
                    UserSessionManager.getCurrentUser().getHeadBorderImg().equals("null") ||
                    TextUtils.isEmpty(UserSessionManager.getCurrentUser().getHeadBorderImg())) {
                iv_vip_sign1.setVisibility(View.GONE);
            } else {
                iv_vip_sign1.setVisibility(View.VISIBLE);
                GlideHelper.withContext(AppTu.getInstance())
                        .load(UserSessionManager.getCurrentUser().getHeadBorderImg())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(iv_vip_sign1);
            }

            // Same phone stripping and masking as refreshPhoneInfo.
            String phoneNum = UserSessionManager.getCurrentUser().getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNum)) {
                if (phoneNum.startsWith("+86")) {
                    phoneNum = phoneNum.substring(3, phoneNum.length());
                }
                if (phoneNum.startsWith("86")) {
                    phoneNum = phoneNum.substring(2, phoneNum.length());
                }
                tv_phone1.setText(phoneNum);
                phoneNum = phoneNum.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                tv_phoneNum1.setText(AppTu.getInstance().getString(R.string.phoneNum_update) + "(" + phoneNum + ")");
            } else {
                tv_phone1.setText(AppTu.getInstance().getString(R.string.phoneNum));
                tv_phoneNum1.setText(AppTu.getInstance().getString(R.string.phoneNum));
            }
            // The outer try catches only Resources.NotFoundException, so any other exception
            // thrown above still propagates to the caller.
            tv_integral_msg1.setText("" + UserSessionManager.getCurrentUser().getDiamonds());
        } catch (Resources.NotFoundException e) {

        }
    }

    /**
     * An inner class, so it can reach the fragment's views. It only updates the diamond count
     * text.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the integral-update action, which is the one action in the filter, changes the
            // balance. It is shown only when a user is present.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateIntegrlNumberBroadcast")) {
                if (UserSessionManager.getCurrentUser() != null) {
                    tv_integral_msg1.setText("" + UserSessionManager.getCurrentUser().getDiamonds());
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The watcher is created on each attach and unregistered in onDetach. It calls
        // onLanguageChanged on this fragment.
        presenter = new LanguageChangeWatcher(this);
    }

    @Override
    public void onUserUpdated() {
        // Sends the redraw to the main thread, whichever thread calls onUserUpdated, because
        // refreshUserState changes views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUserState();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        // The no-argument Handler uses the looper of the thread that creates it. Since initHandler
        // is called from onViewCreated, messages sent from pool threads are handled on the main
        // thread.
        handler = new Handler() {
            @SuppressLint("SetTextI18n")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Redraws the user, stops the spinner if it is showing, and sets the diamond
                    // balance again when a user is present.
                    case msgRefresh:
                        refreshUserState();
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (UserSessionManager.getCurrentUser() != null) {
                            tv_integral_msg1.setText("" + UserSessionManager.getCurrentUser().getDiamonds());
                        }
                        break;
                    case msgShowError:
                        restoreDialog.dismissDialog();
                        // The error text arrives in msg.obj as a String and is shown in a dialog
                        // whose callbacks do nothing.
                        String errorMsg = (String) msg.obj;
                        new CommonDialog(hostActivity, "恢复失败", errorMsg,
                                new ActionCallback() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                }).show();
                        break;
                    // Both restore outcomes close the loading dialog and show a toast, one for
                    // failure and one for success.
                    case msgRestoreFailed:
                        restoreDialog.dismissDialog();
                        ToastUtils.showToastInApp("会员信息恢复失败，请稍后重试~");
                        break;
                    case msgRestoreSuccess:
                        restoreDialog.dismissDialog();
                        ToastUtils.showToastInApp("您的会员信息已恢复~");
                        break;
                }
            }
        };
    }
}
