/*
 * Holds app-wide, mutable static settings for clips, and builds the folder for edited videos.
 */
package com.obvetro.meitubao.view.ui.clip;

import android.content.Context;

import java.io.File;

public class ClipConfig {
    public static boolean enabled=true;
    public static int durationMs=3000;
    public static int maxCount=10;
    public static int intervalMs=3000;
    public static long maxSizeMs=20000;
    /**
     * Resolves to an EditDir folder inside the app's external "Video" files directory; the folder
     * is not created here.
     */
    public static File getEditDir(Context context){
        return new File(context.getExternalFilesDir("Video"), "EditDir");
    }
}
