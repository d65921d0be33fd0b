/*
 * Tests the mine tab of the main screen and the screens it opens, each against the test server
 * that reset() prepares before every test. Most tests open the tab through Screens.mine with a
 * boss or clerk token, change the server's JSON state beforehand to steer a case, and read results
 * from views, toasts, the shadow package and download managers, and the server's records. The
 * update test follows a chain: server version state, offer dialog, a queued download whose id is
 * stored in prefs, then the completion broadcast that opens the install. The delivery tests check
 * that each switch's reply is applied to its own switch.
 */
package com.torritro.shop.account;

import static com.torritro.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.FeedbackTypeActivity;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.PayQRCodeActivity;
import com.torritro.shop.activity.SettingActivity;
import com.torritro.shop.activity.ShopSettingActivity;
import com.torritro.shop.activity.ShopSettingBusinessHoursActivity;
import com.torritro.shop.activity.ShopSettingDeliveryActivity;
import com.torritro.shop.activity.UserInfoActivity;
import com.torritro.shop.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab and what it opens: shop settings, pay QR codes, the version check and the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsRows() {
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        assertEquals("王店长", ShopTestSupport.text(main, R.id.user_name));
        assertEquals("人民路店", ShopTestSupport.text(main, R.id.shop_name));
        assertEquals("1.0", ShopTestSupport.text(main, R.id.tvVersionName));
        // the avatar loads from the server and is blurred into the header background
        ImageView blur = main.findViewById(R.id.ivHeaderBackgroundBlur);
        // The blurred background is set only after the avatar download finishes, so the test waits
        // for a bitmap rather than checking at once.
        waitFor(() -> blur.getDrawable() instanceof BitmapDrawable, 5000);

        // rows and opened are paired by index; both the info row and the avatar open the info
        // screen. getNextStartedActivity removes each started intent from the queue, so each pass
        // checks only the click just made.
        int[] rows = {R.id.re_user_info, R.id.user_head, R.id.layoutShopSetting, R.id.layoutPayQRCode,
                R.id.re_feed_back, R.id.re_setting};
        Class<?>[] opened = {UserInfoActivity.class, UserInfoActivity.class, ShopSettingActivity.class,
                PayQRCodeActivity.class, FeedbackTypeActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void mineTabOfAClosedMainScreenNoLongerTakesTheNameBroadcast() {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        // The bt2 tap and settle bring up the tab holding user_name, whose view is kept; after the
        // screen is destroyed, the name is changed in the shop info and the refresh broadcast is
        // sent. The old text staying shows that the destroyed screen no longer reacts.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.get().findViewById(R.id.bt2).performClick();
        ShopTestSupport.settle();
        TextView name = closed.get().findViewById(R.id.user_name);
        closed.pause().stop().destroy();
        // the name is edited on a main screen opened later, which sends the broadcast
        WkdApplication.getInstance().getShopInfo().realName = "赵店长";
        LocalBroadcastManager.getInstance(closed.get()).sendBroadcast(new Intent("com.torritro.shop.refresh_user_nickname"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王店长", name.getText().toString());
    }

    @Test
    public void shopSettingIsRefusedToAClerk() {
        MainActivity main = Screens.mine(ShopTestSupport.CLERK_TOKEN);
        main.findViewById(R.id.layoutShopSetting).performClick();
        // With the clerk token, the tap starts nothing and shows only the no-authority toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.account_authority_check_no_authority), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shopSettingIsRefusedWithoutSubShops() {
        // The boss passes the role check, but with is_open_sub set to 0 the tap is refused on a
        // different rule with its own message.
        ShopTestSupport.server().state().getJSONObject("shop").put("is_open_sub", 0);
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        main.findViewById(R.id.layoutShopSetting).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.account_authority_check_not_open_sub), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payQRCodeScreenShowsTheCodesTheMainScreenSaved() {
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        main.findViewById(R.id.layoutPayQRCode).performClick();
        PayQRCodeActivity qr = ShopTestSupport.open(main, PayQRCodeActivity.class);
        // Both QR images already hold bitmaps when the screen opens, with no wait, and the no-code
        // label is hidden.
        for (int id : new int[]{R.id.ivStaffQRCode, R.id.ivShopQRCode}) {
            assertTrue(((ImageView) qr.findViewById(id)).getDrawable() instanceof BitmapDrawable);
        }
        assertEquals(View.GONE, qr.findViewById(R.id.tvNoQRCode).getVisibility());
    }

    @Test
    public void checkForUpdateSaysLatestOrOffersTheDownloadThatIsThenInstalled() {
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        main.findViewById(R.id.re_upgrade).performClick();
        // With the server's version state as reset() leaves it, the check ends in the
        // latest-version toast.
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // Code "2" with necessary 0 brings an update offer. ProgressDialog extends AlertDialog, so
        // the wait excludes it to reach the offer dialog instead of a progress one.
        JSONObject version = ShopTestSupport.server().state().getJSONObject("version");
        version.put("code", "2");
        version.put("necessary", 0);
        main.findViewById(R.id.re_upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting queues a download and stores its id under "downloadid" in prefs; the test
        // reads that id back, falling back to -1, to find the request and check its apk URL.
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        long id = app.getSharedPreferences("DB_WKD_CONFIG_1", 0).getLong("downloadid", -1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/download/shop.apk"));

        // the finished download of the stored id is opened for install
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion for id + 1 starts nothing; only the stored id opens an ACTION_VIEW intent
        // with the package-archive type and a file URI.
        Screens.deliver(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Screens.deliver(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file", install.getData().getScheme());
    }

    @Test
    public void newVersionMarkShowsWhenTheStoredCodeIsNewer() {
        // Stored code "3" makes the new-version mark visible as soon as the tab opens, with no tap
        // on the check row.
        ShopTestSupport.server().state().getJSONObject("version").put("code", "3");
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_icon).getVisibility());
    }

    @Test
    public void businessHoursAndDeliveryAreSavedAndShown() {
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        main.findViewById(R.id.layoutShopSetting).performClick();
        ShopSettingActivity setting = ShopTestSupport.open(main, ShopSettingActivity.class);
        // Both summaries come from the server's shop state: hours as start-end and delivery as the
        // enabled modes joined with "、".
        assertEquals("08:00-22:00", ShopTestSupport.text(setting, R.id.tvBusinessHoursValue));
        assertEquals("快递配送、到店自提", ShopTestSupport.text(setting, R.id.tvDeliveryValue));

        setting.findViewById(R.id.layoutBusinessHours).performClick();
        ShopSettingBusinessHoursActivity hours = ShopTestSupport.open(setting, ShopSettingBusinessHoursActivity.class);
        hours.findViewById(R.id.layoutTimeStart).performClick();
        // Only the start moves, to 09:30; the end stays 22:00, so after the save and handBack the
        // summary reads "09:30-22:00".
        Screens.pickTime("09:30");
        assertEquals("09:30", ShopTestSupport.text(hours, R.id.tvTimeStart));
        hours.findViewById(R.id.btnOK).performClick();
        waitFor(hours::isFinishing, 5000);
        ShopTestSupport.handBack(hours, setting);
        assertEquals("09:30-22:00", ShopTestSupport.text(setting, R.id.tvBusinessHoursValue));

        setting.findViewById(R.id.layoutDelivery).performClick();
        ShopSettingDeliveryActivity delivery = ShopTestSupport.open(setting, ShopSettingDeliveryActivity.class);
        // Turning express off is saved and toasted. The back key, not a save button, returns the
        // delivery result, which leaves only self pickup in the summary.
        delivery.findViewById(R.id.ivExpress).performClick();
        waitFor(() -> "门店已关闭快递配送".equals(ShadowToast.getTextOfLatestToast()), 5000);
        delivery.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShopTestSupport.handBack(delivery, setting);
        assertEquals("到店自提", ShopTestSupport.text(setting, R.id.tvDeliveryValue));

        // The staff record on the server holds both changes; shipping_status 2 is the value
        // asserted after express was turned off with self pickup left on.
        JSONObject staff = ShopTestSupport.server().staffJson(ShopTestSupport.server().find("staff", "1001"));
        assertEquals("09:30-22:00", staff.getString("businesshour"));
        assertEquals(2, staff.getIntValue("shipping_status"));
    }

    @Test
    public void businessHoursNeverSetOpenTheEditorBlank() {
        // An empty businesshour on the server opens the editor with both time fields empty.
        ShopTestSupport.server().state().getJSONObject("shop").put("businesshour", "");
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        main.findViewById(R.id.layoutShopSetting).performClick();
        ShopSettingActivity setting = ShopTestSupport.open(main, ShopSettingActivity.class);
        setting.findViewById(R.id.layoutBusinessHours).performClick();
        ShopSettingBusinessHoursActivity hours = ShopTestSupport.open(setting, ShopSettingBusinessHoursActivity.class);
        assertEquals("", ShopTestSupport.text(hours, R.id.tvTimeStart));
        assertEquals("", ShopTestSupport.text(hours, R.id.tvTimeEnd));
    }

    @Test
    public void eachDeliverySwitchKeepsItsOwnReplyWhenBothAreTappedAtOnce() {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        ShopSettingDeliveryActivity delivery = Robolectric.buildActivity(ShopSettingDeliveryActivity.class).setup().get();
        // Backing out of the wait dialog lets the second switch be tapped while the first request
        // is still open. Two toasts, one per switch, and both flags false in the shop info show
        // that each reply was applied to its own switch.
        delivery.findViewById(R.id.ivExpress).performClick();
        // the user backs out of the wait message and taps the other switch before the first reply
        ShadowDialog.getLatestDialog().onBackPressed();
        delivery.findViewById(R.id.ivSelf).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2, 5000);
        assertTrue(ShadowToast.showedToast("门店已关闭快递配送"));
        assertTrue(ShadowToast.showedToast("门店已关闭到店自提"));
        UserInfo info = WkdApplication.getInstance().getShopInfo();
        assertFalse(info.shippingEnabled || info.selfPickupEnabled);
    }

    @Test
    public void refusedDeliveryChangeFlipsTheSwitchBack() {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        // the server no longer takes this account as the main one
        ShopTestSupport.server().find("staff", "1001").put("is_default", 0);
        ShopSettingDeliveryActivity delivery = Robolectric.buildActivity(ShopSettingDeliveryActivity.class).setup().get();
        View self = delivery.findViewById(R.id.ivSelf);
        // The switch flips at once, before any reply, and flips back when the server's refusal
        // arrives.
        self.performClick();
        assertFalse(self.isSelected());
        waitFor(() -> "没有权限".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(self.isSelected());
        // The back key then returns the unchanged summary with RESULT_OK, and the server still
        // holds self_pickup_status 1.
        delivery.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(delivery).getResultCode());
        assertEquals("快递配送、到店自提", shadowOf(delivery).getResultIntent().getStringExtra("result"));
        assertEquals(1, ShopTestSupport.server().state().getJSONObject("shop").getIntValue("self_pickup_status"));
    }
}
