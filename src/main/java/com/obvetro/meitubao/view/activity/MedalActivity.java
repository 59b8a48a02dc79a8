/*
 * Shows one user's medals. The user's id, name, avatar, avatar border and page info are read from
 * the launching Intent to fill the header and title. A worker thread then fetches the medals,
 * keeps only owned ones when the page is not the viewer's own, and groups them by medal type. Back
 * on the UI thread the groups become horizontal tabs, and the first group's medals fill a
 * three-column grid. Tapping a tab swaps the grid contents and column rule. Tapping a medal opens
 * MedalDetailsActivity with request code 100, and the returned wear flags are copied back.
 * onResume fills a horizontal strip from a comma-separated list of worn medal image URLs.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.obvetro.meitubao.Infos.MedalInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.Infos.UserPagerInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.view.NumberTextView;
import com.obvetro.meitubao.view.ui.view.RoundImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人勋章
 */
public class MedalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in initViews. initData writes to them straight away, so onCreate must call initViews
     * before initData.
     */
    public RoundImageView headerImage;
    public TextView titleText;
    public TextView emptyText;
    public ImageView vipSignImage;
    public NumberTextView nameText;
    public RecyclerView labelRecycler;
    public RecyclerView medalRecycler;
    public RecyclerView medalListRecycler;

    /**
     * Copied from the launching Intent in initData. userId decides whose medals loadMedals fetches
     * and whether the page counts as the viewer's own.
     */
    public String userId;
    public String userName;
    public String headImgUrl;
    public String headBorderUrl;
    /**
     * Read from the extra "USER_GENDER". It supplies the gender for the title and, in onResume,
     * the worn medal URLs. When it is null, onResume falls back to the session user.
     */
    public UserPagerInfo userPagerInfo;

    /**
     * Position of the highlighted tab. It starts at 0 to match loadMedals, which puts the first
     * group into the grid. LabelAdapter reads it when binding and updates it on each tap.
     */
    public int selectedIndex = 0;
    public CenterLayoutManager labelLayoutManager;
    /**
     * Three columns. Its span lookup is replaced whenever the grid switches to another medal
     * group.
     */
    public GridLayoutManager medalLayoutManager;
    /**
     * The adapters exist from construction, so loadMedals, onActivityResult and onResume can reach
     * them before any data arrives.
     */
    public LabelAdapter labelAdapter = new LabelAdapter();
    public MedalAdapter medalAdapter = new MedalAdapter();
    public MedalListAdapter medalListAdapter = new MedalListAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews can find its views, and initViews must run
        // before initData uses them.
        setContentView(R.layout.act_medal);
        initViews();
        initData();
    }

    //初始化view
    public final void initViews() {
        // The back arrow is the only view routed to this activity's onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        headerImage = findViewById(R.id.iv_header);
        titleText = findViewById(R.id.tv_title);
        emptyText = findViewById(R.id.tv_not_date);

        vipSignImage = findViewById(R.id.iv_vip_sign);
        nameText = findViewById(R.id.tv_name);
        labelRecycler = findViewById(R.id.rv_lable);
        medalRecycler = findViewById(R.id.rv_medal);

        medalListRecycler = findViewById(R.id.recy_medal);
    }

    //初始化数据
    public final void initData() {
        //获取传递的数据
        if (getIntent() != null) {
            // Any extra may be absent and so null. Every later use checks for emptiness first.
            userId = getIntent().getStringExtra("USERID");
            userName = getIntent().getStringExtra("USER_NAME");
            headImgUrl = getIntent().getStringExtra("USER_HEADIMG_URL");
            headBorderUrl = getIntent().getStringExtra("USER_HEADBORDERING_URL");
            userPagerInfo = (UserPagerInfo) getIntent().getSerializableExtra("USER_GENDER");
        }

////////////标题///////////////////////////////////////////////
        //判断是否为本人
        if (!TextUtils.isEmpty(userId) && userId.equals(UserSessionManager.getCurrentUser().getId())) {
            titleText.setText("我的勋章");
        } else {
            if (userPagerInfo != null) {
                if (!TextUtils.isEmpty(userPagerInfo.getGender())) {
                    if (userPagerInfo.getGender().equals("女")) {
                        titleText.setText("她的勋章");
                    } else {
                        titleText.setText("他的勋章");
                    }
                } else {
                    titleText.setText("他的勋章");
                }
            }
        }
////////////////////////////////////////////////////
        if (!TextUtils.isEmpty(headImgUrl)) {
            // Without a URL the avatar keeps whatever the layout sets. The placeholder and error
            // image cover slow or failed loads.
            GlideHelper.withContext(AppTu.getInstance())
                    .load(headImgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.iv_err_header)
                    .error(R.mipmap.iv_err_header)
                    .placeholder(R.mipmap.iv_err_header)
                    .into(headerImage);
        }

        // The literal text "null" counts as no border, the same as an empty value.
        if (!TextUtils.isEmpty(headBorderUrl) && !headBorderUrl.equals("null")) {
            //头像有边框显示边框，没有不显示
            headerImage.setBorderThickness(getResources().getColor(R.color.transparent));
            vipSignImage.setVisibility(View.VISIBLE);
            // Loaded at its source size with no transformation, so Glide does not crop or rescale
            // the border frame.
            GlideHelper.withContext(AppTu.getInstance())
                    .load(headBorderUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .dontTransform()
                    .into(vipSignImage);
        } else {
            //头像没有边框显示默认边框
            headerImage.setBorderThickness(getResources().getColor(R.color.defaultColor));
            // No border image, so the overlay is removed from the layout entirely.
            vipSignImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(userName)) {
            nameText.setText(userName);
        }

        // CenterLayoutManager supplies scrollToCenter, which the tab click handler uses to bring a
        // tapped tab to the middle.
        labelLayoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        labelRecycler.setLayoutManager(labelLayoutManager);
        labelRecycler.setAdapter(labelAdapter);

        medalLayoutManager = new GridLayoutManager(this, 3);
        medalRecycler.setLayoutManager(medalLayoutManager);
        medalRecycler.setAdapter(medalAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        medalListRecycler.setLayoutManager(layoutManager);
        // Adds a 10 px left gap before every strip item except the first.
        medalListRecycler.addItemDecoration(new SpaceItemDecoration2(10));
        medalListRecycler.setAdapter(medalListAdapter);

        // Returns at once. The lists fill later, when the worker thread posts its results.
        loadMedals();

    }

    /**
     * Request 100 is the medal details screen. Each grid medal takes the wear flag of every
     * returned medal with the same name. The grid list holds the same objects as the tab groups,
     * because setMedals copies references. So the change also shows in the group.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // With an empty grid there is nothing to update, and the returned list is not read.
            if (medalAdapter.getMedals().isEmpty()) {
                return;
            }
            List<MedalInfo.ObjDTO> list = medalAdapter.getMedals();
            // The list the details screen sends back under "date", the same key used to send it.
            // The cast is unchecked.
            List<MedalInfo.ObjDTO> infos = (List<MedalInfo.ObjDTO>) data.getSerializableExtra("date");
            for (int i = 0; i < list.size(); i++) {
                //内层循环开始
                for (int j = 0; j < infos.size(); j++) {
                    if (list.get(i).getMedalName().equals(infos.get(j).getMedalName())) {
                        list.get(i).setWear((infos.get(j).getWear()));
                    }

                }
                //内层循环结束

            }

        }
    }

    @Override
    public void onClick(View v) {
        // A single handler serves every view that registers this activity as its listener.
        int i = v.getId();
        if (i == R.id.iv_back) {
            finish();
        }
    }


    //获取标签列表
    public final void loadMedals() {
        // The network call runs on the shared pool so the main thread is not blocked. Every view
        // change is posted back with runOnUiThread.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With no userId nothing is fetched, and the empty-state text is left as the
                // layout has it.
                if (!TextUtils.isEmpty(userId)) {
                    try {
                        // An AppException ends up as a toast. Any other exception is not caught
                        // here.
                        final List<MedalInfo.ObjDTO> medalInfos = MeituApi.getInstance().getMedals(userId);
                        // An empty result changes nothing on screen.
                        if (!medalInfos.isEmpty()) {
                            // On another user's page, medals not owned (getHave false) are
                            // dropped. Walking from the end keeps the indices still to be visited
                            // valid after each removal.
                            if (!userId.equals(UserSessionManager.getCurrentUser().getId())) {
                                // 从后往前删除，避免删除后跳过相邻元素
                                for (int i = medalInfos.size() - 1; i >= 0; i--) {
                                    if (!medalInfos.get(i).getHave())
                                        medalInfos.remove(i);
                                }

                            }
                            // Groups medals by medalType in order of first appearance. For
                            // example, types A, B, A give groups A:[m0, m2] and B:[m1]. A medal
                            // with an empty type never matches an existing group, so it starts a
                            // group of its own.
                            List<MedalInfo> labelInfos = new ArrayList<>();
                            for (int i = 0; i < medalInfos.size(); i++) {
                                if (!userId.equals(UserSessionManager.getCurrentUser().getId()) && !medalInfos.get(i).getHave()) {
                                    medalInfos.remove(i);
                                    break;
                                }
                                MedalInfo.ObjDTO medalInfo = medalInfos.get(i);
                                // The first medal always opens the first group.
                                if (!labelInfos.isEmpty()) {
                                    boolean find = false;
                                    for (int j = 0; j < labelInfos.size(); j++) {
                                        if (!TextUtils.isEmpty(medalInfo.medalType) && !TextUtils.isEmpty(labelInfos.get(j).MedalType)
                                                && labelInfos.get(j).MedalType.equals(medalInfo.medalType)) {
                                            if (labelInfos.get(j).obj != null) {
                                                labelInfos.get(j).obj.add(medalInfo);
                                                find = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!find) {
                                        List<MedalInfo.ObjDTO> medalInfos1 = new ArrayList<>();
                                        medalInfos1.add(medalInfo);
                                        // A new group, named by this medal's type and holding this
                                        // medal as its first entry.
                                        labelInfos.add(new MedalInfo(medalInfos.get(i).medalType, medalInfos1));
                                    }
                                } else {
                                    List<MedalInfo.ObjDTO> medalInfos1 = new ArrayList<>();
                                    medalInfos1.add(medalInfo);
                                    labelInfos.add(new MedalInfo(medalInfos.get(i).getMedalType(), medalInfos1));
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Empty only when every fetched medal was filtered out. In
                                    // that case the empty-state text is shown.
                                    if (labelInfos.isEmpty()) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyText.setVisibility(View.GONE);
                                        // selectedIndex is still 0 here, so tab 0 is highlighted
                                        // and group 0 goes into the grid.
                                        labelAdapter.setLabels(labelInfos);
                                        if (!labelInfos.isEmpty()) {
                                            medalAdapter.setMedals(labelInfos.get(0).obj);
                                            // In the "消耗积分成就" group, the medal with id 39 fills a
                                            // whole row and every other medal takes one column.
                                            // For example, ids 37, 38, 39, 40 lay out as rows [37,
                                            // 38], [39], [40].
                                            if (!TextUtils.isEmpty(labelInfos.get(0).getMedalType()) && labelInfos.get(0).getMedalType().equals("消耗积分成就")) {
                                                medalLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                    @Override
                                                    public int getSpanSize(int position) {
                                                        //单独一列
                                                        if (labelInfos.get(0).obj.get(position).getMedalId() == 39) {
                                                            return medalLayoutManager.getSpanCount();
                                                        }
                                                        return 1;
                                                    }
                                                });
                                            } else {
                                                // Every other group uses one column per medal.
                                                medalLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                    @Override
                                                    public int getSpanSize(int position) {
                                                        return 1;
                                                    }
                                                });
                                            }


                                        }
                                    }
                                }
                            });


                        }
                    } catch (AppException e) {
                        ToastUtils.showToastInApp(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * One tab per medal group. A tap highlights the tab, centres it and loads its medals into the
     * grid.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {
        public List<MedalInfo> labels = new ArrayList<>();

        /**
         * Copies the given list, so the caller can keep changing its own list without affecting
         * the adapter.
         */
        public void setLabels(List<MedalInfo> labels) {
            this.labels.clear();
            this.labels.addAll(labels);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public LableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_medal_label_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull LableHolder holder, @SuppressLint("RecyclerView") int position) {

            MedalInfo medalInfo = labels.get(position);
            //判断当前是否被选中的位置
            if (selectedIndex == position) {
                holder.indicator.setVisibility(View.VISIBLE);
                holder.label.setTextColor(getResources().getColor(R.color.black));
                holder.label.setTypeface(holder.label.getTypeface(), Typeface.BOLD); // 将字体设置为加粗

            } else {
                holder.label.setTextColor(getResources().getColor(R.color.blackM));
                holder.indicator.setVisibility(View.INVISIBLE);
                holder.label.setTypeface(holder.label.getTypeface(), Typeface.NORMAL); // 将字体设置为非加粗
            }

            holder.label.setText(medalInfo.getMedalType());
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab that is already selected does nothing.
                    if (selectedIndex != position) {
                        // A group with no medals leaves the grid as it was, though the highlight
                        // still moves.
                        if (!medalInfo.obj.isEmpty()) {
                            // The same full-row rule for medal 39 that loadMedals applies to the
                            // first group.
                            if (!TextUtils.isEmpty(medalInfo.getMedalType()) && medalInfo.getMedalType().equals("消耗积分成就")) {
                                medalLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        //单独一列
                                        if (medalInfo.obj.get(position).getMedalId() == 39) {
                                            return medalLayoutManager.getSpanCount();
                                        }
                                        return 1;

                                    }
                                });
                            } else {
                                medalLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                    @Override
                                    public int getSpanSize(int position) {
                                        return 1;

                                    }
                                });
                            }
                            // The span lookup is swapped before the new data is posted, so the
                            // layout pass that setMedals starts already uses the new group's rule.
                            medalAdapter.setMedals(medalInfo.obj);
                        }

                        // Scrolls from the old index to the tapped one, then stores the new index.
                        // Rebinding every tab then moves the highlight.
                        labelLayoutManager.scrollToCenter(labelRecycler, new RecyclerView.State(), selectedIndex, position);
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }

    /**
     * Holds the tab text and the indicator view that marks the selected tab.
     */
    public class LableHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public View indicator;

        public LableHolder(@NonNull View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.tv_msg);
            indicator = itemView.findViewById(R.id.view);
        }
    }

    /**
     * Left inset on every item except adapter position 0. With spacing 10, item 0 gets 0 px and
     * every later item gets 10 px on its left.
     */
    public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = spacing;
            } else {
                outRect.left = 0;
            }
        }
    }

    //设置 RecyclerView 中 item 的间距
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;//item之间的间距
        public int leftOffset;//item左边的距离

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = spacing;
            outRect.bottom = spacing;
            outRect.right = spacing;
            outRect.left = leftOffset;
        }
    }

    /**
     * Grid cells for the medals of the selected group.
     */
    public class MedalAdapter extends RecyclerView.Adapter<MedalHolder> {
        public List<MedalInfo.ObjDTO> medals = new ArrayList<>();

        @SuppressLint("NotifyDataSetChanged")
        public void setMedals(List<MedalInfo.ObjDTO> medals) {
            this.medals.clear();
            this.medals.addAll(medals);
            notifyDataSetChanged();
        }


        /**
         * Returns the live internal list, not a copy. onActivityResult changes its objects in
         * place.
         */
        public List<MedalInfo.ObjDTO> getMedals() {
            return medals;
        }

        @NonNull
        @Override
        public MedalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medal_item_layout, parent, false);
            return new MedalHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull MedalHolder holder, @SuppressLint("RecyclerView") int position) {
            MedalInfo.ObjDTO medalInfo = medals.get(position);

            if (!TextUtils.isEmpty(medalInfo.getMedalName()))
                holder.nameText.setText(medalInfo.getMedalName());


            // The literal text "null" is treated as no description.
            if (!TextUtils.isEmpty(medalInfo.getDescription()) && !medalInfo.getDescription().equals("null"))
                holder.descText.setText(medalInfo.getDescription());
            ConstraintSet constraintSet = new ConstraintSet();
            // The full-row medal 39 gets an image 35 % of the cell width with a 377:279 ratio.
            // Every other medal gets 65 % with 261:265. The "h," prefix makes the height the side
            // computed from the ratio.
            if (!TextUtils.isEmpty(medalInfo.getMedalType()) && medalInfo.getMedalType().equals("消耗积分成就") && medalInfo.getMedalId() == 39) {
                // Cloning the container's current constraints keeps every other constraint when
                // the changes are applied.
                constraintSet.clone(holder.container);
                constraintSet.constrainPercentWidth(R.id.iv, 0.35f);
                constraintSet.setDimensionRatio(R.id.iv, "h,377:279");
            } else {
                constraintSet.clone(holder.container);
                constraintSet.constrainPercentWidth(R.id.iv, 0.65f);
                constraintSet.setDimensionRatio(R.id.iv, "h,261:265");
            }
            constraintSet.applyTo(holder.container);
            // Unowned medals are drawn at 30 % opacity. Only the viewer's own page still lists
            // them, because other pages filter them out.
            if (medalInfo.getHave()) {
                holder.image.setAlpha(1f);
            } else {
                holder.image.setAlpha(0.3f);
            }

            GlideHelper.withContext(AppTu.getInstance())
                    .load(medalInfo.getMedalImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.iv_seat)
                    .placeholder(R.drawable.iv_seat)
                    .into(holder.image);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a window of up to three neighbouring medals, plus the tapped medal's
                    // index within it, as "selectPosition". With 5 medals: tap 0 gives [0,1,2] and
                    // 0, tap 2 gives [1,2,3] and 1, tap 3 gives [2,3,4] and 1, and tap 4 gives
                    // [3,4] and 1.
                    int ParmPosition = 0;
                    Intent intent = new Intent(MedalActivity.this, MedalDetailsActivity.class);
                    intent.putExtra("USERID", userId);
                    List<MedalInfo.ObjDTO> list = new ArrayList<>();
                    if (position == 0) {
                        ParmPosition = 0;
                        list.add(medals.get(0));
                        if (medals.size() > 1) {
                            list.add(medals.get(1));
                        }
                        if (medals.size() > 2) {
                            list.add(medals.get(2));
                        }
                    } else if (position == medals.size() - 2) {
                        ParmPosition = 1;
                        list.add(medals.get(medals.size() - 3));
                        if (medals.size() > 2) {
                            list.add(medals.get(medals.size() - 2));
                        }
                        list.add(medals.get(medals.size() - 1));
                    } else if (position == medals.size() - 1) {
                        ParmPosition = 1;
                        list.add(medals.get(medals.size() - 2));
                        list.add(medals.get(medals.size() - 1));
                    } else {
                        ParmPosition = 1;
                        if (medals.size() > 2) {
                            list.add(medals.get(position - 1));
                        }
                        list.add(medals.get(position));
                        if (medals.size() > position + 1)
                            list.add(medals.get(position + 1));
                    }

                    intent.putExtra("selectPosition", ParmPosition);
                    intent.putExtra("date", (Serializable) list);
                    // The result comes back through onActivityResult under request code 100.
                    startActivityForResult(intent, 100);
                }
            });
        }

        @Override
        public int getItemCount() {
            return medals.size();
        }
    }

    public class MedalHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView descText;
        public ConstraintLayout container;
        public ImageView image;

        public MedalHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            descText = itemView.findViewById(R.id.tv_msg);
            container = itemView.findViewById(R.id.cli_pain);
            image = itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Images for the worn medal strip, one URL per cell.
     */
    public class MedalListAdapter extends RecyclerView.Adapter<MedalListHolder> {
        public List<String> images = new ArrayList<>();

        /**
         * Copies the given list, so a fixed-size list from Arrays.asList is safe to pass in.
         */
        public void setImages(List<String> images) {
            this.images.clear();
            this.images.addAll(images);
            notifyDataSetChanged();
        }

        public void clearImages() {
            this.images.clear();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public MedalListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_madel_layout, parent, false);
            return new MedalListHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull MedalListHolder holder, @SuppressLint("RecyclerView") int position) {
            GlideHelper.withContext(AppTu.getInstance())
                    .load(images.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    public class MedalListHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public MedalListHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
        }
    }


    /**
     * Runs after onCreate and again on every return, including from the details screen, so the
     * strip is rebuilt each time. A value such as "a.png,b.png" gives two cells. String.split
     * drops trailing empty parts, so "a,b," also gives two.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userPagerInfo != null) {
            // An empty URL string on userPagerInfo leaves the strip as it was. The session-user
            // branch below clears it instead.
            if (!TextUtils.isEmpty(userPagerInfo.getMedalImageUrl())) {
                String[] arr = userPagerInfo.getMedalImageUrl().split(",");
                medalListAdapter.setImages(Arrays.asList(arr));
            }
        } else {
            User user = UserSessionManager.getCurrentUser();
            if (user != null) {
                if (!TextUtils.isEmpty(user.getMedalImageUrl())) {
                    String[] arr = user.getMedalImageUrl().split(",");
                    medalListAdapter.setImages(Arrays.asList(arr));
                } else {
                    medalListAdapter.clearImages();
                }
            }
        }
    }
}
