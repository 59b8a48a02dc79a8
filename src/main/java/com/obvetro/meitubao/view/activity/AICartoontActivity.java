/*
 * Builds on RepairBaseActivity: onCreate settles the photo path in the intent before calling
 * super.onCreate, initViews binds the fields the base class declares and starts the style
 * download, and startCartoon hands the chosen style to CartoonTaskRunnable. The styles list,
 * selectedStyle and StyleAdapter share state: the adapter draws from styles and marks
 * selectedStyle, and a tap changes the index that startCartoon later reads. A receiver registered
 * in initViews and removed in onDestroy refreshes the balance.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.restore.RepairBaseActivity;
import com.obvetro.meitubao.view.activity.restore.RepairCartoon2Activity;
import com.obvetro.meitubao.view.activity.restore.RepairPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo to cartoon (照片变卡通, tool code 0x10006): the photo the tools hub picked and cropped
 * ("extra_current_path"), a cartoon style from the server's templates, and the cartoon service's
 * result, compared with the photo, saved to the gallery and kept in the history, on the shared
 * repair screen. Opened again on a cartoon result ("JUMP_TYPE"), it starts from that result's
 * source photo, or from the tools hub's picker when the photo is not on this phone.
 */
public class AICartoontActivity extends RepairBaseActivity {
    /**
     * Filled on the UI thread by loadStyles and replaced whole on each successful load.
     */
    public final List<WordArtBean> styles = new ArrayList<>();
    /**
     * Index into styles; reset to 0 on each load and set by a tap in StyleAdapter.
     */
    public int selectedStyle = 0;
    public StyleAdapter styleAdapter;
    public UpdateNumberBroadcast updateReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Put in the intent before super.onCreate so it is in place when the base class starts.
        intent.putExtra("extra_type", TYPE_CARTOON);
        // Only when reopened with a JUMP_TYPE and no photo: the stored result is taken and cleared
        // so it is used once, and its source photo is used only if the file still exists.
        if (TextUtils.isEmpty(intent.getStringExtra("extra_current_path")) && intent.getIntExtra("JUMP_TYPE", -1) != -1) {
            RepairedPIC pic = RepairedPicStore.getInstance().getRepairedPic();
            RepairedPicStore.getInstance().clearRepairedPic();
            if (pic != null && !TextUtils.isEmpty(pic.getOriginal_path()) && new File(pic.getOriginal_path()).exists()) {
                intent.putExtra("extra_current_path", pic.getOriginal_path());
            }
        }
        if (TextUtils.isEmpty(intent.getStringExtra("extra_current_path"))) {
            // No photo yet: the tools hub lets the user pick and crop one, then comes back here.
            Intent preview = new Intent(this, RepairPreviewActivity.class);
            preview.putExtra("extra_type", TYPE_CARTOON);
            startActivity(preview);
        }
        // Runs in both cases, after the intent extras are final.
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_ai_cartoon;
    }

    @Override
    public boolean needSquareCrop() {
        return false;
    }

    @Override
    public boolean needWholeCrop() {
        return true;
    }

    @Override
    public void initViews() {
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                // The first entry whose type is exactly the string TYPE_CARTOON wins.
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_CARTOON")) {
                    toolInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        if (toolInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        findViewById(R.id.cli_pay_integral).setOnClickListener(this);
        findViewById(R.id.cli_make2).setOnClickListener(this);
        findViewById(R.id.ctl_save_pic).setOnClickListener(this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(this);
        costText = findViewById(R.id.tv_detail);
        costHint = findViewById(R.id.tv_points_tip);
        diamondText = findViewById(R.id.tv_myIntegral);
        editLayout = findViewById(R.id.ctl_repair);
        resultLayout = findViewById(R.id.ctl_repair_finish);
        imageView = findViewById(R.id.iv_repair);
        compareView = findViewById(R.id.ivpc_repair);

        RecyclerView styleRecycler = findViewById(R.id.recycler_cartoon_style);
        styleRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        styleAdapter = new StyleAdapter();
        styleRecycler.setAdapter(styleAdapter);

        // Listens for the app's balance-change action until onDestroy unregisters it.
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, filter);
        setMode(MODE_EDIT);
        // The title and the template query both use cartoonTitle, so the styles offered follow
        // that title.
        getTitleText().setText(RepairCartoon2Activity.cartoonTitle);
        loadStyles();
    }

    public final void loadStyles() {
        // The network call and JSON parsing run on the thread pool; any exception leaves list
        // null.
        ThreadPoolOperator.getInstance().execute(() -> {
            List<WordArtBean> list = null;
            try {
                String json = MeituApi.getInstance().getWordArtTemplate(RepairCartoon2Activity.cartoonTitle);
                if (!TextUtils.isEmpty(json)) {
                    list = new Gson().fromJson(json, new TypeToken<List<WordArtBean>>() {
                    }.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final List<WordArtBean> result = list;
            runOnUiThread(() -> {
                // A null or empty result keeps the earlier styles and selection and only shows a
                // toast.
                if (result == null || result.isEmpty()) {
                    ToastUtils.showToastInApp("风格加载失败，请检查网络后重试~");
                    return;
                }
                styles.clear();
                styles.addAll(result);
                selectedStyle = 0;
                styleAdapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cli_make2) {
            if (UserSessionManager.getCurrentUser() == null) {
                ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                return;
            }
            // Keeps styles.get in startCartoon from running on an empty list.
            if (styles.isEmpty()) {
                ToastUtils.showToastInApp("请选择风格");
                return;
            }
            // Price depends on VIP status; e.g. a cost of 20 with 15 diamonds opens the VIP dialog
            // instead of starting.
            int costPoints = UserSessionManager.isVip() ? toolInfo.getCostPoints() : toolInfo.getNotVipCostPoints();
            if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                startCartoon();
            } else {
                vipDialog.showDialog(false);
            }
        } else if (id == R.id.iv_dialog_close) {
            vipDialog.dismissDialog();
        } else if (id == R.id.cli_pay_integral) {
            // Opens the points purchase screen with the tool title as order source; onResume
            // refreshes the balance on return.
            Intent intent = new Intent(this, PayVipActivity.class);
            intent.putExtra("extra_order_from", RepairCartoon2Activity.cartoonTitle);
            intent.putExtra("PAY_TYPE", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
        }
    }

    /** Sends the photo in the chosen style; the shared repair flow shows, charges and keeps it. */
    public final void startCartoon() {
        // selectedStyle is in range here because each load resets it to 0 and a tap only sets it
        // from a bound holder.
        WordArtBean style = styles.get(selectedStyle);
        // The style field is preferred and the title used when it is empty; the title always
        // becomes makeTypeName.
        cartoonStyle = !TextUtils.isEmpty(style.style) ? style.style : style.title;
        makeTypeName = style.title;
        showProgress(getString(R.string.progress_hint_making));
        ThreadPoolOperator.getInstance().execute(new CartoonTaskRunnable());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance on return to this screen, but only with a tool found and a
        // signed-in user.
        if (toolInfo != null && UserSessionManager.getCurrentUser() != null) {
            updatePointsView();
            onUserUpdated();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when initViews never ran, so nothing was registered.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    public class StyleAdapter extends RecyclerView.Adapter<StyleHolder> {
        @NonNull
        @Override
        public StyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StyleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ai_style, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StyleHolder holder, @SuppressLint("RecyclerView") int position) {
            WordArtBean style = styles.get(position);
            holder.title.setText(style.title);
            holder.itemView.setSelected(position == selectedStyle);
            // The selected style gets a yellow title, the others white.
            holder.title.setTextColor(position == selectedStyle ? 0xFFFFD54F : 0xFFFFFFFF);
            if (!TextUtils.isEmpty(style.url)) {
                Glide.with(AICartoontActivity.this).load(style.url).centerCrop().into(holder.image);
            } else {
                // Clearing the Glide request and the drawable stops a reused holder from showing
                // the previous style's image.
                Glide.with(AICartoontActivity.this).clear(holder.image);
                holder.image.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(v -> {
                // Reads the holder's current position rather than the bound one, which can be
                // stale; notifyDataSetChanged redraws both the old and the new selection.
                selectedStyle = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return styles.size();
        }
    }

    public static class StyleHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;

        public StyleHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_ai_style);
            title = itemView.findViewById(R.id.tv_ai_style);
        }
    }

    /** Refreshes the points balance when another screen changes it. */
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because onReceive gets any intent delivered to this
            // receiver.
            if ("com.obvetro.meitubao.UpdateNumberBroadcast".equals(intent.getAction())) {
                onUserUpdated();
            }
        }
    }
}
