package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * AI创作页面
 */
public class AIPaintingActivity extends BaseActivity implements  View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener
{
    /**
     * This flag is static, so it is shared by every instance and survives recreation of the
     * activity.
     */
    public static boolean firstPaintFlag;//闪绘Tip标识
    /**
     * This is read both by the selection limit check and by the limit toast, so changing it
     * changes both.
     */
    public static int MAX_LORA_STACK = 6;//Lora堆叠最大数量
    public TextView titleText;
    public TextView hintText;
    public TextView countText;
    public LoraSortPop loraSortPop;//排序
    public PointsDialog pointsDialog;
    public ConstraintLayout topLayout;
    public RecyclerView modelRecycler;
    public TextView tipText;
    public ImageView backImage;
    public TextView modelCountText;
    public ExecuteDialog executeDialog;
    public ConstraintLayout contentLayout;
    public ConstraintLayout sideLayout;
    public PaintingStatusDialog paintingStatusDialog;
    public ImageView iconImage;
    public RecyclerView functionRecycler;
    public ConstraintLayout bannerLayout;
    public TextView messageText;
    public ConstraintLayout createTipLayout;
    public ConstraintLayout codeImageLayout;
    public ConstraintLayout daubLayout;
    public ConstraintLayout bottomLayout;
    public TextView batchLabel;
    public ImageView daubImage;
    public ImageView clearImage;
    public View overlayView;
    public ConstraintLayout paintingModelLayout;
    public View dividerView;
    public ImageView albumImage;
    public ISwitch toggleSwitch;
    public ConstraintLayout selectedLoraLayout;
    public KeyWordAiInputView keywordInputView;
    public ImageView randomImage;
    public SelectLoraHolderAdapter selectLoraAdapter;//选中的Lora Adapter
    public ConstraintLayout specialLayout;
    public final int pageSize;
    public boolean isLoading;//加载中表示
    public String lastWord;
    public String lastNegative;
    public final int smallInterval;
    public boolean isSearching;
    public boolean isMove;
    public final String defaultCostPoints;
    public boolean isShowDialog;
    public final int interval;
    public int pageNum;
    public ShapeAdapter shapeAdapter;//shape 属性
    public ExtendAdapter extendAdapter;//extend 属性
    public boolean isFastPoint;//是否选中了闪绘
    public List<LoraInfo> loraInfoList;
    public String batchText;
    public List<AIFunctionInfo> functionList;//服务器功能列表
    public String lastPrompt;

    public class FunctionHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public final void fetchAiInfo() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-empty cached code replaces the category label before the fetch, so the
                    // request below uses it.
                    if (!TextUtils.isEmpty(AppConfig.cachedCode)) {
                        AppConfig.beautyCategoryLabel = AppConfig.cachedCode;
                    }

