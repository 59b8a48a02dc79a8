package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.CreateCombinationsInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.PaintingBehaviorInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ServerConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.ProgressHintDialog;
import com.obvetro.meitubao.view.ui.ScrollViewListener;
import com.obvetro.meitubao.view.ui.dialog.ActionProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.CaptchaDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.LoraGuideDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.dialog.ResultantDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.pop.RanndomDescribePop;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.spinner.OnSpinnerItemSelectedListener;
import com.obvetro.meitubao.view.ui.textbannerlibrary.TextBannerView2;
import com.obvetro.meitubao.view.ui.view.MineScrollView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleShape;
import com.makeramen.roundedimageview.RoundedImageView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.OnDoodleListener,
        LoraSortPop.OnSortListener, LoraSearchPop.OnSearchListener, ModelSortPop.OnSortListener,
        ModelSearchPop.OnSearchListener, RandomThemePop.OnThemeListener, ConnectListener {
    public TextView titleText;
    public UpdateNumberBroadcast updateNumberReceiver;
    public ConstraintLayout optionsLayout;
    public PayOrAdDialog payOrAdDialog;
    public RecyclerView shapeRecycler;
    public RecyclerView modelRecycler;
    public LoraSortPop loraSortPop;
    public ProgressHintDialog backstageHintDialog;
    public ModelSortPop modelSortPop;
    public PaintingStatusDialog successDialog;
    public PointsDialog pointsDialog;
    public LoraSearchPop loraSearchPop;
    public String selectedOption;
    public RandomThemePop randomThemePop;
    public ModelSearchPop modelSearchPop;
    public TextBannerView2 noticeBanner;
    public CommonDialog queueDialog;
    public TextView noticeText;
    public PaintingBehaviorInfo behaviorInfo;
    public ConstraintLayout rootLayout;
    public String extraText;
    public ISwitch upscaleSwitch;
    public LoraGuideDialog loraGuideDialog;
    public Bitmap sourceBitmap;
    public RanndomDescribePop describePop;
    public MineScrollView scrollView;
    public PasteEditText promptEdit;
    public TextView modelNameText;
    public ConstraintLayout normalSpeedLayout;
    public ConstraintLayout fastSpeedLayout;
    public PaintingStatusDialog paintingsMsgDialog;
    public ConstraintLayout loraLayout;
    public TextView loraCountText;
    public TextView speedText;
    public NiceSpinner optionSpinner;
    public ConstraintLayout doodleLayout;
    public LinearLayout upscaleLayout;
    public ConstraintLayout eraseLayout;
    public EditText seedEdit;
    public SeekBar stepsSeekBar;
    public ActionProgressDialog actionProgressDialog;
    public SeekBar cfgSeekBar;
    public ImageView backImage;
    public RecyclerView loraGroupRecycler;
    public ConstraintLayout seedLayout;
    public TextView seedText;
    public CenterLayoutManager centerLayoutManager;
    public CaptchaDialog captchaDialog;
    public ConstraintLayout imageLayout;
    public SeekBar percentSeekBar;
    public TextView pointsText;
    public SeedDialog seedDialog;
    public RoundedImageView sourceImage;
    public TextView describeText;
    public TextView themeText;
    public ResultantDialog resultantDialog;
    public LoadingDialog2 eraseLoadingDialog;
    public ConstraintLayout promptLayout;
    public SeekBar brushSizeSeekBar;
    public ConstraintLayout negativePromptLayout;
    public ImageSourcePopup picturePopup;
    public ImageSourcePopup imageSourcePopup;
    public ImageView normalSpeedIcon;
    public ISwitch detailSwitch;
    public ImageView fastSpeedIcon;
    public EditText negativePromptEdit;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public ConstraintLayout modelLayout;
    public ImageView clearPromptImage;
    public LinearLayout loraTagLayout;
    public ImageView undoImage;
    public ImageView redoImage;
    public TextView queueText;
    public ConstraintLayout createLayout;
    public final int maxWidth;
    public boolean isFirstLoad;
    public String taskId;
    public int selectedIndex;
    public String promptText;
    public final int maxHeight;
    public String modelId;
    public final int pageSize;
    public final ActivityHandler handler;
    public boolean paintingsMsgHandled;
    public boolean isLoraMode;
    public final int modelSpanCount;
    public final int loraSpanCount;
    public int modelPage;
    public List<List<ModelInfo>> modelGroups;
    public List<List<LoraInfo>> loraGroups;
    public List<List<LoraInfo>> allLoraGroups;
    public List<LoraInfo> loraList;
    public List<ModelInfo> modelList;
    public int loraPage;
    public boolean isUpscale;
    public ShapeAdapter shapeAdapter;
    public String lastPrompt;
    public String lastNegativePrompt;
    public Bitmap resultBitmap;
    public List<LoraInfo> recommendLoras;
    public int speedLevel;
    public String maskPath;
    public String originalPath;

    public interface OnModelItemClickListener {
        void onModelClick(View view, RectF rect, ModelInfo info);
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions delivered to this receiver are ignored.
            if (AIPaintingActivity.isSameString(AIPaintingActivity.this, intent.getAction(),
                    "com.obvetro.meitubao.UpdateNumberBroadcast")) {
                AIPaintingActivity.this.updateFreeText();
            }
        }
    }

    /**
     * The first item gets no left offset and every other item gets space on its left, so gaps fall
     * only between items.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = space;
            } else {
                outRect.left = 0;
            }
        }
    }

    /**
     * Holds a label and two bounds; getEnd returns the height field.
     */
    public class ShapeItem {
        public String label;
        public Integer firstValue;
        public Integer height;

        public ShapeItem(String label, Integer firstValue, Integer height) {
            this.label = label;
            this.firstValue = firstValue;
            this.height = height;
        }

        public Integer getFirstValue() {
            return firstValue;
        }

        public Integer getEnd() {
            return height;
        }

        public String getLabel2() {
            return label;
        }
    }

    /**
     * A pen that paints and draws nothing. copy returns this same instance, so every copy is
     * shared.
     */
    public class EmptyDoodleListener implements DoodlePen {
        public EmptyDoodleListener() {
        }

        @Override
        public void applyPaint(DoodleShape shape, Paint paint) {
        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem item) {
        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    /**
     * Wires listeners, dialogs and popups and sets initial states. It must run after the view
     * fields are bound, since it uses them directly.
     */
    public final void initViews() {
        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AIPaintingActivity.getPercentText(AIPaintingActivity.this).setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 never reaches the doodle view; the bar snaps to 10, and that
                // setProgress call re-enters this listener with 10, which then sets the size.
                if (progress <= 0) {
                    AIPaintingActivity.getBrushSizeSeekBar(AIPaintingActivity.this).setProgress(10);
                    return;
                }
                if (AIPaintingActivity.getDoodleView(AIPaintingActivity.this) != null) {
                    // The float size is truncated before comparing, so a size of 12.7 counts as
                    // equal to progress 12 and is left unchanged.
                    if ((int) AIPaintingActivity.getDoodleView(AIPaintingActivity.this).getSize() == progress) {
                        return;
                    }
                    DoodleView doodleView = AIPaintingActivity.getDoodleView(AIPaintingActivity.this);
                    float size = progress;
                    doodleView.setSize(size);
                    // Resizes the selected item too, so the slider edits the chosen stroke as well
                    // as later ones.
                    if (AIPaintingActivity.getDoodleGesture(AIPaintingActivity.this).getSelectedItem() != null) {
                        AIPaintingActivity.getDoodleGesture(AIPaintingActivity.this).getSelectedItem().setSize(size);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        resultantDialog = new ResultantDialog(this, new ResultantDialog.OnCombinationListener() {
            @Override
            public void onSelected(CreateCombinationsInfo.ObjDTO dto) {
                try {
                    JSONObject jsonObject = new JSONObject(dto.getModel());
                    // The id is compared as a string. optInt yields 0 when "id" is absent or not
                    // numeric, so the lookup then searches for "0". Only the first match is used.
                    for (int m = 0; m < AIPaintingActivity.this.modelList.size(); m++) {
                        if (AIPaintingActivity.isSameString(AIPaintingActivity.this,
                                AIPaintingActivity.this.modelList.get(m).getId(),
                                String.valueOf(jsonObject.optInt("id")))) {
                            AIPaintingActivity.setSelectedModel(AIPaintingActivity.this,
                                    AIPaintingActivity.this.modelList.get(m));
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // an unreadable model keeps the current selection
                }
                // Runs after the model is chosen and before the LoRA groups are refiltered for
                // that model's version.
                AIPaintingActivity.switchLoRaList(AIPaintingActivity.this);
                if (AIPaintingActivity.this.modelGroups != null) {
                    int childCount = AIPaintingActivity.getModelContainer(AIPaintingActivity.this).getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        LinearLayout mainLayout = (LinearLayout) AIPaintingActivity
                                .getModelContainer(AIPaintingActivity.this).getChildAt(i).findViewById(R.id.lin_main);
                        RecyclerView modelRecyclerView;
                        if (mainLayout != null) {
                            modelRecyclerView = (RecyclerView) mainLayout.findViewById(R.id.rv_model);
                        } else {
                            modelRecyclerView = null;
                        }
                        NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecyclerView.getAdapter();
                        adapter.setSelectedModel(AIPaintingActivity.getSelectedModel(AIPaintingActivity.this));
                        int position = adapter.getPosition(AIPaintingActivity.getSelectedModel(AIPaintingActivity.this));
                        // A position above 0 is scrolled into view 130 px from the start. Position
                        // 0 or below goes to the top.
                        if (position > 0) {
                            ((LinearLayoutManager) modelRecyclerView.getLayoutManager())
                                    .scrollToPositionWithOffset(position, 130);
                        } else {
                            modelRecyclerView.scrollToPosition(0);
                        }
                    }
                }
                if (AIPaintingActivity.getSelectedModel(AIPaintingActivity.this) != null) {
                    // loraGroups is rebuilt from allLoraGroups on every applied combination.
                    // Groups with no matching LoRA are left out, so group indexes can differ from
                    // allLoraGroups. A model with an empty version matches nothing and leaves
                    // loraGroups empty.
                    List<List<LoraInfo>> groups = AIPaintingActivity.this.loraGroups;
                    if (groups != null) {
                        groups.clear();
                    }
                    // keep only the LoRAs that match the selected model's version
                    for (int i = 0; i < AIPaintingActivity.this.allLoraGroups.size(); i++) {
                        List<LoraInfo> matched = new ArrayList<>();
                        for (int j = 0; j < AIPaintingActivity.this.allLoraGroups.get(i).size(); j++) {
                            LoraInfo loraInfo = AIPaintingActivity.this.allLoraGroups.get(i).get(j);
                            if (!TextUtils.isEmpty(AIPaintingActivity.getSelectedModel(AIPaintingActivity.this).getModelVersion())
                                    && AIPaintingActivity.getSelectedModel(AIPaintingActivity.this).getModelVersion()
                                    .equals(loraInfo.getModelVersion())) {
                                matched.add(loraInfo);
                            }
                        }
                        if (matched.size() > 0) {
                            AIPaintingActivity.this.loraGroups.add(matched);
                        }
                    }
                }
                if (AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this) != null
                        && AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this) != null) {
                    // The selection is cleared even when the combination carries no LoRA list, so
                    // such a combination ends with nothing selected.
                    AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).clear();
                }
                if (dto.getLora() != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(dto.getLora());
                        // Every entry needs integer "id" and "rate" fields. getInt throws on the
                        // first bad entry, and because ids are only applied after this loop
                        // finishes, one bad entry discards the whole list.
                        if (jsonArray.length() > 0) {
                            List<String> ids = new ArrayList<>();
                            List<String> rates = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ids.add(String.valueOf(jsonObject.getInt("id")));
                                rates.add(String.valueOf(jsonObject.getInt("rate")));
                            }
                            if (!ids.isEmpty() && !rates.isEmpty()) {
                                for (int i = 0; i < ids.size(); i++) {
                                    String loraId = ids.get(i);
                                    if (loraId != null) {
                                        // Only LoRAs still in the version-filtered loraGroups can
                                        // be selected; ids not found there are dropped silently.
                                        // Index i pairs each id with the rate read in the same
                                        // pass.
                                        for (int g = 0; g < AIPaintingActivity.this.loraGroups.size(); g++) {
                                            for (int n = 0; n < AIPaintingActivity.this.loraGroups.get(g).size(); n++) {
                                                LoraInfo loraInfo = AIPaintingActivity.this.loraGroups.get(g).get(n);
                                                if (loraInfo != null) {
                                                    String id = loraInfo.getId();
                                                    if (id != null && loraId.equals(id)
                                                            && AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this) != null) {
                                                        // A repeated id keeps the first entry and its rate;
                                                        // later duplicates are skipped.
                                                        boolean exists = false;
                                                        for (int k = 0; k < AIPaintingActivity
                                                                .getSelectedLoras(AIPaintingActivity.this).size(); k++) {
                                                            if (AIPaintingActivity.isSameString(AIPaintingActivity.this,
                                                                    ((LoraInfo) AIPaintingActivity
                                                                    .getSelectedLoras(AIPaintingActivity.this).get(k))
                                                                    .getId(), id)) {
                                                                exists = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!exists) {
                                                            // The selection holds a new LoraInfo built from the
                                                            // group entry, carrying this combination's rate as a
                                                            // string.
                                                            LoraInfo selected = new LoraInfo(loraInfo);
                                                            selected.setLoraRate(rates.get(i));
                                                            AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this)
                                                                    .add(selected);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            SelectLoraHolderAdapter adapter = AIPaintingActivity.this.selectLoraAdapter;
                            if (adapter != null) {
                                adapter.setDatas(AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this));
                            }
                            if (AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this) != null) {
                                AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this).notifyDataSetChanged();
                            }
                            // Every child of the LoRA container must be a RecyclerView whose
                            // adapter is a NewPaintingLoraAdapter, or this cast throws.
                            int childCount = AIPaintingActivity.getLoraContainer(AIPaintingActivity.this).getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                ((NewPaintingLoraAdapter) ((RecyclerView) AIPaintingActivity
                                        .getLoraContainer(AIPaintingActivity.this).getChildAt(i)).getAdapter())
                                        .notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // an unreadable LoRA list leaves the selection empty
                    }
                }
                // Set and announced even when the model or LoRA JSON could not be read.
                AIPaintingActivity.setCombinationApplied(AIPaintingActivity.this, true);
                AIPaintingActivity.onCombinationApplied(AIPaintingActivity.this);
            }

            @Override
            public void onLoaded(List<CreateCombinationsInfo.ObjDTO> list) {
            }
        });
        seedDialog = new SeedDialog(this, "\u968f\u673a\u79cd\u5b50",
                "\t\t\t\t\u60a8\u53ef\u901a\u8fc7\u968f\u673a\u79cd\u5b50\u56fa\u5b9a\u753b\u4f5c\u4e2d\u4e3b\u8981\u5143\u7d20\uff0c\u4f7f\u7528\u76f8\u540c\u7684\u968f\u673a\u79cd\u5b50\u4f5c\u753b\uff0c\u53ef\u5fae\u8c03\u5173\u952e\u8bcd\u4f7f\u5f97\u753b\u4e2d\u4eba\u7269\u3001\u4e3b\u8981\u5143\u7d20\u4e0d\u53d8\u7684\u60c5\u51b5\u4e0b\uff0c\u5fae\u8c03\u51fa\u56fe\uff0c\u5982\u5728\u63cf\u8ff0\u8bcd\u4e5f\u76f8\u540c\u7684\u60c5\u51b5\u4e0b\uff0c\u6bcf\u6b21\u5236\u4f5c\u90fd\u4f1a\u51fa\u540c\u4e00\u5f20\u56fe\u54e6~\n\u4f7f\u7528\u65b9\u6cd5\uff1a\n\t\t\t\t1\u3001\u53ef\u4ee5\u8f93\u5165\u4efb\u610f\u6570\u5b57\u56fa\u5b9a\u968f\u673a\u79cd\u5b50\uff0c\u786e\u5b9a\u753b\u4f5c\u521d\u59cb\u72b6\u6001\uff0c\u5982\uff1a01\n\t\t\t\t2\u3001\u6bcf\u6b21\u753b\u4f5c\u5e26\u5165\u540c\u6837\u7684\u968f\u673a\u79cd\u5b50\uff0c\u5fae\u8c03\u5173\u952e\u8bcd\u5373\u53ef\u51fa\u7ec4\u56fe\u4e86\u54e6~");
        captchaDialog = new CaptchaDialog(this, new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onVerified() {
                AIPaintingActivity.getCaptchaDialog(AIPaintingActivity.this).dismiss();
                // A passed captcha resets both painting counters, stores the check time in epoch
                // milliseconds, and clears the stored words.
                AppPrefs.getInstance().putInt("PaintingNumber", 0);
                AppPrefs.getInstance().putInt("PaintingNumberSAME", 0);
                AppPrefs.getInstance().putString("PROVING_TIME", String.valueOf(System.currentTimeMillis()));
                AppPrefs.getInstance().putString("PROVING_WORDS", null);
                AIPaintingActivity.setVerified(AIPaintingActivity.this, true);
                // Replays a click on the create button so creation continues without another tap.
                if (AIPaintingActivity.getCreateLayout(AIPaintingActivity.this) != null) {
                    AIPaintingActivity.getCreateLayout(AIPaintingActivity.this).performClick();
                }
            }
        });
        // The spinner is filled only when options exist, with the first option selected. Otherwise
        // selectedOption is left as it was.
        if (ServerConfig.spinnerOptions.size() > 0) {
            selectedOption = ServerConfig.spinnerOptions.get(0);
            optionSpinner.setItems(ServerConfig.spinnerOptions);
            optionSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                    AIPaintingActivity.setSelectedOption(AIPaintingActivity.this, parent.getItemAt(position).toString());
                }
            });
        }
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_18);
        // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL (8388611 + 16).
        seedEdit.setGravity(8388627);
        // The start padding uses dp_24 while the other three sides use dp_18.
        seedEdit.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_24), dimensionPixelSize,
                dimensionPixelSize, dimensionPixelSize);
        stepsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AIPaintingActivity.getStepsText(AIPaintingActivity.this).setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        cfgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AIPaintingActivity.getCfgText(AIPaintingActivity.this).setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        describePop = new RanndomDescribePop(this);
        // The saved behavior is restored only when its JSON is non-empty and MAKE_RECORD is true;
        // otherwise behaviorInfo is left as it was.
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getString("PAINTING_BEHAVIOR"))
                && AppPrefs.getInstance().getBoolean("MAKE_RECORD")) {
            String behaviorJson = AppPrefs.getInstance().getString("PAINTING_BEHAVIOR");
            behaviorInfo = new Gson().fromJson(behaviorJson, PaintingBehaviorInfo.class);
        }
        upscaleSwitch.setOnISwitchOnClickListener(new ISwitch.b_2() {
            @Override
            public void close() {
                AIPaintingActivity.setUpscaleEnabled(AIPaintingActivity.this, false);
                // 0 is View.VISIBLE. The badge is set to GONE (8) only after the 150 ms
                // shrink-and-fade ends, so it animates out before leaving the layout.
                if (AIPaintingActivity.getUpscaleBadge(AIPaintingActivity.this).getVisibility() == 0) {
                    AIPaintingActivity.getUpscaleBadge(AIPaintingActivity.this).animate().scaleX(0.8F).scaleY(0.8F)
                            .alpha(0.0F).setDuration(150L).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            AIPaintingActivity.getUpscaleBadge(AIPaintingActivity.this).setVisibility(8);
                        }
                    }).start();
                }
                // With upscaling off, the hint text depends on the detail switch; it stays empty
                // when detail mode is off.
                if (AIPaintingActivity.isDetailModeOn(AIPaintingActivity.this)) {
                    AIPaintingActivity.getUpscaleHintText(AIPaintingActivity.this)
                            .setText("(\u751f\u6210\u66f4\u591a\u7684\u903c\u771f\u7ec6\u8282,\u9700\u8981\u66f4\u957f\u65f6\u95f4)");
                } else {
                    AIPaintingActivity.getUpscaleHintText(AIPaintingActivity.this).setText("");
                }
                AIPaintingActivity.getUpscaleState(AIPaintingActivity.this).setIsOpen(Boolean.FALSE);
                AIPaintingActivity.getUpscalePanel(AIPaintingActivity.this).setBackgroundResource(R.drawable.meihua_bg2);
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        // VibrationEffect needs API 26, so older devices get no feedback. -1 is
                        // VibrationEffect.DEFAULT_AMPLITUDE. Closing buzzes for 5 ms and opening
                        // for 10 ms.
                        VibrationEffect effect = VibrationEffect.createOneShot(5L, -1);
                        ((Vibrator) AIPaintingActivity.this.getSystemService("vibrator")).vibrate(effect);
                    }
                } catch (Exception e) {
                    // vibration is optional feedback
                }
            }

            @Override
            public void open() {
                AIPaintingActivity.setUpscaleEnabled(AIPaintingActivity.this, true);
                AIPaintingActivity.getUpscaleHintText(AIPaintingActivity.this)
                        .setText("(\u9ad8\u6e05\u653e\u5927\u751f\u6210\u7684\u56fe\u7247)");
                // The badge is reset to 0.8 scale and alpha 0 before it animates to full size over
                // 200 ms, so each open starts from the same state.
                AIPaintingActivity.getUpscaleBadge(AIPaintingActivity.this).setVisibility(0);
                AIPaintingActivity.getUpscaleBadge(AIPaintingActivity.this).setScaleX(0.8F);
                AIPaintingActivity.getUpscaleBadge(AIPaintingActivity.this).setScaleY(0.8F);
                AIPaintingActivity.getUpscaleBadge(AIPaintingActivity.this).setAlpha(0.0F);
                AIPaintingActivity.getUpscaleBadge(AIPaintingActivity.this).animate().scaleX(1.0F).scaleY(1.0F)
                        .alpha(1.0F).setDuration(200L).start();
                AIPaintingActivity.getUpscaleState(AIPaintingActivity.this).setIsOpen(Boolean.TRUE);
                AIPaintingActivity.getUpscalePanel(AIPaintingActivity.this).setBackgroundResource(R.drawable.meihua_bg);
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        VibrationEffect effect = VibrationEffect.createOneShot(10L, -1);
                        ((Vibrator) AIPaintingActivity.this.getSystemService("vibrator")).vibrate(effect);
                    }
                } catch (Exception e) {
                    // vibration is optional feedback
                }
            }
        });
        // The notice list always has at least one entry, so one of the two branches below runs.
        // The default is added to the shared static list, so it stays for later screens.
        if (AppConfig.noticeTexts.size() <= 0) {
            AppConfig.noticeTexts.add("\u7981\u6b62\u4f7f\u7528\u6b64\u529f\u80fd\u4ece\u4e8b\u8fdd\u6cd5\u6d3b\u52a8\u54e6");
        }
        noticeBanner.setDatas(AppConfig.noticeTexts);
        // More than one notice scrolls in the banner. Exactly one is shown as plain text with the
        // banner hidden.
        if (AppConfig.noticeTexts.size() > 1) {
            noticeText.setVisibility(8);
            noticeBanner.setVisibility(0);
            noticeBanner.start();
        } else if (AppConfig.noticeTexts.size() == 1) {
            noticeText.setVisibility(0);
            noticeBanner.setVisibility(8);
            noticeText.setText(AppConfig.noticeTexts.get(0));
        }
        updateNumberReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        // The receiver refreshes the free-use count whenever this action is broadcast.
        registerReceiver(updateNumberReceiver, filter);
        loraSortPop = new LoraSortPop(this, this);
        modelSortPop = new ModelSortPop(this, this);
        pointsDialog = new PointsDialog(this);
        modelSearchPop = new ModelSearchPop(this, this);
        loraSearchPop = new LoraSearchPop(this, this);
        randomThemePop = new RandomThemePop(this, this);
        actionProgressDialog = new ActionProgressDialog(this);
        // LoRA info is prepared before editing styles are generated, on a pool thread and not the
        // UI thread.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AIPaintingActivity.prepareLoraInfo(AIPaintingActivity.this);
                AIPaintingActivity.generateEditingStyles(AIPaintingActivity.this);
            }
        });
        // After 15000 ms (15 s), if no model groups have loaded, the hint toast is shown. The flag
        // limits it to one showing, and the toast runs on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AIPaintingActivity.isLoadHintShown(AIPaintingActivity.this)
                        && AIPaintingActivity.this.modelGroups.isEmpty()) {
                    AIPaintingActivity.setLoadHintShown(AIPaintingActivity.this, true);
                    AIPaintingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp("\u90e8\u5206\u6570\u636e\u52a0\u8f7d\u4e2d\uff0c\u60a8\u53ef\u4ee5\u5148\u5c1d\u8bd5\u57fa\u672c\u529f\u80fd");
                        }
                    });
                }
            }
        }, 15000L);
        // defaultProgress is a fraction scaled to a percentage, e.g. 0.75 gives 75. The cast
        // truncates, so 0.755 gives 75.
        percentSeekBar.setProgress((int) (AppConfig.defaultProgress * 100.0));
        eraseLoadingDialog = new LoadingDialog2(this, "\u6b63\u5728\u62b9\u9664,\u8bf7\u7a0d\u5019~", false, false, false);
        loraGuideDialog = new LoraGuideDialog(this, getString(R.string.lora_usr_msg), 0.6);
        (picturePopup = new ImageSourcePopup(this)).setClickListener(this);
        (imageSourcePopup = new ImageSourcePopup(this)).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_alumselect: {
                        ImageSourcePopup popup = AIPaintingActivity.this.imageSourcePopup;
                        if (popup != null) {
                            popup.hide();
                        }
                        // Album picks use request code 262 with select mode 0. Exactly one image
                        // is picked, with no crop.
                        ImagePicker.getInstance().setOutputPath("").setMultiMode(false).setShowCamera(true)
                                .setCrop(false).setSaveRectangle(true).setSelectLimit(1).setShowImages(true)
                                .setSelectMode(0).setImageLoader(new GlideImageLoader())
                                .start(AIPaintingActivity.this, 262, null);
                        break;
                    }
                    case R.id.tv_camera: {
                        ImageSourcePopup popup = AIPaintingActivity.this.imageSourcePopup;
                        if (popup != null) {
                            popup.hide();
                        }
                        // The camera result comes back under request code 263.
                        Intent intent = new Intent(AIPaintingActivity.this, CameraActivity.class);
                        intent.putExtra("extra_camera_id", 0);
                        intent.putExtra("extra_show_outline", false);
                        AIPaintingActivity.this.startActivityForResult(intent, 263);
                        break;
                    }
                    case R.id.tv_cancel: {
                        ImageSourcePopup popup = AIPaintingActivity.this.imageSourcePopup;
                        if (popup != null) {
                            popup.hide();
                        }
                        break;
                    }
                    case R.id.tv_painting: {
                        ImageSourcePopup popup = AIPaintingActivity.this.imageSourcePopup;
                        if (popup != null) {
                            popup.hide();
                        }
                        // Same request code 262 as the album pick, but with select mode 1.
                        ImagePicker.getInstance().setOutputPath("").setMultiMode(false).setShowCamera(true)
                                .setCrop(false).setSaveRectangle(true).setSelectLimit(1).setShowImages(true)
                                .setSelectMode(1).setImageLoader(new GlideImageLoader())
                                .start(AIPaintingActivity.this, 262, null);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // VIP users start at speed level 0 (fast) and everyone else at level 1 (standard). A lower
        // level means the faster speed.
        if (UserSessionManager.isVip()) {
            normalSpeedIcon.setVisibility(8);
            fastSpeedIcon.setVisibility(0);
            speedText.setText("(\u5236\u4f5c\u901f\u5ea6:\u66f4\u5feb)");
            speedLevel = 0;
            normalSpeedLayout.setSelected(false);
            fastSpeedLayout.setSelected(true);
        } else {
            normalSpeedIcon.setVisibility(0);
            fastSpeedIcon.setVisibility(8);
            speedText.setText("(\u5236\u4f5c\u901f\u5ea6:\u6807\u51c6)");
            speedLevel = 1;
            normalSpeedLayout.setSelected(true);
            fastSpeedLayout.setSelected(false);
        }
        // 22 is the gap between shape items in the horizontal list.
        shapeRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(22));
        shapeRecycler.setAdapter(shapeAdapter);
        setupRecyclerView(shapeRecycler);
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(MineScrollView view, int x, int y, int oldX, int oldY) {
                // A scroll of more than 10 px closes the result views, unless either prompt field
                // has focus, so scrolling while typing leaves them open.
                if (Math.abs(y - oldY) > 10) {
                    View currentFocus = AIPaintingActivity.this.getCurrentFocus();
                    if (currentFocus != null && (currentFocus == AIPaintingActivity.getPromptEdit(AIPaintingActivity.this)
                            || currentFocus == AIPaintingActivity.getNegativePromptEdit(AIPaintingActivity.this))) {
                        return;
                    }
                    AIPaintingActivity.dismissResultViews(AIPaintingActivity.this);
                }
            }
        });
        successDialog = new PaintingStatusDialog(this,
                "\u753b\u4f5c\u5236\u4f5c\u6210\u529f\uff0c\u8bf7\u524d\u5f80\u5386\u53f2\u8bb0\u5f55\u4e2d\u67e5\u770b",
                false, false, true, new PaintingStatusDialog.OnLookListener() {
            @Override
            public void onLook() {
                // The picture goes to the next screen through PaintingCache as a one-item list,
                // not as an intent extra.
                Intent intent = new Intent(AIPaintingActivity.this, UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> pictures = new ArrayList<>();
                pictures.add(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this));
                PaintingCache.getInstance().setPictures(pictures);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                intent.putExtra("FREE_LOOK", true);
                AIPaintingActivity.this.startActivity(intent);
            }
        }, 0, null);
        paintingsMsgDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true,
                new PaintingStatusDialog.OnButtonListener() {
            @Override
            public void onConfirm() {
                // Either button marks the message as handled.
                AIPaintingActivity.this.paintingsMsgHandled = true;
            }

            @Override
            public void onCancel() {
                AIPaintingActivity.this.paintingsMsgHandled = true;
            }
        });
        backstageHintDialog = new ProgressHintDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        (payOrAdDialog = new PayOrAdDialog(this)).setClickListener(this);
        queueDialog = new CommonDialog(this, "\u63d0\u793a", "\u5f53\u524d\u6392\u961f\u4eba\u6570", new ActionCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onDismiss() {
            }
        });
        promptEdit.setOnPasteCallback(new PasteEditText.PasteCallback() {
            @Override
            public void onPaste() {
                // Pasting non-empty clipboard text switches random mode off. An empty paste leaves
                // it as it was.
                String clipText = AppUtils.getClipboardText(AIPaintingActivity.this);
                if (!TextUtils.isEmpty(clipText)) {
                    AIPaintingActivity.setRandomEnabled(AIPaintingActivity.this, false);
                }
            }
        });
        promptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (AIPaintingActivity.getPromptEdit(AIPaintingActivity.this) != null
                        && AIPaintingActivity.getPromptCountText(AIPaintingActivity.this) != null) {
                    int length = AIPaintingActivity.getPromptEdit(AIPaintingActivity.this).getText().toString().length();
                    // The counter shows the length against 2000; no limit is enforced here.
                    AIPaintingActivity.getPromptCountText(AIPaintingActivity.this).setText(length + "/2000");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        negativePromptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (AIPaintingActivity.getNegativeCountText(AIPaintingActivity.this) != null
                        && AIPaintingActivity.getNegativePromptEdit(AIPaintingActivity.this) != null) {
                    int length = AIPaintingActivity.getNegativePromptEdit(AIPaintingActivity.this).getText().toString()
                            .length();
                    // The negative prompt counter shows the length against 1500; no limit is
                    // enforced here.
                    AIPaintingActivity.getNegativeCountText(AIPaintingActivity.this).setText(length + "/1500");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // finish() does not stop this method, so the rest of the setup still runs after a missing
        // user is reported.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
        new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        }.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        // 0 is RecyclerView.HORIZONTAL, not reversed.
        CenterLayoutManager manager = centerLayoutManager = new CenterLayoutManager(this, 0, false);
        shapeRecycler.setLayoutManager(manager);
        if (getIntent() != null) {
            String stringExtra = getIntent().getStringExtra("ORIGINAL_PATH");
            originalPath = stringExtra;
            // The doodle view is only set up when an original path was passed. Source and result
            // come from separate decodes of the same path, with 1000 by 1000 bounds.
            if (stringExtra != null) {
                // The list argument is a fresh, empty ArrayList on each call.
                sourceBitmap = BitmapUtils.decodeFileScaleList(stringExtra, 1000, 1000, new ArrayList<>());
                resultBitmap = BitmapUtils.decodeFileScaleList(originalPath, 1000, 1000, new ArrayList<>());
                setupDoodleView();
            }
        }
    }
}
