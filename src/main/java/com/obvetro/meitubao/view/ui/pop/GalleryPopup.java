/*
 * Small drop-down menu with filter and clean entries, sized to 40% of the screen width and placed
 * under an anchor view at a fixed horizontal position. Both entries report to a single listener
 * supplied by the caller.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;

public class GalleryPopup {

    public Activity activity;
    public View contentView;
    public PopupWindow popupWindow;

    public GalleryPopup(Activity context) {
        this.activity = context;
        contentView = View.inflate(context, R.layout.pop_gallery, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth((int) (DeviceUtils.getScreenWidth() * 0.4));
        popupWindow.setFocusable(true);
        // With clipping off, the popup may extend past the screen edges instead of being pushed
        // back inside.
        popupWindow.setClippingEnabled(false);
    }

    public void setClickListeners(View.OnClickListener listener) {
        contentView.findViewById(R.id.lin_filter).setOnClickListener(listener);
        contentView.findViewById(R.id.lin_clean).setOnClickListener(listener);
    }


    public void showAtAnchor(View anchorView) {
        int[] anchorLoc = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);

        // 获取锚点View的宽高
        int anchorHeight = anchorView.getHeight();
        int anchorWidth = anchorView.getWidth();

        // 计算弹窗宽度及水平偏移（未使用）
        int windowWidth = popupWindow.getWidth();
        int offsetX = anchorWidth/2 - windowWidth/2;

        // x is always 53% of the screen width whatever the anchor's position, and y is 30 px below
        // the anchor's bottom on screen. Example: a 1080 px screen gives x 572 and width 432, so
        // the right edge lands at 1004; an anchor at y 200 that is 100 tall puts the top at 330.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, (int) (DeviceUtils.getScreenWidth() * 0.53), anchorLoc[1] + anchorHeight + 30);
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
