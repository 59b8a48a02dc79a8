/*
 * Wraps a plain Dialog, rather than extending one, to show a full-screen rounded card with a
 * process text, a hint text and two ways out. The constructor builds everything once, and show and
 * dismiss then toggle the same Dialog instance while keeping the shown flag in step. The back
 * button notifies Callback.onBack before closing; the close image closes without any callback.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

public class OptimizeDialog {
    /**
     * Changes only after dialog.show or dialog.dismiss returns without throwing; a failed call
     * leaves it as it was.
     */
    public boolean shown = false;
    public Dialog dialog;
    public TextView hintText, processText;
    public ImageView cloneImage;
    public Button backButton;
    public Callback callback;

    public OptimizeDialog( Context context , String string , String backBtnString, Callback callback) {
        this.callback = callback;

        dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();

        // 全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 设置View
        dialog.setContentView(R.layout.dialog_optimize);
        ConstraintLayout parentLayout = window.findViewById(R.id.ll_parent);
        // The returned drawable becomes the parent layout background.
        parentLayout.setBackground(BitmapUtils.createRoundDrawable(0xffffffff, (int) DeviceUtils.dpToPx(20)));


        // Dims the content behind the dialog window.
        window.setDimAmount(0.75f);

        hintText  =  window.findViewById(R.id.tv_hint);
        processText = window.findViewById(R.id.tv_process);
        processText.setText(string);

        cloneImage = window.findViewById(R.id.iv_clone);
        // Closes the dialog without calling the callback, unlike the back button.
        cloneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 设置宽度
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        // The card keeps an aspect ratio of 1.47 to 1: on a 1080 px wide screen the width is 918
        // and the height is (int)(918 / 1.47) = 624.
        params.height = (int) (DeviceUtils.getScreenWidth() * 0.85 / 1.47);
        parentLayout.setLayoutParams(params);


        backButton = (Button) window.findViewById(R.id.tv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, and callback must be non-null here or the
                // click throws before the dialog closes.
                OptimizeDialog.this.callback.onBack();
                dismiss();
            }
        });

        // The hint view shows backBtnString: callers pass the explanation there (the button keeps
        // its layout text).
        hintText.setText(backBtnString);

    }

    /**
     * Any exception from dialog.dismiss is swallowed, and shown stays true in that case.
     */
    public  void dismiss() {
        try {
            dialog.dismiss();
            shown = false;
        } catch (Exception e) {
            // ignore
        }
    }

    public void show() {
        // If the dialog is already marked shown it is closed first, so calling show twice closes
        // and reopens it instead of stacking.
        if(shown) {
            dismiss();
        }
        try {
            dialog.show();
            shown = true;
        } catch (Exception e) {
            // ignore
        }
    }

    public interface Callback {
        void onBack();
    }

}
