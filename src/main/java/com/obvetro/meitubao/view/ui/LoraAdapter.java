/*
 * RecyclerView adapter that shows each entry of the public styleList as a row with an icon, a
 * background and a label. Type 0 entries get the model look and show only the name. Every other
 * type gets the style look, and its rate follows the name after a colon. styleList must be
 * assigned before the adapter is used, because getItemCount reads it directly.
 */
package com.obvetro.meitubao.view.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.R;

import java.util.List;

public class LoraAdapter extends RecyclerView.Adapter<LoraAdapter.LoraHolder> {

  public List<LoraStyleInfo> styleList;


  @Override
  public void onBindViewHolder(@NonNull LoraHolder holder, int position) {
    final LoraStyleInfo info = styleList.get(position);

    // Both branches set the icon, the background and the text, so a recycled row never keeps
    // values from an earlier entry.
    if(info.getType()==0){
      holder.icon.setImageResource(R.mipmap.iv_model_style);
      holder.mainLayout.setBackgroundResource(R.drawable.lora_model_bg);
      holder.nameText.setText(info.getStyleName());
    }else{
      holder.icon.setImageResource(R.mipmap.iv_lora_style_item);
      holder.mainLayout.setBackgroundResource(R.drawable.lora_style_bg);
      holder.nameText.setText(info.getStyleName() + ": " + info.getLoraRate());
    }

  }

  @Override
  public LoraHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Because attach is true, inflate returns the new FrameLayout wrapper, not the item root, so
    // the holder's lookups search inside that wrapper.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_lora_layout, new FrameLayout(parent.getContext()), true);
    return new LoraHolder(view);
  }

  @Override
  public int getItemCount() {
    return styleList.size();
  }

  public class LoraHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView nameText;
    public ConstraintLayout mainLayout;

    public LoraHolder(@NonNull View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.iv);
      nameText = itemView.findViewById(R.id.tv_msg);
      mainLayout = itemView.findViewById(R.id.cli_main);
    }
  }
}
