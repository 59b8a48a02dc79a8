/*
 * Plays one video, local or remote, full screen and switches between portrait and landscape.
 * onCreate styles the status bar and calls initVideo, which reads the Intent extras and gates
 * playback on checkVideoSource. That check either closes the activity or leaves videoUrl pointing
 * at the source to play. The listener's zoom and back callbacks call enterLandscape or
 * enterPortrait, which store position and duration in playPosition and duration before requesting
 * the orientation; onConfigurationChanged then toggles the fullscreen window flags and the zoom
 * icon.
 */
package com.obvetro.meitubao.view.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter;
import com.obvetro.meitubao.view.ui.CustomVideoView;

import java.io.File;

public class VideoViewActivity extends BaseActivity {

    /**
     * Starts empty and is replaced in initVideo by the "VideoData" extra, then possibly by a
     * cached local path in checkVideoSource.
     */
    public String videoUrl = "";
    public String videoName;
    public CustomVideoView videoView;

    /**
     * Captured once in initVideo from the view itself and reused by the portrait branch of
     * onConfigurationChanged.
     */
    public ConstraintLayout.LayoutParams videoLayoutParams;

    //保存视频进入/退出全屏时的播放进度
    public int playPosition;
    //保存视频时长，在重新设置的时候不用在获取时长
    public int duration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 使用系统对应的状态栏
        Window window = getWindow();
        // 取消状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏与工具栏颜色一致
        window.setStatusBarColor(getResources().getColor(R.color.tool_bar_color));
        
