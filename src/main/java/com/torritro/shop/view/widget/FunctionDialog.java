/*
 * Shows a confirmation-style dialog with a title, a message and buttons, and reports which button
 * was pressed to a MenuResultListener. Each static show builds a dialog, stores the listener,
 * fills in the text and shows it, and only then sizes the window to 90% of the display width and
 * the full height. Clicks on the title or message do nothing. A click on the left or right button
 * dismisses and passes that button's id to the listener, and a click on any other registered view
 * just dismisses.
 */
package com.torritro.shop.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torritro.shop.R;
import com.torritro.shop.callback.MenuResultListener;

/**
 * 功能选择对话框
 */
public class FunctionDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only through show(...); onClick calls it for both buttons.
     */
    private MenuResultListener callback;

    public FunctionDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.function_dialog);
        getWindow().setGravity(Gravity.CENTER);

        initView();
    }

    private void initDialog(Context context, FunctionDialog dialog) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // 90% of the width, truncated: a 1080 px display gives 972 px.
        int dialogWidth = (int) (point.x * 0.9d);
        int dialogHeight = point.y;
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = dialogWidth;
        attributes.height = dialogHeight;
        dialog.getWindow().setAttributes(attributes);
    }

    private void initView() {
        findViewById(R.id.right_bt).setOnClickListener(this);
        findViewById(R.id.left_bt).setOnClickListener(this);
        findViewById(R.id.all_re).setOnClickListener(this);
        findViewById(R.id.content).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
    }

    private void setMenuCallback(MenuResultListener callback) {
        this.callback = callback;
    }

    private void setStyle(String title, String content, String left) {
    }

    private void setStyle(String title, String content, String left, String right) {
        // TextUtils.isEmpty covers both null and empty, so either one hides the title view instead
        // of showing blank text.
        if (TextUtils.isEmpty(title)) {
            findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.title)).setText(title);
        }
        ((TextView) findViewById(R.id.content)).setText(content);
        ((Button) findViewById(R.id.left_bt)).setText(left);
        ((Button) findViewById(R.id.right_bt)).setText(right);
    }

    public static void show(Context context, String title, String content, String left, MenuResultListener resultListener) {
        FunctionDialog dialog = new FunctionDialog(context, R.style.dialog_style);
        dialog.setMenuCallback(resultListener);
        dialog.setStyle(title, content, left);
        dialog.show();
        dialog.initDialog(context, dialog);
    }

    public static void show(Context context, String title, String content, String left, String right, MenuResultListener resultListener) {
        FunctionDialog dialog = new FunctionDialog(context, R.style.dialog_style);
        dialog.setMenuCallback(resultListener);
        dialog.setStyle(title, content, left, right);
        dialog.show();
        dialog.initDialog(context, dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
            case R.id.content:
                break;
            case R.id.left_bt:
                dismiss();
                // Dismisses first, then hands the listener the clicked button's id with null data,
                // so the listener tells the two buttons apart by id.
                callback.onMenuResult(v.getId(), null);
                break;
            case R.id.right_bt:
                dismiss();
                callback.onMenuResult(v.getId(), null);
                break;
            // all_re is the only other view this listener is attached to, so a tap there closes
            // the dialog without a callback.
            default:
                dismiss();
                break;
        }
    }
}
