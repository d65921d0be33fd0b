/*
 * Acts as the process-wide application object. It keeps the signed-in shop user and gives access
 * to it through static accessors. onCreate first stores itself in instance, then sets up the OkGo
 * HTTP client, the image loader and crash/log reporting, and finally turns off the stats and push
 * debug modes. The current user is cached in shopInfo. getShopInfo restores it from preferences or
 * opens the login page when there is none, and the permission checks are built on getShopInfo.
 * StaffInfoCallback turns a staff-info reply into a new user through updatePush, which also
 * registers or unregisters push, and any failed reply leads back to login. exitApp finishes every
 * tracked activity and then ends the process.
 */
package com.torritro.shop;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.stat.StatConfig;
import com.torritro.shop.activity.LoginActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.UserInfo;
import com.torritro.shop.util.ActivityStack;
import com.torritro.shop.util.AppConfig;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.util.ImageLoaderDelegateImpl;
import com.wenming.library.LogReport;
import com.wenming.library.crash.CrashHandler;
import com.wenming.library.save.imp.CrashWriter;
import com.wenming.library.save.imp.LogWriter;

public class WkdApplication extends Application {
    /**
     * Assigned at the start of onCreate, so getInstance returns null until then.
     */
    public static WkdApplication instance;
    public String accessToken;
    /**
     * Cache for getShopId; it is refilled from AppConfig whenever it is null or empty.
     */
    public String shopId;
    /**
     * The user currently signed in. updatePush writes it, also with null. getShopInfo refills it
     * from preferences when it is null.
     */
    private UserInfo shopInfo;
    /**
     * One shared callback for staff-info requests. A good reply replaces shopInfo through
     * updatePush; any other outcome opens the login page.
     */
    public final RequestCallback getStaffCallback = new StaffInfoCallback(this);

    /**
     * 获取程序实例对象
     */
    public static WkdApplication getInstance() {
        return instance;
    }

