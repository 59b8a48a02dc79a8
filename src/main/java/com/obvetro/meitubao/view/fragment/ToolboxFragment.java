/*
 * Shows a grid of tool entries with a row of category labels above it, and opens the screen that
 * matches the tapped tool. onCreateView reads the channel and onViewCreated then calls initViews,
 * so the channel is known before any filtering. initViews refills toolboxInfos from a cached JSON
 * list and asks the handler to render it. A background task then fetches a fresh list, caches it,
 * filters it by app version and hidden channels, and swaps it into toolboxInfos on the handler's
 * thread. Each refresh rebuilds the categories and both adapters, and each tile tap records a
 * click count locally and reports it remotely.
 */
package com.obvetro.meitubao.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.AIChangeActivity;
import com.obvetro.meitubao.view.activity.AICodeActivity;
import com.obvetro.meitubao.view.activity.AILogoActivity;
import com.obvetro.meitubao.view.activity.AIMusicActivity;
import com.obvetro.meitubao.view.activity.AIPetActivity;
import com.obvetro.meitubao.view.activity.AIRenovationActivity;
import com.obvetro.meitubao.view.activity.AIVideoActivity;
import com.obvetro.meitubao.view.activity.AIWordArtActivity;
import com.obvetro.meitubao.view.activity.AddWaterActivity;
import com.obvetro.meitubao.view.activity.restore.RepairPreviewActivity;
import com.obvetro.meitubao.view.activity.restore.VideoFrameActivity;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.activity.ImagePickerActivity;
import com.obvetro.meitubao.view.imagepicker.loader.PickerImageLoader;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.view.NumberTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolboxFragment extends BaseFragment implements View.OnClickListener {
    public View rootView;
    public Activity activity;
    public CenterLayoutManager labelLayoutManager;
    public RecyclerView recyclerView;
    public RecyclerView labelRecyclerView;
    /**
     * File key for the cached tool list. It is written after a successful fetch and read again in
     * the next initViews.
     */
    public final String sortKey = "TOOLBOX_SORT";
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the fragment. handleMessage and the posted swap both touch views, so that thread
     * must be the main thread.
     */
    public final ToolboxHandler handler = new ToolboxHandler();
    public final int msgRefresh = 0x101;
    public List<ToolboxInfo> toolboxInfos = new ArrayList<>();
    public FunctionAdapter functionAdapter;
    /**
     * Label texts for the top row. Index 0 is always the fixed first label and stands for no
     * filter. The handler rebuilds this list on every refresh.
     */
    public List<String> categories = new ArrayList<>();
    /**
     * Set when a label is tapped. The grid filter itself reads categories by position, not this
     * field.
     */
    public String selectedCategory = "全部";
    /**
     * Stays empty until onCreateView loads the channel metadata. The hide filters compare against
     * it, so filtering only matches once that value is set.
     */
    public String channel = "";

    /**
     * Wires both lists and shows any cached tools straight away, so the grid is not blank while
     * the network request runs. It depends on activity from onAttach and on channel from
     * onCreateView.
     */
    public final void initViews(View parent) {
        recyclerView = parent.findViewById(R.id.rect);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // This is the inner SpaceItemDecoration, not the utility class used for the label row two
        // lines down.
        recyclerView.addItemDecoration(new SpaceItemDecoration(13, 13));
        labelRecyclerView = parent.findViewById(R.id.recy__label);
        labelLayoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        labelRecyclerView.setLayoutManager(labelLayoutManager);
        functionAdapter = new FunctionAdapter();
        recyclerView.setAdapter(functionAdapter);
        labelRecyclerView.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(13));

        String content = FileUtil.readString(sortKey);
        try {
            // The version code is read once and compared with each entry's minVersion. For
            // example, an entry with minVersion 20 is dropped when the app reports 19.
            int versionCode = AppUtil.getVersionCode();
            if (!TextUtils.isEmpty(content)) {
                Type type = new TypeToken<List<ToolboxInfo>>() {
                }.getType();
                List<ToolboxInfo> infos = new Gson().fromJson(content, type);
                toolboxInfos.clear();
                for (int i = 0; i < infos.size(); i++) {
                    ToolboxInfo toolboxInfo = infos.get(i);
                    // Skip entries that are too new or hidden for the current channel
                    if (versionCode >= toolboxInfo.getMinVersion() && !toolboxInfo.getHideChannel().equals("all")) {
                        // Hide lists are comma-separated and compared without case. With "a,b" and
                        // channel "B" the split gives ["a","b"], the second entry matches and the
                        // entry is left out. The exact value "all" never gets this far because the
                        // check above drops it.
                        String[] hideChannels = toolboxInfo.getHideChannel().split(",");
                        boolean isHide = false;
                        for (String hideChannel : hideChannels) {
                            if (hideChannel.equalsIgnoreCase(channel)) {
                                isHide = true;
                                break;
                            }
                        }
                        if (!isHide) {
                            toolboxInfos.add(toolboxInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // A refresh is sent only when the cache produced at least one entry. An empty or missing
        // cache therefore does not trigger the handler's error toast before the network result
        // arrives.
        if (toolboxInfos != null && toolboxInfos.size() > 0) {
            handler.sendEmptyMessage(msgRefresh);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x200 is the request code used when the TYPE_FRAME tile opens the picker. Only that
        // picker result is handled here.
        if (requestCode == 0x200) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> selectItems = data.getStringArrayListExtra("selectItems");
                if (!selectItems.isEmpty()) {
                    // The picker was set to a selection limit of 1, so only the first path is used
                    // and it is passed to the frame screen as extra_video_path.
                    String path = selectItems.get(0);
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(activity, VideoFrameActivity.class);
                        intent.putExtra("extra_video_path", path);
                        startActivity(intent);
                        activity.overridePendingTransition(com.obvetro.meitubao.R.anim.anim_alpha_in, com.obvetro.meitubao.R.anim.anim_alpha_out);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Activity mActivity) {
        super.onAttach(mActivity);
        // Kept for starting activities, overriding transitions and building layout managers. Those
        // uses all assume the fragment is attached.
        activity = mActivity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        channel = AppUtil.getMetaData("UMENG_CHANNEL");
        // Both adapters inflate their rows with this inflater in onCreateViewHolder, so it must be
        // set before any adapter is attached.
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_toolbox, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before the background fetch is queued. The cached list is therefore shown
        // first and the fetched list replaces it later.
        initViews(rootView);
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String s = MeituApi.getInstance().getOrder();
                    Type type = new TypeToken<List<ToolboxInfo>>() {
                    }.getType();
                    List<ToolboxInfo> infos = new Gson().fromJson(s, type);
                    // With no parse result the method returns before caching or sending a message.
                    // The cached list already on screen stays and no toast appears.
                    if (infos == null) return;
                    // The raw unfiltered response is cached. Version and channel filtering are
                    // applied again each time it is read back.
                    FileUtil.saveString(s, sortKey);
                    // Filtering writes into a local list on the worker thread. toolboxInfos, which
                    // the adapters and the handler read, changes only inside the posted runnable
                    // on the handler's thread.
                    final List<ToolboxInfo> filtered = new ArrayList<>();
                    int versionCode = AppUtil.getVersionCode();
                    for (int i = 0; i < infos.size(); i++) {
                        ToolboxInfo toolboxInfo = infos.get(i);
                        if (versionCode >= toolboxInfo.getMinVersion() && !toolboxInfo.getHideChannel().equals("all")) {
                            String[] hideChannels = toolboxInfo.getHideChannel().split(",");
                            boolean isHide = false;
                            for (String hideChannel : hideChannels) {
                                if (hideChannel.equalsIgnoreCase(channel)) {
                                    isHide = true;
                                    break;
                                }
                            }
                            if (!isHide) {
                                filtered.add(toolboxInfo);
                            }
                        }
                    }
                    // Clear, addAll and the refresh message all run together on the handler's
                    // thread, so the handler never sees a half-filled list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toolboxInfos.clear();
                            toolboxInfos.addAll(filtered);
                            handler.sendEmptyMessage(msgRefresh);
                        }
                    });
                } catch (Exception e) {
                    // On any failure a refresh is still requested. The handler then re-renders the
                    // existing list, or shows the error toast if the list is empty.
                    handler.sendEmptyMessage(msgRefresh);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again the grid is rebound, so rows are redrawn from
        // the adapter's current items.
        if (!hidden) {
            if (functionAdapter != null) {
                functionAdapter.notifyDataSetChanged();
            }
        }
    }

    public class FunctionAdapter extends RecyclerView.Adapter<Holder> {

        /**
         * The adapter's own copy of the entries on show. It holds either the full list or one
         * category's subset.
         */
        public List<ToolboxInfo> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            ToolboxInfo info = items.get(position);
            // An image is requested only when the entry has a background URL. Glide loads it at
            // its original size, with the placeholder shown until the load finishes.
            if (!TextUtils.isEmpty(info.getBgImgUrl())) {
                GlideHelper.withContext(AppTu.getInstance()).load(info.getBgImgUrl()).override(Target.SIZE_ORIGINAL).placeholder(R.drawable.iv_seat).into(holder.ivPaintings);
            }
            holder.tvMsg.setText(info.getName());
            // Each bind sets a new listener that captures this row's info. After recycling, a tap
            // acts on the entry most recently bound to the holder.
            holder.cliPain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Count clicks per tool id in preferences
                    String strJson = PrefsHelper.getInstance().getString("KEY_TOOLBOX_RATE_LORA");
                    // Click counts are kept as one JSON object keyed by the tool id as a string.
                    // The first tap stores 0 and each later tap adds one: three taps store 0, then
                    // 1, then 2.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if (!TextUtils.isEmpty(strJson)) {
                            jsonObject = new JSONObject(strJson);
                        }
                        if (jsonObject.has(String.valueOf(info.getId()))) {
                            int count = jsonObject.optInt(String.valueOf(info.getId()));
                            jsonObject.put(String.valueOf(info.getId()), count + 1);
                        } else {
                            jsonObject.put(String.valueOf(info.getId()), 0);
                        }
                        // If the stored text is not valid JSON, JSONException skips this write.
                        // Navigation below still runs whether or not the count was saved.
                        PrefsHelper.getInstance().putString("KEY_TOOLBOX_RATE_LORA", jsonObject.toString());
                    } catch (JSONException e) {
                    }
                    // Types that have their own activity open it with the translate animation.
                    // TYPE_FRAME opens the picker instead, and any other type falls to the
                    // function-code lookup in default.
                    switch (info.getType()) {
                        case "TYPE_AI_MUSIC":
                            Intent clickIntent = new Intent(activity, AIMusicActivity.class);
                            activity.startActivity(clickIntent);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            break;
                        case "TYPE_AI_HOUSE":
                            clickIntent = new Intent(activity, AIRenovationActivity.class);
                            activity.startActivity(clickIntent);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            break;
                        case "TYPE_AI_WORD":
                            clickIntent = new Intent(activity, AIWordArtActivity.class);
                            activity.startActivity(clickIntent);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            break;
                        case "TYPE_AI_CODE":
                            clickIntent = new Intent(activity, AICodeActivity.class);
                            activity.startActivity(clickIntent);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            break;
                        case "TYPE_VIDEO":
                            clickIntent = new Intent(activity, AIVideoActivity.class);
                            activity.startActivity(clickIntent);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            break;
                        case "TYPE_FRAME":
                            // Sets the shared picker to a single video with no camera, no images
                            // and GIFs filtered out. The chosen path comes back through
                            // onActivityResult with request code 0x200.
                            ImagePicker.getInstance().setTitle("").setShowCamera(false).setShowImage(false).setShowVideo(true).filterGif(true)
                                    .setSelectLimit(1).setSourceType(0).setImageLoader(new PickerImageLoader());
                            Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                            // This calls the fragment's startActivityForResult, so the result is
                            // delivered to this fragment's onActivityResult.
                            startActivityForResult(intent, 0x200);
                            break;
                        case "TYPE_PET":
                            clickIntent = new Intent(activity, AIPetActivity.class);
                            activity.startActivity(clickIntent);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            break;
                        case "TYPE_AI_CHANGE":
                            clickIntent = new Intent(activity, AIChangeActivity.class);
                            activity.startActivity(clickIntent);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            break;
                        case "TYPE_LOGO":
                            clickIntent = new Intent(activity, AILogoActivity.class);
                            activity.startActivity(clickIntent);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            break;
                        default:
                            // Map the remaining types to RepairPreviewActivity function codes
                            int functionCode = -1;
                            switch (info.getType()) {
                                case "TYPE_RESTORE":
                                    functionCode = 0x10001;
                                    break;
                                case "TYPE_COLOUR":
                                    functionCode = 0x10002;
                                    break;
                                case "TYPE_SKETCH":
                                    functionCode = 0x10015;
                                    break;
                                case "TYPE_AMP":
                                    functionCode = 0x10003;
                                    break;
                                case "TYPE_MOTION":
                                    functionCode = 0x10005;
                                    break;
                                case "TYPE_CARTOON":
                                    functionCode = 0x10006;
                                    break;
                                case "TYPE_AGE":
                                    functionCode = 0x10007;
                                    break;
                                case "TYPE_PORTRAIT":
                                    functionCode = 0x10026;
                                    break;
                                case "TYPE_RID":
                                    functionCode = 0x10024;
                                    break;
                                case "TYPE_EXTRACT_LINE":
                                    functionCode = 0x10025;
                                    break;
                                case "TYPE_GENDER":
                                    functionCode = 0x10008;
                                    break;
                                case "TYPE_PAPER":
                                    functionCode = 0x10009;
                                    break;
                                case "TYPE_PENCIL":
                                    functionCode = 0x10010;
                                    break;
                                case "TYPE_MATTING":
                                    functionCode = 0x10013;
                                    break;
                                case "TYPE_FACESCORE":
                                    functionCode = 0x10014;
                                    break;
                                case "WATERMARK":
                                    functionCode = 0x10022;
                                    break;
                                case "WATERMARK_REMOVE":
                                    functionCode = 0x10023;
                                    break;
                            }
                            if (functionCode != -1) {
                                openFunction(functionCode);
                            }
                            break;
                    }
                    // Every tap sends a remote click report named after the tool, whichever branch
                    // ran above. It runs on the pool and any failure is ignored, so it never
                    // blocks or stops navigation.
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MeituApi.getInstance().reportFunctionClick(info.getName());
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the fragment's inflater and passes false for attach, as RecyclerView requires;
            // the parent is still used for layout parameters.
            return new Holder(inflater.inflate(R.layout.toolbox_item_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setItems(List<ToolboxInfo> infos) {
            // The adapter keeps its own list, so clearing toolboxInfos does not change what is
            // shown until the next setItems.
            items.clear();
            items.addAll(infos);
            notifyDataSetChanged();
        }
    }

    /**
     * Routes a function code either to the watermark screen or to RepairPreviewActivity. Some
     * codes first require a phone number when the app runs on one particular channel.
     */
    public final void openFunction(int functionCode) {
        // 0x10022 is the code the tile switch assigns to WATERMARK. Only this code can show the
        // phone-binding dialog.
        if (functionCode == 0x10022) {
            String phoneNumber = UserManager.getUserInfo().getPhoneNumber();
            boolean isHuawei = AppUtil.getMetaData("UMENG_CHANNEL").equals("huawei");
            // A user with no phone number on the matching channel is sent to one-key login, and
            // nothing else opens.
            if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                OneKeyLoginUtil.startOneKeyLogin(getActivity());
                return;
            }
            // The dialog appears only when all four conditions hold: the user is logged in, has no
            // phone number, the tutorial flag is on and the BIND_PHONE preference is true. In
            // every other case the watermark screen opens.
            if (UserManager.isLoggedIn() && TextUtils.isEmpty(phoneNumber) && AppConfig.isShowTutorialEnabled && PrefsHelper.getInstance().getBoolean("BIND_PHONE")) {
                BindPhoneDialog tipDialog = new BindPhoneDialog(getActivity(), "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    // onConfirm does nothing. Only dismissing the dialog starts one-key login.
                    @Override
                    public void onDismiss() {
                        OneKeyLoginUtil.startOneKeyLogin(getActivity());
                    }
                }, AppConfig.tempCounter);
                tipDialog.show();
            } else {
                Intent intent = new Intent(activity, AddWaterActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(com.obvetro.meitubao.R.anim.anim_translate_in, com.obvetro.meitubao.R.anim.anim_translate_out);
            }

        } else {
            // 0x10007 and 0x10013 are the codes given to TYPE_AGE and TYPE_MATTING. They get the
            // same phone and channel check as the watermark code before the preview opens.
            if (functionCode == 0x10007 || functionCode == 0x10013) {
                String phoneNumber = UserManager.getUserInfo().getPhoneNumber();
                boolean isHuawei = AppUtil.getMetaData("UMENG_CHANNEL").equals("huawei");
                if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                    OneKeyLoginUtil.startOneKeyLogin(getActivity());
                    return;
                }
            }
            // The code travels as extra_type. This launch goes through the fragment's
            // startActivity and sets no custom transition.
            Intent intent = new Intent(activity, RepairPreviewActivity.class);
            intent.putExtra("extra_type", functionCode);
            startActivity(intent);
        }
    }

    /**
     * Caches the tile's child views, looked up by id in toolbox_item_layout. cliPain is the
     * clickable container that receives the tap listener.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public ImageView ivIntegral;
        public ConstraintLayout cliPain;
        public NumberTextView tvMsg;
        public ImageView ivPaintings;

        public Holder(View itemView) {
            super(itemView);
            ivPaintings = itemView.findViewById(R.id.iv_paintings);
            tvMsg = itemView.findViewById(R.id.tv_msg);
            cliPain = itemView.findViewById(R.id.cli_pain);
            ivIntegral = itemView.findViewById(R.id.iv_integral);
        }
    }

    /**
     * Applies fixed pixel insets to each grid cell. top also sets bottom and right, and left sets
     * only left, so (13, 13) gives 13 px on every side.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        public final int top;
        public final int left;

        public SpaceItemDecoration(int top, int left) {
            this.top = top;
            this.left = left;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = top;
            outRect.bottom = top;
            outRect.right = top;
            outRect.left = left;
        }
    }

    /**
     * Handles msgRefresh by rebuilding categories and both adapters from toolboxInfos. Any other
     * message code is ignored.
     */
    public class ToolboxHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgRefresh) {
                if (toolboxInfos != null && toolboxInfos.size() > 0) {
                    // Categories are rebuilt from scratch: the fixed first label, then each
                    // category name in the order it first appears. Entries in categories A, B, A
                    // give [first label, A, B].
                    categories.clear();
                    categories.add("全部");
                    for (int i = 0; i < toolboxInfos.size(); i++) {
                        if (!categories.contains(toolboxInfos.get(i).getCategoryName())) {
                            categories.add(toolboxInfos.get(i).getCategoryName());
                        }
                    }
                    // The grid is reset to the full list, and a new LabelAdapter starts with
                    // selectedPosition 0. After every refresh the first label is highlighted.
                    functionAdapter.setItems(toolboxInfos);
                    labelRecyclerView.setAdapter(new LabelAdapter());
                } else {
                    ToastUtils.showToastInApp("获取配置出错~");
                }
            }
        }
    }

    /**
     * Draws the category row and filters the grid when a label is tapped. selectedPosition is the
     * only state it keeps.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {
        public int selectedPosition = 0;

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") int position) {
            // The selected label uses the highlighted background and text color and every other
            // label uses the plain pair. Both branches set both values, so recycled rows never
            // keep a stale highlight.
            if (selectedPosition == position) {
                holder.layout.setBackgroundResource(R.drawable.bg_label_select);
                holder.textView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
            } else {
                holder.layout.setBackgroundResource(R.drawable.bg_label);
                holder.textView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black_unchanged));
            }
            holder.textView.setText(categories.get(position));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label that is already selected does nothing. Otherwise the row
                    // scrolls from the old position to the new one, and all labels are rebound so
                    // the highlight moves.
                    if (selectedPosition != position) {
                        selectedCategory = categories.get(position);
                        labelLayoutManager.scrollToCenter(labelRecyclerView, new RecyclerView.State(), selectedPosition, position);
                        selectedPosition = position;
                        notifyDataSetChanged();
                        // Position 0 shows every entry. Any other position keeps only the entries
                        // whose category name equals that label; tapping B at position 2 of [first
                        // label, A, B] shows only the B entries.
                        if (selectedPosition == 0) {
                            functionAdapter.setItems(toolboxInfos);
                        } else {
                            List<ToolboxInfo> appSelectConfig = new ArrayList<>();
                            for (int i = 0; i < toolboxInfos.size(); i++) {
                                if (toolboxInfos.get(i).getCategoryName().equals(categories.get(position))) {
                                    appSelectConfig.add(toolboxInfos.get(i));
                                }
                            }
                            functionAdapter.setItems(appSelectConfig);
                        }

                    }
                }
            });
        }

        @NonNull
        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LableHolder(inflater.inflate(R.layout.item_label_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            // The label count follows categories, which is replaced only when the handler
            // refreshes.
            return categories.size();
        }
    }


    /**
     * Holds one label row from item_label_layout. It looks up the same view ids as the tool tile,
     * but in a different layout.
     */
    public class LableHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ConstraintLayout layout;

        public LableHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.cli_pain);
            textView = itemView.findViewById(R.id.tv_msg);
        }
    }
}
