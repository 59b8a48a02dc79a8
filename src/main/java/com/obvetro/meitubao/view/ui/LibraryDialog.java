/*
 * Builds a comma-joined modifier text from tagged words. A horizontal tab strip picks a label id,
 * and the flow layout shows every entry of allDetails that has that label id. Tapping an entry
 * toggles it in the shared selection list and appends or removes ",word" in the edit box. Two
 * local tabs, custom words and common sets, are prepended and backed by JSON lists in PrefsHelper,
 * which the add, add-to-common and remove actions read, change and write back. Tag rebuilds go
 * through updateHandler message 1, while message 2 carries text from the background random-word
 * request to the edit box.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.TabInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.dialog.InputDialog;
import com.obvetro.meitubao.view.ui.flowlayout.FlowLayout;
import com.obvetro.meitubao.view.ui.flowlayout.TagAdapter;
import com.obvetro.meitubao.view.ui.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes the confirm, random, copy, paste and clear buttons to the one onClick switch below; the
 * close icon, tags, tabs and selection chips use their own listeners.
 */
public class LibraryDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public DismissListener dismissListener;
    public ImageView closeButton;
    public EditText messageEdit;
    public Button okButton;
    public RecyclerView tabRecycler;

    public TextView countView;

    public LayoutInflater inflater;

    public CenterLayoutManager tabLayoutManager;
    public RecyclerView detailsRecycler;
    public TextView tagTextView;
    public TagFlowLayout tagFlowLayout;
    /**
     * Recreated on each tap of the add button in the custom tab.
     */
    public InputDialog customInputDialog;
    /**
     * Theme id sent with each random-word request; every successful reply replaces it with the
     * reply's id, so the next request follows on from the last one. It starts as "0".
     */
    public String currentId = "0";

    public RecyclerView historyRecycler;
    /**
     * Layout for the selection strip while the selected words are short; it is swapped with
     * gridLayoutManager by the total length of the selected words.
     */
    public MyLayoutManager tagLayoutManager;

    public TextView emptyHint;

    /**
     * Two-row horizontal grid used for the selection strip once the selected words together pass
     * 30 characters.
     */
    public GridLayoutManager gridLayoutManager;

    public boolean changed = false;


    /**
     * selectdetails must not be null, because it becomes the live selection list and initViews
     * reads its size.
     */
    public LibraryDialog(@NonNull Context context, List<TabInfo> tab, List<DetailsInfo> details, DismissListener dismissListener, List<DetailsInfo> selectdetails) {
        super(context);
        this.dismissListener = dismissListener;
        this.context = context;

        // Field initializers run before this body, so tabs and allDetails already exist here; the
        // passed lists are copied into them, not kept.
        tabs.clear();
        tabs.addAll(tab);
        allDetails.clear();
        allDetails.addAll(details);

        // Kept by reference, not copied, so every select, deselect and clear in this dialog
        // changes the caller's list directly; the same object is handed back through
        // onSelectionConfirmed.
        selectedDetails = selectdetails;

//        自定义  自定义收藏都放在最前面处理  请注意
        TabInfo tabInfo = new TabInfo(-1, "自定义", "-1");
//        我的常用
        TabInfo tabInfo1 = new TabInfo(-2, "我的常用", "-2");
        // These entries use -1 and -2 as the special values that the tag click and tag styling
        // code test with getId(), and as the label ids of the two local tabs.
        DetailsInfo detailsInfo = new DetailsInfo("自定义修饰词", -1, -1, "");

//        自定义下的管理按钮
        DetailsInfo detailsInfo1 = new DetailsInfo("管理修饰词", -2, -1, "");

//        我的常用
        DetailsInfo detailsInfo2 = new DetailsInfo("管理修饰词", -2, -2, "");

        // Inserting at index 1 twice puts the later entry first, so allDetails starts as [add-word
        // button, common manage button, custom manage button, passed details...]. Filtering keeps
        // this order, so the custom tab shows its add button and then its manage button, and the
        // common tab starts with its manage button.
        allDetails.add(0, detailsInfo);
        allDetails.add(1, detailsInfo1);
        allDetails.add(1, detailsInfo2);
        // Tab positions 0 and 1 are the local tabs, and later code relies on position 0 being the
        // custom tab.
        tabs.add(0, tabInfo);
        tabs.add(1, tabInfo1);


        // Saved custom words and saved common sets are appended after the passed details, so each
        // local tab's buttons stay ahead of its own words. An empty value for either key adds
        // nothing.
        String s = PrefsHelper.getInstance().getString("DetailsInfo_JSON");
        String s2 = PrefsHelper.getInstance().getString("DetailsInfo_Use_JSON");

        if (!TextUtils.isEmpty(s)) {
            Gson gson = new Gson();
            List<DetailsInfo> newList = gson.fromJson(s, new TypeToken<List<DetailsInfo>>() {
            }.getType());
            allDetails.addAll(newList);
        }

        if (!TextUtils.isEmpty(s2)) {
            Gson gson = new Gson();
            List<DetailsInfo> newList = gson.fromJson(s2, new TypeToken<List<DetailsInfo>>() {
            }.getType());
            allDetails.addAll(newList);
        }


        // initViews filters allDetails and reads selectedDetails, so it must run after the lists
        // above are filled.
        initViews();
        adjustParentMargin();
    }

    /**
     * Reads selectedDetails directly, so every change to that list is followed by a
     * notifyDataSetChanged call.
     */
    public LabelAdapter labelAdapter = new LabelAdapter();

    /**
     * When true, words of the tab matching currentLabelId show a remove icon; every tab switch
     * turns it off.
     */
    public boolean editMode = false;

    @Override
    public void onClick(View v) {
        // Only the buttons registered in initViews reach this switch.
        switch (v.getId()) {
//            点击确定
            case R.id.bt_ok:
                // The text is passed only when it is non-empty, while the selection is passed
                // every time, even when it is empty.
                if (resultCallback != null) {
                    if (!TextUtils.isEmpty(messageEdit.getText().toString())) {
                        resultCallback.onTextConfirmed(messageEdit.getText().toString());
                    }
                }
                resultCallback.onSelectionConfirmed(selectedDetails);
                dismiss();
                // The dismiss listener is told after the dialog is dismissed, and the close icon
                // does the same.
                dismissListener.onDismiss();
                break;
//            点击复制
            case R.id.cli_copy_senior:
                // Copies the whole edit text as it is, including any leading comma left by tag
                // selection.
                if (!TextUtils.isEmpty(messageEdit.getText().toString())) {
                    AppUtils.copyToClipboard(context, messageEdit.getText().toString());
                    ToastUtils.showToastInApp("修饰词已复制~");
                } else {
                    ToastUtils.showToastInApp("暂无修饰词可复制~");
                }
                break;
//            点击清空
            case R.id.cli_empty_senior:
                // Clearing resets the text and the shared selection together, hides the strip, and
                // posts a tag rebuild so no word stays highlighted as selected.
                messageEdit.setText("");
                selectedDetails.clear();
                labelAdapter.notifyDataSetChanged();
                emptyHint.setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
                updateHandler.sendEmptyMessageDelayed(1, 0);
                break;
//            点击粘贴
            case R.id.cli_paste_senior:
                // Appends rather than replaces; a null clipboard result leaves the text unchanged.
                String clipboardText = AppUtils.getClipboardText(context);
                if (clipboardText != null) {
                    messageEdit.append(clipboardText);
                }
                break;
//            点击随机
            case R.id.cli_random_senior:
                // The network call runs on a new thread, and its result reaches the views only
                // through updateHandler, because the views must be changed on the thread that owns
                // them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String randomCueWordByTheme = MeituApi.getInstance().getRandomCueWordByTheme(currentId);
                            if (randomCueWordByTheme != null) {
                                // A null reply does nothing. Any exception, including a reply
                                // without id or content, is printed and swallowed, and the edit
                                // text stays as it was.
                                JSONObject jsonObject = new JSONObject(randomCueWordByTheme);
                                currentId = jsonObject.getString("id");
                                Message msg1 = updateHandler.obtainMessage();
                                msg1.what = 2;
                                msg1.obj = jsonObject.getString("content");
                                // Message 2 makes handleMessage replace the whole edit text with
                                // the content instead of appending to it.
                                updateHandler.sendMessage(msg1);
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Told each time the dialog closes through the confirm button or the close icon.
     */
    public interface DismissListener {
        public void onDismiss();
    }


    /**
     * Builds the window and wires every view. It needs tabs, allDetails and selectedDetails to be
     * filled, and it uses updateHandler and labelAdapter, which field initializers have already
     * created.
     */
    public final void initViews() {
        inflater = LayoutInflater.from(context);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.library_layout);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // An alpha of 0 makes the window background fully transparent, so only the layout's own
        // shapes show.
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        emptyHint = window.findViewById(R.id.tv_miaosu);
        historyRecycler = window.findViewById(R.id.recy_histort_them);
        tagLayoutManager = new MyLayoutManager();
        tagLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager = new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false);
        historyRecycler.setLayoutManager(tagLayoutManager);

        historyRecycler.setAdapter(labelAdapter);
//        关闭按钮
        closeButton = window.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                dismissListener.onDismiss();
            }
        });
        // The empty hint and the selection strip are shown one at a time, and later changes to the
        // selection repeat this toggle.
        if (selectedDetails.size() == 0) {
            emptyHint.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.GONE);
        } else {
            emptyHint.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.VISIBLE);
        }
        countView = window.findViewById(R.id.tv_senior_describe);
        messageEdit = window.findViewById(R.id.et_dialog_msg);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters of the whole text against 2000; this listener only updates
                // the label.
                countView.setText(messageEdit.getText().toString().length() + "/2000");
            }
        });
