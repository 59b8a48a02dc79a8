/*
 * Shows a centred message dialog from R.layout.dialog_hint with an optional title and a single
 * button that closes it. Both constructors store the texts, and the second also stores the
 * callback, before calling initView and then initData, which reads those fields. The listener is
 * called only when the button is tapped. Closing by an outside tap, which this dialog allows, does
 * not reach it.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class HintDialog extends Dialog {

    public String title;
    public String content;
    public String buttonText;
    public ActionCallback listener;

    public HintDialog(@NonNull Context context, String title, String content, String buttonText) {
        super(context);
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
        initView();
        initData();
    }

    public final void initView() {
        // Called before setContentView, because Android requires window features to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 模糊度
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_hint);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        wl.dimAmount = 0.5f;
        // Moves the window 50 pixels from its centred position, a larger offset than AdultDialog's
        // 10.
        wl.y = -50;
        getWindow().setAttributes(wl);
        // 设置点击外围解散
        setCanceledOnTouchOutside(true);
    }


    public final void initData() {
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvContent = findViewById(R.id.tv_content);
        TextView btnConfirm = findViewById(R.id.tv_btn);

        // A null or empty title hides the title view instead of leaving a blank line.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvContent.setText(content);
        // An empty buttonText keeps the label defined in the layout.
        if (!TextUtils.isEmpty(buttonText)) {
            btnConfirm.setText(buttonText);
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then calls the listener. The listener is null when the
                // four-argument constructor was used, which is why it is checked.
                dismiss();
                if (listener != null){
                    listener.onDismiss();
                }
            }
        });
    }

    public HintDialog(@NonNull Context context, String title, String content, String buttonText, ActionCallback listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
        this.listener = listener;
        initView();
        initData();
    }


}
