/*
 * Drives the order detail screens, shipping and the logistics company choice under Robolectric,
 * against the server that ShopTestSupport.server() exposes. order(id) hands back that server's
 * live record, so a test can edit an order before a screen loads it and read its status
 * afterwards. Each test opens screens with open() and waits up to 5000 ms with waitFor for
 * asynchronous replies. Screens are chained by hand: the next started intent is taken from the
 * caller's shadow, and a result is fed back with receiveResult. The status keys checked are 3 once
 * shipped, 4 once completed and 7 once closed.
 */
package com.torritro.shop.orders;

import static com.torritro.shop.ShopTestSupport.open;
import static com.torritro.shop.ShopTestSupport.rows;
import static com.torritro.shop.ShopTestSupport.text;
import static com.torritro.shop.ShopTestSupport.waitFor;
import static com.torritro.shop.orders.Screens.confirm;
import static com.torritro.shop.orders.Screens.order;
import static com.torritro.shop.orders.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.LauncherActivity;
import com.torritro.shop.activity.LogisticsChoiceActivity;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.OrderDeliveryActivity;
import com.torritro.shop.activity.OrderDetailActivity;
import com.torritro.shop.activity.OrderDetailNoGoodsActivity;
import com.torritro.shop.activity.OrderDetailOthersActivity;
import com.torritro.shop.activity.OrderListByDayActivity;
import com.torritro.shop.activity.OrderScreeningActivity;
import com.torritro.shop.entity.KeyValueEntity;
import com.torritro.shop.entity.OrderDetailEntity;
import com.torritro.shop.receiver.MessageReceiver;
import com.torritro.shop.util.AppConfig;
import com.torritro.shop.util.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The order details, their actions, shipping and the logistics companies. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    /**
     * Runs before every test: support state is reset first, then the boss token is stored as the
     * session the screens send.
     */
    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    /**
     * JUnit runs this after every test, including failed ones, so settle is called whichever way
     * the test ended.
     */
    @After
    public void tearDown() {
        ShopTestSupport.settle();
    }

    /** The value column of a detail screen's row. */
    private static String value(Activity a, int group, int row) {
        // Takes the row-th child of the group layout and reads the TextView with id value inside
        // it. A row past the end makes getChildAt return null, so the call fails with a
        // NullPointerException rather than returning text.
        return ((TextView) ((ViewGroup) a.findViewById(group)).getChildAt(row).findViewById(R.id.value)).getText().toString();
    }

    private static void toastIs(String text) {
        // Polls for up to 5000 ms because the toast follows an asynchronous reply. Only the latest
        // toast is compared, so an earlier toast with the same text also satisfies the wait if
        // nothing newer has been shown since.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    private static Intent byEntity(String id) {
        // Hands the screen a whole OrderDetailEntity, parsed from the server record, under the
        // order extra instead of an id for it to fetch; the entity is a snapshot taken at this
        // call.
        return new Intent().putExtra("order", OrderDetailEntity.fromJson(order(id)));
    }

    @Test
    public void oldDetailByAPushClickAndByARowOfTheDayList() {
        // A push whose custom content has type 1 and value 9004; the launcher reads it when it
        // opens.
        Intent push = new Intent().putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"1\",\"value\":\"9004\"}");
        LauncherActivity launcher = open(LauncherActivity.class, push);
        // The launcher starts two screens. The first intent taken is kept to open the detail, and
        // the second must name MainActivity.
        Intent toDetail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        OrderDetailActivity d = open(OrderDetailActivity.class, toDetail);
        // The detail fills its groups only after the reply arrives, so the wait is on the second
        // group gaining children.
        waitFor(() -> ((ViewGroup) d.findViewById(R.id.lin_item_two)).getChildCount() > 0, 5000);
        // In the second group, row 0 holds the state and row 1 the order type; in the first group,
        // row 0 holds the buyer name.
        assertEquals(d.getString(R.string.order_completed), value(d, R.id.lin_item_two, 0));
        assertEquals(d.getString(R.string.order_type_sao_in), value(d, R.id.lin_item_two, 1));
        assertEquals("小明", value(d, R.id.lin_item_one, 0));
        assertEquals("￥35.00", text(d, R.id.pay_num));

        // The day list opened with the today title shows 6 orders. Tapping row 0 yields the intent
        // for that order's detail, a different order from 9004, paid at a POS in cash.
        OrderListByDayActivity day = open(OrderListByDayActivity.class,
                new Intent().putExtra("top_title", d.getString(R.string.today_statistics)));
        PullToRefreshListView lv = (PullToRefreshListView) day.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 6, 5000);
        OrderDetailActivity byRow = open(OrderDetailActivity.class, tapRow(day, lv, 0));
        assertEquals("小红", value(byRow, R.id.lin_item_one, 0));
        assertEquals(byRow.getString(R.string.pay_for_pos), value(byRow, R.id.lin_item_two, 1));
        assertEquals("现金支付", value(byRow, R.id.lin_item_two, 2));
        assertEquals("￥18.00", text(byRow, R.id.pay_num));
    }

    @Test
    public void noGoodsDetailFromAPushShowsTheCreationTimeAndTheSellerCutInYuan() {
        // The returned record is live, so every change below alters what the screen loads later.
        JSONObject o = order("9005");
        // seller_cut is in cents: 150 appears below as the -￥1.50 discount row.
        o.put("seller_cut", 150);
        // modified is set 7200 s (two hours) after created. The time row can then match only if
        // the screen shows the creation time.
        o.put("modified", o.getLongValue("created") + 7200);
        ShopTestSupport.server().decorate(o);
        // a goods line without kinds
        o.put("orderDetails", JSON.parseArray("[{\"id\": \"9005-1\", \"num\": 1, \"price\": 4600, \"product_name\": \"代金券\"}]"));
        // AppConfig is created before the notification switch is set on it.
        AppConfig.getInstance();
        AppConfig.setNotificationEnabled(true);
        // The manifest's receiver gets the push as the system hands it on.
        new MessageReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "新订单").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "扫码订单")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":7,\"value\":\"9005\"}"));
        // Idling the main looper runs the receiver's queued work, so the notification is posted
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under 9005, the order id carried in the custom content.
        Notification n = shadowOf(nm).getNotification(9005);
        // The intent saved behind the notification's content intent opens the no-goods detail, as
        // a tap on the notification would.
        OrderDetailNoGoodsActivity a = open(OrderDetailNoGoodsActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        // Four rows in the order message group mark the reply as drawn. Row 1 holds the creation
        // time: seconds times 1000, formatted as yyyy-MM-dd HH:mm:ss.
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.order_msg)).getChildCount() == 4, 5000);
        assertEquals(CommonUtils.formatTimestamp(o.getLongValue("created") * 1000, "yyyy-MM-dd HH:mm:ss"),
                value(a, R.id.order_msg, 1));
        assertEquals("已完成", text(a, R.id.order_state));
        // The goods line costs 4600 cents, which is ￥46.00. Taking off the -￥2.00 and -￥1.50 rows
        // checked below leaves the ￥42.50 due.
        assertEquals("￥42.50", text(a, R.id.must_pay));
        ViewGroup discounts = (ViewGroup) a.findViewById(R.id.preferential_msg);
        assertEquals(4, discounts.getChildCount());
        assertEquals("-￥2.00", value(a, R.id.preferential_msg, 2));
        assertEquals("-￥1.50", value(a, R.id.preferential_msg, 3));

        // An id the server does not hold ends in a toast instead of a filled detail.
        open(OrderDetailNoGoodsActivity.class, new Intent().putExtra("id", "404"));
        toastIs("订单不存在");
    }

    @Test
    public void payingCashierRecordIsSyncedBeforeItShows() {
        // pay_polls is set to 0 on the live record, while the listed row still carries status 1.
        order("9007").put("pay_polls", 0);
        OrderScreeningActivity records = open(OrderScreeningActivity.class,
                new Intent().putExtra("screening", OrderScreeningActivity.INTENT_SCREENINGKEY_ORDER_PAY_SCAN_WECHAT));
        PullToRefreshListView lv = (PullToRefreshListView) records.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 3, 5000);
        Intent row = tapRow(records, lv, 0);
        // The entity in the row's intent is the listed one, still at status 1. The completed state
        // below must therefore come from the detail's own request.
        assertEquals("1", ((OrderDetailEntity) row.getSerializableExtra("order")).orderStatusKey);
        OrderDetailNoGoodsActivity a = open(OrderDetailNoGoodsActivity.class, row);
        waitFor(() -> "已完成".equals(text(a, R.id.order_state)), 5000);
        assertEquals("￥20.00", text(a, R.id.real_pay));
        // The server record itself moved to 4, so that request changed the order and not only the
        // view.
        assertEquals("4", order("9007").getString("orderStatusKey"));
    }

    @Test
    public void detailClosesACashOnDeliveryOrderAndTellsTheLists() {
        // Collects the action of each local broadcast, so the broadcasts sent by closing the order
        // can be counted.
        List<String> heard = new ArrayList<>();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        // Both the list refresh action and the order control action are registered on one filter.
        IntentFilter f = new IntentFilter("refresh_order");
        f.addAction("com.torritro.shop.order_control_receive");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(r, f);

        // a goods line without kinds, as for a product with no specs
        order("9002").getJSONArray("orderDetails").getJSONObject(0).remove("kinds");
        OrderDetailOthersActivity a = open(OrderDetailOthersActivity.class, new Intent().putExtra("id", "9002"));
        TextView left = (TextView) a.findViewById(R.id.function_tv_left);
        TextView right = (TextView) a.findViewById(R.id.function_tv_right);
        // The right button reading to_send marks the detail as loaded.
        waitFor(() -> a.getString(R.string.to_send).equals(right.getText().toString()), 5000);
        ListView goods = (ListView) a.findViewById(R.id.goods_list);
        View line = goods.getAdapter().getView(0, null, goods);
        assertEquals("蓝莓酸奶", ((TextView) line.findViewById(R.id.goods_msg)).getText().toString());
        // With kinds removed from the goods line, the size text is empty rather than missing.
        assertEquals("", ((TextView) line.findViewById(R.id.goods_size)).getText().toString());
        assertEquals(a.getString(R.string.close), left.getText().toString());
        assertTrue(left.isShown() && right.isShown());
        assertEquals("上海市静安区愚园路2号", text(a, R.id.user_address));

        // With the server down, the first close attempt fails and the order stays open. After
        // server() brings the server back, the same click and confirm succeed.
        ShopTestSupport.serverDown();
        left.performClick();
        confirm();
        toastIs("订单关闭失败！");
        ShopTestSupport.server();
        left.performClick();
        confirm();
        toastIs("订单关闭成功！");
        // Once closed, the state text changes, both buttons hide and the server record reads 7.
        assertEquals("已关闭", text(a, R.id.order_state));
        assertFalse(right.isShown() || left.isShown());
        assertEquals("7", order("9002").getString("orderStatusKey"));
        // Across both close attempts, exactly two broadcasts reached the receiver.
        assertEquals(2, heard.size());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(r);
    }

    @Test
    public void detailConfirmsASelfPickupOnlyWithItsCode() {
        // An entity carrying a wrong pickup code. The server refuses the confirmation with a
        // toast, and the record stays at 3.
        OrderDetailEntity stale = OrderDetailEntity.fromJson(order("9016"));
        stale.pickupCode = "000000";
        OrderDetailOthersActivity refused = open(OrderDetailOthersActivity.class, new Intent().putExtra("order", stale));
        assertTrue(refused.findViewById(R.id.function_tv_right).isShown());
        refused.findViewById(R.id.function_tv_right).performClick();
        confirm();
        toastIs("提货码错误");
        assertEquals("3", order("9016").getString("orderStatusKey"));

        // The self-pickup preset lists two orders; row 0 is 9003.
        OrderScreeningActivity toPick = open(OrderScreeningActivity.class,
                new Intent().putExtra("screening", OrderScreeningActivity.INTENT_SCREENINGKEY_ORDER_PICK_UP_SELF));
        PullToRefreshListView lv = (PullToRefreshListView) toPick.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 2, 5000);
        OrderDetailOthersActivity a = open(OrderDetailOthersActivity.class, tapRow(toPick, lv, 0));
        // pickup_date is in seconds. The window shown runs from it to 1800000 ms (30 minutes)
        // later, with two spaces between the date and the start time and -- before the end time.
        long pickup = order("9003").getLongValue("pickup_date") * 1000;
        assertEquals(CommonUtils.formatTimestamp(pickup, "yyyy-MM-dd  HH:mm") + "--"
                + CommonUtils.formatTimestamp(pickup + 1800000, "HH:mm"), text(a, R.id.take_time));
        TextView right = (TextView) a.findViewById(R.id.function_tv_right);
        assertEquals(a.getString(R.string.sure_pick_up), right.getText().toString());
        assertTrue(right.isShown());
        // Confirming with the listed entity, which holds the right code, completes the order: the
        // state text changes, the button hides and the record reads 4.
        right.performClick();
        confirm();
        toastIs("确认收货成功！");
        assertEquals("已完成", text(a, R.id.order_state));
        assertFalse(right.isShown());
        assertEquals("4", order("9003").getString("orderStatusKey"));
    }

    @Test
    public void shipsByCourierWithACompanyFromTheListAndAScannedNumber() {
        // Opened from a whole entity. 9001's goods line has kinds, which show as the size text
        // 杯型:中杯.
        OrderDetailOthersActivity detail = open(OrderDetailOthersActivity.class, byEntity("9001"));
        ListView goods = (ListView) detail.findViewById(R.id.goods_list);
        View line = goods.getAdapter().getView(0, null, goods);
        assertEquals("招牌奶茶", ((TextView) line.findViewById(R.id.goods_msg)).getText().toString());
        assertEquals("杯型:中杯", ((TextView) line.findViewById(R.id.goods_size)).getText().toString());
        assertTrue(detail.findViewById(R.id.function_tv_right).isShown());
        // The right button starts the delivery screen, and that intent is then opened by hand.
        detail.findViewById(R.id.function_tv_right).performClick();
        Intent toShip = shadowOf(detail).getNextStartedActivity();
        OrderDeliveryActivity ship = open(OrderDeliveryActivity.class, toShip);
        View sure = ship.findViewById(R.id.tv_sure_pick_up);
        // With no company chosen, confirming is refused synchronously with a toast, so no wait is
        // needed before the check.
        sure.performClick();
        assertEquals("请选择物流公司!", ShadowToast.getTextOfLatestToast());

        ship.findViewById(R.id.rl_choice_delivery).performClick();
        // The company is picked in LogisticsChoiceActivity for a result. The pick finishes that
        // screen, and its result is passed back by hand with receiveResult.
        Intent toPick = shadowOf(ship).getNextStartedActivity();
        LogisticsChoiceActivity pick = open(LogisticsChoiceActivity.class, toPick);
        ListView companies = (ListView) pick.findViewById(R.id.listView);
        // Six companies show once loaded. Item 1 is 圆通速递, whose express type YTO is what the
        // server stores.
        waitFor(() -> companies.getAdapter().getCount() == 6, 5000);
        shadowOf(companies).performItemClick(1);
        assertTrue(pick.isFinishing());
        shadowOf(ship).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("圆通速递", text(ship, R.id.delivery_company));
        sure.performClick();
        // A company alone is still refused, because no tracking number has been entered.
        assertEquals("请输入快递单号!", ShadowToast.getTextOfLatestToast());

        ship.findViewById(R.id.sao_icon).performClick();
        Intent toScan = shadowOf(ship).getNextStartedActivity();
        CaptureActivity scanner = open(CaptureActivity.class, toScan);
        // The scanner is given a decoded number as a scan would give it, and its result fills the
        // number field.
        scanner.handleDecode("YT9876543210");
        shadowOf(ship).receiveResult(toScan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("YT9876543210", text(ship, R.id.input_delivery_number));

        sure.performClick();
        confirm();
        // The delivery screen finishes once the server answers. Its result, handed back to the
        // detail, makes the detail show shipped and hide its button.
        waitFor(ship::isFinishing, 5000);
        assertEquals("发货成功！", ShadowToast.getTextOfLatestToast());
        shadowOf(detail).receiveResult(toShip, shadowOf(ship).getResultCode(), shadowOf(ship).getResultIntent());
        assertEquals("已发货", text(detail, R.id.order_state));
        assertFalse(detail.findViewById(R.id.function_tv_right).isShown());
        // The server record holds status 3, the YTO type and the scanned number.
        JSONObject shipped = order("9001");
        assertEquals("3", shipped.getString("orderStatusKey"));
        assertEquals("YTO", shipped.getString("express_type"));
        assertEquals("YT9876543210", shipped.getString("express_no"));
    }

    @Test
    public void merchantShipsItselfAfterThePhoneChecksAndCannotShipTwice() {
        // The intent holds the entity parsed before shipping, and it is reused for the second
        // attempt.
        Intent intent = byEntity("9013");
        OrderDeliveryActivity ship = open(OrderDeliveryActivity.class, intent);
        // merchant_shipping switches the form to the deliverer phone field, which is then checked
        // before any request.
        ship.findViewById(R.id.merchant_shipping).performClick();
        EditText phone = (EditText) ship.findViewById(R.id.input_phone);
        View sure = ship.findViewById(R.id.tv_sure_pick_up);
        sure.performClick();
        assertEquals("请输入配送员电话!", ShadowToast.getTextOfLatestToast());
        // Six digits fail the phone check, and the eleven-digit number passes.
        phone.setText("123456");
        sure.performClick();
        assertEquals("请输入正确的电话号码!", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000009");
        sure.performClick();
        confirm();
        waitFor(ship::isFinishing, 5000);
        // The screen finishes with result code DELIVER. The server reply is JSON text in the data
        // extra, with the order under its own data key.
        assertEquals(OrderDeliveryActivity.DELIVER, shadowOf(ship).getResultCode());
        JSONObject data = JSON.parseObject(shadowOf(ship).getResultIntent().getStringExtra("data")).getJSONObject("data");
        assertEquals("3", data.getString("orderStatusKey"));
        assertEquals("13800000009", order("9013").getString("deliverer_tel"));

        // Reopened from the same stale intent, the screen sends a second shipment for an order
        // already at 3. The server's refusal is shown as a toast and the screen stays open.
        OrderDeliveryActivity again = open(OrderDeliveryActivity.class, intent);
        again.findViewById(R.id.merchant_shipping).performClick();
        ((EditText) again.findViewById(R.id.input_phone)).setText("13800000009");
        again.findViewById(R.id.tv_sure_pick_up).performClick();
        confirm();
        toastIs("订单不是待发货订单");
        assertFalse(again.isFinishing());
    }

    @Test
    public void logisticsPutsRecentChoicesFirstAndFiltersByTyping() {
        AppConfig.getInstance();
        // Recent choices are stored as one comma-separated string of company names under
        // sp_key_express_list.
        AppConfig.prefs.putString("sp_key_express_list", "EMS,中通快递");
        LogisticsChoiceActivity a = open(LogisticsChoiceActivity.class, new Intent());
        ListView lv = (ListView) a.findViewById(R.id.listView);
        // The two stored names lead the six rows in stored order, and row 1 carries the remark 1.
        waitFor(() -> lv.getAdapter().getCount() == 6, 5000);
        assertEquals("EMS", ((KeyValueEntity) lv.getAdapter().getItem(0)).code);
        assertEquals("中通快递", ((KeyValueEntity) lv.getAdapter().getItem(1)).code);
        assertEquals("1", ((KeyValueEntity) lv.getAdapter().getItem(1)).remark);

        ((EditText) a.findViewById(R.id.logistics_company_input)).setText("快递");
        // Typing 快递 narrows the six rows to three, and item 1 of those is 申通快递, whose name is STO.
        assertEquals(3, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(1);
        // The pick finishes with result code 1 and the entity under logistics. The picked company
        // moves to the front of the stored string, ahead of the two earlier ones.
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("STO", ((KeyValueEntity) shadowOf(a).getResultIntent().getSerializableExtra("logistics")).name);
        assertEquals("申通快递,EMS,中通快递", AppConfig.prefs.getString("sp_key_express_list"));

        // A company the server no longer lists keeps no place at the top.
        AppConfig.prefs.putString("sp_key_express_list", "天天快递,EMS");
        // 天天快递 is not among the six loaded companies, so EMS leads the list.
        ListView again = (ListView) open(LogisticsChoiceActivity.class, new Intent()).findViewById(R.id.listView);
        waitFor(() -> again.getAdapter().getCount() == 6, 5000);
        assertEquals("EMS", ((KeyValueEntity) again.getAdapter().getItem(0)).code);
    }
}
