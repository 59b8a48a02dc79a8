/*
 * Bottom tab bar for HomeActivity that swaps which fragment the activity shows in its
 * R.id.framlayout container. Taps and outside calls go through selectTab. It creates each tab's
 * fragment on first use and passes it to showFragment, which hides the previous fragment and adds
 * or shows the new one. It then sets the four highlights, selectedPosition and the gallery
 * fragment's visibility flag. The home tab has two fragment variants, chosen by the saved
 * HOME_SHOW_NEW preference, and the refresh, update, reload, pause and resume methods forward to
 * whichever fragments exist and skip the null ones.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebouncedClickListener;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ViewAnimUtil;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.fragment.BaseFragment;
import com.obvetro.meitubao.view.fragment.HistoryFragment2;
import com.obvetro.meitubao.view.fragment.HomeFragmentNew;
import com.obvetro.meitubao.view.fragment.HomeStaggerdFragment;
import com.obvetro.meitubao.view.fragment.ToolboxFragment;
import com.obvetro.meitubao.view.fragment.UserFragment;
import com.obvetro.util.FragmentLoadUtil;
import com.obvetro.util.FragmentViewUtils;

/**
 * Serves as the stagger feed's SwitchListener and as the new home fragment's RefreshCallback, so
 * either home variant can make the bar swap to the other.
 */
public class HomeTabView extends FrameLayout implements View.OnClickListener, HomeStaggerdFragment.SwitchListener, HomeFragmentNew.RefreshCallback {
    /**
     * Cast from the constructor's context, so the view must be inflated with a HomeActivity
     * context or construction throws ClassCastException; that activity's support FragmentManager
     * hosts every tab fragment.
     */
    public HomeActivity activity;
    public HomeTabItem homeTab;

    public HomeTabItem historyTab;
    public HomeTabItem userTab;
    public HomeTabItem drawTab;
    /**
     * Last item passed to selectTab, and selecting it again returns early. While the new home
     * variant is shown it holds newHomeTab, not homeTab, even though homeTab is the one drawn
     * highlighted.
     */
    public HomeTabItem currentTab;
    /**
     * Fragment that showFragment hides before it shows the next one.
     */
    public BaseFragment currentFragment;
    public boolean isNewUser = false;//是否为新用户
    public ImageView addButton;
    public ImageView fingerImage;
    public Controller guideController;
    /**
     * 0 for either home variant, 1 for tools, 2 for the gallery and 3 for the user page;
     * getCurrentFragment maps it back to a fragment.
     */
    public int selectedPosition = 0; // 记录当前选中的位置
    public HomeStaggerdFragment staggerFragment;//首页瀑布流
    public HomeFragmentNew homeFragmentNew;
    /**
     * Built in code and never added to the layout; selectTab compares against it to know it must
     * show HomeFragmentNew.
     */
    public HomeTabItem newHomeTab;
    /**
     * These three, like both home fragments, stay null until selectTab first visits their tab.
     */
    public BaseFragment drawFragment;
    public BaseFragment historyFragment;
    public BaseFragment userFragment;

    public HomeTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        activity = (HomeActivity) context;

        LayoutInflater.from(context).inflate(R.layout.view_home_tab, this);
        addButton = findViewById(R.id.iv_add);
        homeTab = findViewById(R.id.item_home);
        newHomeTab = new HomeTabItem(context, null);
        historyTab = findViewById(R.id.item_history);
        userTab = findViewById(R.id.item_user);

        homeTab.setContent(R.drawable.tab_icon_home, "首页");
        historyTab.setContent(R.drawable.tab_icon_history, "画廊");
        drawTab = findViewById(R.id.item_draw);
        drawTab.setContent(R.drawable.tab_icon_more, "工具");
        userTab.setContent(R.drawable.tab_icon_user, "我的");
        fingerImage = findViewById(R.id.iv_finger);
        homeTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
        drawTab.setOnClickListener(this);

