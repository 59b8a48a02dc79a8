/*
 * Plays the audio attached to a cached list of pictures, where each item carries a JSON music
 * config with audio path, prompt, subtitle and style. onCreate must run findViews before initData
 * and initShareAndListeners, because both of those read the view fields it fills. Playback goes
 * through the shared AudioPlayer singleton, whose listener callbacks drive the seek bar, time
 * labels and lyric page, and whose completion callback chooses the next track from playMode.
 * playAt is the single path that parses an item's config, refreshes the lyrics, cover and blurred
 * background, starts the audio and commits currentIndex. Share data is built on a worker thread,
 * and the share dialog is then created back on the UI thread.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.ShareInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AudioPlayer;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageOptimizeUtil;
import com.obvetro.meitubao.utils.LrcConverter;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.fragment.LrcViewFrament;
import com.obvetro.meitubao.view.fragment.RecordFragment;
import com.obvetro.meitubao.view.ui.WarningDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.MusicListDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PosterShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling clicks, receives the record page's download and play-same requests through
 * RecordFragment.RecordListener.
 */
public class MusicPlayerActivity extends com.obvetro.meitubao.view.activity.BaseActivity implements View.OnClickListener, RecordFragment.RecordListener {
  public ImageView backgroundImage;
  public ImageView playPauseButton;
  public ImageView nextButton;
  public ImageView previousButton;
  public ImageView playModeButton;
  public ImageView playListButton;
  public TextView currentTimeView;
  public TextView totalTimeView;
  public SeekBar seekBar;

  public ViewPager2 viewPager;
  public RadioGroup tabGroup;
  public RadioButton songRadio;
  public RadioButton lyricsRadio;
  public View tabIndicator;

  public PosterShareDialog shareDialog;
  public RecordFragment recordFragment;
  public LrcViewFrament lrcFragment;
  public String placeholder = "null";
  public ConstraintLayout floatLayout;
  /**
   * Set in onCreate to the most recently created instance of this screen.
   */
  public static MusicPlayerActivity instance;
  /**
   * Window coordinates of the floating layout. Both stay 0 until the post in findViews runs after
   * the first layout pass.
   */
  public int indicatorX;
  public int indicatorY;
  public ExecuteDialog progressDialog;
  public CommonDialog queueDialog;
  public PaintingStatusDialog paintingsDialog;


  /**
   * Taken from PaintingCache in initData. onNewIntent inserts new items at its front.
   */
  public List<RepairedPIC> pics;
  /**
   * Starts from the SELECT_POSITION extra. playAt overwrites it only after an item's config parses
   * and playback has been requested.
   */
  public int currentIndex = 0;
  /**
   * Only togglePlayMode changes this. In mode 1, completion replays the same item, and only mode 2
   * makes next and previous pick a random item.
   */
  public int playMode = 0; // 0: 循环, 1: 单曲, 2: 随机
  public Random random = new Random();
  /**
   * True between the start and end of a drag, so that progress ticks do not pull the thumb away
   * from the user's finger.
   */
  public boolean isSeeking = false;
  public final ActivityHandler handler = new ActivityHandler(this);

