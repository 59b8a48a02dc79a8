/*
 * Drives a label-picking popup: onClick routes taps from the close, clear and clipboard controls
 * onto the shared popupWindow and editText, and the inner Adapter lists labels in recyclerView,
 * keeping one highlighted entry in selectedPosition. A tap on an unselected label scrolls it to
 * the centre through layoutManager, moves the selection, rebinds every row and then passes the
 * position to handleLabelClick. Every field is public and none is assigned here, so activity,
 * popupWindow, editText, labels, recyclerView and layoutManager must all be set before the popup
 * is shown or any callback runs.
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

public class ModifierPop2 implements View.OnClickListener {
    public List<AiMotionLabelBean> labels;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public CenterLayoutManager layoutManager;
    public Activity activity;
    public EditText editText;
    public int selectedPosition;

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; any id not listed falls to default and does
        // nothing.
        switch (view.getId()) {
            default:
                break;
            case R.id.img_close:
                dismissIfShowing();
                break;
            case R.id.tv_start:
                editText.getText().toString();
                // always throws NullPointerException
                throw null;
            case R.id.cl_txt_clear:
                editText.setText("");
                break;
            case R.id.cl_txt_copy:
                // Appends rather than replaces: the first clipboard item's text is joined onto the
                // current field text, e.g. field "cat" and clipboard "dog" give "catdog"; no clip,
                // an empty clip or an item with no text leaves the field as it was.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData primaryClip = clipboardManager.getPrimaryClip();
                if (primaryClip != null && primaryClip.getItemCount() > 0) {
                    ClipData.Item item = primaryClip.getItemAt(0);
                    CharSequence text1 = item.getText();
                    if (text1 != null) {
                        editText.setText(editText.getText().toString() + text1);
                    }
                }
                break;
        }
    }

    /**
     * Changes the opacity of the whole activity window, from 0 (transparent) to 1 (opaque); the
     * edited params only take effect once they are written back with setAttributes.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Restores full opacity before dismissing, so dimming applied through setWindowAlpha does not
     * outlast the popup.
     */
    public void dismiss() {
        setWindowAlpha(1f);
        popupWindow.dismiss();
    }

    /**
     * 关闭弹窗
     */
    public void dismissIfShowing() {
        // Skips the alpha reset and dismiss when the window is not showing, so a second close tap
        // does nothing.
        if (popupWindow.isShowing()) {
            dismiss();
        }
    }

    public final void handleLabelClick(int position) {
        if (labels.isEmpty()) return;
        labels.get(position).getLabel();
        // always throws NullPointerException
        throw null;
    }

    public class Adapter extends RecyclerView.Adapter<MyHolder> {

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(activity).inflate(R.layout.item_modifier, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            // labels and the adapter's positions must stay in step, because get throws
            // IndexOutOfBoundsException for a position past the list's end.
            holder.titleText.setText(labels.get(position).getTitle());
            //设置选中效果
            if (selectedPosition == position) {
                holder.titleText.setBackgroundColor(activity.getResources().getColor(R.color.white));
            } else {
                holder.titleText.setBackgroundColor(activity.getResources().getColor(R.color.black9));
            }
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label that is already selected does nothing, so scrolling,
                    // rebinding and handleLabelClick run only when the selection changes.
                    if (selectedPosition != position) {
                        // 将选中的标签滚动到中央
                        layoutManager.scrollToCenter(recyclerView, new RecyclerView.State(), selectedPosition, position);
                        selectedPosition = position;
                        // Rebinding every row turns the old selection back to black9 and paints
                        // the new one white; it also refreshes the position each row's listener
                        // captured at bind time.
                        notifyDataSetChanged();
                        handleLabelClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up tv_title once per holder so binding does not search the row's view tree
            // each time.
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }
}
