/*
 * Shows the VIP purchase screen in one of three modes chosen in onCreate: Domestic (two server
 * packages paid through Alipay or WeChat), Foreign (two Google Play packages, bought as a
 * subscription or a one-time product) and Trial (one trial subscription against one regular
 * subscription). Package lists, comments and payment parameters are fetched on ThreadPoolOperator
 * threads, which post results as messages to the main-thread Handler built in initHandler.
 * PayResultReceiver turns billing and WeChat broadcasts into the same messages. After a payment
 * succeeds, the handler polls the user's VIP state until it changes or a one-minute window ends.
 * onCreate must set payType, then create the handler, then bind and set up views before any load
 * starts, because each later step reads what the earlier one made.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.Commend;
import com.obvetro.meitubao.Infos.RestoreItem;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.Infos.SellPackageGoogle;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.GooglePlayBilling;
import com.obvetro.meitubao.utils.Logger;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog;
import com.obvetro.meitubao.view.ui.dialog.PayTimeDownDialog;
import com.obvetro.meitubao.view.ui.view.PaySellPackageView;
import com.obvetro.meitubao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All setup happens in onCreate, and only for a logged-in user; payType, handler, views and
 * receiver all stay unset otherwise.
 */
public class GooglePayActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * When this extra is true, the back button starts hidden and reappears after BACK_BUTTON_DELAY
     * milliseconds via MSG_SHOW_BACK.
     */
    public static final String EXTRA_IS_FIRST = "extra_is_first_install";

    /**
     * Message codes dispatched by the handler in initHandler. Each value must stay distinct, and
     * 0x1015 is already used as a literal case for the billing failure hint, so new codes must
     * avoid it.
     */
    private final int MSG_BASE = 0x1000;
    private final int MSG_RESERVED = 0x1001;
    private final int MSG_PAY_SUCCESS = 0x1002;
    private final int MSG_PAY_FAIL = 0x1003;
    private final int MSG_PAY_CANCEL = 0x1007;
    private final int MSG_CHECK_VIP = 0x1006;
    private final int MSG_SHOW_ERROR = 0x1004;
    private final int MSG_RELOAD_PACKAGES = 0x1005;
    private final int MSG_SKU_LOAD_FAIL = 0x1009;
    private final int MSG_CONNECT_BILLING = 0x1014;
    private final int MSG_CHECK_VIP_DONE = 0x1008;
    private final int MSG_COMMENDS_LOADED = 0x1010;
    private final int MSG_LOAD_COMMENDS = 0x1011;
    private final int MSG_PACKAGES_LOADED = 0x1012;
    private final int MSG_UPDATE_PACKAGES = 0x1017;
    private final int MSG_SHOW_BACK = 0x1013;
    /**
     * Milliseconds (6 s) the back button stays hidden on a first-install launch.
     */
    private final int BACK_BUTTON_DELAY = 6000;
    
    /**
     * Payment method keys passed to startPay and on to the server. startPay compares WX with ==,
     * so the WeChat install check runs only when this same constant object is passed.
     */
    private static final String ALI = "ALIPAY";
    private static final String WX = "WX";
    
    private LayoutInflater inflater;
    /**
     * Fixed list of eight feature rows filled in setupViews and shown by RestoreAdapter.
     */
    private List<RestoreItem> restoreItems = new ArrayList<>();
    
    private Adapter commendAdapter;
    /**
     * Appended on a pool thread in loadCommends and read by Adapter on the main thread after
     * MSG_COMMENDS_LOADED.
     */
    private List<Commend> commends = new ArrayList<>();
    private PaySellPackageView sellPackageView1;
    private PaySellPackageView sellPackageView2;
    /**
     * Domestic packages ordered by month duration in updateSellPackages: sellPackage1 is the
     * shorter one.
     */
    private SellPackage sellPackage1;
    private SellPackage sellPackage2;
    /**
     * Foreign mode: the first two non-trial packages left after billing filtering, in list order.
     */
    private SellPackageGoogle googlePackage1;
    private SellPackageGoogle googlePackage2;
    /**
     * Trial mode: a package with trial days and a package without, chosen together in
     * loadSellPackages.
     */
    private SellPackageGoogle trialPackage;
    private SellPackageGoogle regularPackage;
    private ConstraintLayout aliPayLayout;
    private ConstraintLayout wxPayLayout;
    private ImageView aliPaySelect;
    private ImageView wxPaySelect;
    private TextView goPayText;
    /**
     * 1 highlights sellPackageView1; any other value highlights sellPackageView2 (see
     * selectPackage). The default is 1 on the Google channel and 2 otherwise.
     */
    private int selectedIndex = (AppUtils2.isGoogleChannel()) ? 1 : 2;
    private Handler handler;
    /**
     * Starts as ALI to match aliPaySelect being selected in setupViews.
     */
    private String selectedPayMethod = ALI;
    /**
     * Taken from the "extra_order_from" intent extra and sent with payment requests. The value
     * "照片变性别" switches overseas users to Trial mode.
     */
    private String orderFrom = "";
    private IWXAPI wxApi;
    private LoadingDialog loadingDialog;
    
    private ImageView backImage;
    private LinearLayout subscriptionLayout;
    private ConstraintLayout payChannelLayout, packageLayout;
	private TextView priceText, trialHintText;
	private RelativeLayout trialLayout;
	/**
	 * Start of the one-minute VIP polling window. It is set by MSG_PAY_SUCCESS and by the billing
	 * charge-success broadcast.
	 */
	private long lastCheckTime = 0;
	/**
	 * Fixed at construction from the same channel test used for selectedIndex, so both agree for
	 * the activity's lifetime.
	 */
	private boolean isOverseas = AppUtils2.isGoogleChannel();
	/**
	 * Chosen once in onCreate; null for a logged-out user.
	 */
	private PayType payType;
	
	private enum PayType {
	    Domestic, Foreign, Trial
    }
	
	/**
	 * Each RGB channel is nextInt(140) + 60, so it lies in 60..199; for example, draws of 0, 70
	 * and 139 give rgb(60, 130, 199).
	 */
	private static int randomColor() {
		Random random = new Random();

		return Color.rgb(random.nextInt(200 - 60) + 60, random.nextInt(200 - 60) + 60, random.nextInt(200 - 60) + 60);
	}
	
	/**
	 * Parses the comment list on a pool thread and appends each Commend to commends. After every
	 * appended item it posts MSG_COMMENDS_LOADED, because the size check is always true right
	 * after an add. A JSONException stops parsing and keeps whatever items were already added.
	 */
	private void loadCommends() {
		ThreadPoolOperator.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				String response = MeituApi.getInstance().getComments();
				JSONArray arr;
				try {
					arr = new JSONArray(response);
					for (int i = 0; i < arr.length(); ++i) {
                        Commend commend = new Commend();
                        commend.resolve(arr.optJSONObject(i));
                        
                        commends.add(commend);
                        
                        if (commends.size() > 0) {
                        	handler.sendEmptyMessage(MSG_COMMENDS_LOADED);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs on a pool thread and reports only through handler messages. Overseas, it reuses
	 * SessionState.googleSellPackages unless that holds fewer than two entries, then fetches and
	 * caches the list and filters it through GooglePlayBilling. Domestic, it always fetches the
	 * current user's packages into SessionState.sellPackageList.
	 */
	private void loadSellPackages() {
		ThreadPoolOperator.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				if (isOverseas) {
					try {
						List<SellPackageGoogle> avilibleGoogleSellPackages = SessionState.googleSellPackages;
						if (avilibleGoogleSellPackages == null || avilibleGoogleSellPackages.size() < 2) {
							avilibleGoogleSellPackages = MeituApi.getInstance().getGoogleSellPackages();
							SessionState.googleSellPackages = avilibleGoogleSellPackages;
						}
						
						List<SellPackageGoogle> billingSellPackages = GooglePlayBilling.filterAvailablePackages(avilibleGoogleSellPackages);
						// Keeps overwriting trialPackage or regularPackage and stops only once
						// both are set. For [T1, T2, R1] this gives trialPackage = T2 and
						// regularPackage = R1, because T2 replaces T1 before any regular package
						// is seen.
						if (payType == PayType.Trial) {
							trialPackage = null;
							regularPackage = null;
							for (int i = 0; i < billingSellPackages.size(); i++) {
								SellPackageGoogle sellPackage = billingSellPackages.get(i);
								// 有试用天数的套餐
								if (sellPackage.getTrailDays() > 0) {
									trialPackage = sellPackage;
									if (regularPackage != null) {
										break;
									}
								} else {
									regularPackage = sellPackage;
									if (trialPackage != null) {
										break;
									}
								}
							}
						}
						
						// An empty filtered list is not an error when the cached session list is
						// non-empty. In that case nothing is posted, and a later
						// actionLoadSkuSuccess broadcast reruns this method through
						// MSG_RELOAD_PACKAGES.
						if (billingSellPackages != null && billingSellPackages.size() > 0) {		
							if (payType == PayType.Trial) {
								// Trial mode needs both kinds of package; missing either shows the
								// error dialog instead of prices.
								if (trialPackage != null && regularPackage != null) {
									handler.sendEmptyMessage(MSG_UPDATE_PACKAGES);
								} else {
									Message msg = handler.obtainMessage();
									msg.what = MSG_SHOW_ERROR;
									msg.obj = "sellpackage is null";
									handler.sendMessage(msg);
								}
							} else {
								// Foreign mode drops every package with trial days, then takes the
								// first two that remain. For [T, A, B, C] the list becomes [A, B,
								// C], so googlePackage1 = A and googlePackage2 = B.
								List<SellPackageGoogle> temp = new ArrayList<SellPackageGoogle>();
								for (int i = 0; i < billingSellPackages.size(); i++) {
									SellPackageGoogle sellPackage = billingSellPackages.get(i);
									// 去掉带试用天数的套餐
									if (sellPackage.getTrailDays() > 0) {
										temp.add(sellPackage);
									}
								}
								
								for (int i = 0; i < temp.size(); i++) {
									// Removal is by object, from the list returned by
									// filterAvailablePackages, after collecting the removals first
									// so the index loop above is not disturbed.
									billingSellPackages.remove(temp.get(i));
								}
								
								if (billingSellPackages.size() >= 2) {
									googlePackage1 = billingSellPackages.get(0);
									googlePackage2 = billingSellPackages.get(1);
									handler.sendEmptyMessage(MSG_UPDATE_PACKAGES);
								} else {
									Message msg = handler.obtainMessage();
									msg.what = MSG_SHOW_ERROR;
									msg.obj = "sellpackage less than 2:" + billingSellPackages.size();
									handler.sendMessage(msg);
								}
							}
						} else {
							// Error shown only when nothing was ever cached from the server
							// either.
							if (SessionState.googleSellPackages == null || SessionState.googleSellPackages.size() <= 0) {
								Message msg = handler.obtainMessage();
								msg.what = MSG_SHOW_ERROR;
								msg.obj = "no sellpackage";
								handler.sendMessage(msg);
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// updateSellPackages reads elements 0 and 1 of this list, so the Domestic
						// path relies on the server returning at least two packages.
						SessionState.sellPackageList = MeituApi.getInstance().getSellPackages(UserSessionManager.getCurrentUser().getId());
						handler.sendEmptyMessage(MSG_PACKAGES_LOADED);
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
    /**
     * The no-argument Handler binds to the Looper of the thread calling onCreate, the main thread.
     * That is why every UI change in this class goes through these messages, while pool threads
     * only post.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                
                switch (msg.what) {
                // Both the overseas and the domestic load paths end in the same price refresh.
                case MSG_UPDATE_PACKAGES:
                	updateSellPackages();
                	break;
                case MSG_PACKAGES_LOADED:
                	updateSellPackages();
                	break;
                case MSG_COMMENDS_LOADED:
                    commendAdapter.notifyDataSetChanged();
                    break;
                case MSG_LOAD_COMMENDS:
                    loadCommends();
                    break;
                case MSG_SHOW_ERROR:
                    new CommonDialog(GooglePayActivity.this, "", (String) msg.obj, "", getString(R.string.warning_i_know), null).show();
                    break;
                // Starts the polling window now and makes the first VIP check one second later.
                case MSG_PAY_SUCCESS:
                    loadingDialog.showWithHint("正在处理");
                    lastCheckTime = System.currentTimeMillis();
                    sendEmptyMessageDelayed(MSG_CHECK_VIP, 1000);
                    break;
                case MSG_RELOAD_PACKAGES:
                    loadSellPackages();
                    break;
                // Clears both the progress dialog from BaseActivity and the local loading dialog,
                // then tells the user the payment was cancelled.
                case MSG_PAY_CANCEL:
                    dismissProgressDialog();
                    ToastUtils.showToastInApp(getString(R.string.toast_pay_cancel));
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastInApp("支付已取消");
                    break;
                case MSG_PAY_FAIL:
                    dismissProgressDialog();
                    // A null or empty reason falls back to the generic toast_fail text.
                    String str = (String)msg.obj;
                    if(TextUtils.isEmpty(str)){
                        str = getString(R.string.toast_fail);
                    }
                    new CommonDialog(GooglePayActivity.this, "", str, getString(R.string.warning_i_know), "", null).show();
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastInApp("支付失败");
                    
                    break;
                // Refreshes the user from the server on a pool thread. It repeats every 2 s while
                // the user is not VIP and less than 60 s have passed since lastCheckTime, then
                // posts MSG_CHECK_VIP_DONE. For example, with a success at t = 0 the checks run
                // near 1 s, 3 s, 5 s and so on until about 60 s. An exception reschedules after 2
                // s without consulting the window.
                case MSG_CHECK_VIP:
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
                                
                                // 未开通 VIP 时在一分钟内每两秒查询一次
                                if (!UserSessionManager.isVip() && System.currentTimeMillis() - lastCheckTime < 60 * 1000) {
                                    sendEmptyMessageDelayed(MSG_CHECK_VIP, 2000);
                                } else {
                                    Message msg = obtainMessage();
                                    msg.what = MSG_CHECK_VIP_DONE;
                                    sendMessage(msg);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                DebugLog.error("异常：" + e.getMessage());
                                
                                sendEmptyMessageDelayed(MSG_CHECK_VIP, 2000);
                            }
                        }
                    });
                    break;
                // Reached either because VIP became active or because the window ran out. A
                // non-empty expiry date shows the success hint; otherwise a dialog offers to
                // contact support.
                case MSG_CHECK_VIP_DONE:
                    loadingDialog.dismissDialog();
                    String vipExpireDateString = "";
                    try {
                        User user1 = UserSessionManager.getCurrentUser();
                        // If this or getCurrentUser throws, vipExpireDateString stays empty and
                        // the support dialog is shown instead of the success hint.
                        HomeActivity.getInstance().refreshUserInfo();
                        vipExpireDateString = user1 != null ? user1.getVipExpireDate() : "";
                    }
                    catch (Exception e) {
                    	e.printStackTrace();
                    }
                    DebugLog.error("查询到已开通vip：vipExpireDate=" + vipExpireDateString);
                    if(!TextUtils.isEmpty(vipExpireDateString)){
                        new HintDialog(GooglePayActivity.this, "^_^", getString(R.string.warning_pay_suc,vipExpireDateString), getString(R.string.warning_i_know)).show();
                    }else{
                        new CommonDialog(GooglePayActivity.this, "", getString(R.string.warning_pay_suc_charge_fail),
                                getString(R.string.warning_contact_us), getString(R.string.common_cancel), new ActionCallback() {
                            // The dialog's onDismiss callback opens FeedBackActivity with a slide
                            // animation and closes this screen.
                            @Override
                            public void onDismiss() {
                                // 联系客服
                                Intent intent = new Intent(GooglePayActivity.this, FeedBackActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                finish();
                            }

                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                    }
                    break;
                case MSG_SHOW_BACK:
                	backImage.setVisibility(View.VISIBLE);
                	break;
                // Shows the billing error and re-runs GooglePlayBilling.init 3 s later. Each
                // further failure broadcast schedules another retry, so retries continue as long
                // as failures keep arriving.
                case MSG_SKU_LOAD_FAIL:
                    Logger.logWarning("meitu", "toast");
                    ToastUtils.showToastInApp(GooglePlayBilling.lastErrorMessage);
                    sendEmptyMessageDelayed(MSG_CONNECT_BILLING, 1000 * 3);
                    break;
                case MSG_CONNECT_BILLING:
                    GooglePlayBilling.init();
                    break;
                // Posted by PayResultReceiver for actionHintFailReason; the text comes from
                // GooglePlayBilling.lastErrorMessage.
                case 0x1015:
                    // 显示 Google 支付失败原因
                	new CommonDialog(GooglePayActivity.this, "", GooglePlayBilling.lastErrorMessage, getString(R.string.warning_i_know), "", null).show();
                	break;
                default:
                    break;
                }
                
            }
        };
    }
    
    /**
     * Registered on the application context in onCreate and unregistered on that same context in
     * onDestroy; both calls must use the same context.
     */
    private PayResultReceiver payResultReceiver;
    /**
     * Optional "JUMP_TYPE" extra; "oldUser" relabels the pay button in setupViews.
     */
    private String jumpType = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_act_pay);
        orderFrom = getIntent().getStringExtra("extra_order_from");
        if (getIntent().getStringExtra("JUMP_TYPE") != null) {
        	jumpType = getIntent().getStringExtra("JUMP_TYPE");
		}
        if (UserSessionManager.isLoggedIn()) {
        	payResultReceiver = new PayResultReceiver();
            if (isOverseas) {
            	// Trial mode applies only to overseas users arriving with this exact orderFrom;
            	// other overseas launches use Foreign mode.
            	if (!TextUtils.isEmpty(orderFrom) && orderFrom.equals("照片变性别")) {
                	payType = PayType.Trial; 
				} else {
					payType = PayType.Foreign;
				}
            	IntentFilter filter = new IntentFilter();
            	filter.addAction(GooglePlayBilling.actionLoadSkuSuccess);
            	filter.addAction(GooglePlayBilling.actionLoadSkuFail);
            	filter.addAction(GooglePlayBilling.actionChargeSuccess);
            	filter.addAction(GooglePlayBilling.actionChargeFail);
            	filter.addAction(GooglePlayBilling.actionHintFailReason);
            	Logger.logWarning("meitu", "register:" + filter.countActions());
            	// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
            	// Only the five billing actions added above reach the receiver.
            	getApplicationContext().registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				payType = PayType.Domestic;
	    		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	            wxApi.registerApp("YOUR_WX_APP_ID");
	            IntentFilter filter = new IntentFilter();
	            // Domestic mode listens only for the WeChat result action; Alipay results come
	            // back directly from PayTask in startPay.
	            filter.addAction(WXPayEntryActivity.PAY_RESULT_ACTION);
	            getApplicationContext().registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			}
            
            // Shared by both RecyclerView adapters to inflate their rows.
            inflater = (LayoutInflater) AppTu.getInstance().getSystemService(LAYOUT_INFLATER_SERVICE);
            // The handler must exist before any load starts, because worker threads post to it.
            // bindViews must run before setupViews, which uses the bound fields.
            initHandler();
            bindViews();
            setupViews();
            
            // Cached data skips the network only for Domestic, via SessionState.sellPackageList.
            // The Google package fields are instance fields still null here, so Foreign and Trial
            // always call loadSellPackages.
            if (payType != PayType.Domestic || SessionState.sellPackageList == null ||
                    SessionState.sellPackageList.size() <= 0) {
            	if (payType != PayType.Foreign || googlePackage2==null || googlePackage1==null) {
            		if (payType != PayType.Trial || trialPackage==null|| regularPackage==null) {
            			loadSellPackages();
            		} else {
            			updateSellPackages();
            		}
				} else {
					updateSellPackages();
				}
            } else {
            	updateSellPackages();
            }
            
            // Starts billing on a separate thread, and only while the app is in the foreground on
            // the Google channel. Its outcome returns as the broadcasts registered above.
            Thread thread = new Thread() {
            	@Override
            	public void run() {
            		if (AppUtil.isAppInForeground() && AppUtils2.isGoogleChannel()) {
            			GooglePlayBilling.init();
            		}
            	}
            };
            thread.start();
            
            // Comments are requested half a second after startup, through the handler.
            handler.sendEmptyMessageDelayed(MSG_LOAD_COMMENDS, 500);
            
            if (getIntent().getBooleanExtra(EXTRA_IS_FIRST, false)) {
				backImage.setVisibility(View.GONE);
				handler.sendEmptyMessageDelayed(MSG_SHOW_BACK, BACK_BUTTON_DELAY);
			}
		} else {
			ToastUtils.showToastInApp(getString(R.string.no_user_hint));
		}
        
    }

    /**
     * Unregisters only when a receiver was created, which happens only for logged-in users; it
     * then clears the field so unregistering cannot happen twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payResultReceiver != null) {
            getApplicationContext().unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }
    
    private void bindViews() {
        sellPackageView1 = (PaySellPackageView) findViewById(R.id.paySellPackageView1);
        sellPackageView2 = (PaySellPackageView) findViewById(R.id.paySellPackageView2);
        aliPayLayout = (ConstraintLayout) findViewById(R.id.ctl_pay_by_ali);
        wxPayLayout = (ConstraintLayout) findViewById(R.id.ctl_pay_by_wx);
        aliPaySelect = (ImageView) findViewById(R.id.iv_alipay_select);
        wxPaySelect = (ImageView) findViewById(R.id.iv_wxpay_select);
        backImage = (ImageView) findViewById(R.id.iv_back);
        goPayText = (TextView) findViewById(R.id.tv_goPay);
        goPayText = (TextView) findViewById(R.id.tv_goPay);
        // The loading dialog is shared by payment, cancel, failure and VIP-check paths; they all
        // dismiss this one instance.
        loadingDialog = new LoadingDialog(this, false, true);
        
    }
    
    /**
     * Builds the feature strip, sets the initial package and pay-method highlights, builds the
     * state-dependent drawables, and shows or hides sections according to payType. It expects
     * payType and the bound views to be set already.
     */
    private void setupViews() {
        restoreItems.add(new RestoreItem(R.mipmap.icon_restore_style, getString(R.string.restore_style_title)));
        restoreItems.add(new RestoreItem(R.mipmap.icon_restore_amp, getString(R.string.restore_amp_title)));
        restoreItems.add(new RestoreItem(R.mipmap.icon_restore_motion, getString(R.string.restore_motion_title)));
        restoreItems.add(new RestoreItem(R.mipmap.icon_restore_gender, getString(R.string.restore_gender_title)));
        restoreItems.add(new RestoreItem(R.mipmap.icon_restore_cartton, getString(R.string.restore_cartton_title)));
        restoreItems.add(new RestoreItem(R.mipmap.icon_restore_age, getString(R.string.restore_age_title)));
        restoreItems.add(new RestoreItem(R.mipmap.icon_restore_pencil, getString(R.string.restore_pencil_title)));
        restoreItems.add(new RestoreItem(R.mipmap.icon_restore_paper, getString(R.string.restore_paper_title)));
        RecyclerView recyclerViewVip = (RecyclerView) findViewById(R.id.recyclreView_vip);
        LinearLayoutManager VIPLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewVip.setLayoutManager(VIPLayoutManager);
        recyclerViewVip.setAdapter(new RestoreAdapter());
        
        // Highlights the default package before any prices arrive, so the selection matches
        // selectedIndex from the start.
        selectPackage(selectedIndex);
        
        aliPaySelect.setSelected(true);
        wxPaySelect.setSelected(false);
        
        int color = ColorUtil.getDefaultColor();
        subscriptionLayout = (LinearLayout) findViewById(R.id.ll_subscription);
        // Subscription starts selected, so Foreign prices show subscription amounts until the user
        // toggles it.
        subscriptionLayout.setSelected(true);
        subscriptionLayout.setOnClickListener(this);
        
        ImageView iconImageView = (ImageView) findViewById(R.id.iv_subscription);
        // Selector drawable that swaps icon and tint on state_selected, so toggling
        // subscriptionLayout's selected state redraws the icon without further code.
        Drawable drawable = BitmapUtils.createResourceSelector(Color.argb(68, 0, 0, 0),
        Color.BLACK, R.mipmap.agree_not, R.mipmap.agree, android.R.attr.state_selected);
        iconImageView.setImageDrawable(drawable);
        
        ColorStateList colorStateList = BitmapUtils.createColorStateList(Color.argb(68, 0, 0, 0), Color.BLACK, android.R.attr.state_selected);
        TextView textView = (TextView) findViewById(R.id.tv_subscription);
        textView.setTextColor(colorStateList);
        
        ConstraintLayout culUnlock = (ConstraintLayout) findViewById(R.id.csl_unlock);
        payChannelLayout = (ConstraintLayout) findViewById(R.id.csl_payChannel);
        packageLayout = (ConstraintLayout) findViewById(R.id.csl_pck);
		priceText = (TextView) findViewById(R.id.tv_price);
		trialLayout = (RelativeLayout) findViewById(R.id.rl_trial);
		GradientDrawable bg = BitmapUtils.createRoundRectStroke(ColorUtil.withAlpha(color, 0.5f),
				DeviceUtils.dpToPx(16.0F), DeviceUtils.dpToPx(1.0F));
		AppUtils.setViewBackground(trialLayout, bg);
		trialLayout.setOnClickListener(this);
		trialHintText = (TextView) findViewById(R.id.tv_trail);
		ImageView iv = (ImageView) findViewById(R.id.iv_trial);
		Drawable testIcon = BitmapUtils.createResourceSelector(0x44FFFFFF,
        0xFFBDDBDA, R.mipmap.phorec_complete, R.mipmap.phorec_complete,
        android.R.attr.state_selected);
        iv.setImageDrawable(testIcon);
        
        // Domestic shows packages and the Alipay/WeChat picker. Trial shows only the price and
        // trial toggle. Foreign shows packages and the subscription toggle, with no pay-channel
        // picker.
        if (payType == PayType.Domestic) {
            packageLayout.setVisibility(View.VISIBLE);
            subscriptionLayout.setVisibility(View.GONE);
            payChannelLayout.setVisibility(View.VISIBLE);
    		priceText.setVisibility(View.GONE);
    		trialLayout.setVisibility(View.GONE);
            culUnlock.setVisibility(View.VISIBLE);
		} else if (payType == PayType.Trial) {
			packageLayout.setVisibility(View.GONE);
			subscriptionLayout.setVisibility(View.GONE);
			payChannelLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.VISIBLE);
			trialLayout.setVisibility(View.VISIBLE);
			culUnlock.setVisibility(View.GONE);
		} else if (payType == PayType.Foreign) {
			packageLayout.setVisibility(View.VISIBLE);
			subscriptionLayout.setVisibility(View.VISIBLE);
			payChannelLayout.setVisibility(View.GONE);
			priceText.setVisibility(View.GONE);
			trialLayout.setVisibility(View.GONE);
			culUnlock.setVisibility(View.VISIBLE);
		}
        RecyclerView recyclerViewCommend = (RecyclerView) findViewById(R.id.recyclerView_commends);
        // Vertical scrolling is turned off for the comment list itself.
        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
        	@Override
        	public boolean canScrollVertically() {
        		return false;
        	};
        };
        commendAdapter = new Adapter();
        recyclerViewCommend.setLayoutManager(commentLayoutManager);
        recyclerViewCommend.setAdapter(commendAdapter);
        
        // Only "oldUser" changes the button label; other values keep the layout's text.
        if (jumpType != null) {
        	if (jumpType.equals("oldUser")) {
            	goPayText.setText("继续");
    		}
		}
        
        backImage.setOnClickListener(this);
        sellPackageView1.setOnClickListener(this);
        sellPackageView2.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        goPayText.setOnClickListener(this);
    }

    /**
     * Writes prices into the two package views for the current mode and then re-applies the
     * highlight. Foreign needs both googlePackage fields non-null. Domestic needs at least two
     * session packages and orders the first two by month duration, shorter first, keeping list
     * order on a tie. For example, [12 months, 1 month] gives sellPackage1 = 1 month and
     * sellPackage2 = 12 months.
     */
    private void updateSellPackages() {
    	if (payType == PayType.Foreign) {
    		int month1 = googlePackage1.getMonthDuration();
    		// The subscription toggle decides whether subscription or one-time product amounts and
    		// units are shown; onClick repeats this same computation when the toggle flips.
    		String priceUnit1 = subscriptionLayout.isSelected() ? googlePackage1.getPayAmountSubscriptionUnit() : googlePackage1.getPayAmountProductUnit();
    		float price1 = subscriptionLayout.isSelected() ? googlePackage1.getPayAmountSubscription() : googlePackage1.getPayAmountProduct();
            sellPackageView1.setPriceInfo(month1, priceUnit1, price1);
            int month2 = googlePackage2.getMonthDuration();
            String priceUnit2 = subscriptionLayout.isSelected() ? googlePackage2.getPayAmountSubscriptionUnit() : googlePackage2.getPayAmountProductUnit();
    		float price2 = subscriptionLayout.isSelected() ? googlePackage2.getPayAmountSubscription() : googlePackage2.getPayAmountProduct();
            sellPackageView2.setPriceInfo(month2, priceUnit2, price2);
		} else if (payType == PayType.Trial) {
			updateTrialPrice();
		} else if (payType == PayType.Domestic) {
			if (SessionState.sellPackageList.get(0).getMonthDuration() <= SessionState.sellPackageList.get(1).getMonthDuration()) {
				sellPackage1 = SessionState.sellPackageList.get(0);
				sellPackage2 = SessionState.sellPackageList.get(1);
			} else {
				sellPackage1 = SessionState.sellPackageList.get(1);
				sellPackage2 = SessionState.sellPackageList.get(0);
			}
			sellPackageView1.setPriceInfo(sellPackage1.getMonthDuration(), "￥", sellPackage1.getPayAmount());
			sellPackageView2.setPriceInfo(sellPackage2.getMonthDuration(), "￥", sellPackage2.getPayAmount());
		}
        selectPackage(selectedIndex);
    }
	
    /**
     * Checks run in order. With no network, or when the user is already VIP, the screen closes.
     * While the back button is hidden, back is ignored. Otherwise a two-hour countdown, started at
     * the first back press and kept in preferences, decides whether a Domestic user sees
     * PayTimeDownDialog before leaving.
     */
    @Override
    public void onBackPressed() {
    	int networkType = NetworkUtil.getNetworkType();
        if (networkType == 0) {
        	ToastUtils.showToastInApp("网络尚未连接~");
            super.onBackPressed();
            return;
        }
        if (UserSessionManager.isVip()) {
        	super.onBackPressed();
        	return;
		}
        if(backImage.getVisibility() != View.VISIBLE) {
        	return;
        }
        
        long currentTime = System.currentTimeMillis();
        // The stored value is read back as a Long; 0 means no first press has been recorded yet.
        long firstTime = (Long) PreferenceHelper.getPreference("PAY_DIALOG_FIRST_TIME", 0L);
        long countdown = 2 * 60 * 60 * 1000;
        if(firstTime == 0L) {
            PreferenceHelper.putPreference("PAY_DIALOG_FIRST_TIME", currentTime);
        } else {
            // Once two hours have passed since the first press, back closes the screen. For
            // example, a press 30 minutes after the first leaves countdown = 2 h − 30 min = 90
            // min.
            if (currentTime - firstTime >= countdown) {
                super.onBackPressed();
                return;
            } else {
                countdown = countdown - currentTime + firstTime;
            }
        }
        double payMoney = 0.0f;
        int payDuration = 0;
        long packageId = 0;
        if (payType == PayType.Domestic) {
        	// selectedIndex is used here directly as a 0-based list index. With exactly two
        	// packages, only selectedIndex 1 passes the size check, and it reads element 1 of the
        	// unsorted session list.
        	if (SessionState.sellPackageList.size() > selectedIndex) {
    			SellPackage sellPackage = SessionState.sellPackageList.get(selectedIndex);
    			payMoney = sellPackage.getPayAmount();
    			payDuration = sellPackage.getMonthDuration();
    			packageId = sellPackage.getId();
			}
		}
        // Foreign and Trial users, and Domestic users with no matching package, keep payMoney at 0
        // and leave normally.
        if (payMoney != 0 && payDuration != 0) {
        	DebugLog.error("payTimeDownDialog.show();");
        	new PayTimeDownDialog(this, payMoney, payDuration, countdown, packageId, new PayTimeDownDialog.PayCallback() {
        		@Override
        		public void onPay(String payMethod, Long packageId) {
        			startPay(payMethod, packageId);
        		};
        	}).show();
		} else {
			super.onBackPressed();
		}
    	
    };
    
	/**
	 * Applies the channel gate, then the WeChat install check, then fetches the order parameters
	 * on a pool thread. Alipay reports its result synchronously through PayTask. WeChat only sends
	 * the request, and its result arrives later as WXPayEntryActivity.PAY_RESULT_ACTION in
	 * PayResultReceiver.
	 */
	public void startPay(final String payMethod, final long packageId) {
		// On the "vivo" channel with ADR_BIND_BEFORE_PAY set to "1", paying requires a phone
		// number of at least 11 characters; otherwise one-key login starts and payment stops.
		if (AppTu.getInstance().getChannel().equals("vivo") && ResourceFileConfig.getParam("ADR_BIND_BEFORE_PAY").equals("1")) {
        	if (UserSessionManager.getCurrentUser() == null) {
        		ToastUtils.showToastInApp(getString(R.string.no_user_hint));
        		return;
        	} else {
        		if (TextUtils.isEmpty(UserSessionManager.getCurrentUser().getPhoneNumber()) || UserSessionManager.getCurrentUser().getPhoneNumber().length() < 11) {
        			OneKeyLoginUtil.startOneKeyLogin(this);
        			return;
				}
			}
		}
        if (payMethod == WX) {
			boolean isWexinInstalled = false;
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent, which
				// leaves the flag false.
				getPackageManager().getPackageInfo("com.tencent.mm", 0);
				isWexinInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (isWexinInstalled == false) {
				new HintDialog(this, "", getString(R.string.warning_wx_app_not_installed), getString(R.string.warning_i_know)).show();
				return;
			}
		}
        // 支付功能
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String payParam = MeituApi.getInstance().getPayParam(payMethod, packageId, UserSessionManager.getCurrentUser().getId(), orderFrom, 0 , null);
                    if(payMethod.equals(ALI)) {
                        PayTask alipayTask = new PayTask(GooglePayActivity.this);
                        // payV2 blocks until the Alipay flow returns, which is why it runs on the
                        // pool thread rather than the main thread.
                        Map<String, String> result = alipayTask.payV2(payParam, true);
                        String resultInfo = result.get("result");// 同步返回需要验证的信息
                        String resultStatus = result.get("resultStatus");
                        // Only resultStatus "9000" counts as success. "6001" is reported through
                        // MSG_PAY_FAIL with the cancel text, and anything else through
                        // MSG_PAY_FAIL with the failure text.
                        if(!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus,"9000")) {
                            handler.sendEmptyMessage(MSG_PAY_SUCCESS);
                        } else if(!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "6001")) {
                            Message m = handler.obtainMessage();
                            m.what = MSG_PAY_FAIL;
                            m.obj = getString(R.string.customtoast_pay_cancel);
                            handler.sendMessage(m);
                        } else {
                            Message m = handler.obtainMessage();
                            m.what = MSG_PAY_FAIL;
                            m.obj = getString(R.string.customtoast_pay_fail);
                            handler.sendMessage(m);
                        }
                        
                    }else if(payMethod.equals(WX)) {
                        DebugLog.error("orderparm=" + payParam);
                        
                        // Every field is read with getString, so a missing key throws
                        // JSONException and lands in the catch below without any message to the
                        // user.
                        JSONObject json = new JSONObject(payParam);
                        PayReq request = new PayReq();
                        request.appId = json.getString("appid");
                        request.partnerId = json.getString("partnerid");
                        request.prepayId = json.getString("prepayid");
                        request.nonceStr = json.getString("noncestr");
                        request.timeStamp = json.getString("timestamp");
                        request.packageValue = json.getString("package");
                        request.sign = json.getString("sign");
                        wxApi.sendReq(request);
                        loadingDialog.dismissDialog();
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismissDialog();
                }
            }
        });
        
    }
	
	/**
	 * Holds the icon and title views of one feature row.
	 */
	private class RestoreViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView title;
		
		public RestoreViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.iv);
			title = (TextView) itemView.findViewById(R.id.tv);
		}
	}

	/**
	 * Binds restoreItems by position; its size is fixed once setupViews has added the eight
	 * entries.
	 */
	private class RestoreAdapter extends RecyclerView.Adapter<RestoreViewHolder> {

		@Override
		public RestoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new RestoreViewHolder(GooglePayActivity.this.inflater.inflate(R.layout.item_vip_tequan, parent, false));
		}

		@Override
		public void onBindViewHolder(RestoreViewHolder holder, int position) {
			holder.icon.setImageResource(restoreItems.get(position).icon);
			holder.title.setText(restoreItems.get(position).title);
		}

		@Override
		public int getItemCount() {
			return restoreItems.size();
		}
		
	}
	
	/**
	 * Holds the avatar, name, content and up to two label views of one comment row.
	 */
	private class Holder extends RecyclerView.ViewHolder {
		
		ImageView icon;
		TextView nameText, contentText, label1, label2;

		public Holder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.iv_icon);
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
			contentText = (TextView) itemView.findViewById(R.id.tv_content);
			label1 = (TextView) itemView.findViewById(R.id.tv_lable1);
			label2 = (TextView) itemView.findViewById(R.id.tv_lable2);
		}		
	}
	
	/**
	 * Binds commends rows. The avatar loads through Glide with full disk caching when a URL is
	 * present, and up to two labels get pill backgrounds.
	 */
	private class Adapter extends RecyclerView.Adapter<Holder> {

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new Holder(GooglePayActivity.this.inflater.inflate(R.layout.item_pay_commend, parent,
					false));
		}

		@Override
		public void onBindViewHolder(Holder holder, int position) {
			Commend commend = commends.get(position);
			
			if (!TextUtils.isEmpty(commend.getImageUrl())) {
				GlideHelper.withFragmentActivity(GooglePayActivity.this).load(commend.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
			}
			holder.nameText.setText(commend.getAuthor());
			holder.contentText.setText(commend.getContent());
			
			List<String> labelList = commend.getLabel();
			// Only the first two labels are shown, and the second appears only when the first is
			// non-empty.
			if (labelList != null && labelList.size() > 0) {
				String label1 =labelList.size() >= 1 ? labelList.get(0) : "";
				String label2 =labelList.size() >= 2 ? labelList.get(1) : "";
				
				if (!TextUtils.isEmpty(label1)) {					
					GradientDrawable drawable1 = new GradientDrawable();
					// A new color is drawn on every bind, so a label's color changes whenever its
					// row is rebound.
					int randomColor =randomColor();
	                drawable1.setColor(randomColor);
	                drawable1.setCornerRadius(100);
	                
	                holder.label1.setText(label1);
	                holder.label1.setVisibility(View.VISIBLE);
	                holder.label1.setBackground(drawable1);
	                
	                if (!TextUtils.isEmpty(label2)) {						
	                	GradientDrawable drawable2 = new GradientDrawable();
	                	drawable2.setColor(randomColor());
	                	drawable2.setCornerRadius(100);
	                	
	                	holder.label2.setText(label2);
	                	holder.label2.setVisibility(View.VISIBLE);
	                	holder.label2.setBackground(drawable2);
					}
				}
			}
		}

		@Override
		public int getItemCount() {
			return commends.size();
		}
		
	}

    /**
     * The locale is re-applied each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        DeviceUtils.applyLocale(this);
    }
    
    /**
     * Receives broadcasts on the main thread, since it is registered without a handler, and only
     * translates each action into a handler message. Overseas mode uses the billing actions;
     * domestic mode uses the WeChat pay result.
     */
    private class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    Logger.logWarning("meitu", "onReceive:" + intent);
			if (intent != null) {
				String action = intent.getAction();
				Logger.logWarning("meitu", "action:" + action);
				if (!TextUtils.isEmpty(action)) {
					if (isOverseas) {
						if (action.equals(GooglePlayBilling.actionLoadSkuSuccess)) {
							handler.sendEmptyMessage(MSG_RELOAD_PACKAGES);
						} else if (action.equals(GooglePlayBilling.actionLoadSkuFail)) {
						    Logger.logWarning("meitu", "onReceive");
						    handler.sendEmptyMessage(MSG_SKU_LOAD_FAIL);
						} else if (action.equals(GooglePlayBilling.actionHintFailReason)) {
							handler.sendEmptyMessage(0x1015);
						} else if (action.equals(GooglePlayBilling.actionChargeSuccess)) {
							// Charge success restarts the polling window and checks at once,
							// without the one-second delay used by MSG_PAY_SUCCESS.
							lastCheckTime = System.currentTimeMillis();
							handler.sendEmptyMessage(MSG_CHECK_VIP);
						} else if (action.equals(GooglePlayBilling.actionChargeFail)) {
							// The reason may be null; MSG_PAY_FAIL then falls back to the
							// toast_fail text.
							String failReason = intent.getStringExtra(GooglePlayBilling.extraFailReason);
							Message msg = handler.obtainMessage();
							msg.what = MSG_PAY_FAIL;
							msg.obj = failReason;
							handler.sendMessage(msg);
						}
					} else {
						if (!isOverseas && action.equals(WXPayEntryActivity.PAY_RESULT_ACTION)) {
							Message msg = handler.obtainMessage();
							// A missing "payresult" extra reads as -1. Result 0 is success;
							// user-cancel and common-error codes get their own messages; any other
							// code is shown inside member_pay_failure.
							int result = intent.getIntExtra("payresult", -1);
							String subject = getString(R.string.member_pay_failure, String.valueOf(result));
							if (result == 0) {
								msg.what = MSG_PAY_SUCCESS;
							} else if (result == BaseResp.ErrCode.ERR_USER_CANCEL) {
								msg.what = MSG_PAY_CANCEL;
								msg.obj = getString(R.string.customtoast_pay_cancel);
							} else if (result == BaseResp.ErrCode.ERR_COMM) {
								msg.what = MSG_PAY_FAIL;
								msg.obj = getString(R.string.member_pay_failure, "unknown reason");
							} else {
								msg.what = MSG_PAY_FAIL;
								msg.obj = subject;
							}
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}
    
    /**
     * Keeps exactly one package view selected: index 1 selects view 1, and every other value
     * selects view 2.
     */
    private void selectPackage(int index) {
        if ( index == 1) {
            sellPackageView2.setSelected(false);
            sellPackageView1.setSelected(true);
        } else {
            sellPackageView2.setSelected(true);
            sellPackageView1.setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ctl_pay_by_ali:
            selectedPayMethod = ALI;
            aliPaySelect.setSelected(true);
            wxPaySelect.setSelected(false);
            break;
        case R.id.ctl_pay_by_wx:
            selectedPayMethod = WX;
            aliPaySelect.setSelected(false);
            wxPaySelect.setSelected(true);
            break;
        // selectedIndex is updated before the early break, so tapping the already-highlighted view
        // keeps index and highlight in agreement.
        case R.id.paySellPackageView1:
            selectedIndex = 1;
            if (sellPackageView1.isSelected()) {
                break;
            }
            selectPackage(selectedIndex);
            break;
        case R.id.paySellPackageView2:
            selectedIndex = 2;
            if (sellPackageView2.isSelected()) {
                break;
            }
            selectPackage(selectedIndex);
            break;
        case R.id.tv_goPay:
        	
        	// Overseas purchase. Trial uses the subscription id of the trial or regular package
        	// according to trialLayout. Foreign uses the chosen package's subscription or product
        	// id according to the toggle. The account and product id must both be valid before
        	// launchPurchase runs.
        	if (isOverseas) {
        		String productId = "";
                if (payType == PayType.Trial && trialPackage != null && regularPackage != null) {
                	SellPackageGoogle sellPackageGoogle = trialLayout.isSelected() ? trialPackage : regularPackage;
                	productId = sellPackageGoogle.getSubscriptionId();
				} else if (payType == PayType.Foreign){                					
					if (googlePackage1 != null && googlePackage2 != null) {
						SellPackageGoogle sellPackage = selectedIndex == 1 ? googlePackage1 : googlePackage2;
						if (subscriptionLayout.isSelected()) {
							productId = sellPackage.getSubscriptionId();
						} else {
							productId = sellPackage.getProductId();
						}
					}
				}
                
                ArrayList<String> errorMessage = new ArrayList<String>();
    	        User u = MeituApi.getInstance().getAccount(errorMessage, false);
    	        if (u == null || TextUtils.isEmpty(u.getId())) {    	        	
    	        	ToastUtils.showToastInApp("Account load fail~");
    	            return;
    	        }

                if (TextUtils.isEmpty(productId)) {
                	ToastUtils.showToastInApp("Sell package not loaded yet~");
    				return;
    			}

                showProgressDialog();
                
                // A non-empty return from launchPurchase is an alert to show immediately. An empty
                // return leaves the progress dialog up until a billing broadcast answers.
                String alert = GooglePlayBilling.launchPurchase(this, productId, orderFrom);
                if (!TextUtils.isEmpty(alert)) {
                	this.dismissProgressDialog();
                	new CommonDialog(this, "", alert, getString(R.string.warning_i_know), "", null).show();
				}
			} else {
				// Domestic purchase: sellPackage1 and sellPackage2 come from updateSellPackages,
				// so prices must have loaded before the button is used.
				long pm = 0;
				
				if (selectedIndex == 1) {
				    pm = sellPackage1.getId();  
				} else {
				    pm = sellPackage2.getId();
				}
				startPay(selectedPayMethod,pm);
			}
            break;
        case R.id.iv_back:
        	onBackPressed();
        	break;
        // Flips the subscription toggle and re-renders both Foreign prices, the same way
        // updateSellPackages does; nothing changes until both Google packages have loaded.
        case R.id.ll_subscription: {
        	view.setSelected(!view.isSelected());
        	
			if (googlePackage1 != null && googlePackage2 != null) {
				int month1 = googlePackage1.getMonthDuration();
				String priceUnit1 = subscriptionLayout.isSelected() ? googlePackage1.getPayAmountSubscriptionUnit() : googlePackage1.getPayAmountProductUnit();
		        float price1 = subscriptionLayout.isSelected() ? googlePackage1.getPayAmountSubscription() : googlePackage1.getPayAmountProduct();
				sellPackageView1.setPriceInfo(month1, priceUnit1, price1);
				int month2 = googlePackage2.getMonthDuration();
				String priceUnit2 = subscriptionLayout.isSelected() ? googlePackage2.getPayAmountSubscriptionUnit() : googlePackage2.getPayAmountProductUnit();
				float price2 = subscriptionLayout.isSelected() ? googlePackage2.getPayAmountSubscription() : googlePackage2.getPayAmountProduct();
		        sellPackageView2.setPriceInfo(month2, priceUnit2, price2);
		        
			}
		}
        break;
        // Flips between the trial and regular package and redraws the price text and button.
        case R.id.rl_trial: {
        	view.setSelected(!view.isSelected());
        	updateTrialPrice();
        	break;
        }
        }
        
    }
    
    /**
     * Builds the Trial price text from the package picked by trialLayout's selected state, and
     * returns early when that package has not loaded. Durations of 12 months or more are shown in
     * years, rounded: 18 months gives round(1.5) = 2 with the "per years" text, and 12 months
     * gives 1 with "per year". Shorter durations use months: 1 month gives "per month", and 6
     * months gives "per months" with 6.
     */
    private void updateTrialPrice() {
		boolean needPlural = false;
		String payYearOrMonth = null;
		String payAmount = null;
		String priceUnit = null;
		int monthCount = 0;
		SellPackageGoogle trialSellPackage = trialLayout.isSelected() ? trialPackage : regularPackage;
		if (trialSellPackage == null) {
			return;
		}
		monthCount = trialSellPackage.getMonthDuration();
		if (monthCount >= 12) {
			needPlural = true;
		}
		// The float amount is turned into text with String.valueOf and then passed through
		// TextUtil.trimTrailingZeros.
		payAmount = TextUtil.trimTrailingZeros( String.valueOf(trialSellPackage.getPayAmountSubscription()));
		priceUnit = trialSellPackage.getPayAmountSubscriptionUnit();
		if (needPlural) {
			int yearCount = Math.round(monthCount / 12f);
			if (yearCount -1 == 0) {
				payYearOrMonth = getString(R.string.member_payamount_per_year, priceUnit, payAmount);
			} else {
				payYearOrMonth = getString(R.string.member_payamount_per_years, priceUnit, payAmount, String.valueOf(yearCount));
			}
		} else {
			if (monthCount - 1 == 0) {
				payYearOrMonth = getString(R.string.member_payamount_per_month, priceUnit, payAmount);
			} else {				
				payYearOrMonth = getString(R.string.member_payamount_per_months, priceUnit, payAmount, String.valueOf(monthCount));
			}
		}
		
		// When the trial is selected, the price is wrapped with the trial day count and the open
		// hint. Both branches replace the pay button's background with a round-rect selector that
		// changes when pressed.
		if (trialLayout.isSelected()) {
			payYearOrMonth = getString(R.string.member_trail_day_price, String.valueOf(trialSellPackage.getTrailDays()), payYearOrMonth);
			priceText.setText(payYearOrMonth);
			trialHintText.setText(getString(R.string.member_trail_open_hint));
			
			StateListDrawable drawable1 = BitmapUtils.createRoundRectSelector(0xFFBDDBDA, 0x88BDDBDA, new float[]{DeviceUtils.dpToPx(16.0F)}, android.R.attr.state_pressed);
			AppUtils.setViewBackground(goPayText, drawable1);
		} else {
			priceText.setText(payYearOrMonth);
			trialHintText.setText(getString(R.string.member_trail_close_hint));
			
			StateListDrawable drawable1 = BitmapUtils.createRoundRectSelector(0xFFECD6AC, ColorUtil.withAlpha(0xFFECD6AC, 0.5f), new float[]{DeviceUtils.dpToPx(16.0F)}, android.R.attr.state_pressed);
			AppUtils.setViewBackground(goPayText, drawable1);
		}
	}
    
}
