/*
 * Builds a full-screen, focusable popup from the dialog_pay layout that offers two payment-channel
 * radio buttons, each with an 80 by 80 icon on its left. Callers set the amount, attach channel
 * and pay-button listeners, and then call show with a parent view to display it over the screen.
 */
package com.obvetro.meitubao.view.ui.clip;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;

public class PayChannelPopup {
    public PopupWindow popupWindow;
    public Activity activity;
    public View view;
    public TextView moneyText;
    public RadioGroup channelGroup;
    public RadioButton aliRadio;
    public RadioButton weixinRadio;

    public PayChannelPopup(Activity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.dialog_pay, null);
        channelGroup = view.findViewById(R.id.rg_home);
        aliRadio = view.findViewById(R.id.radio_ali);
        weixinRadio = view.findViewById(R.id.radio_weixin);
        moneyText = view.findViewById(R.id.tv_money);
        Drawable nav_aliDrawable = AppTu.getInstance().getResources().getDrawable(R.mipmap.selectchannel_zhifubao);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
        // explicitly to 80 px on each side.
        nav_aliDrawable.setBounds(0, 0, 80, 80);
        aliRadio.setCompoundDrawables(nav_aliDrawable, null, null, null);
        Drawable nav_weixinDrawable = AppTu.getInstance().getResources().getDrawable(R.mipmap.selectchannel_weixin);
        nav_weixinDrawable.setBounds(0, 0, 80, 80);
        weixinRadio.setCompoundDrawables(nav_weixinDrawable, null, null, null);
        // -1 is MATCH_PARENT, so the popup fills both width and height.
        popupWindow = new PopupWindow(view, -1, -1);
        popupWindow.setFocusable(true);
    }
    /**
     * Shows the integer unformatted, so 25 displays as "25".
     */
    public void setMoney(int f){
        if(moneyText!=null)
            moneyText.setText(String.valueOf(f));
    }
    public void setOnChannelCheckedListener(RadioGroup.OnCheckedChangeListener listener){
        channelGroup.setOnCheckedChangeListener(listener);
    }
    public void setOnPayClickListener(View.OnClickListener listener){
        // Looks the button up on each call; a later listener replaces an earlier one.
        view.findViewById(R.id.but_gopay).setOnClickListener(listener);
    }
    public void show(View parent){
        // Placed at offset 0,0 in the window of the given parent view.
        popupWindow.showAtLocation(parent, Gravity.TOP|AppUtils.getLeftGravity(), 0, 0);
    }
}
