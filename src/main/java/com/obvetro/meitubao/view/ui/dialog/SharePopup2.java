/*
 * Shows a full-screen popup with a grid of share targets and sends a local video file to the
 * tapped one through an ACTION_SEND intent carrying a FileProvider URI. The constructor inflates
 * the layout, fills the platform list and only then builds the grid, whose column count depends on
 * that list. showAt stores the video path and the loading flag that a later tap reads, so a tap
 * before showAt finds no path and reports a failure. A tap goes through startShare into
 * shareVideo, optionally by way of a loading dialog and a thread-pool hop back to the UI thread.
 * shareVideo targets a known app package or falls back to a system chooser, reports the outcome
 * through ShareListener, and dismisses the popup after a launch.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharePopup2 {
    private PopupWindow popupWindow;
    /**
     * Display entries in grid order; their names also serve as keys for getPlatformPackage and
     * getPlatformName.
     */
    private List<SharePopInfo> shareInfos = new ArrayList<>();
    private GridView gridView;
    private Activity activity;
    /**
     * Set to true in showAt and to false by dismissPopup and by the popup's own dismiss listener.
     */
    private boolean showing = false;

    /**
     * Set by showAt and read when a tap is handled, including by ShareTask at the moment it runs,
     * so a second showAt in between changes which file is shared.
     */
    private String videoPath;
    private boolean needsLoading = false;

    private ShareListener listener;
    /**
     * Passed unchanged to each listener callback.
     */
    private List<String> tags = new ArrayList<>();

    /**
     * code is 2 for every success reported here, and the content of a failure is a user-facing
     * message.
     */
    public interface ShareListener {
        void onShared(String platform, int code, String content, List<String> tags);
        void onShareFailed(String platform, String content, List<String> tags);
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    public SharePopup2(Activity activity) {
        this.activity = activity;
        View content = View.inflate(activity, R.layout.popup_video_share_custom, null);
        this.popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Disabled clipping lets the full-size window extend past the screen bounds; the popup
        // takes touches but not focus, and outside touches don't dismiss it.
        this.popupWindow.setClippingEnabled(false);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setFocusable(false);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                SharePopup2.this.showing = false;
            }
        });
        // Order matters: setupGrid needs gridView from initViews, and it sizes its columns from
        // the list that loadPlatforms fills.
        initViews(content);
        loadPlatforms();
        setupGrid();
    }

    public void dismissPopup() {
        // Any exception from dismiss is printed, not thrown, so the share paths that call this
        // keep going.
        try {
            if (this.popupWindow != null) {
                this.showing = false;
                this.popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        View divider;

        ViewHolder() {
        }
    }

    /**
     * Binds each SharePopInfo to an icon-and-name cell and recycles cells through ViewHolder tags.
     */
    private class PlatformAdapter extends BaseAdapter {
        private PlatformAdapter() {
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                holder = new ViewHolder();
                itemView = View.inflate(SharePopup2.this.activity, R.layout.gridview_platforms2, null);
                holder.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                holder.name = (TextView) itemView.findViewById(R.id.tv_name);
                holder.divider = itemView.findViewById(R.id.view_divider);
                itemView.setTag(holder);
                // Text size is set only when a cell is inflated; recycled cells keep it.
                DeviceUtils.setTextSizeSp(holder.name, 2.2f);
            } else {
                itemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            SharePopInfo info = SharePopup2.this.shareInfos.get(position);
            holder.icon.setImageResource(info.getShareIcon());
            holder.name.setText(info.getShareName());
            holder.divider.setVisibility(View.VISIBLE);
            return itemView;
        }

        public int getCount() {
            // Caps the grid at 8 cells; with the five entries that loadPlatforms adds, all five
            // show.
            return Math.min(SharePopup2.this.shareInfos.size(), 8);
        }

        public Object getItem(int position) {
            return SharePopup2.this.shareInfos.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }
    }

    private void initViews(View content) {
        this.gridView = (GridView) content.findViewById(R.id.gv_platforms);
        // The popup ignores outside touches, so taps on rl_parent or on the cancel text are the
        // ways to close it from within.
        content.findViewById(R.id.rl_parent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharePopup2.this.dismissPopup();
            }
        });
        content.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharePopup2.this.dismissPopup();
            }
        });
    }

    private void setupGrid() {
        // More than three entries gives five columns, otherwise three; the five entries here fill
        // one row of five.
        int columns = this.shareInfos.size() > 3 ? 5 : 3;
        this.gridView.setNumColumns(columns);
        this.adapter = new PlatformAdapter();
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bound check guards against a position past the list; the display name passed
                // on is what getPlatformPackage matches.
                if (position < SharePopup2.this.shareInfos.size()) {
                    SharePopup2.this.startShare(SharePopup2.this.shareInfos.get(position).getShareName());
                }
            }
        });
    }

    private void loadPlatforms() {
        // Clearing first keeps repeat calls from duplicating entries; insertion order is the grid
        // order.
        this.shareInfos.clear();
        this.shareInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, this.activity.getString(R.string.share_wechat)));
        this.shareInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, this.activity.getString(R.string.share_qq)));
        this.shareInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, this.activity.getString(R.string.ssdk_douyin)));
        this.shareInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_kuaishou, this.activity.getString(R.string.ssdk_kuaishou)));
        this.shareInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_littleredbook, this.activity.getString(R.string.ssdk_littleredbook)));
    }

    private PlatformAdapter adapter;

    public void showAt(View parent, String videoPath, boolean needsLoading) {
        this.videoPath = videoPath;
        this.needsLoading = needsLoading;
        if (this.popupWindow != null) {
            this.showing = true;
            this.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            final View contentView = this.popupWindow.getContentView();
            // This zero-length step moves items from one parent height down to 100 px and ends at
            // once, and its end callback starts the visible animation.
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 100.0f);
            animation.setDuration(0);
            animation.setRepeatCount(0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                // When the hidden step ends, the grid and the cancel text run a single 150 ms
                // bounce from 100 px below back to their places.
                public void onAnimationEnd(Animation animation) {
                    Animation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, 100.0f, Animation.ABSOLUTE, 0.0f);
                    animation2.setDuration(150);
                    animation2.setRepeatCount(0);
                    animation2.setInterpolator(new BounceInterpolator());
                    SharePopup2.this.gridView.setAnimation(animation2);
                    contentView.findViewById(R.id.tv_cancel).setAnimation(animation2);
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The grid applies the first animation to its children at its next layout; order 0
            // with zero delay starts every child together.
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            controller.setOrder(0);
            controller.setDelay(0.0f);
            this.gridView.setLayoutAnimation(controller);
        }
    }

    private void startShare(String platform) {
        // A null, empty or missing path fails fast: the listener, if set, gets onShareFailed, and
        // nothing is shown either way.
        if (TextUtils.isEmpty(this.videoPath) || !new File(this.videoPath).exists()) {
            if (this.listener != null) {
                this.listener.onShareFailed(platform, "视频文件不存在", this.tags);
                return;
            }
            return;
        }

        try {
            // With needsLoading set, the loading dialog is shown first, and ShareTask, run on the
            // pool, hands the share back to the UI thread, where the dialog is dismissed before
            // shareVideo runs.
            if (this.needsLoading) {
                LoadingDialog2 loadingDialog = new LoadingDialog2(this.activity, "正在处理，请稍候...", false, false, false);
                loadingDialog.showDialog();
                ThreadPoolOperator.getInstance().execute(new ShareTask(this, loadingDialog, platform));
            } else {
                shareVideo(platform, this.videoPath);
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onShareFailed(platform, "分享失败: " + e.getMessage(), this.tags);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't present, which becomes
     * false; flags 0 asks for no extra info.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            this.activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Matches the display name against the same string resources that loadPlatforms used, so the
     * two must stay in step; an unmatched name returns null, which sends shareVideo to the
     * chooser.
     */
    private String getPlatformPackage(String platform) {
        if (platform.equals(this.activity.getString(R.string.share_wechat))) {
            return "com.tencent.mm";
        } else if (platform.equals(this.activity.getString(R.string.share_qq))) {
            return "com.tencent.mobileqq";
        } else if (platform.equals(this.activity.getString(R.string.ssdk_douyin))) {
            return "com.ss.android.ugc.aweme";
        } else if (platform.equals(this.activity.getString(R.string.ssdk_kuaishou))) {
            return "com.smile.gifmaker";
        } else if (platform.equals(this.activity.getString(R.string.ssdk_littleredbook))) {
            return "com.xingin.xhs";
        }
        return null;
    }

    /**
     * Gives the fixed name used in the not-installed message; an unmatched name comes back
     * unchanged.
     */
    private String getPlatformName(String platform) {
        if (platform.equals(this.activity.getString(R.string.share_wechat))) {
            return "微信";
        } else if (platform.equals(this.activity.getString(R.string.share_qq))) {
            return "QQ";
        } else if (platform.equals(this.activity.getString(R.string.ssdk_douyin))) {
            return "抖音";
        } else if (platform.equals(this.activity.getString(R.string.ssdk_kuaishou))) {
            return "快手";
        } else if (platform.equals(this.activity.getString(R.string.ssdk_littleredbook))) {
            return "小红书";
        }
        return platform;
    }

    /**
     * Last-resort path: a plain chooser for the given file, with read permission only.
     * getUriForFile throws if the file lies outside the provider's configured paths, and that ends
     * in onShareFailed.
     */
    private void shareWithChooser(String videoPath, String platform) {
        try {
            File videoFile = new File(videoPath);
            Uri uri = FileProvider.getUriForFile(activity, "com.obvetro.meitubao.TTFileProvider", videoFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intent, "分享视频");
            activity.startActivity(chooser);

            if (listener != null) {
                // Success is reported as soon as the chooser starts, not when the user completes a
                // share.
                listener.onShared(platform, 2, "video_share", tags);
            }

            dismissPopup();
        } catch (Exception e) {
            if (listener != null) {
                listener.onShareFailed(platform, "分享失败: " + e.getMessage(), tags);
            }
        }
    }

    private void shareVideo(String platform, String videoPath) {
        // The logging block only reads file details and changes nothing about the share.
        DebugLog.debug("=== 分享调试信息 ===");
        DebugLog.debug("平台: " + platform);
        DebugLog.debug("视频路径: " + videoPath);
        File file = new File(videoPath);
        DebugLog.debug("文件存在: " + file.exists());
        DebugLog.debug("文件大小: " + file.length() + " bytes");
        DebugLog.debug("父目录: " + file.getParent());
        DebugLog.debug("文件名: " + file.getName());
        DebugLog.debug("文件可读: " + file.canRead());
        DebugLog.debug("父目录存在: " + (file.getParentFile() != null && file.getParentFile().exists()));

        if (file.getParentFile() != null && file.getParentFile().exists()) {
            File[] files = file.getParentFile().listFiles();
            DebugLog.debug("父目录文件数量: " + (files != null ? files.length : 0));
            if (files != null) {
                for (File f : files) {
                    DebugLog.debug("目录中的文件: " + f.getName() + " (大小: " + f.length() + ")");
                }
            }
        }

        // A missing file here shows a toast and returns without calling the listener, unlike the
        // check in startShare.
        if (!file.exists()) {
            ToastUtils.showToastInApp("视频文件不存在");
            return;
        }

        try {
            File videoFile = new File(videoPath);

            // 创建分享Intent
            Uri uri = FileProvider.getUriForFile(activity, "com.obvetro.meitubao.TTFileProvider", videoFile);
            DebugLog.debug("生成的URI: " + uri.toString());

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 直接设置包名
            String packageName = getPlatformPackage(platform);
            // A known platform whose app is absent fails with a not-installed message and leaves
            // the popup open; an unknown platform goes to a chooser instead.
            if (!TextUtils.isEmpty(packageName)) {
                if (!isAppInstalled(packageName)) {
                    String platformName = getPlatformName(platform);
                    if (listener != null) {
                        listener.onShareFailed(platform, "未安装" + platformName, tags);
                    }
                    return;
                }
                intent.setPackage(packageName);

                DebugLog.debug("准备启动分享Intent，包名: " + packageName);
                activity.startActivity(intent);
                DebugLog.debug("Intent启动成功");

                // onShared fires once startActivity returns, which only means the target was
                // launched.
                if (listener != null) {
                    listener.onShared(platform, 2, "video_share", tags);
                }
            } else {
                Intent chooser = Intent.createChooser(intent, "分享视频到" + platform);
                activity.startActivity(chooser);

                if (listener != null) {
                    listener.onShared(platform, 2, "video_share", tags);
                }
            }

            // Not-installed failures return before this point and leave the popup open.
            dismissPopup();

        } catch (Exception e) {
            DebugLog.error("分享失败，尝试使用原始视频: " + e.getMessage());
            // Retry with the original video when the "_ai" version cannot be shared
            if (videoPath.contains("_ai.mp4")) {
                // replace swaps every occurrence, so /x/clip_ai.mp4 becomes /x/clip.mp4, and the
                // retry runs the whole method again on that path.
                String originalPath = videoPath.replace("_ai.mp4", ".mp4");
                if (new File(originalPath).exists()) {
                    DebugLog.debug("水印视频分享失败，改用原视频: " + originalPath);
                    shareVideo(platform, originalPath);
                    return;
                }
            }
            // Without such a sibling file, the same path goes to the chooser, and a failure there
            // becomes onShareFailed.
            shareWithChooser(videoPath, platform);
        }
    }

    /**
     * Runs on a thread-pool thread but does no work there itself; it posts the share back to the
     * UI thread, where the views and startActivity are used.
     */
    public class ShareTask implements Runnable {
        private final SharePopup2 outer;
        private final LoadingDialog2 loadingDialog;
        private final String platform;
    
        ShareTask(SharePopup2 outer, LoadingDialog2 loadingDialog, String platform) {
            this.outer = outer;
            this.loadingDialog = loadingDialog;
            this.platform = platform;
        }

        public void run() {
            try {
                this.outer.activity.runOnUiThread(new DismissThenShare());
            } catch (Exception e) {
                // The fallback is posted only if posting the first runnable throws, and it does
                // the same two steps.
                this.outer.activity.runOnUiThread(new DismissThenShareFallback());
            }
        }

        class DismissThenShare implements Runnable {
            DismissThenShare() {
            }

            public void run() {
                // The loading dialog closes before shareVideo runs, whatever the outcome of the
                // share.
                ShareTask.this.loadingDialog.dismissDialog();
                ShareTask.this.outer.shareVideo(ShareTask.this.platform, ShareTask.this.outer.videoPath);
            }
        }

        class DismissThenShareFallback implements Runnable {
            DismissThenShareFallback() {
            }

            public void run() {
                ShareTask.this.loadingDialog.dismissDialog();
                ShareTask.this.outer.shareVideo(ShareTask.this.platform, ShareTask.this.outer.videoPath);
            }
        }
    }

}
