// Stand-in for the Tencent XG push SDK's entry point (com.tencent.android.tpush.XGPushManager).
// Registration succeeds at once with a device token made here; an activity opened from a push
// notification carries the push's custom_content extra, which onActivityStarted turns into a
// click result.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {
    private static final String TOKEN = UUID.randomUUID().toString();

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        callback.onSuccess(TOKEN, 0);
    }

    public static void unregisterPush(Context context) {
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        String customContent = intent == null ? null
                : intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
        if (customContent == null) {
            return null;
        }
        return new XGPushClickedResult(customContent, 0L);
    }

    public static void onActivityStoped(Activity activity) {
    }
}
