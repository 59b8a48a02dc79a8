/*
 * Edits one photo, named by the "single_path" intent extra, on an IMGView canvas with crop, mosaic
 * and text-sticker tools, and saves the result as a JPEG. initViews decodes the file with the
 * screen size as bounds, loads it into the canvas and clicks the mosaic tab, so mosaic mode is
 * active from the start. selectTab switches the canvas mode and the bottom controls; the top-right
 * button applies a pending crop and reloads the canvas from its own output. Saving passes a
 * guest/VIP check and a storage permission request, then writes the file, records it through
 * RepairedPicDao and asks the media scanner to index it. workingBitmap is the baseline that back
 * compares against.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.ui.WarningDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import me.kareluo.imaging.IMGTextEditDialog;
import me.kareluo.imaging.core.IMGMode;
import me.kareluo.imaging.core.IMGText;
import me.kareluo.imaging.view.IMGView;

/**
 * <p>
 * 文件描述：图片美化页面
 */
public class PhotoBeautifyActivity extends BaseActivity implements View.OnClickListener, IMGTextEditDialog.Callback, DialogInterface.OnShowListener, DialogInterface.OnDismissListener
{
	/**
	 * Editing canvas. Its current output (saveBitmap()) is what gets saved and compared on back.
	 */
	public IMGView imageCanvas;
	public ConstraintLayout bottomBar;
	public ConstraintLayout topLeftLayout;
	public ConstraintLayout cropOkLayout;
	public TextView titleView;
	public ImageView topRightView;
	public ViewSwitcher opSwitcher;
	public TextView resetView;
	public TextView addView;
	public ConstraintLayout selectPicLayout;
	public ImageView undoView;
	public ImageView redoView;
	public RelativeLayout cutLayout;
	public ImageView cutView;
	public TextView cutLabel;
	public RelativeLayout blastLayout;
	public ImageView blastView;
	public RelativeLayout vacuityLayout;
	public ImageView vacuityView;
	public TextView vacuityLabel;
	public RelativeLayout watermarkLayout;
	public ImageView watermarkView;
	public TextView watermarkLabel;

	/**
	 * Path of the source image; each saved record also stores it as the original path.
	 */
	public String imagePath;

	// 工作图片
	public Bitmap workingBitmap;

	/**
	 * ARGB label colours: dark grey for tabs that are not selected, yellow for the selected one.
	 */
	public int normalTextColor = 0xFF333333;
	public int selectedTextColor = 0xFFEBB90B;

	public IMGTextEditDialog imagingDialog;

	/**
	 * Read and flipped only by toggleBlast, which mirrors it onto the icon's selected state.
	 */
	public boolean blastSelected = false;
	/**
	 * A value of -1 means no tab is selected yet, so the first selectTab call always goes through.
	 */
	public int currentTab = -1;

	public final int tabClip = 0;
	public final int tabMosaic = 1;
	public final int tabWatermark = 2;

	public final int defaultTab = tabClip;

