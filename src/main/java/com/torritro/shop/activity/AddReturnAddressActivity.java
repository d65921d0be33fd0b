/*
 * Collects a consignee name, phone number and address for a return address, posts them to the
 * server, and returns the new entry to the caller. initView wires three text fields, each with a
 * clear icon that shows only while its field has text, and routes all four buttons to onClick.
 * Submitting runs checkInput first. Only when every field is filled does addAddressOnclick pack
 * the values into a FilterOption and send a POST. On a zero errcode it fills in the
 * server-assigned id and finishes with result code 1, carrying that option.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.FilterOption;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;

public class AddReturnAddressActivity extends ShopActivity implements View.OnClickListener {


    /**
     * Read both by checkInput and when building the request, so the submitted values are the ones
     * that were just validated.
     */
    private EditText name_et;
    private EditText mobile_et;
    private EditText address_et;


    private void addAddressOnclick() {

        if (checkInput()) {

            // FilterOption is reused as an address record: label holds the name, value the phone,
            // and group the address; key is filled later with the server id. It is final so the
            // callback can set key on this same object.
            final FilterOption entity = new FilterOption();

            entity.label = name_et.getText().toString();
            entity.value = mobile_et.getText().toString();
            entity.group = address_et.getText().toString();

            ShopApi shopApi = ShopApi.getInstance();
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onSuccess(int index, String jsonStr) {

                    JSONObject jsonDataParent = JSON.parseObject(jsonStr);

                    // Only errcode "0" counts as success. Any other code leaves the screen open
                    // with no message, and onFailure does nothing either.
                    if ("0".equals(jsonDataParent.getString("errcode"))) {
                        JSONObject jsonData = jsonDataParent.getJSONObject("data");

                        String addressId = jsonData.getString("id");

                        entity.key = addressId;

                        Intent intent = new Intent(AddReturnAddressActivity.this, SelectReturnAddressActivity.class);
                        intent.putExtra("return_address", entity);

                        // Sets result code 1 with the option under the extra "return_address". The
                        // component class on the intent plays no part in delivering a result.
                        setResult(1, intent);
                        finish();
                    }

                }

                @Override
                public void onFailure(int index, int statusCode, String rawJsonData) {
                }
            };
            HttpParams params = new HttpParams();
            // Parameter names for the three fields: return_consignee, return_phone and
            // return_address.
            params.put("return_consignee", entity.label, new boolean[0]);
            params.put("return_phone", entity.value, new boolean[0]);
            params.put("return_address", entity.group, new boolean[0]);
            RequestConfig config = new RequestConfig();
            config.params = params;
            // The request code is the hashCode of the endpoint string, so the callback's index can
            // identify this request. The URL gets the access token appended before it is sent.
            config.requestCode = "http://api.store.example/v1/shop/add-address".hashCode();
            config.url = ShopApi.appendAccessToken("http://api.store.example/v1/shop/add-address");
            config.callback = callback;
            config.method = "POST";
            shopApi.sendRequest(this, config, true, getResources().getString(R.string.please_wai));

        }
    }


    /**
     * Checks the fields in the order name, phone, address and stops at the first empty one,
     * showing a toast for it. With all three blank, only the name prompt appears. Whitespace-only
     * text passes, because TextUtils.isEmpty checks only for null or zero length.
     */
    private boolean checkInput() {

        String name = name_et.getText().toString();
        String mobile = mobile_et.getText().toString();
        String address = address_et.getText().toString();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入收货人姓名！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请输入收货人联系方式！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入收货人地址！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void initView() {
        super.initView();

        name_et = (EditText) findViewById(R.id.input_name);
        mobile_et = (EditText) findViewById(R.id.input_phone);
        address_et = (EditText) findViewById(R.id.input_address);
        View add_bt = findViewById(R.id.add_address_bt);
        // The add button and the three clear icons share this activity as their listener; onClick
        // dispatches by view id.
        add_bt.setOnClickListener(this);

        final ImageView delNameIcon = (ImageView) findViewById(R.id.delete_name);
        final ImageView delPhoneIcon = (ImageView) findViewById(R.id.delete_phone);
        final ImageView delAddressIcon = (ImageView) findViewById(R.id.delete_address);

        delNameIcon.setOnClickListener(this);
        delPhoneIcon.setOnClickListener(this);
        delAddressIcon.setOnClickListener(this);


        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE, rather than GONE, keeps the icon's space in the layout while the
                // field is empty.
                boolean hasVal = s.length() != 0;

                if (!hasVal) {
                    delNameIcon.setVisibility(View.INVISIBLE);
                } else {
                    delNameIcon.setVisibility(View.VISIBLE);
                }

            }
        });

        mobile_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasVal = s.length() != 0;
                if (!hasVal) {
                    delPhoneIcon.setVisibility(View.INVISIBLE);
                } else {
                    delPhoneIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        address_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasVal = s.length() != 0;
                if (!hasVal) {
                    delAddressIcon.setVisibility(View.INVISIBLE);
                } else {
                    delAddressIcon.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.delete_name: {
                // Clearing the field fires the matching watcher, which hides this icon again.
                name_et.setText("");
                break;
            }
            case R.id.delete_phone: {
                mobile_et.setText("");
                break;
            }
            case R.id.delete_address: {
                address_et.setText("");
                break;
            }
            case R.id.add_address_bt: {
                addAddressOnclick();
                break;
            }


            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_return_address);
        initView();

    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

}
