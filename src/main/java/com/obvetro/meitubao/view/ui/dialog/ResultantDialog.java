/*
 * Shows a dialog listing the combinations returned by queryCombinations, grouped by name. The
 * constructor builds the dialog and loadCombinations fills it. The load runs on a pool thread,
 * flattens the response into name entries each followed by its members, and builds a fresh
 * PeopleAdapter on the UI thread through recyclerView.post. Clicking a label closes the dialog and
 * reports the item through ResultCallback.onItemChosen, and removing one asks the server to delete
 * it by id. Whenever the dialog closes while the adapter holds items, those items go to
 * onResultsChanged.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.CreateCombinationsInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.expandablerecy.PeopleAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResultantDialog {
    public RecyclerView recyclerView;
    /**
     * Null until the first non-empty load; each such load replaces it, and the dismiss listener
     * reads it.
     */
    public PeopleAdapter adapter;
    public ImageView cloneButton;
    public TextView emptyText;
    public Dialog dialog;
    /**
     * Must be non-null: it is called without a check on dismiss and on label clicks.
     */
    public ResultCallback callback;
    public Activity activity;
    public boolean showing = false;
    /**
     * onItemChosen receives the item the adapter passes to onLabelClick; onResultsChanged receives
     * whatever adapter.getItems() returns when the dialog closes.
     */
    public interface ResultCallback{
        void onItemChosen(CreateCombinationsInfo.ObjDTO item);
        void onResultsChanged(List<CreateCombinationsInfo.ObjDTO> results);
    }
    /**
     * Exceptions from dismiss are swallowed; the dismiss listener set in the constructor also runs
     * for this close.
     */
    public void dismissDialog(){
        try {
            dialog.dismiss();
            showing = false;
        }catch (Exception e){

        }
    }
    public ResultantDialog(Activity activity, ResultCallback callback){
        this.activity = activity;
        // Stores the current date under CONNENT_TIME each time a dialog is constructed, whether or
        // not it is ever shown.
        AppPrefs.getInstance().putString("CONNENT_TIME", DateUtils.getCurrentDate());
        dialog = new Dialog(activity);
        this.callback = callback;
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_resultant);

        recyclerView = window.findViewById(R.id.recy_resultant);
        cloneButton = window.findViewById(R.id.iv_clone);
        emptyText = window.findViewById(R.id.tv_notdata);
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Runs for every way the dialog closes, including the close button, a clicked label and
        // the back key. Nothing is reported before the first non-empty load, or while the
        // adapter's list is empty.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(adapter!=null && !adapter.getItems().isEmpty()){
                    List<CreateCombinationsInfo.ObjDTO> lastItems = adapter.getItems();
                    callback.onResultsChanged(lastItems);
                }
                // 反馈数据
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 内部布局：设置宽高背景等
        ConstraintLayout llParent = window.findViewById(R.id.ll_parent);
        // 1.设置圆角
        float corners = DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(llParent,BitmapUtils.createRoundedBackground(
                activity.getResources().getColor(R.color.followO), (int)corners
        ));
        // 2.设置宽高
        ViewGroup.LayoutParams params = llParent.getLayoutParams();
        // Example: on a 1080 × 2340 px screen the card is 972 px wide and 1053 px tall.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.9);
        params.height = (int) (DeviceUtils.getScreenHeight() * 0.45);

        llParent.setLayoutParams(params);
    }
    /**
     * Offsets every row, the first included, by spacing px at the top; spacing starts at 0.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.top = spacing;
        }
    }
    /**
     * Starts the query on a pool thread and shows the dialog at once, so the list fills in after
     * the response arrives. A failed query leaves the list untouched and shows its message as a toast.
     */
    public void loadCombinations(){
        // 加载组合列表
        try {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the pool thread, so network work stays off the UI thread.
                        List<CreateCombinationsInfo.ObjDTO> objs = MeituApi.getInstance().queryCombinations();
                        if(objs!=null && !objs.isEmpty()){
                            List<CreateCombinationsInfo.ObjDTO> items = new ArrayList<>();
                            // LinkedHashMap keeps the groups in the order their names first
                            // appear. Example: A1, B1, A2 becomes the groups A [A1, A2] and B
                            // [B1].
                            Map<String, List<CreateCombinationsInfo.ObjDTO>> grouped = new LinkedHashMap<>();
                            for (CreateCombinationsInfo.ObjDTO obj : objs) {
                                String key = obj.getCombinationName();
                                if (!grouped.containsKey(key)) {
                                    grouped.put(key, new ArrayList<>());
                                }
                                grouped.get(key).add(obj);
                            }
                            for (Map.Entry<String, List<CreateCombinationsInfo.ObjDTO>> entry : grouped.entrySet()) {
                                String name = entry.getKey();
                                // Each group yields one entry built with 1000 that carries only
                                // the name, followed by its members, so the example above flattens
                                // to A, A1, A2, B, B1.
                                CreateCombinationsInfo.ObjDTO headInfo = new CreateCombinationsInfo.ObjDTO(1000);
                                headInfo.setCombinationName(name);
                                items.add(headInfo);
                                List<CreateCombinationsInfo.ObjDTO> values = entry.getValue();
                                for(int i=0;i<values.size();i++){
                                    CreateCombinationsInfo.ObjDTO item = values.get(i);
                                    // Members are copied into new objects built with 1001; only
                                    // the seven fields set below carry over.
                                    CreateCombinationsInfo.ObjDTO itemInfo = new CreateCombinationsInfo.ObjDTO(1001);
                                    itemInfo.setCombinationName(item.getCombinationName());
                                    itemInfo.setModel(item.getModel());
                                    itemInfo.setId(item.getId());
                                    itemInfo.setLora(item.getLora());
                                    itemInfo.setUser(item.getUser());
                                    itemInfo.setCreateTime(item.getCreateTime());
                                    itemInfo.setInstancename(item.getInstancename());
                                    items.add(itemInfo);
                                }
                            }

                            // Views may only be touched on the UI thread, so the adapter is
                            // created and attached there.
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    emptyText.setVisibility(View.GONE);
                                    adapter = new PeopleAdapter(activity, items, new PeopleAdapter.PeopleActionListener() {
                                        @Override
                                        public void onLabelClick(CreateCombinationsInfo.ObjDTO item) {
                                            // The dialog is closed before the clicked item is
                                            // reported.
                                            dismissDialog();
                                            callback.onItemChosen(item);
                                        }

                                        @Override
                                        public void onRemoveClick(CreateCombinationsInfo.ObjDTO item) {
                                            // The delete runs on the pool thread with a one-id
                                            // list. A failure only shows a toast, and this code
                                            // neither changes the list nor calls the callback.
                                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List<Integer> ids = new ArrayList<>();
                                                    ids.add(item.getId());
                                                    try {
                                                        MeituApi.getInstance().deleteCombinations(ids);
                                                    }catch (AppException e){
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ToastUtils.showToastInApp(e.getMessage());
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    adapter.setExpandMode(0);
                                    recyclerView.setAdapter(adapter);
                                }
                            });
                        }else{
                            // A null or empty response shows the empty text and leaves any earlier
                            // adapter in place.
                            emptyText.post(new Runnable() {
                                @Override
                                public void run() {
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }catch (Exception e){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastInApp(e.getMessage());
                            }
                        });
                    }
                }
            });
            // showing is set only if show returns; any exception from execute or show is
            // swallowed.
            dialog.show();
            showing = true;
        }catch (Exception e){

        }
    }
}
