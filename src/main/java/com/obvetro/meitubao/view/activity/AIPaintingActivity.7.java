package com.obvetro.meitubao.view.activity;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.pop.RanndomDescribePop;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import java.util.ArrayList;
import java.util.List;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, ConnectListener {
    public TextView countView;
    public ConstraintLayout emptyLayout;
    public TextView getCountText;
    public TextView cfgText;
    public TextView costText;
    public ModelInfo selectedModel;// 记录当前选中的模型
    public TextView getTitleText;
    public View divider;
    public DoodleView doodleView;
    public ConstraintLayout rootLayout;
    public RanndomDescribePop randomDescribePop;
    public TextView countLabel;
    public ConstraintLayout bottomPanel;
    public ImageView iconImage;
    public LinearLayout getTabContainer;
    public ConstraintLayout contentLayout;
    public LinearLayout modelContainer;//选择的模型列表
    public ConstraintLayout sideLayout;
    public ConstraintLayout layout;
    public ImageView backImage;
    public ConstraintLayout completeLayout;
    public ConstraintLayout batchPanel;
    public ConstraintLayout bgLayout;
    public TextView brushText;
    public SeedDialog progressDialog8;
    public TextView eraseText;
    public TextView cfgText2;
    public ImageView arrowIcon;
    public ImageView clearImage;
    public ImageView daubImage;
    public ConstraintLayout bottomLayout2;
    public ConstraintLayout closeButton;
    public ImageView checkImage;
    public TextView generateCountText;
    public final int pageSize;
    public ShapeAdapter adapter;
    public List<LoraInfo> selectedLoraList;
    public int currentMode;
    public int costPerImage;
    public int codeIndex;
    public List<ImageView> imageViews;

    public interface ModelClickListener {
        void onModelClick(View view, RectF from, ModelInfo info);
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Switches the doodle tool: 0 is local repaint, 1 is hand drawing, 2 is erase. Without a
     * doodleView it only shows a toast. Any other code only makes the layout visible and changes
     * no state.
     */
    public final void switchTool(int toolCode) {
        if (doodleView == null) {
            ToastUtils.showToastInApp("请导入图片~");
            return;
        }
        // Re-selecting the active tool returns before the layout is shown and before any pen,
        // colour or selection state is touched.
        if (toolCode == currentMode) return; // 已选中，忽略
        layout.setVisibility(View.VISIBLE);
        switch (toolCode) {
            case 0: // 局部重绘
                if (doodleView != null) {
                    doodleView.setManualrepair(true);
                    // 局部重绘：画笔涂抹，不可编辑
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    if(costPerImage != 2){
                        doodleView.t();
                    }
                    currentMode=0;
                    cfgText2.setSelected(true);
                    brushText.setSelected(false);
                    eraseText.setSelected(false);
                    costPerImage=0;
                    daubImage.setSelected(true);
                    arrowIcon.setSelected(false);
                    clearImage.setSelected(false);
                    if(doodleView != null){
                        // Local repaint paints with the transparent colour resource and freehand
                        // shape, unlike hand drawing, which uses black.
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);

                    }
                }
                break;
            case 1: // 手绘
                doodleView.setManualrepair(false);
                if (doodleView != null) {
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    costPerImage=1;
                    currentMode=1;
                    cfgText2.setSelected(false);
                    brushText.setSelected(true);
                    eraseText.setSelected(false);
                    daubImage.setSelected(false);
                    arrowIcon.setSelected(true);
                    clearImage.setSelected(false);
                    if(doodleView != null){
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;
            // Erase leaves the manual-repair flag, colour and shape as the previous tool set them.
            // Only the pen changes to ERASER.
            case 2: // 擦除
                if (doodleView != null) {
                    doodleView.setEditMode(false);
                    currentMode=2;
                    costPerImage=2;
                    cfgText2.setSelected(false);
                    brushText.setSelected(false);
                    eraseText.setSelected(true);
                    daubImage.setSelected(false);
                    arrowIcon.setSelected(false);
                    clearImage.setSelected(true);
                    doodleView.setPen(PenType.ERASER);
                }
                break;
        }
    }
    /**
     * Does nothing while no model is selected. The VIP and non-VIP branches map the two numbers to
     * different views.
     */
    public final void refreshPoints(int points,int cost) {
        if(selectedModel != null){
            // The empty state shows only when both values are zero or negative. One positive value
            // is enough to show the bottom panel.
            if (points <= 0 && cost <= 0) {
                closeButton.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                countView.setText(String.format("剩余%d积分", UserSessionManager.getCurrentUser().getDiamonds()));
            } else {
                closeButton.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                if (UserSessionManager.isVip()) {
                    // VIP users never see closeButton, which overrides the VISIBLE set a few lines
                    // above.
                    closeButton.setVisibility(View.GONE);
                    if(points > 0){
                        checkImage.setVisibility(View.VISIBLE);
                        checkImage.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more));
                        bottomLayout2.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg));
                        divider.setVisibility(View.VISIBLE);
                        getCountText.setVisibility(View.VISIBLE);
                        cfgText.setVisibility(View.VISIBLE);
                        costText.setVisibility(View.VISIBLE);
                        // In the VIP branch, cfgText shows cost and costText shows points. The
                        // non-VIP branch below uses costText for cost instead.
                        cfgText.setText(""+cost);
                        costText.setText(String.format("%d积分", points));
                    }else {
                        checkImage.setVisibility(View.VISIBLE);
                        checkImage.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more2));
                        bottomLayout2.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg2));
                        divider.setVisibility(View.GONE);
                        getCountText.setVisibility(View.GONE);
                        cfgText.setVisibility(View.VISIBLE);
                        costText.setVisibility(View.GONE);
                        cfgText.setText("会员免积分");
                    }
                } else {
                    // For non-VIP users, closeButton shows if they have recharged points, or
                    // otherwise when AppConfig.isFavoriteEnabled is on.
                    if (UserSessionManager.getCurrentUser().isPointRecharged()) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        if (AppConfig.isFavoriteEnabled) {  //开关
                            closeButton.setVisibility(View.VISIBLE);
                        } else {
                            closeButton.setVisibility(View.GONE);
                        }
                    }
                    checkImage.setVisibility(View.VISIBLE);
                    checkImage.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more));
                    bottomLayout2.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg));
                    divider.setVisibility(View.VISIBLE);
                    getCountText.setVisibility(View.GONE);
                    cfgText.setVisibility(View.GONE);
                    costText.setVisibility(View.VISIBLE);
                    // For non-VIP users, points is shown as the member price and cost as the
                    // actual spend. For example, points=5 and cost=10 shows "会员价5积分" and "消耗10积分".
                    if (points > 0) {
                        getTitleText.setText(String.format("会员价%d积分", points));
                    } else {
                        getTitleText.setText("会员免积分");
                    }
                    costText.setText(String.format("消耗%d积分", cost));
                }
            }
        }

    }
    // 按渠道名取对应的模型配置列表
    public final List<String> getChannelModels(String channel){
        // A channel with no matching case returns this new empty list. A matching case returns
        // whatever the config getter gives.
        List<String> models = new ArrayList<>();
        // A switch on a String throws NullPointerException for null, so channel must not be null.
        switch (channel){
            case "huawei":
                models = SessionState.homeFunConfig.getHuawei();
                break;
            case "lenovo":
                models = SessionState.homeFunConfig.getLenovo();
                break;
            case "toutiao":
                models = SessionState.homeFunConfig.getToutiao();
                break;

            case "xiaomi":
                models = SessionState.homeFunConfig.getXiaomi();
                break;
            case "yingyongbao":
                models = SessionState.homeFunConfig.getYingyongbao();
                break;
            // The key has a leading underscore and must match the channel string exactly.
            case "_360":
                models = SessionState.homeFunConfig.get_360();
                break;
            case "oppo":
                models = SessionState.homeFunConfig.getOppo();
                break;
            case "vivo":
                models = SessionState.homeFunConfig.getVivo();
                break;
            case "baidu":
                models = SessionState.homeFunConfig.getBaidu();
                break;
            case "honor":
                models = SessionState.homeFunConfig.getHonor();
                break;
            case "ppzhushou":
                models = SessionState.homeFunConfig.getPpzhushou();
                break;
            case "samsung":
                models = SessionState.homeFunConfig.getSamsung();
                break;
            default:
                break;
        }
        return models;
    }
    /**
     * Hides the soft keyboard using the focused view's window token. Without a focused view it
     * does nothing. Any exception is printed and swallowed.
     */
    public final void hideKeyboard2() {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns early if the container is null or modelId is empty. Otherwise selection happens only
     * after the fly animation calls back.
     */
    public void highlightModel(String modelId) {
        Log.d("HighlightModel", "开始高亮模型ID: " + modelId);
        if (modelContainer == null || TextUtils.isEmpty(modelId)) {
            Log.e("HighlightModel", "mLinearLayout为空或modelId为空");
            return;
        }
        // 定位目标模型，飞行动画结束后选中它并刷新各模型列表
        locateModel(modelId, new ModelClickListener() {
            @Override
            public void onModelClick(View view, RectF rectF, ModelInfo modelInfo) {
                playFlyAnimation(
                        AIPaintingActivity.this,
                        view,
                        rectF,new ActionCallback() {
                            @Override
                            public void onAction() {
                                // The model must be stored before rebuildGrid and the adapter
                                // loop, since both read it back through getCurrentModel.
                                setSelectedModel(AIPaintingActivity.this, modelInfo);
                                if (getCurrentModel(AIPaintingActivity.this) != null) {
                                    rebuildGrid(AIPaintingActivity.this);
                                    // The child count is read once, after rebuildGrid, so the loop
                                    // walks the rebuilt children.
                                    int first = getResultContainer(AIPaintingActivity.this).getChildCount();
                                    for (int i = 0; i < first; i++){
                                        View containerLayout = getResultContainer(AIPaintingActivity.this).getChildAt(i);
                                        //获取recyclerview所在容器
                                        LinearLayout view = containerLayout.findViewById(R.id.lin_main);
                                        //获取Recyclerview的实例
                                        RecyclerView modelRecyclerView = view != null ? view.findViewById(R.id.rv_model) : null;
                                        NewPaintingModelAdapter adapter =(NewPaintingModelAdapter) modelRecyclerView.getAdapter();
                                        //将选中模型传递给适配器
                                        adapter.setSelectedModel(getCurrentModel(AIPaintingActivity.this));
                                    }
                                    // Loading is cleared only when a current model exists after
                                    // selection.
                                    setLoraLoading(AIPaintingActivity.this, false);
                                }
                            }
                        }
                );
            }
        });
    }
}
