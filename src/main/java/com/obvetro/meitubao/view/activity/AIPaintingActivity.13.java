package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.makeramen.roundedimageview.RoundedImageView;
import java.util.ArrayList;
import java.util.List;

public class AIPaintingActivity extends BaseActivity implements
        View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener,
        LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener,
        ModelSearchPop.SelectionListener,
        RandomThemePop.DismissListener, MessageListener
{

    public ConstraintLayout contentLayout, faceEditorLayout, batchPanel,hintLayout,actionEntry,faceSwapLayout;

    public RepairedPIC repairedPic;
    public EditText promptEditText;
    public LoraSortPop loraSortPop;
    public LoraSearchPop loraSearchPop;
    public Bitmap sourceBitmap;
    public Bitmap resultBitmap;
    public KeyWordAiInputView keyWordInputView;
    public ShapeAdapter shapeAdapter;
    public final int TAB_TWO;
    public final int TAB_THREE;
    public boolean faceEditorEnabled;
    public String imagePath;
    public RoundedImageView previewImage;
    public TextView getTabText;
    public String originalPath;
    public String faceSwapPath;
     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 256:
                if (resultCode == RESULT_OK && data != null) {
                    List<String> selectItems = data.getStringArrayListExtra("selectItems");
                    if (!selectItems.isEmpty()) {
                        originalPath = selectItems.get(0);
                        if (!TextUtils.isEmpty(originalPath)) {
                            startCrop(originalPath);
                        }
                    }
                    // Picking a new image while the batch panel is open closes it and clears the
                    // prompt.
                    if (batchPanel.getVisibility() == View.VISIBLE){
                        batchPanel.setVisibility(View.GONE);
                        promptEditText.setText("");
                    }
                }
                break;
            case 4145:
                // Listeners are notified whatever the result code is.
                ConnectionManager.getInstance().notifyListeners();
                break;
            case 261:
                // Only the extra's presence is checked, not the result code.
                if (data != null && data.getSerializableExtra("repairedPIC") != null)
                    repairedPic = (RepairedPIC) data.getSerializableExtra("repairedPIC");
                break;
            case 257:
                if (resultCode == RESULT_OK && data != null) {
                    originalPath = data.getStringExtra("path");
                    if (batchPanel.getVisibility() == View.VISIBLE){
                        promptEditText.setText("");
                        batchPanel.setVisibility(View.GONE);
                    }
                    startCrop(originalPath);
                }
                break;
            case 258:
                if (resultCode == RESULT_OK && data != null) {
                    String savePath = data.getStringExtra("savePath");
                    originalPath = savePath;
                    if (!TextUtils.isEmpty(savePath)) {
                        hintLayout.setVisibility(View.GONE);
                        // The source and result bitmaps are decoded from the same cropped file,
                        // each capped at 1000x1000, and the doodle view is set up only after both
                        // are assigned.
                        sourceBitmap = BitmapUtils.decodeFileScaleList(savePath, 1000, 1000, new ArrayList<>());
                        resultBitmap = BitmapUtils.decodeFileScaleList(savePath, 1000, 1000, new ArrayList<>());
                        setupDoodleView();
                    }
                }
                break;

            case 262:
                if (resultCode == RESULT_OK && data != null) {
                    List<String> selectItems = data.getStringArrayListExtra("selectItems");
                    if (!selectItems.isEmpty()) {
                        String imagePath = selectItems.get(0);
                        faceSwapPath = imagePath;
                        if (!TextUtils.isEmpty(faceSwapPath)) {
                            startCropActivity(imagePath);
                        }
                    }
                }
                break;
            case 263:
                if (resultCode == RESULT_OK && data != null) {
                    faceSwapPath = data.getStringExtra("path");
                    startCropActivity(faceSwapPath);
                }
                break;
            case 264:
                if (resultCode == RESULT_OK && data != null) {
                    String savePath = data.getStringExtra("savePath");
                    faceSwapPath = savePath;
                    if (!TextUtils.isEmpty(savePath)) {
                        contentLayout.setVisibility(View.GONE);
                        faceSwapLayout.setVisibility(View.VISIBLE);
                        // The cropped face image is decoded with 1024 and 960 * 960 = 921,600 as
                        // limits. The face editor then stays disabled until re-enabled elsewhere.
                        Bitmap cropBitmap = BitmapUtils.decodeFileCompressed(savePath, 1024, 960 * 960);
                        faceEditorLayout.setEnabled(false);
                        updateFaceEditorUi(false);
                        previewImage.setImageBitmap(cropBitmap);
                    }
                }
                break;
            case 265:
                // Re-clicks the action entry only when the current user now has a phone number.
                // The result code is not checked.
                if (!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getPhoneNumber())){
                    actionEntry.performClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while either pop is open, so both pops must already be
        // created. Otherwise the words are saved before the activity's default back handling runs.
        if (loraSortPop.isShowing() || loraSearchPop.isShowing()) return;
        saveWordsPainting();
        super.onBackPressed();
    }
    /**
     * Computes the on-screen rect of a model item's top view and hands it, with the model, to the
     * listener. It does nothing if the holder has no item view.
     */
    public final void highlightItem(RecyclerView.ViewHolder holder,AIPaintingActivity.ModelClickListener listener,ModelInfo model) {
        View itemView = holder.itemView;
        if (itemView == null) return;

        // 获取状态栏高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension, and then no status-bar
        // offset is applied.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        View img = itemView.findViewById(R.id.cli_top);
        View imgBg = itemView.findViewById(R.id.cli_main);
        // The item layout must contain cli_main, because its background is dimmed before the
        // cli_top fallback below is considered.
        imgBg.setBackgroundColor(Color.parseColor("#99000000"));
        // Without cli_top, the whole item view is measured and highlighted.
        if (img == null) {
            img = itemView;
        }

        // 获取目标视图在窗口中的绝对位置
        int[] location = new int[2];
        img.getLocationInWindow(location);

        // 计算高亮区域（考虑状态栏）
        float left = location[0];
        float top = location[1] ;
        float right = left + img.getWidth();
        float bottom = top + img.getHeight() ;
        // The rect is shifted up by the status-bar height, so a view at window position 300 with
        // height 200 and a 60px bar yields top 240 and bottom 440. Left and right are not shifted.
        RectF boundingRect = new RectF( left, top - statusBarHeight,  right, bottom - statusBarHeight);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;

        Log.d("HighlightRect", "长宽: " + img.getWidth() + "-----"+ img.getHeight()+ "__--"+statusBarHeight);
        Log.d("HighlightRect", "高亮矩形区域: " + boundingRect.toString());
        Log.d("HighlightRect", "目标视图尺寸: " + img.getWidth() + "x" + img.getHeight());
        Log.d("HighlightRect", "屏幕位置: " + location[0] + "," + location[1]);
        Log.d("HighlightRect", "屏幕尺寸: " + widthPixels + "x" + heightPixels);

        listener.onModelClick(img, boundingRect,model);
    }
    /**
     * Receives the clicked view, its status-bar-adjusted rect and its model.
     */
    public interface ModelClickListener {
        // 接口方法，用于处理模型点击事件
        void onModelClick(View view, RectF rect,ModelInfo model);
    }
}
