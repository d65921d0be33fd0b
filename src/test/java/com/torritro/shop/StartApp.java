package com.torritro.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritro.shop.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command, not a test (the test run leaves it out): starts the shop server stand-in,
 * starts the app from its launcher activity as Android would, follows the screens it opens and
 * prints the one it reaches with its visible texts.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShopTestSupport.server();
        // A device that has seen the guide and holds the boss's session; without these two lines
        // the app opens its guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("DB_WKD_CONFIG_1", 0).edit()
                .putBoolean("KEY_ISINITED", true).commit();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);

        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int hop = 0; hop < 4; hop++) {
            run();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        run();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    /** Lets the main looper run: the launcher's 1 s delay, then the server's answers as they come. */
    private static void run() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
