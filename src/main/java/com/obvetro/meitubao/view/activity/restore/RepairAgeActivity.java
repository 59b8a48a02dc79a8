/*
 * Screen for the age-change tool, where the user picks one of two options and submits the current
 * image for processing. selectedMode is the state shared between the two option clicks and the
 * queued task; it starts at 0 and only the option clicks change it. Pressing the submit button
 * first runs channel-dependent phone-binding checks, then user and VIP checks. If those pass, it
 * re-encodes the image to a new file, runs face detection through the base class, and queues an
 * IntTaskRunnable carrying the mode. Non-VIP users without guest mode are sent to a payment screen
 * instead.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.GooglePayActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.view.RepairSelectView;

import java.io.File;

/**
 * @Desc 一键变年龄
 */
 public class RepairAgeActivity extends RepairBaseActivity {
    /**
     * Left option tile; selected by default, and its selected state is kept opposite to
     * oldOption's.
     */
    public RepairSelectView youngOption;
    public RepairSelectView oldOption;
    /**
     * Read through getSelectedMode when the face-detection callback builds the task, not at the
     * moment submit is pressed.
     */
    public int selectedMode = 0; // 0=年轻, 1=年老
    @Override
    public void initViews()
    {
        // Binding must come first, because initSelectors and the base class work on the fields it
        // assigns.
        bindViews();
        initSelectors();
    }
    /**
     * Fills the base-class fields editLayout, resultLayout, imageView and compareView from this
     * screen's layout.
     */
    public final void bindViews() {
        editLayout = findViewById(R.id.ctl_repair);
        resultLayout = findViewById(R.id.ctl_repair_finish);
        imageView = findViewById(R.id.iv_repair);
        compareView = findViewById(R.id.ivpc_repair);
    }
    public final void initSelectors() {
        setMode(MODE_EDIT);
        this.getTitleText().setText("年龄变化");
        View btSubmit = findViewById(R.id.bt_repair);
        btSubmit.setOnClickListener(this);
        View ctlSave = findViewById(R.id.ctl_save_pic);
        ctlSave.setOnClickListener(this);
        View ctlShare = findViewById(R.id.ctl_share_pic);
        ctlShare.setOnClickListener(this);
        youngOption = findViewById(R.id.rsv_repair_box_left);
        oldOption = findViewById(R.id.rsv_repair_box_right);
        youngOption.setPic(R.mipmap.icon_age_left);
        youngOption.setText("童颜");
        oldOption.setPic(R.mipmap.icon_age_right);
        oldOption.setText("变老");
        // The initial selection must agree with selectedMode = 0, because onClick uses isSelected
        // to decide whether a tap changes anything.
        youngOption.setSelected(true);
        oldOption.setSelected(false);
        selectedMode = 0;
        youngOption.setOnClickListener(this);
        oldOption.setOnClickListener(this);
    }
    /**
     * Requires currentPath to point to a decodable image; on return it points to the re-encoded
     * copy instead.
     */
    public final void submitRepair() {
        showProgress(getString(R.string.progress_hint_making));
        //将压缩后的图片路径，作为新的currentPath
        File file = new File(FileUtil.getExternalFilesSubDir("repaired_befor"),System.currentTimeMillis()+".png");
        String filePath = file.getAbsolutePath();
        // The decode is bounded by the two limits passed here (1024 and 921600), so very large
        // photos are not written back at full size.
        Bitmap tempBmp = BitmapUtils.decodeFileCompressed(currentPath, 1024, 921600);
        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG,100,tempBmp,filePath) ;
        // Face detection and the repair task both read currentPath, so they use the new copy, not
        // the picked file.
        currentPath = filePath;
        // The base class runs face detection and reports the number of faces found; the work
        // continues only inside this callback.
        startLoading(new FaceCountListener() {
            @Override
            public void onFaceCount(int count) {
                //检测到人脸后提交修复任务
                if (count > 0) {
                    // The mode is read when detection finishes, so toggling the option after
                    // pressing submit still changes the task's mode.
                    ThreadPoolOperator.getInstance().execute(new IntTaskRunnable(getSelectedMode(RepairAgeActivity.this)));
                } else {
                    //弹窗提示：1-没检测到人脸 2-大于所允许的人脸数
                    String msg = count < 1 ? getString(R.string.warning_no_face_detected) : getString(R.string.warning_face_morethan);
                    // The progress dialog is closed here because no task will follow to close it.
                    makingDialog.dismissDialog();
                    new HintDialog(RepairAgeActivity.this, "", msg, RepairAgeActivity.this.getString(R.string.warning_i_know)).show();
                }
            }
        });
    }


    /**
     * Chooses between two payment activities using the channel check, and passes PAY_TYPE 0 and an
     * order-source label for the payment screen.
     */
    public final void openPayPage() {
        Intent payIntent;
        if(AppUtils2.isGoogleChannel())
        {
            payIntent = new Intent(this, GooglePayActivity.class);
        }else {
            payIntent = new Intent(this, PayVipActivity.class);
        }
        payIntent.putExtra("PAY_TYPE", 0);
        payIntent.putExtra("extra_order_from","照片变年龄");
        startActivity(payIntent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }
    @Override
    public void onClick(View v) {
       // The base class sees every click first; this switch only adds the handling specific to
       // this screen.
       super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_repair:
               //点击生成

                String phoneNumber=com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser()==null?null:com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel= com.obvetro.meitubao.utils.AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean isHuaweiChannel=channel.equals("huawei");
                // On one channel, a user with no phone number goes straight to one-key login, and
                // the generate request stops there.
                if(TextUtils.isEmpty(phoneNumber)&&isHuaweiChannel)
                {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    break;
                }
                //toutiao渠道，未绑定手机号且标志位为真时，弹窗提示绑定手机号
                boolean isTTChannel = channel.equals("toutiao");
                if (isTTChannel && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    // The flag is cleared before the dialog is shown, so the binding prompt
                    // appears at most once; later taps fall through to the user and VIP checks.
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }
                        @Override
                        public void onDismiss() {
                            //启动一键登录流程
                            OneKeyLoginUtil.startOneKeyLogin(RepairAgeActivity.this);
                        }
                    },0).show();
                    break;
                }if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
                } else {
                    if (SessionState.isGuestMode || UserSessionManager.getCurrentUser().getVip()) {
                        submitRepair();
                    } else {
                        openPayPage();
                    }
                }
                break;
            case R.id.rsv_repair_box_left:
                // Tapping an option that is already selected does nothing; switching updates
                // selectedMode and both tiles together.
                if (!youngOption.isSelected()) {
                    selectedMode = 0;
                    youngOption.setSelected(true);
                    oldOption.setSelected(false);
                }
                break;
            case R.id.rsv_repair_box_right:
                if (!oldOption.isSelected()) {
                    selectedMode = 1;
                    oldOption.setSelected(true);
                    youngOption.setSelected(false);
                }
                break;
        }
    }
    /**
     * Static accessor used from the anonymous face-count callback to read the current mode.
     */
    public static int getSelectedMode(RepairAgeActivity activity) {
        return activity.selectedMode;
    }
    @Override
    public boolean needSquareCrop() {
        return false;
    }

    @Override
    public boolean needWholeCrop() {
        return true;
    }
    @Override
    public int getLayoutId() {
        return R.layout.act_repair_age;
    }
}
