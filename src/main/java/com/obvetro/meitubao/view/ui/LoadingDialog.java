/*
 * Shows a full-screen spinning-circle dialog whose cancel behaviour the caller chooses. show() and
 * hide() set the showing flag only when their Dialog call succeeds.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obvetro.meitubao.R;

public class LoadingDialog{
    
    public boolean showing = false;//浮窗是否显示
    public Dialog dialog;

    public LoadingDialog(Context context, boolean canceledOnTouchOutside,boolean cancelable) {

        dialog=new Dialog(context,R.style.MyDialog);

        Window window = dialog.getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_spinning_circle);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);


        // Asks for a centred window and a 0.75 dim through the window's attribute object while the
        // dialog is being built.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.75f;

    }

    /**
     * 关闭弹窗
     */
    public void hide() {
        try{
            dialog.dismiss();
            showing = false;
        }catch (Exception e){

        }
    }

    /**
     * 显示弹窗
     */
    public void show() {
        // If show() throws, showing keeps its old value.
        try{
            dialog.show();
            showing = true;
        }catch (Exception e){
        }
    }
}
