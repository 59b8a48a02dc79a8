/*
 * Collects a real name and an identity number in a centered dialog and validates both locally. It
 * then sends them, with the current user's id, to the server on a pool thread. The result is
 * handled on the UI thread. On success it marks the user as authenticated in preferences, reports
 * true to the listener and closes. On failure it shows a toast and stays open, so the user can
 * retry. The constructor sets up the window before binding views, because the views exist only
 * after the layout is set.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealNameDialog extends Dialog implements View.OnClickListener {


    public Activity activity;

    public EditText nameInput;
    public EditText idInput;
    public OnSubmitListener listener;

    public RealNameDialog(@NonNull Activity context, OnSubmitListener listener) {
        super(context);
        this.activity = context;
        this.listener = listener;
        initWindow();
        bindViews();
    }

    /**
     * The length picks the pattern: 15 or 18 characters. Any other length, for example 16, returns
     * false before a regex is built. Both patterns require a nonzero first digit, a month from 01
     * to 12 and a day from 01 to 31. The 18-character form also requires a year starting with 18,
     * 19, 2 or 3, and a last character that is a digit or X/x.
     */
    public boolean isValidIdNumber(String id) {
        String regx = "";
        if (id.length() == 15) {//15位
            regx = "^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$";
        } else if (id.length() == 18) {//18位
            regx = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
        } else {
            return false;
        }
        Pattern p = Pattern.compile(regx);
//        匹配字符串中是否含有预编译的正则表达式
        Matcher m = p.matcher(id);
        // Both patterns are anchored with ^ and $, so find succeeds only when the whole string
        // matches.
        return m.find();
    }

    public final boolean isValidName(String name) {
        String regex = "^[A-Za-z\\u4e00-\\u9fa5]{2,20}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        return matcher.find();
    }

    public final void initWindow() {
        // requestWindowFeature must come before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_authentication);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        // 0xffffff has zero alpha as an ARGB color, so the window background is transparent and
        // only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The width is 90% of the screen, for example 972 px on a 1080 px screen.
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.9);
        layoutParams.dimAmount = 0.5f;
        // With center gravity, a negative y raises the dialog 100 px above the center.
        layoutParams.y = -100;

        window.setAttributes(layoutParams);
        // Taps outside do not close the dialog; only the close icon or the back key does.
        setCanceledOnTouchOutside(false);
    }

    public final void bindViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        nameInput=findViewById(R.id.et_name);
        idInput=findViewById(R.id.et_id);
        findViewById(R.id.tv_start).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
        if (view.getId()==R.id.tv_start){
            // The keyboard is hidden for both fields before validation, so it is down whichever
            // check fails.
            AppUtil.hideKeyboard(getContext(),idInput);
            AppUtil.hideKeyboard(getContext(),nameInput);

            String name=nameInput.getText().toString();
            String id=idInput.getText().toString();

            // The name is checked before the id number. The first failure shows a toast and
            // returns with the dialog still open.
            if (!isValidName(name)){
                ToastUtils.showToastInApp("请填写正确姓名");
                return;
            }

            if (!isValidIdNumber(id)){
                ToastUtils.showToastInApp("请填写有效证件号");
                return;
            }
            User user=new User();
            // This relies on a logged-in user, since getCurrentUser() is dereferenced directly.
            user.setId(UserSessionManager.getCurrentUser().getId());
            user.setRealName(name);
            user.setIdNumber(id);
            // The network call runs on a pool thread. The result is posted back with
            // runOnUiThread, because toasts, the listener and dismiss all touch the UI.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    boolean b= MeituApi.getInstance().updateUser(user);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (b){
                                ToastUtils.showToastInApp("提交成功");
                                // The authenticated flag is stored before the listener is
                                // notified, so the listener already sees it set.
                                PreferenceHelper.putPreference(AppConfig.PrefKeys.authenticatedKey,true);
                                if (listener!=null){
                                    listener.onSubmitResult(true);
                                }
                                RealNameDialog.this.dismiss();
                            }else {
                                // On failure the listener is not called and the dialog stays open
                                // with its input kept.
                                ToastUtils.showToastInApp("网络错误");
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * In the code shown, the dialog only ever calls onSubmitResult with true.
     */
    public interface OnSubmitListener{
        void onSubmitResult(boolean result);
    }
}
