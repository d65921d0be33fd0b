/*
 * Robolectric tests for the after-sale list screens: the three-tab screen reached from the home
 * tile, paging through pull-up and reloading through pull-down, the failure and empty states, the
 * older two-tab screen, and the after-sale tab of order management. ids() reads a tab's rows from
 * its list view's adapter, waitForIds() polls until they match, and pull() stands in for a user
 * letting go of a pull. Several tests add clones to the server's after_sales list before the
 * screen opens, so that page sizes can be traced. Tests that take the server down rely on server()
 * bringing it back, which is also done after every test. openAfterSale() and waitForIds() are
 * shared with the detail tests.
 */
package com.torritro.shop.aftersale;

import static com.torritro.shop.ShopTestSupport.tab;
import static com.torritro.shop.ShopTestSupport.receivers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.AfterSaleOrderActivity;
import com.torritro.shop.activity.AfterSaleOrderNewActivity;
import com.torritro.shop.activity.OrderActivity;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.entity.RefundEntity;
import com.torritro.shop.fragment.OrderAfterSaleListFragment;
import com.torritro.shop.fragment.OrderInAfterSaleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The after-sale tabs and their paged record lists, the older two-tab screen, and the orders in after-sale. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleListTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    /**
     * Brings the stub server back after each test, since some tests leave it down through
     * serverDown().
     */
    @After
    public void serverBack() {
        ShopTestSupport.server();
    }

    static AfterSaleOrderNewActivity openAfterSale() {
        // fromHome returns the intents started from the home tile. The first one must target the
        // three-tab screen, and the screen is built from that very intent.
        Intent next = ShopTestSupport.fromHome(R.id.layoutAfterSaleOrder)[0];
        assertEquals(AfterSaleOrderNewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AfterSaleOrderNewActivity.class, next).setup().get();
    }

    static ViewPager pager(Activity a) {
        return (ViewPager) a.findViewById(R.id.orderViewPage);
    }

    /** The record ids of a tab's list, as its list view's adapter holds them; "no-data" for the placeholder row. */
    static List<String> ids(OrderAfterSaleListFragment f) {
        ListView lv = f.listView.getRefreshableView();
        List<String> ids = new ArrayList<>();
        // Walks only the rows between the header and footer views, and returns an empty list while
        // there is no adapter. For example, 1 header, 1 footer and a count of 4 read positions 1
        // and 2.
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            RefundEntity e = (RefundEntity) lv.getItemAtPosition(i);
            // viewType 1 marks a record row; any other value is the placeholder row shown for an
            // empty tab.
            ids.add(e.viewType == 1 ? e.id : "no-data");
        }
        return ids;
    }

    /** Waits for a tab's list to hold these record ids (in order). */
    static void waitForIds(OrderAfterSaleListFragment f, String... ids) {
        // List equality means both order and length must match; polls for up to 5000 ms.
        ShopTestSupport.waitFor(() -> ids(f).equals(java.util.Arrays.asList(ids)), 5000);
    }

    /** What the list does when the user lets go of a pull: refreshing, then the listener. */
    static void pull(OrderAfterSaleListFragment f, boolean down) {
        // Puts the list into its refreshing state first, then calls the fragment's handler
        // directly, as the list does once the pull is released.
        f.listView.setRefreshing(false);
        if (down) {
            f.onPullDownToRefresh(f.listView);
        } else {
            f.onPullUpToRefresh(f.listView);
        }
    }

    @Test
    public void afterSaleTileOpensThreeTabsEachLoadedWhenShown() {
        AfterSaleOrderNewActivity a = openAfterSale();
        OrderAfterSaleListFragment inApplication = tab(a, 0);
        OrderAfterSaleListFragment inHand = tab(a, 1);
        OrderAfterSaleListFragment completed = tab(a, 2);
        waitForIds(inApplication, "7001", "7002");
        // The second tab does not load while it is hidden; showing it through the pager is what
        // loads it.
        assertFalse(inHand.isLoadData);

        pager(a).setCurrentItem(1);
        waitForIds(inHand, "7003", "7004", "7005", "7006", "7007");
        pager(a).setCurrentItem(2);
        waitForIds(completed, "7008", "7009");
    }

    @Test
    public void closedScreenStopsListeningForRecordUpdates() throws Exception {
        Intent next = ShopTestSupport.fromHome(R.id.layoutAfterSaleOrder)[0];
        // Counts the receivers registered for the refresh action before the screen exists, so
        // other registrations don't skew the check: setup adds one and destroy removes it.
        int before = receivers("refresh_after_sale_order");
        ActivityController<AfterSaleOrderNewActivity> c = Robolectric.buildActivity(AfterSaleOrderNewActivity.class, next).setup();
        assertEquals(before + 1, receivers("refresh_after_sale_order"));
        c.pause().stop().destroy();
        assertEquals(before, receivers("refresh_after_sale_order"));
    }

    @Test
    public void pagesLoadOnPullUpAndPullDownReloadsTheFirst() {
        JSONArray records = ShopTestSupport.server().list("after_sales");
        // 25 clones of the record at index 7, with ids 7100 to 7124 and their created value
        // lowered by 86400 plus i, join the completed tab's 2 records, for 27 in all.
        for (int i = 0; i < 25; i++) {
            JSONObject copy = (JSONObject) records.getJSONObject(7).clone();
            copy.put("id", String.valueOf(7100 + i));
            copy.put("created", copy.getLongValue("created") - 86400 - i);
            records.add(copy);
        }
        AfterSaleOrderNewActivity a = openAfterSale();
        OrderAfterSaleListFragment completed = tab(a, 2);
        pager(a).setCurrentItem(2);
        // The first page holds 20 rows, and both pull directions are enabled.
        ShopTestSupport.waitFor(() -> ids(completed).size() == 20, 5000);
        assertEquals(PullToRefreshBase.Mode.BOTH, completed.listView.getMode());

        // A pull-up loads the remaining 7 rows, reaching 27 with 7009 last; a second pull-up finds
        // no more and shows the hint toast.
        pull(completed, false);
        ShopTestSupport.waitFor(() -> ids(completed).size() == 27, 5000);
        assertEquals("7009", ids(completed).get(26));
        pull(completed, false);
        assertEquals(a.getString(R.string.no_data_more_hint), ShadowToast.getTextOfLatestToast());

        // A pull-down reloads only the first page, so the list is back to 20 rows and page resets
        // to 0.
        pull(completed, true);
        ShopTestSupport.waitFor(() -> !completed.listView.isRefreshing(), 5000);
        assertEquals(20, ids(completed).size());
        assertEquals(0, completed.page);
    }

    @Test
    public void failedLoadOffersRetryAndAnEmptyTabShowsOneNoDataRow() {
        JSONArray records = ShopTestSupport.server().list("after_sales");
        // Removing every status-1 record empties the first tab, and the server is taken down
        // before the screen loads.
        records.removeIf(o -> "1".equals(((JSONObject) o).getString("status")));
        ShopTestSupport.serverDown();
        AfterSaleOrderNewActivity a = openAfterSale();
        OrderAfterSaleListFragment inApplication = tab(a, 0);
        View failure = inApplication.view.findViewById(R.id.request_failure_data);
        ShopTestSupport.waitFor(() -> failure.getVisibility() == View.VISIBLE, 5000);
        assertEquals(a.getString(R.string.request_fail_text), ShadowToast.getTextOfLatestToast());

        // With the server back, the retry loads an empty tab: a single placeholder row, the
        // failure view hidden, and pull-up switched off.
        ShopTestSupport.server();
        inApplication.view.findViewById(R.id.load_again).performClick();
        waitForIds(inApplication, "no-data");
        assertEquals(View.GONE, failure.getVisibility());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, inApplication.listView.getMode());
    }

    @Test
    public void networkFailureEndsTheSpinnerAndKeepsThePage() {
        JSONArray records = ShopTestSupport.server().list("after_sales");
        // 20 clones of record 0, dated three days earlier, join the first tab's 2 records for 22
        // in all, of which the first page shows 20.
        for (int i = 0; i < 20; i++) {
            JSONObject copy = (JSONObject) records.getJSONObject(0).clone();
            copy.put("id", String.valueOf(7100 + i));
            copy.put("created", copy.getLongValue("created") - 3 * 86400 - i);
            records.add(copy);
        }
        AfterSaleOrderNewActivity a = openAfterSale();
        OrderAfterSaleListFragment inApplication = tab(a, 0);
        ShopTestSupport.waitFor(() -> ids(inApplication).size() == 20, 5000);

        // With the server down, a pull-down still ends its spinner with the failure toast, and a
        // failed pull-up leaves page at 0, so the next pull-up asks for the same page again.
        ShopTestSupport.serverDown();
        pull(inApplication, true);
        ShopTestSupport.waitFor(() -> !inApplication.listView.isRefreshing(), 5000);
        assertEquals(a.getString(R.string.request_fail_text), ShadowToast.getTextOfLatestToast());
        pull(inApplication, false);
        ShopTestSupport.waitFor(() -> !inApplication.listView.isRefreshing(), 5000);
        assertEquals(0, inApplication.page);

        // Once the server is back, the same pull-up brings in the last 2 rows.
        ShopTestSupport.server();
        pull(inApplication, false);
        ShopTestSupport.waitFor(() -> ids(inApplication).size() == 22, 5000);
    }

    @Test
    public void olderTwoTabScreenListsInHandThenCompleted() {
        // Built directly, without the home tile. Its first tab lists the in-hand records, and the
        // completed radio button moves the pager to the second tab.
        AfterSaleOrderActivity a = Robolectric.buildActivity(AfterSaleOrderActivity.class).setup().get();
        waitForIds(tab(a, 0), "7003", "7004", "7005", "7006", "7007");
        a.findViewById(R.id.radio_completed).performClick();
        assertEquals(1, pager(a).getCurrentItem());
        waitForIds(tab(a, 1), "7008", "7009");
    }

    @Test
    public void orderManagementListsOrdersInAfterSale() {
        // The after-sale tab is the third page of order management; the wait covers the pager and
        // its adapter being set up after the screen starts.
        Intent next = ShopTestSupport.fromHome(R.id.orderManage)[0];
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        ShopTestSupport.waitFor(() -> pager(a) != null && pager(a).getAdapter() != null, 3000);
        OrderInAfterSaleFragment inAfterSale = tab(a, 2);
        pager(a).setCurrentItem(2);
        // Seven orders load once the tab is shown, each with order status key 5, and the tab then
        // counts as loaded.
        ShopTestSupport.waitFor(() -> inAfterSale.list.size() == 7, 5000);
        for (OrderDetailEntity o : inAfterSale.list) {
            assertEquals("5", o.orderStatusKey);
        }
        assertTrue(inAfterSale.isLoadData);
    }
}
