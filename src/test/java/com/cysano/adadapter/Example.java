/*
 * Drives each public piece in turn on one Robolectric activity: the action and finish dialogs,
 * then the privacy dialog and its clickable links, then a SliderContainer whose refresh cycles are
 * advanced by hand. Each dialog is fetched with ShadowDialog.getLatestDialog right after it is
 * shown. Started intents are read back from the activity's shadow right after the click that fires
 * them.
 */
package com.cysano.adadapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cysano.adadapter.utils.ActionDialog;
import com.cysano.common.feedback.view.PrivacyPplicyDialog;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.slider.SliderContainer;
import com.miui.zeus.utils.GlobalHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The library's example: a host app's part, run under Robolectric with
 * mvn -q test -Dtest=Example. It prints what each part shows and starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must come before the SliderContainer below, because the plugin ad builds its views from
        // GlobalHolder.getContext, which is null until this call.
        GlobalHolder.setApplicationContext(activity);

        ActionDialog.toShowActionDialog(activity, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(dialog, R.id.tv_know, R.id.tv_link);
        dialog.findViewById(R.id.tv_link).performClick();
        // getNextStartedActivity consumes the intent, so each click that starts something is
        // followed by exactly one read.
        printStarted(activity);

        ActionDialog.toShowFinishDialog(activity, "退出", "确定要退出吗？", false);
        dialog = ShadowDialog.getLatestDialog();
        print(dialog, R.id.tv_title, R.id.tv_message, R.id.tv_cancel, R.id.tv_sure);
        dialog.findViewById(R.id.iv_ad).performClick();
        printStarted(activity);
        // Prints false here, since the emulated package manager has no QQ package installed.
        System.out.println("installQQ: " + ActionDialog.installQQ(activity));

        PrivacyPplicyDialog privacy = new PrivacyPplicyDialog(activity);
        privacy.setOnUserAgreementClickLisenner(text -> System.out.println("clicked: " + text));
        privacy.setOnPrivacyPolicyClickLisenner(text -> System.out.println("clicked: " + text));
        privacy.setOnAgreeTextViewClickLisenner(v -> System.out.println("agreed"));
        privacy.setOnDisagreeTextViewClickLisenner(v -> System.out.println("disagreed"));
        privacy.show();
        TextView message = privacy.findViewById(com.cysano.common.R.id.message);
        System.out.println(message.getText());
        // Clicks every ClickableSpan in the message, which fires the user agreement and privacy
        // policy listeners set above.
        for (ClickableSpan link : ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)) {
            link.onClick(message);
        }
        System.out.println("getAppName: " + PrivacyPplicyDialog.getAppName(activity));
        privacy.dismiss();

        // Refreshes every 1000 ms at most 2 times, so the loop's third pass prints the same ad as
        // the second.
        IMimoNativeAd nativeAd = new IMimoNativeAd() {
            @Override
            public long getGlobalRefreshInterval() {
                return 1000;
            }

            @Override
            public int getCirculationMaxTime(String adUnitId) {
                return 2;
            }
        };
        TextView first = new TextView(activity);
        first.setText("first ad");
        SliderContainer slider = new SliderContainer("example-unit", "example-key", first,
                failed -> System.out.println("ad load failed"), nativeAd);
        activity.setContentView(slider);
        // Each pass advances the main clock one interval, drains the background looper separately
        // because idling the main looper does not run it, then gives 500 ms for the load callback
        // and the slide.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(GlobalHolder.getBackgroundHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("ad view: " + ((TextView) slider.getChildAt(0)).getText());
        }
        // Removes the ad views and destroys the plugin ads, as SliderContainerTest checks.
        slider.recycle();
    }

    private static void print(Dialog dialog, int... ids) {
        for (int id : ids) {
            System.out.println(((TextView) dialog.findViewById(id)).getText());
        }
    }

    private static void printStarted(Activity activity) {
        // intent is null when nothing was started since the last read, which would throw on the
        // next line.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + intent.getAction() + " " + intent.getData() + " "
                + intent.getComponent() + " " + intent.getExtras());
    }
}
