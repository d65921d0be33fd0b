/*
 * Checks the main screen's home page against the fake server's seeded orders: today's count and
 * sales, the pending-order badges, and what triggers a refresh (local broadcasts, the one-minute
 * timer and the screen's lifecycle). It also checks where each tile leads and the permission
 * toasts shown instead. Each test resets the server before it starts and calls
 * ShopTestSupport.settle() after it ends. Tests edit server data, trigger a refresh with a
 * broadcast or by advancing the looper clock, and then poll with waitFor until the page shows the
 * new figures.
 */
package com.torritro.shop.statistics;

import static com.torritro.shop.ShopTestSupport.opened;
import static com.torritro.shop.ShopTestSupport.text;
import static com.torritro.shop.ShopTestSupport.touch;
import static com.torritro.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.AfterSaleOrderNewActivity;
import com.torritro.shop.activity.CashDeskActivity;
import com.torritro.shop.activity.GoodsActivity;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.OrderActivity;
import com.torritro.shop.activity.OrderListByDayActivity;
import com.torritro.shop.activity.OrderScreeningActivity;
import com.torritro.shop.activity.VerificationActivity;
import com.torritro.shop.fragment.HomePageFragment;
import com.torritro.shop.fragment.StatisticsFragment;
import com.torritro.shop.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J1: the home page's figures, badges, refreshes and tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
    }

    @After
    public void tearDown() {
        ShopTestSupport.settle();
    }

    private static MainActivity home(String token) {
        // Stores the given session, opens the main screen and polls until today's count shows the
        // seeded "6", so callers start from a loaded page.
        ShopTestSupport.storeSession(token);
        MainActivity m = ShopTestSupport.main();
        waitFor(() -> "6".equals(text(m, R.id.tx_today_order_no)), 5000);
        return m;
    }

    @Test
    public void showsTitleTodaysSalesAndBadgesFromTheOrders() {
        ShopTestSupport.server().state().getJSONObject("shop").put("shop_sub_name", "人民路第一旗舰店");
        MainActivity m = home(ShopTestSupport.BOSS_TOKEN);
        // The title joins the shop name with the sub name in parentheses and cuts the long result
        // with "...".
        assertEquals("托瑞托鲜果(人民路第一旗舰...", text(m, R.id.top_view));
        // Figures from the seeded orders: 3 unfilled, 2 waiting to be picked up and 2 after-sale.
        assertEquals("186.40", text(m, R.id.tx_today_sale_num));
        assertEquals("3", text(m, R.id.tvUnfilledOrder));
        assertEquals("2", text(m, R.id.tvToBeTakeOrder));
        assertEquals("2", text(m, R.id.tvAfterSaleOrder));
        assertEquals(View.VISIBLE, m.findViewById(R.id.tvAfterSaleOrder).getVisibility());
    }

    @Test
    public void newOrderAndOrderChangeBroadcastsRefreshWith99PlusAndHiddenBadges() {
        MainActivity m = home(ShopTestSupport.BOSS_TOKEN);
        JSONObject toShip = ShopTestSupport.server().find("orders", "9001");
        // 97 copies of order 9001, dated now, give 3 + 97 = 100 unfilled, which shows as "99+".
        // Today's count becomes 6 + 97 = 103, and sales become 186.40 + 97 × 32.00 = 3,290.40,
        // with a thousands separator.
        for (int i = 0; i < 97; i++) {
            JSONObject o = (JSONObject) toShip.clone();
            o.put("id", ShopTestSupport.server().newId());
            o.put("created", ShopServer.now());
            ShopTestSupport.server().list("orders").add(o);
        }
        LocalBroadcastManager.getInstance(m).sendBroadcast(new Intent(HomePageFragment.INTENT_ACTION_NEW_ORDER_RECEIVE));
        waitFor(() -> "99+".equals(text(m, R.id.tvUnfilledOrder)), 5000);
        assertEquals("103", text(m, R.id.tx_today_order_no));
        assertEquals("3,290.40", text(m, R.id.tx_today_sale_num));

        // Dropping the after-sale records with status "1" and sending the order-change broadcast
        // hides that badge as INVISIBLE, while the pick-up badge stays visible.
        ShopTestSupport.server().list("after_sales").removeIf(a -> "1".equals(((JSONObject) a).getString("status")));
        LocalBroadcastManager.getInstance(m).sendBroadcast(new Intent(HomePageFragment.INTENT_ACTION_ORDER_CONTROL_RECEIVE));
        waitFor(() -> m.findViewById(R.id.tvAfterSaleOrder).getVisibility() == View.INVISIBLE, 5000);
        assertEquals(View.VISIBLE, m.findViewById(R.id.tvToBeTakeOrder).getVisibility());
    }

    @Test
    public void refreshesEveryMinuteOnlyWhileInTheForeground() throws Exception {
        MainActivity m = home(ShopTestSupport.BOSS_TOKEN);
        HomePageFragment page = Stats.shown(m, HomePageFragment.class);
        Stats.sale(ShopServer.now(), 1000);
        // The handler compares the wall clock with the last resume: a resume more than 60 s ago.
        java.lang.reflect.Field resumed = HomePageFragment.class.getDeclaredField("lastForegroundMilliSeconds");
        resumed.setAccessible(true);
        // The field is private and reached by name, so renaming it breaks this test. Setting it to
        // 61 s in the past means the check after the 60 s advance finds more than 60 s since the
        // last resume and refreshes, so the count goes from 6 to 7.
        resumed.setLong(page, System.currentTimeMillis() - 61_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> "7".equals(text(m, R.id.tx_today_order_no)), 5000);

        // After onPause, a further sale and another 60 s leave the count at 7, so the timer does
        // not refresh a paused page.
        page.onPause();
        Stats.sale(ShopServer.now(), 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ShopTestSupport.settle();
        assertEquals("7", text(m, R.id.tx_today_order_no));
    }

    @Test
    public void aClosedMainScreenNoLongerRefreshes() throws Exception {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        // The controller is kept so the screen can be driven through pause, stop and destroy.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = closed.get();
        waitFor(() -> "6".equals(text(m, R.id.tx_today_order_no)), 5000);
        HomePageFragment page = Stats.shown(m, HomePageFragment.class);
        // Opening the statistics tab first means both fragments have shown the loaded count before
        // the screen closes.
        m.findViewById(R.id.bt1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View stats = Stats.shown(m, StatisticsFragment.class).view;
        waitFor(() -> "6".equals(text(stats, R.id.tx_today_order_num)), 5000);
        closed.pause().stop().destroy();

        Stats.sale(ShopServer.now(), 1000);
        // After destroy, a new sale and a new-order broadcast change neither fragment's count.
        LocalBroadcastManager.getInstance(m).sendBroadcast(new Intent(HomePageFragment.INTENT_ACTION_NEW_ORDER_RECEIVE));
        shadowOf(Looper.getMainLooper()).idle();
        ShopTestSupport.settle();
        assertEquals("6", text(page.view, R.id.tx_today_order_no));
        assertEquals("6", text(stats, R.id.tx_today_order_num));
        java.lang.reflect.Field loop = HomePageFragment.class.getDeclaredField("refreshCountTaskHandler");
        loop.setAccessible(true);
        // The refresh handler has no message 0 queued, so the one-minute loop has ended with the
        // screen.
        assertFalse(((Handler) loop.get(page)).hasMessages(0));
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity m = home(ShopTestSupport.BOSS_TOKEN);
        m.findViewById(R.id.lin_today_order_msg).performClick();
        assertEquals(m.getString(R.string.today_statistics), opened(m, OrderListByDayActivity.class).getStringExtra("top_title"));
        m.findViewById(R.id.layoutUnfilledOrder).performClick();
        // The unfilled and pick-up tiles open the same screening screen with different "screening"
        // extras.
        assertEquals("1731", opened(m, OrderScreeningActivity.class).getStringExtra("screening"));
        m.findViewById(R.id.layoutToBeTakeOrder).performClick();
        assertEquals("1732", opened(m, OrderScreeningActivity.class).getStringExtra("screening"));
        m.findViewById(R.id.layoutAfterSaleOrder).performClick();
        opened(m, AfterSaleOrderNewActivity.class);
        m.findViewById(R.id.afterSaleManage).performClick();
        opened(m, AfterSaleOrderNewActivity.class);
        m.findViewById(R.id.orderManage).performClick();
        opened(m, OrderActivity.class);
        m.findViewById(R.id.goodsManage).performClick();
        opened(m, GoodsActivity.class);
        View coupons = m.findViewById(R.id.testCoupons);
        // The coupons tile reacts to ACTION_UP, not ACTION_DOWN; the cashier tile below also
        // starts on ACTION_UP.
        touch(coupons, MotionEvent.ACTION_DOWN);
        assertNull(shadowOf(m).getNextStartedActivity());
        touch(coupons, MotionEvent.ACTION_UP);
        opened(m, VerificationActivity.class);
        touch(m.findViewById(R.id.cashier), MotionEvent.ACTION_UP);
        opened(m, CashDeskActivity.class);

        // The sales tile switches to the statistics tab instead of starting a screen.
        m.findViewById(R.id.lin_today_sale_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Stats.shown(m, StatisticsFragment.class));
        assertNull(Stats.shown(m, HomePageFragment.class));
    }

    @Test
    public void subAccountGetsPermissionToastsInsteadOfScreens() {
        // With is_open_sub at 0 and the clerk's session, two tiles give the no-authority toast and
        // goods gives the sub-account-not-open toast.
        ShopTestSupport.server().state().getJSONObject("shop").put("is_open_sub", 0);
        MainActivity m = home(ShopTestSupport.CLERK_TOKEN);
        String noRight = RuntimeEnvironment.getApplication().getString(R.string.account_authority_check_no_authority);
        m.findViewById(R.id.layoutAfterSaleOrder).performClick();
        assertEquals(noRight, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        touch(m.findViewById(R.id.testCoupons), MotionEvent.ACTION_UP);
        assertEquals(noRight, ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.goodsManage).performClick();
        assertEquals(m.getString(R.string.account_authority_check_not_open_sub), ShadowToast.getTextOfLatestToast());
        // No screen was started by any of the three taps.
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
