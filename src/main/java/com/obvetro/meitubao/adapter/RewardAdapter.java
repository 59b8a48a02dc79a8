/*
 * Binds reward posts (LocalResource items) into a vertical feed. Each row shows the poster's
 * avatar, name, date, title, text and reward points, plus an optional review status, an optional
 * follow button and up to three images in a nested three-column grid. The constructor flags decide
 * which optional parts appear, and showAdopt is passed to RewardDetailActivity whenever a row, its
 * detail view or one of its images is tapped. appendItems, prependItem, updateItem, removeItem and
 * setItems change the backing list and notify the RecyclerView. The follow button calls MeituApi
 * on ThreadPoolOperator and writes the shared AppConfig.followingList back on the UI thread; later
 * binds read that list to decide whether the button shows.
 */
package com.obvetro.meitubao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.RewardDetailActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;
import com.obvetro.meitubao.view.ui.pop.GridSpaceItemDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {
    /**
     * Backing list that every bind and click reads by position, so changes go through the methods
     * below, which notify the RecyclerView.
     */
    public List<LocalResource> items;
    public RewardListener listener;
    /**
     * Sent as the SHOW_ADOPT extra to RewardDetailActivity, both from openDetail and from the
     * image click.
     */
    public boolean showAdopt ;
    /**
     * Turns the status label on; when false the label is set to GONE on every bind.
     */
    public boolean showStatus;
    public boolean showExtra;
    /**
     * Allows the follow button, which is still hidden for the current user's own posts and for
     * users already in AppConfig.followingList.
     */
    public boolean showFollow;
    public Activity activity;

    public RewardAdapter(Activity activity, boolean showAdopt, boolean showStatus, boolean showExtra, boolean showFollow) {
        this.showAdopt = showAdopt;
        this.showStatus = showStatus;
        this.showExtra = showExtra;
        this.showFollow = showFollow;
        this.activity = activity;
        this.items = new ArrayList<>();
    }


    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the default locale. A new formatter is built on
     * each call, so no SimpleDateFormat instance, which is not thread-safe, is shared.
     */
    public static String formatDate(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(new Date(timestamp));
    }
    /**
     * Parses a yyyy-MM-dd HH:mm:ss string into epoch milliseconds. Any string that does not fit
     * the pattern yields 0, which onBindViewHolder treats as the signal to show the raw text
     * instead.
     */
    public static long parseDateTime(String dateTimeStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = dateFormat.parse(dateTimeStr);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Touch listener for the nested image grid: during a move it lets the outer list intercept
     * again, so drags that start on the images still scroll the feed. Returning false leaves the
     * event unconsumed, so the grid's own handling still runs.
     */
    public static boolean disallowParentIntercept(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 移动时允许父控件截获触摸事件
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
    /**
     * Opens RewardDetailActivity for the item at position, passing the whole LocalResource as
     * reward_item along with the showAdopt flag, then plays a slide-from-right transition. The
     * view argument is not read.
     */
    private void openDetail(int position,View v) {
        Intent intent = new Intent(activity, RewardDetailActivity.class);
        intent.putExtra("SHOW_ADOPT",showAdopt);
        intent.putExtra("reward_item", items.get(position));
        activity.startActivity(intent);
        if (activity instanceof Activity) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

     /**
      * Adds items at the end. The whole list is rebound so that the row that used to be last gets
      * its bottomView back.
      */
     public void appendItems(List<LocalResource> rewardItems) {
        this.items.addAll(rewardItems);
        notifyDataSetChanged();
    }

    /**
     * Null is ignored. Inserting at index 0 shifts every position, and the former first row now
     * needs its divider, so every row is rebound.
     */
    public void prependItem(LocalResource reward) {
        if (reward != null) {
            this.items.add(0, reward);
            notifyDataSetChanged();
        }
    }
    /**
     * Replaces the first item with the same getId() as reward. When nothing matches, the list is left
     * unchanged.
     */
    public void updateItem(LocalResource reward) {
        for (int i = 0; i < items.size(); i++) {
            // reward must be non-null, and every stored item must have a non-null getId(), because
            // equals is called on it.
            if (items.get(i).getId().equals(reward.getId())) {
                items.set(i, reward);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Matches by getId() rather than by reference and removes only the first match. When nothing
     * matches, the list is left unchanged.
     */
    public void removeItem(LocalResource item)
    {
        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getId().equals(item.getId()))
            {
                items.remove(i);
                // Removing an item shifts later positions and can change which row is first or
                // last, so every row is rebound, not just the removed slot.
                notifyDataSetChanged();
                return;
            }
        }
    }
    @NonNull
    @Override
    public RewardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_reward, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RewardViewHolder holder,  @SuppressLint("RecyclerView") int position) {
        LocalResource item = items.get(position);
        // The visibility of these edge views depends on position. Example with three items:
        // position 0 hides dividerView, position 2 hides bottomView and position 1 shows both; a
        // single item hides both.
        if(position == items.size()-1)
        {
            holder.bottomView.setVisibility(View.GONE);
        }else {
            holder.bottomView.setVisibility(View.VISIBLE);
        }
        if(position == 0)
        {
            holder.dividerView.setVisibility(View.GONE);
        }else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        if(showStatus)
        {
            holder.statusView.setVisibility(View.VISIBLE);
            // When isSelected() (the ended flag) is true, the ended label wins whatever getIndex()
            // holds. Otherwise getIndex() == 0 picks the in-review label and any other value picks
            // the passed label.
            if(item.isSelected())
            {
                holder.statusView.setText("已结束");
            }else {
                if(item.getIndex() == 0)
                {
                    holder.statusView.setText("审核中");
                }else {
                    holder.statusView.setText("已通过");
                }
            }
        }else {
            holder.statusView.setVisibility(View.GONE);
        }

        // The avatar is loaded from getThumbnail() and cropped to a circle.
        Glide.with(activity).load(item.getThumbnail()).transform(new CircleCrop()).into(holder.avatarView);

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When getName() (the user id) is the current user's id, the tap opens PublishActivity instead of a
                // user page.
                if(!TextUtils.isEmpty(item.getName()))
                {
                    if(item.getName().equals(UserSessionManager.getCurrentUser().getId()) )
                    {
                        activity.startActivity(new Intent(activity, PublishActivity.class));
                        return;
                    }
                }
                // An empty user id leaves nothing to open, so the tap does nothing.
                if (TextUtils.isEmpty(item.getName())) {
                    return;
                }
                // Reached only with a non-empty id that is not the current user's; Integer.valueOf
                // throws NumberFormatException if getName() is not a decimal integer.
                Intent intent = new Intent (activity, UserPageActivity.class);
                // getName() is converted to an Integer for the "UserId" extra.
                intent.putExtra("UserId",Integer.valueOf(item.getName()));
                activity.startActivity(intent);
            }
        });

        if(showFollow)
        {
            // Your own post never shows the button. getName() is called here without the emptiness
            // check the avatar listener uses, so with showFollow on it must be non-null.
            if(!item.getName().equals(UserSessionManager.getCurrentUser().getId()))
            {
                List<FollowInfo> followInfos = AppConfig.followingList;
                boolean follow = false;
                // Linear scan of the shared following list that compares each FollowInfo id, as a
                // string, with getName(). For example, id 42 matches a name of "42" but not "042".
                for (int i = 0; i < followInfos.size(); i++) {
                    if(String.valueOf(followInfos.get(i).getId()).equals(item.getName()))
                    {
                        follow = true;
                        break;
                    }
                }
                if(follow)
                {
                    holder.followButton.setVisibility(View.GONE);
                }else {
                    holder.followButton.setVisibility(View.VISIBLE);
                }
            }else {
                holder.followButton.setVisibility(View.GONE);
            }
        }else {
            holder.followButton.setVisibility(View.GONE);
        }

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createFollow runs on the pool thread, and every view or shared-list change is
                // posted back with runOnUiThread. The button is hidden before the request is made;
                // if createFollow throws AppException nothing else runs, and the button stays
                // hidden until this row is bound again against the following list.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.followButton.setVisibility(View.GONE);
                            }
                        });
                        List<FollowInfo> followInfos;
                        try {
                            followInfos = MeituApi.getInstance().createFollow(item.getName());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list returned by createFollow replaces the contents of
                                    // AppConfig.followingList in place, so every holder of that
                                    // list sees the new entries. Its size is then stored as the
                                    // user's followers count, and both home follow views are
                                    // refreshed.
                                    AppConfig.followingList.clear();
                                    AppConfig.followingList.addAll(followInfos);
                                    UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());
                                    HomeActivity.safeUpdateHomeFollow();
                                    HomeActivity.safeUpdateHomeNewFollow();
                                }
                            });
                        } catch (AppException e) {
                        }
                    }
                });
            }
        });
        holder.usernameView.setText(item.getPath());
        // getKind() holds the creation time. A value in yyyy-MM-dd HH:mm:ss form is cut to its
        // yyyy-MM-dd part, while text that fails to parse (parseDateTime returns 0) is shown as it
        // is, after the same dot prefix.
        long createdTime = parseDateTime(item.getKind());
        if(createdTime > 0)
        {
            holder.timeView.setText("・"+formatDate(createdTime));
        }else {
            holder.timeView.setText("・"+item.getKind());
        }
        holder.titleView.setText(item.getVersion());
        holder.contentView.setText(item.getLocalPath());
        // getWidth() is turned into text by string concatenation.
        holder.rewardView.setText(item.getWidth() + "");
        // A new layout manager is set on every bind and replaces the one from this recycled
        // holder's previous bind.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        holder.imagesView.setLayoutManager(gridLayoutManager);
        List<String> imageUrls = item.getFiles();
        if(imageUrls == null || imageUrls.isEmpty())
        {
            holder.imagesView.setVisibility(View.GONE);
        }else {
            holder.imagesView.setVisibility(View.VISIBLE);
            // At most one grid row of three thumbnails is shown. subList is a view of the first
            // three, so five URLs show indexes 0 to 2.
            if(imageUrls.size() > 3)
            {
                imageUrls = imageUrls.subList(0, 3);
            }
             ImageAdapter imageAdapter = new ImageAdapter(activity, imageUrls, new ImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int imageIndex) {
                    // 点击图片打开整条悬赏的详情
                    Intent intent = new Intent(activity, RewardDetailActivity.class);
                    // imageIndex is not passed on, and the extras match the ones openDetail sends.
                    intent.putExtra("reward_item", items.get(position));
                    intent.putExtra("SHOW_ADOPT",showAdopt);
                    activity.startActivity(intent);
                    if (activity instanceof Activity) {
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            },1);
            holder.imagesView.setAdapter(imageAdapter);

            // With nested scrolling off, the grid takes no part in the feed's scroll, so the outer
            // list scrolls as one.
            holder.imagesView.setNestedScrollingEnabled(false);
            holder.imagesView.setOnTouchListener((v, event) -> disallowParentIntercept(v, event));
        }


        // position is the value captured at bind time; the full rebinds after prepend and remove
        // keep these captured values current.
        holder.itemView.setOnClickListener(v -> openDetail(position, v));
        holder.detailView.setOnClickListener(v -> openDetail(position, v));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<LocalResource> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(RewardListener listener) {
        this.listener = listener;
    }
    /**
     * Each row's views are looked up once. The spacing decoration is added here and not in
     * onBindViewHolder, so recycled rows do not stack another decoration on every bind.
     */
    public static class RewardViewHolder extends RecyclerView.ViewHolder {
        public Button followButton;
        public ImageView avatarView;
        public TextView statusView;
        public TextView usernameView;
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;
        public TextView rewardView;
        public RecyclerView imagesView;
        public View dividerView, bottomView, detailView;

        public RewardViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            statusView = itemView.findViewById(R.id.tv_status);
            usernameView = itemView.findViewById(R.id.tv_username);
            timeView = itemView.findViewById(R.id.tv_time);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            rewardView = itemView.findViewById(R.id.tv_reward);
            imagesView = itemView.findViewById(R.id.rv_images);
            followButton = itemView.findViewById(R.id.tv_concern);
            dividerView = itemView.findViewById(R.id.view_line);
            // Converts 2 dp to pixels for the gap between grid cells. The decoration gets 3
            // columns to match the GridLayoutManager span.
            int spacing = DeviceUtils.dpToPx(2);
            imagesView.addItemDecoration(new GridSpaceItemDecoration(3, spacing, true));
            bottomView = itemView.findViewById(R.id.view);
            detailView = itemView.findViewById(R.id.view2);
        }
    }

    public interface RewardListener {

    }
}
