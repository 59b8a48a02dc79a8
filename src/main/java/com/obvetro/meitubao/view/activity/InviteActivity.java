/*
 * Drives the invite screen: the user's id with a copy action, two highlighted rule texts, a list
 * of invite records, two auto-scrolling horizontal rows of invited users, an invite-code dialog
 * and a share popup. onCreate inflates the layout, looks up the views in bindViews, then runs
 * initData, which builds the invite-code dialog, creates uiHandler and submits three worker tasks.
 * The invited-users task and the record task report back to uiHandler as Messages, so every view
 * change happens on the main thread. The users result is split into the two rows and starts two
 * runnables that repost themselves every 5 ms until a touch or onDestroy removes them. The share
 * task fills shareContent and then sharePopup, so the invite button does nothing until it has
 * finished.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.InviteRecordInfo;
import com.obvetro.meitubao.Infos.InviteScuInfo;
import com.obvetro.meitubao.Infos.InviteUserInfo;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.ShareInfo;
import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.adapter.LoopAdapter;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.WarningDialog;
import com.obvetro.meitubao.view.ui.dialog.InviteDialog;
import com.obvetro.meitubao.view.ui.dialog.InviteSucDialog;
import com.obvetro.meitubao.view.ui.dialog.PosterShareDialog;
import com.obvetro.meitubao.view.ui.view.NumberTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the invite-code and invite buttons, which onClick tells apart by view id.
 */
@SuppressLint("UseCompatLoadingForDrawables")
public class InviteActivity extends BaseActivity implements View.OnClickListener {

    public TextView userIdText;
    public TextView peopleNumberText;
    public TextView integralNumberText;
    public RecyclerView recordRecycler;
    public TextView noDataText;
    public RecyclerView topLooperRecycler, bottomLooperRecycler;
    public TextView inviteCodeButton;
    public TextView integralText;
    public TextView iipText;
    public Button inviteButton;
    public InviteDialog inviteCodeDialog;
    /**
     * Built by the share task on a worker thread; it stays null until that task ends, and onClick
     * checks for that.
     */
    public PosterShareDialog sharePopup;
    /**
     * Parsed from cached JSON, or built from defaults when nothing is cached, by the share task.
     */
    public ShareInfo shareInfo;
    /**
     * Filled in one field at a time by the share task, then passed to sharePopup each time the
     * invite button is clicked.
     */
    public ShareContent shareContent = new ShareContent();

    /**
     * Set by initHandler; its no-argument constructor binds it to the looper of the calling
     * thread, which is the main thread here because initData runs from onCreate.
     */
    public Handler uiHandler;
    /**
     * Message codes: RECORD_OK carries an InviteRecordInfo and ERROR the exception's message
     * string; USERS_LOADED carries a non-empty List<InviteUserInfo>, and USERS_EMPTY carries
     * nothing.
     */
    public final int MSG_RECORD_OK = 0x1001;
    public final int MSG_ERROR = 0x1002;
    public final int MSG_USERS_LOADED = 0x1003;
    public final int MSG_USERS_EMPTY = 0x1004;

