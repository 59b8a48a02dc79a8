/*
 * Builds the list parts of a popup about one picture record: a shared row holder, two adapters
 * over SendTypeInfo lists, and a spacing decoration. Both adapters fill send_item_layout rows.
 * MoreAdapter opens one of the two dialogs built in the constructor. SendAdapter copies one image
 * path and the model settings of pic into a new RepairedPIC, stores it in RepairedPicStore and
 * starts AIPaintingActivity. selectType and selectedIndex are fixed at construction and decide
 * which image of pic is passed on.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.ui.dialog.ModelResultantDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;

import java.util.List;

public class UnlockPop {

    /**
     * Serves as the Intent context and as the caller of startActivity when a SendAdapter row is
     * clicked.
     */
    private Activity activity;
    /**
     * Read again on every SendAdapter click, so later changes to this object show up in the next
     * launch; resultDialog is also built from it.
     */
    private RepairedPIC pic;

    // 0 结果图, 1 附加图, 2 原图, 3 换脸图
    private int selectType, selectedIndex;

    /**
     * Built once and reused by the illustrate icon of every type 11 row, so all such rows show the
     * same title and hint.
     */
    private SeedDialog popupDialog;

    /**
     * Built once for pic and shared by every type 11 row in MoreAdapter.
     */
    private ModelResultantDialog resultDialog;

    /**
     * The illustrate icon of a type 11 row shows the dialog made from illustrateTitle and
     * illustrateHint; the row itself opens the save-combination dialog for pic.
     */
    public UnlockPop(Activity activity, RepairedPIC pic, int selectType, int selectedIndex, String illustrateTitle, String illustrateHint) {
        this.activity = activity;
        this.pic = pic;
        this.selectType = selectType;
        this.selectedIndex = selectedIndex;
        popupDialog = new SeedDialog(activity, illustrateTitle, illustrateHint);
        resultDialog = new ModelResultantDialog(activity, new ModelResultantDialog.CloneListener() {
            @Override
            public void onClone() {
            }
        }, pic);
    }

    /**
     * Used by both adapters; it looks up four views by id, so the inflated layout must contain all
     * of them.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public ImageView paintings;
        public TextView message;
        public TextView pointsTip;
        public ImageView modelIllustrate;

        public Holder(View itemView) {
            super(itemView);
            pointsTip = (TextView) itemView.findViewById(R.id.tv_points_tip);
            paintings = (ImageView) itemView.findViewById(R.id.iv_paintings);
            message = ((TextView) itemView.findViewById(R.id.tv_msg));
            modelIllustrate = (ImageView) itemView.findViewById(R.id.iv_model_illustrate);
        }
    }

    /**
     * Its items field must be set before the adapter is attached, because getItemCount reads
     * items.size() directly.
     */
    public class MoreAdapter extends RecyclerView.Adapter<Holder> {

        public List<SendTypeInfo> items;

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            SendTypeInfo item = items.get(position);
            holder.paintings.setImageResource(item.getIvPath());
            holder.message.setText(item.getMsg());
            // Neither adapter ever shows the points tip; it is hidden on every bind.
            holder.pointsTip.setVisibility(View.GONE);
            // Visibility is set in both branches because holders are recycled: a row that once
            // showed a type 11 item would otherwise keep a visible icon with a live listener.
            if (item.getType() == 11) {
                holder.modelIllustrate.setVisibility(View.VISIBLE);
                holder.modelIllustrate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.showDialog();
                    }
                });
            } else {
                holder.modelIllustrate.setVisibility(View.GONE);
            }


            // A new listener replaces the old one on each bind, and the captured item is the one
            // bound now. Any type other than 11 makes the click do nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.getType()) {
                        case 11:
                            resultDialog.showDialog();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout_ attributes on the root of
            // send_item_layout are not applied, so the RecyclerView's layout manager supplies the
            // item's layout params.
            View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_item_layout, null, false);
            return new Holder(newView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Rows are told apart by their position in items, not by type. For example, the fourth entry
     * always starts function type 2, whatever it holds, and its items field must be set before it
     * is attached.
     */
    public class SendAdapter extends RecyclerView.Adapter<Holder> {

        public List<SendTypeInfo> items;

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            SendTypeInfo item = items.get(position);
            holder.paintings.setImageResource(item.getIvPath());
            holder.message.setText(item.getMsg());
            holder.pointsTip.setVisibility(View.GONE);
            // position is the one captured at bind time, so if items are moved without rebinding,
            // the click acts on the old position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose item carries Mj buttons info ignore the click, and nothing is
                    // launched or stored for them.
                    if (item.getMjButtonsInfo() != null){
                        return;
                    }

                    Intent activityIntent = new Intent(activity, AIPaintingActivity.class);
                    String imagePath = null;
                    RepairedPIC newPic = new RepairedPIC();
                    // JUMP_TYPE 0 is sent for every position, and INIT_FUNCATION_TYPE is added per
                    // case below.
                    activityIntent.putExtra("JUMP_TYPE", 0);
                    // Runs before the switch, so it is called for every click that passes the
                    // check above, including positions the switch does not handle.
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                    // Position maps to INIT_FUNCATION_TYPE as 0→0, 1→7, 2→4, 3→2. Each case then
                    // picks the same image and copies the same fields, and positions above 3
                    // launch nothing.
                    switch (position) {
                        case 0:
                            activityIntent.putExtra("INIT_FUNCATION_TYPE", 0);
                            // When image_list is a JSON string array, selectedIndex picks from it.
                            // For example, ["a.png","b.png"] with index 1 gives "b.png", and an
                            // index past the end throws IndexOutOfBoundsException. An empty
                            // image_list falls back to getPath().
                            if (selectType == 0) {
                                if (!TextUtils.isEmpty(pic.getImage_list())) {
                                    List<String> imageList = new Gson().fromJson(pic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    imagePath = imageList.get(selectedIndex);
                                } else {
                                    imagePath = pic.getPath();
                                }
                            } else if (selectType == 1) {
                                imagePath = pic.getAdditional_img();
                            } else if (selectType == 2) {
                                imagePath = pic.getOriginal_path();
                            } else if (selectType == 3) {
                                // A selectType outside 0..3 leaves imagePath null, and that null
                                // is stored as the original path.
                                imagePath = pic.getFaceswap();
                            }
                            // Only the chosen image path plus the model and lora settings are
                            // copied; every other field of newPic is left at whatever
                            // RepairedPIC's constructor gives it.
                            newPic.setOriginal_path(imagePath);
                            newPic.setModelVersion(pic.getModelVersion());
                            newPic.setModelId(pic.getModelId());
                            newPic.setModelName(pic.getModelName());
                            newPic.setLoralId(pic.getLoralId());
                            newPic.setLoraRate(pic.getLoraRate());
                            newPic.setLoraTag(pic.getLoraTag());
                            // The record is stored before startActivity, so it is in place by the
                            // time the new activity is launched.
                            RepairedPicStore.getInstance().setRepairedPic(newPic);
                            activity.startActivity(activityIntent);
                            break;
                        case 1:
                            // The same copy as case 0, but the activity is opened with function
                            // type 7.
                            activityIntent.putExtra("INIT_FUNCATION_TYPE", 7);
                            if (selectType == 0) {
                                if (!TextUtils.isEmpty(pic.getImage_list())) {
                                    List<String> imageList = new Gson().fromJson(pic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    imagePath = imageList.get(selectedIndex);
                                } else {
                                    imagePath = pic.getPath();
                                }
                            } else if (selectType == 1) {
                                imagePath = pic.getAdditional_img();
                            } else if (selectType == 2) {
                                imagePath = pic.getOriginal_path();
                            } else if (selectType == 3) {
                                imagePath = pic.getFaceswap();
                            }
                            newPic.setOriginal_path(imagePath);
                            newPic.setModelVersion(pic.getModelVersion());
                            newPic.setModelId(pic.getModelId());
                            newPic.setModelName(pic.getModelName());
                            newPic.setLoralId(pic.getLoralId());
                            newPic.setLoraRate(pic.getLoraRate());
                            newPic.setLoraTag(pic.getLoraTag());
                            RepairedPicStore.getInstance().setRepairedPic(newPic);
                            activity.startActivity(activityIntent);
                            break;
                        case 2:
                            // The same copy as case 0, but the activity is opened with function
                            // type 4.
                            activityIntent.putExtra("INIT_FUNCATION_TYPE", 4);
                            if (selectType == 0) {
                                if (!TextUtils.isEmpty(pic.getImage_list())) {
                                    List<String> imageList = new Gson().fromJson(pic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    imagePath = imageList.get(selectedIndex);
                                } else {
                                    imagePath = pic.getPath();
                                }
                            } else if (selectType == 1) {
                                imagePath = pic.getAdditional_img();
                            } else if (selectType == 2) {
                                imagePath = pic.getOriginal_path();
                            } else if (selectType == 3) {
                                imagePath = pic.getFaceswap();
                            }
                            newPic.setOriginal_path(imagePath);
                            newPic.setModelVersion(pic.getModelVersion());
                            newPic.setModelId(pic.getModelId());
                            newPic.setModelName(pic.getModelName());
                            newPic.setLoralId(pic.getLoralId());
                            newPic.setLoraRate(pic.getLoraRate());
                            newPic.setLoraTag(pic.getLoraTag());
                            RepairedPicStore.getInstance().setRepairedPic(newPic);
                            activity.startActivity(activityIntent);
                            break;
                        case 3:
                            // The same copy as case 0, but the activity is opened with function
                            // type 2.
                            activityIntent.putExtra("INIT_FUNCATION_TYPE", 2);
                            if (selectType == 0) {
                                if (!TextUtils.isEmpty(pic.getImage_list())) {
                                    List<String> imageList = new Gson().fromJson(pic.getImage_list(), new TypeToken<List<String>>() {
                                    }.getType());
                                    imagePath = imageList.get(selectedIndex);
                                } else {
                                    imagePath = pic.getPath();
                                }
                            } else if (selectType == 1) {
                                imagePath = pic.getAdditional_img();
                            } else if (selectType == 2) {
                                imagePath = pic.getOriginal_path();
                            } else if (selectType == 3) {
                                imagePath = pic.getFaceswap();
                            }
                            newPic.setOriginal_path(imagePath);
                            newPic.setModelVersion(pic.getModelVersion());
                            newPic.setModelId(pic.getModelId());
                            newPic.setModelName(pic.getModelName());
                            newPic.setLoralId(pic.getLoralId());
                            newPic.setLoraRate(pic.getLoraRate());
                            newPic.setLoraTag(pic.getLoraTag());
                            RepairedPicStore.getInstance().setRepairedPic(newPic);
                            activity.startActivity(activityIntent);
                            break;
                    }
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same row layout and null-parent inflation as MoreAdapter, so both lists
            // look alike.
            View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_item_layout, null, false);
            return new Holder(newView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Only the top edge is changed, and the other sides keep what the base class set.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adapter positions 0 to 2 get no top gap, and position 3 and later get 48 px. For
            // example, position 2 gets 0 and position 3 gets 48. A view with no adapter position
            // returns -1 and also gets 0.
            if (parent.getChildAdapterPosition(view) > 2) {
                outRect.top = 48;
            } else {
                outRect.top = 0;
            }
        }
    }


}
