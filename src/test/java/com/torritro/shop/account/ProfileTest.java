/*
 * Tests the personal-info screen, the shared field editor, the settings screen, logout and the
 * password change against the test server. Screens are either reached from the mine tab or built
 * directly after storeSession puts the boss's token in prefs. Picture flows are driven by hand:
 * the test receives each started for-result intent, writes the JPEGs the gallery, camera or crop
 * app would return, and hands the result back. MediaStoreStandIn answers the media store call that
 * the camera path needs. Results are read from views, toasts, the prefs file and the server's
 * staff record 1001.
 */
package com.torritro.shop.account;

import static com.torritro.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.activity.AboutUsActivity;
import com.torritro.shop.activity.ChangePassWordActivity;
import com.torritro.shop.activity.InputActivity;
import com.torritro.shop.activity.LoginActivity;
import com.torritro.shop.activity.MainActivity;
import com.torritro.shop.activity.SettingActivity;
import com.torritro.shop.activity.UserInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Personal info, the field editor, settings, the password change and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
    }

    /**
     * The same prefs file that holds the token, the last user info and the two settings switches,
     * as the keys read below show.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DB_WKD_CONFIG_1", 0);
    }

    /** Types into the editor and taps its save button; waits until it has finished or toasted. */
    private static void save(InputActivity input, String text) {
        // The editor either finishes on success or toasts a refusal; resetting first makes the
        // wait end on this save's outcome, not on an earlier toast.
        ShadowToast.reset();
        ((EditText) input.findViewById(R.id.etInputText)).setText(text);
        input.findViewById(R.id.nv_rightTextView).performClick();
        waitFor(() -> input.isFinishing() || ShadowToast.getLatestToast() != null, 5000);
    }

    @Test
    public void nameEditedThroughTheEditorIsSavedAndRefreshesTheMineTab() {
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        main.findViewById(R.id.re_user_info).performClick();
        UserInfoActivity info = ShopTestSupport.open(main, UserInfoActivity.class);
        assertEquals("13800000001", ShopTestSupport.text(info, R.id.tvMobile));

        // The nickname row opens the editor filled with the current name. Saving closes the
        // editor, and the new name reaches this screen, the main screen's header and the server's
        // staff record.
        info.findViewById(R.id.layoutNickName).performClick();
        InputActivity input = ShopTestSupport.open(info, InputActivity.class);
        assertEquals("王店长", ((EditText) input.findViewById(R.id.etInputText)).getText().toString());
        save(input, "赵店长");
        assertTrue(input.isFinishing());
        ShopTestSupport.handBack(input, info);
        assertEquals("赵店长", ShopTestSupport.text(info, R.id.tvNickName));
        assertEquals("赵店长", ShopTestSupport.text(main, R.id.user_name));
        assertEquals("赵店长", ShopTestSupport.server().find("staff", "1001").getString("real_name"));

        // The mobile row opens the same editor, and a valid number is saved the same way on screen
        // and on the server.
        info.findViewById(R.id.layoutMobile).performClick();
        input = ShopTestSupport.open(info, InputActivity.class);
        save(input, "13900000009");
        ShopTestSupport.handBack(input, info);
        assertEquals("13900000009", ShopTestSupport.text(info, R.id.tvMobile));
        assertEquals("13900000009", ShopTestSupport.server().find("staff", "1001").getString("mobile"));
    }

    @Test
    public void editorChecksNameAndMobileAndShowsTheServersRefusal() {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        // Opened directly with action 1001 and a name title, the editor refuses an empty name and
        // an eleven-character one, which is over ten, and stays open after each refusal.
        InputActivity name = Robolectric.buildActivity(InputActivity.class, new Intent()
                .putExtra("action", 1001).putExtra("title", "昵称")).setup().get();
        save(name, "");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        save(name, "一二三四五六七八九十壹");
        assertEquals("名字不能超过10个字", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        InputActivity mobile = Robolectric.buildActivity(InputActivity.class, new Intent()
                .putExtra("action", 1002).putExtra("title", "手机号")).setup().get();
        // Each bad number is refused with the same toast: a 168 prefix, ten digits, and a +86
        // prefix.
        for (String bad : new String[]{"16800000000", "1380000000", "+8613800000000"}) {
            save(mobile, bad);
            assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        }
        // the clerk's number: the server refuses it and its message is shown
        save(mobile, "13800000002");
        assertEquals("该手机号已被其他账号使用", ShadowToast.getTextOfLatestToast());
        assertFalse(mobile.isFinishing());
        assertEquals("13800000001", ShopTestSupport.server().find("staff", "1001").getString("mobile"));
    }

    @Test
    public void avatarPickedFromTheGalleryIsCroppedUploadedAndSaved() throws Exception {
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        main.findViewById(R.id.user_head).performClick();
        ImageView blur = main.findViewById(R.id.ivHeaderBackgroundBlur);
        // The current blur drawable is kept so the last wait can tell when it has been replaced.
        waitFor(() -> blur.getDrawable() != null, 5000);
        Drawable before = blur.getDrawable();
        UserInfoActivity info = ShopTestSupport.open(main, UserInfoActivity.class);
        info.findViewById(R.id.layoutAvatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the chooser is the gallery, so the pick intent targets the external images
        // URI.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(picked, 0xff3366cc);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // After the picked file comes back, the screen starts a crop with request code 1423. The
        // test acts as the crop app: it writes a differently coloured JPEG to the output extra's
        // path and returns OK.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1423, crop.requestCode);
        File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        writeJpeg(cropped, 0xffcc3366);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // the server keeps the upload and serves it back at the saved URL
        String url = ShopTestSupport.server().find("staff", "1001").getString("head_img_url");
        assertTrue(url, url.contains("/img/up/"));
        try (InputStream in = new URL(OkGo.redirect(url)).openStream()) {
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), in.readAllBytes());
        }
        assertEquals(url, WkdApplication.getInstance().getShopInfo().headImgUrl);
        // the mine tab reloads the avatar (and its blurred background) on the broadcast
        waitFor(() -> blur.getDrawable() != before, 5000);
    }

    @Test
    public void photoTakenForTheAvatarIsCroppedOnceThoughTheScreenIsRecreated() throws Exception {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        // Registering MediaStoreStandIn at the media store authority answers the call made while
        // the camera result is handled, so that result can go on to the crop.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class).setup();
        c.get().findViewById(R.id.layoutAvatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of the chooser is the camera; an empty OK result is enough for the screen to
        // start the crop with 1423.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult shot = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadowOf(c.get()).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1423, shadowOf(c.get()).getNextStartedActivityForResult().requestCode);
        // recreated (say, the system language changed) while the photo is being cropped
        c.recreate();
        // The recreated instance must not start the crop a second time: its queue of for-result
        // starts is empty.
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());
    }

    /** Android's media store, which gives the camera's file:// output a content URI on the way out. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a 40x40 single-colour JPEG at quality 90. The parent is created first because the
     * crop output path comes from the app and its directory may not exist yet.
     */
    private static void writeJpeg(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void settingsSwitchesStayCoupledAndStored() {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        // Both switches start on, read from prefs when the screen is built.
        prefs().edit().putBoolean("KEY_NOTIFICATION", true).putBoolean("KEY_ORDER_AUTO_PLAY", true).commit();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View push = setting.findViewById(R.id.ivPushNotification);
        View play = setting.findViewById(R.id.ivOrderAutoPlay);
        assertTrue(push.isSelected() && play.isSelected());

        // Turning push off also turns auto play off and stores both false, and turning push on
        // again leaves auto play off. With push off, turning auto play on turns push on as well,
        // and both are stored true.
        push.performClick();
        assertFalse(push.isSelected() || play.isSelected());
        assertFalse(prefs().getBoolean("KEY_NOTIFICATION", true) || prefs().getBoolean("KEY_ORDER_AUTO_PLAY", true));
        push.performClick();
        assertTrue(push.isSelected() && !play.isSelected());
        push.performClick();
        play.performClick();
        assertTrue(push.isSelected() && play.isSelected());
        assertTrue(prefs().getBoolean("KEY_NOTIFICATION", false) && prefs().getBoolean("KEY_ORDER_AUTO_PLAY", false));
    }

    @Test
    public void settingsRowsClearTheCacheAndOpenPasswordAndAbout() throws Exception {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A file under image/ in the cache dir; clear cache deletes it and toasts.
        File cached = new File(setting.getCacheDir(), "image/old.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        setting.findViewById(R.id.layoutClearCache).performClick();
        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        setting.findViewById(R.id.layoutChangePWD).performClick();
        assertEquals(ChangePassWordActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.layoutAbout).performClick();
        AboutUsActivity about = ShopTestSupport.open(setting, AboutUsActivity.class);
        assertEquals("当前版本：1.0", ShopTestSupport.text(about, R.id.app_msg));
    }

    @Test
    public void logoutAfterConfirmingClearsTheSessionAndOpensLogin() {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btnLogout).performClick();
        // left_bt closes the dialog without logging out. right_bt logs out: login opens with
        // CLEAR_TASK so no earlier screen stays below it, the token is stored as "", and the last
        // user-info JSON is removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.left_bt).performClick();
        assertNull(shadowOf(setting).getNextStartedActivity());

        setting.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_bt).performClick();
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", prefs().getString("KEY_TOKEN", null));
        assertFalse(prefs().contains("sp_key_last_userinfo_json"));
    }

    /** Fills the three password fields and taps save. */
    private static void change(ChangePassWordActivity a, String old, String next, String repeat) {
        ((EditText) a.findViewById(R.id.old_pw)).setText(old);
        ((EditText) a.findViewById(R.id.new_pw)).setText(next);
        ((EditText) a.findViewById(R.id.repeat_pw)).setText(repeat);
        // Reset before the tap so the wait ends on this attempt's toast.
        ShadowToast.reset();
        a.findViewById(R.id.nv_rightTextView).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
    }

    @Test
    public void passwordIsCheckedThenChangedOnTheServer() {
        ShopTestSupport.storeSession(ShopTestSupport.BOSS_TOKEN);
        ChangePassWordActivity a = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
        // Each row is old, new, repeat and the expected toast. The first six fail the format
        // checks in turn; "ab cde" has six characters yet counts as short, so its space is not
        // counted. The last row is well-formed but has a wrong old password.
        String[][] refused = {
                {"", "abcdef", "abcdef", "请输入旧密码"},
                {"12345", "abcdef", "abcdef", "旧密码长度不足6位"},
                {"123456", "", "", "请输入新密码"},
                {"123456", "ab cde", "ab cde", "新密码长度不足6位"},
                {"123456", "abcdef", "", "请再次输入新密码"},
                {"123456", "abcdef", "abcdeg", "两次输入的新密码不一致"},
                {"654321", "abcdef", "abcdef", "密码修改失败原密码不正确"},
        };
        for (String[] c : refused) {
            change(a, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
        // "abc def" and "abcdef" count as equal, and the server stores "abcdef", so spaces are
        // dropped from the new password before it is compared and sent.
        change(a, "123456", "abc def", "abcdef");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("abcdef", ShopTestSupport.server().find("staff", "1001").getString("password"));
    }
}
