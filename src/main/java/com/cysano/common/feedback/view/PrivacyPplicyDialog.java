/*
 * Shows a consent dialog that cannot be cancelled. Its message names the app and turns its two
 * bracketed agreement phrases into clickable links, and it wires two plain buttons. Callers
 * register the four listeners through the setters. The agree and disagree listeners are read once
 * in onCreate, while the two link listeners are read at each click. setBottomLayout resizes the
 * window, and getAppName supplies the name that onCreate splices into the text.
 */
package com.cysano.common.feedback.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.cysano.common.R;

public class PrivacyPplicyDialog extends AlertDialog {

    /**
     * Applies the RateDialogTheme style; the two protected constructors leave the theme or cancel
     * behaviour to the caller.
     */
    public PrivacyPplicyDialog(@NonNull Context context) {
        super (context, R.style.RateDialogTheme);
    }

    protected PrivacyPplicyDialog(@NonNull Context context, int themeResId) {
        super (context, themeResId);
    }

    /**
     * The cancelable flag given here does not last, because onCreate calls setCancelable(false).
     */
    protected PrivacyPplicyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super (context, cancelable, cancelListener);
    }

    /**
     * Filled in onCreate from privacy_policy_layout and null until the dialog is first created;
     * the setters never touch it.
     */
    private TextView messageTextView;
    /**
     * Both link fields use this class's own OnClickListener, so a handler receives the matched
     * link text.
     */
    private OnClickListener privacyPolicyListener;
    private OnClickListener userAgreementListener;
    /**
     * The agree and disagree fields are read only once, in onCreate, so set them before the dialog
     * is first shown; later calls change the field but not the button.
     */
    private View.OnClickListener disagreeListener;
    private View.OnClickListener agreeListener;
    private TextView disagreeTextView;
    private TextView agreeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_layout);
        // Together these keep back presses and outside taps from closing the dialog, so it stays
        // until code dismisses it, for example from a button listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        messageTextView = findViewById(R.id.message);
        disagreeTextView = findViewById(R.id.disagree);
        agreeTextView = findViewById(R.id.agree);

        // If getAppName returns null, string concatenation inserts the text null in all four
        // places.
        String appName = getAppName(getContext());
        // The two bracketed phrases must stay spelled exactly as in the Link objects below,
        // because LinkBuilder finds each link by matching that text.
        String message = "        欢迎使用"
                + appName + "！" + appName +
                "非常重视您的隐私和个人信息保护。在您使用" + appName + "前，请认真阅读《用户协议》及《隐私政策》，" +
                "您同意并接受全部条款后方可开始使用"+ appName + "。";

        messageTextView.setText(message);

        // A listener not yet set is null here, so that button gets no click handler.
        disagreeTextView.setOnClickListener(disagreeListener);
        agreeTextView.setOnClickListener(agreeListener);

        // The field is read when the link is tapped, so this listener may be set before or after
        // show; while it is null a tap does nothing.
        Link userAgreementLink = new Link("《用户协议》")
                .setTextColor(Color.parseColor("#43A5FF"))                  // 亮蓝色字体
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C")) // 高亮字体颜色
                .setHighlightAlpha(.4f)                                     // 高亮字体透明度
                .setUnderlined(true)                                        // 是否设置下划线
                .setBold(true)                                              // 是否加粗
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        if (userAgreementListener != null) {
                            userAgreementListener.onClick(clickedText);
                        }
                    }
                });

        Link privacyPolicyLink = new Link("《隐私政策》")
                .setTextColor(Color.parseColor("#43A5FF"))                  // 亮蓝色字体
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C")) // 高亮字体颜色
                .setHighlightAlpha(.4f)                                     // 高亮字体透明度
                .setUnderlined(true)                                        // 是否设置下划线
                .setBold(true)                                              // 是否加粗
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        if (privacyPolicyListener != null) {
                            privacyPolicyListener.onClick(clickedText);
                        }
                    }
                });

        // Applies both links to the text view's current text, so it has to run after setText.
        LinkBuilder.on(messageTextView).addLink(userAgreementLink).addLink(privacyPolicyLink).build();

    }

    /**
     * 隐私协议点击事件
     * @param clickLisenner
     *
     */
    public void setOnPrivacyPolicyClickLisenner(OnClickListener clickLisenner) {
        privacyPolicyListener = clickLisenner;
    }

    /**
     * 用户协议点击事件
     * @param clickLisenner
     *
     */
    public void setOnUserAgreementClickLisenner(OnClickListener clickLisenner) {
        userAgreementListener = clickLisenner;
    }

    /**
     * 不同意按钮点击事件
     * @param clickLisenner
     *
     */
    public void setOnDisagreeTextViewClickLisenner(View.OnClickListener clickLisenner) {
        disagreeListener = clickLisenner;
    }
    /**
     * 同意按钮点击事件
     * @param clickLisenner
     *
     */

    public void setOnAgreeTextViewClickLisenner(View.OnClickListener clickLisenner) {
        agreeListener = clickLisenner;
    }

    /**
     * Must run after the window exists; with no window it does nothing. Example: a 1080 px screen
     * at 3 px per dp gives 1080 - 180 = 900 px wide and 690 px high, centred, with the
     * Animation_Bottom style.
     */
    public void setBottomLayout() {

        Window win = this.getWindow();

        if (win != null) {

            // Clears the decor padding so the width set below is the real visible width.
            win.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = win.getAttributes();
            int width = ScreenUtils.getScreenWidth();
            lp.width = width - SizeUtils.dp2px(60);

            lp.height = SizeUtils.dp2px(230);
            lp.gravity = Gravity.CENTER;
            win.setAttributes(lp);

            win.setGravity(Gravity.CENTER);

            win.setWindowAnimations(R.style.Animation_Bottom);
        }
    }

    /**
     * Inside this class this type shadows the inherited DialogInterface.OnClickListener, so an
     * unqualified OnClickListener here means this one-argument text callback.
     */
    public interface OnClickListener {
        void onClick(String clickedText);
    }

    /**
     * Returns the label from the app's labelRes, or its plain-text label where labelRes is 0. An app
     * with neither gives null, and any failure is printed and gives null.
     */
    public static synchronized String getAppName(Context context)  {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // A labelRes of 0 means there is no string resource, so the plain label is used
            // instead.
            int labelRes = packageInfo.applicationInfo.labelRes;
            if (labelRes == 0) {
                CharSequence label = packageInfo.applicationInfo.nonLocalizedLabel;
                return label == null ? null : label.toString();
            }
            // Resolves through the context's resources, so the name follows the current locale.
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
