/*
 * Shows the user's stored generated pictures and videos from RepairedPicDao in a three-column
 * grid, filtered by a model-name label and by optional search text, and loads them in pages of
 * PAGE_SIZE rows. Each query runs on the ThreadPoolOperator pool and posts its rows to
 * MessageHandler, which updates the views. The grid also supports batch selection by checkbox,
 * drag or select-all, with delete and download of the selection. A generation started from the
 * adapter runs this way: onGenerated posts MSG_TASK_PROGRESS, which stores a STARTED row and calls
 * submitRepair, and MSG_TASK_DONE or MSG_TASK_FAILED then store or report the result. Between
 * those steps the fields paintingsId, currentPic, imageList, faceswapPath and awaitingResult carry
 * the task's state.
 */
package com.obvetro.meitubao.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairVideosSingle;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DoubleTapListener;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.LanguageChangeWatcher;
import com.obvetro.meitubao.utils.OnegoGridLayoutManager;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.HistoryActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.SearchActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.PaintedHistListAdapter;
import com.obvetro.meitubao.view.ui.dialog.ConsultDialog;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.HandGuideDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.view.dragselectrecyclerview.DragSelectHandler;
import com.obvetro.meitubao.view.ui.view.dragselectrecyclerview.DragSelectTouchListener;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, LanguageChangeWatcher.LanguageListener {
    /**
     * Tick counter for pollRunnable. submitRepair sets it back to 0 before the first tick is
     * posted.
     */
    public int pollCount;
    ConstraintLayout eliminateLayout;
    PaintedHistListAdapter adapter;
    RecyclerView recyclerView;
    private Activity activity;
    /**
     * True while pollRunnable is still ticking. While it is set, the status cases keep the video
     * hint text and do not overwrite it with their own process text.
     */
    boolean isPolling;
    /**
     * Registered in initViews and unregistered in onDestroy. When it is non-null at registration
     * time, the earlier instance is unregistered first.
     */
    LocatiopnBroadcast locationReceiver;

    TextView titleView;
    ImageView notEditIcon, vipIcon, historyIcon;
    ConstraintLayout bottomLayout, allSelectLayout, tipLayout, themeLayout, searchLayout;
    /**
     * Task id taken from taskIds[0] in onGenerated. The STARTED row, the socket task and the final
     * database updates all use this value.
     */
    String paintingsId;
    RecyclerView themeRecyclerView;
    CenterLayoutManager themeLayoutManager;
    LabelAdapter labelAdapter;
    ImageView selectAllIcon, topRightIcon, toppingIcon;
    /**
     * Mirrors the select-all icon. The cli_all_select click toggles it, onItemChecked and the drag
     * reset recompute it, and it is passed to showWithConfirmVisible when a delete is confirmed.
     */
    boolean allSelected;
    TextView emptyView;
    LoadingDialog2 progressDialog;
    String seed;
    /**
     * The request picture received in MSG_TASK_PROGRESS. MSG_TASK_DONE copies the model, prompt
     * and style fields from it into the finished record.
     */
    RepairedPIC currentPic;
    RefreshLayout refreshLayout;
    DragSelectTouchListener dragSelectListener;
    DragSelectHandler dragSelectHelper;

    /**
     * Path of the face-swap copy that MSG_TASK_PROGRESS makes. MSG_TASK_DONE reads it back for the
     * finished image record.
     */
    String faceswapPath;
    TextView searchText;
    /**
     * Set while a page is being appended. The grid's touch listener swallows touches while it is
     * true, and the adapter's onDataChanged clears it.
     */
    boolean isLoading;
    View rootView;

    /**
     * Message codes handled by MessageHandler. MSG_TASK_DONE, MSG_TASK_FAILED and the other task
     * codes are declared after the handler class.
     */
    final static int MSG_SHOW_LIST = 0;
    final static int MSG_SHOW_EMPTY = 1;
    private final static int MSG_SET_DATA = 2;
    private final static int MSG_APPEND_DATA = 3;
    private final static int MSG_VIDEO_DONE = 4;
    private final static int MSG_VIDEO_FAILED = 5;
    private final static int MSG_DISMISS_DIALOG = 6;
    private final static int MSG_RESET_VIEWS = 7;
    private final static int MSG_STATUS_REFRESH = 4375;
    /**
     * Rows per database query. With two queries in one load (resourceType 3 and 4 searched
     * separately), one load can bring up to 600 rows.
     */
    private final static int PAGE_SIZE = 300; // 每页条数
    /**
     * Page counter for loadNextPage, which reads at offset PAGE_SIZE * pageIndex. Worked case:
     * after a reload, rows 0 to 299 are shown and pageIndex is 1, so the next page reads from
     * offset 300. The adapter's onDataChanged then raises it to 2, so the page after that starts
     * at offset 600.
     */
    int pageIndex = 1; // 页码从1开始

    /**
     * Row count the current filter matches in the database. Load-more stays enabled while fewer
     * rows than this have been loaded.
     */
    int totalCount;  // 总数据量
    /**
     * Rows delivered so far. reloadPictures and the search reload set it to the first page's size,
     * and loadNextPage adds each new page's size.
     */
    int loadedCount; // 已加载数量
    PaintingStatusDialog paintingsDialog;
    /**
     * Created when the fragment is constructed, so it runs on that thread's looper. Every pool
     * thread and callback in this class reports to the views through it.
     */
    final MessageHandler handler = new MessageHandler();

    // 视频任务时，前几秒轮询更新进度提示
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Worked case: submitRepair posts this with no delay. Ticks 1 and 2 set the video hint
            // and repost one second later. Tick 3 reaches pollCount 3 and clears isPolling, so the
            // hint holds for about two seconds.
            pollCount++;
            if (pollCount < 3) {
                handler.postDelayed(this, 1000L);
                paintingsDialog.setProcessText(activity.getString(R.string.video_msg));
            } else {
                isPolling = false;
            }
        }
    };

    /**
     * Applies results on the handler's thread. Database loads, task callbacks and adapter
     * callbacks all come back here as message codes, and each case reads its payload from arg1 or
     * obj as the sender set it.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // One intent is built for each message, but only the task cases send it. Each of them
            // adds status extras and targets BackstageReceiver explicitly by component name before
            // broadcasting.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 carries the record id and obj carries the finished video path. The path is
                // written to the database before the success dialog is built.
                case MSG_VIDEO_DONE: {
                    backstageDialog.dismissDialog();
                    int position2 = msg.arg1;
                    String path = (String) msg.obj;
                    RepairedPicDao.getInstance().updatePathById(position2, path);
                    ConsultDialog successDialog = new ConsultDialog(activity);
                    // The "see" button that starts HomeActivity is offered only when
                    // awaitingResult is set, meaning the user left the progress dialogs, and the
                    // app context from AppTu is not this activity. Otherwise a plain confirmation
                    // is shown.
                    if (awaitingResult && AppTu.getInstance().getAppContext() != activity) {
                        successDialog.setButtonText(AppTu.getInstance().getResources().getString(R.string.dialog_consult_see));
                        successDialog.setTitle(AppTu.getInstance().getResources().getString(R.string.dialog_consult_video_success));
                        successDialog.setListener(new ConsultDialog.ConsultListener() {
                            @Override
                            public void onConsult() {
                                AppConfig.isHotfixEnabled = true;
                                AppTu.getInstance().getAppContext().startActivity(new Intent(activity, HomeActivity.class));
                            }
                        });
                    } else {
                        successDialog.setButtonText("确定");
                        successDialog.setTitle(AppTu.getInstance().getResources().getString(R.string.dialog_consult_video_success2));
                    }
                    successDialog.showDialog();
                    if (adapter != null) {
                        RepairVideosSingle.get().removeItem(position2);
                    }
                    break;
                }
                // arg1 carries the id of the failed video record. It is removed from
                // RepairVideosSingle before the failure dialog is shown.
                case MSG_VIDEO_FAILED: {
                    backstageDialog.dismissDialog();
                    int id = msg.arg1;
                    RepairVideosSingle.get().removeItem(id);
                    ConsultDialog failDialog = new ConsultDialog(activity);
                    failDialog.setButtonText("确定");
                    failDialog.setTitle(AppTu.getInstance().getResources().getString(R.string.dialog_consult_video_fail));
                    failDialog.showDialog();
                    if (adapter != null) {
                        RepairVideosSingle.get().removeItem(id);
                    }
                    break;
                }
                // Despite the name, this case shows backstageDialog.
                case MSG_DISMISS_DIALOG:
                    backstageDialog.showDialog();
                    break;
                // Posted by the adapter's onDeleted. It puts the toolbar back to its browsing
                // state, reloads the list and closes the "正在删除..." dialog that the delete
                // confirmation opened.
                case MSG_RESET_VIEWS:
                    historyIcon.setVisibility(View.VISIBLE);
                    topRightIcon.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    vipIcon.setVisibility(View.VISIBLE);
                    eliminateLayout.setVisibility(View.GONE);
                    notEditIcon.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    allSelectLayout.setVisibility(View.GONE);
                    titleView.setText("个人画廊");
                    reloadPictures();
                    progressDialog.dismissDialog();
                    break;
                // MSG_SHOW_LIST and MSG_SHOW_EMPTY switch between the grid and the empty text. The
                // null checks cover messages that arrive after onDestroy has cleared recyclerView.
                case MSG_SHOW_LIST:
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SHOW_EMPTY:
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                // obj is the list that reloadPictures or the search reload queried. finishRefresh
                // runs even for an empty list, so the pull-to-refresh header stops in every case.
                // The adapter is replaced only when rows came back.
                case MSG_SET_DATA: {
                    List<RepairedPIC> list = (List<RepairedPIC>) msg.obj;
                    refreshLayout.finishRefresh(0);
                    if (adapter != null && list != null && list.size() > 0) {
                        adapter.setDatas(list);
                        // Worked case: totalCount 450 with 300 rows loaded enables load-more,
                        // while 120 of 120 disables it.
                        if (totalCount > currentPics.size()) {
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            refreshLayout.setEnableLoadMore(false);
                        }

                        // Saving and then at once restoring the layout manager's state leaves a
                        // pending restore. The next layout after setDatas then keeps the current
                        // scroll anchor instead of jumping.
                        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                            Parcelable state = recyclerView.getLayoutManager().onSaveInstanceState();
                            recyclerView.getLayoutManager().onRestoreInstanceState(state);
                        }
                    }
                    break;
                }
                // obj is a Bundle whose "list2" holds the new page. Load-more is toggled from
                // loadedCount, which loadNextPage already raised on the pool thread. isLoading is
                // set again here and stays set until the adapter's onDataChanged.
                case MSG_APPEND_DATA:
                    try {
                        Bundle bundle = (Bundle) msg.obj;
                        List<RepairedPIC> list2 = (List<RepairedPIC>) bundle.getSerializable("list2");
                        if (loadedCount < totalCount) {
                            refreshLayout.setEnableLoadMore(true);
                        } else {
                            refreshLayout.setEnableLoadMore(false);
                        }


                        if (list2 != null && adapter != null) {
                            isLoading = true;
                            adapter.appendPics(list2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Sets the process text only when polling has stopped, so the video hint is not
                // replaced. The status line is always reset to the paintings message.
                case MSG_STATUS_REFRESH:
                    if (paintingsDialog != null) {
                        if (!isPolling) {
                            paintingsDialog.setProcessText("正在制作中");
                        }
                        paintingsDialog.updateStatus(getString(R.string.paintings_msg));
                    }
                    break;
                // obj is the TextToImagInfo result. A non-empty output_video takes the video
                // branch. Otherwise the image branch runs, or, when image_list is null, the result
                // is reposted as MSG_TASK_FAILED.
                case MSG_TASK_DONE: {
                    paintingsDialog.dismissDialog();
                    if (HistoryFragment.this.waitDialog != null && HistoryFragment.this.waitDialog.isShowing()) {
                        HistoryFragment.this.waitDialog.dismissDialog();
                    }
                    TextToImagInfo message = (TextToImagInfo) msg.obj;

                    // The base64 video is written to a new millisecond-named .mp4 in the
                    // "repaired" directory. Its path becomes the record's videoPath.
                    if(!TextUtils.isEmpty(message.getOutput_video())){
                        RepairedPIC repairedPic = new RepairedPIC();
                        repairedPic.setPaintingsStatus("SUCCESS");
                        repairedPic.setModelName(currentPic.getModelName());
                        repairedPic.setNsfw_list(message.getNsfw_list());

                        repairedPic.setDescribe(currentPic.getDescribe());
                        repairedPic.setPaintingsId(paintingsId);
                        repairedPic.setKeyWords(currentPic.getKeyWords());
                        repairedPic.setImage_count(currentPic.getImage_count());
                        repairedPic.setPaintingsTitle(currentPic.getPaintingsTitle());
                        String path = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".mp4").getAbsolutePath();
                        StorageUtils.writeBase64ToFile(message.getOutput_video(), path);
                        repairedPic.setControlNetType("Video");
                        repairedPic.setPaintingsTitle(currentPic.getPaintingsTitle());
                        repairedPic.setVideoConfig(currentPic.getVideoConfig());
                        if (message.getMeta_data() != null) {
                            repairedPic.setMeta_data(message.getMeta_data());
                        }
                        // The start and end frames from the request are decoded within 1000 by
                        // 1000 and saved as JPEG at quality 100, so the record points at its own
                        // copies.
                        String startKey = currentPic.getStart_img();
                        if (!TextUtils.isEmpty(startKey)) {
                            Bitmap bitmap2 = ImageUtils.decodeFileScaleList(startKey, 1000, 1000, new ArrayList<>());
                            String backPath3 = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap2, backPath3);
                            repairedPic.setStart_img(backPath3);
                        }

                        String endKey = currentPic.getEnd_img();
                        if (!TextUtils.isEmpty(endKey)) {
                            Bitmap bitmap2 = ImageUtils.decodeFileScaleList(endKey, 1000, 1000, new ArrayList<>());
                            String backPath3 = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap2, backPath3);
                            repairedPic.setEnd_img(backPath3);
                        }

                        repairedPic.setVideoPath(path);
                        // A frame of the saved video at up to 2000 by 2000 gives the cover size. A
                        // null result leaves width and height unset here and becomes 0 in the
                        // database update.
                        Bitmap bitmap = ImageUtils.getVideoThumbnail(path, 2000, 2000);
                        String backPath = "";
                        // imageList holds the JSON of the input images that MSG_TASK_PROGRESS
                        // copied. Without inputs, the video thumbnail is saved and becomes a
                        // one-entry image list. With inputs, the first copied input is the cover.
                        if (TextUtils.isEmpty(HistoryFragment.this.imageList)) {
                            backPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, backPath);
                            List<String> imageList = new ArrayList<>();
                            imageList.add(backPath);
                            Gson gson = new Gson();
                            repairedPic.setImage_list(gson.toJson(imageList));
                        } else {
                            Gson gson = new Gson();
                            List<String> imageList = gson.fromJson(HistoryFragment.this.imageList, new TypeToken<List<String>>() {
                            }.getType());
                            backPath = imageList.get(0);
                            repairedPic.setImage_list(HistoryFragment.this.imageList);
                        }

                        repairedPic.setOriginal_path(backPath);

                        if (bitmap != null) {
                            repairedPic.setBitmap_width(bitmap.getWidth());
                            repairedPic.setBitmap_height(bitmap.getHeight());
                        }
                        /**
                         *  保存在全局变量
                         */
                        RepairedPicStore.getInstance().setRepairedPic(repairedPic);
                        // Removes rows stored under currentPic's own paintingsId. The STARTED row
                        // inserted in MSG_TASK_PROGRESS is keyed by the paintingsId field and is
                        // updated below instead.
                        RepairedPicDao.getInstance().deleteByPaintingsId(currentPic.getPaintingsId(), false, false);
                        // 检查当前是否在前台

                        if (HistoryFragment.this.isHidden && !AppInfo.checkForegroundState(getActivity())) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            bundle.putString("type", "文字转画作");
                            intent.putExtras(bundle);
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getContext().sendBroadcast(intent, null);
                        } else {
                            // Foreground case: the STARTED row becomes SUCCESS with the cover
                            // path, the video path, the cover size (0 without a thumbnail) and the
                            // returned metadata.
                            RepairedPicDao.getInstance().updateRepairedPic(paintingsId,
                                    bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0, "SUCCESS", backPath, null, "", null,path,message.getMidjourney_info(),repairedPic.getNsfw_list(), repairedPic.getMeta_data());
                            // With the floating-window preference on, the result goes to the
                            // bubble. Otherwise a one-item PaintingCache list opens the preview,
                            // and its REQUEST_PREVIEW result makes onActivityResult reload the
                            // grid.
                            if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showRepairedPic(repairedPic);
                            } else {
                                Intent intent1 = new Intent(activity, UnlockPaintingsNewActivity.class);
                                intent1.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                intent1.putExtra("SHOW_AGAIN", 1);
                                List<RepairedPIC> list1 = new ArrayList<>();
                                list1.add(repairedPic);
                                PaintingCache.getInstance().setPaintings(list1);
                                intent1.putExtra("type", 0);
                                intent1.putExtra("FREE_DOWNLOAD", true);
                                intent1.putExtra("FREE_LOOK", true);

                                HistoryFragment.this.startActivityForResult(intent1, REQUEST_PREVIEW);
                            }
                        }

                        // The result has now been handled, so the flag the dialogs set goes back
                        // to false before the next task.
                        awaitingResult = false;

                    }else{

                        // Each returned base64 image is saved to its own JPEG. bitmap is left
                        // holding the last one decoded, so with four images the stored width and
                        // height come from the fourth.
                        if (message.getImage_list() != null) {
                            List<String> images = new ArrayList<>();
                            Bitmap bitmap = null, bitmap2 = null;
                            for (int i = 0; i < message.getImage_list().size(); i++) {
                                bitmap = ImageUtils.decodeBase64Bitmap(message.getImage_list().get(i));
                                String backPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, backPath);
                                images.add(backPath);
                            }
                            String additionalPath = "";
                            // A missing additional image and the text "null" are treated alike:
                            // additionalPath becomes null.
                            if (message.getAdditional_img() != null && !message.getAdditional_img().equals("null")) {
                                bitmap2 = ImageUtils.decodeBase64Bitmap(message.getAdditional_img());
                                additionalPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap2, additionalPath);
                            } else {
                                additionalPath = null;
                            }

                            String origin_image_path_source = null;
                            // The request's original picture is copied to a fresh path, so the
                            // record keeps its own file.
                            if (currentPic.getOriginal_path() != null) {
                                origin_image_path_source = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                StorageUtils.copyFile(currentPic.getOriginal_path(), origin_image_path_source);
                            }

                            RepairedPIC repairedPic = new RepairedPIC();
                            repairedPic.setPaintingsStatus("SUCCESS");
                            if (bitmap != null) {
                                repairedPic.setBitmap_width(bitmap.getWidth());
                                repairedPic.setBitmap_height(bitmap.getHeight());
                            }
                            repairedPic.setPaintingsTitle(currentPic.getPaintingsTitle());
                            repairedPic.setFace_editor(currentPic.isFace_editor());
                            repairedPic.setRestore_faces(currentPic.isRestore_faces());
                            repairedPic.setKeyWords(currentPic.getKeyWords());

                            repairedPic.setModelId(currentPic.getModelId());
                            repairedPic.setGenerateCount(currentPic.getGenerateCount());
                            repairedPic.setCostPoints(currentPic.getCostPoints());
                            repairedPic.setNotVipCostPoints(currentPic.getNotVipCostPoints());


                            repairedPic.setModelName(currentPic.getModelName());
                            repairedPic.setLoraRate(currentPic.getLoraRate());
                            repairedPic.setLoralId(currentPic.getLoralId());
                            repairedPic.setTagName(currentPic.getTagName());
                            repairedPic.setSeed(seed);
                            repairedPic.setDescribe(currentPic.getDescribe());
                            repairedPic.setNegative_prompt(currentPic.getNegative_prompt());
                            repairedPic.setPaintingsStyle(currentPic.getPaintingsStyle());
                            repairedPic.setExecuteStyle(currentPic.getExecuteStyle());
                            repairedPic.setControlNetType(currentPic.getControlNetType());
                            repairedPic.setOutlineType(currentPic.getOutlineType());
                            repairedPic.setSyncImage(currentPic.isSyncImage());
                            repairedPic.setAdditional_img(additionalPath);
                            repairedPic.setResourceType(currentPic.getResourceType());
                            repairedPic.setModelVersion(currentPic.getModelVersion());


                            // Reuses the face-swap copy that MSG_TASK_PROGRESS made for this task.
                            if (faceswapPath != null) {
                                repairedPic.setFaceswap(faceswapPath);
                            } else {
                                repairedPic.setFaceswap(null);
                            }

                            if (message.getMeta_data() != null) {
                                repairedPic.setMeta_data(message.getMeta_data());
                            }

                            repairedPic.setOriginal_path(origin_image_path_source);


                            repairedPic.setNicety(currentPic.isNicety());
                            repairedPic.setEnhance(currentPic.isEnhance());

                            repairedPic.setPaintingsId(paintingsId);
                            // The saved JPEG paths are stored as a JSON array string.
                            repairedPic.setImage_list(new Gson().toJson(images));

                            /**
                             * 保存在全局变量
                             */
                            RepairedPicStore.getInstance().setRepairedPic(repairedPic);
                            RepairedPicDao.getInstance().deleteByPaintingsId(currentPic.getPaintingsId(), false, false);
                       
                            // 检查当前是否在前台
                            if (HistoryFragment.this.isHidden && !AppInfo.checkForegroundState(getActivity())) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("status", 0);
                                bundle.putString("type", "文字转画作");
                                intent.putExtras(bundle);
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getContext().sendBroadcast(intent, null);
                            } else {
                                // Marks the STARTED row SUCCESS with the cover size, the original
                                // and additional paths, the seed, the JSON image list and the
                                // metadata.
                                RepairedPicDao.getInstance().updatePaintingsInfo(paintingsId,
                                        bitmap != null ? bitmap.getWidth() : 0, bitmap != null ? bitmap.getHeight() : 0, "SUCCESS",
                                         origin_image_path_source, additionalPath,seed,
                                        new Gson().toJson(images), null, repairedPic.getMeta_data());
                                // A face optimization made again is announced as such, and the
                                // receiver opens the optimized picture; the bubble, when on, holds it too.
                                if ("Face-Optimize".equals(currentPic.getControlNetType())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("status", 0);
                                    bundle.putString("type", "AgainOptimize");
                                    bundle.putString("PicPath", images.get(0));
                                    intent.putExtras(bundle);
                                    intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                    AppTu.getContext().sendBroadcast(intent, null);
                                    if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                                        FloatingViewManager.getInstance().showRepairedPic(repairedPic);
                                    }
                                } else if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(repairedPic);
                                } else {
                                    Intent intent1 = new Intent(activity, UnlockPaintingsNewActivity.class);
                                    intent1.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                    intent1.putExtra("SHOW_AGAIN", 1);
                                    List<RepairedPIC> list1 = new ArrayList<>();
                                    list1.add(repairedPic);
                                    PaintingCache.getInstance().setPaintings(list1);
                                    intent1.putExtra("type", 0);
                                    intent1.putExtra("FREE_DOWNLOAD", true);
                                    intent1.putExtra("FREE_LOOK", true);

                                    HistoryFragment.this.startActivityForResult(intent1, REQUEST_PREVIEW);
                                }
                            }

                            awaitingResult = false;

                       
                    } else {
                        // With no images and no video, the result is handed on as a failure
                        // carrying this text, which becomes the broadcast's Exception extra.
                        Message message2 = handler.obtainMessage();
                        message2.what = MSG_TASK_FAILED;
                        message2.obj = "Message为空~";
                        handler.sendMessage(message2);
                    }

                    }

                    break;
                }
                // obj is the error text or null. A null, empty or "null" text adds no Exception
                // extra. So the sendEmptyMessage from onGenerated broadcasts status 1 with only
                // the type and taskId.
                case MSG_TASK_FAILED: {

                    FloatingViewManager.getInstance().removeFloatingView();

                    String exception = (String) msg.obj;


                    AppConfig.isOfflineCacheEnabled = false;

                    paintingsDialog.dismissDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 1);
                    bundle.putString("type", "文字转画作");
                    bundle.putString("taskId", paintingsId);
                    // The floating view is removed first, and with the bubble preference on it is
                    // shown again with just the failed task id.
                    if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                        FloatingViewManager.getInstance().showMessage(paintingsId);

                    }
                    if (!TextUtils.isEmpty(exception) && !exception.equals("null")) {
                        bundle.putString("Exception", exception);
                    }

                    intent.putExtras(bundle);
                    intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                    AppTu.getContext().sendBroadcast(intent, null);
                    break;
                }

                // obj is the request picture from onGenerated. The progress dialog appears only
                // when the floating window is off. A copy of the request is then stored as a
                // STARTED row before the task is submitted, so the row exists for the later status
                // updates.
                case MSG_TASK_PROGRESS: {
                    if(!PrefsHelper.getInstance().getBoolean("Floating_Window")){
                        if (!paintingsDialog.isDialogShowing()) {
                            paintingsDialog.showDialog();
                        } else {
                            if (!isPolling) {
                                paintingsDialog.setProcessText("正在制作中");
                            }
                        }
                    }

                    currentPic = (RepairedPIC) msg.obj;
                    RepairedPIC repairedPic = new RepairedPIC();

                    repairedPic.setCreateTime(System.currentTimeMillis());
                    repairedPic.setUpdateTime(System.currentTimeMillis());
                    repairedPic.setPaintingsStatus("STARTED");
                    repairedPic.setPaintingsId(paintingsId);
                    repairedPic.setFace_editor(currentPic.isFace_editor());
                    repairedPic.setRestore_faces(currentPic.isRestore_faces());
                    repairedPic.setTagName(currentPic.getTagName());

                    repairedPic.setModelId(currentPic.getModelId());

                    repairedPic.setVideoConfig(currentPic.getVideoConfig());




                    // As in MSG_TASK_DONE, the start and end frames are saved as bounded JPEG
                    // copies so the row does not depend on the caller's files.
                    String startKey =  currentPic.getStart_img();
                    if (!TextUtils.isEmpty(startKey)) {
                        Bitmap bitmap2 = ImageUtils.decodeFileScaleList(startKey, 1000, 1000, new ArrayList<>());
                        String backPath3 = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                        StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap2, backPath3);
                        repairedPic.setStart_img(backPath3);
                    }

                    String endKey =  currentPic.getEnd_img();
                    if (!TextUtils.isEmpty(endKey)) {
                        Bitmap bitmap2 = ImageUtils.decodeFileScaleList(endKey, 1000, 1000, new ArrayList<>());
                        String backPath3 = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                        StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap2, backPath3);
                        repairedPic.setEnd_img(backPath3);
                    }


                    // Every input image is copied under "<millis>_<index>.jpg". The index keeps
                    // the names apart when the copies fall in the same millisecond, for example
                    // two inputs become "…_0.jpg" and "…_1.jpg". The JSON goes into the imageList
                    // field for MSG_TASK_DONE.
                    if(!TextUtils.isEmpty(currentPic.getImage_list())){
                        List<String> list = new Gson().fromJson(currentPic.getImage_list(), new TypeToken<List<String>>() {
                        }.getType());
                        List<String> newImages = new ArrayList<>();
                        for(int j = 0; j < list.size(); j ++){
                            String path = list.get(j);
                            String backPath2 = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + "_" + j + ".jpg").getAbsolutePath();
                            StorageUtils.copyFile(path, backPath2);
                            newImages.add(backPath2);
                        }
                        imageList = new Gson().toJson(newImages);
                        repairedPic.setImage_list(imageList);
                    }
                    repairedPic.setModelName(currentPic.getModelName());
                    repairedPic.setGenerateCount(currentPic.getGenerateCount());
                    repairedPic.setCostPoints(currentPic.getCostPoints());
                    repairedPic.setNotVipCostPoints(currentPic.getNotVipCostPoints());
                    repairedPic.setKeyWords(currentPic.getKeyWords());
                    repairedPic.setLoraRate(currentPic.getLoraRate());
                    repairedPic.setLoralId(currentPic.getLoralId());
                    repairedPic.setSyncImage(currentPic.isSyncImage());


                    // The control-net JSON is parsed into a new object, so currentPic's string
                    // keeps its base64 inputs. Each args entry's image is saved as a JPEG, and its
                    // input_image is blanked in place, so the stored row holds "" for each. A
                    // JSONException leaves the row's controlNet unset.
                    String control = currentPic.getControlNet();
                    if (!TextUtils.isEmpty(control)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(control);
                            JSONArray array = (JSONArray) jsonObject.getJSONArray("args");

                            JSONObject obj = null;
                            JSONArray arrayjson = new JSONArray();
                            for (int j = 0; j < array.length(); j++) {

                                obj = array.getJSONObject(j);
                                if (obj != null) {
                                    Bitmap bitmap = ImageUtils.decodeBase64Bitmap(obj.getString("input_image"));
                                    String backPath3 = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                    StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, backPath3);
                                    repairedPic.setInit_img(currentPic.getInit_img());
                                    obj.put("input_image", "");
                                    arrayjson.put(obj);
                                }
                            }
                            new JSONObject().put("args", arrayjson);
                            repairedPic.setControlNet(jsonObject.toString());
                        } catch (JSONException e) {

                        }
                    }

                    // The face-swap source is copied as a PNG into "repaired_befor". MSG_TASK_DONE
                    // reads the copy through faceswapPath.
                    if(currentPic.getFaceswap()!=null){
                        faceswapPath = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                        StorageUtils.copyFile(currentPic.getFaceswap(), faceswapPath);
                        repairedPic.setFaceswap(faceswapPath);
                    }else{
                        repairedPic.setFaceswap(null);
                    }

                    repairedPic.setActivateWord(currentPic.getNegative_prompt());
                    String path = currentPic.getOriginal_path();
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap source = ImageUtils.decodeFileScaleList(path, 1000, 1000, new ArrayList<>());
                        String backPath4 = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                        StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, source, backPath4);
                        repairedPic.setOriginal_path(backPath4);
                    }
                    repairedPic.setModelVersion(currentPic.getModelVersion());
                    repairedPic.setResourceType(currentPic.getResourceType());
                    repairedPic.setNicety(currentPic.isNicety());
                    repairedPic.setEnhance(currentPic.isEnhance());

                    repairedPic.setPaintingsStyle(currentPic.getPaintingsStyle());
                    repairedPic.setPaintingsTitle(currentPic.getPaintingsTitle());
                    repairedPic.setDescribe(currentPic.getDescribe());
                    repairedPic.setNegative_prompt(currentPic.getNegative_prompt());
                    // A null execute style is stored as the empty string.
                    if (TextUtils.isEmpty(currentPic.getExecuteStyle())) {
                        repairedPic.setExecuteStyle("");
                    } else {
                        repairedPic.setExecuteStyle(currentPic.getExecuteStyle());
                    }

                    repairedPic.setShape(currentPic.getShape());
                    repairedPic.setGenerateCount(currentPic.getGenerateCount());
                    repairedPic.setCostPoints(currentPic.getCostPoints());
                    repairedPic.setNotVipCostPoints(currentPic.getNotVipCostPoints());

                    repairedPic.setControlNetType(currentPic.getControlNetType());
                    repairedPic.setOutlineType(currentPic.getOutlineType());
                    // resourceType 4 gets the title "图绘", and every other type gets "生成画作".
                    if (currentPic.getResourceType() == 4)
                        repairedPic.setTitle("图绘");
                    else
                        repairedPic.setTitle("生成画作");
                    RepairedPicDao.getInstance().insertPic(repairedPic);
                    // The row is inserted first and the task submitted second, so the task's
                    // status updates find the STARTED row.
                    submitRepair(currentPic.getControlNetType());
                    break;
                }
                // arg1 is the queue position, shown as the number of tasks ahead of this one.
                case MSG_STATUS_UPDATE: {
                    int position = msg.arg1;
                    if (!isPolling) {
                        paintingsDialog.setProcessText("等待制作中");
                    }
                    paintingsDialog.updateStatus("排队制作中，您前面还有" + position + "位");
                    break;
                }
                // Puts "全部" at index 0 once, so labelIndex 0 and the default currentLabel both
                // refer to it. Worked case: names ["A","B"] become ["全部","A","B"]. Later reloads
                // append new names after those.
                case MSG_LIST_READY:
                    if (!modelNames.contains("全部")) {
                        modelNames.add(0, "全部");
                    }
                    if (labelAdapter != null)
                        labelAdapter.notifyDataSetChanged();

                    break;

            }
        }
    }

    /**
     * Task message codes, posted by onGenerated, onError and the task's result path.
     */
    final static int MSG_TASK_FAILED = 264;
    final static int MSG_TASK_DONE = 263;
    final static int MSG_TASK_PROGRESS = 265;
    final static int MSG_STATUS_UPDATE = 280;
    final static int MSG_LIST_READY = 261;
    /**
     * Label texts shown by LabelAdapter. The code here only adds entries and never removes them.
     */
    List<String> modelNames = new ArrayList<>();
    /**
     * "全部" selects resourceType 3 or 4. "默认" selects rows with an empty model name. Any other
     * value must equal modelName.
     */
    String currentLabel = "全部";
    /**
     * Every row loaded for the current filter: the first page plus each appended page.
     */
    List<RepairedPIC> allPics = new ArrayList<>();
    /**
     * Position in modelNames of the highlighted label.
     */
    int labelIndex;
    /**
     * Set when the user confirms or cancels the progress dialog, or backs out of backstageDialog.
     * The video cases read it to choose their dialog, and MSG_TASK_DONE clears it.
     */
    boolean awaitingResult = false;

    String lastResultTaskId = "null";
    /** The words of the search shown, which loadNextPage pages by; null when no search is shown. */
    String searchKey;
    private DragSelectHandler.SelectMode selectMode = DragSelectHandler.SelectMode.FirstItemDependentToggleAndUndo;

    ExecuteDialog waitDialog;
    LoadingDialog2 backstageDialog;
    /**
     * First-page rows grouped by runs of equal creation date. Whether it is empty decides between
     * list and empty view, and whether batch mode can be entered.
     */
    List<List<RepairedPIC>> groupedPics = new ArrayList<>();
    /**
     * Rows of the first page. reloadPictures and the search reload replace it with a new list each
     * time.
     */
    List<RepairedPIC> currentPics = new ArrayList<>();

    /**
     * Kept from onHiddenChanged. Together with AppInfo.checkForegroundState it decides between the
     * background broadcast and showing the result in the app.
     */
    boolean isHidden;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
    }

    public void scrollOnly() {
    }

    @Override
    public void refresh() {
        super.refresh();

    }

    String imageList = null;

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(View rootView) {
        waitDialog = new ExecuteDialog(activity);
        recyclerView = rootView.findViewById(R.id.recyclerView_history);

        bottomLayout = rootView.findViewById(R.id.cli_paintigs_bottom);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        progressDialog = new LoadingDialog2(activity, "正在删除...", false, false, false);
        recyclerView.setNestedScrollingEnabled(false);
        gridLayoutManager = new OnegoGridLayoutManager(activity, 1, false);
      // Three columns. It is final because the scroll listener asks it for the last visible
      // position.
      final   GridLayoutManager layoutManager = new GridLayoutManager(activity,3);
        recyclerView.setLayoutManager(layoutManager);
        // Returning true while a page is appending consumes the touch, so the grid cannot be
        // scrolled until onDataChanged clears isLoading.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isLoading) {
                    return true; // 阻止滑动事件
                }
                return false;
            }
        });
        tipLayout = rootView.findViewById(R.id.cli_tip);
        // The tip shows while SHOW_HISTORY_TIP is true. The tv_clone button stores false, so it
        // stays hidden on later visits.
        if (PrefsHelper.getInstance().getBoolean("SHOW_HISTORY_TIP")) {
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.tv_clone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.getInstance().putBoolean("SHOW_HISTORY_TIP", Boolean.FALSE);
                tipLayout.setVisibility(View.GONE);
            }
        });
        rootView.findViewById(R.id.cli_download).setOnClickListener(this);
        rootView.findViewById(R.id.cli_delete).setOnClickListener(this);
        vipIcon = rootView.findViewById(R.id.iv_vip);
        Glide.with(this).asGif().load(R.mipmap.icon_vip).into(vipIcon);
        vipIcon.setOnClickListener(this);
        selectAllIcon = rootView.findViewById(R.id.iv_selectall);
        searchText = rootView.findViewById(R.id.et_msg);
        topRightIcon = rootView.findViewById(R.id.iv_top_right);

        searchLayout = rootView.findViewById(R.id.cli_search);
        eliminateLayout = rootView.findViewById(R.id.cli_eliminate);
        eliminateLayout.setOnClickListener(this);
        topRightIcon.setOnClickListener(this);

        rootView.findViewById(R.id.iv_corridor).setOnClickListener(this);
        historyIcon = rootView.findViewById(R.id.iv_history);

        historyIcon.setOnClickListener(this);
        allSelectLayout = rootView.findViewById(R.id.cli_all_select);

        notEditIcon = rootView.findViewById(R.id.iv_not_edit);
        titleView = rootView.findViewById(R.id.tv_title);
        allSelectLayout.setOnClickListener(this);
        notEditIcon.setOnClickListener(this);

        themeLayout = rootView.findViewById(R.id.cli_them);
        themeRecyclerView = rootView.findViewById(R.id.recy_histort_them);
        themeLayoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);

        // The label strip lays labels out in two horizontal rows.
        GridLayoutManager layoutManager2 = new GridLayoutManager(activity, 2, RecyclerView.HORIZONTAL, false);
        themeRecyclerView.setLayoutManager(layoutManager2);

        rootView.findViewById(R.id.cli_search2).setOnClickListener(this);

        // Double-tapping the top bar jumps to the top without animation. The iv_topping button
        // scrolls there smoothly.
        rootView.findViewById(R.id.ctl_topbar).setOnTouchListener(new DoubleTapListener(() -> {
            scrollToTop();
        }));
        labelAdapter = new LabelAdapter();
        themeRecyclerView.setAdapter(labelAdapter);
        emptyView = rootView.findViewById(R.id.tv_nodatas);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
        // Pull-to-refresh reloads the current label. The header is closed by MSG_SET_DATA, not
        // here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout layout){
                    try {
                        reloadPictures();
                    } catch (Exception e) {
                    } // 重新加载数据


                }

            }

        );
        onFirstShow();

        // Load-more appends the next page. The footer is closed by the adapter's onDataChanged
        // through finishLoadMore.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                try {
                    loadNextPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // If initViews runs again with a receiver still registered, that one is unregistered
        // first, so a broadcast does not reload twice.
        if (locationReceiver != null) {
            activity.unregisterReceiver(locationReceiver);
        }
        locationReceiver = new LocatiopnBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.LocatiopnBroadcast");
        activity.registerReceiver(locationReceiver, intentFilter);
        // The adapter's callbacks connect row events back to this fragment: selection state,
        // deletion, saving, preview and task submission.
        adapter = new PaintedHistListAdapter(activity, new PaintedHistListAdapter.ItemActionListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Starts drag selection at the pressed item. refreshLayout.setEnableRefresh(false)
                // here is paired with setEnableRefresh(true) in the drag helper's reset, bracketing
                // the gesture.
                refreshLayout.setEnableRefresh(false);
                Log.i("DSTL", "手指长按onItemLongClick: " + position);
                dragSelectListener.startDragSelection(position);
                return false;
            }

            @Override
            public void onDataChanged() {
                // Called by the adapter after an append. It advances the page, closes the
                // load-more footer and allows the next load.
                pageIndex++; // 页码+1
                refreshLayout.finishLoadMore(0);
                isLoading = false; // 重置加载状态，允许下次加载

            }

            @Override
            public void onItemChecked(boolean checked, int position, RepairedPIC item) {
                // The select-all icon shows "all" only when every picture is checked. Any other
                // count shows "not all".
                if (adapter.countDeleteSelected() == adapter.getPicCount()) {
                    allSelected = true;
                    selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_select_all));
                } else {
                    allSelected = false;
                    selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_select_notall));
                }
            }

            @Override
            public void onItemClick(View view, int position) {

                adapter.toggleItem(position);
            }


            @Override
            public void onDeleted() {
                // The reset is posted, so the view changes and the reload run on the handler's
                // thread.
                handler.sendEmptyMessage(MSG_RESET_VIEWS);
            }

            @Override
            public void onGenerateStart() {
                // The dialog opens with "正在连接中" unless the floating window is used, and it is not
                // opened twice.
                if (!PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                    if (!paintingsDialog.isDialogShowing()) {
                        paintingsDialog.showDialog();
                        paintingsDialog.setProcessText("正在连接中");
                    }
                }
            }

            @Override
            public void onSaveFinished() {
                // Posted to the UI thread: the download progress dialog closes and a success
                // dialog appears.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismissDialog();
                        new PaintingStatusDialog(getActivity(), "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        }, 1, null).showDialog();
                    }
                });
            }

            @Override
            public void onError(String error) {
                // The adapter's error text goes through the same failure path as a failed task.
                Message message = new Message();
                message.obj = error;
                message.what = MSG_TASK_FAILED;
                handler.sendMessage(message);
            }

            @Override
            public void onPreviewRequested(List<RepairedPIC> items, int position) {
                // The preview shows only SUCCESS items, so the tapped index is mapped into the
                // filtered list by identity. Worked case: statuses [SUCCESS, STARTED, SUCCESS,
                // SUCCESS] with position 2 give a list of three, and position becomes 1.
                if (position >= 0) {
                    List<RepairedPIC> list1 = new ArrayList<>();
                    for (int j = 0; j < items.size(); j++) {
                        if (items.get(j).getPaintingsStatus().equals("SUCCESS")) {
                            list1.add(items.get(j));
                        }
                    }
                    RepairedPIC checkedItem = items.get(position);
                    for (int i = 0; i < list1.size(); i++) {
                        if (list1.get(i) == checkedItem) {
                            position = i;
                        }
                    }
                    Intent intent = new Intent(activity, UnlockPaintingsNewActivity.class);
                    intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                    PaintingCache.getInstance().setPaintings(list1);
                    intent.putExtra("type", position);

                    // FREE_DOWNLOAD follows AppConfig.isShareEnabled.
                    if(AppConfig.isShareEnabled){
                        intent.putExtra("FREE_DOWNLOAD", true);
                    }else {
                        intent.putExtra("FREE_DOWNLOAD", false);
                    }

                    intent.putExtra("FREE_LOOK", true);
                    // Started through the activity, so the result goes to the activity's
                    // onActivityResult. This fragment's handler has no REQUEST_UNLOCK case.
                    HistoryFragment.this.activity.startActivityForResult(intent, REQUEST_UNLOCK);
                }
            }

            @Override
            public void onGenerated(String[] taskIds, RepairedPIC item) {
                // With no task id, a failure is posted with a null obj, so the broadcast has no
                // Exception extra.
                if (taskIds == null || taskIds.length == 0) {
                    handler.sendEmptyMessage(MSG_TASK_FAILED);
                    return;
                }
                HistoryFragment.this.paintingsId = taskIds[0];
                RepairedPIC pic = item;
                String control = pic.getControlNet();
                // Each control-net arg gets the init image, decoded and compressed to base64, or
                // "" when there is none. getJSONObject returns the objects held inside jsonObject,
                // so the puts show in jsonObject.toString(). This changes the item that was passed
                // in.
                if (!TextUtils.isEmpty(control)) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(control);
                        JSONArray array = (JSONArray) jsonObject.getJSONArray("args");

                        JSONObject obj = null;
                        JSONArray arrayjson = new JSONArray();
                        for (int i = 0; i < array.length(); i++) {

                            obj = array.getJSONObject(i);
                            if (obj != null) {
                                if (!TextUtils.isEmpty(pic.getInit_img())) {
                                    Bitmap bitmap = ImageUtils.decodeSafeArgb(pic.getInit_img());
                                    String input_image = ImageUtils.compressToBase64(bitmap);
                                    obj.put("input_image", input_image);
                                } else {
                                    obj.put("input_image", "");

                                }

                                arrayjson.put(obj);
                            }
                        }
                        new JSONObject().put("args", arrayjson);
                        pic.setControlNet(jsonObject.toString());
                    } catch (JSONException e) {

                    }
                }


                // The prepared request goes to MSG_TASK_PROGRESS, which stores the STARTED row and
                // submits the task.
                Message message = handler.obtainMessage();
                message.what = MSG_TASK_PROGRESS;
                message.obj = pic;
                handler.sendMessage(message);
            }
        });

        /**
         *  画作编辑
         */
        dragSelectHelper = new DragSelectHandler(new DragSelectHandler.SelectionCallback() {
            @Override
            public boolean isSelected(int index) {
                // The drag helper reads and changes the adapter's selected positions through these
                // callbacks. updateSelection applies a whole start-to-end range at once.
                return adapter.getSelectedPositions().contains(index);
            }

            @Override
            public void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
                adapter.toggleRange(start, end, isSelected);
            }

            @Override
            public void reset() {
                // After a drag, the select-all icon follows the count. None selected shows "not
                // all", all selected shows "all", and a partial selection leaves the icon as it
                // was. refreshLayout.setEnableRefresh(true) pairs with the setEnableRefresh(false)
                // call made when a long press starts the drag.
                if (adapter.countDeleteSelected() == 0) {
                    allSelected = false;
                    selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_select_notall));
                } else if (adapter.countDeleteSelected() == adapter.getPicCount()) {
                    allSelected = true;
                    selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_select_all));

                }


                refreshLayout.setEnableRefresh(true);
            }

            @Override
            public HashSet<Integer> getSelection() {
                return adapter.getSelectedPositions();
            }
        }).withMode(selectMode);
        dragSelectListener = new DragSelectTouchListener().withSelectListener(dragSelectHelper);
        initPageListener();
        // The drag listener is added before the adapter is set, so it sees touches from the first
        // layout.
        recyclerView.addOnItemTouchListener(dragSelectListener);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Worked case: with three columns, a last visible position of 21 (row 8) shows the
                // scroll-to-top button, and 20 or less hides it.
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if (lastItem > 20) {
                    toppingIcon.setVisibility(View.VISIBLE);
                } else {
                    toppingIcon.setVisibility(View.GONE);
                }
            }
        });

        try {
            // First load for the default label "全部".
            reloadPictures();
        } catch (Exception e) {
        }
        backstageDialog = new LoadingDialog2(activity, AppTu.getInstance().getResources().getString(R.string.progress_hint_backstage), false, false, true);
        // Confirming or cancelling only sets awaitingResult. The task keeps running, and its
        // result is handled later.
        paintingsDialog = new PaintingStatusDialog(activity, AppTu.getInstance().getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                awaitingResult = true;
            }

            @Override
            public void onCancel() {
                awaitingResult = true;
            }
        });
        // Backing out of the background dialog also sets awaitingResult before closing it.
        backstageDialog.setBackListener(new LoadingDialog2.OnBackListener() {
            @Override
            public void onBack() {


                awaitingResult = true;
                backstageDialog.dismissDialog();
            }
        });
        toppingIcon = rootView.findViewById(R.id.iv_topping);
        toppingIcon.setOnClickListener(this);

    }

    private void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    OnegoGridLayoutManager gridLayoutManager;

    /**
     * Loads the next page on the thread pool, of the search shown or else of the label. The offset
     * is PAGE_SIZE * pageIndex. The rows reach the main thread as MSG_APPEND_DATA.
     */
    public final void loadNextPage() {
        isLoading = true;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<RepairedPIC> newPics = new ArrayList<>();

                // A search queries resourceType 3 and 4 separately at the same offset, so one page
                // can add up to 600 rows, for example 300 plus 120 when the second type runs out.
                if (searchKey != null) {
                    String like = "%" + searchKey + "%";
                    if (currentLabel.equals("全部")) {
                        newPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(PAGE_SIZE * pageIndex, PAGE_SIZE, "resourceType=? and describe like ?", new String[]{"3", like}));
                        newPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(PAGE_SIZE * pageIndex, PAGE_SIZE, "resourceType=? and describe like ?", new String[]{"4", like}));
                    } else {
                        newPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(PAGE_SIZE * pageIndex, PAGE_SIZE, "resourceType=? and describe like ? and modelName=?", new String[]{"3", like, currentLabel}));
                        newPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(PAGE_SIZE * pageIndex, PAGE_SIZE, "resourceType=? and describe like ? and modelName=?", new String[]{"4", like, currentLabel}));
                    }
                } else if (currentLabel != null) {
                    if (currentLabel.equals("全部")) {
                        // Each label pages by offset here.
                        newPics = RepairedPicDao.getInstance().queryByUpdateTime(PAGE_SIZE * pageIndex, PAGE_SIZE, "resourceType=?  or resourceType=?", new String[]{"3", "4"});

                    } else if (currentLabel.equals("默认")) {
                        // "默认" pages rows of any type except 0 and 1 whose modelName is the empty
                        // string.
                        newPics = RepairedPicDao.getInstance().queryByUpdateTime(PAGE_SIZE * pageIndex, PAGE_SIZE, "resourceType !=? and resourceType !=? and modelName=?", new String[]{"0", "1", ""});
                    } else {
                        newPics = RepairedPicDao.getInstance().queryByUpdateTime(PAGE_SIZE * pageIndex, PAGE_SIZE, "resourceType !=? and resourceType !=? and modelName=?", new String[]{"0", "1", currentLabel});
                    }
                } else {
                    newPics = RepairedPicDao.getInstance().queryByUpdateTime(PAGE_SIZE * pageIndex, PAGE_SIZE, "resourceType=?  or resourceType=?", new String[]{"3", "4"});
                }
                // allPics and loadedCount are updated on the pool thread before the post, so
                // MSG_APPEND_DATA compares the new count with totalCount.
                allPics.addAll(newPics);
                loadedCount += newPics.size();
                // ✅ 发送增量数据到Adapter

                Message message = handler.obtainMessage();
                message.what = MSG_APPEND_DATA;

                Bundle bundle = new Bundle();
                // putSerializable needs the list to be Serializable. The ArrayList made at the top
                // is, but in the label branches the DAO's returned list takes its place before the
                // cast.
                bundle.putSerializable("list2", (Serializable) newPics);

                message.obj = bundle;
                handler.sendMessage(message);


            }
        });

    }

    /**
     * Must be called on the main thread, since it touches selectAllIcon before handing the query
     * to the pool. It leaves any search, resets paging to the first page and replaces the lists
     * with fresh instances.
     * It then posts, in order, MSG_LIST_READY, MSG_SHOW_LIST or MSG_SHOW_EMPTY, and MSG_SET_DATA.
     */
    public final void reloadPictures() {

        allSelected = false;
        searchKey = null;
        selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_select_notall));

        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {


                // Clearing first also empties a list that an earlier MSG_SET_DATA already posted,
                // since it is the same object. New instances are then used for this load.
                groupedPics.clear();
                currentPics.clear();
                currentPics = new ArrayList<>();
                groupedPics = new ArrayList<>();
                allPics.clear();
                allPics = new ArrayList<>();

                pageIndex = 1;

                if (currentLabel != null) {
                    if (currentLabel.equals("全部")) {
                        // "全部" reads the newest rows of types 3 and 4, and counts the same filter
                        // for totalCount.
                        currentPics = RepairedPicDao.getInstance().queryByUpdateTime(0, PAGE_SIZE, "resourceType=? or resourceType=?", new String[]{"3", "4"});
                        totalCount = RepairedPicDao.getInstance().countByWhere("resourceType=?  or resourceType=?", new String[]{"3", "4"});
                    } else if (currentLabel.equals("默认")) {
                        // "默认" counts rows of types 3 and 4 with an empty modelName, summing one
                        // count for each type.
                        currentPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(0, PAGE_SIZE, "resourceType !=? and resourceType !=? and modelName=?", new String[]{"0", "1", " "}));

                        totalCount = RepairedPicDao.getInstance().countByWhere("resourceType=? and modelName=?", new String[]{"3", ""}) +
                                RepairedPicDao.getInstance().countByWhere("resourceType=? and modelName=?", new String[]{"4", ""});

                    } else {
                        // Any other label reads rows whose modelName equals it. The count is again
                        // a sum over types 3 and 4.
                        currentPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(0, PAGE_SIZE, "resourceType !=? and resourceType !=? and modelName=?", new String[]{"0", "1", currentLabel}));

                        totalCount = RepairedPicDao.getInstance().countByWhere("resourceType=? and modelName=?", new String[]{"3", currentLabel}) +
                                RepairedPicDao.getInstance().countByWhere("resourceType=? and modelName=?", new String[]{"4", currentLabel});

                    }
                } else {
                    currentPics = RepairedPicDao.getInstance().queryByUpdateTime(0, PAGE_SIZE, "resourceType=?  or resourceType=?", new String[]{"3", "4"});
                    totalCount = RepairedPicDao.getInstance().countByWhere("resourceType=?  or resourceType=?", new String[]{"3", "4"});
                }

                // Adds each distinct non-empty model name from this first page, in first-seen
                // order. Names that appear only on later pages get no label.
                for (int i = 0; i < currentPics.size(); i++) {
                    if (!TextUtils.isEmpty(currentPics.get(i).getModelName())) {
                        if (!modelNames.contains(currentPics.get(i).getModelName())) {
                            modelNames.add(currentPics.get(i).getModelName());
                        }
                    }
                }
                // Posted before MSG_SET_DATA. The handler takes messages in order, so the label
                // strip updates before the grid.
                Message message = handler.obtainMessage();
                message.what = MSG_LIST_READY;
                handler.sendMessage(message);
                loadedCount = currentPics.size();

                List<RepairedPIC> date = new ArrayList<>(); // 当前日期的图片列表


                // Groups are runs of consecutive rows with the same formatted creation date.
                // Worked case: dates [d1, d1, d2, d1] give [[a,b],[c],[d]], because d1 comes back
                // after d2.
                for (int i = 0; i < currentPics.size(); i++) {
                    RepairedPIC pic = currentPics.get(i);
                    allPics.add(pic);

                    if (!currentPics.isEmpty()) {

                        if (i == 0) {
                            date.add(currentPics.get(i));
                            groupedPics.add(date);
                        } else {

                            RepairedPIC pic2 = currentPics.get(i - 1);
                            String date2 = pic2.getCreateTime_format();
                            if (date2.equals(currentPics.get(i).getCreateTime_format())) {
                                date.add(currentPics.get(i));

                            } else {
                                date = new ArrayList<>();
                                date.add(currentPics.get(i));
                                groupedPics.add(date);
                            }
                        }
                    }
                }

                // Empty when the first page had no rows. That hides the grid and shows the empty
                // text.
                if (!groupedPics.isEmpty()) {
                    handler.sendEmptyMessage(MSG_SHOW_LIST);
                } else {
                    handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                }

                Message message2 = handler.obtainMessage();
                message2.what = MSG_SET_DATA;
                message2.obj = currentPics;
                handler.sendMessage(message2);
            }
        });
    }


    /**
     * On its action, and only while the fragment is added, it reloads the grid on the UI thread,
     * leaves selection mode and puts the browsing toolbar back.
     */
    public class LocatiopnBroadcast extends BroadcastReceiver {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvetro.meitubao.LocatiopnBroadcast") && isAdded()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            reloadPictures();
                        } catch (Exception e) {
                        }
                        if (adapter != null) {
                            adapter.setSelectionMode(false);
                        }
                        historyIcon.setVisibility(View.VISIBLE);
                        topRightIcon.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);
                        vipIcon.setVisibility(View.VISIBLE);
                        notEditIcon.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        allSelectLayout.setVisibility(View.GONE);
                        titleView.setText("个人画廊");
                        eliminateLayout.setVisibility(View.GONE);
                    }
                });
            }
        }


    }


    @Override
    public void onClick(View v) {

        // The branches below are mostly separate if statements. Each one tests the clicked id
        // against its own view, so only the matching branch does anything.
        if (v.getId() == R.id.cli_all_select) {
            // Flips the select-all state, applies it to every item and sets the icon to match.
            allSelected = !allSelected;
            adapter.selectAll(allSelected);
            if (allSelected) {
                selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_select_all));
            } else {
                selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_select_notall));
            }

        }

        if (v.getId() == R.id.iv_history) {
            activity.startActivity(new Intent(activity, HistoryActivity.class));
        }
        if (v.getId() == R.id.iv_vip) {
            Intent intent = new Intent(activity, PayVipActivity.class);
            intent.putExtra("PAY_TYPE", 0);
            intent.putExtra("extra_order_from", "画廊页面");
            startActivity(intent);
        }
        if (v.getId() == R.id.iv_not_edit) {
            selectAllIcon.setImageDrawable(getResources().getDrawable(R.drawable.iv_select_notall));
            adapter.setSelectionMode(false);
            notEditIcon.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            allSelectLayout.setVisibility(View.GONE);
            titleView.setText("个人画廊");
            historyIcon.setVisibility(View.VISIBLE);
            topRightIcon.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            vipIcon.setVisibility(View.VISIBLE);
            allSelected = false;
        }
        if (v.getId() == R.id.iv_top_right) {
            // Batch mode opens only when the grid has at least one dated group. It hides the
            // browse controls and shows the selection bar.
            if (groupedPics.size() <= 0) return;
            notEditIcon.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            allSelectLayout.setVisibility(View.VISIBLE);
            titleView.setText("批量操作");
            historyIcon.setVisibility(View.GONE);
            topRightIcon.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            adapter.setSelectionMode(true);
            allSelected = false;

            // The hand guide shows once, while the preference is true, and needs at least 8 items.
            // It waits for a layout so the item views exist, then removes its listener.
            if (PrefsHelper.getInstance().getBoolean("KEY_BOL_GUIDE_MULTI_SELECT") && adapter.getItemCount() >= 8) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onGlobalLayout() {
                        AppUtils.removeGlobalLayoutListener(recyclerView, this);
                        RecyclerView.ViewHolder viewHolder1 = recyclerView.findViewHolderForAdapterPosition(0);
                        if (viewHolder1 == null) return;
                        View view1 = viewHolder1.itemView;
                        if (view1 == null) return;
                        int[] location1 = new int[2]; //创建某View的坐标数组并获取两个值
                        view1.getLocationInWindow(location1); //itemView的坐标
                        // The hand starts one sixth across item 0 and ends at item 3. With three
                        // columns that is the first cell of the next row, so the gesture moves
                        // down one row. scrollY lies two item heights below the end.
                        float startX = location1[0] + viewHolder1.itemView.getWidth() / 6f;
                        float startY = location1[1] + viewHolder1.itemView.getHeight() / 2f;

                        RecyclerView.ViewHolder viewHolder2 = recyclerView.findViewHolderForAdapterPosition(3);
                        if (viewHolder2 == null) return;
                        View view2 = viewHolder2.itemView;
                        if (view2 == null) return;
                        view2.getLocationInWindow(location1); //itemView的坐标
                        float endX = location1[0] + viewHolder2.itemView.getWidth() / 6f;
                        float endY = location1[1] + viewHolder2.itemView.getHeight() / 2f;

                        float scrollY = endY + viewHolder2.itemView.getHeight() * 2;
                        recyclerView.getLocationInWindow(location1);
                        HandGuideDialog guideDialog = new HandGuideDialog(getActivity(), startX, endX, endX, startY, endY, scrollY);//手移动的起止坐标
                        guideDialog.showDialog();
                        // Storing false means the guide does not appear again.
                        PrefsHelper.getInstance().putBoolean("KEY_BOL_GUIDE_MULTI_SELECT", Boolean.FALSE);
                        guideDialog.setListener(new HandGuideDialog.HandAnimListener() {
                            // Positions the guide animation has checked, in order. onReset clicks
                            // them again to uncheck them.
                            public List<Integer> selectedPositions = new ArrayList<>();

                            @Override
                            public void onReset() {

                                while (selectedPositions.size() > 0) {
                                    int prevPos = selectedPositions.get(0);
                                    if (recyclerView.findViewHolderForAdapterPosition(prevPos) instanceof PaintedHistListAdapter.HistItemHolder) {
                                        PaintedHistListAdapter.HistItemHolder holder = (PaintedHistListAdapter.HistItemHolder) recyclerView.findViewHolderForAdapterPosition(prevPos);
                                        if (holder != null) {
                                            holder.checkBox.performClick();
                                            selectedPositions.remove(Integer.valueOf(prevPos));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onProgress(float x, float y) {

                                // Checks the item under the hand, plus every item between the last
                                // checked position and this one. Worked case: last checked 0 and
                                // now 3 checks 1 and 2, then 3. Each performClick toggles that
                                // item's checkbox.
                                View view = recyclerView.findChildViewUnder(x, y);

                                if (view != null) {
                                    int position = recyclerView.getChildAdapterPosition(view);
                                    if (position != -1 && !selectedPositions.contains(position) && recyclerView.findViewHolderForAdapterPosition(position) instanceof PaintedHistListAdapter.HistItemHolder) {
                                        PaintedHistListAdapter.HistItemHolder holder = (PaintedHistListAdapter.HistItemHolder) recyclerView.findViewHolderForAdapterPosition(position);
                                        if (holder == null) {
                                            return;
                                        }
                                        int prevPos = selectedPositions.size() > 0 ? selectedPositions.get(selectedPositions.size() - 1) : -1;
                                        selectedPositions.add(position);
                                        if (prevPos >= 0) {
                                            for (int p = prevPos + 1; p < position; p++) {//将两个位置之间的全部复选
                                                if (position != -1 && !selectedPositions.contains(p) && recyclerView.findViewHolderForAdapterPosition(p) instanceof PaintedHistListAdapter.HistItemHolder) {
                                                    PaintedHistListAdapter.HistItemHolder holder1 = (PaintedHistListAdapter.HistItemHolder) recyclerView.findViewHolderForAdapterPosition(p);
                                                    if (holder1 != null) {
                                                        selectedPositions.add(p);
                                                        holder1.checkBox.performClick();
                                                    }
                                                }

                                            }
                                        }
                                        holder.checkBox.performClick();
                                    }

                                }

                            }
                        });
                    }
                });
            }
        }

        if (v.getId() == R.id.cli_eliminate) {

            // Nothing happens in onConfirm. The deletion runs from onDismiss, which shows the
            // progress dialog and deletes. The adapter's onDeleted then posts MSG_RESET_VIEWS,
            // which closes it.
            if (adapter.countDeleteSelected() > 0) {
                new DeleteConfirmDialog(activity, "删除画作", "删除画作后，画作数据将无法恢复", "确定删除所有画作吗", new ActionCallback() {

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                        progressDialog.showDialog();
                        adapter.deleteSelected();
                    }
                }).showWithConfirmVisible(allSelected);
            } else {
                ToastUtils.showToastInApp("请选择要删除的画作");
            }
        } else if (v.getId() == R.id.iv_corridor) {
            // Toggles the label strip.
            if (themeLayout.getVisibility() == View.VISIBLE) {
                themeLayout.setVisibility(View.GONE);
            } else {
                themeLayout.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.cli_search2) {
            // The search text comes back in onActivityResult under REQUEST_SEARCH.
            Intent intent = new Intent(activity, SearchActivity.class);
            startActivityForResult(intent, REQUEST_SEARCH);
        }

        if (v.getId() == R.id.cli_download) {

            // Once storage permission is granted, the selected items are downloaded. The denial
            // callback does nothing.
            String perm[] = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"};

            PermissionHelper.requestPermissions(activity, 0, null,
                    () -> downloadSelected(), new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, perm);

        }
        // Same confirm-then-delete flow as cli_eliminate, with a different prompt when nothing is
        // selected.
        if (v.getId() == R.id.cli_delete) {
            if (adapter.countDeleteSelected() > 0) {
                new DeleteConfirmDialog(activity, "删除画作", "删除画作后，画作数据将无法恢复", "确定删除所有画作吗", new ActionCallback() {

                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                        progressDialog.showDialog();
                        adapter.deleteSelected();
                    }
                }).showWithConfirmVisible(allSelected);
            } else {
                ToastUtils.showToastInApp("请选中要删除的图片");
            }
        }
        if (v.getId() == R.id.iv_topping) {
            // Smooth scroll to the top, unlike the double-tap jump.
            recyclerView.smoothScrollToPosition(0);
        }
    }


    private void downloadSelected() {
        // Downloads only when something is selected. The adapter's onSaveFinished closes this
        // dialog and reports success.
        if (adapter.countDeleteSelected() > 0) {
            progressDialog.setHintText("正在下载图片");
            progressDialog.showDialog();
            adapter.restartSaveQueue();
        } else {
            ToastUtils.showToastInApp("请选中要下载的图片");
        }
    }

    /**
     * Starts the task for the paintingsId just set. The polling hint runs only when
     * AppConfig.paintingTypeKey is "VIDEO". The task mode follows controlNetType: "Video" uses
     * AppConfig.readTimeoutSec, and anything else, null included, uses connectTimeoutSec. The socket
     * task is started on the thread pool, not on the main thread.
     */
    public final void submitRepair(String controlNetType) {
        if (!TextUtils.isEmpty(AppConfig.paintingTypeKey) && AppConfig.paintingTypeKey.equals("VIDEO")) {
            pollCount = 0;
            isPolling = true;
            // A delay of 0 runs the first poll tick on the next pass of the handler's loop.
            handler.postDelayed(pollRunnable, 0L);
        }
        int taskMode = !TextUtils.isEmpty(controlNetType) && controlNetType.equals("Video") ? AppConfig.readTimeoutSec
                : AppConfig.connectTimeoutSec;
        // Worked case: "Video" uses AppConfig.readTimeoutSec, while "Face-Optimize" or null use
        // connectTimeoutSec. taskMode is effectively final, so the lambda can capture it.
        ThreadPoolOperator.getInstance().execute(() -> startSocketTask(taskMode));
    }

    private void startSocketTask(int taskMode) {
        // Starts the socket task for the current paintingsId, on the pool thread that submitRepair
        // chose.
        PaintTaskSocket.getInstance().start(activity, paintingsId, new ResultCallback(this), taskMode);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because LabelAdapter inflates its rows with it.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        // Unregisters the receiver and removes pending handler work, including pollRunnable, so no
        // posted message touches the views after destruction.
        if (locationReceiver != null) {
            activity.unregisterReceiver(locationReceiver);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Context overload below calls super.onAttach, which for an Activity host leads here,
        // so activity is set before initViews runs.
        this.activity = activity;


    }

    public final void onFirstShow() {
    }

    public final void initPageListener() {
        dragSelectHelper.withMode(selectMode);
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private final static int REQUEST_SEARCH = 101;
    private final static int REQUEST_PREVIEW = 103;
    private final static int REQUEST_UNLOCK = 102;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SEARCH) {
            // RESULT_OK with non-empty text runs the search. RESULT_OK with empty text does
            // nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String taskName = data.getStringExtra("SEARCH_TEXT");
                if (!TextUtils.isEmpty(taskName)) {
                    searchText.setText(taskName);
                    // searchKey makes loadNextPage keep paging this search rather than the label.
                    searchKey = taskName;
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            groupedPics.clear();
                            currentPics.clear();
                            currentPics = new ArrayList<>();
                            groupedPics = new ArrayList<>();
                            allPics.clear();
                            allPics = new ArrayList<>();

                            pageIndex = 1;


                            // Without a label, the search matches describe in types 3 and 4 with
                            // one query each. So the first page can hold up to 600 rows, and
                            // totalCount is the sum of the two counts.
                            if (currentLabel.equals("全部")) {
                                currentPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(0, PAGE_SIZE, "resourceType=? and describe like ?", new String[]{"3", "%" + taskName + "%"}));
                                currentPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(0, PAGE_SIZE, "resourceType=? and describe like ?", new String[]{"4", "%" + taskName + "%"}));
                                totalCount = RepairedPicDao.getInstance().countByWhere("resourceType=? and describe like ?", new String[]{"3", "%" + taskName + "%"});
                                totalCount += RepairedPicDao.getInstance().countByWhere("resourceType=? and describe like ?", new String[]{"4", "%" + taskName + "%"});

                            } else {
                                // With a label selected, the search also requires modelName
                                // to equal the label.
                                currentPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(0, PAGE_SIZE, "resourceType=? and describe like ? and modelName=?", new String[]{"3", "%" + taskName + "%", currentLabel}));
                                currentPics.addAll(RepairedPicDao.getInstance().queryByUpdateTime(0, PAGE_SIZE, "resourceType=? and describe like ? and modelName=?", new String[]{"4", "%" + taskName + "%", currentLabel}));
                                totalCount = RepairedPicDao.getInstance().countByWhere("resourceType=? and describe like ?  and modelName=?", new String[]{"3", "%" + taskName + "%", currentLabel});
                                totalCount += RepairedPicDao.getInstance().countByWhere("resourceType=? and describe like ?  and modelName=?", new String[]{"4", "%" + taskName + "%", currentLabel});
                            }

                            // The search path sets loadedCount and the groups like reloadPictures
                            // does, but it sends no MSG_LIST_READY, so the labels stay as they
                            // were.
                            loadedCount = currentPics.size();

                            List<RepairedPIC> date = new ArrayList<>(); // 当前日期的图片列表


                            for (int i = 0; i < currentPics.size(); i++) {
                                RepairedPIC pic = currentPics.get(i);
                                allPics.add(pic);

                                if (i == 0) {
                                    date.add(currentPics.get(i));
                                    groupedPics.add(date);
                                } else {

                                    RepairedPIC pic2 = currentPics.get(i - 1);
                                    String date2 = pic2.getCreateTime_format();
                                    if (date2.equals(currentPics.get(i).getCreateTime_format())) {
                                        date.add(currentPics.get(i));

                                    } else {
                                        date = new ArrayList<>();
                                        date.add(currentPics.get(i));
                                        groupedPics.add(date);
                                    }
                                }
                            }

                            if (groupedPics.size() > 0) {
                                handler.sendEmptyMessage(MSG_SHOW_LIST);
                            } else {
                                handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                            }

                            Message message2 = handler.obtainMessage();
                            message2.what = MSG_SET_DATA;
                            message2.obj = currentPics;
                            handler.sendMessage(message2);

                        }
                    });
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the search restores the placeholder text. The reload clears
                // searchKey, so paging returns to the label.
                searchText.setText("搜索");
                try {
                    reloadPictures();
                } catch (Exception e) {
                }
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            // Returning from the result preview reloads, so the grid shows the updated row.
            reloadPictures();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the view returned by onCreateView, the same one passed in as view.
        initViews(rootView);
    }

    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Highlights the row at labelIndex. The others use the plain background and black
            // text.
            if (labelIndex == position) {
                holder.container.setBackgroundResource(R.drawable.bg_label_select);
                holder.labelText.setTextColor(getResources().getColor(R.color.wathet));
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_label);
                holder.labelText.setTextColor(getResources().getColor(R.color.black));
            }
            holder.labelText.setText(modelNames.get(position));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking another label moves the highlight, sets currentLabel to its text
                    // and reloads from the first page. Clicking the current label does nothing.
                    if (labelIndex != position) {
                        labelIndex = position;
                        notifyDataSetChanged();

                        currentLabel = modelNames.get(labelIndex);
                        try {
                            reloadPictures();
                        } catch (Exception e) {
                        }
                    }

                }


            });


        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LableHolder(inflater.inflate(R.layout.item_label_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return modelNames.size();
        }
    }

    public class LableHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public TextView labelText;

        public LableHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cli_pain);
            labelText = itemView.findViewById(R.id.tv_msg);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops language updates once the fragment leaves its activity.
        if (fragmentHelper != null) {
            fragmentHelper.unregister();
        }
    }

    LanguageChangeWatcher fragmentHelper;

    @Override
    public void onLanguageChanged() {
        // Reapplies the title and empty texts from resources, then redraws every grid row so their
        // texts follow the new language.
        TextView title = getView().findViewById(R.id.tv_title);
        title.setText(R.string.history);
        TextView empty = getView().findViewById(R.id.tv_nodatas);
        empty.setText(R.string.his_empty);
        recyclerView.getAdapter().notifyDataSetChanged(); // 强制刷新列表
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registers this fragment to receive onLanguageChanged.
        fragmentHelper = new LanguageChangeWatcher((LanguageChangeWatcher.LanguageListener) this);
    }
}
