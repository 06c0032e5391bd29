/*
 * Hosts a native ad view and, on a timer, replaces it with newly loaded ads by sliding the old
 * view out to the left and the new one in from the right. A background task checks that the
 * container is on screen, asks a fresh plugin proxy for one ad and reposts itself.
 * UpdateUiRunnable, run through the main handler, adds the new view and starts the slide, and
 * SwitchAnimationListener then promotes pendingAd to pluginAd. remainingCount caps the number of
 * swaps, and attach, detach, pauseUpdates and recycle clear the queued tasks.
 */
package com.miui.zeus.mimo.sdk.slider;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.zeus.logging.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.utils.GlobalHolder;
import com.miui.zeus.utils.device.DeviceUtils;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;

public final class SliderContainer extends FrameLayout {
    private static final String TAG = "SliderContainer";

    private String adUnitId;
    private String appKey;

    /**
     * Delay in milliseconds between refreshes, as passed to postDelayed; a value of zero stops
     * scheduling on attach.
     */
    long refreshInterval;
    /**
     * Background handler; only backgroundUpdateTask is posted through it, while uiUpdateTask is
     * removed from the main handler.
     */
    Handler handler;
    BackgroundUpdateRunnable backgroundUpdateTask;
    /**
     * Needs its view set through setView before it runs. Running with no view throws, which is
     * logged, and it still reposts the background task if count remains.
     */
    UpdateUiRunnable uiUpdateTask;

    IMimoNativeAdListener adListener;
    IMimoNativeAd nativeAd;
    /**
     * Plugin ad behind the view now shown; it is destroyed when switchAd replaces it or when
     * recycle runs.
     */
    IPluginMimoNativeAd pluginAd;
    /**
     * Next ad waiting to be shown; switchAd moves it into pluginAd and clears this field.
     */
    IPluginMimoNativeAd pendingAd;
    /**
     * Tells the background task whether to repost itself; set on attach and cleared on detach.
     */
    private boolean attached;

    /**
     * Number of swaps still allowed, starting from getCirculationMaxTime; UpdateUiRunnable
     * decrements it, and once it is zero no request or repost happens.
     */
    private int remainingCount;
    View currentView;

    public SliderContainer(String adUnitId, String appKey, View view,
                           IMimoNativeAdListener adListener, IMimoNativeAd nativeAd) {
        super(GlobalHolder.getContext());
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        this.handler = GlobalHolder.getBackgroundHandler();
        this.backgroundUpdateTask = new BackgroundUpdateRunnable();

        this.uiUpdateTask = new UpdateUiRunnable();

        // Both limits are copied once here as primitives, so later values from nativeAd do not
        // reach this container.
        this.refreshInterval = nativeAd.getGlobalRefreshInterval();
        this.remainingCount = nativeAd.getCirculationMaxTime(adUnitId);
        this.adUnitId = adUnitId;
        this.appKey = appKey;
        this.adListener = adListener;
        this.nativeAd = nativeAd;
        this.currentView = view;

        // The caller's view is shown at once; the first refresh waits a full interval after
        // attach.
        addView(currentView);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // Clearing earlier queued tasks means a re-attach starts from one freshly posted task.
        this.handler.removeCallbacks(this.backgroundUpdateTask);
        GlobalHolder.getMainHandler().removeCallbacks(this.uiUpdateTask);
        // A zero count or zero interval keeps the slider static. A negative count passes this
        // check, but the task then neither requests nor reposts.
        if (this.remainingCount != 0 && this.refreshInterval != 0L) {
            this.handler.postDelayed(this.backgroundUpdateTask, this.refreshInterval);
        }

    }

    /**
     * If the first destroy throws, the catch logs it and the remaining cleanup steps are skipped.
     */
    public final void recycle() {
        try {
            if (pluginAd != null) {
                pluginAd.destroy();
            }

            if (pendingAd != null) {
                pendingAd.destroy();
            }

            GlobalHolder.getMainHandler().removeCallbacks(uiUpdateTask);
            handler.removeCallbacks(backgroundUpdateTask);
            removeAllViews();
        } catch (Exception e) {
            Logger.error(TAG, "recycle exception:", e);
        }
    }

