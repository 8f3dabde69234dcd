package com.ixdemex.shangtaojin.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdemex.shangtaojin.MainTabActivity;
import com.ixdemex.shangtaojin.TestAdActivity;
import com.ixdemex.shangtaojin.common.http.UrlBuilder;
import com.ixdemex.shangtaojin.common.utils.kefu.CustomerServiceHelper;
import com.ixdemex.shangtaojin.common.utils.thirdadsdk.AdManager;
import com.ixdemex.shangtaojin.common.utils.umeng.ShareManager;
import com.ixdemex.shangtaojin.common.utils.update.UpdateManager;
import com.ixdemex.shangtaojin.common.view.webview.WebViewActivity;
import com.ixdemex.shangtaojin.mine.InputInviteCodeActivity;
import com.ixdemex.shangtaojin.mine.entity.UserInfo;
import com.ixdemex.shangtaojin.mine.exchange.ExchangeCenterActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithVerifyCodeActivity;
import com.ixdemex.shangtaojin.mine.login.LoginWithWeChatActivity;
import com.ixdemex.shangtaojin.mine.mymessage.MyMessageActivity;
import com.ixdemex.shangtaojin.mine.myprofile.MyProfileActivity;
import com.ixdemex.shangtaojin.mine.mytask.MyTaskTabActivity;
import com.ixdemex.shangtaojin.mine.order.OrderTabActivity;
import com.ixdemex.shangtaojin.mine.publish.PublishClassifyActivity;
import com.ixdemex.shangtaojin.mine.recharge.RechargeActivity;
import com.ixdemex.shangtaojin.mine.setting.SettingActivity;
import com.ixdemex.shangtaojin.mine.sign.SignActivity1;
import com.ixdemex.shangtaojin.mine.vip.VipTabActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawActivity;
import com.ixdemex.shangtaojin.mine.withdraw.WithdrawAlipayActivity;
import com.ixdemex.shangtaojin.shitu.myinvite.MyInviteListActivity;
import com.ixdemex.shangtaojin.taskhall.TaskDetailActivity;
import com.ixdemex.shangtaojin.taskhall.TaskHallTabActivity;


public class SchemeRouter {
    private static Intent pendingIntent;
    /**
     * Link waiting for login to finish, or null when none waits.
     */
    private static String pendingUrl;

    public static void handleUri(Context context, Uri uri) {
        if (uri != null) handleUrl(context, uri.toString());
    }

