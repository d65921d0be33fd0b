/*
 * Robolectric tests for the after-sale detail screen: which bottom buttons it shows for each
 * combination of record type, state, auto flag and order payment key, and the server-side effects
 * of agreeing, confirming goods, refusing and agreeing to a return. Records come from the stub
 * ShopServer. record() gives the stored JSON, entity() copies it and attaches its order the way
 * the list does, and detail() starts the screen with that entity. After each action the tests wait
 * for the button bar to change, then check the status text shown and the stored record. Screens
 * opened to enter a reason or pick an address return their result to the detail through handBack.
 */
package com.torritro.shop.aftersale;

import static com.torritro.shop.ShopTestSupport.handBack;
import static com.torritro.shop.ShopTestSupport.open;
import static com.torritro.shop.ShopTestSupport.tab;
import static com.torritro.shop.ShopTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.AddReturnAddressActivity;
import com.torritro.shop.activity.AfterSaleOrderNewActivity;
import com.torritro.shop.activity.OrderAfterSaleDetailActivity;
import com.torritro.shop.activity.RefusedToReturnActivity;
import com.torritro.shop.activity.SelectReturnAddressActivity;
import com.torritro.shop.entity.FilterOption;
import com.torritro.shop.entity.RefundEntity;
import com.torritro.shop.fragment.OrderAfterSaleListFragment;
import com.torritro.shop.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The after-sale detail, its buttons and actions, refusing with a reason, and agreeing to a return with an address. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleActionTest {

    /**
     * A fresh stub server for each test, taken after reset and once the boss session is in place.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        server = ShopTestSupport.server();
    }

    /**
     * Returns the record as the server stores it. A test that needs a different field changes it
     * here before calling entity(), because entity() copies whatever is stored at that moment.
     */
    private JSONObject record(String id) {
        return server.find("after_sales", id);
    }

    /** The record as the list hands it to the detail: with its order attached. */
    private RefundEntity entity(String id) {
        // Cloned so that adding the order changes only the copy, not the stored record; the order
        // is looked up by the record's order_id.
        JSONObject r = (JSONObject) record(id).clone();
        r.put("order", server.find("orders", r.getString("order_id")));
        return RefundEntity.fromJson(r);
    }

    /**
     * setup() takes the screen through create, start and resume and makes it visible, so its
     * buttons are laid out when this returns.
     */
    private static OrderAfterSaleDetailActivity detail(RefundEntity e) {
        Intent i = new Intent().putExtra("order_after_sale", e);
        return Robolectric.buildActivity(OrderAfterSaleDetailActivity.class, i).setup().get();
    }

    /** The shown bottom buttons as "left|right", "" when the bar is hidden. */
    private static String buttons(Activity a) {
        // Example: with the bar shown, the left button hidden and the right one reading "confirm",
        // this gives "|confirm". A hidden bar gives "" whatever its buttons hold.
        return a.findViewById(R.id.bottom_bts).isShown() ? shown(a, R.id.left_tv) + "|" + shown(a, R.id.right_tv) : "";
    }

    private static String shown(Activity a, int id) {
        return a.findViewById(id).isShown() ? text(a, id) : "";
    }

    private static String s(Activity a, int id) {
        return a.getString(id);
    }

    @Test
    public void buttonsFollowTypeStateAutoAndPayment() {
        // Rows with only four values expect the bar to be hidden. A null left id expects only the
        // right button, rendered as "|right".
        Object[][] cases = {
                // type, state, auto, orderPayKey, expected "left|right"
                {"1", "1", "1", "5", R.string.refused_to_refund_application, R.string.agree_to_refund_application},
                {"1", "2", "2", "5", null, R.string.have_a_refund_manually},
                {"1", "2", "1", "5"},
                {"3", "9", "1", "5", R.string.refused_to_return_to_apply_for, R.string.agree_to_return_to_apply_for},
                {"3", "11", "1", "3", R.string.declined_to_confirm_the_goods, R.string.confirm_the_goods_and_refund},
                {"3", "11", "2", "5", R.string.declined_to_confirm_the_goods, R.string.confirm_the_goods},
                {"3", "11", "0", "3", R.string.declined_to_confirm_the_goods, R.string.confirm_the_goods},
                {"3", "11", "0", "5"},
                {"3", "17", "2", "5", null, R.string.have_a_refund_manually},
                {"3", "10", "1", "5"},
                {"2", "1", "1", "5"},
        };
        for (Object[] c : cases) {
            // Each row starts from a fresh entity of record 7005 and overrides the four fields, so
            // no case carries state over from the one before.
            RefundEntity e = entity("7005");
            e.type = (String) c[0];
            e.processingState = (String) c[1];
            e.autoFlag = (String) c[2];
            e.orderJson.put("orderPayKey", c[3]);
            OrderAfterSaleDetailActivity a = detail(e);
            // Builds the expected text the same way buttons() renders it, reading the string ids
            // from the screen.
            String expected = c.length == 4 ? "" : (c[4] == null ? "" : s(a, (Integer) c[4])) + "|" + s(a, (Integer) c[5]);
            // The row's four inputs, joined by commas, form the failure message, so a failing
            // assertion names its case.
            assertEquals(String.join(",", (String) c[0], (String) c[1], (String) c[2], (String) c[3]), expected, buttons(a));
        }
    }

    @Test
    public void agreeingToARefundFromTheListUpdatesDetailAndTab() {
        // a goods line without kinds, as for a product with no specs
        server.find("orders", "9020").getJSONArray("orderDetails").getJSONObject(0).remove("kinds");
        // Goes through the home tile and the first tab as a user would, then opens the first
        // record row after the list's headers.
        AfterSaleOrderNewActivity list = AfterSaleListTest.openAfterSale();
        OrderAfterSaleListFragment inApplication = tab(list, 0);
        AfterSaleListTest.waitForIds(inApplication, "7001", "7002");
        ListView rows = inApplication.listView.getRefreshableView();
        // Waits until the list has laid out more than two child views before clicking the first
        // row past its headers.
        ShopTestSupport.waitFor(() -> rows.getChildCount() > 2, 3000);
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.content).performClick();
        // The click starts the detail with the record as a serializable extra, and that same
        // intent then builds the detail screen.
        Intent next = shadowOf(list).getNextStartedActivity();
        RefundEntity picked = (RefundEntity) next.getSerializableExtra("order_after_sale");
        assertEquals("7001", picked.id);

        OrderAfterSaleDetailActivity a = Robolectric.buildActivity(OrderAfterSaleDetailActivity.class, next).setup().get();
        assertEquals("100009020", text(a, R.id.order_num));
        assertTrue(a.findViewById(R.id.goods_list).isShown());
        // The right button agrees to the refund; the bar empties once the server has answered.
        a.findViewById(R.id.right_tv).performClick();
        ShopTestSupport.waitFor(() -> buttons(a).isEmpty(), 5000);
        assertEquals("退款成功", text(a, R.id.refund_status));
        // The record moves to processing state 4, and its order moves to status 7.
        assertEquals("4", record("7001").getString("processing_state"));
        assertEquals("7", server.find("orders", "9020").getString("orderStatusKey"));
        // The in-application tab, still open, reloads without a pull and now lists only 7002.
        AfterSaleListTest.waitForIds(inApplication, "7002");
    }

    @Test
    public void confirmingGoodsRefundsAtOnceOrLeavesAManualRefund() {
        // Record 7005 as stored: confirming the goods refunds at once, and the record's status
        // becomes 3.
        OrderAfterSaleDetailActivity auto = detail(entity("7005"));
        auto.findViewById(R.id.right_tv).performClick();
        ShopTestSupport.waitFor(() -> buttons(auto).isEmpty(), 5000);
        assertEquals("3", record("7005").getString("status"));

        // Auto flag 2 is set on the stored record before it is copied. The right button then reads
        // confirm-goods only, and confirming moves the record to state 17, which leaves a manual
        // refund button.
        record("7006").put("auto", "2");
        OrderAfterSaleDetailActivity manual = detail(entity("7006"));
        assertEquals(s(manual, R.string.confirm_the_goods), text(manual, R.id.right_tv));
        manual.findViewById(R.id.right_tv).performClick();
        ShopTestSupport.waitFor(() -> "17".equals(record("7006").getString("processing_state")), 5000);
        ShopTestSupport.waitFor(() -> buttons(manual).equals("|" + s(manual, R.string.have_a_refund_manually)), 5000);
        // The manual refund then closes the record at state 4 and sets order 9025 to status 7.
        manual.findViewById(R.id.right_tv).performClick();
        ShopTestSupport.waitFor(() -> buttons(manual).isEmpty(), 5000);
        assertEquals("4", record("7006").getString("processing_state"));
        assertEquals("7", server.find("orders", "9025").getString("orderStatusKey"));
    }

    @Test
    public void refusalsNeedAReasonAndHandTheRecordBack() {
        String[][] cases = {
                // record, type sent, state after, text after
                {"7001", "refund", "3", "商家已拒绝退款"},
                {"7002", "return", "5", "商家已拒绝退货"},
                {"7005", "refuse_reception_commodity", "6", "商家拒绝确认收货"},
        };
        // For each row, the left button starts the refusal screen with that row's type extra; peek
        // leaves the intent in place, so open() can still start the screen from it.
        for (String[] c : cases) {
            OrderAfterSaleDetailActivity a = detail(entity(c[0]));
            a.findViewById(R.id.left_tv).performClick();
            Intent next = shadowOf(a).peekNextStartedActivity();
            assertEquals(c[1], next.getStringExtra("type"));
            RefusedToReturnActivity refuse = open(a, RefusedToReturnActivity.class);

            // Submitting without a reason shows a toast and keeps the screen open.
            refuse.findViewById(R.id.btnSubmit).performClick();
            assertEquals("请输入拒绝原因！", ShadowToast.getTextOfLatestToast());
            assertFalse(refuse.isFinishing());

            ((EditText) refuse.findViewById(R.id.etReason)).setText("商品已拆封");
            refuse.findViewById(R.id.btnSubmit).performClick();
            // handBack passes the refusal screen's result to the detail, which then shows the
            // row's status text and hides the bar; the record id is the message of the status
            // assertion.
            handBack(refuse, a);
            assertEquals(1, shadowOf(refuse).getResultCode());
            assertEquals(c[0], c[3], text(a, R.id.refund_status));
            assertEquals("", buttons(a));
            // The server stores the row's new state and keeps the typed reason in the result
            // field.
            assertEquals(c[2], record(c[0]).getString("processing_state"));
            assertEquals("商品已拆封", record(c[0]).getString("result"));
        }
    }

    @Test
    public void agreeingToAReturnSendsThePickedAddress() {
        OrderAfterSaleDetailActivity a = detail(entity("7002"));
        // Agreeing to a return needs a return address, so the right button opens the address
        // picker, which lists the two stored addresses.
        a.findViewById(R.id.right_tv).performClick();
        SelectReturnAddressActivity select = open(a, SelectReturnAddressActivity.class);
        ListView rows = (ListView) select.findViewById(R.id.listView);
        ShopTestSupport.waitFor(() -> rows.getChildCount() == 2, 5000);
        // Confirming before any address is picked shows a toast instead.
        select.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请选择退货地址！", ShadowToast.getTextOfLatestToast());

        // Delete the first address through its dialog.
        rows.getChildAt(0).findViewById(R.id.delete_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_bt).performClick();
        // Confirming the dialog deletes the address on the server as well as from the list.
        ShopTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1, 5000);
        assertEquals(1, server.list("return_addresses").size());

        // Add one: it comes back picked.
        select.findViewById(R.id.tvAddAddress).performClick();
        AddReturnAddressActivity add = open(select, AddReturnAddressActivity.class);
        ((EditText) add.findViewById(R.id.input_name)).setText("李四");
        ((EditText) add.findViewById(R.id.input_phone)).setText("13700000000");
        ((EditText) add.findViewById(R.id.input_address)).setText("上海市徐汇区漕溪路2号");
        add.findViewById(R.id.add_address_bt).performClick();
        handBack(add, select);
        // The new address comes back in the result already marked selected and is added to the
        // list, so the confirm that follows needs no further pick.
        assertEquals(1, shadowOf(add).getResultCode());
        FilterOption added = (FilterOption) shadowOf(add).getResultIntent().getSerializableExtra("return_address");
        assertTrue(added.selected);
        assertEquals(2, rows.getAdapter().getCount());

        select.findViewById(R.id.btnConfirm).performClick();
        handBack(select, a);
        assertEquals(1, shadowOf(select).getResultCode());
        assertEquals("已同意退货, 待买家寄回", text(a, R.id.refund_status));
        assertEquals("", buttons(a));
        // Agreeing puts the record in state 10 with the new address's key, and the server holds
        // the address text that was typed.
        assertEquals("10", record("7002").getString("processing_state"));
        assertEquals(added.key, record("7002").getString("address_id"));
        assertEquals("上海市徐汇区漕溪路2号", server.find("return_addresses", added.key).getString("return_address"));
    }

    @Test
    public void addingAnAddressChecksNamePhoneAndAddressInOrder() {
        AddReturnAddressActivity add = Robolectric.buildActivity(AddReturnAddressActivity.class).setup().get();
        String[] fields = {"请输入收货人姓名！", "请输入收货人联系方式！", "请输入收货人地址！"};
        int[] inputs = {R.id.input_name, R.id.input_phone, R.id.input_address};
        // Each pass submits with the next field still empty, checks that the toast names that
        // field, then fills it. The checks therefore fire in the order name, phone, address.
        for (int i = 0; i < 3; i++) {
            add.findViewById(R.id.add_address_bt).performClick();
            assertEquals(fields[i], ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(inputs[i])).setText("x" + i);
        }
        // The failed submits add nothing: only the two stored addresses remain.
        assertEquals(2, server.list("return_addresses").size());
        add.findViewById(R.id.add_address_bt).performClick();
        // With all three fields filled, the screen adds the address and finishes.
        ShopTestSupport.waitFor(add::isFinishing, 5000);
        assertEquals(3, server.list("return_addresses").size());
    }
}
