/*
 * Shows the paintings held in the shared PaintingCache as a vertical pager with one painting per
 * page. From each page the user can redraw the painting in the matching editor, open a model or
 * style search, share it or publish it. onCreate reads the launch extras, builds the adapter with
 * model id lists parsed from ResourceFileConfig, and wires the adapter callbacks to navigation and
 * dialogs. Publishing runs on ThreadPoolOperator through the nested UploadCallback, PublishTask,
 * PublishFailedTask and RetryCallback chain, which reports back through this activity's handler
 * and runOnUiThread. onBackPressed returns either the painting id or the page and visible position
 * to the caller.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.ShareInfo;
import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.TextToImageInfo;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity;
import com.obvetro.meitubao.view.ui.UnlockPaintingsAdapter;
import com.obvetro.meitubao.view.ui.WarningDialog;
import com.obvetro.meitubao.view.ui.dialog.ConfirmDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PosterShareDialog;
import com.obvetro.meitubao.view.ui.dialog.UploadDialog;
import com.obvetro.meitubao.view.ui.dialog.UploadStatusDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockPaintingsNewActivity extends BaseActivity {
    /**
     * Static reference to the live screen, set in onCreate. onDestroy clears it only when it still
     * points at the instance being destroyed, so getInstance returns null before the first
     * creation and after the last destroy.
     */
    public static UnlockPaintingsNewActivity instance;
    public SmartRefreshLayout refreshLayout;
    public UnlockPaintingsAdapter adapter;
    public RecyclerView recyclerView;
    public ViewPagerLayoutManager layoutManager;
    public ImageView topImage, downImage;
    public int loraWidth, loraHeight;
    /**
     * Hint arrow animations: the top image slides 500 pixels up and the bottom one slides 500
     * pixels down. onCreate gives each a 2000 ms duration with infinite repeat, and onPageSelected
     * cancels them.
     */
    public TranslateAnimation topAnimation = new TranslateAnimation(0, 0, 0, -500);
    public TranslateAnimation downAnimation = new TranslateAnimation(0, 0, 0, 500);
    /**
     * Paintings shown by the pager. They are read from PaintingCache in onCreate and again on
     * result code 3, and this list is what gets handed to the adapter.
     */
    public List<RepairedPIC> pics;
    public String tag = "最新";
    /**
     * Paging state from the JUMP_TYPE_PAGE extra. A value of -1 keeps load-more off and makes
     * onBackPressed skip the page result.
     */
    public int page = 1;
    public PosterShareDialog shareDialog;
    public ShareContent shareContent = new ShareContent();
    public ShareInfo shareInfo;
    public LoadingDialog2 publishDialog;
    public PaintingStatusDialog loadingDialog;
    /**
     * Entry context from JUMP_TYPE_CONNECT, -1 when absent. A value of 2 makes model and style
     * clicks close this screen after opening the search.
     */
    public int connectType = -1;
    /**
     * Adapter position of the page last settled on, updated when scrolling goes idle. onResume,
     * onPause and onBackPressed all read it.
     */
    public int visiblePosition;

    /**
     * Start page from the type extra; onCreate resets it to 0 when it is not below the list size.
     */
    public int position = 0;

    public boolean unusedFlagV = false;

    /**
     * Handles three request codes. 261 stores the returned savePath as the image list of the
     * painting at currentIndex and rebinds the adapter. 0 is forwarded to PermissionHelper. 3
     * re-reads paging, search and connect extras, reloads the list from PaintingCache and scrolls
     * to the returned type position. Codes 261 and 3 act only on RESULT_OK with non-null data, and
     * any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 261) {
            if (resultCode == RESULT_OK && data != null) {
                String path = data.getStringExtra("savePath");
                RepairedPIC pic = pics.get(currentIndex);
                // The raw extra string replaces the whole image list value as it stands, without
                // being wrapped into a JSON array here.
                pic.setImage_list(path);
                pics.set(currentIndex, pic);
                adapter.setPics(pics, currentIndex, pics.get(currentIndex).getPaintingsId());
            }
        } else if (requestCode == 0) {
            PermissionHelper.onActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                page = data.getIntExtra("JUMP_TYPE_PAGE", -1);
                // Both size fields fall back to 16 when the search screen leaves the extra out.
                loraWidth = data.getIntExtra(LoraSearchActivity.searchModelIdKey, 16);
                loraHeight = data.getIntExtra(LoraSearchActivity.searchLoraIdKey, 16);
                pics = PaintingCache.getInstance().getPaintings();
                position = data.getIntExtra("type", 0);
                connectType = data.getIntExtra("JUMP_TYPE_CONNECT", -1);
                // The adapter is null only if onCreate stopped before building it; in that case
                // the reloaded list is kept but nothing is rebound or scrolled.
                if (adapter != null){
                    adapter.setPictures(pics);
                    recyclerView.scrollToPosition(position);
                }
            }
        }
    }

    /**
     * With exactly one painting the caller gets that painting's paintingId. Otherwise, when paging
     * is active (page not -1), it gets page and VisiblePosition so it can restore its own list.
     * With several paintings and page -1 no result is set at all, and every path finishes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (pics != null && pics.size() == 1) {
            Intent intent = new Intent();
            intent.putExtra("paintingId", pics.get(0).getPaintingsId());
            setResult(RESULT_OK, intent);
        } else if (page != -1) {
            Intent intent = new Intent();
            intent.putExtra("page", page);
            intent.putExtra("VisiblePosition", visiblePosition);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Reads all launch extras, then builds the dialogs, the pager, the adapter, the hint arrows
     * and the refresh layout, in that order. The whole setup sits in one try block whose catch is
     * empty, so an exception stops setup at that step and is discarded without a message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_new_paintings);
        try {
            instance = this;
            // The tag default is overwritten with the JUMP_TYPE_TAG extra, which is null when the
            // extra is absent.
            tag = getIntent().getStringExtra("JUMP_TYPE_TAG");
            page = getIntent().getIntExtra("JUMP_TYPE_PAGE", -1);
            lookPaintingsType = getIntent().getIntExtra("LOOK_PAINTINGS_TYPE", 1);
            loraWidth = getIntent().getIntExtra(LoraSearchActivity.searchModelIdKey, 16);
            loraHeight = getIntent().getIntExtra(LoraSearchActivity.searchLoraIdKey, 16);
            connectType = getIntent().getIntExtra("JUMP_TYPE_CONNECT", -1);
            showAgain = getIntent().getIntExtra("SHOW_AGAIN", -1);
            // The list comes from the shared PaintingCache rather than from the intent, so whoever
            // starts this screen must fill the cache first.
            pics = PaintingCache.getInstance().getPaintings();
            position = getIntent().getIntExtra("type", 0);
            visiblePosition = position;

            // Both indices are clamped to the list. For example, type 5 with three paintings
            // becomes 0, so the first page is shown.
            if (position >= pics.size())
                position = 0;
            if (visiblePosition >= pics.size())
                visiblePosition = 0;
            // An empty cache shows a network hint toast and finishes the screen.
            if (pics.isEmpty()) {
                ToastUtils.showToastInApp("初始化失败，请检查网络~");
                finish();
            }
            freeDownload = getIntent().getBooleanExtra("FREE_DOWNLOAD", false);
            freeLook = getIntent().getBooleanExtra("FREE_LOOK", false);

            // Progress dialog shown by UploadCallback.onUpload and dismissed either on
            // MSG_PUBLISH_RESULT or by PublishFailedTask.
            publishDialog = new LoadingDialog2(this, "正在发布,请稍后~", false, false, false);

            topImage = findViewById(R.id.iv_translate_top);
            downImage = findViewById(R.id.iv_translate_down);
            // Durations and repeats are set here once; the same animation objects are restarted
            // and cancelled later by the page listener.
            topAnimation.setDuration(2000);
            topAnimation.setRepeatCount(Animation.INFINITE);
            downAnimation.setDuration(2000);
            downAnimation.setRepeatCount(Animation.INFINITE);

            recyclerView = findViewById(R.id.recycler);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            layoutManager = new ViewPagerLayoutManager(this,
                    RecyclerView.VERTICAL);

            // The upload dialog hands the user's confirmed form to UploadCallback, which starts
            // the publish chain.
            uploadDialog = new UploadDialog(this, new UploadCallback(this));

            // Share data and the share dialog are prepared on a pool thread, so shareDialog stays
            // null until this task finishes and onShareClick ignores taps until then. The share
            // title and text come from the JSON cached in the session under TUQU_SHARE_INFO, or
            // from a built-in default when that entry is absent.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (SessionState.sessionCache.get("TUQU_SHARE_INFO") != null)
                        shareInfo = new Gson().fromJson(SessionState.sessionCache.get("TUQU_SHARE_INFO"), ShareInfo.class);
                    else
                        shareInfo = new ShareInfo(new ShareInfo.ShareInfoBean("只需用简单的文字，描述你天马行空的创意灵感，AI即可创作，打造盛世画作。",
                                "https://a.app.qq.com/o/simple.jsp?pkgname=com.obvetro.meitubao",
                                "图趣AI"));

                    String content = shareInfo.getShareInfo().getText();
                    File shareFile = new File(FileUtil.getExternalFilesSubDir("pic"), "share.png");

                    String title = shareInfo.getShareInfo().getTitle();

                    String shareImgUrl = ResourceFileConfig.getParamMap().get("SHARE_IMG_URL");

                    shareContent.setTitle(title);
                    shareContent.setText(content);
                    shareDialog = new PosterShareDialog(UnlockPaintingsNewActivity.this);

                    // Outcome callbacks of the share dialog; a share start needs no handling.
                    shareDialog.setCallback(new PosterShareDialog.ShareCallback() {
                        @Override
                        public void onShareStart(String platform) {

                        }

                        /** 成功 */
                        @Override
                        public void onShareSuccess(final String platform, int eventId, String from) {
                            // Copy only confirms with a toast. Every other platform except Email
                            // and Message stores the current time in millis under
                            // WELFARE_TASK_SHARE_PAINTING_TIME in AppPrefs.
                            if (platform.equals("Copy")) {
                                ToastUtils.showToastInApp(getString(R.string.customtoast_already_copied_to_clipboard));
                            } else if (!(platform.equals("Email") || platform.equals("Message"))) {
                                AppPrefs.getInstance().putString("WELFARE_TASK_SHARE_PAINTING_TIME", String.valueOf(System.currentTimeMillis()));
                            }
                        }

                        /** 分享失败 */
                        @Override
                        public void onShareFailed(final String platform, final String message) {
                            // runOnUiThread makes sure the warning dialog is created on the main
                            // thread, whichever thread reports the failure.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new WarningDialog(
                                            UnlockPaintingsNewActivity.this,
                                            "",
                                            getString(R.string.share_failure, message),
                                            getString(R.string.warning_i_know),
                                            "",
                                            false).show();
                                }
                            });
                        }

                        /** 取消分享 */
                        @Override
                        public void onShareCancel() {
                            ToastUtils.showToastInApp(getString(R.string.share_cancel));
                        }
                    });
                }
            });

            // Progress dialog for image optimisation. MSG_IMAGE_SAVED and MSG_REPAIR_FAILED
            // dismiss it, and both of its actions do nothing.
            loadingDialog = new PaintingStatusDialog(this, "画作正在优化中,请耐心等待...", null, false, false, false, new PaintingStatusDialog.OnActionListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            });

            // Each of the four lists collects the ids of models whose matching support flag is not
            // exactly the text 1: reference image, ControlNet, more detail and portrait, in that
            // order. A missing flag reads as an empty string, so that model is listed too. For
            // example, an entry with id 7, supportReferenceImage 1 and supportControlNet 0 lands
            // in cartonModel, nicetyList and photoModel, but not in control_imgList.
            List<String> control_imgList = new ArrayList<>();
            List<String> cartonModel = new ArrayList<>();
            List<String> nicetyList = new ArrayList<>();
            List<String> photoModel = new ArrayList<>();
            String data = ResourceFileConfig.getModelFileName();
            if (!TextUtils.isEmpty(data)) {
                try {
                    // A JSON error stops parsing. The lists keep the ids gathered before the bad
                    // entry, and a string that is not a JSON array leaves all four lists empty.
                    JSONArray json = new JSONArray(data);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject dataObj = json.getJSONObject(i);
                        if (!dataObj.optString("supportReferenceImage").equals("1"))
                            control_imgList.add(dataObj.optString("id"));

                        if (!dataObj.optString("supportControlNet").equals("1"))
                            cartonModel.add(dataObj.optString("id"));

                        if (!dataObj.optString("supportMoreDetail").equals("1"))
                            nicetyList.add(dataObj.optString("id"));

                        if (!dataObj.optString("supportPortrait").equals("1"))
                            photoModel.add(dataObj.optString("id"));
                    }
                } catch (JSONException e) {
                }
            }
            // The adapter receives position twice, once as the start index and once as the last
            // argument, together with the free flags, look type and showAgain read from the
            // extras.
            adapter = new UnlockPaintingsAdapter(this, pics, position, freeDownload, freeLook, lookPaintingsType, showAgain, control_imgList, cartonModel, nicetyList, photoModel, position);
            adapter.setCallback(new UnlockPaintingsAdapter.AdapterListener() {
                // Routes a redraw to the editor that matches the painting's controlNetType, with
                // an empty or unrecognised type falling back to AIPaintingActivity. Most branches
                // put the painting into RepairedPicStore for the editor to read and then finish
                // this screen. RemoveWatermark and Face-Optimize leave this screen open, and Video
                // passes the painting as the date extra instead of using the store.
                @Override
                public void onDrawAgainClick(RepairedPIC repaired) {
                    if (TextUtils.isEmpty(repaired.getControlNetType())) {
                        // Asks AppTu to close any open AIPaintingActivity by class name before a
                        // fresh one is started.
                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                        Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIPaintingActivity.class);
                        intent.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repaired);
                        startActivity(intent);
                        finish();
                    } else if (repaired.getControlNetType().equals("RemoveWatermark")) {
                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIRemoveWatermarkActivity");
                        // The image list is a JSON array of paths and its first entry is what gets
                        // edited; when the list field is empty, the single path field is used
                        // instead. If the chosen source is missing, the editor is not started.
                        if (!TextUtils.isEmpty(repaired.getImage_list())) {
                            List<String> imageList = new Gson().fromJson(repaired.getImage_list(),
                                    new TypeToken<List<String>>() {
                                    }.getType());
                            if (imageList != null && imageList.size() > 0) {
                                Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIRemoveWatermarkActivity.class);
                                intent.putExtra("extra_current_path", imageList.get(0));
                                startActivity(intent);
                            }
                        } else {
                            if (repaired.getPath() != null) {
                                Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIRemoveWatermarkActivity.class);
                                intent.putExtra("extra_current_path", repaired.getPath());
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Type names are compared case-sensitively, so logo must be lower case and
                        // Wordart must match exactly as written.
                        if (repaired.getControlNetType().equals("Wordart")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIWordArtActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("Renovation")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIRenovationActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("Photography")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, ProtrayMakingActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("Change")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIChangeActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("QRcode")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AICodeActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("Cartoon")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AICartoontActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("Pet")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIPetActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("logo")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AILogoActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("Extend-Optimize")) {
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIExtendActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        } else if (repaired.getControlNetType().equals("Face-Optimize")) {
                            // TaskId comes from the clicked painting. This screen is not
                            // finished.
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIFaceActivity.class);
                            intent.putExtra("TaskId", repaired.getPaintingsId());
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                        } else if (repaired.getControlNetType().equals("Video")) {
                            AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIVideoActivity");
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIVideoActivity.class);
                            // The painting travels inside the intent, which putExtra accepts only
                            // because RepairedPIC is Parcelable or Serializable.
                            intent.putExtra("date", repaired);
                            startActivity(intent);
                            finish();
                        } else {
                            AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                            Intent intent = new Intent(UnlockPaintingsNewActivity.this, AIPaintingActivity.class);
                            intent.putExtra("JUMP_TYPE", 0);
                            RepairedPicStore.getInstance().setRepairedPic(repaired);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                // Opens LoraSearchActivity filtered by the clicked model, closing any open one
                // first. When connectType is 2 this screen finishes afterwards, so back from the
                // search does not return here.
                @Override
                public void onModelClick(String ratio, String lora, String sourceType) {
                    // ratio must be integer text for painting sources, since Integer.valueOf
                    // throws otherwise. Other source types pass it unparsed along with the search-type flag.
                    if (sourceType.equals(LoraStyleInfo.MAKE_TYPE_PAINTING)) {
                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                        Intent intent = new Intent(UnlockPaintingsNewActivity.this, LoraSearchActivity.class);
                        intent.putExtra(LoraSearchActivity.searchModelIdKey, Integer.valueOf(ratio));
                        intent.putExtra(LoraSearchActivity.searchNameKey, lora);
                        startActivity(intent);
                    } else {
                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                        Intent intent = new Intent(UnlockPaintingsNewActivity.this, LoraSearchActivity.class);
                        intent.putExtra(LoraSearchActivity.searchTypeKey, true);
                        intent.putExtra(LoraSearchActivity.videoTypeKey, ratio);
                        intent.putExtra(LoraSearchActivity.searchNameKey, lora);
                        startActivity(intent);
                    }
                    if (connectType == 2)
                        finish();
                }

                // Same routing as onModelClick, except that a painting source sends the parsed
                // ratio under searchLoraIdKey rather than searchModelIdKey. Painting sources must
                // again pass integer text.
                @Override
                public void onLoraClick(String ratio, String lora, String sourceType) {
                    if (sourceType.equals(LoraStyleInfo.MAKE_TYPE_PAINTING)) {
                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                        Intent intent = new Intent(UnlockPaintingsNewActivity.this, LoraSearchActivity.class);
                        intent.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(ratio));
                        intent.putExtra(LoraSearchActivity.searchNameKey, lora);
                        startActivity(intent);
                    } else {
                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                        Intent intent = new Intent(UnlockPaintingsNewActivity.this, LoraSearchActivity.class);
                        intent.putExtra(LoraSearchActivity.searchTypeKey, true);
                        intent.putExtra(LoraSearchActivity.videoTypeKey, ratio);
                        intent.putExtra(LoraSearchActivity.searchNameKey, lora);
                        startActivity(intent);
                    }
                    if (connectType == 2)
                        finish();
                }

                @Override
                public void onShareClick(String path, RepairedPIC repaired) {
                    // Does nothing until the background setup has created the share dialog.
                    if (shareDialog != null) {
                        // lists1 offers all six targets and is used when the image path is a local
                        // file.
                        List<SharePopInfo> lists1 = new ArrayList<>();
                        lists1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, getResources().getString(R.string.share_wechat)));
                        lists1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                        lists1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, getResources().getString(R.string.share_qq)));
                        lists1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                        lists1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_littleredbook, getString(R.string.ssdk_littleredbook)));
                        lists1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, getString(R.string.ssdk_douyin)));
                        // lists is used for http URLs. Non-VIP users lose the first and third
                        // targets, so they see four entries while VIP users see six.
                        List<SharePopInfo> lists = new ArrayList<>();
                        if (UserSessionManager.isVip())
                            lists.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, getResources().getString(R.string.share_wechat)));
                        lists.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                        if (UserSessionManager.isVip())
                            lists.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, getResources().getString(R.string.share_qq)));
                        lists.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                        lists.add(new SharePopInfo(R.drawable.ssdk_oks_classic_littleredbook, getString(R.string.ssdk_littleredbook)));
                        lists.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, getString(R.string.ssdk_douyin)));
                        // The single shareContent object is reused, so each tap overwrites the
                        // image path left by the previous one.
                        shareContent.setImagePath(path);
                        if (AppUtils.isHttpUrl(path))
                            shareDialog.showPopup(refreshLayout, 0, lists, shareContent, repaired,null, false);
                        else
                            shareDialog.showPopup(refreshLayout, 0, lists1, shareContent, repaired, null, false);
                    }
                }

                @Override
                public void onDeleteClick() {
                    // Deletion leaves through onBackPressed, so the caller receives the same
                    // result data as on a back press.
                    onBackPressed();
                }

                @Override
                public void onPublishClick(String key, RepairedPIC pic, int current) {
                    // The dialog later calls UploadCallback.onUpload with the form values.
                    // RetryCallback reopens it the same way with the failed task's data.
                    uploadDialog.showWithData(key, pic, null, current);
                }

                @Override
                public void onHolderBound(UnlockPaintingsAdapter.UnlockPaintingsHolder holder) {
                }
            });

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            // With no item animator, adapter updates replace pages without the default change
            // animation.
            recyclerView.setItemAnimator(null);

            recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Only the idle state is handled, so the position is recorded once a swipe
                    // settles rather than while it is moving.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
                        //判断是属于哪个LayoutManager
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                            visiblePosition = manager.findFirstVisibleItemPosition();
                            if (getAdapter() != null) {
                                if (getAdapter().getPictureSnapshot().size() > visiblePosition) {
                                    String id = getAdapter().getPictureSnapshot().get(visiblePosition).getPaintingsId();
                                }
                                getAdapter().setListPosition(visiblePosition);
                                if (getConnectType() == 3){
                                    Gson gson = new Gson();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            initPageListener();
            // Position 0 is where the list already starts, so a scroll is needed only for a later
            // page that lies within range.
            if (position > 0 && position < pics.size())
                recyclerView.scrollToPosition(position);

            // The swipe hint shows only while KEY_BOL_SHOW_MORE is true and there is more than one
            // painting. It starts with the animated top arrow visible and the bottom arrow hidden.
            if (AppPrefs.getInstance().getBoolean("KEY_BOL_SHOW_MORE") && pics.size() > 1) {
                topImage.setVisibility(View.VISIBLE);
                topImage.startAnimation(topAnimation);
                downImage.setVisibility(View.GONE);
            } else {
                topImage.setVisibility(View.GONE);
                downImage.setVisibility(View.GONE);
            }

            // The refresh layout is looked up only here, and the share popup later anchors to it.
            // Pull-to-refresh is always off.
            refreshLayout = findViewById(R.id.refreshLayout);
            refreshLayout.setEnableRefresh(false);
            // page -1 passes false to setEnableLoadMore. MSG_LOADING_HIDE passes false to it as well.
            if (page == -1)
                refreshLayout.setEnableLoadMore(false);
            else
                refreshLayout.setEnableLoadMore(true);
        } catch (Exception e) {

        }
    }

    /**
     * Drops queued handler messages so that results sent from pool threads are not applied after
     * destruction. It then clears the static instance only if no newer screen has replaced it, and
     * requests a garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (instance == this) {
            instance = null;
        }
        System.gc();
    }

    /**
     * Returns the live screen, or null when none exists.
     */
    public static UnlockPaintingsNewActivity getInstance() {
        return instance;
    }

    /**
     * No extras are reread on a new intent; the screen keeps its current list and state.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Message codes for the handler below. PublishTask sends MSG_PUBLISH_RESULT, and the payload
     * each code carries in obj is described at its case.
     */
    public final int MSG_PICS_LOADED = 259;
    public final int MSG_LOADING_HIDE = 260;
    public final int MSG_IMAGE_SAVED = 261;
    public final int MSG_REPAIR_FAILED = 262;
    public final int MSG_PUBLISH_RESULT = 263;
    public final int MSG_RESERVED = 264;

    /**
     * Copied from the FREE_DOWNLOAD and FREE_LOOK extras, both false by default, and passed into
     * the adapter.
     */
    public boolean freeDownload = false;
    public boolean freeLook = false;

    /**
     * Index in pics of the painting that image results apply to; both result code 261 and
     * MSG_IMAGE_SAVED read it.
     */
    public int currentIndex = 0;

    /**
     * Filled from the SHOW_AGAIN and LOOK_PAINTINGS_TYPE extras, with defaults of -1 and 1, and
     * handed to the adapter.
     */
    public int showAgain = -1;

    public int lookPaintingsType = 1;

    public boolean unusedFlagG = false;

    public UploadDialog uploadDialog;

    /**
     * Full rebind for callers outside this class; it does nothing before the adapter exists.
     */
    public void notifyAdapterChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Running collection of every page appended through MSG_PICS_LOADED.
     */
    public List<RepairedPIC> loadedPics = new ArrayList<>();

    public boolean unusedFlagO = false;
    /**
     * Handler for results from background work. It is created together with the activity on the
     * main thread, so its messages are handled on the UI thread. Each case casts msg.obj to the
     * type its sender put there.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@SuppressLint("HandlerLeak") Message msg) {
            switch (msg.what) {
                // obj is a List of RepairedPIC. This case ends the load-more spinner and appends
                // the items to both loadedPics and the adapter.
                case MSG_PICS_LOADED:
                    refreshLayout.finishLoadMore();
                    List<RepairedPIC> list = (List<RepairedPIC>) msg.obj;
                    loadedPics.addAll(list);
                    adapter.addPictures(list);
                    break;
                // Marks the end of paging and turns load-more off, overriding the setting chosen
                // in onCreate.
                case MSG_LOADING_HIDE:
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.setEnableLoadMore(false);
                    break;
                // obj is a TextToImageInfo whose status holds a base64 image, and arg1 is the slot
                // inside the painting's image list. The painting itself is chosen by the field
                // currentIndex, which the local variable of the same name hides here. A null
                // result or a null status only closes the dialog.
                case MSG_IMAGE_SAVED:
                    loadingDialog.dismissDialog();
                    TextToImageInfo optimizationIfo = (TextToImageInfo) msg.obj;
                    int currentIndex = msg.arg1;
                    if (optimizationIfo == null || optimizationIfo.getStatus() == null)
                        break;
                    // The image is written as JPEG at quality 100 into the repaired folder, named
                    // with the millisecond timestamp and a .png suffix.
                    Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(optimizationIfo.getStatus());
                    String path = new File(FileUtil.getExternalOrInternalDir("repaired"), System.
                            currentTimeMillis() + ".png").getAbsolutePath();
                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, path);
                    RepairedPIC pic = pics.get(UnlockPaintingsNewActivity.this.currentIndex);
                    List<String> images = new Gson().fromJson(pic.getImage_list(), new TypeToken<List<String>>(){}.getType());
                    // Gson returns null for an absent or empty image list, so the new file becomes
                    // the only entry. That entry is saved to the database and the adapter is
                    // rebound.
                    if (images == null) {
                        images = new ArrayList<>();
                        images.add(path);
                        String data = new Gson().toJson(images);
                        pic.setImage_list(data);
                        RepairedPicDao.getInstance().updateEnhancedImages(pic.getPaintingsId(), data, false);
                        pics.set(UnlockPaintingsNewActivity.this.currentIndex, pic);
                        adapter.setPics(pics, UnlockPaintingsNewActivity.this.currentIndex, pics.get(UnlockPaintingsNewActivity.this.currentIndex).getPaintingsId());
                        break;
                    }
                    // With an existing list, the file in slot arg1 is deleted and its path
                    // replaced. For example, arg1 1 on the list [a, b, c] deletes b and stores [a,
                    // new, c]. The updated JSON goes to RepairedPicDao before the adapter is
                    // rebound.
                    if (images.size() != 0) {
                        if (new File(images.get(currentIndex)).exists())
                            new File(images.get(currentIndex)).delete();
                        images.set(currentIndex, path);
                        String data = new Gson().toJson(images);
                        pic.setImage_list(data);
                        RepairedPicDao.getInstance().updateEnhancedImages(pic.getPaintingsId(), data, false);
                        pics.set(UnlockPaintingsNewActivity.this.currentIndex, pic);
                        adapter.setPics(pics, UnlockPaintingsNewActivity.this.currentIndex, pics.get(UnlockPaintingsNewActivity.this.currentIndex).getPaintingsId());
                    }
                    break;
                // obj is the error text shown in the failure dialog, and both of that dialog's
                // actions do nothing.
                case MSG_REPAIR_FAILED:
                    loadingDialog.dismissDialog();
                    String error = (String) msg.obj;
                    FailDialog failDialog = new FailDialog(UnlockPaintingsNewActivity.this, "画作制作失败", error, new FailDialog.ActionListener() {
                        @Override
                        public void onClone() {

                        }

                        @Override
                        public void onBack() {

                        }
                    }, R.mipmap.iv_painting_fail, null, -1, "再画一张");
                    failDialog.showDialog();
                    break;
                // obj is the Boolean chosen by PublishTask from labelInfo, and both outcomes
                // follow a completed release. True shows a dialog whose button opens a page in
                // SimpleWebviewActivity; false only shows a success toast.
                case MSG_PUBLISH_RESULT:
                    boolean success = (boolean) msg.obj;
                    publishDialog.dismissDialog();
                    if (success) {
                        new ConfirmDialog.ConfirmDialogBuilder(UnlockPaintingsNewActivity.this)
                                .setIconRes(R.mipmap.iv_release_suc)
                                .setTitle("发布成功")
                                .setContent("您的作品已发布参赛，可将参赛作品发帖至自媒体领取积分奖励")
                                .setOkText("获取积分")
                                .setOkCallback(new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String result) {
                                        Intent intent = new Intent(UnlockPaintingsNewActivity.this, SimpleWebviewActivity.class);
                                        intent.putExtra("EXTRA_TITLE", "自媒体分享");
                                        intent.putExtra("EXTRA_URL", "https://promo.example/p/share");
                                        startActivity(intent);
                                    }
                                })
                                .build()
                                .show();
                    } else {
                        ToastUtils.showToastInApp("发布成功~");
                    }
                    break;
            }
        }
    };

    /**
     * Private accessors used by the listeners and the static nested classes.
     */
    private UnlockPaintingsAdapter getAdapter() {
        return adapter;
    }

    private int getConnectType() {
        return connectType;
    }

    private LoadingDialog2 getPublishDialog() {
        return publishDialog;
    }

    private RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private ImageView getDownImage() {
        return downImage;
    }

    private ImageView getTopImage() {
        return topImage;
    }

    /**
     * Static nested receiver for the upload form that holds the activity explicitly. It shows the
     * publish dialog on the calling thread and moves the release work to a PublishTask on the
     * thread pool.
     */
    private static class UploadCallback implements UploadDialog.UploadCallback{

        private final UnlockPaintingsNewActivity activity;

        public UploadCallback(UnlockPaintingsNewActivity activity){
            this.activity = activity;
        }

        /**
         * range, banDownload, extraInfo and uploadImage reach releasePainting unchanged. position
         * is the adapter row that is refreshed once publishing succeeds.
         */
        @Override
        public void onUpload(final String title, final int range, final boolean banDownload, final
        String extraInfo, final String sourcePath, final RepairedPIC pic, final boolean uploadImage, final LableInfo labelInfo, int position) {
            activity.getPublishDialog().showDialog();
            ThreadPoolOperator.getInstance().execute(new PublishTask(this, pic, title, sourcePath, range, banDownload, extraInfo, uploadImage, labelInfo, position));
        }

    }

    /**
     * Publishes one painting off the main thread and reports back through the activity's handler
     * and runOnUiThread. It keeps every form value so that RetryCallback can reopen the dialog
     * after a failure.
     */
    private static class PublishTask implements Runnable{

        private final UploadCallback uploadCallback;

        private final RepairedPIC pic;

        private final String title;

        private final String sourcePath;

        private final int range;

        private final boolean banDownload;

        private final String extraInfo;

        private final boolean uploadImage;

        private final LableInfo labelInfo;

        private final int position;


        public PublishTask(UploadCallback uploadCallback, RepairedPIC pic, String title, String sourcePath,
                           int range, boolean banDownload, String extraInfo, boolean uploadImage, LableInfo labelInfo, int position) {
            this.uploadCallback = uploadCallback;
            this.pic = pic;
            this.title = title;
            this.sourcePath = sourcePath;
            this.range = range;
            this.banDownload = banDownload;
            this.extraInfo = extraInfo;
            this.uploadImage = uploadImage;
            this.labelInfo = labelInfo;
            this.position = position;
        }

        /**
         * Builds the request fields, calls MeituApi.releasePainting, then stamps the publish time
         * and notifies the UI. Any exception thrown anywhere in the block, including JSON errors,
         * is handed to a PublishFailedTask on the UI thread. In that case no time is stored and no
         * result message is sent.
         */
        @Override
        public void run() {
            try {
                String modelInfo = null;
                // 3:2 remains for shape 2, for any unlisted shape and for videos, which skip the
                // switch.
                String proportion = "3:2";
                String videoConfig = null;
                String uploadType = null;
                // Video paintings send their video config instead of model info. modelName is
                // added only when the stored config lacks it, and with no stored config
                // videoConfig stays null.
                if (!TextUtils.isEmpty(pic.getControlNetType()) && pic.getControlNetType().equals("Video")) {
                    uploadType = "视频";
                    if (!TextUtils.isEmpty(pic.getVideoConfig())) {
                        JSONObject config = new JSONObject(pic.getVideoConfig());
                        if (!config.has("modelName")) {
                            config.put("modelName", pic.getModelName());
                        }
                        videoConfig = config.toString();
                    }
                } else {
                    // The model id string must itself be JSON object text, otherwise JSONObject
                    // throws and the publish fails. modelVersion is added to it.
                    JSONObject config = new JSONObject(pic.getModelId());
                    config.put("modelVersion", pic.getModelVersion());
                    modelInfo = config.toString();
                    // Maps the shape code to ratio text; for example, 7 gives 9:16 and 10 gives
                    // 1:2.2.
                    switch (pic.getShape()) {
                        case 0:
                            proportion = "2:3";
                            break;
                        case 1:
                            proportion = "1:1";
                            break;
                        case 3:
                            proportion = "1:2";
                            break;
                        case 4:
                            proportion = "2:1";
                            break;
                        case 5:
                            proportion = "3:4";
                            break;
                        case 6:
                            proportion = "4:3";
                            break;
                        case 7:
                            proportion = "9:16";
                            break;
                        case 8:
                            proportion = "16:9";
                            break;
                        case 9:
                            proportion = "9:20";
                            break;
                        case 10:
                            proportion = "1:2.2";
                            break;
                    }
                }
                MeituApi.getInstance().releasePainting(title, pic.getDescribe(),
                        sourcePath, pic.getKeyWords(), modelInfo, pic.getLoralId(),
                        pic.isRestore_faces(), pic.isFace_editor(),
                        pic.isEnhance(), pic.isNicety(), proportion,
                        pic.getPaintingsId(), range, banDownload, extraInfo,
                        uploadType, pic.getStart_img(), pic.getEnd_img(), pic.getVideoPath(), videoConfig, uploadImage);
                // The result flag is true only when labelInfo exists and its paintingMatch is
                // neither empty nor the text null in any letter case.
                Message message = uploadCallback.activity.handler.obtainMessage();
                message.what = uploadCallback.activity.MSG_PUBLISH_RESULT;
                if (labelInfo != null) {
                    if (!TextUtils.isEmpty(labelInfo.paintingMatch) && !labelInfo.paintingMatch.equalsIgnoreCase("null"))
                        message.obj = true;
                    else
                        message.obj = false;
                } else
                    message.obj = false;
                // Publish time is the current millis as text, saved both on the object and in the
                // database.
                String publishTime = String.valueOf(System.currentTimeMillis());
                pic.setPublishTime(publishTime);
                RepairedPicDao.getInstance().updatePublishTime(pic.getPaintingsId(), publishTime);

                // The row refresh and the result message both reach the main thread only after
                // releasePainting has returned.
                uploadCallback.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploadCallback.activity.getAdapter() != null)
                            uploadCallback.activity.getAdapter().notifyItemChanged(position);
                    }
                });
                uploadCallback.activity.handler.sendMessage(message);
            } catch (Exception e) {
                uploadCallback.activity.runOnUiThread(new PublishFailedTask(this, e));
            }
        }
    }

    /**
     * Runs on the UI thread after a publish error. It closes the publish dialog and shows the
     * exception message, which may be null, in a status dialog wired to RetryCallback.
     */
    private static class PublishFailedTask implements Runnable{

        private final PublishTask publishTask;
        private final Exception exception;

        public PublishFailedTask(PublishTask publishTask, Exception exception) {
            this.publishTask = publishTask;
            this.exception = exception;
        }

        @Override
        public void run() {
            String message = exception.getMessage();
            publishTask.uploadCallback.activity.getPublishDialog().dismissDialog();
            new UploadStatusDialog(publishTask.uploadCallback.activity, "发布失败", message, new RetryCallback(this), false).show();
        }
    }

    // Reopens the upload dialog with the failed task's data
    private static class RetryCallback implements ActionCallback{

        private final PublishFailedTask failedTask;

        public RetryCallback(PublishFailedTask failedTask) {
            this.failedTask = failedTask;
        }

        @Override
        public void onConfirm() {

        }

        /**
         * The retry runs on dismissal, while confirm does nothing. This time the title is filled
         * in, where onPublishClick passed null in that slot.
         */
        @Override
        public void onDismiss() {
            PublishTask task = failedTask.publishTask;
            task.uploadCallback.activity.uploadDialog.showWithData(task.sourcePath, task.pic, task.title, task.position);
        }
    }

    /**
     * Ties page selection to the swipe hint. The first selection while KEY_BOL_SHOW_MORE is set
     * clears the flag, hides the top arrow and animates the bottom one. Any later selection
     * cancels both animations and hides both arrows. The flag is stored in AppPrefs, so onCreate
     * shows the hint only until that first swipe.
     */
    public final void initPageListener() {
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(final boolean bottom, final int position) {
            }

            @Override
            public void onPageSelected(final int position, boolean b) {

                if (AppPrefs.getInstance().getBoolean("KEY_BOL_SHOW_MORE") && pics.size() > 1) {
                    AppPrefs.getInstance().putBoolean("KEY_BOL_SHOW_MORE", false);
                    topAnimation.cancel();
                    getTopImage().setVisibility(View.GONE);
                    getDownImage().setVisibility(View.VISIBLE);
                    getDownImage().startAnimation(downAnimation);
                } else {
                    topAnimation.cancel();
                    downAnimation.cancel();
                    getTopImage().setVisibility(View.GONE);
                    getDownImage().setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Restores sound at volume 0.8 for the video on the current page unless that painting is
     * marked muted. A holder without a player, or any exception, leaves things unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            UnlockPaintingsAdapter.UnlockPaintingsHolder holder = (UnlockPaintingsAdapter.UnlockPaintingsHolder) recyclerView.findViewHolderForLayoutPosition(visiblePosition);
            if (holder != null && null != holder.videoPlayer) {
                RepairedPIC pic = adapter.getPictureSnapshot().get(visiblePosition);
                if (null != pic && !pic.isAudioMuted()) {
                    holder.videoPlayer.setVolume(0.8f, 0.8f);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only request code 0 is forwarded to PermissionHelper, as a storage permission result.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            PermissionHelper.onStorageResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Mutes the current page's video while the screen is not in front; onResume turns it back up.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            UnlockPaintingsAdapter.UnlockPaintingsHolder holder = (UnlockPaintingsAdapter.UnlockPaintingsHolder) recyclerView.findViewHolderForLayoutPosition(visiblePosition);
            if (holder != null && null != holder.videoPlayer)
                holder.videoPlayer.setVolume(0f, 0f);
        } catch (Exception e) {

        }
    }
}
