/*
 * Shows a tabbed screen of AI portrait templates. onCreate binds the views, creates a main-thread
 * handler and then starts a background fetch. The worker downloads the template JSON, parses it
 * with Gson, stores the full list in SessionState and groups it by style. It sends the grouped
 * lists to the main thread in a Message tagged with messageCode. handleMessage passes them through
 * applyTemplates to setupViewPager, which builds one ProtrayTemplateFragment page and one styled
 * tab per list.
 */
package com.obvetro.meitubao.view.activity.restore.portray;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.fragment.ProtrayTemplateFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProtrayActivity extends BaseActivity {

    /**
     * Tag that lets handleMessage pick out the template result among messages on uiHandler;
     * loadTemplates sets the same value.
     */
    public final int messageCode = 10;

    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public Handler uiHandler;

    public final void initViews(){
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("AI写真");

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewPager);
        // Keeps one page on each side of the visible one alive, so swiping to a neighbouring tab
        // doesn't recreate its fragment.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * templates.get(0) is the full list and each later entry holds the templates of one style; the
     * adapter makes a page per entry and the mediator a tab per entry, so pages and tabs line up
     * by index.
     */
    public final void setupViewPager(final List<List<WordArtBean>> templates) {
        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return new ProtrayTemplateFragment(templates.get(position)); // Crear un nuevo fragmento para cada posición
            }

            @Override
            public int getItemCount() {
                return templates.size(); // Total de pestañas
            }
        };

        viewPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                TextView textView = new TextView(ProtrayActivity.this);

                // Selected tabs use the theme colour and all others black; the empty state set
                // comes last because ColorStateList uses the first set that matches.
                int[][] states = new int[][]{
                        new int[] {android.R.attr.state_selected},
                        new int[] {}
                };

                int[] colors = new int[]{
                        ProtrayActivity.this.getResources().getColor(R.color.theme),
                        ProtrayActivity.this.getResources().getColor(R.color.black)
                };
                ColorStateList myList = new ColorStateList(states,colors);

                textView.setTextColor(myList);
                textView.setGravity(Gravity.CENTER);
                if(position == 0)
                {
                    textView.setText("全部");
                }else
                {
                    // Each style group is created with its first template already in it, so get(0)
                    // exists and its style names the whole tab.
                    textView.setText(templates.get(position).get(0).style);
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setSingleLine();
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                tab.setCustomView(textView);
            }
        }).attach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_protray);
        initViews();
        // The handler must exist before loadTemplates starts, because the worker thread reads
        // uiHandler to post its result.
        initHandler();
        loadTemplates();
    }

    public final void initHandler(){
        // Bound to the main looper so handleMessage and posted runnables run on the UI thread even
        // though the pool thread sends them.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if(msg.what == messageCode)
                {
                    // loadTemplates puts a List<List<WordArtBean>> in obj for this what value,
                    // which is why this unchecked cast holds.
                    List<List<WordArtBean>> list = (List<List<WordArtBean>>) msg.obj;
                    applyTemplates(ProtrayActivity.this, list);
                }
            }
        };
    }

    public final void loadTemplates(){
        // Fetching and parsing run on a pool thread; results reach the views only through
        // uiHandler.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String templates = MeituApi.getInstance().getWordArtTemplate("写真");
                    //全部
                    Gson gson = new Gson();
                    List<WordArtBean> resultList = gson.fromJson(templates, new TypeToken<List<WordArtBean>>(){}.getType());
                    SessionState.wordArtList = resultList;
                    // mapstr maps each style to its group, while wordArtModels keeps the groups in
                    // order of first appearance after the full list; styles A, B, A give [all
                    // three], [A, A], [B].
                    HashMap<String,List<WordArtBean>> mapstr = new HashMap<>();
                    List<List<WordArtBean>> wordArtModels = new ArrayList<>();
                    wordArtModels.add(resultList);
                    for (WordArtBean value: resultList) {
                        // Templates with an empty or null style appear only in the full list at
                        // index 0 and get no tab of their own.
                        if (!TextUtils.isEmpty(value.style))
                        {
                            if(mapstr.containsKey(value.style))
                            {
                                // This is the same list object already added to wordArtModels, so
                                // appending here also fills that tab's list.
                                List<WordArtBean> temp = mapstr.get(value.style);
                                if(temp ==null)
                                {
                                    temp = new ArrayList<>();
                                }
                                temp.add(value);
                            }
                            else
                            {
                                List<WordArtBean> temp = new ArrayList<>();
                                temp.add(value);
                                mapstr.put(value.style,temp);
                                wordArtModels.add(temp);
                            }
                        }
                    }
                    // When AppException is thrown no templates are sent, so no tabs are set up; a
                    // toast reports the error instead.
                    Message msg = getHandler(ProtrayActivity.this).obtainMessage();
                    msg.what = messageCode;
                    msg.obj = wordArtModels;
                    getHandler(ProtrayActivity.this).sendMessage(msg);

                } catch (AppException e) {
                    // The message is copied into a final local so the posted runnable can read it
                    // on the main thread; an empty message falls back to the default text.
                    final String err = e.getMessage();
                    getHandler(ProtrayActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), TextUtils.isEmpty(err) ? "加载失败" : err, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * Called from handleMessage on the main thread, which setupViewPager needs because it sets the
     * adapter and tabs.
     */
    public static void applyTemplates(ProtrayActivity activity, List<List<WordArtBean>> wordArtModels) {
        activity.setupViewPager(wordArtModels);

    }

    public static Handler getHandler(ProtrayActivity activity) {
        return activity.uiHandler;
    }
}
