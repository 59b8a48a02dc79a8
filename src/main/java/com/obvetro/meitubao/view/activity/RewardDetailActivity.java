/*
 * Shows one bounty passed in the intent under "reward_item" and pages through its answers. Every
 * server call runs on ThreadPoolOperator, and its result is applied back on the UI thread through
 * runOnUiThread. onCreate checks the bounty, binds its header through bindReward and loads the
 * first page of answers. The list's scroll listener then asks loadComments for further pages,
 * guarded by the shared loading, noMore and page fields. Answering goes from answer through the
 * image picker and onActivityResult to submitAnswer, which reloads from page one on success;
 * liking and adopting act on single answers and rebind only their rows.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.model.TemplateInfo;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One bounty ("reward_item"): the asker's post with its pictures and reward, and the answers
 * below it. Others answer with pictures from their own gallery (only followers, when the asker
 * chose so); the asker adopts answers while the bounty runs ("SHOW_ADOPT") and may withdraw it.
 * Anyone may like an answer.
 */
public class RewardDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code handed to ImagePicker.start in answer and matched again in onActivityResult;
     * results with any other code are passed over there.
     */
    public static final int REQUEST_PICK = 256;
    /** publicScope 1: only the asker's followers may answer. */
    public static final int SCOPE_FOLLOWERS = 1;

    /**
     * Read once from the intent in onCreate; when it is missing the activity finishes before any
     * view is set up, and every later method reads it without a null check.
     */
    public LocalResource reward;
    /**
     * Only one of four conditions for the adopt button in CommentAdapter; a false value hides that
     * button even for the asker.
     */
    public boolean showAdopt;
    /**
     * Backing list of CommentAdapter, changed only inside the UI-thread part of loadComments, so
     * the adapter never sees it altered off the main thread.
     */
    public final List<TemplateInfo> comments = new ArrayList<>();
    /**
     * Number of the last page that loaded without error; it advances only on success, so a failed
     * request for page 3 leaves it at 2 and the next scroll asks for 3 again.
     */
    public int page = 1;
    /**
     * True from the moment a request starts until its result reaches the UI thread; the scroll
     * listener checks it so fast scrolling does not fire the same page twice.
     */
    public boolean loading = false;
    /**
     * Set when a page comes back empty so the scroll listener stops asking; the next refresh sets
     * it again from the size of the first page.
     */
    public boolean noMore = false;

    public ImageView avatarView;
    public TextView nameView;
    public TextView timeView;
    /** The follow button: the follow-first prompt presses it for the user. */
    public TextView actionView;
    public TextView titleView;
    public TextView contentView;
    public LinearLayout imagesLayout;
    public TextView rewardView;
    public TextView endView;
    public TextView answerButton;
    public TextView deleteButton;
    public TextView emptyView;
    public RecyclerView commentRecycler;
    public CommentAdapter commentAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        reward = (LocalResource) getIntent().getSerializableExtra("reward_item");
        showAdopt = getIntent().getBooleanExtra("SHOW_ADOPT", false);
        // The return is needed, since initViews, bindReward and loadComments would all dereference
        // the null reward after finish.
        if (reward == null) {
            finish();
            return;
        }
        initViews();
        bindReward();
        loadComments(true);
    }

    public final void initViews() {
        avatarView = findViewById(R.id.iv_reward_avatar);
        nameView = findViewById(R.id.tv_reward_name);
        timeView = findViewById(R.id.tv_reward_time);
        actionView = findViewById(R.id.tv_reward_follow);
        titleView = findViewById(R.id.tv_reward_title);
        contentView = findViewById(R.id.tv_reward_content);
        imagesLayout = findViewById(R.id.ll_reward_images);
        rewardView = findViewById(R.id.tv_reward_points);
        endView = findViewById(R.id.tv_reward_end);
        answerButton = findViewById(R.id.tv_reward_answer);
        deleteButton = findViewById(R.id.tv_reward_delete);
        emptyView = findViewById(R.id.tv_reward_empty);
        commentRecycler = findViewById(R.id.recycler_reward_comments);
        findViewById(R.id.iv_reward_back).setOnClickListener(this);
        actionView.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(layoutManager);
        commentAdapter = new CommentAdapter();
        commentRecycler.setAdapter(commentAdapter);
        // Loads the next page when the user scrolls down and the last visible row is one of the
        // last two; with 20 answers that is position 18 or 19.
        commentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !loading && !noMore
                        && layoutManager.findLastVisibleItemPosition() >= comments.size() - 2) {
                    loadComments(false);
                }
            }
        });
    }

    /**
     * True when the bounty's name equals the current user's id, which marks the viewer as the
     * asker; bindReward and the adapter both use it to choose which buttons show.
     */
    public final boolean isMine() {
        return TextUtils.equals(reward.getName(), UserSessionManager.getCurrentUser().getId());
    }

    /**
     * Linear scan of the global AppConfig.followingList, comparing each follow id as a string with
     * the bounty's name; an empty list yields false.
     */
    public final boolean isFollowing() {
        for (FollowInfo info : AppConfig.followingList) {
            if (String.valueOf(info.getId()).equals(reward.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the header from the LocalResource fields and sets three buttons: follow hides for the
     * asker or someone already followed, answer hides for the asker or once isSelected marks the
     * bounty ended, and withdraw shows only to the asker.
     */
    public final void bindReward() {
        Glide.with(this).load(reward.getThumbnail()).transform(new CircleCrop()).into(avatarView);
        nameView.setText(reward.getPath());
        timeView.setText(reward.getKind());
        titleView.setText(reward.getVersion());
        contentView.setText(reward.getLocalPath());
        // With width 50 and pageCount 3 this reads "悬赏50积分 · 3人".
        rewardView.setText("悬赏" + reward.getWidth() + "积分 · " + reward.getPageCount() + "人");
        endView.setText(reward.isSelected() ? "已结束" : "截止 " + reward.getExtra());
        actionView.setVisibility(isMine() || isFollowing() ? View.GONE : View.VISIBLE);
        answerButton.setVisibility(isMine() || reward.isSelected() ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(isMine() ? View.VISIBLE : View.GONE);
        // Cleared first so a second bind does not append the pictures twice.
        imagesLayout.removeAllViews();
        final List<String> images = reward.getFiles();
        if (images != null) {
            // 96 dp turned into pixels; at density 3 each picture is 288 px square with a 24 px
            // right margin.
            int size = (int) (96 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < images.size(); i++) {
                ImageView image = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = size / 12;
                image.setLayoutParams(params);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(this).load(images.get(i)).into(image);
                final int index = i;
                // index is copied into a final local so each picture opens the viewer at its own
                // place in the list.
                image.setOnClickListener(v -> openImages(images, index));
                imagesLayout.addView(image);
            }
        }
    }

    /**
     * Copies the list into a new ArrayList because putStringArrayListExtra takes only that type;
     * BoostActivity receives the list under "IMAGE_LIST" and the start index under "Position".
     */
    public final void openImages(List<String> images, int index) {
        Intent intent = new Intent(this, BoostActivity.class);
        intent.putStringArrayListExtra("IMAGE_LIST", new ArrayList<>(images));
        intent.putExtra("Position", index);
        startActivity(intent);
    }

    /** Loads the first page (refresh) or the next one of answers. */
    public final void loadComments(final boolean refresh) {
        // Set on the UI thread before the task is queued, so the scroll listener sees it at once.
        loading = true;
        // A refresh always asks for page 1; otherwise it asks for the page after the last good
        // one, so with page 3 it asks for 4.
        final int wanted = refresh ? 1 : page + 1;
        ThreadPoolOperator.getInstance().execute(() -> {
            List<TemplateInfo> list = null;
            String error = null;
            try {
                // Runs on the pool thread; a current user id that is not a number makes
                // Integer.valueOf throw, and the catch below turns that into the error text like
                // any other failure.
                list = MeituApi.getInstance().getRewardComments(reward.getId(),
                        Integer.valueOf(UserSessionManager.getCurrentUser().getId()), wanted);
            } catch (Exception e) {
                error = e.getMessage();
            }
            final List<TemplateInfo> result = list;
            final String message = error;
            runOnUiThread(() -> {
                loading = false;
                // A null result means the call threw or returned nothing: the toast shows only
                // when there is a message, and page, comments and noMore stay as they were.
                if (result == null) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToastInApp(message);
                    }
                    return;
                }
                page = wanted;
                // A refresh replaces the list; a next page is appended.
                if (refresh) {
                    comments.clear();
                }
                comments.addAll(result);
                // Any non-empty page keeps paging open; only an empty page ends it.
                noMore = result.isEmpty();
                commentAdapter.notifyDataSetChanged();
                // Checked after the merge, so an empty first page shows the empty text and a later
                // empty page leaves it hidden.
                emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
            });
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_reward_back) {
            finish();
        } else if (id == R.id.tv_reward_follow) {
            follow();
        } else if (id == R.id.tv_reward_answer) {
            answer();
        } else if (id == R.id.tv_reward_delete) {
            // withdraw runs from the dialog's onDismiss callback, while onConfirm does nothing.
            new CommonDialog(this, "提示", "撤销后悬赏将不再展示，确定撤销吗？", "撤销", "取消", new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                    withdraw();
                }
            }).show();
        }
    }

    /**
     * Hides the follow button before the request so it cannot be pressed twice, and shows it again
     * with a toast if the call throws. On success the global following list is replaced with the
     * list the server returns, and the user's followers count is set to its size, both on the UI
     * thread.
     */
    public final void follow() {
        actionView.setVisibility(View.GONE);
        ThreadPoolOperator.getInstance().execute(() -> {
            try {
                List<FollowInfo> follows = MeituApi.getInstance().createFollow(reward.getName());
                runOnUiThread(() -> {
                    AppConfig.followingList.clear();
                    AppConfig.followingList.addAll(follows);
                    UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());
                });
            } catch (Exception e) {
                final String message = e.getMessage();
                runOnUiThread(() -> {
                    actionView.setVisibility(View.VISIBLE);
                    ToastUtils.showToastInApp(TextUtils.isEmpty(message) ? "关注失败~" : message);
                });
            }
        });
    }

    /**
     * Answers with pictures from the user's own gallery. A followers-only bounty asks a
     * non-follower to follow first; confirming presses the follow button.
     */
    public final void answer() {
        // An ended bounty only gets an information dialog whose callback does nothing.
        if (reward.isSelected()) {
            new CommonDialog(this, "提示", "该悬赏已结束，看看其他悬赏吧~", "我知道了", "", new RewardEndedCallback(this)).show();
            return;
        }
        // Followers-only bounties stop non-followers here; isFollowing reads the same global list
        // that follow refills.
        if (reward.getPosition() == SCOPE_FOLLOWERS && !isFollowing()) {
            new CommonDialog(this, "提示", "该悬赏仅限关注的用户应答，关注后即可应答哦~", "关注", "取消", new FollowFirstCallback(this)).show();
            return;
        }
        // Multi-select of up to nine gallery items, images and videos, without camera or crop; the
        // choice comes back in onActivityResult under REQUEST_PICK.
        ImagePicker.getInstance().setTitle("").setShowCamera(false)
                .setMultiMode(true)
                .setShowVideo(true)
                .setShowImage(true)
                .setSelectLimit(9).setCrop(false)
                .setSourceType(1).setImageLoader(new GlideImageLoader())
                .start(this, REQUEST_PICK, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selectItems");
            // An empty or missing "selectItems" list sends nothing.
            if (paths != null && !paths.isEmpty()) {
                submitAnswer(paths);
            }
        }
    }

    /**
     * Shows a progress dialog and posts the paths for the current user and this bounty, with an
     * empty second list. On the UI thread it then dismisses the dialog and toasts the outcome, and
     * only success reloads the answers from page one so the new answer appears.
     */
    public final void submitAnswer(final List<String> paths) {
        showProgressDialogWithMessage("正在提交,请稍候~");
        ThreadPoolOperator.getInstance().execute(() -> {
            String error = null;
            try {
                MeituApi.getInstance().createRewardComment(Integer.valueOf(UserSessionManager.getCurrentUser().getId()),
                        reward.getId(), paths, new ArrayList<>());
            } catch (Exception e) {
                // An exception without a message still yields a non-null error, so the success
                // branch below is taken only when no exception occurred.
                error = TextUtils.isEmpty(e.getMessage()) ? "提交失败~" : e.getMessage();
            }
            final String message = error;
            runOnUiThread(() -> {
                dismissProgressDialog();
                ToastUtils.showToastInApp(message == null ? "应答成功~" : message);
                if (message == null) {
                    loadComments(true);
                }
            });
        });
    }

    /**
     * On success sets RESULT_OK before finishing so the caller can tell the bounty was withdrawn;
     * on failure the screen stays and shows the message.
     */
    public final void withdraw() {
        ThreadPoolOperator.getInstance().execute(() -> {
            String error = null;
            try {
                MeituApi.getInstance().deleteReward(reward.getId());
            } catch (Exception e) {
                error = TextUtils.isEmpty(e.getMessage()) ? "撤销失败~" : e.getMessage();
            }
            final String message = error;
            runOnUiThread(() -> {
                if (message == null) {
                    ToastUtils.showToastInApp("悬赏已撤销");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showToastInApp(message);
                }
            });
        });
    }

    /** The like changes at once and is undone when the server refuses it. */
    public final void toggleLike(final TemplateInfo comment, final int position) {
        // Flips the like flag kept in vip and moves the count by one: an unliked answer with 5
        // likes becomes liked with 6, and the server is told +1 for the answer id in coverUrl.
        final boolean liked = !comment.isVip();
        final int change = liked ? 1 : -1;
        comment.setVip(liked);
        comment.setCount(comment.getCount() + change);
        commentAdapter.notifyItemChanged(position);
        ThreadPoolOperator.getInstance().execute(() -> {
            try {
                MeituApi.getInstance().updateCommentLike(change, comment.getCoverUrl());
            } catch (Exception e) {
                // On failure the flag goes back and the count moves back by the same change, so 6
                // returns to 5.
                runOnUiThread(() -> {
                    comment.setVip(!liked);
                    comment.setCount(comment.getCount() - change);
                    commentAdapter.notifyItemChanged(position);
                    ToastUtils.showToastInApp(TextUtils.isEmpty(e.getMessage()) ? "点赞失败~" : e.getMessage());
                });
            }
        });
    }

    /**
     * Asks for confirmation, then posts the adoption for the answer id in coverUrl from the
     * dialog's onDismiss callback. Success sets favorite, which shows the adopted label and,
     * through canAdopt, hides this answer's adopt button when the row rebinds.
     */
    public final void adopt(final TemplateInfo comment, final int position) {
        new CommonDialog(this, "提示", "采纳后将向该用户发放悬赏积分，确定采纳吗？", "采纳", "取消", new ActionCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onDismiss() {
                ThreadPoolOperator.getInstance().execute(() -> {
                    String error = null;
                    try {
                        MeituApi.getInstance().adoptComment(comment.getCoverUrl());
                    } catch (Exception e) {
                        error = TextUtils.isEmpty(e.getMessage()) ? "采纳失败~" : e.getMessage();
                    }
                    final String message = error;
                    runOnUiThread(() -> {
                        if (message == null) {
                            comment.setFavorite(true);
                            commentAdapter.notifyItemChanged(position);
                            ToastUtils.showToastInApp("已采纳");
                        } else {
                            ToastUtils.showToastInApp(message);
                        }
                    });
                });
            }
        }).show();
    }

    /**
     * Binds each entry of comments to an item_reward_comment row; the item count follows the list
     * directly.
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {
        @NonNull
        @Override
        public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_comment, parent, false));
        }

        /**
         * Answers come in TemplateInfo: id in coverUrl, user id in name, nickname in
         * description, avatar in author, time in previewUrl, adopted in favorite, liked in vip,
         * likes in count and pictures in tags.
         */
        @Override
        public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
            TemplateInfo comment = comments.get(position);
            Glide.with(RewardDetailActivity.this).load(comment.getAuthor()).transform(new CircleCrop()).into(holder.avatar);
            holder.name.setText(comment.getDescription());
            holder.time.setText(comment.getPreviewUrl());
            holder.like.setText(comment.isVip() ? "已赞 " + comment.getCount() : "赞 " + comment.getCount());
            holder.like.setSelected(comment.isVip());
            // The position is read when the button is pressed, not captured at bind time, so it
            // still names the right row after the list has changed.
            holder.like.setOnClickListener(v -> toggleLike(comment, holder.getAdapterPosition()));
            holder.adopted.setVisibility(comment.isFavorite() ? View.VISIBLE : View.GONE);
            // The adopt button shows only when the intent enabled adoption, the viewer is the
            // asker, the bounty has not ended and this answer is not yet adopted.
            boolean canAdopt = showAdopt && isMine() && !reward.isSelected() && !comment.isFavorite();
            holder.adopt.setVisibility(canAdopt ? View.VISIBLE : View.GONE);
            holder.adopt.setOnClickListener(v -> adopt(comment, holder.getAdapterPosition()));
            // Holders are reused, so old pictures are cleared before the new ones are added.
            holder.images.removeAllViews();
            final List<String> images = comment.getTags();
            if (images != null) {
                // 80 dp in pixels; at density 2 each picture is 160 px square with a 16 px margin.
                int size = (int) (80 * getResources().getDisplayMetrics().density);
                for (int i = 0; i < images.size(); i++) {
                    ImageView image = new ImageView(RewardDetailActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.rightMargin = size / 10;
                    image.setLayoutParams(params);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(RewardDetailActivity.this).load(images.get(i)).into(image);
                    final int index = i;
                    image.setOnClickListener(v -> openImages(images, index));
                    holder.images.addView(image);
                }
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }
    }

    /**
     * Holds the views of one answer row, looked up once when the row is created.
     */
    public static class CommentHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView name;
        public final TextView time;
        public final TextView like;
        public final TextView adopt;
        public final TextView adopted;
        public final LinearLayout images;

        public CommentHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_comment_avatar);
            name = itemView.findViewById(R.id.tv_comment_name);
            time = itemView.findViewById(R.id.tv_comment_time);
            like = itemView.findViewById(R.id.tv_comment_like);
            adopt = itemView.findViewById(R.id.tv_comment_adopt);
            adopted = itemView.findViewById(R.id.tv_comment_adopted);
            images = itemView.findViewById(R.id.ll_comment_images);
        }
    }

    /**
     * Static accessor returning the follow button of the given activity.
     */
    public static View getActionView(RewardDetailActivity activity) {
        return activity.actionView;
    }
}
