package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.util.ArrayList;
import java.util.List;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener,RandomThemePop.DismissListener, MessageListener {


    public ConstraintLayout controlLayout, albumLayout, daubLayout;

    public ConstraintLayout bottomLayout3;

    public ConstraintLayout extraLayout, batchPanel,contentLayout, codeImageLayout;


    public RecyclerView modelRecycler;

    public NewPaintingModelAdapter modelAdapter;

    public ExecuteDialog loadingDialog3;

    public final int pageSize;
    public final int maxLength;

    public TextView countView,countLabel, tipText, countText;

    public final int maxLoraCount2;

    public RecyclerView functionList2;

    public ISwitch toggleSwitch;

    public KeyWordAiInputView keyWordInputView;

    public ConstraintLayout headerLayout;
    public String lastPrompt4;
    public String batchText;

    public final String defaultCostPoints;

    /**
     * Upper bound on simultaneously selected styles. Both the check and the toast read it.
     */
    public static int MAX_LORA_STACK = 6;
    public String currentPrompt;
    public SelectLoraHolderAdapter selectLoraAdapter;

    public String aiPrompt;
    public boolean enhance;
    public boolean isLoading;
    public boolean isSearching;

    public class ShapeIconHolder extends RecyclerView.ViewHolder {

        public ImageView icon, shapeIcon;
        public TextView label;
        public ConstraintLayout shapeLayout;

        public ShapeIconHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            shapeIcon = itemView.findViewById(R.id.iv_shape);
            label = itemView.findViewById(R.id.tv);
            shapeLayout = itemView.findViewById(R.id.cli_shape);
        }
    }

    public class FunctionHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public FunctionHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }
    }

    public class LableHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView textView;

        public LableHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv);
            textView = itemView.findViewById(R.id.tv);
        }
    }

    public class SourceHolder extends RecyclerView.ViewHolder {

        public ImageView image, selectedIcon;
        public TextView indexText;
        public RLRoundCorner cornerView;

        public SourceHolder(@NonNull View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.iv_select);
            image = itemView.findViewById(R.id.iv);
            indexText = itemView.findViewById(R.id.tv);
            cornerView = itemView.findViewById(R.id.iv_rlrcorner);
        }
    }

    public class CodeHolder extends RecyclerView.ViewHolder {

        public ImageView image, selectedIcon;
        public TextView indexText;
        public RLRoundCorner cornerView;

        public CodeHolder(@NonNull View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.iv_select);
            image = itemView.findViewById(R.id.iv);
            indexText = itemView.findViewById(R.id.tv);
            cornerView = itemView.findViewById(R.id.iv_rlrcorner);
        }
    }

    public class LoraItemHolder extends RecyclerView.ViewHolder {
        public ImageView paintingsImage, selectImage, infoImage, hotImage, collectImage;

        public TextView msgText, lookText;

        public RLRoundCorner roundCorner;

        public ConstraintLayout paintingLayout, infoLayout;

        public LoraItemHolder(@NonNull View itemView) {
            super(itemView);
            infoImage = itemView.findViewById(R.id.iv_info);
            infoLayout = itemView.findViewById(R.id.con_info);
            collectImage = itemView.findViewById(R.id.iv_collect);
            paintingsImage = itemView.findViewById(R.id.iv_paintings);
            msgText = itemView.findViewById(R.id.tv_msg);
            paintingLayout = itemView.findViewById(R.id.cli_pain);
            hotImage = itemView.findViewById(R.id.iv_hot);
            roundCorner = itemView.findViewById(R.id.iv_rlrcorner);
            selectImage = itemView.findViewById(R.id.iv_select);
            lookText = itemView.findViewById(R.id.tv_look);

        }

        public static ImageView getHotImage(LoraItemHolder holder) {
            return holder.hotImage;
        }

        public static ImageView getSelectImage(LoraItemHolder holder) {
            return holder.selectImage;
        }

        public static ImageView getCollectImage(LoraItemHolder holder) {
            return holder.collectImage;
        }

        public static ConstraintLayout getInfoLayout(LoraItemHolder holder) {
            return holder.infoLayout;
        }
    }

    /**
     * Static, unlike the other holders, so it can be built without an activity instance.
     */
    public static class SelectLoraHolder extends RecyclerView.ViewHolder {

        public ImageView paintingsImage, addImage, deleteImage, reduceImage;

        public TextView msgText, currentText, lookText;

        public ConstraintLayout infoLayout;

        public SelectLoraHolder(@NonNull View itemView) {
            super(itemView);
            paintingsImage = itemView.findViewById(R.id.iv_paintings);
            msgText = itemView.findViewById(R.id.tv_msg);
            deleteImage = itemView.findViewById(R.id.iv_delete);
            infoLayout = itemView.findViewById(R.id.con_info);
            reduceImage = itemView.findViewById(R.id.iv_reduce);
            addImage = itemView.findViewById(R.id.iv_add);
            currentText = itemView.findViewById(R.id.tv_current);
            lookText = itemView.findViewById(R.id.tv_look);

        }

        public static TextView getCurrentText(SelectLoraHolder holder) {
            return holder.currentText;
        }
    }

    /**
     * Lists style items with hot or new badges, a selected border and a collect toggle. Selection
     * and collection state is read from and written to the owning activity.
     */
    public class LoraCollectAdapter extends RecyclerView.Adapter<LoraItemHolder> {

        public List<LoraInfo> loraList;

        public Activity activity;

        public AIPaintingActivity paintingActivity;

        @NonNull
        @Override
        public LoraItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout3, parent, false);

            // LoraItemHolder is an inner class, so it needs an enclosing activity.
            // paintingActivity must be set before the first holder is created.
            return paintingActivity.new LoraItemHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull LoraItemHolder holder, @SuppressLint("RecyclerView") int position) {

            LoraInfo loraInfo = loraList.get(position);

            // "hot" takes precedence over "latest" when both are "1". Each branch sets visibility
            // itself, so a recycled holder never keeps a stale badge.
            if (loraInfo.getHot().equals("1")) {

                holder.hotImage.setImageResource(R.mipmap.iv_hot);
                holder.hotImage.setVisibility(View.VISIBLE);


            } else if (loraInfo.getLatest().equals("1")) {

                holder.hotImage.setImageResource(R.mipmap.iv_lora_new);
                holder.hotImage.setVisibility(View.VISIBLE);
            } else {

                holder.hotImage.setVisibility(View.GONE);
            }

            String imageUrl;

            // With an empty image URL, both the picture and the tag label are left as the recycled
            // holder had them.
            if (!TextUtils.isEmpty(loraInfo.getImageUrl())) {

                // This value is used as the w_ resize parameter. The screen width is divided by 13
                // in integers before dpToPx. Example: 1080 / 13 = 83, then converted.
                int height = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 13);

                // URLs that already carry a resize instruction are used as they are, so they never
                // get a second processing suffix. Other URLs get a query starting with '?' asking
                // for that width, webp format and quality 80.
                if (loraInfo.getImageUrl().contains("x-oss-process=image/resize")) {

                    imageUrl = loraInfo.getImageUrl();
                } else {
                    String url = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", height);

                    imageUrl = loraInfo.getImageUrl() + url;
                }

                GlideHelper.withContext(AppTu.getInstance())
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.paintingsImage);

                holder.lookText.setText(loraInfo.getTagName());
            }

            // Selection is tested with contains, so it relies on LoraInfo equality. Both branches
            // reset the border colour and width because holders are reused.
            if (getLoraListOf(paintingActivity).contains(loraList.get(position))) {
                holder.selectImage.setVisibility(View.VISIBLE);
                holder.roundCorner.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
                holder.roundCorner.borderWidth = DeviceUtils.dpToPx(3.0F);

            } else {
                holder.selectImage.setVisibility(View.GONE);
                holder.roundCorner.borderColor = Color.WHITE;
                holder.roundCorner.borderWidth = 0;

            }

            // Whether the item is collected also uses LoraInfo equality against the activity's
            // collected list.
            if (getCollectedLoras(paintingActivity).contains(loraInfo)) {

                holder.collectImage.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_collect));

            } else {

                holder.collectImage.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_no_collect));
            }

            // Toggles the collected state; the collection is stored per model version.
            holder.collectImage.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {

                    String lora = null;

                    Gson gson = new Gson();

                    List<String> loraList = new ArrayList<>();

                    if (getCurrentModel(paintingActivity) != null) {

                        // Collected tags for SD1.5 are stored under the bare key. Every other
                        // model version uses the key with the version appended. With no current
                        // model nothing is read, so the else branch below stores a fresh one-entry
                        // list.
                        if (isSameModelVersion(paintingActivity, getCurrentModel(paintingActivity).getModelVersion(), "SD1.5")) {

                            lora = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                        } else {

                            lora = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + getCurrentModel(paintingActivity).getModelVersion());
                        }
                    }

                    if (!TextUtils.isEmpty(lora)) {

                        // Stored data is a JSON array of tag names. Tags, not LoraInfo objects,
                        // are the persisted identity.
                        List info = gson.fromJson(lora, new TypeToken<List<String>>() {
                        }.getType());

                        // Toggles the item. A present tag is removed, and a new one is inserted at
                        // index 0 so the newest comes first. The stored tag names and the
                        // in-memory collected list change together, so they stay in step.
                        if (info.contains(loraInfo.getTagName())) {

                            info.remove(loraInfo.getTagName());

                            getCollectedLoras(paintingActivity).remove(loraInfo);

                        } else {

                            info.add(0, loraInfo.getTagName());

                            getCollectedLoras(paintingActivity).add(0, loraInfo);

                        }

                        String filterInfo = gson.toJson(info);

                        if (loraInfo != null) {

                            // The write key comes from this item's model version, while the read
                            // key above comes from the current model.
                            if (!TextUtils.isEmpty(loraInfo.getModelVersion()) && loraInfo.getModelVersion().equals("SD1.5")) {

                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA", filterInfo);
                            } else {

                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + loraInfo.getModelVersion(), filterInfo);

                            }
                        }
                    } else {

                        loraList.add(0, loraInfo.getTagName());

                        getCollectedLoras(paintingActivity).add(0, loraInfo);

                        String filterInfo = gson.toJson(loraList);

                        if (loraInfo != null) {

                            if (!TextUtils.isEmpty(loraInfo.getModelVersion()) && loraInfo.getModelVersion().equals("SD1.5")) {

                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA", filterInfo);
                            } else {

                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + loraInfo.getModelVersion(), filterInfo);
                            }
                        }
                    }

                    // Eight or more collected items switch the collect strip to a two-row
                    // horizontal grid. Fewer use a single row.
                    if (getCollectedLoras(paintingActivity).size() >= 8) {
                        GridLayoutManager layoutManager = new GridLayoutManager(paintingActivity, 2, GridLayoutManager.HORIZONTAL, false);

                        getCollectRecycler(paintingActivity).setLayoutManager(layoutManager);

                    } else {
                        GridLayoutManager layoutManager = new GridLayoutManager(paintingActivity, 1, GridLayoutManager.HORIZONTAL, false);

                        getCollectRecycler(paintingActivity).setLayoutManager(layoutManager);
                    }

                    // Only the adapter returned by getLoraAdapter is refreshed here, not this one.
                    getLoraAdapter(paintingActivity).notifyDataSetChanged();
                }
            });

            holder.infoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Opens the style's detail search by id and tag name, with the search type
                    // flag set to false.
                    Intent intent = new Intent(LoraCollectAdapter.getActivity(LoraCollectAdapter.this), LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(loraInfo.getId()));
                    intent.putExtra(LoraSearchActivity.searchNameKey, loraInfo.getTagName());
                    intent.putExtra(LoraSearchActivity.searchTypeKey, false);
                    LoraCollectAdapter.getActivity(LoraCollectAdapter.this).startActivity(intent);
                }

            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {

                    // Clicking toggles selection. Adding is refused once MAX_LORA_STACK items are
                    // selected, and a toast is shown instead.
                    if (!getLoraListOf(paintingActivity).contains(loraList.get(position))) {

                        if (getLoraListOf(paintingActivity).size() < MAX_LORA_STACK) {

                            // selectLora runs before the item joins the selected list.
                            selectLora(paintingActivity, loraList.get(position));

                            getLoraListOf(paintingActivity).add(loraList.get(position));

                            notifyDataSetChanged();

                            // The selected-styles adapter may not exist yet, so it is only
                            // refreshed when present.
                            if (paintingActivity.selectLoraAdapter != null) {

                                paintingActivity.selectLoraAdapter.setDatas(getLoraListOf(paintingActivity));
                            }

                            // Scrolls to the item just appended, which is always the last.
                            getLoraRecycler(paintingActivity).scrollToPosition(getLoraListOf(paintingActivity).size() - 1);

                        } else {

                            ToastUtils.showToastInApp("最多叠加" + MAX_LORA_STACK + "个风格~");
                        }
                    } else {

                        // The count text is hidden whenever an item is deselected.
                        getLoraCountText(paintingActivity).setVisibility(View.GONE);
                        getLoraListOf(paintingActivity).indexOf(loraList.get(position));

                        getLoraListOf(paintingActivity).remove(loraList.get(position));

                        notifyDataSetChanged();

                        if (paintingActivity.selectLoraAdapter != null) {

                            paintingActivity.selectLoraAdapter.setDatas(getLoraListOf(paintingActivity));
                        }

                    }
                }
            });
        }

        /**
         * Static accessor so listener code can reach the launching activity without an implicit
         * outer reference.
         */
        public static Activity getActivity(LoraCollectAdapter adapter) {
            return adapter.activity;
        }

        @Override
        public int getItemCount() {
            return loraList.size();
        }
    }

    public class ModelSpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

                // Items get no extra spacing; every offset stays zero.
                outRect.top = 0;


        }
    }
    /**
     * Binds the same view ids as ShapeIconHolder under different field names.
     */
    public class ShapeHolder extends RecyclerView.ViewHolder {

        public ImageView iconView, checkIcon;
        public TextView nameText;
        public ConstraintLayout itemLayout;

        public ShapeHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cli_shape);
            nameText = itemView.findViewById(R.id.tv);
            checkIcon = itemView.findViewById(R.id.iv_shape);
            iconView = itemView.findViewById(R.id.iv);
        }
    }

    // Image span drawn vertically centred on its text line.
    public class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Context context, Bitmap bitmap) {
            super(context, bitmap);
        }

        /**
         * save and restore keep the translation from leaking into later drawing on the same
         * canvas.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();

            // Centres the drawable in the line box from top to bottom, ignoring the baseline.
            // Example: top 0, bottom 40, drawable height 20 gives (40 - 0 - 20) / 2 + 0 = 10.
            int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                // Only runs when fm is given, during measurement. It makes the line exactly as
                // tall as the drawable, shifted up by a quarter of the font height. Example: font
                // height 40 and drawable 24 give ascent -22 and descent 2, 24 in total.
                int centerY = fontHeight / 4 + drHeight / 2;
                fm.ascent = -centerY;
                fm.top = fm.ascent;
                fm.bottom = drHeight / 2 - fontHeight / 4;
                fm.descent = fm.bottom;
            }
            // The span's width is rect.right, which equals the drawable width only while its
            // bounds start at x = 0.
            return rect.right;
        }
    }

    public class Holder extends RecyclerView.ViewHolder {

        protected Holder() {
            super(null);

        }

    }
}
