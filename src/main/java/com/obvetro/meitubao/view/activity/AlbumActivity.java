/*
 * Lets the user pick one or more photos and hands the choice back to the caller through the
 * activity result. The photos come either from the device's image store or from directories stored
 * by RepairedPicDao. onCreate reads the caller's extras and, depending on picType, starts
 * MediaScanThread once storage permission is granted, or starts DirectoryLoadThread. Both threads
 * post their results to ActivityHandler, which on the main thread swaps in the directory list
 * (what 2) or the grid's picture list (what 3) and creates or refreshes DirectoryAdapter and
 * ImageGridAdapter. The adapters share the activity's fields: tapping a directory swaps
 * currentMedias, and tapping a grid badge updates selectedMedias, each media's selectedId and the
 * count bubble. The send button returns the list under "selections", or in only_restore mode saves
 * a copy of the first pick and returns its path under "single_path"; a confirmed preview goes
 * through the same send path.
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obvetro.meitubao.Infos.Directory;
import com.obvetro.meitubao.Infos.MediaInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapLoader;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Activity to pick pictures from the album.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {
    public static final String[] IMAGE_MIME_TYPES = { "image/jpeg", "image/png", "image/jpg",
            "image/webp", "image/gif" };
    public static String[] MEDIA_PROJECTION = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DURATION
    };
    /**
     * Currently previewed media
     */
    public MediaInfo currentMedia = null;
    /**
     * Select count passed in by the caller.
     * Default to be 1
     */
    public int selectCount = 1;
    /**
     * Picture source: 0 scans the device album, anything else loads the stored directories.
     */
    public int picType = 0;

    /**
     * These views are all assigned in onCreate before either loader thread starts, which the
     * handler relies on because it touches directoryList, contentGrid and hintView.
     */
    public ImageView backIcon, hintIcon;
    public TextView titleView, selectCountView, sendButton, hintView;
    public GridView contentGrid;
    public ListView directoryList;
    /**
     * These animations slide the directory list in from and out to the bottom; their listeners
     * also animate the hint arrow, back icon and send button.
     */
    public TranslateAnimation showDirAnimation, hideDirAnimation;
    /**
     * Medias selected by the user
     */
    public ArrayList<MediaInfo> selectedMedias = new ArrayList<MediaInfo>();
    /**
     * Read from the only_restore extra; when true, the send button returns a saved copy of the
     * first selection's image instead of the selection list.
     */
    public boolean onlyRestore = false;

    /**
     * Backing list of ImageGridAdapter. It is replaced whole by handler message 3 or by tapping a
     * directory, never copied, so it is the same list object as that Directory's medias.
     */
    public ArrayList<MediaInfo> currentMedias = new ArrayList<MediaInfo>();
    /**
     * Both adapters are created lazily by ActivityHandler on the first message of their kind, so
     * each stays null until a loader has posted.
     */
    public DirectoryAdapter dirAdapter;
    public ImageGridAdapter imageAdapter;
    /**
     * Backing list of DirectoryAdapter; after a device scan, element 0 is the all-photos entry
     * whose medias is the full scanned list.
     */
    public ArrayList<Directory> directories = new ArrayList<Directory>();
    /**
     * Name of the highlighted directory row, compared against the last path segment each row
     * displays; first set by MediaScanThread to the all-photos title.
     */
    public String currentDirectory = "";
    /**
     * Upper bound on selectedMedias.size(); read from the TYPE_SELECT_NUMBER extra with default 5,
     * and forced to 1 when the caller passes selectCount 0.
     */
    public int maxSelectNumber = 5;

    public int pendingCount = 11;

    /**
     * Delivers loader-thread results on the main thread, since onCreate builds it there. It holds
     * the activity weakly so a queued message does not keep a finished activity reachable, and
     * drops the message if the activity is gone.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<AlbumActivity> activity;

        public ActivityHandler(AlbumActivity activity) {
            this.activity = new WeakReference<AlbumActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlbumActivity theActivity = activity.get();
            if (theActivity == null) {
                return;
            }
            // what 2 carries an ArrayList of Directory for the list and what 3 an ArrayList of
            // MediaInfo for the grid; other codes are ignored.
            switch (msg.what) {
                case 2:
                    // refresh directory information
                    theActivity.directories = (ArrayList<Directory>)msg.obj;
                    // The first message builds and attaches the adapter; later ones only notify,
                    // because the adapter reads the activity field that was just replaced.
                    if (theActivity.dirAdapter == null) {
                        theActivity.dirAdapter = theActivity.new DirectoryAdapter();
                        theActivity.directoryList.setAdapter(theActivity.dirAdapter);
                    } else {
                        theActivity.dirAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    theActivity.currentMedias = (ArrayList<MediaInfo>)msg.obj;

                    if (theActivity.imageAdapter == null) {
                        theActivity.imageAdapter = theActivity.new ImageGridAdapter();
                        theActivity.contentGrid.setAdapter(theActivity.imageAdapter);
                    } else {
                        theActivity.imageAdapter.notifyDataSetChanged();
                    }
                    // Once pictures arrive, the hint is hidden and the grid scrolls back to its
                    // first cell.
                    theActivity.hintView.setVisibility(View.GONE);
                    theActivity.contentGrid.setSelection(0);
                    break;
                default:
                    break;
            }
        }
    }

    public ActivityHandler uiHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the preview screen started from a grid thumbnail; 2 is the permission request
        // code shared with onCreate and onRequestPermissionsResult.
        switch (requestCode) {
            case 101:
                // A confirmed preview replaces any multi-selection with just the previewed
                // picture, then reuses the send button's click path to return it.
                if (resultCode == RESULT_OK && currentMedia != null) {
                    selectedMedias.clear();
                    selectedMedias.add(currentMedia);
                    sendButton.performClick();
                }
                break;
            case 2:
                PermissionHelper.onActivityResult(this,requestCode,resultCode,data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the directory list is showing, Back only slides it away, and hideDirAnimation's
        // end listener then hides it; otherwise BitmapLoader is released before the screen closes.
        if (directoryList.getVisibility() == View.VISIBLE) {
            directoryList.startAnimation(hideDirAnimation);
        } else {
            BitmapLoader.getInstance().release();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.tv_send:
                // With nothing selected, a toast is shown and the screen stays open.
                if (!(selectedMedias.size() > 0)) {
                    ToastUtils.showToastInApp(getString(R.string.album_select_sth));
                    break;
                }

                // Restore mode uses only the first selection.
                if (onlyRestore) {
                    String pathfile = selectedMedias.get(0).getPath();

                    File file = new File(pathfile);

                    FileInputStream fis = null;
                    // This block only gathers sizes for a debug log; any failure is printed and
                    // ignored, and the stream is closed in finally.
                    try {

                        if (file.exists()) {
                            fis = new FileInputStream(file);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String strDate = sdf.format(new Date(file.lastModified()));

                            // Integer division truncates at each step: a 2,500,000-byte file gives
                            // 2,500,000 / 1024 = 2441, then 2441 / 1024 = 2.
                            long sizeMB = new File(pathfile).length() / 1024 / 1024;

                            Bitmap newDef1 = ImageUtils.decodeSafeArgb(selectedMedias.get(0).getPath());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            newDef1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            int defaultSize = baos.toByteArray().length;
                            DebugLog.info("获取文件大小"
                                    + FileUtil.formatFileSize(FileUtil.getImageArea(file.getAbsolutePath())) + "-------"
                                    + FileUtil.formatFileSize(fis.available()) + "------" + FileUtil
                                    .getDirectorySizeText(file.getAbsolutePath()) + "----"
                                    + FileUtil.formatFileSize(
                                    (long) newDef1.getByteCount() * newDef1.getHeight())
                                    + "----" + newDef1.getWidth() + "----"
                                    + newDef1.getHeight() + "----" + FileUtil
                                    .formatFileSize(newDef1.getByteCount()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Intent data = getIntent();
                    // The image is decoded again here and written as JPEG at quality 100 into the
                    // temp_pic directory under a timestamp-based name; that file's absolute path
                    // goes back to the caller as single_path.
                    Bitmap newDef1 = ImageUtils.decodeSafeArgb(selectedMedias.get(0).getPath());
                    File rootPath = FileUtil.getExternalOrInternalDir("temp_pic");

                    String name = ".png";
                    File photoFile = new File(rootPath, System.currentTimeMillis() + name);

                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, newDef1, photoFile.getPath());

                    data.putExtra("single_path", photoFile.getAbsolutePath());

                    setResult(RESULT_OK, data);

                    finish();
                } else {
                    // The caller's own starting intent is reused as the result, so any extras it
                    // sent come back alongside selections.
                    Intent data = getIntent();
                    data.putExtra("selections", selectedMedias);
                    setResult(RESULT_OK, data);

                    BitmapLoader.getInstance().release();
                    finish();
                }
                break;
            case R.id.ll_title:
                // Tapping the title toggles the directory list with the same animations that Back
                // uses.
                contentGrid.invalidate();
                if (directoryList.getVisibility() == View.VISIBLE) {
                    directoryList.startAnimation(hideDirAnimation);
                } else {
                    directoryList.startAnimation(showDirAnimation);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        Intent intent = getIntent();
        // selectCount keeps its default 1 when the extra is missing. A caller passing 0 gets
        // selectCount 1 and maxSelectNumber 1; selectCount 1 with TYPE_SELECT_NUMBER 9 lets the
        // grid number up to 9 picks.
        selectCount = intent.getIntExtra("selectCount", selectCount);
        picType = intent.getIntExtra("PIC_TYPE", 0);
        if (selectCount == 0) {
            selectCount = 1;
            maxSelectNumber = 1;
        } else {
            maxSelectNumber = intent.getIntExtra("TYPE_SELECT_NUMBER", 5);
        }
        onlyRestore = intent.getBooleanExtra("only_restore", false);
        // The handler is created here on the main thread, before either loader thread starts at
        // the end of onCreate.
        uiHandler = new ActivityHandler(this);

        ((RelativeLayout)findViewById(R.id.rl_back)).setOnClickListener(this);
        backIcon = (ImageView)findViewById(R.id.iv_back);
        // The back arrow is drawn black normally and semi-transparent black while pressed.
        StateListDrawable backSelector = ImageUtils.createResourceSelector(0xff000000, 0x88000000, R.mipmap.icon_back,
                R.mipmap.icon_back, android.R.attr.state_pressed);
        backIcon.setImageDrawable(backSelector);

        LinearLayout titleLayout = (LinearLayout)findViewById(R.id.ll_title);
        titleLayout.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.tv_title);

        // The title bar height depends on whether the transparent status bar was applied: 35dp
        // when it was, 50dp otherwise.
        boolean setTranslucentSysBar = DeviceUtils
                .setTransparentStatusBar(this, true,
                        ColorUtil.getDefaultColor());
        ViewGroup.LayoutParams titleParams = titleLayout.getLayoutParams();
        if (setTranslucentSysBar) {
            titleParams.height = DeviceUtils.dpToPx(35.0f);
        } else {
            titleParams.height = DeviceUtils.dpToPx(50.0f);
        }
        EnvUtils.setupTitleBar(this, (RelativeLayout) findViewById(R.id.rl_title), titleView, null, backIcon);

        hintIcon = (ImageView)findViewById(R.id.iv_hint);
        Bitmap moreBitmap = ImageUtils.createTintedResourceBitmap(R.mipmap.album_more, 0xffffffff);
        hintIcon.setImageBitmap(moreBitmap);

        // The hint arrow turns 180 degrees about its centre when the list opens and turns back
        // when it closes. fillAfter keeps each end pose, as it also does for the fades on the back
        // icon and send button.
        final RotateAnimation rotateUp = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(200L);
        rotateUp.setRepeatCount(0);
        rotateUp.setFillAfter(true);
        final RotateAnimation rotateDown = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(200L);
        rotateDown.setRepeatCount(0);
        rotateDown.setFillAfter(true);

        final AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(200L);
        fade.setRepeatCount(0);
        fade.setFillAfter(true);
        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(200L);
        fadeOut.setRepeatCount(0);
        fadeOut.setFillAfter(true);

        // Y runs from a full parent height down to 0, sliding the list up from the bottom; the
        // start listener makes the list visible first so it is drawn during the slide.
        showDirAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showDirAnimation.setDuration(200L);
        showDirAnimation.setRepeatCount(0);
        showDirAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                hintIcon.startAnimation(rotateUp);
                backIcon.startAnimation(fadeOut);
                sendButton.startAnimation(fadeOut);
                directoryList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Mirror of the show animation, moving the list down by a parent height. Visibility
        // becomes GONE only in onAnimationEnd, so the list stays drawn until it has slid out.
        hideDirAnimation = new TranslateAnimation( Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
        hideDirAnimation.setDuration(200L);
        hideDirAnimation.setRepeatCount(0);
        hideDirAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                hintIcon.startAnimation(rotateDown);
                backIcon.startAnimation(fade);
                sendButton.startAnimation(fade);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                directoryList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        selectCountView = (TextView)findViewById(R.id.tv_selectcount);
        selectCountView.setVisibility(View.GONE);
        selectCountView.addTextChangedListener(new TextWatcher() {// we need its listener to change its UI when selected num changed
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In this file the text is only set from selectedMedias.size(), so it parses as a
                // non-negative count. 0 hides the bubble, 1 to 9 get a fixed 15dp red circle, and
                // 10 or more switch to a wrap-content pill with 5dp side padding and 10dp corners
                // so two digits fit.
                int number = Integer.parseInt(s.toString());
                if (number <= 0) {
                    selectCountView.setVisibility(View.GONE);
                } else if (number > 0 && number <= 9) {// <= 9
                    ViewGroup.LayoutParams countLayoutParams = selectCountView.getLayoutParams();
                    countLayoutParams.width = DeviceUtils.dpToPx(15);
                    countLayoutParams.height = DeviceUtils.dpToPx(15);
                    selectCountView.setLayoutParams(countLayoutParams);
                    selectCountView.setPadding(0, 0, 0, 0);

                    GradientDrawable bubbleDrawable = ImageUtils.createOvalDrawable(0xffff0000);
                    AppUtils.setViewBackground(selectCountView, bubbleDrawable);
                    selectCountView.setVisibility(View.VISIBLE);
                } else {// >9
                    int corner = DeviceUtils.dpToPx(10);

                    ViewGroup.LayoutParams countLayoutParams = selectCountView.getLayoutParams();
                    countLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    countLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectCountView.setLayoutParams(countLayoutParams);
                    int paddingHorizon = DeviceUtils.dpToPx(5);
                    int paddingVertical = DeviceUtils.dpToPx(0);
                    selectCountView.setPadding(paddingHorizon, paddingVertical, paddingHorizon, paddingVertical);

                    GradientDrawable bubbleDrawable = ImageUtils.createRoundRectDrawable(0xffff0000, corner);
                    AppUtils.setViewBackground(selectCountView, bubbleDrawable);
                    selectCountView.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton = (TextView)findViewById(R.id.tv_send);

        // The send label is white, and semi-transparent white while pressed.
        ColorStateList csl = ImageUtils.createColorStateList(0xffffffff, 0x88ffffff, android.R.attr.state_pressed);
        sendButton.setTextColor(csl);

        sendButton.setOnClickListener(this);

        if (selectCount == 0) {
            sendButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.VISIBLE);
        }

        contentGrid = (android.widget.GridView) findViewById(R.id.gv_content);

        directoryList = (ListView) findViewById(R.id.lv_directories);
        // The directory list starts hidden; the show animation's start listener is what makes it
        // visible.
        directoryList.setVisibility(View.GONE);

        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setVisibility(View.GONE);


        // picType 0 scans the device's image store once storage permission is granted and finishes
        // the activity if permission is refused. Any other value loads the directories stored by
        // RepairedPicDao without asking for permission.
        if (picType == 0) {
            // Selecting from all the photos
            // Start loading the media
            titleView.setText("相册");
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Both Runnables log; only the grant path starts the scan, and the deny path closes
            // the screen.
            PermissionHelper.requestPermissions(this, 2, null,
                    new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.info("权限已获取");
                            new MediaScanThread().start();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.info("权限已拒绝");
                            AlbumActivity.this.finish();
                        }
                    }, permissions);
        } else {
            // Load the stored directories
            titleView.setText("全部");
            new DirectoryLoadThread().start();
        }
        // On high-density screens each of these text sizes is 2 smaller.
        boolean isHigh = DeviceUtils.isHighDensity();
        sendButton.setTextSize(isHigh ? 14 : 16);
        selectCountView.setTextSize(isHigh ? 11 : 13);
        hintView.setTextSize(isHigh ? 13.5f : 15.5f);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is passed to PermissionHelper, the same helper that took the grant and
        // deny Runnables in onCreate.
        switch (requestCode) {
            case 2:
                PermissionHelper.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
                break;
        }
        // Whatever the request code, a granted write permission triggers a user backup to external
        // storage.
        boolean writeExternalGranted =
                (ContextCompat.checkSelfPermission(AppTu.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (writeExternalGranted) {
            UserSessionManager.backupUserToSdcard();
        }
    }

    /**
     * Runs off the main thread. It queries every external image with the newest DATE_ADDED first,
     * then re-sorts with MediaInfo's own ordering. It posts the full list (what 3) before
     * grouping, so the grid can fill while directories are still being built, then posts the
     * directory list (what 2).
     */
    public class MediaScanThread extends Thread {
        @Override
        public void run() {
            ArrayList<MediaInfo> mediaList = null;

            ContentResolver cR = getContentResolver();
            mediaList = new ArrayList<MediaInfo>();
            final ArrayList<Directory> dirlist = new ArrayList<Directory>();
            // Only column 0, the file path, is read; index 2 is the date used for sorting.
            String[] projection = new String[] {
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.SIZE,
            };

            Cursor cursor = null;

            try {
                AlbumActivity.getMimeTypes();

                String sortOrder = projection[2]
                        + " DESC";

                cursor = cR.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, sortOrder);

                // A null cursor or an empty result leaves mediaList empty; both messages are still
                // sent, so the grid and list show nothing.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        MediaInfo info;

                        // A row that fails to build a MediaInfo is skipped without stopping the
                        // scan.
                        try {

                            final String path = cursor.getString(0);

                            info = new MediaInfo(path);

                            mediaList.add(info);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                Collections.sort(mediaList);
                {
                    // The same list object goes to the grid and, below, into the all-photos
                    // directory, so both share its entries and their selectedId values.
                    Message message = getHandler(AlbumActivity.this).obtainMessage();
                    message.what = 3;
                    message.obj = mediaList;
                    getHandler(AlbumActivity.this).sendMessage(message);

                }
                // Pictures are grouped by parent folder; directories are appended in the order
                // their first picture appears in the sorted list.
                for (MediaInfo info : mediaList) {
                    String parent = new File(info.getPath()).getParent();
                    addMediaToDirectory(parent, info, dirlist);
                }

                {
                    {

                        // The all-photos entry is inserted at index 0 and named with the same
                        // string assigned to currentDirectory, which makes it the highlighted row
                        // at first. currentDirectory is written from this worker thread.
                        Directory dir = new Directory();
                        currentDirectory =  getString(R.string.album_title);
                        dir.directoryPath = getString(R.string.album_title);
                        dir.medias = mediaList;
                        dirlist.add(0, dir);
                    }
                    Message message = getHandler(AlbumActivity.this).obtainMessage();
                    message.what = 2;
                    message.obj = dirlist;
                    getHandler(AlbumActivity.this).sendMessage(message);
                }

            }
            finally {
                // The cursor is closed even when the query or the grouping throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Loads the stored directories and posts them (what 2), then sorts the first directory's
     * pictures and posts them for the grid (what 3). With no directories, no grid message is sent
     * and imageAdapter stays null.
     */
    public class DirectoryLoadThread extends Thread {
        @Override
        public void run() {
            List<Directory> dirlist = null;
            dirlist = RepairedPicDao.getInstance().getDirectories();

            Message message = getHandler(AlbumActivity.this).obtainMessage();
            message.what = 2;
            message.obj = dirlist;
            getHandler(AlbumActivity.this).sendMessage(message);

            // Only the first stored directory fills the grid at start. Its list is sorted in
            // place, which also reorders that Directory's own medias, since it is the same object.
            if (!dirlist.isEmpty()) {
                ArrayList<MediaInfo> mediaList = dirlist.get(0).medias;

                Collections.sort(mediaList);

                {
                    Message pathMessage = getHandler(AlbumActivity.this).obtainMessage();
                    pathMessage.what = 3;
                    pathMessage.obj = mediaList;
                    getHandler(AlbumActivity.this).sendMessage(pathMessage);
                }
            }
        }
    }

    /**
     * Binds one row per entry of directories, showing a thumbnail of its first picture, its last
     * path segment and its picture count. Tapping a row makes that directory current for the grid
     * and the title.
     */
    public class DirectoryAdapter extends BaseAdapter {

        public class DirectoryViewHolder {
            public DirectoryViewHolder() {
            }

            public ImageView thumb;
            public TextView dirName;
            public TextView dirCount;

            public ImageView getThumb() {
                return thumb;
            }

            public void setThumb(ImageView thumb) {
                this.thumb = thumb;
            }

            public TextView getDirName() {
                return dirName;
            }

            public void setDirName(TextView dirName) {
                this.dirName = dirName;
            }

            public TextView getDirCount() {
                return dirCount;
            }

            public void setDirCount(TextView dirCount) {
                this.dirCount = dirCount;
            }
        }

        @Override
        public int getCount() {
            return directories.size();
        }

        /**
         * Items and ids are never looked up through the adapter; getView and the row click read
         * directories directly.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DirectoryViewHolder holder;
            // Standard view recycling: a new row is inflated with its holder stored as the tag,
            // and a recycled row reuses that holder.
            if (convertView == null) {
                convertView = View.inflate(AlbumActivity.this, R.layout.listview_album_dir, null);

                holder = new DirectoryViewHolder();
                holder.setThumb( (ImageView)convertView.findViewById(R.id.iv_dirPic) );
                holder.setDirName( (TextView)convertView.findViewById(R.id.tv_dirName) );
                holder.setDirCount( (TextView)convertView.findViewById(R.id.tv_dirNums) );

                convertView.setTag(holder);
            } else {
                holder = (DirectoryViewHolder)convertView.getTag();
            }

            Directory dir = directories.get(position);

            ArrayList<MediaInfo> medias = dir.medias;
            int size = medias.size();
            holder.getDirCount().setText(String.valueOf(size));

            // The row title is the text after the last slash, so /x/DCIM/Camera gives Camera. A
            // path with no slash, such as the all-photos title, or one ending in a slash, such as
            // a/b/, is shown whole.
            int index = -1;
            String dirNameStr = "";
            if (!TextUtils.isEmpty(dir.directoryPath) && dir.directoryPath.contains("/")) {
                index = dir.directoryPath.lastIndexOf("/");
            }

            if (!TextUtils.isEmpty(dir.directoryPath) && index >= 0 && index + 1 < dir.directoryPath.length()) {
                dirNameStr = dir.directoryPath.substring(index + 1);
            } else {
                dirNameStr = dir.directoryPath;
            }
            holder.getDirName().setText(dirNameStr);

            ViewGroup.LayoutParams thumbParams = holder.getThumb().getLayoutParams();
            int sizePicPx = DeviceUtils.dpToPx(75);
            thumbParams.width = thumbParams.height = sizePicPx;

            // The thumbnail's tag holds the path it last registered with BitmapLoader; a recycled
            // row unregisters that path before registering its new first picture.
            Bitmap cacheFirst = null;
            if (holder.getThumb().getTag() != null) {
                String registeredPath = (String)holder.getThumb().getTag();
                BitmapLoader.getInstance().unregisterPath(registeredPath);
            }
            if (medias.size() > 0) {
                String firstPath = medias.get(0).getPath();
                BitmapLoader.getInstance().registerPath(firstPath);
                holder.getThumb().setTag(firstPath);
                // A non-null bitmap returned here is shown at once. The callback hops to the UI
                // thread and looks the view up by its path tag, so a row rebound to another path
                // in the meantime is not painted. An empty directory keeps the faint grey
                // placeholder.
                cacheFirst = BitmapLoader.getInstance().loadBitmap(firstPath, sizePicPx, sizePicPx, new BitmapLoader.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, final String path, Object... userData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap == null) {
                                    return;
                                }
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                                View imageView = directoryList.findViewWithTag(path);
                                if (imageView != null) {
                                    AppUtils.setViewBackground(imageView, drawable);
                                }
                            }
                        });
                    }
                }, position);
            }

            if (cacheFirst != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), cacheFirst);
                AppUtils.setViewBackground(holder.getThumb(), drawable);
            } else {
                holder.getThumb().setBackgroundColor(0x11000000);
            }

            // Rows whose shown name equals currentDirectory get a grey background in both states;
            // other rows are light grey and darken only while pressed.
            if (currentDirectory.equals(dirNameStr)) {
                Drawable selector = ImageUtils.createRectSelector(0x22000000, 0x22000000, android.R.attr.state_pressed);
                AppUtils.setViewBackground(convertView, selector);
            } else {
                Drawable selector = ImageUtils.createRectSelector(0xfff4f4f4, 0x22000000, android.R.attr
                        .state_pressed);
                AppUtils.setViewBackground(convertView, selector);
            }

            final String finalName = dirNameStr;

            // The click uses the position and name captured at bind time. It swaps the grid to
            // this directory's list, scrolls to the top, slides the list away and refreshes the
            // rows so the highlight moves.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Directory dir = directories.get(position);
                    currentMedias = dir.medias;
                    imageAdapter.notifyDataSetChanged();
                    contentGrid.setSelection(0);
                    directoryList.startAnimation(hideDirAnimation);

                    currentDirectory = finalName;
                    dirAdapter.notifyDataSetChanged();
                    titleView.setText(finalName);
                }
            });

            boolean isHigh = DeviceUtils.isHighDensity();
            holder.getDirName().setTextSize(isHigh ? 14 : 16);
            holder.getDirCount().setTextSize(isHigh ? 12 : 14);
            return convertView;
        }
    }

    /**
     * Caches the three views of a grid cell so a recycled cell does not look them up again.
     */
    public static class ImageViewHolder {
        public ImageView thumb;
        public TextView selectText;
        public RelativeLayout selectLayout;

        public ImageView getThumb() {
            return thumb;
        }

        public void setThumb(ImageView thumb) {
            this.thumb = thumb;
        }

        public TextView getSelectText() {
            return selectText;
        }

        public void setSelectText(TextView selectText) {
            this.selectText = selectText;
        }

        public RelativeLayout getSelectLayout() {
            return selectLayout;
        }

        public void setSelectLayout(RelativeLayout selectLayout) {
            this.selectLayout = selectLayout;
        }
    }

    /**
     * Binds each picture in currentMedias to a square cell; with selectCount 1 it also shows and
     * handles a numbered selection badge.
     */
    public class ImageGridAdapter extends BaseAdapter {
        /**
         * Four columns share the screen width minus 4dp. On a 1080px-wide screen at density 3,
         * (1080 - 12) / 4 = 267px per side.
         */
        public int itemSize = (int)((DeviceUtils.getScreenWidth() - DeviceUtils.dpToPx(4)) / 4.0f);

        public ImageGridAdapter() {
        }

        /**
         * Unselected look: a small ring outline without number.
         */
        public final void styleSmallBadge(TextView view, int color, float strokeDp) {
            // A fixed 18dp ring with a faint fill; the ring width comes from strokeDp, which is
            // 0.8 in this file's calls.
            ViewGroup.LayoutParams badgeParams = view.getLayoutParams();
            badgeParams.width = DeviceUtils.dpToPx(18);
            badgeParams.height = DeviceUtils.dpToPx(18);
            view.setPadding(0, 0, 0, 0);
            view.setLayoutParams(badgeParams);
            AppUtils.setViewBackground(view, ImageUtils.createRingDrawable(0x11000000, color, DeviceUtils.dpToPx(strokeDp)));
        }

        /**
         * Selected look: a bubble showing the selection number.
         */
        public final void styleBadge(TextView view, int number, int color) {
            // Numbers 1 to 9 fit an 18dp circle; any other number, such as 10 and up, gets a
            // wrap-content pill with 5dp side padding and 10dp corners.
            if (number > 0 && number <= 9) {
                ViewGroup.LayoutParams badgeParams = view.getLayoutParams();
                badgeParams.width = DeviceUtils.dpToPx(18);
                badgeParams.height = DeviceUtils.dpToPx(18);
                view.setPadding(0, 0, 0, 0);
                view.setLayoutParams(badgeParams);
                AppUtils.setViewBackground(view, ImageUtils.createOvalDrawable(color));
            } else {
                int corner = DeviceUtils.dpToPx(10);
                ViewGroup.LayoutParams badgeParams = view.getLayoutParams();
                badgeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                badgeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(badgeParams);
                int paddingHorizon = DeviceUtils.dpToPx(5);
                int paddingVertical = DeviceUtils.dpToPx(0);
                view.setPadding(paddingHorizon, paddingVertical, paddingHorizon, paddingVertical);
                AppUtils.setViewBackground(view, ImageUtils.createRoundRectDrawable(color, corner));
            }
        }

        @Override
        public int getCount() {
            // Reads the activity field on each call, so swapping currentMedias and then notifying
            // is enough to show a new directory.
            return currentMedias.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(AlbumActivity.this, R.layout.gridview_album_item, null);
                holder = new ImageViewHolder();
                holder.setThumb((ImageView)convertView.findViewById(R.id.iv_thumb));
                holder.setSelectText((TextView)convertView.findViewById(R.id.tv_select));
                holder.setSelectLayout((RelativeLayout)convertView.findViewById(R.id.rl_select));

                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder)convertView.getTag();
            }

            final MediaInfo media = currentMedias.get(position);

            // selectCount 1 is the numbered multi-pick mode bounded by maxSelectNumber; other
            // values hide the badge.
            if (selectCount == 1) {
                // selectedId is the media's 1-based position in selectedMedias, or 0 when
                // unselected, so a recycled cell redraws its badge from the model rather than from
                // the view.
                int selectedId = media.getSelectedId();
                if (selectedId > 0) {//Red bubble with selected num
                    styleBadge(holder.getSelectText(), selectedId, 0xfff05251);
                    holder.getSelectText().setText(String.valueOf(selectedId));
                } else {//small circle outline
                    styleSmallBadge(holder.getSelectText(), 0xfffcfcfc, 0.8f);
                    holder.getSelectText().setText("");
                }
                holder.getSelectText().setVisibility(View.VISIBLE);

                final ImageViewHolder holder_ref = holder;
                holder.getSelectLayout().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deselecting keeps the numbers dense. For selections A, B, C with ids 1,
                        // 2, 3, removing A sets B to 1 and C to 2 before A is removed, because
                        // each later item takes its current index, which equals its new position
                        // plus one.
                        if (selectedMedias.contains(media)) {// clicked a selected cell
                            media.setSelectedId(0); // cancel this pic
                            for (int i = selectedMedias.indexOf(media) + 1; i < selectedMedias.size(); i++) { // renumber every pic selected after this one
                                MediaInfo mediaVis = selectedMedias.get(i);
                                int selectedId2 = i;
                                mediaVis.setSelectedId(selectedId2);
                                int index = currentMedias.indexOf(mediaVis);
                                // Maps a position in currentMedias to a visible child. Items that
                                // are off screen or absent give null and pick up their new id from
                                // the model when next bound.
                                View item = contentGrid.getChildAt(index - contentGrid.getFirstVisiblePosition());// 这里可能光标不可见
                                if (item != null) {
                                    TextView selectTextView = (TextView)item.findViewById(R.id.tv_select);
                                    styleBadge(selectTextView, selectedId2, 0xfff05251);
                                    selectTextView.setText(String.valueOf(selectedId2));
                                }
                            }
                            selectedMedias.remove(media);

                            styleSmallBadge(holder_ref.getSelectText(), 0xfffcfcfc, 0.8f);
                            holder_ref.getSelectText().setText("");
                        } else if (selectedMedias.size() >= maxSelectNumber) {//have reached max select num
                            if (maxSelectNumber == 1) { //single select mode
                                {
                                    // 如果是单选模式的话，取消上一个选中
                                    MediaInfo lastMedia = selectedMedias.get(0);
                                    lastMedia.setSelectedId(0);
                                    int index = currentMedias.indexOf(lastMedia);
                                    View item = contentGrid.getChildAt(index - contentGrid.getFirstVisiblePosition());// 这里可能光标不可见
                                    if (item != null) {
                                        TextView selectTextView = (TextView)item.findViewById(R.id.tv_select);
                                        styleSmallBadge(selectTextView, 0xfffcfcfc, 0.8f);
                                        selectTextView.setText("");
                                    }
                                }

                                selectedMedias.clear();// clear original one
                                // 赋值
                                {
                                    //makesure this pic is can decode.
                                    String path2 = media.getPath();
                                    // A picture is accepted only if its file exists, is non-empty
                                    // and readSizeString returns text; otherwise a not-found toast
                                    // is shown. In single mode the old pick is already cleared at
                                    // this point, so a rejected replacement leaves nothing
                                    // selected.
                                    File file = new File(path2);
                                    if (file.exists() && file.length() > 0
                                            && !(TextUtils.isEmpty(ImageUtils.readSizeString(path2)))) {
                                        // A new selection gets id size + 1, which matches its
                                        // index plus one once it is added.
                                        media.setSelectedId(selectedMedias.size() + 1);
                                        selectedMedias.add(media);


                                        styleBadge(holder_ref.getSelectText(), selectedMedias.size(), 0xfff05251);
                                        holder_ref.getSelectText().setText(String.valueOf(selectedMedias.size()));
                                    } else {
                                        ToastUtils.showToastInApp(getString(R.string.warning_pic_not_found));
                                    }
                                }
                            } else {//multi select mode
                                ToastUtils.showToastInApp(getString(R.string.album_max_pic_num, String.valueOf(maxSelectNumber)));
                            }

                        } else {//not reached max select num, can continue select
                            // makesure this pic is can decode.
                            String path3 = media.getPath();
                            File file = new File(path3);
                            boolean canDecode = true;
                            if (file.exists() && file.length() > 0) {
                                if (TextUtils.isEmpty(ImageUtils.readSizeString(path3))) {// this pic cannot be decoded
                                    canDecode = false;
                                }
                            } else {
                                canDecode = false;
                            }
                            if (!canDecode) {
                                ToastUtils.showToastInApp(getString(R.string.warning_pic_not_found));
                            } else {
                                media.setSelectedId(selectedMedias.size() + 1);
                                selectedMedias.add(media);

                                styleBadge(holder_ref.getSelectText(), selectedMedias.size(), 0xfff05251);
                                holder_ref.getSelectText().setText(String.valueOf(selectedMedias.size()));
                            }
                        }
                        // Updating the count text triggers the TextWatcher from onCreate, which
                        // resizes or hides the bubble.
                        selectCountView.setText(String.valueOf(selectedMedias.size()));
                    }
                });
            } else {
                // The badge is hidden when selectCount is not 1.
                holder.getSelectText().setVisibility(View.GONE);
                holder.getThumb().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isHasPic = true;
                        {
                            String path = media.getPath();
                            File file = new File(path);
                            if (file.exists() && file.length() > 0) {

                                String sizeString2 = ImageUtils.readSizeString(path);
                                int width = ImageUtils.parseWidth(sizeString2);
                                int height = ImageUtils.parseHeight(sizeString2);
                                // A negative width or height from parseWidth or parseHeight marks
                                // a picture that could not be read; the tap then only shows a
                                // toast.
                                if (width >= 0 && height >= 0) {
                                } else {// this pic cannot be decoded
                                    ToastUtils.showToastInApp(getString(R.string.customtoast_pic_cannot_reg));
                                    isHasPic = false;
                                }
                            } else {// this pic not exists
                                ToastUtils.showToastInApp(getString(R.string.warning_pic_not_found));
                                isHasPic = false;
                            }
                        }
                        if (isHasPic) {
                            selectedMedias.add(media);
                            sendButton.performClick();
                        }
                    }
                });
            }

            // The cell thumbnail is forced square at itemSize.
            ViewGroup.LayoutParams chesscellLayoutParams = holder.getThumb().getLayoutParams();
            chesscellLayoutParams.height = chesscellLayoutParams.width = itemSize;

            Bitmap cache = null;
            // prepare path;
            if (holder.getThumb().getTag() != null) {
                String registeredPath = (String)holder.getThumb().getTag();
                BitmapLoader.getInstance().unregisterPath(registeredPath);
            }
            final String path = media.getPath();
            BitmapLoader.getInstance().registerPath(path);
            holder.getThumb().setTag(path);
            cache = BitmapLoader.getInstance().loadBitmap(path, itemSize, itemSize, new BitmapLoader.BitmapCallback() {

                @Override
                public void onBitmapLoaded(final Bitmap bitmap, final String path, Object... userData) {
                    // The callback's painting is posted to the UI thread; a null bitmap leaves the
                    // placeholder in place.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (bitmap == null) {
                                // bitmap failed to load
                                return;
                            }
                            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                            View imageView = contentGrid.findViewWithTag(path);
                            if (imageView != null) {
                                AppUtils.setViewBackground(imageView, drawable);
                            }
                        }
                    });
                }
            }, position);

            // A bitmap returned straight away is shown now; otherwise a faint grey fills the cell
            // until the callback runs.
            if (cache != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), cache);
                AppUtils.setViewBackground(holder.getThumb(), drawable);
            } else {
                holder.getThumb().setBackgroundColor(0x11000000);
            }

            // Tapping the thumbnail opens a preview of this picture with request 101 and no
            // transition animation. currentMedia remembers the picture so onActivityResult can
            // send it if the preview is confirmed.
            holder.getThumb().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    currentMedia = media;
                    String path = media.getPath();

                    Intent i = new Intent(AlbumActivity.this, PicPreviewActivity.class);
                    i.putExtra("path", path);
                    startActivityForResult(i, 101);
                    overridePendingTransition(0, 0);
                }
            });

            // The badge digits are 2 smaller on high-density screens.
            boolean isHigh = DeviceUtils.isHighDensity();
            holder.getSelectText().setTextSize(isHigh ? 13 : 15);

            return convertView;
        }
    }

    /**
     * @param path Directory path.
     * @param media The media to add.
     * @param dirs The parameter to set (result).
     */
    public final void addMediaToDirectory(String path, MediaInfo media, ArrayList<Directory> dirs) {
        Directory directory;
        // The first picture of a folder creates its Directory with that path and appends it to
        // dirs; later pictures from the same folder are added to the list that findDirectoryMedias
        // finds.
        ArrayList<MediaInfo> mediaList = findDirectoryMedias(path, dirs);
        if (mediaList == null) {
            mediaList = new ArrayList<MediaInfo>();
            directory = new Directory();
            directory.medias = mediaList;
            directory.directoryPath = path;
            dirs.add(directory);
        }
        mediaList.add(media);
    }

    public final ArrayList<MediaInfo> findDirectoryMedias(String path, ArrayList<Directory> dirs) {
        for (Directory dir : dirs) {
            // The match is case-insensitive and skips entries with no path; the first match wins,
            // and null means no match.
            if (dir.directoryPath != null && !TextUtils.isEmpty(dir.directoryPath) && dir.directoryPath.equalsIgnoreCase(path)) {
                return dir.medias;
            }
        }
        return null;
    }

    /**
     * Each static accessor below reads or writes one field of the given activity and has no other
     * effect; the setters return the value they stored.
     */
    public static ListView getDirectoryListView(AlbumActivity manager) {
        return manager.directoryList;
    }

    public static TextView getSelectCountView(AlbumActivity manager) {
        return manager.selectCountView;
    }

    /**
     * Returns the shared array itself rather than a copy, so a caller that changes it changes
     * IMAGE_MIME_TYPES.
     */
    public static String[] getMimeTypes() {
        return IMAGE_MIME_TYPES;
    }

    public static ActivityHandler getHandler(AlbumActivity manager) {
        return manager.uiHandler;
    }

    public static ImageView getHintIcon(AlbumActivity manager) {
        return manager.hintIcon;
    }

    /**
     * Static form of addMediaToDirectory for callers that hold only the activity.
     */
    public static void addMediaToDirectory(AlbumActivity manager, String path, MediaInfo media, ArrayList<Directory> dirs) {
        manager.addMediaToDirectory(path, media, dirs);
    }

    public static String getCurrentDirectory(AlbumActivity manager) {
        return manager.currentDirectory;
    }

    public static String setCurrentDirectory(AlbumActivity manager, String directory) {
        manager.currentDirectory = directory;
        return directory;
    }

    public static ArrayList<Directory> getDirectories(AlbumActivity manager) {
        return manager.directories;
    }

    public static ArrayList<Directory> setDirectories(AlbumActivity manager, ArrayList<Directory> directories) {
        manager.directories = directories;
        return directories;
    }

    public static DirectoryAdapter getDirAdapter(AlbumActivity manager) {
        return manager.dirAdapter;
    }

    public static DirectoryAdapter setDirAdapter(AlbumActivity manager, DirectoryAdapter dirAdapter) {
        manager.dirAdapter = dirAdapter;
        return dirAdapter;
    }

    public static ArrayList<MediaInfo> getCurrentMedias(AlbumActivity manager) {
        return manager.currentMedias;
    }

    public static ArrayList<MediaInfo> setCurrentMedias(AlbumActivity manager, ArrayList<MediaInfo> medias) {
        manager.currentMedias = medias;
        return medias;
    }

    public static ImageGridAdapter getImageAdapter(AlbumActivity manager) {
        return manager.imageAdapter;
    }

    public static ImageGridAdapter setImageAdapter(AlbumActivity manager, ImageGridAdapter imageGridAdapter) {
        manager.imageAdapter = imageGridAdapter;
        return imageGridAdapter;
    }

    public static GridView getContentGrid(AlbumActivity manager) {
        return manager.contentGrid;
    }

    public static TextView getHintView(AlbumActivity manager) {
        return manager.hintView;
    }

    public static ImageView getBackIcon(AlbumActivity manager) {
        return manager.backIcon;
    }

    public static int getSelectCount(AlbumActivity manager) {
        return manager.selectCount;
    }

    public static ArrayList<MediaInfo> getSelectedMedias(AlbumActivity manager) {
        return manager.selectedMedias;
    }

    public static int getMaxSelectNumber(AlbumActivity manager) {
        return manager.maxSelectNumber;
    }

    public static MediaInfo setCurrentMedia(AlbumActivity manager, MediaInfo media) {
        manager.currentMedia = media;
        return media;
    }

    public static TextView getSendButton(AlbumActivity manager) {
        return manager.sendButton;
    }

    public static TranslateAnimation getHideDirAnimation(AlbumActivity manager) {
        return manager.hideDirAnimation;
    }

    public static TextView getTitleView(AlbumActivity manager) {
        return manager.titleView;
    }
}