                    // The list is fetched only while the cached static is null. A list loaded
                    // earlier is reused, even an empty one, and only a new null triggers another
                    // request.
                    if (AppConfig.freePaintingList == null) {
                        DebugLog.info("\u518d\u6b21\u83b7\u53d6");
                        AppConfig.freePaintingList = MeituApi.getInstance().getTrialPaintingsByTag(AppConfig.beautyCategoryLabel);
                    }
                    // Results go back to the UI thread through the handler: 322 carries the list
                    // in obj, and 323 is sent only when an AppException is thrown.
                    Message message = getUiHandler(AIPaintingActivity.this).obtainMessage();
                    message.what = 322;//AI信息获取成功
                    message.obj = AppConfig.freePaintingList;
                    getUiHandler(AIPaintingActivity.this).sendMessage(message);
                } catch (AppException e) {
                    getUiHandler(AIPaintingActivity.this).sendEmptyMessage(323);//AI信息获取失败
                }

            }
        });
    }

    @Override
    public void onDismiss() {}

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Null-safe equality: two nulls are equal, one null is unequal, otherwise equals decides.
     */
    public final boolean isSameInteger(Integer a, Integer b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return  a.equals(b);
        }
    }

    /**
     * Same null-safe rule as isSameInteger, applied to strings.
     */
    public final boolean isSameString(String a, String b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return  a.equals(b);
        }
    }

    public class FunctionAdapter extends RecyclerView.Adapter<FunctionHolder> {

        @Override
        public void onBindViewHolder(FunctionHolder holder, @SuppressLint("RecyclerView") int position) {
            AIFunctionInfo info = functionList.get(position);

            // Position 0, or an item with the fixed default name, uses the built-in icon chosen by
            // night mode. All other items load their server image.
            if (position != 0 && !info.getName().equals("\u9ed8\u8ba4\u751f\u56fe")) {
                GlideHelper.with(AIPaintingActivity.this).load(info.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
            } else if (NightModeInflater.getInstance().isNightMode(AIPaintingActivity.this)) {
                GlideHelper.with(AIPaintingActivity.this).load("https://assets.example/uploadFile/default_function_night.png").diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
            } else {
                GlideHelper.with(AIPaintingActivity.this).load("https://assets.example/uploadFile/default_function_day.png").diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
            }

            holder.name.setText(info.getName());
            if (getSelectedFunction(AIPaintingActivity.this) != null
                    && isSameSize(AIPaintingActivity.this, getSelectedFunction(AIPaintingActivity.this).getId(), info.getId())) {
                holder.name.setTextColor(getResources().getColor(R.color.green));
            } else {
                holder.name.setTextColor(getResources().getColor(R.color.tv_color));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // A click acts only when a function is already selected and the tapped id differs.
                // The previous selection is stored through setFunctionInfo before it is replaced.
                if (getSelectedFunction(AIPaintingActivity.this) != null) {
                    if (!isSameSize(AIPaintingActivity.this, getSelectedFunction(AIPaintingActivity.this).getId(), functionList.get(position).getId())) {
                        setFunctionInfo(AIPaintingActivity.this, getSelectedFunction(AIPaintingActivity.this));
                        setSelectedFunction(AIPaintingActivity.this, functionList.get(position));
                        if (getSelectedFunction(AIPaintingActivity.this).getEnableMultiple()) {
                            // When the function allows multiple images, both counts come from the
                            // price text, which must hold a plain integer or Integer.parseInt
                            // throws.
                            setStepCount(AIPaintingActivity.this, Integer.parseInt(getPriceText(AIPaintingActivity.this).getText().toString()));
                            setRequestCount(AIPaintingActivity.this, Integer.parseInt(getPriceText(AIPaintingActivity.this).getText().toString()));
                            updatePrice(AIPaintingActivity.this);
                            getSizePanel(AIPaintingActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            // Otherwise the count is 4 when the current model's generateCount is
                            // positive and 1 when it is not, and the size panel is hidden.
                            if (getCurrentModel(AIPaintingActivity.this) != null
                                    && getCurrentModel(AIPaintingActivity.this).getGenerateCount() > 0) {
                                setRequestCount(AIPaintingActivity.this, 4);
                                setStepCount(AIPaintingActivity.this, 4);
                                updatePrice(AIPaintingActivity.this);
                            } else {
                                setRequestCount(AIPaintingActivity.this, 1);
                                setStepCount(AIPaintingActivity.this, 1);
                                updatePrice(AIPaintingActivity.this);
                            }
                            getSizePanel(AIPaintingActivity.this).setVisibility(View.GONE);
                        }
                        refreshSelectedInfo(AIPaintingActivity.this);
                        // A full refresh redraws both the old and the new highlighted names.
                        FunctionAdapter.this.notifyDataSetChanged();
                    }
                }
                }
            });
        }

        @Override
        public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_function_item, parent, false);
            return new FunctionHolder(view);
        }

        @Override
        public int getItemCount() {
            return functionList.size();
        }
    }

    public class NewPaintingLoraAdapter extends RecyclerView.Adapter<LoraItemHolder>
    {

        public List<LoraInfo> loraList = new ArrayList<>();
        public int selectedTag = 0;
        public Activity hostActivity;

        public NewPaintingLoraAdapter(Activity hostActivity)
        {
            this.hostActivity = hostActivity;
        }

        @Override
        public void onBindViewHolder(LoraItemHolder holder, @SuppressLint("RecyclerView") int position)
        {
            LoraInfo mInfo = loraList.get(position);

            // A null entry is the random-style tile. It shows no collect, hot or select badge and
            // no border, and opens no details.
            if (mInfo == null)
            {
                holder.paintingsImage.setImageResource(R.mipmap.iv_lora_random);
                holder.lookText.setText("\u968f\u673a\u98ce\u683c");
                LoraItemHolder.getCollectImage(holder).setVisibility(View.GONE);
                LoraItemHolder.getHotImage(holder).setVisibility(View.GONE);
                LoraItemHolder.getSelectImage(holder).setVisibility(View.GONE);
                RLRoundCorner roundCorner = holder.roundCorner;
                roundCorner.borderColor = Color.WHITE;
                roundCorner.borderWidth = 0;
                holder.infoImage.setVisibility(View.GONE);
            } else
            {
                boolean isSelected = false;
                // An item counts as selected when its id equals the id of any lora in the
                // activity's selected list. This is a linear scan on every bind.
                for (int i = 0; i < getLoraListOf(AIPaintingActivity.this).size(); i++)
                {
                    if (((LoraInfo) getLoraListOf(AIPaintingActivity.this).get(i)).getId().equals(loraList.get(position).getId()))
                    {
                        isSelected = true;//已选状态
                    }
                }
                holder.infoImage.setVisibility(View.VISIBLE);
                LoraItemHolder.getCollectImage(holder).setVisibility(View.VISIBLE);

                // Badge priority is: selected hides the badge, then hot, then latest. getHot() and
                // getLatest() are dereferenced, so non-null items must return non-null values.
                if (isSelected)
                {//lora已经选中
                    LoraItemHolder.getHotImage(holder).setVisibility(View.GONE);
                } else if (mInfo.getHot().equals("1"))
                {//热门
                    LoraItemHolder.getHotImage(holder).setImageResource(R.mipmap.iv_hot);
                    LoraItemHolder.getHotImage(holder).setVisibility(View.VISIBLE);
                } else if (mInfo.getLatest().equals("1"))
                {//最新
                    LoraItemHolder.getHotImage(holder).setImageResource(R.mipmap.iv_lora_new);
                    LoraItemHolder.getHotImage(holder).setVisibility(View.VISIBLE);
                } else
                {
                    LoraItemHolder.getHotImage(holder).setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mInfo.getImageUrl()))
                {
                    //宫格尺寸
                    int paintingSize = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 13);
                    //动态裁剪
                    String path;
                    // A URL that already carries an OSS resize step is used unchanged, so the
                    // parameters are never appended twice.
                    if (mInfo.getImageUrl().contains("x-oss-process=image/resize"))
                    {
                        path = mInfo.getImageUrl();
                    } else
                    {
                        // The suffix starts with '?', so the base URL is expected to have no query
                        // string of its own. Width comes from paintingSize; the image is converted
                        // to webp at quality 80.
                        path = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", paintingSize);
                        path = mInfo.getImageUrl() + path;
                    }
                    // The load uses the application context and a fixed 300x300 override,
                    // independent of paintingSize.
                    GlideHelper.withApp(AppTu.getInstance()).load(path)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 300).placeholder(R.drawable.iv_seat).into(holder.paintingsImage);
                    holder.lookText.setText(mInfo.getTagName());
                }
                if (isSelected)
                {
                    LoraItemHolder.getSelectImage(holder).setVisibility(View.VISIBLE);
                    holder.roundCorner.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
                    holder.roundCorner.borderWidth = DeviceUtils.dpToPx(3.0F);
                } else
                {
                    LoraItemHolder.getSelectImage(holder).setVisibility(View.GONE);
                    RLRoundCorner roundCorner = holder.roundCorner;
                    roundCorner.borderColor = Color.WHITE;
                    roundCorner.borderWidth = 0;
                }

                // contains relies on LoraInfo.equals to decide the collected icon.
                if (getCollectedLoras(AIPaintingActivity.this).contains(mInfo))
                {
                    LoraItemHolder.getCollectImage(holder).setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_collect));
                } else
                {
                    LoraItemHolder.getCollectImage(holder).setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_no_collect));
                }

                LoraItemHolder.getCollectImage(holder).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Gson gson = new Gson();

                        // Without a current model nothing is read, labelStr stays null, and the
                        // branch that starts a new list is taken.
                        String labelStr = null;
                        List<String> historyColor = new ArrayList<>();

                        if (getCurrentModel(AIPaintingActivity.this) != null)
                        {
                            // Collected loras are stored as a JSON list of tag names. SD1.5 uses
                            // the bare key, and every other version uses the key plus the version
                            // string.
                            if (isSameModelVersion(AIPaintingActivity.this, getCurrentModel(AIPaintingActivity.this).getModelVersion(), "SD1.5"))
                            {
                                labelStr = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                            } else
                            {
                                labelStr = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + getCurrentModel(AIPaintingActivity.this).getModelVersion());
                            }
                        }

                        if (!TextUtils.isEmpty(labelStr))
                        {
                            historyColor = gson.fromJson(labelStr, new TypeToken<List<String>>()
                            {
                            }.getType());

                            // Membership in prefs is decided by tag name, but the in-memory
                            // collected list is matched through LoraInfo equality. New entries go
                            // to the front of both lists.
                            if (historyColor.contains(mInfo.getTagName()))
                            {
                                historyColor.remove(mInfo.getTagName());
                                getCollectedLoras(AIPaintingActivity.this).remove(mInfo);
                            } else
                            {
                                historyColor.add(0, mInfo.getTagName());
                                getCollectedLoras(AIPaintingActivity.this).add(0, mInfo);
                            }

                            String toJson = gson.toJson(historyColor);

                            if (mInfo != null)
                            {
                                // The write key comes from the lora's own model version, not from
                                // the current model used for the read above.
                                if (!TextUtils.isEmpty(mInfo.getModelVersion()) && mInfo.getModelVersion().equals("SD1.5"))
                                {
                                    AppPrefs.getInstance().putString("KEY_COLLECT_LORA", toJson);
                                } else
                                {
                                    AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + mInfo.getModelVersion(), toJson);
                                }
                            }
                        } else
                        {
                            historyColor.add(0, mInfo.getTagName());
                            getCollectedLoras(AIPaintingActivity.this).add(0, mInfo);

                            //转换成json
                            String toJson = gson.toJson(historyColor);
                            if (!TextUtils.isEmpty(mInfo.getModelVersion()) && mInfo.getModelVersion().equals("SD1.5")) {
                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA", toJson);
                            } else {
                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + mInfo.getModelVersion(), toJson);
                            }
                        }

                        NewPaintingLoraAdapter.this.notifyDataSetChanged();
                    }
                });

                //查看详情
                LoraItemHolder.getInfoLayout(holder).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(NewPaintingLoraAdapter.getHostActivity(NewPaintingLoraAdapter.this), LoraSearchActivity.class);
                        i.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(mInfo.getId()));
                        i.putExtra(LoraSearchActivity.searchNameKey, mInfo.getTagName());
                        i.putExtra(LoraSearchActivity.searchTypeKey, false);
                        NewPaintingLoraAdapter.getHostActivity(NewPaintingLoraAdapter.this).startActivity(i);
                    }
                });
            }

            holder.paintingLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any tile click clears the static first-paint tip flag.
                    firstPaintFlag = false;
                    // The random tile fetches loras for the current model version on the pool
                    // thread and posts 304 on success or 305 on AppException. With no current
                    // model nothing is posted.
                    if (mInfo == null)
                    {//随机
                        ThreadPoolOperator.getInstance().execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (getCurrentModel(AIPaintingActivity.this) != null)
                                {
                                    try
                                    {
                                        List<LoraInfo> loraQsList = MeituApi.getInstance().getPaintingLoras(getCurrentModel(AIPaintingActivity.this).getModelVersion());

                                        Message message = getUiHandler(AIPaintingActivity.this).obtainMessage();
                                        message.what = 304;
                                        message.obj = loraQsList;
                                        getUiHandler(AIPaintingActivity.this).sendMessage(message);

                                    } catch (AppException e)
                                    {
                                        getUiHandler(AIPaintingActivity.this).sendEmptyMessage(305);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else
                    {//选中某个

                        boolean isSelected = false;
                        //是否为已选
                        for (int i = 0; i < getLoraListOf(AIPaintingActivity.this).size(); i++)
                        {
                            if (((LoraInfo) getLoraListOf(AIPaintingActivity.this).get(i)).getId().equals(loraList.get(position).getId()))
                            {
                                isSelected = true;
                            }
                        }

                        if (!isSelected)
                        {//添加Lora
                            // At most MAX_LORA_STACK loras can be selected. Further picks only
                            // show a toast that includes the limit.
                            if (getLoraListOf(AIPaintingActivity.this).size() < MAX_LORA_STACK)
                            {//lora选中数未达上限

                                // Every child of the lora container must be a RecyclerView with an
                                // Integer tag and a LinearLayoutManager, or the casts below throw.
                                // Only the row whose tag equals this adapter's selectedTag is
                                // scrolled.
                                int count = getLoraContainerOf(AIPaintingActivity.this).getChildCount();
                                for (int i = 0; i < count; i++)
                                {
                                    RecyclerView view = (RecyclerView) getLoraContainerOf(AIPaintingActivity.this).getChildAt(i);
                                    NewPaintingLoraAdapter adapter = ((NewPaintingLoraAdapter) view.getAdapter());
                                    int viewTag = (int) view.getTag();
                                    if (viewTag == selectedTag)
                                    {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                                        int first = layoutManager.findFirstVisibleItemPosition();
                                        int end = layoutManager.findLastVisibleItemPosition();

                                        // getChildAt indexes only the attached children, so
                                        // position - first and end - position are offsets into the
                                        // visible window; either lookup is null when it falls
                                        // outside, and then no scroll happens.
                                        if (view.getChildAt(position - first) != null && view.getChildAt(end - position) != null)
                                        {
                                            // The scroll is half the gap between the two
                                            // children's left edges. With first=2, end=6 and
                                            // position=3, children 1 and 3 are used; left edges of
                                            // 100 and 300 give (100 - 300) / 2 = -100, a 100 px
                                            // scroll to the left.
                                            view.smoothScrollBy((view.getChildAt(position - first).getLeft() - view.getChildAt(end - position).getLeft()) / 2, 0, new DecelerateInterpolator());//完善点击放大效果
                                        }
                                    }
                                }

                                //启动选中lora逻辑
                                selectLora(AIPaintingActivity.this, loraList.get(position));

                                //选中这个Lora并刷新
                                getLoraListOf(AIPaintingActivity.this).add((LoraInfo) loraList.get(position));

                                //刷新适配器
                                NewPaintingLoraAdapter.this.notifyDataSetChanged();

                                // The selected-lora adapter gets the list only after the new lora
                                // has been added, so it shows the new entry.
                                AIPaintingActivity activity = AIPaintingActivity.this;
                                SelectLoraHolderAdapter selectAdapter = activity.selectLoraAdapter;
                                if (selectAdapter != null)
                                {
                                    selectAdapter.setDatas(getLoraListOf(activity));
                                }

                                // Scrolling to the last index brings the just-added lora into
                                // view.
                                getLoraRecycler(AIPaintingActivity.this).scrollToPosition(getLoraListOf(AIPaintingActivity.this).size() - 1);

                            } else
                            {
                                ToastUtils.showToastInApp("\u6700\u591a\u53e0\u52a0" + MAX_LORA_STACK + "\u4e2a\u98ce\u683c~");
                            }
                        } else
                        {//已选，取消Lora

                            // On deselect the count text is hidden, and the entry whose id matches
                            // is removed from the selected list.
                            getLoraCountText(AIPaintingActivity.this).setVisibility(View.GONE);
                            for (int i = 0; i < getLoraListOf(AIPaintingActivity.this).size(); i++)
                            {
                                if (((LoraInfo) getLoraListOf(AIPaintingActivity.this).get(i)).getId().equals(loraList.get(position).getId()))
                                {
                                    getLoraListOf(AIPaintingActivity.this).remove(i);
                                }
                            }
                            //刷新适配器
                            NewPaintingLoraAdapter.this.notifyDataSetChanged();
                            AIPaintingActivity activity = AIPaintingActivity.this;
                            SelectLoraHolderAdapter selectAdapter = activity.selectLoraAdapter;
                            if (selectAdapter != null)
                            {
                                selectAdapter.setDatas(getLoraListOf(activity));
                            }
                        }
                    }
                }
            });

        }

        @Override
        public LoraItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout3, parent, false);
            return new LoraItemHolder(view);
        }

        /**
         * The list is stored by reference, not copied. The tag identifies which container row this
         * adapter serves and is compared in the click handler.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setData(List<LoraInfo> list, int tag)
        {
            loraList = list;
            selectedTag = tag;
            notifyDataSetChanged();
        }

        public static Activity getHostActivity(NewPaintingLoraAdapter adapter)
        {
            return adapter.hostActivity;
        }

        public List<LoraInfo> getData()
        {
            return loraList;
        }

        @Override
        public int getItemCount()
        {
            return loraList.size();
        }
    }

    public interface OnModelClickListener {
        void onModelClick(View view, RectF rect, ModelInfo info);
    }

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Handler() binds to the looper of the constructing thread, so this must be created on a
     * thread that has a Looper. The activity is held through a WeakReference.
     */
    public class UiHandler extends Handler {
        public WeakReference<AIPaintingActivity> activityRef;

        public UiHandler(AIPaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

}
