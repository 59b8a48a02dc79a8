/*
 * Declares the row holder and adapter for a list of shape items: ShapeAdapter inflates
 * item_shape_layout for each row and wraps it in a ShapeHolder, which caches that row's views for
 * binding. The outer class holds no state; both inner classes are non-static, so they are built
 * through an instance of PaintingRedrawPop.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;

public class PaintingRedrawPop {
    public class ShapeHolder extends RecyclerView.ViewHolder {
        public ImageView shapeImage;
        public ImageView icon;
        public TextView label;

        public ConstraintLayout shapeLayout;

        public ShapeHolder(View itemView) {
            super(itemView);
            // Resolves cli_shape, tv, iv_shape and iv once when the holder is created;
            // findViewById returns null for any of these ids that the inflated row does not
            // contain.
            shapeLayout = itemView.findViewById(R.id.cli_shape);
            label = itemView.findViewById(R.id.tv);
            shapeImage = itemView.findViewById(R.id.iv_shape);
            icon = itemView.findViewById(R.id.iv);
        }
    }

    public class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {


        @Override
        public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent with attachToRoot false, so the parent's layout params
            // apply while RecyclerView itself attaches the row.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape_layout, parent, false);
            return new ShapeHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(ShapeHolder holder, @SuppressLint("RecyclerView") int position) {
            // always throws NullPointerException
            throw null;
        }

        @Override
        public int getItemCount() {
            // always throws NullPointerException
            throw null;
        }
    }

}
