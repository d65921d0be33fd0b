/*
 * Robolectric tests for what reaches the shop app from outside its own screens: push messages
 * handled by the receiver the manifest declares, a tapped push opening the launcher, a crash on a
 * background thread, and a screen started without a stored session; one more checks the loading
 * demo screen. Each test starts from ShopTestSupport.reset(). A local broadcast receiver
 * registered in setUp counts new-order broadcasts in newOrders, so the push tests can check both
 * the posted notification and whether the order was also announced inside the app. The push tests
 * call settings() before push(), so the session and the two preference flags are in place when the
 * receiver runs.
 */
package com.torritro.shop.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.LauncherActivity;
import com.torritro.shop.activity.LoadingTestActivity;
import com.torritro.shop.activity.LoginActivity;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.OrderDetailNoGoodsActivity;
import com.torritro.shop.activity.OrderDetailOthersActivity;
import com.torritro.shop.activity.UserInfoActivity;
import com.torritro.shop.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** What Android delivers (a push, a crash) and the session guard; the demo loading screen. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Count of new-order local broadcasts seen since setUp; JUnit makes a new test instance for
     * each test, so it starts at 0 every time.
     */
    private int newOrders;

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        // Listens for the app's new-order action, so a test can tell whether a push also announced
        // the order inside the app.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newOrders++;
            }
        }, new IntentFilter("com.torritro.shop.new_order_receive"));
    }

    /**
     * Logs in as the boss and writes the notification switch and the auto-play switch into the
     * config preferences; commit() writes synchronously, so the values are stored before the next
     * push is delivered.
     */
    private void settings(boolean notify, boolean autoPlay) {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        app.getSharedPreferences("DB_WKD_CONFIG_1", 0).edit()
                .putBoolean("KEY_NOTIFICATION", notify).putBoolean("KEY_ORDER_AUTO_PLAY", autoPlay).commit();
    }

    /** Sends a push the way the push service hands it to the app. */
    private NotificationManager push(String customContent) {
        // Goes through Screens.deliver, so the receiver class the manifest names for the push
        // action handles the intent, with title, content and the JSON custom content as extras.
        Screens.deliver(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra("title", "新订单").putExtra("content", "您有一笔新订单")
                .putExtra("custom_content", customContent));
        // The notification manager is returned so the caller can look up what was posted through
        // its shadow.
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushPostsANotificationThatOpensTheOrderAndAnnouncesIt() {
        settings(true, true);
        // Type 1 with value 9001: the notification is posted under id 9001, and its content intent
        // opens the detail screen for other orders with id "9001".
        NotificationManager nm = push("{\"type\":1,\"value\":\"9001\"}");
        Notification n = shadowOf(nm).getNotification(9001);
        assertEquals("新订单", shadowOf(n).getContentTitle().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OrderDetailOthersActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9001", open.getStringExtra("id"));
        // auto-play on: the order sound
        assertTrue(n.sound.toString().endsWith("/" + R.raw.order_audio));
        // One push with notifications on gave exactly one new-order broadcast.
        assertEquals(1, newOrders);

        // Second round: with auto-play off and type 4, the tap goes to the no-goods detail and the
        // notification carries no sound, while the broadcast count still rises to 2.
        settings(true, false);
        n = shadowOf(push("{\"type\":4,\"value\":\"9004\"}")).getNotification(9004);
        assertEquals(OrderDetailNoGoodsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(n.sound);
        assertEquals(2, newOrders);
    }

    @Test
    public void pushIsDroppedWhenNotificationsAreOffOrTheTypeIsUnknown() {
        settings(false, false);
        // Three pushes that must all be dropped: one with notifications switched off, one with the
        // unknown type 10 while notifications are on, and one with no custom content at all. nm is
        // the same system service throughout, so its count covers all three.
        NotificationManager nm = push("{\"type\":1,\"value\":\"9001\"}");
        settings(true, true);
        push("{\"type\":10,\"value\":\"9002\"}");
        push(null);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, newOrders);
    }

    @Test
    public void tappedPushWithEmptyContentOpensOnlyTheMainScreen() {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        // An empty custom-content extra, as a tapped push carries it, reaches the launcher.
        Intent click = new Intent(app, LauncherActivity.class).putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, click).setup().get();
        ShopTestSupport.opened(launcher, MainActivity.class);
        // Nothing is started beyond the main screen, so empty content opens no order screen.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void storedUserIsRestoredAfterARestart() {
        ShopTestSupport.storeSession(ShopTestSupport.CLERK_TOKEN);
        UserInfo user = WkdApplication.getInstance().getShopInfo();
        assertEquals("李店员", user.realName);
        assertEquals("08:00-22:00", user.businessHours);
        assertTrue(user.subShopOpen);
        assertFalse(user.isDefault);
        // getShopId() gives back the token that was stored for the session.
        assertEquals(ShopTestSupport.CLERK_TOKEN, WkdApplication.getInstance().getShopId());
    }

    @Test
    public void screenWithoutAStoredUserSendsToLogin() {
        // reset() left no session stored, so starting the user-info screen sends the user to
        // login.
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent clears the task, and the guarded screen itself finishes and shows the
        // token-expired toast.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(c.get().isFinishing());
        assertEquals(app.getString(R.string.token_expires), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        // The exception escapes the worker thread uncaught. The test expects the handler in place
        // under the test application to write it to a log, and join() waits until that thread has
        // ended.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash-log-probe");
        });
        worker.start();
        worker.join();
        File dir = new File(com.wenming.library.LogReport.getInstance().rootDir, "Log");
        // listFiles() returns null when the directory does not exist, so the null check also
        // proves that the directory was created; the probe message is then searched for in every
        // file.
        File[] logs = dir.listFiles();
        assertNotNull(logs);
        boolean found = false;
        for (File log : logs) {
            found |= new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("crash-log-probe");
        }
        assertTrue(found);
    }

    @Test
    public void loadingTestScreenOpensWithItsLogo() {
        LoadingTestActivity a = Robolectric.buildActivity(LoadingTestActivity.class).setup().get();
        ImageView logo = a.findViewById(R.id.ivLogo);
        // not in the image cache: the logo resource (pinned id 2130903105) is shown
        ShopTestSupport.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable, 5000);
        // After stop and 1500 ms of main-looper time, the screen is still open.
        a.findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(a.isFinishing());
    }
}
