/*
 * Shows a centred notice dialog from R.layout.dialog_adult whose agreement text renders tappable
 * links and scrolls within a height cap. The constructor stores the callback, then runs initView
 * before initData, because initData looks up views in the content view that initView sets. Tapping
 * tv_open notifies the callback and closes the dialog. Tapping btn_affirm only closes it. Outside
 * taps and the back key do nothing.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class AdultDialog extends Dialog implements View.OnClickListener {
    public ActionCallback listener;


    public String title = "";
    public String content = "";


    public AdultDialog(@NonNull Context context, ActionCallback listener) {
        super(context);
        this.listener = listener;
        initView();
        initData();
    }

    public final void initView() {
        // Called before setContentView, because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 模糊度
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_adult);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // 80% of screen width; for example, 1080 px gives 864.
        wl.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        wl.dimAmount = 0.65f;
        wl.y = -10;
        getWindow().setAttributes(wl);
        // 设置点击外围解散
        setCanceledOnTouchOutside(false);
    }


    public final void initData() {
        // tv_agreement gets LinkMovementMethod so link spans in its text respond to taps. Its
        // height is capped at 0.618 of the screen height (2400 px gives 1483), and longer text
        // scrolls.
        TextView tvContent = findViewById(R.id.tv_agreement);
        Button btnConfirm = findViewById(R.id.btn_affirm);
        TextView tvOpen = findViewById(R.id.tv_open);
        tvOpen.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        //设置内容展示
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置内容的最大高度
        tvContent.setMaxHeight((int) (DeviceUtils.getScreenHeight() * 0.618));
    }

    @Override
    public void onClick(View view) {
        // The two ids are checked independently. Only tv_open calls the listener, so the listener
        // must be non-null before that view can be tapped.
        if (view.getId() == R.id.tv_open) {
            listener.onDismiss();
            dismiss();
        }
        if (view.getId() == R.id.btn_affirm) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
