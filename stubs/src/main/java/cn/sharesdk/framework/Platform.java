// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves.
// Nothing leaves the machine: share() calls the listener back at once, with onComplete when the
// platform's client app is installed and onError when it is not.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.mob.MobSDK;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;
    /** The action code the listener gets for a share. */
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** True when the platform's client app is installed on this device. */
    public boolean isClientValid() {
        try {
            MobSDK.getContext().getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(ShareParams params) {
        if (listener == null) {
            return;
        }
        if (isClientValid()) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } else {
            listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " client is not installed"));
        }
    }

    /** What a share carries; the stand-in keeps it only as a map. */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public HashMap<String, Object> toMap() {
            return values;
        }

        public void setShareType(int shareType) { values.put("shareType", shareType); }
        public void setTitle(String title) { values.put("title", title); }
        public void setText(String text) { values.put("text", text); }
        public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }
        public void setUrl(String url) { values.put("url", url); }
        public void setSiteUrl(String siteUrl) { values.put("siteUrl", siteUrl); }
        public void setImagePath(String imagePath) { values.put("imagePath", imagePath); }
        public void setImageUrl(String imageUrl) { values.put("imageUrl", imageUrl); }
        public void setImageData(Bitmap imageData) { values.put("imageData", imageData); }
        public void setImageArray(String[] imageArray) { values.put("imageArray", imageArray); }
        public void setFilePath(String filePath) { values.put("filePath", filePath); }
        public void setVideoPathArray(String[] videoPathArray) { values.put("videoPathArray", videoPathArray); }
        public void setHashtags(String[] hashtags) { values.put("hashtags", hashtags); }
        public void setShareTencentWeibo(boolean shareTencentWeibo) { values.put("shareTencentWeibo", shareTencentWeibo); }
        public void setActivity(Activity activity) { values.put("activity", activity); }
    }
}
