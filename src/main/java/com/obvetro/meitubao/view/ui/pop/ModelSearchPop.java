/*
 * Shows a full-screen popup with a three-column grid of models. The user can filter the grid by
 * name, mark favourites and pick one model to confirm. show() copies the given list into
 * allModels. It then rebuilds collectedModels from a JSON list of model names stored under the
 * preference key "KEY_COLLECT_MODEl" and fills the adapter. Typing filters allModels by a
 * case-insensitive substring match, and tapping a cell moves selectedModel and redraws the grid.
 * The confirm button passes selectedModel to the listener and dismisses the popup; every dismissal
 * then calls onDismissed2.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.util.ArrayList;
import java.util.List;

/**
 * 模型搜索
 */
public class ModelSearchPop {
    /**
     * Created in the constructor with MATCH_PARENT size, and shown again by each call to show().
     */
    public PopupWindow popupWindow;
    public View contentView;
    public ConstraintLayout emptyLayout;
    public RecyclerView recyclerView;
    public ModelSearchPop.Adapter adapter;
    /**
     * A snapshot of the list passed to show(), cleared and refilled on each call; the search
     * filter and refreshAdapter both read from it.
     */
    public List<ModelInfo> allModels = new ArrayList<>();
    /**
     * Models from allModels whose names appear in the stored favourite list; the adapter tests
     * membership with contains, so this uses ModelInfo's equals.
     */
    public List<ModelInfo> collectedModels = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this popup.
     */
    public ModelSearchPop.SearchResultHandler handler = new ModelSearchPop.SearchResultHandler();
    public SelectionListener listener;
    public Activity activity;
    public EditText searchEditText;
    /**
     * A message must carry this what value for SearchResultHandler to treat its obj as a model
     * list.
     */
    public final int resultMessageWhat = 304;
    /**
     * Set by show() and replaced when a different cell is tapped; cells compare against it by name
     * to draw the highlight and by id to hide the top-right icon.
     */
    public ModelInfo selectedModel;

    /**
     * 选择
     */
    public interface SelectionListener {
        /**
         * Receives selectedModel when confirm is pressed; if no cell was tapped, this is the model
         * that was passed to show().
         */
        void onModelConfirmed( ModelInfo info );

        /**
         * Fired from the dismiss listener, so it runs after confirm, after the close button, or
         * after any other dismissal.
         */
        void onDismissed2();
    }


    /**
     * Ignores every message whose what is not resultMessageWhat; for a matching message it casts
     * obj to a model list and hands it to the adapter, which uses that list as is.
     */
    public class SearchResultHandler extends Handler {
        @Override
        public void handleMessage( @NonNull Message msg ) {
            super.handleMessage( msg );
            if (msg.what == resultMessageWhat) {
                List<ModelInfo> data = (List<ModelInfo>) msg.obj;
                adapter.setModels( data );
            }
        }
    }

