/*
 * Shows the installed app's version name after a localized label. onCreate inflates the layout and
 * calls initView, which reads the version through getSoftVersion.
 */
package com.torritro.shop.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.base.ShopActivity;

/**
 * 关于
 */

public class AboutUsActivity extends ShopActivity {

    public String getSoftVersion() {

        // Fallback value used when the package lookup throws; otherwise it is replaced by the
        // manifest's versionName.
        String version = "1.0";

        PackageManager pm = WkdApplication.getInstance().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(WkdApplication.getInstance().getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void initView() {
        super.initView();
        TextView textAppMsg = (TextView) findViewById(R.id.app_msg);
        // The version is appended directly after the label text, with nothing in between.
        textAppMsg.setText(getString(R.string.current_version_text) + getSoftVersion());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();

    }

}
