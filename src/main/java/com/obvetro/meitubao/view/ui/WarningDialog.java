/*
 * Builds a confirm/cancel dialog from a title, a message and two button texts, and sizes text,
 * widths and margins in two variants chosen by DeviceUtils.isHighDensity. Confirm dismisses and
 * calls onConfirm, cancel dismisses and calls onCancel, the close area only dismisses, and
 * onDismiss3 is called through the dialog's dismiss listener. A button whose text is empty is
 * hidden, and the remaining one gets wide equal margins. A global layout listener on the message
 * sets the buttons' top margin from its line count.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;

public class WarningDialog {
    public WarningDialogListener listener;
    public Dialog dialog;

    /**
     * detail must be non-null because replace is called on it, and title must be non-null when
     * needShowTips is true.
     */
    public WarningDialog(Context context, String title, String detail, String confirmText, String cancelText, boolean needShowTips){
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Runs for every dismissal (buttons, close area, back key, outside touch), so onDismiss3
        // is the one callback that sees all of them.
        dialog.setOnDismissListener(dialog -> {
            // The listener is read when the dismiss happens, so setListener may be called after
            // construction.
            if(getListener(this) != null){
                getListener(this).onDismiss3();
            }
        });

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_warning);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        TextView tvTitle = window.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        CheckBox checkBox = window.findViewById(R.id.cb_showtips);
        if(needShowTips){
            // For one specific title the checkbox label is replaced, otherwise the layout's label
            // stays.
            if(title.equals("私密相册")){
                checkBox.setText("并删除本地文件");
            }
            // Made visible only when needShowTips is true, otherwise the layout's own visibility
            // applies.
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(this::onCheckedChanged);

        }

        boolean isHighDensity = DeviceUtils.isHighDensity();

        RelativeLayout rlClose = window.findViewById(R.id.rl_close);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        int defaultColor = ColorUtil.getDefaultColor();
        gd.setColor(defaultColor);
        // 179 of 255 is about 70% opacity, the same as the 0.7f alpha used for the icon's pressed
        // color.
        gd.setAlpha(179);
        AppUtils.setViewBackground(rlClose, gd);
        ImageView ivClose = window.findViewById(R.id.iv_close);
        ivClose.setImageDrawable(BitmapUtils.createResourceSelector(-1,
                ColorUtil.withAlpha(defaultColor, 0.7f),
                R.drawable.warning_close,
                R.drawable.warning_close,
                android.R.attr.state_pressed));
        window.findViewById(R.id.rl_close_click).setOnClickListener(this::onCloseClick);

        TextView tvMessage = window.findViewById(R.id.tv_message);
        // Newlines become <br> before HTML parsing, because HTML collapses plain newlines; "a\nb"
        // shows on two lines.
        tvMessage.setText(AppUtils.fromHtml(detail.replace("\n", "<br>")));
        tvMessage.setGravity(Gravity.CENTER);

        RelativeLayout rlOk = window.findViewById(R.id.rl_ok);
        Button okButton = window.findViewById(R.id.btn_ok);
        okButton.setText(confirmText);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies onConfirm.
                dismissDialog();
                if(getListener(WarningDialog.this) != null){
                    getListener(WarningDialog.this).onConfirm();
                }
            }
        });
        int okCorner = DeviceUtils.dpToPx(5f);
        // Normal state uses the default color, pressed state uses the same color at half alpha,
        // with 5 dp corners.
        Drawable okDrawable = BitmapUtils.createRoundRectSelector(defaultColor, ColorUtil.withAlpha(defaultColor, 0.5f), new float[]{okCorner}, android.R.attr.state_pressed);
        AppUtils.setViewBackground(okButton, okDrawable);



        // TextUtils.isEmpty is also true for null, so a null confirmText hides the confirm area.
        if(!TextUtils.isEmpty(confirmText)){
            rlOk.setVisibility(View.VISIBLE);
        }else{
            rlOk.setVisibility(View.GONE);
        }

        RelativeLayout rlCancel = window.findViewById(R.id.rl_cancel);
        Button cancelButton = window.findViewById(R.id.btn_cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this::onCancelClick);

        Drawable cancelDrawable = BitmapUtils.createRoundRectSelector(defaultColor, ColorUtil.withAlpha(defaultColor, 0.5f), new float[]{okCorner}, android.R.attr.state_pressed);
        // The whole cancel background is drawn at about 70% opacity, so it looks lighter than the
        // confirm button.
        cancelDrawable.setAlpha(179);
        AppUtils.setViewBackground(cancelButton, cancelDrawable);

        if(!TextUtils.isEmpty(cancelText)){
            rlCancel.setVisibility(View.VISIBLE);
        }else{
            rlCancel.setVisibility(View.GONE);
        }

        // setTextSize without a unit uses sp.
        tvTitle.setTextSize(isHighDensity ? 14 : 17);
        tvMessage.setTextSize(isHighDensity ? 13 : 15);
        okButton.setTextSize(isHighDensity ? 14 : 16);
        cancelButton.setTextSize(isHighDensity ? 14 : 16);


