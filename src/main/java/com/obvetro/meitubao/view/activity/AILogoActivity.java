/*
 * Runs a screen where the user types a description and a logo name, paints over a white canvas to
 * mark where the logo should go, and submits that sketch for image generation. The make button
 * first passes phone-binding and membership checks, then asks the DoodleView to save; its onSaved
 * callback hands the bitmap to LogoGenerateTask on the thread pool, which uploads it and passes
 * the returned ids to onTaskSubmitted. Results from worker threads and from the task socket are
 * turned into messages for uiHandler, whose cases insert a STARTED record, start polling, and then
 * store images, update the database and show or broadcast the outcome. Fields such as paintingsId,
 * logoName, describeText, tempOriginalPath and resultPic carry state between these steps, so the
 * order submit, save, upload, start, poll, result has to be kept.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.ExampleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.ScrollChangeListener;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.LoraGuideDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.view.MineScrollView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.guideview.DensityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The activity is its own click listener for the buttons wired in initViews, its own
 * DoodleListener so the canvas can report stroke start and end, and its own touch listener so the
 * description box can keep scroll gestures away from the outer scroll view.
 */
public class AILogoActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, View.OnTouchListener {
    public EditText logoNameInput;
    public SeekBar sizeSeekBar;
    public DoodleView doodleView;
    public ConstraintLayout repairPicLayout;
    public TextView daubText;
    public TextView eraseText;
    public ImageView daubIcon;
    public ImageView eraseIcon;
    public LoraGuideDialog logoUseDialog;
    public ConstraintLayout completeLayout;
    public MineScrollView scrollView;

    /**
     * Current canvas tool: -1 means none, 0 the brush, 2 the eraser. setDoodleMode returns early
     * when asked for the mode already held, so code that must reapply a tool sets this back to -1
     * first, as clear-all and pasteCopiedText do.
     */
    public int doodleMode = -1;
    public String describeText;
    /**
     * Window coordinates of the floating layout, read once after the first layout pass in
     * initViews. LogoGenerateTask sends them with each generation request.
     */
    public int anchorX;
    public int anchorY;
    public String repairedImagePath;
    public ConstraintLayout makeLayout;
    public DoodleController doodleBrushController;
    public TextView describeCounter;
    public PasteEditText describeInput;
    public Bitmap sourceBitmap;

    /**
     * Sent by the example adapter when an example image cannot be downloaded; the handler answers
     * it with a toast.
     */
    public final int MSG_REPAIR_PENDING = 258;
    public String repairedBeforePath = null;
    public final int MSG_QUEUE_COUNT = 0X106;
    public final int MSG_TASK_SUCCESS = 0X107;
    public final int MSG_TASK_FAILED = 0X108;
    public final int MSG_TASK_STARTED = 0X109;
    public final int MSG_RESERVED_293 = 0X125;

    public final int MSG_QUEUE_POSITION = 0X111;
    public final int MSG_TASK_ABORTED = 0X112;
    public final int MSG_SENSITIVE_WORD = 0X113;
    public final int MSG_NETWORK_ERROR = 0X116;
    public CommonDialog queueDialog;
    public RepairedPIC resultPic;
    /**
     * Created during field initialization, which runs on the main thread, so every message it
     * handles is processed on the main thread no matter which thread sent it.
     */
    public final MessageHandler uiHandler = new MessageHandler(this);
    public LayoutInflater inflater;
    public List<ExampleInfo> exampleItems;
    /**
     * Id of the last task whose success was forwarded. It starts as the text "null", so the first
     * real onSuccess passes the duplicate check in pollTaskResult.
     */
    public String taskId = "null";
    public ConstraintLayout floatingLayout;
    public RecyclerView exampleRecycler;
    public PaintingsAdDialog progressOverlay;//制作页面广告弹窗
    public PointsDialog pointsDialog;
    public LoadingDialog2 loadingDialog;
    /**
     * Set to true when either button of the waiting tip is pressed, and set back to false once a
     * success or failure message has been handled.
     */
    public boolean needsRefresh = false;
    public Bitmap resultBitmap;//接口返回图片
    public PaintingStatusDialog paintingsTipDialog;
    public String paintingsId;
    public boolean isLoading=false;
    /**
     * Record whose description, logo name, image count and original image are restored into the
     * form. It comes from RepairedPicStore in onCreate, or from the COPY_MSG_CONFIG preference
     * when its description matches the clipboard.
     */
    public RepairedPIC copiedPic=null;
    public ExecuteDialog vipDialog;
    public TextView countText;
    /**
     * Number of images to request. The add and reduce buttons keep it between 1 and 4, and a
     * copied record with a count of 0 or less falls back to 1.
     */
    public int imageCount=4;
    public TextView freeCountText;
    /**
     * Captured from the name field by LogoGenerateTask when the task is submitted. The start and
     * success cases then use it in the record title and extra message.
     */
    public String logoName="";

    public final int MSG_SOCKET_CLOSED = 0x1117;
    /**
     * Adapter position of the example last applied, or -1 for none. It stops a second tap on the
     * same row from reloading it, and is reset when the download fails so the row can be tried
     * again.
     */
    public int selectedExample = -1;
    public AdProgressDialog waitingOverlay;
    public int maxUploadSize=2048;

    public PaintingStatusDialog unlockDialog;
    public boolean isSaving = false;
    /**
     * Chooses how a success is shown when the floating window is off: false opens the result
     * viewer directly, true shows unlockDialog instead.
     */
    public boolean unlockShown = false;
    /**
     * Path of the sketch written by LogoGenerateTask before upload. The start case copies it to a
     * lasting file, the success case deletes it, and clear-all forgets it.
     */
    public String tempOriginalPath =null;
    public ConstraintLayout daubLayout;
    public ConstraintLayout eraseLayout;
    public ConstraintLayout recallLayout;
    public ConstraintLayout top5Layout;
    /**
     * Passed as the title to the database update on success and cleared right after.
     */
    public String savedLogoName;
    /**
     * Earlier record handed in through RepairedPicStore. Its database row is deleted as soon as a
     * new task starts.
     */
    public RepairedPIC jumpPic;

    /**
     * MSG_REPAIR_QUEUE_COUNT, MSG_REPAIR_SUCCESS and MSG_REPAIR_FAILED hold the same values as
     * MSG_QUEUE_COUNT, MSG_TASK_SUCCESS and MSG_TASK_FAILED, so a message sent under either name
     * lands in the same handler case.
     */
    public final int MSG_REPAIR_DECODE_FAILED = 0x100;
    public final int MSG_REPAIR_COPY_FAILED = 0x101;
    public final int MSG_REPAIR_START = 0x102;

    public final int MSG_REPAIR_BITMAP_EMPTY = 0x105;
    public final int MSG_REPAIR_QUEUE_COUNT = 0x106;
    public final int MSG_REPAIR_SUCCESS = 0x107;
    public final int MSG_REPAIR_FAILED = 0x108;

