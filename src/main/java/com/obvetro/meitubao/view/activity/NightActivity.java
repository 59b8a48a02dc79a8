/*
 * Lets the user either follow the system night mode or pick light or dark by hand, and applies the
 * choice after a restart prompt. initSwitch reads the stored mode from ScreenUtils.getNightMode,
 * where 2 means follow system, 1 means dark and other values are shown as light. It records that
 * state in followSystem and darkMode as the baseline. Toggling the switch or tapping the light and
 * dark texts only changes what is visible. The follow text then compares the visible state with
 * the baseline and either closes the screen or shows a CommonDialog whose onDismiss stores the
 * choice.
 */
package com.obvetro.meitubao.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.util.ScreenUtils;

public class NightActivity extends BaseActivity implements View.OnClickListener {

    public ISwitch nightSwitch;
    public LinearLayout nightSettingsLayout;
    public ImageView lightSelectIcon, darkSelectIcon;
    public TextView lightModeText, darkModeText, followText;

    /**
     * The settings as they were when the screen opened; isSettingChanged compares the current
     * widgets against them.
     */
    public boolean darkMode, followSystem;

    /** 初始化控件引用 */
    public final void bindViews() {
        nightSwitch = findViewById(R.id.switch_button);
        nightSettingsLayout = findViewById(R.id.linear);
        lightSelectIcon = findViewById(R.id.iv_select_1);
        darkSelectIcon = findViewById(R.id.iv_select_2);
        lightModeText = findViewById(R.id.tv_4);
        darkModeText = findViewById(R.id.tv_5);
        followText = findViewById(R.id.tv_follow);

        followText.setOnClickListener(this);
        lightModeText.setOnClickListener(this);
        darkModeText.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /** 根据当前夜间模式更新图标选中状态 */
    public final void updateModeIcons() {
        int mode = ScreenUtils.getNightMode(this);
        if (mode == 1) {
            darkMode = true;
            darkSelectIcon.setVisibility(View.VISIBLE);
            lightSelectIcon.setVisibility(View.GONE);
        } else {
            darkMode = false;
            darkSelectIcon.setVisibility(View.GONE);
            lightSelectIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When following the system, the manual selector is hidden and darkMode keeps its default
     * false.
     */
    public final void initSwitch() {
        if (ScreenUtils.getNightMode(this) == 2) {
            followSystem = true;
            nightSettingsLayout.setVisibility(View.GONE);
            nightSwitch.setIsOpen(true);
        } else {
            followSystem = false;
            updateModeIcons();
            nightSettingsLayout.setVisibility(View.VISIBLE);
            nightSwitch.setIsOpen(false);
        }

        // 设置开关切换监听器
        nightSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void open() {
                // 跟随系统：隐藏手动选择
                nightSettingsLayout.setVisibility(View.GONE);
            }

            @Override
            public void close() {
                // 手动选择：显示选择项并更新图标
                nightSettingsLayout.setVisibility(View.VISIBLE);
                updateModeIcons();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_night);
        bindViews();
        initSwitch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // The light and dark choices are only visual until the follow text is tapped.
            case R.id.tv_4:
                // 浅色模式选中
                darkSelectIcon.setVisibility(View.GONE);
                lightSelectIcon.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_5:
                // 深色模式选中
                darkSelectIcon.setVisibility(View.VISIBLE);
                lightSelectIcon.setVisibility(View.GONE);
                break;

            case R.id.tv_follow:
                onFollowClicked();
                break;
        }
    }

    /** 设置有变化时提示重启，否则直接关闭 */
    private void onFollowClicked() {
        if (isSettingChanged()) {
            showRestartDialog();
            return;
        }
        finish();
    }

    /** 判断当前设置是否发生变化 */
    private boolean isSettingChanged() {
        // Example: opened in manual light mode (followSystem false, darkMode false); tapping the
        // dark text shows the dark icon, so this returns true and the restart dialog appears.
        return nightSwitch.getIsOpen().booleanValue() != followSystem
                || (darkSelectIcon.getVisibility() == View.VISIBLE) != darkMode;
    }

    /** 保存设置并提示重启生效 */
    private void showRestartDialog() {
        boolean newDarkMode = darkSelectIcon.getVisibility() == View.VISIBLE;
        boolean newFollowSystem = nightSwitch.getIsOpen();

        if (newFollowSystem) {
            AppUtil.isDarkMode();
        } else {
            if (newDarkMode) {
                AppCompatDelegate.getDefaultNightMode();
            } else {
                AppCompatDelegate.getDefaultNightMode();
            }
        }

        // The saving is done in onDismiss; onConfirm does nothing.
        CommonDialog dialog = new CommonDialog(this, "",
                "新的设置需要重启图趣AI才能生效",
                "确定", "取消",
                new ActionCallback() {
                    @Override
                    public void onDismiss() {
                        // State is re-read from the widgets at dismissal. Following the system
                        // stores mode 2, and manual dark sets theme color 1 and mode 1. Manual
                        // light only sets theme color 0 and leaves the stored mode unchanged.
                        AppPrefs.getInstance().putBoolean("DARKMODEL_STYSTEM", nightSwitch.getIsOpen());

                        if (nightSwitch.getIsOpen()) {
                            ScreenUtils.setNightMode(NightActivity.this, 2);
                        } else {
                            boolean selectedDarkMode = darkSelectIcon.getVisibility() == View.VISIBLE;
                            if (selectedDarkMode) {
                                setThemeColor(1);
                                ScreenUtils.setNightMode(NightActivity.this, 1);
                            } else {
                                setThemeColor(0);
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
        dialog.show();
    }
}
