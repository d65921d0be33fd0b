/*
 * Loads the shop's return addresses into a single-choice list and agrees to one after-sale return
 * with the chosen address. The list field is shared with ReturnAddressAdapter, so each change to
 * it is followed by notifyDataSetChanged, and select keeps at most one entry marked. An address
 * added through AddReturnAddressActivity is appended and selected. Confirming sends the record id
 * and the selected address id, and on success the response body goes back to the caller.
 */
package com.torritro.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.torritro.shop.R;
import com.torritro.shop.adapter.ReturnAddressAdapter;
import com.torritro.shop.base.ShopActivity;
import com.torritro.shop.callback.RequestCallback;
import com.torritro.shop.entity.FilterOption;
import com.torritro.shop.entity.RequestConfig;
import com.torritro.shop.net.ShopApi;

import java.util.ArrayList;

/**
 * 选择退货地址: agrees to a return application with one of the shop's return addresses. On success
 * the whole response body goes back to the detail screen as "data", with result code 1.
 */
public class SelectReturnAddressActivity extends ShopActivity implements View.OnClickListener, RequestCallback {

    /**
     * The URL hash codes serve as request codes so onSuccess can tell the address list from the
     * agree response.
     */
    private static final String ADDRESS_LIST_URL = "http://api.store.example/v1/shop/address-list";
    private static final String RETURN_PASS_URL = "http://api.store.example/v1/after-sale/sale-return-pass";

    /**
     * The after-sale record id from the "id" extra, sent together with the chosen address.
     */
    private String id;
    /** label = consignee, value = phone, group = address, key = address id (as AddReturnAddressActivity). */
    private ArrayList<FilterOption> list = new ArrayList<>();
    /**
     * Built over list itself, so it shows whatever list holds after each notifyDataSetChanged.
     */
    private ReturnAddressAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_return_address);
        id = getIntent().getStringExtra("id");
        initView();
        requestAddressList();
    }

    @Override
    protected void initView() {
        super.initView();
        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter's delete dialog needs an Activity as its context.
        adapter = new ReturnAddressAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                select(list.get(position));
            }
        });
        setOnClickListener(this, R.id.tvAddAddress, R.id.btnConfirm);
    }

    private void select(FilterOption option) {
        for (FilterOption o : list) {
            // Marks by identity: exactly the passed option becomes selected and every other entry
            // is cleared, so choosing the third of three leaves only that one true.
            o.selected = o == option;
        }
        adapter.notifyDataSetChanged();
    }

    private void requestAddressList() {
        RequestConfig config = new RequestConfig();
        // The address list request carries no parameters besides the access token appended to the
        // URL.
        config.params = new HttpParams();
        config.requestCode = ADDRESS_LIST_URL.hashCode();
        config.url = ShopApi.appendAccessToken(ADDRESS_LIST_URL);
        config.callback = this;
        config.method = "GET";
        ShopApi.getInstance().sendRequest(this, config, true, getResources().getString(R.string.please_wai));
    }

    private void agreeReturn() {
        // If several entries were marked the last one would win, but select leaves at most one;
        // with none marked, a toast shows and nothing is sent.
        FilterOption selected = null;
        for (FilterOption o : list) {
            if (o.selected) {
                selected = o;
            }
        }
        if (selected == null) {
            toast("请选择退货地址！");
            return;
        }
        HttpParams params = new HttpParams();
        params.put("id", id, new boolean[0]);
        params.put("address_id", selected.key, new boolean[0]);
        RequestConfig config = new RequestConfig();
        config.params = params;
        config.requestCode = RETURN_PASS_URL.hashCode();
        config.url = ShopApi.appendAccessToken(RETURN_PASS_URL);
        config.callback = this;
        config.method = "POST";
        ShopApi.getInstance().sendRequest(this, config, true, getResources().getString(R.string.please_wai));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddAddress:
                // Request code 1 is what onActivityResult matches to accept the new address.
                startActivityForResult(new Intent(this, AddReturnAddressActivity.class), 1);
                break;
            case R.id.btnConfirm:
                agreeReturn();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddReturnAddressActivity answers with result code 1 and the new address; it is selected.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            FilterOption option = (FilterOption) data.getSerializableExtra("return_address");
            // The new address is appended without a refetch, so it stays at the end until the next
            // list load rebuilds the list.
            list.add(option);
            select(option);
        }
    }

    @Override
    public void onSuccess(int requestCode, String body) {
        JSONObject json = JSON.parseObject(body);
        // errcode is compared as a string, so any value other than "0" shows errmsg and stops
        // handling for both requests.
        if (!"0".equals(json.getString("errcode"))) {
            toast(json.getString("errmsg"));
            return;
        }
        if (requestCode == ADDRESS_LIST_URL.hashCode()) {
            // Clearing replaces the options with new objects, so any earlier selection is lost on
            // reload; a missing "data" array leaves the list empty.
            list.clear();
            JSONArray array = json.getJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    FilterOption option = new FilterOption();
                    option.key = o.getString("id");
                    option.label = o.getString("return_consignee");
                    option.value = o.getString("return_phone");
                    option.group = o.getString("return_address");
                    list.add(option);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == RETURN_PASS_URL.hashCode()) {
            // Reached only after errcode passed the check above, and the screen then closes.
            setResult(1, new Intent().putExtra("data", body));
            finish();
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, String errorMsg) {
        // A failure only shows a toast; the selection is kept, so confirming can be retried.
        toast(errorMsg);
    }
}
