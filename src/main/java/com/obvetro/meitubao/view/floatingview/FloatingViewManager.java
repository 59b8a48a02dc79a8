/*
 * Keeps one app-wide floating bubble view and places it in an activity's content FrameLayout,
 * which it holds only through a weak reference. init posts creation to the main thread, where the
 * view is built from layoutRes, layoutParams and iconRes and added to the current container. An
 * EdgeSnapRunnable then slides it to the point saved under FLOATING_X and FLOATING_Y. attachTo and
 * detachFrom move the bubble between activities. The show and set methods forward status updates
 * to the view, mostly by posting to the main looper so worker threads can call them.
 */
package com.obvetro.meitubao.view.floatingview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.view.ViewCompat;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.view.floatingview.utils.FloatingViewHelper;

import java.lang.ref.WeakReference;

public class FloatingViewManager {
    /**
     * getInstance reads this without a lock, so it is volatile to make a fully built instance
     * visible across threads.
     */
    public static volatile FloatingViewManager instance;



    @LayoutRes
    public int layoutRes = R.layout.en_floating_view;
    @DrawableRes
    public int iconRes = R.drawable.app_icon;

    /**
     * Built while the singleton is constructed, so the first getInstance call already touches
     * AppPrefs.
     */
    public ViewGroup.LayoutParams layoutParams=createDefaultLayoutParams();


    /**
     * PointFEvaluator calls this on every frame of a snap animation; only one listener is held,
     * and setStepListener replaces it.
     */
    public OnAnimationStepListener listener;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static FloatingViewManager getInstance() {
        if (instance == null)
            synchronized (FloatingViewManager.class) {
                if (instance == null)
                    instance = new FloatingViewManager();
            }
        return instance;
    }

