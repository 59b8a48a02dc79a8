/*
 * Lets the user pick one frame from a local video, crop it and send it on to restoration. onCreate
 * opens a MediaMetadataRetriever on the intent's path. After layout, a posted runnable reads the
 * duration and size and sends message 256 to the activity's Handler. The handler fits the preview
 * to the video's aspect ratio, shows the middle frame and starts a pool task whose thumbnails come
 * back one by one as message 257 for the adapter. Releasing the seek bar picks a new frame; the
 * repair button saves it and starts cropping (request 256), whose result starts restoration
 * (request 257).
 */
package com.obvetro.meitubao.view.activity.restore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.CropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Size;

public class VideoFrameActivity extends BaseActivity implements View.OnClickListener {

    public String videoPath = "";
    public File videoFile;

    public MediaMetadataRetriever retriever;

    /**
     * Duration in milliseconds from METADATA_KEY_DURATION; it stays 0 until the posted runnable in
     * initViews has run.
     */
    public long videoDuration = 0;

    public ImageView previewImage;
    public SeekBar seekBar;

    /**
     * Position of the shown frame in milliseconds; it is multiplied by 1000 because getFrameAtTime
     * takes microseconds.
     */
    public int currentTime = 1;
    /**
     * The frame the repair button saves; it stays null until message 256 is handled.
     */
    public Bitmap currentFrame = null;
    public LayoutInflater inflater;

    public int screenWidth;
    public int screenHeight;

    public RecyclerView recyclerView;
    public FrameAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 256 is the crop screen; its "savePath" extra is the path openCrop chose, now
        // holding the cropped image, which goes to the restore screen flagged as coming from here.
        if (requestCode == 256 && resultCode == RESULT_OK) {
            if (data != null) {
                String savePath = data.getStringExtra("savePath");

                Intent intent = new Intent(VideoFrameActivity.this, RepairRestoreActivity.class);
                intent.putExtra("extra_current_path", savePath);
                intent.putExtra("extra_type", RepairBaseActivity.TYPE_RESTORE);
                intent.putExtra("EXTRA_FROM_VIDEO_FRAME", true);
                startActivityForResult(intent, 257);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
            }
        }

