/*
 * Shows the user's name, mobile number and avatar from the cached shop info and lets each one be
 * changed. Name and mobile are edited in InputActivity, and the returned value is written to the
 * screen and the cache; only a name change is broadcast. A new avatar comes from the parent
 * class's photo picker, is uploaded as a file, and its returned CDN path is then saved with a
 * staff update request. The cache, the view and a local broadcast change only after that request
 * succeeds. tempPath carries the uploaded path from the upload reply to the staff update reply.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.base.PhotoPickActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.UserInfo;
import com.torritro.shop.util.ImageLoader;
import com.torritro.shop.util.UploadTask;
import com.torritro.shop.view.widget.ImageViewWrapper;

import java.io.File;

public class UserInfoActivity extends PhotoPickActivity implements View.OnClickListener, RequestCallback, UploadTask.UploadCallback {
    /**
     * Actions for local broadcasts sent after a name or avatar change. They go through
     * LocalBroadcastManager, so only receivers registered in this app process get them.
     */
    public static final String INTENT_ACTION_REFRESH_USER_NICKNAME = "com.torritro.shop.refresh_user_nickname";
    public static final String INTENT_ACTION_RELOAD_USER_AVATAR = "com.torritro.shop.refresh_user_avatar";
    TextView tvNickName, tvMobile;
    ImageViewWrapper ivAvatar;
    /**
     * CDN path of the last uploaded avatar. onPostExecute sets it, and onSuccess reads it once the
     * staff update is accepted.
     */
    private String tempPath;

    /**
     * With no cached shop info, the fields keep their layout text. A user without a head image URL
     * gets a fixed app resource, shown through a res: URI.
     */
    private void bindUserData() {
        UserInfo userInfo = WkdApplication.getInstance().getShopInfo();
        if (userInfo != null) {
            tvNickName.setText(userInfo.realName);
            tvMobile.setText(userInfo.mobile);
            if (!TextUtils.isEmpty(userInfo.getHeadImgUrl())) {
                ImageLoader.display(userInfo.getHeadImgUrl(), ivAvatar);
            } else {
                Uri uri = new Uri.Builder().scheme("res").path("2130903077").build();
                ivAvatar.setImageURI(uri);
            }
        }
    }

    private void onMobileClick() {
        Intent intent = new Intent(context, InputActivity.class);
        // The "action" extra and the request code share one value: ACTION_USER_INFO_MOBILE for
        // mobile and ACTION_USER_INFO_NAME for nickname. onActivityResult tells the two results
        // apart by that value.
        intent.putExtra("action", InputActivity.ACTION_USER_INFO_MOBILE);
        intent.putExtra("title", getString(R.string.user_info_mobile_label));
        intent.putExtra("value", tvMobile.getText().toString());
        intent.putExtra("single_line", true);
        startActivityForResult(intent, InputActivity.ACTION_USER_INFO_MOBILE);
    }

    private void onNickNameClick() {
        Intent intent = new Intent(context, InputActivity.class);
        intent.putExtra("action", InputActivity.ACTION_USER_INFO_NAME);
        intent.putExtra("title", getString(R.string.user_info_name_label));
        intent.putExtra("value", tvNickName.getText().toString());
        intent.putExtra("single_line", true);
        startActivityForResult(intent, InputActivity.ACTION_USER_INFO_NAME);
    }

    private void sendBroadcastAvatar() {
        Intent intent = new Intent(INTENT_ACTION_RELOAD_USER_AVATAR);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendBroadcastNickName() {
        Intent intent = new Intent(INTENT_ACTION_REFRESH_USER_NICKNAME);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void initListener() {
        super.initListener();
        setOnClickListener(this, R.id.layoutAvatar, R.id.layoutNickName, R.id.layoutMobile);
    }

    @Override
    protected void initView() {
        super.initView();
        tvNickName = (TextView) findView(R.id.tvNickName);
        tvMobile = (TextView) findView(R.id.tvMobile);
        ivAvatar = (ImageViewWrapper) findView(R.id.ivAvatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both edits are applied only locally, to the TextView and the cached shop info. A result
        // other than RESULT_OK changes nothing.
        if (requestCode == InputActivity.ACTION_USER_INFO_MOBILE && resultCode == RESULT_OK) {
            String mobile = data.getStringExtra("result");
            tvMobile.setText(mobile);
            WkdApplication.getInstance().getShopInfo().mobile = mobile;
        } else if (requestCode == InputActivity.ACTION_USER_INFO_NAME && resultCode == RESULT_OK) {
            String nickName = data.getStringExtra("result");
            tvNickName.setText(nickName);
            WkdApplication.getInstance().getShopInfo().realName = nickName;
            sendBroadcastNickName();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutAvatar:
                // The avatar change starts with the parent class's photo menu.
                super.showMenuDialog();
                break;
            case R.id.layoutNickName:
                onNickNameClick();
                break;
            case R.id.layoutMobile:
                onMobileClick();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        initListener();
        bindUserData();
    }

    @Override
    protected void onCropResultSuccess(Intent data) {
        // Uploads cropFile, the cropped image from the parent class, to the document endpoint with
        // the access token appended. The reply arrives in onPostExecute.
        ShopApi.getInstance();
        String url = ShopApi.appendAccessToken("http://api.shop.example/v1/document/create");
        new UploadTask(context, url, this).execute(new File[]{cropFile});
    }

    @Override
    public void onFailure(int callbackid, int errorCode, String errMsg) {
        // Shows errMsg as given. The cache and the avatar stay unchanged.
        toast(errMsg);
    }

    @Override
    public void onPostExecute(String data) {
        // An empty reply means the upload failed. errcode 0 means the file was stored, and its
        // file_cdn_path under data is sent as head_img_url in a second request, whose reply comes
        // back in onSuccess.
        if (TextUtils.isEmpty(data)) {
            toast("上传失败, 请重试.");
        } else {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject.getIntValue("errcode") == 0) {
                tempPath = jsonObject.getJSONObject("data").getString("file_cdn_path");

                ShopApi.getInstance().updateStaff(context, "head_img_url", tempPath, this);
            } else {
                toast(jsonObject.getString("errmsg"));
            }
        }
    }

    @Override
    public void onSuccess(int callbackid, String data) {

        // Only the staff update reply is handled, matched by its URL's hash code. The cache takes
        // tempPath only after the server accepts it, so a rejected update keeps the old avatar
        // everywhere.
        if ("http://api.shop.example/v1/staff/update".hashCode() == callbackid) {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject.getIntValue("errcode") == 0) {
                toast("修改成功");
                WkdApplication.getInstance().getShopInfo().headImgUrl = tempPath;
                ImageLoader.display(tempPath, ivAvatar);
                sendBroadcastAvatar();
            } else {
                toast(jsonObject.getString("errmsg"));
            }
        }
    }

}
