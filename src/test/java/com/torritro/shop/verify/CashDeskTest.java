/*
 * Drives the cash desk as a cashier would. type() presses keypad buttons, and the pay button
 * starts CashDeskScanActivity for a result with the summed amount. handleDecode on the scanner
 * starts CashDeskResultActivity, which charges the code and then asks for the status until paid or
 * given up. Results travel back as RESULT_OK or RESULT_CANCELED from the result screen to the
 * scanner to the keypad. payment() finds the order a payment made in ShopTestSupport.server(), so
 * its fields can be checked against what the screen shows.
 */
package com.torritro.shop.verify;

import static com.torritro.shop.ShopTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.CashDeskActivity;
import com.torritro.shop.activity.CashDeskResultActivity;
import com.torritro.shop.activity.CashDeskScanActivity;
import com.torritro.shop.activity.OrderScreeningActivity;
import com.torritro.shop.view.widget.CashierHelpDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The cash desk: the keypad, scanning the customer's pay code and taking the payment. */
@RunWith(RobolectricTestRunner.class)
public class CashDeskTest {
    /**
     * These are the pay codes the tests charge. The order made for each keeps a pay_polls count
     * that drops by one per status query, starting at 10 for PAYS_AFTER_TEN_POLLS.
     */
    static final String PAYS = "134567890123456789";
    static final String PAYS_AFTER_TWO_POLLS = "134567890123456780";
    static final String PAYS_AFTER_TEN_POLLS = "134567890123456781";

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    @Test
    public void keypadAddsAmountsAndPayScansWithTheSum() {
        Activity main = ShopTestSupport.main();
        // The cashier tile is pressed with a touch down then up, and the intent it starts is used
        // to build the keypad screen.
        ShopTestSupport.touch(main.findViewById(R.id.cashier), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        Intent deskIntent = shadowOf(main).getNextStartedActivity();
        CashDeskActivity desk = Robolectric.buildActivity(CashDeskActivity.class, deskIntent).setup().get();
        // With nothing typed, the pay button is off.
        assertFalse(desk.findViewById(R.id.tvOperationPay).isEnabled());

        // The history keeps the keys as typed, while the total is shown with two decimals: 12.5 +
        // 3 gives 15.50.
        type(desk, "12.5+3");
        assertEquals("12.5+3", text(desk, R.id.tvInputHistory));
        assertEquals("15.50", text(desk, R.id.tvCalcResult));
        assertEquals(View.VISIBLE, desk.findViewById(R.id.ivClear).getVisibility());

        desk.findViewById(R.id.tvOperationPay).performClick();
        // The scanner is started for a result with request code 1516 and the total as the money
        // extra, in the same text as tvCalcResult.
        ShadowActivity.IntentForResult pay = shadowOf(desk).getNextStartedActivityForResult();
        assertEquals(CashDeskScanActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(1516, pay.requestCode);
        assertEquals("15.50", pay.intent.getStringExtra("money"));
    }

    @Test
    public void keypadInputRulesAndMaximum() {
        CashDeskActivity desk = Robolectric.buildActivity(CashDeskActivity.class).setup().get();
        // A point or a plus with nothing typed is dropped, so ".+0" leaves only 0.
        type(desk, ".+0");
        assertEquals("0", text(desk, R.id.tvInputHistory));
        // A second 0 after a lone 0 is dropped, so there are no leading zeros.
        type(desk, "0");
        assertEquals("0", text(desk, R.id.tvInputHistory));
        assertFalse(desk.findViewById(R.id.tvOperationPay).isEnabled());
        // Traced from "0": the point and 5 give 0.5, the second point in one number is dropped, +
        // starts a new number, a point right after + is dropped, then comes 9.
        type(desk, ".5.+.9");
        assertEquals("0.5+9", text(desk, R.id.tvInputHistory));
        // Past two decimals a digit is dropped (9.999 stays 9.99), as is a second + in a row; 0.5
        // + 9.99 + 1 = 11.49.
        type(desk, ".999++1");
        assertEquals("0.5+9.99+1", text(desk, R.id.tvInputHistory));
        assertEquals("11.49", text(desk, R.id.tvCalcResult));
        assertTrue(desk.findViewById(R.id.tvOperationPay).isEnabled());

        type(desk, "+9999987");
        assertEquals("0.5+9.99+1+9999987", text(desk, R.id.tvInputHistory));
        assertEquals("9999998.49", text(desk, R.id.tvCalcResult));
        // This 0 would turn 9999987 into 99999870, so the key is refused with the over-limit
        // toast, and the history and total stay as they were.
        type(desk, "0");
        assertEquals("超过最大收款限额", ShadowToast.getTextOfLatestToast());
        assertEquals("0.5+9.99+1+9999987", text(desk, R.id.tvInputHistory));
        assertEquals("9999998.49", text(desk, R.id.tvCalcResult));
    }

    @Test
    public void deleteAndConfirmedClearAndCashierRecords() {
        CashDeskActivity desk = Robolectric.buildActivity(CashDeskActivity.class).setup().get();
        type(desk, "8+2");
        // Delete removes the last key; the trailing + adds nothing, so the total is 8.00.
        desk.findViewById(R.id.ivOperationDel).performClick();
        assertEquals("8+", text(desk, R.id.tvInputHistory));
        assertEquals("8.00", text(desk, R.id.tvCalcResult));

        desk.findViewById(R.id.ivClear).performClick();
        // Idling the main looper lets the confirm dialog show and the button's click run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the input.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8+", text(desk, R.id.tvInputHistory));
        desk.findViewById(R.id.ivClear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button, everything is as on opening: empty history, 0.00, the clear
        // icon gone and pay off.
        assertEquals("", text(desk, R.id.tvInputHistory));
        assertEquals("0.00", text(desk, R.id.tvCalcResult));
        assertEquals(View.GONE, desk.findViewById(R.id.ivClear).getVisibility());
        assertFalse(desk.findViewById(R.id.tvOperationPay).isEnabled());

        desk.findViewById(R.id.nv_rightTextView).performClick();
        Intent records = shadowOf(desk).getNextStartedActivity();
        assertEquals(OrderScreeningActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("1733", records.getStringExtra("screening"));
    }

    @Test
    public void scannedPayCodeIsChargedAndSuccessClearsTheKeypad() {
        CashDeskActivity desk = Robolectric.buildActivity(CashDeskActivity.class).setup().get();
        type(desk, "12.5");
        desk.findViewById(R.id.tvOperationPay).performClick();
        ShadowActivity.IntentForResult toScan = shadowOf(desk).getNextStartedActivityForResult();
        // The scanner is built from a copy of the intent the keypad sent, which carries the money
        // extra.
        CashDeskScanActivity scan = Robolectric.buildActivity(CashDeskScanActivity.class, new Intent(toScan.intent)).setup().get();

        scan.findViewById(R.id.nv_rightTextView).performClick();
        // The right title text shows CashierHelpDialog, which is closed again before the code is
        // read.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CashierHelpDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // handleDecode is called as the camera would call it on reading a code.
        scan.handleDecode(PAYS);
        ShadowActivity.IntentForResult toResult = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(1517, toResult.requestCode);
        assertEquals(PAYS, toResult.intent.getStringExtra("code"));
        CashDeskResultActivity result = Robolectric.buildActivity(CashDeskResultActivity.class, toResult.intent).setup().get();
        // Charging answers in the background, so the test waits up to 5000 ms for the success
        // text.
        ShopTestSupport.waitFor(() -> result.findViewById(R.id.tvSucc).getVisibility() == View.VISIBLE, 5000);

        JSONObject order = payment(PAYS);
        assertEquals("10", order.getString("order_type"));
        // total_price is in fen: 12.5 yuan typed gives 1250, which is shown again as ￥12.50.
        assertEquals(1250, order.getLongValue("total_price"));
        assertEquals("4", order.getString("orderStatusKey"));
        assertEquals("￥12.50", text(result, R.id.tvMoney));
        assertEquals(order.getString("order_no"), text(result, R.id.tvOrderNo));
        // pay_time is in seconds, so it is multiplied by 1000 before being formatted as
        // milliseconds.
        assertEquals(com.torritro.shop.util.CommonUtils.formatTimestamp(order.getLongValue("pay_time") * 1000,
                "yyyy-MM-dd HH:mm:ss"), text(result, R.id.tvDateTime));

        // Leaving passes RESULT_OK back through the scanner to the keypad, which clears.
        result.findViewById(R.id.nv_leftTextView).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        // receiveResult hands each screen the result of the one above it: on OK the scanner
        // finishes with RESULT_OK, and on that the keypad clears.
        shadowOf(scan).receiveResult(toResult.intent, Activity.RESULT_OK, null);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(desk).receiveResult(toScan.intent, Activity.RESULT_OK, null);
        assertEquals("", text(desk, R.id.tvInputHistory));
    }

    @Test
    public void payingIsPolledUntilPaid() {
        // For PAYS_AFTER_TWO_POLLS, three rounds of answer plus a 5 s wait are enough to end in
        // success.
        CashDeskResultActivity result = pay(PAYS_AFTER_TWO_POLLS);
        for (int i = 0; i < 3; i++) {
            nextPoll();
        }
        assertEquals(View.VISIBLE, result.findViewById(R.id.tvSucc).getVisibility());
        JSONObject order = payment(PAYS_AFTER_TWO_POLLS);
        assertEquals("4", order.getString("orderStatusKey"));
        assertEquals(order.getString("order_no"), text(result, R.id.tvOrderNo));

        // left while a status query is out: its answer comes to a closed screen
        Intent intent = new Intent().putExtra("money", "20.00").putExtra("code", PAYS_AFTER_TEN_POLLS);
        ActivityController<CashDeskResultActivity> left = Robolectric.buildActivity(CashDeskResultActivity.class, intent).setup();
        // The first settle brings the pay answer and the 5 s idle sends a status query; the screen
        // is then left and destroyed before that query's answer arrives.
        ShopTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        left.get().findViewById(R.id.nv_leftTextView).performClick();
        left.pause().stop().destroy();
        ShopTestSupport.settle();
        // pay_polls went from 10 to 9: exactly one status query was made, and the late answer
        // started no further query.
        assertEquals(9, payment(PAYS_AFTER_TEN_POLLS).getIntValue("pay_polls"));
    }

    @Test
    public void pollingStopsAfterSixQueriesAsFailure() {
        CashDeskResultActivity result = pay(PAYS_AFTER_TEN_POLLS);
        // The status is asked 5 s after each "paying" answer, not at once.
        ShopTestSupport.settle();
        assertEquals(10, payment(PAYS_AFTER_TEN_POLLS).getIntValue("pay_polls"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.layoutLoading).getVisibility());
        for (int i = 0; i < 6; i++) {
            nextPoll();
        }
        // After six status queries the screen gives up: fail is shown, the order status is 1, and
        // pay_polls of 10 - 6 = 4 shows that no seventh query was made.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tvFail).getVisibility());
        JSONObject order = payment(PAYS_AFTER_TEN_POLLS);
        assertEquals("1", order.getString("orderStatusKey"));
        assertEquals(10 - 6, order.getIntValue("pay_polls"));
        assertEquals(View.GONE, result.findViewById(R.id.tvSucc).getVisibility());
        result.findViewById(R.id.nv_leftTextView).performClick();
        // Leaving after a failure returns RESULT_CANCELED, unlike the RESULT_OK after success.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
    }

    @Test
    public void failedPaymentShowsTheServersMessageAndKeepsTheAmount() {
        // Orders are counted beforehand so the check below shows the refused code made no order.
        int orders = ShopTestSupport.server().list("orders").size();
        CashDeskResultActivity result = pay("999999999999999999");
        ShopTestSupport.waitFor(() -> result.findViewById(R.id.tvFail).getVisibility() == View.VISIBLE, 5000);
        // The fail text is the server's message as given.
        assertEquals("付款码无效, 请顾客刷新付款码", text(result, R.id.tvFail));
        assertEquals(orders, ShopTestSupport.server().list("orders").size());
        result.findViewById(R.id.nv_leftTextView).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
    }

    /** The cashier order made by this test's payment with a pay code (made ones have ids from 90001). */
    private static JSONObject payment(String code) {
        // Orders are scanned in list order and the first match is returned; the id check passes
        // over seeded orders.
        for (Object o : ShopTestSupport.server().list("orders")) {
            JSONObject order = (JSONObject) o;
            if (code.equals(order.getString("pay_code")) && order.getIntValue("id") > 90000) {
                return order;
            }
        }
        throw new AssertionError("no payment with " + code);
    }

    /** Waits for the answer out, lets the 5 s before the next status query pass and waits for its answer. */
    private static void nextPoll() {
        ShopTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShopTestSupport.settle();
    }

    private static CashDeskResultActivity pay(String code) {
        // Builds the result screen directly with 20.00 as the money, skipping the keypad and
        // scanner.
        Intent intent = new Intent().putExtra("money", "20.00").putExtra("code", code);
        return Robolectric.buildActivity(CashDeskResultActivity.class, intent).setup().get();
    }

    private static void type(Activity desk, String keys) {
        // Each character is one key: + and . by fixed ids, and a digit by looking up the id named
        // tvNumber plus that digit.
        for (char c : keys.toCharArray()) {
            int id = c == '+' ? R.id.tvOperationPlus : c == '.' ? R.id.tvNumberPoint
                    : desk.getResources().getIdentifier("tvNumber" + c, "id", desk.getPackageName());
            desk.findViewById(id).performClick();
        }
    }
}
