/*
 * Shows a bottom sheet that lists RepairedPIC items with their count and reports the index the
 * user picks through OnItemSelectedListener. Its views are built in onCreate, which Dialog runs
 * when it is first shown, so the constructor only stores the list and starting position. A
 * MusicListAdapter renders the rows from that position, and selectItem forwards the adapter's
 * selection callback to the listener.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adapter.MusicListAdapter;
import com.obvetro.meitubao.utils.DeviceUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.obvetro.meitubao.view.ui.MaxHeightLinearLayout;

import java.util.List;

/**
 * 背景音乐列表
 */
public class MusicListDialog extends Dialog {

    public MaxHeightLinearLayout listLayout;
    public List<RepairedPIC> items;
    public int position;

    public MusicListDialog(@NonNull Context context, List<RepairedPIC> items, int pos) {
        super(context, R.style.dialog_style);
        this.items = items;
        this.position = pos;
    }

    private void selectItem(int position) {
        // A pick made while no listener is set is dropped.
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_list);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The sheet spans the full width and takes its height from its content; the max height
            // set below caps how tall the list area can grow.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        listLayout = findViewById(R.id.linear);
        // The cap is 70% of the screen height, so a 2400 px screen gives 1680 px.
        listLayout.setMaxHeight((int) (DeviceUtils.getScreenHeight() * 0.7));

        TextView countTv = findViewById(R.id.tv_count);
        // items must be non-null by the first show, because its size is read here; for example, 12
        // items display "(12)".
        countTv.setText(String.format("(%d)", items.size()));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.VERTICAL));
        MusicListAdapter adapter = new MusicListAdapter(items, position);
        adapter.setOnMusicSelectListener(pos -> {
            selectItem(pos);
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The listener is read on every pick, so it may be set or replaced after the dialog is built.
     */
    public MusicListDialog.OnItemSelectedListener listener;

    public void setListener(MusicListDialog.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
