/*
 * Runs the old-photo restore screen. It lets the user pick one of four repair tabs and, on the
 * face tab, a secondary feature, then sends the photo to a remote repair task, a crop screen that
 * leads to matting or motion screens, or manual crease repair. initViews finds the restore tool
 * entry whose point costs gate the make button, then binds views before building dialogs and the
 * tab strip. selectedTab, featureMode and repairMode decide both the route in handleMakeClick and
 * the task flags in submitRepairTask. currentPath, currentPath2 and originalPath2 track which
 * image file is shown, sent onward or restored on back.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.CropActivity;
import com.obvetro.meitubao.view.activity.ManualRepairActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.StrategyNewActivity;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CreaseRepairDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 老照片修复界面
 * 
 */
public class RepairRestoreActivity extends RepairBaseActivity {
	public TextView changeBgText;
	public TextView motingPhotoText;
	public TextView automaticRepairText;
	public TextView creaseRepairText;
	public ConstraintLayout nowRepairLayout;
	public ConstraintLayout coloringLayout;
	public ConstraintLayout changeBgLayout;
	public ConstraintLayout motingPhotoLayout;
	public ConstraintLayout creaseRepairLayout;
	public ConstraintLayout automaticRepairLayout;
	public TextView nowRepairText;
	public TextView coloringText;
	/**
	 * originalPath2 keeps the path the screen opened with so onBackPressed can reset to it;
	 * currentPath2 is the working image path that crop, manual repair and again-pic results
	 * overwrite and that startCrop2 receives.
	 */
	public String originalPath2;
	public String currentPath2;
	public LinearLayout repairHeadLayout;
	/**
	 * Read from the EXTRA_FROM_VIDEO_FRAME intent extra in initViews and false when the extra is
	 * absent.
	 */
	public boolean fromVideoFrame = false;

	public RepairRestoreActivity() {
		this.nextActivity = null;
	}

	public RecyclerView recycler;// 底部功能框列表
	/**
	 * boxIcons and boxTitles are parallel arrays indexed by tab position; getItemCount uses
	 * boxTitles' length, so both must keep the same length or onBindViewHolder indexes past
	 * boxIcons.
	 */
	public Integer[] boxIcons = { R.drawable.repair_box, R.drawable.scratch_box, R.drawable.head_box, R.drawable.collective_box };// 底部图标
	public String[] boxTitles = { "智能修复", "划痕专修", "脸部精修", "集体照修复" };// 底部文字
	public TextView hintText;
	/**
	 * Tab index: 0 smart repair, 1 scratch repair, 2 face refine, 3 group photo, matching the
	 * order of boxTitles.
	 */
	public int selectedTab = 0;
	/**
	 * Indexed like the tabs, but setTab only shows entries 0 and 3 as hint text.
	 */
	public String[] stepTitles;
	public LinearLayout headLayout;
	public ConstraintLayout againPicLayout;
	public TextView makeButton;
	// 现有的修复模式
	public int nowRepairMode = 0;
	/**
	 * Mode values compared against featureMode, which is only consulted when selectedTab is 2.
	 */
	public int coloringMode = 1;
	public int changeBgMode = 2;
	public int motingPhotoMode = 3;
	// 功能二级模式
	public int featureMode = nowRepairMode;

	public int repairMode = 0;// 划痕专修类型（0自动 1折痕修复）

	/**
	 * The crop result (code 1003) starts nextActivity with resultRequestCode, so callers set
	 * resultRequestCode to one of these before calling startCrop2.
	 */
	public final int motionRequestCode = 1001;
	public final int mattingRequestCode = 1002;
	public int resultRequestCode;//返回码

	public UpdateNumberBroadcast updateReceiver;
	public ExecuteDialog promptDialog;
	public AdProgressDialog progressDialog;
	/**
	 * Set when the rewarded ad grants its reward and cleared on close, so closing the ad retries
	 * the make flow at most once per reward.
	 */
	public boolean adRewarded = false;

