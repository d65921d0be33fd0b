package com.torritro.shop;

import com.tencent.android.tpush.XGIOperateCallback;

/**
 * Passed to registerPush in updatePush. It receives the success data, or the failure data with its
 * error code and message.
 */
final class WkdApplication$3 implements XGIOperateCallback {
    final WkdApplication application;

    WkdApplication$3(WkdApplication application) {
        this.application = application;
    }

    public final void onSuccess(Object data, int i) {
        Object[] objArr = new Object[]{data, i};
    }

    public final void onFail(Object data, int errCode, String msg) {
        Object[] objArr = new Object[]{data, errCode, msg};
    }
}