    /**
     * Returns before the view exists, because creation is only posted to the main looper, so
     * floatingView stays null until that post runs.
     */
    public synchronized FloatingViewManager init() {
        try{
            createFloatingView();
        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }


    /**
     * Does nothing without a container, and the view then stays unparented until a later attachTo
     * adds it, with no snap on that path.
     */
    public final void attachToContainer(FloatingPaintingView view) {
        if (currentContainer() == null) {
            return;
        }
        currentContainer().addView(view);
        //Restore float position;
        int lastX = AppPrefs.getInstance().getInt("FLOATING_X");
        int lastY = AppPrefs.getInstance().getInt("FLOATING_Y");

        // Posting defers the snap until after layout, when the view's window location is known;
        // the saved coordinates become the point the bubble slides to.
        view.post(new EdgeSnapRunnable(this,view, lastX, lastY));
    }


    /**
     * Held weakly so a finished activity's layout can be collected; a collected or cleared
     * reference reads as no container.
     */
    public WeakReference<FrameLayout> containerRef;

    /**
     * A null activity or a failed lookup yields null, which attachTo treats as clearing the
     * container.
     */
    public FloatingViewManager attachTo(Activity activity) {
        FrameLayout container = findContentLayout(activity);
        attachTo(container);
        return this;
    }

    public FloatingViewManager attachTo(FrameLayout container) {
        DebugLog.info("FloatingView-attach被调用, container=" + (container != null ? container.getClass().getSimpleName() : "null") + ", mEnFloatingView=" + (floatingView != null ? "存在" : "null"));
        // Storing a reference to null makes currentContainer() return null, so attaching null
        // clears the current container.
        if (container == null) {
            containerRef = new WeakReference<>(container);
            DebugLog.error("FloatingView-attach container为null，保存引用后返回");
            return this;
        }
        containerRef = new WeakReference<>(container);

        // If the floating view is not created yet, delay adding
        if (floatingView == null) {
            // Only one retry is made; if creation has still not run by then, createFloatingView
            // adds the view itself through attachToContainer once it does.
            DebugLog.info("FloatingView-attach 气泡还未创建，延迟200ms后尝试添加");
            // Retry adding after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Creation or a later attachTo may have added the view within the 200 ms, so
                    // it is added here only if it still has no parent.
                    if (floatingView != null && floatingView.getParent() == null && currentContainer() != null) {
                        try {
                            DebugLog.info("FloatingView-attach 延迟添加气泡到container");
                            currentContainer().addView(floatingView);
                        } catch (Exception e) {
                            DebugLog.error("FloatingView-attach延迟添加失败: " + e.getMessage());
                        }
                    } else {
                        DebugLog.error("FloatingView-attach 延迟添加条件不满足: mEnFloatingView=" + (floatingView != null) +
                                ", parent=" + (floatingView != null ? floatingView.getParent() : "null") +
                                ", container=" + (currentContainer() != null));
                    }
                }
            }, 200);
            return this;
        }

        // If already attached to same container, skip
        if (floatingView.getParent() == container) {
            DebugLog.info("FloatingView-attach 气泡已经在目标container中，跳过");
            return this;
        }

        // Remove from old parent if any
        if (floatingView.getParent() != null) {
            // A view can have only one parent and addView throws if it already has one, so it is
            // taken out of the previous layout first.
            DebugLog.info("FloatingView-attach 从旧parent移除气泡: " + floatingView.getParent().getClass().getSimpleName());
            try {
                ((ViewGroup) floatingView.getParent()).removeView(floatingView);
            } catch (Exception e) {
                DebugLog.error("FloatingView-attach移除旧parent失败: " + e.getMessage());
            }
        }

        try {
            DebugLog.info("FloatingView-attach 添加气泡到新container: " + container.getClass().getSimpleName());
            container.addView(floatingView);
            DebugLog.info("FloatingView-attach 添加成功");
        } catch (Exception e) {
            DebugLog.error("FloatingView-attach添加到新container失败: " + e.getMessage());
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Posted so it may be called off the main thread; the view is read when the post runs, so an
     * update after removeFloatingView is dropped.
     */
    public void showRepairedPic(RepairedPIC repairedPic) {
        if (repairedPic == null)
            return;

        try {
            new Handler(Looper.getMainLooper()).post(new Runnable(){
                @Override
                public void run(){
                    try {
                        if (floatingView != null) {
                            floatingView.showSuccess(repairedPic);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public FloatingViewManager detachFrom(Activity activity) {
        FrameLayout container = findContentLayout(activity);
        detachFrom(container);
        return this;
    }

    public FloatingViewManager detachFrom(FrameLayout container) {
        DebugLog.info("FloatingView-detach被调用, container=" + (container != null ? container.getClass().getSimpleName() : "null") + ", mEnFloatingView=" + (floatingView != null ? "存在" : "null") + ", isAttached=" + (floatingView != null ? ViewCompat.isAttachedToWindow(floatingView) : "false"));
        // Removes only while the view is attached to a window, and clears the reference only when
        // it points at this same container. So after attachTo(B), a detachFrom(A) keeps B as the
        // container.
        if (floatingView != null && container != null && ViewCompat.isAttachedToWindow(floatingView)) {
            DebugLog.info("FloatingView-detach 从container移除气泡");
            container.removeView(floatingView);
        }
        if (currentContainer() == container) {
            DebugLog.info("FloatingView-detach 清空mContainer引用");
            containerRef = null;
        }
        return this;
    }

    /**
     * Shows the text as a failure on the bubble; empty or null text is ignored before anything is
     * posted.
     */
    public void showMessage(String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (floatingView != null) {
                            floatingView.showFailure(msg, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Returns the activity's android.R.id.content layout, or null when the activity is null or the
     * lookup or cast throws.
     */
    public final FrameLayout findContentLayout(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            Window window = activity.getWindow();
            return (FrameLayout) window.getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null both when no container was set and when the weak reference has been cleared.
     */
    public final FrameLayout currentContainer() {
        if (containerRef == null) {
            return null;
        }
        return containerRef.get();
    }

    public FloatingPaintingView floatingView;

    /**
     * Clearing the field lets a later init build a fresh view; both are posted to the main looper,
     * so a remove followed by init runs in that order.
     */
    public FloatingViewManager removeFloatingView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (floatingView == null) {
                    return;
                }

                try {
                    if (floatingView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) floatingView.getParent()).removeView(floatingView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                floatingView = null;
            }
        });
        return this;
    }

    /**
     * Posted creations run one at a time on the main thread, so the null check keeps repeated init
     * calls from building a second view; any exception is swallowed.
     */
    public final void createFloatingView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Prevent duplicate creation
                try {
                    synchronized (this) {
                        if (floatingView != null)
                            return;
                        Context context = FloatingViewHelper.getContext();
                        FloatingPaintingView view = new FloatingPaintingView(context, layoutRes);
                        floatingView = view;
                        view.setLayoutParams(layoutParams);
                        view.setIconImage(iconRes);

                        // Adds the view and schedules the snap when a container exists; otherwise
                        // the check below also finds no container and the view waits for attachTo.
                        attachToContainer(view);

                        // 正常添加容器
                        if (view.getParent() == null && currentContainer() != null) {
                            currentContainer().addView(view);
                        }
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The margins are fixed pixel counts, 547 from the left and 2094 from the top of the
     * container, whatever the screen size or density.
     */
    public final FrameLayout.LayoutParams createDefaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        AppPrefs.getInstance().getBoolean("FLOATING_LEFT");

        params.leftMargin = 547;
        params.topMargin = 2094;

        return params;
    }

    /**
     * Null when no bubble exists.
     */
    public RepairedPIC getRepairedPic() {
        if (floatingView != null) {
            return floatingView.getRepairedPIC();
        }
        return null;
    }

    /**
     * The params are also kept for a view created later, while an existing view is reset and
     * snapped again to the saved point.
     */
    public FloatingViewManager setLayoutParams(ViewGroup.LayoutParams params){
        layoutParams = params;
        if(floatingView != null){
            floatingView.setLayoutParams(params);
            // Drop the offset an earlier snap or drag left, so the snap starts from the new margins
            // and, as for a new bubble, moves it to the saved place.
            floatingView.setTranslationX(0);
            floatingView.setTranslationY(0);
            floatingView.post(new EdgeSnapRunnable(this, floatingView, AppPrefs.getInstance().getInt("FLOATING_X"), AppPrefs.getInstance().getInt("FLOATING_Y")));
        }
        return this;
    }

    /**
     * Only changes the bubble's background from the saved FLOATING_LEFT flag; it does not move the
     * view, and any error is ignored.
     */
    public void restorePosition() {
        try {
            if(floatingView != null){
                floatingView.updateBackground(AppPrefs.getInstance().getBoolean("FLOATING_LEFT"));
            }

        } catch (Exception e) {
            // Ignore restore errors
        }
    }

    /**
     * The literal text "null" is skipped as well as empty text, and this is checked again when the
     * post runs.
     */
    public void setMessageText(final String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        try {
            if (floatingView != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (floatingView != null && !TextUtils.isEmpty(msg) && !msg.equals("null"))
                                floatingView.setTextMsg(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other updates, this calls the view directly on the caller's thread instead of
     * posting, and it swallows any exception.
     */
    public void setProgress(final String progress) {
        if (TextUtils.isEmpty(progress))
            return;
        if (floatingView != null && !TextUtils.isEmpty(progress)&& !progress.equals("null")) {
            try {
                if(floatingView != null){
                    floatingView.setProgress(progress);
                }
            }catch (Exception e){

            }


        }
    }

    /**
     * The task ended without a result to show: the bubble stops its progress ring. Posted like the
     * other updates and dropped when no view exists.
     */
    public void hideProgress() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (floatingView != null && floatingView.progressBar != null) {
                    floatingView.progressBar.setShowProgress(false);
                }
            }
        });
    }

    public void setStepListener(OnAnimationStepListener listener) {
        this.listener = listener;
    }

    public interface OnAnimationStepListener {
        void onAnimationStep();
    }
}
