/*
 * Shows the app settings screen: two linked toggles for push notifications and order auto play,
 * plus rows for changing the password, clearing caches, the about page and logging out. onCreate
 * loads the layout, wires every clickable view to onClick and then copies the stored toggle values
 * from AppConfig onto the views. onClick routes each tap by view id. The two toggles keep one rule
 * between them: auto play can be on only while notifications are on. Logout runs only after the
 * user confirms it in a dialog.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.MenuResultListener;
import com.torritro.shop.util.AppConfig;
import com.torritro.shop.util.BitmapFileUtils;
import com.torritro.shop.view.widget.FunctionDialog;

public class SettingActivity extends ShopActivity implements View.OnClickListener {

    private void aboutUsClick() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    private void changePassWordClick() {
        startActivity(new Intent(this, ChangePassWordActivity.class));
    }

    /**
     * A selected ImageView stands for an enabled setting, so both views are set from the saved
     * AppConfig flags to match what was stored.
     */
    private void checkToggleStatus() {
        ((ImageView) findView(R.id.ivPushNotification)).setSelected(AppConfig.getInstance().isNotificationEnabled());
        ((ImageView) findView(R.id.ivOrderAutoPlay)).setSelected(AppConfig.getInstance().isOrderAutoPlay());
    }

    /**
     * Clears both Fresco disk caches, then deletes the app's internal and external cache
     * directories. An exception from any step stops the steps after it, and no toast is shown
     * then.
     */
    private void onClearCacheClick() {
        try {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.mainBufferedDiskCache.clearAll();
            imagePipeline.smallImageBufferedDiskCache.clearAll();
            BitmapFileUtils.deleteFile(getCacheDir());
            BitmapFileUtils.deleteFile(getExternalCacheDir());
            toast("缓存已清理");
        } catch (Exception e) {
        }
    }

    /**
     * Removes the saved user info JSON, passes null to updatePush and saves an empty token before
     * the login screen opens.
     */
    private void onLogoutClick() {
        SharedPreferences settings = AppConfig.getInstance().prefs.prefs;
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("sp_key_last_userinfo_json");
        editor.apply();
        WkdApplication.getInstance().updatePush(null);
        AppConfig.getInstance().saveToken("");
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the existing task before the login screen
        // starts, so Back cannot return to the logged-out user's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NO_HISTORY keeps the login screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Flips the tapped view and saves the new value. Turning notifications off also turns auto
     * play off, both on screen and in AppConfig. Turning them on leaves auto play as it was.
     */
    private void onNotificationClick(View sender) {
        sender.setSelected(!sender.isSelected());
        AppConfig.getInstance().setNotificationEnabled(sender.isSelected());
        if (!sender.isSelected()) {
            findViewById(R.id.ivOrderAutoPlay).setSelected(false);
            AppConfig.getInstance().setOrderAutoPlay(false);
        }
    }

    /**
     * Mirrors onNotificationClick. Turning auto play on also turns notifications on, while turning
     * it off leaves notifications unchanged.
     */
    private void onOrderAutoPlayClick(View sender) {
        sender.setSelected(!sender.isSelected());
        AppConfig.getInstance().setOrderAutoPlay(sender.isSelected());
        if (sender.isSelected()) {
            findViewById(R.id.ivPushNotification).setSelected(true);
            AppConfig.getInstance().setNotificationEnabled(true);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListener(this,
                R.id.ivPushNotification, R.id.ivOrderAutoPlay,
                R.id.layoutChangePWD, R.id.layoutClearCache, R.id.layoutAbout,
                R.id.btnLogout);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPushNotification:
                onNotificationClick(v);
                break;
            case R.id.ivOrderAutoPlay:
                onOrderAutoPlayClick(v);
                break;
            case R.id.layoutChangePWD:
                changePassWordClick();
                break;
            case R.id.layoutClearCache:
                onClearCacheClick();
                break;
            case R.id.layoutAbout:
                aboutUsClick();
                break;
            case R.id.btnLogout:
                // Only the confirm dialog's right button (R.id.right_bt) runs onLogoutClick; any
                // other result does nothing here.
                FunctionDialog.show(this,
                        getResources().getString(R.string.exit_title),
                        getResources().getString(R.string.exit_content),
                        getResources().getString(R.string.exit_cancel),
                        getResources().getString(R.string.exit_ok),
                        new MenuResultListener() {
                            @Override
                            public void onMenuResult(int rid, Object data) {
                                if (rid == R.id.right_bt) {
                                    onLogoutClick();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView and initListener look up views, so they must run after setContentView.
        // checkToggleStatus runs last so the toggles show the saved values before the first tap.
        initView();
        initListener();
        checkToggleStatus();
    }

}