	@Override
	public void initViews() {
		// Takes the first toolbox entry of type TYPE_RESTORE; its cost points are read when the
		// make button is pressed.
		if (AppConfig.toolboxList != null) {
			for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
				if (AppConfig.toolboxList.get(i).getType().equals("TYPE_RESTORE")) {
					toolInfo = AppConfig.toolboxList.get(i);
					break;
				}
			}
		}

		// Without a restore entry there is no cost to check against, so the screen is closed.
		if (toolInfo == null) {
			ToastUtils.showToastInApp("初始化失败");
			finish();
		}
		fromVideoFrame = getIntent().getBooleanExtra("EXTRA_FROM_VIDEO_FRAME", false);
		// bindViews must run first because initRepairViews uses recycler, hintText and the other
		// fields it fills.
		bindViews();
		initRepairViews();
	}

	@Override
	public boolean needSquareCrop() {
		return false;
	}

	@Override
	public boolean needWholeCrop() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.act_repair_restore2;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.cli_pay_integral:
			Intent intent2 = new Intent(this, PayVipActivity.class);
			intent2.putExtra("PAY_TYPE", 1);
			intent2.putExtra("extra_order_from", "老照片修复");
			startActivity(intent2);
			overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
			break;
		case R.id.cli_make2:
			// With offline cache enabled, the make button only shows promptDialog and skips every
			// login and point check below.
			if (AppConfig.isOfflineCacheEnabled) {
				if (promptDialog != null) {
					promptDialog.show();
				}
			} else {
				String userPhone = UserSessionManager.getCurrentUser() != null ? UserSessionManager.getCurrentUser().getPhoneNumber() : null;
				String umengChannel = AppUtil.getMetaDataString("UMENG_CHANNEL");
				boolean isHuawei = umengChannel.equals("huawei");
				// On the huawei channel a user with no phone number is sent to one-key login
				// instead of making.
				if (TextUtils.isEmpty(userPhone) && isHuawei) {
					OneKeyLoginUtil.startOneKeyLogin(RepairRestoreActivity.this);
				} else {
					// On the toutiao channel the flag is cleared before the dialog shows, so the
					// bind-phone prompt appears at most once; dismissing it starts one-key login,
					// and the return stops this click.
					if (umengChannel.equals("toutiao") && TextUtils.isEmpty(userPhone) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
						AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
						BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(RepairRestoreActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
							@Override
							public void onConfirm() {

							}

							@Override
							public void onDismiss() {
								OneKeyLoginUtil.startOneKeyLogin(RepairRestoreActivity.this);
							}
						}, 0);
						bindPhoneDialog.show();
						return;
					}
					if (UserSessionManager.getCurrentUser() == null) {
						ToastUtils.showToastInApp(getString(R.string.no_user_hint));
					} else {
						// Cost depends on VIP status. Example: VIP cost 10, non-VIP cost 15, 12
						// diamonds; a VIP passes (10 <= 12) and goes to handleMakeClick, while a
						// non-VIP is short by 3.
						int needPoint = UserSessionManager.isVip() ? toolInfo.getCostPoints() : toolInfo.getNotVipCostPoints();
						if (needPoint <= UserSessionManager.getCurrentUser().getDiamonds()) {
							handleMakeClick();
						} else {
							// showDialog gets true only when the shortfall is 2 or less and both
							// SessionState.isPendingRefresh and the ad policy allow it; the
							// short-by-3 example gets false.
							if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd() && needPoint - UserSessionManager.getCurrentUser().getDiamonds() <= 2) {
								vipDialog.showDialog(true);
							} else {
								vipDialog.showDialog(false);
							}
						}
					}
				}
			}
			break;
		case R.id.ctl_strategy_pic:
			Intent intent3 = new Intent(RepairRestoreActivity.this, StrategyNewActivity.class);
			startActivity(intent3);
			break;
		case R.id.iv_dialog_close:
			vipDialog.dismissDialog();
			break;

		case R.id.bt_playVedio:
			// Ad button inside vipDialog: a progress dialog covers ad loading and is hidden when
			// the ad shows or fails.
			vipDialog.dismissDialog();
			progressDialog.setHintText("广告加载中...");
			progressDialog.show();
			AdManager.getInstance(RepairRestoreActivity.this).showAd(new AdManager.AdCallback() {
				@Override
				public void onAdShown() {
					dismissProgress();
					getProgressDialog().hide();
				}

				@Override
				public void onRewarded() {
					getProgressDialog().hide();
					// updateDiamonds is a blocking network call, so it runs on its own thread and
					// only the UI refresh goes back to the main thread; errors are printed and the
					// refresh is skipped.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										onUserUpdated();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					// Set right away on the callback thread, so the flag does not wait for the
					// diamond update to finish.
					setAdRewarded(true);
				}

				@Override
				public void onAdClose() {
					// Only a rewarded close re-runs the make flow; the flag is reset so a later
					// close without reward does nothing.
					if (isAdRewarded()) {
						submitAfterAd();
						setAdRewarded(false);
					}
				}

				@Override
				public void onFailed() {
					dismissProgress();
					getProgressDialog().hide();
				}
			});
			break;
		case R.id.ctl_again_pic:
			// Uses the last result as the new working image: it is decoded within 3000 by 4000
			// bounds and the screen switches from the result layout back to editing.
			setMode(MODE_EDIT);
			currentPath2 = resultPath;
			currentPath = currentPath2;
			Bitmap againBitmap = BitmapUtils.decodeFileScaleList(currentPath2, 3000, 4000, new ArrayList<>());
			imageView.setImageBitmap(againBitmap);
			editLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			mode = MODE_EDIT;
			break;
		case R.id.col_now_repair:
			// Each feature item acts only when it changes featureMode, setting the button text and
			// highlighting its own label while turning the other three black.
			if (featureMode != nowRepairMode) {
				makeButton.setText("一键修复");
				featureMode = nowRepairMode;

				nowRepairText.setTextColor(getResources().getColor(R.color.colorRepair));
				coloringText.setTextColor(getResources().getColor(R.color.black));
				changeBgText.setTextColor(getResources().getColor(R.color.black));
				motingPhotoText.setTextColor(getResources().getColor(R.color.black));

			}
			break;
		case R.id.col_coloring:
			if (featureMode != coloringMode) {
				makeButton.setText("一键上色");
				featureMode = coloringMode;
				nowRepairText.setTextColor(getResources().getColor(R.color.black));
				coloringText.setTextColor(getResources().getColor(R.color.colorRepair));
				changeBgText.setTextColor(getResources().getColor(R.color.black));
				motingPhotoText.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.col_change_bg:
			if (featureMode != changeBgMode) {
				makeButton.setText("更换背景");
				featureMode = changeBgMode;
				nowRepairText.setTextColor(getResources().getColor(R.color.black));
				coloringText.setTextColor(getResources().getColor(R.color.black));
				changeBgText.setTextColor(getResources().getColor(R.color.colorRepair));
				motingPhotoText.setTextColor(getResources().getColor(R.color.black));
			}
			break;
		case R.id.col_moting_photo:
			if (featureMode != motingPhotoMode) {
				makeButton.setText("一键制作");
				featureMode = motingPhotoMode;

				nowRepairText.setTextColor(getResources().getColor(R.color.black));
				coloringText.setTextColor(getResources().getColor(R.color.black));
				changeBgText.setTextColor(getResources().getColor(R.color.black));
				motingPhotoText.setTextColor(getResources().getColor(R.color.colorRepair));
			}
			break;
		case R.id.col_crease_repair:
			// Selects crease repair for the scratch tab; submitRepairTask then sends no remote
			// task and goes to manual repair.
			repairMode = 1;
			automaticRepairText.setTextColor(getResources().getColor(R.color.black));
			creaseRepairText.setTextColor(getResources().getColor(R.color.colorRepair));
			break;
		case R.id.col_automatic_repair:
			// Selects automatic scratch repair, which submitRepairTask turns into a remote task
			// with the scratch flag set.
			repairMode = 0;
			automaticRepairText.setTextColor(getResources().getColor(R.color.colorRepair));
			creaseRepairText.setTextColor(getResources().getColor(R.color.black));
			break;
		default:
		}
	}

	/**
	 * Caches every view that the click handlers, setTab and the adapter dereference, so it has to
	 * finish before any of those run.
	 */
	public final void bindViews() {
		findViewById(R.id.cli_pay_integral).setOnClickListener(this);
		costText = findViewById(R.id.tv_detail);
		costHint = findViewById(R.id.tv_points_tip);
		diamondText = findViewById(R.id.tv_myIntegral);
		findViewById(R.id.cli_make2).setOnClickListener(this);
		findViewById(R.id.ctl_strategy_pic).setOnClickListener(this);
		againPicLayout = findViewById(R.id.ctl_again_pic);
		againPicLayout.setOnClickListener(this);

		automaticRepairText = findViewById(R.id.tv_automatic_repair);
		creaseRepairText = findViewById(R.id.tv_crease_repair);
		nowRepairLayout = findViewById(R.id.col_now_repair);
		coloringLayout = findViewById(R.id.col_coloring);
		changeBgLayout = findViewById(R.id.col_change_bg);
		motingPhotoLayout = findViewById(R.id.col_moting_photo);
		creaseRepairLayout = findViewById(R.id.col_crease_repair);
		automaticRepairLayout = findViewById(R.id.col_automatic_repair);

		creaseRepairLayout.setOnClickListener(this);
		automaticRepairLayout.setOnClickListener(this);
		nowRepairLayout.setOnClickListener(this);
		changeBgLayout.setOnClickListener(this);
		coloringLayout.setOnClickListener(this);
		motingPhotoLayout.setOnClickListener(this);

		repairHeadLayout = findViewById(R.id.lin_repair_head);
		headLayout = findViewById(R.id.lin_head);
		hintText = findViewById(R.id.ctn_tv_hint);
		makeButton = findViewById(R.id.but_make);
		recycler = findViewById(R.id.recyclerView);
		editLayout = findViewById(R.id.ctl_repair);
		resultLayout = findViewById(R.id.ctl_repair_finish);
		imageView = findViewById(R.id.iv_repair);
		compareView = findViewById(R.id.ivpc_repair);
		nowRepairText = findViewById(R.id.tv_now_repair);
		coloringText = findViewById(R.id.tv_coloring);
		changeBgText = findViewById(R.id.tv_change_bg);
		motingPhotoText = findViewById(R.id.moting_photo);
	}

	/**
	 * Refreshes the user display when the app broadcasts a diamond count change; registered in
	 * initRepairViews and unregistered in onDestroy.
	 */
	public class UpdateNumberBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
				onUserUpdated();
			}

		}

	}

	public final void initRepairViews() {
		promptDialog = new ExecuteDialog(this);
		updateReceiver = new UpdateNumberBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
		this.registerReceiver(updateReceiver, filter);

		// currentPath comes from the base class; copying it into both fields gives onBackPressed a
		// path to return to.
		currentPath2 = originalPath2 = currentPath;
		// 设置说明文字
		stepTitles = new String[] { getResources().getString(R.string.repair_text_intellect_hint), getResources().getString(R.string.repair_text_scratch_hint), "头像精修", getResources().getString(R.string.repair_text_team_hint) };
		// 创建升级会员对话框
		vipDialog.setClickListener(this);
		// 创建进度条
		progressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
		// 设置为选图界面
		setMode(MODE_EDIT);
		// 设置标题
		getTitleText().setText(R.string.repairrestore_title);
		// 绑定事件
		findViewById(R.id.ctl_save_pic).setOnClickListener(this);
		findViewById(R.id.ctl_share_pic).setOnClickListener(this);
		// 配置recyclerview
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		// Horizontal strip of the four tab items driven by BoxAdapter.
		recycler.setLayoutManager(linearLayoutManager);
		BoxAdapter boxAdapter = new BoxAdapter();
		recycler.setAdapter(boxAdapter);
		recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去掉滑动到底部蓝色阴影
	}

	/**
	 * 底部选框的适配器
	 * 
	 */
	public class BoxAdapter extends RecyclerView.Adapter<BoxViewHolder> {
		/**
		 * Inflates one tab item without attaching it, since RecyclerView attaches it itself.
		 */
		@NonNull
		@Override
		public BoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BoxViewHolder(inflater.inflate(R.layout.recyclerview_item, parent, false));
		}

		@Override
		public void onBindViewHolder(BoxViewHolder holder, final int position) {
			holder.boxIcon.setImageResource(boxIcons[position]);
			holder.boxTitle.setText(getLabels()[position]);
			// Only the item whose position equals selectedTab gets the rounded background,
			// selected icon and highlight colour; all others are reset because views are recycled.
			if (selectedTab == position) {
				holder.boxContainer.setBackground(getResources().getDrawable(R.drawable.bottom_radius));
				holder.boxIcon.setSelected(true);
				holder.boxTitle.setTextColor(getResources().getColor(R.color.colorRepair));
			} else {
				holder.boxIcon.setSelected(false);
				holder.boxContainer.setBackgroundColor(getResources().getColor(R.color.main_bg));
				holder.boxTitle.setTextColor(getResources().getColor(R.color.black));
			}
			// The lambda captures the position at bind time, which stays correct because
			// selectItem rebinds every item with notifyDataSetChanged.
			holder.boxContainer.setOnClickListener(v -> selectItem(position, v));
		}

		@Override
		public int getItemCount() {
			return getLabels().length;
		}

		private void selectItem(int position, View v) {
			if (selectedTab != position) {
				// setTab must run before selectedTab is updated: setTab does nothing when given
				// the current selectedTab, so the reverse order would skip the layout switch.
				RepairRestoreActivity.this.setTab(position);
				selectedTab = position;
				notifyDataSetChanged();// 在位置变化的时候刷新
				getRecycler().scrollToPosition(position);
			}
		}
	}

	public class BoxViewHolder extends RecyclerView.ViewHolder {
		public ImageView boxIcon;
		public TextView boxTitle;
		public LinearLayout boxContainer;

		public BoxViewHolder(View itemView) {
			// Binds the icon, title and clickable container of one tab item.
			super(itemView);
			boxIcon = itemView.findViewById(R.id.iv_box);
			boxTitle = itemView.findViewById(R.id.tv_box);
			boxContainer = itemView.findViewById(R.id.lin_main);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initRepairViews.
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes points and user data on every return, for example after the pay or ad screens.
		updatePointsView();
		onUserUpdated();
	}

	private String[] getLabels() {
		return boxTitles;
	}

	private RecyclerView getRecycler() {
		return recycler;
	}

	public final void setTab(int tabNumber) {
		// Only acts on a real change and resets the button text to the repair label. Tabs 0 and 3
		// show stepTitles text, tab 1 shows repairHeadLayout and tab 2 shows headLayout.
		if (tabNumber != selectedTab) {
			selectedTab = tabNumber;
			makeButton.setText("一键修复");
			switch (tabNumber) {
			case 3:
			case 0:
				repairHeadLayout.setVisibility(View.GONE);
				hintText.setVisibility(View.VISIBLE);
				headLayout.setVisibility(View.GONE);
				hintText.setText(stepTitles[tabNumber]);
				break;
			case 1:
				hintText.setVisibility(View.GONE);
				headLayout.setVisibility(View.GONE);
				repairHeadLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				hintText.setVisibility(View.GONE);
				headLayout.setVisibility(View.VISIBLE);
				repairHeadLayout.setVisibility(View.GONE);
				break;
			default:
			}
		}
	}

	public int manualRepairRequestCode = 1000;

	public final void startManualRepair() {
		// Writes the bitmap currently shown to a timestamped JPEG at quality 100 and passes its
		// path as savePath; the cast requires the ImageView to hold a BitmapDrawable.
		File saveFile = new File(FileUtil.getExternalFilesSubDir("repaired"), System.currentTimeMillis() + ".jpg");
		String savePath = saveFile.getAbsolutePath();
		Bitmap srcImg = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, srcImg, savePath);
		Intent intent = new Intent(this, ManualRepairActivity.class);
		intent.putExtra("savePath", savePath);
		// The result comes back under manualRepairRequestCode and is handled at the end of
		// onActivityResult.
		startActivityForResult(intent, manualRepairRequestCode);
	}

	/**
	 * 开始蒙图制作,传入数据让CropActivity 继续加工
	 */
	public void startCrop2(String sourcePath) {
		// 保存路径
		File saveFile = new File(FileUtil.getExternalFilesSubDir("repaired_befor"), System.currentTimeMillis() + ".png");
		// Timestamped target the crop screen writes to; it returns this path as savePath with
		// request code 1003.
		String savePathCrop = saveFile.getAbsolutePath();
		// 跳裁剪界面

		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("path", sourcePath);
		intent.putExtra("savePath", savePathCrop);
		// needSquare and needWhole must be set by the caller before this call; startMattingRepair
		// and the motion branch do so.
		intent.putExtra("need_square", needSquare);
		intent.putExtra("need_whole", needWhole);
		startActivityForResult(intent, 1003);
	}

	/**
	 * Chosen together with resultRequestCode just before startCrop2, and used when the 1003 crop
	 * result comes back.
	 */
	public Class<? extends BaseActivity> nextActivity = null;// 继续用于蒙图制作

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 进行裁剪
		if (requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null) {
			String savePath = data.getStringExtra("savePath");
			// 进入后续制作界面
			Intent intent = new Intent(this, nextActivity);
			intent.putExtra("JUMPTYPE", "RepairRestore");
			intent.putExtra("extra_current_path", savePath);// 保存裁剪过后的路径
			startActivityForResult(intent, resultRequestCode);
		}

		// 蒙图接收裁剪后
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("savePath") != null) {
			setMode(MODE_EDIT);
			String cropPath = data.getStringExtra("savePath");
			if (cropPath != null) {
				currentPath2 = cropPath;
			}
			// 设置背景图
			currentPath = currentPath2;
			Bitmap workingBitmap = BitmapUtils.decodeFileScaleList(currentPath, 3000, 4000, new ArrayList<>());
			// The decoded result becomes both the displayed image and originalBitmap for the base
			// class.
			originalBitmap = workingBitmap;
			imageView.setImageBitmap(workingBitmap);
		}
		// 蒙图接收裁剪后
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
			String cropPath = data.getStringExtra(ManualRepairActivity.PREVIEW_PATH_KEY);
			if (cropPath != null) {
				currentPath2 = cropPath;
			}
			// 设置背景图
			currentPath = currentPath2;
			Bitmap workingBitmap = BitmapUtils.decodeFileScaleList(currentPath, 3000, 4000, new ArrayList<>());
			originalBitmap = workingBitmap;
			imageView.setImageBitmap(workingBitmap);
		}

		// The manual repair preview replaces the working image; if no preview path is returned,
		// currentPath2 is shown again unchanged.
		if (requestCode == manualRepairRequestCode && resultCode == Activity.RESULT_OK && data != null) {
			String cropPath = data.getStringExtra(ManualRepairActivity.PREVIEW_PATH_KEY);
			if (cropPath != null) {
				currentPath2 = cropPath;
			}
			// 设置背景图
			currentPath = currentPath2;
			Bitmap workingBitmap = BitmapUtils.decodeFileScaleList(currentPath, 3000, 4000, new ArrayList<>());
			originalBitmap = workingBitmap;
			imageView.setImageBitmap(workingBitmap);
		}
	}

	// 开始蒙图的方法
	public final void startMattingRepair() {
		// 使用整图，不需要方形裁剪
		needSquare = false;
		needWhole = true;
		// Sends the crop result to the matting screen under code 1002, which onActivityResult
		// handles.
		nextActivity = RepairMattingFActivity.class;
		resultRequestCode = mattingRequestCode;
		startCrop2(currentPath2);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the base back handling, the screen returns to the image it opened with, dropping
		// any crop or repair result.
		currentPath2 = originalPath2;
		currentPath = currentPath2;
		imageView.setImageBitmap(BitmapUtils.decodeFileScaleList(currentPath, 3000, 4000, new ArrayList<>()));
	}

	public final void handleMakeClick() {
		// Tabs 0, 1 and 3 always submit a remote task for a logged-in user. On tab 2, background
		// change and motion go through cropping instead, and the other features submit.
		if (selectedTab != 2) {
			if (UserSessionManager.getCurrentUser() == null) {
				ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
			} else {
				submitRepairTask();
			}
		} else {
			if (featureMode == changeBgMode) {
				startMattingRepair();
			} else if (featureMode == motingPhotoMode) {
				// Motion uses a square crop, unlike matting, and its screen is started under
				// motionRequestCode.
				needSquare = true;
				needWhole = true;
				nextActivity = MotionActivity.class;
				resultRequestCode = motionRequestCode;
				startCrop2(currentPath2);
			} else {
				if (UserSessionManager.getCurrentUser() == null) {
					ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
				} else {
					submitRepairTask();
				}
			}

		}
	}

	public AdProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public boolean isAdRewarded() {
		return adRewarded;
	}

	/**
	 * Returns the value just stored.
	 */
	public boolean setAdRewarded(boolean b) {
		adRewarded = b;
		return adRewarded;
	}

	public void submitAfterAd() {
		// Called from the rewarded ad's close callback to repeat the make flow.
		handleMakeClick();
	}

	private void onCreaseTipConfirmed() {
		startManualRepair();
	}

	public final void showCreaseTipOrStart() {
		// The tip is skipped once the NOT_TIPS_CREASEREPAIR preference is true; otherwise the
		// dialog's listener starts manual repair.
		boolean noTip = AppPrefs.getInstance().getBoolean("NOT_TIPS_CREASEREPAIR");
		if (!noTip) {
			CreaseRepairDialog creaseRepairDialog = new CreaseRepairDialog(this);
			creaseRepairDialog.setListener(this::onCreaseTipConfirmed);
			creaseRepairDialog.show();
		} else {
			startManualRepair();
		}
	}

	public final void submitRepairTask() {
		// Re-encodes the current image at a bounded size into a new file, which becomes
		// currentPath for the task.
		File saveFile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png");
		String savePath = saveFile.getAbsolutePath();
		Bitmap bitmap = BitmapUtils.decodeFileCompressed(currentPath, 1024, 1024 * 900);
		FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, savePath);

		currentPath = savePath;

		// Task flags start at 0 and each tab switches on only its own. Example: tab 1 in automatic
		// mode gives repairType 1, scratchRepair 1, autoFix 1, others 0.
		boolean needCreaseRepairWarn = false;
		int repairType = 0;
		int scratchRepair = 0;
		int colorization = 0;
		int glasses = 0;
		int autoFix = 0;

		switch (selectedTab) {
		case 0:
			repairType = 1;
			autoFix = 1;
			break;
		case 1:
			if (repairMode == 1) {
				needCreaseRepairWarn = true;
			} else {
				repairType = 1;
				scratchRepair = 1;
				autoFix = 1;
			}
			break;
		case 2:
			if (featureMode == nowRepairMode) {
				repairType = 2;
				autoFix = 1;
			} else if (featureMode == coloringMode) {
				colorization = 1;
				autoFix = 1;
			}
			break;
		case 3:
			repairType = 3;
			autoFix = 1;
			// The group photo tab sends the working file currentPath2 rather than the re-encoded
			// copy.
			currentPath = currentPath2;
			break;
		default:
		}
		if (needCreaseRepairWarn) {
			// Crease repair runs locally through the tip dialog and manual repair, so no progress
			// dialog or remote task is started.
			showCreaseTipOrStart();
		} else {
			showProgress(getString(R.string.progress_hint_old_restore_time));
			// The progress dialog shows before the task is queued on the shared thread pool with
			// the chosen flags.
			ThreadPoolOperator.getInstance().execute(new RemoteTaskRunnable(repairType, scratchRepair, colorization, glasses, autoFix));
		}
	}

	@Override
	public void onEditShown() {

	}

}
