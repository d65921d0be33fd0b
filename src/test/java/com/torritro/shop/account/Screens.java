package com.torritro.shop.account;

import static com.torritro.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Test helper: reaching the account screens the way a user does, system broadcasts and time picks. */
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
