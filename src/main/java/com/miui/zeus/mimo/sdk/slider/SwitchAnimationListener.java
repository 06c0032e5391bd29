/*
 * Finishes a slide started by swapView: on end or cancel it removes the outgoing view, makes the
 * incoming view current and promotes the pending ad.
 */
package com.miui.zeus.mimo.sdk.slider;

import android.animation.Animator;
import android.view.View;

final class SwitchAnimationListener implements Animator.AnimatorListener {
    private SliderContainer container;
    private View view;

    SwitchAnimationListener(SliderContainer container, View view) {
        this.container = container;
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Removes the old view before currentView is reassigned, because detachView clears the
        // children of currentView.
        container.detachView(container.currentView);
        container.currentView = view;
        container.switchAd();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Cancel takes the same path, so an interrupted slide still completes the swap.
        container.detachView(container.currentView);
        container.currentView = view;
        container.switchAd();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
