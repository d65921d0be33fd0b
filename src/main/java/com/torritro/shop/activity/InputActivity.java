/*
 * A one-field edit screen whose behaviour is picked by the action extra: it edits a staff member's
 * name or mobile number through the server, or a commodity's price or inventory, which it hands
 * straight back to the caller. onCreate reads the intent extras to set the title, right button
 * text, start value, hint and input type, and attaches text watchers. Tapping the right navigation
 * text sends control through onRightViewClick to one per-action handler, which validates the text
 * first. Name and mobile results come back in onSuccess under the "result" extra; price and
 * inventory go back at once under INTENT_KEY_VALUE.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.net.ShopApi;
import com.torritro.shop.util.PriceUtil;
import com.torritro.shop.view.widget.NavigationView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements RequestCallback so the staff-update request started in onEditUserInfoName or
 * onEditUserInfoMobile reports back to onSuccess.
 */
public class InputActivity extends ShopActivity implements View.OnClickListener, RequestCallback {

    public static final int ACTION_USER_INFO_NAME = 1001;
    public static final int ACTION_USER_INFO_MOBILE = 1002;
    public static final int ACTION_COMMODITY_PRICE = 1003;
    public static final int ACTION_COMMODITY_INVENTORY = 1004;
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_VALUE = "value";
    public static final String INTENT_KEY_VALUE_HINT = "hint";
    public static final String INTENT_KEY_NAVIGATION_RIGHT_TEXT = "navigation_right_text";
    public static final String INTENT_KEY_SINGLE_LINE = "single_line";
    public static final String INTENT_KEY_ACTION = "action";

    /**
     * Read once in onCreate with a default of 0; 0 or any unknown code matches no case, so the
     * input gets no special type and the right button does nothing.
     */
    private int action;

    private EditText etInputText;
    private ImageView ivClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        action = getIntent().getIntExtra(INTENT_KEY_ACTION, 0);

