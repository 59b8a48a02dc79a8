/*
 * Settings screen with two on/off switches stored as the boolean preferences "Floating_Window" and
 * "Floating_Window_Pop". After the layout is set, initViews loads both switches from AppPrefs and
 * adds click handlers that write each change back. The pop option row shows only while the main
 * switch is on. The pop switch also copies its state into the static AppConfig.isRewardEnabled
 * flag, and the back icon finishes the activity.
 */
package com.obvetro.meitubao.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;

/**
 * 描   述: 气泡
 */

public class BubbleActivity extends BaseActivity {

    public ISwitch openSwitch, popSwitch;
    public ConstraintLayout popLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_bubble);
        // initViews looks views up by id, so it must run after setContentView; before that,
        // findViewById finds nothing and the listener setup fails.
        initViews();
    }


    public final void initViews() {
        openSwitch = findViewById(R.id.switch_open);
        popSwitch = findViewById(R.id.switch_pop);
        popLayout = findViewById(R.id.cli_pop);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        openSwitch.setIsOpen(AppPrefs.getInstance().getBoolean("Floating_Window"));
        popSwitch.setIsOpen(AppPrefs.getInstance().getBoolean("Floating_Window_Pop"));
        // The pop row's visibility follows the main flag, so the second option can only be reached
        // while the floating window is on.
        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
            popLayout.setVisibility(View.VISIBLE);
        } else {
            popLayout.setVisibility(View.GONE);
        }

        openSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void open() {
                AppPrefs.getInstance().putBoolean("Floating_Window", Boolean.TRUE);
                popLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void close() {
                // Turning the main flag off also removes any floating view on screen but keeps the
                // stored pop preference, so it comes back unchanged when the main switch is
                // reopened.
                AppPrefs.getInstance().putBoolean("Floating_Window", Boolean.FALSE);
                FloatingViewManager.getInstance().removeFloatingView();
                popLayout.setVisibility(View.GONE);
            }
        });
        popSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void open() {
                AppPrefs.getInstance().putBoolean("Floating_Window_Pop", Boolean.TRUE);
                // The pop choice goes both to prefs, which outlive the process, and to a static
                // field held in memory.
                AppConfig.isRewardEnabled = true;

            }

            @Override
            public void close() {
                AppPrefs.getInstance().putBoolean("Floating_Window_Pop", Boolean.FALSE);
                AppConfig.isRewardEnabled = false;
            }
        });
    }
}
