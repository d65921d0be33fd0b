/*
 * Shows a full-screen dialog laid out from cashier_help_dialog and centred in its window. The
 * static show(Context) is the entry point: it builds the dialog, sizes its window to the display,
 * and lets a tap outside or the back key cancel it. A tap on either of the two spacer views closes
 * it as well, and nothing is reported back to the caller.
 */
package com.torritro.shop.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.torritro.shop.R;

/**
 * 收银说明对话框
 */
public class CashierHelpDialog extends Dialog implements View.OnClickListener {

    public CashierHelpDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.cashier_help_dialog);
        getWindow().setGravity(Gravity.CENTER);

        initView();
    }

    private void initView() {
        findViewById(R.id.top_pace).setOnClickListener(this);
        findViewById(R.id.bottom_pace).setOnClickListener(this);
    }

    public static void show(Context context) {
        CashierHelpDialog dialog = new CashierHelpDialog(context, R.style.dialog_style);
        // The context is cast to Activity to reach its window manager, so callers must pass an
        // Activity.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = point.x;
        attributes.height = point.y;
        dialog.getWindow().setAttributes(attributes);
        dialog.show();

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both spacer ids close the dialog; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.top_pace:
                dismiss();
                break;
            case R.id.bottom_pace:
                dismiss();
                break;
        }
    }
}
