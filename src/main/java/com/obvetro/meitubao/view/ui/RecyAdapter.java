/*
 * Supplies a RecyclerView with an effectively endless run of image items. It reports
 * Integer.MAX_VALUE items and maps each adapter position back onto the image resource list with a
 * modulo.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;

import java.util.List;

public class RecyAdapter extends RecyclerView.Adapter<RecyAdapter.ItemHolder> implements View.OnClickListener {

    public Context context;
    public List<Integer> imageResIds;

    public RecyAdapter(Context context, List<Integer> imageResIds) {
        this.context = context;
        this.imageResIds = imageResIds;
    }


    /**
     * With 3 images, adapter position 7 maps to 7 % 3 = 1, the second image. An empty list makes
     * the modulo divide by zero and throw ArithmeticException.
     */
    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int i) {
        // 列表无限循环，按取模位置取图片
        int position = i % imageResIds.size();
        // 加载图片资源
        itemHolder.image.setImageResource(imageResIds.get(position));
        // The tag holds the raw adapter position, not the wrapped index.
        itemHolder.itemView.setTag(i);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_horizon, parent, false);
        return new ItemHolder(view);
    }

    // 自定义ViewHolder类
    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView image; // 图片
        public ConstraintLayout mainLayout;


        public ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img);
            mainLayout = itemView.findViewById(R.id.cli_main);
        }
    }

    @Override
    public int getItemCount() {
        // Reporting the int maximum lets the list scroll practically without end; onBindViewHolder
        // wraps each position onto the real list.
        return Integer.MAX_VALUE;
    }

    @Override
    public void onClick(View v) {

    }
}