    /**
     * 设置日志缓存目录，并注册全局的崩溃处理
     */
    static void initLogReport(WkdApplication application) {
        // The log saver is created here before it is handed to the crash handler and to LogWriter
        // below, so this order must stay.
        LogReport logReport = LogReport.getInstance();
        // Set to 30 MiB: 30 * 1024 * 1024 = 31,457,280 bytes.
        logReport.cacheSize = 30L * 1024 * 1024;
        logReport.wifiOnly = true;
        logReport.logSaver = new CrashWriter(application.getApplicationContext());
        Context applicationContext = application.getApplicationContext();
        // The root directory is filled only while empty. It gets the external cache path when
        // external storage is mounted, otherwise the internal cache path.
        if (TextUtils.isEmpty(logReport.rootDir)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                logReport.rootDir = applicationContext.getExternalCacheDir().getAbsolutePath();
            } else {
                logReport.rootDir = applicationContext.getCacheDir().getAbsolutePath();
            }
        }
        // setEncodeType is called only when an encryption was already set on LogReport.
        if (logReport.encryption != null) {
            logReport.logSaver.setEncodeType(logReport.encryption);
        }
        // The crash handler writes with the same saver. As the default uncaught exception handler,
        // it receives crashes from every thread that has no handler of its own.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.logSaver = logReport.logSaver;
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // LogWriter is created before its static logSaver field is assigned.
        LogWriter.getInstance();
        LogWriter.logSaver = logReport.logSaver;
    }

    /**
     * 初始化okHttp
     */
    public static void initHttp() {
        //必须调用初始化
        OkGo.init(instance);
        /**
         *  调试模式下，可以拿到很多日志信息
         */
        OkGo.getInstance().debug("OkHttpUtils")
                .setConnectTimeout(60 * 1000)       // 全局的连接超时时间
                .setReadTimeOut(60 * 1000)          // 全局的读取超时时间
                .setWriteTimeOut(60 * 1000)         // 全局的写入超时时间
                .setCookieStore(new PersistentCookieStore());//自定义Cookie，可以本地持久化
    }

    /**
     * 程序退出时调用此方法
     */
    public static void exitApp() {
        ActivityStack.getInstance();
        // size is read once, so every activity in the stack on entry is finished, from index 0
        // upward. The stack is then emptied and System.exit(0) ends the process.
        int size = ActivityStack.activityStack.size();
        for (int i = 0; i < size; i++) {
            ActivityStack.activityStack.get(i).finish();
        }
        ActivityStack.activityStack.clear();
        System.exit(0);
    }

    /**
     * Caches the given user, then links push to it. A user with a userId is registered under the
     * account "wsh_ol_" + userId, so userId "42" gives "wsh_ol_42". A null user, or an empty
     * userId, unregisters. Passing null also clears the cache, so the next getShopInfo reads
     * preferences again.
     */
    public final void updatePush(UserInfo shop) {
        shopInfo = shop;
        if (shopInfo != null) {
            String userId = shopInfo.userId;
            if (TextUtils.isEmpty(userId)) {
                XGPushManager.unregisterPush(WkdApplication.this);
            } else {
                XGPushManager.registerPush(WkdApplication.this, "wsh_ol_" + userId, new PushRegisterCallback(this));
            }
        } else {
            XGPushManager.unregisterPush(this);
        }
    }

    /**
     * 校验登录，如果没登录就回到登录页。在有关的activity的oncreate里，任意返回null，说明此执行失败，activity应该finish。
     */
    public final UserInfo getShopInfo() {
        // The saved JSON under "sp_key_last_userinfo_json" is read only when the in-memory user is
        // missing, and it is parsed only when that string is not empty.
        if (shopInfo == null) {
            AppConfig.getInstance();
            String shopInfoJson = AppConfig.prefs.getString("sp_key_last_userinfo_json");
            if (!TextUtils.isEmpty(shopInfoJson)) {
                JSONObject jsonObject = JSON.parseObject(shopInfoJson);
                shopInfo = UserInfo.fromJson(jsonObject);
            }
        }
        // A null here means nothing was cached or saved. redirectToLogin runs before the null is
        // returned.
        if (shopInfo == null) {
            redirectToLogin();
        }
        return shopInfo;
    }

    /**
     * 重新去登录页面
     */
    final void redirectToLogin() {
        ActivityStack.getInstance();
        // The top activity of ActivityStack is the context for the login intent, and it is
        // finished once the login page has been started.
        Activity activity = ActivityStack.activityStack.lastElement();
        // 开启一个Activity
        Intent it = new Intent(activity, LoginActivity.class);
        // 在新的任务中打开，并清空原有的Activity栈
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // 不保留在历史栈中
        it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(it);
        activity.finish();

        // Shows the token_expires text after the switch to login.
        Toast.makeText(instance, getString(R.string.token_expires), Toast.LENGTH_SHORT).show();
    }

    public final String getShopId() {
        // A null or empty shopId is filled from AppConfig.getInstance().getToken(). Later calls
        // reuse it once it is non-empty.
        if (TextUtils.isEmpty(shopId)) {
            shopId = AppConfig.getInstance().getToken();
        }
        return shopId;
    }

    /**
     * 检查是否有子账号权限
     */
    public final boolean checkSubAccount() {
        // Passes only when the shop has sub-accounts turned on; otherwise a toast gives the
        // reason. With no user, getShopInfo has already opened the login page.
        UserInfo info = WkdApplication.getInstance().getShopInfo();
        if (info == null) {
            return false;
        }
        if (info.subShopOpen) {
            return true;
        }
        Toast.makeText(WkdApplication.getInstance(), getString(R.string.account_authority_check_not_open_sub), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 检查账户权限，看是否为主账号
     */
    public final boolean checkPermission() {
        // Only a main account (isDefault) passes; any other account gets a no-authority toast.
        // With no user, getShopInfo has already opened the login page.
        UserInfo info = WkdApplication.getInstance().getShopInfo();
        if (info == null) {
            return false;
        }
        if (info.isDefault) {
            return true;
        }
        Toast.makeText(WkdApplication.getInstance(), getString(R.string.account_authority_check_no_authority), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the setup block, because initHttp passes instance to OkGo.init.
        instance = this;
        // The runnable is invoked through run(). HTTP, image loader and log setup therefore finish
        // on this thread, in this order, before the debug flags below are set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initHttp();
                (ImageLoader.delegate = new ImageLoaderDelegateImpl()).init(instance);
                initLogReport(WkdApplication.this);
            }
        }).run();

        // 关闭统计的调试模式
        StatConfig.setDebugEnable(false);
        // 关闭信鸽推送的调试模式
        XGPushConfig.enableDebug(this, false);
    }

    public static final class StaffInfoCallback implements RequestCallback {
        final WkdApplication application;

        public StaffInfoCallback(WkdApplication application) {
            this.application = application;
        }

        /**
         * Any failed staff-info request opens the login page.
         */
        public final void onFailure(int requestCode, int errorCode, String errorMsg) {
            application.redirectToLogin();
        }

        public final void onSuccess(int responseCode, String json) {
            JSONObject reply = JSON.parseObject(json);
            // Only errcode 0 counts as success. The data object becomes the new cached user and
            // push target, and a local "com.torritro.shop.refresh_shop_name" broadcast is sent.
            // Every other errcode opens the login page.
            if (reply.getIntValue("errcode") == 0) {
                UserInfo shop = UserInfo.fromJson(reply.getJSONObject("data"));
                WkdApplication.getInstance().updatePush(shop);
                Intent intent = new Intent("com.torritro.shop.refresh_shop_name");
                LocalBroadcastManager.getInstance(application.getApplicationContext()).sendBroadcast(intent);
                return;
            }
            application.redirectToLogin();
        }
    }

    /**
     * Both methods have empty bodies, so the outcome of push registration is not acted on.
     */
    static final class PushRegisterCallback implements XGIOperateCallback {
        final WkdApplication application;

        PushRegisterCallback(WkdApplication application) {
            this.application = application;
        }

        public final void onSuccess(Object data, int flag) {
        }

        public final void onFail(Object data, int errCode, String msg) {
        }
    }
}
