package com.torritro.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.server.ShopServer;
import com.torritro.shop.view.wheel.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the shop server stand-in in-process, seeded sessions, waiting on the main looper, and screens. */
public final class ShopTestSupport {
    /** The seeded main account as typed on the login screen ("name@wechat"), and its password. */
    public static final String BOSS = "boss@torritro", BOSS_PWD = "123456";
    /** Seeded tokens of the two accounts. */
    public static final String BOSS_TOKEN = "token-boss", CLERK_TOKEN = "token-clerk";

    private static ShopServer server;
    private static String url;

    private ShopTestSupport() {
    }

    /** The server of this class loader, started once on a free port; shop.server points at it. */
    public static synchronized ShopServer server() {
        if (server == null) {
            try {
                server = new ShopServer();
                url = "http://127.0.0.1:" + server.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("shop.server", url);
        return server;
    }

    /**
     * Re-seeds the server and drops the app's static prefs holders (AppConfig, PrefsStore) and
     * activity stack, which would otherwise outlive the test that filled them: Robolectric gives
     * every test fresh SharedPreferences but keeps the statics of the app's classes. Call it first.
     */
    public static void reset() throws Exception {
        // Today's seed times are spread over the part of today gone by: in a day's first seconds they
        // share a second, and a test seeded just before midnight reads "today" on the next day.
        long wait = ShopServer.dayStart(ShopServer.now() + 30) + 60 - ShopServer.now();
        if (wait > 0 && wait <= 90) {
            Thread.sleep(wait * 1000);
        }
        server().reset();
        // Answers still out when the last test ended were dropped with its looper: their tags never leave.
        ShopApi.getInstance().pendingRequests.clear();
        for (String name : new String[]{"AppConfig", "PrefsStore", "ActivityStack"}) {
            for (Field f : Class.forName("com.torritro.shop.util." + name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Stores a logged-in session as LoginActivity does: the token and the user JSON in the app's prefs. */
    public static void storeSession(String token) {
        JSONObject staff = server().staffForToken(token);
        RuntimeEnvironment.getApplication().getSharedPreferences("DB_WKD_CONFIG_1", Context.MODE_PRIVATE).edit()
                .putString("KEY_TOKEN", token)
                .putString("sp_key_last_userinfo_json", server.staffJson(staff).toJSONString())
                .commit();
    }

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the requests still out, so that none answers into the next test. */
    public static void settle() {
        waitFor(() -> ShopApi.getInstance().pendingRequests.isEmpty(), 5000);
    }

    /** Points the app at a closed port, as if the server were down; server() points it back. */
    public static void serverDown() {
        System.setProperty("shop.server", "http://127.0.0.1:1");
    }

    /** Turns the wheels of the open date dialog to that day and confirms. */
    public static void pickDay(LocalDate day) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.year)).setCurrentItem(LocalDate.now().getYear() - day.getYear());
        ((WheelView) d.findViewById(R.id.month)).setCurrentItem(day.getMonthValue() - 1);
        ((WheelView) d.findViewById(R.id.day)).setCurrentItem(day.getDayOfMonth() - 1);
        d.findViewById(R.id.ok_bt).performClick();
        waitFor(() -> !d.isShowing(), 3000);
    }

    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intents the home page starts for these tiles, tapped in turn. */
    public static Intent[] fromHome(int... tiles) {
        MainActivity m = main();
        Intent[] out = new Intent[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            m.findViewById(tiles[i]).performClick();
            out[i] = shadowOf(m).getNextStartedActivity();
        }
        return out;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that {@code from} started next, built and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        return open(type, opened(from, type));
    }

    /** The next activity that {@code from} starts (waited for), checked against the expected class. */
    public static Intent opened(Activity from, Class<?> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for a screen to finish and hands its result to the screen that started it. */
    public static void handBack(Activity child, Activity parent) {
        waitFor(child::isFinishing, 5000);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of tab i of the screen's pager. */
    @SuppressWarnings("unchecked")
    public static <T> T tab(Activity a, int i) {
        ViewPager pager = a.findViewById(R.id.orderViewPage);
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    /** Taps tab i of the screen's tab bar and waits for the requests it makes. */
    public static void selectTab(Activity a, int i) {
        ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(i).performClick();
        settle();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows an order list shows, its header and footer left out. */
    public static int rows(PullToRefreshListView p) {
        ListView lv = p.getRefreshableView();
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** How many receivers listen for this local broadcast. */
    @SuppressWarnings("unchecked")
    public static int receivers(String action) throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> records = ((Map<String, List<?>>) actions.get(
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        return records == null ? 0 : records.size();
    }

    /** The rows a list view draws: what it was last told of its adapter, headers and footers left out. */
    public static int drawnRows(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Dispatches these touch actions to the view, in turn. */
    public static void touch(View v, int... actions) {
        for (int action : actions) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        }
    }
}
