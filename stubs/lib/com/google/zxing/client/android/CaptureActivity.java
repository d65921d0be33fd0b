// Stand-in for the app's customised zxing scanner screen (com.google.zxing.client.android.
// CaptureActivity). The camera is a device and is not rebuilt: this screen shows its layout and the
// viewfinder texts, and handleDecode(text) is where a decoded code arrives. Subclasses get the
// hooks setContentView(), initView(), initListener() and onScanCompleted(text), and the fields
// handler (restartPreviewAndDecode() resumes scanning) and viewfinderView. Started as it is, it returns the code to the
// caller: RESULT_OK with the extra "data".
package com.google.zxing.client.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.torritro.shop.base.BaseActivity;

public class CaptureActivity extends BaseActivity {
    protected CaptureActivityHandler handler;
    protected ViewfinderView viewfinderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewfinderView = new ViewfinderView(this);
        setContentView();
        if (viewfinderView.getParent() == null) {
            addContentView(viewfinderView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        handler = new CaptureActivityHandler();
        initView();
        initListener();
    }

    /** Sets the screen's layout; the plain scanner shows only the viewfinder. */
    protected void setContentView() {
        viewfinderView.setBackgroundColor(Color.BLACK);
        setContentView(viewfinderView);
    }

    /** Takes a decoded code while scanning; scanning then pauses until handler.restartPreviewAndDecode(). */
    public void handleDecode(String text) {
        if (handler != null && handler.scanning) {
            handler.scanning = false;
            onScanCompleted(text);
        }
    }

    protected void onScanCompleted(String result) {
        setResult(RESULT_OK, new Intent().putExtra("data", result));
        finish();
    }
}