    public static void handleUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) return;

        // Clearing the slot before routing means a replayed link runs once. The login branches
        // below park it again if the user is still logged out.
        pendingUrl = null;

        try {
            Uri uri = Uri.parse(url);

            String code = uri.getQueryParameter("code");
            String message = uri.getQueryParameter("message");
            // A non-zero code marks the link as an error result: the message is toasted and
            // nothing opens. For example, ?code=2&message=x shows x, while an absent code or "0"
            // falls through.
            if (!TextUtils.isEmpty(code) && !code.equals("0")) {
                ToastUtils.showToast(message);
                return;
            }

            if (url.startsWith("http://") || url.startsWith("https://")) {
                String openType = uri.getQueryParameter("openType");
                // The needLogin parameter goes through MoneyUtils.parseInt, and only a value
                // parsed as 1 requires login.
                boolean needLogin = MoneyUtils.parseInt(uri.getQueryParameter("needLogin")) == 1;
                if (needLogin && !UserInfo.getUserInfo().isLogin()) {
                    pendingUrl = url;
                    LoginWithWeChatActivity.start(context, true);
                } else if ("webout".equals(openType)) {
                    openInBrowser(context, appendUserParamsIfOwn(url));
                } else {
                    WebViewActivity.start(context, url);
                }
                return;
            }

            // Links with any other scheme are ignored.
            if (!url.startsWith("stj://")) return;

            String path = extractPath(url);
            boolean needLogin = MoneyUtils.parseInt(uri.getQueryParameter("needLogin")) == 1;
            if (needLogin && !UserInfo.getUserInfo().isLogin()) {
                pendingUrl = url;
                LoginWithWeChatActivity.start(context, true);
                return;
            }

            switch (path) {
                case "kefu":
                    CustomerServiceHelper.openCustomerService(context);
                    break;
                case "webin":
                    // webin and webout both read the address from the weburl parameter, and webin
                    // passes it on as is.
                    WebViewActivity.start(context, uri.getQueryParameter("weburl"));
                    break;
                case "webout":
                    openInBrowser(context, appendUserParamsIfOwn(uri.getQueryParameter("weburl")));
                    break;
                case "login":
                    LoginWithWeChatActivity.start(context);
                    break;
                case "update":
                    UpdateManager.getInstance().checkUpdate(context, 1000L, false);
                    break;
                case "taskdetail":
                    String taskId = uri.getQueryParameter("id");
                    TaskDetailActivity.launchWithMissionId(context, taskId);
                    break;
                case "thirdsdk":
                    String adtype = uri.getQueryParameter("adtype");
                    AdManager.getInstance().openAd(context, adtype);
                    break;
                case "sign":
                    SignActivity1.start(context);
                    break;
                case "mymessage":
                    MyMessageActivity.start(context);
                    break;
                case "order":
                    // The tab parameter selects the starting tab index.
                    int index = MoneyUtils.parseInt(uri.getQueryParameter("tab"));
                    OrderTabActivity.start(context, index);
                    break;
                case "recharge":
                    RechargeActivity.start(context);
                    break;
                case "withdraw":
                    WithdrawActivity.start(context);
                    break;
                case "withdrawalipay":
                    WithdrawAlipayActivity.start(context);
                    break;
                case "publish":
                    PublishClassifyActivity.start(context);
                    break;
                case "invitecode":
                    InputInviteCodeActivity.start(context);
                    break;
                case "vip":
                    VipTabActivity.start(context);
                    break;
                case "setting":
                    SettingActivity.start(context);
                    break;
                case "mytask":
                    // This reuses the index variable declared in the order case, since all cases
                    // of a switch share one scope.
                    index = MoneyUtils.parseInt(uri.getQueryParameter("tab"));
                    MyTaskTabActivity.start(context, index);
                    break;
                case "myprofile":
                    MyProfileActivity.launch(context);
                    break;
                case "myinvitelist":
                    String category = uri.getQueryParameter("category");
                    MyInviteListActivity.start(context, category);
                    break;
                case "share":
                    // Sharing needs an Activity, so from any other Context this link does nothing.
                    if (context instanceof Activity) {
                        String shareType = uri.getQueryParameter("shareType");
                        ShareManager.getInstance().fetchShareInfo((Activity) context, shareType, true, null);
                    }
                    break;
                case "taskhall":
                    TaskHallTabActivity.start(context);
                    break;
                case "exchangecenter":
                    open(context, ExchangeCenterActivity.class);
                    break;
                case "loginwithverifycode":
                    open(context, LoginWithVerifyCodeActivity.class);
                    break;
                case "testad":
                    open(context, TestAdActivity.class);
                    break;
                case "main":
                // main and any unrecognised path open the main tab screen at index 0.
                default:
                    MainTabActivity.start(context, 0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The user's parameters go only to the app's own hosts (a relative path is on one); another address opens as given. */
    private static String appendUserParamsIfOwn(String url) {
        // Relative addresses (no "://") count as the app's own. Otherwise the URL must start with
        // the server address from UrlBuilder.server or the API base from UrlBuilder.buildApiUrl. A
        // null URL is returned unchanged.
        boolean own = url != null && (!url.contains("://")
                || url.startsWith(UrlBuilder.server("https://h5.mall-service.example/"))
                || url.startsWith(UrlBuilder.buildApiUrl("")));
        return own ? UrlBuilder.appendUserParams(url) : url;
    }

    /** Screens with no start method of their own. */
    private static void open(Context context, Class<?> screen) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application.
        context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public static void setPendingUrl(String url) {
        pendingUrl = url;
    }

    /**
     * Returns true once startActivity succeeds, leaving pendingIntent set. A start that throws
     * clears the slot and returns false.
     */
    public static boolean launchPendingIntent(Context context) {
        if (pendingIntent != null) {
            try {
                context.startActivity(pendingIntent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                pendingIntent = null;
            }
        }
        return false;
    }

    private static String extractPath(String url) {
        try {
            Uri uri = Uri.parse(url);
            // Removing every slash flattens nested paths, so /a/b becomes ab. A null path throws,
            // and the catch leads to the empty string.
            return uri.getPath().replace("/", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true whenever a link was waiting, whatever routing then does. handleUrl clears the
     * slot first, so each waiting link is replayed once.
     */
    public static boolean handlePendingUrl(Context context) {
        if (pendingUrl != null) {
            handleUrl(context, pendingUrl);
            return true;
        }
        return false;
    }


    public static boolean openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            PackageManager pm = context.getPackageManager();
            // A chooser is shown only if some app can handle ACTION_VIEW for the URI. Otherwise,
            // or on any exception, the method returns false.
            if (intent.resolveActivity(pm) != null) {
                context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
