/*
 * Robolectric tests of the period history screen, opened either from a statistics tab figure or
 * from an intent built by period(). Each test first waits for the chart fragment's day list, then
 * checks its total label, rows and readout, then switches to the order list fragment through
 * list() and checks the totals, paging and failure or empty states there. Every test starts from a
 * reset with the boss token stored as the session, and tearDown lets pending requests settle.
 */
package com.torritro.shop.statistics;

import static com.torritro.shop.ShopTestSupport.opened;
import static com.torritro.shop.ShopTestSupport.text;
import static com.torritro.shop.ShopTestSupport.waitFor;
import static com.torritro.shop.statistics.Stats.ms;
import static com.torritro.shop.statistics.Stats.points;
import static com.torritro.shop.statistics.Stats.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.OrderHistoryActivity;
import com.torritro.shop.activity.OrderListByDayActivity;
import com.torritro.shop.activity.OrderQueryActivity;
import com.torritro.shop.fragment.StatisticsChartFragment;
import com.torritro.shop.fragment.StatisticsListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** J3 and J6: a period's chart and day list, and its order list. */
@RunWith(RobolectricTestRunner.class)
public class PeriodHistoryTest {

    @Before
    public void setUp() throws Exception {
        // The reset comes first and the session is stored afterwards, so every screen opened below
        // loads as the boss.
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    @After
    public void tearDown() {
        // In failedListRetriesAndAnEmptyPeriodSaysSo, calling server() after serverDown() is what
        // lets requests be answered again, so settle() here runs against a server that answers.
        ShopTestSupport.server();
        ShopTestSupport.settle();
    }

    /**
     * points() counts the rows of the day list of whichever fragment holds chart_line, so waiting
     * for the expected count (7 for a week, 30 for a month) means the chart's data has arrived.
     */
    private static View chart(OrderHistoryActivity h, int points) {
        waitFor(() -> points(h).size() == points, 5000);
        return Stats.shown(h, StatisticsChartFragment.class).view;
    }

    /** Switches to the order list and waits for its first answer. */
    private static StatisticsListFragment list(OrderHistoryActivity h) {
        // The main looper must run the tab switch before settle() can wait on the list fragment's
        // first request.
        h.findViewById(R.id.function_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShopTestSupport.settle();
        return Stats.shown(h, StatisticsListFragment.class);
    }

    /**
     * Both ends are local midnights in epoch milliseconds, so period(2100, today, today) gives
     * equal start and end.
     */
    private static Intent period(int type, LocalDate from, LocalDate to) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderHistoryActivity.class).putExtra("TYPE_ORDER", type)
                .putExtra("start_time", ms(from.atStartOfDay())).putExtra("end_time", ms(to.atStartOfDay()));
    }

    @Test
    public void weekChartAndDayListAgreeWithItsOrderList() {
        // The intent is the one the week sales figure sends, which StatisticsTabTest checks as
        // type 1100 starting six days back.
        OrderHistoryActivity h = ShopTestSupport.open(OrderHistoryActivity.class, Stats.fromTab(R.id.lin_week_sale_msg));
        View c = chart(h, 7);
        LocalDate today = LocalDate.now();
        assertEquals(h.getString(R.string.week_statistics), text(h, R.id.tx_title));
        assertEquals("总计: 568.80元", text(c, R.id.tvCountLabel));
        // The day list is newest first, so row 0 is today and row 6 is six days back.
        assertEquals(today + " 6 ￥186.40", row(c, 0));
        assertEquals(today.minusDays(6) + " 1 ￥26.00", row(c, 6));
        // points() is oldest first, so index 3 is three days back, and its value is 168.00.
        Stats.tap(Stats.chart(h), points(h).get(3));
        assertEquals("销售额：168.00元", text(c, R.id.tvChartValue_value));
        Stats.tapRow(c, 1);
        // Row 1 is yesterday, and its date becomes the day screen's title.
        assertEquals(today.minusDays(1).toString(), opened(h, OrderListByDayActivity.class).getStringExtra("top_title"));
        c.findViewById(R.id.menu_orders).performClick();
        waitFor(() -> "总计: 16单".equals(text(c, R.id.tvCountLabel)), 5000);
        // Switching back to sales goes through the opened slide menu and a dispatched touch rather
        // than performClick, so the menu's item has to be on screen and take the tap.
        Stats.openMenu(c);
        Stats.tapAt(h, c.findViewById(R.id.menu_sales));
        waitFor(() -> "总计: 568.80元".equals(text(c, R.id.tvCountLabel)), 5000);

        StatisticsListFragment l = list(h);
        // The list shows the same week totals as the chart: 16 orders and 568.80.
        assertEquals(View.VISIBLE, l.orderContent.getVisibility());
        assertEquals("总订单:16单", text(h, R.id.total_order_num));
        assertEquals("总金额:568.80元", text(h, R.id.total_order_money));
        // The week's 16 orders come with pull-down only, while the month test's 22 orders, 20 of
        // them shown, get both directions.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, l.listView.getMode());
    }

