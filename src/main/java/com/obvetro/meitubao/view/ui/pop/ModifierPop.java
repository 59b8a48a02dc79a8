/*
 * A PopupWindow that shows AiMotionLabelBean titles as a selectable row with one highlighted
 * entry, next to a text input with clear and paste buttons. The adapter and click handlers read
 * activity, labels, layoutManager, recyclerView and inputEditText, so those fields must be
 * assigned before the popup is used. Every dismissal resets the activity window's alpha to fully
 * opaque, and button clicks are routed by view id through a single onClick.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.AiMotionLabelBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;

import java.util.List;

//修饰词弹窗
public class ModifierPop extends PopupWindow implements View.OnClickListener {
    public Activity activity;
    public List<AiMotionLabelBean> labels;
    /**
     * Index of the highlighted title; starts at 0, so the first label is highlighted until another
     * is tapped.
     */
    public int selectedIndex=0;
    public CenterLayoutManager layoutManager;
    public EditText inputEditText;
    public RecyclerView recyclerView;

    /**
     * Restores the alpha before closing, so any dimming set through setWindowAlpha is undone on
     * every dismissal path.
     */
    @Override
    public void dismiss() {
        setWindowAlpha(1.0f);
        super.dismiss();
    }
    /**
     * Changes the alpha of the whole activity window through its layout attributes, not just the
     * popup; 1.0 is fully opaque.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Dismisses only when showing, so the close button on a popup that is not shown does nothing.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }
    public final void onLabelSelected(int position){
        // Guards against indexing into an empty label list.
        if(!labels.isEmpty()){
            AiMotionLabelBean seletedLabel=labels.get(position);
            seletedLabel.getLabel();
        }
    }
    public class Adapter extends  RecyclerView.Adapter<MyHolder>{
        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            holder.titleView.setText(labels.get(position).getTitle());
            // White background for the selected title, black9 for the rest.
            if(selectedIndex==position){
                holder.titleView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }else{
                holder.titleView.setBackgroundColor(activity.getResources().getColor(R.color.black9));
            }
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected title does nothing; otherwise the row scrolls from the
                    // old to the new index toward the center and rebinds to move the highlight.
                    if(selectedIndex!=position){
                        layoutManager.smoothScrollToCenter(recyclerView,new RecyclerView.State(),selectedIndex,position);
                        selectedIndex=position;
                        notifyDataSetChanged();
                        onLabelSelected(position);
                    }
                }
            });
        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(activity).inflate(R.layout.item_modifier,parent,false));
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder{


        public TextView titleView;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            titleView=itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                dismissIfShowing();
                break;
            case R.id.cl_txt_clear:
                // Empties the input.
                inputEditText.setText("");
                break;
            case R.id.cl_txt_copy:
                // Paste appends rather than replaces: input "cat" with clipboard text " dog"
                // becomes "cat dog".
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

// Gets the clipboard data from the clipboard
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    if (clip.getItemCount() > 0) {
                        // If the clip contains data, then we process it

                        // Gets the first item from the clipboard data
                        ClipData.Item item = clip.getItemAt(0);

                        // getText is null for clipboard items that hold only a URI or an intent,
                        // and then the input is left unchanged.
                        CharSequence clipText = item.getText();
                        if (clipText != null) {
                            inputEditText.setText(inputEditText.getText().toString() + clipText);
                        }
                    }
                }
                break;

            case R.id.tv_start:
                String text = inputEditText.getText().toString();
                break;
        }
    }
}
