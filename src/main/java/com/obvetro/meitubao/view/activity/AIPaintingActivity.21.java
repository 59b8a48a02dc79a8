package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.AICodeInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.LoraGuideDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleShape;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener,
        DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener,
        ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener,
        RandomThemePop.DismissListener, MessageListener {
    public ConstraintLayout enhanceLayout;
    public ConstraintLayout emptyLayout;
    public UpdateNumberBroadcast updateNumberReceiver;
    public ConstraintLayout topLayout;
    public ConstraintLayout aiCodeLayout;
    public RecyclerView codeList;
    public LoraSortPop loraSortPop;
    public ConstraintLayout hideLayout;
    public ModelSearchPop modelSearchPop;
    public ConstraintLayout collectModelLayout;
    public CommonDialog commonDialog;
    public String prompt;
    public NewPaintingLoraAdapter loraAdapter;
    public TextView countLabel;
    public ConstraintLayout rootLayout;
    public ImageView arrowIcon;
    public LoraGuideDialog loraGuideDialog;
    public Bitmap sourceBitmap;
    public CenterLayoutManager centerLayoutManager;
    public ImageView faceEditorImage;
    public TextView titleText;
    public ConstraintLayout bottomPanel;
    public int lastSelectedIndex;
    public ConstraintLayout imageLayout;
    public int columnCount;
    public ConstraintLayout gradientLayout;
    public NiceSpinner samplingSpinner;
    public TextView statusText;
    public Bitmap maskBitmap;
    public ConstraintLayout batchPanel;
    public ConstraintLayout denoiseLayout;
    public TextView correlationLabel;
    public TextView ratioText;
    public ConstraintLayout taskLayout;
    public ConstraintLayout contentLayout;
    public TextView costText;
    public ConstraintLayout negativeBoxLayout;
    public ConstraintLayout generateButton;
    public ImageView loraUserImage;
    public ConstraintLayout albumLayout;
    public ISwitch toggleSwitch;
    public ConstraintLayout bottomLayout;
    public KeyWordAiInputView keywordInput;
    public LayoutInflater inflater;
    public ConstraintLayout advancedLayout;
    public ConstraintLayout faceLayout;
    public final int maxCount;
    public String faceSwapPath;
    public int selectedIndex;
    public String aiPrompt;
    public final int firstTabIndex;
    public final int secondTabIndex;
    public final int pageSize;
    public List<ModelInfo> modelInfoList;
    public String batchText;
    public final String defaultCostPoints;
    public final int maxLoraCount;
    public List<List<LoraInfo>> allLoraGroups;
    public List<LoraInfo> allLoras;
    public List<DetailsInfo> detailsList;
    public ShapeAdapter shapeAdapter;
    public ExtendAdapter extendAdapter;
    public boolean clearSearchFlag;
    public boolean sizeGuideShown;
    public List<LoraInfo> selectedLoras;
    public String currentPrompt;
    public int generateCount;
    public int stylizeValue;
    public int lastGenerateCount;
    public String sameId;
    public final int colorCount;
    public final int cropRequestCode;
    public String symmetrySuffix;
    public String styleName;

    public class GenerateTask implements Runnable {
        public String controlNetMsg = null;
        public String maskType = null;

        /**
         * The message and mask type are pushed into the selected function here, when the task is
         * created, so anything that reads that function before run() already sees them.
         */
        public GenerateTask(String controlNetMsg, String maskType) {
            if (getSelectedFunction(AIPaintingActivity.this) != null) {
                getSelectedFunction(AIPaintingActivity.this).setControlNeMsg(controlNetMsg);
                getSelectedFunction(AIPaintingActivity.this).setMaskType(maskType);
            }
            this.controlNetMsg = controlNetMsg;
            this.maskType = maskType;
        }

        @Override
        public void run() {
            // More than one image costs diamonds for every extra image
            if (getImageCount(AIPaintingActivity.this) > 1 && UserSessionManager.getCurrentUser().getDiamonds() < (getImageCount(AIPaintingActivity.this) - 1) * AppConfig.maxRewardTimes) {
                // PAY_TYPE 1 opens the pay page. The order source is "DALLE制作" only when a current
                // model exists and its version matches "DALLE"; otherwise it is "制作多张".
                Intent intent = new Intent(AIPaintingActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                if (getCurrentModel(AIPaintingActivity.this)!=null) {
                    if (isSameModelVersion(AIPaintingActivity.this, getCurrentModel(AIPaintingActivity.this).getModelVersion(),"DALLE")) {
                        intent.putExtra("extra_order_from","DALLE制作");
                    } else {
                        intent.putExtra("extra_order_from","制作多张");
                    }
                }else {
                    intent.putExtra("extra_order_from","制作多张");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                return;
            }

            // Loading is posted with runOnUiThread so it reaches the UI thread whichever thread
            // runs this task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading(AIPaintingActivity.this);
                }
            });
            try {
                setControlNetType(AIPaintingActivity.this, getSelectedFunction(AIPaintingActivity.this).getControlNetType());
                // The selected list is rebuilt from the lora list each time, skipping entries it
                // already holds. The copy gets the same entries and is used only to build the JSON
                // below, so trimming it does not touch the selected list.
                getSelectedLoras(AIPaintingActivity.this).clear();
                setSelectedModelOf(AIPaintingActivity.this, getCurrentModel(AIPaintingActivity.this));
                List<LoraInfo> selectedLorasCopy=new ArrayList<>();
                for (int i = 0; i <getLoraListOf(AIPaintingActivity.this).size(); i++) {
                    if(!getSelectedLoras(AIPaintingActivity.this).contains(getLoraListOf(AIPaintingActivity.this).get(i))){
                        getSelectedLoras(AIPaintingActivity.this).add((LoraInfo) getLoraListOf(AIPaintingActivity.this).get(i));
                        selectedLorasCopy.add((LoraInfo) getLoraListOf(AIPaintingActivity.this).get(i));

                    }

                }


                // Newlines become spaces, so a multi-line prompt is sent as one line.
                prompt = getPromptInput(AIPaintingActivity.this).getText().toString().replace("\n", " ");
                symmetrySuffix = isSymmetryEnabled(AIPaintingActivity.this) ? "，symmetry" : "";

                String mModelFile = null;
                String mLoraFiles;
                String executePrompts = "";
                setNegativePrompt(AIPaintingActivity.this, getNegativeInputView(AIPaintingActivity.this).getText().toString());
                for (int i = 0; i < detailsList.size(); i++) {
                    // Each word is prefixed with a comma, so the result starts with one: details
                    // "a" and "b" give ",a,b". An empty list gives "".
                    executePrompts += "," + detailsList.get(i).getExecute_word();
                }
                try {
                    // A model id of 12 gives {"id":12}.
                    mModelFile = "{\"id\":" + getCurrentModel(AIPaintingActivity.this).getId() + "}";
                    // This produces, for example, [{"id":3,"rate":0.8},{"id":5,"rate":1}]. If
                    // anything throws, mLoraFiles is null rather than partial JSON.
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    int count = 0; // 用于计数处理的项目数
                    for (int i=0;i<selectedLorasCopy.size();i++) {
                        LoraInfo item=selectedLorasCopy.get(i);
                        sb.append("{\"id\":").append(item.getId())
                                .append(",\"rate\":").append(item.getLoraRate()).append("}");
                        if (i < selectedLorasCopy.size() - 1) {
                            sb.append(",");
                        }
                        count++;

                        // 每处理10项就强制GC
                        if (count % 10 == 0) {
                            // After the tenth entry, i is 9 and count is 10, so the first ten
                            // entries are removed and i drops to -1; the loop's i++ then brings it
                            // to 0, which is the eleventh original entry. The comma test above
                            // runs before this removal, so it still sees the full remaining size.
                            selectedLorasCopy.subList(0, count).clear(); // 释放内存
                            i -= count;
                            count = 0;
                            System.gc();
                        }
                    }

                    selectedLorasCopy.clear(); // 处理完毕彻底清空
                    mLoraFiles = sb.append("]").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    mLoraFiles = null;
                }

                boolean syncImage = getSelectedFunction(AIPaintingActivity.this) != null ? getSelectedFunction(AIPaintingActivity.this).getSyncImage() : false;


                setGenerateNumber(AIPaintingActivity.this, getImageCount(AIPaintingActivity.this));
                String samplingMethod = null;
                // Sampling way, seed, correlation and step are sent only for VIP users; for
                // everyone else samplingMethod stays null.
                if (UserSessionManager.isVip()) {
                    samplingMethod = "{\"samplingWay\":\"" + getSamplingWay(AIPaintingActivity.this) + "\",\"seed\":\"" + getSeedInput(AIPaintingActivity.this).getText().toString() + "\",\"correlation\":" + getCorrelationSeekBar(AIPaintingActivity.this).getProgress() + ",\"step\":" + getStepSeekBar(AIPaintingActivity.this).getProgress() + "}";
                }
                    // sameId is kept only when all of these hold: the repaired picture has a
                    // sameId, its description is non-empty, that description is more similar to
                    // the typed prompt than AppConfig.compressionQuality, and the picture has a
                    // userId other than the current user's. In every other case it is reset to
                    // null.
                    if (getRepairedPic(AIPaintingActivity.this) != null && !TextUtils.isEmpty(getRepairedPic(AIPaintingActivity.this).getSameId())) {
                        boolean isDescribeDissimilar = true;
                        if (!TextUtils.isEmpty(getRepairedPic(AIPaintingActivity.this).getDescribe())) {
                            DebugLog.info("当前相似度" + AppUtil.getStringSimilarity(getRepairedPic(AIPaintingActivity.this).getDescribe(), getPromptInput(AIPaintingActivity.this).getText().toString()));
                            double similarity = AppUtil.getStringSimilarity(getRepairedPic(AIPaintingActivity.this).getDescribe(), getPromptInput(AIPaintingActivity.this).getText().toString());
                            if (similarity > AppConfig.compressionQuality) {
                                isDescribeDissimilar = false;
                            }
                        }
                        if (!isDescribeDissimilar) {
                            if (TextUtils.isEmpty(getRepairedPic(AIPaintingActivity.this).getUserId()) || getRepairedPic(AIPaintingActivity.this).getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                                sameId = null;
                            } else {
                                sameId = getRepairedPic(AIPaintingActivity.this).getSameId();
                            }
                        } else {
                            sameId = null;
                        }
                    } else {
                        sameId = null;
                    }

                if (getRepairedPic(AIPaintingActivity.this) != null && getRepairedPic(AIPaintingActivity.this).getAiDescribe() != null && getRepairedPic(AIPaintingActivity.this).getDescribe().contains(prompt)) {
                    aiPrompt = getRepairedPic(AIPaintingActivity.this).getAiDescribe();
                }

                // The image is decoded at full size (inSampleSize 1) and re-encoded as a JPEG at
                // quality 80 under a timestamped name. On success, the image path points at that
                // copy. On any failure, the old path is kept.
                if (getImagePath(AIPaintingActivity.this) != null && new File(getImagePath(AIPaintingActivity.this)).exists()) {
                    try {
                        BitmapFactory.Options ops = new BitmapFactory.Options();
                        ops.inSampleSize = 1;
                        Bitmap original = BitmapFactory.decodeFile(getImagePath(AIPaintingActivity.this),ops);

                        File compressedFile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
                                "compressed_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(compressedFile);
                        original.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                        original.recycle();

                        // 更新路径指向压缩后的文件
                        setImagePath(AIPaintingActivity.this, compressedFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                System.gc();
                // Stylize progress is scaled to a fraction: a progress of 75 is sent as 0.75.
                String[] ids = MeituApi.getInstance().textToImage(AIPaintingActivity.this, aiPrompt + prompt, getImagePath(AIPaintingActivity.this), true, getCurrentPage(AIPaintingActivity.this), isCollapsed(AIPaintingActivity.this), getStylizeSeekBar(AIPaintingActivity.this).getProgress() * 0.01, getCurrentModel(AIPaintingActivity.this).getModelName(), isLoadingModels(AIPaintingActivity.this), executePrompts, getNegativePrompt(AIPaintingActivity.this), mModelFile, mLoraFiles, isGuideShown(AIPaintingActivity.this), isRandomEnabled(AIPaintingActivity.this), controlNetMsg, syncImage, getPromptTemplate(AIPaintingActivity.this), null, getGenerateNumber(AIPaintingActivity.this), "绘画页面", lastSelectedIndex, columnCount, samplingMethod, sameId, isRegenerate(AIPaintingActivity.this), prompt, null, true, null);
                // The regenerate flag is cleared right after the request, so it applies to one
                // request only.
                setRegenerate(AIPaintingActivity.this, false);

                // A typed prompt becomes the task title, cut to a width of 22, and the
                // function-based title below is skipped.
                if (!TextUtils.isEmpty(prompt) && prompt != null) {
                    setTaskTitle(AIPaintingActivity.this, AppUtil.truncateToWidth(prompt, 22));
                    onTaskIdsReceived(ids);
                    return;
                }
                // Without a prompt, the title is the function name. Function 9 appends the prompt
                // field text when no extra selection is set, and function 5 appends the extend
                // info text, each after "—".
                setTaskTitle(AIPaintingActivity.this, getSelectedFunction(AIPaintingActivity.this).getName());
                if (getSelectedFunction(AIPaintingActivity.this) != null && getSelectedFunction(AIPaintingActivity.this).getId() == 9) {
                    if (getExtraSelectionOf(AIPaintingActivity.this) == null && !TextUtils.isEmpty(getPromptEditText(AIPaintingActivity.this).getText().toString())) {
                        setTaskTitle(AIPaintingActivity.this, getTaskTitle(AIPaintingActivity.this) + "—" + getPromptEditText(AIPaintingActivity.this).getText().toString());
                    }
                }

                if (getSelectedFunction(AIPaintingActivity.this) != null && getSelectedFunction(AIPaintingActivity.this).getId() == 5) {
                    if (getExtendInfoOf(AIPaintingActivity.this) != null) {
                        setTaskTitle(AIPaintingActivity.this, getTaskTitle(AIPaintingActivity.this) + "—" + getExtendInfoOf(AIPaintingActivity.this).getText());
                    }
                }

                onTaskIdsReceived(ids);


            } catch (AppException e) {
                // The exception text is handed to the UI handler as message 264, so it is shown on
                // the handler's thread and not on this one.
                Message uiMsg = getUiHandler(AIPaintingActivity.this).obtainMessage();
                uiMsg.obj = e.getMessage();
                uiMsg.what = 264;
                getUiHandler(AIPaintingActivity.this).sendMessage(uiMsg);
                e.printStackTrace();

            } finally {
                System.gc();
            }
        }
    }

    /**
     * This pen draws nothing and holds no state, so copy() can return the same instance.
     */
    public class EmptyDoodleListener implements DoodlePen {
        @Override public void drawItem(Canvas canvas, DoodleItem item) {}
        @Override public void applyPaint(DoodleShape shape, Paint paint) {}
        @Override public DoodlePen copy() { return this; }
    }
    public class CodeAdapter extends RecyclerView.Adapter<CodeHolder> {
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override public void onBindViewHolder(CodeHolder holder, @SuppressLint("RecyclerView") final int position) {
            AICodeInfo entity = (AICodeInfo) getAiCodesOf(AIPaintingActivity.this).get(position);
            GlideHelper.withContext(AppTu.getInstance()).load(entity.getOnlyShowImgUrl()).transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).into(holder.imageView);
            // Labels are numbered from 1, so position 0 shows "样式1".
            holder.label.setText("样式" + (position + 1));
            // Only the item at the scroll position shows the tick and a 3dp green border. All
            // others get border color -1 and width 0, so a recycled holder does not keep a stale
            // highlight.
            if (getScrollPosition(AIPaintingActivity.this) == position) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.cornerView.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
                holder.cornerView.borderWidth = DeviceUtils.dpToPx(3.0F);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.cornerView.borderColor = -1;
                holder.cornerView.borderWidth = 0;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Tapping the item that is already selected does nothing. Otherwise the list
                    // scrolls from the old position to the new one, the position is stored, every
                    // row is rebound, and then the chosen code is applied.
                    if (getScrollPosition(AIPaintingActivity.this) != position) {
                        centerLayoutManager.scrollToCenter(getCodeRecycler(AIPaintingActivity.this), new RecyclerView.State(), getScrollPosition(AIPaintingActivity.this), position);
                        setScrollPosition(AIPaintingActivity.this, position);
                        notifyDataSetChanged();
                        applySelectedCode(AIPaintingActivity.this);
                    }
                }
            });
        }

        @Override public CodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with attachToRoot false, so the RecyclerView attaches them itself.
            return new CodeHolder(inflater.inflate(R.layout.item_code_layout, parent, false));
        }
        /**
         * The item count is read from the activity's code list on every call, so the adapter
         * always reflects that list.
         */
        @Override public int getItemCount() { return getAiCodesOf(AIPaintingActivity.this).size(); }
    }
    public class CodeHolder extends RecyclerView.ViewHolder {
        public ImageView selectIcon,imageView;
        public TextView label;
        public RLRoundCorner cornerView;
        public CodeHolder(View v) {
            super(v);
            selectIcon = v.findViewById(R.id.iv_select);
            imageView = v.findViewById(R.id.iv);
            label = v.findViewById(R.id.tv);
            cornerView = v.findViewById(R.id.iv_rlrcorner);
        }
    }
    public interface ModelClickListener {
        void onModelClick(View v, RectF rect, ModelInfo model);
    }

    public class ShapeItem {
        public String label;
        public Integer firstValue,height;
        public ShapeItem(String label,Integer firstValue,Integer height) {
            this.label = label;
            this.firstValue = firstValue;
            this.height = height;
        }
        public Integer getFirstValue() {return firstValue;}
        public Integer getEnd() {return height;}
        public String getLabel2() {return label;}
    }
}
