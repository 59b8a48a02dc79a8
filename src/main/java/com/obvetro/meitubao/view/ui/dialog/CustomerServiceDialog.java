/*
 * Presents customer-service contacts in a centered dialog: an account name and an email address,
 * both underlined and clickable, plus a close icon. Tapping a contact copies its string resource
 * to the clipboard and shows a toast. The account link also opens a HintDialog. When that dialog
 * reports onDismiss, WeChat is launched and this dialog closes. On the Google channel the account
 * link is hidden, which leaves only the email path.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.activity.BaseActivity;

public class CustomerServiceDialog extends Dialog implements View.OnClickListener {
    public BaseActivity activity;
    /**
     * Created on the first account tap and reused for every later tap.
     */
    public HintDialog hintDialog;

    public CustomerServiceDialog(@NonNull BaseActivity activity) {
        super(activity);
        this.activity = activity;
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_kefu);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Uses 85% of the screen width, and tapping outside closes the dialog.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        params.dimAmount = 0.2f;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    public final void initViews() {
        TextView tvgzh = findViewById(R.id.tv_gongzhonghao);
        TextView tvemail = findViewById(R.id.tv_email);
        // Underline is added to the paint's existing flag set.
        tvgzh.getPaint().setFlags(tvgzh.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvemail.getPaint().setFlags(tvemail.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvgzh.setOnClickListener(this);
        tvgzh.setVisibility(AppUtils2.isGoogleChannel() ? View.GONE : View.VISIBLE);// 隐藏公众号
        // Looks up the same email view a second time and sets this dialog as its listener.
        findViewById(R.id.tv_email).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-if. A clicked view has a single id, so only
        // one branch runs per click.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
        if (v.getId() == R.id.tv_gongzhonghao) {
            AppUtils.copyToClipboard(activity, activity.getString(R.string.kefuGongzhonghao));
            Toast.makeText(activity, activity.getString(R.string.toast_wechat_copied), Toast.LENGTH_SHORT).show();
            // Because the first HintDialog is reused, its texts and callback stay as they were set
            // on that first tap.
            if (hintDialog == null) {
                hintDialog = new HintDialog(activity, activity.getString(R.string.hint_title), activity.getString(R.string.hint_gongzhonghao), activity.getString(R.string.hint_quzixun), new ActionCallback() {
                    @Override
                    public void onDismiss() {
                        // onDismiss starts WeChat and then closes the customer-service dialog as
                        // well; onConfirm does nothing.
                        AppUtil.launchWeChat(activity);
                        CustomerServiceDialog.this.dismiss();
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
            }
            hintDialog.show();
        }
        // The email link only copies and shows a toast, and the dialog stays open.
        if (v.getId() == R.id.tv_email) {
            AppUtils.copyToClipboard(activity, activity.getString(R.string.kefuEmail));
            Toast.makeText(activity, activity.getString(R.string.toast_email_copied), Toast.LENGTH_SHORT).show();
        }
    }
}
