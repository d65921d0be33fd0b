/*
 * Keeps one app-wide progress dialog in a static field and shows an upgrade prompt built from a
 * JSON object. showProgressDialog dismisses any earlier dialog before it creates a new one, so at
 * most one is tracked. dismissProgressDialog can be called any number of times.
 */
package com.torritro.shop.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;

/**
 * 对话框: 一个共用的等待框, 以及版本升级提示
 */
public class DialogHelper {
    private static ProgressDialog progressDialog;

    public interface OnOkClickListener {
        void onOkClick();

        void onCancelClick();
    }

    public static void showProgressDialog(Context context, String message) {
        // A second show replaces the first dialog instead of stacking on top of it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clearing the field releases the dialog and the Context it was created with.
            progressDialog = null;
        }
    }

    /**
     * 显示新版本; data.necessary==1 时为强制更新, 不能取消
     */
    public static void showUpgradeDialog(Context context, JSONObject data, final OnOkClickListener listener) {
        // fastjson's getIntValue gives 0 for a missing key, so an absent flag means an optional
        // update.
        boolean necessary = data.getIntValue("necessary") == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本: " + data.getString("code"))
                .setCancelable(!necessary)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener must be non-null because it is called without a check.
                        listener.onOkClick();
                    }
                });
        // A forced update gets no negative button and cannot be cancelled with back, so the
        // positive button is the only way out.
        if (!necessary) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onCancelClick();
                }
            });
        }
        builder.show();
    }
}
