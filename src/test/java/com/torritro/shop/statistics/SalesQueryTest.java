/*
 * Robolectric tests of the sales query screen, opened either from the statistics tab's right text,
 * whose intent carries come_from_sta, or from a plain intent. The week and month presets fill both
 * date fields; on confirm, a screen opened from the tab starts the history and finishes, while one
 * opened plainly hands the range back as its result. Custom ranges are checked on pick and on
 * confirm, with toasts for each refusal, before a valid range opens the history.
 */
package com.torritro.shop.statistics;

import static com.torritro.shop.ShopTestSupport.opened;
import static com.torritro.shop.ShopTestSupport.text;
import static com.torritro.shop.ShopTestSupport.waitFor;
import static com.torritro.shop.statistics.Stats.ms;
import static com.torritro.shop.statistics.Stats.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.OrderHistoryActivity;
import com.torritro.shop.activity.OrderQueryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** J5 (orders.md J12): the sales query screen's presets and custom ranges. */
@RunWith(RobolectricTestRunner.class)
public class SalesQueryTest {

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

    private static OrderQueryActivity query(boolean fromTab) {
        // The tab's intent carries come_from_sta; the plain intent does not, and that makes
        // confirm return a result instead of starting a screen.
        Intent i = fromTab ? Stats.fromTab(R.id.nv_rightTextView)
                : new Intent(RuntimeEnvironment.getApplication(), OrderQueryActivity.class);
        return ShopTestSupport.open(OrderQueryActivity.class, i);
    }

    private static void choose(OrderQueryActivity q, int button, LocalDate day) {
        // Clicking a date field opens the day picker that pickDay answers.
        q.findViewById(button).performClick();
        ShopTestSupport.pickDay(day);
    }

    private static void confirmRefused(OrderQueryActivity q, int reason) {
        // Resetting first makes the latest toast the one this confirm raised.
        ShadowToast.reset();
        q.findViewById(R.id.btnConfirm).performClick();
        assertEquals(q.getString(reason), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(q).getNextStartedActivity());
    }

    @Test
    public void presetsOpenTheHistoryOrHandTheRangeBack() {
        LocalDate today = LocalDate.now();
        OrderQueryActivity q = query(true);
        ((CheckBox) q.findViewById(R.id.week_check)).setChecked(true);
        // The week preset spans six days back through today, seven days in all.
        assertEquals(today.minusDays(6).toString(), text(q, R.id.star_time));
        assertEquals(today.toString(), text(q, R.id.end_time));
        q.findViewById(R.id.btnConfirm).performClick();
        Intent week = opened(q, OrderHistoryActivity.class);
        assertEquals(q.getString(R.string.week_statistics), week.getStringExtra("top_title"));
        // The start is six days back at local midnight, in milliseconds.
        assertEquals(ms(today.minusDays(6).atStartOfDay()), week.getLongExtra("start_time", 0));
        // come_from_sta is passed on to the history screen.
        assertTrue(week.getBooleanExtra("come_from_sta", false));
        assertTrue(q.isFinishing());

        OrderQueryActivity back = query(false);
        ((CheckBox) back.findViewById(R.id.month_check)).setChecked(true);
        back.findViewById(R.id.btnConfirm).performClick();
        // Without the flag, confirm sets an OK result and starts nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        Intent month = shadowOf(back).getResultIntent();
        // The month preset starts 29 days back, which makes thirty days counting today.
        assertEquals(ms(today.minusDays(29).atStartOfDay()), month.getLongExtra("start_time", 0));
        assertEquals(back.getString(R.string.month_statistics), month.getStringExtra("top_title"));
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    @Test
    public void customRangeIsCheckedThenShowsItsWholeDays() {
        LocalDate today = LocalDate.now();
        OrderQueryActivity q = query(true);
        q.findViewById(R.id.btnConfirm).performClick();
        // Confirming before any start day is chosen is refused.
        assertEquals(q.getString(R.string.pleas_choice_start_time_text), ShadowToast.getTextOfLatestToast());
        // The step is skipped on the last day of the year, when tomorrow falls in the next year.
        if (today.plusDays(1).getYear() == today.getYear()) {
            choose(q, R.id.star_time, today.plusDays(1));
            // A future start is refused as soon as it is picked, and the field keeps its
            // placeholder text.
            assertEquals(q.getString(R.string.start_time_over_today_text), ShadowToast.getTextOfLatestToast());
            assertEquals(q.getString(R.string.start_time), text(q, R.id.star_time));
        }
        choose(q, R.id.star_time, today.minusDays(3));
        choose(q, R.id.end_time, today.minusDays(5));
        // A start three days back with an end five days back is refused as start after end.
        confirmRefused(q, R.string.start_time_over_end_time_text);
        choose(q, R.id.end_time, today.minusDays(3));
        // Equal start and end days are refused.
        confirmRefused(q, R.string.start_time_and_end_time_same_text);
        choose(q, R.id.star_time, today.minusDays(31));
        choose(q, R.id.end_time, today.minusDays(1));
        // Thirty-one days back to one day back, 30 days apart, is refused as over thirty days.
        confirmRefused(q, R.string.start_time_and_end_time_over_thirty_day_text);

        choose(q, R.id.star_time, today.minusDays(3));
        q.findViewById(R.id.btnConfirm).performClick();
        Intent range = opened(q, OrderHistoryActivity.class);
        // Three days back to one day back passes, and the title joins both days with "~".
        assertEquals(today.minusDays(3) + "~" + today.minusDays(1) + "统计", range.getStringExtra("top_title"));
        OrderHistoryActivity h = ShopTestSupport.open(OrderHistoryActivity.class, range);
        // The range gives 3 points, one for each whole day.
        waitFor(() -> points(h).size() == 3, 5000);
        assertEquals("总计: 327.00元", text(h, R.id.tvCountLabel));
        h.findViewById(R.id.function_left).performClick();
        // The main looper runs the switch to the list before the wait for its total.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "总金额:327.00元".equals(text(h, R.id.total_order_money)), 5000);
    }
}
