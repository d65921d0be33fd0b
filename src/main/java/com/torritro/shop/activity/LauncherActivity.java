/*
 * Entry screen that decides where the app opens. When it is started from a push notification it
 * goes straight to the main screen and then opens the notification's target. Otherwise, after a
 * one-second delay, a first run shows the guide, saves default settings and adds a launcher
 * shortcut; later runs open login when no token is stored, or the main screen. start() also
 * fetches the staff profile and guards against launching the main screen twice.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.AppConfig;

public class LauncherActivity extends ShopActivity {

    /**
     * The result from XGPushManager.onActivityStarted, non-null only when this launch came from a
     * notification click.
     */
    XGPushClickedResult click;
    /**
     * Set once start() has run, so later calls do nothing.
     */
    private boolean hasStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            // start() runs before forwardActivity, so the order detail opens on top of the main
            // screen.
            start();
            // 通知栏点击
            forwardActivity(click.getCustomContent());

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    launcherCheck();
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onActivityStarted call in onCreate.
        XGPushManager.onActivityStoped(this);
    }

    private void launcherCheck() {
        if (!AppConfig.getInstance().isInited()) {
            // Not yet inited means first run: the guide opens and this screen finishes without
            // checking for a login.
            startActivity(new Intent(this, APPGuideActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            // 将通知中心、听单提醒设置为默认
            if (!AppConfig.getInstance().isInited()) {
                AppConfig.setNotificationEnabled(true);
                AppConfig.setOrderAutoPlay(true);
                // Saving the flag here makes the next launch take the login-check branch.
                AppConfig.prefs.putBoolean("KEY_ISINITED", true);
            }

            // 创建桌面快捷方式
            addShortCut();
            finish();
        } else {
            loginStatusCheck();
        }
    }

    public void addShortCut() {
        // Broadcasts the launcher's install-shortcut action; the shortcut relaunches this activity
        // as a main/launcher entry.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        // Asks the launcher not to add a second shortcut when one with this name exists.
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(this, LauncherActivity.class));
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(LauncherActivity.this, R.mipmap.ic_launcher_512));
        this.sendBroadcast(shortcutIntent);
    }

    private void loginStatusCheck() {
        if (TextUtils.isEmpty(AppConfig.getInstance().getToken())) {
            startActivity(LoginActivity.class);
            finish();
        } else {
            start();
        }
    }

    private void start() {
        if (!hasStarted) {
            WkdApplication app = WkdApplication.getInstance();
            // The staff profile request goes through the application and its callback, so the
            // reply is not tied to this screen, which finishes right after.
            ShopApi.getInstance().getStaff(app, app.getStaffCallback);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            hasStarted = true;
        }
    }

    /**
     * 点击通知栏落地页
     */
    void forwardActivity(String customContent) {
        // customContent is JSON with "type" and "value". Only type "1" is handled: it opens the
        // order detail with value as orderId. Empty content parses to null and opens nothing more.
        JSONObject json = JSON.parseObject(customContent);
        if (json == null) {
            return;
        }

        String type = json.getString("type");
        String value = json.getString("value");
        // Any other type, or a missing type, opens nothing, leaving just the main screen.
        if ("1".equals(type)) {
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("orderId", value);
            startActivity(intent);
        }
    }
}
