/*
 * Builds a full-screen PopupWindow offering share actions that copy a formatted invite text to the
 * clipboard. The constructor inflates the layout, configures the popup and wires the cancel area
 * and two share buttons; the caller displays the popup field. The WeChat button copies the text
 * and calls listener.onShare only when a listener is set, and the copy button always copies and
 * shows a toast. Every action ends by calling dismiss, which resets showing.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;

public class SharePopup {

    public PopupWindow popup;
    public TextView bottomText;
    public Activity activity;
    public ShareListener listener;
    /**
     * Reset to false by dismiss and by the popup's dismiss listener.
     */
    public boolean showing = false;

    public SharePopup(Activity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
        View content = View.inflate(activity, R.layout.popup_video_share, null);
        // The popup covers the whole window in both directions.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A semi-transparent black background, which also fills the full-screen popup as a dim
        // layer.
        popup.setBackgroundDrawable(new ColorDrawable(0xbf000000));
        // With outside touches off and focus off, the popup can be closed only through its own
        // buttons or by the caller.
        popup.setOutsideTouchable(false);
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               showing = false;
            }
        });
        // Lays the content out behind the status bar and hides it, with sticky immersive mode so
        // system bars that are swiped in hide again.
        content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        bottomText = content.findViewById(R.id.tv_bottom);

        ConstraintLayout cardView = content.findViewById(R.id.rl_cancel);
        TextView qxText = content.findViewById(R.id.tv_cancel);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        content.findViewById(R.id.cli_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener this button copies nothing and only closes the popup.
                if(SharePopup.this.listener!=null){
                    AppUtils.copyToClipboard(activity,
                            String.format(AppConfig.homeShareTemplate, UserSessionManager.getCurrentUser().getNickName(), UserSessionManager.getCurrentUser().getId())
                        );
                    SharePopup.this.listener.onShare();
                }
                dismiss();
            }
        });

        content.findViewById(R.id.cli_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.copyToClipboard(activity,
                        String.format(AppConfig.homeShareTemplate, UserSessionManager.getCurrentUser().getNickName(), UserSessionManager.getCurrentUser().getId())
                );
                ToastUtils.showToastInApp( "已复制链接，快去分享吧~");
                dismiss();
            }
        });

        DeviceUtils.setTextSizeSp(qxText, 2.4F);
    }

    /**
     * Sets showing to false before popup.dismiss, so the flag is reset even if dismiss throws; the
     * exception is printed and not rethrown.
     */
    public void dismiss(){
        try {
            if(popup!=null){
                showing = false;
                popup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ShareListener{
        void onShare();
    }
}
