/*
 * Runs each add at once on the item view's own ViewPropertyAnimator, between dispatchAddStarting
 * and dispatchAddFinished, so RecyclerView knows when the new item has settled.
 */
package com.obvetro.meitubao.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator whose added items fade in while rising a quarter of their height into place;
 * the other changes animate as in DefaultItemAnimator.
 */
public class FadeInUpAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // Cancelling first keeps an earlier animation on the same view from fighting the new one.
        view.animate().cancel();
        view.setAlpha(0f);
        // A 200 px item starts 50 px low; before layout its height is 0, so it only fades in.
        view.setTranslationY(view.getHeight() * 0.25f);
        dispatchAddStarting(holder);
        view.animate().alpha(1f).translationY(0f).setDuration(getAddDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setAlpha(1f);
                        view.setTranslationY(0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator is shared, so the listener is cleared here;
                        // otherwise a later animation of this view would report this add again.
                        view.animate().setListener(null);
                        dispatchAddFinished(holder);
                    }
                }).start();
        // False means the animation has already started here, so no later runPendingAnimations
        // pass is requested for it.
        return false;
    }
}
