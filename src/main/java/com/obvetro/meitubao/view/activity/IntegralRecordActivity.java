/*
 * Lists the current user's records in a vertical RecyclerView. onCreate finds the list, and
 * loadRecords installs the main-thread handler, spacing decoration, layout manager and adapter
 * before starting a background fetch through MeituApi. The fetched list comes back to the handler
 * as a message, which either hands it to RecordAdapter or hides the list when it is empty.
 * RecordAdapter keeps its own copy of the records and binds source, count and creation time into
 * RecordHolder rows.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RecordInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.view.NumberTextView;

import java.util.ArrayList;
import java.util.List;

public class IntegralRecordActivity extends BaseActivity implements View.OnClickListener {

    public RecyclerView recyclerView;
    public RecordAdapter adapter = new RecordAdapter();

    /**
     * Message code sent by the background fetch; handleMessage acts only on this what value.
     */
    public final int MSG_LOAD_RECORDS = 0x1001;
    public final int MSG_EXTRA = 0x1002;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_record);

        findRecyclerView();

        loadRecords();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void loadRecords() {
        // The handler must exist before the background task starts, because that task posts its
        // result through uiHandler.
        initHandler();

        // Every row except the first gets 35 pixels of top spacing from this decoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration2(35));

        CenterLayoutManager layoutManager = new CenterLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. With no current user nothing is fetched and the list
                // keeps its initial empty state; if getRecords throws AppException, no message is
                // sent either.
                if (UserSessionManager.getCurrentUser() != null) {
                    try {
                        List<RecordInfo> recordInfoList = MeituApi.getInstance().getRecords(UserSessionManager.getCurrentUser().getId());

                        // obtainMessage takes a pooled Message bound to uiHandler, so sendMessage
                        // delivers it to handleMessage on the main thread, where the views may be
                        // touched.
                        Message message = uiHandler.obtainMessage();
                        message.what = MSG_LOAD_RECORDS;
                        message.obj = recordInfoList;
                        uiHandler.sendMessage(message);
                    } catch (AppException e) {

                    }
                }
            }
        });

    }


    public final void findRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recy_record);

    }

    public Handler uiHandler;

    @SuppressLint("HandlerLeak")
    public final void initHandler() {

        // The no-argument Handler binds to the looper of the thread that creates it. initHandler
        // runs from onCreate, so messages are handled on the main thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                if (msg.what == MSG_LOAD_RECORDS) {
                    List<RecordInfo> recordInfoList = (List<RecordInfo>) msg.obj;
                    if (recordInfoList.size() > 0) {
                        // 有记录，显示列表
                        recyclerView.setVisibility(View.VISIBLE);

                        adapter.setRecords(recordInfoList);

                    } else {
                        // 无记录，隐藏列表
                        recyclerView.setVisibility(View.GONE);

                    }

                }

            }
        };

    }

    public class RecordHolder extends RecyclerView.ViewHolder {

        public NumberTextView countView;
        public TextView sourceView, timeView;


        public RecordHolder(View itemView) {
            super(itemView);

            countView = (NumberTextView) itemView.findViewById(R.id.tv_msg2);
            sourceView = (TextView) itemView.findViewById(R.id.tv_msg);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg3);

        }

    }

    public class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {

        /**
         * The adapter keeps its own list and setRecords copies into it, so later changes to the
         * caller's list do not reach the rows.
         */
        public List<RecordInfo> records = new ArrayList<>();

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(RecordHolder holder, @SuppressLint("RecyclerView") int position) {

            RecordInfo record = records.get(position);
            holder.sourceView.setText(record.getSource());
            holder.countView.setText(record.getCount());
            holder.timeView.setText(record.getCreateTime());


        }

        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_layout, parent, false);

            return new RecordHolder(view);

        }


        public final void setRecords(List<RecordInfo> records) {
            // Clearing before adding replaces the whole content, and notifyDataSetChanged then
            // rebinds every visible row.
            this.records.clear();
            this.records.addAll(records);

            notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {
            return records.size();
        }

    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public static class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

        public final int spacing;

        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view with no
            // adapter position, and that takes the spacing branch. With spacing 35, position 0
            // gets top 0 and positions 1, 2 and so on get top 35, so gaps appear only between
            // rows.
            int pos = parent.getChildAdapterPosition(view);
            if (pos == 0) {
                // first item row
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }

        }

    }

    @Override
    public void onClick(View v) {

    }

}
