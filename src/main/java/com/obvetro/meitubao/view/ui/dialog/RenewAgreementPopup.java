/*
 * Builds a full-screen popup that explains an auto-renewing subscription before payment, filling
 * in price and duration text from a SellPackage. The constructor derives the amount and period
 * labels, inflates the layout and calls bindContent. bindContent sets the reminder dates, loads
 * the agreement page into a WebView and shows either an agreement panel or a rules panel. When the
 * rules panel is shown to a logged-in user, the pay button stays disabled during a three-second
 * countdown. Button clicks go to the RenewListener, and showAt displays the popup.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.ui.view.MyWebview;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RenewAgreementPopup implements View.OnClickListener {

    public final PopupWindow popup;
    public final Activity activity;
    public RenewListener listener;
    public View contentView;
    public MyWebview webView;
    public TextView payButton;
    public TextView topText1;
    public TextView topText2;
    public TextView messageText;
    public TextView messageText1;
    public TextView dateText1,dateText2,dateText4;
    public ConstraintLayout rulePanel;
    public ConstraintLayout agreementPanel;
    public TextView amountLabel;
    public String trialDurationText = "";
    public String amountText = "";
    /**
     * type is read only when continue is pressed. source decides which panel appears first, and
     * source 0 starts on the agreement panel.
     */
    public int type;
    public int source;

    public RenewAgreementPopup(Activity activity, RenewListener listener, int type, int source,SellPackage sp) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
        this.source =  source;
        // With trial days, the amount is the trial price and the period is the day count plus 天,
        // so 7 days gives "7天". Without trial days, the amount is the full pay price. The period
        // is then "1年" when monthDuration is a multiple of 12 and "1个月" otherwise, and it stays
        // empty when the product id is empty.
        int monthDuration = sp.getMonthDuration();
        if(sp.getTrailDays()>0){
            trialDurationText = sp.getTrailDays()+"天";
            if(sp.getTrialAmount() >= 1){
                amountText =  sp.getTrialAmount() +"";
            }else {
                amountText = sp.getTrialAmount()+"";
            }
        }
        else {
            amountText = sp.getPayAmount()+"";
            if(!TextUtils.isEmpty(sp.getProductId())){
                if(monthDuration%12==0){
                    trialDurationText = "1年";
                }else {
                    trialDurationText = "1个月";
                }

            }

        }
        contentView = View.inflate(activity, R.layout.pop_renew_agreement, null);
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key events such as back instead of passing them to the
        // activity.
        popup.setFocusable(true);

        webView = contentView.findViewById(R.id.wv_help);

        contentView.findViewById(R.id.tv_continue).setOnClickListener(this);
        contentView.findViewById(R.id.tv_clone).setOnClickListener(this);
        contentView.findViewById(R.id.tv_clone2).setOnClickListener(this);

        rulePanel = contentView.findViewById(R.id.cli_rule);
        agreementPanel = contentView.findViewById(R.id.cli_agreement);
        payButton = contentView.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(this);
        amountLabel = contentView.findViewById(R.id.tv_Amount);
        // AppConfig.specialPriceDefault is used as a format string, filled with the amount and
        // then the period label.
        amountLabel.setText(String.format(AppConfig.specialPriceDefault,amountText,trialDurationText));
        topText1 = contentView.findViewById(R.id.tv_top1);
        topText2 = contentView.findViewById(R.id.tv_top2);
        messageText = contentView.findViewById(R.id.tv_msg);
        topText1.setText(AppConfig.renewReminderTitle);
        topText2.setText(AppConfig.renewReminderBody);
        messageText1 = contentView.findViewById(R.id.tv_msg1);
        String duration = "1个月";
        // Builds the full period for the renewal text: 12 gives "1年", 24 gives "2年", 1 gives "1个月"
        // and 3 gives "3个月". Zero is a multiple of 12, so it gives "0年".
        if(monthDuration%12==0){
            duration = monthDuration/12 + "年";
        }else {
            if(monthDuration==1){
                duration = "1个月";
            }
            else {
                duration = monthDuration + "个月";
            }
        }
        String txt = String.format(AppConfig.specialPriceFormat,sp.getPayAmount(),duration);
        messageText1.setText(txt);

        messageText.setText(AppConfig.renewNotice);

        dateText1 = contentView.findViewById(R.id.tv_date1);
        dateText2 = contentView.findViewById(R.id.tv_date2);
        dateText4 = contentView.findViewById(R.id.tv_date4);

        bindContent();
    }

    public void dismissPopup(){
        if(isPopupShowing()){
            popup.dismiss();
        }
    }

    public final void bindContent(){
        // dateText4 shows today, and dateText2 and dateText1 show the DateUtils dates for 6 and 7
        // days ahead. All three are computed once, when the popup is built.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        String timeStr = format.format(date);

        dateText4.setText(timeStr);
        dateText2.setText(DateUtils.getDateAfterDays(6));
        dateText1.setText(DateUtils.getDateAfterDays(7));


        /**
         * 加载自动续费协议文件
         */
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                // Any certificate error cancels the page load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        WebSettings webSettings = webView.getSettings();
        //支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);//禁用文件访问
        String cacheDirPath = activity.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);//开启js支持
        // A network type of 0 loads from cache when it can; any other value bypasses the cache.
        int networkType = MeituApi.getInstance().getNetworkType();
        if (networkType == 0){
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        //隐藏缩放图标
        webSettings.setDisplayZoomControls(false);
        webView.loadUrl("http://agreement.example/autoRenew_zhcn.html");

        // Source 0 starts on the agreement panel with the pay button labelled straight away. Any
        // other source starts on the rules panel.
        if(this.source==0){
            rulePanel.setVisibility(View.GONE);
            agreementPanel.setVisibility(View.VISIBLE);
            String txt =  String.format(AppConfig.startTrialFormat,trialDurationText);
            payButton.setText(txt);
        } else {
            rulePanel.setVisibility(View.VISIBLE);
            agreementPanel.setVisibility(View.GONE);
            if (!SessionState.isLoggedIn) {
                payButton.setEnabled(true);
                String txt =  String.format(AppConfig.startTrialFormat,trialDurationText);
                payButton.setText(txt);
                payButton.setTextColor(activity.getResources().getColor(R.color.theme));
                payButton.setBackground(activity.getDrawable(R.drawable.corner_bg_pay_bottom_button2));
            } else {
                // Runs for 3000 ms and ticks every 1000 ms. Each tick keeps the button disabled
                // and shows the whole seconds left by integer division, so 2999 ms shows 2.
                // onFinish then enables and restyles the button.
                new CountDownTimer(3000, 1000) {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onFinish() {
                        payButton.setEnabled(true);
                        String txt =  String.format(AppConfig.startTrialFormat,trialDurationText);
                        payButton.setText(txt);
                        payButton.setTextColor(activity.getResources().getColor(R.color.theme));
                        payButton.setBackground(activity.getDrawable(R.drawable.corner_bg_pay_bottom_button2));
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        payButton.setEnabled(false);
                        payButton.setText("请先阅读试用规则（ " + (millisUntilFinished / 1000) + "秒）");
                    }
                }.start();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {

        // Pay forwards the click and closes. Continue always calls onContinueClick first. Any
        // other registered view, namely the two close buttons, just closes the popup.
        switch (v.getId()){
            case R.id.tv_pay:
                listener.onPayClick();
                dismissPopup();
                break;
            case R.id.tv_continue:
                listener.onContinueClick();
                // Continue switches from the agreement panel to the rules panel only with a valid
                // token, a nonzero type and source 0. It then repeats bindContent's rules branch,
                // countdown included. Otherwise it acts like pay and closes.
                if (SessionState.isTokenValid && type!=0 && this.source == 0) {
                    rulePanel.setVisibility(View.VISIBLE);
                    agreementPanel.setVisibility(View.GONE);
                    if (!SessionState.isLoggedIn) {
                        payButton.setEnabled(true);
                        String txt =  String.format(AppConfig.startTrialFormat,trialDurationText);
                        payButton.setText(txt);
                        payButton.setTextColor(activity.getResources().getColor(R.color.theme));
                        payButton.setBackground(activity.getDrawable(R.drawable.corner_bg_pay_bottom_button2));
                    } else {
                        new CountDownTimer(3000, 1000) {
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onFinish() {
                                payButton.setEnabled(true);
                                String txt =  String.format(AppConfig.startTrialFormat,trialDurationText);
                                payButton.setText(txt);
                                payButton.setTextColor(activity.getResources().getColor(R.color.theme));
                                payButton.setBackground(activity.getDrawable(R.drawable.corner_bg_pay_bottom_button2));
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                payButton.setEnabled(false);
                                payButton.setText("请先阅读试用规则（ " + (millisUntilFinished / 1000) + "秒）");
                            }
                        }.start();
                    }
                }else {
                    listener.onPayClick();
                    dismissPopup();
                }
                break;
            default:
                dismissPopup();
                break;
        }
    }

    /**
     * dismissPopup uses this check so that dismiss is only called on a showing popup.
     */
    public boolean isPopupShowing(){
        return popup.isShowing();
    }
    public void showAt(View anchor){

        // Places the popup at the top, using the gravity from AppUtils.getLeftGravity and zero
        // offsets. The anchor only supplies the window token.
        popup.showAtLocation(anchor, Gravity.TOP|AppUtils.getLeftGravity(), 0,0);
    };


    public interface RenewListener{
        /**
         * 监听选择确认时回调
         */
        void onPayClick();

        /**
         * 监听继续使用时回调
         */
        void onContinueClick();
    }
}