        findViewById(R.id.iv_add).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The click is reported on the thread pool with every exception swallowed, so a
                // failed report does not stop the painting screen from opening.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().reportFunctionClick("AI绘画");
                        } catch (Exception e) {

                        }

                    }
                });
                Intent intent = new Intent(activity, AIPaintingActivity.class);
                // The plain add button passes isNewUser false, unlike the guide path in
                // showNewUserGuide, and also asks the gallery fragment to reload if it exists.
                intent.putExtra("isNewUser", false);
                activity.startActivity(intent);
                refreshHistoryFragment();
            }
        });

        // 初始化首页
        if (AppPrefs.getInstance().getBoolean("HOME_SHOW_NEW")) {
            // currentTab is still null here, so this first selectTab call never returns early and
            // always shows a home variant.
            selectTab(newHomeTab);
        } else {
            selectTab(homeTab);
        }

    }

    /**
     * Called by the stagger feed. It saves the choice so later home taps and getHomeFragment
     * resolve to the new variant, then switches; the stagger fragment is hidden, not removed.
     */
    @Override
    public void onSwitchClick() {
        // 切换到新首页
        AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", Boolean.TRUE);
        selectTab(newHomeTab);
    }

    /**
     * Called by HomeFragmentNew to go back to the stagger feed. Clearing the flag first makes the
     * next home tap resolve to homeTab, and since currentTab is newHomeTab at this point,
     * selectTab(homeTab) does not return early.
     */
    @Override
    public void refresh() {
        AppPrefs.getInstance().putBoolean("HOME_SHOW_NEW", Boolean.FALSE);
        selectTab(homeTab);
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public int getCurrentSelectPosition() {
        return selectedPosition;
    }

    public Fragment getDrawingFragment() {
        return drawFragment;
    }

    public HistoryFragment2 getHistoryFragment() {
        return (HistoryFragment2) historyFragment;
    }

    public UserFragment getUserFragment() {
        return (UserFragment) userFragment;
    }

    /**
     * Returns null when the selected tab's fragment has not been created yet, and for any position
     * outside 0 to 3.
     */
    public Fragment getCurrentFragment() {
        Fragment currentFragment = null;
        switch (selectedPosition) {
            case 0:
                currentFragment = getHomeFragment();
                break;
            case 1:
                currentFragment = getDrawingFragment();
                break;
            case 2:
                currentFragment = getHistoryFragment();
                break;
            case 3:
                currentFragment = getUserFragment();
                break;
        }
        return currentFragment;
    }

    /**
     * Reads the preference rather than currentTab, so it reports the variant the home tab would
     * show even while another tab is selected; either result can still be null.
     */
    public Fragment getHomeFragment() {
        if (AppPrefs.getInstance().getBoolean("HOME_SHOW_NEW")) {
            return homeFragmentNew;
        }
        return staggerFragment;
    }

    public void selectHomeTab() {
        if (AppPrefs.getInstance().getBoolean("HOME_SHOW_NEW")) {
            selectTab(newHomeTab);
        } else {
            selectTab(homeTab);
        }
    }

    public void selectDrawTab() {
        selectTab(drawTab);
    }

    public void selectHistoryTab() {
        selectTab(historyTab);
    }

    @Override
    public void onClick(View v) {
        // Only the four tab items register this view as their listener, so the cast holds; the add
        // button has its own listener.
        HomeTabItem v1 = (HomeTabItem) v;
        // The home item stands for both variants. Example: with HOME_SHOW_NEW true and the new
        // variant already shown, selectTab(newHomeTab) finds it equal to currentTab and does
        // nothing.
        if (v1 == homeTab) {
            if (AppPrefs.getInstance().getBoolean("HOME_SHOW_NEW")) {
                selectTab(newHomeTab);
            } else {
                selectTab(homeTab);
            }
        } else {
            selectTab(v1);
        }

    }

    /**
     * Does nothing before the gallery is first opened, and any exception from the cast or the
     * refresh is swallowed.
     */
    public void refreshHistoryFragment() {
        try {
            if (historyFragment != null) {
                ((HistoryFragment2) historyFragment).refreshData();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Shows the finger image animating over the add button, which is cut out as an oval in a
     * dimmed overlay. With everywhere-cancel off, the overlay is left only through the R.id.view
     * element of the inflated guide layout. The label names the guide for the library, and
     * alwaysShow is off.
     */
    public void showNewUserGuide() {
        if (fingerImage != null) {
            fingerImage.setVisibility(View.VISIBLE);
        }
        ViewAnimUtil.startAnim(fingerImage);
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setFillAfter(true);
        Animation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation2.setDuration(600);
        alphaAnimation2.setFillAfter(true);
        (guideController = NewbieGuide.with(activity)
                .setLabel("meiTuBaoGuide")
                .alwaysShow(false)
                .addGuidePage(
                        GuidePage.newInstance()
                                .setBackgroundColor(Color.parseColor("#99000000"))
                                .addHighLight(addButton, HighLight.Shape.OVAL)
                                .setLayoutRes(R.layout.muti_layout2, null)
                                .setEverywhereCancelable(false)
                                .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                    @Override
                                    public void onLayoutInflated(View view, Controller controller) {
                                        view.findViewById(R.id.view).setOnClickListener(new DebouncedClickListener() {
                                            @Override
                                            public void onSafeClick(View v) {
                                                ThreadPoolOperator.getInstance().execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // The user's label is appended to the event name. If
                                                            // the session or user lookup throws, the label stays
                                                            // empty and the event is still reported.
                                                            String label = "";
                                                            try {
                                                                label = UserSessionManager.getCurrentUser().getLabel();
                                                            } catch (Exception ex) {

                                                            }
                                                            MeituApi.getInstance().reportFunctionClick("首次生成画作点击加号" + label);
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                });
                                                guideController.remove();
                                                guideController.remove();
                                                // The finger animation stops and the image is hidden
                                                // before the painting screen opens with isNewUser
                                                // true, where the plain add button passes false.
                                                ViewAnimUtil.stopAnim(fingerImage);
                                                if (fingerImage != null) {
                                                    fingerImage.setVisibility(View.GONE);
                                                }
                                                Intent intent = new Intent(activity, AIPaintingActivity.class);
                                                intent.putExtra("isNewUser", true);
                                                activity.startActivity(intent);

                                            }
                                        });
                                    }
                                })).build())
                .show();


    }

    /**
     * Does nothing until the user tab has been opened once; exceptions from the cast or the
     * refresh are swallowed.
     */
    public void refreshUserFragment() {
        try {
            if (userFragment != null) {
                ((UserFragment) userFragment).refreshUserState();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Each home variant is forwarded to only if it has been created. Both may exist at once after
     * the user switches between them. The feed is reloaded only once its views exist: during
     * HomeActivity.onCreate it has none yet and loads on its own when they are made.
     */
    public void reloadFragments() {
        if (staggerFragment != null && staggerFragment.getView() != null) {
            staggerFragment.reloadPaintings();
        }
        if (homeFragmentNew != null) {
            homeFragmentNew.refreshHomeActivity();
        }
    }

    /**
     * Each existing variant selects the label with this tag, whether it is shown or hidden.
     */
    public void updateFragments(String tag) {
        if (staggerFragment != null) {
            staggerFragment.selectLabelByTag(tag);
        }
        if (homeFragmentNew != null) {
            homeFragmentNew.selectLabelByTag(tag);
        }
    }

    /**
     * The two variants take the same data through different calls: updateReward on the feed,
     * addReward on the new home.
     */
    public void refreshFragments(LocalResource pictureData) {
        if (staggerFragment != null) {
            staggerFragment.updateReward(pictureData);
        }
        if (homeFragmentNew != null) {
            homeFragmentNew.addReward(pictureData);
        }
    }

    /**
     * Only the stagger feed can scroll to a painting. Nothing happens while it does not exist, and
     * lookup exceptions are swallowed.
     */
    public void searchHome(String key) {
        try {
            if (staggerFragment != null) {
                staggerFragment.scrollToPainting(key);
            }
        } catch (Exception ex) {

        }


    }

    public void refreshNewHome() {
        if (homeFragmentNew != null) {
            homeFragmentNew.notifyRewardChanged();
        }
    }

    /**
     * Calls the home fragments' onPause directly, outside the fragment manager's own lifecycle,
     * whichever tab is selected.
     */
    public void pauseFragments() {
        if (staggerFragment != null) {
            staggerFragment.onPause();
        }
        if (homeFragmentNew != null) {
            homeFragmentNew.onPause();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // 仍停留在首页时，画廊视为可见
                Context context = AppTu.getInstance().getAppContext();
                // 100 ms later the context AppTu reports is checked. If it is null, or its class
                // has HomeActivity's simple name (compared ignoring case), the gallery fragment is
                // told it is visible.
                if (context == null || context.getClass().getSimpleName().equalsIgnoreCase(HomeActivity.class.getSimpleName())) {
                    HistoryFragment2 fragment = (HistoryFragment2) historyFragment;
                    if(fragment!=null){
                        fragment.onVisibleChanged(true);
                    }

                }
            }
        }, 100);

    }

    /**
     * Resumes only the home variants; the gallery's visibility flag is left as pauseFragments set
     * it.
     */
    public void resumeFragments() {
        if (staggerFragment != null) {
            staggerFragment.onResume();
        }
        if (homeFragmentNew != null) {
            homeFragmentNew.onResume();
        }
    }

    /**
     * Takes both tags before paintingId, while updateNewHomeList takes paintingId first; each
     * passes its arguments on in its own order.
     */
    public void updateHomeList(String maintTag, String subTag, String paintingId, boolean isLike, boolean isFavor) {
        if (staggerFragment != null) {
            staggerFragment.updatePaintingStatus(maintTag, subTag, paintingId, isLike, isFavor);
        }

    }

    public void updateNewHomeList(String paintingId, String maintTag, String subTag, boolean isLike, boolean isFavor) {
        if (homeFragmentNew != null) {
            homeFragmentNew.updatePaintingLike(paintingId, maintTag, subTag, isLike, isFavor);
        }
    }

    public void refreshStaggerFragment() {
        if (staggerFragment != null) {
            staggerFragment.notifyRewardChanged();
        }
    }


    /**
     * Each branch creates its fragment on first use (added the first time, only shown later), sets
     * the four highlights, stores selectedPosition and tells the gallery whether it is now
     * visible. Every branch but homeTab pauses the stagger feed's videos first.
     */
    public void selectTab(HomeTabItem item) {
        if (currentTab == item) {
            return;
        }
        // This branch lights homeTab, because newHomeTab has no view of its own in the bar.
        if (item == newHomeTab) {
            if (staggerFragment != null) {
                staggerFragment.pauseHolderVideos();
            }
            if (homeFragmentNew == null) {
                homeFragmentNew = new HomeFragmentNew();
                // The callback is set before the add, so the new fragment can call refresh to
                // switch back as soon as it runs.
                homeFragmentNew.setRefreshCallback(this);
                showFragment(homeFragmentNew, true, "homeFragmentNew");

            } else {
                showFragment(homeFragmentNew, false, "homeFragmentNew");
            }
            homeTab.setSelect(true);
            historyTab.setSelect(false);
            userTab.setSelect(false);
            drawTab.setSelect(false);

            selectedPosition = 0;
            if(historyFragment!=null){
                ((HistoryFragment2)historyFragment).onVisibleChanged(false);
            }
        }

        if (item == homeTab) {

            homeTab.setSelect(true);
            historyTab.setSelect(false);
            userTab.setSelect(false);
            drawTab.setSelect(false);

            selectedPosition = 0;
            if(historyFragment!=null){
                ((HistoryFragment2)historyFragment).onVisibleChanged(false);
            }

            if (staggerFragment == null) {
                staggerFragment = new HomeStaggerdFragment();
                staggerFragment.setSwitchListener(HomeTabView.this);
                showFragment(staggerFragment, true, "homeFragment");
            } else {
                showFragment(staggerFragment, false, "homeFragment");
                // When the existing feed is shown again, its visible videos are detected and
                // restarted 300 ms later on the main thread, after the other branches had paused
                // them.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (staggerFragment != null) {
                            staggerFragment.detectVisibleVideos();
                            staggerFragment.restartVisibleVideos();
                        }

                    }
                }, 300);
            }
        }

        if (item == drawTab) {
            if (drawFragment == null) {
                drawFragment = new ToolboxFragment();
                showFragment(drawFragment, true, "drawFragment");

            } else {
                showFragment(drawFragment, false, "drawFragment");
            }
            homeTab.setSelect(false);
            historyTab.setSelect(false);
            userTab.setSelect(false);
            drawTab.setSelect(true);
            if (staggerFragment != null) {
                staggerFragment.pauseHolderVideos();
            }
            selectedPosition = 1;
            if(historyFragment!=null){
                ((HistoryFragment2)historyFragment).onVisibleChanged(false);
            }
        }
        if (item == historyTab) {
            if (staggerFragment != null) {
                staggerFragment.pauseHolderVideos();
            }
            if (historyFragment == null) {
                historyFragment = new HistoryFragment2();
                showFragment(historyFragment, true, "historyFragment");

            } else {
                showFragment(historyFragment, false, "historyFragment");
            }
            // The gallery reloads every time its tab is selected, not only when it is created.
            historyFragment.refresh();
            homeTab.setSelect(false);
            historyTab.setSelect(true);
            userTab.setSelect(false);
            drawTab.setSelect(false);
            selectedPosition = 2;
            if(historyFragment!=null){
                ((HistoryFragment2)historyFragment).onVisibleChanged(true);
            }
        }
        if (item == userTab) {
            if (staggerFragment != null) {
                staggerFragment.pauseHolderVideos();
            }
            if (userFragment == null) {
                userFragment = new UserFragment();
                showFragment(userFragment, true, "userFragment");

            } else {
                showFragment(userFragment, false, "userFragment");
            }
            homeTab.setSelect(false);
            historyTab.setSelect(false);
            userTab.setSelect(true);
            drawTab.setSelect(false);
            selectedPosition = 3;
            if(historyFragment!=null){
                ((HistoryFragment2)historyFragment).onVisibleChanged(false);
            }
        }
        // Set after the branches run, so an item that matches none of the five tab fields still
        // becomes currentTab without changing what is shown.
        currentTab = item;
    }


    /**
     * The previous fragment is hidden through a separate call on the same manager, not through ft;
     * ft carries only the add, and when isAdd is false FragmentViewUtils does the showing.
     */
    public void showFragment(BaseFragment showFragment, boolean isAdd, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        if (currentFragment != null) {
            FragmentViewUtils.hideFragment(activity.getSupportFragmentManager(), currentFragment);
        }
        if (isAdd) {
            ft.add(R.id.framlayout, showFragment, tag);
            // commitNowAllowingStateLoss runs the add synchronously, so getView() just below can
            // already return the view. It also does not throw if the activity's state has already
            // been saved.
            ft.commitNowAllowingStateLoss();
            currentFragment = showFragment;
            if (showFragment != null && showFragment.getView() != null) {
                // Posting to the view's queue defers the reset and the visibility callback until
                // after this call and the current layout pass have finished.
                showFragment.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentViewUtils.resetFragmentView(showFragment);
                        FragmentLoadUtil.onFragmentVisible(showFragment);
                    }

                });
            }

        } else {
            FragmentViewUtils.showFragment(activity.getSupportFragmentManager(), showFragment);
            currentFragment = showFragment;
            if (showFragment != null && showFragment.getView() != null) {
                showFragment.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentLoadUtil.onFragmentVisible(showFragment);
                    }

                });
            }

        }
    }

}
