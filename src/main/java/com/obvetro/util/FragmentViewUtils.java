/*
 * Clears stale interaction states in fragment view trees after a day/night switch.
 * resetFragmentViews goes through each fragment that has a view. resetFragmentView resets the root
 * view, then walks every descendant through resetViewGroupStates, applying resetViewState to each
 * view while leaving RecyclerView subtrees alone. resetFragmentViewsDelayed repeats the pass 100
 * ms later, and the hide/show helpers commit their transaction at once and reset the view around
 * it. Every public method catches exceptions and prints them instead of throwing.
 */
package com.obvetro.util;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Fragment View状态管理工具类
 * 用于在夜间/白天模式切换后，确保所有Fragment的选中状态正确重置
 */
public class FragmentViewUtils {

    /**
     * 重置Fragment管理器中所有Fragment的View状态
     * @param fragmentManager Fragment管理器
     */
    public static void resetFragmentViews(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        
        try {
            // Only fragments held by this manager are visited. Views of child fragments are
            // reached only where they sit inside the parent fragment's view tree.
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // Fragments that have no view yet, or whose view is destroyed, are skipped.
                    if (fragment != null && fragment.getView() != null) {
                        resetFragmentView(fragment);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置单个Fragment的View状态
     * @param fragment 要重置的Fragment
     */
    public static void resetFragmentView(Fragment fragment) {
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        
        try {
            View fragmentView = fragment.getView();
            
            // 重置Fragment根View的状态
            resetViewState(fragmentView);
            
            // 递归重置所有子View
            if (fragmentView instanceof ViewGroup) {
                // resetViewGroupStates touches only children, which is why the root was reset
                // separately just before.
                resetViewGroupStates((ViewGroup) fragmentView);
            }
            
            // 强制重新布局
            fragmentView.requestLayout();
            // Requests a new layout and a redraw so the cleared states show on screen.
            fragmentView.invalidate();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归重置ViewGroup的所有子View状态
     * @param viewGroup 要重置的ViewGroup
     */
    public static void resetViewGroupStates(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        
        try {
            // RecyclerView跳过
            if (viewGroup instanceof RecyclerView) {
                return;
            }
            
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child != null) {
                    // 跳过RecyclerView
                    if (!(child instanceof RecyclerView)) {
                        resetViewState(child);
                    }
                    
                    // 如果子View也是ViewGroup，递归重置
                    if (child instanceof ViewGroup) {
                        // Recursing into a RecyclerView child returns at once because of the check
                        // at the top. As a result, its whole subtree is skipped while the
                        // RecyclerView itself is also not reset.
                        resetViewGroupStates((ViewGroup) child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置单个View的状态
     * @param view 要重置的View
     */
    public static void resetViewState(View view) {
        if (view == null) {
            return;
        }
        
        try {
            // 重置触摸状态
            view.setPressed(false);
            // Clears the activated state.
            view.setActivated(false);
            
            // 重置焦点状态
            view.clearFocus();
            
            // 重置可点击状态
            view.setClickable(view.isClickable());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 立即重置一次Fragment状态，并在延迟后再重置一次
     * @param fragmentManager Fragment管理器
     */
    public static void resetFragmentViewsDelayed(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        
        try {
            // 立即重置一次
            resetFragmentViews(fragmentManager);
            
            // 延迟再重置一次
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // new Handler() binds to the calling thread's Looper, so this method must be
                    // called on a thread that has one, normally the main thread. The second pass
                    // runs about 100 ms after the first.
                    resetFragmentViews(fragmentManager);
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏Fragment
     * @param fragmentManager  Fragment管理器
     * @param fragment 要隐藏的Fragment
     */
    public static void hideFragment(final FragmentManager fragmentManager, final Fragment fragment) {
        try {
            if (fragmentManager == null || fragment == null) return;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Only fragments that are added and currently visible are handled. Their view is reset
            // while still on screen, before being hidden.
            if (fragment.isAdded() && !fragment.isHidden()) {
                resetFragmentView(fragment);
                // The hide is committed synchronously. The state-loss variant does not throw after
                // state is saved, but a hide committed at that point can be lost on restore.
                transaction.hide(fragment);
                //立即执行
                transaction.commitNowAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Fragment
     * @param manager Fragment管理器
     * @param fragment 要显示的Fragment
     */
    public static void showFragment(final FragmentManager manager, final Fragment fragment) {
        try {
            if (manager == null || fragment == null) return;
            FragmentTransaction transaction = manager.beginTransaction();
            // Only fragments that are added and hidden are handled.
            if (fragment.isAdded() && fragment.isHidden()) {
                transaction.show(fragment);
                transaction.commitNowAllowingStateLoss();
                if (fragment.getView() != null) {
                    // Posting the reset lets it run on a later pass of the view's message queue,
                    // after the show has taken effect.
                    fragment.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            resetFragmentView(fragment);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