    /**
     * Cancels queued work but leaves attached unchanged; a later attach restarts the timer.
     */
    public final void pauseUpdates() {
        this.handler.removeCallbacks(this.backgroundUpdateTask);
        GlobalHolder.getMainHandler().removeCallbacks(this.uiUpdateTask);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A background run already in progress sees false here and does not repost.
        attached = false;
        GlobalHolder.getMainHandler().removeCallbacks(uiUpdateTask);
        handler.removeCallbacks(backgroundUpdateTask);
    }

    /**
     * Same reset-and-post as onAttachedToWindow, without changing attached.
     */
    private void scheduleRefresh() {
        this.handler.removeCallbacks(this.backgroundUpdateTask);
        GlobalHolder.getMainHandler().removeCallbacks(this.uiUpdateTask);
        if (this.remainingCount != 0 && this.refreshInterval != 0L) {
            this.handler.postDelayed(this.backgroundUpdateTask, this.refreshInterval);
        }

    }

    private void requestAd() {
        try {
            IPluginMimoNativeAd pluginNativeAd = PluginHelper.getInstance().createPluginMimoNativeAdProxyBlocked();
            Logger.debug(TAG, "proxy build");
            // A missing proxy is reported to adListener with the wrapper nativeAd; the background
            // task keeps its schedule either way.
            if (pluginNativeAd == null) {
                Logger.error(TAG, "Load plugin failed!");
                adListener.onAdLoadFailed(nativeAd);
            } else {
                // Each request builds a fresh proxy with its own SliderAdListener, so the results
                // of one load are tied to that proxy.
                pluginNativeAd.init(adUnitId, appKey, new SliderAdListener(this, pluginNativeAd));

                AdRequest adRequest = buildRequest();
                pluginNativeAd.load(adRequest.toString());
            }
        } catch (Exception e) {
            Logger.error(TAG, "requestBannerAd exception:", e);
        }
    }

    private void swapView(View view) {
        // With no current view the new one is adopted without animation or a switchAd call, so
        // pendingAd stays pending.
        if (currentView == null) {
            currentView = view;
        } else {
            int screenWidth = DeviceUtils.getScreenWidth(getContext());
            // Example: on a 1080 px screen the old view moves from its current offset to -1080
            // while the new one moves from 1080 to 0, both at once.
            ObjectAnimator exitingAnimator = ObjectAnimator.ofFloat(currentView, "translationX", currentView.getTranslationX(), -1 * screenWidth);
            ObjectAnimator enteringAnimator = ObjectAnimator.ofFloat(view, "translationX", screenWidth, 0f);

            AnimatorSet slideAnimation = new AnimatorSet();
            slideAnimation.playTogether(exitingAnimator, enteringAnimator);
            slideAnimation.addListener(new SwitchAnimationListener(this, view));
            slideAnimation.start();
        }
    }

    /**
     * Destroys the outgoing plugin ad before the pending one takes its place; if destroy throws,
     * the promotion is skipped and pendingAd stays set.
     */
    void switchAd() {
        try {
            if (pluginAd != null) {
                pluginAd.destroy();
            }

            this.pluginAd = pendingAd;
            this.pendingAd = null;
        } catch (Exception e) {
            Logger.error(TAG, "switchAd exception:", e);
        }
    }

    /**
     * SwitchAnimationListener passes currentView itself, so the removed view and the one whose
     * children are cleared are the same object.
     */
    public final void detachView(View view) {
        removeView(view);
        if (view instanceof ViewGroup) {
            ((ViewGroup) currentView).removeAllViews();
        }
    }

