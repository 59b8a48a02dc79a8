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

public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action leads to onUserUpdated. Other broadcasts sent to this receiver
            // are ignored.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                EditPaintingActivity.this.onUserUpdated();
            }
        }
    }

    public int pageIndex;
    public String modelName;
    public ModelInfo modelInfo;
    public String modelVersion;
    public String desc;
    public LayoutInflater inflater;
    public AIFunctionInfo aiFunctionInfo;
    public Bitmap originalBitmap;
    public ConstraintLayout moreLayout;
    public SeekBar seekBar;
    public ExecuteDialog executeDialog;
    public String paintingsId;
    public String imagePath;
    public SeedDialog seedDialog;
    public CommonDialog commonDialog;
    public PaintingsAdDialog paintingsAdDialog;
    public TextView statusText;
    public ConstraintLayout sendLayout;
    public PaintingRedrawDialog redrawDialog;
    public boolean enhanceFlag;
    public SeedDialog seedTipDialog;
    public PayOrAdDialog payOrAdDialog;
    public AdProgressDialog adProgressDialog;
    public ImageView imageView;
    public ImageView backImage;
    public ConstraintLayout toolLayout;
    public TextView titleText;
    public DoodleView doodleView;
    public Bitmap bitmap;
    public ConstraintLayout doodleLayout;
    public DoodleController doodleController;
    public LoadingDialog2 progressDialog3;
    public PointsDialog pointsDialog;
    public PaintingStatusDialog waitDialog;
    public String imageUrl;
    public UpdateNumberBroadcast updateNumberBroadcast;
    public TextView pointsText;
    public RecyclerView sendRecycler;
    public ImageView resultImage;
    public ModelInfo loraInfo;
    public ConstraintLayout rootLayout;
    public int anchorX;
    public int anchorY;
    public String aiDescribe;
    public String customIdJson;
    public RecyclerView moreRecycler;
    public int brushColor;
    public int buttonIndex;
    public RepairedPIC currentPic;
    public boolean cancelled = false;
    public int selectedIndex = -1;
    public int currentStatus = -1;
    public String aiFunctionName = null;
    public final int msgWhat258 = 258;
    public String currentText = null;
    public final int msgWhat262 = 262;
    public final int msgWhat263 = 263;
    public final int msgFailure = 264;
    public final int msgRetry = 265;
    public final int msgWhat293 = 293;
    public final int msgWhat273 = 273;
    public final int msgWhat274 = 274;
    public final int msgWhat275 = 275;
    public final int msgWhat278 = 278;
    public final int msgWhat261 = 261;
    public final int msgWhat272 = 272;
    public final int msgWhat280 = 280;
    public final int msgWhat281 = 281;
    /**
     * Messages from worker threads in both methods are posted through getHandler(this), so their
     * handling runs off the pool thread.
     */
    public final ActivityHandler handler = new ActivityHandler(this, null);
    public String defaultText = "null";
    public boolean generating = false;
    public SendAdapter sendAdapter = new SendAdapter();
    public boolean adWatched = false;
    public int mode = 0;
    public String selectedText = "";
    public int batchSize = 1;
    public List<AIFunctionInfo> aiFunctions = new ArrayList<>();
    public int selectedIndex2 = 0;
    public List<SendTypeInfo> sendTypes = new ArrayList<>();
    public String aiDescribeText = null;
    public final int requestCodeImage = 4375;
    public int maxImageSize = 2048;
    public boolean adRewardGranted = false;
    public boolean paused = false;
    public String customPrompt = null;
    public List<String> historyList = new ArrayList<>();
    public MoreAdapter moreAdapter = new MoreAdapter();

    /**
     * Runs the midjourney button chosen by the buttonIndex field for the given picture. If the
     * button has sub-buttons, they are offered as send types. Otherwise the request is built and
     * sent on a pool thread.
     */
    public void runMidjourneyButton(int buttonIndex, RepairedPIC repairedPIC) {

        int mButtonIndex = this.buttonIndex;
        if (!TextUtils.isEmpty(repairedPIC.getMidjourney_info())) {

            Gson gson = new Gson();
            MjButtonsInfo info = gson.fromJson(repairedPIC.getMidjourney_info(), new TypeToken<MjButtonsInfo>() {
            }.getType());

            // The size check keeps get(mButtonIndex) in range and the null check skips an empty
            // entry, so a stale or out-of-range index does nothing at all.
            if (info != null && info.getButtons() != null && !info.getButtons().isEmpty() && info.getButtons().size() > mButtonIndex && info.getButtons().get(mButtonIndex) != null) {

                //判断是否有二级按钮
                if (info.getButtons().get(mButtonIndex).getButtons() != null && !info.getButtons().get(mButtonIndex).getButtons().isEmpty()) {
                    // The cost shown with the sub-buttons depends on VIP status: VIP users get
                    // getCostPoints and others get getNotVipCostPoints.
                    buildSendTypes(info.getButtons().get(mButtonIndex).getButtons(), UserSessionManager.isVip() ? repairedPIC.getCostPoints() : repairedPIC.getNotVipCostPoints());
                } else {
                    // busy: show the waiting dialog instead
                    if (AppConfig.isOfflineCacheEnabled) {
                        if (waitDialog != null) {
                            waitDialog.show();
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(repairedPIC.getMidjourney_info())) {
                        // The progress dialog is shown before the worker starts. The failure paths
                        // in this method dismiss it.
                        progressDialog3.setHintText("\u6b63\u5728\u521d\u59cb\u5316...\u8bf7\u7a0d\u540e");
                        progressDialog3.showDialog();
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(repairedPIC.getMidjourney_info());
                                    JSONObject midjourneyParams = new JSONObject();
                                    midjourneyParams.put("id", jsonObject.opt("id"));

                                    JSONArray jsonArray = jsonObject.getJSONArray("buttons");
                                    // The raw midjourney_info string is parsed again here as JSON,
                                    // so the index is checked against this array as well.
                                    if (jsonArray.length() > mButtonIndex) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(mButtonIndex);
                                        if (jsonObject2 != null) {
                                            midjourneyParams.put("customId", jsonObject2.getString("customId"));
                                            midjourneyParams.put("name", jsonObject2.getString("name"));

                                            double strength;
                                            if (!TextUtils.isEmpty(repairedPIC.getStrength())) {
                                                double strength2 = Double.valueOf(repairedPIC.getStrength());
                                                // A strength of zero or below, such as "0" or
                                                // "-0.5", falls back to AppConfig.DEFAULT_STRENGTH,
                                                // the same value used when the field is empty.
                                                strength = strength2 > 0.0 ? Double.valueOf(repairedPIC.getStrength()) : AppConfig.DEFAULT_STRENGTH;
                                            } else {
                                                strength = AppConfig.DEFAULT_STRENGTH;
                                            }
                                            String selectedAttrIds = "";
                                            if (!TextUtils.isEmpty(repairedPIC.getDetailsInfoList())) {
                                                Gson gson = new Gson();
                                                List<DetailsInfo> detailsInfoList = gson.fromJson(repairedPIC.getDetailsInfoList(), new TypeToken<List<DetailsInfo>>() {
                                                }.getType());
                                                for (int i = 0; i < detailsInfoList.size(); i++) {
                                                    // Each execute word is added with a leading comma,
                                                    // so words "a" and "b" give ",a,b". An empty details
                                                    // list leaves "".
                                                    selectedAttrIds = selectedAttrIds + "," + detailsInfoList.get(i).getExecute_word();
                                                }
                                            }

                                            boolean isDescribe = false;
                                            String prompt = "";
                                            // A keyword of a single space counts as no keyword.
                                            // The describe text then becomes the prompt and
                                            // isDescribe is set to true.
                                            if (TextUtils.isEmpty(repairedPIC.getKeyWords()) || repairedPIC.getKeyWords().equals(" ")) {
                                                isDescribe = true;
                                                prompt = repairedPIC.getDescribe();
                                            } else {
                                                prompt = repairedPIC.getKeyWords();
                                            }

                                            String saveSeed = null;
                                            if (!TextUtils.isEmpty(repairedPIC.getSamplingConfig())) {
                                                JSONObject samplingConfig = new JSONObject(repairedPIC.getSamplingConfig());
                                                // The seed is replaced with an empty string and the
                                                // other sampling settings are kept as they are.
                                                samplingConfig.put("seed", "");
                                                saveSeed = samplingConfig.toString();
                                            }
                                            String sameId = null;
                                            // sameId is sent only when the picture has an owner id
                                            // that differs from the current user. For the user's
                                            // own picture, or one with no owner id, it stays null.
                                            if (!TextUtils.isEmpty(repairedPIC.getUserId()) && !repairedPIC.getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                                                sameId = repairedPIC.getSameId();
                                            }

                                            String words = "";
                                            if (repairedPIC.getAiDescribe() != null) {
                                                words = repairedPIC.getAiDescribe();
                                            }

                                            // The AI description is put in front of the prompt
                                            // with no separator, so "abc" and "xyz" are sent as
                                            // "abcxyz".
                                            String[] params = MeituApi.getInstance().textToImage(EditPaintingActivity.this, words + prompt,
                                                    repairedPIC.getOriginal_path(), isDescribe, repairedPIC.getShape(), repairedPIC.isEnhance(),
                                                    strength, repairedPIC.getExecuteStyle(), enhanceFlag, selectedAttrIds, repairedPIC.getNegative_prompt(),
                                                    repairedPIC.getModelId(), repairedPIC.getLoralId(), repairedPIC.isFace_editor(), repairedPIC.isRestore_faces(), repairedPIC.getControlNet(),
                                                    repairedPIC.isSyncImage(), repairedPIC.getFaceswap(), imageUrl, 1, null, anchorX, anchorY,
                                                    saveSeed, sameId, isMaking(EditPaintingActivity.this), repairedPIC.getDescribe(), midjourneyParams, false, null);

                                            // The making flag is cleared as soon as the call
                                            // returns, whether or not an id came back.
                                            setMaking(EditPaintingActivity.this, false);
                                            if (params != null && params.length != 0) {
                                                // The first returned element is kept as the painting
                                                // id.
                                                paintingsId = params[0];
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        progressDialog3.dismissDialog();
                                                        // Clearing the busy flag lets the next request start
                                                        // instead of showing the waiting dialog.
                                                        AppConfig.isOfflineCacheEnabled = false;
                                                        ToastUtils.showToastInApp("Text_to_image-\u8fd4\u56de\u53c2\u6570\u4e3a\u7a7a~");
                                                    }
                                                });
                                            }

                                            // arg1 is -1 on this button path and arg2 carries the
                                            // button index. runMidjourneyCustom sends the same
                                            // what with arg1 set to 1.
                                            Message message = getHandler(EditPaintingActivity.this).obtainMessage();
                                            message.what = EditPaintingActivity.this.msgRetry;
                                            message.arg1 = -1;
                                            message.arg2 = mButtonIndex;
                                            message.obj = paintingsId;
                                            getHandler(EditPaintingActivity.this).sendMessage(message);
                                        }

                                    }
                                } catch (AppException | JSONException e) {
                                    // The busy flag is reset on failure so that later requests are
                                    // not turned away.
                                    AppConfig.isOfflineCacheEnabled = false;
                                    DebugLog.info("\u5236\u4f5c\u5931\u8d25" + e.toString());
                                    // The worker thread cannot touch the dialog, so the dismiss
                                    // and the toast run on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog3.dismissDialog();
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
     * Sends a midjourney custom action (id, customId, name) for the picture on a pool thread. It
     * stops early when diamonds are short or another request is busy.
     */
    public final void runMidjourneyCustom(RepairedPIC repairedPIC, String id, String customId, String name) {
        // Equal diamonds and cost is enough to go on. Only a shortfall opens the pay screen, and
        // nothing is sent in that case.
        if (UserSessionManager.getCurrentUser().getDiamonds() < repairedPIC.getCostPoints()) {//元宝不足先申请补充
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
        if (!TextUtils.isEmpty(repairedPIC.getMidjourney_info())) {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The start tip is posted to the UI thread while the request goes on in
                        // the background.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showStartTip(EditPaintingActivity.this);
                            }
                        });
                        JSONObject midjourneyParams = new JSONObject();
                        midjourneyParams.put("id", id);
                        midjourneyParams.put("customId", customId);
                        midjourneyParams.put("name", name);
                        // customIdJson keeps the same triple as sent, for example
                        // {"id":"...","customId":"...","name":"..."}.
                        customIdJson = midjourneyParams.toString();

                        double strength;
                        if (!TextUtils.isEmpty(repairedPIC.getStrength())) {
                            double strength2 = Double.valueOf(repairedPIC.getStrength());
                            strength = strength2 > 0.0 ? Double.valueOf(repairedPIC.getStrength()) : AppConfig.DEFAULT_STRENGTH;
                        } else {
                            strength = AppConfig.DEFAULT_STRENGTH;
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

                        String[] params = MeituApi.getInstance().textToImage(EditPaintingActivity.this, words + prompt,
                                repairedPIC.getOriginal_path(), isDescribe, repairedPIC.getShape(), repairedPIC.isEnhance(),
                                strength, repairedPIC.getExecuteStyle(), repairedPIC.isFace_editor(), selectedAttrIds, repairedPIC.getNegative_prompt(),
                                repairedPIC.getModelId(), repairedPIC.getLoralId(), repairedPIC.isFace_editor(), repairedPIC.isRestore_faces(), repairedPIC.getControlNet(),
                                repairedPIC.isSyncImage(), repairedPIC.getFaceswap(), imageUrl, 1, null, anchorX, anchorY,
                                seed, sameId, isMaking(EditPaintingActivity.this), repairedPIC.getDescribe(), midjourneyParams, true, null);

                        setMaking(EditPaintingActivity.this, false);
                        if (params != null && params.length != 0) {
                            paintingsId = params[0];
                        } else {
                            // When no id comes back, the busy flag is cleared and a msgFailure
                            // message is posted with arg1 1 and the error text.
                            AppConfig.isOfflineCacheEnabled = false;
                            Message message = getHandler(EditPaintingActivity.this).obtainMessage();
                            message.what = msgFailure;
                            message.arg1 = 1;
                            message.obj = "Text_to_image-\u8fd4\u56de\u53c2\u6570\u4e3a\u7a7a~";
                            getHandler(EditPaintingActivity.this).sendMessage(message);
                        }

                        // msgRetry carries arg1 1 to mark the custom path, and paintingsId as obj.
                        Message message = getHandler(EditPaintingActivity.this).obtainMessage();
                        message.what = EditPaintingActivity.this.msgRetry;
                        message.arg1 = 1;
                        message.obj = paintingsId;
                        getHandler(EditPaintingActivity.this).sendMessage(message);
                    } catch (AppException | JSONException e) {
                        DebugLog.info("\u5236\u4f5c\u5931\u8d25" + e.toString());
                        // Errors here go through the handler rather than runOnUiThread, with the
                        // exception message as obj.
                        Message message = getHandler(EditPaintingActivity.this).obtainMessage();
                        message.arg1 = 1;
                        message.what = msgFailure;
                        message.obj = e.getMessage();
                        getHandler(EditPaintingActivity.this).sendMessage(message);
                        // The busy flag is cleared here as well, so a failed request never leaves
                        // later ones blocked.
                        AppConfig.isOfflineCacheEnabled = false;
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