        NavigationView navigationView = findView(R.id.navigationView);
        etInputText = findView(R.id.etInputText);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);
        navigationView.setText(NavigationView.TITLE, getIntent().getStringExtra(INTENT_KEY_TITLE));
        navigationView.getView(NavigationView.RIGHT).setOnClickListener(this);
        String right_text = getIntent().getStringExtra(INTENT_KEY_NAVIGATION_RIGHT_TEXT);
        if (!TextUtils.isEmpty(right_text)) {
            navigationView.setText(NavigationView.RIGHT, right_text);
        }
        final String value = getIntent().getStringExtra(INTENT_KEY_VALUE);
        // The start text is set before any watcher is attached, so neither the clear-icon watcher
        // nor the price watcher runs for it; the icon visibility is set by hand instead.
        if (!TextUtils.isEmpty(value)) {
            ivClear.setVisibility(View.VISIBLE);
            etInputText.setText(value);
            // Posting defers moving the cursor to the end of the text until after onCreate
            // returns.
            etInputText.post(new Runnable() {
                public void run() {
                    etInputText.setSelection(value.length());
                }
            });
        } else {
            ivClear.setVisibility(View.INVISIBLE);
        }

        String hint = getIntent().getStringExtra(INTENT_KEY_VALUE_HINT);
        if (!TextUtils.isEmpty(hint)) {
            etInputText.setHint(hint);
        }
        // Without the extra the field allows multiple lines.
        etInputText.setSingleLine(getIntent().getBooleanExtra(INTENT_KEY_SINGLE_LINE, false));
        switch (action) {
            case ACTION_COMMODITY_INVENTORY:
                etInputText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // setFilters replaces the filter list, so inventory is capped at 8 characters.
                etInputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                break;
            case ACTION_USER_INFO_MOBILE:
                etInputText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case ACTION_COMMODITY_PRICE:
                etInputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Added before the clear-icon watcher below, so for prices the validator sees each
                // edit first.
                addPriceValidListener();
                break;
        }
        etInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    ivClear.setVisibility(View.INVISIBLE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Trims each price edit as it is typed, using the same two limits that priceValid checks on
     * submit.
     */
    void addPriceValidListener() {
        etInputText.addTextChangedListener(new TextWatcher() {
            // Snapshot of the text before each edit, used to undo an edit that makes the amount
            // too large.
            String beforeTextChangedStr;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextChangedStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String current = s.toString();
                int pointIndex = current.indexOf(".");
                // Example: "12.345" has pointIndex 2 and 6 - 1 - 2 = 3 digits after the point, so
                // it is cut to "12.34" with the cursor at 5. A leading point (index 0) skips this
                // check.
                if (pointIndex > 0 && current.length() - 1 - pointIndex > 2) { //小数点后超过两位
                    toast("金额最多输入两位小数");
                    // setText runs this watcher again; the cut text passes this check, so it does
                    // not loop.
                    etInputText.setText(s.subSequence(0, pointIndex + 3));
                    etInputText.setSelection(pointIndex + 3);
                } else if (!TextUtils.isEmpty(current) && !".".equals(current)
                        && PriceUtil.yuanToFen(current).length() > 9
                        ) { //金额转为分后超过9位
                    toast("金额最多为百万位");
                    if (!TextUtils.isEmpty(beforeTextChangedStr)) {
                        // setText runs this watcher again, which overwrites the snapshot; the
                        // cursor goes to the end of the restored text.
                        etInputText.setText(beforeTextChangedStr);
                        etInputText.setSelection(etInputText.length());
                    } else {
                        // With no snapshot to go back to, the field is reset to "0".
                        etInputText.setText("0");
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        hideSoftInput();
    }

    /**
     * Clearing the Editable also fires the clear-icon watcher; the explicit hide covers the same
     * case directly.
     */
    private void onClearClick() {
        etInputText.getText().clear();
        ivClear.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nv_rightTextView:
                onRightViewClick();
                break;
            case R.id.ivClear:
                onClearClick();
                break;
        }
    }

    private void onRightViewClick() {
        switch (action) {
            case ACTION_USER_INFO_NAME:
                onEditUserInfoName();
                break;
            case ACTION_USER_INFO_MOBILE:
                onEditUserInfoMobile();
                break;
            case ACTION_COMMODITY_PRICE:
                onEditCommodityPrice();
                break;
            case ACTION_COMMODITY_INVENTORY:
                onEditCommodityInventory();
                break;
        }
    }

    /**
     * When the input is empty it shows the hint, or the title after a "please enter" prefix if
     * there is no hint, moves focus back to the field and returns false.
     */
    private boolean isNotEmpty(String input) {
        if (TextUtils.isEmpty(input)) {
            String hint = getIntent().getStringExtra(INTENT_KEY_VALUE_HINT);
            toast(TextUtils.isEmpty(hint) ? "请输入" + getIntent().getStringExtra(INTENT_KEY_TITLE) : hint);
            etInputText.requestFocus();
            return false;
        }
        return true;
    }

    private void onEditUserInfoName() {
        String name = etInputText.getText().toString();
        if (isNotEmpty(name)) {
            // The length is counted in Java chars, so a name of at most 10 chars is sent.
            if (name.length() > 10) {
                toast("名字不能超过10个字");
            } else {
                // Sends the new value under the field name "real_name"; the reply is handled in
                // onSuccess, which finishes the screen.
                ShopApi.getInstance().updateStaff(context, "real_name", name, this);
            }
        }
    }

    private void onEditUserInfoMobile() {
        String mobile = etInputText.getText().toString();
        if (isNotEmpty(mobile)) {
            // Checked after isNotEmpty, so an empty field gets the hint message rather than the
            // format message.
            if (isMobile(mobile)) {
                ShopApi.getInstance().updateStaff(context, "mobile", mobile, this);
            } else {
                toast("手机号码格式不正确");
                etInputText.requestFocus();
            }
        }
    }

    private void onEditCommodityPrice() {
        String price = etInputText.getText().toString();
        if (priceValid(price)) {
            Intent intent = new Intent();
            // The raw text is returned as typed, after priceValid has accepted it.
            intent.putExtra(INTENT_KEY_VALUE, price);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void onEditCommodityInventory() {
        String inventory = etInputText.getText().toString();
        if (isNotEmpty(inventory)) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_KEY_VALUE, inventory);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onSuccess(int requestCode, String response) {
        // Tells the staff-update reply apart by comparing requestCode with the hash code of that
        // endpoint's URL string; other request codes are ignored.
        if ("http://api.shop.example/v1/staff/update".hashCode() == requestCode) {
            JSONObject result = JSON.parseObject(response);
            if (result.getIntValue("errcode") == 0) {
                toast("修改成功");
                Intent intent = getIntent();
                // The result goes on the launching intent under "result", not INTENT_KEY_VALUE, so
                // callers read name and mobile edits under a different key.
                intent.putExtra("result", etInputText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // A nonzero errcode shows the server's errmsg and keeps the screen open for
                // another try.
                toast(result.getString("errmsg"));
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int errCode, String errMsg) {

    }

    /**
     * Accepts exactly 11 digits that start with 13, 14, 15, 17, 18 or 19: "13812345678" matches,
     * "16812345678" and "1381234567" do not.
     */
    public boolean isMobile(String mobile) {
        Pattern pattern = Pattern.compile("^(13|14|15|17|18|19)\\d{9}$");
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    /**
     * Runs the same two checks as the typing watcher on the final text and returns true only when
     * both pass. An empty text gets the hint message; a lone "." returns false with no message.
     */
    boolean priceValid(String price) {
        boolean isValid = false;
        if (isNotEmpty(price) && !".".equals(price)) {
            int pointIndex = price.indexOf(".");
            if (pointIndex > 0 && price.length() - 1 - pointIndex > 2) { //小数点后超过两位
                toast("金额最多输入两位小数");
                // As in the watcher, "12.345" is cut to "12.34", but the result is still false, so
                // the user must tap again to submit.
                etInputText.setText(price.subSequence(0, pointIndex + 3));
                etInputText.setSelection(pointIndex + 3);
            } else if (PriceUtil.yuanToFen(price).length() > 9) { //金额转为分后超过9位
                toast("金额最多为百万位");
            } else {
                isValid = true;
            }
        }
        return isValid;
    }
}
