/*
 * Runs the first-launch guide, a pager of pages whose next button steps through them and, past the
 * last page, opens the next screen and closes the guide. setupViewPager chooses a four-page
 * cartoon set or a six-page background set. The choice uses the install channel, the current
 * user's sub-channel and a feature map cached in SessionState. setupViewPager then installs a
 * custom scroller, the adapter and a logging page listener. The page views are built once, reused
 * by the adapter and released in onDestroy.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.view.GuidePageView;
import com.obvetro.meitubao.view.ui.view.NoScrollViewPager;
import com.obvetro.meitubao.view.ui.view.PagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    public NoScrollViewPager viewPager;
    /**
     * Pre-built page views. The adapter adds and removes these same instances, so the pager never
     * creates views of its own.
     */
    public List<GuidePageView> pages = new ArrayList<GuidePageView>();
    public Handler handler;

    public final void addCartoonPages() {
        // Pages receive 0 to 3 in turn, matching their place in pages, plus the set size 4. The
        // activity is passed in, and its onClick handles bt_next.
        GuidePageView page1 = new GuidePageView(this, "", this, 0,false,4);
        page1.setBitmap(R.drawable.viewpager_cartoon_1);
        GuidePageView page2 = new GuidePageView(this, "", this, 1,false,4);
        page2.setBitmap(R.drawable.viewpager_cartoon_2);

        GuidePageView page3 = new GuidePageView(this, "", this, 2,false,4);
        page3.setBitmap(R.drawable.viewpager_cartoon_3);

        GuidePageView page4 = new GuidePageView(this, "", this, 3,false,4);
        page4.setBitmap(R.drawable.viewpager_cartoon_4);

        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        pages.add(page4);
    }

    public final void addBackgroundPages() {
        GuidePageView page1 = new GuidePageView(this, "", this, 0,false,6);
        page1.setBitmap(R.drawable.viewpager_bg_1);
        GuidePageView page2 = new GuidePageView(this, "", this, 1,false,6);
        page2.setBitmap(R.drawable.viewpager_bg_2);

        GuidePageView page3 = new GuidePageView(this, "", this, 2,false,6);
        page3.setBitmap(R.drawable.viewpager_bg_3);

        GuidePageView page4 = new GuidePageView(this, "", this, 3,false,6);
        page4.setBitmap(R.drawable.viewpager_bg_4);
        GuidePageView page5 = new GuidePageView(this, "", this, 4,false,6);
        page5.setBitmap(R.drawable.viewpager_bg_5);
        GuidePageView page6 = new GuidePageView(this, "", this, 5,false,6);
        page6.setBitmap(R.drawable.viewpager_bg_6);

        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        pages.add(page4);
        pages.add(page5);
        pages.add(page6);
    }

    public final void setupViewPager() {
        String channel = AppTu.getInstance().getChannel();
        String features = SessionState.sessionCache.get("MEITU_ENTER_DEFAULT_FEATURE");
        boolean enterCartoon = false;
        boolean isChangeChannel = true;
        // Only the "toutiao" channel can lead to the cartoon pages; every other channel gets the
        // background set.
        if (!channel.equals("toutiao")) {
            isChangeChannel = false;
        }
        if (isChangeChannel && !TextUtils.isEmpty(UserSessionManager.getCurrentUser().getRegSubChannel())
                && !TextUtils.isEmpty(features)) {
            try {
                // features is a JSON object mapping keys to string arrays. The cartoon set is
                // chosen when the "cartoon" array holds a non-empty string contained in the user's
                // sub-channel; for example, {"cartoon":["ab"]} with sub-channel "x_ab" matches.
                JSONObject object = new JSONObject(features);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    JSONArray array = object.optJSONArray(next);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String str = array.optString(i);
                            if (!TextUtils.isEmpty(str) && UserSessionManager.getCurrentUser().getRegSubChannel().contains(str) && next.equals("cartoon")) {
                                enterCartoon = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                addBackgroundPages();
            }
        }
        if (enterCartoon) {
            addCartoonPages();
        } else {
            addBackgroundPages();
        }

        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // Runs after viewPager is found and before the adapter is set, since it writes into that
        // pager instance.
        replaceScroller();
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                DebugLog.error("onPageScrolled = " + position);
            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.error("onPageSelected = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                DebugLog.error("onPageScrollStateChanged = " + state);

            }
        });
        // The visit is reported on a pool thread and any failure is ignored, so reporting never
        // blocks or breaks the guide.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MeituApi.getInstance().reportFunctionClick("进入欢迎页");
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When launched on top of an existing task the guide closes at once, so it only shows as
        // the task root.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.act_guide);
        setupViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                // Advances one page. For example, with 6 pages on index 5, c becomes 6, which
                // reaches the count, so the guide hands off instead of paging.
                int c = viewPager.getCurrentItem();
                c++;
                if (c >= viewPager.getAdapter().getCount()) {
                    String channel = AppTu.getInstance().getChannel();
                    // The "share" channel goes to RecommendationCodeActivity after finishing any
                    // running instance of it. Other channels go to HomeActivity, also flagged as a
                    // new user. Both mark first install.
                    if (channel.equals("share")) {
                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.RecommendationCodeActivity");
                        Intent i = new Intent(this, RecommendationCodeActivity.class);
                        i.putExtra("extra_is_first_install", true);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(this, HomeActivity.class);
                        i.putExtra("extra_is_first_install", true);
                        i.putExtra("isNewUser", true);
                        startActivity(i);
                    }
                    finish();
                } else {
                    viewPager.setCurrentItem(c);
                }
                break;
        }
    }

    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }
    }

    // Swaps ViewPager's private scroller for a custom one via reflection
    public final void replaceScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            PagerScroller scroller = new PagerScroller(
                    viewPager.getContext());
            // Any reflection failure is swallowed, and the pager keeps its default scroller.
            field.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }


    /**
     * 记录退出时的时间
     */
    public long lastBackTime  = 0;

    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        // A second press within 3000 ms exits. For example, presses 2000 ms apart finish the
        // activity, while presses 3500 ms apart just show the toast again. lastBackTime starts at
        // 0, so the first press always shows the toast.
        if (curTime - lastBackTime >= 3000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackTime = curTime;
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When onCreate returned early as non-root, pages is empty and this loop does nothing.
        for (GuidePageView page : pages) {
            page.release();
        }
        if (handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }
        System.gc();
    }

    public static List getPages(GuideActivity account) {
        return account.pages;
    }
}
