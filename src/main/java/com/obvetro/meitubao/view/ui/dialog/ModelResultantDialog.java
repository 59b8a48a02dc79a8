/*
 * Builds a dialog that shows the base model and style tags of one picture record as coloured text
 * and lets the user save them under a name as a combination. The constructor reads the tags from
 * the record. Video records take both tags from a JSON video config. Other records take the model
 * id from a JSON object and the styles from parallel JSON lists of names, rates and ids. The tags
 * are collected into a list of LoraStyleInfo that ConfirmClickListener hands to a thread-pool
 * task, which saves them and then posts a success or failure step to the UI thread. showDialog
 * shows the window at once, then fetches the saved combinations in the background and fills a
 * horizontal row of their distinct names, and tapping a name copies it into the input.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.CombinationsLoraInfo;
import com.obvetro.meitubao.Infos.CreateCombinationsInfo;
import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.SpaceItemDecoration;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a Dialog rather than extending it, so callers work through showDialog and dismissDialog,
 * and all views stay reachable as public fields.
 */
public class ModelResultantDialog {
    /**
     * Set true by showDialog after show() and false by dismissDialog after dismiss(). If either
     * call throws, the flag keeps its old value.
     */
    public boolean showing = false;

    public Dialog dialog;
    public CloneListener listener;

    public Button backButton;
    public EditText modelInput;
    public ImageView cloneButton;
    public TextView modelText;
    public RecyclerView labelRecycler;
    public LabelAdapter labelAdapter;
    public CenterLayoutManager layoutManager;


    /**
     * paint must be non-null. JSON errors while reading it are swallowed, so a malformed record
     * only yields fewer tags, not a failed dialog.
     */
    public ModelResultantDialog(Activity context, CloneListener listener, RepairedPIC paint) {
        //记录一下打开的时间。
        AppPrefs.getInstance().putString("CONNENT_TIME", DateUtils.getCurrentDate());
        dialog = new Dialog(context);
        this.listener = listener;

        Window dWindow = dialog.getWindow();
        // A transparent window background lets the rounded drawable given to ll_parent further
        // down show its corners.
        dWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before the findViewById lookups below, or they would find
        // nothing.
        dialog.setContentView(R.layout.dialog_model_resultant);
        backButton = dWindow.findViewById(R.id.tv_back);
        modelInput = dWindow.findViewById(R.id.et_model);
        cloneButton = dWindow.findViewById(R.id.iv_clone);
        modelText = dWindow.findViewById(R.id.tv_model);

        labelRecycler = dWindow.findViewById(R.id.recy_label);
        layoutManager = new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false);
        labelRecycler.setLayoutManager(layoutManager);//设置线性布局
        labelRecycler.addItemDecoration(new SpaceItemDecoration(12));
        labelAdapter = new LabelAdapter();
        labelRecycler.setAdapter(labelAdapter);

