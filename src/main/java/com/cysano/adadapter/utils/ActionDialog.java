/*
 * Static helpers that build two centred custom dialogs and launch outside apps through intents.
 * toShowActionDialog shows a notice with an optional row that hands Constans.AdLinkNum to
 * callPhone. toShowFinishDialog asks for confirmation before finishing the given Activity and can
 * show a random banner that opens BaseWebViewActivity. installQQ scans installed packages and
 * jumpQQ opens a chat URI; nothing here calls them. Both dialogs are shown first and only then get
 * their size and content view.
 */
package com.cysano.adadapter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.cysano.adadapter.BaseWebViewActivity;
import com.cysano.adadapter.Constans;
import com.cysano.adadapter.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.Random;

public class ActionDialog {

    /**
     * Compared against each installed package name in installQQ.
     */
    private static final String QQ_PACKAGENAME = "com.tencent.mobileqq";

    /**
     * isToQQ only decides whether the link row is visible; its click always dials, whatever the
     * flag says.
     */
    public static void toShowActionDialog(final Context context, boolean isToQQ){
        View dialogView = LayoutInflater.from(context).inflate(R.layout.actiondialog_view,null);
        TextView tv_know = dialogView.findViewById(R.id.tv_know);
        TextView tv_link = dialogView.findViewById(R.id.tv_link);

        if (isToQQ){
            tv_link.setVisibility(View.VISIBLE);
        }else{
            tv_link.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.actionDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // show() must come before the window tweaks below: the view set on the window afterwards
        // replaces the layout the AlertDialog installs when it is first shown.
        alertDialog.show();
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        /**拨打联系电话*/
        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.callPhone(context, Constans.AdLinkNum);
            }
        });
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // dp2px turns density-independent units into pixels, e.g. 260dp on a screen of density 2
        // gives a 520px wide dialog.
        params.width = SizeUtils.dp2px(260);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setContentView(dialogView);

    }


   /**
    * Only confirming finishes the Activity; cancelling, or dismissing with back or an outside
    * touch since the dialog is cancelable, leaves it open.
    */
   public static void toShowFinishDialog(final Activity context, String title, String message, boolean isShowAd){
        View dialogView = LayoutInflater.from(context).inflate(R.layout.finishdialog_view,null);
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        TextView tv_message = dialogView.findViewById(R.id.tv_message);
        final FrameLayout fl_ad = dialogView.findViewById(R.id.fl_ad);
        final ImageView iv_ad = dialogView.findViewById(R.id.iv_ad);
        final ImageView iv_adclose = dialogView.findViewById(R.id.iv_adclose);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tv_sure = dialogView.findViewById(R.id.tv_sure);

        tv_title.setText(title);
        tv_message.setText(message);
        if (isShowAd){
            fl_ad.setVisibility(View.VISIBLE);
        }else{
            fl_ad.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.actionDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        /**取消*/
       tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        /**确定*/
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so its window is not left on an Activity
                // that is going away.
                alertDialog.dismiss();
                context.finish();
            }
        });
        /**get ad banner*/
       Random random = new Random();
       // nextInt(4) yields 0 to 3, one per banner, so each banner has an equal chance; index 2,
       // for example, picks banner3.
       int bannerIndex = random.nextInt(4);
       // Preset so bannerRes is definitely assigned even though the switch has no default.
       int bannerRes = R.drawable.banner1;
       switch (bannerIndex) {
           case 0:
               bannerRes = R.drawable.banner1;
               break;
           case 1:
               bannerRes = R.drawable.banner2;
               break;
           case 2:
               bannerRes = R.drawable.banner3;
               break;
           case 3:
               bannerRes = R.drawable.banner4;
               break;
       }
       // The load result decides ad visibility: a failure hides the ad frame and its close button,
       // and success shows both, the frame only where isShowAd asks for the ad.
       Glide.with(context).load(bannerRes).listener(new RequestListener<Integer, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                fl_ad.setVisibility(View.GONE);
                iv_adclose.setVisibility(View.GONE);
                // Returning false lets Glide go on with its own handling, here showing the error
                // drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                fl_ad.setVisibility(isShowAd ? View.VISIBLE : View.GONE);
                iv_adclose.setVisibility(View.VISIBLE);
                return false;
            }
        }).error(bannerRes).into(iv_ad);
        iv_adclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole ad frame, not just the close button, so the ad cannot come back
                // for this dialog.
                fl_ad.setVisibility(View.GONE);
            }
        });
        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web page over the current Activity; the dialog is not dismissed and
                // stays up underneath.
                Intent intent = new Intent(context, BaseWebViewActivity.class);
                intent.putExtra("webUrl", Constans.AdLinkUrl);
                intent.putExtra("title", "领取福利");
                // sign 2 is passed as it stands for BaseWebViewActivity to read.
                intent.putExtra("sign", 2);
                context.startActivity(intent);
            }
        });



       WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
       // Narrower than the action dialog, 240dp against 260dp.
       params.width = SizeUtils.dp2px(240);
       params.height = WindowManager.LayoutParams.WRAP_CONTENT;
       params.gravity = Gravity.CENTER;
       alertDialog.getWindow().setAttributes(params);
       alertDialog.getWindow().setContentView(dialogView);

    }

    /**判断是否安装了qq*/
    public static boolean installQQ(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic package info only, which is enough since only packageName is read.
        List<PackageInfo> infos = packageManager.getInstalledPackages(0);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).packageName.equals(QQ_PACKAGENAME)) {
                    return true;
                }
            }
            // Reached when the list holds no match, including when it is empty.
            return false;
        } else
            return false;
    }

    /**打开QQ客户端聊天*/
    public static void jumpQQ(Context context, String qqNum) {
        // qqNum is appended as given, without encoding.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // startActivity throws ActivityNotFoundException if no installed app handles this URI
        // scheme.
        context.startActivity(intent);
    }

    //拨打电话
    public static void callPhone(Context context, String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is involved.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);
    }
}
