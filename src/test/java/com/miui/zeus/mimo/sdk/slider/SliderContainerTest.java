/*
 * Drives SliderContainer's refresh loop with Robolectric's paused main looper and the background
 * looper from GlobalHolder. Each container is built by attach with a chosen ad unit, interval and
 * refresh count, then added to a visible parent, so tests differ only in those values or in where
 * the container sits. Tests read the container's package-visible fields directly and use delivers
 * to tell whether an ad was destroyed.
 */
package com.miui.zeus.mimo.sdk.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.utils.GlobalHolder;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;
import com.xiaomi.ad.common.api.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderContainerTest {
    private static final long INTERVAL = 1000;

    private Activity activity;
    private FrameLayout parent;
    /**
     * Holds each IMimoNativeAd passed to the failure listener, in order.
     */
    private final List<IMimoNativeAd> failures = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Needed before any container exists, because the plugin ad builds its views from
        // GlobalHolder.getContext.
        GlobalHolder.setApplicationContext(activity);
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    private SliderContainer attach(String adUnitId, final long interval, final int count) {
        IMimoNativeAd nativeAd = new IMimoNativeAd() {
            @Override
            public long getGlobalRefreshInterval() {
                return interval;
            }

            @Override
            public int getCirculationMaxTime(String adUnitId) {
                return count;
            }
        };
        // The caller's listener is failures::add, so failures holds exactly the ads whose loads
        // failed.
        SliderContainer container = new SliderContainer(adUnitId, "key", new TextView(activity),
                failures::add, nativeAd);
        parent.addView(container);
        return container;
    }

    /** Runs the clock on by one interval, lets the background task and its load finish, then the slide. */
    private void nextInterval() {
        // The background looper is not run by idling the main looper, so it is drained on its own
        // between the two main-looper steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(INTERVAL));
        shadowOf(GlobalHolder.getBackgroundHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** True when a stand-in ad still delivers a load, which a destroyed one never does. */
    private static boolean delivers(IPluginMimoNativeAd ad) {
        // A live ad posts onAdLoaded to the main looper, which idle() runs. A destroyed ad returns
        // before calling the listener, so views stays empty.
        final List<View> views = new ArrayList<>();
        ad.init("up", "key", new IPluginMimoNativeAdListener() {
            @Override
            public void onAdLoaded(View view) {
                views.add(view);
            }

            @Override
            public void onAdFailed(String message) {
            }
        });
        // load reads upId back from this JSON, and a request without it fails instead of
        // delivering.
        AdRequest request = new AdRequest();
        request.upId = "up";
        ad.load(request.toString());
        shadowOf(Looper.getMainLooper()).idle();
        return !views.isEmpty();
    }

    @Test
    public void refreshSlidesInEachNewAdAndDestroysTheOldOne() {
        // A count of 2 allows two refreshes: the first two nextInterval calls each replace the
        // view, and the last two change nothing.
        SliderContainer container = attach("up1", INTERVAL, 2);
        View first = container.currentView;

        nextInterval();
        assertEquals(1, container.getChildCount());
        View second = container.getChildAt(0);
        assertNotSame(first, second);
        assertSame(second, container.currentView);
        // A translationX of 0 means the slide has ended with the new view in place.
        assertEquals(0f, second.getTranslationX(), 0f);
        assertTrue(((TextView) second).getText().toString().startsWith("up1"));
        IPluginMimoNativeAd shown = container.pluginAd;
        assertNotNull(shown);
        // Once its view is shown the ad moves to pluginAd and pendingAd is cleared.
        assertNull(container.pendingAd);

        nextInterval();
        assertEquals(1, container.getChildCount());
        assertNotSame(second, container.getChildAt(0));
        assertNotSame(shown, container.pluginAd);
        // The newly shown ad still loads, while the one it replaced was destroyed.
        assertTrue(delivers(container.pluginAd));
        assertFalse(delivers(shown));

        // The count of 2 is used up: no more requests, and the background task stops.
        View last = container.currentView;
        nextInterval();
        nextInterval();
        assertSame(last, container.currentView);
        assertNull(container.pendingAd);
        // With the count spent, backgroundUpdateTask is no longer queued, so the loop ends.
        assertFalse(container.handler.hasCallbacks(container.backgroundUpdateTask));
    }

    @Test
    public void zeroCountOrIntervalNeverRequests() {
        // A count of 0 or an interval of 0 disables refresh, so neither container makes a plugin
        // ad and the first TextView stays its only child.
        SliderContainer noCount = attach("up1", INTERVAL, 0);
        SliderContainer noInterval = attach("up1", 0, 2);
        nextInterval();
        nextInterval();
        for (SliderContainer container : new SliderContainer[] {noCount, noInterval}) {
            assertNull(container.pluginAd);
            assertNull(container.pendingAd);
            assertEquals(1, container.getChildCount());
        }
    }

    @Test
    public void containerOffScreenMakesNoRequest() {
        // The test expects no request from a container taken out of the window, nor from one
        // placed under a GONE parent.
        SliderContainer detached = attach("up1", INTERVAL, 2);
        parent.removeView(detached);
        FrameLayout hidden = new FrameLayout(activity);
        hidden.setVisibility(View.GONE);
        parent.addView(hidden);
        SliderContainer covered = attach("up1", INTERVAL, 2);
        parent.removeView(covered);
        hidden.addView(covered);
        nextInterval();
        nextInterval();
        assertNull(detached.pendingAd);
        assertNull(detached.pluginAd);
        assertNull(covered.pendingAd);
        assertNull(covered.pluginAd);
    }

    @Test
    public void failedLoadReportsToTheCallersListener() {
        // A null ad unit gives a request without upId, so the plugin ad calls onAdFailed.
        // SliderAdListener then passes the container's nativeAd on to the caller's listener.
        SliderContainer container = attach(null, INTERVAL, 2);
        nextInterval();
        assertEquals(List.of(container.nativeAd), failures);
        // The failed load leaves the first view in place.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void pauseStopsRefreshesAndRecycleDestroysBothAds() {
        SliderContainer paused = attach("up1", INTERVAL, 5);
        // A paused container must make no request in the following interval.
        paused.pauseUpdates();
        nextInterval();
        assertNull(paused.pluginAd);
        assertNull(paused.pendingAd);

        SliderContainer container = attach("up2", INTERVAL, 5);
        nextInterval();
        IPluginMimoNativeAd shown = container.pluginAd;
        // Runs on until the next ad has loaded, before its view is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(INTERVAL - 501));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        shadowOf(GlobalHolder.getBackgroundHandler().getLooper()).idle();
        // Runs main-looper tasks one at a time, at most 100, and stops once pendingAd is set, so
        // the loaded ad's view has not been added when recycle is called.
        for (int i = 0; i < 100 && container.pendingAd == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        IPluginMimoNativeAd pending = container.pendingAd;

        // recycle must destroy both the shown ad and the still-pending one.
        container.recycle();
        // Three intervals of idle time show that no refresh or slide resumes after recycle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * INTERVAL));
        assertEquals(0, container.getChildCount());
        assertFalse(delivers(shown));
        assertFalse(delivers(pending));
    }
}