    /**
     * Inflates the layout, wires the buttons, the grid and the search watcher; nothing appears
     * until show() is called.
     */
    public ModelSearchPop(Activity act, SelectionListener listener) {
        activity = act;
        this.listener = listener;
        contentView = View.inflate( act, R.layout.pop_model_search, null );
        popupWindow = new PopupWindow( contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        // Lets the popup take focus so the search field can receive typed input.
        popupWindow.setFocusable( true );
        popupWindow.setOutsideTouchable( false );
        popupWindow.setAnimationStyle( R.style.mypopwindow_anim_style );
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable( Color.parseColor( "#99000000" ) );
        popupWindow.setBackgroundDrawable( dw );
        // With clipping disabled, the window may extend past the screen edges, for example under
        // the status bar.
        popupWindow.setClippingEnabled( false );
        popupWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                SelectionListener listener = ModelSearchPop.this.listener;
                if (listener != null) {
                    listener.onDismissed2();
                }
            }
        } );
        contentView.findViewById( R.id.iv_clone ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                popupWindow.dismiss();
            }
        } );
        // The listener gets the selection before dismiss() runs, so onModelConfirmed always
        // precedes onDismissed2.
        contentView.findViewById( R.id.bt_ok ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                SelectionListener listener = ModelSearchPop.this.listener;
                if (listener != null) {
                    listener.onModelConfirmed( selectedModel );
                }
                popupWindow.dismiss();

            }
        } );

        emptyLayout = contentView.findViewById( R.id.cli_notdata );
        recyclerView = contentView.findViewById( R.id.recyclerView );
        // Each row holds three cells.
        GridLayoutManager manager = new GridLayoutManager( act, 3 );
        recyclerView.setLayoutManager( manager );
        adapter = new ModelSearchPop.Adapter();
        recyclerView.setAdapter( adapter );


        searchEditText = contentView.findViewById( R.id.et_msg );
        searchEditText.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void afterTextChanged( Editable s ) {
                // Empty text restores the full allModels list and always shows the grid in place
                // of the empty layout.
                if (TextUtils.isEmpty( s.toString() )) {
                    refreshAdapter();
                    recyclerView.setVisibility( View.VISIBLE );
                    emptyLayout.setVisibility( View.GONE );
                } else {
                    // Both the name and the query are lowercased, so the query "Rea" matches a
                    // model named "realistic".
                    List<ModelInfo> infos = new ArrayList<>();
                    for (int a = 0; a < allModels.size(); a++) {
                        if (allModels.get( a ).getModelName().toLowerCase().contains( s.toString().toLowerCase() )) {
                            infos.add( allModels.get( a ) );
                        }
                    }
                    // With no match, the adapter keeps its previous list and only the empty layout
                    // is shown.
                    if (infos.size() > 0) {
                        if (adapter != null) {
                            adapter.setModels( infos );
                        }
                        recyclerView.setVisibility( View.VISIBLE );
                        emptyLayout.setVisibility( View.GONE );
                    } else {
                        recyclerView.setVisibility( View.GONE );
                        emptyLayout.setVisibility( View.VISIBLE );
                    }

                }
            }
        } );

    }


    /**
     * Renders models from whatever list setModels last received; refreshAdapter passes allModels
     * itself rather than a copy.
     */
    public class Adapter extends RecyclerView.Adapter<ModelSearchPop.Holder> {
        public List<ModelInfo> models = new ArrayList<>();

        @NonNull
        @Override
        public ModelSearchPop.Holder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {
            View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.paintings_item_layout7, parent, false );
            return new ModelSearchPop.Holder( view );
        }


        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder( @NonNull ModelSearchPop.Holder holder, @SuppressLint("RecyclerView") final int ind ) {
            ModelInfo info = models.get( ind );


            // The top-right icon loads only when the URL is non-null, is not the literal text
            // "null", and the cell is not the selected model by id; otherwise the icon is hidden.
            if (info.getTopRightIcon() != null && !info.getTopRightIcon().equals( "null" ) && !selectedModel.getId().equals( info.getId() )) {
                GlideHelper.withContext( AppTu.getInstance() )
                        .load( info.getTopRightIcon() )
                        .diskCacheStrategy( DiskCacheStrategy.ALL )
                        .into( holder.hotIcon );
                holder.hotIcon.setVisibility( View.VISIBLE );
            } else {
                holder.hotIcon.setVisibility( View.GONE );
            }


            // The favourite icon reflects membership in collectedModels, which is rebuilt in
            // show() and changed by the click below.
            if (collectedModels.contains( info )) {
                holder.collectIcon.setImageDrawable( AppTu.getInstance().getResources().getDrawable( R.mipmap.iv_collect ) );
            } else {
                holder.collectIcon.setImageDrawable( AppTu.getInstance().getResources().getDrawable( R.mipmap.iv_no_collect ) );
            }
            holder.collectIcon.setOnClickListener( new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick( View view ) {
                    // Toggles the favourite by name. When the stored list exists, the name is
                    // removed if present or else prepended; when nothing is stored, a new list
                    // starts with this name. collectedModels changes the same way, the JSON is
                    // written back, and only this cell is redrawn.
                    Gson gson = new Gson();
                    List<String> strings = new ArrayList<>();
                    String getStr = PrefsHelper.getInstance().getString( "KEY_COLLECT_MODEl" );
                    if (!TextUtils.isEmpty( getStr )) {
                        strings = gson.fromJson( getStr, new TypeToken<List<String>>() {
                        }.getType() );
                        // List.remove(Object) drops only the first matching name, and
                        // collectedModels.remove drops the first entry equal to info.
                        if (strings.contains( info.getModelName() )) {
                            strings.remove( info.getModelName() );
                            collectedModels.remove( info );
                        } else {
                            strings.add( 0, info.getModelName() );
                            collectedModels.add( 0, info );
                        }
                        String json = gson.toJson( strings );
                        PrefsHelper.getInstance().putString( "KEY_COLLECT_MODEl", json );
                    } else {
                        strings.add( 0, info.getModelName() );
                        collectedModels.add( 0, info );
                        String json = gson.toJson( strings );
                        PrefsHelper.getInstance().putString( "KEY_COLLECT_MODEl", json );
                    }
                    notifyItemChanged( ind );
                }
            } );

            // The width is a thirteenth of the screen width passed through dpToPx. URLs that
            // already contain an OSS resize directive are used unchanged. Otherwise a
            // resize-to-width, WebP, quality 80 query is appended: for width 249, "a.jpg" becomes
            // "a.jpg?x-oss-process=image/resize,w_249/format,webp/quality,q_80".
            if (!TextUtils.isEmpty( info.getModelImageUrl() )) {
                int width = DeviceUtils.dpToPx( DeviceUtils.getScreenWidth() / 13 );
                String url;
                if (info.getModelImageUrl().contains( "x-oss-process=image/resize" )) {
                    url = info.getModelImageUrl();
                } else {
                    String head = String.format( "?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", width );
                    url = info.getModelImageUrl() + head;
                }
                GlideHelper.withContext( AppTu.getInstance() ).load( url ).diskCacheStrategy( DiskCacheStrategy.ALL ).placeholder( R.drawable.iv_seat ).into( holder.paintingImage );
            } else {
                // Loading a null model still targets the view, so a recycled cell shows the
                // placeholder instead of an earlier image.
                GlideHelper.withContext( AppTu.getInstance() ).load( (String) null ).placeholder( R.drawable.iv_seat ).into( holder.paintingImage );
            }
            holder.lookText.setText( info.getModelName() );

            // Tapping the info area opens LoraSearchActivity with this model's id as an Integer,
            // its name, and the type flag set to false.
            holder.infoLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    Intent intent = new Intent( activity, LoraSearchActivity.class );
                    intent.putExtra( LoraSearchActivity.searchModelIdKey, Integer.valueOf( info.getId() ) );
                    intent.putExtra( LoraSearchActivity.searchNameKey, info.getModelName() );
                    intent.putExtra( LoraSearchActivity.searchTypeKey, false );
                    activity.startActivity( intent );
                }
            } );
            // The selected cell, matched by name, gets the select mark and an 8-wide green border;
            // every other cell gets border width 0.
            if (selectedModel != null && selectedModel.getModelName().equals( info.getModelName() )) {
                holder.selectIcon.setVisibility( View.VISIBLE );
                RLRoundCorner roundCorner = holder.roundCorner;
                roundCorner.borderWidth = 8;
                roundCorner.borderColor = activity.getResources().getColor( R.color.green );
            } else {
                holder.selectIcon.setVisibility( View.GONE );
                holder.roundCorner.borderWidth = 0;
            }
            holder.itemView.setOnClickListener( new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick( View view ) {
                    // Only a different name changes the selection; the full redraw is needed so
                    // the previous cell loses its highlight.
                    if (selectedModel.getModelName() != null && !selectedModel.getModelName().equals( info.getModelName() )) {
                        selectedModel = info;
                        notifyDataSetChanged();
                    }
                }
            } );
        }


        @Override
        public int getItemCount() {
            return models.size();
        }

        /**
         * Replaces the list reference and redraws every cell.
         */
        public void setModels( List<ModelInfo> models ) {
            this.models = models;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the child views of one grid cell; messageText and paintingLayout are looked up but
     * not used by onBindViewHolder.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout infoLayout;
        public RLRoundCorner roundCorner;
        public ImageView paintingImage;
        public TextView messageText;
        public TextView lookText;
        public ConstraintLayout paintingLayout;
        public ImageView hotIcon;
        public ImageView selectIcon;
        public ImageView collectIcon;


        public Holder(@NonNull View itemView) {
            super( itemView );
            infoLayout = (ConstraintLayout) itemView.findViewById( R.id.con_info );
            roundCorner = itemView.findViewById( R.id.iv_rlrcorner );
            paintingImage = itemView.findViewById( R.id.iv_paintings );
            messageText = itemView.findViewById( R.id.tv_msg );
            lookText = itemView.findViewById( R.id.tv_look );
            paintingLayout = itemView.findViewById( R.id.cli_pain );
            hotIcon = itemView.findViewById( R.id.iv_hot );
            selectIcon = itemView.findViewById( R.id.iv_select );
            collectIcon = itemView.findViewById( R.id.iv_collect );
        }
    }

    public class LableHolder extends RecyclerView.ViewHolder {
        protected LableHolder() {
            super( null );
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int halfSpacing;

        @Override
        public void getItemOffsets( @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state ) {
            super.getItemOffsets( outRect, view, parent, state );
            // Every item gets spacing above and below. Even adapter positions get spacing on the
            // right, and odd positions get halfSpacing on the left; with spacing 10, position 0
            // gets right 10 and position 1 gets left 5.
            outRect.bottom = outRect.top = spacing;
            int position = parent.getChildAdapterPosition( view );
            if (position % 2 == 0) {
                outRect.right = spacing;
            } else {
                outRect.left = halfSpacing;
            }
        }
    }

    public final void refreshAdapter() {
        if (adapter != null) {
            // Passes allModels itself, so later changes to allModels show up after the next
            // notify.
            adapter.setModels( allModels );
        }
    }

    public void show( View view, List<ModelInfo> allList, ModelInfo info ) {
        // The popup is shown at the top of the window, with the horizontal gravity supplied by
        // AppUtils.
        popupWindow.showAtLocation( view, AppUtils.getLeftGravity() | Gravity.TOP, 0, 0 );
        selectedModel = info;
        allModels.clear();
        allModels.addAll( allList );
        // Favourites are rebuilt from the stored name list each time show() runs, discarding any
        // in-memory state from an earlier showing.
        String getStr = PrefsHelper.getInstance().getString( "KEY_COLLECT_MODEl" );
        collectedModels.clear();
        Gson gson = new Gson();
        List<String> strings = new ArrayList<>();
        if (!TextUtils.isEmpty( getStr )) {
            strings = gson.fromJson( getStr, new TypeToken<List<String>>() {
            }.getType() );
            // For each stored name in stored order, every model with an equal name is added and
            // flagged with setCollectStatus(true); if two models share a name, both are added.
            for (String str : strings) {
                for (int a = 0; a < allModels.size(); a++) {
                    if (str.equals( allModels.get( a ).getModelName() )) {
                        collectedModels.add( allModels.get( a ) );
                        allModels.get( a ).setCollectStatus( true );
                    }
                }
            }
        }
        refreshAdapter();
    }
}
