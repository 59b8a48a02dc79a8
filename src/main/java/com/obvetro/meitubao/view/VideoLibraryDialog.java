/*
 * Shows a full-width dialog for editing a text of tags, where the tags are grouped under category
 * tabs. The constructor copies the labels and then initWindow wires every view. Both that initial
 * setup and each tab click post the chosen category's tag list to the handler, which rebuilds the
 * TagAdapter. Tapping a tag appends it to the input as comma-separated text, and a counter shows
 * the text's length against 500. The OK button reports the text through ConfirmCallback, then
 * dismisses the dialog and calls DismissListener.
 */
package com.obvetro.meitubao.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.AiMotionLabelBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.flowlayout.FlowLayout;
import com.obvetro.meitubao.view.ui.flowlayout.TagFlowLayout;
import com.obvetro.meitubao.view.ui.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoLibraryDialog extends Dialog implements View.OnClickListener {
    public Context context;
    /**
     * Own copy of the categories; tab positions index into this list, and selectedIndex marks the
     * highlighted one.
     */
    public List<AiMotionLabelBean> labels=new ArrayList<>();
    public ImageView closeView;
    public EditText input;
    public String initialText;
    public TextView countView;
    public ConfirmCallback callback;
    public Button okButton;
    public boolean initialized=false;
    public LayoutInflater inflater;
    public GridLayoutManager gridLayoutManager;
    public RecyclerView tabRecycler,detailsRecycler;
    public TagFlowLayout tagFlowLayout;
    /**
     * Reassigned each time a tag view is built, so it refers to the most recently inflated tag's
     * TextView.
     */
    public TextView itemTextView;
    public CenterLayoutManager tabLayoutManager;
    public int selectedIndex=0;
    public DismissListener dismissListener;
    public TagAdapter tagAdapter;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The message object must be the List<String> of tags for one category; each such
                // message replaces the whole adapter.
                case 1:
                    List<String> list = (List<String>) msg.obj;
                    tagAdapter=new TagAdapter<String>(list){
                        @Override
                        public View getView(FlowLayout parent, int position, final String t) {
                            View view= inflater.inflate(R.layout.tv, tagFlowLayout, false);
                            itemTextView =  view.findViewById(R.id.tv);
                        ConstraintLayout cli_main = view.findViewById(R.id.cli_main);
                        ImageView icon = view.findViewById(R.id.iv_icon);
                        ImageView close = view.findViewById(R.id.iv);
                        close.setVisibility(View.GONE);
                        cli_main.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty input takes the tag as is; otherwise a comma goes
                                // first, e.g. input "sunset" plus tag "beach" gives
                                // "sunset,beach".
                                if (TextUtils.isEmpty(input.getText().toString())) {
                                    input.setText(t);
                                } else {
                                    input.append(String.format(",%s", t));
                                }
                            }
                        });
                        itemTextView.setPadding(23,17,23,17);
                        icon.setVisibility(View.GONE);
                        itemTextView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.blackD));
                        cli_main.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.item_details_bg));
                        itemTextView.setText(t);
                        return view;
                    }
                };
                    tagFlowLayout.setAdapter(tagAdapter);
                    break;
                case 2:
                    // Replaces the whole input text, which also refreshes the counter through the
                    // TextWatcher.
                    String details=(String)msg.obj;
                    input.setText(details);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The list must hold at least one label, because initWindow reads labels.get(0), and
     * dismissListener is called without a null check. The fields are assigned before initWindow
     * runs because it reads initialText, labels and dismissListener.
     */
    public VideoLibraryDialog(@NonNull Context context, List<AiMotionLabelBean> list, String input,VideoLibraryDialog.DismissListener dismissListener) {
        super(context);
        this.dismissListener=dismissListener;
        this.context=context;
        labels.clear();
        // Copies the caller's elements into this dialog's own list, so later changes to the
        // caller's list do not alter the tabs.
        labels.addAll(list);
        this.initialText=input;
        initWindow();
        initLayout();
    }

    public void setCallback(ConfirmCallback callback){
        this.callback=callback;
    }
    /**
     * onConfirm is called only for non-empty text; onApply is called on every OK press, including
     * with empty text.
     */
    public interface ConfirmCallback {
        void onConfirm(String text);
        void onApply(String text);
    }
    public final void initWindow() {
        // 将布局设置给Dialog
        this.inflater=LayoutInflater.from(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setContentView(R.layout.video_library_layout);
        //获取Dialog的窗体
        Window dialogWindow = this.getWindow();
        //设置Dialog居中显示
        dialogWindow.setGravity(Gravity.CENTER);

        // The colour 0xFFFFFF has an alpha byte of zero, so the window background is fully
        // transparent and only the layout's own background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));

        gridLayoutManager = new GridLayoutManager(context,2,GridLayoutManager.HORIZONTAL,false);

        closeView=dialogWindow.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                dismissListener.onDismiss();
            }
        });
        countView=dialogWindow.findViewById(R.id.tv_senior_describe);
        input=dialogWindow.findViewById(R.id.et_dialog_msg);
        // The counter is only set here when there is initial text; otherwise it keeps whatever
        // text the layout gives it until the first edit.
        if(!TextUtils.isEmpty(initialText)){
            input.setText(initialText);
            countView.setText(input.getText().toString().length()+"/500");
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic setText and append calls, e.g. a
                // 12-character text shows "12/500".
                countView.setText(input.getText().toString().length()+"/500");
            }
        });
        okButton=dialogWindow.findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);

        dialogWindow.findViewById(R.id.cli_copy_senior).setOnClickListener(this);
        dialogWindow.findViewById(R.id.cli_paste_senior).setOnClickListener(this);
        dialogWindow.findViewById(R.id.cli_empty_senior).setOnClickListener(this);

        tabRecycler =dialogWindow.findViewById(R.id.recy_tab);

        tabLayoutManager=new CenterLayoutManager(context,RecyclerView.HORIZONTAL,false);
        tabRecycler.setLayoutManager(tabLayoutManager);
        // The tab adapter reads labels and selectedIndex directly, so both must be set before the
        // first layout pass.
        tabRecycler.setAdapter(new TabAdapter());
        tabRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

        detailsRecycler=dialogWindow.findViewById(R.id.recy_details);
        tagFlowLayout=dialogWindow.findViewById(R.id.id_flowlayout);

        GridLayoutManager layout= new GridLayoutManager(context,4);
        detailsRecycler.setLayoutManager(layout);
        Message message=new Message();
        message.what=1;
        // The first category's tags are shown at start, matching selectedIndex 0.
        message.obj=labels.get(0).getLabel();
        handler.sendMessage(message);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
                return true;
            }
        });

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = DeviceUtils.getScreenWidth();
        // The height is 75% of the screen, truncated by the int cast: a 2400 px screen gives 1800
        // px.
        lp.height = (int)( DeviceUtils.getScreenHeight() * 0.75);
        this.getWindow().setAttributes(lp);
        // 设置点击外部不可取消
        this.setCanceledOnTouchOutside(false);
    }
    public final void initLayout(){
        ConstraintLayout cli_paste_SFL =findViewById(R.id.ll_parent);
        DeviceUtils.dpToPx(20.0F);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // Confirmation is skipped for empty text, but onApply below still runs.
                if(callback!=null&&!TextUtils.isEmpty(input.getText().toString())){
                    callback.onConfirm(input.getText().toString());
                }
                if(callback!=null){
                    callback.onApply(input.getText().toString());
                }
                // Dismissing and then notifying the listener matches the close icon's behaviour,
                // so every exit path through OK or close reaches onDismiss.
                dismiss();
                dismissListener.onDismiss();
                break;
            case R.id.cli_copy_senior:
                if (!TextUtils.isEmpty(input.getText().toString())) {
                    AppUtils.copyToClipboard(context, input.getText().toString());
                    // Copies the whole input to the clipboard and confirms with a toast; an empty
                    // input copies nothing and shows a different toast.
                    ToastUtils.showToastInApp("修饰词已复制~");
                } else {
                    ToastUtils.showToastInApp("暂无修饰词可复制~");
                }
                break;
            case R.id.cli_empty_senior:
                // Clearing triggers the TextWatcher, so the counter drops to "0/500".
                input.setText("");
                break;
            case R.id.cli_paste_senior:
                // Clipboard text is appended at the end of the input, not at the cursor, and
                // without a comma separator; a null result leaves the input unchanged.
                String str = AppUtils.getClipboardText(context);
                if (str != null) {
                    input.append(str);
                }
                break;
        }
    }
    public interface DismissListener{
        void onDismiss();
    }

    /**
     * Holds the single TextView of a recy_tab_item row.
     */
    public class TabHolder extends RecyclerView.ViewHolder{
        public TextView textView;
        public TabHolder(View itemView) {
            super(itemView);
            this.textView=itemView.findViewById(R.id.tv);
        }
    }
    public class LableHolder extends RecyclerView.ViewHolder{
        public LableHolder(View itemView) {
            super(itemView);
        }
    }
    public class TabAdapter extends RecyclerView.Adapter<TabHolder>{

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(TabHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.textView.setText(labels.get(position).getTitle());
            // The selected tab gets a white background and every other tab gets black9; rebinding
            // is the only way the colours change.
            if(selectedIndex==position) {
                holder.textView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }else{
                holder.textView.setBackgroundColor(context.getResources().getColor(R.color.black9));
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected tab does nothing, which avoids rebuilding the
                    // same tag list.
                    if(selectedIndex!=position) {
                        // Scrolls from the previously selected index to the tapped one before
                        // selectedIndex is overwritten, so both indices are still available.
                        tabLayoutManager.scrollToCenter(
                                tabRecycler,
                                new RecyclerView.State(),
                                selectedIndex,position
                        );
                        selectedIndex = position;
                        // Rebinds all tabs so that the old tab loses its highlight and the new one
                        // gains it.
                        notifyDataSetChanged();
                        Message message=new Message();
                        message.what=1;
                        // Sends the tapped category's tags to the handler, which replaces the
                        // adapter of the flow layout.
                        message.obj=labels.get(position).getLabel();
                        handler.sendMessage(message);
                    }
                }
            });
        }

        @NonNull
        @Override
        public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TabHolder(inflater.inflate(R.layout.recy_tab_item,parent,false));
        }

        @Override
        public int getItemCount() {
            // There is one tab per copied label.
            return labels.size();
        }
    }
}