    /**
     * Attached to recordRecycler in initData and filled by the MSG_RECORD_OK handler.
     */
    public RecordAdapter recordAdapter = new RecordAdapter();
    /**
     * Holds its own list: replaceRecords copies entries into it, so the caller's list is not kept.
     */
    public class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {
        public List<InviteRecordInfo.ObjDTO.ListDTO> records = new ArrayList<>();

        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false applies the row's layout params but
            // leaves adding the view to RecyclerView.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_layout2, parent, false);
            return new RecordHolder(inflate);
        }
        @Override
        public void onBindViewHolder(@NonNull RecordHolder holder, @SuppressLint("RecyclerView") int position) {
            InviteRecordInfo.ObjDTO.ListDTO listDTO = records.get(position);
            // Concatenating with an empty string turns the value into text; an object value that
            // is null shows as the word null.
            holder.sourceText.setText(""+listDTO.getSource());
            holder.countView.setText(""+listDTO.getCount());
            holder.timeText.setText(listDTO.getCreateTime());
        }
        @Override
        public int getItemCount() {
            return records.size();
        }
        /**
         * Clears before adding, so rows from an earlier result never remain, then redraws every
         * row; a null list would throw in addAll.
         */
        public final void replaceRecords(List<InviteRecordInfo.ObjDTO.ListDTO> list) {
            records.clear();
            records.addAll(list);
            notifyDataSetChanged();
        }
    }
    /**
     * Looks up the three text views once per inflated row, so binding only sets text.
     */
    public class RecordHolder extends RecyclerView.ViewHolder {
        public NumberTextView countView;
        public TextView sourceText;
        public TextView timeText;

        public RecordHolder(@NonNull View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_msg2);
            sourceText = itemView.findViewById(R.id.tv_msg);
            timeText = itemView.findViewById(R.id.tv_msg3);
        }
    }
    /**
     * Puts a gap of spacing pixels above every row except adapter position 0; with 35, rows 1, 2
     * and 3 each get 35 px on top and row 0 gets none.
     */
    public static class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        public final int spacing; // 定义间距，单位为像素
        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The base call zeroes all four offsets, so only the top offset is set afterwards.
            super.getItemOffsets(outRect, view, parent, state);
            // 获取当前项的偏移位置索引
            int position = parent.getChildAdapterPosition(view);
            // 第一个项不添加顶部间距
            if (position == 0) {
                outRect.top = 0;
            } else {
                outRect.top = spacing; // 添加上方间距
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before bindViews, whose findViewById calls return null without
        // it, and bindViews must run before initData, which uses the views it stores.
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_invite);
        Intent intent = getIntent();
        bindViews();
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Needs a current user, because it reads the user's id and registration sub-channel without a
     * null check.
     */
    public final void bindViews() {
        userIdText = findViewById(R.id.tv_userid);
        // The id shown here is the same code the copy button puts on the clipboard.
        userIdText.setText(""+UserSessionManager.getCurrentUser().getId());

        findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                // An empty id copies nothing and shows no toast.
                if ( !TextUtils.isEmpty(UserSessionManager.getCurrentUser().getId()) ) {
                    AppUtils.copyToClipboard(InviteActivity.this, UserSessionManager.getCurrentUser().getId());
                    ToastUtils.showToastInApp("您的邀请码已复制~");
                }
            }
        });
        findViewById(R.id.iv_invite_tip).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                // The help page opens only when a URL is configured; its title also comes from
                // AppConfig.
                String inputCodeUrl = AppConfig.inviteCodeInput;
                if ( inputCodeUrl != null && !TextUtils.isEmpty(inputCodeUrl)) {
                    Intent intent = new Intent(InviteActivity.this, SimpleWebviewActivity.class);
                    intent.putExtra("EXTRA_TITLE", AppConfig.inviteDescriptionTitle);
                    intent.putExtra("EXTRA_URL", AppConfig.inviteCodeInput);
                    startActivity(intent);
                }
            }
        });

        topLooperRecycler = findViewById(R.id.recy_looper);
        // The first item gets no left gap and every later item 30 dp.
        topLooperRecycler.addItemDecoration(new SpaceItemDecoration3(0, DeviceUtils.dpToPx(30F)));

        bottomLooperRecycler = findViewById(R.id.recy_looper2);
        // A 60 dp lead on the first item makes the bottom row start further right than the top
        // row.
        bottomLooperRecycler.addItemDecoration(new SpaceItemDecoration3(DeviceUtils.dpToPx(60F), DeviceUtils.dpToPx(30F)));

        inviteCodeButton = findViewById(R.id.but_code);
        inviteCodeButton.setOnClickListener(this);
        // The button shows only when the stored flag is true and the user's registration
        // sub-channel does not contain "Share_". Confirming the dialog sets the flag to false,
        // which hides the button on later visits.
        boolean INVITE_CODE = AppPrefs.getInstance().getBoolean("SHOW_INVITE_CODE");
        if ( INVITE_CODE && !UserSessionManager.getCurrentUser().getRegSubChannel().contains("Share_")) {
            inviteCodeButton.setVisibility(View.VISIBLE);
        } else {
            inviteCodeButton.setVisibility(View.GONE);
        }

        integralText = findViewById(R.id.tv_invite_integral);
        iipText = findViewById(R.id.tv_invite_iip);

        inviteButton = findViewById(R.id.but_invite);
        inviteButton.setOnClickListener(this);
        peopleNumberText = findViewById(R.id.tv_people_number);
        integralNumberText = findViewById(R.id.tv_integral_number);
        recordRecycler = findViewById(R.id.recy);
        noDataText = findViewById(R.id.tv_notdata);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Builds the invite-code dialog, creates the handler, submits the worker tasks and sets up the
     * rule texts and the record list.
     */
    public final void initData() {
        inviteCodeDialog = new InviteDialog(this, new InviteDialog.InviteCallback() {
            @Override
            public void onConfirm(String text) {
                // The button is hidden and the flag cleared before parsing, so an empty or
                // unparsable reply also hides it.
                AppPrefs.getInstance().putBoolean("SHOW_INVITE_CODE", false);
                inviteCodeButton.setVisibility(View.GONE);
                if ( text == null || TextUtils.isEmpty(text) ) return;

                try {
                    // Expects an int "giftDiamonds" and a "coupons" string holding a JSON array;
                    // if either is missing, getInt or getString throws JSONException, the catch
                    // below takes it and no success dialog appears.
                    JSONObject jsonObject = new JSONObject(text);
                    InviteScuInfo inviteScuInfo = new InviteScuInfo();
                    inviteScuInfo.setGiftDiamonds(jsonObject.getInt("giftDiamonds"));
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the element type, so Gson builds
                    // CouponsDTO objects and not maps; the cast is unchecked.
                    inviteScuInfo.setCoupons((List<InviteScuInfo.CouponsDTO>) gson.fromJson(jsonObject.getString("coupons"), new TypeToken<List<InviteScuInfo.CouponsDTO>>(){}.getType()));

                    // Closing the success dialog opens the VIP payment screen with PAY_TYPE 0 and
                    // the input-code source as the order origin.
                    InviteSucDialog sucDialog = new InviteSucDialog(InviteActivity.this, inviteScuInfo, new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            Intent intent = new Intent(InviteActivity.this, PayVipActivity.class);
                            intent.putExtra("PAY_TYPE", 0);
                            intent.putExtra("extra_order_from", "输入邀请码");
                            startActivity(intent);
                        }
                        @Override
                        public void onConfirm() {

                        }
                    });
                    sucDialog.show();
                } catch (JSONException e) {

                }
            }
            @Override
            public void onCancel() {

            }
        });

        // The handler must exist before the worker tasks below are submitted, because each of them
        // posts its result to uiHandler.
        initHandler();

        // Both an empty result and an AppException send MSG_USERS_EMPTY, which hides both rows.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<InviteUserInfo> userInfos = MeituApi.getInstance().getAllInvites();
                    if (userInfos.isEmpty()) {
                        uiHandler.sendEmptyMessage(MSG_USERS_EMPTY);
                    } else {
                        Message message = new Message();
                        message.what = MSG_USERS_LOADED;
                        message.obj = userInfos;
                        uiHandler.sendMessage(message);
                    }
                } catch (AppException e) {
                    uiHandler.sendEmptyMessage(MSG_USERS_EMPTY);
                }
            }
        });

        // setSpan throws if the end index passes the text length, so inviteRuleText needs at least
        // 13 characters; chars 11 and 12 get the color, size and bold-italic style.
        final SpannableString spannableForegroundColorString = new SpannableString(AppConfig.inviteRuleText);

        spannableForegroundColorString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.invite_tip_color)), 11, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置前景色
        spannableForegroundColorString.setSpan(new AbsoluteSizeSpan(DeviceUtils.dpToPx(6f), true), 11, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableForegroundColorString.setSpan( new StyleSpan(Typeface.BOLD_ITALIC),11, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 加粗斜体文字
        integralText.setText(spannableForegroundColorString);

        // Same styling on chars 25 to 27, so rebateRuleText needs at least 28 characters.
        final SpannableString spannableForegroundColorString2 = new SpannableString(AppConfig.rebateRuleText);

        spannableForegroundColorString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.invite_tip_color)), 25, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置前景色
        spannableForegroundColorString2.setSpan(new AbsoluteSizeSpan(DeviceUtils.dpToPx(6f), true), 25, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableForegroundColorString2.setSpan( new StyleSpan(Typeface.BOLD_ITALIC ),25, 28, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // 加粗斜体文字
        iipText.setText(spannableForegroundColorString2);


        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The share setup is read from the session cache under "TUQU_SHARE_INFO" as JSON;
                // otherwise it uses a built-in bean of text, store link, title, poster image and
                // an invite base URL that ends in "userId=".
                if (SessionState.sessionCache.get("TUQU_SHARE_INFO") != null) {
                    String jsonString = SessionState.sessionCache.get("TUQU_SHARE_INFO");
                    shareInfo = new Gson().fromJson(jsonString, ShareInfo.class);
                } else {
                    ShareInfo.ShareInfoBean infoBean = new ShareInfo.ShareInfoBean("只需用简单的文字，描述天马行空的创意灵感，现在邀请好友还能获得额外积分哦~", "https://a.app.qq.com/o/simple.jsp?pkgname=com.obvetro.meitubao", "图趣AI", "http://res.app.example/tuquAI/show/poster.jpg", "https://share.app.example/invite.html?userId=");
                    shareInfo = new ShareInfo(infoBean);
                }
                shareInfo.getShareInfo().getInviteText();

                File savePicFile = new File(StorageUtils.getExternalFilesSubDir("pic"), "share.png");
                // The user id and "&source=url" are added to the invite base URL; with base
                // "B?userId=" and id "42" this gives "B?userId=42&source=url".
                String shareUrl = shareInfo.getShareInfo().getInvite() + UserSessionManager.getCurrentUser().getId() + "&source=url";
                String shareTitle = shareInfo.getShareInfo().getTitle();
                ResourceFileConfig.getParamMap();

                shareContent.setTitle(shareTitle);
                // The template gets the share URL as its first argument and the user id as its
                // second.
                shareContent.setText(String.format(AppConfig.inviteShareTemplate, shareUrl, UserSessionManager.getCurrentUser().getId()));
                shareContent.setSiteUrl(shareUrl);
                shareContent.setImagePath(savePicFile.getAbsolutePath());
                shareContent.setImageUrl(shareInfo.getShareInfo().getShare_imag_url());
                // try-with-resources closes the stream even when writing fails; an IOException,
                // including a missing folder, is only logged, which leaves the image path set but
                // no bitmap.
                try (FileOutputStream out = new FileOutputStream(savePicFile))
                {
                    Bitmap bmp = BitmapFactory.decodeResource(AppTu.getInstance().getResources(), R.drawable.app_icon_share);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 20, out);
                    shareContent.setImageBitmap(bmp);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                // Assigning the field last means onClick only sees a dialog whose share content is
                // already filled.
                sharePopup = new PosterShareDialog(InviteActivity.this);
                sharePopup.setCallback(new PosterShareDialog.ShareCallback() {
                    @Override
                    public void onShareSuccess(String platform, int shareType, String scene) {
                        // A copy action shows a toast; the email and message branches do nothing.
                        if ( platform.equals("Copy") ) {
                            ToastUtils.showToastInApp(getString(R.string.customtoast_already_copied_to_clipboard));
                        } else if ( platform.equals("Email"))  {
                        } else if ( platform.equals("Message"))  {
                        }
                        // Only the INVITE_FRIEND scene, the one onClick passes, stores the current
                        // time in milliseconds, as a string, under WELFARE_TASK_INVITE_TIME.
                        if ( scene.equals("INVITE_FRIEND")) {
                            AppPrefs.getInstance().putString("WELFARE_TASK_INVITE_TIME", String.valueOf(System.currentTimeMillis()));
                        }
                    }

                    @Override
                    public void onShareFailed(String platform, String errorMsg) {
                        // The warning dialog is posted to the main thread, so it shows whichever
                        // thread reports the failure.
                        InviteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WarningDialog warningDialog = new WarningDialog(InviteActivity.this, "", InviteActivity.this.getString(R.string.share_failure, errorMsg), InviteActivity.this.getString(R.string.warning_i_know), "", false);
                                warningDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onShareCancel() {
                        ToastUtils.showToastInApp(getString(R.string.share_cancel));
                    }

                    @Override
                    public void onShareStart(String scene) {
                    }
                });
            }
        });

        // The spacing is in raw pixels, not dp, so the gap looks different on screens of different
        // density.
        recordRecycler.addItemDecoration(new SpaceItemDecoration2(35)); // 35像素的间距
        CenterLayoutManager layoutManager = new CenterLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recordRecycler.setLayoutManager(layoutManager);
        recordRecycler.setAdapter(recordAdapter);
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                // With no current user the task does nothing, and the counts and list keep their
                // layout defaults.
                if ( UserSessionManager.getCurrentUser() != null ) {
                    try {
                        InviteRecordInfo info = MeituApi.getInstance().getInviteRecord(UserSessionManager.getCurrentUser().getId());
                        // obtainMessage takes a message from the pool with uiHandler already set
                        // as its target.
                        Message message = uiHandler.obtainMessage();
                        message.what = MSG_RECORD_OK;
                        message.obj = info;
                        uiHandler.sendMessage(message);
                    } catch (AppException e) {
                        Message message = uiHandler.obtainMessage();
                        message.what = MSG_ERROR;
                        message.obj = e.getMessage();
                        uiHandler.sendMessage(message);
                    }
                }
            }
        });
    }

    /**
     * Both buttons were registered with this activity in bindViews; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.but_code) {
            inviteCodeDialog.showDialog();
        } else if (id == R.id.but_invite) {
            // Until the share task has set sharePopup, taps on the invite button are ignored.
            if ( sharePopup != null ) {
                List<SharePopInfo> infoList = new ArrayList<>();
                // The popup gets four share targets, each an icon with a string label, plus the
                // scene that the share callback checks.
                infoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, getResources().getString(R.string.share_wechat)));
                infoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                infoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, getResources().getString(R.string.share_qq)));
                infoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                sharePopup.showPopup(v, 3, infoList, shareContent, null, "INVITE_FRIEND", true);
            }
        }
    }

    /**
     * Must run before any task that posts to uiHandler; every view change from the worker tasks
     * passes through here on the main thread.
     */
    public final void initHandler() {
        uiHandler = new Handler() {
            @SuppressLint("DefaultLocale")
            @Override
            public void handleMessage(@NonNull android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_RECORD_OK:
                        InviteRecordInfo info = (InviteRecordInfo) msg.obj;
                        // Code "0" counts as success; any other code shows the server's reason and
                        // leaves the screen unchanged. A null code would throw here.
                        if ( info.getCode().equals("0") ) {
                            List<InviteRecordInfo.ObjDTO.ListDTO> infoList = info.getObj().getList();
                            peopleNumberText.setText(String.valueOf(info.getObj().getInviteCount()));
                            integralNumberText.setText(String.valueOf(info.getObj().getDiamondsCount()));
                            // An empty record list shows the no-data text in place of the list.
                            if ( infoList.isEmpty() ) {
                                recordRecycler.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            } else {
                                recordRecycler.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                                recordAdapter.replaceRecords(infoList);
                            }
                        } else {
                            ToastUtils.showToastInApp(info.getReason());
                        }
                        break;
                    case MSG_ERROR:
                        ToastUtils.showToastInApp((String) msg.obj);
                        break;

                    case MSG_USERS_LOADED:
                        // A reply that arrives after onDestroy starts no scroll loops, as nothing
                        // would remove them then.
                        if (InviteActivity.this.isDestroyed()) {
                            break;
                        }
                        List<InviteUserInfo> userInfos = (List<InviteUserInfo>) msg.obj;
                        // Integer halving puts the smaller half on top: 5 users give half 2, so
                        // the top row gets indices 0 and 1 and the bottom row 2 to 4; a single
                        // user leaves the top row empty.
                        int half = userInfos.size() / 2;
                        // addAll copies the subList views into the activity's own lists.
                        topUsers.addAll(userInfos.subList(0, half));
                        bottomUsers.addAll(userInfos.subList(half, userInfos.size()));

                        topLoopAdapter = new LoopAdapter(InviteActivity.this, topUsers);
                        topLayoutManager = new LinearLayoutManager(InviteActivity.this);
                        topLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        topLooperRecycler.setLayoutManager(topLayoutManager);
                        topLooperRecycler.setAdapter(topLoopAdapter);
                        // A press stops the auto-scroll and a release or cancel restarts it 5 ms
                        // later; returning false lets RecyclerView still handle the drag.
                        topLooperRecycler.setOnTouchListener((v, event) -> {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                uiHandler.removeCallbacks(topScrollRunnable);
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                uiHandler.postDelayed(topScrollRunnable, 5);
                            }
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                uiHandler.postDelayed(topScrollRunnable, 5);
                            }
                            return false; // 返回true表示事件已被处理
                        });

                        bottomLoopAdapter = new LoopAdapter(InviteActivity.this, bottomUsers);
                        bottomLayoutManager = new LinearLayoutManager(InviteActivity.this);
                        bottomLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        bottomLooperRecycler.setLayoutManager(bottomLayoutManager);
                        bottomLooperRecycler.setAdapter(bottomLoopAdapter);
                        bottomLooperRecycler.setOnTouchListener((v, event) -> {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                uiHandler.removeCallbacks(bottomScrollRunnable);
                            }
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                uiHandler.postDelayed(bottomScrollRunnable, 5);
                            }
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                uiHandler.postDelayed(bottomScrollRunnable, 5);
                            }
                            return false; // 返回true表示事件已被处理
                        });

                        // Starts both loops; each then reposts itself.
                        uiHandler.postDelayed(topScrollRunnable, 5);
                        uiHandler.postDelayed(bottomScrollRunnable, 5);
                        break;

                    // Hides both rows when there are no users or the request failed.
                    case MSG_USERS_EMPTY:
                        topLooperRecycler.setVisibility(View.GONE);
                        bottomLooperRecycler.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    public LoopAdapter topLoopAdapter;
    public LinearLayoutManager topLayoutManager;
    /**
     * The last first-visible position above 0 in the top row, updated by topScrollRunnable.
     */
    public int topScrollPosition = 0;

    public LoopAdapter bottomLoopAdapter;
    public LinearLayoutManager bottomLayoutManager;
    /**
     * The same for the bottom row, updated by bottomScrollRunnable.
     */
    public int bottomScrollPosition = 0;

    public List<InviteUserInfo> topUsers = new ArrayList<>();
    public List<InviteUserInfo> bottomUsers = new ArrayList<>();

    /**
     * Moves the top row 2 px each run, nominally 400 px per second at 5 ms a step; the vertical 1
     * px has no effect because a horizontal LinearLayoutManager does not scroll vertically.
     */
    public Runnable topScrollRunnable = new Runnable() {
        @Override
        public void run() {
            topLooperRecycler.scrollBy(2, 1);
            // The first visible position is stored only when it is greater than 0, so it never
            // returns to 0 once the row has moved.
            int firstVisibleItemPosition = topLayoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition != topScrollPosition && firstVisibleItemPosition > 0) {
                topScrollPosition = firstVisibleItemPosition;
            }
            // Reposting itself keeps the loop going until removeCallbacks is called on touch or in
            // onDestroy.
            uiHandler.postDelayed(this, 5); // 每5毫秒滚动一次
        }
    };

    /**
     * Same loop as topScrollRunnable, for the bottom row and its own saved position.
     */
    public Runnable bottomScrollRunnable = new Runnable() {
        @Override
        public void run() {
            bottomLooperRecycler.scrollBy(2, 1);
            int firstVisibleItemPosition = bottomLayoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition != bottomScrollPosition && firstVisibleItemPosition > 0) {
                bottomScrollPosition = firstVisibleItemPosition;
            }
            uiHandler.postDelayed(this, 5); // 每5毫秒滚动一次
        }
    };

    /**
     * Sets the left gap before each item: firstItemSpacing for position 0 and otherItemSpacing for
     * the rest.
     */
    public static class SpaceItemDecoration3 extends RecyclerView.ItemDecoration {
        public final int firstItemSpacing;
        public final int otherItemSpacing;

        public SpaceItemDecoration3(int firstItemSpacing, int otherItemSpacing) {
            this.firstItemSpacing = firstItemSpacing;
            this.otherItemSpacing = otherItemSpacing;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // With (60 dp, 30 dp) the first item starts 60 dp in and each later item sits 30 dp
            // after the one before it.
            if (position == 0) {
                outRect.left = firstItemSpacing;
            } else {
                outRect.left = otherItemSpacing;
            }
        }
    }

    /**
     * Removes both self-reposting runnables. Otherwise they keep posting to uiHandler and
     * scrolling views after the activity is destroyed. uiHandler is set during onCreate, so it is
     * non-null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topScrollRunnable != null) {
            uiHandler.removeCallbacks(topScrollRunnable);
        }
        if ( bottomScrollRunnable != null ) {
            uiHandler.removeCallbacks(bottomScrollRunnable);
        }
    }

}
