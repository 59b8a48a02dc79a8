/*
 * Builds a centered dialog where the user writes a music description, picks style words to append
 * to it, and toggles a pure-music switch before handing both back to AIMusicActivity. Style groups
 * come from a JSON list in the session cache, extended with two fixed groups. They are shown as a
 * horizontal row of group labels above a wrapping list of the selected group's words. Tapping a
 * label changes the shared selectedIndex and swaps the words shown below, and tapping a word
 * appends it to the text. A character counter follows every edit, and confirming passes the text
 * and switch state to fillFromDraft before dismissing.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIMusicStyleInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.activity.AIMusicActivity;

import java.util.ArrayList;
import java.util.List;

public class AIMusicDescDialog extends Dialog implements View.OnClickListener {
    public TextView lengthText;//字数统计的TextView
    public com.alex.alexswitch.ISwitch pureMusicSwitch;//纯音乐的switch
    public ImageView closeButton;//关闭按钮
    public Button okButton;//确认按钮
    public EditText etDesc;//文本编辑框
    public RecyclerView labelList;//水平的label列表
    public RecyclerView styleList;//风格列表
    /**
     * Style groups in label order: the cached groups first, then the two added in loadStyles. Both
     * adapters index into this list.
     */
    public List<AIMusicStyleInfo> styleInfos = null;
    /**
     * Index of the highlighted label. It starts at 0 to match the first group's words, which
     * initViews loads into the style list.
     */
    public int selectedIndex = 0;
    public LayoutInflater inflater;
    public AIMusicActivity activity;
    public StyleTagAdapter styleAdapter;

    /**
     * The steps run in a fixed order: setupWindow sets the content view that initViews searches,
     * and loadStyles must fill styleInfos before initViews reads its first element.
     */
    public AIMusicDescDialog(@NonNull AIMusicActivity context) {
        super(context);
        activity = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupWindow();
        loadStyles();
        initViews();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    public final void loadStyles() {
        String stylesJson = SessionState.sessionCache.get("ai_music_style");
        Gson gson = new Gson();
        // Parses the cached JSON array stored under the ai_music_style key into group objects,
        // each with a title and a list of style words.
        styleInfos = gson.fromJson(stylesJson, new TypeToken<List<AIMusicStyleInfo>>() {
        }.getType());

        // Appends a voice group with male and female options after the cached groups, so its label
        // follows theirs.
        AIMusicStyleInfo item1 = new AIMusicStyleInfo();
        List<String> style1 = new ArrayList<>();
        style1.add("男声");
        style1.add("女声");
        item1.setTitle("音色");
        item1.setStyle(style1);
        styleInfos.add(item1);

        // Appends a language group as the last label; its eight language and accent choices are
        // added to the description like any other style word.
        AIMusicStyleInfo item2 = new AIMusicStyleInfo();
        List<String> style2 = new ArrayList<>();
        style2.add("中文");
        style2.add("中文（台湾腔）");
        style2.add("粤语");
        style2.add("英语");
        style2.add("韩语");
        style2.add("日语");
        style2.add("俄语");
        style2.add("法语");
        item2.setTitle("语言");
        item2.setStyle(style2);
        styleInfos.add(item2);
    }

    /**
     * 初始化窗口
     */
    public final void setupWindow() {
        Window window = getWindow();
        // This must come before setContentView, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.dialog_aimusic_linggan);
        window.setGravity(Gravity.CENTER);
        // Alpha 0 makes the window background fully transparent, so only the layout's own shapes
        // show.
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 96% of the screen, e.g. (int)(1080 * 0.96) = 1036 px on a 1080 px screen. The y
        // offset of -60 lifts the centered dialog 60 px above the middle.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.96);
        params.y = -60;
        window.setAttributes(params);
        params.dimAmount = 0.7f;

        // Touches outside do not close the dialog, so the close and confirm buttons handled in
        // onClick are the way out.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        //编辑框
        etDesc = (EditText) findViewById(R.id.et_miaoshuci1);
        pureMusicSwitch = (ISwitch) findViewById(R.id.switch_chunyinyue_linggan);

        //字数统计
        lengthText = (TextView) findViewById(R.id.tv_lenth);

        //label
        labelList = (RecyclerView) findViewById(R.id.rv_lable);
        // Group labels scroll horizontally in a single row, one per entry of styleInfos.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        labelList.setLayoutManager(layoutManager);
        LabelAdapter labelAdapter = new LabelAdapter();
        labelList.setAdapter(labelAdapter);

        //风格
        styleList = (RecyclerView) findViewById(R.id.rv_style);
        // Style words use a flexbox layout manager so chips of different widths flow across lines.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(activity);
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setJustifyContent(0);
        styleList.setLayoutManager(flexboxLayoutManager);
        styleAdapter = new StyleTagAdapter();
        styleList.setAdapter(styleAdapter);
        // Shows the first group's words to match selectedIndex 0. After loadStyles returns, the
        // list holds at least its two added groups, so index 0 exists.
        styleAdapter.setTags(styleInfos.get(0).getStyle());

        //右上角关闭
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        //确认按钮
        okButton = (Button) findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);

        // Keeps the counter in step with every edit, including typing, style-word appends and
        // setText.
        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                //监听到字数改变时判断是否超过最大值
                if (length > 1000) {
                    length = 1000;
                }
                lengthText.setText(length + "/1000");
            }
        });
    }

    /**
     * 显示时预填文字信息
     *
     * @param description 文字描述
     * @param pureMusic   是否设置纯音乐
     */
    public void showWithContent(String description, boolean pureMusic) {
        // The dialog is shown first and then filled. setText fires the text watcher, which writes
        // the same count that the lines below set.
        show();
        etDesc.setText(description);
        int length = description.length();
        //判断是否超过最大值
        if (length > 1000) {
            // Same 1000 cap as the watcher, so a prefilled text of 1500 characters shows
            // 1000/1000.
            length = 1000;
        }
        lengthText.setText(length + "/1000");
        // Sets the switch from the caller's value, so confirming without touching it returns the
        // same state.
        pureMusicSwitch.setIsOpen(pureMusic);
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent; only one can match because each view has its own id.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
        if (v.getId() == R.id.bt_ok) {
            //将文字描述和纯音乐开关状态交给页面
            if (activity != null) {
                // Hands the current text and switch state back to the activity before closing. The
                // null check guards only this call, and dismiss runs either way.
                activity.fillFromDraft(etDesc.getText().toString(), pureMusicSwitch.getIsOpen());
            }
            dismiss();
        }
    }

    public class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {
        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelViewHolder(inflater.inflate(R.layout.item_aimusic_lable, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            // Each label row shows the title of the group at the same index in styleInfos.
            AIMusicStyleInfo item = styleInfos.get(position);
            holder.title.setText(item.getTitle());
            // The selected label gets the white2 background, and every other label gets black9.
            if (selectedIndex == position) {
                holder.title.setBackgroundColor(activity.getResources().getColor(R.color.white2));
            } else {
                holder.title.setBackgroundColor(activity.getResources().getColor(R.color.black9));
            }
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label that is already selected does nothing. Otherwise every row
                    // is rebound so the old label loses its highlight, and the style list switches
                    // to the tapped group's words.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                        styleAdapter.setTags(styleInfos.get(position).getStyle());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero rows while styleInfos is null.
            if (styleInfos == null) {
                return 0;
            } else {
                return styleInfos.size();
            }
        }
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv);
        }
    }

    public class StyleTagAdapter extends RecyclerView.Adapter<StyleViewHolder> {
        public List<String> tags = null;

        /**
         * Keeps a reference to the given group's own list, not a copy, and rebinds every row.
         */
        public void setTags(List<String> tags) {
            this.tags = tags;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StyleViewHolder(inflater.inflate(R.layout.item_aimusic_style, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
            // The click handler captures this word, so each chip appends its own text.
            String str = tags.get(position);
            holder.title.setText(str);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //把点击的风格追加到输入框，前面没有逗号时先补一个
                    String old = etDesc.getText().toString();
                    // Appends without a separator when the box is empty or already ends in an
                    // ASCII or full-width comma; otherwise a full-width comma goes first. For
                    // example, "A" plus "B" gives "A，B", while "A," plus "B" gives "A,B".
                    if (TextUtils.isEmpty(old) || old.endsWith(",") || old.endsWith("，")) {
                        etDesc.append(str);
                    } else {
                        etDesc.append("，" + str);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until setTags supplies a list.
            if (tags == null) {
                return 0;
            } else {
                return tags.size();
            }
        }
    }

    public class StyleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public StyleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv);
        }
    }
}
