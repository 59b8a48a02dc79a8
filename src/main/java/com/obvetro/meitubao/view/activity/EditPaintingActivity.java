/*
 * Lets the user paint a mask over a stored picture and submit a redraw, regenerate the picture
 * from its saved settings, send follow-up button actions, or open other editing screens for the
 * image shown. onCreate takes the picture from RepairedPicStore and the image path from the
 * intent. It then runs initViews, which binds views and adapters, before initDialogs, which builds
 * the dialogs, registers the balance receiver and decodes the image into a fresh DoodleView. Every
 * request runs on ThreadPoolOperator or a plain thread and reports back only through
 * ActivityHandler messages. Those handler cases save returned images, write RepairedPIC rows
 * through RepairedPicDao, and then either open the result screen or broadcast to
 * BackstageReceiver. AppConfig.isOfflineCacheEnabled is read as a busy flag by several entry
 * points, which show waitDialog instead of starting work while it is set, and the failure and
 * success handlers clear it.
 */
package com.obvetro.meitubao.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.MjButtonsInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.pop.PaintingRedrawDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Matrix;
import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import java.io.File;
import java.io.IOException;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import android.os.Handler;
import java.lang.ref.WeakReference;
import android.content.ComponentName;
import androidx.annotation.NonNull;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import android.util.Log;
import android.view.ViewGroup;
import com.obvetro.meitubao.utils.TextToImageInfo;
import com.obvetro.meitubao.view.ui.dialog.OptimizeDialog;
import android.graphics.BitmapFactory;
import com.obvetro.meitubao.userlogic.UserManager;
import com.obvetro.meitubao.utils.StringUtils;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog;
import java.io.FileOutputStream;

/**
 * Editing screen for one repaired picture: the user paints a mask on a DoodleView, picks a model,
 * and starts generation. Ad and payment callbacks also run through here. Fields are set up by
 * initViews and then initDialogs.
 * Screen for editing and generating a painting. It receives doodle events and messages, and spends
 * points before starting generation.
 * Screen for painting edits and redraws. Task progress, results and failures arrive as handler
 * messages, which update the stored RepairedPIC rows and show or broadcast the outcome.
 * This screen shows one repaired picture with a doodle layer and a row of action items. Taps
 * either switch the doodle between edit and paint mode, run the enlarge job in the background, or
 * open another screen with the picture's chosen image.
 * Screen that draws on a picture and submits the edit as a task, paying for it with the user's
 * diamonds.
 */