        // The clone tap calls the listener first and then closes the dialog, so listener must not
        // be null.
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelResultantDialog.this.listener.onClone();
                dismissDialog();
            }
        });
        List<LoraStyleInfo> list = new ArrayList<>();
        Gson gson = new Gson();
        String style = paint.getTagName();
        String styleRate = paint.getLoraRate();
        // spannableBuilder gathers one "  #name" segment per tag and list gathers the matching
        // LoraStyleInfo in the same order. The second constructor argument is 0 for the model and
        // 1 for a style, which SaveRunnable uses to tell them apart.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();


        // Only a controlNetType of exactly "Video" takes this branch. Any other value, including
        // empty, falls through to the painting branch.
        if (!TextUtils.isEmpty(paint.getControlNetType()) && paint.getControlNetType().equals("Video")){
            if (!TextUtils.isEmpty(paint.getVideoConfig())){
                try {
                    JSONObject videoConfig = new JSONObject(paint.getVideoConfig());
                    // The model tag needs the video_type and modelName keys plus a non-empty model
                    // name on the record. Its id is the video_type value and its shown name comes
                    // from the config, so a modelName of "Anime" appears as "  #Anime" in green.
                    if (videoConfig.has("video_type") && videoConfig.has("modelName") && !TextUtils.isEmpty(paint.getModelName())){
                        SpannableString spannableString = new SpannableString("  #" + videoConfig.optString("modelName"));
                        ForegroundColorSpan styleColor = new ForegroundColorSpan(Color.parseColor("#2FAC70"));
                        spannableString.setSpan(styleColor, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableBuilder.append(spannableString);
                        list.add(new LoraStyleInfo(videoConfig.optString("video_type"), 0,videoConfig.optString("modelName"), null, LoraStyleInfo.MAKE_TYPE_VIDEO));
                    }

                    // The style tag needs a non-empty styleName. It is built with a null rate,
                    // which SaveRunnable sends as no rate.
                    if (videoConfig.has("styleName") && videoConfig.has("style") && !TextUtils.isEmpty(videoConfig.optString("styleName"))){
                        SpannableString spannableString = new SpannableString("  #" + videoConfig.optString("styleName"));
                        ForegroundColorSpan styleColor = new ForegroundColorSpan(Color.parseColor("#538DD4"));
                        spannableString.setSpan(styleColor, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableBuilder.append(spannableString);
                        list.add(new LoraStyleInfo(videoConfig.optString("style"), 1,videoConfig.optString("styleName"), null, LoraStyleInfo.MAKE_TYPE_VIDEO));
                    }
                }catch (JSONException jsonException){

                }
            }

        }else {


            // A model id that is empty or the literal text "null" is skipped. Otherwise it is
            // parsed as a JSON object whose "id" becomes the model id, while the shown name comes
            // from getModelName.
            if (!TextUtils.isEmpty(paint.getModelId()) && !paint.getModelId().equals("null")) {
                try {
                    JSONObject jsonObject = new JSONObject(paint.getModelId());
                    LoraStyleInfo loraStyleInfo = new LoraStyleInfo(jsonObject.optString("id"), 0, paint.getModelName(), null, LoraStyleInfo.MAKE_TYPE_PAINTING);

                    SpannableString spannableString = new SpannableString("  #" + paint.getModelName());
                    ForegroundColorSpan styleColor = new ForegroundColorSpan(Color.parseColor("#179257"));
                    spannableString.setSpan(styleColor, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    spannableBuilder.append(spannableString);
                    list.add(loraStyleInfo);
                } catch (JSONException jsonException) {

                }
            }
            // Styles are read only when both tagName and loraRate are non-empty. Both hold JSON
            // string arrays that pair by index with the loralId JSON array of objects.
            if ((!TextUtils.isEmpty(style)) && (!TextUtils.isEmpty(styleRate))) {


                List<String> styleList = gson.fromJson(style, new TypeToken<List<String>>() {
                }.getType());
                List<String> rateList = gson.fromJson(styleRate, new TypeToken<List<String>>() {
                }.getType());


                try {
                    // For example, names ["Ink","Neon"] and rates ["0.8","null"] give "  #Ink:0.8
                    // #Neon". Any exception stops the loop, and entries added before it stay.
                    for (int i = 0; i < styleList.size(); i++) {
                        SpannableString spannableString;
                        // A rate that is the text "null" or empty is left off the shown text, but
                        // the raw rate string is still stored in the entry.
                        if (!rateList.get(i).equals("null") && !TextUtils.isEmpty(rateList.get(i))) {
                            spannableString = new SpannableString("  #" + styleList.get(i) + ":" + rateList.get(i));
                        } else {
                            spannableString = new SpannableString("  #" + styleList.get(i));
                        }
                        ForegroundColorSpan styleColor = new ForegroundColorSpan(Color.parseColor("#538DD4"));
                        spannableString.setSpan(styleColor, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableBuilder.append(spannableString);

                        // loralId is parsed again on every pass. Its i-th object supplies the
                        // style's id.
                        JSONArray jsonArray = new JSONArray(paint.getLoralId());
                        JSONObject jsonObject = jsonArray.getJSONObject(i);


                        LoraStyleInfo loraStyleInfo = new LoraStyleInfo(jsonObject.optString("id"), 1, styleList.get(i), rateList.get(i), LoraStyleInfo.MAKE_TYPE_PAINTING);

                        list.add(loraStyleInfo);
                    }
                } catch (Exception exception) {
                    DebugLog.info("报错" + exception.getMessage());

                }


            }


        }



        // With no tags collected, the tag line is hidden rather than left blank.
        if (TextUtils.isEmpty(spannableBuilder.toString())) {
            modelText.setVisibility(View.GONE);
        } else {
            modelText.setVisibility(View.VISIBLE);
            modelText.setText(spannableBuilder);
        }
        // The tv_back button saves the combination, using the list built above.
        backButton.setOnClickListener(new ConfirmClickListener(list, context));
        ConstraintLayout parentLayout = dWindow.findViewById(R.id.ll_parent);
        // Gives the parent layout the main background colour with 20dp corners.
        AppUtils.setViewBackground(parentLayout,
                BitmapUtils.createRoundedRectDrawable(context.getColor(R.color.main_bg), (int) DeviceUtils.dpToPx(20)));
        ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
        // Sets the dialog width to 90% of the screen width, e.g. 972px on a 1080px screen.
        layoutParams.width = (int) (0.9 * DeviceUtils.getScreenWidth());
        parentLayout.setLayoutParams(layoutParams);
    }


    /**
     * Checks that a combination name was entered, then runs the save on the thread pool so the
     * network call stays off the UI thread.
     */
    public class ConfirmClickListener implements View.OnClickListener {

        private final Activity activity;
        /**
         * Raw list of LoraStyleInfo, read in order by SaveRunnable.
         */
        private final List labels;

        public ConfirmClickListener(List labels, Activity activity) {
            this.labels = labels;
            this.activity = activity;

        }

        @Override
        public void onClick(View v) {
            // An empty name only shows a toast, and nothing is sent.
            if (TextUtils.isEmpty(modelInput.getText().toString())) {
                ToastUtils.showToastInApp("请输入组合名称");
            } else {
                ThreadPoolOperator.getInstance().execute(new SaveRunnable());
            }


        }

        public class SaveRunnable implements Runnable {

            public SaveRunnable() {

            }

            @Override
            public void run() {
                try {

                    List<CombinationsLoraInfo> combinations = new ArrayList<>();
                    // standId stays 0 when no entry has type 0. With several type-0 entries, the
                    // last one wins.
                    int standId = 0;
                    for (int i = 0; i < labels.size(); i++) {

                        LoraStyleInfo loraStyleInfo = (LoraStyleInfo) labels.get(i);
                        // The model id is parsed as an integer and sent on its own, and every
                        // other entry becomes one combination item.
                        if (loraStyleInfo.getType() == 0) {
                            standId = Integer.valueOf(loraStyleInfo.getId());
                        } else {
                            // A missing rate (null, "null", empty), as on a video's style, is sent
                            // as no rate. A non-integer id or another non-numeric rate throws here.
                            // That ends in SaveFailureRunnable and nothing is sent.
                            String rate = loraStyleInfo.getLoraRate();
                            CombinationsLoraInfo combinationsLoraInfo = new CombinationsLoraInfo(Integer.valueOf(loraStyleInfo.getId()), TextUtils.isEmpty(rate) || rate.equals("null") ? null : Double.valueOf(rate));
                            combinations.add(combinationsLoraInfo);
                        }
                    }
                    // Any exception from the request or the parsing above lands in the catch,
                    // which posts SaveFailureRunnable instead of success.
                    MeituApi.getInstance().createCombinations(modelInput.getText().toString(), standId, combinations);
                    // Toasts and dismissal touch views, so they are posted to the UI thread.
                    activity.runOnUiThread(new SaveSuccessRunnable());

                } catch (Exception e) {
                    activity.runOnUiThread(new SaveFailureRunnable(e));
                }
            }

            /**
             * On success, confirms with a toast, hides the keyboard from the name input, and
             * closes the dialog.
             */
            public class SaveSuccessRunnable implements Runnable {

                public SaveSuccessRunnable() {


                }

                @Override
                public void run() {
                    ToastUtils.showToastInApp("设置成功");
                    AppUtil.hideKeyboard(activity, modelInput);
                    dismissDialog();
                }
            }

            public class SaveFailureRunnable implements Runnable {
                private final Exception exception;

                public SaveFailureRunnable(Exception exception) {
                    this.exception = exception;
                }

                @Override
                public void run() {
                    // The failure toast shows the exception's own message, and the dialog stays
                    // open so the user can retry.
                    ToastUtils.showToastInApp(exception.getMessage());

                }
            }
        }
    }

    /**
     * Any exception from dismiss is swallowed, and showing is then left as it was.
     */
    public void dismissDialog() {
        try {
            dialog.dismiss();
            showing = false;
        } catch (Exception exception) {

        }


    }

    //刷新数据
    public void showDialog() {
        // The window is shown right away while the query runs in the background, so labels appear
        // later or not at all. Errors in the query are swallowed and leave the current labels
        // unchanged.
        try {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<CreateCombinationsInfo.ObjDTO> objDTOS = MeituApi.getInstance().queryCombinations();
                        if (!objDTOS.isEmpty()) {
                            // A LinkedHashMap keeps names in first-seen order and merges
                            // duplicates. For example, names A, B, A give the labels [A, B].
                            Map<String, List<CreateCombinationsInfo.ObjDTO>> groupedDataMap = new LinkedHashMap<>();
                            for (CreateCombinationsInfo.ObjDTO objDTO : objDTOS) {
                                String combinationName = objDTO.getCombinationName();
                                // 如果 Map 中不存在该分组名称，创建一个新的列表
                                if (!groupedDataMap.containsKey(combinationName)) {
                                    groupedDataMap.put(combinationName, new ArrayList<>());
                                }
                                // 将 objDTO 添加到相应分组的列表中
                                groupedDataMap.get(combinationName).add(objDTO);

                            }
                            List<String> labels = new ArrayList<>();
                            // 收集分组名称
                            for (Map.Entry<String, List<CreateCombinationsInfo.ObjDTO>> entry : groupedDataMap.entrySet()) {
                                String status = entry.getKey();
                                labels.add(status);
                            }
                            if (!labels.isEmpty()) {
                                // The adapter is changed through a post on the RecyclerView, so
                                // setDatas runs on the UI thread.
                                labelRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        labelAdapter.setDatas(labels);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();
            showing = true;
        } catch (Exception ex) {

        }

    }

    /**
     * Shows the saved combination names. Tapping one fills the name input so the user can save
     * under an existing name.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {
        public List<String> labels = new ArrayList<>();


        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") int position) {
            String label = labels.get(position);
            holder.labelText.setText(label);
            // The listener is set again on every bind and captures that position's label, so
            // reused holders copy the right name.
            holder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modelInput.setText(label);
                }
            });


        }


        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_label_layout5, parent, false);
            return new LableHolder(view);
        }

        /**
         * Replaces the whole list and redraws every item.
         */
        public final void setDatas(List<String> labelList) {
            labels.clear();
            labels.addAll(labelList);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }

    /**
     * Called once per tap on the clone button, just before the dialog closes.
     */
    public interface CloneListener {
        void onClone();
    }

    /**
     * Only labelText is used when binding. The other views are looked up but not changed here.
     */
    public class LableHolder extends RecyclerView.ViewHolder {
        public TextView labelText;
        public ImageView tipsImage;
        public ImageView bgImage;
        public RLRoundCorner roundCorner;


        public LableHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_msg);
            tipsImage = itemView.findViewById(R.id.iv_tips);
            bgImage = itemView.findViewById(R.id.iv_bg);
            roundCorner = itemView.findViewById(R.id.rlrcorner);


        }


    }

}
