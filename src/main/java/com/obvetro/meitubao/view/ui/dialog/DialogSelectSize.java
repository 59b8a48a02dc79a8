/*
 * Builds a fixed-width dialog that cannot be cancelled by the user and offers three ID-photo sizes
 * in a three-column grid, then reports the tapped size to a listener. The constructor inflates the
 * layout, sizes the window from the screen width and fills the sizes list. It then attaches an
 * ItemDecoration and a SizeAdapter to the RecyclerView. The adapter reads the dialog's
 * layoutParams width and the decoration's spacing to size each cell, so both must exist before the
 * first layout pass. Tapping a cell or the close icon ends in dismissDialog, and showDialog must
 * be called to display it.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.IDPhotoSize;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择证件照尺寸Dialog
 */

public class DialogSelectSize
{
    public Dialog dialog;
    /**
     * Kept after the constructor so SizeAdapter can compute cell widths from the final window
     * width.
     */
    public final WindowManager.LayoutParams layoutParams;

    public Integer[] menuItems=new Integer[]{
            R.string.selectsize_menu_one,
            R.string.selectsize_menu_two
            ,R.string.selectsize_menu_idphoto

    };

    public SizeAdapter adapter;
    public RecyclerView recyclerView;
    public SizeSelectListener listener;
    public List<IDPhotoSize> sizes;
    public ItemDecoration decoration;

    public DialogSelectSize(Context context) {
        dialog=new Dialog(context,R.style.MyDialog);
        // Cancelling by touching outside and by the back key are both off, so the dialog closes
        // only through the close icon or a size tap, each of which calls dismissDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window=dialog.getWindow();
        window.setContentView(R.layout.dialog_select_size);
        window.setWindowAnimations(R.style.DialogWindowAnim);

        layoutParams = window.getAttributes();
        // The window is 40dp narrower than the screen; e.g. a 1080px screen at 3x density gives
        // 1080 - 120 = 960px.
        layoutParams.width=DeviceUtils.getScreenWidth()- DeviceUtils.dpToPx(40.0F);
        window.setAttributes(layoutParams);

        // Lets the dialog appear over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        ConstraintLayout ll_parent=window.findViewById(R.id.ll_parent);
        float selectradius=DeviceUtils.dpToPx(5.0F);
        // Paints the root with the main background color and 5dp rounded corners, converted to
        // pixels and truncated to an int.
        AppUtils.setViewBackground(ll_parent,BitmapUtils.createRoundedColorDrawable(context.getColor(R.color.main_bg), (int) selectradius));

        TextView tv_title=window.findViewById(R.id.tv_title);

        // Three entries, indexes 0 to 2, one per grid column, so they all fit on a single row.
        sizes=new ArrayList<>();
        IDPhotoSize photoSize1=new IDPhotoSize(0);
        sizes.add(photoSize1);
        IDPhotoSize photoSize2=new IDPhotoSize(1);
        sizes.add(photoSize2);
        IDPhotoSize photoSize3=new IDPhotoSize(2);
        sizes.add(photoSize3);
        recyclerView=window.findViewById(R.id.rcv);

        // The decoration is created before the adapter inflates any cell, because
        // onCreateViewHolder reads its spacing fields.
        decoration = new ItemDecoration();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);


        GridLayoutManager linearLayoutManager=new GridLayoutManager(context,3, GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new SizeAdapter();
        recyclerView.setAdapter(adapter);

        // The title is 14sp on high-density screens and 15sp otherwise.
        tv_title.setTextSize(DeviceUtils.isHighDensity()?14.0f:15.0f);

        window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

    }


