package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.MjButtonsInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageResult;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for painting edits and redraws. Task progress, results and failures arrive as handler
 * messages, which update the stored RepairedPIC rows and show or broadcast the outcome.
 */
public class EditPaintingActivity extends BaseActivity implements
        View.OnClickListener, DoodleView.DoodleListener, MessageListener {

    public String promptText;
    public ModelInfo defaultModel;
    public String styleName;
    public SeekBar seekBar;
    public CommonDialog commonDialog;
    /**
     * paintingsId is taken from msg.obj when a task starts. The later success and failure messages
     * write to the row with this id, so a newer start replaces the target of pending results.
     */
    public String paintingsId;
    /**
     * Overwritten with each result image path as it is saved.
     */
    public String originalPath;
    public TextView titleText;
    /**
     * Stored as the nicety flag of generation rows.
     */
    public boolean enhanceFlag;
    public ImageView imageView;
    public DoodleView doodleView;
    /**
     * Last image decoded from a redraw result. Its size is stored with that result.
     */
    public Bitmap bitmap2;
    public DoodleController doodleController;
    public ExecuteDialog progressDialog3;
    public LoadingDialog2 waitDialog;
    /**
     * Stored as the seed of a finished generation.
     */
    public String imageUrl;
    public UpdateNumberBroadcast updateNumberBroadcast;
    public TextView countText;
    public RecyclerView recyclerView;
    public ModelInfo modelInfo;
    public ConstraintLayout constraintLayout;
    public int selectedPosition;
    /**
     * Copied into generation rows only when non-null.
     */
    public String customIdJson;
    public RepairedPIC repairedPic;
    public boolean loaded = false;
    /**
     * Path of the faceswap copy made for the most recent generation start.
     */
    public String faceswapPath = null;
    /**
     * beforePath is set when a redraw starts and is read when the redraw result arrives. It links
     * two separate messages, so it must not be cleared between them.
     */
    public String beforePath;
    public final int firstRequestCode;
    public final int secondRequestCode;
    public final int thirdRequestCode;
    public final int fourthRequestCode;
    public final int fifthRequestCode;
    public final int sixthRequestCode;
    public final int seventhRequestCode;
    public final ActivityHandler handler;
    /**
     * Cleared after each finished or failed task.
     */
    public boolean adWatched;
    /**
     * A value of 1 makes a redraw with an AI function use its mask control-net settings.
     */
    public int brushColor;
    /**
     * Applied to the next redraw start and then reset to "".
     */
    public String aiDescribe;
    public int imageCount;
    public List<AIFunctionInfo> aiFunctionList;
    public int currentIndex;
    public List<SendTypeInfo> sendTypeList;
    public String selectedShape;

    //定义ActivityHandler handler
    public class ActivityHandler extends Handler {
        //定义一个弱应用Activity,防止内存泄露
        public WeakReference<EditPaintingActivity> activityRef;

        /**
         * Message codes: 261 replaces one image; 262 shows the queue count; 263 and 281 are
         * generation and redraw results; 264 and 274 are task failures; 265 and 280 start
         * generation and redraw; 272 is a save failure; 275 is a sensitive-word rejection; 279
         * merges redraw buttons; 4375 and 278 reset progress text.
         */
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The activity is held weakly. Once it has been collected, every message is dropped
            // without effect.
            EditPaintingActivity activity = activityRef.get();
            // Built for every message, but only the success and failure branches fill it and send
            // it to BackstageReceiver when the app is not in the foreground.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity != null) {
                switch (msg.what) {
                    case 258: {
                        ToastUtils.show("资源模板加载失败~");
                    }
                    break;
                    case 272: {
                        // This failure dismisses the save dialog. Its fail dialog gets no task id,
                        // unlike the failure path for a running task.
                        getSaveDialog(EditPaintingActivity.this).dismissDialog();
                        String string = (String) msg.obj;
                        new FailDialog(EditPaintingActivity.this, "画作制作失败", string, new FailDialog.ActionListener() {
                            @Override
                            public void onClone() {

                            }
                            @Override
                            public void onBack() {

                            }

                        }, R.mipmap.iv_painting_fail,null,-1, "再画一张").showDialog();
                    }
                    break;
                    // Resets the progress dialog title and message. Nothing happens if the dialog
                    // is not present.
                    case 4375: {
                        if (getProgressDialog(EditPaintingActivity.this) != null) {
                            getProgressDialog(EditPaintingActivity.this).setTitle("正在制作中");
                            getProgressDialog(EditPaintingActivity.this).setMsg(EditPaintingActivity.this.getString(R.string.paintings_msg));
                        }
                    }
                    break;
                    // 制作失败
                    case 264:
                    case 274: {
                        // The floating progress view is removed before the failure is shown, so
                        // only the fail message remains visible.
                        FloatingViewManager.getInstance().removeFloatingView();
                        reloadData(EditPaintingActivity.this);
                        // The offline-cache flag is turned off on failure, just as on success and
                        // after a redraw update.
                        AppConfig.isOfflineCacheEnabled = false;
                        String exception = (String) msg.obj;
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 1);
                        bundle.putString("type", "文字转画作");
                        bundle.putString("taskId",paintingsId);
                        bundle.putString("Exception",  exception);
                        intent.putExtras(bundle);

                        // Same foreground rule as on success. In the foreground the row is marked
                        // FAILED with size 0×0 and a fail dialog carrying the task id is shown.
                        // Otherwise a broadcast with status 1, the task id and the error text is
                        // sent.
                        if (AppTu.getInstance().getAppContext() == EditPaintingActivity.this || AppUtil.checkForegroundState(EditPaintingActivity.this)) {
                            RepairedPicDao.getInstance().updatePathAndSize(paintingsId,originalPath,0,0,"FAILED");
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                // The floating failure message appears only when the
                                // "Floating_Window" preference is on. The fail dialog is shown
                                // either way.
                                FloatingViewManager.getInstance().showMessage(paintingsId);
                            }
                            reloadData(EditPaintingActivity.this);

                            new FailDialog(EditPaintingActivity.this, "画作制作失败", exception, new FailDialog.ActionListener() {
                                @Override
                                public void onClone() {

                                }
                                @Override
                                public void onBack() {

                                }
                            }, R.mipmap.iv_painting_fail,paintingsId,-1, "再画一张").showDialog();
                        } else {
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        }
                        // adWatched is reset on every failure, whether shown here or sent as a
                        // broadcast.
                        adWatched = false;
                    }
                    break;
                    // 输入内容包含敏感词
                    case 275: {
                        reloadData(EditPaintingActivity.this);
                        new CommonDialog(EditPaintingActivity.this, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        }).show();
                    }
                    break;
                    case 261: {
                        getSaveDialog(EditPaintingActivity.this).dismissDialog();

                        ImageResult imageResult = (ImageResult) msg.obj;
                        int i =  msg.arg1;
                        // A missing result returns here. The save dialog has already been
                        // dismissed above, so it does not stay open.
                        if (imageResult==null ||imageResult.getImageData()==null ) {
                            return;
                        }
                        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imageResult.getImageData());
                        String imagePath = new File(FileUtil.getExternalOrInternalDir("repaired"),System.currentTimeMillis()+".png").getAbsolutePath();
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, imagePath);
                        setPictureName(EditPaintingActivity.this, imagePath);
                        String image_list = getRepairedPicture(EditPaintingActivity.this).getImage_list();
                        // Gson yields null for a null or empty image_list. That case starts a new
                        // list holding only the saved image.
                        List<String> images = new Gson().fromJson(image_list, new TypeToken<List<String>>() {}.getType());
                        if (images==null) {
                            List<String> path = new ArrayList<>();
                            path.add(imagePath);
                            String s = new Gson().toJson(path);
                            getRepairedPicture(EditPaintingActivity.this).setImage_list(s);
                            // 保存列表到数据库
                            RepairedPicDao.getInstance().updateEnhancedImages(getRepairedPicture(EditPaintingActivity.this).getPaintingsId(), s, false);
                            UnlockPaintingsNewActivity.getInstance().notifyAdapterChanged();
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(getPictureName(EditPaintingActivity.this),1000,1000,new ArrayList<>());
                            setBitmap(EditPaintingActivity.this, decodeFileScaleList);
                            refreshLayout(EditPaintingActivity.this);
                            return;
                        }
                        // arg1 is the index of the image to replace. An out-of-range index, or an
                        // empty list, leaves the stored list and the shown bitmap unchanged.
                        if (images.size()>0 && i>=0 && i< images.size()) {
                            String pathtoDelete = images.get(i);

                            // The old file is deleted before its slot is overwritten, so the list
                            // never points at a removed file for longer than this step.
                            if (new File(pathtoDelete).exists()) {
                                new File(pathtoDelete).delete();
                            }

                            images.set(i,imagePath);
                            String s1 = new Gson().toJson(images);
                            getRepairedPicture(EditPaintingActivity.this).setImage_list(s1);
                            RepairedPicDao.getInstance().updateEnhancedImages(getRepairedPicture(EditPaintingActivity.this).getPaintingsId(),s1 ,false);
                            UnlockPaintingsNewActivity.getInstance().notifyAdapterChanged();
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(getPictureName(EditPaintingActivity.this),1000,1000,new ArrayList<>());
                            setBitmap(EditPaintingActivity.this, decodeFileScaleList);
                            refreshLayout(EditPaintingActivity.this);
                        }
                    }
                    break;
                    // 排队人数
                    case 262: {
                        // msg.obj must be an Integer here. A count of zero or below leaves the
                        // loading dialog as it is.
                        int count = (int) msg.obj;
                        if (count > 0) {
                            getLoadingDialog(EditPaintingActivity.this).setMessage("当前排队人数：" + count);
                            getLoadingDialog(EditPaintingActivity.this).show();
                        }
                    }
                    break;
                    case 263: {

                        reloadData(EditPaintingActivity.this);
                        if (waitDialog!=null && waitDialog.isShowing()) {
                            waitDialog.dismissDialog();
                        }
                        //保存图片位置
                        TextToImagInfo textToImagInfo = (TextToImagInfo) msg.obj;
                        if (textToImagInfo.getImage_list() != null) {
                            // Both a null value and the literal text "null" count as no additional
                            // image.
                            if (textToImagInfo.getAdditional_img()!=null && !textToImagInfo.getAdditional_img().equals("null")) {
                                Bitmap decodeBase64Bitmap = BitmapUtils.decodeBase64Bitmap(textToImagInfo.getAdditional_img());
                                //保存附加图片
                                setPaintingId(EditPaintingActivity.this, new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath());
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeBase64Bitmap, getPaintingId(EditPaintingActivity.this));

                            }
                            String copiedOriginalPath;
                            //保存原始图片
                            if (getRepairedPicture(EditPaintingActivity.this).getOriginal_path() != null) {
                                copiedOriginalPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.copyFile(getRepairedPicture(EditPaintingActivity.this).getOriginal_path(), copiedOriginalPath);
                            } else {
                                copiedOriginalPath = null;
                            }

                            DebugLog.info("制作成功，跳转界面");
                            List<String> path = new ArrayList<>();
                            Bitmap decodedBitmap = null;
                            // Every returned image is saved as its own JPEG under "repaired".
                            // originalPath ends up holding the last path, and decodedBitmap the
                            // last image, whose size is stored as the picture size.
                            for (int i = 0; i < textToImagInfo.getImage_list().size(); i++) {
                                decodedBitmap = BitmapUtils.decodeBase64Bitmap(textToImagInfo.getImage_list().get(i));
                                originalPath =  new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodedBitmap, originalPath);
                                path.add(originalPath);

                            }
                            RepairedPIC pic = new RepairedPIC();
                            pic.setPaintingsStatus("SUCCESS");

                            if (!TextUtils.isEmpty(textToImagInfo.getMidjourney_info())) {
                                // A midjourney_info that already contains "第一张" is taken to be in
                                // the grouped form and stored unchanged. Any other value is parsed
                                // as a flat MjButtonsInfo and wrapped into that grouped form
                                // below.
                                if (textToImagInfo.getMidjourney_info().contains("第一张")) {
                                    pic.setMidjourney_info(textToImagInfo.getMidjourney_info());
                                }else {

                                    // Example of the wrapping: {id:"X", buttons:[a,b]} becomes
                                    // {id:"X", buttons:[{name:"第一张", id:"X", buttons:[a,b]}]}, and
                                    // a and b also get id "X". A value that is neither grouped nor
                                    // valid JSON makes Gson throw here.
                                    MjButtonsInfo mjButtonsInfo = new Gson().fromJson(textToImagInfo.getMidjourney_info(), new TypeToken<MjButtonsInfo>() {
                                    }.getType());
                                    MjButtonsInfo mlButtonsInfo1 = new MjButtonsInfo();
                                    mlButtonsInfo1.setId(mjButtonsInfo.getId());
                                    List<MjButtonsInfo.ButtonsDTO> buttonsDTOS = new ArrayList<>();
                                    for (int i = 0; i < mjButtonsInfo.getButtons().size(); i++) {
                                        mjButtonsInfo.getButtons().get(i).setId(mjButtonsInfo.getId());
                                    }
                                    MjButtonsInfo.ButtonsDTO buttonsDTO = new MjButtonsInfo.ButtonsDTO();
                                    buttonsDTO.setName("第一张");
                                    buttonsDTO.setId(mjButtonsInfo.getId());
                                    buttonsDTO.setButtons(mjButtonsInfo.getButtons());

                                    buttonsDTOS.add(buttonsDTO);
                                    mlButtonsInfo1.setButtons(buttonsDTOS);
                                    Gson gson = new Gson();
                                    String buttonsJson = gson.toJson(mlButtonsInfo1);
                                    pic.setMidjourney_info(buttonsJson);

                                }
                            }

                            // Copied only when present, so a row keeps no custom-id data
                            // otherwise.
                            if (customIdJson!=null) {
                                pic.setMidjourney_info_function(customIdJson);
                            }


                            if  (textToImagInfo.getMeta_data()!=null) {
                                pic.setMeta_data(textToImagInfo.getMeta_data());
                            }

                            pic.setBitmap_width(decodedBitmap.getWidth());
                            pic.setAdditional_msg(getRepairedPicture(EditPaintingActivity.this).getAdditional_msg());
                            pic.setPaintingsTitle(getRepairedPicture(EditPaintingActivity.this).getPaintingsTitle());
                            pic.setFace_editor(getRepairedPicture(EditPaintingActivity.this).isFace_editor());
                            pic.setRestore_faces(getRepairedPicture(EditPaintingActivity.this).isRestore_faces());
                            pic.setModelId(getRepairedPicture(EditPaintingActivity.this).getModelId());
                            pic.setGenerateCount(getRepairedPicture(EditPaintingActivity.this).getGenerateCount());
                            pic.setCostPoints(getRepairedPicture(EditPaintingActivity.this).getCostPoints());
                            pic.setNotVipCostPoints(getRepairedPicture(EditPaintingActivity.this).getNotVipCostPoints());
                            pic.setModelName(getRepairedPicture(EditPaintingActivity.this).getModelName());
                            pic.setLoraRate(getRepairedPicture(EditPaintingActivity.this).getLoraRate());
                            pic.setLoralId(getRepairedPicture(EditPaintingActivity.this).getLoralId());
                            pic.setTagName(getRepairedPicture(EditPaintingActivity.this).getTagName());

                            pic.setKeyWords(getRepairedPicture(EditPaintingActivity.this).getKeyWords());
                            pic.setDescribe(getRepairedPicture(EditPaintingActivity.this).getDescribe());
                            pic.setAiDescribe(getRepairedPicture(EditPaintingActivity.this).getAiDescribe());
                            pic.setImage_count(getRepairedPicture(EditPaintingActivity.this).getImage_count());
                            pic.setModelVersion(getRepairedPicture(EditPaintingActivity.this).getModelVersion());
                            pic.setStylize(getRepairedPicture(EditPaintingActivity.this).getStylize());
                            pic.setNegative_prompt(getRepairedPicture(EditPaintingActivity.this).getNegative_prompt());
                            pic.setSeed(imageUrl);
                            pic.setBitmap_height(decodedBitmap.getHeight());
                            pic.setPaintingsStyle(getRepairedPicture(EditPaintingActivity.this).getPaintingsStyle());
                            pic.setExecuteStyle(getRepairedPicture(EditPaintingActivity.this).getExecuteStyle());
                            pic.setControlNetType(getRepairedPicture(EditPaintingActivity.this).getControlNetType());
                            pic.setOutlineType(getRepairedPicture(EditPaintingActivity.this).getOutlineType());
                            pic.setSyncImage(getRepairedPicture(EditPaintingActivity.this).isSyncImage());
                            pic.setAdditional_img(getPaintingId(EditPaintingActivity.this));
                            pic.setResourceType(getRepairedPicture(EditPaintingActivity.this).getResourceType());
                            String controlNet = getRepairedPicture(EditPaintingActivity.this).getControlNet();
                            pic.setDetailsInfoList(getRepairedPicture(EditPaintingActivity.this).getDetailsInfoList());
                            if (!TextUtils.isEmpty(controlNet)) {
                                try {
                                    JSONObject inputJsonObject = new JSONObject(controlNet);
                                    // A controlNet without an "args" array, or an arg without
                                    // "input_image", raises JSONException. That exception is
                                    // rethrown unchecked below, so it ends handling of this
                                    // message.
                                    JSONArray argsArray = inputJsonObject.getJSONArray("args");

                                    JSONArray updatedArgsArray = new JSONArray();
                                    for (int i = 0; i < argsArray.length(); i++) {
                                        JSONObject argObject = argsArray.getJSONObject(i);
                                        //保存输入图片
                                        Bitmap decode = BitmapUtils.decodeBase64Bitmap(argObject.getString("input_image"));
                                        String savePath =new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis()+".jpg").getAbsolutePath();
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decode,savePath);
                                        pic.setInit_img(getRepairedPicture(EditPaintingActivity.this).getInit_img());
                                        // 清空input_image字段
                                        argObject.put("input_image", "");
                                        updatedArgsArray.put(argObject);
                                    }

                                    // 创建一个新的输出JSON对象
                                    JSONObject outputJsonObject = new JSONObject();
                                    outputJsonObject.put("args", updatedArgsArray);

                                    // 将输出JSON对象转换为字符串
                                    String outputJsonString = inputJsonObject.toString();

                                    // Each argObject is the same instance held inside argsArray,
                                    // so inputJsonObject already carries the emptied "input_image"
                                    // values. The stored controlNet keeps every other key of each
                                    // arg, but no image data.
                                    pic.setControlNet(outputJsonString);

                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            pic.setFaceswap(null);
                            pic.setOriginal_path(copiedOriginalPath);
                            pic.setNicety(enhanceFlag);
                            pic.setEnhance(getRepairedPicture(EditPaintingActivity.this).isEnhance());
                            pic.setPaintingsId(paintingsId);
                            // path is serialized as a JSON string array, e.g.
                            // ["…/a.jpg","…/b.jpg"]. This is the image_list format that the
                            // replace-image message parses back.
                            String s = new Gson().toJson(path);


                            pic.setCreateTime(System.currentTimeMillis());
                            pic.setUpdateTime(System.currentTimeMillis());

                            pic.setImage_list(s);
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            bundle.putString("type", "文字转画作");
                            // The finished picture is placed in RepairedPicStore before the
                            // foreground check. Both the UI path and the broadcast path can then
                            // reach it.
                            RepairedPicStore.getInstance().setRepairedPic(pic);
                            intent.putExtras(bundle);
                            // The database row is marked SUCCESS and the result is shown only when
                            // this activity is the app context or the app is in the foreground.
                            // Otherwise only a broadcast with status 0 goes to BackstageReceiver.
                            if (AppTu.getInstance().getAppContext() == EditPaintingActivity.this || AppUtil.checkForegroundState(EditPaintingActivity.this)) {
                                RepairedPicDao.getInstance().updatePaintingsInfo(paintingsId,decodedBitmap.getWidth(),decodedBitmap.getHeight(),"SUCCESS",null,getPaintingId(EditPaintingActivity.this),"",s,getRepairedPicture(EditPaintingActivity.this).getMidjourney_info(),pic.getMeta_data());
                                RepairedPicDao.getInstance().notifyChanged(paintingsId, null);
                                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(pic);
                                } else {
                                    Intent intent1 = new Intent(EditPaintingActivity.this, UnlockPaintingsNewActivity.class);
                                    intent1.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                    intent1.putExtra("SHOW_AGAIN", 1);
                                    List<RepairedPIC> repairedPICS = new ArrayList<>();
                                    repairedPICS.add(pic);
                                    // The result list reaches UnlockPaintingsNewActivity through
                                    // PaintingCache, not through the intent. The cache has to be
                                    // filled before startActivity.
                                    PaintingCache.getInstance().setPictures(repairedPICS);
                                    intent1.putExtra("type", 0);
                                    intent1.putExtra("FREE_DOWNLOAD", true);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent1.putExtra("FREE_LOOK", true);
                                    EditPaintingActivity.this.startActivity(intent1);
                                }
                                // The additional image path has already been copied into pic and
                                // the database. Clearing it here keeps the next task from reusing
                                // it, so this must stay after those writes.
                                setPaintingId(EditPaintingActivity.this, null);
                                AppConfig.isOfflineCacheEnabled = false;
                                adWatched = false;

                            } else {
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getContext().sendBroadcast(intent);
                            }

                        } else {
                            // An empty image list is turned into a failure. It re-enters the
                            // handler as message 264 and is handled after this message returns.
                            Message replyMessage = getHandler(EditPaintingActivity.this).obtainMessage();
                            replyMessage.obj = "TextToImagSocketTask-DetailInfoSuccess返回Message为空~";
                            replyMessage.what =  264;
                            replyMessage.arg1 = 1;
                            getHandler(EditPaintingActivity.this).sendMessage(replyMessage);
                        }
                    }
                    break;
                    case 265: {
                        int generateCount = msg.arg1;
                        paintingsId = (String) msg.obj;
                        int isAdWatched = msg.arg2;
                        // Without a current repaired picture there is nothing to copy settings
                        // from, so the start is ignored and nothing is submitted.
                        if (getRepairedPicture(EditPaintingActivity.this) == null) {
                            return;
                        }
                        RepairedPIC pic = new RepairedPIC();
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.setUpdateTime(System.currentTimeMillis());
                        pic.setPaintingsStatus("STARTED");
                        pic.setPaintingsId(paintingsId);
                        pic.setAdditional_msg(getRepairedPicture(EditPaintingActivity.this).getAdditional_msg());
                        pic.setFace_editor(getRepairedPicture(EditPaintingActivity.this).isFace_editor());
                        pic.setRestore_faces(getRepairedPicture(EditPaintingActivity.this).isRestore_faces());
                        pic.setTagName(getRepairedPicture(EditPaintingActivity.this).getTagName());
                        if (customIdJson!=null) {
                            pic.setMidjourney_info_function(customIdJson);
                        }
                        pic.setModelId(getRepairedPicture(EditPaintingActivity.this).getModelId());
                        pic.setGenerateCount(getRepairedPicture(EditPaintingActivity.this).getGenerateCount());
                        pic.setCostPoints(getRepairedPicture(EditPaintingActivity.this).getCostPoints());
                        pic.setModelName(getRepairedPicture(EditPaintingActivity.this).getModelName());
                        pic.setLoraRate(getRepairedPicture(EditPaintingActivity.this).getLoraRate());
                        pic.setLoralId(getRepairedPicture(EditPaintingActivity.this).getLoralId());
                        pic.setSyncImage(getRepairedPicture(EditPaintingActivity.this).isSyncImage());
                        String controlNetUrl = getRepairedPicture(EditPaintingActivity.this).getControlNet();
                        if (!TextUtils.isEmpty(controlNetUrl)) {


                            try {
                                // 解析JSON字符串
                                JSONObject inputJson = new JSONObject(controlNetUrl);
                                JSONArray argsArray = inputJson.getJSONArray("args");
                                JSONArray updatedArgsArray = new JSONArray();
                                for (int i = 0; i < argsArray.length(); i++) {
                                    JSONObject argJson = argsArray.getJSONObject(i);
                                    Bitmap decodeBase64Bitmap = BitmapUtils.decodeBase64Bitmap(argJson.getString("input_image"));
                                    //保存输入图片
                                    String savePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeBase64Bitmap, savePath);
                                    pic.setInit_img(getRepairedPicture(EditPaintingActivity.this).getInit_img());


                                    // 清空input_image字段
                                    argJson.put("input_image", "");
                                    // 将更新后的对象添加到新的数组中
                                    updatedArgsArray.put(argJson);
                                }



                                // 将更新后的数组放回新的JSON对象中
                                JSONObject updatedJson = new JSONObject();
                                updatedJson.put("args", updatedArgsArray);
                                // inputJson already holds the emptied "input_image" fields,
                                // because argJson is the instance inside its array. The stored
                                // string therefore keeps all other keys.
                                pic.setControlNet(inputJson.toString());

                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }

                        }



                        // The faceswap source is copied into "repaired_befor", so the stored row
                        // does not depend on the source file staying in place.
                        if (getRepairedPicture(EditPaintingActivity.this).getFaceswap() != null) {
                            faceswapPath =  new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png")
                                    .getAbsolutePath();
                            FileUtil.copyFile(getRepairedPicture(EditPaintingActivity.this).getFaceswap(),faceswapPath);
                            pic.setFaceswap(faceswapPath);
                        }else {
                            pic.setFaceswap(null);
                        }
                        pic.setActivateWord(getRepairedPicture(EditPaintingActivity.this).getNegative_prompt());
                        //保存原始图片
                        String ori = getRepairedPicture(EditPaintingActivity.this).getOriginal_path();
                        // The original, start and end images are each re-saved as a new JPEG under
                        // "repaired" through decodeFileScaleList with 1000, 1000. An empty path
                        // skips its copy, and that field stays unset.
                        if (!TextUtils.isEmpty(ori)) {
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(ori, 1000, 1000, new ArrayList<>());
                            String savePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeFileScaleList, savePath);
                            pic.setOriginal_path(savePath);
                        }

                        String sta = getRepairedPicture(EditPaintingActivity.this).getStart_img();
                        if (!TextUtils.isEmpty(sta)) {
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(sta, 1000, 1000, new ArrayList<>());
                            String savePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeFileScaleList, savePath);
                            pic.setStart_img(savePath);
                        }


                        String end = getRepairedPicture(EditPaintingActivity.this).getEnd_img();
                        if (!TextUtils.isEmpty(end)) {
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(end, 1000, 1000, new ArrayList<>());
                            String savePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeFileScaleList, savePath);
                            pic.setEnd_img(savePath);
                        }


                        pic.setDetailsInfoList(getRepairedPicture(EditPaintingActivity.this).getDetailsInfoList());
                        pic.setImage_count(getRepairedPicture(EditPaintingActivity.this).getImage_count());
                        pic.setResourceType(getRepairedPicture(EditPaintingActivity.this).getResourceType());
                        pic.setKeyWords(getRepairedPicture(EditPaintingActivity.this).getKeyWords());
                        pic.setEnhance(getRepairedPicture(EditPaintingActivity.this).isEnhance());
                        pic.setNicety(enhanceFlag);
                        pic.setPaintingsStyle(getRepairedPicture(EditPaintingActivity.this).getPaintingsStyle());
                        pic.setPaintingsTitle(getRepairedPicture(EditPaintingActivity.this).getPaintingsTitle());
                        pic.setDescribe(getRepairedPicture(EditPaintingActivity.this).getDescribe());
                        pic.setAiDescribe(getRepairedPicture(EditPaintingActivity.this).getAiDescribe());
                        pic.setStylize(getRepairedPicture(EditPaintingActivity.this).getStylize());
                        pic.setModelVersion(getRepairedPicture(EditPaintingActivity.this).getModelVersion());
                        pic.setNegative_prompt(getRepairedPicture(EditPaintingActivity.this).getNegative_prompt());
                        // A null or empty executeStyle is stored as "", so the row never holds
                        // null for it.
                        if (TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getExecuteStyle())) {
                            pic.setExecuteStyle("");
                        } else {
                            pic.setExecuteStyle(getRepairedPicture(EditPaintingActivity.this).getExecuteStyle());
                        }
                        pic.setSameId(getRepairedPicture(EditPaintingActivity.this).getSameId());
                        pic.setVideoConfig(getRepairedPicture(EditPaintingActivity.this).getVideoConfig());

                        pic.setUserId(getRepairedPicture(EditPaintingActivity.this).getUserId());
                        pic.setShape(getRepairedPicture(EditPaintingActivity.this).getShape());
                        pic.setGenerateCount(getRepairedPicture(EditPaintingActivity.this).getGenerateCount());
                        pic.setCostPoints(getRepairedPicture(EditPaintingActivity.this).getCostPoints());
                        pic.setNotVipCostPoints(getRepairedPicture(EditPaintingActivity.this).getNotVipCostPoints());
                        pic.setControlNetType(getRepairedPicture(EditPaintingActivity.this).getControlNetType());
                        pic.setOutlineType(getRepairedPicture(EditPaintingActivity.this).getOutlineType());
                        // resourceType 4 gets the title "图绘". Every other type gets "生成画作".
                        if (getRepairedPicture(EditPaintingActivity.this).getResourceType()==4) {
                            pic.setTitle("图绘");
                        } else {
                            pic.setTitle("生成画作");

                        }
                        DebugLog.info("插入数据库" + pic.getPaintingsId());

                        // The STARTED row is inserted only for a positive generateCount, but the
                        // task is submitted in every case.
                        if (generateCount > 0) {
                            RepairedPicDao.getInstance().insertPic(pic);
                        }

                        // arg2 of this message is passed through as the ad-watched flag, and arg1
                        // as the generate count.
                        dispatchSubmit(EditPaintingActivity.this, getRepairedPicture(EditPaintingActivity.this).getControlNetType(),generateCount,isAdWatched);

                    }
                    break;
                    case 278: {
                        if (getProgressDialog(EditPaintingActivity.this) != null) {
                            getProgressDialog(EditPaintingActivity.this).setTitle("正在制作中");
                            getProgressDialog(EditPaintingActivity.this).setMsg(EditPaintingActivity.this.getString(R.string.paintings_msg));
                        }
                        // The hint text depends on SessionState.isPendingRefresh: pending shows
                        // the ad offer, otherwise the membership offer.
                        if (getPopupView(EditPaintingActivity.this) != null) {
                            if (SessionState.isPendingRefresh){
                                getPopupView(EditPaintingActivity.this).setHintText("看广告立即获得一次免费制作机会");

                            }else {
                                getPopupView(EditPaintingActivity.this).setHintText("成为会员畅享专属特权");
                            }
                        }
                    }
                    break;
                    // 重绘完成，更新按钮信息
                    case 279: {
                        reloadData(EditPaintingActivity.this);
                        AppConfig.isOfflineCacheEnabled = false;
                        int indexType = msg.arg1;
                        // progressDialog3 is dismissed without a null check, so this message
                        // expects the dialog to exist.
                        progressDialog3.dismissDialog();
                        TextToImagInfo textToImagInfo = (TextToImagInfo) msg.obj;
                        String midjourneyInfo = textToImagInfo.getMidjourney_info();
                        // Buttons are merged only when both the response and the stored picture
                        // have midjourney_info. Otherwise only the reload and dismiss above take
                        // effect.
                        if (!TextUtils.isEmpty(midjourneyInfo) && getRepairedPicture(EditPaintingActivity.this)!=null && !TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getMidjourney_info())) {
                            Gson gson = new Gson();


                            MjButtonsInfo buttonsInfo = gson.fromJson(midjourneyInfo, MjButtonsInfo.class);
                            //获取原标记
                            String midjourney_info = getRepairedPicture(EditPaintingActivity.this).getMidjourney_info();
                            MjButtonsInfo buttonsInfo1 = gson.fromJson(midjourney_info, MjButtonsInfo.class);

                            // indexType selects which button group of the stored midjourney_info
                            // gets the buttons from this response. Each new button is then stamped
                            // with the id of the response, not the stored id.
                            if (indexType < buttonsInfo1.getButtons().size()) {
                                buttonsInfo1.getButtons().get(indexType).setButtons(buttonsInfo.getButtons());
                            }

                            if (buttonsInfo1.getButtons().get(indexType).getButtons()!=null) {
                                // The cost shown on each send type depends on VIP status: VIP
                                // users see costPoints, others see notVipCostPoints.
                                int costPointsForCurrentUser = UserSessionManager.isVip() ? getRepairedPicture(EditPaintingActivity.this).getCostPoints() : getRepairedPicture(EditPaintingActivity.this).getNotVipCostPoints();
                                buildSendTypes(buttonsInfo1.getButtons().get(indexType).getButtons(),costPointsForCurrentUser);
                            }

                            for (int i = 0; i <buttonsInfo1.getButtons().get(indexType).getButtons().size() ; i++) {
                                buttonsInfo1.getButtons().get(indexType).getButtons().get(i).setId(buttonsInfo.getId());
                            }
                            Gson gson2 = new Gson();
                            String json = gson2.toJson(buttonsInfo1);
                            // The merged JSON replaces midjourney_info both on the in-memory
                            // picture and in the database, so both stay in step for the next
                            // redraw.
                            getRepairedPicture(EditPaintingActivity.this).setMidjourney_info(json);
                            RepairedPicDao.getInstance().updateMidjourneyInfo(getRepairedPicture(EditPaintingActivity.this).getPaintingsId(),json);

                        }


                    }
                    break;
                    case 280: {
                        paintingsId = (String) msg.obj;
                        RepairedPIC pic = new RepairedPIC();
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.setUpdateTime(System.currentTimeMillis());
                        pic.setPaintingsStatus("STARTED");
                        pic.setPaintingsId(paintingsId);
                        pic.setKeyWords(getPaintingPath(EditPaintingActivity.this));
                        pic.setDescribe(getModelName2(EditPaintingActivity.this));
                        pic.setResourceType(3);
                        pic.setModelVersion(getCurrentModel(EditPaintingActivity.this).getModelVersion());
                        pic.setShape(getFunctionId(EditPaintingActivity.this));
                        if (getPictureName(EditPaintingActivity.this) != null) {
                            beforePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png")
                                    .getAbsolutePath();
                            FileUtil.copyFile(getPictureName(EditPaintingActivity.this), beforePath);
                            pic.setOriginal_path(beforePath);
                        } else {
                            pic.setOriginal_path(null);
                        }
                        pic.setResourceType(3);
                        pic.setDescribe(getModelName2(EditPaintingActivity.this));
                        if (getCurrentModel(EditPaintingActivity.this)!=null) {
                            pic.setModelName(getCurrentModel(EditPaintingActivity.this).getModelName());
                            try {
                                JSONObject json = new JSONObject();
                                // The model id is stored as JSON, e.g.
                                // {"id":12,"modelInitParam":…,"name":…}. getId must be numeric
                                // text: Integer.valueOf throws NumberFormatException, which the
                                // JSONException catch does not handle.
                                json.put("id", Integer.valueOf(getCurrentModel(EditPaintingActivity.this).getId()));
                                json.put("modelInitParam", getCurrentModel(EditPaintingActivity.this).getModelInitParam());
                                json.put("name", getCurrentModel(EditPaintingActivity.this).getModelName());
                                pic.setModelId(json.toString());

                            } catch (JSONException e) {

                            }
                            pic.setGenerateCount(getCurrentModel(EditPaintingActivity.this).getGenerateCount());

                            pic.setCostPoints(getCurrentModel(EditPaintingActivity.this).getCostPoints());
                            pic.setNotVipCostPoints(getCurrentModel(EditPaintingActivity.this).getNotVipCostPoints());
                        }
                        if (getAiFunction(EditPaintingActivity.this)!=null) {
                            if (brushColor==1) {
                                String controlNet = getAiFunction(EditPaintingActivity.this).getControlNeMsg();

                                if (!TextUtils.isEmpty(controlNet)) {
                                    try {
                                        JSONObject inputJsonObject = new JSONObject(controlNet);
                                        JSONArray argsArray = inputJsonObject.getJSONArray("args");

                                        JSONArray updatedArgsArray = new JSONArray();
                                        if (argsArray!=null) {


                                            for (int i = 0; i < argsArray.length(); i++) {
                                                JSONObject argObject = argsArray.getJSONObject(i);

                                                argObject.put("input_image", "");
                                                updatedArgsArray.put(argObject);
                                            }

                                            // 创建一个新的输出JSON对象
                                            JSONObject outputJsonObject = new JSONObject();
                                            outputJsonObject.put("args", updatedArgsArray);

                                            // 将输出JSON对象转换为字符串
                                            String outputJsonString = inputJsonObject.toString();

                                            // inputJsonObject reflects the emptied "input_image"
                                            // values for the same reason: each argObject is held
                                            // inside argsArray. A JSONException here is swallowed,
                                            // and pic is then stored with no controlNet.
                                            pic.setControlNet(outputJsonString);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(getAiFunctionName(EditPaintingActivity.this))) {
                            pic.setInit_img(getAiFunctionName(EditPaintingActivity.this));
                        }
                        pic.setModelVersion(getCurrentModel(EditPaintingActivity.this).getModelVersion());
                        pic.setAdditional_img(getPaintingId(EditPaintingActivity.this));
                        pic.setShape(getFunctionId(EditPaintingActivity.this));
                        // A redraw with an AI function and brushColor 1 is stored as controlNet
                        // type "4" with the function's mask type. Anything else is stored as type
                        // "0" with no outline type.
                        if (getAiFunction(EditPaintingActivity.this)!=null && brushColor==1) {
                            pic.setControlNetType("4");
                            pic.setOutlineType(getAiFunction(EditPaintingActivity.this).getMaskType());
                        } else {
                            pic.setControlNetType("0");
                        }
                        pic.setEnhance(true);
                        pic.setNicety(true);
                        pic.setPaintingsTitle(getPaintingTitle(EditPaintingActivity.this));
                        pic.setEnhance(true);
                        pic.setNicety(true);
                        if (!TextUtils.isEmpty(aiDescribe)) {
                            pic.setAiDescribe(aiDescribe);
                        }
                        // aiDescribe is used for this one task only and is reset, so a later
                        // redraw does not inherit it.
                        aiDescribe = "";
                        // Redraw rows are always inserted as STARTED before submission. The result
                        // message later updates the same paintingsId.
                        RepairedPicDao.getInstance().insertPic(pic);
                        dispatchSubmit(EditPaintingActivity.this, "Redraw", 0, 0);
                    }
                    break;
                    case 281: {
                        reloadData(EditPaintingActivity.this);
                        RepairedPIC pic = new RepairedPIC();
                        //保存图片位置
                        TextToImagInfo textToImagInfo = (TextToImagInfo) msg.obj;

                        if (textToImagInfo.getImage_list()!=null) {
                            List<String> path = new ArrayList<>();
                            for (int i = 0; i < textToImagInfo.getImage_list().size(); i++) {
                                String s = textToImagInfo.getImage_list().get(i);
                                bitmap2 = BitmapUtils.decodeBase64Bitmap(s);
                                originalPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis()+".jpg").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap2,originalPath);
                                path.add(originalPath);
                            }
                            pic.setCreateTime(System.currentTimeMillis());
                            pic.setUpdateTime(System.currentTimeMillis());
                            pic.setMidjourney_info(textToImagInfo.getMidjourney_info());
                            pic.setPaintingsStatus("SUCCESS");
                            pic.setPaintingsId(paintingsId);
                            pic.setKeyWords(getPaintingPath(EditPaintingActivity.this));
                            pic.setResourceType(3);
                            if  (textToImagInfo.getMeta_data()!=null) {
                                pic.setMeta_data(textToImagInfo.getMeta_data());
                            }
                            // Here an empty string, null and the text "null" all count as no
                            // additional image.
                            if (!TextUtils.isEmpty(textToImagInfo.getAdditional_img()) && !textToImagInfo.getAdditional_img().equals("null")) {
                                Bitmap decodeBase64Bitmap = BitmapUtils.decodeBase64Bitmap(textToImagInfo.getAdditional_img());
                                //保存附加图片
                                setPaintingId(EditPaintingActivity.this, new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath());
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeBase64Bitmap, getPaintingId(EditPaintingActivity.this));

                            }
                            pic.setDescribe(getModelName2(EditPaintingActivity.this));
                            // beforePath comes from the matching redraw start message. If the
                            // result arrives without that start having run in this instance, the
                            // original path stays null.
                            if (beforePath!=null) {
                                pic.setOriginal_path(beforePath);
                            } else {
                                pic.setOriginal_path(null);
                            }
                            if (getCurrentModel(EditPaintingActivity.this)!=null) {
                                pic.setModelName(getCurrentModel(EditPaintingActivity.this).getModelName());
                                try {
                                    JSONObject json = new JSONObject();
                                    // Same model JSON as at redraw start. A non-numeric id throws
                                    // NumberFormatException past this catch.
                                    json.put("id", Integer.valueOf(getCurrentModel(EditPaintingActivity.this).getId()));
                                    json.put("modelInitParam", getCurrentModel(EditPaintingActivity.this).getModelInitParam());
                                    json.put("name", getCurrentModel(EditPaintingActivity.this).getModelName());
                                    pic.setModelId(json.toString());

                                } catch (JSONException e) {

                                }
                                pic.setGenerateCount(getCurrentModel(EditPaintingActivity.this).getGenerateCount());

                                pic.setCostPoints(getCurrentModel(EditPaintingActivity.this).getCostPoints());
                                pic.setNotVipCostPoints(getCurrentModel(EditPaintingActivity.this).getNotVipCostPoints());
                            }
                            if (getAiFunction(EditPaintingActivity.this)!=null) {
                                if (brushColor==1) {
                                    String controlNet = getAiFunction(EditPaintingActivity.this).getControlNeMsg();

                                    if (!TextUtils.isEmpty(controlNet)) {
                                        try {
                                            JSONObject inputJsonObject = new JSONObject(controlNet);
                                            JSONArray argsArray = inputJsonObject.getJSONArray("args");

                                            JSONArray updatedArgsArray = new JSONArray();
                                            if (argsArray!=null) {


                                                for (int i = 0; i < argsArray.length(); i++) {
                                                    JSONObject argObject = argsArray.getJSONObject(i);

                                                    argObject.put("input_image", "");
                                                    updatedArgsArray.put(argObject);
                                                }

                                                // 创建一个新的输出JSON对象
                                                JSONObject outputJsonObject = new JSONObject();
                                                outputJsonObject.put("args", updatedArgsArray);

                                                // 将输出JSON对象转换为字符串
                                                String outputJsonString = inputJsonObject.toString();

                                                // As in the start message, inputJsonObject already
                                                // carries the emptied "input_image" values. A parse
                                                // failure leaves pic without a controlNet.
                                                pic.setControlNet(outputJsonString);
                                            }
                                        } catch (JSONException e) {

                                        }
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(getAiFunctionName(EditPaintingActivity.this))) {
                                pic.setInit_img(getAiFunctionName(EditPaintingActivity.this));
                            }
                            pic.setModelVersion(getCurrentModel(EditPaintingActivity.this).getModelVersion());
                            pic.setAdditional_img(getPaintingId(EditPaintingActivity.this));
                            pic.setShape(getFunctionId(EditPaintingActivity.this));
                            // Same rule as at redraw start: an AI function with brushColor 1 gives
                            // type "4", anything else "0".
                            if (getAiFunction(EditPaintingActivity.this)!=null && brushColor==1) {
                                pic.setControlNetType("4");
                                pic.setOutlineType(getAiFunction(EditPaintingActivity.this).getMaskType());
                            } else {
                                pic.setControlNetType("0");
                            }
                            pic.setEnhance(true);
                            pic.setNicety(true);
                            pic.setPaintingsTitle(getPaintingTitle(EditPaintingActivity.this));
                            // bitmap2 holds the last image decoded in this result. The picture
                            // size is set only when at least one image was decoded.
                            if (bitmap2!=null) {
                                pic.setBitmap_width(bitmap2.getWidth());
                                pic.setBitmap_height(bitmap2.getHeight());
                            }

                            String s = new Gson().toJson(path);
                            pic.setImage_list(s);
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            bundle.putString("type", "文字转画作");
                            intent.putExtras(bundle);
                            RepairedPicStore.getInstance().setRepairedPic(pic);
                            if (AppTu.getInstance().getAppContext() == EditPaintingActivity.this || AppUtil.checkForegroundState(EditPaintingActivity.this)) {
                                // Unlike the text-to-image result, this writes the whole picture
                                // through updateRepairedPic, including the original path taken
                                // from beforePath.
                                RepairedPicDao.getInstance().updateRepairedPic(pic.getPaintingsId(),pic.getBitmap_width(),pic.getBitmap_height(),"SUCCESS",pic.getOriginal_path(),pic.getAdditional_img(),pic.getSeed(),pic.getImage_list(),pic.getVideoPath(),pic.getMidjourney_info(),pic.getNsfw_list(),pic.getMeta_data());
                                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(pic);
                                } else {
                                    Intent intent1 = new Intent(EditPaintingActivity.this, UnlockPaintingsNewActivity.class);
                                    intent1.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                    intent1.putExtra("SHOW_AGAIN", 1);
                                    List<RepairedPIC> repairedPICS = new ArrayList<>();
                                    repairedPICS.add(pic);
                                    PaintingCache.getInstance().setPictures(repairedPICS);
                                    intent1.putExtra("type", 0);
                                    intent1.putExtra("FREE_DOWNLOAD", true);
                                    intent1.putExtra("FREE_LOOK", true);
                                    EditPaintingActivity.this.startActivity(intent1);
                                }
                                setPaintingId(EditPaintingActivity.this, null);
                            } else {
                                DebugLog.info("执行广播");
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(intent,null);

                            }

                        } else {
                            // A result with no images is routed to the failure path as message
                            // 264, with a message shown to the user.
                            Message replyMessage = getHandler(EditPaintingActivity.this).obtainMessage();
                            replyMessage.obj = "后台优化更新中,请稍后再试~";
                            replyMessage.what =  264;
                            getHandler(EditPaintingActivity.this).sendMessage(replyMessage);
                        }

                        // adWatched is reset whether the redraw succeeded or was routed to
                        // failure.
                        adWatched = false;

                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

}
