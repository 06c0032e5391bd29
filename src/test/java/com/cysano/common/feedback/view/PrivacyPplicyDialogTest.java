/*
 * Checks PrivacyPplicyDialog on a Robolectric activity. setUp shows a dialog whose four listeners
 * append to calls, so a test can compare the exact order in which links and buttons fired. Other
 * tests check the window sizing done by setBottomLayout and how getAppName reads the application
 * label.
 */
package com.cysano.common.feedback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.cysano.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPplicyDialogTest {
    private Activity activity;
    private PrivacyPplicyDialog dialog;
    /**
     * Starts empty for each test, since JUnit makes a new instance for every test method.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new PrivacyPplicyDialog(activity);
        dialog.setOnUserAgreementClickLisenner(text -> calls.add("user " + text));
        dialog.setOnPrivacyPolicyClickLisenner(text -> calls.add("privacy " + text));
        dialog.setOnAgreeTextViewClickLisenner(v -> calls.add("agree"));
        dialog.setOnDisagreeTextViewClickLisenner(v -> calls.add("disagree"));
        dialog.show();
    }

    @Test
    public void showNamesTheAppAndCallsEachListener() {
        TextView message = dialog.findViewById(R.id.message);
        String text = message.getText().toString();
        // The full message is passed as the assertion message, so a failure shows the whole text.
        assertTrue(text, text.contains("欢迎使用" + activity.getString(R.string.app_name) + "！"));

        Spanned spanned = (Spanned) message.getText();
        for (String link : new String[] {"《用户协议》", "《隐私政策》"}) {
            // Each link must carry exactly one ClickableSpan over its own range. Clicking it
            // passes the link text, brackets included, to its listener.
            int start = text.indexOf(link);
            ClickableSpan[] spans = spanned.getSpans(start, start + link.length(), ClickableSpan.class);
            assertEquals(link, 1, spans.length);
            spans[0].onClick(message);
        }
        dialog.findViewById(R.id.agree).performClick();
        dialog.findViewById(R.id.disagree).performClick();
        assertEquals(List.of("user 《用户协议》", "privacy 《隐私政策》", "agree", "disagree"), calls);

        // Back must not dismiss this dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void bottomLayoutSizesAndCentresTheWindow() {
        dialog.setBottomLayout();
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        float density = activity.getResources().getDisplayMetrics().density;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is the real screen width less 60 dp, and height is 230 dp, both scaled by density
        // and rounded. For example, at density 1 on a 320 px wide screen the window is 260 by 230.
        assertEquals(screen.x - Math.round(60 * density), lp.width);
        assertEquals(Math.round(230 * density), lp.height);
        assertEquals(Gravity.CENTER, lp.gravity);
        assertEquals(R.style.Animation_Bottom, lp.windowAnimations);
    }

    @Test
    public void appNameIsTheLabelOrNullWithoutOne() {
        assertEquals(activity.getString(R.string.app_name), PrivacyPplicyDialog.getAppName(activity));
        // With labelRes set to 0 the app has no label resource, and getAppName must then return
        // null.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.labelRes = 0;
        assertNull(PrivacyPplicyDialog.getAppName(activity));
    }
}
