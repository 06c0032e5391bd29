/*
 * Checks ActionDialog's two dialogs, its QQ helpers and the BaseWebViewActivity it starts, under
 * Robolectric. Each test reads the newest dialog through ShadowDialog.getLatestDialog and reads
 * started intents from the activity's shadow, one read per click. The finish dialog test waits for
 * Glide to load the banner so it can check the ad frame's visibility both before and after the
 * image arrives.
 */
package com.cysano.adadapter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysano.adadapter.BaseWebViewActivity;
import com.cysano.adadapter.Constans;
import com.cysano.adadapter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void actionDialogShowsLinkOnlyForQQAndDialsTheContactNumber() {
        // With false the tv_link row must be hidden; with true it shows and dials
        // Constans.AdLinkNum.
        ActionDialog.toShowActionDialog(activity, false);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_link).getVisibility());

        ActionDialog.toShowActionDialog(activity, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View link = dialog.findViewById(R.id.tv_link);
        assertEquals(View.VISIBLE, link.getVisibility());

        link.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + Constans.AdLinkNum), dial.getData());

        // tv_know only dismisses, so the same dialog object reports isShowing false afterwards.
        dialog.findViewById(R.id.tv_know).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Runs the main looper until Glide has put the banner into the dialog's iv_ad. */
    private static void awaitBanner(Dialog dialog) throws InterruptedException {
        ImageView banner = dialog.findViewById(R.id.iv_ad);
        // Polls at most 500 times with 10 ms sleeps, about 5 s, because Glide decodes off the main
        // thread and posts the result back, which only idling the main looper delivers.
        for (int i = 0; i < 500 && banner.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(banner.getDrawable());
    }

    @Test
    public void finishDialogShowsTextsAndTheLoadedBannerThatOpensThePage() throws InterruptedException {
        // With false the ad frame must stay GONE.
        ActionDialog.toShowFinishDialog(activity, "标题", "内容", false);
        Dialog noAd = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, noAd.findViewById(R.id.fl_ad).getVisibility());
        // Waiting here shows that the banner's arrival in the hidden iv_ad does not make the frame
        // visible.
        awaitBanner(noAd);
        assertEquals(View.GONE, noAd.findViewById(R.id.fl_ad).getVisibility());

        ActionDialog.toShowFinishDialog(activity, "标题", "内容", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());

        View frame = dialog.findViewById(R.id.fl_ad);
        assertEquals(View.VISIBLE, frame.getVisibility());
        awaitBanner(dialog);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_adclose).getVisibility());

        // The banner click must start BaseWebViewActivity with Constans.AdLinkUrl, a fixed title
        // and sign 2. Building that activity from the same intent then checks that the WebView
        // loads the page and that the title is applied.
        dialog.findViewById(R.id.iv_ad).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constans.AdLinkUrl, page.getStringExtra("webUrl"));
        assertEquals("领取福利", page.getStringExtra("title"));
        assertEquals(2, page.getIntExtra("sign", 0));
        BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class, page).setup().get();
        // BaseWebViewActivity sets the WebView as its content view, so it is the only child of
        // android.R.id.content.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Constans.AdLinkUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals("领取福利", web.getTitle().toString());

        // iv_adclose hides the ad frame.
        dialog.findViewById(R.id.iv_adclose).performClick();
        assertEquals(View.GONE, frame.getVisibility());

        // tv_sure is clicked after the dialog was dismissed; its view still handles the click and
        // finishes the activity that showed the dialog.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installQQIsTrueOnlyWithThePackageInstalled() {
        // Robolectric's package manager starts without the QQ package, and installing
        // com.tencent.mobileqq changes the result to true.
        assertFalse(ActionDialog.installQQ(activity));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        assertTrue(ActionDialog.installQQ(activity));
    }

    @Test
    public void jumpQQStartsTheChat() {
        // The uin must appear unchanged in the mqqwpa chat URI of an ACTION_VIEW intent.
        ActionDialog.jumpQQ(activity, "12345");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=12345"), chat.getData());
    }
}
