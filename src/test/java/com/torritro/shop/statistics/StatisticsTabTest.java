/*
 * Robolectric tests of the statistics tab on the main screen: its figures from the seeded orders,
 * the 7- and 30-day chart with its readout, sums shown in 万, a year total that reloads on a
 * broadcast, and the intent each figure starts. tab() opens the tab and stores the main activity
 * and fragment in fields, which the tests then use for taps and for checking which screen was
 * opened. Each test starts from a reset with the boss token stored as the session.
 */
package com.torritro.shop.statistics;

import static com.torritro.shop.ShopTestSupport.opened;
import static com.torritro.shop.ShopTestSupport.text;
import static com.torritro.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.OrderHistoryActivity;
import com.torritro.shop.activity.OrderListByDayActivity;
import com.torritro.shop.activity.OrderQueryActivity;
import com.torritro.shop.activity.OrderYearStatisticActivity;
import com.torritro.shop.entity.ItemSummary;
import com.torritro.shop.fragment.HomePageFragment;
import com.torritro.shop.fragment.StatisticsFragment;
import com.torritro.shop.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** J2: the statistics tab's figures, chart and links. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTabTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    @After
    public void tearDown() {
        ShopTestSupport.settle();
    }

    /**
     * main and fragment stay null until tab() sets them, so every test calls tab() before using
     * either.
     */
    private MainActivity main;
    private StatisticsFragment fragment;

    /** The statistics tab's view on the main screen, once its figures and 7-day chart came. */
    private View tab() {
        main = ShopTestSupport.main();
        main.findViewById(R.id.bt1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = Stats.shown(main, StatisticsFragment.class);
        View v = fragment.view;
        // The view counts as loaded only once the chart has 7 x-axis labels and the total-order
        // figure is no longer empty.
        waitFor(() -> days(v).size() == 7 && !"".equals(text(v, R.id.tx_total_order_num)), 5000);
        return v;
    }

    /** The days under the chart's points, as its x axis labels them. */
    private static List<String> days(View v) {
        // Labels are asked for at indexes 0, 1, 2 and so on until one comes back empty, so 7
        // points give indexes 0 to 6 and stop at 7; a chart with no formatter yields an empty
        // list.
        AxisValueFormatter f = ((LineChart) v.findViewById(R.id.chart_line)).getXAxis().getValueFormatter();
        List<String> out = new ArrayList<>();
        while (f != null && !f.getFormattedValue(out.size(), null).isEmpty()) {
            out.add(f.getFormattedValue(out.size(), null));
        }
        return out;
    }

    /** A point of the tab's chart as its data gives it: the day, the kind (1120 sales, 1110 orders) and the value. */
    private static ItemSummary point(LocalDate day, int kind, float value) {
        // label, count and weight carry the day, the kind and the value as the chart's data does,
        // so tap() can hand this to the listener as entry data.
        ItemSummary p = new ItemSummary();
        p.label = day.toString();
        p.count = kind;
        p.weight = value;
        return p;
    }

    @Test
    public void figuresAndChartComeFromTheSeededOrders() {
        View v = tab();
        // The seeded orders give today 186.40 from 6 orders, the week 568.80 from 16, and the
        // month 737.60 from 22.
        assertEquals("186.40", text(v, R.id.tx_today_sale_num));
        assertEquals("6", text(v, R.id.tx_today_order_num));
        assertEquals("568.80", text(v, R.id.tx_week_sale_num));
        assertEquals("16", text(v, R.id.tx_week_order_num));
        assertEquals("737.60", text(v, R.id.tx_month_sale_num));
        assertEquals("22", text(v, R.id.tx_month_order_num));
        // A week sum this small shows no 万 mark.
        assertEquals(View.GONE, v.findViewById(R.id.tx_week_wan).getVisibility());

        LocalDate today = LocalDate.now();
        // Axis labels are MM-dd, running from six days back to today.
        DateTimeFormatter mmdd = DateTimeFormatter.ofPattern("MM-dd");
        assertEquals(today.minusDays(6).format(mmdd), days(v).get(0));
        assertEquals(today.format(mmdd), days(v).get(6));
        Stats.tap(fragment, point(today, 1120, 186.4f));
        assertEquals(today.toString(), text(v, R.id.tvChartValue_date));
        assertEquals("销售额：186.40元", text(v, R.id.tvChartValue_value));
        // A tap beside every point brings back the hint.
        Stats.tap(fragment, null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tvChartValueHint).getVisibility());

        // new data resets the readout to its hint
        Stats.tap(fragment, point(today, 1120, 186.4f));
        Stats.openMenu(v);
        // Switching the chart to orders loads new data, which hides the selected readout and shows
        // the hint again.
        Stats.tapAt(main, v.findViewById(R.id.menu_orders));
        waitFor(() -> v.findViewById(R.id.tvChartValueHint).getVisibility() == View.VISIBLE, 5000);
        Stats.tap(fragment, point(today.minusDays(3), 1110, 1));
        // Kind 1110 reads out as an order count.
        assertEquals("订单数：1", text(v, R.id.tvChartValue_value));
        v.findViewById(R.id.rbMonth).performClick();
        // The month button reloads the chart with 30 labels, the first one 29 days back.
        waitFor(() -> days(v).size() == 30, 5000);
        assertEquals(today.minusDays(29).format(mmdd), days(v).get(0));
    }

    @Test
    public void largeSumsShowInWan() {
        // 2,345,678 fen is 23,456.78 yuan; with today's 186.40 that gives 23,643.18, shown as 2.36
        // in 万, and with the week's 568.80 it gives 24,025.58, shown as 2.40.
        Stats.sale(ShopServer.now(), 2_345_678);
        View v = tab();
        assertEquals("2.36", text(v, R.id.tx_today_sale_num));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tx_today_wan).getVisibility());
        assertEquals("2.40", text(v, R.id.tx_week_sale_num));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tx_week_wan).getVisibility());
        Stats.tap(fragment, point(LocalDate.now(), 1120, 23643.18f));
        assertEquals("销售额：2.36万", text(v, R.id.tvChartValue_value));
    }

    @Test
    public void broadcastReloadsAndTheTotalCountsThisYearOnly() {
        // With only today's orders left, the total figure starts out equal to today's 186.40 from
        // 6 orders.
        Stats.keepOnlyToday();
        View v = tab();
        assertEquals("186.40", text(v, R.id.tx_total_sale_num));
        assertEquals("6", text(v, R.id.tx_total_order_num));
        int year = LocalDate.now().getYear();
        // 1000 fen land at the year's first second and 2000 fen one second earlier, so only the
        // first counts, giving 7 orders and 196.40.
        Stats.sale(Stats.sec(LocalDate.of(year, 1, 1).atStartOfDay()), 1000);
        Stats.sale(Stats.sec(LocalDate.of(year, 1, 1).atStartOfDay()) - 1, 2000);
        // This broadcast makes the tab reload its figures.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(HomePageFragment.INTENT_ACTION_ORDER_CONTROL_RECEIVE));
        waitFor(() -> "7".equals(text(v, R.id.tx_total_order_num)), 5000);
        assertEquals("196.40", text(v, R.id.tx_total_sale_num));
    }

    @Test
    public void figuresOpenTheirScreens() {
        View v = tab();
        v.findViewById(R.id.lin_today_sale_msg).performClick();
        Intent today = opened(main, OrderListByDayActivity.class);
        // The today figure opens the day screen under the today title.
        assertEquals(main.getString(R.string.today_statistics), today.getStringExtra("top_title"));

        v.findViewById(R.id.lin_week_sale_msg).performClick();
        Intent week = opened(main, OrderHistoryActivity.class);
        assertEquals(main.getString(R.string.week_statistics), week.getStringExtra("top_title"));
        // The week figure sends type 1100, starting six days back at midnight and ending within a
        // minute of now.
        assertEquals(1100, week.getIntExtra("TYPE_ORDER", 0));
        assertEquals(Stats.ms(LocalDate.now().minusDays(6).atStartOfDay()), week.getLongExtra("start_time", 0));
        assertTrue(System.currentTimeMillis() - week.getLongExtra("end_time", 0) < 60_000);

        v.findViewById(R.id.lin_month_order_msg).performClick();
        Intent month = opened(main, OrderHistoryActivity.class);
        // The month orders figure sends type 2200, starting 29 days back.
        assertEquals(2200, month.getIntExtra("TYPE_ORDER", 0));
        assertEquals(Stats.ms(LocalDate.now().minusDays(29).atStartOfDay()), month.getLongExtra("start_time", 0));

        v.findViewById(R.id.lin_total_order_msg).performClick();
        Intent year = opened(main, OrderYearStatisticActivity.class);
        assertEquals(main.getString(R.string.year_statistics), year.getStringExtra("top_title"));
        // The total orders figure opens the year screen with view_type "order".
        assertEquals("order", year.getStringExtra("view_type"));

        v.findViewById(R.id.nv_rightTextView).performClick();
        // The right text opens the query screen marked as coming from the tab.
        assertTrue(opened(main, OrderQueryActivity.class).getBooleanExtra("come_from_sta", false));
    }
}