        // 布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.videoview_layout2);
        initVideo();
    }

    public void initVideo() {
        // Must be read before checkVideoSource, which validates this field rather than taking a
        // parameter.
        videoUrl = getIntent().getStringExtra("VideoData");
        if (!TextUtils.isEmpty(getIntent().getStringExtra("VideoName"))) {
            videoName = getIntent().getStringExtra("VideoName");
        }

        // 获取作品的宽高比信息（从Intent传递过来的数据）
        int ratioWidth = getIntent().getIntExtra("mRatioWidth", 0);
        // Both ratio extras default to 0 when absent; they only select which log line is written
        // below.
        int ratioHeight = getIntent().getIntExtra("mRatioHeight", 0);

        DebugLog.info("接收到的视频参数 - URL: " + videoUrl + ", 名称: " + videoName + ", 宽高比: " + ratioWidth + "x" + ratioHeight);

        // 检查视频源（包括本地文件和网络文件）
        if (!checkVideoSource()) {
            // Every false return from checkVideoSource has already called finish(), so returning
            // here is enough. videoView is then never looked up and the listener is never set.
            return; // 如果视频源无效，直接返回，checkVideoSource内部已经处理了错误和finish
        }

        videoView = findViewById(R.id.custom_videoview);
        
        // 设置视频标题
        if (!TextUtils.isEmpty(videoName)) {
            videoView.setTitle(videoName);
        }
        
        // 宽高比信息仅用于日志记录
        if (ratioWidth > 0 && ratioHeight > 0) {
            DebugLog.info("视频宽高比: " + ratioWidth + "x" + ratioHeight + " (CustomVideoView将自动调整)");
        } else {
            DebugLog.warn("未接收到宽高比参数，CustomVideoView将使用视频原始尺寸");
        }
        
        // Kept as a field so the portrait branch of onConfigurationChanged can write back the same
        // params object.
        videoLayoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();

        //设置video的时长
        if (duration > 0) {
            videoView.setDuration(duration);
            DebugLog.info("设置视频时长: " + duration + "秒");
        } else {
            DebugLog.info("视频时长将在onPrepared中自动获取");
        }

        //设置video的播放位置
        if (playPosition > 0) {
            videoView.setCurrPosition(playPosition);
            DebugLog.info("设置播放位置: " + playPosition + "秒");
        } else {
            DebugLog.info("从开始位置播放视频 (mCurrPlayPos=" + playPosition + ")");
            // 显式设置为0位置
            videoView.setCurrPosition(0);
        }

        DebugLog.info("开始播放视频" + videoUrl);

        // 延迟设置视频URL，确保Surface已经准备完成
        videoView.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.info("延迟设置视频URL，确保Surface准备完成");
                videoView.setVideoUrl(videoUrl);
            }
        });

        videoView.setVideoListener(new CustomVideoView.VideoListener() {
            @Override
            public void onCompletion() {

            }

            @Override
            public void onPlayClick() {//点击播放按钮
                super.onPlayClick();
            }

            @Override
            public void onPauseClick() {//点击暂停按钮
                super.onPauseClick();
            }

            @Override
            public void onZoomClick() {//点击切换横竖屏按钮
                // The toggle only requests a new orientation; icon and window changes happen once
                // onConfigurationChanged fires.
                if (isLandscape()) {
                    enterPortrait();
                } else {
                    enterLandscape();
                }
            }

            @Override
            public void onBackClick() {//点击左上角返回按钮
                // In landscape, back first returns to portrait, and only a second press in
                // portrait closes the activity. onBackPressed repeats the same rule.
                if (isLandscape()) {
                    enterPortrait();
                } else {
                    finish();
                }
            }

            @Override
            public void onError(String errorMsg) {
                // 播放错误处理
                DebugLog.error("视频播放失败: " + errorMsg);
                
                // 对于MediaPlayer错误-12，尝试重新初始化
                if (errorMsg.contains("位置播放错误") || errorMsg.contains("MEDIA_ERROR_UNKNOWN")) {
                    DebugLog.error("检测到MediaPlayer错误-12，尝试重新初始化");
                    videoView.reinitPlayer();
                }
                // 对于播放视图未准备好的情况，延迟重试
                else if (errorMsg.contains("播放界面未准备好") || errorMsg.contains("MediaPlayer初始化失败")) {
                    DebugLog.error("检测到初始化问题，延迟重试");
                    // 延迟重试播放
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.info("延迟重试播放视频");
                            videoView.setVideoUrl(videoUrl);
                        }
                    }, 1000); // 延迟1秒重试
                }
                // 网络或IO错误的处理
                else if (errorMsg.contains("网络") || errorMsg.contains("IO")) {
                    DebugLog.error("网络或IO错误，显示用户友好提示");
                    ToastUtils.showToastInApp("网络连接异常，请检查网络设置");
                } else {
                    DebugLog.error("其他播放错误: " + errorMsg);
                }
            }
        });
    }

    public final void enterLandscape() {
        // Position and duration are saved before the orientation request so they are taken from
        // the view as it is now, before the layout switches.
        playPosition = videoView.getCurrentPosition();
        duration = videoView.getDuration();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public final void enterPortrait() {
        playPosition = videoView.getCurrentPosition();
        duration = videoView.getDuration();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 检查视频源（包括本地文件和网络文件）
     * @return true if video source is valid, false otherwise
     */
    public final boolean checkVideoSource() {
        // The empty check comes first; later branches assume a non-empty string.
        if (TextUtils.isEmpty(videoUrl)) {
            DebugLog.error("视频地址为空");
            finish();
            return false;
        }

        DebugLog.info("开始验证视频URL: " + videoUrl);

        // 检查是否是本地文件路径
        if (!AppUtils.isValidHttpUrl(videoUrl)) {
            // 处理本地视频文件
            DebugLog.info("处理本地视频文件");
            
            // 检查本地文件是否存在
            if (TextUtils.isEmpty(videoUrl) || !(new File(videoUrl).exists())) {
                DebugLog.error("本地视频文件不存在: " + videoUrl);
                ToastUtils.showToastInApp("视频文件不存在");
                finish();
                return false;
            }
            
            // 详细记录文件信息
            File videoFile = new File(videoUrl);
            DebugLog.info("视频文件信息 - 路径: " + videoUrl + ", 大小: " + videoFile.length() + " 字节");
            
            // 全面验证文件可播放性
            if (!AppUtil.isLocalOrRemoteVideoValid(videoUrl, this)) {
                DebugLog.error("本地视频文件不可播放: " + videoUrl);
                ToastUtils.showToastInApp("视频文件损坏或格式不支持");
                finish();
                return false;
            }
            
            DebugLog.info("✅ 本地视频文件验证通过");
        } else {
            DebugLog.info("处理网络视频URL");
            
            // 优先检查本地缓存
            File glideCacheDir = new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache");
            String fileName = AppUtil.getFileNameFromUrl(videoUrl);
            String cachedFilePath = glideCacheDir.getAbsolutePath() + File.separator + fileName;
            
            DebugLog.info("缓存路径: " + cachedFilePath);
            
            if (new File(cachedFilePath).exists()) {
                // 找到缓存文件，验证缓存文件是否可播放
                DebugLog.info("找到缓存文件 - 大小: " + new File(cachedFilePath).length() + " 字节");
                if (AppUtil.isLocalOrRemoteVideoValid(cachedFilePath, this)) {
                    // Replacing videoUrl here makes the http test below fail, so the
                    // network-availability check is skipped and the later validity check re-runs
                    // on the local path.
                    videoUrl = cachedFilePath;
                    DebugLog.info("✅ 使用本地缓存视频: " + videoUrl);
                } else {
                    DebugLog.warn("❌ 缓存视频损坏，删除并重新下载: " + cachedFilePath);
                    // After deleting a bad cache file, videoUrl is still the remote URL, so
                    // control falls through to the network checks.
                    new File(cachedFilePath).delete(); // 删除损坏的缓存
                }
            } else {
                DebugLog.info("缓存文件不存在，将直接播放网络视频");
            }
            
            // 检查网络连接
            if (AppUtils.isValidHttpUrl(videoUrl) && NetworkUtil.getNetworkType() == 0) {
                DebugLog.error("网络连接不可用");
                ToastUtils.showToastInApp("网络连接不可用，请检查网络设置");
                finish();
                return false;
            }
            
            // 验证网络视频URL的可访问性
            DebugLog.info("预检查网络视频可访问性...");
            // Runs for both outcomes above: a cached path or the original remote URL.
            if (!AppUtil.isLocalOrRemoteVideoValid(videoUrl, this)) {
                DebugLog.error("网络视频不可访问: " + videoUrl);
                ToastUtils.showToastInApp("视频地址无效或网络不可用");
                finish();
                return false;
            }
            
            DebugLog.info("✅ 网络视频预检查通过");
        }
        
        DebugLog.info("视频URL验证完成，最终URL: " + videoUrl);
        return true;
    }
    
    @Override
    public void onBackPressed() {
        if (isLandscape()) {
            enterPortrait();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //监听横竖屏切换
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("MainActivity", "onConfigurationChanged ORIENTATION_LANDSCAPE");
            
            // 横屏模式 - 隐藏状态栏和导航栏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // In landscape the view's current params are changed in place, without a
            // setLayoutParams call.
            ConstraintLayout.LayoutParams p1 = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
            p1.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            p1.height = ConstraintLayout.LayoutParams.MATCH_PARENT;

            videoView.setZoomIco(R.mipmap.ic_video_zoom_out);
        } else {
            Log.d("MainActivity", "onConfigurationChanged ORIENTATION_PORTRAIT");

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            
            // 清除全屏标志，恢复状态栏显示
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Clears only the FLAG_FULLSCREEN bit and keeps the other window flags, then applies
            // the attributes again.
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);

            videoLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;

            // Unlike the landscape branch, portrait hands the params back to the view with
            // setLayoutParams, which triggers a new layout.
            videoView.setLayoutParams(videoLayoutParams);
            videoView.setZoomIco(R.mipmap.ic_video_zoom_in);

        }
        super.onConfigurationChanged(newConfig);

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清除播放Holder引用
        CommunityPaintingsAdapter.clearCurrentHolder();
        DebugLog.info("VideoViewActivity销毁，清除播放Holder引用");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        DebugLog.info("VideoViewActivity进入暂停状态");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // 恢复列表视频的播放（如果有的话）
        CommunityPaintingsAdapter.resumeCurrentHolder();
        DebugLog.info("VideoViewActivity恢复，尝试恢复列表视频播放");
    }
}
