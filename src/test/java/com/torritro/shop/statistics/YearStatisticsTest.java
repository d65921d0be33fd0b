/*
 * Robolectric tests of the year screen, opened from one of the statistics tab's total figures,
 * whose chart holds one point per month of the year so far. The tests check the monthly rows and
 * points, a past year chosen on the wheel dialog, that year's order list, and the history intent
 * each month row starts. year() waits for the month points before any test reads them.
 */
package com.torritro.shop.statistics;

import static com.torritro.shop.ShopTestSupport.opened;
import static com.torritro.shop.ShopTestSupport.text;
import static com.torritro.shop.ShopTestSupport.waitFor;
import static com.torritro.shop.statistics.Stats.points;
import static com.torritro.shop.statistics.Stats.row;
import static com.torritro.shop.statistics.Stats.sec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.OrderHistoryActivity;
import com.torritro.shop.activity.OrderYearStatisticActivity;
import com.torritro.shop.entity.ItemSummary;
import com.torritro.shop.fragment.StatisticsListFragment;
import com.torritro.shop.fragment.StatisticsYearChartFragment;
import com.torritro.shop.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

/** J4 and J5: the year screen's monthly chart and list, a picked year, a month's history. */
@RunWith(RobolectricTestRunner.class)
public class YearStatisticsTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset data set, signed in as the boss.
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    @After
    public void tearDown() {
        ShopTestSupport.settle();
    }

    private static OrderYearStatisticActivity year(int figure) {
        OrderYearStatisticActivity y = ShopTestSupport.open(OrderYearStatisticActivity.class, Stats.fromTab(figure));
        // The chart is loaded once it has one point per month so far, so in the fourth month that
        // means 4 points.
        waitFor(() -> points(y).size() == LocalDate.now().getMonthValue(), 5000);
        return y;
    }

    @Test
    public void thisYearThenAPickedPastYearByMonthWithItsLastDay() {
        // Only today's orders remain, plus 10.00 at the year's first second and 20.00 one second
        // earlier, which falls in last December.
        Stats.keepOnlyToday();
        LocalDate today = LocalDate.now();
        long newYear = sec(LocalDate.of(today.getYear(), 1, 1).atStartOfDay());
        Stats.sale(newYear, 1000);
        Stats.sale(newYear - 1, 2000);
        OrderYearStatisticActivity y = year(R.id.lin_total_sale_msg);
        assertEquals(today.getYear() + "年统计", text(y, R.id.tx_title));
        List<ItemSummary> months = points(y);
        assertEquals(today.getYear() + "-01", months.get(0).date);
        // In January the new-year sale shares the month with today's 6 orders, giving 7; in any
        // other month it stands alone in January, giving 1.
        assertEquals(today.getMonthValue() == 1 ? 7 : 1, months.get(0).num);
        // points() is oldest first, so the last point is the current month.
        assertEquals(YearMonth.now().toString(), months.get(months.size() - 1).date);
        View c = Stats.shown(y, StatisticsYearChartFragment.class).view;
        // Row 0 is the newest month: in January it holds 7 orders and 196.40, otherwise 6 orders
        // and 186.40.
        assertEquals(today.getMonthValue() == 1 ? YearMonth.now() + " 7 ￥196.40" : YearMonth.now() + " 6 ￥186.40", row(c, 0));

        y.findViewById(R.id.function_right).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.year)).setCurrentItem(1);
        // The wait below expects the wheel's second item to give last year, with all 12 months.
        d.findViewById(R.id.ok_bt).performClick();
        int last = today.getYear() - 1;
        waitFor(() -> points(y).size() == 12 && points(y).get(0).date.startsWith(last + "-"), 5000);
        assertEquals(last + "年统计", text(y, R.id.tx_title));
        // Last December holds only the 20.00 sale.
        assertEquals(last + "-12 1 ￥20.00", row(c, 0));

        y.findViewById(R.id.function_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShopTestSupport.settle();
        // The order list follows the picked year and shows that one sale.
        assertEquals(View.VISIBLE, Stats.shown(y, StatisticsListFragment.class).orderContent.getVisibility());
        assertEquals("总订单:1单", text(y, R.id.total_order_num));
        assertEquals("总金额:20.00元", text(y, R.id.total_order_money));
    }

    @Test
    public void eachMonthRowOpensItsWholeMonth() {
        // Opened from the total orders figure, so the month rows open order histories.
        OrderYearStatisticActivity y = year(R.id.lin_total_order_msg);
        View c = Stats.shown(y, StatisticsYearChartFragment.class).view;
        LocalDate today = LocalDate.now();
        Intent current = null;
        for (int i = 0; i < today.getMonthValue(); i++) {
            YearMonth month = YearMonth.now().minusMonths(i);
            // Row i is i months back, because the list is newest first.
            Stats.tapRow(c, i);
            Intent h = opened(y, OrderHistoryActivity.class);
            assertEquals(month.toString(), h.getStringExtra("top_title"));
            assertEquals(2300, h.getIntExtra("TYPE_ORDER", 0));
            // Both times are compared in seconds: the start is the first of the month at midnight,
            // and the end is 23:59:59 of the month's last day, or of today for the current month.
            assertEquals(month.toString(), sec(month.atDay(1).atStartOfDay()), h.getLongExtra("start_time", 0) / 1000);
            LocalDate end = i == 0 ? today : month.atEndOfMonth();
            assertEquals(month.toString(), sec(end.atTime(23, 59, 59)), h.getLongExtra("end_time", 0) / 1000);
            // Only the current month's intent is kept, for the run below.
            current = i == 0 ? h : current;
        }
        OrderHistoryActivity h = ShopTestSupport.open(OrderHistoryActivity.class, current);
        // The current month has one point per day so far, and its label counts orders.
        waitFor(() -> points(h).size() == today.getDayOfMonth(), 5000);
        assertEquals(YearMonth.now() + "统计", text(h, R.id.tx_title));
        waitFor(() -> text(h, R.id.tvCountLabel).endsWith("单"), 5000);

        // back on the year screen, its order list keeps the year's title
        h.findViewById(R.id.bt_back).performClick();
        // After coming back from the month history, the year screen's list switch is checked
        // again.
        y.findViewById(R.id.function_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShopTestSupport.settle();
        assertEquals(View.VISIBLE, Stats.shown(y, StatisticsListFragment.class).orderContent.getVisibility());
        assertEquals(today.getYear() + "年统计", text(y, R.id.tx_title));
    }
}
