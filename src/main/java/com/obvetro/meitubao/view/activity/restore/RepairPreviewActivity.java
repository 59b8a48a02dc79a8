/*
 * Shows a before/after demo for one photo feature, chosen by the "extra_type" intent extra, then
 * leads the user from picking an image to that feature's own screen. onCreate reads the type, and
 * refreshPreview runs setupPreview to fill the texts, the demo images and the per-type settings:
 * target screen, square crop, camera facing and outline. The steps then run in a chain through
 * onActivityResult, keyed by request code: source popup, then picker or CameraActivity, then
 * CropActivity, then the target activity. The fields currentPath, photoSize, targetActivity and
 * repairType carry state from one step to the next.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.IDPhotoSize;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PolicyDialogHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.AICartoontActivity;
import com.obvetro.meitubao.view.activity.AIRemoveWatermarkActivity;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.CameraActivity;
import com.obvetro.meitubao.view.activity.CropActivity;
import com.obvetro.meitubao.view.activity.EliminateActivity;
import com.obvetro.meitubao.view.activity.ExtractLineActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayActivity;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.DialogSelectSize;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.IVPicConstract;

import java.io.File;
import java.util.List;

public class RepairPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the four child screens. onActivityResult branches on them to move an image
     * from pick or camera, to crop, to the feature screen.
     */
    public final int requestCodePick = 1000;
    public final int requestCodeCamera = 1001;
    public final int requestCodeCrop = 1002;
    public final int requestCodeRepair = 1003;

    /**
     * A feature screen returns this result code to make this screen switch to type 256 * 256 + 5
     * and rebuild its preview. It is public and static, so it can be referenced without an
     * instance.
     */
    public static int resultRestart = 256 * 256 + 1;
    public TextView selectTextView;
    /**
     * Feature type that drives every branch in setupPreview, onClick and onActivityResult.
     * onCreate sets it from the intent, and it is reassigned when a feature screen returns
     * resultRestart.
     */
    public int repairType = 256 * 256 + 1;
    public TextView titleView, contentTitleView, contentView;
    public IVPicConstract showPicIV;
    public ConstraintLayout showGifCTL;
    public ImageView showGifIV;
    /**
     * Pixel size at which the demo bitmaps are decoded. Only the non-animated branch of
     * setupPreview sets it; type 256 * 256 + 5 does not read it.
     */
    public int picWidth, PicHeight;
    /**
     * Path of the image as it moves through the flow: first the picked or camera path, then the
     * cropped output path, which is handed to the feature screen.
     */
    public String currentPath;

    public AdProgressDialog adProgressDialog;

    public PayOrAdDialog adDialog;
    public TextView sizeView;
    public ImageSourcePopup popupMenu;
    public DialogSelectSize mSizeDialog;

    /**
     * Must run after setContentView and before setupPreview, because setupPreview writes to all of
     * these views.
     */
    public final void initViews() {
        selectTextView = findViewById(R.id.ctn_tv_select);
        titleView = findViewById(R.id.tv_title);
        showGifCTL = findViewById(R.id.ctl_showgif);
        showGifIV = findViewById(R.id.gif_showpic);
        showPicIV = findViewById(R.id.ivpc_showpic);
        contentTitleView = findViewById(R.id.ctn_tv_title);
        contentView = findViewById(R.id.ctn_tv_content);
        sizeView = findViewById(R.id.tv_size);
    }

    /**
     * Only two views are bound here. The popup items and the ad dialog buttons reach onClick
     * because setupPreview passes this activity as their click listener.
     */
    public final void bindClickListeners() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ctl_selectpic).setOnClickListener(this);
    }

    // 摄像头id
    public int cameraFacing = 0;
    /**
     * Sent to CameraActivity as "extra_show_outline". setupPreview only ever sets it to true, for
     * types 256 * 256 + 5 and 256 * 256 + 9; it never resets it to false.
     */
    public boolean showOutline = false;
    // 是否为1：1
    public boolean needSquare = false;
    /**
     * Sent to CropActivity as "need_whole". Every case in setupPreview sets it to true.
     */
    public boolean needWhole = true;

    /**
     * ID-photo size chosen in DialogSelectSize, used only for type 256 * 256 + 9. While it is
     * null, the select button opens the size dialog instead of the source popup, and the chosen
     * value is passed on as "EXTRA_PHOTO_SIZE".
     */
    public IDPhotoSize photoSize = null;
    /**
     * Screen started after a successful crop, or started at once for type 256 * 256 + 38.
     * setupPreview picks it per type.
     */
    public Class<? extends BaseActivity> targetActivity = null;
    public boolean isProcessing = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repair_preview);
        Intent intent = getIntent();
        // When the extra is missing, the default 256 * 256 + 1 selects the RepairRestoreActivity
        // case.
        repairType = intent.getIntExtra("extra_type", 256 * 256 + 1);
        initViews();
        // Builds the dialogs and popup that onClick relies on. For type 256 * 256 + 9 it also
        // opens the size dialog straight away.
        refreshPreview();

        bindClickListeners();
    }

    /**
     * Can run more than once: refreshPreview calls it on create and again after a resultRestart.
     * Each call creates a new progress dialog, ad dialog and source popup.
     */
    public final void setupPreview() {
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false,false,false);
        adDialog = new PayOrAdDialog(this);
        adDialog.setClickListener(this);

        // Only the motion type shows the GIF container. The other types show the before/after
        // view, sized from the screen width.
        if (repairType == 256 * 256 + 5) {
            showPicIV.setVisibility(View.INVISIBLE);
            showGifCTL.setVisibility(View.VISIBLE);
        } else {
            // Width is 98% of the screen, and height keeps a 1242:1330 width-to-height ratio using
            // integer division. Example: a 1080 px screen gives picWidth (int) 1058.4 = 1058, and
            // PicHeight = 1330 * 1058 / 1242 = 1132.
            picWidth = (int) (0.98 * DeviceUtils.getScreenWidth());
            PicHeight = 1330 * picWidth / 1242;
            showPicIV.setVisibility(View.VISIBLE);
            showGifCTL.setVisibility(View.INVISIBLE);
        }

        // Each case sets the title and body texts, hands a before/after bitmap pair to showPicIV
        // and starts its animation, then sets the target screen, the crop flags and the camera id
        // used later by onClick.
        switch (repairType) {
            case 256 * 256 + 1:
                titleView.setText(R.string.repairpreview_title);
                contentTitleView.setText(getString(R.string.repair_restore_title));
                contentView.setText(getString(R.string.repair_restore_content));
                Bitmap bitmapShowOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_repair_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapShowNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_repair_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapShowOld, bitmapShowNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairRestoreActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 0;
                break;
            case 256 * 256 + 2:
                titleView.setText(R.string.repairpreview_color_pic);
                contentTitleView.setText(getString(R.string.repair_color_title));
                contentView.setText(getString(R.string.repair_color_content));
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                Bitmap bitmapColorOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_colour_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapColorNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_colour_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapColorOld, bitmapColorNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairColourActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 0;
                break;
            case 256 * 256 + 3:
                titleView.setText(R.string.repairpreview_amplify);
                contentTitleView.setText(getString(R.string.repair_amp_title));
                contentView.setText(getString(R.string.repair_amp_content));
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                Bitmap bitmapAmpOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_amp_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapAmpNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_amp_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapAmpOld, bitmapAmpNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairAmpActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 0;
                break;
            case 256 * 256 + 4:
                titleView.setText(R.string.repairpreview_style);
                contentTitleView.setText(getString(R.string.repair_style_title));
                contentView.setText(getString(R.string.repair_style_content));
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                Bitmap bitmapStyleOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_style_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapstyleNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_style_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapStyleOld, bitmapstyleNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairStyleActivity.class;
                needSquare = true;
                needWhole = true;
                cameraFacing = 0;
                break;
            case 256 * 256 + 5:
                titleView.setText(R.string.repairpreview_motion);
                contentTitleView.setText(getString(R.string.repair_motion_title));
                contentView.setText(getString(R.string.repair_motion_content));
                showPicIV.setVisibility(View.INVISIBLE);
                showGifCTL.setVisibility(View.VISIBLE);
                // The Glide load runs only while the activity is not finishing. It uses the AppTu
                // instance as its context, not this activity.
                if (!isFinishing()) {
                    GlideHelper.withContext(AppTu.getInstance()).load(R.drawable.motion_gif_show)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.iv_seat)
                            .into(showGifIV);
                }
                targetActivity = MotionActivity.class;
                needSquare = true;
                needWhole = true;
                cameraFacing = 1;
                showOutline = true;
                break;
            case 256 * 256 + 16:
                titleView.setText(R.string.pencil_title);
                contentTitleView.setText(getString(R.string.repair_pencil_title));
                contentView.setText(getString(R.string.repair_pencil_content));
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                Bitmap bitmaPencilOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_pencil_show_befor, picWidth, PicHeight, true);
                Bitmap bitmaPencilNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_pencil_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmaPencilOld, bitmaPencilNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairPencilActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                break;
            case 256 * 256 + 9:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.repairpreview_idphoto);
                contentTitleView.setText(getString(R.string.repair_paper_title));
                contentView.setText(getString(R.string.repair_paper_content));
                Bitmap bitmapPaperOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_paper_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapPaperNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_paper_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapPaperOld, bitmapPaperNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairPaperActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                showOutline = true;
                // The ID-photo type opens the size dialog as soon as the preview is built. The
                // dialog is created once and reused; its listener stores photoSize and writes the
                // chosen size name into sizeView.
                if (mSizeDialog == null) {
                    mSizeDialog = new DialogSelectSize(this);
                    mSizeDialog.setListener(new DialogSelectSize.SizeSelectListener() {
                        @Override
                        public void onSizeSelected(IDPhotoSize size) {
                            photoSize = size;
                            sizeView.setVisibility(View.VISIBLE);
                            sizeView.setText(getString(R.string.repairpreview_select, getString(size.getNameResId())));
                        }
                    });
                }
                mSizeDialog.showDialog();
                break;
            case 256 * 256 + 6:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.repairpreview_cartoon);
                contentTitleView.setText(getString(R.string.repairpreview_cartton_title));
                contentView.setText(getString(R.string.repairpreview_cartton_content));
                Bitmap bitmapCartonOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_carton_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapCartonNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_carton_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapCartonOld, bitmapCartonNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = AICartoontActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                break;
            case 256 * 256 + 7:
                // The age type shows a restriction notice before its preview is filled in.
                PolicyDialogHelper.showRestrictionNotice(RepairPreviewActivity.this, "age");
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.repairpreview_age);
                contentTitleView.setText(getString(R.string.repair_age_title));
                contentView.setText(getString(R.string.repair_age_content));
                Bitmap bitmapAgeOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_age_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapAgeNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_age_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapAgeOld, bitmapAgeNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairAgeActivityNew.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                break;
            case 256 * 256 + 8:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.repairpreview_gender);
                contentTitleView.setText(getString(R.string.repair_gender_title));
                contentView.setText(getString(R.string.repair_gender_content));
                Bitmap bitmapGenderOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_gender_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapGenderNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_gender_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapGenderOld, bitmapGenderNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairGenderActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                break;
            case 256 * 256 + 19:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.repairpreview_change_bg);
                contentTitleView.setText(getString(R.string.repair_matting_title));
                contentView.setText(getString(R.string.repair_matting_content));
                Bitmap bitmapMattingOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_matting_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapMattingNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_matting_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapMattingOld, bitmapMattingNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairMattingFActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 0;
                break;
            case 256 * 256 + 20:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.repairpreview_facial_attractiveness);
                contentTitleView.setText(getString(R.string.repair_facescore_title));
                contentView.setText(getString(R.string.repair_facescore_content));
                Bitmap bitmapFacescoreOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_facescore_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapFacescoreNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_facescore_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapFacescoreOld, bitmapFacescoreNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = RepairFacescoreActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                break;
            case 256 * 256 + 21:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText(R.string.skrtch_title);
                contentTitleView.setText(getString(R.string.repair_sketch_title));
                contentView.setText(getString(R.string.repair__sketch_content));
                Bitmap bitmapSketchOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_sketch_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapSketchNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_sketch_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapSketchOld, bitmapSketchNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                // Sketch uses the same RepairPencilActivity as type 256 * 256 + 16. The two differ
                // only in the extra_type value passed on after the crop.
                targetActivity = RepairPencilActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                break;
            case 256 * 256 + 35:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                // Types 256 * 256 + 35 to 38 set their texts from literal strings instead of
                // string resources.
                titleView.setText("去水印");
                contentTitleView.setText("智能去水印");
                contentView.setText("快速、精准去水印，提升图片品质");
                Bitmap bitmapRMKOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_watermark_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapRMKNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_watermark_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapRMKOld, bitmapRMKNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = AIRemoveWatermarkActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                break;
            case 256 * 256 + 36:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText("消除笔");
                contentTitleView.setText("AI消除笔");
                contentView.setText("适用于消除图中的杂物、褪色缺损修补");
                Bitmap bitmapRIDOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_rid_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapRIDNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_rid_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapRIDOld, bitmapRIDNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = EliminateActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 0;
                break;
            case 256 * 256 + 37:
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText("提取线稿图");
                contentTitleView.setText("智能生成线稿图");
                contentView.setText("智能识别图片线条，一键生成高清线稿，提高你的绘画效率");
                Bitmap bitmapLineOld = BitmapUtils.loadResourceBitmap(R.mipmap.repair_line_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapLineNew = BitmapUtils.loadResourceBitmap(R.mipmap.repair_line_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapLineOld, bitmapLineNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = ExtractLineActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 0;
                break;
            case 256 * 256 + 38:
                // This type relabels the select button, and its click starts ProtrayActivity
                // directly, skipping the pick and crop steps.
                selectTextView.setText("开始制作");
                showPicIV.setVisibility(View.VISIBLE);
                showGifCTL.setVisibility(View.INVISIBLE);
                titleView.setText("AI写真");
                contentTitleView.setText("个性化写真定制");
                contentView.setText("上传照片越好看，生成的写真也越好看");
                // These demo images come from R.drawable, while the other cases use R.mipmap.
                Bitmap bitmapProtayOld = BitmapUtils.loadResourceBitmap(R.drawable.repair_protray_show_befor, picWidth, PicHeight, true);
                Bitmap bitmapProtayNew = BitmapUtils.loadResourceBitmap(R.drawable.repair_protray_show_after, picWidth, PicHeight, true);
                showPicIV.setBitmaps(bitmapProtayOld, bitmapProtayNew, picWidth, PicHeight);
                showPicIV.startAnimation();
                targetActivity = ProtrayActivity.class;
                needSquare = false;
                needWhole = true;
                cameraFacing = 1;
                break;
            default:
                // An unknown type closes the screen. finish() does not return early, so the popup
                // below is still created.
                finish();
                break;
        }
        // A new popup is created on every setupPreview call. The source-choice cases in onClick
        // hide it before starting the picker or camera.
        popupMenu = new ImageSourcePopup(this);
        popupMenu.setClickListener(this);
    }


    /**
     * Builds a unique output file in the "repaired_befor" directory, named from the current time
     * in milliseconds plus ".png". CropActivity gets the input path, the output path, both crop
     * flags and the type. Its result comes back under requestCodeCrop with "savePath".
     */
    public void cropImage(final String path) {

        File file = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png");
        String outputPath = file.getAbsolutePath();
        Intent intent = new Intent(RepairPreviewActivity.this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", outputPath);
        intent.putExtra("need_square", needSquare);
        intent.putExtra("need_whole", needWhole);
        intent.putExtra("EXTRA_TYPE", repairType);
        startActivityForResult(intent, requestCodeCrop);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns a "selectItems" list. With the select limit set to 1, only the first
        // entry is used, and an empty path stops the flow.
        if (requestCode == requestCodePick && resultCode == RESULT_OK && data != null) {
            List<String> images = data.getStringArrayListExtra("selectItems");
            if (!images.isEmpty()) {
                currentPath = images.get(0);
                if (!TextUtils.isEmpty(currentPath)) {
                    cropImage(currentPath);
                }
            }
        }

        // A camera result goes straight to cropping, using the "path" extra as it is.
        if (requestCode == requestCodeCamera && resultCode == RESULT_OK && null != data) {
            currentPath = data.getStringExtra("path");
            cropImage(currentPath);
        }

        // currentPath takes the crop output whenever "savePath" is present, but the feature screen
        // starts only on RESULT_OK. For example, a cancelled crop that still returns savePath
        // updates the path and stays on this screen.
        if (requestCode == requestCodeCrop && data != null && data.getStringExtra("savePath") != null) {
            currentPath = data.getStringExtra("savePath");

            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, targetActivity);
                // Only the ID-photo type needs the chosen size on the next screen.
                if (repairType == 256 * 256 + 9) {
                    intent.putExtra("EXTRA_PHOTO_SIZE", photoSize);
                }
                intent.putExtra("extra_current_path", currentPath);
                intent.putExtra("extra_type", repairType);
                // Started for a result, so the feature screen's outcome can close this screen or
                // switch its preview.
                startActivityForResult(intent, requestCodeRepair);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
            }
        }

        // RESULT_OK or 511 closes this screen. resultRestart swaps to the motion preview. Any
        // other code leaves this screen as it is.
        if (requestCode == requestCodeRepair) {
            if (resultCode == RESULT_OK) {
                finish();
            }
            if(resultCode == 511){
                finish();
            }
            // 切换为动态照片预览
            if (resultCode == resultRestart) {
                repairType = 256 * 256 + 5;
                refreshPreview();
            }
        }

        // A result under request code 10 reopens the source popup, anchored on the title, but only
        // when the current user is VIP.
        if (requestCode == 10 && UserSessionManager.getCurrentUser().getVip()) {
            popupMenu.show(titleView);
        }

    }


    /**
     * Chooses what the select button does for types 256 * 256 + 19 and 256 * 256 + 7. If the user
     * has no phone number and the manifest channel metadata equals one fixed value, one-key login
     * starts. Otherwise the source popup opens, unless the bind-phone dialog applies.
     */
    public final void checkPhoneBind(View view) {
        String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
        String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
        if (TextUtils.isEmpty(phone) && channel.equals("huawei")) {
            OneKeyLoginUtil.startOneKeyLogin(this);
        } else {
            // By the negations, the bind dialog shows only when all of these hold: the user is
            // VIP, the phone is empty, isShowTutorialEnabled is true and the "BIND_PHONE" pref is
            // true. If any one fails, the popup opens.
            if (!UserSessionManager.isVip() || !TextUtils.isEmpty(phone) || !AppConfig.isShowTutorialEnabled || !AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                popupMenu.show(view);
            }else{
                // The dialog's onDismiss callback starts one-key login; onConfirm does nothing.
                new BindPhoneDialog(RepairPreviewActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                    @Override
                    public void onDismiss() {
                        OneKeyLoginUtil.startOneKeyLogin(RepairPreviewActivity.this);
                    }

                    @Override
                    public void onConfirm() {

                    }
                }, AppConfig.tempCounter).show();
            }
        }
    }

    @Override
    public void onClick(View view) {

        // One handler serves the layout's back and select views, the popup's source items and the
        // ad dialog's buttons, dispatched by view id.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_painting:
                if (popupMenu != null) {
                    popupMenu.hide();
                }
                // Single pick with a limit of 1 and no crop in the picker, since cropImage runs on
                // the result. This differs from the album case only in setSourceType(1).
                ImagePicker.getInstance()
                        .setTitle("")
                        .setMultiMode(false)
                        .setShowCamera(true)
                        .setCrop(false)
                        .setSelectLimit(1)
                        .setSourceType(1)
                        .setImageLoader(new GlideImageLoader())
                        .start(RepairPreviewActivity.this, requestCodePick, null);
                break;
            case R.id.tv_alumselect:
                if (popupMenu != null) {
                    popupMenu.hide();
                }
                // Same setup as the case above, except for setSourceType(0).
                ImagePicker.getInstance()
                        .setTitle("")
                        .setMultiMode(false)
                        .setShowCamera(true)
                        .setCrop(false)
                        .setSelectLimit(1)
                        .setSourceType(0)
                        .setImageLoader(new GlideImageLoader())
                        .start(RepairPreviewActivity.this, requestCodePick, null);
                break;
            case R.id.tv_camera:
                if (popupMenu != null) {
                    popupMenu.hide();
                }
                // The camera id and outline flag come from the case setupPreview chose for the
                // current type.
                Intent intent = new Intent(RepairPreviewActivity.this, CameraActivity.class);
                intent.putExtra("extra_camera_id", cameraFacing);
                intent.putExtra("extra_show_outline", showOutline);
                startActivityForResult(intent, requestCodeCamera);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                break;
            case R.id.tv_cancel:
                if (popupMenu != null) {
                    popupMenu.hide();
                }
                break;
            case R.id.ctl_selectpic:
                // The portrait type needs no input image. Its result still arrives under
                // requestCodeRepair, so RESULT_OK or 511 closes this screen.
                if (repairType == 256 * 256 + 38) {
                    Intent intent2 = new Intent(RepairPreviewActivity.this, targetActivity);
                    startActivityForResult(intent2, requestCodeRepair);
                    return;
                }
                // The age type is blocked with a toast while isSignInEnabled is true.
                if (repairType == 256 * 256 + 7 && AppConfig.isSignInEnabled ) {
                    ToastUtils.showToastInApp("变老变年轻制作中，请稍后再试~");
                    return;
                }

                // Matting and age pass through a consent gate stored under a per-type pref key.
                // When that pref is true and the channel matches one fixed value, CommonDialog
                // shows, and checkPhoneBind runs only from its onDismiss. onDismiss also clears
                // the pref, so later clicks skip the dialog.
                if (repairType == 256 * 256 + 19 || repairType == 256 * 256 + 7) {
                    String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                    String key;
                    if (repairType == 256 * 256 + 19){
                        key = "AI_FACE_MATTING";
                    }else{
                        key = "AI_FACE_AGE";
                    }
                    String finalKey = key;
                    if (AppPrefs.getInstance().getBoolean(key) && channel.equals("oppo")) {
                        new CommonDialog(RepairPreviewActivity.this,
                                "","该功能需要用到您的面部进行AI合成，您是否同意？(请确保照片已获得本人授权同意)","同意","拒绝",
                                new ActionCallback() {
                                    @Override
                                    public void onDismiss() {
                                        AppPrefs.getInstance().putBoolean(finalKey, false);
                                        checkPhoneBind(view);
                                    }

                                    @Override
                                    public void onConfirm() {

                                    }
                                }).show();
                        return;
                    }
                    checkPhoneBind(view);
                    break;
                }

                // The ID-photo type needs a size first. This click opens the size dialog, and the
                // source popup appears on the next click once photoSize is set.
                if (repairType == 256 * 256 + 9 && photoSize == null) {
                    if (mSizeDialog == null) {
                        mSizeDialog = new DialogSelectSize(this);
                        mSizeDialog.setListener(new DialogSelectSize.SizeSelectListener() {
                            @Override
                            public void onSizeSelected(IDPhotoSize size) {
                                photoSize = size;
                                sizeView.setVisibility(View.VISIBLE);
                                sizeView.setText(getString(R.string.repairpreview_select, getString(size.getNameResId())));
                            }
                        });
                    }
                    mSizeDialog.showDialog();
                } else {
                    popupMenu.show(view);
                }
                break;
            // The ad dialog's buttons reach onClick because setupPreview sets this activity as the
            // dialog's listener.
            case R.id.iv_dialog_close:
                adDialog.dismissDialog();
                break;
            case R.id.bt_goPay:
                if(adDialog!=null && adDialog.isShowing()){
                    adDialog.dismissDialog();
                }
                // The pay screen is started without a result, so returning from it does not change
                // this screen. It gets PAY_TYPE 0 and a fixed order-source label.
                Intent intentPay = new Intent(this,PayVipActivity.class);
                intentPay.putExtra("PAY_TYPE",0);
                intentPay.putExtra("extra_order_from", "动态照片");
                startActivity(intentPay);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.bt_playVedio:
                adDialog.dismissDialog();
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                // The progress dialog is hidden when the ad shows, when it fails and again on
                // reward. The popup opens only from onRewarded.
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onRewarded() {
                        adProgressDialog.hide();
                        // The popup is anchored on the button that opened the ad dialog, which
                        // this callback captures.
                        popupMenu.show(view);
                    }

                    @Override
                    public void onFailed() {
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onAdShown() {
                        adProgressDialog.hide();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Call after changing repairType: it reruns setupPreview, which rebuilds the texts, images,
     * flags, dialogs and popup for the new type.
     */
    public void refreshPreview() {
        setupPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
