/*
 * Dialog fragment with a two-entry list that reports the tapped entry to a listener as
 * ACTION_GALLERY or ACTION_CAMERA; the cancel button only dismisses.
 */
package com.torritro.shop.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 选择图片来源: 相册(1100) 或 拍照(1200)
 */
public class ChooseAvatarDialog extends DialogFragment {
    public static final int ACTION_GALLERY = 1100;
    public static final int ACTION_CAMERA = 1200;

    /**
     * The listener lives only in this field and is not in the fragment's saved state, so a
     * recreated fragment has none until it is set again.
     */
    private OnMenuClickListener listener;

    public interface OnMenuClickListener {
        void onMenuClick(int action);
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ChooseAvatarDialog setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Position 0 is the first entry; any other position maps to the
                            // camera.
                            listener.onMenuClick(which == 0 ? ACTION_GALLERY : ACTION_CAMERA);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