	/* --------------------以下为保存图片相关---------------------------- */
	private void saveBitmap() {
		// 生成保存路径
		String name = System.currentTimeMillis() + ".jpg";
		// The file is named after the current time in milliseconds plus ".jpg".
		File file = new File(StorageUtils.getPicturesDir(), name);
		// 保存的图片为编辑控件修改后的图片
		Bitmap edited = imageCanvas.saveBitmap();
		try {
			FileOutputStream ful = new FileOutputStream(file);
			// JPEG at quality 100. The database row takes its width and height from the same
			// edited bitmap.
			edited.compress(Bitmap.CompressFormat.JPEG, 100, ful);
			// 更新数据库，插入图片
			RepairedPIC picBean = new RepairedPIC();
			picBean.setCreateTime(System.currentTimeMillis());
			picBean.setUpdateTime(System.currentTimeMillis());
			picBean.setPath(file.getAbsolutePath());
			picBean.setBitmap_width(edited.getWidth());
			picBean.setBitmap_height(edited.getHeight());
			picBean.setOriginal_path(imagePath);
			// The stored resource type is fixed at 0 for photos saved from this screen.
			picBean.setResourceType(0);
			RepairedPicDao.getInstance().insertPic(picBean);
			ful.flush();
			ful.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The saved output becomes the new baseline, so pressing back right after a save exits
		// without asking.
		workingBitmap = edited;
		// 扫描刷新相册
		Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// ACTION_MEDIA_SCANNER_SCAN_FILE asks the system to index the new file so it shows up in
		// gallery apps.
		scannerIntent.setData(Uri.fromFile(file));
		sendBroadcast(scannerIntent);

		// 保存成功toast提示
		ToastUtils.showToastInApp(getString(R.string.customtoast_save_suc));
	}

	/**
	 * In guest mode, or for a VIP user, the flow goes to the permission request and then to
	 * saving. Any other user is sent to PayVipActivity with PAY_TYPE 0.
	 */
	private void onSelectPicClick(View view) {
		// 判断是否登录
		if (UserSessionManager.getCurrentUser() == null) // 您的账号还未登录
		{
			ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
		}

		// 是会员方才能下载，否则跳转到会员支付界面
		if (!SessionState.isGuestMode && !UserSessionManager.getCurrentUser().getVip()) { // 不是会员要跳转到支付界面
			Intent intent = new Intent(this, PayVipActivity.class);
			intent.putExtra("PAY_TYPE", 0);
			intent.putExtra("extra_order_from", "老照片修复");
			startActivity(intent);
		} else {
			// 保存的图片为编辑控件修改后的图片
			requestSavePermission();
		}
	}

	/**
	 * 比较两张位图是否相等
	 *
	 * @param f1 第一照片
	 * @param f2 第二张照片
	 * @return boolean 两图是否相同
	 */
	public final boolean isSameBitmap(Bitmap f1, Bitmap f2) {
		// Unequal sizes return false at once, so a crop always counts as a change. For two
		// 1080x720 images, up to 720 rows of 1080 ARGB ints are compared, and the loop stops at
		// the first row that differs.
		int w1 = f1.getWidth();
		int h1 = f1.getHeight();
		// 如果宽度长度不一样，肯定不同
		if (w1 != f2.getWidth())
			return false;
		// 如果高度长度不一样，肯定不同
		if (h1 != f2.getHeight())
			return false;
		// Every pixel is compared, one row at a time.
		int[] row1 = new int[w1];
		// Two reusable row buffers keep memory at two rows instead of two full pixel arrays.
		int[] row2 = new int[w1];
		// 否则，逐行比较每个点的颜色是否一样，一旦不一样，立刻返回
		for (int i = 0; i < h1; i++) {
			// 颜色
			f1.getPixels(row1, 0, w1, 0, i, w1, 1);
			f2.getPixels(row2, 0, w1, 0, i, w1, 1);
			if (!Arrays.equals(row1, row2)) {
				return false;
			}
		}
		return true;
	}

	public final void initViews() {
		bottomBar = findViewById(R.id.ctn_ctl_bottomTitle);

		topLeftLayout = findViewById(R.id.ctl_top_left);
		topLeftLayout.setOnClickListener(this);

		cropOkLayout = findViewById(R.id.ctl_crop_ok);
		cropOkLayout.setOnClickListener(this);

		topRightView = findViewById(R.id.iv_top_right);
		topRightView.setOnClickListener(this);

		titleView = findViewById(R.id.tv_title);
		titleView.setText("图片美化");

		selectPicLayout = findViewById(R.id.ctl_selectpic);

		opSwitcher = findViewById(R.id.vs_op);

		resetView = findViewById(R.id.tv_clip_resets);
		resetView.setOnClickListener(this);

		addView = findViewById(R.id.tv_add);
		addView.setOnClickListener(this);

		selectPicLayout.setOnClickListener(this::onSelectPicClick);

		undoView = findViewById(R.id.iv_undo);
		undoView.setOnClickListener(this);

		redoView = findViewById(R.id.iv_redo);
		redoView.setOnClickListener(this);

		blastLayout = findViewById(R.id.rela_blast);// 记录是否开启裂纹，暂时未给图片添加裂纹
		blastView = findViewById(R.id.iv_blast);

		cutLayout = findViewById(R.id.rela_cut);
		cutView = findViewById(R.id.iv_cut);
		cutLabel = findViewById(R.id.tv_cut);

		vacuityLayout = findViewById(R.id.rela_vacuity);
		vacuityView = findViewById(R.id.iv_vacuity);
		vacuityLabel = findViewById(R.id.tv_vacuity);

		watermarkLayout = findViewById(R.id.rela_watermark);
		watermarkView = findViewById(R.id.iv_watermark);
		watermarkLabel = findViewById(R.id.tv_watermark);

		blastLayout.setOnClickListener(this);
		cutLayout.setOnClickListener(this);
		vacuityLayout.setOnClickListener(this);
		watermarkLayout.setOnClickListener(this);

		/*--------------加载本地图片------------*/
		int screenwidth = DeviceUtils.getScreenWidth();
		int screenheight = DeviceUtils.getScreenHeight();
		// The canvas works on this decoded copy, which receives the screen width and height, not
		// the file at its stored resolution.
		workingBitmap = ImageUtils.decodeFileToFit(imagePath, screenwidth, screenheight);
		// 将本地图片加载到编辑控件
		imageCanvas = findViewById(R.id.image_canvass);
        imageCanvas.setOnClickListener(this);
		imageCanvas.setImageBitmap(workingBitmap);
		// performClick goes through onClick to selectTab(tabMosaic), which puts the canvas in
		// MOSAIC mode and shows the bottom bar.
		vacuityLayout.performClick();
	}

	/**
	 * 完成当前编辑
	 */
	public void finishEditing()
	{
		// doClip applies any pending crop. If the canvas is still in CLIP mode afterwards, the
		// switcher shows page 1 (the page setEditMode uses for CLIP); otherwise it shows page 0.
		imageCanvas.doClip();
		if (imageCanvas.getMode() == IMGMode.CLIP)
		{
			setOpPage(1);
		} else
		{
			setOpPage(0);
		}
	}

	public void setEditMode(IMGMode mode)
	{
		final IMGView canvas = imageCanvas;
		// Asking for the mode the canvas already has turns it off: setEditMode(MOSAIC) while in
		// MOSAIC results in NONE.
		if (canvas.getMode() == mode)
		{
			mode = IMGMode.NONE;
		}
		canvas.setMode(mode);
		if (mode == IMGMode.CLIP)
		{
			setOpPage(1);
		}
	}

	/**
	 * 切换图片操作的页面
	 *
	 * @param which 需要切换的页面
	 */
	public void setOpPage(int which)
	{
		// A negative index leaves the current page showing.
		if (which >= 0)
		{
			opSwitcher.setDisplayedChild(which);
		}
	}

	/* ---------------------------------------------------------------- */
	/* --------------------Activity生命周期-------------------------------- */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_beautify);
		imagePath = getIntent().getStringExtra("single_path");
		initViews();
		initListeners();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that arrives with request code 0 closes the editor.
		if (requestCode == 0)
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// 判断是否操作图片，如果没有操作，直接退出
		if (isSameBitmap(workingBitmap, imageCanvas.saveBitmap()))
		{
			finish();
		} else // 如果有操作，弹窗提示
		{
			// 弹窗提示
			WarningDialog warningDialog = new WarningDialog(this, "", getResources().getString(R.string.exit_without_save), getString(R.string.warning_ok), getString(R.string.warning_cancel),false);
			warningDialog.show();
			warningDialog.setListener(new WarningDialog.WarningDialogListener()
			{
				@Override
				public void onConfirm()
				{
					finish();
				}

				@Override
				public void onCancel()
				{

				}

				@Override
				public void onDismiss3() {

				}
			});
		}
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.ctl_top_left:
				onBackPressed();
				break;
			case R.id.iv_top_right:
				finishEditing();
				// After the crop is applied, the canvas output replaces both the baseline and the
				// canvas image, so back will not prompt about that crop. The mosaic click then
				// leaves the clip tab.
				workingBitmap = imageCanvas.saveBitmap();
				imageCanvas.setImageBitmap(workingBitmap);
				vacuityLayout.performClick();
				break;
			case R.id.tv_clip_resets: // 重置
				imageCanvas.resetClip();
				break;
			case R.id.tv_add: // 添加
				showImagingDialog();
				break;
			case R.id.iv_undo: // 撤销
				undo();
				break;
			case R.id.iv_redo: // 重做
				redo();
				break;
			case R.id.rela_blast:
				toggleBlast();
				break;
			case R.id.rela_cut:
				selectTab(tabClip);
				break;
			case R.id.rela_vacuity:
				selectTab(tabMosaic);
				break;
			case R.id.rela_watermark:
				setEditMode(IMGMode.NONE);// 先执行，保证点击水印之前，图片添加过的所有内容保留，否则会惊悚的发现之前添加的mosaic消失或者变化
				// The watermark tool hides the bottom bar and opens the text dialog before marking
				// its tab.
				if (bottomBar.getVisibility() == View.VISIBLE)
				{
					bottomBar.setVisibility(View.GONE);
				}
				showImagingDialog();
				selectTab(tabWatermark);
				break;
		}
	}

	/**
	 * 显示编辑对话框
	 */
	public void showImagingDialog()
	{
		// The dialog is created once and reused. Its show and dismiss callbacks hide and restore
		// opSwitcher while it is open.
		if (imagingDialog == null)
		{
			imagingDialog = new IMGTextEditDialog(this, this);
			imagingDialog.setOnShowListener(this);
			imagingDialog.setOnDismissListener(this);
		}
		imagingDialog.show();
	}

	public void undo()
	{
		final IMGView canvas = imageCanvas;
		final IMGMode mode = canvas.getMode();
		// Undo acts only in DOODLE or MOSAIC mode; in other modes it does nothing.
		if (mode == IMGMode.DOODLE)
		{
			canvas.undoDoodle();
		} else if (mode == IMGMode.MOSAIC)
		{
			canvas.undoMosaic();
		}
	}

	public void redo()
	{
		final IMGView canvas = imageCanvas;
		final IMGMode mode = canvas.getMode();
		// Redo acts only in MOSAIC mode; a DOODLE redo is an empty branch.
		if (mode == IMGMode.DOODLE)
		{

		} else if (mode == IMGMode.MOSAIC)
		{
			canvas.redoMosaic();
		}
	}

	@Override
	public void onText(IMGText item)
	{
		// Text entered in the dialog is added to the canvas as a sticker.
		imageCanvas.addStickerText(item);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		opSwitcher.setVisibility(View.VISIBLE);
	}

	@Override
	public void onShow(DialogInterface dialog)
	{
		opSwitcher.setVisibility(View.GONE);
	}

	/**
	 * 请求存储权限后保存图片
	 */
	public void requestSavePermission() {
		String[] PERMISSIONS_STORAGE = {
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"};

		// Uses request code 0. saveBitmap runs only after the storage permissions are granted, and
		// a denial calls onStoragePermissionDenied.
		PermissionHelper.requestPermissions(this, 0,
				null,
				() -> saveBitmap(),
				() -> onStoragePermissionDenied(),
				PERMISSIONS_STORAGE);
	}

	public static void onStoragePermissionDenied() {
		// 权限被拒绝，可以考虑显示提示或引导用户去设置
	}

	public final void setTopRightVisible(boolean visible)
	{
		if (visible)
		{
			topRightView.setVisibility(View.VISIBLE);
		} else
		{
			topRightView.setVisibility(View.GONE);
		}
	}

	public final void selectTab(int tab)
	{
		// Tapping the tab that is already active does nothing, which also keeps setEditMode from
		// toggling that tab's mode off.
		if (currentTab == tab)
		{
			return;
		}
		currentTab = tab;
		switch (tab)
		{
			// Clip mode hides the bottom bar and shows the reset control and the top-right apply
			// button.
			case tabClip:
				setEditMode(IMGMode.CLIP);
				if (bottomBar.getVisibility() == View.VISIBLE)
				{
					bottomBar.setVisibility(View.GONE);
				}
				cutView.setSelected(true);
				cutLabel.setTextColor(selectedTextColor);
				vacuityView.setSelected(false);
				vacuityLabel.setTextColor(normalTextColor);
				watermarkView.setSelected(false);
				watermarkLabel.setTextColor(normalTextColor);
				setTopRightVisible(true);
				resetView.setVisibility(View.VISIBLE);
				addView.setVisibility(View.GONE);
				break;
			case tabMosaic:
				// Leaving the watermark tab works because the watermark click set the canvas mode
				// to NONE, so setEditMode switches it to MOSAIC instead of toggling.
				setEditMode(IMGMode.MOSAIC);
				if (bottomBar.getVisibility() == View.GONE)
				{
					bottomBar.setVisibility(View.VISIBLE);
				}
				cutView.setSelected(false);
				cutLabel.setTextColor(normalTextColor);
				vacuityView.setSelected(true);
				vacuityLabel.setTextColor(selectedTextColor);
				watermarkView.setSelected(false);
				watermarkLabel.setTextColor(normalTextColor);
				setTopRightVisible(false);
				resetView.setVisibility(View.GONE);
				addView.setVisibility(View.GONE);
				break;
			// The watermark case changes only the highlights and controls; onClick has already set
			// the canvas mode to NONE.
			case tabWatermark:
				cutView.setSelected(false);
				cutLabel.setTextColor(normalTextColor);
				vacuityView.setSelected(false);
				vacuityLabel.setTextColor(normalTextColor);
				watermarkView.setSelected(true);
				watermarkLabel.setTextColor(selectedTextColor);
				setTopRightVisible(false);
				resetView.setVisibility(View.GONE);
				addView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 开启或关闭裂纹
	 */
	public final void toggleBlast()
	{
		// Each call flips blastSelected and the icon's selected state together.
		if (blastSelected)
		{
			blastSelected = false;
			blastView.setSelected(false);
		} else
		{
			blastView.setSelected(true);
			blastSelected = true;
		}
	}

	public final void initListeners()
	{

	}
}