    // Returns true when some ancestor is hidden or detached from the window.
    private boolean isCoveredByParent() {
        boolean covered = false;
        View visibleChild = this;
        // No parent, or a parent that is not a ViewGroup, counts as covered.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            // Climbs until the first parent that is not a ViewGroup; it checks ancestors only, not
            // this container's own visibility.
            while (visibleChild.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) visibleChild.getParent();
                if (parent.getVisibility() != View.VISIBLE
                        || !parent.isAttachedToWindow()) {
                    covered = true;
                    break;
                }
                visibleChild = parent;
            }
        } else {
            Logger.debug(TAG, "parent is " + getParent() + ", but it supposed to be a view group");
            covered = true;
        }
        return covered;
    }

    private boolean isVisibleOnScreen() {
        boolean visibleOnScreen = true;
        try {
            Logger.debug(TAG, "checkVisibility in");
            PowerManager powerManager = (PowerManager) getContext()
                    .getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = powerManager.isScreenOn();
            // A dark screen counts as not visible, so the background task makes no request.
            if (!isScreenOn) {
                Logger.debug(TAG, "screen is closed");
                visibleOnScreen = false;
            } else {
                int[] location = new int[2];
                getLocationOnScreen(location);

                int imageWidth = getWidth();
                int imageHeight = getHeight();

                // Counts as off screen when fully past the left or top edge, or starting beyond
                // the right or bottom edge. Example: a 300 px wide view at x = -300 gives abs 300
                // >= 300, so it is hidden; at x = -299 one column still shows and the ancestors
                // are checked.
                if ((location[0] < 0 && Math.abs(location[0]) >= imageWidth)
                        || (location[1] < 0 && Math
                        .abs(location[1]) >= imageHeight)
                        || location[0] > DeviceUtils.getScreenWidth(getContext())
                        || location[1] > DeviceUtils.getScreenHeight(getContext())) {
                    Logger.info(TAG, String.format(
                            "invisible : location:x=%s, y=%s", location[0],
                            location[1]));
                    visibleOnScreen = false;
                } else {
                    boolean covered = isCoveredByParent();
                    if (covered) {
                        Logger.info(TAG, "banner is covered by other view");
                        visibleOnScreen = false;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkVisibility e : ", e);
            // Any exception counts as not visible, so that run skips the request.
            visibleOnScreen = false;
        }
        return visibleOnScreen;
    }

    private AdRequest buildRequest() {
        AdRequest request = new AdRequest();
        request.upId = adUnitId;
        // Asks for exactly one ad for this unit.
        request.adCount = 1;
        return request;
    }

    /**
     * Runs on the background handler. It requests only while visible and some count remains, and
     * re-posts itself every interval while the view stays attached and some count remains.
     */
    final class BackgroundUpdateRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                DeviceUtils.checkNotMainThread();
                Logger.debug(TAG, "BackgroundUpdateRunnable in");
                if (remainingCount > 0 && isVisibleOnScreen()) {
                    requestAd();
                }
                // Removes any copy queued elsewhere, such as by UpdateUiRunnable, before
                // reposting, so only one copy stays queued.
                handler.removeCallbacks(this);
                if (attached && remainingCount > 0) {
                    handler.postDelayed(this, refreshInterval);
                } else {
                    Logger.info(TAG, "View is detached or count is used up, remove callback");
                }
            } catch (Exception e) {
                // errors are swallowed; the task is then not rescheduled
            }
        }
    }

    /**
     * Runs through the main handler and adds the incoming view, then starts the slide that
     * replaces the current one.
     */
    final class UpdateUiRunnable implements Runnable {
        private View view;

        public final void setView(View view) {
            this.view = view;
        }

        @Override
        public final void run() {
            try {
                Logger.debug(TAG, "UpdateUiRunnable in");
                // Off the main thread nothing is changed, but the finally block still posts the
                // next background run.
                if (DeviceUtils.isMainThread()) {
                    // Places the view just past the right edge before adding it, so it starts out
                    // of sight.
                    view.setTranslationX(DeviceUtils.getScreenWidth(getContext()));
                    addView(view);
                    Logger.debug(TAG, "Has window focus : " + view.hasWindowFocus());
                    swapView(view);
                    // Counted only when addView and swapView both return without throwing.
                    remainingCount--;
                }
            } catch (Exception e) {
                Logger.error(TAG, "Update ui exception : ", e);
            } finally {
                // Runs after success or failure, so the refresh chain continues while count
                // remains, even if the view could not be added.
                if (remainingCount > 0) {
                    handler.postDelayed(backgroundUpdateTask, refreshInterval);
                }
            }
        }
    }
}
