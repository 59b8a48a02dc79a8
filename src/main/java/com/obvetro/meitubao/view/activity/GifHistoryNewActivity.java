/*
 * Shows a list of saved records from RepairedPicDao's type-2 query and offers an edit mode where
 * the user selects items and deletes their files. Loading and deleting run on worker threads. Each
 * thread's constructor shows a progress dialog on the calling thread, and its result comes back as
 * a Message to HistoryHandler. The handler dismisses the dialog and updates pics, selectedPics and
 * the delete label on the main thread. The adapter reads pics, selectedPics and editMode directly,
 * so every change to them is followed by notifyDataSetChanged, and handler must exist before any
 * worker thread starts.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.RepairedPicCleaner;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GifHistoryNewActivity extends BaseActivity implements View.OnClickListener {
    public RecyclerView recyclerView;
    public TextView subTitleView;
    public LinearLayout backLayout;
    /**
     * Rows shown by the adapter; it is replaced wholesale when a load message arrives and loses
     * the selected items after a successful delete.
     */
    public List<RepairedPIC> pics = new ArrayList<>();
    public LinearLayout menuLayout;
    /**
     * Drives only the select-all button's two-state text. Ticking single checkboxes does not
     * update it, so after ticking every item by hand the next tap on the button still takes the
     * select-all branch.
     */
    public boolean selectAll = false;
    public TextView selectView;
    /**
     * Items ticked for deletion. Membership is tested with List.contains, so it relies on
     * RepairedPIC equality. It is cleared only by unselect-all or a successful delete, not by
     * leaving edit mode.
     */
    public List<RepairedPIC> selectedPics = new ArrayList<>();
    public MyAdapter adapter = new MyAdapter();
    public TextView delView;

    /**
     * Read during bind to show or hide each row's checkbox.
     */
    public boolean editMode = false;
    /**
     * Created in onCreate before LoadHistoryThread starts, because the worker threads fetch it
     * through getHandler.
     */
    public HistoryHandler handler;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.tv_subTitle:
                // editMode flips on each tap, while the visibility check below decides the UI.
                // menuLayout starts GONE with editMode false, so the two stay in step as long as
                // nothing else changes the menu's visibility.
                editMode = !editMode;
                if (menuLayout.getVisibility() == View.GONE) {
                    menuLayout.setVisibility(View.VISIBLE);
                    subTitleView.setText(R.string.common_cancel);
                    // The back button is hidden while editing, and the subtitle then reads cancel.
                    backLayout.setVisibility(View.GONE);
                } else {
                    menuLayout.setVisibility(View.GONE);
                    subTitleView.setText(R.string.gif_his_edit);
                    backLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_select:
                if (!selectAll) {
                    selectAll = true;
                    selectView.setText(R.string.recover_unselect_all);
                    // Copies every row into the selection. For example, with 3 rows the delete
                    // label reads the delete text followed by ( 3 ) and the button is enabled.
                    selectedPics.clear();
                    selectedPics.addAll(pics);
                } else {
                    selectAll = false;
                    selectView.setText(R.string.recover_select_all);
                    selectedPics.clear();
                }
                adapter.notifyDataSetChanged();

                delView.setText(getString(R.string.gif_his_del) + " ( " + selectedPics.size() + " )");
                delView.setEnabled(selectedPics.size() > 0);
                break;
            case R.id.tv_del:
                // An empty selection shows a toast and never opens the confirm dialog.
                if (selectedPics==null || selectedPics.size()<=0) {
                    ToastUtils.showToastInApp(getString(R.string.customtoast_select_del));
                    return;
                }
                new CommonDialog(this,"",getString(R.string.common_sure_to_delete),new ActionCallback(){
                    @Override
                    public void onConfirm() {
                    }

                    // The delete thread is started from onDismiss; onConfirm has no body here.
                    @Override
                    public void onDismiss() {
                        new DeleteHistoryThread().start();
                    }
                }).show();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_history);

        handler = new HistoryHandler(this);

        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        int defaultColor = ColorUtil.getDefaultColor();
        // The title bar is 35dp when the status bar could be made transparent and 50dp otherwise.
        boolean isTransparent = DeviceUtils.setTransparentStatusBar(this, true, defaultColor);
        if (isTransparent) {
            rl_title.getLayoutParams().height = DeviceUtils.dpToPx(35.0F);
        } else {
            rl_title.getLayoutParams().height = DeviceUtils.dpToPx(50.0F);
        }

        TextView title = (TextView) findViewById(R.id.tv_title);
        backLayout = (LinearLayout) findViewById(R.id.ll_back);


        backLayout.setOnClickListener(this);
        ImageView left = (ImageView) findViewById(R.id.iv_back);

        subTitleView = (TextView) findViewById(R.id.tv_subTitle);
        subTitleView.setOnClickListener(this);
        ColorStateList colorStateList = BitmapUtils.createColorStateList(Color.WHITE, Color.TRANSPARENT, android.R.attr.state_pressed);
        subTitleView.setTextColor(colorStateList);

        AppUtils2.setupTitleBar(this, rl_title, title,null,left);

        recyclerView = (RecyclerView) findViewById(R.id.rcv);

        ItemDecoration itemDecoration = new ItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        menuLayout.setVisibility(View.GONE);

        selectView = (TextView) findViewById(R.id.tv_select);
        ColorStateList colorStateList2 = BitmapUtils.createColorStateList(Color.WHITE, Color.TRANSPARENT, android.R.attr.state_pressed);
        selectView.setTextColor(colorStateList2);
        selectView.setOnClickListener(this);

        delView = (TextView) findViewById(R.id.tv_del);
        ColorStateList colorStateList3 = BitmapUtils.createColorStateList(Color.WHITE, Color.TRANSPARENT, android.R.attr.state_pressed);
        delView.setTextColor(colorStateList3);
        delView.setOnClickListener(this);
        // Disabled at start because nothing is selected yet.
        delView.setEnabled(selectedPics.size()>0);

        // Loading happens off the main thread, so the list stays empty until HistoryHandler
        // receives message 0.
        new LoadHistoryThread().start();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Has no data of its own: each row is built from the activity's pics, selectedPics and
     * editMode.
     */
    public class MyAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater from = LayoutInflater.from(context);
            View view = from.inflate(R.layout.recycler_gif_his_list, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, final @SuppressLint("RecyclerView") int position) {

            final RepairedPIC pic = pics.get(position);

            // Each bind rebuilds the row background and the edge view's rounded stroke (8dp
            // corners, 5dp wide) as pressed-state selectors.
            StateListDrawable sl_nor = BitmapUtils.createRoundRectSelector(Color.WHITE, 0xFFF0F0F0, null, android.R.attr.state_pressed);
            AppUtils.setViewBackground(holder.itemView, sl_nor);

            int radius = DeviceUtils.dpToPx(8.0F);
            int stoke = DeviceUtils.dpToPx(5.0F);
            float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            StateListDrawable edge = BitmapUtils.createStrokeSelector(Color.WHITE, 0xFFF0F0F0, stoke, 0x00FFFFFF, 0x00FFFFFF, outerRadii, android.R.attr.state_pressed);
            AppUtils.setViewBackground(Holder.getEdgeView(holder), edge);


            StateListDrawable selector = BitmapUtils.createFolderSelector();
            holder.checkView.setImageDrawable(selector);
            // The checkbox state is set on every bind, because recycled views would otherwise keep
            // a previous row's state.
            if (selectedPics.contains(pic)) {
                holder.checkView.setSelected(true);
            } else {
                holder.checkView.setSelected(false);
            }
            if (editMode) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            // Tapping a checkbox toggles that item, refreshes the delete count and enabled state,
            // and rebinds every row.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (selectedPics.contains(pic)) {
                                                            selectedPics.remove(pic);
                                                        } else {
                                                            selectedPics.add(pic);
                                                        }
                                                        delView.setText(getString(R.string.gif_his_del) + " ( " + selectedPics.size() + " )");
                                                        delView.setEnabled(selectedPics.size() > 0);
                                                        notifyDataSetChanged();
                                                    }
                                                }
            );
            // createTime is epoch milliseconds and is shown on two lines: date first, then hour
            // and minute.
            DateFormat dateFormat = DateUtils.getDateFormat("yyyy/MM/dd");
            DateFormat timeFormat = DateUtils.getDateFormat("HH:mm");
            long createTime = pic.getCreateTime();
            Date date = new Date(createTime);
            String dateShort = dateFormat.format(date);
            String timeShort = timeFormat.format(date);
            holder.timeView.setText(dateShort + "\n" + timeShort);
            holder.nameView.setText(pics.get(position).getTitle());
            // The thumbnail is decoded on the main thread during bind, scaled to fit 100x100. If
            // the path is null or decoding returns null, picView is left empty.
            holder.picView.setImageDrawable(null);
            // A null path skips decoding, so the cleared picView stays empty.
            if (pic.getOriginal_path() != null) {
                Bitmap bitmap = BitmapUtils.decodeFileToFit(pic.getOriginal_path(), 100, 100);
                if (bitmap != null) {
                    holder.picView.setImageBitmap(bitmap);
                }
            }
            // position is captured at bind time. The item is passed as a Serializable extra, so
            // RepairedPIC must implement Serializable or the cast throws ClassCastException on
            // click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(GifHistoryNewActivity.this, HistoryMotionActivity.class);
                    i.putExtra("extra_pic_bean", (Serializable) pics.get(position));
                    startActivityForResult(i, 0);
                    overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                }
            });
        }


        @Override
        public int getItemCount() {
            return pics.size();
        }
    }

    /**
     * Holds the row's subviews, looked up once by id from recycler_gif_his_list.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView picView;
        public ImageView checkView;
        public TextView nameView;
        public TextView timeView;
        public View edgeView;
        public Holder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            checkView = (ImageView) itemView.findViewById(R.id.iv_select);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            edgeView = itemView.findViewById(R.id.v_edge);
        }

        public static View getEdgeView(Holder holder) {
            return holder.edgeView;
        }
    }

    public class ItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing = DeviceUtils.dpToPx(5.0F);
        public int baseOffset = DeviceUtils.dpToPx(0.0F);

        /**
         * With baseOffset 0, firstOffset is (0 - spacing) / 3, a negative value, and otherOffset
         * is spacing / 3, both truncated to int.
         */
        public int firstOffset = (int) ((2 * baseOffset - spacing) / 3f);
        public int otherOffset = (int) ((baseOffset + spacing) / 3f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // getChildAdapterPosition gives NO_POSITION (-1) for a view being removed. While items
            // exist, that value matches neither earlier branch and gets the 1px gap.
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter().getItemCount();

            int bottom = DeviceUtils.dpToPx(5.0F);

            // 1px divider between items, larger bottom gap after the last one
            if (position==0) {
                // With one row, position 0 matches here first, so that row gets 1px rather than
                // the last-row gap.
                outRect.set(0, 0, 0, 1);
            } else if (position==count-1) {
                outRect.set(0, 0, 0, bottom);
            } else {
                outRect.set(0, 0, 0, 1);
            }
        }
    }

    /**
     * Constructed on the main thread, so the progress dialog is up before run() starts. The
     * handler dismisses it when message 0 arrives.
     */
    public class LoadHistoryThread extends Thread {
        public LoadHistoryThread() {
            showProgressDialog();
        }

        @Override
        public void run() {
            Message message = getHandler(GifHistoryNewActivity.this).obtainMessage();

            RepairedPicDao instance = RepairedPicDao.getInstance();
            // The query runs on this worker thread, and its result, which may be null, travels as
            // message.obj.
            List<RepairedPIC> list = instance.queryType2Pics();
            message.what = 0;
            message.obj = list;
            getHandler(GifHistoryNewActivity.this).sendMessage(message);

        }
    }

    /**
     * Deletes the files of selectedPics on a worker thread and reports 4 on success, or 5 with the
     * exception message on failure.
     */
    public class DeleteHistoryThread extends Thread {
        public DeleteHistoryThread() {
            showProgressDialog();
        }

        @Override
        public void run() {
            Message message = getHandler(GifHistoryNewActivity.this).obtainMessage();

            try {
                RepairedPicCleaner.getInstance().deletePicFilesOnly(selectedPics);
                message.what = 4;
                message.obj = pics;
            } catch (Exception e) {
                e.printStackTrace();
                message.what = 5;
                message.obj = e.getMessage();
            }
            getHandler(GifHistoryNewActivity.this).sendMessage(message);

        }
    }

    /**
     * Static, with a weak activity reference, so queued messages do not keep a destroyed activity
     * alive. It reaches the activity's fields through the static accessors below.
     */
    public static class HistoryHandler extends Handler {
        public WeakReference<GifHistoryNewActivity> activityRef;
        @Override
        public synchronized void handleMessage(Message message) {
            super.handleMessage(message);
            GifHistoryNewActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected or finishing are dropped, and
            // the progress dialog is left as is.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 0: list loaded, 4: delete done, 1 and 5: show error text
            switch (message.what) {
                case 0:
                    activity.dismissProgressDialog();
                    List<RepairedPIC> list = (List<RepairedPIC>) message.obj;
                    // The list is cleared before adding, so a null result shows an empty list.
                    getPics(activity).clear();
                    if (list != null) {
                        getPics(activity).addAll(list);
                    }
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 1:
                    activity.dismissProgressDialog();
                    String error = (String) message.obj;
                    new HintDialog(activity,"",error,activity.getString(R.string.warning_i_know)).show();
                    break;
                case 4:
                    activity.dismissProgressDialog();
                    // Removes the deleted entries from the rows by equality, then empties the
                    // selection, so the label reads ( 0 ) and the delete button is disabled.
                    getPics(activity).removeAll(getSelectedPics(activity));
                    getSelectedPics(activity).clear();
                    activity.adapter.notifyDataSetChanged();

                    getDelView(activity).setText(activity.getString(R.string.gif_his_del) + " ( " + getSelectedPics(activity).size() + " )");
                    getDelView(activity).setEnabled(getSelectedPics(activity).size() > 0);
                    break;
                case 5:
                    activity.dismissProgressDialog();
                    String errorText = (String) message.obj;
                    new HintDialog(activity,"",errorText,activity.getString(R.string.warning_i_know)).show();
                    break;
            }
        }

        public HistoryHandler(GifHistoryNewActivity activity) {
            activityRef = new WeakReference<GifHistoryNewActivity>(activity);
        }
    }

    /**
     * Static accessors that let the static HistoryHandler reach the activity's fields.
     */
    public static List getPics(GifHistoryNewActivity account) {
        return account.pics;
    }
    public static List getSelectedPics(GifHistoryNewActivity account) {
        return account.selectedPics;
    }
    public static boolean isEditMode(GifHistoryNewActivity account) {
        return account.editMode;
    }
    public static TextView getDelView(GifHistoryNewActivity account) {
        return account.delView;
    }
    public static HistoryHandler getHandler(GifHistoryNewActivity account) {
        return account.handler;
    }
}