    @Test
    public void monthOrderListPagesToItsEnd() {
        OrderHistoryActivity h = ShopTestSupport.open(OrderHistoryActivity.class, Stats.fromTab(R.id.lin_month_order_msg));
        // The month orders figure makes the chart's label count orders over 30 points.
        assertEquals("总计: 22单", text(chart(h, 30), R.id.tvCountLabel));
        StatisticsListFragment l = list(h);
        assertEquals("总订单:22单", text(h, R.id.total_order_num));
        assertEquals("总金额:737.60元", text(h, R.id.total_order_money));
        assertEquals(20, ShopTestSupport.rows(l.listView));
        assertEquals(PullToRefreshBase.Mode.BOTH, l.listView.getMode());
        // The handler is built directly so each pull can be triggered without a gesture.
        StatisticsListFragment.RefreshUpAndDown pull = l.new RefreshUpAndDown();
        // The session runs out on the server: both pulls get an error code and stop spinning.
        JSONObject tokens = ShopTestSupport.server().state().getJSONObject("tokens");
        // The removed value is kept so the same token can be restored further down.
        Object boss = tokens.remove(ShopTestSupport.BOSS_TOKEN);
        // With doScroll false this puts the list into its refreshing state without scrolling, so
        // the assertion below shows the error answer ended it.
        l.listView.setRefreshing(false);
        pull.onPullDownToRefresh(l.listView);
        ShopTestSupport.settle();
        assertFalse(l.listView.isRefreshing());
        l.listView.setRefreshing(false);
        pull.onPullUpToRefresh(l.listView);
        ShopTestSupport.settle();
        assertFalse(l.listView.isRefreshing());
        tokens.put(ShopTestSupport.BOSS_TOKEN, boss);
        // With the token back, a pull up loads the second page, taking the rows from 20 to 22.
        pull.onPullUpToRefresh(l.listView);
        waitFor(() -> ShopTestSupport.rows(l.listView) == 22, 5000);
        pull.onPullUpToRefresh(l.listView);
        waitFor(() -> h.getString(R.string.no_data_more_hint).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After that one page load the page is 1, and the pull past the end leaves it at 1.
        assertEquals(1, l.page);
        pull.onPullDownToRefresh(l.listView);
        waitFor(() -> h.getString(R.string.refresh_success_hint).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A pull down reloads from the first page, so the rows drop back to 20.
        assertEquals(20, ShopTestSupport.rows(l.listView));
    }

    @Test
    public void failedListRetriesAndAnEmptyPeriodSaysSo() {
        // The server is down before the screen opens, so the list's first request fails.
        ShopTestSupport.serverDown();
        LocalDate today = LocalDate.now();
        OrderHistoryActivity h = ShopTestSupport.open(OrderHistoryActivity.class, period(2100, today, today));
        StatisticsListFragment l = list(h);
        assertEquals(View.VISIBLE, l.requestFail.getVisibility());
        ShopTestSupport.server();
        h.findViewById(R.id.load_again).performClick();
        waitFor(() -> l.orderContent.getVisibility() == View.VISIBLE, 5000);
        // Six orders match today's row in the week chart.
        assertEquals("总订单:6单", text(h, R.id.total_order_num));

        // Three years back there are no seeded orders: the chart keeps one point labelled 0
        // orders, and the list shows noData.
        OrderHistoryActivity empty = ShopTestSupport.open(OrderHistoryActivity.class, period(2100, today.minusYears(3), today.minusYears(3)));
        assertEquals("总计: 0单", text(chart(empty, 1), R.id.tvCountLabel));
        assertEquals(View.VISIBLE, list(empty).noData.getVisibility());
    }

    @Test
    public void calendarPicksAMonthAndTheQueryScreenHandsBackARange() {
        LocalDate lastMonth = LocalDate.now().minusMonths(1).withDayOfMonth(1);
        // The first seven characters of an ISO date are its year and month, which is the form the
        // screen uses for its title.
        String title = lastMonth.toString().substring(0, 7);
        OrderHistoryActivity h = ShopTestSupport.open(OrderHistoryActivity.class,
                period(1300, lastMonth, lastMonth.plusMonths(1).minusDays(1)).putExtra("top_title", title));
        chart(h, lastMonth.lengthOfMonth());
        assertEquals(title + "统计", text(h, R.id.tx_title));
        // Picking a day in the month before makes the screen reload that whole month, so both the
        // title and the point count follow it.
        h.findViewById(R.id.function_right).performClick();
        LocalDate earlier = lastMonth.minusMonths(1);
        ShopTestSupport.pickDay(earlier);
        waitFor(() -> (earlier.toString().substring(0, 7) + "统计").equals(text(h, R.id.tx_title)), 5000);
        assertEquals(earlier.lengthOfMonth(), points(h).size());

        OrderHistoryActivity week = ShopTestSupport.open(OrderHistoryActivity.class, Stats.fromTab(R.id.lin_week_sale_msg));
        chart(week, 7);
        // On a week opened from the tab, the same button starts the query screen for a result
        // instead.
        week.findViewById(R.id.function_right).performClick();
        ShadowActivity.IntentForResult query = shadowOf(week).getNextStartedActivityForResult();
        assertEquals(OrderQueryActivity.class.getName(), query.intent.getComponent().getClassName());
        LocalDate today = LocalDate.now();
        // The range covers three days back to one day back, each given as a midnight, and the
        // chart shows 3 points, so the end day counts as a whole day; the total 327.00 matches
        // SalesQueryTest's custom range.
        Intent range = period(0, today.minusDays(3), today.minusDays(1)).putExtra("top_title", "三天统计");
        shadowOf(week).receiveResult(query.intent, Activity.RESULT_OK, range);
        View c = chart(week, 3);
        waitFor(() -> "三天统计".equals(text(week, R.id.tx_title)), 5000);
        assertEquals("总计: 327.00元", text(c, R.id.tvCountLabel));
    }
}
