/*
 * Wraps the Umeng analytics, push and share SDKs behind static calls. initPush registers the
 * device and installs a message handler that shows level "1" messages as an in-app popup while the
 * app is in the foreground, plus a click handler that opens a page chosen by the message_type
 * extra. The other methods forward lifecycle and page events to the analytics agent, or pass
 * results to the share API.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrivex.magnifier.activity.PushPopupActivity;
import com.talrivex.magnifier.activity.discover.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.discover.TradingToRemindActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.UMShareAPI;

import java.util.Map;

/**
 * 友盟管理器
 */
public class UmengManager {

    public static final String LOG_TAG = "umeng-lt";

    private UmengManager() {
    }

    /**
     * 友盟分析
     */
    public static void initAnalytics(Context context) {
        // The app key comes from the manifest meta-data entry UMENG_APPKEY, and the channel from
        // AppInfoUtils.
        MobclickAgent.UMAnalyticsConfig config =
                new MobclickAgent.UMAnalyticsConfig(
                        context,
                        AppInfoUtils.getMetaData(context, "UMENG_APPKEY"),
                        AppInfoUtils.getChannel(context)
                );
        MobclickAgent.startWithConfigure(config);
        // Debug mode is turned off only after the agent has started.
        disableAnalyticsDebug();
    }

    public static void disableAnalyticsDebug() {
        MobclickAgent.setDebugMode(false);
    }

    public static void recordResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void recordPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void recordPageStart(String key) {
        MobclickAgent.onPageStart(key);
    }

    public static void recordPageEnd(String key) {
        MobclickAgent.onPageEnd(key);
    }

    public static void recordProcessKill(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    public static void initPush(final Application application) {
        //初始化PushAgent
        PushAgent.getInstance(application).setDebugMode(false);
        PushAgent.getInstance(application).setResourcePackageName("com.talrivex.magnifier");
        // Registration only logs the device token, and failures are ignored.
        PushAgent.getInstance(application).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.debug("push device_token = " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });

        //创建通知栏回调监听实例
        UmengMessageHandler handler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(final Context context, final UMessage msg) {
                try {
                    Map<String, String> extra = msg.extra;
                    // A missing "level" extra is not level "1", so the default notification shows.
                    if ("1".equals(extra.get("level"))) { //标准对话框
                        // The click is recorded as soon as the message arrives, before any popup
                        // is shown.
                        UTrack.getInstance(context).trackMsgClick(msg); //友盟统计
                        // In the foreground the popup replaces the system notification; in the
                        // background the default notification is shown.
                        if (!AppStateTracker.getInstance().isInBackground()) {
                            showPushPopup(context, msg); //显示推送标准对话框
                        } else {
                            super.dealWithNotificationMessage(context, msg);
                        }
                    } else {
                        super.dealWithNotificationMessage(context, msg);    //系统策略推送
                    }
                } catch (Exception e) {
                    // Any exception, such as one from a message with no extras, is logged, and the
                    // message is then not shown.
                    Logger.e(LOG_TAG, e.getMessage());
                }
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                super.dealWithCustomMessage(context, msg);
            }
        };
        PushAgent.getInstance(application).setMessageHandler(handler);

        //创建通知栏打开监听器，消息点击打开页面
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
            @Override
            public void openActivity(Context context, UMessage msg) {
                Map<String, String> extra = msg.extra;
                // Type "1" opens the system message page, with messageId passed as "id"; type "2"
                // opens the trading reminder page; any other or missing type opens nothing.
                if ("1".equals(extra.get("message_type"))) {
                    Intent intent = new Intent(application, SysMsgInfoActivity.class);
                    intent.putExtra("id", extra.get("messageId"));
                    // NEW_TASK is needed because the start comes from the Application context, not
                    // an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                } else if ("2".equals(extra.get("message_type"))) { //打开交易提醒页面
                    Intent intent = new Intent(application, TradingToRemindActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    application.startActivity(intent);
                }
            }
        };
        PushAgent.getInstance(application).setNotificationClickHandler(clickHandler);
    }

    /**
     * Passes the text, title, message_type and messageId to PushPopupActivity in a bundle.
     */
    private static void showPushPopup(Context context, UMessage msg) {
        Map<String, String> extra = msg.extra;
        Intent intent = new Intent();
        intent.setClass(context, PushPopupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("message", msg.text);
        bundle.putString("title", msg.title);
        bundle.putString("message_type", extra.get("message_type"));
        bundle.putString("messageId", extra.get("messageId"));
        intent.putExtras(bundle);
        // setFlags replaces all flags with NEW_TASK, which is needed because the context may not
        // be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 推送收集日活跃度数据
     */
    public static void reportPushAppStart(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * 友盟分享
     */
    public static void initShare(Context context) {
        // Obtains the share API instance at startup; the returned object is not kept.
        UMShareAPI.get(context);
    }

    public static void handleShareResult(Context context, int requestCode, int resultCode, Intent data) {
        // Forwards an Activity's result to the share API with its codes unchanged.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

}
