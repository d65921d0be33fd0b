/*
 * Hosts three tab fragments behind three buttons, showing one at a time with hide/show
 * transactions and keeping the chosen tab across recreation via saved state and fragment tags. On
 * creation it builds the tabs, then fires a version check that can offer a mandatory APK download
 * and two QR-code requests whose URLs are rendered to image files on background threads. Touch
 * events pass first through registered listeners, any of which can consume them.
 */
package com.torritro.shop.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.base.BaseActivity;
import com.torritro.shop.base.BaseFragment;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.fragment.HomePageFragment;
import com.torritro.shop.fragment.MineFragment;
import com.torritro.shop.fragment.StatisticsFragment;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.AppConfig;
import com.torritro.shop.util.BitmapFileUtils;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.util.DialogHelper;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    /**
     * Parallel arrays indexed by tab position: button i selects fragment i, and the fragment is
     * added under tag "tab" + i.
     */
    private Button[] mBtTabs;
    private BaseFragment[] mFmTabs;
    /**
     * Last tab position picked by onTabClicked; an unknown view id leaves it unchanged.
     */
    private int index;
    /**
     * Position of the visible tab, saved as "index" in onSaveInstanceState and read back in
     * onCreate before initView uses it.
     */
    private int currentIndex = 0;


    /**
     * Consulted in registration order by dispatchTouchEvent.
     */
    private ArrayList<OnActivityTouchListener> touchListenerList = new ArrayList<>();

    /**
     * 版本检测
     */
    private void appVersionCheck() {
        ShopApi.getInstance().checkVersion(this, String.valueOf(getVersionCode()), false, new RequestCallback() {
            @Override
            public void onSuccess(int requestTag, String response) {
                // The response is handled only when the tag equals the hash of the version-check
                // endpoint string; other tags are ignored.
                if ("http://api.shop.example/v1/bulletin/check-version".hashCode() == requestTag) {
                    final JSONObject json = JSON.parseObject(response);
                    int errcode = json.getIntValue("errcode");//错误编号
                    if (errcode == 0) {
                        final JSONObject result = json.getJSONObject("data");
                        final Context context = MainActivity.this;
                        int versionCode = Integer.parseInt(result.getString("code"));
                        //缓存当前最新版本
                        SharedPreferences.Editor editor = AppConfig.getInstance().prefs.prefs.edit();
                        editor.putInt("VersionCode", versionCode);
                        editor.apply();
                        //强制更新
                        if (getVersionCode() < versionCode) {
                            if (result.getIntValue("necessary") == 1) {
                                DialogHelper.OnOkClickListener listener = new DialogHelper.OnOkClickListener() {
                                    @Override
                                    public void onOkClick() {
                                        // Runs only when the dialog's OK is clicked; the system
                                        // download service fetches the server's URL into the
                                        // public Downloads folder as shop.apk.
                                        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(result.getString("url")));
                                        request.setTitle(getString(R.string.app_name));
                                        request.setMimeType("application/vnd.android.package-archive");
                                        //允许媒体扫描
                                        request.allowScanningByMediaScanner();
                                        // 在下载管理界面中显示该下载
                                        request.setVisibleInDownloadsUi(true);
                                        // 设置APK文件存放路径
                                        request.setDestinationInExternalPublicDir
                                                (Environment.DIRECTORY_DOWNLOADS, "shop.apk");
                                        // 显示下载通知
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        // 将下载请求加入到下载队列
                                        long downloadid = downloadManager.enqueue(request);
                                        // The queue id from enqueue is kept in preferences under
                                        // "downloadid".
                                        AppConfig.getInstance().prefs.putLong("downloadid", Long.valueOf(downloadid));
                                    }

                                    public void onCancelClick() {
                                    }
                                };
                                DialogHelper.showUpgradeDialog(context, result, listener);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int requestTag, int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * 显示对应界面
     */
    private void currentTab(int index) {
        // Selecting the visible tab does nothing, so its fragment is neither hidden nor refreshed.
        if (currentIndex == index) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(mFmTabs[currentIndex]);
        // An already added fragment is shown and told to refresh; a new one is added with its
        // "tab" tag so showControl can find it after recreation.
        if (mFmTabs[index].isAdded()) {
            ft.show(mFmTabs[index]);
            mFmTabs[index].refresh();
        } else {
            ft.add(R.id.fm_content, mFmTabs[index], "tab" + index).show(mFmTabs[index]);
        }
        ft.commit();

        // Button selection mirrors the fragment switch, leaving exactly one button selected.
        mBtTabs[currentIndex].setSelected(false);
        mBtTabs[index].setSelected(true);
        currentIndex = index;
    }

    private void generateQRCode(String url, boolean isStaff) {
        // The file name comes from the MD5 of the URL, so the same URL maps to the same file and
        // an existing file is reused without regeneration.
        String fileName = CommonUtils.encryptMd5(url) + ".jpg";
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + WkdApplication.getInstance().getPackageName()
                + "/qrcode/";
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
                // If creating the file, building the bitmap or saving it throws, the empty or
                // partial file is deleted.
                Bitmap bitmap = com.google.zxing.client.android.b.e.a(url);
                BitmapFileUtils.saveToFile(bitmap, file);
            } catch (Exception ignored) {
                file.delete();
            }
        }
        // The staff and shop images are stored under separate preference keys chosen by isStaff.
        String key = isStaff ? "pay_qrcode_path_staff" : "pay_qrcode_path_shop";
        AppConfig.getInstance().prefs.putString(key, file.getAbsolutePath());
    }

    /**
     * Returns 0 when the package lookup fails, so any positive server version then counts as
     * newer.
     */
    private int getVersionCode() {
        int version = 0;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        return version;
    }

    /**
     * Sends two GET requests, each tagged with the hash of its bare endpoint string; the access
     * token is appended only to the sent URL, so onSuccess can match tags against the plain
     * strings.
     */
    private void requestQRCode() {
        String url = "http://app.example/v1/qrcode/staff-pay";
        ShopApi api = ShopApi.getInstance();
        RequestConfig config = new RequestConfig();
        config.requestCode = url.hashCode();
        config.url = ShopApi.appendAccessToken(url);
        config.callback = this;
        config.method = "GET";
        api.sendRequest(this, config, true, getResources().getString(R.string.please_wai));

        url = "http://app.example/v1/qrcode/shop-sub-pay";
        api = ShopApi.getInstance();
        config = new RequestConfig();
        config.requestCode = url.hashCode();
        config.url = ShopApi.appendAccessToken(url);
        config.callback = this;
        config.method = "GET";
        api.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
    }

    /**
     * Fresh fragments are created first and then swapped for any with the same tag already in the
     * fragment manager, so a recreated activity does not stack duplicates.
     */
    private void showControl(int index) {
        mFmTabs = new BaseFragment[]{new HomePageFragment(), new StatisticsFragment(), new MineFragment()};
        mBtTabs = new Button[]{(Button) findViewById(R.id.bt0), (Button) findViewById(R.id.bt1), (Button) findViewById(R.id.bt2)};
        // After a recreation the tabs added before are back in the fragment manager: they are used again.
        for (int i = 0; i < mFmTabs.length; i++) {
            BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                mFmTabs[i] = restored;
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A restored fragment is already attached; adding it again would fail, so only a new one
        // is added.
        if (!mFmTabs[index].isAdded()) {
            ft.add(R.id.fm_content, mFmTabs[index], "tab" + index);
        }
        ft.show(mFmTabs[index]).commit();
        mBtTabs[index].setSelected(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The first listener returning true consumes the event and super is skipped, so the
        // activity's views never receive it.
        for (OnActivityTouchListener listener : touchListenerList) {
            if (listener.onTouchEvent(ev))
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // The bitmap cache directory is removed each time the activity finishes, after the
        // superclass call.
        super.finish();
        BitmapFileUtils.deleteDirectory(BitmapFileUtils.getCacheDirectory());
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initView() {
        super.initView();
        showControl(currentIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before initView, because showControl shows the tab at currentIndex.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("index");
        }
        //沉浸式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the status bar is made translucent so content can draw beneath it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The layout is set first so findViewById in showControl finds the buttons; the network
        // calls follow once the tabs exist.
        initView();
        initListener();
        appVersionCheck();
        requestQRCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestTag, int errorCode, String errorMsg) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the home fragment's onResume is called directly, whichever tab is visible.
        mFmTabs[0].onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call so the bundle already holds the tab when it is saved.
        outState.putInt("index", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(int requestTag, String response) {
        // Tags are compared with the hashes used in requestQRCode; a non-zero errcode or any other
        // tag is ignored.
        if ("http://app.example/v1/qrcode/staff-pay".hashCode() == requestTag) {
            final JSONObject json = JSON.parseObject(response);
            int errcode = json.getIntValue("errcode");
            if (errcode == 0) {
                JSONObject result = json.getJSONObject("data");
                final String url = result.getString("url");
                // File creation and bitmap saving run on a new thread, not the UI thread that
                // delivers this callback.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        generateQRCode(url, true);
                    }
                });
                thread.start();
            }

        } else if ("http://app.example/v1/qrcode/shop-sub-pay".hashCode() == requestTag) {
            final JSONObject json = JSON.parseObject(response);
            int errcode = json.getIntValue("errcode");
            if (errcode == 0) {
                JSONObject result = json.getJSONObject("data");
                final String url = result.getString("url");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        generateQRCode(url, false);
                    }
                });
                thread.start();
            }

        }
    }

    /**
     * Bound to the tab buttons by id; the chosen position goes through currentTab, which ignores a
     * repeat of the visible tab.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.bt0:
                index = 0;
                break;
            case R.id.bt1:
                index = 1;
                break;
            case R.id.bt2:
                index = 2;
                break;
        }

        currentTab(index);
    }

    public void registerTouchListener(OnActivityTouchListener listener) {
        touchListenerList.add(listener);
    }

    public void unRegisterTouchListener(OnActivityTouchListener listener) {
        touchListenerList.remove(listener);
    }

    /**
     * Returning true from onTouchEvent consumes the event before the activity dispatches it.
     */
    public interface OnActivityTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }
}
