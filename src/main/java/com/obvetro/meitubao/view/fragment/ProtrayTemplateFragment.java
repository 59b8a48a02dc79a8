/*
 * Shows a two-column grid of WordArtBean templates. Glide loads each image from its url at a fixed
 * size with a placeholder, and the cell is labeled with the bean's title. Tapping an image opens
 * ProtrayMakingActivity with that bean in the EXTRA_DATA extra. The adapter reads the list and the
 * inflater saved in onCreateView through static accessors, so it depends on onCreateView having
 * run first. When no list was given, the host activity is finished instead of building the grid.
 */
package com.obvetro.meitubao.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity;

import java.util.List;

public class ProtrayTemplateFragment extends Fragment {

    public View rootView;
    public LayoutInflater inflater;
    /**
     * Held by reference; the adapter reads both its size and its items straight from this field.
     */
    public List<WordArtBean> wordArts;

    public ProtrayTemplateFragment(List<WordArtBean> wordArts) {
        this.wordArts = wordArts;
    }

    /**
     * Used when the fragment is recreated; the list is then null and onCreateView finishes the
     * host activity.
     */
    public ProtrayTemplateFragment() {
        this(null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Saved so WordArtAdapter can inflate item views through getInflater.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.f_protray_template, container, false);
        if (wordArts == null) {
            // If finishing throws, the exception is swallowed and the code goes on to
            // initRecyclerView.
            try {
                getActivity().finish();
                return rootView;
            } catch (Exception e) {
            }
        }
        initRecyclerView();
        return rootView;
    }

    public final void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Two cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(new WordArtAdapter());
    }

    public class WordArtAdapter extends RecyclerView.Adapter<WordArtViewHolder> {

        /**
         * Every image is decoded at 200x300 dp, converted to pixels once when the adapter is made.
         */
        public int imageWidth = DeviceUtils.dpToPx(200);
        public int imageHeight = DeviceUtils.dpToPx(300);


        @NonNull
        @Override
        public WordArtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WordArtViewHolder(getInflater(ProtrayTemplateFragment.this).inflate(R.layout.item_protray_template, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WordArtViewHolder holder, int position) {
            // RecyclerView only asks for positions below getItemCount, which is the list size.
            WordArtBean wordArt = (WordArtBean) getWordArts(ProtrayTemplateFragment.this).get(position);

            GlideHelper.withContext(AppTu.getInstance())
                    .load(wordArt.url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(imageWidth, imageHeight)
                    .placeholder(R.drawable.iv_seat)
                    .into(holder.imageView);

            holder.titleView.setText(wordArt.title);

            // A new listener is set on each bind, so the click always uses the bean bound to this
            // holder most recently.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wordArt == null) {
                        return;
                    }

                    Intent intent = new Intent(ProtrayTemplateFragment.this.getActivity(), ProtrayMakingActivity.class);
                    // putExtra only accepts the bean if WordArtBean is Serializable or Parcelable.
                    intent.putExtra("EXTRA_DATA", wordArt);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return ProtrayTemplateFragment.getWordArts(ProtrayTemplateFragment.this).size();
        }
    }

    public class WordArtViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleView;

        public WordArtViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv);
            titleView = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Static access lets the inner classes read the fragment's fields.
     */
    public static LayoutInflater getInflater(ProtrayTemplateFragment t) {
        return t.inflater;
    }

    /**
     * Returns a raw List, so the adapter casts each item to WordArtBean.
     */
    public static List getWordArts(ProtrayTemplateFragment t) {
        return t.wordArts;
    }
}
