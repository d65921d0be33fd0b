/*
 * Dialog fragment that asks whether to clear entered content, sending the positive button to onOK
 * and the negative button to onCancel. Both buttons also close the dialog, as AlertDialog buttons
 * do by default.
 */
package com.torritro.shop.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 确认清除已输入内容的对话框
 */
public class ConfirmDialog extends DialogFragment {
    /**
     * The listener is not part of the fragment's saved state. After recreation it is null, and a
     * tap then only dismisses the dialog.
     */
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onCancel();

        void onOK();
    }

    /**
     * The click handlers read the field at tap time, so setting it at any point before a tap takes
     * effect.
     */
    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("确定清除已输入的内容吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOK();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }
}
