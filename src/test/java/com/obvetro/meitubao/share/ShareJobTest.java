/*
 * Checks that share classes report their result through the PlatformActionListener they are given.
 * Each callback is recorded in outcomes as its kind followed by the platform name, and the whole
 * list is compared afterwards. The WeChat friends share runs after Robolectric's package manager
 * has been told that the WeChat package is installed. The QZone share runs with no QQ package
 * registered.
 */
package com.obvetro.meitubao.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.obvetro.meitubao.share.qq.qzone.QzoneShare;
import com.obvetro.meitubao.share.wechat.friends.WechatFriendsShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** A share reports its outcome to the listener the share dialogs pass in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareJobTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            outcomes.add("complete " + platform.getName());
        }

        @Override
        public void onError(Platform platform, int action, Throwable error) {
            outcomes.add("error " + platform.getName());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            outcomes.add("cancel " + platform.getName());
        }
    };

    @Test
    public void imageShareToWechatFriendsCompletesWhenWechatIsInstalled() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering the package with the shadow package manager makes it visible to the app's
        // package queries.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        // Only a title, a text and an image path are given; the other arguments are null.
        new WechatFriendsShare(listener).shareImage("title", "text", null, "/sdcard/poster.png", null);

        // Exactly one callback is expected, a completion; neither an error nor a cancel may
        // appear.
        assertEquals(List.of("complete Wechat"), outcomes);
    }

    @Test
    public void qzoneShareWithoutQqReportsAnError() {
        // Nothing is installed in this test, so the single outcome must be an error from the
        // platform named QZone.
        new QzoneShare(listener).shareText("title", "text");

        assertEquals(List.of("error QZone"), outcomes);
    }
}