public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {

    // 更新用户数据
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        /**
         * Only the action string that initDialogs registers this receiver for triggers a refresh.
         * onUserUpdated then reads the current user's diamonds again and writes them into the
         * balance text. Being an inner class, the receiver reaches the activity through
         * EditPaintingActivity.this and needs no stored reference of its own.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                EditPaintingActivity.this.onUserUpdated();
            }
        }
    }

    public int pageIndex;
    /**
     * Holds the prompt text taken from wordsText, with newlines replaced by spaces. Both onSaved's
     * mode 1 branch and PaintingTask.run write it on pool threads, and the redraw handlers store
     * it as each new row's describe.
     */
    public String modelName;
    public ModelInfo modelInfo;
    public String modelVersion;
    public String desc;
    public LayoutInflater inflater;
    /**
     * Loaded from the redraw.json asset in initDialogs, and null if reading fails. Its param JSON
     * supplies the args that onSaved fills with image and mask. PaintingTask's constructor stores
     * the latest control message and mask type on it, and the redraw handlers copy both into their
     * rows.
     */
    public AIFunctionInfo aiFunctionInfo;
    public Bitmap originalBitmap;
    public ConstraintLayout moreLayout;
    public SeekBar seekBar;
    public ExecuteDialog executeDialog;
    /**
     * Id of the task most recently started from this screen. Every request path sets it from
     * element 0 of the textToImage result before posting to the handler. The handler cases use it
     * to insert, update or mark the matching RepairedPIC row, and a later request replaces it.
     */
    public String paintingsId;
    /**
     * Path of the image the next request uploads. It starts as the intent's path and is then
     * replaced by whichever of these happens: the saved masked image in onSaved, PaintingTask's
     * compressed copy, the enlarged file in msgAmplifyResult, or the path returned to
     * onActivityResult.
     */
    public String imagePath;
    public SeedDialog seedDialog;
    public CommonDialog commonDialog;
    public PaintingsAdDialog paintingsAdDialog;
    public TextView statusText;
    public ConstraintLayout sendLayout;
    public PaintingRedrawDialog redrawDialog;
    /**
     * Set to true by checkBindPhone just before cancelOrGenerate and not reset in this class.
     * runMidjourneyButton and startGenerate pass it to textToImage, and msgTaskStarted and
     * msgGenerateResult store it as nicety on the rows they build.
     */
    public boolean enhanceFlag;
    public SeedDialog seedTipDialog;
    public PayOrAdDialog payOrAdDialog;
    public AdProgressDialog adProgressDialog;
    public ImageView imageView;
    public ImageView backImage;
    public ConstraintLayout toolLayout;
    public TextView titleText, subtitleText;
    public DoodleView doodleView;//蒙版画布
    public Bitmap bitmap;
    public ConstraintLayout doodleLayout;
    /**
     * Controller built together with each DoodleView in initDoodleView. The seek bar listener and
     * onReady use it to resize the selected item when one exists.
     */
    public DoodleController doodleController;
    public LoadingDialog2 workingDialog;
    public PointsDialog pointsDialog;
    /**
     * Shown instead of starting any request while AppConfig.isOfflineCacheEnabled is set.
     * msgGenerateResult dismisses it when a result arrives.
     */
    public ExecuteDialog waitDialog;
    public String imageUrl;
    public UpdateNumberBroadcast updateNumberBroadcast;
    public TextView pointsText;
    public RecyclerView sendRecycler;//推荐操作列表
    public ImageView resultImage;
    public ModelInfo loraInfo;
    public ConstraintLayout rootLayout;
    public int anchorX;
    public int anchorY;
    /**
     * Extra text that the model dialog hands back as its first value, either through onMake or on
     * dismiss. PaintingTask prepends it to the prompt with no separator, and msgRedrawStarted
     * copies it into the row before resetting it to an empty string.
     */
    public String aiDescribe;
    /**
     * JSON holding the id, customId and name of the sub-button last sent by runMidjourneyCustom.
     * msgTaskStarted and msgGenerateResult copy it into each row they build whenever it is
     * non-null.
     */
    public String customIdJson;
    public RecyclerView moreRecycler;//其他使用
    /**
     * Adapter position of the mode item last chosen in MoreAdapter, starting at 0. The generate
     * paths branch on it. 0 submits the whole image through PaintingTask with no mask, and any
     * other value first saves the painted mask. In the redraw handlers, 1 sets controlNetType to 4
     * and copies the control message.
     */
    public int brushColor;
    /**
     * Index of the first-level button that runMidjourneyButton works on. That method copies this
     * field into mButtonIndex for its checks and its request.
     */
    public int buttonIndex;
    public RepairedPIC currentPic;
    /**
     * startGenerate passes this flag to textToImage in the argument position where the other paths
     * pass regenerate, and resets it to false after each call. isCancelled and setCancelled expose
     * it to other classes.
     */
    public boolean cancelled = false;
    public int selectedIndex = -1;
    public int currentStatus = -1;
    public String aiFunctionName = null;
    /**
     * Message codes for ActivityHandler. They are final ints with constant initializers, which
     * makes them constant variables that the handler's switch can use as case labels.
     */
    public final int msgTemplateLoadFailed = 258;
    public String currentText = null;
    public final int msgQueueCount = 262;
    public final int msgGenerateResult = 263;
    public final int msgFailure = 264;
    public final int msgTaskStarted = 265;
    public final int msgWhat293 = 293;
    public final int msgWhat273 = 273;
    public final int msgWhat274 = 274;
    public final int msgSensitiveWord = 275;
    public final int msgProcessing = 278;
    public final int msgAmplifyResult = 261;
    public final int msgAmplifyFailed = 272;
    public final int msgRedrawStarted = 280;
    public final int msgRedrawResult = 281;
    /**
     * Created during field initialisation with this activity. Background runnables, adapters and
     * static helpers post to it through getHandler, and onDestroy removes everything still queued.
     */
    public final ActivityHandler handler = new ActivityHandler(this);
    public String defaultText = "null";
    /**
     * Set to true by the rewarded-ad callback and to false when the ad is shown. onAdClose starts
     * the mask redraw through startRepair only while it is true.
     */
    public boolean generating = false;
    /**
     * Created with the activity so that initViews can attach it to sendRecycler. Its items come
     * only from setSendButtons.
     */
    public SendAdapter sendAdapter = new SendAdapter();
    /**
     * Set by either button of the painting tip dialog.
     * Cleared after each finished or failed task.
     */
    public boolean adWatched = false;
    /**
     * View mode from the lookImagType extra, 0 by default. SendAdapter uses it to choose which of
     * the picture's images a function starts from, and the type 12 item passes it to
     * runMidjourneyButton as the first argument.
     */
    public int mode = 0;
    public String selectedText = "";
    public int batchSize = 1;
    public List<AIFunctionInfo> aiFunctions = new ArrayList<>();
    public int selectedIndex2 = 0;
    /**
     * Mode items from the mMoreTypeInfos extra, or null when that extra is absent. initViews hands
     * them to moreAdapter, whose replaceItems treats null as an empty list.
     */
    public List<SendTypeInfo> sendTypes = new ArrayList<>();
    public String aiDescribeText = null;
    public final int requestCodeImage = 4375;
    public int maxImageSize = 2048;
    public boolean adRewardGranted = false;
    public boolean paused = false;
    public String customPrompt = null;
    public List<String> historyList = new ArrayList<>();
    /**
     * Adapter for moreRecycler, the grid of mode items. A tap acts on the item's type and may move
     * the highlight by setting brushColor.
     */
    public MoreAdapter moreAdapter = new MoreAdapter();

    /**
     * Handles the type 12 mode item using the picture's stored button JSON. If the chosen
     * first-level button has sub-buttons, they are listed in sendRecycler with the user's cost.
     * Otherwise that button's action is sent on the thread pool, and msgTaskStarted is posted with
     * arg1 -1 and the button index in arg2.
     */
    public void runMidjourneyButton(int buttonIndex, RepairedPIC repairedPIC) {

        // The background task below captures this local, so the index it sends is the one read at
        // the time of the tap.
        int mButtonIndex = this.buttonIndex;
        // Nothing happens when the picture has no stored button JSON.
        if (!TextUtils.isEmpty(repairedPIC.getMidjourney_info())) {

            Gson gson = new Gson();
            MjButtonsInfo info = gson.fromJson(repairedPIC.getMidjourney_info(), new TypeToken<MjButtonsInfo>() {
            }.getType());

            // The guard requires a non-empty list with a non-null entry at mButtonIndex. For
            // example, index 3 with two stored buttons does nothing at all.
            if (info != null && info.getButtons() != null && !info.getButtons().isEmpty() && info.getButtons().size() > mButtonIndex && info.getButtons().get(mButtonIndex) != null) {

                //判断是否有二级按钮
                if (info.getButtons().get(mButtonIndex).getButtons() != null && !info.getButtons().get(mButtonIndex).getButtons().isEmpty()) {
                    // Sub-buttons become the next choice. VIP users are quoted getCostPoints and
                    // others getNotVipCostPoints, and no request is sent on this path.
                    setSendButtons(info.getButtons().get(mButtonIndex).getButtons(), UserSessionManager.isVip() ? repairedPIC.getCostPoints() : repairedPIC.getNotVipCostPoints());
                } else {
                    // busy: show the waiting dialog instead
                    if (AppConfig.isOfflineCacheEnabled) {
                        if (waitDialog != null) {
                            waitDialog.show();
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(repairedPIC.getMidjourney_info())) {
                        // The hint is set before showDialog so the working dialog appears with the
                        // right text for this flow.
                        workingDialog.setHintText("\u6b63\u5728\u521d\u59cb\u5316...\u8bf7\u7a0d\u540e");
                        workingDialog.showDialog();
                        // The request runs off the UI thread. Every UI change inside goes through
                        // runOnUiThread or the handler.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The JSON is parsed again with org.json so the raw id,
                                    // customId and name of the button can be copied into
                                    // midjourneyParams.
                                    JSONObject jsonObject = new JSONObject(repairedPIC.getMidjourney_info());
                                    JSONObject midjourneyParams = new JSONObject();
                                    midjourneyParams.put("id", jsonObject.opt("id"));

                                    JSONArray jsonArray = jsonObject.getJSONArray("buttons");
                                    // The index is checked again against the raw array. An index
                                    // out of range sends no request and posts no message.
                                    if (jsonArray.length() > mButtonIndex) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(mButtonIndex);
                                        if (jsonObject2 != null) {
                                            midjourneyParams.put("customId", jsonObject2.getString("customId"));
                                            midjourneyParams.put("name", jsonObject2.getString("name"));

                                            double strength;
                                            if (!TextUtils.isEmpty(repairedPIC.getStrength())) {
                                                double strength2 = Double.valueOf(repairedPIC.getStrength());
                                                // A strength of zero or below, such as "0" or
                                                // "-0.5", falls back to AppConfig.scaleRatio,
                                                // the same value used when the field is empty.
                                                strength = strength2 > 0.0 ? Double.valueOf(repairedPIC.getStrength()) : AppConfig.scaleRatio;
                                            } else {
                                                strength = AppConfig.scaleRatio;
                                            }
                                            String selectedAttrIds = "";
                                            // Execute words are joined with a leading comma per
                                            // entry. For example, entries a and b give ",a,b".
                                            if (!TextUtils.isEmpty(repairedPIC.getDetailsInfoList())) {
                                                Gson gson = new Gson();
                                                List<DetailsInfo> detailsInfoList = gson.fromJson(repairedPIC.getDetailsInfoList(), new TypeToken<List<DetailsInfo>>() {
                                                }.getType());
                                                for (int i = 0; i < detailsInfoList.size(); i++) {
                                                    selectedAttrIds = selectedAttrIds + "," + detailsInfoList.get(i).getExecute_word();
                                                }
                                            }

                                            boolean isDescribe = false;
                                            String prompt = "";
                                            // Empty or single-space keywords switch the prompt to
                                            // the description and set isDescribe, which is passed
                                            // as the fourth textToImage argument.
                                            if (TextUtils.isEmpty(repairedPIC.getKeyWords()) || repairedPIC.getKeyWords().equals(" ")) {
                                                isDescribe = true;
                                                prompt = repairedPIC.getDescribe();
                                            } else {
                                                prompt = repairedPIC.getKeyWords();
                                            }

                                            String saveSeed = null;
                                            // The sampling config is resent with its seed replaced
                                            // by an empty string. Its other fields pass through
                                            // unchanged.
                                            if (!TextUtils.isEmpty(repairedPIC.getSamplingConfig())) {
                                                JSONObject samplingConfig = new JSONObject(repairedPIC.getSamplingConfig());
                                                samplingConfig.put("seed", "");
                                                saveSeed = samplingConfig.toString();
                                            }
                                            String sameId = null;
                                            // sameId is sent only when the picture carries a
                                            // userId that differs from the current user's id. The
                                            // current user's own pictures send null.
                                            if (!TextUtils.isEmpty(repairedPIC.getUserId()) && !repairedPIC.getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                                                sameId = repairedPIC.getSameId();
                                            }

                                            String words = "";
                                            // The AI description, when present, is prepended to
                                            // the prompt with no separator.
                                            if (repairedPIC.getAiDescribe() != null) {
                                                words = repairedPIC.getAiDescribe();
                                            }

                                            // textToImage runs on this pool thread. Element 0 of
                                            // the returned array becomes paintingsId.
                                            String[] params = MeituApi.getInstance().textToImage(EditPaintingActivity.this, words + prompt,
                                                    repairedPIC.getOriginal_path(), isDescribe, repairedPIC.getShape(), repairedPIC.isEnhance(),
                                                    strength, repairedPIC.getExecuteStyle(), enhanceFlag, selectedAttrIds, repairedPIC.getNegative_prompt(),
                                                    repairedPIC.getModelId(), repairedPIC.getLoralId(), repairedPIC.isFace_editor(), repairedPIC.isRestore_faces(), repairedPIC.getControlNet(),
                                                    repairedPIC.isSyncImage(), repairedPIC.getFaceswap(), imageUrl, 1, null, anchorX, anchorY,
                                                    saveSeed, sameId, EditPaintingActivity.this.regenerate, repairedPIC.getDescribe(), midjourneyParams, false, null);

                                            // regenerate is a one-shot flag: it is cleared as soon
                                            // as the call returns, whatever the result.
                                            EditPaintingActivity.this.regenerate = false;
                                            // An empty or null result dismisses the working
                                            // dialog, clears the busy flag and shows a toast, all
                                            // on the UI thread.
                                            if (params != null && params.length != 0) {
                                                paintingsId = params[0];
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        workingDialog.dismissDialog();
                                                        AppConfig.isOfflineCacheEnabled = false;
                                                        ToastUtils.showToastInApp("Text_to_image-\u8fd4\u56de\u53c2\u6570\u4e3a\u7a7a~");
                                                    }
                                                });
                                            }

                                            // arg1 -1 reaches msgTaskStarted as generateCount,
                                            // which is not positive, so no row is inserted there.
                                            // arg2 carries the button index through to submitTask
                                            // as entranceMode.
                                            Message message = getHandler(EditPaintingActivity.this).obtainMessage();
                                            message.what = EditPaintingActivity.this.msgTaskStarted;
                                            message.arg1 = -1;
                                            message.arg2 = mButtonIndex;
                                            message.obj = paintingsId;
                                            getHandler(EditPaintingActivity.this).sendMessage(message);
                                        }

                                    }
                                } catch (AppException | JSONException e) {
                                    AppConfig.isOfflineCacheEnabled = false;
                                    DebugLog.info("\u5236\u4f5c\u5931\u8d25" + e.toString());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            workingDialog.dismissDialog();
                                            ToastUtils.showToastInApp(e.getMessage());
                                        }
                                    });

                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sends one listed sub-button, given by id, customId and name, as a new generation using the
     * stored picture settings. The balance is checked against getCostPoints for every user, VIP or
     * not, and a short balance opens the pay screen. Success posts msgTaskStarted and failure
     * posts msgFailure, both with arg1 1.
     */
    public final void runMidjourneyCustom(RepairedPIC repairedPIC, String id, String customId, String name) {
        if (UserSessionManager.getCurrentUser().getDiamonds() < repairedPIC.getCostPoints()) {//元宝不足先申请补充
            // PAY_TYPE 1 and the order-source extra are the same extras that openPayVip sets.
            Intent intent = new Intent(EditPaintingActivity.this, PayVipActivity.class);
            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", "AI\u7ed8\u753b\u753b\u540c\u6b3e");
            startActivity(intent);
            return;
        }
        // busy: show the waiting dialog instead
        if (AppConfig.isOfflineCacheEnabled) {
            if (waitDialog != null) {
                waitDialog.show();
            }
            return;
        }
        // Without stored button info nothing is sent, although the balance check above has already
        // run.
        if (!TextUtils.isEmpty(repairedPIC.getMidjourney_info())) {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The tip dialog is posted to the UI thread while this pool thread goes on
                        // building the request.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EditPaintingActivity.this.showPaintingTip();
                            }
                        });
                        JSONObject midjourneyParams = new JSONObject();
                        midjourneyParams.put("id", id);
                        midjourneyParams.put("customId", customId);
                        midjourneyParams.put("name", name);
                        // The parameters are kept in customIdJson so that the started and finished
                        // rows of this task can record them.
                        customIdJson = midjourneyParams.toString();

                        double strength;
                        if (!TextUtils.isEmpty(repairedPIC.getStrength())) {
                            double strength2 = Double.valueOf(repairedPIC.getStrength());
                            strength = strength2 > 0.0 ? Double.valueOf(repairedPIC.getStrength()) : AppConfig.scaleRatio;
                        } else {
                            strength = AppConfig.scaleRatio;
                        }
                        String selectedAttrIds = "";
                        if (!TextUtils.isEmpty(repairedPIC.getDetailsInfoList())) {
                            Gson gson = new Gson();
                            List<DetailsInfo> detailsInfoList = gson.fromJson(repairedPIC.getDetailsInfoList(), new TypeToken<List<DetailsInfo>>() {
                            }.getType());
                            for (int i = 0; i < detailsInfoList.size(); i++) {
                                selectedAttrIds = selectedAttrIds + "," + detailsInfoList.get(i).getExecute_word();
                            }
                        }

                        boolean isDescribe = false;
                        String prompt = "";
                        if (TextUtils.isEmpty(repairedPIC.getKeyWords()) || repairedPIC.getKeyWords().equals(" ")) {
                            isDescribe = true;
                            prompt = repairedPIC.getDescribe();
                        } else {
                            prompt = repairedPIC.getKeyWords();
                        }
                        String seed = null;
                        if (!TextUtils.isEmpty(repairedPIC.getSamplingConfig())) {
                            JSONObject samplingConfig = new JSONObject(repairedPIC.getSamplingConfig());
                            samplingConfig.put("seed", "");
                            seed = samplingConfig.toString();
                        }
                        String sameId = null;
                        if (!TextUtils.isEmpty(repairedPIC.getUserId()) && !repairedPIC.getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                            sameId = repairedPIC.getSameId();
                        }

                        String words = "";
                        if (repairedPIC.getAiDescribe() != null) {
                            words = repairedPIC.getAiDescribe();
                        }

                        // Unlike runMidjourneyButton, the ninth argument here is isFace_editor
                        // rather than enhanceFlag, and the flag just before the final null is
                        // true.
                        String[] params = MeituApi.getInstance().textToImage(EditPaintingActivity.this, words + prompt,
                                repairedPIC.getOriginal_path(), isDescribe, repairedPIC.getShape(), repairedPIC.isEnhance(),
                                strength, repairedPIC.getExecuteStyle(), repairedPIC.isFace_editor(), selectedAttrIds, repairedPIC.getNegative_prompt(),
                                repairedPIC.getModelId(), repairedPIC.getLoralId(), repairedPIC.isFace_editor(), repairedPIC.isRestore_faces(), repairedPIC.getControlNet(),
                                repairedPIC.isSyncImage(), repairedPIC.getFaceswap(), imageUrl, 1, null, anchorX, anchorY,
                                seed, sameId, EditPaintingActivity.this.regenerate, repairedPIC.getDescribe(), midjourneyParams, true, null);

                        EditPaintingActivity.this.regenerate = false;
                        // An empty result clears the busy flag and reports through msgFailure
                        // instead of a toast, then returns before msgTaskStarted is posted.
                        if (params != null && params.length != 0) {
                            paintingsId = params[0];
                        } else {
                            AppConfig.isOfflineCacheEnabled = false;
                            Message message = getHandler(EditPaintingActivity.this).obtainMessage();
                            message.what = msgFailure;
                            message.arg1 = 1;
                            message.obj = "Text_to_image-\u8fd4\u56de\u53c2\u6570\u4e3a\u7a7a~";
                            getHandler(EditPaintingActivity.this).sendMessage(message);
                            return;
                        }

                        // msgTaskStarted carries arg1 1 to mark the custom path, and paintingsId as obj.
                        Message message = getHandler(EditPaintingActivity.this).obtainMessage();
                        message.what = EditPaintingActivity.this.msgTaskStarted;
                        message.arg1 = 1;
                        message.obj = paintingsId;
                        getHandler(EditPaintingActivity.this).sendMessage(message);
                    } catch (AppException | JSONException e) {
                        DebugLog.info("\u5236\u4f5c\u5931\u8d25" + e.toString());
                        Message message = getHandler(EditPaintingActivity.this).obtainMessage();
                        message.arg1 = 1;
                        message.what = msgFailure;
                        message.obj = e.getMessage();
                        getHandler(EditPaintingActivity.this).sendMessage(message);
                        AppConfig.isOfflineCacheEnabled = false;
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public TextView integralText;//积分
    public boolean success = false;
    /**
     * Bound in initViews to the same two views as brushButton/previewImageView and
     * eraserButton/resultImageView. The chained assignments give each view several field names.
     */
    public ImageView writeButton, eraseButton;
    public Bitmap resultBitmap;
    public int requestCode;
    /**
     * Same view as promptText. Its text is the prompt that the make button checks and that onSaved
     * and PaintingTask send.
     */
    public TextView wordsText;//提示文字
    public ConstraintLayout doodleContainer;//蒙板

    public ImageView backButton;

    public int selectedButtonIndex;//选中的操作的下标
    public TextView makeButton;
    public ConstraintLayout controlLayout;//操作栏
    /**
     * Area whose window position is recorded into floatingX and floatingY once it has been laid
     * out.
     */
    public ConstraintLayout floatingLayout;//浮动的点击区域
    public int floatingX = 0;//浮动区域X（左）
    public int floatingY = 0;//浮动区域Y（上）

    /**
     * Same seek bar as seekBar. Its progress is the brush size applied to the doodle view and to
     * the selected item.
     */
    public SeekBar sizeSeekBar;//画笔大小

    public String taskId = null;

    /**
     * Image the DoodleView draws on, decoded from currentPath with a 1000x1000 cap. Each time it
     * changes, initDoodleView is run again.
     */
    public Bitmap sourceBitmap;
    /**
     * Set to false by the background dialog's back button and to true by its close button.
     */
    public boolean backgroundProcessing;
    public int repairMode;
    public int selectedPosition = -1;
    public int taskCount;

    public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {//recyclerView特殊间距分割线
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only positions after 3 get a 20px top gap. In the four-column grids this spaces
            // every row after the first: positions 0 to 3 get 0, and position 4 gets 20.
            if (parent.getChildAdapterPosition(view) > 3) {
                outRect.top = 20;
            } else {
                outRect.top = 0;
            }
        }
    }

    public List<SendTypeInfo> moreItems;
    public ConstraintLayout bottomMoreLayout;
    public String inputText;

    public int fastTaskSeconds, slowTaskSeconds, minWaitSeconds, maxWaitSeconds, timeoutSeconds;


    /**
     * Turns one level of sub-buttons into grid items, choosing an icon by button name, and
     * replaces the mode grid with the send grid. s is stored in batchCount, and SendAdapter shows
     * it as a points label on each button item when it is above 0.
     */
    public void setSendButtons(List<MjButtonsInfo.ButtonsDTO> buttons, int s) {
        List<SendTypeInfo> list = new ArrayList<>();
        batchCount = s;
        for (int i = 0; i < buttons.size(); i++) {
            MjButtonsInfo.ButtonsDTO button = buttons.get(i);
            button.setId(buttons.get(i).getId());
            // Any name not listed still produces an item, with the default icon, and the button
            // name is always used as the label.
            switch (button.getName()) {
                case "保守性变化":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_more_create, button.getName(), button));
                    break;
                case "保守性放大":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_more_amplification, button.getName(), button));
                    break;
                case "向外扩展2倍":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "创造性放大":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_more_amplification, button.getName(), button));
                    break;
                case "向上扩展":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "向下扩展":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "向左扩展":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "向右扩展":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "强烈变化":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_more_create, button.getName(), button));
                    break;
                case "向外扩展1.5倍":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "局部重绘":
                    //局部重绘不加入列表
                    break;
                default:
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_default, button.getName(), button));
                    break;
            }
        }
        // setItems copies the list under the adapter lock and then refreshes the grid.
        sendAdapter.setItems(list);
        // Hiding moreRecycler and showing backButton and sendLayout swaps the bottom area over to
        // the send grid. The listener that initDialogs sets on the same back view swaps it back.
        moreRecycler.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.VISIBLE);
    }
    public CommonDialog loadingDialog;

    //提交蒙版进行重绘
    public final void startRepair() throws IOException, JSONException {
        // While AppConfig.isOfflineCacheEnabled is set, the call returns silently and shows no upload prompt.
        if (!AppConfig.isOfflineCacheEnabled) {
            // doodleView exists only when initDoodleView had a non-null sourceBitmap, so a null
            // view here means no image was decoded.
            if (doodleView != null) {
                showPaintingTip();
                // The stroke in progress is ended and the touch flag cleared before save so that
                // the submission has every stroke.
                doodleView.prepareSave();
                doodleView.isTouching = false;
                doodleView.save(1, 0);
            } else {
                ToastUtils.show("请先上传图片~");
            }
        }
    }

    //关闭正在显示的对话框
    public final void dismissDialogs() {
        if (paintingsAdDialog != null && paintingsAdDialog.isShowing()) {
            paintingsAdDialog.hide();
        }
        if (paintingStatusDialog != null && paintingStatusDialog.isDialogShowing()) {
            paintingStatusDialog.dismissDialog();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Binds the layout's views to fields and makes this activity the click listener for the make,
     * brush, eraser, model, balance and close controls. Both grids get four columns and a
     * SpaceItemDecoration2. onCreate calls it once, before initDialogs, which relies on the views
     * bound here.
     */
    public final void initViews() {
        findViewById(R.id.but_make).setOnClickListener(this);
        // One ImageView goes into writeButton, brushButton and previewImageView. onClick's brush
        // case styles brushButton, and MoreAdapter's type 9 styles previewImageView, which is the
        // same view.
        writeButton = brushButton = previewImageView = findViewById(R.id.iv_write);
        writeButton.setOnClickListener(this);
        // Likewise, the eraser view is also eraseButton and resultImageView, so clearing either
        // field's background clears the same view.
        eraseButton = eraserButton = resultImageView = findViewById(R.id.iv_ersee);
        eraseButton.setOnClickListener(this);
        wordsText = promptText = findViewById(R.id.et_words);
        bottomMoreLayout = findViewById(R.id.cli_bottom4);
        bottomMoreLayout.setOnClickListener(this);
        // backButton, backImageView and imageView all name the iv_back view. setSendButtons shows
        // it and its own click listener hides it again.
        backButton = backImageView = imageView = findViewById(R.id.iv_back);
        // sendLayout and bottomLayout name the same panel, which setSendButtons shows and the back
        // listener hides.
        sendLayout = bottomLayout = findViewById(R.id.con_send);

        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        // integralText and titleText are the balance view that onUserUpdated writes.
        integralText = titleText = findViewById(R.id.tv_myIntegral);
        makeButton = findViewById(R.id.but_make);

        floatingLayout = findViewById(R.id.cli_floatig);
        controlLayout = findViewById(R.id.cli_control);
        // sizeSeekBar and seekBar are one widget. initDialogs sets its listener through seekBar,
        // and the doodle code reads its progress through sizeSeekBar.
        sizeSeekBar = seekBar = findViewById(R.id.seekBar_size);
        //蒙板
        doodleContainer = findViewById(R.id.ctl_repair_pic2);

        sendRecycler = findViewById(R.id.recy_send);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        sendRecycler.setLayoutManager(layoutManager);
        sendRecycler.setAdapter(sendAdapter);
        //添加间距装饰
        sendRecycler.addItemDecoration(new SpaceItemDecoration2());

        GridLayoutManager moreManager = new GridLayoutManager(this, 4);
        moreRecycler = moreList = findViewById(R.id.recy_more);
        moreRecycler.setLayoutManager(moreManager);
        moreRecycler.setAdapter(moreAdapter);
        // sendAdapter, moreAdapter and sendTypes must be assigned before this method runs, since
        // moreAdapter is dereferenced here.
        moreAdapter.replaceItems(sendTypes);//加item数据
        moreRecycler.addItemDecoration(new SpaceItemDecoration2());
        // floatingX and floatingY start at 0, so the position is measured on the first call. post
        // defers the read until the view has been laid out, when getLocationInWindow reports its
        // placed coordinates.
        if (floatingX == 0 || floatingY == 0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    EditPaintingActivity.this.floatingLayout.getLocationInWindow(location);//记录浮动区域在窗口中的位置
                    floatingX = location[0];
                    floatingY = location[1];
                }
            });
        }
        findViewById(R.id.iv_back2).setOnClickListener(this);
    }

    public PaintingStatusDialog paintingStatusDialog;


    //显示后台处理对话框
    public final void showBackgroundDialog(String s) {
        paintingsAdDialog = new PaintingsAdDialog(this, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onBack() {
                backgroundProcessing = false;
            }

            @Override
            public void onClose() {
                backgroundProcessing = true;
            }
        });
        paintingsAdDialog.setProcessText(s);
        paintingsAdDialog.show();
    }



    /**
     * Replaces any previous DoodleView with a new one over sourceBitmap, or leaves the container
     * empty when sourceBitmap is null. It runs again whenever sourceBitmap changes: in
     * initDialogs, after a REQ_CHANGE_BACK result, and after an enlarge result. Any mask painted
     * on the old view is lost each time.
     */
    public final void initDoodleView() {
        // Clearing the container and nulling doodleView first means a failed decode leaves no old
        // view behind, and startRepair's null check sees the empty state.
        doodleContainer.removeAllViews();
        doodleView = null;
        if (sourceBitmap != null) {
            doodleView = new DoodleView(EditPaintingActivity.this, sourceBitmap, new DoodleCallback() {
                @Override
                public void onSaved(DoodleItem item, Bitmap bitmap, Runnable callback, int mode) {
                    getDoodleView(EditPaintingActivity.this).refresh();
                    // Mode 0 only redraws the view. Any other mode also builds and submits a
                    // repair request on the thread pool, which keeps file writes and Base64
                    // encoding off the callback's thread.
                    if (mode != 0) {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The prompt is read again with newlines turned into spaces. For
                                // example, "a cat" and "on grass" on two lines become "a cat on
                                // grass".
                                EditPaintingActivity.this.modelName = EditPaintingActivity.this.wordsText.getText().toString().replace("\n", " ");

                                try {
                                    if (mode == 1) {
                                        JSONArray highparam = new JSONArray();

                                        AIFunctionInfo function = EditPaintingActivity.this.aiFunctionInfo;
                                        // Each entry of the args array from redraw.json gets its
                                        // own copy of the image and mask, so the image is saved
                                        // and encoded once per entry.
                                        JSONArray jsonArray = new JSONObject(function.getParam()).getJSONArray("args");
                                        for (int k = 0; k < jsonArray.length(); k++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(k);

                                            // The doodle view's image is written to a fresh
                                            // repaired_befor file and imagePath is pointed at it.
                                            // PaintingTask and msgRedrawStarted then use this
                                            // saved copy.
                                            EditPaintingActivity.this.imagePath = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();//拼接修复前图片的保存路径
                                            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, getDoodleView(EditPaintingActivity.this).getBitmap(), EditPaintingActivity.this.imagePath);//保存修复前的图片到路径文件里
                                            // The saved image is reloaded and checked against 768
                                            // on each side, width first and then height, and the
                                            // ImageUtils helpers scale down any side above that.
                                            Bitmap bitmap1 = ImageUtils.decodeFileLimited(EditPaintingActivity.this.imagePath);
                                            if (bitmap1.getWidth() > 768) {
                                                bitmap1 = ImageUtils.scaleByDivisorWidth(bitmap1, 768);
                                            }
                                            if (bitmap1.getHeight() > 768)
                                                bitmap1 = ImageUtils.scaleByDivisor(bitmap1, 768);
                                            String img = ImageUtils.compressToBase64(bitmap1);
                                            jsonObject.put("input_image", img);//图片
                                            // The mask from the callback is scaled by
                                            // newWidth/width and newHeight/height so it lines up
                                            // with the encoded image. For example, a 1000x1500
                                            // mask against a 512x768 image gets the factors 0.512
                                            // and 0.512.
                                            int width = bitmap.getWidth();
                                            int height = bitmap.getHeight();
                                            int newWidth = bitmap1.getWidth();
                                            int newHeight = bitmap1.getHeight();
                                            Matrix matrix = new Matrix();
                                            float scaleWidth = (float) newWidth / width;
                                            float scaleHeight = (float) newHeight / height;
                                            matrix.postScale(scaleWidth, scaleHeight);
                                            Bitmap newMaskImage = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                                            String newMaskImgString = ImageUtils.compressToBase64(newMaskImage);
                                            jsonObject.put("mask", newMaskImgString);//蒙版
                                            highparam.put(jsonObject);
                                        }

                                        // params stays null when the args array is empty, and
                                        // PaintingTask then gets a null control message and treats
                                        // the request as a first, unmasked one.
                                        String params = null;
                                        if (highparam.length() != 0) {
                                            JSONObject object = new JSONObject();
                                            object.put("args", highparam);
                                            params = object.toString();
                                        }

                                        // The mask itself is also saved to a repaired file. Its
                                        // path goes in as PaintingTask's second argument, which
                                        // becomes aiFunctionInfo's mask type and later the redraw
                                        // row's outline type.
                                        File filename = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png");
                                        StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, filename.getPath());

                                        String path = filename.getAbsolutePath();
                                        ThreadPoolOperator.getInstance().execute(new PaintingTask(params, path));
                                    }
                                } catch (JSONException e) {
                                    // 忽略
                                }

                            }
                        });

                    }
                }
                @Override
                public void onReady(DoodleItem item) {
                    // When the view is ready, the seek bar's current size goes to the view and, if
                    // one exists, to the selected item.
                    getDoodleView(EditPaintingActivity.this).setSize(EditPaintingActivity.this.sizeSeekBar.getProgress());
                    if (EditPaintingActivity.this.doodleController.getSelectedItem() != null) {
                        EditPaintingActivity.this.doodleController.getSelectedItem().setSize(EditPaintingActivity.this.sizeSeekBar.getProgress());
                    }
                }
            });
            // doodleController is replaced along with the view, so the seek bar and onReady always
            // reach the selected item of the current view.
            doodleController = new DoodleController(doodleView, null);
            DoodleTouchDetector doodleTouchDetector = new DoodleTouchDetector(this, doodleController);
            doodleView.setDefaultTouchDetector(doodleTouchDetector);
            doodleView.setDoodleViewTouchEventListen(this);
            doodleView.setPen(PenType.BRUSH);
            // The view starts in edit mode with the zoomer off. The brush button and the type 9
            // item switch it to paint mode with the zoomer on, and the type 0 item switches it
            // back.
            doodleView.setManualrepair(true);
            doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            // The controller may not have a selected item yet, so the size is applied only when one
            // exists.
            if (doodleController.getSelectedItem() != null) doodleController.getSelectedItem().setSize(sizeSeekBar.getProgress());
            doodleView.setEditMode(true);
            doodleView.setZoomerEnabled(false);
            doodleView.setZoomerScale(2f);
            doodleView.setId(R.id.doodleView);
            doodleContainer.addView(doodleView);
        }
    }

    /**
     * Request code for the DaubActivity and PaintingEditActivity screens. onActivityResult reloads
     * the image when either one returns RESULT_OK with data.
     */
    private static final int REQ_CHANGE_BACK = 0x205;
    /**
     * Equal to msgAmplifyFailed, 272, so messages posted with it by onAdClose and checkBindPhone
     * are handled by that case.
     */
    private final int msgShowDialog = msgAmplifyFailed;
    public String requestId;
    public PaintingStatusDialog tipDialog;
    public TextView promptText;

    //-----------class-----------
    public PaintingRedrawDialog modelDialog;
    public PaintingStatusDialog optimizeDialog;
    public PayOrAdDialog payDialog;
    public AdProgressDialog adLoadingDialog;
    public ImageView brushButton;
    public ImageView eraserButton;
    public ConstraintLayout bottomLayout;
    public UpdateNumberBroadcast updateReceiver;
    public RecyclerView recyclerView;
    public ImageView backImageView;
    public ModelInfo selectedModel;
    public String resultPath;
    public RecyclerView moreList;
    public int bannerPosition;
    /**
     * The picture being edited, read from RepairedPicStore in onCreate. Screens opened from here
     * receive pictures by having this activity set the store again first.
     */
    public RepairedPIC repairedPic;
    public boolean loaded = false;
    public int heightLimit;

    public int maxHeight;
    public int durationLimit;
    public int maxRetry;
    public int durationMs;
    public boolean pendingCancel;
    /**
     * Path of the image shown. It starts as the intent's path and is replaced by the path returned
     * with a REQ_CHANGE_BACK result.
     */
    public String currentPath;


    /**
     * Must run after initViews, because it wires listeners onto backImageView, seekBar and other
     * views created there. It ends by decoding currentPath into sourceBitmap, capped at 1000x1000, and
     * rebuilding the doodle view.
     */
    public final void initDialogs() {
        AssetManager assetManager = getAssets();
        try {
            // redraw.json is read line by line and parsed into aiFunctionInfo. After an
            // IOException aiFunctionInfo stays null and the remaining setup still runs.
            InputStream open = assetManager.open("redraw.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();
            open.close();
            String json = stringBuilder.toString();
            Gson gson = new Gson();
            aiFunctionInfo = gson.fromJson(json, AIFunctionInfo.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The make callback stores the dialog's choices: its first value into aiDescribe, the
        // model into selectedModel and the message into wordsText. It then takes the same branch
        // as the make button: brushColor 0 runs PaintingTask directly, otherwise a painted mask is
        // required and saved.
        modelDialog = new PaintingRedrawDialog(this, new PaintingRedrawDialog.MakeListener() {
            @Override
            public void onMake(String imagePath, ModelInfo modelInfo, String msg) {
                aiDescribe = imagePath;
                EditPaintingActivity.this.selectedModel = modelInfo;
                EditPaintingActivity.this.wordsText.setText(msg);
                if (brushColor == 0) {
                    ThreadPoolOperator.getInstance().execute(new PaintingTask(null, null));
                } else {
                    if (getDoodleView(EditPaintingActivity.this).hasDoodle()) {
                        getDoodleView(EditPaintingActivity.this).prepareSave();
                        getDoodleView(EditPaintingActivity.this).isTouching = false;
                        getDoodleView(EditPaintingActivity.this).save(1, 0);
                    } else {
                        ToastUtils.showToastInApp("请涂抹后生成");
                    }
                    DebugLog.info("条目数量" + getDoodleView(EditPaintingActivity.this).getItemCount() + "-----" + getDoodleView(EditPaintingActivity.this).hasDoodle());
                }
            }
        });

        // Without a recent model list setModels is not called here, and MoreAdapter's type 0 and
        // type 9 items fill the dialog later.
        if (AppConfig.recentModelList != null && AppConfig.recentModelList.size() > 0) {
            // Keep the previous selection if it is still in the list, otherwise fall back to the first model
            if (selectedModel != null) {
                boolean found = false;
                for (int i = 0; i < AppConfig.recentModelList.size(); i++) {
                    // Models are matched by getId equality, so an equal model object from a
                    // refreshed list still counts as found.
                    if (AppConfig.recentModelList.get(i) != null && AppConfig.recentModelList.get(i).getId().equals(selectedModel.getId())) {
                        found = true;
                        break;
                    }
                }
                if (!found && AppConfig.recentModelList.size() > 0) {
                    selectedModel = AppConfig.recentModelList.get(0);
                }
            } else {
                // Fallback to first item
                if (AppConfig.recentModelList.size() > 0) {
                    selectedModel = AppConfig.recentModelList.get(0);
                }
            }
            modelDialog.setModels(AppConfig.recentModelList, selectedModel);
        }

        // Closing the dialog in any way saves the same three values that onMake saves, so a typed
        // prompt is kept even without pressing make. keyboardReady is reset for the next time the
        // dialog opens.
        modelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                aiDescribe = modelDialog.imagePath;
                EditPaintingActivity.this.selectedModel = modelDialog.selectedModel;
                modelDialog.keyboardReady = false;
                EditPaintingActivity.this.wordsText.setText(modelDialog.messageInput.getText().toString());
            }
        });

        // Both actions are empty, so this dialog only shows text.
        optimizeDialog = new PaintingStatusDialog(this, "画作正在优化中,请耐心等待...", null, false, false,
                false, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        }
        );

        // Undoes setSendButtons by showing the mode grid again and hiding this back view and the
        // send panel.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreList.setVisibility(View.VISIBLE);
                EditPaintingActivity.this.imageView.setVisibility(View.GONE);
                getBottomLayout(EditPaintingActivity.this).setVisibility(View.GONE);
            }
        });

        // The receiver is registered here and unregistered in onDestroy. The filter action must
        // match the string that onReceive compares.
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, intentFilter);

        pointsDialog = new PointsDialog(this);
        // workingDialog is shared by the button-action, enlarge and save-failure flows. The first
        // two set their own hint text before showing it.
        workingDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Progress 0 is pushed back to 10. That setProgress call fires this
                        // listener again with 10, so the brush size is never set to 0.
                        if (i <= 0) {
                            EditPaintingActivity.this.sizeSeekBar.setProgress(10);
                            return;
                        }
                        if (getDoodleView(EditPaintingActivity.this) != null) {
                            // The size is compared after an int cast, so a view size of 12.7
                            // against progress 12 counts as equal and is left alone. This also
                            // stops repeat updates when setProgress echoes the current value.
                            if ((int) getDoodleView(EditPaintingActivity.this).getSize() == i) {
                                return;
                            }
                            getDoodleView(EditPaintingActivity.this).setSize((float) i);
                            if (EditPaintingActivity.this.doodleController.getSelectedItem() != null) {
                                EditPaintingActivity.this.doodleController.getSelectedItem().setSize((float) i);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

        waitDialog = new ExecuteDialog(this);

        // --- Ad flow and queue dialogs ---
        tipDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                adWatched = true;
            }

            @Override
            public void onCancel() {
                adWatched = true;
            }
        });
        // Shown while a rewarded ad loads, and hidden by each of the ad callbacks except
        // onAdClose.
        adLoadingDialog = new AdProgressDialog(EditPaintingActivity.this, getString(R.string.progress_hint_backstage), false, false, false);

        // payDialog sends its button clicks to this activity's onClick, where the pay, close, VIP
        // and video-ad ids are handled.
        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);

        // Shown by msgQueueCount whenever the queue count is positive, with its content replaced
        // by the latest count each time.
        loadingDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onConfirm() {
                // Intentionally left blank
            }

            @Override
            public void onDismiss() {
                // Intentionally left blank
            }
        });

        // With no logged-in user the screen is finished, but finish takes effect only after this
        // call returns, so the decode below still runs.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
        List<Float> finePartPaths = new ArrayList<>();
        sourceBitmap = BitmapUtils.decodeFileScaleList(currentPath, 1000, 1000, finePartPaths);
        initDoodleView();
    }

    /**
     * Only REQ_CHANGE_BACK is handled. With RESULT_OK and data, savePath replaces the picture's
     * image list in memory only, with no RepairedPicDao call, and path becomes both imagePath and
     * currentPath. The image is then decoded again and the doodle view rebuilt, so any mask
     * painted earlier is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CHANGE_BACK:
                if (resultCode == RESULT_OK && data != null) {
                    String saveUrl = data.getStringExtra("savePath");
                    repairedPic.setImage_list(saveUrl);
                    imagePath = currentPath = data.getStringExtra("path");
                    //通知适配器更新
                    if (UnlockPaintingsNewActivity.getInstance() != null) UnlockPaintingsNewActivity.getInstance().notifyAdapterChanged();
                    List<Float> finePartPaths = new ArrayList<>();
                    sourceBitmap = BitmapUtils.decodeFileScaleList(currentPath, 1000, 1000, finePartPaths);
                    initDoodleView();
                }
                break;
        }
    }

    /**
     * Handles the activity's own buttons and those of payDialog. The make button uses the same
     * check-then-branch as the model dialog's onMake. The brush and eraser buttons switch the
     * doodle view into paint mode. The video-ad button runs a rewarded ad whose close callback
     * starts the mask redraw only after a reward.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_make://生成按钮
                // While the busy flag is set the tap only shows waitDialog.
                if (AppConfig.isOfflineCacheEnabled) {
                    if (waitDialog != null) {
                        waitDialog.showDialog();
                    }
                    return;
                }
                // An empty prompt stops the request before any mask is saved.
                if (promptText == null || TextUtils.isEmpty(promptText.getText().toString())) {
                    ToastUtils.showToastInApp("请输入描述词~");
                    return;
                }
                // brushColor 0 submits the whole image. PaintingTask's null arguments clear
                // aiFunctionInfo's control message and mask type and make the request count as a
                // first one.
                if (brushColor == 0) {
                    ThreadPoolOperator.getInstance().execute(new PaintingTask(null, null));
                } else {
                    // Without any painted stroke a toast is shown and nothing is sent.
                    if (doodleView.hasDoodle()) {
                        doodleView.prepareSave();
                        doodleView.isTouching = false;
                        doodleView.save(1, 0);
                    } else {
                        ToastUtils.showToastInApp("请涂抹后生成");
                    }
                }
                break;
            case R.id.bt_goPay:
            case R.id.ll_myIntegral:
                // The pay dialog, if open, is dismissed before the pay screen starts.
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismissDialog();
                }
                openPayVip(1, "编辑图片");
                break;
            case R.id.iv_back2:
                finish();
                break;
            case R.id.iv_write://画笔涂抹
                // Same paint-mode setup as MoreAdapter's type 9 item, except that the control
                // panel and seek bar are not made visible here.
                doodleView.setZoomerEnabled(true);
                doodleView.setEditMode(false);
                eraserButton.setBackground(null);
                brushButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                doodleView.setPen(PenType.BRUSH);
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                doodleView.setShape(DoodleShape.HAND_WRITE);
                break;
            case R.id.iv_ersee://橡皮擦
                // Only the pen becomes ERASER. The colour and shape stay as the brush set them.
                doodleView.setZoomerEnabled(true);
                doodleView.setEditMode(false);
                eraserButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                brushButton.setBackground(null);
                doodleView.setPen(PenType.ERASER);
                break;
            case R.id.cli_bottom4:
                if (modelDialog != null) {
                    // The dialog receives the current mode position and the doodle view, so it can
                    // offer the make action that fits that mode.
                    modelDialog.showWithMode(brushColor, doodleView);
                }
                break;
            case R.id.iv_dialog_close://关闭打赏弹框
                payDialog.dismissDialog();
                break;
            case R.id.iv_vip:
                Intent iv = new Intent(EditPaintingActivity.this, PayVipActivity.class);
                iv.putExtra("PAY_TYPE", 0);
                iv.putExtra("extra_order_from", "去水印");
                startActivity(iv);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.bt_playVedio:
                payDialog.dismissDialog();

                adLoadingDialog.setHintText("广告加载中...");
                adLoadingDialog.show();

                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        EditPaintingActivity.this.adLoadingDialog.hide();
                        EditPaintingActivity.this.pendingCancel = false;
                        adWatched = true;
                    }

                    @Override
                    public void onAdShown() {
                        // Showing the ad resets generating to false. Only onRewarded sets it true
                        // again, so a close after the ad was shown starts nothing unless a reward
                        // came in between.
                        EditPaintingActivity.this.pendingCancel = true;
                        setGenerating(EditPaintingActivity.this, false);
                        EditPaintingActivity.this.adLoadingDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        // The balance change runs on a separate thread, away from the ad callback.
                        // The amount -2 and the label are passed as they are, and onUserUpdated
                        // refreshes the balance text on the UI thread afterwards.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                    EditPaintingActivity.this.runOnUiThread(new Runnable() {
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
                        // generating is set before the dialogs close, so the later onAdClose sees
                        // it and calls startRepair.
                        setGenerating(EditPaintingActivity.this, true);
                        EditPaintingActivity.this.adLoadingDialog.hide();
                        EditPaintingActivity.this.dismissDialogs();
                    }

                    @Override
                    public void onAdClose() {
                        // The floating view is attached back to this activity whenever the ad
                        // closes, whatever the reward outcome.
                        FloatingViewManager.getInstance().attachTo(EditPaintingActivity.this);
                        EditPaintingActivity.this.pendingCancel = false;
                        // Errors from startRepair are not shown here. Their message text is sent
                        // to the handler as msgShowDialog so a dialog displays it.
                        if (EditPaintingActivity.this.generating == true) {
                            try {
                                EditPaintingActivity.this.startRepair();
                            } catch (IOException e) {
                                Message msg = getHandler(EditPaintingActivity.this).obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = msgShowDialog;
                                getHandler(EditPaintingActivity.this).sendMessage(msg);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message msg = getHandler(EditPaintingActivity.this).obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = msgShowDialog;
                                getHandler(EditPaintingActivity.this).sendMessage(msg);
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reads the extras (banner index, reference list, view mode, mode items and image path) and
     * takes the picture from RepairedPicStore. It then clears the store and runs initViews before
     * initDialogs. A missing picture finishes the screen, but the rest of this method still runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_edit_painting);
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        bannerPosition = intent.getIntExtra("bannerPosition", 0);
        historyList = intent.getStringArrayListExtra("ReferenceControlNet");
        mode = intent.getIntExtra("lookImagType", 0);
        // sendTypes becomes null when the extra is absent, which replaceItems later treats as an
        // empty list.
        sendTypes = (List<SendTypeInfo>) intent.getSerializableExtra("mMoreTypeInfos");
        // imagePath and currentPath start as the same path. Later requests move imagePath to new
        // files, while currentPath changes only through onActivityResult.
        imagePath = currentPath = intent.getStringExtra("extra_current_path");
        repairedPic = RepairedPicStore.getInstance().getRepairedPic();
        if (repairedPic == null) {
            finish();
        }
        if (repairedPic != null && historyList != null && !TextUtils.isEmpty(repairedPic.getModelName()) && !repairedPic.getModelName().equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(repairedPic.getModelId());
                String id = jsonObject.optString("id");
                if (!TextUtils.isEmpty(id)) {
                    historyList.contains(id);
                }
            } catch (JSONException e) {
            }
        }
        // The store is cleared after reading, so screens opened from here see only what this
        // activity puts back in it before starting them.
        RepairedPicStore.getInstance().clearRepairedPic();
        initViews();
        initDialogs();
    }

    /**
     * Deletes the whole temp_pic directory, removes every message still queued on the handler, and
     * unregisters the balance receiver registered in initDialogs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * The balance is refreshed every time the screen comes back, for example after returning from
     * the pay screen. initViews2 has an empty body.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews2();
        onUserUpdated();
    }


    /**
     * Gate for the "more detail" generation. Depending on the channel meta-data and stored
     * preference flags, it starts one-key login or shows BindPhoneDialog. Otherwise, with a
     * network, it sets enhanceFlag and goes on to cancelOrGenerate, or posts msgShowDialog when
     * there is no network.
     */
    public final void checkBindPhone() {
        String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
        String metaDataString = AppUtil.getMetaDataString("UMENG_CHANNEL");
        boolean flage = metaDataString.equals("huawei");
        // First branch: with no phone number on one channel, one-key login starts straight away.
        if (TextUtils.isEmpty(phoneNumber) && flage) {
            OneKeyLoginUtil.startOneKeyLogin(EditPaintingActivity.this);
        } else if (metaDataString.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
            AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(EditPaintingActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                    //自动授权登录
                    OneKeyLoginUtil.startOneKeyLogin(EditPaintingActivity.this);
                }
            }, 0);
            bindPhoneDialog.show();

        } else if (UserSessionManager.isVip() && TextUtils.isEmpty(phoneNumber) && AppConfig.isShowTutorialEnabled && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(EditPaintingActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                    //自动授权登录
                    OneKeyLoginUtil.startOneKeyLogin(EditPaintingActivity.this);
                }
            }, AppConfig.tempCounter);
            bindPhoneDialog.show();
        } else {
            int networkType = NetworkUtil.getNetworkType();
            // A network type of 0 posts msgShowDialog with a hint text, and no generation starts.
            if (networkType == 0) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                msg.what = msgShowDialog;
                msg.obj = "请检查网络连接~";
                handler.sendMessage(msg);
            } else {
                // enhanceFlag is set before generating and stays set for later requests from this
                // screen.
                enhanceFlag = true;
                cancelOrGenerate();

            }
        }
    }
    public int msgRedraw;
    public SeedDialog progressDialog12;
    public int maxFileSize;
    public PaintingsAdDialog backgroundTaskDialog;
    public int leftMargin;
    public String beforePath;
    /**
     * Cost most recently passed to setSendButtons. SendAdapter shows it on every sub-button item
     * while it is above 0.
     */
    public int batchCount;
    /**
     * Snapshot of selectedModel taken at the start of each PaintingTask request. The redraw
     * handlers read the model name, id, version and costs from it, so later changes to
     * selectedModel do not affect rows for a task already sent.
     */
    public ModelInfo currentModel;

    //---------------int string----------
    public String title;

    /**
     * Shows waitDialog instead of starting while the busy flag is set. Otherwise it calls
     * startGenerate with null content.
     */
    public final void cancelOrGenerate() {
        if (AppConfig.isOfflineCacheEnabled) {
            if (waitDialog != null) waitDialog.show();
        } else {
            startGenerate(null);
        }
    }

    /**
     * Shows progress UI before a request unless the Floating_Window preference is on. Non-VIP
     * users, when a refresh is pending and an ad is due, get the background ad dialog. Everyone
     * else gets a new tipDialog.
     */
    public final void showPaintingTip() {
        if (!AppPrefs.getInstance().getBoolean(
                "Floating_Window"
        )) {
            if (!UserSessionManager.isVip() &&
                    com.obvetro.meitubao.utils.networkutil.SessionState.isPendingRefresh &&
                    AdDisplayPolicy.shouldShowAd()) {
                showBackgroundDialog("画作制作中...");
            } else {
                // A new dialog replaces tipDialog on every call, and the handler's progress cases
                // update the latest one.
                tipDialog = new PaintingStatusDialog(
                        this,
                        getString(
                                com.obvetro.meitubao.R.string.paintings_msg
                        ),
                        null,
                        false,
                        false,
                        true,
                        new PaintingStatusDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        adWatched = true;
                    }

                    @Override
                    public void onCancel() {
                        adWatched = true;
                    }
                }
                );
                tipDialog.showDialog();
            }
        }
    }

    /**
     * Takes PaintingTask's textToImage result. Element 0 becomes paintingsId and element 1, when
     * present, becomes title. It then posts msgRedrawStarted, or msgFailure with a retry hint when
     * the array is null or empty. It runs on PaintingTask's pool thread, so it touches the UI only
     * through the handler.
     */
    public void handleResult(final String[] parts) {
        if (parts != null && parts.length != 0) {
            paintingsId = parts[0];
            if (parts.length > 1) {
                title = parts[1];
                DebugLog.info("执行关键词0" + title);
            }
            Message msg = handler.obtainMessage();
            msg.what = msgRedrawStarted;
            msg.obj = paintingsId;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            msg.obj = "后台优化更新中,请稍后再试~";
            msg.what = msgFailure;
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds and sends the text-to-image request on a new background thread. Results go back only
     * through handler: 264 carries an error text and 265 carries paintingsId, both with arg1 =
     * 1. The content argument is not read.
     */
    public final void startGenerate(final String content) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] strings;
                    String text = "";

                    // A copy of controlNet is rebuilt with each arg's input_image set to the
                    // picture's init_img as Base64, or to an empty string when init_img is empty.
                    // Three args encode the same file three times, and a JSON error keeps the
                    // original string.
                    String controlNet = EditPaintingActivity.this.repairedPic.getControlNet();

                    if (!TextUtils.isEmpty(controlNet)) {
                        try {
                            JSONObject controlNetObj = new JSONObject(controlNet);
                            JSONArray args = controlNetObj.getJSONArray("args");
                            JSONArray newArgsArray = new JSONArray();

                            for (int i = 0; i < args.length(); i++) {
                                JSONObject argObj = args.getJSONObject(i);
                                String inputImage = "";
                                // 检查初始图片路径是否有效
                                if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getInit_img())) {
                                    String compressedFile = BitmapUtils.compressToBase64(
                                            BitmapUtils.decodeFileLimited(
                                                    EditPaintingActivity.this.repairedPic.getInit_img()));
                                    inputImage = compressedFile;
                                }

                                argObj.put("input_image", inputImage);
                                newArgsArray.put(argObj);
                            }

                            JSONObject newControlNetObj = new JSONObject();
                            newControlNetObj.put("args", newArgsArray);
                            controlNet = newControlNetObj.toString();
                        } catch (JSONException e) {
                            // JSON解析错误时忽略，继续使用原controlNet字符串
                        }
                    }

                    // Execute words are joined with a leading comma per entry, for example ",a,b"
                    // for entries a and b.
                    if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getDetailsInfoList())) {
                        Gson gson = new Gson();
                        List<DetailsInfo> infoList = gson.fromJson(
                                EditPaintingActivity.this.repairedPic.getDetailsInfoList(),
                                new TypeToken<List<DetailsInfo>>() {
                        }.getType()
                        );

                        text = "";
                        for (int i = 0; i < infoList.size(); i++) {
                            DetailsInfo object = infoList.get(i);
                            text += "," + object.getExecute_word();
                        }
                    }

                    boolean isNot = false;
                    String key = "";
                    // Keywords win unless they are empty or a single space. In that case the
                    // description is used and isNot is passed as true.
                    if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getKeyWords()) &&
                            !EditPaintingActivity.this.repairedPic.getKeyWords().equals(" ")) {
                        key = EditPaintingActivity.this.repairedPic.getKeyWords();
                    } else {
                        isNot = true;
                        key = EditPaintingActivity.this.repairedPic.getDescribe();
                    }
                    // The two branches differ only slightly. Here the balance is checked even when
                    // points is 0, and dismissDialogs runs on the UI thread before the pay screen
                    // opens. The else branch checks only a positive cost and passes
                    // getControlNet() in place of the value read at the top.
                    if (EditPaintingActivity.this.repairedPic.getGenerateCount() > 0) {
                        int points;
                        if (UserSessionManager.isVip()) {
                            points = EditPaintingActivity.this.repairedPic.getCostPoints();//VIP消耗积分
                        } else {
                            points = EditPaintingActivity.this.repairedPic.getNotVipCostPoints();//非VIP消耗积分
                        }

                        // A short balance closes the progress dialogs on the UI thread and opens
                        // the pay screen from this thread, and nothing is sent.
                        if (UserSessionManager.getCurrentUser().getDiamonds() < points) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EditPaintingActivity.this.dismissDialogs();
                                }
                            });
                            Intent intent = new Intent(EditPaintingActivity.this, PayVipActivity.class);
                            intent.putExtra("PAY_TYPE", 1);
                            intent.putExtra("extra_order_from", "MJ制作");
                            startActivity(intent);
                            return;
                        }

                        // A strength that is empty, zero or negative falls back to
                        // AppConfig.scaleRatio. For example, "0.6" is used as 0.6, while "0"
                        // uses the default.
                        double strength;
                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getStrength()) &&
                                Double.valueOf(EditPaintingActivity.this.repairedPic.getStrength()) > 0.0) {
                            strength = Double.valueOf(EditPaintingActivity.this.repairedPic.getStrength());
                        } else {
                            strength = AppConfig.scaleRatio;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPaintingTip();
                            }
                        });
                        // The sampling config is resent with an empty seed. When the picture has
                        // none, null is passed.
                        String samplingConfig = null;
                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getSamplingConfig())) {
                            JSONObject jsonObject = new JSONObject(EditPaintingActivity.this.repairedPic.getSamplingConfig());
                            jsonObject.put("seed", "");
                            samplingConfig = jsonObject.toString();
                        }

                        String sameId = null;
                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getUserId()) && !EditPaintingActivity.this.repairedPic.getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                            sameId = EditPaintingActivity.this.repairedPic.getSameId();
                        }
                        // A malformed function JSON is dropped to null, and the request goes ahead
                        // without it.
                        JSONObject midjourney_info_function = null;
                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getMidjourney_info_function())) {
                            try {
                                midjourney_info_function = new JSONObject(EditPaintingActivity.this.repairedPic.getMidjourney_info_function());
                            } catch (JSONException ex) {
                                midjourney_info_function = null;
                            }
                        }
                        // The AI description, when present, is prefixed to the keywords or
                        // description with no separator.
                        String describe = (EditPaintingActivity.this.repairedPic.getAiDescribe() != null ? EditPaintingActivity.this.repairedPic.getAiDescribe() : "") + key;

                        strings = MeituApi.getInstance().textToImage(EditPaintingActivity.this,
                                describe, EditPaintingActivity.this.repairedPic.getOriginal_path(),
                                isNot,
                                EditPaintingActivity.this.repairedPic.getShape(),
                                EditPaintingActivity.this.repairedPic.isEnhance(),
                                strength,
                                EditPaintingActivity.this.repairedPic.getExecuteStyle(),
                                enhanceFlag,
                                text,
                                EditPaintingActivity.this.repairedPic.getNegative_prompt(),
                                EditPaintingActivity.this.repairedPic.getModelId(),
                                EditPaintingActivity.this.repairedPic.getLoralId(),
                                EditPaintingActivity.this.repairedPic.isFace_editor(),//face_editor
                                EditPaintingActivity.this.repairedPic.isRestore_faces(),//是否修复脸
                                controlNet,//controlNet数据
                                EditPaintingActivity.this.repairedPic.isSyncImage(),
                                EditPaintingActivity.this.repairedPic.getFaceswap(), null, 1, null,
                                anchorX, anchorY,
                                samplingConfig,
                                sameId,
                                cancelled,
                                EditPaintingActivity.this.repairedPic.getDescribe(),
                                midjourney_info_function, true, null
                        );
                        // cancelled is reset as soon as the call returns, in the same way the
                        // other paths reset regenerate.
                        cancelled = false;
                    } else {
                        int points;
                        if (UserSessionManager.isVip()) {
                            points = EditPaintingActivity.this.repairedPic.getCostPoints();//VIP消耗积分
                        } else {
                            points = EditPaintingActivity.this.repairedPic.getNotVipCostPoints();//非VIP消耗积分
                        }

                        if (points > 0) {
                            // Only a positive cost is checked here, so a cost of 0 never opens the
                            // pay screen.
                            if (UserSessionManager.getCurrentUser().getDiamonds() < points) {
                                Intent intent = new Intent(EditPaintingActivity.this, PayVipActivity.class);
                                intent.putExtra("PAY_TYPE", 1);
                                intent.putExtra("extra_order_from", "MJ制作");
                                startActivity(intent);
                                return;
                            }
                        }

                        double strength;
                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getStrength()) &&
                                Double.valueOf(EditPaintingActivity.this.repairedPic.getStrength()) > 0.0) {
                            strength = Double.valueOf(EditPaintingActivity.this.repairedPic.getStrength());
                        } else {
                            strength = AppConfig.scaleRatio;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPaintingTip();
                            }
                        });
                        String samplingConfig = null;
                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getSamplingConfig())) {
                            JSONObject jsonObject = new JSONObject(EditPaintingActivity.this.repairedPic.getSamplingConfig());
                            jsonObject.put("seed", "");
                            samplingConfig = jsonObject.toString();
                        }
                        String sameId = null;
                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getUserId()) && !EditPaintingActivity.this.repairedPic.getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                            sameId = EditPaintingActivity.this.repairedPic.getSameId();
                        }

                        JSONObject midjourney_info_function = null;
                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getMidjourney_info_function())) {
                            try {
                                midjourney_info_function = new JSONObject(EditPaintingActivity.this.repairedPic.getMidjourney_info_function());
                            } catch (JSONException ex) {
                                midjourney_info_function = null;
                            }
                        }
                        String describe = (EditPaintingActivity.this.repairedPic.getAiDescribe() != null ? EditPaintingActivity.this.repairedPic.getAiDescribe() : "") + key;

                        strings = MeituApi.getInstance().textToImage(EditPaintingActivity.this,
                                describe, EditPaintingActivity.this.repairedPic.getOriginal_path(),
                                isNot,
                                EditPaintingActivity.this.repairedPic.getShape(),
                                EditPaintingActivity.this.repairedPic.isEnhance(),
                                strength,
                                EditPaintingActivity.this.repairedPic.getExecuteStyle(),
                                enhanceFlag,
                                text,
                                EditPaintingActivity.this.repairedPic.getNegative_prompt(),
                                EditPaintingActivity.this.repairedPic.getModelId(),
                                EditPaintingActivity.this.repairedPic.getLoralId(),
                                EditPaintingActivity.this.repairedPic.isFace_editor(),//face_editor
                                EditPaintingActivity.this.repairedPic.isRestore_faces(),
                                EditPaintingActivity.this.repairedPic.getControlNet(),
                                EditPaintingActivity.this.repairedPic.isSyncImage(),
                                EditPaintingActivity.this.repairedPic.getFaceswap(), null, 1, null,
                                anchorX, anchorY,
                                samplingConfig,
                                sameId,
                                cancelled,
                                EditPaintingActivity.this.repairedPic.getDescribe(),
                                midjourney_info_function, true, null
                        );
                        cancelled = false;
                    }

                    // 更新UI
                    if (strings == null || strings.length == 0) {
                        Message errorMsg = handler.obtainMessage();
                        errorMsg.arg1 = 1;
                        errorMsg.what = msgFailure;
                        errorMsg.obj = "Text_to_image-返回参数为空~";
                        handler.sendMessage(errorMsg);
                        return;
                    } else {
                        paintingsId = strings[0];
                    }
                    // arg1 1 makes msgTaskStarted insert the STARTED row before submitting the
                    // task.
                    Message msg = handler.obtainMessage();
                    msg.what = msgTaskStarted;
                    msg.arg1 = 1;
                    msg.obj = paintingsId;
                    handler.sendMessage(msg);
                } catch (com.obvetro.meitubao.utils.networkutil.AppException | JSONException e) {
                    // 处理异常
                    DebugLog.info("制作失败" + e.toString());

                    Message errorMsg = handler.obtainMessage();
                    errorMsg.what = msgFailure;
                    errorMsg.arg1 = 1;
                    errorMsg.obj = e.getMessage();
                    handler.sendMessage(errorMsg);
                    e.printStackTrace();
                }
            }
        }
        ).start();
    }

    /**
     * Opens PayVipActivity with a pay type and an order-source label. It is used by the balance
     * button, PaintingTask and the "more detail" item.
     */
    public final void openPayVip(int type, String order) {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", type);
        intent.putExtra("extra_order_from", order);
        startActivity(intent);
    }

    /**
     * Starts a TaskStarter on the pool with a timeout picked by type. Video uses
     * AppConfig.readTimeoutSec, Music uses writeTimeoutSec, and any other type, null included,
     * uses connectTimeoutSec. lanMode and entranceMode pass through unchanged. msgTaskStarted
     * supplies arg1 and arg2, and msgRedrawStarted passes Redraw with 0 and 0.
     */
    public final void submitTask(final String type, final int lanMode, final int entranceMode) {
        int timeoutMs;
        if (!TextUtils.isEmpty(type) && type.equals(
                "Video"
        )) {
            timeoutMs = AppConfig.readTimeoutSec;
        } else if (!TextUtils.isEmpty(type) && type.equals(
                "Music"
        )) {
            timeoutMs = AppConfig.writeTimeoutSec;
        } else {
            timeoutMs = AppConfig.connectTimeoutSec;
        }
        ThreadPoolOperator.getInstance().execute(
                new TaskStarter(
                        this,
                        type,
                        lanMode,
                        entranceMode,
                        timeoutMs));
    }

    public static String getModelVersion(EditPaintingActivity activity) {
        return activity.modelVersion;
    }

    public static String setModelVersion(EditPaintingActivity activity, String value) {
        activity.modelVersion = value;
        return value;
    }

    /**
     * Background runnables and the adapters reach the handler through this accessor.
     */
    public static ActivityHandler getHandler(EditPaintingActivity activity) {
        return activity.handler;
    }

    public static void runSubmitTask(EditPaintingActivity activity, String type, int lanMode, int entranceMode) {
        activity.submitTask(type, lanMode, entranceMode);
    }

    public static PaintingsAdDialog getBackgroundTaskDialog(EditPaintingActivity activity) {
        return activity.backgroundTaskDialog;
    }

    public static String getAiFunctionName(EditPaintingActivity activity) {
        return activity.aiFunctionName;
    }

    public static String setAiFunctionName(EditPaintingActivity activity, String value) {
        activity.aiFunctionName = value;
        return value;
    }

    public static ConstraintLayout getBottomLayout(EditPaintingActivity activity) {
        return activity.bottomLayout;
    }

    public static boolean setAdRewardGranted(EditPaintingActivity activity, boolean value) {
        activity.adRewardGranted = value;
        return value;
    }

    public static DoodleView getDoodleView(EditPaintingActivity activity) {
        return activity.doodleView;
    }

    /**
     * Lets other classes show the same progress UI that a request shows before it starts.
     */
    public static void triggerPaintingTip(EditPaintingActivity activity) {
        activity.showPaintingTip();
    }

    public static boolean isGenerating(EditPaintingActivity activity) {
        return activity.generating;
    }

    public static boolean setGenerating(EditPaintingActivity activity, boolean value) {
        activity.generating = value;
        return value;
    }

    public static AdProgressDialog getAdLoadingDialog(EditPaintingActivity activity) {
        return activity.adLoadingDialog;
    }

    /**
     * Calls startRepair, so the busy-flag check and the mask save behave exactly as they do there.
     */
    public static void runLoadPaintingData(EditPaintingActivity activity) throws IOException, JSONException {
        activity.startRepair();
    }

    public static boolean isCancelled(EditPaintingActivity activity) {
        return activity.cancelled;
    }

    public static boolean setCancelled(EditPaintingActivity activity, boolean value) {
        activity.cancelled = value;
        return value;
    }
    public TextView countText;

    //-------------view-------------
    public ConstraintLayout toolbarLayout;
    public ImageView previewImageView;
    public ImageView resultImageView;
    public TextView titleView;


    @Override
    public void onStart() {
        super.onStart();
    }
    public int maxWidth;

    /**
     * Of the listener callbacks only onUserUpdated acts. Messages leave this screen unchanged.
     */
    @Override
    public void onMessageReceived() {
    }

    /**
     * Runs when the session's user changes. titleText (the balance, tv_myIntegral) must already be bound, and getDiamonds must
     * return an integral type, because %d throws IllegalFormatConversionException for anything
     * else.
     */
    @Override
    public void onUserUpdated() {
        //更新余额
        titleText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    //定义ActivityHandler handler
    public class ActivityHandler extends Handler {
        //定义一个弱应用Activity,防止内存泄露
        // 弱引用持有 Activity，避免 Handler 阻止其被回收
        public WeakReference<EditPaintingActivity> activityRef;

        /**
         * The activity is held only weakly, so queued messages do not keep a destroyed screen from
         * being reclaimed.
         */
        public ActivityHandler(EditPaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Message codes: 261 replaces one image; 262 shows the queue count; 263 and 281 are
         * generation and redraw results; 264 and 274 are task failures; 265 and 280 start
         * generation and redraw; 272 is a save failure or a generation that could not start; 275
         * is a sensitive-word rejection; 279 merges redraw buttons; 4375 and 278 reset progress
         * text.
         */
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Once the weak reference is cleared, each message is dropped without any handling.
            EditPaintingActivity activity = activityRef.get();
            // One broadcast intent is built for every message. Only the failure and result cases
            // fill it, and they send it to BackstageReceiver when the foreground check fails.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity != null) {
                switch (msg.what) {
                    case msgTemplateLoadFailed: {
                        ToastUtils.show("资源模板加载失败~");
                    }
                    break;
                    case msgAmplifyFailed: {
                        // A save failure, or a generation that could not start (msgShowDialog).
                        // It dismisses the save dialog. Its fail dialog gets no task id and no row
                        // is marked, unlike the failure path for a running task.
                        EditPaintingActivity.this.workingDialog.dismissDialog();
                        String string = (String) msg.obj;
                        // Both actions of this dialog are empty, so it only reports the message
                        // text.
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
                    case 4375: {
                        if (EditPaintingActivity.this.tipDialog != null) {
                            EditPaintingActivity.this.tipDialog.setProcessText("正在制作中");
                            EditPaintingActivity.this.tipDialog.updateStatus(EditPaintingActivity.this.getString(R.string.paintings_msg));
                        }
                    }
                    break;
                    // 制作失败
                    case msgFailure:
                    case 274: {
                        // Removes the floating view, closes the progress dialogs and clears the
                        // busy flag before deciding where the error is shown.
                        FloatingViewManager.getInstance().removeFloatingView();
                        EditPaintingActivity.this.dismissDialogs();
                        AppConfig.isOfflineCacheEnabled = false;
                        String exception = (String) msg.obj;
                        // The bundle carries status 1, the type label, paintingsId and the message
                        // for BackstageReceiver.
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 1);
                        bundle.putString("type", "文字转画作");
                        bundle.putString("taskId",paintingsId);
                        bundle.putString("Exception",  exception);
                        intent.putExtras(bundle);

                        // When the app context from AppTu is this activity or
                        // AppUtil.checkForegroundState returns true, the row is marked FAILED with
                        // originalPath and zero size and the fail dialog is shown. Otherwise only
                        // the broadcast goes out.
                        if (AppTu.getInstance().getAppContext() == EditPaintingActivity.this || AppUtil.checkForegroundState(EditPaintingActivity.this)) {
                            RepairedPicDao.getInstance().updatePathAndSize(paintingsId,originalPath,0,0,"FAILED");
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showMessage(paintingsId);
                            }
                            EditPaintingActivity.this.dismissDialogs();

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
                        // adWatched is cleared after both the dialog and the broadcast outcome.
                        adWatched = false;
                    }
                    break;
                    // 输入内容包含敏感词
                    case msgSensitiveWord: {
                        EditPaintingActivity.this.dismissDialogs();
                        // Both actions are empty. The dialog only asks the user to change the
                        // input.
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
                    // Handles an enlarge result. The image arrives as Base64 text in getStatus and
                    // is saved as a new repaired JPEG that becomes imagePath. It then replaces
                    // entry arg1 of the picture's image list, and the doodle view is rebuilt over
                    // it.
                    case msgAmplifyResult: {
                        EditPaintingActivity.this.workingDialog.dismissDialog();

                        TextToImageInfo imageResult = (TextToImageInfo) msg.obj;
                        int i =  msg.arg1;
                        // A missing result or status returns without any change, after
                        // workingDialog has already been dismissed.
                        if (imageResult==null ||imageResult.getStatus()==null ) {
                            return;
                        }
                        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imageResult.getStatus());
                        String imagePath = new File(FileUtil.getExternalOrInternalDir("repaired"),System.currentTimeMillis()+".png").getAbsolutePath();
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, imagePath);
                        EditPaintingActivity.this.imagePath = imagePath;
                        String image_list = EditPaintingActivity.this.repairedPic.getImage_list();
                        List<String> images = new Gson().fromJson(image_list, new TypeToken<List<String>>() {}.getType());
                        // When no list is stored, a new list holding only the new path is written,
                        // whatever arg1 is.
                        if (images==null) {
                            List<String> path = new ArrayList<>();
                            path.add(imagePath);
                            String s = new Gson().toJson(path);
                            EditPaintingActivity.this.repairedPic.setImage_list(s);
                            // 保存列表到数据库
                            RepairedPicDao.getInstance().updateEnhancedImages(EditPaintingActivity.this.repairedPic.getPaintingsId(), s, false);
                            if (UnlockPaintingsNewActivity.getInstance() != null) UnlockPaintingsNewActivity.getInstance().notifyAdapterChanged();
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(EditPaintingActivity.this.imagePath,1000,1000,new ArrayList<>());
                            EditPaintingActivity.this.sourceBitmap = decodeFileScaleList;
                            EditPaintingActivity.this.initDoodleView();
                            return;
                        }
                        // arg1 is the banner index at the time of the request. With three images
                        // and arg1 1, the second file is deleted and its entry replaced. An index
                        // outside 0 to 2 leaves the list unchanged, although the new file has
                        // already been written.
                        if (images.size()>0 && i>=0 && i< images.size()) {
                            String pathtoDelete = images.get(i);

                            if (new File(pathtoDelete).exists()) {
                                new File(pathtoDelete).delete();
                            }

                            images.set(i,imagePath);
                            String s1 = new Gson().toJson(images);
                            EditPaintingActivity.this.repairedPic.setImage_list(s1);
                            RepairedPicDao.getInstance().updateEnhancedImages(EditPaintingActivity.this.repairedPic.getPaintingsId(),s1 ,false);
                            if (UnlockPaintingsNewActivity.getInstance() != null) UnlockPaintingsNewActivity.getInstance().notifyAdapterChanged();
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(EditPaintingActivity.this.imagePath,1000,1000,new ArrayList<>());
                            EditPaintingActivity.this.sourceBitmap = decodeFileScaleList;
                            EditPaintingActivity.this.initDoodleView();
                        }
                    }
                    break;
                    // 排队人数
                    case msgQueueCount: {
                        // obj is an Integer count. A count of 0 or less shows nothing, and a
                        // positive one replaces the dialog text each time.
                        int count = (int) msg.obj;
                        if (count > 0) {
                            EditPaintingActivity.this.loadingDialog.setContent("当前排队人数：" + count);
                            EditPaintingActivity.this.loadingDialog.show();
                        }
                    }
                    break;
                    // Handles a finished generation. Every returned Base64 image is saved as a
                    // repaired JPEG, the original image is copied, and a SUCCESS RepairedPIC is
                    // built from repairedPic's settings. In the foreground the row is updated and
                    // the result opened, otherwise BackstageReceiver gets the broadcast.
                    case msgGenerateResult: {

                        EditPaintingActivity.this.dismissDialogs();
                        if (waitDialog!=null && waitDialog.isShowing()) {
                            waitDialog.dismissDialog();
                        }
                        //保存图片位置
                        TextToImagInfo textToImagInfo = (TextToImagInfo) msg.obj;
                        // An empty or missing image list is turned into msgFailure with arg1 1.
                        if (textToImagInfo.getImage_list() != null && !textToImagInfo.getImage_list().isEmpty()) {
                            // The extra image is saved only when it is present and not the literal
                            // text "null". resultPath then feeds setAdditional_img and the row
                            // update, and is cleared after a foreground success.
                            if (textToImagInfo.getAdditional_img()!=null && !textToImagInfo.getAdditional_img().equals("null")) {
                                Bitmap decodeBase64Bitmap = BitmapUtils.decodeBase64Bitmap(textToImagInfo.getAdditional_img());
                                //保存附加图片
                                EditPaintingActivity.this.resultPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeBase64Bitmap, EditPaintingActivity.this.resultPath);

                            }
                            String copiedOriginalPath;
                            //保存原始图片
                            if (EditPaintingActivity.this.repairedPic.getOriginal_path() != null) {
                                // The original image is copied to a new file so the new row does
                                // not share the editing picture's file.
                                copiedOriginalPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.copyFile(EditPaintingActivity.this.repairedPic.getOriginal_path(), copiedOriginalPath);
                            } else {
                                copiedOriginalPath = null;
                            }

                            DebugLog.info("制作成功，跳转界面");
                            List<String> path = new ArrayList<>();
                            Bitmap decodedBitmap = null;
                            // Files are named by currentTimeMillis. originalPath ends up as the
                            // last image's path, and the width and height recorded come from the
                            // last decoded image.
                            for (int i = 0; i < textToImagInfo.getImage_list().size(); i++) {
                                decodedBitmap = BitmapUtils.decodeBase64Bitmap(textToImagInfo.getImage_list().get(i));
                                originalPath =  new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodedBitmap, originalPath);
                                path.add(originalPath);

                            }
                            RepairedPIC pic = new RepairedPIC();
                            pic.setPaintingsStatus("SUCCESS");

                            // Button info that already carries the first-entry marker text is
                            // stored as it is. Otherwise every returned button gets the info's id
                            // and all are nested under one new first-level entry, so
                            // runMidjourneyButton later finds them as sub-buttons of entry 0.
                            if (!TextUtils.isEmpty(textToImagInfo.getMidjourney_info())) {
                                if (textToImagInfo.getMidjourney_info().contains("第一张")) {
                                    pic.setMidjourney_info(textToImagInfo.getMidjourney_info());
                                }else {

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

                            if (customIdJson!=null) {
                                pic.setMidjourney_info_function(customIdJson);
                            }


                            if  (textToImagInfo.getMeta_data()!=null) {
                                pic.setMeta_data(textToImagInfo.getMeta_data());
                            }

                            pic.setBitmap_width(decodedBitmap.getWidth());
                            pic.setAdditional_msg(EditPaintingActivity.this.repairedPic.getAdditional_msg());
                            pic.setPaintingsTitle(EditPaintingActivity.this.repairedPic.getPaintingsTitle());
                            pic.setFace_editor(EditPaintingActivity.this.repairedPic.isFace_editor());
                            pic.setRestore_faces(EditPaintingActivity.this.repairedPic.isRestore_faces());
                            pic.setModelId(EditPaintingActivity.this.repairedPic.getModelId());
                            pic.setGenerateCount(EditPaintingActivity.this.repairedPic.getGenerateCount());
                            pic.setCostPoints(EditPaintingActivity.this.repairedPic.getCostPoints());
                            pic.setNotVipCostPoints(EditPaintingActivity.this.repairedPic.getNotVipCostPoints());
                            pic.setModelName(EditPaintingActivity.this.repairedPic.getModelName());
                            pic.setLoraRate(EditPaintingActivity.this.repairedPic.getLoraRate());
                            pic.setLoralId(EditPaintingActivity.this.repairedPic.getLoralId());
                            pic.setTagName(EditPaintingActivity.this.repairedPic.getTagName());

                            pic.setKeyWords(EditPaintingActivity.this.repairedPic.getKeyWords());
                            pic.setDescribe(EditPaintingActivity.this.repairedPic.getDescribe());
                            pic.setAiDescribe(EditPaintingActivity.this.repairedPic.getAiDescribe());
                            pic.setImage_count(EditPaintingActivity.this.repairedPic.getImage_count());
                            pic.setModelVersion(EditPaintingActivity.this.repairedPic.getModelVersion());
                            pic.setStylize(EditPaintingActivity.this.repairedPic.getStylize());
                            pic.setNegative_prompt(EditPaintingActivity.this.repairedPic.getNegative_prompt());
                            pic.setSeed(imageUrl);
                            pic.setBitmap_height(decodedBitmap.getHeight());
                            pic.setPaintingsStyle(EditPaintingActivity.this.repairedPic.getPaintingsStyle());
                            pic.setExecuteStyle(EditPaintingActivity.this.repairedPic.getExecuteStyle());
                            pic.setControlNetType(EditPaintingActivity.this.repairedPic.getControlNetType());
                            pic.setOutlineType(EditPaintingActivity.this.repairedPic.getOutlineType());
                            pic.setSyncImage(EditPaintingActivity.this.repairedPic.isSyncImage());
                            pic.setAdditional_img(EditPaintingActivity.this.resultPath);
                            pic.setResourceType(EditPaintingActivity.this.repairedPic.getResourceType());
                            String controlNet = EditPaintingActivity.this.repairedPic.getControlNet();
                            pic.setDetailsInfoList(EditPaintingActivity.this.repairedPic.getDetailsInfoList());
                            // argObject is the object held inside inputJsonObject, so blanking
                            // input_image here also blanks it in inputJsonObject's string. The row
                            // therefore stores the args without their Base64 images. A malformed
                            // string throws out of handleMessage as a RuntimeException.
                            if (!TextUtils.isEmpty(controlNet)) {
                                try {
                                    JSONObject inputJsonObject = new JSONObject(controlNet);
                                    JSONArray argsArray = inputJsonObject.getJSONArray("args");

                                    JSONArray updatedArgsArray = new JSONArray();
                                    for (int i = 0; i < argsArray.length(); i++) {
                                        JSONObject argObject = argsArray.getJSONObject(i);
                                        //保存输入图片
                                        Bitmap decode = BitmapUtils.decodeBase64Bitmap(argObject.getString("input_image"));
                                        String savePath =new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis()+".jpg").getAbsolutePath();
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decode,savePath);
                                        pic.setInit_img(EditPaintingActivity.this.repairedPic.getInit_img());
                                        // 清空input_image字段
                                        argObject.put("input_image", "");
                                        updatedArgsArray.put(argObject);
                                    }

                                    // 创建一个新的输出JSON对象
                                    JSONObject outputJsonObject = new JSONObject();
                                    outputJsonObject.put("args", updatedArgsArray);

                                    // 将输出JSON对象转换为字符串
                                    String outputJsonString = inputJsonObject.toString();

                                    pic.setControlNet(outputJsonString);

                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            pic.setFaceswap(null);
                            pic.setOriginal_path(copiedOriginalPath);
                            pic.setNicety(enhanceFlag);
                            pic.setEnhance(EditPaintingActivity.this.repairedPic.isEnhance());
                            pic.setPaintingsId(paintingsId);
                            String s = new Gson().toJson(path);


                            pic.setCreateTime(System.currentTimeMillis());
                            pic.setUpdateTime(System.currentTimeMillis());

                            pic.setImage_list(s);
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            bundle.putString("type", "文字转画作");
                            // The new picture is placed in RepairedPicStore before the result
                            // screen or the floating view reads it.
                            RepairedPicStore.getInstance().setRepairedPic(pic);
                            intent.putExtras(bundle);
                            if (AppTu.getInstance().getAppContext() == EditPaintingActivity.this || AppUtil.checkForegroundState(EditPaintingActivity.this)) {
                                RepairedPicDao.getInstance().updatePaintingsInfo(paintingsId,decodedBitmap.getWidth(),decodedBitmap.getHeight(),"SUCCESS",null,EditPaintingActivity.this.resultPath,"",s,EditPaintingActivity.this.repairedPic.getMidjourney_info(),pic.getMeta_data());
                                RepairedPicDao.getInstance().notifyChanged(paintingsId, null);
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
                                    // NEW_TASK is set here, while the redraw result opens the same
                                    // screen without it.
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent1.putExtra("FREE_LOOK", true);
                                    EditPaintingActivity.this.startActivity(intent1);
                                }
                                EditPaintingActivity.this.resultPath = null;
                                // The busy flag and adWatched are cleared only in this foreground
                                // branch.
                                AppConfig.isOfflineCacheEnabled = false;
                                adWatched = false;

                            } else {
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getContext().sendBroadcast(intent);
                            }

                        } else {
                            Message replyMessage = getHandler(EditPaintingActivity.this).obtainMessage();
                            replyMessage.obj = "TextToImagSocketTask-DetailInfoSuccess返回Message为空~";
                            replyMessage.what = msgFailure;
                            replyMessage.arg1 = 1;
                            getHandler(EditPaintingActivity.this).sendMessage(replyMessage);
                        }
                    }
                    break;
                    // Records a started task. It copies the editing picture's settings into a
                    // STARTED row and saves local copies of the control, face-swap, original,
                    // start and end images. The row is inserted only when arg1 is positive, and
                    // submitTask is then called with the control-net type, arg1 and arg2.
                    case msgTaskStarted: {
                        int generateCount = msg.arg1;
                        paintingsId = (String) msg.obj;
                        int isAdWatched = msg.arg2;
                        // Without an editing picture there is nothing to copy, so neither the row
                        // nor the task is started.
                        if (EditPaintingActivity.this.repairedPic == null) {
                            return;
                        }
                        RepairedPIC pic = new RepairedPIC();
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.setUpdateTime(System.currentTimeMillis());
                        pic.setPaintingsStatus("STARTED");
                        pic.setPaintingsId(paintingsId);
                        pic.setAdditional_msg(EditPaintingActivity.this.repairedPic.getAdditional_msg());
                        pic.setFace_editor(EditPaintingActivity.this.repairedPic.isFace_editor());
                        pic.setRestore_faces(EditPaintingActivity.this.repairedPic.isRestore_faces());
                        pic.setTagName(EditPaintingActivity.this.repairedPic.getTagName());
                        if (customIdJson!=null) {
                            pic.setMidjourney_info_function(customIdJson);
                        }
                        pic.setModelId(EditPaintingActivity.this.repairedPic.getModelId());
                        pic.setGenerateCount(EditPaintingActivity.this.repairedPic.getGenerateCount());
                        pic.setCostPoints(EditPaintingActivity.this.repairedPic.getCostPoints());
                        pic.setModelName(EditPaintingActivity.this.repairedPic.getModelName());
                        pic.setLoraRate(EditPaintingActivity.this.repairedPic.getLoraRate());
                        pic.setLoralId(EditPaintingActivity.this.repairedPic.getLoralId());
                        pic.setSyncImage(EditPaintingActivity.this.repairedPic.isSyncImage());
                        String controlNetUrl = EditPaintingActivity.this.repairedPic.getControlNet();
                        if (!TextUtils.isEmpty(controlNetUrl)) {


                            // As in the result case, the arg objects belong to inputJson, so the
                            // stored string has its input images blanked after each one is saved
                            // to a file.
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
                                    pic.setInit_img(EditPaintingActivity.this.repairedPic.getInit_img());


                                    // 清空input_image字段
                                    argJson.put("input_image", "");
                                    // 将更新后的对象添加到新的数组中
                                    updatedArgsArray.put(argJson);
                                }



                                // 将更新后的数组放回新的JSON对象中
                                JSONObject updatedJson = new JSONObject();
                                updatedJson.put("args", updatedArgsArray);
                                pic.setControlNet(inputJson.toString());

                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }

                        }



                        // The face-swap image is copied into repaired_befor as a .png and the row
                        // points at that copy. Otherwise face swap is null.
                        if (EditPaintingActivity.this.repairedPic.getFaceswap() != null) {
                            faceswapPath =  new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png")
                                    .getAbsolutePath();
                            FileUtil.copyFile(EditPaintingActivity.this.repairedPic.getFaceswap(),faceswapPath);
                            pic.setFaceswap(faceswapPath);
                        }else {
                            pic.setFaceswap(null);
                        }
                        pic.setActivateWord(EditPaintingActivity.this.repairedPic.getNegative_prompt());
                        //保存原始图片
                        String ori = EditPaintingActivity.this.repairedPic.getOriginal_path();
                        // The original, start and end images are each decoded again at most
                        // 1000x1000 and saved as new repaired JPEGs, so the row points at its own
                        // copies.
                        if (!TextUtils.isEmpty(ori)) {
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(ori, 1000, 1000, new ArrayList<>());
                            String savePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeFileScaleList, savePath);
                            pic.setOriginal_path(savePath);
                        }

                        String sta = EditPaintingActivity.this.repairedPic.getStart_img();
                        if (!TextUtils.isEmpty(sta)) {
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(sta, 1000, 1000, new ArrayList<>());
                            String savePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeFileScaleList, savePath);
                            pic.setStart_img(savePath);
                        }


                        String end = EditPaintingActivity.this.repairedPic.getEnd_img();
                        if (!TextUtils.isEmpty(end)) {
                            Bitmap decodeFileScaleList = BitmapUtils.decodeFileScaleList(end, 1000, 1000, new ArrayList<>());
                            String savePath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeFileScaleList, savePath);
                            pic.setEnd_img(savePath);
                        }


                        pic.setDetailsInfoList(EditPaintingActivity.this.repairedPic.getDetailsInfoList());
                        pic.setImage_count(EditPaintingActivity.this.repairedPic.getImage_count());
                        pic.setResourceType(EditPaintingActivity.this.repairedPic.getResourceType());
                        pic.setKeyWords(EditPaintingActivity.this.repairedPic.getKeyWords());
                        pic.setEnhance(EditPaintingActivity.this.repairedPic.isEnhance());
                        pic.setNicety(enhanceFlag);
                        pic.setPaintingsStyle(EditPaintingActivity.this.repairedPic.getPaintingsStyle());
                        pic.setPaintingsTitle(EditPaintingActivity.this.repairedPic.getPaintingsTitle());
                        pic.setDescribe(EditPaintingActivity.this.repairedPic.getDescribe());
                        pic.setAiDescribe(EditPaintingActivity.this.repairedPic.getAiDescribe());
                        pic.setStylize(EditPaintingActivity.this.repairedPic.getStylize());
                        pic.setModelVersion(EditPaintingActivity.this.repairedPic.getModelVersion());
                        pic.setNegative_prompt(EditPaintingActivity.this.repairedPic.getNegative_prompt());
                        if (TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getExecuteStyle())) {
                            pic.setExecuteStyle("");
                        } else {
                            pic.setExecuteStyle(EditPaintingActivity.this.repairedPic.getExecuteStyle());
                        }
                        pic.setSameId(EditPaintingActivity.this.repairedPic.getSameId());
                        pic.setVideoConfig(EditPaintingActivity.this.repairedPic.getVideoConfig());

                        pic.setUserId(EditPaintingActivity.this.repairedPic.getUserId());
                        pic.setShape(EditPaintingActivity.this.repairedPic.getShape());
                        pic.setGenerateCount(EditPaintingActivity.this.repairedPic.getGenerateCount());
                        pic.setCostPoints(EditPaintingActivity.this.repairedPic.getCostPoints());
                        pic.setNotVipCostPoints(EditPaintingActivity.this.repairedPic.getNotVipCostPoints());
                        pic.setControlNetType(EditPaintingActivity.this.repairedPic.getControlNetType());
                        pic.setOutlineType(EditPaintingActivity.this.repairedPic.getOutlineType());
                        // Resource type 4 gets one title text and every other type the general
                        // one.
                        if (EditPaintingActivity.this.repairedPic.getResourceType()==4) {
                            pic.setTitle("图绘");
                        } else {
                            pic.setTitle("生成画作");

                        }
                        DebugLog.info("插入数据库" + pic.getPaintingsId());

                        // Only a positive generateCount inserts the row. runMidjourneyButton's -1
                        // skips it, while startGenerate and runMidjourneyCustom pass 1.
                        if (generateCount > 0) {
                            RepairedPicDao.getInstance().insertPic(pic);
                        }

                        EditPaintingActivity.this.submitTask(EditPaintingActivity.this.repairedPic.getControlNetType(), generateCount, isAdWatched);

                    }
                    break;
                    // Resets the tip dialog's progress text. For the ad dialog, the hint depends
                    // on SessionState.isPendingRefresh.
                    case msgProcessing: {
                        if (EditPaintingActivity.this.tipDialog != null) {
                            EditPaintingActivity.this.tipDialog.setProcessText("正在制作中");
                            EditPaintingActivity.this.tipDialog.updateStatus(EditPaintingActivity.this.getString(R.string.paintings_msg));
                        }
                        if (EditPaintingActivity.this.paintingsAdDialog != null) {
                            if (SessionState.isPendingRefresh){
                                EditPaintingActivity.this.paintingsAdDialog.setHintText("看广告立即获得一次免费制作机会");

                            }else {
                                EditPaintingActivity.this.paintingsAdDialog.setHintText("成为会员畅享专属特权");
                            }
                        }
                    }
                    break;
                    // 重绘完成，更新按钮信息
                    case 279: {
                        // Merges returned sub-buttons into the stored info. arg1 picks the
                        // first-level button, whose children are replaced by the returned buttons,
                        // shown through setSendButtons with the user's cost, given the returned
                        // id, and saved to the row.
                        EditPaintingActivity.this.dismissDialogs();
                        AppConfig.isOfflineCacheEnabled = false;
                        int indexType = msg.arg1;
                        // workingDialog is dismissed without a null check, so this message
                        // expects the dialog to exist.
                        workingDialog.dismissDialog();
                        TextToImagInfo textToImagInfo = (TextToImagInfo) msg.obj;
                        String midjourneyInfo = textToImagInfo.getMidjourney_info();
                        if (!TextUtils.isEmpty(midjourneyInfo) && EditPaintingActivity.this.repairedPic!=null && !TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getMidjourney_info())) {
                            Gson gson = new Gson();


                            MjButtonsInfo buttonsInfo = gson.fromJson(midjourneyInfo, MjButtonsInfo.class);
                            //获取原标记
                            String midjourney_info = EditPaintingActivity.this.repairedPic.getMidjourney_info();
                            MjButtonsInfo buttonsInfo1 = gson.fromJson(midjourney_info, MjButtonsInfo.class);

                            // An index at or past the first-level size, for example arg1 2 with
                            // two entries, skips the merge, but the stored JSON is still written
                            // back.
                            if (indexType < buttonsInfo1.getButtons().size()) {
                                buttonsInfo1.getButtons().get(indexType).setButtons(buttonsInfo.getButtons());
                            }

                            if (indexType < buttonsInfo1.getButtons().size() && buttonsInfo1.getButtons().get(indexType).getButtons()!=null) {
                                int costPointsForCurrentUser = UserSessionManager.isVip() ? EditPaintingActivity.this.repairedPic.getCostPoints() : EditPaintingActivity.this.repairedPic.getNotVipCostPoints();
                                setSendButtons(buttonsInfo1.getButtons().get(indexType).getButtons(),costPointsForCurrentUser);

                                for (int i = 0; i <buttonsInfo1.getButtons().get(indexType).getButtons().size() ; i++) {
                                    buttonsInfo1.getButtons().get(indexType).getButtons().get(i).setId(buttonsInfo.getId());
                                }
                            }
                            Gson gson2 = new Gson();
                            String json = gson2.toJson(buttonsInfo1);
                            EditPaintingActivity.this.repairedPic.setMidjourney_info(json);
                            RepairedPicDao.getInstance().updateMidjourneyInfo(EditPaintingActivity.this.repairedPic.getPaintingsId(),json);

                        }


                    }
                    break;
                    // Builds a STARTED row of resource type 3 for a redraw from currentModel,
                    // modelName and title. It copies imagePath to a new repaired_befor file kept
                    // in beforePath, inserts the row and then submits the Redraw task with 0 and
                    // 0.
                    case msgRedrawStarted: {
                        paintingsId = (String) msg.obj;
                        RepairedPIC pic = new RepairedPIC();
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.setUpdateTime(System.currentTimeMillis());
                        pic.setPaintingsStatus("STARTED");
                        pic.setPaintingsId(paintingsId);
                        pic.setKeyWords(EditPaintingActivity.this.title);
                        pic.setDescribe(EditPaintingActivity.this.modelName);
                        pic.setResourceType(3);
                        if (EditPaintingActivity.this.currentModel != null) pic.setModelVersion(EditPaintingActivity.this.currentModel.getModelVersion());
                        pic.setShape(EditPaintingActivity.this.shape);
                        // beforePath is kept on the activity so that msgRedrawResult can give the
                        // finished row the same original image.
                        if (EditPaintingActivity.this.imagePath != null) {
                            beforePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png")
                                    .getAbsolutePath();
                            FileUtil.copyFile(EditPaintingActivity.this.imagePath, beforePath);
                            pic.setOriginal_path(beforePath);
                        } else {
                            pic.setOriginal_path(null);
                        }
                        pic.setResourceType(3);
                        pic.setDescribe(EditPaintingActivity.this.modelName);
                        if (EditPaintingActivity.this.currentModel!=null) {
                            pic.setModelName(EditPaintingActivity.this.currentModel.getModelName());
                            try {
                                // modelId is stored as JSON with id, modelInitParam and name. When
                                // a JSON error occurs the row keeps no model id.
                                JSONObject json = new JSONObject();
                                json.put("id", Integer.valueOf(EditPaintingActivity.this.currentModel.getId()));
                                json.put("modelInitParam", EditPaintingActivity.this.currentModel.getModelInitParam());
                                json.put("name", EditPaintingActivity.this.currentModel.getModelName());
                                pic.setModelId(json.toString());

                            } catch (JSONException e) {

                            }
                            pic.setGenerateCount(EditPaintingActivity.this.currentModel.getGenerateCount());

                            pic.setCostPoints(EditPaintingActivity.this.currentModel.getCostPoints());
                            pic.setNotVipCostPoints(EditPaintingActivity.this.currentModel.getNotVipCostPoints());
                        }
                        if (EditPaintingActivity.this.aiFunctionInfo!=null) {
                            // Only mode position 1 copies the control message, with each
                            // input_image blanked through the shared arg objects.
                            if (brushColor==1) {
                                String controlNet = EditPaintingActivity.this.aiFunctionInfo.getControlNeMsg();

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

                                            pic.setControlNet(outputJsonString);
                                        }
                                    } catch (JSONException e) {

                                    }
                                }
                            }
                        }

                        // aiFunctionName, set by PaintingTask from the prompt, becomes the row's
                        // init_img and its title.
                        if (!TextUtils.isEmpty(getAiFunctionName(EditPaintingActivity.this))) {
                            pic.setInit_img(getAiFunctionName(EditPaintingActivity.this));
                        }
                        if (EditPaintingActivity.this.currentModel != null) pic.setModelVersion(EditPaintingActivity.this.currentModel.getModelVersion());
                        pic.setAdditional_img(EditPaintingActivity.this.resultPath);
                        pic.setShape(EditPaintingActivity.this.shape);
                        if (EditPaintingActivity.this.aiFunctionInfo!=null && brushColor==1) {
                            pic.setControlNetType("4");
                            pic.setOutlineType(EditPaintingActivity.this.aiFunctionInfo.getMaskType());
                        } else {
                            pic.setControlNetType("0");
                        }
                        pic.setEnhance(true);
                        pic.setNicety(true);
                        pic.setPaintingsTitle(EditPaintingActivity.this.aiFunctionName);
                        pic.setEnhance(true);
                        pic.setNicety(true);
                        if (!TextUtils.isEmpty(aiDescribe)) {
                            pic.setAiDescribe(aiDescribe);
                        }
                        // aiDescribe is reset after use, so the next PaintingTask adds no prefix
                        // unless the model dialog supplies one again.
                        aiDescribe = "";
                        RepairedPicDao.getInstance().insertPic(pic);
                        EditPaintingActivity.this.submitTask("Redraw", 0, 0);
                    }
                    break;
                    // Handles a finished redraw. It saves the returned images and extra image and
                    // builds a SUCCESS row with the same model and control fields as
                    // msgRedrawStarted. In the foreground the row is updated and the result
                    // opened; otherwise the broadcast is sent.
                    case msgRedrawResult: {
                        EditPaintingActivity.this.dismissDialogs();
                        RepairedPIC pic = new RepairedPIC();
                        //保存图片位置
                        TextToImagInfo textToImagInfo = (TextToImagInfo) msg.obj;

                        if (textToImagInfo.getImage_list()!=null) {
                            List<String> path = new ArrayList<>();
                            for (int i = 0; i < textToImagInfo.getImage_list().size(); i++) {
                                String s = textToImagInfo.getImage_list().get(i);
                                // bitmap2 ends as the last decoded image, and its size is recorded
                                // on the row.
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
                            pic.setKeyWords(EditPaintingActivity.this.title);
                            pic.setResourceType(3);
                            if  (textToImagInfo.getMeta_data()!=null) {
                                pic.setMeta_data(textToImagInfo.getMeta_data());
                            }
                            if (!TextUtils.isEmpty(textToImagInfo.getAdditional_img()) && !textToImagInfo.getAdditional_img().equals("null")) {
                                Bitmap decodeBase64Bitmap = BitmapUtils.decodeBase64Bitmap(textToImagInfo.getAdditional_img());
                                //保存附加图片
                                EditPaintingActivity.this.resultPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodeBase64Bitmap, EditPaintingActivity.this.resultPath);

                            }
                            pic.setDescribe(EditPaintingActivity.this.modelName);
                            // beforePath is the copy made when this redraw started. It stays null
                            // if no image path existed then.
                            if (beforePath!=null) {
                                pic.setOriginal_path(beforePath);
                            } else {
                                pic.setOriginal_path(null);
                            }
                            if (EditPaintingActivity.this.currentModel!=null) {
                                pic.setModelName(EditPaintingActivity.this.currentModel.getModelName());
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("id", Integer.valueOf(EditPaintingActivity.this.currentModel.getId()));
                                    json.put("modelInitParam", EditPaintingActivity.this.currentModel.getModelInitParam());
                                    json.put("name", EditPaintingActivity.this.currentModel.getModelName());
                                    pic.setModelId(json.toString());

                                } catch (JSONException e) {

                                }
                                pic.setGenerateCount(EditPaintingActivity.this.currentModel.getGenerateCount());

                                pic.setCostPoints(EditPaintingActivity.this.currentModel.getCostPoints());
                                pic.setNotVipCostPoints(EditPaintingActivity.this.currentModel.getNotVipCostPoints());
                            }
                            if (EditPaintingActivity.this.aiFunctionInfo!=null) {
                                if (brushColor==1) {
                                    String controlNet = EditPaintingActivity.this.aiFunctionInfo.getControlNeMsg();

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
                            if (EditPaintingActivity.this.currentModel != null) pic.setModelVersion(EditPaintingActivity.this.currentModel.getModelVersion());
                            pic.setAdditional_img(EditPaintingActivity.this.resultPath);
                            pic.setShape(EditPaintingActivity.this.shape);
                            if (EditPaintingActivity.this.aiFunctionInfo!=null && brushColor==1) {
                                pic.setControlNetType("4");
                                pic.setOutlineType(EditPaintingActivity.this.aiFunctionInfo.getMaskType());
                            } else {
                                pic.setControlNetType("0");
                            }
                            pic.setEnhance(true);
                            pic.setNicety(true);
                            pic.setPaintingsTitle(EditPaintingActivity.this.aiFunctionName);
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
                            // Unlike the generate result, this branch does not clear the busy
                            // flag.
                            if (AppTu.getInstance().getAppContext() == EditPaintingActivity.this || AppUtil.checkForegroundState(EditPaintingActivity.this)) {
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
                                EditPaintingActivity.this.resultPath = null;
                            } else {
                                DebugLog.info("执行广播");
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(intent,null);

                            }

                        } else {
                            // A missing image list becomes msgFailure with the default arg1 of 0.
                            Message replyMessage = getHandler(EditPaintingActivity.this).obtainMessage();
                            replyMessage.obj = "后台优化更新中,请稍后再试~";
                            replyMessage.what = msgFailure;
                            getHandler(EditPaintingActivity.this).sendMessage(replyMessage);
                        }

                        // adWatched is cleared once the result has been handled, in every branch.
                        adWatched = false;

                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public final void initViews2() {
    }
    public ModelInfo defaultModel;
    public String styleName;
    public String originalPath;
    public Bitmap bitmap2;
    public ConstraintLayout constraintLayout;
    public String faceswapPath = null;
    public int firstRequestCode;
    public int secondRequestCode;
    public int thirdRequestCode;
    public int fourthRequestCode;
    public int fifthRequestCode;
    public int sixthRequestCode;
    public int seventhRequestCode;
    public int imageCount;
    public List<AIFunctionInfo> aiFunctionList;
    public int currentIndex;
    public List<SendTypeInfo> sendTypeList;
    public String selectedShape;
    public int shape;
    /**
     * One-shot flag passed to textToImage by the button, custom and PaintingTask paths, and
     * cleared after each call returns.
     */
    public boolean regenerate;
    public int resultCode;

    /**
     * Looks up the row views of send_item_layout once, so binds can reuse them. Both adapters use
     * this holder.
     * This holder looks up the item's child views once, so rebinding does not search the view tree
     * again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public TextView pointsTip;
        public ImageView paintingImage;
        public TextView messageText;
        public ImageView illustrateImage;

        public Holder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cli_pain);
            pointsTip = itemView.findViewById(R.id.tv_points_tip);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            messageText = itemView.findViewById(R.id.tv_msg);
            illustrateImage = itemView.findViewById(R.id.iv_model_illustrate);
        }
    }

    public class UiHandler extends Handler {
        public WeakReference<EditPaintingActivity> activityRef;

        /**
         * Holds only a weak reference and overrides nothing, so messages sent to it reach the
         * empty default handleMessage.
         */
        public UiHandler(EditPaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Fills sendRecycler. An item built by setSendButtons carries a sub-button, and a tap sends it
     * through runMidjourneyCustom. An item without one opens AIPaintingActivity with a function
     * chosen by the item's position.
     */
    public class SendAdapter extends RecyclerView.Adapter<Holder> {

        public List<SendTypeInfo> items = new ArrayList<>();
        /**
         * Guards items so that clear-and-refill in setItems and reads in binding and counting do
         * not overlap.
         */
        public final Object lock = new Object();

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
            synchronized (lock) {
                // A position outside the list is logged and the row is left unbound.
                if (position < 0 || position >= items.size()) {
                    Log.e("SendAdapter", "onBindViewHolder: position out of bounds, position=" + position + ", size=" + items.size());
                    return;
                }
                final SendTypeInfo info = items.get(position);
                holder.paintingImage.setImageResource(info.getIvPath());
                holder.messageText.setText(info.getMsg());
                // The points label appears only on sub-button items while batchCount is above 0.
                // For example, a batchCount of 5 shows 5 with the points unit.
                if (info.getMjButtonsInfo() != null && batchCount > 0) {
                    holder.pointsTip.setVisibility(View.VISIBLE);
                    holder.pointsTip.setText(String.format("%d积分", batchCount));
                } else {
                    holder.pointsTip.setVisibility(View.GONE);
                }
                // The listener captures the position bound here, and the switch below uses that
                // value.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.getMjButtonsInfo() != null) {
                            EditPaintingActivity activity = EditPaintingActivity.this;
                            activity.runMidjourneyCustom(activity.repairedPic, info.getMjButtonsInfo().getId(), info.getMjButtonsInfo().getCustomId(), info.getMjButtonsInfo().getName());
                        } else {
                            Intent intent = new Intent(EditPaintingActivity.this, AIPaintingActivity.class);
                            RepairedPIC picture = new RepairedPIC();
                            String path = null;
                            intent.putExtra("JUMP_TYPE", 0);
                            AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                            // Modes 2 and 3 take the original path and the faceswap path as their source
                            switch (position) {
                                // Positions 0 to 3 open AIPaintingActivity with function types 0,
                                // 7, 4 and 2. Any other position builds the intent but starts
                                // nothing.
                                case 0:
                                    intent.putExtra("INIT_FUNCATION_TYPE", 0);
                                    // Mode 0 takes the banner's entry from the image list. It
                                    // falls back to getPath when the list is empty or the index is
                                    // out of range, for example bannerPosition 2 with two entries.
                                    // Mode 1 takes the additional image.
                                    if (EditPaintingActivity.this.mode == 0) {
                                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                            List<String> list = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>(){}.getType());
                                            if (list != null && list.size() > 0 && EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < list.size()) {
                                                path = list.get(EditPaintingActivity.this.bannerPosition);
                                            } else {
                                                path = EditPaintingActivity.this.repairedPic.getPath();
                                            }
                                        } else {
                                            path = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else if (EditPaintingActivity.this.mode == 1) {
                                        path = EditPaintingActivity.this.repairedPic.getAdditional_img();
                                    } else if (EditPaintingActivity.this.mode == 2) {
                                        path = EditPaintingActivity.this.repairedPic.getOriginal_path();
                                    } else if (EditPaintingActivity.this.mode == 3) {
                                        path = EditPaintingActivity.this.repairedPic.getFaceswap();
                                    }
                                    // A fresh RepairedPIC holding only the chosen path and the
                                    // model settings goes to the store for the new screen.
                                    picture.setOriginal_path(path);
                                    picture.setModelVersion(EditPaintingActivity.this.repairedPic.getModelVersion());
                                    picture.setModelId(EditPaintingActivity.this.repairedPic.getModelId());
                                    picture.setModelName(EditPaintingActivity.this.repairedPic.getModelName());
                                    picture.setLoralId(EditPaintingActivity.this.repairedPic.getLoralId());
                                    picture.setLoraRate(EditPaintingActivity.this.repairedPic.getLoraRate());
                                    picture.setLoraTag(EditPaintingActivity.this.repairedPic.getLoraTag());
                                    RepairedPicStore.getInstance().setRepairedPic(picture);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent.putExtra("INIT_FUNCATION_TYPE", 7);
                                    if (EditPaintingActivity.this.mode == 0) {
                                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                            List<String> list = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>(){}.getType());
                                            if (list != null && list.size() > 0 && EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < list.size()) {
                                                path = list.get(EditPaintingActivity.this.bannerPosition);
                                            } else {
                                                path = EditPaintingActivity.this.repairedPic.getPath();
                                            }
                                        } else {
                                            path = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else if (EditPaintingActivity.this.mode == 1) {
                                        path = EditPaintingActivity.this.repairedPic.getAdditional_img();
                                    } else if (EditPaintingActivity.this.mode == 2) {
                                        path = EditPaintingActivity.this.repairedPic.getOriginal_path();
                                    } else if (EditPaintingActivity.this.mode == 3) {
                                        path = EditPaintingActivity.this.repairedPic.getFaceswap();
                                    }
                                    picture.setOriginal_path(path);
                                    picture.setModelVersion(EditPaintingActivity.this.repairedPic.getModelVersion());
                                    picture.setModelId(EditPaintingActivity.this.repairedPic.getModelId());
                                    picture.setModelName(EditPaintingActivity.this.repairedPic.getModelName());
                                    picture.setLoralId(EditPaintingActivity.this.repairedPic.getLoralId());
                                    picture.setLoraRate(EditPaintingActivity.this.repairedPic.getLoraRate());
                                    picture.setLoraTag(EditPaintingActivity.this.repairedPic.getLoraTag());
                                    RepairedPicStore.getInstance().setRepairedPic(picture);
                                    startActivity(intent);
                                    break;
                                case 2:
                                    intent.putExtra("INIT_FUNCATION_TYPE", 4);
                                    if (EditPaintingActivity.this.mode == 0) {
                                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                            List<String> list = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>(){}.getType());
                                            if (list != null && list.size() > 0 && EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < list.size()) {
                                                path = list.get(EditPaintingActivity.this.bannerPosition);
                                            } else {
                                                path = EditPaintingActivity.this.repairedPic.getPath();
                                            }
                                        } else {
                                            path = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else if (EditPaintingActivity.this.mode == 1) {
                                        path = EditPaintingActivity.this.repairedPic.getAdditional_img();
                                    } else if (EditPaintingActivity.this.mode == 2) {
                                        path = EditPaintingActivity.this.repairedPic.getOriginal_path();
                                    } else if (EditPaintingActivity.this.mode == 3) {
                                        path = EditPaintingActivity.this.repairedPic.getFaceswap();
                                    }
                                    picture.setOriginal_path(path);
                                    picture.setModelVersion(EditPaintingActivity.this.repairedPic.getModelVersion());
                                    picture.setModelId(EditPaintingActivity.this.repairedPic.getModelId());
                                    picture.setModelName(EditPaintingActivity.this.repairedPic.getModelName());
                                    picture.setLoralId(EditPaintingActivity.this.repairedPic.getLoralId());
                                    picture.setLoraRate(EditPaintingActivity.this.repairedPic.getLoraRate());
                                    picture.setLoraTag(EditPaintingActivity.this.repairedPic.getLoraTag());
                                    RepairedPicStore.getInstance().setRepairedPic(picture);
                                    startActivity(intent);
                                    break;
                                case 3:

                                    intent.putExtra("INIT_FUNCATION_TYPE", 2);
                                    if (EditPaintingActivity.this.mode == 0) {
                                        if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                            List<String> list = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>(){}.getType());
                                            if (list != null && list.size() > 0 && EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < list.size()) {
                                                path = list.get(EditPaintingActivity.this.bannerPosition);
                                            } else {
                                                path = EditPaintingActivity.this.repairedPic.getPath();
                                            }
                                        } else {
                                            path = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else if (EditPaintingActivity.this.mode == 1) {
                                        path = EditPaintingActivity.this.repairedPic.getAdditional_img();
                                    } else if (EditPaintingActivity.this.mode == 2) {
                                        path = EditPaintingActivity.this.repairedPic.getOriginal_path();
                                    } else if (EditPaintingActivity.this.mode == 3) {
                                        path = EditPaintingActivity.this.repairedPic.getFaceswap();
                                    }
                                    picture.setOriginal_path(path);
                                    picture.setModelVersion(EditPaintingActivity.this.repairedPic.getModelVersion());
                                    picture.setModelId(EditPaintingActivity.this.repairedPic.getModelId());
                                    picture.setModelName(EditPaintingActivity.this.repairedPic.getModelName());
                                    picture.setLoralId(EditPaintingActivity.this.repairedPic.getLoralId());
                                    picture.setLoraRate(EditPaintingActivity.this.repairedPic.getLoraRate());
                                    picture.setLoraTag(EditPaintingActivity.this.repairedPic.getLoraTag());
                                    RepairedPicStore.getInstance().setRepairedPic(picture);
                                    startActivity(intent);
                                    break;
                            }
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_item_layout, null, false);
            return new Holder(view);
        }

        /**
         * notifyDataSetChanged is called after the lock is released, once the copy is complete.
         */
        public void setItems(List<SendTypeInfo> list) {
            synchronized (this.lock) {
                this.items.clear();
                if (list != null) {
                    this.items.addAll(list);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            synchronized (this.lock) {
                return items.size();
            }
        }
    }
    /**
     * Adapter for the send type list; lock guards items between replaceItems and getItemCount.
     * This adapter lists the actions offered for the current painting. Each item's type picks what
     * a tap does, and brushColor marks which item is highlighted.
     * Declares the same item list and lock fields as SendAdapter, with rows of the same Holder
     * type.
     */
    public class MoreAdapter extends RecyclerView.Adapter<Holder> {

        public List<SendTypeInfo> items = new ArrayList<SendTypeInfo>();
        public final Object lock = new Object();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_item_layout, null, false);
            return new Holder(view);
        }


        /**
         * Same copy-under-lock pattern as setItems. Null is treated as an empty list.
         */
        public void replaceItems(List<SendTypeInfo> newItems) {
            synchronized (lock) {
                items.clear();
                if (newItems != null) {
                    items.addAll(newItems);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            synchronized (lock) {
                return items.size();
            }
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            synchronized (lock) {
                // 检查position是否在有效范围内
                if (position < 0 || position >= items.size()) {
                    Log.e("MoreAdapter", "onBindViewHolder: position out of bounds, position=" + position + ", size=" + items.size());
                    return;
                }

                SendTypeInfo info = items.get(position);
                holder.paintingImage.setImageResource(info.getIvPath());
                holder.messageText.setText(info.getMsg());

                holder.pointsTip.setVisibility(View.GONE);

                // The item whose position equals brushColor gets the selected background and green
                // text, and every other item is reset, because rows are reused.
                if (brushColor == position) {
                    holder.itemLayout.setBackgroundResource(R.drawable.background_selected);
                    holder.messageText.setTextColor(getResources().getColor(R.color.green));
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.background_normal);
                    holder.messageText.setTextColor(getResources().getColor(R.color.tv_color));
                }
                // Type 11 items show an info icon whose tap shows commonDialog when it is set.
                if (info.getType() == 11) {
                    holder.illustrateImage.setVisibility(View.VISIBLE);
                    holder.illustrateImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (EditPaintingActivity.this.commonDialog != null) EditPaintingActivity.this.commonDialog.show();
                        }
                    });
                } else {
                    holder.illustrateImage.setVisibility(View.GONE);
                }

                // The item's type, not its position, selects the action. Type 11 and any other
                // unlisted type do nothing on tap.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (info.getType()) {
                            case 0:
                            {
                                // Type 0 refreshes the model dialog from recentModelList and
                                // returns the doodle view to edit mode with the zoomer off, hiding
                                // the brush panel and seek bar.
                                if (modelDialog != null && AppConfig.recentModelList != null && AppConfig.recentModelList.size() > 0) {
                                    if (EditPaintingActivity.this.selectedModel != null) {
                                        boolean isExist = false;
                                        for (int i = 0; i < AppConfig.recentModelList.size(); i++) {
                                            if (AppConfig.recentModelList.get(i) != null) {
                                                if (AppConfig.recentModelList.get(i).getId().equals(EditPaintingActivity.this.selectedModel.getId())) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isExist) {
                                            if (AppConfig.recentModelList.size() > 0) {
                                                EditPaintingActivity.this.selectedModel = AppConfig.recentModelList.get(0);
                                            }
                                        }
                                    } else {
                                        if (AppConfig.recentModelList.size() > 0) {
                                            EditPaintingActivity.this.selectedModel = AppConfig.recentModelList.get(0);
                                        }
                                    }
                                    modelDialog.setModels(AppConfig.recentModelList, EditPaintingActivity.this.selectedModel);
                                }

                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setZoomerEnabled(false);
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setEditMode(true);
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).refresh();
                                EditPaintingActivity.this.controlLayout.setVisibility(View.GONE);
                                EditPaintingActivity.this.sizeSeekBar.setVisibility(View.GONE);
                                // Storing the position and refreshing the grid moves the highlight
                                // and changes which generate branch the make button takes.
                                brushColor = position;
                                notifyDataSetChanged();
                            }
                            break;
                            // Enlarges the file at imagePath on the pool. The result or the error
                            // comes back as msgAmplifyResult or msgAmplifyFailed, and both dismiss
                            // workingDialog.
                            case 1: {
                                EditPaintingActivity.this.workingDialog.setHintText("正在高清放大中");
                                EditPaintingActivity.this.workingDialog.showDialog();
                                ThreadPoolOperator.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            TextToImageInfo result = MeituApi.getInstance().amplifyImage(EditPaintingActivity.this.imagePath);
                                            result.setTaskId(EditPaintingActivity.this.imagePath);
                                            Message msg = new Message();
                                            // msgAmplifyResult carries the TextToImageInfo in obj
                                            // and the tab index in arg1. The task id is
                                            // overwritten with the picture name before posting, so
                                            // the handler receives the name used for the request.
                                            msg.what = msgAmplifyResult;
                                            msg.obj = result;
                                            msg.arg1 = EditPaintingActivity.this.bannerPosition;
                                            EditPaintingActivity.getHandler(EditPaintingActivity.this).sendMessage(msg);
                                        } catch (AppException appException) {
                                            Message msg_2 = new Message();
                                            msg_2.what = msgAmplifyFailed;
                                            msg_2.obj = appException.getMessage();
                                            EditPaintingActivity.getHandler(EditPaintingActivity.this).sendMessage(msg_2);
                                        }
                                    }
                                });
                            }

                            break;
                            case 2:// 更多细节
                            {
                                // The explanation dialog appears only while SHOW_NICETY_DIALOG is
                                // true, and the flag is cleared before it is shown. Its back
                                // action and the direct path run the same balance check.
                                if (AppPrefs.getInstance().getBoolean("SHOW_NICETY_DIALOG")) {
                                    AppPrefs.getInstance().put("SHOW_NICETY_DIALOG", Boolean.FALSE);
                                    new OptimizeDialog(EditPaintingActivity.this, "更多细节", "提高画作1.5倍长宽比（分辨率），使图片小细节更加精致，适用于真人画风的画作。", new OptimizeDialog.Callback() {
                                        @Override
                                        public void onBack() {
                                            int cannotPayPoints = UserSessionManager.isVip() ? EditPaintingActivity.this.repairedPic.getCostPoints() : EditPaintingActivity.this.repairedPic.getNotVipCostPoints();
                                            if (UserSessionManager.getCurrentUser().getDiamonds() >= cannotPayPoints){
                                                EditPaintingActivity.this.checkBindPhone();
                                            }else {
                                                EditPaintingActivity.this.openPayVip(1, "更多细节");
                                            }
                                        }
                                    }).show();
                                } else {
                                    // A balance at least equal to the user's cost goes on to
                                    // checkBindPhone. For example, a cost of 10 proceeds with a
                                    // balance of 10 but opens the pay screen with 9.
                                    int cannotPayPoints = UserSessionManager.isVip() ? EditPaintingActivity.this.repairedPic.getCostPoints() : EditPaintingActivity.this.repairedPic.getNotVipCostPoints();
                                    if (UserSessionManager.getCurrentUser().getDiamonds() >= cannotPayPoints){
                                        EditPaintingActivity.this.checkBindPhone();
                                    }else {
                                        EditPaintingActivity.this.openPayVip(1, "更多细节");
                                    }
                                }


                            }

                            break;
                            case 3:

                                // Opens the extend screen with the banner index and puts the
                                // current picture in the store for it.
                                Intent intent_select = new Intent(EditPaintingActivity.this, AIExtendActivity.class);
                                intent_select.putExtra("JUMP_TYPE", 0);
                                intent_select.putExtra("selectPositionItem", EditPaintingActivity.this.bannerPosition);
                                RepairedPicStore.getInstance().setRepairedPic(EditPaintingActivity.this.repairedPic);
                                startActivity(intent_select);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                break;

                            case 4:// AI换脸
                                Intent intent_face = new Intent(EditPaintingActivity.this, AIFaceActivity.class);
                                intent_face.putExtra("JUMP_TYPE", 0);
                                intent_face.putExtra("selectPositionItem", EditPaintingActivity.this.bannerPosition);
                                intent_face.putExtra("TaskId", EditPaintingActivity.this.repairedPic.getPaintingsId());

                                String startPath_2;
                                // Same banner-or-getPath choice as SendAdapter's mode 0, used as
                                // the face-swap target.
                                if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < smallList.size()) {
                                            startPath_2 = smallList.get(EditPaintingActivity.this.bannerPosition);
                                        } else {
                                            startPath_2 = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else {
                                        startPath_2 = EditPaintingActivity.this.repairedPic.getPath();
                                    }
                                } else {
                                    startPath_2 = EditPaintingActivity.this.repairedPic.getPath();
                                }
                                intent_face.putExtra("targetPath", startPath_2);

                                RepairedPicStore.getInstance().setRepairedPic(EditPaintingActivity.this.repairedPic);
                                startActivity(intent_face);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                break;
                            case 5:
                                // DaubActivity returns through onActivityResult, which reloads the
                                // image when the result is OK.
                                Intent intent_change = new Intent(EditPaintingActivity.this, DaubActivity.class);

                                String startPath;

                                if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < smallList.size()) {
                                            startPath = smallList.get(EditPaintingActivity.this.bannerPosition);
                                        } else {
                                            startPath = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else {
                                        startPath = EditPaintingActivity.this.repairedPic.getPath();
                                    }
                                } else {
                                    startPath = EditPaintingActivity.this.repairedPic.getPath();
                                }
                                intent_change.putExtra("originalPath", startPath);
                                intent_change.putExtra("TaskId", EditPaintingActivity.this.repairedPic.getPaintingsId());
                                intent_change.putExtra("bannerPosition", EditPaintingActivity.this.bannerPosition);
                                // Cases 5 and 7 use the same request code, REQ_CHANGE_BACK. The
                                // result cannot tell which of the two screens returned.
                                startActivityForResult(intent_change, REQ_CHANGE_BACK);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                break;

                            case 6:// 添加水印
                                // The watermark screen gets the metadata and the image path as
                                // extras. The store is not set for it.
                                Intent intent_mark = new Intent(EditPaintingActivity.this, AddWaterActivity.class);
                                String startPath2;
                                if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < smallList.size()) {
                                            startPath2 = smallList.get(EditPaintingActivity.this.bannerPosition);
                                        } else {
                                            startPath2 = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else {
                                        startPath2 = EditPaintingActivity.this.repairedPic.getPath();
                                    }
                                } else {
                                    startPath2 = EditPaintingActivity.this.repairedPic.getPath();
                                }
                                intent_mark.putExtra("meta_data", EditPaintingActivity.this.repairedPic.getMeta_data());
                                intent_mark.putExtra("originalPath", startPath2);

                                startActivity(intent_mark);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);

                                break;

                            case 7:
                                Intent intent = new Intent(EditPaintingActivity.this, PaintingEditActivity.class);
                                intent.putExtra("meta_data", EditPaintingActivity.this.repairedPic.getMeta_data());

                                String startPath_3;

                                if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < smallList.size()) {
                                            startPath_3 = smallList.get(EditPaintingActivity.this.bannerPosition);
                                        } else {
                                            startPath_3 = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else {
                                        startPath_3 = EditPaintingActivity.this.repairedPic.getPath();
                                    }
                                } else {
                                    startPath_3 = EditPaintingActivity.this.repairedPic.getPath();
                                }
                                intent.putExtra("originalPath", startPath_3);
                                intent.putExtra("TaskId", EditPaintingActivity.this.repairedPic.getPaintingsId());
                                startActivityForResult(intent, REQ_CHANGE_BACK);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                break;
                            // The text screen gets the metadata and the banner image path, as the
                            // watermark screen does.
                            case 8: {
                                Intent intent_test = new Intent(EditPaintingActivity.this, AddTestActivity.class);
                                String startPath3;
                                if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < smallList.size()) {
                                            startPath3 = smallList.get(EditPaintingActivity.this.bannerPosition);
                                        } else {
                                            startPath3 = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else {
                                        startPath3 = EditPaintingActivity.this.repairedPic.getPath();
                                    }
                                } else {
                                    startPath3 = EditPaintingActivity.this.repairedPic.getPath();
                                }
                                intent_test.putExtra("meta_data", EditPaintingActivity.this.repairedPic.getMeta_data());
                                intent_test.putExtra("originalPath", startPath3);
                                startActivity(intent_test);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            }
                            break;


                            case 9: {
                                // Type 9 refreshes the model dialog from AppConfig.modelList
                                // instead of recentModelList, using the same keep-or-first rule.
                                if (modelDialog != null && AppConfig.modelList != null && AppConfig.modelList.size() > 0) {
                                    if (EditPaintingActivity.this.selectedModel != null) {
                                        boolean isExist = false;
                                        for (int i = 0; i < AppConfig.modelList.size(); i++) {
                                            if (AppConfig.modelList.get(i) != null) {
                                                if (AppConfig.modelList.get(i).getId().equals(EditPaintingActivity.this.selectedModel.getId())) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isExist) {
                                            if (AppConfig.modelList.size() > 0) {
                                                EditPaintingActivity.this.selectedModel = AppConfig.modelList.get(0);
                                            }
                                        }
                                    } else {
                                        if (AppConfig.modelList.size() > 0) {
                                            EditPaintingActivity.this.selectedModel = AppConfig.modelList.get(0);
                                        }
                                    }
                                    modelDialog.setModels(AppConfig.modelList, EditPaintingActivity.this.selectedModel);
                                }
                                // This enters paint mode: brush pen, hand-write shape and the
                                // transparent colour resource, with the eraser's background
                                // cleared and the brush given iv_bg. The brush panel and
                                // seek bar are made visible.
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setZoomerEnabled(true);
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setEditMode(false);
                                EditPaintingActivity.this.resultImageView.setBackground(null);
                                EditPaintingActivity.this.previewImageView.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setPen(PenType.BRUSH);
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                                EditPaintingActivity.getDoodleView(EditPaintingActivity.this).setShape(DoodleShape.HAND_WRITE);
                                EditPaintingActivity.this.controlLayout.setVisibility(View.VISIBLE);
                                EditPaintingActivity.this.sizeSeekBar.setVisibility(View.VISIBLE);
                                brushColor = position;
                                notifyDataSetChanged();
                            }
                            break;

                            case 10: // AI视频
                            {
                                // A fresh RepairedPIC holding only the start image goes in the
                                // date extra rather than the store.
                                Intent intent_video = new Intent(EditPaintingActivity.this, AIVideoActivity.class);
                                RepairedPIC repairedPIC = new RepairedPIC();
                                String startPath4;
                                if (!TextUtils.isEmpty(EditPaintingActivity.this.repairedPic.getImage_list())) {
                                    List<String> smallList = new Gson().fromJson(EditPaintingActivity.this.repairedPic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    if (smallList != null && smallList.size() > 0) {
                                        if (EditPaintingActivity.this.bannerPosition >= 0 && EditPaintingActivity.this.bannerPosition < smallList.size()) {
                                            startPath4 = smallList.get(EditPaintingActivity.this.bannerPosition);
                                        } else {
                                            startPath4 = EditPaintingActivity.this.repairedPic.getPath();
                                        }
                                    } else {
                                        startPath4 = EditPaintingActivity.this.repairedPic.getPath();
                                    }
                                } else {
                                    startPath4 = EditPaintingActivity.this.repairedPic.getPath();
                                }
                                repairedPIC.setStart_img(startPath4);
                                intent_video.putExtra("date", repairedPIC);
                                startActivity(intent_video);
                                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            }
                            break;

                            case 12: {
                                EditPaintingActivity activity = EditPaintingActivity.this;
                                // Hands the editing picture to runMidjourneyButton with mode as
                                // the first argument.
                                activity.runMidjourneyButton(activity.mode, EditPaintingActivity.this.repairedPic);
                            }
                            break;

                            default:
                                break;
                        }
                    }
                });
            }
        }
    }
    public RecyclerView modelRecycler;
    public boolean isEdited = false;

    // 常规编辑图像任务信息
    public class PaintingTask implements Runnable {

        /**
         * controlMsg is the JSON args built from the mask in onSaved, or null for a whole-image
         * request. maskType receives the saved mask's file path.
         */
        public String controlMsg = null;
        public String maskType = null;

        /**
         * Both values are also copied onto aiFunctionInfo when it was loaded, so the redraw
         * handlers see the latest task's values. With a null aiFunctionInfo they are kept only on
         * the task.
         */
        public PaintingTask(String controlMsg, String maskType) {
            if (EditPaintingActivity.this.aiFunctionInfo != null){
                EditPaintingActivity.this.aiFunctionInfo.setControlNeMsg(controlMsg);
                EditPaintingActivity.this.aiFunctionInfo.setMaskType(maskType);
            }

            this.controlMsg = controlMsg;
            this.maskType = maskType;
        }

        @Override
        public void run() {
            // The balance is checked only when a model is selected. For example, a cost of 8 with
            // a balance of 5 opens the pay screen and sends nothing.
            if (EditPaintingActivity.this.selectedModel != null) {
                int cost;
                if (UserManager.isVip()) {
                    cost = EditPaintingActivity.this.selectedModel.getCostPoints();
                }else {
                    cost = EditPaintingActivity.this.selectedModel.getNotVipCostPoints();
                }
                if (UserManager.getCurrentUser().getDiamonds() < cost) {
                    EditPaintingActivity.this.openPayVip(1, "编辑图片");
                    return;
                }
            }

            runOnUiThread(new Runnable() {
                public void run() {

                    EditPaintingActivity.this.showPaintingTip();
                }
            });

            try {
                // currentModel is fixed here, so the rows built when results arrive use the model
                // this request was sent with.
                EditPaintingActivity.this.currentModel = EditPaintingActivity.this.selectedModel;
                EditPaintingActivity.this.modelName = EditPaintingActivity.this.wordsText.getText().toString().replace("\n", " ");
                String tid;

                try {
                    // The model id JSON is built by string concatenation, for example id 12 gives
                    // {"id":12}. A null selectedModel throws inside this try, and tid becomes
                    // null.
                    tid = "{\"id\":" + EditPaintingActivity.this.selectedModel.getId() + "}";
                } catch (Exception e) {
                    e.printStackTrace();
                    tid = null;
                }

                // 压缩图片
                if (EditPaintingActivity.this.imagePath != null && new File(EditPaintingActivity.this.imagePath).exists()) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        Bitmap bitmap = BitmapFactory.decodeFile(EditPaintingActivity.this.imagePath, options);
                        File compressedFile = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), "compressed_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(compressedFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                        bitmap.recycle();
                        EditPaintingActivity.this.imagePath = compressedFile.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                System.gc();

                String selectedModelName = null;
                if (EditPaintingActivity.this.selectedModel != null) {
                    selectedModelName = EditPaintingActivity.this.selectedModel.getModelName();
                }

                // A null control message marks the request as a first one, and that flag goes to
                // textToImage.
                boolean isFirst = false;
                if (controlMsg == null) {
                    isFirst = true;
                }

                // aiDescribe, when set, is placed in front of the prompt with no separator.
                String prompt = EditPaintingActivity.this.aiDescribe != null ? EditPaintingActivity.this.aiDescribe : "";

                // regenerate is read here, before the flag is cleared on the next line.
                String[] result = MeituApi.getInstance().textToImage(EditPaintingActivity.this, prompt + EditPaintingActivity.this.modelName, EditPaintingActivity.this.imagePath, true, EditPaintingActivity.this.shape, true, 0.5D, selectedModelName, true, null, null, tid, null, true, true, controlMsg, isFirst, null, null, 1, "绘画页面", EditPaintingActivity.this.anchorX, EditPaintingActivity.this.anchorY, null, null, EditPaintingActivity.this.regenerate, EditPaintingActivity.this.modelName, null, true, null);
                // Cleared only when textToImage returns; an AppException skips this and leaves
                // the flag as it was.
                EditPaintingActivity.this.regenerate = false;
                // aiFunctionName gets the prompt cut to width 22 by StringUtils.truncateToWidth.
                // It later titles the redraw rows.
                if (!TextUtils.isEmpty(EditPaintingActivity.this.modelName) && EditPaintingActivity.this.modelName != null) {
                    EditPaintingActivity.this.aiFunctionName = StringUtils.truncateToWidth(EditPaintingActivity.this.modelName, 22);
                }

                // handleResult runs on this pool thread and passes the outcome to the handler.
                EditPaintingActivity.this.handleResult(result);
            } catch (AppException appException) {
                Message msg = EditPaintingActivity.getHandler(EditPaintingActivity.this).obtainMessage();
                msg.obj = appException.getMessage();
                msg.what = msgFailure;
                EditPaintingActivity.getHandler(EditPaintingActivity.this).sendMessage(msg);
                appException.printStackTrace();
            }finally {
                System.gc();
            }
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Positions after 2 get a 48px top gap. For example, positions 0 to 2 get 0 and
            // position 3 gets 48.
            if (position > 2) {
                outRect.top = 48;
            } else {
                outRect.top = 0;
            }
        }

    }
}
