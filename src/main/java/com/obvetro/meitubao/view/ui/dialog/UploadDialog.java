/*
 * Collects publishing options for a generated image or video and hands them to an UploadCallback.
 * The constructor builds the window and views once. Labels load on a background thread, fall back
 * to local storage, and the grid adapter is attached on the UI thread after they arrive.
 * showWithData fills the per-item state (path, title, RepairedPIC, mode) and switches the layout
 * between video and image before showing. The confirm button validates the title and label,
 * dismisses, and passes title, category id, toggles, range, label and mode to the callback, while
 * an AI title button streams a generated title into the input.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obvetro.meitubao.Infos.DoingsBannerInfo;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AiChatClient;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.LableInfoStorage;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.SimpleWebviewActivity;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.spinner.OnSpinnerItemSelectedListener;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadDialog extends Dialog implements View.OnClickListener {
    /**
     * Holds only labels whose showArea is 1, appended on the UI thread once the background fetch
     * returns. The adapter indexes into this list by position.
     */
    public List<LableInfo> labels;
    public EditText titleInput;
    public RecyclerView tagRecycler;
    public ConstraintLayout typeLayout;
    public NiceSpinner typeSpinner;
    public TextView uploadImageText, banDownloadText;
    public ImageView uploadImageToggle, banDownloadToggle;
    public Activity activity;
    public UploadCallback callback;
    /**
     * Position in labels of the chosen label, or -1 while none is chosen. Confirm rejects -1
     * except for video items.
     */
    public int selectedLabelIndex = -1;
    public TextView tipText, rangeTip;
    public ConstraintLayout aiTitleLayout;
    public ImageView aiTitleIcon;
    public TextView aiTitleText;
    public String sourcePath;
    public RepairedPIC repairedPic;
    public Banner banner;
    public View divider;
    public CircleIndicator indicator;
    /**
     * Id of the label at selectedLabelIndex, copied when a label is tapped. It is sent as the
     * category id unless the item is a video.
     */
    public int labelId;
    /**
     * Text of the chosen visibility option. It starts as the first spinner entry.
     */
    public String selectedRange;

    /**
     * Passed through unchanged from showWithData to the callback's last argument.
     */
    public int mode;

    /**
     * These static accessors let the anonymous listeners and inner classes below reach this
     * dialog's fields through an explicit instance.
     */
    public static RecyclerView getTagRecycler(UploadDialog uploadDialog) {
        return uploadDialog.tagRecycler;
    }

    public static Activity getActivity(UploadDialog uploadDialog) {
        return uploadDialog.activity;
    }

    public static String getSelectedRange(UploadDialog uploadDialog) {
        return uploadDialog.selectedRange;
    }

    /**
     * Returns the value it stores, so a call can also be used as an expression.
     */
    public static String setSelectedRange(UploadDialog uploadDialog, String str) {
        uploadDialog.selectedRange = str;
        return str;
    }

    public static TextView getRangeTip(UploadDialog uploadDialog) {
        return uploadDialog.rangeTip;
    }

    public static ImageView getAiTitleIcon(UploadDialog uploadDialog) {
        return uploadDialog.aiTitleIcon;
    }

    public static TextView getAiTitleText(UploadDialog uploadDialog) {
        return uploadDialog.aiTitleText;
    }

    public static ConstraintLayout getAiTitleLayout(UploadDialog uploadDialog) {
        return uploadDialog.aiTitleLayout;
    }

    public static EditText getTitleInput(UploadDialog uploadDialog) {
        return uploadDialog.titleInput;
    }

    public interface UploadCallback {
        /**
         * The third argument receives the ban-download toggle's selected state. lableInfo is null
         * when no label was picked, which only passes validation for video items.
         */
        void onUpload(String title, int type, boolean downloadEnabled, String range, String imagePath, RepairedPIC repairedPIC, boolean uploadImg, LableInfo lableInfo, int modl);
    }

    /**
     * Views must exist before showWithData is called, so the constructor builds the whole dialog.
     * The label grid stays empty until the background fetch posts back.
     */
    public UploadDialog(Activity activity, UploadCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        setupWindow();
        initViews();
    }

    public final void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_upload);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is 90% of the screen, for example 972 for a 1080-wide screen. y = -50 shifts the
        // centered window 50 px upward, and dimAmount 0.5 half-darkens what is behind it.
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.9);
        layoutParams.dimAmount = 0.5f;
        layoutParams.y = -50;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
    }

    public final void initViews() {

        labels = new ArrayList<>();

        // Label loading runs off the UI thread because it calls the network API. Locally stored
        // labels are used instead when the API returns null or an empty list, or throws
        // AppException.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<LableInfo> labelList = new ArrayList<>();
                try {
                    labelList = MeituApi.getInstance().getPaintingTags();
                    if (labelList == null || labelList.size() <= 0) {
                        labelList = LableInfoStorage.loadLabelInfos();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    labelList = LableInfoStorage.loadLabelInfos();
                }
                // Copied into an effectively final local so that the UI-thread Runnable can
                // capture it.
                List<LableInfo> finalLabelList = labelList;
                getActivity(UploadDialog.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Filtering runs on the UI thread, so labels is only changed on the same
                        // thread that binds and clicks read it from.
                        for (LableInfo lableInfo : finalLabelList) {
                            if (lableInfo.showArea == 1) {
                                labels.add(lableInfo);
                            }
                        }

                        if (labels != null) {
                            // The adapter is attached only after labels is filled, so the grid's
                            // first layout already sees the filtered list.
                            LabelAdapter adapter = new LabelAdapter();
                            getTagRecycler(UploadDialog.this).setAdapter(adapter);
                        }
                    }
                });
            }
        });

        rangeTip = findViewById(R.id.tv_range_tip);
        typeLayout = findViewById(R.id.cli_type);
        indicator = findViewById(R.id.indicator);
        banner = findViewById(R.id.banner);
        typeSpinner = findViewById(R.id.sp_range);
        typeSpinner.setShowPay(false);

        // The banner is hidden when no banner config is loaded or its publish list is empty.
        // Otherwise it auto-advances every 3000 ms.
        if (AppConfig.bannerInfo == null || AppConfig.bannerInfo.getPublish().isEmpty()) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            banner.isAutoLoop(true);
            banner.setLoopTime(3000);
            banner.addOnPageChangeListener(new OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Indicator sizes are given in dp and converted: 20 dp wide for the selected dot, 6 dp
            // for the others, and 7 dp tall.
            banner.setIndicator(indicator, false);
            banner.setIndicatorSelectedWidth(BannerUtils.dp2px(20));
            banner.setIndicatorNormalWidth(BannerUtils.dp2px(6));
            banner.setIndicatorSelectedColor(AppTu.getInstance().getResources().getColor(R.color.white));
            banner.setIndicatorNormalColor(AppTu.getInstance().getResources().getColor(R.color.blackC));
            banner.setIndicatorHeight(BannerUtils.dp2px(7));
            banner.setAdapter(new BannerImageAdapter<DoingsBannerInfo.PublishDTO>(AppConfig.bannerInfo.getPublish()) {
                @Override
                public void onBindView(BannerImageHolder holder, DoingsBannerInfo.PublishDTO data, int position, int size) {
                    DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 4);
                    // Each page reads its image and link from AppConfig.bannerInfo by position
                    // rather than from data, so both must refer to the same publish list. Images
                    // get 30 px rounded corners and a placeholder while loading.
                    GlideHelper.withContext(AppTu.getInstance())
                            .load(AppConfig.bannerInfo.getPublish().get(position).getImgUrl())
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                            .placeholder(R.drawable.iv_seat)
                            .into(holder.imageView);
                    //设置图片点击事件
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pages with an empty link URL ignore taps. Others open
                            // SimpleWebviewActivity, using the entry's name as the title.
                            if (!TextUtils.isEmpty(AppConfig.bannerInfo.getPublish().get(position).getLinkUrl())) {
                                Intent intent = new Intent(getActivity(UploadDialog.this), SimpleWebviewActivity.class);
                                intent.putExtra("EXTRA_TITLE", AppConfig.bannerInfo.getPublish().get(position).getDoingsName());
                                intent.putExtra("EXTRA_URL", AppConfig.bannerInfo.getPublish().get(position).getLinkUrl());
                                getActivity(UploadDialog.this).startActivity(intent);
                            }
                        }
                    });
                }
            });
        }
        List<String> typeList = new ArrayList<>();
        typeList.add("所有人可见");
        typeList.add("关注可见");
        typeList.add("积分可见");
        typeList.add("不公开");
        typeSpinner.setItems(typeList);
        // The range starts as the first entry, so confirming without touching the spinner still
        // sends a range.
        selectedRange = typeList.get(0);
        typeSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                selectedRange = typeList.get(position);
                // The range tip shows only for the fourth option and is hidden again when any
                // other option is picked.
                if (getSelectedRange(UploadDialog.this).equals("不公开")) {
                    getRangeTip(UploadDialog.this).setVisibility(View.VISIBLE);
                } else {
                    getRangeTip(UploadDialog.this).setVisibility(View.GONE);
                }
            }
        });

        tagRecycler = findViewById(R.id.recy_type);
        // The grid has four columns. SpaceItemDecoration adds 8 px left and right and 10 px top
        // and bottom to every cell, so neighbours end up 16 px apart sideways and 20 px apart
        // vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        tagRecycler.setLayoutManager(layoutManager);
        tagRecycler.addItemDecoration(new SpaceItemDecoration(10, 8));

        titleInput = findViewById(R.id.tv_content);
        ImageView cancelButton = findViewById(R.id.iv_clone);
        TextView confirmButton = findViewById(R.id.tv_queding);

        uploadImageText = findViewById(R.id.tv_upload_img);
        divider = findViewById(R.id.view_lin2);
        uploadImageToggle = findViewById(R.id.iv_upload_img);
        banDownloadText = findViewById(R.id.tv_bandownload);
        uploadImageToggle.setOnClickListener(this);
        uploadImageToggle.setSelected(true);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        banDownloadToggle = findViewById(R.id.iv_bandownload);
        banDownloadToggle.setOnClickListener(this);

        tipText = findViewById(R.id.tv_tip);
        aiTitleLayout = findViewById(R.id.cli_ai_title);
        aiTitleIcon = findViewById(R.id.iv_ai_title);
        aiTitleText = findViewById(R.id.tv_ai_title);
        // Streams a generated title from repairedPic's description into titleInput, so
        // showWithData must have set repairedPic. The layout stays unclickable until the stream
        // ends, so only one request runs at a time.
        aiTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.info("点击AI标题");
                Glide.with(getActivity(UploadDialog.this))
                        .load(R.drawable.ai_deep_loading)
                        .into(getAiTitleIcon(UploadDialog.this));
                getAiTitleText(UploadDialog.this).setText("AI思考中");
                getAiTitleLayout(UploadDialog.this).setClickable(false);
                // buffer holds the text received in this request. Its length shows whether the
                // first chunk has arrived and whether the finished stream produced anything.
                StringBuffer buffer = new StringBuffer();
                // The click report runs on a background thread and any exception is ignored, so
                // reporting cannot affect title generation.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().reportFunctionClick("AI优化-AI标题");
                        } catch (Exception e) {

                        }
                    }
                });

                AiChatClient.getInstance().requestStream(repairedPic.getDescribe(),
                        "AI标题", new AiChatClient.ResultCallback() {
                            @Override
                            public void onResult(AiChatClient.ResultType resultType, String msg, String imagePath) {
                                // Success chunks are appended to both buffer and the input, so the
                                // title grows as the stream arrives. For example, chunks "Sun" and
                                // "set" leave "Sunset", because the input was cleared on the first
                                // chunk.
                                if (resultType == AiChatClient.ResultType.RESULT_TYPE_SUCCESS) {
                                    // 首段结果到达时先清空原标题
                                    if (buffer.length() == 0) {
                                        getTitleInput(UploadDialog.this).setText("");
                                    }
                                    buffer.append(msg);
                                    getTitleInput(UploadDialog.this).append(msg);
                                }
                                // On failure the button gets back its idle icon, text and
                                // clickability, and then the whole dialog is dismissed.
                                if (resultType == AiChatClient.ResultType.RESULT_TYPE_FAIL) {
                                    ToastUtils.showToastInApp("连接失败，请重试~");
                                    Glide.with(getActivity(UploadDialog.this))
                                            .load(R.mipmap.iv_ai_title)
                                            .into(getAiTitleIcon(UploadDialog.this));
                                    getAiTitleText(UploadDialog.this).setText("AI标题");
                                    getAiTitleLayout(UploadDialog.this).setClickable(true);
                                    dismiss();
                                }
                                if (resultType == AiChatClient.ResultType.RESULT_TYPE_FINISH) {
                                    // A finish with no text received is handled like a failure.
                                    // Otherwise only the button is restored, and the generated
                                    // title stays in the input for editing.
                                    if (buffer.length() == 0) {
                                        ToastUtils.showToastInApp("连接失败，请重试~");
                                        Glide.with(getActivity(UploadDialog.this))
                                                .load(R.mipmap.iv_ai_title)
                                                .into(getAiTitleIcon(UploadDialog.this));
                                        getAiTitleText(UploadDialog.this).setText("AI标题");
                                        getAiTitleLayout(UploadDialog.this).setClickable(true);
                                        dismiss();
                                    } else {
                                        Glide.with(getActivity(UploadDialog.this))
                                                .load(R.mipmap.iv_ai_title)
                                                .into(getAiTitleIcon(UploadDialog.this));
                                        getAiTitleText(UploadDialog.this).setText("AI标题");
                                        getAiTitleLayout(UploadDialog.this).setClickable(true);
                                    }
                                }
                            }
                        });
            }
        });

        // tipText keeps its layout text unless a pending token is configured.
        if (!TextUtils.isEmpty(AppConfig.pendingToken)) {
            tipText.setText(AppConfig.pendingToken);
        }
    }

    /**
     * Call this after construction for each item. The title is reset to empty when none is given,
     * so a reused dialog does not keep the previous title.
     */
    public void showWithData(String imagePath, RepairedPIC repairedPIC, String title, int mode) {
        try {
            sourcePath = imagePath;
            if (!TextUtils.isEmpty(title)) {
                titleInput.setText(title);
            } else {
                titleInput.setText("");
            }
            repairedPic = repairedPIC;
            this.mode = mode;
            // Video items show the upload-image toggle and its divider and hide the range spinner
            // row. Other items do the opposite and use the original-image wording for the
            // ban-download text.
            if (!TextUtils.isEmpty(repairedPIC.getControlNetType()) && repairedPic.getControlNetType().equals("Video")) {
                banDownloadText.setText("禁止下载原视频：");
                uploadImageText.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                uploadImageToggle.setVisibility(View.VISIBLE);
                titleInput.setHint("请输入标题，填写标题更吸引人");
                typeLayout.setVisibility(View.GONE);
            } else {
                banDownloadText.setText("禁止下载原图：");
                uploadImageText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                uploadImageToggle.setVisibility(View.GONE);
                typeLayout.setVisibility(View.VISIBLE);
                titleInput.setHint("请输入标题，填写标题更吸引人");
            }
            // Any exception from filling or showing is caught here, so the dialog is not shown.
            // This includes a null repairedPIC reaching the type check.
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Each toggle flips its selected state on every tap. The close view dismisses without
        // calling the callback.
        switch (v.getId()) {
            case R.id.iv_upload_img:
                uploadImageToggle.setSelected(!uploadImageToggle.isSelected());
                break;
            case R.id.iv_bandownload:
                banDownloadToggle.setSelected(!banDownloadToggle.isSelected());
                break;
            case R.id.iv_clone:
                dismiss();
                break;

            case R.id.tv_queding:
                // Validation runs in order: the title must be non-empty, then a label must be
                // chosen unless the item is a video.
                if (TextUtils.isEmpty(titleInput.getText().toString())) {
                    ToastUtils.showToastInApp("请输入画作的标题~");
                    return;
                }
                int tempId = labelId;
                // 视频固定使用分类 108，无需选择标签
                if (!TextUtils.isEmpty(repairedPic.getControlNetType()) && repairedPic.getControlNetType().equals("Video")) {
                    tempId = 108;
                }
                // For a non-video item with no tapped label, selectedLabelIndex is -1 and tempId
                // is labelId (0 by default), so the toast shows and nothing is sent.
                if (selectedLabelIndex == -1 && tempId != 108) {
                    ToastUtils.showToastInApp("请选择分类~");
                    return;
                }
                // With no callback, a confirm tap does nothing, not even dismiss. Otherwise the
                // dialog closes before the callback runs, and the toggle states are read at that
                // moment.
                if (callback != null) {
                    dismiss();
                    boolean isBandDown = banDownloadToggle.isSelected();
                    boolean isUploadImg = uploadImageToggle.isSelected();
                    // A video with no chosen label sends a null LableInfo together with category
                    // 108.
                    LableInfo lableInfo = selectedLabelIndex != -1 ? labels.get(selectedLabelIndex) : null;
                    callback.onUpload(titleInput.getText().toString(), tempId, isBandDown, selectedRange, sourcePath, repairedPic, isUploadImg, lableInfo, mode);
                }
                break;
        }
    }

    /**
     * Exceptions from showing are printed rather than propagated to the caller.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public ImageView background;
        public TextView label;
        public ImageView tipIcon;
        public RLRoundCorner roundCorner;

        public LabelViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.iv_bg);
            label = itemView.findViewById(R.id.tv_msg);
            tipIcon = itemView.findViewById(R.id.iv_tips);
            roundCorner = itemView.findViewById(R.id.rlrcorner);
        }
    }

    /**
     * Selection styling is computed on each bind from selectedLabelIndex. Changing the selection
     * therefore needs the previously selected cell rebound too, which notifyDataSetChanged does.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LabelViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            LableInfo lableInfo = labels.get(position);
            if (selectedLabelIndex == position) {
                // A label counts as special when paintingMatch is non-empty and is not the text
                // "null" in any letter case. Special labels get white text, the tip icon and a
                // remote background from tagBgUrl.
                if (!TextUtils.isEmpty(lableInfo.paintingMatch) && !lableInfo.paintingMatch.equalsIgnoreCase("null")) {
                    holder.label.setTextColor(Color.WHITE);
                    holder.tipIcon.setVisibility(View.VISIBLE);
                    Glide.with(AppTu.getInstance()).load(lableInfo.tagBgUrl).into(holder.background);
                    try {
                        // Only a 6-character strokeColor is used, prefixed with "#", so "FF8800"
                        // becomes "#FF8800". A missing, wrongly sized or unparseable value throws
                        // and leaves no border.
                        if (TextUtils.isEmpty(lableInfo.strokeColor) || lableInfo.strokeColor.length() != 6) {
                            throw new RuntimeException("");
                        }
                        holder.roundCorner.borderColor = Color.parseColor("#" + lableInfo.strokeColor);
                        holder.roundCorner.borderWidth = DeviceUtils.dpToPx(2.0f);
                    } catch (Exception e) {
                        holder.roundCorner.borderWidth = 0;
                    }
                } else {
                    // Plain labels switch between two local backgrounds for selected and
                    // unselected, and never get a border.
                    holder.background.setImageResource(R.drawable.bg_label_select);
                    holder.roundCorner.borderWidth = 0;
                    holder.label.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black_unchanged));
                    holder.tipIcon.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(lableInfo.paintingMatch) && !lableInfo.paintingMatch.equalsIgnoreCase("null")) {
                    holder.label.setTextColor(Color.WHITE);
                    holder.tipIcon.setVisibility(View.VISIBLE);
                    Glide.with(AppTu.getInstance()).load(lableInfo.tagBgUrl).into(holder.background);
                    // The border is cleared on unselected cells because recycled holders may still
                    // carry the border of a previously selected label.
                    holder.roundCorner.borderWidth = 0;
                } else {
                    holder.background.setImageResource(R.drawable.bg_label);
                    holder.roundCorner.borderWidth = 0;
                    holder.label.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black_unchanged));
                    holder.tipIcon.setVisibility(View.GONE);
                }
            }
            holder.label.setText(labels.get(position).tagName);

            // A new listener is made on each bind and captures this position and lableInfo, so
            // taps act on the label currently bound to the cell.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.iv_bg) {
                        // Tapping the already selected label changes nothing, so a selection
                        // cannot be cleared from the grid.
                        if (selectedLabelIndex != position) {
                            labelId = labels.get(position).id;
                            selectedLabelIndex = position;
                            LabelAdapter.this.notifyDataSetChanged();
                        }
                    }
                    if (v.getId() == R.id.iv_tips) {
                        // The tip icon opens the label's info page in SimpleWebviewActivity,
                        // titled with _instanceName.
                        Intent intent = new Intent(getActivity(UploadDialog.this), SimpleWebviewActivity.class);
                        intent.putExtra("EXTRA_TITLE", lableInfo._instanceName);
                        intent.putExtra("EXTRA_URL", lableInfo.infoUrl);
                        getActivity(UploadDialog.this).startActivity(intent);
                    }
                }
            };
            holder.background.setOnClickListener(listener);
            holder.tipIcon.setOnClickListener(listener);
        }

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_layout3, parent, false);
            return new LabelViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Size of the filtered list, which stays 0 until the background load posts its
            // results.
            return labels.size();
        }
    }

    /**
     * Adds the same fixed pixel margins around every item, including items on the grid's outer
     * edges.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int verticalSpace, horizontalSpace;

        public SpaceItemDecoration(int verticalSpace, int horizontalSpace) {
            this.verticalSpace = verticalSpace;
            this.horizontalSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 设置上下间距
            outRect.top = verticalSpace;
            outRect.bottom = verticalSpace;
            // 设置左右间距
            outRect.left = horizontalSpace;
            outRect.right = horizontalSpace;
        }
    }
}