        // 257 returns from RepairRestoreActivity: RESULT_OK closes this screen,
        // RepairPreviewActivity.resultRestart opens the preview with type 65541 and then closes it.
        if (requestCode == 257){
            if(resultCode == RESULT_OK){
                finish();
            }
            if(resultCode == RepairPreviewActivity.resultRestart){
                Intent intentToComplexRestore = new Intent(VideoFrameActivity.this, RepairPreviewActivity.class);
                intentToComplexRestore.putExtra("extra_type", 65541);
                startActivity(intentToComplexRestore);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctl_top_left:
            case R.id.ctl_top_right:
                finish();
                break;
            case R.id.bt_repair:
                // The phone number is only required on the "huawei" channel; there, a user without
                // one gets the one-key login and the break skips saving the frame.
                String phoneNumber = UserSessionManager.getCurrentUser() == null ? null : UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean judge = channel.equals("huawei");
                if (TextUtils.isEmpty(phoneNumber)&& judge){
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    break;
                }
                // A timestamped name in temp_pic gives each press its own file for CropActivity to
                // read.
                String path = new File(FileUtil.getExternalOrInternalDir("temp_pic"),
                        System.currentTimeMillis() + ".png").getAbsolutePath();
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, currentFrame, path);
                openCrop(path);
                break;
        }
    }

    public void openCrop(String path) {
        // A second timestamped path tells CropActivity where to write; onActivityResult reads it
        // back from the "savePath" extra of the returned intent.
        String savePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", savePath);

        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, 256);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);

    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.iv);
        }
    }

    public class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder>{
        /**
         * Thumbnails in the order their 257 messages arrive; the list only grows, and each
         * addFrame refreshes the whole list.
         */
        public List<Bitmap> frames = new ArrayList<Bitmap>();
        public double itemWidth;
        public double itemHeight;

        public void addFrame(Bitmap bitmap) {
            frames.add(bitmap);
            notifyDataSetChanged();
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(R.layout.item_video_frame, parent, false));
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // Every item takes the size given to setItemSize, so count items of width itemWidthMax
            // / count fill the strip exactly.
            holder.imageView.getLayoutParams().width = (int)itemWidth;
            holder.imageView.getLayoutParams().height = (int)itemHeight;
            holder.imageView.setImageBitmap(frames.get(position));
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        public void setItemSize(double width, double height) {
            this.itemWidth = width;
            this.itemHeight = height;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        screenWidth = DeviceUtils.getScreenWidth();
        screenHeight = DeviceUtils.getScreenHeight();
        setContentView(R.layout.act_video_frame);

        videoPath = getIntent().getStringExtra("extra_video_path");
        // A missing path or file ends the screen before the retriever, handler and views exist, so
        // none of the later setup runs.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            finish();
            return;
        }
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);

        inflater = LayoutInflater.from(this);

        initHandler();
        initViews();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps pending 257 thumbnails from reaching the adapter after
        // the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final void initViews() {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FrameAdapter();
        recyclerView.setAdapter(adapter);

        previewImage = (ImageView)findViewById(R.id.iv_frame);
        // Posting waits for layout, so previewImage has a real width and height when message 256
        // later compares aspect ratios.
        previewImage.post(new Runnable() {
            @Override
            public void run() {
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                double w = Integer.parseInt(width);
                double h = Integer.parseInt(height);

                long videoDuration = Long.parseLong(time);
                // The local shadows the field, so the result is copied into the field explicitly
                // for the seek bar and the handler.
                VideoFrameActivity.this.videoDuration = videoDuration;

                // The OpenCV Size is used here only to carry the width and height inside the
                // message.
                Size size = new Size(w, h);
                Message msg = handler.obtainMessage();
                msg.what = 256;
                msg.obj = size;
                handler.sendMessage(msg);

            }
        });
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Progress is read as parts of 10000, multiplied before dividing in long
                // arithmetic: progress 2500 on a 60000 ms video gives 60000 * 2500 / 10000 = 15000
                // ms.
                currentTime = (int) (videoDuration * seekBar.getProgress() / 10000);
                // OPTION_CLOSEST decodes the frame nearest the time, not just the nearest sync
                // frame, so the preview matches the slider.
                currentFrame = retriever.getFrameAtTime(currentTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                previewImage.setImageBitmap(currentFrame);

            }
        });

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.videoframe_title);
        findViewById(R.id.ctl_top_left).setOnClickListener(this);
        findViewById(R.id.ctl_top_right).setOnClickListener(this);
        findViewById(R.id.bt_repair).setOnClickListener(this);

        TextView textView = (TextView)findViewById(R.id.tv_hint);
        String target = getString(R.string.videoframe_frame_int_video);
        String alltext = getString(R.string.videoframe_move_to_select, target);

        int i = alltext.indexOf(target);

        SpannableStringBuilder colorTarget = new SpannableStringBuilder(alltext);
        colorTarget.setSpan(new ForegroundColorSpan(0xffd5af94), i, i + target.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        textView.setText(colorTarget);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public Handler handler;

    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 256:
                        //初始话视频信息
                        Size size = (Size) msg.obj;
                        double videoWidth = size.width;
                        double videoHeight = size.height;

                        // Aspect ratios are compared. A 1080x1920 video in a 1000x800 view gives
                        // 0.5625 < 1.25, so the height stays and the width becomes 800 * 0.5625 =
                        // 450. Otherwise the width stays and the height is scaled.
                        if (videoWidth / videoHeight < (double)previewImage.getWidth() / previewImage.getHeight()) {
                            //height fill
                            previewImage.getLayoutParams().width = (int)((double)previewImage.getHeight() * videoWidth / videoHeight);
                        } else {
                            previewImage.getLayoutParams().height = (int)((double)previewImage.getWidth() * videoHeight / videoWidth);
                        }

                        // 5000 is the middle of the 10000 scale, matching the middle frame picked
                        // just below.
                        seekBar.setProgress(5000);

                        currentTime = (int)videoDuration / 2;
                        currentFrame = retriever.getFrameAtTime(currentTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                        previewImage.setImageBitmap(currentFrame);

                        // The strip is 90% of the screen wide and one seventh of that tall. With a
                        // 1080 px screen and a 1920x1080 video: 972 wide, 138.86 tall, a scaled
                        // thumbnail is 246.86 wide, count = ceil(3.94) = 4, and each item is 243
                        // wide. The item height uses the RecyclerView's own height.
                        double itemWidthMax = (double)screenWidth * 0.9;
                        double itemHeightMax = itemWidthMax / 7;
                        double _videoWidth = videoWidth / (videoHeight / itemHeightMax);
                        int count = (int)Math.ceil(itemWidthMax / _videoWidth);
                        adapter.setItemSize(itemWidthMax / count, recyclerView.getHeight());
                        if (count > 0) {
                            // Milliseconds between thumbnails: 60000 ms / 4 gives 15000, so frames
                            // are taken at 0, 15000, 30000 and 45000 ms before the adjustments
                            // below.
                            final int frameInterval = (int)(videoDuration / count);
                            final int a = count;
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < a; i++) {
                                        Bitmap bitmap;
                                        // The first request moves 100 ms later and the last 100 ms
                                        // earlier; the rest use the exact multiple. With count 1
                                        // only the first branch runs.
                                        if(i==0){
                                            // Without an option, getFrameAtTime uses the default
                                            // sync-frame lookup, which is cheaper than the
                                            // OPTION_CLOSEST used for the preview.
                                            bitmap = retriever.getFrameAtTime(frameInterval * i * 1000L + 100 * 1000);
                                        }else if(i==a-1){
                                            bitmap = retriever.getFrameAtTime(frameInterval * i * 1000L - 100 * 1000);
                                        }else {
                                            bitmap = retriever.getFrameAtTime(frameInterval * i * 1000L);
                                        }
                                        // Each bitmap goes back through the handler so the adapter
                                        // changes on the handler's thread; one sequential loop
                                        // keeps them in time order.
                                        Message message = handler.obtainMessage();
                                        message.what = 257;
                                        message.obj = bitmap;
                                        handler.sendMessage(message);
                                    }
                                }
                            });

                        }
                        break;
                    case 257:
                        // Message 257 carries one decoded thumbnail from the pool task.
                        adapter.addFrame((Bitmap) msg.obj);
                        break;
                }
            }
        };
    }
}
