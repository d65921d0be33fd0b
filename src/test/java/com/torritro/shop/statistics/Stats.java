package com.torritro.shop.statistics;

import static com.torritro.shop.ShopTestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.entity.ItemSummary;
import com.torritro.shop.server.ShopServer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** What the statistics tests do on screens and on the server's orders. */
final class Stats {

    private Stats() {
    }

    static long sec(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static long ms(LocalDateTime t) {
        return sec(t) * 1000;
    }

    /** Adds a done cashier order of that many fen, created then (seconds). */
    static void sale(long created, long fen) {
        ShopServer s = ShopTestSupport.server();
        JSONObject o = (JSONObject) s.find("orders", "9004").clone();
        o.put("id", s.newId());
        o.put("order_no", "3" + o.getString("id"));
        o.put("created", created);
        o.put("total_price", fen);
        s.decorate(o);
        s.list("orders").add(o);
    }

    /** Drops the seeded orders of the days before today. */
    static void keepOnlyToday() {
        long today = ShopServer.dayStart(ShopServer.now());
        ShopTestSupport.server().list("orders").removeIf(o -> ((JSONObject) o).getLongValue("created") < today);
    }

    /** What a figure of the statistics tab opens. */
    static Intent fromTab(int figure) {
        MainActivity m = ShopTestSupport.main();
        m.findViewById(R.id.bt1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shown(m, com.torritro.shop.fragment.StatisticsFragment.class).view.findViewById(figure).performClick();
        return shadowOf(m).getNextStartedActivity();
    }

    /** The fragment of that class that a host shows. */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The fragment of the screen that shows the chart and its day/month list. */
    static Fragment chart(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.chart_line) != null) {
                return f;
            }
        }
        throw new AssertionError("no chart shown");
    }

    /** The chart's points, in chart order: the rows of its day/month list, which lists them newest first. */
    static List<ItemSummary> points(FragmentActivity a) {
        ListView lv = days(chart(a).getView());
        List<ItemSummary> out = new ArrayList<>();
        for (int i = lv.getAdapter().getCount() - 1; i >= 0; i--) {
            out.add((ItemSummary) lv.getAdapter().getItem(i));
        }
        return out;
    }

    /** Hands a tap on that point to the listener the chart's fragment registers; null taps beside every point. */
    static void tap(Fragment chart, ItemSummary point) {
        OnChartValueSelectedListener listener = (OnChartValueSelectedListener) chart;
        if (point == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(new Entry(0, 0, point), null);
        }
    }

    /** Scrolls a chart (in the view) into sight, opens its menu and waits for it to slide in. */
    static void openMenu(View root) {
        View chart = root.findViewById(R.id.chart_line);
        chart.requestRectangleOnScreen(new Rect(0, 0, chart.getWidth(), chart.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.chart_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the middle of the part of a view on screen as a finger does: down and up through the screen's touch dispatch. */
    static void tapAt(Activity a, View target) {
        Rect seen = new Rect();
        if (!target.isShown() || !target.getGlobalVisibleRect(seen)) {
            throw new AssertionError("not shown");
        }
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The day/month list of a chart fragment's view. */
    static ListView days(View root) {
        return root.findViewById(R.id.listView);
    }

    /** The texts of a day/month list row: date, orders, money. */
    static String row(View root, int i) {
        ListView lv = days(root);
        View v = lv.getAdapter().getView(i, null, lv);
        return text(v, R.id.tvDateTime) + " " + text(v, R.id.tvOrderCount) + " " + text(v, R.id.tvOrderMoneyCount);
    }

    /** Taps a row of a chart fragment's day/month list. */
    static void tapRow(View root, int i) {
        ListView lv = days(root);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
    }
}
