/*
 * Shows an ID photo with a replaced background and lets the user change its size, backdrop colour
 * or source picture, then save it. A new picture goes from the picker or camera (256, 257) to the
 * crop screen (258) and then to SaveThread. SaveThread runs person segmentation and reports to
 * ResultHandler; on success that starts a RepairThread, which builds the photo in the chosen
 * colour, crops it to the size's pixels, writes it and records it in the database. Size and colour
 * changes rerun RepairThread without a new database record. The fields bitmap, repairedPath,
 * sizeType and colorIndex are shared by the UI thread, these worker threads and the save tasks in
 * this package.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.Infos.IDPhotoSize;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.CameraActivity;
import com.obvetro.meitubao.view.activity.CropActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.LoadingDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.DialogSelectSize;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.util.ImageFilterUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class IDPhotoActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Picks the target pixel dimensions in computeTargetWidth and computeTargetHeight; it is 0
     * when the intent carries no type.
     */
    private int sizeType;
    /**
     * Latest source picture. Each picker, camera or crop result replaces it, and a database record
     * made with saving stores it.
     */
    private String originalPath;
    /**
     * File the photo is read from at start. RepairThread rewrites it, and the save button hands it
     * to the gallery and render flow.
     */
    private String repairedPath;
    LoadingDialog loadingDialog;
    /**
     * Photo currently shown. scaleBitmapToView and RepairThread replace it, and it is recycled on
     * back.
     */
    private Bitmap bitmap;
    /**
     * Backdrop choice: 0 red, 1 blue, 2 white, starting at blue. It is read by computeColorValue
     * here and by RepairTask through colorHexOf.
     */
    int colorIndex = 1;
    private ImageView photoView;
    private TextView sizeNameView;
    private TextView sizeValueView;
    private ResultHandler resultHandler;
    private LinearLayout menuLayout;
    private ImageSourcePopup menuPopup;
    private ScaleAnimation selectAnimation;
    private RelativeLayout redLayout, blueLayout, whiteLayout;
    /**
     * Set when save is tapped and cleared after a new picture is segmented; it decides whether
     * going to the home screen asks first.
     */
    private boolean saved = false;

    static {
        // Loads the opencv_java4 native library once, when the class is first initialised, before
        // any instance is created.
        try {
            System.loadLibrary("opencv_java4");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extras are read before init because init decodes repairedPath and sizes by sizeType.
     * bindClickListeners comes last because the three colour layouts are only found inside init.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sizeType = getIntent().getIntExtra("EXTRA_INT_TYPE", 0);
        originalPath = getIntent().getStringExtra("EXTRA_ORIGINAL_PATH");
        repairedPath = getIntent().getStringExtra("EXTRA_REPAIED_PATH");
        setContentView(R.layout.activity_idphoto);
        DeviceUtils.setTransparentStatusBar(this,true,getResources().getColor(R.color.main_bg));
        bindViews();
        init();
        bindClickListeners();
    }

    private void bindViews() {
        sizeNameView = findViewById(R.id.tv_sizeName);
        sizeValueView = findViewById(R.id.tv_sizeValue);
        photoView = findViewById(R.id.iv_pic);
        menuLayout = findViewById(R.id.ll_menu);
    }

    private void init() {
        loadingDialog = new LoadingDialog(this, true, true);

        //初始化头像和文字
        bitmap = ImageUtils.decodeFileToFit(repairedPath, 2000, 2000);
        // The photo is decoded within 2000 px per side. It is then cropped to the size's target
        // pixels, and the view's width is set to match that aspect.
        scaleBitmapToView();
        IDPhotoSize idPhotoSize = new IDPhotoSize(sizeType);
        sizeNameView.setText(idPhotoSize.getNameResId());
        sizeValueView.setText(idPhotoSize.getValue());

        //初始化颜色
        View redView = findViewById(R.id.v_red);
        View blueView = findViewById(R.id.v_blue);
        View whiteView = findViewById(R.id.v_white);
        AppUtils.setViewBackground(redView, ImageUtils.createOvalDrawable(0xFFFD0100));
        AppUtils.setViewBackground(blueView, ImageUtils.createOvalDrawable(0xFF0071BC));
        AppUtils.setViewBackground(whiteView, ImageUtils.createOvalDrawable(0xFFFFFFFF));
        redLayout = findViewById(R.id.rl_red);
        blueLayout = findViewById(R.id.rl_blue);
        whiteLayout = findViewById(R.id.rl_white);
        // One transparent oval drawable with a faint 1 dp outline frames all three colour
        // swatches.
        GradientDrawable drawable = ImageUtils.createOvalStrokeDrawable(0x00FFFFFF, 0x44000000, DeviceUtils.dpToPx(1.0f));
        AppUtils.setViewBackground(redLayout, drawable);
        AppUtils.setViewBackground(blueLayout, drawable);
        AppUtils.setViewBackground(whiteLayout, drawable);
        // Only the swatch matching colorIndex starts selected, so with the default of 1 the blue
        // one is marked.
        redView.setSelected(colorIndex == 0);
        blueView.setSelected(colorIndex == 1);
        whiteView.setSelected(colorIndex == 2);

        //初始化更换照片菜单
        menuPopup = new ImageSourcePopup(this);
        // The popup reports to this activity, so its items (tv_painting, tv_alumselect, tv_camera,
        // tv_cancel) are handled in onClick.
        menuPopup.setClickListener(this);

        //选中效果动画
        selectAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Grows the tapped swatch from half to full size around its centre over 200 ms. fillAfter
        // keeps it full size until clearAnimation resets it when another colour is picked.
        selectAnimation.setDuration(200);
        selectAnimation.setRepeatCount(0);
        selectAnimation.setFillAfter(true);

        //请求处理的结果回调
        resultHandler = new ResultHandler(this);
    }

    private void bindClickListeners() {
        findViewById(R.id.ctl_back).setOnClickListener(this);
        findViewById(R.id.ctl_share).setOnClickListener(this);
        findViewById(R.id.ctl_detail).setOnClickListener(this);
        findViewById(R.id.ll_size).setOnClickListener(this);
        findViewById(R.id.btn_select).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        redLayout.setOnClickListener(this);
        blueLayout.setOnClickListener(this);
        whiteLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come in as 256 (picker), 257 (camera) or 258 (crop). The first two feed
        // startCrop, and a crop result starts segmentation.
        switch (requestCode) {
            case 256:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List<String> images = data.getStringArrayListExtra("selectItems");
                    // Only the first selection is used, since the picker is limited to one item.
                    if (images.isEmpty()) return;
                    originalPath = images.get(0);
                    if (TextUtils.isEmpty(originalPath)) return;
                    startCrop(originalPath);
                }
                break;
            case 257:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The camera's path goes straight to cropping, with no empty check here.
                    String path = data.getStringExtra("path");
                    originalPath = path;
                    startCrop(originalPath);
                }
                break;
            case 258:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The crop screen returns the file it wrote at the savePath that startCrop
                    // chose; SaveThread then segments that file.
                    originalPath = data.getStringExtra("savePath");
                    if (TextUtils.isEmpty(originalPath)) return;
                    new SaveThread(originalPath).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Recycled here so the pixels are released before finish; the view lets go of it first,
        // so nothing draws this bitmap afterwards.
        photoView.setImageDrawable(null);
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctl_back:
                onBackPressed();
                break;
            // saved turns true as soon as saving begins, before the background render finishes, so
            // the home shortcut stops asking.
            case R.id.btn_save:
                requestPermissionAndSave(repairedPath);
                saved = true;
                break;
            // The two picker entries differ only in setSourceType; both return under 256.
            case R.id.tv_painting:
                if (menuPopup != null) menuPopup.hide();
                ImagePicker.getInstance()
                        .setTitle("")//设置标题
                        .setShowCamera(false)//是否显示相机
                        .setMultiMode(true)//是多选还是单选
                        .setCrop(false)//是否裁剪
                        .setSelectLimit(1)//最多选择几个
                        .setSourceType(1)
                        .setImageLoader(new GlideImageLoader())//图片加载器.
                        .start(IDPhotoActivity.this, 256, null);
                break;
            case R.id.tv_alumselect:
                if (menuPopup != null) menuPopup.hide();
                ImagePicker.getInstance()
                        .setTitle("")//设置标题
                        .setShowCamera(false)//是否显示相机
                        .setMultiMode(true)//是多选还是单选
                        .setCrop(false)//是否裁剪
                        .setSelectLimit(1)//最多选择几个
                        .setSourceType(0)
                        .setImageLoader(new GlideImageLoader())//图片加载器.
                        .start(IDPhotoActivity.this, 256, null);
                break;
            // Opens the front camera with a face outline; the picture returns under 257.
            case R.id.tv_camera:
                if (menuPopup != null) menuPopup.hide();
                Intent intent = new Intent(IDPhotoActivity.this, CameraActivity.class);
                intent.putExtra("extra_camera_id", Camera.CameraInfo.CAMERA_FACING_FRONT);
                intent.putExtra("extra_show_outline", true);
                startActivityForResult(intent, 257);
                break;
            case R.id.tv_cancel:
                if (menuPopup != null) menuPopup.hide();
                break;
            case R.id.btn_select:
                menuPopup.show(v);
                break;
            // A new size updates both labels and rebuilds the photo with RepairThread. That
            // rewrites repairedPath in place and adds no database record.
            case R.id.ll_size:
                DialogSelectSize dialogSelectSize = new DialogSelectSize(this);
                dialogSelectSize.showDialog();
                dialogSelectSize.setListener(new DialogSelectSize.SizeSelectListener() {
                    @Override
                    public void onSizeSelected(IDPhotoSize size) {
                        sizeType = size.getType();
                        sizeNameView.setText(size.getNameResId());
                        sizeValueView.setText(size.getValue());
                        new RepairThread().start();
                    }
                });
                break;
            case R.id.ctl_detail:
                new HintDialog(this,"",getString(R.string.guide_idphoto_desc), getString(R.string.warning_i_know)).show();
                break;
            // Goes straight home once saved. Otherwise it shows a confirmation dialog, and the
            // home screen is started from its onDismiss callback.
            case R.id.ctl_share:
                if (saved) {
                    startActivity(new Intent(this, HomeActivity.class));
                }else {
                    new CommonDialog(this, "", getString(R.string.common_to_mainpage_without_save), getString(R.string.common_sure), getString(R.string.common_cancel), new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            startActivity(new Intent(IDPhotoActivity.this, HomeActivity.class));
                        }
                    }).show();
                }
                break;
            // Each colour case sets colorIndex, stops the other two swatches' animations, animates
            // this one and rebuilds the photo in the new colour.
            case R.id.rl_blue:
                colorIndex = 1;
                redLayout.clearAnimation();
                whiteLayout.clearAnimation();
                blueLayout.startAnimation(selectAnimation);
                new RepairThread().start();
                break;
            case R.id.rl_red:
                colorIndex = 0;
                blueLayout.clearAnimation();
                whiteLayout.clearAnimation();
                redLayout.startAnimation(selectAnimation);
                new RepairThread().start();
                break;
            case R.id.rl_white:
                colorIndex = 2;
                blueLayout.clearAnimation();
                redLayout.clearAnimation();
                whiteLayout.startAnimation(selectAnimation);
                new RepairThread().start();
                break;
        }
    }

    /**
     * Sets the view's width from its height times the target aspect, then crops the bitmap to the
     * target pixels. For example, size 0 gives 259/413 ≈ 0.627, so a height of 600 px gives a
     * width of 376 px, and the bitmap becomes 259×413.
     */
    private void scaleBitmapToView() {
        if (bitmap == null) return;
        ViewGroup.LayoutParams layoutParams = photoView.getLayoutParams();
        float scale = computeTargetWidth() * 1.0f / computeTargetHeight();
        layoutParams.width = (int) (layoutParams.height * scale);
        bitmap = ImageUtils.centerCropBitmap(bitmap, computeTargetWidth(), computeTargetHeight());
        photoView.setImageBitmap(bitmap);
    }

    /**
     * Writes the crop to a new timestamped PNG under the repaired_befor folder, keeping the whole
     * image without forcing a square; the result returns under 258.
     */
    void startCrop(String path) {
        String freeSavePath = new File(StorageUtils.getExternalFilesSubDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", freeSavePath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, 258);
    }

    /**
     * Called from RepairTask's worker thread. It writes the bitmap under the repaired folder with
     * a timestamp name, then copies that file into the gallery under a second timestamp name.
     */
    void saveRepairedBitmap(Bitmap bitmap) {
        File savePath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg");
        StorageUtils.saveBitmap(Bitmap.CompressFormat.PNG, 100, bitmap, savePath.getAbsolutePath());
        String saveName = System.currentTimeMillis() + ".jpg";
        StorageUtils.saveImageToGallery(savePath.getAbsolutePath(), saveName);
    }

    /**
     * The loading dialog shown here is hidden later by ShowSuccessTask, ShowSaveFailTask or
     * ShowErrorTask. Once storage read and write are granted, ProcessPhotoTask takes the given
     * path.
     */
    public void requestPermissionAndSave(String path) {
        loadingDialog.show();
        String[] permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionHelper.requestPermissions(this, 0, null, new ProcessPhotoTask(this,path), new Runnable() {
            @Override
            public void run() {
            }
        }, permissions);
    }

    /**
     * Cases 0 and any unknown type share 413. An unknown type therefore gets 295×413, since the
     * width method has its own default.
     */
    int computeTargetHeight() {
        switch (sizeType) {
            case 0:
            default:
                return 413;
            case 1:
                return 579;
            case 2:
                return 441;
        }
    }

    /**
     * Widths pair with computeTargetHeight by the same sizeType: 0 gives 259×413, 1 gives 413×579,
     * and 2 gives 358×441.
     */
    int computeTargetWidth() {
        switch (sizeType) {
            case 0:
                return 259;
            case 1:
                return 413;
            case 2:
                return 358;
            default:
                return 295;
        }
    }

    /**
     * ARGB backdrop passed to ImageFilterUtil; any index other than 0 or 1 falls back to white.
     */
    int computeColorValue() {
        switch (colorIndex) {
            case 0:
                return 0xFFCD0100;
            case 1:
                return 0xFF0071BC;
            case 2:
            default:
                return 0xFFFFFFFF;
        }
    }

    /**
     * Same colour choices as computeColorValue, written as "#RRGGBB" text for the render request;
     * any index other than 0 or 1 gives white.
     */
    String colorHexOf(int index) {
        switch (index) {
            case 0:
                return "#CD0100";
            case 1:
                return "#0071BC";
            case 2:
            default:
                return "#FFFFFF";
        }
    }

    /**
     * Receives SaveThread's result on the thread the handler was created on, which is the UI
     * thread in init. It holds the activity weakly and drops messages once the activity is
     * destroyed.
     */
    class ResultHandler extends Handler {
        WeakReference<IDPhotoActivity> activityRef;

        public ResultHandler(IDPhotoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IDPhotoActivity activity = activityRef.get();
            if (AppUtils.isActivityDestroyed(activity)) {
                return;
            }

            switch (msg.what) {
                // Segmentation succeeded, so the photo is built and saved as a new file with a
                // database record.
                case 0:
                    activity.dismissProgressDialog();
                    activity.new RepairThread(true).start();
                    break;
                // Failures carry the error text in obj. Both dialog actions close the activity.
                case 1:
                case 3:
                    activity.dismissProgressDialog();
                    String info = (String) msg.obj;
                    FailDialog dialog = new FailDialog(IDPhotoActivity.this, "制作失败~", info, new FailDialog.ActionListener() {
                        @Override
                        public void onBack() {
                            finish();
                        }
                        @Override
                        public void onClone() {
                            finish();
                        }
                    });
                    dialog.showDialog();
                    break;
                // Only hides the progress dialog.
                case 2:
                    activity.dismissProgressDialog();
                    break;
            }
        }
    }

    /**
     * The constructor shows the progress dialog on the creating thread, the UI thread in
     * onActivityResult. run segments the person in the cropped picture and reports to
     * ResultHandler with what 0 on success or 1 with the message on AppException.
     */
    class SaveThread extends Thread {
        private String imagePath;

        public SaveThread(String imagePath) {
            this.imagePath = imagePath;
            showProgressDialog();
        }

        @Override
        public void run() {
            Message message = resultHandler.obtainMessage();
            try {
                MeituApi.getInstance().segmentPerson(imagePath);
                message.what = 0;
                // A newly segmented picture counts as unsaved, so leaving for the home screen asks
                // again.
                saved = false;
            } catch (AppException e) {
                e.printStackTrace();
                message.what = 1;
                message.obj = e.getMessage();
            }
            resultHandler.sendMessage(message);
        }
    }

    /**
     * Builds the ID photo in the current colour and size, writes it to repairedPath and refreshes
     * the view on the UI thread. With saveFlag it first moves repairedPath to a new file and
     * afterwards records it in RepairedPicDao. Both constructors show the progress dialog on the
     * calling thread.
     */
    class RepairThread extends Thread {
        boolean saveFlag = false;

        public RepairThread(boolean needSave) {
            showProgressDialog();
            saveFlag = needSave;
        }

        public RepairThread() {
            showProgressDialog();
        }

        @Override
        public void run() {
            ImageFilterUtil imageFilter = new ImageFilterUtil();
            // For size 1 the scale is 413/579 ≈ 0.713.
            float scale = computeTargetWidth() * 1.0f / computeTargetHeight();
            int dstWidth = computeTargetWidth();
            int dstHeight = computeTargetHeight();
            Bitmap res;
            // Only the colour and the aspect ratio are passed; no image path is given at this
            // call.
            res = imageFilter.createIdPhoto(computeColorValue(), scale);
            bitmap = res;
            bitmap = ImageUtils.centerCropBitmap(bitmap, dstWidth, dstHeight);
            // Only saving runs get a new timestamped file; size and colour changes overwrite the
            // current repairedPath.
            if (saveFlag) {
                File savePath = new File(StorageUtils.getExternalFilesSubDir("repaired"), System.currentTimeMillis() + ".jpg");
                repairedPath = savePath.getAbsolutePath();
            }
            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, repairedPath);
            // The view is rescaled and the dialog hidden on the UI thread, because views may only
            // be touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null) {
                        scaleBitmapToView();
                    }
                    dismissProgressDialog();
                }
            });
            // The record stores the file path, the bitmap's size, the source picture and the fixed
            // title used for these photos.
            if (saveFlag) {
                RepairedPIC repairedPIC = new RepairedPIC();
                repairedPIC.setCreateTime(System.currentTimeMillis());
                repairedPIC.setUpdateTime(System.currentTimeMillis());
                repairedPIC.setPath(repairedPath);
                repairedPIC.setBitmap_width(bitmap.getWidth());
                repairedPIC.setBitmap_height(bitmap.getHeight());
                repairedPIC.setOriginal_path(originalPath);
                repairedPIC.setTitle("证件照");
                RepairedPicDao.getInstance().insertPic(repairedPIC);
            }
        }
    }

}
