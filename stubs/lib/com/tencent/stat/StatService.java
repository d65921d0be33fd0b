// Stand-in for Tencent MTA page statistics (com.tencent.stat.StatService): a statistics service
// is not rebuilt; the page events the app reports are accepted and dropped.
package com.tencent.stat;

import android.content.Context;

public class StatService {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onStop(Context context) {
    }
}