    //点击监听
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Handles every view that initViews wires to this listener. Each case changes local state
        // or starts another screen; only cli_make2 can start a generation.
        switch (v.getId()){
            //返回
            case R.id.iv_back:
                finish();
                break;
            //logo介绍
            case R.id.iv_logo_use:
                if (logoUseDialog != null) {
                    logoUseDialog.show();
                }
                break;
            //增加生成数量
            case R.id.iv_add:
                // Both count buttons rewrite the label even at the bound, so at 4 the add button
                // just redraws 4.
                if (imageCount<4){
                    imageCount++;
                }
                countText.setText(""+imageCount);
                break;
            //减少生成数量
            case R.id.iv_reduce:
                if (imageCount>1){
                    imageCount--;
                }
                countText.setText(""+imageCount);
                break;
            //版权声明
            case R.id.cli_copy_senior:
                Intent intent = new Intent(this, SimpleWebviewActivity.class);
                intent.putExtra(
                        "EXTRA_TITLE",
                        "版权声明"
                );
                if (NightModeInflater.getInstance().isNightMode(AppTu.getInstance())){
                    intent.putExtra(
                            "EXTRA_URL",
                            "http://docs.example/app/copyrightNotice_zhcn_black.html"
                    );
                }else{
                    intent.putExtra(
                            "EXTRA_URL",
                            "http://docs.example/app/copyrightNotice_zhcn.html"
                    );
                }
                startActivity(intent);
                break;
            //点击刷
            case R.id.cli_daub:
                // The brush is mode 0 and the eraser mode 2; these are the only values
                // setDoodleMode acts on beyond showing the complete button.
                setDoodleMode(0);
                break;
            //点击擦
            case R.id.cli_erase:
                setDoodleMode(2);
                break;
            //撤回
            case R.id.cli_recall:
                if (doodleView != null) {
                    doodleView.undo();
                }
                break;
            //全部清空
            case R.id.cli_top_5:
                // Clear-all rebuilds the canvas from a fresh white bitmap that is 512 dp square
                // converted to pixels, forgets both image paths, and forces doodleMode to -1 so
                // the following setDoodleMode(0) is not skipped as a repeat.
                completeLayout.setVisibility(View.GONE);
                if (doodleView != null) {
                    doodleView.clear();
                    repairedBeforePath = null;
                    this.tempOriginalPath =null;
                    doodleMode=-1;
                    sourceBitmap = BitmapUtils.createRoundRectBitmap(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFFFFFFF"), DensityUtil.dpToPx(this, 512.0F), DensityUtil.dpToPx(this, 512.0F), 0, 0);
                    setupDoodleView();
                    setDoodleMode(0);
                }
                break;
            //开始制作
            case R.id.cli_make2:
                // Checks run in order: a one-time bind dialog for one distribution channel when no
                // phone is set, direct one-tap login for another channel without a phone, a bind
                // dialog for members without a phone when the tutorial flag and the BIND_PHONE
                // preference are on, and only otherwise the make path.
                String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
                boolean isHwlogin=false;
                String UMENG_CHANNEL = AppUtil.getMetaDataString("UMENG_CHANNEL");
                if(UMENG_CHANNEL.equals("huawei")) {
                    isHwlogin = true;
                }else {
                    isHwlogin=false;
                }
                boolean isByteDance=UMENG_CHANNEL.equals("toutiao");//渠道是否是头条
                // The preference is turned off before the dialog shows, so later taps skip this
                // branch unless it is set again. Dismissing the dialog starts one-tap login, and
                // return skips the log call at the end of this case.
                if (isByteDance&&TextUtils.isEmpty(phone)&&AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")){
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    new BindPhoneDialog(
                            this,
                            "手机号绑定",
                            "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }
                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AILogoActivity.this);
                        }
                    }, 0).show();
                    return;
                }else if (TextUtils.isEmpty(phone)&&isHwlogin){//是华为
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    break;
                }else if (UserSessionManager.isVip()&&TextUtils.isEmpty(phone)&&AppConfig.isShowTutorialEnabled&&AppPrefs.getInstance().getBoolean("BIND_PHONE")){
                    new BindPhoneDialog(
                            this,
                            "手机号绑定",
                            "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }
                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AILogoActivity.this);
                        }
                    }, AppConfig.tempCounter).show();
                    return;
                }else{
                    //isOfflineCacheEnabled true屏蔽点击
                    if (AppConfig.isOfflineCacheEnabled){
                        if (vipDialog!=null) {
                            vipDialog.showDialog();
                        }
                    }else {
                        // Members and users with free logo uses left go on to submit; everyone
                        // else is sent to the membership page. Exceptions from submitLogoTask
                        // become failure messages, so the screen reacts as it would to a server
                        // failure.
                        if (UserSessionManager.isVip()||UserSessionManager.getCurrentUser().getLogoFreeCount() > 0) {
                            try {
                                submitLogoTask();
                            } catch (IOException e) {
                                Message msg1 = uiHandler.obtainMessage();
                                msg1.obj = e.getMessage();
                                msg1.what = MSG_TASK_FAILED;
                                uiHandler.sendMessage(msg1);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message msg1 = uiHandler.obtainMessage();
                                msg1.obj = e.getMessage();
                                msg1.what = MSG_TASK_FAILED;
                                uiHandler.sendMessage(msg1);
                                e.printStackTrace();
                            }
                        }else{
                            openVipPage();
                        }
                    }

                }

                DebugLog.info("but_make");
                break;
            //编辑输入框完成按钮--取消选中设置
            case R.id.cli_complete:
                // Leaving edit mode clears both tool highlights and sets doodleMode to -1, so
                // tapping the same tool again enters it again instead of being ignored as a
                // repeat.
                daubIcon.setSelected(false);
                daubText.setSelected(false);
                completeLayout.setVisibility(View.GONE);
                if (doodleView != null) {
                    doodleMode=-1;
                    eraseText.setSelected(false);
                    eraseIcon.setSelected(false);
                    doodleView.setEditMode(false);
                }
                break;
            //黏贴
            case R.id.cli_paste_senior:
                // Acts only when the clipboard holds text; pasteCopiedText reads the clipboard
                // again and decides whether to append plain text or restore a saved record.
                if (!TextUtils.isEmpty(AppUtils.getClipboardText(this))) {
                    String msg = AppUtils.getClipboardText(this);
                    pasteCopiedText(true);
                }
                break;
            //清空文字
            case R.id.cli_empty_senior:
                describeInput.setText("");
                break;
            //会员
            case R.id.iv_vip: {
                // Opens the same membership page as openVipPage, tagged with the same order
                // source.
                Intent payVip = new Intent(this, PayVipActivity.class);
                payVip.putExtra("PAY_TYPE", 0);
                payVip.putExtra("extra_order_from", "Logo设计");
                startActivity(payVip);
                overridePendingTransition(
                        R.anim.anim_translate_in,
                        R.anim.anim_translate_out
                );
                break;
            }
        }
    }

    //滑动识别
    public final boolean isEditTextScrollable(EditText editText) {
        // Scroll range is the laid-out text height minus the visible content height. Example: text
        // 500 px tall in a 300 px content area gives a range of 200, and scrollY 0 returns true.
        // Text 250 px tall gives a range of -50, and scrollY 0 returns false because 0 is not
        // below -51.
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        // 如果ScrollRange为0，说明EditText没有可滑动的内容
        if (scrollRange == 0) {
            return false;
        }
        // 如果scrollY大于0或者小于scrollRange-1，说明可以滚动
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    //隐藏键盘
    public final void hideKeyboard() {
        // Called from the scroll listener in initData, so any scroll of the page hides the
        // keyboard. The isActive check skips the call when no view is bound to the input method.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(describeInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks the inputs, shows the waiting tip, then saves the canvas with action id 1. The upload
     * happens later in the onSaved callback set up in setupDoodleView, so this returns before any
     * network work and its declared exceptions are not thrown by the lines shown here.
     */
    public final void submitLogoTask() throws IOException, JSONException {
           if (!AppConfig.isOfflineCacheEnabled) {
               if (TextUtils.isEmpty(describeInput.getText().toString())) {
                   ToastUtils.showToastInApp("请输入描述词~");
                   return;
               }
               if (TextUtils.isEmpty(logoNameInput.getText().toString())) {
                   ToastUtils.showToastInApp("请输入Logo名称~");
                   return;
               }
               if (doodleView == null) {
                   ToastUtils.showToastInApp("请先上传图片~");
                   return;
               }
               // The tip goes up before the save, so the user sees progress while the bitmap is
               // produced and uploaded.
               showPaintingsTip();
               doodleView.manualRepair = false;
               // 保存涂抹结果，完成后在回调中提交任务
               doodleView.save(1, 0);
           }
    }

    // 显示等待对话框
    public final void showPaintingsTip() {
        // Acts only when the floating-window preference is off. Each call builds a new dialog that
        // replaces the one made in initData, and either button marks needsRefresh.
        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
            DebugLog.info("showDialogPaintings");
            paintingsTipDialog = new PaintingStatusDialog(this,
                    getString(R.string.paintings_msg),
                    null,
                    false,
                    false,
                    true, new PaintingStatusDialog.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            needsRefresh = true;
                        }

                        @Override
                        public void onCancel() {
                            needsRefresh = true;
                        }
                    }
            );
            paintingsTipDialog.showDialog();

        }
    }

    /**
     * Without a canvas it only shows the import toast. A repeated mode returns at once; any other
     * request shows the complete button, whose visibility makes the canvas touch listener keep the
     * scroll view from taking strokes.
     */
    public final void setDoodleMode(int doodleMode) {
        if (doodleView == null) {
            ToastUtils.showToastInApp("请导入图片~");
            return;
        }
        if (doodleMode == this.doodleMode) {
            return;
        }
        completeLayout.setVisibility(View.VISIBLE);
        switch (doodleMode) {
            case 0:
                if (doodleView != null) {
                    // Lets the scroll view intercept again until the next touch on the canvas asks
                    // it not to.
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    doodleView.setManualrepair(false);
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    this.doodleMode=0;
                    daubText.setSelected(true);
                    eraseText.setSelected(false);
                    daubIcon.setSelected(true);
                    eraseIcon.setSelected(false);
                    if (doodleView!=null){
                        // The brush paints black in free-hand shape; the eraser branch keeps
                        // whatever color and shape are already set.
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
               break;
            case 2:
                if (doodleView!=null) {
                    doodleView.setEditMode(false);
                    this.doodleMode=2;
                    daubText.setSelected(false);
                    eraseText.setSelected(true);
                    daubIcon.setSelected(false);
                    eraseIcon.setSelected(true);
                    doodleView.setPen(PenType.ERASER);
                }
                break;
        }

    }


    /**
     * Rebuilds the canvas from sourceBitmap each time it is called. The old view is removed and
     * doodleView set to null first, so with a null sourceBitmap the area stays empty and later
     * tool taps show the import toast.
     */
    public final void setupDoodleView() {
        repairPicLayout.removeAllViews();
        doodleView = null;
        sizeSeekBar.setVisibility(View.VISIBLE);
        if (sourceBitmap!=null) {
            // The width-keyed helper runs first, then the general one, both with 512. The canvas
            // and the bitmap later saved for upload come from this reduced image.
            sourceBitmap = BitmapUtils.scaleByDivisorWidth(sourceBitmap, 512);
            sourceBitmap = BitmapUtils.scaleByDivisor(sourceBitmap, 512);
            doodleView = new DoodleView(this, sourceBitmap, new DoodleCallback() {
                @Override
                public void onSaved(DoodleItem item, Bitmap bitmap, Runnable redrawBitmap, int actionId) {
                    // 根据操作 ID 处理事件
                    if (actionId == 1) {
                        ThreadPoolOperator.getInstance().execute(new LogoGenerateTask(bitmap));
                    }
                }

                @Override
                public void onReady(DoodleItem item) {
                    // 同步画笔大小与 SeekBar
                    doodleView.setSize(sizeSeekBar.getProgress());
                    if (doodleBrushController.getSelectedItem() != null) {
                        doodleBrushController.getSelectedItem().setSize(sizeSeekBar.getProgress());
                    }
                }
            });
            // 初始化笔触控制器和事件检测器
            doodleBrushController = new DoodleController(doodleView, null);
            DoodleTouchDetector detector = new DoodleTouchDetector(this, doodleBrushController);
            doodleView.setDefaultTouchDetector(detector);
            this.doodleView.setDoodleViewTouchEventListen(this);
            // A new canvas keeps the eraser if that mode was active. Otherwise it gets NoOpPen, so
            // nothing is painted until setDoodleMode switches to the brush.
            if (doodleMode == 2) {
                doodleView.setPen(PenType.ERASER);
            } else {
                //取消默认画笔
                doodleView.setPen(new NoOpPen());
            }
            // 设置默认画笔颜色和可编辑状态
            doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
            if (doodleBrushController.getSelectedItem() != null) {
                doodleBrushController.getSelectedItem().setSize(sizeSeekBar.getProgress());
            }
            // Edit mode starts on with a 2x magnifier; the id lets layout code find the view
            // again.
            doodleView.setEditMode(true);
            doodleView.setZoomerEnabled(true);
            doodleView.setZoomerScale(2f);
            doodleView.setId(R.id.doodleView);
            // 100 matches the seek bar's starting progress set in initViews.
            doodleView.setSize(100);
            doodleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returns false so the canvas still handles the stroke. While the complete
                    // button is visible, the scroll view is kept from intercepting until the
                    // finger lifts.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    } else if (completeLayout.getVisibility() == View.VISIBLE) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });
            // Added last, after pen, color, size and listeners are set.
            repairPicLayout.addView(doodleView);
        }
    }

    //初始化view
    public final void initViews() {
        // Looks up the views and wires the click listener. It must run before initData, which
        // reads these fields.
        floatingLayout = (ConstraintLayout) findViewById(R.id.cli_floatig);
        findViewById(R.id.cli_copy_senior).setOnClickListener(this);
        countText = (TextView) findViewById(R.id.tv_current);
        exampleRecycler = (RecyclerView) findViewById(R.id.recy_example);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        exampleRecycler.setLayoutManager(linearLayoutManager);
        findViewById(R.id.iv_reduce).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        logoNameInput = findViewById(R.id.et_logo_msg);
        findViewById(R.id.cli_paste_senior).setOnClickListener(this);
        findViewById(R.id.cli_empty_senior).setOnClickListener(this);
        findViewById(R.id.iv_logo_use).setOnClickListener(this);
        describeInput = (PasteEditText) findViewById(R.id.et_senior_msg);
        describeInput.setOnClickListener(this);
        describeCounter = findViewById(R.id.tv_senior_describe);
        completeLayout = ((ConstraintLayout) findViewById(R.id.cli_complete));
        completeLayout.setOnClickListener(this);
        scrollView = (MineScrollView) findViewById(R.id.scroll);
        eraseText = (TextView) findViewById(R.id.tv_erase);
        daubText = (TextView) findViewById(R.id.tv_daub);
        daubIcon = (ImageView) findViewById(R.id.iv_daub);
        eraseIcon = (ImageView) findViewById(R.id.iv_erase);
        daubLayout = (ConstraintLayout) findViewById(R.id.cli_daub);
        eraseLayout = (ConstraintLayout)findViewById(R.id.cli_erase);
        recallLayout = (ConstraintLayout)findViewById(R.id.cli_recall);
        top5Layout = (ConstraintLayout)findViewById(R.id.cli_top_5);
        eraseLayout.setOnClickListener(this);
        recallLayout.setOnClickListener(this);
        top5Layout.setOnClickListener(this);
        daubLayout.setOnClickListener(this);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekBar_size);
        // The range is 30 to 200, starting at 100. Below API 26 setMin does not exist, so the
        // listener in initData also pushes values under 30 back up.
        sizeSeekBar.setMax(200);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            sizeSeekBar.setMin(30);
        }
        sizeSeekBar.setProgress(100);
        repairPicLayout = ((ConstraintLayout) findViewById(R.id.ctl_repair_pic2));
        makeLayout = (ConstraintLayout) findViewById(R.id.cli_make2);
        freeCountText=((TextView) findViewById(R.id.tv_number));
        makeLayout.setOnClickListener(this);
        // post waits until after layout, when getLocationInWindow gives real coordinates. It runs
        // only while either anchor is still 0.
        if (anchorX == 0||anchorY==0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] loc = new int[2];
                    floatingLayout.getLocationInWindow(loc);
                    anchorX = loc[0];
                    anchorY = loc[1];
                }
            });
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
    }
    public final void initData() {

        //判断用户信息
        if (freeCountText != null) {
            // Shows the remaining free count only for non-members who still have free uses, for
            // example "（余3次）" for three left.
            if (!UserSessionManager.isVip()&&UserSessionManager.getCurrentUser() != null&&UserSessionManager.getCurrentUser().getLogoFreeCount() > 0){
                freeCountText.setVisibility(View.VISIBLE);
                freeCountText.setText(String.format("（余%d次）",UserSessionManager.getCurrentUser().getLogoFreeCount()));
            }else{
                freeCountText.setVisibility(View.GONE);
            }
        }

        // Index 0 holds an empty ExampleInfo used only as the adapter's header row, so real
        // examples start at index 1 and getItemCount includes the header.
        exampleItems = new ArrayList<>();
        // Examples already held in SessionState win; the bundled logojson.json asset is read only
        // when that list is missing or empty.
        if (SessionState.logoExamples != null && SessionState.logoExamples.size() > 0) {
            exampleItems.addAll(SessionState.logoExamples);
            exampleItems.add(0, new ExampleInfo());
        } else {
            try {
                InputStream inputStream = getAssets().open("logojson.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                reader.close();
                inputStream.close();
                String json = stringBuilder.toString();
                Gson gson = new Gson();
                Type listType = new TypeToken<List<ExampleInfo>>() {
                }.getType();
                List<ExampleInfo> exampleInfoList = gson.fromJson(json, listType);
                exampleItems.addAll(exampleInfoList);
                exampleItems.add(0, new ExampleInfo());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        exampleRecycler.setAdapter(new ExampleAdapter());

        logoUseDialog= new LoraGuideDialog(this, AppConfig.logoDrawInstructions, 0.6);
        // Paste through the text field's own menu goes through the same restore logic as the paste
        // button.
        describeInput.setOnPasteCallback(new PasteEditText.PasteCallback() {
            @Override
            public void onPaste() {
                if (!TextUtils.isEmpty(AppUtils.getClipboardText(AILogoActivity.this))) {
                    pasteCopiedText(true);
                }
            }
        });
        describeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the current length against 1500, for example "42/1500"; the
                // length itself is not limited here.
                if (describeInput!=null)
                describeCounter.setText(describeInput.getText().toString().length() + "/1500");
            }
        });

        pointsDialog = new PointsDialog(this);
        loadingDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values at or below 30 are pushed to 30 and not applied in this call. Otherwise
                // the new size goes to the pen and to any selected item.
                if (progress <= 30){
                    sizeSeekBar.setProgress(30);
                    return;
                }

                if (doodleView != null) {
                    // Skips when the view already has this size, comparing after cutting the float
                    // size down to an int.
                    if (((int) doodleView.getSize()) == progress) {
                        return;
                    }
                    doodleView.setSize(progress);
                    //更新pen 的 size
                    if (doodleBrushController.getSelectedItem() != null) {
                        doodleBrushController.getSelectedItem().setSize(progress);
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        vipDialog=new ExecuteDialog(this);
        //制作成功后弹窗提示
        unlockDialog = new PaintingStatusDialog(
                this,
                "画作制作成功，请前往历史记录中查看",
                false,
                false,
                true,
                new PaintingStatusDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent unlockAgain = new Intent(
                                AILogoActivity.this,
                                UnlockPaintingsNewActivity.class
                        );
                        unlockAgain.putExtra(
                                "LOOK_PAINTINGS_TYPE",
                                0
                        );
                        unlockAgain.putExtra(
                                "SHOW_AGAIN",
                                1
                        );

                        List<RepairedPIC> list = new ArrayList<>();
                        list.add(resultPic);
                        PaintingCache.getInstance().setPaintings(list);

                        unlockAgain.putExtra("type", 0);
                        unlockAgain.putExtra("FREE_DOWNLOAD", true);
                        unlockAgain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        unlockAgain.putExtra("FREE_LOOK", true);
                        startActivity(unlockAgain);
                    }
                },
                0,
                null
        );
        //制作中，弹窗提示
        paintingsTipDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null,
                false,
                false,
                true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                needsRefresh = true;
            }

            @Override
            public void onCancel() {
                needsRefresh = true;}
        });

        waitingOverlay=new AdProgressDialog(this,getString(R.string.progress_hint_backstage),false, false, false);
        //等待倒数
        queueDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onDismiss() {
            }
        });

        scrollView.setScrollViewListener(new ScrollChangeListener() {
            @Override
            public void onScrollChanged(MineScrollView scrollView, int x, int y, int oldx, int oldy) {
                //如果是输入状态就隐藏键盘
                hideKeyboard();
            }
        });
        // finish does not stop this method, so the rest of setup still runs before the screen
        // closes.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
        //有复制参数传入
        if (copiedPic != null) {
            describeInput.setText(copiedPic.getDescribe());
            logoNameInput.setText(copiedPic.getAdditional_msg());
            if (copiedPic.getImage_count() > 0) {
                imageCount = copiedPic.getImage_count();
            } else {
                imageCount = 1;
            }
            countText.setText("" + imageCount);
            if (!TextUtils.isEmpty(copiedPic.getOriginal_path())) {
                sourceBitmap = BitmapUtils.decodeFileScaleList(copiedPic.getOriginal_path(), 1000, 1000, new ArrayList<>());
            } else {
                sourceBitmap = BitmapUtils.createRoundRectBitmap(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFFFFFFF"), 512, 512, 0, 0);
            }
        } else {
            sourceBitmap = BitmapUtils.createRoundRectBitmap(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFFFFFFF"), 512, 512, 0, 0);
        }

        // The canvas is built before mode 0 is applied; setDoodleMode would only toast if
        // doodleView were still null.
        setupDoodleView();
        setDoodleMode(0);
        // The guide opens once: the preference is turned off right after it is shown.
        if (AppPrefs.getInstance().getBoolean("SHOW_LOGO_DIALOG")){
            if (logoUseDialog!=null) {
                logoUseDialog.show();
                AppPrefs.getInstance().putBoolean("SHOW_LOGO_DIALOG",false);
            }
        }
    }

    //处理任务提交结果
    public void onTaskSubmitted(String[] paintingsIds) {
        if (paintingsIds == null || paintingsIds.length == 0) {
            Message msg = uiHandler.obtainMessage();
            msg.obj = "后台优化更新中,请稍后再试~";
            msg.what = MSG_TASK_FAILED;
            uiHandler.sendMessage(msg);
        } else {
            // 取第一个即可
            paintingsId = paintingsIds[0];
            Message startMsg = uiHandler.obtainMessage();
            startMsg.what = MSG_TASK_STARTED;
            startMsg.obj = paintingsId;
            uiHandler.sendMessage(startMsg);
        }
    }

    /**
     * Stroke start and end need no handling on this screen.
     */
    @Override
    public void onDoodleStart() {

    }

    @Override
    public void onDoodleEnd() {

    }
    //延迟后轮询任务结果
    public final void pollTaskResult() {
        DebugLog.info("开始获取结果-延迟");
       int futureTime=UserSessionManager.isVip()?0:(AppConfig.pendingTaskCount*1000);//会员立即获取
        // The Handler binds to the looper of the calling thread. This method is called from
        // uiHandler's STARTED case, so the delayed runnable runs on the main thread and then moves
        // the socket work to the pool.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.info("开始获取结果-延迟结束");
                //开启线程池
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.info("请求的taskID"+ paintingsId);
                        PaintTaskSocket.getInstance().start(AILogoActivity.this, paintingsId, new PaintTaskSocket.TaskListener() {
                            @Override
                            public void onConnected() {
                                // A connection maps to the message whose case resets the tip to
                                // the in-progress text.
                                uiHandler.sendEmptyMessage(MSG_SOCKET_CLOSED);
                            }

                            @Override
                            public void onQueued(int queuePosition, String paintingsId) {
                                DebugLog.info("排队" + queuePosition);
                                // Only a positive queue position updates the tip; position 0 sends
                                // nothing.
                                if (queuePosition > 0) {
                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = MSG_QUEUE_POSITION;
                                    msg.arg1 = queuePosition;
                                    uiHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onPacking() {
                                // Socket callbacks arrive off the main thread. Dialog text is
                                // changed here through runOnUiThread, and the other callbacks go
                                // through uiHandler.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paintingsTipDialog != null) {
                                            paintingsTipDialog.setProcessText("获取结果中");
                                            paintingsTipDialog.updateStatus(getString(R.string.paintings_msg));
                                        }
                                        if (progressOverlay != null) {
                                            progressOverlay.setProcessText("获取结果中");
                                            if (SessionState.isPendingRefresh) {
                                                progressOverlay.setHintText("看广告立即获得一次免费制作机会");
                                            } else {
                                                progressOverlay.setHintText("成为会员畅享专属特权");

                                            }
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onProgress(String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paintingsTipDialog != null) {
                                            paintingsTipDialog.setProcessText(message);
                                            paintingsTipDialog.updateStatus(getString(R.string.paintings_msg));
                                        }
                                        if (progressOverlay != null) {
                                            progressOverlay.setProcessText(message);
                                            if (SessionState.isPendingRefresh) {
                                                progressOverlay.setHintText("看广告立即获得一次免费制作机会");
                                            } else {
                                                progressOverlay.setHintText("成为会员畅享专属特权");

                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(TextToImagInfo resultUrl, String paintingsId) {
                                // Skips repeated success events for a task already handled.
                                // Example: first success for id A, with the field A and taskId
                                // "null", forwards and sets taskId to A. A second success for A
                                // finds the field equal to taskId and is dropped.
                                if (!AILogoActivity.this.paintingsId.equals(taskId)){
                                    AILogoActivity.this.paintingsId = paintingsId;
                                    taskId=paintingsId;
                                    DebugLog.info("任务执行成功" + resultUrl.getContent());
                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = MSG_TASK_SUCCESS;
                                    msg.obj = resultUrl;
                                    uiHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailed(String error, String paintingsId) {
                                // Every failure is routed to MSG_TASK_FAILED with the server's
                                // text as the dialog message.
                                DebugLog.info("PaintingsSocketActivity>>>>>>任务执行失败");
                                Message msg = uiHandler.obtainMessage();
                                msg.obj = error;
                                msg.what = MSG_TASK_FAILED;
                                uiHandler.sendMessage(msg);
                            }

                            @Override
                            public void onStarted(String message) {
                                // The start event maps to the case that resets the tip and
                                // ad-overlay texts.
                                uiHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
                            }
                        }, AppConfig.connectTimeoutSec);
                    }
                });
            }
        }, futureTime);
    }
    //去会员主页
    public void openVipPage(){
        Intent makerMebership = new Intent(
                AILogoActivity.this,
                PayVipActivity.class);
        makerMebership.putExtra("PAY_TYPE", 0);
        makerMebership.putExtra("extra_order_from", "Logo设计");
        AILogoActivity.this.startActivity(makerMebership);
        AILogoActivity.this.overridePendingTransition(
                R.anim.anim_translate_in,
                R.anim.anim_translate_out
        );
    }

    // 在 Handler 中处理接口返回
    public class MessageHandler extends Handler {
        public WeakReference<AILogoActivity> activityRef;

        public MessageHandler(AILogoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AILogoActivity activity = activityRef.get();
            if (activity == null) return;
            // Built for every message but only filled and sent by the success and failure cases.
            Intent broadcastIntent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            switch (msg.what) {
                case MSG_QUEUE_POSITION:
                    int pos = msg.arg1;
                    // 刷新对话框提示文本
                    activity.paintingsTipDialog.setProcessText("等待制作中");
                    activity.paintingsTipDialog.updateStatus("排队制作中，您前面还有" + pos + "位");

                    if (activity.progressOverlay != null) {
                        activity.progressOverlay.setHintText("排队制作中，您前面还有" + pos + "位");
                    }
                    break;
                case MSG_NETWORK_ERROR:
                    if (activity.paintingsTipDialog != null) {
                        activity.paintingsTipDialog.setProcessText("正在制作中");
                        activity.paintingsTipDialog.updateStatus(activity.getString(R.string.paintings_msg));
                    }
                    if (activity.progressOverlay != null) {
                        if (SessionState.isPendingRefresh) {
                            activity.progressOverlay.setHintText("看广告立即获得一次免费制作机会");
                        } else {
                            activity.progressOverlay.setHintText("成为会员畅享专属特权");

                        }
                    }
                    break;

                case MSG_QUEUE_COUNT:
                    // The count arrives boxed in obj, not in arg1, and the dialog appears only for
                    // a positive count.
                    int count = (int) msg.obj;
                    if (count > 0) {
                        activity.queueDialog.setContent("当前排队人数：" + count);
                        activity.queueDialog.show();
                    }
                    break;

                case MSG_TASK_SUCCESS:
                    // 关闭提示和广告弹窗
                    activity.dismissDialogs();
                    if (activity.vipDialog != null&&activity.vipDialog.isDialogShowing()) {
                        activity.vipDialog.dismissDialog();
                    }
                    TextToImagInfo result = (TextToImagInfo) msg.obj;
                    if (result.getImage_list() != null) {
                        List<String> photoList = new ArrayList<>();
                        activity.resultBitmap = null;
                        // Each base64 entry is decoded and written as a JPEG named by the current
                        // milliseconds. resultBitmap and repairedImagePath end up holding the last
                        // image, and its size is what the record stores.
                        for (int i = 0; i < result.getImage_list().size(); i++) {
                            String content = result.getImage_list().get(i);
                            activity.resultBitmap = BitmapUtils.decodeBase64Bitmap(content);
                            activity.repairedImagePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, activity.resultBitmap, activity.repairedImagePath);
                            photoList.add(activity.repairedImagePath);
                        }
                        activity.resultPic = new RepairedPIC();
                        activity.resultPic.setCreateTime(System.currentTimeMillis());
                        activity.resultPic.setImage_count(activity.imageCount);
                        activity.resultPic.setPaintingsId(activity.paintingsId);
                        activity.resultPic.setAdditional_msg(activity.logoName);
                        if (activity.resultBitmap != null) {
                            activity.resultPic.setBitmap_height(activity.resultBitmap.getHeight());
                            activity.resultPic.setBitmap_width(activity.resultBitmap.getWidth());
                        }
                        activity.resultPic.setModelName("");
                        activity.resultPic.setUpdateTime(System.currentTimeMillis());
                        activity.resultPic.setPaintingsStatus("SUCCESS");
                        activity.resultPic.setOriginal_path(activity.repairedBeforePath);
                        activity.resultPic.setMakeType("logo设计");
                        activity.resultPic.setPaintingsTitle("logo设计—"+activity.logoName);
                        activity.resultPic.setDescribe(activity.describeText);
                        activity.resultPic.setResourceType(4);
                        activity.resultPic.setTitle("生成画作");
                        activity.resultPic.setControlNetType("logo");
                        // The record keeps its image paths as a JSON array of path strings, for
                        // example ["/…/repaired/1.jpg","/…/repaired/2.jpg"].
                        String resultPathString = new Gson().toJson(photoList);

                        // 传递原始数据
                        if (result.getMeta_data() != null) {
                            activity.resultPic.setMeta_data(result.getMeta_data());
                        }

                        activity.resultPic.setImage_list(resultPathString);
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 0);
                        bundle.putString("type", "文字转画作");
                        broadcastIntent.putExtras(bundle);

                        // Stored before the branch below, so the record is available both to the
                        // broadcast path and to the on-screen path.
                        RepairedPicStore.getInstance().setRepairedPic(activity.resultPic);

                        // When the app context is not this activity and the app is not in the
                        // foreground, the outcome goes to the receiver as an explicit broadcast
                        // and no database update happens here. Otherwise the record is updated and
                        // the result shown.
                        if (AppTu.getInstance().getAppContext() != activity && !AppUtil.checkForegroundState(activity)) {
                            DebugLog.info("执行广播");
                            broadcastIntent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(broadcastIntent, null);
                        } else {
                            // 更新画作状态
                            RepairedPicDao.getInstance().updatePaintingsInfo(activity.paintingsId, activity.resultBitmap != null ? activity.resultBitmap.getWidth() : 0, activity.resultBitmap != null ? activity.resultBitmap.getHeight() : 0, "SUCCESS", null, activity.savedLogoName, "", resultPathString, null, activity.resultPic.getMeta_data());
                            // The floating window shows the result when that preference is on;
                            // otherwise the viewer opens directly unless unlockShown asks for the
                            // dialog.
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showRepairedPic(activity.resultPic);
                            } else if (!activity.unlockShown) {
                                Intent unlockAgain = new Intent(activity, UnlockPaintingsNewActivity.class);
                                unlockAgain.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                unlockAgain.putExtra("SHOW_AGAIN", 1);

                                List<RepairedPIC> list = new ArrayList<>();
                                list.add(activity.resultPic);
                                PaintingCache.getInstance().setPaintings(list);

                                unlockAgain.putExtra("type", 0);
                                unlockAgain.putExtra("FREE_DOWNLOAD", true);
                                unlockAgain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                unlockAgain.putExtra("FREE_LOOK", true);
                                activity.startActivity(unlockAgain);
                            } else {
                                activity.unlockDialog.showDialog();
                            }
                            activity.savedLogoName = null;//获取成功设置null
                        }
                        activity.needsRefresh = false;
                    } else {
                        // 图片为空，发送错误
                        Message errorMsg = activity.uiHandler.obtainMessage();
                        errorMsg.obj = "后台优化更新中,请稍后再试~";
                        errorMsg.what = MSG_TASK_FAILED;
                        activity.uiHandler.sendMessage(errorMsg);
                    }
                    //记录免费次数
                    if (UserSessionManager.getCurrentUser().getLogoFreeCount()>0) {
                        AppPrefs.getInstance().putInt(
                                "LOGO_FREECOUNT",
                                AppPrefs.getInstance().getInt(
                                        "LOGO_FREECOUNT") + 1);
                    }
                    //删除临时文件
                    if (!TextUtils.isEmpty(activity.tempOriginalPath)) {
                        if (new File(activity.tempOriginalPath).exists()) {
                            new File(activity.tempOriginalPath).delete();
                        }
                    }
                    //制作成功刷新免费次数
                    if (AppTu.getInstance().getAppContext() == activity) {
                        activity.freeCountText.setText(String.format("（余%d次）",UserSessionManager.getCurrentUser().getLogoFreeCount()));
                    }
                    break;

                case MSG_SENSITIVE_WORD:
                    // 敏感词处理
                    activity.dismissDialogs();
                    new CommonDialog(activity, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    }).show();
                    break;

                case MSG_TASK_ABORTED:
                // Aborted and failed tasks share one path. Resetting the offline-cache flag lets
                // the make button submit again.
                case MSG_TASK_FAILED:
                    // 清理浮动托管并关闭提示
                    FloatingViewManager.getInstance().removeFloatingView();
                    activity.dismissDialogs();
                    AppConfig.isOfflineCacheEnabled=false;
                    String errorMessage = (String) msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 1);
                    bundle.putString("type", "文字转画作");
                    bundle.putString("taskId", activity.paintingsId);
                    bundle.putString("Exception", errorMessage);
                    broadcastIntent.putExtras(bundle);

                    // Same foreground test as the success case. In the background, the receiver
                    // gets the task id and error text; in the foreground, the row is marked FAILED
                    // with zero size and the fail dialog appears.
                    if (AppTu.getInstance().getAppContext() != activity && !AppUtil.checkForegroundState(activity)) {
                        broadcastIntent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                        AppTu.getInstance().sendBroadcast(broadcastIntent, null);
                    } else {
                        RepairedPicDao.getInstance().updatePathAndSize(activity.paintingsId, activity.repairedImagePath, 0, 0, "FAILED");
                        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().setMessageText(activity.paintingsId);
                        }
                        activity.dismissDialogs();
                        new FailDialog(activity, "画作制作失败", errorMessage, new FailDialog.ActionListener() {
                            @Override
                            public void onBack() {

                            }

                            @Override
                            public void onClone() {

                            }
                        }, R.mipmap.iv_painting_fail, activity.paintingsId, -1, "再画一张").showDialog();
                    }
                    activity.needsRefresh = false;
                    break;
                case MSG_SOCKET_CLOSED:
                    // Resets the tip to the in-progress text when the socket connects.
                    if ((activity.paintingsTipDialog != null)) {
                        activity.paintingsTipDialog.setProcessText("正在制作中");
                        activity.paintingsTipDialog.updateStatus(activity.getString(R.string.paintings_msg));
                    }
                    break;
                case MSG_REPAIR_PENDING: {
                    ToastUtils.showToastInApp("资源模板加载失败~");
                    break;
                }
                case MSG_TASK_STARTED:
                    // 任务开始，删除旧的临时 DB 记录并启动轮询
                    if (activity.jumpPic!=null&&activity.jumpPic.getPaintingsId()!=null) {
                        RepairedPicDao.getInstance().deleteSilently(activity.jumpPic.getPaintingsId());//删除上次记录
                        HomeActivity.safeRefreshHistory();
                    }
                    // Sets the id that the poll and later cases use, and clears any path left from
                    // a previous result.
                    activity.paintingsId = (String) msg.obj;
                    activity.repairedImagePath = null;
                    RepairedPIC temp = new RepairedPIC();
                    temp.setCreateTime(System.currentTimeMillis());
                    temp.setUpdateTime(System.currentTimeMillis());
                    temp.setPaintingsStatus("STARTED");
                    temp.setPaintingsId(activity.paintingsId);
                    temp.setMakeType("logo设计");
                    temp.setPaintingsTitle("logo设计—"+activity.logoName);
                    temp.setResourceType(4);
                    temp.setTitle("生成画作");
                    temp.setModelName("");
                    temp.setImage_count(activity.imageCount);
                    temp.setAdditional_msg(activity.logoName);
                    temp.setControlNetType("logo");
                    temp.setDescribe(activity.describeText);
                    // The sketch is copied to a separate file so the record's original path
                    // survives when tempOriginalPath is deleted after success.
                    if (activity.tempOriginalPath != null) {
                        activity.repairedBeforePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                        FileUtil.copyFile(activity.tempOriginalPath, activity.repairedBeforePath);
                        temp.setOriginal_path(activity.repairedBeforePath);
                    } else {
                        activity.repairedBeforePath = null;
                        temp.setOriginal_path(null);
                    }
                    DebugLog.info("插入到数据库" + temp.toString());
                    // The STARTED row must exist before polling, because the success and failure
                    // cases update rows by paintingsId.
                    RepairedPicDao.getInstance().insertPic(temp);
                    activity.pollTaskResult();
                    break;
                default:
                    // 未知消息忽略
                    break;
            }
        }
    }

    // 保存涂抹后的图片并提交 logo 生成任务
    public class LogoGenerateTask implements Runnable {
        public Bitmap bitmap;
        public double ratio = 0;

        public LogoGenerateTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Each dimension is reduced only when it exceeds 512, using the same helpers as
            // setupDoodleView.
            if(bitmap.getWidth()>512){
                this.bitmap = BitmapUtils.scaleByDivisorWidth(this.bitmap,512);
            }
            if(this.bitmap.getHeight()>512){
                this.bitmap = BitmapUtils.scaleByDivisor(this.bitmap,512);
            }
        }

        @Override
        public void run() {
            try {
                // Newlines become spaces. The prompt is the description, a full-width comma, then
                // the logo name in quotes: description red fox with name Fox gives red fox，"Fox".
                describeText=describeInput.getText().toString().replace("\n"," ");
                logoName=logoNameInput.getText().toString();
                tempOriginalPath=new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                // The sketch is written to disk first because the request takes a file path, not a
                // bitmap.
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG,100,bitmap,tempOriginalPath);
                // The returned ids go to onTaskSubmitted. AppException or JSONException becomes a
                // failure message with the exception text.
                String[] paintingsId = MeituApi.getInstance().generateTextImages(AILogoActivity.this,describeText + "，\"" + logoNameInput.getText().toString() + "\"",imageCount,tempOriginalPath,anchorX,anchorY);
                onTaskSubmitted(paintingsId);
            } catch (AppException | JSONException e) {
                Message msg1 = uiHandler.obtainMessage();
                msg1.obj = e.getMessage();
                msg1.what = MSG_TASK_FAILED;
                uiHandler.sendMessage(msg1);
                e.printStackTrace();
            }

        }
    }

    /** 占位画笔：不绘制任何内容 */
    public class NoOpPen implements DoodlePen {
        @Override public void configure(DoodleElement doodleElement, Paint paint) { }
        @Override public void drawItem(Canvas canvas, DoodleItem doodleItem) { }
        @Override public DoodlePen copy() { return this; }
    }

    //列表点击
    public class ExampleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header, view type 0; every other position is an example row, view
            // type 1.
            return position == 0 ? 0 : 1;
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            if (holder instanceof ExampleHolderMsg) {
                ExampleHolderMsg holder2 = (ExampleHolderMsg) holder;
                // The header shows fixed labels and ignores the empty ExampleInfo stored at index
                // 0.
                holder2.describeLabel.setText("描述词");
                holder2.hintLabel.setText("涂抹文字区域");
            } else {
                ExampleInfo info = exampleItems.get(position);
                ExampleHolder vh = (ExampleHolder) holder;
                vh.describeText.setText("描述词：" + info.getExample_txt());
                vh.logoNameText.setText("logo名称：" + info.getLogo_title());
                // Glide caches both source and transformed images on disk and shows the seat
                // drawable while loading.
                GlideHelper.withContext(AppTu.getInstance()).load(info.getExample_img())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)// 占位图，图片
                        .placeholder(R.drawable.iv_seat).into(vh.exampleImage);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected row again does nothing. The text fields fill at
                        // once; an HTTP image is fetched on the pool and the canvas rebuilt on the
                        // main thread, while other image values fill only the text.
                        if (selectedExample != position) {
                            selectedExample=position;
                            describeInput.setText(info.getExample_txt());
                            logoNameInput.setText(info.getLogo_title());
                            if (AppUtils.isHttpUrl(info.getExample_img())) {
                                ThreadPoolOperator.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            URL imageUrl = new URL(info.getExample_img());
                                            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                                            conn.setDoInput(true);
                                            conn.connect();
                                            InputStream inputStream = conn.getInputStream();
                                            // sourceBitmap is replaced on the pool thread, and the
                                            // canvas is rebuilt from it on the main thread.
                                            sourceBitmap=BitmapFactory.decodeStream(inputStream);
                                            inputStream.close();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setupDoodleView();
                                                    setDoodleMode(0);
                                                    // Scrolls to the top so the rebuilt canvas is in
                                                    // view.
                                                    scrollView.smoothScrollTo(0,0);
                                                }
                                            });
                                        } catch (IOException e) {
                                            // On a download error the selection is cleared, if
                                            // still this row, so the same example can be tried
                                            // again; the user gets a toast through the handler.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (selectedExample == position) {
                                                        selectedExample = -1;
                                                    }
                                                }
                                            });
                                            uiHandler.sendEmptyMessage(MSG_REPAIR_PENDING);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the header layout and type 1 the example layout, matching
            // getItemViewType.
            return viewType == 0 ? new ExampleHolderMsg(inflater.inflate(R.layout.example_item_layout, parent, false)) : new ExampleHolder(inflater.inflate(R.layout.example_item_layout2, parent, false));
        }

        @Override
        public int getItemCount() {
            return exampleItems.size();
        }
    }
    /**
     * Holds the image and the two text rows of one example item.
     */
    public class ExampleHolder extends RecyclerView.ViewHolder {
        public ImageView exampleImage;
        public TextView describeText;
        public TextView logoNameText;
        public ExampleHolder(View itemView) {
            super(itemView);
            describeText = (TextView) itemView.findViewById(R.id.tv_1);
            logoNameText = (TextView) itemView.findViewById(R.id.tv_2);
            exampleImage = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
    /**
     * Holds the two label views of the header row.
     */
    public class ExampleHolderMsg extends RecyclerView.ViewHolder {
        public TextView describeLabel;
        public TextView hintLabel;

        public ExampleHolderMsg(View itemView) {
            super(itemView);
            describeLabel = (TextView) itemView.findViewById(R.id.tv_1);
            hintLabel = (TextView) itemView.findViewById(R.id.tv_2);
        }
    }

    /**
     * If the description already contains the clipboard text, it is appended once more when isShow
     * is true. Otherwise a saved COPY_MSG_CONFIG record whose description equals the clipboard
     * restores its fields, count and image. Malformed JSON or a different description falls back
     * to appending the plain text. With isShow false, only the count and image are restored.
     */
    public final void pasteCopiedText(boolean isShow) {
        String copiedMsg = AppUtils.getClipboardText(this);
        if (describeInput != null && describeInput.getText().toString().contains(copiedMsg)) {
            if (isShow) {
                describeInput.append(copiedMsg);
            }
        } else {
            try {
                if (!TextUtils.isEmpty(AppPrefs.getInstance().getString("COPY_MSG_CONFIG"))) {
                    String copyMsg = AppPrefs.getInstance().getString("COPY_MSG_CONFIG");
                    RepairedPIC pic = new Gson().fromJson(copyMsg, RepairedPIC.class);
                    if (pic.getDescribe().equals(copiedMsg)) {
                        copiedPic = pic;
                        String showCopyText = pic.getDescribe();
                        if (isShow) {
                            describeInput.append(showCopyText);
                            logoNameInput.setText(copiedPic.getAdditional_msg());
                        }
                        if (copiedPic.getImage_count() > 0) {
                            imageCount = copiedPic.getImage_count();
                        } else {
                            imageCount = 1;
                        }
                        countText.setText("" + imageCount);
                        if (!TextUtils.isEmpty(copiedPic.getOriginal_path())) {
                            sourceBitmap = BitmapUtils.decodeFileScaleList(copiedPic.getOriginal_path(), 1000, 1000, new ArrayList<>());
                            setupDoodleView();
                            // Forces doodleMode to -1 so setDoodleMode(0) applies the brush to the
                            // rebuilt canvas instead of returning early.
                            doodleMode=-1;
                            setDoodleMode(0);
                        }
                    } else {
                        if (isShow) {
                            describeInput.append(copiedMsg);
                        }
                    }

                }else {
                    if (isShow) {
                        describeInput.append(copiedMsg);
                    }
                }
            } catch (JsonSyntaxException e) {
                if (isShow) {
                    describeInput.append(copiedMsg);
                }
            }
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_logo);
        // Any JUMP_TYPE value other than -1 takes the records from RepairedPicStore. Clearing the
        // store right away keeps later screens from picking up the same records.
        int jump_type = getIntent().getIntExtra("JUMP_TYPE", -1);
        if (jump_type!= -1) {
            copiedPic= RepairedPicStore.getInstance().getRepairedPic();
            jumpPic=RepairedPicStore.getInstance().getOtherPic();
            RepairedPicStore.getInstance().clearRepairedPic();
            RepairedPicStore.getInstance().clearOtherPic();
        }
        // The inflater must be set before initData attaches the adapter, because
        // onCreateViewHolder uses it.
        inflater = LayoutInflater.from(this);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the temp_pic folder through FileUtil.
        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);
        // Drops queued messages so no handler case runs against a screen that is gone.
        if (uiHandler != null) {
            // 清理所有消息与回调
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (freeCountText != null) {
            // Refreshes the free-count label on each return, for example after buying membership
            // or using a free try elsewhere.
            if (!UserSessionManager.isVip()&&UserSessionManager.getCurrentUser().getLogoFreeCount() > 0){
                freeCountText.setVisibility(View.VISIBLE);
                freeCountText.setText(String.format("（余%d次）",UserSessionManager.getCurrentUser().getLogoFreeCount()));
            }else{
                freeCountText.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only for the description field. While its text can scroll, the parent is kept from
        // intercepting until the finger lifts, and false is returned so the field still handles
        // the touch.
        if (v.getId() == R.id.et_senior_msg) {
            // 检查EditText内容是否可滑动
            if (isEditTextScrollable(describeInput)) {
                // 禁止ScrollView滑动
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // 如果触摸事件结束（抬起），恢复ScrollView滑动
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }
    /**
     * Closes the ad overlay and the waiting tip only when they are showing; both may be null.
     */
    public final void dismissDialogs() {
        if (progressOverlay != null && progressOverlay.isShowing()) {
            progressOverlay.hide();
        }
        if (paintingsTipDialog != null && paintingsTipDialog.isDialogShowing()) {
            paintingsTipDialog.dismissDialog();
        }
    }
}
