/*
 * Shows ten tutorial tiles in a two-column grid, and tapping one plays its video. initData fills
 * the icon list, creates the inflater and attaches StrategyAdapter. The adapter binds each
 * position to the icon at that index, and the click opens VideoViewActivity with the URL at the
 * same index of videoUrls. The two arrays are therefore paired by position. onResume also
 * registers this activity with AppTu each time it comes to the front.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.util.ArrayList;
import java.util.List;

public class StrategyNewActivity extends BaseActivity implements View.OnClickListener {

    public ConstraintLayout topBar;


    public ImageView backButton;


    public RecyclerView strategyList;



    public List<Integer> strategyIcons = new ArrayList<>();

    public LayoutInflater inflater;

    /**
     * Index i is the video for the tile at position i, so this array needs at least as many
     * entries as strategyIcons. Currently each has ten.
     */
    public String[] videoUrls = {
            "https://cdn.example/video/restore/strategy/泛白褪色.mp4",
            "https://cdn.example/video/restore/strategy/低清老照片.mp4",
            "https://cdn.example/video/restore/strategy/上色.mp4",
            "https://cdn.example/video/restore/strategy/低清生活照.mp4",
            "https://cdn.example/video/restore/strategy/折痕划痕.mp4",
            "https://cdn.example/video/restore/strategy/破损缺失.mp4",
            "https://cdn.example/video/restore/strategy/换背景.mp4",
            "https://cdn.example/video/restore/strategy/集体照.mp4",
            "https://cdn.example/video/restore/strategy/老身份证修复.mp4",
            "https://cdn.example/video/restore/strategy/动态照片.mp4"

    };


    public final void initViews() {
        topBar = findViewById(R.id.ct_topbar);
        backButton = findViewById(R.id.iv_back);

        strategyList = findViewById(R.id.recy_strategy);


        findViewById(R.id.iv_back).setOnClickListener(this);
    }


    public final void initData() {
        // The inflater must exist before the adapter is attached, because onCreateViewHolder uses
        // it for every cell.
        inflater = LayoutInflater.from(this);

        // The adding order sets the grid order and the pairing with videoUrls. iv_strategy10 is
        // added before iv_strategy9, so position 8 shows iv_strategy10 and plays the ninth URL.
        strategyIcons.add(R.mipmap.iv_strategy1);
        strategyIcons.add(R.mipmap.iv_strategy2);
        strategyIcons.add(R.mipmap.iv_strategy3);
        strategyIcons.add(R.mipmap.iv_strategy4);
        strategyIcons.add(R.mipmap.iv_strategy5);
        strategyIcons.add(R.mipmap.iv_strategy6);
        strategyIcons.add(R.mipmap.iv_strategy7);
        strategyIcons.add(R.mipmap.iv_strategy8);
        strategyIcons.add(R.mipmap.iv_strategy10);
        strategyIcons.add(R.mipmap.iv_strategy9);


        // The two-column grid fills row by row: positions 0 and 1 share the first row, 2 and 3 the
        // second, and so on down to 8 and 9.
        strategyList.setLayoutManager(new GridLayoutManager(StrategyNewActivity.this, 2));
        strategyList.setAdapter(new StrategyAdapter());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategynew);

        // initViews must come first because initData configures strategyList, which initViews
        // finds.
        initViews();

        initData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not just creation, so AppTu holds whichever instance of this
        // screen was most recently in front.
        AppTu.getInstance().setAppContext(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Holds one grid cell: the image for the icon and the clickable layout that wraps it.
     */
    public class PaintingViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ConstraintLayout itemLayout;

        public PaintingViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_paintings);
            itemLayout = itemView.findViewById(R.id.cli_pain);
        }
    }

    public class StrategyAdapter extends RecyclerView.Adapter<PaintingViewHolder> {

        @Override
        public void onBindViewHolder(final PaintingViewHolder holder, final int position) {

            int screenWidth = DeviceUtils.getScreenWidth();
            DeviceUtils.dpToPx(screenWidth / 4);

            Glide.with(StrategyNewActivity.this).load(strategyIcons.get(position)).into(holder.image);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the value captured when the cell was bound. Since the lists
                    // never change after initData, it still matches the tile when clicked.
                    Intent intent = new Intent(StrategyNewActivity.this, VideoViewActivity.class);
                    intent.putExtra("VideoData", videoUrls[position]);
                    startActivity(intent);
                }
            });

        }

        @Override
        public PaintingViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = inflater.inflate(R.layout.paintings_item_layout2, parent, false);
            return new PaintingViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The item count comes from strategyIcons, not videoUrls, so the icons decide how many
            // tiles exist.
            return strategyIcons.size();
        }
    }



}
