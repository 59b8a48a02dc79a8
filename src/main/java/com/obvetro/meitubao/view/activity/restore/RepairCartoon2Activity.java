/*
 * Shows the image whose path arrives in the launching intent, with a four-column grid of style
 * templates below it that are fetched from a remote service. A pool thread downloads the template
 * list, parses it and refills the shared items list. It then posts msgRefresh or msgError to a
 * main-looper handler, which redraws the grid or shows a toast. The inner adapter reads items and
 * reads and writes selectedPosition through the static accessors. Tapping an unselected cell
 * stores its index and redraws every cell, so the old highlight clears and the new one appears.
 * The back and top-right buttons both call onBackPressed.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.util.ArrayList;
import java.util.List;

public class RepairCartoon2Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes posted to uiHandler: msgRefresh after a successful load and msgError after a
     * failed one; handleMessage ignores any other value.
     */
    public final int msgRefresh=10;
    public final int msgError=11;
    public final int requestCodeGallery = 101;
    public final int requestCodeCamera = 102;
    public final int requestCodeCrop = 103;
    public final int requestCodeSave = 104;
    public String imagePath;
    /**
     * Key passed to getWordArtTemplate to choose the template set; being static, every instance of
     * the activity shares it.
     */
    public static String cartoonTitle = "\u7167\u7247\u53d8\u5361\u901a";
    /**
     * Backing list for the grid: loadData fills it on a pool thread and the adapter reads it on
     * the main thread, with the msgRefresh message sent only after the fill completes.
     */
    public List<WordArtBean> items = new ArrayList<>();
    public Adapter adapter;
    /**
     * Index of the highlighted template; it starts at 0, so the first cell shows as selected as
     * soon as data arrives.
     */
    public int selectedPosition = 0;
    /**
     * Obtained from the ctl_bottomsheet view in initViews.
     */
    public BottomSheetBehavior bottomSheetBehavior;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_repair_cartoon2);
        // May be null when the extra is missing; it is used only as the Glide source in initViews.
        imagePath = getIntent().getStringExtra("extra_current_path");

        // Order matters. uiHandler must exist before loadData's worker thread sends msgRefresh,
        // and initViews must create adapter before that message is handled.
        initHandler();
        initViews();
        loadData();

    }

    public Handler uiHandler;

    public final void initHandler() {
        // 主线程handler
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == msgRefresh) {
                    // Redraws the whole grid because loadData replaces the list contents wholesale
                    // rather than changing single items.
                    adapter.notifyDataSetChanged();
                } else if (msg.what == msgError) {
                    ToastUtils.showToastInApp("资源模板加载失败~");
                }
            }
        };

    }

    public final void loadData() {
        // The network call runs off the main thread; its result reaches the UI only through
        // uiHandler messages.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = MeituApi.getInstance().getWordArtTemplate(cartoonTitle);
                    Gson gson = new Gson();

                    // The anonymous TypeToken subclass keeps the generic List<WordArtBean> type,
                    // so Gson builds WordArtBean objects instead of generic maps.
                    List<WordArtBean> list = gson.fromJson(json, new TypeToken<List<WordArtBean>>() {
                    }.getType());
                    // Clearing before refilling makes a reload replace the list rather than append
                    // to it.
                    items.clear();
                    // 处理每个WordArtBean对象时遍历打印出controlNet字段长度
                    int index = 0;
                    for (WordArtBean wordArtBean : list) {
                        // Logs the index and the controlNet length, using 0 when the field is
                        // null; for example, a third bean with a 1200-character controlNet logs
                        // "2,1200".
                        DebugLog.error("wordArtBean.controlNet = " + index + "," + (wordArtBean.controlNet == null ? 0 : wordArtBean.controlNet.length()));
                        items.add(wordArtBean); // 将每个对象添加到 items 列表中
                        index++;
                    }
                    // 通知adapter更新UI
                    uiHandler.sendEmptyMessage(msgRefresh);

                } catch (AppException | JsonSyntaxException | NullPointerException e) {
                    // A failed request comes back as an error object, which does not parse as a list;
                    // an empty body parses to no list at all.
                    uiHandler.sendEmptyMessage(msgError);
                }
            }
        });

    }


    public final void initViews() {
        ImageView imageView=findViewById(R.id.iv_pic);
        // Asks Glide for a bitmap sized to the screen's width and height instead of the view's
        // measured size.
        Glide.with(this).load(imagePath).override(DeviceUtils.getScreenWidth(),DeviceUtils.getScreenHeight()).into(imageView);


        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Four columns, so for example ten templates fill two full rows plus a third row with two
        // cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        View ctl_bottomsheet = findViewById(R.id.ctl_bottomsheet);
        bottomSheetBehavior = BottomSheetBehavior.from(ctl_bottomsheet);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_top_right).setOnClickListener(this);
        findViewById(R.id.bt_repair).setOnClickListener(this);
    }

    public class Adapter extends RecyclerView.Adapter<Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout6, parent, false);
            return new Holder(inflate);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
            WordArtBean item = items.get(position);
            // Hot outranks latest: an item that is both shows only the hot badge. The selected
            // cell shows no badge at all, since it shows selectImage instead.
            if (item.hot && getSelectedPosition(RepairCartoon2Activity.this) != position) {
                holder.hotImage.setImageResource(R.mipmap.iv_hot);
                holder.hotImage.setVisibility(View.VISIBLE);
            } else if (item.latest && getSelectedPosition(RepairCartoon2Activity.this) != position) {
                holder.hotImage.setImageResource(R.mipmap.iv_lora_new);
                holder.hotImage.setVisibility(View.VISIBLE);
            } else {
                holder.hotImage.setVisibility(View.GONE);
            }


            // Image and title are set only when url is non-empty; otherwise the holder's image and
            // title views are left unchanged.
            if (!TextUtils.isEmpty(item.url)) {
                // DiskCacheStrategy.ALL caches both the original and the transformed image on
                // disk; iv_seat is shown until loading finishes.
                GlideHelper.withContext(AppTu.getInstance())
                        .load(item.url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.paintingImage);


                if (TextUtils.isEmpty(item.title)) {
                    holder.titleText.setVisibility(View.GONE);
                } else {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(item.title);
                }
            }

            // The selected cell gets the check image and a green border of width 8. Other cells
            // get width 0, which removes the border while leaving borderColor as it was.
            if (position == getSelectedPosition(RepairCartoon2Activity.this)) {
                holder.selectImage.setVisibility(View.VISIBLE);
                holder.cornerView.borderWidth = 8;
                holder.cornerView.borderColor = getResources().getColor(R.color.green);
            } else {
                holder.selectImage.setVisibility(View.GONE);
                holder.cornerView.borderWidth = 0;
            }
            // The listener captures position at bind time; each selection change calls
            // notifyDataSetChanged, so every cell is rebound and its captured position refreshed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected cell does nothing, which avoids a needless full
                    // redraw.
                    if (getSelectedPosition(RepairCartoon2Activity.this) != position) {
                        setSelectedPosition(RepairCartoon2Activity.this, position);
                        notifyDataSetChanged();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.iv_top_right) {
            onBackPressed();
        }
        if (v.getId() == R.id.bt_repair) {
        }
    }

    /**
     * Static accessors over the activity's fields; the adapter does every read and write of the
     * selection through getSelectedPosition and setSelectedPosition.
     */
    public static Adapter getAdapter(RepairCartoon2Activity activity) {
        return activity.adapter;
    }

    public static List getItems(RepairCartoon2Activity activity) {
        return activity.items;
    }

    public static Handler getHandler(RepairCartoon2Activity activity) {
        return activity.uiHandler;
    }

    public static int getSelectedPosition(RepairCartoon2Activity activity) {
        return activity.selectedPosition;
    }

    /**
     * Returns the value it stored, so a caller can set and use it in one expression.
     */
    public static int setSelectedPosition(RepairCartoon2Activity activity, int selectedPosition) {
        activity.selectedPosition = selectedPosition;
        return selectedPosition;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public RLRoundCorner cornerView;
        public ImageView paintingImage;
        public ImageView hotImage;
        public ImageView selectImage;
        public TextView titleText;

        public Holder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding never searches the item layout
            // again.
            cornerView = itemView.findViewById(R.id.iv_rlrcorner);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            titleText = itemView.findViewById(R.id.tv_msg);
            itemLayout = itemView.findViewById(R.id.cli_pain);
            hotImage = itemView.findViewById(R.id.iv_hot);
            selectImage = itemView.findViewById(R.id.iv_select);
        }
    }
}
