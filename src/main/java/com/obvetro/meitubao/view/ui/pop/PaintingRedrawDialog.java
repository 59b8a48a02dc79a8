/*
 * Bottom-anchored dialog where the user types a description and picks a model to redraw an image,
 * then hands both to a MakeListener. showWithMode sets the mode, focuses the text box and raises
 * the keyboard, and 400 ms later a timer marks the keyboard as ready. From then on, the layout
 * listener added in show treats a near-zero gap below the dialog as the keyboard closing and
 * dismisses the dialog. Every dismissal runs a 300 ms slide-down guarded by the dismissing flag,
 * and setModels lays the models out in horizontal rows while keeping the selection labels in step.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PaintingRedrawDialog extends Dialog {
    public Activity activity;
    /**
     * May be null; the make button then only dismisses.
     */
    public MakeListener callback;
    public PasteEditText messageInput;
    public TextView makeButton;
    public KeyWordAiInputView keywordInput;
    public TextView themeText;
    public LinearLayout modelContainer;
    public LinearLayout integralLayout;
    public TextView integralText;
    public ConstraintLayout parentLayout;
    public ConstraintLayout styleLayout;
    /**
     * Passed through unchanged to MakeListener.onMake.
     */
    public String imagePath;
    public ModelInfo selectedModel;
    public List<ModelInfo> models = new ArrayList<>();
    public List<List<ModelInfo>> modelGroups = new ArrayList<>();
    public TextView seniorDescribe;
    public KeyWordAiInputView seniorKeywordInput;
    /**
     * 0 means a description alone is enough; any other value also requires a doodle on
     * doodleListener before generating.
     */
    public int mode = 0;
    public ImageView aiArrow;
    public TextView aiLabel;
    public DoodleView doodleListener;
    /**
     * Volatile because the Timer thread writes it while the UI thread reads it in the layout and
     * focus callbacks.
     */
    public volatile boolean keyboardReady = false;

    // 弹窗正在关闭中
    public boolean dismissing = false;

    @Override
    public void dismiss() {
        // Routes every dismissal, including cancel and outside touches, through the animation; a
        // second call while it runs is ignored.
        if (!dismissing) {
            animateDismiss();
        }
    }

    public final void animateDismiss() {
        if (dismissing) {
            return;
        }

        dismissing = true;

        // Moves parentLayout down by its own full height, sliding it off the bottom of the screen.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1
        );
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is cleared first so the dialog can be dismissed again after a later
                // show; calling super bypasses the override and so does not restart the animation.
                dismissing = false;
                PaintingRedrawDialog.super.dismiss();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        parentLayout.startAnimation(animation);
    }

    public final void bindListeners() {
        seniorKeywordInput.setTextChangedListener(new KeyWordAiInputView.TextChangedListener() {
            @Override
            public void onCountChanged(String notes) {
                // Mirrors the notes reported by the keyword input into the description text.
                seniorDescribe.setText(notes);
            }

            @Override
            public void onKeywordSelected(String keyword) {

            }

            @Override
            public void onTextEdited() {

            }
        });

        findViewById(R.id.cli_aiInput).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the style panel; the arrow is rotated 180 degrees while the panel is
                // open.
                if(styleLayout.getVisibility() == View.VISIBLE){
                    styleLayout.setVisibility(View.GONE);
                    aiArrow.setRotation(0);
                }else{
                    styleLayout.setVisibility(View.VISIBLE);
                    aiArrow.setRotation(180);
                }
            }
        });

        findViewById(R.id.cli_paste_senior).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends clipboard text after what is already typed; nothing happens when the
                // clipboard is empty.
                if (!TextUtils.isEmpty(AppUtils.getClipboardText(activity))) {
                    String paste = AppUtils.getClipboardText(activity);
                    messageInput.append(paste);
                }
            }
        });
        findViewById(R.id.cli_empty_senior).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageInput.setText("");
            }
        });

        // 设置gravity层的宽度
        ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
        // Forces the outer layout to the full screen width, whatever width the layout file gives
        // it.
        layoutParams.width = DeviceUtils.getScreenWidth();
        parentLayout.setLayoutParams(layoutParams);

        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text shows the description prompt first; only then does a non-zero mode
                // demand a doodle. The dismiss animation starts before the callback runs.
                if (messageInput != null && !TextUtils.isEmpty(messageInput.getText().toString())) {
                    if(mode == 0){
                        dismiss();
                        if (callback != null) {
                            callback.onMake(imagePath, PaintingRedrawDialog.this.selectedModel, messageInput.getText().toString());
                        }
                    }else{
                        if (doodleListener != null && doodleListener.hasDoodle()) {
                            dismiss();
                            if (callback != null) {
                                callback.onMake(imagePath, PaintingRedrawDialog.this.selectedModel, messageInput.getText().toString());
                            }
                        } else {
                            ToastUtils.showToastInApp("请涂抹后生成");
                        }
                    }
                } else {
                    ToastUtils.showToastInApp("请输入描述词~");
                }
            }
        });
    }

    public final void bindViews(Window window) {
        // keywordInput and seniorKeywordInput are looked up by the same id, so both fields hold
        // the same view; Dialog.findViewById and window.findViewById search the same content here.
        seniorKeywordInput = findViewById(R.id.keywordAiInputView);
        seniorDescribe = findViewById(R.id.tv_senior_describe);
        aiArrow = findViewById(R.id.iv_aiInput);
        aiLabel = findViewById(R.id.tv_ai);
        integralText = findViewById(R.id.tv_myIntegral);
        integralLayout = findViewById(R.id.ll_myIntegral);
        makeButton = window.findViewById(R.id.but_make);
        keywordInput = window.findViewById(R.id.keywordAiInputView);
        themeText = window.findViewById(R.id.tv_theme);
        messageInput = window.findViewById(R.id.et_senior_msg);
        modelContainer = window.findViewById(R.id.lin);
        parentLayout = window.findViewById(R.id.ll_parent);
        styleLayout = window.findViewById(R.id.cli_stytle);
    }

    public PaintingRedrawDialog(@NonNull Activity activity, MakeListener listener) {
        super(activity);
        this.activity = activity;
        this.callback = listener;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Must run before bindViews, since every lookup there searches this layout.
        setContentView(R.layout.pop_painting_redraw);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(null);
        // Clearing these flags lets the dialog's text box receive the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which lifts the bottom-gravity
        // dialog above it, and the check in show measures that lift. STATE_HIDDEN keeps the
        // keyboard closed until showWithMode requests it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // getDecorView creates the window's decor view if it does not exist yet.
        getWindow().getDecorView();

        bindViews(window);
        // Uses fields set by bindViews, so it must come after it.
        bindListeners();

        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public void showWithMode(int mode, DoodleView doodleListener) {
        this.mode = mode;
        this.doodleListener = doodleListener;
        if(mode == 0){
            keywordInput.sethintText("图像智能编辑，直接描述想如何改图");
        }else{
            keywordInput.sethintText("想要把它改成什么样呢？");
        }
        // Each showing starts with the style panel collapsed.
        styleLayout.setVisibility(View.GONE);
        // Reset so that layout passes while the keyboard is still opening are not taken for the
        // keyboard closing.
        keyboardReady = false;

        // 立刻聚焦输入框并唤起键盘
        PaintingRedrawDialog.this.messageInput.post(new Runnable() {
            @Override
            public void run() {
                AppUtils2.focusAndShowKeyboard(PaintingRedrawDialog.this.messageInput);

                // 延时开始进行键盘收起检测
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Set on the timer's own thread; cancelling afterwards ends that thread.
                        keyboardReady = true;
                        timer.cancel();
                    }
                }, 400);
            }
        });

        show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        DebugLog.info("initKey---" + keyboardReady);
        // While focused and ready, adds a layout listener that removes itself on the next layout
        // pass.
        if (hasFocus && keyboardReady) {
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * A null list is ignored. A null selection falls back to the first item, so the list must then
     * be non-empty. The labels are refreshed after that fallback is applied.
     */
    public void setModels(List<ModelInfo> list, ModelInfo selected) {
        if (list != null) {
            this.selectedModel = selected;
            if (selectedModel == null) {
                selectedModel = list.get(0);
            }
            updateSelectedModel();
            modelContainer.removeAllViews();
            modelGroups.clear();
            models.clear();
            models.addAll(list);
            // Groups by show_row; an item whose show_order is "120" goes to the front of its
            // group, others are appended in list order. Example: A (row 1, order 5), B (row 1,
            // order 120) and C (row 2) give [B, A] and [C]; a second "120" item in a row would go
            // in front of the first.
            final Map<String, List<ModelInfo>> modelGroupsMap = new HashMap<>();
            for (ModelInfo modelInfo : models) {
                if (modelGroupsMap.containsKey(modelInfo.getShow_row())) {
                    if ("120".equals(modelInfo.getShow_order())) {
                        modelGroupsMap.get(modelInfo.getShow_row()).add(0, modelInfo);
                    } else {
                        modelGroupsMap.get(modelInfo.getShow_row()).add(modelInfo);
                    }
                } else {
                    List<ModelInfo> group = new ArrayList<>();
                    if(modelInfo.getShow_order().equals("120")){
                        group.add(0, modelInfo);
                    }else{
                        group.add(modelInfo);
                    }
                    modelGroupsMap.put(modelInfo.getShow_row(), group);
                }
            }
            // Row order follows HashMap key iteration, which need not match the order of the
            // incoming list.
            if(!modelGroupsMap.isEmpty()){
                Iterator<String> iterator = modelGroupsMap.keySet().iterator();
                while(iterator.hasNext()) {
                    modelGroups.add(modelGroupsMap.get(iterator.next()));
                }
            }
            for (int i = 0; i < modelGroups.size(); i++) {
                View child = LayoutInflater.from(activity).inflate(R.layout.act_aipainting_model_layout, modelContainer, false);
                RecyclerView modelView = child.findViewById(R.id.rv_model);
                // The tag records the group index so the selection callback can match this row
                // against groupPosition.
                modelView.setTag(i);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                modelView.setLayoutManager(layoutManager);
                NewPaintingModelAdapter modelAdapter = new NewPaintingModelAdapter(activity, new NewPaintingModelAdapter.ModelActionListener() {

                    @Override
                    public void onSubmitPainting(String paintingMode, String keywords, String notes, int position, int groupPosition) {
                        // position and groupPosition index modelGroups, which each setModels call
                        // rebuilds.
                        PaintingRedrawDialog.this.selectedModel = modelGroups.get(groupPosition).get(position);
                        updateSelectedModel();

                        final int tabCount = modelContainer.getChildCount();
                        for (int i = 0; i < tabCount; i++) {
                            View child = modelContainer.getChildAt(i);
                            LinearLayout layout = child.findViewById(R.id.lin_main);
                            RecyclerView modelView = null;
                            if (layout != null) {
                                modelView = layout.findViewById(R.id.rv_model);
                            }
                            NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelView.getAdapter();
                            int adapterIndex = (int) modelView.getTag();
                            // Only the tapped row scrolls. firstVisibleView is the tapped item and
                            // lastvisibleView its mirror across the visible range, and the scroll
                            // covers half the gap between them. Example: with items 0 to 4
                            // visible, tapping 3 takes children 3 and 1; lefts of 600 and 200
                            // scroll by 200, while tapping 2 gives 0.
                            if (adapterIndex == groupPosition) {
                                LinearLayoutManager layoutManager1 = (LinearLayoutManager) modelView.getLayoutManager();
                                int firstVisible = layoutManager1.findFirstVisibleItemPosition();
                                int lastVisible = layoutManager1.findLastVisibleItemPosition();
                                View firstVisibleView = modelView.getChildAt(position - firstVisible);
                                View lastvisibleView = modelView.getChildAt(lastVisible - position);
                                int distance = (firstVisibleView.getLeft() - lastvisibleView.getLeft()) / 2;
                                modelView.smoothScrollBy(distance, 0, new DecelerateInterpolator());
                            }
                            // Every row's adapter receives the new selection, not only the tapped
                            // row's.
                            adapter.setSelectedModel(PaintingRedrawDialog.this.selectedModel);
                            updateSelectedModel();
                        }
                    }

                    @Override
                    public void onCollectToggle(ModelInfo modelInfo, String guid, int position, int groupIndex, boolean toCollect) {

                    }
                });
                modelAdapter.setSelectedModel(selectedModel);
                if(modelGroups == null || modelGroups.get(i) == null){
                    continue;
                }
                List<ModelInfo> dataSource = new ArrayList<>();
                dataSource.addAll(modelGroups.get(i));
                TextView typeText = child.findViewById(R.id.lin_main).findViewById(R.id.tv_model_type);
                typeText.setVisibility(View.GONE);
                // The group index is passed so the adapter can report it back as groupPosition.
                modelAdapter.setModels(dataSource, i);
                modelView.setAdapter(modelAdapter);
                modelContainer.addView(child);
            }
        }
    }

    public final void updateSelectedModel() {
        if (selectedModel != null) {
            aiLabel.setText(selectedModel.getModelName());
            themeText.setText(String.format("选择模型：%s", selectedModel.getModelName()));
            // VIP users are charged getCostPoints, others getNotVipCostPoints. Example: a price of
            // 5 shows the points row with "5"; 0 or less hides it.
            int price = UserSessionManager.isVip() ? selectedModel.getCostPoints() : selectedModel.getNotVipCostPoints();
            if (price > 0) {
                integralLayout.setVisibility(View.VISIBLE);
                integralText.setText(String.valueOf(price));
            } else {
                integralLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void show() {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Ignored until the 400 ms delay has passed and while a dismissal is running.
                if (!keyboardReady || dismissing) {
                    return;
                }

                // The gap between the screen height and the dialog's bottom on screen is about the
                // keyboard's height under ADJUST_RESIZE. Example: a 2340 px screen with the bottom
                // at 1440 gives 900, so the dialog stays; a bottom at 2340 gives 0, below 100, so
                // the keyboard counts as closed and the dialog slides away.
                int keyboardHeight = Resources.getSystem().getDisplayMetrics().heightPixels - (getViewBottom(parentLayout));
                if (keyboardHeight < 100) {
                    animateDismiss();
                }
            }
        });
        super.show();
    }

    private int getViewBottom(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // The top edge's screen y plus the height gives the bottom edge in screen pixels.
        return loc[1] + v.getHeight();
    }

    public static interface MakeListener {
        /**
         * model is the current selection, null if setModels has not run; keyword is the typed
         * description.
         */
        void onMake(String imagePath, ModelInfo model, String keyword);
    }
}
