/*
 * Backs a RecyclerView that shows painting-history records as date headers, each followed by grid
 * cells, and each cell reflects whether its job is started, succeeded or failed. setDatas and
 * appendPics rebuild the flat items list from pics by putting consecutive records of the same day
 * into one group and placing a label string before each group. getItemViewType, the span lookup
 * and onBindViewHolder all read that list, so its mix of String headers and RepairedPIC cells is
 * the contract they share. Selection for deleting or saving is stored as each record's delete
 * flag, not in the adapter. A failed job is re-run by startGeneration on a pool thread, a started
 * job opens a dialog that polls PaintTaskSocket once a second, and saveImagesFrom walks pics one
 * record per task; each of these reports back through ItemActionListener.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.TaskSocketClient;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作画记录列表的适配器，按日期分组显示不同作画状态的记录
 */
public class PaintedHistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header rows are the String entries of items; in a grid they take the full row width (see
     * onAttachedToRecyclerView).
     */
    public final int VIEW_TYPE_HEADER = 0;
    /**
     * Cell rows are the RepairedPIC entries of items.
     */
    public final int VIEW_TYPE_ITEM = 1;
    /**
     * Passed into the general textToImage call in startGeneration and set back to false after each
     * API call returns there.
     */
    public boolean generating = false;
    public Activity activity;
    public Handler handler;
    /**
     * Mirrors PaintTaskSocket's status string; its starting value matches the "connect" case of
     * the polling handler.
     */
    public String status = "connect";
    /**
     * Created by showProgressDialog and read by every tick of the polling handler.
     */
    public PaintingStatusDialog progressDialog;
    public ItemActionListener listener;

    public LayoutInflater inflater;
    /**
     * Each inner list is a run of adjacent records that share a day; it is cleared and rebuilt on
     * every setDatas or appendPics.
     */
    public List<List<RepairedPIC>> groupedPics = new ArrayList<>();// 相同日期的放在一组

    /**
     * Adapter positions index this list directly: a String entry is a header label and a
     * RepairedPIC entry is a cell, so a position from the RecyclerView must be checked with
     * instanceof before casting.
     */
    public List<Object> items = new ArrayList<>();

    /**
     * Records in source order; grouping merges only neighbouring records, so callers must pass
     * them sorted by date to get one header per day.
     */
    public List<RepairedPIC> pics = new ArrayList<>();

    /**
     * Only one start point is shared by every cell's touch listener, so it holds whichever cell
     * last received ACTION_DOWN.
     */
    public float touchStartX;
    public float touchStartY;
    /**
     * Compared only against the horizontal move, in pixels as reported by MotionEvent.
     */
    public float touchSlop = 10.0F; // 可识别拖动的最小距离

    public boolean selectionMode = false;

    /**
     * Uses the default locale; it formats today and yesterday so they can be compared with each
     * group's date string.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Reused and reset to the current time for each group in setDatas, so a list rebuilt after
     * midnight labels groups against the new day.
     */
    public Date today = new Date();

    /**
     * Written during binding whenever a STARTED record is bound, so it holds the last such record
     * that was bound, not necessarily the one on screen.
     */
    public String startedPaintingsId = null;
    /**
     * Index of the next record saveImagesFrom will process; each step advances it by one.
     */
    public int retryPage = 0;

    /**
     * Appends to pics, then regroups the whole list by the day of each record's update time and
     * rebuilds items. Example: records updated on the 5th, 5th and 6th give groups [a, b] and [c],
     * and items becomes [label-5th, a, b, label-6th, c], with each label replaced by "今天" or "昨天"
     * when it matches today or yesterday.
     */
    public void appendPics(List<RepairedPIC> pics) {
        try {
            this.pics.addAll(pics);
            groupedPics.clear();
            List<RepairedPIC> group = new ArrayList<>();
            for (int i = 0; i < this.pics.size(); i++) {
                RepairedPIC currentPic = this.pics.get(i);
                // The first record always opens the first group; each later record is compared
                // only with the record just before it.
                if (i == 0) {
                    group.add(currentPic);
                    groupedPics.add(group);
                } else {
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // Two neighbours fall in the same group when their update times format to the
                    // same yyyy-MM-dd string in the default time zone, even if hours apart.
                    if (sdf.format(new Date(this.pics.get(i - 1).getUpdateTime())).equals(sdf.format(new Date(this.pics.get(i).getUpdateTime())))) {
                        group.add(this.pics.get(i)); // 添加到当前组
                    } else {
                        group = new ArrayList<>();
                        group.add(this.pics.get(i));
                        groupedPics.add(group); // 将当前组添加到数据列表
                    }
                }
            }
            // items is rebuilt from scratch, so every adapter position can shift; this is why a
            // full notify follows.
            items.clear();

            for (int i = 0; i < groupedPics.size(); i++) {
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The label is taken from the first record of the group, which is the same day as
                // every other member.
                Date date = new Date(groupedPics.get(i).get(0).getUpdateTime());
                String dateString = sdf.format(date);

                // The Date object is reused to hold the current time once the group's date string
                // has been taken from it.
                date.setTime(System.currentTimeMillis());

                Calendar calendar = Calendar.getInstance();
                // Subtracting one day through Calendar handles month and year boundaries, for
                // example 1 March gives the last day of February.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                Date yesterday = calendar.getTime();
                String result = dateFormat.format(yesterday);

                // Label choice: "今天" for today, "昨天" for yesterday, otherwise the raw yyyy-MM-dd
                // string.
                if (dateString.equals(dateFormat.format(date))) {
                    items.add("今天");
                } else if (dateString.equals(result)) {
                    items.add("昨天");
                } else {
                    items.add(dateString);
                }

                for (int j = 0; j < groupedPics.get(i).size(); j++) {
                    items.add(groupedPics.get(i).get(j));
                }
            }
            // A full refresh, because any header or cell may have moved.
            notifyDataSetChanged();
            if (listener != null) {
                // Only this path notifies onDataChanged; setDatas does not.
                listener.onDataChanged();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every record whose delete flag is set. For a STARTED record it turns off the offline
     * cache flag, closes the task socket, removes the floating view and stops PaintTaskSocket
     * polling. For any other record it removes the floating view only when that view shows the
     * same paintingsId. Each flagged record is then deleted through RepairedPicDao. pics and items
     * are not changed here, and onDeleted is called once even when nothing was flagged, so a
     * non-null listener is required.
     */
    public void deleteSelected() {
        // Selection mode is switched off without a notify; the cells show the change at their next
        // bind.
        selectionMode = false;
        List<RepairedPIC> temp = new ArrayList<>();
        temp.addAll(pics);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RepairedPIC) {
                RepairedPIC pic = (RepairedPIC) items.get(i);
                if (pic.isDeleteStatus()) {
                    // getPaintingsStatus must be non-null for any flagged record, or equals
                    // throws.
                    if (pic.getPaintingsStatus().equals("STARTED")) {
                        AppConfig.isOfflineCacheEnabled = false;
                        TaskSocketClient.closeSocket();
                        FloatingViewManager.getInstance().removeFloatingView();
                        PaintTaskSocket.getInstance().stopPolling();
                    } else {
                        // Null and empty checks guard the id comparison, so a floating view with
                        // no record or no id is left alone.
                        if (FloatingViewManager.getInstance().getRepairedPic() != null && !TextUtils.isEmpty(FloatingViewManager.getInstance().getRepairedPic().getPaintingsId()) && FloatingViewManager.getInstance().getRepairedPic().getPaintingsId().equals(pic.getPaintingsId())) {
                            FloatingViewManager.getInstance().removeFloatingView();
                        }
                    }
                    RepairedPicDao.getInstance().deleteByPaintingsId(pic.getPaintingsId(), true, false);
                    temp.remove(items.get(i));
                }
            }
        }
        listener.onDeleted();
    }

    /**
     * Counts flagged records only; header strings are skipped by the instanceof test.
     */
    public int countDeleteSelected() {
        int selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RepairedPIC) {
                if (((RepairedPIC) items.get(i)).isDeleteStatus()) {
                    selectedCount++;
                }
            }
        }
        return selectedCount;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager glm = (GridLayoutManager) lm;
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 3, a header spans 3 columns and each cell
                    // spans 1, so each date starts on a new row.
                    return getItemViewType(position) == VIEW_TYPE_HEADER ? glm.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Inflater comes from the activity, but onCreateViewHolder inflates through the parent's
     * context instead.
     */
    public PaintedHistListAdapter(Activity activity, ItemActionListener listener) {
        this.listener = listener;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof DateHeaderHolder) {
            ((DateHeaderHolder) holder).dateText.setText((String) items.get(position));
        } else if (holder instanceof HistItemHolder) {
            HistItemHolder itemHolder = (HistItemHolder) holder;
            if (itemHolder != null) {
                try {
                    // The old listener is removed before setChecked, or a recycled view's previous
                    // listener would fire and flip the flag of the record it was bound to earlier.
                    itemHolder.checkBox.setOnCheckedChangeListener(null);
                    RepairedPIC pic = (RepairedPIC) items.get(position);
                    // The checkbox appears only in selection mode, and its state mirrors the
                    // record's delete flag.
                    if (selectionMode) {
                        itemHolder.checkBox.setVisibility(View.VISIBLE);
                        if (pic.isDeleteStatus()) {
                            itemHolder.checkBox.setChecked(true);
                        } else {
                            itemHolder.checkBox.setChecked(false);
                        }
                    } else {
                        itemHolder.checkBox.setVisibility(View.GONE);
                    }

                    // STARTED shows "正在制作" with no repair button, SUCCESS hides both, and FAILED
                    // shows "制作失败" plus a "重新制作" button.
                    if (pic.getPaintingsStatus().equals("STARTED")) {
                        startedPaintingsId = pic.getPaintingsId();
                        itemHolder.statusText.setVisibility(View.VISIBLE);
                        itemHolder.statusText.setText("正在制作");
                        itemHolder.repairButton.setVisibility(View.GONE);
                    } else if (pic.getPaintingsStatus().equals("SUCCESS")) {
                        itemHolder.statusText.setVisibility(View.GONE);
                        itemHolder.repairButton.setVisibility(View.GONE);
                    } else if (pic.getPaintingsStatus().equals("FAILED")) {
                        itemHolder.statusText.setVisibility(View.VISIBLE);
                        itemHolder.statusText.setText("制作失败");
                        itemHolder.repairButton.setVisibility(View.VISIBLE);
                        itemHolder.repairButton.setText("重新制作");
                    }

                    // The video icon is shown only for the exact controlNet type "Video".
                    if (!TextUtils.isEmpty(pic.getControlNetType()) && pic.getControlNetType().equals("Video")) {
                        itemHolder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.videoIcon.setVisibility(View.GONE);
                    }

                    // The model name takes priority over the painting style; an empty value or the
                    // literal text "null" counts as absent for both.
                    if (!TextUtils.isEmpty(pic.getModelName()) && !pic.getModelName().equals("null")) {
                        itemHolder.styleText.setVisibility(View.VISIBLE);
                        itemHolder.styleText.setText(pic.getModelName());
                    } else {
                        if (!TextUtils.isEmpty(pic.getPaintingsStyle()) && !pic.getPaintingsStyle().equals("null")) {
                            itemHolder.styleText.setVisibility(View.VISIBLE);
                            itemHolder.styleText.setText(pic.getPaintingsStyle());
                        } else {
                            itemHolder.styleText.setVisibility(View.GONE);
                        }
                    }

                    // Only successful records show a real thumbnail; every other status shows the
                    // default history drawable.
                    if (pic.getPaintingsStatus().equals("SUCCESS")) {
                        // image_list is a JSON array of strings. Example: ["a", "b", "c"] loads
                        // "a" as the thumbnail and shows a badge reading "3".
                        if (!TextUtils.isEmpty(pic.getImage_list())) {
                            Type listType = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> list = new Gson().fromJson(pic.getImage_list(), listType);
                            GlideHelper.withContext(AppTu.getInstance()).load(list.isEmpty() ? null : list.get(0))
                                    .placeholder(R.drawable.iv_seat)
                                    .placeholder(R.drawable.iv_seat)
                                    .into(itemHolder.image);
                            // The badge appears only for two or more images; a single image shows
                            // no count.
                            if (list.size() > 1) {
                                itemHolder.numberText.setVisibility(View.VISIBLE);
                                itemHolder.numberText.setText(list.size() + "" );
                            } else {
                                itemHolder.numberText.setVisibility(View.GONE);
                            }
                        } else {
                            itemHolder.numberText.setVisibility(View.GONE);
                            // With no image list, the local path is used only when the file exists
                            // and the activity is not finishing; otherwise the default drawable is
                            // shown.
                            if (pic.getPath() != null && new File(pic.getPath()).exists() && !activity.isFinishing()) {
                                GlideHelper.withContext(AppTu.getInstance()).load(pic.getPath())
                                        .placeholder(R.drawable.iv_seat)
                                        .placeholder(R.drawable.iv_seat)
                                        .into(itemHolder.image);
                            } else {
                                itemHolder.image.setImageResource(R.drawable.iv_history_paintings);
                            }
                        }
                    } else {
                        itemHolder.numberText.setVisibility(View.GONE);
                        itemHolder.image.setImageResource(R.drawable.iv_history_paintings);
                    }

                    // The repair click runs only for resource types 3 and 4, after a network
                    // check; it then either shows a dialog, starts generation, or opens the
                    // purchase screen when diamonds are short.
                    itemHolder.repairButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A network type of 0 ends the click with no feedback.
                            if (NetworkUtil.getNetworkType() == 0) {
                                return;
                            }
                            int[] location = new int[2];
                            // The button's window position is stored in selectedX and selectedY
                            // and passed to every MeituApi call in startGeneration.
                            itemHolder.repairButton.getLocationInWindow(location);
                            selectedX = location[0]; // 按钮左上角的 x
                            selectedY = location[1]; // 按钮左上角的 y

                            if (pic.getResourceType() == 3 || pic.getResourceType() == 4) {
                                // While the offline cache flag is set, only an ExecuteDialog is
                                // shown and nothing is generated.
                                if (AppConfig.isOfflineCacheEnabled) {
                                    new ExecuteDialog(getActivity(PaintedHistListAdapter.this)).show();
                                } else {
                                    // selectedPic is a shared field that the worker thread in
                                    // startGeneration reads later, so it must be set before
                                    // startGeneration is called.
                                    selectedPic = pic;
                                    if (!TextUtils.isEmpty(selectedPic.getControlNetType()) && selectedPic.getControlNetType().equals("Video")) { // 视频制作
                                        // Video cost ignores VIP status: the non-VIP cost if
                                        // positive, else AppConfig.inviteRewardPoints. Example: a
                                        // non-VIP cost of 0 with 20 invite points requires at
                                        // least 20 diamonds.
                                        int realCostPoints = selectedPic.getNotVipCostPoints() > 0 ? selectedPic.getNotVipCostPoints() : AppConfig.inviteRewardPoints;
                                        if (UserSessionManager.getCurrentUser().getDiamonds() >= realCostPoints) {
                                            startGeneration();
                                        } else {
                                            // When diamonds are short, PayVipActivity opens with
                                            // PAY_TYPE 1 instead of generating.
                                            Intent intent = new Intent(getActivity(PaintedHistListAdapter.this), PayVipActivity.class);
                                            intent.putExtra("PAY_TYPE", 1);
                                            intent.putExtra("extra_order_from", "MJ制作");
                                            getActivity(PaintedHistListAdapter.this).startActivity(intent);
                                        }
                                    } else {
                                        // Records with a generate count of 0 start without any
                                        // diamond check.
                                        if (selectedPic.getGenerateCount() > 0) {
                                            // VIP users are charged costPoints and others
                                            // notVipCostPoints. Example: a VIP with 10 diamonds
                                            // and a cost of 8 starts; a non-VIP with a cost of 12
                                            // is sent to the purchase screen.
                                            int realCostPoints = UserSessionManager.isVip() ? selectedPic.getCostPoints() : selectedPic.getNotVipCostPoints();
                                            if (UserSessionManager.getCurrentUser().getDiamonds() >= realCostPoints) {
                                                startGeneration();
                                            } else {
                                                Intent intent = new Intent(getActivity(PaintedHistListAdapter.this), PayVipActivity.class);
                                                intent.putExtra("PAY_TYPE", 1);
                                                intent.putExtra("extra_order_from", "MJ制作");
                                                getActivity(PaintedHistListAdapter.this).startActivity(intent);
                                            }
                                        } else {
                                            startGeneration();
                                        }
                                    }
                                }
                            }
                        }
                    });

                    // Writes the record's delete flag through the position captured at bind time,
                    // so a list rebuilt since then may shift which entry this position points at.
                    itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ((RepairedPIC) items.get(position)).setDeleteStatus(true);
                            } else {
                                ((RepairedPIC) items.get(position)).setDeleteStatus(false);
                            }
                            // Rebinding the cell redraws the checkbox, and the listener is removed
                            // before the redraw, so the rebind does not trigger it again.
                            notifyItemChanged(position);
                            // Reports the new state along with the record captured at bind time.
                            listener.onItemChecked(isChecked, position, pic);
                        }
                    });

                    // Tapping the image of a SUCCESS record asks for a preview and tapping a
                    // STARTED record opens the progress dialog; a FAILED image does nothing.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v == itemHolder.image) {
                                if (pic.getPaintingsStatus().equals("SUCCESS")) {
                                    if (listener != null) {
                                        // The index is looked up in pics rather than items, so
                                        // header rows do not offset it; indexOf gives -1 for a
                                        // record not in pics.
                                        listener.onPreviewRequested(getPics(PaintedHistListAdapter.this), getPics(PaintedHistListAdapter.this).indexOf(pic));
                                    }
                                } else if (pic.getPaintingsStatus().equals("STARTED")) {
                                    openProgressDialog(PaintedHistListAdapter.this);
                                }
                            }
                        }
                    };

                    itemHolder.image.setOnClickListener(onClickListener);

                    // Turns a horizontal drag across the image into repeated onItemLongClick calls
                    // while in selection mode, which lets a drag keep selecting cells.
                    itemHolder.image.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    touchStartX = event.getX();
                                    touchStartY = event.getY();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float dx = event.getX() - touchStartX;
                                    float dy = event.getY() - touchStartY;
                                    // Only horizontal distance is tested; vertical movement alone
                                    // never counts as a drag.
                                    if (Math.abs(dx) > touchSlop ) {
                                        if (selectionMode) {
                                            // 检测拖动行为，动态选择或取消选择项目
                                            if (listener != null) {
                                                listener.onItemLongClick(v, position);
                                            }
                                        }
                                        // The start point moves to the current finger position
                                        // after each trigger. Example: down at x=0, a move to x=12
                                        // fires and resets the start to 12, so the next trigger
                                        // needs x above 22 or below 2.
                                        touchStartX += dx;
                                        touchStartY += dy;
                                    } else {
                                        // Small moves are not consumed, so a tap can still reach
                                        // the click listener.
                                        return false;
                                    }
                                    // Large moves are consumed even outside selection mode.
                                    return true;
                                case MotionEvent.ACTION_UP:
                                    break;
                            }
                            return false;
                        }
                    });

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.histdata_item, parent, false);
            return new DateHeaderHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.histphoto_item, parent, false);
            return new HistItemHolder(view);
        }
    }

    /**
     * Forwards taps and long presses on the whole cell to the listener with the holder's current
     * adapter position; the image inside has listeners of its own set during binding.
     */
    public class HistItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView image;
        public CheckBox checkBox;
        public TextView statusText;
        public Button repairButton;
        public ImageView videoIcon;
        public TextView styleText;
        public TextView numberText;

        public HistItemHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.iv_history_delete_pic);
            image = itemView.findViewById(R.id.iv_history_show_pic);
            videoIcon = itemView.findViewById(R.id.imag_video);
            statusText = itemView.findViewById(R.id.tv_repair);
            repairButton = itemView.findViewById(R.id.but_repair);
            styleText = itemView.findViewById(R.id.tv_stytle);
            numberText = itemView.findViewById(R.id.tv_number);
            // ImageView.setAlpha(int) takes 0 to 255, so 200 leaves the video icon slightly
            // transparent.
            videoIcon.setAlpha(200);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            DebugLog.info("DSTL  onClick");
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                // pending, so the listener must handle -1.
                listener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            DebugLog.info("DSTL  onLongClick");
            if (listener != null) {
                listener.onItemLongClick(view, getAdapterPosition());
            }
            // Returning false leaves the long press reported as not consumed.
            return false;
        }
    }

    /**
     * Holds only the label view for a date header row.
     */
    public class DateHeaderHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public DateHeaderHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date);

        }
    }

    /**
     * Returns adapter positions within items, not indexes within pics, so header rows are never
     * included but do shift the numbers.
     */
    public HashSet<Integer> getSelectedPositions() {
        HashSet<Integer> selectedPositions = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RepairedPIC) {
                if (((RepairedPIC) items.get(i)).isDeleteStatus()) {
                    selectedPositions.add(i);
                }
            }
        }
        return selectedPositions;
    }

    /**
     * Sets every record's flag to the given value, remembers it in allSelected, and refreshes
     * every row.
     */
    public void selectAll(boolean select) {
        allSelected = select;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RepairedPIC) {
                ((RepairedPIC) items.get(i)).setDeleteStatus(allSelected);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Last value passed to selectAll; changes made through toggleItem or toggleRange do not update
     * it.
     */
    public boolean allSelected = false;

    /**
     * Replaces the records and regroups them by the preformatted create-time string instead of the
     * update time used by appendPics. The caller's list becomes pics as it is, so a later
     * appendPics adds into that same list. The previous pics list is cleared first, so passing the
     * list already held would empty it before it is adopted.
     */
    public void setDatas(List<RepairedPIC> pics) {
        groupedPics.clear();
        this.pics.clear();
        this.pics = pics;
        List<RepairedPIC> group = new ArrayList<>();
        for (int i = 0; i < this.pics.size(); i++) {
            RepairedPIC currentPic = this.pics.get(i);
            if (i == 0) {
                group.add(currentPic);
                groupedPics.add(group);
            } else {
                // getCreateTime_format must be non-null, and it must be in yyyy-MM-dd form for the
                // today and yesterday labels below to match.
                if (this.pics.get(i - 1).getCreateTime_format().equals(this.pics.get(i).getCreateTime_format())) {
                    group.add(this.pics.get(i)); // 添加到当前组
                } else {
                    group = new ArrayList<>();
                    group.add(this.pics.get(i));
                    groupedPics.add(group); // 将当前组添加到数据列表
                }
            }
        }
        items.clear();
        for (int i = 0; i < groupedPics.size(); i++) {
            // today is refreshed for every group so the comparison uses the current moment.
            today.setTime(System.currentTimeMillis());
            String dateString = groupedPics.get(i).get(0).getCreateTime_format();

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            Date yesterday = calendar.getTime();
            String result = dateFormat.format(yesterday);

            // Same label rule as appendPics: "今天", "昨天", or the date string itself.
            if (dateString.equals(dateFormat.format(today))) {
                items.add("今天");
            } else if (dateString.equals(result)) {
                items.add("昨天");
            } else {
                items.add(dateString);
            }
            // This local list hides the items field, so this.items names the adapter's list in the
            // loop.
            List<RepairedPIC> items = groupedPics.get(i);
            for (int j = 0; j < items.size(); j++) {
                this.items.add(items.get(j));
            }
        }

        // Unlike appendPics, listener.onDataChanged is not called here.
        notifyDataSetChanged();
    }

    /**
     * Inverts the flag of each record in the inclusive range from to to; headers are skipped but
     * still counted in the notified range. Example: from 3 to 6 touches four positions and
     * notifies four rows. Both ends must be valid positions in items with from no greater than to.
     */
    public void toggleRange(int from, int to, boolean select) {
        for (int i = from; i <= to; i++) {
            Log.i("TestAutoDataAdapter", "selectRange: " + from + "-----" + to);
            if (items.get(i) instanceof RepairedPIC) {
                ((RepairedPIC) items.get(i)).setDeleteStatus(!((RepairedPIC) items.get(i)).isDeleteStatus());
            }
        }
        notifyItemRangeChanged(from, to - from + 1);
    }

    /**
     * Every flag is cleared whether selection mode is being turned on or off, so a new selection
     * always starts empty.
     */
    public void setSelectionMode(boolean enabled) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof RepairedPIC) {
                ((RepairedPIC) items.get(i)).setDeleteStatus(false);
            }
        }
        selectionMode = enabled;
        notifyDataSetChanged();
    }

    /**
     * Inverts one record's flag; a header position is only rebound.
     */
    public void toggleItem(int position) {
        if (items.get(position) instanceof RepairedPIC) {
            ((RepairedPIC) items.get(position)).setDeleteStatus(!((RepairedPIC) items.get(position)).isDeleteStatus());
        }
        notifyItemChanged(position);
    }

    /**
     * Set by the repair click and read by startGeneration on a pool thread.
     */
    public RepairedPIC selectedPic;
    /**
     * Window coordinates of the repair button that started the re-run.
     */
    public int selectedX;
    public int selectedY;

    /**
     * Takes a snapshot of the socket status, builds and shows the progress dialog, then starts
     * polling. Both confirm and cancel stop polling by clearing all pending messages and dropping
     * the handler.
     */
    public final void showProgressDialog() {
        status = PaintTaskSocket.getInstance().status;
        progressDialog = new PaintingStatusDialog(activity, AppTu.getInstance().getString(R.string.paintings_msg),
                null, false, false, true, new PaintingStatusDialog.OnActionListener() {

            @Override
            public void onConfirm() {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    // The handler is set to null as well as cleared, because each tick reschedules
                    // only while the handler is non-null.
                    handler = null;
                }
            }

            @Override
            public void onCancel() {
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
            }
        });

        progressDialog.setProcessText("正在制作中");

        progressDialog.showDialog();
        // Polling must begin after progressDialog is assigned, because the first tick runs at once
        // and reads it.
        initHandler();
        DebugLog.info("showDialogPaintings");
    }

    // 每秒轮询一次制作状态并更新进度弹窗
    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so initHandler must run on
        // a thread that has one, normally the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick reads the status of the shared PaintTaskSocket instance, not a value
                // kept by the dialog.
                status = PaintTaskSocket.getInstance().status;
                switch (status) {
                    case "PENDING":
                        if (progressDialog != null) {
                            progressDialog.setProcessText("等待制作中");
                            // The queue line shows PaintTaskSocket's pendingPosition as the number
                            // of jobs ahead.
                            progressDialog.updateStatus("排队制作中，您前面还有" + PaintTaskSocket.getInstance().pendingPosition + "位");
                        }
                        if (handler != null) {
                            // Every non-final status schedules the next tick one second later,
                            // which keeps the loop going.
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                    case "PROGRESS":
                        if (progressDialog != null) {
                            // The progress line shows the socket's own progress text.
                            progressDialog.setProcessText(PaintTaskSocket.getInstance().progressText);
                            progressDialog.updateStatus(AppTu.getInstance().getString(R.string.paintings_msg));
                        }
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                    case "PACKING":
                        if (progressDialog != null) {
                            progressDialog.setProcessText("获取结果中");
                            progressDialog.updateStatus(AppTu.getInstance().getString(R.string.paintings_msg));
                        }
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                    // Matches the initial status value, shown while the socket is still
                    // connecting.
                    case "connect":
                        progressDialog.setProcessText("正在连接中");
                        progressDialog.updateStatus(AppTu.getInstance().getString(R.string.paintings_msg));
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                    // SUCCESS ends polling and closes the dialog; no further ticks are scheduled.
                    case "SUCCESS":
                        if (progressDialog != null) {
                            progressDialog.dismissDialog();
                        }
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        break;
                    // FAILED ends polling and shows a FailDialog carrying the socket's progress
                    // text and task id; both of its callbacks do nothing.
                    case "FAILED":
                        if (progressDialog != null) {
                            progressDialog.dismissDialog();
                        }
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        FailDialog mFailDialog = new FailDialog(getActivity(PaintedHistListAdapter.this), "画作制作失败", PaintTaskSocket.getInstance().progressText, new FailDialog.ActionListener() {
                            @Override
                            public void onBack() {
                            }

                            @Override
                            public void onClone() {
                            }
                        }, R.mipmap.iv_painting_fail, PaintTaskSocket.getInstance().taskId, -1, "再画一张");
                        mFailDialog.showDialog();
                        break;
                    // Any status not listed keeps polling with the generic "正在制作中" text.
                    default:
                        if (progressDialog != null) {
                            progressDialog.setProcessText("正在制作中");
                            progressDialog.updateStatus(AppTu.getInstance().getString(R.string.paintings_msg));
                        }
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                }
            }
        };
        // The first tick is sent immediately, so the dialog shows the real status without waiting
        // a second.
        handler.sendEmptyMessage(0);
    }

    /**
     * 开始制作
     */
    public void startGeneration() {
        // Does nothing without selectedPic. Otherwise it calls onGenerateStart on the calling
        // thread, then on a pool thread builds the controlNet JSON and picks an API by controlNet
        // type: "logo" calls generateTextImages, "Face-Optimize" and the default case call
        // textToImage, and "Video" calls generateVideo. On success it deletes the old record and
        // passes the results to onGenerated. An AppException or JSONException goes to onError and
        // turns the offline cache flag off.
        if (selectedPic != null) {
            listener.onGenerateStart();
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each controlNet arg receives an input_image: the init image compressed
                        // to Base64 when one is set, otherwise an empty string.
                        String controlNetJsonString = "";
                        if (!TextUtils.isEmpty(selectedPic.getControlNet())) {
                            try {
                                // The arg objects are edited in place inside the parsed
                                // controlNet, so controlNet.toString() carries the new input_image
                                // values.
                                JSONObject controlNet = new JSONObject(selectedPic.getControlNet());
                                JSONArray jsonArray = controlNet.getJSONArray("args");
                                JSONArray controlNetArr = new JSONArray();
                                if (!TextUtils.isEmpty(selectedPic.getInit_img())) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        jsonObject.put("input_image", BitmapUtils.compressToBase64(BitmapUtils.decodeFileLimited(selectedPic.getInit_img())));
                                        controlNetArr.put(jsonObject);
                                    }
                                } else {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        jsonObject.put("input_image", "");
                                        controlNetArr.put(jsonObject);
                                    }
                                }
                                JSONObject nArr = new JSONObject();
                                nArr.put("args", controlNetArr);
                                controlNetJsonString = controlNet.toString();
                            } catch (JSONException e) {
                                // Unparseable or missing controlNet data is sent on as null rather
                                // than as an empty string.
                                controlNetJsonString = null;
                            }
                        } else {
                            controlNetJsonString = null;
                        }
                        String[] images = null;
                        if (!TextUtils.isEmpty(selectedPic.getControlNetType()) && selectedPic.getControlNetType().equals("logo")) {
                            // The logo image count defaults to 1 when image_count is zero or
                            // negative.
                            int n = 1;
                            if (selectedPic.getImage_count() > 0) {
                                n = selectedPic.getImage_count();
                            }
                            images = MeituApi.getInstance().generateTextImages(getActivity(PaintedHistListAdapter.this), selectedPic.getDescribe(), n, selectedPic.getOriginal_path(), selectedX, selectedY);
                        } else {

                            double strength;
                            // Strength is parsed from a string, and an empty or non-positive value
                            // falls back to AppConfig.scaleRatio. Example: "0.6" gives 0.6, "0"
                            // gives scaleRatio. A non-numeric value throws NumberFormatException,
                            // which neither catch below handles.
                            if (!TextUtils.isEmpty(selectedPic.getStrength()) && Double.valueOf(selectedPic.getStrength()) > 0) {
                                strength = Double.valueOf(selectedPic.getStrength()).doubleValue();
                            } else {
                                strength = AppConfig.scaleRatio;
                            }

                            String detailsInfo = "";
                            // Each execute_word is added with a leading comma. Example: words "a"
                            // and "b" give ",a,b".
                            if (!TextUtils.isEmpty(selectedPic.getDetailsInfoList())) {
                                Type listType = new TypeToken<List<DetailsInfo>>() {
                                }.getType();
                                List<DetailsInfo> list = new Gson().fromJson(selectedPic.getDetailsInfoList(), listType);
                                for (int i = 0; i < list.size(); i++) {
                                    detailsInfo += "," + list.get(i).getExecute_word();
                                }
                            }
                            // Face optimisation returns a single value, which is wrapped into a
                            // one-element array.
                            if ("Face-Optimize".equals(selectedPic.getControlNetType())) {
                                String value = MeituApi.getInstance().textToImage(getActivity(PaintedHistListAdapter.this), selectedPic.getOriginal_path(), selectedPic.getFaceswap(), selectedX, selectedY);
                                generating = false;
                                images = new String[]{value};
                            } else if ("Video".equals(selectedPic.getControlNetType())) {
                                Bitmap fimg = null;
                                Bitmap limg = null;
                                // A start or end frame is decoded only when its path is set and
                                // the file exists; otherwise that frame is passed as null.
                                if (!TextUtils.isEmpty(selectedPic.getStart_img()) && selectedPic.getStart_img() != null && (new File(selectedPic.getStart_img())).exists()) {
                                    fimg = BitmapUtils.decodeFileLimited(selectedPic.getStart_img());
                                }
                                if (!TextUtils.isEmpty(selectedPic.getEnd_img()) && selectedPic.getEnd_img() != null && (new File(selectedPic.getEnd_img())).exists()) {
                                    limg = BitmapUtils.decodeFileLimited(selectedPic.getEnd_img());
                                }
                                String videoPath = "";
                                String ratio = null;
                                String style = null;
                                String videoType = null;
                                // Defaults of 5 seconds and no HD apply only when videoConfig is
                                // empty; when a config exists, getInt and getBoolean throw
                                // JSONException if duration or hd is missing, and that ends in
                                // onError.
                                int duration = 5;
                                boolean isHd = false;
                                String videoConfig = null;
                                if (!TextUtils.isEmpty(selectedPic.getVideoConfig())) { // 视频制作
                                    videoConfig = selectedPic.getVideoConfig();
                                    JSONObject jsonObject = new JSONObject(videoConfig);
                                    //应用比例（"ratio"）、图片效果（"style"）、视频效果（"video_type"）
                                    ratio = jsonObject.optString("ratio");
                                    style = jsonObject.optString("style");
                                    videoType = jsonObject.optString("video_type");
                                    duration = jsonObject.getInt("duration");
                                    isHd = jsonObject.getBoolean("hd");
                                }
                                videoPath = MeituApi.getInstance().generateVideo(getActivity(PaintedHistListAdapter.this), selectedPic.getDescribe(), fimg, limg, selectedX, selectedY, ratio, style, videoType, duration, isHd, null);
                                generating = false;
                                images = new String[]{videoPath};
                            } else {

                                // A typed prompt's row has no keywords (or one space): its describe is the prompt.
                                String prompt = TextUtils.isEmpty(selectedPic.getKeyWords()) || selectedPic.getKeyWords().equals(" ") ? selectedPic.getDescribe() : selectedPic.getKeyWords();
                                // The shared generating flag is passed in here and reset to false
                                // once the call returns.
                                images = MeituApi.getInstance().textToImage(getActivity(PaintedHistListAdapter.this), prompt, selectedPic.getOriginal_path(),
                                        false, selectedPic.getShape(), selectedPic.isEnhance(), strength, selectedPic.getExecuteStyle(), selectedPic.isNicety(),
                                        detailsInfo, selectedPic.getNegative_prompt(), selectedPic.getModelId(), selectedPic.getLoralId(),
                                        selectedPic.isFace_editor(), selectedPic.isRestore_faces(), controlNetJsonString, selectedPic.isSyncImage(),
                                        selectedPic.getFaceswap(), null, 1, null, selectedX, selectedY, selectedPic.getSamplingConfig(), null, generating, selectedPic.getDescribe(), null, true, null);
                                generating = false;

                            }
                        }
                        // The re-run record is removed from storage before the listener receives
                        // the new results.
                        RepairedPicDao.getInstance().deleteSilently(selectedPic.getPaintingsId());
                        DebugLog.info("发送广播8");
                        // Called on the thread ThreadPoolOperator ran this task on, so the
                        // listener must move any UI work to the main thread itself.
                        listener.onGenerated(images, selectedPic);
                    } catch (final AppException e) {
                        // Failure is reported with the exception message, and the offline cache
                        // flag is switched off.
                        listener.onError(e.getMessage());
                        AppConfig.isOfflineCacheEnabled = false;
                        e.printStackTrace();
                    } catch (final JSONException e) {
                        listener.onError(e.getMessage());
                        AppConfig.isOfflineCacheEnabled = false;
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Callbacks from the adapter to its host; several are invoked without a null check on
     * listener, so the host must always supply one.
     */
    public interface ItemActionListener {

        void onDeleted();

        /**
         * The drag handler and the cell's long-click handler both report through this method.
         */
        boolean onItemLongClick(View view, int position);

        void onItemChecked(boolean isChecked, int position, RepairedPIC pic);

        void onGenerateStart();

        void onGenerated(String[] images, RepairedPIC pic);

        void onError(String message);

        void onDataChanged();

        void onItemClick(View view, int position);

        /**
         * Receives pics, not items, with the index of the tapped record in that list.
         */
        void onPreviewRequested(List<RepairedPIC> pics, int indexOf);

        /**
         * Called once saveImagesFrom has stepped past the last record.
         */
        void onSaveFinished();
    }

    /**
     * Resets retryPage together with the start index, because each later step takes its index from
     * retryPage rather than from position.
     */
    public void restartSaveQueue() {
        retryPage = 0;
        saveImagesFrom(0);
    }

    /**
     * Each call processes one record on a pool thread, then submits the next call with
     * ++retryPage, so the walk happens as a chain of tasks rather than a loop. Example with three
     * records: 0, then 1, then 2, then 3 reaches the end and calls onSaveFinished.
     */
    public void saveImagesFrom(final int position) {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (position < getPics(PaintedHistListAdapter.this).size()) {
                    RepairedPIC saveCurrentPic = getPics(PaintedHistListAdapter.this).get(position);
                    // Only records that are flagged and have status SUCCESS are saved; all others
                    // are skipped.
                    if (saveCurrentPic.isDeleteStatus() && saveCurrentPic.getPaintingsStatus().equals("SUCCESS")) {
                        boolean exceed = false;
                        // The controlNet types "logo", "extractLine" and "Photography" are skipped
                        // even when flagged.
                        if (!TextUtils.isEmpty(saveCurrentPic.getControlNetType()) &&
                                (saveCurrentPic.getControlNetType().equals("logo") || saveCurrentPic.getControlNetType().equals("extractLine")
                                        || saveCurrentPic.getControlNetType().equals("Photography"))) {
                            exceed = true;
                        }
                        if (exceed) {
                            saveImagesFrom(++retryPage); // 移动到下一个图像
                        } else {
                            List<String> wrapperImageList = new ArrayList<>();
                            // The image list JSON is used when present; otherwise the single local
                            // path is saved.
                            if (!TextUtils.isEmpty(saveCurrentPic.getImage_list())) {
                                Type listType = new TypeToken<List<String>>() {
                                }.getType();
                                wrapperImageList.addAll(new Gson().fromJson(saveCurrentPic.getImage_list(), listType));
                            } else {
                                wrapperImageList.add(saveCurrentPic.getPath());
                            }
                            if (wrapperImageList.size() > 0) {
                                for (int i = 0; i < wrapperImageList.size(); i++) {
                                    // An image that fails to decode is skipped without stopping
                                    // the walk.
                                    Bitmap bitmap = BitmapUtils.decodeFileLimited(wrapperImageList.get(i));
                                    if (bitmap != null) {
                                        // Each image is written as a JPEG at quality 100 to the
                                        // pictures directory, named by the current time in
                                        // milliseconds.
                                        File picFile = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg");
                                        try (FileOutputStream fos = new FileOutputStream(picFile)) {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.flush();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                        // The media-scan broadcast makes the new file visible to
                                        // gallery apps.
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(Uri.fromFile(picFile));
                                        getActivity(PaintedHistListAdapter.this).sendBroadcast(intent);
                                    }
                                }
                                saveImagesFrom(++retryPage); // 移动到下一个图像
                            } else {
                                saveImagesFrom(++retryPage); // 移动到下一个图像
                            }
                        }
                    } else {
                        saveImagesFrom(++retryPage); // 移动到下一个图像
                    }
                } else {
                    // The listener is called on the pool thread.
                    listener.onSaveFinished();
                }
            }
        });
    }


    /**
     * Returns the adapter's own list, not a copy, so changes made through it show up in the
     * adapter.
     */
    public static List<RepairedPIC> getPics(PaintedHistListAdapter adapter) {
        return adapter.pics;
    }

    /**
     * Static accessors such as this let the anonymous listeners reach adapter state through an
     * explicit adapter argument.
     */
    public static Activity getActivity(PaintedHistListAdapter adapter) {
        return adapter.activity;
    }

    public static List<Object> getItems(PaintedHistListAdapter adapter) {
        return adapter.items;
    }

    public static void openProgressDialog(PaintedHistListAdapter adapter) {
        adapter.showProgressDialog();
    }

    /**
     * Reads the same flag that startGeneration passes to textToImage.
     */
    public static boolean isGenerating(PaintedHistListAdapter adapter) {
        return adapter.generating;
    }

    /**
     * Returns the value that was passed in, not the previous one.
     */
    public static boolean setGenerating(PaintedHistListAdapter adapter, boolean generating) {
        adapter.generating = generating;
        return generating;
    }

    public static Handler getHandler(PaintedHistListAdapter adapter) {
        return adapter.handler;
    }

    /**
     * Replacing the handler does not cancel messages already queued on the old one.
     */
    public static Handler setHandler(PaintedHistListAdapter adapter, Handler handler) {
        adapter.handler = handler;
        return handler;
    }

    public static PaintingStatusDialog getProgressDialog(PaintedHistListAdapter adapter) {
        return adapter.progressDialog;
    }

    @Override
    public int getItemCount() {
        // Counts headers and cells together.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's runtime class alone decides the view type: a String is a header and anything
        // else is a cell.
        if (items.get(position) instanceof String) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * Counts records only; header rows are excluded, unlike getItemCount.
     */
    public int getPicCount() {
        return pics.size();
    }
}
