/*
 * Drives the verification screens with codes whose matches sit in ShopTestSupport's server data. A
 * code decoded in VerificationActivity or typed in VerificationManualActivity is looked up. It
 * then opens either VerificationDetailActivity, with the card as a json extra, or
 * OrderDetailOthersActivity, with the order id. A code with no match gives a toast, and one
 * matching both asks which to verify. Other tests verify a card, list its products and page the
 * history, waiting on background answers through ShopTestSupport.waitFor and opened, and on the
 * scanner's restart through idleFor.
 */
package com.torritro.shop.verify;

import static com.torritro.shop.ShopTestSupport.drawnRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.OrderDetailOthersActivity;
import com.torritro.shop.activity.VerificationActivity;
import com.torritro.shop.activity.VerificationDetailActivity;
import com.torritro.shop.activity.VerificationDetailCommodityListActivity;
import com.torritro.shop.activity.VerificationHistoryActivity;
import com.torritro.shop.activity.VerificationManualActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Coupon and pickup verification: scanning, typing a code, the card, its products and the history. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    @Test
    public void couponTileOpensScannerAndScannedCardOpensIt() {
        Activity main = ShopTestSupport.main();
        // The coupon tile answers a touch down and up by opening the scanner.
        ShopTestSupport.touch(main.findViewById(R.id.testCoupons), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), scanner.getComponent().getClassName());

        VerificationActivity scan = Robolectric.buildActivity(VerificationActivity.class, scanner).setup().get();
        scan.handleDecode("600001");
        Intent card = ShopTestSupport.opened(scan, VerificationDetailActivity.class);
        // The card goes to the detail screen whole, as JSON text in the json extra.
        assertEquals("满50减10代金券", JSON.parseObject(card.getStringExtra("json")).getJSONObject("cardTypeInfo").getString("title"));
    }

    @Test
    public void pickupCodeOpensTheOrderAndUnknownCodeIsToldThenScanningResumes() {
        VerificationActivity scan = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        scan.handleDecode("810001");
        // A pickup code opens its order by id rather than the card screen.
        assertEquals("9003", ShopTestSupport.opened(scan, OrderDetailOthersActivity.class).getStringExtra("id"));

        // After a read the scanner pauses, and 3 s of idle lets it resume before the next decode.
        idleFor(3);
        scan.handleDecode("999999");
        // The unknown code's toast comes only after the lookup answers, hence the wait.
        ShopTestSupport.waitFor(() -> "卡券/提货码不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Paused until the restart 3 s later: a code read meanwhile is not looked up.
        scan.handleDecode("600001");
        // One second is not enough: nothing is started by the code read during the pause.
        idleFor(1);
        assertNull(shadowOf(scan).getNextStartedActivity());
        idleFor(3);
        // After the full 3 s the same code is looked up and opens the card.
        scan.handleDecode("600001");
        ShopTestSupport.opened(scan, VerificationDetailActivity.class);
    }

    @Test
    public void scannedLinkIsReadForPickupCodeThenCode() {
        VerificationActivity scan = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // From a link, pickup_code is read before code, so a link with both opens the order.
        scan.handleDecode("http://shop.example/take?code=600001&pickup_code=810001");
        assertEquals("9003", ShopTestSupport.opened(scan, OrderDetailOthersActivity.class).getStringExtra("id"));
        idleFor(3);
        scan.handleDecode("http://shop.example/card?code=600001");
        assertEquals("600001", JSON.parseObject(ShopTestSupport.opened(scan, VerificationDetailActivity.class).getStringExtra("json")).getString("code"));
        idleFor(3);
        // A link with neither parameter is refused with a toast, and nothing is opened even a
        // second later.
        scan.handleDecode("http://shop.example/card?id=600001");
        assertEquals("未解析到正确的提货码/卡券", ShadowToast.getTextOfLatestToast());
        idleFor(1);
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void codeThatIsBothAsksWhichAndRefusesNoChoice() {
        VerificationActivity scan = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // This code matches both a card and an order, so a dialog with two checkboxes asks which
        // to verify.
        scan.handleDecode("820456");
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.chkOrder) != null, 5000);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.btnOK)).performClick();
        // OK with neither box ticked is refused by a toast, and the dialog stays open.
        assertEquals("请选择核销的类型", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.chkCoupon).performClick();
        dialog.findViewById(R.id.chkOrder).performClick();
        // The boxes exclude each other: ticking the order unticks the coupon.
        assertFalse(((CheckBox) dialog.findViewById(R.id.chkCoupon)).isChecked());
        ((Button) dialog.findViewById(R.id.btnOK)).performClick();
        assertEquals("9016", ShopTestSupport.opened(scan, OrderDetailOthersActivity.class).getStringExtra("id"));

        // Turned while it asks, the screen is made anew: the dialog, whose answer went with the
        // old screen, closes.
        ActivityController<VerificationManualActivity> manual = Robolectric.buildActivity(VerificationManualActivity.class).setup();
        ((EditText) manual.get().findViewById(R.id.etCode)).setText("820456");
        manual.get().findViewById(R.id.btnOK).performClick();
        // The wait needs a new dialog, not the first one, before the screen is recreated.
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.chkOrder) != null, 5000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        manual.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void typedCodeIsLookedUpAndEmptyOneRefused() {
        VerificationActivity scan = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        scan.findViewById(R.id.tvManualInput).performClick();
        Intent manualIntent = shadowOf(scan).getNextStartedActivity();
        VerificationManualActivity manual = Robolectric.buildActivity(VerificationManualActivity.class, manualIntent).setup().get();

        // An empty field is refused with a toast.
        manual.findViewById(R.id.btnOK).performClick();
        assertEquals("请输入核销码", ShadowToast.getTextOfLatestToast());
        ((EditText) manual.findViewById(R.id.etCode)).setText("810001");
        manual.findViewById(R.id.btnOK).performClick();
        // A typed code goes the same way as a scanned one and opens the order from the manual
        // screen.
        assertEquals("9003", ShopTestSupport.opened(manual, OrderDetailOthersActivity.class).getStringExtra("id"));
    }

    @Test
    public void cardIsVerifiedAndShowsWhoAndWhen() {
        VerificationDetailActivity detail = openCard("600001");
        TextView status = detail.findViewById(R.id.tvStatus);
        // An unused card within its valid period shows the verify button.
        assertEquals("待核销", status.getText().toString());
        assertEquals("有效期内", ((TextView) detail.findViewById(R.id.tvActiveTimeStatus)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnOK).getVisibility());

        detail.findViewById(R.id.btnOK).performClick();
        // Verifying answers in the background, and the status text changing to verified marks its
        // end.
        ShopTestSupport.waitFor(() -> "已核销".equals(status.getText().toString()), 5000);
        assertEquals("核销成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.btnOK).getVisibility());
        // Afterwards the button is hidden, and the operator and time are shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutVerificationInfo).getVisibility());
        assertEquals("王店长", ((TextView) detail.findViewById(R.id.tvVerificationOperator)).getText().toString());
        // Only the date part of the time is compared, against the device's current day.
        assertTrue(((TextView) detail.findViewById(R.id.tvVerificationTime)).getText().toString()
                .startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
    }

    @Test
    public void cardListsTheProductsItAppliesTo() {
        VerificationDetailActivity detail = openCard("600001");
        detail.findViewById(R.id.layoutCommodityList).performClick();
        Intent listIntent = shadowOf(detail).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(VerificationDetailCommodityListActivity.class, listIntent).setup().get();
        // Each product the card applies to is one child of the flexbox, two here.
        ViewGroup flexbox = list.findViewById(R.id.flexbox);
        assertEquals(2, flexbox.getChildCount());
        assertEquals("蓝莓酸奶", ((TextView) flexbox.getChildAt(1).findViewById(R.id.tvCommodityTitle)).getText().toString());
    }

    @Test
    public void historyPagesAndRowsOpenCardOrOrder() {
        // 31 more records than seeded make a second page of 30.
        for (int i = 0; i < 31; i++) {
            // Each copy is a clone of the first record, dated i + 1 days earlier at 86400 s a day.
            // The original stays unchanged, and the copies sort after it.
            JSONObject row = (JSONObject) ShopTestSupport.server().list("cancel_records").getJSONObject(0).clone();
            row.put("created", row.getLongValue("created") - 86400 * (i + 1));
            ShopTestSupport.server().list("cancel_records").add(row);
        }
        VerificationActivity scan = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        scan.findViewById(R.id.nv_rightTextView).performClick();
        VerificationHistoryActivity history = Robolectric.buildActivity(VerificationHistoryActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        PullToRefreshListView rows = history.findViewById(R.id.listView);
        ListView list = rows.getRefreshableView();
        // There are 3 seeded records, as 3 + 31 = 34: the first page shows 30, pulling up adds the
        // last 4, and pulling down reloads only the first 30.
        ShopTestSupport.waitFor(() -> ShopTestSupport.rows(rows) == 30, 5000);
        history.onPullUpToRefresh(null);
        ShopTestSupport.waitFor(() -> ShopTestSupport.rows(rows) == 34, 5000);
        history.onPullDownToRefresh(null);
        ShopTestSupport.waitFor(() -> ShopTestSupport.rows(rows) == 30, 5000);

        // Newest first: the pickup of yesterday (order 9011), then the card used two days ago.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("9011", ShopTestSupport.opened(history, OrderDetailOthersActivity.class).getStringExtra("id"));
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        VerificationDetailActivity card = Robolectric.buildActivity(VerificationDetailActivity.class,
                ShopTestSupport.opened(history, VerificationDetailActivity.class)).setup().get();
        // The card opened from a history row loads and shows as verified.
        ShopTestSupport.waitFor(() -> "已核销".equals(((TextView) card.findViewById(R.id.tvStatus)).getText().toString()), 5000);

        // A reload that finds no records leaves no row drawn.
        ShopTestSupport.server().list("cancel_records").clear();
        history.onPullDownToRefresh(null);
        ShopTestSupport.waitFor(() -> history.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE, 5000);
        // drawnRows counts the rows on screen, so 0 shows that the rows of the earlier load were
        // not kept.
        assertEquals(0, drawnRows(rows));
    }

    private static VerificationDetailActivity openCard(String code) {
        Intent intent = new Intent().putExtra("code", code);
        // Builds the card screen from a code alone; the code text showing means the lookup has
        // answered.
        VerificationDetailActivity detail = Robolectric.buildActivity(VerificationDetailActivity.class, intent).setup().get();
        TextView codeView = detail.findViewById(R.id.tvCodeValue);
        ShopTestSupport.waitFor(() -> code.equals(codeView.getText().toString()), 5000);
        return detail;
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running the delayed tasks that fall due, such as the
        // scanner's restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
