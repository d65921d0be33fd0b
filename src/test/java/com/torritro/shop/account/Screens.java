package com.torritro.shop.account;

import static com.torritro.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.view.wheel.WheelView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Test helper: reaching the account screens the way a user does and handing results back. */
final class Screens {
    private Screens() {
    }

    /** The main screen of a logged-in user, its start-up calls answered, on the mine tab. */
    static MainActivity mine(String token) {
        ShopTestSupport.storeSession(token);
        MainActivity main = ShopTestSupport.main();
        ShopTestSupport.settle();
        main.findViewById(R.id.bt2).performClick();
        waitFor(() -> main.findViewById(R.id.user_name) != null, 2000);
        return main;
    }

    /** The activity that {@code from} started last, built and shown. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        return ShopTestSupport.open(type, ShopTestSupport.opened(from, type));
    }

    private static final Map<Activity, ShadowActivity.IntentForResult> requests = new WeakHashMap<>();

    /** Like open, for an activity started for a result; the request is kept for returnResult. */
    static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        T opened = open(from, type);
        requests.put(opened, started);
        return opened;
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void returnResult(Activity caller, Activity finished) {
        ShadowActivity.IntentForResult started = requests.get(finished);
        shadowOf(caller).receiveResult(started.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers a system broadcast to the receivers the manifest declares for it, as Android does
     * (Robolectric registers none of the manifest's receivers by itself).
     */
    static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0);
        assertFalse(receivers.isEmpty());
        for (ResolveInfo r : receivers) {
            try {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks "HH:mm" on the open time wheel dialog and confirms it. */
    static void pickTime(String time) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.hour)).setCurrentItem(Integer.parseInt(time.substring(0, 2)));
        ((WheelView) d.findViewById(R.id.minute)).setCurrentItem(Integer.parseInt(time.substring(3)));
        d.findViewById(R.id.ok_bt).performClick();
    }
}
