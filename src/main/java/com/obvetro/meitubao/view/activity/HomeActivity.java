/*
 * Hosts the app's main tabbed screen. Other code reaches it through the static instance reference
 * and the guarded static helpers. onCreate routes the launch extras (model id, user id, painting
 * id, web URL, label), starts background loads and one-off migrations, and uses stored preference
 * flags to decide which one-shot prompts appear. It also resumes any stored STARTED painting task
 * through startPaintingTask, whose socket success callback writes the returned video, audio or
 * images to local files, updates the stored record and then shows the result. onNewIntent handles
 * link and push data for later starts, and refreshHistory debounces history reloads through a
 * shared Handler and Runnable that onDestroy clears.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.CombinationsLoraInfo;
import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.IndividuationTableInfo;
import com.obvetro.meitubao.Infos.RasultantModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.VersionResult;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.downloadutil.DownloadCallback;
import com.obvetro.meitubao.downloadutil.DownloadRequest;
import com.obvetro.meitubao.downloadutil.FileDownloadThread;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.LoginTimeTracker;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NotificationUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.CrashHandler;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.activity.restore.RepairPreviewActivity;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.fragment.HistoryFragment2;
import com.obvetro.meitubao.view.fragment.HomeFragmentNew;
import com.obvetro.meitubao.view.fragment.HomeStaggerdFragment;
import com.obvetro.meitubao.view.ui.UpgradeDialog;
import com.obvetro.meitubao.view.ui.dialog.AdultDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.PreferentialDialog;
import com.obvetro.meitubao.view.ui.dialog.RewardDialog;
import com.obvetro.meitubao.view.ui.dialog.WebDialog;
import com.obvetro.meitubao.view.ui.view.HomeTabView;
import com.obvetro.util.ThemeRefreshUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
	/**
	 * Created with the activity; the selection state its rows show and change lives in the
	 * activity-wide selectedTabName, not inside the adapter.
	 */
	public TabelAdapter tabAdapter = new TabelAdapter();
	/**
	 * Set in onCreate and read on a pool thread by ApkDownloadTask; while it is null that task
	 * posts no notification and downloads nothing.
	 */
	public NotificationManager notificationManager;
	public HomeTabView homeTabView;

	/**
	 * Read from the launch intent in onCreate, handed to homeTabView, and checked together with
	 * AppConfig.isShowAdEnabled by refreshHomeTab.
	 */
	public boolean isNewUser = false;
	/**
	 * Local target of the promotional video, built in onCreate from the file name in
	 * SessionState.promoVideoUrl; downloadVideo writes here after emptying the whole video
	 * directory.
	 */
	public File videoFile;
	public String videoUrl;
	/**
	 * Holds the time of the last accepted onNewIntent; an intent arriving less than 500 ms after
	 * it is dropped without any handling.
	 */
	public long lastNewIntentTime = 0; // onNewIntent防重复机制，防止同时的两个方法同时处理
	/**
	 * Only one update check is kept, so checkVersion and onDestroy can cancel the running one
	 * before it reaches onPostExecute.
	 */
	public VersionCheckTask versionCheckTask;
	/**
	 * Assigned near the end of onCreate and cleared at the start of onDestroy; the static helpers
	 * read it through getInstance, so they do nothing before onCreate reaches that assignment or
	 * after destruction begins.
	 */
	public static HomeActivity instance;
	
	// 静态方法：安全地更新主页跟文状态
	public static void safeUpdateHomeFollow() {
		try {
			HomeActivity activity = getInstance();
			// Acts only when an instance exists and is neither finishing nor destroyed; an
			// exception from the update is logged and swallowed, never passed to the caller.
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				activity.updateHomeFollow();
			}
		} catch (Exception e) {
			Log.e("HomeActivity", "safeUpdateHomeFollow异常: " + e.getMessage());
		}
	}

	// 静态方法：安全地更新新主页跟文状态
	public static void safeUpdateHomeNewFollow() {
		try {
			HomeActivity activity = getInstance();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				activity.updateHomeNewFollow();
			}
		} catch (Exception e) {
			Log.e("HomeActivity", "safeUpdateHomeNewFollow异常: " + e.getMessage());
		}
	}

	// 静态方法：安全地更新新主页作画状态
	public static void safeUpdateHomeNewPaintingStatus(String paintingId, String status, String errorMsg, boolean updateProgress, boolean updateBitmap) {
		try {
			HomeActivity activity = getInstance();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				// Both booleans are forwarded positionally to updateHomeNewPaintingStatus, which
				// hands them unchanged to homeTabView.updateNewHomeList.
				activity.updateHomeNewPaintingStatus(paintingId, status, errorMsg, updateProgress, updateBitmap);
			}
		} catch (Exception e) {
			Log.e("HomeActivity", "safeUpdateHomeNewPaintingStatus异常: " + e.getMessage());
		}
	}

	// 静态方法：安全地更新主页作画状态
	public static void safeUpdateHomePaintingStatus(String paintingId, String status, String errorMsg, boolean updateProgress, boolean updateBitmap) {
		try {
			HomeActivity activity = getInstance();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				activity.updateHomePaintingStatus(paintingId, status, errorMsg, updateProgress, updateBitmap);
			}
		} catch (Exception e) {
			Log.e("HomeActivity", "safeUpdateHomePaintingStatus异常: " + e.getMessage());
		}
	}

	/**
	 * 重试启动AIPaintingActivity
	 */
	private void restartAiPaintingActivity(Intent intent) {
		try {
			// Reached only from the delayed retry in onCreate; a second failure is just logged and
			// nothing retries again.
			startActivity(intent);
		} catch (Exception e) {
			Log.e("HomeActivity", "重试启动AIPaintingActivity失败: " + e.getMessage());
		}
	}
	
	public static HomeActivity getInstance() {
		return instance;
	}
	
	/**
	 * 安全地刷新历史记录
	 */
	public static void safeRefreshHistory() {
		try {
			HomeActivity activity = getInstance();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				// refreshHistory debounces on its own, so a burst of calls through this helper
				// collapses into few actual reloads.
				activity.refreshHistory();
			}
		} catch (Exception e) {
			Log.e("HomeActivity", "safeRefreshHistory异常: " + e.getMessage());
		}
	}
	
	/**
	 * Scrolls the staggered home list to the painting when that home variant is the one shown.
	 */
	public static void locatePainting(String paintingId) {
		HomeActivity activity = getInstance();
		// Does nothing when the home tab holds any other fragment type; unlike the helpers above
		// it checks neither isFinishing nor isDestroyed and has no exception guard.
		if (activity != null && activity.homeTabView != null && activity.homeTabView.getHomeFragment() instanceof HomeStaggerdFragment) {
			((HomeStaggerdFragment) activity.homeTabView.getHomeFragment()).scrollToPainting(paintingId);
		}
	}

	/**
	 * 安全地刷新主页面
	 */
	public static void safeRefreshHomeFragment(String type) {
		try {
			HomeActivity activity = getInstance();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				activity.refreshHomeFragment(type);
			}
		} catch (Exception e) {
			Log.e("HomeActivity", "safeRefreshHomeFragment异常: " + e.getMessage());
		}
	}
	
	/**
	 * 安全地刷新用户信息
	 */
	public static void safeRefreshUserInfo() {
		try {
			HomeActivity activity = getInstance();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				activity.refreshUserInfo();
			}
		} catch (Exception e) {
			Log.e("HomeActivity", "safeRefreshUserInfo异常: " + e.getMessage());
		}
	}
	
	/**
	 * 安全地显示积分奖励对话框
	 */
	public static void safeShowPointDialog() {
		try {
			HomeActivity activity = getInstance();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				activity.showPointDialog();
			}
		} catch (Exception e) {
			Log.e("HomeActivity", "safeShowPointDialog异常: " + e.getMessage());
		}
	}


	public boolean pendingCheck = false;
	/**
	 * Updated only when refreshHistory schedules its short 100 ms run; calls arriving within
	 * REFRESH_DEBOUNCE_DELAY of that time are pushed back instead.
	 */
	public long lastRefreshTime = 0; // 防抖机制：记录上次刷新时间
	/**
	 * In milliseconds; refreshHistory uses it both as the coalescing window and as the delay of a
	 * pushed-back reload.
	 */
	private static final long REFRESH_DEBOUNCE_DELAY = 400;
	
	// 当前选中的标签名称
	public String selectedTabName;
	/**
	 * Index into repairedPics of the task to run next; onCreate's worker sets it before each
	 * startPaintingTask call, and that method copies it at once so a later assignment cannot
	 * change which task a run uses.
	 */
	public int selectedIndex = 0;
	/**
	 * Used only to post historyRefreshTask; created in onCreate on the UI thread, so the reloads
	 * it posts run on the main looper.
	 */
	public Handler refreshHandler;
	/**
	 * Reloads the history fragment when posted; refreshHistory builds an identical task if this
	 * field is null.
	 */
	public Runnable historyRefreshTask;
	



	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
		// Runs ahead of super.onCreate, so whatever it resets is in place before the base class
		// handles savedInstanceState.
		ThemeRefreshUtil.resetActivityFragments(this);
		super.onCreate(savedInstanceState);
		
		// 检查Activity是否已被系统销毁，避免在销毁过程中操作
		if (isFinishing() || isDestroyed()) {
			Log.w("HomeActivity", "Activity正在销毁或已销毁，跳过onCreate");
			return;
		}
		
		// Crash handling is set up with the application singleton before the layout is inflated
		// and the launch extras are processed.
		CrashHandler.getInstance().init(AppTu.getInstance());
		setContentView(R.layout.act_home);
		homeTabView = (HomeTabView) findViewById(R.id.homeTabView);
		Intent intent = getIntent();
		if (intent != null) {
			// Any exception from here to the end of the try block ends in the catch at the bottom
			// of onCreate, which skips all remaining setup.
			isNewUser = getIntent().getBooleanExtra("isNewUser", false);
			if (isNewUser) {
				String curChannel = AppTu.getInstance().getChannel();
				String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
				boolean isHuaweiChannel = curChannel.equals("huawei");
				// One-key login starts only for a new user without a stored phone number whose app
				// channel string matches exactly; a null channel string would throw into the outer
				// catch.
				if (TextUtils.isEmpty(phone) && isHuaweiChannel) {
					OneKeyLoginUtil.startOneKeyLogin(this);
				}
			}

			int modelId = intent.getIntExtra("modelId", -1);
			// Ids of zero or below, including the -1 default when the extra is missing, start
			// nothing.
			if (modelId > 0) {
				// 启动AI作画主界面，传递模型ID
				Intent aiIntent = new Intent(this, AIPaintingActivity.class);
				aiIntent.putExtra("MODEL_ID", modelId);
				// 使用try-catch包装activity启动
				try {
					startActivity(aiIntent);
				} catch (Exception e) {
					// On failure the same intent is retried once, 100 ms later, through
					// restartAiPaintingActivity on a Handler bound to the current thread.
					Log.e("HomeActivity", "启动AIPaintingActivity失败: " + e.getMessage());
					// 延迟重试
					new Handler().postDelayed(() -> {
						restartAiPaintingActivity(aiIntent);
					}, 100);
				}
			}
			//推送跳转操作
			String paintId = intent.getStringExtra("paintId");
			String userId = intent.getStringExtra("userId");
			// A user id equal to the signed-in user's id opens the publish screen; any other id
			// first closes an open user page, then opens the page for that id.
			if (userId != null && !TextUtils.isEmpty(userId)) {
				if (userId.equals(UserSessionManager.getCurrentUser().getId())) {
					try {
						startActivity(new Intent(HomeActivity.this, PublishActivity.class));
					} catch (Exception e) {
						Log.e("HomeActivity", "启动PublishActivity失败: " + e.getMessage());
					}
				} else {
					// 关闭上次用户的页面
					AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.UserPageActivity");
					// 跳转个人页面
					Intent intent1 = new Intent(HomeActivity.this, UserPageActivity.class);
					// Integer.valueOf throws on a non-numeric id, and this line sits outside the
					// inner try, so such an id lands in the outer catch and skips the rest of
					// onCreate.
					intent1.putExtra("UserId", Integer.valueOf(userId));
					try {
						startActivity(intent1);
					} catch (Exception e) {
						Log.e("HomeActivity", "启动UserPageActivity失败: " + e.getMessage());
					}
				}
			}
			String labelName = intent.getStringExtra("labelName");
			if (labelName != null) {
				// The label from the push selects the matching home fragment before the painting
				// or web-page extras are handled.
				homeTabView.updateFragments(labelName);
			}

			//推送作品展示
			if (paintId != null) {
				// The painting lookup runs on a pool thread; PaintingJumpTask navigates only when
				// it returns at least one item.
				ThreadPoolOperator.getInstance().execute(new PaintingJumpTask(paintId));
			}
			//H5页面推送
			String webUrl = intent.getStringExtra("webUrl");
			if (webUrl != null) {
				// The dismiss listener is empty, so closing the page has no further effect here.
				new WebDialog(this, webUrl, new WebDialog.DismissListener() {
					@Override
					public void onDismiss() {

					}
				}).show();
			}
			// onNewIntent alone acts on the link data and the tab type, so only they go to the second start
			startActivity(new Intent(this, HomeActivity.class).setData(intent.getData()).putExtra("type", intent.getIntExtra("type", -1)));
			//推送点击上报
			String pushId = intent.getStringExtra("pushId");
			// The click report is sent only when a paintId extra exists, and pushId is passed
			// through as is, even when null.
			if (paintId != null) {
				ThreadPoolOperator.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						try {
							MeituApi.getInstance().reportPushClick(pushId);
						} catch (Exception e) {
						}
					}
				});
			}
		}
		// With welfare-centre data already cached, the login timer resumes at once; otherwise the
		// data loads on a pool thread and the timer resumes on the UI thread, and an AppException
		// leaves the timer untouched.
		if (SessionState.centersInfo != null) {
			LoginTimeTracker.getInstance().restoreLoginTimer();
		} else {
			ThreadPoolOperator.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						MeituApi.getInstance().loadWelfareCenters();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoginTimeTracker.getInstance().restoreLoginTimer();
							}
						});
					} catch (AppException e) {
						e.printStackTrace();
					}
				}
			});
		}

		// Both stored painting-id lists are reset each time this screen is created.
		PrefsHelper.getInstance().putString("PAINTING_ID_JSON", null);
		PrefsHelper.getInstance().putString("PAINTING_ID_JSON_NEWHOME", null);

		try {
			// Runs inline on the calling thread with any AppException ignored, while the video
			// models below load on the pool into AppConfig.videoModel.
			MeituApi.getInstance().getModels("");
		} catch (AppException e) {

		}
		ThreadPoolOperator.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					AppConfig.videoModel = MeituApi.getInstance().getVideoModels();

				} catch (AppException e) {
				}
			}
		});

		// The file is created when absent and deleted when present, so its presence alternates
		// from one creation of this screen to the next; a failed creation is ignored.
		File tempFile = new File(StorageUtils.getExternalFilesSubDir("download"), "paintingList.txt");
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				// 文件创建失败，记录错误但不影响主流程
			}
		} else {
			StorageUtils.delete(tempFile, true);
		}

		//优惠卷弹框
		if (UserSessionManager.getCurrentUser().isNotifyCoupon()){
			new PreferentialDialog(this).show();
		}
		ThreadPoolOperator.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String modelResultantJson = PrefsHelper.getInstance().getString("MODEL_RESULTANT_JSON");
				try {
					if (!TextUtils.isEmpty(modelResultantJson)) {
						// Each stored entry becomes one createCombinations call, with loraId and
						// loraRate paired by position: ids ["12","7"] with rates ["0.8","0.5"]
						// give (12, 0.8) and (7, 0.5).
						List<RasultantModelInfo> list = new Gson().fromJson(modelResultantJson, new TypeToken<List<RasultantModelInfo>>() {
						}.getType());
						if (!list.isEmpty()) {
							for (int i = 0; i < list.size(); i++) {
								RasultantModelInfo info = list.get(i);
								List<CombinationsLoraInfo> combinationsLora = new ArrayList<>();
								if (!info.getLoraId().isEmpty()) {
									for (int j = 0; j < info.getLoraId().size(); j++) {
										CombinationsLoraInfo loraInfo = new CombinationsLoraInfo(Integer.valueOf(info.getLoraId().get(j)), Double.valueOf(info.getLoraRate().get(j)));
										combinationsLora.add(loraInfo);
									}
								}
								MeituApi.getInstance().createCombinations(info.getRasultantName(), Integer.valueOf(info.getModelId()), combinationsLora);
							}
						}
						// The key is cleared only after every entry has been sent; any exception,
						// such as a rate list shorter than the id list or a failed request, skips
						// this, so the whole list is sent again on the next launch.
						PrefsHelper.getInstance().putString("MODEL_RESULTANT_JSON", "");
					}
				} catch (Exception e) {

				}

			}
		});

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The local file name is derived from the promo URL, so a changed URL maps to a different
		// file in the video directory.
		String fileName = AppInfo.getFileNameFromUrl(SessionState.promoVideoUrl);
		videoFile = new File(StorageUtils.getExternalFilesSubDir("video"), fileName);
		videoUrl = SessionState.promoVideoUrl;
		
		// 输出当前手机的最大使用内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// maxMemory in bytes divided by 1024 gives kilobytes, so 268435456 bytes is logged as
		// 262144KB.
		DebugLog.info("手机最大使用内存Max memory is " + maxMemory + "KB");
		
		// 设置静态实例引用
		instance = this;
		
		// 创建Handler和Runnable实例用于防抖机制
		if (refreshHandler == null) {
			// Created only when absent; refreshHistory also rebuilds the Handler and the task if
			// either is null when it runs.
			refreshHandler = new Handler();
		}
		if (historyRefreshTask == null) {
			historyRefreshTask = new Runnable() {
				@Override
				public void run() {
					try {
						if (homeTabView != null && homeTabView.getHistoryFragment() != null) {
							homeTabView.getHistoryFragment().refreshData();
						}
					} catch (Exception e) {
						Log.e("HomeActivity", "刷新历史记录失败: " + e.getMessage());
					}
				}
			};
		}
		
		// 设置isNewUser状态
		homeTabView.setNewUser(isNewUser);
		// 显示会员购买页
		try {
			// The pay guide is considered only after the agreement has been shown and for a
			// non-VIP user; any exception from it is printed and the rest of onCreate continues.
			boolean agreed = AppConfig.isAgreementShown;
			if (agreed && !UserSessionManager.isVip()) {
				showPayGuideIfNeeded();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If the last uploaded image is not yet in the local repaired directory, it is
			// downloaded there on a pool thread, under the file name taken from its URL.
			if (!TextUtils.isEmpty(SessionState.lastUploadPath)) {
				String lastFileName = AppInfo.getFileNameFromUrl(SessionState.lastUploadPath);
				String lastPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), lastFileName).getAbsolutePath();
				if (!new File(lastPath).exists()) {
					ThreadPoolOperator.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							ImageUtils.downloadImage(SessionState.lastUploadPath, new File(lastPath));
						}
					});
				}
			}
			// 如果本地视频存在、但是不合法，删除本地文件，重新下载
			if (videoFile.exists()) {
				// An existing but invalid video is deleted and fetched again, a missing one is
				// fetched, and a valid one is kept.
				if (!AppInfo.isLocalOrRemoteVideoValid(videoFile.getAbsolutePath(), this)) {
					videoFile.delete();
					downloadVideo();
				}
			} else {
				downloadVideo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// On the first run SHOW_RENEW is false, so it is only set and no check happens; later runs
		// check unless NOT_TIP_VERSION holds exactly the current version name.
		if (PrefsHelper.getInstance().getBoolean("SHOW_RENEW")) {
			// 获取不提示版本号
			if (!TextUtils.isEmpty(PrefsHelper.getInstance().getString("NOT_TIP_VERSION"))) {
				if (!PrefsHelper.getInstance().getString("NOT_TIP_VERSION").equals(AppInfo.getVersionName())) {
					// 后台检查版本更新
					checkVersion();
				}
			} else {
				// 后台检查版本更新
				checkVersion();
			}
		} else {
			PrefsHelper.getInstance().putBoolean("SHOW_RENEW", true);
		}

		// 检查未完成的作画任务
		try {
			ThreadPoolOperator.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// The list is kept in the repairedPics field because startPaintingTask reads
					// its entries by index on another pool thread.
					repairedPics = RepairedPicDao.getInstance().queryUnfinishedPics();
					for (int i = 0; i < repairedPics.size(); i++) {
						// A STARTED task is resumed only while AppConfig.isOfflineCacheEnabled is
						// false; with STARTED tasks at indexes 1 and 3, selectedIndex becomes 1
						// and a run starts, then it becomes 3 and a second run starts.
						if (repairedPics.get(i).getPaintingsStatus().equals("STARTED") && !AppConfig.isOfflineCacheEnabled) {
							selectedIndex = i;
							DebugLog.info("有任务");
							startPaintingTask();
						}
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		DebugLog.info("新用户" + isNewUser + "---" + AppConfig.isShowAdEnabled + "---" + PrefsHelper.getInstance().getBoolean("HOME_personality_SHOW") + "----" + UserSessionManager.getCurrentUser().isNewUser());
		// HOME_personality_SHOW is consumed once: it and Floating_Window_INIT are both reset, then
		// either the trial paintings load in the background while the tabs reload, or the painting
		// screen opens when AppConfig.isCacheEnabled is false.
		if (PrefsHelper.getInstance().getBoolean("HOME_personality_SHOW")) {
			PrefsHelper.getInstance().putBoolean("Floating_Window_INIT", false);
			PrefsHelper.getInstance().putBoolean("HOME_personality_SHOW", false);
			if (AppConfig.isCacheEnabled){
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppConfig.freePaintingList = MeituApi.getInstance().getTrialPaintingsByTag(AppConfig.beautyCategoryLabel);
                        } catch (AppException e) {
                        }

                    }
                });
                // Runs right away and does not wait for the trial-paintings request above to fill
                // AppConfig.freePaintingList.
                homeTabView.reloadFragments();
            }else {
                Intent personal = new Intent(this, AIPaintingActivity.class);
                startActivity(personal);
            }

		} else {
			// A set Floating_Window_INIT means this launch only clears it; otherwise
			// AppConfig.isRewardEnabled is copied from the Floating_Window_Pop preference.
			if (PrefsHelper.getInstance().getBoolean("Floating_Window_INIT")) {
				PrefsHelper.getInstance().putBoolean("Floating_Window_INIT", false);
			} else {
				AppConfig.isRewardEnabled = PrefsHelper.getInstance().getBoolean("Floating_Window_Pop");
			}

			//判断手机品牌是否是小米、华为、VIVO、OPPO、荣耀
			String brand = Build.MANUFACTURER;
			// The notification prompt applies only to five manufacturers, compared against
			// Build.MANUFACTURER with exact, case-sensitive strings.
			boolean isXiaomi = brand.equals("Xiaomi");
			boolean isHuawei = brand.equals("HUAWEI");
			boolean isVivo = brand.equals("vivo");
			boolean isOppo = brand.equals("OPPO");
			boolean isHonor = brand.equals("HONOR");
			boolean isShowNotification = isXiaomi || isHuawei || isVivo || isOppo || isHonor;
			if (isShowNotification) {
				// SHOW_NOTIFICATION is set to false before the prompt shows, so the prompt appears
				// at most once until that preference is set again; the system settings page opens
				// from the dialog's onDismiss callback.
				if (PrefsHelper.getInstance().getBoolean("SHOW_NOTIFICATION")){
					 if (!NotificationUtil.areNotificationsEnabled(this)) {
						 PrefsHelper.getInstance().putBoolean("SHOW_NOTIFICATION",false);
						 CommonDialog dialog = new CommonDialog(this,"", "申请您的允许通知权限，是为了向您推荐最新应用消息，请允许我们获取您的通知权限。",  new ActionCallback() {
							 @Override
							 public void onConfirm() {

							 }

							 @Override
							 public void onDismiss() {
								// 打开系统设置页面
								NotificationUtil.openNotificationSettings(HomeActivity.this);
							 }
						 });
						 dialog.show();
	                 }
				}
			}
		}
		// 检查是否需要显示未成年弹窗
		if (PrefsHelper.getInstance().getBoolean("SHOW_UNDERAGE_DIALOG")) {
			PrefsHelper.getInstance().putBoolean("SHOW_UNDERAGE_DIALOG", false); // 防止重复弹出
			// Dismissing opens the parental password screen with request code 1001;
			// onActivityResult hands that result to the current tab fragment.
			AdultDialog dialog = new AdultDialog(this, new ActionCallback() {
				@Override
				public void onConfirm() {

				}
				@Override
				public void onDismiss() {
					// 跳转到密码输入页面
					Intent intent = new Intent(HomeActivity.this, ParentalPasswordActivity.class);
					startActivityForResult(intent, 1001);
				}
			});
			dialog.show();
		}
		// Reached only when nothing above threw, so an early exception in onCreate leaves the
		// connection unopened.
		ConnectionManager.getInstance().connect();
		
		} catch (Exception e) {
			// The recovery only looks up homeTabView again when it was never assigned, so later
			// calls such as onResume and onPause have a view to work with.
			Log.e("HomeActivity", "onCreate方法执行异常: " + e.getMessage(), e);
			// 如果初始化过程中出现异常，尝试恢复基本功能
			try {
				if (homeTabView == null) {
					homeTabView = (HomeTabView) findViewById(R.id.homeTabView);
					if (homeTabView != null) {
						homeTabView.setNewUser(isNewUser);
					}
				}
			} catch (Exception e2) {
				Log.e("HomeActivity", "恢复基本功能失败: " + e2.getMessage());
			}
		}
	}
	
	// 保存修复结果的方法
	public final void saveRepairedResult(RepairedPIC repairedPIC, JSONObject responseData, boolean isLastResult, int index) {
		Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
		// audio和image以base64形式返回
		byte[] audio = Base64.decode(responseData.optString("audio"), Base64.DEFAULT);
		// Both audio and image arrive as base64 text in responseData and are decoded before any
		// file is written.
		byte[] img = Base64.decode(responseData.optString("image"), Base64.DEFAULT);
		// Each image file is named by the current time in milliseconds and written to the repaired
		// directory.
		File imgFile = new File(StorageUtils.getExternalFilesSubDir("repaired"), System.currentTimeMillis() + ".png");
		FileOutputStream foutPic = null;
		try {
			foutPic = new FileOutputStream(imgFile);
			foutPic.write(img);
		} catch (Exception e) {
			// A failed image write marks the record FAILED and returns before any audio is written
			// or the status is changed to SUCCESS.
			RepairedPicDao.getInstance().updatePathAndSize(repairedPIC.getPaintingsId(), null, 0, 0, "FAILED");
			return;
		} finally {
			try {
				foutPic.close();
			} catch (Exception e) {
			}
		}
		String subtitle = responseData.optString("subtitle");
		String lyrics = responseData.optString("lyrics");
		List<String> list = new ArrayList<>();
		list.add(imgFile.getAbsolutePath());
		// image_list here always holds exactly one path, stored as a JSON array string.
		repairedPIC.setImage_list(new Gson().toJson(list));
		try {
			// musicConfig must parse as JSON; if it does not, or any later step in this block
			// throws, the lyrics and audio file are skipped but the record still becomes SUCCESS
			// below.
			JSONObject jsonObject = new JSONObject(repairedPIC.getMusicConfig());
			boolean isDiy = jsonObject.optBoolean("isDiy");
			jsonObject.put("lyrics", lyrics);
			jsonObject.put("subtitle", subtitle);
			String subtitleText;
			// A DIY config takes its title from its name; otherwise the title is the text of the
			// first subtitle entry, and an empty result falls back to the current time in
			// milliseconds.
			if (isDiy) {
				subtitleText = jsonObject.getString("name");
			} else {
				if (!TextUtils.isEmpty(subtitle)) {
					JSONArray subtitleArray = new JSONArray(subtitle);
					if (subtitleArray.length() > 0) {
						JSONObject subtitleObject = subtitleArray.getJSONObject(0);
						subtitleText = subtitleObject.getString("text");
					} else {
						subtitleText = null;
					}
				} else {
					subtitleText = null;
				}
			}
			if (TextUtils.isEmpty(subtitleText)) {
				subtitleText = String.valueOf(System.currentTimeMillis());
			}
			// The title is suffixed with the 1-based index, so a subtitle text of Rain at index 0
			// gives Rain-1.mp3.
			File music = new File(StorageUtils.getExternalFilesSubDir("repaired"), subtitleText + "-" + (index + 1) + ".mp3");
			FileOutputStream foutMusic = null;
			try {
				foutMusic = new FileOutputStream(music);
				foutMusic.write(audio);
			} catch (Exception e) {
			} finally {
				try {
					foutMusic.close();
				} catch (Exception e) {
				}
			}
			// A File object is stored, and JSONObject writes it as its path string when serialised
			// just below.
			jsonObject.put("audio", music.getAbsoluteFile());
			repairedPIC.setMusicConfig(jsonObject.toString());
		} catch (Exception e) {
		}
		repairedPIC.setPaintingsStatus("SUCCESS");
		// Only the final result of a batch updates the original row, refreshes history and shows
		// the result; earlier results are inserted as separate rows from a clone.
		if (isLastResult) {//最后一项存入数据库，其他的存进缓存
			RepairedPicDao.getInstance().updateById(repairedPIC);
			refreshHistory();
			RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
			// Cleared here and again on the UI thread below; onCreate resumes STARTED tasks only
			// while this flag is false.
			AppConfig.isOfflineCacheEnabled = false;
			ThreadPoolOperator.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// The history query filtered with tabType 4 is reduced to its SUCCESS entries,
					// which become the painting cache for the result screens.
					HistoryFilter filter = new HistoryFilter();
					filter.tabType = 4;
					List<RepairedPIC> repairedPICS = RepairedPicDao.getInstance().queryHistory(filter);
					List<RepairedPIC> list = new ArrayList<>();
					for (int i = 0; i < repairedPICS.size(); i++) {
						try {
							if (!TextUtils.isEmpty(repairedPICS.get(i).getPaintingsStatus()) && repairedPICS.get(i).getPaintingsStatus().equals("SUCCESS")) {
								list.add(repairedPICS.get(i));
							}

						} catch (Exception e) {
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PaintingCache.getInstance().setPaintings(list);
							AppConfig.isOfflineCacheEnabled = false;
							boolean isFloating = PrefsHelper.getInstance().getBoolean("Floating_Window");
							// 弹出悬浮窗
							if (isFloating) {
								FloatingViewManager.getInstance().showRepairedPic(repairedPIC);
							} else {
								// Without the floating view, the music player opens and receives
								// the record as the serialised date extra.
								RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
								Intent intent = new Intent(HomeActivity.this, MusicPlayerActivity.class);
								intent.putExtra("date", repairedPIC);
								startActivity(intent);
							}
						}
					});
				}
			});

		} else {
			//处理缓存问题
			try {
				// A clone is inserted so each intermediate result keeps its own row, since the
				// same repairedPIC object is reused and overwritten for the next array element.
				RepairedPIC cloneRepairedPIC = (RepairedPIC) repairedPIC.clone();
				RepairedPicDao.getInstance().insertPic(cloneRepairedPIC);
			} catch (CloneNotSupportedException e) {

			}
		}
	}
	
	/**
	 * 显示升级对话框
	 */
	public final void showUpdateDialog(VersionResult result){
		// Windows-style line breaks in the notes become HTML breaks in the dialog text, which
		// starts with a fixed heading line.
		String newversion = result.getClientVersion();
		String updatecontent = result.getNotes();

		String msgText = updatecontent.replace("\r\n", "<br/>");

		StringBuffer sb = new StringBuffer();
		sb.append("新版本更新内容：\r\n");
		sb.append(updatecontent.replace("\r\n", "<br/>"));
		// The APK download starts on a pool thread from the dialog's onDismiss callback, after a
		// toast; onConfirm does nothing.
		UpgradeDialog dialog = new UpgradeDialog(this, newversion, sb.toString(), new ActionCallback() {
			@Override
			public void onDismiss() {
				ToastUtils.showToastInApp(getString(R.string.notimana_update_content));
				ThreadPoolOperator.getInstance().execute(new ApkDownloadTask(result.getClientUrl()));
			}

			@Override
			public void onConfirm() {
			}
		});

		dialog.show();

	}
	
	/**
	 * 刷新首页Tab
	 */
	public void refreshHomeTab(){
		// The new-user guide shows only when both isNewUser and AppConfig.isShowAdEnabled are true
		// and the tab view exists.
		if (isNewUser && AppConfig.isShowAdEnabled){
			if (homeTabView != null) {
				homeTabView.showNewUserGuide();
			}
		}
	}
	
	/**
	 * 显示付费引导页
	 */
	public final void showPayGuideIfNeeded() {
			// The first-install path runs once: JUMP_PAY is cleared whether or not the pay screen
			// then opens.
			if (getIntent().getBooleanExtra("extra_is_first_install", false) && PrefsHelper.getInstance().getBoolean("JUMP_PAY")) {
				DebugLog.info("跳转购买页面1");
				PrefsHelper.getInstance().putBoolean("JUMP_PAY", false);
				if (UserSessionManager.isLoggedIn() && !UserSessionManager.isVip()) {
					// Today's yyyy-MM-dd key is recorded, so the daily branch below will not open
					// the pay screen again on the same day.
					String dayKey = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
					PreferenceHelper.putPreference(AppConfig.PrefKeys.popPurchaseDayKey, dayKey);
					Intent intent;
					// The channel check picks one of two pay screens; the result of request 16
					// returns to onActivityResult, which then calls jumpToDefaultFeature.
					if (EnvUtils.isGoogleChannel()) {
						intent = new Intent(HomeActivity.this, GooglePayActivity.class);
					} else {
						intent = new Intent(HomeActivity.this, PayVipActivity.class);
					}
					intent.putExtra("PAY_TYPE", 0);
					intent.putExtra("extra_order_from", "照片变性别");
					intent.putExtra("extra_is_first_install", true);
					intent.putExtra("extra_order_from", "照片变性别");
					startActivityForResult(intent, 16);
					overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
				}
			}else {
				if (SessionState.sellPackageList != null && SessionState.sellPackageList.size() > 0) {
					// The daily popup also needs the session value dailyFirstimePopPurchase to
					// equal the string 1; a missing key throws, and onCreate's guard around this
					// call catches it.
					if (UserSessionManager.isLoggedIn() && !UserSessionManager.isVip()) {
						// 每日首次进入时弹出购买页
						if (SessionState.sessionCache.get("dailyFirstimePopPurchase").equals("1")) {
							String dayKey = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
							String lastPopTimeStr = (String) PreferenceHelper.getPreference(AppConfig.PrefKeys.popPurchaseDayKey, "");

							// The screen opens at most once per calendar day, because after the
							// first popup the stored day key matches today.
							if (!dayKey.equals(lastPopTimeStr)) {
								Intent intent;
								if (EnvUtils.isGoogleChannel()) {
									intent = new Intent(HomeActivity.this, GooglePayActivity.class);
								} else {
									intent = new Intent(HomeActivity.this, PayVipActivity.class);
								}
								DebugLog.info("跳转购买页面2");
								intent.putExtra("PAY_TYPE", 0);
								intent.putExtra("extra_order_from", "主页直接充值");
								intent.putExtra("JUMP_TYPE", "oldUser");
								intent.putExtra("extra_order_from", "照片变性别");
								startActivity(intent);
								overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
								// The day is recorded only after the pay screen has been started.
								PreferenceHelper.putPreference(AppConfig.PrefKeys.popPurchaseDayKey, dayKey);
							}
						}
					}
				}
			}
	}

	/**
	 * 跳转到默认应用
	 * @return 是否有跳转默认功能
	 */
	public final boolean jumpToDefaultFeature() {
		// Only one app channel, matched exactly, can jump straight into a feature; any other
		// channel returns false at once.
		String curChannel = AppTu.getInstance().getChannel();
		boolean isTTChannel = curChannel.equals("toutiao");
		if (!isTTChannel) {
			return false;
		}
		if (UserSessionManager.getCurrentUser() == null) {
			return false;
		}
		String userChannel = UserSessionManager.getCurrentUser().getRegSubChannel();
		// The config maps feature names to arrays of channel fragments, and a user sub-channel
		// that contains any fragment triggers that feature.
		String json = SessionState.sessionCache.get("MEITU_ENTER_DEFAULT_FEATURE");
		if (TextUtils.isEmpty(userChannel)) {
			return false;
		}
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String featureName = iterator.next();
				JSONArray jsonArray = jsonObject.optJSONArray(featureName);
				if (jsonArray == null) {
					continue;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					String channel = jsonArray.optString(i);
					if (TextUtils.isEmpty(channel)) {
						continue;
					}
					// 判断渠道是否在调起跳转的列表里
					if (userChannel.contains(channel)) {
						// Known names map to fixed type codes for openRepairPreview, such as
						// restore to 65537 and pencil to 65552; a matching but unknown name leaves
						// -1, and the search moves on to the next entry.
						int type = -1;
						if (featureName.equals("restore")) {
							type = 65537;
						} else if (featureName.equals("colour")) {
							type = 65538;
						} else if (featureName.equals("amp")) {
							type = 65539;
						} else if (featureName.equals("style")) {
							type = 65540;
						} else if (featureName.equals("motion")) {
							type = 65541;
						} else if (featureName.equals("cartoon")) {
							type = 65542;
						} else if (featureName.equals("age")) {
							type = 65543;
						} else if (featureName.equals("gender")) {
							type = 65544;
						} else if (featureName.equals("paper")) {
							type = 65545;
						} else if (featureName.equals("pencil")) {
							type = 65552;
						} else if (featureName.equals("matting")) {
							type = 65555;
						} else if (featureName.equals("facescore")) {
							type = 65556;
						} else if (featureName.equals("lineDrawing")) {
							type = 65573;
						} else if (featureName.equals("paintings")) {
							// paintings is the only entry that opens the painting screen instead
							// of the preview screen.
							Intent intent = new Intent(this, com.obvetro.meitubao.view.activity.AIPaintingActivity.class);
							startActivity(intent);
							return true;
						}
						if (type != -1) {
							openRepairPreview(type);
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Malformed config is logged and treated as no jump, so the method returns false.
			DebugLog.error("异常 e=" + e.getMessage());
		}
		return false;
	}

	public final void downloadVideo() {
		// The whole video directory is emptied first, so only the current promo file stays there;
		// both callbacks are empty, so the outcome is not reported.
		StorageUtils.delete(StorageUtils.getExternalFilesSubDir("video").getAbsoluteFile(), true);
		DownloadRequest request = new DownloadRequest(videoFile.getAbsolutePath(), videoUrl);
		FileDownloadThread thread = new FileDownloadThread(request, new DownloadCallback() {
			@Override
			public void onSuccess(String filePath) {
			}

			@Override
			public void onFailure(String errorMessage) {

			}
		});
		thread.start();
	}

	public List<RepairedPIC> repairedPics;

	public final void startPaintingTask() {
		// Copied now because onCreate's loop may assign selectedIndex again before the worker
		// below reads it.
		final int taskIndex = selectedIndex;
		// With the floating window enabled, it is created on the UI thread showing a connecting
		// message at 0 percent before the socket starts.
		if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
			//弹出悬浮窗
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DebugLog.info("添加");
					FloatingViewManager.getInstance().init();
					FloatingViewManager.getInstance().setMessageText("连接中");
					FloatingViewManager.getInstance().setProgress("0");

				}
			});
		}

		ThreadPoolOperator.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				RepairedPIC repairedPIC = repairedPics.get(taskIndex);
				// 初始化Socket连接
				String controlNetType = repairedPIC.getControlNetType();
				int timeout;
				// Video tasks use AppConfig.readTimeoutSec, Music tasks use writeTimeoutSec, and
				// every other or empty type uses connectTimeoutSec as the socket's timeout
				// argument.
				if (!TextUtils.isEmpty(controlNetType) && controlNetType.equals("Video")){
					timeout = AppConfig.readTimeoutSec;
				}else if (!TextUtils.isEmpty(controlNetType) && controlNetType.equals("Music")){
					timeout = AppConfig.writeTimeoutSec;
				}else {
					timeout = AppConfig.connectTimeoutSec;
				}
				PaintTaskSocket.getInstance().start(HomeActivity.this, repairedPics.get(taskIndex).getPaintingsId(), new PaintTaskSocket.TaskListener() {
					@Override
					public void onConnected() {
					}
					
					@Override
					public void onStarted(String task_id) {
					}
					
					@Override
					public void onQueued(int position, String total_count) {
					}
					
					@Override
					public void onPacking() {
					}
					
					@Override
					public void onProgress(@NonNull String percent) {
					}
					
					@Override
					public void onSuccess(@NonNull TextToImagInfo result, @NonNull String paintingId) {


						List<String> images = new ArrayList<>();
						// A non-empty output_video means a video result: the base64 is written to
						// an .mp4, and a thumbnail taken from it is saved as a JPEG at quality
						// 100, serving as both the image list and the original path.
						if (!TextUtils.isEmpty(result.getOutput_video())){
							repairedPIC.setPaintingsStatus("SUCCESS");
							String videoPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".mp4").getAbsolutePath();
							StorageUtils.writeBase64ToFile(result.getOutput_video(),videoPath);
							Bitmap videoThumbnail = ImageUtils.getVideoThumbnail(videoPath, 2000, 2000);
							String author = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
							StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, videoThumbnail, author);
							images.add(author);
                            String imageListJson = new Gson().toJson(images);
							repairedPIC.setImage_list(imageListJson);
							// A null thumbnail leaves the dimensions unset, and the database
							// update below then stores 0 by 0.
							if (videoThumbnail!=null){
								repairedPIC.setBitmap_width(videoThumbnail.getWidth());
								repairedPIC.setBitmap_height(videoThumbnail.getHeight());
							}
							if (result.getMeta_data() != null) {
                                repairedPIC.setMeta_data(result.getMeta_data());
							}
							repairedPIC.setControlNetType("Video");
							repairedPIC.setOriginal_path(author);
							if (repairedPIC != null) {
								repairedPIC.setPaintingsTitle(repairedPIC.getPaintingsTitle());
								repairedPIC.setVideoPath(videoPath);
								repairedPIC.setDescribe(repairedPIC.getDescribe());
								repairedPIC.setPaintingsId(repairedPIC.getPaintingsId());
							}
							// For non-VIP users, loginUser is called again on a new thread;
							// failures are only printed.
							if (!UserSessionManager.isVip()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
							Bundle bundle = new Bundle();
							bundle.putInt("status", 0);
							bundle.putString("type", "文字转画作");
							bundle.putSerializable("repairedPIC", repairedPIC);
							if (videoThumbnail != null) {
								RepairedPicDao.getInstance().updateRepairedPic(repairedPIC.getPaintingsId(), videoThumbnail.getWidth(), videoThumbnail.getHeight(), "SUCCESS", author, null, "", imageListJson, videoPath, result.getMidjourney_info(), "", repairedPIC.getMeta_data());
							} else {
								RepairedPicDao.getInstance().updateRepairedPic(repairedPIC.getPaintingsId(), 0, 0, "SUCCESS", author, null, "", imageListJson, videoPath, result.getMidjourney_info(), "", repairedPIC.getMeta_data());
							}
							//文字转画作
							if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
								//弹出悬浮窗
								FloatingViewManager.getInstance().showRepairedPic(repairedPIC);
							} else {
								// The result screen gets a one-item PaintingCache holding this
								// record, filled just before the screen starts.
								Intent intent = new Intent(HomeActivity.this, UnlockPaintingsNewActivity.class);
								intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
								intent.putExtra("SHOW_AGAIN", 1);
								List<RepairedPIC> list = new ArrayList<>();
								list.add(repairedPIC);
                                PaintingCache.getInstance().setPaintings(list);
								intent.putExtra("type", 0);
								intent.putExtra("FREE_DOWNLOAD", true);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("FREE_LOOK", true);
								startActivity(intent);
							}
						}else if (repairedPIC.getResourceType() == 6) {
							if (!TextUtils.isEmpty(result.getOutput())) {
								try {
									JSONArray jsonArray = new JSONArray(result.getOutput());
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray.getJSONObject(i);
										if (obj != null) {
											if (i == jsonArray.length() - 1) {
												saveRepairedResult(repairedPIC, obj, true, i);
											} else {
												saveRepairedResult(repairedPIC, obj, false, i);
											}
										}
									}
								} catch (JSONException e) {
								}
							}
						} else {
							// 将base64编码的图片保存为文件并返回路径列表
							String clothes = null;
							// Each base64 image is saved under the repaired directory, and an
							// optional additional image is saved as a JPEG whose path is stored
							// with the record.
							if (result.getImage_list() != null) {
								File repairDir = StorageUtils.getExternalOrInternalDir("repaired");
								List<String> imagePaths = StorageUtils.saveBase64ImagesToFiles(result.getImage_list(), "ai_painting", repairDir);
								images.addAll(imagePaths);
								if (result.getAdditional_img() != null) {
									Bitmap decodeBase64Bitmap = ImageUtils.decodeBase64Bitmap(result.getAdditional_img());
									String path = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
									StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeBase64Bitmap, path);
									clothes = path;
								}
								// taskInfo is read from repairedPics at the same index that
								// repairedPIC came from at the start of the run.
								RepairedPIC taskInfo = repairedPics.get(taskIndex);
								String imageListJson = new Gson().toJson(images);
								taskInfo.setImage_list(imageListJson);
								taskInfo.setPaintingsStatus("SUCCESS");
								if (result.getMeta_data() != null) {
                                    taskInfo.setMeta_data(result.getMeta_data());
								}
								taskInfo.setPaintingsTitle(taskInfo.getPaintingsTitle());
								taskInfo.setDescribe(taskInfo.getDescribe());
								taskInfo.setPaintingsId(taskInfo.getPaintingsId());
								if (!TextUtils.isEmpty(taskInfo.getOriginal_path())) {
                                    taskInfo.getOriginal_path();
								}
								if (!UserSessionManager.isVip()) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
								// Only the first seed is kept; a missing or empty seed list stores
								// an empty string. The stored width and height are 0 in this
								// branch.
								taskInfo.setSeed(result.getSeed_list() != null && result.getSeed_list().size() > 0 ? result.getSeed_list().get(0) : "");
								Bundle bundle = new Bundle();
								bundle.putInt("status", 0);
								bundle.putString("type", "文字转画作");
								bundle.putSerializable("repairedPIC", taskInfo);
								//文字转画作
								RepairedPicDao.getInstance().updatePaintingsInfo(taskInfo.getPaintingsId(), 0, 0, "SUCCESS", null, clothes, "", imageListJson, result.getMidjourney_info(), taskInfo.getMeta_data());
							} else {
								// A result without an image list marks the task FAILED and removes
								// the floating view; nothing else is shown.
								RepairedPicDao.getInstance().updatePathAndSize(repairedPics.get(taskIndex).getPaintingsId(), null, 0, 0, "FAILED");
								FloatingViewManager.getInstance().removeFloatingView();
								return;
							}
							// Shows repairedPIC, the object read at the start of the run.
							if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
								//弹出悬浮窗
								FloatingViewManager.getInstance().showRepairedPic(repairedPIC);
							} else {
								Intent intent = new Intent(HomeActivity.this, UnlockPaintingsNewActivity.class);
								intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
								intent.putExtra("SHOW_AGAIN", 1);
								List<RepairedPIC> list = new ArrayList<>();
								list.add(repairedPIC);
                                PaintingCache.getInstance().setPaintings(list);
								intent.putExtra("type", 0);
								intent.putExtra("FREE_DOWNLOAD", true);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("FREE_LOOK", true);
								startActivity(intent);
							}
						}
					}
					
					@Override
					public void onFailed(String message, String paintingId) {

						// The failure dialog is built inside runOnUiThread, while the FAILED
						// status below is written outside it, on the callback's thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FloatingViewManager.getInstance().removeFloatingView();
								// Both dialog actions are empty, so the only effect of either
								// button is to close it.
								new FailDialog(HomeActivity.this, "画作制作失败", message, new FailDialog.ActionListener() {
									@Override
									public void onBack() {
									}

									@Override
									public void onClone() {
									}
								}, R.mipmap.iv_painting_fail, paintingId, -1, "再画一张").showDialog();
							}
						});
						RepairedPicDao.getInstance().updatePathAndSize(repairedPics.get(taskIndex).getPaintingsId(), null, 0, 0, "FAILED");

					}
				},timeout);
			}
		});
	}
	/**
	 * 打开智能修复预览页面
	 *
	 * @param type 修复类型
	 */
	public final void openRepairPreview(int type) {
		// extra_type carries the feature code chosen in jumpToDefaultFeature.
		Intent intent = new Intent(this, RepairPreviewActivity.class);
		intent.putExtra("extra_type", type);
		startActivity(intent);
	}
	
	// 检测版本更新
	public final void checkVersion() {
		try {
			// 确保之前的任务已取消
			if (versionCheckTask != null) {
				// Cancelling with interrupt keeps an older check from reaching onPostExecute, so
				// only the newest check can show a dialog; any exception here is swallowed.
				versionCheckTask.cancel(true);
				versionCheckTask = null;
			}
			// 创建并执行新的任务
			versionCheckTask = new VersionCheckTask();
			versionCheckTask.execute();
		} catch (Exception e) {
			// 捕获异常防止崩溃
		}
	}
	
	/**
	 * 刷新首页Fragment状态
	 */
	public final void refreshHomeFragments() {
		try {
			// 获取HomeTabView中的首页Fragment
			Fragment homeFragment = homeTabView.getHomeFragment();
			// Each home variant has its own label re-match method; any other fragment type is left
			// as it is.
			if (homeFragment instanceof HomeFragmentNew) {
				((HomeFragmentNew) homeFragment).selectLabelByMatch();
			}
			if (homeFragment instanceof HomeStaggerdFragment) {
				((HomeStaggerdFragment) homeFragment).selectMatchLabel();
			}

		} catch (Exception e) {
			// 异常处理
		}
	}
	/**
	 * 更新首页选中状态
	 */
	public void updateHomeTab(int index) {
		// 设置选中状态
		if (index == 0) {
			// Index 0 maps here, 1 to the draw tab and 2 to history; any other value leaves the
			// selection unchanged.
			homeTabView.selectHomeTab();
		}
		if (index == 1) {
			homeTabView.selectDrawTab();
		}
		if (index == 2) {
			homeTabView.selectHistoryTab();
		}
	}
	
	/**
	 * 更新主页跟文状态
	 */
	public void updateHomeFollow() {
		homeTabView.refreshStaggerFragment();
	}

	/**
	 * 更新新主页跟文状态
	 */
	public void updateHomeNewFollow() {
		homeTabView.refreshNewHome();
	}

	/**
	 * 更新新主页作画状态
	 */
	public void updateHomeNewPaintingStatus(String paintingId, String status, String message, boolean isTaskChanged, boolean isStarted) {
		// Does nothing while the tab view is unset.
		if (homeTabView != null) {
			homeTabView.updateNewHomeList(paintingId, status, message, isTaskChanged, isStarted);
		}
	}

	/**
	 * 更新主页作画状态
	 */
	public void updateHomePaintingStatus(String paintingId, String status, String message, boolean isTaskChanged, boolean isStarted) {
		if (homeTabView != null) {
			homeTabView.updateHomeList(paintingId, status, message, isTaskChanged, isStarted);
		}
	}
	
	/**
	 * 显示积分奖励对话框
	 */
	public void showPointDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// New users never get this dialog; for other users a stored positive point count
				// shows the reward dialog 2 seconds later, and the count is reset only when it
				// shows.
				if (!UserSessionManager.getCurrentUser().isNewUser()) {
					final int points = (Integer) PreferenceHelper.getPreference("show_comlimentary_point_dialog", 0);
					if (points > 0) {
						// 延迟显示
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								PreferenceHelper.putPreference("show_comlimentary_point_dialog", 0);
								new RewardDialog(HomeActivity.this, points, false).show();
							}
						}, 2000); // 延迟2秒显示
					}
				}
			}
		});
	}
	
	/**
	 * 刷新主页面
	 * 
	 * @param type 要选择的标签名称
	 */
	public void refreshHomeFragment(final String type) {
		// The label name goes to the tab view's search unchanged.
		homeTabView.searchHome(type);
	}
	
	
	/**
	 * The update query runs on AsyncTask's background thread, and the result is handled on the UI
	 * thread.
	 */
	@SuppressLint("StaticFieldLeak")
	public class VersionCheckTask extends AsyncTask<String, Integer, VersionResult>{

		@Override
		public VersionResult doInBackground(String... params) {
			VersionResult versionResult = MeituApi.getInstance().checkAppUpdate();

			return versionResult;
		}

		@Override
		public void onPostExecute(VersionResult versionResult) {
			// A dialog appears only when the result reports a new version and carries a non-empty
			// download URL.
			if (versionResult.isHasNewVersion() && !TextUtils.isEmpty(versionResult.getClientUrl())){
				showUpdateDialog(versionResult);
			}
			
			super.onPostExecute(versionResult);
		}
		
	}
	//社区详情页跳转
	public class PaintingJumpTask implements Runnable {
		public String paintId;

		public PaintingJumpTask(String paintId) {
			this.paintId = paintId;
		}

		@Override
		public void run() {
			// Looks up the painting off the UI thread, then fills PaintingCache and opens the
			// community screen on the UI thread; a null or empty result, or an AppException,
			// leaves the screen as it is.
			try {
				List<RepairedPIC> allPictureById = MeituApi.getInstance().getPaintingsById(paintId);
				if (allPictureById == null || allPictureById.size() == 0) {
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(HomeActivity.this, CommunityPaintingsActivity.class);
							PaintingCache.getInstance().setPaintings(allPictureById);
							intent.putExtra("JUMP_TYPE_ACTIVITY", 0);
							intent.putExtra("type", 0);
							HomeActivity.this.startActivity(intent);
							overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
						}
					});

				}
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}
	//作品详情页跳转
	public class CommunityJumpTask implements Runnable {
		public String paintingId;

		public CommunityJumpTask(String paintingId) {
			this.paintingId = paintingId;
		}

		@Override
		public void run() {
			try {
				// Same flow as PaintingJumpTask but with the user-aware lookup; after navigating
				// it clears the clipboard and sets shouldCheckShare, which onNewIntent clears
				// before starting this task.
				List<RepairedPIC> allPictureById = MeituApi.getInstance().findPaintingByIdAndUser(paintingId);
				if (allPictureById == null || allPictureById.size() == 0) {
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(HomeActivity.this, CommunityPaintingsActivity.class);
							PaintingCache.getInstance().setPaintings(allPictureById);
							intent.putExtra("JUMP_TYPE_ACTIVITY", 0);
							intent.putExtra("type", 0);
							HomeActivity.this.startActivity(intent);
							overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
							AppInfo.clearClipboard(AppTu.getInstance().getAppContext());
							shouldCheckShare = true;
						}
					});
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 999) {
			for (int i = 0; i < permissions.length; i++) {
				if (permissions[i] == "com.oplus.permission.OBTAIN_OAID") {
					int grantResult = grantResults[i];
				}
			}

		}
	}

	public class ApkDownloadTask implements Runnable {
		public String downloadUrl;

		public ApkDownloadTask(String url) {
			this.downloadUrl = url;
		}

		@Override
		public void run() {
			NotificationCompat.Builder nbuilder = null;
			try {
				// When notificationManager is null nothing happens. On Android O and later a
				// notification must post to an existing channel, so the update channel is created
				// first.
				if (notificationManager != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						int importance = NotificationManager.IMPORTANCE_DEFAULT;
						NotificationChannel notificationChannel = new NotificationChannel("update", "消息推送", importance);
						notificationManager.createNotificationChannel(notificationChannel);
					}
					nbuilder = new NotificationCompat.Builder(getApplicationContext(), "update");
					nbuilder.setSmallIcon(R.drawable.app_icon);
					nbuilder.setTicker(getString(R.string.notimana_update_ticker));
					nbuilder.setContentTitle(getString(R.string.notimana_update_title));
					nbuilder.setContentText(getString(R.string.notimana_update_content));
					nbuilder.setNumber(0);
					nbuilder.setAutoCancel(true);
					nbuilder.setOnlyAlertOnce(true);
					// Id 65536 is reused for every progress update and for the final cancel, so
					// there is only ever one update notification.
					notificationManager.notify(65536, nbuilder.build());

					try {
						int downloaded = 0;
						// The download always goes to the same fixed APK file name in the download
						// directory, overwriting an earlier download.
						File istall = new File(StorageUtils.getExternalFilesSubDir("download"), "meitubao.apk");
						URL url = new URL(downloadUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						//设置超时间时
						conn.setConnectTimeout(40000);
						conn.setReadTimeout(20000);
						//设置请求方式
						conn.setRequestMethod("GET");
						//获得结果码
						int code = conn.getResponseCode();
						// Only HTTP 200 downloads; any other status just removes the notification.
						if (code == 200) {

							//请求成功
							try (InputStream inputStream = conn.getInputStream();
								 OutputStream os = new FileOutputStream(istall)) {

								// getContentLength returns -1 when the length is unknown; the
								// percentage then goes negative, and the text hides the sign with
								// Math.abs.
								int size = conn.getContentLength();

								int len;
								byte[] arr = new byte[1024 * 4];

								while ((len = inputStream.read(arr)) > 0) {
									os.write(arr, 0, len);
									downloaded += len;
									// After 40960 of 409600 bytes the percentage is 10.0, shown as
									// 10% with progress 10 of 100.
									float percent = (float) downloaded / size * 100;
									nbuilder.setContentText(Math.abs(Math.round(percent)) + "%");
									//设置进度
									nbuilder.setProgress(100, Math.round(percent), false);
									//把构建好的notification显示出来
									notificationManager.notify(65536, nbuilder.build());
								}
							} finally {
								conn.disconnect();
							}

							// The installer starts only after the streams are closed and the
							// connection is released; any exception cancels the notification
							// without installing.
							notificationManager.cancel(65536);
							Intent intent = AppInfo.buildInstallIntent(HomeActivity.this, istall.getAbsolutePath());
							startActivity(intent);
						} else {
							notificationManager.cancel(65536);
						}
					} catch (Exception e) {
						notificationManager.cancel(65536);
					}
				}
			} catch (Exception e) {
				// 捕获通知相关异常
			}
		}
	}


	@Override
	public void onBackPressed() {
		// The history fragment gets the first chance to consume the back press; only when it
		// declines does the exit logic run.
		HistoryFragment2 historyFragment = homeTabView.getHistoryFragment();
		if (homeTabView != null && historyFragment != null) {
			if (historyFragment.handleBackPress()){
				return;
			}
		}
		long time = System.currentTimeMillis();
		// A first press, or one 3000 ms or more after the last recorded press, shows the hint and
		// records the time; a press within 3 seconds finishes the activity. Because
		// lastBackPressTime starts at 0, the first press always shows the hint.
		if (time - lastBackPressTime >= 3000) {
			Toast.makeText(this, "再次返回退出", Toast.LENGTH_SHORT).show();
			lastBackPressTime = time;
		} else {
			finish();
		}
	}

	// 上次按返回键的时间，3秒内再次按下则退出
	public long lastBackPressTime = 0;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Fragments are refreshed after the framework has applied the new configuration.
		ThemeRefreshUtil.refreshFragmentsOnConfigChange(this, newConfig);
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// 防重复机制：防止同时的两个方法同时处理
		final long currentTime = System.currentTimeMillis();
		if (currentTime - lastNewIntentTime < 500) {
			return; // 500ms内的重复调用直接返回
		}
		lastNewIntentTime = currentTime;
		
		setIntent(intent); // 更新getIntent()返回的Intent
		Uri data = getIntent().getData();
		// Link data carries paintingId and userId as query parameters, whereas the push values
		// below arrive as intent extras.
		if (data != null) {
			String paintingId = data.getQueryParameter("paintingId");
			String userId = data.getQueryParameter("userId");
			if (userId != null && !TextUtils.isEmpty(userId)) {
				if (userId.equals(UserSessionManager.getCurrentUser().getId())) {
					startActivity(new Intent(HomeActivity.this, PublishActivity.class));
				} else {
					// 关闭上次用户的页面
					AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.UserPageActivity");
					// 跳转个人页面
					Intent intent1 = new Intent(HomeActivity.this, UserPageActivity.class);
					// A non-numeric userId throws here and ends onNewIntent before the painting
					// and push handling.
					intent1.putExtra("UserId", Integer.valueOf(userId));
					startActivity(intent1);
				}
			}
			if (paintingId != null) {
				// shouldCheckShare is cleared before the lookup, and CommunityJumpTask sets it
				// again once it has navigated.
				shouldCheckShare = false;
				ThreadPoolOperator.getInstance().execute(new CommunityJumpTask(paintingId));
			}

		}
		if (intent != null) {
			String paintId = intent.getStringExtra("paintId");
			if (paintId != null) {
				ThreadPoolOperator.getInstance().execute(new PaintingJumpTask(paintId));
			}
			String webUrl = intent.getStringExtra("webUrl");
			if (webUrl != null) {
				new WebDialog(this, webUrl, new WebDialog.DismissListener() {
					@Override
					public void onDismiss() {

					}
				}).show();
			}
			String pushId = intent.getStringExtra("pushId");
			if (paintId != null) {
				ThreadPoolOperator.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						try {
							MeituApi.getInstance().reportPushClick(pushId);
						} catch (Exception e) {
						}
					}
				});
			}
			try {
				int type = intent.getIntExtra("type", -1);
				// Type 21 switches to the home tab and re-matches its label; the -1 default and
				// any other type change nothing.
				if (type == 21) {
					updateHomeTab(0);
					refreshHomeFragments();
				}
			} catch (Exception e) {
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Request 16 is the first-install pay screen from showPayGuideIfNeeded, and its result
			// triggers the default-feature jump whatever the resultCode; other codes go to the
			// current tab fragment.
			if (requestCode==16){
				jumpToDefaultFeature();
			}else {
				if (homeTabView != null) {
					Fragment currentFragment = homeTabView.getCurrentFragment();
					if (currentFragment != null) {
						currentFragment.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// 恢复悬浮窗显示
		FloatingViewManager.getInstance().attachTo(this);
		// 恢复悬浮窗位置
		FloatingViewManager.getInstance().restorePosition();
		// Each AppConfig flag is consumed once and switches tabs, applied in the order history,
		// home, draw; when several are set, the last one wins. resumeFragments runs between the
		// first and second.
		if (AppConfig.isHotfixEnabled) {
			AppConfig.isHotfixEnabled = false;
			updateHomeTab(2);
		}
		homeTabView.resumeFragments();
		if (AppConfig.isBannerEnabled) {
			AppConfig.isBannerEnabled = false;
			updateHomeTab(0);
		}
		if (AppConfig.isPopupEnabled) {
			AppConfig.isPopupEnabled = false;
			updateHomeTab(1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with resumeFragments in onResume.
		homeTabView.pauseFragments();
	}
	
	@Override
	public void onDestroy() {
		// 清除静态实例引用
		instance = null;
		// instance was cleared before super.onDestroy, so from here the static helpers no longer
		// reach this activity.
		super.onDestroy();
		// 清理版本检查任务
		if (versionCheckTask != null) {
			// Cancelling keeps onPostExecute from showing an update dialog on the destroyed
			// screen.
			versionCheckTask.cancel(true);
			versionCheckTask = null;
		}
		// 清理Handler引用，防止内存泄漏
		if (refreshHandler != null) {
			try {
				// 移除所有待处理的消息
				refreshHandler.removeCallbacksAndMessages(null);
			} catch (Exception e) {
				// 忽略清理异常
			}
			// With these fields null, refreshHistory would rebuild them, but its isDestroyed check
			// returns first once destruction has begun.
			refreshHandler = null;
		}
		historyRefreshTask = null;
	}

	public void updateHomeModel(LocalResource localResource){
		if (homeTabView!=null){
			homeTabView.refreshFragments(localResource);
		}
	}

	/**
	 * 刷新历史记录
	 */
	public void refreshHistory() {
		// 检查Activity是否已被系统销毁，避免在销毁过程中操作
		if (isFinishing() || isDestroyed()) {
			// Calls made once the activity is finishing or destroyed are ignored.
			return;
		}
		// 检查handler和task是否已被清理
		Handler currentHandler = refreshHandler;
		// Local copies are taken so the rest of the method works with one pair even if the fields
		// are replaced meanwhile.
		Runnable currentTask = historyRefreshTask;
		if (currentHandler == null || currentTask == null) {
			// 如果已被清理，重新初始化
			try {
				if (refreshHandler == null) {
					refreshHandler = new Handler();
				}
				if (historyRefreshTask == null) {
					historyRefreshTask = new Runnable() {
						@Override
						public void run() {
							try {
								if (homeTabView != null && homeTabView.getHistoryFragment() != null) {
									homeTabView.getHistoryFragment().refreshData();
								}
							} catch (Exception e) {
								Log.e("HomeActivity", "刷新历史记录失败: " + e.getMessage());
							}
						}
					};
				}
				currentHandler = refreshHandler;
				currentTask = historyRefreshTask;
			} catch (Exception e) {
				Log.e("HomeActivity", "Handler初始化失败: " + e.getMessage());
				return;
			}
		}
		
		// 再次检查确保不为空
		if (currentHandler == null || currentTask == null) {
			Log.e("HomeActivity", "Handler初始化后仍为null，放弃刷新");
			return;
		}
		
		// 防抖机制：多次调用只触发一次刷新
		final long currentTime = System.currentTimeMillis();
		
		// With the 400 ms window: a call at 0 ms posts a reload for 100 ms; a call at 150 ms
		// replaces it with one at 550 ms; a call at 300 ms replaces that with one at 700 ms; a
		// call at 500 ms is past the window, records 500 and replaces the pending reload with one
		// at 600 ms.
		if (currentTime - lastRefreshTime < REFRESH_DEBOUNCE_DELAY) {
			// 如果距离上次刷新时间不足防抖延时，取消之前的任务并重新设置
			try {
				currentHandler.removeCallbacks(currentTask);
				currentHandler.postDelayed(currentTask, REFRESH_DEBOUNCE_DELAY);
			} catch (Exception e) {
				Log.e("HomeActivity", "refreshHistory防抖处理异常: " + e.getMessage());
			}
		} else {
			// 立即更新上次刷新时间
			lastRefreshTime = currentTime;
			// 移除之前可能存在的延时任务
			try {
				currentHandler.removeCallbacks(currentTask);
				// 设置新的延时任务
				currentHandler.postDelayed(currentTask, 100); // 100ms 的小延时
			} catch (Exception e) {
				Log.e("HomeActivity", "refreshHistory执行异常: " + e.getMessage());
			}
		}
	}

	public void refreshUserInfo() {
		try {
			// Does nothing when the user fragment is absent; any exception is discarded.
			if (homeTabView != null && homeTabView.getUserFragment() != null) {
				homeTabView.getUserFragment().refreshUserState();
			}
		} catch (Exception e) {
		}
	}

	public void refreshTabFragment(){
		try {
			homeTabView.refreshUserFragment();
		}catch (Exception e){

		}
	}

	public class TabelAdapter extends RecyclerView.Adapter<TabelHolder> {
		public List<IndividuationTableInfo> tabList = new ArrayList<>();

		@Override
		@SuppressLint("UseCompatLoadingForDrawables")
		public void onBindViewHolder(TabelHolder holder, @SuppressLint("RecyclerView") int position) {
			// Rows bind from tabList by position; the image URL gets query parameters for a 300 px
			// resize, WebP format and quality 80.
			IndividuationTableInfo info = tabList.get(position);
			if (!TextUtils.isEmpty(info.getTabImage())) {
				DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 4);
				String ossParams = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", 300);
				String imageUrl = info.getTabImage() + ossParams;
				// Integer.MIN_VALUE for both sizes is Glide's Target.SIZE_ORIGINAL, so the
				// processed image loads at its own pixel size, and all cache variants are kept on
				// disk.
				GlideHelper.withContext(AppTu.getInstance()).load(imageUrl).override(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).into(holder.ivPaintings);
			}
			// 根据当前选中的标签切换选中图标
			if (!TextUtils.isEmpty(selectedTabName)) {
				// selectedTabName is activity-wide, so only rows whose name equals it show the
				// selected icon; a null or empty name shows every row as unselected.
				if (selectedTabName.equals(info.getTabName())) {
					holder.ivSelectStatus.setImageDrawable(getResources().getDrawable(R.mipmap.iv_home_label_select));
				} else {
					holder.ivSelectStatus.setImageDrawable(getResources().getDrawable(R.mipmap.iv_home_label_noselect));
				}
			} else {
				holder.ivSelectStatus.setImageDrawable(getResources().getDrawable(R.mipmap.iv_home_label_noselect));
			}
			holder.tvMsg.setText(info.getTabName());
			holder.cliPain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 再次点击已选中的标签则取消选中
					if (!TextUtils.isEmpty(selectedTabName)) {
						// Tapping a different row selects it, and tapping the selected row clears
						// the name to an empty string; every row is then rebound so the icons
						// match.
						if (!selectedTabName.equals(info.getTabName())) {
							selectedTabName = info.getTabName();
							notifyDataSetChanged();
						} else {
							selectedTabName = "";
							notifyDataSetChanged();
						}
					} else {
						selectedTabName = info.getTabName();
						notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public TabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Rows are inflated from home_item_layout5 without attaching, since RecyclerView adds
			// them itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_layout5, parent, false);
			return new TabelHolder(view);
		}

		@Override
		public int getItemCount() {
			return tabList.size();
		}
	}

	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		public int space;
		public int leftSpace;

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Every item gets space on the top, bottom and right, but leftSpace on the left; both
			// fields default to 0 until set.
			int itemSpace = space;
			outRect.top = itemSpace;
			outRect.bottom = itemSpace;
			outRect.right = itemSpace;
			outRect.left = leftSpace;
		}
	}

	public class TabelHolder extends RecyclerView.ViewHolder {
		public ImageView ivPaintings;
		public TextView tvMsg;
		public ConstraintLayout cliPain;
		public ImageView ivSelectStatus;

		public TabelHolder(View view) {
			super(view);
			// Views are looked up once per holder and reused on every bind.
			ivPaintings = (ImageView) view.findViewById(R.id.iv_paintings);
			tvMsg = (TextView) view.findViewById(R.id.tv_msg);
			cliPain = (ConstraintLayout) view.findViewById(R.id.cli_pain);
			ivSelectStatus = (ImageView) view.findViewById(R.id.iv_selectstatus);
		}
	}
}
