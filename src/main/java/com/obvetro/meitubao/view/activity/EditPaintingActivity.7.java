package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {

    public ImageView imageView;
    public TextView titleText;
    public boolean cancelled = false;
    public LoadingDialog2 progressDialog3;
    /**
     * This is read on every bind, so a change shows only on rows bound after it.
     */
    public int batchCount;
    public String beforePath;
    public final int requestCode;
    public final int resultCode;

    /**
     * Looks up the row views of send_item_layout once, so binds can reuse them. Both adapters use
     * this holder.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public TextView pointsTip;
        public ImageView paintingImage;
        public TextView messageText;
        public ImageView illustrateImage;

        public Holder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cli_pain);
            pointsTip = itemView.findViewById(R.id.tv_points_tip);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            messageText = itemView.findViewById(R.id.tv_msg);
            illustrateImage = itemView.findViewById(R.id.iv_model_illustrate);
        }
    }

    /**
     * Holds the activity only through a WeakReference. Any reader must allow for get() returning
     * null once the activity has been collected.
     */
    public class UiHandler extends Handler {
        public WeakReference<EditPaintingActivity> activityRef;

        public UiHandler(EditPaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    public class SendAdapter extends RecyclerView.Adapter<Holder> {

        public List<SendTypeInfo> items = new ArrayList<>();
        public final Object lock = new Object();

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
            // The lock is shared with setItems and getItemCount, so a bind never sees the list
            // while it is being replaced. A position outside the current list is logged and the
            // row keeps whatever content it last showed.
            synchronized (lock) {
                if (position < 0 || position >= items.size()) {
                    Log.e("SendAdapter", "onBindViewHolder: position out of bounds, position=" + position + ", size=" + items.size());
                    return;
                }
                final SendTypeInfo info = items.get(position);
                holder.paintingImage.setImageResource(info.getIvPath());
                holder.messageText.setText(info.getMsg());
                // The points tip shows only on rows with mj button info and only when batchCount
                // is above zero. For example, a batchCount of 5 reads "5积分". A batchCount of zero
                // or less hides the tip.
                if (info.getMjButtonsInfo() != null && batchCount > 0) {
                    holder.pointsTip.setVisibility(View.VISIBLE);
                    holder.pointsTip.setText(String.format("%d积分", batchCount));
                } else {
                    holder.pointsTip.setVisibility(View.GONE);
                }
                // Each bind replaces the row's click listener. The new listener captures this
                // row's info and its bind-time position, so a click acts on the row as it was last
                // bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows that carry mj button info upload the current repaired picture
                        // straight away. Every other row opens AIPaintingActivity.
                        if (info.getMjButtonsInfo() != null) {
                            EditPaintingActivity activity = EditPaintingActivity.this;
                            EditPaintingActivity.uploadPicture(activity, EditPaintingActivity.getRepairedPicture(activity), info.getMjButtonsInfo().getId(), info.getMjButtonsInfo().getCustomId(), info.getMjButtonsInfo().getName());
                        } else {
                            Intent intent = new Intent(EditPaintingActivity.this, AIPaintingActivity.class);
                            RepairedPIC picture = new RepairedPIC();
                            String path = null;
                            intent.putExtra("JUMP_TYPE", 0);
                            // This runs before the switch, so it happens even when the position
                            // matches no case. Rows past index 3 start no activity.
                            AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                            // Modes 2 and 3 read their source without using it, so the path stays null there
                            switch (position) {
                                // Each row position maps to an INIT_FUNCATION_TYPE: 0 to 0, 1 to
                                // 7, 2 to 4 and 3 to 2. Apart from that value, the four cases do
                                // the same work.
                                case 0:
                                    intent.putExtra("INIT_FUNCATION_TYPE", 0);
                                    if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 0) {
                                        if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                            // In mode 0, image_list holds a JSON array of path
                                            // strings, and the tab index picks one of them.
                                            List<String> list = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>(){}.getType());
                                            // If the parse gives null or an empty list, or the tab
                                            // index is out of range, the path falls back to
                                            // getPath. For example, with three paths a tab index
                                            // of 1 takes the second one, while an index of 3 falls
                                            // back.
                                            if (list != null && list.size() > 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < list.size()) {
                                                path = list.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                            } else {
                                                path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                            }
                                        } else {
                                            path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 1) {
                                        // In mode 1 the path is taken from additional_img as it
                                        // stands, and it may be null.
                                        path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getAdditional_img();
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 2) {
                                        EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getOriginal_path();
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 3) {
                                        EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getFaceswap();
                                    }
                                    // A fresh RepairedPIC is built, so only the chosen path and
                                    // the model and lora fields come across. Every other field of
                                    // the current picture is left at its default.
                                    picture.setOriginal_path(path);
                                    picture.setModelVersion(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelVersion());
                                    picture.setModelId(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelId());
                                    picture.setModelName(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelName());
                                    picture.setLoralId(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoralId());
                                    picture.setLoraRate(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoraRate());
                                    picture.setLoraTag(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoraTag());
                                    // The picture goes into the shared store before startActivity,
                                    // so it is already in place when the intent is sent.
                                    RepairedPicStore.getInstance().setRepairedPic(picture);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent.putExtra("INIT_FUNCATION_TYPE", 7);
                                    if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 0) {
                                        if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                            List<String> list = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>(){}.getType());
                                            if (list != null && list.size() > 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < list.size()) {
                                                path = list.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                            } else {
                                                path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                            }
                                        } else {
                                            path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 1) {
                                        path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getAdditional_img();
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 2) {
                                        EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getOriginal_path();
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 3) {
                                        EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getFaceswap();
                                    }
                                    picture.setOriginal_path(path);
                                    picture.setModelVersion(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelVersion());
                                    picture.setModelId(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelId());
                                    picture.setModelName(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelName());
                                    picture.setLoralId(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoralId());
                                    picture.setLoraRate(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoraRate());
                                    picture.setLoraTag(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoraTag());
                                    RepairedPicStore.getInstance().setRepairedPic(picture);
                                    startActivity(intent);
                                    break;
                                case 2:
                                    intent.putExtra("INIT_FUNCATION_TYPE", 4);
                                    if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 0) {
                                        if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                            List<String> list = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>(){}.getType());
                                            if (list != null && list.size() > 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < list.size()) {
                                                path = list.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                            } else {
                                                path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                            }
                                        } else {
                                            path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 1) {
                                        path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getAdditional_img();
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 2) {
                                        EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getOriginal_path();
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 3) {
                                        EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getFaceswap();
                                    }
                                    picture.setOriginal_path(path);
                                    picture.setModelVersion(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelVersion());
                                    picture.setModelId(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelId());
                                    picture.setModelName(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelName());
                                    picture.setLoralId(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoralId());
                                    picture.setLoraRate(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoraRate());
                                    picture.setLoraTag(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoraTag());
                                    RepairedPicStore.getInstance().setRepairedPic(picture);
                                    startActivity(intent);
                                    break;
                                case 3:

                                    intent.putExtra("INIT_FUNCATION_TYPE", 2);
                                    if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 0) {
                                        if (!TextUtils.isEmpty(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list())) {
                                            List<String> list = new Gson().fromJson(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getImage_list(), new TypeToken<List<String>>(){}.getType());
                                            if (list != null && list.size() > 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) >= 0 && EditPaintingActivity.getTabIndex(EditPaintingActivity.this) < list.size()) {
                                                path = list.get(EditPaintingActivity.getTabIndex(EditPaintingActivity.this));
                                            } else {
                                                path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                            }
                                        } else {
                                            path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getPath();
                                        }
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 1) {
                                        path = EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getAdditional_img();
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 2) {
                                        EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getOriginal_path();
                                    } else if (EditPaintingActivity.getMode(EditPaintingActivity.this) == 3) {
                                        EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getFaceswap();
                                    }
                                    picture.setOriginal_path(path);
                                    picture.setModelVersion(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelVersion());
                                    picture.setModelId(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelId());
                                    picture.setModelName(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getModelName());
                                    picture.setLoralId(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoralId());
                                    picture.setLoraRate(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoraRate());
                                    picture.setLoraTag(EditPaintingActivity.getRepairedPicture(EditPaintingActivity.this).getLoraTag());
                                    RepairedPicStore.getInstance().setRepairedPic(picture);
                                    startActivity(intent);
                                    break;
                            }
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent, the layout_* attributes on the item's root are not applied.
            // RecyclerView gives the row its default layout params instead.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_item_layout, null, false);
            return new Holder(view);
        }

        /**
         * The elements are copied into the adapter's own list, so later changes to the caller's
         * list do not reach it. A null list empties the adapter.
         */
        public void setItems(List<SendTypeInfo> list) {
            synchronized (this.lock) {
                this.items.clear();
                if (list != null) {
                    this.items.addAll(list);
                }
            }
            // Called after the lock is released, so any bind it triggers can take the lock without
            // waiting on this method.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The same lock as bind, so the count always matches the list that bind reads.
            synchronized (this.lock) {
                return items.size();
            }
        }
    }

    /**
     * Declares the same item list and lock fields as SendAdapter, with rows of the same Holder
     * type.
     */
    public class MoreAdapter extends RecyclerView.Adapter<Holder> {

        public List<SendTypeInfo> items = new ArrayList<>();
        public final Object lock = new Object();

    }

}
