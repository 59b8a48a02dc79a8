/*
 * Shows the saved GIF history as a vertical list, where tapping an entry opens it and a selection
 * mode allows deleting several at once. On create, LoadThread reads the stored list from the "gif"
 * storage folder, sorts it newest first and posts it to HistoryHandler, which fills the shared
 * gifs list on the UI thread and refreshes GifAdapter. Each bound row starts a ThumbLoadThread
 * that decodes a thumbnail in the background and hands it back to the UI thread only if the row is
 * still showing that entry. Selection mode is tracked by the visibility of menuLayout, and the
 * chosen entries are kept in selectedGifs. DeleteThread works on copies of gifs and selectedGifs,
 * removes files, rewrites the record file and reports back through message codes 4 (success) or 5
 * (failure).
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.Gif;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * GIF历史记录
 */
public class GifHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate before LoadThread starts, because the worker threads post their results
     * through it and need it to exist.
     */
    HistoryHandler handler;
    private RecyclerView recyclerView;
    private GifAdapter adapter;
    /**
     * Backing list for the adapter, in newest-first order after loading; it is changed only on the
     * UI thread, in onClick and in the handler.
     */
    private List<Gif> gifs = new ArrayList<>();

    private TextView subTitleView;

    // 菜单相关
    private LinearLayout menuLayout, backLayout;
    private TextView selectView, deleteView;
    /**
     * Remembers whether the select-all button is in its select or unselect state; it is reset when
     * selection mode is entered by long press and after a successful delete.
     */
    private boolean selectAll = false;
    /**
     * Entries chosen in selection mode; add, remove and contains rely on Gif's equals to match
     * entries.
     */
    private List<Gif> selectedGifs = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_history);
        handler = new HistoryHandler(this);

        RelativeLayout titleLayout = findViewById(R.id.rl_title);

        // 标准通用标题栏按照需求动态设置,透明状态栏,设置高度,设置返回图标
        int color = ColorUtil.getDefaultColor();
        // The returned flag picks the title bar height: 35dp when it is true, otherwise 50dp.
        boolean needRefix = DeviceUtils.setTransparentStatusBar(this, true, color);
        if (needRefix) {
            titleLayout.getLayoutParams().height = DeviceUtils.dpToPx(35f);
        } else {
            titleLayout.getLayoutParams().height = DeviceUtils.dpToPx(50f);
        }

        TextView titleView = findViewById(R.id.tv_title);

        backLayout = findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);
        ImageView backView = findViewById(R.id.iv_back);

        subTitleView = findViewById(R.id.tv_subTitle);
        subTitleView.setOnClickListener(this);
        ColorStateList cs = ImageUtils.createColorStateList(0xFFFFFFFF, 0x00000000, android.R.attr.state_pressed);
        subTitleView.setTextColor(cs);

        EnvUtils.setupTitleBar(this, titleLayout, titleView, null, backView);

        recyclerView = findViewById(R.id.rcv);

        ItemDecoration itemDecoration = new ItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        // The list's own size does not depend on its items, so item changes do not force a
        // relayout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new GifAdapter();
        recyclerView.setAdapter(adapter);

        menuLayout = findViewById(R.id.ll_menu);
        menuLayout.setVisibility(View.GONE);
        selectView = findViewById(R.id.tv_select);
        ColorStateList cs1 = ImageUtils.createColorStateList(0xFFFFFFFF, 0x00000000, android.R.attr.state_pressed);
        selectView.setTextColor(cs1);
        selectView.setOnClickListener(this);
        deleteView = findViewById(R.id.tv_del);
        ColorStateList cs2 = ImageUtils.createColorStateList(0xFFFFFFFF, 0x00000000, android.R.attr.state_pressed);
        deleteView.setTextColor(cs2);
        deleteView.setOnClickListener(this);
        // Starts disabled because nothing is selected yet; every later change to selectedGifs
        // updates this flag and the count label together.
        deleteView.setEnabled(selectedGifs.size() > 0);
        // 启动线程，读取本地的gif历史记录
        new LoadThread().start();
    }

    /**
     * Updates only the selection icon of one visible row instead of rebinding the whole list; if
     * the row is off screen the holder is null and nothing happens, and onBindViewHolder applies
     * the same rules when the row scrolls back in.
     */
    private void refreshItemSelection(int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            ImageView imageView = ((GifAdapter.GifViewHolder) viewHolder).selectIcon;
            if (imageView != null) {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.VISIBLE);
                    Gif gif = gifs.get(position);
                    imageView.setSelected(selectedGifs.contains(gif));
                    if (imageView.isSelected()) {
                        // A selected icon fills its bounds, while an unselected one gets 3dp
                        // padding on every side and so draws smaller.
                        imageView.setPadding(0, 0, 0, 0);
                    } else {
                        int offset = DeviceUtils.dpToPx(3f);
                        imageView.setPadding(offset, offset, offset, offset);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * GIF图片所在的Adapter
     */
    private class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

        @NonNull
        @Override
        public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_gif_his_list, parent, false);
            GifViewHolder holder = new GifViewHolder(view);
            // Rounded row background that is white normally and light gray while pressed.
            StateListDrawable stateListDrawable = ImageUtils.createRoundRectSelector(0xFFFFFFFF, 0xFFF0F0F0, null, android.R.attr.state_pressed);
            AppUtils.setViewBackground(holder.itemView, stateListDrawable);
            int radius = DeviceUtils.dpToPx(8f);
            int strokeWidth = DeviceUtils.dpToPx(5f);
            // The eight radii are an x and y value for each of the four corners, all 8dp, with a
            // 5dp stroke around the thumbnail edge.
            StateListDrawable stroke = ImageUtils.createStrokeSelector(0xFFFFFFFF, 0xFFF0F0F0, strokeWidth, 0xFFFFFF, 0xFFFFFF, new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, android.R.attr.state_pressed);
            AppUtils.setViewBackground(holder.edgeView, stroke);
            StateListDrawable files = ImageUtils.createFolderSelector();
            holder.selectIcon.setImageDrawable(files);
            boolean isHighDensity = DeviceUtils.isHighDensity();
            // Text is one size smaller on high-density screens, for example 13 instead of 14 for
            // the name.
            holder.nameView.setTextSize(isHighDensity ? 13 : 14);
            holder.timeView.setTextSize(isHighDensity ? 10 : 11);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
            Gif gif = gifs.get(position);
            // The creation time in milliseconds is shown on two lines, for example "2021/03/04"
            // above "09:15".
            DateFormat df1 = DateUtils.getDateFormat("yyyy/MM/dd");
            DateFormat df2 = DateUtils.getDateFormat("HH:mm");
            long createTime = gif.getCreateTime();
            Date date = new Date(createTime);
            String date1 = df1.format(date);
            String date2 = df2.format(date);
            ImageView imageView = holder.picView;
            // A new thread is started on every bind and stored as the view's tag, so a recycled
            // row can tell which load is current. The constructor clears the old bitmap so the
            // previous entry's picture is not shown while loading.
            Thread thread = new ThumbLoadThread(gif, imageView);
            imageView.setTag(thread);
            thread.start();

            holder.nameView.setText(gif.getName());
            holder.timeView.setText(String.format("%s\n%s", date1, date2));
            // Same icon rules as refreshItemSelection, applied on every bind so scrolled rows
            // match the current selection.
            if (menuLayout.getVisibility() == View.VISIBLE) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setSelected(selectedGifs.contains(gif));
                if (selectedGifs.contains(gif)) {
                    holder.selectIcon.setPadding(0, 0, 0, 0);
                } else {
                    int offset = DeviceUtils.dpToPx(3f);
                    holder.selectIcon.setPadding(offset, offset, offset, offset);
                }
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the view at click time rather than captured at
                    // bind time, because later list changes shift positions; a negative result
                    // means the view is no longer tied to an item and the click is ignored.
                    int index = recyclerView.getChildAdapterPosition(v);
                    if (index >= 0) {
                        Gif gif = gifs.get(index);
                        if (menuLayout.getVisibility() == View.VISIBLE) {
                            // Tapping in selection mode toggles membership, then only this row and
                            // the delete label are refreshed.
                            if (selectedGifs.contains(gif)) {
                                selectedGifs.remove(gif);
                            } else {
                                selectedGifs.add(gif);
                            }

                            refreshItemSelection(index);

                            deleteView.setText(getString(R.string.gif_his_del) + " ( " + selectedGifs.size() + " )");
                            deleteView.setEnabled(selectedGifs.size() > 0);
                        } else {
                            // Outside selection mode the result screen is opened with the video
                            // path and the source type name, and the transition animation is
                            // switched off.
                            Intent intent = new Intent(GifHistoryActivity.this, MotionResultActivity.class);
                            intent.putExtra("path", gif.getVideoPath());
                            intent.putExtra("type", MotionResultActivity.SourceType.GifHistory.name());
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press while already selecting is consumed and changes nothing.
                    if (menuLayout.getVisibility() == View.VISIBLE) {
                        return true;
                    } else {
                        // Entering selection mode by long press clears any earlier selection,
                        // whereas the edit button in onClick keeps it.
                        menuLayout.setVisibility(View.VISIBLE);
                        backLayout.setVisibility(View.GONE);
                        selectView.setText(R.string.recover_select_all);
                        subTitleView.setText(R.string.common_cancel);
                        // 初始化
                        selectedGifs.clear();
                        selectAll = false;
                        adapter.notifyDataSetChanged();
                        deleteView.setText(getString(R.string.gif_his_del) + " ( " + selectedGifs.size() + " )");
                        deleteView.setEnabled(selectedGifs.size() > 0);
                        return true;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifs.size();
        }

        private class GifViewHolder extends RecyclerView.ViewHolder {

            private ImageView picView, selectIcon;
            private TextView nameView, timeView;
            private View edgeView;

            public GifViewHolder(@NonNull View view) {
                super(view);
                picView = view.findViewById(R.id.iv_pic);
                selectIcon = view.findViewById(R.id.iv_select);
                nameView = view.findViewById(R.id.tv_name);
                timeView = view.findViewById(R.id.tv_time);
                edgeView = view.findViewById(R.id.v_edge);
            }
        }
    }

    /**
     * Adds space only below each row: 1px between rows and 5dp after the last one.
     */
    private class ItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing = DeviceUtils.dpToPx(5f);
        private int firstOffset = DeviceUtils.dpToPx(0f);
        private int lowOffset = (int) ((firstOffset * 2 - spacing) / 3f);
        private int highOffset = (int) ((spacing + firstOffset) / 3f);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            final int childAdapterPosition = parent.getChildAdapterPosition(view);
            final int itemCount = parent.getAdapter().getItemCount();
            int myOffset = DeviceUtils.dpToPx(5f);
            // The first and middle rows get the same 1px; with a single item, position 0 takes
            // this branch, so the lone row gets 1px rather than 5dp.
            if (childAdapterPosition == 0) {
                outRect.set(0, 0, 0, 1);
            } else if (childAdapterPosition == itemCount - 1) {
                outRect.set(0, 0, 0, myOffset);
            } else {
                outRect.set(0, 0, 0, 1);
            }
        }
    }

    /**
     * 加载历史记录的线程
     */
    private class LoadThread extends Thread {

        public LoadThread() {
            // Runs on the thread that creates the object, which is the UI thread in onCreate, so
            // the dialog is shown before loading starts.
            showProgressDialog();
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            File folder = StorageUtils.getExternalOrInternalDir("gif");
            // 读取历史列表
            File file = new File(folder, "gifs");
            // When the read gives null, an empty list is used so that the handler always receives
            // a list.
            List<Gif> list = (List<Gif>) StorageUtils.readObjectFromFile(file);
            if (list == null) list = new ArrayList<>();
            // 按照创建时间排序
            Collections.sort(list, new Comparator<Gif>() {
                @Override
                public int compare(Gif o1, Gif o2) {
                    // Sorts by descending creation time: o1 at 2000 and o2 at 1000 give diff 1000
                    // and return -1, so o1 comes first. Returning only the sign keeps the long
                    // difference from being narrowed to an int.
                    long diff = o1.getCreateTime() - o2.getCreateTime();
                    if (diff > 0) {
                        return -1;
                    } else if (diff < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            // 刷新列表
            message.what = 0;
            // Code 0 tells the handler to replace gifs with this sorted list.
            message.obj = list;
            handler.sendMessage(message);
        }
    }

    /**
     * 缩略图读取线程
     */
    private class ThumbLoadThread extends Thread {

        private Gif gif;
        private ImageView imageView;

        public ThumbLoadThread(Gif gif, ImageView imageView) {
            this.gif = gif;
            this.imageView = imageView;
            // Called from onBindViewHolder on the UI thread, so clearing the image here is
            // allowed.
            this.imageView.setImageBitmap(null);
        }

        @Override
        public void run() {
            String path = gif.getPath();
            // Decodes the thumbnail to fit a 100dp square.
            int width = DeviceUtils.dpToPx(100f);
            int height = width;
            final Bitmap bitmap = ImageUtils.decodeFileToFit(path, width, height);

            GifHistoryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The tag always holds the thread from the latest bind of this ImageView; when
                    // that thread is for a different path, this result is dropped so a recycled
                    // row keeps the right image.
                    ThumbLoadThread checkThread = (ThumbLoadThread) imageView.getTag();
                    if (checkThread != null && gif.getPath() != checkThread.gif.getPath()) {
                        return;
                    }

                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * 删除的线程
     */
    private class DeleteThread extends Thread {

        /**
         * Both copies are taken when the thread is constructed on the UI thread, so the background
         * work never reads the live lists while the user keeps interacting.
         */
        private final List<Gif> remaining = new ArrayList<>(gifs);
        private final List<Gif> toDelete = new ArrayList<>(selectedGifs);

        public DeleteThread() {
            showProgressDialog();
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            try {
                List<String> unusedThumbs = new ArrayList<>();
                // 逐条删除
                for (int i = 0; i < toDelete.size(); i++) {
                    Gif gif = toDelete.get(i);
                    remaining.remove(gif);
                    String videoPath = gif.getVideoPath();
                    File file = new File(videoPath);
                    StorageUtils.delete(file, true);
                    unusedThumbs.add(gif.getPath());
                }
                // 移除正在使用的图片，剩下的就是需要删除的缩略图，
                for (int i = 0; i < remaining.size(); i++) {
                    String path = remaining.get(i).getPath();
                    if (unusedThumbs.contains(path)) {
                        unusedThumbs.remove(path);
                    }
                }
                // 删除缩略图
                for (int i = 0; i < unusedThumbs.size(); i++) {
                    File file = new File(unusedThumbs.get(i));
                    StorageUtils.delete(file, true);
                }
                // 存储记录
                File folder = StorageUtils.getExternalOrInternalDir("gif");
                File file = new File(folder, "gifs");
                // The record file is rewritten with the kept entries so the next load matches the
                // list on screen.
                StorageUtils.writeObjectToFile(remaining, file);
                message.what = 4;
                message.obj = remaining;
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 5;
                message.obj = e.getMessage();
            }
            handler.sendMessage(message);
        }
    }

    private static class HistoryHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep a finished activity alive; a cleared
         * reference ends handling early.
         */
        WeakReference<GifHistoryActivity> layoutRef;

        public HistoryHandler(GifHistoryActivity layout) {
            super();
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            GifHistoryActivity outerClass = layoutRef.get();
            // 页面已被回收
            if (outerClass == null) {
                return;
            }

            // Code 0 delivers loaded data, codes 1 and 5 carry an error text, and code 4 reports a
            // finished delete.
            switch (msg.what) {
                case 0:
                    outerClass.dismissProgressDialog();
                    // Unchecked cast of the list posted by LoadThread.
                    List<Gif> loadedGifs = (List<Gif>) msg.obj;
                    outerClass.gifs.clear();
                    // 将列表加入到gifs中
                    if (loadedGifs != null) {
                        outerClass.gifs.addAll(loadedGifs);
                    }
                    outerClass.adapter.notifyDataSetChanged();
                    break;
                case 1:
                // Both error codes dismiss the progress dialog and show the message with an empty
                // title and a single confirm button.
                case 5:
                    outerClass.dismissProgressDialog();
                    String error = (String) msg.obj;
                    String title = "";
                    String confirm = outerClass.getString(R.string.warning_i_know);
                    new HintDialog(outerClass, title, error, confirm).show();
                    break;
                case 4:
                    outerClass.dismissProgressDialog();
                    // 移除被删除的Gif保证与界面更新相同
                    outerClass.gifs.removeAll(outerClass.selectedGifs);
                    outerClass.selectedGifs.clear();
                    outerClass.selectAll = false;
                    outerClass.selectView.setText(R.string.recover_select_all);
                    outerClass.adapter.notifyDataSetChanged();
                    outerClass.deleteView.setText(outerClass.getString(R.string.gif_his_del) + " ( " + outerClass.selectedGifs.size() + " )");
                    outerClass.deleteView.setEnabled(outerClass.selectedGifs.size() > 0);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                this.onBackPressed();
                break;
            case R.id.tv_subTitle:
                // The edit/cancel toggle shows or hides the bottom menu and the back button but
                // keeps selectedGifs; the full rebind then shows or hides every row's icon.
                if (menuLayout.getVisibility() == View.GONE) {
                    // 底部显示
                    menuLayout.setVisibility(View.VISIBLE);
                    subTitleView.setText(R.string.common_cancel);
                    backLayout.setVisibility(View.GONE);
                } else {
                    // 底部隐藏
                    menuLayout.setVisibility(View.GONE);
                    subTitleView.setText(R.string.gif_his_edit);
                    backLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_select:
                // Select all copies every entry into selectedGifs, so with three entries the label
                // reads "( 3 )" and delete is enabled; pressing again empties the selection.
                if (!selectAll) {
                    selectAll = true;
                    selectView.setText(R.string.recover_unselect_all);
                    // 全选
                    selectedGifs.clear();
                    selectedGifs.addAll(gifs);
                } else {
                    selectAll = false;
                    selectView.setText(R.string.recover_select_all);
                    // 全不选
                    selectedGifs.clear();
                }
                adapter.notifyDataSetChanged();
                deleteView.setText(getString(R.string.gif_his_del) + " ( " + selectedGifs.size() + " )");
                deleteView.setEnabled(selectedGifs.size() > 0);
                break;
            case R.id.tv_del:
                // 先检查有没选定的元素
                if (selectedGifs != null && selectedGifs.size() > 0) {
                    // 弹出框提示确认
                    new CommonDialog(GifHistoryActivity.this, "", getString(R.string.common_sure_to_delete), new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            new DeleteThread().start();
                        }
                    }).show();
                } else {
                    // When nothing is selected, a toast is shown instead of the dialog.
                    ToastUtils.showToastInApp(getString(R.string.customtoast_select_del));
                }
                break;
        }
    }
}
