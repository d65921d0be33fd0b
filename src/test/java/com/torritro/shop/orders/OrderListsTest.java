/*
 * Drives the order list screens under Robolectric against the server that ShopTestSupport exposes:
 * the management tabs, search, the screening panel and its presets, the per-day lists and the date
 * dialog. Lists load asynchronously, so each step waits up to 5000 ms for a row count. The counts
 * show the paging: a first page holds 20 rows, and a pull-up adds the next. Errors are made two
 * ways: serverDown() until server() is called again, or removing the boss token from the server's
 * tokens. Tapping a row and then sending the refresh_order local broadcast drops that row while
 * its screen is alive.
 */
package com.torritro.shop.orders;

import static com.torritro.shop.ShopTestSupport.rows;
import static com.torritro.shop.ShopTestSupport.waitFor;
import static com.torritro.shop.orders.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.CashDeskActivity;
import com.torritro.shop.activity.OrderActivity;
import com.torritro.shop.activity.OrderDetailNoGoodsActivity;
import com.torritro.shop.activity.OrderDetailOthersActivity;
import com.torritro.shop.activity.OrderListByDayActivity;
import com.torritro.shop.activity.OrderScreeningActivity;
import com.torritro.shop.activity.OrderSearchActivity;
import com.torritro.shop.activity.OrderTodayListActivity;
import com.torritro.shop.activity.OrderYesterdayListActivity;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.fragment.OrderListFragment;
import com.torritro.shop.fragment.OrderMainFragment;
import com.torritro.shop.util.CommonUtils;
import com.torritro.shop.view.wheel.WheelView;
import com.torritro.shop.view.widget.CalendarDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The order lists: management tabs, search, screening, one day's orders, and the date dialog. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

    /**
     * Runs before every test: support state is reset first, then the boss token is stored as the
     * session the screens send.
     */
    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void tearDown() {
        ShopTestSupport.settle();
    }

    /** Taps tab i of the order management screen and returns its list. */
    private static OrderListFragment shownTab(OrderActivity a, int i) {
        // The tab is selected before its fragment is fetched, and the callers then wait on that
        // fragment's listView.
        ShopTestSupport.selectTab(a, i);
        return ShopTestSupport.tab(a, i);
    }

    /** Pulls up once while the session is unknown to the server, which answers with an error code. */
    private static void pullUpIntoAnError(PullToRefreshListView lv, Runnable pullUp) {
        com.alibaba.fastjson.JSONObject tokens = ShopTestSupport.server().state().getJSONObject("tokens");
        // The token's value is kept so it can be put back. Until it is, every request made with
        // the boss token gets the error code.
        Object staff = tokens.remove(ShopTestSupport.BOSS_TOKEN);
        // The spinner is cleared first, so the wait below sees this pull end.
        lv.setRefreshing(false);
        pullUp.run();
        waitFor(() -> !lv.isRefreshing(), 5000);
        // The token is restored, so the caller's next pull succeeds. In the paging tests that next
        // pull still takes 20 rows to 30 (or 25), so the failed pull advanced nothing.
        tokens.put(ShopTestSupport.BOSS_TOKEN, staff);
    }

    /**
     * Scans the fragment's list from 0 for the order number. A number that is not listed fails the
     * test with an AssertionError instead of returning -1.
     */
    private static int indexOf(OrderListFragment f, String orderNo) {
        for (int i = 0; i < f.list.size(); i++) {
            if (orderNo.equals(f.list.get(i).orderNo)) {
                return i;
            }
        }
        throw new AssertionError(orderNo + " not listed");
    }

    @Test
    public void managementFromHomeLoadsTabsAndDropsTheOrderActedOn() {
        // Built from the intent the home screen's order management entry starts. It is kept as a
        // controller so it can be recreated later.
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class, ShopTestSupport.fromHome(R.id.orderManage)[0]).setup();
        OrderActivity a = screen.get();
        OrderListFragment done = shownTab(a, 0);
        // Tab 0 lists 12 orders, and tab 1, the closed orders, lists 3.
        waitFor(() -> rows(done.listView) == 12, 5000);
        OrderListFragment closed = shownTab(a, 1);
        waitFor(() -> rows(closed.listView) == 3, 5000);

        // A closed order opens OrderDetailOthersActivity, and the tap marks row 0 as the row acted
        // on.
        assertEquals(OrderDetailOthersActivity.class.getName(), tapRow(a, closed.listView, 0).getComponent().getClassName());
        // refresh_order then drops only that row from the closed tab: 3 becomes 2, while tab 0
        // keeps its 12.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("refresh_order"));
        // The broadcast's handling is run by idling the main looper before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(closed.listView));
        assertEquals(12, rows(done.listView));

        OrderMainFragment main = (OrderMainFragment) a.getSupportFragmentManager().getFragments().get(0);
        // The search button starts the search screen. The right title text starts screening
        // without a preset extra.
        main.view.findViewById(R.id.order_search_bt).performClick();
        assertEquals(OrderSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        main.view.findViewById(R.id.nv_rightTextView).performClick();
        Intent screening = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderScreeningActivity.class.getName(), screening.getComponent().getClassName());
        assertNull(screening.getStringExtra("screening"));

        // Turned, the screen holds one order screen again, and its first tab lists the orders.
        OrderActivity turned = screen.recreate().get();
        OrderListFragment first = ShopTestSupport.tab(turned, 0);
        // After recreation the new fragment's listView may not exist yet, so the wait checks it
        // for null first.
        waitFor(() -> first.listView != null && rows(first.listView) == 12, 5000);
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void statusTabPagesRefreshesAndOpensTheDetailOfItsKind() {
        // 25 copies of order 9027 make the closed tab 28 orders: a first page of 20, then 8 more
        // on pull-up.
        Screens.copies("9027", 25);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        OrderListFragment done = shownTab(a, 0);
        waitFor(() -> rows(done.listView) == 12, 5000);
        // Rows are found by order number rather than position. 9004 opens the no-goods detail with
        // its entity, and 9010 opens the other detail.
        Intent noGoods = tapRow(a, done.listView, indexOf(done, "100009004"));
        assertEquals(OrderDetailNoGoodsActivity.class.getName(), noGoods.getComponent().getClassName());
        assertEquals("9004", ((OrderDetailEntity) noGoods.getSerializableExtra("order")).orderId);
        Intent others = tapRow(a, done.listView, indexOf(done, "100009010"));
        assertEquals(OrderDetailOthersActivity.class.getName(), others.getComponent().getClassName());

        OrderListFragment closed = shownTab(a, 1);
        waitFor(() -> rows(closed.listView) == 20, 5000);
        // With more than one page, the list pulls both ways.
        assertEquals(PullToRefreshBase.Mode.BOTH, closed.listView.getMode());
        // The spinner is cleared before each direct callback, so the wait on isRefreshing follows
        // that call only.
        closed.listView.setRefreshing(false);
        closed.onPullUpToRefresh(closed.listView);
        waitFor(() -> rows(closed.listView) == 28 && !closed.listView.isRefreshing(), 5000);
        closed.listView.setRefreshing(false);
        // A pull-down reloads from the first page, which brings 28 rows back to 20.
        closed.onPullDownToRefresh(closed.listView);
        waitFor(() -> rows(closed.listView) == 20 && !closed.listView.isRefreshing(), 5000);
    }

    @Test
    public void statusTabFailureRetriesAndAnEmptyTabShowsOnePlaceholderRow() {
        // Removing every order with status 7 leaves the closed tab with nothing to list.
        ShopTestSupport.server().list("orders").removeIf(o -> "7".equals(((com.alibaba.fastjson.JSONObject) o).getString("orderStatusKey")));
        ShopTestSupport.serverDown();
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        OrderListFragment done = shownTab(a, 0);
        // The load fails: the request-fail view shows, and the latest toast is the
        // request_fail_text string.
        waitFor(() -> done.requestFail.getVisibility() == View.VISIBLE, 5000);
        assertEquals(a.getString(R.string.request_fail_text), ShadowToast.getTextOfLatestToast());

        ShopTestSupport.server();
        // Once the server is back, load_again retries the same tab and the fail view hides.
        done.view.findViewById(R.id.load_again).performClick();
        waitFor(() -> rows(done.listView) == 12, 5000);
        assertEquals(View.GONE, done.requestFail.getVisibility());

        OrderListFragment closed = shownTab(a, 1);
        // An empty tab still has one row, a placeholder whose itemType is 0.
        waitFor(() -> rows(closed.listView) == 1, 5000);
        assertEquals(0, closed.list.get(0).itemType);
    }

    @Test
    public void searchNeedsFourCharactersThenListsPagesAndFindsNothing() {
        ActivityController<OrderSearchActivity> screen = Robolectric.buildActivity(OrderSearchActivity.class).setup();
        OrderSearchActivity a = screen.get();
        PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.listView);
        EditText input = (EditText) a.findViewById(R.id.order_search_input);
        // Three characters are refused with a toast, synchronously.
        input.setText("900");
        a.findViewById(R.id.search_text).performClick();
        assertEquals("请输入至少4位数字", ShadowToast.getTextOfLatestToast());

        // This prefix matches the test order numbers. The first page shows 20 rows, and the list
        // pulls from the end only.
        input.setText("1000090");
        a.findViewById(R.id.search_text).performClick();
        waitFor(() -> rows(lv) == 20, 5000);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, lv.getMode());
        // An error pull first, then one that pages from 20 to 30.
        pullUpIntoAnError(lv, () -> a.onPullUpToRefresh(lv));
        a.onPullUpToRefresh(lv);
        waitFor(() -> rows(lv) == 30, 5000);
        // refresh_order reruns the search from the first page, back to 20 rows.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("refresh_order"));
        waitFor(() -> rows(lv) == 20, 5000);

        // A number with no match shows the no-data view and hides the list.
        input.setText("99999");
        a.findViewById(R.id.search_text).performClick();
        waitFor(() -> a.noData.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, lv.getVisibility());

        // Closed, the screen no longer searches again on the broadcast (a search would fail).
        screen.pause().stop().destroy();
        // With the server down, a search run by the broadcast would show the request-fail view, so
        // that view staying GONE shows the destroyed screen no longer reacts. Settling comes first
        // so any such work has run.
        ShopTestSupport.serverDown();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("refresh_order"));
        ShopTestSupport.settle();
        assertEquals(View.GONE, a.requestFail.getVisibility());
        ShopTestSupport.server();
    }

    @Test
    public void searchFailureRetriesFromItsViewAndAnErrorStopsItsSpinner() {
        OrderSearchActivity a = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.listView);
        ((EditText) a.findViewById(R.id.order_search_input)).setText("100009001");
        // A search made while the server is down shows the request-fail view.
        ShopTestSupport.serverDown();
        a.findViewById(R.id.search_text).performClick();
        waitFor(() -> a.requestFail.getVisibility() == View.VISIBLE, 5000);

        ShopTestSupport.server();
        // Here the request-fail view itself is the retry target, and the full number matches one
        // order.
        a.requestFail.performClick();
        waitFor(() -> rows(lv) == 1 && a.requestFail.getVisibility() == View.GONE, 5000);
        // Without the token the next page gets an error, and the spinner must still stop.
        ShopTestSupport.server().state().getJSONObject("tokens").remove(ShopTestSupport.BOSS_TOKEN);
        lv.setRefreshing(false);
        a.onPullUpToRefresh(lv);
        waitFor(() -> !lv.isRefreshing(), 5000);
    }

    @Test
    public void screeningPanelSendsTheCheckedBoxesAsArrays() {
        OrderScreeningActivity a = Robolectric.buildActivity(OrderScreeningActivity.class).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.listView);
        // Opened without a preset, the panel shows and the list stays hidden until screening_bt is
        // pressed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.screening_layout).getVisibility());
        assertEquals(View.GONE, lv.getVisibility());

        // The regular type and cash on delivery checked together select two orders.
        a.findViewById(R.id.order_type_regular).performClick();
        a.findViewById(R.id.order_pay_delivery).performClick();
        a.findViewById(R.id.screening_bt).performClick();
        waitFor(() -> rows(lv) == 2, 5000);
        // Row 0 is tapped, and the broadcast that follows drops it from the list: 2 becomes 1.
        assertEquals(OrderDetailOthersActivity.class.getName(), tapRow(a, lv, 0).getComponent().getClassName());
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("refresh_order"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(lv));

        // Adding the send status and pulling down keeps one row.
        a.findViewById(R.id.order_status_send).performClick();
        a.onPullDownToRefresh(lv);
        // the refresh's own reply, not the row count it starts from
        waitFor(() -> rows(lv) == 1 && a.getString(R.string.refresh_success_hint).equals(ShadowToast.getTextOfLatestToast()), 5000);

        // The panel comes back over the list: rows do not open while it is up.
        a.findViewById(R.id.nv_rightTextView).performClick();
        // The 400 ms idle lets the panel's return finish before row 0 is tapped, and the tap then
        // starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(tapRow(a, lv, 0));
        // After resat_bt the right text reads 不限, and screening lists a first page of 20 that
        // pulls both ways.
        a.findViewById(R.id.resat_bt).performClick();
        assertEquals("不限", ((TextView) a.findViewById(R.id.textRight)).getText().toString());
        a.findViewById(R.id.screening_bt).performClick();
        waitFor(() -> rows(lv) == 20, 5000);
        assertEquals(PullToRefreshBase.Mode.BOTH, lv.getMode());
        pullUpIntoAnError(lv, () -> a.onPullUpToRefresh(lv));
        a.onPullUpToRefresh(lv);
        waitFor(() -> rows(lv) == 30, 5000);
    }

    @Test
    public void screeningPresetsFromHomeAndCashDeskLoadAtOnce() {
        // Two intents come from the home screen's unfilled and to-be-taken entries, and a third
        // from the cash desk's right title text; each carries a screening preset.
        Intent[] home = ShopTestSupport.fromHome(R.id.layoutUnfilledOrder, R.id.layoutToBeTakeOrder);
        CashDeskActivity desk = Robolectric.buildActivity(CashDeskActivity.class).setup().get();
        desk.findViewById(R.id.nv_rightTextView).performClick();
        Intent cashier = shadowOf(desk).getNextStartedActivity();

        Intent[] presets = {home[0], home[1], cashier};
        // The expected order numbers for each preset, in list order.
        String[][] expected = {{"100009002", "100009001", "100009013"}, {"100009003", "100009016"},
                {"100009007", "100009004", "100009031"}};
        for (int p = 0; p < presets.length; p++) {
            // Each preset loads on setup alone, without the screening button.
            OrderScreeningActivity a = Robolectric.buildActivity(OrderScreeningActivity.class, presets[p]).setup().get();
            PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.listView);
            String[] nos = expected[p];
            // The wait needs both the full count and at least one row drawn on screen.
            waitFor(() -> rows(lv) == nos.length && !Screens.drawn(lv).isEmpty(), 5000);
            // The list fills more than half of the window's height.
            assertTrue(lv.getHeight() > a.getWindow().getDecorView().getHeight() / 2);
            // scrolled row by row, the list draws each order in turn
            List<String> drawn = new ArrayList<>();
            for (int i = 0; i < nos.length; i++) {
                // Selecting the header count plus i brings row i into view. Each newly drawn
                // number is added once, so the collected list matches the expected one only if the
                // rows appear in that order.
                lv.getRefreshableView().setSelection(lv.getRefreshableView().getHeaderViewsCount() + i);
                shadowOf(Looper.getMainLooper()).idle();
                for (View row : Screens.drawn(lv)) {
                    String no = ShopTestSupport.text(row, R.id.order_num);
                    if (!drawn.contains(no)) {
                        drawn.add(no);
                    }
                }
            }
            assertEquals(Arrays.asList(nos), drawn);
        }
    }

    @Test
    public void screeningRetriesAFailedLoadAndStopsItsSpinnerOnErrors() {
        // The server is down before setup, so the preset's first load fails.
        ShopTestSupport.serverDown();
        Intent intent = new Intent().putExtra("screening", OrderScreeningActivity.INTENT_SCREENINGKEY_ORDER_STATUS_SEND);
        ActivityController<OrderScreeningActivity> screen = Robolectric.buildActivity(OrderScreeningActivity.class, intent).setup();
        OrderScreeningActivity a = screen.get();
        PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.listView);
        waitFor(() -> a.requestFail.getVisibility() == View.VISIBLE, 5000);
        ShopTestSupport.server();
        // load_again reloads the three send-status orders and hides the fail view.
        a.findViewById(R.id.load_again).performClick();
        waitFor(() -> rows(lv) == 3 && a.requestFail.getVisibility() == View.GONE, 5000);

        // A pull-down against a down server, then one with the token removed: each must stop the
        // spinner, and the 3 rows stay.
        ShopTestSupport.serverDown();
        lv.setRefreshing(false);
        a.onPullDownToRefresh(lv);
        waitFor(() -> !lv.isRefreshing(), 5000);
        ShopTestSupport.server();
        ShopTestSupport.server().state().getJSONObject("tokens").remove(ShopTestSupport.BOSS_TOKEN);
        lv.setRefreshing(false);
        a.onPullDownToRefresh(lv);
        waitFor(() -> !lv.isRefreshing(), 5000);
        assertEquals(3, rows(lv));

        // Closed after opening a row, the screen no longer drops it on the broadcast.
        tapRow(a, lv, 0);
        screen.pause().stop().destroy();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("refresh_order"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, rows(lv));
    }

    @Test
    public void todayFromHomeWithTotalsThenAnotherDayFromTheCalendar() {
        // Opened from the home screen's today entry: 6 orders totalling 186.40.
        OrderListByDayActivity a = Robolectric.buildActivity(OrderListByDayActivity.class,
                ShopTestSupport.fromHome(R.id.lin_today_order_msg)[0]).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.listView);
        TextView title = (TextView) a.findViewById(R.id.tx_title);
        TextView count = (TextView) a.findViewById(R.id.total_order_num);
        waitFor(() -> rows(lv) == 6, 5000);
        assertEquals("总订单:6单", count.getText().toString());
        assertEquals("总金额:186.40元", ((TextView) a.findViewById(R.id.total_order_money)).getText().toString());
        assertEquals(a.getString(R.string.today_statistics), title.getText().toString());

        LocalDate today = LocalDate.now();
        if (today.getDayOfYear() < today.lengthOfYear()) { // on 31 December the wheels hold no later day
            a.findViewById(R.id.function_right).performClick();
            // One month ahead, or one day ahead in December, is a later date the wheels can hold.
            // Picking it is refused with a toast.
            ShopTestSupport.pickDay(today.getMonthValue() < 12 ? today.plusMonths(1) : today.plusDays(1));
            assertEquals("日期选择不能大于今天", ShadowToast.getTextOfLatestToast());
        }

        a.findViewById(R.id.function_right).performClick();
        // A day 30 back has no orders: the no-data view shows and the count reads 0.
        ShopTestSupport.pickDay(today.minusDays(30));
        waitFor(() -> a.noData.getVisibility() == View.VISIBLE, 5000);
        assertEquals("总订单:0单", count.getText().toString());

        // With nothing listed a failed pick shows the retry view, and the retry repeats the pick.
        ShopTestSupport.serverDown();
        a.findViewById(R.id.function_right).performClick();
        ShopTestSupport.pickDay(today.minusDays(1));
        waitFor(() -> a.requestFail.getVisibility() == View.VISIBLE, 5000);
        ShopTestSupport.server();
        a.findViewById(R.id.load_again).performClick();
        // The retry repeats yesterday's pick: 4 orders, and the title switches to
        // yesterday_statistics.
        waitFor(() -> rows(lv) == 4, 5000);
        assertEquals(a.getString(R.string.yesterday_statistics), title.getText().toString());
        assertEquals("总订单:4单", count.getText().toString());

        // A pull-down that succeeds keeps 4 rows. One made without the token must still stop the
        // spinner.
        lv.setRefreshing(false);
        a.onPullDownToRefresh(lv);
        waitFor(() -> !lv.isRefreshing(), 5000);
        assertEquals(4, rows(lv));
        ShopTestSupport.server().state().getJSONObject("tokens").remove(ShopTestSupport.BOSS_TOKEN);
        lv.setRefreshing(false);
        a.onPullDownToRefresh(lv);
        waitFor(() -> !lv.isRefreshing(), 5000);
    }

    @Test
    public void aDayFromTheStatisticsChartPagesThroughItsOrders() {
        // 24 copies of 9021 plus the original make 25 orders on that day: 20 rows, then 5 more.
        Screens.copies("9021", 24);
        // A date three days back, as yyyy-MM-dd, given as top_title; the title shows it followed
        // by 统计.
        String day = CommonUtils.getDateAfterDays(-3, "yyyy-MM-dd");
        OrderListByDayActivity a = Robolectric.buildActivity(OrderListByDayActivity.class,
                new Intent().putExtra("top_title", day)).setup().get();
        PullToRefreshListView lv = (PullToRefreshListView) a.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 20, 5000);
        assertEquals(day + "统计", ((TextView) a.findViewById(R.id.tx_title)).getText().toString());
        assertEquals("总订单:25单", ((TextView) a.findViewById(R.id.total_order_num)).getText().toString());
        // An error pull first, then one that pages from 20 to 25.
        pullUpIntoAnError(lv, () -> a.onPullUpToRefresh(lv));
        a.onPullUpToRefresh(lv);
        waitFor(() -> rows(lv) == 25, 5000);
    }

    @Test
    public void yesterdayAndTodayListsEndTheirPulls() {
        OrderYesterdayListActivity y = Robolectric.buildActivity(OrderYesterdayListActivity.class,
                new Intent().putExtra("top_title", RuntimeEnvironment.getApplication().getString(R.string.yesterday_statistics))).setup().get();
        PullToRefreshListView ylv = (PullToRefreshListView) y.findViewById(R.id.listView);
        // Yesterday lists 4 orders. One copy of 9010 makes 5 after the inner Refresh class
        // reloads.
        waitFor(() -> rows(ylv) == 4, 5000);
        Screens.copies("9010", 1);
        ylv.setRefreshing(false);
        // Refresh and RefreshUpAndDown are inner classes, so they are created through their
        // activity.
        y.new Refresh().onRefresh(ylv);
        waitFor(() -> rows(ylv) == 5 && !ylv.isRefreshing(), 5000);

        OrderTodayListActivity t = Robolectric.buildActivity(OrderTodayListActivity.class,
                new Intent().putExtra("top_title", y.getString(R.string.today_statistics))).setup().get();
        PullToRefreshListView tlv = (PullToRefreshListView) t.findViewById(R.id.listView);
        waitFor(() -> rows(tlv) == 6, 5000);
        OrderTodayListActivity.RefreshUpAndDown pull = t.new RefreshUpAndDown();
        tlv.setRefreshing(false);
        pull.onPullDownToRefresh(tlv);
        waitFor(() -> !tlv.isRefreshing(), 5000);
        // On the only page a pull-up has nothing to ask for and ends at once.
        tlv.setRefreshing(false);
        pull.onPullUpToRefresh(tlv);
        assertFalse(tlv.isRefreshing());
    }

    @Test
    public void dateDialogGivesBackEachTypesFormat() {
        OrderSearchActivity a = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        AtomicReference<Object> got = new AtomicReference<>();
        String year = String.valueOf(LocalDate.now().getYear());

        // Type 1 returns the year alone, opened at the current year.
        CalendarDialog.show(a, 1, (id, v) -> got.set(v));
        Dialog years = ShadowDialog.getLatestDialog();
        years.findViewById(R.id.ok_bt).performClick();
        assertEquals(year, got.get());
        // Each dialog is confirmed closed after ok before the next one opens, so getLatestDialog
        // picks up the new dialog.
        waitFor(() -> !years.isShowing(), 3000);

        CalendarDialog.show(a, 2, (id, v) -> got.set(v));
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.month)).setCurrentItem(2);
        // Type 2: month wheel index 2 gives year-03, so index 0 is January.
        d.findViewById(R.id.ok_bt).performClick();
        assertEquals(year + "-03", got.get());
        waitFor(() -> !d.isShowing(), 3000);

        CalendarDialog.show(a, 5, "08:30", (id, v) -> got.set(v));
        Dialog hours = ShadowDialog.getLatestDialog();
        ((WheelView) hours.findViewById(R.id.hour)).setCurrentItem(21);
        // Type 5, opened at 08:30: hour index 21 gives 21:30, keeping the minutes from the start
        // value.
        hours.findViewById(R.id.ok_bt).performClick();
        waitFor(() -> !hours.isShowing(), 3000);
        assertEquals("21:30", got.get());

        // A day given to one dialog is not the start of the next: the day and the day-and-time
        // dialogs open at today.
        CalendarDialog.show(a, 3, "2024-02-09", (id, v) -> got.set(v));
        Dialog given = ShadowDialog.getLatestDialog();
        // Type 3 given a date returns it unchanged. Opened again without one, type 3 returns today
        // as yyyy-MM-dd, and type 4 returns today with 00:00.
        given.findViewById(R.id.ok_bt).performClick();
        assertEquals("2024-02-09", got.get());
        waitFor(() -> !given.isShowing(), 3000);
        String today = LocalDate.now().toString();
        CalendarDialog.show(a, 3, (id, v) -> got.set(v));
        Dialog day = ShadowDialog.getLatestDialog();
        day.findViewById(R.id.ok_bt).performClick();
        assertEquals(today, got.get());
        waitFor(() -> !day.isShowing(), 3000);
        CalendarDialog.show(a, 4, (id, v) -> got.set(v));
        Dialog dayAndTime = ShadowDialog.getLatestDialog();
        dayAndTime.findViewById(R.id.ok_bt).performClick();
        assertEquals(today + " 00:00", got.get());
        waitFor(() -> !dayAndTime.isShowing(), 3000);
    }
}
