/*
 * Drives the product delivery-settings screen, the SKU editing screen and the input screen under
 * Robolectric, against the in-memory server reached through ShopTestSupport, and checks both the
 * views and the product records the server stores. setUp resets that server before every test, so
 * removed products or changed shop settings do not carry into the next test. The tests chain the
 * helpers below: open() signs in and loads the list, rowOf finds a row by product id, toggle
 * clicks and lets the queued work run, and input, field, save and type drive InputActivity.
 * Results are then read from toasts, selection state, started intents and server fields.
 */
package com.torritro.shop.goods;

import static com.torritro.shop.ShopTestSupport.BOSS_TOKEN;
import static com.torritro.shop.ShopTestSupport.server;
import static com.torritro.shop.ShopTestSupport.settle;
import static com.torritro.shop.ShopTestSupport.storeSession;
import static com.torritro.shop.goods.GoodsTest.adapterOf;
import static com.torritro.shop.ShopTestSupport.drawnRows;
import static com.torritro.shop.goods.GoodsTest.product;
import static com.torritro.shop.goods.GoodsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.CommodityManageActivity;
import com.torritro.shop.activity.CommodityManageEditSKUActivity;
import com.torritro.shop.activity.InputActivity;
import com.torritro.shop.net.ShopApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Per-product delivery settings, and editing a product's SKUs through the input screen. */
@RunWith(RobolectricTestRunner.class)
public class CommodityManageTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from the same reset server data, so the product ids, counts and
        // starting switch states below all assume that data.
        ShopTestSupport.reset();
    }

    static CommodityManageActivity open() {
        // The boss token is stored before the activity is built because setup already loads the
        // list; settle() lets that first load land before callers read rows.
        storeSession(BOSS_TOKEN);
        CommodityManageActivity a = Robolectric.buildActivity(CommodityManageActivity.class).setup().get();
        settle();
        return a;
    }

    /** The row of a product, by id. */
    static View rowOf(CommodityManageActivity a, String id) {
        PullToRefreshListView list = a.findViewById(R.id.listView);
        // The loop matches on each adapter item's JSON id rather than on a list position, so it
        // still works after a refresh or search changes the order; an id that is not listed fails
        // the test with that id as the message.
        for (int i = 0; i < adapterOf(list).getCount(); i++) {
            if (id.equals(((JSONObject) adapterOf(list).getItem(i)).getString("id"))) {
                return row(list, i);
            }
        }
        throw new AssertionError(id);
    }

    /** Clicks a toggle and waits for the reply and the spinner to go. */
    static void toggle(View icon) {
        icon.performClick();
        settle();
        // idleFor moves the main looper clock ahead by one second, so tasks the click handler
        // posted with a delay also run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // ---- J5 ----

    @Test
    public void listPagesSearchesAndOpensSkuEditing() {
        CommodityManageActivity a = open();
        PullToRefreshListView list = a.findViewById(R.id.listView);
        assertEquals(10, adapterOf(list).getCount());
        // The list holds 10 rows after open() and 12 after onRefresh, so this step shows the
        // refresh replaced the first result rather than leaving it as it was.
        a.onRefresh(list);
        settle();
        assertEquals(12, adapterOf(list).getCount());

        ((EditText) a.findViewById(R.id.goods_search_input)).setText("奶茶");
        a.findViewById(R.id.search_text).performClick();
        settle();
        assertEquals(1, adapterOf(list).getCount());
        // rowOf throws unless product 101 is in the filtered list, so this line also checks that
        // the single match is 101; the edit button passes the id and name to the SKU screen as
        // intent extras.
        rowOf(a, "101").findViewById(R.id.btnEdit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(CommodityManageEditSKUActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("101", edit.getStringExtra("commodityId"));
        assertEquals("招牌奶茶", edit.getStringExtra("name"));

        // a search that finds nothing leaves no row drawn
        ((EditText) a.findViewById(R.id.goods_search_input)).setText("没有这个");
        a.findViewById(R.id.search_text).performClick();
        settle();
        // This counts rows drawn on screen, not adapter items, so the assertion holds whatever the
        // adapter keeps for an empty result.
        assertEquals(0, drawnRows(list));
    }

    @Test
    public void switchesAreSavedAndTurningOffTheLastWayTakesOffSale() {
        CommodityManageActivity a = open();
        View express = rowOf(a, "101").findViewById(R.id.ivExpress);
        // Product 101 starts with express selected; after one toggle the server holds
        // shipping_status 2, and status stays 1 because self-pickup is still on.
        assertTrue(express.isSelected());
        toggle(express);
        assertEquals("该商品已关闭快递配送", ShadowToast.getTextOfLatestToast());
        assertFalse(express.isSelected());
        assertEquals(2, product("101").getIntValue("shipping_status"));
        assertEquals(1, product("101").getIntValue("status"));

        // 104 has express off: turning self-pickup off is action 3.
        toggle(rowOf(a, "104").findViewById(R.id.ivSelf));
        // Because 104 already had express off, closing self-pickup leaves no delivery way, so the
        // same request also sets status to 2 and the toast reports the product as taken off sale.
        assertEquals("该商品已关闭到店自提并下架", ShadowToast.getTextOfLatestToast());
        assertEquals(2, product("104").getIntValue("self_pickup_status"));
        assertEquals(2, product("104").getIntValue("status"));
        assertFalse(rowOf(a, "104").findViewById(R.id.ivSelf).isSelected());
    }

    @Test
    public void failedChangeReverts() {
        CommodityManageActivity a = open();
        View express = rowOf(a, "108").findViewById(R.id.ivExpress);
        // Deleting 108 from the server after the row is drawn makes the toggle request fail with
        // the server's own message, and the switch must keep its selected state.
        server().list("products").remove(product("108"));
        toggle(express);
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(express.isSelected());

        View self = rowOf(a, "109").findViewById(R.id.ivSelf);
        // Removing the whole products list gives a different failure: the screen shows the generic
        // request_fail_text string instead of a server message, and the switch is again left
        // selected.
        server().state().remove("products");
        toggle(self);
        assertEquals(a.getString(R.string.request_fail_text), ShadowToast.getTextOfLatestToast());
        assertTrue(self.isSelected());
    }

    @Test
    public void switchIsDisabledAndUnchangedWhereTheShopHasExpressOff() {
        // The shop-level express setting is changed before open(), so the rows are drawn with it
        // already off.
        server().state().getJSONObject("shop").put("shipping_status", 2);
        CommodityManageActivity a = open();
        View express = rowOf(a, "101").findViewById(R.id.ivExpress);
        assertFalse(express.isEnabled());
        // performClick reaches the click handler even though the view is disabled, so the toast
        // comes from that handler; no settle is needed because the empty pendingRequests queue
        // shows no request was sent.
        express.performClick();
        assertEquals("快递配送已关闭, 请先到[店铺设置]中开启快递配送", ShadowToast.getTextOfLatestToast());
        assertFalse(express.isSelected());
        assertTrue(ShopApi.getInstance().pendingRequests.isEmpty());
    }

    // ---- J6 ----

    static InputActivity input(Intent started) {
        // The target is checked first, then InputActivity is built from that same intent, so it
        // receives every extra the calling screen set.
        assertEquals(InputActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InputActivity.class, started).setup().get();
    }

    static EditText field(InputActivity in) {
        return in.findViewById(R.id.etInputText);
    }

    static void save(InputActivity in) {
        // The save action is the right text view of the navigation bar.
        in.findViewById(R.id.nv_rightTextView).performClick();
    }

    /** Types the keys one at a time where the cursor stands, as the keyboard does. */
    static void type(InputActivity in, String keys) {
        for (char key : keys.toCharArray()) {
            // Each key is inserted at the selection end instead of using setText, so every
            // character passes the field's per-edit checks the way keyboard input would.
            field(in).getText().insert(field(in).getSelectionEnd(), String.valueOf(key));
        }
    }

    @Test
    public void skuPriceAndStockAreEditedAndSaved() {
        storeSession(BOSS_TOKEN);
        Intent intent = new Intent().putExtra("commodityId", "101").putExtra("name", "招牌奶茶");
        CommodityManageEditSKUActivity a = Robolectric.buildActivity(CommodityManageEditSKUActivity.class, intent).setup().get();
        settle();
        ListView list = a.findViewById(R.id.listView);
        // Product 101 has two SKUs in the reset data; row 0 is the medium-cup SKU priced at 12.00.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("杯型:中杯", ((TextView) row.findViewById(R.id.tvSkuName)).getText().toString());
        assertEquals("￥12.00", ((TextView) row.findViewById(R.id.tvSkuPrice)).getText().toString());

        row.findViewById(R.id.tvSkuPrice).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(InputActivity.ACTION_COMMODITY_PRICE, started.getIntExtra(InputActivity.INTENT_KEY_ACTION, 0));
        InputActivity in = input(started);
        // The input field opens holding the current price as text with two decimals.
        assertEquals("12.00", field(in).getText().toString());
        field(in).setText("9.5");
        save(in);
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        // receiveResult hands the input screen's result to the SKU screen as onActivityResult
        // would, matched to the intent that started it.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(in).getResultIntent());
        settle();
        // Prices are stored in cents: the entered 9.5 is saved as 950 on the SKU, and the
        // product's show_price becomes 950 as well.
        assertEquals(950, server().find("products", "101").getJSONArray("skus").getJSONObject(0).getIntValue("price"));
        assertEquals(950, product("101").getIntValue("show_price"));
        // The row is drawn again from the adapter so the refreshed price text can be read.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("￥9.50", ((TextView) row.findViewById(R.id.tvSkuPrice)).getText().toString());

        row.findViewById(R.id.tvSkuReserves).performClick();
        started = shadowOf(a).getNextStartedActivity();
        in = input(started);
        // Leading zeros are accepted for stock; the final price check shows that saving stock
        // leaves the earlier 950 price in place.
        field(in).setText("007");
        save(in);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(in).getResultIntent());
        settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(27, product("101").getIntValue("reserves"));
        assertEquals(950, product("101").getJSONArray("skus").getJSONObject(0).getIntValue("price"));
    }

    @Test
    public void inputScreenChecksPriceAndStock() {
        Intent price = new Intent().putExtra(InputActivity.INTENT_KEY_ACTION, InputActivity.ACTION_COMMODITY_PRICE)
                .putExtra(InputActivity.INTENT_KEY_TITLE, "价格");
        InputActivity in = Robolectric.buildActivity(InputActivity.class, price).setup().get();
        save(in);
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        // Typing 12.345 key by key rejects only the third decimal with a toast, leaving 12.34.
        type(in, "12.345");
        assertEquals("金额最多输入两位小数", ShadowToast.getTextOfLatestToast());
        assertEquals("12.34", field(in).getText().toString());
        field(in).setText("");
        // With 12345678 the eighth integer digit is refused, leaving the seven digits 1234567.
        type(in, "12345678");
        assertEquals("金额最多为百万位", ShadowToast.getTextOfLatestToast());
        assertEquals("1234567", field(in).getText().toString());
        // Neither rejected key closes the screen.
        assertFalse(in.isFinishing());
        // digits pasted at once that make the amount too large: the field goes back to what it held
        field(in).setText("12");
        // Inserting 3456789 after 12 would give nine integer digits, so the whole paste is undone
        // and the cursor goes back to position 2, instead of only the excess digits being cut off.
        field(in).getText().insert(2, "3456789");
        assertEquals("金额最多为百万位", ShadowToast.getTextOfLatestToast());
        assertEquals("12", field(in).getText().toString());
        assertEquals(2, field(in).getSelectionEnd());

        // a point typed first: no amount yet, so nothing is saved until a digit follows
        field(in).setText("");
        type(in, ".");
        save(in);
        assertFalse(in.isFinishing());
        type(in, "5");
        save(in);
        // The result extra carries the text exactly as typed, .5 with no leading zero.
        assertEquals(".5", shadowOf(in).getResultIntent().getStringExtra(InputActivity.INTENT_KEY_VALUE));

        Intent stock = new Intent().putExtra(InputActivity.INTENT_KEY_ACTION, InputActivity.ACTION_COMMODITY_INVENTORY)
                .putExtra(InputActivity.INTENT_KEY_TITLE, "库存");
        in = Robolectric.buildActivity(InputActivity.class, stock).setup().get();
        save(in);
        assertEquals("请输入库存", ShadowToast.getTextOfLatestToast());
        // An empty stock save sets no result intent at all.
        assertNull(shadowOf(in).getResultIntent());
        field(in).setText("123456789");
        // For stock, setText with nine digits keeps the first eight, so this limit cuts off the
        // excess instead of restoring the old text as the price field did for a paste.
        assertEquals("12345678", field(in).getText().toString());
    }
}
