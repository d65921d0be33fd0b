package com.torritro.shop.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the order tests do on screens: list rows, dialogs, the seeded orders. */
final class Screens {
    private Screens() {
    }

    /** The row as the list draws it. */
    static View row(PullToRefreshListView p, int i) {
        ListView lv = p.getRefreshableView();
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** The data rows a list has drawn on screen, in order. */
    static List<View> drawn(PullToRefreshListView p) {
        ListView lv = p.getRefreshableView();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            int position = lv.getFirstVisiblePosition() + i;
            View row = lv.getChildAt(i);
            if (position >= lv.getHeaderViewsCount() && position < lv.getCount() - lv.getFooterViewsCount()
                    && row.isShown() && row.getHeight() > 0 && row.getTop() < lv.getHeight()) {
                out.add(row);
            }
        }
        return out;
    }

    /** Taps a row of an order list and returns what it started. */
    static Intent tapRow(Activity a, PullToRefreshListView p, int i) {
        row(p, i).findViewById(R.id.lin_item_content).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Confirms the open FunctionDialog with its right button. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.right_bt).performClick();
    }

    static JSONObject order(String id) {
        return ShopTestSupport.server().find("orders", id);
    }

    /** Adds n copies of a seeded order, each a minute older than the last. */
    static void copies(String id, int n) {
        JSONObject seed = order(id);
        for (int i = 1; i <= n; i++) {
            JSONObject o = (JSONObject) seed.clone();
            o.put("id", "8" + (100 + i));
            o.put("order_no", "20000" + (100 + i));
            o.put("created", seed.getLongValue("created") - 60 * i);
            ShopTestSupport.server().list("orders").add(o);
        }
    }
}
