/*
 * Base class for the app's screens that sets up shared per-activity behaviour: a loading dialog,
 * locale, status-bar flags, registration with AppTu, night-mode inflation, analytics pause and
 * resume, and a floating view attached between onStart and onStop. On creation it reads the
 * ConfigLoader state and, when it is -1, reloads the initial config through restartApp. On each
 * resume it may, after 200 ms, read the clipboard and pull a numeric userId or paintingId out of a
 * shared link or shared text. It then clears the clipboard and opens the matching screen. Painting
 * lookups run on a thread pool through PaintingJumpTask before returning to the UI thread, and
 * getResources on this activity is routed through FontScaleUtil.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.ConfigLoader;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FontScaleUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.util.ScreenUtils;
import com.obvetro.util.ThemeableActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseActivity extends ThemeableActivity {

    //每次唤起App后，是否需要检查分享
    public boolean shouldCheckShare = true;
    /**
     * Created in onCreate; the show and dismiss helpers below use it without a null check, so they
     * must only be called after onCreate.
     */
    public LoadingDialog2 progressDialog;

    /**
     * Created when the activity is constructed, so it posts to that thread's looper, normally the
     * main thread; onResume uses it for the delayed clipboard check.
     */
    public Handler handler = new Handler();

    /**
     * Uses the decor view's window token, so it hides the keyboard for whichever view in this
     * window has it open; does nothing if the input method service is unavailable.
     */
    public void hideSoftKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Only dismisses when the dialog reports it is shown, so repeated calls do nothing extra.
     */
    public void dismissProgressDialog(){
        if (progressDialog.isShown()){
            progressDialog.dismissDialog();
        }
    }

    /**
     * 重启APP
     */
    public final void restartApp() {
        DebugLog.info("restartApp");
        // State 2 is the value onCreate logs as the normal status, and it is set before the
        // initial config is reloaded.
        ConfigLoader.getInstance().setState(2);
        ConfigLoader.getInstance().loadInitConfig(this);
    }

    /**
     * Guarded by isShown so repeated calls do not show the dialog a second time.
     */
    public void showProgressDialog(){
        if (!progressDialog.isShown()){
            progressDialog.showDialog();
        }
    }

    public void showProgressDialogWithMessage(String msg){
        // The hint is replaced even when the dialog is already on screen; only the show call is
        // skipped then.
        progressDialog.setHintText(msg);
        showProgressDialog();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        //重新获取资源以应用字体缩放
        if(FontScaleUtil.isLargeFont(newConfig)) {
            // Calling the overridden getResources passes the resources through FontScaleUtil
            // again, so it sees the new large-font configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.applyLocale(this);
        // Built after super.onCreate and applyLocale, so its message string comes from the locale
        // just applied.
        progressDialog = new LoadingDialog2(this,getString(R.string.progress_make),false,false,false);
        // Added to AppTu here and removed in onDestroy, keeping AppTu's list in step with live
        // activities.
        AppTu.getInstance().addActivity(this);
        AppTu.getInstance().registerActivity(this,getClass().getName());
        // Every branch keeps LAYOUT_FULLSCREEN so content draws behind the status bar. Mode 2
        // follows dark mode, dropping the light-status-bar flag when it is on. Mode 1 never sets
        // that flag, and any other mode always sets it.
        int mode = ScreenUtils.getStatusBarMode(this);
        if (mode == 2) {
            if(AppUtil.isDarkMode()) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } else if (mode == 1) { //沉浸式
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else{
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        int curState = ConfigLoader.getInstance().getState();
        // State -1 is logged as a forced kill and triggers restartApp; state 2 is only logged, and
        // any other state does nothing.
        if (curState != -1) {
            if (curState == 2) {
                Log.d("thisttt", "BaseModuledActivity-STATUS_NORMAL");
            }
        } else {
            Log.d("thisttt", "BaseModuledActivity-STATUS_FORCE_KILLED");
            restartApp();
        }

        // Failures while installing the night-mode factory are swallowed, so the activity still
        // opens without it.
        try{
            NightModeInflater.getInstance().installFactory(this);
        } catch (Exception ignore){}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Night-mode entries kept for this activity are cleared before it is removed from AppTu.
        NightModeInflater.getInstance().clearEntries(this);
        AppTu.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // AppTu's context becomes the resumed activity; the clipboard task below reads and clears
        // the clipboard through it.
        AppTu.getInstance().setAppContext(this);

        // Runs only when HomeActivity has an instance, the channel differs from one fixed value,
        // and shouldCheckShare is true.
        if (HomeActivity.getInstance() != null && !AppTu.getInstance().getChannel().equals("vivo") && shouldCheckShare) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String text = AppUtil.getClipboardText(AppTu.getInstance().getAppContext());
                    if (!TextUtils.isEmpty(text)) {
                        // Valid URLs are parsed directly; any other text is treated as shared text
                        // with the link between 【 and 】.
                        if (AppUtils.isValidHttpUrl(text)) {
                            //链接
                            if (text.contains("shareHome")){
                                int index1 = text.indexOf("userId=");
                                if (index1 > 1){
                                    String userId = text.substring(index1+7);
                                    if (!TextUtils.isEmpty(userId) && userId.matches("\\d+")){
                                        // Clearing the clipboard before navigating keeps the same
                                        // link from being handled again on the next resume.
                                        AppUtil.clearClipboard(AppTu.getInstance().getAppContext());
                                        // The user's own id opens PublishActivity; otherwise AppTu
                                        // is asked to finish UserPageActivity before a new one
                                        // starts with the id as an Integer extra.
                                        if (userId.equals(UserSessionManager.getCurrentUser().getId())){
                                            startActivity(new Intent(BaseActivity.this,PublishActivity.class));
                                        }else{
                                            AppTu.getInstance().finishActivity(UserPageActivity.class.getName());
                                            Intent intent = new Intent(BaseActivity.this, UserPageActivity.class);
                                            intent.putExtra("UserId", Integer.valueOf(userId));
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }else{
                                // 11 is the length of "paintingId=", so the substring is
                                // everything after the key; it must be all digits before the
                                // lookup is queued on the thread pool.
                                int index1 = text.indexOf("paintingId=");
                                if (index1 > 1) {
                                    final String paintingId = text.substring(index1 + 11);
                                    if (!TextUtils.isEmpty(paintingId) && paintingId.matches("\\d+")){
                                        AppUtil.clearClipboard(AppTu.getInstance().getAppContext());
                                        ThreadPoolOperator.getInstance().execute(new PaintingJumpTask(paintingId));
                                    }
                                }
                            }
                        }else{
                            //分享文字
                            if (text.contains("shareHome")){
                                // Shared text needs 【 at index 2 or later and 】 after it; the URL
                                // between them is parsed like the link branch above.
                                int index1 = text.indexOf("【");
                                int index2 = text.indexOf("】");
                                if (index1 > 1 && index2 > index1){
                                    String url = text.substring(index1+1,index2);
                                    int index3 = url.indexOf("userId=");
                                    if (index3 > 1){
                                        String userId = url.substring(index3+7);
                                        if (!TextUtils.isEmpty(userId) && userId.matches("\\d+")){
                                            AppUtil.clearClipboard(AppTu.getInstance().getAppContext());
                                            if (userId.equals(UserSessionManager.getCurrentUser().getId())){
                                                startActivity(new Intent(BaseActivity.this,PublishActivity.class));
                                            }else{
                                                AppTu.getInstance().finishActivity(UserPageActivity.class.getName());
                                                Intent intent = new Intent(BaseActivity.this, UserPageActivity.class);
                                                intent.putExtra("UserId", Integer.valueOf(userId));
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Painting shares in text form are only recognised when the text
                                // contains this marker string.
                                if (text.contains("图趣")){
                                    int index1 = text.indexOf("【");
                                    int index2 = text.indexOf("】");
                                    if (index1 > 1 && index2 > index1){
                                        String url = text.substring(index1+1,index2);
                                        int index3 = url.indexOf("paintingId=");
                                        if (index3 > 1){
                                            String paintingId = url.substring(index3+11);
                                            if (!TextUtils.isEmpty(paintingId) && paintingId.matches("\\d+")){
                                                AppUtil.clearClipboard(AppTu.getInstance().getAppContext());
                                                ThreadPoolOperator.getInstance().execute(new PaintingJumpTask(paintingId));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }, 200L);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attached on start and detached on stop, so the floating view follows whichever activity
        // is visible.
        FloatingViewManager.getInstance().attachTo(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FloatingViewManager.getInstance().detachFrom(this);
    }

    /**
     * Empty here; nothing in this class calls it.
     */
    public void onPostResumeHook() {

    }

    @Override
    public Resources getResources() {
        // Resource lookups through this activity pass through FontScaleUtil, which is why
        // onConfigurationChanged only needs to call getResources.
        return FontScaleUtil.getResources(super.getResources());
    }

    /**
     * An inner, non-static class so it can call runOnUiThread and startActivity on the activity
     * that created it.
     */
    public class PaintingJumpTask implements Runnable{
        public String paintingId;

        public PaintingJumpTask(String paintingId){
            this.paintingId = paintingId;
        }

        @Override
        public void run() {
            try {
                // The network lookup runs on the pool thread; a null or empty list means no
                // navigation.
                final List paintings = MeituApi.getInstance().findPaintingByIdAndUser(paintingId);
                if (paintings != null && paintings.size() != 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(AppTu.getInstance().getAppContext(), CommunityPaintingsActivity.class);
                            // The painting list travels through PaintingCache rather than the
                            // intent; JUMP_TYPE_ACTIVITY and type are both set to 0.
                            PaintingCache.getInstance().setPaintings(paintings);
                            intent.putExtra("JUMP_TYPE_ACTIVITY", 0);
                            intent.putExtra("type",0);
                            startActivity(intent);
                            BaseActivity.this.overridePendingTransition(R.anim.anim_translate_in,R.anim.anim_translate_out);
                        }
                    });
                }
            } catch (AppException e) {
                // An AppException is only printed, and no screen is opened.
                e.printStackTrace();
            }
        };
    }
}