//       点击确定
        okButton = window.findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
//        点击随机
        window.findViewById(R.id.cli_random_senior).setOnClickListener(this);
//        点击复制
        window.findViewById(R.id.cli_copy_senior).setOnClickListener(this);
//        点击贴上
        window.findViewById(R.id.cli_paste_senior).setOnClickListener(this);
//        点击清空
        window.findViewById(R.id.cli_empty_senior).setOnClickListener(this);
//        tab列表
        tabRecycler = window.findViewById(R.id.recy_tab);
        // Its smoothScrollToCenter is used on tab clicks to bring the chosen tab to the middle.
        tabLayoutManager = new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false);
        tabRecycler.setLayoutManager(tabLayoutManager);
        tabRecycler.setAdapter(new TabAdapter());
        tabRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

        detailsRecycler = window.findViewById(R.id.recy_details);
        tagFlowLayout = (TagFlowLayout) window.findViewById(R.id.id_flowlayout);
        // Set on detailsRecycler, while the words themselves are shown in tagFlowLayout.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(context, 4);
        detailsRecycler.setLayoutManager(gridLayoutManager1);

        visibleDetails.clear();
        // tabs.get(0) is the custom tab, so the dialog opens on the custom words, matching the
        // starting currentTabIndex of 0.
        for (int i = 0; i < allDetails.size(); i++) {
            if (allDetails.get(i).getAnime_label_id() == tabs.get(0).getId()) {
                visibleDetails.add(allDetails.get(i));
            }
        }

        // Posted rather than built here, so tagAdapter stays null until the handler runs message 1
        // on a later pass of the message loop.
        updateHandler.sendEmptyMessageDelayed(1, 0);

        // position indexes visibleDetails, the list that the current tagAdapter wraps.
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The add button asks for a new word of at most 15 characters and stores it in the
                // custom list.
                if (visibleDetails.get(position).getId() == -1) {
                    customInputDialog = new InputDialog(context, new com.obvetro.meitubao.utils.ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            // The new word gets label -1 so the custom tab filter picks it up. It
                            // goes to the front of the saved list but to the end of allDetails, so
                            // it shows last now and first among custom words when the dialog is
                            // built again.
                            DetailsInfo detailsInfo1 = new DetailsInfo(result, 0, -1, result);
                            String s = PrefsHelper.getInstance().getString("DetailsInfo_JSON");
                            List<DetailsInfo> newList = new ArrayList<>();
                            // An empty preference means no custom words have been saved yet, so a
                            // one-item list is written instead of parsing.
                            if (TextUtils.isEmpty(s)) {
                                newList.add(detailsInfo1);
                                allDetails.add(new DetailsInfo(result, 0, -1, result));
                                Gson gson = new Gson();
                                String json = gson.toJson(newList);
                                PrefsHelper.getInstance().putString("DetailsInfo_JSON", json);
                            } else {
                                Gson gson = new Gson();
                                List<DetailsInfo> details = gson.fromJson(s, new TypeToken<List<DetailsInfo>>() {
                                }.getType());
                                allDetails.add(detailsInfo1);
                                details.add(0, detailsInfo1);
                                String json = gson.toJson(details);
                                PrefsHelper.getInstance().putString("DetailsInfo_JSON", json);
                            }
                            visibleDetails.clear();
                            for (int i = 0; i < allDetails.size(); i++) {
                                // The add button sits at position 0 of the custom tab, so
                                // tabs.get(position) here is tabs.get(0), the custom tab, and the
                                // refilter shows the new word.
                                if (allDetails.get(i).getAnime_label_id() == tabs.get(position).getId()) {
                                    visibleDetails.add(allDetails.get(i));
                                }
                            }
                            updateHandler.sendEmptyMessageDelayed(1, 0);

                        }
                    });
                    customInputDialog.setMaxLength(15);
                    customInputDialog.show();
                } else {
                    if (visibleDetails.get(position).getId() == -2) {
                        // visibleDetails.get(0) is the tab's first button, whose label equals the
                        // tab id, so currentLabelId becomes -1 in the custom tab and -2 in the
                        // common tab. A second tap turns edit mode off again.
                        currentLabelId = visibleDetails.get(0).getAnime_label_id();
                        editMode = !editMode;
                        tagAdapter.notifyDataChanged();
                    } else {
                        // Selection uses the list's contains and remove, so it depends on
                        // DetailsInfo equality. Selected words are appended as ",word": selecting
                        // cat and then dog adds ",cat,dog" after whatever was already in the text.
                        if (selectedDetails.contains(visibleDetails.get(position))) {
                            String s1 = "," + visibleDetails.get(position).getShow_word();
                            // Deselecting drops only the last ",word" that ends at a comma or
                            // the end of the text: for ",cat,dog,cat" and word "cat" the result
                            // is ",cat,dog", and ",catfish" is left alone. If the user
                            // has already edited that text away, the text is left as it is and
                            // only the selection changes.
                            int i = messageEdit.getText().toString().lastIndexOf("," + visibleDetails.get(position).getShow_word());
                            while (i != -1 && i + s1.length() < messageEdit.getText().length() && messageEdit.getText().charAt(i + s1.length()) != ',') {
                                i = messageEdit.getText().toString().lastIndexOf(s1, i - 1);
                            }
                            String s2 = messageEdit.getText().toString();
                            if (i!=-1){
                                s2 = messageEdit.getText().toString().substring(0, i) + messageEdit.getText().toString().substring(i + s1.length());
                            }
                            messageEdit.setText(s2);
                            selectedDetails.remove(visibleDetails.get(position));
                        } else {
                            selectedDetails.add(visibleDetails.get(position));
                            messageEdit.append("," + visibleDetails.get(position).getShow_word());
                        }
                        // The strip is refreshed every time, but its visibility changes only when
                        // the selection goes from empty to non-empty or back.
                        labelAdapter.notifyDataSetChanged();
                        if (selectedDetails.isEmpty()) {
                            emptyHint.setVisibility(View.VISIBLE);
                            historyRecycler.setVisibility(View.GONE);
                        } else if (historyRecycler.getVisibility() == View.GONE) {
                            emptyHint.setVisibility(View.GONE);
                            historyRecycler.setVisibility(View.VISIBLE);
                        }
                        historyRecycler.scrollToPosition(selectedDetails.size() - 1);
                        // Both calls redraw the tags: notifyDataChanged redraws with the current
                        // adapter now, and message 1 replaces the adapter on the next loop pass.
                        updateHandler.sendEmptyMessageDelayed(1, 0);
                        tagAdapter.notifyDataChanged();
                        // The sum counts the words with no separators. For example, sunset (6) and
                        // golden hour (11) give 17, so the tag layout stays; once the sum passes
                        // 30 the strip switches to the two-row horizontal grid.
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i1 = 0; i1 < selectedDetails.size(); i1++) {
                            stringBuffer.append(selectedDetails.get(i1).getShow_word());
                        }

                        if (stringBuffer.toString().length() > 30) {
                            historyRecycler.setLayoutManager(gridLayoutManager);
                        } else {
                            historyRecycler.setLayoutManager(tagLayoutManager);
                        }
                    }
                }
                return true;
            }
        });

        // The dialog takes the full screen width and three quarters of the height, so a screen
        // 2400 pixels tall gives a dialog 1800 pixels tall; the cast drops any fraction.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DeviceUtils.getScreenWidth();
        layoutParams.height = (int) (DeviceUtils.getScreenHeight() * 0.75);
        getWindow().setAttributes(layoutParams);
        // Taps outside no longer close the dialog; this call does not change how the back key
        // behaves.
        setCanceledOnTouchOutside(false);
    }

    public final void adjustParentMargin() {
        // 获取父布局
        ConstraintLayout parentLayout = findViewById(R.id.ll_parent);
        ImageUtils.createCornerDrawable((int) DeviceUtils.dpToPx(20));
    }

    /**
     * Needs to be set before the confirm button is tapped, because the confirm branch calls
     * onSelectionConfirmed on it directly.
     */
    public ResultCallback resultCallback;

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }

    /**
     * onTextConfirmed gets the raw edit text, and onSelectionConfirmed gets the live selection
     * list shared with the constructor's caller.
     */
    public interface ResultCallback {
        void onTextConfirmed(String text);

        void onSelectionConfirmed(List<DetailsInfo> selectedItems);
    }

    /**
     * Replaced by every message 1; it is null until the first one runs.
     */
    public TagAdapter<DetailsInfo> tagAdapter;
    /**
     * Index 0 is the custom tab, 1 is the common tab, and the passed tabs follow. TabAdapter
     * listeners capture positions, and nothing changes this list after the constructor.
     */
    public List<TabInfo> tabs = new ArrayList<>();
    /**
     * Every entry of every tab; it is filtered by label id into visibleDetails.
     */
    public List<DetailsInfo> allDetails = new ArrayList<>();
    /**
     * The current tab's entries in allDetails order. It is cleared and refilled in place, so
     * adapters built on it keep seeing the same list object.
     */
    public List<DetailsInfo> visibleDetails = new ArrayList<>();
    /**
     * Index into tabs of the highlighted tab; only TabAdapter changes it.
     */
    public int currentTabIndex = 0;
    public List<DetailsInfo> selectedDetails = new ArrayList<>();
    /**
     * Label id whose words show remove icons in edit mode; it is set when a manage button is
     * tapped.
     */
    public int currentLabelId = 0;


    /**
     * A Handler made without a Looper argument binds to the Looper of the thread that builds the
     * dialog, so messages from the random-word thread are handled there.
     */
    @SuppressLint("HandlerLeak")
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Builds a new TagAdapter over visibleDetails for each message, so every tag view
                // is inflated again and styled from the current editMode, currentLabelId and
                // selection.
                case 1:

                    tagAdapter = new TagAdapter<DetailsInfo>(visibleDetails) {
                        @Override
                        public View getView(FlowLayout parent, int position, DetailsInfo s) {
                            View view1 = inflater.inflate(R.layout.tv, tagFlowLayout, false);
                            // tagTextView is overwritten for each inflated view; after a rebuild
                            // it refers to the last tag built.
                            tagTextView = (TextView) view1.findViewById(R.id.tv);

                            ConstraintLayout cli_main = (ConstraintLayout) view1.findViewById(R.id.cli_main);
                            ImageView iv_icon = (ImageView) view1.findViewById(R.id.iv_icon);
                            ImageView iv_remove = (ImageView) view1.findViewById(R.id.iv);
                            // Deletes the word from storage. The current tab is found from the
                            // label id of the first visible entry: -1 means the custom list and
                            // any other value means the common list.
                            iv_remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!visibleDetails.isEmpty()) {
                                        // Edit mode is only turned on by a manage button, which
                                        // exists only in the two local tabs, and tab switches turn
                                        // it off, so in practice the else branch serves the common
                                        // tab.
                                        if (visibleDetails.get(0).getAnime_label_id() == -1) {
                                            String s = PrefsHelper.getInstance().getString("DetailsInfo_JSON");
                                            if (!TextUtils.isEmpty(s)) {
                                                Gson gson = new Gson();
                                                List<DetailsInfo> languages = gson.fromJson(s, new TypeToken<List<DetailsInfo>>() {
                                                }.getType());

                                                // Every stored entry with the same show word is
                                                // dropped, and i-- rechecks the index that the next
                                                // entry shifted into. For example, removing b from
                                                // [a, b, b] leaves [a].
                                                for (int i = 0; i < languages.size(); i++) {
                                                    if (languages.get(i).getShow_word().equals(visibleDetails.get(position).getShow_word())) {
                                                        languages.remove(i--);
                                                    }
                                                }
                                                String json = gson.toJson(languages);
                                                PrefsHelper.getInstance().putString("DetailsInfo_JSON", json);

                                                // allDetails is matched by show word alone across
                                                // all tabs, so an entry with the same word under
                                                // another label is removed from memory too. If the
                                                // preference is empty, nothing is removed at all.
                                                for (int i = 0; i < allDetails.size(); i++) {
                                                    if (allDetails.get(i).getShow_word().equals(visibleDetails.get(position).getShow_word())) {
                                                        allDetails.remove(i--);
                                                    }
                                                }
                                                // Refilters with -1 directly, since the custom tab
                                                // stays current.
                                                visibleDetails.clear();
                                                for (int i = 0; i < allDetails.size(); i++) {
                                                    if (allDetails.get(i).getAnime_label_id() == -1) {
                                                        visibleDetails.add(allDetails.get(i));
                                                    }
                                                }
                                                updateHandler.sendEmptyMessageDelayed(1, 0);
                                            }
                                        } else {
                                            String s = PrefsHelper.getInstance().getString("DetailsInfo_Use_JSON");
                                            if (!TextUtils.isEmpty(s)) {
                                                Gson gson = new Gson();
                                                List<DetailsInfo> languages = gson.fromJson(s, new TypeToken<List<DetailsInfo>>() {
                                                }.getType());

                                                for (int i = 0; i < languages.size(); i++) {
                                                    if (languages.get(i).getShow_word().equals(visibleDetails.get(position).getShow_word())) {
                                                        languages.remove(i--);
                                                    }
                                                }
                                                String json = gson.toJson(languages);
                                                PrefsHelper.getInstance().putString("DetailsInfo_Use_JSON", json);

                                                for (int i = 0; i < allDetails.size(); i++) {
                                                    if (allDetails.get(i).getShow_word().equals(visibleDetails.get(position).getShow_word())) {
                                                        allDetails.remove(i--);
                                                    }
                                                }
                                                visibleDetails.clear();
                                                for (int i = 0; i < allDetails.size(); i++) {
                                                    if (allDetails.get(i).getAnime_label_id() == -2) {
                                                        visibleDetails.add(allDetails.get(i));
                                                    }
                                                }
                                                updateHandler.sendEmptyMessageDelayed(1, 0);
                                            }
                                        }
                                    }
                                }
                            });

                            // There are three looks. The add button (id -1) gets the custom icon,
                            // a manage button (id -2) has an icon and colors that follow editMode,
                            // and ordinary words turn green when selected. Neither button ever
                            // shows a remove icon.
                            if (visibleDetails.get(position).getId() == -1) {
                                tagTextView.setPadding(12, 17, 23, 14);
                                iv_icon.setVisibility(View.VISIBLE);
                                iv_icon.setImageDrawable(context.getDrawable(R.mipmap.iv_library_custom));
                                tagTextView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.libraty_tv_color));
                                cli_main.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.item_details_bg4));
                                iv_remove.setVisibility(View.GONE);
                            } else if (visibleDetails.get(position).getId() == -2) {
                                tagTextView.setPadding(12, 17, 25, 17);
                                iv_icon.setVisibility(View.VISIBLE);
                                iv_remove.setVisibility(View.GONE);
                                if (editMode) {
                                    iv_icon.setImageDrawable(context.getDrawable(R.mipmap.iv_library_edit));
                                    tagTextView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.libraty_tv_color));
                                    cli_main.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.item_details_bg4));
                                } else {
                                    iv_icon.setImageDrawable(context.getDrawable(R.mipmap.iv_library_edit2));
                                    tagTextView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.blackD));
                                    cli_main.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.item_details_bg));
                                }
                            } else {
                                tagTextView.setPadding(23, 17, 23, 17);
                                iv_icon.setVisibility(View.GONE);
                                // Only words of the tab whose manage button was tapped get a
                                // remove icon.
                                if (editMode&&s.getAnime_label_id() == currentLabelId){
                                    iv_remove.setVisibility(View.VISIBLE);
                                }else {
                                    iv_remove.setVisibility(View.GONE);
                                }
                                if (selectedDetails.contains(visibleDetails.get(position))) {
                                    tagTextView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.green));
                                    cli_main.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.item_details_bg3));
                                } else {
                                    tagTextView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.blackD));
                                    cli_main.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.item_details_bg));
                                }
                            }
                            tagTextView.setText(s.getShow_word());
                            return view1;
                        }

                    };
                    tagFlowLayout.setAdapter(tagAdapter);
                    break;
                // Sent from the random-word thread. Setting the text also refreshes the character
                // counter through the watcher.
                case 2:
                    String content = (String) msg.obj;
                    messageEdit.setText(content);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Renders one label per entry of tabs, and the entry at currentTabIndex gets the white2
     * background.
     */
    public class TabAdapter extends RecyclerView.Adapter<TabHolder> {

        @NonNull
        @Override
        public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TabHolder(inflater.inflate(R.layout.recy_tab_item, parent, false));
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onBindViewHolder(TabHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.label.setText(tabs.get(position).getContent());
            if (currentTabIndex == position) {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.white2));
            } else {
                holder.label.setBackgroundColor(context.getResources().getColor(R.color.black9));
            }
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current tab again does nothing. A switch leaves edit mode,
                    // centers the tab, moves the highlight, refilters visibleDetails by the tab's
                    // id and posts a tag rebuild.
                    if (currentTabIndex != position) {
                        editMode = false;
                        tabLayoutManager.smoothScrollToCenter(tabRecycler, new RecyclerView.State(), currentTabIndex, position);
                        currentTabIndex = position;
                        TabAdapter.this.notifyDataSetChanged();
                        visibleDetails.clear();
                        for (int i = 0; i < allDetails.size(); i++) {
                            if (allDetails.get(i).getAnime_label_id() == tabs.get(position).getId()) {
                                visibleDetails.add(allDetails.get(i));
                            }
                        }
                        updateHandler.sendEmptyMessageDelayed(1, 0);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

    }

    public class TabHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public TabHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Shows each selected word as a chip with a remove icon, plus one trailing add-to-common chip
     * whenever anything is selected.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {

        @NonNull
        @Override
        public LableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LableHolder(inflater.inflate(R.layout.item_paintings_library, parent, false));
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") int position) {
            // Position selectedDetails.size() is the trailing chip that getItemCount adds.
            if (position == selectedDetails.size()) {
                holder.removeIcon.setVisibility(View.GONE);
                holder.labelView.setText("添加常用");
                holder.labelView.setTextColor(context.getResources().getColor(R.color.white3));
                holder.labelView.setBackground(context.getResources().getDrawable(R.drawable.item_details_bg5));
            } else {
                holder.removeIcon.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(context.getResources().getColor(R.color.black));
                holder.labelView.setBackground(context.getResources().getDrawable(R.drawable.item_details_bg2));
                holder.labelView.setText(selectedDetails.get(position).getShow_word());
            }
            holder.labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the selected words with commas and no leading comma, so cat and dog
                    // give "cat,dog". That string is saved as one entry with label -2 in the
                    // common list.
                    if (position == selectedDetails.size()) {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < selectedDetails.size(); i++) {
                            if (i == selectedDetails.size() - 1) {
                                stringBuffer.append(selectedDetails.get(i).getShow_word());
                            } else {
                                stringBuffer.append(selectedDetails.get(i).getShow_word() + ",");
                            }
                        }
                        DetailsInfo detailsInfo1 = new DetailsInfo(stringBuffer.toString(), 0, -2, stringBuffer.toString());
                        String s = PrefsHelper.getInstance().getString("DetailsInfo_Use_JSON");
                        List<DetailsInfo> newList = new ArrayList<>();
                        // Like the custom-word path, the new set goes to the front of the saved
                        // list and the end of allDetails. The visible tag list is not refiltered
                        // here, so the set appears in the common tab the next time it is filtered.
                        if (TextUtils.isEmpty(s)) {
                            newList.add(detailsInfo1);
                            allDetails.add(new DetailsInfo(stringBuffer.toString(), 0, -2, stringBuffer.toString()));
                            Gson gson = new Gson();
                            String json = gson.toJson(newList);
                            PrefsHelper.getInstance().putString("DetailsInfo_Use_JSON", json);
                        } else {
                            Gson gson = new Gson();
                            List<DetailsInfo> details = gson.fromJson(s, new TypeToken<List<DetailsInfo>>() {
                            }.getType());
                            allDetails.add(detailsInfo1);
                            details.add(0, detailsInfo1);
                            String json = gson.toJson(details);
                            PrefsHelper.getInstance().putString("DetailsInfo_Use_JSON", json);
                        }
                        ToastUtils.showToastInApp("添加成功");
                    }
                }
            });
            holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // replaceAll drops every ",word" that ends at a comma or the end of the
                    // text, unlike deselecting a tag, which drops only the last one.
                    if (messageEdit.getText().toString().contains("," + selectedDetails.get(position).getShow_word())) {
                        messageEdit.setText(messageEdit.getText().toString().replaceAll(Pattern.quote("," + selectedDetails.get(position).getShow_word()) + "(?=,|$)", ""));
                    }
                    // remove(Object) drops the first equal entry. notifyDataSetChanged then
                    // rebinds every chip, so the positions captured by their listeners match the
                    // shorter list.
                    selectedDetails.remove(selectedDetails.get(position));
                    notifyDataSetChanged();
                    // This only hides the strip, because removing an item can only leave the list
                    // empty, never make an empty list non-empty.
                    if (selectedDetails.size() == 0) {
                        emptyHint.setVisibility(View.VISIBLE);
                        historyRecycler.setVisibility(View.GONE);
                    }
                    updateHandler.sendEmptyMessageDelayed(1, 0);
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i1 = 0; i1 < selectedDetails.size(); i1++) {
                        stringBuffer.append(selectedDetails.get(i1).getShow_word());
                    }

                    // The same 30-character rule as in tag selection chooses between the grid and
                    // the tag layout.
                    if (stringBuffer.toString().length() > 30) {
                        historyRecycler.setLayoutManager(gridLayoutManager);
                    } else {
                        historyRecycler.setLayoutManager(tagLayoutManager);
                    }
                }
            });
        }

        /**
         * Returns zero when nothing is selected, so the add-to-common chip never appears alone;
         * otherwise it adds one extra slot for that chip.
         */
        @Override
        public int getItemCount() {
            if (!selectedDetails.isEmpty()) {
                return selectedDetails.size() + 1;
            } else {
                return selectedDetails.size();
            }
        }

    }

    public class LableHolder extends RecyclerView.ViewHolder {

        public ImageView removeIcon;
        public TextView labelView;

        public LableHolder(View itemView) {
            super(itemView);
            removeIcon = itemView.findViewById(R.id.iv);
            labelView = itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Works only after construction, because initViews assigns messageEdit. setText fires the
     * watcher, so the character counter follows.
     */
    public void setMessageText(String s) {
        messageEdit.setText(s);
    }
}
