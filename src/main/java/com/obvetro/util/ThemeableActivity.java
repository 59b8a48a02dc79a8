/*
 * Base activity that re-applies the theme when the night-mode setting changes between pauses.
 * onCreate records the night-mode bits of uiMode, and onResume compares them with the current
 * bits, calling refreshTheme on a change. refreshTheme calls ScreenUtils.applyTheme, clears the
 * pressed, selected, activated and focus states on every view under the content frame, then
 * requests a new layout. lastUiMode holds −1 whenever no mode has been recorded.
 */
package com.obvetro.util;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ThemeableActivity extends AppCompatActivity{
    /**
     * 记录Activity上次的模式，用于判断是否需要刷新
     */
    public int lastUiMode = -1;
    
    /**
     * 递归重置ContentView的所有子View状态
     */
    public final void resetContentViewStates() {
        try {
            // android.R.id.content is the frame that holds the layout set with setContentView.
            View contentView = findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                // Only the frame's descendants are reset, not the frame itself.
                resetChildViewStates((ViewGroup) contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归重置ViewGroup的所有子View状态
     * @param viewGroup 要重置的ViewGroup
     */
    public final void resetChildViewStates(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        
        // Unlike FragmentViewUtils, this walk does not skip RecyclerViews, and it also clears the
        // selected state.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child != null) {
                // 重置子View状态
                child.setPressed(false);
                child.setSelected(false);
                child.setActivated(false);
                child.clearFocus();
                
                // 如果子View也是ViewGroup，递归重置
                if (child instanceof ViewGroup) {
                    resetChildViewStates((ViewGroup) child);
                }
            }
        }
    }

    /**
     * 刷新主题并重置UI
     * 通常在切换主题后调用
     */
    public void refreshTheme() {
        ScreenUtils.applyTheme(this);
        
        // 递归重置所有View状态
        resetContentViewStates();
        
        // 重新请求布局以应用新主题
        requestContentLayout();
    }

    /**
     * 重新请求布局以应用新主题
     */
    public final void requestContentLayout() {
        try {
            View contentView = findViewById(android.R.id.content);
            if (contentView != null) {
                contentView.requestLayout();
                contentView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param color 颜色值
     */
    public void setThemeColor(int color) {
        ScreenUtils.applyThemeColor(this,color);
    }

    /**
     * 在Activity创建时检测当前主题模式
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Masking with UI_MODE_NIGHT_MASK keeps only the night bits, so changes to the UI mode
        // type do not trigger a refresh.
        super.onCreate(savedInstanceState);
        // 记录初始模式
        lastUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting to −1 means the stored value is never compared as if a mode had been recorded.
        lastUiMode = -1;
    }

    /**
     * 在Activity恢复时检测UI模式是否发生变化
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // 检查当前模式是否与上次记录的不同
        int currentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // For example, if NIGHT_NO was recorded and NIGHT_YES is now current, refreshTheme runs.
        // The first resume after onCreate matches the recorded value and does nothing.
        if (lastUiMode != -1 && lastUiMode != currentUiMode) {
            // 模式发生变化，刷新主题
            refreshTheme();
        }
        
        // 更新记录的模式
        lastUiMode = currentUiMode;
    }
}