    /**
     * Binds each IDPhotoSize to a cell showing its icon, name and value; the cell width is fixed
     * when the holder is created, not when it is bound.
     */
    public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.SizeHolder>   {

        public int screenWidth;

        public class SizeHolder extends RecyclerView.ViewHolder{

            public ImageView icon;
            public TextView nameView;
            public TextView valueView;

            public SizeHolder(View itemView)
            {
                super(itemView);

                icon = itemView.findViewById(R.id.iv_pic);
                nameView = itemView.findViewById(R.id.tv_name);
                valueView = itemView.findViewById(R.id.tv_value);
            }
        }

        public SizeAdapter() {
            this.screenWidth= DeviceUtils.getScreenWidth();
        }

        @Override
        public void onBindViewHolder(@NonNull SizeAdapter.SizeHolder holder, int position) {
            // Position indexes straight into the dialog's sizes list, whose size is also what
            // getItemCount returns.
            IDPhotoSize size=sizes.get(position);

            holder.icon.setImageDrawable(AppUtils.getDrawable( size.getResId()));
            holder.nameView.setText(size.getNameResId());
            holder.valueView.setText(size.getValue());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the view's current adapter position at click time instead of the
                    // bind-time argument, which this local shadows.
                    int position=recyclerView.getChildAdapterPosition(v);
                    // With no listener set, the tap still dismisses the dialog.
                    if (listener!=null)listener.onSizeSelected(sizes.get(position));
                    dismissDialog();
                }
            });
        }

        @NonNull
        @Override
        public SizeAdapter.SizeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_selectsize,parent,false );
            SizeAdapter.SizeHolder holder=new SizeAdapter.SizeHolder(view);

            // Splits the window width, minus two inner spacings and two edge spacings, across
            // three columns; e.g. width 960px, spacing 15px, edgeSpacing 0 gives (960 - 30 - 0) /
            // 3 = 310px.
            int itemWidth= (int) ((layoutParams.width-decoration.spacing*2-decoration.edgeSpacing*2.0f)/3.0f);

            holder.itemView.getLayoutParams().width=itemWidth;
            boolean isHighDensity= DeviceUtils.isHighDensity();

            // Smaller text on high-density screens: name 12 instead of 13, value 10 instead of 11.
            holder.nameView.setTextSize(isHighDensity?12:13);
            holder.valueView.setTextSize(isHighDensity?10:11);
            return holder;
        }

        @Override
        public int getItemCount() {
            return sizes.size();
        }
    }


    /**
     * Spreads horizontal gaps across the three columns and adds vertical edge space above rows
     * after the first and below the last row.
     */
    public class ItemDecoration extends RecyclerView.ItemDecoration {

        public int spacing = DeviceUtils.dpToPx( 5.0F);
        public int edgeSpacing = DeviceUtils.dpToPx( 0.0F);
        /**
         * With spacing 15px and edgeSpacing 0: innerLeftSpacing = (0 - 15) / 3 = -5 and
         * innerRightSpacing = (15 + 0) / 3 = 5.
         */
        public int innerLeftSpacing = (int) ((2*edgeSpacing - spacing) / 3.0f);
        public int innerRightSpacing = (int) ((spacing + edgeSpacing) / 3.0f);

        public ItemDecoration() {
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            adapter.getItemViewType(position);

            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            // Column is the adapter position modulo the span count, so 0, 1 or 2 with the
            // three-span manager.
            int column = parent.getChildAdapterPosition(view) % spanCount;

            int totalCount = parent.getAdapter().getItemCount();
            int childPosition = parent.getChildAdapterPosition(view);
            // When the count divides evenly, the last row is the final spanCount items; otherwise
            // it starts at the last full multiple. E.g. 3 items with span 3 gives 3 % 3 == 0, so
            // positions >= 0 are all in the last row; 7 items gives positions >= 6.
            boolean isLastRow = totalCount % spanCount == 0 ? childPosition >= totalCount - spanCount
                    : childPosition >= totalCount / spanCount * spanCount;
            boolean isFirstRow = childPosition < spanCount;

            // Column 0 takes spacing on its left, column 2 on its right, and the middle column
            // innerRightSpacing on both sides; the top gets edgeSpacing except in the first row,
            // and the bottom only in the last row.
            if(column==0){
                outRect.set(spacing, isFirstRow ? 0 : edgeSpacing, innerLeftSpacing, isLastRow ? edgeSpacing : 0);
            } else if(column==1){
                outRect.set(innerRightSpacing, isFirstRow ? 0 : edgeSpacing, innerRightSpacing, isLastRow ? edgeSpacing : 0);
            }else if(column==2){
                outRect.set(innerLeftSpacing, isFirstRow ? 0 : edgeSpacing, spacing, isLastRow ? edgeSpacing : 0);
            }

        }
    }


    /**
     * Any Exception from show is printed and swallowed rather than passed to the caller.
     */
    public void showDialog()
    {
        try {
            if(dialog!=null)dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any Exception from dismiss is printed and swallowed, so this can be called from both the
     * close icon and a cell tap without checks.
     */
    public void dismissDialog()
    {
        try {
            if(dialog!=null)dialog.dismiss();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Receives the chosen IDPhotoSize; it is called just before the dialog is dismissed.
     */
    public interface SizeSelectListener
    {
        void onSizeSelected(IDPhotoSize size);
    }

    public void setListener(SizeSelectListener listener) {
        this.listener = listener;
    }
}
