/*
 * Shows the signed-in staff member's profile screen: real name, shop sub-name, an avatar with a
 * blurred copy behind the header, the installed version name, and links to profile, shop settings,
 * pay code, feedback, upgrade check and settings. onCreateView inflates the layout and caches the
 * views. isTokenValid then either binds the cached shop info or, when that is missing, re-fetches
 * the staff record and binds on success. Two local receivers rebind the avatar and the name when
 * broadcasts arrive, and onDestroyView unregisters them. The upgrade check compares the installed
 * versionCode with the server's and, on consent, queues the package with DownloadManager.
 */
package com.torritro.shop.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.enrique.stackblur.NativeBlurProcess;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.FeedbackTypeActivity;
import com.torritro.shop.activity.LoginActivity;
import com.torritro.shop.activity.PayQRCodeActivity;
import com.torritro.shop.activity.SettingActivity;
import com.torritro.shop.activity.ShopSettingActivity;
import com.torritro.shop.activity.UserInfoActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.UserInfo;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.AppConfig;
import com.torritro.shop.util.DialogHelper;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.view.widget.ImageViewWrapper;

/**
 * 我的界面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_user_name;
    private TextView tv_shop_name;
    private TextView tvVersionName;
    private ImageViewWrapper im_user_head;
    private BroadcastReceiver avatarReceiver, nickNameReceiver;

    /**
     * Sends the installed versionCode as a string. getVersionCode yields 0 on failure, which makes
     * any positive server code count as newer.
     */
    private void appVersionCheck() {
        final Context context = getContext();
        String version = String.valueOf(getVersionCode());

        ShopApi.getInstance().checkVersion(context, version, true, new RequestCallback() {

            @Override
            public void onFailure(int requestId, int statusCode, String content) {

            }

            @Override
            public void onSuccess(int requestId, String content) {
                String url = "http://api.shop.example/v1/bulletin/check-version";

                // Only a reply whose requestId equals the hash of this address string is handled.
                // A non-zero errcode or a failure shows nothing.
                if (url.hashCode() == requestId) {
                    JSONObject jsonObject = JSON.parseObject(content);
                    int errcode = jsonObject.getIntValue("errcode");

                    if (errcode == 0) {
                        final JSONObject jsonData = jsonObject.getJSONObject("data");
                        // The server code must be a decimal integer; otherwise Integer.parseInt
                        // throws NumberFormatException. With installed 12, a server code of 13
                        // shows the dialog and a server code of 12 gives the up-to-date toast.
                        if (getVersionCode() >= Integer.parseInt(jsonData.getString("code"))) {
                            toast("已经是最新版本");
                        } else {
                            DialogHelper.OnOkClickListener listener = new DialogHelper.OnOkClickListener() {

                                @Override
                                public void onOkClick() {
                                    // Runs on OK. The url from the same data object goes to the
                                    // system DownloadManager and is saved as shop.apk in the
                                    // public Downloads folder, with a notification when it
                                    // completes.
                                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(jsonData.getString("url")));
                                    request.setTitle(getString(R.string.app_name));
                                    request.setMimeType("application/vnd.android.package-archive");
                                    request.allowScanningByMediaScanner();
                                    request.setVisibleInDownloadsUi(true);
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "shop.apk");
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    long downloadId = downloadManager.enqueue(request);
                                    AppConfig.getInstance();
                                    // Keeps the id that enqueue returned, the handle
                                    // DownloadManager uses for this download, under downloadid.
                                    AppConfig.prefs.putLong("downloadid", Long.valueOf(downloadId));
                                }

                                public void onCancelClick() {

                                }
                            };
                            DialogHelper.showUpgradeDialog(context, jsonData, listener);
                        }
                    }
                }
            }
        });
    }

    /**
     * With a head image URL, the avatar loads through ImageLoader. Once a bitmap arrives,
     * NativeBlurProcess makes a blurred copy that is shown in the header background; a null bitmap
     * or blur result leaves the background as it was. Without a URL, a res-scheme URI with a fixed
     * numeric path is set on the avatar and the background is not touched.
     */
    private void bindUserAvatar(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getHeadImgUrl())) {
            final String headImgUrl = userInfo.getHeadImgUrl();
            // A local class, so the callback can reach this fragment's findViewById.
            class PageImageLoadingListener extends ImageLoader.SimpleLoadingListener {

                @Override
                public void onLoadingComplete(final String imageUri, final ImageViewWrapper view, final Bitmap loadedImage) {
                    if (loadedImage != null) {
                        final NativeBlurProcess blurProcess = new NativeBlurProcess();
                        Bitmap resultBitmap = blurProcess.blur(loadedImage);
                        if (resultBitmap != null) {
                            ImageView ivHeaderBackground = (ImageView) findViewById(R.id.ivHeaderBackgroundBlur);
                            ivHeaderBackground.setVisibility(View.VISIBLE);
                            ivHeaderBackground.setImageBitmap(resultBitmap);
                        }
                    }
                }
            }
            ImageLoader.delegate.display(headImgUrl, im_user_head, new PageImageLoadingListener());
        } else {
            Uri resourceUri = new Uri.Builder().scheme("res").path("2130903077").build();
            im_user_head.setImageURI(resourceUri);
        }

    }

    /**
     * Reads shop info without a null check. It is called from isTokenValid after checkTokenStatus
     * returned true, and from the staff re-fetch after updatePush(staffInfo).
     */
    private void bindUserData() {
        UserInfo userInfo = WkdApplication.getInstance().getShopInfo();
        tv_user_name.setText(userInfo.realName);
        tv_shop_name.setText(userInfo.shopSubName);
        // 显示用户头像
        bindUserAvatar(userInfo);
    }

    // 是否过期
    private boolean checkTokenStatus() {
        // Returns true only when shop info is already cached. Otherwise it returns false at once.
        // With no stored shop id it toasts and opens login; with one it shows a progress dialog
        // and asks ShopApi for the staff record, then binds the view later in the callback.
        boolean isValid = true;
        UserInfo userInfo = WkdApplication.getInstance().getShopInfo();
        if (userInfo == null) {
            isValid = false;
            String shopId = WkdApplication.getInstance().getShopId();
            if (TextUtils.isEmpty(shopId)) {
                toast(getString(R.string.token_expires));
                startActivity(LoginActivity.class);
            } else {

                DialogHelper.showProgressDialog(context, "请稍候");
                ShopApi.getInstance().getStaff(context, new RequestCallback() {

                    @Override
                    public void onFailure(int requestId, int statusCode, String content) {
                        toast(getString(R.string.token_expires));
                        startActivity(LoginActivity.class);
                        DialogHelper.dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int requestId, String content) {
                        JSONObject jsonObject = JSON.parseObject(content);
                        int errcode = jsonObject.getIntValue("errcode");
                        // On success the fresh record goes to updatePush, the view is bound, and
                        // HomePageFragment is told to rebuild its title. A non-zero errcode sends
                        // the user to login, as a failure does. The progress dialog is dismissed
                        // on every path.
                        if (errcode == 0) {
                            UserInfo staffInfo = UserInfo.fromJson(jsonObject.getJSONObject("data"));
                            WkdApplication.getInstance().updatePush(staffInfo);
                            bindUserData();
                            // 刷新门店名称
                            Intent intent = new Intent(HomePageFragment.INTENT_ACTION_RELOAD_SHOP_NAME);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        } else {
                            toast(getString(R.string.token_expires));
                            startActivity(LoginActivity.class);
                        }
                        DialogHelper.dismissProgressDialog();
                    }
                });
            }
        }
        return isValid;

    }

    /**
     * Reads versionCode from PackageManager; any exception is swallowed and 0 is returned.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch (Exception e) {
        }
        return versionCode;
    }

    private void getVersionName() {
        String versionName = "";
        AppConfig.getInstance();
        // The VersionCode value in AppConfig's prefs is compared with the installed code, and the
        // new_icon marker is shown when the stored value is higher. A missing key reads as 0. If
        // package lookup throws, the version text is left empty.
        int versionCode = AppConfig.prefs.prefs.getInt("VersionCode", 0);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (pi.versionCode < versionCode) {
                findViewById(R.id.new_icon).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            versionName = "";
        }
        tvVersionName.setText(versionName);
    }

    /**
     * Both receivers listen through LocalBroadcastManager. The avatar action re-runs
     * bindUserAvatar with the current shop info; the nickname action only updates the name text.
     */
    private void initBroadcastReceiver() {
        LocalBroadcastManager.getInstance(context).registerReceiver(avatarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UserInfo userInfo = WkdApplication.getInstance().getShopInfo();
                bindUserAvatar(userInfo);
            }
        }, new IntentFilter("com.torritro.shop.refresh_user_avatar"));
        LocalBroadcastManager.getInstance(context).registerReceiver(nickNameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUserNickName();
            }
        }, new IntentFilter("com.torritro.shop.refresh_user_nickname"));
    }

    /**
     * Binds immediately only when cached info exists; the async path in checkTokenStatus binds on
     * its own.
     */
    private void isTokenValid() {

        if (checkTokenStatus()) {
            bindUserData();
        }
    }

    private void onShopSettingClick() {
        // Shop settings need both checks; && skips checkPermission when checkSubAccount fails.
        if (WkdApplication.getInstance().checkSubAccount() && WkdApplication.getInstance().checkPermission()) {
            startActivity(ShopSettingActivity.class);
        }
    }

    /**
     * Passes through requestUpgrade to appVersionCheck; neither step does anything else.
     */
    private void onUpgradeClick() {
        requestUpgrade();
    }

    private void refreshUserNickName() {
        UserInfo userInfo = WkdApplication.getInstance().getShopInfo();
        tv_user_name.setText(userInfo.realName);
    }

    private void requestUpgrade() {
        appVersionCheck();
    }

    @Override
    public void initView() {
        super.initView();
        tv_user_name = (TextView) findViewById(R.id.user_name);
        tv_shop_name = (TextView) findViewById(R.id.shop_name);
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        im_user_head = (ImageViewWrapper) findViewById(R.id.user_head);

        im_user_head.setOnClickListener(this);
        findViewById(R.id.re_user_info).setOnClickListener(this);
        findViewById(R.id.re_feed_back).setOnClickListener(this);

        findViewById(R.id.re_upgrade).setOnClickListener(this);
        findViewById(R.id.re_setting).setOnClickListener(this);
        findViewById(R.id.layoutShopSetting).setOnClickListener(this);
        findViewById(R.id.layoutPayQRCode).setOnClickListener(this);
    }

    @Override
    public boolean isInitialize() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 头像
            case R.id.user_head:
                // The avatar and the user-info row open the same screen.
                startActivity(UserInfoActivity.class);
                break;
            case R.id.layoutShopSetting:
                onShopSettingClick();
                break;
            // 个人信息
            case R.id.re_user_info:
                startActivity(UserInfoActivity.class);
                break;
            // 付款码
            case R.id.layoutPayQRCode:
                startActivity(PayQRCodeActivity.class);
                break;
            // 意见反馈
            case R.id.re_feed_back:
                startActivity(FeedbackTypeActivity.class);
                break;
            // 检查版本
            case R.id.re_upgrade:
                onUpgradeClick();
                break;
            // 设置
            case R.id.re_setting:
                startActivity(SettingActivity.class);
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike HomePageFragment, no data request is made here. The screen is filled from cached
        // shop info, the staff re-fetch and the package info.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View vStatusBarHolder = findViewById(R.id.vStatusBarHolder);
            vStatusBarHolder.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams lp = vStatusBarHolder.getLayoutParams();
            lp.height = getStatusBarHeight();
        }
        initView();
        // initView must run first, because binding writes to the views it caches.
        isTokenValid();
        initBroadcastReceiver();
        getVersionName();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same instances stored in initBroadcastReceiver; onCreateView registers
        // fresh ones when the view is recreated.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(avatarReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(nickNameReceiver);
    }

    /**
     * 刷新时执行此方法
     */
    @Override
    public void refresh() {
        // Nothing is reloaded on refresh beyond what the base class does.
        super.refresh();
    }
}
