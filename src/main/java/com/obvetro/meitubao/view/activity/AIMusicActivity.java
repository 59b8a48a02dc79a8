/*
 * Lets the user request AI-generated songs in two modes: an inspiration mode with one prompt, or
 * an expert form with name, description, lyrics, styles, timbre and language. It then tracks the
 * job until the audio arrives. A make tap runs network, account and points checks, then
 * GenerateTask builds a JSON config on a worker thread and gets a task id from MeituApi. UiHandler
 * receives that id, stores a STARTED history row and starts a socket listener whose callbacks post
 * queue, progress, success or error messages back to it. Results become png and mp3 files saved
 * through RepairedPicDao. Drafts persist in AppPrefs.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIMusicStyleInfo;
import com.obvetro.meitubao.Infos.BaseInfo;
import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.PaintingHistoryop;
import com.obvetro.meitubao.view.ui.dialog.AIMusicDescDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.InputDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIMusicActivity extends BaseActivity implements View.OnClickListener, MessageListener {


    /**
     * Assigned in onCreate before initViews and used by every adapter's onCreateViewHolder, so it
     * must be set before any RecyclerView here lays out its rows.
     */
    LayoutInflater inflater;


    /**
     * The history row created when a task id is accepted in UiHandler; its database id comes from
     * insertPic, and saveMusicFiles later fills it with the decoded results and marks it SUCCESS.
     */
    private RepairedPIC pendingPic;
    /**
     * Action string used both to build the IntentFilter in initViews and to check incoming intents
     * in UpdateNumberBroadcast, so the two always match.
     */
    private final String UPDATE_NUMBER_BROADCAST = "com.obvetro.meitubao.UpdateNumberBroadcast";
    private UpdateNumberBroadcast updateNumberReceiver;
    private ExecuteDialog waitDialog;
    /**
     * Written by onTaskCreated, by the MSG_TASK_ID branch and by the socket success callback; the
     * error branch uses it to mark the row FAILED and to fill the failure broadcast.
     */
    private String taskId;
    private PointsDialog pointsDialog;
    private ToolboxInfo toolInfo;
    /**
     * Loaded from RepairedPicStore only when the launching intent carries a JUMP_TYPE extra; once
     * a new task id is accepted, the row with this pic's paintings id is deleted from history.
     */
    private RepairedPIC jumpPic;
    /**
     * Set from the Serializable "date" extra; its music config refills the form in initViews, and
     * GenerateTask may reuse its aiDescribe when the new prompt is contained in its describe text.
     */
    private RepairedPIC sourcePic;
    private PayOrAdDialog payDialog;
    private View messagePointView;
    /**
     * Request code that lets onActivityResult tell a return from MessageCenterActivity apart from
     * other results, so the unread dot is refreshed only then.
     */
    private final int messageCenterRequest = 0x1031;
    /**
     * Window coordinates of the floating layout, measured once after first layout in initViews and
     * sent with every createAiMusic request; zero means not measured yet.
     */
    private int anchorX;
    private int anchorY;
    private ConstraintLayout floatingLayout;
    private PaintingStatusDialog statusDialog;
    /**
     * Config JSON built by GenerateTask through setMusicConfig2 and copied into pendingPic by the
     * MSG_TASK_ID branch, so it must be set before onTaskCreated posts the id.
     */
    private String musicConfig;

    /**
     * MessageListener callback that syncs the unread dot with the message store; any exception is
     * swallowed, so a call that arrives before initViews has found messagePointView changes
     * nothing.
     */
    @Override
    public void onMessageReceived() {
        try {
            if (MessageDao.getInstance().hasUnreadMessages()) {
                messagePointView.setVisibility(View.VISIBLE);
            } else {
                messagePointView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private CommonDialog queueDialog;
    private ConstraintLayout payIntegralLayout, notVipPayLayout;
    private ImageView integralMoreIcon;
    private View divider;
    private TextView payIntegralText, payIntegral2Text, payIntegral3Text, memberPriceText, aiText, pointsTipText, makeButton, seniorDescribeText;
    private ImageView vipIcon, aiInputIcon;
    private LinearLayout inspireModeTab, expertModeTab;
    private ImageView inspireModeIcon, expertModeIcon;
    private TextView inspireModeText, expertModeText;
    private View stepOneView, stepTwoView;
    private EditText seniorMsgEdit;
    private ISwitch inspireSwitch;
    private AIMusicDescDialog lyricInputDialog;

    private ConstraintLayout makeButtonLayout;
    /**
     * True for expert-form requests (see the make button branch in onClick) and restored from a
     * saved config; it chooses which prompt history list is updated and how saveMusicFiles picks
     * the song title.
     */
    private boolean isDiy;


    /**
     * Only the message-center request code triggers a refresh, because reading messages there may
     * clear the unread state shown by the dot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == messageCenterRequest) {
            if (MessageDao.getInstance().hasUnreadMessages()) {
                messagePointView.setVisibility(View.VISIBLE);
            } else {
                messagePointView.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Dims the whole activity window while a history popup is shown; the popup listeners call
     * setWindowAlphaStatic with 1f on both select and dismiss to restore full opacity.
     */
    private void setWindowAlpha(Float f) {
        // 设置窗口透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f; // 1.0 完全不透明，0.0 完全透明.
        getWindow().setAttributes(lp);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Despite its name, isInspire is true for the expert tab and is copied into isDiy before
     * validation. Expert mode requires a song name and a description, the other mode requires the
     * inspiration text, and each missing field stops with a toast. Valid input hands GenerateTask
     * to the thread pool. While AppConfig.isOfflineCacheEnabled is set, the wait dialog is shown
     * instead and nothing is sent.
     */
    private void submitRequest(boolean isInspire) throws IOException, JSONException {
        if (!AppConfig.isOfflineCacheEnabled) {
            isDiy = isInspire;

            if (isInspire) {

                if (TextUtils.isEmpty(musicNameEdit.getText().toString())) {
                    ToastUtils.showToastInApp("请输入歌曲名称");
                    return;
                }
                if (TextUtils.isEmpty(musicPromptEdit.getText().toString())) {
                    ToastUtils.showToastInApp("请输入歌曲描述");
                    return;
                }
            } else {
                if (TextUtils.isEmpty(seniorMsgEdit.getText().toString())) {
                    ToastUtils.showToastInApp("请输入灵感描述");
                    return;
                }
            }
            ThreadPoolOperator.getInstance().execute(new GenerateTask());
        } else {
            if (waitDialog != null) {
                waitDialog.show();
            }
        }
    }


    /**
     * Keyword picked in the AI keyword view or taken from sourcePic, sent with createAiMusic and
     * stored on pendingPic; the MSG_TASK_ID branch resets it to empty after each accepted task.
     */
    private String aiDescribe = "";

    /**
     * Closes whichever statusDialog instance is current; showPaintingsDialog replaces that
     * instance on each request, so this always acts on the newest one.
     */
    private void dismissProgress() {
        if (statusDialog != null && statusDialog.isDialogShowing())
            statusDialog.dismissDialog();
    }

    // Lable与Style
    private RecyclerView labelRecycler, styleRecycler;

    private EditText musicNameEdit, musicPromptEdit, lyricsEdit;
    /**
     * Instrumental flag; GenerateTask reads it from the inspiration or expert switch, depending on
     * isDiy, at submit time, and a restored config sets the matching switch.
     */
    private boolean isPure = false;


    /**
     * Expert-form values of the last submitted or restored request; GenerateTask refreshes them
     * from the views before building the config, and saveMusicFiles uses songName as the file
     * title in expert mode.
     */
    private String styleText = "", language, songName = "", lyrics = "";

    private ISwitch expertSwitch;
    private String timbre;

    /**
     * Shared buffer that GenerateTask clears with setLength(0) and refills on each request; it is
     * passed to createAiMusic and used in the sourcePic describe check.
     */
    StringBuffer audioPrompt = new StringBuffer();
    // 音色
    private RecyclerView timbreRecycler;
    private TimbreAdapter timbreAdapter;
    /**
     * Compared by reference in TimbreAdapter to draw the check mark; the adapter constructor sets
     * it to the random entry, and a restored config may replace it by matching the entry text.
     */
    private BaseInfo selectedTimbre;
    // 语种
    private RecyclerView languageRecycler;
    private LanguageAdapter languageAdapter;

    /**
     * Binds every view and listener, then fills the form. A RepairedPIC in the "date" extra takes
     * priority; otherwise the saved AppPrefs drafts are used. The adapters must be created before
     * the restore step, because their constructors set the default timbre and language that a
     * restored config then overrides.
     */
    private void initViews() {


        pointsDialog = new PointsDialog(this);

        payIntegralLayout = findViewById(R.id.cli_pay_integral);
        integralMoreIcon = findViewById(R.id.iv_integral_more);
        payIntegralLayout.setOnClickListener(this);
        notVipPayLayout = findViewById(R.id.cli_pay_integral_notvip);
        notVipPayLayout.setOnClickListener(this);
        divider = findViewById(R.id.view_lin);
        payIntegralText = findViewById(R.id.tv_pay_integral);
        payIntegral2Text = findViewById(R.id.tv_pay_integral2);
        payIntegral3Text = findViewById(R.id.tv_pay_integral3);
        memberPriceText = findViewById(R.id.tv_pay_integral4);
        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);
        updateNumberReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_NUMBER_BROADCAST);
        // The receiver is registered here on every initViews call; each matching broadcast reruns
        // onUserUpdated to refresh the points display.
        registerReceiver(updateNumberReceiver, intentFilter);

        findViewById(R.id.tv_history).setOnClickListener(this);
        findViewById(R.id.tv_history2).setOnClickListener(this);
        findViewById(R.id.tv_history3).setOnClickListener(this);

        aiText = findViewById(R.id.tv_ai);

        aiInputIcon = findViewById(R.id.iv_aiInput);
        pointsTipText = findViewById(R.id.tv_points_tip);

        makeButton = findViewById(R.id.but_make);
        seniorDescribeText = findViewById(R.id.tv_senior_describe);


        View messageCenter = findViewById(R.id.v_messageCenter);
        messageCenter.setOnClickListener(this);


        vipIcon = findViewById(R.id.iv_vip);
        vipIcon.setOnClickListener(this);
        findViewById(R.id.tv_title2).setOnClickListener(this);
        findViewById(R.id.tv_title3).setOnClickListener(this);
        messagePointView = findViewById(R.id.v_messagePoint);

        if (MessageDao.getInstance().hasUnreadMessages()) {
            messagePointView.setVisibility(View.VISIBLE);
        } else {
            messagePointView.setVisibility(View.GONE);
        }


        // Placeholder progress dialog with empty confirm and cancel handlers, so getProgressDialog
        // is never null before the first request; showPaintingsDialog replaces it when a request
        // starts.
        statusDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });

        floatingLayout = findViewById(R.id.cli_floatig);
        // The location is read inside post so it runs after the layout pass; reading it directly
        // here would give zeros because the view has not been measured yet.
        if (anchorX == 0 || anchorY == 0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    getFloatingLayout().getLocationInWindow(location);
                    anchorX = location[0];
                    anchorY = location[1];
                }
            });
        }

        waitDialog = new ExecuteDialog(this);
        queueDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onDismiss() {

            }
        });

        inspireModeTab = findViewById(R.id.ll_1);
        expertModeTab = findViewById(R.id.ll_2);
        inspireModeTab.setOnClickListener(this);
        expertModeTab.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        inspireModeIcon = findViewById(R.id.iv_lingganmoshi_icon);
        expertModeIcon = findViewById(R.id.iv_dashimoshi_icon);
        inspireModeText = findViewById(R.id.tv_lingganmoshi);
        expertModeText = findViewById(R.id.tv_dashimoshi);
        stepOneView = findViewById(R.id.view_stp1);
        stepTwoView = findViewById(R.id.view_stp2);

        makeButtonLayout = findViewById(R.id.cli_make2);
        makeButtonLayout.setOnClickListener(this);


        seniorMsgEdit = findViewById(R.id.et_senior_msg);
        inspireSwitch = findViewById(R.id.switch_chunyinyue_linggan);

        findViewById(R.id.ll_xiushici1).setOnClickListener(this);
        findViewById(R.id.ll_parse).setOnClickListener(this);
        findViewById(R.id.ll_clear1).setOnClickListener(this);
        findViewById(R.id.ll_parse2).setOnClickListener(this);
        findViewById(R.id.ll_parse3).setOnClickListener(this);
        findViewById(R.id.ll_clear2).setOnClickListener(this);
        findViewById(R.id.ll_clear3).setOnClickListener(this);
        findViewById(R.id.cli_aiInput).setOnClickListener(this);
        keywordInput = findViewById(R.id.keywordAiInputView);
        // The listener drives a blink hint on the AI input button while the KEY_BOL_LINK_MUSIC
        // preference is true, mirrors the counter text into seniorDescribeText, and records the
        // chosen keyword.
        keywordInput.setTextChangedListener(new KeyWordAiInputView.TextChangedListener() {

            @Override
            public void onTextEdited() {
                // The animation is created lazily on the first edit; its listener toggles
                // linkAnimating so the check below does not restart a blink that is already
                // running.
                if (linkAnimation == null && AppPrefs.getInstance().getBoolean("KEY_BOL_LINK_MUSIC")) {
                    linkAnimation = AnimationUtils.loadAnimation(AIMusicActivity.this, R.anim.blink);
                    linkAnimation.setAnimationListener(
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    linkAnimating = true;
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    linkAnimating = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                }
                if (!linkAnimating) {
                    if (linkAnimation != null && AppPrefs.getInstance().getBoolean("KEY_BOL_LINK_MUSIC")) {
                        aiText.startAnimation(linkAnimation);
                        aiInputIcon.startAnimation(linkAnimation);
                    }

                }


            }

            @Override
            public void onKeywordSelected(String text) {
                // An empty selection leaves aiDescribe unchanged. A non-empty one becomes the new
                // aiDescribe and clears the one carried on sourcePic.
                if (!text.isEmpty()) {
                    aiDescribe = text;
                    if (sourcePic != null) {
                        sourcePic.setAiDescribe(null);
                    }
                }
            }

            @Override
            public void onCountChanged(String text) {
                seniorDescribeText.setText(text);
            }
        });

        // Style categories come as JSON from the session cache under ai_music_style; if that entry
        // is absent the list stays null and both category and style lists show nothing.
        styleList = new Gson().fromJson(SessionState.sessionCache.get("ai_music_style"), new TypeToken<List<AIMusicStyleInfo>>() {
        }.getType());
// 词曲
        expertSwitch = findViewById(R.id.switch_chunyinyue_dashi);

        TextView musicNameLength = findViewById(R.id.tv_musicName_lenth);
        TextView miaosucilenth = findViewById(R.id.tv_miaoshuci2_lenth);
        TextView musicLyricsLenth = findViewById(R.id.tv_musicLyricsLenth);
        musicNameEdit = findViewById(R.id.et_musicName);
        musicPromptEdit = findViewById(R.id.et_miaoshuci2);

        musicNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is capped at the limit even if longer text gets in, for example a
                // 35-character name shows 30/30; the description and lyrics watchers below do the
                // same with 1000.
                int charLenth = s.toString().length();
                if (s.toString().length() > 30) {
                    charLenth = 30;
                }

                musicNameLength.setText(charLenth + "/30");
            }
        });
        musicPromptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int charLenth = s.toString().length();
                if (s.toString().length() > 1000) {
                    charLenth = 1000;
                }

                miaosucilenth.setText(charLenth + "/1000");
            }
        });
        lyricsEdit = findViewById(R.id.et_musicLyrics);


        lyricsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int charLenth = s.toString().length();
                if (s.toString().length() > 1000) {
                    charLenth = 1000;
                }

                musicLyricsLenth.setText(charLenth + "/1000");
            }
        });
        // 风格
        labelRecycler = findViewById(R.id.rv_lable);
        styleRecycler = findViewById(R.id.rv_style);

        // The first category row lists styleList titles; tapping one swaps the styles shown in
        // styleRecycler below it.
        labelRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        labelRecycler.setAdapter(new LabelAdapter());

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setJustifyContent(0);
        styleRecycler.setLayoutManager(flexboxLayoutManager);
        styleAdapter = new StyleAdapter();
        styleRecycler.setAdapter(styleAdapter);
        // Shows the first category's styles at start; a null or empty styleList throws here and
        // the exception is swallowed, which leaves the style grid empty.
        try {
            styleAdapter.setStyles(styleList.get(0).getStyle());

        } catch (Exception ex) {
        }

        // 已选风格
        FlexboxLayoutManager flexboxLayoutManager2 = new FlexboxLayoutManager(this);
        flexboxLayoutManager2.setFlexWrap(1);
        flexboxLayoutManager2.setJustifyContent(0);
        RecyclerView selectedStyleRecycler = findViewById(R.id.rv_selectStyle);
        selectedStyleRecycler.setLayoutManager(flexboxLayoutManager2);
        // Shows every entry of selectedStyles plus a trailing add-custom chip; the style grid,
        // restore code and removal all notify this adapter after changing the shared list.
        selectedStyleAdapter = new StyleSelectedAdapter();

        selectedStyleRecycler.setAdapter(selectedStyleAdapter);
        // 音色
        timbreRecycler = findViewById(R.id.rv_yinse);
        timbreRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        timbreAdapter = new TimbreAdapter();
        timbreRecycler.setAdapter(timbreAdapter);

        // 语种
        languageRecycler = findViewById(R.id.rv_language);
        languageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        languageAdapter = new LanguageAdapter();
        languageRecycler.setAdapter(languageAdapter);
        // A missing JUMP_TYPE extra returns -1 here, so jumpPic stays null and no history row is
        // deleted when the next task starts.
        if (getIntent().getIntExtra("JUMP_TYPE", -1) != -1) {
            jumpPic = RepairedPicStore.getInstance().getRepairedPic();
        }

        // Restores a previous request from its music config. A JSON error anywhere stops the
        // restore silently, leaving whatever fields were already filled.
        if (getIntent() != null && getIntent().getSerializableExtra("date") != null) {
            sourcePic = ((RepairedPIC) getIntent().getSerializableExtra("date"));

            String config = sourcePic.getMusicConfig();
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject jsonObject = new JSONObject(config);
                    isDiy = jsonObject.getBoolean("isDiy");
                    String prompt = jsonObject.optString("audio_prompt");
                    isPure = jsonObject.getBoolean("isPure");

                    // performClick runs this activity's onClick for the tab, so it changes the tab
                    // colours and calls switchMode exactly as a user tap would.
                    if (!isDiy) {
                        inspireModeTab.performClick();
                        inspireSwitch.setIsOpen(isPure);
                        if (!TextUtils.isEmpty(prompt)) {
                            seniorMsgEdit.setText(prompt);
                        }
                    } else {
                        expertModeTab.performClick();
                        expertSwitch.setIsOpen(isPure);
                        if (!TextUtils.isEmpty(prompt)) {
                            musicPromptEdit.setText(prompt);
                        }
                        timbre = jsonObject.optString("timbre");
                        lyrics = jsonObject.optString("lyrics");
                        songName = jsonObject.optString("name");
                        styleText = jsonObject.optString("style");
                        language = jsonObject.optString("language");

                        // Timbre is matched by entry text, for example male voice; if no entry
                        // matches, the default random entry stays selected.
                        if (!TextUtils.isEmpty(timbre)) {
                            for (int i = 0; i < timbreAdapter.getTimbres().size(); i++) {

                                BaseInfo baseInfo = timbreAdapter.getTimbres().get(i);
                                if (baseInfo.txt.equals(timbre)) {
                                    selectedTimbre = baseInfo;
                                    timbreAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(lyrics)) {
                            lyricsEdit.setText(lyrics);
                        }
                        if (!TextUtils.isEmpty(songName)) {
                            musicNameEdit.setText(songName);
                        }
                        // The saved style string is comma-joined, for example Pop,Rock gives two
                        // entries in selectedStyles; both style adapters are refreshed so the grid
                        // highlights them and the chips appear.
                        if (!TextUtils.isEmpty(styleText)) {
                            String[] split = styleText.split(",");
                            for (int i = 0; i < split.length; i++) {
                                selectedStyles.add(split[i]);
                            }

                            styleAdapter.notifyDataSetChanged();
                            selectedStyleAdapter.notifyDataSetChanged();
                        }
                        // language was already overwritten from the config above, so rebinding is
                        // enough for LanguageAdapter to mark the matching entry.
                        if (!TextUtils.isEmpty(language)) {

                            languageAdapter.notifyDataSetChanged();
                        }
                    }


                } catch (JSONException e) {
                }
            }
        } else {
            // Without a source pic, the drafts written by saveDraft refill all four text fields
            // and the inspiration mode is shown.
            if (AppPrefs.getInstance().getString("WORDS_MUSIC") != null && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WORDS_MUSIC"))) {
                seniorMsgEdit.setText(AppPrefs.getInstance().getString("WORDS_MUSIC"));
            }
            if (AppPrefs.getInstance().getString("WORDS_MUSIC_DIY_NAME") != null && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WORDS_MUSIC_DIY_NAME"))) {
                musicNameEdit.setText(AppPrefs.getInstance().getString("WORDS_MUSIC_DIY_NAME"));
            }

            if (AppPrefs.getInstance().getString("WORDS_MUSIC_DIY") != null && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WORDS_MUSIC_DIY"))) {
                musicPromptEdit.setText(AppPrefs.getInstance().getString("WORDS_MUSIC_DIY"));
            }
            if (AppPrefs.getInstance().getString("WORDS_MUSIC_DIY_LYRIC") != null && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WORDS_MUSIC_DIY_LYRIC"))) {
                lyricsEdit.setText(AppPrefs.getInstance().getString("WORDS_MUSIC_DIY_LYRIC"));
            }
            switchMode(1);
        }
    }

    /**
     * Starts as the literal string null and holds the task id of the last result forwarded to
     * MSG_TASK_DONE, so a repeated success callback for the same task is dropped.
     */
    private String lastTaskId = "null";

    /**
     * Puts text and the instrumental flag into the inspiration fields without changing mode or tab
     * styling.
     */
    public void fillFromDraft(String txt, boolean isPure) {
        {
            seniorMsgEdit.setText(txt);
            inspireSwitch.setIsOpen(isPure);
        }
    }


    /**
     * NetworkUtil type 0 is treated as offline: a toast is shown and the account and points checks
     * are not reached.
     */
    private void checkNetworkAndSubmit(boolean isInspire) {
        int networkType = NetworkUtil.getNetworkType();
        if (networkType == 0) {
            ToastUtils.showToastInApp("请检查网络后重试~");
            return;
        }
        checkAccountAndSubmit(isInspire);

    }

    /**
     * Handles one item of the result array. It decodes the base64 image and audio, writes the
     * image as a timestamped png and the audio as a titled mp3 under the repaired folder, and
     * merges lyrics, subtitle and audio location into the pic's music config. hasPng is true only
     * for the last item: that one updates the pending row and starts the success flow, while
     * earlier items are inserted as clones.
     */
    private void saveMusicFiles(RepairedPIC pic, JSONObject data, boolean hasPng, int index) {

        Intent intent2 = new Intent("com.obvetro.meitubao.dynamic.broadcast");
        byte[] bytes = Base64.decode(data.optString("audio"), Base64.DEFAULT);
        byte[] bytesPng = Base64.decode(data.optString("image"), Base64.DEFAULT);
        FileOutputStream fosPng = null;
        File f;

        // File names use the current time in milliseconds, so two items from the same result get
        // different pngs unless both are written within the same millisecond.
        f = new File(FileUtil.getExternalFilesSubDir("repaired"), System.currentTimeMillis() + ".png");

        try {
            fosPng = new FileOutputStream(f);
            fosPng.write(bytesPng);
        } catch (Exception e) {
        } finally {
            try {
                if (fosPng != null) {
                    fosPng.close();
                }
            } catch (Exception e2) {
            }
        }
        String paintingTitle = data.optString("subtitle");
        String lyrics = data.optString("lyrics");
        List<String> images = new ArrayList<>();
        // The image list is a JSON array holding this one path, replacing whatever list the pic
        // had before.
        images.add(f.getAbsolutePath());
        pic.setImage_list(new Gson().toJson(images));
        String title = null;

        try {
            String config = pic.getMusicConfig();
            JSONObject jsonObject = new JSONObject(config);
            jsonObject.put("lyrics", lyrics);
            jsonObject.put("subtitle", paintingTitle);

            // Expert requests use the typed song name; inspiration requests take the text of the
            // first entry in the subtitle JSON array, and an empty or missing subtitle leaves
            // title null.
            if (isDiy) {
                title = songName;
            } else {
                if (!TextUtils.isEmpty(paintingTitle)) {
                    JSONArray arr = new JSONArray(paintingTitle);
                    if (arr.length() > 0) {
                        title = arr.getJSONObject(0).getString("text");
                    }
                }
            }

            // Falls back to a timestamp so the mp3 always gets a non-empty name.
            if (TextUtils.isEmpty(title)) {
                title = String.valueOf(System.currentTimeMillis());
            }
            // Slashes and backslashes would be read as directory separators in the file path, so
            // both become underscores.
            title = title.replace('/', '_').replace('\\', '_');


            // index is zero-based, so for a title Rain the first item writes Rain-1.mp3 and the
            // second Rain-2.mp3.
            File f2 = new File(FileUtil.getExternalFilesSubDir("repaired"), title + "-" + (index + 1) + ".mp3");
            FileOutputStream fos2 = null;
            try {
                fos2 = new FileOutputStream(f2);
                fos2.write(bytes);
            } catch (Exception e) {
            } finally {
                try {
                    if (fos2 != null) {
                        fos2.close();
                    }
                } catch (Exception e2) {
                }
            }

            // Any failure in config parsing or writing the mp3 is swallowed, leaving the previous
            // config in place; the status below is still set to SUCCESS.
            jsonObject.put("audio", f2.getAbsoluteFile());
            pic.setMusicConfig(jsonObject.toString());
        } catch (Exception ex) {
        }

        pic.setPaintingsStatus("SUCCESS");
        // Only the last item updates the row created for the task, by id, then refreshes the home
        // history list.
        if (hasPng) {
            RepairedPicDao.getInstance().updateById(pic);

            HomeActivity.safeRefreshHistory();

            // History tab type 4 is queried on a worker thread, and only rows whose status is
            // SUCCESS are kept for PaintingCache.
            HistoryFilter filter = new HistoryFilter();
            filter.tabType = 4;
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<RepairedPIC> list = RepairedPicDao.getInstance().queryHistory(filter);
                    List<RepairedPIC> pics = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            if (!TextUtils.isEmpty(list.get(i).getPaintingsStatus()) && list.get(i).getPaintingsStatus().equals("SUCCESS")) {
                                pics.add(list.get(i));
                            }
                        } catch (Exception ex) {
                        }
                    }
                    Bundle b = new Bundle();

                    b.putInt("status", 0);
                    b.putString("type", "AI音乐");
                    intent2.putExtras(b);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread: it fills the painting cache, clears the busy
                            // flag that blocks new requests, and then chooses how to present the
                            // result.
                            PaintingCache.getInstance().setPaintings(pics);
                            AppConfig.isOfflineCacheEnabled = false;
                            // With the floating-window preference on, the result goes to the
                            // floating view. Otherwise the player opens when this activity is the
                            // current app context or in the foreground, and if not, a broadcast
                            // with status 0 goes to BackstageReceiver.
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showRepairedPic(pic);
                            } else {
                                RepairedPicStore.getInstance().setRepairedPic(pic);
                                if (AppTu.getInstance().getAppContext() == AIMusicActivity.this || AppUtil.checkForegroundState(AIMusicActivity.this)) {
                                    Intent intent = new Intent(AIMusicActivity.this, MusicPlayerActivity.class);
                                    intent.putExtra("date", pic);
                                    startActivity(intent);
                                } else {
                                    DebugLog.info("执行广播");
                                    intent2.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                    AppTu.getInstance().sendBroadcast(intent2, null);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // The same pic object is reused and overwritten for every item, so earlier items are
            // saved as clones to keep each one's files and config before the next item changes
            // them; a clone failure skips that row.
            try {
                RepairedPIC cloneRepairedPic = (RepairedPIC) pic.clone();
                RepairedPicDao.getInstance().insertPic(cloneRepairedPic);
            } catch (CloneNotSupportedException e) {
            }
        }
    }

    /**
     * Writes the four text fields to AppPrefs, storing null for empty ones; initViews reads these
     * keys back when the screen opens without a source pic.
     */
    private void saveDraft() {
        if (seniorMsgEdit.getText().toString() != null && !TextUtils.isEmpty(seniorMsgEdit.getText().toString())) {
            AppPrefs.getInstance().putString("WORDS_MUSIC", seniorMsgEdit.getText().toString());
        } else {
            AppPrefs.getInstance().putString("WORDS_MUSIC", null);
        }

        if (musicNameEdit.getText().toString() != null && !TextUtils.isEmpty(musicNameEdit.getText().toString())) {
            AppPrefs.getInstance().putString("WORDS_MUSIC_DIY_NAME", musicNameEdit.getText().toString());
        } else {
            AppPrefs.getInstance().putString("WORDS_MUSIC_DIY_NAME", null);
        }
        if (musicPromptEdit.getText().toString() != null && !TextUtils.isEmpty(musicPromptEdit.getText().toString())) {
            AppPrefs.getInstance().putString("WORDS_MUSIC_DIY", musicPromptEdit.getText().toString());
        } else {
            AppPrefs.getInstance().putString("WORDS_MUSIC_DIY", null);
        }
        if (lyricsEdit.getText().toString() != null && !TextUtils.isEmpty(lyricsEdit.getText().toString())) {
            AppPrefs.getInstance().putString("WORDS_MUSIC_DIY_LYRIC", lyricsEdit.getText().toString());
        } else {
            AppPrefs.getInstance().putString("WORDS_MUSIC_DIY_LYRIC", null);
        }


    }

    /**
     * A fresh status dialog is built and shown for each request only when the floating-window
     * preference is off; with it on, the previous instance stays and nothing is shown.
     */
    private void showPaintingsDialog() {
        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
            DebugLog.info("showDialogPaintings");
            statusDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                }
            });
            statusDialog.showDialog();
        }
    }

    /**
     * Gatekeeper before submitRequest. Phone-binding rules for certain channels and VIP users come
     * first, then the busy flag, then the points balance; any failed check shows the matching
     * dialog and stops.
     */
    private void checkAccountAndSubmit(boolean isInspire) {

        String phoneNmber = UserSessionManager.getCurrentUser().getPhoneNumber();
        String name = AppUtil.getMetaDataString("UMENG_CHANNEL");
        boolean channelStatus = name.equals("huawei");

        // Channel comes from manifest metadata: for one channel, a user without a phone number is
        // sent straight to one-key login instead of submitting.
        if (TextUtils.isEmpty(phoneNmber) && channelStatus) {
            OneKeyLoginUtil.startOneKeyLogin(this);


        } else {
            // For another channel, the bind-phone dialog is shown at most once, because the
            // preference flag is cleared before the dialog appears; dismissing it starts one-key
            // login.
            if (name.equals("toutiao")
                    && TextUtils.isEmpty(phoneNmber)
                    && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {

                AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                BindPhoneDialog dialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                        OneKeyLoginUtil.startOneKeyLogin(AIMusicActivity.this);
                    }
                }, 0);
                dialog.show();
                return;
            }
            // VIP users without a phone number see the same dialog whenever both the tutorial
            // switch and the BIND_PHONE preference are on, and this branch does not clear either
            // flag.
            if (UserSessionManager.isVip()
                    && TextUtils.isEmpty(phoneNmber)
                    && AppConfig.isShowTutorialEnabled
                    && AppPrefs.getInstance().getBoolean("BIND_PHONE")
            ) {
                BindPhoneDialog dialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                        OneKeyLoginUtil.startOneKeyLogin(AIMusicActivity.this);
                    }
                }, AppConfig.tempCounter);
                dialog.show();
                return;
            }

            if (AppConfig.isOfflineCacheEnabled) {
                if (waitDialog != null) {
                    waitDialog.show();
                }
                return;
            } else {
                // Cost depends on tier: a non-VIP user with 15 diamonds and a non-VIP cost of 20
                // gets the pay dialog, while one with 20 or more continues to submitRequest.
                int userIntegral = UserSessionManager.isVip() ? toolInfo.getCostPoints().intValue() : toolInfo.getNotVipCostPoints().intValue();
                if (userIntegral > UserSessionManager.getCurrentUser().getDiamonds()) {
                    payDialog.showDialog(false);
                } else {
                    try {
                        submitRequest(isInspire);
                    } catch (IOException e) {
                        // Submission errors are routed through the same MSG_ERROR path as server
                        // failures, so the user sees the failure dialog or the background
                        // broadcast.
                        Message msg1 = uiHandler.obtainMessage();
                        msg1.obj = e.getMessage();
                        msg1.what = MSG_ERROR;
                        uiHandler.sendMessage(msg1);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        Message msg1 = uiHandler.obtainMessage();
                        msg1.obj = e.getMessage();
                        msg1.what = MSG_ERROR;
                        uiHandler.sendMessage(msg1);
                        e.printStackTrace();
                    }
                }
            }


            DebugLog.info("but_make");

        }
    }

    /**
     * Built during field initialisation with this activity; on the main thread it is bound to the
     * main looper, so every message below is handled there.
     */
    private final UiHandler uiHandler = new UiHandler(this);
    /**
     * Message codes shared by the worker, socket callbacks and UiHandler; they must stay distinct
     * from each other and from MSG_WAIT and MSG_POLL inside UiHandler.
     */
    private final int MSG_TASK_DONE = 263; // 任务成功
    private final int MSG_ERROR = 264;     // 异常
    private final int MSG_QUEUE_POS = 273;  // 排队中（携带排队位置）
    private final int MSG_TASK_ID = 265;   // 任务id
    private final int MSG_PROCESSING = 278;  // 制作中
    private final int MSG_QUEUE_COUNT = 262;  // 排队

    /**
     * Called from GenerateTask on a worker thread; posting MSG_TASK_ID moves the database insert
     * and socket start onto the handler's thread.
     */
    public void onTaskCreated(String taskId) {
        this.taskId = taskId;
        Message msg = uiHandler.obtainMessage();
        msg.what = MSG_TASK_ID;
        msg.obj = taskId;
        uiHandler.sendMessage(msg);
    }


    /**
     * Runs the job lifecycle on the main thread: it records prompt history and the pending row
     * when an id arrives, starts the socket, updates the progress dialog, and processes results or
     * errors. A weak reference to the activity gates handling, so messages that arrive after the
     * activity is collected are ignored.
     */
    public class UiHandler extends Handler {
        private final int MSG_WAIT = 4375;
        private final int MSG_POLL = 274;
        private WeakReference<AIMusicActivity> activityRef;

        /**
         * Counts pollRunnable runs for the current task; submitTask resets it to zero.
         */
        private int retryCount;

        UiHandler(AIMusicActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * True from submitTask until the poll loop ends or a result arrives; while true, socket
         * updates change only the status line and keep the poll tip as the process text.
         */
        private boolean shownProgress = false;

        @RequiresApi(api = Build.VERSION_CODES.P)
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AIMusicActivity context = activityRef.get();
            if (context != null) {
                switch (msg.what) {
                    case MSG_QUEUE_COUNT: // 排队
                        // The count travels boxed in obj, and the dialog only appears for a
                        // positive count.
                        int count = (int) msg.obj;
                        if (count > 0) {
                            getQueueDialog().setContent("当前排队人数：" + count);
                            getQueueDialog().show();
                        }
                        break;

                    case MSG_QUEUE_POS: // 排队中（携带排队位置）
                        // Position arrives in arg1; the socket callback only posts when it is
                        // positive.
                        int pos = msg.arg1;
                        if (!shownProgress) {
                            getProgressDialog().setProcessText("等待制作中");
                        }
                        getProgressDialog().updateStatus("排队制作中，您前面还有" + pos + "位");
                        break;
                    case MSG_TASK_ID: // 任务ID
                        try {
                            taskId = (String) msg.obj;

                            // A valid id is not null, not the literal string null and not empty;
                            // anything else is reported through MSG_ERROR with an empty-id
                            // message.
                            if (taskId != null && !taskId.equals("null") && !TextUtils.isEmpty(taskId)) {
                                if (getJumpPic() != null && getJumpPic().getPaintingsId() != null) {
                                    RepairedPicDao.getInstance().deleteSilently(getJumpPic().getPaintingsId());

                                    HomeActivity.safeRefreshHistory();
                                }

                                // Updates recent-prompt history: description and lyrics for expert
                                // requests, the inspiration text otherwise. Each list keeps at
                                // most 30 entries with the newest first, and an equal entry is
                                // removed before the new one is added.
                                if (isDiy) {
                                    if (!TextUtils.isEmpty(getMusicPromptEdit().getText().toString())) {
                                        Gson gson = new Gson();
                                        List<String> dataList = new ArrayList<>();
                                        String json = AppPrefs.getInstance().getString("KEY_STR_MUSIC_2");
                                        if (TextUtils.isEmpty(json)) {
                                            dataList.add(getMusicPromptEdit().getText().toString());
                                            json = gson.toJson(dataList);
                                            AppPrefs.getInstance().putString("KEY_STR_MUSIC_2", json);
                                        } else {
                                            dataList = gson.fromJson(json, new TypeToken<List<String>>() {
                                            }.getType());
                                            if (dataList.contains(getMusicPromptEdit().getText().toString())) {
                                                dataList.remove(getMusicPromptEdit().getText().toString());
                                            }
                                            // Example: a full list of 30 without the new text
                                            // drops its last entry and then inserts at the front,
                                            // so it stays at 30; if the text was already present,
                                            // removing it leaves 29 and nothing else is dropped.
                                            if (dataList.size() >= 30) {
                                                dataList.remove(dataList.size() - 1);
                                            }
                                            dataList.add(0, getMusicPromptEdit().getText().toString());

                                            json = gson.toJson(dataList);
                                            AppPrefs.getInstance().putString("KEY_STR_MUSIC_2", json);
                                        }
                                    }

                                    if (!TextUtils.isEmpty(getLyricsEdit().getText().toString())) {
                                        Gson gson = new Gson();
                                        List<String> dataList = new ArrayList<>();
                                        String json = AppPrefs.getInstance().getString("KEY_STR_MUSIC_3");
                                        if (TextUtils.isEmpty(json)) {
                                            dataList.add(getLyricsEdit().getText().toString());
                                            json = gson.toJson(dataList);
                                            AppPrefs.getInstance().putString("KEY_STR_MUSIC_3", json);
                                        } else {
                                            dataList = gson.fromJson(json, new TypeToken<List<String>>() {
                                            }.getType());
                                            if (dataList.contains(getLyricsEdit().getText().toString())) {
                                                dataList.remove(getLyricsEdit().getText().toString());
                                            }
                                            if (dataList.size() >= 30) {
                                                dataList.remove(dataList.size() - 1);
                                            }
                                            dataList.add(0, getLyricsEdit().getText().toString());

                                            json = gson.toJson(dataList);
                                            AppPrefs.getInstance().putString("KEY_STR_MUSIC_3", json);
                                        }
                                    }


                                } else {
                                    if (!TextUtils.isEmpty(getInspirePromptEdit().getText().toString())) {
                                        Gson gson = new Gson();
                                        List<String> dataList = new ArrayList<>();
                                        String json = AppPrefs.getInstance().getString("KEY_STR_MUSIC_1");
                                        if (TextUtils.isEmpty(json)) {
                                            dataList.add(getInspirePromptEdit().getText().toString());
                                            json = gson.toJson(dataList);
                                            AppPrefs.getInstance().putString("KEY_STR_MUSIC_1", json);
                                        } else {
                                            dataList = gson.fromJson(json, new TypeToken<List<String>>() {
                                            }.getType());
                                            if (dataList.contains(getInspirePromptEdit().getText().toString())) {
                                                dataList.remove(getInspirePromptEdit().getText().toString());
                                            }
                                            if (dataList.size() >= 30) {
                                                dataList.remove(dataList.size() - 1);
                                            }
                                            dataList.add(0, getInspirePromptEdit().getText().toString());

                                            json = gson.toJson(dataList);
                                            AppPrefs.getInstance().putString("KEY_STR_MUSIC_1", json);
                                        }
                                    }


                                }
                                // 保存待生成
                                pendingPic = new RepairedPIC();
                                // The new row starts as STARTED with resource type 6 and control
                                // type Music, keyed by the server task id, so the error path can
                                // mark it FAILED by that id.
                                pendingPic.setCreateTime(System.currentTimeMillis());
                                pendingPic.setUpdateTime(System.currentTimeMillis());
                                pendingPic.setPaintingsStatus("STARTED");
                                pendingPic.setPaintingsId(taskId);
                                pendingPic.setResourceType(6);
                                pendingPic.setNegative_prompt(null);
                                pendingPic.setControlNetType("Music");
                                pendingPic.setPaintingsTitle("AI音乐");
                                pendingPic.setMusicConfig(getMusicConfig2());


                                if (!TextUtils.isEmpty(getAiDescribe())) {
                                    pendingPic.setAiDescribe(getAiDescribe());
                                }
                                // Clears aiDescribe so a later request does not send this keyword
                                // again unless the user picks it again.
                                setAiDescribe2("");

                                // Stores the cost that applies to the user's current tier on the
                                // row.
                                if (toolInfo != null) {
                                    int userIntegral = UserSessionManager.isVip() ? toolInfo.getCostPoints().intValue() : toolInfo.getNotVipCostPoints().intValue();
                                    pendingPic.setCostPoints(userIntegral);
                                }

                                // The generated database id is written back so saveMusicFiles can
                                // later update this same row with updateById.
                                long id = RepairedPicDao.getInstance().insertPic(pendingPic);
                                pendingPic.setId((int) id);

                                // Started only after the row is saved, so the success and failure
                                // paths always have a row to update.
                                submitTask();
                            } else {
                                Message msg1 = uiHandler.obtainMessage();
                                String err = "任务ID为空";
                                msg1.obj = err;
                                msg1.what = MSG_ERROR;
                                uiHandler.sendMessage(msg1);
                            }
                        } catch (Exception e) {

                            Message msg1 = uiHandler.obtainMessage();
                            msg1.obj = e.getMessage();
                            msg1.what = MSG_ERROR;
                            uiHandler.sendMessage(msg1);
                            break;
                        }

                        break;
                    case MSG_TASK_DONE: // 完成

                        // Both progress UIs close before the result is checked, so the failure
                        // dialog from MSG_ERROR does not stack on top of them.
                        dismissProgress();
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismissDialog();

                        }
                        shownProgress = false;
                        TextToImagInfo t2i = (TextToImagInfo) msg.obj;
                        // A missing result or an empty output string goes to MSG_ERROR, using the
                        // result's toString when present and a fixed no-info message otherwise.
                        if (t2i == null || TextUtils.isEmpty(t2i.getOutput())) {
                            Message msg1 = uiHandler.obtainMessage();
                            if (t2i != null) {
                                String msgRuslt = t2i.toString();
                                msg1.obj = msgRuslt;
                            } else {
                                String msgRuslt = "画作信息为空";
                                msg1.obj = msgRuslt;
                            }
                            msg1.what = MSG_ERROR;
                            uiHandler.sendMessage(msg1);
                        } else {
                            try {
                                // Output is a JSON array with one object per generated song. Only
                                // the last index passes hasPng true, so for three items, indexes 0
                                // and 1 are inserted as clones and index 2 updates the pending row
                                // and triggers navigation.
                                JSONArray jsonArray = new JSONArray(t2i.getOutput());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jobj = jsonArray.getJSONObject(i);
                                    if (jobj != null) {

                                        if (i == jsonArray.length() - 1) {
                                            DebugLog.info("插入true" + i);
                                            saveMusicFiles(getPendingPic(), jobj, true, i);
                                        } else {
                                            DebugLog.info("插入false" + i);
                                            saveMusicFiles(getPendingPic(), jobj, false, i);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // Clears the busy flag directly, because the success flow that
                                // normally clears it never runs when parsing fails.
                                AppConfig.isOfflineCacheEnabled = false;
                                Message msg1 = uiHandler.obtainMessage();
                                msg1.obj = e.getMessage();
                                msg1.what = MSG_ERROR;
                                uiHandler.sendMessage(msg1);
                            }
                        }

                        break;
                    case MSG_PROCESSING: // 制作中


                        // Sent when the socket reports the task started; the process text changes
                        // only after the poll tip has finished.
                        if (getProgressDialog() != null) {
                            if (!shownProgress) {
                                getProgressDialog().setProcessText("正在制作中");
                            }
                            getProgressDialog().updateStatus(context.getString(R.string.paintings_msg));
                        }


                        break;

                    // Sent when the socket connects; the handling matches the processing case.
                    case MSG_WAIT:
                        if (getProgressDialog() != null) {
                            if (!shownProgress) {
                                getProgressDialog().setProcessText("正在制作中");
                            }

                            getProgressDialog().updateStatus(context.getString(R.string.paintings_msg));
                        }


                        break;
                    // MSG_POLL falls through into error handling: it hides the floating progress,
                    // closes the dialog, clears the busy flag and builds a status 1 broadcast
                    // carrying the task id and error text.
                    case MSG_POLL:
                    case MSG_ERROR: // 错误信息
                        //后台广播通知
                        Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
                        FloatingViewManager.getInstance().hideProgress();
                        String err = (String) msg.obj;
                        dismissProgress();
                        AppConfig.isOfflineCacheEnabled = false;
                        Bundle b = new Bundle();

                        b.putInt("status", 1);
                        b.putString("type", "AI音乐");
                        b.putString("taskId", taskId);
                        b.putString("Exception", err);
                        intent.putExtras(b);
                        // In the foreground, the row is marked FAILED and a failure dialog is
                        // shown here; otherwise the broadcast goes to BackstageReceiver instead.
                        if (AppTu.getInstance().getAppContext() == AIMusicActivity.this || AppUtil.checkForegroundState(AIMusicActivity.this)) {
                            RepairedPicDao.getInstance().updatePathAndSize(taskId, null, 0, 0, "FAILED");

                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showMessage(taskId);
                            }
                            dismissProgress();
                            new FailDialog(AIMusicActivity.this, "AI音乐制作失败", err, new FailDialog.ActionListener() {
                                @Override
                                public void onBack() {

                                }

                                @Override
                                public void onClone() {

                                }
                            }, R.mipmap.iv_painting_fail, taskId, -1, "再做一首").showDialog();

                        } else {

                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        }
                        break;
                }
            }
        }

        /**
         * Runs right away and then at one-second intervals. Runs 1 and 2 show the music tip and
         * schedule the next run; run 3 stops the loop and clears shownProgress, so later socket
         * updates may change the process text.
         */
        private Runnable pollRunnable = new Runnable() {

            @Override
            public void run() {
                retryCount++;
                if (retryCount < 3) {
                    getUiHandler().postDelayed(this, 1000);
                    // 轮询
                    getProgressDialog().setProcessText(getString(R.string.music_tip));
                } else {

                    // 取消轮询
                    shownProgress = false;
                }
            }
        };

        /**
         * Shows the poll tip, then starts the task socket on the thread pool. For non-VIP users
         * the start waits one second per pending task in AppConfig.
         */
        @RequiresApi(api = Build.VERSION_CODES.P)
        private void submitTask() {

            retryCount = 0;
            shownProgress = true;
            getUiHandler().postDelayed(pollRunnable, 0);
            int delayMilliSeconds = 0;
            if (!UserSessionManager.isVip()) {
                // Example: with pendingTaskCount 3, a non-VIP user's socket starts after 3000 ms,
                // while a VIP user's starts at once.
                delayMilliSeconds = AppConfig.pendingTaskCount * 1000;
            }

            // Created on the thread that runs submitTask, here the main thread; the delayed
            // runnable only moves the socket start onto the pool.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            PaintTaskSocket.getInstance().start(AIMusicActivity.this, taskId, new PaintTaskSocket.TaskListener() {
                                @Override
                                public void onQueued(int pos, String queuedTaskId) {
                                    DebugLog.info("排队" + pos);
                                    if (pos > 0) {
                                        Message msg = getUiHandler().obtainMessage();
                                        msg.what = MSG_QUEUE_POS;
                                        msg.arg1 = pos;
                                        getUiHandler().sendMessage(msg);
                                    }
                                }

                                @Override
                                public void onFailed(String err, String failedTaskId) {
                                    Message msg1 = getUiHandler().obtainMessage();
                                    msg1.obj = err;
                                    msg1.arg1 = -1;
                                    msg1.what = MSG_ERROR;
                                    getUiHandler().sendMessage(msg1);
                                }

                                @Override
                                public void onSuccess(TextToImagInfo result, String resultTaskId) {
                                    // Forwards a result only while taskId differs from lastTaskId,
                                    // then sets both to the result's id. A second success for the
                                    // same task therefore finds them equal and is dropped.
                                    if (!taskId.equals(lastTaskId)) {
                                        taskId = resultTaskId;
                                        lastTaskId = resultTaskId;
                                        Message msg = getUiHandler().obtainMessage();
                                        msg.what = MSG_TASK_DONE;
                                        msg.obj = result;
                                        getUiHandler().sendMessage(msg);
                                    }
                                }

                                @Override
                                public void onStarted(String startedTaskId) {
                                    getUiHandler().sendEmptyMessage(MSG_PROCESSING);
                                }

                                @Override
                                public void onConnected() {
                                    getUiHandler().sendEmptyMessage(MSG_WAIT);
                                }

                                // Packing and progress updates are applied directly on the UI
                                // thread instead of through handler messages; the process text is
                                // only replaced once the poll tip has finished.
                                @Override
                                public void onPacking() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getProgressDialog() != null) {
                                                if (!shownProgress)
                                                    getProgressDialog().setProcessText("获取结果中");
                                                getProgressDialog().updateStatus(getString(R.string.paintings_msg));
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(String txt) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getProgressDialog() != null) {
                                                if (!shownProgress)
                                                    getProgressDialog().setProcessText(txt);
                                                getProgressDialog().updateStatus(getString(R.string.paintings_msg));
                                            }
                                        }
                                    });
                                }
                            }, AppConfig.batchSize);

                        }
                    });

                }
            }, delayMilliSeconds);

        }


    }


    /**
     * Mode 1 shows the inspiration step and mode 2 the expert step; any other value is only
     * recorded in currentMode, and tab colours are left to the onClick branches.
     */
    public void switchMode(int mode) {
        currentMode = mode;
        if (mode == modeInspire) {
            stepOneView.setVisibility(View.VISIBLE);
            stepTwoView.setVisibility(View.GONE);
        }


        if (mode == modeExpert) {
            stepOneView.setVisibility(View.GONE);
            stepTwoView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * payType and the order source are passed as extras to PayVipActivity, which opens with a
     * slide transition.
     */
    public void openVipPage(int payType, String orderFrom) {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", payType);
        intent.putExtra("extra_order_from", orderFrom);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Registered in initViews for UPDATE_NUMBER_BROADCAST. Each matching intent refreshes the
     * points display through onUserUpdated.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_NUMBER_BROADCAST)) {
                onUserUpdated();// 收到一个广播执行一次
            }
        }
    }

    /**
     * onUserUpdated passes the VIP cost first and the non-VIP cost second. For VIP users, a
     * positive VIP cost shows the non-VIP figure and the VIP points text; a zero VIP cost shows
     * only the members-free label.
     */
    private void updatePointsView(int userIntegral, int costIntegral) {
        if (UserSessionManager.isVip()) {
            notVipPayLayout.setVisibility(View.GONE);
            if (userIntegral > 0) {
                integralMoreIcon.setVisibility(View.VISIBLE);
                integralMoreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more));
                payIntegralLayout.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg));
                divider.setVisibility(View.VISIBLE);
                payIntegralText.setVisibility(View.VISIBLE);
                payIntegral2Text.setVisibility(View.VISIBLE);
                payIntegral3Text.setVisibility(View.VISIBLE);
                payIntegral2Text.setText("" + costIntegral);
                payIntegral3Text.setText(String.format("%d积分", userIntegral));
            } else {
                integralMoreIcon.setVisibility(View.VISIBLE);
                integralMoreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more2));
                payIntegralLayout.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg2));
                divider.setVisibility(View.GONE);
                payIntegralText.setVisibility(View.GONE);
                payIntegral2Text.setVisibility(View.VISIBLE);
                payIntegral3Text.setVisibility(View.GONE);
                payIntegral2Text.setText("会员免积分");
            }
        } else {
            // Non-VIP users see the member-price panel if they have ever recharged points, or
            // otherwise if AppConfig.isFavoriteEnabled is set.
            if (UserSessionManager.getCurrentUser().isPointRecharged()) {
                notVipPayLayout.setVisibility(View.VISIBLE);
            } else {
                if (AppConfig.isFavoriteEnabled) {
                    notVipPayLayout.setVisibility(View.VISIBLE);
                } else {
                    notVipPayLayout.setVisibility(View.GONE);
                }
            }
            integralMoreIcon.setVisibility(View.VISIBLE);
            integralMoreIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more));
            payIntegralLayout.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg));

            divider.setVisibility(View.VISIBLE);

            payIntegralText.setVisibility(View.GONE);
            payIntegral2Text.setVisibility(View.GONE);
            payIntegral3Text.setVisibility(View.VISIBLE);

            // Example: with a VIP cost of 10 and a non-VIP cost of 20, the panel reads member
            // price 10 points and the cost line reads 20 points; a VIP cost of 0 shows
            // members-free instead.
            if (userIntegral > 0) {
                memberPriceText.setText(String.format("会员价%d积分", userIntegral));
            } else {
                memberPriceText.setText("会员免积分");
            }


            payIntegral3Text.setText(String.format("消耗%d积分", costIntegral));
        }
    }

    /**
     * Style categories parsed in initViews; null when the session cache has none.
     */
    List<AIMusicStyleInfo> styleList = null;
    StyleAdapter styleAdapter;
    StyleSelectedAdapter selectedStyleAdapter;
    /**
     * Index of the highlighted category in LabelAdapter; only changed by a tap on a different
     * category.
     */
    public int selectedLabelIndex = 0;
    /**
     * Shared selection used by both style adapters, the saved config and GenerateTask; it may hold
     * styles from several categories plus typed custom ones.
     */
    List<String> selectedStyles = new ArrayList<>();

    /**
     * Returns the current status dialog, which showPaintingsDialog may replace; callers must fetch
     * it again rather than keep a reference.
     */
    public PaintingStatusDialog getProgressDialog() {
        return statusDialog;
    }

    /**
     * Drafts are saved after the base class handles back, so the current text is kept for the next
     * visit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveDraft();
    }

    /**
     * Looks up the music tool entry before building the views, because the points display and the
     * submit checks read its costs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aimusic);


        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The first toolbox entry whose type is TYPE_AI_MUSIC is used.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_AI_MUSIC")) {
                    toolInfo = AppConfig.toolboxList.get(i);
                    break;

                }
            }
        }

        // Without a tool entry, a toast is shown and finish is requested; initViews still runs
        // afterwards in this call.
        if (toolInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes points text every time the screen returns, for example after a purchase on
        // PayVipActivity; an open points dialog gets the current costs too.
        onUserUpdated();
        if (pointsDialog != null && pointsDialog.isShowing()) {
            List<PointsNumberInfo> pointList = new ArrayList<>();
            pointList.add(new PointsNumberInfo("生成音乐", toolInfo.getNotVipCostPoints().intValue(), toolInfo.getCostPoints().intValue()));
            pointsDialog.updatePoints(pointList);
        }
    }

    /**
     * Values matched by switchMode and the make button branch; currentMode starts in inspiration
     * mode.
     */
    public final int modeInspire = 1;

    public final int modeExpert = 2;

    public int currentMode = modeInspire;

    /**
     * Redraws the points area on the UI thread so it can be called from the broadcast receiver or
     * any thread. A null toolInfo leaves everything unchanged.
     */
    @Override
    public void onUserUpdated() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toolInfo != null) {
                    final int userIntegral = UserSessionManager.isVip() ?
                            toolInfo.getCostPoints().intValue() :
                            toolInfo.getNotVipCostPoints().intValue();
                    final int costIntegral = toolInfo.getCostPoints().intValue();
                    final int costIntegral2 = toolInfo.getNotVipCostPoints().intValue();

                    // The low-balance tip shows only when the user's tier has a positive cost
                    // above their diamonds; for example, cost 20 with 15 diamonds shows it and 25
                    // diamonds hides it.
                    if (userIntegral > 0) {
                        if (UserSessionManager.getCurrentUser().getDiamonds() < userIntegral) {
                            pointsTipText.setVisibility(View.VISIBLE);

                        } else {
                            pointsTipText.setVisibility(View.GONE);
                        }
                    } else {
                        pointsTipText.setVisibility(View.GONE);
                    }

                    updatePointsView(costIntegral, costIntegral2);

                }
            }
        });
    }


    /**
     * Handles every click by view id, including the pay dialog's bt_goPay button since payDialog
     * was given this listener. Separate if checks run in sequence, and only the make branch
     * returns early.
     */
    @Override
    public void onClick(View v) {

        // The two tab branches swap background, icon and text colour between selected and normal,
        // then switch the visible step.
        if (v.getId() == R.id.ll_1) {
            inspireModeTab.setBackgroundResource(R.drawable.bg_green_r12);
            inspireModeIcon.setImageResource(R.mipmap.ic_aimusic_lingganmoshi_select);
            inspireModeText.setTextColor(getResources().getColor(R.color.white3));


            expertModeTab.setBackgroundResource(R.drawable.bg_black_frame_r12);
            expertModeIcon.setImageResource(R.mipmap.ic_aimusic_dashimoshi_normal);
            expertModeText.setTextColor(getResources().getColor(R.color.tv_color));

            switchMode(modeInspire);
        }

        if (v.getId() == R.id.iv_vip) {
            openVipPage(1, "AI音乐");
        }
        if (v.getId() == R.id.ll_2) {

            inspireModeTab.setBackgroundResource(R.drawable.bg_black_frame_r12);
            inspireModeIcon.setImageResource(R.mipmap.ic_aimusic_lingganmoshi_normal);
            inspireModeText.setTextColor(getResources().getColor(R.color.tv_color));


            expertModeTab.setBackgroundResource(R.drawable.bg_green_r12);
            expertModeIcon.setImageResource(R.mipmap.ic_aimusic_dashimoshi_select);
            expertModeText.setTextColor(getResources().getColor(R.color.white3));

            switchMode(modeExpert);
        }
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }

        // Drafts are saved before leaving for the painting or video screens, so returning here
        // restores the typed text.
        if (v.getId() == R.id.tv_title2) {
            saveDraft();
            startActivity(new Intent(this, AIPaintingActivity.class));


        }

        if (v.getId() == R.id.tv_title3) {
            saveDraft();
            startActivity(new Intent(this, AIVideoActivity.class));


        }

        // Inspiration mode submits with false and expert mode with true; that flag becomes isDiy
        // in submitRequest.
        if (v.getId() == R.id.cli_make2) {


            if (currentMode == modeInspire) {
                checkNetworkAndSubmit(false);
                return;
            }
            if (currentMode == modeExpert) {
                checkNetworkAndSubmit(true);
                return;
            }
        }

        // Each history button opens a popup over the saved prompt list stored under its key;
        // choosing an entry fills the matching field and restores window opacity.
        if (v.getId() == R.id.tv_history) {
            String json = AppPrefs.getInstance().getString("KEY_STR_MUSIC_1");
            Gson gson = new Gson();

            List<String> dataList = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {
                dataList.addAll(gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType()));

            }
            PaintingHistoryop window = new PaintingHistoryop(this, new PaintingHistoryop.LabelSelectListener() {
                @Override
                public void onLabelSelected(String text) {
                    getInspirePromptEdit().setText(text);
                    setWindowAlphaStatic(AIMusicActivity.this, 1f);
                }

                @Override
                public void onDismiss() {
                    setWindowAlphaStatic(AIMusicActivity.this, 1f);
                }
            }, dataList, "KEY_STR_MUSIC_1");
            window.showAt(v);
            // Dimmed after the popup is shown; the popup callbacks undo it.
            setWindowAlpha(0.5f);

        }

        if (v.getId() == R.id.tv_history2) {
            String json = AppPrefs.getInstance().getString("KEY_STR_MUSIC_2");
            Gson gson = new Gson();

            List<String> dataList = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {

                dataList.addAll(gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType()));

            }
            PaintingHistoryop window = new PaintingHistoryop(this, new PaintingHistoryop.LabelSelectListener() {
                @Override
                public void onLabelSelected(String text) {
                    getMusicPromptEdit().setText(text);
                    setWindowAlphaStatic(AIMusicActivity.this, 1f);
                }

                @Override
                public void onDismiss() {
                    setWindowAlphaStatic(AIMusicActivity.this, 1f);
                }
            }, dataList, "KEY_STR_MUSIC_2");
            window.showAt(v);
            setWindowAlpha(0.5f);

        }

        if (v.getId() == R.id.tv_history3) {
            String json = AppPrefs.getInstance().getString("KEY_STR_MUSIC_3");
            Gson gson = new Gson();

            List<String> dataList = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {

                dataList.addAll(gson.fromJson(json, new TypeToken<List<String>>() {
                }.getType()));

            }
            PaintingHistoryop window = new PaintingHistoryop(this, new PaintingHistoryop.LabelSelectListener() {
                @Override
                public void onLabelSelected(String text) {
                    getLyricsEdit().setText(text);
                    setWindowAlphaStatic(AIMusicActivity.this, 1f);
                }

                @Override
                public void onDismiss() {
                    setWindowAlphaStatic(AIMusicActivity.this, 1f);
                }
            }, dataList, "KEY_STR_MUSIC_3");
            window.showAt(v);
            setWindowAlpha(0.5f);
        }


        // The description dialog is created once and reused, opening with the current inspiration
        // text and instrumental switch state.
        if (v.getId() == R.id.ll_xiushici1) {
            if (lyricInputDialog == null) {
                lyricInputDialog = new AIMusicDescDialog(this);


            }
            lyricInputDialog.showWithContent(seniorMsgEdit.getText().toString(), inspireSwitch.getIsOpen());

        }
        // The paste buttons fill their field from the clipboard only when it holds non-empty text,
        // so an empty clipboard never wipes typed content.
        if (v.getId() == R.id.ll_parse) {

            String result = AppUtils.getClipboardText(this);
            if (!TextUtils.isEmpty(result)) {
                seniorMsgEdit.setText(result);
            }

        }
        if (v.getId() == R.id.ll_parse2) {

            String result = AppUtils.getClipboardText(this);
            if (!TextUtils.isEmpty(result)) {
                lyricsEdit.setText(result);
            }

        }
        if (v.getId() == R.id.ll_parse3) {

            String result = AppUtils.getClipboardText(this);
            if (!TextUtils.isEmpty(result)) {
                musicPromptEdit.setText(result);
            }

        }
        if (v.getId() == R.id.ll_clear1) {

            seniorMsgEdit.setText("");

        }
        if (v.getId() == R.id.bt_goPay) {
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismissDialog();
            }
            openVipPage(1, "AI音乐");
        }

        if (v.getId() == R.id.v_messageCenter) {
            startActivityForResult(new Intent(this, MessageCenterActivity.class), messageCenterRequest);
        }

        // The AI keyword panel is gated by the same channel and phone rule as submission. Opening
        // it turns off the blink hint for good by clearing its preference and cancels any blink in
        // progress.
        if (v.getId() == R.id.cli_aiInput) {

            String phoneNmber = UserSessionManager.getCurrentUser().getPhoneNumber();
            String name = AppUtil.getMetaDataString("UMENG_CHANNEL");
            boolean channelStatus = name.equals("huawei");

            if (TextUtils.isEmpty(phoneNmber) && channelStatus) {
                OneKeyLoginUtil.startOneKeyLogin(this);
                return;
            }
            if (AppPrefs.getInstance().getBoolean("KEY_BOL_LINK_MUSIC")) {
                AppPrefs.getInstance().putBoolean("KEY_BOL_LINK_MUSIC", false);
            }
            if (linkAnimation != null && linkAnimating) {
                linkAnimation.cancel();
            }
            keywordInput.showResult();


        }
        // Opens the points breakdown with the non-VIP and VIP costs of the music tool.
        if (v.getId() == R.id.cli_pay_integral && pointsDialog != null) {
            List<PointsNumberInfo> pointList = new ArrayList<>();
            pointList.add(new PointsNumberInfo("生成音乐", toolInfo.getNotVipCostPoints().intValue(), toolInfo.getCostPoints().intValue()));
            pointsDialog.showWithPoints(pointList);
        }
        // The click is reported in the background, with any failure ignored, before the VIP page
        // opens with pay type 0.
        if (v.getId() == R.id.cli_pay_integral_notvip) {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MeituApi.getInstance().reportFunctionClick("点击会员所需积分按钮—AI音乐");
                    } catch (Exception e) {

                    }
                }
            });
            openVipPage(0, "会员减免积分");
        }


        if (v.getId() == R.id.ll_clear2) {

            lyricsEdit.setText("");

        }

        if (v.getId() == R.id.ll_clear3) {

            musicPromptEdit.setText("");

        }
    }

    /**
     * Horizontal category tabs over styleList; the selected index gets the highlight background
     * and tapping another tab loads its style list into StyleAdapter.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_aimusic_lable2, parent, false);
            return new LabelViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (AIMusicActivity.this.styleList == null) {
                return 0;
            }

            return AIMusicActivity.this.styleList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            AIMusicStyleInfo aiMusicStyleInfo = AIMusicActivity.this.styleList.get(position);
            holder.labelText.setText(aiMusicStyleInfo.getTitle());

            if (AIMusicActivity.this.selectedLabelIndex == position) {
                holder.labelText.setBackgroundResource(R.drawable.bg_aimusic_lable);

            } else {
                holder.labelText.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            holder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-tapping the selected tab does nothing; a style list that cannot be read
                    // for the tapped category is ignored and the previous styles stay shown.
                    if (AIMusicActivity.this.selectedLabelIndex != position) {
                        AIMusicActivity.this.selectedLabelIndex = position;
                        LabelAdapter.this.notifyDataSetChanged();
                        try {
                            AIMusicActivity.this.styleAdapter.setStyles(AIMusicActivity.this.styleList.get(position).getStyle());

                        } catch (Exception ex) {
                        }
                    }
                }
            });
        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        private TextView labelText;

        public LabelViewHolder(View itemView) {
            super(itemView);

            labelText = itemView.findViewById(R.id.tv);
        }
    }


    /**
     * Style chips for the current category; membership in selectedStyles decides the highlight, so
     * chips stay highlighted when the user switches categories and comes back.
     */
    public class StyleAdapter extends RecyclerView.Adapter<StyleViewHolder> {

        private List<String> styles = null;

        @NonNull
        @Override
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_aimusic_style, parent, false);
            return new StyleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
            String style = styles.get(position);
            holder.styleText.setText(style);

            if (selectedStyles.contains(style)) {
                holder.styleText.setBackgroundResource(R.drawable.bg_green_r400);
                holder.styleText.setTextColor(Color.WHITE);
            } else {
                holder.styleText.setBackgroundResource(R.drawable.bg_black_stroke_r400);
                holder.styleText.setTextColor(getResources().getColor(R.color.tv_color));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping toggles the style in the shared list, and both adapters are
                    // refreshed so the grid colour and the chip row stay in step.
                    if (selectedStyles.contains(style)) {
                        selectedStyles.remove(style);
                    } else {
                        selectedStyles.add(style);
                    }
                    styleAdapter.notifyDataSetChanged();
                    selectedStyleAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Replaces the shown list and rebinds every row; null gives an empty grid through
         * getItemCount.
         */
        public void setStyles(List<String> styles) {
            this.styles = styles;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (this.styles == null) {
                return 0;
            }
            return this.styles.size();
        }
    }

    public class StyleViewHolder extends RecyclerView.ViewHolder {

        private TextView styleText;

        public StyleViewHolder(View itemView) {
            super(itemView);
            styleText = itemView.findViewById(R.id.tv);
        }
    }

    //已选风格
    public class StyleSelectedAdapter extends RecyclerView.Adapter<StyleSelectedViewHolder> {


        @NonNull
        @Override
        public StyleSelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_aimusic_style_selected, parent, false);
            return new StyleSelectedViewHolder(view);
        }

        /**
         * Position equal to the selection size is the trailing add chip; lower positions show a
         * selected style with a close icon. Any error reading a style is swallowed, leaving the
         * recycled row's old content.
         */
        @Override
        public void onBindViewHolder(@NonNull StyleSelectedViewHolder holder, @SuppressLint("RecyclerView") final int pos) {

            if (pos == AIMusicActivity.this.selectedStyles.size()) {
                holder.styleText.setText("+ 自定义");
                holder.styleText.setBackgroundResource(R.drawable.bg_aimusic_select_style_diy);
                holder.closeIcon.setVisibility(View.GONE);
            } else {

                try {
                    String style = AIMusicActivity.this.selectedStyles.get(pos);
                    holder.styleText.setText(style);
                    holder.styleText.setBackgroundResource(R.drawable.bg_aimusic_select_style);
                    holder.closeIcon.setVisibility(View.VISIBLE);

                } catch (Exception ex) {

                }
            }

            holder.styleText.setTextColor(Color.BLACK);
            holder.styleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Only the add chip opens the input dialog. The typed text is appended as a
                    // custom style, limited to 15 characters, and the chip row is refreshed, while
                    // the category grid is not.
                    if (pos == AIMusicActivity.this.selectedStyles.size()) {
                        InputDialog inputDialog = new InputDialog(AIMusicActivity.this, new ResultCallback<String>() {
                            @Override
                            public void onResult(String result) {
                                AIMusicActivity.this.selectedStyles.add(result);
                                selectedStyleAdapter.notifyDataSetChanged();
                            }
                        });


                        inputDialog.setHintText("请输入风格");
                        inputDialog.setMaxLength(15);
                        inputDialog.show();
                    }

                }
            });

            holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DebugLog.error("finalPos = " + pos);
                    DebugLog.error("selectStyleList = " + selectedStyles.size());
                    DebugLog.error("getItemCount()) = " + getItemCount());

                    // pos was captured when the row was bound. After removing it, every row is
                    // rebound with notifyItemRangeChanged so later close icons capture updated
                    // positions and do not remove the wrong style.
                    AIMusicActivity.this.selectedStyles.remove(pos);
                    selectedStyleAdapter.notifyItemRemoved(pos);
                    selectedStyleAdapter.notifyItemRangeChanged(0, selectedStyleAdapter.getItemCount());

                    styleAdapter.notifyDataSetChanged();
                }
            });
        }


        /**
         * Always one more than the selection size to make room for the add chip; an empty
         * selection shows the add chip alone.
         */
        @Override
        public int getItemCount() {
            if (AIMusicActivity.this.selectedStyles == null)
                return 1;
            return AIMusicActivity.this.selectedStyles.size() + 1;
        }

    }

    public class StyleSelectedViewHolder extends RecyclerView.ViewHolder {

        private TextView styleText;
        private ImageView closeIcon;

        public StyleSelectedViewHolder(View itemView) {
            super(itemView);
            styleText = itemView.findViewById(R.id.tv);
            closeIcon = itemView.findViewById(R.id.iv_close);
        }
    }

    //音色
    public class TimbreAdapter extends RecyclerView.Adapter<TimbreViewHolder> {

        private List<BaseInfo> timbres = new ArrayList<>();


        /**
         * Fixed three-entry list; the constructor also makes the random entry the default
         * selection, which a restored config may later replace.
         */
        public TimbreAdapter() {
            selectedTimbre = new BaseInfo("随机", R.mipmap.ic_aimusic_yinse_random);
            timbres.add(selectedTimbre);
            timbres.add(new BaseInfo("男声", R.mipmap.ic_aimusic_yinse_male));
            timbres.add(new BaseInfo("女声", R.mipmap.ic_aimusic_yinse_female));
        }

        @NonNull
        @Override
        public TimbreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_aimusic_yinse, parent, false);
            return new TimbreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TimbreViewHolder holder, @SuppressLint("RecyclerView") int position) {
            BaseInfo timbre = timbres.get(position);
            // Selection is checked by identity, so only the exact instance stored in
            // selectedTimbre is marked, even when texts match.
            if (timbre == selectedTimbre) {
                holder.llBg.setSelected(true);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.llBg.setSelected(false);
                holder.checkIcon.setVisibility(View.GONE);
            }

            holder.nameText.setText(timbre.txt);
            holder.icon.setImageResource(timbre.res);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTimbre = timbre;
                    timbreAdapter.notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return timbres.size();
        }

        public List<BaseInfo> getTimbres() {
            return timbres;
        }
    }

    public class TimbreViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llBg;
        private ImageView checkIcon, icon;
        private TextView nameText;

        public TimbreViewHolder(View itemView) {
            super(itemView);
            llBg = itemView.findViewById(R.id.ll_bg);
            checkIcon = itemView.findViewById(R.id.iv_check);
            icon = itemView.findViewById(R.id.iv);
            nameText = itemView.findViewById(R.id.tv);
        }
    }

    //语种
    public class LanguageAdapter extends RecyclerView.Adapter<TimbreViewHolder> {

        private List<String> languages;


        /**
         * Uses the configured list from AppConfig when it is not empty and a built-in list of
         * seven languages otherwise; the first entry becomes the default language.
         */
        public LanguageAdapter() {
            languages = new ArrayList<>();
            languages.clear();
            if (!AppConfig.blockedKeywords.isEmpty()) {
                languages.addAll(AppConfig.blockedKeywords);
            } else {
                languages.add("中文");
                languages.add("中文(台湾腔)");
                languages.add("粤语");
                languages.add("英语");
                languages.add("法语");
                languages.add("德语");
                languages.add("意大利语");
            }


            // Runs in initViews before the config restore, so a restored language replaces this
            // default.
            language = languages.get(0);
        }

        @NonNull
        @Override
        public TimbreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_aimusic_yinse, parent, false);
            return new TimbreViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TimbreViewHolder holder, @SuppressLint("RecyclerView") int position) {
            String lang = languages.get(position);
            // Selection is by string equality with the language field, unlike the identity check
            // in TimbreAdapter.
            if (lang.equals(language)) {
                holder.llBg.setSelected(true);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.llBg.setSelected(false);
                holder.checkIcon.setVisibility(View.GONE);
            }

            holder.nameText.setText(lang);
            // Reuses the timbre row layout and holder, hiding the icon since language entries have
            // no image.
            holder.icon.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    language = lang;
                    languageAdapter.notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return languages.size();
        }


    }


    private KeyWordAiInputView keywordInput;


    /**
     * Created on the first edit in the keyword view; linkAnimating is true from animation start to
     * end and blocks restarts.
     */
    private Animation linkAnimation;
    private boolean linkAnimating = false;

    /**
     * Runs on the thread pool. It shows the progress dialog on the UI thread, gathers the fields
     * for the current mode into the config JSON, then calls createAiMusic and passes the returned
     * id to onTaskCreated. An AppException becomes an MSG_ERROR message.
     */
    private class GenerateTask implements Runnable {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPaintingsDialog();
                }
            });
            JSONObject jobj2 = null;
            try {
                audioPrompt.setLength(0);

                // Inspiration requests read the prompt and switch; expert requests also refresh
                // timbre, lyrics, name and styles. In inspiration mode the other fields keep their
                // previous values.
                if (!isDiy) {
                    isPure = inspireSwitch.getIsOpen();
                    audioPrompt.append(getInspirePromptEdit().getText().toString());
                } else {
                    audioPrompt.append(getMusicPromptEdit().getText().toString());
                    timbre = selectedTimbre.txt;
                    isPure = expertSwitch.getIsOpen();
                    lyrics = getLyricsEdit().getText().toString();
                    songName = musicNameEdit.getText().toString();
                    styleText = "";
                    if (selectedStyles.size() > 0) {
                        // Styles are comma-joined, for example Pop and Rock become Pop,Rock, the
                        // same format initViews splits when restoring.
                        styleText = String.join(",", selectedStyles);
                    }
                }
                // Keys written here are the ones initViews reads back: isDiy, audio_prompt,
                // isPure, timbre, lyrics, name, style and language.
                jobj2 = new JSONObject();
                try {
                    jobj2.put("name", songName);
                    jobj2.put("audio_prompt", audioPrompt);
                    jobj2.put("style", styleText);

                    jobj2.put("isPure", isPure);
                    jobj2.put("lyrics", lyrics);
                    jobj2.put("isDiy", isDiy);
                    jobj2.put("timbre", timbre);
                    jobj2.put("language", language);

                } catch (JSONException e) {

                }

                // When the new prompt is contained in the source pic's describe text, that pic's
                // AI keyword is taken as aiDescribe for this request.
                if (sourcePic != null && sourcePic.getDescribe() != null && sourcePic.getDescribe().contains(audioPrompt.toString())) {

                    setAiDescribe2(sourcePic.getAiDescribe());
                }

                // Stored before the server call so the MSG_TASK_ID branch can copy it into the
                // pending row.
                setMusicConfig2(jobj2.toString());


                // Blocking server call made off the main thread; the floating anchor coordinates,
                // keyword and tool type are sent with the song fields.
                String taskId = MeituApi.getInstance().createAiMusic(isDiy, isPure, audioPrompt,
                        lyrics,
                        songName,
                        styleText,
                        anchorX, anchorY,
                        timbre, language,
                        AIMusicActivity.this, getAiDescribe(), toolInfo.getType());


                onTaskCreated(taskId);
            } catch (AppException e) {
                // Errors are posted through the handler, so the failure dialog and status updates
                // happen on the main thread.
                Message msg1 = getUiHandler().obtainMessage();
                msg1.obj = e.getMessage();
                msg1.what = MSG_ERROR;
                getUiHandler().sendMessage(msg1);
                e.printStackTrace();
            }
        }
    }

    RepairedPIC getJumpPic() {
        return jumpPic;
    }

    /**
     * Static wrapper used by popup listeners to reach the private opacity helper on the given
     * activity.
     */
    public static void setWindowAlphaStatic(AIMusicActivity aiMusicActivity, Float f) {
        aiMusicActivity.setWindowAlpha(f);
    }


    public EditText getInspirePromptEdit() {
        return seniorMsgEdit;
    }

    public EditText getMusicPromptEdit() {
        return musicPromptEdit;
    }

    public EditText getLyricsEdit() {
        return lyricsEdit;
    }

    public UiHandler getUiHandler() {
        return uiHandler;
    }


    ConstraintLayout getFloatingLayout() {

        return floatingLayout;
    }

    RepairedPIC getPendingPic() {
        return pendingPic;
    }

    String getAiDescribe() {

        return aiDescribe;
    }

    /**
     * Setters used from the handler and worker so aiDescribe and musicConfig are changed only
     * through these methods outside initViews.
     */
    public void setAiDescribe2(String aiDescribe) {
        this.aiDescribe = aiDescribe;
    }

    public String getMusicConfig2() {
        return musicConfig;
    }

    public void setMusicConfig2(String musicConfig) {
        this.musicConfig = musicConfig;
    }

    private CommonDialog getQueueDialog() {
        return queueDialog;
    }


}
