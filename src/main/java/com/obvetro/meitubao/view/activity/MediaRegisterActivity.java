/*
 * Collects a self-media registration made of a platform chosen from three toggle buttons, a
 * required work link, an optional phone number and optional feedback. bindListeners wires the
 * toggles to the platform field and updatePlatformSelection, and wires the submit button to
 * submitForm. submitForm validates the input and folds phone and feedback into one notes string.
 * submitRegistration shows the loading dialog and sends a JSON object through MeituApi on the
 * ThreadPoolOperator pool, reporting back to the main-looper handler with MSG_SUCCESS or
 * MSG_FAILURE. onCreate sets up the handler, views and listeners in that order, because the
 * listeners use fields that initViews assigns.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import org.json.JSONObject;

/**
 * 自媒体登记界面
 *
 * 功能：
 * 1. 用户填写基本信息（首发平台、作品链接、联系方式、反馈意见）
 * 2. 查看历史记录和自媒体分享说明
 * 3. 提交登记信息和反馈意见到服务器
 */
public class MediaRegisterActivity extends BaseActivity {

    /** 返回按钮 */
    public ImageView backButton;
    
    /** 分享说明布局 - 点击跳转到自媒体分享页面 */
    public ConstraintLayout rewardLayout;
    
    /** 抖音平台选择按钮 */
    public TextView douyinButton;
    
    /** 快手平台选择按钮 */
    public TextView kuaishouButton;
    
    /** 小红书平台选择按钮 */
    public TextView xiaohongshuButton;
    
    /** 作品链接输入框 */
    public EditText linkEdit;
    
    /** 联系方式输入框 - 手机号码 */
    public EditText phoneEdit;
    
    /** 建议反馈输入框 */
    public EditText feedbackEdit;
    
    /** 提交按钮 */
    public Button submitButton;
    
    /** 历史记录按钮 - 跳转到提交历史记录界面 */
    public TextView historyButton;
    
    /** 当前选择的首发平台（默认为抖音） */
    public String platform = "抖音";
    
    /** 加载对话框 */
    public LoadingDialog2 loadingDialog;
    
    /** 操作成功消息标识 */
    public final int MSG_SUCCESS = 10;
    
    /** 操作失败消息标识 */
    public final int MSG_FAILURE = 11;
    /**
     * Main-thread handler assigned in initHandler and read by pool threads through getHandler.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_register);
        
        // Order matters: bindListeners and updatePlatformSelection dereference fields that
        // initViews assigns, and the handler must exist before a submit can post to it.
        initHandler();
        initViews();
        bindListeners();
        // Paints the default platform (抖音) as selected before any click.
        updatePlatformSelection();
        
        // 在线程池中刷新上传凭证
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The upload token is refreshed in the background at creation; an AppException is
                // only printed.
                try {
                    MeituApi.getInstance().refreshUploadToken();
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * 初始化界面控件
     * 包括：返回按钮、平台选择按钮、输入框、提交按钮等
     */
    public final void initViews() {
        // 初始化界面控件
        backButton = findViewById(R.id.iv_back);
        rewardLayout = findViewById(R.id.cli_reward);
        douyinButton = findViewById(R.id.btn_douyin);
        kuaishouButton = findViewById(R.id.btn_kuaishou);
        xiaohongshuButton = findViewById(R.id.btn_xiaohongshu);
        linkEdit = findViewById(R.id.et_link);
        phoneEdit = findViewById(R.id.et_phone);
        feedbackEdit = findViewById(R.id.et_feedback);
        submitButton = findViewById(R.id.btn_submit);
        historyButton = findViewById(R.id.tv_history);
        
        // 初始化加载对话框
        loadingDialog = new LoadingDialog2(this, "", false, false, false);
        
        // 设置输入框的触摸监听，避免与父布局滚动冲突
        setTouchListeners();
    }
    
