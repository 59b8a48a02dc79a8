/*
 * Lets the user pick the app's display language from a list and stores the choice as a string
 * preference under "KEY_STR_LANGUAGE". LanguageAdapter reads that preference once to decide which
 * row shows the check icon, and it builds each row from languageNames, using a string read with
 * the system locale for row 0. Tapping a row maps its position through languageCodes to a
 * preference string, saves it, sets the display name as the activity result, broadcasts
 * LANGUAGE_CHANGED_ACTION and closes the screen. Row position, languageCodes entry and
 * selectedIndex share one numbering, where 0 means follow the system language.
 */
package com.obvetro.meitubao.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.PrefsHelper;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The action string is built from the class name, so receivers should match it through this
     * constant rather than a literal.
     */
    public static final String LANGUAGE_CHANGED_ACTION =
            LanguageActivity.class.getName() + ".ACTION_LAN_CHANGED";

    /**
     * The list shows one row per entry here. The first entry is never displayed, because row 0
     * shows the system-language string instead.
     */
    public final static String[] languageNames = new String[]{"", "简体中文", "繁體中文", "English",
            "日本語","한국어"
    };
    /**
     * Each entry equals its own index, so languageCodes[position] is the position itself and can
     * be compared directly with selectedIndex.
     */
    public final static int[] languageCodes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9 ,10,11,12,13, 14,15,16};


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }


    /**
     * Holds the two views of a row, stored as the row view's tag, so a recycled row can be
     * refilled without calling findViewById again.
     */
    public class LanguageViewHolder {
        private TextView getTitleView() {
            return titleView;
        }

        private void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        private ImageView getIconView() {
            return iconView;
        }

        private void setIconView(ImageView iconView) {
            this.iconView = iconView;
        }

        public TextView titleView;
        public ImageView iconView;
    }

    public class LanguageAdapter extends BaseAdapter {

        public int selectedIndex = 0;
        public Bitmap selectedIcon;

        public LanguageAdapter() {
            // The check icon is tinted once with the default color and shared by the ImageView of
            // every row.
            selectedIcon = ImageUtils.createTintedResourceBitmap(R.mipmap.icon_ok, ColorUtil.getDefaultColor());
            //获取已选择的语言

            final String language = PrefsHelper.getInstance().getString("KEY_STR_LANGUAGE");

           // Maps the stored preference string to a row index, using the same strings the click
           // handler writes. A stored "KOREAN" selects index 5, while "System_Language" or any
           // unrecognized value falls to index 0.
           if (language.equals("Simple_Chinese")) {
                selectedIndex = 1;
            } else if (language.equals("Tradition_Chinese")) {
                selectedIndex = 2;
            } else if (language.equals("English")) {
                selectedIndex = 3;
            }else if (language.equals("JAPANESE")){
               selectedIndex = 4;
            }else if (language.equals("KOREAN")){
               selectedIndex = 5;
            }else if (language.equals("HINDI")){
                selectedIndex = 6;
            }else if (language.equals("FRENCH")){
                selectedIndex = 7;
            }else if (language.equals("THAI")){
                selectedIndex = 8;
            }else if (language.equals("Spanish")){
                selectedIndex = 9;
            }else if (language.equals("German")){
                selectedIndex = 10;
            }else if (language.equals("Italian")){
                selectedIndex = 11;
            }else if (language.equals("Vietnamese")){
                selectedIndex = 12;
            }else if (language.equals("dansk")){
                selectedIndex = 13;
            }else if (language.equals("Finnish")){
                selectedIndex = 14;
            }else if (language.equals("Urdu")){
                selectedIndex = 15;
            }else if (language.equals("Arabic")){
               selectedIndex = 16;
            } else {
                selectedIndex = 0;
            }
        }

        @Override
        public int getCount() {
            // The row count follows languageNames, so adding a language needs a name here as well
            // as a code and the preference-string mappings.
            return languageNames.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects or stable ids are needed, since rows are built straight from the
            // static arrays by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on each call but replaced by the tagged one when convertView
            // is recycled. Only newly inflated rows set the text size and icon bitmap, because
            // recycled rows already carry them.
            LanguageViewHolder holder = new LanguageViewHolder();
            View root;
            if (convertView == null) {
                root = View.inflate(LanguageActivity.this, R.layout.listview_yuyan, null);
                holder.setTitleView((TextView) root.findViewById(R.id.tv_yuyan));
                holder.setIconView((ImageView) root.findViewById(R.id.iv_selected));
                DeviceUtils.setTextSizeSp(holder.getTitleView(), 2.8f);
                holder.getIconView().setImageBitmap(selectedIcon);
                root.setTag(holder);
            } else {
                root = convertView;
                holder = (LanguageViewHolder) root.getTag();
            }

            // The listener is reinstalled on every bind because the anonymous class captures
            // position, and a recycled row may now stand for a different position.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each case records the new selection and writes the matching preference
                    // string, the inverse of the mapping in the constructor.
                    switch (languageCodes[position]) {
                        case 0:
                            selectedIndex = 0;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "System_Language");
                            break;
                        case 1:
                            selectedIndex = 1;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "Simple_Chinese");
                            break;
                        case 2:
                            selectedIndex = 2;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "Tradition_Chinese");
                            break;
                        case 3:
                            selectedIndex = 3;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "English");
                            break;
                        case 4:
                            selectedIndex = 4;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "JAPANESE");
                            break;
                        case 5:
                            selectedIndex = 5;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "KOREAN");
                            break;
                        case 6:
                            selectedIndex = 6;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "HINDI");
                            break;
                        case 7:
                            selectedIndex = 7;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "FRENCH");
                            break;
                        case 8:
                            selectedIndex = 8;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "THAI");
                            break;
                        case 9:
                            selectedIndex = 9;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "Spanish");
                            break;
                        case 10:
                            selectedIndex = 10;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "German");
                            break;
                        case 11:
                            selectedIndex = 11;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "Italian");
                            break;
                        case 12:
                            selectedIndex = 12;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "Vietnamese");
                            break;
                        case 13:
                            selectedIndex = 13;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "dansk");
                            break;
                        case 14:
                            selectedIndex = 14;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "Finnish");
                            break;
                        case 15:
                            selectedIndex = 15;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "Urdu");
                            break;
                        case 16:
                            selectedIndex = 16;
                            PrefsHelper.getInstance().putString("KEY_STR_LANGUAGE", "Arabic");
                            break;
                    }

                    // Refreshes the check icons before the screen closes.
                    notifyDataSetChanged();
                    // Reuses the launching intent as the result data. The "yuyan" extra carries
                    // the display name: position 3 returns "English", while position 0 returns the
                    // system-locale string rather than the empty first name.
                    Intent i = getIntent();
                    i.putExtra("yuyan", position == 0 ? DeviceUtils.getStringWithSystemLocale(LanguageActivity.this,
                            R.string.lan_system_language) : languageNames[position]);
                    setResult(Activity.RESULT_OK, i);
                    // The broadcast goes out on every pick, even when the same language is chosen
                    // again.
                    Intent intent2 = new Intent(LANGUAGE_CHANGED_ACTION);
                    sendBroadcast(intent2);
                    finish();
                }
            });

            if (position == 0) {
                holder.getTitleView().setText(DeviceUtils.getStringWithSystemLocale(LanguageActivity.this, R.string.lan_system_language));
            } else {
                holder.getTitleView().setText(languageNames[position]);
            }

            // Only the row whose code matches selectedIndex shows the icon. The others use
            // INVISIBLE rather than GONE, so every row keeps the same layout.
            holder.getIconView().setVisibility(languageCodes[position] == selectedIndex ?
                    View.VISIBLE : View.INVISIBLE);

            return root;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyan);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_title);
        // Colors the status bar with the same default color used to tint the check icon.
        DeviceUtils.setTransparentStatusBar(this, true, ColorUtil.getDefaultColor());

        TextView title = (TextView) findViewById(R.id.tv_title);
        LinearLayout lin = (LinearLayout) findViewById(R.id.ll_back);
        lin.setOnClickListener(this);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

        // EnvUtils styles the title bar from these views, while back clicks are handled through
        // the ll_back container registered above.
        EnvUtils.setupTitleBar(this, layout, title, null, iv_back);
        LanguageAdapter adapter = new LanguageAdapter();
        ListView listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(adapter);
    }


}