//        Layouts
        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_parent);
        AppUtils.setViewBackground(ll, BitmapUtils.createRoundRectDrawable(Color.WHITE, DeviceUtils.dpToPx(10)));
        // The cast requires ll_parent's parent to be a FrameLayout. On a 1080 px screen the width
        // becomes 766 px for high density (0.71) and 874 px otherwise (0.81).
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        int width = DeviceUtils.getScreenWidth();
        if(isHighDensity){
            lp.width = (int) (0.71 * width);
        } else {
            lp.width = (int) (0.81 * width);
        }


//                被关闭的按钮的位置大小
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        if(isHighDensity){
            rl.height = DeviceUtils.dpToPx(18);
            rl.width = DeviceUtils.dpToPx(18);
            rl.topMargin = DeviceUtils.dpToPx(13);
            rl.rightMargin = DeviceUtils.dpToPx(13);
            rlClose.setLayoutParams(rl);
            int padding = DeviceUtils.dpToPx(6);
            rlClose.setPadding(padding, padding, padding, padding);
        }else{
            rl.height = DeviceUtils.dpToPx(23);
            rl.width = DeviceUtils.dpToPx(23);
            rl.topMargin = DeviceUtils.dpToPx(10);
            rl.rightMargin = DeviceUtils.dpToPx(10);
            rlClose.setLayoutParams(rl);
            int padding = DeviceUtils.dpToPx(8);
            rlClose.setPadding(padding, padding, padding, padding);
        }


        LinearLayout notTitleLayout = (LinearLayout) window.findViewById(R.id.ll_notTitle);
        if(isHighDensity){
            LinearLayout.LayoutParams notitleParmas = (LinearLayout.LayoutParams) notTitleLayout.getLayoutParams();
            notitleParmas.bottomMargin = DeviceUtils.dpToPx(10);
            notTitleLayout.setLayoutParams(notitleParmas);
        }else{
            LinearLayout.LayoutParams notitleParmas = (LinearLayout.LayoutParams) notTitleLayout.getLayoutParams();
            notitleParmas.bottomMargin = DeviceUtils.dpToPx(15);
            notTitleLayout.setLayoutParams(notitleParmas);
        }


        if(isHighDensity){
            LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) tvMessage.getLayoutParams();
            // Horizontal margins of the message: 18 dp for high density, 15 dp otherwise.
            int redundance = DeviceUtils.dpToPx(18);
            messageParams.setMargins(redundance, 0, redundance, 0);
            tvMessage.setLayoutParams(messageParams);
        }else{
            LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) tvMessage.getLayoutParams();
            int redundance = DeviceUtils.dpToPx(15);
            messageParams.setMargins(redundance, 0, redundance, 0);
            tvMessage.setLayoutParams(messageParams);
        }

        // 根据消息行数调整按钮区域的上边距
        tvMessage.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustButtonsTopMargin);

        if(isHighDensity){
            ViewGroup.MarginLayoutParams okLayoutParams = (LinearLayout.LayoutParams) rlOk.getLayoutParams();
            // With both texts set, confirm gets 8 dp on the left and 23 dp on the right; with
            // cancel empty, confirm sits centered with 53 dp on each side.
            int leftmargin = DeviceUtils.dpToPx(!TextUtils.isEmpty(cancelText) ? 8 : 53);
            int rightmargin = DeviceUtils.dpToPx(!TextUtils.isEmpty(cancelText) ? 23 : 53);
            okLayoutParams.setMargins(leftmargin, 0, rightmargin, 0);
            rlOk.setLayoutParams(okLayoutParams);
        }else{
            ViewGroup.MarginLayoutParams okLayoutParams = (LinearLayout.LayoutParams) rlOk.getLayoutParams();
            // Same scheme for normal density: 6 and 20 dp when paired, 50 dp on both sides when
            // alone.
            int leftmargin = DeviceUtils.dpToPx(!TextUtils.isEmpty(cancelText) ? 6 : 50);
            int rightmargin = DeviceUtils.dpToPx(!TextUtils.isEmpty(cancelText) ? 20 : 50);
            okLayoutParams.setMargins(leftmargin, 0, rightmargin, 0);
            rlOk.setLayoutParams(okLayoutParams);
        }

        if(isHighDensity){
            ViewGroup.MarginLayoutParams okLayoutParams = (LinearLayout.LayoutParams) rlCancel.getLayoutParams();
            // Mirror of the confirm margins: 23 dp left and 8 dp right when paired, 53 dp on both
            // sides when confirm is empty.
            int leftmargin = DeviceUtils.dpToPx(!TextUtils.isEmpty(confirmText) ? 23 : 53);
            int rightmargin = DeviceUtils.dpToPx(!TextUtils.isEmpty(confirmText) ? 8 : 53);
            okLayoutParams.setMargins(leftmargin, 0, rightmargin, 0);
            rlCancel.setLayoutParams(okLayoutParams);
        }else{
            ViewGroup.MarginLayoutParams okLayoutParams = (LinearLayout.LayoutParams) rlCancel.getLayoutParams();
            int leftmargin = DeviceUtils.dpToPx(!TextUtils.isEmpty(confirmText) ? 20 : 50);
            int rightmargin = DeviceUtils.dpToPx(!TextUtils.isEmpty(confirmText) ? 6 : 50);
            okLayoutParams.setMargins(leftmargin, 0, rightmargin, 0);
            rlCancel.setLayoutParams(okLayoutParams);
        }
    }

    private void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
    }

    /**
     * Dismisses first, then calls onCancel; onDismiss3 comes through the dismiss listener.
     */
    private void onCancelClick(View view) {
        dismissDialog();
        if(listener != null){
            listener.onCancel();
        }
    }

    /**
     * Only dismisses, so the listener gets onDismiss3 but not onCancel.
     */
    private void onCloseClick(View view) {
        dismissDialog();
    }

    /**
     * Picks the buttons' top margin from the message's line count: one line gives 20 dp, two give
     * 25 dp, and three or more give 18 dp.
     */
    private void adjustButtonsTopMargin(){

        Window window = dialog.getWindow();
        LinearLayout ll = (LinearLayout)window.findViewById(R.id.ll_buttons);
        TextView tv = (TextView)window.findViewById(R.id.tv_message);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
        int oldMargin = lp.topMargin;
        // An empty message has 0 lines and takes the first branch.
        int lineCount = tv.getLayout().getLineCount();
        if(lineCount <= 1){
            lp.topMargin = DeviceUtils.dpToPx(20);
        }else if(lineCount <= 2){
            lp.topMargin = DeviceUtils.dpToPx(25);
        }else{
            lp.topMargin = DeviceUtils.dpToPx(18);
        }
        // Only a changed margin asks for another layout, which would call this listener again.
        if (lp.topMargin != oldMargin) {
            ll.setLayoutParams(lp);
        }
    }

    /**
     * Callbacks for the two buttons and for any dismissal; a confirm or cancel also leads to
     * onDismiss3.
     */
    public static interface WarningDialogListener{
        void onCancel();
        void onDismiss3();
        void onConfirm();
    }

    public void dismissDialog(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * Exceptions from show, such as a window token that is no longer valid, are printed and
     * swallowed.
     */
    public void show(){
        try {
            if(dialog != null) {
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static accessor that the constructor's listeners use to read the current listener; it
     * returns null if none is set.
     */
    public static WarningDialogListener getListener(WarningDialog warningDialog) {
        return warningDialog.listener;
    }

    /**
     * May be set at any time before the user acts; null turns off all callbacks.
     */
    public void setListener(WarningDialogListener listener) {
        this.listener = listener;
    }
}
