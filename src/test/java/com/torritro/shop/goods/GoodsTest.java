/*
 * Tests the goods screens under Robolectric against ShopTestSupport's in-memory server: the
 * three-tab GoodsActivity, its paged lists, the search screen, and putting products on and off
 * sale. setUp resets the server and stores the boss token, so every test starts signed in as the
 * owner unless it stores another token. The static helpers adapterOf, row and product are also
 * imported by CommodityManageTest, so changing them affects both files. Tests change the server's
 * JSON directly (status fields, removed lists or tokens) to control what the screens receive, then
 * check list ids, toasts, dialogs and started intents.
 */
package com.torritro.shop.goods;

import static com.torritro.shop.ShopTestSupport.BOSS_TOKEN;
import static com.torritro.shop.ShopTestSupport.CLERK_TOKEN;
import static com.torritro.shop.ShopTestSupport.receivers;
import static com.torritro.shop.ShopTestSupport.selectTab;
import static com.torritro.shop.ShopTestSupport.server;
import static com.torritro.shop.ShopTestSupport.settle;
import static com.torritro.shop.ShopTestSupport.storeSession;
import static com.torritro.shop.ShopTestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.CommodityManageActivity;
import com.torritro.shop.activity.CommodityManageEditSKUActivity;
import com.torritro.shop.activity.GoodsActivity;
import com.torritro.shop.activity.GoodsSearchActivity;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.entity.ProductEntity;
import com.torritro.shop.fragment.GoodsBeenOffFragment;
import com.torritro.shop.fragment.GoodsBeenOnFragment;
import com.torritro.shop.fragment.GoodsListFragment;
import com.torritro.shop.net.ShopApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Goods management: the three tabs, their lists, and putting products on and off sale. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        // The boss session is stored after the reset, so each test begins signed in with the
        // permissions the later tests rely on.
        storeSession(BOSS_TOKEN);
    }

    // ---- helpers ----

    static BaseAdapter adapterOf(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        // A ListView with header or footer views wraps its adapter, so the real BaseAdapter is
        // taken from inside the WrapperListAdapter when there is one.
        return (BaseAdapter) (a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a);
    }

    /** A row of a list as its adapter draws it. */
    static View row(PullToRefreshListView list, int position) {
        // With no view to reuse, the adapter builds the row from its current data, so tests can
        // read a row without any layout pass.
        return adapterOf(list).getView(position, null, list.getRefreshableView());
    }

    static List<String> ids(GoodsListFragment tab) {
        List<String> ids = new ArrayList<>();
        for (ProductEntity p : tab.list) {
            // Rows whose itemType is not 1 are recorded as "empty", so a list holding only the
            // placeholder row equals List.of("empty").
            ids.add(p.itemType == 1 ? p.productId : "empty");
        }
        return ids;
    }

    static GoodsActivity openGoods() {
        GoodsActivity a = Robolectric.buildActivity(GoodsActivity.class).setup().get();
        settle();
        return a;
    }

    static JSONObject product(String id) {
        // The record is read straight from the server store, so assertions check what was saved
        // rather than what a screen shows.
        return server().find("products", id);
    }

    /** Adds n products on sale with stock, named name1..n. */
    static void addProducts(String name, int n) {
        for (int i = 1; i <= n; i++) {
            // Ids start at 501 and SKU ids at 5001; for example addProducts("新品", 20) adds
            // products 501 to 520, each on sale with one SKU priced 100 and holding stock 3.
            JSONObject p = JSONObject.parseObject("{\"id\":\"" + (500 + i) + "\",\"name\":\"" + name + i
                    + "\",\"img\":\"\",\"status\":1,\"shipping_status\":1,\"self_pickup_status\":1,\"sales\":0,"
                    + "\"skus\":[{\"id\":\"" + (5000 + i) + "\",\"kinds\":{},\"price\":100,\"reserves\":3}]}");
            server().decorateProduct(p);
            server().list("products").add(p);
        }
    }

    static void clickRight() {
        // The right button is the confirm side of each dialog these tests open, and settle() lets
        // the request it starts finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_bt).performClick();
        settle();
    }

    // ---- J1 ----

    @Test
    public void homeButtonOpensGoodsWhoseTabsLoadWhenShown() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        home.findViewById(R.id.goodsManage).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), started.getComponent().getClassName());

        GoodsActivity a = Robolectric.buildActivity(GoodsActivity.class, started).setup().get();
        settle();
        // At startup only the first tab loads; the second tab's list stays empty until selectTab
        // shows it, and the same holds for the third tab.
        assertEquals(List.of("101", "104", "107", "108", "109", "112"), ids(tab(a, 0)));
        assertTrue(((GoodsListFragment) tab(a, 1)).list.isEmpty());
        selectTab(a, 1);
        assertEquals(List.of("102", "105", "111"), ids(tab(a, 1)));
        selectTab(a, 2);
        assertEquals(List.of("103", "106", "110"), ids(tab(a, 2)));

        // For the boss, the right text view opens the delivery-settings screen.
        a.findViewById(R.id.nv_rightTextView).performClick();
        assertEquals(CommodityManageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedGoodsScreenStopsListeningForUpdates() throws Exception {
        int before = receivers("update_goods");
        ActivityController<GoodsActivity> c = Robolectric.buildActivity(GoodsActivity.class).setup();
        settle();
        // setup registers exactly one update_goods receiver and destroy removes it; a receiver
        // left behind would keep the count one higher.
        assertEquals(before + 1, receivers("update_goods"));
        c.pause().stop().destroy();
        assertEquals(before, receivers("update_goods"));
    }

    @Test
    public void deliverySettingsRefusedWithoutSingleSetting() {
        // The clerk token lacks the single-setting permission, so the right button shows the
        // authority toast and starts no activity.
        storeSession(CLERK_TOKEN);
        GoodsActivity a = openGoods();
        a.findViewById(R.id.nv_rightTextView).performClick();
        assertEquals(a.getString(R.string.account_authority_check_not_open_single), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void selectedTabReloadsOnReturn() {
        ActivityController<GoodsActivity> c = Robolectric.buildActivity(GoodsActivity.class).setup();
        settle();
        c.pause().stop();
        // Product 103 is put on sale while the screen is stopped, so only a reload on return can
        // make it appear in the selected first tab.
        product("103").put("status", 1);
        c.restart().resume();
        settle();
        assertTrue(ids(tab(c.get(), 0)).contains("103"));
    }

    // ---- J2 ----

    @Test
    public void listPagesRefreshesAndShowsEmptyRow() {
        addProducts("新品", 20);
        GoodsActivity a = openGoods();
        GoodsBeenOnFragment on = tab(a, 0);
        // The 20 added products plus the 6 from the reset data make 26 on sale, so the first page
        // shows 20 rows and totalPage is 2.
        assertEquals(20, on.list.size());
        assertEquals(2, on.totalPage);
        TextView name = row(on.listView, 0).findViewById(R.id.goods_name);
        assertEquals("招牌奶茶", name.getText().toString());
        TextView price = row(on.listView, 0).findViewById(R.id.goods_price);
        assertEquals("￥12.00", price.getText().toString());

        // The second pull adds the remaining 6 rows; a third pull shows the no-more toast before
        // any request, which is why that toast is checked before settle().
        on.onPullUpToRefresh(on.listView);
        settle();
        assertEquals(26, on.list.size());
        on.onPullUpToRefresh(on.listView);
        assertEquals(a.getString(R.string.no_data_more_hint), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(26, on.list.size());

        // Pulling down reloads from page one, so the 26 rows go back to the first 20 and the
        // refresh toast appears.
        on.onPullDownToRefresh(on.listView);
        settle();
        assertEquals(20, on.list.size());
        assertEquals(a.getString(R.string.refresh_success_hint), ShadowToast.getTextOfLatestToast());

        // An empty tab gets the one placeholder row.
        for (String id : new String[]{"103", "106", "110"}) {
            // All three off-shelf products are put on sale before that tab is first shown, so it
            // loads with no products.
            product(id).put("status", 1);
        }
        selectTab(a, 2);
        GoodsBeenOffFragment off = tab(a, 2);
        assertEquals(List.of("empty"), ids(off));
        TextView hint = row(off.listView, 0).findViewById(R.id.no_data_text);
        assertEquals(a.getString(R.string.no_goods_data_hint), hint.getText().toString());
    }

    @Test
    public void failedFirstLoadShowsRetryThatReloads() {
        // Without the products list the first load fails; the removed array is kept so it can be
        // put back for the retry.
        JSONArray products = (JSONArray) server().state().remove("products");
        GoodsActivity a = openGoods();
        GoodsBeenOnFragment on = tab(a, 0);
        assertEquals(View.VISIBLE, on.requestFail.getVisibility());
        assertEquals(a.getString(R.string.request_fail_text), ShadowToast.getTextOfLatestToast());

        server().state().put("products", products);
        // The retry button sits in the fragment's root view; once the data is back it reloads the
        // six on-sale products and hides the failure view.
        on.view.findViewById(R.id.load_again).performClick();
        settle();
        assertEquals(View.GONE, on.requestFail.getVisibility());
        assertEquals(6, on.list.size());
    }

    // ---- J3 ----

    @Test
    public void takingOffAfterConfirmMovesProductToOffShelfTab() {
        GoodsActivity a = openGoods();
        GoodsBeenOnFragment on = tab(a, 0);
        // Row 0 is product 101; the take-off button only opens a confirmation dialog, and the
        // request is sent by the dialog's right button.
        row(on.listView, 0).findViewById(R.id.on_or_off).performClick();
        assertEquals(a.getString(R.string.goods_been_off_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        clickRight();
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, product("101").getIntValue("status"));
        // The on-sale tab drops 101 without a full reload being triggered by the test, and the
        // off-shelf tab, loaded only when selected, lists it first.
        assertEquals(List.of("104", "107", "108", "109", "112"), ids(on));

        selectTab(a, 2);
        assertEquals(List.of("101", "103", "106", "110"), ids(tab(a, 2)));
    }

    @Test
    public void puttingOnSaleRefusedWhileBothDeliveryWaysAreOff() {
        GoodsActivity a = openGoods();
        selectTab(a, 2);
        GoodsBeenOffFragment off = tab(a, 2);
        // Row 1 of the off-shelf tab is product 106, which has both delivery ways off; the refusal
        // happens before any request, so nothing is queued and status stays 2.
        row(off.listView, 1).findViewById(R.id.on_or_off).performClick();
        assertEquals("请至少开启一种配送方式", ShadowToast.getTextOfLatestToast());
        assertTrue(ShopApi.getInstance().pendingRequests.isEmpty());
        assertEquals(2, product("106").getIntValue("status"));
    }

    @Test
    public void puttingOnSaleWithNoStockOffersSkuEditing() {
        // Turning express on for 106 lets it go on sale; it leaves the off-shelf list, and the
        // stock dialog that follows opens the SKU screen for 106 from its right button.
        product("106").put("shipping_status", 1);
        GoodsActivity a = openGoods();
        selectTab(a, 2);
        GoodsBeenOffFragment off = tab(a, 2);
        row(off.listView, 1).findViewById(R.id.on_or_off).performClick();
        settle();
        assertEquals(1, product("106").getIntValue("status"));
        assertEquals(List.of("103", "110"), ids(off));
        assertEquals(a.getString(R.string.modify_stock_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        clickRight();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(CommodityManageEditSKUActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("106", edit.getStringExtra("commodityId"));
        assertEquals("抹茶蛋糕", edit.getStringExtra("name"));
    }

    // ---- J4 ----

    static void search(GoodsSearchActivity a, String key) {
        ((EditText) a.findViewById(R.id.goods_search_input)).setText(key);
        // The search runs when the search text view is clicked, not while the keyword is typed.
        a.findViewById(R.id.search_text).performClick();
        settle();
    }

    @Test
    public void searchRefusesEmptyInputPagesAndFindsNothing() {
        addProducts("测试品", 21);
        GoodsSearchActivity a = Robolectric.buildActivity(GoodsSearchActivity.class).setup().get();
        PullToRefreshListView list = a.findViewById(R.id.listView);
        search(a, "");
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());

        search(a, "测试品");
        // 21 matches: the first page shows 20 rows, and pull-up stays enabled as PULL_FROM_END
        // because there is a further page.
        assertEquals(20, adapterOf(list).getCount());
        assertEquals(Mode.PULL_FROM_END, list.getMode());
        // A next page the server refuses ends the spinner, and the next pull asks for it again.
        JSONObject tokens = server().state().getJSONObject("tokens");
        // Removing the boss token from the server's token table makes the next page request fail;
        // the entry is kept so it can be put back.
        Object staff = tokens.remove(BOSS_TOKEN);
        // setRefreshing(false) puts the list into its refreshing state without scrolling, as a
        // user's pull would, so the later isRefreshing check shows that the failed request ended
        // it.
        list.setRefreshing(false);
        a.onPullUpToRefresh(list);
        settle();
        assertFalse(list.isRefreshing());
        tokens.put(BOSS_TOKEN, staff);
        // With the token back, the same page is requested again and the 21st row arrives.
        a.onPullUpToRefresh(list);
        settle();
        assertEquals(21, adapterOf(list).getCount());
        a.onPullUpToRefresh(list);
        settle();
        assertEquals(a.getString(R.string.no_data_more_hint), ShadowToast.getTextOfLatestToast());
        // Past the last page the no-more toast appears and pulling is switched off entirely.
        assertEquals(Mode.DISABLED, list.getMode());

        search(a, "没有这个");
        // A search with no match shows the no-data view and hides the list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void failedSearchRetriesFromItsFailureView() {
        GoodsSearchActivity a = Robolectric.buildActivity(GoodsSearchActivity.class).setup().get();
        PullToRefreshListView list = a.findViewById(R.id.listView);
        // No pull-down before a result: it would spin for ever.
        assertEquals(Mode.DISABLED, list.getMode());
        JSONArray products = (JSONArray) server().state().remove("products");
        search(a, "茶");
        // With no products list on the server the search fails and shows the failure view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.request_failure_data).getVisibility());

        server().state().put("products", products);
        // Clicking the failure view repeats the last search; the three matches fit on one page, so
        // the list mode stays DISABLED.
        a.findViewById(R.id.request_failure_data).performClick();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.request_failure_data).getVisibility());
        assertEquals(3, adapterOf(list).getCount());
        assertEquals(Mode.DISABLED, list.getMode());
    }

    @Test
    public void searchResultTakenOffSaleFlipsInPlace() {
        GoodsSearchActivity a = Robolectric.buildActivity(GoodsSearchActivity.class).setup().get();
        PullToRefreshListView list = a.findViewById(R.id.listView);
        search(a, "奶茶");
        // Product 101 is the first match; after confirming, the row's button flips to the been_on
        // label where it stands, with no new search, and the row is drawn again to read it.
        row(list, 0).findViewById(R.id.on_or_off).performClick();
        clickRight();
        assertEquals(2, product("101").getIntValue("status"));
        TextView button = row(list, 0).findViewById(R.id.on_or_off);
        assertEquals(a.getString(R.string.been_on), button.getText().toString());
    }
}
