package com.torritro.shop.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.util.AppConfig;

/**
 * 收款码: shows the staff and shop pay QR codes that MainActivity saved as image files.
 */
public class PayQRCodeActivity extends ShopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_qrcode);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        boolean staff = showQRCode("pay_qrcode_path_staff", R.id.layoutStaffQRCode, R.id.ivStaffQRCode);
        boolean shop = showQRCode("pay_qrcode_path_shop", R.id.layoutShopQRCode, R.id.ivShopQRCode);
        findViewById(R.id.tvNoQRCode).setVisibility(staff || shop ? View.GONE : View.VISIBLE);
    }

    /** Shows the saved image under the key, or hides its block when there is none. */
    private boolean showQRCode(String key, int layoutId, int imageId) {
        String path = AppConfig.getInstance().prefs.getString(key);
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            findViewById(layoutId).setVisibility(View.GONE);
            return false;
        }
        ((ImageView) findViewById(imageId)).setImageBitmap(bitmap);
        return true;
    }
}
