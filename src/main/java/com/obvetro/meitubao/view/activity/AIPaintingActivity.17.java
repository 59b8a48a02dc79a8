package com.obvetro.meitubao.view.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.PaintingBehaviorInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.NetworkException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.MineScrollView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.core.Doodle;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleShapeStyle;
import com.makeramen.roundedimageview.RoundedImageView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener,
        DoodleView.DoodleListener, LoraSortPop.SelectListener,
        LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener,
        RandomThemePop.DismissListener, com.obvetro.meitubao.connect.MessageListener {

    public EditText inputEditText;
    public int currentPosition;
    public AIFunctionInfo aiFunctionInfo;
    public AdProgressDialog adProgressDialog;
    public ModelInfo selectedModel;
    public Animation blinkAnimation;
    public ConstraintLayout modelLayout;
    public String searchKeyword;
    public PaintingBehaviorInfo behaviorInfo;
    public ISwitch advancedSwitch;
    public GridLayoutManager gridLayoutManager;
    public ImageView previewImageView;
    public String imagePath;
    public ImageView closeButton;
    public DoodleController doodleController;
    public MineScrollView scrollView;
    public RecyclerView functionRecycler;
    public PasteEditText promptEditText;
    public TextView modelNameText;
    public TextView titleText;
    public ConstraintLayout contentLayout;
    public ModelInfo lastModel;
    public TextView priceText;
    public ConstraintLayout sideLayout;
    public PaintingStatusDialog paintingStatusDialog;
    public ConstraintLayout controlsLayout;
    public ConstraintLayout niceLayout;
    public int scrollOffset;
    public TextView loraNameText;
    public ConstraintLayout daubLayout;
    public ConstraintLayout adContainer;
    public TextView noteText;
    public ConstraintLayout extraLayout;
    public Bitmap sourceBitmap;
    public LinearLayout modelContainer;
    public ConstraintLayout faceSwapLayout;
    public ConstraintLayout simplifyLayout;
    public ConstraintLayout gradientLayout;
    public NewPaintingModelAdapter modelAdapter;
    public ConstraintLayout batchPanel;
    public String modelKey;
    public RecyclerView modelRecycler;
    public ConstraintLayout colorPanel;
    public TextView loraCountText;
    public String taskId;
    public ConstraintLayout loraLayout;
    public ConstraintLayout ratioLayout;
    public TextView chooseRatioText;
    public TextView statusText;
    public CenterLayoutManager centerLayoutManager;
    public ConstraintLayout codeImageLayout;
    public ConstraintLayout rootLayout;
    public ConstraintLayout advancedLayout;
    public TextView seedText;
    public SeedDialog seedDialog;
    public RoundedImageView uploadImageView;
    public ConstraintLayout uploadLayout;
    public TextView sizeText;
    public TextView countText;
    public ConstraintLayout promptLayout;
    public TextView stepsText;
    public TextView scaleText;
    public ConstraintLayout negativePromptLayout;
    public ConstraintLayout seedLayout;
    public ImageView clearImageView;
    public ImageView randomImageView;
    public ConstraintLayout sizeLayout;
    public ImageView helpImageView;
    public ImageView arrowImageView;
    public View maskView;
    public ISwitch toggleSwitch;
    public LinearLayout tabContainer;
    public EditText negativePromptEditText;
    public RepairedPIC repairedPic;
    public String selectedModelId;
    public ImageView backImageView;
    public String functionName;
    public FunctionAdapter functionAdapter;
    public String styleName;
    public boolean isExtend;
    public String prompt;
    public final int requestCodePick;
    public final int requestCodeCrop;
    public final int requestCodeCamera;
    public final int requestCodeMask;
    public final int requestCodeLora;
    public boolean isShowingDialog;
    public int queryCount;
    public int maxLoraCount;
    public String subject;
    public boolean isExternal;
    public boolean isDrawPicture;
    public int wbWidth;
    public List<ShapeItem> shapeItems;
    public int lastSelectedIndex;
    public boolean isSimplify;
    public ShapeAdapter shapeAdapter;
    public Bitmap resultBitmap;
    public boolean isUploading;
    public boolean isGenerating;
    public List<LoraInfo> collectedLoras;
    public String modelVersion;
    public int ratioWidth;
    public int ratioHeight;
    public String taskKey;
    public final int defaultWidth;
    public final int defaultHeight;
    public ArrayAdapter arrayAdapter;
    public List<ImageView> dotViews;
    public List<DetailsInfo> detailsList;
    public boolean isLoraLoaded;
    public String baseModelId;

    public interface ModelClickListener {
        void onModelClick(View view, RectF viewPosition, ModelInfo modelInfo);
    }

    public interface FinishCallback {
        void onFinish();
    }

    /**
     * A label with boxed start and end values. The getters return the fields unchanged, so a null
     * start or end passes straight through.
     */
    public class ShapeItem {
        public String label;
        public Integer start;
        public Integer end;

        public ShapeItem(String label, Integer start, Integer end) {

            this.label = label;
            this.start = start;
            this.end = end;
        }

        public Integer getStart() {
            return start;
        }

        public Integer getEnd() {
            return end;
        }

        public String getLabel2() {
            return label;
        }
    }

    // Shape that neither configures the paint nor draws anything
    public class EmptyShapeStyle implements DoodleShapeStyle {
        public EmptyShapeStyle() {}

        @Override
        public void config(DoodleItem item, Paint paint) {}

        @Override
        public void draw(Canvas canvas, Doodle doodle) {}

        @Override
        public DoodleShapeStyle copy() {
            // This style holds no state, so returning the same instance serves as the copy.
            return this;
        }
    }

    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;
        public ImageView shapeIv;
        public TextView label;
        public ConstraintLayout shapeLayout;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            shapeIv = itemView.findViewById(R.id.iv_shape);
            label = itemView.findViewById(R.id.tv);
            shapeLayout = itemView.findViewById(R.id.cli_shape);
        }
    }

    public class FunctionHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public FunctionHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_icon);
            name = v.findViewById(R.id.tv_name);
        }
    }

    /**
     * Dismissing the random theme pop triggers nothing here.
     */
    @Override
    public void onDismiss() {}

    public final void fetchLoraList() {
        // Runs on the thread pool because both the cache parse and the network requests block.
        // Results reach the screen only through refreshLoraList and the handler.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<LoraInfo> list = new ArrayList<>();
                try {
                    String json = ResourceFileConfig.getLoraList();
                    if (!TextUtils.isEmpty(json)) {
                        JSONArray array = new JSONArray(json);
                        // The cache is rewritten with the re-serialised array. This only happens
                        // once the text has parsed as a JSON array.
                        ResourceFileConfig.setLoraList(array.toString());
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws if an entry is not an object, which ends the
                            // loop at that entry. Missing keys become empty strings through
                            // optString.
                            JSONObject jsonObject = array.getJSONObject(i);
                            list.add(new LoraInfo(jsonObject.optString("imageUrl"),
                                    jsonObject.optString("tagName"), jsonObject.optString("id"),
                                    jsonObject.optString("loraRate"), jsonObject.optString("loraDescription"),
                                    jsonObject.optString("show_row"), jsonObject.optString("hot"),
                                    jsonObject.optString("show_order"), jsonObject.optString("loraTag"),
                                    jsonObject.optString("tagType"), jsonObject.optString("activateWord"),
                                    jsonObject.optString("latest"), jsonObject.optString("style"),
                                    jsonObject.optString("modelVersion")));
                        }
                        // The cached list is shown first and the network list below may replace
                        // it, so refreshLoraList can run twice in one call.
                        refreshLoraList(list);
                    }
                } catch (JSONException e) {
                    // On a parse failure the handler gets message 292 and the cached list is not
                    // shown. Entries already added to list stay, though, and still feed the
                    // version check below.
                    handler.sendEmptyMessage(292);
                }

                // Check whether the cached list holds loras of every base model version
                boolean hasSdxl = false;
                for (LoraInfo info : list) {
                    if (versionMatches(info.getModelVersion(), "SDXL")) {
                        hasSdxl = true;
                        break;
                    }
                }
                boolean hasMidjourney = false;
                for (LoraInfo info : list) {
                    if (versionMatches(info.getModelVersion(), "MIDJOURNEY")) {
                        hasMidjourney = true;
                        break;
                    }
                }
                boolean hasDalle = false;
                for (LoraInfo info : list) {
                    if (versionMatches(info.getModelVersion(), "DALLE")) {
                        hasDalle = true;
                        break;
                    }
                }
                // An empty list (no cache, empty text, or a failure on the first entry) counts as
                // missing every version, so missingVersion is true.
                boolean missingVersion = !(hasSdxl && hasMidjourney && hasDalle);
                try {
                    // A non-null result here is shown as is, whatever missingVersion says.
                    List<LoraInfo> loras = MeituApi.getInstance().requestLoraList("");
                    if (loras == null) {
                        if (missingVersion) {
                            // This second request is made only when the first returned null and
                            // the cached list lacked a version. If the cache held all three
                            // versions, a null first result leaves the cached list as the last one
                            // shown.
                            loras = MeituApi.getInstance().requestLoraList("1589101373");
                        }
                        if (loras != null) {
                            refreshLoraList(loras);
                        }
                    } else {
                        refreshLoraList(loras);
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
