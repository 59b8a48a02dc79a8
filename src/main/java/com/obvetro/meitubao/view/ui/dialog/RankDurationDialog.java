/*
 * Presents the ranking periods as a full-width list at the bottom of the screen. The constructor
 * builds the window and then the list. showWithSelection stores the starting choice and the result
 * callback, then rebinds the rows before showing. Rows pick their highlight by comparing selected
 * with each option, and the close icon dismisses without calling back.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.view.activity.RankActivity;

/**
 * Bottom sheet for choosing one of RankActivity.DURATION_OPTIONS. Taps only change selected, and the
 * value is reported to callback only when tv_ok is pressed.
 */
public class RankDurationDialog extends Dialog implements View.OnClickListener{


    public LayoutInflater inflater;
    public DurationAdapter adapter;
    /**
     * Compared with equals during binding, so it must be non-null; a value that matches no option
     * leaves every row in the plain color.
     */
    public String selected="";
    public Activity activity;
    public ResultCallback<String> callback;

    public RankDurationDialog(@NonNull Activity context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity=context;
        // initWindow has to run first because it sets the content view that initList searches with
        // findViewById.
        initWindow();
        initList();
    }
    public final void initWindow() {
        // Android throws if a window feature is requested after content has been added, so this
        // call has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //背景昏暗
        // 加载布局
        setContentView(R.layout.dialog_rankduration_select);
        // 设置弹窗窗口的位置和大小
        Window dialogWindow = getWindow();
        dialogWindow.setGravity( Gravity.BOTTOM ); //底部
        // 设置背景为透明
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE & 0xFFFFFF));
        // 获取窗口的属性 可以更改大小
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Full screen width, so the sheet spans edge to edge at the bottom.
        layoutParams.width= DeviceUtils.getScreenWidth();
        layoutParams.dimAmount = 0.5F;// 背后的窗口暗下去
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
    }

    public final void initList(){
        RecyclerView list=findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        adapter=new DurationAdapter();
        list.setLayoutManager(manager);
        list.setAdapter(adapter);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }
    /**
     * The adapter is refreshed before show, so the highlight matches the given selection. The
     * callback is replaced even if showing then throws, and that exception is swallowed.
     */
    public void showWithSelection(String selection,ResultCallback<String> callBack) {
        try {

            selected=selection;
            callback=callBack;
            adapter.notifyDataSetChanged();
            super.show();
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.iv_close){
            dismiss();
        }
        // The dialog dismisses first and then reports the current selected value, which after row
        // taps can differ from the one passed to showWithSelection.
        if (v.getId()==R.id.tv_ok){
            dismiss();
            if (callback!=null){
                callback.onResult(selected);
            }
           
        }
    }

    public class DurationAdapter extends RecyclerView.Adapter<DurationViewHolder>{




        @Override
        public void onBindViewHolder(@NonNull DurationViewHolder holder, int position) {
            // Labels come from the position: 0, 1 and 2 get fixed text, and any later row keeps
            // its layout text. The highlight compares against DURATION_OPTIONS, not the label.
            String value=RankActivity.DURATION_OPTIONS[position];
            if (position==0){
                holder.text.setText("总榜");
            }
            if (position==1){
                holder.text.setText("周榜");
            }
            if (position==2){
                holder.text.setText("月榜");
            }
            if (selected.equals(value)){
                holder.text.setTextColor(activity.getResources().getColor(R.color.tv_color));
            }else {
                holder.text.setTextColor(activity.getResources().getColor(R.color.tv_color2));
            }
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A full refresh also rebinds the previously highlighted row, so it returns to
                    // the plain color.
                    selected =value;
                    notifyDataSetChanged();
                }
            });
        }

        @NonNull
        @Override
        public DurationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With attachToRoot false, the RecyclerView attaches the row itself, while parent
            // still supplies the layout params.
            return new DurationViewHolder(inflater.inflate(R.layout.item_rank_duration,parent,false));

        }

        @Override
        public int getItemCount() {
            // One row per DURATION_OPTIONS entry, since onBindViewHolder indexes that array
            // directly by position.
            return RankActivity.DURATION_OPTIONS.length;
        }
    }
    public class DurationViewHolder extends RecyclerView.ViewHolder{
        public TextView text;




        public DurationViewHolder(@NonNull View itemView) {
            super(itemView);
            text=itemView.findViewById(R.id.tv);
        }
    }

}
