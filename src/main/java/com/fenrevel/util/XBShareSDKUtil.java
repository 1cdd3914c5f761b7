/*
 * Each public method builds the same plain-text send intent and aims it at one app, either at an
 * exact activity by component or at any matching activity of a package. It then hands the intent
 * to share, which turns launch failures into a toast instead of a crash.
 */
package com.fenrevel.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.guokai.app.R;
import com.fenrevel.core.util.XBToastUtil;
import com.fenrevel.data.Constant;

/**
 * Stand-in for the share SDK that the original build used: the app recommendation (text and the
 * address of the download QR code) is handed to WeChat, Weibo or QQ through Android's own
 * ACTION_SEND.
 */
public class XBShareSDKUtil {

    /**
     * Package shared by the two methods that name an exact activity inside it.
     */
    private static final String WECHAT = "com.tencent.mm";

    /**
     * WeChat Moments.
     */
    public static void shareWeiChatFriend(Context context) {
        Intent intent = buildIntent(context);
        intent.setComponent(new ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        // Carries the same recommendation text a second time under an extra of its own.
        intent.putExtra("Kdescription", intent.getStringExtra(Intent.EXTRA_TEXT));
        share(context, intent, "微信");
    }

    /**
     * A WeChat friend.
     */
    public static void shareWeiChat(Context context) {
        Intent intent = buildIntent(context);
        intent.setComponent(new ComponentName(WECHAT, "com.tencent.mm.ui.tools.ShareImgUI"));
        share(context, intent, "微信");
    }

    public static void shareSina(Context context) {
        Intent intent = buildIntent(context);
        // setPackage, unlike setComponent, lets the system pick any activity of that package that
        // accepts a text ACTION_SEND.
        intent.setPackage("com.sina.weibo");
        share(context, intent, "微博");
    }

    public static void shareQQ(Context context) {
        Intent intent = buildIntent(context);
        intent.setPackage("com.tencent.mobileqq");
        share(context, intent, "QQ");
    }

    private static Intent buildIntent(Context context) {
        String appName = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.recommend));
        intent.putExtra(Intent.EXTRA_TEXT, "我在用" + appName + "学习，推荐给你！扫描二维码下载：" + Constant.HOST + "files/img/app-download.png");
        // Needed because context may not be an Activity; starting an activity from any other
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static void share(Context context, Intent intent, String appName) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            XBToastUtil.showToast(context, "未安装" + appName);
        } catch (SecurityException e) {
            XBToastUtil.showToast(context, "无法分享到" + appName);
        }
    }
}