    /**
     * 设置输入框的触摸监听
     * 避免在输入框内滑动时被父布局拦截滚动
     */
    public final void setTouchListeners() {
        // 作品链接输入框的触摸处理
        linkEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The id check confirms the listener is on the link field. From touch down until
                // the finger lifts, the parent scroll container is asked not to take over the
                // gesture, so the field can scroll its own text.
                if (v.getId() == R.id.et_link) {
                    // 请求父容器不要拦截触摸事件
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // 当手指抬起时，允许父容器拦截事件
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for focus,
                // cursor placement and scrolling.
                return false;
            }
        });
        
        // 建议反馈输入框的触摸处理
        feedbackEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same handling as the link field, applied to the feedback input.
                if (v.getId() == R.id.et_feedback) {
                    // 请求父容器不要拦截触摸事件
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // 当手指抬起时，允许父容器拦截事件
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * 绑定所有点击事件监听器
     */
    public final void bindListeners() {
        // 返回按钮 - 关闭当前界面
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with finish, while the handler's success path leaves through
                // onBackPressed.
                finish();
            }
        });
        
        // 分享说明布局点击 - 跳转到自媒体分享页面
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaRegisterActivity.this, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", "自媒体分享");
                intent.putExtra("EXTRA_URL", "https://share.example/p/media-share");
                startActivity(intent);
            }
        });
        
        // 抖音平台选择按钮
        douyinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle only stores its label and repaints; the stored label is what
                // submitRegistration sends under the platform key.
                platform = "抖音";
                updatePlatformSelection();
            }
        });
        
        // 快手平台选择按钮
        kuaishouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                platform = "快手";
                updatePlatformSelection();
            }
        });
        
        // 小红书平台选择按钮
        xiaohongshuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                platform = "小红书";
                updatePlatformSelection();
            }
        });
        
        // 提交按钮 - 验证并提交表单
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        
        // 历史记录按钮 - 跳转到提交历史记录界面
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaRegisterActivity.this, FeedbackListActivity.class);
                // Show-type 2 is the same value MediaPromotionActivity passes when it opens the
                // history list.
                intent.putExtra(ReportActivity.EXTRA_SHOW_TYPE, 2);
                startActivity(intent);
            }
        });
    }
    
    /**
     * 更新平台选择按钮的UI状态
     * 选中的平台使用选中背景和白色文字，未选中的使用未选中背景和绿色文字
     */
    public final void updatePlatformSelection() {
        // 重置所有平台按钮为未选中状态
        douyinButton.setBackgroundResource(R.drawable.bg_platform_unselected);
        // All three buttons are reset first, so only the matching one ends up highlighted after a
        // switch; if platform matched none of the labels, all three would stay unselected.
        douyinButton.setTextColor(getResources().getColor(R.color.green));
        kuaishouButton.setBackgroundResource(R.drawable.bg_platform_unselected);
        kuaishouButton.setTextColor(getResources().getColor(R.color.green));
        xiaohongshuButton.setBackgroundResource(R.drawable.bg_platform_unselected);
        xiaohongshuButton.setTextColor(getResources().getColor(R.color.green));
        
        // 根据当前选择的平台设置选中状态
        if ("抖音".equals(platform)) {
            douyinButton.setBackgroundResource(R.drawable.bg_platform_selected);
            douyinButton.setTextColor(getResources().getColor(R.color.white_unchanged));
        } else if ("快手".equals(platform)) {
            kuaishouButton.setBackgroundResource(R.drawable.bg_platform_selected);
            kuaishouButton.setTextColor(getResources().getColor(R.color.white_unchanged));
        } else if ("小红书".equals(platform)) {
            xiaohongshuButton.setBackgroundResource(R.drawable.bg_platform_selected);
            xiaohongshuButton.setTextColor(getResources().getColor(R.color.white_unchanged));
        }
    }
    
    /**
     * 表单提交前的验证
     * 验证项：作品链接（必填）、手机号码（选填但需格式正确）
     * 验证通过后提交给服务器
     */
    public final void submitForm() {
        // Values are trimmed, so input made only of spaces counts as empty in the checks below.
        String link = linkEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String feedback = feedbackEdit.getText().toString().trim();
        
        // 验证作品链接（必填）
        if (TextUtils.isEmpty(link)) {
            ToastUtils.showToastInApp("请输入发布链接");
            return;
        }
        
        // 验证手机号码格式（如果填写了手机号码）
        if (!TextUtils.isEmpty(phone) && !isValidPhone(phone)) {
            // An empty phone is allowed; a non-empty one must pass isValidPhone.
            ToastUtils.showToastInApp("请输入正确的手机号码");
            return;
        }
        
        // 构建备注信息
        String notes = "";
        // Present parts are joined with a newline: phone 12345678901 and feedback ok give
        // 联系方式：12345678901\n建议反馈：ok, and with neither part notes stays empty.
        if (!TextUtils.isEmpty(phone)) {
            notes += "联系方式：" + phone;
        }
        if (!TextUtils.isEmpty(feedback)) {
            if (!TextUtils.isEmpty(notes)) {
                notes += "\n";
            }
            notes += "建议反馈：" + feedback;
        }
        
        // 调用API提交登记信息
        submitRegistration(platform, link, notes);
    }
    
    /**
     * 验证手机号码格式
     * 规则：必须是11位且以1开头
     */
    public final boolean isValidPhone(String phone) {
        // Only the length and the first character are checked, so any 11-character string starting
        // with 1 passes.
        return phone.length() == 11 && phone.startsWith("1");
    }
    
    /**
     * 提交登记信息到服务器
     * 在子线程中执行，避免阻塞主线程
     */
    public final void submitRegistration(String platform, String link, String notes) {
        // The dialog stays up until handleMessage dismisses it on MSG_SUCCESS or MSG_FAILURE.
        loadingDialog.setHintText("提交中,请耐心等待...");
        loadingDialog.showDialog();
        
        // 在线程池中执行提交操作
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 构建提交的数据对象
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("platform", platform);
                    jsonObject.put("id", link);
                    jsonObject.put("notes", notes);
                    // 去掉JSON中斜杠的转义
                    String jsonString = jsonObject.toString().replace("\\/", "/");
                    // 调用API提交
                    MeituApi.getInstance().submitFeedback(jsonString,
                            "", UserSessionManager.getCurrentUser(), "", "自媒体截图");
                    // No image URLs are sent here; an empty string takes their place.
                    getHandler(MediaRegisterActivity.this).sendEmptyMessage(MSG_SUCCESS);
                } catch (Exception e) {
                    DebugLog.error("e = " + e.getMessage());
                    // 发送失败消息
                    Message message = getHandler(MediaRegisterActivity.this).obtainMessage();
                    message.what = MSG_FAILURE;
                    // getMessage may be null, in which case handleMessage shows the generic retry
                    // toast instead of the prefixed message.
                    message.obj = e.getMessage();
                    getHandler(MediaRegisterActivity.this).sendMessage(message);
                }
            }
        });
    }

    /**
     * 初始化消息处理
     */
    public final void initHandler() {
        // Bound to the main looper, so the dialog and toasts below are touched on the UI thread
        // although the messages come from pool threads.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // 操作成功：关闭加载对话框，提示用户，并返回上一页
                if (msg.what == MSG_SUCCESS) {
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastInApp("已提交");
                    // A successful submit leaves the screen.
                    onBackPressed();
                }
                // 操作失败：关闭加载对话框，提示错误信息
                if (msg.what == MSG_FAILURE) {
                    loadingDialog.dismissDialog();
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToastInApp("提交失败：" + message);
                    } else {
                        ToastUtils.showToastInApp("系统繁忙，请稍后重试~");
                    }
                }
            }
        };
    }

    /**
     * Static accessor that the anonymous Runnable uses to read the handler field of the given
     * activity.
     */
    public static Handler getHandler(MediaRegisterActivity instance) {
        return instance.handler;
    }
}
