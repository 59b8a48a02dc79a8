/*
 * Activities extending this get window flags to turn the screen on and show over the lock screen,
 * added before any subclass sets its content.
 */
package com.obvetro.meitubao.adManage.gromore.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;

public abstract class BaseActivity extends Activity {

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow()
        .addFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
  }
}
