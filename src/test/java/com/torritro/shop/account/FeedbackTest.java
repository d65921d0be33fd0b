/*
 * Drives the feedback flow on the Robolectric device against the test server. The mine tab opens
 * the type list, a picked type opens the content screen, and that screen checks the input,
 * attaches a picture and submits. typesListed holds the wait for the server's types to fill the
 * list. submit fills both fields, taps send and waits until a toast appears. The single test walks
 * the screens in order and ends by reading what the server stored, so each step relies on the
 * screens opened before it.
 */
package com.torritro.shop.account;

import static com.torritro.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.ShopTestSupport;
import com.torritro.shop.activity.FeedbackContentActivity;
import com.torritro.shop.activity.FeedbackTypeActivity;
import com.torritro.shop.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Feedback: the types from the server, the content with its checks, a picture, and the submit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        ShopTestSupport.reset();
    }

    /**
     * The list fills from a network reply, so reading it before the count reaches four would see
     * an empty adapter; the same screen is returned for chaining.
     */
    private static FeedbackTypeActivity typesListed(FeedbackTypeActivity types) {
        ListView list = types.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 4, 5000);
        return types;
    }

    private static void submit(FeedbackContentActivity content, String text, String mobile) {
        ((EditText) content.findViewById(R.id.etContent)).setText(text);
        ((EditText) content.findViewById(R.id.etMobile)).setText(mobile);
        // Cleared first so the wait below ends only on the toast this tap raises, not on one left
        // by an earlier submit.
        ShadowToast.reset();
        content.findViewById(R.id.btnOK).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
    }

    /** The downloads app's documents provider, as Android has it; returns its authority. */
    private static String downloadsDocuments() {
        // Registers a provider with the downloads authority and the documents-provider intent
        // filter in the shadow package manager, so DocumentsContract recognises URIs built on this
        // authority as document URIs.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.android.providers.downloads.documents";
        provider.packageName = "com.android.providers.downloads";
        provider.name = "com.android.providers.downloads.DownloadStorageProvider";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addOrUpdateProvider(provider);
        pm.addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return provider.authority;
    }

    @Test
    public void feedbackWithAPictureIsSubmitted() throws Exception {
        MainActivity main = Screens.mine(ShopTestSupport.BOSS_TOKEN);
        main.findViewById(R.id.re_feed_back).performClick();
        FeedbackTypeActivity types = typesListed(ShopTestSupport.open(main, FeedbackTypeActivity.class));
        ListView list = types.findViewById(R.id.listView);
        // Position 1 picks the second type; the pick closes the type screen, and the content
        // screen it starts shows that type's label.
        list.performItemClick(null, 1, 0);
        assertTrue(types.isFinishing());
        FeedbackContentActivity content = ShopTestSupport.open(types, FeedbackContentActivity.class);
        assertEquals("反馈类型：体验问题", ShopTestSupport.text(content, R.id.tvFeedbackType));
        assertEquals("13800000001", ShopTestSupport.text(content, R.id.etMobile));

        // the type is picked again
        content.findViewById(R.id.tvFeedbackType).performClick();
        // Tapping the label reopens the list for a result; handBack delivers the pick of position
        // 2 to the waiting content screen, which relabels itself.
        FeedbackTypeActivity again = typesListed(ShopTestSupport.open(content, FeedbackTypeActivity.class));
        ((ListView) again.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        ShopTestSupport.handBack(again, content);
        assertEquals("反馈类型：新功能建议", ShopTestSupport.text(content, R.id.tvFeedbackType));

        ((EditText) content.findViewById(R.id.etContent)).setText("扫码枪偶尔识别不了");
        // Nine characters typed leave 491, so the counter counts down from 500.
        assertEquals("还可输入491字", ShopTestSupport.text(content, R.id.fuckingInputLimit));

        // a gallery whose provider has no file for the picture: nothing is added
        GridView grid = content.findViewById(R.id.gridviewPicDescribe);
        // Cell 0 is the only cell and holds the add button; the chooser dialog appears once the
        // looper runs, and its item 0 starts a pick for result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivAddPic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(content).getNextStartedActivityForResult();
        shadowOf(content).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.gallery/picture/7")));
        // The count stays 1: the content URI names a provider with no file behind it, so no
        // picture is added.
        assertEquals(1, grid.getAdapter().getCount());
        // nor for a file from the downloads app, whose document ids are no longer numbers
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivAddPic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        pick = shadowOf(content).getNextStartedActivityForResult();
        shadowOf(content).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloadsDocuments(), "msf:12")));
        assertEquals(1, grid.getAdapter().getCount());

        // one picture from the gallery, compressed and uploaded
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivAddPic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        pick = shadowOf(content).getNextStartedActivityForResult();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        // A real 300x200 JPEG in the cache dir gives the screen a file it can decode, compress and
        // upload; the wait allows 10 s for the upload round trip.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff33aa66);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(content).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> grid.getAdapter().getCount() == 2, 10000);
        // Item 0 is the uploaded picture's URL, kept to compare with what the server stores.
        String url = (String) grid.getAdapter().getItem(0);

        // Empty content and a seven-digit mobile are refused with toasts while the screen stays
        // open; the third submit, with a different valid mobile, is sent and closes it.
        submit(content, "", "13800000001");
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        submit(content, "扫码枪偶尔识别不了", "1380000");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(content.isFinishing());
        submit(content, "扫码枪偶尔识别不了", "13900000001");
        assertEquals("我们会尽快处理您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(content.isFinishing());

        // Only one feedback is stored, so the refused submits sent nothing; type id "3" belongs to
        // the type at list position 2, not to the position itself.
        JSONArray feedbacks = ShopTestSupport.server().list("feedbacks");
        assertEquals(1, feedbacks.size());
        JSONObject sent = feedbacks.getJSONObject(0);
        assertEquals("3", sent.getString("feedback_type_id"));
        assertEquals("新功能建议", sent.getString("title"));
        assertEquals("13900000001", sent.getString("mobile"));
        assertEquals(url, sent.getString("issue_img"));
    }
}
