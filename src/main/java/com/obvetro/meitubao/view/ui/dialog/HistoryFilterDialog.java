/*
 * Shows a filter sheet at the bottom of the screen for a history list. The user can pick a drawing
 * model, a video model, an aspect ratio and a start and end date. The constructor builds the
 * window and the three option grids once. bindFilter then loads a HistoryFilter into those widgets
 * and shows the dialog. The OK button writes the choices back into that same object and passes it
 * to the stored callback. Each grid is a FilterOptionAdapter that holds one selected string, and
 * shapeToName and shapeToCode convert ratios between the filter's integer code and the grid's
 * label.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.VideoModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.ui.view.HistoryFilterItemTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFilterDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public LayoutInflater inflater;

    /**
     * commonInit must run before initViews, because it sets the content view that every
     * findViewById in initViews reads from. Field initializers such as dateFormat have already run
     * at this point.
     */
    public HistoryFilterDialog(@NonNull Activity context) {
        super(context);
        this.activity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        commonInit();
        initViews();
    }

    public final void commonInit() {
        // Android requires requestWindowFeature to be called before setContentView, so this call
        // has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_history_filter);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 0xffffff has a zero alpha byte, so this drawable is fully transparent and only the
        // layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));//设置透明
        //设置窗体属性
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The sheet spans the screen width.
        lp.width=WindowManager.LayoutParams.MATCH_PARENT;
        // Together with FLAG_DIM_BEHIND, this dims the screen behind the sheet by half.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        // Outside taps don't close the sheet; only the close and OK buttons dismiss it.
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {

        paintingModelLabel = findViewById(R.id.tv_paintingModel);
        modelNames = new ArrayList<>();
        // The config is read as a JSON array of objects, and each object's modelName becomes one
        // option, so [{"modelName":"A"},{"modelName":"B"}] gives A and B. A bad entry is skipped
        // on its own. An unparsable string leaves the list empty. A missing key adds "" because
        // optString returns an empty string.
        String fileConfig = ResourceFileConfig.getModelFileName();
        if(!TextUtils.isEmpty(fileConfig)){
            try {
                JSONArray arr = new JSONArray(fileConfig);
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        JSONObject obj = arr.getJSONObject(i);
                        String showName = obj.optString("modelName");
                        modelNames.add(showName);
                    } catch (Exception e){

                    }
                }
            } catch (Exception e) {
            }
        }

        paintingRecycler = findViewById(R.id.rv_paintingModel);

        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 3);
        paintingRecycler.setLayoutManager(mLayoutManager);
        paintingAdapter = new FilterOptionAdapter(modelNames);
        paintingRecycler.setAdapter(paintingAdapter);


        videoModelLabel = findViewById(R.id.tv_videoModel);
        videoModelNames = new ArrayList<>();
        VideoModelInfo info = AppConfig.videoModel;
        if(info!=null){
            // Each showName is itself a JSON string. Only its tuqu value is used, and only the
            // text before the first comma, so "X,Y" adds X. Entries without tuqu or with invalid
            // JSON add nothing, so this list can be shorter than the model list.
            for (VideoModelInfo.ObjDTO obj: info.getObj()){

                String showName = obj.getShowName();
                if(!TextUtils.isEmpty(showName)){
                    try {
                        JSONObject object = new JSONObject(showName);

                        if(!TextUtils.isEmpty(object.optString("tuqu"))){
                            String[] arr = object.optString("tuqu").split(",");
                            videoModelNames.add(arr[0]);
                        }

                    } catch (JSONException e) {

                    }

                }

            }
        }


        videoRecycler = findViewById(R.id.rv_videoModel);

        videoRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        videoAdapter = new FilterOptionAdapter(videoModelNames);
        videoRecycler.setAdapter(videoAdapter);



        shapeLabel = findViewById(R.id.tv_shape);
        shapeNames = new ArrayList<>();
        // These eight labels must match strings returned by shapeToName, or a stored shape cannot
        // be highlighted.
        shapeNames.add("2:3");
        shapeNames.add("3:2");
        shapeNames.add("1:1");
        shapeNames.add("3:4");
        shapeNames.add("4:3");
        shapeNames.add("9:16");
        shapeNames.add("1:2");
        shapeNames.add("2:1");
        shapeRecycler = findViewById(R.id.rv_shape);
        // Four columns lay the eight ratios out in two rows.
        shapeRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        shapeAdapter = new FilterOptionAdapter(shapeNames);
        shapeRecycler.setAdapter(shapeAdapter);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);

        startTimeEdit = findViewById(R.id.tv_startTime);
        // The field is not focusable, so a tap fires the click listener and opens a date picker
        // instead of the keyboard.
        startTimeEdit.setFocusable(false);
        endTimeEdit = findViewById(R.id.tv_endTime);
        endTimeEdit.setFocusable(false);
        startTimeEdit.setOnClickListener(this);
        endTimeEdit.setOnClickListener(this);

        startTimePicker = new DatePickerDialog(getContext());
        endTimePicker = new DatePickerDialog(getContext());

        resetTimeText = findViewById(R.id.tv_resetTime);
        resetTimeText.setOnClickListener(this);
    }

    public TextView paintingModelLabel;
    public TextView videoModelLabel;
    public RecyclerView paintingRecycler;
    public RecyclerView videoRecycler;
    public FilterOptionAdapter paintingAdapter;
    public FilterOptionAdapter videoAdapter;
    public FilterOptionAdapter shapeAdapter;
    public TextView shapeLabel;
    public RecyclerView shapeRecycler;
    public List<String> modelNames;
    public List<String> videoModelNames;
    public List<String> shapeNames;

    public EditText startTimeEdit;
    public EditText endTimeEdit;
    /**
     * These are millisecond timestamps of the chosen dates. 0 is the unset value, and the reset
     * button sets -1.
     */
    public long startTime = 0, endTime = 0;
    public DatePickerDialog startTimePicker;
    public DatePickerDialog endTimePicker;

    public HistoryFilter filter;
    public ResultCallback<HistoryFilter> resultCallback;

    public TextView resetTimeText;

    /**
     * Stores the filter and callback for the OK button, shows only the sections that
     * filter.tabType calls for, restores the dates and ratio, then shows the dialog. tabType 0
     * shows drawing models and ratios, 1 shows video models and ratios, 2 hides all three grids
     * and leaves only the dates, and any other value shows everything. Any exception is swallowed,
     * and then the dialog is not shown.
     */
    public void bindFilter(HistoryFilter filter, ResultCallback<HistoryFilter> resultCallback) {
        try {
            this.filter = filter;
            this.resultCallback = resultCallback;
            //bind select
            if (filter.tabType == 0) {
                paintingAdapter.setSelectedItem(filter.modle);
                paintingModelLabel.setVisibility(View.VISIBLE);
                paintingRecycler.setVisibility(View.VISIBLE);
                videoModelLabel.setVisibility(View.GONE);
                videoRecycler.setVisibility(View.GONE);
                shapeLabel.setVisibility(View.VISIBLE);
                shapeRecycler.setVisibility(View.VISIBLE);
                paintingAdapter.notifyDataSetChanged();
            } else if (filter.tabType == 1) {
                videoAdapter.setSelectedItem(filter.videomodle);
                paintingModelLabel.setVisibility(View.GONE);
                paintingRecycler.setVisibility(View.GONE);
                videoModelLabel.setVisibility(View.VISIBLE);
                videoRecycler.setVisibility(View.VISIBLE);
                shapeLabel.setVisibility(View.VISIBLE);
                shapeRecycler.setVisibility(View.VISIBLE);
                videoAdapter.notifyDataSetChanged();
            } else if (filter.tabType == 2) {
                paintingModelLabel.setVisibility(View.GONE);
                paintingRecycler.setVisibility(View.GONE);
                videoModelLabel.setVisibility(View.GONE);
                videoRecycler.setVisibility(View.GONE);
                shapeLabel.setVisibility(View.GONE);
                shapeRecycler.setVisibility(View.GONE);
            } else {
                //全部都显示
                paintingAdapter.setSelectedItem(filter.modle);
                videoAdapter.setSelectedItem(filter.videomodle);
                paintingModelLabel.setVisibility(View.VISIBLE);
                paintingRecycler.setVisibility(View.VISIBLE);
                videoModelLabel.setVisibility(View.VISIBLE);
                videoRecycler.setVisibility(View.VISIBLE);
                shapeLabel.setVisibility(View.VISIBLE);
                shapeRecycler.setVisibility(View.VISIBLE);
                paintingAdapter.notifyDataSetChanged();
                videoAdapter.notifyDataSetChanged();
            }

            //start time
            if (filter.startTime > 0) {
                startTime = filter.startTime;
                // The text shows only year, month and day, while the stored millisecond value
                // keeps its time of day.
                startTimeEdit.setText(dateFormat.format(new Date(startTime)));
            } else {
                startTimeEdit.setText("");
            }
            //end time
            if (filter.endTime > 0) {
                endTime = filter.endTime;
                endTimeEdit.setText(dateFormat.format(new Date(endTime)));
            } else {
                endTimeEdit.setText("");
            }
            // An unknown code maps to "", which matches no item, so no ratio is highlighted. Codes
            // 8, 9 and 10 map to labels that are not in shapeNames, so they also highlight
            // nothing.
            shapeAdapter.setSelectedItem(shapeToName(filter.shape));
            shapeAdapter.notifyDataSetChanged();

            super.show();
        } catch (Exception e) {
        }
    }

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            this.dismiss();
        }
        // Dismisses first, then copies the current selections into the bound filter object in
        // place. The callback therefore receives the same instance that was passed to bindFilter.
        if (v.getId() == R.id.tv_ok) {
            this.dismiss();
            filter.startTime = startTime;
            filter.endTime = endTime;
            filter.modle = paintingAdapter.getSelectedItem();
            filter.videomodle = videoAdapter.getSelectedItem();
            // An empty selection, where no ratio was tapped, converts to 0, the same code as
            // "2:3".
            filter.shape = shapeToCode(shapeAdapter.getSelectedItem());

            if ((filter != null) && (resultCallback != null)) {
                resultCallback.onResult(filter);
            }

        }
        if (v.getId() == R.id.tv_startTime) {
            // The start picker gets -1 as its first bound and the end time as its second. When no
            // end date is set, the current time is used instead.
            long mustAfterDate = endTime;
            if (mustAfterDate <= 0) {
                mustAfterDate = System.currentTimeMillis();
            }
            startTimePicker.showPicker(-1, mustAfterDate, new ResultCallback<Long>() {
                @Override
                public void onResult(Long result) {
                    startTime = result;
                    startTimeEdit.setText(dateFormat.format(new Date(result)));
                }
            });
        }
        if (v.getId() == R.id.tv_endTime) {
            // The end picker gets the start time as its first bound, or -1 when it is unset, and
            // the current time as its second.
            long mustBeforeDate = System.currentTimeMillis();
            long mustAfterDate = startTime;
            if (mustAfterDate <= 0) {
                mustAfterDate = -1;
            }

            endTimePicker.showPicker(mustAfterDate, mustBeforeDate, new ResultCallback<Long>() {
                @Override
                public void onResult(Long result) {
                    endTime = result;
                    endTimeEdit.setText(dateFormat.format(new Date(result)));
                }
            });

        }
        // Clears both the texts and the stored values. The -1 values reach the filter only when OK
        // is pressed.
        if (v.getId() == R.id.tv_resetTime) {
            //清空时间选择
            startTimeEdit.setText("");
            endTimeEdit.setText("");
            startTime = -1;
            endTime = -1;
        }
    }

    /**
     * Maps the filter's integer ratio code to its label, and shapeToCode reverses every pair here:
     * 7 gives "9:16" and "9:16" gives 7. Any other code gives "".
     */
    public final String shapeToName(int shape) {
        if (shape == 0) {
            return "2:3";
        }
        if (shape == 2) {
            return "3:2";
        }
        if (shape == 1) {
            return "1:1";
        }
        if (shape == 5) {
            return "3:4";
        }
        if (shape == 6) {
            return "4:3";
        }
        if (shape == 7) {
            return "9:16";
        }
        if (shape == 9) {
            return "9:20";
        }
        if (shape == 8) {
            return "16:9";
        }
        if (shape == 3) {
            return "1:2";
        }
        if (shape == 10) {
            return "1:2.2";
        }
        if (shape == 4) {
            return "2:1";
        }
        return "";
    }

    /**
     * Maps a label to its code. An unmatched string falls through to 0, and a null string would
     * throw on equals.
     */
    public final int shapeToCode(String shape) {
        if (shape.equals("2:3")) {
            return 0;
        }
        if (shape.equals("3:2")) {
            return 2;
        }
        if (shape.equals("1:1")) {
            return 1;

        }
        if (shape.equals("3:4")) {
            return 5;

        }
        if (shape.equals("4:3")) {
            return 6;

        }
        if (shape.equals("9:16")) {
            return 7;

        }
        if (shape.equals("9:20")) {
            return 9;

        }
        if (shape.equals("16:9")) {
            return 8;

        }
        if (shape.equals("1:2")) {
            return 3;

        }
        if (shape.equals("1:2.2")) {
            return 10;

        }
        if (shape.equals("2:1")) {
            return 4;
        }
        return 0;
    }

    /**
     * Single-choice adapter over a fixed list of labels. The selection is stored as the label
     * text, not as a position, so duplicate labels would highlight together.
     */
    public class FilterOptionAdapter extends RecyclerView.Adapter<FilterOptionHolder> {
        public List<String> items;

        public FilterOptionAdapter(List<String> items) {
            this.items = items;
        }

        public String selectedValue = "";

        @Override
        public void onBindViewHolder(@NonNull FilterOptionHolder holder, int position) {
            String item = items.get(position);

            holder.itemText.setText(item);
            // The highlight comes from comparing the label with selectedValue, so a selection set
            // before binding appears as soon as the grid rebinds.
            holder.itemText.setSelected(item.equals(selectedValue));
            holder.itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected label clears it to "", and tapping another label
                    // replaces it. notifyDataSetChanged rebinds every row so the old highlight
                    // disappears.
                    if (selectedValue.equals(item)) {
                        selectedValue = "";
                    } else {
                        selectedValue = item;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public String getSelectedItem() {
            return selectedValue;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public FilterOptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterOptionHolder(inflater.inflate(R.layout.item_history_filter_txt, parent, false));
        }

        /**
         * This does not refresh the grid, so callers call notifyDataSetChanged afterwards, as
         * bindFilter does.
         */
        public void setSelectedItem(String selectedItem) {
            this.selectedValue = selectedItem;
        }
    }

    /**
     * Holds the item's text view, found by id R.id.tv inside item_history_filter_txt.
     */
    public class FilterOptionHolder extends RecyclerView.ViewHolder {
        public HistoryFilterItemTextView itemText;

        public FilterOptionHolder(@NonNull View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.tv);
        }
    }
}
