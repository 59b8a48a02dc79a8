/*
 * Runs a nine-cell lucky-draw screen. On creation it loads the prize configuration on a background
 * thread, keeps only the entries marked to show, and accepts exactly eight of them for the
 * LuckyMonkeyPanelView. Background tasks do not touch views. They post Message objects coded
 * msgPrizesLoaded through msgRecordError, and DrawHandler turns these into UI steps on the main
 * thread. A draw disables drawButton, spins the panel for a random 1200–2200 ms, stops it on the
 * first returned prize's id, then shows a LotteryDialog while the user data and prize record
 * reload. The record is cached in SessionState.prizeRecord, which the record button reads before
 * going to the network.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.ObjDTO;
import com.obvetro.meitubao.Infos.PrizeRecordInfo;
import com.obvetro.meitubao.Infos.RaffleInfo;
import com.obvetro.meitubao.Infos.RaffleInfoList;
import com.obvetro.meitubao.Infos.ShowRaffleConfinInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.LotteryDialog;
import com.obvetro.meitubao.view.ui.nineluckypan.LuckyMonkeyPanelView;
import com.obvetro.meitubao.view.ui.pop.PrizePop;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RaffleActivity extends BaseActivity implements View.OnClickListener {

    public LuckyMonkeyPanelView luckyPanel;
    public ImageView drawButton;
    public TextView numberText;
    public TextView integralText;
    public LoadingDialog2 loadingDialog;
    public PrizePop prizePop;
    /**
     * Holds the shown prizes once msgPrizesLoaded arrives. It is null until then.
     */
    public List<ShowRaffleConfinInfo.ObjDTO> prizes;

    /**
     * Shared by every instance. It carries the random spin delay before stopping and the 500 ms
     * delay before the result dialog.
     */
    public static Handler delayHandler = new Handler();
    /**
     * Created as a field initialiser with the no-argument Handler constructor while the activity
     * is built on the main thread, so its messages run there. It exists before onCreate starts the
     * prize load that posts to it.
     */
    public final DrawHandler messageHandler = new DrawHandler(this);
    public ConstraintLayout profitLayout;
    /**
     * These what codes come in success/failure pairs: prize configuration, draw result, and prize
     * record.
     */
    public final int msgPrizesLoaded = 257;
    public final int msgPrizesError = 258;
    public final int msgDrawResult = 259;
    public final int msgDrawError = 260;
    public final int msgRecordLoaded = 261;
    public final int msgRecordError = 262;



    public class DrawHandler extends Handler {
        public WeakReference<RaffleActivity> activityRef;

        public DrawHandler(RaffleActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            RaffleActivity activity = activityRef.get();
            // Once the weak reference has been cleared, the message is dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case msgPrizesLoaded:
                    // 奖品数据加载成功
                    loadingDialog.dismissDialog();
                    //初始化抽奖内的奖品
                    prizes = (List<ShowRaffleConfinInfo.ObjDTO>) msg.obj;
                    // The panel receives the eight shown prizes that setupContent's loader
                    // checked.
                    luckyPanel.setRaffleInfo(prizes);
                    break;

                case msgPrizesError:
                    // 奖品数据加载失败
                    loadingDialog.dismissDialog();
                    // Without prizes the panel cannot run, so a load failure closes the screen
                    // after the toast.
                    ToastUtils.showToastInApp("奖品加载失败：" + (String) msg.obj);
                    finish();
                    break;

                case msgDrawResult:
                    // 抽奖结果返回
                    drawButton.setEnabled(false);
                    luckyPanel.startGame();

                    List<ObjDTO> list = (List<ObjDTO>) msg.obj;

                    // When the first prize's type is "ENTITY", finish() is requested. The delayed
                    // stop below is still posted, and startGame then returns early because
                    // isFinishing() is true.
                    if (list.get(0).getPrizeType().equals("ENTITY")){
                        finish();
                    }

                    Random random = new Random();
                    // nextInt(1001) yields 0 to 1000, so the delay runs from 1200 to 2200 ms. For
                    // example, a draw of 437 stops the panel after 1637 ms.
                    int temp = random.nextInt(1000 + 1) + 1200;
                    DebugLog.info("getLuck" + list.get(0).getPrizeName());
                    delayHandler.postDelayed(() -> {
                            startGame(list);
                    },temp);

                    break;

                case msgDrawError:
                    // 抽奖请求失败
                    // 停止转圈动画
                    luckyPanel.stopGame();
                    // Re-enabling the button lets the user retry after a failed request.
                    drawButton.setEnabled(true);
                    ToastUtils.showToastInApp((String) (msg.obj));
                    break;

                case msgRecordLoaded:
                    PrizeRecordInfo prizeRecordInfo = (PrizeRecordInfo) (msg.obj);
                    // A null record, or one with no obj, is reported by posting msgRecordError.
                    // The return leaves handleMessage without showing anything.
                    if (prizeRecordInfo == null || prizeRecordInfo.getObj()==null) {
                        messageHandler.sendEmptyMessage(msgRecordError);
                        return;
                    }

                    // The popup is anchored to luckyPanel, so it is shown only while the activity
                    // is not finishing.
                    if (!RaffleActivity.this.isFinishing()) {
                        prizePop.show(luckyPanel, prizeRecordInfo.getObj());
                    }
                    break;

                case msgRecordError:
                    ToastUtils.showToastInApp("中奖记录获取失败");
                    break;
            }
        }

        /**
         * The panel is told to stop on the id of the first entry, even when a batch draw returned
         * several. The game listener set here then calls showPrizeResult.
         */
        private void startGame(List<ObjDTO> list) {
            if (RaffleActivity.this.isFinishing()) return;
                luckyPanel.tryToStop(list.get(0).getId());
                luckyPanel.setGameListener(() -> {
                    showPrizeResult(list);
                });
        }

        private void showPrizeResult(List<ObjDTO> list) {
            // The dialog appears 500 ms later on the main thread, while the record fetch runs at
            // the same time on the pool thread.
            delayHandler.postDelayed(new PrizeDialogRunnable(list), 500);
            ThreadPoolOperator.getInstance().execute(() -> {
                fetchPrizeRecord();
            });
        }

        /**
         * Logging in again refreshes the user's draw count and diamonds before the UI update. The
         * record is cached in SessionState so the record button can skip the network. Any
         * exception clears the cached record, so the record button fetches it again, and leaves
         * the user data as it was.
         */
        private void fetchPrizeRecord() {
            try {
                MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
                // The refresh is posted before the record request, so the count and diamonds
                // update without waiting for the record.
                runOnUiThread(() -> refreshUserInfo());//刷新用户信息
                // 获取中奖信息
                SessionState.prizeRecord = MeituApi.getInstance().getPrizeRecord();
            } catch (Exception e) {
                SessionState.prizeRecord = null;
                DebugLog.info("fetchPrizeRecord: " + e.getMessage());
            }
        }

        private void refreshUserInfo() {
            // With no current user, the labels keep their old values.
            if (UserSessionManager.getCurrentUser() != null) {
                numberText.setVisibility(View.VISIBLE);
                numberText.setText(String.format("剩余次数：%d", UserSessionManager.getCurrentUser().getRaffleCount()));//更新当前剩余次数
                integralText.setText(UserSessionManager.getCurrentUser().getDiamonds() + "");//钻石数量

            }
        }
    }

    /**
     * Re-enables drawButton even when the activity is finishing, and builds the dialog only when
     * it is not.
     */
    private class PrizeDialogRunnable implements Runnable {
        private final List<ObjDTO> list;

        public PrizeDialogRunnable(List<ObjDTO> list) {
            this.list = list;
        }

        @Override
        public void run() {
            drawButton.setEnabled(true);
            if (!isFinishing()) {
                LotteryDialog lotteryDialog = new LotteryDialog(RaffleActivity.this);
                lotteryDialog.showPrizes(list);
            }
        }
    }

    public RaffleActivity() {
        super();
    }
    public View raffleView;

    /**
     * Acts as the long-press threshold and as the number of draws asked for in loadRaffleList.
     */
    public final int freeDrawLimit = 5; // 免费抽奖次数上限

    public void onBackPressed() {
        // Back is ignored while the panel is spinning or not yet bound, so a draw in progress
        // cannot be abandoned.
        if (luckyPanel == null || luckyPanel.isGameRunning()) {
            return;
        }

        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run first, because setupContent uses raffleView, profitLayout, drawButton
        // and luckyPanel.
        setContentView(R.layout.act_raffle);

        // 绑定 UI 组件
        bindViews();
        // 设置内容
        setupContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the remaining count and diamonds each time the screen becomes visible, for
        // example after returning from the pay page.
        if (UserSessionManager.getCurrentUser() != null) {
            numberText.setVisibility(View.VISIBLE);

            numberText.setText(String.format("剩余次数：%d", UserSessionManager.getCurrentUser().getRaffleCount()));//更新当前剩余次数
            integralText.setText(UserSessionManager.getCurrentUser().getDiamonds() + "");//钻石数量

        }
    }

    // 初始化视图组件
    public final void bindViews() {
        raffleView = findViewById(R.id.view_raffle);
        numberText = (TextView) findViewById(R.id.tv_number);

        // 设置事件监听器
        findViewById(R.id.cli_record).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // 绑定抽奖面板和按钮
        luckyPanel = (LuckyMonkeyPanelView) findViewById(R.id.lucky_panel);
        drawButton = (ImageView) findViewById(R.id.id_draw_btn);
        profitLayout = (ConstraintLayout) findViewById(R.id.cli_profit);
        profitLayout.setOnClickListener(this);

    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupContent() {
        // 初始化钻石数量显示
        integralText = (TextView) findViewById(R.id.tv_myIntegral);
        integralText.setText(UserSessionManager.getCurrentUser().getDiamonds() + "");
        integralText.setOnClickListener(this);
        long timeSaved = 0L;

        // WELFARE_TIME holds a millisecond timestamp, written when the welfare entry is tapped.
        // The raffleView view is hidden only when that timestamp falls on the same day as now.
        if (TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TIME"))) {
            raffleView.setVisibility(View.VISIBLE);
        } else {
            timeSaved = Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TIME"));
            if (DateUtils.isSameDay(timeSaved, System.currentTimeMillis())){
                raffleView.setVisibility(View.GONE);
            } else {
                raffleView.setVisibility(View.VISIBLE);
            }
        }

        // 加载对话框
        loadingDialog = new LoadingDialog2(this, "正在加载...请稍候", false, false, false);
        // The profit entry appears only on the first launch and only for users who are not paying.
        if (AppConfig.isFirstLaunch && !SessionState.isPaidUser) {
            profitLayout.setVisibility(View.VISIBLE);
        } else {
            profitLayout.setVisibility(View.GONE);
        }
        // Whichever of the two prize messages arrives next dismisses this dialog.
        if (!isFinishing()) {
            loadingDialog.showDialog();
        }
        // 从服务器加载奖品列表
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {


                    List<ShowRaffleConfinInfo.ObjDTO> allPrizes = new ArrayList<>();
                    ShowRaffleConfinInfo prizeList = MeituApi.getInstance().getRaffleConfig();

                    // Only a response whose code is "0" is read as a success. Any other code, or a
                    // null response, becomes a msgPrizesError.
                    if (prizeList!=null && !TextUtils.isEmpty(prizeList.getCode()) && prizeList.getCode().equals("0")) {
                        for (int i = 0; i < prizeList.getObj().size(); i++) {
                            if (prizeList.getObj().get(i).getShow()){
                                allPrizes.add(prizeList.getObj().get(i));
                            }
                        }

                        // The panel needs exactly eight shown prizes. For example, ten entries
                        // with seven marked to show produce an error, and the screen closes.
                        if (allPrizes.size() == 8) {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = msgPrizesLoaded;
                            msg.obj = allPrizes;
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = msgPrizesError;
                            msg.obj = "奖品数量出错";
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = messageHandler.obtainMessage();
                        msg.what = msgPrizesError;
                        // The server's reason is shown, or an empty string when there was no
                        // response at all.
                        msg.obj = prizeList != null ? prizeList.getReason() : "";
                        messageHandler.sendMessage(msg);
                    }
                } catch (AppException e) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = msgPrizesError;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });

        // A long press picks the draw size from the remaining count. A count of 3 is below
        // freeDrawLimit, so it makes one draw. A count of 7 asks for a list of 5.
        drawButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!luckyPanel.isGameRunning()) {
                    drawButton.setEnabled(false);
                    if (UserSessionManager.getCurrentUser().getRaffleCount() < freeDrawLimit) {
                        loadRaffleInfo();
                    } else {
                        loadRaffleList();
                    }
                }
                // Returning true consumes the long press, so the click listener does not also
                // start a single draw.
                return true;
            }
        });
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap always makes a single draw, and only while the panel is idle.
                if (!luckyPanel.isGameRunning()) {
                    DebugLog.info("mDrawBtn-点击");
                    drawButton.setEnabled(false);
                    loadRaffleInfo();
                }
            }


        });
        // 初始化奖品记录弹窗
        prizePop = new PrizePop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 请求单次抽奖结果
    public final void loadRaffleInfo() {
        // The single result is wrapped in a list so that msgDrawResult handles single and batch
        // draws the same way.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {

                    RaffleInfo raffleInfo = MeituApi.getInstance().getRaffleShow();
                    List<ObjDTO> allRaffle = new ArrayList<>();
                    allRaffle.add(raffleInfo.getObj());

                    Message msg = messageHandler.obtainMessage();
                    msg.what = msgDrawResult;
                    msg.obj = allRaffle;
                    messageHandler.sendMessage(msg);
                } catch (AppException e) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = msgDrawError;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    // 按 freeDrawLimit 请求抽奖结果列表
    public final void loadRaffleList() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks the server for freeDrawLimit draws in one request. The whole returned
                    // list becomes the message payload.
                    RaffleInfoList raffleInfoList = MeituApi.getInstance().getRaffleList(freeDrawLimit);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = msgDrawResult;
                    msg.obj = raffleInfoList.getObj();
                    messageHandler.sendMessage(msg);
                } catch (AppException e) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = msgDrawError;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }





    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.cli_profit:
                // Hides raffleView and stores the tap time. setupContent compares that time with
                // the current day on the next launch.
                raffleView.setVisibility(View.GONE);
                // Saving the time of this tap keeps raffleView hidden for the rest of the day.
                AppPrefs.getInstance().putString("WELFARE_TIME", String.valueOf(System.currentTimeMillis()));
                Intent intent = new Intent(this, WelfareActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.cli_record:
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A record cached by fetchPrizeRecord skips the network. Only a missing
                        // cache triggers a request.
                        if (SessionState.prizeRecord != null) {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = msgRecordLoaded;
                            msg.obj = SessionState.prizeRecord;
                            messageHandler.sendMessage(msg);
                        } else {
                            try {
                                PrizeRecordInfo prizeRecordInfo = MeituApi.getInstance().getPrizeRecord();
                                Message msg = messageHandler.obtainMessage();
                                msg.what = msgRecordLoaded;
                                msg.obj = prizeRecordInfo;
                                messageHandler.sendMessage(msg);
                            } catch (AppException e) {
                                messageHandler.sendEmptyMessage(msgRecordError);
                            }
                        }
                    }
                });
                break;
            case R.id.tv_myIntegral:
                // Reuses the intent variable declared in the cli_profit case, which is legal
                // because switch cases share one scope. It opens the pay page with PAY_TYPE 1.
                intent = new Intent(this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "个人中心页面充值");
                startActivity(intent);
                break;
            default:
        }
    }
}