  /**
   * Filled on the worker thread started in initShareAndListeners.
   */
  public ShareContent shareContent = new ShareContent();
  public ShareInfo shareInfo;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_music_player);
    instance =this;
    
    // Must run first, because every later init step dereferences the views found here.
    findViews();
    initData();
    initShareAndListeners();

    initExtras();
  }

  public final void findViews() {




    tabGroup = findViewById(R.id.tab_group);
    songRadio = findViewById(R.id.rb_song);
    lyricsRadio = findViewById(R.id.rb_lyrics);
    tabIndicator = findViewById(R.id.tab_indicator);
    viewPager = findViewById(R.id.viewpager);
    findViewById(R.id.iv_back).setOnClickListener(this);
    findViewById(R.id.iv_share).setOnClickListener(this);
    backgroundImage = findViewById(R.id.iv_bg);
    playPauseButton = findViewById(R.id.iv_play_pause);
    previousButton = findViewById(R.id.iv_previous);
    nextButton = findViewById(R.id.iv_next);
    playModeButton = findViewById(R.id.iv_play_mode);
    playListButton = findViewById(R.id.iv_play_list);
    currentTimeView = findViewById(R.id.tv_current_time);
    totalTimeView = findViewById(R.id.tv_total_time);
    seekBar = findViewById(R.id.seekbar);
    floatLayout = findViewById(R.id.cli_floatig);

    // Both coordinates are 0 on first creation because int fields default to 0. Post defers the
    // read until after layout, when getLocationInWindow returns real positions.
    if (indicatorX == 0 || indicatorY == 0) {
      floatLayout.post(new Runnable() {
        @Override
        public void run() {
          int[] location = new int[2];
          floatLayout.getLocationInWindow(location);
          indicatorX = location[0];
          indicatorY = location[1];
        }
      });
    }

    progressDialog = new ExecuteDialog(this);
    // 对话框实例
    queueDialog = new CommonDialog(this,"提示",
        "当前排队人数",new ActionCallback() {
      @Override
      public void onConfirm() {
        

        
      }

      @Override
      public void onDismiss() {


      }
    });
    paintingsDialog=new PaintingStatusDialog(this, getString(R.string.paintings_msg),null,false,false, true,new PaintingStatusDialog.OnActionListener() {
      @Override
      public void onConfirm() {
       
      }

      @Override
      public void onCancel() {

      }

    });
  }

  /**
   * Requires a non-null, non-empty list in PaintingCache. Otherwise it shows a toast, finishes,
   * and returns before any fragment, adapter or player listener is set up.
   */
  public final void initData() {

    if (PaintingCache.getInstance().getPicList() == null ) {
      ToastUtils.showToast(this, "初始化失败");
      finish();
      return;
    }
    if( PaintingCache.getInstance().getPicList().isEmpty()){
      ToastUtils.showToast(this, "初始化失败");
      finish();
      return;
    }

    pics = PaintingCache.getInstance().getPicList();
    if (getIntent() != null) {
      currentIndex = getIntent().getIntExtra("SELECT_POSITION", 0);
    }

    // Builds both pages for the first item. optString yields "" for a missing key. With audio
    // "/m/song.mp3", the record page is titled "song", and its text is prompt and style joined
    // with no separator, so "calm piano" and "jazz" become "calm pianojazz".
    RepairedPIC picCur = pics.get(currentIndex);
    if(!TextUtils.isEmpty(picCur.getMusicConfig())){
      String json = picCur.getMusicConfig();
      if (!TextUtils.isEmpty(json)) {
        try {
          JSONObject jsonObject = new JSONObject(json);
          String audio = jsonObject.optString("audio");
          String audioPrompt = jsonObject.optString("audio_prompt");
          String subtitle = jsonObject.optString("subtitle");
          String style = jsonObject.optString("style");


          // Turns the subtitle JSON into LRC text for the lyric page.
          String lrc = LrcConverter.jsonToLrc(subtitle);
          lrcFragment  = new LrcViewFrament(lrc);

           if(!TextUtils.isEmpty(picCur.getImage_list())) {
             Gson gson = new Gson();
             List<String> hoplist = gson.fromJson(picCur.getImage_list(), new TypeToken<List<String>>() {
             }.getType());
             if (!hoplist.isEmpty()) {
               recordFragment = new RecordFragment(hoplist.get(0),getFileName(audio), audioPrompt + style, this);
             }
           }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }



    // An item without a music config or cover still gets both pages, empty until playAt fills
    // them for another item.
    if (recordFragment == null) {
      recordFragment = new RecordFragment(null, null, null, this);
    }
    if (lrcFragment == null) {
      lrcFragment = new LrcViewFrament();
    }

    // Returns the same fragment instances held in the fields, so updates made later in playAt
    // reach the pages on screen. Page 0 is the record page and page 1 is the lyric page.
    viewPager.setAdapter(new FragmentStateAdapter(this) {
      @NonNull
      @Override
      public Fragment createFragment(int position) {
        if (position == 0) {
          return recordFragment;
        } else {
          return lrcFragment;
        }
      }

      @Override
      public int getItemCount() {
        return 2;
      }
    });

    // The tab listener is attached later in initShareAndListeners, so this check does not fire it,
    // and the tab colours stay as the layout set them.
    songRadio.setChecked(true);
    moveIndicatorTo(songRadio);


    // The player is a singleton. Each new screen replaces its context and listener, so only the
    // latest screen gets callbacks.
    AudioPlayer.getInstance().setContext(this);

      // 设置监听器
      AudioPlayer.getInstance().setListener(new AudioPlayer.PlayerListener() {
          @Override
          public void onProgress(int position, int duration) {
              // 仅在非拖动状态下更新进度条
              if (!isSeeking) {
                  // The maximum is reset on every tick, so the bar's units are the player's
                  // milliseconds, and seekTo can use the progress value directly.
                  seekBar.setMax(duration);
                  seekBar.setProgress(position);
                  currentTimeView.setText(formatTime(position));
                  totalTimeView.setText(formatTime(duration));

                  // 更新歌词
                  if (lrcFragment != null) {
                      lrcFragment.setPlaying(true);
                      lrcFragment.setProgress(position);

                  }

                  // 可以通过日志来验证
                  Log.d("MusicPlayerActivity", "Current Position: " + position);
              }
          }

          @Override
          public void onResume() {
              playPauseButton.setImageResource(R.mipmap.iv_music_play);
              // 恢复歌词滚动
              if (lrcFragment != null) {
                  lrcFragment.setPlaying(true);
                  lrcFragment.setAllowAutoScroll(true);
              }
          }

          @Override
          public void onPause() {
              playPauseButton.setImageResource(R.mipmap.iv_music_puse);
              // 暂停歌词滚动
              if (lrcFragment != null) {
                  lrcFragment.setPlaying(false);
                  lrcFragment.setAllowAutoScroll(false);
              }
          }

          @Override
          public void onComplete() {
              // 播放完成处理
              if (playMode == 1) {
                   // In single mode, playAt re-reads the same config and restarts it. Any other
                   // mode advances through playNext, which in mode 0 wraps from the last item to
                   // index 0.
                   playAt(currentIndex);
              }else{
                  playNext();
              }

          }

          @Override
          public void onError(String error) {
          }

          @Override
          public void onStart() {
              // 播放开始处理
              playPauseButton.setImageResource(R.mipmap.iv_music_play);
              if (lrcFragment != null ) {
                  lrcFragment.setPlaying(true);
              }
          }
      });

    // Always true here, because of the two early returns above. This starts the selected item and
    // paints its background.
    if (!pics.isEmpty()) {
      playAt(currentIndex);
    }
  }

  /**
   * The worker-thread part reads share info from the session cache, or uses built-in defaults, and
   * writes the share image file. It then posts dialog creation to the UI thread, so shareDialog
   * stays null until that runnable runs. The control listeners below are attached at once on the
   * calling thread.
   */
  public final void initShareAndListeners() {
    ThreadPoolOperator.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        String share = SessionState.sessionCache.get("TUQU_SHARE_INFO");
        if (SessionState.sessionCache.get("TUQU_SHARE_INFO") != null) {
          shareInfo = new Gson().fromJson(share, ShareInfo.class);
        } else {
          shareInfo = new ShareInfo(new ShareInfo.ShareInfoBean("只需用简单的文字，描述天马行空的创意灵感，现在邀请好友还能获得额外积分哦~", "https://a.app.qq.com/o/simple.jsp?pkgname=com.obvetro.meitubao",
                  "图趣AI", "http://res.example/tuquAI/show/poster.jpg",
                  "https://restore.example/invite.html?userId="));
        }

        shareInfo.getShareInfo().getInviteText();

        File shareFile = new File(FileUtil.getExternalFilesSubDir("pic"), "share.png");

        // The user id is appended directly to the invite link, so an invite ending in "userId="
        // plus id 42 gives "...userId=42".
        String shareUrl = shareInfo.getShareInfo().getInvite() + UserSessionManager.getCurrentUser().getId();
        String shareTitle = shareInfo.getShareInfo().getTitle();
        ResourceFileConfig.getParamMap();
        shareContent.setTitle(shareTitle);
        // The template is formatted with two arguments: the full invite URL and the user id.
        shareContent.setText(String.format(AppConfig.inviteShareTemplate, shareUrl, UserSessionManager.getCurrentUser().getId()));

        shareContent.setSiteUrl(shareUrl);
        shareContent.setImagePath(shareFile.getAbsolutePath());
        shareContent.setImageUrl(shareInfo.getShareInfo().getShare_imag_url());

        // Try-with-resources closes the stream even when compress throws. The icon is written as
        // JPEG at quality 20, and the decoded bitmap is also kept on shareContent.
        try (FileOutputStream fos = new FileOutputStream(shareFile)) {
          Bitmap bitmap = BitmapFactory.decodeResource(AppTu.getInstance().getResources(), R.drawable.app_icon_share);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
          shareContent.setImageBitmap(bitmap);
        } catch (IOException e) {
          e.printStackTrace();
        }

        // 初始化shareDialog
        // Built on the UI thread, which its views and popup belong to.
        MusicPlayerActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            shareDialog = new PosterShareDialog(MusicPlayerActivity.this);
            shareDialog.setCallback(new PosterShareDialog.ShareCallback() {
              @Override
              public void onShareStart(String platform) {
                DebugLog.info("开始分享");
              }

              @Override
              public void onShareSuccess(String platform, int eventCode, String data) {
                // Only the "Copy" platform gives feedback on success.
                if (platform.equals("Copy")) {
                  ToastUtils.showToast(MusicPlayerActivity.this, getString(R.string.customtoast_already_copied_to_clipboard));
                } else if (platform.equals("Email")) {
                } else if (platform.equals("Message")) {
                }
              }

              @Override
              public void onShareFailed(String platform, String errorMsg) {
                // runOnUiThread runs the runnable at once when already on the UI thread, and
                // otherwise posts it, so the warning dialog is always built on the UI thread.
                MusicPlayerActivity.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    new WarningDialog(MusicPlayerActivity.this, "", getString(R.string.share_failure, errorMsg), getString(R.string.warning_i_know), "", false).show();
                  }
                });
              }

              @Override
              public void onShareCancel() {
                ToastUtils.showToast(MusicPlayerActivity.this, getString(R.string.share_cancel));
              }
            });
          }
        });


      }
    });

    // 播放/暂停按钮点击事件
    playPauseButton.setOnClickListener(this);

    // 上一首按钮点击事件
    previousButton.setOnClickListener(this);

    // 下一首按钮点击事件
    nextButton.setOnClickListener(this);

    // 播放模式切换按钮点击事件
    playModeButton.setOnClickListener(this);

    // 播放列表按钮点击事件
    playListButton.setOnClickListener(this);

    // SeekBar拖动事件
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 只有用户主动拖动时才更新当前时间显示
        if (fromUser) {
          currentTimeView.setText(formatTime(progress));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // 用户开始拖动进度条
        isSeeking = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // 用户结束拖动进度条
        isSeeking = false;
        // 设置播放位置
        AudioPlayer.getInstance().seekTo(seekBar.getProgress());
      }
    });

    // Tab切换事件
    tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Keeps the pager and tabs in step in both directions. A swipe checks a radio button in
        // onPageSelected, which fires this listener, which then asks for the page already shown.
        if (checkedId == R.id.rb_song) {
          viewPager.setCurrentItem(0, true);
          songRadio.setTextColor(getResources().getColor(R.color.white));
          lyricsRadio.setTextColor(getResources().getColor(R.color.draw_bg));
          moveIndicatorTo(songRadio);
        } else if (checkedId == R.id.rb_lyrics) {
          viewPager.setCurrentItem(1, true);
          songRadio.setTextColor(getResources().getColor(R.color.draw_bg));
          lyricsRadio.setTextColor(getResources().getColor(R.color.white));
          moveIndicatorTo(lyricsRadio);
        }
      }
    });

    // ViewPager2页面切换事件
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        // Checking a button that is already checked raises no change event, so a tab tap that
        // moved the pager ends the round here.
        if (position == 0) {
          songRadio.setChecked(true);
        } else {
          lyricsRadio.setChecked(true);
        }
      }
    });
  }

  public final void initExtras() {

  }

  // 辅助方法：格式化时间
  public final String formatTime(int milliseconds) {
    // Integer division drops the leftover milliseconds, and minutes are not capped. For example,
    // 125999 gives 125 s, which is "02:05", and 3600000 gives "60:00".
    int totalSeconds = milliseconds / 1000;
    int minutes = totalSeconds / 60;
    int seconds = totalSeconds % 60;
    return String.format("%02d:%02d", minutes, seconds);
  }

  // 辅助方法：从 URL 中提取文件名
  public final String getFileName(String url) {
    if(TextUtils.isEmpty(url)){
            return "未知音乐";
    }
    String[] parts = url.split("/");
    if(parts.length == 0){
      return "未知音乐";
    }
    return parts[parts.length - 1].replace(".mp3", "");
  }


  /**
   * 播放指定位置的歌曲，成功后记为当前选中的歌曲
   * @param index 歌曲在列表中的位置
   */
  public final void playAt(int index) {
    if(index<0||index>=pics.size()){
      return;
    }
    if(TextUtils.isEmpty(pics.get(index).getMusicConfig())){
      return;
    }
    String json = pics.get(index).getMusicConfig();
    if (!TextUtils.isEmpty(json)) {
      try {
        JSONObject jsonObject = new JSONObject(json);
        String audio = jsonObject.optString("audio");
        String audioPrompt = jsonObject.optString("audio_prompt");
        String subtitle = jsonObject.optString("subtitle");
        String style = jsonObject.optString("style");

        String lrc = LrcConverter.jsonToLrc(subtitle);
        if(lrcFragment!=null){
          lrcFragment.setLyric(lrc);
        }
        if(!TextUtils.isEmpty(pics.get(index).getImage_list())) {
          Gson gson = new Gson();
          List<String> hoplist = gson.fromJson(pics.get(index).getImage_list(), new TypeToken<List<String>>() {
          }.getType());

          if (hoplist != null && !hoplist.isEmpty()) {
            // The cover is decoded to fit 100 by 100 to keep the blur cheap. If blurring returns
            // null, the sharp bitmap is shown instead. If decoding fails, the previous background
            // stays.
            Bitmap bitmap = BitmapUtils.decodeFileToFit(hoplist.get(0), 100, 100 );
            if(bitmap!=null){
              Bitmap blurredBitmap = ImageOptimizeUtil.blurBitmap(bitmap, 5f);
              if(blurredBitmap!=null){
                backgroundImage.setImageBitmap(blurredBitmap); // 设置后台高斯模糊背景
              }else{
                backgroundImage.setImageBitmap(bitmap);
              }
            }
            // Reached only when the item has a non-empty image list. Otherwise the record page
            // keeps the previous item's cover and title.
            if(recordFragment!=null){
                recordFragment.updateData(hoplist.get(0),getFileName(audio), audioPrompt + style);
            }
          }
        }
        AudioPlayer.getInstance().play(audio);
        if (lrcFragment != null) {
          lrcFragment.setPlaying(true);
          lrcFragment.setAllowAutoScroll(true);

        }
        // Committed last, so any failure above keeps the previously selected index.
        currentIndex = index;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * In random mode, the loop redraws until the pick differs from the current item. With a single
   * item, the size check ends it at once with index 0. Sequential order wraps around, so index 4
   * of 5 goes to 0.
   */
  public final void playNext() {
    if (pics.isEmpty()) return;
    int nextIndex;
    switch (playMode) {
      case 2: // 随机播放
        do {
          nextIndex = random.nextInt(pics.size());
        } while (nextIndex == currentIndex && pics.size() > 1);
        break;
      default: // 列表循环、单曲循环：手动切换时都按顺序到下一首
        nextIndex = (currentIndex + 1) % pics.size();
        break;
    }
    playAt(nextIndex);
  }



  public final void playPrevious() {
    if (pics.isEmpty()) return;
    int prevIndex;
    switch (playMode) {
      case 2: // 随机播放
        do {
          prevIndex = random.nextInt(pics.size());
        } while (prevIndex == currentIndex && pics.size() > 1);
        break;
      default: // 列表循环、单曲循环：手动切换时都按顺序到上一首
        // Adding the size keeps the left operand non-negative, because Java's % keeps the sign of
        // the dividend. Index 0 of 5 gives (0 - 1 + 5) % 5 = 4.
        prevIndex = (currentIndex - 1 + pics.size()) % pics.size();
        break;
    }
    playAt(prevIndex);
  }






  /**
   * Runs after the target is laid out. All four horizontal constraints are cleared so that no
   * earlier anchor remains, then both edges are pinned to the target button, and the indicator
   * fades to full opacity over 250 ms.
   */
  public final void moveIndicatorTo(RadioButton target) {
    // 使用 post 确保位置计算正确
    target.post(() -> {
      ConstraintLayout.LayoutParams params =
              (ConstraintLayout.LayoutParams) tabIndicator.getLayoutParams();

      // 重置原有约束
      params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
      params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
      params.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
      params.rightToRight = ConstraintLayout.LayoutParams.UNSET;

      // 设置新约束，与目标按钮左右对齐
      params.leftToLeft = target.getId();
      params.rightToRight = target.getId();
      tabIndicator.setLayoutParams(params);

      // 添加动画效果
      tabIndicator.animate()
              .setDuration(250)
              .alpha(1f)
              .start();
    });
  }

  // 辅助方法：打开播放列表
  public final void showPlaylist() {
    // The dialog receives the list and the current index. Picking an entry goes through playAt, so
    // an item that cannot play leaves the current selection as it was.
    MusicListDialog dialog = new MusicListDialog(this, pics,currentIndex);
    dialog.setListener(index -> {
      playAt(index);
      dialog.dismiss();
    });
    dialog.show();
  }

  // 辅助方法：切换播放模式
  public final void togglePlayMode() {
    // Cycles 0 to 1 to 2 and back to 0, and swaps the mode icon to match.
    playMode = (playMode + 1) % 3;
    switch (playMode) {
      case 0:
        playModeButton.setImageResource(R.mipmap.iv_music_model_cycle);
        break;
      case 1:
        playModeButton.setImageResource(R.mipmap.iv_music_model_single);
        break;
      case 2:
        playModeButton.setImageResource(R.mipmap.iv_music_model_random);
        break;
    }

  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // The play button's icon is not changed here. The player's onPause and onResume callbacks
    // update it.
    if (id == R.id.iv_play_pause) {
      if (AudioPlayer.getInstance().isPlaying()) {
        AudioPlayer.getInstance().pause();
      } else {
        AudioPlayer.getInstance().resume();
      }
    } else if (id == R.id.iv_previous) {
      playPrevious();
    } else if (id == R.id.iv_next) {
      playNext();
    } else if (id == R.id.iv_play_mode) {
      togglePlayMode();
    } else if (id == R.id.iv_play_list) {
      showPlaylist();
    } else if (id == R.id.iv_back) {
      finish();
    } else if (id == R.id.iv_share){
         // Shares the current item's audio as a local file. The config's audio value is used as a
         // path on disk, and the FileProvider authority must match one declared for this app.
         if(pics.isEmpty()){
           return;
         }
        RepairedPIC picCur = pics.get(currentIndex);
        if(TextUtils.isEmpty(picCur.getMusicConfig())){
          return;
        }
        String json = picCur.getMusicConfig();
        if (!TextUtils.isEmpty(json)) {
          try {
            JSONObject jsonObject = new JSONObject(json);
            String audio = jsonObject.optString("audio");
            File file = new File(audio);
            if (file.exists()) {
              Uri fileUri = FileProvider.getUriForFile(this, "com.obvetro.meitubao.TTFileProvider", file);
              Intent shareIntent = new Intent(Intent.ACTION_SEND);
              shareIntent.setType("audio/*");
              shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
              startActivity(Intent.createChooser(shareIntent, getFileName(audio)));
            }else{
              ToastUtils.showToast(this, "音频不存在~");
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }
        }

    }
  }




  @Override
  public void download() {
    // On grant, the runnable copies the current item's audio into the music directory, using the
    // same display name the record page shows.
    String permissions[] = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
    PermissionHelper.requestPermissions(this, 0,  null, new Runnable() {
      @Override
      public void run() {

        if (pics.isEmpty() ) {
          return;
        }
        RepairedPIC picCur = pics.get(currentIndex);

        String json = picCur.getMusicConfig();
        if (!TextUtils.isEmpty(json)) {
          try {
            JSONObject jsonObject = new JSONObject(json);
            String audio = jsonObject.optString("audio");
            String fileNameOf = getFileName(audio);
            downloadAudio(audio, fileNameOf);
          } catch (JSONException e) {
          }
        }

      }
    } , new Runnable() {
      @Override
      public void run() {

      }
    }, permissions);

    // Logged once requestPermissions returns, whatever the outcome.
    DebugLog.info("下载");


  }

  /**
   * Closes any open AIMusicActivity first, then opens a new one with the current item under the
   * "date" extra, the same key that onNewIntent reads.
   */
  @Override
  public void playSame() {
    if (pics.isEmpty()) {
      return;
    }
    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIMusicActivity");
    Intent intent = new Intent(this, AIMusicActivity.class);
    intent.putExtra("date", pics.get(currentIndex));
    startActivity(intent);
    overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);


  }

  // 下载功能：把音频复制到音乐目录
  public final void downloadAudio(String url, String fileName) {
    // The destination is the music directory plus the display name with ".mp3" added. The
    // media-scanner broadcast then lets media apps index the copied file.
    String path = new File(FileUtil.getMusicDir(), fileName + ".mp3").getAbsolutePath();
    FileUtil.copyFile(url, path);

    //通知媒体库更新
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    File f = new File(path);
    Uri contentUri = Uri.fromFile(f);
    mediaScanIntent.setData(contentUri);
    sendBroadcast(mediaScanIntent);

    ToastUtils.showToast(this, "下载成功~");
  }

  /**
   * Holds the activity only weakly, so queued messages do not keep a finished screen alive.
   * Messages are dropped once the activity is gone.
   */
  public static class ActivityHandler extends Handler {
    public WeakReference<MusicPlayerActivity> activityRef;

    public ActivityHandler(MusicPlayerActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    @RequiresApi(api = 28)
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      MusicPlayerActivity activity = activityRef.get();
      if (activity != null) {
        int what = msg.what;
      }
    }
  }

  @Override
  public void onDestroy() {
    // Releases the shared player when this screen goes away. Any exception from the release is
    // swallowed.
    super.onDestroy();
     try{
       AudioPlayer.getInstance().release();
     }catch (Exception e){}

  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The new item goes to the front and shifts the others up by one. currentIndex points at it
    // even if playAt then declines to play it.
    if(intent!=null&&intent.getSerializableExtra("date") != null){
      RepairedPIC newData = (RepairedPIC) intent.getSerializableExtra("date");
      if(pics!=null){
        pics.add(0, newData);
        currentIndex = 0;
        playAt(0);

      }
    }
  }
  @Override
  public void onPause() {
    super.onPause();
    try{
      // Pauses only when something is playing. onResume resumes unconditionally, including right
      // after onCreate on first launch.
      if (AudioPlayer.getInstance().isPlaying()) {
        AudioPlayer.getInstance().pause();
      }
    }catch (Exception e){

    }


  }

  @Override
  public void onResume() {
    super.onResume();
    try{
          AudioPlayer.getInstance().resume();
    }catch (Exception e){

    }
   }
}
