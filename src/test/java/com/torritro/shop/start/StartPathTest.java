/*
 * Drives the app's start path under Robolectric. The launcher sends a first run to the guide, a
 * device without a stored token to login, and a stored session to the main screen, with a pushed
 * order's detail on top when there is one. Every test begins with ShopTestSupport.reset() and a
 * fresh handle on the preferences file. Tests seed flags or a session there before building an
 * activity, and they check what the app leaves behind: started intents, toasts, shown dialogs,
 * preferences and the fake server's state. Advancing the main looper runs delayed tasks and
 * fragment transactions.
 */
package com.torritro.shop.start;

import static com.torritro.shop.ShopTestSupport.main;
import static com.torritro.shop.ShopTestSupport.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.APPGuideActivity;
import com.torritro.shop.activity.LauncherActivity;
import com.torritro.shop.activity.LoginActivity;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.OrderDetailActivity;
import com.torritro.shop.fragment.HomePageFragment;
import com.torritro.shop.fragment.MineFragment;
import com.torritro.shop.fragment.StatisticsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start path: launcher routing, guide, login, the main screen and the session guard. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
        // Mode 0 is Context.MODE_PRIVATE. The name must match the app's file, since tests read
        // KEY_TOKEN, the account history and version values back from it.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DB_WKD_CONFIG_1", 0);
    }

    /** A device that has seen the guide, logged in as the boss. */
    private void loggedIn() {
        // KEY_ISINITED marks the guide as seen; without it the launcher opens the guide, as
        // firstRunOpensGuideAndSetsFlags checks.
        prefs.edit().putBoolean("KEY_ISINITED", true).commit();
        // A stored boss token makes the launcher take the stored-token branch.
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
    }

    /** Starts the launcher as Android does and lets its 1 s delay pass. */
    private LauncherActivity launch(Intent intent) {
        // setup() runs the activity through create, start and resume.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // The main looper is paused, so delayed tasks run only when its clock is advanced; exactly
        // 1000 ms reaches the routing task, and a shorter idle would leave nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return launcher;
    }

    /**
     * Returns the single fragment that is added and not hidden, or null if none is. The assertNull
     * fails the test as soon as a second visible fragment turns up, so overlapping tabs are
     * caught.
     */
    private static Fragment shownTab(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                assertNull("two tabs shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    @Test
    public void firstRunOpensGuideAndSetsFlags() {
        // No preferences have been seeded, so the launcher sees a new device.
        LauncherActivity launcher = launch(null);
        opened(launcher, APPGuideActivity.class);
        assertTrue(launcher.isFinishing());
        // Each read defaults to false, so these checks only pass if the first run wrote all three
        // flags as true.
        assertTrue(prefs.getBoolean("KEY_ISINITED", false));
        assertTrue(prefs.getBoolean("KEY_NOTIFICATION", false));
        assertTrue(prefs.getBoolean("KEY_ORDER_AUTO_PLAY", false));
    }

    @Test
    public void noStoredTokenOpensLogin() {
        prefs.edit().putBoolean("KEY_ISINITED", true).commit();
        opened(launch(null), LoginActivity.class);
    }

    @Test
    public void storedTokenRefreshesStaffAndOpensMain() {
        loggedIn();
        // The server's staff record is renamed before launch, so the name can only reach the app
        // through a refresh, not from the stored session.
        ShopTestSupport.server().find("staff", "1001").put("real_name", "李店长");
        LauncherActivity launcher = launch(null);
        opened(launcher, MainActivity.class);
        assertTrue(launcher.isFinishing());
        // The refresh is asynchronous; waitFor polls for up to 5000 ms before the saved user JSON
        // is checked for the same name.
        ShopTestSupport.waitFor(() -> "李店长".equals(WkdApplication.getInstance().getShopInfo().realName), 5000);
        assertTrue(prefs.getString("sp_key_last_userinfo_json", "").contains("李店长"));
    }

    @Test
    public void pushClickOpensMainThenTheOrder() {
        loggedIn();
        // The custom content's value field carries order 9001, which the detail screen receives as
        // its orderId extra.
        Intent click = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"type\":\"1\",\"value\":\"9001\"}");
        // No looper idling follows, unlike launch(), so both starts happen during setup without
        // the 1 s delay.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, click).setup().get();
        // The latest start comes first: the order's detail, above the main screen started before it.
        assertEquals("9001", opened(launcher, OrderDetailActivity.class).getStringExtra("orderId"));
        opened(launcher, MainActivity.class);
    }

    @Test
    public void guideShowsEnterOnlyOnLastPageAndOpensLogin() {
        APPGuideActivity guide = Robolectric.buildActivity(APPGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        View enter = guide.findViewById(R.id.tvEnter);
        // Four pages: indexes 0 to 2 must hide the enter button and index 3 must show it.
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            assertFalse("enter on page " + page, enter.isShown());
        }
        pager.setCurrentItem(3, false);
        assertTrue(enter.isShown());
        // Going back from the last page hides the button again, so visibility follows each page
        // change rather than being set once.
        pager.setCurrentItem(2, false);
        assertFalse(enter.isShown());
        pager.setCurrentItem(3, false);
        enter.performClick();
        opened(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    /**
     * Fills account and password and taps login without waiting. Callers either poll for the
     * asynchronous outcome or check the toast raised straight away for refused input.
     */
    private LoginActivity login(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etAccount)).setText(account);
        ((EditText) login.findViewById(R.id.etPwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void loginStoresSessionAndHistoryAndOpensMain() {
        // The history already holds one account; a successful login puts the new account first,
        // comma-separated, giving "boss@torritro,clerk@torritro".
        prefs.edit().putString("sp_key_account_history", "clerk@torritro").commit();
        LoginActivity login = login(ShopTestSupport.BOSS, ShopTestSupport.BOSS_PWD);
        // Login completes asynchronously; finishing the activity is the sign that the response was
        // handled.
        ShopTestSupport.waitFor(login::isFinishing, 5000);
        opened(login, MainActivity.class);
        String token = prefs.getString("KEY_TOKEN", "");
        // The stored token maps back, through the fake server, to staff 1001. getShopId() is
        // expected to return that same token.
        assertEquals("1001", ShopTestSupport.server().staffForToken(token).getString("id"));
        assertEquals(token, WkdApplication.getInstance().getShopId());
        assertEquals("1001", JSONObject.parseObject(prefs.getString("sp_key_last_userinfo_json", "")).getString("id"));
        assertEquals("boss@torritro,clerk@torritro", prefs.getString("sp_key_account_history", ""));
    }

    @Test
    public void accountHistoryPrefillsAndDeletes() {
        // The first history entry is prefilled into the account field.
        prefs.edit().putString("sp_key_account_history", "clerk@torritro,boss@torritro").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AutoCompleteTextView account = login.findViewById(R.id.etAccount);
        assertEquals("clerk@torritro", account.getText().toString());
        ListAdapter rows = account.getAdapter();
        // After the clear tap the dropdown adapter is polled until it lists both history entries.
        login.findViewById(R.id.ivClear).performClick();
        ShopTestSupport.waitFor(() -> rows.getCount() == 2, 3000);
        assertEquals("boss@torritro", rows.getItem(1));
        View row = rows.getView(1, null, null);
        // Deleting row 1 removes that account from the adapter and from the saved history, leaving
        // only the first account.
        row.findViewById(R.id.ivDelete).performClick();
        assertEquals(1, rows.getCount());
        assertEquals("clerk@torritro", rows.getItem(0));
        assertEquals("clerk@torritro", prefs.getString("sp_key_account_history", ""));
    }

    @Test
    public void loginRefusesEmptyParts() {
        // An empty account gives the input-please toast.
        login("", "x");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_account_input_please),
                ShadowToast.getTextOfLatestToast());
        // Each account is missing a part: "boss" has no "@", "@torritro" has nothing before it and
        // "boss@" nothing after it. The toast is reset each time, so the latest toast belongs to
        // that attempt.
        for (String account : new String[]{"boss", "@torritro", "boss@"}) {
            ShadowToast.reset();
            login(account, "x");
            assertEquals(account, "账号格式不正确. 应该是xx@微信号", ShadowToast.getTextOfLatestToast());
        }
        LoginActivity login = login(ShopTestSupport.BOSS, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_pwd_hint),
                ShadowToast.getTextOfLatestToast());
        // Half a second of looper time passes and still nothing has started, showing that refused
        // input never leads to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = login(ShopTestSupport.BOSS, "654321");
        // The toast text is the server's own message, polled because the refusal arrives
        // asynchronously.
        ShopTestSupport.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The empty default shows that no token was saved.
        assertEquals("", prefs.getString("KEY_TOKEN", ""));
    }

    @Test
    public void tabsSwitchBetweenHomeStatisticsAndMine() {
        loggedIn();
        MainActivity main = main();
        assertTrue(shownTab(main) instanceof HomePageFragment);
        Class<?>[] tabs = {StatisticsFragment.class, MineFragment.class, HomePageFragment.class};
        // The buttons pair by index with tabs: bt1 opens statistics, bt2 mine and bt0 home.
        int[] buttons = {R.id.bt1, R.id.bt2, R.id.bt0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // idle() runs the pending fragment transaction before the visible tab is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(shownTab(main)));
            assertTrue(main.findViewById(buttons[i]).isSelected());
        }
        // After returning home, the statistics button is no longer selected, so selection moves
        // with the tab.
        assertFalse(main.findViewById(R.id.bt1).isSelected());
        // The seed's version is the app's own: no upgrade.
        ShopTestSupport.waitFor(() -> prefs.getInt("VersionCode", 0) == 1, 5000);
        assertNull(upgradeDialog());
    }

    @Test
    public void recreatedMainScreenKeepsTheChosenTab() {
        loggedIn();
        // The controller is kept so the same screen can be recreated.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.bt2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation both the mine tab and its button's selection survive, and switching
        // home still works.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(c.get()) instanceof MineFragment);
        assertTrue(c.get().findViewById(R.id.bt2).isSelected());
        c.get().findViewById(R.id.bt0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownTab(c.get()) instanceof HomePageFragment);
        ShopTestSupport.settle();
    }

    @Test
    public void newerNecessaryVersionForcesUpgradeDialog() {
        loggedIn();
        // Setting the server's version code to 2, above the seeded 1, makes the main screen show
        // an upgrade dialog.
        ShopTestSupport.server().state().getJSONObject("version").put("code", "2");
        main();
        ShopTestSupport.waitFor(() -> upgradeDialog() != null, 5000);
        AlertDialog upgrade = upgradeDialog();
        assertTrue(upgrade.isShowing());
        // The dialog cannot be cancelled, so the user can only accept the upgrade.
        assertFalse(shadowOf(upgrade).isCancelable());
        assertEquals(2, prefs.getInt("VersionCode", 0));
        upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting records a "downloadid" preference.
        assertTrue(prefs.contains("downloadid"));
    }

    /** The upgrade dialog if one is shown (the progress dialogs are alert dialogs too). */
    private static AlertDialog upgradeDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "发现新版本".equals(shadowOf((AlertDialog) d).getTitle())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void payQrCodesAreFetchedAndSaved() {
        loggedIn();
        main();
        // Both saved paths are filled asynchronously; polling waits until neither is empty.
        ShopTestSupport.waitFor(() -> !prefs.getString("pay_qrcode_path_staff", "").isEmpty()
                && !prefs.getString("pay_qrcode_path_shop", "").isEmpty(), 5000);
        File staff = new File(prefs.getString("pay_qrcode_path_staff", ""));
        File shop = new File(prefs.getString("pay_qrcode_path_shop", ""));
        // The two codes go to different files, and File.length() is above 0 only for an existing
        // file with content.
        assertFalse(staff.equals(shop));
        assertTrue(staff.length() > 0);
        assertTrue(shop.length() > 0);
    }

    @Test
    public void refusedTokenGoesBackToLogin() {
        loggedIn();
        // Removing the token on the server while it stays stored locally makes the server refuse
        // it.
        ShopTestSupport.server().state().getJSONObject("tokens").remove(ShopTestSupport.BOSS_TOKEN);
        launch(null);
        // The main screen opens at once; the refused staff refresh then opens login above it.
        List<String> started = new ArrayList<>();
        ShopTestSupport.waitFor(() -> {
            // Each poll drains every intent the application has started. Main was started before
            // login, so collecting them keeps main in the list after it has been read.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(i.getComponent().getClassName());
            }
            return started.contains(LoginActivity.class.getName());
        }, 5000);
        assertTrue(started.contains(MainActivity.class.getName()));
        // showedToast checks every toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.token_expires)));
    }
}
