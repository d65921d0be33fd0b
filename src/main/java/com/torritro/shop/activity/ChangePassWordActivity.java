/*
 * Screen where the user changes their login password, with three fields (old, new and repeat) that
 * each have a clear icon shown only while the field holds text. Tapping the navigation's right
 * item strips spaces from all three entries and validates them in checkInput. Only if they pass
 * does it send a PUT through ShopApi carrying the old password, the new password and the shop sub
 * id. The result comes back to onSuccess or onFailure on this activity, which toasts the outcome
 * and closes the screen on success.
 */
package com.torritro.shop.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.WkdApplication;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.view.widget.NavigationView;

/**
 * Acts as its own click listener for the navigation items and clear icons, and as the request
 * callback, so the request sent in changePasswordRequest reports back to onSuccess and onFailure
 * here.
 */
public class ChangePassWordActivity extends ShopActivity implements View.OnClickListener, RequestCallback {
    private EditText old_pw;
    private EditText new_pw;
    private EditText repeat_pw;
    /**
     * Clear icons, one per field; each field's TextWatcher shows its icon while the field has
     * text, and a click on the icon empties that field.
     */
    private ImageView delOld;
    private ImageView delNew;
    private ImageView delRepeat;

    /**
     * 检验输入合规性
     */
    private boolean checkInput(String oldPwd, String newPwd, String repeatPwd) {
        // Checks run in a fixed order and stop at the first failure, which gets its own toast; fit
        // becomes true only when every check passes. Example: old "12345" fails the length check
        // with old_pwd_length_short even if the two new entries also differ.
        boolean fit = false;
        if (TextUtils.isEmpty(oldPwd)) {
            toast(getResources().getString(R.string.please_input_old_pwd));
        } else if (oldPwd.length() < 6) {
            toast(getResources().getString(R.string.old_pwd_length_short));
        } else if (TextUtils.isEmpty(newPwd)) {
            toast(getResources().getString(R.string.please_input_new_pwd));
        } else if (newPwd.length() < 6) {
            toast(getResources().getString(R.string.new_pwd_length_short));
        } else if (TextUtils.isEmpty(repeatPwd)) {
            toast(getResources().getString(R.string.please_repeat_input_new_pwd));
        } else if (!newPwd.equals(repeatPwd)) {
            toast(getResources().getString(R.string.new_pwd_and_repeat_is_not_fit));
        } else {
            fit = true;
        }
        return fit;
    }

    /**
     * 提交修改密码请求
     */
    private void changePasswordRequest() {
        // Spaces are removed before validation and sending, so the minimum of 6 applies to the
        // stripped text and the server receives it without spaces.
        String oldPwd = old_pw.getText().toString().replace(" ", "");
        String newPwd = new_pw.getText().toString().replace(" ", "");
        String repeatPwd = repeat_pw.getText().toString().replace(" ", "");
        boolean fit = checkInput(oldPwd, newPwd, repeatPwd);
        if (fit) {
            ShopApi api = ShopApi.getInstance();

            HttpParams params = new HttpParams();
            params.put("old_pwd", oldPwd);
            params.put("new_pwd", newPwd);
            // The shop sub id comes from the shop info held by the application, which must already
            // be loaded when this screen submits.
            params.put("shop_sub_id", String.valueOf(WkdApplication.getInstance().getShopInfo().shopSubId));

            RequestConfig config = new RequestConfig();
            config.params = params;
            // The request code is the hash of an endpoint string; the callbacks here do not look
            // at requestId.
            config.requestCode = "http://api.shop.example/v1/staff/update-pwd".hashCode();
            config.url = ShopApi.appendAccessToken("https://api.shop.example/v1/staff/update-pwd");
            config.callback = this;
            config.method = "PUT";
            // true together with the please-wait text asks ShopApi to show a progress indicator
            // while the request runs.
            api.sendRequest(this, config, true, getResources().getString(R.string.please_wai));
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initView() {
        super.initView();
        NavigationView nav = (NavigationView) findView(R.id.navigationView);
        old_pw = (EditText) findView(R.id.old_pw);
        new_pw = (EditText) findView(R.id.new_pw);
        repeat_pw = (EditText) findView(R.id.repeat_pw);

        delOld = (ImageView) findView(R.id.delOld);
        delNew = (ImageView) findView(R.id.delNew);
        delRepeat = (ImageView) findView(R.id.delRepeat);

        nav.getView(NavigationView.LEFT).setOnClickListener(this);
        nav.getView(NavigationView.RIGHT).setOnClickListener(this);
        delOld.setOnClickListener(this);
        delNew.setOnClickListener(this);
        delRepeat.setOnClickListener(this);

        old_pw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon on an empty field; setText("") from onClick also lands
                // here, so clearing a field hides its icon.
                if (s.length() == 0) {
                    delOld.setVisibility(View.GONE);
                } else {
                    delOld.setVisibility(View.VISIBLE);
                }
            }
        });
        new_pw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    delNew.setVisibility(View.GONE);
                } else {
                    delNew.setVisibility(View.VISIBLE);
                }
            }
        });
        repeat_pw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    delRepeat.setVisibility(View.GONE);
                } else {
                    delRepeat.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The right navigation item submits; the left one closes the screen without sending
            // anything.
            case R.id.nv_rightTextView:
                changePasswordRequest();
                break;
            case R.id.nv_leftTextView:
                finish();
                break;
            case R.id.delOld:
                old_pw.setText("");
                break;
            case R.id.delNew:
                new_pw.setText("");
                break;
            case R.id.delRepeat:
                repeat_pw.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // initView finds the views and wires every listener this screen uses.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestId, int errorCode, String errorMessage) {
        // On a request failure only the generic failure text is shown; errorMessage is not
        // displayed.
        toast(getResources().getString(R.string.change_pwd_failure));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(int requestId, String response) {
        JSONObject repObj = JSON.parseObject(response);
        String errcode = repObj.getString("errcode");
        String errmsg = repObj.getString("errmsg");
        // errcode is read as a string, so a numeric 0 in the JSON also matches "0". On success the
        // screen closes; otherwise the server's errmsg is appended to the failure text.
        if ("0".equals(errcode)) {
            toast(getResources().getString(R.string.change_pwd_success));
            finish();
        } else {
            toast(getResources().getString(R.string.change_pwd_failure) + errmsg);
        }
    }
}
